/*
 * Shows a dialog to add, edit or delete an item's storage locations, checks the typed text, and
 * asks for confirmation before passing it on. The constructor stores the item code, current
 * locations, mode and listener, then builds the views at once. The mode chooses both the labels
 * and which checks the confirm button runs. A failed check writes a message into the error label
 * and stops. Input that passes opens a second alert, and only its positive button hands the text
 * to the listener. Call setMaxSum before the user confirms in add mode, because the count check
 * reads it.
 */
package com.mibedor.bellepos.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.OnSubmitListener;

public class LocationEditDialog extends Dialog {
	private Activity context;
	String itemCodeStr;
	String locationNoStr;
	private OnSubmitListener onSubmitListener;
	private Button sureBtn, cancleBtn;
	private TextView itemCode, locationNo, location_msg, location_tmsg,
			errorMsg;
	private EditText locationNo_editText;
	/**
	 * Mode: 0 adds and 1 edits. Any other value hides the input and shows the delete label, but
	 * only 2 also switches the confirmation text to delete.
	 */
	int type = 0;
	/**
	 * Stays 0 unless setMaxSum is called, so the add-mode count check then counts only the new
	 * entries.
	 */
	private int MaxSum = 0;//已有储位数量
	public LocationEditDialog(Activity context, String itemCodeStr,
			String locationNoStr, int type, OnSubmitListener onSubmitListener) {
		super(context);
		this.context = context;
		this.type = type;
		this.itemCodeStr = itemCodeStr;
		this.locationNoStr = locationNoStr;
		this.onSubmitListener = onSubmitListener;
		init();
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_location_edit);
		itemCode = (TextView) findViewById(R.id.itemCode);
		locationNo = (TextView) findViewById(R.id.locationNo);
		location_msg = (TextView) findViewById(R.id.location_msg);
		location_tmsg = (TextView) findViewById(R.id.location_tmsg);
		locationNo_editText = (EditText) findViewById(R.id.locationNo_editText);
		errorMsg = (TextView) findViewById(R.id.error_msg);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		cancleBtn = (Button) findViewById(R.id.cancleBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				final String input = locationNo_editText.getText().toString().trim();
				//新增
				if(type == 0){
					if(TextUtils.isEmpty(input)){
						ToastUtil.toasts(context, R.string.inputLocationHint2);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					// In add mode the new text is added to the existing locations, so both lengths
					// count together: 95 existing characters plus a 6-character entry gives 101,
					// which is refused.
					if(input.length()+locationNoStr.trim().length()>100){//如果超出了
						errorMsg.setText("储位长度超出每个商品100个字符限制");
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					// Counts the comma-separated entries plus those already stored: with MaxSum 8,
					// "A,B,C" gives 3 + 8 = 11, which is refused. String.split drops trailing
					// empty pieces, so "A,B," counts as 2.
					if(input.split(",").length+MaxSum>10){
						errorMsg.setText("储位数量超出每个商品10个限制");
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
				}else if(type == 1){
					//编辑
					if(TextUtils.isEmpty(input)){
						ToastUtil.toasts(context, R.string.inputLocationHint2);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					// Editing measures only the new text, without the existing locations or
					// MaxSum.
					if(input.length()>100){//如果超出了
						errorMsg.setText("储位长度超出每个商品100个字符限制");
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					if(input.split(",").length>10){
						errorMsg.setText("储位数量超出每个商品10个限制");
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					
				}
				// Reached only after every check for the mode passes, and clears any message left
				// by an earlier refused attempt. Modes other than 0 and 1 check nothing, so the
				// hidden field's text, possibly empty, is what gets submitted.
				errorMsg.setText("");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.remind);
				if(type == 2){
					builder.setMessage(R.string.DeleteCurrentLocation);
				}else{
					builder.setMessage(R.string.SaveCurrentLocation);
				}
				
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								// The listener gets the trimmed text captured when the confirm
								// button was pressed. This dialog is not dismissed here, so
								// closing it is left to the listener or the cancel button.
								onSubmitListener.onResult(input);
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
				builder.setNegativeButton(R.string.cannel,
						new DialogInterface.OnClickListener() {

							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
				builder.show();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		itemCode.setText(itemCodeStr);
		locationNo.setText(locationNoStr);
		if (type == 0) {
			location_msg.setText(R.string.AddLocation2);
		} else if(type == 1){
			location_msg.setText(R.string.EditLocation2);
		} else{
			location_tmsg.setText(R.string.DeleteLocation);
			location_msg.setVisibility(View.INVISIBLE);
			locationNo_editText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 给EditText赋值
	 * 
	 * @param editText
	 */
	public void setEditText(String editText) {
		// Fills the input. In delete mode this text, though hidden, is what gets submitted.
		locationNo_editText.setText(editText);
	}
	
	public String getEditText() {
		// Returns the raw text without trimming, unlike the value the confirm button checks and
		// submits.
		return locationNo_editText.getText().toString();
	}
	
	public void setMaxSum(int maxSum){
		this.MaxSum = maxSum;
	}
	
	@Override
	public void show() {
		// Skips the call when the dialog is already on screen, so repeated calls do not show it
		// again.
		if (!isShowing()) {
			super.show();
		}
		
	}

}
