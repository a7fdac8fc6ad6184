// Stand-in for the host app's status bar helper: pages are not drawn under the status bar; its height from the system.
package uilib.frame;

import android.content.res.Resources;

public class StatusBarHelper {
    public static boolean immersiveEnabled = false;

    public static int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }
}
