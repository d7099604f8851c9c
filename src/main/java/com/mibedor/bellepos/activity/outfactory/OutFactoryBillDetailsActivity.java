/*
 * Shows one outbound-to-factory bill. The bill comes from the launching Intent under "bill" and
 * fills a header view above a list. A network request keyed by the bill's number and sharding flag
 * then loads the bill's detail rows into that list. onCreate runs title setup, view setup and data
 * setup in that order, because initData writes into the header and list that initView creates. The
 * list and adapter share mList, and the HTTP listener refills mList and asks the adapter to
 * refresh. Without a bill the header stays blank and no request is made.
 */
package com.mibedor.bellepos.activity.outfactory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.NetUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.outfactory.OutFactoryDetailsAdapter;
import com.mibedor.bellepos.bean.outfactory.OutFactoryBillBean;
import com.mibedor.bellepos.bean.outfactory.OutFactoryDetailsBean;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutFactoryBillDetailsActivity extends BaseActivity {

	private ListView mListView;
	private View mHeadView;
	private OutFactoryDetailsAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is cleared and refilled only by a successful response
	 * that holds at least one row.
	 */
	private List<OutFactoryDetailsBean> mList = new ArrayList<OutFactoryDetailsBean>();
	private OutFactoryBillBean mBill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_factory_details);
		Intent intent = getIntent();
		if(intent != null){
			// Stays null when the extra is missing; setHeadViewData and getHttpDetails both return
			// early in that case.
			mBill = (OutFactoryBillBean) getIntent().getSerializableExtra("bill");
		}
		initTitleView();
		initView();
		initData();
	}

	private void initData() {
		setHeadViewData();
		mAdapter = new OutFactoryDetailsAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		// Runs after the adapter is attached, so the listener's updateListView call has a list to
		// refresh.
		getHttpDetails();
	}

	private void getHttpDetails() {
		if (mBill == null)
			return;

		if (NetUtil.isNetworkAvailable(this)) {

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("billNo", mBill.getBillNo());
			params.put("shardingFlag", mBill.getShardingFlag());
			// The dialog is dismissed in both success and fail of onGetBillDetailsListener.
			// Without a network only a toast appears and no dialog is shown.
			startProgressDialog();
			HttpEngine.getInstance(this).getOutFactoryBillInfo(params, onGetBillDetailsListener);
		} else {
			showToast(getString(R.string.noNetwork));
		}
	}

	private void setHeadViewData() {
		if (mBill == null)
			return;
		setTextViewText(R.id.of_main_billNo, mBill.getBillNo());
		// Status label: applyType 1 shows the tbc string. Any other applyType shows twc, followed
		// by "-" and Residual when returnFactoryType is 0, by a fixed literal suffix when it is 1,
		// and alone for any other value. For example, applyType 2 with returnFactoryType 0 yields
		// twc + "-" + Residual.
		if (mBill.getApplyType() == 1) {
			setTextViewText(R.id.of_main_status1, getString(R.string.of_search_tbc));
		} else {
			if (mBill.getReturnFactoryType() == 0) {
				setTextViewText(R.id.of_main_status1, getString(R.string.of_search_twc) + "-" + getString(R.string.Residual));
			} else if (mBill.getReturnFactoryType() == 1) {
				setTextViewText(R.id.of_main_status1, getString(R.string.of_search_twc) + "-返修");
			} else {
				setTextViewText(R.id.of_main_status1, getString(R.string.of_search_twc));
			}
		}
		setTextViewText(R.id.of_main_status2, mBill.getStatusStr());
		setTextViewText(R.id.of_main_details_store, getString(R.string.of_details_head_supplier) + "：" + mBill.getSupplierName());
		setTextViewText(R.id.of_main_details_commit_date, getString(R.string.of_details_head_submitTime) + "：" + mBill.getSubmitTime());
		setTextViewText(R.id.of_main_details_send_date, getString(R.string.of_details_head_sendTime) + "：" + mBill.getDeliverTime());
		setTextViewText(R.id.of_main_details_submit_user, getString(R.string.of_details_head_submitter) + "：" + mBill.getSubmitUser());
		setTextViewText(R.id.of_main_details_send_user, getString(R.string.of_details_head_consigner) + "：" + mBill.getDeliverUser());
		setTextViewText(R.id.of_main_details_remark, mBill.getRemark());
		setTextViewText(R.id.of_main_details_address, mBill.getFactoryZoneAddress());
	}

	/**
	 * Looks the view up inside the inflated header, not the activity layout, and writes "" for
	 * null or empty text.
	 */
	private void setTextViewText(int resId, String text) {
		((TextView) mHeadView.findViewById(resId)).setText(TextUtils.isEmpty(text) ? "" : text);
	}

	private HttpListener onGetBillDetailsListener = new HttpListener<JSONObject>() {

		@Override
		public void success(JSONObject result) {
			try {
				dismissProgressDialog();
				// A non-success errorCode shows dataErry followed by errorMessage; the message
				// first passes through JChineseConvertor when isTW reports true.
				int code = result.optInt("errorCode");
				if (code != Constant.ErrorCode.SUCCESS) {
					String error = result.optString("errorMessage");
					if (MD5Util.isTW(getApplicationContext())) {
						error = MD5Util.JChineseConvertor(error);
					}
					showToast(getString(R.string.dataErry) + error);
				} else {
					// getJSONArray throws JSONException when "data" is absent or not an array,
					// which lands in the catch that shows uploadNull. An empty array shows the
					// same toast and leaves the previous rows in place.
					JSONArray array = result.getJSONArray("data");
					if (array != null && array.length() > 0) {
						mList.clear();
						for (int i = 0; i < array.length(); i++) {
							// Each element is turned back into a string and parsed with Gson into
							// an OutFactoryDetailsBean.
							mList.add(GsonImpl.get().toObject(array.get(i).toString(), OutFactoryDetailsBean.class));
						}
						mAdapter.updateListView(mList);
					} else {
						showToast(R.string.uploadNull);
					}
				}
			} catch (JSONException e) {
				showToast(R.string.uploadNull);
				e.printStackTrace();
			} catch (NullPointerException e) {
				showToast(R.string.uploadNull);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void fail(String error) {
			showToast(error);
			dismissProgressDialog();
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.of_main_details_listView);
		// Inflated with a null parent, then added as a non-selectable header. initView runs before
		// initData, so the header is added before setAdapter, which older platform ListView
		// versions require.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_out_factory_details_head, null);
		mListView.addHeaderView(mHeadView, null, false);
	}

	@Override
	protected void initTitleView() {
		TitleBarView title = (TitleBarView) findViewById(R.id.title).findViewById(R.id.title_bar);
		title.setTitleText(getString(R.string.out_factory_details_title));
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		// The title bar's left button closes the screen.
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

}
