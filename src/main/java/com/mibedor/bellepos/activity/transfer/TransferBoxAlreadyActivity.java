/*
 * Shows one finished transfer bill: its header, its detail lines and a per-box summary, and prints
 * receipts, detail sheets, box labels or parcel labels for it. onCreate calls initTitleView,
 * initView and initDate in that order, and initDate must come after initView because it writes
 * into the views and the line adapter that initView creates. The right title button switches the
 * list between the line adapter and the box adapter; the box rows are loaded on a background Task,
 * and tapping one opens TransferBoxDetailActivtiy with that row and the bill number. Parcel-label
 * printing first asks the server for location data over HTTP or HTTPS when Wi-Fi is connected, and
 * prints the shop location from ShopUtil instead when there is no Wi-Fi, the request fails, the
 * data is empty or parsing throws.
 */
package com.mibedor.bellepos.activity.transfer;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.print.SmartPrint;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.TransferAlreadyAdapter;
import com.mibedor.bellepos.adapter.transfer.TransferBoxAdapter;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(12)
public class TransferBoxAlreadyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final int STATE_CONNECTING = 2; // 正在连接
	public static final int STATE_CONNECTED = 3; // 已经连接上

	public static final int STATE_NONE = 0; // 什么都没做
	public static final int STATE_LISTEN = 1; // 监听连接的到来

	private TitleBarView titleTbv;

	private TextView billNoTv;
	private TextView addressTv;
	private LinearLayout stampLay;
	private TextView goodssumTv;
	private Button showdiffBtn;
	private Button stampBtn;
	private Button verticalDetaiStampBtn;
	private Button horizontalDetaiStampBtn;
	private View scoreHeadv;
	private ListView lv;
	private TransferDetailDtlDao transferDetailDtlDao;
	private List<TransferDetailDtl> transferDetailDtls = new ArrayList<TransferDetailDtl>();
	private TransferBean transferBean;
	private TextView mExpressBillNo;
	private TextView mExpressCompany;
	private TransferAlreadyAdapter adapter;
	private BasePrinter mPrinter;  // 打印接口
	/**
	 * Printer index for the detail-sheet buttons, read from "printAModel" with default 0;
	 * printTagChoice below is the index for receipts and labels, read from "printBModel".
	 */
	private int printDocChoice;
    private int printTagChoice;
	/**
	 * Chooses what the print button does: 1 prints one receipt, 2 prints parcel labels through
	 * getLocationMsg, and any other value prints box labels. It defaults to 1.
	 */
	private int transferPrintTag;

	private SmartPrint mSmartPrint = null;
	private boolean wfopenflag = false;

	private String post = "9100";
	private boolean isStamp = true;

	private int stampPtn = 0;
	private int dark = 5;

	/**
	 * Picks which adapter the list shows. It starts at PAGE_ALL and flips each time the right
	 * title button is tapped.
	 */
	private int current_page = PAGE_ALL;
    private static final int PAGE_ALL = 0;
	private static final int PAGE_BOX = 1;

	private TextView logisticsModeStrTv;
	private TransferBoxAdapter boxAdapter;
	/**
	 * Filled by queryBoxData on a worker thread and read in doInUI. Each row is handed whole to
	 * the box detail screen, which reads index 0 as the box number and index 1 as the quantity.
	 */
	private List<String[]> boxList;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returngoods_already);
		initTitleView();
		initView();
		initDate();
	}

	/**
	 * Reads the print preferences, takes the bill from the "transferBean" extra and fills the
	 * header. It then loads the detail lines from the DAO on the UI thread, by bill number.
	 */
	private void initDate() {
		mPrinter = new BasePrinter(TransferBoxAlreadyActivity.this);
		printDocChoice = PreferenceUtils.getPrefInt(this, "printAModel", 0);
		printTagChoice = PreferenceUtils.getPrefInt(this, "printBModel", 0);

		transferPrintTag = PreferenceUtils.getPrefInt(this,
				"transfer_print_tag", 1);

		transferDetailDtlDao = new TransferDetailDtlDao(this);
		transferBean = (TransferBean) getIntent().getExtras().get("transferBean");
		String title = getIntent().getExtras().getString("title", "");
		titleTbv.setTitleText(title);
		billNoTv.setText(transferBean.getBillNo());


		// Bill types 1317 and 1320 show the shop number and name, and 1319 and 1322 show the
		// store. Any other type leaves the address text as the layout set it. getLocationMsgHttp
		// and getLocationMsgHttps use the same mapping for the storeList parameter.
		if (transferBean.getBillType() == 1317) {
			addressTv.setText(transferBean.getShopNo() + transferBean.getShopName());
		} else if (transferBean.getBillType() == 1319) {
			addressTv.setText(transferBean.getStoreNo()
					+ transferBean.getStoreName());
		}else if(transferBean.getBillType()==1320){
            addressTv.setText(transferBean.getShopNo()+transferBean.getShopName());
        }else if(transferBean.getBillType()==1322){
            addressTv.setText(transferBean.getStoreNo()+transferBean.getStoreName());
        }

		// 本次出库数量
		goodssumTv.setText(transferBean.getSendOutQtys() + getString(R.string.piece));
		billNoTv.setText(transferBean.getBillNo());
		// The view is hidden when isNull reports no logistics mode name, but its text is still set
		// on the next line.
		if (isNull(transferBean.getLogisticsModeName())) {
			logisticsModeStrTv.setVisibility(View.GONE);
		}
		logisticsModeStrTv.setText(transferBean.getLogisticsModeName());
		goodssumTv.setText(transferBean.getSendOutQtys() + getString(R.string.piece));

		// The express block is hidden only when the number and the company are both empty. If
		// either one has a value, both fields are filled.
		if (TextUtils.isEmpty(transferBean.getTransportNo())
				&& TextUtils.isEmpty(transferBean.getTransportCompany())) {
			findViewById(R.id.rl_transferAlready_1).setVisibility(View.GONE);
		} else {
			mExpressBillNo.setText(transferBean.getTransportNo());
			mExpressCompany.setText(transferBean.getTransportCompany());
		}

		// Replaces the list field with the DAO result. The adapter was built in initView with the
		// old empty list, so updateListView is what makes these rows appear.
		transferDetailDtls = transferDetailDtlDao.queryByBillNo(transferBean
				.getBillNo());

		adapter.updateListView(transferDetailDtls);

	}

	@Override
	protected void initTitleView() {

		scoreHeadv = findViewById(R.id.score_head);
		titleTbv = (TitleBarView) scoreHeadv.findViewById(R.id.title_bar);
		titleTbv.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleTbv.setBtnLeftOnclickListener(this);
		titleTbv.setBtnRightOnclickListener(this);
		changeTitle();

	}


	/**
	 * The right button shows icon_show_box while the list is on PAGE_ALL and icon_show_all while
	 * it is on PAGE_BOX.
	 */
	private void changeTitle() {
		if (current_page == PAGE_ALL) {
			titleTbv.setBtnRight(R.drawable.icon_show_box);
		} else {
			titleTbv.setBtnRight(R.drawable.icon_show_all);
		}
	}

	@Override
	protected void initView() {
		// 查看差异
		lv = (ListView) findViewById(R.id.lv);
		// Created with the still-empty list; initDate supplies the real rows.
		adapter = new TransferAlreadyAdapter(getApplicationContext(),
				transferDetailDtls);
		lv.setAdapter(adapter);
		showdiffBtn = (Button) findViewById(R.id.showDifferenceBtn);
		billNoTv = (TextView) findViewById(R.id.billNoTv);
		goodssumTv = (TextView) findViewById(R.id.goodsSumTv);
		addressTv = (TextView) findViewById(R.id.addressTv);
		logisticsModeStrTv = (TextView) findViewById(R.id.logisticsModeStrTv);
		showdiffBtn.setOnClickListener(this);

		// 小票打印
		stampBtn = (Button) findViewById(R.id.stampBtn);
		stampBtn.setOnClickListener(this);
		// 小票打印底部显示
		stampLay = (LinearLayout) findViewById(R.id.stamp_lay);
		stampLay.setVisibility(View.VISIBLE);

		// 打印详细信息
		verticalDetaiStampBtn = (Button) findViewById(R.id.stampbtn_detail_vertical);
		verticalDetaiStampBtn.setOnClickListener(this);
		horizontalDetaiStampBtn = (Button) findViewById(R.id.stampbtn_detail_horizontal);
		horizontalDetaiStampBtn.setOnClickListener(this);
		// Built here but attached to the list only when the page switches to PAGE_BOX.
		boxAdapter = new TransferBoxAdapter(TransferBoxAlreadyActivity.this);
		mExpressBillNo = (TextView) findViewById(R.id.transfer_finished_ExpressBillNo);
		mExpressCompany = (TextView) findViewById(R.id.transfer_finished_ExpressBillName);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		// Removes every line whose stock-in quantity equals its send-out quantity. For example, in
		// 5 and out 5 is removed, while in 3 and out 5 (a difference of -2) stays. Removal goes
		// through the iterator, which is what allows deleting while looping. The filter edits the
		// list itself, so switching pages afterwards still shows the filtered rows.
		case R.id.showDifferenceBtn:
			// 只显示有差异的
			if (!ListUtils.isEmpty(transferDetailDtls)) {
				for (Iterator<TransferDetailDtl> it = transferDetailDtls.iterator(); it
						.hasNext();) {
					TransferDetailDtl dd = it
							.next();
					int stockInQty = dd.getStockInQty();
					int sendOutQty = dd.getSendOutQty();
					int j = stockInQty - sendOutQty;

					if (j == 0) { // 差异=入库-出库
						it.remove();
					}
				}
				adapter.updateListView(transferDetailDtls);

			}

			break;
		case R.id.stampBtn:

			// 确定打印
			if (transferPrintTag == 1) {

                if (mPrinter == null) {
                    mPrinter = new BasePrinter(this);
                }

                // The integer picks the print style passed to transferSinglePrint: 0 for this
                // receipt, 8 for the horizontal detail sheet and 2 for the vertical one.
                mPrinter.getPrinter(printTagChoice).transferSinglePrint(transferBean, 0);
			} else if (transferPrintTag == 2) {

				// 打印包裹标签
				getLocationMsg();

            } else {

				// Reached for every transferPrintTag other than 1 and 2, including 0.
				getBoxMsg();
            }

			break;
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.stampbtn_detail_horizontal:

			// 打印详细信息
			if (mPrinter == null) {
				mPrinter = new BasePrinter(this);
			}

			mPrinter.getPrinter(printDocChoice).transferSinglePrint(transferBean, 8);

			break;
		case R.id.stampbtn_detail_vertical:

			if (mPrinter == null) {
				mPrinter = new BasePrinter(this);
			}

			mPrinter.getPrinter(printDocChoice).transferSinglePrint(transferBean, 2);

			break;

		case R.id.title_btn_right:

			// Flips the page, then refreshes the title icon and the list to match.
			if (current_page == PAGE_ALL) {
				current_page = PAGE_BOX;
			} else {
				current_page = PAGE_ALL;
			}
			changeTitle();
			changeAdapter();
			break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * On PAGE_ALL it re-attaches the line adapter, restores the piece count and shows the print
	 * bar. On PAGE_BOX it attaches the box adapter, registers item clicks, reloads the boxes on
	 * every switch and hides the print bar. The click listener stays registered after returning to
	 * PAGE_ALL, which is why onItemClick checks the page.
	 */
	private void changeAdapter() {
		if (current_page == PAGE_ALL) {
			if (lv != null && adapter != null) {
				lv.setAdapter(adapter);
			}
			goodssumTv.setText(transferBean.getSendOutQtys() + getString(R.string.piece));
			stampLay.setVisibility(View.VISIBLE);
		} else {
			if (lv != null && boxAdapter != null) {
				lv.setAdapter(boxAdapter);
				lv.setOnItemClickListener(this);
				queryBoxData();
			}
			stampLay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Ignores taps while the line list is shown, because the listener set in changeAdapter is
		// never removed.
		if (current_page == PAGE_ALL || boxAdapter == null)
			return;
		String[] array = null;
		array = (String[]) boxAdapter.getItem(position);
		if (array == null)
			return;
		Intent intent = new Intent(TransferBoxAlreadyActivity.this,
				TransferBoxDetailActivtiy.class);
		// Passes the whole box row. The detail screen needs at least two entries in it: the box
		// number at index 0 and the quantity at index 1.
		intent.putExtra(TransferBoxDetailActivtiy.TRANSFER_ARRAY, array);
		intent.putExtra(TransferBoxDetailActivtiy.TRANSFER_TAG,
				transferBean.getBillNo());
		startActivity(intent);

	}

	/**
	 * Queries the box rows off the UI thread and posts code 100. The UI side then shows the box
	 * count and gives the rows to boxAdapter; for example, 3 rows make the sum read "3" followed
	 * by the box string. The progress dialog opens in onstart and closes in finish.
	 */
	private void queryBoxData() {
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void onstart() {
				super.onstart();
                TransferBoxAlreadyActivity.this.startProgressDialog();
			}

			@Override
			public void doInBackground() {
				boxList = transferDetailDtlDao.getBoxNo(transferBean
						.getBillNo());

				// The message object is not read. doInUI only checks the code 100 and takes the
				// data from the boxList field.
				transfer("成功", 100);
			}

			@Override
			public void doInUI(Object obj, Integer what) {
				if (what == 100) {
					goodssumTv.setText(boxList.size() + getString(R.string.box));
					boxAdapter.setData(boxList);
				}
			}

			@Override
			public void onErray(Object obj, Integer what) {
                TransferBoxAlreadyActivity.this.showToast(obj.toString());
			}

			@Override
			public void finish() {
                super.finish();
                TransferBoxAlreadyActivity.this.dismissProgressDialog();

			}

		});
	}

	/**
	 * @description:获取物流运输信息
	 */
	public void getLocationMsg() {
		// A network lookup is tried only when NetUtil reports Wi-Fi. Otherwise the label prints
		// straight away with the local shop location.
		if (NetUtil.isWifiConnected(this)) {
			// The "isHttpsss" preference, default false, selects the HttpEngine path instead of
			// AsyncHttpUtil.
			boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
			if (isHttps) {
				getLocationMsgHttps();
			} else {
				getLocationMsgHttp();
			}
		}else{
			excutePrint(ShopUtil.getshopLocation(getBaseContext(),transferBean));
		}


	}

	/**
	 * @description:获取物流运输信息 FOR HTTP
	 */
	void getLocationMsgHttp() {
		startProgressDialog();
		com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
		// For bill types outside the four handled ones, no storeList parameter is sent.
		if (transferBean.getBillType() == 1317 ||
				transferBean.getBillType() == 1320) {
			requestParams.put("storeList",transferBean.getShopNo());
		}else if (transferBean.getBillType() == 1319 ||
				transferBean.getBillType() == 1322) {
			requestParams.put("storeList", transferBean.getStoreNo());
		}
		// Only the JSONObject success callback acts. The array callback and the start and finish
		// callbacks do nothing.
		AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/bill_info/list"), requestParams, new AsyncHttpUtil.JsonHttpHandler() {
			@Override
			public void start() {

			}

			@Override
			public void finish() {

			}

			@Override
			public void success(JSONObject response) {
				handleGetLocationMsgSuccess(response);
			}

			@Override
			public void success(JSONArray response) {

			}

			@Override
			public void fail(Throwable e) {
				// Dismisses the dialog, then prints with the local shop location, so a label is
				// still produced when the request fails.
				dismissProgressDialog();
				excutePrint(ShopUtil.getshopLocation(getBaseContext(),transferBean));
			}
		});
	}

	/**
	 * @description:获取物流运输信息 FOR HTTPS
	 */
	void getLocationMsgHttps() {
		startProgressDialog();
		// Built with the same bill-type mapping as the HTTP path, but as a plain map for
		// HttpEngine.
		HashMap requestParams = new HashMap<>();
		if (transferBean.getBillType() == 1317 ||
				transferBean.getBillType() == 1320) {
			requestParams.put("storeList", transferBean.getShopNo());
		}else if (transferBean.getBillType() == 1319 ||
				transferBean.getBillType() == 1322) {
			requestParams.put("storeList", transferBean.getStoreNo());
		}
		HttpEngine.getInstance(this).getTmsLocationMsg(requestParams, new HttpListener<JSONObject>() {
			@Override
			public void fail(String msg) {
				dismissProgressDialog();
				excutePrint(ShopUtil.getshopLocation(getBaseContext(),transferBean));
			}

			@Override
			public void success(JSONObject response) {
				handleGetLocationMsgSuccess(response);
			}
		});
	}

	/**
	 * 处理获取物流运输信息成功
	 * @param response
	 */
	void handleGetLocationMsgSuccess(JSONObject response) {
		// Every parsed element is stored under the same bill-number key, so each put replaces the
		// previous one and only the last location is printed. For example, a "data" array of 3
		// entries leaves one map entry, holding the element at index 2. A missing or empty "data"
		// array prints the shop location instead.
		HashMap<String, TmsLocation> tmsLocationMap = new HashMap<>();
		//解析response
		try {
			// Dismissed first so the dialog closes on every path, including the exception path.
			dismissProgressDialog();
			JSONArray jsonArray = response.optJSONArray("data");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i<jsonArray.length(); i++) {
					TmsLocation tmsLocation = GsonImpl.get().toObject(jsonArray.get(i).toString(), TmsLocation.class);
					tmsLocationMap.put(transferBean.getBillNo(),tmsLocation);
				}
				//打印
				excutePrint(tmsLocationMap);
			}
			else
			{
				excutePrint(ShopUtil.getshopLocation(getBaseContext(),transferBean));
			}

		} catch (Exception e) {
			// The try also covers excutePrint, so an exception thrown while printing also leads to
			// the fallback print.
			e.printStackTrace();
			excutePrint(ShopUtil.getshopLocation(getBaseContext(),transferBean));
		}
	}


	/**
	 * Loads the box rows on the UI thread through the DAO singleton, and the local list hides the
	 * boxList field. The rows are wrapped in a one-entry map keyed by bill number, which is the
	 * shape transferSinglePrintBox takes.
	 */
	private void getBoxMsg() {
		HashMap<String, List<String[]>> Billmap = new HashMap<String, List<String[]>>();
		List<String[]> boxList = TransferDetailDtlDao.getInstance(this).getBoxNo(transferBean.getBillNo());
		Billmap.put(transferBean.getBillNo(), boxList);
		// 箱单批量打印
		if (mPrinter == null) {
			mPrinter = new BasePrinter(TransferBoxAlreadyActivity.this);
		}

		mPrinter.getPrinter(printTagChoice).transferSinglePrintBox(transferBean, Billmap, Constant.TRANSFER_BARCODE_PRINT_BOX, false);
	}

	/**
	 * Prints parcel labels on the printer chosen by printTagChoice, creating the BasePrinter on
	 * first use. The map is keyed by bill number.
	 */
	private void excutePrint(HashMap<String, TmsLocation> mTmsLocationMap) {
		if (mPrinter == null) {
			mPrinter = new BasePrinter(TransferBoxAlreadyActivity.this);
		}

		mPrinter.getPrinter(printTagChoice).transferSinglePrintTms(transferBean, mTmsLocationMap, Constant.TRANSFER_BARCODE_PRINT_TMS, false);

	}
}
