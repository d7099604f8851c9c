/*
 * Shows a finished transfer bill passed in through the launching intent. It fills the header and
 * logistics fields, lists the bill's detail rows loaded from the local ORMLite table, and offers
 * several ways to print. onCreate must bind the views and create the adapter before initDate runs,
 * because initDate writes into those views and calls adapter.updateListView. The label print
 * button picks one of three paths from the stored transfer_print_tag value: a direct print, a
 * location lookup over HTTP or HTTPS, or a print of box numbers read from the local detail table.
 * The location lookup ends in excutePrint whether it succeeds or fails. The adapter and the
 * difference filter share one detail list, and the filter removes rows from it in place.
 */
package com.mibedor.bellepos.activity.transfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.print.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.TransferAlreadyAdapter;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferAlreadyActivity extends BaseActivity {
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_NONE = 0;
	private static final String TAG = "TakeDeliveryAlreadyActivity";

	private TransferAlreadyAdapter adapter;
	private ListView lv;
	private TitleBarView titleTbv;
	private Button showdiffBtn;
	private View scoreHeadv;
	private TextView billNoTv;
	private TextView goodssumTv;
	private TextView addressTv;
	private TransferBean transferBean;
	/**
	 * Starts as an empty list so initView can hand it to the adapter before initDate has queried
	 * the database.
	 */
	private List<TransferDetailDtl> transferDetailDtls = new ArrayList<TransferDetailDtl>();
	private Dao transferDetailDtlDao;
	private Button stampBtn;
	private LinearLayout stampLay;
	private Button horizontalDetaiStampBtn;
	private Button verticalDetaiStampBtn;
	private BasePrinter mPrinter;
	/**
	 * Both are printer indexes passed to getPrinter: printDocChoice serves the detail-sheet
	 * buttons, and printTagChoice serves the label, location and box prints.
	 */
	private int printDocChoice, printTagChoice;
	private SmartPrint mSmartPrint = null;
	private boolean wfopenflag = false;
	private String post = "9100";
	private boolean isStamp = true;
	private int stampPtn = 0;
	private int dark = 5;
	private TextView logisticsModeStrTv;
	private TextView mExpressBillNo;
	private TextView mExpressCompany;
	/**
	 * A value of 1 prints directly, 2 looks up the location first, and any other value prints box
	 * numbers; the preference defaults to 1.
	 */
	private int transferPrintTag; // 调拨单打印方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returngoods_already);
		initTitleView();
		initView();

		initDate();

	}

	private void initDate() {
		mPrinter = new BasePrinter(this);
		printDocChoice = PreferenceUtils.getPrefInt(this, "printAModel", 0);
		printTagChoice = PreferenceUtils.getPrefInt(this, "printBModel", 0);
		transferPrintTag = PreferenceUtils.getPrefInt(this, "transfer_print_tag", 1);
		transferDetailDtlDao = DbManager.getInstance(getApplicationContext())
				.getDao(TransferDetailDtl.class);
		// The launching intent must carry a transferBean extra, because it is used below without
		// any null check.
		transferBean = (TransferBean) getIntent().getExtras().get(
				"transferBean");
		String titleTxt = getIntent().getExtras().getString("title", "");
		titleTbv.setTitleText(titleTxt);

		billNoTv.setText(transferBean.getBillNo());
		// Bill types 1317 and 1320 show the shop number and name, 1319 and 1322 show the store
		// number and name, and any other type leaves the address empty. The two parts are joined
		// with no separator, so shop "A01" with name "East" shows "A01East".
		if (transferBean.getBillType() == 1317) {
			addressTv.setText(transferBean.getShopNo()
					+ transferBean.getShopName());
		} else if (transferBean.getBillType() == 1319) {
			addressTv.setText(transferBean.getStoreNo()
					+ transferBean.getStoreName());
		} else if (transferBean.getBillType() == 1320) {
			addressTv.setText(transferBean.getShopNo()
					+ transferBean.getShopName());
		} else if (transferBean.getBillType() == 1322) {
			addressTv.setText(transferBean.getStoreNo()
					+ transferBean.getStoreName());
		}
		// The quantity is followed directly by the piece string, so 12 shows as "12" plus that
		// unit text.
		goodssumTv.setText(transferBean.getSendOutQtys() + getString(R.string.piece));

		billNoTv.setText(transferBean.getBillNo());
		// When isNull holds for the mode name, the view is hidden, but its text is still set on
		// the next line.
		if(isNull(transferBean.getLogisticsModeName())){
			logisticsModeStrTv.setVisibility(View.GONE);
		}
		logisticsModeStrTv.setText(transferBean.getLogisticsModeName());

		goodssumTv.setText(transferBean.getSendOutQtys() + getString(R.string.piece));
		
		//物流信息赋值
		if(TextUtils.isEmpty(transferBean.getTransportNo()) && TextUtils.isEmpty(transferBean.getTransportCompany())){
			// The express block is hidden only when both the transport number and the company are
			// empty; if either one is present, the block is shown.
			findViewById(R.id.rl_transferAlready_1).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.rl_transferAlready_1).setVisibility(View.VISIBLE);
			mExpressBillNo.setText(transferBean.getTransportNo());
			mExpressCompany.setText(transferBean.getTransportCompany());
		}
		try {
			// Loads the rows for this bill number sorted by itemCode ascending and replaces the
			// field with the new list. If the query throws SQLException, the field keeps the
			// initial empty list and the screen shows no rows.
			transferDetailDtls = transferDetailDtlDao.queryBuilder()
					.orderBy("itemCode", true).where()
					.eq("billNo", transferBean.getBillNo()).query();
			adapter.updateListView(transferDetailDtls);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initTitleView() {
		scoreHeadv = findViewById(R.id.score_head);
		titleTbv = (TitleBarView) scoreHeadv.findViewById(R.id.title_bar);
		// The left title-bar button is handled by the title_btn_left case in click.
		titleTbv.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleTbv.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		lv = (ListView) findViewById(R.id.lv);
		// The adapter starts with the empty field list; initDate later hands it the loaded rows
		// through updateListView.
		adapter = new TransferAlreadyAdapter(getApplicationContext(),
				transferDetailDtls);
		lv.setAdapter(adapter);

		showdiffBtn = (Button) findViewById(R.id.showDifferenceBtn);
		billNoTv = (TextView) findViewById(R.id.billNoTv);
		goodssumTv = (TextView) findViewById(R.id.goodsSumTv);
		addressTv = (TextView) findViewById(R.id.addressTv);
		logisticsModeStrTv = (TextView)findViewById(R.id.logisticsModeStrTv);
		showdiffBtn.setOnClickListener(this);

		stampBtn = (Button) findViewById(R.id.stampBtn);
		stampBtn.setOnClickListener(this);

		stampLay = (LinearLayout) findViewById(R.id.stamp_lay);
		stampLay.setVisibility(View.VISIBLE);

		verticalDetaiStampBtn = (Button) findViewById(R.id.stampbtn_detail_vertical);
		verticalDetaiStampBtn.setOnClickListener(this);

		horizontalDetaiStampBtn = (Button) findViewById(R.id.stampbtn_detail_horizontal);
		horizontalDetaiStampBtn.setOnClickListener(this);

		//快递信息
		mExpressBillNo = (TextView)findViewById(R.id.transfer_finished_ExpressBillNo);
		mExpressCompany = (TextView)findViewById(R.id.transfer_finished_ExpressBillName);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.showDifferenceBtn:
			// Keeps only rows whose received and sent quantities differ. For example, in 5 and out
			// 5 gives 0 and the row is removed, while in 3 and out 5 gives -2 and the row stays.
			// Rows are removed through the iterator from the shared list itself, so the full list
			// does not come back until the screen reloads it.
			if (!ListUtils.isEmpty(transferDetailDtls)) {
				Iterator<TransferDetailDtl> it = transferDetailDtls.iterator();
				while (it.hasNext()) {
					TransferDetailDtl detailDtl = it.next();

					int stockInQty = detailDtl.getStockInQty();
					int sendOutQty = detailDtl.getSendOutQty();
					int restmount = stockInQty - sendOutQty;
					if (restmount == 0) {
						it.remove();
					}
				}
				adapter.updateListView(transferDetailDtls);
			}
			break;
		case R.id.stampBtn:
			// The direct label print uses printTagChoice with mode 0.
			if (transferPrintTag == 1) {
				if (mPrinter == null) {
					mPrinter = new BasePrinter(this);
				}
				mPrinter.getPrinter(printTagChoice).transferSinglePrint(
						transferBean, 0);

			} else if (transferPrintTag == 2) {
				// When no network is available, the lookup is skipped and the location built by
				// ShopUtil from the bill is printed instead.
				if (NetUtil.isNetworkAvailable(this)) {
					// The isHttpsss preference chooses between HttpEngine and AsyncHttpUtil for
					// the same location lookup.
					boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
					if (isHttps) {
						getLocationMsgHttps();
					} else {
						getLocationMsgHttp();
					}
				} else {
					excutePrint(ShopUtil.getshopLocation(getBaseContext(),
							transferBean));
				}
			} else {
				getBoxMsg();
			}
			break;
		case R.id.stampbtn_detail_horizontal:
			if (mPrinter == null) {
				mPrinter = new BasePrinter(this);
			}
			// Both detail buttons use printDocChoice; the horizontal and vertical buttons differ
			// only in the mode argument, 8 or 2.
			mPrinter.getPrinter(printDocChoice).transferSinglePrint(
					transferBean, 8);
			break;
		case R.id.stampbtn_detail_vertical:
			if (mPrinter == null) {
				mPrinter = new BasePrinter(this);
			}
			mPrinter.getPrinter(printDocChoice).transferSinglePrint(
					transferBean, 2);
			break;
		case R.id.title_btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取门店信息打印的数据,调拨单打印(查询tms位置)http
	 */
	public void getLocationMsgHttp() {
		// The dialog opened here is closed in fail or in handleGetLocationMsgSuccess; the empty
		// start and finish callbacks do not touch it.
		startProgressDialog();
		RequestParams params = new RequestParams();
		// storeList carries the shop number for bill types 1317 and 1320 and the store number for
		// 1319 and 1322; for any other type the parameter is not sent at all.
		if (transferBean.getBillType() == 1317
				|| transferBean.getBillType() == 1320) {
			params.put("storeList", transferBean.getShopNo());
		} else if (transferBean.getBillType() == 1319
				|| transferBean.getBillType() == 1322) {
			params.put("storeList", transferBean.getStoreNo());
		}

		AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/bill_info/list"),
				params, new AsyncHttpUtil.JsonHttpHandler() {
					@Override
					public void success(JSONObject response) {
						handleGetLocationMsgSuccess(response);
					}

					@Override
					public void start() {

					}

					@Override
					public void fail(Throwable error) {
						// When the request fails, printing still goes ahead, using the location
						// ShopUtil builds from the bill.
						dismissProgressDialog();
						excutePrint(ShopUtil.getshopLocation(TransferAlreadyActivity.this.getBaseContext(),
								transferBean));
					}

					@Override
					public void finish() {

					}

					@Override
					public void success(JSONArray response) {

					}
				});
	}

	/**
	 * 获取门店信息打印的数据,调拨单打印(查询tms位置)https
	 */
	public void getLocationMsgHttps() {
		// Builds the same storeList rule as the HTTP version but as a plain map, and closes the
		// dialog the same way on failure.
		startProgressDialog();
		HashMap<String, String> mMap = new HashMap<String, String>();
		if (transferBean.getBillType() == 1317
				|| transferBean.getBillType() == 1320) {
			mMap.put("storeList", transferBean.getShopNo());
		} else if (transferBean.getBillType() == 1319
				|| transferBean.getBillType() == 1322) {
			mMap.put("storeList", transferBean.getStoreNo());
		}
		HttpEngine.getInstance(this).getTmsLocationMsg(mMap, new HttpListener<JSONObject>() {
			@Override
			public void success(JSONObject response) {
				handleGetLocationMsgSuccess(response);
			}

			@Override
			public void fail(String error) {
				dismissProgressDialog();
				excutePrint(ShopUtil.getshopLocation(TransferAlreadyActivity.this.getBaseContext(),
						transferBean));
			}
		});
	}

	/**
	 * 查询tms位置成功后的处理方法
	 * @param response
	 */

	public void handleGetLocationMsgSuccess(JSONObject response) {
		// Each element of data is parsed into a TmsLocation, but all of them are stored under the
		// same bill number. With three elements, the map ends up holding only the third.
		HashMap<String, TmsLocation> Billmap = new HashMap<String, TmsLocation>();
		try {
			// Closing the dialog first means it is also closed when parsing throws below.
			dismissProgressDialog();
			JSONArray data = response.optJSONArray("data");
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					TmsLocation object = GsonImpl.get().toObject(
							data.get(i).toString(), TmsLocation.class);
					Billmap.put(transferBean.getBillNo(), object);
				}
			} else {// 没有位置信息
				Billmap = ShopUtil.getshopLocation(getBaseContext(),
						transferBean);
			}

			// The map always has either the looked-up location or the local one when printing.
			excutePrint(Billmap);
		} catch (Exception e) {
			// Any exception, including one thrown by the excutePrint call above, triggers another
			// print using the local ShopUtil location.
			excutePrint(ShopUtil.getshopLocation(getBaseContext(),
					transferBean));
			e.printStackTrace();
		}

	}

	/**
	 * Creates the printer with the base context if it does not exist yet, then prints labels in
	 * the TMS barcode mode with the given location map.
	 */
	private void excutePrint(HashMap<String, TmsLocation> Billmap) {
		if (mPrinter == null) {
			mPrinter = new BasePrinter(getBaseContext());
		}
		mPrinter.getPrinter(printTagChoice).transferSinglePrintTms(transferBean,
				Billmap, Constant.TRANSFER_BARCODE_PRINT_TMS,
				false);
	}

	/**
	 * Reads the box rows for this bill from the local DAO and prints them under the bill number;
	 * this path uses no network and no progress dialog.
	 */
	private void getBoxMsg() {
		HashMap<String, List<String[]>> Billmap = new HashMap<String, List<String[]>>();
		List<String[]> list = TransferDetailDtlDao.getInstance(this).getBoxNo(
				transferBean.getBillNo());
		Billmap.put(transferBean.getBillNo(), list);
		if (mPrinter == null) {
			mPrinter = new BasePrinter(getBaseContext());
		}
		mPrinter.getPrinter(printTagChoice).transferSinglePrintBox(transferBean,
				Billmap, Constant.TRANSFER_BARCODE_PRINT_BOX,
				false);
	}
}
