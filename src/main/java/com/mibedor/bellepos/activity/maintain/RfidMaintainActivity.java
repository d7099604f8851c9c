/*
 * Android screen that shows the RFID whitelist goods for the current shop, searches them by item
 * code, opens the add and delete screens, and clears the list. onCreate builds the title bar and
 * the list, then initData reads the shop number, sharding flag and HTTPS switch from preferences,
 * and every later request sends these fields. A search from the title-bar button or the keyboard
 * goes through getCLGoods, which picks the HTTP or HTTPS route by isHttps. Both routes end in
 * handleSuccess or handleFail, which swap RfidList and refresh the shared adapter. Clearing is
 * confirmed in a dialog, then uses the same HTTP or HTTPS split.
 */
package com.mibedor.bellepos.activity.maintain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.maintain.RfidGoodsAdapter;
import com.mibedor.bellepos.bean.rfid.CLRfidInfoBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rfid维护列表
 * */
public class RfidMaintainActivity extends BaseActivity{
	private SearchTitleBarView titleBarView; // 主题栏
	private String shopNo;  //门店号
	private String shardingFlag;  //分库标识
	/**
	 * Set in initData; chooses HttpEngine over AsyncHttpUtil for both the search request and the
	 * clear request.
	 */
	private boolean isHttps;    //是否https请求
	
	private Button addBtn,deleteBtn,cleanBtn;
	
	private ListView listView;
	private String goodCode;
	/**
	 * Given to the adapter at creation. handleSuccess later replaces this reference with the
	 * parsed list and passes it on through updateListView. Item clicks index this field, so it
	 * must match what the list shows.
	 */
	private List<CLRfidInfoBean> RfidList = new ArrayList<>();
	private RfidGoodsAdapter rfidGoodsAdapter;

	
	/**
	 * initTitleView and initView look views up in the layout, so they must run after
	 * setContentView. initData only reads preferences and is needed before the first request.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_rfidmaintain);
		initTitleView();
		initView();
		initData();
	}

	@Override
	protected void initView() {
		addBtn = (Button) findViewById(R.id.addBtn);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		cleanBtn = (Button) findViewById(R.id.cleanBtn);
		listView = (ListView) findViewById(R.id.listview);

		addBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		cleanBtn.setOnClickListener(this);
		
		rfidGoodsAdapter = new RfidGoodsAdapter(this, RfidList);
		listView.setAdapter(rfidGoodsAdapter);
		
		// Sends the tapped bean, cast to Serializable, to the detail screen under the key
		// "CLRfidInfoBean". The position indexes RfidList directly.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getBaseContext(), RfidGoodsDetailActivity.class);
				intent.putExtra("CLRfidInfoBean", (Serializable)RfidList.get(position));
				startActivity(intent);
				SensorsDataAutoTrackHelper.trackListView(arg0, arg1, position);
			}
		});
	}
	
	@Override
	protected void initTitleView() {
		titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle("RFID");
		titleBarView.setSearchHint(getString(R.string.input_goods_search));
		titleBarView.setLeftOnclickListener(this);

		titleBarView.setBtnRight(R.drawable.title_serch_bg);
		titleBarView.setRightIvOnclickListener(this);

		titleBarView.setOnEditorActionListener(oneditoractionlistener);
		titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
	}

	private void initData() {
		// shopNo falls back to null if it was never stored, while shardingFlag falls back to an
		// empty string and isHttps to false.
		shopNo = PreferenceUtils.getPrefString(this, "shopNo", null);
		shardingFlag = PreferenceUtils.getPrefString(this,"shardingFlag",""); //获取分库标识
		isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss",false);
	}
	
	@Override
	protected void click(View v) {
		switch (v.getId()) {
			case R.id.back_img:		
				finish();
				break;
				
			case R.id.title_right: //搜索按钮
				// Search rule: empty text searches with "" and so fetches unfiltered. "AB1" has
				// length 3, so it only shows a hint toast and sends no request. "AB12" is sent as
				// the item-code filter.
				goodCode = titleBarView.getSearchText();
				if (!TextUtils.isEmpty(goodCode)) {
					if (goodCode.length() < 4) {
						showToast(R.string.goodsinto_title_hint4);
					} else {
						getCLGoods(goodCode);
					}
				} else {
					getCLGoods("");
				}
				break;
				
			case R.id.addBtn: //添加rfid
				// The add and delete buttons open the same screen; the int extra "type" is 0 for
				// add and 1 for delete.
				Intent intent = new Intent(getBaseContext(),RfidAddGoodsActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
				
			case R.id.deleteBtn: //删除rfid
				Intent delintent = new Intent(getBaseContext(),RfidAddGoodsActivity.class);
				delintent.putExtra("type", 1);
				startActivity(delintent);
				break;
				
			case R.id.cleanBtn: //清空
				showCleanDialog();
				break;
				
		}
	}
 
	// 软键盘搜索事件
	private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the IME search action is consumed by returning true. Other actions return
			// false, so default editor handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);

				}
				// Same length check as the title search button; the two copies must be kept in
				// step.
				goodCode = titleBarView.getSearchText();
				if (!TextUtils.isEmpty(goodCode)) {
					if (goodCode.length() < 4) {
						showToast(R.string.goodsinto_title_hint4);
					} else {
						getCLGoods(goodCode);
					}
				} else {
					getCLGoods("");
				}
				return true;
			}
			return false;
		}
	};
	
	// 删除编辑框的内容
	View.OnClickListener deleteTextClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// Clears only the typed text; the rows shown stay until the next search.
			titleBarView.setSearchText("");
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	

	// 获取商品列表
	private void getCLGoods(final String goodCode) {
		// The progress dialog opens before the network check. The offline branch closes it here;
		// online branches rely on handleSuccess or handleFail to close it.
		startProgressDialog();
		if (NetUtil.isNetworkAvailable(getApplicationContext())) {
			if (isHttps) {
				getCLGoodMsgHttps(goodCode);
			} else {
				getCLGoodMsgHttp(goodCode);
			}
		} else {
			dismissProgressDialog();
			ToastUtil.toasts(
					getApplicationContext(),
					getString(R.string.netError));
		}
	}
	
	// 获取商品信息http
	private void getCLGoodMsgHttp(String goodCode) {
		// The HTTP and HTTPS routes send identical parameters. Only page 1 with pageSize 500 is
		// requested, so at most 500 matches are fetched.
		RequestParams params = new RequestParams();
		params.put("shopNo", shopNo);  //门店号
		params.put("itemCodeLike", goodCode);  //商品编码
		params.put("pageNo", 1);  //第一页
		params.put("pageSize",500);  //500条
		params.put("shardingFlag",shardingFlag);  //分库标识
		AsyncHttpUtil.post(UrlConstants.getUrl(
				getApplicationContext(), "mobile_pos/rfid_white/search/list"), params,
				getCLGoodMsgHttpHandler);
	}
	
	// 获取商品信息通过https
	private void getCLGoodMsgHttps(String goodCode) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopNo", shopNo);  //门店号
		params.put("itemCodeLike", goodCode);  //商品编码
		params.put("pageNo", 1);  //第一页
		params.put("pageSize",500);  //500条
		params.put("shardingFlag",shardingFlag);  //分库标识
		HttpEngine.getInstance(this).rfidWhiteList(params,new HttpListener<JSONObject>() {
					@Override
					public void success(JSONObject t) {
						handleSuccess(t);
					}

					@Override
					public void fail(String result) {
						handleFail(result);
					}
				});
	}

	/**
	 * Closes progress first, then reads data.list, empties the current rows and notifies the
	 * adapter before the parsed list replaces them.
	 */
	private void handleSuccess(JSONObject t) {
		dismissProgressDialog();
		try {
			// If "data" is absent this throws before the list is cleared, and the catch below
			// clears the old rows. Progress was already dismissed above, so no branch leaves the
			// dialog spinning.
			JSONArray clResult = t.optJSONObject("data").optJSONArray("list");
			Gson gson = new Gson();
			RfidList.clear();
			rfidGoodsAdapter.notifyDataSetChanged();
			
			// Gson builds a new list from the array. If "list" is absent, clResult is null and the
			// toString call throws into the catch below.
			RfidList = gson.fromJson(clResult.toString(),new TypeToken<List<CLRfidInfoBean>>() {}.getType());
			if (!ListUtils.isEmpty(RfidList)) {
				rfidGoodsAdapter.updateListView(RfidList);
				rfidGoodsAdapter.notifyDataSetChanged();
			} else {
				// An empty result, for example "list": [], is reported by toasting errorMessage.
				// org.json optString gives an empty string when that key is missing.
				handleFail(t.optString("errorMessage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			RfidList.clear();
			rfidGoodsAdapter.notifyDataSetChanged();
			// The exception message is shown only when the response has no errorMessage.
			handleFail(t.optString("errorMessage", e.getMessage()));
		}
	}
	
	/**
	 * Serves both errors and plain server messages; each call closes progress before toasting.
	 */
	private void handleFail(String result) {
		dismissProgressDialog();
		showToast(result);
	}
	
	/**
	 * 获取商品列表 get goods http
	 */
	private AsyncHttpUtil.JsonHttpHandler getCLGoodMsgHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		// start and finish do nothing; progress is opened by getCLGoods and closed in
		// handleSuccess or handleFail.
		@Override
		public void start() {
		}

		@Override
		public void success(JSONObject t) {
			handleSuccess(t);
		}

		// A top-level array reply is ignored; only object replies are parsed.
		@Override
		public void success(JSONArray t) {
		}

		@Override
		public void fail(Throwable t) {
			handleFail(t.getMessage());
		}

		@Override
		public void finish() {
		}

	};
	
	// 弹出清空商品列表对话框
	private void showCleanDialog() {
		// Only the positive button starts the server clear; the negative button just cancels the
		// dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.memo)
				.setMessage(getString(R.string.cleanClListTitle))
				.setCancelable(true)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								clearClGoods();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						})
				.setNegativeButton(
						getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						}).create();
		alertDialog.show();
	}
	
	// 清空商品
	private void clearClGoods() {
		// Same progress and network pattern as getCLGoods, with the HTTP or HTTPS route chosen by
		// isHttps.
		startProgressDialog();
		if (NetUtil.isNetworkAvailable(getApplicationContext())) {
			if (isHttps) {
				clearGoodsHttps();
			} else {
				clearGoodsHttp();
			}
		} else {
			dismissProgressDialog();
			ToastUtil.toasts(
					getApplicationContext(),
					getString(R.string.netError));
		}
	}
	
	// 清空商品通过http
	private void clearGoodsHttp() {
		// The clear request carries only the shop number and sharding flag, with no item codes.
		RequestParams params = new RequestParams();
		params.put("shopNo", shopNo);
		params.put("shardingFlag", shardingFlag);
		
		AsyncHttpUtil.post(
				UrlConstants.getUrl(getApplicationContext(),
						"mobile_pos/rfid_white/clear"), params,
				new AsyncHttpUtil.JsonHttpHandler() {
					@Override
					public void start() {

					}

					@Override
					public void success(JSONObject t) {
						// handleFail is reused here to close progress and toast the server's
						// errorMessage; the local rows are then emptied and the adapter refreshed.
						handleFail(t.optString("errorMessage"));
						RfidList.clear();
						rfidGoodsAdapter.notifyDataSetChanged();
					}

					@Override
					public void success(JSONArray t) {
					}

					@Override
					public void fail(Throwable t) {
						handleFail(t.getMessage());
					}

					@Override
					public void finish() {

					}
				});
	}
	
	// 清空商品通过https
	private void clearGoodsHttps() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopNo", shopNo);
		params.put("shardingFlag", shardingFlag);
		
		HttpEngine.getInstance(this).clearClrfidList(params,new HttpListener<JSONObject>() {
			@Override
			public void success(JSONObject t) {
				// Same handling as the HTTP clear route: toast the server message, then empty the
				// local list.
				handleFail(t.optString("errorMessage"));
				RfidList.clear();
				rfidGoodsAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void fail(String result) {
				handleFail(result);
			}
		});
	}
}
