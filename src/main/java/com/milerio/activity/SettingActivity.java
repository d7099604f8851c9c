/*
 * Shown when NFC is off: its button opens the system NFC settings, and when the user comes back
 * onRestart checks the adapter again, going on to NFCScanActivity if NFC is now on, or showing a
 * toast and staying if not.
 */
package com.milerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

/**
 * 
 * 当手机检测到NFC功能未打开时，打开此界面
 * 
 */
public class SettingActivity extends Activity{

	/**
	 * Fetched once in onCreate and read again each time onRestart runs.
	 */
	private NfcAdapter mNfcAdapter = null;
	private ImageButton imgbtnOpenNfc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_setting);

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		imgbtnOpenNfc = (ImageButton) findViewById(R.id.imgbtnset);
		imgbtnOpenNfc.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint({"InlinedApi", "NewApi" })
			@SensorsDataInstrumented
			public void onClick(View v) {
				Intent setnfc = new Intent(Settings.ACTION_NFC_SETTINGS);
				startActivity(setnfc);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}

	/**
	 * Runs on return from the settings screen; the UI thread is paused 800 ms before the adapter
	 * state is read, and this screen stays open until NFC is found on.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (!mNfcAdapter.isEnabled()) {
			Toast.makeText(SettingActivity.this, "您的手机NFC功能仍未打开，请打开设置!",
					Toast.LENGTH_LONG).show();
		} else {
			Intent mainIntent = new Intent(SettingActivity.this,
					NFCScanActivity.class);
			startActivity(mainIntent);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

	}

}
