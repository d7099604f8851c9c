/*
 * Records sent quantities for one transfer bill, adding or removing one unit per accepted barcode
 * and keeping a running total on a ring progress bar. Scanned, typed and AddGoodsActivity-picked
 * barcodes go through checkBarcode, and RFID tags go through checkRFIDBarcode. Each resolves the
 * barcode to a SKU, applies the buyout rules in checkInitial when initial business is on, checks
 * the order units against shop or store brand rows, and then updateOrInsertTransferBean bumps a
 * matching detail row or inserts a new one. Manual saves go through a Task whose doInBackground
 * runs the brand queries and whose doInUI does the writes, while the RFID import handles every tag
 * synchronously inside MyTask with auto-commit off. The isPositive flag picks add or remove, and
 * isHandleRfid decides whether feedback is shown or failures are collected for the end-of-import
 * dialog.
 */
package com.mibedor.bellepos.activity.transfer;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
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

public class TransferBarcodeActivity extends BaseActivity {
    private static final String TAG = "TransferBarcodeActivity";
    private TitleBarView mTitleBar;
    private ImageButton mPositiveBtn;
    private ImageButton mNegativeImgBtn;
    private RoundProgressBar3 roundProBar;
    /**
     * Hardware scanner, created in initDate on devices that are not pads; pads get qrScanUtil
     * instead. Every feedback call tries qrScanUtil first and then this one, so at most one of
     * them is non-null, and both stay null if creating the scanner threw an Error.
     */
    private BarcodeScanCommon barcodeScanCommon;
    private BarcodeEditText barcodeEdtTxt;
    private BoxNoEditText boxNobarcodeEdtTxt;
    /**
     * The bill being edited, taken from the "TransferBean" extra. Its order-unit fields, and for
     * bill type 1317 its buyout flag, are overwritten and saved through transferBeanDao each time
     * a good passes the order-unit check. The reality button hands it back to the caller.
     */
    private TransferBean bean;
    private TextView barcode1Tv, barcode2Tv, billNoTv;
    private Button mRealityBtn;
    /**
     * true adds one unit per accepted barcode and false removes one. It changes only through
     * setButton, which also disables the button of the current mode, so the enabled button is the
     * mode you can switch to.
     */
    private boolean isPositive = true;
    /**
     * In-memory copy of the bill's detail rows loaded in initDate. Matched rows are changed in
     * place and new rows are appended here as well as saved, so matching never has to reload the
     * table.
     */
    private List<TransferDetailDtl> transferDetailDtls;
    /**
     * Running total of sent units: it starts as the sum of the loaded rows and moves by one on
     * every successful add or remove. The ring's lower text always shows this value, not the
     * ring's own progress.
     */
    private int sendOutQty = 0;
    private String downText;
    private TransferBeanDao transferBeanDao;
    private TransferDetailDtlDao transferDetailDtlDao;
    private Dao<ShopBrand, Integer> shopBrandDao;
    private TextView rfidBtn;

    private Dao<StoreBrandOrder, Integer> storeBrandOrderDao;
    private Dao<Shop, Integer> shopDao;
    /**
     * Brand rows from the latest synchronous RFID order-unit check. Only
     * updateOrInsertTransferBeanByBarcodeByRfid fills and reads these three fields; the manual
     * Task keeps its own copies.
     */
    private List<ShopBrand> shopBrandlistsFrom;
    private List<ShopBrand> shopBrandlistsTo;
    private List<StoreBrandOrder> storeBrandsTo;

    private QrScanUtil qrScanUtil;
    private ImageButton qrBtn;

    /**
     * Refilled at the start of each RFID import with the tags to process. rfidCount is its size
     * and importRfidCount counts tags saved with status 2; together they form the "(done/total)"
     * text on the RFID button.
     */
    private List<TransferRfidInfoDto> currentRfidList = new ArrayList<>();//当前可以到入的rfid标签。
    private int importRfidCount = 0;//导入数
    private int rfidCount = 0;//导入总数
    /**
     * Set true only by the RFID import task. Scanner results, typed barcodes and the add button set
     * it back to false. While it is true, toasts and dialogs are held back, saves run on the synchronous RFID
     * path, and rejected tags are collected in importFailList.
     */
    private boolean isHandleRfid = false;// 正在读取RFID。
    /**
     * Tags rejected during the current import, each set to import status -1 by
     * handleImportFailRfid. The list is cleared when an import starts and listed by
     * showImportFinishDialog when it ends.
     */
    private ArrayList<TransferRfidInfoDto> importFailList = new ArrayList<>();
    /**
     * Counts tags whose status was written by updateRfidStatus. Unlike the other import counters,
     * it is never reset between imports.
     */
    private int handleRfidCount = 0;
    /**
     * Customer numbers of the sending and receiving shop, read in initDate only when initial
     * business is enabled. checkInitial replaces null with an empty string before querying or
     * comparing them.
     */
    private String customerNoFrom;//从商店客户代码
    private String customerNoTo;////收货商店客户代码
    private String brandStr;
    /**
     * 1 routes every save through checkInitial's buyout rules first; read once from preferences in
     * initDate.
     */
    private int can_use_initial_business = 0;//是否启用期初业务
    private Dao<BuyoutItemSetDto, Integer> itemSetDtos;
    /**
     * buyoutItemSize holds the latest buyout-set row count. In the non-1319 branch of
     * checkInitial, isBuyout becomes 1 when that count is non-zero; the save that follows reads it
     * as the bill's buyout flag.
     */
    private long buyoutItemSize;
    private int isBuyout = 0;
    /**
     * Loading dialog shown for the whole RFID import. Both scanner listeners drop results while it
     * is showing, so scans can't interleave with the import's row updates.
     */
    private CommonProDialog loadDBDialog;
    private static final int UPDATE_HISTORY_TEXT_VIEW = 16;
    private static final int UPDATE_RFID_BUTTON_TEXT = 18;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_HISTORY_TEXT_VIEW:
                    if (msg.obj != null && msg.obj instanceof GoodsSku) {
                        GoodsSku sku = (GoodsSku) msg.obj;
                        // Shifts the two-line history. The previous newest line moves to the first
                        // view and the new SKU's barcode and goods name go into the second; after
                        // scanning A and then B, the views read A and B.
                        barcode1Tv.setText(barcode2Tv.getText());
                        barcode2Tv.setText(sku.getBarcode() + "   " + sku.getGoods().getName());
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_barcode);
        // The DAOs must exist before initDate, which queries detail rows and shops through them.
        initDao();
        initTitleView();
        initView();
        initDate();
    }

    private void initDao() {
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
        mTitleBar.setBtnRightText(R.string.add);
        // The right title button (add goods) is routed to click(View) through this activity as
        // listener.
        mTitleBar.setBtnRightOnclickListener(this);

    }

    @Override
    protected void initView() {
        mPositiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
        barcodeEdtTxt = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
        boxNobarcodeEdtTxt = (BoxNoEditText) findViewById(R.id.boxNobarcodeEdtTxt);
        // Scanner results are routed by which field has focus, so the barcode field starts focused
        // to send the first scan to checkBarcode.
        barcodeEdtTxt.requestFocus();
        roundProBar = (RoundProgressBar3) findViewById(R.id.roundProBar);
        mNegativeImgBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
        // isPositive starts true here, so the positive button starts disabled, marking add mode.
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
        // The QR button is shown only on pads, matching the choice of QrScanUtil over the hardware
        // scanner in initDate.
        if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
            qrBtn.setVisibility(View.VISIBLE);
        }
        qrBtn.setOnClickListener(this);
        barcodeEdtTxt.setOnEditorActionListener(onEditorActionListener);

        mPositiveBtn.setOnClickListener(this);
        mNegativeImgBtn.setOnClickListener(this);
        roundProBar.setOnClickListener(this);
        mRealityBtn.setOnClickListener(this);

        rfidBtn = (TextView) findViewById(R.id.rfidBtn);
        rfidBtn.setOnClickListener(this);

        // The RFID button appears only when the shop setting enables RFID; toWhichRFID then checks
        // a separate preference to pick the reader screen.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            rfidBtn.setVisibility(View.VISIBLE);
        } else {
            rfidBtn.setVisibility(View.GONE);

        }

        // With the preference at 0, the box field is hidden and gets neither listener, so the user
        // can't enter a box number. Saves then fall back to an empty box, or to the bill number
        // when is_must_boxbarcode is "1".
        if (PreferenceUtils.getPrefInt(TransferBarcodeActivity.this, "is_show_boxno_pda", 1) == 0) {
            boxNobarcodeEdtTxt.setVisibility(View.INVISIBLE);
        } else {
            boxNobarcodeEdtTxt.clearFocus();

            boxNobarcodeEdtTxt.setOnEditorActionListener(BoxNoonEditorActionListener);
            boxNobarcodeEdtTxt.addTextChangedListener(textWatcher);
        }
    }

    private void initDate() {
        can_use_initial_business = PreferenceUtils.getPrefInt(TransferBarcodeActivity.this, "can_use_initial_business", 0);
        // Kept as a string; only the exact value "1" turns on the bill-number fallback for empty
        // box numbers in the save paths.
        isMustBoxBarcode = PreferenceUtils.getPrefString(getApplicationContext(),
                "is_must_boxbarcode", "0");
        // Requires a TransferBean under the "TransferBean" extra. Every later save reads its bill
        // number and bill type.
        bean = (TransferBean) getIntent().getExtras().get("TransferBean");
        billNoTv.setText(bean.getBillNo());
        // The loaded rows seed both the cached list and the starting total; a null result leaves
        // the total at 0.
        transferDetailDtls = transferDetailDtlDao.queryByBillNo(bean.getBillNo());
        if (transferDetailDtls != null) {
            for (int i = 0; i < transferDetailDtls.size(); i++) {
                sendOutQty += transferDetailDtls.get(i).getSendOutQty();
            }
        }
        // The ring's scale is fixed at 5000 and its first progress is the loaded total.
        roundProBar.setMax(5000);
        updateRoundProgressBar(sendOutQty);
        try {
            // The scanner type follows the pad check. An Error thrown while creating a scanner is
            // only printed, leaving that scanner null, and every later use checks for null.
            if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                qrScanUtil = new QrScanUtil(TransferBarcodeActivity.this, qrresultListener);
            } else {
                barcodeScanCommon = new BarcodeScanCommon(TransferBarcodeActivity.this, false, resultListener);
            }

        } catch (Error e) {
            e.printStackTrace();
        }

        // queryForFirst returns null when no shop row matches, and getCustomerNo on it then
        // throws. The catch leaves the remaining customer numbers null, and checkInitial turns
        // them into empty strings.
        if (can_use_initial_business == 1) {
            try {
                itemSetDtos = DbManager.getInstance(getApplicationContext()).getDao(BuyoutItemSetDto.class);
                customerNoFrom = shopDao.queryBuilder().selectColumns("customerNo").where().eq("shopNo", bean.getShopNoFrom()).queryForFirst().getCustomerNo();
                customerNoTo = shopDao.queryBuilder().selectColumns("customerNo").where().eq("shopNo", bean.getShopNo()).queryForFirst().getCustomerNo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rfid 检查并处理条码
     */
    private boolean checkRFIDBarcode(String barcode, TransferRfidInfoDto mRfidInfoDto) {
        // Resolves one RFID tag's parsed barcode to a SKU of the tag's brand and saves it
        // synchronously. It returns true only when a unit was recorded. An empty barcode, a null
        // tag, no SKU, no SKU of that brand, or a SQLException all return false, and MyTask then
        // marks the tag failed.
        boolean _isSuccess = false;
        try {
            if (TextUtils.isEmpty(barcode)) {
            } else if (mRfidInfoDto == null) {
            } else {
                if (TextUtils.isEmpty(brandStr)) {
                    brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
                }
                List<GoodsSku> mList = null;
                // SKU lists are cached under "barcode-brandNo" for one import, so tags that share
                // a barcode and brand query the database once. The cache is filled only while
                // isHandleRfid is true.
                boolean isRfidMapHave = currentRfidSkuMap.containsKey(barcode + "-" + mRfidInfoDto.getBrandNo());
                if (isRfidMapHave) {
                    mList = currentRfidSkuMap.get(barcode + "-" + mRfidInfoDto.getBrandNo());
                } else {
                    mList = GoodsDao.getInstance(getApplicationContext()).
                            getTransferSkuByBarcodeOnly(barcode.trim());
                    if (isHandleRfid) {
                        currentRfidSkuMap.put(barcode.trim() + "-" + mRfidInfoDto.getBrandNo(), mList);
                    }
                }
                if (mList == null || mList.size() < 1) {

                } else {
                    // Drops SKUs from the front until the head has the tag's brand. After a
                    // removal the index drops to -1 and the increment brings it back to 0. For
                    // [brand A, brand B] and a brand-B tag, A is removed and B is taken; if none
                    // match, the list empties and currentSKU stays null. The list is the cached
                    // one, so the next tag with the same key finds its match at index 0 at once.
                    int selectPositon = 0;
                    GoodsSku currentSKU = null;
                    while (mList.size() > 0) {
                        if (mList.get(selectPositon).getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())) {
                            currentSKU = mList.get(selectPositon);
                            break;
                        } else {
                            mList.remove(selectPositon);
                            selectPositon--;
                        }
                        selectPositon++;
                    }
                    if (currentSKU == null) {

                    } else {
                        // With initial business on, the buyout rules in checkInitial decide and
                        // then call the synchronous save; otherwise the save runs directly.
                        if (can_use_initial_business == 1) {
                            _isSuccess = checkInitial(barcode, currentSKU, mRfidInfoDto);
                        } else {
                            _isSuccess = updateOrInsertTransferBeanByBarcodeByRfid(barcode, currentSKU, mRfidInfoDto);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _isSuccess;
    }

    /**
     * Resolves a typed, scanned or picked barcode. No SKU sounds an alarm (scans only), toasts,
     * and offers LocalBarcodeActivity with the barcode. SKUs outside the saved brand list alarm
     * and toast. Exactly one match beeps and saves; several open a chooser and save the pick.
     * Saves go through checkInitial when initial business is on, otherwise straight to the queued
     * updateOrInsertTransferBeanByBarcode. Toasts and dialogs are held back while isHandleRfid is
     * true.
     */
    private void checkBarcode(final String barcode, boolean isFromScan, final TransferRfidInfoDto mRfidInfoDto) {
        try {
            if (TextUtils.isEmpty(barcode)) {
                handleImportFailRfid(mRfidInfoDto);
            } else {
                // The allowed-brand string is read from preferences once and reused;
                // getTransferSkuByBrand narrows the barcode's SKUs with it.
                if (TextUtils.isEmpty(brandStr)) {
                    brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
                }
                List<GoodsSku> mList = GoodsDao.getInstance(getApplicationContext()).
                        getTransferSkuByBarcodeOnly(barcode.trim());
                if (mList == null || mList.size() < 1) {
                    if (isFromScan) {
                        if (qrScanUtil != null) {
                            qrScanUtil.notificationAlarm();
                        } else if (barcodeScanCommon != null) {
                            barcodeScanCommon.notificationAlarm();
                        }
                    }
                    if (!isHandleRfid) {
                        ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.barcodeNotExit), barcode));
                        showDeliveryDialog(barcode, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface di, int which) {
                                Intent i = new Intent(TransferBarcodeActivity.this, LocalBarcodeActivity.class);
                                i.putExtra("barcode", barcode);
                                startActivity(i);
                                SensorsDataAutoTrackHelper.trackDialog(di, which);
                            }
                        });
                    }
                    // Marks the tag failed only during an import; manual callers pass null, which
                    // handleImportFailRfid ignores outside an import.
                    handleImportFailRfid(mRfidInfoDto);
                } else {
                    List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).
                            getTransferSkuByBrand(mList, brandStr);
                    if (skuList == null || skuList.size() < 1) {
                        if (isFromScan) {
                            if (qrScanUtil != null) {
                                qrScanUtil.notificationAlarm();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notificationAlarm();
                            }
                        }
                        if (!isHandleRfid) {
                            ToastUtil.toasts(getApplicationContext(),
                                    String.format(getResString(R.string.transferBarcodeNotRange), barcode));
                        }
                        handleImportFailRfid(mRfidInfoDto);
                    } else if (skuList.size() == 1) {
                        if (qrScanUtil != null) {
                            qrScanUtil.notification();
                        } else if (barcodeScanCommon != null) {
                            barcodeScanCommon.notification();
                        }

                        if (can_use_initial_business == 1) {
                            checkInitial(barcode, skuList.get(0), mRfidInfoDto);
                        } else {
                            updateOrInsertTransferBeanByBarcode(barcode, skuList.get(0), mRfidInfoDto);
                        }
                    } else {
                        // Each chooser row shows the brand name and goods code. The title shows
                        // the first SKU's barcode, and the save happens only when a row is picked,
                        // so dismissing the chooser records nothing.
                        String[] array = new String[skuList.size()];
                        for (int i = 0; i < skuList.size(); i++) {
                            array[i] = skuList.get(i).getGoods().getBrandName() + "\n:" + skuList.get(i).getGoods().getCode();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.choose_transfer_brand) + "\n(" + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
                        builder.setItems(array, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface di, int which) {
                                GoodsSku sku = skuList.get(which);
                                if (isFromScan) {
                                    if (qrScanUtil != null) {
                                        qrScanUtil.notification();
                                    } else if (barcodeScanCommon != null) {
                                        barcodeScanCommon.notification();
                                    }
                                }
                                if (can_use_initial_business == 1) {
                                    checkInitial(barcode, sku, mRfidInfoDto);
                                } else {
                                    updateOrInsertTransferBeanByBarcode(barcode, sku, mRfidInfoDto);
                                }
                                SensorsDataAutoTrackHelper.trackDialog(di, which);
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                    }

                }
            }
        } catch (SQLException e) {
            // A failed SKU query gets the same alarm, toast and fail-marking treatment as an
            // unknown barcode.
            if (isFromScan) {
                if (qrScanUtil != null) {
                    qrScanUtil.notificationAlarm();
                } else if (barcodeScanCommon != null) {
                    barcodeScanCommon.notificationAlarm();
                }
            }
            if (!isHandleRfid) {
                ToastUtil.toasts(getApplicationContext(),
                        String.format(getString(R.string.transfer_barcode_query_fail),
                                barcode));
            }
            handleImportFailRfid(mRfidInfoDto);
            e.printStackTrace();
        }
    }

    /**
     * 更新最新输入的条码
     */
    private void updateBarcodeText(String barcode, GoodsSku goodsSku) {
        // Posts the SKU to mHandler instead of writing to the views, since during an RFID import
        // this runs inside MyTask.doInBackground.
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = UPDATE_HISTORY_TEXT_VIEW;
            msg.obj = goodsSku;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Manual-path save of one unit. It walks the cached rows looking for one with the same bill,
     * item code, size and box number and updates it through updateOldTransferDetail. If the last
     * row still doesn't match, it inserts a new row. An empty list inserts directly. The insert's
     * boolean result is not passed back, so a remove with nothing to remove only shows a toast.
     */
    private void updateOrInsertTransferBeanToDb(String billNo, String itemNo, String brandNo, String sizeNo, String sizeKind, String itemCode, String itemName,
                                                String colorNo, String colorName, String brandName, String skuNo, String categoryNo, String barcode, String plateCode, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku)
            throws SQLException {
        if (!ListUtils.isEmpty(transferDetailDtls)) {
            for (int i = 0; i < transferDetailDtls.size(); i++) {
                // 处理箱号中的空值
                String detailboxNo = "";
                String boxNo = "";
                if (transferDetailDtls.get(i).getBoxNo() != null) {
                    detailboxNo = transferDetailDtls.get(i).getBoxNo();
                }
                // The effective box is the box field text. When that is empty and
                // is_must_boxbarcode is "1", the row's bill number takes its place. Example: empty
                // field, flag "1", bill B: a row boxed B matches, but a row with a null box
                // compares as "" and does not, so a new row boxed B is inserted.
                if (getTextStr(boxNobarcodeEdtTxt) != null) {
                    boxNo = getTextStr(boxNobarcodeEdtTxt);
                }
                if (TextUtils.isEmpty(boxNo) && !TextUtils.isEmpty(isMustBoxBarcode) &&
                        isMustBoxBarcode.equals("1")) {// 当需要启用箱条码且不存在箱号时，用单号代替箱号行操作。
                    boxNo = transferDetailDtls.get(i).getBillNo();
                }
                // 当前单号和箱号都相同的情况下，更新数据。
                if (transferDetailDtls.get(i).getBillNo().equals(billNo)
                        && transferDetailDtls.get(i).getItemCode().equals(itemCode)
                        && transferDetailDtls.get(i).getSizeNo().equals(sizeNo) && detailboxNo.equals(boxNo)) {
                    updateOldTransferDetail(i, boxNo, barcode, mRfidInfoDto, sku);
                    break;
                } else if (i == transferDetailDtls.size() - 1) {
                    // 最后一个都不相同则插入新数据。
                    Logger.i(TAG, "insertNewDelivery");
                    insertNewTransferBeanToDb(billNo, itemNo, brandNo, sizeNo, sizeKind, itemCode,
                            itemName, colorNo, colorName, brandName, skuNo, categoryNo, boxNo, barcode, plateCode, mRfidInfoDto, sku);
                    break;
                }
            }
        } else {
            // With no rows yet there is nothing to match, so the first unit always takes the
            // insert path, which refuses in remove mode.
            String boxNo = getTextStr(boxNobarcodeEdtTxt);
            if (TextUtils.isEmpty(boxNo) && !TextUtils.isEmpty(isMustBoxBarcode) && isMustBoxBarcode
                    .equals("1")) {
                boxNo = billNo;
            }
            insertNewTransferBeanToDb(billNo, itemNo, brandNo, sizeNo, sizeKind, itemCode, itemName,
                    colorNo, colorName, brandName, skuNo, categoryNo, boxNo, barcode, plateCode, mRfidInfoDto, sku);
        }
    }

    /**
     * 存入调拨数据
     */
    private boolean updateOrInsertTransferBeanToDbByRfid(String billNo,
                                                         String barcode,
                                                         TransferRfidInfoDto mRfidInfoDto,
                                                         GoodsSku sku) throws SQLException {
        // RFID-path twin of updateOrInsertTransferBeanToDb with the same row matching and box
        // fallback. Row values come straight from the SKU, and the result of the update or insert
        // is returned, so MyTask can mark the tag failed when remove mode finds nothing to remove.
        boolean _isSuccess = false;
        if (!ListUtils.isEmpty(transferDetailDtls)) {
            for (int i = 0; i < transferDetailDtls.size(); i++) {
                // 处理箱号中的空值
                String detailboxNo = "";
                String boxNo = "";
                if (transferDetailDtls.get(i).getBoxNo() != null) {
                    detailboxNo = transferDetailDtls.get(i).getBoxNo();
                }
                if (getTextStr(boxNobarcodeEdtTxt) != null) {
                    boxNo = getTextStr(boxNobarcodeEdtTxt);
                }
                if (TextUtils.isEmpty(boxNo) && !TextUtils.isEmpty(isMustBoxBarcode) &&
                        isMustBoxBarcode.equals("1")) {// 当需要启用箱条码且不存在箱号时，用单号代替箱号行操作。
                    boxNo = transferDetailDtls.get(i).getBillNo();
                }
                // 当前单号和箱号都相同的情况下，更新数据。
                if (transferDetailDtls.get(i).getBillNo().equals(billNo)
                        && transferDetailDtls.get(i).getItemCode().equals(sku.getGoods().getCode())
                        && transferDetailDtls.get(i).getSizeNo().equals(sku.getSizeNo()) && detailboxNo.equals(boxNo)) {
                    _isSuccess = updateOldTransferDetail(i, boxNo, barcode, mRfidInfoDto, sku);
                    break;
                } else if (i == transferDetailDtls.size() - 1) {
                    // 最后一个都不相同则插入新数据。
                    Logger.i(TAG, "insertNewDelivery");
                    _isSuccess = insertNewTransferBeanToDbByRfid(billNo, boxNo, barcode, mRfidInfoDto, sku);
                    break;
                }
            }
        } else {
            String boxNo = getTextStr(boxNobarcodeEdtTxt);
            if (TextUtils.isEmpty(boxNo) && !TextUtils.isEmpty(isMustBoxBarcode) && isMustBoxBarcode
                    .equals("1")) {
                boxNo = billNo;
            }
            _isSuccess = insertNewTransferBeanToDbByRfid(billNo, boxNo, barcode, mRfidInfoDto, sku);
        }
        return _isSuccess;
    }

    /**
     * 对原有数据进行增加、修改则减去1。
     *
     * @param i     位置
     * @param boxNo 箱号
     */
    private boolean updateOldTransferDetail(int i, String boxNo, String barcode, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) {
        // Changes the row at index i by one unit. Add mode always succeeds; remove mode succeeds
        // only while the row still holds at least one unit, and a row brought to 0 stays in the
        // table. The row is saved, sendOutQty moves, and then the ring is redrawn. Returns true
        // when the quantity changed. Only the add branch reports RFID status 2.
        boolean _isSuccess = false;
        if (isPositive) {
            transferDetailDtls.get(i).setSendOutQty(transferDetailDtls.get(i).getSendOutQty() + 1);
            // On add the row takes the current effective box. For a matched row that is already
            // its box, except that a null box becomes an empty string.
            transferDetailDtls.get(i).setBoxNo(boxNo);
            long progress = roundProBar.getProgress() + 1;
            // sendOutQty must change before updateRoundProgressBar, because the ring's lower text
            // is read from it.
            sendOutQty += 1;
            transferDetailDtlDao.update(transferDetailDtls.get(i));
            updateRoundProgressBar(progress);
            // 更新状态
            updateRfidStatus(2, mRfidInfoDto, sku);
            _isSuccess = true;
        } else {
            if (transferDetailDtls.get(i).getSendOutQty() >= 1) {
                transferDetailDtls.get(i).setSendOutQty(transferDetailDtls.get(i).getSendOutQty() - 1);
                transferDetailDtlDao.update(transferDetailDtls.get(i));
                long progress = roundProBar.getProgress() - 1;
                sendOutQty -= 1;
                // The ring's progress is set only if it stays non-negative; sendOutQty has already
                // dropped either way.
                if (progress >= 0) {
                    updateRoundProgressBar(progress);
                }
                _isSuccess = true;
            } else {
                if (!isHandleRfid) {
                    showToast(String.format(getResString(R.string.goodsNull), barcode));
                }
            }
        }
        return _isSuccess;
    }


    /**
     * Handles clicks for every control registered with this activity. The mode buttons call
     * setButton; the reality button returns the bill with result code 11 and closes; the add
     * button opens AddGoodsActivity for request 0; the RFID and QR buttons start their screens.
     */
    @Override
    protected void click(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.negativeImgBtn:
                setButton(v);
                break;
            case R.id.positiveBtn:
                setButton(v);
                break;
            case R.id.realityBtn:
                intent = new Intent();
                intent.putExtra("bean", bean);
                setResult(11, intent);
                finish();
                break;
            case R.id.title_btn_right:
                // Picking goods by hand ends RFID mode, so the picked SKUs get toasts and the
                // queued save path when they come back in onActivityResult.
                isHandleRfid = false;
                intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
                intent.setAction("transferBarcode");
                intent.putExtra("intent_bill_type", bean.getBillType());
                String toNo = "";
                // Only bill types 1317 and 1319 get a receiving number, the bean's shop number for
                // 1317 and its store number for 1319; any other type sends an empty string.
                if (bean.getBillType() == 1317) {
                    toNo = bean.getShopNo();
                }else if (bean.getBillType() == 1319){
                    toNo = bean.getStoreNo();
                }
                intent.putExtra("intent_bill_no_to", toNo);
                startActivityForResult(intent, 0);
                break;
            case R.id.rfidBtn:
                toWhichRFID();
                break;
            case R.id.qrBtn:
                // The capture screen is started without a result request, so nothing in this class
                // reads what it scans.
                Intent i = new Intent(TransferBarcodeActivity.this, CaptureActivity.class);
                i.putExtra("flag", 4);
                startActivity(i);
                break;
        }

    }

    /**
     * Opens the RFID reader for this bill with request code 1, so a RESULT_OK return starts
     * MyTask. The CRUISE and CRUISE1 models get the Bluetooth reader screen. isDelete is true in
     * remove mode, matching MyTask, which then reads its tags from FlashIntentUtils instead of the
     * database.
     */
    private void toRFIDActivity() {
        if (bean == null || TextUtils.isEmpty(bean.getBillNo())) {
            showToast(getString(R.string.billNoDefect));
        } else {
            Intent intent = null;
            if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
                intent = new Intent(getApplicationContext(), BtRFIDActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), RFIDActivity.class);
            }
            intent.putExtra("orderNo", bean.getBillNo());
            intent.putExtra("handleType", 2);
            intent.putExtra("billType", bean.getBillType());
            intent.putExtra("isDelete", !isPositive);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Same request code as toRFIDActivity, so its result also starts MyTask, but it passes no bill
     * type or delete flag.
     */
    private void toPRFIDActivity() {
        if (bean == null || TextUtils.isEmpty(bean.getBillNo())) {
            showToast(getString(R.string.billNoDefect));
        } else {
            Intent intent = new Intent(getApplicationContext(), PRFIDActivity.class);
            intent.putExtra("orderNo", bean.getBillNo());
            intent.putExtra("handleType", 2);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * @param progress void
     * @Title: updateRoundProgressBar
     * @Description: 更新圆形进度条
     */
    private void updateRoundProgressBar(long progress) {
        // Sets the ring to the given progress and redraws its labels every time. The lower text
        // comes from sendOutQty, not from progress, so callers update sendOutQty first.
        roundProBar.setProgress(progress);
        roundProBar.setUpTextSize(16);
        roundProBar.setDownTextSize(20);
        roundProBar.setTextColor(0xFFFF8800);
        roundProBar.setUpText(getString(R.string.transfer_sum));
        downText = "" + sendOutQty;
        roundProBar.setDownText(downText);
    }

    // 插入新的输入数据
    private boolean insertNewTransferBeanToDb(String billNo, String itemNo, String brandNo, String sizeNo, String sizeKind,
                                              String itemCode, String itemName, String colorNo, String colorName, String brandName,
                                              String skuNo, String categoryNo, String boxNo, String barcode, String plateCode, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) throws SQLException {
        // Inserts a one-unit row only in add mode; in remove mode nothing is written, a toast says
        // there is no detail (outside imports) and false is returned. The row gets status 1,
        // detail status 4 and an id from BillNoUtil, and is appended to the cached list before
        // createOrUpdate, so the next scan of the same item matches it.
        boolean _isSuccess = false;
        Logger.i(TAG, "插入新数据");
        if (isPositive) {
            TransferDetailDtl transferDetailDtl = new TransferDetailDtl();
            transferDetailDtl.setBillNo(billNo);
            transferDetailDtl.setBoxNo(boxNo);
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
            transferDetailDtl.setPlateCode(plateCode);
            transferDetailDtls.add(transferDetailDtl);
            transferDetailDtlDao.createOrUpdate(transferDetailDtl);
            long progress = roundProBar.getProgress() + 1;
            sendOutQty += 1;
            updateRoundProgressBar(progress);
            // 更新状态
            updateRfidStatus(2, mRfidInfoDto, sku);
            _isSuccess = true;
        } else {
            if (!isHandleRfid) {
                showToast(String.format(getResString(R.string.detailNull), barcode));
            }
        }
        return _isSuccess;
    }

    private boolean insertNewTransferBeanToDbByRfid(String billNo, String boxNo, String barcode, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) throws SQLException {
        // RFID-path insert that takes every field from the SKU, with the same "-" default for an
        // empty category as the manual path, and reports success so the tag can be counted.
        boolean _isSuccess = false;
        Logger.i(TAG, "插入新数据");
        if (isPositive) {
            TransferDetailDtl transferDetailDtl = new TransferDetailDtl();
            transferDetailDtl.setBillNo(billNo);
            transferDetailDtl.setBoxNo(boxNo);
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
            transferDetailDtl.setCategoryNo(TextUtils.isEmpty(sku.getGoods().getCategoryNo()) ? "-" :
                    sku.getGoods().getCategoryNo());
            transferDetailDtl.setItemNo(sku.getItemNo());
            transferDetailDtl.setBrandNo(sku.getGoods().getBrandNo());
            transferDetailDtl.setStatus(1);
            transferDetailDtl.setDetailstatus(4);
            transferDetailDtl.setId(BillNoUtil.generateTransferBillNoId(getApplicationContext(), billNo));
            transferDetailDtl.setPlateCode(sku.getGoods().getPlateCode());
            transferDetailDtls.add(transferDetailDtl);
            transferDetailDtlDao.createOrUpdate(transferDetailDtl);
            long progress = roundProBar.getProgress() + 1;
            sendOutQty += 1;
            updateRoundProgressBar(progress);
            // 更新状态
            updateRfidStatus(2, mRfidInfoDto, sku);
            _isSuccess = true;
        } else {
            if (!isHandleRfid) {
                showToast(String.format(getResString(R.string.detailNull), barcode));
            }
        }
        return _isSuccess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results do anything. Request 1 comes from the RFID screens and starts the
        // import. Any other request code is treated as AddGoodsActivity returning, and
        // FlashIntentUtils must hold a List<GoodsSku>. Each non-null SKU's barcode goes through
        // checkBarcode in turn, so several picks can each open a chooser.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                handleRfidResult();
            } else {
                List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
                Logger.i(TAG, "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
                for (GoodsSku sku : ischeckedGoodsSkus) {
                    if (sku != null) {
                        checkBarcode(sku.getBarcode(), false, null);
                    }
                }
            }
        }
    }

    /**
     * 处理RFID查询结果
     */
    private void handleRfidResult() {
        // The import runs on a Task so the tag loop and its database writes stay off the click
        // path, while MyTask shows a blocking dialog.
        ThreadUtils.getInstance().execuse(new MyTask(this));
    }

    /**
     * 更新rfid导入状态
     */
    private void updateRfidStatus(int status, TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) {
        // Acts only during an import and only with a tag. Status 2 increments importRfidCount and
        // records the tag through RecordRfidDbManager. Then the tag's status, item and size are
        // saved, and the button text becomes "(imported/total)", for example "(3/10)" after three
        // successes out of ten tags.
        if (isHandleRfid) {
            if (mRfidInfoDto != null) {
                if (status == 2) {
                    importRfidCount++;
                    updateRecordRfid(mRfidInfoDto, sku);
                }
                mRfidInfoDto.setImportStatus(status);
                if (sku != null) {
                    mRfidInfoDto.setItemNo(sku.getItemNo());
                    mRfidInfoDto.setSizeNo(sku.getSizeNo());
                }
                TransferRfidDbManager.getInstance(TransferBarcodeActivity.this).updateDto(mRfidInfoDto);
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = UPDATE_RFID_BUTTON_TEXT;
                    msg.obj = getString(R.string.rfidScan) + "（" + importRfidCount + "/" + rfidCount + "）";
                    mHandler.sendMessage(msg);
                }
                handleRfidCount++;
            }
        }
    }

    /**
     * Forwards a SKU to the queued save under the SKU's own barcode; a null SKU is ignored.
     */
    private void addToTransferDetailDtl(GoodsSku sku, TransferRfidInfoDto mRfidInfoDto)
            throws SQLException {
        if (sku != null) {
            Logger.i(TAG, "sku.getBarcode()", sku.getBarcode());
            Logger.i(TAG, "sku", sku.toString());
            updateOrInsertTransferBeanByBarcode(sku.getBarcode(), sku, mRfidInfoDto);
        }
    }

    /**
     * Switches mode by the view's id: the negative button selects remove mode and any other view
     * selects add mode. The chosen mode's button is disabled so only the other can be pressed, and
     * a null view changes nothing.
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
     * Leaves without setting a result, unlike the reality button, which returns the bill.
     */
    private View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A typed barcode ends RFID mode and is checked without scan sounds. Returning false
            // lets the field's default handling go on.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 按下完成和回车键时判断是否有此条码并记录
                String barcode = getTextStr(barcodeEdtTxt);// 获取条形码编辑框输入的商品条码
                if (!TextUtils.isEmpty(barcode)) {// 不为空
                    isHandleRfid = false;
                    checkBarcode(barcode, false, null);
                }
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher removes itself before setText and re-adds itself afterwards; otherwise
            // its own setText would fire it again without end. Text is upper-cased, and if
            // BoxNoUtil rejects it the last character is dropped as the one just typed. For a
            // rejected three-character entry, the first two characters are kept with the cursor at
            // 2.
            boxNobarcodeEdtTxt.removeTextChangedListener(this);//先移除
            String str = getTextStr(boxNobarcodeEdtTxt);
            str = str.toString().toUpperCase();
            if (!BoxNoUtil.CheckSpecialStr(str)) {
                showToast(R.string.boxNoNotAllowSpecialStr);
                boxNobarcodeEdtTxt.setText(str.substring(0, str.length() - 1));
                boxNobarcodeEdtTxt.setSelection(str.length() - 1);
            } else {
                boxNobarcodeEdtTxt.setText(str);
                boxNobarcodeEdtTxt.setSelection(str.length());
            }
            boxNobarcodeEdtTxt.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextView.OnEditorActionListener BoxNoonEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done or Enter in the box field hands focus to the barcode field and hides the
            // keyboard, so the next scan is treated as goods.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 按下完成或回车键时切换到条码输入框
                boxNobarcodeEdtTxt.clearFocus();//去掉获取焦点
                barcodeEdtTxt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(barcodeEdtTxt.getWindowToken(), 0);       //隐藏软键盘
            }

            return false;
        }
    };

    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            // Scans are dropped while the import dialog is showing. Otherwise the scan follows
            // focus. With the box field focused it becomes the box number, set with the watcher
            // detached so it is neither upper-cased nor filtered, and focus moves to the barcode
            // field. With the barcode field focused it is checked with scan sounds. With neither
            // focused, it is dropped.
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                return;
            }
            isHandleRfid = false;
            if (boxNobarcodeEdtTxt.isFocused()) {
                boxNobarcodeEdtTxt.removeTextChangedListener(textWatcher);
                boxNobarcodeEdtTxt.setText(barcodeStr);
                boxNobarcodeEdtTxt.clearFocus();//去掉获取焦点
                barcodeEdtTxt.requestFocus();
                boxNobarcodeEdtTxt.addTextChangedListener(textWatcher);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(barcodeEdtTxt.getWindowToken(), 0);       //隐藏软键盘
                if (qrScanUtil != null) {
                    qrScanUtil.notification();
                } else if (barcodeScanCommon != null) {
                    barcodeScanCommon.notification();
                }
            } else if (barcodeEdtTxt.isFocused()) {
                checkBarcode(barcodeStr, true, null);
            }
        }
    };

    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
        @Override
        public void onResult(String barcodeStr) {
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                return;
            }
            isHandleRfid = false;
            // Same routing as resultListener, but the box text is set with the watcher still
            // attached, so a scanned box number is upper-cased and filtered like typed input.
            // qrScanUtil is called directly because this listener is registered only when
            // qrScanUtil is created.
            if (boxNobarcodeEdtTxt.isFocused()) {
                boxNobarcodeEdtTxt.setText(barcodeStr);
                boxNobarcodeEdtTxt.clearFocus();//去掉获取焦点
                barcodeEdtTxt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(barcodeEdtTxt.getWindowToken(), 0);       //隐藏软键盘
                qrScanUtil.notification();
            } else if (barcodeEdtTxt.isFocused()) {
                checkBarcode(barcodeStr, true, null);
            }

        }

    };

    @Override
    protected void onResume() {
        // Each scanner gets only the lifecycle calls it takes: the hardware scanner resume, pause
        // and destroy, and the QR scanner resume and stop.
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
     * Manual-path save in two stages. doInBackground reads the sending shop's brand rows for the
     * good's brand, plus the receiving shop's brand rows (1317) or the store's brand orders
     * (1319), and reports code 100. doInUI checks the order units, writes them to the bill and
     * saves the unit. A null SKU or a SQLException reports code 101 with a message, which doInUI
     * toasts.
     */
    private void updateOrInsertTransferBeanByBarcode(final String barcode, final GoodsSku goodsSku, final TransferRfidInfoDto mRfidInfoDto) {
        ThreadUtils.getInstance().execuse(new Task(TransferBarcodeActivity.this) {
            // Each save keeps its own brand lists and buyout flag, since several saves can be pending at once.
            private List<ShopBrand> shopBrandlistsFrom;
            private List<ShopBrand> shopBrandlistsTo;
            private List<StoreBrandOrder> storeBrandsTo;
            private final int buyout = isBuyout;

            @Override
            public void doInBackground() {
                try {
                    if (goodsSku == null) {
                        transfer(String.format(getString(R.string.transfer_query_no_goods), barcode), 101);
                    } else {
                        shopBrandlistsFrom = shopBrandDao.queryBuilder().where()
                                .eq("shopNo", bean.getShopNoFrom()).and().eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                        if (bean.getBillType() == 1317) {
                            shopBrandlistsTo = shopBrandDao.queryBuilder().where()
                                    .eq("shopNo", bean.getShopNo()).and().eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                            transfer("成功", 100);
                        }else if (bean.getBillType() == 1319){
                            storeBrandsTo = storeBrandOrderDao.queryBuilder().where()
                                    .eq("storeNo", bean.getStoreNo()).and().eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                            transfer("成功", 100);
                        }
                    }
                } catch (SQLException e) {
                    transfer(e.getMessage(), 101);
                    e.printStackTrace();
                }

            }

            @Override
            public void doInUI(Object obj, Integer what) {
                // Code 100 means the brand queries finished and the lists for this bill type are
                // filled.
                if (what == 100) {
                    if (bean.getBillType() == 1317) {
                        // Both sides need at least one brand row for this brand, and the first row
                        // of each is the default pair.
                        if (!ListUtils.isEmpty(shopBrandlistsFrom) && !ListUtils.isEmpty(shopBrandlistsTo)) {
                            ShopBrand shopBrandFrom = shopBrandlistsFrom.get(0);
                            ShopBrand shopBrandTo = shopBrandlistsTo.get(0);
                            boolean isbreak = false;

                            // When the bill already has both order units, goods may only use a
                            // sending and receiving pair with exactly those units, so the bill's
                            // units can't change. Each sending row is tried against every
                            // receiving row, and reaching the last sending row without a pair
                            // toasts and stops. Example: sending [u1, u2], receiving [v1], bill
                            // units (u2, v1): u1 fails, then u2 pairs with v1.
                            if (!TextUtils.isEmpty(bean.getOrderUnitNoFrom()) && !TextUtils.isEmpty(bean.getOrderUnitNo())) {
                                // 订货单位不一致提示消息
                                loop:
                                for (ShopBrand shopBrandform : shopBrandlistsFrom) {
                                    if (!isbreak) {
                                        for (ShopBrand shopBrandto : shopBrandlistsTo) {
                                            if (bean.getOrderUnitNoFrom().equals(shopBrandform.getOrderUnitNo())
                                                    && bean.getOrderUnitNo().equals(shopBrandto.getOrderUnitNo())) {
                                                isbreak = true;
                                                shopBrandFrom = shopBrandform;
                                                shopBrandTo = shopBrandto;
                                                break loop;
                                            }
                                        }
                                        if (shopBrandform == shopBrandlistsFrom.get(shopBrandlistsFrom.size() - 1)) {
                                            if (!isHandleRfid) {
                                                showToast(String.format(getString(R.string.transfer_orderUnitNo_diff), barcode));
                                            }
                                            return;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }

                            // The chosen units are written to the bill and saved right away, so
                            // the next good is checked against them.
                            bean.setOrderUnitNoFrom(shopBrandFrom.getOrderUnitNo());//订货单位立即赋值
                            bean.setOrderUnitNameFrom(shopBrandFrom.getOrderUnitName());
                            bean.setOrderUnitNo(shopBrandTo.getOrderUnitNo());
                            bean.setOrderUnitName(shopBrandTo.getOrderUnitName());
                            // Only the 1317 branch writes the buyout flag; the 1319 branch below
                            // leaves the bill's flag as it is.
                            bean.setBuyoutItem(buyout);//经营方式立即赋值
                            transferBeanDao.update(bean);
                            //数据保存
                            updateOrInsertTransferBean(barcode, goodsSku, mRfidInfoDto);
                        } else {
                            if (!isHandleRfid) {
                                showToast(String.format(getString(R.string.transfer_no_orderUnitNo), barcode));
                            }
                        }
                    }else if (bean.getBillType() == 1319){
                        if (!ListUtils.isEmpty(shopBrandlistsFrom) && !ListUtils.isEmpty(storeBrandsTo)) {
                            ShopBrand shopBrandFrom = shopBrandlistsFrom.get(0);
                            StoreBrandOrder storeBrandTo = storeBrandsTo.get(0);
                            boolean isbreak = false;

                            if (!TextUtils.isEmpty(bean.getOrderUnitNoFrom()) && !TextUtils.isEmpty(bean.getOrderUnitNo())) {
                                // 订货单位不一致提示消息
                                loop:
                                for (ShopBrand shopBrand : shopBrandlistsFrom) {
                                    if (!isbreak) {
                                        for (StoreBrandOrder storeBrandOrder : storeBrandsTo) {
                                            if (bean.getOrderUnitNoFrom().equals(shopBrand.getOrderUnitNo())
                                                    && bean.getOrderUnitNo().equals(storeBrandOrder.getOrderUnitNo())) {
                                                isbreak = true;
                                                shopBrandFrom = shopBrand;
                                                storeBrandTo = storeBrandOrder;
                                                break loop;
                                            }
                                        }
                                        if (shopBrand == shopBrandlistsFrom.get(shopBrandlistsFrom.size() - 1)) {
                                            if (!isHandleRfid) {
                                                showToast(String.format(getString(R.string.transfer_orderUnitNo_diff), barcode));
                                            }
                                            handleImportFailRfid(mRfidInfoDto);
                                            return;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }

                            bean.setOrderUnitNoFrom(shopBrandFrom.getOrderUnitNo());//订货单位立即赋值
                            bean.setOrderUnitNameFrom(shopBrandFrom.getOrderUnitName());
                            bean.setOrderUnitNo(storeBrandTo.getOrderUnitNo());
                            bean.setOrderUnitName(storeBrandTo.getOrderUnitName());
                            transferBeanDao.update(bean);
                            //数据保存
                            updateOrInsertTransferBean(barcode, goodsSku, mRfidInfoDto);
                        } else {
                            if (!isHandleRfid) {
                                showToast(String.format(getString(R.string.transfer_no_orderUnitNo), barcode));
                            }
                            handleImportFailRfid(mRfidInfoDto);
                        }
                    }
                } else if (what == 101) {
                    // Code 101 carries the message to show, either the formatted no-goods text or
                    // the SQLException message.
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
     * rfid 订货单位校验
     */
    private boolean updateOrInsertTransferBeanByBarcodeByRfid(String barcode, GoodsSku goodsSku, TransferRfidInfoDto mRfidInfoDto) {
        // Synchronous order-unit check for RFID imports. It fills the activity's brand fields and
        // applies the same pairing rule as the manual path. It returns false instead of toasting
        // on a mismatch, on missing brand rows, on a SQLException, or for any other bill type;
        // otherwise it returns the save's result. It reads isBuyout as last set by checkInitial.
        boolean isQueryOk = false;
        try {
            shopBrandlistsFrom = shopBrandDao.queryBuilder().where()
                    .eq("shopNo", bean.getShopNoFrom()).and().eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
            if (bean.getBillType() == 1317) {
                shopBrandlistsTo = shopBrandDao.queryBuilder().where()
                        .eq("shopNo", bean.getShopNo()).and().eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                isQueryOk = true;
            }else if (bean.getBillType() == 1319) {
                storeBrandsTo = storeBrandOrderDao.queryBuilder().where()
                        .eq("storeNo", bean.getStoreNo()).and().eq("brandNo", goodsSku.getGoods().getBrandNo()).query();
                isQueryOk = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean _isSuccess = false;
        if (isQueryOk && bean.getBillType() == 1317) {
            if (!ListUtils.isEmpty(shopBrandlistsFrom) && !ListUtils.isEmpty(shopBrandlistsTo)) {
                ShopBrand shopBrandFrom = shopBrandlistsFrom.get(0);
                ShopBrand shopBrandTo = shopBrandlistsTo.get(0);
                boolean isbreak = false;

                if (!TextUtils.isEmpty(bean.getOrderUnitNoFrom()) && !TextUtils.isEmpty(bean.getOrderUnitNo())) {
                    // 订货单位不一致则返回失败
                    loop:
                    for (ShopBrand shopBrandform : shopBrandlistsFrom) {
                        if (!isbreak) {
                            for (ShopBrand shopBrandto : shopBrandlistsTo) {
                                if (bean.getOrderUnitNoFrom().equals(shopBrandform.getOrderUnitNo())
                                        && bean.getOrderUnitNo().equals(shopBrandto.getOrderUnitNo())) {
                                    isbreak = true;
                                    shopBrandFrom = shopBrandform;
                                    shopBrandTo = shopBrandto;
                                    break loop;
                                }
                            }
                            // No pair matches the bill's units, so the tag fails without touching
                            // the bill.
                            if (shopBrandform == shopBrandlistsFrom.get(shopBrandlistsFrom.size() - 1)) {
                                return _isSuccess;
                            }
                        } else {
                            break;
                        }
                    }
                }
                bean.setOrderUnitNoFrom(shopBrandFrom.getOrderUnitNo());//订货单位立即赋值
                bean.setOrderUnitNameFrom(shopBrandFrom.getOrderUnitName());
                bean.setOrderUnitNo(shopBrandTo.getOrderUnitNo());
                bean.setOrderUnitName(shopBrandTo.getOrderUnitName());
                bean.setBuyoutItem(isBuyout);//经营方式立即赋值
                transferBeanDao.update(bean);
                _isSuccess = updateOrInsertTransferBean(barcode, goodsSku, mRfidInfoDto);
            }
        }else if (isQueryOk && bean.getBillType() == 1319){
            if (!ListUtils.isEmpty(shopBrandlistsFrom) && !ListUtils.isEmpty(storeBrandsTo)) {
                ShopBrand shopBrandFrom = shopBrandlistsFrom.get(0);
                StoreBrandOrder storeBrandTo = storeBrandsTo.get(0);
                boolean isbreak = false;

                if (!TextUtils.isEmpty(bean.getOrderUnitNoFrom()) && !TextUtils.isEmpty(bean.getOrderUnitNo())) {
                    // 订货单位不一致则返回失败
                    loop:
                    for (ShopBrand shopBrand : shopBrandlistsFrom) {
                        if (!isbreak) {
                            for (StoreBrandOrder storeBrandOrder : storeBrandsTo) {
                                if (bean.getOrderUnitNoFrom().equals(shopBrand.getOrderUnitNo())
                                        && bean.getOrderUnitNo().equals(storeBrandOrder.getOrderUnitNo())) {
                                    isbreak = true;
                                   shopBrandFrom = shopBrand;
                                    storeBrandTo = storeBrandOrder;
                                    break loop;
                                }
                            }
                            if (shopBrand == shopBrandlistsFrom.get(shopBrandlistsFrom.size() - 1)) {
                                return _isSuccess;
                            }
                        } else {
                            break;
                        }
                    }
                }

                bean.setOrderUnitNoFrom(shopBrandFrom.getOrderUnitNo());//订货单位立即赋值
                bean.setOrderUnitNameFrom(shopBrandFrom.getOrderUnitName());
                bean.setOrderUnitNo(storeBrandTo.getOrderUnitNo());
                bean.setOrderUnitName(storeBrandTo.getOrderUnitName());
                transferBeanDao.update(bean);
                _isSuccess = updateOrInsertTransferBean(barcode, goodsSku, mRfidInfoDto);

            }
        }
        return _isSuccess;
    }


    /**
     * 单个数据进行保存
     */
    private boolean updateOrInsertTransferBean(String barcode, GoodsSku goodsSku, TransferRfidInfoDto mRfidInfoDto) {
        // Shows the SKU in the history and then saves one unit. During an import it uses the RFID
        // row path, which reports the real outcome. Otherwise it uses the manual path, which
        // counts as success whenever no SQLException is thrown, even when remove mode found
        // nothing to remove. A null SKU fails, with a toast outside imports.
        boolean _isSuccess = false;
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
            // An empty category is stored as "-", the same default the RFID insert uses.
            String categoryNo = TextUtils.isEmpty(goodsSku.getGoods().getCategoryNo()) ? "-"
                    : goodsSku.getGoods().getCategoryNo();
            try {
                if (isHandleRfid) {
                    _isSuccess = updateOrInsertTransferBeanToDbByRfid(bean.getBillNo(),
                            barcode, mRfidInfoDto, goodsSku);
                } else {
                    updateOrInsertTransferBeanToDb(bean.getBillNo(), itemNo, brandNo, sizeNo, sizeKind, itemCode, itemName,
                            colorNo, colorName, brandName, skuNo, categoryNo, barcode, plateCode, mRfidInfoDto, goodsSku);
                    _isSuccess = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            if (!isHandleRfid) {
                showToast(String.format(getString(R.string.transfer_add_goods_fail), barcode));
            }
        }
        return _isSuccess;
    }

    /**
     * Runs one RFID import. onstart shows a loading dialog that can't be cancelled, doInBackground
     * processes the tags, doInUI lists the failures and finish dismisses the dialog. In add mode
     * the tags are the bill's unimported rows from TransferRfidDbManager; in remove mode they are
     * the list the RFID screen left in FlashIntentUtils.
     */
    class MyTask extends Task {
        private List<TransferRfidInfoDto> dbDataList;

        public MyTask(Context mContext) {
            super(mContext);
        }

        @Override
        public void onstart() {
            super.onstart();
            // The dialog is created once and reused by later imports; the scanner listeners test
            // it to ignore scans during an import.
            if (loadDBDialog == null) {
                loadDBDialog = new CommonProDialog(TransferBarcodeActivity.this);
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
            // Without a bill number the unimported-tag query and the later cleanup use an empty
            // order number.
            if (bean != null && !TextUtils.isEmpty(bean.getBillNo())) {
                orderNo = bean.getBillNo();
            }
            if (isPositive) {
                dbDataList = TransferRfidDbManager.getInstance(TransferBarcodeActivity.this).
                        queryUnimportData(orderNo);
            } else {
                dbDataList = (List<TransferRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
            }

            if (dbDataList != null && dbDataList.size() > 0) {
                // isHandleRfid is set before the loop and stays true afterwards, until a scan, a
                // typed barcode or the add button clears it. The counters, fail list and SKU cache
                // are reset for each import.
                isHandleRfid = true;
                currentRfidList.clear();
                importRfidCount = 0;
                currentRfidList.addAll(0, dbDataList);
                rfidCount = currentRfidList.size();
                importFailList.clear();
                long time = System.currentTimeMillis();
                currentRfidSkuMap.clear();
                // Auto-commit is off on the detail DAO for the whole loop, and everything is
                // committed once afterwards, even when the loop throws, so no transaction is left
                // open.
                DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
                try {
                for (TransferRfidInfoDto mRfidInfoDto : dbDataList) {
                    if (mRfidInfoDto != null) {
                        // Tags with an empty parsed barcode are skipped: they are not saved and
                        // not listed as failures, yet they still count in rfidCount, so the button
                        // total can exceed successes plus failures.
                        if (!TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
                            if (!checkRFIDBarcode(mRfidInfoDto.getParsedDetail(), mRfidInfoDto)) {
                                // 状态标记失败。
                                handleImportFailRfid(mRfidInfoDto);
                            }
                        }
                    }
                }
                // The SKU cache is cleared again so lists trimmed for this import don't carry over
                // to the next one.
                currentRfidSkuMap.clear();
                } finally {
                DbManager.commit(transferDetailDtlDao.getRawDao(), null);
                }
                Log.e("RFID", "按单发货总导入耗时：" + (System.currentTimeMillis() - time));
                try {
                    // Calls clearFailAndUnImportByOrderNo on both RFID stores for this bill once
                    // the rows are committed; a SQLException here is only printed.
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
            //提示导入失败的条目
            showImportFinishDialog();

        }

        @Override
        public void finish() {
            // The loading dialog is dismissed here, which lets the scanner listeners accept scans
            // again.
            super.finish();
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                loadDBDialog.dismiss();
            }
        }
    }

    /**
     * During an import it sets the tag to status -1 and collects it for the summary dialog.
     * Outside an import it does nothing, which is why the manual paths can pass a null tag.
     */
    private void handleImportFailRfid(TransferRfidInfoDto mRfidInfoDto) {
        if (isHandleRfid) {
            mRfidInfoDto.setImportStatus(-1);
            importFailList.add(mRfidInfoDto);
        }
    }

    /**
     * Each failed tag is shown as "barcode - brand" under a title with the failure count; the rows
     * have no click action.
     */
    private void showImportFinishDialog() {
        if (importFailList.size() > 0) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            CharSequence[] charSequences = new CharSequence[importFailList.size()];
            for (int i = 0, size = importFailList.size(); i < size; i++) {
                charSequences[i] = importFailList.get(i).getParsedDetail() + " - " + importFailList.get(i).getBrandNo();
            }
            mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（" + importFailList.size() + ")");
            mBuilder.setItems(charSequences, null);
            Dialog failDialog = mBuilder.create();
            failDialog.show();
        }

    }

    private void toWhichRFID() {
        // Preference is_open_rfid picks the reader: 1 opens the RFID or Bluetooth reader, 2 opens
        // PRFIDActivity, and any other value, including the -1 default, only toasts.
        int type = PreferenceUtils.getPrefInt(this, "is_open_rfid", -1);
        if (type == 1) {
            toRFIDActivity();
        } else if (type == 2) {
            toPRFIDActivity();
        } else {
            showToast(getString(R.string.no_dispose_parameter));
        }
    }

    private void updateRecordRfid(TransferRfidInfoDto mRfidInfoDto, GoodsSku sku) {
        // Saves the tag's order number, EPC and matched SKU through RecordRfidDbManager;
        // updateRfidStatus calls it only for status 2.
        RecordRfidDbManager.getInstance(TransferBarcodeActivity.this).
                makeDtoToSave(mRfidInfoDto.getOrderNo(), mRfidInfoDto.getEpc(), sku);
    }

    /**
     * 清空该单次的导入失败和未导入的数据。
     */
    private void clearRfidFailAndUnImport(String orderNo) throws SQLException {
        // Times both cleanup calls and logs the total under the RFID tag.
        long time = System.currentTimeMillis();
        TransferRfidDbManager.getInstance(TransferBarcodeActivity.this).
                clearFailAndUnImportByOrderNo(orderNo);
        RecordRfidDbManager.getInstance(TransferBarcodeActivity.this).
                clearFailAndUnImportByOrderNo(orderNo);
        Log.e("RFID", "clearRfidFailAndUnImport(" + orderNo + ")耗时：" +
                (System.currentTimeMillis() - time));
    }

    /**
     * 判断期初是否导入商品已存在数据中
     */
    private boolean checkInitial(String barcode, GoodsSku goodsSku, TransferRfidInfoDto mRfidInfoDto) {
        // Applies the buyout rules, then saves. For bill type 1319, an active buyout-set row for
        // the item under the sending customer blocks the good. For other types, isBuyout becomes 1
        // if such a row exists under either customer. With the same customer on both sides, the
        // first good of an empty bill is accepted and later goods must match the bill's flag. With
        // different customers, only non-buyout goods pass. Returns false when blocked or on any
        // exception; a manual save returns true once it is queued.
        try {
            boolean _isSuccess = true;
            // Null customer numbers become empty strings so the eq, in and equals calls below
            // never receive null.
            if (customerNoFrom == null) {
                customerNoFrom = "";
            }
            if (TextUtils.isEmpty(customerNoTo)) {
                customerNoTo = "";
            }
            if (bean.getBillType() == 1319){
                buyoutItemSize = itemSetDtos.queryBuilder()
                        .where()
                        .eq("itemNo", goodsSku.getItemNo())
                        .and()
                        .eq("status", 1)
                        .and()
                        .eq("customerNo", customerNoFrom).countOf();
                // A zero count means the item has no active buyout row for the sending customer,
                // so it may be transferred.
                if (buyoutItemSize == 0) {
                    if (!isHandleRfid) {
                        updateOrInsertTransferBeanByBarcode(barcode, goodsSku, mRfidInfoDto);
                    } else {
                        _isSuccess = updateOrInsertTransferBeanByBarcodeByRfid(barcode, goodsSku, mRfidInfoDto);
                    }
                } else {
                    if (!isHandleRfid) {
                        showToast(getString(R.string.transfer_add_no_buyout));
                    }
                    _isSuccess = false;
                }
            }else {
                buyoutItemSize = itemSetDtos.queryBuilder()
                        .where()
                        .eq("itemNo", goodsSku.getItemNo())
                        .and()
                        .eq("status", 1)
                        .and()
                        .in("customerNo", customerNoFrom, customerNoTo).countOf();
                // isBuyout is set here before the save, and the save reads it: the queued Task
                // copies it when it is created, and the RFID path reads it directly.
                if (buyoutItemSize == 0) {
                    isBuyout = 0;
                } else {
                    isBuyout = 1;
                }
                if (customerNoFrom.equals(customerNoTo)) {
                    // An empty bill takes the first good whatever its flag; the 1317 save then
                    // stores isBuyout on the bill, and later goods must match it.
                    if (ListUtils.isEmpty(transferDetailDtls)) {
                        if (!isHandleRfid) {
                            updateOrInsertTransferBeanByBarcode(barcode, goodsSku, mRfidInfoDto);
                        } else {
                            _isSuccess = updateOrInsertTransferBeanByBarcodeByRfid(barcode, goodsSku, mRfidInfoDto);
                        }
                    } else if (bean.getBuyoutItem() == isBuyout) {
                        if (!isHandleRfid) {
                            updateOrInsertTransferBeanByBarcode(barcode, goodsSku, mRfidInfoDto);
                        } else {
                            _isSuccess = updateOrInsertTransferBeanByBarcodeByRfid(barcode, goodsSku, mRfidInfoDto);
                        }
                    } else {
                        if (bean.getBuyoutItem() == 0) {
                            if (!isHandleRfid) {
                                showToast(getString(R.string.transfer_scan_no_buyout));
                            }
                        } else {
                            if (!isHandleRfid) {
                                showToast(getString(R.string.transfer_scan_buyout));
                            }
                        }
                        _isSuccess = false;
                    }
                } else {
                    // Between different customers, only items with no buyout row under either
                    // customer are saved.
                    if (isBuyout == 0) {
                        if (!isHandleRfid) {
                            updateOrInsertTransferBeanByBarcode(barcode, goodsSku, mRfidInfoDto);
                        } else {
                            _isSuccess = updateOrInsertTransferBeanByBarcodeByRfid(barcode, goodsSku, mRfidInfoDto);
                        }
                    } else {
                        if (!isHandleRfid) {
                            showToast(getString(R.string.transfer_add_no_buyout));
                        }
                        _isSuccess = false;
                    }

                }
            }


            return _isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps "barcode-brandNo" to the SKU list found for that barcode. checkRFIDBarcode fills and
     * trims it during one import, and MyTask clears it before and after the tag loop.
     */
    private HashMap<String, List<GoodsSku>> currentRfidSkuMap = new HashMap<>();
    /**
     * Set from the is_must_boxbarcode preference in initDate. "1" makes an empty box field fall
     * back to the bill number in both save paths.
     */
    private String isMustBoxBarcode;
}
