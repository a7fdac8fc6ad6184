// Stand-in for the host app's service manager interface: what a plug-in asks for host services and assets.
package meri.pluginsdk;

import android.content.res.AssetManager;

public interface PluginHost {

    Object getService(int id);

    AssetManager getAssetManager();
}
