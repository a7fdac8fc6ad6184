// Stand-in for the host app's button model: text, look (QButton type), click listener and enabled state of a button.
package tcs;

import android.view.View;

public class ButtonModel {
    private final String mText;
    private final int mStyle;
    private View.OnClickListener mListener;
    private boolean mEnabled = true;

    public ButtonModel(String text, int style) {
        this(text, style, null);
    }

    public ButtonModel(String text, int style, View.OnClickListener listener) {
        mText = text;
        mStyle = style;
        mListener = listener;
    }

    public String getText() {
        return mText;
    }

    public int getStyle() {
        return mStyle;
    }

    public View.OnClickListener getOnClickListener() {
        return mListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
