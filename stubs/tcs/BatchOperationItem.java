// Stand-in for the host app's batch operation item: a ButtonModel for a button of QBatchOperationBar.
package tcs;

import android.view.View;

public class BatchOperationItem extends ButtonModel {

    public BatchOperationItem(String text, int style, View.OnClickListener listener) {
        super(text, style, listener);
    }
}
