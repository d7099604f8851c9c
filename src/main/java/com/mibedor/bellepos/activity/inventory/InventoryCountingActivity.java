/*
 * Drives the stock-count scanning screen for one count bill. Each barcode, whether from the
 * scanner, the keyboard, the add-goods picker or an RFID import, is checked against local goods
 * data and the bill's brands. A match raises or lowers realQty on a matching detail row and writes
 * a +1 or −1 record row. isPositive, set by the two mode buttons, decides whether a scan adds or
 * removes, and the location and group fields narrow which detail row is hit. In add mode a scan
 * may first wait for an asynchronous server range check, and isLoading blocks further single scans
 * until the reply arrives. RFID imports run in MyTask, so view text from that path goes through
 * mHandler, and failed tags collect in importFailList for a final dialog.
 */
package com.mibedor.bellepos.activity.inventory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.SystemUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.BtRFIDActivity;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.activity.takedelivery.AddGoodsActivity;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.inventory.InventoryRecordDto;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.rfid.RfidRecordDto;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncLocationData;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.RoundProgressBar3;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类描述：盘点扫描计数界面
 */
public class InventoryCountingActivity extends BaseActivity {

    /**
     * Message codes for mHandler: the two history lines and the RFID button label. Each message
     * carries the new text as a String in obj.
     */
    private static final int UPDATE_HISTORY_TEXT_VIEW_1 = 0x10;
    private static final int UPDATE_HISTORY_TEXT_VIEW_2 = 0x11;
    private static final int UPDATE_RFID_BUTTON_TEXT = 0x12;

    /**
     * True in add mode, false in remove mode, and set only by setButton. It picks increase or
     * decrease in addGoods, whether the range check may run, which RFID list MyTask loads, and the
     * isDelete extra sent to the RFID screen.
     */
    private boolean isPositive = true;
    private TextView historyText1, historyText2, billNoTextView, rfidBtn;
    private ImageButton positiveButton, negativeButton;
    private BarcodeEditText barcodeEditText;
    private EditText locationEditText, groupEditText;
    private Dao detailDao, recordDao;
    private AlertDialog dialog;
    private Dialog groupdDialog;
    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Group text, group tag and location handed in by the starting Intent. showSaveDialog offers
     * to restore them, and choosing no resets all three to empty.
     */
    private String saveFz = "";
    private String saveFzTag = "";
    private String saveCw = "";
    private String mImei = "";
    private List<String> historyList;
    private RoundProgressBar3 roundProgressBar;
    private BillCheckstkDto bill;
    private CommonProDialog loadDBDialog;
    private String billNo = "";
    private String shardingFlag;
    private String openCheckInvRange;
    /**
     * True while a range-check request is pending. During that time checkBarcode rejects non-batch
     * barcodes, and both reply handlers reset it to false.
     */
    private boolean isLoading = false;
    /**
     * Barcode whose range check is pending, named in the checkRange toast shown for barcodes
     * rejected in the meantime.
     */
    private String checkBarcode = "";
    private String mAssistantName;
    private List<RfidRecordDto> currentRfidList = new ArrayList<RfidRecordDto>();// 当前处理RFID标签缓存列表，便于判断RFID导入进度（当前第几个标签）
    private String organTypeNo;//盘点范围类型
    /**
     * Last location confirmed by cheeckStorage with type 0, and set to empty when a check fails.
     * The add button compares the typed location with it to decide whether to verify again.
     */
    private String storage;//当前储位

    private int importRfidCount = 0;// 当前单据已导入RFID组数
    private int rfidCount = 0;// 当前单据导入RFID组数
    private boolean isHandleRfid = false;// 是否正在处理RFID标签，toast对RFID的处理进做出灵活修改
    private ArrayList<RfidRecordDto> importFailList = new ArrayList<RfidRecordDto>();// RFID处理未成功标签列表，便于再处理
    private int handleRfidCount = 0;// 处理过的RFID标签组数，若handleRfidCount>rfidCount时，表示RFID导入结束，最终处理未成功标签
    /**
     * Maps brandNo to the shop's ShopBrand row and is filled by getOrderUnitDatas. addGoods takes
     * the order unit name and number from it, and refuses to create a new detail row when the
     * brand has no entry.
     */
    private Map<String, ShopBrand> mOrderUnitMap;
    private String shopNo;
    private Dao<ShopBrand, Integer> shopBrandDao;
    /**
     * The bill's comma-separated brand numbers, passed to the RFID screen as brandNos.
     */
    String mBrandNos = "";

    /**
     * Built as a field with the no-argument constructor, so it is bound to the thread that creates
     * the activity. updateScanHistory and updateRfidStatus are reached from MyTask.doInBackground
     * and post their text here instead of setting views directly. A message with a null obj, or
     * one arriving before its view is found, is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_HISTORY_TEXT_VIEW_1:
                    if (historyText1 != null) {
                        Object msgObj = msg.obj;
                        if (msgObj != null) {
                            historyText1.setText((String) msg.obj);
                        }
                    }
                    break;
                case UPDATE_HISTORY_TEXT_VIEW_2:
                    if (historyText2 != null) {
                        Object msgObj = msg.obj;
                        if (msgObj != null) {
                            historyText2.setText((String) msg.obj);
                        }
                    }
                    break;
                case UPDATE_RFID_BUTTON_TEXT:
                    if (rfidBtn != null) {
                        Object msgObj = msg.obj;
                        if (msgObj != null) {
                            rfidBtn.setText((String) msg.obj);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Requires a BillCheckstkDto under the "data" extra and finishes at once without one, before
     * any view is set up. The FENZU, FZ_TAG and CHUWEI extras use the same keys the realityBtn
     * branch of click returns, so a saved group and location can come back in. initView must run
     * before initData, because initData uses the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_counting);
        Intent intent = getIntent();
        bill = (BillCheckstkDto) intent.getSerializableExtra("data");
        if (bill == null) {
            finish();
            return;
        }
        billNo = bill.getBillNo();
        // shardingFlag is sent with range checks when it is non-empty. When organTypeNo is
        // "U010102", locations are checked with the server instead of being required before every
        // scan.
        shardingFlag = PreferenceUtils.getPrefString(getApplicationContext(), "shardingFlag", "");
        organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
        saveFz = intent.getStringExtra("FENZU");
        saveFzTag = intent.getStringExtra("FZ_TAG");
        saveCw = intent.getStringExtra("CHUWEI");
        mAssistantName = PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", "-");
        // The IMEI and the assistant name are stamped on each new detail row as the terminal and
        // merchandiser.
        mImei = SystemUtils.getIMEI(getApplicationContext());
        mBrandNos = bill.getBrandNo();
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void initTitleView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        if (bill.getCheckAgain() == Constant.CHECK_AGAIN_GROUP) {
            titleBarView.setTitleText(getString(R.string.inventoryCodeGroup));
        } else if (bill.getCheckAgain() == Constant.CHECK_AGAIN_LOCATION) {
            titleBarView.setTitleText(getString(R.string.inventoryCodeLocation));
        } else if (bill.getCheckAgain() == Constant.CHECK_AGAIN_ITEMNO) {
            titleBarView.setTitleText(getString(R.string.inventoryCodeItemno));
        } else if (bill.getCheckAgain() == Constant.CHECK_AGAIN_CONTINUE) {
            titleBarView.setTitleText(getString(R.string.inventoryCodeContinue));
        } else {
            titleBarView.setTitleText(R.string.inventory_scan);
        }
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightText(R.string.add);
        titleBarView.setBtnRightOnclickListener(this);
    }

    @Override
    protected void initView() {
        historyText1 = (TextView) findViewById(R.id.text1);
        historyText2 = (TextView) findViewById(R.id.text2);
        TextView more = (TextView) findViewById(R.id.more);
        more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        more.getPaint().setAntiAlias(true);
        more.setOnClickListener(this);
        Button realityButton = (Button) findViewById(R.id.realityBtn);
        positiveButton = (ImageButton) findViewById(R.id.positiveBtn);
        negativeButton = (ImageButton) findViewById(R.id.negativeImgBtn);
        billNoTextView = (TextView) findViewById(R.id.billNo);
        barcodeEditText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
        locationEditText = (EditText) findViewById(R.id.locationText);
        groupEditText = (EditText) findViewById(R.id.groupText);
        roundProgressBar = (RoundProgressBar3) findViewById(R.id.roundProBar);
        roundProgressBar.setUpTextSize(16);
        roundProgressBar.setDownTextSize(16);
        roundProgressBar.setTextColor(0xffff8800);
        billNoTextView.setText(String.format("%s:%s", getString(R.string.billNo), bill.getBillNo()));
        realityButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        groupEditText.setOnClickListener(this);
        barcodeEditText.setBarcodeEditActionListner(onEditorActionListener);
        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    QueryCount();
                }
            }
        });
        setButton(positiveButton);
        rfidBtn = (TextView) findViewById(R.id.rfidBtn);
        rfidBtn.setOnClickListener(this);
        if (ShopUtil.IsOpenRfid(getBaseContext()) == true) {
            rfidBtn.setVisibility(View.VISIBLE);
        } else {
            rfidBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Loads order units first, because getOrderUnitDatas may open the dialog that closes the
     * screen. It then gets the detail and record DAOs that every later write uses. The ring's max
     * is set to Integer.MAX_VALUE, leaving its progress free to carry the raw bill total.
     */
    private void initData() {
        startProgressDialog();
        getOrderUnitDatas();
        detailDao = DbManager.getInstance(this).getDao(BillCheckstkDtlDto.class);
        recordDao = DbManager.getInstance(this).getDao(InventoryRecordDto.class);
        roundProgressBar.setMax(Integer.MAX_VALUE);
        // doInBackground adds realQty across getCheckDetailList(bill) and hands the sum to
        // transfer; for example, rows of 2, 0 and 5 give 7. doInUI closes the progress dialog and
        // offers to restore the saved group and location when either was passed in. It then draws
        // the Integer it receives as the total. A SQLException leaves the total at 0.
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInUI(Object obj, Integer what) {
                dismissProgressDialog();
                if (obj != null) {
                    if (!TextUtils.isEmpty(saveFz) || !TextUtils.isEmpty(saveCw)) {
                        showSaveDialog();
                    }
                    updateRoundProgressBar((Integer) obj);
                }
            }

            @Override
            public void doInBackground() {
                int real = 0;
                try {
                    QueryCount();
                    List<BillCheckstkDtlDto> billDetails = InventoryDao.getInstance(getApplicationContext())
                            .getCheckDetailList(bill);
                    for (BillCheckstkDtlDto billCheckstkDtlDto : billDetails) {
                        real = real + billCheckstkDtlDto.getRealQty();
                    }
                    Logger.d(TAG, "storeCount=" + real);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                transfer(real, -400);
            }
        });
        // If constructing BarcodeScanCommon throws an Error, the no_scan_device toast is shown and
        // the field stays null. Every beep and lifecycle call checks for null for this reason.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error  e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
        // When organTypeNo is "U010102", the location starts empty and is checked with the server
        // (type 0) whenever the field loses focus, which stores it in storage on success. This
        // organ type is also exempt from the empty-location checks in checkBarcode and click.
        if (organTypeNo.equals("U010102")) {
            locationEditText.setText("");
            locationEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        cheeckStorage(locationEditText.getText().toString().trim(),0);
                    }
                }
            });
        }
    }

    /**
     * Keyboard entry: the typed barcode goes through checkBarcode as neither scanned nor batch
     * input, so no beep sounds. isHandleRfid is cleared so that toasts show again.
     */
    private BarcodeEditText.BarcodeEditActionListner onEditorActionListener = new BarcodeEditText.BarcodeEditActionListner() {

        @Override
        public void result() {
            isHandleRfid = false;
            String barcode = barcodeEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(barcode)) {
                checkBarcode(barcode, false, false, null);
            }
        }
    };

    /**
     * 非RFID标签处理接口
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            // Scanner input is dropped while an RFID import runs. When the location field has
            // focus, the scan fills it, focus moves to the group field and the keyboard is hidden.
            // Otherwise the scan is checked as a barcode, with beeps.
            if (!mRfidImporting) {
                isHandleRfid = false;
                if (locationEditText.isFocused()) {
                    locationEditText.setText(barcodeStr.trim());
                    locationEditText.clearFocus();
                    groupEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(locationEditText.getWindowToken(), 0); //强制隐藏键盘
                } else {
                    checkBarcode(barcodeStr.trim(), true, false, null);
                }
            }
        }

    };

    /**
     * @方法描述 检测barcode是否能被添加至当前单据
     */
    private void checkBarcode(String barcodeStr, boolean isFromScan, boolean isFromBatch,
                              RfidRecordDto mRfidInfoDto) {
        // 检查是否录入了储位
        if (TextUtils.isEmpty(getTextStr(locationEditText)) && !organTypeNo.equals("U010102")) {
            // The location must be filled unless organTypeNo is "U010102". Each rejection below
            // follows the same steps: a toast when not handling RFID, an alarm beep only for
            // scanner input, and handleImportFailRfid so an RFID tag is listed as failed.
            if (!isHandleRfid) {
                showToast(R.string.locNull);
            }
            if (isFromScan) {
                if (barcodeScanCommon != null) {
                    barcodeScanCommon.notificationAlarm();// 发声 异常
                }
            }
            handleImportFailRfid(mRfidInfoDto);
            return;
        } else if (bill.getCheckAgain() == Constant.CHECK_AGAIN_LOCATION && TextUtils.isEmpty(getTextStr(locationEditText))) {
            // A re-count by location also needs a location. This branch is reached only with an
            // empty location under "U010102", because the first check already rejects the other
            // organ types. The one-button dialog is built once, reused, and shown only when it is
            // not already showing.
            if (dialog == null) {
                dialog = AlertDialogUtil.createOneBtnDialog(this, null, getString(R.string.fpTitle),
                        getString(R.string.fpHint), getString(R.string.sure));
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
            if (isFromScan) {
                if (barcodeScanCommon != null) {
                    barcodeScanCommon.notificationAlarm();// 发声 异常
                }
            }
            handleImportFailRfid(mRfidInfoDto);
            return;
        }
        String brandNoStr = bill.getBrandNo();
        try {
            // Looks up every SKU that has this barcode. When none is found outside RFID handling,
            // a toast appears along with a dialog from showDeliveryDialog, whose confirm opens
            // LocalBarcodeActivity with the barcode.
            List<GoodsSku> mList = GoodsDao.getInstance(getApplicationContext())
                    .getTransferSkuByBarcodeOnly(barcodeStr);
            if (mList == null || mList.size() < 1) {
                if (!isHandleRfid) {
                    ToastUtil.toasts(getApplicationContext(),
                            String.format(getResString(R.string.barcodeNotExit), barcodeStr));
                    showDeliveryDialog(barcodeStr, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(InventoryCountingActivity.this, LocalBarcodeActivity.class);
                            intent.putExtra("barcode", barcodeStr);
                            startActivity(intent);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                }
                if (isFromScan) {
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();// 发声 异常
                    }
                }
                handleImportFailRfid(mRfidInfoDto);
                return;
            }
            // getInvSkuByBrand is given the found SKUs and the bill's brand string. An empty
            // result is reported with the barcodeNotRange message.
            List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext())
                    .getInvSkuByBrand(mList, brandNoStr);
            if (skuList == null || skuList.size() < 1) {
                if (!isHandleRfid) {
                    ToastUtil.toasts(getApplicationContext(),
                            String.format(getResString(R.string.barcodeNotRange), barcodeStr));
                }
                if (isFromScan) {
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();// 发声 异常
                    }
                }
                handleImportFailRfid(mRfidInfoDto);
                return;
            }
            // While a range-check request is pending, only batch input gets past this point.
            // Otherwise a single SKU is handled at once, and several SKUs open a brand picker.
            if (!isFromBatch && isLoading) {
                if (!isHandleRfid) {
                    showToast(String.format(getResString(R.string.checkRange), checkBarcode));
                }
                handleImportFailRfid(mRfidInfoDto);
            } else if (skuList.size() == 1) {
                // In add mode, non-batch input may need the server range check. When
                // isNeedCheckRange starts that request it returns true, and
                // handleCheckInvRangeHttpSuccess adds the goods later instead of this code. For
                // scanner input, addGoods' result picks the normal or the alarm beep.
                GoodsSku goodsSku = skuList.get(0);
                boolean isNeedCheckInvRange = false;
                // 添加验证盘点范围
                if (!isFromBatch && isPositive) {
                    isNeedCheckInvRange = isNeedCheckRange(goodsSku.getItemNo(), goodsSku
                            .getGoods().getBrandNo(), isFromScan, barcodeStr, goodsSku, mRfidInfoDto);
                }
                if (!isNeedCheckInvRange) {
                    boolean addGoods = addGoods(barcodeStr, goodsSku, mRfidInfoDto);
                    if (isFromScan) {
                        if (addGoods) {
                            if (barcodeScanCommon != null) {
                                barcodeScanCommon.notification();// 发声 正常
                            }
                        } else {
                            if (barcodeScanCommon != null) {
                                barcodeScanCommon.notificationAlarm();// 发声 异常
                            }
                        }
                    }
                }
            } else {
                // Several SKUs share the barcode. Each picker item shows the brand name, a newline
                // and the goods code. A choice runs the same range check and add as the single-SKU
                // case. Nothing is counted until a choice is made, and dismissing the picker
                // counts nothing and records no RFID failure.
                String[] array = new String[skuList.size()];
                for (int i = 0; i < skuList.size(); i++) {
                    array[i] = skuList.get(i).getGoods().getBrandName()
                            + "\n" + skuList.get(i).getGoods().getCode();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(String.format(getString(R.string.inventoryBrandChoiceHint),
                        skuList.get(0).getBarcode()));
                builder.setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface di, int which) {
                        GoodsSku goodsSku = skuList.get(which);
                        boolean isNeedCheckInvRange = false;
                        // 添加验证盘点范围
                        if (!isFromBatch && isPositive) {
                            isNeedCheckInvRange = isNeedCheckRange(goodsSku.getItemNo(),
                                    goodsSku.getGoods().getBrandNo(), isFromScan, barcodeStr,
                                    goodsSku, mRfidInfoDto);
                        }
                        if (!isNeedCheckInvRange) {
                            boolean addGoods = addGoods(barcodeStr, goodsSku, mRfidInfoDto);
                            if (isFromScan) {
                                if (addGoods) {
                                    if (barcodeScanCommon != null) {
                                        barcodeScanCommon.notification();// 发声 正常
                                    }
                                } else {
                                    if (barcodeScanCommon != null) {
                                        barcodeScanCommon.notificationAlarm();// 发声 异常
                                    }
                                }
                            }
                        }
                        SensorsDataAutoTrackHelper.trackDialog(di, which);
                    }
                });
                builder.create().show();
            }
        } catch (SQLException e) {
            // A SQLException from either lookup is only printed: nothing is counted and no beep
            // sounds.
            e.printStackTrace();
        }
    }

    /**
     * 查询条码名称
     *
     * @param barcodeStr
     */
    private void checkRFIDBarcode(String barcodeStr, RfidRecordDto mRfidInfoDto) {
        // RFID path: matches on the tag's own brandNo instead of asking the user, skips the range
        // check, and reports every miss through handleImportFailRfid. A tag with no brand number
        // fails at once.
        String brandNoStr = bill.getBrandNo();
        if (TextUtils.isEmpty(mRfidInfoDto.getBrandNo())) {
            handleImportFailRfid(mRfidInfoDto);
        } else {
            // The tag's brand number must be one of the bill's comma-separated brands. Otherwise
            // the tag is listed as failed.
            boolean isHaveBrandNo = ("," + brandNoStr + ",").contains("," + mRfidInfoDto.getBrandNo() + ",");
            // Padding both sides with commas keeps partial names from matching. For example, bill
            // brands "BL,TT" become ",BL,TT,", which contains ",TT," but not ",T,".
            if (!isHaveBrandNo) {
                // "此单据不允许盘点此品牌"
                handleImportFailRfid(mRfidInfoDto);
                return;
            } else {
                try {
                    List<GoodsSku> mList = null;
                    // currentRfidSkuMap caches lookups per barcode-brand key for one import, such
                    // as "123-TT". A cached SKU skips the database, and a key cached as null gives
                    // an empty list that fails without a query. A key is stored when a matching
                    // SKU is found or when the barcode has no SKU at all, but not when SKUs exist
                    // only under other brands.
                    boolean isRfidMapHave = currentRfidSkuMap
                            .containsKey(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
                    if (isRfidMapHave) {
                        mList = new ArrayList<GoodsSku>();
                        GoodsSku cachedSku = currentRfidSkuMap
                                .get(barcodeStr + "-" + mRfidInfoDto.getBrandNo());
                        if (cachedSku != null) {
                            mList.add(cachedSku);
                        }
                    } else {
                        mList = GoodsDao.getInstance(getApplicationContext())
                                .getTransferSkuByBarcodeOnly(barcodeStr);
                    }
                    if (mList != null && mList.size() >= 1) {
                        GoodsSku currentSKU = null;
                        // Index i stays at 0: after a mismatch is removed, i-- and i++ bring it
                        // back, so the loop checks from the front until a brand matches or the
                        // list is empty. Example: with SKUs of brands X and Y and tag brand Y, X
                        // is removed, then Y at index 0 matches.
                        int i = 0;
                        while (mList.size() > 0) {
                            if (mList.get(i).getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())) {
                                currentSKU = mList.get(i);
                                break;
                            } else {
                                mList.remove(i--);
                            }
                            i++;
                        }
                        if (currentSKU != null) {
                            if (!isRfidMapHave) {
                                currentRfidSkuMap
                                        .put(barcodeStr + "-" + mRfidInfoDto.getBrandNo(), currentSKU);
                            }
                            addGoods(barcodeStr, currentSKU, mRfidInfoDto);
                        } else {
                            handleImportFailRfid(mRfidInfoDto);
                        }
                    } else {
                        if (!isRfidMapHave) {
                            currentRfidSkuMap.put(barcodeStr + "-" + mRfidInfoDto.getBrandNo(), null);
                        }
                        handleImportFailRfid(mRfidInfoDto);
                    }
                } catch (Exception e) {
                    // Any exception here counts the tag as failed, including one raised by a SKU
                    // with no goods.
                    e.printStackTrace();
                    handleImportFailRfid(mRfidInfoDto);
                }
            }
        }
    }

    /**
     * @param barcodeStr
     * @param goodsSku
     * @方法描述 处理盘点实体
     */
    private boolean addGoods(String barcodeStr, GoodsSku goodsSku, RfidRecordDto mRfidInfoDto) {
        // Finds the detail row for this SKU, narrowed by checkAgainId, location and group when
        // each is set; this is the same filter QueryCount uses. Returns true only when realQty was
        // changed, and callers turn that into the normal beep.
        try {
            Where<BillCheckstkDtlDto, String> where = detailDao.queryBuilder().where().eq("billNo", bill.getBillNo())
                    .and().eq("skuNo", goodsSku.getId());
            if (!TextUtils.isEmpty(bill.getCheckAgainId())) {
                where.and().eq("checkAgainId", bill.getCheckAgainId());
            }
            if (!TextUtils.isEmpty(getTextStr(locationEditText))) {
                where.and().eq("locationNo", getTextStr(locationEditText));
            }
            if (!TextUtils.isEmpty(getTextStr(groupEditText))) {
                where.and().eq("groupNo", groupEditText.getTag());
            }
            BillCheckstkDtlDto billCheckstkDtlDto = where.queryForFirst();
            // Add mode: an existing row is incremented and keeps the first barcode stored on it.
            // Without a row, one is built from the SKU and its goods, with "-" for a missing sku,
            // category or size kind, then inserted and incremented.
            if (isPositive) {
                if (billCheckstkDtlDto != null) {
                    if (billCheckstkDtlDto.getBarcodes() == null) {
                        billCheckstkDtlDto.setBarcodes(barcodeStr);
                    }
                    boolean decrease = increaseRealQty(billCheckstkDtlDto, mRfidInfoDto);
                    if (decrease) {
                        addRecord(barcodeStr, goodsSku, false, mRfidInfoDto);
                    }
                    return decrease;
                } else {
                    Goods goods = goodsSku.getGoods();
                    // A SKU without goods falls through to return false, with no toast and no RFID
                    // failure listed.
                    if (goods != null) {
                        BillCheckstkDtlDto detail = new BillCheckstkDtlDto();
                        detail.setId(BillNoUtil.getChackDetailId(getApplicationContext()));
                        detail.setCheckAgainId(bill.getCheckAgainId());
                        detail.setBillCheckstkDto(bill);
                        detail.setBillNo(bill.getBillNo());
                        if (TextUtils.isEmpty(goodsSku.getId())) {
                            detail.setSkuNo("-");
                        } else {
                            detail.setSkuNo(goodsSku.getId());
                        }
                        detail.setItemNo(goods.getItemNo());
                        detail.setItemCode(goods.getCode());
                        detail.setItemName(goods.getName());
                        detail.setSizeNo(goodsSku.getSizeNo());
                        detail.setColorNo(goods.getColorNo());
                        detail.setColorName(goods.getColorName());
                        detail.setBrandNo(goods.getBrandNo());
                        detail.setBrandName(goods.getBrandName());
                        if (TextUtils.isEmpty(goods.getCategoryNo())) {
                            detail.setCategoryNo("-");
                        } else {
                            detail.setCategoryNo(goods.getCategoryNo());
                        }
                        if (!TextUtils.isEmpty(goods.getSizeKind())) {
                            detail.setSizeKind(goods.getSizeKind());
                        } else if (!TextUtils.isEmpty(goodsSku.getSizeKind())) {
                            detail.setSizeKind(goodsSku.getSizeKind());
                        } else {
                            detail.setSizeKind("-");
                        }
                        detail.setBarcodes(barcodeStr);
                        detail.setGroupNo("" + groupEditText.getTag());
                        detail.setMerchandiser(mAssistantName);
                        detail.setTerminalNo(mImei);
                        detail.setLocationNo(locationEditText.getText().toString().trim());
                        // A brand with no order unit in mOrderUnitMap stops here with a toast
                        // before the insert, so no row is created for it.
                        ShopBrand shop = mOrderUnitMap.get(goods.getBrandNo());
                        if (shop != null) {
                            detail.setOrderUnitName(shop.getOrderUnitName());
                            detail.setOrderUnitNo(shop.getOrderUnitNo());
                        } else {
                            ToastUtil.toastL(getApplicationContext(), getString(R.string.orderUnitNoDefect));
                            return false;
                        }
                        detail.setPlateCode(goods.getPlateCode());
                        // The new row is inserted first and then counted through the same
                        // increaseRealQty path as existing rows.
                        detailDao.create(detail);
                        boolean decrease = increaseRealQty(detail, mRfidInfoDto);
                        if (decrease) {
                            addRecord(barcodeStr, goodsSku, false, mRfidInfoDto);
                        }
                        return decrease;
                    }
                }
            } else {
                // Remove mode never creates rows. A missing row only gives the InventoryNoGood
                // toast outside RFID handling and returns false.
                if (billCheckstkDtlDto != null) {
                    boolean decrease = decreaseRealQty(billCheckstkDtlDto, barcodeStr);
                    if (decrease) {
                        addRecord(barcodeStr, goodsSku, true, mRfidInfoDto);
                    }
                    return decrease;
                } else {
                    if (!isHandleRfid) {
                        ToastUtil.toasts(getApplicationContext(),
                                String.format(getString(R.string.InventoryNoGood), barcodeStr));
                    }
                }
            }
        } catch (SQLException e) {
            // A database failure here sounds the alarm for every input source and lists an RFID
            // tag as failed.
            Logger.e(TAG, "盘点扫描数据处理失败：" + e.getMessage());
            if (!isHandleRfid) {
                ToastUtil.toasts(getApplicationContext(),
                        String.format(getString(R.string.codeInventoryFail), barcodeStr));
            }
            if (barcodeScanCommon != null) {
                barcodeScanCommon.notificationAlarm();// 发声 异常
            }
            handleImportFailRfid(mRfidInfoDto);
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Adds exactly one to realQty and writes the row, so each call counts a single piece.
     */
    private void addExistBillDetaill(BillCheckstkDtlDto billCheckstkDtlDto) throws SQLException {
        billCheckstkDtlDto.setRealQty(billCheckstkDtlDto.getRealQty() + 1);
        detailDao.update(billCheckstkDtlDto);
    }

    /**
     * @方法描述 更新扫码历史记录
     */
    private void updateScanHistory(BillCheckstkDtlDto billDetail) {
        // Keeps the two newest entries, newest first, each written as the barcodes plus the item
        // name. Each call adds one entry, so the list holds at most three; the loop then removes
        // index 2 and stops, leaving two. The text goes through mHandler so that the RFID import
        // can call this too.
        if (historyList == null) {
            historyList = new ArrayList<String>();
        }
        if (billDetail != null) {
            String detail = billDetail.getBarcodes() + "  " + billDetail.getItemName();
            historyList.add(0, detail);
            if (historyList.size() > 2) {
                for (int i = 2; i < historyList.size(); i++) {
                    historyList.remove(i);
                }
            }
            if (historyList.size() > 0) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = UPDATE_HISTORY_TEXT_VIEW_1;
                    msg.obj = historyList.get(0);
                    mHandler.sendMessage(msg);
                }
            }
            if (historyList.size() > 1) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = UPDATE_HISTORY_TEXT_VIEW_2;
                    msg.obj = historyList.get(1);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Requires the row to carry its bill, which addGoods sets on new rows. On success, the row's
     * realQty, the current count and the ring total each rise by one, and the history shows the
     * row. A write failure lists the RFID tag as failed.
     */
    private boolean increaseRealQty(BillCheckstkDtlDto billCheckstkDtlDto, RfidRecordDto mRfidInfoDto) {
        if (billCheckstkDtlDto != null && billCheckstkDtlDto.getBillCheckstkDto() != null) {
            try {
                addExistBillDetaill(billCheckstkDtlDto);
                addCount();
                updateRoundProgressBar(roundProgressBar.getProgress() + 1);
                updateScanHistory(billCheckstkDtlDto);
                return true;
            } catch (SQLException e) {
                Logger.e(TAG, "增加单据实盘数失败:" + e.getMessage());
                e.printStackTrace();
                handleImportFailRfid(mRfidInfoDto);
            }
        }
        return false;
    }

    /**
     * Never takes realQty below zero. At 0 it refuses with the inventoryDetailNoGood toast
     * (outside RFID handling) and returns false, and the ring total is also kept at 0 or above.
     * Example: realQty 1 becomes 0 and returns true, and a second removal is refused.
     */
    private boolean decreaseRealQty(BillCheckstkDtlDto billCheckstkDtlDto, String barcodeStr) {
        boolean result = true;
        if (billCheckstkDtlDto != null && billCheckstkDtlDto.getBillCheckstkDto() != null) {
            if (billCheckstkDtlDto.getRealQty() > 0) {
                billCheckstkDtlDto.setRealQty(billCheckstkDtlDto.getRealQty() - 1);
                try {
                    detailDao.update(billCheckstkDtlDto);
                    decreaseCount();
                    if (roundProgressBar.getProgress() > 0) {
                        updateRoundProgressBar(roundProgressBar.getProgress() - 1);
                    }
                    updateScanHistory(billCheckstkDtlDto);
                    return result;
                } catch (SQLException e) {
                    Logger.e(TAG, "减少单据实盘数失败:" + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                if (!isHandleRfid) {
                    ToastUtil.toastL(getApplicationContext(),
                            String.format(getString(R.string.inventoryDetailNoGood), barcodeStr));
                }
            }
        }
        return false;
    }

    /**
     * @方法描述 按钮点击事件响应
     */
    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            // The add button needs a location unless organTypeNo is "U010102". For that type, a
            // location not yet confirmed into storage is checked first, and cheeckStorage opens
            // AddGoodsActivity itself on success (type 1). Request code 0 sends the chosen SKUs
            // back to onActivityResult.
            case R.id.title_btn_right:
                isHandleRfid = false;
                if (TextUtils.isEmpty(getTextStr(locationEditText)) && !organTypeNo.equals("U010102")) {
                    showToast(R.string.locNull);
                    return;
                } else if (!TextUtils.isEmpty(getTextStr(locationEditText)) && !getTextStr(locationEditText).equals(storage) && organTypeNo.equals("U010102")) {
                    cheeckStorage(getTextStr(locationEditText), 1);
                    return;
                }
                if (bill != null) {
                    Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
                    intent.putExtra("data", bill);
                    intent.setAction("inv_counting");
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.negativeImgBtn:
                setButton(v);
                break;
            case R.id.positiveBtn:
                setButton(v);
                break;
            // Returns the current group text, group tag and location under the keys onCreate
            // reads, then closes the screen.
            case R.id.realityBtn:
                Intent intent = new Intent();
                intent.putExtra("FZ_TAG", groupEditText.getTag() + "");
                intent.putExtra("FENZU", getTextStr(groupEditText));
                intent.putExtra("CHUWEI", getTextStr(locationEditText));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.groupText:
                selectGroup();
                break;
            case R.id.more:
                intent = new Intent(this, InventoryRecordActivity.class);
                intent.putExtra("data", bill);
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
     * Needs a bill number and a location. When Build.MODEL matches either of the two names
     * checked, BtRFIDActivity is used; otherwise RFIDActivity. isDelete is true in remove mode,
     * and a continue re-count adds CHECK_AGAIN_CONTINUE. Request code 1 routes the result to
     * handleRfidResult.
     */
    private void toRFIDActivity() {
        if (bill != null && !TextUtils.isEmpty(bill.getBillNo())) {
            if (!TextUtils.isEmpty(getTextStr(locationEditText))) {
                Intent intent = null;
                if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
                    intent = new Intent(getApplicationContext(), BtRFIDActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), RFIDActivity.class);
                }
                intent.putExtra("orderNo", bill.getBillNo());
                intent.putExtra("handleType", 3);
                intent.putExtra("billType", 1347);
                intent.putExtra("isDelete", !isPositive);
                intent.putExtra("brandNos", mBrandNos);
                if (bill.getCheckAgain() == Constant.CHECK_AGAIN_CONTINUE) {
                    intent.putExtra("CHECK_AGAIN_CONTINUE", true);
                }
                startActivityForResult(intent, 1);
            } else {
                showToast(R.string.locNull);
            }
        } else {
            showToast(getString(R.string.billNoDefect));
        }
    }

    /**
     * @方法描述 选择分组
     */
    private void selectGroup() {
        // The picker is built once and reused. Choosing item i sets the text from the fzRemind
        // format and the tag to i + 1, so the first group gets tag 1. Detail rows and queries use
        // the tag as groupNo, and QueryCount then reloads the current count for the new group.
        if (groupdDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.choice_Grouping));
            builder.setItems(R.array.groups, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface di, int i) {
                    groupEditText.setText(String.format(getString(R.string.fzRemind), getResources().getStringArray(R.array.groups)[i]));
                    groupEditText.setTag(i + 1);
                    QueryCount();
                    SensorsDataAutoTrackHelper.trackDialog(di, i);
                }
            });
            groupdDialog = builder.create();
        }
        groupdDialog.show();
    }

    /**
     * @param v
     * @方法描述 设置按钮状态
     */
    private void setButton(View v) {
        // Disables the button of the active mode, leaving the other one as the switch. Any view
        // other than negativeButton selects add mode.
        if (v != null) {
            if (v.getId() == negativeButton.getId()) {
                negativeButton.setEnabled(false);
                positiveButton.setEnabled(true);
                isPositive = false;
            } else {
                negativeButton.setEnabled(true);
                positiveButton.setEnabled(false);
                isPositive = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Code 1 comes from the RFID screen. Any other code is the
        // add-goods list taken from FlashIntentUtils, and each SKU is fed to checkBarcode as batch
        // input, which bypasses both the pending-check block and the range check.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {// 处理RFID盘点结果
                handleRfidResult();
            } else {
                List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
                Logger.i(TAG, "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
                for (GoodsSku goodsSku : ischeckedGoodsSkus) {
                    checkBarcode(goodsSku.getBarcode(), false, true, null);
                }
            }
        }
    }

    /**
     * Runs the RFID import as a MyTask through ThreadUtils.
     */
    private void handleRfidResult() {
        ThreadUtils.getInstance().execuse(new MyTask(this));
    }

    /**
     * Acts only during an RFID import and only for a non-null tag. Status 2, the only value passed
     * in this class, counts the tag as imported and saves its EPC with the SKU through
     * makeDtoToSave. The button label then reads rfidScan followed by imported/total; for example,
     * 3 of 10 tags gives "（3/10）".
     */
    private void updateRfidStatus(int status, RfidRecordDto mRfidInfoDto, GoodsSku sku) {
        if (isHandleRfid) {
            if (mRfidInfoDto != null) {
                if (status == 2) {
                    importRfidCount++;
                    updateRecordRfid(mRfidInfoDto, sku);
                }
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

    private void updateRecordRfid(RfidRecordDto mRfidInfoDto, GoodsSku sku) {
        RecordRfidDbManager.getInstance(InventoryCountingActivity.this)
                .makeDtoToSave(mRfidInfoDto.getOrderNo(), mRfidInfoDto.getEpc(), sku);
    }

    /**
     * @方法描述 界面生命周期相关
     */
    protected void onResume() {
        // The scanner's lifecycle follows the activity's, and each call is skipped when no scanner
        // was created.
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
     * Sets the ring progress, and the lower text to total plus the value. This is the bill-wide
     * total, while QueryCount's upper text is the count for the current location and group.
     */
    private void updateRoundProgressBar(long progress) {
        roundProgressBar.setProgress(progress);
        roundProgressBar.setDownText(getResString(R.string.total) + progress);
    }

    /**
     * 查询单据明细实盘数量
     */
    private long count = 0;

    /**
     * Sums realQty over the rows matching the bill and, when set, the checkAgainId, location and
     * group, and shows the sum as the upper text; for example, rows with 2 and 3 give 5. The sum
     * is kept in count so that addCount and decreaseCount can change it by one without another
     * query. A SQLException leaves the text unchanged.
     */
    private void QueryCount() {
        try {
            Where<BillCheckstkDtlDto, String> where = detailDao.queryBuilder().where().eq("billNo", bill.getBillNo());
            if (!TextUtils.isEmpty(bill.getCheckAgainId())) {
                where.and().eq("checkAgainId", bill.getCheckAgainId());
            }
            if (!TextUtils.isEmpty(getTextStr(locationEditText))) {
                where.and().eq("locationNo", getTextStr(locationEditText));
            }
            if (!TextUtils.isEmpty(getTextStr(groupEditText))) {
                where.and().eq("groupNo", groupEditText.getTag());
            }
            count = 0;
            List<BillCheckstkDtlDto> bills = where.query();
            for (BillCheckstkDtlDto billCheckstkDtlDto : bills) {
                count = count + billCheckstkDtlDto.getRealQty();
            }
            if (roundProgressBar != null) {
                roundProgressBar.setUpText(getResString(R.string.current) + count);
                roundProgressBar.postInvalidate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Floors count at 0 so the current count never shows a negative value, then redraws the upper
     * text.
     */
    private void decreaseCount() {
        if (count > 0) {
            --count;
        } else count = 0;
        if (roundProgressBar != null) {
            roundProgressBar.setUpText(getResString(R.string.current) + count);
            roundProgressBar.postInvalidate();
        }
    }

    /**
     * Adds one for each counted piece and redraws the upper text.
     */
    private void addCount() {
        ++count;
        if (roundProgressBar != null) {
            roundProgressBar.setUpText(getResString(R.string.current) + count);
            roundProgressBar.postInvalidate();
        }
    }

    /**
     * Imports RFID tags for the bill. onstart shows a loading dialog that cannot be cancelled, and
     * finish dismisses it and clears mRfidImporting. doInBackground sets mRfidImporting so the
     * scanner listener ignores input meanwhile.
     */
    class MyTask extends Task {

        private List<RfidRecordDto> dbDataList;
        boolean mIsNull;

        public MyTask(Context mContext) {
            super(mContext);

        }

        @Override
        public void onstart() {
            super.onstart();
            if (loadDBDialog == null) {
                loadDBDialog = new CommonProDialog(InventoryCountingActivity.this);
                loadDBDialog.setCancelable(false);
                loadDBDialog.setTitle(getString(R.string.dataLoading));
            }
            if (!loadDBDialog.isShowing())
                loadDBDialog.show();
        }

        @Override
        public void doInBackground() {
            mRfidImporting = true;
            String orderNo = "";
            if (bill != null && !TextUtils.isEmpty(bill.getBillNo())) {
                orderNo = bill.getBillNo();
            }
            // Add mode reads the bill's tags that are not yet imported from RecordRfidDbManager.
            // Remove mode takes the list the RFID screen left in FlashIntentUtils.
            if (isPositive) {// 盘盈
                // 查询数据库获取指定单据最后一次未导入成功的RFID标签数据
                dbDataList = RecordRfidDbManager.getInstance(InventoryCountingActivity.this).queryUnimportData(orderNo);
            } else {// 盘亏
                dbDataList = (List<RfidRecordDto>) FlashIntentUtils.getInstance().getExtra();
            }
            mIsNull = false;
            if (dbDataList != null && dbDataList.size() > 0) {
                // Resets the per-import state: isHandleRfid silences toasts, the counters restart,
                // and the fail list and SKU cache are cleared. DbManager.setAutoCommit(detailDao,
                // false) comes before the loop and DbManager.commit after it, grouping the row
                // updates around the loop. Tags with no parsed detail are skipped and not listed
                // as failed.
                isHandleRfid = true;
                currentRfidList.clear();
                importRfidCount = 0;
                currentRfidList.addAll(0, dbDataList);
                rfidCount = currentRfidList.size();
                importFailList.clear();
                Long time0 = System.currentTimeMillis();
                currentRfidSkuMap.clear();
                DbManager.setAutoCommit(detailDao, false);
                for (RfidRecordDto mRfidInfoDto : dbDataList) {
                    if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
                        checkRFIDBarcode(mRfidInfoDto.getParsedDetail(), mRfidInfoDto);
                    }
                }
                currentRfidSkuMap.clear();
                DbManager.commit(detailDao, null);
                Log.e("RFID", "盘点总导入耗时：" + (System.currentTimeMillis() - time0));
                try {
                    // After the loop, the bill's failed and unimported RFID records are cleared. A
                    // SQLException from this step is only printed.
                    clearRfidFailAndUnImport(orderNo);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            } else {
                mIsNull = true;
            }
        }

        @Override
        public void doInUI(Object obj, Integer what) {
            // mIsNull means no tags were found. Otherwise the fail list is shown, which shows
            // nothing when every tag succeeded.
            if (mIsNull) {
                showToast(getString(R.string.noDataReturn));
            } else {
                showImportFinishDialog();
            }
        }

        @Override
        public void finish() {
            super.finish();
            if (loadDBDialog != null && loadDBDialog.isShowing())
                loadDBDialog.dismiss();
            mRfidImporting = false;
        }
    }

    /**
     * @方法描述 分组储位营业地点冲突弹框
     */
    private void showSaveDialog() {
        // Prefixes the saved group with the fzRemind format unless it already starts with the
        // grouping string. No dialog appears when the saved tag is "1" and no location was saved.
        // Otherwise, yes restores the group (with its tag parsed as an int) and the location and
        // reloads the count, and no discards all three saved values.
        if (!TextUtils.isEmpty(saveFz)) {
            if (!saveFz.startsWith(getString(R.string.grouping))) {
                saveFz = String.format(getResString(R.string.fzRemind), saveFz);
            }
        }
        if (!(saveFzTag.equals("1") && TextUtils.isEmpty(saveCw))) {
            String cwRemind = "";
            if (!TextUtils.isEmpty(saveCw)) {
                cwRemind = String.format(getResString(R.string.cwRemind), saveCw);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.remind);
            builder.setMessage(getString(R.string.inventoryChoiceGrouping) + saveFz + cwRemind + "?");
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(saveFz) && !TextUtils.isEmpty(saveFzTag)) {
                        groupEditText.setText(saveFz);
                        groupEditText.setTag(Integer.parseInt(saveFzTag));
                    }
                    if (!TextUtils.isEmpty(saveCw)) {
                        locationEditText.setText(saveCw);
                    }
                    QueryCount();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    saveCw = "";
                    saveFz = "";
                    saveFzTag = "";
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Writes one InventoryRecordDto for each counted or removed piece: realQty +1 in add mode, or
     * −1 with del set in remove mode, copying the SKU, goods, group and location fields. Success
     * then marks the RFID tag as imported. A failure toasts outside RFID handling and lists the
     * tag as failed. No record is written when the SKU has no goods.
     */
    private void addRecord(String barcodeStr, GoodsSku goodsSku, boolean isDel, RfidRecordDto mRfidInfoDto) {
        try {
            Goods goods = goodsSku.getGoods();
            if (goods != null) {
                InventoryRecordDto detail = new InventoryRecordDto();
                detail.setId(BillNoUtil.getChackDetailId(getApplicationContext()));
                detail.setCheckAgainId(bill.getCheckAgainId());
                detail.setBillCheckstkDto(bill);
                detail.setBillNo(bill.getBillNo());
                detail.setSkuNo(goodsSku.getId());
                detail.setItemNo(goods.getItemNo());
                detail.setItemCode(goods.getCode());
                detail.setItemName(goods.getName());
                detail.setSizeNo(goodsSku.getSizeNo());
                detail.setColorNo(goods.getColorNo());
                detail.setColorName(goods.getColorName());
                detail.setBrandNo(goods.getBrandNo());
                detail.setBrandName(goods.getBrandName());
                detail.setCategoryNo(goods.getCategoryNo());
                detail.setSizeKind(goods.getSizeKind());
                detail.setBarcodes(barcodeStr);
                detail.setGroupNo("" + groupEditText.getTag());
                detail.setMerchandiser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", "-"));
                detail.setTerminalNo(SystemUtils.getIMEI(getApplicationContext()));
                detail.setLocationNo(locationEditText.getText().toString().trim());
                detail.setDel(isDel);
                detail.setRealQty(isDel ? -1 : 1);
                recordDao.create(detail);
                updateRfidStatus(2, mRfidInfoDto, goodsSku);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "盘点扫描记录处理失败：" + e.getMessage());
            if (!isHandleRfid) {
                ToastUtil.toasts(getApplicationContext(),
                        String.format(getString(R.string.codeInventoryFail), barcodeStr));
            }
            handleImportFailRfid(mRfidInfoDto);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a server range check was started. That requires the network to be up,
     * the bill's checkType to be 1, the open_check_inventory_range preference to be "1" and billNo
     * to be non-empty. The preference is read once and kept in openCheckInvRange. When offline the
     * check is skipped, and the caller adds the goods directly.
     */
    private boolean isNeedCheckRange(String itemNo, String brandNo, boolean isFromScan,
                                     String barcodeStr, GoodsSku goodsSku, RfidRecordDto mRfidInfoDto) {
        boolean isChecking = false;
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            Short checkType = bill.getCheckType();
            if (checkType == 1) {
                if (TextUtils.isEmpty(openCheckInvRange)) {
                    openCheckInvRange = PreferenceUtils.getPrefString(getApplicationContext(),
                            "open_check_inventory_range", "0");
                }
                if (openCheckInvRange.equals("1") && !TextUtils.isEmpty(billNo)) {
                    checkInvRange(itemNo, brandNo, isFromScan, barcodeStr, goodsSku, mRfidInfoDto);
                    isChecking = true;
                }
            }
        }
        return isChecking;
    }

    /**
     * 验证是否在盘点范围
     */
    private void checkInvRange(String itemNo, String brandNo, boolean isFromScan, String barcodeStr,
                               GoodsSku goodsSku, RfidRecordDto mRfidInfoDto) {
        PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        // The request always goes through checkInvRangeHttps and HttpEngine.
        checkInvRangeHttps(itemNo, brandNo, isFromScan, barcodeStr, goodsSku, mRfidInfoDto);
    }

    /**
     * Sends itemNo, brandNo, billNo, and shardingFlag when it is set, as a GET to
     * mobile_pos/check_inventory_range through AsyncHttpUtil. Like checkInvRangeHttps, it shows
     * the progress dialog and sets isLoading and checkBarcode before sending. CheckRangeHandler
     * carries the scan's data to the shared reply handlers.
     */
    void checkInvRangeHttp(String itemNo, String brandNo, boolean isFromScan, String barcodeStr,
                               GoodsSku goodsSku, RfidRecordDto mRfidInfoDto) {
        RequestParams params = new RequestParams();
        params.put("itemNo", itemNo);
        params.put("brandNo", brandNo);
        params.put("billNo", billNo);
        if (!TextUtils.isEmpty(shardingFlag)) {
            params.put("shardingFlag", shardingFlag);
        }
        CheckRangeHandler handler = new CheckRangeHandler();
        handler.barcodeStr = barcodeStr;
        handler.goodsSku = goodsSku;
        handler.isFromScan = isFromScan;
        handler.mRfidInfoDto = mRfidInfoDto;
        startProgressDialog();
        isLoading = true;
        checkBarcode = barcodeStr;
        AsyncHttpUtil.get(UrlConstants.getUrl(getApplicationContext(),
                "mobile_pos/check_inventory_range"), params, handler);
    }

    /**
     * Sends the same parameters through HttpEngine.checkTheInvRange. CheckRangeListener keeps the
     * barcode, SKU, scan flag and tag so the reply can finish the add. isLoading is set before the
     * call and cleared only by the two reply handlers.
     */
    void checkInvRangeHttps(String itemNo, String brandNo, boolean isFromScan, String barcodeStr,
                            GoodsSku goodsSku, RfidRecordDto mRfidInfoDto) {
        HashMap params = new HashMap();
        params.put("itemNo", itemNo);
        params.put("brandNo", brandNo);
        params.put("billNo", billNo);
        if (!TextUtils.isEmpty(shardingFlag)) {
            params.put("shardingFlag", shardingFlag);
        }
        CheckRangeListener handler = new CheckRangeListener();
        handler.barcodeStr = barcodeStr;
        handler.goodsSku = goodsSku;
        handler.isFromScan = isFromScan;
        handler.mRfidInfoDto = mRfidInfoDto;
        startProgressDialog();
        isLoading = true;
        checkBarcode = barcodeStr;
        HttpEngine.getInstance(this).checkTheInvRange(params, handler);
    }

    /**
     * Adapter for AsyncHttpUtil replies: a JSON object goes to the shared success handler and a
     * failure passes its message to the fail handler. The array, start and finish callbacks do
     * nothing.
     */
    private class CheckRangeHandler extends AsyncHttpUtil.JsonHttpHandler {

        public GoodsSku goodsSku;
        public boolean isFromScan;
        public String barcodeStr;
        RfidRecordDto mRfidInfoDto;

        @Override
        public void success(JSONObject jsonObject) {
            handleCheckInvRangeHttpSuccess(jsonObject, barcodeStr, goodsSku, isFromScan, mRfidInfoDto);
        }

        @Override
        public void success(JSONArray jsonArray) {
        }

        @Override
        public void start() {
        }

        @Override
        public void finish() {
        }

        @Override
        public void fail(Throwable error) {
            handleCheckInvRangeHttpFail(error.getMessage(), barcodeStr);
        }
    }

    /**
     * The same adapter for HttpEngine, whose failure already arrives as a String.
     */
    private class CheckRangeListener implements HttpListener<JSONObject> {
        public GoodsSku goodsSku;
        public boolean isFromScan;
        public String barcodeStr;
        RfidRecordDto mRfidInfoDto;

        @Override
        public void success(JSONObject jsonObject) {
            handleCheckInvRangeHttpSuccess(jsonObject, barcodeStr, goodsSku, isFromScan, mRfidInfoDto);
        }

        @Override
        public void fail(String error) {
            handleCheckInvRangeHttpFail(error, barcodeStr);
        }

    }

    /**
     * Adds the goods only when errorCode equals SUCCESS and data is empty; a non-empty data field
     * is treated as the rejection reason. Otherwise the toast shows data, else errorMessage, else
     * a fixed message, and the alarm sounds even for keyboard input. In both cases isLoading is
     * cleared and the progress dialog closed, which unblocks further scans.
     */
    void handleCheckInvRangeHttpSuccess(JSONObject jsonObject, String barcodeStr, GoodsSku goodsSku, boolean isFromScan, RfidRecordDto mRfidInfoDto) {
        Integer errorCode = jsonObject.optInt("errorCode");
        String errorMessage = jsonObject.optString("errorMessage");
        String data = jsonObject.optString("data");
        if (errorCode == Constant.ErrorCode.SUCCESS && TextUtils.isEmpty(data)) {
            boolean addGoods = addGoods(barcodeStr, goodsSku, mRfidInfoDto);
            if (isFromScan) {
                if (addGoods) {
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notification();// 发声 正常
                    }
                } else {
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();// 发声 异常
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(data)) {
                showToast(barcodeStr + " " + data);
            } else if (!TextUtils.isEmpty(errorMessage)) {
                showToast(barcodeStr + " " + errorMessage);
            } else {
                showToast(barcodeStr + " inventory check range fail");
            }
            if (barcodeScanCommon != null) {
                barcodeScanCommon.notificationAlarm();// 发声 异常
            }
        }
        isLoading = false;
        dismissProgressDialog();
    }

    /**
     * Toasts the error, or a fixed message with the barcode, then clears isLoading and closes the
     * dialog. The goods are not added.
     */
    void handleCheckInvRangeHttpFail(String error, String barcodeStr) {
        showToast(TextUtils.isEmpty(error) ? (barcodeStr + " inventory check range fail") : error);
        isLoading = false;
        dismissProgressDialog();
        if (barcodeScanCommon != null) {
            barcodeScanCommon.notificationAlarm();// 发声 异常
        }
    }

    /**
     * Lists a tag as failed only during an RFID import. Outside one, callers pass null and nothing
     * is stored.
     */
    private void handleImportFailRfid(RfidRecordDto mRfidInfoDto) {
        if (isHandleRfid) {
            importFailList.add(mRfidInfoDto);
        }
    }

    /**
     * Shows nothing when every tag succeeded. Each failed tag is shown as its parsed detail, a
     * dash and its brand number, and the title carries the count. The items have no click action.
     */
    private void showImportFinishDialog() {
        if (importFailList.size() > 0) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(InventoryCountingActivity.this);
            CharSequence[] charSequences = new CharSequence[importFailList.size()];
            int size = importFailList.size();
            for (int i = 0; i < size; i++) {
                charSequences[i] = importFailList.get(i).getParsedDetail() + " - "
                        + importFailList.get(i).getBrandNo();
            }
            mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（" + importFailList.size() + ")");
            mBuilder.setItems(charSequences, null);
            mBuilder.create().show();
        }
    }

    /**
     * Maps a barcode-brand key to its SKU, or to null for a barcode with no SKU. It is cleared
     * before and after each RFID import loop.
     */
    private Map<String, GoodsSku> currentRfidSkuMap = new HashMap<String, GoodsSku>();
    /**
     * True from the start of MyTask.doInBackground until MyTask.finish. resultListener drops scans
     * while it is set.
     */
    private boolean mRfidImporting = false;

    /**
     * Builds the brandNo-to-ShopBrand map for the shop stored in preferences. Every brand in the
     * bill's comma list must have an entry. Otherwise showCheckBrandResult opens a dialog whose
     * only button closes the screen; the same happens when the bill has no brands, the shop has
     * none, or the query fails. Example: bill "A,B" with a ShopBrand for A only stops at B.
     */
    private void getOrderUnitDatas() {
        mOrderUnitMap = new HashMap<String, ShopBrand>();
        shopBrandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);
        shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
        List<ShopBrand> shopBrandList = null;
        try {
            shopBrandList = shopBrandDao.queryBuilder().where().eq("shopNo", shopNo).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (shopBrandList != null) {
            for (ShopBrand shop : shopBrandList) {
                mOrderUnitMap.put(shop.getBrandNo(), shop);
            }
            String brandNos = bill.getBrandNo();
            if (!TextUtils.isEmpty(brandNos) && !mOrderUnitMap.isEmpty()) {
                StringTokenizer tokenizer = new StringTokenizer(brandNos, ",");
                boolean isHasNull = false;
                while (tokenizer.hasMoreTokens()) {
                    String brand = tokenizer.nextToken();
                    ShopBrand shop = mOrderUnitMap.get(brand);
                    if (shop == null) {
                        isHasNull = true;
                        break;
                    }
                }
                if (isHasNull) {
                    showCheckBrandResult();
                }
            } else {
                showCheckBrandResult();
            }
        } else {
            showCheckBrandResult();
        }
    }

    /**
     * Its only button finishes the activity.
     */
    private void showCheckBrandResult() {
        AlertDialog.Builder builder = new AlertDialog.Builder(InventoryCountingActivity.this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.noOrderUnitNo));
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    /**
     * Deletes the bill's failed and unimported RFID records after an import and logs the time
     * taken.
     */
    private void clearRfidFailAndUnImport(String billNo) throws SQLException {
        long time = System.currentTimeMillis();
        RecordRfidDbManager.getInstance(InventoryCountingActivity.this)
                .clearFailAndUnImportByOrderNo(billNo);
        Log.e("RFID", "盘点clearRfidFailAndUnImport(" + billNo + ")耗时："
                + (System.currentTimeMillis() - time));
    }

    /**
     *@描述:校验储位是否正确，type为0时记录储位，否则校验通过后进入添加商品
     */
    private void cheeckStorage(final String storageStr, final int type) {
        // Ignores an empty location and shows a toast when offline. Otherwise it checks the
        // location with SyncLocationData, over HTTPS or HTTP according to the isHttpsss
        // preference. On success, type 0 stores the location in storage and type 1 opens
        // AddGoodsActivity. On failure, the reply text is toasted and storage is emptied, so the
        // add button checks again.
        if (!TextUtils.isEmpty(storageStr)){
            if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
            } else {
                startProgressDialog();
                SyncLocationData locationData = new SyncLocationData(InventoryCountingActivity.this, new SyncDataCallback() {
                    @Override
                    public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                        dismissProgressDialog();
                        if (isSuccess) {
                            if (type == 0){
                                storage = storageStr;
                            }else {
                                //点击右上角触发
                                if (bill != null) {
                                    Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
                                    intent.putExtra("data", bill);
                                    intent.setAction("inv_counting");
                                    startActivityForResult(intent, 0);
                                }
                            }
                        }else {
                            ToastUtil.toasts(getApplicationContext(),desc);
                            storage = "";
                        }
                    }
                });
                boolean isHttps = PreferenceUtils.getPrefBoolean(InventoryCountingActivity.this, "isHttpsss", false);
                if (isHttps) {
                    locationData.CheckStorageHttps(storageStr);
                } else {
                    locationData.CheckStorageHttp(storageStr);
                }
            }
        }
    }
}
