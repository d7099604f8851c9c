/*
 * Builds and submits a new stock-count bill for the current shop. On creation it lays out the form
 * and fetches the shop's closing date, using either the HttpEngine client or a plain HTTP GET
 * depending on the stored "isHttpsss" flag; the date lands in closeDate, which bounds the date
 * picker and the submit checks. Picking a type or a brand opens a picker activity, and
 * onActivityResult fills mCategoryData, mGoodsData or mBrandData. clickSure validates the form,
 * getRequestParams turns preferences and selections into one flat map and sends it, and the
 * returned bill number is shown in mResultDialog, whose OK button finishes the screen with
 * RESULT_OK.
 */
package com.mibedor.bellepos.activity.inventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.mibedor.bellepos.activity.MenuActivity;
import com.mibedor.bellepos.bean.CategoryBean;
import com.mibedor.bellepos.bean.GoodsBean;
import com.mibedor.bellepos.bean.MenuBean;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryAddActivity extends BaseActivity {
	private RelativeLayout ReinventoryTime, ReinventoryType, ReinventoryMode,
			ReinventoryBrand;
	private TextView inventoryTime, inventoryTypeTv, inventoryMode,
			inventoryBrand;

	private EditText custody_editText, remark_editText;
	private Button sureBtn, cannelBtn;

	private View scoreHeadv;
	private TitleBarView titleBarView;

	/**
	 * Picker selections. Each is replaced wholesale by onActivityResult and may become null if the
	 * picker returns no "data" extra.
	 */
	private ArrayList<MenuBean> mCategoryData = new ArrayList<MenuBean>();
	private ArrayList<GoodsSku> mGoodsData = new ArrayList<GoodsSku>();
	private ArrayList<MenuBean> mBrandData = new ArrayList<MenuBean>();

	/**
	 * Position chosen in typeArray. -1 means no type has been chosen yet, which clickSure rejects;
	 * getType maps the position to the server's checkType.
	 */
	private int inventoryType = -1;

	private String name;
	private String remark;

	/**
	 * Six labels whose positions are meaningful: showType and getType branch on the index, so
	 * reordering them changes which picker opens and which checkType is sent.
	 */
	private String[] typeArray;

	/**
	 * 门店的关账日期
	 */
	private String closeDate;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_addinventory);

		initTitleView();
		initView();
		// With no network no request is made, so closeDate stays null and the date checks in
		// clickSure are skipped.
		getCloseData();
		initSubmitDialog();
	}

	@Override
	protected void initTitleView() {
		scoreHeadv = findViewById(R.id.score_head);
		titleBarView = (TitleBarView) scoreHeadv.findViewById(R.id.title_bar);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText(getText(R.string.add_inventory).toString());
		// The back button finishes without setting a result, unlike the OK button of
		// mResultDialog.
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				InventoryAddActivity.this.finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	@Override
	protected void initView() {

		ReinventoryTime = (RelativeLayout) findViewById(R.id.re_inventory_time);
		ReinventoryType = (RelativeLayout) findViewById(R.id.re_inventory_type);
		ReinventoryMode = (RelativeLayout) findViewById(R.id.re_inventory_mode);
		ReinventoryBrand = (RelativeLayout) findViewById(R.id.re_inventory_brand);

		inventoryTime = (TextView) findViewById(R.id.inventory_time);
		inventoryTypeTv = (TextView) findViewById(R.id.inventory_type);
		inventoryMode = (TextView) findViewById(R.id.inventory_mode);
		inventoryBrand = (TextView) findViewById(R.id.inventory_brand);

		custody_editText = (EditText) findViewById(R.id.custody_editText);
		remark_editText = (EditText) findViewById(R.id.remark);

		sureBtn = (Button) findViewById(R.id.sureBtn);
		cannelBtn = (Button) findViewById(R.id.cannelBtn);

		inventory_rank_des = (TextView) findViewById(R.id.inventory_rank_des);
		inventory_rank_tv = (TextView) findViewById(R.id.inventory_rank_tv);

		ReinventoryTime.setOnClickListener(this);
		ReinventoryType.setOnClickListener(this);
		ReinventoryMode.setOnClickListener(this);
		ReinventoryBrand.setOnClickListener(this);

		sureBtn.setOnClickListener(this);
		cannelBtn.setOnClickListener(this);

		// showType displays each label minus its first three characters, so every entry needs at
		// least three characters or substring throws.
		typeArray = new String[] { getString(R.string.add_inventory_type),
				getString(R.string.add_inventory_type_sort),
				getString(R.string.add_inventory_type_goods),
				getString(R.string.add_inventory_type_blind),
				getString(R.string.add_inventory_type_try),
				getString(R.string.add_inventory_type_blind_goods) };

	}

	/**
	 * The transport is chosen by the "isHttpsss" preference, defaulting to false, which means the
	 * plain HTTP path; the progress dialog started here is dismissed by the response handlers.
	 */
	private void getCloseData() {
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			showToast(getString(R.string.no_get_accountdate));
		} else {
			startProgressDialog();
			boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss",
					false);
			if (isHttps) {
				getCloseDateHttps();
			} else {
				getCloseDateHttp();
			}
		}
	}

	/**
	 * On success handleGetCloseDateSuccess dismisses the progress dialog; on failure the message
	 * is shown and the dialog dismissed here.
	 */
	void getCloseDateHttps() {
		HashMap params = new HashMap();
		// An unstored shop number is sent as an empty string.
		String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
		params.put("shopNo", shopNo);

		HttpEngine.getInstance(this).getCloseDate(params,
				new HttpListener<JSONObject>() {
					@Override
					public void success(JSONObject arg0) {
						handleGetCloseDateSuccess(arg0);
					}

					@Override
					public void fail(String arg0) {
						showToast(arg0);
						dismissProgressDialog();
					}
				});
	}

	/**
	 * finish() dismisses the progress dialog for every outcome; a JSONArray response is ignored,
	 * so closeDate is set only from a JSONObject reply.
	 */
	void getCloseDateHttp() {
		RequestParams params = new RequestParams();
		String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
		params.put("shopNo", shopNo);
		AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/inventory/list/getStoreListDate"),
				params, new AsyncHttpUtil.JsonHttpHandler() {

					@Override
					public void start() {
					}

					@Override
					public void success(JSONObject arg0) {
						handleGetCloseDateSuccess(arg0);
					}

					@Override
					public void success(JSONArray arg0) {
					}

					@Override
					public void fail(Throwable arg0) {
						showToast(arg0.getLocalizedMessage());
					}

					@Override
					public void finish() {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Expects an object with errorCode, errorMessage and data. Only a success code stores data as
	 * closeDate; a JSONException is just printed, leaving closeDate unchanged.
	 */
	void handleGetCloseDateSuccess(JSONObject arg0) {
		dismissProgressDialog();
		if (arg0 == null) {
			showToast(getString(R.string.get_accountdate_fail));
		} else {
			Logger.i(TAG, arg0.toString());
			try {
				int errorCode = arg0.getInt("errorCode");
				if (errorCode != Constant.ErrorCode.SUCCESS)
					showToast(arg0.getString("errorMessage"));
				else
					closeDate = arg0.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.re_inventory_time:
			// The picker receives closeDate to bound its choices and writes the chosen date
			// straight into inventoryTime, whose text clickSure later reads.
			DatePickUtil.addInventoryShowDateDialog(this, inventoryTime,
					closeDate).show();
			break;
		case R.id.re_inventory_type:
			showType();
			break;
		// The mode row has no action; getRequestParams always sends checkMode "2".
		case R.id.re_inventory_mode:
			break;
		case R.id.re_inventory_brand:

			// Brand picker; MenuActivity is asked for list type 1 and its answer comes back
			// through request code 102.
			Intent mIntent = new Intent();
			mIntent.setClass(getBaseContext(), MenuActivity.class);
			mIntent.putExtra("title", getString(R.string.brand_type));
			mIntent.putExtra("type", 1);
			startActivityForResult(mIntent, 102);
			break;
		case R.id.sureBtn:
			clickSure();
			break;
		case R.id.cannelBtn:
			finish();
			break;
		}
	}

	/**
	 * Range label and value rows, made visible only after a category or goods selection returns.
	 */
	private TextView inventory_rank_des, inventory_rank_tv;

	private void showType() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.choice_inventory_type));
		dialog.setCancelable(true);
		dialog.setItems(typeArray, new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialogInterface, int which) {
				Intent mIntent = new Intent();
				// Only positions 1 (category picker, code 100, list type 2) and 2 (goods picker,
				// code 101) open another screen; every other position just records the type.
				switch (which) {
				case 1:

					mIntent.setClass(getBaseContext(), MenuActivity.class);
					mIntent.putExtra("title",
							getString(R.string.inventory_type_sort));
					mIntent.putExtra("type", 2);
					startActivityForResult(mIntent, 100);

					break;
				case 2:

					mIntent.setClass(getBaseContext(),
							InventoryAddGoodsActivity.class);
					startActivityForResult(mIntent, 101);
					break;
				}
				// The type is recorded at once, before any picker answers. If the picker is
				// cancelled the lists keep their previous contents, and clickSure refuses types 1
				// and 2 while their list is empty.
				inventoryType = which;
				// Drops a three-character prefix from the label; for a label "abcXYZ" the row
				// shows "XYZ".
				inventoryTypeTv.setText(typeArray[which].substring(3,
						typeArray[which].length()));
				SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
			}
		});
		dialog.show();
	}

	/**
	 * Checks run in this order and the first failure shows a message and stops: date picked, date
	 * against closeDate, date against today, type chosen, category or goods list for types 1 and
	 * 2, at least one brand, network available.
	 */
	void clickSure() {
		// The date row still showing its placeholder text means no date was picked.
		if (getString(R.string.inventoryTime).equals(
				inventoryTime.getText().toString())) {
			showToast(getString(R.string.choice_inventoryTime));
		} else {
			if(!TextUtils.isEmpty(closeDate))
			{
				// Both date checks run only once a closing date was fetched: the first rejects
				// when checkDate3 returns false against closeDate, the second when it returns true
				// against today's date.
				if(!DatePickUtil.checkDate3(inventoryTime.getText().toString(), closeDate))
				{
					ToastUtil.toastL(this, getText(R.string.inventoryTimeMax_accountdate) + closeDate);
					return;
				}
				if(DatePickUtil.checkDate3(inventoryTime.getText().toString(), DateUtil.getShortCurrenttime()))
				{
					ToastUtil.toastL(this, getString(R.string.inventoryTimeMax_error_1));
					return;
				}
			}
			if (inventoryType == -1) {
				showToast(getString(R.string.choice_inventoryType));

			} else {
				if (inventoryType == 1) {// 选择品类
					if (mCategoryData == null || mCategoryData.size() <= 0) {
						showToast(getString(R.string.choice_type));
						return;
					}
				} else if (inventoryType == 2) {// 选择货品
					if (mGoodsData == null || mGoodsData.size() <= 0) {
						showToast(getString(R.string.choice_goods));
						return;
					}
				}
				if (mBrandData == null || mBrandData.size() <= 0) {
					showToast(getString(R.string.choice_brand));
				} else {
					// Supervisor and remark are read only at submit time and sent as typed, even
					// when empty.
					name = custody_editText.getText().toString();
					remark = remark_editText.getText().toString();

					if (!NetUtil.isNetworkAvailable(getApplicationContext()))
						showToast(getString(R.string.noNetwork));
					else {
						boolean isHttps = PreferenceUtils.getPrefBoolean(this,
								"isHttpsss", false);
						if (isHttps) {
							submitHttps();
						} else {
							submitHttp();
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the flat request map. Missing preferences become empty strings, the username fills
	 * both merchandiser and operatorUser, and checkMode "2", status "0" and sysNo "00" are
	 * constant. handleDetail then adds the keys for the chosen type.
	 */
	public HashMap getRequestParams() {
		HashMap params = new HashMap();
		HashMap map = getBrandInfoMap();
		// getBrandInfoMap always holds both keys, so these toString calls have values to work on
		// even with no brands.
		params.put("brandName", map.get("brandName").toString());
		params.put("brandNo", map.get("brandNo").toString());
		params.put("checkDate", inventoryTime.getText().toString());
		params.put("checkMode", "2");
		// getType yields an int sent as text; for example inventoryType 3 becomes "2".
		params.put("checkType", getType() + "");
		String merchandiser = PreferenceUtils.getPrefString(this, "username", "");
		params.put("merchandiser", merchandiser);
		params.put("operatorUser", merchandiser);
		String operatorUserNo = PreferenceUtils.getPrefString(this, "assistant_no", "");
		params.put("operatorUserNo", operatorUserNo);
		String shardingFlag = PreferenceUtils.getPrefString(this, "shardingFlag", "");
		params.put("shardingFlag", shardingFlag);
		String shopName = PreferenceUtils.getPrefString(this, "shopName", "");
		params.put("shopName", shopName);
		String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
		params.put("shopNo", shopNo);
		params.put("status", "0");
		String storeShortName = PreferenceUtils.getPrefString(this, "storeShortName", "");
		params.put("storeName", storeShortName);
		String storeNo = PreferenceUtils.getPrefString(this, "storeNo", "");
		params.put("storeNo", storeNo);
		params.put("sysNo", "00");
		params.put("supervisor", name);
		params.put("remark",remark);// 备注
		
		handleDetail(params);

		Log.w("aaaaaaaa", params.toString());
		return params;
	}

	/**
	 * Only types 1 and 2 add itemGroupDto keys; the remaining types send no item group.
	 */
	private void handleDetail(HashMap params) {
		if (inventoryType == 1) {
			handleDetailTypeOne(params);
		} else if (inventoryType == 2) {
			handleDetailTypeTwo(params);
		}
	}

	/**
	 * Category strategy. Each selected menu node is merged into one CategoryBean per top-level id;
	 * nodes that are both root and leaf are skipped. The map's values are sent as a JSON array
	 * under strategysStr.
	 */
	private void handleDetailTypeOne(HashMap params) {
		params.put("itemGroupDto.groupFlag", 0);
		if (mCategoryData != null && mCategoryData.size() > 0) {
			HashMap<String, CategoryBean> categoryMap = new HashMap<>();
			int s = mCategoryData.size();
			for (int i = 0; i < s; i++) {
				MenuBean currentMenu = mCategoryData.get(i);
				if (currentMenu.isRoot() && currentMenu.isLeaf()) {
					continue;
				}
				// A node without a top parent is itself the top-level entry; deeper nodes append
				// to their top parent's entry.
				if (currentMenu.getTopParent() == null) {// 顶级类别
					handleTopNode(categoryMap, currentMenu);
				} else {// 非顶级的节点
					handleNonTopNode(categoryMap, currentMenu);
				}
				// 处理要盘的品类类型
				handleMenuType(categoryMap, currentMenu);
			}
			// getCategoryList appends ";" to each name. The second call for the log adds nothing
			// more, because a trailing ";" is not appended twice.
			params.put("itemGroupDto.strategysStr", new Gson().toJson(getCategoryList(categoryMap)));
			Log.w("aaaaaaaaaaaa",new Gson().toJson(getCategoryList(categoryMap)));
		}
	}

	/**
	 * Goods strategy: groupFlag 1 plus the selected SKUs serialized as GoodsBean item number, code
	 * and name.
	 */
	private void handleDetailTypeTwo(HashMap params) {
		params.put("itemGroupDto.groupFlag", 1);
		params.put("itemGroupDto.itemDtlsStr", GsonImpl.get().toJson(getGoodsSkuList()));
		Log.w("aaaaaaaaaaaa",GsonImpl.get().toJson(getGoodsSkuList()));
	}

	/**
	 * Every processed node overwrites the categoryType of its top-level entry, so the last
	 * selected node under a given top decides that entry's type.
	 */
	private void handleMenuType(HashMap<String, CategoryBean> categoryMap,MenuBean currentMenu) {
		CategoryBean category;
		if(currentMenu.getTopParent() == null ){
			category = categoryMap.get(currentMenu.getId());
		}else{
			category = categoryMap.get(currentMenu.getTopParent().getId());
		}
		
		if (category != null) {
			category.setCategoryType(getMenuType(currentMenu));
		}
	}

	/**
	 * For a type "1" node with children, the whole subtree is flattened by getMenuInfo, and the
	 * new bean replaces any existing entry for that id. For other types, each child adds a
	 * "parent,child" id pair joined by "|". Example: top A named P with children B (b) and C (c)
	 * gives ids "A,B|A,C" and name "P:b,c". A node without children stores just its own id and
	 * name.
	 */
	private void handleTopNode(HashMap<String, CategoryBean> categoryMap,
			MenuBean currentMenu) {
		if (currentMenu.getType().equals("1")) {
			CategoryBean category = new CategoryBean();
			StringBuffer idBuffer = new StringBuffer();
			StringBuffer nameBuffer = new StringBuffer();

			// 处理中间父节点
			if (currentMenu.getChildren() != null) {
				getMenuInfo(currentMenu, idBuffer, nameBuffer);
			} else {
				idBuffer.append(currentMenu.getId());
				nameBuffer.append(currentMenu.getName());
			}
			category.setCategoryNo(idBuffer);
			category.setCategoryName(nameBuffer);
			categoryMap.put(currentMenu.getId(), category);
		} else {
			if (currentMenu.getChildren() != null) {
				CategoryBean category = categoryMap.get(currentMenu.getId());
				if (category == null) {
					category = new CategoryBean();
					categoryMap.put(currentMenu.getId(), category);
				}
				for (MenuBean children : currentMenu.getChildren()) {
					StringBuffer idBuffer = category.getCategoryNo();
					if (idBuffer == null) {
						idBuffer = new StringBuffer();
						category.setCategoryNo(idBuffer);
					} else {
						idBuffer.append("|");
					}
					idBuffer.append(currentMenu.getId() + ","
							+ children.getId());
					StringBuffer nameBuffer = category.getCategoryName();
					if (nameBuffer == null) {
						nameBuffer = new StringBuffer();
						category.setCategoryName(nameBuffer);
						nameBuffer.append(currentMenu.getName() + ":"
								+ children.getName());
					} else {
						nameBuffer.append("," + children.getName());
					}
				}
			} else {
				CategoryBean category = new CategoryBean();
				category.setCategoryName(new StringBuffer().append(currentMenu
						.getName()));
				category.setCategoryNo(new StringBuffer().append(currentMenu
						.getId()));
				categoryMap.put(currentMenu.getId(), category);
			}
		}
	}

	/**
	 * The first text added to a top entry is prefixed with the top parent's name and ":", and
	 * later items are separated by "|" in ids and "," in names. A type "1" node adds its bare id;
	 * other nodes add their ancestor path via getParentIds, for example "X,Y,Z".
	 */
	private void handleNonTopNode(HashMap<String, CategoryBean> categoryMap,
			MenuBean currentMenu) {
		if (currentMenu.getTopParent() != null) {
			CategoryBean category = categoryMap.get(currentMenu.getTopParent()
					.getId());
			if (category == null) {
				category = new CategoryBean();
				categoryMap.put(currentMenu.getTopParent().getId(), category);
			}
			StringBuffer idBuffer = category.getCategoryNo();
			if (idBuffer == null) {
				idBuffer = new StringBuffer();
				category.setCategoryNo(idBuffer);
			}
			StringBuffer nameBuffer = category.getCategoryName();
			if (nameBuffer == null) {
				nameBuffer = new StringBuffer();
				category.setCategoryName(nameBuffer);
			}
			if (currentMenu.getType().equals("1")) {
				if (idBuffer.length() <= 0) {
					nameBuffer
							.append(currentMenu.getTopParent().getName() + ":");
				} else {
					idBuffer.append("|");
					nameBuffer.append(",");
				}
				idBuffer.append(currentMenu.getId());
				nameBuffer.append(currentMenu.getName());
			} else {
				if (idBuffer.length() <= 0) {
					nameBuffer.append(currentMenu.getTopParent().getName()
							+ ":" + currentMenu.getName());
				} else {
					idBuffer.append("|");
					nameBuffer.append("," + currentMenu.getName());
				}
				ArrayList<MenuBean> parentList = currentMenu.getParentList();
				if (parentList != null && parentList.size() > 0) {
					getParentIds(parentList, idBuffer, currentMenu);
				} else {
					idBuffer.append(currentMenu.getId());
				}
			}
		}
	}

	/**
	 * Joins the ancestor ids in list order, then the node's own id; parents [X, Y] and node Z give
	 * "X,Y,Z".
	 */
	private void getParentIds(ArrayList<MenuBean> parentList,
			StringBuffer idBuffer, MenuBean currentMenu) {
		int s = parentList.size();
		for (int j = 0; j < s; j++) {
			MenuBean parentMenu = parentList.get(j);
			idBuffer.append(parentMenu.getId());
			idBuffer.append(",");
		}
		idBuffer.append(currentMenu.getId());
	}

	/**
	 * The progress dialog is dismissed in both callbacks; handleSubmitSuccess dismisses it again
	 * and shows the outcome.
	 */
	void submitHttps() {
		startProgressDialog();
		HttpEngine.getInstance(this).addInventory(getRequestParams(),
				new HttpListener<JSONObject>() {
					@Override
					public void success(JSONObject arg0) {
						dismissProgressDialog();
						handleSubmitSuccess(arg0);
					}

					@Override
					public void fail(String arg0) {
						showToast(arg0);
						dismissProgressDialog();
					}
				});
	}

	/**
	 * The map's values are converted with toString, so the Integer groupFlag becomes "0" or "1",
	 * and the bill is sent as GET query parameters to the endpoint.
	 */
	void submitHttp() {
		HashMap<String, String> paramsMap = getRequestParams();

		RequestParams params = new RequestParams();

		Iterator iter = paramsMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			params.add(me.getKey().toString(), me.getValue().toString());
		}

		startProgressDialog();
		AsyncHttpUtil.get(
				UrlConstants.getUrl(this, "mobile_pos/inventory/list/addBillCheckstk"), params,
				new AsyncHttpUtil.JsonHttpHandler() {

					@Override
					public void start() {

					}

					@Override
					public void finish() {
						dismissProgressDialog();
					}

					@Override
					public void success(JSONObject jsonObject) {
						handleSubmitSuccess(jsonObject);
					}

					@Override
					public void success(JSONArray jsonArray) {

					}

					@Override
					public void fail(Throwable error) {
						showToast(error.getLocalizedMessage());
					}
				});
	}

	/**
	 * Comma-joins brand names and ids in selection order; names "n1","n2" with ids "7","9" give
	 * "n1,n2" and "7,9". With no brands both buffers stay empty.
	 */
	private HashMap getBrandInfoMap() {
		HashMap<String, StringBuffer> map = new HashMap<>();
		StringBuffer brandNames = new StringBuffer("");
		StringBuffer brandNos = new StringBuffer("");
		map.put("brandName", brandNames);
		map.put("brandNo", brandNos);
		if (mBrandData != null && mBrandData.size() > 0) {
			int size = mBrandData.size();
			for (int i = 0; i < size; i++) {
				MenuBean menu = mBrandData.get(i);
				brandNames.append(menu.getName());
				brandNos.append(menu.getId());
				if (i != size - 1) {
					brandNames.append(",");
					brandNos.append(",");
				}
			}
		}
		return map;
	}

	/**
	 * Mapping from type position to checkType: 1 and 2 give 1, 3 gives 2, 4 gives 3, 5 gives 4,
	 * and 0 or -1 give 0.
	 */
	private int getType() {
		int type = 0;
		if (inventoryType == 1 || inventoryType == 2) { // 按类别盘点和指定货盘 即正常盘
			type = 1;
		} else if (inventoryType == 3) { // 盲盘
			type = 2;
		} else if (inventoryType == 4) {
			type = 3;
		} else if (inventoryType == 5) {// 盲指定货盘
			type = 4;
		}
		return type;
	}

	/**
	 * Types "101", "102" and "103" pass through and "0" becomes "1". Any other non-empty type
	 * yields the node's own id if it is top-level, else its top parent's id. A null or empty type
	 * yields "".
	 */
	private String getMenuType(MenuBean currentMenu) {
		String menuType = "";
		if (!TextUtils.isEmpty(currentMenu.getType())) {
			if ("101".equals(currentMenu.getType())) {
				menuType = "101";
			} else if ("102".equals(currentMenu.getType())) {
				menuType = "102";
			} else if ("103".equals(currentMenu.getType())) {
				menuType = "103";
			} else if ("0".equals(currentMenu.getType())) {
				menuType = "1";
			} else if(currentMenu.getTopParent() == null){
				menuType = currentMenu.getId();
			}else{
				menuType = currentMenu.getTopParent().getId();
			}
		}
		return menuType;
	}

	/**
	 * Appends ";" in place to each non-empty name, changing the shared StringBuffer in the bean;
	 * beans with empty names are still added, unchanged.
	 */
	private ArrayList getCategoryList(HashMap<String, CategoryBean> categoryMap) {
		ArrayList list = new ArrayList();
		for (CategoryBean categoryBean : categoryMap.values()) {
			if (categoryBean != null && categoryBean.getCategoryName() != null
					&& categoryBean.getCategoryName().length() > 0) {
				if (!categoryBean.getCategoryName().toString().endsWith(";")) {
					categoryBean.getCategoryName().append(";");
				}
			}
			list.add(categoryBean);
		}
		return list;
	}
	
	/**
	 * Copies each GoodsSku into a GoodsBean; every entry must carry a goods object for the code
	 * and name lookups.
	 */
	private ArrayList getGoodsSkuList() {
		ArrayList<GoodsBean> list = new ArrayList<GoodsBean>();
		if (mGoodsData != null && mGoodsData.size() > 0) {
			for (GoodsSku goods : mGoodsData) {
				GoodsBean mGoodsBean = new GoodsBean();
				mGoodsBean.setItemNo(goods.getItemNo());
				mGoodsBean.setItemCode(goods.getGoods().getCode());
				mGoodsBean.setItemName(goods.getGoods().getName());
				list.add(mGoodsBean);
			}
		}
		return list;
	}

	/**
	 * Depth-first walk that writes the children of menuBean into the buffers, recursing into
	 * grandchildren. Example: P with children B and C, where C has child D, gives names
	 * "P:B,C,C:D" and ids "B|C|D". A node's own id is added by its parent's loop, never by its own
	 * call.
	 */
	private void getMenuInfo(MenuBean menuBean, StringBuffer idSb,
			StringBuffer nameSb) {
		if (menuBean != null && menuBean.getChildren() != null) {

			int size = menuBean.getChildren().size();

			for (int i = 0; i < size; i++) {
				if (i == 0) {
					nameSb.append(menuBean.getName() + ":");
				} else {
					idSb.append("|");
					nameSb.append(",");
				}
				nameSb.append(menuBean.getChildren().get(i).getName());
				idSb.append(menuBean.getChildren().get(i).getId());
				MenuBean child = menuBean.getChildren().get(i);
				// A child with its own children gets a separator first, so the recursive call can
				// append that child's subtree.
				if (child != null && child.getChildren() != null && child.getChildren().size() > 0) {
					idSb.append("|");
					nameSb.append(",");
				}
				getMenuInfo(child, idSb, nameSb);
			}
		}
	}

	/**
	 * A non-success errorCode shows the message and stops. If errorCode cannot be read, the
	 * exception is only printed and the bill number from "data" is still shown. The dialog is not
	 * shown once the activity is finishing.
	 */
	void handleSubmitSuccess(JSONObject arg0) {
		dismissProgressDialog();
		if (arg0 == null) {
			showToast(getString(R.string.upload_dataFail));
		} else {
			try {
				int errorCode = arg0.getInt("errorCode");
				if (errorCode != Constant.ErrorCode.SUCCESS)
				{
					showToast(arg0.optString("errorMessage"));
					return;
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.i(TAG, arg0.toString());
			mResultDialog.setTitle(getString(R.string.inventory_billNo));
			mResultDialog.setMessage(arg0.optString("data"));
			if(!isFinishing())
				mResultDialog.show();
		}
	}

	/**
	 * Only RESULT_OK answers are handled. Categories and goods share inventory_rank_tv, so it
	 * shows whichever list came back last, each item followed by a comma. The other list is not
	 * cleared, but handleDetail sends only the one matching inventoryType.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				mCategoryData = (ArrayList<MenuBean>) data
						.getSerializableExtra("data");
				inventory_rank_des.setVisibility(View.VISIBLE);
				inventory_rank_des.setText(getText(R.string.inventory_range_type));
				if (mCategoryData != null) {
					inventory_rank_tv.setVisibility(View.VISIBLE);
					inventory_rank_tv.setText("");
					for (MenuBean menu : mCategoryData) {
						inventory_rank_tv.append(menu.getName() + ",");
					}
				}
				break;
			case 101:
				mGoodsData = (ArrayList<GoodsSku>) data
						.getSerializableExtra("data");
				if (mGoodsData != null) {
					inventory_rank_tv.setVisibility(View.VISIBLE);
					inventory_rank_tv.setText("");
					for (GoodsSku goods : mGoodsData) {
						inventory_rank_tv.append(goods.getGoods().getCode()
								+ ",");
					}
				}
				break;
			case 102:
				mBrandData = (ArrayList<MenuBean>) data
						.getSerializableExtra("data");
				if (mBrandData != null && mBrandData.size() > 0) {
					// Only the first brand's name is displayed, though the whole list is kept and
					// sent by getBrandInfoMap.
					inventoryBrand.setText(mBrandData.get(0).getName());
				}
				break;
			}
		}
	}

	/**
	 * Built once in onCreate and reused: handleSubmitSuccess only changes its title and message
	 * before showing it.
	 */
	private AlertDialog mResultDialog;

	/**
	 * The OK button reports RESULT_OK to the launching activity and closes this screen. Touching
	 * outside does not dismiss the dialog, so closing it always goes through that button.
	 */
	private void initSubmitDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialogInterface, int which) {
						setResult(RESULT_OK);
						finish();
						SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
					}
				});
		mResultDialog = mBuilder.create();
		mResultDialog.setCanceledOnTouchOutside(false);
	}
}
