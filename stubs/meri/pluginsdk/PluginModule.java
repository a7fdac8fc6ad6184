// Stand-in for the host app's plug-in module marker: the modules a plug-in hands to the host on load.
package meri.pluginsdk;

public interface PluginModule {
}
