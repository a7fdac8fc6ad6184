// Stand-in for the host app's UI library button: a Button with two looks by type (17 normal, 19 emphasised).
package uilib.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import tcs.ButtonModel;
import tcs.DensityUtil;

public class QButton extends Button {
    private static final int TYPE_EMPHASIS = 19;

    private static final int[][] STATES = {{-android.R.attr.state_enabled}, {}};

    public QButton(Context context) {
        super(context);
    }

    public QButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 19: white text on blue; any other type: dark text on white with a grey border
    public void setButtonByType(int type) {
        Context context = getContext();
        boolean emphasis = type == TYPE_EMPHASIS;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dip2px(context, 4f));
        if (emphasis) {
            background.setColor(new ColorStateList(STATES, new int[]{0xFF9FC3F5, 0xFF2F80ED}));
            setTextColor(new ColorStateList(STATES, new int[]{0xFFF0F0F0, 0xFFFFFFFF}));
        } else {
            background.setColor(0xFFFFFFFF);
            background.setStroke(DensityUtil.dip2px(context, 1f), 0xFFCCCCCC);
            setTextColor(new ColorStateList(STATES, new int[]{0xFFBDBDBD, 0xFF333333}));
        }
        setBackground(background);
        setStateListAnimator(null);
        setAllCaps(false);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        setMinHeight(DensityUtil.dip2px(context, 40f));
    }

    // Shows a model: its text, look and enabled state; a click goes to the model's listener at that time.
    public void setModel(final ButtonModel model) {
        setText(model.getText());
        setButtonByType(model.getStyle());
        setEnabled(model.isEnabled());
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener listener = model.getOnClickListener();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
