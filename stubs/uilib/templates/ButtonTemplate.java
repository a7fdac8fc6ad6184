// Stand-in for the host app's UI library button template: a title bar, the content and a bar of buttons below.
package uilib.templates;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tcs.ButtonModel;
import tcs.DensityUtil;
import uilib.components.QButton;
import uilib.frame.PageTemplate;

public class ButtonTemplate extends PageTemplate {
    private final ButtonBar mButtonBar;

    public ButtonTemplate(Context context, String title, List<? extends ButtonModel> models) {
        super(context, title);
        mButtonBar = new ButtonBar(context, models);
        mFooter = mButtonBar;
    }

    public ButtonBar getButtonBar() {
        return mButtonBar;
    }

    public void setBackButtonVisible(boolean visible) {
        mBackButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // A row of QButtons, one per model.
    public static class ButtonBar extends LinearLayout {
        private final List<QButton> mButtons = new ArrayList<>();

        ButtonBar(Context context, List<? extends ButtonModel> models) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = DensityUtil.dip2px(context, 16f);
            setPadding(padding, padding / 2, padding / 2, padding / 2);
            for (ButtonModel model : models) {
                QButton button = new QButton(context);
                button.setModel(model);
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                params.rightMargin = padding / 2;
                addView(button, params);
                mButtons.add(button);
            }
        }

        public QButton getButton(int index) {
            return mButtons.get(index);
        }
    }
}
