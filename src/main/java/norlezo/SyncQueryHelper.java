/*
 * Asks the host about one message body synchronously and returns the first URL in the reply, or an
 * empty string. It sends a command carrying the request bundle and this callback, then blocks on a
 * latch until the callback sees one of two reply codes. Before reading the reply, the callback
 * passes itself back through sendCommand with the other command code. Because it blocks its
 * thread, the list adapters call it from background tasks.
 */
package norlezo;

import android.os.Bundle;
import android.os.Message;

import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import meri.pluginsdk.MessageCallback;

public class SyncQueryHelper {

    public static String querySync(String body) {
        CountDownLatch waitSignal = new CountDownLatch(1);
        final AtomicReference<String> ret = new AtomicReference<String>("");
        MessageCallback callback = new MessageCallback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only these two reply codes end the wait; any other message passes through and
                // returns false.
                if (msg.what == 8586219 || msg.what == 8586220) {
                    PiNorleZo.getInstance().sendCommand(131, 65538, this);

                    Bundle data = msg.getData();
                    String[] smsList = data.getStringArray("9klAeA");
                    // When this flag is set, no lists are read and the result stays empty.
                    if (!data.getBoolean("y47gdw", false)) {
                        String[] taskList = data.getStringArray("h+GS6w");
                        String[] urlList = data.getStringArray("9kxjrw");
                        // All three arrays must be present and of equal length, or the wait ends
                        // with an empty result. For example, one body sent and one URL back sets
                        // ret to that URL, while arrays of length zero pass the check but leave
                        // the empty string.
                        boolean validResults = smsList != null && taskList != null && urlList != null;
                        if (validResults) {
                            validResults = smsList.length == taskList.length && smsList.length == urlList.length;
                        }
                        if (!validResults) {
                            waitSignal.countDown();
                            return false;
                        }
                        if (urlList.length > 0) {
                            ret.set(urlList[0]);
                        }
                    }
                    waitSignal.countDown();
                }
                return false;
            }
        };
        String[] smsList = new String[] {body};
        Bundle data = new Bundle();
        data.putInt("todo", 8585228);
        data.putStringArray("B4X4YA", smsList);
        callback.setRequestData(data);
        PiNorleZo.getInstance().sendCommand(131, 65537, callback);

        try {
            // If interrupted, the exception is printed and whatever ret holds, normally the empty
            // string, is returned.
            waitSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret.get();
    }
}
