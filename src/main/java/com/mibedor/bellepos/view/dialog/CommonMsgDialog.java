/*
 * Two-button confirmation dialog built entirely in the constructor. A null title hides the title
 * view. Both buttons use this dialog as their click listener, and onClick tells them apart by view
 * id.
 */
package com.mibedor.bellepos.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibedor.bellepos.R;

/**
 * Confirmation dialog with a title and a message. OK closes it and calls the OnSubmitListener;
 * cancel only closes it.
 */
public class CommonMsgDialog extends Dialog implements View.OnClickListener {

    private OnSubmitListener onSubmitListener;

    public CommonMsgDialog(Context context, String title, String msg) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.msg_dialog);
        TextView titleTv = (TextView) findViewById(R.id.msg_dialog_title);
        // Only null hides the title; an empty string leaves an empty title view showing.
        if (title == null) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        ((TextView) findViewById(R.id.msg_dialog_msg)).setText(msg);
        ((Button) findViewById(R.id.msg_dialog_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.msg_dialog_cancel)).setOnClickListener(this);
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog before the OK callback runs. If no listener is set, OK
        // behaves like cancel.
        dismiss();
        if (v.getId() == R.id.msg_dialog_ok && onSubmitListener != null) {
            onSubmitListener.ok();
        }
    }

    public interface OnSubmitListener {
        void ok();
    }
}
