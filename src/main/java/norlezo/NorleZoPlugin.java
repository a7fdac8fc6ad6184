package norlezo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meri.pluginsdk.PluginContext;

import uilib.frame.BasePage;

/**
 * Process-wide access to the plug-in's resources and views, shared by the foreground and the
 * background plug-in. Usable before init: the plug-in's resources are those of the application.
 */
public class NorleZoPlugin {

    /**
     * Guarded by the class lock in getInstance() and release().
     */
    private static NorleZoPlugin instance;

    private Context appContext;

    private NorleZoPlugin() {
    }

    public static synchronized NorleZoPlugin getInstance() {
        if (instance == null) {
            instance = new NorleZoPlugin();
        }
        return instance;
    }

    /**
     * Binds the instance to the resources of the plug-in that loaded it (the application's, in this host).
     */
    public void init(PluginContext context) {
        // The given context is not used; the application context is always taken.
        appContext = PluginContext.getApplicationContext();
    }

    /**
     * Drops the instance; the next getInstance() starts a fresh one.
     */
    public static synchronized void release() {
        // A caller still holding the old instance refetches the application context lazily through
        // getContext().
        if (instance != null) {
            instance.appContext = null;
        }
        instance = null;
    }

    /**
     * Fetched lazily, so resources work before init() and after release().
     */
    private Context getContext() {
        if (appContext == null) {
            appContext = PluginContext.getApplicationContext();
        }
        return appContext;
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    public Drawable getDrawable(int id) {
        return getResources().getDrawable(id, getContext().getTheme());
    }

    /**
     * Inflates a layout of the plug-in; the given context (an Activity) supplies the theme.
     */
    public View inflate(Context context, int layoutId, ViewGroup root) {
        // With a null context, the application context, and its theme, is used.
        return LayoutInflater.from(context != null ? context : getContext()).inflate(layoutId, root);
    }

    public static View findView(View root, int id) {
        if (root == null) {
            return null;
        }
        return root.findViewById(id);
    }

    /**
     * Looks in the page's Activity window. Returns null when the page is not attached to an
     * Activity.
     */
    public static View findView(BasePage page, int id) {
        if (page == null || page.getActivity() == null) {
            return null;
        }
        return page.getActivity().findViewById(id);
    }
}
