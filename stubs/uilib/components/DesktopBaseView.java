// Stand-in for the host app's desktop window base view: the FrameLayout that a plug-in window is built in.
package uilib.components;

import android.content.Context;
import android.widget.FrameLayout;

public class DesktopBaseView extends FrameLayout {

    public DesktopBaseView(Context context) {
        super(context);
    }
}
