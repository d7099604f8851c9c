/*
 * Shows one locally stored supply-goods bill with its detail rows, lets the user find goods by
 * scanning or typing, and submits the bill to the server. onCreate loads the bill from the local
 * database using the "supplyGoodsNo" intent extra, then sets up the views, database access
 * objects, the list adapter and a scanner. A search first looks for an exact barcode among SKUs,
 * then falls back to a background query on goods code, and may ask the user to pick one result.
 * The chosen goods' per-location stock is fetched over HTTP or HTTPS, turned into detail rows and
 * passed to SupplyGoodsSelectActivity, and the bill is reloaded from the database when that screen
 * returns. Submitting sends the bill and its rows, then stores the upload status on the bill so
 * that a failed bill reopens without search or confirm.
 */
package com.mibedor.bellepos.activity.supplygoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.location.LocationSearchAdapter;
import com.mibedor.bellepos.adapter.supplygoods.SupplyGoodsDetailAdapter;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.PinyinComparator;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 定货商品详情界面
 */
public class UploadSupplyGoodsActivity extends BaseActivity{
	private final static String TAG = UploadSupplyGoodsActivity.class.getSimpleName();
	private SearchTitleBarView titleBarView;// 标题栏
	private TextView bill_no_tv;// 订单号
	private TextView amount_tv;// 订货数量
	private TextView notify_amount_tv;// 通知数量
	private TextView operator_user_tv;// 操作人
	private TextView create_date_tv;// 录入时间
	private ListView lv;// 补货商品详情
	private Button confirm_btn;// 确定补货按钮

	/**
	 * The bill being shown, loaded by getIntentSupplyGoodsDto. When it is null the activity
	 * finishes and onCreate returns before initView and initData, both of which dereference it.
	 */
	private SupplyGoodsDto mSupplyGoodsDto;
	/**
	 * Detail rows of the bill. queryDetailList replaces this list with a new object, so after a
	 * reload the new list must be handed to the adapter again, as onActivityResult does.
	 */
	private ArrayList<SupplyGoodsDetailDto> detailList = new ArrayList<SupplyGoodsDetailDto>();
	private SupplyGoodsDetailAdapter mSupplyGoodsDetailAdapter;
	/**
	 * Printer model read from the "printBModel" preference, default 0, and passed to
	 * BasePrinter.getPrinter when the user chooses to print.
	 */
	private int printTagChoice;
	protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;
	protected Dao<SupplyGoodsDto, String> supplyGoodsDtoHelp;
	/**
	 * Shop number from preferences, null if unset. It filters the ShopBrand rows that fill
	 * brandList.
	 */
	private String shop;
	//排序
	private LinearLayout itemCodeTv, locationTv;
	//按编辑快速定位
	private ListView SearchListView;
	private LocationSearchAdapter searchAdapter;

	private Goods searchGoods;

	private Dao goodsDao;
	private Dao skuDao;
	private String brandStr;
	private Dao brandDao;
	private Dialog brandDialog;
	/**
	 * Brand numbers of the current shop. initData fills it once, and ThreadcheckGood fills it
	 * again only when it is empty. It limits the goods-code query to these brands.
	 */
	private List<String> brandList=new ArrayList<String>();
	/**
	 * SKU matches of the latest barcode search. The brand chooser dialog reads from it by the
	 * clicked index, so it has to stay the same list while that dialog is open.
	 */
	private List<GoodsSku> CheckGoodsSkus=new ArrayList<GoodsSku>();
	/**
	 * Goods found by the code query. The search list adapter shows this list, and its item click
	 * indexes into it.
	 */
	private List<Goods> CheckGoods=new ArrayList<Goods>();
	private BarcodeScanCommon barcodeScanCommon;
	private QrScanUtil qrScanUtil;
	/**
	 * Both builders are created again at the start of every search. goodsQueryBuilder is then used
	 * by the background query in ThreadcheckGood.
	 */
	private QueryBuilder skuQueryBuilder;
	private QueryBuilder goodsQueryBuilder;
	/**
	 * Set when the bill has status 1 and upload status 1, which is the state handleUploadFail
	 * writes. It hides the search controls and the confirm button, and it builds the adapter with
	 * false instead of true.
	 */
	private boolean isUploadFail;//是否上传失败
	/**
	 * Created on first use, when the user accepts the print prompt.
	 */
	private BasePrinter mPrinter;
	
	/**
	 * Used only on devices where BLJavaScriptInterfaceObj.isPad is true, as chosen in initScan.
	 * Other devices use resultListener.
	 */
	private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener(){
		@Override
		public void onResult(String barcodeStr){
			searchGoods(barcodeStr);
		}
	};

	/**
	 * Entry point for every search, whether it comes from the scanners, the keyboard search action
	 * or the title bar icon. It does nothing while isLoading is true and rejects input shorter
	 * than 4 characters. Exact barcode matches decide the path: 0 SKUs goes to the background code
	 * query, 1 SKU continues with its goods, and 2 or more open a chooser. For example, a barcode
	 * shared by two brands shows two entries, each formatted as "brandName\n:code". Exceptions are
	 * only printed.
	 */
	private void searchGoods(String barcode) {
		try{
			if (!isLoading){
				if (barcode.length() < 4) {
					showToast(R.string.goodsinto_title_hint4);
				}else {
					skuQueryBuilder = skuDao.queryBuilder();
					goodsQueryBuilder = goodsDao.queryBuilder();

					// The saved brand string, empty if never stored, is passed to
					// getTransferSkuByBrand together with the barcode matches, and the result
					// replaces CheckGoodsSkus.
					brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");

					CheckGoodsSkus = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
					CheckGoodsSkus=GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(CheckGoodsSkus,brandStr);

					if (CheckGoodsSkus.size()<=1){
						if (CheckGoodsSkus.size()==0) {
							ThreadcheckGood(barcode);
						}else {
							searchGoods = CheckGoodsSkus.get(0).getGoods();
							ThreadcheckBarcode();
						}
					}else{
						String[] array=new String[CheckGoodsSkus.size()];
						for (int i = 0; i < CheckGoodsSkus.size(); i++) {
							array[i]=CheckGoodsSkus.get(i).getGoods().getBrandName()+"\n:"+CheckGoodsSkus.get(i).getGoods().getCode();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(UploadSupplyGoodsActivity.this);
						// The title shows the first SKU's barcode, since every entry in the list
						// was matched by the same barcode.
						builder.setTitle(getString(R.string.choice_brand)+"：\n("+getString(R.string.barcode)+CheckGoodsSkus.get(0).getBarcode()+")");
						builder.setItems(array, new DialogInterface.OnClickListener() {

							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								searchGoods=CheckGoodsSkus.get(which).getGoods();
								ThreadcheckBarcode();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
						// Cancelling the dialog leaves searchGoods unchanged and starts no
						// request.
						brandDialog = builder.create();
						brandDialog.setCancelable(true);
						brandDialog.show();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A null searchGoods ends the search with a "no goods" toast. Otherwise the server stock
	 * lookup for its code starts.
	 */
	private void ThreadcheckBarcode() {
		if(searchGoods == null){
			postSearchGoodsFail();
		}else{
			searchGoodsDetail();
		}
	}

	/**
	 * True from the start of ThreadcheckGood until its doInUI runs, or until postSearchGoodsFail
	 * runs. While it is true, searchGoods ignores new input, which keeps scans from starting
	 * overlapping queries.
	 */
	private boolean isLoading = false;

	/**
	 * Looks up goods whose code contains the input, for when no SKU barcode matched. The query
	 * runs in the Task's doInBackground, and the outcome reaches doInUI through transfer. Code 100
	 * means the query ran and 101 means it threw, in which case the message is the error text. The
	 * progress dialog started here stays open on the single-match path, because searchGoodsDetail
	 * either replaces it or dismisses it.
	 */
	private void ThreadcheckGood(final String barcode){
		isLoading = true;
		startProgressDialog();//开启进度对话框
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void doInBackground() {
				try {
					// The brand list is filled again here only if initData left it empty.
					// Otherwise the IN filter would match no brand.
					if (brandList==null||brandList.size()<=0) {	
						final QueryBuilder brandQb = brandDao.queryBuilder();
						brandQb.selectColumns("brandNo").where().eq("shopNo", shop);
						List<ShopBrand> list =brandQb.query();
						for (ShopBrand shopBrand : list) {
							brandList.add(shopBrand.getBrandNo());
						}
					}
					// Matches any goods of the shop's brands whose code contains the trimmed input.
					goodsQueryBuilder.where().in("brandNo",brandList).and().like("code", "%"+barcode.trim()+"%");
					CheckGoods = goodsQueryBuilder.query();
					// The message passed here is non-null, so doInUI takes the result branch
					// rather than doing nothing.
					transfer("成功", 100);
				} catch (Exception e) {
					transfer(getString(R.string.DBQueryGoodsError), 101);
					e.printStackTrace();
				}
			}

			@Override
			public void doInUI(Object obj, Integer what) {
				isLoading = false;
				// A failed query shows the error text that transfer passed.
				if(what != null && what == 101){
					dismissProgressDialog();//关闭进度对话框
					showToast(String.valueOf(obj));
				}else if(obj!=null){
					// With 0 matches the user sees a toast. With several, the search list opens so
					// the user can pick one. With exactly 1, the lookup continues without a
					// prompt.
					if (CheckGoods.size()==0) {
						dismissProgressDialog();//关闭进度对话框
						showToast(getString(R.string.no_barcode_goods));
					}else if (CheckGoods.size()>1) {
						initSearchList();
						dismissProgressDialog();//关闭进度对话框
					}else if (CheckGoods.size()==1) {
						searchGoods=CheckGoods.get(0);
						ThreadcheckBarcode();
					}
				}
			}
		});
	}
	
	/**
	 * Clears isLoading and posts to the main-looper handler, so the dialog and the toast are
	 * handled on the UI thread whatever thread called this.
	 */
	private void postSearchGoodsFail(){
		isLoading = false;
		mHandler.post(new Runnable() {
			public void run() {
				dismissProgressDialog();
				showToast(getString(R.string.no_barcode_goods));
			}
		});
	}


	/**
	 * Description:按商品货号查询商品详情，获取所有补货地点
	 */
	private void searchGoodsDetail(){
		// The "isHttpsss" preference, default false, chooses between the HttpEngine path and the
		// AsyncHttpUtil path. Both paths send the same three parameters and pass the reply to
		// handleGetDetailSuccess.
		boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
		// The dialog is dismissed here too, because ThreadcheckGood may have opened one before
		// this point.
		if (!NetUtil.isNetworkAvailable(this)) {
			dismissProgressDialog();//关闭进度对话框
			ToastUtil.toasts(this, getString(R.string.noNetwork));
		} else {
			startProgressDialog();//开启进度对话框
			if (isHttps) {
				getDetailHttps();
			}else{
				getDetailHttp();
			}
		}
	}
	/**
	 * Both callbacks dismiss the progress dialog themselves before showing an error or handling
	 * the reply.
	 */
	private void getDetailHttps() {
		HashMap params=new HashMap<String, String>();
		params.put("shopNo", PreferenceUtils.getPrefString(this, "shopNo",""));
		params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
		params.put("searchKey", searchGoods.getCode());
		HttpEngine.getInstance(this).getSupplyGoodsCuWeiStockList(params, new HttpListener<JSONObject>() {
			@Override
			public void fail(String errorMessage) {
				dismissProgressDialog();//关闭进度对话框
				showToast(errorMessage);
			}
			@Override
			public void success(JSONObject result) {
				dismissProgressDialog();//关闭进度对话框
				handleGetDetailSuccess(result);
			}
		});
	}

	/**
	 * The dialog is closed in finish() rather than in success or fail. A JSONArray reply is
	 * ignored.
	 */
	private void getDetailHttp() {
		RequestParams params = new RequestParams();
		params.put("shopNo", PreferenceUtils.getPrefString(this, "shopNo",""));
		params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
		params.put("searchKey", searchGoods.getCode());

		AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/inventory/goods_search_list"), params, new AsyncHttpUtil.JsonHttpHandler() {
			@Override
			public void start() {
			}

			@Override
			public void success(JSONObject result) {
				handleGetDetailSuccess(result);
			}

			@Override
			public void success(JSONArray result) {

			}

			@Override
			public void finish() {
				dismissProgressDialog();//关闭进度对话框
			}

			@Override
			public void fail(Throwable throwable) {
				showToast(throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * Accepts the reply only when errorCode is 0 and errorMessage is empty. optInt returns 0 when
	 * the key is missing, so only the message then decides. It takes the first "data" entry whose
	 * brandNo equals the searched goods' brand, then builds one detail row for each item of that
	 * brand. Each row has count 1, notify count 1 and the bill number, and all rows go to
	 * SupplyGoodsSelectActivity with request code 100. If "items" is non-empty but no item has
	 * that brand, the select screen opens with an empty list.
	 */
	private void handleGetDetailSuccess(JSONObject result) {
		if (result != null) {
			String errorMessage = result.optString("errorMessage");
			int errorCode = result.optInt("errorCode");
			if (errorCode==0&&TextUtils.isEmpty(errorMessage)) {
				try {
					JSONArray data = result.getJSONArray("data");
					// getJSONArray throws if "data" or "items" is missing or not an array. The
					// catch below prints the stack trace and shows a toast in that case.
					if (data != null && data.length() > 0) {
						JSONObject object = null;
						for (int i = 0; i < data.length(); i++) {
							JSONObject o = data.getJSONObject(i);
							// Brand numbers are compared exactly. A data entry for another brand
							// that appears first is skipped.
							if (searchGoods.getBrandNo().equals(o.optString("brandNo"))) {
								object = o;
								break;
							}
						}
						if (object == null) {
							showToast(getString(R.string.DataErrorObjectNull));
							return;
						}
						JSONArray items = object.getJSONArray("items");
						if (items != null && items.length() > 0) {
							ArrayList<SupplyGoodsDetailDto> dtlList = new ArrayList<SupplyGoodsDetailDto>();
							for (int i = 0; i < items.length(); i++) {
								JSONObject o = items.getJSONObject(i);
								String brandNo = o.optString("brandNo");
								if (searchGoods.getBrandNo().equals(brandNo)) {
									String sizeNo = o.optString("sizeNo");
									String storage = o.optString("storage");
									int availableQty = o.optInt("availableQty");
									String styleNo = o.optString("styleNo");
									String skuNo = o.optString("skuNo");
									String sizeKind = o.optString("sizeKind");

									SupplyGoodsDetailDto detailDto = new SupplyGoodsDetailDto();
									// optString returns the text "null" for a JSON null, so that
									// text is stored as an empty string, and the same is done for
									// storage, skuNo, sizeKind and styleNo.
									if(sizeNo!=null && !"null".equals(sizeNo)){
										detailDto.setSizeNo(sizeNo);
									}else{
										detailDto.setSizeNo("");
									}
									if(storage!=null && !"null".equals(storage)){
										detailDto.setCuWei(storage);
									}else{
										detailDto.setCuWei("");
									}
									// optInt gives 0 when availableQty is missing or not numeric.
									detailDto.setGoodsStock(availableQty);
									detailDto.setGoodsItemCode(searchGoods.getCode());
									detailDto.setGoodsItemName(searchGoods.getName());
									detailDto.setGoodsBrandName(searchGoods.getBrandName());
									detailDto.setGoodsItemNo(searchGoods.getItemNo());
									detailDto.setGoodsBrandNo(searchGoods.getBrandNo());
									if(skuNo!=null && !"null".equals(skuNo)){
										detailDto.setGoodsSkuNo(skuNo);
									}else{
										detailDto.setGoodsSkuNo("");
									}
									detailDto.setGoodsColorNo(searchGoods.getColorNo());
									detailDto.setGoodsColorName(searchGoods.getColorName());
									if(sizeKind!=null && !"null".equals(sizeKind)){
										detailDto.setGoodsSizeKind(sizeKind);
									}else{
										detailDto.setGoodsSizeKind("");
									}
									detailDto.setGoodsCategoryNo(searchGoods.getCategoryNo());
									if(styleNo!=null && !"null".equals(styleNo)){
										detailDto.setGoodsStyleNo(styleNo);
									}else{
										detailDto.setGoodsStyleNo("");
									}

									detailDto.setSupplyGoodsCount(1);//提交数量
									detailDto.setSupplyGoodsNotifyCount(detailDto.getSupplyGoodsCount());//通知数量
									detailDto.setSupplyGoodsNo(mSupplyGoodsDto.getSupplyGoodsNo());//关联ID
									dtlList.add(detailDto);
								}
							}
							// The result arrives in onActivityResult, which matches request code
							// 100 and reloads the rows from the database.
							Intent mIntent = new Intent(UploadSupplyGoodsActivity.this,SupplyGoodsSelectActivity.class);
							mIntent.putExtra("SupplyGoodsDto", mSupplyGoodsDto);
							mIntent.putExtra("Goods", searchGoods);
							mIntent.putExtra("DetailList", dtlList);
							UploadSupplyGoodsActivity.this.startActivityForResult(mIntent, 100);
						}else{
							showToast(getString(R.string.DataErrorLocationNull));
						}
					}else{
						showToast(getString(R.string.DataErrorDataNull));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.DataErrorDataNull));
				}
			} else {
				// A non-zero errorCode with an empty errorMessage shows an empty toast.
				showToast(errorMessage);
			}
		} else {
			showToast(getString(R.string.DataErrorJosnNull));
		}
	}
	
	/**
	 * Barcode scanner callback for devices that are not pads. It feeds the same searchGoods entry
	 * point.
	 */
	private OnScanResultListener resultListener = new OnScanResultListener() {

		@Override
		public void onResult(String code) {
			searchGoods(code);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_goods_detail);
		initTitleView();
		// 单据不存在时页面已关闭
		if (mSupplyGoodsDto == null) {
			return;
		}
		initView();
		initData();
	}

	/**
	 * The bill is loaded here, before initView, because whether the search controls are hidden
	 * depends on isUploadFail.
	 */
	@Override
	protected void initTitleView() {
		titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle(getString(R.string.SupplyGoodsDetail));
		titleBarView.setLeftOnclickListener(this);
		titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
		titleBarView.setSearchHint(getString(R.string.GoodsNoOrBarcode));
		titleBarView.setBtnRight(R.drawable.title_serch_bg);
		titleBarView.setOnEditorActionListener(oneditoractionlistener);

		getIntentSupplyGoodsDto();
		if(isUploadFail){
			titleBarView.hideRightIv();
			titleBarView.hideSearch();
			titleBarView.hideSearchBtn();
			titleBarView.hideSearchTv();
		}
		setTitleBarViewRightIvListener();
	}

	/**
	 * Reads the "supplyGoodsNo" extra and loads the first bill with that number. A database error
	 * or a missing bill both leave the field null, which shows a toast and calls finish(). Status
	 * 1 with upload status 1 marks a bill whose last submission failed.
	 */
	private void getIntentSupplyGoodsDto() {
		supplyGoodsDtoHelp = DbManager.getInstance(getApplicationContext()).getDao(SupplyGoodsDto.class);
		String SupplyGoodsNo = getIntent().getStringExtra("supplyGoodsNo");
		try {
			mSupplyGoodsDto = supplyGoodsDtoHelp.queryBuilder().where().eq("supplyGoodsNo", SupplyGoodsNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (mSupplyGoodsDto == null) {
			showToast(getString(R.string.SupplyGoodsMsgError));
			finish();
		} else {
			if (mSupplyGoodsDto.getStatus() == 1 && mSupplyGoodsDto.getUploadStatus() == 1) {
				isUploadFail = true;
			}
		}
	}
	
	/**
	 * The right icon searches with the typed text, or asks for input when the text is empty.
	 */
	private void setTitleBarViewRightIvListener() {
		titleBarView.setRightIvOnclickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (TextUtils.isEmpty(titleBarView.getSearchText())) {
					showToast(getString(R.string.input_goods));
				} else {
					searchGoods(titleBarView.getSearchText());
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * The amount line is hidden for bills with status 0 and for bills whose upload failed, and
	 * only the notify amount is shown then.
	 */
	@Override
	protected void initView() {
		bill_no_tv = (TextView) findViewById(R.id.bill_no_tv);
		amount_tv = (TextView) findViewById(R.id.amount_tv);
		if(mSupplyGoodsDto.getStatus()==0||(mSupplyGoodsDto.getStatus() == 1 && mSupplyGoodsDto.getUploadStatus() == 1) ){
			amount_tv.setVisibility(View.GONE);
		}
		notify_amount_tv = (TextView) findViewById(R.id.notify_amount_tv);
		operator_user_tv = (TextView) findViewById(R.id.operator_user_tv);
		create_date_tv = (TextView) findViewById(R.id.create_date_tv);
		lv = (ListView) findViewById(R.id.lv);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
		
		if (isUploadFail) {
			confirm_btn.setVisibility(View.GONE);
			// With the confirm button gone, the count label gets width 0, MATCH_PARENT height (-1)
			// and weight 0.6 to take up the freed row space.
			LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(0,-1,0.6f);
			findViewById(R.id.count_des_tv).setLayoutParams(linearParams);
		}
		
		itemCodeTv = (LinearLayout) findViewById(R.id.itemCodeTv);
		locationTv = (LinearLayout) findViewById(R.id.locationTv);
		itemCodeTv.setOnClickListener(this);
		locationTv.setOnClickListener(this);
		
		SearchListView = (ListView) findViewById(R.id.searchListView);
		// Picking a row from the code-search results closes the list and continues the lookup with
		// that goods.
		SearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				hideSearchView();
				searchGoods = CheckGoods.get(position);
				ThreadcheckBarcode();
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});
	}

	/**
	 * The database access objects are set up before initAdapter because queryDetailList uses
	 * supplyGoodsDetailDtoHelp. The query builders and brandList are prepared last for later
	 * searches. A brand query error only prints, and the list stays empty until ThreadcheckGood
	 * retries.
	 */
	private void initData() {
		supplyGoodsDetailDtoHelp = DbManager.getInstance(getApplicationContext()).getDao(
				SupplyGoodsDetailDto.class);
		shop = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
		printTagChoice = PreferenceUtils.getPrefInt(this, "printBModel", 0);
		skuDao=DbMainManager.getInstance(getApplicationContext()).getDao(GoodsSku.class);
		goodsDao=DbMainManager.getInstance(this).getDao(Goods.class);
		brandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);
		
		if (mSupplyGoodsDto.getNotifyAmount() <= 0) {//未储存NotifyAmount时以Amount补齐
			mSupplyGoodsDto.setNotifyAmount(mSupplyGoodsDto.getAmount());
			try {
				supplyGoodsDtoHelp.update(mSupplyGoodsDto);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// These labels are filled once here. updateAmountTv rewrites the two amount labels after
		// the details change.
		bill_no_tv.setText(getString(R.string.billNo2) + mSupplyGoodsDto.getSupplyGoodsNo());
		amount_tv.setText(getString(R.string.SupplyGoodsAmount) + mSupplyGoodsDto.getAmount() + getString(R.string.piece));
		notify_amount_tv.setText(getString(R.string.SupplyGoodsNotify) + mSupplyGoodsDto.getNotifyAmount() + getString(R.string.piece));
		operator_user_tv.setText(getString(R.string.Operator) + "：" + mSupplyGoodsDto.getOperatorUser());
		create_date_tv.setText(getString(R.string.AddDate) + "：" + DateUtil.date("yyyy-MM-dd HH:mm:ss", mSupplyGoodsDto.getCreateTime()));
		initAdapter();
		initScan();
		final QueryBuilder brandQb = brandDao.queryBuilder();
		skuQueryBuilder = skuDao.queryBuilder();
		goodsQueryBuilder = goodsDao.queryBuilder();
		try {
			brandQb.selectColumns("brandNo").where().eq("shopNo", shop);
			List<ShopBrand> list =brandQb.query();
			for (ShopBrand shopBrand : list) {
				brandList.add(shopBrand.getBrandNo());
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
	}

	/**
	 * queryDetailList returns rows ordered by item code, and refreshlistview then sorts them by
	 * brand name. Collections.sort is stable, so the codes stay in order within each brand. For
	 * example, (B,001), (A,002), (A,003) becomes (A,002), (A,003), (B,001). The adapter's flag is
	 * false for failed uploads and true otherwise.
	 */
	private void initAdapter() {
		queryDetailList();
		refreshlistview(detailList);
		if(isUploadFail){
			mSupplyGoodsDetailAdapter = new SupplyGoodsDetailAdapter(this, detailList,false);
		}else{
			mSupplyGoodsDetailAdapter = new SupplyGoodsDetailAdapter(this, detailList,true);
		}
		lv.setAdapter(mSupplyGoodsDetailAdapter);
	}
	
	/**
	 * The first call creates the adapter. Later calls pass the current CheckGoods, which each
	 * query replaces with a new list, and scroll back to the top.
	 */
	private void initSearchList() {
		if(SearchListView.getVisibility()==View.GONE){
			SearchListView.setVisibility(View.VISIBLE);
		}
		if (searchAdapter == null) {
			searchAdapter = new LocationSearchAdapter(this, CheckGoods);
			SearchListView.setAdapter(searchAdapter);
		} else {
			if (ListUtils.isEmpty(CheckGoods)) {
				searchAdapter.clearAllList();
			} else {
				searchAdapter.updateListView(CheckGoods);
				SearchListView.setSelection(0);
			}
		}
	}

	/**
	 * Description:提交定货商品
	 */
	private void submitSupplyGoods() {
		// When there is no network, no progress dialog is started and nothing is sent.
		boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.toasts(this, getString(R.string.noNetwork));
		}else { 
			startProgressDialog();// 开启进度对话框
			if (isHttps) {
				submitHttps();
			}else{
				submitHttp();
			}
		}
	}
	/**
	 * Submits with status 1. Any failure message is stored on the bill before it is shown.
	 */
	private void submitHttps() {
		HashMap params = createHttpsHashMap(this,mSupplyGoodsDto, detailList, 1);
		HttpEngine.getInstance(this).submitSupplyGoods(params, new HttpListener<JSONObject>() {
			@Override
			public void fail(String errorMessage) {
				dismissProgressDialog();
				handleUploadFail(errorMessage);//保存失败原因
				showToast(errorMessage);
			}
			@Override
			public void success(JSONObject result) {
				dismissProgressDialog();
				handleUploadSuccess(result);
			}
		});
	}

	/**
	 * Builds one JSON object per detail row, mixing row fields with the bill's operator and
	 * number. It reads shardingFlag from preferences for every row. If a put throws, the array
	 * keeps the rows added before that point and is still returned.
	 */
	public static JSONArray createJSONArray(Context context,ArrayList<SupplyGoodsDetailDto> detailList,SupplyGoodsDto dto){
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray();
			JSONObject o = null;
			for (SupplyGoodsDetailDto dtl : detailList) {
				o = new JSONObject();
				o.put("itemCode", dtl.getGoodsItemCode());//商品编码
				o.put("itemName", dtl.getGoodsItemName());//商品名称
				o.put("itemNo", dtl.getGoodsItemNo());//商品编号
				o.put("sizeNo", dtl.getSizeNo());//尺码
				o.put("qty", dtl.getSupplyGoodsCount());//商品数量
				o.put("noticeQty", dtl.getSupplyGoodsNotifyCount());//通知补货商品数量
				o.put("storage", dtl.getCuWei());//库位
				o.put("brandNo", dtl.getGoodsBrandNo());//品牌
				o.put("brandName", dtl.getGoodsBrandName());//品牌名称
				o.put("createUser", dto.getOperatorUser());//创建者
				o.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));//分库标记 shardingFlag

				o.put("skuNo", dtl.getGoodsSkuNo());//SKU编号
				o.put("colorNo", dtl.getGoodsColorNo());//色号
				o.put("colorName", dtl.getGoodsColorName());//颜色
				o.put("sizeKind", dtl.getGoodsSizeKind());//尺码类别
				o.put("categoryNo", dtl.getGoodsCategoryNo());//类目
				o.put("styleNo", dtl.getGoodsStyleNo());//型号
				o.put("inventoryQty", dtl.getGoodsStock());//可用库存
				o.put("billNo", dto.getSupplyGoodsNo());//单号
				o.put("id", dtl.getUuid());	//明细UUID
				jsonArray.put(o);
			}
		}catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Like submitHttps, but the dialog is closed in finish(). A JSONArray reply is ignored.
	 */
	private void submitHttp() {
		RequestParams params=createHttpRequestParams(this,mSupplyGoodsDto,detailList,1);
		AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/sell_repair_goods/modify_confirm"), params, new AsyncHttpUtil.JsonHttpHandler() {

			@Override
			public void start() {
			}

			@Override
			public void success(JSONObject result) {
				handleUploadSuccess(result);
			}

			@Override
			public void success(JSONArray result) {

			}

			@Override
			public void finish() {
				dismissProgressDialog();// 关闭进度对话框
			}

			@Override
			public void fail(Throwable throwable) {
				handleUploadFail(throwable.getLocalizedMessage());//保存失败原因
				showToast(throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * The auditor fields come from the bill's supply-goods user, while the create and assistant
	 * fields both come from its operator.
	 */
	public static RequestParams createHttpRequestParams(Context context,SupplyGoodsDto mSupplyGoodsDto,ArrayList<SupplyGoodsDetailDto> detailList,int status) {
		RequestParams params = new RequestParams();
		params.put("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""));
		params.put("billNo", mSupplyGoodsDto.getSupplyGoodsNo());
		params.put("shopName", PreferenceUtils.getPrefString(context, "shopName", ""));
		params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
		params.put("auditorName",mSupplyGoodsDto.getSupplyGoodsUser());
		params.put("auditorNo", mSupplyGoodsDto.getSupplyGoodsUserNo());
		params.put("auditorId", mSupplyGoodsDto.getSupplyGoodsUserId());
		params.put("createUser", mSupplyGoodsDto.getOperatorUser());
		params.put("createNo", mSupplyGoodsDto.getOperatorUserNo());
		params.put("createId", mSupplyGoodsDto.getOperatorUserId());
		params.put("assistantName", mSupplyGoodsDto.getOperatorUser());
		params.put("assistantNo", mSupplyGoodsDto.getOperatorUserNo());
		params.put("assistantId", mSupplyGoodsDto.getOperatorUserId());
		params.put("status", status);
		params.put("remark", mSupplyGoodsDto.getRemark());
		params.put("sellRepairGoodsDtlListStr",createJSONArray(context,detailList,mSupplyGoodsDto));
		return params;
	}
	/**
	 * Sends the same keys and values as createHttpRequestParams in a HashMap for HttpEngine. A
	 * change to one list of fields has to be made in the other as well.
	 */
	public static HashMap createHttpsHashMap(Context context,SupplyGoodsDto mSupplyGoodsDto,ArrayList<SupplyGoodsDetailDto> detailList,int status) {
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""));
		params.put("billNo", mSupplyGoodsDto.getSupplyGoodsNo());
		params.put("shopName", PreferenceUtils.getPrefString(context, "shopName", ""));
		params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
		params.put("auditorName",mSupplyGoodsDto.getSupplyGoodsUser());
		params.put("auditorNo", mSupplyGoodsDto.getSupplyGoodsUserNo());
		params.put("auditorId", mSupplyGoodsDto.getSupplyGoodsUserId());
		params.put("createUser", mSupplyGoodsDto.getOperatorUser());
		params.put("createNo", mSupplyGoodsDto.getOperatorUserNo());
		params.put("createId", mSupplyGoodsDto.getOperatorUserId());
		params.put("assistantName", mSupplyGoodsDto.getOperatorUser());
		params.put("assistantNo", mSupplyGoodsDto.getOperatorUserNo());
		params.put("assistantId", mSupplyGoodsDto.getOperatorUserId());
		params.put("status", status);
		params.put("remark", mSupplyGoodsDto.getRemark());
		params.put("sellRepairGoodsDtlListStr",createJSONArray(context,detailList,mSupplyGoodsDto));
		return params;
	}
	/**
	 * On success the bill is marked done and uploaded (status 1, upload status 0), its fail reason
	 * is cleared and the print prompt follows. Any error reply, or a null reply, goes through
	 * handleUploadFail, which sets upload status 1.
	 */
	private void handleUploadSuccess(JSONObject result){
		dismissProgressDialog();
		if(result != null){
			String errorMessage = result.optString("errorMessage");
			int errorCode = result.optInt("errorCode");
			if(errorCode==0&&TextUtils.isEmpty(errorMessage)){
				mSupplyGoodsDto.setStatus(1);//1：已完成
				mSupplyGoodsDto.setUploadStatus(0);//0:已上传
				mSupplyGoodsDto.setUploadFailReason("");
				try {
					supplyGoodsDtoHelp.update(mSupplyGoodsDto);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				shoPrintDialog();
			}else{
				showToast(errorMessage);
				handleUploadFail(errorMessage);//保存失败原因
			}
		}else{
			showToast(getString(R.string.noDataReturn));
			handleUploadFail(getString(R.string.noDataReturn));//保存失败原因
		}
	}
	
	/**
	 * Both buttons close the activity. Yes prints the bill and the current detail rows first,
	 * creating the printer on first use.
	 */
	private void shoPrintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.operationHint));
		builder.setMessage(getString(R.string.SubmissionSuccessPrint));
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				finish();
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				if (mPrinter == null)
					mPrinter = new BasePrinter(UploadSupplyGoodsActivity.this);
				mPrinter.getPrinter(printTagChoice).SupplyGoodsPrint(mSupplyGoodsDto, detailList, 100007, true);//打印
				finish();
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Description:上传失败保存原因
	 * @param failMsg
	 */
	private void handleUploadFail(String failMsg){
		dismissProgressDialog();// 关闭进度对话框
		mSupplyGoodsDto.setUploadFailReason(failMsg);
		mSupplyGoodsDto.setStatus(1);
		mSupplyGoodsDto.setUploadStatus(1);
		try {
			supplyGoodsDtoHelp.update(mSupplyGoodsDto);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Catches Error, so if building a scanner fails, both scanner fields stay null. The lifecycle
	 * methods check each one for null before using it.
	 */
	private void initScan(){
		try {
			if(BLJavaScriptInterfaceObj.isPad(getApplicationContext())){
				qrScanUtil = new QrScanUtil(this, qrresultListener);
			}else{
				barcodeScanCommon = new BarcodeScanCommon(this, false,resultListener);
			}
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * updateAmountTv(true) reloads detailList from the database, which creates a new list. That
	 * list is sorted by brand and then handed to the adapter, because the adapter still holds the
	 * old one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 100){
				updateAmountTv(true);
				refreshlistview(detailList);
				mSupplyGoodsDetailAdapter.updateListView(detailList);
			}
		}
	}
	
	/**
	 * Only the keyboard's search action is handled. It hides the keyboard, searches with non-empty
	 * text and returns true. Any other action returns false and keeps its default handling.
	 */
	private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean b = false;
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				String barcode = titleBarView.getSearchText();
				if (!TextUtils.isEmpty(barcode)) {
					searchGoods(barcode);
				}
				b = true;
				break;
			}
			return b;
		}
	};

	/**
	 * Clearing the search box also closes the code-search result list.
	 */
	View.OnClickListener deleteTextClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (!titleBarView.getSearchText().isEmpty())
				titleBarView.setSearchText("");
			hideSearchView();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Sorts in place by brand name only. Because the sort is stable, rows with the same brand keep
	 * their previous order.
	 */
	private void refreshlistview(List<SupplyGoodsDetailDto> supplyGoodsDetailDtos) {
		Collections.sort(supplyGoodsDetailDtos, new Comparator<SupplyGoodsDetailDto>() {
			@Override
			public int compare(SupplyGoodsDetailDto lhs, SupplyGoodsDetailDto rhs) {
				return lhs.getGoodsBrandName().compareTo(rhs.getGoodsBrandName());
			}
		});
	}
	
	/**
	 * Sorts in place by item code. The itemCodeTv click runs this and then the brand sort, which
	 * gives brand order with codes ascending inside each brand.
	 */
	private void refresh(List<SupplyGoodsDetailDto> supplyGoodsDetailDtos) {
		Collections.sort(supplyGoodsDetailDtos, new Comparator<SupplyGoodsDetailDto>() {
			@Override
			public int compare(SupplyGoodsDetailDto lhs, SupplyGoodsDetailDto rhs) {
				return lhs.getGoodsItemCode().compareTo(rhs.getGoodsItemCode());
			}
		});
	}
	
	/**
	 * Used for the location sort when locationTv is clicked.
	 */
	private PinyinComparator pinyinComparator = new PinyinComparator();

	/**
	 * Every click closes the search result list first. Confirm is refused while the notify amount
	 * is 0, and that amount is the total updateAmountTv computes from the detail rows.
	 */
	@Override
	protected void click(View v) {
		hideSearchView();
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.confirm_btn:
			if (mSupplyGoodsDto.getNotifyAmount() == 0) {
				showToast(getString(R.string.PleaseAddSupplyGoodsDetail));
			} else {
				submitSupplyGoods();
			}
			break;
		case R.id.itemCodeTv:
			if(!ListUtils.isEmpty(detailList)){
				refresh(detailList);
				refreshlistview(detailList);
				mSupplyGoodsDetailAdapter.updateListView(detailList);
			}
			break;
		case R.id.locationTv:
			if(!ListUtils.isEmpty(detailList)){
				Collections.sort(detailList,pinyinComparator);
				mSupplyGoodsDetailAdapter.updateListView(detailList);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The barcode scanner follows onResume, onPause and onDestroy, while the QR scanner follows
	 * onResume and onStop. Each is used only if initScan created it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onResume();
		}
		if(qrScanUtil!=null){
			qrScanUtil.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if(qrScanUtil!=null){
			qrScanUtil.onStop();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Recomputes the totals from detailList, reloading it when asked or when it is empty. Only
	 * rows with count > 0 add their notify count. For example, rows (count 2, notify 3), (count 0,
	 * notify 5) and (count 1, notify 1) give 4. That value is stored as both amount and notify
	 * amount, saved, and shown.
	 */
	public void updateAmountTv(boolean isNeedQuery) {
		if (isNeedQuery) {
			queryDetailList();
		} else if (detailList == null || detailList.size() <= 0) {
			queryDetailList();
		}
		int amount = 0;
		for (SupplyGoodsDetailDto detailDto : detailList) {
			if (detailDto.getSupplyGoodsCount() > 0) {
				amount =amount+ detailDto.getSupplyGoodsNotifyCount();
			}
		}
		mSupplyGoodsDto.setAmount(amount);
		mSupplyGoodsDto.setNotifyAmount(amount);
		try {
			supplyGoodsDtoHelp.update(mSupplyGoodsDto);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		amount_tv.setText(getString(R.string.SupplyGoodsAmount) + mSupplyGoodsDto.getAmount() + getString(R.string.piece));
		notify_amount_tv.setText(getString(R.string.SupplyGoodsNotify) + mSupplyGoodsDto.getNotifyAmount() + getString(R.string.piece));
	}

	/**
	 * Bound to the main looper so postSearchGoodsFail can update the UI from any caller.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Replaces detailList with the bill's rows ordered by goodsItemCode. Any row whose notify
	 * count is 0 or less gets its count copied into it and is saved, so the notify totals match
	 * the counts. On a query error the previous list is kept.
	 */
	private void queryDetailList(){
		try {
			detailList=(ArrayList<SupplyGoodsDetailDto>) supplyGoodsDetailDtoHelp.queryBuilder().orderBy("goodsItemCode", true).where().eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo()).query();
			if (detailList != null && detailList.size() > 0) {
				for (SupplyGoodsDetailDto dto : detailList) {
					if (dto.getSupplyGoodsNotifyCount() <= 0) {//未设置通知数量时以提交数量补齐
						dto.setSupplyGoodsNotifyCount(dto.getSupplyGoodsCount());
						try {
							supplyGoodsDetailDtoHelp.update(dto);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void hideSearchView(){
		if(SearchListView.getVisibility()==View.VISIBLE){
			SearchListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Back first closes an open search result list, and only a second press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if(SearchListView.getVisibility()==View.VISIBLE){
			hideSearchView();
		}else{
			finish();
		}
	}

}
