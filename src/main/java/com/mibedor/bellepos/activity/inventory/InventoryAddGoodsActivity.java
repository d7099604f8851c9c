/*
 * Lets the user collect goods SKUs by scanning or typing barcodes, then hands the collected list
 * back to the calling activity. A scan and the add button both lead to checkBarcode. On a
 * background task it loads the shop's brand numbers once, looks up SKUs by barcode, and falls back
 * to a goods-code match within those brands. The first hit is added unless a SKU with the same
 * goods code is already listed. Code 100 refreshes the list and the count, while 101 shows its
 * message as a toast. The confirm button returns the list as the "data" extra and finishes.
 */
package com.mibedor.bellepos.activity.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class InventoryAddGoodsActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Backed by goodsSkus, the same list the lookup appends to; updateListView redraws it after
	 * each successful add.
	 */
	private adapter adapter;
	private Button addButton;
	private TextView listNum;
	private BarcodeEditText barcodeEditText;
	private BarcodeScanCommon barcodeScanCommon;
	private TitleBarView titleBarView;
	/**
	 * SKUs collected in the order they were found; the whole list becomes the activity result.
	 */
	private ArrayList<GoodsSku> goodsSkus = new ArrayList<GoodsSku>();
	private Button sure_btn;
	private Dao goodsDao;
	private Dao skuDao;
	private Dao brandDao;
	/**
	 * Brand numbers of the current shop, filled lazily on the first lookup and reused for later
	 * ones.
	 */
	private List<String> brandList = new ArrayList<String>();
	/**
	 * Last SKU found by checkBarcode; it stays null when nothing matched.
	 */
	private GoodsSku currgoodsSkus;
	private String shop;
	/**
	 * Barcode-only matches from GoodsDao; only the first element is ever used.
	 */
	private List<GoodsSku> CheckGoodsSkus = new ArrayList<GoodsSku>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgoodsinventory);
		initTitleView();
		initView();

		barcodeScan();
		initDate();
	}

	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.score_head)
		.findViewById(R.id.title_bar);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);

		titleBarView.setTitleText(getString(R.string.inventory_type_goods));
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}

	protected void initView() {
		listView = (ListView) findViewById(R.id.listview);
		addButton = (Button) findViewById(R.id.add_button);
		listNum = (TextView) findViewById(R.id.listNum);
		barcodeEditText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		addButton.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
		adapter = new adapter(goodsSkus);
		listView.setAdapter(adapter);
	}

	/**
	 * Reads the shop number from preferences, with null if it is unset. SKU and goods DAOs come
	 * from DbMainManager, and the brand DAO from DbManager, so the lookups below need this to have
	 * run first.
	 */
	private void initDate() {
		shop = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo",
				null);
		skuDao = DbMainManager.getInstance(getApplicationContext()).getDao(
				GoodsSku.class);
		goodsDao = DbMainManager.getInstance(getApplicationContext())
				.getDao(Goods.class);
		brandDao = DbManager.getInstance(getApplicationContext()).getDao(
				ShopBrand.class);
	}

	protected void onResume() {
		// The scanner is null when its construction failed, so each lifecycle hook checks before
		// forwarding.
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onResume();
		}
		super.onResume();
	}

	protected void onPause() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onPause();
		}
		super.onPause();
	}

	protected void onDestroy() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 打开扫描init
	 */
	private void barcodeScan() {
		// An Error from the scanner constructor leaves barcodeScanCommon null and shows a
		// no-scan-device toast; manual entry still works.
		try {
			barcodeScanCommon = new BarcodeScanCommon(this, true,
					resultListener);
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
	}

	private OnScanResultListener resultListener = new OnScanResultListener() {

		@Override
		public void onResult(String barcodeStr) {
			// Empty scans are ignored; the raw text is shown in the field, and the trimmed text is
			// looked up.
			if (!TextUtils.isEmpty(barcodeStr)) {
				barcodeEditText.setText(barcodeStr);
				checkBarcode(barcodeStr.trim());
			}

		}
	};

	/**
	 * Runs the lookup off the UI thread behind a progress dialog; doInUI always dismisses the
	 * dialog before acting on the result code.
	 */
	private void checkBarcode(final String barcode) {
		startProgressDialog();
		ThreadUtils.getInstance().execuse(new Task(this) {
			@SuppressWarnings("deprecation")
			@Override
			public void doInBackground() {
				try {
					QueryBuilder skuQueryBuilder = skuDao.queryBuilder();
					QueryBuilder goodsQueryBuilder = goodsDao.queryBuilder();

					// Loaded only while the list is empty, so a shop with no brands repeats this
					// query on every lookup.
					if (brandList == null || brandList.size() <= 0) {

						QueryBuilder brandQueryBuilder = brandDao
								.queryBuilder();
						brandQueryBuilder.selectColumns("brandNo").where()
								.eq("shopNo", shop);
						List<ShopBrand> list = brandQueryBuilder.query();
						for (ShopBrand sb : list) {
							brandList.add(sb.getBrandNo());
						}
					}

					CheckGoodsSkus = GoodsDao
							.getInstance(getApplicationContext())
							.getTransferSkuByBarcodeOnly(barcode.trim());

					if (CheckGoodsSkus.size() == 0)
					{
						// fall back to looking the code up among the shop's brands
						goodsQueryBuilder.groupBy("code").selectColumns(
								"itemNo").where().in("brandNo", brandList)
								.and().eq("code", barcode);
						// The goods subquery yields the itemNo of goods whose code equals the
						// barcode within the shop's brands; the first SKU with such an itemNo is
						// taken.
						currgoodsSkus = (GoodsSku) skuQueryBuilder.where()
								.in("itemNo", goodsQueryBuilder)
								.queryForFirst();
					} else {
						currgoodsSkus = CheckGoodsSkus.get(0);
					}
				
					if (currgoodsSkus == null) {
						transfer(getString(R.string.no_barcode_goods), 101);

					} else {
						// searchGoodSku returns true when no duplicate exists, so true here means
						// the SKU is added.
						if (searchGoodSku(currgoodsSkus, goodsSkus)) {
							goodsSkus.add(currgoodsSkus);
							transfer(getString(R.string.success), 100);
						} else {
							transfer(
									getString(R.string.barcode_being_list),
									101);
						}
					}

				} catch (Exception e) {
					// Any database or lookup failure is reported to the user the same way as an
					// unknown barcode.
					transfer(getString(R.string.no_barcode_goods), 101);
					e.printStackTrace();
				}

			}

			@Override
			public void doInUI(Object obj, Integer what) {
				dismissProgressDialog();
				if (obj != null) {
					// Code 100 marks an add, so only that path refreshes the list and the count;
					// 101 carries a message to show.
					if (what == 100) {
						adapter.updateListView(goodsSkus);
						listNum.setText("" + goodsSkus.size());
					} else {
						showToast(obj.toString());
					}
				}
			}
		});

	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.add_button:
			String barcode = barcodeEditText.getText().toString();
			if (!TextUtils.isEmpty(barcode)) {
				checkBarcode(barcode.trim());
			} else {
				showToast(getString(R.string.input_goods));
			}
			break;

		case R.id.sure_btn:
			// Confirm refuses to finish with an empty list and asks the user to choose goods
			// first.
			if (goodsSkus.size() > 0) {
				Intent mIntent = new Intent();
				// Passed through the Serializable overload, since ArrayList is Serializable.
				mIntent.putExtra("data", goodsSkus);
				// 设置结果，并进行传送
				this.setResult(Activity.RESULT_OK, mIntent);
				finish();
			} else {
				showToast(getString(R.string.choice_goods));
			}
			break;
		}

	}

	/**
	 * 搜索队列中是否有该条重复的商品
	 */
	private boolean searchGoodSku(GoodsSku code, List<GoodsSku> goodsSkus) {
		// Compares goods codes rather than SKU identity, so two SKUs of the same goods count as
		// duplicates; it returns false on the first match.
		for (GoodsSku iitem : goodsSkus) {
			if (iitem.getGoods().getCode().equals(code.getGoods().getCode())) {
				return false;
			}
		}
		return true;
	}

	public class adapter extends MyBaseAdapter<GoodsSku> {
		public adapter(List<GoodsSku> list) {
			super(list);
		}

		protected View getViewItem(int position, View v, ViewGroup parent) {
			// A new row is inflated only when no recycled view is supplied; the code and name
			// fields are rebound for every position.
			if (v == null) {
				v = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.inventory_addgoods_item, parent, false);
			}
			TextView itemCode = ViewHolderUtils.get(v, R.id.itemCode);
			TextView itemName = ViewHolderUtils.get(v, R.id.itemName);
			GoodsSku goodsSku = getItem(position);
			itemCode.setText(goodsSku.getGoods().getCode());
			itemName.setText(goodsSku.getGoods().getName());
			return v;
		}

	}

}
