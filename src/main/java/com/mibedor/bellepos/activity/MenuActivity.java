/*
 * Shows a checkable tree of brands or categories, fetched from the server for the current shop,
 * and returns the user's choice to the caller. The launching Intent's "type" extra (BRAND or
 * CATEGORY) decides which request runs, and the stored "isHttpsss" preference chooses between the
 * HttpEngine path and the AsyncHttpUtil path. Both paths end in handleGetDataSuccess, which parses
 * the JSON into MenuBean trees, links each child to its parent and fills the TreeListViewAdapter.
 * Pressing confirm returns the adapter's checked items under the "data" extra with RESULT_OK.
 */
package com.mibedor.bellepos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.TreeListViewAdapter;
import com.mibedor.bellepos.bean.MenuBean;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品分类
 */
public class MenuActivity extends BaseActivity {
	/**
	 * Values the launcher passes in the "type" extra; they decide which request runs and which
	 * checked list clickSure returns.
	 */
	public static final int BRAND = 1;
	public static final int CATEGORY = 2;
	private ListView menuLv;
	private int type;
	private TreeListViewAdapter adapter;
	private Button sure_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		initTitleView();
		initView();
		initData();
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.sure_btn:
			clickSure();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * For BRAND only the leaf selections are returned, and for CATEGORY the adapter's full check
	 * list is returned. An empty selection shows a toast and keeps the screen open. A type
	 * matching neither case skips the switch and still returns RESULT_OK, with no "data" extra.
	 */
	private void clickSure() {
		Intent mIntent = new Intent();
		switch (type) {
			case BRAND:
				if (adapter.getLeafCheckList() != null
						&& adapter.getLeafCheckList().size() > 0) {
					mIntent.putExtra("data", adapter.getLeafCheckList());
				} else {
					showToast("请选择");
					return ;
				}
				break;
			case CATEGORY:
				if (adapter.getCheckList() != null
						&& adapter.getCheckList().size() > 0) {
					mIntent.putExtra("data", adapter.getCheckList());
				} else {
					showToast("请选择");
					return ;
				}
				break;
		}
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void initTitleView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setBtnRighMoreText("横竖屏切换");
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		// The title comes from the "title" extra; "分类" is shown when that extra is null or empty.
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			titleBarView.setTitleText("分类");
		} else {
			titleBarView.setTitleText(title);
		}
		titleBarView.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		menuLv = (ListView) findViewById(R.id.menu_lv);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);
	}

	/**
	 * The adapter is attached before the type is read. The type defaults to -1 when the extra is
	 * absent, and then no request runs and the list stays empty.
	 */
	protected void initData() {
		adapter = new TreeListViewAdapter(this, menuLv);
		menuLv.setAdapter(adapter);
		type = getIntent().getIntExtra("type", -1);
		switch (type) {
			case BRAND:
				menuLv.setAdapter(adapter);
				getBrandCategory();
				break;
			case CATEGORY:
				menuLv.setAdapter(adapter);
				getCatetory();
				break;
		}
	}

	/**
	 * 功能描述:查询商品库存树状菜单
	 */
	void getCatetory() {
		// Without a network connection the request is skipped before any progress dialog starts.
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			showToast("无网络连接");
			return;
		}
		startProgressDialog();
		// The preference key is read exactly as spelled here. Its false default selects the
		// AsyncHttpUtil path.
		boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);

		if(isHttps){
			getCategoryHttps();
		}else {
			getCategoryHttp();
		}
	}

	/**
	 * HttpEngine path: each callback dismisses the progress dialog before it handles the result.
	 */
	void getCategoryHttps(){
		HashMap<String,String> params = new HashMap<>();
		String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
		params.put("shopNo", shopNo);
		HttpListener<JSONObject> listener = new HttpListener<JSONObject>() {

			@Override
			public void success(JSONObject json) {
				dismissProgressDialog();
				handleGetCategorySuccess(json);
			}

			@Override
			public void fail(String message) {
				showToast(message);
				dismissProgressDialog();
			}
		};

		HttpEngine.getInstance(this).getAddInventoryCategory(params,listener);

	}

	/**
	 * 查询商品库存树状菜单
	 */
	void getCategoryHttp(){

		// AsyncHttpUtil path: a GET carrying shopNo (empty when not stored) to the path that
		// UrlConstants resolves. The dialog is closed in finish and not in success or fail, and a
		// JSONArray reply is ignored.
		RequestParams params = new RequestParams();
		String shopNo = PreferenceUtils.getPrefString(this,
				"shopNo", "");
		params.put("shopNo", shopNo);
		String url = UrlConstants.getUrl(this, "mobile_pos/inventory/list/queryCategoryTree");
		AsyncHttpUtil.JsonHttpHandler httpHandler = new AsyncHttpUtil.JsonHttpHandler() {

			@Override
			public void success(JSONArray jsonArray) {
			}

			@Override
			public void success(JSONObject jsonObject) {
				handleGetCategorySuccess(jsonObject);
			}
			@Override
			public void start() {}
			@Override
			public void finish() {
				dismissProgressDialog();
			}
			@Override
			public void fail(Throwable throwable) {
				showToast(throwable.getLocalizedMessage());
			}
		};
		AsyncHttpUtil.get(url, params, httpHandler);
	}

	void handleGetCategorySuccess(JSONObject jsonObject) {
		//按照父子关系添加
		adapter.setNeedHandleParent(true);
		handleGetDataSuccess(jsonObject);
	}

	/**
	 * 品牌列表
	 */
	private void getBrandCategory() {
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			showToast("无网络连接");
			return;
		}
		startProgressDialog();
		boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);

		if(isHttps){
			getBrandCategoryHttps();
		}else {
			getBrandCategoryHttp();
		}

	}

	void getBrandCategoryHttp(){
		String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
		RequestParams params = new RequestParams();
		params.put("shopNo", shopNo);
		String url = UrlConstants.getUrl(this, "mobile_pos/inventory/list/getBrandTree");
		AsyncHttpUtil.JsonHttpHandler httpHandler = new AsyncHttpUtil.JsonHttpHandler() {

			@Override
			public void success(JSONArray jsonArray) {}
			@Override
			public void success(JSONObject jsonObject) {
				handleGetBrandCategorySuccess(jsonObject);
			}
			@Override
			public void start() {}
			@Override
			public void finish() {
				dismissProgressDialog();
			}
			@Override
			public void fail(Throwable throwable) {
				showToast(throwable.getLocalizedMessage());
			}
		};
		AsyncHttpUtil.get(url, params, httpHandler);
	}

	void getBrandCategoryHttps(){


		String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
		HashMap<String,String> params = new HashMap<>();
		params.put("shopNo", shopNo);

		HttpEngine.getInstance(this).getBrandCategory(params, new HttpListener<JSONObject>() {
			@Override
			public void success(JSONObject json) {
				dismissProgressDialog();
				handleGetBrandCategorySuccess(json);
			}

			@Override
			public void fail(String message) {
				dismissProgressDialog();
				showToast(message);
			}
		});

	}

	void handleGetBrandCategorySuccess(JSONObject json){
		//按照品牌ID 品牌名称的方式添加
		adapter.setNeedHandleParent(false);
		handleGetDataSuccess(json);
	}

		/**
		 * Checks errors in two layers: first the raw errorCode and errorMessage fields, where a
		 * missing errorCode counts as 0 and so as success, then the errorCode of the Gson-parsed
		 * ResultVo. A blank raw message falls back to a default text, which goes through
		 * MD5Util.JChineseConvertor when MD5Util.isTW holds.
		 */
		private void handleGetDataSuccess(JSONObject json) {
			if (json == null) {
				showToast("请求分类数据失败");
			} else {
				String errorMessage = json.optString("errorMessage", "");
				int jsonErrorCode = json.optInt("errorCode", 0);
				if (jsonErrorCode != 0) {
					if (TextUtils.isEmpty(errorMessage)) {
						errorMessage = "请求分类数据失败！";
					}
					if (MD5Util.isTW(getApplicationContext())) {
						errorMessage = MD5Util.JChineseConvertor(errorMessage);
					}
					showToast(errorMessage);
				} else {
					Logger.i(TAG, json.toString());
					Gson gson = new Gson();
					ResultVo<List<MenuBean>> resultVo = gson.fromJson(
							json.toString(),
							new TypeToken<ResultVo<List<MenuBean>>>() {
							}.getType());
					if (resultVo == null) {
						showToast("请求分类数据失败");
					} else {
						int errorCode = resultVo.getErrorCode();
						if (errorCode != 0) {
							showToast(resultVo.getErrorMessage());
						} else {
							List<MenuBean> data = resultVo.getData();
							if (data == null) {
								showToast(resultVo.getErrorMessage());
							} else {
								// Each top-level node gets a null parent, and setParent then walks
								// its subtree, so every node is linked before the adapter receives
								// the data. An empty list only shows "无分类数据".
								if (data.size() > 0) {// 父节点
									for (MenuBean menu : data) {
										menu.setParent(null);
										setParent(menu);// 递归设置子节点的父节点
									}
									adapter.setData(data);
									adapter.notifyDataSetChanged();
									dismissProgressDialog();
								} else {
									showToast("无分类数据");
									return;
								}
							}
						}
					}
				}
			}
		}

	/**
	 * 递归设置父节点 或 分级关系
	 * 
	 * @param menu
	 */
	private void setParent(MenuBean menu) {
		// Depth-first: each child receives its parent and is then descended into, and nodes
		// without children end the recursion. For example, root A with child B, whose child is C,
		// ends with B.parent set to A and C.parent set to B.
		List<MenuBean> children = menu.getChildren();
		if (children != null && children.size() > 0) {
			for (MenuBean bean : children) {
				bean.setParent(menu);
				setParent(bean);
			}
		}
	}
}
