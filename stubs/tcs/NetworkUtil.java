// Stand-in for the host app's network state: type and connection, fields a caller may set.
package tcs;

public class NetworkUtil {

    // Both reset to Wi-Fi, connected, by PluginManager.unload().
    public static volatile NetworkType networkType = NetworkType.WIFI;

    public static volatile boolean connected = true;

    public static NetworkType getNetworkType() {
        return networkType;
    }

    public static boolean isConnected() {
        return connected;
    }
}
