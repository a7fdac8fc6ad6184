/*
 * Shows a list of match summaries as swipeable cards in a pager, with a row of page indicators
 * below it. The constructor stores the list, sets a CardAdapter on the pager, adds a page-change
 * listener, then calls refresh. So the listener's onCardSelected can fire before the constructor
 * returns. Each page selection and each refresh update the indicators and the listener from the
 * shared mPosition. CardAdapter builds each page on demand: the card's match-result style value
 * picks the layout and the values shown. Clicks on any built card go to onCardClick.
 */
package com.tencent.qqpimsecure.plugin.norlezo.fg.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.norlezo.R;

import java.util.List;

import norlezo.DateUtil;
import norlezo.MatchDetailSummary;
import norlezo.NorleZoPlugin;
import norlezo.TextUtil;

import uilib.components.QImageView;
import uilib.components.QTextView;
import uilib.pages.viewpager.PagerAdapter;
import uilib.pages.viewpager.ViewPager;

public class CardPagerController {

    /**
     * Callback owner notified of card taps and of the card now in view; a null listener is allowed
     * and simply skipped.
     */
    public interface OnCardActionListener {
        void onCardClick();
        void onCardSelected(MatchDetailSummary matchDetailSummary);
    }

    private Context mContext;
    /**
     * Read on every refresh, selection and page build, so changes to this list appear only after
     * refresh is called.
     */
    private List<MatchDetailSummary> cards;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private CardAdapter adapter;
    private OnCardActionListener listener;
    /**
     * Index of the current page, kept across refresh calls so the pager returns to the same card
     * after the data changes.
     */
    private int mPosition = 0;

    public CardPagerController(Context context, List<MatchDetailSummary> cards, ViewPager viewPager,
                               LinearLayout indicatorLayout, OnCardActionListener listener) {
        this.mContext = context;
        this.cards = cards;
        this.viewPager = viewPager;
        this.indicatorLayout = indicatorLayout;
        this.listener = listener;
        initViews();
    }

    /**
     * Runs once from the constructor; the adapter must be set before refresh, since refresh
     * notifies it.
     */
    private void initViews() {
        adapter = new CardAdapter();
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onScrollOffsetChanged(float offset) {

            }

            @Override
            public void onPageSelected(int position) {
                // Indicators are redrawn before mPosition changes, and the listener is told last,
                // so it sees the new position already stored.
                updateIndicators(position);
                mPosition = position;
                notifyCardSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        refresh();
    }

    /**
     * Call after changing the card list. notifyDataSetChanged comes first so the pager knows the
     * new count before setCurrentItem moves to mPosition.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        notifyCardSelected(mPosition);
        updateIndicators(mPosition);
        viewPager.setCurrentItem(mPosition);
    }

    /**
     * Skips the callback when the list is empty, so listeners never get a card for an empty pager.
     */
    private void notifyCardSelected(int position) {
        if (listener != null && cards.size() > 0) {
            listener.onCardSelected(cards.get(position));
        }
    }

    /**
     * Reuses the layout's existing children as indicators, hides surplus ones and creates missing
     * ones. Example: 3 children and 2 cards gives max 3, so children 0 and 1 are reused and child
     * 2 is hidden. With 1 child and 3 cards, child 0 is reused and two new views are added. Every
     * child is cast to QImageView, so the layout must hold only those.
     */
    private void updateIndicators(int currPosition) {
        int cardInCount = indicatorLayout.getChildCount();
        int cardRealCount = cards == null ? 0 : cards.size();
        int max = Math.max(cardInCount, cardRealCount);
        QImageView indicator = null;
        for (int i = 0; i < max; i ++) {
            // Branch taken when there are at least as many indicator views as cards, so nothing
            // needs to be created.
            if (cardRealCount <= cardInCount) {
                if (i >= cardRealCount) {
                    indicatorLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    indicator = (QImageView) indicatorLayout.getChildAt(i);
                }
            } else {
                if (i < cardInCount) {
                    indicator = (QImageView) indicatorLayout.getChildAt(i);
                } else {
                    // New indicators get drawable j as background and are appended at the end, so
                    // indices still match card positions.
                    indicator = new QImageView(mContext);
                    indicator.setBackgroundResource(R.drawable.j);
                    indicatorLayout.addView(indicator);
                }
            }

            indicator.setId(i);
            // Only the indicator at currPosition is marked selected; a position outside the card
            // range leaves none selected.
            indicator.setSelected(i == currPosition);
            indicator.setVisibility(View.VISIBLE);
        }
        // With exactly one card the single indicator is hidden. With no cards every child was
        // already hidden, and indicator stays null.
        if (cardRealCount <= 1 && indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Strips spaces, then for codes of 8 or more characters inserts a space after every fourth
     * one. Example: "1234 5678" becomes "12345678", then "1234 5678 " with a trailing space. "1234
     * 567" stays "1234567", and a null or empty code is returned unchanged.
     */
    private String formatCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            code = code.replace(" ", "");
            if (code.length() >= 8) {
                code = code.replaceAll("(.{4})", "$1 ");
            }
        }
        return code;
    }

    /**
     * Builds pages directly in instantiateItem. Each page view is its own key object, which
     * isViewFromObject relies on.
     */
    private class CardAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return cards == null ? 0 : cards.size();
        }

        @Override
        public void startUpdate(View view) {
        }

        /**
         * Returns null, adding nothing, when the list is null or the summary has no match result.
         * It also returns null when the style value matches no case below.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            View cardView = null;
            if (cards == null) {
                return cardView;
            }

            MatchDetailSummary cardSummary = cards.get(position);
            if (cardSummary == null || cardSummary.getMatchResult() == null) {
                return cardView;
            }

            // The style value chooses the layout and the value keys read; each branch fills its
            // views from cardSummary.getValues().
            switch(cardSummary.getMatchResult().getStyleIntValue()) {
                // Reads "name", "fetchCode" and "address"; the name is passed to
                // TextUtil.concatOrUnknown together with two fixed labels.
                case 1:
                    cardView = NorleZoPlugin.getInstance().inflate(mContext, R.layout.m, null);
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.b5)).setText(TextUtil.concatOrUnknown(
                            cardSummary.getValues().get("name"), "未知", "快递"));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.b7)).setText(TextUtil.orUnknown(
                            cardSummary.getValues().get("fetchCode")));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.b6)).setText(TextUtil.orUnknown(
                            cardSummary.getValues().get("address")));
                    break;

                // Shares layout m with style 1, but shows "trainStation" and "departureTime" under
                // fixed labels instead.
                case 9:
                    cardView = NorleZoPlugin.getInstance().inflate(mContext, R.layout.m, null);
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.b5)).setText(TextUtil.orUnknown(
                            cardSummary.getValues().get("trainStation")));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.b6)).setText("出发地");
                    String timeText = cardSummary.getValues().get("departureTime");
                    if (!TextUtils.isEmpty(timeText)) {
                        // Each time value is parsed with the SMS entity's date as the second
                        // argument to parseWithYearHint. Without a "departureTime" value, view b7
                        // keeps its layout text.
                        long ts = DateUtil.parseWithYearHint(timeText, cardSummary.getMatchResult().smsEntity.date);
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.b7)).setText(
                                DateUtil.formatChineseMonthDay(ts) + " "
                                        + DateUtil.weekdayName(ts) + " " + DateUtil.formatTimeOfDay(ts));
                    }
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.b8)).setText("出发时间");
                    break;

                // Reads hotel keys: "locator" falls back to a fixed label, and an empty "days"
                // falls back to a single space.
                case 4:
                    cardView = NorleZoPlugin.getInstance().inflate(mContext, R.layout.p, null);
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.w)).setText(
                            TextUtil.orUnknown(cardSummary.getValues().get("hotelName")));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.br)).setText(TextUtil.firstNonEmptyOrUnknown(
                            cardSummary.getValues().get("locator"), "酒店名称"));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bs)).setText(TextUtil.orUnknown(
                            cardSummary.getValues().get("roomType")));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bt)).setText(
                            TextUtil.firstNonEmptyOrUnknown(cardSummary.getValues().get("days"), " "));
                    String hotelTimeText = cardSummary.getValues().get("time");
                    if (!TextUtils.isEmpty(hotelTimeText)) {
                        long ts = DateUtil.parseWithYearHint(hotelTimeText, cardSummary.getMatchResult().smsEntity.date);
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bu)).setText(
                                TextUtil.firstNonEmptyOrUnknown(
                                        DateUtil.formatSlashDate(ts) + " " + DateUtil.weekdayName(ts), " "));
                    }
                    break;

                // Reads departure and destination city and airport, then formats the departure and
                // arrival times separately.
                case 2:
                    cardView = NorleZoPlugin.getInstance().inflate(mContext, R.layout.o, null);
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bj)).setText(
                            TextUtil.orUnknown(cardSummary.getValues().get("departureCity")));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bk)).setText(
                            TextUtil.orUnknown(cardSummary.getValues().get("departureAirport")));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bl)).setText(
                            TextUtil.orUnknown(cardSummary.getValues().get("destinationCity")));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bm)).setText(
                            TextUtil.orUnknown(cardSummary.getValues().get("destinationAirport")));

                    String departureTimeText = cardSummary.getValues().get("departureTime");
                    if (!TextUtils.isEmpty(departureTimeText)) {
                        long ts = DateUtil.parseWithYearHint(departureTimeText, cardSummary.getMatchResult().smsEntity.date);
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bn)).setText(DateUtil.formatTimeOfDay(ts));
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bo)).setText(DateUtil.formatMonthDay(ts)
                                + " " + DateUtil.weekdayName(ts));
                    }

                    String arrivalTimeText = cardSummary.getValues().get("arrivalTime");
                    if (!TextUtils.isEmpty(arrivalTimeText)) {
                        long ts = DateUtil.parseWithYearHint(arrivalTimeText, cardSummary.getMatchResult().smsEntity.date);
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bp)).setText(DateUtil.formatTimeOfDay(ts));
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bq)).setText(DateUtil.formatMonthDay(ts)
                                + " " + DateUtil.weekdayName(ts));
                    } else {
                        NorleZoPlugin.getInstance().findView(cardView, R.id.bp).setVisibility(View.GONE);
                        NorleZoPlugin.getInstance().findView(cardView, R.id.bq).setVisibility(View.GONE);
                    }
                    break;

                case 13:
                    cardView = NorleZoPlugin.getInstance().inflate(mContext, R.layout.n, null);
                    String movieName = cardSummary.getValues().get("moiveName");
                    // An empty movie name hides container b9, not just the text view b_.
                    if (!TextUtils.isEmpty(movieName)) {
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.b_)).setText(movieName);
                    } else {
                        NorleZoPlugin.getInstance().findView(cardView, R.id.b9).setVisibility(View.GONE);
                    }

                    String scheduleTimeText = cardSummary.getValues().get("times");
                    if (!TextUtils.isEmpty(scheduleTimeText)) {
                        long ts = DateUtil.parseWithYearHint(scheduleTimeText, cardSummary.getMatchResult().smsEntity.date);
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bb)).setText(DateUtil.formatTimeOfDay(ts));
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bc)).setText(DateUtil.formatMonthDay(ts)
                                + " " + DateUtil.weekdayName(ts));
                    }

                    String code = "";
                    String descText = "";
                    // A "ticketCode" key wins and hides group bg. Otherwise "authCode" is shown,
                    // and the code comes from "billNo" if present, else from "serialNumber". Only
                    // the key's presence is tested, so a present key with an empty value still
                    // selects that branch.
                    if (cardSummary.getValues().containsKey("ticketCode")) {
                        code = formatCode(cardSummary.getValues().get("ticketCode"));
                        descText = "兑换码";
                        NorleZoPlugin.getInstance().findView(cardView, R.id.bg).setVisibility(View.GONE);
                    } else {
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bh)).setText(
                                TextUtil.orUnknown(cardSummary.getValues().get("authCode")));
                        ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bi)).setText("验证码");

                        if (cardSummary.getValues().containsKey("billNo")) {
                            code = formatCode(cardSummary.getValues().get("billNo"));
                            descText = "订单号";
                        } else {
                            code = formatCode(cardSummary.getValues().get("serialNumber"));
                            descText = "序列号";
                        }
                    }
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.be)).setText(TextUtil.orUnknown(code));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bf)).setText(descText);
                    break;

                // Reads "company" and the "kdBillNo" value, which is grouped by formatCode before
                // display.
                case 14:
                    cardView = NorleZoPlugin.getInstance().inflate(mContext, R.layout.q, null);
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.d)).setText(
                            TextUtil.orUnknown(cardSummary.getValues().get("company")));
                    ((QTextView) NorleZoPlugin.getInstance().findView(cardView, R.id.bv)).setText(
                            TextUtil.orUnknown(formatCode(cardSummary.getValues().get("kdBillNo"))));
                    break;
            }

            // Views are inflated with a null parent, so a freshly built card has no parent and is
            // added here. The click listener is attached only on that path.
            if (cardView != null && cardView.getParent() == null) {
                ((ViewGroup) view).addView(cardView);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCardClick();
                        }
                    }
                });
            }

            // The returned view is the key the pager later hands to destroyItem and
            // isViewFromObject.
            return cardView;
        }

        /**
         * Removes the page view that instantiateItem added; a null key from an unbuilt page
         * reaches removeView as null.
         */
        @Override
        public void destroyItem(View view, int position, Object o) {
            ((ViewGroup) view).removeView((View) o);
        }

        @Override
        public void finishUpdate(View view) {
        }

        /**
         * Pages are keyed by their own view, so this is an identity check.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returns null, so the adapter saves no page state and restoreState has nothing to apply.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
