// Stand-in for the host app's plug-in context: host services, assets, preferences and messages to other plug-ins.
package meri.pluginsdk;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import tcs.PreferenceStore;

public class PluginContext implements PluginHost {

    private static final PreferenceStore PREFERENCES = new PreferenceStore();

    public Context hostContext;

    // The current application (a new one for each Robolectric test), never a cached one.
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    @Override
    public Object getService(int id) {
        return PluginManager.service(id);
    }

    @Override
    public AssetManager getAssetManager() {
        return getApplicationContext().getAssets();
    }

    public PreferenceStore getPreferences() {
        return PREFERENCES;
    }

    // 255 is the reminder plug-in, which answers on the calling thread; messages to others are recorded.
    public void sendAsyncMessage(int pluginId, Bundle data, PluginCallbacks.RequestCallback cb) {
        if (pluginId == ReminderPlugin.ID) {
            ReminderPlugin.handle(data, cb);
        } else {
            PluginManager.record(pluginId, data);
        }
    }

    // Starts a host activity as Android would from the application; off the main thread it is posted there.
    static void startHostActivity(final Class<? extends Activity> activity, final String key, final int id,
            final Bundle data) {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                Context app = getApplicationContext();
                Intent intent = new Intent(app, activity);
                if (data != null) {
                    intent.putExtras(data);
                }
                intent.putExtra(key, id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }
}
