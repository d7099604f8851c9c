/*
 * Runs batch receiving of delivery bills by counting each received item against the bill's detail
 * lines in the local database; items come from barcode scans, RFID tag results or goods picked in
 * another screen. A scan first goes to checkBarcode, which treats it as a box number, a bill
 * number or a goods barcode. Box and bill numbers load a bill once the user confirms; a goods
 * barcode is matched to a SKU, checked against the bill's brand maps, and then adds or removes one
 * unit on a detail line. The loaded bill lives in billDeliveryWaitList and its lines in
 * billDeliveryDtls, while its number sits in the title bar text, which the item paths read back as
 * the current bill. RFID results are imported by a background task in one database transaction,
 * and per-tag status and a progress caption reach the views through mHandler.
 */
package com.mibedor.bellepos.activity.takedelivery;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.BtRFIDActivity;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.activity.inventory.LocalBarcodeActivity;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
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

public class BatchDeliveryBarcodeActivity extends BaseActivity {

    /**
     * DAO singletons for bill headers and their detail lines, set up in initDao; every quantity
     * change in this class is written through them at once.
     */
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    private BillDeliveryDtlDao billDeliveryDtlDao;

    /**
     * Besides showing a title, its text holds the number of the loaded bill; while it still reads
     * the default take-delivery title, no bill is loaded and goods scans are refused.
     */
    private TitleBarView mTitleBar;
    private ImageButton mPositiveBtn;
    private RoundProgressBar2 mRoundProgressBar;
    private ImageButton mNegativeBtn;
    private Button mRealityBtn, billInputBtn, goodsInputBtn;
    /**
     * True means each matched item adds one to a line's check quantity, false means it removes
     * one; set by setButton and passed to the RFID screen as isDelete.
     */
    private boolean isPositive = true;
    /**
     * Toggled by setButton together with the enabled state of billInputBtn and goodsInputBtn.
     */
    private boolean isBill = true;
    private BarcodeEditText barcodeText;
    private TextView addressTv, barcodeTv, goodsnameTv, boxNoTV;

    private GoodsSku goodsSku;
    private ImageButton qrBtn;
    private QrScanUtil qrScanUtil;
    private BarcodeScanCommon barcodeScanCommon;

    /**
     * The bill being received. It changes only when the user confirms a switch or join dialog in
     * inputBillNo, and it is read again from the database at the start of each positive update in
     * updateOldDelivery and updateOldDeliveryByRfid.
     */
    private BillDeliveryWaitList billDeliveryWaitList;
    /**
     * Detail lines of the loaded bill, queried when a bill is confirmed; insertNewDelivery appends
     * new lines here as well as to the database, so a second scan of the same SKU finds that line.
     */
    private List<BillDeliveryDtl> billDeliveryDtls;
    /**
     * Scratch list of positions in billDeliveryDtls whose SKU matches the current item and whose
     * shipped quantity is not zero; cleared at the start of each update call.
     */
    private ArrayList<Integer> indexs = new ArrayList<>();
    /**
     * brandStr is read from preferences on the first goods scan and kept; brandNos holds the
     * loaded bill's brand numbers; currentBox is the box number that led to the bill, or empty
     * when a bill number was scanned directly.
     */
    private String brandStr, brandNos, currentBox = "";

    private TextView rfidBtn;
    /**
     * Tags taken in by the last RFID import; emptied when another bill is confirmed.
     */
    private List<TakeDeliveryRfidInfoDto> currentRfidList = new ArrayList<>();
    /**
     * Counters for the RFID button caption: importRfidCount counts tags written with status 2 and
     * rfidCount is the number of tags handed to the import.
     */
    private int importRfidCount = 0, rfidCount = 0;
    /**
     * True while RFID results are processed; the import task sets it and the editor action, both
     * scanner listeners and the add-goods button clear it. It mutes toasts, enables the SKU cache
     * and lets updateRfidStatus write tag states. It stays set after the task ends, which is how
     * the finish button knows to clear leftover tags.
     */
    private boolean isHandleRfid = false;
    /**
     * Brand numbers accepted for the receiving side of the loaded bill (its shop and order unit);
     * a SKU whose brand is not a key here is refused.
     */
    private Map<String, String> brandNoList = new HashMap<>();
    /**
     * Brand numbers accepted for the sending side; for SHOP_2_SHOP bills it is queried for the
     * sending store and order unit, otherwise it is the very same map as brandNoList, so that
     * check then always agrees with the first.
     */
    private Map<String, String> brandNoFromList = new HashMap<>();
    /**
     * Caches SKU lists during an RFID import, keyed by trimmed barcode, a dash and the tag's brand
     * number, so barcode 123 with brand B uses key 123-B; cleared before and after each import.
     */
    private HashMap<String, List<GoodsSku>> currentRfidSkuMap = new HashMap<>();

    /**
     * Message codes for mHandler: one shows the last matched SKU, the other sets the RFID button
     * caption.
     */
    private static final int UPDATE_HISTORY_TEXT_VIEW = 16;
    private static final int UPDATE_RFID_BUTTON_TEXT = 18;

    /**
     * Progress dialog shown during the RFID import; while it is showing, both scanner listeners
     * drop scans so nothing changes the lines under the running task.
     */
    private CommonProDialog loadDBDialog;

    /**
     * Created with the activity on the main thread, so messages posted from the background RFID
     * task are handled on the UI thread; updateBarcodeTvs and updateRfidStatus reach the views
     * only through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_HISTORY_TEXT_VIEW:
                    // Shows the matched SKU's own barcode and goods name in the history fields.
                    if (msg.obj != null && msg.obj instanceof GoodsSku) {
                        GoodsSku sku = (GoodsSku) msg.obj;
                        barcodeTv.setText(sku.getBarcode());
                        goodsnameTv.setText(sku.getGoods().getName());
                    }
                    break;
                case UPDATE_RFID_BUTTON_TEXT:
                    if (rfidBtn != null && msg.obj != null) {
                        rfidBtn.setText((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order is DAOs, then title bar, then views; no bill is loaded at start, so the title
        // keeps its default text until a bill or box number is confirmed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchdelivery_barcode);
        initDao();
        initTitleView();
        initView();
    }

    private void initDao() {
        billDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(getApplicationContext());
        billDeliveryDtlDao = BillDeliveryDtlDao.getInstance(getApplicationContext());
    }

    @Override
    protected void initTitleView() {
        // The left button closes the screen and the right one opens the add-goods screen; both are
        // handled in click with this activity as listener.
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
        // Binds the views and listeners, applies the starting positive and by-bill modes, and
        // creates one scanner helper suited to the device.
        mPositiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
        mRoundProgressBar = (RoundProgressBar2) findViewById(R.id.roundProBar);
        mNegativeBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
        barcodeText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);

        addressTv = (TextView) findViewById(R.id.addressTv);
        barcodeTv = (TextView) findViewById(R.id.barcode1Tv);
        boxNoTV = (TextView) findViewById(R.id.billNo);
        goodsnameTv = (TextView) findViewById(R.id.goodsnameTv);
        mRealityBtn = (Button) findViewById(R.id.realityBtn);

        billInputBtn = (Button) findViewById(R.id.billInputBtn);
        goodsInputBtn = (Button) findViewById(R.id.goodsInputBtn);
        // The select button of the shared layout has no use on this screen and is hidden.
        findViewById(R.id.selBtn).setVisibility(View.GONE);
        billInputBtn.setOnClickListener(this);
        goodsInputBtn.setOnClickListener(this);

        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
        mRoundProgressBar.setOnClickListener(this);
        mRealityBtn.setOnClickListener(this);
        barcodeText.setOnEditorActionListener(onEditorActionListener);

        // Going through setButton keeps the disabled button in step with the starting flags.
        if (isPositive) {
            setButton(mPositiveBtn);
        } else {
            setButton(mNegativeBtn);
        }
        if (isBill) {
            setButton(billInputBtn);
        } else {
            setButton(goodsInputBtn);
        }

        qrBtn = (ImageButton) findViewById(R.id.qrBtn);
        qrBtn.setOnClickListener(this);

        // A pad gets the camera QR button and QrScanUtil; other devices get BarcodeScanCommon.
        // Only one is created, so the later null checks play the sound of whichever exists; if an
        // Error is thrown during setup both can stay null and scans give no sound.
        try {
            if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                qrBtn.setVisibility(View.VISIBLE);
                qrScanUtil = new QrScanUtil(this, qrresultListener);
            } else {
                barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
            }
        } catch (Error e) {
            e.printStackTrace();
        }

        rfidBtn = (TextView) findViewById(R.id.rfidBtn);
        rfidBtn.setOnClickListener(this);
        // The RFID button is shown only when RFID is switched on for the shop.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            rfidBtn.setVisibility(View.VISIBLE);
        } else {
            rfidBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 显示箱号
     */
    private void showBox(String boxstr) {
        // Shows the box label followed by the number; with an empty box only the label remains.
        boxNoTV.setText(getString(R.string.boxNo) + boxstr);
    }

    /**
     * 将所有商品的数量置为0
     */
    private void resetCheckQty(BillDeliveryWaitList billDeliveryWaitList, List<BillDeliveryDtl> billDeliveryDtls) {
        // Zeroes the check quantity of every line when the bill is in status 1 or 2 and writes
        // each line back (for other statuses the lines are saved unchanged), then zeroes and saves
        // the bill's check total. Used before a non-batch bill joins the batch, so counts from an
        // earlier check start again from zero.
        for (int i = 0; i < billDeliveryDtls.size(); i++) {
            if (billDeliveryWaitList.getStatus() == 1) {
                billDeliveryDtls.get(i).setCheckQty(0);
            } else if (billDeliveryWaitList.getStatus() == 2) {
                billDeliveryDtls.get(i).setCheckQty(0);
            }
            billDeliveryDtlDao.update(billDeliveryDtls.get(i));
        }
        billDeliveryWaitList.setCheckTotalQty(0);
        billDeliveryWaitListDao.update(billDeliveryWaitList);
    }

    /**
     * Runs a check on the keyboard Done action or an Enter key; the event is null for plain IME
     * actions, hence the test. Returning false leaves the default editor handling in place.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            isHandleRfid = false;
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String barcode = getTextStr(barcodeText);
                checkBarcode(barcode);
            }
            return false;
        }
    };

    /**
     * 核实扫描的条码：箱号、单号或商品条码
     */
    private void checkBarcode(String barcodeStr) {
        // Decides what the scan is, in this order: a box number (queryByBoxNo returns its bill
        // number), a bill number, or else a goods barcode. A box remembers itself in currentBox
        // and loads its bill; a bill number clears currentBox; a goods barcode goes to
        // updateDetail, whose result picks the success or alarm sound. Example: a box scan that
        // maps to bill B sets currentBox to the box and calls inputBillNo with B.
        final String barcode = barcodeStr.trim();
        String BillNo = billDeliveryWaitListDao.queryByBoxNo(barcode);
        if (BillNo.isEmpty()) {
            BillDeliveryWaitList billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNo1(barcode, 1, 2);
            if (billDeliveryWaitList != null) {
                currentBox = "";
                inputBillNo(barcode);
            } else if (updateDetail(barcode, null)) {
                if (qrScanUtil != null) {
                    qrScanUtil.notification();
                } else if (barcodeScanCommon != null) {
                    barcodeScanCommon.notification();
                }
            } else {
                if (qrScanUtil != null) {
                    qrScanUtil.notificationAlarm();
                } else if (barcodeScanCommon != null) {
                    barcodeScanCommon.notificationAlarm();
                }
            }
        } else {
            currentBox = barcode;
            inputBillNo(BillNo);
        }
    }

    /**
     * 校验单号是否是批量单据
     */
    private void inputBillNo(final String barcode) {
        // If the title already shows this bill, nothing is reloaded: the box line is refreshed and
        // a box scan also gets a dialog naming the box. Otherwise the bill is looked up: types
        // 1320 and 1328 are refused with a toast, a bill already marked batch gets a switch
        // dialog, any other bill gets a join dialog, and a number with no bill gets a toast. Each
        // of these branches plays the alarm sound first.
        if (mTitleBar.getTtitleText() != null && mTitleBar.getTtitleText().equals(barcode.trim())) {
            showBox(currentBox);
            if (!TextUtils.isEmpty(currentBox)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.remind));
                builder.setMessage(String.format(getString(R.string.box_belongto_currentBox), currentBox));
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (billDeliveryWaitList != null) {
                String oldBillNo = billDeliveryWaitList.getBillNo();
                Log.e("RFID", "inputBillNo(final String barcode)旧单号：" + oldBillNo);
            }
            // The field holds the scanned bill only while it is checked below; it is then set back
            // to the previous bill and takes the scanned one only when the user confirms.
            final BillDeliveryWaitList oldBillDeliveryWaitList = billDeliveryWaitList;
            billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNo1(barcode.trim(), 1, 2);
            final BillDeliveryWaitList newBillDeliveryWaitList = billDeliveryWaitList;
            if (billDeliveryWaitList != null) {
                // Bills of type 1320 or 1328 cannot be received on this screen and are not loaded.
                if (billDeliveryWaitList.getBillType() == 1320 || billDeliveryWaitList.getBillType() == 1328) {
                    if (qrScanUtil != null) {
                        qrScanUtil.notificationAlarm();
                    } else if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();
                    }
                    showToast(getString(R.string.areaBill_noTakeDelivery));
                } else if (billDeliveryWaitList.isBatch()) {
                    if (qrScanUtil != null) {
                        qrScanUtil.notificationAlarm();
                    } else if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();
                    }
                    builder.setTitle(getString(R.string.remind));
                    builder.setMessage(String.format(getString(R.string.isOrno_switch_takeBill), barcode));
                    builder.setPositiveButton(getString(R.string.Switch), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming makes the scanned bill current and loads its lines by
                            // bill number.
                            billDeliveryWaitList = newBillDeliveryWaitList;
                            billDeliveryDtls = billDeliveryDtlDao.queryByBillNoAndStatus(barcode);
                            // 当前单据不是批次单据，且明细列表有数据
                            if (!billDeliveryWaitList.isBatch()) {
                                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                                    //重置billDeliveryDtl的审核数量
                                    resetCheckQty(billDeliveryWaitList, billDeliveryDtls);
                                }
                            }

                            // 配置信息更新
                            billDeliveryWaitList.setBatch(true);  //设置为批次单据
                            // The header is saved with the batch flag, then address, title and the
                            // progress ring show the new bill: shipped total as the ring's target
                            // and saved check total (null read as 0) as its progress.
                            billDeliveryWaitListDao.update(billDeliveryWaitList);
                            addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
                            mTitleBar.setTitleText(billDeliveryWaitList.getBillNo());
                            mRoundProgressBar.setShoudreceiver(billDeliveryWaitList.getSendOutTotalQty());
                            updateRoundProgressBar(billDeliveryWaitList.getCheckTotalQty() == null ? 0 : billDeliveryWaitList.getCheckTotalQty());
                            mRoundProgressBar.postInvalidate();
                            if (qrScanUtil != null) {
                                qrScanUtil.notification();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notification();
                            }

                            // Brand numbers and both brand maps are reloaded here because every
                            // later goods check reads them for the current bill.
                            showBox(currentBox);
                            brandNos = BillDeliveryDtlDao.getInstance(getBaseContext()).queryByBillNoByBrandNo(billDeliveryWaitList.getBillNo());
                            brandNoList = BillDeliveryDtlDao.getInstance(getBaseContext()).queryBrandNo(getBaseContext(), billDeliveryWaitList.getShopNo(), billDeliveryWaitList.getOrderUnitNo());
                            if (billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP) {
                                brandNoFromList = BillDeliveryDtlDao.getInstance(getBaseContext()).queryBrandNo(getBaseContext(), billDeliveryWaitList.getStoreNoFrom(), billDeliveryWaitList.getOrderUnitNoFrom());
                            } else {
                                brandNoFromList = brandNoList;
                            }

                            // The RFID caption loses its count and the tag list is emptied, since
                            // both belonged to the previous bill.
                            rfidBtn.setText(getString(R.string.rfidScan));
                            currentRfidList.clear();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                } else {
                    if (qrScanUtil != null) {
                        qrScanUtil.notificationAlarm();
                    } else if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();
                    }
                    builder.setTitle(getString(R.string.remind));
                    builder.setMessage(String.format(getString(R.string.isOrno_add_Batchtake), barcode));
                    builder.setPositiveButton(getString(R.string.join), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same loading steps as the switch handler above.
                            billDeliveryWaitList = newBillDeliveryWaitList;
                            billDeliveryDtls = billDeliveryDtlDao.queryByBillNoAndStatus(barcode);
                            // 当前单据不是批次单据，且明细列表有数据
                            if (!billDeliveryWaitList.isBatch()) {
                                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                                    //重置billDeliveryDtl的审核数量
                                    resetCheckQty(billDeliveryWaitList, billDeliveryDtls);
                                }
                            }

                            // 配置信息更新
                            billDeliveryWaitList.setBatch(true);  //设置为批次单据
                            billDeliveryWaitListDao.update(billDeliveryWaitList);
                            addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
                            mTitleBar.setTitleText(billDeliveryWaitList.getBillNo());
                            mRoundProgressBar.setShoudreceiver(billDeliveryWaitList.getSendOutTotalQty());
                            updateRoundProgressBar(billDeliveryWaitList.getCheckTotalQty() == null ? 0 : billDeliveryWaitList.getCheckTotalQty());
                            mRoundProgressBar.postInvalidate();
                            if (qrScanUtil != null) {
                                qrScanUtil.notification();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notification();
                            }

                            showBox(currentBox);
                            brandNos = BillDeliveryDtlDao.getInstance(getBaseContext()).queryByBillNoByBrandNo(billDeliveryWaitList.getBillNo());
                            brandNoList = BillDeliveryDtlDao.getInstance(getBaseContext()).queryBrandNo(getBaseContext(), billDeliveryWaitList.getShopNo(), billDeliveryWaitList.getOrderUnitNo());
                            if (billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP) {
                                brandNoFromList = BillDeliveryDtlDao.getInstance(getBaseContext()).queryBrandNo(getBaseContext(), billDeliveryWaitList.getStoreNoFrom(), billDeliveryWaitList.getOrderUnitNoFrom());
                            } else {
                                brandNoFromList = brandNoList;
                            }

                            rfidBtn.setText(getString(R.string.rfidScan));
                            currentRfidList.clear();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
            } else {
                // queryByBillNo1 found no bill for this number.
                if (qrScanUtil != null) {
                    qrScanUtil.notificationAlarm();
                } else if (barcodeScanCommon != null) {
                    barcodeScanCommon.notificationAlarm();
                }
                showToast(String.format(getString(R.string.waitTakeNotBill), barcode));
            }
            billDeliveryWaitList = oldBillDeliveryWaitList;

        }
    }

    /**
     * 核实商品条码并更新验货明细
     */
    private boolean updateDetail(final String barcode, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
        // Matches a goods barcode to a SKU of the loaded bill and records one unit. Returns true
        // only when a single SKU matched and the line update succeeded; a refusal, an
        // SQLException, or the several-SKU case, which defers to a picker dialog, return false.
        // The tag argument is null for manual scans.
        if (!TextUtils.isEmpty(barcode)) {
            Logger.i(TAG, "barcode", barcode);
            try {
                final String billNo = mTitleBar.getTtitleText();
                // The title still reads the default text, so no bill is loaded yet.
                if (getString(R.string.borcode_takedelivery).equals(mTitleBar.getTtitleText())) {
                    showToast(getString(R.string.input_billNoBarcode));
                    return false;
                } else {
                    if (TextUtils.isEmpty(brandStr)) {
                        brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
                    }

                    List<GoodsSku> mlist = null;
                    boolean isRfidMapHave = false;
                    // With RFID handling on, the SKU list of a barcode and brand pair is queried
                    // once and reused from the cache; manual scans always query.
                    if (isHandleRfid) {
                        if (mRfidInfoDto != null) {
                            isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
                        }
                    }
                    if (isRfidMapHave) {
                        mlist = currentRfidSkuMap.get(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
                    } else {
                        mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
                        if (isHandleRfid) {
                            this.currentRfidSkuMap.put(barcode.trim() + "-" + mRfidInfoDto.getBrandNo(), mlist);
                        }
                    }

                    // No SKU for the barcode: a manual scan toasts and passes showDeliveryDialog a
                    // listener that opens LocalBarcodeActivity with the barcode; during RFID
                    // handling it fails without a message.
                    if (mlist == null || mlist.size() < 1) {
                        if (!isHandleRfid) {
                            ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.barcodeNotExit), barcode));
                            showDeliveryDialog(barcode, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(BatchDeliveryBarcodeActivity.this, LocalBarcodeActivity.class);
                                    intent.putExtra("barcode", barcode);
                                    startActivity(intent);
                                }
                            });
                        }
                        return false;
                    } else {
                        // The candidates, the saved brand string and the bill's brand numbers go
                        // to getDeliverySkuByBarcode; the size of its result chooses between
                        // refusal, a direct update and a picker.
                        final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getDeliverySkuByBarcode(mlist, brandStr, brandNos);
                        if (skuList == null || skuList.size() < 1) {
                            if (!isHandleRfid) {
                                ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transferBarcodeNotRange), barcode));
                            }
                            return false;
                        } else if (skuList.size() == 1) {
                            // The SKU's brand must be a key of both the receiving and the sending
                            // brand map before any line is touched.
                            if (!brandNoList.containsKey(skuList.get(0).getGoods().getBrandNo())) {
                                ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoNotAdd));
                                return false;
                            } else if (!brandNoFromList.containsKey(skuList.get(0).getGoods().getBrandNo())) {
                                ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoFromNotAdd));
                                return false;
                            } else {
                                return updateOrInsertbillDeliveryDetail(barcode, billNo, skuList.get(0), mRfidInfoDto);
                            }
                        } else {
                            // Several SKUs: the picker shows brand name and goods code per SKU,
                            // the tag's fail flag is cleared, and false is returned at once, so
                            // checkBarcode sounds the alarm before the user picks.
                            String[] array = new String[skuList.size()];
                            for (int i = 0; i < skuList.size(); i++) {
                                array[i] = skuList.get(i).getGoods().getBrandName() + "\n" + skuList.get(i).getGoods().getCode();
                            }
                            updateRfidStatus(false, mRfidInfoDto);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.choose_takeDelivery_brand) + "\n(" + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
                            builder.setItems(array, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The caller has already returned, so this handler plays its
                                    // own sound for the outcome of the chosen SKU.
                                    GoodsSku sku = skuList.get(which);
                                    if (sku != null) {
                                        try {
                                            // The brand checks of the single-SKU path apply to the picked SKU too.
                                            boolean updateStatus = false;
                                            if (!brandNoList.containsKey(sku.getGoods().getBrandNo())) {
                                                ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoNotAdd));
                                            } else if (!brandNoFromList.containsKey(sku.getGoods().getBrandNo())) {
                                                ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoFromNotAdd));
                                            } else {
                                                updateStatus = updateOrInsertbillDeliveryDetail(barcode, billNo, sku, mRfidInfoDto);
                                            }
                                            if (updateStatus) {
                                                if (qrScanUtil != null) {
                                                    qrScanUtil.notification();
                                                } else if (barcodeScanCommon != null) {
                                                    barcodeScanCommon.notification();
                                                }
                                            } else {
                                                if (qrScanUtil != null) {
                                                    qrScanUtil.notificationAlarm();
                                                } else if (barcodeScanCommon != null) {
                                                    barcodeScanCommon.notificationAlarm();
                                                }
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (qrScanUtil != null) {
                                            qrScanUtil.notificationAlarm();
                                        } else if (barcodeScanCommon != null) {
                                            barcodeScanCommon.notificationAlarm();
                                        }
                                        if (!isHandleRfid) {
                                            ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transferBarcodeNotRange), barcode));
                                        }
                                    }
                                }
                            });

                            Dialog dialog = builder.create();
                            dialog.show();

                            return false;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * RFID counterpart of updateDetail: it needs a tag and a barcode, shows no dialog or toast,
     * and sets the tag's fail flag whenever it refuses. Instead of a user choice, the SKU must
     * carry the same brand number as the tag.
     */
    private boolean updateDetailByRfid(final String barcode, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
        if (mRfidInfoDto == null) {
            return false;
        } else if (TextUtils.isEmpty(barcode)) {
            return false;
        } else {
            Logger.i(TAG, "barcode", barcode);
            try {
                final String billNo = mTitleBar.getTtitleText();

                if (TextUtils.isEmpty(brandStr)) {
                    brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
                }

                List<GoodsSku> mlist = null;
                boolean isRfidMapHave = false;
                if (isHandleRfid) {
                    isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
                }
                if (isRfidMapHave) {
                    mlist = currentRfidSkuMap.get(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
                } else {
                    mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
                    if (isHandleRfid) {
                        this.currentRfidSkuMap.put(barcode.trim() + "-" + mRfidInfoDto.getBrandNo(), mlist);
                    }
                }

                // No SKU for the barcode, including a cached list left empty by an earlier tag
                // with the same key.
                if (mlist == null || mlist.size() < 1) {
                    mRfidInfoDto.setInFail(true);
                    return false;
                } else {
                    GoodsSku currentSKU = null;
                    // Removes each SKU of another brand until one of the tag's brand is found;
                    // because the list may be the cached one, later tags with the same key then
                    // find their match first. Example: brands A, B for a tag of brand B removes A,
                    // steps the index back to 0 and picks B. With no match the list ends empty and
                    // the loop stops.
                    for (int i = 0; mlist.size() > 0; i++) {
                        if (mlist.get(i).getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())) {
                            currentSKU = mlist.get(i);
                            break;
                        } else {
                            mlist.remove(i);
                            i--;
                        }
                    }
                    // No SKU of the tag's brand, or its brand is missing from either brand map:
                    // the tag is marked failed.
                    if (currentSKU == null) {
                        mRfidInfoDto.setInFail(true);
                        return false;
                    } else if (!brandNoList.containsKey(currentSKU.getGoods().getBrandNo())) {
                        mRfidInfoDto.setInFail(true);
                        return false;
                    } else if (!brandNoFromList.containsKey(currentSKU.getGoods().getBrandNo())) {
                        mRfidInfoDto.setInFail(true);
                        return false;
                    } else {
                        return updateOrInsertbillDeliveryDetailByRfid(barcode, billNo, currentSKU, mRfidInfoDto);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Finds the SKU's detail line and updates it, or adds a new line when the bill allows it. With
     * no lines at all, or no line of this bill for the SKU, a bill of create type 0 lets the goods
     * in: positive mode first asks through showRemDialog, negative mode calls insertNewDelivery,
     * which refuses removal. Any other create type rejects goods outside the detail and marks the
     * tag as failed.
     */
    private boolean updateOrInsertbillDeliveryDetail(final String barcode, final String billNo, final GoodsSku goodsSku, final TakeDeliveryRfidInfoDto mRfidInfoDto) throws SQLException {
        boolean result = false;
        if (ListUtils.isEmpty(billDeliveryDtls)) {
            if (billDeliveryWaitList.getCreateType() == 0) {
                if (isPositive) {
                    if (qrScanUtil != null) {
                        qrScanUtil.notificationRem();
                    } else if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationRem();
                    }
                    showRemDialog(barcode, billNo, goodsSku, mRfidInfoDto);
                } else {
                    updateBarcodeTvs(barcode, goodsSku);
                    result = insertNewDelivery(billNo, goodsSku);
                    if (result) {
                        // 导入成功
                        updateRfidStatus(2, mRfidInfoDto, goodsSku);
                    } else {
                        // 导入失败
                        updateRfidStatus(-1, mRfidInfoDto, goodsSku);
                    }
                }
            } else {
                if (!isHandleRfid) {
                    showToast(getString(R.string.scan_goods_notDetail));
                }
                updateRfidStatus(-1, mRfidInfoDto, goodsSku);
            }
        } else {
            // Collects the matching lines of this bill; the first match with zero shipped quantity
            // is handled at once through showOldDialog, ending the search.
            indexs.clear();
            for (int i = 0; i < billDeliveryDtls.size(); i++) {
                if (billNo.equals(billDeliveryDtls.get(i).getBillNo())
                        && goodsSku.getId().equals(
                        billDeliveryDtls.get(i).getSkuNo())) {
                    Logger.i(TAG, "updateOldDelivery");

                    if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
                        showOldDialog(barcode, billNo, goodsSku, billDeliveryDtls.get(
                                i), mRfidInfoDto);
                        return result;
                    } else {
                        indexs.add(i);
                    }
                } else if (i == billDeliveryDtls.size() - 1 && indexs.size() == 0
                        ) {
                    if (billDeliveryWaitList.getCreateType() == 0) {
                        if (isPositive) {
                            if (qrScanUtil != null) {
                                qrScanUtil.notificationRem();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notificationRem();
                            }
                            showRemDialog(barcode, billNo, goodsSku, mRfidInfoDto);
                            return result;
                        } else {
                            Logger.i(TAG, "insertNewDelivery");
                            updateBarcodeTvs(barcode, goodsSku);
                            result = insertNewDelivery(billNo, goodsSku);
                            if (result) {
                                // 导入成功
                                updateRfidStatus(2, mRfidInfoDto, goodsSku);
                            } else {
                                // 导入失败
                                updateRfidStatus(-1, mRfidInfoDto, goodsSku);
                            }
                            return result;
                        }
                    } else {
                        if (!isHandleRfid) {
                            showToast(getString(R.string.scan_goods_notDetail));
                        }
                        updateRfidStatus(-1, mRfidInfoDto, goodsSku);
                        return result;
                    }
                }
            }
            // Picks the first matching line with room for the operation: positive needs shipped
            // above checked, negative needs checked above zero. If none has room the first match
            // is used and updateOldDelivery decides. Example: matches shipped/checked 2/2 and 3/1
            // in positive mode choose the second line; with 2/2 and 3/3 the first is used and its
            // over-receive question appears.
            if (indexs.size() > 0) {
                for (int i = 0; i < indexs.size(); i++) {
                    BillDeliveryDtl billDeliveryDtl = billDeliveryDtls.get(indexs.get(i));
                    if ((billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty()) && isPositive || !isPositive && (billDeliveryDtl.getCheckQty() > 0)) {
                        updateBarcodeTvs(barcode, goodsSku);
                        return updateOldDelivery(billNo, billDeliveryDtl, mRfidInfoDto, goodsSku);
                    }
                }
                updateBarcodeTvs(barcode, goodsSku);
                return updateOldDelivery(billNo, billDeliveryDtls.get(indexs.get(0)), mRfidInfoDto, goodsSku);
            }
        }
        return result;
    }

    /**
     * RFID counterpart with no dialogs: goods outside the detail are inserted directly for create
     * type 0, otherwise the tag is marked failed; the line choice follows the same rules as the
     * manual path.
     */
    private boolean updateOrInsertbillDeliveryDetailByRfid(final String barcode, final String billNo, final GoodsSku goodsSku, final TakeDeliveryRfidInfoDto mRfidInfoDto) throws SQLException {
        boolean result = false;
        if (ListUtils.isEmpty(billDeliveryDtls)) {
            if (billDeliveryWaitList.getCreateType() == 0) {
                updateBarcodeTvs(barcode, goodsSku);
                result = insertNewDelivery(billNo, goodsSku);
                if (result) {
                    // 导入成功
                    updateRfidStatus(2, mRfidInfoDto, goodsSku);
                } else {
                    // 导入失败
                    updateRfidStatus(-1, mRfidInfoDto, goodsSku);
                }
            } else {
                mRfidInfoDto.setInFail(true);
                updateRfidStatus(-1, mRfidInfoDto, goodsSku);
            }
        } else {
            indexs.clear();
            for (int i = 0; i < billDeliveryDtls.size(); i++) {
                if (billNo.equals(billDeliveryDtls.get(i).getBillNo())
                        && goodsSku.getId().equals(billDeliveryDtls.get(i).getSkuNo())) {
                    Logger.i(TAG, "updateOldDelivery");

                    // A line with zero shipped quantity is counted straight away here, where the
                    // manual path would ask first.
                    if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
                        updateBarcodeTvs(barcode, goodsSku);
                        return updateOldDeliveryByRfid(billNo, billDeliveryDtls.get(i), mRfidInfoDto, goodsSku);
                    } else {
                        indexs.add(i);
                    }
                } else if (i == billDeliveryDtls.size() - 1 && indexs.size() == 0) {
                    if (billDeliveryWaitList.getCreateType() == 0) {
                        Logger.i(TAG, "insertNewDelivery");
                        updateBarcodeTvs(barcode, goodsSku);
                        result = insertNewDelivery(billNo, goodsSku);
                        if (result) {
                            // 导入成功
                            updateRfidStatus(2, mRfidInfoDto, goodsSku);
                        } else {
                            // 导入失败
                            updateRfidStatus(-1, mRfidInfoDto, goodsSku);
                        }
                        return result;
                    } else {
                        mRfidInfoDto.setInFail(true);
                        updateRfidStatus(-1, mRfidInfoDto, goodsSku);
                        return result;
                    }
                }
            }
            if (indexs.size() > 0) {
                for (int i = 0; i < indexs.size(); i++) {
                    BillDeliveryDtl billDeliveryDtl = billDeliveryDtls.get(indexs.get(i));
                    if ((billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty()) && isPositive || !isPositive && (billDeliveryDtl.getCheckQty() > 0)) {
                        updateBarcodeTvs(barcode, goodsSku);
                        return updateOldDeliveryByRfid(billNo, billDeliveryDtl, mRfidInfoDto, goodsSku);
                    }
                }
                updateBarcodeTvs(barcode, goodsSku);
                return updateOldDeliveryByRfid(billNo, billDeliveryDtls.get(indexs.get(0)), mRfidInfoDto, goodsSku);
            }
        }
        return result;
    }

    /**
     * Asks before adding goods that are not in the bill's detail. Back and outside touches do not
     * close it; Cancel does nothing, and Add inserts a new line and writes the tag's outcome.
     */
    private void showRemDialog(final String barcode, final String billNo, final GoodsSku goodsSku, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
        updateRfidStatus(false, mRfidInfoDto);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                    updateBarcodeTvs(barcode, goodsSku);
                    boolean isSuccess = insertNewDelivery(billNo, goodsSku);
                    if (isSuccess) {
                        // 导入成功
                        updateRfidStatus(2, mRfidInfoDto, goodsSku);
                    } else {
                        // 导入失败
                        updateRfidStatus(-1, mRfidInfoDto, goodsSku);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Same question for an existing line whose shipped quantity is zero; confirming adds one to
     * that line through updateOldDelivery after the reminder sound has played.
     */
    private void showOldDialog(final String barcode, final String billNo, final GoodsSku goodsSku, final BillDeliveryDtl billDeliveryDtl, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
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
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    updateBarcodeTvs(barcode, goodsSku);
                    updateOldDelivery(billNo, billDeliveryDtl, mRfidInfoDto, goodsSku);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Posts the SKU to mHandler instead of touching the views, so it works when called from the
     * background import.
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
     * Adds a new line with check quantity 1 for a SKU missing from the bill, in positive mode
     * only; in negative mode there is nothing to remove, so it toasts (unless RFID handling is on)
     * and returns false. The line copies SKU and goods fields and gets a fresh UUID.
     */
    private boolean insertNewDelivery(String billNo, GoodsSku goodsSku) throws SQLException {
        boolean result = true;
        Logger.i(TAG, "isPositive = " + isPositive);
        if (isPositive) {
            Logger.i(TAG, "--isPositive");
            BillDeliveryDtl billDeliveryDtl = new BillDeliveryDtl();
            billDeliveryDtl.setBillNo(billDeliveryWaitList.getBillNo());
            billDeliveryDtl.setId(RandomUtils.getCreateUUID());
            billDeliveryDtl.setSkuNo(goodsSku.getId());
            billDeliveryDtl.setCategoryNo(goodsSku.getGoods().getCategoryNo());
            billDeliveryDtl.setItemCode(goodsSku.getGoods().getCode());
            billDeliveryDtl.setItemNo(goodsSku.getItemNo());
            billDeliveryDtl.setBrandNo(goodsSku.getGoods().getBrandNo());
            billDeliveryDtl.setSizeNo(goodsSku.getSizeNo());
            billDeliveryDtl.setSizeKind(goodsSku.getSizeKind());
            billDeliveryDtl.setItemCode(goodsSku.getGoods().getCode());
            billDeliveryDtl.setItemName(goodsSku.getGoods().getName());
            billDeliveryDtl.setColorNo(goodsSku.getGoods().getColorNo());
            billDeliveryDtl.setColorName(goodsSku.getGoods().getColorName());
            billDeliveryDtl.setBrandName(goodsSku.getGoods().getBrandName());
            billDeliveryDtl.setPlateCode(goodsSku.getGoods().getPlateCode());

            // For status 1 the shipped and stocked quantities are set to zero, so later scans of
            // the same SKU see a zero-shipped line; status 2 sets only the check quantity.
            if (billDeliveryWaitList.getStatus() == 1) {
                billDeliveryDtl.setStockInQty(0);
                billDeliveryDtl.setSendOutQty(0);
                billDeliveryDtl.setCheckQty(1);
            } else if (billDeliveryWaitList.getStatus() == 2) {
                billDeliveryDtl.setCheckQty(1);
            }
            // The ring, the in-memory list, the database line and the bill total each go up by
            // one, in that order.
            int progress = mRoundProgressBar.getProgress() + 1;
            updateRoundProgressBar(progress);
            billDeliveryDtls.add(billDeliveryDtl);
            billDeliveryDtlDao.createOrUpdate(billDeliveryDtl);
            int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
            updateListCheckTotalQty(checkTotalQty);
        } else {
            Logger.i(TAG, "Not--isPositive");
            if (!isHandleRfid) {
                showToast(getString(R.string.scan_goods_zero_notDelete));
            }
            result = false;
        }
        return result;
    }

    /**
     * Adds or removes one unit on an existing line. Positive mode first reads the bill header
     * again so the total builds on the stored value; a line with zero shipped quantity or room
     * left is counted at once, while a full line asks before over-receiving and returns false.
     * Example: shipped 3, checked 3 asks; confirming makes it 4 and raises the bill total by one.
     * Negative mode removes one only while the check quantity is above zero.
     */
    private boolean updateOldDelivery(String billNo, final BillDeliveryDtl billDeliveryDtl, final TakeDeliveryRfidInfoDto mRfidInfoDto, final GoodsSku sku) throws SQLException {
        boolean result = true;
        if (isPositive) {
            billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNo1(billNo, 1, 2);
            if (billDeliveryDtl.getSendOutQty() == 0
                    || billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty()) {
                int progress = mRoundProgressBar.getProgress() + 1;
                // Only status 1 or 2 changes the check quantity; for other statuses the line is
                // still marked, saved and the bill total still rises.
                if (billDeliveryWaitList.getStatus() == 1) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
                } else if (billDeliveryWaitList.getStatus() == 2) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
                }
                // Detail status 4 is set on every change, in both directions.
                billDeliveryDtl.setDetailstatus(4);
                billDeliveryDtlDao.update(billDeliveryDtl);


                int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
                updateListCheckTotalQty(checkTotalQty);
                updateRoundProgressBar(progress);

                // 导入成功
                updateRfidStatus(2, mRfidInfoDto, sku);
            } else {
                updateRfidStatus(false, mRfidInfoDto);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                        billDeliveryDtlDao.update(billDeliveryDtl);


                        int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
                        updateListCheckTotalQty(checkTotalQty);
                        updateRoundProgressBar(progress);

                        // 导入成功
                        updateRfidStatus(2, mRfidInfoDto, sku);
                    }
                });
                builder.create().show();
                return false;
            }
        } else {
            if (billDeliveryDtl.getCheckQty() > 0) {
                if (billDeliveryWaitList.getStatus() == 1) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
                } else if (billDeliveryWaitList.getStatus() == 2) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
                }
                billDeliveryDtl.setDetailstatus(4);
                billDeliveryDtlDao.update(billDeliveryDtl);


                int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() - 1;
                updateListCheckTotalQty(checkTotalQty);
                // On removal the ring is set to the bill's new total, not to the ring's own value
                // less one.
                updateRoundProgressBar(checkTotalQty);
            } else {
                showToast(getString(R.string.scan_goods_zero_notDelete));
                return false;
            }

        }
        return result;
    }

    /**
     * RFID counterpart. Positive mode always adds one, even past the shipped quantity, and copies
     * the line's box number onto the tag before the tag is recorded. Negative mode removes one
     * while the check quantity is above zero and otherwise returns false without a message; on
     * removal no tag status is written.
     */
    private boolean updateOldDeliveryByRfid(String billNo, final BillDeliveryDtl billDeliveryDtl, TakeDeliveryRfidInfoDto mRfidInfoDto, final GoodsSku sku) throws SQLException {
        boolean result = true;
        if (isPositive) {
            billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNo1(billNo, 1, 2);
            int progress = mRoundProgressBar.getProgress() + 1;
            if (billDeliveryWaitList.getStatus() == 1) {
                billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
            } else if (billDeliveryWaitList.getStatus() == 2) {
                billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
            }
            billDeliveryDtl.setDetailstatus(4);
            billDeliveryDtlDao.update(billDeliveryDtl);


            int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
            updateListCheckTotalQty(checkTotalQty);
            updateRoundProgressBar(progress);

            mRfidInfoDto.setBoxNo(billDeliveryDtl.getBoxNo());
            // 导入成功
            updateRfidStatus(2, mRfidInfoDto, sku);
        } else {
            if (billDeliveryDtl.getCheckQty() > 0) {
                if (billDeliveryWaitList.getStatus() == 1) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
                } else if (billDeliveryWaitList.getStatus() == 2) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
                }
                billDeliveryDtl.setDetailstatus(4);
                billDeliveryDtlDao.update(billDeliveryDtl);


                int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() - 1;
                updateListCheckTotalQty(checkTotalQty);
                updateRoundProgressBar(checkTotalQty);
            } else {
                return false;
            }
        }
        return result;
    }

    /**
     * 更新单据的验货总数
     */
    private void updateListCheckTotalQty(Integer checkTotalQty) {
        // Stores the new total on the current header object and saves it; callers pass the old
        // total plus or minus one.
        billDeliveryWaitList.setCheckTotalQty(checkTotalQty);
        billDeliveryWaitListDao.update(billDeliveryWaitList);
    }

    /**
     * 更新进度
     */

    private void updateRoundProgressBar(int progress) {
        // Sets only the progress; the ring's target was set with setShoudreceiver when the bill
        // was loaded.
        mRoundProgressBar.setProgress(progress);
    }


    /**
     * Handles every click of this activity. The finish button first clears the bill's failed and
     * unimported tags when RFID results were handled in this session, then closes the screen; the
     * four mode buttons go to setButton.
     */
    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                gotoAddGoodsActivity();
                break;
            case R.id.realityBtn:
                if (isHandleRfid) {
                    try {
                        // Without a loaded bill there is no bill number to clear tags for.
                        if (this.billDeliveryWaitList != null) {
                            clearRfidFailAndUnImport(this.billDeliveryWaitList.getBillNo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finish();
                break;
            case R.id.positiveBtn:
                setButton(view);
                break;
            case R.id.negativeImgBtn:
                setButton(view);
                break;
            case R.id.billInputBtn:
                setButton(view);
                break;
            case R.id.goodsInputBtn:
                setButton(view);
                break;
            case R.id.qrBtn:
                Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
                intent.putExtra("flag", 4);
                startActivity(intent);
                break;
            case R.id.rfidBtn:
                toRFIDActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a loaded bill. CRUISE and CRUISE1 device models open BtRFIDActivity, other models
     * RFIDActivity; the extras carry bill number, handle type 1, bill type, and isDelete as the
     * inverse of isPositive. Request code 1 brings the result back to handleRfidResult.
     */
    private void toRFIDActivity() {
        if (this.billDeliveryWaitList != null && !TextUtils.isEmpty(this.billDeliveryWaitList.getBillNo())) {
            Intent intent;
            if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
                intent = new Intent(getApplicationContext(),
                        BtRFIDActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), RFIDActivity.class);
            }
            intent.putExtra("orderNo", this.billDeliveryWaitList.getBillNo());
            intent.putExtra("handleType", 1);
            intent.putExtra("billType", this.billDeliveryWaitList.getBillType());
            intent.putExtra("isDelete", !isPositive);
            startActivityForResult(intent, 1);
        } else {
            this.showToast(getString(R.string.inputorScan_billNoBarcode));
        }
    }

    /**
     * Needs a loaded bill (title not default); the picked goods come back with request code 0 and
     * each is fed to updateDetail.
     */
    private void gotoAddGoodsActivity() {
        isHandleRfid = false;
        if (getString(R.string.borcode_takedelivery).equals(mTitleBar.getTtitleText())) {
            showToast(getString(R.string.inputorScan_billNoBarcode));
        } else {
            Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 切换按钮状态（正向/负向、按单/按商品）
     */
    private void setButton(View view) {
        // Two independent pairs, positive/negative and bill/goods input: the chosen button is
        // disabled so it shows as selected and cannot be pressed again, its partner is enabled;
        // other views are ignored.
        if (view != null) {
            switch (view.getId()) {
                case R.id.positiveBtn:
                    mNegativeBtn.setEnabled(true);
                    mPositiveBtn.setEnabled(false);
                    isPositive = true;
                    break;
                case R.id.negativeImgBtn:
                    mNegativeBtn.setEnabled(false);
                    mPositiveBtn.setEnabled(true);
                    isPositive = false;
                    break;
                case R.id.billInputBtn:
                    billInputBtn.setEnabled(false);
                    goodsInputBtn.setEnabled(true);
                    isBill = true;
                    break;
                case R.id.goodsInputBtn:
                    goodsInputBtn.setEnabled(false);
                    billInputBtn.setEnabled(true);
                    isBill = false;
                    break;
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Code 1 is the RFID screen and starts the background import; any
     * other code reads the SKU list left in FlashIntentUtils and runs each barcode through
     * updateDetail as a manual scan with no tag, so several-SKU barcodes each open a picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                handleRfidResult();
            } else {
                List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
                for (GoodsSku goodsSku : ischeckedGoodsSkus) {
                    updateDetail(goodsSku.getBarcode(), null);
                }
            }
        }
    }

    /**
     * Runs MyTask through the ThreadUtils pool so the import stays off the UI thread.
     */
    private void handleRfidResult() {
        ThreadUtils.getInstance().execuse(new MyTask(this));
    }

    @Override
    protected void onResume() {
        // Forwards lifecycle to whichever scanner helper exists: both get onResume, only
        // QrScanUtil gets onStop, and only BarcodeScanCommon gets onPause and onDestroy.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }

        if (qrScanUtil != null) {
            qrScanUtil.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        if (qrScanUtil != null) {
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

        super.onDestroy();
    }

    /**
     * Hardware scanner result: dropped while the import dialog shows, otherwise handled as a
     * manual scan.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                return;
            }
            isHandleRfid = false;
            checkBarcode(barcodeStr);
        }
    };

    /**
     * Camera scan result: same guard, and the text is trimmed before checkBarcode, which trims it
     * again.
     */
    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {

        @Override
        public void onResult(String barcodeStr) {
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                return;
            }
            isHandleRfid = false;
            String tempBarcodeStr = barcodeStr.trim();
            checkBarcode(tempBarcodeStr);
        }
    };

    ///////////////////////////////////////////rfid代码部分
    class MyTask extends Task {
        /**
         * Imports RFID results for the loaded bill off the UI thread. Positive mode takes the
         * bill's unimported tags from TakeDeliveryRfidDbManager; negative mode takes the list left
         * in FlashIntentUtils by the RFID screen. Each tag's parsed barcode runs through
         * updateDetailByRfid, and tags left with the fail flag are collected for a dialog.
         */
        private List<TakeDeliveryRfidInfoDto> dbDataList;
        /**
         * Tags refused during the run, shown by doInUI.
         */
        ArrayList<TakeDeliveryRfidInfoDto> importFailList = new ArrayList<>();

        public MyTask(Context mContext) {
            super(mContext);
        }

        @Override
        public void onstart() {
            super.onstart();
            // Built once and reused; not cancelable, so it stays up until finish dismisses it.
            if (loadDBDialog == null) {
                loadDBDialog = new CommonProDialog(BatchDeliveryBarcodeActivity.this);
                loadDBDialog.setCancelable(false);
                loadDBDialog.setTitle(getString(R.string.dataLoading));
            }
            if (!loadDBDialog.isShowing()) {
                loadDBDialog.show();
            }
        }

        @Override
        public void doInBackground() {
            // Stays empty when no bill is loaded.
            String orderNo = "";
            if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
                orderNo = billDeliveryWaitList.getBillNo();
            }
            if (isPositive) {
                dbDataList = TakeDeliveryRfidDbManager.getInstance(BatchDeliveryBarcodeActivity.this).queryUnimportData(orderNo);
            } else {
                dbDataList = (List<TakeDeliveryRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
            }

            // RFID mode is switched on and counters, tag list, fail list and cache are reset
            // before the loop.
            if (dbDataList != null && dbDataList.size() > 0) {
                isHandleRfid = true;
                currentRfidList.clear();
                importRfidCount = 0;
                currentRfidList.addAll(0, dbDataList);
                rfidCount = currentRfidList.size();   // 需要解析的数量
                importFailList.clear();
                currentRfidSkuMap.clear();   // 清空条码对应的商品集合
                long time = System.currentTimeMillis();
                // Auto-commit is switched off on the detail DAO's connection so all line changes
                // of the loop go into one transaction, committed once after it.
                DbManager.setAutoCommit(billDeliveryDtlDao.getRawDao(), false);   //操作数据库对象前调用
                for (TakeDeliveryRfidInfoDto mRfidInfoDto : dbDataList) {
                    // Tags with no parsed detail are skipped: neither counted as imported nor
                    // listed as failed.
                    if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
                        if (!updateDetailByRfid(mRfidInfoDto.getParsedDetail(), mRfidInfoDto)) {
                            if (mRfidInfoDto.isInFail()) {
                                importFailList.add(mRfidInfoDto);
                            }
                        }
                    }
                }
                currentRfidSkuMap.clear();
                DbManager.commit(billDeliveryDtlDao.getRawDao(), null);  //执行操作成功后调用提交事务
                Log.e("RFID", "批量按单验货总导入耗时：" + (System.currentTimeMillis() - time));
                // Afterwards the bill's failed and unimported tags are removed from both tag
                // stores.
                try {
                    clearRfidFailAndUnImport(orderNo);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            } else {
                // With no tags nothing changes and a toast reports that no data came back.
                showToast(getString(R.string.noDataReturn));
            }
        }

        @Override
        public void doInUI(Object obj, Integer what) {
            // Shows the failed tags, if any, on the UI side.
            if (importFailList.size() > 0) {
                showImportFailDialog(importFailList);
            }
        }

        @Override
        public void finish() {
            // Closes the progress dialog opened in onstart.
            super.finish();
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                loadDBDialog.dismiss();
            }
        }
    }

    /**
     * Lists each failed tag's parsed barcode with the count in the title; the items have no click
     * action.
     */
    private void showImportFailDialog(ArrayList<TakeDeliveryRfidInfoDto> list) {
        if (list != null && list.size() > 0) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            CharSequence[] charSequences = new CharSequence[list.size()];
            int size = list.size();
            for (int i = 0; i < size; i++) {
                charSequences[i] = list.get(i).getParsedDetail();
            }
            mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（" + list.size() + ")");
            mBuilder.setItems(charSequences, null);

            mBuilder.create().show();
        }
    }

    /**
     * Writes one tag's result, only during RFID handling and with a tag. Status 2 counts as
     * imported and records the tag with its SKU and box number; -1 marks a failure. The SKU's item
     * and size numbers go onto the tag, the tag is saved, and the caption is posted, so 3 imported
     * out of 10 gives the label followed by (3/10).
     */
    private void updateRfidStatus(int status, TakeDeliveryRfidInfoDto mRfidInfoDto, GoodsSku sku) {
        if (isHandleRfid && mRfidInfoDto != null) {
            if (status == 2) {
                importRfidCount++;
                updateRecordRfid(mRfidInfoDto, sku);
            }
            if (sku != null) {
                mRfidInfoDto.setItemNo(sku.getItemNo());
                mRfidInfoDto.setSizeNo(sku.getSizeNo());
            }
            mRfidInfoDto.setImportStatus(status);
            TakeDeliveryRfidDbManager.getInstance(this).updateDto(mRfidInfoDto);

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = UPDATE_RFID_BUTTON_TEXT;
                msg.obj = getString(R.string.rfidScan) + "（" + importRfidCount + "/" + rfidCount + "）";
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Sets only the tag's fail flag, again only during RFID handling; callers pass false just
     * before showing a dialog for the tag.
     */
    private void updateRfidStatus(boolean status, TakeDeliveryRfidInfoDto mRfidInfoDto) {
        if (isHandleRfid && mRfidInfoDto != null) {
            mRfidInfoDto.setInFail(status);
        }
    }

    /**
     * Saves the tag to the record store with its bill number, EPC, SKU and box number.
     */
    private void updateRecordRfid(TakeDeliveryRfidInfoDto mRfidInfoDto, GoodsSku sku) {
        RecordRfidDbManager.getInstance(this).makeDtoToSaveAndBoxNo(mRfidInfoDto.getOrderNo(), mRfidInfoDto.getEpc(), sku, mRfidInfoDto.getBoxNo());
    }

    // 清空单号下导入失败或未导入的标签
    private void clearRfidFailAndUnImport(String billNo) throws SQLException {
        // Clears failed and unimported tags of the bill in the tag store and the record store and
        // logs the time taken; an SQLException goes to the caller.
        long time = System.currentTimeMillis();
        TakeDeliveryRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(billNo);
        RecordRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(billNo);
        Log.e("RFID", "clearRfidFailAndUnImport(" + billNo + ")耗时：" + (System.currentTimeMillis() - time));
    }
}
