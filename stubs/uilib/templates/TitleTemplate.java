// Stand-in for the host app's UI library title template: a title bar with back button and title above the content.
package uilib.templates;

import android.content.Context;

import uilib.frame.PageTemplate;

public class TitleTemplate extends PageTemplate {

    public TitleTemplate(Context context, String title) {
        super(context, title);
    }
}
