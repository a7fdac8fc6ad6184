/*
 * Builds the desktop dialog's content: a dimmed full-screen backdrop holding a rounded white panel
 * with 24dp margins. The panel stacks a header and a scrollable list. The header's close button
 * finishes the hosting activity. The list is filled from the environment bundle's parcelable
 * "match_result" list: each result's view comes from ResultViewFactory, or from a QDialogListView
 * over its MatchValuesSummary when the factory returns null. Entries are separated by thin
 * dividers, and a single empty-state text replaces the list when nothing was added. All sizes go
 * through DensityUtil.dipToPx against the view's context.
 */
package com.tencent.qqpimsecure.plugin.norlezo.fg.view;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.ArrayList;

import norlezo.MatchValuesSummary;
import norlezo.NorleZoPlugin;
import norlezo.ResultViewFactory;

import tcs.DensityUtil;

import uilib.components.DesktopBaseView;
import uilib.components.QTextView;

/**
 * Desktop dialog (window 22609921) listing the "match_result" results of its environment,
 * one view per result as made by ResultViewFactory.
 */
public class NorleZoDialogView extends DesktopBaseView {

    /**
     * Kept so the close listener can finish the activity that hosts this view.
     */
    private final Activity mActivity;

    public NorleZoDialogView(Bundle environment, Activity activity) {
        super(activity);
        mActivity = activity;
        // 0x99 alpha over black (153 of 255, about 60%) dims whatever lies behind the panel.
        setBackgroundColor(0x99000000);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(8));
        panel.setBackground(background);
        panel.setPadding(0, dp(12), 0, dp(12));
        // Full width less the side margins; the height follows the content, and CENTER keeps a
        // short panel in the middle of the screen.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        panelParams.leftMargin = dp(24);
        panelParams.rightMargin = dp(24);
        panelParams.topMargin = dp(24);
        panelParams.bottomMargin = dp(24);
        addView(panel, panelParams);

        // Header: title and close button
        QTextView titleView = new QTextView(activity);
        titleView.setText(NorleZoPlugin.getInstance().getString(R.string.dialog_title));
        LinearLayout header = QDialogPopupView.header(activity, titleView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips finish when the activity is already finishing, so repeated taps on close
                // do nothing extra.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.finish();
                }
            }
        });
        header.setPadding(dp(16), 0, dp(16), dp(4));
        panel.addView(header);

        // The results, one below the other
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        ArrayList<MatchResult> results = null;
        if (environment != null) {
            // The bundle must know MatchResult's class loader before the list is read; otherwise
            // unparcelling the elements may not find the class.
            environment.setClassLoader(MatchResult.class.getClassLoader());
            results = environment.getParcelableArrayList("match_result");
        }
        if (results != null) {
            for (MatchResult result : results) {
                // A null entry adds neither a view nor a divider, so it does not count when
                // dividers are placed.
                if (result == null) {
                    continue;
                }
                View view = ResultViewFactory.createResultView(result, activity);
                if (view == null) {
                    // Results of other dialog styles are shown as a plain list of their values
                    view = new QDialogListView(activity, new MatchValuesSummary(result));
                }
                // A divider goes only before the second and later entries: three results give
                // view, divider, view, divider, view, five children in all.
                if (list.getChildCount() > 0) {
                    View divider = new View(activity);
                    divider.setBackgroundColor(0xFFEEEEEE);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    dividerParams.leftMargin = dp(16);
                    dividerParams.rightMargin = dp(16);
                    list.addView(divider, dividerParams);
                }
                list.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Also reached when the environment is null, the key is absent, or every entry was null,
        // so the panel never shows an empty list.
        if (list.getChildCount() == 0) {
            QTextView emptyView = new QTextView(activity);
            emptyView.setText(NorleZoPlugin.getInstance().getString(R.string.dialog_empty));
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            emptyView.setTextColor(0xFF999999);
            emptyView.setPadding(dp(16), dp(16), dp(16), dp(16));
            list.addView(emptyView);
        }

        // Wrapping the list lets long result lists scroll inside the panel while the header stays
        // fixed above it.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        panel.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return DensityUtil.dipToPx(getContext(), value);
    }
}
