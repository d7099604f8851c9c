/*
 * A title-less Dialog built on the inventory_dialog layout, with a title, a message and up to four
 * action buttons: delete, recover, info and cancel. Callers set the texts, and each button setter
 * makes its button visible, labels it and attaches the listener. Buttons that are never set keep
 * the visibility given by the layout. show skips the call when the dialog is already visible.
 */
package com.mibedor.bellepos.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibedor.bellepos.R;

public class InventoryRecoverDialog extends Dialog {
    private Context mContext;
    private TextView mTitle;
    private TextView mMessage;
    private Button mDelete;
    private Button mRecover;
    private Button mInfo;
    private Button mCancel;

    public InventoryRecoverDialog(Context context) {
        super(context);
        init(context);
    }

    protected InventoryRecoverDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * requestWindowFeature must come before setContentView, and the views exist only after the
     * content is set, so initViews runs last.
     */
    private void init(Context context) {
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inventory_dialog);
        initViews();
    }
    
    private void initViews() {
    	mTitle = (TextView) findViewById(R.id.alertTitle);
    	mMessage = (TextView) findViewById(R.id.message);
        mDelete = (Button) findViewById(R.id.button1);
        mRecover = (Button) findViewById(R.id.button2);
        mInfo = (Button) findViewById(R.id.button3);
        mCancel = (Button) findViewById(R.id.button4);
	}

    /**
     * Writes into the layout's own title view, since the window title feature is removed.
     */
    @Override
    public void setTitle(CharSequence title) {
    	mTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
    	mMessage.setText(message);
    }

    /**
     * The button does not dismiss the dialog itself; the listener must call dismiss if the dialog
     * should close.
     */
    public void setDeleteButton(CharSequence name, View.OnClickListener listener) {
    	mDelete.setVisibility(View.VISIBLE);
    	mDelete.setText(name);
    	mDelete.setOnClickListener(listener);
    }

    public void setRecoverButton(CharSequence name, View.OnClickListener listener) {
    	mRecover.setVisibility(View.VISIBLE);
    	mRecover.setText(name);
    	mRecover.setOnClickListener(listener);
    }
    
    public void setInfoButton(CharSequence name, View.OnClickListener listener) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(name);
        mInfo.setOnClickListener(listener);
    }
    
    public void setCancelButton(CharSequence name, View.OnClickListener listener) {
    	mCancel.setVisibility(View.VISIBLE);
    	mCancel.setText(name);
    	mCancel.setOnClickListener(listener);
    }
    
    @Override
    public void show() {
        // A second show while visible is ignored.
        if (!isShowing()) {
            super.show();
        }
    }
}
