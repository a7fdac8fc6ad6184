// Stand-in for the host app's plug-in preferences: the application's SharedPreferences "norlezo_prefs".
package tcs;

import android.content.Context;
import android.content.SharedPreferences;

import meri.pluginsdk.PluginContext;

public class PreferenceStore {

    // The current application's file, looked up on each call (Robolectric makes a new application per test).
    private static SharedPreferences prefs() {
        return PluginContext.getApplicationContext().getSharedPreferences("norlezo_prefs", Context.MODE_PRIVATE);
    }

    // Each put is committed at once, so a transaction has nothing to batch.
    public void beginTransaction() {
    }

    public void endTransaction() {
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    // Called by PluginManager.unload().
    public void clear() {
        prefs().edit().clear().commit();
    }
}
