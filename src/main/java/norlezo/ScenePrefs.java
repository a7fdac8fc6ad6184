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

    public long getLastDeleteTime() {
        PreferenceStore prefStore = getPrefStore();
        long longVal = prefStore.getLong("TLIDT", 0L);
        return longVal;
    }

    public void setLastDeleteTime(long deleteTime) {
        PreferenceStore prefStore = getPrefStore();
        prefStore.putLong("TLIDT", deleteTime);
    }

    public long getLastUpdateTime() {
        PreferenceStore prefStore = getPrefStore();
        long longVal = prefStore.getLong("TLIUT", 0L);
        return longVal;
    }

    public void setLastUpdateTime(long updateTime) {
        PreferenceStore prefStore = getPrefStore();
        prefStore.putLong("TLIUT", updateTime);
    }

    public boolean isAutoDeleteEnabled() {
        PreferenceStore prefStore = getPrefStore();
        boolean enabled = prefStore.getBoolean("AUTDP", false);
        return enabled;
    }

    public void setAutoDeleteEnabled(boolean autoDelete) {
        PreferenceStore prefStore = getPrefStore();
        prefStore.putBoolean("AUTDP", autoDelete);
    }

    public void clearAutoDelete() {
        PreferenceStore prefStore = getPrefStore();
        prefStore.remove("AUTDP");
    }

    public boolean isSelfWakeupEnabled() {
        PreferenceStore prefStore = getPrefStore();
        boolean enabled = prefStore.getBoolean("SLFWTT", true);
        return enabled;
    }

    public void setSelfWakeupEnabled(boolean selfWakeup) {
        PreferenceStore prefStore = getPrefStore();
        prefStore.putBoolean("SLFWTT", selfWakeup);
    }

    public boolean isOption1Enabled() {
        PreferenceStore prefStore = getPrefStore();
        boolean enabled = prefStore.getBoolean("0x1", true);
        return enabled;
    }

    public void setOption1Enabled(boolean option) {
        PreferenceStore prefStore = getPrefStore();
        prefStore.putBoolean("0x1", option);
    }

    public boolean isOption3Enabled() {
        PreferenceStore prefStore = getPrefStore();
        boolean enabled = prefStore.getBoolean("0x3", false);
        return enabled;
    }

    public void setOption3Enabled(boolean option) {
        PreferenceStore prefStore = getPrefStore();
        prefStore.putBoolean("0x3", option);
    }

    public boolean needsReset() {
        boolean flag = false;
        if (!isOption3Enabled()) {
            flag = true;
        }

        return flag || getOption2Value() < 0;
    }

    public int getOption2Value() {
        PreferenceStore prefStore = getPrefStore();
        int val = prefStore.getInt("0x2", 0);
        return val;
    }

    public void setOption2Value(int val) {
        PreferenceStore prefStore = getPrefStore();
        prefStore.putInt("0x2", val);
    }

    public String getOption4Value() {
        PreferenceStore prefStore = getPrefStore();
        String val = prefStore.getString("0x4", "");
        return val;
    }

    public void setOption4Value(String value) {
        PreferenceStore prefStore = getPrefStore();
        prefStore.putString("0x4", value);
    }
}
