/*
 * A title-less Dialog that adds (type 0), edits (type 1) or deletes (type 2) storage locations for
 * one item code and size. The constructor stores the item, size, existing locations and mode, then
 * init loads the layout, wires both buttons and sets the labels for the mode. Sure checks the
 * typed text against a 100-character limit and a 10-entry comma-separated limit. It then opens a
 * second, non-cancelable AlertDialog, and only that dialog's positive button hands the trimmed
 * text to the OnSubmitListener. Only Cancel dismisses this dialog here.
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

public class GoodsLocationEditDialog extends Dialog {
	private Button sureBtn,cancleBtn;
	private EditText locationNo_editText;
	private TextView itemCode,sizeNo,location_msg,errorMsg;
	private Activity context;
	/**
	 * locationNoStr is the item's existing locations as one string that is split on commas; init
	 * turns null or empty into "" so later trim and split calls have a value.
	 */
	String itemCodeStr,sizeNoStr,locationNoStr;

	// 0增加储位,  1编辑储位,  2删除储位
	int type =0; 
	private OnSubmitListener onSubmitListener;


	/**
	 * init runs inside the constructor, so requestWindowFeature comes before setContentView, as
	 * Dialog requires.
	 */
	public GoodsLocationEditDialog(Activity context,String itemCodeStr, String locationNoStr, String sizeNoStr,int type,OnSubmitListener onSubmitListener) {
		super(context);
		this.context = context;
		this.type = type;
		this.itemCodeStr = itemCodeStr;
		this.sizeNoStr = sizeNoStr ;
		this.locationNoStr = locationNoStr;
		this.onSubmitListener = onSubmitListener;
		init();
	}

	private void init(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_goods_location_edit);
		itemCode = (TextView)findViewById(R.id.itemCode);
		sizeNo =  (TextView)findViewById(R.id.sizeNo);
		location_msg = (TextView)findViewById(R.id.location_msg);
		locationNo_editText = (EditText)findViewById(R.id.locationNo_editText);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		cancleBtn = (Button) findViewById(R.id.cancleBtn);
		errorMsg= (TextView) findViewById(R.id.error_msg);

		if (TextUtils.isEmpty(locationNoStr)){
			locationNoStr = "";
		}
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// Declared final so the confirmation callback below can capture it.
				final String locationNo = locationNo_editText.getText().toString().trim();
                if (type ==0 ) 
                {
                    if ( TextUtils.isEmpty(locationNo) ){
                        ToastUtil.toasts( context, R.string.inputLocationHint2);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // When adding, the new text and the existing text count together; for example,
                    // 95 existing characters plus 6 new ones gives 101, which is refused. No
                    // separator character is counted.
                    if ( (locationNo.length() + locationNoStr.trim().length()) > 100){
                    	errorMsg.setText("储位长度超出每个商品100个字符限制");
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // Example: existing "A1,A2" gives 2 entries, and nine new entries make 11 >
                    // 10, so it is refused. With nothing existing, only the new entries count.
                    // String.split drops trailing empty strings, so "A1," counts as one entry.
                    if ( (TextUtils.isEmpty(locationNoStr) && (locationNo.split(",").length > 10 ) ) ||
                    		(!TextUtils.isEmpty(locationNoStr) && ((locationNoStr.split(",").length + locationNo.split(",").length ) > 10 ) ) ){
                    	errorMsg.setText("储位数量超出每个商品10个限制");
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                }
                else if (type ==1 ) 
                {
                    // Editing replaces the whole list, so only the new text is measured against
                    // the same two limits.
                    if ( TextUtils.isEmpty(locationNo) ){
                        ToastUtil.toasts( context, R.string.inputLocationHint2);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    if ( (locationNo.length()) > 100){
                    	errorMsg.setText("储位长度超出每个商品100个字符限制");
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    if ( (locationNo.split(",").length > 10 ) ){
                    	errorMsg.setText("储位数量超出每个商品10个限制");
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                }
                // Type 2 skips every check and arrives here directly; any earlier error text is
                // cleared before confirming.
                errorMsg.setText("");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.remind);
				if (type == 2 ){
				   builder.setMessage(R.string.DeleteCurrentLocation);
				}
				else{
					builder.setMessage(R.string.SaveCurrentLocation);
				}
				// Back and outside touches cannot close the confirmation; the user must pick a
				// button.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						// The only place the listener fires; for type 2 it receives whatever the
						// hidden field holds.
						onSubmitListener.onResult(locationNo);
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
				// Cancel closes only the confirmation and leaves the edit dialog open with its
				// text.
				builder.setNegativeButton(R.string.cannel, new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});

				builder.show();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		itemCode.setText(itemCodeStr);
		sizeNo.setText(sizeNoStr);
		// Add starts with an empty field, edit fills it with the existing list, and any other type
		// hides it.
		if (type ==0 ) {
			location_msg.setText(R.string.inputAddLocation);
		}
		else if (type ==1 ) {
			locationNo_editText.setText(locationNoStr);
			location_msg.setText(R.string.inputEditLocation);
		}
		else {
			location_msg.setText(R.string.SureDeleteLocation);
			// INVISIBLE rather than GONE keeps the field's space in the layout.
			locationNo_editText.setVisibility(View.INVISIBLE);
		}
	}

	public void setEditText(String editText){
		this.locationNo_editText.setText(editText);
	}

	public String getEditText(){
		return this.locationNo_editText.getText().toString();
	}

	@Override
	public void show() {
		// Calling show while already showing does nothing.
		if (!isShowing()) {
			super.show();
		}
	}
}
