package com.mibedor.bellepos.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;

/**
 * Dialog with one number field, shared by the quantity change dialogs. OK with a number that is
 * not valid shows a toast and keeps the dialog open; otherwise onResult gets whether the number
 * differs from the starting count, and the number.
 */
abstract class CountEditDialog {

    protected Context context;
    protected int count;
    private AlertDialog dialog;
    private EditText et;
    private final int titleRes;
    /** Toast for a negative number, or 0 when negatives are passed on to the caller. */
    private final int notMinZeroRes;

    CountEditDialog(Context context, int titleRes, int notMinZeroRes) {
        this.context = context;
        this.titleRes = titleRes;
        this.notMinZeroRes = notMinZeroRes;
    }

    protected abstract void onResult(boolean isChange, int newCount);

    public void show() {
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.inventory_reality_dialog_view, null);
            et = (EditText) view.findViewById(R.id.et);
            dialog = new AlertDialog.Builder(context).setTitle(titleRes).setView(view)
                    .setNegativeButton(R.string.cannel, null)
                    .setPositiveButton(R.string.sure, null).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                }
            });
        }
        et.setText(String.valueOf(count));
        et.setSelection(et.getText().length());
        dialog.show();
        // Set after show, so that a refused number leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int changeCount;
                try {
                    changeCount = Integer.parseInt(et.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ToastUtil.toastL(context, R.string.InputNumIllegal);
                    return;
                }
                if (changeCount < 0 && notMinZeroRes != 0) {
                    ToastUtil.toastL(context, notMinZeroRes);
                    return;
                }
                dialog.dismiss();
                onResult(changeCount != count, changeCount);
            }
        });
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
