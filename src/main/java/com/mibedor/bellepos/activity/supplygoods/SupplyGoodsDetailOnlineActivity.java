/*
 * Shows one online supply bill received as the "SupplyGoods" extra. Header fields are filled from
 * that object at once. The bill's detail lines are then fetched by bill number and shardingFlag,
 * through HttpEngine or AsyncHttpUtil depending on the "isHttpsss" preference. Both paths end in
 * handleGetDataSuccess, which parses the reply with Gson. It recomputes the totals from the lines,
 * sorts them by brand name and gives them to the adapter. The screen is read-only: the confirm
 * button is hidden and click does nothing.
 */
package com.mibedor.bellepos.activity.supplygoods;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.supplygoods.SupplyGoodsDetailOnlineAdapter;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoods;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线上补单详情
 */
public class SupplyGoodsDetailOnlineActivity extends BaseActivity {
	private static final String TAG = SupplyGoodsDetailOnlineActivity.class.getSimpleName();
	private TitleBarView titleBarView;
	private SupplyGoods mSupplyGoods;
	private TextView bill_no_tv;//单据
	private TextView amount_tv;//补货数量
	private TextView notify_amount_tv;//通知数量
	private TextView operator_user_tv;//操作员
	private TextView supply_goods_user_tv;//补货人员
	private TextView create_date_tv;//创建日期
	private ListView lv;
	private Button confirm_btn;//确定按钮
	/**
	 * Read from preferences in initData before the request and sent unchanged with both request
	 * paths.
	 */
	private String shardingFlag;
	private SupplyGoodsDetailOnlineAdapter mSupplyGoodsDetailOnlineAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_goods_detail_online);
		initTitleView();
		initView();
		initData();
	}

	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleView);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText(getString(R.string.SupplyGoodsDetail));
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SupplyGoodsDetailOnlineActivity.this.finish();
			}
		});
	}

	@Override
	protected void initView() {
		bill_no_tv = (TextView) findViewById(R.id.bill_no_tv);//单据
		amount_tv = (TextView) findViewById(R.id.amount_tv);//补货数量
		notify_amount_tv = (TextView) findViewById(R.id.notify_amount_tv);//通知数量
		operator_user_tv = (TextView) findViewById(R.id.operator_user_tv);//操作员
		supply_goods_user_tv = (TextView) findViewById(R.id.supply_goods_user_tv);
		create_date_tv = (TextView) findViewById(R.id.create_date_tv);//创建日期
		lv = (ListView) findViewById(R.id.lv);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);//确定按钮
		// Hidden because this screen only displays a bill.
		confirm_btn.setVisibility(View.GONE);
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// The extra must be present; every following line reads from it.
		mSupplyGoods = (SupplyGoods) getIntent().getSerializableExtra("SupplyGoods");
		bill_no_tv.setText(getString(R.string.billNo2)+mSupplyGoods.getBillNo());
		amount_tv.setText(getString(R.string.SupplyGoodsAmount)+mSupplyGoods.getAmount()+getString(R.string.piece));
		notify_amount_tv.setText(getString(R.string.SupplyGoodsNotify)+mSupplyGoods.getNotifyAmount()+getString(R.string.piece));
		operator_user_tv.setText(getString(R.string.Operator)+"："+mSupplyGoods.getCreateUser());
		supply_goods_user_tv.setText(getString(R.string.SupplyGoodsUser)+"："+mSupplyGoods.getOperatorUse());
		// These header totals come from the passed object and are replaced once detail lines
		// arrive.
		create_date_tv.setText(getString(R.string.AddDate)+"："+mSupplyGoods.getCreateTime());
		
		// Starts with an empty list so the ListView has an adapter before the response comes in.
		mSupplyGoodsDetailOnlineAdapter = new SupplyGoodsDetailOnlineAdapter(this, new ArrayList<SupplyGoodsDetailDto>());
		lv.setAdapter(mSupplyGoodsDetailOnlineAdapter);
		shardingFlag=PreferenceUtils.getPrefString(SupplyGoodsDetailOnlineActivity.this, "shardingFlag", "");
		getSupplyGoodsDetail();
	}
	
	/**
	 * 按品牌名称排序
	 */
	private void refreshlistview(List<SupplyGoodsDetailDto> list) {
		// Sorts the caller's list in place, so the list then given to the adapter is already
		// ordered; String.compareTo orders by character code, so "Z" comes before "a".
		Collections.sort(list,new Comparator<SupplyGoodsDetailDto>() {
			@Override
			public int compare(SupplyGoodsDetailDto lhs,SupplyGoodsDetailDto rhs) {
				return lhs.getGoodsBrandName().compareTo(rhs.getGoodsBrandName());
			}
		});
	}

	@Override
	protected void click(View v) {

	}
	/**
	 * 查询补货单据明细
	 */
	private void getSupplyGoodsDetail(){
		// Without a network only a toast is shown; no dialog is started and the list stays empty.
		if(!NetUtil.isNetworkAvailable(SupplyGoodsDetailOnlineActivity.this)){
			ToastUtil.toasts(this, getString(R.string.noNetwork));
		}else{
			boolean isHttps=PreferenceUtils.getPrefBoolean(SupplyGoodsDetailOnlineActivity.this, "isHttpsss", false);
			// The dialog is started once here; each request path dismisses it itself.
			startProgressDialog();
			if(isHttps){
				getSupplyGoodsDetailHttps();
			}else{
				getSupplyGoodsDetailHttp();
			}
		}
	}
	private void getSupplyGoodsDetailHttps(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("billNo", mSupplyGoods.getBillNo());
		params.put("shardingFlag", shardingFlag);
		HttpEngine.getInstance(SupplyGoodsDetailOnlineActivity.this).getSupplyGoodsDetail(params, new HttpListener<JSONObject>() {
			@Override
			public void success(JSONObject jsonObject) {
				// On this path the dialog is dismissed in both success and fail.
				dismissProgressDialog();
				handleGetDataSuccess(jsonObject);
			}
			@Override
			public void fail(String error) {
				dismissProgressDialog();
				showToast(error);
			}
		});
	}
	private void getSupplyGoodsDetailHttp(){
		RequestParams params = new RequestParams();
		params.put("billNo", mSupplyGoods.getBillNo());
		params.put("shardingFlag", shardingFlag);
		// The relative path is turned into a full address by UrlConstants.getUrl; the dialog is
		// dismissed in finish rather than in success or fail, and an array reply is ignored.
		AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/sell_repair_goods/detail/list"), params, new AsyncHttpUtil.JsonHttpHandler(){

			@Override
			public void start() {

			}

			@Override
			public void success(JSONArray res) {

			}

			@Override
			public void success(JSONObject res) {
				handleGetDataSuccess(res);
			}

			@Override
			public void finish() {
				dismissProgressDialog();
			}

			@Override
			public void fail(Throwable e) {
				// Only the error text is shown here; the dialog closes in finish.
				showToast(e.getLocalizedMessage());
			}
		});
	}
	private void handleGetDataSuccess(JSONObject jsonObject){
		// A null reply is treated as no data and nothing on screen changes.
		if(jsonObject == null){
			showToast(getString(R.string.noDataReturn));
		}else{
			String errorMessage = jsonObject.optString("errorMessage");
			int errorCode = jsonObject.optInt("errorCode");
			// errorCode 0 means success; optInt returns 0 when the key is missing, so a reply
			// without errorCode takes the success branch.
			switch (errorCode) {
			case 0:
				ResultVo<List<SupplyGoodsDetailDto>> supplyGoodsDetailResultVo = new ResultVo<>();
				Gson gson = new Gson();
				// The whole reply is parsed again with Gson; the TypeToken keeps the list element
				// type so getData yields SupplyGoodsDetailDto items.
				supplyGoodsDetailResultVo = gson.fromJson(jsonObject.toString(), new TypeToken<ResultVo<List<SupplyGoodsDetailDto>>>(){}.getType());
				List<SupplyGoodsDetailDto> list = supplyGoodsDetailResultVo.getData();
				int amount = 0;
				int notifyAmount = 0;
				// Totals are summed from the lines, for example counts 3 and 5 give an amount of
				// 8; they overwrite the values on mSupplyGoods in memory and the header text.
				if (list != null && list.size()>0) {
					for (SupplyGoodsDetailDto mSupplyGoodsDetail : list) {
						amount = amount+mSupplyGoodsDetail.getSupplyGoodsCount();
						notifyAmount = notifyAmount+mSupplyGoodsDetail.getSupplyGoodsNotifyCount();
					}
					mSupplyGoods.setAmount(amount);
					mSupplyGoods.setNotifyAmount(notifyAmount);
					amount_tv.setText(getString(R.string.SupplyGoodsAmount)+mSupplyGoods.getAmount()+getString(R.string.piece));
					notify_amount_tv.setText(getString(R.string.SupplyGoodsNotify)+mSupplyGoods.getNotifyAmount()+getString(R.string.piece));
					refreshlistview(list);
					mSupplyGoodsDetailOnlineAdapter.updateListView(list);
				} else {
					// An empty or missing list keeps the header values from the passed bill.
					showToast(getString(R.string.NotGoodsDetailData));
				}
				break;
			default:
				// Any nonzero code shows the server's errorMessage, which optString gives as "" if
				// absent.
				showToast(errorMessage);
				break;
			}
		}
	}
}
