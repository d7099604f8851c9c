/*
 * Lets the user pick a sale wildcard and enter a VIP card number, then hands both back to the
 * caller. The wildcard travels in and out through FlashIntentUtils, while the card number arrives
 * as the VIP_CARD extra and returns in the result intent under the same key. The card field can be
 * filled by typing, from the camera scan screen (request 1), or by the hardware scanner listener;
 * the wildcard is chosen on a separate screen (request 0). The scanner helper is created in
 * onCreate and receives the resume, pause and destroy callbacks.
 */
package com.mibedor.bellepos.activity.sales;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

/**
 * 顾客信息
 */
public class CustomerInformationActivity extends BaseActivity {
	/**
	 * Key for the incoming card number, the returned one, and the scan screen's result read in
	 * onActivityResult.
	 */
	public static final String VIP_CARD = "VIP_CARD";
	private SaleWildcardDto saleWildCard;
	private TextView wildcard;
	private EditText vipCard;
	private String vipCardNo = "";
	private BarcodeScanCommon barcodeScanCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_information);
		// Must run before initView, which shows the wildcard's name only when this is not null.
		saleWildCard=(SaleWildcardDto) FlashIntentUtils.getInstance().getExtra();
		vipCardNo=getIntent().getStringExtra(VIP_CARD);
		initTitleView();
		initView();
		// Catches Error, so a device without a scanner only gets a toast; barcodeScanCommon then
		// stays null, which is why each lifecycle method checks it.
		try {
			barcodeScanCommon=new BarcodeScanCommon(this,false,resultListener);
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
	}

	@Override
	protected void initTitleView() {
		SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
		titleBarView.changeBackground(R.drawable.off_line_bg);
		titleBarView.setSearchVisible(View.GONE);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle("顾客信息");
		titleBarView.setLeftOnclickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				CustomerInformationActivity.this.finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}

	@Override
	protected void initView() {
		ImageView outImg = (ImageView) findViewById(R.id.imgView);
		outImg.setOnClickListener(this);		
		ImageView sweepImg = (ImageView) findViewById(R.id.sweepImg);
		sweepImg.setOnClickListener(this);
		wildcard = (TextView) findViewById(R.id.wildcard);
		if (saleWildCard != null) {
			wildcard.setText(saleWildCard.getWildcardName());
		}
		Button sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		vipCard = (EditText) findViewById(R.id.vipCard);
		if (!TextUtils.isEmpty(vipCardNo)) {
			vipCard.setText(vipCardNo);
		}
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.imgView:
			Intent intent = new Intent(CustomerInformationActivity.this,
					SaleWildCardActivity.class);
			// Gives the picker the current wildcard; its choice comes back through the same holder
			// in onActivityResult.
			FlashIntentUtils.getInstance().putExtra(saleWildCard);
			startActivityForResult(intent, 0);
			break;
		case R.id.sureBtn:
			// Shadows the field; whatever is typed, even nothing, is returned.
			String vipCardNo = vipCard.getEditableText().toString();
			FlashIntentUtils.getInstance().putExtra(saleWildCard);
			Intent i=new Intent();
			i.putExtra(CustomerInformationActivity.VIP_CARD, vipCardNo);
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.sweepImg:
			Intent intent2 = new Intent(CustomerInformationActivity.this,
					CaptureActivity.class);
			intent2.putExtra("flag", 3);
			startActivityForResult(intent2, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing, so the previous wildcard and card number stay.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				saleWildCard =(SaleWildcardDto) FlashIntentUtils.getInstance().getExtra();
				// A null extra clears the label, so the picker can remove the wildcard.
				if (saleWildCard==null) {
					wildcard.setText("");
				}else{
					wildcard.setText(saleWildCard.getWildcardName());
				}

			}
			else if (requestCode == 1) {
				String result = data.getStringExtra(CustomerInformationActivity.VIP_CARD);
				if (result != null) {
					vipCardNo=result;
					vipCard.setText(vipCardNo);
					// Puts the cursor after the last digit so further typing appends.
					vipCard.setSelection(vipCardNo.length());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		if (barcodeScanCommon!=null) {
			barcodeScanCommon.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (barcodeScanCommon!=null) {
			barcodeScanCommon.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (barcodeScanCommon!=null) {
			barcodeScanCommon.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Hardware scanner callback; empty reads are ignored so they do not wipe a typed number.
	 */
	private OnScanResultListener resultListener=new OnScanResultListener() {
		@Override
		public void onResult(String barcodeStr) {
			if (!TextUtils.isEmpty(barcodeStr)) {
				vipCardNo=barcodeStr;
				vipCard.setText(vipCardNo);
				vipCard.setSelection(vipCardNo.length());
			}
		}
	};

}
