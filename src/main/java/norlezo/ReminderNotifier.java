/*
 * Talks to the host about the reminder notice and sums up pending reminders. showUnreadNotice
 * sends only while the self-wakeup preference is set and clears it after sending, so each time it
 * is enabled yields one notice. cancelUnreadNotice sends every time it is called.
 * collectPendingItems reads the stored reminders, hands expired ones back to the caller as
 * inactive statuses and builds a type and text for a summary.
 */
package norlezo;

import android.os.Bundle;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.util.ArrayList;

public class ReminderNotifier {

    public static void showUnreadNotice() {
        ScenePrefs scenePrefs = ScenePrefs.getInstance();
        if (scenePrefs.isSelfWakeupEnabled()) {
            Bundle data = new Bundle();
            data.putInt("todo", 7929867);
            data.putInt("J4c6", 12);
            data.putInt("IjR5", 9);
            data.putInt("l0LwPg", 40);
            data.putInt("IPds", 1);
            data.putString("Y7aL5w", NorleZoPlugin.getInstance().getString(R.string.b2));
            PiNorleZo.getInstance().sendMessage(121, data, null);
            scenePrefs.setSelfWakeupEnabled(false);
        }
    }

    public static void cancelUnreadNotice() {
        Bundle data = new Bundle();
        data.putInt("todo", 7929876);
        data.putInt("7AgllQ", 12);
        PiNorleZo.getInstance().sendMessage(121, data, null);
    }

    /**
     * Returns (type, summary): exactly one unexpired reminder due today gives that reminder's type
     * and summary; otherwise, with any unexpired reminders, type 0 and the b3 format filled with
     * the count of all unexpired ones, so three unexpired with two due today gives 3; with none,
     * type 0 and an empty string. expiredItems must be non-null.
     */
    public static Pair<Integer, String> collectPendingItems(ArrayList<ReminderStatus> expiredItems) {
        int visibleReminderCount = 0;
        ArrayList<ReminderState> states = ToDoDao.queryToDosWithSms(true);
        int type = 0;
        String summary = "";
        Pair<Integer, String> ret = null;
        long todayStart = DateUtil.todayStartMillis();
        // Tomorrow's start is today's start plus 86,400,000 ms; a remind time from todayStart up
        // to, but not including, tomorrowStart counts as today.
        long tomorrowStart = DateUtil.todayStartMillis() + 24 * 60 * 60 * 1000;
        int reminderCount = 0;
        for (ReminderState reminderState : states) {
            Reminder reminder = reminderState.reminder;
            long expireTime = reminder.getExpireTime();
            // Reads the clock afresh for each reminder rather than once for the whole loop.
            if (System.currentTimeMillis() < expireTime) {
                ++reminderCount;
                if (reminderState.remindTime >= todayStart && reminderState.remindTime < tomorrowStart) {
                    ++visibleReminderCount;
                    summary = reminder.getSummary();
                    type = reminderState.reminder.type;
                }
            } else {
                ReminderStatus status = new ReminderStatus();
                status.id = reminderState.id;
                status.active = false;
                expiredItems.add(status);
            }
        }
        if (reminderCount > 0) {
            if (visibleReminderCount == 1) {
                ret = new Pair<Integer, String>(type, summary);
            } else {
                summary = String.format(NorleZoPlugin.getInstance().getString(R.string.b3), reminderCount);
                ret = new Pair<Integer, String>(0, summary);
            }
        } else {
            ret = new Pair<Integer, String>(0, summary);
        }
        return ret;
    }
}
