// Stand-in for the host app's plug-in intent: an Intent that names the plug-in page to open by its view id.
package meri.pluginsdk;

import android.content.Intent;

public class PluginIntent extends Intent {

    public PluginIntent(int viewId) {
        putExtra("view_id", viewId);
    }
}
