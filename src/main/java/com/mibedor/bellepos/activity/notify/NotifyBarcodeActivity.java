/*
 * Records goods scanned against a transfer notice bill and keeps per-line and per-box received
 * counts in step with the local database. Input comes from a hardware scanner, the barcode field,
 * SKUs chosen in AddGoodsActivity, or an RFID import run through MyTask. Manual input follows
 * checkBarcode, then addGoods, then addbillTransferNtBarYdDto; RFID records follow
 * checkBarcodeByRfid, then addGoodsByRfid, then addbillTransferNtBarYdDtoByRfid. All of these
 * share the detail list, the bar-row list, the progress ring, realTransferSum and the isPositive
 * mode, under which each accepted item adds one or removes one. The confirm button puts the edited
 * detail list back into FlashIntentUtils and finishes with result code 10.
 */
package com.mibedor.bellepos.activity.notify;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.notify.BillTransferNtBarDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.NotifyRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.BoxNoEditText;
import com.mibedor.bellepos.view.RoundProgressBar2;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 通知单条码扫描页面
 */
public class NotifyBarcodeActivity extends BaseActivity {
	
	private static final String TAG = "NotifyBarcodeActivity";
	/**
	 * Message codes for mHandler: this one shifts the scan history text views,
	 * UPDATE_RFID_BUTTON_TEXT sets the RFID button caption.
	 */
	private static final int UPDATE_HISTORY_TEXT_VIEW = 16;
	private static final int UPDATE_RFID_BUTTON_TEXT = 18;
	/**
	 * Notice detail lines, matched to a scan by getSkuNo equal to the SKU id. They are read from
	 * FlashIntentUtils in iniDate and changed in place (waitQty, plateCode, diffReason). Lines for
	 * goods not on the notice are appended. Many methods read get(0) for bill-wide fields, so the
	 * list is expected to be non-empty.
	 */
	private List<BillTransferNtDtlDto> billTransferNtDtlDtos;
	
	/**
	 * ORMLite DAO for bar rows, one row per box number and SKU, holding that box's waitQty for the
	 * SKU.
	 */
	private Dao<BillTransferNtBarDtlDto, String> billTransferNtBarDtlDao;
	private BarcodeEditText barcodeEditText;//条码编辑框
	private BoxNoEditText boxNobarcodeEdtTxt;//箱单号编辑框
	private ImageButton positiveBtn, negativeBtn;// 正负按钮
	private TitleBarView titlebar;
	private BarcodeScanCommon barcodeScanCommon;
	/**
	 * Brand list used by GoodsDao.getTransferSkuByBrand. It is loaded lazily from the
	 * SAVE_ALL_BRAND_ARRAY preference on the first manual scan.
	 */
	private String brandStr;

	private NotifyInfoDetailDao dao;// 通知单详情

	/**
	 * True means each accepted scan adds one unit, false means it removes one. setButton switches
	 * it, and the RFID screen receives it as isDelete.
	 */
	private boolean isPositive = true;
	/**
	 * Expected total, computed once in iniDate as the sum of qty - sendQty over lines with no diff
	 * reason. It is not recomputed when lines are added later.
	 */
	private int commoditySum = 0;//应收计数
	/**
	 * Received total. It starts as the sum of stored waitQty values and moves by +1 or -1 with
	 * each accepted scan or removal.
	 */
	private int realTransferSum = 0;//实收计数
	private RoundProgressBar2 roundProgressBar;
	private Button button;
	/**
	 * "0" blocks receiving more than qty - sendQty on a line. "1" also allows, after confirmation,
	 * goods that are not on the notice. Any other non-"0" value lifts the limit but still rejects
	 * goods not on the notice.
	 */
	private String is_notice_qty;
	private TextView billNoTextView;
	private TextView rel1BillBarcodeText;//扫描当前条码
	/**
	 * Bound to barcode1Tv and hidden in initView, so only the latest scan stays visible even
	 * though mHandler still shifts text into it.
	 */
	private TextView rel2BillBarcodeText;//上次扫描的条码
	private TextView rfidBtn;
	/**
	 * Bar rows of this bill. They are loaded in iniDate, appended to when a new row is inserted,
	 * and searched by box number and SKU id.
	 */
	private List<BillTransferNtBarDtlDto> barDtlDtos;//通知单条码历史记录
	/**
	 * Order unit of the first accepted line, or of the first stored bar row. A later scan whose
	 * line has a different non-empty order unit is rejected.
	 */
	private String orderUnitNo = "";
	/**
	 * Copy of the RFID records in the current import; rfidCount is taken from its size.
	 */
	private List<NotifyRfidInfoDto> currentRfidList = new ArrayList<>();
	/**
	 * Count of RFID records imported with status 2 in the current run. It is shown as the
	 * numerator on the RFID button.
	 */
	private int importRfidCount = 0;
	private int rfidCount = 0;
	/**
	 * True only while MyTask imports RFID records. It enables the SKU cache and RFID status
	 * writes. Every manual entry path sets it back to false, and it stays true after an import
	 * until one of them runs.
	 */
	private boolean isHandleRfid = false;
	/**
	 * RFID records that could not be added during the current import. They are listed by
	 * showImportFinishDialog.
	 */
	private ArrayList<NotifyRfidInfoDto> importFailList = new ArrayList<>();
	/**
	 * Cache of GoodsDao barcode lookups keyed as barcode + "-" + brandNo, used only during an RFID
	 * import. It is cleared at the start and end of each import and in onDestroy.
	 */
	private HashMap<String, List<GoodsSku>> currentRfidSkuMap = new HashMap<>();

	/**
	 * Order matters: iniDate uses the progress ring and the box field created in initView. The
	 * scanner is created last, so no scan arrives before the data is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifydelivery_barcode);
		initTitleView();
		initView();
		iniDate();
	}
	
	/**
	 * Upper-cases each change to the box number and checks it with BoxNoUtil.CheckSpecialStr. If
	 * the check fails, the last character is dropped, on the assumption that it is the newly typed
	 * one. Example: a 4-character entry that fails becomes its first 3 characters, with the cursor
	 * at position 3.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Detached during its own setText calls so that rewriting the text does not re-enter
			// onTextChanged. It is re-attached at the end of the method.
			boxNobarcodeEdtTxt.removeTextChangedListener(this);
			String str = getTextStr(boxNobarcodeEdtTxt);
			str=str.toString().toUpperCase();
			if(!BoxNoUtil.CheckSpecialStr(str)){
				showToast(R.string.boxNoNotAllowSpecialStr);
				boxNobarcodeEdtTxt.setText(str.substring(0, str.length()-1));
				boxNobarcodeEdtTxt.setSelection(str.length() - 1);
			}else{
				boxNobarcodeEdtTxt.setText(str);
				boxNobarcodeEdtTxt.setSelection(str.length());
			}
			boxNobarcodeEdtTxt.addTextChangedListener(this);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * Done or Enter in the box-number field moves focus to the barcode field and hides the
	 * keyboard, so the next scan is read as a barcode. Returning false leaves the default editor
	 * handling in place.
	 */
	private TextView.OnEditorActionListener BoxNoonEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				boxNobarcodeEdtTxt.clearFocus();
				barcodeEditText.requestFocus();
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(barcodeEditText.getWindowToken(), 0);
				
			}
			return false;
		}
	};

	/**
	 * 增加条码
	 */
	BarcodeEditText.BarcodeEditActionListner barcodeEditActionListner = new BarcodeEditText.BarcodeEditActionListner() {
		@Override
		public void result() {
			// Typed or keyed-in barcodes are manual input, so the RFID flag is cleared first.
			// checkBarcode also returns false when it opens the brand-choice dialog; that dialog's
			// handler then sounds the final result itself.
			isHandleRfid = false;
			String barcode = barcodeEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(barcode)) {
				if (checkBarcode(barcode,null)) {
					if (barcodeScanCommon != null) {
						barcodeScanCommon.notification();
					}
				} else {
					if (barcodeScanCommon != null) {
						barcodeScanCommon.notificationAlarm();
					}
				}
			}
		}
	};
	/**
	 * Progress dialog created lazily by MyTask.onstart and dismissed in its finish. While it is
	 * showing, scanner results are ignored.
	 */
	private CommonProDialog loadDBDialog;

	/**
	 * The left title button finishes the screen. The right button, labelled add, opens
	 * AddGoodsActivity through click.
	 */
	@Override
	protected void initTitleView() {
		titlebar =  (TitleBarView) findViewById(R.id.titleBar);
		titlebar.setTitleText(getString(R.string.check_again));
		titlebar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titlebar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titlebar.setBtnLeftOnclickListener(this);
		titlebar.setBtnRightText(R.string.add);
		titlebar.setBtnRightOnclickListener(this);
	}

	/**
	 * Requires intent extras holding "billNo". The starting mode is positive, so the positive
	 * button is disabled and the negative button is enabled.
	 */
	@Override
	protected void initView() {
		positiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
		roundProgressBar = (RoundProgressBar2) findViewById(R.id.roundProBar);
		roundProgressBar.setDelivery(false);
		negativeBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
		rel1BillBarcodeText = (TextView) findViewById(R.id.barcode2Tv);
		rel2BillBarcodeText = (TextView) findViewById(R.id.barcode1Tv);
		rel2BillBarcodeText.setVisibility(View.GONE);
		
		billNoTextView = (TextView) findViewById(R.id.billNo);
		billNoTextView.setText(getString(R.string.billNo2)+ getIntent().getExtras().getString("billNo"));
		barcodeEditText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
		boxNobarcodeEdtTxt = (BoxNoEditText) findViewById(R.id.boxNobarcodeEdtTxt);

		barcodeEditText.requestFocus();
		barcodeEditText.setBarcodeEditActionListner(barcodeEditActionListner);
		button = (Button) findViewById(R.id.realityBtn);

		if (isPositive) {
			setButton(positiveBtn);
		} else {
			setButton(negativeBtn);
		}

		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		button.setOnClickListener(this);

		rfidBtn = (TextView) findViewById(R.id.rfidBtn);
		rfidBtn.setOnClickListener(this);
		// The RFID entry button appears only when ShopUtil.IsOpenRfid reports RFID as enabled for
		// the shop.
		if (ShopUtil.IsOpenRfid(getBaseContext())) {
			rfidBtn.setVisibility(View.VISIBLE);
		} else {
			rfidBtn.setVisibility(View.GONE);
		}

		// When is_show_boxno_pda is 0 (the default is 1), the box field is only made invisible and
		// gets no listeners. Its text is still read as the box number for every bar row.
		if (PreferenceUtils.getPrefInt(this, "is_show_boxno_pda", 1) == 0) {
            boxNobarcodeEdtTxt.setVisibility(View.INVISIBLE);
        } else {
        	boxNobarcodeEdtTxt.clearFocus();
        	boxNobarcodeEdtTxt.setOnEditorActionListener(BoxNoonEditorActionListener);
        	boxNobarcodeEdtTxt.addTextChangedListener(textWatcher);
        }
	}
	
	/**
	 * Disables the button of the mode now active, so only the other mode can be chosen. Any view
	 * other than negativeBtn selects positive mode, and null is ignored.
	 */
	private void setButton(View view) {
		if (view != null) {
			if (view.getId() == negativeBtn.getId()) {
				negativeBtn.setEnabled(false);
				positiveBtn.setEnabled(true);
				isPositive = false;
			} else {
				negativeBtn.setEnabled(true);
				positiveBtn.setEnabled(false);
				isPositive = true;
			}
		}
	}
	
	/**
	 * Loads settings, the detail list and the DAOs, then rebuilds the counters from what is
	 * already stored for this bill.
	 */
	private void iniDate() {
		is_notice_qty = PreferenceUtils.getPrefString(getBaseContext(),"is_more_than_notice_qty", "0");
		// 如果是吊牌接收，不允许超出通知数量
		if (getIntent().getExtras().getInt("transferType") == 76)
			is_notice_qty = "0";
		// Unchecked cast of whatever the starting screen put into FlashIntentUtils.
		billTransferNtDtlDtos = (List<BillTransferNtDtlDto>) FlashIntentUtils.getInstance().getExtra();
		dao = NotifyInfoDetailDao.getInstance(getApplicationContext());
		billTransferNtBarDtlDao = DbManager.getInstance(getBaseContext()).getDao(BillTransferNtBarDtlDto.class);
		// 更新progress
		if (billTransferNtDtlDtos.size() > 0) {
			// Bar rows are looked up by the bill number, shop, store and source shop of the first
			// line, on the assumption that every line shares them.
			barDtlDtos = NotifyDao.getInstance(this).getBillTransferNtBarYdDtl(billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo(), 
					billTransferNtDtlDtos.get(0).getShopNo(), billTransferNtDtlDtos.get(0).getStoreNo(), billTransferNtDtlDtos.get(0).getShopNoFrom());
			//如果条码表没有一条数据（没有扫过）
			if (barDtlDtos.size() == 0) {
				// No stored bar rows means nothing has been received yet, so each line's waitQty
				// is reset to 0. Example: lines qty 10/sendQty 2 and qty 5/sendQty 5, both with an
				// empty diff reason, give commoditySum 8 + 0 = 8.
				for (BillTransferNtDtlDto billTransferNtDtlDto : billTransferNtDtlDtos) {
					billTransferNtDtlDto.setWaitQty(0);
					if (isNull(billTransferNtDtlDto.getDiffReason()))
						commoditySum = commoditySum + billTransferNtDtlDto.getQty()- billTransferNtDtlDto.getSendQty();
				}
			} else {
				for (BillTransferNtDtlDto billTransferNtDtlDto : billTransferNtDtlDtos) {
					// Order unit taken from the first stored bar row, so new scans must match the
					// order unit already received.
					orderUnitNo = barDtlDtos.get(0).getOrderUnitNo();
					if (isNull(billTransferNtDtlDto.getDiffReason()))
						commoditySum = commoditySum + billTransferNtDtlDto.getQty()- billTransferNtDtlDto.getSendQty();
					realTransferSum = realTransferSum + billTransferNtDtlDto.getWaitQty();
				}
				roundProgressBar.getProgress();
				// Progress and the received count both start at the stored total. Example: waitQty
				// 3 and 4 give 7 and 7. The empty branch above does not call updateProgress, so
				// the expected total shows only after the first accepted scan.
				updateProgress(realTransferSum, realTransferSum);
			}
		}
		Logger.i(TAG, "billTransferNtDtlDtos", billTransferNtDtlDtos.toString());
		try {
			// The constructor can throw an Error when the device has no scanner. barcodeScanCommon
			// then stays null, and every later use checks for null.
			barcodeScanCommon = new BarcodeScanCommon(NotifyBarcodeActivity.this,false, resultListener);
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
	}

	/**
	 * Routes a hardware scan by focus. If the box field has focus, the scan becomes the box
	 * number, written with the watcher detached so it is neither upper-cased nor checked. If the
	 * barcode field has focus, it is processed as goods. With neither focused, the scan is
	 * dropped.
	 */
	private OnScanResultListener resultListener = new OnScanResultListener() {
		@Override
		public void onResult(String barcodeStr) {
			// Scans are not handled while the RFID import dialog is showing.
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				return;
			}
			isHandleRfid = false;
			if (boxNobarcodeEdtTxt.isFocused()) {
				boxNobarcodeEdtTxt.removeTextChangedListener(textWatcher);
				boxNobarcodeEdtTxt.setText(barcodeStr);
				boxNobarcodeEdtTxt.clearFocus();
				barcodeEditText.requestFocus();
				boxNobarcodeEdtTxt.addTextChangedListener(textWatcher);
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(barcodeEditText.getWindowToken(), 0);
			} else if (barcodeEditText.isFocused()) {
				if (checkBarcode(barcodeStr,null)) {
					if (barcodeScanCommon != null) {
						barcodeScanCommon.notification();
					}
				} else {
					if (barcodeScanCommon != null) {
						barcodeScanCommon.notificationAlarm();
					}
				}
			}
		}
	};

	/**
	 * Returns true only when the barcode resolves to exactly one SKU within the allowed brands and
	 * addGoods accepts it. It returns false for an unknown barcode, for no brand match, for a
	 * pending brand choice and on SQLException. The cache branch applies only during an RFID
	 * import with a record passed in.
	 */
	private boolean checkBarcode(String barcodeStr,NotifyRfidInfoDto mRfidInfoDto) {
		try {
			if (TextUtils.isEmpty(barcodeStr)) {
				return false;
			} else {
				List<GoodsSku> mList = null;
				if (TextUtils.isEmpty(brandStr)) {
					brandStr = PreferenceUtils.getPrefString(
							getApplicationContext(),"SAVE_ALL_BRAND_ARRAY", "");
				}
				boolean isRfidMapHave = false;
				if (isHandleRfid && mRfidInfoDto != null) {
					isRfidMapHave = currentRfidSkuMap.containsKey(
							barcodeStr + "-" + mRfidInfoDto.getBrandNo());
				}
				if (isRfidMapHave) {
					mList = currentRfidSkuMap.get(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
				} else {
					mList = GoodsDao.getInstance(getApplicationContext())
							.getTransferSkuByBarcodeOnly(barcodeStr.trim());
					if (isHandleRfid) {
						currentRfidSkuMap.put(barcodeStr.trim() + 
								"-" + mRfidInfoDto.getBrandNo(), mList);
					}
				}
				// Unknown barcode: after the toast, the delivery dialog's button opens
				// LocalBarcodeActivity with this barcode.
				if (mList == null || mList.size() < 1) {
					// 条码不存在
					ToastUtil.toasts(getApplicationContext(), String.format(
							getResString(R.string.barcodeNotExit),barcodeStr));
					showDeliveryDialog(barcodeStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(NotifyBarcodeActivity.this, 
									LocalBarcodeActivity.class);
							intent.putExtra("barcode", barcodeStr);
							startActivity(intent);
						}
					});
					return false;
				}
				
				// Keeps only SKUs whose brand is in brandStr.
				final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext())
						.getTransferSkuByBrand(mList, brandStr);
				
				if (skuList == null || skuList.size() <1) {
					// 不匹配的品牌
					ToastUtil.toasts(getApplicationContext(), String.format(
							getResString(R.string.transferBarcodeNotRange),barcodeStr));
					return false;
				}else if (skuList.size() == 1 ) {
					return addGoods(barcodeStr,skuList.get(0),mRfidInfoDto);
				}else{
					// One entry per matching SKU, shown as "brandName\n:code". The choice is
					// handled in onClick below, which adds the chosen SKU and sounds the result.
					// This method meanwhile returns false.
					String[] array = new String[skuList.size()];
					for (int i = 0; i < skuList.size(); i++) {
						array[i] = skuList.get(i).getGoods().getBrandName() + "\n:" + 
								 skuList.get(i).getGoods().getCode();
					}
					// During an RFID import, marks the record as not failed before the choice
					// dialog opens.
					updateRfidStatus(false, mRfidInfoDto);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.choose_transfer_brand) + "\n("+ getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
					builder.setItems(array,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GoodsSku sku = skuList.get(which);
							if (sku != null) {
								if (addGoods(barcodeStr,sku,mRfidInfoDto)) {
									if (barcodeScanCommon != null) {
										barcodeScanCommon.notification();
									}
								} else {
									if (barcodeScanCommon != null) {
										barcodeScanCommon.notificationAlarm();
									}
								}
							} else {
								ToastUtil.toasts(getApplicationContext(),R.string.transferBarcodeNull);
							}
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 检查是否存在相同条码
	 * 
	 */
	private boolean addGoods(String barcodeStr, GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto) {
		// Looks for the detail line whose SKU matches, then checks in order: line status 1 is
		// rejected, and the order unit must match. Positive mode adds one within the limit set by
		// is_notice_qty. Negative mode removes one only if a bar row was decremented. Every
		// rejection shows a toast and returns false. A SKU on no line either fails or, in positive
		// mode, goes to the add-new handling.
		if (goodsSku != null) {
			if (!ListUtils.isEmpty(billTransferNtDtlDtos)) {
				boolean isHave = true;
				for (int i = 0; i < billTransferNtDtlDtos.size(); i++) {
					final BillTransferNtDtlDto billTransferNtDtlDto = billTransferNtDtlDtos.get(i);
					if (billTransferNtDtlDtos.get(i).getSkuNo().equals(goodsSku.getId())) {
						billTransferNtDtlDto.setPlateCode(goodsSku.getGoods().getPlateCode());
						// Status 1 lines are closed and take no more scans.
						if (billTransferNtDtlDto.getStatus() == 1) {
							ToastUtil.toasts(getApplicationContext(),
									getString(R.string.GoodEnd));
							return false;
						}
						// The first accepted line fixes orderUnitNo for the rest of the session.
						if (TextUtils.isEmpty(orderUnitNo)) {
							orderUnitNo = billTransferNtDtlDto.getOrderUnitNo();
						}
						if (!orderUnitNo.equals("") && 
								!orderUnitNo.equals(billTransferNtDtlDto.getOrderUnitNo())) {
							ToastUtil.toastL(getApplicationContext(), getString(R.string.Notify_orderUnitNo_diff));
							return false;
						} else {
							if (isPositive) {
								// Example with is_notice_qty "0": qty 5, sendQty 1, waitQty 3
								// gives 3 < 4, so the scan is accepted and waitQty becomes 4. The
								// next scan gives 4 < 4, which is false, so it is rejected with
								// the over-notice toast.
								if (!is_notice_qty.equals("0")|| (billTransferNtDtlDtos.get(i).getWaitQty() < (billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty()))) {
									billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getWaitQty() + 1);
									// The line count and progress change before the bar row is
									// written, and the bar-row result does not change the return
									// value.
									int progress = roundProgressBar.getProgress() + 1;
									realTransferSum = realTransferSum + 1;
									updateProgress(progress, realTransferSum);
									updateScanHistory(goodsSku);
									addbillTransferNtBarYdDto(barcodeStr,billTransferNtDtlDto.getNotifyBean().getBillNo(),billTransferNtDtlDto.getShopNo(),
											billTransferNtDtlDto.getStoreNo(),
											billTransferNtDtlDto.getShopNoFrom(),getTextStr(boxNobarcodeEdtTxt), goodsSku, i,mRfidInfoDto);
									if (!TextUtils.isEmpty(billTransferNtDtlDtos.get(i).getDiffReason())) {
										// A diff reason is cleared once the line is fully
										// received. Example: qty 5, sendQty 1 and the new waitQty
										// 4 gives 4 >= 4, so diffReason becomes null and is saved
										// through NotifyDao.
										if (billTransferNtDtlDtos.get(i).getWaitQty() >= (billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty())) {
											billTransferNtDtlDtos.get(i).setDiffReason(null);
											NotifyDao.getInstance(getApplicationContext()).setTransferNtBarYdDtlDiffReason(billTransferNtDtlDtos.get(i));
										}
									}
									return true;
								} else {
									ToastUtil.toasts(getApplicationContext(),getString(R.string.NotifyFromNumNotBigNotify));
									return false;
								}
							} else {
								// The line goes down only if a bar row of this box and SKU was taken down too.
								if (billTransferNtDtlDtos.get(i).getWaitQty() > 0
										&& addbillTransferNtBarYdDto(barcodeStr,billTransferNtDtlDto.getNotifyBean().getBillNo(),billTransferNtDtlDto.getShopNo(),
											billTransferNtDtlDto.getStoreNo(),billTransferNtDtlDto.getShopNoFrom(),getTextStr(boxNobarcodeEdtTxt), goodsSku, i,mRfidInfoDto)) {
									billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getWaitQty() - 1);
									int progress = roundProgressBar.getProgress() - 1;
									realTransferSum = realTransferSum - 1;
									updateProgress(progress, realTransferSum);
									updateScanHistory(goodsSku);
									return true;
								} else {
									ToastUtil.toasts(getApplicationContext(),getString(R.string.GoodAddNumZero));
									return false;
								}
							}
						}
					} else {
						// The loop returns on the first matching line, so reaching the last index
						// here means the SKU is on no line.
						if (i == billTransferNtDtlDtos.size() - 1) {
							if (!isPositive) {
								ToastUtil.toasts(getApplicationContext(),
										getString(R.string.GoodNoNotify));
								return false;
							} else {
								isHave = false;
							}
						}
					}
				}
				if (!isHave) {
					// Goods not on the notice can be added only with is_notice_qty "1" and a
					// first-line bill type other than 1320 or 1322. The confirm dialog performs
					// the insert later, and this call returns false at once.
					if (is_notice_qty.equals("1")	&& billTransferNtDtlDtos.get(0).getBillType() != 1320
														&& billTransferNtDtlDtos.get(0).getBillType() != 1322) {
						updateRfidStatus(false, mRfidInfoDto);
						AlertDialog dialog = AlertDialogUtil.createTwonBtnDialog(this, new AlertDialogUtil.TwoBtnCallBack() {
							
							@Override
							public void ok() {
								updateOrInsertTransferBean(barcodeStr,goodsSku,mRfidInfoDto);
							}
							
							@Override
							public void cancel() {
								
							}
						}, getString(R.string.remind), String.format(getString(R.string.GoodNoNotifyIsAdd), barcodeStr), getString(R.string.sure), getString(R.string.cannel));
						dialog.show();
						return false;
					} else {
						ToastUtil.toasts(getApplicationContext(),
								getString(R.string.GoodNoNotify));
						return false;
					}
				}
			}
		} else {
			ToastUtil.toasts(getApplicationContext(),
					getString(R.string.NotGoodsMsg));
			return false;
		}

		return false;
	}

	/**
	 * 检查是否存在相同条码
	 * 
	 */
	private boolean addGoodsByRfid(String barcodeStr, GoodsSku goodsSku,NotifyRfidInfoDto mRfidInfoDto)
		throws SQLException {
		// Same rules as addGoods with no toasts or dialogs, for bulk RFID import. SQLExceptions
		// from the bar-row write reach checkBarcodeByRfid. In positive mode the result is the
		// bar-row write result. An unlisted SKU allowed by is_notice_qty "1" is inserted without
		// confirmation.
		if (goodsSku != null) {
			if (!ListUtils.isEmpty(billTransferNtDtlDtos)) {
				boolean isHave = true;
				for (int i = 0; i < billTransferNtDtlDtos.size(); i++) {
					final BillTransferNtDtlDto billTransferNtDtlDto = billTransferNtDtlDtos.get(i);
					if (billTransferNtDtlDtos.get(i).getSkuNo().equals(goodsSku.getId())) {
						billTransferNtDtlDto.setPlateCode(goodsSku.getGoods().getPlateCode());
						if (billTransferNtDtlDto.getStatus() == 1) {
							return false;
						}
						if (TextUtils.isEmpty(orderUnitNo)) {
							orderUnitNo = billTransferNtDtlDto.getOrderUnitNo();
						}
						if (!orderUnitNo.equals("") && !orderUnitNo.equals(billTransferNtDtlDto.getOrderUnitNo())) {
							return false;
						} else {
							if (isPositive) {
								if (!is_notice_qty.equals("0") || (billTransferNtDtlDtos.get(i).getWaitQty() < (billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty()))) {
									// The line count and progress change before the bar row is
									// written, so they stay raised even if that write returns
									// false.
									billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getWaitQty() + 1);
									int progress = roundProgressBar.getProgress() + 1;
									realTransferSum = realTransferSum + 1;
									updateProgress(progress, realTransferSum);
									updateScanHistory(goodsSku);
									boolean isAdd = addbillTransferNtBarYdDtoByRfid(barcodeStr,billTransferNtDtlDto.getNotifyBean().getBillNo(),billTransferNtDtlDto.getShopNo(),
											billTransferNtDtlDto.getStoreNo(),
											billTransferNtDtlDto.getShopNoFrom(),getTextStr(boxNobarcodeEdtTxt), goodsSku, i,mRfidInfoDto);
									if (!TextUtils.isEmpty(billTransferNtDtlDtos.get(i).getDiffReason())) {
										if (billTransferNtDtlDtos.get(i).getWaitQty() >= (billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty())) {
											billTransferNtDtlDtos.get(i).setDiffReason(null);
											NotifyDao.getInstance(getApplicationContext()).setTransferNtBarYdDtlDiffReason(billTransferNtDtlDtos.get(i));
										}
									}
									return isAdd;
								} else {
									return false;
								}
							} else {
								if (billTransferNtDtlDtos.get(i).getWaitQty() > 0
										&& addbillTransferNtBarYdDtoByRfid(barcodeStr,billTransferNtDtlDto.getNotifyBean().getBillNo(),billTransferNtDtlDto.getShopNo(),
											billTransferNtDtlDto.getStoreNo(),billTransferNtDtlDto.getShopNoFrom(),getTextStr(boxNobarcodeEdtTxt), goodsSku, i,mRfidInfoDto)) {
									billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getWaitQty() - 1);
									int progress = roundProgressBar.getProgress() - 1;
									realTransferSum = realTransferSum - 1;
									updateProgress(progress, realTransferSum);
									updateScanHistory(goodsSku);
									return true;
								} else {
									return false;
								}
							}
						}
					} else {
						if (i == billTransferNtDtlDtos.size() - 1) {
							if (!isPositive) {
								return false;
							} else {
								isHave = false;
							}
						}
					}
				}
				if (!isHave) {
					if (is_notice_qty.equals("1")	&& billTransferNtDtlDtos.get(0).getBillType() != 1320
							&& billTransferNtDtlDtos.get(0).getBillType() != 1322) {
						// Reached only in positive mode, because isHave is set false only there.
						return updateOrInsertTransferBeanByRfid(barcodeStr,goodsSku,mRfidInfoDto);
					} else {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Called from the confirm dialog in addGoods. The counters move only after the insert returns
	 * without an SQLException; on failure the stack trace is printed and nothing changes on
	 * screen.
	 */
	private void updateOrInsertTransferBean(String barcodeStr,GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto) {
		if (goodsSku != null) {
			try {
				updateOrInsertTransferBeanToDb(barcodeStr, goodsSku,mRfidInfoDto);
				int progress = roundProgressBar.getProgress() + 1;
				realTransferSum = realTransferSum + 1;
				updateProgress(progress, realTransferSum);
				updateScanHistory(goodsSku);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.toasts(getApplicationContext(),
					getString(R.string.Notify_add_goods_fail));
		}
	}
	
	private boolean updateOrInsertTransferBeanByRfid(String barcodeStr,GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto)
		throws SQLException {
		// Counters move by one as for a normal accepted scan. This branch is reached only in
		// positive mode.
		if (goodsSku != null) {
			insertNewTransferBeanToDb(barcodeStr, goodsSku,mRfidInfoDto);
			int progress = roundProgressBar.getProgress() + 1;
			realTransferSum = realTransferSum + 1;
			updateProgress(progress, realTransferSum);
			updateScanHistory(goodsSku);
			return true;
		} else {
			return false;
		}
	}

	private void updateOrInsertTransferBeanToDb(String barcodeStr,GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto)
		throws SQLException {
		Logger.i("NotifyBarcodeActivity", "insertNewDelivery");
		insertNewTransferBeanToDb(barcodeStr,goodsSku,mRfidInfoDto);
	}

	/**
	 * 扫描一个货号后不存在这个货号的dto
	 * 插入新数据
	 * 
	 */
	private boolean insertNewTransferBeanToDb(String barcodeStr,GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto)
		throws SQLException {
		// Builds a detail line for a SKU that is not on the notice. Bill, shop, store and
		// order-unit fields are copied from the first line, product fields from the SKU and its
		// Goods. qty and sendQty are 0, waitQty is 1 and the id is a fresh UUID. The line is
		// appended and saved, then a bar row with the same id is inserted. In negative mode
		// nothing is written, and a toast shows only outside an RFID import.
		boolean result = true;
		Logger.i("NotifyBarcodeActivity", "插入新数据");
		Goods good = null;
		// Any exception while reading the SKU's Goods aborts the insert with false before anything
		// is written.
		try {
			good = goodsSku.getGoods();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		final BillTransferNtDtlDto billTransferNtDtlDto = new BillTransferNtDtlDto();
		final BillTransferNtDtlDto first = billTransferNtDtlDtos.get(0);
		/**
		 * 插入的商品跟通知单的商品没有对应关系
		 */
		if (isPositive) {
			billTransferNtDtlDto.setBillType(first.getBillType());
			billTransferNtDtlDto.setBillTypeName(first.getBillTypeName());
			billTransferNtDtlDto.setBrandName(good.getBrandName());
			billTransferNtDtlDto.setBrandNo(good.getBrandNo());
			billTransferNtDtlDto.setBoxNo(getTextStr(boxNobarcodeEdtTxt));
			billTransferNtDtlDto.setCategoryNo(good.getCategoryNo());
			billTransferNtDtlDto.setColorName(good.getColorName());
			billTransferNtDtlDto.setColorNo(good.getColorNo());
			billTransferNtDtlDto.setCost(0);
			billTransferNtDtlDto.setDiffQty(0);
			billTransferNtDtlDto.setDiffReason("");
			billTransferNtDtlDto.setDiscount(0);
			billTransferNtDtlDto.setId((getCreateUUID()));
			billTransferNtDtlDto.setInvQty(0);
			billTransferNtDtlDto.setItemCode(good.getCode());
			billTransferNtDtlDto.setItemName(good.getName());
			billTransferNtDtlDto.setItemNo(good.getItemNo());
			billTransferNtDtlDto.setNotifyBean(first.getNotifyBean());
			billTransferNtDtlDto.setOrderUnitName(first.getOrderUnitName());
			billTransferNtDtlDto.setOrderUnitNameFrom(first
					.getOrderUnitNameFrom());
			billTransferNtDtlDto.setOrderUnitNo(first.getOrderUnitNo());
			billTransferNtDtlDto.setOrderUnitNoFrom(first.getOrderUnitNoFrom());
			billTransferNtDtlDto.setQty(0);
			billTransferNtDtlDto.setQuotePrice(0);
			billTransferNtDtlDto.setReason("");
			billTransferNtDtlDto.setRemark("");
			billTransferNtDtlDto.setSendQty(0);
			billTransferNtDtlDto.setSeqId(0);
			billTransferNtDtlDto.setShopName(first.getShopName());
			billTransferNtDtlDto.setShopNameFrom(first.getShopNameFrom());
			billTransferNtDtlDto.setShopNo(first.getShopNo());
			billTransferNtDtlDto.setShopNoFrom(first.getShopNoFrom());
			billTransferNtDtlDto.setShortInvQty(0);
			billTransferNtDtlDto.setSizeKind(goodsSku.getSizeKind());
			billTransferNtDtlDto.setSizeNo(goodsSku.getSizeNo());
			billTransferNtDtlDto.setSizeNoQtys("");
			billTransferNtDtlDto.setSkuNo(goodsSku.getId());
			billTransferNtDtlDto.setStatus(0);
			billTransferNtDtlDto.setStatusName(first.getStatusName());
			billTransferNtDtlDto.setStoreName(first.getStoreName());
			billTransferNtDtlDto.setStoreNameFrom(first.getStoreNameFrom());
			billTransferNtDtlDto.setStoreNo(first.getStoreNo());
			billTransferNtDtlDto.setStoreNoFrom(first.getStoreNoFrom());
			billTransferNtDtlDto.setWaitQty(1);
			billTransferNtDtlDto.setWaitQtys(1);
			billTransferNtDtlDtos.add(billTransferNtDtlDto);
			dao.createOrUpdate(billTransferNtDtlDto);
			
			//并更新小箱单表
			insertNewbillTransferNtBarYdToDb(billTransferNtDtlDto,mRfidInfoDto,goodsSku);
		} else {
			if(!isHandleRfid){
				showToast(getString(R.string.NotifyNoDetailNotDelete));
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * 小箱单表，按通知单明细插入新数据
	 * @param barcodeStr 条码
	 * @param index 通知单明细下标
	 */
	private boolean insertNewbillTransferNtBarYdToDb(String barcodeStr, GoodsSku goodsSku, int index,NotifyRfidInfoDto mRfidInfoDto)throws SQLException {
		// Inserts a bar row for an existing detail line at index, using the current box number.
		// The row gets a fresh UUID id, ids holding the line's id, and waitQty 1. In negative mode
		// nothing is written and false is returned, so a removal never creates a row.
		Logger.i("NotifyBarcodeActivity", "插入新数据");
		boolean result = true;
		final BillTransferNtBarDtlDto billTransferNtDtlDto = new BillTransferNtBarDtlDto();
		final BillTransferNtDtlDto first = billTransferNtDtlDtos.get(index);
		
		if (isPositive) {
			billTransferNtDtlDto.setBillType(first.getBillType());
			billTransferNtDtlDto.setBillTypeName(first.getBillTypeName());
			billTransferNtDtlDto.setBrandName(first.getBrandName());
			billTransferNtDtlDto.setBrandNo(first.getBrandNo());
			billTransferNtDtlDto.setBoxNo(getTextStr(boxNobarcodeEdtTxt));
			billTransferNtDtlDto.setCategoryNo(first.getCategoryNo());
			billTransferNtDtlDto.setColorName(first.getColorName());
			billTransferNtDtlDto.setColorNo(first.getColorNo());
			billTransferNtDtlDto.setCost(first.getCost());
			billTransferNtDtlDto.setDiffQty(0);
			billTransferNtDtlDto.setDiffReason(first.getDiffReason());
			billTransferNtDtlDto.setDiscount(first.getDiscount());
			billTransferNtDtlDto.setId((getCreateUUID()));
			billTransferNtDtlDto.setIds((first.getId()));
			billTransferNtDtlDto.setInvQty(first.getInvQty());
			billTransferNtDtlDto.setItemCode(first.getItemCode());
			billTransferNtDtlDto.setItemName(first.getItemName());
			billTransferNtDtlDto.setItemNo(first.getItemNo());
			billTransferNtDtlDto.setNotifyBean(first.getNotifyBean());
			billTransferNtDtlDto.setOrderUnitName(first.getOrderUnitName());
			billTransferNtDtlDto.setOrderUnitNameFrom(first.getOrderUnitNameFrom());
			billTransferNtDtlDto.setOrderUnitNo(first.getOrderUnitNo());
			billTransferNtDtlDto.setOrderUnitNoFrom(first.getOrderUnitNoFrom());
			billTransferNtDtlDto.setQty(first.getQty());
			billTransferNtDtlDto.setQuotePrice(first.getQuotePrice());
			billTransferNtDtlDto.setReason(first.getReason());
			billTransferNtDtlDto.setRemark(first.getRemark());
			billTransferNtDtlDto.setSendQty(0);
			billTransferNtDtlDto.setSeqId(first.getSeqId());
			billTransferNtDtlDto.setShopName(first.getShopName());
			billTransferNtDtlDto.setShopNameFrom(first.getShopNameFrom());
			billTransferNtDtlDto.setShopNo(first.getShopNo());
			billTransferNtDtlDto.setShopNoFrom(first.getShopNoFrom());
			billTransferNtDtlDto.setShortInvQty(first.getShortInvQty());
			billTransferNtDtlDto.setSizeKind(first.getSizeKind());
			billTransferNtDtlDto.setSizeNo(first.getSizeNo());
			billTransferNtDtlDto.setSizeNoQtys(first.getSizeNoQtys());
			billTransferNtDtlDto.setSkuNo(first.getSkuNo());
			billTransferNtDtlDto.setStatus(first.getStatus());
			billTransferNtDtlDto.setStatusName(first.getStatusName());
			billTransferNtDtlDto.setStoreName(first.getStoreName());
			billTransferNtDtlDto.setStoreNameFrom(first.getStoreNameFrom());
			billTransferNtDtlDto.setStoreNo(first.getStoreNo());
			billTransferNtDtlDto.setStoreNoFrom(first.getStoreNoFrom());
			billTransferNtDtlDto.setWaitQty(1);
			billTransferNtDtlDto.setWaitQtys(1);
			billTransferNtDtlDto.setPlateCode(first.getPlateCode());
			barDtlDtos.add(billTransferNtDtlDto);
			billTransferNtBarDtlDao.createOrUpdate(billTransferNtDtlDto);
		} else {
			result = false;
		}
		
		return result;

	}
	/**
	 * 小箱单，新建小箱单时调用
	 * @param dto 新插入的通知单明细
	 */
	private boolean insertNewbillTransferNtBarYdToDb(BillTransferNtDtlDto dto,NotifyRfidInfoDto mRfidInfoDto,GoodsSku sku) throws SQLException {
		// Bar row for a detail line just created by insertNewTransferBeanToDb. Both id and ids
		// take the line's id, and waitQty is copied from it, which is 1 there. Returns true only
		// in positive mode.
		Logger.i("NotifyBarcodeActivity", "插入新数据");
		boolean result = false;
		final BillTransferNtBarDtlDto billTransferNtDtlDto = new BillTransferNtBarDtlDto();

		if (isPositive) {
			billTransferNtDtlDto.setBillType(dto.getBillType());
			billTransferNtDtlDto.setBillTypeName(dto.getBillTypeName());
			billTransferNtDtlDto.setBrandName(dto.getBrandName());
			billTransferNtDtlDto.setBrandNo(dto.getBrandNo());
			billTransferNtDtlDto.setBoxNo(getTextStr(boxNobarcodeEdtTxt));
			billTransferNtDtlDto.setCategoryNo(dto.getCategoryNo());
			billTransferNtDtlDto.setColorName(dto.getColorName());
			billTransferNtDtlDto.setColorNo(dto.getColorNo());
			billTransferNtDtlDto.setCost(0);
			billTransferNtDtlDto.setDiffQty(0);
			billTransferNtDtlDto.setDiffReason(dto.getDiffReason());
			billTransferNtDtlDto.setDiscount(dto.getDiscount());
			billTransferNtDtlDto.setId(dto.getId());
			billTransferNtDtlDto.setIds(dto.getId());
			billTransferNtDtlDto.setInvQty(0);
			billTransferNtDtlDto.setItemCode(dto.getItemCode());
			billTransferNtDtlDto.setItemName(dto.getItemName());
			billTransferNtDtlDto.setItemNo(dto.getItemNo());
			billTransferNtDtlDto.setNotifyBean(dto.getNotifyBean());
			billTransferNtDtlDto.setOrderUnitName(dto.getOrderUnitName());
			billTransferNtDtlDto.setOrderUnitNameFrom(dto.getOrderUnitNameFrom());
			billTransferNtDtlDto.setOrderUnitNo(dto.getOrderUnitNo());
			billTransferNtDtlDto.setOrderUnitNoFrom(dto.getOrderUnitNoFrom());
			billTransferNtDtlDto.setQty(0);
			billTransferNtDtlDto.setQuotePrice(0);
			billTransferNtDtlDto.setReason(dto.getReason());
			billTransferNtDtlDto.setRemark(dto.getRemark());
			billTransferNtDtlDto.setSendQty(0);
			billTransferNtDtlDto.setSeqId(0);
			billTransferNtDtlDto.setShopName(dto.getShopName());
			billTransferNtDtlDto.setShopNameFrom(dto.getShopNameFrom());
			billTransferNtDtlDto.setShopNo(dto.getShopNo());
			billTransferNtDtlDto.setShopNoFrom(dto.getShopNoFrom());
			billTransferNtDtlDto.setShortInvQty(0);
			billTransferNtDtlDto.setSizeKind(dto.getSizeKind());
			billTransferNtDtlDto.setSizeNo(dto.getSizeNo());
			billTransferNtDtlDto.setSizeNoQtys(dto.getSizeNoQtys());
			billTransferNtDtlDto.setSkuNo(dto.getSkuNo());
			billTransferNtDtlDto.setStatus(dto.getStatus());
			billTransferNtDtlDto.setStatusName(dto.getStatusName());
			billTransferNtDtlDto.setStoreName(dto.getStoreName());
			billTransferNtDtlDto.setStoreNameFrom(dto.getStoreNameFrom());
			billTransferNtDtlDto.setStoreNo(dto.getStoreNo());
			billTransferNtDtlDto.setStoreNoFrom(dto.getStoreNoFrom());
			billTransferNtDtlDto.setWaitQty(dto.getWaitQty());
			billTransferNtDtlDto.setWaitQtys(dto.getWaitQtys());
			billTransferNtDtlDto.setPlateCode(dto.getPlateCode());
			barDtlDtos.add(billTransferNtDtlDto);
			billTransferNtBarDtlDao.createOrUpdate(billTransferNtDtlDto);
			result = true;
		} 
		
		return result;

	}
	
	/**
	 * Posts to mHandler rather than touching views, so whichever thread calls it, the history text
	 * views change only on the handler's thread.
	 */
	private void updateScanHistory(GoodsSku goodsSku) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = UPDATE_HISTORY_TEXT_VIEW;
			msg.obj = goodsSku;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created during field initialization, so it is bound to the looper of the thread constructing
	 * the activity. All view updates from scan and RFID handling pass through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_HISTORY_TEXT_VIEW:
				if (msg.obj != null && msg.obj instanceof GoodsSku) {
					GoodsSku sku = (GoodsSku) msg.obj;
					// The current text is copied into the hidden previous-scan view before it is
					// replaced with "barcode\nname".
					rel2BillBarcodeText.setText(rel1BillBarcodeText.getText().toString());
					rel1BillBarcodeText.setText(sku.getBarcode() + "\n" + sku.getGoods().getName());
				}
				break;
			case UPDATE_RFID_BUTTON_TEXT:
				if (rfidBtn != null && msg.obj != null) {
					rfidBtn.setText((String)msg.obj);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Dispatches the mode toggles, the confirm button, RFID entry, back, and the add-goods button.
	 */
	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.negativeImgBtn:
			setButton(v);
			break;
		case R.id.positiveBtn:
			setButton(v);
			break;
		case R.id.realityBtn:
			// The caller reads the edited detail list back from FlashIntentUtils after receiving
			// result code 10.
			FlashIntentUtils.getInstance().putExtra(billTransferNtDtlDtos);
			this.setResult(10);
			finish();
			break;
		case R.id.rfidBtn:
			toWhichRFID();
			break;
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right://添加商品
			isHandleRfid = false;
			// AddGoodsActivity receives the bill type and a destination number: the shop number
			// for bill type 1317, the store number for 1319, and an empty string otherwise. Its
			// result returns with request code 0.
			BillTransferNtDtlDto bean = billTransferNtDtlDtos.get(0);
			Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
			intent.setAction("notifyBarcode");
			intent.putExtra("intent_bill_type", bean.getBillType());
			//把类别传过去
			String toNo = "";
			if(bean.getBillType().intValue()==1317){
				toNo = bean.getShopNo();
			}else if(bean.getBillType().intValue()==1319){
				toNo = bean.getStoreNo();
			}
			intent.putExtra("intent_bill_no_to",toNo);
			startActivityForResult(intent, 0);
			break;
		}
	}

	//左上角进度条
	protected void updateProgress(int progress, int realTransferSum) {
		// Sets the ring's progress value together with the received and expected totals shown on
		// it.
		roundProgressBar.setProgress(progress);
		roundProgressBar.setRealReceiver(realTransferSum);		//实收
		roundProgressBar.setShoudreceiver(commoditySum);		//应收
	}

	@Override
	protected void onResume() {
		// Scanner lifecycle calls are forwarded only if a scanner was created in iniDate.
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
		if (currentRfidSkuMap != null) {
			// Drops cached SKU lists that an unfinished import might still hold.
			currentRfidSkuMap.clear();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the RFID screens. Any other code
		// comes from AddGoodsActivity, whose chosen SKUs arrive through FlashIntentUtils and go
		// through the same checkBarcode path as a scan.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				//RFID列表
				handleRfidResult();
			}else{
				isHandleRfid = false;
				// Each chosen SKU's barcode is checked like a scan. An SKU that needs a brand
				// choice opens its own dialog.
				List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
				Logger.i(TAG, "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
				for (GoodsSku goodsSku : ischeckedGoodsSkus) {
					String barcode = goodsSku.getBarcode();
					if (!TextUtils.isEmpty(barcode)) {
						Logger.i(TAG, "barcode", barcode);
						if (checkBarcode(barcode,null)) {
							if (barcodeScanCommon != null) {
								barcodeScanCommon.notification();
							}
						} else {
							if (barcodeScanCommon != null) {
								barcodeScanCommon.notificationAlarm();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 修改旧数据的sendQty
	 * 
	 */
	private void updateOldTransferDetail(int index) {
		// Moves a line's sendQty by one in the current mode and saves it. In negative mode a
		// sendQty of 0 is left unchanged and only a toast is shown.
		if (isPositive) {
			billTransferNtDtlDtos.get(index).setSendQty(billTransferNtDtlDtos.get(index).getSendQty() + 1);
			dao.update(billTransferNtDtlDtos.get(index));
		} else {
			if (billTransferNtDtlDtos.get(index).getSendQty() >= 1) {
				billTransferNtDtlDtos.get(index).setSendQty(billTransferNtDtlDtos.get(index).getSendQty() - 1);
				dao.update(billTransferNtDtlDtos.get(index));
			} else {
				showToast("此条码的商品数量为0，无法继续删除");
			}
		}
	}
	
	/**
	 * 批量保存小箱单明细
	 * 
	 */
	private void updateOldbillTransferNtBarYdDto(List<BillTransferNtBarDtlDto> billTransferNtBarDtlDto) {
		// Writes all given bar rows in one transaction: autocommit off, createOrUpdate each row,
		// then commit. An SQLException rolls back. An empty list does nothing.
		if(billTransferNtBarDtlDto.size() != 0) {
			try {
				DbManager.setAutoCommit(billTransferNtBarDtlDao, false);
				for (BillTransferNtBarDtlDto barDtlDto : billTransferNtBarDtlDto) {
					billTransferNtBarDtlDao.createOrUpdate(barDtlDto);
				}
				DbManager.commit(billTransferNtBarDtlDao, null);
			} catch (SQLException e) {
				DbManager.rollBack(billTransferNtBarDtlDao, null);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 小箱单，更新已有条码明细的数量，没有则新增
	 */
	public  boolean addbillTransferNtBarYdDto(String barcodeStr, String billNo, String shopNo, String storeNo, String shopNoFrom, String boxNo, GoodsSku goodsSku, int index,NotifyRfidInfoDto mRfidInfoDto) {
		// Finds the bar row with this box number and SKU id; a null box number counts as "".
		// Positive mode adds one to the first such row. Negative mode takes one from the first
		// such row whose waitQty is above 0, skipping rows already at 0. Example: row (B1, S, 2)
		// with box B1 and SKU S becomes 3 in positive mode. After a found row is changed, true is
		// returned even if saving it threw an SQLException.
		if (boxNo == null) {
			boxNo = "";
		}
		boolean isHave = true;
		for (int i = 0; i < barDtlDtos.size(); i++) {
			BillTransferNtBarDtlDto billTransferNtBarYdDto = barDtlDtos.get(i);
			if (billTransferNtBarYdDto.getBoxNo().equals(boxNo) && billTransferNtBarYdDto.getSkuNo().equals(goodsSku.getId())) {
				if (isPositive) {
					billTransferNtBarYdDto.setWaitQty(billTransferNtBarYdDto.getWaitQty() + 1);
					try {
						billTransferNtBarDtlDao.createOrUpdate(billTransferNtBarYdDto);
						// 2：导入成功
						updateRfidStatus(2, mRfidInfoDto, goodsSku);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return true;
				} else {
					if (billTransferNtBarYdDto.getWaitQty() > 0) {
						billTransferNtBarYdDto.setWaitQty(billTransferNtBarYdDto.getWaitQty() - 1);
						try {
							billTransferNtBarDtlDao.createOrUpdate(billTransferNtBarYdDto);
							// 2：导入成功
							updateRfidStatus(2, mRfidInfoDto, goodsSku);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						return true;
					}
				}
			}
			// Any pass that reaches the last index without returning leaves isHave false, so a
			// non-empty list with no usable row also leads to the insert below.
			if (i == barDtlDtos.size() - 1) {
				isHave = false;
			}
		}
		// Reaching this point means no existing row was updated. A new bar row is then inserted,
		// but the insert method writes nothing in negative mode and returns false.
		if (barDtlDtos.size() == 0 || !isHave) {
			try {
				return insertNewbillTransferNtBarYdToDb(barcodeStr,goodsSku, index,mRfidInfoDto);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} 
		return false;
	}
	
	/**
	 * RFID
	 * @param barcodeStr 条码
	 * @return 是否保存成功
	 * @throws SQLException
	 */
	public boolean addbillTransferNtBarYdDtoByRfid(String barcodeStr, String billNo, String shopNo, String storeNo, String shopNoFrom, String boxNo, GoodsSku goodsSku, int index,NotifyRfidInfoDto mRfidInfoDto)
		throws SQLException {
		// RFID counterpart of addbillTransferNtBarYdDto. SQLExceptions propagate to abort the
		// record, and no RFID status is written here because checkBarcodeByRfid does that after
		// success. In negative mode, a decrement is followed by deleteRfidByEPC for the record's
		// EPC.
		if (boxNo == null) {
			boxNo = "";
		}
		boolean result = true;
		boolean isHave = true;
		for (int i = 0; i < barDtlDtos.size(); i++) {
			BillTransferNtBarDtlDto billTransferNtBarYdDto = barDtlDtos.get(i);
			if (billTransferNtBarYdDto.getBoxNo().equals(boxNo) && billTransferNtBarYdDto.getSkuNo().equals(goodsSku.getId())) {
				if (isPositive) {
					billTransferNtBarYdDto.setWaitQty(billTransferNtBarYdDto.getWaitQty() + 1);
					billTransferNtBarDtlDao.createOrUpdate(billTransferNtBarYdDto);
					return result;
				} else {
					if (billTransferNtBarYdDto.getWaitQty() > 0) {
						billTransferNtBarYdDto.setWaitQty(billTransferNtBarYdDto.getWaitQty() - 1);
						billTransferNtBarDtlDao.createOrUpdate(billTransferNtBarYdDto);
						deleteRfidByEPC(billNo,mRfidInfoDto.getEpc());
						return result;
					}
				}
			}
			if (i == barDtlDtos.size() - 1) {
				isHave = false;
			}
		}
		if (barDtlDtos.size() != 0 && isHave) {
			result = false;
		} else {
			result = insertNewbillTransferNtBarYdToDb(barcodeStr,goodsSku, index,mRfidInfoDto);
		}
		return result;
	}
	
	private String getCreateUUID() {
		// Random UUID with its four dashes removed, so the 36-character text becomes a
		// 32-character id.
		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString().replace("-", "");
		Logger.d("debug", "----->UUID" + uuid);
		return uniqueId;
	}

	/*************************************************Rfid start*******************************************************/
	/**
	 * 跳转到RFID扫描页面
	 */
	private void toRFIDActivity() {
		// Opens the RFID reader screen with request code 1. BtRFIDActivity is used on device
		// models CRUISE and CRUISE1, and RFIDActivity elsewhere. The shop extra falls back to the
		// store number when the shop number is empty. isDelete carries negative mode.
		BillTransferNtDtlDto bean = billTransferNtDtlDtos.get(0);

		if (bean != null && !TextUtils.isEmpty(bean.getNotifyBean().getBillNo())) {

			Intent intent;
			if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
				intent = new Intent(getApplicationContext(), BtRFIDActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RFIDActivity.class);
			}
			intent.putExtra("orderNo", bean.getNotifyBean().getBillNo());
			intent.putExtra("boxNo", getTextStr(boxNobarcodeEdtTxt));
			if (TextUtils.isEmpty(bean.getShopNo())) {
				intent.putExtra("shopNo", bean.getStoreNo());
			} else {
				intent.putExtra("shopNo", bean.getShopNo());
			}
			intent.putExtra("handleType", 4);
			intent.putExtra("billType", bean.getBillType());
			boolean isDelete = false;
			if (!isPositive) {
				isDelete = true;
			}
			intent.putExtra("isDelete", isDelete);
			startActivityForResult(intent, 1);
		} else {
			showToast(getString(R.string.billNoDefect));
		}
	}
	
	/**
	 * 跳转到PRFIDActivity
	 */
	private void toPRFIDActivity() {
		// Opens PRFIDActivity with request code 1 and the same bill, box and shop extras as
		// toRFIDActivity, without billType or isDelete.
		BillTransferNtDtlDto bean = billTransferNtDtlDtos.get(0);

		if (bean != null && !TextUtils.isEmpty(bean.getNotifyBean().getBillNo())) {

			Intent intent;
			intent = new Intent(getApplicationContext(), PRFIDActivity.class);
			intent.putExtra("orderNo", bean.getNotifyBean().getBillNo());
			intent.putExtra("boxNo", getTextStr(boxNobarcodeEdtTxt));
			if (TextUtils.isEmpty(bean.getShopNo())) {
				intent.putExtra("shopNo", bean.getStoreNo());
			} else {
				intent.putExtra("shopNo", bean.getShopNo());
			}
			intent.putExtra("handleType", 4);
			startActivityForResult(intent, 1);
		} else {
			showToast(getString(R.string.billNoDefect));
		}
	}

	/**
	 * 根据RFID配置选择跳转页面
	 */
	private void toWhichRFID() {
		// The is_open_rfid preference chooses the reader: 1 opens RFIDActivity or BtRFIDActivity,
		// 2 opens PRFIDActivity, and any other value, including the default -1, only shows a
		// toast.
		int type = PreferenceUtils.getPrefInt(this, "is_open_rfid", -1);
		if (type == 1) {
			toRFIDActivity();
		} else if (type == 2) {
			toPRFIDActivity();
		} else {
			showToast(getString(R.string.no_dispose_parameter));
		}
	}
	
	/**
	 * RFID import job started by handleRfidResult. onstart shows a non-cancelable loading dialog,
	 * which also blocks scanner input. doInBackground imports the records, doInUI lists any
	 * failures, and finish dismisses the dialog.
	 */
	class MyTask extends Task{
        private List<NotifyRfidInfoDto> dbDataList;

        public MyTask(Context context) {
            super(context);
        }

        @Override
        public void onstart() {
            super.onstart();
            if (loadDBDialog == null){
                loadDBDialog = new CommonProDialog(NotifyBarcodeActivity.this);
                loadDBDialog.setCancelable(false);
                loadDBDialog.setTitle(getString(R.string.dataLoading));
            }
            if (!loadDBDialog.isShowing()){
                loadDBDialog.show();
            }

        }

        @Override
        public void doInBackground() {
        	// Positive mode reads the not-yet-imported records stored for this order and shop, or
        	// store when no shop is set. Negative mode takes the record list placed in
        	// FlashIntentUtils.
        	String orderNo = billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo();
			if(isPositive){
				if(TextUtils.isEmpty(billTransferNtDtlDtos.get(0).getShopNo())){
					dbDataList = NotifyRfidDbManager.getInstance(NotifyBarcodeActivity.this)
								.queryUnimportData(orderNo, billTransferNtDtlDtos.get(0).getStoreNo());
				}else{
					dbDataList = NotifyRfidDbManager.getInstance(NotifyBarcodeActivity.this)
							.queryUnimportData(orderNo, billTransferNtDtlDtos.get(0).getShopNo());
				}
			}else{
				dbDataList = (List<NotifyRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
			}
            if (dbDataList != null && dbDataList.size() > 0){
                // Resets the counters, the failure list and the SKU cache so that each import
                // starts from zero.
                isHandleRfid = true;
                currentRfidList.clear();
				importRfidCount = 0;
				currentRfidList.addAll(0, dbDataList);
				rfidCount = currentRfidList.size();
                importFailList.clear();
                currentRfidSkuMap.clear();
				long time = System.currentTimeMillis();
				// Autocommit is off on the bar-row DAO so that all rows of this import are
				// committed together. The commit runs in finally, so rows written before an
				// exception are still committed.
				DbManager.setAutoCommit(billTransferNtBarDtlDao, false);
				try {
                for (NotifyRfidInfoDto mRfidInfoDto : dbDataList) {
                    // Records with an empty parsed barcode are skipped and not counted as
                    // failures.
                    if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
                        boolean isAdd = checkBarcodeByRfid(mRfidInfoDto.getParsedDetail(),mRfidInfoDto);
                        if (!isAdd) {
							importFailList.add(mRfidInfoDto);
                        }
                    }
                }
                currentRfidSkuMap.clear();
				} finally {
				DbManager.commit(billTransferNtBarDtlDao, null);
				}
				Log.e("RFID", "按单通知单导入耗时："+ (System.currentTimeMillis()-time));
				try {
					// Removes this order's failed and not-imported records from both RFID stores
					// once the import has been attempted.
					clearRfidFailAndUnImport(orderNo);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				
            } else {
                showToast(getString(R.string.noDataReturn));
            }
        }

        @Override
        public void doInUI(Object backgroundObject, Integer what) {
            if (importFailList.size() > 0){
                showImportFinishDialog();
            }
        }

        @Override
        public void finish() {
            super.finish();
            if (loadDBDialog != null && loadDBDialog.isShowing()){
                loadDBDialog.dismiss();
            }
        }
    }

	/**
	 * 根据RFID解析出的条码查找Sku，按品牌匹配后导入
	 * @param barcodeStr 条码
	 * @param mRfidInfoDto RFID记录
	 * @return 是否导入成功
	 */
	private boolean checkBarcodeByRfid(String barcodeStr, NotifyRfidInfoDto mRfidInfoDto) {
		// Resolves an RFID barcode to the SKU whose brand equals the record's brandNo, rather than
		// filtering by brandStr, then adds it with addGoodsByRfid. A null record, an unknown
		// barcode or no brand match returns false. On success the record is marked imported.
		try {
			if (TextUtils.isEmpty(barcodeStr)) {
				return false;
			} else if(mRfidInfoDto==null){
				return false;
			}else {
				List<GoodsSku> mList = null;
				if (TextUtils.isEmpty(brandStr)) {
					brandStr = PreferenceUtils.getPrefString(getApplicationContext(),"SAVE_ALL_BRAND_ARRAY", "");
				}
				boolean isRfidMapHave = false;
				if (isHandleRfid) {
					isRfidMapHave = currentRfidSkuMap.containsKey(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
				}
				if (isRfidMapHave) {
					mList = currentRfidSkuMap.get(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
				} else {
					mList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcodeStr.trim());
					if (isHandleRfid) {
						currentRfidSkuMap.put(barcodeStr.trim() + "-" + mRfidInfoDto.getBrandNo(), mList);
					}
				}
				if (mList == null || mList.size() < 1) {
					return false;
				}            

				// Removes non-matching SKUs from the front of the list until a match is found.
				// Example: [X-brand SKU, Y-brand SKU] with record brand Y: index 0 does not match,
				// so it is removed and i goes -1 then 0; [Y-brand SKU] then matches. The pruned
				// list is the same object held in currentRfidSkuMap, so a later hit on that key
				// finds the match at index 0.
				int i = 0;
				GoodsSku currentSKU = null;
				while (mList.size() > 0) {
					if(mList.get(i).getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())){
						currentSKU = mList.get(i);
						break;
					}else{
						mList.remove(i--);
					}
					i++;
				}
				if(currentSKU == null){
					return false;
				}else{
					boolean isAdd = addGoodsByRfid(barcodeStr,currentSKU,mRfidInfoDto);
					if(isAdd){
						// 更新RFID记录状态，2：导入成功
						updateRfidStatus(2, mRfidInfoDto, currentSKU);
					}
					return isAdd;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新RFID导入状态及按钮上的导入计数
	 */
	private void updateRfidStatus(int status, NotifyRfidInfoDto mRfidInfoDto, GoodsSku sku) {
		// Applies only during an RFID import with a record. Status 2 counts the record as imported
		// and saves it to the record table. The status, plus item and size when a SKU is given,
		// are saved through NotifyRfidDbManager. The button caption becomes "(imported/total)",
		// for example 3 of 10 records giving "（3/10）".
		if (isHandleRfid && mRfidInfoDto != null) {
			// 2：导入成功
			if(status==2){
				importRfidCount++;
				// 更新RFID记录
				updateRecordRfid(mRfidInfoDto, sku);
			}
			mRfidInfoDto.setImportStatus(status);
			if (sku != null) {
				mRfidInfoDto.setItemNo(sku.getItemNo());
				mRfidInfoDto.setSizeNo(sku.getSizeNo());
			}
			NotifyRfidDbManager.getInstance(this).updateDto(mRfidInfoDto);
			// 设置进度条
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = UPDATE_RFID_BUTTON_TEXT;
				msg.obj = getString(R.string.rfidScan) + "（" + importRfidCount + "/"
						+ rfidCount + "）";
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 更新RFID记录表
	 */
	private void updateRecordRfid(NotifyRfidInfoDto mRfidInfoDto,
			GoodsSku sku) {
		// Saves an RFID record entry tying the record's order, EPC and shop to the resolved SKU.
		RecordRfidDbManager.getInstance(this)
				.makeDtoToSave(
						mRfidInfoDto.getOrderNo(),
						mRfidInfoDto.getEpc(),
						mRfidInfoDto.getShopNo(),
						sku);
	}

	/**
	 * 设置RFID记录的失败标记
	 */
	public void updateRfidStatus(boolean isInFail, NotifyRfidInfoDto mRfidInfoDto) {
		// Sets only the in-memory failure flag. It is saved when updateRfidStatus with a status
		// later writes the record.
		if (isHandleRfid && mRfidInfoDto != null) {
			mRfidInfoDto.setInFail(isInFail);
		}
	}

	/**
	 * 记录导入失败的RFID
	 */
	private void handleImportFailRfid(NotifyRfidInfoDto mRfidInfoDto) {
		// Unlike the end-of-import dialog in MyTask, this shows the failure list at once on each
		// added failure.
		if (isHandleRfid) {
			importFailList.add(mRfidInfoDto);
			// 弹出对话框
			showImportFinishDialog();
		}
	}

	/**
	 * 弹出结果对话框
	 */
	private void showImportFinishDialog() {
		// Lists each failed record as "parsedDetail - brandNo" under a title with the failure
		// count. The items have no click handler. Nothing is shown for an empty list.
		if (importFailList.size() > 0) {
			//弹出对话框
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			CharSequence[] charSequences = new CharSequence[importFailList.size()];
			int size = importFailList.size();
			for (int i = 0; i < size; i++) {
				charSequences[i] = importFailList.get(i).getParsedDetail() + " - " + importFailList.get(i).getBrandNo();
			}
			mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（"
					+ importFailList.size() + ")");
			mBuilder.setItems(charSequences, null);
			mBuilder.create().show();
		}
	}

	private void deleteRfidByEPC(String BillNo, String EPC) throws SQLException {
	}
	
	/**
	 * 清除本单号下未导入和接收失败的RFID数据
	 * @throws SQLException
	 */
	private void clearRfidFailAndUnImport(String BillNo) throws SQLException {
		// Clears by order number in the notify RFID store first and then in the record store,
		// logging the time taken in milliseconds.
		long time = System.currentTimeMillis();
		NotifyRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(BillNo);
		RecordRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(BillNo);
		Log.e("RFID", "clearRfidFailAndUnImport("+BillNo+")耗时："+(System.currentTimeMillis()-time));
	}

	/**
	 * 处理rfid扫描到的信息
	 */
	private void handleRfidResult() {
		// Runs MyTask through ThreadUtils. Called after an RFID screen returns RESULT_OK with
		// request code 1.
		ThreadUtils.getInstance().execuse(new MyTask(this));
	}
	
	/*************************************************Rfid end*********************************************************/
}
