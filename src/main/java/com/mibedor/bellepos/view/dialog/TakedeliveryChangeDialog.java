package com.mibedor.bellepos.view.dialog;

import android.content.Context;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;

/**
 * Edits the checked (received) quantity of one delivery detail row. The listener gets whether it changed, the number and the row; saving is left
 * to the listener.
 */
public class TakedeliveryChangeDialog extends CountEditDialog {

    private ChangeListener listener;
    private BillDeliveryDtl bill;

    public TakedeliveryChangeDialog(Context context, ChangeListener listener) {
        super(context, R.string.EditTakeSum, R.string.TakeSumNotMinZero);
        this.listener = listener;
    }

    public void setBill(BillDeliveryDtl bill) {
        this.bill = bill;
        count = bill.getCheckQty() == null ? 0 : bill.getCheckQty();
    }

    @Override
    protected void onResult(boolean isChange, int newCount) {
        listener.result(isChange, newCount, bill);
    }

    public interface ChangeListener {
        void result(boolean isChange, int count, BillDeliveryDtl bill);
    }
}
