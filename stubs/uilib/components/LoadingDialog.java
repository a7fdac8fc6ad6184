// Stand-in for the host app's UI library loading dialog: a spinning progress indicator that cannot be cancelled.
package uilib.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

import tcs.DensityUtil;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int padding = DensityUtil.dip2px(context, 24f);
        progress.setPadding(padding, padding, padding, padding);
        setContentView(progress);
        setCancelable(false);
    }
}
