/*
 * Passes its resume, pause and destroy events on to a BarcodeScanCommon, which reports each scan
 * through onResult. Both a result and Back start another screen and finish this one with a fade,
 * so this activity is replaced instead of being left on the stack.
 */
package com.milerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.milerio.application.MyApplication;

/**
 * Reads the shoe's barcode with the handheld's scanner and passes it to FeedBackActivity as
 * "result". Back returns to the scan screen that matches MyApplication.isNFC.
 */
public class ScanBarCodeActivity extends Activity implements OnScanResultListener {

	private BarcodeScanCommon barcodeScanCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_scanbarcode);
		barcodeScanCommon = new BarcodeScanCommon(this, true, this);
		findViewById(R.id.bt_activity_result_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		barcodeScanCommon.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		barcodeScanCommon.onPause();
	}

	@Override
	protected void onDestroy() {
		// The scanner is released before the activity itself is destroyed.
		barcodeScanCommon.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onResult(String code) {
		Intent intent = new Intent(this, FeedBackActivity.class);
		intent.putExtra("result", code);
		startActivity(intent);
		// Finishing here means Back from FeedBackActivity does not return to this scan screen.
		finish();
		// Called after startActivity and finish so the fade replaces the default transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		// Back starts the matching scan screen explicitly instead of going back through the
		// activity stack.
		startActivity(new Intent(this, MyApplication.isNFC ? NFCScanActivity.class : BluetoothScanActivity.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
