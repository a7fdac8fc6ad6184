// Stand-in for the host app's foreground plug-in base: routes pages, windows, requests and commands to the host.
package meri.pluginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import uilib.components.DesktopBaseView;
import uilib.frame.BasePage;

public class PluginBase extends PluginContext {

    public int pluginId;

    private PluginContext host;

    public void onCreate(PluginContext context) {
        host = context;
        hostContext = context.hostContext;
    }

    public void onDestroy() throws Exception {
    }

    public void onExit() {
    }

    public PluginHost getHostContext() {
        return host;
    }

    public PluginHost getPluginContext() {
        return host;
    }

    public PluginHost getServiceManager() {
        return host;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    // Host call-backs that the plug-in overrides.
    public BasePage createPage(int viewId, Activity activity) {
        return null;
    }

    public DesktopBaseView createView(int windowType, Bundle environment, Activity activity) {
        return null;
    }

    public List<PluginModule> createPluginList() {
        return new ArrayList<PluginModule>();
    }

    public void handleTodo(Bundle request, PluginApi.ResultCallback callback) {
    }

    public int handleCall(int logicCode, Bundle inParams, Bundle outParams) {
        return -1;
    }

    public boolean isEnabled(int pluginId) {
        return true;
    }

    public boolean isPluginRunning(int pluginId) {
        return pluginId == ReminderPlugin.ID && ReminderPlugin.running && PluginManager.foreground() != null;
    }

    // Synchronous request to the host; "plugin.request" 1 asks for the info of plug-in "p.id".
    public void request(Bundle request, Bundle result) {
        if (request.getInt("plugin.request") == 1 && request.getInt("p.id") == pluginId) {
            result.putParcelable("plugin.info", new IPiInfo(versionCode()));
        }
    }

    public void sendMessage(int pluginId, Bundle data, PluginCallbacks.RequestCallback cb) {
        PluginManager.record(pluginId, data);
    }

    // Plug-in 131 finds pictures for SMS. It is not installed, so a query (65537) is answered at once, on the
    // calling thread, with its error flag and no URL; the unregistering (65538) that follows has nothing to undo.
    public void sendCommand(int pluginId, int cmd, MessageCallback callback) {
        if (pluginId != 131 || cmd != 65537) {
            return;
        }
        Bundle request = callback.getRequestData();
        Bundle answer = new Bundle();
        if (request != null) {
            answer.putStringArray("9klAeA", request.getStringArray("B4X4YA"));
        }
        answer.putBoolean("y47gdw", true);
        Message msg = Message.obtain();
        msg.what = 8586220;
        msg.setData(answer);
        callback.handleMessage(msg);
    }

    public void startPage(PluginIntent intent, boolean forResult) {
        startHostActivity(HostPageActivity.class, "view_id", intent.getIntExtra("view_id", 0), intent.getExtras());
    }

    public void showPage(int viewId, Bundle data) {
        startHostActivity(HostPageActivity.class, "view_id", viewId, data);
    }

    public void openView(int windowType, Bundle data) {
        startHostActivity(HostWindowActivity.class, "window_type", windowType, data);
    }

    private static int versionCode() {
        Context app = getApplicationContext();
        try {
            return (int) app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
