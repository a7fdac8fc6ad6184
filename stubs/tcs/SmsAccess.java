// Stand-in for the host app's SMS permission state: whether reading SMS is granted, a field a caller may set.
package tcs;

public class SmsAccess {

    // Reset to true by PluginManager.unload().
    public static volatile boolean granted = true;

    public static boolean isGranted() {
        return granted;
    }
}
