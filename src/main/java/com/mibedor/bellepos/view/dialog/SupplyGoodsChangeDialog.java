package com.mibedor.bellepos.view.dialog;

import android.content.Context;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;

/**
 * Edits the requested quantity of one supply detail row; the caller checks the number. The listener gets whether it changed, the number and the row; saving is left
 * to the listener.
 */
public class SupplyGoodsChangeDialog extends CountEditDialog {

    private ChangeListener listener;
    private SupplyGoodsDetailDto bill;

    public SupplyGoodsChangeDialog(Context context, ChangeListener listener) {
        super(context, R.string.EditSum, 0);
        this.listener = listener;
    }

    public void setBill(SupplyGoodsDetailDto bill) {
        this.bill = bill;
        count = bill.getSupplyGoodsCount();
    }

    @Override
    protected void onResult(boolean isChange, int newCount) {
        listener.result(isChange, newCount, bill);
    }

    public interface ChangeListener {
        void result(boolean isChange, int count, SupplyGoodsDetailDto bill);
    }
}
