// Stand-in for the host app's command call-back: carries a command's request and receives its answer.
package meri.pluginsdk;

import android.os.Bundle;
import android.os.Message;

public abstract class MessageCallback {

    private Bundle requestData;

    public abstract boolean handleMessage(Message msg);

    public void setRequestData(Bundle data) {
        requestData = data;
    }

    public Bundle getRequestData() {
        return requestData;
    }
}
