/*
 * Lists a shop's online-warehouse stock entries page by page and lets the user find an entry by
 * scanned or typed barcode, change its quantity with a tap, or delete it with a long press. A
 * barcode is looked up in the local goods database and narrowed to the saved brands. The chosen
 * SKU's item code, brand and size then filter a list request. Every network action checks
 * connectivity first and then goes through either HttpEngine or AsyncHttpUtil depending on the
 * isHttps preference; list loads on both routes end in the shared handleSuccess or handleFail. The
 * fields pageNo and list are shared: a page-1 response replaces the list, load-more appends, and a
 * failed load steps pageNo back.
 */
package com.mibedor.bellepos.activity.onlineinventoryset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.mibedor.bellepos.adapter.onlineinventoryset.OnlineInventoryAdapter;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.onlineinventoryset.OnlineInventoryBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.dialog.SumChangeDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上仓库存
 */
public class OnlineInventoryMainActivity extends BaseActivity {
	private Button addBtn;
	private CustomListView listView;
	private SearchTitleBarView titleBarView;
	private BarcodeScanCommon barcodeScanCommon;
	/**
	 * Read from preferences in initData; shopNo and shardingFlag go into every request, and
	 * brandStr limits which SKUs a barcode may resolve to.
	 */
	private String brandStr, shopNo,shardingFlag;
	/**
	 * Picks the request route for list, delete and save alike; both routes send the same parameter
	 * names.
	 */
	private boolean isHttps;
	private SumChangeDialog changeDialog;
	/**
	 * Page index starting at 1. Scan, keyboard search, the query button, clearing the search box
	 * and refresh set it back to 1.
	 */
	private int pageNo = 1;
	/**
	 * Sent as pageSize on every list request; the footer logic in handleSuccess compares the
	 * server's total against rows loaded so far.
	 */
	public static final int PAGE_SIZE = 30;
	/**
	 * The same list object is handed to the adapter in initView and mutated in place by load,
	 * refresh, delete and save.
	 */
	private List<OnlineInventoryBean> list;
	private OnlineInventoryAdapter adapter;
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// list must exist before initView builds the adapter, and initData must run before the
		// first load so shopNo and shardingFlag are set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_inventory_main);
		list = new ArrayList<>();
		initTitleView();
		initView();
		initData();
		getGoodListMsg(null);
	}

	@Override
	protected void initView() {
		addBtn = (Button) findViewById(R.id.addBtn);
		listView = (CustomListView) findViewById(R.id.lv);
		addBtn.setOnClickListener(this);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadListener(onLoadMoreListener);
		adapter = new OnlineInventoryAdapter(this, list,1);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initTitleView() {
		// 设置标题栏
		titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setSearchHint(getString(R.string.goodsBarcode));
		titleBarView.setTitle("");
		titleBarView.setBtnRight("查询");
		titleBarView.setRightIvOnclickListener(this);
		titleBarView.setLeftOnclickListener(this);
		titleBarView.setOnEditorActionListener(oneditoractionlistener);
		titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
	}

	// 初始化数据
	private void initData() {
		// Preferences are read before the scanner is created, so if the scanner constructor throws
		// an Error they are still set; barcodeScanCommon then stays null, which is why the other
		// handlers null-check it.
		try {
			shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
			shardingFlag = PreferenceUtils.getPrefString(getApplicationContext(), "shardingFlag", "");
			isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
			brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
			barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Forwards lifecycle to the scanner only when its creation succeeded.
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

	private OnScanResultListener resultListener = new OnScanResultListener() {

		@Override
		public void onResult(String str) {
			// The trimmed scan is shown in the search box and pageNo reset before the lookup, so
			// the filtered request asks for page 1 and matches what the user sees.
			String edValue = str.trim();
			titleBarView.setSearchText(edValue);
			pageNo = 1;
			// 通知

				if(checkBarcode(edValue)){
					barcodeScanCommon.notification();
				}else{
					barcodeScanCommon.notificationAlarm();
				}

		}
	};

	/** 扫描权限验证 */
	private boolean checkBarcode(String barcode) {
		// Returns false when the barcode is unknown, none of its SKUs falls in the saved brands,
		// or the lookup throws. Callers use the result to choose the normal or the alarm
		// notification. With one SKU the request goes out at once. With several, true is returned while the choice dialog
		// is still open, and the request is sent when one is picked.
		boolean result = false;
		try {
			// First step of the lookup: every SKU for this barcode, with no brand restriction yet.
			List<GoodsSku> mList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());// 商品，品牌，尺码等关联表查询条件查询
			if (ListUtils.isEmpty(mList)) {
				ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.barcodeNotExit), barcode));
				return result;
			} else {
				// Second step keeps only SKUs whose brand is in the saved brand list, so a barcode
				// can exist locally yet still be rejected here.
				final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(mList, brandStr);
				if (ListUtils.isEmpty(skuList)) {
					ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.transferBarcodeNotRange), barcode));
					return result;
				} else {
					if (skuList.size() == 1) {
						GoodsSku sku = skuList.get(0);
						addBean(sku);
						return true;
					} else {
						// Each option shows brand name and item code, and the tapped index maps
						// straight back to skuList, so both must stay in the same order.
						String[] array = new String[skuList.size()];
						for (int i = 0; i < skuList.size(); i++) {
							array[i] = skuList.get(i).getGoods().getBrandName() + "\n:" + skuList.get(i).getGoods().getCode();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.choose_transfer_brand) + "\n(" + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
						builder.setItems(array,new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,int which) {
								GoodsSku sku = skuList.get(which);
								addBean(sku);
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return result;
		}
		// Reached only after the choice dialog is shown; the request itself waits for the user's
		// pick.
		return true;
	}

	//通过条码进行网络请求
	private void addBean(GoodsSku goodsSku) {
		// Sends a list request filtered to this SKU, using whatever pageNo the caller last set.
		getGoodListMsg(goodsSku);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		// addBtn opens the add screen, back_img closes this one, and title_right runs the search
		// box query.
		case R.id.addBtn:
			gotoExistActivity(AddGoodsInventoryActivitiy.class);
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.title_right:
			String barcode = titleBarView.getSearchText();
			pageNo = 1;
			if (!TextUtils.isEmpty(barcode)) {
				// checkBarcode runs before the null test, so the lookup and request happen even
				// without a scanner; only the sound depends on it.
				if(checkBarcode(barcode) && barcodeScanCommon != null){
					barcodeScanCommon.notification();
				}else if(barcodeScanCommon != null){
					barcodeScanCommon.notificationAlarm();
				}
			} else {
				// An empty search box on the query button reloads the unfiltered list instead.
				getGoodListMsg(null);
			}
			break;
		}
	}

	private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = true;
			// Only the search action is consumed (returns true); other IME actions return false so
			// the default handling still runs.
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				// 得到InputMethodManager的实例
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					// 如果开启则关闭软键盘
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				String ed = titleBarView.getSearchText();
				pageNo = 1; // 重置页码
				// Unlike the query button, an empty box here loads nothing.
				if (!TextUtils.isEmpty(ed)) {
					if(checkBarcode(ed) && barcodeScanCommon != null){
						barcodeScanCommon.notification();
					}else if(barcodeScanCommon != null){
						barcodeScanCommon.notificationAlarm();
					}
				}
				break;
			default:
				result = false;
			}
			return result;
		}
	};

	// 输入搜索框点击X回调
	View.OnClickListener deleteTextClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// Clearing the box drops the filter and reloads page 1 of the full list.
			titleBarView.setSearchText("");
			pageNo = 1;
			getGoodListMsg(null);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private void showDialog(final OnlineInventoryBean bean){
		changeDialog = new SumChangeDialog(OnlineInventoryMainActivity.this, new SumChangeDialog.ChangeListener() {
			@Override
			public void result(boolean isChange, int count) {
				// Accepted quantities are 1 to 9999 inclusive; for example 0 and 10000 only show a
				// toast and nothing is sent.
				if (count <= 0)
					showToast(getString(R.string.SumBigZero));
				else if (count > 9999)
					showToast(getString(R.string.SumMinNine));
				else{
					// The bean carries the new quantity only while the request is built; on success
					// the whole list is reloaded from page 1.
					int oldQty = bean.getUnQty();
					bean.setUnQty(count);
					uploadGoodsList(bean);
					// Both upload routes read the quantity synchronously while building
					// parameters, so restoring it here leaves the row showing the old value if the
					// save fails.
					bean.setUnQty(oldQty);
				}
			}
		}, bean.getUnQty());
		changeDialog.show();
	}

	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Resetting and clearing up front, plus emptying the search box, makes the
			// pull-to-refresh reload the unfiltered first page.
			pageNo = 1;
			list.clear();
			titleBarView.setSearchText("");
			getGoodListMsg(null);
		}
	};
	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Increments before the request; every failure path decrements it again, so a failed
			// load of page 3 leaves pageNo at 2 and the next attempt retries page 3.
			pageNo++;
			isRefresh = false;
			getGoodListMsg(null);
		}
	};

	/**
	 * 商品条码查询
	 *
	 * @param goodsSku
	 */
	private void getGoodListMsg(GoodsSku goodsSku) {
		// The progress dialog is started before the connectivity check so both branches own its
		// dismissal.
		startProgressDialog();
		if (NetUtil.isNetworkAvailable(getApplicationContext())) {
			if (isHttps) {
				getGoodMsgHttps(goodsSku);
			} else {
				getGoodMsgHttp(goodsSku);
			}
		} else {
			dismissProgressDialog();
			// Undoes the load-more increment, e.g. 3 back to 2, and never drops below page 1.
			if (pageNo > 1) pageNo--;
			// Both list spinners are stopped because this method serves both pull-to-refresh and
			// load-more.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
		}
	}

	private void getGoodMsgHttp(GoodsSku goodsSku) {
		RequestParams params = new RequestParams();
		params.put("shopNo", shopNo);
		params.put("pageNo", pageNo);
		params.put("pageSize", PAGE_SIZE);
		params.put("shardingFlag", shardingFlag);
		// With a SKU the server filters by item code, brand and size; without one it returns the
		// shop's whole list.
		if(goodsSku != null ){
			params.put("itemCode", goodsSku.getGoods().getCode());
			params.put("brandNo", goodsSku.getGoods().getBrandNo());
			params.put("sizeNo", goodsSku.getSizeNo());
		}
		// Only the JSONObject callback is handled; the list is rebuilt in handleSuccess.
		AsyncHttpUtil.post(UrlConstants.getUrl(this, "mobile_pos/no_dispatch_stock/list"), params, new AsyncHttpUtil.JsonHttpHandler() {
			@Override
			public void start() {
			}

			@Override
			public void success(JSONObject msg) {
				handleSuccess(msg);
			}

			@Override
			public void success(JSONArray msg) {

			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(Throwable error) {
				if (pageNo > 1) pageNo--;
				handleFail(error.getMessage());
			}
		});
	}

	private void getGoodMsgHttps(GoodsSku goodsSku) {
		// Same parameters as the plain route, passed as a map to HttpEngine.
		Map<String, Object> params = new HashMap<>();
		params.put("shopNo", shopNo);
		params.put("pageNo", pageNo);
		params.put("pageSize", PAGE_SIZE);
		params.put("shardingFlag", shardingFlag);
		if(goodsSku != null ){
			params.put("itemCode", goodsSku.getGoods().getCode());
			params.put("brandNo", goodsSku.getGoods().getBrandNo());
			params.put("sizeNo", goodsSku.getSizeNo());
		}
		HttpEngine.getInstance(this).noDispatchStock(params, new HttpListener<JSONObject>() {
			@Override
			public void success(JSONObject jsonObject) {
				handleSuccess(jsonObject);
			}

			@Override
			public void fail(String error) {
				if (pageNo > 1) pageNo--;
				handleFail(error);
			}
		});
	}

	/**
	 * Shared failure path: dismisses the dialog, stops both spinners and shows the error text.
	 */
	private void handleFail(String err) {
		dismissProgressDialog();
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
		showToast(err);
	}

	private void handleSuccess(JSONObject jsonObject) {
		dismissProgressDialog();
		try {
			// A response without a data object only dismisses the dialog and leaves the list
			// untouched; a missing result array throws and is caught below.
			JSONObject json = jsonObject.optJSONObject("data");
			String errorMessage = jsonObject.optString("errorMessage");
			if (json != null) {
				int total = json.optInt("total");
				JSONArray array = json.getJSONArray("result");
				// The list is cleared only after the new page arrived, so old rows stay visible
				// while loading; later pages append.
				if(pageNo == 1)list.clear();
				for (int i = 0; i < array.length(); i++) {
					Logger.i(TAG, "json", array.get(i).toString());
					OnlineInventoryBean bean = GsonImpl.get().toObject(array.get(i).toString(), OnlineInventoryBean.class);
					list.add(bean);
				}

				// An empty page shows NotSetGoodsData when a search is active, otherwise the
				// server's errorMessage.
				if(array.length()<=0){
					adapter.updateListView(list);
					adapter.notifyDataSetInvalidated();
					listView.hideFooterView();
					if (!TextUtils.isEmpty(titleBarView.getSearchText())) {
						showToast(R.string.NotSetGoodsData);
					}else
						showToast(errorMessage);
				}else {
					adapter.updateListView(list);
					adapter.notifyDataSetInvalidated();
					// Footer stays while rows remain, e.g. total 75: 30 rows after page 1 shows
					// it, 75 rows after page 3 hides it.
					if (total > list.size()) {
						listView.showFooterView();
					} else {
						listView.hideFooterView();
					}
				}
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> arg0, View view, int i, long arg3) {
			// The row's bean goes straight into the quantity dialog; the actual change is made
			// only through the save request.
			OnlineInventoryBean bean = (OnlineInventoryBean) listView.getAdapter().getItem(i);
			showDialog(bean);
			SensorsDataAutoTrackHelper.trackListView(arg0, view, i);
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			final OnlineInventoryBean bean = (OnlineInventoryBean) listView.getAdapter().getItem(pos);
			// Nothing happens when the pressed position has no bean.
			if (bean != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OnlineInventoryMainActivity.this);
				builder.setTitle(getString(R.string.operationHint));
				builder.setMessage(getString(R.string.IsNoDeleteGoods));
				builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int whichButton) {
						SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
					}
				});
				builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteGoods(bean);
						SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
					}
				});
				builder.create().show();
			}
			// Returning true consumes the long press so the item click, and its quantity dialog,
			// does not also fire.
			return true;
		}
	};

	/**
	 * 删除商品
	 * @param bean
	 */
	private void deleteGoods(OnlineInventoryBean bean) {
		// Deletion uses the same connectivity check and route choice as loading, but never touches
		// pageNo.
		startProgressDialog();
		if (NetUtil.isNetworkAvailable(getApplicationContext())) {
			if (isHttps) {
				deleteGoodsHttps(bean);
			} else {
				deleteGoodsHttp(bean);
			}
		} else {
			dismissProgressDialog();
			ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
		}
	}

	private void deleteGoodsHttp(final OnlineInventoryBean bean) {
		RequestParams params = new RequestParams();
		params.put("shopNo", shopNo);
		params.put("operateUser", PreferenceUtils.getPrefString(this, "assistant_name", ""));
		params.put("shardingFlag", shardingFlag);
		// A single id is sent under the plural key ids.
		params.put("ids", bean.getId());
		AsyncHttpUtil.post(UrlConstants.getUrl(this, "mobile_pos/no_dispatch_stock/delete"), params, new AsyncHttpUtil.JsonHttpHandler() {
			@Override
			public void start() {
			}

			@Override
			public void success(JSONObject msg) {
				dismissProgressDialog();
				JSONObject json = msg.optJSONObject("data");
				// Success needs data.returnStatus true; anything else shows the server's
				// errorMessage.
				boolean status = json != null && json.optBoolean("returnStatus");
				if (status) {
					showToast(R.string.DeteleSuccess);
					// The row is removed locally without a reload, so the server's total is not
					// fetched again until the next load.
					list.remove(bean);
					adapter.notifyDataSetInvalidated();
				}else
					showToast(msg.optString("errorMessage"));
			}

			@Override
			public void success(JSONArray msg) {

			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(Throwable error) {
				// Also stops both list spinners, which is harmless when none are running.
				handleFail(error.getMessage());
			}
		});
	}

	private void deleteGoodsHttps(final OnlineInventoryBean bean) {
		Map<String,Object> params = new HashMap<>();
		params.put("shopNo",shopNo);
		params.put("operateUser", PreferenceUtils.getPrefString(this, "assistant_name", ""));
		params.put("shardingFlag",shardingFlag);
		params.put("ids",bean.getId());
		HttpEngine.getInstance(this).noDispatchStockDelete(params, new HttpListener<JSONObject>() {
			@Override
			public void success(JSONObject jsonObject) {
				dismissProgressDialog();
				JSONObject json = jsonObject.optJSONObject("data");
				boolean status = json != null && json.optBoolean("returnStatus");
				if (status) {
					showToast(R.string.DeteleSuccess);
					list.remove(bean);
					adapter.notifyDataSetInvalidated();
				}else
					showToast(jsonObject.optString("errorMessage"));
			}

			@Override
			public void fail(String error) {
				handleFail(error);
			}
		});

	}

	/**
	 * 保存数据
	 * @param bean
	 */
	private void uploadGoodsList(OnlineInventoryBean bean) {
		// Mirrors deleteGoods; the bean already carries the edited quantity when this is called.
		startProgressDialog();
		if (NetUtil.isNetworkAvailable(getApplicationContext())) {
			if (isHttps) {
				uploadGoodsListHttps(bean);
			} else {
				uploadGoodsListHttp(bean);
			}
		} else {
			dismissProgressDialog();
			ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
		}
	}

	private void uploadGoodsListHttps(OnlineInventoryBean bean) {
		Map<String,Object> params = new HashMap<>();
		params.put("shopNo",shopNo);
		params.put("operateUser", PreferenceUtils.getPrefString(this, "assistant_name", ""));
		params.put("shardingFlag",shardingFlag);
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("itemNo",bean.getItemNo());
			jsonObject.put("itemCode",bean.getItemCode());
			jsonObject.put("itemName",bean.getItemName());
			jsonObject.put("brandNo",bean.getBrandNo());
			jsonObject.put("brandName",bean.getBrandName());
			jsonObject.put("sizeNo",bean.getSizeNo());
			jsonObject.put("unQty",bean.getUnQty());
			jsonArray.put(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The single edited row is sent as a one-element JSON array serialized to a string.
		params.put("noDispatchStockItemDtoListStr",jsonArray.toString());

		HttpEngine.getInstance(OnlineInventoryMainActivity.this).noDispatchStocksaveOrUpdate(params, new HttpListener<JSONObject>() {
			@Override
			public void success(JSONObject jsonObject) {
				dismissProgressDialog();
				JSONObject json = jsonObject.optJSONObject("data");
				boolean status = json != null && json.optBoolean("returnStatus");
				if (status) {
					showToast(R.string.SaveSuccess);
					// A successful save clears the list and reloads page 1 unfiltered, so the
					// edited row shows the server's stored quantity.
					list.clear();
					pageNo = 1;
					getGoodListMsg(null);
				}else
					showToast(jsonObject.optString("errorMessage"));

			}

			@Override
			public void fail(String error) {
				handleFail(error);
			}
		});
	}

	private void uploadGoodsListHttp(OnlineInventoryBean bean) {
		RequestParams params = new RequestParams();
		params.put("shopNo",shopNo);
		params.put("operateUser", PreferenceUtils.getPrefString(this, "assistant_name", ""));
		params.put("shardingFlag",shardingFlag);
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("itemNo",bean.getItemNo());
			jsonObject.put("itemCode",bean.getItemCode());
			jsonObject.put("itemName",bean.getItemName());
			jsonObject.put("brandNo",bean.getBrandNo());
			jsonObject.put("brandName",bean.getBrandName());
			jsonObject.put("sizeNo",bean.getSizeNo());
			jsonObject.put("unQty",bean.getUnQty());
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same payload as the map-based route, sent as form parameters.
		params.put("noDispatchStockItemDtoListStr",jsonArray.toString());

		AsyncHttpUtil.post(UrlConstants.getUrl(this, "mobile_pos/no_dispatch_stock/saveOrUpdate"), params, new AsyncHttpUtil.JsonHttpHandler() {
			@Override
			public void start() {
			}

			@Override
			public void success(JSONObject msg) {
				dismissProgressDialog();
				JSONObject json = msg.optJSONObject("data");
				boolean status = json != null && json.optBoolean("returnStatus");
				if (status) {
					showToast(R.string.SaveSuccess);
					// Same reload as the other route; resetting pageNo makes handleSuccess replace
					// rather than append.
					pageNo = 1;
					list.clear();
					getGoodListMsg(null);
				}else
					showToast(msg.optString("errorMessage"));

			}

			@Override
			public void success(JSONArray msg) {

			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(Throwable error) {
				handleFail(error.getMessage());
			}
		});
	}
}
