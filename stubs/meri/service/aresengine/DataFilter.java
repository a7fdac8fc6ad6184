// Stand-in for the host app's SMS interceptor filter: hands each delivered message to the registered listener.
package meri.service.aresengine;

import tcs.TelephonyEntity;

public class DataFilter {

    public interface Listener {
        void onFilterResult(TelephonyEntity entity, int eventType, int result, Object... args);
    }

    private volatile Listener listener;

    public void setDataListener(Listener listener) {
        this.listener = listener;
    }

    // An incoming message passes the filter: the listener sees it on the calling thread.
    public void deliver(TelephonyEntity entity) {
        Listener l = listener;
        if (l != null) {
            l.onFilterResult(entity, 0, 0);
        }
    }
}
