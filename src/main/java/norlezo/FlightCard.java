/*
 * Builds and fills one list card for a flight reminder. createView inflates the card layout once
 * and stores its child views, plus the context, in fields. bindItem then reads the item's
 * ReminderState. For a FlightReminder it writes the title, the reminder line, a countdown or
 * departed state, the route and the times. It then applies edit mode and validity on top of that.
 * createView must run before bindItem, because bindItem uses every field it sets and uses mContext
 * for dp conversions. The three accessors hand the action view, icon and checkbox back to the base
 * class.
 */
package norlezo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.norlezo.R;

import tcs.ScreenUtil;

import uilib.components.QCheckBox;
import uilib.components.QImageView;
import uilib.components.QTextView;

public class FlightCard extends ResultItemBase {

    /**
     * Root of the inflated layout, which createView both stores and returns.
     */
    public View rootView;
    /**
     * Returned by getContentView; bindItem switches it between enabled and disabled at the very
     * end.
     */
    public View actionView;

    /**
     * Saved by createView only so that bindItem can turn dp margins into pixels through
     * ScreenUtil.dipToPx.
     */
    private Context mContext;

    public ImageView iconView;
    public QTextView titleText;
    public QTextView remindText;
    public QTextView stateText;
    public QTextView statusText;
    public QCheckBox checkBox;
    public QTextView line1Text;
    public QTextView line2Text;
    public QTextView line3Text;
    public QTextView line4Text;
    public QTextView validFromText;
    public QTextView validFromTimeText;
    public QTextView validToText;
    public QTextView validToTimeText;
    public QImageView logoView;

    @Override
    public View createView(Context context) {
        // Stored first so that every later bindItem call has a context for margin conversion.
        mContext = context;

        // Inflated with a null parent; all the lookups below search this root by resource id.
        rootView = NorleZoPlugin.getInstance().inflate(context, R.layout.u, null);
        // The same id is looked up in all three cards, so shared code can treat any card's action
        // view alike.
        actionView = NorleZoPlugin.findView(rootView, R.id.c6);

        iconView = (ImageView) NorleZoPlugin.findView(rootView, R.id.c);
        titleText = (QTextView) NorleZoPlugin.findView(rootView, R.id.ah);
        remindText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cc);
        stateText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cb);
        statusText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cd);
        checkBox = (QCheckBox) NorleZoPlugin.findView(rootView, R.id.ce);
        line1Text = (QTextView) NorleZoPlugin.findView(rootView, R.id.l);
        line2Text = (QTextView) NorleZoPlugin.findView(rootView, R.id.m);
        line3Text = (QTextView) NorleZoPlugin.findView(rootView, R.id.o);
        line4Text = (QTextView) NorleZoPlugin.findView(rootView, R.id.p);
        validFromText = (QTextView) NorleZoPlugin.findView(rootView, R.id.s);
        validFromTimeText = (QTextView) NorleZoPlugin.findView(rootView, R.id.r);
        validToText = (QTextView) NorleZoPlugin.findView(rootView, R.id.v);
        validToTimeText = (QTextView) NorleZoPlugin.findView(rootView, R.id.u);
        logoView = (QImageView) NorleZoPlugin.findView(rootView, R.id.j);

        return rootView;
    }

    @Override
    public void bindItem(ListItem item, boolean isEditMode, boolean isValid) {
        final ReminderState state = item.info;
        // Tagging the checkbox with the reminder id lets code that holds only the checkbox tell
        // which reminder it belongs to.
        checkBox.setTag(state.id);
        // Stays false when the reminder is not a FlightReminder, so statusText visibility then
        // depends only on edit mode and validity.
        boolean departed = false;

        // Any other reminder type skips this whole block, and the card's views keep whatever text
        // and visibility they already had.
        if (state.reminder instanceof FlightReminder) {
            FlightReminder reminder = (FlightReminder) state.reminder;
            FlightInfo flight = reminder.flight;

            iconView.setImageDrawable(NorleZoPlugin.getInstance().getDrawable(R.drawable.ab));

            // An empty airline is replaced by a fixed fallback label, and that label is also
            // written back into the shared FlightInfo object.
            String airline = TextUtils.isEmpty(flight.airline) ? "机票预订" : flight.airline;
            if (TextUtils.isEmpty(flight.airline)) {
                flight.airline = airline;
            }
            String displayTitle = airline;
            // The title joins airline and number with one space: airline "X" and number "123" give
            // "X 123"; an empty number leaves just the airline or the fallback label.
            if (!TextUtils.isEmpty(flight.flightNumber)) {
                displayTitle = flight.airline + " " + flight.flightNumber;
            }
            titleText.setText(displayTitle);

            // A positive remindTime is formatted with DateUtil.formatSmart into the R.string.a7
            // template; zero or a negative value shows a fixed default line instead.
            if (state.remindTime > 0) {
                String remindTime = String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(state.remindTime));
                remindText.setText(remindTime);
            } else {
                remindText.setText("出发前4小时提醒 >");
            }

            // A departureTime of 0 counts as departed, because the current time is always at least
            // 0; the departure date row is then hidden below.
            departed = System.currentTimeMillis() >= flight.departureTime;

            // Once departed, only stateText stays, centred vertically on the right, and statusText
            // is later hidden through statusVisible. Fresh layout params are built in each branch
            // so that the position depends only on this bind.
            if (departed) {
                stateText.setText("已出发");
                stateText.setTextStyleByName("e_yellow");
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayoutParams.rightMargin = ScreenUtil.dipToPx(mContext, 16.0f);
                stateText.setLayoutParams(relativeLayoutParams);
            } else {
                // DateUtil.daysUntil returns two parts: element 0 becomes the large state text and
                // element 1 is put in front of a fixed suffix in statusText.
                long remainingTime = reminder.getRemainingMillis();
                String[] daysInfo = DateUtil.daysUntil(remainingTime);
                stateText.setText(daysInfo[0]);
                statusText.setText(daysInfo[1] + "出发");
                stateText.setTextStyleByName("b_yellow");
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Before departure the state sits at the top right (12 dp down) and the status at
                // the bottom right (14 dp up), both 16 dp from the right edge.
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayoutParams.topMargin = ScreenUtil.dipToPx(mContext, 12.0f);
                relativeLayoutParams.rightMargin = ScreenUtil.dipToPx(mContext, 16.0f);
                stateText.setLayoutParams(relativeLayoutParams);
                RelativeLayout.LayoutParams statusTextRelativeLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                statusTextRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                statusTextRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                statusTextRelativeLayoutParams.bottomMargin = ScreenUtil.dipToPx(mContext, 14.0f);
                statusTextRelativeLayoutParams.rightMargin = ScreenUtil.dipToPx(mContext, 16.0f);
                statusText.setLayoutParams(statusTextRelativeLayoutParams);
            }

            // Each route field gets its own row, and an empty value removes that row with GONE, so
            // the rows below move up.
            if (!TextUtils.isEmpty(flight.departureCity)) {
                line1Text.setText(flight.departureCity);
                line1Text.setVisibility(View.VISIBLE);
            } else {
                line1Text.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(flight.departureAirport)) {
                line2Text.setText(flight.departureAirport);
                line2Text.setVisibility(View.VISIBLE);
            } else {
                line2Text.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(flight.destinationCity)) {
                line3Text.setText(flight.destinationCity);
                line3Text.setVisibility(View.VISIBLE);
            } else {
                line3Text.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(flight.destinationAirport)) {
                line4Text.setText(flight.destinationAirport);
                line4Text.setVisibility(View.VISIBLE);
            } else {
                line4Text.setVisibility(View.GONE);
            }

            // Date and time of day are shown or hidden as a pair; a time of 0 or less hides both.
            if (flight.departureTime > 0) {
                validFromText.setText(DateUtil.formatDateWeekday(flight.departureTime));
                validFromTimeText.setText(DateUtil.formatTimeOfDay(flight.departureTime));
                validFromText.setVisibility(View.VISIBLE);
                validFromTimeText.setVisibility(View.VISIBLE);
            } else {
                validFromText.setVisibility(View.GONE);
                validFromTimeText.setVisibility(View.GONE);
            }

            if (flight.arrivalTime > 0) {
                validToText.setText(DateUtil.formatDateWeekday(flight.arrivalTime));
                validToTimeText.setText(DateUtil.formatTimeOfDay(flight.arrivalTime));
                validToText.setVisibility(View.VISIBLE);
                validToTimeText.setVisibility(View.VISIBLE);
            } else {
                validToText.setVisibility(View.GONE);
                validToTimeText.setVisibility(View.GONE);
            }
        }

        // Edit mode shows the checkbox and hides both right-side texts. statusText is also hidden
        // for invalid or departed cards, so it shows only on a valid, not-yet-departed card
        // outside edit mode.
        int editVisible = isEditMode ? View.VISIBLE : View.GONE;
        int statusVisible = isEditMode || !isValid || departed ? View.GONE : View.VISIBLE;
        int stateVisible = isEditMode ? View.GONE : View.VISIBLE;

        checkBox.setVisibility(editVisible);
        stateText.setVisibility(stateVisible);
        statusText.setVisibility(statusVisible);

        // This runs after the type-specific block on purpose: it overwrites remindText and
        // stateText and moves stateText back to the vertical centre, so an invalid card always
        // shows the expired look.
        if (!isValid) {
            // One greyed colour is applied to every text view except stateText, which is restyled
            // by name just below.
            ColorStateList expiredColor = NorleZoPlugin.getInstance().getResources().getColorStateList(R.color.a3);
            titleText.setTextColor(expiredColor);
            remindText.setTextColor(expiredColor);
            statusText.setTextColor(expiredColor);
            line1Text.setTextColor(expiredColor);
            line2Text.setTextColor(expiredColor);
            line3Text.setTextColor(expiredColor);
            line4Text.setTextColor(expiredColor);
            validFromText.setTextColor(expiredColor);
            validFromTimeText.setTextColor(expiredColor);
            validToText.setTextColor(expiredColor);
            validToTimeText.setTextColor(expiredColor);
            // Only this card lowers the logo's alpha, to 128; the other two cards have no logo
            // view.
            logoView.setAlpha(128);
            remindText.setText(NorleZoPlugin.getInstance().getString(R.string.a3));
            stateText.setText("已过期");
            stateText.setTextStyleByName("e_silver");
            RelativeLayout.LayoutParams stateParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            stateParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            stateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            stateParams.rightMargin = ScreenUtil.dipToPx(mContext, 16.0f);
            stateText.setLayoutParams(stateParams);
        }

        // The action view is disabled only when the card is invalid and not in edit mode, so
        // expired cards can still be selected while editing.
        boolean enabled = isValid || isEditMode;
        actionView.setEnabled(enabled);
    }

    @Override
    public View getContentView() {
        return actionView;
    }

    @Override
    public ImageView getIconView() {
        return iconView;
    }

    @Override
    public QCheckBox getCheckBox() {
        return checkBox;
    }
}
