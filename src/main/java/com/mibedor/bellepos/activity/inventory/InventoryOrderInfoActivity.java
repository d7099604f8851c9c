/*
 * Shows the header of one stock-count bill passed in the "data" extra, downloads its detail rows
 * from the server, and shows the summed inventory, real and difference quantities. loadData picks
 * the plain HTTP path or the HttpEngine path from a stored preference. Both paths need the
 * organTypeNo and shopNo preferences and route their result to handelLoadDataSuccess or
 * handleLoadDataFail. The parsed rows are kept in the static bDtlDtos, which
 * InventoryDetailsDiffActivity reads through getBillDetails, and tapping the quantity labels opens
 * the detail pages. initView must run before loadData, since it sets bill.
 */
package com.mibedor.bellepos.activity.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.TimeUtil;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点单详情页面
 * 
 */
public class InventoryOrderInfoActivity extends BaseActivity {
	private TitleBarView titleBarView;
	private TextView inventoryView;
	private TextView realQtyView;
	private TextView diffQtyView;
	private TextView adjustView;
	/**
	 * Totals summed over the downloaded rows; they start at zero and are only added to in
	 * handelLoadDataSuccess.
	 */
	private int invQty;
	private int realQty;
	private int diffQty;
	private BillCheckstkDto bill;
	/**
	 * Rows of the last successful load, shared with other pages through getBillDetails; null
	 * before a load finishes and after this page is destroyed.
	 */
	public static List<BillCheckstkDtlDto> bDtlDtos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_info);
		
		initTitleView();
		initView();
		loadData();
	}

	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setTitleText(R.string.inventory_info);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setBtnRight(R.drawable.exchange_bg);
		titleBarView.setBtnLeftOnclickListener(this);
	}

	protected void initView() {

		bill = (BillCheckstkDto) getIntent().getSerializableExtra("data"); // 获得传过来的单据

		String billNo = String.format(getResString(R.string.order_no), bill.getBillNo()); // 获得单号并格式化
		// A missing check date is passed to TimeUtil.getData as 0.
		String time = String.format(getResString(R.string.order_date), TimeUtil.getData(bill.getCheckDate()== null ? 0 : bill.getCheckDate())); // 获得盘点时间

		String person = String.format(getResString(R.string.order_person), bill.getMerchandiser()); // 获得采购员并格式化
		String status = String.format(getResString(R.string.order_status), bill.getStatusName()); // 状态并格式化
		String area = String.format(getResString(R.string.order_area), bill.getCheckTypeName()); // 获得盘点类型并格式化
		String remark = String.format(getResString(R.string.order_remark), bill.getRemark()); // 获得备注并格式化

		// The quantity labels first show their format with an empty value, and get their numbers
		// once the details are loaded.
		String invQty = String.format(getResString(R.string.order_invqty), ""); // 盘点数
		String realQty = String.format(getResString(R.string.order_realqty), ""); // 实盘数
		String diffQty = String.format(getResString(R.string.order_diffqty), ""); // 盘点-实盘
		String adjust = String.format(getResString(R.string.order_adjust), ""); // 调整数

		((TextView) findViewById(R.id.order_info_no)).setText(billNo);
		((TextView) findViewById(R.id.order_info_time)).setText(time);
		((TextView) findViewById(R.id.order_info_person)).setText(person);
		((TextView) findViewById(R.id.order_info_area)).setText(area);
		((TextView) findViewById(R.id.order_info_status)).setText(status);
		((TextView) findViewById(R.id.order_info_remark)).setText(remark);

		inventoryView = (TextView) findViewById(R.id.order_info_invQty);
		realQtyView = (TextView) findViewById(R.id.order_info_realQty);
		diffQtyView = (TextView) findViewById(R.id.order_info_diffQty);
		adjustView = (TextView) findViewById(R.id.order_info_adjust);

		inventoryView.setText(invQty);
		realQtyView.setText(realQty);
		diffQtyView.setText(diffQty);
		adjustView.setText(adjust);

		// Only the three quantity labels react to taps; the adjust label stays plain.
		inventoryView.setOnClickListener(this);
		realQtyView.setOnClickListener(this);
		diffQtyView.setOnClickListener(this);

	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.order_info_realQty:// 跳转到实盘明细
			toDetailView("real");
			break;
		case R.id.order_info_invQty:// 跳转到库存明细
			toDetailView("inventory");
			break;
		case R.id.order_info_diffQty:// 查看差异商品明细吧
			// Opens the filtered list without extras; that page reads bDtlDtos directly, so it
			// shows rows only after this load has succeeded.
			startActivity(new Intent().setClass(InventoryOrderInfoActivity.this, InventoryDetailsDiffActivity.class));
			break;
		}
	}

	private void toDetailView(String action) {
		Intent intent = new Intent();
		intent.setAction(action); // set跳转的行为
		intent.setClass(this, InventoryDetailsActivity.class);
		startActivity(intent);
	}

	/**
	 * 联网获取数据
	 */
	private void loadData()
	{
		// Without a bill or a network, nothing is requested and the quantity labels keep their
		// empty values.
		if (bill != null && NetUtil.isNetworkAvailable(this)) {
			// The preference key is read as it stands; a missing value means the plain HTTP path.
			boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
			if (isHttps) {
				loadDataHttps();
			} else {
				loadDataHttp();
			}
		}
	}

    /**
     * http方式查询网络
     */
    void loadDataHttp() {
        if (NetUtil.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.add("billNo", bill.getBillNo());
			/* 零售店铺分类 */
			String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
			// Both store preferences must be present; a missing one shows a toast, logs an error
			// and sends no request.
			if (TextUtils.isEmpty(organTypeNo)) {
				ToastUtil.toasts(this,R.string.organTypeNoIsNull);
				Logger.e(TAG, getString(R.string.organTypeNoIsNull));
				return;
			}
			params.put("organTypeNo", organTypeNo);

            String shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
            if (TextUtils.isEmpty(shopNo)) {
                ToastUtil.toasts(this,R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
                return;
            }

            params.put("shopNo", shopNo);
            // The progress dialog for this path is opened by the handler's start callback, not
            // here.
            AsyncHttpUtil.get(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/find_check_stk_dtl"), params, getDetailsHandler);
        }
    }

    private AsyncHttpUtil.JsonHttpHandler getDetailsHandler = new AsyncHttpUtil.JsonHttpHandler() {
		@Override
		public void success(JSONObject object)
		{
			handelLoadDataSuccess(object);
		}
		
		// A response that is a bare array is ignored here and is not passed to the parser.
		@Override
		public void success(JSONArray jsonArray)
		{

		}

		@Override
		public void start()
		{
			startProgressDialog();
		}

		// The dialog is closed by the success and failure paths instead of here.
		@Override
		public void finish()
		{

		}

		@Override
		public void fail(Throwable error)
		{
			handleLoadDataFail();
		}
	};
	
	/**
	 * https方式联网查询
	 */
	void loadDataHttps()
	{
		if (NetUtil.isNetworkAvailable(this)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("billNo", bill.getBillNo());

			/* 零售店铺分类 */
			String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
			if (TextUtils.isEmpty(organTypeNo)) {
				ToastUtil.toasts(this,R.string.organTypeNoIsNull);
				Logger.e(TAG, getString(R.string.organTypeNoIsNull));
				return;
			}
			params.put("organTypeNo", organTypeNo);

			/* 店铺id */
			String shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
			if (TextUtils.isEmpty(shopNo)) {
				ToastUtil.toasts(this,R.string.shopNoisNull);
				Logger.e(TAG, getString(R.string.shopNoisNull));
				return;
			}
			params.put("shopNo", shopNo);

			// Unlike the plain HTTP path, the dialog is opened here before the request is sent.
			startProgressDialog();
            HttpEngine.getInstance(this).getInvOrderDetails(params, getDetailsListener);

		}
	}
	
	private HttpListener getDetailsListener = new HttpListener<JSONObject>() {
		@Override
		public void success(JSONObject json)
		{
            handelLoadDataSuccess(json);
		}

		@Override
		public void fail(String msg)
		{

            handleLoadDataFail();
		}
	};

	/**
	 * 查询成功
	 */
	void handelLoadDataSuccess(JSONObject json) {
		try {
			// getJSONArray throws JSONException when "data" is missing or not an array, which ends
			// in handleLoadDataFail.
			JSONArray jsonArray = json.getJSONArray("data");
			if (jsonArray != null) {
				// A new list replaces the shared one before parsing, so a failure midway leaves it
				// holding the rows parsed so far.
				bDtlDtos = new ArrayList<BillCheckstkDtlDto>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					BillCheckstkDtlDto bill = new BillCheckstkDtlDto();
					// Fields read with get* are required, and a missing one throws JSONException;
					// fields behind isNull checks are optional and stay unset when absent or null.
					bill.setId(obj.getString("id"));
					bill.setBillNo(obj.getString("billNo"));
					bill.setSkuNo(obj.getString("skuNo"));
					if(!obj.isNull("barcode")){
						bill.setBarcodes(obj.getString("barcode"));
					}
					bill.setSeqId(obj.getInt("seqId"));
					bill.setItemNo(obj.getString("itemNo"));
					bill.setItemCode(obj.getString("itemCode"));
					bill.setItemName(obj.getString("itemName"));
					bill.setColorNo(obj.getString("colorNo"));
					bill.setColorName(obj.getString("colorName"));
					bill.setBrandNo(obj.getString("brandNo"));
					bill.setBrandName(obj.getString("brandName"));
					bill.setCategoryNo(obj.getString("categoryNo"));
					bill.setSizeKind(obj.getString("sizeKind"));
					bill.setSizeNo(obj.getString("sizeNo"));
					bill.setOrderUnitNo(obj.getString("orderUnitNo"));
					bill.setOrderUnitName(obj.getString("orderUnitName"));
					if(!obj.isNull("locationNo")){
						bill.setLocationNo(obj.getString("locationNo"));
					}
					if(!obj.isNull("inventoryQty")){
						bill.setInventoryQty(obj.getInt("inventoryQty"));
					}
					if(!obj.isNull("realQty")){
						bill.setRealQty(obj.getInt("realQty"));
					}
					if(!obj.isNull("diffQty")){
						bill.setDiffQty(obj.getInt("diffQty"));
					}
					if(!obj.isNull("sizeNoInQtys")){
						bill.setSizeNoInQtys(obj.getString("sizeNoInQtys"));
					}
					if(!obj.isNull("cost")){
						bill.setCost(obj.getString("cost"));
					}
					if(!obj.isNull("totalCost")){
						bill.setTotalCost(obj.getString("totalCost"));
					}
					bill.setCreateUser(obj.getString("createUser"));
					bill.setCreateTime(obj.getLong("createTime"));
					bill.setUpdateUser(obj.getString("updateUser"));
					bill.setUpdateTime(obj.getLong("updateTime"));
					if(!obj.isNull("groupNo")){
						bill.setGroupNo(obj.getString("groupNo"));
					}
					bill.setTerminalNo(obj.getString("terminalNo"));
					bill.setMerchandiser(obj.getString("merchandiser"));
					bDtlDtos.add(bill);

					realQty += bill.getRealQty();
					invQty += bill.getInventoryQty();
					// Difference is real minus inventory: real 5 with inventory 8 adds -3, so
					// shortages and surpluses cancel in the total.
					diffQty += bill.getRealQty() - bill.getInventoryQty();
				}
				// Labels are updated only after every row parses; a JSONException leaves them at
				// their empty values.
				realQtyView.setText(String.format(getResString(R.string.order_realqty), realQty));
				diffQtyView.setText(String.format(getResString(R.string.order_diffqty), diffQty));
				inventoryView.setText(String.format(getResString(R.string.order_invqty), invQty));
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
			}
		} catch (JSONException e) {
			handleLoadDataFail();
			e.printStackTrace();
		}

	}
	
	/**
	 * 加载数据失败
	 */
	void handleLoadDataFail()
	{
		// Shared by both network paths and by parse errors.
		dismissProgressDialog();
		ToastUtil.toasts(getApplicationContext(), R.string.load_error);
	}

	/**
	 * Returns the shared list itself, so callers see null until a load succeeds.
	 */
	public static List<BillCheckstkDtlDto> getBillDetails() {
		return bDtlDtos;
	}

	@Override
	protected void onDestroy()
	{
		// Clearing and dropping the shared list means pages opened later get null from
		// getBillDetails.
		if (bDtlDtos != null)
		{
			bDtlDtos.clear();
			bDtlDtos = null;
		}
		super.onDestroy();
	}
}
