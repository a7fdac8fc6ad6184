/*
 * Builds a popup menu whose content view is a single vertical LinearLayout of text rows. The
 * constructor fixes the width at 160dp, lets the height follow the rows, and takes the background
 * from the plug-in's resources. addItem builds one styled row, with an optional left icon and
 * right red dot, and inserts it at a clamped position. removeAllItem empties the container so the
 * same popup can be refilled before it is shown again. All sizes go through dp, which scales by
 * the context's display density.
 */
package com.tencent.qqpimsecure.plugin.norlezo.fg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import norlezo.NorleZoPlugin;

import uilib.components.QTextView;

/**
 * Drop-down menu of the title bar: a vertical list of text rows over the given background.
 */
public class DropDownMenu extends PopupWindow {

    private final Context mContext;
    /**
     * Holds every row; addItem's index and removeAllItem both act on its children, so the row
     * order is the child order.
     */
    private final LinearLayout itemContainer;

    public DropDownMenu(Context context, int backgroundRes) {
        super(context);
        mContext = context;
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setPadding(0, dp(4), 0, dp(4));
        setContentView(itemContainer);
        // The width is fixed, so long titles must fit in 160dp minus the 16dp side padding of each
        // row.
        setWidth(dp(160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background a touch outside the menu dismisses it
        setBackgroundDrawable(NorleZoPlugin.getInstance().getDrawable(backgroundRes));
        // Focusable lets the popup take key and touch focus while it is shown, together with the
        // outside-touch handling below.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void removeAllItem() {
        itemContainer.removeAllViews();
    }

    // Adds a row at index (the end when out of range); showDot marks it with a small red dot
    public void addItem(int index, String title, Drawable icon, boolean showDot, View.OnClickListener listener) {
        QTextView item = new QTextView(mContext);
        item.setText(title);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setTextColor(0xFF333333);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dp(16), 0, dp(16), 0);
        item.setCompoundDrawablePadding(dp(8));
        Drawable dot = null;
        if (showDot) {
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(0xFFFF3B30);
            red.setSize(dp(6), dp(6));
            dot = red;
        }
        // The icon goes left and the dot right; the dot's 6dp setSize gives it its intrinsic
        // bounds, and a null icon leaves the left side empty.
        item.setCompoundDrawablesWithIntrinsicBounds(icon, null, dot, null);
        item.setOnClickListener(listener);

        int count = itemContainer.getChildCount();
        // Clamps the index: with 3 rows, an index of -1 or 5 becomes 3 (appended), 3 also appends,
        // and 0 puts the row first.
        int position = index < 0 || index > count ? count : index;
        itemContainer.addView(item, position, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.75, dp(6) is 16.5 + 0.5 = 17 and dp(4) is 11.0
        // + 0.5, truncated to 11.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
