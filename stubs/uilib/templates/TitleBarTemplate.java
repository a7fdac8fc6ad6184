// Stand-in for the host app's UI library title bar template: back button, title and a right icon button ("更多").
package uilib.templates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import tcs.DensityUtil;
import uilib.components.QImageView;
import uilib.frame.PageTemplate;
import uilib.frame.TitleBar;

public class TitleBarTemplate extends PageTemplate implements TitleBar {
    private final QImageView mRightButton;

    public TitleBarTemplate(Context context, String title) {
        super(context, title);
        int size = DensityUtil.dip2px(context, 48f);
        int padding = DensityUtil.dip2px(context, 12f);
        mRightButton = new QImageView(context);
        mRightButton.setPadding(padding, padding, padding, padding);
        mRightButton.setContentDescription("更多");
        mRightButton.setVisibility(View.GONE);
        mTitleBar.addView(mRightButton, new LinearLayout.LayoutParams(size, size));
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setBackListener(View.OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
    }

    public void setRightIcon(Drawable icon) {
        mRightButton.setImageDrawable(icon);
    }

    public void setRightButtonVisible(boolean visible) {
        mRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }
}
