package com.mibedor.bellepos.view.dialog;

import android.content.Context;

/**
 * Confirmation dialog with a message and no title. OK closes it and calls the OnSubmitListener.
 */
public class TransferMsgDialog extends CommonMsgDialog {

    public TransferMsgDialog(Context context, String msg) {
        super(context, null, msg);
    }

    public interface OnSubmitListener extends CommonMsgDialog.OnSubmitListener {
    }
}
