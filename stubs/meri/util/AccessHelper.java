// Stand-in for the host app's accessibility helper: initialised once, on the first call that finds it is not.
package meri.util;

public class AccessHelper {

    // 0 = not initialised; reset by PluginManager.unload().
    public static volatile int status;

    public static int getStatus() {
        return status;
    }

    public static void initialize() {
        status = 1;
    }
}
