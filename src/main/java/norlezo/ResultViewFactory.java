/*
 * Picks a view for a MatchResult from the value stored under style key 2. Value 1 builds a
 * QDialogListView over a MatchValuesSummary; a null result, a missing style or value, or any other
 * number yields null.
 */
package norlezo;

import android.content.Context;
import android.view.View;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.QDialogListView;

public class ResultViewFactory {
    public static View createResultView(MatchResult result, Context context) {
        if (result != null) {
            View view = null;
            StyleElement styleElement = result.styles.get(2);
            if (styleElement == null || styleElement.value == null) {
                return null;
            }
            // The style value must be a decimal integer string; otherwise Integer.parseInt throws
            // NumberFormatException out of this method.
            switch (Integer.parseInt(styleElement.value)) {
                case 1:
                    view = new QDialogListView(context, new MatchValuesSummary(result));
                    break;
            }
            return view;
        }
        return null;
    }
}
