// Stand-in for the host app's UI state: whether the host's main screen is visible, a field a caller may set.
package com.tencent.qqpimsecure.service;

public class UiState {

    // Reset to true by PluginManager.unload().
    public static volatile boolean mainUiVisible = true;

    private static final UiState INSTANCE = new UiState();

    public static UiState getInstance() {
        return INSTANCE;
    }

    public boolean isMainUiVisible() {
        return mainUiVisible;
    }
}
