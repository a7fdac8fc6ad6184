// Stand-in for the host app's unload state: what a background plug-in returns when the host unloads it.
package meri.pluginsdk;

public class PiUnloadState {
}
