// Stand-in for the host app's UI library batch bar: a "select all" check box and one button per ButtonModel.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tcs.ButtonModel;
import tcs.DensityUtil;

public class QBatchOperationBar extends LinearLayout {
    private final QCheckBox mCheckBox;
    private final List<ButtonModel> mModels = new ArrayList<>();
    private final List<QButton> mButtons = new ArrayList<>();

    public QBatchOperationBar(Context context) {
        this(context, null);
    }

    public QBatchOperationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFF7F7F7);
        int padding = DensityUtil.dip2px(context, 8f);
        setPadding(padding, padding, padding, padding);
        mCheckBox = new QCheckBox(context);
        mCheckBox.setText("全选");
        addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public QCheckBox getCheckBox() {
        return mCheckBox;
    }

    public void setDataModel(List<? extends ButtonModel> models) {
        for (QButton button : mButtons) {
            removeView(button);
        }
        mButtons.clear();
        mModels.clear();
        mModels.addAll(models);
        int margin = DensityUtil.dip2px(getContext(), 8f);
        for (ButtonModel model : mModels) {
            QButton button = new QButton(getContext());
            button.setModel(model);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.leftMargin = margin;
            addView(button, params);
            mButtons.add(button);
        }
    }

    // Shows the models' current state (text, look, enabled) again.
    public void notifyDataChanged() {
        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).setModel(mModels.get(i));
        }
    }
}
