// Stand-in for the host app's UI library page template: stacks a header, the page's content and a footer.
package uilib.frame;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class BaseTemplate {
    protected final Context mContext;
    protected View mHeader; // above the content, or null
    protected View mFooter; // below the content, or null

    protected BaseTemplate(Context context) {
        mContext = context;
    }

    // A vertical LinearLayout: header, content (taking the remaining height), footer.
    public View wrap(View content) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        if (mHeader != null) {
            root.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (mFooter != null) {
            root.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }
}
