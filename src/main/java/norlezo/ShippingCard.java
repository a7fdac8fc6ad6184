/*
 * Renders one shipping-notice reminder as a list card with up to two link buttons. createView
 * inflates the layout and caches its views and mContext, so it must run before bindItem. bindItem
 * fills the carrier name, company and tracking rows from an ExpressReminder, then decides the
 * buttons from its titleStyle and detailStyle elements, each of which must pass isValidElement. A
 * button click opens the element's description with the tracking number appended and reports a
 * statistic through reportStat. Validity and edit mode then set the checkbox, the status lines,
 * the gray text and whether the container is enabled.
 */
package norlezo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;

import java.util.ArrayList;

import tcs.DensityUtil;
import tcs.StatReporter;
import tcs.WebLauncher;

import uilib.components.QCheckBox;
import uilib.components.QTextView;

/**
 * 发货通知卡片
 */
public class ShippingCard extends ResultItemBase {

    public View rootView;
    public View cardContainer;
    public ImageView iconView;
    public QTextView titleText;
    public QTextView reminderText;
    // 状态文字区域：右对齐展示（如"已过期"）
    public QTextView statusText;
    // 状态文字区域：第二行
    public QTextView expireText;
    // 多选框，编辑模式下显示
    public QCheckBox checkBox;

    public QTextView companyValue;
    public QTextView companyLabel;
    public QTextView logisticsNumberValue;
    public QTextView logisticsNumberLabel;

    public View firstActionRow;
    public View secondActionRow;
    public View actionDivider;

    public QTextView firstActionButton;
    public QTextView secondActionButton;

    /**
     * Set by createView; used for dp conversion and by the click listeners to open URLs.
     */
    private Context mContext;

    @Override
    public View createView(Context context) {
        mContext = context;
        rootView = NorleZoPlugin.getInstance().inflate(context, R.layout.x, null);

        cardContainer = NorleZoPlugin.findView(rootView, R.id.c6);
        iconView = (ImageView) NorleZoPlugin.findView(rootView, R.id.c);
        titleText = (QTextView) NorleZoPlugin.findView(rootView, R.id.ah);
        reminderText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cc);
        statusText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cb);
        expireText = (QTextView) NorleZoPlugin.findView(rootView, R.id.cd);
        checkBox = (QCheckBox) NorleZoPlugin.findView(rootView, R.id.ce);

        companyValue = (QTextView) NorleZoPlugin.findView(rootView, R.id.a7);
        companyLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.a8);
        logisticsNumberValue = (QTextView) NorleZoPlugin.findView(rootView, R.id.a9);
        logisticsNumberLabel = (QTextView) NorleZoPlugin.findView(rootView, R.id.a_);
        firstActionRow = NorleZoPlugin.findView(rootView, R.id.c7);
        secondActionRow = NorleZoPlugin.findView(rootView, R.id.c8);
        actionDivider = NorleZoPlugin.findView(rootView, R.id.c_);

        firstActionButton = (QTextView) NorleZoPlugin.findView(rootView, R.id.c9);
        secondActionButton = (QTextView) NorleZoPlugin.findView(rootView, R.id.ca);

        return rootView;
    }

    /**
     * Sends the three numbers in order as decimal strings, together with the fixed constants
     * 264822 and 4, through StatReporter with the plugin context. The button clicks pass 14, then
     * 1 or 2, then 2.
     */
    private void reportStat(int type, int stat, int scene) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(type));
        args.add(String.valueOf(stat));
        args.add(String.valueOf(scene));
        StatReporter.report(NorleZoEnv.getPluginContext(), 264822, args, 4);
    }

    @Override
    public void bindItem(ListItem item, boolean isEditMode, boolean isValid) {
        ReminderState state = item.info;
        // 设置 tag，用于多选状态匹配
        checkBox.setTag(state.id);

        // For any other reminder type, only the checkbox tag and the validity steps after this
        // block run, leaving the info rows and buttons as the layout or a previous bind left them.
        if (state.reminder instanceof ExpressReminder) {
            ExpressReminder expressReminder = (ExpressReminder) state.reminder;
            ExpressInfo express = expressReminder.express;

            // Header
            titleText.setText("订单发货通知");
            // An empty carrier name clears the line to an empty string instead of hiding it.
            if (!TextUtils.isEmpty(express.expressName)) {
                reminderText.setText(express.expressName);
            } else {
                reminderText.setText("");
            }

            // 隐藏右侧状态区域
            statusText.setVisibility(View.GONE);
            // The visibility step after this block sets both status views again from isEditMode
            // and isValid.
            expireText.setVisibility(View.GONE);

            // Info items
            if (!TextUtils.isEmpty(express.company)) {
                // The company and tracking-number rows are shown only with non-empty values, and
                // their labels are set here.
                companyValue.setText(express.company);
                companyLabel.setText("发货公司");
                companyValue.setVisibility(View.VISIBLE);
                companyLabel.setVisibility(View.VISIBLE);
            } else {
                companyValue.setVisibility(View.GONE);
                companyLabel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(express.trackingNo)) {
                logisticsNumberValue.setText(express.trackingNo);
                logisticsNumberLabel.setText("物流单号");
                logisticsNumberValue.setVisibility(View.VISIBLE);
                logisticsNumberLabel.setVisibility(View.VISIBLE);
            } else {
                logisticsNumberValue.setVisibility(View.GONE);
                logisticsNumberLabel.setVisibility(View.GONE);
            }

            // Action buttons
            // 样式元素有效且 subtitle 为 1 时展示按钮
            boolean hasFirstButton = isValidElement(expressReminder.titleStyle);
            // isValidElement already requires the subtitle to parse to 1, so these flags mean a
            // clickable button will be shown.
            boolean hasSecondButton = isValidElement(expressReminder.detailStyle);
            boolean hasAnyButton = hasFirstButton || hasSecondButton;

            // Both rows show when either button does, while the divider needs both. With only
            // detailStyle valid, both rows are visible, the divider and first button are gone, and
            // the second button is shown.
            if (hasAnyButton) {
                firstActionRow.setVisibility(View.VISIBLE);
                secondActionRow.setVisibility(View.VISIBLE);
                // 两个按钮都存在时才显示分割线
                if (hasFirstButton && hasSecondButton) {
                    actionDivider.setVisibility(View.VISIBLE);
                } else {
                    actionDivider.setVisibility(View.GONE);
                }
                if (isValidElement(expressReminder.titleStyle)) {
                    int action = 0;
                    try {
                        // A subtitle that fails to parse leaves action at 0, which hides the
                        // button.
                        action = Integer.parseInt(expressReminder.titleStyle.subtitle);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (action == 1) {
                        firstActionButton.setText(expressReminder.titleStyle.value);
                        firstActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The URL is built at click time from the element's current
                                // description and the tracking number; a null tracking number is
                                // appended as the text null.
                                String url = expressReminder.titleStyle.description + express.trackingNo;
                                WebLauncher.openUrl(mContext, url, null);
                                // The first button reports 14, 1, 2, and the second reports 14, 2,
                                // 2.
                                reportStat(14, 1, 2);
                            }
                        });
                        firstActionButton.setVisibility(View.VISIBLE);
                    } else {
                        firstActionButton.setVisibility(View.GONE);
                    }
                } else {
                    firstActionButton.setVisibility(View.GONE);
                }
                if (isValidElement(expressReminder.detailStyle)) {
                    int action = 0;
                    try {
                        action = Integer.parseInt(expressReminder.detailStyle.subtitle);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (action == 1) {
                        secondActionButton.setText(expressReminder.detailStyle.value);
                        secondActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = expressReminder.detailStyle.description + express.trackingNo;
                                WebLauncher.openUrl(mContext, url, null);
                                reportStat(14, 2, 2);
                            }
                        });
                        secondActionButton.setVisibility(View.VISIBLE);
                    } else {
                        secondActionButton.setVisibility(View.GONE);
                    }
                } else {
                    secondActionButton.setVisibility(View.GONE);
                }
            } else {
                firstActionRow.setVisibility(View.GONE);
                secondActionRow.setVisibility(View.GONE);
            }
        }

        // 编辑模式下显示多选框、隐藏状态区域；非编辑模式下有效卡片显示第二行
        int checkBoxVisible = isEditMode ? View.VISIBLE : View.GONE;
        // Outside edit mode a valid card shows the second status line; in edit mode the checkbox
        // replaces both status lines.
        int expireTextVisible = !isEditMode && isValid ? View.VISIBLE : View.GONE;
        int statusTextVisible = isEditMode ? View.GONE : View.VISIBLE;
        checkBox.setVisibility(checkBoxVisible);
        statusText.setVisibility(statusTextVisible);
        expireText.setVisibility(expireTextVisible);

        // 过期卡片：文字置灰，状态显示为已过期
        if (!isValid) {
            // Invalid cards gray the header, the expire line and both info rows and show a
            // centered expired status; the action buttons keep their colors.
            ColorStateList textColor = NorleZoPlugin.getInstance().getResources().getColorStateList(R.color.a3);

            titleText.setTextColor(textColor);
            reminderText.setTextColor(textColor);
            expireText.setTextColor(textColor);
            companyValue.setTextColor(textColor);
            companyLabel.setTextColor(textColor);
            logisticsNumberValue.setTextColor(textColor);
            logisticsNumberLabel.setTextColor(textColor);

            // 已过期状态：右侧垂直居中展示
            statusText.setText("已过期");
            statusText.setTextStyleByName("e_silver");

            RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Fresh params center the status vertically at the right with a 16dp margin, dropping
            // any earlier rules.
            statusTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            statusTextParams.rightMargin = DensityUtil.dip2px(mContext, 16.0f);
            statusText.setLayoutParams(statusTextParams);
        }

        // 卡片仅在编辑模式下启用
        cardContainer.setEnabled(isEditMode);
    }

    @Override
    public View getContentView() {
        // Returns the inner container, the same view that bindItem enables only in edit mode.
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

    /**
     * A style element counts only when it is non-null, has a positive type, has a non-empty value,
     * subtitle and description, and its subtitle parses to exactly 1.
     */
    private boolean isValidElement(StyleElement styleElement) {
        if (styleElement == null) {
            return false;
        }
        if (styleElement.type <= 0) {
            return false;
        }
        if (TextUtils.isEmpty(styleElement.value)) {
            return false;
        }
        if (TextUtils.isEmpty(styleElement.subtitle)) {
            return false;
        }
        if (TextUtils.isEmpty(styleElement.description)) {
            return false;
        }
        int action = 0;
        try {
            // Integer.parseInt accepts 01 as 1 but throws on 1.0 or on a leading space. The
            // exception is printed and action stays 0, so such elements are rejected.
            action = Integer.parseInt(styleElement.subtitle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // subtitle 为 1 时展示按钮
        return action == 1;
    }
}
