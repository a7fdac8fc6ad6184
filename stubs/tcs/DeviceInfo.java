// Stand-in for the host app's device info: the Android SDK level.
package tcs;

import android.os.Build;

public class DeviceInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
