/*
 * Checks received goods against a delivery bill, one scan at a time, and keeps the counted lines
 * in memory until the user confirms. Hardware scans, QR scans, typed barcodes and goods picked in
 * AddGoodsActivity all go through updateDetail. updateDetail resolves the barcode to one SKU,
 * checks its brand and buyout rules, then adds to or takes from the matching BillDeliveryDtl line,
 * depending on whether the add or remove mode is selected. RFID tags come back from the RFID
 * activity and are replayed on a background task through updateDetailByRfid. That path asks no
 * questions, writes each tag's import status to the RFID tables and commits the detail DAO once
 * for the whole batch. The progress ring shows the running count of checked items. The reality
 * button hands the edited list back through FlashIntentUtils with result code 11.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.BtRFIDActivity;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.activity.inventory.LocalBarcodeActivity;
import com.mibedor.bellepos.bean.maindata.BuyoutItemSetDto;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.RoundProgressBar2;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *         方法描述：扫码验货
 */
public class TakeDeliveryBarcodeActivity extends BaseActivity {

	private ImageButton mPositiveBtn, mNegativeBtn;
	private BarcodeEditText barcodeText;
	private RoundProgressBar2 mRoundProgressBar;
	private BarcodeScanCommon barcodeScanCommon;
	private TextView barcode1Tv, barcode2Tv;
	/**
	 * true means each scan adds one checked unit; false means it removes one. setButton switches
	 * it, and every detail method branches on it.
	 */
	private boolean isPositive = true;
	private ImageButton qrBtn;
	private QrScanUtil qrScanUtil;
	private Button mRealityBtn;
	private TitleBarView mTitleBar;
	private TextView rfidBtn;
	private LinearLayout mRel1;
	private GoodsSku goodsSku;

	private List<BillDeliveryDtl> billDeliveryDtls;
	private BillDeliveryWaitList billDeliveryWaitList;

	/**
	 * what codes for mHandler; both kinds of message are posted so that background RFID work can
	 * update views on the UI thread.
	 */
	private static final int UPDATE_HISTORY_TEXT_VIEW = 16;// 更新扫描动态
	private static final int UPDATE_RFID_BUTTON_TEXT = 18;// 更新Rfid扫描数
	/**
	 * Set when a dialog path has already played the reminder sound, so the next scan-result
	 * callback skips its own success or alarm sound once and clears the flag.
	 */
	private boolean notification = false;// 是否震动

	private Dao<Shop, Integer> shopDao;
	private Dao<BuyoutItemSetDto, Integer> itemSetDtos;
	/**
	 * Shown while an RFID batch imports; both scan listeners drop their input while it is visible,
	 * so a scan cannot edit the list in the middle of the batch.
	 */
	private CommonProDialog loadDBDialog;

	/**
	 *   <p>
	 *   方法描述：物理扫描结果监听，添加商品
	 */
	private OnScanResultListener resultListener = new OnScanResultListener() {
		@Override
		public void onResult(String barcode) {
			// Scanner input during an RFID import is ignored rather than queued.
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				return;
			}
			// Marks this call as a manual scan, so failures show toasts and dialogs and RFID
			// bookkeeping is skipped.
			isHandleRfid = false;
			boolean updateSuc = updateDetail(barcode, null);
			// Success plays the normal tone and failure plays the alarm, unless a reminder dialog
			// already sounded for this scan.
			if (updateSuc) {
				if (notification) {
					notification = false;
				} else {
					if (null != barcodeScanCommon) {
						barcodeScanCommon.notification();
					}
				}
			} else {
				if (notification) {
					notification = false;
				} else {
					if (null != barcodeScanCommon) {
						barcodeScanCommon.notificationAlarm();

					}
				}
			}
		}
	};

	/**
	 * edittext回车键监听
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			isHandleRfid = false;
			// Fires on the keyboard Done action or a hardware Enter key, which scanners in
			// keyboard mode usually send.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				String barcode = getTextStr(barcodeText);
				updateDetail(barcode, null);
			}
			// Returning false lets the default editor handling run as well.
			return false;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takedelivery_barcode);
		// Session marker for RFID rows; it is passed to the RFID activity and later used by
		// clearRfid to delete the rows made in this session.
		mRfidCreateTime = System.currentTimeMillis();
		initDao();
		initTitleView();
		initView();
		initDate();

	}

	/** 初始化表管理类 */
	private void initDao() {
		// Obtains the goods and SKU DAOs up front; the returned objects are discarded here.
		DbMainManager.getInstance(getApplicationContext()).getDao(Goods.class);
		DbMainManager.getInstance(getApplicationContext()).getDao(GoodsSku.class);
	}

	@Override
	protected void initTitleView() {
		mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
		mTitleBar.setTitleText(R.string.borcode_takedelivery);
		mTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		mTitleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		mTitleBar.setBtnLeftOnclickListener(this);
		mTitleBar.setBtnRightText(R.string.add);
		mTitleBar.setBtnRightOnclickListener(this);
	}

	@Override
	protected void initView() {
		mPositiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
		mRoundProgressBar = (RoundProgressBar2) findViewById(R.id.roundProBar);
		mNegativeBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
		barcodeText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
		barcodeText.setHint(getString(R.string.manual_input_goodBarcode));
		mRel1 = (LinearLayout) findViewById(R.id.takedelivery_barcode_rel1);
		// isPositive starts true, so add mode is selected at launch.
		if (isPositive) {
			setButton(mPositiveBtn);
		} else {
			setButton(mNegativeBtn);
		}
		barcode1Tv = (TextView) findViewById(R.id.barcode1Tv);
		barcode2Tv = (TextView) findViewById(R.id.barcode2Tv);
		mRealityBtn = (Button) findViewById(R.id.realityBtn);
		qrBtn = (ImageButton) findViewById(R.id.qrBtn);
		//判断是否展示二维扫描按钮
		if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
			qrBtn.setVisibility(View.VISIBLE);
		}
		qrBtn.setOnClickListener(this);
		mPositiveBtn.setOnClickListener(this);
		mNegativeBtn.setOnClickListener(this);
		mRoundProgressBar.setOnClickListener(this);
		mRealityBtn.setOnClickListener(this);
		barcodeText.setOnEditorActionListener(onEditorActionListener);
		rfidBtn = (TextView) findViewById(R.id.rfidBtn);
		rfidBtn.setOnClickListener(this);
		// The RFID button appears only when the shop has RFID turned on.
		if (ShopUtil.IsOpenRfid(getBaseContext())) {
			rfidBtn.setVisibility(View.VISIBLE);
		} else {
			rfidBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the detail lines and bill header and sets up the progress ring and the scanner. It
	 * then loads the brand maps that updateDetail checks against and, when the buyout check is
	 * enabled, the receiving shop's customer number.
	 */
	private void initDate() {

		try {
			List<BillDeliveryDtl> extraList = (List<BillDeliveryDtl>) FlashIntentUtils.getInstance()
					.getExtra();
			// Works on a deep copy, so the caller's list stays untouched until the reality button
			// returns this one.
			billDeliveryDtls = new ArrayList<BillDeliveryDtl>();
			if (extraList != null && extraList.size() > 0) {
				billDeliveryDtls.addAll(ListUtils.deepCopy(extraList));
			}
			billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
			Boolean isClear = getIntent().getExtras().getBoolean("isclear");
			// With the isclear extra, checkQty on every line is set to zero, so the count restarts
			// from nothing.
			if (isClear) {
				resetStockInQtys(billDeliveryDtls);
			}
			// Starts the ring at the sum of checkQty already on the lines; for example, lines with
			// 2, 0 and 1 give 3.
			int realReceiver = 0;
			if (!ListUtils.isEmpty(billDeliveryDtls)) {
				for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
					realReceiver += billDeliveryDtl.getCheckQty().intValue();
				}
			}
			if (billDeliveryWaitList != null) {
				Logger.i(TAG, "单头信息billDeliveryWaitList", billDeliveryWaitList.toString());
				mRoundProgressBar.setTextColor(Color.parseColor("#F3733F"));
				// With the maximum at Integer.MAX_VALUE the ring never caps the progress; the
				// expected total is shown through setShoudreceiver instead.
				mRoundProgressBar.setMax(Integer.MAX_VALUE);
				mRoundProgressBar.setProgress(realReceiver);
				mRoundProgressBar.setShoudreceiver(billDeliveryWaitList.getSendOutTotalQty());
				mRoundProgressBar.setRealReceiver(realReceiver);

			}
			// 扫码结果监听，添加商品
			if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
				qrScanUtil = new QrScanUtil(getApplicationContext(), qrresultListener);// 二维码监听
			} else {
				barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
			}
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
		// brandNos holds the brand numbers of this bill; getDeliverySkuByBarcode uses it to narrow
		// the candidate SKUs.
		brandNos = BillDeliveryDtlDao.getInstance(this).queryByBillNoByBrandNo(billDeliveryWaitList.getBillNo());
		brandNoList = BillDeliveryDtlDao.getInstance(this).queryBrandNo(this, billDeliveryWaitList.getShopNo(),
				billDeliveryWaitList.getOrderUnitNo());
		// For a shop-to-shop bill, the sending side's brands come from the source store and order
		// unit; otherwise the sending map is the same object as the receiving map, so both brand
		// checks test one set.
		if(billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP){
		brandNoFromList = BillDeliveryDtlDao.getInstance(this).queryBrandNo(this, billDeliveryWaitList.getStoreNoFrom(),
				billDeliveryWaitList.getOrderUnitNoFrom());
		}else{
			brandNoFromList = brandNoList;
		}
		// A value of 1 turns on the buyout check in checkInitial for every scan.
		can_use_initial_business = PreferenceUtils.getPrefInt(this, "can_use_initial_business", 0);

		// customerNoTo is the customer number of the receiving shop, and the buyout count in
		// checkInitial filters on it.
		if (can_use_initial_business == 1) {
			try {
				shopDao = DbManager.getInstance(getApplicationContext()).getDao(Shop.class);
				itemSetDtos = DbManager.getInstance(getApplicationContext()).getDao(BuyoutItemSetDto.class);
				Shop shopTo = shopDao.queryBuilder().selectColumns("customerNo").where()
						.eq("shopNo", billDeliveryWaitList.getShopNo()).queryForFirst();
				customerNoTo = shopTo.getCustomerNo();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Only bill status 1 or 2 resets a line; for any other status the quantities stay as they are.
	 */
	private void resetStockInQtys(List<BillDeliveryDtl> mList) {
		for (int i = 0; i < mList.size(); i++) {
			if (billDeliveryWaitList.getStatus() == 1) {
				mList.get(i).setCheckQty(0);
			} else if (billDeliveryWaitList.getStatus() == 2) {
				mList.get(i).setCheckQty(0);
			}
		}
	}

	/**
	 * 方法描述：根据单头亲求的单据Id和此单据品牌,获取验货单据的货品信息
	 * 
	 */

	private boolean updateDetail(String barcode, TakeDeliveryRfidInfoDto mRfidInfoDto) {
		// Shared entry point for manual scans. It returns true when a line was updated or a
		// brand-choice dialog was opened, and false on an empty barcode, an unknown barcode, a SKU
		// outside range, a failed brand check or a refusal further down.
		if (TextUtils.isEmpty(barcode)) {
			return false;
		}

		// Read once from preferences and then kept for the rest of the session.
		if (TextUtils.isEmpty(brandStr)) {
			brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
		}
		Logger.i(TAG, "barcode", barcode);
		try {
			List<GoodsSku> mlist = null;
			boolean isRfidMapHave = false;// 是否是先判断当前扫描Rfid的码集中是否有存在此条码
			// In RFID mode SKU lookups are cached under the key barcode plus "-" plus tag brand.
			// For example, barcode 6901 with brand B1 gives key 6901-B1, so repeated tags skip the
			// database.
			if (isHandleRfid && mRfidInfoDto != null) {
				isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim()+"-"+mRfidInfoDto.getBrandNo());// 先在扫描字典查是否有存在此条码
			}
			if (isRfidMapHave) {
				mlist = currentRfidSkuMap.get(barcode.trim()+"-"+mRfidInfoDto.getBrandNo());
			} else {
				// Manual scans always query the database; only RFID mode stores the result in the
				// cache.
				mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
				if (isHandleRfid) {// 只对Rfid添加
					currentRfidSkuMap.put(barcode.trim()+"-"+mRfidInfoDto.getBrandNo(), mlist);

				}
			}
			// An unknown barcode offers to open LocalBarcodeActivity with the barcode, but only
			// for manual scans; RFID mode fails quietly.
			if (null == mlist || mlist.size() < 1) {
				if (!isHandleRfid) {
					ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.barcodeNotExit), barcode));
					showDeliveryDialog(barcode, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(TakeDeliveryBarcodeActivity.this, LocalBarcodeActivity.class);
							intent.putExtra("barcode", barcode);
							startActivity(intent);
						}
					});
				}
				return false;
			}
			// 根據條碼獲取商品SKU
			final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getDeliverySkuByBarcode(mlist,
					brandStr, brandNos);
			// skuList is the subset of mlist that getDeliverySkuByBarcode keeps for brandStr and
			// this bill's brands; an empty result means the barcode is outside the goods this
			// delivery may take.
			if (null == skuList || skuList.size() < 1) {
				if (!isHandleRfid) {
					ToastUtil.toasts(getApplicationContext(),
							String.format(getString(R.string.transferBarcodeNotRange), barcode));
				}
				return false;
			}

			// A single SKU must be in both the receiving and the sending brand maps before any
			// line changes.
			if (skuList.size() == 1) {
				if (!brandNoList.containsKey(skuList.get(0).getGoods().getBrandNo())) {
					ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoNotAdd));
					return false;
				}
				
				if (!brandNoFromList.containsKey(skuList.get(0).getGoods().getBrandNo())) {
					ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoFromNotAdd));
					return false;
				}
				// 更新或插入details
				if (can_use_initial_business == 1) {
					// With the buyout check on, checkInitial validates the item first and then
					// forwards to the same update method.
					return checkInitial(barcode, billDeliveryWaitList.getBillNo(), skuList.get(0), mRfidInfoDto);
				} else {
					return updateOrInsertbillDeliveryDetail(barcode, billDeliveryWaitList.getBillNo(), skuList.get(0),
							mRfidInfoDto);
				}
			} else {
				// Each choice shows brand name and goods code, so the user can tell SKUs that
				// share one barcode apart.
				String[] array = new String[skuList.size()];
				for (int i = 0; i < skuList.size(); i++) {
					array[i] = (skuList.get(i).getGoods().getBrandName() + "\n" + ":" + skuList.get(i).getGoods().getCode());
				}
				// Clears the tag's failure flag before the dialog opens; in manual mode the call
				// does nothing.
				updateRfidStatus(false, mRfidInfoDto);
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.choose_takeDelivery_brand) + "\n(" + getString(R.string.barcode)
						+ skuList.get(0).getBarcode() + ")");
				builder.setItems(array, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index the user tapped, and it matches skuList because the
						// labels were built in the same order.
						GoodsSku sku = skuList.get(which);
						
						if (sku != null) {
							// 更新或插入details
							// The brand checks of the single-SKU path apply to the picked SKU too.
							if (!brandNoList.containsKey(sku.getGoods().getBrandNo())) {
								ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoNotAdd));
							} else if (!brandNoFromList.containsKey(sku.getGoods().getBrandNo())) {
								ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoFromNotAdd));
							} else if (can_use_initial_business == 1) {
								checkInitial(barcode, billDeliveryWaitList.getBillNo(), sku, mRfidInfoDto);
							} else {
								updateOrInsertbillDeliveryDetail(barcode, billDeliveryWaitList.getBillNo(), sku, mRfidInfoDto);
							}
						} else {
							if (!isHandleRfid) {
								ToastUtil.toasts(getApplicationContext(),
										String.format(getString(R.string.transferBarcodeNotRange), barcode));
							}
							updateRfidStatus(-1, mRfidInfoDto, null);
						}
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			}
			// For the multi-SKU case this true only means the dialog is open; the actual update
			// happens later in the click handler.
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Customer number of the receiving shop, read in initDate; checkInitial turns null into an
	 * empty string before querying.
	 */
	private String customerNoTo;
	private int can_use_initial_business = 0;
	/**
	 * Number of active buyout rows found for the last item checked in checkInitial.
	 */
	private long buyoutItemSize;
	/**
	 * Keys are brand numbers allowed for the receiving order unit; only containsKey is used, never
	 * the values.
	 */
	private Map<String, String> brandNoList = new HashMap<String, String>();
	private Map<String, String> brandNoFromList = new HashMap<String, String>();
	/**
	 * rfid导入方式的验货
	 * @param barcode
	 * @param mRfidInfoDto
	 */
	private boolean updateDetailByRfid(String barcode, TakeDeliveryRfidInfoDto mRfidInfoDto) {
		// RFID version of updateDetail. It never shows UI; every rejection sets isInFail on the
		// tag, so MyTask can list it afterwards.
		if (mRfidInfoDto == null) {
			return false;
		}
		if (TextUtils.isEmpty(barcode)) {
			return false;
		}

		if (TextUtils.isEmpty(brandStr)) {
			brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
		}
		Logger.i(TAG, "barcode", barcode);
		try {
			List<GoodsSku> mlist = null;
			boolean isRfidMapHave = false;// 是否是先判断当前扫描Rfid的码集中是否有存在此条码
			if (isHandleRfid && mRfidInfoDto != null) {
				isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim()+"-"+mRfidInfoDto.getBrandNo());// 先在扫描字典查是否有存在此条码
			}
			if (isRfidMapHave) {
				mlist = currentRfidSkuMap.get(barcode.trim()+"-"+mRfidInfoDto.getBrandNo());
			} else {
				mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
				if (isHandleRfid) {// 只对Rfid添加
					currentRfidSkuMap.put(barcode.trim()+"-"+mRfidInfoDto.getBrandNo(), mlist);

				}
			}
			// The tag brand picks the SKU here, not a dialog.
			if (null == mlist || mlist.size() < 1) {
				mRfidInfoDto.setInFail(true);
				return false;
			}
			// Looks only at index 0: a non-matching head is removed and i stays 0, so the loop
			// ends on the first SKU whose brand equals the tag's brand, or when the list is empty.
			// This removes entries from the list object stored in currentRfidSkuMap.
			GoodsSku currentSKU = null;
			int i = 0;
			while (mlist.size() > 0 ) {
				if (mlist.get(i).getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())) {
					currentSKU = mlist.get(i);
					break;
				}
				mlist.remove(i);
				i--;
				i++;
			}
			// No SKU of the tag's brand carries this barcode.
			if (currentSKU == null) {
				mRfidInfoDto.setInFail(true);
				return false;
			}
			if (!brandNoList.containsKey(currentSKU.getGoods().getBrandNo())) {
				mRfidInfoDto.setInFail(true);
				return false;
			}
			if (!brandNoFromList.containsKey(currentSKU.getGoods().getBrandNo())) {
				mRfidInfoDto.setInFail(true);
				return false;
			}
			// 更新或插入details
			if (can_use_initial_business == 1) {
				// Same brand and buyout rules as the manual path, but detail changes go through
				// the RFID update method, which has no prompts.
				return checkInitial(barcode, billDeliveryWaitList.getBillNo(), currentSKU, mRfidInfoDto);
			} else {
				return updateOrInsertbillDeliveryDetailByRfid(barcode, billDeliveryWaitList.getBillNo(),
						currentSKU, mRfidInfoDto);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 
	 *  方法描述：验货插入或者更新 ，
	 */
	private boolean updateOrInsertbillDeliveryDetail(String barcode, String billNo, GoodsSku sku,
			TakeDeliveryRfidInfoDto mRfidInfoDto) {
		// Finds the line for the bill and SKU and changes its count, or inserts a new line for
		// bills whose createType is 0. Cases that need the user open a dialog, return false, and
		// leave the change to the dialog's button.
		Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
		try {
			// An empty list means the SKU has no line yet, so only insertion can apply.
			if (ListUtils.isEmpty(billDeliveryDtls)) {// 为空 insert
				// Bills with any createType other than 0 accept no lines beyond those already on
				// them.
				if (billDeliveryWaitList.getCreateType() != 0) {
					if (!isHandleRfid) {
						showToast(getString(R.string.scan_goods_notDetail));
					}
					updateRfidStatus(-1, mRfidInfoDto, sku);
					return false;
				}
				// In remove mode insertNewDelivery refuses and returns false, so the tag is marked
				// with import status -1.
				if (!isPositive) {
					updateBarcodeTvs(barcode, sku);
					boolean insertSuc = insertNewDelivery(billNo, sku);
					if (insertSuc) {
						updateRfidStatus(1, mRfidInfoDto, sku);
					} else {
						updateRfidStatus(-1, mRfidInfoDto, sku);
					}
					return insertSuc;
				}
				
				// Plays the reminder tone and sets notification, so the scan listener does not
				// beep a second time.
				if (null != qrScanUtil) {
					qrScanUtil.notificationRem();
				} else if (null != barcodeScanCommon) {
					barcodeScanCommon.notificationRem();
				}
				// Falls through to the final return false; the line is added only if the user
				// confirms in showRemDialog.
				notification = true;
				showRemDialog(barcode, billNo, sku, mRfidInfoDto);
			} else {
				// indexs is scratch space shared with the RFID variant and refilled on every call.
				indexs.clear();
				for (int i = 0; i < billDeliveryDtls.size(); i++) {
					// A match needs both the bill number and the SKU id; one SKU may appear on
					// several lines.
					if (billNo.equals(billDeliveryDtls.get(i).getBillNo())
							&& sku.getId().equals(billDeliveryDtls.get(i).getSkuNo())) {
						Logger.i(TAG, "updateOldDelivery");
						// A matching line with sendOutQty 0 was not on the shipped goods, so the
						// user must confirm before it is counted.
						if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
							notification = true;
							showOldDialog(barcode, sku, billDeliveryDtls.get(i), mRfidInfoDto);
							return false;
						}
						indexs.add(i);
					} else if (i == billDeliveryDtls.size() - 1 && indexs.size() == 0) {
						if (billDeliveryWaitList.getCreateType() == 0) {
							if (!isPositive) {
								Logger.i(TAG, "insertNewDelivery");
								updateBarcodeTvs(barcode, sku);
								boolean insertSuc = insertNewDelivery(billNo, sku);
								if (insertSuc) {
									updateRfidStatus(1, mRfidInfoDto, sku);
								} else {
									updateRfidStatus(-1, mRfidInfoDto, sku);
								}
								return insertSuc;
							}
							if (null != qrScanUtil) {
								qrScanUtil.notificationRem();
							} else if (null != barcodeScanCommon) {
								barcodeScanCommon.notificationRem();
							}
							notification = true;
							showRemDialog(barcode, billNo, sku, mRfidInfoDto);
						} else {
							if (!isHandleRfid) {
								showToast(getString(R.string.scan_goods_notDetail));
							}
							updateRfidStatus(-1, mRfidInfoDto, sku);
						}
					}
				}
				// Prefers the first matching line that still has room, or in remove mode one that
				// has a count to take from. For example, lines at 2 of 2 and 1 of 3 pick the
				// second. If none qualifies it falls back to the first match, which in add mode
				// leads to the over-count prompt.
				if (indexs.size() > 0) {
					for (int i = 0; i < indexs.size(); i++) {
						BillDeliveryDtl mBillDeliveryDtl = billDeliveryDtls.get(indexs.get(i));
						if (mBillDeliveryDtl.getSendOutQty() > mBillDeliveryDtl.getCheckQty()
								|| (!isPositive && mBillDeliveryDtl.getCheckQty() > 0)) {
							updateBarcodeTvs(barcode, sku);
							return updateOldDelivery(billDeliveryDtls.get(indexs.get(i)), mRfidInfoDto, sku);
						}
					}
					updateBarcodeTvs(barcode, sku);
					return updateOldDelivery(billDeliveryDtls.get(indexs.get(0)), mRfidInfoDto, sku);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Confirms adding a SKU that is not on the bill; cancel leaves everything as it was.
	 */
	private void showRemDialog(final String barcode, final String billNo, final GoodsSku sku,
			final TakeDeliveryRfidInfoDto mRfidInfoDto) {
		// Clears the tag's failure flag; the flag is only touched in RFID mode.
		updateRfidStatus(false, mRfidInfoDto);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remind));

		builder.setMessage(String.format(getString(R.string.takeDelivery_goods_notDetail_range), barcode));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Only the Add button inserts the line and moves the progress ring.
		builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					updateBarcodeTvs(barcode, sku);
					boolean insertSuc = insertNewDelivery(billNo, sku);
					if (insertSuc) {
						updateRfidStatus(1, mRfidInfoDto, sku);
					} else {
						updateRfidStatus(-1, mRfidInfoDto, sku);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Confirms counting a line whose shipped quantity is 0; updateOldDelivery then increments it
	 * because sendOutQty is 0.
	 */
	private void showOldDialog(final String barcode, final GoodsSku sku, final BillDeliveryDtl billDeliveryDtl,
			final TakeDeliveryRfidInfoDto mRfidInfoDto) {
		updateRfidStatus(false, mRfidInfoDto);
		// Reminder tone; the caller has already set notification to stop the listener sounding
		// twice.
		if (null != qrScanUtil) {
			qrScanUtil.notificationRem();
		} else if (null != barcodeScanCommon) {
			barcodeScanCommon.notificationRem();
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remind));

		builder.setMessage(String.format(getString(R.string.takeDelivery_goods_notDetail_range), barcode));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					updateBarcodeTvs(barcode, sku);
					updateOldDelivery(billDeliveryDtl, mRfidInfoDto, sku);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Posts the SKU to mHandler instead of touching the views directly, so this also works from
	 * the RFID background task.
	 */
	private void updateBarcodeTvs(final String barcode, final GoodsSku sku) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = UPDATE_HISTORY_TEXT_VIEW;
			msg.obj = sku;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled on the
	 * main looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_HISTORY_TEXT_VIEW:

				if (null == msg.obj || !(msg.obj instanceof GoodsSku)) {
					return;
				}
				GoodsSku sku = (GoodsSku) msg.obj;
				// Keeps a two-entry history: the previous newest entry moves to the upper view and
				// the new SKU's barcode and name take the lower one.
				barcode1Tv.setText(barcode2Tv.getText());
				barcode2Tv.setText(sku.getBarcode() + "\n" + sku.getGoods().getName());
				break;
			case UPDATE_RFID_BUTTON_TEXT:
				// The text is built in updateRfidStatus, for example "(3/10)" after the RFID
				// label.
				if (null != rfidBtn && msg.obj != null) {
					rfidBtn.setText((String) msg.obj);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 方法描述：新增条码制单插入验货单明细
	 */
	private boolean insertNewDelivery(String billNo, GoodsSku sku) throws SQLException {
		// Builds a new line with checkQty 1 in add mode. In remove mode nothing exists to
		// decrement, so it refuses; RFID mode skips the toast.
		Logger.i(TAG, "isPositive = " + isPositive);
		if (isPositive) {
			Logger.i(TAG, "--isPositive");
			BillDeliveryDtl mBillDeliveryDtl = new BillDeliveryDtl();
			mBillDeliveryDtl.setBillNo(billDeliveryWaitList.getBillNo());
			mBillDeliveryDtl.setSkuNo(sku.getId());
			mBillDeliveryDtl.setId(RandomUtils.getCreateUUID());
			mBillDeliveryDtl.setCategoryNo(sku.getGoods().getCategoryNo());
			mBillDeliveryDtl.setItemCode(sku.getGoods().getCode());
			mBillDeliveryDtl.setItemNo(sku.getItemNo());
			mBillDeliveryDtl.setBrandNo(sku.getGoods().getBrandNo());

			mBillDeliveryDtl.setSizeNo(sku.getSizeNo());
			mBillDeliveryDtl.setSizeKind(sku.getSizeKind());

			mBillDeliveryDtl.setItemCode(sku.getGoods().getCode());
			mBillDeliveryDtl.setItemName(sku.getGoods().getName());
			mBillDeliveryDtl.setColorNo(sku.getGoods().getColorNo());
			mBillDeliveryDtl.setColorName(sku.getGoods().getColorName());
			mBillDeliveryDtl.setBrandName(sku.getGoods().getBrandName());
			mBillDeliveryDtl.setPlateCode(sku.getGoods().getPlateCode());
			// Status 1 lines are marked as unshipped (sendOutQty and stockInQty 0). Status 2 lines
			// only get checkQty, and any other status sets no quantity.
			if (billDeliveryWaitList.getStatus() == 1) {
				mBillDeliveryDtl.setStockInQty(0);
				mBillDeliveryDtl.setSendOutQty(0);
				mBillDeliveryDtl.setCheckQty(1);
			} else if (billDeliveryWaitList.getStatus() == 2) {
				mBillDeliveryDtl.setCheckQty(1);
			}
			// The ring moves by one for every insertion and stays in step with the sum of
			// checkQty.
			int progress = mRoundProgressBar.getProgress() + 1;
			updateRoundProgressBar(progress);
			billDeliveryDtls.add(mBillDeliveryDtl);
			return true;
		} else {
			Logger.i(TAG, "Not--isPositive");
			if (!isHandleRfid) {
				showToast(getString(R.string.scan_goods_zero_notDelete));
			}
			return false;
		}
	}

	private void updateRoundProgressBar(int progress) {
		mRoundProgressBar.setProgress(progress);
	}

	// 更新或插入details
	ArrayList<Integer> indexs = new ArrayList<Integer>();

	/**
	 * Changes an existing line by one. In add mode, a line at or above its shipped quantity
	 * (except sendOutQty 0) needs confirmation through a dialog. In remove mode the line must have
	 * checkQty above 0 and the ring must be at 1 or more.
	 */
	private boolean updateOldDelivery(final BillDeliveryDtl billDeliveryDtl, final TakeDeliveryRfidInfoDto mRfidInfoDto,
			final GoodsSku sku) throws SQLException {
		if (isPositive) {
			Logger.i(TAG, "updateOldDelivery", "isPositive");
			// sendOutQty 0 is let through here because showOldDialog has already asked the user.
			if (billDeliveryDtl.getSendOutQty() == 0
					|| billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty()) {
				int progress = mRoundProgressBar.getProgress() + 1;

				if (billDeliveryWaitList.getStatus() == 1) {
					billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
				} else if (billDeliveryWaitList.getStatus() == 2) {
					billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
				}
				billDeliveryDtl.setDetailstatus(4);

				updateRoundProgressBar(progress);
				updateRfidStatus(1, mRfidInfoDto, sku);
				return true;
			} else {
				updateRfidStatus(false, mRfidInfoDto);
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.remind));
				builder.setMessage(getString(R.string.goods_takenumBigfromnum));
				builder.setCancelable(false);
				builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int progress = mRoundProgressBar.getProgress() + 1;
						if (billDeliveryWaitList.getStatus() == 1) {
							billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
						} else if (billDeliveryWaitList.getStatus() == 2) {
							billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
						}
						billDeliveryDtl.setDetailstatus(4);
						updateRoundProgressBar(progress);
						updateRfidStatus(1, mRfidInfoDto, sku);
					}
				});
				android.app.AlertDialog dialog = builder.create();
				dialog.show();
				return false;
			}
		} else {
			// Keeps the ring from going below zero; if no decrement happens the user is told there
			// is nothing to remove.
			if (mRoundProgressBar.getProgress() >= 1) {
				int progress = mRoundProgressBar.getProgress() - 1;

				if (billDeliveryDtl.getCheckQty() > 0) {
					if (billDeliveryWaitList.getStatus() == 1) {
						billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
					} else if (billDeliveryWaitList.getStatus() == 2) {
						billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
					}
					billDeliveryDtl.setDetailstatus(4);
					updateRoundProgressBar(progress);
					return true;
				}
			}
			showToast(getString(R.string.scan_goods_zero_notDelete));
		}
		return false;
	}

	private boolean updateOldDeliveryByRfid(final BillDeliveryDtl billDeliveryDtl,
			final TakeDeliveryRfidInfoDto mRfidInfoDto, final GoodsSku sku) throws SQLException {
		// RFID variant with no over-count prompt: in add mode every matched tag increments the
		// line, even beyond its shipped quantity.
		if (isPositive) {
			Logger.i(TAG, "updateOldDelivery", "isPositive");

			int progress = mRoundProgressBar.getProgress() + 1;

			if (billDeliveryWaitList.getStatus() == 1) {
				billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
			} else if (billDeliveryWaitList.getStatus() == 2) {
				billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
			}
			billDeliveryDtl.setDetailstatus(4);

			updateRoundProgressBar(progress);

			updateRfidStatus(1, mRfidInfoDto, sku);
			return true;

		} else {
			// Same decrement rule as updateOldDelivery; it returns false without a toast when
			// nothing can be removed.
			if (mRoundProgressBar.getProgress() >= 1) {
				int progress = mRoundProgressBar.getProgress() - 1;

				if (billDeliveryDtl.getCheckQty() > 0) {
					if (billDeliveryWaitList.getStatus() == 1) {
						billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
					} else if (billDeliveryWaitList.getStatus() == 2) {
						billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
					}
					billDeliveryDtl.setDetailstatus(4);
					updateRoundProgressBar(progress);
					return true;
				}
			}
			return false;
		}
	}

	private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
		@Override
		public void onResult(String barcode) {
			// Same handling as resultListener, for the camera-based QR scanner used on pads.
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				return;
			}
			isHandleRfid = false;
			boolean insertSuc = updateDetail(barcode, null);
			if (insertSuc) {
				if (notification) {
					notification = false;
				} else {
					qrScanUtil.notification();
				}
			} else {
				if (notification) {
					notification = false;
				} else {
					qrScanUtil.notificationAlarm();
				}
			}
		}
	};

	@Override
	protected void click(View v) {

		switch (v.getId()) {
		case R.id.qrBtn:
			// Opens the capture screen with flag 4.
			Intent qrIntent = new Intent(getApplicationContext(), CaptureActivity.class);
			qrIntent.putExtra("flag", 4);
			startActivity(qrIntent);
			break;
		case R.id.title_btn_left:
			showBackDialog();
			break;
		case R.id.title_btn_right:
			// Goods picked in AddGoodsActivity return with request code 0 and are replayed through
			// updateDetail in onActivityResult.
			isHandleRfid = false;
			Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);

			startActivityForResult(intent, 0);
			break;

		case R.id.negativeImgBtn:
			setButton(v);
			break;
		case R.id.positiveBtn:
			setButton(v);
			break;
		case R.id.realityBtn:
			// Hands the whole edited list back to the caller; result code 11 is what the caller
			// receives.
			Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
			FlashIntentUtils.getInstance().putExtra(billDeliveryDtls);
			setResult(11);
			finish();
			break;
		case R.id.rfidBtn:
			toRFIDActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * True while MyTask replays tags and after it, until a manual input path sets it back to
	 * false. It decides between dialogs and toasts and the silent RFID bookkeeping.
	 */
	private boolean isHandleRfid = false;
	private List<TakeDeliveryRfidInfoDto> currentRfidList = new ArrayList<TakeDeliveryRfidInfoDto>();
	/**
	 * Tags imported with status 1 in the current batch; rfidCount is the batch size. Both feed the
	 * RFID button text.
	 */
	private int importRfidCount = 0;
	private int rfidCount = 0;
	/**
	 * Brand numbers of this bill, read in initDate and passed to the SKU filter.
	 */
	private String brandNos;
	private String brandStr;

	private void toRFIDActivity() {
		// The RFID activity needs a bill number to file its tags under.
		if (billDeliveryWaitList == null || TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
			showToast(getString(R.string.billNoDefect));
			return;
		}
		Intent intentRFIDActivity;
		// Device models CRUISE and CRUISE1 use the Bluetooth RFID activity; every other model uses
		// the built-in one.
		if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
			intentRFIDActivity = new Intent(getApplicationContext(), BtRFIDActivity.class);

		} else {
			intentRFIDActivity = new Intent(getApplicationContext(), RFIDActivity.class);
		}
		intentRFIDActivity.putExtra("orderNo", billDeliveryWaitList.getBillNo());
		intentRFIDActivity.putExtra("handleType", 1);// 验货
		intentRFIDActivity.putExtra("billType", billDeliveryWaitList.getBillType());
		intentRFIDActivity.putExtra("isDelete", !isPositive);
		// In remove mode the RFID activity returns its tag list through FlashIntentUtils, and
		// MyTask reads it from there.
		intentRFIDActivity.putExtra("mRfidCreateTime", mRfidCreateTime);
		
		startActivityForResult(intentRFIDActivity, 1);
	}
	
	/**
	 * Starts as the screen's creation time and is replaced by each imported tag's createTime
	 * during MyTask.
	 */
	private long mRfidCreateTime;//rfid创建时间，也作为系列标识

	/**
	 * On a background thread, deletes this session's RFID rows for the bill and the failed or
	 * unimported record rows, so a cancelled session leaves no tags behind.
	 */
	private void clearRfid() {
		ThreadUtils.getInstance().execuse(new Task(this) {
			
			@Override
			public void doInUI(Object arg0, Integer arg1) {
			}
			
			@Override
			public void doInBackground() {
				try {
					long time1 = System.currentTimeMillis();
					TakeDeliveryRfidDbManager.getInstance(TakeDeliveryBarcodeActivity.this)
							.clearRfidBySameCreateTime(billDeliveryWaitList.getBillNo(), mRfidCreateTime);
					Log.e("RFID", "clearRfid()耗时1：" + (System.currentTimeMillis()- time1));
					long time2 = System.currentTimeMillis();
					RecordRfidDbManager.getInstance(TakeDeliveryBarcodeActivity.this)
							.clearAllFailAndUnImport(billDeliveryWaitList.getBillNo(),mRfidCreateTime);
					Log.e("RFID", "clearRfid()耗时2：" + (System.currentTimeMillis()- time2) + "  ,总耗时：" + (System.currentTimeMillis()- time1));
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Leaving by the back button or the title button discards the scan data after confirmation;
	 * only the reality button returns results.
	 */
	private void showBackDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.memo);
		builder.setMessage(getString(R.string.backCleanScanData));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// clearRfid runs asynchronously, so finish does not wait for the deletes.
				clearRfid();
				TakeDeliveryBarcodeActivity.this.finish();
			}
		});
		builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key so the confirm dialog always appears first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBackDialog();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);// 默认实现,该函数用于处理一些按键类型消息
		}
	}

	/**
	 * The disabled button shows the mode that is active; the other one stays clickable for
	 * switching.
	 */
	private void setButton(View v) {
		if (v != null) {
			if (v.getId() == mNegativeBtn.getId()) {
				mNegativeBtn.setEnabled(false);
				mPositiveBtn.setEnabled(true);
				isPositive = false;
			} else {
				mNegativeBtn.setEnabled(true);
				mPositiveBtn.setEnabled(false);
				isPositive = true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the RFID activity; any other code with RESULT_OK is taken as
		// AddGoodsActivity.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {// Rfid
				handleRfidResult();
			} else {// 添加货品返回，逐个按条码处理
				// Each picked SKU goes through the full manual path by barcode, so dialogs may
				// open once per item.
				List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance()
						.getExtra();
				Logger.i(TAG, "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
				for (GoodsSku goodsSku : ischeckedGoodsSkus) {
					updateDetail(goodsSku.getBarcode(),null);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onResume();
		}
		if (null != qrScanUtil) {
			qrScanUtil.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (null != qrScanUtil) {
			qrScanUtil.onStop();
		}
		super.onStop();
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
		// Drops the cached SKU lookups along with the screen.
		if (currentRfidSkuMap != null) {
			currentRfidSkuMap.clear();
		}
		super.onDestroy();
	}

	/**
	 * Replays the returned RFID tags off the UI thread.
	 */
	private void handleRfidResult() {
		ThreadUtils.getInstance().execuse(new MyTask(this));
	}

	/**
	 * Background import of RFID tags. onstart shows the blocking dialog, doInBackground applies
	 * each tag and collects failures, doInUI lists them, and finish closes the dialog.
	 */
	class MyTask extends Task {

		/**
		 * Tags that have isInFail set after their update returned false.
		 */
		ArrayList<TakeDeliveryRfidInfoDto> importFailList = new ArrayList<TakeDeliveryRfidInfoDto>();
		private List<TakeDeliveryRfidInfoDto> dbDataList;

		public MyTask(Context context) {
			super(context);
		}

		@Override
		public void onstart() {
			super.onstart();
			if (loadDBDialog == null) {
				loadDBDialog = new CommonProDialog(TakeDeliveryBarcodeActivity.this);
				loadDBDialog.setCancelable(false);
				loadDBDialog.setTitle(getString(R.string.dataLoading));
			}
			if (!loadDBDialog.isShowing()) {
				loadDBDialog.show();
			}
		}

		@Override
		public void doInBackground() {
			String orderNo = "";
			if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
				orderNo = billDeliveryWaitList.getBillNo();
			}
			
			// Add mode reads the bill's unimported tags from the RFID database; remove mode uses
			// the list the RFID activity passed back.
			if (isPositive) {
				dbDataList = TakeDeliveryRfidDbManager.getInstance(TakeDeliveryBarcodeActivity.this).queryUnimportData(orderNo);
			} else {
				dbDataList = (List<TakeDeliveryRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
			}
			if (dbDataList != null && dbDataList.size() > 0) {
				// Turns on silent RFID handling and resets the counters and SKU cache before the
				// batch.
				isHandleRfid = true;
				currentRfidList.clear();
				importRfidCount = 0;
				currentRfidList.addAll(0, dbDataList);
				rfidCount = currentRfidList.size();
				importFailList.clear();
				currentRfidSkuMap.clear();
				long time = System.currentTimeMillis();
				// Auto-commit is off for the whole batch and turned into a single commit after the
				// loop. The commit runs even when the loop throws, keeping the tags handled so far
				// and leaving no transaction open.
				DbManager.setAutoCommit(BillDeliveryDtlDao.getInstance(TakeDeliveryBarcodeActivity.this).getRawDao(),false);
				try {
				for (TakeDeliveryRfidInfoDto mRfidInfoDto : dbDataList) {
					if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
						// Keeps the session marker equal to the latest tag's createTime.
						mRfidCreateTime = mRfidInfoDto.getCreateTime();
						boolean importSucess = updateDetailByRfid(mRfidInfoDto.getParsedDetail(), mRfidInfoDto);
						// A false result alone does not list a tag; only results that also set
						// isInFail do.
						if (!importSucess && mRfidInfoDto.isInFail()) {
							importFailList.add(mRfidInfoDto);
						}
					}
				}
				// Clears the cache inside the try, so a batch that throws skips this clear; the
				// next batch clears it before starting.
				currentRfidSkuMap.clear();
				} finally {
				DbManager.commit(BillDeliveryDtlDao.getInstance(TakeDeliveryBarcodeActivity.this).getRawDao(), null);
				}
				Log.e("RFID", "按单验货总导入耗时："+ (System.currentTimeMillis()-time));
				try {
					// After the commit, removes failed and unimported rows for the bill from both
					// RFID tables.
					clearRfidFailAndUnImport(orderNo);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.noDataReturn));
			}
		}

		@Override
		public void doInUI(Object obj, Integer what) {
			// Lists failures only when there are some; a clean batch shows nothing extra.
			if (importFailList.size() > 0) {
				showImportFailDialog(importFailList);
			}
		}

		@Override
		public void finish() {
			// Dismisses the loading dialog, which lets scanner input through again.
			super.finish();
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				loadDBDialog.dismiss();
			}
		}
	}

	/**
	 * Cache from "barcode-brand" key to SKU list, filled only in RFID mode.
	 */
	private HashMap<String, List<GoodsSku>> currentRfidSkuMap = new HashMap<String, List<GoodsSku>>();

	/**
	 * Records a tag's outcome: 1 counts it as imported and marks its record row, -1 marks failure.
	 * The status and the SKU's item and size are saved to the tag row and the RFID button count is
	 * refreshed. It does nothing for manual scans.
	 */
	private void updateRfidStatus(int status, TakeDeliveryRfidInfoDto mRfidInfoDto, GoodsSku sku) {
		if (isHandleRfid && mRfidInfoDto != null) {
			if (status == 1) {
				importRfidCount++;
				updateRecordRfid(mRfidInfoDto, sku);
			}
			mRfidInfoDto.setImportStatus(status);
			if (sku != null) {
				mRfidInfoDto.setItemNo(sku.getItemNo());
				mRfidInfoDto.setSizeNo(sku.getSizeNo());
			}
			TakeDeliveryRfidDbManager.getInstance(this).updateDto(mRfidInfoDto);	
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = UPDATE_RFID_BUTTON_TEXT;
				// Example: 3 imported out of 10 tags in the batch gives "(3/10)".
				msg.obj = getString(R.string.rfidScan) + "（" + importRfidCount + "/" + rfidCount + "）";
				mHandler.sendMessage(msg);
			}
		}
	}

	private void updateRecordRfid(TakeDeliveryRfidInfoDto mRfidInfoDto, GoodsSku sku){
		// Updates the record row for this order and EPC with the chosen SKU.
		RecordRfidDbManager.getInstance(this).makeDtoToUnSave(mRfidInfoDto.getOrderNo(),mRfidInfoDto.getEpc(),sku);
	}
	
	/**
	 * Sets or clears a tag's failure flag in RFID mode; false is used before a dialog opens or
	 * after a successful update.
	 */
	private void updateRfidStatus(boolean status, TakeDeliveryRfidInfoDto mRfidInfoDto) {
		if (isHandleRfid && mRfidInfoDto != null) {
			mRfidInfoDto.setInFail(status);
		}
	}
	
	/**
	 * Each entry reads "parsed barcode - brand", and the title carries the count of failures.
	 */
	private void showImportFailDialog(ArrayList<TakeDeliveryRfidInfoDto> importFailList) {
		if (importFailList != null && importFailList.size() > 0) {
			android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(this);
			CharSequence[] charSequences = new CharSequence[importFailList.size()];
			for (int i = 0, size = importFailList.size(); i < size; i++) {
				charSequences[i] = importFailList.get(i).getParsedDetail()+" - "+importFailList.get(i).getBrandNo();
			}
			mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item)+"（"+importFailList.size()+")");
			mBuilder.setItems(charSequences, null);
			mBuilder.create().show();
		}
	}

	/**
	 * 初期化店铺下单的商品买断校验
	 * 
	 * @param barcode
	 * @param billNo
	 * @param sku
	 * @param mRfidInfoDto
	 * @return
	 */
	private boolean checkInitial(String barcode, String billNo, GoodsSku sku, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
		// Buyout check: when the bill is marked buyout the item must have an active buyout row for
		// the receiving customer, and otherwise it must have none. It then dispatches to the RFID
		// or manual update method.
		try {
			// Replaces null so the customerNo filter compares against an empty string.
			if (TextUtils.isEmpty(customerNoTo)) {
				customerNoTo = "";
			}
			// Counts buyout rows with status 1 for this item and customer; only zero against
			// non-zero matters.
			buyoutItemSize = itemSetDtos.queryBuilder().where().eq("itemNo", sku.getItemNo()).and().eq("status", 1)
					.and().eq("customerNo", customerNoTo).countOf();

			// A bill with buyoutItem 1 rejects items that have no buyout row; a bill without it
			// rejects items that have one.
			if (billDeliveryWaitList.getBuyoutItem() == 1) {// 已勾选买断
				if (buyoutItemSize == 0) {
					if (!isHandleRfid) {
						showToast(getString(R.string.transfer_scan_buyout));
					} else {
						mRfidInfoDto.setInFail(true);
					}
					return false;
				}
			} else {// 未勾选买断
				if (buyoutItemSize != 0) {
					if (!isHandleRfid) {
						showToast(getString(R.string.transfer_scan_no_buyout));
					} else {
						mRfidInfoDto.setInFail(true);
					}
					return false;
				}
			}
			// Sends the tag through the prompt-free update when this is an RFID import.
			if (isHandleRfid) {
				return updateOrInsertbillDeliveryDetailByRfid(barcode, billNo, sku, mRfidInfoDto);
			} else {
				return updateOrInsertbillDeliveryDetail(barcode, billNo, sku, mRfidInfoDto);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean updateOrInsertbillDeliveryDetailByRfid(String barcode, String billNo, GoodsSku goodsSku,
			TakeDeliveryRfidInfoDto mRfidInfoDto) {
		// Prompt-free counterpart of updateOrInsertbillDeliveryDetail. Instead of opening dialogs
		// it inserts, increments, or marks the tag failed and returns false.
		Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
		try {
			// With no lines, a bill whose createType is 0 inserts the SKU, and any other bill
			// fails the tag.
			if (ListUtils.isEmpty(billDeliveryDtls)) {
				if (billDeliveryWaitList.getCreateType()==0) {
					updateBarcodeTvs(barcode, goodsSku);
					boolean insertSuc = insertNewDelivery(billNo, goodsSku);
					if (insertSuc) {
						updateRfidStatus(1, mRfidInfoDto, goodsSku);
					} else {
						mRfidInfoDto.setInFail(true);
						updateRfidStatus(-1, mRfidInfoDto, goodsSku);
					}
					return insertSuc;
				}
				mRfidInfoDto.setInFail(true);
				updateRfidStatus(-1, mRfidInfoDto, goodsSku);
				return false;
			} else {
				indexs.clear();
				for (int i = 0; i < billDeliveryDtls.size(); i++) {
					if (billNo.equals(billDeliveryDtls.get(i).getBillNo())
							&& goodsSku.getId().equals(billDeliveryDtls.get(i).getSkuNo())) {
						Logger.i(TAG, "updateOldDelivery");
						// A line with sendOutQty 0 is counted at once. It returns false even after
						// the update, but isInFail stays clear, so MyTask does not list the tag.
						if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
							updateBarcodeTvs(barcode, goodsSku);
							updateOldDeliveryByRfid(billDeliveryDtls.get(i), mRfidInfoDto, goodsSku);
							return false;
						}
						indexs.add(i);
					} else if (i == billDeliveryDtls.size() - 1 && indexs.size() == 0) {
						if (billDeliveryWaitList.getCreateType() == 0) {
							if (isPositive) {
								updateBarcodeTvs(barcode, goodsSku);
								boolean insertSuc = insertNewDelivery(billNo, goodsSku);
								if (insertSuc) {
									updateRfidStatus(1, mRfidInfoDto, goodsSku);
								} else {
									mRfidInfoDto.setInFail(true);
									updateRfidStatus(-1, mRfidInfoDto, goodsSku);
								}
								return insertSuc;
							} else {
								Logger.i(TAG, "insertNewDelivery");
								updateBarcodeTvs(barcode, goodsSku);
								boolean insertSuc = insertNewDelivery(billNo, goodsSku);
								if (insertSuc) {
									updateRfidStatus(1, mRfidInfoDto, goodsSku);
								} else {
									mRfidInfoDto.setInFail(true);
									updateRfidStatus(-1, mRfidInfoDto, goodsSku);
								}
								return insertSuc;
							}
						} else {
							mRfidInfoDto.setInFail(true);
							updateRfidStatus(-1, mRfidInfoDto, goodsSku);
						}
					}
				}
				// Line selection is the same as in the manual path: first matching line with room,
				// or with a count to remove, otherwise the first match.
				if (indexs.size() > 0) {
					for (int i = 0; i < indexs.size(); i++) {
						BillDeliveryDtl mBillDeliveryDtl = billDeliveryDtls.get(indexs.get(i));
						if (mBillDeliveryDtl.getSendOutQty() > mBillDeliveryDtl.getCheckQty()
								|| (!isPositive && mBillDeliveryDtl.getCheckQty() > 0)) {
							updateBarcodeTvs(barcode, goodsSku);
							return updateOldDeliveryByRfid(billDeliveryDtls.get(indexs.get(i)), mRfidInfoDto, goodsSku);
						}
					}
					updateBarcodeTvs(barcode, goodsSku);
					return updateOldDeliveryByRfid(billDeliveryDtls.get(indexs.get(0)), mRfidInfoDto, goodsSku);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Deletes failed and unimported rows for the order from both RFID tables and logs how long it
	 * took.
	 */
	private void clearRfidFailAndUnImport(String orderNo) throws SQLException{
		long time = System.currentTimeMillis();
		TakeDeliveryRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(orderNo);
		RecordRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(orderNo);
		Log.e("RFID", "clearRfidFailAndUnImport("+orderNo+")"+"耗时："+(System.currentTimeMillis()-time));
	}

}
