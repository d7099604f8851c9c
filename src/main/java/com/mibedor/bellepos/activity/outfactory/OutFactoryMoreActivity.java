/*
 * A search-filter screen for outbound-to-factory bills. Two radio groups store the user's choice
 * in the applyType and status fields, two date views open pickers, and two text fields take a bill
 * number and an express code, either typed or scanned. On OK, if the date range passes checkDate,
 * the values are packed into an OutFactorySearchKeyBean and returned with RESULT_OK under
 * "OutFactorySearchKeyBean". Reset restores the defaults through initData, the same method that
 * sets them at startup.
 */
package com.mibedor.bellepos.activity.outfactory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.outfactory.OutFactorySearchKeyBean;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.FlowRadioGroup;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutFactoryMoreActivity extends BaseActivity implements OnScanResultListener {

	private TextView mDateFromTv;
	private TextView mDateToTv;
	private TextView mKddhTv;
	private TextView mBillNoTv;
	private RadioGroup mRadioGroupType;
	private FlowRadioGroup mRadioGroupStatus;

	/**
	 * -1 means no filter and is returned as null in the search bean; other values come from the
	 * status radio buttons.
	 */
	private int status = -1;
	/**
	 * Follows the same convention as status: -1 for all types, 1 or 2 for the two type choices.
	 */
	private int applyType = -1;
	private BarcodeScanCommon barcodeScanCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_factory_more);

		initTitleView();
		initView();
		initData();
		barcodeScan();
	}

	/**
	 * If construction throws an Error, the field stays null and scanning is unavailable; the
	 * lifecycle methods check for null.
	 */
	private void barcodeScan() {
		try {
			barcodeScanCommon = new BarcodeScanCommon(this, true, this);
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
	}

	private void initData() {
		// The default range runs from DateUtil.getPreviousMonth(30) to the current time.
		mDateFromTv.setText(DateUtil.getPreviousMonth(30));
		mDateToTv.setText(DateUtil.getCurrenttime());
		// Clearing a group may report a checked id of -1, which hits the default branch and
		// changes nothing, so status and applyType are reset explicitly below.
		mRadioGroupType.clearCheck();
		mRadioGroupStatus.clearCheck();
		mKddhTv.setText("");
		mBillNoTv.setText("");
		status = -1;
		applyType = -1;
	}

	@Override
	protected void initView() {
		mDateFromTv = (TextView) findViewById(R.id.datefromTv);
		mDateToTv = (TextView) findViewById(R.id.datetoTv);
		mKddhTv = (TextView) findViewById(R.id.of_search_kddh_et);
		mBillNoTv = (TextView) findViewById(R.id.of_search_billNo_et);

		mRadioGroupType = (RadioGroup) findViewById(R.id.of_search_radioGroup_type);
		mRadioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			@SensorsDataInstrumented
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the chosen button to applyType: tbc gives 1, twc gives 2, and typeAll gives
				// -1.
				switch (checkedId) {
				case R.id.of_search_check_tbc:
					applyType = 1;
					break;
				case R.id.of_search_check_twc:
					applyType = 2;
					break;
				case R.id.of_search_check_typeAll:
					applyType = -1;
					break;
				default:
					break;
				}
				// Reports the change to the analytics helper after the field is updated.
				SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
			}
		});

		mRadioGroupStatus = (FlowRadioGroup) findViewById(R.id.of_search_radioGroup_status);
		mRadioGroupStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			@SensorsDataInstrumented
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each status button sets a fixed code that is sent with the search. The all
				// button sets -1, so picking alreadySend and then all removes the status filter
				// again.
				switch (checkedId) {
				case R.id.of_search_check_all:
					status = -1;
					break;
				case R.id.of_search_check_alreadySend:
					status = 42;
					break;
				case R.id.of_search_check_dsh:
					status = 4;
					break;
				case R.id.of_search_check_ysh:
					status = 3;
					break;
				case R.id.of_search_check_shbtg:
					status = 0;
					break;
				case R.id.of_search_check_received:
						status = 2;
						break;
				case R.id.of_search_check_alreadyOk:
					status = 5;
					break;

				default:
					break;
				}
				SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
			}
		});
		findViewById(R.id.of_search_reset_btn).setOnClickListener(this);
		findViewById(R.id.of_search_ok_btn).setOnClickListener(this);

		mDateFromTv.setOnClickListener(this);
		mDateToTv.setOnClickListener(this);

	}

	@Override
	protected void initTitleView() {
		TitleBarView title = (TitleBarView) findViewById(R.id.title).findViewById(R.id.title_bar);
		title.setTitleText(getString(R.string.of_search_title));
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.datefromTv:
			// The start date uses the previous-week dialog and the end date the plain date dialog;
			// each writes into its own TextView.
			DatePickUtil.showPreviousWeekDateDialog(this, mDateFromTv).show();
			break;
		case R.id.datetoTv:
			DatePickUtil.showDateDialog(this, mDateToTv).show();
			break;
		case R.id.of_search_reset_btn:
			if (isTheButtonCanClick(v, 1500)) {
				initData();
			}
			break;
		case R.id.of_search_ok_btn:
			if (isTheButtonCanClick(v, 1500)) {
				// The dates are trimmed for the check but stored in the bean untrimmed.
				if (DatePickUtil.checkDate(mDateFromTv.getText().toString().trim(), mDateToTv.getText().toString().trim())) {
					Intent data = new Intent();
					OutFactorySearchKeyBean bean = new OutFactorySearchKeyBean();
					bean.setApplyDateEnd(mDateToTv.getText().toString());
					bean.setApplyDateStart(mDateFromTv.getText().toString());
					// Example: typeAll with alreadySend gives applyType null and status "42"; twc
					// with all gives applyType "2" and status null.
					bean.setApplyType(applyType == -1 ? null : String.valueOf(applyType));
					bean.setStatus(status == -1 ? null : String.valueOf(status));
					// An empty bill number or express code field is sent as an empty string, not
					// null.
					bean.setBillNoBox(mBillNoTv.getText().toString());
					bean.setExpressCode(mKddhTv.getText().toString());
					data.putExtra("OutFactorySearchKeyBean", bean);
					setResult(RESULT_OK, data);
					finish();
				} else {
					showToast(getString(R.string.datePickHint));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(String barcodeStr) {
		if (!TextUtils.isEmpty(barcodeStr)) {
			if (checkKDDH(barcodeStr.trim())) {
				// A valid scan goes into the bill number field when that field has focus, and into
				// the express code field otherwise.
				if (mBillNoTv.isFocused()) {
					mBillNoTv.setText(barcodeStr.trim());
				} else {
					mKddhTv.setText(barcodeStr.trim());
				}
			} else {
				showToast(R.string.of_scan_kddh_error);
			}
		}
	}

	private boolean checkKDDH(String kddh) {
		// The whole string must be one or more ASCII letters, digits, underscores or hyphens, so
		// an empty string fails.
		String regexp = "^[0-9a-zA-Z_-]+$";
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(kddh);
		return matcher.matches();
	}

	@Override
	protected void onResume() {
		// Forwards the lifecycle call to the scanner before the superclass call, and skips it when
		// the scanner failed to start.
		if (barcodeScanCommon != null) {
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
