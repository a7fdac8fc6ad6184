// Stand-in for the host app's plug-in call-backs holder: the answer to a message sent to another plug-in.
package meri.pluginsdk;

import android.os.Bundle;

public class PluginCallbacks {

    public interface RequestCallback {
        void onSuccess(Bundle request, Bundle result);

        void onError(int code, String message, Bundle request);
    }
}
