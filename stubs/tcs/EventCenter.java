// Stand-in for the host app's event center: one of the names of the event bus (service 8).
package tcs;

import android.content.Intent;

public interface EventCenter {

    interface Listener {
        void onEvent(int eventId, Intent data);
    }

    void register(int eventId, Listener listener);

    void unregister(Listener listener);
}
