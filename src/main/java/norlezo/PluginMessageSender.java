/*
 * Sends an id and a value to the plugin host in one asynchronous message, with no callback for the
 * reply.
 */
package norlezo;

import android.os.Bundle;

import meri.pluginsdk.PluginContext;

public class PluginMessageSender {
    public static void sendIntPair(PluginContext plugin, int id, int value) {
        Bundle data = new Bundle();
        data.putInt("todo", 10551297);
        data.putInt("SrT10A", id);
        data.putInt("xP50Ng", value);
        plugin.sendAsyncMessage(161, data, null);
    }
}
