// Stand-in for the host app's UI library relative layout: a plain RelativeLayout.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QRelativeLayout extends RelativeLayout {

    public QRelativeLayout(Context context) {
        super(context);
    }

    public QRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
