/*
 * Lays out one result as a vertical stack: a bold title (the summary's title, or a default string
 * resource when it is empty), an optional grey subtitle, then one label-and-value row per
 * non-empty value. orderedKeys fixes the row order from KEY_LABELS' insertion order, followed by
 * the remaining keys sorted. The constructor checks summary, values and names for null, so a null
 * summary gives only the default title. A null values map gives the title and subtitle without
 * rows. Sizes use the view's own display density.
 */
package com.tencent.qqpimsecure.plugin.norlezo.fg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.norlezo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import norlezo.MatchValuesSummary;
import norlezo.NorleZoPlugin;

import uilib.components.QTextView;

/**
 * One match result in the desktop dialog: title, subtitle and a "label  value" row per value.
 * Labels come from the template's names, else from the well-known value keys, else the key itself.
 */
public class QDialogListView extends LinearLayout {

    // Display names of the value keys the templates fill in, in display order
    private static final Map<String, String> KEY_LABELS = new LinkedHashMap<String, String>();

    static {
        // Several keys share one label (the first two here, and both code keys further down), so a
        // result holding both gets two rows with the same label.
        KEY_LABELS.put("name", "快递");
        KEY_LABELS.put("kuaidiName", "快递");
        KEY_LABELS.put("company", "发货公司");
        KEY_LABELS.put("fetchCode", "取件码");
        KEY_LABELS.put("kdBillNo", "物流单号");
        KEY_LABELS.put("address", "地址");
        KEY_LABELS.put("airline", "航空公司");
        KEY_LABELS.put("flightNumber", "航班号");
        KEY_LABELS.put("no", "车次");
        KEY_LABELS.put("trainStation", "出发站");
        KEY_LABELS.put("departureCity", "出发城市");
        KEY_LABELS.put("departureAirport", "出发机场");
        KEY_LABELS.put("destinationCity", "到达城市");
        KEY_LABELS.put("destinationAirport", "到达机场");
        KEY_LABELS.put("departureTime", "出发时间");
        KEY_LABELS.put("arrivalTime", "到达时间");
        KEY_LABELS.put("hotelName", "酒店");
        KEY_LABELS.put("roomType", "房型");
        KEY_LABELS.put("days", "天数");
        KEY_LABELS.put("time", "入住时间");
        KEY_LABELS.put("moiveName", "电影");
        KEY_LABELS.put("times", "放映时间");
        KEY_LABELS.put("ticketCode", "兑换码");
        KEY_LABELS.put("authCode", "验证码");
        KEY_LABELS.put("billNo", "订单号");
        KEY_LABELS.put("serialNumber", "序列号");
        KEY_LABELS.put("verifyCode", "验证码");
        KEY_LABELS.put("platformName", "平台");
    }

    public QDialogListView(Context context, MatchValuesSummary summary) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(dp(16), dp(12), dp(16), dp(12));

        // A null summary is tolerated here and falls through to the default title.
        String title = summary == null ? null : summary.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = NorleZoPlugin.getInstance().getString(R.string.dialog_default_title);
        }
        QTextView titleView = newText(title, 16, 0xFF333333);
        // Fake bold thickens the glyphs through the paint, so it works without a bold font being
        // available.
        titleView.getPaint().setFakeBoldText(true);
        addView(titleView);

        // With no summary, only the title row remains.
        if (summary == null) {
            return;
        }
        if (!TextUtils.isEmpty(summary.getSubtitle())) {
            QTextView subtitleView = newText(summary.getSubtitle(), 13, 0xFF999999);
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(4);
            addView(subtitleView, params);
        }

        Map<String, String> values = summary.getValues();
        Map<String, String> names = summary.getAttrs();
        // No values means no rows; a null names map is still allowed and is checked per key below.
        if (values == null) {
            return;
        }
        for (String key : orderedKeys(values)) {
            String value = values.get(key);
            // An empty value takes no row, even though its key was placed in the order.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // For key "fetchCode" with names {"fetchCode": ""}, the empty name falls through to
            // the KEY_LABELS label; a key "gate" found in neither map is shown as "gate".
            String label = names != null && !TextUtils.isEmpty(names.get(key)) ? names.get(key)
                    : KEY_LABELS.containsKey(key) ? KEY_LABELS.get(key) : key;
            addRow(label, value);
        }
    }

    private void addRow(String label, String value) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        QTextView labelView = newText(label, 13, 0xFF999999);
        // The minimum width lines the values up in one column when labels are short; a longer
        // label pushes its value to the right.
        labelView.setMinWidth(dp(72));
        row.addView(labelView);
        // A zero width with weight 1 gives the value all the row's remaining width, so long values
        // wrap inside it.
        row.addView(newText(value, 14, 0xFF333333), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(6);
        addView(row, params);
    }

    // Well-known keys first in their display order, then the others alphabetically
    private static List<String> orderedKeys(Map<String, String> values) {
        // Values keyed {"zeta", "no", "alpha", "name"} come out as ["name", "no", "alpha",
        // "zeta"]: known keys in map order, then the rest sorted.
        List<String> keys = new ArrayList<String>();
        for (String key : KEY_LABELS.keySet()) {
            if (values.containsKey(key)) {
                keys.add(key);
            }
        }
        List<String> others = new ArrayList<String>();
        for (String key : values.keySet()) {
            // A null key is left out because natural-order sorting would throw on it; the loop
            // above never adds null either, since KEY_LABELS holds no null key.
            if (key != null && !KEY_LABELS.containsKey(key)) {
                others.add(key);
            }
        }
        Collections.sort(others);
        keys.addAll(others);
        return keys;
    }

    private QTextView newText(String text, int sp, int color) {
        QTextView view = new QTextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel; at density 3, dp(72) gives 216.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
