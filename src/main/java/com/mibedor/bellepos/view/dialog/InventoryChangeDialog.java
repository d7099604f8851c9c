/*
 * Ties the shared number dialog to stock-take rows. setBill loads the row's real quantity as the
 * starting count. onResult stores an accepted new count on the row, updates it through DbManager's
 * DAO, then tells the listener. setBill must come before show, because onResult writes to the
 * stored row.
 */
package com.mibedor.bellepos.view.dialog;

import android.content.Context;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;

/**
 * Edits the counted (real) quantity of one stock-take detail row and saves it; the listener is
 * told whether the row was changed.
 */
public class InventoryChangeDialog extends CountEditDialog {

    private ChangeListener listener;
    private BillCheckstkDtlDto bill;

    public InventoryChangeDialog(Context context, ChangeListener listener) {
        super(context, R.string.EditInventorySum, R.string.InventorySumNotMinZero);
        this.listener = listener;
    }

    public void setBill(BillCheckstkDtlDto bill) {
        this.bill = bill;
        // A row with no real quantity yet starts the field at 0.
        count = bill.getRealQty() == null ? 0 : bill.getRealQty();
    }

    @Override
    protected void onResult(boolean isChange, int newCount) {
        if (isChange) {
            Integer oldQty = bill.getRealQty();
            bill.setRealQty(newCount);
            try {
                DbManager.getInstance(context).getDao(BillCheckstkDtlDto.class).update(bill);
            } catch (SQLException e) {
                e.printStackTrace();
                // If the update fails, the old quantity goes back onto the row and the listener is
                // told false. The row in memory then keeps its earlier value.
                bill.setRealQty(oldQty);
                isChange = false;
            }
        }
        listener.result(isChange);
    }

    public interface ChangeListener {
        void result(boolean isChange);
    }
}
