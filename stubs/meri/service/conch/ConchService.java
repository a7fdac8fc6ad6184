// Stand-in for the host app's push service (service 17): hands a pushed command to the listener registered for it.
package meri.service.conch;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConchService {

    public static class Conch {
        public int cmdId;
        public byte[] params;
    }

    public static class ConchPushInfo {
        public Conch conch;
    }

    public interface PushListener {
        void onPush(ConchPushInfo info);
    }

    private final Map<Integer, PushListener> listeners = new ConcurrentHashMap<Integer, PushListener>();

    public void registerPush(List<Integer> cmdIds, PushListener listener) {
        for (Integer id : cmdIds) {
            listeners.put(id, listener);
        }
    }

    public void unregisterPush(List<Integer> cmdIds) {
        for (Integer id : cmdIds) {
            listeners.remove(id);
        }
    }

    // A push from the server: the listener of cmdId gets it on the calling thread.
    public void push(int cmdId, byte[] params) {
        PushListener listener = listeners.get(cmdId);
        if (listener != null) {
            ConchPushInfo info = new ConchPushInfo();
            info.conch = new Conch();
            info.conch.cmdId = cmdId;
            info.conch.params = params;
            listener.onPush(info);
        }
    }
}
