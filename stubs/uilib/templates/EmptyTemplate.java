// Stand-in for the host app's UI library empty template: the page draws its own title; only a status-bar strip above.
package uilib.templates;

import android.content.Context;
import android.view.View;

import uilib.frame.BaseTemplate;
import uilib.frame.StatusBarHelper;

public class EmptyTemplate extends BaseTemplate {

    public EmptyTemplate(Context context) {
        super(context);
        mHeader = new View(context);
        mHeader.setBackgroundColor(0xFF2F80ED);
        mHeader.setMinimumHeight(StatusBarHelper.getStatusBarHeight());
    }

    public void setHeaderVisible(boolean visible) {
        mHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
