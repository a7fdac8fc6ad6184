// Stand-in for the host app's UI library confirm dialog: a title, a message, negative and positive buttons.
package uilib.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class ConfirmDialog extends CommonDialog {
    private final QTextView mMessage;
    private final QButton mNegativeButton;

    public ConfirmDialog(Context context) {
        super(context);
        mMessage = new QTextView(context);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        mMessage.setTextColor(0xFF555555);
        setContentView(mMessage);
        mNegativeButton = addButton(17);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
    }
}
