/*
 * Shows one delivery bill's lines for online receiving. The bill passed in the intent extra
 * "goodsinto" fills the header fields and supplies the keys for a server request, and the returned
 * lines are listed sorted by item code. A stored flag picks between two request paths, and both
 * end in handleFindBillDeliveryDtlSuccess or handleFindBillDeliveryDtlFail. The show-difference
 * button switches between dropping lines whose sent-out and checked quantities match and reloading
 * everything through initDate. The field billDeliveryDtls holds the current lines and is shared by
 * the response handler and that button.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.takedelivery.TakeDeliveryAlreadyAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线收货详情界面
 */
public class TakeDeliveryOnLineActivity extends BaseActivity {
	
	private static final String TAG = "TakeDeliveryOnLineActivity";
	private View score_head;
	private TitleBarView title;
	/**只显示差异数Button*/
	private Button showdifferencebtn;
	/**单据获取列表项TV*/
	private TextView goodsstate_textview, billNotextview, date_textview, goodssum_textview, address_textview;

	/** 展示数据控件 */
	private ListView listView;
	/**
	 * True while the full list is shown and the button offers the difference filter; each click
	 * flips it.
	 */
	private Boolean showDiff = true;
	// 单据明细
	private BillDeliveryDtl billDeliveryDtl;

	// 单据集合
	private List<BillDeliveryDtl> billDeliveryDtls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takedelivery_already);
		// initDate writes into the views looked up by initView, so these three calls must keep
		// this order.
		initTitleView();
		initView();
		initDate();
	}

	@Override
	protected void initTitleView() {
		score_head = findViewById(R.id.score_head);
		title = (TitleBarView) score_head.findViewById(R.id.title_bar);
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		title.setTitleText((getString(R.string.takeDelivery_detail)));
	}

	@Override
	protected void initView() {
		showdifferencebtn = (Button) findViewById(R.id.showDifferenceBtn);
		goodsstate_textview = (TextView) findViewById(R.id.goodsstateTv);
		billNotextview = (TextView) findViewById(R.id.billNoTv);
		date_textview = (TextView) findViewById(R.id.dateTv);
		goodssum_textview = (TextView) findViewById(R.id.goodsSumTv);
		address_textview = (TextView) findViewById(R.id.addressTv);
		listView = (ListView) findViewById(R.id.lv);
		listView.setDividerHeight(0);

		showdifferencebtn.setOnClickListener(this);
		// The layout contains an update button that this screen does not use, so it is hidden.
		findViewById(R.id.ycUpdateBtn).setVisibility(View.GONE);
	}
	
	/**
	 * 请求网络成功后，请求服务器返回异步判断参数
	 */
	private AsyncHttpUtil.JsonHttpHandler jsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {
			// Only the plain HTTP path uses this handler, so the progress dialog is started here;
			// the HTTPS path starts it before sending. Without a network only a toast is shown.
			if (!NetUtil.isNetworkAvailable(TakeDeliveryOnLineActivity.this)) {
				showToast(getString(R.string.checkTheNetwork));
			} else {
				startProgressDialog();
			}
		}

		@Override
		public void success(JSONObject response) {
			handleFindBillDeliveryDtlSuccess(response);
		}

		// An array response is ignored, so the list keeps whatever it showed before.
		@Override
		public void success(JSONArray response) {
		}

		@Override
		public void fail(Throwable error) {
			// getMessage() may be null, in which case the fail handler falls back to its default
			// message.
			handleFindBillDeliveryDtlFail(error.getMessage());
		}

		@Override
		public void finish() {
			// Runs after either outcome, so the dialog is dismissed once whether the request
			// succeeded or failed.
			dismissProgressDialog();
		}
	};
	/**
	 * Used by the HTTPS path. This listener has no finish callback, so each branch dismisses the
	 * dialog itself after handling the result.
	 */
	private HttpListener<JSONObject> jsonListener = new HttpListener<JSONObject>() {

		@Override
		public void success(JSONObject response) {
			handleFindBillDeliveryDtlSuccess(response);
			dismissProgressDialog();
		}

		@Override
		public void fail(String error) {
			handleFindBillDeliveryDtlFail(error);
			dismissProgressDialog();
		}
	};
	
	/**
	 * 数据初始化
	 * 
	 */
	private void initDate() {
		BillDeliveryWaitList billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("goodsinto");

		Logger.i(TAG,"goodsinto",billDeliveryWaitList.toString());
		// The stored flag "isHttpsss" (false by default) chooses the HttpEngine request with
		// jsonListener over the AsyncHttpUtil request with jsonHttpHandler.
		boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
		if (isHttps) {
			findBillDeliveryDtlHttps(billDeliveryWaitList);
		} else {
			findBillDeliveryDtlHttp(billDeliveryWaitList);
		}
		// The header is filled right after the request is sent, without waiting for the response.
		billNotextview.setText(billDeliveryWaitList.getBillNo());
		date_textview.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitList.getCreateTime()));
		// Store number and store name are joined with no separator.
		address_textview.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
        String billType = billDeliveryWaitList.getBillTypeStr();
        if (TextUtils.isEmpty(billType)){
            goodsstate_textview.setVisibility(View.GONE);
        }else {
            goodsstate_textview.setText(billType);
        }
        // Statuses 1 and 2 show the sent-out total and status 9 shows the checked total. Any other
        // status leaves the count text unchanged.
        if (billDeliveryWaitList.getStatus() == 1) {
			goodssum_textview.setText(billDeliveryWaitList.getSendOutTotalQty() + getString(R.string.price));
		}
		else if (billDeliveryWaitList.getStatus() == 2) {
			goodssum_textview.setText(billDeliveryWaitList.getSendOutTotalQty() + getString(R.string.price));
		}
		else if (billDeliveryWaitList.getStatus() == 9) {
			goodssum_textview.setText(billDeliveryWaitList.getCheckTotalQty() + getString(R.string.price));
		}
		BillDeliveryWaitList account = (BillDeliveryWaitList) getIntent().getExtras().get("goodsinto");
	}

	/**
	 * 获取入库详情（http）
	 */
	void findBillDeliveryDtlHttp(BillDeliveryWaitList billDeliveryWaitList) {
		// Both request paths send the same keys: billNo, billType as a string, organTypeNo and
		// shopNo from preferences, and shardingFlag.
		RequestParams params = new RequestParams();
		Logger.i(TAG, "billNo", billDeliveryWaitList.getBillNo());
		params.add("billNo", billDeliveryWaitList.getBillNo());
		params.add("billType", "" + billDeliveryWaitList.getBillType());
		String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo",
				"");
		// A missing organTypeNo or shopNo is only logged, and the request still goes out with an
		// empty value.
		if (TextUtils.isEmpty(organTypeNo)){
			Logger.e(TAG,getString(R.string.organTypeNoIsNull));
		}
		params.put("organTypeNo", organTypeNo);
		String shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
		if (TextUtils.isEmpty(shopNo)){
			Logger.e(TAG,getString(R.string.shopNoisNull));
		}
		params.put("shopNo", shopNo);
		params.put("shardingFlag", billDeliveryWaitList.getShardingFlag());
		AsyncHttpUtil.get(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/find_bill_delivery_dtl"), params,
				jsonHttpHandler);
	}

	/**
	 * 获取在线收货明细详情（https）
	 * 
	 * @param billDeliveryWaitList
	 */
	void findBillDeliveryDtlHttps(BillDeliveryWaitList billDeliveryWaitList) {
		// 无网络跳出提示
		if (!NetUtil.isNetworkAvailable(this)) {
			// Without a network no request is sent and no dialog is started.
			showToast(getString(R.string.checkTheNetwork));
		} else {
			startProgressDialog();
			HashMap params = new HashMap<>();
			Logger.i(TAG, "billNo", billDeliveryWaitList.getBillNo());
			params.put("billNo", billDeliveryWaitList.getBillNo());
			params.put("billType", "" + billDeliveryWaitList.getBillType());
			String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo",
					"");
			if (TextUtils.isEmpty(organTypeNo)){
				Logger.e(TAG,getString(R.string.organTypeNoIsNull));
			}
			params.put("organTypeNo", organTypeNo);
			String shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
			if (TextUtils.isEmpty(shopNo)){
				Logger.e(TAG,getString(R.string.shopNoisNull));
			}
			params.put("shopNo", shopNo);
			params.put("shardingFlag", billDeliveryWaitList.getShardingFlag());
			HttpEngine.getInstance(this).findBillDeliveryDtl(params, jsonListener);
		}
	}

	/**
	 * 处理获取入库扫码的详情
	 * 
	 * @param error
	 */
	void handleFindBillDeliveryDtlFail(String error) {
		// String.valueOf lets a null error be logged as "null" instead of throwing.
		Logger.i(TAG, "error", String.valueOf(error));
		showToast(error != null ? error : getString(R.string.getTakeDelivetyDetailFail));
	}

	void handleFindBillDeliveryDtlSuccess(JSONObject jsonObject) {
		ArrayList<BillDeliveryDtl> billDeliveryDtls1 = new ArrayList<>();
		JSONArray data;
		try {
			// optJSONArray returns null when "data" is absent or is not an array. data.length()
			// then throws the NullPointerException caught below, which shows the failure toast.
			data = jsonObject.optJSONArray("data");
			// A fresh list replaces the field on every response, so lines removed by the
			// difference filter come back after a reload.
			billDeliveryDtls = new ArrayList<>();
			for (int i = 0; i < data.length(); i++) {
				// A line that cannot be read is skipped and the remaining lines are kept.
				try {
					// The billDeliveryDtl field ends up holding the last line parsed.
					billDeliveryDtl = GsonImpl.get().toObject(data.get(i).toString(), BillDeliveryDtl.class);
					billDeliveryDtls.add(billDeliveryDtl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			refreshlistview(billDeliveryDtls);
		} catch (NullPointerException e) {
			ToastUtil.toastL(getApplicationContext(),getString(R.string.getTakeDelivetyDetailFail));
			e.printStackTrace();

		}
	}

	/**
	 * Sorts the given list in place by item code in ascending order, then shows it through a new
	 * adapter.
	 */
	private void refreshlistview(List<BillDeliveryDtl> billDeliveryDtl) {
		//重新排序
		Collections.sort(billDeliveryDtl,new Comparator<BillDeliveryDtl>() {
			@Override
			public int compare(BillDeliveryDtl transferDetailDtl1, BillDeliveryDtl transferDetailDtl2) {
				return transferDetailDtl1.getItemCode().compareTo(transferDetailDtl2.getItemCode());
			}
		});

		// 刷新状态列表
		TakeDeliveryAlreadyAdapter adapter = new TakeDeliveryAlreadyAdapter(this, billDeliveryDtl,1);
		// A new adapter replaces the old one on every refresh instead of updating it.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}
	
	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.showDifferenceBtn:
            // The filter removes lines from billDeliveryDtls itself, so the full list can come
            // back only through a new request.
            if (showDiff) {
                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                    Iterator<BillDeliveryDtl> iterator = billDeliveryDtls.iterator();
                    while (iterator.hasNext()) {
                        BillDeliveryDtl transferDetailDtl = iterator.next();
                        int checkQty = transferDetailDtl.getCheckQty();
                        int sendOutQty = transferDetailDtl.getSendOutQty();
                        // Example: sent 5 and checked 5 gives 0, so the line is dropped. Sent 5
                        // and checked 3 gives 2, and sent 3 and checked 5 gives -2; both lines
                        // stay.
                        int diff = sendOutQty - checkQty;
                        if (diff == 0) {
                            iterator.remove();
                        }
                    }
                    refreshlistview(billDeliveryDtls);
                }
                // The button switches to show-all even when no lines were loaded.
                showDiff = false;
                showdifferencebtn.setText(getString(R.string.showAll));
            } else {
                showDiff = true;
                // initDate reads the intent again and requests the lines anew, which rebuilds,
                // sorts and redisplays the full list.
                initDate();
                showdifferencebtn.setText(getString(R.string.showdifference));
            }
            break;
		default:
			break;
		}
	}
}
