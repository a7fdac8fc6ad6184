package norlezo;

import android.content.Context;
import android.view.View;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.QDialogListView;

public class ResultViewFactory {
    public static View createResultView(MatchResult result, Context context) {
        MatchValuesSummary matchValuesSummary;
        if (result != null) {
            View view = null;
            StyleElement styleElement = result.styles.get(2);
            if (styleElement == null || styleElement.value == null) {
                return null;
            }
            switch (Integer.parseInt(styleElement.value)) {
                case 1:
                    matchValuesSummary = new MatchValuesSummary(result);
                    view = new QDialogListView(context, matchValuesSummary);
                    break;
            }
            return view;
        }
        return null;
    }
}
