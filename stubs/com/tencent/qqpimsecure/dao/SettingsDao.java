// Stand-in for the host app's settings: the user's switch for scene cards, a field a caller may set.
package com.tencent.qqpimsecure.dao;

public class SettingsDao {

    // Reset to true by PluginManager.unload().
    public static volatile boolean norleZoCardEnabled = true;

    private static final SettingsDao INSTANCE = new SettingsDao();

    public static SettingsDao getInstance() {
        return INSTANCE;
    }

    public boolean isNorleZoCardEnabled() {
        return norleZoCardEnabled;
    }
}
