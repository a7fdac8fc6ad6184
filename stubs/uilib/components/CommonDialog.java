// Stand-in for the host app's UI library dialog: a title, the given content view and a positive button.
package uilib.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import tcs.DensityUtil;

public class CommonDialog extends Dialog {
    private final QTextView mTitle;
    private final FrameLayout mContent;
    private final LinearLayout mButtons;
    private final QButton mPositiveButton;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtil.dip2px(context, 16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(padding, padding, padding, padding);
        mTitle = new QTextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        mTitle.setTextColor(0xFF212121);
        mTitle.setPadding(0, 0, 0, padding);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);
        mContent = new FrameLayout(context);
        root.addView(mContent);
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(LinearLayout.HORIZONTAL);
        mButtons.setGravity(Gravity.END);
        mButtons.setPadding(0, padding, 0, 0);
        root.addView(mButtons);
        mPositiveButton = addButton(19);
        // The override below only fills the middle frame, so the whole layout goes in through
        // Dialog's own setContentView.
        super.setContentView(root);
    }

    /**
     * Unlike Dialog, whose title goes to a window title bar (removed here by FEATURE_NO_TITLE),
     * this shows it in the layout and hides it while empty.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    // The view goes between the title and the buttons.
    @Override
    public void setContentView(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
    }

    public QButton getPositiveButton() {
        return mPositiveButton;
    }

    // A hidden button of the given look, put first in the button row (so a later negative one sits left).
    protected QButton addButton(int type) {
        QButton button = new QButton(getContext());
        button.setButtonByType(type);
        button.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.leftMargin = params.rightMargin = DensityUtil.dip2px(getContext(), 4f);
        mButtons.addView(button, 0, params);
        return button;
    }

    protected void setButton(QButton button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
