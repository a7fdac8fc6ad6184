/*
 * Default list item whose methods all do nothing: every view getter and createView return null,
 * and bindItem is empty, so any of them can be overridden.
 */
package norlezo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import uilib.components.QCheckBox;

public class ResultItemBase {
    public View createView(Context context) {
        return null;
    }

    public void bindItem(ListItem item, boolean isEditMode, boolean isValid) {
    }

    public View getContentView() {
        return null;
    }

    public ImageView getIconView() {
        return null;
    }

    public QCheckBox getCheckBox() {
        return null;
    }
}
