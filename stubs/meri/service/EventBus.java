// Stand-in for the host app's event bus (service 8): calls the listeners registered for an event when it is fired.
package meri.service;

import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tcs.EventCenter;
import tcs.Notifier;

public class EventBus implements EventCenter, Notifier {

    private final Map<Integer, List<Object>> listeners = new ConcurrentHashMap<Integer, List<Object>>();

    @Override
    public void register(int eventId, EventCenter.Listener listener) {
        add(eventId, listener);
    }

    @Override
    public void unregister(EventCenter.Listener listener) {
        remove(listener);
    }

    @Override
    public void addListener(int eventId, Notifier.Listener listener) {
        add(eventId, listener);
    }

    @Override
    public void removeListener(Notifier.Listener listener) {
        remove(listener);
    }

    // Calls each listener of the event on the calling thread.
    public void fire(int eventId, Intent data) {
        List<Object> list = listeners.get(eventId);
        if (list == null) {
            return;
        }
        for (Object listener : list) {
            if (listener instanceof EventCenter.Listener) {
                ((EventCenter.Listener) listener).onEvent(eventId, data);
            } else {
                ((Notifier.Listener) listener).onNotify(eventId, data);
            }
        }
    }

    private void add(int eventId, Object listener) {
        listeners.computeIfAbsent(eventId, k -> new CopyOnWriteArrayList<Object>()).add(listener);
    }

    private void remove(Object listener) {
        for (List<Object> list : listeners.values()) {
            list.remove(listener);
        }
    }
}
