package norlezo;

import android.util.Log;

/**
 * Debug log of the plug-in.
 */
public class NorleZoLog {

    public static void log(String tag, String msg) {
        Log.d(tag == null ? "NorleZo" : tag, msg == null ? "null" : msg);
    }
}
