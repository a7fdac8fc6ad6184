// Stand-in for the host app's app state helper: whether the host app is in front, a field a caller may set.
package com.tencent.qqpimsecure.service;

import android.content.Context;

public class AppStateUtil {

    // Reset to true by PluginManager.unload().
    public static volatile boolean topActivity = true;

    public static boolean isTopActivity(Context context) {
        return topActivity;
    }
}
