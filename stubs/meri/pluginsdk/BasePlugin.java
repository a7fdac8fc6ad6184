// Stand-in for the host app's background plug-in base: routes requests to the foreground plug-in and opens windows.
package meri.pluginsdk;

import android.os.Bundle;

public class BasePlugin extends PluginContext {

    public PluginContext pluginContext;

    public int featureId;

    public void onCreate(PluginContext context) {
        pluginContext = context;
        hostContext = context.hostContext;
    }

    public void onDestroy() throws Exception {
    }

    public PiUnloadState onUnload() {
        return new PiUnloadState();
    }

    public void onReset() {
    }

    public PluginHost getPluginContext() {
        return pluginContext;
    }

    public boolean isFeatureEnabled(int featureId) {
        return true;
    }

    // Delivered to the foreground plug-in's handleTodo; its answer comes back as onSuccess(request, result).
    public void sendRequest(final Bundle request, final PluginCallbacks.RequestCallback cb) {
        PluginBase fg = PluginManager.foreground();
        if (fg == null) {
            if (cb != null) {
                cb.onError(-1, "foreground plug-in not loaded", request);
            }
            return;
        }
        fg.handleTodo(request, cb == null ? null : new PluginApi.ResultCallback() {
            @Override
            public void onResult(Bundle result) {
                cb.onSuccess(request, result);
            }
        });
    }

    public void sendEvent(int eventId, Bundle data) {
        startHostActivity(HostWindowActivity.class, "window_type", eventId, data);
    }
}
