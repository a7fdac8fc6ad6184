/*
 * Sends reminder add, update and removal requests to the host as asynchronous messages and turns
 * replies into a success flag and a reminder id. addReminder and updateReminder build the same
 * bundle, and update also carries the id. Empty string fields are left out rather than sent empty.
 * addReminderSync wraps addReminder in a latch and blocks its calling thread until the callback
 * runs.
 */
package norlezo;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import meri.pluginsdk.PluginCallbacks;

public class ReminderRequests {

    /**
     * Reports (true, id) only when the reply bundle holds an id other than -1; a null result, an
     * id of -1 or an error all report (false, -1). With a null callback the reply is not reported
     * to anyone.
     */
    public static void addReminder(String body, long triggerTime, String smsReceiver, String appName, String smsNumber,
                                   int operationFlag, boolean confirm, boolean autoPop, int type, final ResultCallback callback) {
        Bundle data = new Bundle();
        data.putInt("todo", 16711681);
        // TextUtils.isEmpty treats null and an empty string alike, so either one leaves the key
        // out of the bundle.
        if (!TextUtils.isEmpty(body)) {
            data.putString("BMIqOA", body);
        }
        data.putLong("udF/fA", triggerTime);
        if (!TextUtils.isEmpty(smsReceiver)) {
            data.putString("2i23WQ", smsReceiver);
        }
        if (!TextUtils.isEmpty(appName)) {
            data.putString("0VzJQA", appName);
        }
        if (!TextUtils.isEmpty(smsNumber)) {
            data.putString("Ar3IiQ", smsNumber);
        }
        data.putInt("4UuRxw", operationFlag);
        data.putBoolean("CkFDmg", confirm);
        data.putBoolean("upVPOg", autoPop);
        data.putInt("SzGB5A", type);
        PiNorleZo.getInstance().sendAsyncMessage(255, data, new PluginCallbacks.RequestCallback() {
            @Override
            public void onSuccess(Bundle callbackData, Bundle result) {
                if (callback != null) {
                    if (result != null) {
                        int id = result.getInt("iBjx6Q");
                        if (id != -1) {
                            callback.onResult(true, id);
                        } else {
                            callback.onResult(false, -1);
                        }
                    } else {
                        callback.onResult(false, -1);
                    }
                }
            }

            @Override
            public void onError(int requestType, String resultErr, Bundle resultData) {
                if (callback != null) {
                    callback.onResult(false, -1);
                }
            }
        });
    }

    /**
     * Unlike addReminder, success reports true with whatever id the reply holds, without checking
     * it against -1.
     */
    public static void updateReminder(int id, String body, long triggerTime, String smsReceiver, String appName, String smsNumber,
                                      int operationFlag, boolean confirm, boolean autoPop, int type, final ResultCallback callback) {
        Bundle data = new Bundle();
        data.putInt("todo", 16711681);
        data.putInt("iBjx6Q", id);
        if (!TextUtils.isEmpty(body)) {
            data.putString("BMIqOA", body);
        }
        data.putLong("udF/fA", triggerTime);
        if (!TextUtils.isEmpty(smsReceiver)) {
            data.putString("2i23WQ", smsReceiver);
        }
        if (!TextUtils.isEmpty(appName)) {
            data.putString("0VzJQA", appName);
        }
        if (!TextUtils.isEmpty(smsNumber)) {
            data.putString("Ar3IiQ", smsNumber);
        }
        data.putInt("4UuRxw", operationFlag);
        data.putBoolean("CkFDmg", confirm);
        data.putBoolean("upVPOg", autoPop);
        data.putInt("SzGB5A", type);
        PiNorleZo.getInstance().sendAsyncMessage(255, data, new PluginCallbacks.RequestCallback() {
            @Override
            public void onSuccess(Bundle callbackData, Bundle result) {
                if (callback != null) {
                    callback.onResult(true, result.getInt("iBjx6Q"));
                }
            }

            @Override
            public void onError(int code, String message, Bundle request) {
                if (callback != null) {
                    callback.onResult(false, -1);
                }
            }
        });
    }

    /**
     * Sends the ids for removal; both callback branches are empty, so the caller learns nothing of
     * the outcome.
     */
    public static void removeReminders(ArrayList<Integer> idList) {
        Bundle data = new Bundle();
        data.putInt("todo", 16711682);
        data.putIntegerArrayList("ewVLig", idList);
        PiNorleZo.getInstance().sendAsyncMessage(255, data, new PluginCallbacks.RequestCallback() {
            @Override
            public void onError(int code, String message, Bundle request) {

            }

            @Override
            public void onSuccess(Bundle request, Bundle result) {

            }
        });
    }

    /**
     * Returns the new id, or -1 on failure: the AtomicInteger starts at -1 and is set only on
     * success, and the latch is counted down on every callback path.
     */
    public static int addReminderSync(String body, long triggerTime, String smsReceiver, String appName, String smsNumber,
                                      int operationFlag, boolean confirm, boolean autoPop, int type) {
        final AtomicInteger ret = new AtomicInteger(-1);
        final CountDownLatch latch = new CountDownLatch(1);
        ReminderRequests.addReminder(body, triggerTime, smsReceiver, appName, smsNumber, operationFlag, confirm, autoPop, type, new ReminderRequests.ResultCallback() {
            @Override
            public void onResult(boolean success, int id) {
                if (success) {
                    ret.set(id);
                }
                latch.countDown();
            }
        });
        try {
            // If interrupted, the interrupt flag is restored and the current value, normally -1,
            // is returned without waiting any longer.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret.get();
    }

    /**
     * id is -1 in every call where success is false.
     */
    public interface ResultCallback {
        void onResult(boolean success, int id);
    }
}
