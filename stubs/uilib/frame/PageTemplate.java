// Stand-in for the host app's UI library titled template: a title bar (back button + title) above the content.
package uilib.frame;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tcs.DensityUtil;
import uilib.components.QTextView;

public class PageTemplate extends BaseTemplate {
    protected final LinearLayout mTitleBar;
    protected final QTextView mBackButton;
    protected final QTextView mTitleView;

    // The back button finishes the activity until another listener is set.
    public PageTemplate(Context context, String title) {
        super(context);
        int height = DensityUtil.dip2px(context, 48f);
        mTitleBar = new LinearLayout(context);
        mTitleBar.setOrientation(LinearLayout.HORIZONTAL);
        mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        mTitleBar.setBackgroundColor(0xFF2F80ED);
        mTitleBar.setMinimumHeight(height);
        mBackButton = new QTextView(context);
        mBackButton.setText("‹");
        mBackButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
        mBackButton.setTextColor(0xFFFFFFFF);
        mBackButton.setGravity(Gravity.CENTER);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
        mTitleBar.addView(mBackButton, new LinearLayout.LayoutParams(height, height));
        mTitleView = new QTextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        mTitleView.setTextColor(0xFFFFFFFF);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setText(title);
        mTitleBar.addView(mTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mHeader = mTitleBar;
    }
}
