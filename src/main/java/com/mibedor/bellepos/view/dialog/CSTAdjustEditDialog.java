/*
 * Shows one cached AlertDialog for editing the adjust quantity of a ChangeSaleTypeDetailBean.
 * setBillDetail must run before show, because show fills the input with count and the confirm path
 * passes mBillDtl on. The dialog and its listeners are built on the first show and reused after
 * that. On confirm, the text is parsed and negative values are refused. The dialog stays open on
 * refusal because its mShowing flag is changed by reflection. The ChangeListener is called only
 * when the new value differs from count.
 */
package com.mibedor.bellepos.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeDetailBean;

import java.lang.reflect.Field;

public class CSTAdjustEditDialog{

    private Dialog dialog;

    /**
     * Holds the quantity read by setBillDetail; it is the text shown in the field and the baseline
     * that decides whether confirming counts as a change.
     */
    private int count = 0;
    private EditText et;
    private ChangeListener onConfirmListener;
    protected Context context;
    private ChangeSaleTypeDetailBean mBillDtl;

    public CSTAdjustEditDialog(Context context, ChangeListener onConfirmListener) {
        this.context = context;
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Must run before show(); a null bill throws a NullPointerException here when getAdjustQty is
     * read.
     */
    public void setBillDetail(ChangeSaleTypeDetailBean bill){
        this.mBillDtl = bill;
        count = mBillDtl.getAdjustQty();
    }

    public void show() {
        // Only an Activity that is not finishing can host the dialog; any other context just gets
        // a toast.
        if(context instanceof Activity && !((Activity) context).isFinishing()) {
            // Building happens once, so later calls only refresh the text and show the same dialog
            // again.
            if(dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = LayoutInflater.from(context).inflate(R.layout.inventory_reality_dialog_view, null);
                et = (EditText) view.findViewById(R.id.et);
                builder.setView(view);
                builder.setTitle(R.string.EditCSTSum);
                builder.setNegativeButton(R.string.cannel, new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden only while the input method is active.
                            if(imm.isActive()) {
                                imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
                            }
                            // Restore the dialog's internal showing flag so dismiss() actually closes it
                            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialogInterface, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Because the flag was forced back to true, this dismiss really closes the
                        // dialog, even if an earlier negative entry had cleared it.
                        dialogInterface.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                    }
                });
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int which) {
                        int changeCount = 0;
                        try {
                            // Input like " 5 " trims to 5; empty or non-numeric text such as "abc"
                            // throws and leads to the illegal-number toast.
                            changeCount = Integer.parseInt(et.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            ToastUtil.toastL(context, R.string.InputNumIllegal);
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                            // This return leaves the mShowing flag as it is, so whether the
                            // button's automatic dismiss closes the dialog depends on the flag's
                            // current value.
                            return;
                        }
                        // Zero is accepted; only values below zero are refused.
                        if(changeCount < 0) {
                            try {
                                // Clear the internal showing flag so the dialog stays open on invalid input
                                Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialogInterface, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ToastUtil.toastL(context, R.string.CSTSumNotMinZero);
                        } else {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(imm.isActive()) {
                                imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
                            }
                        	
                        	// Example: count 3, user confirms 3, so no callback; user enters 5, so
                        	// result(true, 5, mBillDtl). The success argument is always true here.
                        	if(changeCount != count){
                        		onConfirmListener.result(true,changeCount,mBillDtl);
                        	}
                            // Restores the flag that a previous negative entry may have cleared,
                            // so the dismiss below closes the dialog.
                            try {
                                Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialogInterface, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                    }
                });
                dialog = builder.create();
            }
            if(et != null) {
                // Refilled on every show, so a reopened dialog shows the current bill's quantity
                // instead of the last typed text.
                et.setText(String.valueOf(count));
                if(et.getText() != null && !TextUtils.isEmpty(et.getText().toString())) {
                    // Puts the cursor after the last character; for example, count 12 gives a
                    // selection at index 2.
                    et.setSelection(et.getText().length());
                }
            }
            dialog.show();
        } else {
            ToastUtil.toastL(context, "context must is instanceof Activity");
        }
    }

    public boolean isShowing() {
        // Reports false before the first show, since the dialog does not exist yet.
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Receives the new quantity together with the bill it belongs to.
     */
    public static interface ChangeListener {
        void result(boolean success, int sunNum, ChangeSaleTypeDetailBean bill);
    }
}
