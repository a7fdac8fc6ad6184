// Stand-in for the host app's UI library text view: a TextView with named text styles ("<size letter>_<colour>").
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class QTextView extends TextView {
    // text sizes in sp of the style letters a (largest) to f (smallest)
    private static final float[] SIZES = {40f, 32f, 20f, 17f, 14f, 12f};

    public QTextView(Context context) {
        super(context);
    }

    public QTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // e.g. "b_yellow": size letter b, yellow text; unknown names leave the view as it is
    public void setTextStyleByName(String name) {
        if (name == null || name.length() < 3 || name.charAt(1) != '_') {
            return;
        }
        int size = name.charAt(0) - 'a';
        int color;
        switch (name.substring(2)) {
            case "yellow":
                color = 0xFFFFA000;
                break;
            case "silver":
                color = 0xFFA8A8A8;
                break;
            case "white":
                color = 0xFFFFFFFF;
                break;
            case "black":
                color = 0xFF212121;
                break;
            case "gray":
                color = 0xFF757575;
                break;
            default:
                return;
        }
        if (size < 0 || size >= SIZES.length) {
            return;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES[size]);
        setTextColor(color);
    }
}
