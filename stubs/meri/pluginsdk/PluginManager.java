// Stand-in for the host app's plug-in manager: loads and unloads the plug-ins and owns every host service and state.
package meri.pluginsdk;

import android.os.Bundle;
import android.util.Pair;

import com.tencent.qqpimsecure.dao.SettingsDao;
import com.tencent.qqpimsecure.service.AppStateUtil;
import com.tencent.qqpimsecure.service.UiState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meri.service.EventBus;
import meri.service.TaskExecutor;
import meri.service.conch.ConchService;
import meri.util.AccessHelper;

import tcs.AresEngineManager;
import tcs.NetworkService;
import tcs.NetworkType;
import tcs.NetworkUtil;
import tcs.PluginService;
import tcs.PreferenceStore;
import tcs.Reporter;
import tcs.SmsAccess;
import tcs.TaskScheduler;
import tcs.ThreadPool;

public final class PluginManager {

    // The id under which the host knows this plug-in (the plug-in asks for its own info with it).
    static final int PLUGIN_ID = 345;

    private static volatile PluginBase foreground;

    private static volatile BasePlugin background;

    private static final Map<Integer, Object> SERVICES = new HashMap<Integer, Object>();

    private static final List<Pair<Integer, Bundle>> MESSAGES =
            Collections.synchronizedList(new ArrayList<Pair<Integer, Bundle>>());

    private PluginManager() {
    }

    // Registers the database helpers of fg.createPluginList(), then creates the foreground and background plug-ins.
    public static synchronized void load(PluginBase fg, BasePlugin bg) {
        if (foreground != null || background != null) {
            unload();
        }
        PluginContext context = new PluginContext();
        context.hostContext = PluginContext.getApplicationContext();
        fg.pluginId = PLUGIN_ID;
        bg.featureId = PLUGIN_ID;
        foreground = fg;
        background = bg;
        PluginService plugins = (PluginService) service(9);
        for (PluginModule module : fg.createPluginList()) {
            if (module instanceof PluginDatabaseHelper) {
                plugins.registerHelper((PluginDatabaseHelper) module);
            }
        }
        fg.onCreate(context);
        bg.onCreate(context);
    }

    // Destroys both plug-ins and resets every host service and state, so that the next load starts clean.
    public static synchronized void unload() {
        BasePlugin bg = background;
        PluginBase fg = foreground;
        if (bg != null) {
            try {
                bg.onUnload();
                bg.onDestroy();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (fg != null) {
            try {
                fg.onExit();
                fg.onDestroy();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        foreground = null;
        background = null;
        Object executor;
        Object plugins;
        synchronized (SERVICES) {
            executor = SERVICES.get(4);
            plugins = SERVICES.get(9);
        }
        if (executor != null) {
            ((TaskExecutor) executor).shutdown();
        }
        if (plugins != null) {
            ((PluginService) plugins).close();
        }
        synchronized (SERVICES) {
            SERVICES.clear();
        }
        if (PluginContext.getApplicationContext() != null) {
            new PreferenceStore().clear();
        }
        ReminderPlugin.reset();
        MESSAGES.clear();
        Reporter.records().clear();
        SettingsDao.norleZoCardEnabled = true;
        UiState.mainUiVisible = true;
        AppStateUtil.topActivity = true;
        SmsAccess.granted = true;
        NetworkUtil.networkType = NetworkType.WIFI;
        NetworkUtil.connected = true;
        AccessHelper.status = 0;
    }

    public static PluginBase foreground() {
        return foreground;
    }

    public static BasePlugin background() {
        return background;
    }

    // True when every task given to services 4 and 7 has finished within the time.
    public static boolean awaitBackground(long timeoutMs) {
        Object executor;
        synchronized (SERVICES) {
            executor = SERVICES.get(4);
        }
        return executor == null || ((TaskExecutor) executor).awaitIdle(timeoutMs);
    }

    // The host service by number, created on first use: 4 executor, 5 network, 7 task scheduler, 8 event bus,
    // 9 plug-in databases and SMS store, 17 push service, 29 SMS interceptor engine.
    public static Object service(int id) {
        synchronized (SERVICES) {
            Object service = SERVICES.get(id);
            if (service == null) {
                switch (id) {
                case 4:
                    service = new TaskExecutor();
                    break;
                case 5:
                    service = new NetworkService();
                    break;
                case 7:
                    service = new TaskScheduler((ThreadPool) service(4));
                    break;
                case 8:
                    service = new EventBus();
                    break;
                case 9:
                    service = new PluginService();
                    break;
                case 17:
                    service = new ConchService();
                    break;
                case 29:
                    service = new AresEngineManager();
                    break;
                default:
                    return null;
                }
                SERVICES.put(id, service);
            }
            return service;
        }
    }

    // Messages sent to plug-ins that the host does not run (121 notices, 161 plug-in starts): (plug-in id, data).
    public static List<Pair<Integer, Bundle>> messages() {
        return MESSAGES;
    }

    static void record(int pluginId, Bundle data) {
        MESSAGES.add(new Pair<Integer, Bundle>(pluginId, data == null ? new Bundle() : new Bundle(data)));
    }
}
