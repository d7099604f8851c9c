/*
 * Spinner dialog with one text view, the message. Both constructors and setTitle write to that
 * view.
 */
package com.mibedor.bellepos.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mibedor.bellepos.R;

/**
 * Progress dialog: a spinner with a message; setTitle changes the message.
 */
public class CommonProDialog extends Dialog {

    private TextView msgTv;

    public CommonProDialog(Context context) {
        this(context, null);
    }

    public CommonProDialog(Context context, String msg) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.common_pro_dialog);
        msgTv = (TextView) findViewById(R.id.pro_dialog_msg);
        // With a null message the text from the layout stays.
        if (msg != null) {
            msgTv.setText(msg);
        }
    }

    /**
     * Overridden so setTitle replaces the message instead of setting a window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        msgTv.setText(title);
    }
}
