/*
 * Process-wide wrapper over the plugin's preference store. It holds sync times, auto-delete and
 * self-wakeup flags, a notice switch, a notice limit flag with its count, and a string of disabled
 * types. Whichever of init or initInTransaction runs first creates the only instance, and later
 * calls do nothing. getInstance gives null until then. Each getter and setter fetches the store
 * from the context again, so nothing is cached here.
 */
package norlezo;

import meri.pluginsdk.PluginContext;
import tcs.PreferenceStore;

public class ScenePrefs {

    private static ScenePrefs instance = null;

    public static void init(PluginContext pluginContext) {
        synchronized (ScenePrefs.class) {
            if (instance == null) {
                instance = new ScenePrefs(pluginContext);
            }
        }
    }

    /**
     * Requires NorleZoEnv.init to have run first; if it has not, checkInitialized throws and no
     * instance is made.
     */
    public static void initInTransaction(PluginContext pluginContext, boolean inTransaction) {
        synchronized (ScenePrefs.class) {
            if (instance == null) {
                NorleZoEnv.checkInitialized();
                instance = new ScenePrefs(pluginContext, inTransaction);
            }
        }
    }

    public static ScenePrefs getInstance() {
        return instance;
    }

    private PluginContext context;

    private ScenePrefs(PluginContext pluginContext) {
        context = pluginContext;
    }

    private ScenePrefs(PluginContext pluginContext, boolean useTransaction) {
        context = pluginContext;
        // The begin and end pair runs once, during construction. Because endTransaction is in
        // finally, it runs even when beginTransaction throws.
        if (useTransaction) {
            try {
                getPrefStore().beginTransaction();
            } finally {
                getPrefStore().endTransaction();
            }
        }
    }

    private PreferenceStore getPrefStore() {
        return context.getPreferences();
    }

    public long getLastForceSyncTime() {
        // These keys are the stored names, so renaming one loses the values already saved under
        // it. A time that was never set reads as 0.
        return getPrefStore().getLong("TLIDT", 0L);
    }

    public void setLastForceSyncTime(long syncTime) {
        getPrefStore().putLong("TLIDT", syncTime);
    }

    public long getLastSyncTime() {
        return getPrefStore().getLong("TLIUT", 0L);
    }

    public void setLastSyncTime(long syncTime) {
        getPrefStore().putLong("TLIUT", syncTime);
    }

    public boolean isAutoDeleteEnabled() {
        // Auto-delete defaults to off; after clearAutoDelete removes the key, reads fall back to
        // false.
        return getPrefStore().getBoolean("AUTDP", false);
    }

    public void setAutoDeleteEnabled(boolean autoDelete) {
        getPrefStore().putBoolean("AUTDP", autoDelete);
    }

    public void clearAutoDelete() {
        getPrefStore().remove("AUTDP");
    }

    public boolean isSelfWakeupEnabled() {
        // Self-wakeup and notices default to on when unset.
        return getPrefStore().getBoolean("SLFWTT", true);
    }

    public void setSelfWakeupEnabled(boolean selfWakeup) {
        getPrefStore().putBoolean("SLFWTT", selfWakeup);
    }

    public boolean isNoticeEnabled() {
        return getPrefStore().getBoolean("0x1", true);
    }

    public void setNoticeEnabled(boolean enabled) {
        getPrefStore().putBoolean("0x1", enabled);
    }

    public boolean isNoticeLimitEnabled() {
        return getPrefStore().getBoolean("0x3", false);
    }

    public void setNoticeLimitEnabled(boolean enabled) {
        getPrefStore().putBoolean("0x3", enabled);
    }

    /**
     * True when the notice limit is off or the stored count is negative. For example, limit on
     * with count 3 gives false, limit on with count -1 gives true, and limit off gives true
     * whatever the count.
     */
    public boolean needsReset() {
        boolean flag = false;
        if (!isNoticeLimitEnabled()) {
            flag = true;
        }

        return flag || getNoticeCount() < 0;
    }

    public int getNoticeCount() {
        return getPrefStore().getInt("0x2", 0);
    }

    public void setNoticeCount(int count) {
        getPrefStore().putInt("0x2", count);
    }

    public String getDisabledTypes() {
        // Defaults to "" when unset; the format of the string is left to callers.
        return getPrefStore().getString("0x4", "");
    }

    public void setDisabledTypes(String types) {
        getPrefStore().putString("0x4", types);
    }
}
