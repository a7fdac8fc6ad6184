/*
 * Builds and fills one list card for a parcel reminder. createView inflates the parcel layout and
 * stores its child views and context. bindItem fills a ParcelReminder with a fixed title and icon,
 * the reminder line, a countdown, and the fetch code, name and address rows, each of which is
 * hidden when empty. It then applies edit mode and validity. Unlike the flight and hotel cards, it
 * has no "already happened" state, and it repositions stateText only for invalid cards.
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

public class TicketCard extends ResultItemBase {

    private View rootView;
    /**
     * Used only when an invalid card needs its state margin converted from dp to pixels.
     */
    public Context mContext;

    public View actionView;
    public ImageView iconView;
    public QTextView titleText;
    public QTextView remindText;
    public QTextView stateText;
    public QTextView statusText;
    public QCheckBox checkBox;
    public QTextView nameText;
    public QTextView subtitleText;
    public QTextView subtitleLabel;
    public QTextView infoText;

    @Override
    public View createView(Context context) {
        mContext = context;

        // Shares the common ids with the other cards, plus four ids for the parcel rows.
        rootView = NorleZoPlugin.getInstance().inflate(context, R.layout.t, null);
        actionView = NorleZoPlugin.findView(rootView, R.id.c6);
        iconView = (ImageView) NorleZoPlugin.findView(rootView, R.id.c);
        titleText = (QTextView) NorleZoPlugin.findView(rootView, R.id.ah);
        remindText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cc);
        stateText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cb);
        statusText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cd);
        checkBox = (QCheckBox) NorleZoPlugin.findView(rootView, R.id.ce);
        subtitleText = (QTextView) NorleZoPlugin.findView(rootView, R.id.e);
        subtitleLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.f);
        nameText = (QTextView) NorleZoPlugin.findView(rootView, R.id.g);
        infoText = (QTextView) NorleZoPlugin.findView(rootView, R.id.h);

        return rootView;
    }

    @Override
    public void bindItem(ListItem item, boolean isEditMode, boolean isValid) {
        final ReminderState state = item.info;
        // The reminder id is stored on the checkbox so that the reminder can be found from the
        // checkbox alone.
        checkBox.setTag(state.id);

        if (state.reminder instanceof ParcelReminder) {
            ParcelReminder reminder = (ParcelReminder) state.reminder;
            ParcelInfo parcel = reminder.parcel;

            // Icon and title come from fixed resources, not from parcel data.
            iconView.setImageDrawable(NorleZoPlugin.getInstance().getDrawable(R.drawable.aa));
            titleText.setText(NorleZoPlugin.getInstance().getString(R.string.bb));

            // A positive remindTime is formatted into R.string.a7; otherwise the R.string.a4 text
            // is shown.
            if (state.remindTime > 0) {
                String remindTime = String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(state.remindTime));
                remindText.setText(remindTime);
            } else {
                remindText.setText(NorleZoPlugin.getInstance().getString(R.string.a4));
            }

            // The countdown is always bound for a parcel, even when the remaining time has passed.
            // Element 0 of daysUntil goes to stateText and element 1 comes before a fixed suffix.
            long remainingTime = reminder.getRemainingMillis();
            String[] daysInfo = DateUtil.daysUntil(remainingTime);
            stateText.setText(daysInfo[0]);
            statusText.setText(daysInfo[1] + "逾期");

            // The fetch code and its R.string.b9 label are shown or hidden together.
            if (!TextUtils.isEmpty(parcel.fetchCode)) {
                subtitleText.setText(parcel.fetchCode);
                subtitleLabel.setText(NorleZoPlugin.getInstance().getString(R.string.b9));
                subtitleText.setVisibility(View.VISIBLE);
                subtitleLabel.setVisibility(View.VISIBLE);
            } else {
                subtitleText.setVisibility(View.GONE);
                subtitleLabel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(parcel.name)) {
                nameText.setText(parcel.name);
                nameText.setVisibility(View.VISIBLE);
            } else {
                nameText.setVisibility(View.GONE);
            }

            // Reads the address through reminder.parcel, which is the same object as the parcel
            // variable above.
            if (!TextUtils.isEmpty(reminder.parcel.address)) {
                infoText.setText(reminder.parcel.address);
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }
        }

        int editVisible = isEditMode ? View.VISIBLE : View.GONE;
        // statusText hides only in edit mode or when the card is invalid, since there is no
        // time-based hidden state here.
        int statusVisible = isEditMode || !isValid ? View.GONE : View.VISIBLE;
        int stateVisible = isEditMode ? View.GONE : View.VISIBLE;

        checkBox.setVisibility(editVisible);
        stateText.setVisibility(stateVisible);
        statusText.setVisibility(statusVisible);

        // Must follow the parcel block: it overwrites the reminder text and state label and moves
        // stateText to the vertical centre.
        if (!isValid) {
            ColorStateList expiredColor = NorleZoPlugin.getInstance().getResources().getColorStateList(R.color.a3);
            titleText.setTextColor(expiredColor);
            remindText.setTextColor(expiredColor);
            statusText.setTextColor(expiredColor);
            infoText.setTextColor(expiredColor);
            nameText.setTextColor(expiredColor);
            subtitleText.setTextColor(expiredColor);
            subtitleLabel.setTextColor(expiredColor);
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

        // Same rule as the other cards, written as a conditional: an invalid card is enabled only
        // in edit mode, and a valid card is always enabled.
        boolean enabled = !isValid ? isEditMode : true;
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
