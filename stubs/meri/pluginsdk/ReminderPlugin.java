// Stand-in for the host app's reminder plug-in (id 255): stores the reminders that plug-ins add, update and remove.
package meri.pluginsdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReminderPlugin {

    static final int ID = 255;

    private static final Map<Integer, Bundle> REMINDERS =
            Collections.synchronizedMap(new LinkedHashMap<Integer, Bundle>());

    private static int nextId = 1;

    // Whether the host runs the reminder plug-in; a caller may stop it, the next load starts it again.
    public static volatile boolean running = true;

    // The stored reminders by id, each the Bundle it was added or last updated with.
    public static Map<Integer, Bundle> reminders() {
        return REMINDERS;
    }

    // Answers on the calling thread: ReminderRequests.addReminderSync waits for it, possibly on the main thread.
    static void handle(Bundle data, PluginCallbacks.RequestCallback cb) {
        Bundle result = new Bundle();
        switch (data.getInt("todo")) {
        case 16711681:
            result.putInt("iBjx6Q", store(data));
            break;
        case 16711682:
            ArrayList<Integer> ids = data.getIntegerArrayList("ewVLig");
            if (ids != null) {
                for (Integer id : ids) {
                    REMINDERS.remove(id);
                }
            }
            break;
        default:
            if (cb != null) {
                cb.onError(-1, "unknown todo " + data.getInt("todo"), data);
            }
            return;
        }
        if (cb != null) {
            cb.onSuccess(data, result);
        }
    }

    // Adds a reminder, or updates the one whose id is given; -1 when that id is unknown.
    private static synchronized int store(Bundle data) {
        int id;
        if (data.containsKey("iBjx6Q")) {
            id = data.getInt("iBjx6Q");
            if (!REMINDERS.containsKey(id)) {
                return -1;
            }
        } else {
            id = nextId++;
        }
        REMINDERS.put(id, new Bundle(data));
        return id;
    }

    static synchronized void reset() {
        REMINDERS.clear();
        nextId = 1;
        running = true;
    }
}
