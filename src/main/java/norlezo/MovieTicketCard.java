/*
 * Renders one movie-ticket reminder as a list card. createView inflates the card layout and caches
 * its child views in fields, so it must run before bindItem, which reads those fields and
 * mContext. bindItem fills the header, the right-hand status area and the info rows from item.info
 * when its reminder is a MovieReminder. It then applies edit-mode and validity rules, which can
 * override the status set earlier. The isShowing flag computed in the first phase feeds the
 * visibility step of the second, and getContentView, getIconView and getCheckBox hand the cached
 * views to the base class.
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
 * 电影票卡片
 */
public class MovieTicketCard extends ResultItemBase {

    public View rootView;
    public View cardContainer;
    public ImageView iconView;
    public QTextView titleText;
    public QTextView reminderText;
    // 状态文字区域：第一行状态（如"放映中"）
    public QTextView statusText;
    // 状态文字区域：第二行（如"xx过期"），放映中时不显示
    public QTextView expireText;
    // 多选框，编辑模式下显示
    public QCheckBox checkBox;

    public QTextView orderNumberValue;
    public QTextView orderNumberLabel;
    public QTextView codeValue;
    public QTextView codeLabel;

    public QTextView timeValue;
    public QTextView timeLabel;
    public QTextView noteText;
    public QTextView subNoteText;

    /**
     * Stored by createView and used by bindItem only to convert dp margins to pixels, so bindItem
     * depends on createView having run first.
     */
    public Context mContext;

    @Override
    public View createView(Context context) {
        mContext = context;
        // Inflated with a null parent; createView returns this root, while getContentView returns
        // the inner container found next.
        rootView = NorleZoPlugin.getInstance().inflate(context, R.layout.w, null);

        cardContainer = NorleZoPlugin.findView(rootView, R.id.c6);
        iconView = (ImageView) NorleZoPlugin.findView(rootView, R.id.c);
        titleText = (QTextView) NorleZoPlugin.findView(rootView, R.id.ah);
        reminderText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cc);
        statusText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cb);
        expireText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cd);
        checkBox = (QCheckBox) NorleZoPlugin.findView(rootView, R.id.ce);

        orderNumberValue = (QTextView) NorleZoPlugin.findView(rootView, R.id.a0);
        orderNumberLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.a1);
        codeValue = (QTextView) NorleZoPlugin.findView(rootView, R.id.a2);
        codeLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.a3);
        timeValue = (QTextView) NorleZoPlugin.findView(rootView, R.id.q);
        timeLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.a4);
        noteText = (QTextView) NorleZoPlugin.findView(rootView, R.id.a5);
        subNoteText = (QTextView) NorleZoPlugin.findView(rootView, R.id.a6);

        return rootView;
    }

    @Override
    public void bindItem(ListItem item, boolean isEditMode, boolean isValid) {
        // item.info is used without a null check. Its id becomes the checkbox tag before any type
        // test, so every card gets a tag even when its reminder is not a MovieReminder.
        ReminderState state = item.info;
        // 设置 tag，用于多选状态匹配
        checkBox.setTag(state.id);

        // Stays false when the reminder is not a MovieReminder, in which case a valid card outside
        // edit mode still shows the second status line.
        boolean isShowing = false;
        if (state.reminder instanceof MovieReminder) {
            MovieReminder movieReminder = (MovieReminder) state.reminder;
            MovieInfo movie = movieReminder.movie;

            // 顶部区域
            if (!TextUtils.isEmpty(movie.movieName)) {
                // TextUtils.isEmpty treats a null name and an empty name alike, so both fall back
                // to the fixed purchase-success title.
                titleText.setText(movie.movieName);
            } else {
                titleText.setText("电影购票成功");
            }

            // A positive remind time fills the one-argument string template with
            // DateUtil.formatSmart; zero or a negative time falls back to the fixed
            // one-hour-before hint.
            if (state.remindTime > 0) {
                String reminderTemplate = NorleZoPlugin.getInstance().getString(R.string.a7);
                String reminderStr = String.format(reminderTemplate, DateUtil.formatSmart(state.remindTime));
                reminderText.setText(reminderStr);
            } else {
                reminderText.setText("观影前1小时提醒 >");
            }

            // 右侧状态区域
            isShowing = System.currentTimeMillis() >= movie.startTime;
            // isShowing turns true once the current time reaches startTime, so a startTime of 0
            // counts as already showing. For startTime 10000 and a current time of 9999, the
            // countdown branch runs instead.
            if (isShowing) {
                statusText.setText("放映中");
                statusText.setTextStyleByName("e_yellow");
                // 无过期时间：垂直居中、靠右
                RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Fresh LayoutParams are built instead of editing the old ones, so the top
                // alignment and top margin set by the countdown branch do not linger when this
                // view is bound again.
                statusTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                statusTextParams.rightMargin = DensityUtil.dip2px(mContext, 16.0f);
                statusText.setLayoutParams(statusTextParams);
            } else {
                // daysUntil is given the reminder's remaining milliseconds and must return at
                // least two strings: index 0 fills the status line, and index 1 plus the expiry
                // suffix fills the second line.
                String[] daysUntil = DateUtil.daysUntil(movieReminder.getRemainingMillis());
                statusText.setText(daysUntil[0]);
                expireText.setText(daysUntil[1] + "过期");
                statusText.setTextStyleByName("b_yellow");
                RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // 有过期时间：上下排列
                statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The status sits top-right with a 12dp top margin and the expire line
                // bottom-right with a 14dp bottom margin, both 16dp from the right edge, which
                // stacks the two lines.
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

            // 信息项区域
            // 优先级：兑换码 > 订单号/序列号 + 验证码
            if (!TextUtils.isEmpty(movie.ticketCode)) {
                // 使用兑换码，label 展示"兑换码 (平台名)"
                orderNumberValue.setVisibility(View.GONE);
                // A ticket code outranks the order and serial numbers: the order row is hidden,
                // and the code row carries the ticket code instead of an auth code.
                orderNumberLabel.setVisibility(View.GONE);
                codeValue.setText(movie.ticketCode);
                codeValue.setVisibility(View.VISIBLE);
                String codeLabelText = "兑换码";
                if (!TextUtils.isEmpty(movie.platformName)) {
                    // The platform name is appended in parentheses only when present, so platform
                    // P gives 兑换码 (P), and no platform leaves the bare label.
                    codeLabelText = "兑换码 (" + movie.platformName + ")";
                }
                codeLabel.setText(codeLabelText);
                codeValue.setVisibility(View.VISIBLE);
                codeLabel.setVisibility(View.VISIBLE);
            } else {
                // 有验证码则显示，否则隐藏
                codeValue.setVisibility(View.VISIBLE);
                // Both code views are made visible first; the authCode check below decides their
                // final visibility.
                codeLabel.setVisibility(View.VISIBLE);
                // The bill number takes precedence over the serial number; with both empty, the
                // order row is hidden.
                if (!TextUtils.isEmpty(movie.billNo)) {
                    orderNumberValue.setText(movie.billNo);
                    orderNumberLabel.setText("订单号");
                    orderNumberValue.setVisibility(View.VISIBLE);
                    orderNumberLabel.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(movie.serialNumber)) {
                    orderNumberValue.setText(movie.serialNumber);
                    orderNumberLabel.setText("序列号");
                    orderNumberValue.setVisibility(View.VISIBLE);
                    orderNumberLabel.setVisibility(View.VISIBLE);
                } else {
                    orderNumberValue.setVisibility(View.GONE);
                    orderNumberLabel.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(movie.authCode)) {
                    codeValue.setText(movie.authCode);
                    codeLabel.setText("验证码");
                    codeValue.setVisibility(View.VISIBLE);
                    codeLabel.setVisibility(View.VISIBLE);
                } else {
                    codeValue.setVisibility(View.GONE);
                    codeLabel.setVisibility(View.GONE);
                }
            }
            // A non-positive start time hides the show-time row; otherwise DateUtil.formatDateTime
            // supplies the text and the label is set here.
            if (movie.startTime > 0) {
                String timeStr = DateUtil.formatDateTime(movie.startTime);
                timeValue.setText(timeStr);
                timeLabel.setText("放映时间");
                timeValue.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.VISIBLE);
            } else {
                timeValue.setVisibility(View.GONE);
                timeLabel.setVisibility(View.GONE);
            }
            // The address goes to the main note line and the seat to the sub-note line, and each
            // is hidden on its own when empty.
            if (!TextUtils.isEmpty(movie.address)) {
                noteText.setText(movie.address);
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(movie.seat)) {
                subNoteText.setText(movie.seat);
                subNoteText.setVisibility(View.VISIBLE);
            } else {
                subNoteText.setVisibility(View.GONE);
            }
        }

        // 放映中时不显示过期时间
        int checkBoxVisible = isEditMode ? View.VISIBLE : View.GONE;
        // The second status line appears only when not editing, the card is valid and the show has
        // not started; in edit mode the checkbox replaces both status lines.
        int expireTextVisible = !isEditMode && isValid && !isShowing ? View.VISIBLE : View.GONE;
        int statusTextVisible = isEditMode ? View.GONE : View.VISIBLE;
        checkBox.setVisibility(checkBoxVisible);
        statusText.setVisibility(statusTextVisible);
        expireText.setVisibility(expireTextVisible);

        // 过期卡片：文字置灰，状态显示为已过期
        if (!isValid) {
            // Runs after the visibility step and overwrites the status text, style and placement
            // chosen above, so an invalid card reads as expired whether or not the show has
            // started.
            ColorStateList textColor = NorleZoPlugin.getInstance().getResources().getColorStateList(R.color.a3);

            // Text colors are changed only for invalid cards, and the reminder hint becomes a
            // string resource; the status line is restyled through setTextStyleByName instead.
            titleText.setTextColor(textColor);
            reminderText.setTextColor(textColor);
            expireText.setTextColor(textColor);
            orderNumberValue.setTextColor(textColor);
            orderNumberLabel.setTextColor(textColor);
            codeValue.setTextColor(textColor);
            codeLabel.setTextColor(textColor);
            timeValue.setTextColor(textColor);
            timeLabel.setTextColor(textColor);
            noteText.setTextColor(textColor);
            subNoteText.setTextColor(textColor);
            reminderText.setText(NorleZoPlugin.getInstance().getString(R.string.a3));
            // 已过期状态：右侧垂直居中展示
            statusText.setText("已过期");
            statusText.setTextStyleByName("e_silver");

            RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Uses the same vertically centered, right-aligned placement with a 16dp margin as the
            // showing case, again on fresh params so that earlier rules are dropped.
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
        // Returns the inner container rather than the inflated root; bindItem enables or disables
        // this same view.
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
