/*
 * Runs the barcode-scanning screen that adds goods to, or removes them from, a return bill that
 * another screen passes in. Codes can arrive from a hardware scanner, a camera QR scanner, the
 * keyboard, the add-goods screen or an RFID import. Every code goes through checkBarcode, which
 * looks up the SKU and narrows it by brand. updateOrInsertReturnBeanByBarcode then checks the
 * order unit in the background and writes the detail row through updateOrInsertReturnBeanToDb. The
 * cached detail list `returnDetailDtls`, the running total `sendOutQty` and the flag `isPositive`
 * are shared by all these paths. While an RFID import runs (`isHandleRfid`), failures are gathered
 * into a list and shown in a dialog instead of as toasts.
 */
package com.mibedor.bellepos.activity.returngoods;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.BtRFIDActivity;
import com.mibedor.bellepos.activity.PRFIDActivity;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.activity.inventory.LocalBarcodeActivity;
import com.mibedor.bellepos.activity.takedelivery.AddGoodsActivity;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.retrurngoods.ReturnGoodsRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.BoxNoEditText;
import com.mibedor.bellepos.view.RoundProgressBar3;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：退货条码扫描页面
 * 
 */
public class ReturnGoodBarcodeActivity extends BaseActivity {
	private final static String TAG = "ReturnGoodBarcodeActivityActivity";

	private ImageButton mPositiveBtn, mNegativeImgBtn;
	private TitleBarView mTitleBar;
	private BarcodeEditText barcodeEdtTxt;// 条码输入框
	private BoxNoEditText boxNoBarcodeEdtTxt;// 箱码输入框
	private RoundProgressBar3 roundProBar;// 进度条
	/**
	 * True adds one unit per code and false removes one. Only setButton changes it. It is also
	 * passed to the RFID screen as "isDelete" and decides where MyTask loads its RFID rows from.
	 */
	private boolean isPositive = true;// 是否是正向扫描
	private BarcodeScanCommon barcodeScanCommon;// 扫描
	private BillReturnListBean bean;// 历史单据
	private BillDeliveryReturnDao returnBeanDao;// 退货单数据
	private BillDeliveryReturnDtlDao returnDetailDtlDao;// 退货单明细
	private List<BillDeliveryReturnDtl> returnDetailDtls;// 退货单明细
	private List<ShopBrand> shopBrandListsFrom;
	private List<ShopBrand> shopBrandListsTo;
	private List<StoreBrandOrder> storeBrandsTo;
	private Dao<ShopBrand, Integer> shopBrandDao;
	private Dao<StoreBrandOrder, Integer> storeBrandOrderDao;

	private TextView barcode1Tv, barcode2Tv;
	private TextView billNoTv;

	private ImageButton qrBtn;
	private Button mRealityBtn;// 理货按钮
	/**
	 * Sum of sendOutQty over all detail rows of the bill. It starts from the stored rows in
	 * initDate, moves by one on each add or remove, and is the number shown under the progress
	 * ring.
	 */
	private int sendOutQty = 0;// 单据退货数量
	private QrScanUtil qrScanUtil;
	private String downText;// 进度条下面文字变量

	private CommonProDialog loadDBDialog;// 弹窗提示
	/**
	 * RFID rows from every import on this screen. Each import puts its rows at the front and the
	 * list is never cleared, so rfidCount keeps growing across imports.
	 */
	private List<ReturnGoodsRfidInfoDto> currentRfidList = new ArrayList<ReturnGoodsRfidInfoDto>();// 当前rfid集合
	/**
	 * Number of RFID rows written successfully. updateRfidStatus raises it only for status 2, and
	 * the RFID button shows it as the numerator.
	 */
	private int importRfidCount = 0;// rfid导入总数量
	/**
	 * Total shown as the denominator on the RFID button, set to the size of currentRfidList. For
	 * example, an import of 10 rows followed by one of 5 rows gives 15.
	 */
	private int rfidCount = 0;// rfid导入总数量
	/**
	 * True only while MyTask is feeding RFID rows into checkBarcode. Every manual scan, keyboard
	 * entry or add-goods click sets it back to false. While it is true, per-code toasts are
	 * suppressed and failures go to importFailList instead.
	 */
	private boolean isHandleRfid = false;
	/**
	 * RFID rows that could not be added during the current import, filled by handleImportFailRfid.
	 * MyTask clears it at the start of each import.
	 */
	private ArrayList<ReturnGoodsRfidInfoDto> importFailList = new ArrayList<>();// 导入失败的商品集合
	private TextView rfidBtn;// rfid导入商品按钮
	private int handleRfidCount = 0;// rfid导入数量，包括成功和失败
	/**
	 * Brand filter string read once from preferences on first use, then reused for every later
	 * lookup. It is passed to GoodsDao.getTransferSkuByBrand.
	 */
	private String brandStr;//当前法人商品品牌条件
	/**
	 * Forces the box-code field to upper case. When BoxNoUtil.CheckSpecialStr rejects the text,
	 * the last typed character is dropped and a toast is shown.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The listener detaches itself before calling setText so that its own edit does not
			// call onTextChanged again and loop. It is attached again at the end.
			boxNoBarcodeEdtTxt.removeTextChangedListener(this);
			String str = getTextStr(boxNoBarcodeEdtTxt);
			str = str.toUpperCase();
			if (!BoxNoUtil.CheckSpecialStr(str)) {
				showToast(R.string.boxNoNotAllowSpecialStr);
				// Drops only the newest character. For example, if "AB#" is rejected, the field
				// becomes "AB" with the cursor at position 2.
				boxNoBarcodeEdtTxt.setText(str.substring(0, str.length()-1));
				boxNoBarcodeEdtTxt.setSelection(str.length() - 1);
			}else{
				boxNoBarcodeEdtTxt.setText(str);
				boxNoBarcodeEdtTxt.setSelection(str.length());
			}	
			
			boxNoBarcodeEdtTxt.addTextChangedListener(this);
		}

		@Override
		public void afterTextChanged(final Editable arg0) {
		}
	};
	/**
	 * Preference "is_must_boxbarcode" (default "0"). When it is "1" and the box field is empty,
	 * the bill number is used as the box code for matching and inserting.
	 */
	private String isMustBoxBarcode;	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The steps must run in this order. initDate reads the DAOs from initDao and the views
		// from initView.
		setContentView(R.layout.activity_transfer_barcode);
		initDao();
		initTitleView();
		initView();
		initDate();
	}

	private void initDao() {
		returnBeanDao = new BillDeliveryReturnDao(getApplicationContext());
		returnDetailDtlDao = BillDeliveryReturnDtlDao.getInstance(getApplicationContext());
		shopBrandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);
		storeBrandOrderDao = DbManager.getInstance(getApplicationContext()).getDao(StoreBrandOrder.class);
	}

	@Override
	protected void initTitleView() {
		// 标题栏
		mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
		mTitleBar.setTitleText(R.string.borcode_transferdelivery);
		mTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		mTitleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		mTitleBar.setBtnLeftOnclickListener(onBtnLeftClickListener);

		mTitleBar.setBtnRightText(R.string.add);
		mTitleBar.setBtnRightOnclickListener(this);

	}

	@Override
	protected void initView() {
		mPositiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
		barcodeEdtTxt = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
		boxNoBarcodeEdtTxt = (BoxNoEditText) findViewById(R.id.boxNobarcodeEdtTxt);
		boxNoBarcodeEdtTxt.clearFocus();
		barcodeEdtTxt.requestFocus();
		roundProBar = (RoundProgressBar3) findViewById(R.id.roundProBar);
		mNegativeImgBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
		if (isPositive) {
			setButton(mPositiveBtn);
		} else {
			setButton(mNegativeImgBtn);
		}
		barcode1Tv = (TextView) findViewById(R.id.barcode1Tv);
		barcode2Tv = (TextView) findViewById(R.id.barcode2Tv);
		mRealityBtn = (Button) findViewById(R.id.realityBtn);
		billNoTv = (TextView) findViewById(R.id.billNoTv);
		qrBtn = (ImageButton) findViewById(R.id.qrBtn);
		// The camera QR button is shown only on devices that isPad reports as a pad. initDate
		// makes the same check to choose QrScanUtil over BarcodeScanCommon.
		if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
			qrBtn.setVisibility(View.VISIBLE);
		}
		qrBtn.setOnClickListener(this);
		barcodeEdtTxt.setOnEditorActionListener(onEditorActionListener);
		boxNoBarcodeEdtTxt.setOnEditorActionListener(BoxNoonEditorActionListener);
		boxNoBarcodeEdtTxt.addTextChangedListener(textWatcher);
		mPositiveBtn.setOnClickListener(this);
		mNegativeImgBtn.setOnClickListener(this);
		roundProBar.setOnClickListener(this);
		mRealityBtn.setOnClickListener(this);
		// RFID按钮
		rfidBtn = (TextView) findViewById(R.id.rfidBtn);
		rfidBtn.setOnClickListener(this);
		// The RFID import button is shown only when ShopUtil reports RFID as enabled for the shop.
		if (ShopUtil.IsOpenRfid(getBaseContext())) {
			rfidBtn.setVisibility(View.VISIBLE);
		} else {
			rfidBtn.setVisibility(View.GONE);
		}

	}

	private void initDate() {
		isMustBoxBarcode= PreferenceUtils.getPrefString(getApplicationContext(),
				"is_must_boxbarcode", "0");
		// The caller must put a BillReturnListBean under "billDeliveryReturn". Every later step
		// reads the bill number, shop and store from it.
		bean = (BillReturnListBean) getIntent().getExtras().get("billDeliveryReturn");
		billNoTv.setText(bean.getBillNo());
		returnDetailDtls = returnDetailDtlDao.queryByBillNo(bean.getBillNo());
		if (returnDetailDtls != null) {
			// Rebuilds the running total from the stored details. For example, rows with
			// quantities 2, 0 and 3 give sendOutQty 5.
			for (int i = 0; i < returnDetailDtls.size(); i++) {
				sendOutQty += returnDetailDtls.get(i).getSendOutQty();
			}
		}
		// 设置数量
		roundProBar.setMax(5000);
		updateRoundProgressBar(sendOutQty);

		// Only one scanner helper is created, chosen by isPad. Every notification call below tries
		// qrScanUtil first and then barcodeScanCommon, so only the one that exists gives the
		// sound. The Error catch keeps the screen open if the scanner helper cannot be built.
		try {
			if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
				qrScanUtil = new QrScanUtil(this, qrresultListener);
			} else {
				barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
			}
		} catch (Error e) {
			e.printStackTrace();
		}
		PreferenceUtils.getPrefString(getApplicationContext(), "shopName", "");
		PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
	}

	/**
	 * 功能：通过条码更新或插入退货单据
	 * 
	 * @param barcode
	 * 
	 */
	private void checkBarcode(final String barcode, final boolean isFromScan, ReturnGoodsRfidInfoDto mRfidInfoDto) {
		// 更新明细
		try {
			// An empty code can only count as an RFID failure. handleImportFailRfid ignores it
			// outside an RFID import.
			if (TextUtils.isEmpty(barcode)) {
				handleImportFailRfid(mRfidInfoDto);
			} else {
				// 获取到的出库仓品牌+对外总店品牌
				if (TextUtils.isEmpty(brandStr)) {
					brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
				}
				List<GoodsSku> mList;
				// 首先判断历史数据里面是否已经存在这个sku
				boolean isRfidMapHave = false;
				// During an RFID import, lookups are cached under "barcode-brandNo". For example,
				// " 123 " with brand "B1" becomes the key "123-B1", so repeated tags for the same
				// code hit the database only once per import.
				if (isHandleRfid && mRfidInfoDto != null) {
					isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
				}
				if (isRfidMapHave) {
					mList = currentRfidSkuMap.get(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
				} else {
					// 根据扫描条码查询是否有商品
					mList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
					if (isHandleRfid) {
						currentRfidSkuMap.put(barcode.trim() + "-" + mRfidInfoDto.getBrandNo(), mList);
					}
				}
				if (mList != null && mList.size() >= 1) {
					// 找出主数据有品牌和当前法人可调拨品牌交集
                     final List<GoodsSku> skuList=GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(mList,brandStr);
                     if(skuList!=null && skuList.size()>=1){
                    	 if(skuList.size()==1){
                    		 // Exactly one match gives the success sound whether the code came
                    		 // from a scan or not. The multi-brand dialog below beeps only for
                    		 // scans.
                    		 if (qrScanUtil != null) {
            						qrScanUtil.notification();
            					} else if (barcodeScanCommon != null) {
            						barcodeScanCommon.notification();
            					}
     						/**
     						 * 插入数据
     						 */
            				updateOrInsertReturnBeanByBarcode(barcode, skuList.get(0),mRfidInfoDto);
                    	 }else{
                    		 // 如果当前有多个品牌，就要弹窗让营业员选择
							 String array[] = new String[skuList.size()];
							 // Each dialog item shows brand name and goods code on two lines. The
							 // clicked index `which` selects the same position in skuList.
							 for (int i = 0; i < skuList.size(); i++) {
								array[i] = skuList.get(i).getGoods().getBrandName() + "\n:" + skuList.get(i).getGoods().getCode();
							 }
							 AlertDialog.Builder builder = new AlertDialog.Builder(ReturnGoodBarcodeActivity.this);
							 builder.setTitle(getString(R.string.choose_transfer_brand) + "\n(" + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
							 builder.setItems(array, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									GoodsSku sku = skuList.get(which);
									if (isFromScan) {
										if (qrScanUtil != null) {
											qrScanUtil.notification();
										} else if (barcodeScanCommon != null) {
											barcodeScanCommon.notification();
										}
									}
									/**
									 * 插入数据
									 */
									updateOrInsertReturnBeanByBarcode(barcode, sku,mRfidInfoDto);
								}
							 });
							 Dialog dialog = builder.create();
							 dialog.show();
                    	 }
                     }else{
                    	 if (isFromScan) {
     						if (qrScanUtil != null) {
     							qrScanUtil.notificationAlarm();
     						} else if (barcodeScanCommon != null) {
     							barcodeScanCommon.notificationAlarm();
     						}
     					}
                    	 // The toast is suppressed during an RFID import. There the failure is
                    	 // gathered by handleImportFailRfid and shown later in the import dialog.
                    	 if (!isHandleRfid) {
     						ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.transferBarcodeNotRange), barcode));
                    	 }
                    	 handleImportFailRfid(mRfidInfoDto);
                     }
					
					
				} else { // 表示没有查询到相关的条码
					// 1.先提示
					if (isFromScan) {
						if (qrScanUtil != null) {
							qrScanUtil.notificationAlarm();
						} else if (barcodeScanCommon != null) {
							barcodeScanCommon.notificationAlarm();
						}
					}
					// For unknown codes outside an RFID import, the user is offered
					// LocalBarcodeActivity with the code passed as the "barcode" extra.
					if (!isHandleRfid) {
						ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.barcodeNotExit), barcode));
						// 弹窗提醒：不存在，去添加
						showDeliveryDialog(barcode, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface arg0, final int arg1) {
									Intent intent = new Intent(ReturnGoodBarcodeActivity.this, LocalBarcodeActivity.class);
									intent.putExtra("barcode", barcode);
									startActivity(intent);
								}
							});

					}
					handleImportFailRfid(mRfidInfoDto);
				}
			}
		} catch (SQLException e) {
			// A database error beeps only for scans but shows its toast in every mode, including
			// an RFID import. It is not added to importFailList.
			if (isFromScan) {
				if (qrScanUtil != null) {
					qrScanUtil.notificationAlarm();
				} else if (barcodeScanCommon != null) {
					barcodeScanCommon.notificationAlarm();
				}
			}
			// 提示添加到单据失败
			ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transfer_barcode_query_fail), barcode));

			e.printStackTrace();
		}
	}

	/**
	 * Keeps the last two added goods on screen. The previous line moves up, and the new line shows
	 * barcode and goods name.
	 */
	private void updateBarcodeText(String barcode, GoodsSku goodsSku) {
		barcode1Tv.setText(barcode2Tv.getText());
		barcode2Tv.setText(String.format("%s   %s", barcode, goodsSku.getGoods().getName()));
	}
	
	/**
	 * 更新或插入RetrunDetailDtl
	 * 
	 * @param billNo
	 * @param itemNo
	 * @param brandNo
	 * @param sizeNo
	 * @param sizeKind
	 * @param itemCode
	 * @param itemName
	 * @param colorNo
	 * @param colorName
	 * @param brandName
	 * @param categoryNo
	 * @param barcode
	 * @param plateCode
	 * @throws SQLException
	 * 
	 */
	private void updateOrInsertReturnBeanToDb(String billNo, String itemNo, String brandNo, String sizeNo,
			String sizeKind, String itemCode, String itemName, String colorNo, String colorName, String brandName,
			String skuNo, String categoryNo, String barcode, String plateCode,ReturnGoodsRfidInfoDto mRfidInfoDto,
			GoodsSku sku) throws SQLException {
		// Searches the cached details for a row with the same bill, item code, size and box. The
		// box code is worked out again on each pass, because in must-box mode it falls back to the
		// bill number of the row being checked.
		if (!ListUtils.isEmpty(returnDetailDtls)) {
			for (int i = 0; i < returnDetailDtls.size(); i++) {
				String detailboxNo = "";
				String boxNo = "";
				if (returnDetailDtls.get(i).getBoxNo() != null) {
					detailboxNo = returnDetailDtls.get(i).getBoxNo();
				}
				if (getTextStr(boxNoBarcodeEdtTxt) != null) {
					boxNo = getTextStr(boxNoBarcodeEdtTxt);
				}
				// With must-box on and an empty box field, a row saved with box code equal to its
				// bill number matches. For example, bill R1 gives boxNo "R1", which matches a row
				// whose box is "R1".
				if (TextUtils.isEmpty(boxNo)&&!TextUtils.isEmpty(isMustBoxBarcode)&&isMustBoxBarcode.equals("1")) {
					boxNo=returnDetailDtls.get(i).getBillNo();
				}
				if (returnDetailDtls.get(i).getBillNo().equals(billNo)
						&& returnDetailDtls.get(i).getItemCode()
						.equals(itemCode)
						&& returnDetailDtls.get(i).getSizeNo()
						.equals(sizeNo)
						&& detailboxNo.equals(boxNo)) {
					updateOldReturnDetail(i, boxNo, barcode,mRfidInfoDto, sku);
					break;
				} else if (i == (returnDetailDtls.size() - 1)) { // 表示最后一条
					Logger.i(TAG, "insertNewDelivery");
					insertNewReturnBeanToDb(billNo, itemNo, brandNo,
							sizeNo, sizeKind, itemCode, itemName, colorNo,
							colorName, brandName, skuNo, categoryNo, boxNo,
							barcode, plateCode,mRfidInfoDto, sku);
					break;
				}
			}
		} else {
			// With no details yet, the code goes straight to insert, using the bill number as box
			// code in must-box mode.
			String boxNo = getTextStr(boxNoBarcodeEdtTxt);
			if (TextUtils.isEmpty(boxNo)&&!TextUtils.isEmpty(isMustBoxBarcode)&&isMustBoxBarcode.equals("1")) {
				boxNo=billNo;
			}
			insertNewReturnBeanToDb(billNo, itemNo, brandNo, sizeNo, sizeKind,
					itemCode, itemName, colorNo, colorName, brandName, skuNo,
					categoryNo, boxNo, barcode, plateCode,mRfidInfoDto, sku);
		}
	}

	/**
	 * 修改旧的单据详情
	 * 
	 * @param i
	 * @param boxNo
	 * @param barcode
	 * 
	 * @param sku
	 * 
	 */
	private void updateOldReturnDetail(int i, String boxNo, String barcode,ReturnGoodsRfidInfoDto mRfidInfoDto, GoodsSku sku) {
		// In add mode the row's quantity goes up and its box is set to the current box code. The
		// change is saved and a successful RFID row is marked with status 2.
		if (isPositive) {
			returnDetailDtls.get(i).setSendOutQty(returnDetailDtls.get(i).getSendOutQty() + 1);
			returnDetailDtls.get(i).setBoxNo(boxNo);
			long progress = roundProBar.getProgress() + 1;
			// sendOutQty must change before updateRoundProgressBar, because that method reads it
			// for the number under the ring.
			sendOutQty = sendOutQty + 1;			
			returnDetailDtlDao.update(returnDetailDtls.get(i));
			updateRoundProgressBar(progress);
			updateRfidStatus(2,mRfidInfoDto, sku);
				
		} else {
			// In remove mode the quantity never drops below zero. A row already at zero only gives
			// a toast. Removal does not call updateRfidStatus.
			if (returnDetailDtls.get(i).getSendOutQty() >= 1) {
				returnDetailDtls.get(i).setSendOutQty(returnDetailDtls.get(i).getSendOutQty() - 1);
				returnDetailDtlDao.update(returnDetailDtls.get(i));
				long progress = roundProBar.getProgress() - 1;
				sendOutQty = sendOutQty - 1;
				// The ring moves down only while the new position is zero or more.
				if (progress >= 0) {
					updateRoundProgressBar(progress);
				}				
			} else {
				// 提示:此商品无数据，无法减数
				showToast(String.format(getResString(R.string.goodsNull),barcode));
			}
		}
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.negativeImgBtn:
			setButton(view);
			break;
		case R.id.positiveBtn:
			setButton(view);
			break;
		case R.id.qrBtn:
			Intent scan = new Intent(this, CaptureActivity.class);
			// Opens the camera scanner with flag 4. Codes read there are expected back through
			// qrresultListener.
			scan.putExtra("flag", 4);
			startActivity(scan);
			break;
		case R.id.realityBtn://理货按钮
			// Returns the bill to the calling screen with result code 11 and closes this screen.
			Intent intent = new Intent();
			intent.putExtra("bean", bean);
			setResult(11, intent);
			finish();
			break;
		case R.id.title_btn_right:
			// Opens the goods picker with request code 0. onActivityResult then feeds each picked
			// SKU through checkBarcode as a non-scan code.
			isHandleRfid = false;
			Intent douIntent = new Intent(getApplicationContext(), AddGoodsActivity.class);
			douIntent.setAction("transferBarcode");
			douIntent.putExtra("intent_bill_type", bean.getBillType());
			String toNo = bean.getStoreNo();
			douIntent.putExtra("intent_bill_no_to", toNo);
			startActivityForResult(douIntent, 0);
			break;
		case R.id.rfidBtn:
			toWhichRFID();
			break;
		default:
			break;
		}
	}

	private void toRFIDActivity() {
		if (bean != null && !TextUtils.isEmpty(bean.getBillNo())) { // 可以跳转
			Intent intent;
			// Uses the Bluetooth RFID screen for two named device models and the standard RFID
			// screen otherwise. Both start with request code 1, so their result runs
			// handleRfidResult.
			if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
				intent = new Intent(getApplicationContext(), BtRFIDActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RFIDActivity.class);
			}
			intent.putExtra("orderNo", bean.getBillNo());
			intent.putExtra("handleType", RFIDActivity.HANDLE_RETURN_GOODS);
			intent.putExtra("billType", bean.getBillType());
			// Remove mode asks the RFID screen to delete. MyTask then reads the returned rows from
			// FlashIntentUtils instead of the database.
			intent.putExtra("isDelete", !isPositive);
			startActivityForResult(intent, 1);
		} else {
			showToast(getString(R.string.billNoDefect));// 单据异常，无法导入rfid
		}
	}

	private void toPRFIDActivity() {
		if (bean != null && !TextUtils.isEmpty(bean.getBillNo())) { // 可以跳转
			Intent intent = new Intent(getApplicationContext(), PRFIDActivity.class);
			intent.putExtra("orderNo", bean.getBillNo());
			intent.putExtra("handleType", PRFIDActivity.HANDLE_RETURN_GOODS);
			startActivityForResult(intent, 1);
		} else {
			showToast(getString(R.string.billNoDefect));// 单据异常，无法导入rfid
		}
	}
	private void toWhichRFID() {
		// Preference "is_open_rfid" picks the RFID screen: 1 opens toRFIDActivity, 2 opens
		// toPRFIDActivity, and any other value, including the default -1, only shows a toast.
		int type = PreferenceUtils.getPrefInt(this, "is_open_rfid", -1);
		if(type==1){
			toRFIDActivity();
		}else if(type==2){
			toPRFIDActivity();
		}else{
			showToast(getString(R.string.no_dispose_parameter));
		}
	}

	/**
	 * 功能描述:更改进度条
	 */
	private void updateRoundProgressBar(long l) {
		// The ring position comes from the argument, but the number under the ring always comes
		// from sendOutQty. Callers update sendOutQty first.
		roundProBar.setProgress(l);
		roundProBar.setUpTextSize(16);
		roundProBar.setDownTextSize(20);
		roundProBar.setTextColor(0xFFFF8800);
		roundProBar.setUpText(getString(R.string.transfer_sum));
		downText = "" + sendOutQty;
		roundProBar.setDownText(downText);
	}

	/**
	 * 插入一条新的出库单详情
	 * 
	 * @param billNo
	 * @param itemNo
	 * @param brandNo
	 * @param sizeNo
	 * @param sizeKind
	 * @param itemCode
	 * @param itemName
	 * @param colorNo
	 * @param colorName
	 * @param brandName
	 * @param categoryNo
	 * @param boxNo
	 * @param barcode
	 * @param plateCode
	 * @throws SQLException
	 */
	private boolean insertNewReturnBeanToDb(String billNo, String itemNo,
			String brandNo, String sizeNo, String sizeKind, String itemCode,
			String itemName, String colorNo, String colorName,
			String brandName, String skuNo, String categoryNo, String boxNo,
			String barcode, String plateCode, ReturnGoodsRfidInfoDto mRfidInfoDto,
			GoodsSku sku) throws SQLException {
	    Logger.i(TAG, "插入新数据");
	    // New rows are created only in add mode, starting at quantity 1. In remove mode a code
	    // with no matching row only gives a toast, and that toast is hidden during an RFID import.
	    if (isPositive) {
		    BillDeliveryReturnDtl returnDetailDtl = new BillDeliveryReturnDtl();// 创建一个出库单明细实例
		    returnDetailDtl.setBillNo(billNo);
		    returnDetailDtl.setBoxNo(boxNo);
		    returnDetailDtl.setItemCode(itemCode);
		    returnDetailDtl.setSizeNo(sizeNo);
		    returnDetailDtl.setSizeKind(sizeKind);
		    returnDetailDtl.setItemCode(itemCode);
		    returnDetailDtl.setItemName(itemName);
		    returnDetailDtl.setColorNo(colorNo);
		    returnDetailDtl.setColorName(colorName);
		    returnDetailDtl.setBrandName(brandName);
		    returnDetailDtl.setSendOutQty(1);
		    returnDetailDtl.setEditable(false);
		    returnDetailDtl.setSkuNo(skuNo);
		    returnDetailDtl.setCategoryNo(categoryNo);
		    returnDetailDtl.setItemNo(itemNo);
		    returnDetailDtl.setBrandNo(brandNo);
		    returnDetailDtl.setStatus(1);
		    returnDetailDtl.setDetailstatus(4);
		    // The id comes from BillNoUtil. The row is added to the in-memory list before it is
		    // saved, so the next scan of the same item and size matches it and updates it instead
		    // of inserting again.
		    returnDetailDtl.setId(BillNoUtil.generateReturnDtlId(getApplicationContext()));
		    returnDetailDtl.setPlateCode(plateCode);
		    returnDetailDtls.add(returnDetailDtl);
		    returnDetailDtlDao.createOrUpdate(returnDetailDtl);// 把创建的出库单实例添加到数据库
		    long progress = roundProBar.getProgress() + 1;
		    sendOutQty = sendOutQty + 1;
		    updateRoundProgressBar(progress);
		    updateRfidStatus(2,mRfidInfoDto, sku);	
			return true;
		} else {
			if(!isHandleRfid){
				showToast(String.format(getResString(R.string.detailNull), barcode));
			}
			return false;
		}
			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 1 is the RFID screen, which starts the import task. Any other
			// successful result is read as the goods picker's SKU list handed over through
			// FlashIntentUtils.
			if (requestCode == 1) { // 前一页是rfid
				handleRfidResult();
			} else {
				List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
				Logger.i("ReturnGoodBarcodeActivityActivity", "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
				for (GoodsSku goodsSku : ischeckedGoodsSkus) {
					if (goodsSku != null) {
						checkBarcode(goodsSku.getBarcode(), false,null);
					}
				}
			}
		}
	}

	private OnScanResultListener resultListener = new OnScanResultListener() {
		@Override
		public void onResult(final String barcode) {
			// A hardware scan always ends RFID mode first, so its failures are reported by toast.
			isHandleRfid = false;
			// The scan goes to whichever field has focus. A box code is written with the watcher
			// detached, so it is not changed to upper case. Focus then returns to the barcode
			// field so the next scan is read as goods.
			if (boxNoBarcodeEdtTxt.isFocused()) {
				boxNoBarcodeEdtTxt.removeTextChangedListener(textWatcher);
				boxNoBarcodeEdtTxt.setText(barcode);
				boxNoBarcodeEdtTxt.clearFocus();
				barcodeEdtTxt.requestFocus();
				boxNoBarcodeEdtTxt.addTextChangedListener(textWatcher);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(barcodeEdtTxt.getWindowToken(), 0);
				}
				if (qrScanUtil != null) {
					qrScanUtil.notification();
				} else if (barcodeScanCommon != null) {
					barcodeScanCommon.notification();
				}
			} else if (barcodeEdtTxt.isFocused()) {
				checkBarcode(barcode, true,null);
			}
		}
	};
	private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
		@Override
		public void onResult(String barcodeStr) {
			isHandleRfid = false;
			// Unlike the hardware path, the camera path keeps the watcher attached, so a box code
			// scanned here is changed to upper case and checked.
			if (boxNoBarcodeEdtTxt.isFocused()) {
				boxNoBarcodeEdtTxt.setText(barcodeStr);
				boxNoBarcodeEdtTxt.clearFocus();
				barcodeEdtTxt.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(barcodeEdtTxt.getWindowToken(), 0);
				}
				qrScanUtil.notification();
			} else if (barcodeEdtTxt.isFocused()) {
				checkBarcode(barcodeStr, true,null);
			}
		}
	};


	// 键盘监听
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
			// Reacts to the IME Done action or an Enter key. An empty field is ignored. Returning
			// false leaves the event to the default handler.
			if (actionId == EditorInfo.IME_ACTION_DONE|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				String barcode = getTextStr(barcodeEdtTxt);
				if (!TextUtils.isEmpty(barcode)) {
					isHandleRfid = false;
					checkBarcode(barcode, false,null);
				}
			}
			return false;
		}
	};

	private TextView.OnEditorActionListener BoxNoonEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
			// Pressing Done or Enter in the box field only moves focus back to the barcode field
			// and hides the keyboard.
			if (actionId == EditorInfo.IME_ACTION_DONE|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				boxNoBarcodeEdtTxt.clearFocus();
				barcodeEdtTxt.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(barcodeEdtTxt.getWindowToken(), 0);
				}
			}
			return false;
		}
	};

	private View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 
	 * 功能：设置button状态 正向扫描和反向 scanType 扫描类型 正向扫描：true 反向扫描：false
	 */
	private void setButton(View view) {
		if (view != null) {
			// Any view other than the negative button switches to add mode. The button for the
			// active mode is disabled so it shows as selected.
			if (view.getId() == mNegativeImgBtn.getId()) {
				mNegativeImgBtn.setEnabled(false);
				mPositiveBtn.setEnabled(true);
				isPositive = false;
			} else {
				mNegativeImgBtn.setEnabled(true);
				mPositiveBtn.setEnabled(false);
				isPositive = true;
			}
		}
	}

	@Override
	protected void onResume() {
		// Each scanner helper is forwarded only the lifecycle calls used here: BarcodeScanCommon
		// gets resume, pause and destroy, and QrScanUtil gets resume and stop.
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onResume();
		}
		if (qrScanUtil != null) qrScanUtil.onResume();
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
	protected void onStop() {
		if (qrScanUtil != null) qrScanUtil.onStop();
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
	 * 插入或更新退单明细(只更新一条条码数据)
	 * 
	 * @param barcode
	 * 
	 * @param goodsSku
	 */
	private void updateOrInsertReturnBeanByBarcode(final String barcode, final GoodsSku goodsSku,final ReturnGoodsRfidInfoDto mRfidInfoDto) {
		// The brand lookups run on a background thread. transfer passes a message and a code, 100
		// for success or 101 for failure, to doInUI, which does the checks and the database write
		// on the UI side.
		ThreadUtils.getInstance().execuse(new Task(this) {// 开启后台子线程
					// These lists belong to this task and are separate from the activity fields of
					// the same name. doInUI reads these.
					private List<ShopBrand> shopBrandListsFrom;
					private List<StoreBrandOrder> storeBrandsTo;

					@Override
					public void doInBackground() {
						try {
							if (goodsSku == null) {
								transfer(String.format(getString(R.string.transfer_query_no_goods), barcode), 101);
							} else {
								// Finds the source shop's brand rows for the SKU's brand. The
								// store-side query below uses only the order unit of the first row
								// found.
								shopBrandListsFrom = shopBrandDao
										.queryBuilder().where()
										.eq("shopNo", bean.getShopNoFrom())
										.and()
										.eq("brandNo",
												goodsSku.getGoods()
														.getBrandNo())
										.query();
								if (!ListUtils.isEmpty(shopBrandListsFrom)) {
									ShopBrand shopBrandFrom = shopBrandListsFrom
											.get(0);
									storeBrandsTo = storeBrandOrderDao
											.queryBuilder()
											.where()
											.eq("storeNo",
													bean.getStoreNo())
											.and()
											.eq("orderUnitNo",
													shopBrandFrom
															.getOrderUnitNo())
											.and()
											.eq("brandNo",
													goodsSku.getGoods()
															.getBrandNo())
											.query();
								}
								transfer("成功", 100);
							}
						} catch (SQLException e) {
							transfer(e.getMessage(), 101);
							e.printStackTrace();
						}
					};

					/** ui回调 */
					@Override
					public void doInUI(Object t, Integer type) {
						// Both lookups must return rows. Otherwise the code fails with a "no order
						// unit" or "order unit differs" message and the reminder sound.
						if (type == 100) {
							if (!ListUtils.isEmpty(shopBrandListsFrom)) {
								if (!ListUtils.isEmpty(storeBrandsTo)) {
									boolean shopBrandFromEquals = false;
									ShopBrand shopBrandFrom = shopBrandListsFrom
											.get(0);
									// When the bill already has both order units, a source row
									// with the bill's orderUnitNoFrom must exist. For example, if
									// the bill has "U2" and the rows are [U1, U2], U2 is picked,
									// and if the rows are [U1] the code is rejected.
									if (!TextUtils.isEmpty(bean
											.getOrderUnitNoFrom())
											&& !TextUtils
													.isEmpty(bean
															.getOrderUnitNo())) {
										for (ShopBrand shopBrand : shopBrandListsFrom) {
											if (bean.getOrderUnitNoFrom()
													.equals(shopBrand
															.getOrderUnitNo())) {
												shopBrandFromEquals = true;
												shopBrandFrom = shopBrand;
												break;
											} else {
												if (shopBrand == shopBrandListsFrom
														.get(shopBrandListsFrom
																.size() - 1)) {
													shopBrandFromEquals = false;
												}
											}
										}
										if (!shopBrandFromEquals) {
											if (!isHandleRfid) {
												showToast(String
														.format(getString(R.string.transfer_orderUnitNo_diff),
																barcode));
											}
											handleImportFailRfid(mRfidInfoDto);
											notificationRem();
											return;
										}
									}
									// The chosen unit is written as both source and target order
									// unit on the bill, which is saved before the detail row is
									// written.
									bean.setOrderUnitNoFrom(shopBrandFrom
											.getOrderUnitNo());
									bean.setOrderUnitNameFrom(shopBrandFrom
											.getOrderUnitName());
									// 转向单位和发出单位一样
									bean.setOrderUnitNo(shopBrandFrom
											.getOrderUnitNo());
									bean.setOrderUnitName(shopBrandFrom
											.getOrderUnitName());
									returnBeanDao.update(bean);
									// 更新或插入退单单据明细
									updateOrInsertReturnBean(barcode, goodsSku,mRfidInfoDto);
								} else {
									if (!isHandleRfid) {
										showToast(String
												.format(getString(R.string.transfer_orderUnitNo_diff2),
														barcode));
									}
									handleImportFailRfid(mRfidInfoDto);
									notificationRem();
								}
							} else {
								if(!isHandleRfid){
									showToast(String
											.format(getString(R.string.transfer_no_orderUnitNo),
													barcode));
								}
								handleImportFailRfid(mRfidInfoDto);
								notificationRem();
							}
						} else if(type==101){
							Logger.i(TAG, t.toString());
							if(!isHandleRfid){
								showToast(t.toString());
							}
							handleImportFailRfid(mRfidInfoDto);
						}
					};
				});
	}

	/**
	 * 更新或插入退单单据明细
	 * 
	 * @param barcode
	 * 
	 * @param goodsSku
	 */
	private void updateOrInsertReturnBean(String barcode, GoodsSku goodsSku,final ReturnGoodsRfidInfoDto mRfidInfoDto) {
		// 更新明细
		if (goodsSku != null) {
			updateBarcodeText(barcode, goodsSku);
			String itemNo = goodsSku.getItemNo(); 
			String brandNo = goodsSku.getGoods().getBrandNo();
			String sizeNo = goodsSku.getSizeNo();
			String sizeKind = goodsSku.getSizeKind();
			String itemCode = goodsSku.getGoods().getCode();
			String itemName = goodsSku.getGoods().getName();
			String colorNo = goodsSku.getGoods().getColorNo();
			String colorName = goodsSku.getGoods().getColorName();
			String brandName = goodsSku.getGoods().getBrandName();
			String skuNo = goodsSku.getId();
			String plateCode = goodsSku.getGoods().getPlateCode();
			String categoryNo;
			// An empty category is stored as "-".
			if (TextUtils.isEmpty(goodsSku.getGoods().getCategoryNo()))
				categoryNo = "-";
			else
				categoryNo = goodsSku.getGoods().getCategoryNo();
			try {
				updateOrInsertReturnBeanToDb(bean.getBillNo(), itemNo, brandNo,
						sizeNo, sizeKind, itemCode, itemName, colorNo,
						colorName, brandName, skuNo, categoryNo, barcode,
						plateCode,mRfidInfoDto, goodsSku);
			} catch (SQLException e) {
				if(!isHandleRfid){
					ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transfer_add_goods_fail), barcode));
				}
				handleImportFailRfid(mRfidInfoDto);
				e.printStackTrace();
			}
		} else { // 表示没有查询到相关的条码
			if(!isHandleRfid){
				ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transfer_add_goods_fail), barcode));
			}
			handleImportFailRfid(mRfidInfoDto);
		}
	}
	
	private void notificationRem(){
		if (qrScanUtil != null) {
			qrScanUtil.notificationRem();
		} else if (barcodeScanCommon != null) {
			barcodeScanCommon.notificationRem();
		}
	}

	/**
	 * Runs one RFID import. onstart shows a blocking progress dialog, doInBackground loads the
	 * rows, doInUI feeds each row through checkBarcode, and finish closes the dialog.
	 */
	class MyTask extends Task {
		private List<ReturnGoodsRfidInfoDto> dbDataList;

		public MyTask(Context mContext) {
			super(mContext);
		}
		@Override
		public void onstart(){
			super.onstart();
			if (loadDBDialog == null) {
				loadDBDialog = new CommonProDialog(ReturnGoodBarcodeActivity.this);
				loadDBDialog.setCancelable(false);
				loadDBDialog.setTitle(getString(R.string.dataLoading));
			}
			if (!loadDBDialog.isShowing()) {
				loadDBDialog.show();
			}
		}
		@Override
		public void doInBackground() {
			String orderNo="";
			if (bean != null && !TextUtils.isEmpty(bean.getBillNo())) 
				orderNo=bean.getBillNo();
			// Add mode loads the bill's rows not yet imported from ReturnGoodsRfidDbManager.
			// Remove mode uses the list the RFID screen handed over through FlashIntentUtils.
			if(isPositive){
				dbDataList = ReturnGoodsRfidDbManager.getInstance(ReturnGoodBarcodeActivity.this).queryUnimportData(orderNo);
			}else{
				dbDataList=(List<ReturnGoodsRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
			}
		}

		@Override
		public void doInUI(Object obj, Integer what) {
			if (dbDataList != null && dbDataList.size() > 0) {
				isHandleRfid = true;
				currentRfidList.addAll(0, dbDataList);
				rfidCount = currentRfidList.size();
				// The failure list and the SKU cache are reset for each import. The cache is also
				// cleared after the loop, so it lasts for one import only.
				importFailList.clear();
				currentRfidSkuMap.clear();
				for (ReturnGoodsRfidInfoDto mRfidInfoDto : dbDataList) {
					// Rows with no parsed code are skipped and are not counted as failures.
					if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
						checkBarcode(mRfidInfoDto.getParsedDetail(), false,mRfidInfoDto);
					}
				}
				currentRfidSkuMap.clear();
				// Shows any failures found so far. Rows still in their background order-unit check
				// can finish later, and updateRfidStatus shows the dialog again as each success
				// arrives.
				showImportFinishDialog();
			}else{
				showToast(getString(R.string.noDataReturn));
			}
		}
		@Override
		public void finish() {
			super.finish();
			if (null != loadDBDialog && loadDBDialog.isShowing()) {
				loadDBDialog.dismiss();
			}
		}
			
	}

	/**
	 * 功能描述:
	 * 
	 * 更新已经导入的rfid状态
	 * 
	 * @param status
	 *            : 2 : add
	 */
	@SuppressLint("DefaultLocale")
	private void updateRfidStatus(int status,ReturnGoodsRfidInfoDto mRfidInfoDto, GoodsSku sku) {
       	// Acts only for rows that come from an RFID import. Manual scans pass null and leave all
       	// counters untouched.
       	if (isHandleRfid && mRfidInfoDto != null) {
       		// 更新当前rfid数量显示和成功导入数量
   			if (status == 2) {
   				importRfidCount++;
   				updateRecordRfid(mRfidInfoDto,sku);
   			}
   			mRfidInfoDto.setImportStatus(status);
   			// The resolved item and size are stored on the RFID row before it is saved.
   			if (sku != null) {
   				mRfidInfoDto.setItemNo(sku.getItemNo());
   				mRfidInfoDto.setSizeNo(sku.getSizeNo());
   			}
   			ReturnGoodsRfidDbManager.getInstance(this).updateDto(mRfidInfoDto);
   			// The RFID button shows successes out of the total, for example "(3/10)".
   			rfidBtn.setText(String.format("%s（%d/%d）", getString(R.string.rfidScan), importRfidCount, rfidCount));
   			handleRfidCount++;
   			showImportFinishDialog();
   		} 
	}
	
	/**
	 * 新建或更新记录表rfid
	 * 
	 */
	private void updateRecordRfid(ReturnGoodsRfidInfoDto mRfidInfoDto, GoodsSku sku) {
		// Saves the tag's order number and EPC together with the SKU into the RFID record table.
		RecordRfidDbManager.getInstance(this).makeDtoToSave(mRfidInfoDto.getOrderNo(),mRfidInfoDto.getEpc(), sku);
	}

	private void addToReturnDetailDtl(GoodsSku sku) throws SQLException {
		if (sku != null) {
			Logger.i(TAG, "sku.getBarcode()",sku.getBarcode());
			Logger.i(TAG, "sku", sku.toString());
			// Sends the SKU through the same background order-unit check as a scanned code, using
			// the SKU's own barcode and no RFID row.
			updateOrInsertReturnBeanByBarcode(sku.getBarcode(), sku,null);
		}
	}
	private void handleRfidResult(){
		ThreadUtils.getInstance().execuse(new MyTask(ReturnGoodBarcodeActivity.this));
	}
	private void handleImportFailRfid(ReturnGoodsRfidInfoDto mRfidInfoDto) {
		// Failures are kept only during an RFID import. Outside one this method does nothing.
		if (isHandleRfid) {
			importFailList.add(mRfidInfoDto);
		}
	}

	private AlertDialog importFailDialog;

	private void showImportFinishDialog() {
		if (importFailList.size() > 0) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			CharSequence[] charSequences = new CharSequence[importFailList.size()];
			for (int i = 0, size1 = importFailList.size(); i < size1; i++) {
				charSequences[i] = importFailList.get(i).getParsedDetail();
			}
			mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（" + importFailList.size() + ")");
			mBuilder.setItems(charSequences, null);
			// Closes the previous failure dialog before showing a new one, so repeated calls
			// during one import leave only the newest list open.
			if (importFailDialog != null && importFailDialog.isShowing()) {
				importFailDialog.dismiss();
			}
			importFailDialog = mBuilder.create();
			importFailDialog.show();
		}
	}
	
	/**
	 * Cache of SKU lookups for the current RFID import, keyed by trimmed barcode, "-" and brand
	 * number. checkBarcode fills it and MyTask clears it.
	 */
	private HashMap<String, List<GoodsSku>> currentRfidSkuMap = new HashMap<String, List<GoodsSku>>();// 当前shopNo下的rfid对应GoodsSku集合

}
