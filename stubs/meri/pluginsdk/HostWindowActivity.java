// Stand-in for the host app's desktop window: shows the foreground plug-in's view for "window_type".
package meri.pluginsdk;

import android.app.Activity;
import android.os.Bundle;

import uilib.components.DesktopBaseView;

public class HostWindowActivity extends Activity {

    private DesktopBaseView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle environment = getIntent().getExtras();
        if (environment != null) {
            environment.setClassLoader(getClassLoader());
        }
        PluginBase fg = PluginManager.foreground();
        if (fg != null) {
            view = fg.createView(getIntent().getIntExtra("window_type", 0), environment, this);
        }
        if (view == null) {
            finish();
            return;
        }
        setContentView(view);
    }

    public DesktopBaseView getView() {
        return view;
    }
}
