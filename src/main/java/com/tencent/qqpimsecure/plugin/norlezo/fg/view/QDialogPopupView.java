/*
 * Shows a dimmed popup whose centred panel holds a title with the result count, a close button, a
 * subtitle for the selected card, a pager of cards and an action button. setData fills two
 * parallel lists, the results and one card summary per result, then refreshes the title and the
 * CardPagerController. Visibility is tracked through attach, detach and finish, and the callback
 * hears only real changes. One statistics record is sent per result: shown when the popup appears
 * or gains results while visible, then to-do or closed when the person acts. The action button and
 * a tap on a card both pass a copy of the results to the to-do list page and finish the activity.
 */
package com.tencent.qqpimsecure.plugin.norlezo.fg.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginHost;

import norlezo.MatchDetailSummary;
import norlezo.NorleZoEnv;
import norlezo.NorleZoPlugin;

import tcs.DensityUtil;
import tcs.StatReporter;

import uilib.components.DesktopBaseView;
import uilib.components.QTextView;
import uilib.pages.viewpager.ViewPager;

/**
 * Desktop popup (window 22610020) showing freshly matched service SMS as a pager of cards.
 * Its action turns the results into to-dos: it opens the to-do list page with them and closes.
 */
public class QDialogPopupView extends DesktopBaseView {

    /**
     * Called only from setVisible, so it hears true or false only when the state actually flips,
     * never twice in a row with the same value.
     */
    public interface Callback {
        void onVisibilityChanged(boolean visibility);
    }

    // One statistics record: the style of a result and what happened to its popup
    public static class PopupStat {
        public final int style;
        public final String action;

        public PopupStat(int style, String action) {
            this.style = style;
            this.action = action;
        }
    }

    // Popup actions reported with PopupStat ("2" copy and "3" swipe come from VerifyCodePopup)
    static final String ACTION_SHOWN = "0";
    static final String ACTION_TODO = "1";
    static final String ACTION_CLOSED = "4";

    private static final int STAT_POPUP = 264697;
    private static final int PAGE_TODO_LIST = 22609921;

    private final Activity mActivity;
    private final Callback mCallback;
    /**
     * Same order and length as cards: setData adds to both together and clears both together.
     */
    private final ArrayList<MatchResult> results = new ArrayList<MatchResult>();
    private final List<MatchDetailSummary> cards = new ArrayList<MatchDetailSummary>();
    private final CardPagerController controller;
    private final QTextView titleView;
    private final QTextView subtitleView;
    /**
     * True from attach until finish or detach. It decides whether setData reports its new results
     * at once or leaves them to onAttachedToWindow.
     */
    private boolean visible;

    public QDialogPopupView(Bundle unused, Activity activity, Callback callback) {
        super(activity);
        mActivity = activity;
        mCallback = callback;
        // Alpha 0x99 is 153 of 255, so the black backdrop is about 60% opaque behind the panel.
        setBackgroundColor(0x99000000);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(roundRect(0xFFF2F3F5));
        int padding = dp(16);
        panel.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // With MATCH_PARENT width these margins leave a 24dp gap on each side of the centred
        // panel.
        panelParams.leftMargin = dp(24);
        panelParams.rightMargin = dp(24);
        addView(panel, panelParams);

        // Header: title and close button
        titleView = new QTextView(activity);
        // Closing reports every result as closed before finishing, unlike the action, which
        // reports them as to-do.
        panel.addView(header(activity, titleView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }));

        subtitleView = new QTextView(activity);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitleView.setTextColor(0xFF999999);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = dp(4);
        panel.addView(subtitleView, subtitleParams);

        // Cards and their indicator dots
        ViewPager viewPager = new ViewPager(activity);
        // The pager gets a fixed 200dp height.
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(200));
        pagerParams.topMargin = dp(12);
        panel.addView(viewPager, pagerParams);

        LinearLayout indicatorLayout = new LinearLayout(activity);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.topMargin = dp(8);
        panel.addView(indicatorLayout, indicatorParams);

        QTextView actionView = new QTextView(activity);
        actionView.setText(NorleZoPlugin.getInstance().getString(R.string.popup_action));
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        actionView.setTextColor(Color.WHITE);
        actionView.setGravity(Gravity.CENTER);
        actionView.setBackground(roundRect(0xFF3D7BF7));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTodoList();
            }
        });
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
        actionParams.topMargin = dp(12);
        panel.addView(actionView, actionParams);

        // Only this listener updates the subtitle, so the subtitle shows whichever card the
        // controller reports as selected.
        controller = new CardPagerController(activity, cards, viewPager, indicatorLayout,
                new CardPagerController.OnCardActionListener() {
                    @Override
                    public void onCardClick() {
                        openTodoList();
                    }

                    @Override
                    public void onCardSelected(MatchDetailSummary summary) {
                        subtitleView.setText(describe(summary));
                    }
                });
        // Called before any data arrives, so the title first shows a count of 0.
        updateTitle();
    }

    // Shows the given results; append adds them to the cards already shown
    public void setData(List<MatchResult> list, boolean append) {
        // In replace mode both lists are cleared together so they stay parallel.
        if (!append) {
            results.clear();
            cards.clear();
        }
        // Holds only this call's non-null results, so an append reports only the new ones.
        // Example: 2 cards shown, append 1 while visible gives one shown record and a title count
        // of 3.
        ArrayList<MatchResult> added = new ArrayList<MatchResult>();
        if (list != null) {
            for (MatchResult result : list) {
                if (result != null) {
                    added.add(result);
                    results.add(result);
                    cards.add(new MatchDetailSummary(result));
                }
            }
        }
        updateTitle();
        // Runs after every change, so the pager and dots match the lists.
        controller.refresh();
        // While not yet visible nothing is reported here, because onAttachedToWindow reports all
        // results when the popup appears; reporting in both places would count them twice.
        if (visible) {
            reportPopupStats(statsOf(added, ACTION_SHOWN));
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports every current result as shown once per appearance; detaching clears visible, so
        // a later attach reports them again.
        if (!visible) {
            setVisible(true);
            reportPopupStats(statsOf(results, ACTION_SHOWN));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setVisible(false);
        super.onDetachedFromWindow();
    }

    // Reports what happened to popups, one record per result
    public static void reportPopupStats(ArrayList<PopupStat> stats) {
        // With no plug-in context nothing is sent. Each record becomes its own StatReporter call
        // carrying the style and the action as two strings.
        PluginHost host = NorleZoEnv.getPluginContext();
        if (stats == null || host == null) {
            return;
        }
        for (PopupStat stat : stats) {
            ArrayList<String> values = new ArrayList<String>();
            values.add(String.valueOf(stat.style));
            values.add(stat.action);
            StatReporter.reportList(host, STAT_POPUP, values, 4);
        }
    }

    // Hands the results to the to-do list page, which turns them into to-dos, then closes
    private void openTodoList() {
        // With no results nothing is reported, no page opens and the popup stays open.
        if (results.isEmpty()) {
            return;
        }
        reportPopupStats(statsOf(results, ACTION_TODO));
        Bundle bundle = new Bundle();
        // A new list is put in the bundle, so later changes to results do not alter what the page
        // receives.
        bundle.putParcelableArrayList("match_result", new ArrayList<MatchResult>(results));
        PiNorleZo.getInstance().showPage(PAGE_TODO_LIST, bundle);
        // The page is asked for before this activity finishes.
        finish();
    }

    private void close() {
        reportPopupStats(statsOf(results, ACTION_CLOSED));
        finish();
    }

    private void finish() {
        // Visible is cleared first, so the callback hears the hide before the activity finishes,
        // and the later detach does not notify again.
        setVisible(false);
        // Checking isFinishing keeps repeated taps from finishing the activity twice.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private void setVisible(boolean shown) {
        if (visible != shown) {
            visible = shown;
            if (mCallback != null) {
                mCallback.onVisibilityChanged(shown);
            }
        }
    }

    private void updateTitle() {
        // The popup_title text is used as a format string with the count, for example 3 results
        // fills in 3.
        titleView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.popup_title), results.size()));
    }

    private static ArrayList<PopupStat> statsOf(List<MatchResult> list, String action) {
        ArrayList<PopupStat> stats = new ArrayList<PopupStat>();
        // Expects a non-null list with no null entries; setData already drops null results.
        for (MatchResult result : list) {
            stats.add(new PopupStat(result.getStyleIntValue(), action));
        }
        return stats;
    }

    // The template's title of a card, else the kind of SMS it comes from
    private static String describe(MatchDetailSummary summary) {
        if (summary == null) {
            return "";
        }
        if (!TextUtils.isEmpty(summary.getTitle())) {
            return summary.getTitle();
        }
        // A card with no match result maps to -1 and falls to the default, as does any style not
        // listed, giving an empty subtitle.
        switch (summary.getMatchResult() == null ? -1 : summary.getMatchResult().getStyleIntValue()) {
            case 1:
                return "快递待领取";
            case 2:
                return "航班行程";
            case 4:
                return "酒店预订";
            case 9:
                return "火车行程";
            case 13:
                return "电影票";
            case 14:
                return "订单发货";
            default:
                return "";
        }
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(8));
        return drawable;
    }

    private int dp(float value) {
        return DensityUtil.dipToPx(getContext(), value);
    }

    // The title and a close button on top of a panel, as the popup and the desktop dialog show them.
    static LinearLayout header(Activity activity, QTextView titleView, View.OnClickListener closeListener) {
        // The title gets weight 1 and width 0, so it fills the remaining width and pushes the
        // close button to the right edge.
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xFF333333);
        titleView.getPaint().setFakeBoldText(true);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        QTextView closeView = new QTextView(activity);
        closeView.setText(NorleZoPlugin.getInstance().getString(R.string.popup_close));
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeView.setTextColor(0xFF999999);
        int padding = DensityUtil.dipToPx(activity, 4);
        // With 4dp as the unit, the close text gets 8dp on its left, 4dp above and below, and none
        // on its right.
        closeView.setPadding(2 * padding, padding, 0, padding);
        closeView.setOnClickListener(closeListener);
        header.addView(closeView);
        return header;
    }
}
