// Stand-in for the host app's context holder: the current application context.
package meri.pluginsdk;

import android.content.Context;

public class ContextHolder {

    public static Context getApplicationContext() {
        return PluginContext.getApplicationContext();
    }
}
