/*
 * A dialog-styled screen that collects an express tracking number, a contact user, a phone and an
 * address, and returns them to the caller as result extras. The launching Intent's applyType
 * decides the form: 2 hides the user and phone rows, and 1 makes them required. The tracking
 * number can be typed, or filled from a hardware scan delivered to onResult, which accepts only
 * letters, digits, underscores or hyphens. Cancel and back finish with RESULT_CANCELED, and a
 * valid OK finishes with RESULT_OK.
 */
package com.mibedor.bellepos.activity.outfactory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutFactoryDeliveryDialog extends BaseActivity implements OnScanResultListener{

	private EditText mKddhEt, mUserEt, mPhoneEt, mAddressEt;
	private int applyType;
	private BarcodeScanCommon barcodeScanCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_factory_delivery_dialog);
		// Keeps the dialog open when the user touches outside it, so it ends only through its
		// buttons or back.
		setFinishOnTouchOutside(false);
		
		Intent intent = getIntent();
		if(intent != null){
			// Defaults to 1 when the extra is absent, which makes the user and phone fields
			// required.
			applyType = getIntent().getIntExtra("applyType", 1);
		}
		
		initTitleView();
		initView();
		initData();
		barcodeScan();
	}

	private void initData() {
		// Prefills the address from the stored shopAddress preference, or empty if none was saved.
		String shopAddress = PreferenceUtils.getPrefString(this, "shopAddress", "");
		mAddressEt.setText(shopAddress);
		if (applyType == 2) {
			findViewById(R.id.of_delivery_dialog_user_ll).setVisibility(View.GONE);
			findViewById(R.id.of_delivery_dialog_phone_ll).setVisibility(View.GONE);
		}
	}

	private void barcodeScan() {
		try {
			// If construction throws an Error, barcodeScanCommon stays null; the lifecycle methods
			// check for that before forwarding to it.
			barcodeScanCommon = new BarcodeScanCommon(this, true, this);
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		mKddhEt = (EditText) findViewById(R.id.of_delivery_dialog_kddh);
		mUserEt = (EditText) findViewById(R.id.of_delivery_dialog_user);
		mPhoneEt = (EditText) findViewById(R.id.of_delivery_dialog_phone);
		mAddressEt = (EditText) findViewById(R.id.of_delivery_dialog_address);

		findViewById(R.id.of_delivery_dialog_cancel_btn).setOnClickListener(this);
		findViewById(R.id.of_delivery_dialog_ok_btn).setOnClickListener(this);
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.of_delivery_dialog_cancel_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.of_delivery_dialog_ok_btn:
			if (isTheButtonCanClick(v,1500)) {
				String kddh = mKddhEt.getText().toString();
				String user = mUserEt.getText().toString();
				String phone = mPhoneEt.getText().toString();
				String address = mAddressEt.getText().toString();
				// Each failed check shows a toast and breaks out of the switch, leaving the dialog
				// open. The tracking number is always required; user and phone are required only
				// when applyType is 1, so any other value skips those checks.
				if (TextUtils.isEmpty(kddh)) {
					showToast(R.string.of_main_kddh_hinit);
					break;
				}
				if(applyType == 1){
					if (TextUtils.isEmpty(user)) {
						showToast(R.string.of_delivery_user_hinit);
						break;
					}
					if (TextUtils.isEmpty(phone)) {
						showToast(R.string.of_delivery_phone_hinit);
						break;
					}
				}
				// All four values are returned, including user and phone even when their rows were
				// hidden for applyType 2.
				Intent data = new Intent();
				data.putExtra("kddh", kddh);
				data.putExtra("user", user);
				data.putExtra("phone", phone);
				data.putExtra("address", address);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
			
		default:
			break;
		}
		
	}
	/**
	 * 拦截返回按钮
	 */
	@Override
	public void onBackPressed() { 
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onResult(String barcodeStr) {
		if(!TextUtils.isEmpty(barcodeStr)){
			// The trimmed scan must pass checkKDDH. For example, "SF123_4" is accepted into the
			// field, while "SF 123" fails on the space and only shows an error toast.
			if(checkKDDH(barcodeStr.trim())){
				mKddhEt.setText(barcodeStr.trim());
			}else{
				showToast(R.string.of_scan_kddh_error);
			}
		}
	}

	private boolean checkKDDH(String kddh){
		// Anchored pattern: the whole string must be one or more ASCII letters, digits,
		// underscores or hyphens, so an empty string fails.
		String regexp = "^[0-9a-zA-Z_-]+$";
		Pattern pattern=Pattern.compile(regexp);
		Matcher matcher=pattern.matcher(kddh);
		return matcher.matches();
	}
	
	@Override
	protected void onResume() {
		if (barcodeScanCommon != null) {
			// Scanner calls run before the matching superclass call here and in onPause and
			// onDestroy, and are skipped when the scanner failed to start.
			barcodeScanCommon.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onDestroy();
		}
		super.onDestroy();

	}
}
