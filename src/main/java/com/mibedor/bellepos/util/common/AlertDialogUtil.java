/*
 * Builds confirmation dialogs with one or two buttons that pass taps to a caller-supplied callback
 * and report each tap to Sensors Data analytics. Both methods only create the dialog; the caller
 * must call show() on the result.
 */
package com.mibedor.bellepos.util.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * AlertDialog封装工具
 */
public class AlertDialogUtil {

	/**
	 * 面对双按钮操作dialog
	 * 
	 * @param mContext
	 * @param callBack
	 * @param title
	 * @param msg
	 * @param confirmBtnText
	 * @param cancelBtnText
	 */
	public static AlertDialog createTwonBtnDialog(Context mContext,final TwoBtnCallBack callBack,String title, String msg, String confirmBtnText, String cancelBtnText) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setTitle(title);
		mBuilder.setMessage(msg);
		// With cancelable set to false, the back key and outside touches don't close the dialog,
		// so the user can leave only through a button.
		mBuilder.setCancelable(false);
		
		mBuilder.setPositiveButton(confirmBtnText, new DialogInterface.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				// The callback may be null; the tap then only closes the dialog.
				if(callBack!=null){
					callBack.ok();
				}
				// Tracking runs after the callback, so an exception thrown from ok() skips it.
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		
		mBuilder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				if(callBack!=null){
					callBack.cancel();
				}
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		// The dialog is returned unshown; the caller shows it and keeps the reference if it needs
		// to dismiss it later.
		return mBuilder.create();
	}
	
	
	public static AlertDialog createOneBtnDialog(Context mContext,final OneBtnCallBack callBack,String title, String msg, String confirmBtnText) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(title);
        mBuilder.setMessage(msg);
        // With a single button and no cancel, the user can leave only by confirming.
        mBuilder.setCancelable(false);
        
        mBuilder.setPositiveButton(confirmBtnText, new DialogInterface.OnClickListener() {
            
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if(callBack!=null){
                    callBack.ok();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        

        return mBuilder.create();
    }
	
	/**
	 * TwoBtnCallBack is the callback for createTwonBtnDialog: ok runs for the positive button and
	 * cancel for the negative one.
	 */
	public interface TwoBtnCallBack{
		void ok();
		void cancel();
	}
	
	/**
	 * OneBtnCallBack is the callback for createOneBtnDialog; that dialog has no cancel path, so
	 * only ok exists.
	 */
	public interface OneBtnCallBack{
        void ok();
    }
}
