package com.mibedor.bellepos.view.dialog;

import android.content.Context;

import com.mibedor.bellepos.R;

/**
 * Edits a quantity given at construction; the listener gets whether it changed and the number,
 * and checks the range itself.
 */
public class SumChangeDialog extends CountEditDialog {

    private ChangeListener listener;

    public SumChangeDialog(Context context, ChangeListener listener, int count) {
        super(context, R.string.EditSum, 0);
        this.listener = listener;
        this.count = count;
    }

    @Override
    protected void onResult(boolean isChange, int newCount) {
        listener.result(isChange, newCount);
    }

    public interface ChangeListener {
        void result(boolean isChange, int count);
    }
}
