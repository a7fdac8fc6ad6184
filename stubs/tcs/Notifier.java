// Stand-in for the host app's notifier: one of the names of the event bus (service 8).
package tcs;

import android.content.Intent;

public interface Notifier {

    interface Listener {
        void onNotify(int eventId, Intent data);
    }

    void addListener(int eventId, Listener listener);

    void removeListener(Listener listener);
}
