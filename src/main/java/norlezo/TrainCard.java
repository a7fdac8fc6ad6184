/*
 * Renders one train-ticket reminder as a list card. createView inflates the layout and caches its
 * views and mContext, so it must run before bindItem. bindItem fills the title, the reminder hint,
 * the departure status and the station, time and seat rows from a TrainReminder, recording whether
 * the train has departed. That flag, together with isEditMode and isValid, then decides checkbox
 * and status-line visibility. Invalid cards are grayed, with an expired status that replaces the
 * departure status.
 */
package norlezo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.norlezo.R;

import tcs.DensityUtil;

import uilib.components.QCheckBox;
import uilib.components.QTextView;

/**
 * 火车票卡片
 */
public class TrainCard extends ResultItemBase {

    public View rootView;
    public View cardContainer;
    public ImageView iconView;
    public QTextView titleText;
    public QTextView reminderText;
    // 状态文字区域：第一行状态（如"已出发"）
    public QTextView statusText;
    // 状态文字区域：第二行（如"xx出发"），已出发时不显示
    public QTextView expireText;
    // 多选框，编辑模式下显示
    public QCheckBox checkBox;

    public QTextView trainValue;
    public QTextView trainLabel;
    public QTextView timeValue;
    public QTextView timeLabel;
    public QTextView noteText;
    public QTextView noteLabel;

    /**
     * Set by createView and used only for dp-to-pixel margin conversion in bindItem.
     */
    public Context mContext;

    @Override
    public View createView(Context context) {
        mContext = context;
        rootView = NorleZoPlugin.getInstance().inflate(context, R.layout.y, null);

        cardContainer = NorleZoPlugin.findView(rootView, R.id.c6);
        iconView = (ImageView) NorleZoPlugin.findView(rootView, R.id.c);
        titleText = (QTextView) NorleZoPlugin.findView(rootView, R.id.ah);
        reminderText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cc);
        statusText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cb);
        expireText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cd);
        checkBox = (QCheckBox) NorleZoPlugin.findView(rootView, R.id.ce);

        trainValue = (QTextView) NorleZoPlugin.findView(rootView, R.id.ab);
        trainLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.ac);
        timeValue = (QTextView) NorleZoPlugin.findView(rootView, R.id.q);
        timeLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.ae);
        noteText = (QTextView) NorleZoPlugin.findView(rootView, R.id.a6);
        noteLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.ad);

        return rootView;
    }

    @Override
    public void bindItem(ListItem item, boolean isEditMode, boolean isValid) {
        // item.info is used without a null check, and its id tags the checkbox before the type
        // test.
        ReminderState state = item.info;
        // 设置 tag，用于多选状态匹配
        checkBox.setTag(state.id);

        // Stays false when the reminder is not a TrainReminder, so a valid card outside edit mode
        // still shows the second status line.
        boolean departed = false;
        if (state.reminder instanceof TrainReminder) {
            TrainReminder trainReminder = (TrainReminder) state.reminder;
            TrainInfo train = trainReminder.trainInfo;

            // 顶部区域
            String title = "火车待出发";
            // A train number is appended after a space, so trainNo G1 gives 火车待出发 G1; an empty or
            // null number leaves the bare title.
            if (!TextUtils.isEmpty(train.trainNo)) {
                title = "火车待出发 " + train.trainNo;
            }
            titleText.setText(title);

            // A positive remind time fills the one-argument template with DateUtil.formatSmart;
            // otherwise the fixed two-hours-before hint is shown.
            if (state.remindTime > 0) {
                String reminderTemplate = NorleZoPlugin.getInstance().getString(R.string.a7);
                String reminderStr = String.format(reminderTemplate, DateUtil.formatSmart(state.remindTime));
                reminderText.setText(reminderStr);
            } else {
                reminderText.setText("出发前2小时提醒 >");
            }

            // 右侧状态区域
            // Status: show "days away" or "已出发"
            departed = System.currentTimeMillis() >= train.startTime;
            // departed becomes true once the current time reaches startTime, so a startTime of 0
            // counts as departed and shows the centered status without a countdown.
            if (departed) {
                statusText.setText("已出发");
                statusText.setTextStyleByName("e_yellow");
                // 无出发倒计时：垂直居中、靠右
                RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                statusTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                statusTextParams.rightMargin = DensityUtil.dip2px(mContext, 16.0f);
                statusText.setLayoutParams(statusTextParams);
            } else {
                // daysUntil must return at least two strings: index 0 goes on the status line, and
                // index 1 with the departure suffix goes on the second line.
                String[] daysUntil = DateUtil.daysUntil(trainReminder.getRemainingMillis());
                statusText.setText(daysUntil[0]);
                expireText.setText(daysUntil[1] + "出发");
                statusText.setTextStyleByName("b_yellow");

                RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // 有出发倒计时：上下排列
                statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The status sits top-right with a 12dp top margin over a bottom-right second line
                // with a 14dp bottom margin, both 16dp from the right; fresh params drop the rules
                // from the departed layout.
                statusTextParams.topMargin = DensityUtil.dip2px(mContext, 12.0f);
                statusTextParams.rightMargin = DensityUtil.dip2px(mContext, 16.0f);
                statusText.setLayoutParams(statusTextParams);

                RelativeLayout.LayoutParams expireTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                expireTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                expireTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                expireTextParams.bottomMargin = DensityUtil.dip2px(mContext, 14.0f);
                expireTextParams.rightMargin = DensityUtil.dip2px(mContext, 16.0f);
                expireText.setLayoutParams(expireTextParams);
            }

            // Info items
            if (!TextUtils.isEmpty(train.startStation)) {
                // Only the station text and the visibilities are set here; trainLabel's text comes
                // from the layout.
                trainValue.setText(train.startStation);
                trainValue.setVisibility(View.VISIBLE);
                trainLabel.setVisibility(View.VISIBLE);
            } else {
                trainValue.setVisibility(View.GONE);
                trainLabel.setVisibility(View.GONE);
            }
            // Time: date with weekday, then time of day
            if (train.startTime > 0) {
                // The date-with-weekday and time-of-day parts of the same startTime are joined by
                // one space.
                String timeStr = DateUtil.formatDateWeekday(train.startTime) + " " + DateUtil.formatTimeOfDay(train.startTime);
                timeValue.setText(timeStr);
                timeValue.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.VISIBLE);
            } else {
                timeValue.setVisibility(View.GONE);
                timeLabel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(train.seatType)) {
                // The seat type fills noteText, which is shown with its label only when non-empty.
                noteText.setText(train.seatType);
                noteText.setVisibility(View.VISIBLE);
                noteLabel.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
                noteLabel.setVisibility(View.GONE);
            }
        }

        // 已出发时不显示第二行
        int checkBoxVisible = isEditMode ? View.VISIBLE : View.GONE;
        // The second line needs edit mode off, a valid card and a train not yet departed; edit
        // mode shows only the checkbox.
        int expireTextVisible = !isEditMode && isValid && !departed ? View.VISIBLE : View.GONE;
        int statusTextVisible = isEditMode ? View.GONE : View.VISIBLE;
        checkBox.setVisibility(checkBoxVisible);
        statusText.setVisibility(statusTextVisible);
        expireText.setVisibility(expireTextVisible);

        // 过期卡片：文字置灰，状态显示为已过期
        if (!isValid) {
            // Runs after the visibility step and overwrites the status text, style and placement,
            // so an invalid card reads as expired even after departure; its reminder hint becomes
            // a string resource.
            ColorStateList textColor = NorleZoPlugin.getInstance().getResources().getColorStateList(R.color.a3);

            titleText.setTextColor(textColor);
            reminderText.setTextColor(textColor);
            expireText.setTextColor(textColor);
            trainValue.setTextColor(textColor);
            trainLabel.setTextColor(textColor);
            timeValue.setTextColor(textColor);
            timeLabel.setTextColor(textColor);
            noteText.setTextColor(textColor);
            noteLabel.setTextColor(textColor);

            reminderText.setText(NorleZoPlugin.getInstance().getString(R.string.a3));

            // 已过期状态：右侧垂直居中展示
            statusText.setText("已过期");
            statusText.setTextStyleByName("e_silver");

            RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Uses a centered, right-aligned placement with a 16dp margin on fresh params,
            // matching the departed layout.
            statusTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            statusTextParams.rightMargin = DensityUtil.dip2px(mContext, 16.0f);
            statusText.setLayoutParams(statusTextParams);
        }

        // 卡片启用状态：有效卡片或编辑模式下启用，过期卡片且非编辑模式禁用
        cardContainer.setEnabled(isValid || isEditMode);
    }

    @Override
    public View getContentView() {
        // Returns the inner container, the same view that bindItem enables for valid cards or in
        // edit mode.
        return cardContainer;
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
