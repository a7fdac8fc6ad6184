// Stand-in for the host app's UI library page: inflates its layout into its activity, wrapped by its template.
package uilib.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class BasePage {
    protected Context mContext;
    private final int mLayoutId;

    // context: the activity that shows the page
    public BasePage(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public Activity getActivity() {
        return (Activity) mContext;
    }

    // Template hooks: a page returns at most one of them.
    public BaseTemplate createContent() {
        return null;
    }

    public PageTemplate createTemplate() {
        return null;
    }

    public TitleBar createTitleBar() {
        return null;
    }

    // The page draws its own title (template or layout), so the activity shows none.
    public void onCreate(Bundle savedInstanceState) {
        getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        View root = content;
        BaseTemplate template = createContent();
        if (template == null) {
            template = createTemplate();
        }
        if (template != null) {
            root = template.wrap(content);
        } else {
            TitleBar titleBar = createTitleBar();
            if (titleBar != null) {
                root = titleBar.wrap(content);
            }
        }
        getActivity().setContentView(root);
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    // true when the page handled the back key
    public boolean onBackPressed() {
        return false;
    }
}
