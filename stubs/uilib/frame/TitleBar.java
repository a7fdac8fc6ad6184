// Stand-in for the host app's UI library title bar type: something that puts a title bar around a page's content.
package uilib.frame;

import android.view.View;

public interface TitleBar {

    View wrap(View content);
}
