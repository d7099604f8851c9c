package com.mibedor.bellepos.view.dialog;

import android.content.Context;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;

/**
 * Edits the sent-out quantity of one transfer detail row. The listener gets whether it changed, the number and the row; saving is left
 * to the listener.
 */
public class TransGoodsChangeDialog extends CountEditDialog {

    private ChangeListener listener;
    private TransferDetailDtl bill;

    public TransGoodsChangeDialog(Context context, ChangeListener listener) {
        super(context, R.string.EditFromSum, R.string.FromSumNotMinZero);
        this.listener = listener;
    }

    public void setBill(TransferDetailDtl bill) {
        this.bill = bill;
        count = bill.getSendOutQty();
    }

    @Override
    protected void onResult(boolean isChange, int newCount) {
        listener.result(isChange, newCount, bill);
    }

    public interface ChangeListener {
        void result(boolean isChange, int count, TransferDetailDtl bill);
    }
}
