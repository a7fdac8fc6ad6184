// Stand-in for the host app's UI library empty-state view: two centred lines of text.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import tcs.DensityUtil;

public class BackgroundView extends LinearLayout {
    private final QTextView mIntroduce1;
    private final QTextView mIntroduce2;

    public BackgroundView(Context context) {
        this(context, null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIntroduce1 = new QTextView(context);
        mIntroduce1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        mIntroduce1.setTextColor(0xFF666666);
        mIntroduce1.setGravity(Gravity.CENTER);
        mIntroduce2 = new QTextView(context);
        mIntroduce2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        mIntroduce2.setTextColor(0xFF999999);
        mIntroduce2.setGravity(Gravity.CENTER);
        mIntroduce2.setPadding(0, DensityUtil.dip2px(context, 8f), 0, 0);
        addView(mIntroduce1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mIntroduce2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIntroduce1(String text) {
        mIntroduce1.setText(text);
    }

    public void setIntroduce2(String text) {
        mIntroduce2.setText(text);
    }
}
