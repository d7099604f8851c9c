/*
 * Checks a handover login against the local driver table and hands the matching driver to a
 * listener. The constructor gets the driver DAO from DbManager. show builds the AlertDialog with
 * username and password fields once and reuses it. Sure trims both fields, hashes the password
 * with MD5Util.md5 and runs a raw query that matches the login name without regard to case. A
 * found row becomes an AuthorityDriver for OnConfirmListener; otherwise a toast is shown. setText
 * fills whichever field has focus, moving focus from username to password.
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

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.AuthorityDriver;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.common.MD5Util;

import java.sql.SQLException;

public class HandoverSecretDialog {

    private Dialog dialog;
    private OnConfirmListener onConfirmListener;
    private EditText usernameEditText;
    private EditText passEditText;
    protected Context context;
    private Dao<AuthorityDriver, String> driverDao;

    public HandoverSecretDialog(Context context, OnConfirmListener onConfirmListener) {
        this.context = context;
        // Fetched once here, so the DAO already exists before any click uses it.
        driverDao = DbManager.getInstance(context).getDao(AuthorityDriver.class);
        this.onConfirmListener = onConfirmListener;
    }

    public void show() {
        if(context instanceof Activity && !((Activity) context).isFinishing()) {
            // Built once; show never clears the fields, so text typed earlier stays when the
            // dialog is shown again.
            if(dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_handover, null);
                usernameEditText = (EditText) view.findViewById(R.id.username);
                passEditText = (EditText) view.findViewById(R.id.password);
                builder.setView(view);
                builder.setTitle(R.string.HandoverCheck);
                builder.setNegativeButton(R.string.cannel, new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only tracks the click; the AlertDialog button's default dismiss closes
                        // the dialog.
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                    }
                });
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String username = usernameEditText.getText().toString().trim();
                        String password = passEditText.getText().toString().trim();
                        // Both fields are required; if either is blank after trimming, the
                        // UserNamePasswordNoNull toast appears.
                        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                            AuthorityDriver driver = null;
                            try {
                                // Upper on both sides lets "clerk" match a stored "CLERK"; the
                                // password column is compared exactly, so it only matches a value
                                // stored in the same md5 form.
                                String sqlString = "SELECT driverName, driverNo FROM driver d  WHERE Upper(d.loginName) =Upper(?) and d.loginPassword=?";
                                // The parameters bind in order: the trimmed username, then the
                                // hashed password; the plain password is never put into the query.
                                GenericRawResults<String[]> rawResults = driverDao.queryRaw(sqlString, username, MD5Util.md5(password));
                                // Each row overwrites driver, so if several rows match, the last
                                // one wins; indexes 0 and 1 follow the SELECT order driverName,
                                // driverNo.
                                for (String[] resultArray : rawResults) {
                                    if(rawResults != null) {
                                        driver = new AuthorityDriver();
                                        driver.setDriverName(resultArray[0]);
                                        driver.setDriverNo(resultArray[1]);
                                    }
                                }
                                // No matching row, or no listener, both lead to the
                                // account/password error toast.
                                if(driver != null && onConfirmListener != null){
                                	onConfirmListener.result(driver);
                                }else{
                                	ToastUtil.toastL(context, R.string.AccountPasswordError);
                                }
                            } catch (SQLException e) {
                                // A query failure shows its own toast; in every branch the dialog
                                // then closes through the button's default dismiss.
                                ToastUtil.toastL(context, R.string.HandoverQueryFail);
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.toastL(context, R.string.UserNamePasswordNoNull);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                    }
                });
                dialog = builder.create();
            }
            dialog.show();
        } else {
            ToastUtil.toastL(context, "context must is instanceof Activity");
        }
    }
    
    /**
     * Does nothing before show() has created the fields or when neither field has focus; a null
     * strResult throws at trim.
     */
    public void setText(String strResult) {
    	if(usernameEditText != null && usernameEditText.isFocused()) {
    		usernameEditText.setText(strResult.trim());
    		usernameEditText.clearFocus();
    		// Moving focus to the password field means the next call fills the password.
    		passEditText.requestFocus();
    		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
    	} else if(passEditText != null && passEditText.isFocused()) {
    		passEditText.setText(strResult.trim());
    		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(passEditText.getWindowToken(), 0);
    	}
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    public static interface OnConfirmListener {
        void result(AuthorityDriver driver);
    }
}
