/*
 * Builds the packing detail of an outbound transfer bill box by box. Each scanned, typed, picked
 * or RFID-read barcode is resolved to one goods SKU and added to a detail row keyed by bill, item
 * code, size and box, or taken from that row in minus mode. Input reaches checkBoxNo, which in
 * box-label-first mode requires a box label first. From there the chain runs through the SKU
 * lookup, the buyout rules in checkInitial when enabled, and an order-unit step that copies
 * matching source and destination order units onto the bill, ending in the insert or update
 * writers, which also move the quantity ring. Manual input runs its brand queries in an
 * asynchronous Task and reports problems as toasts, while an RFID result is imported in one
 * background MyTask that sets isHandleRfid, calls the same chain synchronously, and collects
 * failed tags for a closing dialog.
 */
package com.mibedor.bellepos.activity.transfer;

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
import com.mibedor.bellepos.bean.maindata.BuyoutItemSetDto;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.transfer.TransferRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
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
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.BarcodeEditText;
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
 * <p>
 * 描述: 调拨出库扫描输入条码页面
 * 其中包含调拨大类型下的单据类型类别：店铺间调拨（1317）,铺转仓调拨（1319）
 */

public class TransferBoxBarcodeActivity extends BaseActivity {
    private final static String TAG = "TransferBoxBarcodeActivity";

    private TitleBarView mTitleBar;
    private ImageButton mPositiveBtn;
    private ImageButton mNegativeImgBtn;
    private ImageButton qrBtn;
    private TextView barcode1Tv;
    private TextView barcode2Tv;
    private RoundProgressBar3 roundProBar;
    private Button mRealityBtn;
    private BarcodeEditText barcodeEdtTxt;
    private TextView billNoTv;
    private TextView boxNoTv;
    private Button nextBtn;
    private TextView rfidBtn;

    /**
     * Bill being packed, read from the intent in initDate. Its order units and buyout flag are
     * rewritten and saved as items are accepted, and the reality button returns it to the caller.
     */
    private TransferBean bean;
    private TransferBeanDao transferBeanDao;
    private TransferDetailDtlDao transferDetailDtlDao;
    private Dao<ShopBrand, Integer> shopBrandDao;
    private Dao<StoreBrandOrder, Integer> storeBrandOrderDao;
    private Dao<Shop, Integer> shopDao;

    /**
     * Brand rows of the source shop and of the destination shop or store for the item being
     * checked. Only the synchronous RFID path fills these activity-level lists; the asynchronous
     * save keeps its own copies.
     */
    private List<ShopBrand> shopBrandlistsFrom;
    private List<ShopBrand> shopBrandlistsTo;
    private List<StoreBrandOrder> storeBrandsTo;

    // 是否是做增加
    private boolean isPositive = true;
    // 已经转出数量
    private int sendOutQty = 0;

    /**
     * Only one scanner helper is created in initDate: QrScanUtil on a pad, BarcodeScanCommon
     * otherwise. Either may be null, so every beep and lifecycle call checks both.
     */
    private BarcodeScanCommon barcodeScanCommon;
    private QrScanUtil qrScanUtil;// 二维码识别工具类
    /**
     * Brand filter read from the SAVE_ALL_BRAND_ARRAY preference and reused; it is read again only
     * while it is still empty.
     */
    private String brandStr;

    public static final int TYPE_AFTER = 0;//先扫描商品条码
    public static final int TYPE_BEFORE = 1;//先扫描箱贴

    public static final String BARCODE_TYPE = "BARCODE_TYPE";//传递本页面显示的类型

    private int barcodeType = TYPE_AFTER; //默认为先扫描商品条码
    private String downText;// 进度条下显示的文字
    /**
     * Progress dialog of the RFID import. The scan callbacks drop input while it is showing, so
     * scans cannot interleave with an import that shares the detail list and isHandleRfid.
     */
    private CommonProDialog loadDBDialog;

    /**
     * In-memory copy of the bill's detail rows, loaded in initDate. Inserts append to it and
     * updates change its elements before saving them. Duplicate detection searches only this list,
     * so it must change together with the database.
     */
    private List<TransferDetailDtl> transferDetailDtls;

    /**
     * Current box number and sequence, stamped on every new or updated row. In box-label-first
     * mode an empty boxNo blocks product barcodes until a box label is scanned.
     */
    private String boxNo;
    private int boxSeq;

    /**
     * State of one RFID import: the tags being processed, a cache from barcode plus brand number
     * to the resolved SKU, and the counters shown as (imported/total) on the RFID button.
     */
    private List<TransferRfidInfoDto> currentRfidList = new ArrayList<TransferRfidInfoDto>();
    private HashMap<String, GoodsSku> currentRfidSkuMap = new HashMap<String, GoodsSku>();

    private int importRfidCount = 0;
    private int rfidCount = 0;
    /**
     * While true, each step is working on an RFID tag: toasts are suppressed, results come back
     * synchronously as booleans, and failures go to importFailList. The keyboard, the scanners and
     * the add-goods button set it back to false.
     */
    private boolean isHandleRfid = false;

    private ArrayList<TransferRfidInfoDto> importFailList = new ArrayList<TransferRfidInfoDto>();

    /**
     * Customer numbers of the source shop and of the bill's shopNo, used by checkInitial. They
     * stay null if the lookup fails.
     */
    private String customerNoFrom;
    private String customerNoTo;
    /**
     * Preference flag; when 1, the buyout DAO and customer numbers are loaded and checkInitial
     * runs before each item is saved.
     */
    private int can_use_initial_business = 0;
    /**
     * Buyout result of the last item checked by checkInitial: 1 when a matching buyout setting
     * exists, else 0. It is written to the bill when that item is saved.
     */
    private int isBuyout = 0;
    private Dao<BuyoutItemSetDto, Integer> itemSetDtos;

    /**
     * Message codes for mHandler: refresh the two-line scan history, and set the RFID button text.
     */
    private static final int UPDATE_HISTORY_TEXT_VIEW = 16;
    private static final int UPDATE_RFID_BUTTON_TEXT = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the barcode type is read before initView, which adapts the hint and Next
        // button to it. initDate runs last because it fills views and queries through the DAOs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_box_barcode);
        barcodeType = getIntent().getIntExtra(BARCODE_TYPE, TYPE_AFTER);

        initDao();
        initTitleView();
        initView();
        initDate();
    }

    /**
     * 初始化操作类
     */
    private void initDao() {
        // The bill and detail DAOs come from their own singletons; the brand, store brand and shop
        // DAOs come from DbManager.
        transferBeanDao = TransferBeanDao.getInstance(getApplicationContext());
        transferDetailDtlDao = TransferDetailDtlDao.getInstance(getApplicationContext());
        shopBrandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);
        storeBrandOrderDao = DbManager.getInstance(getApplicationContext()).getDao(StoreBrandOrder.class);
        shopDao = DbManager.getInstance(getApplicationContext()).getDao(Shop.class);
    }

    @Override
    protected void initTitleView() {
        mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
        mTitleBar.setTitleText(R.string.borcode_transferdelivery);
        mTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        mTitleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        mTitleBar.setBtnLeftOnclickListener(onBtnLeftClickListener);
        // The right title button opens the goods picker, handled under R.id.title_btn_right in
        // click.
        mTitleBar.setBtnRightText(R.string.add);
        mTitleBar.setBtnRightOnclickListener(this);
    }


    @Override
    protected void initView() {
        mPositiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
        barcodeEdtTxt = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);

        // In box-label-first mode the input shows a different hint, since the first scan there is
        // a box label.
        if (barcodeType == TYPE_BEFORE) {
            barcodeEdtTxt.setHint(R.string.invCountingHint);
        }
        barcodeEdtTxt.requestFocus();
        roundProBar = (RoundProgressBar3) findViewById(R.id.roundProBar);
        mNegativeImgBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
        qrBtn = (ImageButton) findViewById(R.id.qrBtn);
        if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
            qrBtn.setVisibility(View.VISIBLE);
        }
        // isPositive starts true, so the add button starts disabled and the minus button enabled;
        // setButton keeps this pairing.
        if (isPositive) {
            setButton(mPositiveBtn);
        } else {
            setButton(mNegativeImgBtn);
        }
        barcode1Tv = (TextView) findViewById(R.id.barcode1Tv);
        barcode2Tv = (TextView) findViewById(R.id.barcode2Tv);
        mRealityBtn = (Button) findViewById(R.id.realityBtn);
        billNoTv = (TextView) findViewById(R.id.billNoTv);
        boxNoTv = (TextView) findViewById(R.id.boxNo);

        barcodeEdtTxt.setOnEditorActionListener(onEditorActionListener);
        mPositiveBtn.setOnClickListener(this);
        mNegativeImgBtn.setOnClickListener(this);
        roundProBar.setOnClickListener(this);
        mRealityBtn.setOnClickListener(this);
        qrBtn.setOnClickListener(this);

        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        // Next-box is hidden in box-label-first mode, where the box changes by scanning another
        // box label.
        if (barcodeType == TYPE_BEFORE) {
            nextBtn.setVisibility(View.GONE);
        }

        rfidBtn = (TextView) findViewById(R.id.rfidBtn);
        rfidBtn.setOnClickListener(this);


        // The RFID entry is shown only when ShopUtil reports RFID as turned on for the shop.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            rfidBtn.setVisibility(View.VISIBLE);
        } else {
            rfidBtn.setVisibility(View.GONE);
        }
    }


    private void initDate() {
        can_use_initial_business = PreferenceUtils.getPrefInt(this, "can_use_initial_business", 0);

        bean = (TransferBean) getIntent().getExtras().get("TransferBean");
        billNoTv.setText(bean.getBillNo());

        // Existing rows are summed so the ring starts at the quantity already packed. For example,
        // rows with quantities 3 and 2 start the ring and its label at 5.
        transferDetailDtls = transferDetailDtlDao.queryByBillNo(bean.getBillNo());

        if (transferDetailDtls != null) {
            for (int i = 0; i < transferDetailDtls.size(); i++) {
                sendOutQty += transferDetailDtls.get(i).getSendOutQty();
            }
        }
        // The ring range is fixed at 5000 units.
        roundProBar.setMax(5000);
        updateRoundProgressBar(sendOutQty);
        try {
            // A pad uses the camera QR helper and other devices the hardware scanner helper. An
            // Error thrown while building either is only printed, which leaves the helper null and
            // input to the keyboard and picker.
            if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                qrScanUtil = new QrScanUtil(this, qrresultListener);
            } else {
                barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
            }
        } catch (Error e) {
            e.printStackTrace();
        }

        // Resumes in the last box used on this bill. The DAO returns the box number and then the
        // sequence, and an empty sequence becomes 1.
        String[] array = transferDetailDtlDao.getLastBoxNoAndSeq(bean.getBillNo());
        boxNo = array[0];
        if (TextUtils.isEmpty(array[1])) {
            boxSeq = 1;
        } else {
            boxSeq = Integer.parseInt(array[1]);
        }

        System.out.println("boxNo: " + boxNo + " boxSeq: " + boxSeq);
        // In product-first mode, a bill with no box yet starts in box 1, sequence 1. In
        // box-label-first mode boxNo stays empty and the label unset until a box label is scanned.
        if (TextUtils.isEmpty(boxNo) && barcodeType == TYPE_AFTER) {
            boxNo = "1";
            boxSeq = 1;
            boxNoTv.setText(getString(R.string.boxNo) + boxNo + getString(R.string.order_number) + boxSeq);
        } else if (!TextUtils.isEmpty(boxNo)) {
            boxNoTv.setText(getString(R.string.boxNo) + boxNo + getString(R.string.order_number) + boxSeq);
        }


        // Buyout checks need the buyout DAO and both customer numbers, each fetched by shop number
        // with only the customerNo column selected. Any failure is printed and leaves the values
        // null.
        if (can_use_initial_business == 1) {
            try {
                itemSetDtos = DbManager.getInstance(getApplicationContext()).getDao(BuyoutItemSetDto.class);
                Shop shopfrom = shopDao.queryBuilder().selectColumns("customerNo").where()
                        .eq("shopNo", bean.getShopNoFrom()).queryForFirst();
                customerNoFrom = shopfrom.getCustomerNo();

                Shop shopTo = shopDao.queryBuilder().selectColumns("customerNo").where()
                        .eq("shopNo", bean.getShopNo()).queryForFirst();
                customerNoTo = shopTo.getCustomerNo();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Carries UI updates posted by the save paths, including those running on the RFID worker
     * thread, onto the thread that created the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_HISTORY_TEXT_VIEW:
                    // Messages without a GoodsSku are ignored. Otherwise the newer line moves to
                    // the first row and the new barcode and goods name fill the second, keeping a
                    // two-item history.
                    if (msg.obj == null || !(msg.obj instanceof GoodsSku)) {
                        return;
                    }
                    GoodsSku sku = (GoodsSku) msg.obj;
                    barcode1Tv.setText(barcode2Tv.getText());
                    barcode2Tv.setText((sku.getBarcode() + "   " + sku.getGoods().getName()));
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

        ;
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Submits on the IME done action or an Enter key event, and ignores empty input.
            // Returning false lets the editor run its default handling as well.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String barcode = getTextStr(barcodeEdtTxt);
                if (!TextUtils.isEmpty(barcode)) {
                    // Typed input passes isFromScan false, so the alarm sounds for unknown
                    // barcodes and the picker's beep are not played.
                    isHandleRfid = false;
                    checkBoxNo(barcode, false, null);
                }
            }
            return false;
        }

    };

    /**
     * 扫描条码回调方法
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        public void onResult(String barcode) {
            // Scans are dropped while the RFID import dialog is up.
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                return;
            }
            isHandleRfid = false;
            checkBoxNo(barcode, true, null);
        }
    };

    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {

        @Override
        public void onResult(String barcodeStr) {
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                return;
            }
            isHandleRfid = false;
            checkBoxNo(barcodeStr, true, null);
        }
    };

    /**
     * 返回事件响应
     */
    private View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    @Override
    protected void click(View v) {
        switch (v.getId()) {
            // Opens the goods picker for the destination: the shop number for bill type 1317, the
            // store number for 1319, empty otherwise. The picks come back with request code 0. In
            // box-label-first mode a box must be open first.
            case R.id.title_btn_right:
                isHandleRfid = false;
                if (barcodeType == TYPE_BEFORE && TextUtils.isEmpty(boxNo)) {
                    ToastUtil.toastL(this, getResString(R.string.boxNoRemind));
                    return;
                }
                Intent intent1 = new Intent(getApplicationContext(), AddGoodsActivity.class);
                intent1.setAction("transferBarcode");
                intent1.putExtra("intent_bill_type", bean.getBillType());
                String toNo = "";
                if (bean.getBillType() == 1317) {
                    toNo = bean.getShopNo();
                } else if (bean.getBillType() == 1319) {
                    toNo = bean.getStoreNo();
                }
                intent1.putExtra("intent_bill_no_to", toNo);
                startActivityForResult(intent1, 0);
                break;

            case R.id.positiveBtn:
                setButton(v);
                break;

            case R.id.negativeImgBtn:
                setButton(v);
                break;

            // Launches the capture screen with flag 4; no result is requested from it.
            case R.id.qrBtn:
                Intent intent2 = new Intent(this, CaptureActivity.class);
                intent2.putExtra("flag", 4);
                startActivity(intent2);
                break;

            // Result code 11 returns the current bill, including the order units and buyout flag
            // written during packing.
            case R.id.realityBtn:
                Intent intent = new Intent();
                intent.putExtra("bean", bean);
                setResult(11, intent);
                finish();
                break;

            // Advances only when the current box already has rows, so pressing Next on an empty
            // box does nothing. A numeric box number is incremented; otherwise the sequence is
            // used as the base. For example, box 3 with sequence 3 becomes box 4, sequence 4,
            // while label SB1 with sequence 2 becomes box 3, sequence 3.
            case R.id.nextBtn:
                boolean isBoxNull = transferDetailDtlDao.isBoxNull(bean.getBillNo(), boxNo);
                if (!isBoxNull) {
                    int box;
                    try {
                        box = Integer.parseInt(boxNo);
                    } catch (Exception e) {
                        box = boxSeq;
                    }
                    box += 1;
                    boxNo = String.valueOf(box);
                    boxSeq += 1;
                    boxNoTv.setText(getString(R.string.boxNo) + boxNo + getString(R.string.order_number) + boxSeq);
                }
                break;
            case R.id.rfidBtn:
                // RFID reading also needs an open box in box-label-first mode; toWhichRFID then
                // picks the reader screen.
                if (barcodeType == TYPE_BEFORE && TextUtils.isEmpty(boxNo)) {
                    ToastUtil.toastL(this, getResString(R.string.boxNoRemind));
                    return;
                }

                toWhichRFID();
                break;
        }
    }

    /**
     * Requires a bill number and an open box. Devices whose Build.MODEL is one of the two listed
     * names use BtRFIDActivity, others RFIDActivity. isDelete passes minus mode on, and request
     * code 1 routes the result to handleRfidResult.
     */
    private void toRFIDActivity() {
        if (bean == null || TextUtils.isEmpty(bean.getBillNo())) {
            showToast(getString(R.string.billNoDefect));
            return;
        }
        if (TextUtils.isEmpty(boxNo)) {
            ToastUtil.toastL(this, getResString(R.string.boxNoRemind));
            return;
        }
        Intent intent;
        if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
            intent = new Intent(getApplicationContext(), BtRFIDActivity.class);

        } else {
            intent = new Intent(getApplicationContext(), RFIDActivity.class);
        }
        //传递单号
        intent.putExtra("orderNo", bean.getBillNo());
        //传递箱号
        intent.putExtra("boxNo", boxNo);
        //增减标记
        intent.putExtra("handleType", 2);
        //传递单据类型
        intent.putExtra("billType", bean.getBillType());
        intent.putExtra("isDelete", !isPositive);
        startActivityForResult(intent, 1);

    }

    /**
     * Same checks as toRFIDActivity, but this intent carries only the bill number, the box number
     * and handleType 2. Its result also returns with request code 1.
     */
    private void toPRFIDActivity() {
        if (bean == null || TextUtils.isEmpty(bean.getBillNo())) {
            showToast(getString(R.string.billNoDefect));
            return;
        }
        if (TextUtils.isEmpty(boxNo)) {
            ToastUtil.toastL(this, getResString(R.string.boxNoRemind));
            return;
        }
        Intent intent2 = new Intent(getApplicationContext(), PRFIDActivity.class);
        //传递单号
        intent2.putExtra("orderNo", bean.getBillNo());
        //传递箱号
        intent2.putExtra("boxNo", boxNo);
        //增减操作标记
        intent2.putExtra("handleType", 2);
        startActivityForResult(intent2, 1);

    }

    /**
     * The is_open_rfid preference selects the reader: 1 opens toRFIDActivity and 2 opens
     * toPRFIDActivity. Any other value, including the default -1, shows a missing-parameter toast.
     */
    private void toWhichRFID() {
        int type = PreferenceUtils.getPrefInt(this, "is_open_rfid", -1);
        if (type == 1) {
            toRFIDActivity();
        } else if (type == 2) {
            toPRFIDActivity();

        } else {
            showToast(getString(R.string.no_dispose_parameter));
            return;
        }
    }

    /**
     * The ring position comes from progress, but the lower text shows sendOutQty, so callers
     * change sendOutQty before calling. The style and upper label are set again on every call.
     */
    private void updateRoundProgressBar(long progress) {
        roundProBar.setProgress(progress);
        roundProBar.setUpTextSize(16);
        roundProBar.setDownTextSize(20);
        roundProBar.setTextColor(0xffff8800);
        roundProBar.setUpText("转出数量");
        downText = sendOutQty + "";
        roundProBar.setDownText(downText);
    }

    /**
     * 插入新的扫描
     */
    private boolean insertNewTransferBeanToDb(String billNo, String itemNo, String brandNo, String sizeNo, String sizeKind, String itemCode, String itemName, String colorNo,
                                              String colorName, String brandName, String skuNo, String categoryNo, String barcode, String plate_code, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) throws SQLException {

        Logger.i(TAG, "插入新数据");
        // Only add mode creates a row: one unit for this bill, item, size and current box, with
        // status 1, detail status 4 and an id from BillNoUtil. The row is appended to
        // transferDetailDtls and saved, then the ring and RFID status advance. In minus mode there
        // is nothing to take from, so it reports detailNull (except during RFID handling) and
        // returns false.
        if (isPositive) {
            TransferDetailDtl transferDetailDtl = new TransferDetailDtl();
            transferDetailDtl.setBillNo(billNo);

            transferDetailDtl.setBoxNo(boxNo);
            transferDetailDtl.setBoxSeq(boxSeq);

            transferDetailDtl.setItemCode(itemCode);
            transferDetailDtl.setSizeNo(sizeNo);
            transferDetailDtl.setSizeKind(sizeKind);
            transferDetailDtl.setItemCode(itemCode);
            transferDetailDtl.setItemName(itemName);
            transferDetailDtl.setColorNo(colorNo);
            transferDetailDtl.setColorName(colorName);
            transferDetailDtl.setBrandName(brandName);
            transferDetailDtl.setSendOutQty(1);
            transferDetailDtl.setEditable(false);
            transferDetailDtl.setSkuNo(skuNo);
            transferDetailDtl.setCategoryNo(categoryNo);
            transferDetailDtl.setItemNo(itemNo);
            transferDetailDtl.setBrandNo(brandNo);
            transferDetailDtl.setStatus(1);
            transferDetailDtl.setDetailstatus(4);
            transferDetailDtl.setId(BillNoUtil.generateTransferBillNoId(getApplicationContext(), billNo));
            transferDetailDtl.setPlateCode(plate_code);

            // Appending here lets the next scan of the same item in this box update this row
            // instead of inserting another.
            transferDetailDtls.add(transferDetailDtl);
            transferDetailDtlDao.createOrUpdate(transferDetailDtl);

            // Example: a ring at 7 with sendOutQty 7 moves to 8 and 8.
            long progress = roundProBar.getProgress() + 1;
            sendOutQty = sendOutQty + 1;
            updateRoundProgressBar(progress);
            updateRfidStatus(2, mRfidInfoDto, sku);
        } else {
            if (!isHandleRfid) {
                showToast(String.format(getResString(R.string.detailNull), barcode));
            }
            return false;
        }
        return true;
    }


    /**
     * Same as insertNewTransferBeanToDb, but every field is read from the SKU and an empty
     * category is stored as "-". Only the RFID writer calls it.
     */
    private boolean insertNewTransferBeanToDbByRfid(String billNo, String barcode, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) throws SQLException {

        boolean isSuccess = true;
        Logger.i(TAG, "插入新数据");
        if (isPositive) {
            TransferDetailDtl transferDetailDtl = new TransferDetailDtl();
            transferDetailDtl.setBillNo(billNo);

            transferDetailDtl.setBoxNo(boxNo);
            transferDetailDtl.setBoxSeq(boxSeq);

            transferDetailDtl.setItemCode(sku.getGoods().getCode());
            transferDetailDtl.setSizeNo(sku.getSizeNo());
            transferDetailDtl.setSizeKind(sku.getSizeKind());
            transferDetailDtl.setItemName(sku.getGoods().getName());
            transferDetailDtl.setColorNo(sku.getGoods().getColorNo());
            transferDetailDtl.setColorName(sku.getGoods().getColorName());
            transferDetailDtl.setBrandName(sku.getGoods().getBrandName());
            transferDetailDtl.setSendOutQty(1);
            transferDetailDtl.setEditable(false);
            transferDetailDtl.setSkuNo(sku.getId());
            String categoryNo;
            if (TextUtils.isEmpty(sku.getGoods().getCategoryNo())) {
                categoryNo = "-";
            } else {
                categoryNo = sku.getGoods().getCategoryNo();
            }
            transferDetailDtl.setCategoryNo(categoryNo);
            transferDetailDtl.setItemNo(sku.getItemNo());
            transferDetailDtl.setBrandNo(sku.getGoods().getBrandNo());

            transferDetailDtl.setStatus(1);
            transferDetailDtl.setDetailstatus(4);
            transferDetailDtl.setId(BillNoUtil.generateTransferBillNoId(getApplicationContext(), billNo));
            transferDetailDtl.setPlateCode(sku.getGoods().getPlateCode());

            transferDetailDtls.add(transferDetailDtl);
            transferDetailDtlDao.createOrUpdate(transferDetailDtl);

            long progress = roundProBar.getProgress() + 1;
            sendOutQty = sendOutQty + 1;
            updateRoundProgressBar(progress);
            updateRfidStatus(2, mRfidInfoDto, sku);
        } else {
            if (!isHandleRfid) {
                showToast(String.format(getResString(R.string.detailNull), barcode));
            }
            return false;
        }
        return isSuccess;
    }

    /**
     * 有重复的,更新数量即可
     *
     * @param i
     * @param barcode
     */
    private boolean updateOldTransferDetail(int i, String barcode, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) {

        boolean isSuccess = true;

        // In add mode the matched row gains one unit and takes the current box sequence. Its box
        // number already equals boxNo, because the callers match on it.
        if (isPositive) {
            transferDetailDtls.get(i).setSendOutQty(transferDetailDtls.get(i).getSendOutQty() + 1);
            transferDetailDtls.get(i).setBoxNo(boxNo);
            transferDetailDtls.get(i).setBoxSeq(boxSeq);

            long progress = roundProBar.getProgress() + 1;
            sendOutQty = sendOutQty + 1;
            transferDetailDtlDao.update(transferDetailDtls.get(i));
            updateRoundProgressBar(progress);
            updateRfidStatus(2, mRfidInfoDto, sku);
        } else {
            // In minus mode a row is decreased only while its quantity is at least 1, so it can
            // reach 0 but not go below it, and it stays in the list. For example, quantity 1
            // becomes 0, and a further removal reports goodsNull and returns false. This branch
            // records no RFID status.
            if (transferDetailDtls.get(i).getSendOutQty() >= 1) {
                transferDetailDtls.get(i).setSendOutQty(transferDetailDtls.get(i).getSendOutQty() - 1);
                transferDetailDtlDao.update(transferDetailDtls.get(i));
                long progress = roundProBar.getProgress() - 1;
                sendOutQty = sendOutQty - 1;
                // The ring is redrawn only when its new position is not negative.
                if (progress >= 0) {
                    updateRoundProgressBar(progress);
                }
            } else {
                if (!isHandleRfid) {
                    showToast(String.format(getResString(R.string.goodsNull), barcode));
                }
                isSuccess = false;
            }

        }
        return isSuccess;
    }

    // 结果返回处理
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Request code 1 comes from the RFID readers. Any other code is
        // the goods picker, whose chosen SKUs are read from FlashIntentUtils and fed one by one
        // through checkBoxNo as manual input.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                handleRfidResult();
            } else {
                List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
                Logger.i(TAG, "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
                for (GoodsSku goodsSku : ischeckedGoodsSkus) {
                    checkBoxNo(goodsSku.getBarcode(), false, null);
                }
            }
        }
    }

    private void handleRfidResult() {
        // The import runs on a ThreadUtils worker through MyTask rather than on the UI thread.
        ThreadUtils.getInstance().execuse(new MyTask(this));

    }

    /**
     * Imports one RFID read: onstart shows a non-cancelable progress dialog, doInBackground feeds
     * each tag through the synchronous check chain, doInUI lists the failed tags, and finish
     * dismisses the dialog.
     */
    class MyTask extends Task {

        private List<TransferRfidInfoDto> dbDataList;

        public MyTask(Context mContext) {
            super(mContext);
        }

        @Override
        public void onstart() {
            super.onstart();
            if (loadDBDialog == null) {
                loadDBDialog = new CommonProDialog(TransferBoxBarcodeActivity.this);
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
            if (bean != null && !TextUtils.isEmpty(bean.getBillNo())) {
                orderNo = bean.getBillNo();
            }
            // In add mode the tags are this bill's rows not yet imported, read from
            // TransferRfidDbManager; in minus mode they are the list the reader left in
            // FlashIntentUtils.
            if (isPositive) {
                dbDataList = TransferRfidDbManager.getInstance(TransferBoxBarcodeActivity.this).queryUnimportData(orderNo);
            } else {
                dbDataList = (List<TransferRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
            }
            if (dbDataList != null && dbDataList.size() > 0) {

                // Counters, the fail list and the SKU cache are reset for each import. rfidCount
                // fixes the total shown on the RFID button.
                isHandleRfid = true;
                currentRfidList.clear();
                importRfidCount = 0;

                currentRfidList.addAll(0, dbDataList);
                rfidCount = currentRfidList.size();
                importFailList.clear();
                currentRfidSkuMap.clear();
                long time = System.currentTimeMillis();

                // Auto-commit is off for the whole tag loop, so every detail insert and update
                // below waits for the single commit after the loop, which runs even when the loop
                // throws.
                DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
                try {

                for (TransferRfidInfoDto mRfidInfoDto : dbDataList) {

                    // Tags without a parsed barcode are skipped and not counted as failures.
                    if (mRfidInfoDto == null || TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
                        continue;
                    }

                    // Each tag's parsed detail serves as its barcode, and a false result marks the
                    // tag -1 and adds it to importFailList.
                    if (!checkBoxNoByRfid(mRfidInfoDto.getParsedDetail(), mRfidInfoDto)) {
                        handleImportFailRfid(mRfidInfoDto);
                    }
                }

                // The SKU cache is cleared so a later import reads the goods table again.
                currentRfidSkuMap.clear();

                } finally {
                DbManager.commit(transferDetailDtlDao.getRawDao(), null);
                }

                Log.e("RFID", "按箱发货总导入耗时：" + (System.currentTimeMillis() - time));

                // After the import, the bill's failed and unimported tag records are cleared from
                // both RFID stores; an error there is only printed.
                try {
                    clearRfidFailAndUnImport(orderNo);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // With no tags, only a no-data toast is shown.
                showToast(getString(R.string.noDataReturn));
            }
        }

        @Override
        public void doInUI(Object obj, Integer what) {
            showImportFinishDialog();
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
     * Records one processed tag. Status 2 increments importRfidCount and saves the tag with its
     * SKU through updateRecordRfid. The tag's status, item and size are then written back, and the
     * button shows progress such as (3/10). Does nothing outside RFID handling or for a null tag,
     * and every caller shown passes 2.
     */
    private void updateRfidStatus(int status, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) {
        if (isHandleRfid && mRfidInfoDto != null) {
            if (status == 2) {
                importRfidCount++;
                updateRecordRfid(mRfidInfoDto, sku);
            }
            mRfidInfoDto.setImportStatus(status);
            if (sku != null) {
                mRfidInfoDto.setItemNo(sku.getItemNo());
                mRfidInfoDto.setSizeNo(sku.getSizeNo());
            }
            TransferRfidDbManager.getInstance(this).updateDto(mRfidInfoDto);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = UPDATE_RFID_BUTTON_TEXT;
                msg.obj = getString(R.string.rfidScan) + "（" + importRfidCount + "/" + rfidCount + "）";
                mHandler.sendMessage(msg);
            }
            handleRfidCount++;
        }
    }

    /**
     * Switches the mode and disables the active mode's button, so pressing it again changes
     * nothing. Any view other than the minus button selects add mode.
     */
    private void setButton(View v) {
        if (v != null) {
            if (v.getId() == mNegativeImgBtn.getId()) {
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

    /**
     * The scanner helpers follow the activity lifecycle: both resume here, the hardware helper
     * also pauses and is destroyed, and the QR helper also stops.
     */
    protected void onResume() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        if (qrScanUtil != null) {
            qrScanUtil.onResume();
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
        super.onDestroy();
    }

    /**
     * 根据扫描到的条码更新明细，如果没有当前条码商品，就自动插入新的商品行
     *
     * @param barcode
     * @param mRfidInfoDto
     */
    private void updateOrInsertTransferBeanByBarcode(final String barcode, final GoodsSku goodsSku,
                                                     final TransferRfidInfoDto mRfidInfoDto) {
        // Save path for manual input. The brand queries run in doInBackground and report through
        // transfer, with code 100 when the lists are ready or 101 with a message. doInUI then
        // applies the order-unit rules and saves. Nothing is returned, so callers cannot see
        // whether the item was saved.
        ThreadUtils.getInstance().execuse(new Task(this) {
            // Each save keeps its own brand lists and buyout flag, since several saves can be pending at once.
            private List<ShopBrand> shopBrandlistsFrom;
            private List<ShopBrand> shopBrandlistsTo;
            private List<StoreBrandOrder> storeBrandsTo;
            private final int buyout = isBuyout;

            @Override
            public void doInBackground() {
                try {

                    // A null SKU is reported with transfer_query_no_goods under code 101.
                    if (goodsSku == null) {
                        transfer(String.format(getString(R.string.transfer_query_no_goods), barcode), 101);
                        return;
                    }


                    // The queries run off the UI thread. Their results are kept in this task's
                    // fields, which doInUI reads.
                    shopBrandlistsFrom = shopBrandDao.queryBuilder().where().eq("shopNo", bean.getShopNoFrom()).and()
                            .eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                    // 如果是店铺间则判断店铺间是否存在品牌
                    if (bean.getBillType() == 1317) {
                        // Bill type 1317 checks the destination shop's brands and 1319 the
                        // destination store's brand orders. Any other bill type sends no result
                        // code.
                        shopBrandlistsTo = shopBrandDao
                                .queryBuilder().where().eq("shopNo", bean.getShopNo()).and()
                                .eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                        transfer("成功", 100);
                    } else if (bean.getBillType() == 1319) {
                        storeBrandsTo = storeBrandOrderDao.queryBuilder().where()
                                .eq("storeNo", bean.getStoreNo()).and()
                                .eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                        transfer("成功", 100);
                    }

                } catch (SQLException e) {
                    transfer(e.getMessage(), 101);
                    e.printStackTrace();
                }

            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {

                    // Order units default to the first source and destination rows. When the bill
                    // already has both order units, only a pair matching them is accepted, so
                    // every item on a bill shares one pair. The last-pair test fires only after
                    // every pair has failed, and the item is then rejected with
                    // transfer_orderUnitNo_diff.
                    if (bean.getBillType() == 1317) {
                        if (!ListUtils.isEmpty(shopBrandlistsFrom) && !ListUtils.isEmpty(shopBrandlistsTo)) {
                            ShopBrand shopBrandFrom = shopBrandlistsFrom.get(0);
                            ShopBrand shopBrandTo = shopBrandlistsTo.get(0);
                            boolean isbreak = false;
                            if (!TextUtils.isEmpty(bean.getOrderUnitNoFrom()) && !TextUtils.isEmpty(bean.getOrderUnitNo())) {

                                // Example: for a bill on U1 to U2, with source rows [U3, U1] and
                                // destination [U2], the pair (U1, U2) is found on the second
                                // source row. With source [U3] and destination [U4], the only pair
                                // is also the last and is rejected.
                                for (ShopBrand shopBrandform : shopBrandlistsFrom) {
                                    if (isbreak) {
                                        break;
                                    }
                                    for (ShopBrand shopBrandto : shopBrandlistsTo) {
                                        if (bean.getOrderUnitNoFrom().equals(shopBrandform.getOrderUnitNo())
                                                && bean.getOrderUnitNo().equals(shopBrandto.getOrderUnitNo())) {

                                            shopBrandFrom = shopBrandform;
                                            shopBrandTo = shopBrandto;
                                            isbreak = true;
                                            break;
                                        }

                                        if (shopBrandform == shopBrandlistsFrom.get(shopBrandlistsFrom.size() - 1)
                                                && shopBrandto == shopBrandlistsTo.get(shopBrandlistsTo.size() - 1)) {
                                            if (!isHandleRfid) {
                                                showToast(String.format(getString(R.string.transfer_orderUnitNo_diff), barcode));
                                            }
                                            handleImportFailRfid(mRfidInfoDto);
                                            return;
                                        }

                                    }
                                }
                            }

                            // The chosen order units and this task's buyout value are written to
                            // the bill and saved before the row is written.
                            bean.setOrderUnitNoFrom(shopBrandFrom.getOrderUnitNo());
                            bean.setOrderUnitNameFrom(shopBrandFrom.getOrderUnitName());
                            bean.setOrderUnitNo(shopBrandTo.getOrderUnitNo());
                            bean.setOrderUnitName(shopBrandTo.getOrderUnitName());
                            // buyout is isBuyout as checkInitial left it for this item. When
                            // the buyout check is disabled it stays 0, so the bill is stored as
                            // not buyout.
                            bean.setBuyoutItem(buyout);
                            transferBeanDao.update(bean);
                            updateOrInsertTransferBean(barcode, goodsSku, mRfidInfoDto);
                        } else {
                            // A missing brand row at the source or the destination rejects the
                            // item with transfer_no_orderUnitNo.
                            if (!isHandleRfid) {
                                showToast(String.format(getString(R.string.transfer_no_orderUnitNo), barcode));
                            }
                            handleImportFailRfid(mRfidInfoDto);

                        }

                    } else if (bean.getBillType() == 1319) {
                        // Same order-unit selection for bill type 1319, matched against the
                        // destination store's brand orders. This branch leaves the bill's buyout
                        // flag as it is.
                        if (!ListUtils.isEmpty(shopBrandlistsFrom) && !ListUtils.isEmpty(storeBrandsTo)) {
                            ShopBrand shopBrandFrom = shopBrandlistsFrom.get(0);
                            StoreBrandOrder storeBrandTo = storeBrandsTo.get(0);
                            boolean isbreak = false;
                            if (!TextUtils.isEmpty(bean.getOrderUnitNoFrom()) && !TextUtils.isEmpty(bean.getOrderUnitNo())) {
                                for (ShopBrand shopBrand : shopBrandlistsFrom) {
                                    if (isbreak) {
                                        break;
                                    }
                                    for (StoreBrandOrder storeBrandOrder : storeBrandsTo) {
                                        if (bean.getOrderUnitNoFrom().equals(shopBrand.getOrderUnitNo()) && bean
                                                .getOrderUnitNo().equals(storeBrandOrder.getOrderUnitNo())) {
                                            shopBrandFrom = shopBrand;
                                            storeBrandTo = storeBrandOrder;
                                            isbreak = true;
                                            break;
                                        }

                                        if (shopBrand == shopBrandlistsFrom.get(shopBrandlistsFrom.size() - 1)
                                                && storeBrandOrder == storeBrandsTo.get(storeBrandsTo.size() - 1)) {
                                            if (!isHandleRfid) {
                                                showToast(String.format(getString(R.string.transfer_orderUnitNo_diff), barcode));
                                            }
                                            return;
                                        }
                                    }
                                }
                            }

                            bean.setOrderUnitNoFrom(shopBrandFrom.getOrderUnitNo());
                            bean.setOrderUnitNameFrom(shopBrandFrom.getOrderUnitName());
                            bean.setOrderUnitNo(storeBrandTo.getOrderUnitNo());
                            bean.setOrderUnitName(storeBrandTo.getOrderUnitName());
                            transferBeanDao.update(bean);
                            updateOrInsertTransferBean(barcode, goodsSku, mRfidInfoDto);
                        } else {
                            if (!isHandleRfid) {
                                showToast(String.format(getString(R.string.transfer_no_orderUnitNo), barcode));
                            }
                        }
                    }
                } else if (what == 101) {
                    // Code 101 carries a message, which is logged and shown as a toast for manual
                    // input.
                    Logger.i(TAG, obj.toString());
                    if (!isHandleRfid) {
                        showToast(obj.toString());
                    }
                    handleImportFailRfid(mRfidInfoDto);
                }
            }
        });
    }

    /**
     * RFID counterpart of updateOrInsertTransferBeanByBarcode. It runs the same brand queries and
     * order-unit rules synchronously, stores the lists in the activity-level fields, and returns
     * whether the row was written. A query error, a missing brand row, an unmatched order-unit
     * pair or a bill type other than 1317 and 1319 all give false.
     */
    private boolean updateOrInsertTransferBeanByBarcodeByRfid(final String barcode, final GoodsSku goodsSku,
                                                              final TransferRfidInfoDto mRfidInfoDto) {
        boolean isSuccess = false;
        try {

            shopBrandlistsFrom = shopBrandDao.queryBuilder().where().eq("shopNo", bean.getShopNoFrom()).and()
                    .eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
            if (bean.getBillType() == 1317) {
                shopBrandlistsTo = shopBrandDao
                        .queryBuilder().where().eq("shopNo", bean.getShopNo()).and()
                        .eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                isSuccess = true;
            } else if (bean.getBillType() == 1319) {
                storeBrandsTo = storeBrandOrderDao.queryBuilder().where()
                        .eq("storeNo", bean.getStoreNo()).and()
                        .eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                isSuccess = true;
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }

        if (isSuccess) {
            if (bean.getBillType() == 1317) {
                if (!ListUtils.isEmpty(shopBrandlistsFrom) && !ListUtils.isEmpty(shopBrandlistsTo)) {
                    ShopBrand shopBrandFrom = shopBrandlistsFrom.get(0);
                    ShopBrand shopBrandTo = shopBrandlistsTo.get(0);
                    boolean isbreak = false;
                    if (!TextUtils.isEmpty(bean.getOrderUnitNoFrom()) && !TextUtils.isEmpty(bean.getOrderUnitNo())) {

                        for (ShopBrand shopBrandform : shopBrandlistsFrom) {
                            if (isbreak) {
                                break;
                            }
                            for (ShopBrand shopBrandto : shopBrandlistsTo) {
                                if (bean.getOrderUnitNoFrom().equals(shopBrandform.getOrderUnitNo())
                                        && bean.getOrderUnitNo().equals(shopBrandto.getOrderUnitNo())) {

                                    shopBrandFrom = shopBrandform;
                                    shopBrandTo = shopBrandto;
                                    isbreak = true;
                                    break;
                                }
                                if (shopBrandform == shopBrandlistsFrom.get(shopBrandlistsFrom.size() - 1)
                                        && shopBrandto == shopBrandlistsTo.get(shopBrandlistsTo.size() - 1)) {
                                    return false;
                                }
                            }
                        }
                    }

                    bean.setOrderUnitNoFrom(shopBrandFrom.getOrderUnitNo());
                    bean.setOrderUnitNameFrom(shopBrandFrom.getOrderUnitName());
                    bean.setOrderUnitNo(shopBrandTo.getOrderUnitNo());
                    bean.setOrderUnitName(shopBrandTo.getOrderUnitName());
                    // isBuyout is the value checkInitial just set for this item, because the RFID
                    // chain runs in a single call.
                    bean.setBuyoutItem(isBuyout);
                    transferBeanDao.update(bean);
                    isSuccess = updateOrInsertTransferBean(barcode, goodsSku, mRfidInfoDto);


                } else {
                    isSuccess = false;
                }

            } else if (bean.getBillType() == 1319) {
                if (!ListUtils.isEmpty(shopBrandlistsFrom) && !ListUtils.isEmpty(storeBrandsTo)) {
                    ShopBrand shopBrandFrom = shopBrandlistsFrom.get(0);
                    StoreBrandOrder storeBrandTo = storeBrandsTo.get(0);
                    boolean isbreak = false;
                    if (!TextUtils.isEmpty(bean.getOrderUnitNoFrom()) && !TextUtils.isEmpty(bean.getOrderUnitNo())) {
                        for (ShopBrand shopBrand : shopBrandlistsFrom) {
                            if (isbreak) {
                                break;
                            }
                            for (StoreBrandOrder storeBrandOrder : storeBrandsTo) {
                                if (bean.getOrderUnitNoFrom().equals(shopBrand.getOrderUnitNo()) && bean
                                        .getOrderUnitNo().equals(storeBrandOrder.getOrderUnitNo())) {
                                    shopBrandFrom = shopBrand;
                                    storeBrandTo = storeBrandOrder;
                                    isbreak = true;
                                    break;
                                }

                                if (shopBrand == shopBrandlistsFrom.get(shopBrandlistsFrom.size() - 1)
                                        && storeBrandOrder == storeBrandsTo.get(storeBrandsTo.size() - 1)) {

                                    return false;
                                }
                            }
                        }
                    }

                    bean.setOrderUnitNoFrom(shopBrandFrom.getOrderUnitNo());
                    bean.setOrderUnitNameFrom(shopBrandFrom.getOrderUnitName());
                    bean.setOrderUnitNo(storeBrandTo.getOrderUnitNo());
                    bean.setOrderUnitName(storeBrandTo.getOrderUnitName());
                    transferBeanDao.update(bean);
                    isSuccess = updateOrInsertTransferBean(barcode, goodsSku, mRfidInfoDto);

                } else {
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }

        }

        return isSuccess;
    }

    /**
     * Last step shared by both paths. It posts the history line, gathers the row fields from the
     * SKU (an empty category becomes "-"), then writes through the manual or the RFID writer. The
     * manual writer reports its own failures, so true there means only that no SQLException was
     * thrown.
     */
    private boolean updateOrInsertTransferBean(String barcode, GoodsSku goodsSku, TransferRfidInfoDto mRfidInfoDto) {
        boolean isSuccess = false;
        if (goodsSku == null) {
            if (!isHandleRfid) {
                showToast(String.format(getString(R.string.transfer_add_goods_fail), barcode));
            }
            return isSuccess;
        }

        updateBarcodeText(barcode, goodsSku);

        String billNo = bean.getBillNo();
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
        String plate_code = goodsSku.getGoods().getPlateCode();
        String categoryNo;
        if (TextUtils.isEmpty(goodsSku.getGoods().getCategoryNo())) {
            categoryNo = "-";
        } else {
            categoryNo = goodsSku.getGoods().getCategoryNo();
        }
        // 查看detail中是否有一样的条码详细

        try {

            if (!isHandleRfid) {
                updateOrInsertTransferBeanToDb(billNo, itemNo, brandNo, sizeNo, sizeKind, itemCode, itemName, colorNo,
                        colorName, brandName, skuNo, categoryNo, barcode, plate_code, mRfidInfoDto, goodsSku);
                isSuccess = true;
            } else {
                isSuccess = updateOrInsertTransferBeanToDbByRfid(billNo, barcode, mRfidInfoDto, goodsSku);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Updates the row with the same bill, item code, size and box number, or inserts one when none
     * matches. The insert runs when the search reaches the last row without a match, or at once on
     * an empty list. For example, with rows (A, 38, box 1) and (A, 39, box 1), item A size 38 in
     * box 1 updates the first row, while the same item in box 2 adds a third row.
     */
    private void updateOrInsertTransferBeanToDb(String billNo, String itemNo, String brandNo, String sizeNo, String sizeKind, String itemCode, String itemName, String colorNo,
                                                String colorName, String brandName, String skuNo, String categoryNo, String barcode, String plate_code, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) throws SQLException {

        if (!ListUtils.isEmpty(transferDetailDtls)) {
            for (int i = 0; i < transferDetailDtls.size(); i++) {

                String detailboxNo = "";
                // A row without a box number compares as an empty string instead of failing on
                // null.
                if (transferDetailDtls.get(i).getBoxNo() != null) {
                    detailboxNo = transferDetailDtls.get(i).getBoxNo();
                }
                if (transferDetailDtls.get(i).getBillNo().equals(billNo)
                        && transferDetailDtls.get(i).getItemCode().equals(itemCode)
                        && transferDetailDtls.get(i).getSizeNo().equals(sizeNo) && detailboxNo.equals(boxNo)) {
                    // 有重复的,更新数量即可
                    updateOldTransferDetail(i, barcode, mRfidInfoDto, sku);
                    return;
                } else if (i == transferDetailDtls.size() - 1) {
                    // 没有重复的详细，直接插入新数据
                    Logger.i(TAG, "insertNewDelivery");
                    insertNewTransferBeanToDb(billNo, itemNo, brandNo, sizeNo, sizeKind, itemCode,
                            itemName, colorNo, colorName, brandName, skuNo, categoryNo, barcode, plate_code, mRfidInfoDto, sku);
                    return;
                }
            }
        } else {
            insertNewTransferBeanToDb(billNo, itemNo, brandNo, sizeNo, sizeKind, itemCode, itemName, colorNo,
                    colorName, brandName, skuNo, categoryNo, barcode, plate_code, mRfidInfoDto, sku);
        }
    }

    /**
     * RFID version of the same search. It matches on the SKU's item code and size and returns the
     * result of the update or the insert.
     */
    private boolean updateOrInsertTransferBeanToDbByRfid(String billNo, String barcode, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) throws SQLException {

        boolean isSuccess = false;

        if (!ListUtils.isEmpty(transferDetailDtls)) {
            for (int i = 0; i < transferDetailDtls.size(); i++) {

                String detailboxNo = "";
                if (transferDetailDtls.get(i).getBoxNo() != null) {
                    detailboxNo = transferDetailDtls.get(i).getBoxNo();
                }
                if (transferDetailDtls.get(i).getBillNo().equals(billNo)
                        && transferDetailDtls.get(i).getItemCode().equals(sku.getGoods().getCode())
                        && transferDetailDtls.get(i).getSizeNo().equals(sku.getSizeNo()) && detailboxNo.equals(boxNo)) {
                    // 有重复的,更新数量即可
                    return updateOldTransferDetail(i, barcode, mRfidInfoDto, sku);

                } else if (i == transferDetailDtls.size() - 1) {
                    // 没有重复的详细，直接插入新数据
                    Logger.i(TAG, "insertNewDelivery");
                    return insertNewTransferBeanToDbByRfid(billNo, barcode, mRfidInfoDto, sku);

                }
            }
        } else {

            isSuccess = insertNewTransferBeanToDbByRfid(billNo, barcode, mRfidInfoDto, sku);

        }
        return isSuccess;
    }


    /**
     * Routes every manual or picked input. In product-first mode the barcode goes straight to the
     * check. In box-label-first mode, a barcode that BoxNoUtil accepts as a shop box label selects
     * the box: at once when none is open, otherwise after a confirmation dialog. A product barcode
     * with no open box sounds the alarm and shows boxNoRemind.
     */
    private void checkBoxNo(String barcode, boolean isFromScan, TransferRfidInfoDto mRfidInfoDto) {
        if (barcodeType == TYPE_AFTER) {
            if (isHandleRfid) {
                checkRFIDBarcode(barcode, mRfidInfoDto);
            } else {
                checkBarcode(barcode, isFromScan, mRfidInfoDto);
            }
        } else {
            boolean isBoxNo = BoxNoUtil.isShopBoxNo(getBaseContext(), barcode);
            if (isBoxNo) {
                if (TextUtils.isEmpty(boxNo)) {
                    boxNo = barcode;
                    // The sequence for a scanned box is read from this bill's stored rows for that
                    // box.
                    boxSeq = transferDetailDtlDao.getBoxSeq(bean.getBillNo(), boxNo);
                    boxNoTv.setText(getString(R.string.boxNo) + boxNo + getString(R.string.order_number) + boxSeq);
                    if (qrScanUtil != null) {//二维 提示
                        qrScanUtil.notification();
                    } else if (barcodeScanCommon != null) {//扫描 提示
                        barcodeScanCommon.notification();
                    }
                } else {
                    showChangeBoxNo(barcode);
                }
            } else {
                if (TextUtils.isEmpty(boxNo)) {
                    if (qrScanUtil != null) {//二维 提示
                        qrScanUtil.notificationAlarm();
                    } else if (barcodeScanCommon != null) {//扫描 提示
                        barcodeScanCommon.notificationAlarm();
                    }

                    if (!isHandleRfid) {
                        ToastUtil.toastL(this, getResString(R.string.boxNoRemind));
                    }
                    handleImportFailRfid(mRfidInfoDto);
                } else {
                    if (isHandleRfid) {
                        checkRFIDBarcode(barcode, mRfidInfoDto);
                    } else {
                        checkBarcode(barcode, isFromScan, mRfidInfoDto);
                    }
                }
            }
        }
    }

    /**
     * RFID routing: a tag is never treated as a box label, and in box-label-first mode it fails
     * while no box is open.
     */
    private boolean checkBoxNoByRfid(String barcode, TransferRfidInfoDto mRfidInfoDto) {

        boolean isSuccess = false;
        if (barcodeType == TYPE_AFTER) {

            isSuccess = checkRFIDBarcode(barcode, mRfidInfoDto);

        } else {
            if (TextUtils.isEmpty(boxNo)) {

                return false;
            } else {

                isSuccess = checkRFIDBarcode(barcode, mRfidInfoDto);

            }
        }

        return isSuccess;
    }

    /**
     * 更新最近扫描的商品显示
     */
    private void updateBarcodeText(String barcode, GoodsSku goodsSku) {

        // Posted through mHandler because the RFID import calls this off the UI thread.
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = UPDATE_HISTORY_TEXT_VIEW;
            msg.obj = goodsSku;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * @param barcode
     * @param isFromScan 是否是扫描
     * @param mRfidInfoDto
     */
    private void checkBarcode(final String barcode, final boolean isFromScan, TransferRfidInfoDto mRfidInfoDto) {

        // Resolves a manual barcode to one SKU: all SKUs with this barcode, then only those of the
        // brands in brandStr. A single match is saved at once after a success beep, and several
        // open a brand-and-code picker. None left after the filter gives transferBarcodeNotRange;
        // none at all offers to open LocalBarcodeActivity for the barcode. With buyout checks on,
        // the chosen SKU goes through checkInitial first.
        try {

            if (TextUtils.isEmpty(barcode)) {
                handleImportFailRfid(mRfidInfoDto);
                return;
            }

            if (TextUtils.isEmpty(brandStr)) {
                brandStr = PreferenceUtils
                        .getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
            }
            List<GoodsSku> mList = GoodsDao.getInstance(getApplicationContext())
                    .getTransferSkuByBarcodeOnly(barcode.trim());
            if (mList != null && mList.size() >= 1) {

                final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext())
                        .getTransferSkuByBrand(mList, brandStr);

                if (skuList != null && skuList.size() >= 1) {
                    if (skuList.size() == 1) {

                        if (qrScanUtil != null) {//二维 提示
                            qrScanUtil.notification();
                        } else if (barcodeScanCommon != null) {//扫描 提示
                            barcodeScanCommon.notification();
                        }

                        if (can_use_initial_business == 1) {
                            checkInitial(barcode, skuList.get(0), mRfidInfoDto);
                        } else {
                            updateOrInsertTransferBeanByBarcode(barcode, skuList.get(0), mRfidInfoDto);
                        }

                    } else {
                        String[] array = new String[skuList.size()];
                        for (int i = 0; i < skuList.size(); i++) {
                            array[i] = (skuList.get(i).getGoods().getBrandName() + "\n"
                                    + skuList.get(i).getGoods().getCode());
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Each choice shows the brand name and item code, and the title repeats
                        // the barcode of the first SKU.
                        builder.setTitle(getString(R.string.choose_transfer_brand) + "\n("
                                + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
                        builder.setItems(array, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final GoodsSku sku = skuList.get(which);
                                // The success beep after a pick plays only for scanner input,
                                // while the single-match case beeps for every input.
                                if (isFromScan) {
                                    if (qrScanUtil != null) {//二维 提示
                                        qrScanUtil.notification();
                                    } else if (barcodeScanCommon != null) {//扫描 提示
                                        barcodeScanCommon.notification();
                                    }
                                }
                                if (can_use_initial_business == 1) {
                                    checkInitial(barcode, sku, mRfidInfoDto);
                                } else {
                                    updateOrInsertTransferBeanByBarcode(barcode, sku, mRfidInfoDto);
                                }

                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                    }

                } else {
                    if (isFromScan) {
                        if (qrScanUtil != null) {//二维 提示
                            qrScanUtil.notificationAlarm();
                        } else if (barcodeScanCommon != null) {//扫描 提示
                            barcodeScanCommon.notificationAlarm();
                        }
                    }
                    if (!isHandleRfid) {
                        ToastUtil.toasts(getApplicationContext(),
                                String.format(getResString(R.string.transferBarcodeNotRange), barcode));
                    }
                    handleImportFailRfid(mRfidInfoDto);
                }

            } else {
                if (isFromScan) {
                    if (qrScanUtil != null) {//二维 提示
                        qrScanUtil.notificationAlarm();
                    } else if (barcodeScanCommon != null) {//扫描 提示
                        barcodeScanCommon.notificationAlarm();
                    }
                }
                if (!isHandleRfid) {
                    ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.barcodeNotExit), barcode));
                    showDeliveryDialog(barcode, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(TransferBoxBarcodeActivity.this, LocalBarcodeActivity.class);
                            intent.putExtra("barcode", barcode);
                            startActivity(intent);
                        }
                    });
                }

                handleImportFailRfid(mRfidInfoDto);
            }
        } catch (SQLException e) {
            // A query error sounds the alarm for scanner input and shows
            // transfer_barcode_query_fail for manual input.
            if (isFromScan) {
                if (qrScanUtil != null) {//二维 提示
                    qrScanUtil.notificationAlarm();
                } else if (barcodeScanCommon != null) {//扫描 提示
                    barcodeScanCommon.notificationAlarm();
                }
            }
            if (!isHandleRfid) {
                ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transfer_barcode_query_fail), barcode));
            }
            handleImportFailRfid(mRfidInfoDto);

            e.printStackTrace();
        }

    }

    /**
     * @param barcode
     * @param mRfidInfoDto
     */
    private boolean checkRFIDBarcode(final String barcode, TransferRfidInfoDto mRfidInfoDto) {

        // Resolves one tag to an SKU of the tag's own brand number and returns whether the row was
        // saved. A missing barcode or tag, no SKU for the barcode, or no SKU of that brand all
        // give false.
        try {

            if (TextUtils.isEmpty(barcode)) {
                return false;
            }

            if (mRfidInfoDto == null) {
                return false;
            }

            if (TextUtils.isEmpty(brandStr)) {
                brandStr = PreferenceUtils
                        .getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
            }
            List<GoodsSku> mList;
            boolean isRfidMapHave = false;
            // The cache key joins the barcode and the tag's brand number with "-", so tags for the
            // same product read the goods table once per import.
            isRfidMapHave = currentRfidSkuMap.containsKey(barcode + "-" + mRfidInfoDto.getBrandNo());

            if (isRfidMapHave) {

                mList = new ArrayList<GoodsSku>();
                mList.add(currentRfidSkuMap.get(barcode + "-" + mRfidInfoDto.getBrandNo()));
            } else {
                mList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
            }
            if (mList != null && mList.size() >= 1) {
                GoodsSku currentSKU = null;
                // Scans from the front. A non-matching SKU is removed and i is stepped back, so
                // index 0 is tested again, and the loop ends at the first match or when the list
                // is empty. For example, brands [B2, B1] with tag brand B1 removes B2 and then
                // picks B1.
                for (int i = 0; mList.size() > 0; i++) {
                    if (mList.get(i).getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())) {
                        currentSKU = mList.get(i);
                        break;
                    }
                    mList.remove(i--);
                }
                if (currentSKU == null) {
                    return false;
                } else {

                    if (!isRfidMapHave) {
                        currentRfidSkuMap.put(barcode.trim() + "-" + mRfidInfoDto.getBrandNo(), currentSKU);
                    }
                    // With buyout checks on, checkInitial decides and calls the RFID save itself.
                    if (can_use_initial_business == 1) {
                        return checkInitial(barcode, currentSKU, mRfidInfoDto);
                    } else {
                        return updateOrInsertTransferBeanByBarcodeByRfid(barcode, currentSKU, mRfidInfoDto);
                    }

                }

            } else {

                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks before switching to a different box label. Confirming opens that box and reloads its
     * sequence; cancelling keeps the current box.
     */
    private void showChangeBoxNo(final String barcode) {
        AlertDialog dialog = AlertDialogUtil.createTwonBtnDialog(this, new AlertDialogUtil.TwoBtnCallBack() {

            @Override
            public void ok() {
                boxNo = barcode;
                boxSeq = transferDetailDtlDao.getBoxSeq(bean.getBillNo(), boxNo);
                boxNoTv.setText(getString(R.string.boxNo) + boxNo + getString(R.string.order_number) + boxSeq);
            }

            @Override
            public void cancel() {

            }
        }, getResString(R.string.remind), getString(R.string.switch_boxNo) + barcode + "？",
                getResString(R.string.sure), getResString(R.string.cancle));

        dialog.show();

    }

    /**
     * Counts the status updates made by updateRfidStatus.
     */
    private int handleRfidCount = 0;

    /**
     * Acts only during RFID handling: the tag is marked -1 in memory and listed for the closing
     * dialog. Outside RFID handling the call does nothing, so manual callers may pass null.
     */
    private void handleImportFailRfid(TransferRfidInfoDto mRfidInfoDto) {

        if (isHandleRfid) {
            mRfidInfoDto.setImportStatus(-1);
            importFailList.add(mRfidInfoDto);
        }
    }

    /**
     * Lists the parsed barcode of each failed tag, with their count in the title; shows nothing
     * when every tag was imported.
     */
    private void showImportFinishDialog() {

        if (importFailList.size() > 0) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            CharSequence[] charSequences = new CharSequence[importFailList.size()];
            for (int i = 0, len = importFailList.size(); i < len; i++) {
                charSequences[i] = importFailList.get(i).getParsedDetail();
            }
            mBuilder.setTitle(
                    getString(R.string.Rfid_Import_Fail_Item) +
                            "（" + importFailList.size() + ")");
            mBuilder.setItems(charSequences, null);
            mBuilder.create().show();
        }
    }

    /**
     * Saves the tag's order number and EPC together with its SKU through RecordRfidDbManager.
     */
    private void updateRecordRfid(TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) {

        RecordRfidDbManager.getInstance(this).makeDtoToSave(mRfidInfoDto.getOrderNo(), mRfidInfoDto.getEpc(), sku);
    }

    /**
     * 校验买断商品规则，决定是否可以加入当前单据
     *
     * @return
     */
    private boolean checkInitial(String barcode, GoodsSku sku, TransferRfidInfoDto mRfidInfoDto) {
        // An item counts as buyout when any active setting (status 1) for its item number belongs
        // to either customer. When both shops share a customer, the first item on an empty bill is
        // accepted and later items must match the bill's buyout flag. With different customers,
        // only non-buyout items are accepted. Accepted items go to the asynchronous save for
        // manual input, or to the RFID save, whose result is returned.
        boolean isSuccess = true;
        try {
            // Null customer numbers become empty strings so the query and the comparison can run;
            // two unknown customers then compare as equal.
            if (customerNoFrom == null) {
                customerNoFrom = "";
            }
            if (customerNoTo == null) {
                customerNoTo = "";
            }
            long count = itemSetDtos.queryBuilder().where().eq("itemNo", sku.getItemNo()).and()
                    .eq("status", 1).and().in("customerNo", customerNoFrom, customerNoTo).countOf();
            if (count == 0) {
                isBuyout = 0;
            } else {
                isBuyout = 1;
            }

            if (customerNoFrom.equals(customerNoTo)) {
                if (ListUtils.isEmpty(transferDetailDtls)) {
                    if (!isHandleRfid) {
                        updateOrInsertTransferBeanByBarcode(barcode, sku, mRfidInfoDto);
                    } else {
                        isSuccess = updateOrInsertTransferBeanByBarcodeByRfid(barcode, sku, mRfidInfoDto);
                    }

                } else {
                    // Example: same customer, bill flag 0, and an item with a matching setting
                    // gives isBuyout 1, so the item is rejected with transfer_scan_no_buyout.
                    if (bean.getBuyoutItem() == isBuyout) {
                        if (!isHandleRfid) {
                            updateOrInsertTransferBeanByBarcode(barcode, sku, mRfidInfoDto);
                        } else {
                            isSuccess = updateOrInsertTransferBeanByBarcodeByRfid(barcode, sku, mRfidInfoDto);
                        }

                    } else {
                        if (bean.getBuyoutItem() == 0) {
                            if (!isHandleRfid) {
                                showToast(getString(R.string.transfer_scan_no_buyout));
                            }
                            return false;
                        }
                        if (!isHandleRfid) {
                            showToast(getString(R.string.transfer_scan_buyout));
                        }
                        return false;
                    }
                }
            } else {
                if (isBuyout == 0) {
                    if (!isHandleRfid) {
                        updateOrInsertTransferBeanByBarcode(barcode, sku, mRfidInfoDto);
                    } else {
                        isSuccess = updateOrInsertTransferBeanByBarcodeByRfid(barcode, sku, mRfidInfoDto);
                    }

                } else {
                    if (!isHandleRfid) {
                        showToast(getString(R.string.transfer_add_no_buyout));
                    }
                    return false;
                }
            }
            // For manual input this is true even if the asynchronous save later rejects the item.
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the bill's failed and unimported tag rows from both RFID stores and logs how long
     * that took.
     */
    private void clearRfidFailAndUnImport(String orderNo) throws SQLException {
        long time = System.currentTimeMillis();

        TransferRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(orderNo);
        RecordRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(orderNo);

        Log.e("RFID", "clearRfidFailAndUnImport(" + orderNo + ")耗时：" + (System.currentTimeMillis() - time));
    }
}
