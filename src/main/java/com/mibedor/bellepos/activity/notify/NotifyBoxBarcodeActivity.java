/*
 * Counts goods into boxes against a transfer notice; typed or scanned barcodes, goods picked on
 * another screen and RFID tag batches all reach the same counting path. A barcode is resolved to
 * SKUs, filtered by the allowed brands and matched to a notice line. One unit is then added to or
 * taken from that line's waiting quantity and from the box row for the current box number, and the
 * progress ring is updated with it. The notice lines arrive through FlashIntentUtils, are changed
 * in place and are handed back the same way when the user confirms. isPositive chooses adding or
 * removing, barcodeType chooses whether a box code must be scanned before goods, and isHandleRfid
 * marks calls made by an RFID import so that tag status is written back.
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
import android.text.TextUtils;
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
import com.mibedor.bellepos.view.RoundProgressBar2;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 通知单分箱条码扫描页面
 */
public class NotifyBoxBarcodeActivity extends BaseActivity{
	private final static String TAG = "NotifyBarcodeActivity";
	/**
	 * Intent extra key read in onCreate; when the extra is absent the screen behaves as
	 * TYPE_AFTER.
	 */
	public final static String BARCODE_TYPE = "BARCODE_TYPE";
	/**
	 * With TYPE_AFTER the box number starts at 1 when none is stored, the next-box button is
	 * shown, and every scan is treated as goods.
	 */
	public final static int TYPE_AFTER = 0;//配货后
	/**
	 * With TYPE_BEFORE, positive-mode scans that BoxNoUtil recognises as box codes set the box,
	 * goods are refused until a box is set, and the next-box button is hidden.
	 */
	public final static int TYPE_BEFORE = 1;//配货前

	// 标题栏
	private TitleBarView titleBar;
	/**
	 * The mode buttons work as a pair: setButton disables the button for the current mode, so only
	 * the other one can be pressed.
	 */
	private ImageButton positiveBtn;
	private ImageButton negativeBtn;
	/**
	 * Shows progress, real count and commoditySum. Its own progress value is read back and moved
	 * by one on each change, so it runs as a second total beside realTransferSum.
	 */
	private RoundProgressBar2 roundProgressBar;
	/**
	 * Notice lines received through FlashIntentUtils. waitQty, diffReason and plateCode are
	 * changed in place and new lines are appended. realityBtn hands this same list back.
	 */
	private List<BillTransferNtDtlDto> billTransferNtDtlDtos;
	/**
	 * Together with rel2BillBarcodeText this shows the two latest scans: rel1 holds the newest and
	 * rel2 the one before it.
	 */
	private TextView rel1BillBarcodeText;
	private TextView rel2BillBarcodeText;
	/**
	 * Stays null when its constructor throws an Error, so every use is null-checked and the screen
	 * still works with typed barcodes.
	 */
	private BarcodeScanCommon barcodeScanCommon;
	private BarcodeEditText barcodeEditText;
	private TextView billNoTv;
	private Button realityBtn;
	/**
	 * true adds one unit per scan and false removes one. It also decides whether the insert
	 * helpers write anything: in negative mode they return false without saving.
	 */
	private boolean isPositive = true;
	private NotifyInfoDetailDao dao;
	private String billNo;
	/**
	 * Brand list read from preferences on the first barcode check and passed to
	 * getTransferSkuByBrand to filter the SKUs a barcode resolves to.
	 */
	private String brandStr;

	/**
	 * Progress dialog for the RFID import. While it is showing, hardware scan results are dropped
	 * in resultListener.
	 */
	private CommonProDialog loadDBDialog;
	private Button nextBtn;
	private TextView boxNoTv;
	
	/**
	 * Box-barcode rows of this notice, loaded in iniDate. Lookups by box and SKU are made on this
	 * list, and new rows are appended here as well as saved, so memory and table stay in step.
	 */
	private List<BillTransferNtBarDtlDto> barDtlDtos;
	private Dao<BillTransferNtBarDtlDto, String> billTransferNtBarDtlDao;
	/**
	 * Current box number. In TYPE_BEFORE it stays empty until a box code is scanned. New box rows
	 * take this value and boxSeq.
	 */
	private String boxNo;
	private int boxSeq;
	/**
	 * "0" refuses scans beyond a line's open quantity and refuses SKUs that are not on the notice.
	 * "1" allows both; a SKU not on the notice is added only after confirmation. Transfer type 76
	 * forces "0".
	 */
	private String is_notice_qty;
	
	private int commoditySum =0;
	/**
	 * Units counted across all lines. It starts as the sum of waitQty when box rows already exist,
	 * otherwise at 0, and moves by one per accepted scan.
	 */
	private int realTransferSum = 0;
	private int barcodeType = TYPE_AFTER;//配货后
	private TextView rfidBtn;
	/**
	 * Order unit of the first accepted line, or of the first stored box row. While it is
	 * non-empty, lines with a different order unit are refused.
	 */
	private String orderUnitNo = "";
	/**
	 * Copy of the tag list being imported; its size sets rfidCount for the button text.
	 */
	private List<NotifyRfidInfoDto> currentRfidList = new ArrayList<NotifyRfidInfoDto>();
	/**
	 * Tags counted as imported (status 2) in the current batch, shown against rfidCount on the
	 * RFID button.
	 */
	private int importRfidCount = 0;
	private int rfidCount = 0;
	/**
	 * Set to true only by the import task and left on afterwards. Each manual scan, typed barcode
	 * and add-goods result resets it first, so SKU caching and tag status writes apply only to
	 * import calls.
	 */
	private boolean isHandleRfid = false;
	/**
	 * Tags whose count failed in the current import; listed in a dialog when the import ends.
	 */
	private ArrayList<NotifyRfidInfoDto> importFailList = new ArrayList<NotifyRfidInfoDto>();
	private TextView billNoTextView;

	/**
	 * Message codes for mHandler: one for the two scan-history lines, one for the RFID button
	 * label.
	 */
	private static final int UPDATE_HISTORY_TEXT_VIEW = 0x10;
	private static final int UPDATE_RFID_BUTTON_TEXT = 0x12;
	
	
	/**
	 * Bound to the thread that creates the activity, so the background import task can change the
	 * history lines and the button text by posting messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case UPDATE_HISTORY_TEXT_VIEW:
				// The instanceof check also rejects null, so only GoodsSku payloads change the
				// history.
				if(msg.obj != null && msg.obj instanceof GoodsSku){
					final GoodsSku sku = (GoodsSku) msg.obj;
					// Moves the previous entry down one line before the new one is written, so the
					// last two scans stay visible.
					rel2BillBarcodeText.setText(rel1BillBarcodeText.getText().toString());
					rel1BillBarcodeText.setText(sku.getBarcode() + "\n" + sku.getGoods().getName());
				}
				break;

			case UPDATE_RFID_BUTTON_TEXT:
				// The label text is built in updateRfidStatus and arrives here as a String.
				if(rfidBtn != null && msg.obj != null){
					rfidBtn.setText((String)msg.obj);
				}
				break;
			}
		}
	};

	// 箱号输入完成后焦点切回条码输入框并收起键盘
	private TextView.OnEditorActionListener BoxNoonEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The Done action or any Enter key event moves focus back to the barcode field and
			// hides the keyboard. Returning false lets the default handling run as well.
			if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				barcodeEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(barcodeEditText.getWindowToken(), 0);
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_box_barcode);
		// Must be read before initView, which hides the hint and the next button depending on it.
		barcodeType = getIntent().getIntExtra(BARCODE_TYPE, TYPE_AFTER);
		initTitleView();
		initView();
		// iniDate writes to billNoTv, boxNoTv and roundProgressBar, so it must run after initView.
		iniDate();
	}

	@Override
	protected void initTitleView() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText(getString(R.string.check_again));
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBar.setBtnLeftOnclickListener(this);
		// The right title button opens the add-goods picker; see the title_btn_right case in
		// click.
		titleBar.setBtnRightText(R.string.add);
		titleBar.setBtnRightOnclickListener(this);
	}

	@Override
	protected void initView() {
		positiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
		roundProgressBar = (RoundProgressBar2) findViewById(R.id.roundProBar);
		roundProgressBar.setDelivery(false);
		negativeBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
		rel1BillBarcodeText = (TextView) findViewById(R.id.barcode2Tv);
		rel2BillBarcodeText = (TextView) findViewById(R.id.barcode1Tv);
		barcodeEditText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
		barcodeEditText.requestFocus();
		barcodeEditText.setBarcodeEditActionListner(barcodeEditActionListner);
		realityBtn = (Button) findViewById(R.id.realityBtn);
		
		// isPositive is true whenever the activity is created, so each session starts in positive
		// mode.
		if(isPositive) {
			setButton(positiveBtn);
		} else {
			setButton(negativeBtn);
		}
		
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		realityBtn.setOnClickListener(this);
		// Before-allocation mode shows the counting hint instead of the default one.
		if(barcodeType == TYPE_BEFORE)//如果是配货前扫描的话
				barcodeEditText.setHint(getString(R.string.invCountingHint));
		billNoTv = (TextView) findViewById(R.id.billNoTv);
		boxNoTv = (TextView) findViewById(R.id.boxNo);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		if(barcodeType == TYPE_BEFORE){
			nextBtn.setVisibility(View.GONE);
		}
		
		rfidBtn = (TextView) findViewById(R.id.rfidBtn);
		rfidBtn.setOnClickListener(this);
		// The RFID button is shown only when ShopUtil reports RFID as enabled for this shop.
		if (ShopUtil.IsOpenRfid(getBaseContext())){
			rfidBtn.setVisibility(View.VISIBLE);
		}else{
			rfidBtn.setVisibility(View.GONE);
		}

		
	}

	/**
	 * 设置正数/负数按钮状态
	 * 
	 * @param view
	 */
	private void setButton(View view) {
		if (view != null) {
			// Only the negative button selects negative mode; any other view, including the
			// positive button, selects positive.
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

	@SuppressWarnings("unchecked")
	private void iniDate() {
		// billNo is only displayed. The lookups below use the bill number held by the first notice
		// line's notify bean.
		billNo = getIntent().getExtras().getString("billNo");
		billNoTv.setText(billNo);
		is_notice_qty = PreferenceUtils.getPrefString(getBaseContext(), "is_more_than_notice_qty", "0");
		// Transfer type 76 never allows counting past the notice quantity, whatever the preference
		// says.
		if(getIntent().getExtras().getInt("transferType")==76) {
			is_notice_qty = "0";
		}
		billTransferNtDtlDtos = (List<BillTransferNtDtlDto>) FlashIntentUtils.getInstance().getExtra();
		dao = NotifyInfoDetailDao.getInstance(getApplicationContext());
		billTransferNtBarDtlDao = DbManager.getInstance(getBaseContext()).getDao(BillTransferNtBarDtlDto.class);
		if(billTransferNtDtlDtos.size()>0) {
			// Stored box rows of this notice, keyed by the bill, shop, store and source shop of
			// the first line.
			barDtlDtos = NotifyDao.getInstance(this).getBillTransferNtBarYdDtl(
					billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo(),
					billTransferNtDtlDtos.get(0).getShopNo() , 
					billTransferNtDtlDtos.get(0).getStoreNo(),
					billTransferNtDtlDtos.get(0).getShopNoFrom());
			// No box rows yet means nothing has been counted, so any waitQty left on the lines is
			// reset to 0 before counting starts.
			if(barDtlDtos.size() == 0) {	
				for (BillTransferNtDtlDto billTransferNtDtlDto : billTransferNtDtlDtos) {
					billTransferNtDtlDto.setWaitQty(0);
					if(isNull(billTransferNtDtlDto.getDiffReason())) {
						commoditySum += billTransferNtDtlDto.getQty()-billTransferNtDtlDto.getSendQty();
					}
					
				}
			} else {
				// 已有分箱条码明细
				for (BillTransferNtDtlDto billTransferNtDtlDto : billTransferNtDtlDtos) {
					// Taken from the first box row on every pass, so it ends as that row's order
					// unit.
					orderUnitNo = barDtlDtos.get(0).getOrderUnitNo();
					if(isNull(billTransferNtDtlDto.getDiffReason())) {
						commoditySum += billTransferNtDtlDto.getQty()-billTransferNtDtlDto.getSendQty();
					}
					// waitQty is summed over all lines, including those with a diff reason, while
					// commoditySum skips those lines.
					realTransferSum+=billTransferNtDtlDto.getWaitQty();
				}
				roundProgressBar.getProgress();
				// Progress and real count both start at the restored total, e.g. 4 when the lines'
				// waitQty values add up to 4.
				updateProgress(realTransferSum, realTransferSum);
			}
		}
	
		Logger.i(TAG, "billTransferNtDtlDtos", billTransferNtDtlDtos.toString());
		try {
			// Creating the scanner can throw an Error, for example on a device without one. A
			// toast is shown and barcodeScanCommon stays null.
			barcodeScanCommon = new BarcodeScanCommon(NotifyBoxBarcodeActivity.this,false,resultListener);
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}

		// Last stored box number and sequence for this notice. This reads the first notice line,
		// so at least one line must have been handed in.
		String[] array = NotifyDao.getInstance(getBaseContext()).getLastBoxNoAndSeq(
				billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo(),
				billTransferNtDtlDtos.get(0).getShopNo() , 
				billTransferNtDtlDtos.get(0).getStoreNo(),
				billTransferNtDtlDtos.get(0).getShopNoFrom());

		boxNo = array[0];

		// An empty stored sequence starts at 1.
		if(TextUtils.isEmpty(array[1])){
			boxSeq = 1;
		}else{
			boxSeq = Integer.parseInt(array[1]);
		}
		// After-allocation mode with no stored box starts at box 1, sequence 1. Before-allocation
		// mode leaves boxNo empty and the label blank until a box code is scanned.
		if(TextUtils.isEmpty(boxNo) && barcodeType == TYPE_AFTER){
			boxNo = "1";
			boxSeq = 1;
			boxNoTv.setText(getString(R.string.boxNo) +  boxNo+ getString(R.string.order_number)+ boxSeq);
		}else if(!TextUtils.isEmpty(boxNo)){
			boxNoTv.setText(getString(R.string.boxNo) +  boxNo+getString(R.string.order_number)+ boxSeq);
		}

	}

	/**
	 * 输入条码
	 * @param barcodeStr
	 * @param mRfidInfoDto
	 * @return
	 */
	private boolean checkBarcode(String barcodeStr, NotifyRfidInfoDto mRfidInfoDto){
		try {
			// Empty input counts as a failed scan, so the caller sounds the alarm.
			if (TextUtils.isEmpty(barcodeStr)) {
				return false;
			}

			// 获取当前品牌
			if (TextUtils.isEmpty(brandStr)) {
				brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
			}

			List<GoodsSku> mList;

			// 从缓存中获取
			boolean isRfidMapHave = false;
			// During an RFID import, SKU lists are cached under "barcode-brand", so repeated tags
			// for the same item skip the database query.
			if (isHandleRfid && mRfidInfoDto != null) {
				isRfidMapHave = currentRfidSkuMap.containsKey(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
			}

			if (isRfidMapHave) {
				mList = currentRfidSkuMap.get(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
			}
			else {
				// 根据条码查找SKU
				mList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcodeStr.trim());
				if (isHandleRfid) {
					currentRfidSkuMap.put(barcodeStr.trim() + "-" + mRfidInfoDto.getBrandNo(), mList);
				}
			}


			// Unknown barcode: a toast, then a dialog whose confirm button opens
			// LocalBarcodeActivity with this barcode.
			if (mList == null || mList.size() < 1) {
				ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.barcodeNotExit), barcodeStr));
				showDeliveryDialog(barcodeStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(NotifyBoxBarcodeActivity.this,LocalBarcodeActivity.class);
						intent.putExtra("barcode", barcodeStr);
						startActivity(intent);
					}
				} );
				return false;
			}

			// Keeps only SKUs whose brand is in the cached list. If none remain, the barcode is
			// outside the transfer range and the scan fails.
			final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(mList, brandStr);

			if(skuList == null || skuList.size() < 1){
				ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.transferBarcodeNotRange), barcodeStr));
				return  false;
			}
			// One SKU is counted right away. Several SKUs, meaning the same barcode under
			// different brands, need the user to pick one.
			if (skuList.size() == 1) {
				return addGoods(barcodeStr,skuList.get(0), mRfidInfoDto);
			} else{

				// Each choice is labelled with the brand name, a newline, a colon and the goods
				// code.
				final String[] array = new String[skuList.size()];
				for (int i = 0; i < skuList.size(); i++) {
					array[i] = skuList.get(i).getGoods().getBrandName()+ "\n:" + skuList.get(i).getGoods().getCode() ;
				}

				// 重复条码，弹出弹框选择调拨商品
				updateRfidStatus(false, mRfidInfoDto);


				AlertDialog.Builder builder = new AlertDialog.Builder(NotifyBoxBarcodeActivity.this);
				builder.setTitle(getString(R.string.choose_transfer_brand)+"\n("+getString(R.string.barcode)
						+ skuList.get(0).getBarcode()+")");
				// The chosen SKU is counted in this callback, which plays its own success or alarm
				// sound. This method has already returned false, so the caller has sounded the
				// alarm for the scan itself.
				builder.setItems(array, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						GoodsSku mTransferSku = skuList.get(position);
						if (mTransferSku != null) {

							if(addGoods(barcodeStr,mTransferSku,mRfidInfoDto)){
								if(barcodeScanCommon != null){
									barcodeScanCommon.notification();
								}									
							}else{
								if(barcodeScanCommon != null){
									barcodeScanCommon.notificationAlarm();
								}
							}
						} else {
							ToastUtil.toasts(getApplicationContext(), R.string.transferBarcodeNull);
						}
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}
	
	
	
	
	
	
	
	


	/**
	 * 按条码检测RFID
	 * @param barcodeStr
	 * @param mRfidInfoDto
	 * @return
	 */
	private boolean checkBarcodeByRfid(String barcodeStr, NotifyRfidInfoDto mRfidInfoDto){
		try {
			if (TextUtils.isEmpty(barcodeStr)) {
				return false;
			}

			// Tag import needs the tag record for its brand, so a missing record counts as a
			// failure at once.
			if (mRfidInfoDto == null) {
				return false;
			}

			// 获取当前品牌
			if (TextUtils.isEmpty(brandStr)) {
				brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
			}

			List<GoodsSku> mList;

			// 从缓存中获取
			boolean isRfidMapHave = false;
			// Same "barcode-brand" cache as checkBarcode. Here the tag is known to be non-null.
			if (isHandleRfid) {
				isRfidMapHave = currentRfidSkuMap.containsKey(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
			}

			if (isRfidMapHave) {
				mList = currentRfidSkuMap.get(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
			}
			else {
				mList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcodeStr.trim());
				if (isHandleRfid) {
					currentRfidSkuMap.put(barcodeStr.trim() + "-" + mRfidInfoDto.getBrandNo(), mList);
				}
			}


			// Unlike checkBarcode, a miss shows nothing; the import task collects the tag in
			// importFailList instead.
			if (mList == null || mList.size() < 1) {
				return false;
			}

			// 只保留与RFID品牌一致的SKU
			int idx = 0;
			GoodsSku currentSKU = null;
			while (mList.size() > 0) {
				GoodsSku mSKU = mList.get(idx);
				if (mSKU.getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())) {
					currentSKU = mSKU;
					break;
				}
				else {
					mList.remove(idx);
					idx--;
				}
				idx++;
			}

			if (currentSKU == null) {
				return false;
			}

			// Only a successful count marks the tag as imported (status 2) and writes the record
			// table. addGoodsByRfid and its helpers set no tag status themselves.
			boolean isOk = addGoodsByRfid(barcodeStr,currentSKU, mRfidInfoDto);
			if (isOk) {
				updateRfidStatus(2, mRfidInfoDto, currentSKU);
			}
			return isOk;


		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}












	/**
	 * 添加商品 
	 * @param barcodeStr
	 * @param goodsSku
	 * @param mRfidInfoDto
	 * @return
	 */
	private boolean addGoods(String barcodeStr,GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto){
		if (goodsSku != null) {
			boolean isHave = true;
			// Walks the notice lines looking for the scanned SKU. When the SKU is not found, only
			// the last index acts. In negative mode the scan is refused. In
			// positive mode isHave is cleared so the SKU can be offered as a new line.
			if (!ListUtils.isEmpty(billTransferNtDtlDtos)) {
				for (int i = 0; i < billTransferNtDtlDtos.size(); i++) {
					BillTransferNtDtlDto billTransferNtDtlDto = billTransferNtDtlDtos.get(i);
					// Lines are matched on SKU id against the scanned SKU. Only the first matching
					// line is used, because every branch below returns or breaks.
					if (billTransferNtDtlDtos.get(i).getSkuNo().equals(goodsSku.getId())) {
						// The line takes the SKU's plate code on every match, even when the scan
						// is later refused.
						billTransferNtDtlDto.setPlateCode(goodsSku.getGoods().getPlateCode());
						// 如果明细里面通知单单据状态的状态是已完结|已关闭，则不建单
						if(billTransferNtDtlDto.getStatus() == 1){
							ToastUtil.toasts(getApplicationContext(), getString(R.string.GoodEnd));
							return false;
						}
						
						// The first accepted line fixes the order unit for the rest of the
						// session.
						if (TextUtils.isEmpty(orderUnitNo)) {
							orderUnitNo = billTransferNtDtlDto.getOrderUnitNo();
						}
						if (!orderUnitNo
								.equals("")&&!orderUnitNo.equals(billTransferNtDtlDto.getOrderUnitNo())) {
							ToastUtil.toastL(getApplicationContext(),
									getString(R.string.Notify_orderUnitNo_diff));
							return false;
						}
						if (isPositive) {

							// 如果不允许超通知单上限
							if(is_notice_qty.equals("0") &&
									billTransferNtDtlDtos.get(i).getWaitQty() >=
									billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty()){
								ToastUtil.toasts(getApplicationContext(), getString(R.string.NotifyFromNumNotBigNotify));
								break;
							}

							// The line count, progress ring, running total and history are updated
							// before the box row. The box row's result does not change the true
							// returned below.
							billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getWaitQty() + 1);
							int progress = roundProgressBar.getProgress() + 1;
							realTransferSum += 1;
							updateProgress(progress,realTransferSum);
							updateScanHistory(goodsSku);
							// Adds the unit to the row for the current box and this SKU, or
							// creates that row from line i.
							addbillTransferNtBarYdDto(barcodeStr, billTransferNtDtlDto.getNotifyBean().getBillNo(), 
									billTransferNtDtlDto.getShopNo(), 
									billTransferNtDtlDto.getStoreNo(), 
									billTransferNtDtlDto.getShopNoFrom(), 
									boxNo, 
									goodsSku,i, mRfidInfoDto);
	

							
							//如果有差异原因，并且等于或者大于
							if (!TextUtils.isEmpty(billTransferNtDtlDtos.get(i).getDiffReason()) && 
									billTransferNtDtlDtos.get(i).getWaitQty() >= 
									billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty()) {
								//清空差异原因
								billTransferNtDtlDtos.get(i).setDiffReason(null);
								// Reached when the line has a diff reason and its waitQty has
								// reached qty minus sendQty. The reason is cleared on the line and
								// the line is passed to setTransferNtBarYdDtlDiffReason.
								NotifyDao.getInstance(getApplicationContext()).setTransferNtBarYdDtlDiffReason( billTransferNtDtlDtos.get(i));
								
							}
							return true;
							
						}else {
								// The line goes down only if a bar row of this box and SKU was taken down too.
								if (billTransferNtDtlDtos.get(i).getWaitQty() > 0
										&& addbillTransferNtBarYdDto(barcodeStr, billTransferNtDtlDto.getNotifyBean().getBillNo(), 
											billTransferNtDtlDto.getShopNo(), 
											billTransferNtDtlDto.getStoreNo(), 
											billTransferNtDtlDto.getShopNoFrom(), 
											boxNo, 
											goodsSku,i, mRfidInfoDto)) {
									// Line, ring and total go down only after the box row has been
									// reduced, so the two counts stay equal.
									billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getWaitQty() - 1);
									int progress = roundProgressBar.getProgress() - 1;
									realTransferSum -= 1;
									updateProgress(progress,realTransferSum);
									updateScanHistory(goodsSku);
									return true;
								} else {
									// Shown when the line is already at 0 or the current box holds
									// none of this SKU.
									ToastUtil.toasts(getApplicationContext(), getString(R.string.GoodAddNumZero));
								}
						}
						// A matched line that was not counted ends the loop here; the method then
						// returns false.
						break;
					} else {
						// Only the last index acts on a miss, so a SKU matching no line is handled
						// once, after every line has been checked.
						if (i == billTransferNtDtlDtos.size() - 1) {
							if (!isPositive) {
								ToastUtil.toasts(getApplicationContext(), getString(R.string.GoodNoNotify));
								return false;
							} else {
								isHave = false;
							}
							break;
						}

					}

				}
				if (!isHave) {
					// Adding a SKU that is not on the notice is offered only when overrun is
					// allowed; otherwise the scan is refused with a toast.
					if(is_notice_qty.equals("1")){
						updateRfidStatus(false, mRfidInfoDto);
						final GoodsSku goodsSkuToAdd = goodsSku;
						AlertDialog dialog = AlertDialogUtil.createTwonBtnDialog(NotifyBoxBarcodeActivity.this, new AlertDialogUtil.TwoBtnCallBack() {
							@Override
							public void ok() {
								// Runs only on confirmation. It appends a notice line and its box
								// row with one unit, and the progress goes up by one.
								updateOrInsertTransferBean(barcodeStr,goodsSkuToAdd, mRfidInfoDto);//添加到通知单明细中
							}
							@Override
							public void cancel() {
							}
						}, getString(R.string.remind), String.format(getString(R.string.GoodNoNotifyIsAdd), barcodeStr), 
								getString(R.string.sure), getString(R.string.cannel));
						dialog.show();
			
					}else {
						ToastUtil.toasts(getApplicationContext(), getString(R.string.GoodNoNotify));
					}

				}
			}
		} else {
			ToastUtil.toasts(getApplicationContext(), getString(R.string.NotGoodsMsg));
		}
		return false;
	}
	
	
	
	
	/**
	 * 通过RFID添加商品 
	 * @param barcodeStr
	 * @param goodsSku
	 * @param mRfidInfoDto
	 * @return
	 * @throws SQLException 
	 */
	private boolean addGoodsByRfid(String barcodeStr,GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto) throws SQLException{
		// This local value shadows the field, so inside this method the cap check below can never stop the
		// increment. A SKU that has no notice line is also always appended as a new line instead
		// of being refused.
		String is_notice_qty = "1";
		if (goodsSku != null) {
			boolean isHave = true;
			if (!ListUtils.isEmpty(billTransferNtDtlDtos)) {
				for (int i = 0; i < billTransferNtDtlDtos.size(); i++) {
					BillTransferNtDtlDto billTransferNtDtlDto = billTransferNtDtlDtos.get(i);
					// Same SKU matching as addGoods. Failures here show no toast, because the tag
					// is listed in the failure dialog instead.
					if (billTransferNtDtlDtos.get(i).getSkuNo().equals(goodsSku.getId())) {
						billTransferNtDtlDto.setPlateCode(goodsSku.getGoods().getPlateCode());
						// 如果明细里面通知单单据状态的状态是已完结|已关闭，则不建单
						if(billTransferNtDtlDto.getStatus() == 1){
							return false;
						}
						
						if (TextUtils.isEmpty(orderUnitNo)) {
							orderUnitNo = billTransferNtDtlDto.getOrderUnitNo();
						}
						if (!orderUnitNo.equals("")&&!orderUnitNo.equals(billTransferNtDtlDto.getOrderUnitNo())) {
							return false;
						}
						if (isPositive) {

							// 如果不允许超通知单上限
							if(is_notice_qty.equals("0") &&
									billTransferNtDtlDtos.get(i).getWaitQty() >=
									billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty()){
								return false;
							}

							// Counted before the box row is written. The returned value is the box
							// row result, so a tag can fail after the line has already gone up.
							billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getWaitQty() + 1);
							int progress = roundProgressBar.getProgress() + 1;
							realTransferSum += 1;
							updateProgress(progress,realTransferSum);
							updateScanHistory(goodsSku);
							boolean isOk = addbillTransferNtBarYdDtoByRfid(barcodeStr, billTransferNtDtlDto.getNotifyBean().getBillNo(), 
									billTransferNtDtlDto.getShopNo(), 
									billTransferNtDtlDto.getStoreNo(), 
									billTransferNtDtlDto.getShopNoFrom(), 
									boxNo, 
									goodsSku,i, mRfidInfoDto);
	

							
							//如果有差异原因，并且等于或者大于
							if (!TextUtils.isEmpty(billTransferNtDtlDtos.get(i).getDiffReason()) && 
									billTransferNtDtlDtos.get(i).getWaitQty() >= 
									billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty()) {
								//清空差异原因
								billTransferNtDtlDtos.get(i).setDiffReason(null);
								NotifyDao.getInstance(getApplicationContext()).setTransferNtBarYdDtlDiffReason( billTransferNtDtlDtos.get(i));
								
							}
							
							return isOk;
							
						} else {
								// 数量大于0才能减
								if (billTransferNtDtlDtos.get(i).getWaitQty() > 0
										&& addbillTransferNtBarYdDtoByRfid(barcodeStr, billTransferNtDtlDto.getNotifyBean().getBillNo(), 
											billTransferNtDtlDto.getShopNo(), 
											billTransferNtDtlDto.getStoreNo(), 
											billTransferNtDtlDto.getShopNoFrom(), 
											boxNo, 
											goodsSku,i, mRfidInfoDto)) {
									billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getWaitQty() - 1);
									int progress = roundProgressBar.getProgress() - 1;
									realTransferSum -= 1;
									updateProgress(progress,realTransferSum);
									updateScanHistory(goodsSku);
									return true;
								}
							return false;
						}
						
					} else {
						if (i == billTransferNtDtlDtos.size() - 1) {
							if (!isPositive) {
								return false;
							} else {
								isHave = false;
							}
							
							break;
						}

					}

				}
				
				if (!isHave) {
					
					if(is_notice_qty.equals("1")){

						// Appends a notice line with one unit. SQLException propagates to
						// checkBarcodeByRfid, which catches it and reports failure.
						return updateOrInsertTransferBeanByRfid(barcodeStr,goodsSku, mRfidInfoDto);//添加到通知单明细中
			
					} 

				}
				
			}
		}
		return false;
	}
	
	
	
	
	
	/**
	 * Goes through mHandler, so the history views are changed on the handler's thread even when
	 * this is called from the import task.
	 */
	private void updateScanHistory(GoodsSku goodsSku) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = UPDATE_HISTORY_TEXT_VIEW;
			msg.obj = goodsSku;
			mHandler.sendMessage(msg);
		}
	}






	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			// Before-allocation mode needs a box before goods can be added from the picker.
			if(barcodeType == TYPE_BEFORE && TextUtils.isEmpty(boxNo)){
				//boxNo为空
				ToastUtil.toastL(this, getString(R.string.boxNoRemind));
				return;
			}
			// Picker results go through manual counting, so the import flag is reset before it
			// opens.
			isHandleRfid = false;
			BillTransferNtDtlDto bean = billTransferNtDtlDtos.get(0);
			Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
			intent.setAction("notifyBarcode");
			intent.putExtra("intent_bill_type", bean.getBillType());
			String toNo = "";
			// Bill type 1317 sends the shop number as destination, 1319 the store number, and any
			// other type an empty string.
			if (bean.getBillType() == 1317) {
				toNo = bean.getShopNo();
			} else if (bean.getBillType() == 1319) {
				toNo = bean.getStoreNo();
			}
			intent.putExtra("intent_bill_no_to", toNo);
			// Request code 0; onActivityResult sends the chosen SKUs through checkBoxNo.
			startActivityForResult(intent,0);
			break;
		case R.id.realityBtn:
			// Hands the changed lines back through FlashIntentUtils and closes with result code
			// 10.
			FlashIntentUtils.getInstance().putExtra(billTransferNtDtlDtos);
			setResult(10);
			finish();
			break;
		case R.id.nextBtn:
			// Moves to the next box only when the current box already holds a non-closed row, so
			// an empty box is never left behind.
			if(!getBoxIsNull(boxNo)){
				int box = 0;
				try {
					// A non-numeric box number fails to parse and leaves box at 0, so the next box
					// becomes 1. Example: "3" becomes "4" with sequence 4.
					box = Integer.parseInt(boxNo);
				} catch (Exception e) {
				}
				box = ++box;
				boxNo = String.valueOf(box);
				// In this path the sequence always equals the numeric box number.
				boxSeq = box;
				boxNoTv.setText(getString(R.string.boxNo) +  boxNo+getString(R.string.order_number)+ boxSeq);
			}
			break;
		case R.id.positiveBtn:
			setButton(v);
			break;
		case R.id.negativeImgBtn:
			setButton(v);
			break;
		case R.id.rfidBtn:				
			// RFID import also needs a box in before-allocation mode, because imported rows take
			// the current boxNo.
			if(barcodeType == TYPE_BEFORE && TextUtils.isEmpty(boxNo)){
				//boxNo为空
				ToastUtil.toastL(this, getString(R.string.boxNoRemind));
				return;
			}
			toWhichRFID();
			break;
		default:
			break;
		}

	}

	private OnScanResultListener resultListener=new OnScanResultListener(){

		@Override
		public void onResult(String barcodeStr) {
			// Scans are not handled while the RFID import dialog is showing.
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				return;
			}
			// Hardware scans are manual counts, so the import flag is reset before the scan is
			// handled.
			isHandleRfid = false;
			checkBoxNo(barcodeStr.trim());
		}

	};
	
	/**
	 * commoditySum is sent on every call, so the ring always shows progress, real count and
	 * expected total together.
	 */
	protected void updateProgress(int progress,int realTransferCount){
		roundProgressBar.setProgress(progress);
		roundProgressBar.setRealReceiver(realTransferCount);
		roundProgressBar.setShoudreceiver(commoditySum);
	};

	BarcodeEditText.BarcodeEditActionListner barcodeEditActionListner = new BarcodeEditText.BarcodeEditActionListner() {

		@Override
		public void result() {
			// Typed barcodes also reset the import flag; empty input is ignored without any sound.
			isHandleRfid = false;
			String barcode = barcodeEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(barcode)) {
				checkBoxNo(barcode.trim());
				return;
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		// The scanner follows the activity lifecycle when it exists.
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

		// The SKU cache is dropped with the activity.
		if (currentRfidSkuMap != null) {
			currentRfidSkuMap.clear();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 1 comes from the RFID pages. Any other OK result here comes from the
			// add-goods picker, whose chosen SKUs arrive through FlashIntentUtils.
			if (requestCode == 1) {
				handleRfidResult();
			}
			else {
				isHandleRfid = false;
				@SuppressWarnings("unchecked")
				List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
				Logger.i(TAG, "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
				// Each chosen barcode goes through the normal scan path, so each adds one unit and
				// plays a scan sound.
				for(GoodsSku goodsSku : ischeckedGoodsSkus){
					String barcode = goodsSku.getBarcode();
					if(!TextUtils.isEmpty(barcode)){
						Logger.i(TAG, "barcode", barcode);
						checkBoxNo(barcode);
					}
				}
			}
		}
	}
	
	
	/**
	 * 更新数据，或者添加到数据表中
	 * 
	 * @param barcodeStr
	 */
	private void updateOrInsertTransferBean(String barcodeStr,GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto) {
		if(goodsSku!=null){
			try {
				updateOrInsertTransferBeanToDb(barcodeStr,goodsSku, mRfidInfoDto);
				// Progress goes up by one once the write returns without an exception.
				int progress = roundProgressBar.getProgress() + 1;
				realTransferSum += 1;
				updateProgress(progress,realTransferSum);
				updateScanHistory(goodsSku);
			} catch (SQLException e) {
				// A database error is only logged; progress stays as it was.
				e.printStackTrace();
			}
		}else{
			ToastUtil.toasts(getApplicationContext(), getString(R.string.Notify_add_goods_fail));
		}
	}



	
	
	/**
	 * 更新数据，或者添加到数据表中
	 * 
	 * @param barcodeStr
	 */
	private boolean updateOrInsertTransferBeanByRfid(String barcodeStr,GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto) throws SQLException {
		if(goodsSku!=null){

			// Unlike updateOrInsertTransferBean, errors propagate to the import task's counting
			// call.
			updateOrInsertTransferBeanToDb(barcodeStr,goodsSku, mRfidInfoDto);
			int progress = roundProgressBar.getProgress() + 1;
			realTransferSum += 1;
			updateProgress(progress,realTransferSum);
			updateScanHistory(goodsSku);
			return true;
		}
		return false;
	}
	
	
	private void updateOrInsertTransferBeanToDb(String barcodeStr, GoodsSku goodsSku, NotifyRfidInfoDto mRfidInfoDto) throws SQLException {
		Logger.i(TAG, "insertNewDelivery");
		// Always inserts a new line; no existing line is updated here.
		insertNewTransferBeanToDb(barcodeStr, goodsSku, mRfidInfoDto);
	}



	/**
	 * 保存新的通知单明细数据
	 * 
	 * @param barcodeStr
	 * @return
	 * @throws SQLException 
	 */
	private boolean insertNewTransferBeanToDb(String barcodeStr,  GoodsSku goodsSku,NotifyRfidInfoDto mRfidInfoDto) throws SQLException {
		Logger.i(TAG, "插入新数据");
		BillTransferNtDtlDto billTransferNtDtlDto = new BillTransferNtDtlDto();
		Goods good = null;
		try {
			// A failure to read the SKU's goods ends the insert with false before anything is
			// written.
			good = goodsSku.getGoods();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Header fields come from the first notice line; goods, colour, size and brand come from
		// the SKU.
		BillTransferNtDtlDto first = billTransferNtDtlDtos.get(0);
		if (isPositive) {
			billTransferNtDtlDto.setBillType(first.getBillType());
			billTransferNtDtlDto.setBillTypeName(first.getBillTypeName());
			billTransferNtDtlDto.setBrandName(good.getBrandName());
			billTransferNtDtlDto.setBrandNo(good.getBrandNo());
			billTransferNtDtlDto.setBoxNo(boxNo);
			billTransferNtDtlDto.setBoxSeq(boxSeq);
			billTransferNtDtlDto.setCategoryNo(good.getCategoryNo());
			billTransferNtDtlDto.setColorName(good.getColorName());
			billTransferNtDtlDto.setColorNo(good.getColorNo());
			billTransferNtDtlDto.setCost(0f);
			billTransferNtDtlDto.setDiffQty(0);
			billTransferNtDtlDto.setDiffReason("");
			billTransferNtDtlDto.setDiscount(0);
			// Each new line gets a fresh dashless UUID as its id.
			billTransferNtDtlDto.setId(getCreateUUID());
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
			// qty and sendQty are 0 and waitQty is 1, so the line exists only because of this scan
			// and adds nothing to commoditySum.
			billTransferNtDtlDto.setQty(0);

			billTransferNtDtlDto.setQuotePrice(0f);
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
			billTransferNtDtlDto.setStatus(0);//默认
			billTransferNtDtlDto.setStatusName(first.getStatusName());
			billTransferNtDtlDto.setStoreName(first.getStoreName());
			billTransferNtDtlDto.setStoreNameFrom(first.getStoreNameFrom());
			billTransferNtDtlDto.setStoreNo(first.getStoreNo());
			billTransferNtDtlDto.setStoreNoFrom(first.getStoreNoFrom());
			
			billTransferNtDtlDto.setWaitQty(1);
			billTransferNtDtlDto.setWaitQtys(1);
			billTransferNtDtlDto.setPlateCode(goodsSku.getGoods().getPlateCode());
			// Appended to the in-memory list before saving, so the next scan of this SKU matches
			// it in addGoods.
			billTransferNtDtlDtos.add(billTransferNtDtlDto);
			dao.createOrUpdate(billTransferNtDtlDto);

			// The matching box row is built from the new line, so it shares the line's id.
			insertNewbillTransferNtBarYdToDb(billTransferNtDtlDto, mRfidInfoDto, goodsSku);

			
			return true;
		} else {
			// In negative mode nothing is written; the toast is skipped during an import, where
			// the tag is listed as failed instead.
			if(!isHandleRfid){
				showToast(getString(R.string.NotifyNoDetailNotDelete));
			}
			
		}
		return false;

	}

	/**
	 * 更新之前明细的发货数量
	 * 
	 * @param i
	 */
	private void updateOldTransferDetail(int i) {


		// Positive mode adds one to sendQty and saves the line. Negative mode takes one off only
		// while sendQty is at least 1; otherwise it shows a toast.
		if (isPositive) {
			billTransferNtDtlDtos.get(i)
					.setSendQty(billTransferNtDtlDtos.get(i).getSendQty() + 1);
			dao.update(billTransferNtDtlDtos.get(i));
		} else {

			if(billTransferNtDtlDtos.get(i).getSendQty() >= 1){
				billTransferNtDtlDtos.get(i)
				.setSendQty(billTransferNtDtlDtos.get(i).getSendQty() - 1);
				dao.update(billTransferNtDtlDtos.get(i));
			}else{
				showToast("此条码的商品数量为0，无法继续删除");
			}

		}

	}

	/**
	 * 产生UUID
	 * 
	 * @return
	 */
	private String getCreateUUID() {
		// Random UUID with its dashes removed, giving 32 hex characters, used as a row id.
		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString().replace("-", "");
		Logger.d("debug", "----->UUID" + uuid);
		return uniqueId;
	}

	/**
	 * 提示修改箱号
	 * @param barcode
	 */
	private void showChangeBoxNo(final String barcode) {
		AlertDialog dialog = AlertDialogUtil.createTwonBtnDialog(this, new AlertDialogUtil.TwoBtnCallBack(){
			@Override
			public void ok() {
				// boxNo is set before getBoxSeqMax runs, because that method looks up rows by the
				// current box.
				boxNo = barcode;
				boxSeq = getBoxSeqMax();
				boxNoTv.setText(getString(R.string.boxNo) +  boxNo+" "+getString(R.string.order_number)+ boxSeq);
			}
			@Override
			public void cancel() {
			}
		}, getResString(R.string.remind), getString(R.string.switch_boxNo)+barcode+"？", getResString(R.string.sure), getResString(R.string.cancle));
		dialog.show();
	}
	private void checkBoxNo(String barcode){
		// 如果是分箱
		if(barcodeType != TYPE_AFTER && isPositive){
			boolean isBoxNo = BoxNoUtil.isShopBoxNo(getBaseContext(), barcode);
			if(isBoxNo){
				// 箱号编号
				if(TextUtils.isEmpty(boxNo)){
					boxNo = barcode;
					boxSeq = getBoxSeqMax();
					boxNoTv.setText(getString(R.string.boxNo) +  boxNo+"  "+getString(R.string.order_number)+ boxSeq);
				}else if(!boxNo.equals(barcode)){
					// 切换箱号
					showChangeBoxNo(barcode);
				}
			}else{
				// 商品编号
				if(TextUtils.isEmpty(boxNo)){
					ToastUtil.toastL(this, getString(R.string.boxNoRemind));
				}else{
					// Manual scans pass no tag. The result chooses between the success sound and
					// the alarm.
					if(checkBarcode(barcode, null)){
						if(barcodeScanCommon != null){
							barcodeScanCommon.notification();
						}
					}else{
						if(barcodeScanCommon != null){
							barcodeScanCommon.notificationAlarm();
						}
					}
				}
			}
		}else{
			if(checkBarcode(barcode, null)){
				if(barcodeScanCommon != null){
					barcodeScanCommon.notification();
				}
			}else{
				if(barcodeScanCommon != null){
					barcodeScanCommon.notificationAlarm();
				}
			}
		}

	}
	/**
	 * Returns the stored sequence of the current box when a non-closed row has it. Otherwise it
	 * returns one more than the largest sequence among non-closed rows. The seeded 0 gives 1 when
	 * there are none; for example, other boxes with sequences 1 and 3 give 4.
	 */
	private int getBoxSeqMax(){
		List<Integer> BoxSeqList = new ArrayList<Integer>();
		BoxSeqList.add(0);
		for (BillTransferNtBarDtlDto billTransferNtBarDtlDto : barDtlDtos) {
			if(billTransferNtBarDtlDto.getBoxNo() != null && billTransferNtBarDtlDto.getBoxNo().equals(boxNo) && 
					(billTransferNtBarDtlDto.getStatus() != 1) ){
				// The first non-closed row of the current box decides, even if rows read earlier
				// held larger sequences.
				return billTransferNtBarDtlDto.getBoxSeq();
			}else if(billTransferNtBarDtlDto.getBoxSeq() != null && billTransferNtBarDtlDto.getStatus() != 1){
				BoxSeqList.add(billTransferNtBarDtlDto.getBoxSeq());
			}
		}
		int max = Collections.max(BoxSeqList);
		return max+1;
	}
	//箱号是否为空
	private boolean getBoxIsNull(String boxno){
		// Stays true unless some non-closed row (status other than 1) has this box number.
		boolean BoxIsBull =true;
		for (BillTransferNtBarDtlDto billTransferNtBarDtlDto : barDtlDtos) {
			if(!TextUtils.isEmpty(billTransferNtBarDtlDto.getBoxNo()) && 
					billTransferNtBarDtlDto.getBoxNo().equals(boxno) && 
					(billTransferNtBarDtlDto.getStatus() != 1) ){
				BoxIsBull = false;
				break;
			}
		}
		return BoxIsBull;
	}
	/**
	 * Books one unit to a box row: an existing row for this box and SKU is changed and saved;
	 * otherwise a new row is created from notice line index. Returns whether a unit was booked.
	 */
	public boolean addbillTransferNtBarYdDto(String barcodeStr,String billNo, String shopNo, 
			String storeNo, String shopNoFrom, 
			String BoxNo, GoodsSku goodsSku,
			int index, NotifyRfidInfoDto mRfidInfoDto){
		boolean isHave = true;
		// A null box is compared as the empty string against the stored rows.
		if(BoxNo== null ){
			BoxNo = "";
		}
		// Looks for the row with this box and SKU. Positive mode adds one to it. Negative mode
		// takes one off, but only above zero. If no row matches, or a matching row is already at
		// zero, the loop ends with isHave false and falls through to the insert. That insert
		// writes nothing in negative mode and returns false.
		for (int i = 0; i < barDtlDtos.size(); i++) {
			BillTransferNtBarDtlDto billTransferNtBarYdDto = barDtlDtos.get(i);
			if (billTransferNtBarYdDto.getBoxNo().equals(BoxNo) && billTransferNtBarYdDto.getSkuNo().equals(goodsSku.getId())){
				// 如果是正数
				if(isPositive){
					billTransferNtBarYdDto.setWaitQty(billTransferNtBarYdDto.getWaitQty() + 1);
					try {
						
						billTransferNtBarDtlDao.createOrUpdate(billTransferNtBarYdDto);
						updateRfidStatus(2, mRfidInfoDto, goodsSku);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return true;
				} else {

					//判断是否是负数
					if (billTransferNtBarYdDto.getWaitQty() > 0) {
						billTransferNtBarYdDto.setWaitQty(billTransferNtBarYdDto.getWaitQty() - 1);
						try {
							billTransferNtBarDtlDao.createOrUpdate(billTransferNtBarYdDto);
							updateRfidStatus(2, mRfidInfoDto, goodsSku);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						return true;
					}
				}

			}
			if (i == barDtlDtos.size() - 1) {
				isHave = false;
			}
		}
		// On an empty list the loop never runs and isHave stays true, so the size check sends that
		// case to the insert as well.
		if (barDtlDtos.size()==0 || !isHave) {
			try {
				return insertNewbillTransferNtBarYdToDb(barcodeStr, goodsSku, index, mRfidInfoDto);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	
	/**
	 * 按条码添加分箱
	 * @param barcodeStr
	 * @param billNo
	 * @param shopNo
	 * @param storeNo
	 * @param shopNoFrom
	 * @param BoxNo
	 * @param goodsSku
	 * @param index
	 * @param mRfidInfoDto
	 * @return
	 * @throws SQLException
	 */
	public boolean addbillTransferNtBarYdDtoByRfid(String barcodeStr,String billNo, String shopNo, 
			String storeNo, String shopNoFrom, 
			String BoxNo, GoodsSku goodsSku,
			int index, NotifyRfidInfoDto mRfidInfoDto) throws SQLException{

		// Matches rows in the same way as addbillTransferNtBarYdDto, but save errors propagate to
		// the caller, no tag status is set, and a successful removal also calls deleteRfidByEPC
		// with the tag's EPC.
		boolean isHave = true;
		if(BoxNo== null ){
			BoxNo = "";
		}
		for (int i = 0; i < barDtlDtos.size(); i++) {
			BillTransferNtBarDtlDto billTransferNtBarYdDto = barDtlDtos.get(i);
			if (billTransferNtBarYdDto.getBoxNo().equals(BoxNo) && billTransferNtBarYdDto.getSkuNo().equals(goodsSku.getId())){
				// 如果是正数
				if(isPositive){
					billTransferNtBarYdDto.setWaitQty(billTransferNtBarYdDto.getWaitQty() + 1);

						
					billTransferNtBarDtlDao.createOrUpdate(billTransferNtBarYdDto);
			
					return true;
				} else {

					//判断是否是负数
					if (billTransferNtBarYdDto.getWaitQty() > 0) {
						billTransferNtBarYdDto.setWaitQty(billTransferNtBarYdDto.getWaitQty() - 1);
					
						billTransferNtBarDtlDao.createOrUpdate(billTransferNtBarYdDto);
				
						// The tag is non-null on this path, because checkBarcodeByRfid returns
						// early without one.
						deleteRfidByEPC(billNo, mRfidInfoDto.getEpc());
						return true;
					}
				}

			}
			if (i == barDtlDtos.size() - 1) {
				isHave = false;
			}
		}
		if (barDtlDtos.size()==0 || !isHave) {
			return insertNewbillTransferNtBarYdToDb(barcodeStr, goodsSku, index, mRfidInfoDto);
		}
		
		return false;
	}
	/***
	 * 根据通知单明细插入新的分箱条码数据
	 * @param barcodeStr
	 * @param goodsSku
	 * @param index
	 * @throws SQLException 
	 */
	private boolean insertNewbillTransferNtBarYdToDb(String barcodeStr,  GoodsSku goodsSku, int index, NotifyRfidInfoDto mRfidInfoDto) throws SQLException {
		Logger.i(TAG, "插入新数据");
		// Builds a new box row from notice line index. It gets a fresh id, Ids pointing back to
		// the line's id, the current box and sequence, and one unit.
		BillTransferNtBarDtlDto billTransferNtDtlDto = new BillTransferNtBarDtlDto();
		BillTransferNtDtlDto first = billTransferNtDtlDtos.get(index);

		// Negative mode writes nothing and returns false, so a removal from a box without a row
		// fails.
		if (isPositive) {
			billTransferNtDtlDto.setBillType(first.getBillType());
			billTransferNtDtlDto.setBillTypeName(first.getBillTypeName());
			billTransferNtDtlDto.setBrandName(first.getBrandName());
			billTransferNtDtlDto.setBrandNo(first.getBrandNo());
			billTransferNtDtlDto.setBoxNo(boxNo);
			billTransferNtDtlDto.setBoxSeq(boxSeq);
			billTransferNtDtlDto.setCategoryNo(first.getCategoryNo());
			billTransferNtDtlDto.setColorName(first.getColorName());
			billTransferNtDtlDto.setColorNo(first.getColorNo());
			billTransferNtDtlDto.setCost(first.getCost());
			billTransferNtDtlDto.setDiffQty(0);
			billTransferNtDtlDto.setDiffReason(first.getDiffReason());
			billTransferNtDtlDto.setDiscount(first.getDiscount());
			billTransferNtDtlDto.setId(getCreateUUID());
			billTransferNtDtlDto.setIds(first.getId());
			billTransferNtDtlDto.setInvQty(first.getInvQty());
			billTransferNtDtlDto.setItemCode(first.getItemCode());
			billTransferNtDtlDto.setItemName(first.getItemName());
			billTransferNtDtlDto.setItemNo(first.getItemNo());

			billTransferNtDtlDto.setNotifyBean(first.getNotifyBean());
	
			billTransferNtDtlDto.setOrderUnitName(first.getOrderUnitName());
			billTransferNtDtlDto.setOrderUnitNameFrom(first
					.getOrderUnitNameFrom());
			billTransferNtDtlDto.setOrderUnitNo(first.getOrderUnitNo());
			billTransferNtDtlDto.setOrderUnitNoFrom(first.getOrderUnitNoFrom());
			billTransferNtDtlDto.setQty(first.getQty());
			billTransferNtDtlDto.setQuotePrice(first.getQuotePrice());
			billTransferNtDtlDto.setReason(first.getReason());
			billTransferNtDtlDto.setRemark(first.getRemark());
			billTransferNtDtlDto.setSendQty(0);//默认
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

			// Appended before saving, so the next scan of this box and SKU finds the row and
			// increments it.
			barDtlDtos.add(billTransferNtDtlDto);

			billTransferNtBarDtlDao.createOrUpdate(billTransferNtDtlDto);

			return true;
		} else {
			return false;
		}	


	}
	
	
	

	/**
	 * Box row for a notice line created in this session. It reuses the line's id as both its own
	 * id and Ids, and copies waitQty from the line, which is 1 when called from
	 * insertNewTransferBeanToDb. Negative mode writes nothing and returns false.
	 */
	private boolean insertNewbillTransferNtBarYdToDb(BillTransferNtDtlDto BillTransferNtDtlDto, NotifyRfidInfoDto mRfidInfoDto, GoodsSku sku) throws SQLException {
		Logger.i(TAG, "插入新数据");
		BillTransferNtBarDtlDto billTransferNtDtlDto = new BillTransferNtBarDtlDto();
		boolean result = false;
		if (isPositive) {
			billTransferNtDtlDto.setBillType(BillTransferNtDtlDto.getBillType());
			billTransferNtDtlDto.setBillTypeName(BillTransferNtDtlDto.getBillTypeName());
			billTransferNtDtlDto.setBrandName(BillTransferNtDtlDto.getBrandName());
			billTransferNtDtlDto.setBrandNo(BillTransferNtDtlDto.getBrandNo());
			billTransferNtDtlDto.setBoxNo(boxNo);
			billTransferNtDtlDto.setBoxSeq(boxSeq);
			billTransferNtDtlDto.setCategoryNo(BillTransferNtDtlDto.getCategoryNo());
			billTransferNtDtlDto.setColorName(BillTransferNtDtlDto.getColorName());
			billTransferNtDtlDto.setColorNo(BillTransferNtDtlDto.getColorNo());
			billTransferNtDtlDto.setCost(0f);
			billTransferNtDtlDto.setDiffQty(0);
			billTransferNtDtlDto.setDiffReason(BillTransferNtDtlDto.getDiffReason());
			billTransferNtDtlDto.setDiscount(BillTransferNtDtlDto.getDiscount());
			billTransferNtDtlDto.setId(BillTransferNtDtlDto.getId());
			billTransferNtDtlDto.setIds(BillTransferNtDtlDto.getId());
			billTransferNtDtlDto.setInvQty(0);
			billTransferNtDtlDto.setItemCode(BillTransferNtDtlDto.getItemCode());
			billTransferNtDtlDto.setItemName(BillTransferNtDtlDto.getItemName());
			billTransferNtDtlDto.setItemNo(BillTransferNtDtlDto.getItemNo());

			billTransferNtDtlDto.setNotifyBean(BillTransferNtDtlDto.getNotifyBean());
	
			billTransferNtDtlDto.setOrderUnitName(BillTransferNtDtlDto.getOrderUnitName());
			billTransferNtDtlDto.setOrderUnitNameFrom(BillTransferNtDtlDto.getOrderUnitNameFrom());
			billTransferNtDtlDto.setOrderUnitNo(BillTransferNtDtlDto.getOrderUnitNo());
			billTransferNtDtlDto.setOrderUnitNoFrom(BillTransferNtDtlDto.getOrderUnitNoFrom());
			billTransferNtDtlDto.setQty(0);
			billTransferNtDtlDto.setQuotePrice(0f);
			billTransferNtDtlDto.setReason(BillTransferNtDtlDto.getReason());
			billTransferNtDtlDto.setRemark(BillTransferNtDtlDto.getRemark());
			billTransferNtDtlDto.setSendQty(0);//默认
			billTransferNtDtlDto.setSeqId(0);
			billTransferNtDtlDto.setShopName(BillTransferNtDtlDto.getShopName());
			billTransferNtDtlDto.setShopNameFrom(BillTransferNtDtlDto.getShopNameFrom());
			billTransferNtDtlDto.setShopNo(BillTransferNtDtlDto.getShopNo());
			billTransferNtDtlDto.setShopNoFrom(BillTransferNtDtlDto.getShopNoFrom());
			billTransferNtDtlDto.setShortInvQty(0);
			billTransferNtDtlDto.setSizeKind(BillTransferNtDtlDto.getSizeKind());
			billTransferNtDtlDto.setSizeNo(BillTransferNtDtlDto.getSizeNo());
			billTransferNtDtlDto.setSizeNoQtys(BillTransferNtDtlDto.getSizeNoQtys());
			billTransferNtDtlDto.setSkuNo(BillTransferNtDtlDto.getSkuNo());
			billTransferNtDtlDto.setStatus(BillTransferNtDtlDto.getStatus());
			billTransferNtDtlDto.setStatusName(BillTransferNtDtlDto.getStatusName());
			billTransferNtDtlDto.setStoreName(BillTransferNtDtlDto.getStoreName());
			billTransferNtDtlDto.setStoreNameFrom(BillTransferNtDtlDto.getStoreNameFrom());
			billTransferNtDtlDto.setStoreNo(BillTransferNtDtlDto.getStoreNo());
			billTransferNtDtlDto.setStoreNoFrom(BillTransferNtDtlDto.getStoreNoFrom());
			
			// The box row starts with the new line's counts, so line and row agree at one unit.
			billTransferNtDtlDto.setWaitQty(BillTransferNtDtlDto.getWaitQty());
			billTransferNtDtlDto.setWaitQtys(BillTransferNtDtlDto.getWaitQtys());
			billTransferNtDtlDto.setPlateCode(BillTransferNtDtlDto.getPlateCode());

			barDtlDtos.add(billTransferNtDtlDto);

			billTransferNtBarDtlDao.createOrUpdate(billTransferNtDtlDto);

			result = true;
		}

		return result;
	}

	/**
	 * 开启本地RFID页面
	 */
	private void toRFIDActivity() {
		BillTransferNtDtlDto bean = billTransferNtDtlDtos.get(0);
		// The RFID pages need the notice's bill number; without it only a toast is shown.
		if (bean != null && !TextUtils.isEmpty(bean.getNotifyBean().getBillNo())) {

			Intent intent;
			// Device models CRUISE and CRUISE1 open the Bluetooth RFID page; every other model
			// opens RFIDActivity.
			if(Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1"))
				intent = new Intent(getApplicationContext(),BtRFIDActivity.class);
			else
				intent = new Intent(getApplicationContext(),RFIDActivity.class);
			intent.putExtra("orderNo", bean.getNotifyBean().getBillNo());
			intent.putExtra("boxNo", boxNo);
			// The store number is sent as shopNo when the first line has no shop number.
			if (TextUtils.isEmpty(bean.getShopNo())) {
				intent.putExtra("shopNo", bean.getStoreNo());
			}else{
				intent.putExtra("shopNo", bean.getShopNo());
			}
			intent.putExtra("handleType", 4);
			intent.putExtra("billType", bean.getBillType());
			// isDelete follows negative mode, so the page knows the tags are to be removed.
			intent.putExtra("isDelete", !isPositive);
			// Request code 1 sends the OK result to handleRfidResult.
			startActivityForResult(intent, 1);
		} else {
			showToast(getString(R.string.billNoDefect));
		}
	}





	/**
	 * 开启远端RFID页面
	 */
	private void toPRFIDActivity() {
		BillTransferNtDtlDto bean = billTransferNtDtlDtos.get(0);
		if (bean != null && !TextUtils.isEmpty(bean.getNotifyBean().getBillNo())) {
			// Same extras as the local page, but without billType or isDelete.
			Intent intent = new Intent(getApplicationContext(),
					PRFIDActivity.class);
			intent.putExtra("orderNo", bean.getNotifyBean().getBillNo());
			intent.putExtra("boxNo", boxNo);
			if (TextUtils.isEmpty(bean.getShopNo())) {
				intent.putExtra("shopNo", bean.getStoreNo());
			}else{
				intent.putExtra("shopNo", bean.getShopNo());
			}
			intent.putExtra("handleType", 4);
			startActivityForResult(intent, 1);
		} else {
			showToast(getString(R.string.billNoDefect));
		}

	}






	/**
	 * 参数分发RFID
	 */
	@SuppressWarnings("deprecation")
	private void toWhichRFID() {
		// Preference 1 opens the local RFID page, 2 the remote one, and any other value only shows
		// a toast.
		int rfidCode = PreferenceUtils.getPrefInt(this, "is_open_rfid", -1);
		if (rfidCode == 1) {
			toRFIDActivity();
		} else if (rfidCode == 2) {
			toPRFIDActivity();
		} else {
			showToast(getString(R.string.no_dispose_parameter));
		}
	}








	/**
	 * 处理RFID扫描返回结果
	 */
	private void handleRfidResult() {
		// The import runs as a MyTask through ThreadUtils.
		ThreadUtils.getInstance().execuse(new MyTask(NotifyBoxBarcodeActivity.this));
	}

	class MyTask extends Task{
		/**
		 * Tags of the current import: read from the RFID table in positive mode, or taken from the
		 * returned list in negative mode.
		 */
		private List<NotifyRfidInfoDto> dbDataList;

		public MyTask(Context context) {
			super(context);
		}
		@Override
		public void onstart() {
			super.onstart();
			// The dialog is created once and reused. It cannot be cancelled, and while it shows
			// resultListener drops hardware scans.
			if (loadDBDialog == null) {
				loadDBDialog = new CommonProDialog(NotifyBoxBarcodeActivity.this);
				loadDBDialog.setCancelable(false);
				loadDBDialog.setTitle(getString(R.string.dataLoading));
			}
			if (!loadDBDialog.isShowing()) {
				loadDBDialog.show();
			}
		}
		@SuppressWarnings("unchecked")
		@Override
		public void doInBackground() {
			String orderNo = billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo();

			// 正数：从数据库导入，不能使用返回的list
			if (isPositive) {


				// Unimported tags are queried by order number and the first line's shop number, or
				// its store number when the shop is empty.
				if (TextUtils.isEmpty(billTransferNtDtlDtos.get(0).getShopNo())) {
					dbDataList = NotifyRfidDbManager.getInstance(NotifyBoxBarcodeActivity.this)
							.queryUnimportData(orderNo,billTransferNtDtlDtos.get(0).getStoreNo());
				}else{
					dbDataList = NotifyRfidDbManager.getInstance(NotifyBoxBarcodeActivity.this)
							.queryUnimportData(orderNo,billTransferNtDtlDtos.get(0).getShopNo());

				}


			}
			// 负数：使用返回的list，从该list找删除的数据
			else{
				// Negative mode uses the tag list that the RFID page returned through
				// FlashIntentUtils.
				dbDataList = (List<NotifyRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
			}

			if (dbDataList != null && dbDataList.size() > 0) {
				// Turning the flag on makes the shared counting methods cache SKU lists and write
				// tag status. It stays on until a manual scan resets it.
				isHandleRfid = true;
				currentRfidList.clear();
				importRfidCount = 0;
				currentRfidList.addAll(0, dbDataList);
				rfidCount = currentRfidList.size();
				importFailList.clear();
				// The cache is cleared so SKU lists from an earlier import are not reused.
				currentRfidSkuMap.clear();

				long time = System.currentTimeMillis();
				// Auto-commit is switched off for the box-row DAO during the loop;
				// DbManager.commit runs in the finally block even when a tag throws.
				DbManager.setAutoCommit(billTransferNtBarDtlDao, false);
				try {
				for (NotifyRfidInfoDto rfidData : dbDataList) {
					// Tags without parsed detail are skipped and count neither as imported nor as
					// failed.
					if(rfidData != null && !TextUtils.isEmpty(rfidData.getParsedDetail())){
						// The tag's parsed detail is used as the barcode.
						boolean importResult = checkBarcodeByRfid(rfidData.getParsedDetail(), rfidData);
						if (!importResult) {
							importFailList.add(rfidData);
						}
					}
				}

				// 清空条码扫描缓存
				currentRfidSkuMap.clear();
				} finally {
				DbManager.commit(billTransferNtBarDtlDao, null);
				}
				Log.e("RFID", "按箱通知单导入耗时：" + (System.currentTimeMillis() - time));



				try {
					// After the batch, the fail and unimported entries of this order are cleared
					// from both RFID tables.
					clearRfidFailAndUnImport(orderNo);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			else {
				// 没找到通知单内容
				showToast(getString(R.string.noDataReturn));
			}
		}
		@Override
		public void doInUI(Object obj, Integer what) {
			// The failure dialog opens only when at least one tag failed.
			if (importFailList.size() > 0) {
				showImportFinishDialog();
			}
		}
		@Override
		public void finish() {
			super.finish();
			// The dialog is dismissed when the task finishes, which lets hardware scans through
			// again.
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				loadDBDialog.dismiss();
			}
		}

	}

	private void updateRfidStatus(int status,NotifyRfidInfoDto mRfidInfoDto, GoodsSku sku) {
		// Does nothing outside an import or without a tag. Status 2 counts the tag and writes the
		// record table; then the status and the SKU's item and size numbers are stored on the tag
		// and the button label is posted, e.g. "(3/10)" after three of ten tags.
		if (isHandleRfid && mRfidInfoDto != null) {
			// 2 表示导入成功
			if (status == 2) {
				importRfidCount++;
				updateRecordRfid(mRfidInfoDto, sku);
			}
			mRfidInfoDto.setImportStatus(status);
			// 导入成功的商品补充货号、尺码
			if (sku != null) {
				mRfidInfoDto.setItemNo(sku.getItemNo());
				mRfidInfoDto.setSizeNo(sku.getSizeNo());
			}
			// The tag row is saved on every call, not only on success.
			NotifyRfidDbManager.getInstance(NotifyBoxBarcodeActivity.this).updateDto(mRfidInfoDto);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = UPDATE_RFID_BUTTON_TEXT;
				msg.obj = getString(R.string.rfidScan) + "（" + importRfidCount + "/" + rfidCount + "）";
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 更新扫描rfid记录表中数据
	 * @param mRfidInfoDto
	 * @param sku
	 */
	private void updateRecordRfid(NotifyRfidInfoDto mRfidInfoDto, GoodsSku sku) {
		// The record row is keyed by the tag's order number, EPC and shop number, with the counted
		// SKU.
		RecordRfidDbManager.getInstance(this).makeDtoToSave(mRfidInfoDto.getOrderNo(), 
				mRfidInfoDto.getEpc(), mRfidInfoDto.getShopNo(), sku);

	}








	public void updateRfidStatus(boolean isInFail,NotifyRfidInfoDto mRfidInfoDto) {
		// Sets the in-fail flag only on the in-memory tag; nothing is saved here.
		if (isHandleRfid && mRfidInfoDto != null) {
			mRfidInfoDto.setInFail(isInFail);
		}
	}

	private void handleImportFailRfid(NotifyRfidInfoDto mRfidInfoDto) {
		// Adds one tag to the failure list and shows the dialog at once, but only during an
		// import.
		if (isHandleRfid) {
			importFailList.add(mRfidInfoDto);
			showImportFinishDialog();
		}
	}

	/**
	 * SKU lists keyed by the barcode, "-" and the tag's brand number. Cleared at the start and end
	 * of each import and in onDestroy.
	 */
	private HashMap<String, List<GoodsSku>> currentRfidSkuMap = new HashMap<String, List<GoodsSku>>();
	private void showImportFinishDialog() {


		// Lists the parsed detail of each failed tag, with the failure count in the title.
		if (importFailList.size() > 0) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(NotifyBoxBarcodeActivity.this);
			CharSequence[] charSequences = new CharSequence[importFailList.size()];
			for (int i = 0, size = importFailList.size(); i < size; i++) {
				charSequences[i] = importFailList.get(i).getParsedDetail();
			}
			mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（" + importFailList.size() + ")");
			// No item listener, so the list is for display only.
			mBuilder.setItems(charSequences, null);
			AlertDialog failDialog = mBuilder.create();
			failDialog.show();
		}
	}

	/**
	 * 清除已导入过的数据
	 * @param orderNo
	 * @throws SQLException 
	 */
	private void clearRfidFailAndUnImport(String orderNo) throws SQLException {
		long time = System.currentTimeMillis();

		// Clears the fail and unimported entries of this order from the notice RFID table, then
		// from the record table.
		NotifyRfidDbManager.getInstance(NotifyBoxBarcodeActivity.this).clearFailAndUnImportByOrderNo(orderNo);

		RecordRfidDbManager.getInstance(NotifyBoxBarcodeActivity.this).clearFailAndUnImportByOrderNo(orderNo);

		Log.e("RFID", "clearRfidFailAndUnImport(" + orderNo + ")耗时：" + (System.currentTimeMillis() - time));
	}


	private void deleteRfidByEPC(String orderNo, String epc) throws SQLException {

	
	}
}
