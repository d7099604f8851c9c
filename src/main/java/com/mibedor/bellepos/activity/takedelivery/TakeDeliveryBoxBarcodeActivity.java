/*
 * Runs the box-based receiving screen for one delivery bill. It takes the bill's detail rows and
 * header from the launching screen, then counts goods in or out as codes arrive from a hardware
 * scanner, a camera scanner, the editor's Done or Enter key, the add-goods screen or an RFID
 * import. Goods codes go through updateDetail, or updateDetailByRfid for tags. These pick one SKU,
 * check it against the shop brand maps and the optional buyout rule, then update or append a row
 * in the in-memory billDeliveryDtls list and move the round progress counter. Bill detail rows are
 * written to the database only when the confirm button is pressed. Fields isPositive, isFirst,
 * isBillOrBox, currentBox and notification are shared by every path, so the order in which they
 * change matters.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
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
import com.mibedor.bellepos.util.BoxNoUtil;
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
 * @category 按箱收货
 */
public class TakeDeliveryBoxBarcodeActivity extends BaseActivity {
	/**
	 * Message codes for mHandler: the first shifts the two recent-barcode labels, the second
	 * replaces the RFID button text.
	 */
	private static final int UPDATE_HISTORY_TEXT_VIEW = 0x10;
	private static final int UPDATE_RFID_BUTTON_TEXT = 0x12;
	private TitleBarView mTitleBar;
	private ImageButton mPositiveBtn, mNegativeBtn, qrBtn;
	private RoundProgressBar2 mRoundProgressBar;
	private BarcodeEditText barcodeText;
	private TextView boxNoTV;
	private LinearLayout mRel1;
	private TextView rfidBtn;
	private BillDeliveryDtlDao billDeliveryDetailDao;
	private BillDeliveryDtlDao billDeliveryDtlDao;
	/**
	 * True in add mode, false in remove mode; setButton flips it, and both the insert and the
	 * update paths branch on it.
	 */
	private boolean isPositive = true;
	/**
	 * Box number stamped on every new row and, in box mode, required to match an existing row; it
	 * is set only after a box scan is accepted.
	 */
	private String currentBox = "";
	/**
	 * The screen starts in bill mode, where rows match by bill and SKU id. The first accepted box
	 * scan switches to box mode for the rest of the session. If a goods scan comes first, it
	 * clears isFirst, and after that box scans are refused.
	 */
	private boolean isBillOrBox = true;
	private boolean isFirst = true;
	/**
	 * Set after a reminder tone and dialog so the next scan callback skips its own success or
	 * alarm tone once and resets the flag.
	 */
	private boolean notification = false;
	/**
	 * Working copy of the detail rows; all counting edits these objects, and they are saved only
	 * on confirm.
	 */
	private List<BillDeliveryDtl> billDeliveryDtls;
	private BillDeliveryWaitList billDeliveryWaitList;
	/**
	 * Positions in billDeliveryDtls of rows matching the scanned SKU in bill mode; cleared at the
	 * start of each update call.
	 */
	private ArrayList<Integer> indexs = new ArrayList<>();
	/**
	 * Box shown in the header and sent to the RFID screen; currentBox is the value used for
	 * matching and for new rows.
	 */
	private String boxNo;
	private Button mRealityBtn;
	private BarcodeScanCommon barcodeScanCommon;
	private QrScanUtil qrScanUtil;
	private GoodsSku goodsSku;
	private String brandStr;
	private TextView barcode1Tv, barcode2Tv;
	private List<TakeDeliveryRfidInfoDto> currentRfidList = new ArrayList<>();//指定按箱交收数据列表
	private int importSuccessRfidCount = 0;//导入成功数量
	private int rfidCount = 0;//本次导入总数
	private long mRfidCreateTime;//当前扫码的时间戳，每进入一次界面，即为一个批次号，大于此批次，即为当前批次的数据。
	private boolean isHandleRfid = false;//记录数据来源是否是RFID导入的数据,默认否（false）

	private CommonProDialog loadDBDialog;

	private long buyoutItemSize;//判断此sku是否在此客户的买断商品范围内
	private Dao<Shop, Integer> shopDao;
	private Dao<BuyoutItemSetDto, Integer> itemSetDtos;
	private String customerNoTo;
	private int can_use_initial_business = 0;//1=启用客服流程，其他=不启用。
	private String brandNos; //单据品牌编号
	/**
	 * Brand numbers of the receiving shop and ordering unit; a SKU whose brand is not a key here
	 * is refused.
	 */
	private Map<String, String> brandNoList = new HashMap<String, String>();
	/**
	 * Brands of the sending store for shop-to-shop bills; for other bill types this is the same
	 * map object as brandNoList.
	 */
	private Map<String, String> brandNoFromList = new HashMap<String, String>();
	/**
	 * Built when the activity object is created, so it runs on that thread's looper.
	 * updateBarcodeTvs and updateRfidStatus post here, so the labels change on that thread even
	 * when MyTask calls them from its background work.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case UPDATE_HISTORY_TEXT_VIEW:
					if (msg.obj != null && msg.obj instanceof GoodsSku) {
						GoodsSku goodsSku = (GoodsSku) msg.obj;
						// Moves the previous newest line up before showing the new SKU's barcode
						// and goods name, so the last two scans stay visible.
						barcode1Tv.setText(barcode2Tv.getText());
						barcode2Tv.setText(goodsSku.getBarcode() + "\n" + goodsSku.getGoods().getName());
					}
					break;
				case UPDATE_RFID_BUTTON_TEXT:
					if (rfidBtn != null && msg.obj != null) {
						rfidBtn.setText((String) msg.obj);
					}
					break;
			}
		}
	};

	/**
	 * The RFID batch time is taken first, so the RFID screen and clearRfid work with this visit's
	 * value. initDate needs the views that initView finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takedelivery_barcode);
		mRfidCreateTime = System.currentTimeMillis();
		initDao();
		initTitleView();
		initView();
		initDate();

	}

	/**
	 * Both bill-detail DAO fields come from BillDeliveryDtlDao.getInstance with different
	 * contexts. billDeliveryDetailDao is used by the confirm task; billDeliveryDtlDao is used by
	 * box lookups and savebillDeliveryDtls.
	 */
	private void initDao() {
		DbMainManager.getInstance(getApplicationContext()).getDao(Goods.class);
		DbMainManager.getInstance(getApplicationContext()).getDao(GoodsSku.class);
		billDeliveryDetailDao = BillDeliveryDtlDao.getInstance(getApplicationContext());
		billDeliveryDtlDao = BillDeliveryDtlDao.getInstance(getBaseContext());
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
		boxNoTV = (TextView) findViewById(R.id.billNo);
		mRel1 = (LinearLayout) findViewById(R.id.takedelivery_barcode_rel1);
		// Disables the button for the current mode, so the pair works as a two-state switch.
		if (isPositive == true) {
			setButton(mPositiveBtn);
		} else {
			setButton(mNegativeBtn);
		}
		barcode1Tv = (TextView) findViewById(R.id.barcode1Tv);
		barcode2Tv = (TextView) findViewById(R.id.barcode2Tv);
		mRealityBtn = (Button) findViewById(R.id.realityBtn);
		qrBtn = (ImageButton) findViewById(R.id.qrBtn);
		// The camera scan button is shown only on pads, matching the QrScanUtil choice in
		// initDate.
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
		// RFID import is offered only when the shop has it turned on.
		if (ShopUtil.IsOpenRfid(getBaseContext())) {
			rfidBtn.setVisibility(View.VISIBLE);
		} else {
			rfidBtn.setVisibility(View.GONE);
		}
	}

	private void initDate() {
		try {
			// The rows arrive through FlashIntentUtils, not the intent. A deep copy is kept so
			// counting changes stay local until confirm hands the list back.
			List<BillDeliveryDtl> list = (List<BillDeliveryDtl>) FlashIntentUtils.getInstance().getExtra();
			billDeliveryDtls = new ArrayList<BillDeliveryDtl>();
			if (list != null && list.size() > 0) {
				billDeliveryDtls.addAll(ListUtils.deepCopy(list));
			}
			// 单头信息
			billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
			Boolean isClear = getIntent().getExtras().getBoolean("isclear");

			// With isclear set, each row's check count is zeroed before the progress sum, so the
			// session starts counting from 0.
			if (isClear) {
				resetStockInQtys(billDeliveryDtls);
			}

			// Progress starts as the sum of the check counts; for example, rows checked 2 and 3
			// give 5, shown against the bill's sent-out total.
			int realReceiver = 0;
			if (!ListUtils.isEmpty(billDeliveryDtls)) {
				for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
					realReceiver = realReceiver + billDeliveryDtl.getCheckQty();
				}
			}
			if (billDeliveryWaitList != null) {
				Logger.i(TAG, "单头信息billDeliveryWaitList", billDeliveryWaitList.toString());
				mRoundProgressBar.setTextColor(Color.parseColor("#F3733F"));
				// The maximum is Integer.MAX_VALUE, so counting past the sent-out total never caps
				// the progress value.
				mRoundProgressBar.setMax(Integer.MAX_VALUE);
				mRoundProgressBar.setProgress(realReceiver);
				mRoundProgressBar.setShoudreceiver(billDeliveryWaitList.getSendOutTotalQty());
				mRoundProgressBar.setRealReceiver(realReceiver);
			}
			// Pads use the camera scanner with qrresultListener; other devices use the hardware
			// scanner with resultListener. So at most one of qrScanUtil and barcodeScanCommon is
			// non-null, and later tone calls check which one exists.
			if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
				qrScanUtil = new QrScanUtil(getApplicationContext(), qrresultListener);
			} else {
				barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
			}
		} catch (Error error) {
			// An Error thrown during this setup is reported as a missing scan device, and the
			// method continues with the brand lookups.
			showToast(R.string.no_scan_device);
			error.printStackTrace();
		}

		// The bill's brand numbers are passed later to getDeliverySkuByBarcode to narrow the SKU
		// candidates.
		brandNos = BillDeliveryDtlDao.getInstance(this).queryByBillNoByBrandNo(billDeliveryWaitList.getBillNo());

		// 查询该商店所拥有品牌
		brandNoList = BillDeliveryDtlDao.getInstance(this).queryBrandNo(this, billDeliveryWaitList.getShopNo(),
				billDeliveryWaitList.getOrderUnitNo());

		if (billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP) {
			brandNoFromList = BillDeliveryDtlDao.getInstance(this).queryBrandNo(this,
					billDeliveryWaitList.getStoreNoFrom(), billDeliveryWaitList.getOrderUnitNoFrom());
		} else {
			brandNoFromList = brandNoList;
		}

		// With the initial-business flow on, the receiving shop's customer number is loaded once
		// for checkInitial's buyout query. A failure here only leaves customerNoTo unset.
		can_use_initial_business = PreferenceUtils.getPrefInt(this, "can_use_initial_business", 0);
		if (can_use_initial_business == 1) {
			try {
				shopDao = DbManager.getInstance(getApplicationContext()).getDao(Shop.class);
				itemSetDtos = DbManager.getInstance(getApplicationContext()).getDao(BuyoutItemSetDto.class);
				Shop mshop = shopDao.queryBuilder().selectColumns("customerNo").where().eq("shopNo", billDeliveryWaitList.getShopNo()).queryForFirst();
				customerNoTo = mshop.getCustomerNo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Zeroes each row's check count, but only when the bill status is 1 or 2; rows of other
	 * statuses keep their counts.
	 */
	private void resetStockInQtys(List<BillDeliveryDtl> details) {
		int i = 0;
		while (i < details.size()) {
			if (billDeliveryWaitList.getStatus() == 1) {
				details.get(i).setCheckQty(0);
			} else if (billDeliveryWaitList.getStatus() == 2) {
				details.get(i).setCheckQty(0);
			}
			i++;
		}

	}

	/**
	 * Handles hardware-scanner results. Scans are ignored while the RFID loading dialog is
	 * showing. Each scan marks the input as non-RFID before it is classed as a box code or a goods
	 * barcode.
	 */
	private OnScanResultListener resultListener = new OnScanResultListener() {
		@Override
		public void onResult(String string) {
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				return;
			}
			isHandleRfid = false;
			if (BoxNoUtil.isDeliveryBoxNo(getBaseContext(), string.trim(), billDeliveryWaitList.getStoreNoFrom(),
					billDeliveryWaitList.getBillType())) {
				// Box codes are accepted on the first scan or in box mode, and the first one
				// switches to box mode. A box with no rows on this bill opens a dialog asking
				// whether to add it; otherwise it becomes the current box.
				if (isFirst || !isBillOrBox) {
					if (isFirst) {
						isBillOrBox = false;
						isFirst = false;
					}
					List<BillDeliveryDtl> billDeliveryDtl = billDeliveryDtlDao.queryByBillNoAndBoxNo(
							billDeliveryWaitList.getBillNo(), string.trim());
					if (billDeliveryDtl.size() == 0) {
						showChangeBoxDialog(string);
						barcodeScanCommon.notificationAlarm();
					} else {
						currentBox = string.trim();
						showBox(string.trim());
					}
				} else {
					ToastUtil.toasts(getBaseContext(), getString(R.string.takeDelivery_scanGoods));
					barcodeScanCommon.notificationAlarm();
				}
			} else {
				// Goods barcode: a success or alarm tone follows the result. When a reminder
				// dialog has already set notification, the flag is cleared instead and no tone
				// plays.
				if (updateDetail(string, null)) {
					if (notification) {
						notification = false;
					} else {
						barcodeScanCommon.notification();
					}
				} else {
					if (notification) {
						notification = false;
					} else {
						barcodeScanCommon.notificationAlarm();
					}
				}
			}
		}
	};
	/**
	 * Handles manual entry with the same box rules as the scanners. The alarm goes to whichever
	 * scanner helper exists, and a goods code gets no tone on this path.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			isHandleRfid = false;
			// Action 6 is EditorInfo.IME_ACTION_DONE and key code 66 is KeyEvent.KEYCODE_ENTER, so
			// either confirming the keyboard or pressing Enter submits the text.
			if (actionId == 6 || ((event != null) && (event.getKeyCode() == 66))) {
				String barcode = getTextStr(barcodeText);
				// 判断是否是箱条码
				if (BoxNoUtil.isDeliveryBoxNo(getBaseContext(), barcode.trim(), billDeliveryWaitList.getStoreNoFrom(),
						billDeliveryWaitList.getBillType())) {// 是箱码
					if (isFirst || !isBillOrBox) {
						if (isFirst) {
							isBillOrBox = false;
							isFirst = false;
						}
						List<BillDeliveryDtl> billDeliveryDtl = billDeliveryDtlDao.queryByBillNoAndBoxNo(
								billDeliveryWaitList.getBillNo(), barcode);
						if (billDeliveryDtl.size() == 0) {
							showChangeBoxDialog(barcode);
							if (qrScanUtil != null) {
								qrScanUtil.notificationAlarm();
							} else if (barcodeScanCommon != null) {
								barcodeScanCommon.notificationAlarm();
							}
						} else {
							currentBox = barcode;
							showBox(barcode);
						}

					} else {
						ToastUtil.toasts(getBaseContext(), getString(R.string.takeDelivery_NotScanBox));// 不要扫描箱码
						if (qrScanUtil != null) {
							qrScanUtil.notificationAlarm();
						} else if (barcodeScanCommon != null) {
							barcodeScanCommon.notificationAlarm();
						}
					}
				} else {// 否则是商品条码
					updateDetail(barcode, null);
				}
			}
			// Returning false lets the editor go on with its default handling of the action.
			return false;
		}
	};

	/**
	 * Resolves a barcode to one SKU and passes it on. It returns true only when the row update or
	 * insert reports success. The not-found, out-of-range and brand checks return false with a
	 * toast. With several candidate SKUs it shows a chooser and returns false at once, and the
	 * chooser's click handler then counts the item and plays its own tone.
	 */
	private boolean updateDetail(String barcode, TakeDeliveryRfidInfoDto mRfidInfoDto) {
		if (!TextUtils.isEmpty(barcode)) {
			Logger.i(TAG, "barcode", barcode);
			try {
				// The saved brand list is read once and reused for later scans on this screen.
				if (TextUtils.isEmpty(brandStr)) {
					brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY",
							"");
				}
				List<GoodsSku> mlist;
				boolean isRfidMapHave = false;
				// The cache is keyed by the trimmed barcode, a dash and the tag's brand, for
				// example "A100-B2". It is used only during RFID import, so tags that share a
				// barcode and brand skip the repeated database lookup.
				if (isHandleRfid && mRfidInfoDto != null) {
					isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
				}
				if (isRfidMapHave) {
					mlist = currentRfidSkuMap.get(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
				} else {
					mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
					if (isHandleRfid) {
						currentRfidSkuMap.put(barcode.trim() + "-" + mRfidInfoDto.getBrandNo(), mlist);
					}
				}
				// 本地库根据条码查扫码表
				if (mlist == null || mlist.size() < 1) {
					// An unknown barcode gets a toast and a dialog offering the local barcode
					// screen. During RFID import it fails without any message.
					if (!isHandleRfid) {
						ToastUtil.toasts(getApplicationContext(),
								String.format(getString(R.string.barcodeNotExit), barcode));
						showDeliveryDialog(barcode, new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(TakeDeliveryBoxBarcodeActivity.this,
										LocalBarcodeActivity.class);
								intent.putExtra("barcode", barcode);
								startActivity(intent);
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
					}
					return false;
				}
				// Narrows the barcode matches to SKUs allowed by the saved brand list and the
				// bill's brands.
				List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getDeliverySkuByBarcode(mlist,
						brandStr, brandNos);
				
                /*
				 * 如果移库范围内有不同的货号的商品,给用户选择
				 */
				if (skuList == null || skuList.size() < 1) {
					if (!isHandleRfid) {
						ToastUtil.toasts(getApplicationContext(),
								String.format(getString(R.string.transferBarcodeNotRange), barcode));
					}
					return false;
				} else if (skuList.size() == 1) {
					// A single SKU must have a brand known to both the receiving and the sending
					// side before it is counted.
					if (!brandNoList.containsKey(skuList.get(0).getGoods().getBrandNo())) {
						ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoNotAdd));
						return false;
					} else if (!brandNoFromList.containsKey(skuList.get(0).getGoods().getBrandNo())) {
						ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoFromNotAdd));
						return false;
					} else {
						// 初次加盟业务流程
						if (can_use_initial_business == 1) {
							return checkInitial(barcode, billDeliveryWaitList.getBillNo(), skuList.get(0),
									mRfidInfoDto);
						} else {
							return updateOrInsertbillDeliveryDetail(barcode, billDeliveryWaitList.getBillNo(),
									skuList.get(0), mRfidInfoDto);
						}
					}
				} else {
					// Each choice shows the brand name and goods code on two lines; the index the
					// user picks selects the same position in skuList.
					String[] array = new String[skuList.size()];
					for (int i = 0; i < skuList.size(); i++) {
						array[i] = skuList.get(i).getGoods().getBrandName() + "\n"
								+ skuList.get(i).getGoods().getCode();
					}
					// Marking the tag as not failed keeps it off the import failure list while the
					// user decides.
					updateRfidStatus(false, mRfidInfoDto);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.choose_takeDelivery_brand) + "\n("
							+ getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
					builder.setItems(array, new DialogInterface.OnClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onClick(DialogInterface dialog, int which) {
							GoodsSku sku = skuList.get(which);
							if (sku != null) {
								try {
                                    boolean updateStatus = false;
									// From this chooser, the brand and buyout checks run as on
									// the single-SKU path.
									if (!brandNoList.containsKey(sku.getGoods().getBrandNo())) {
										ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoNotAdd));
									} else if (!brandNoFromList.containsKey(sku.getGoods().getBrandNo())) {
										ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoFromNotAdd));
									} else if (can_use_initial_business == 1) {
										updateStatus = checkInitial(barcode, billDeliveryWaitList.getBillNo(), sku, mRfidInfoDto);
									} else {
										updateStatus = updateOrInsertbillDeliveryDetail(barcode, billDeliveryWaitList.getBillNo(),
                                                sku,mRfidInfoDto);
									}
									// Tones play only for non-RFID input, through whichever
									// scanner helper exists. A pending notification flag is
									// consumed instead of playing a tone.
									if (updateStatus) {
										if (notification) {
											notification = false;
										} else {
											if (qrScanUtil != null) {
												if (!isHandleRfid) {
													qrScanUtil.notification();
												}
											} else {
												if (!isHandleRfid && barcodeScanCommon != null) {
													barcodeScanCommon.notification();
												}
											}
										}
									} else {
										if (notification) {
											notification = false;
										} else {
											if (qrScanUtil != null) {
												if (!isHandleRfid) {
													qrScanUtil.notificationAlarm();
												}
											} else {
												if (!isHandleRfid && barcodeScanCommon != null) {
													barcodeScanCommon.notificationAlarm();
												}
											}
										}
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							} else {
								if (qrScanUtil != null) {
									if (!isHandleRfid) {
										qrScanUtil.notificationAlarm();
									}
								} else {
									if (!isHandleRfid && barcodeScanCommon != null) {
										barcodeScanCommon.notificationAlarm();
									}
								}
								if (!isHandleRfid) {
									ToastUtil.toasts(getApplicationContext(),
											String.format(getString(R.string.transferBarcodeNotRange), barcode));
								}
								updateRfidStatus(-1, mRfidInfoDto, null);
							}
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * RFID counterpart of updateDetail, called from MyTask's background work without dialogs or
	 * toasts. The SKU is chosen by the brand carried on the tag, not by the user. Failures set the
	 * tag's inFail flag so MyTask can list it.
	 */
	private boolean updateDetailByRfid(String barcode, TakeDeliveryRfidInfoDto mRfidInfoDto) {
		if (mRfidInfoDto == null) {
			return false;
		}
		if (!TextUtils.isEmpty(barcode)) {
			Logger.i(TAG, "barcode", barcode);
			try {
				if (TextUtils.isEmpty(brandStr)) {
					brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY",
							"");
				}
				List<GoodsSku> mlist;
				boolean isRfidMapHave = false;
				if (isHandleRfid) {
					isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
				}
				if (isRfidMapHave) {
					mlist = currentRfidSkuMap.get(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
				} else {
					mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
					if (isHandleRfid) {
						currentRfidSkuMap.put(barcode.trim() + "-" + mRfidInfoDto.getBrandNo(), mlist);
					}
				}
				// 本地库根据条码查扫码表
				if (mlist == null || mlist.size() < 1) {
					mRfidInfoDto.setInFail(true);
					return false;
				}
				// 按RFID标签的品牌筛选商品
				GoodsSku currentSKU = null;
				// Removes non-matching entries from the front until one has the tag's brand. For
				// example, brands [X, Y] with tag brand Y removes X and picks Y. The list is the
				// same object held in currentRfidSkuMap, so later tags with that key start from
				// the matching entry. An empty result leaves currentSKU null.
				int i = 0;
				while (mlist.size() > 0) {
					if (mlist.get(i).getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())) {
						currentSKU = mlist.get(i);
						break;
					} else {
						mlist.remove(i);
						i--;
					}
					i++;
				}
				if (currentSKU == null) {
					mRfidInfoDto.setInFail(true);
					return false;
				} else if (!brandNoList.containsKey(currentSKU.getGoods().getBrandNo())) {
					mRfidInfoDto.setInFail(true);// 提示品牌未添加
					return false;
				} else if (!brandNoFromList.containsKey(currentSKU.getGoods().getBrandNo())) {
					mRfidInfoDto.setInFail(true);// 输出品牌未添加
					return false;
				} else {
					// 初次加盟业务流程
					if (can_use_initial_business == 1) {
						return checkInitial(barcode, billDeliveryWaitList.getBillNo(), currentSKU, mRfidInfoDto);
					} else {
						return updateOrInsertbillDeliveryDetailByRfid(barcode, billDeliveryWaitList.getBillNo(),
								currentSKU, mRfidInfoDto);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Applies one counted unit of goodsSku to the rows. With no rows, a bill whose createType is 0
	 * accepts a new row; other bills refuse. Bill mode picks the best match after the loop, while
	 * box mode uses the first match. It returns true only when an insert or update succeeds at
	 * once; dialog paths return false and finish when the user confirms.
	 */
	private boolean updateOrInsertbillDeliveryDetail(String barcode, String billno, GoodsSku goodsSku,
			TakeDeliveryRfidInfoDto mRfidInfoDto) throws SQLException {
		boolean result = false;
		Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
		// Any goods scan ends the chance for a first box scan to switch modes.
		isFirst = false;
		if (ListUtils.isEmpty(billDeliveryDtls)) {
			if (billDeliveryWaitList.getCreateType() == 0) {
				// In add mode, an unlisted item needs confirmation. The reminder tone plays,
				// notification suppresses the caller's own tone, and showRemDialog inserts the row
				// on OK. In remove mode, insertNewDelivery refuses the item.
				if (isPositive) {
					if (qrScanUtil != null) {
						qrScanUtil.notificationRem();
					} else if (barcodeScanCommon != null) {
						barcodeScanCommon.notificationRem();
					}
					notification = true;
					showRemDialog(barcode, billno, goodsSku, mRfidInfoDto);
				} else {
					updateBarcodeTvs(barcode, goodsSku);
					result = insertNewDelivery(billno, goodsSku);
					if (result) {
						updateRfidStatus(1, mRfidInfoDto, goodsSku);// 设置成功
					} else {
						updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
					}
				}
			} else {
				if (!isHandleRfid) {
					showToast(getString(R.string.scan_goods_notDetail));
				}
				updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
			}
		} else {
			indexs.clear();
			for (int i = 0; i < billDeliveryDtls.size(); i++) {
				if (isBillOrBox) {
					if (billno.equals(billDeliveryDtls.get(i).getBillNo())// 当前商品如果存在，则修改记录的实收数量
							&& goodsSku.getId().equals(billDeliveryDtls.get(i).getSkuNo())) {
						Logger.i(TAG, "updateOldDelivery");
						// A matching row with nothing sent out needs confirmation through
						// showOldDialog before it is counted.
						if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
							showOldDialog(barcode, goodsSku, billDeliveryDtls.get(i), mRfidInfoDto);
							return result;
						} else {
							indexs.add(i);
						}
					} else {
						// Reached only when the last row does not match and no earlier row
						// matched, meaning the SKU is new to this bill.
						if (i == billDeliveryDtls.size() - 1 && indexs.size() == 0) {
							if (billDeliveryWaitList.getCreateType() == 0) {
								if (!isPositive) {
									Logger.i(TAG, "insertNewDelivery");
									updateBarcodeTvs(barcode, goodsSku);
									result = insertNewDelivery(billno, goodsSku);
									if (result) {
										updateRfidStatus(1, mRfidInfoDto, goodsSku);// 设置成功
										break;
									} else {
										updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
										break;
									}
								} else {
									if (qrScanUtil != null) {
										qrScanUtil.notificationRem();
									} else if (barcodeScanCommon != null) {
										barcodeScanCommon.notificationRem();
									}
									notification = true;
									showRemDialog(barcode, billno, goodsSku, mRfidInfoDto);
								}

							} else {
								if (!isHandleRfid) {
									showToast(getString(R.string.scan_goods_notDetail));
								}
								updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
							}
						}
					}
				} else {
					// Box mode matches on bill, size, item code and the current box. The first
					// matching row is counted at once, or confirmed through showOldDialog when
					// nothing was sent out for it.
					if (billno.equals(billDeliveryDtls.get(i).getBillNo())// 当前商品如果存在，则修改记录的实收数量
							&& goodsSku.getSizeNo().equals(billDeliveryDtls.get(i).getSizeNo())
							&& goodsSku.getGoods().getCode().equals(billDeliveryDtls.get(i).getItemCode())
							&& currentBox.equals(billDeliveryDtls.get(i).getBoxNo())) {
						Logger.i(TAG, "updateOldDelivery");
						if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
							showOldDialog(barcode, goodsSku, billDeliveryDtls.get(i), mRfidInfoDto);
							break;
						} else {
							updateBarcodeTvs(barcode, goodsSku);
							return updateOldDelivery(billDeliveryDtls.get(i), mRfidInfoDto, goodsSku);
						}
					} else {
						// Reached when the last row does not match the current box; an earlier
						// match would already have returned or broken out of the loop.
						if (i == billDeliveryDtls.size() - 1) {
							if (billDeliveryWaitList.getCreateType() == 0) {
								if (!isPositive) {
									Logger.i(TAG, "insertNewDelivery");
									updateBarcodeTvs(barcode, goodsSku);
									result = insertNewDelivery(billno, goodsSku);
									if (result) {
										updateRfidStatus(1, mRfidInfoDto, goodsSku);// 设置成功
										break;
									} else {
										updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
										break;
									}
								} else {
									if (qrScanUtil != null) {
										qrScanUtil.notificationRem();
									} else if (barcodeScanCommon != null) {
										barcodeScanCommon.notificationRem();
									}
									notification = true;
									showRemDialog(barcode, billno, goodsSku, mRfidInfoDto);
								}
							} else {
								if (!isHandleRfid) {
									showToast(getString(R.string.scan_goods_notDetail));
								}
							}
						}
					}
				}
			}
			// Prefers the first matching row with room left. In add mode that is a row whose
			// sent-out count exceeds its check count; in remove mode, a row with a check count
			// above 0. For example, rows at 2/2 and 3/1 pick the second. If none qualifies, the
			// first match is used, and updateOldDelivery then prompts or refuses.
			if (indexs.size() > 0) {
				for (int i = 0; i < indexs.size(); i++) {
					BillDeliveryDtl billDeliveryDtl = billDeliveryDtls.get(indexs.get(i));
					if ((billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty() && isPositive)
							|| (!isPositive && billDeliveryDtl.getCheckQty() > 0)) {
						updateBarcodeTvs(barcode, goodsSku);
						return updateOldDelivery(billDeliveryDtl, mRfidInfoDto, goodsSku);
					}
				}
				updateBarcodeTvs(barcode, goodsSku);
				return updateOldDelivery(billDeliveryDtls.get(indexs.get(0)), mRfidInfoDto, goodsSku);
			}
		}
		return result;
	}

	/**
	 * RFID version of updateOrInsertbillDeliveryDetail with the same matching rules but no
	 * confirmation dialogs. Unlisted items are inserted when createType is 0, and rows with
	 * nothing sent out are counted directly. Failures are marked on the tag through
	 * updateRfidStatus or setInFail.
	 */
	private boolean updateOrInsertbillDeliveryDetailByRfid(String barcode, String billno, GoodsSku goodsSku,
			TakeDeliveryRfidInfoDto mRfidInfoDto) throws SQLException {
		boolean result = false;
		Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
		isFirst = false;
		if (ListUtils.isEmpty(billDeliveryDtls)) {
			if (billDeliveryWaitList.getCreateType() == 0) {
				updateBarcodeTvs(barcode, goodsSku);
				result = insertNewDelivery(billno, goodsSku);
				if (result) {
					updateRfidStatus(1, mRfidInfoDto, goodsSku);// 设置成功
				} else {
					updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
				}
			} else {
				updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
			}
		} else {
			indexs.clear();
			for (int i = 0; i < billDeliveryDtls.size(); i++) {
				if (isBillOrBox) {
					if (billno.equals(billDeliveryDtls.get(i).getBillNo())// 当前商品如果存在，则修改记录的实收数量
							&& goodsSku.getId().equals(billDeliveryDtls.get(i).getSkuNo())) {
						Logger.i(TAG, "updateOldDelivery");
						// Unlike the scan path, a row with nothing sent out is counted at once;
						// the value returned here is still the unset result.
						if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
							updateBarcodeTvs(barcode, goodsSku);
							updateOldDeliveryByRfid(billDeliveryDtls.get(i), mRfidInfoDto, goodsSku);
							return result;
						} else {
							indexs.add(i);
						}
					} else {
						if (i == billDeliveryDtls.size() - 1 && indexs.size() == 0) {
							if (billDeliveryWaitList.getCreateType() == 0) {
								Logger.i(TAG, "insertNewDelivery");
								updateBarcodeTvs(barcode, goodsSku);
								result = insertNewDelivery(billno, goodsSku);
								if (result) {
									updateRfidStatus(1, mRfidInfoDto, goodsSku);// 设置成功
									break;
								} else {
									mRfidInfoDto.setInFail(true);
									updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
									break;
								}
							} else {
								mRfidInfoDto.setInFail(true);
								updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
							}
						}
					}
				} else {
					if (billno.equals(billDeliveryDtls.get(i).getBillNo())// 当前商品如果存在，则修改记录的实收数量
							&& goodsSku.getSizeNo().equals(billDeliveryDtls.get(i).getSizeNo())
							&& goodsSku.getGoods().getCode().equals(billDeliveryDtls.get(i).getItemCode())
							&& currentBox.equals(billDeliveryDtls.get(i).getBoxNo())) {
						Logger.i(TAG, "updateOldDelivery");
						if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
							updateBarcodeTvs(barcode, goodsSku);
							return updateOldDeliveryByRfid(billDeliveryDtls.get(i), mRfidInfoDto, goodsSku);
						} else {
							updateBarcodeTvs(barcode, goodsSku);
							return updateOldDeliveryByRfid(billDeliveryDtls.get(i), mRfidInfoDto, goodsSku);
						}
					} else {
						if (i == billDeliveryDtls.size() - 1) {
							if (billDeliveryWaitList.getCreateType() == 0) {
								Logger.i(TAG, "insertNewDelivery");
								updateBarcodeTvs(barcode, goodsSku);
								result = insertNewDelivery(billno, goodsSku);
								if (result) {
									updateRfidStatus(1, mRfidInfoDto, goodsSku);// 设置成功
									break;
								} else {
									updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
									break;
								}
							} else {
								mRfidInfoDto.setInFail(true);
								break;
							}
						}
					}
				}
			}
			if (indexs.size() > 0) {
				for (int i = 0; i < indexs.size(); i++) {
					BillDeliveryDtl billDeliveryDtl = billDeliveryDtls.get(indexs.get(i));
					if ((billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty() && isPositive)
							|| (!isPositive && billDeliveryDtl.getCheckQty() > 0)) {
						updateBarcodeTvs(barcode, goodsSku);
						return updateOldDeliveryByRfid(billDeliveryDtl, mRfidInfoDto, goodsSku);
					}
				}
				updateBarcodeTvs(barcode, goodsSku);
				return updateOldDeliveryByRfid(billDeliveryDtls.get(indexs.get(0)), mRfidInfoDto, goodsSku);
			}
		}
		return result;
	}

	/**
	 * Asks whether to add an item that is not on the bill; the dialog cannot be cancelled by the
	 * back key or an outside tap. OK inserts the row and records the tag status; Cancel changes
	 * nothing.
	 */
	private void showRemDialog(final String barcode, final String billno, final GoodsSku goodsSku,
			final TakeDeliveryRfidInfoDto mRfidInfoDto) {
		updateRfidStatus(false, mRfidInfoDto);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remind));
		builder.setMessage(String.format(getString(R.string.takeDelivery_goods_notDetail_range), barcode));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				try {
					updateBarcodeTvs(barcode, goodsSku);
					boolean isSuccess = insertNewDelivery(billno, goodsSku);
					if (isSuccess) {
						updateRfidStatus(1, mRfidInfoDto, goodsSku);// 设置成功
					} else {
						updateRfidStatus(-1, mRfidInfoDto, goodsSku);// 设置失败
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.create().show();
	}

	/**
	 * Same prompt for a listed row whose sent-out count is 0, after the reminder tone. OK counts
	 * the unit through updateOldDelivery.
	 */
	private void showOldDialog(final String barcode, final GoodsSku goodsSku,
			final BillDeliveryDtl billDeliveryDtl, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
		if (qrScanUtil != null) {
			qrScanUtil.notificationRem();
		} else if (barcodeScanCommon != null) {
			barcodeScanCommon.notificationRem();
		}
		updateRfidStatus(false, mRfidInfoDto);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remind));
		builder.setMessage(String.format(getString(R.string.takeDelivery_goods_notDetail_range), barcode));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				try {
					updateBarcodeTvs(barcode, goodsSku);
					updateOldDelivery(billDeliveryDtl, mRfidInfoDto, goodsSku);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.create().show();
	}

	/**
	 * Posts the SKU to mHandler instead of setting the labels directly, so it can be called from
	 * any thread. The label uses the SKU's own barcode, not the barcode argument.
	 */
	private void updateBarcodeTvs(String barcode, GoodsSku goodsSku) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = UPDATE_HISTORY_TEXT_VIEW;
			msg.obj = goodsSku;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Appends a new row for goodsSku to the in-memory list, with a fresh id, the current box, and
	 * goods fields copied from the SKU. Only add mode inserts; remove mode shows a toast and
	 * returns false.
	 */
	private boolean insertNewDelivery(String billno, GoodsSku goodsSku) throws SQLException {
		boolean result = true;
		Logger.i(TAG, "isPositive = " + isPositive);
		if (isPositive) {
			Logger.i(TAG, "--isPositive");
			BillDeliveryDtl newDtl = new BillDeliveryDtl();
			newDtl.setBillNo(billDeliveryWaitList.getBillNo());
			newDtl.setSkuNo(goodsSku.getId());
			newDtl.setId(RandomUtils.getCreateUUID());
			newDtl.setBoxNo(currentBox);
			newDtl.setCategoryNo(goodsSku.getGoods().getCategoryNo());
			newDtl.setItemCode(goodsSku.getGoods().getCode());
			newDtl.setItemNo(goodsSku.getItemNo());
			newDtl.setBrandNo(goodsSku.getGoods().getBrandNo());
			newDtl.setSizeNo(goodsSku.getSizeNo());
			newDtl.setSizeKind(goodsSku.getSizeKind());
			newDtl.setItemCode(goodsSku.getGoods().getCode());
			newDtl.setItemName(goodsSku.getGoods().getName());
			newDtl.setColorNo(goodsSku.getGoods().getColorNo());
			newDtl.setColorName(goodsSku.getGoods().getColorName());
			newDtl.setBrandName(goodsSku.getGoods().getBrandName());
			newDtl.setPlateCode(goodsSku.getGoods().getPlateCode());
			// Status 1 rows start with zero stock-in, zero sent-out and a check count of 1. Status
			// 2 rows set only the check count of 1. Other statuses set none of these.
			if (billDeliveryWaitList.getStatus() == 1) {// 已出仓单
				newDtl.setStockInQty(0);// 实收数量
				newDtl.setSendOutQty(0);// 应收数量
				newDtl.setCheckQty(1);// 清点数量
			} else if (billDeliveryWaitList.getStatus() == 2) {// 已打印拣货单
				newDtl.setCheckQty(1);// 清点数量
			}
			// The progress value counts units, so a new row adds 1.
			int progress = mRoundProgressBar.getProgress() + 1;
			updateRoundProgressBar(progress);

			billDeliveryDtls.add(newDtl);

		} else {
			Logger.i(TAG, "Not--isPositive");
			showToast(getString(R.string.scan_goods_zero_notDelete));
			result = false;
		}
		return result;
	}

	/**
	 * Counts one unit into or out of an existing row. Add mode counts directly while the row has
	 * nothing sent out or is under its sent-out count, for example sent 3 and checked 2 becomes 3.
	 * At the limit (sent 3, checked 3), a dialog asks before exceeding it and false is returned.
	 * Remove mode subtracts only when both progress and the row's check count are at least 1.
	 */
	private boolean updateOldDelivery(BillDeliveryDtl billDeliveryDtl, final TakeDeliveryRfidInfoDto mRfidInfoDto,
			final GoodsSku sku) throws SQLException {
		boolean result = true;
		if (isPositive) {
			Logger.i(TAG, "updateOldDelivery", "isPositive");

			if (billDeliveryDtl.getSendOutQty() == 0
					|| billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty()) {
				int progress = mRoundProgressBar.getProgress() + 1;
				// The check count changes only for bill status 1 or 2; the row is marked with
				// detail status 4 and the progress moves in every case.
				if (billDeliveryWaitList.getStatus() == 1) {// 已出仓单
					billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);// 清点数量
				} else if (billDeliveryWaitList.getStatus() == 2) {// 已打印拣货单
					billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);// 清点数量
				}
				billDeliveryDtl.setDetailstatus(4);// 标记为更新
				updateRoundProgressBar(progress);
				updateRfidStatus(1, mRfidInfoDto, sku);
			} else {
				updateRfidStatus(false, mRfidInfoDto);
				AlertDialog.Builder builder = new AlertDialog.Builder(TakeDeliveryBoxBarcodeActivity.this);
				builder.setTitle(getString(R.string.remind));
				builder.setMessage(getString(R.string.goods_takenumBigfromnum));
				builder.setCancelable(false);
				builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
				builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						int progress = mRoundProgressBar.getProgress() + 1;
						if (billDeliveryWaitList.getStatus() == 1) {// 已出仓单
							billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);// 清点数量
						} else if (billDeliveryWaitList.getStatus() == 2) {// 已打印拣货单
							billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);// 清点数量
						}
						billDeliveryDtl.setDetailstatus(4);// 标记为更新
						updateRoundProgressBar(progress);
						updateRfidStatus(1, mRfidInfoDto, sku);
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
				builder.create().show();
				result = false;
			}
		} else {
			if (mRoundProgressBar.getProgress() >= 1) {
				int progress = mRoundProgressBar.getProgress() - 1;
				if (billDeliveryDtl.getCheckQty() > 0) {
					if (billDeliveryWaitList.getStatus() == 1) {// 已出仓单
						billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);// 清点数量
					} else if (billDeliveryWaitList.getStatus() == 2) {// 已打印拣货单
						billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);// 清点数量
					}
					billDeliveryDtl.setDetailstatus(4);// 标记为更新
					updateRoundProgressBar(progress);
				} else {
					showToast(getString(R.string.scan_goods_zero_notDelete));
					result = false;
				}
			} else {
				showToast(getString(R.string.scan_goods_zero_notDelete));
				result = false;
			}
		}
		return result;
	}

	/**
	 * RFID form of updateOldDelivery. Add mode counts without an over-count check and copies the
	 * row's box number onto the tag before reporting success. Remove mode follows the same limits
	 * as updateOldDelivery but shows no toast.
	 */
	private boolean updateOldDeliveryByRfid(BillDeliveryDtl billDeliveryDtl,
			final TakeDeliveryRfidInfoDto mRfidInfoDto, final GoodsSku sku) throws SQLException {
		boolean result = true;
		if (isPositive) {
			Logger.i(TAG, "updateOldDelivery", "isPositive");

			int progress = mRoundProgressBar.getProgress() + 1;
			if (billDeliveryWaitList.getStatus() == 1) {// 已出仓单
				billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);// 清点数量
			} else if (billDeliveryWaitList.getStatus() == 2) {// 已打印拣货单
				billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);// 清点数量
			}
			billDeliveryDtl.setDetailstatus(4);// 标记为更新
			updateRoundProgressBar(progress);
			mRfidInfoDto.setBoxNo(billDeliveryDtl.getBoxNo());
			updateRfidStatus(1, mRfidInfoDto, sku);
		} else {
			if (mRoundProgressBar.getProgress() >= 1) {
				int progress = mRoundProgressBar.getProgress() - 1;
				if (billDeliveryDtl.getCheckQty() > 0) {
					if (billDeliveryWaitList.getStatus() == 1) {// 已出仓单
						billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);// 清点数量
					} else if (billDeliveryWaitList.getStatus() == 2) {// 已打印拣货单
						billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);// 清点数量
					}
					billDeliveryDtl.setDetailstatus(4);// 标记为更新
					updateRoundProgressBar(progress);
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	private void updateRoundProgressBar(int progress) {
		mRoundProgressBar.setProgress(progress);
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
				// The camera capture screen is started with flag 4 and without a result request.
				Intent target = new Intent(getApplicationContext(), CaptureActivity.class);
				target.putExtra("flag", 4);
				startActivity(target);
				break;
			case R.id.realityBtn:
				// On confirm, a background task writes the rows in one transaction, and
				// savebillDeliveryDtls also writes them on this thread. The list then goes back
				// through FlashIntentUtils with result code 11 before the screen closes.
				Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
				// The task writes its own copy: the list itself goes back to the caller below, which sorts it while the
				// task may still be looping (a ConcurrentModificationException would leave the transaction open).
				final List<BillDeliveryDtl> lines = new ArrayList<BillDeliveryDtl>(billDeliveryDtls);
				ThreadUtils.getInstance().execuse(new Task(this) {
					@Override
					public void doInUI(Object object, Integer taskId) {
					}

					@Override
					public void doInBackground() {
						// Autocommit is switched off so the delete and all row writes commit
						// together.
						DbManager.setAutoCommit(billDeliveryDetailDao.getRawDao(), false);
						billDeliveryDetailDao.DeleteByBillNoAndSendOutQty(billDeliveryWaitList.getBillNo());
						for (BillDeliveryDtl billDeliveryDtl : lines) {
							// For status 1 bills, stock-in is set to the sent-out count before
							// each row is saved.
							if (billDeliveryWaitList.getStatus() == 1) {
								billDeliveryDtl.setStockInQty(billDeliveryDtl.getSendOutQty());
							}
							billDeliveryDetailDao.createOrUpdate(billDeliveryDtl);
						}
						DbManager.commit(billDeliveryDetailDao.getRawDao(), null);
					}
				});
				savebillDeliveryDtls(billDeliveryDtls);
				FlashIntentUtils.getInstance().putExtra(billDeliveryDtls);
				setResult(11);
				finish();
				break;
			case R.id.rfidBtn:
				toRFIDActivity();
				break;
			case R.id.title_btn_left:
				showBackDialog();
				break;
			case R.id.title_btn_right:
				// Goods chosen on the add screen come back with request code 0 and are counted as
				// manual scans.
				isHandleRfid = false;
				Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
				startActivityForResult(intent, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the RFID reader screen with request code 1, using BtRFIDActivity for the two model
	 * strings checked. The extras pass the bill, box, bill type, remove-mode flag and batch time,
	 * with handleType 1. onActivityResult sends a result for code 1 to handleRfidResult.
	 */
	private void toRFIDActivity() {
		Intent intent;
		if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
			intent = new Intent(getApplicationContext(), BtRFIDActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), RFIDActivity.class);
		}
		if (billDeliveryWaitList != null) {
			intent.putExtra("orderNo", billDeliveryWaitList.getBillNo());
		}
		intent.putExtra("boxNo", boxNo);
		intent.putExtra("handleType", 1);
		intent.putExtra("billType", billDeliveryWaitList.getBillType());
		intent.putExtra("isDelete", !isPositive);
		intent.putExtra("mRfidCreateTime", mRfidCreateTime);
		startActivityForResult(intent, 1);
	}

	/**
	 * Removes this bill's RFID rows that carry the current batch time, plus the failed or
	 * unimported records, in background work; exceptions are only logged.
	 */
	private void clearRfid() {
		ThreadUtils.getInstance().execuse(new Task(this) {
			@Override
			public void doInUI(Object object, Integer what) {

			}

			@Override
			public void doInBackground() {
				try {
					long time1 = System.currentTimeMillis();
					TakeDeliveryRfidDbManager.getInstance(TakeDeliveryBoxBarcodeActivity.this)
							.clearRfidBySameCreateTime(billDeliveryWaitList.getBillNo(), mRfidCreateTime);
					Log.e("RFID", "clearRfid()耗时1：" + (System.currentTimeMillis() - time1));
					long time2 = System.currentTimeMillis();
					RecordRfidDbManager.getInstance(TakeDeliveryBoxBarcodeActivity.this)
							.clearAllFailAndUnImport(billDeliveryWaitList.getBillNo(), mRfidCreateTime);
					Log.e("RFID", "clearRfid()耗时2：" + (System.currentTimeMillis() - time2) + "  ,总耗时："
							+ (System.currentTimeMillis() - time1));
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Leaving discards the scan session only after confirmation; the rows in memory are not saved
	 * on this path.
	 */
	private void showBackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.memo);
		builder.setMessage(getString(R.string.backCleanScanData));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				clearRfid();
				finish();
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.show();

	}

	// 返回键时弹出确认退出框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and sent through the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBackDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Switches mode by the view clicked: the negative button selects remove mode and any other
	 * view selects add mode. The button of the active mode is disabled.
	 */
	private void setButton(View view) {
		if (view != null) {
			if (view.getId() == mNegativeBtn.getId()) {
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

	/**
	 * Ignores an empty box code, so the header keeps showing the previous box.
	 */
	private void showBox(String boxstr) {
		if (!boxstr.isEmpty()) {
			boxNo = boxstr;
			boxNoTV.setText(getString(R.string.boxNo) + boxstr);
		}
	}

	/**
	 * Writes each row with createOrUpdate inside one transaction; an empty list writes nothing.
	 */
	private void savebillDeliveryDtls(List<BillDeliveryDtl> billDeliveryDtls) {
		if (billDeliveryDtls.size() != 0) {
			DbManager.setAutoCommit(billDeliveryDtlDao.getRawDao(), false);
			for (BillDeliveryDtl deliveryDtl : billDeliveryDtls) {
				billDeliveryDtlDao.createOrUpdate(deliveryDtl);
			}
			DbManager.commit(billDeliveryDtlDao.getRawDao(), null);
		}
	}

	/**
	 * Offered when a scanned box has no rows on this bill. OK makes it the current box so new
	 * items go into it; Cancel keeps the previous box.
	 */
	private void showChangeBoxDialog(final String boxNo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remind));
		builder.setMessage(String.format(getString(R.string.box_notTakeDelivery_isAdd), boxNo));
		builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				currentBox = boxNo;
				showBox(boxNo);
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.create().show();
	}

	/**
	 * Only RESULT_OK is handled. Request 1, the RFID screen, starts the import task. Any other
	 * request reads the chosen SKUs from FlashIntentUtils and counts each barcode in turn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				handleRfidResult();
			} else {
				List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
				Logger.i(TAG, "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
				for (GoodsSku goodsSku : ischeckedGoodsSkus) {
					updateDetail(goodsSku.getBarcode(), null);
				}
			}
		}
	}

	private void handleRfidResult() {
		ThreadUtils.getInstance().execuse(new MyTask(this));
	}

	// 更新sql中rfid导入状态
	private void updateRfidStatus(int status, TakeDeliveryRfidInfoDto mRfidInfoDto, GoodsSku sku) {
		// Acts only during RFID import and with a tag. Status 1 raises the success count and
		// updates the record row with the SKU and box. The status, item and size are then stored
		// on the tag, and the button shows success over total, for example "（3/10）" after three of
		// ten tags.
		if (isHandleRfid && mRfidInfoDto != null) {
			if (status == 1) {
				importSuccessRfidCount++;
				updateRecordRfid(mRfidInfoDto, sku);
			}
			mRfidInfoDto.setImportStatus(status);
			if (sku != null) {
				mRfidInfoDto.setItemNo(sku.getItemNo());
				mRfidInfoDto.setSizeNo(sku.getSizeNo());
			}
			TakeDeliveryRfidDbManager.getInstance(TakeDeliveryBoxBarcodeActivity.this).updateDto(mRfidInfoDto);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = UPDATE_RFID_BUTTON_TEXT;
				msg.obj = getString(R.string.rfidScan) + "（" + importSuccessRfidCount + "/" + rfidCount + "）";
				mHandler.sendMessage(msg);
			}
		}
	}

	private void updateRecordRfid(TakeDeliveryRfidInfoDto mRfidInfoDto, GoodsSku sku) {
		RecordRfidDbManager.getInstance(TakeDeliveryBoxBarcodeActivity.this).makeDtoToUnSaveAndBoxNo(
				mRfidInfoDto.getOrderNo(), mRfidInfoDto.getEpc(), sku, mRfidInfoDto.getBoxNo());
	}

	/**
	 * Sets only the tag's inFail flag, and only during RFID import; MyTask lists a tag as failed
	 * when this is true and its update returned false.
	 */
	private void updateRfidStatus(boolean status, TakeDeliveryRfidInfoDto mRfidInfoDto) {
		if (isHandleRfid && mRfidInfoDto != null) {
			mRfidInfoDto.setInFail(status);
		}
	}

	/**
	 * Both scanner helpers are resumed before the base class; pause and stop are forwarded only to
	 * the helper that handles them.
	 */
	@Override
	protected void onResume() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onResume();
		}
		if (qrScanUtil != null) {
			qrScanUtil.onResume();
		}
		super.onResume();
	}


	/**
	 * Camera-scanner twin of resultListener with the same box and goods rules; its tones go
	 * through qrScanUtil.
	 */
	private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
		@Override
		public void onResult(String string) {
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				return;
			}
			isHandleRfid = false;
			if (BoxNoUtil.isDeliveryBoxNo(getBaseContext(), string.trim(), billDeliveryWaitList.getStoreNoFrom(),
					billDeliveryWaitList.getBillType())) {
				if (isFirst || !isBillOrBox) {
					if (isFirst) {
						isBillOrBox = false;
						isFirst = false;
					}
					List<BillDeliveryDtl> billDeliveryDtl = billDeliveryDtlDao.queryByBillNoAndBoxNo(
							billDeliveryWaitList.getBillNo(), string.trim());
					if (billDeliveryDtl.size() == 0) {
						showChangeBoxDialog(string);
						qrScanUtil.notificationAlarm();
					} else {
						currentBox = string.trim();
						showBox(string.trim());
					}
				} else {
					ToastUtil.toasts(getBaseContext(), getString(R.string.takeDelivery_scanGoods));
					qrScanUtil.notificationAlarm();
				}
			} else {
				if (updateDetail(string, null)) {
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
		}
	};
	/**
	 * Barcode-plus-brand lookup cache for RFID import. MyTask clears it before and after each run,
	 * and onDestroy clears it as well.
	 */
	private HashMap<String, List<GoodsSku>> currentRfidSkuMap = new HashMap<>();

	@Override
	protected void onPause() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (qrScanUtil != null) {
			qrScanUtil.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onDestroy();
		}
		if (currentRfidSkuMap != null) {
			currentRfidSkuMap.clear();
		}
		super.onDestroy();
	}

	/**
	 * Runs an RFID import. onstart shows a loading dialog that cannot be cancelled, and while it
	 * shows, both scan listeners ignore input. doInBackground counts each tag, doInUI lists the
	 * failures, and finish dismisses the dialog.
	 */
	class MyTask extends Task {
		private List<TakeDeliveryRfidInfoDto> dbDataList;
		ArrayList<TakeDeliveryRfidInfoDto> importFailList = new ArrayList<>();// 导入失败列表
		public MyTask(Context mContext) {
			super(mContext);
		}

		@Override
		public void onstart() {
			super.onstart();
			if (loadDBDialog == null) {
				loadDBDialog = new CommonProDialog(TakeDeliveryBoxBarcodeActivity.this);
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
			// Add mode imports this bill's unimported tags from the database; remove mode takes
			// the tag list handed back through FlashIntentUtils.
			if (isPositive) {
				dbDataList = TakeDeliveryRfidDbManager.getInstance(TakeDeliveryBoxBarcodeActivity.this).queryUnimportData(
						orderNo);
			} else {
				dbDataList = (List<TakeDeliveryRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
			}
			if (dbDataList != null && dbDataList.size() > 0) {
				// Setting isHandleRfid sends the update methods down their RFID branches. The
				// counters are reset so the button covers only this run; for example, 10 tags set
				// rfidCount to 10 and the success count restarts at 0.
				isHandleRfid = true;
				currentRfidList.clear();
				importSuccessRfidCount = 0;
				currentRfidList.addAll(0, dbDataList);
				rfidCount = currentRfidList.size();
				importFailList.clear();
				currentRfidSkuMap.clear();
				long time = System.currentTimeMillis();
				// All row changes from the tag loop share one transaction, which is committed
				// after the loop.
				DbManager.setAutoCommit(BillDeliveryDtlDao.getInstance(TakeDeliveryBoxBarcodeActivity.this).getRawDao(),
						false);
				for (TakeDeliveryRfidInfoDto mRfidInfoDto : dbDataList) {
					if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
						// The batch time follows the tags being imported, so a later clearRfid
						// targets the create time of the last tag processed.
						mRfidCreateTime = mRfidInfoDto.getCreateTime();
						// A tag is reported only when its update returned false and it carries
						// inFail. Tags with an empty parsed detail are neither counted nor
						// reported.
						if (!updateDetailByRfid(mRfidInfoDto.getParsedDetail(), mRfidInfoDto)
								&& mRfidInfoDto.isInFail()) {
							// 记录导入失败项
							importFailList.add(mRfidInfoDto);
						}
					}
				}
				currentRfidSkuMap.clear();
				DbManager.commit(BillDeliveryDtlDao.getInstance(TakeDeliveryBoxBarcodeActivity.this).getRawDao(), null);
				Log.e("RFID", "按箱验货总导入耗时：" + (System.currentTimeMillis() - time));
				try {
					// After the import, failed and unimported rows for the bill are cleared from
					// both RFID tables.
					clearRfidFailAndUnImport(orderNo);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				// With no tags found, only a toast is shown, and isHandleRfid keeps its previous
				// value.
				showToast(getString(R.string.noDataReturn));
			}
		}

		@Override
		public void doInUI(Object object, Integer what) {
			if (importFailList.size() > 0) {
				showImportFailDialog(importFailList);
			}
		}

		@Override
		public void finish() {
			super.finish();
			if (loadDBDialog != null && loadDBDialog.isShowing()) {
				loadDBDialog.dismiss();
			}
		}
	}

	/**
	 * 显示导入失败弹框
	 */
	private void showImportFailDialog(ArrayList<TakeDeliveryRfidInfoDto> list) {
		// Lists each failed tag's parsed detail, with the count in the title; the items have no
		// click action.
		if (list != null && list.size() > 0) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(TakeDeliveryBoxBarcodeActivity.this);
			CharSequence[] charSequences = new CharSequence[list.size()];
			for (int i = 0, size = list.size(); i < size; i++) {
				charSequences[i] = list.get(i).getParsedDetail();
			}
			mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（" + list.size() + ")");
			mBuilder.setItems(charSequences, null);
			mBuilder.create().show();
		}
	}

//<<==============================   客服流程  =======================================>>
	/**
	 * @category 初次加盟业务流程
	 */
	private boolean checkInitial(String barcode, String billno, GoodsSku sku, TakeDeliveryRfidInfoDto mRfidInfoDto) {
		// Buyout rule for the initial-business flow. The count of active buyout settings for this
		// item and customer must be above 0 on a buyout bill and 0 on any other bill. A mismatch
		// shows a toast for scans, or sets inFail for tags, and returns false. A passing SKU goes
		// to the RFID or the scan update path according to isHandleRfid. Any exception is logged
		// and gives false.
		boolean result = false;
		try {

			// Replaces a missing customer number so the query's eq clause is not built with null.
			if (TextUtils.isEmpty(customerNoTo)) {
				customerNoTo = "";
			}
			// 查询所有的sku是否在买断商品范围内
			buyoutItemSize = itemSetDtos.queryBuilder().where().eq("itemNo", sku.getItemNo()).and().eq("status", 1).and().eq("customerNo", customerNoTo).countOf();
			if (billDeliveryWaitList.getBuyoutItem() == 1) {
				// 单头为买断单时，sku商品和客户有关联关系
				if (buyoutItemSize == 0) {
					if (!isHandleRfid) {
						showToast(getString(R.string.transfer_scan_buyout));
						return result;
					} else {
						mRfidInfoDto.setInFail(true);
						return result;
					}
				}
				// 单头为非买断单时，sku商品和客户无关联关系
			} else {
				if (buyoutItemSize != 0) {
					if (!isHandleRfid) {
						showToast(getString(R.string.transfer_scan_no_buyout));
						return result;
					} else {
						mRfidInfoDto.setInFail(true);
						return result;
					}
				}
			}
			if (isHandleRfid) {
				result = updateOrInsertbillDeliveryDetailByRfid(barcode, billno, sku, mRfidInfoDto);
			} else {
				result = updateOrInsertbillDeliveryDetail(barcode, billno, sku, mRfidInfoDto);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除上次保存但是未导入成功的数据
	 * **/
	private void clearRfidFailAndUnImport(String orderNo) throws SQLException {
		// Called from MyTask's background work after an import; it clears both RFID tables by
		// order number and logs the time taken.
		long time = System.currentTimeMillis();
		TakeDeliveryRfidDbManager.getInstance(TakeDeliveryBoxBarcodeActivity.this).clearFailAndUnImportByOrderNo(orderNo);
		RecordRfidDbManager.getInstance(TakeDeliveryBoxBarcodeActivity.this).clearFailAndUnImportByOrderNo(orderNo);
		Log.e("RFID", "clearRfidFailAndUnImport(" + orderNo + ")耗时：" + (System.currentTimeMillis() - time));
	}

}
