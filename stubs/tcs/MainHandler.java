// Stand-in for the host app's handler: an android.os.Handler on the given looper.
package tcs;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    public MainHandler(Looper looper) {
        super(looper);
    }
}
