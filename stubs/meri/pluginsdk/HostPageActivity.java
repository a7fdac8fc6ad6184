// Stand-in for the host app's page activity: shows the foreground plug-in's page for "view_id", drives its life cycle.
package meri.pluginsdk;

import android.app.Activity;
import android.os.Bundle;

import uilib.frame.BasePage;

public class HostPageActivity extends Activity {

    private BasePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().setExtrasClassLoader(getClassLoader());
        PluginBase fg = PluginManager.foreground();
        if (fg != null) {
            page = fg.createPage(getIntent().getIntExtra("view_id", 0), this);
        }
        if (page == null) {
            finish();
            return;
        }
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (page != null) {
            page.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public BasePage getPage() {
        return page;
    }
}
