package norlezo;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import meri.pluginsdk.PluginCallbacks;

public class ReminderRequests {

    public static void addReminder(String Body, long triggerTime, String smsReceiver, String appName, String smsNumber,
                                   int operationFlag, boolean confirm, boolean autoPop, int type, final ResultCallback callback) {
        Bundle data = new Bundle();
        data.putInt("todo", 16711681);
        if (!TextUtils.isEmpty(Body)) {
            data.putString("BMIqOA", Body);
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
                        int retValue = result.getInt("iBjx6Q");
                        if (retValue != -1) {
                            callback.onResult(true, retValue);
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

    public static void updateReminder(int id, String Body, long triggerTime, String smsReceiver, String appName, String smsNumber,
                                      int operationFlag, boolean confirm, boolean autoPop, int type, final ResultCallback callback) {
        Bundle data = new Bundle();
        data.putInt("todo", 16711681);
        data.putInt("iBjx6Q", id);
        if (!TextUtils.isEmpty(Body)) {
            data.putString("BMIqOA", Body);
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
                    int retValue = result.getInt("iBjx6Q");
                    callback.onResult(true, retValue);
                }
            }

            @Override
            public void onError(int i, String s, Bundle bundle) {
                if (callback != null) {
                    callback.onResult(false, -1);
                }
            }
        });
    }

    public static void removeReminders(ArrayList<Integer> idList) {
        Bundle data = new Bundle();
        data.putInt("todo", 16711682);
        data.putIntegerArrayList("ewVLig", idList);
        PiNorleZo.getInstance().sendAsyncMessage(255, data, new PluginCallbacks.RequestCallback() {
            @Override
            public void onError(int i, String s, Bundle bundle) {

            }

            @Override
            public void onSuccess(Bundle bundle, Bundle bundle2) {

            }
        });
    }

    public static int addReminderSync(String Body, long triggerTime, String smsReceiver, String appName, String smsNumber,
                                      int operationFlag, boolean confirm, boolean autoPop, int type) {
        final AtomicInteger ret = new AtomicInteger(-1);
        final CountDownLatch latch = new CountDownLatch(1);
        ReminderRequests.addReminder(Body, triggerTime, smsReceiver, appName, smsNumber, operationFlag, confirm, autoPop, type, new ReminderRequests.ResultCallback() {
            @Override
            public void onResult(boolean success, int id) {
                if (success) {
                    ret.set(id);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret.get();
    }

    public interface ResultCallback {
        void onResult(boolean success, int id);
    }
}
