// Stand-in for the host app's plug-in API holder: the call-back of a request answered by a plug-in.
package meri.pluginsdk;

import android.os.Bundle;

public class PluginApi {

    public interface ResultCallback {
        void onResult(Bundle result);
    }
}
