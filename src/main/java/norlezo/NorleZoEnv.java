/*
 * Holds process-wide plugin state in static fields. init stores the host, looks up the plugin
 * service and gets the encrypted database and storage service from it, then marks the environment
 * ready. The DAO classes read encryptProvider directly, so init must come before them, and destroy
 * closes the database they all share.
 */
package norlezo;

import android.content.Context;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginHost;
import tcs.ContentDatabase;
import tcs.PluginService;
import tcs.StorageService;

public final class NorleZoEnv {

	/**
	 * Resolved when the class loads, before init runs.
	 */
	public static final Context appContext = PluginContext.getApplicationContext();

	public static ContentDatabase encryptProvider;

	private static boolean initialized = false;

	private static boolean debugMode = false;

	public static PluginService pluginService;

	public static StorageService storageService;

	private static PluginHost pluginContext;

	public static void init(boolean debug, PluginHost host) {
		debugMode = debug;
		pluginContext = host;
		pluginService = (PluginService) pluginContext.getService(9);
		encryptProvider = pluginService.getDatabase("EncryptQQSecureProvider");
		storageService = pluginService.getStorageService();
		// Set last, so if any lookup above throws, checkInitialized keeps failing.
		initialized = true;
	}

	public static PluginHost getPluginContext() {
		return pluginContext;
	}

	public static void destroy() {
		encryptProvider.close();
	}

	/**
	 * Throws IllegalStateException until init has completed; ScenePrefs.initInTransaction calls
	 * this before it builds its instance.
	 */
	static void checkInitialized() {
		if (!initialized) {
			throw new IllegalStateException("Must call init() first");
		} else if (debugMode) {
			// The exception only captures the caller's stack; it is neither thrown nor logged.
			UnsupportedOperationException ex = new UnsupportedOperationException();
			ex.setStackTrace(Thread.currentThread().getStackTrace());
		}

	}

}
