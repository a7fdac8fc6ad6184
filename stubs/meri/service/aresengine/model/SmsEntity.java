// Stand-in for the host app's SMS entity: one message, as the SMS interceptor and the SMS store see it.
package meri.service.aresengine.model;

import tcs.TelephonyEntity;

public class SmsEntity extends TelephonyEntity {

    // Set in flags by a plug-in that has handled the message.
    public static final int FLAG_SCENE_HANDLED = 0x10;

    public int id;
    public String address;
    public String body;
    public long date;
    public int type;
    public int flags;
    public boolean isBlocked;

    public String getAddress() {
        return address;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }
}
