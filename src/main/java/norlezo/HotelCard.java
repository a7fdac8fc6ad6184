/*
 * Builds and fills one list card for a hotel reminder. createView inflates the hotel layout and
 * stores its child views and context. bindItem fills the card from a HotelReminder: a shortened
 * title, the reminder line, a check-in countdown or checked-in state, the room details and the
 * check-in date. It then applies the same edit-mode and validity rules as the other cards.
 * createView must be called first, because bindItem uses every field it sets.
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
import uilib.components.QTextView;

public class HotelCard extends ResultItemBase {

    public View rootView;
    public View actionView;
    /**
     * Set in createView and used by bindItem for the dp-to-pixel margin conversions.
     */
    public Context mContext;

    public ImageView iconView;
    public QTextView titleText;
    public QTextView remindText;
    public QTextView stateText;
    public QTextView statusText;
    public QCheckBox checkBox;
    public QTextView hotelNameText;
    public QTextView dateRangeText;
    public QTextView infoText;
    public QTextView subInfoText;

    @Override
    public View createView(Context context) {
        mContext = context;

        // Uses its own layout resource, but looks up the shared ids (c6, c, ah, cc, cb, cd, ce)
        // that the other cards also use.
        rootView = NorleZoPlugin.getInstance().inflate(context, R.layout.v, null);
        actionView = NorleZoPlugin.findView(rootView, R.id.c6);

        iconView = (ImageView) NorleZoPlugin.findView(rootView, R.id.c);
        titleText = (QTextView) NorleZoPlugin.findView(rootView, R.id.ah);
        remindText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cc);
        stateText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cb);
        statusText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cd);
        checkBox = (QCheckBox) NorleZoPlugin.findView(rootView, R.id.ce);
        hotelNameText = (QTextView) NorleZoPlugin.findView(rootView, R.id.w);
        infoText = (QTextView) NorleZoPlugin.findView(rootView, R.id.x);
        subInfoText = (QTextView) NorleZoPlugin.findView(rootView, R.id.y);
        dateRangeText = (QTextView) NorleZoPlugin.findView(rootView, R.id.z);

        return rootView;
    }

    @Override
    public void bindItem(ListItem item, boolean isEditMode, boolean isValid) {
        final ReminderState state = item.info;
        // The checkbox carries the reminder id so that code holding only the checkbox can find the
        // reminder.
        checkBox.setTag(state.id);
        // Stays false for other reminder types, which leaves statusText visibility to edit mode
        // and validity alone.
        boolean checkedIn = false;

        if (state.reminder instanceof HotelReminder) {
            HotelReminder reminder = (HotelReminder) state.reminder;
            HotelInfo hotel = reminder.hotel;

            // No icon is set here, so the icon keeps whatever the layout or an earlier bind gave
            // it.
            if (!TextUtils.isEmpty(hotel.hotelName)) {
                // The title drops the bracketed part of the hotel name
                String displayTitle = hotel.hotelName;
                // The full-width bracket is tried first, and the ASCII one is used when the
                // full-width one is missing or at index 0. For "Grand (East)" the title becomes
                // "Grand ", while hotelNameText still shows the full name.
                if (hotel.hotelName.contains("(") || hotel.hotelName.contains("（")) {
                    int endIndex = hotel.hotelName.indexOf("（");
                    // When neither bracket yields a usable index, indexOf returns -1 and the title
                    // stays whole; a name that starts with "(" gives index 0 and therefore an
                    // empty title.
                    if (endIndex <= 0) {
                        endIndex = hotel.hotelName.indexOf("(");
                    }
                    if (endIndex >= 0) {
                        displayTitle = hotel.hotelName.substring(0, endIndex);
                    }
                }
                titleText.setText(displayTitle);
                hotelNameText.setText(hotel.hotelName);
                hotelNameText.setVisibility(View.VISIBLE);
            } else {
                // An empty hotel name clears the title and removes the hotel-name row.
                titleText.setText("");
                hotelNameText.setVisibility(View.GONE);
            }

            // A positive remindTime fills the R.string.a7 template; otherwise the R.string.a4 text
            // is shown.
            if (state.remindTime > 0) {
                String remindTime = String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(state.remindTime));
                remindText.setText(remindTime);
            } else {
                remindText.setText(NorleZoPlugin.getInstance().getString(R.string.a4));
            }

            // A checkInTime of 0 counts as already checked in, and the date row below is then
            // hidden as well.
            checkedIn = System.currentTimeMillis() >= hotel.checkInTime;

            // The checked-in case centres stateText vertically and leaves statusText hidden
            // through statusVisible. The countdown case instead stacks the state at the top right
            // and the status at the bottom right, with the same margins as the flight card.
            if (checkedIn) {
                stateText.setText("已入住");
                stateText.setTextStyleByName("e_yellow");
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayoutParams.rightMargin = ScreenUtil.dipToPx(mContext, 16.0f);
                stateText.setLayoutParams(relativeLayoutParams);
            } else {
                long remainingTime = reminder.getRemainingMillis();
                // Element 0 of the daysUntil result is the big state text; element 1 comes before
                // a fixed suffix.
                String[] daysInfo = DateUtil.daysUntil(remainingTime);
                stateText.setText(daysInfo[0]);
                statusText.setText(daysInfo[1] + "入住");
                stateText.setTextStyleByName("b_yellow");
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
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

            // This row always shows a fixed label, whatever the hotel data holds.
            infoText.setText("酒店名称");
            infoText.setVisibility(View.VISIBLE);

            // Room type and days are joined with a space. "Twin" and "2 nights" give "Twin 2
            // nights", while an empty room type with days "3" gives " 3" with a leading space; the
            // row is hidden only when both are empty.
            String roomType = "";
            if (!TextUtils.isEmpty(hotel.roomType)) {
                roomType = hotel.roomType;
            }
            if (!TextUtils.isEmpty(hotel.days)) {
                roomType += " " + hotel.days;
            }
            if (!TextUtils.isEmpty(roomType)) {
                subInfoText.setText(roomType);
                subInfoText.setVisibility(View.VISIBLE);
            } else {
                subInfoText.setVisibility(View.GONE);
            }

            // Only the check-in time is shown, as date plus time of day; a time of 0 or less
            // leaves the string empty, which hides the row.
            String dateRange = "";
            if (hotel.checkInTime > 0) {
                dateRange = DateUtil.formatDateWeekday(hotel.checkInTime) + " " + DateUtil.formatTimeOfDay(hotel.checkInTime);
            }
            if (!TextUtils.isEmpty(dateRange)) {
                dateRangeText.setText(dateRange);
                dateRangeText.setVisibility(View.VISIBLE);
            } else {
                dateRangeText.setVisibility(View.GONE);
            }
        }

        // Same visibility table as the flight card: statusText shows only on a valid,
        // not-yet-checked-in card outside edit mode.
        int editVisible = isEditMode ? View.VISIBLE : View.GONE;
        int statusVisible = isEditMode || !isValid || checkedIn ? View.GONE : View.VISIBLE;
        int stateVisible = isEditMode ? View.GONE : View.VISIBLE;

        checkBox.setVisibility(editVisible);
        stateText.setVisibility(stateVisible);
        statusText.setVisibility(statusVisible);

        // Placed after the hotel block so that its expired reminder text, state label and centred
        // position override what was bound above.
        if (!isValid) {
            ColorStateList expiredColor = NorleZoPlugin.getInstance().getResources().getColorStateList(R.color.a3);
            titleText.setTextColor(expiredColor);
            remindText.setTextColor(expiredColor);
            statusText.setTextColor(expiredColor);
            hotelNameText.setTextColor(expiredColor);
            infoText.setTextColor(expiredColor);
            subInfoText.setTextColor(expiredColor);
            dateRangeText.setTextColor(expiredColor);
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

        // The action view is disabled only for invalid cards outside edit mode.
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
