package com.mibedor.bellepos.view.dialog;

import android.content.Context;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;

/**
 * Edits the sent-out quantity of one return detail row. The listener gets whether it changed, the number and the row; saving is left
 * to the listener.
 */
public class ReturnGoodsChangeDialog extends CountEditDialog {

    private ChangeListener listener;
    private BillDeliveryReturnDtl bill;

    public ReturnGoodsChangeDialog(Context context, ChangeListener listener) {
        super(context, R.string.EditFromSum, R.string.FromSumNotMinZero);
        this.listener = listener;
    }

    public void setBill(BillDeliveryReturnDtl bill) {
        this.bill = bill;
        count = bill.getSendOutQty();
    }

    @Override
    protected void onResult(boolean isChange, int newCount) {
        listener.result(isChange, newCount, bill);
    }

    public interface ChangeListener {
        void result(boolean isChange, int count, BillDeliveryReturnDtl bill);
    }
}
