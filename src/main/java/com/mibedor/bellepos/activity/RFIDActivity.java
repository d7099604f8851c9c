/*
 * Runs a scanning screen that reads RFID tags for one business document, drops duplicates and tags
 * of unwanted brands, parses each tag into a barcode, and then either writes rows to the database
 * or hands back a list of removed tags. initDate uses the "handleType" extra to pick a DB manager
 * and table, then getDBRfid loads the EPCs already stored and connects the reader helper that fits
 * MyApplication.MODEL. Reader callbacks post messages to mainHandler, which drops them until
 * loading is done and while the back or finished flag is set. Confirming the scan runs
 * parseDataThread, then parseData, then an insert method, and ends with RESULT_OK or a
 * success/failure summary. currentRfidMap and parseDataList are shared by synchronized methods,
 * and parseDataList index i belongs to the i-th key of currentRfidMap.
 */
package com.mibedor.bellepos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.MyApplication;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.notify.NotifyRfidInfoDto;
import com.mibedor.bellepos.bean.retrurngoods.ReturnGoodsRfidInfoDto;
import com.mibedor.bellepos.bean.rfid.CLRfidInfoDto;
import com.mibedor.bellepos.bean.rfid.RfidRecordDto;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.bean.transfer.TransferRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.rfid.BaseRfidDbManager;
import com.mibedor.bellepos.rfid.ClRfidDbManager;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.rfid.SHT.rfid.XbRFIDHelper;
import com.mibedor.bellepos.rfid.SHT.scan.SHTScanHelper;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.rfid.rfid.EpcDataBean;
import com.mibedor.bellepos.rfid.rfid.IRFIDHelper;
import com.mibedor.bellepos.rfid.rfid.RFIDHelper;
import com.mibedor.bellepos.rfid.scan.HycRFIDHelper;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.RoundProgressBar2;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p/>
 * 描述：RFID界面
 */
public class RFIDActivity extends BaseActivity {
    /***
     *  扫描完成
     */
    private static final int RFID_COMPLETED = 2;

    /***
     *  扫描对应EPC
     */
    private static final int RFID_ONGOING = 1;

    /***
     * 扫描出来对应的列表值
     */
    private static final int RFID_ONGOING_LIST = 3;

    /***
     *  系统RFID初始化完成
     */
    private static final int RFID_INIT = 4;

    /***
     *  设置RFID功率
     */
    private static final int RFID_POWER = 5;

    /***
     * 设置RFID功率结果
     */
    private static final int RFID_POWER_SET = 6;

    /**
     * EPCs already stored for this order, filled by getDBRfid. Only its keys are read, through
     * search, so it works as a set. In delete mode it stays empty unless the un-uploaded query
     * branch runs, so duplicates are then checked only against the current session.
     */
    private HashMap dbRfidMap = new HashMap();
    /**
     * EPCs accepted in this session. Keys carry the data and every value is "". Its size drives
     * the progress ring, and parseData and both insert methods walk its keySet in the same
     * iteration order.
     */
    private HashMap currentRfidMap = new HashMap();
    /**
     * Holds one entry per currentRfidMap key, in iteration order: the parsed barcode, or "" when
     * parsing failed. The insert methods read it by a running index, so entries must stay aligned
     * with the keys. Only clearData empties it.
     */
    private ArrayList<String> parseDataList = new ArrayList<String>();
    /**
     * These per-type lists are created in initDate only in delete mode. addDeleteRfid fills the
     * list that matches handleType, and setResultExtra passes it back.
     */
    private ArrayList<TakeDeliveryRfidInfoDto> TakeDeliveryParseDataList;
    private ArrayList<TransferRfidInfoDto> TransferParseDataList;
    private ArrayList<RfidRecordDto> InventoryParseDataList;
    private ArrayList<NotifyRfidInfoDto> NotifyParseDataList;
    private ArrayList<ReturnGoodsRfidInfoDto> ReturnGoodsParseDataList;
    /**
     * 返回点击标志
     */
    private boolean isBack = false;

    /**
     * 是否完成标志
     */
    private boolean mIsFinished = false;

    /**
     * 数据库是否已经加载完成
     */
    private boolean isLoadDbFinished = false;

    private TitleBarView mTitleBar;
    private RoundProgressBar2 mRoundProgressBar;
    private ImageButton mNegativeBtn;
    private Button parse_btn;
    private ListView data_lv;
    private ArrayAdapter<String> adapter;
    private UIAlertDialog clearDataDialog;
    private UIAlertDialog confirmDialog;
    private UIAlertDialog parseResultDialog;
    /**
     * Read from the "handleType" extra. Any value outside the HANDLE_* constants finishes the
     * screen in initDate.
     */
    private int handleType;// 业务类型
    private String orderNo;// 单据编号
    private String boxNo;// 箱号
    /**
     * Only HANDLE_NOTIFY replaces this from the intent. Every other type queries and stores with
     * "".
     */
    private String shopNo = "";// 门店
    private TextView order_no_tv, box_no_tv;
    private BaseRfidDbManager mBaseRfidDbManager;

    /**
     * rfidCount, successCount and failCount are set together at the end of parseData. A failCount
     * of zero lets the screen close without the summary dialog.
     */
    private int rfidCount;// 实时扫描数量
    private int successCount;// 已解析成功数量
    private int failCount;// 已解析失败数量

    /**
     * Comes from the "isDelete" extra. When true, confirmed tags delete matching rows and are
     * returned to the caller instead of being inserted, and the full stored-EPC load is skipped.
     */
    private boolean isDelete = false;// 是否删除
    /***
     * 缺货与调拨操作标识
     */
    private int operateFlag;
    /***
     * 登录门店编号
     */
    private String RecordshopNo;
    /***
     * 门店名称
     */
    private String shopName;

    /**
     * Taken from the "assistant_name" preference and stamped on every record row as its update
     * user.
     */
    private String updateUser;
    /***
     * RFID数据表名
     */
    private String tableName;
    /**
     * Taken from the "billType" extra, defaulting to 0. It is written as a string onto every
     * record row. In delete mode it also decides, together with mIsPDXP, whether getDBRfid loads
     * un-uploaded EPCs.
     */
    private int billType;
    private List<BaseRfidInfoDto> rfidInfoDtos = new ArrayList<>();


    /***
     * RFID处理类型分类
     */
    public static final int HANDLE_TAKE_DELIVERY = 1;  // 收货
    public static final int HANDLE_TRANSFER = 2;  // 调拨
    public static final int HANDLE_INVENTORY = 3;  // 盘点
    public static final int HANDLE_NOTIFY = 4;  // 通知单
    public static final int HANDLE_RETURN_GOODS = 5; //退货单
    /**
     * The CL type writes through insertClRfidToDB instead of insertRfidToDB, and initDate hides
     * the order and box labels for it.
     */
    public static final int HANDLE_RFID_CL = 6;//cl吊牌扫描

    /**
     * Built lazily on the first parse and then reused.
     */
    private CommonProDialog parseTagDialog;
    /**
     * Both tag paths share this timestamp. The list path plays a sound again after 100 ms, and the
     * single-tag path waits 2000 ms.
     */
    private long lastSoundTime;
    /**
     * Comma-separated list of allowed brands, taken from the "brandNos" extra or from the saved
     * brand preference. When it is empty, no brand filter is applied.
     */
    private String mBrandNos = "";
    /**
     * RFID数据的生成时间
     */
    private long mRfidCreateTime;

    /**
     * Shown while stored EPCs load. Either onConnect or the Task's finish dismisses it, whichever
     * runs once both loading and reader connection are done.
     */
    private CommonProDialog loadDBDialog;

    /**
     * When true, checkHFX stores each read under tag + "#" + time, so the same tag can be counted
     * again. parseData removes the suffix before parsing.
     */
    private boolean mIsTestCF = false;

    /**
     * 系统RFID是否初始化完成
     */
    private boolean mIsRfidInitFinished = false;

    private Button mBtnRfidSetting;
    /**
     * Power shown on the settings button. It stays 30 until the reader reports a value through
     * onGetParameters key 0, or the user sets one.
     */
    private int mPARA_POWER = 30;
    private SoundPool soundPool;
    private int soundid;
    private int mTempPower;
    /**
     * timeInit marks the start of reader setup for the init-duration log. mClickInputBtnTime
     * limits the "scanning in progress" toast to once every 2 seconds.
     */
    long timeInit, mClickInputBtnTime;

    /**
     * 是否只查询未上传的盘点数据
     */
    private boolean mIsPDXP;

    /**
     * Assigned in getDBRfid's doInUI and null before that, which is why the lifecycle methods wrap
     * their calls in try blocks.
     */
    protected IRFIDHelper rfidHelper;


    // 接收传递过来的消息
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive before the stored EPCs finish loading, or after back or finish
            // has been chosen, are dropped rather than queued.
            if (isLoadDbFinished && !isBack && !mIsFinished) {
                switch (msg.what) {
                    case RFID_ONGOING:
                        if (msg.obj == null) {
                            Log.w("rfid", "识别标签内容(EPC)空");
                            return;
                        }
                        Log.w("rfid", "识别标签内容(EPC)：" + msg.obj.toString());
                        handleData(msg.obj.toString());
                        break;
                    case RFID_COMPLETED:
                        Log.w(RFIDActivity.class.getSimpleName(), "rfid扫描结束");

                        break;
                    case RFID_ONGOING_LIST:
                        try {
                            if (msg.obj == null) {
                                Log.w("rfid", "识别标签内容(EPC)空");
                                return;
                            }
                            String tag = msg.obj.toString();
                            // Only tags of 32 or more characters get a list row. The progress
                            // value is read from currentRfidMap, which checkHFX already updated on
                            // the reader side.
                            if (tag.length() >= 32) {
                                adapter.add(msg.obj.toString());
                                adapter.notifyDataSetChanged();
                                mRoundProgressBar.setProgress(currentRfidMap.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("RFID", "mainHandler.RFID_ONGOING_LIST报错:" + e.getMessage());
                        }
                        break;
                    case RFID_INIT:
                        // obj is the Boolean that onConnect passed in.
                        Boolean isSuccess = (Boolean) msg.obj;
                        if (isSuccess) {
                            showToast("RFID初始化成功");
                        } else {
                            showToast("RFID初始化失败");
                        }
                        break;
                    case RFID_POWER:
                        // Refreshes the button label after onGetParameters reports a power value
                        // or the power dialog changes it.
                        if (mBtnRfidSetting != null) {
                            mBtnRfidSetting.setText("功率:" + mPARA_POWER);
                        }
                        break;
                    case RFID_POWER_SET:
                        // arg1 holds the paraValue sent with key 255 in onGetParameters, and 1 is
                        // treated as success.
                        if (1 == msg.arg1) {
                            showToast(getString(R.string.rfid_setting_hinit_gl_success));
                        } else {
                            showToast(getString(R.string.rfid_setting_hinit_gl_fail));
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid);
        // initView must run before initDate, because initDate appends to the order and box
        // TextViews and may hide them. initDate must also pick mBaseRfidDbManager before getDBRfid
        // uses it.
        initDao();
        initTitleView();
        initView();
        initDate();
    }

    private void initDao() {
    }

    @Override
    protected void initTitleView() {
        // The left title button sends its click to this activity, and click() handles it as
        // title_btn_left.
        mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
        mTitleBar.setTitleText(getString(R.string.scanRFID));
        mTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        mTitleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        mTitleBar.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void initView() {
        mRoundProgressBar = (RoundProgressBar2) findViewById(R.id.roundProBar);
        mNegativeBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
        mBtnRfidSetting = (Button) findViewById(R.id.rfid_setting_gl);
        mBtnRfidSetting.setText("功率:" + mPARA_POWER);
        mNegativeBtn.setOnClickListener(this);
        mBtnRfidSetting.setOnClickListener(this);
        order_no_tv = (TextView) findViewById(R.id.order_no_tv);
        box_no_tv = (TextView) findViewById(R.id.box_no_tv);
        data_lv = (ListView) findViewById(R.id.data_lv);
        parse_btn = (Button) findViewById(R.id.parse_btn);
        parse_btn.setOnClickListener(this);
        // Each list row inflates layout_rfid_lv_item and shows the EPC in content_tv.
        adapter = new ArrayAdapter<String>(this, R.layout.layout_rfid_lv_item, R.id.content_tv);
        data_lv.setAdapter(adapter);
        // Each of the three dialogs is built once here, and the show methods reuse it.
        initClearDataDialog();
        initConfirmDialog();
        initParseResultDialog();
    }

    private void initDate() {
        // Login details are read from preferences and later stamped on each record row.
        RecordshopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
        shopName = PreferenceUtils.getPrefString(this, "shopName", "");
        updateUser = PreferenceUtils.getPrefString(this, "assistant_name",
                "");
        boxNo = getIntent().getStringExtra("boxNo");
        billType = getIntent().getIntExtra("billType", 0);
        isDelete = getIntent().getBooleanExtra("isDelete", false);
        mBrandNos = getIntent().getStringExtra("brandNos");
        // When the extra is missing, this defaults to the current time. Every non-CL row written
        // in one session gets this same createTime.
        mRfidCreateTime = getIntent().getLongExtra("mRfidCreateTime", System.currentTimeMillis());
        mIsPDXP = getIntent().getBooleanExtra("isDelete", false);
        Log.e("RFID", "mRfidCreateTime:" + mRfidCreateTime);
        // With no brand extra, the saved full brand list becomes the filter.
        if (TextUtils.isEmpty(mBrandNos)) {
            mBrandNos = PreferenceUtils.getPrefString(getApplicationContext(),
                    "SAVE_ALL_BRAND_ARRAY", "");
        }
        // A missing or empty boxNo is normalized to "", and orderNo the same way just below, so
        // later setters and queries receive "" instead of null.
        if (!TextUtils.isEmpty(boxNo)) {
            box_no_tv.append(boxNo);
        } else {
            boxNo = "";
        }
        orderNo = getIntent().getStringExtra("orderNo");
        if (!TextUtils.isEmpty(orderNo)) {
            order_no_tv.append(orderNo);
        } else {
            orderNo = "";
        }
        handleType = getIntent().getIntExtra("handleType", 0);
        // Each case sets the DB manager, the table name, operateFlag, and (in delete mode) the
        // result list. Take delivery and inventory use operateFlag 1, while transfer, notify and
        // return goods use 0.
        switch (handleType) {
            case HANDLE_TAKE_DELIVERY:// 收货界面RFID
                mBaseRfidDbManager = TakeDeliveryRfidDbManager.getInstance(this);
                tableName = "take_delivery_rfid_info";
                if (isDelete) {
                    TakeDeliveryParseDataList = new ArrayList<TakeDeliveryRfidInfoDto>();
                }
                operateFlag = 1;
                break;
            case HANDLE_TRANSFER:// 调拨单界面RFID
                mBaseRfidDbManager = TransferRfidDbManager.getInstance(this);
                tableName = "transfer_rfid_info";
                if (isDelete) {
                    TransferParseDataList = new ArrayList<TransferRfidInfoDto>();
                }
                operateFlag = 0;
                break;
            case HANDLE_INVENTORY:// 盘点界面RFID
                mBaseRfidDbManager = RecordRfidDbManager.getInstance(this);
                tableName = "record_rfid_info";
                if (isDelete) {
                    InventoryParseDataList = new ArrayList<RfidRecordDto>();
                }
                operateFlag = 1;
                break;
            case HANDLE_NOTIFY:
                mBaseRfidDbManager = NotifyRfidDbManager.getInstance(this);
                tableName = "notify_rfid_info";
                shopNo = getIntent().getStringExtra("shopNo");
                if (isDelete) {
                    NotifyParseDataList = new ArrayList<NotifyRfidInfoDto>();
                }
                operateFlag = 0;
                break;

            case HANDLE_RETURN_GOODS:// 退货单单界面RFID
                mBaseRfidDbManager = ReturnGoodsRfidDbManager.getInstance(this);
                tableName = "return_goods_rfid_info";
                if (isDelete) {
                    ReturnGoodsParseDataList = new ArrayList<ReturnGoodsRfidInfoDto>();
                }
                operateFlag = 0;
                break;
            case HANDLE_RFID_CL:// cl品牌吊牌
                mBaseRfidDbManager = ClRfidDbManager.getInstance(this);
                tableName = "cl_rfid_info";
                order_no_tv.setVisibility(View.GONE);
                box_no_tv.setVisibility(View.GONE);
                break;
            default:
                // An unknown handleType closes the screen.
                finish();
                break;
        }

        // Starts the stored-EPC load and reader setup. The SoundPool allows one stream, and the
        // scan sound is loaded once here for sound() to play.
        getDBRfid();
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundPool.load(this, R.raw.scan_new, 1);
    }

    /***
     * SHT扫描停止扫描RFID发送广播
     */
    public void pauseSHTScan() {
        // Sends the pause broadcast through SHTScanHelper.
        SHTScanHelper.sendPauseScanBroadcast(this);
    }

    /**
     * 获取数据库存储数据
     */
    private void getDBRfid() {
        // The Task splits the work: onstart shows the blocking dialog, doInBackground fills
        // dbRfidMap, doInUI picks and starts the reader, and finish marks loading as done.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void onstart() {
                super.onstart();
                loadDBDialog = new CommonProDialog(RFIDActivity.this);
                // The dialog cannot be cancelled, so no scanning can start until the stored EPCs
                // are loaded.
                loadDBDialog.setCancelable(false);
                loadDBDialog.setTitle(getString(R.string.Rfid_Init_Ing));
                loadDBDialog.show();
            }

            @Override
            public void doInBackground() {

                // Normal mode loads every stored EPC of this order and shop. Delete mode loads
                // only un-uploaded EPCs when billType is 1347 and mIsPDXP is set; otherwise
                // dbRfidMap stays empty and only this session's reads are treated as duplicates.
                if (!isDelete) {
                    dbRfidMap = mBaseRfidDbManager.queryAllData(tableName, orderNo, shopNo);
                } else if (1347 == billType && mIsPDXP) {
                    dbRfidMap = mBaseRfidDbManager.queryAllDataWitchoutUploaded(tableName, orderNo, shopNo);
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void doInUI(Object obj, Integer what) {
                try {
                    // Start time for the "rfid初始化完成" duration log in onConnect.
                    timeInit = System.currentTimeMillis();
                    //区分设备类型
                    if (MyApplication.MODEL.equals("SHT") || MyApplication.MODEL.equals("PDA")) {
                        rfidHelper = XbRFIDHelper.getInstance();
                    } else if (MyApplication.MODEL.equals("P90")) {
                        rfidHelper = HycRFIDHelper.getInstance();
                    }
                    rfidHelper.setListener(new IRFIDHelper.RXListener() {
                        @Override
                        public void onInventoryTag(String s) {
                            // Single-tag callback. The raw string goes to mainHandler, and
                            // handleData runs every check on the UI thread.
                            onRFIDResult(s);
                        }

                        @Override
                        public void onInventoryTagSaarchList(List<EpcDataBean> list) {

                        }

                        @Override
                        public void onInventoryTagList(List<String> list) {
                            try {
                                // Batch callback. Tags are filtered here first, and only accepted
                                // ones are posted to the handler.
                                onRFIDResult(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("RFID", "onInventoryTagList(List<String> list)报错:" + e.getMessage());
                            }
                        }

                        @Override
                        public void onConnect(boolean isSuccess) {
                            // Marks the reader as ready. This lets the hardware scan key start
                            // scanning and lets the Task's finish skip its own dismiss.
                            mIsRfidInitFinished = true;
                            Log.e("RFID", "rfid初始化完成:" + (System.currentTimeMillis() - timeInit));
                            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                                loadDBDialog.dismiss();
                            }

                            Message msg = Message.obtain();
                            msg.what = RFID_INIT;
                            msg.obj = isSuccess;
                            mainHandler.sendMessage(msg);
                        }

                        @Override
                        public void onGetParameters(int paraKey, int paraValue) {
                            // Key 0 carries the current power, which is stored and shown on the
                            // button. Key 255 carries the result of a power change, which is shown
                            // as a toast.
                            Message msg = Message.obtain();
                            switch (paraKey) {
                                case 0://rfid功率
                                    mPARA_POWER = paraValue;
                                    msg.what = RFID_POWER;
                                    mainHandler.sendMessage(msg);
                                    break;
                                case 255:
                                    msg.what = RFID_POWER_SET;
                                    msg.arg1 = paraValue;
                                    mainHandler.sendMessage(msg);
                                    break;
                            }
                        }

                        @Override
                        public void onInventoryTagEnd() {
                            // Posts RFID_COMPLETED, which the handler only logs.
                            Message msg = Message.obtain();
                            msg.what = RFID_COMPLETED;
                            mainHandler.sendMessage(msg);
                        }
                    });
                    rfidHelper.setBeeperMode(0);
                    // Starts the reader with this activity. onPause, onRestart and onDestroy later
                    // pause, restart and stop the same helper.
                    rfidHelper.startRFID(RFIDActivity.this);
                    if (!MyApplication.MODEL.equals("SHT") && !MyApplication.MODEL.equals("PDA") && !MyApplication.MODEL.equals("P90")) {
                        // 其他设备没用系统RFID 所以直接初始化完成
                        mIsRfidInitFinished = true;
                        Log.e("RFID", "rfid初始化完成");
                        showToast("RFID初始化成功");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Logger.d(TAG, e1.getLocalizedMessage());
                    showToast(getString(R.string.deviceNonRfid));
                    RFIDActivity.this.finish();
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                // Error callback: shows the error text with the object's string form, and does
                // nothing for a null object.
                if (obj != null) {
                    showToast(getString(R.string.errortext) + "：" + obj.toString());
                }
            }

            @Override
            public void finish() {
                super.finish();
                // The dialog is dismissed here only when the reader has already connected;
                // otherwise onConnect dismisses it later. isLoadDbFinished is set last, so the
                // handler accepts tags only after dbRfidMap has been assigned.
                if (loadDBDialog != null && loadDBDialog.isShowing() && mIsRfidInitFinished) {
                    loadDBDialog.dismiss();
                }
                isLoadDbFinished = true;
            }
        });
    }


    private void onRFIDResult(String tag) {
        Message msg = Message.obtain();
        msg.obj = tag;
        msg.what = RFID_ONGOING;
        mainHandler.sendMessage(msg);
    }

    private void onRFIDResult(List<String> tags) {
        // Each tag loses its spaces and is uppercased before the duplicate check, so the same EPC
        // in different case or spacing is counted once.
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                tag = tag.replace(" ", "").trim().toUpperCase();
                if (checkHFX(tag)) {
                    Message msg = Message.obtain();
                    msg.obj = tag;
                    msg.what = RFID_ONGOING_LIST;
                    mainHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 判断是否重复
     */
    private synchronized boolean checkHFX(String tag) {
        // Once the user has chosen to leave or to finish, new tags are refused so currentRfidMap
        // stays fixed for clearing or parsing.
        if (isBack || mIsFinished) {
            return false;
        }
        if (RFIDHelper.getInstance().isLegalTag(tag)) {
            if (isHas(tag)) {
                return false;
            }
            if (!TextUtils.isEmpty(mBrandNos)) {
                // Characters 24 to 27 of the EPC are the brand code, which ShopUtil maps to a
                // brand number. A code that maps to empty is rejected.
                String brand = tag.substring(24, 28);
                brand = ShopUtil.getRfidBrandNo(brand);
                if (TextUtils.isEmpty(brand)) {
                    return false;
                }
                // The brand must be one whole entry of the comma-separated brand list.
                boolean isHave = ("," + mBrandNos + ",").contains("," + brand + ",");
                // For example, with mBrandNos "A1,B2", brand "A1" gives ",A1,B2,".contains(",A1,")
                // and is kept, while brand "A" finds no ",A," and is rejected.
                if (!isHave) {
                    return false;
                }
            }
            long currentTime = System.currentTimeMillis();
            // Plays at most one sound per 100 ms, so a large batch does not queue a sound for
            // every tag.
            if (currentTime - lastSoundTime > 100) {
                lastSoundTime = currentTime;
                sound();
            }
            if (mIsTestCF) {
                // Putting the tag into the map here, under the same lock as handleData, parseData
                // and clearData, is what makes later batches see it as a duplicate.
                currentRfidMap.put(tag + "#" + System.currentTimeMillis(), "");
            } else {
                currentRfidMap.put(tag, "");
            }
            return true;
        }
        return false;
    }

    private synchronized void handleData(String tag) {
        // Unlike the batch path, this path only strips spaces and does not uppercase, so its keys
        // keep the reader's case.
        tag = tag.replace(" ", "").trim();
        if (RFIDHelper.getInstance().isLegalTag(tag)) {
            if (isHas(tag)) {
                return;
            }
            if (!TextUtils.isEmpty(mBrandNos)) {
                String brand = tag.substring(24, 28);
                brand = ShopUtil.getRfidBrandNo(brand);
                if (TextUtils.isEmpty(brand)) {
                    return;
                }
                boolean isHave = ("," + mBrandNos + ",").contains("," + brand + ",");
                if (!isHave) {
                    return;
                }
            }
            long currentTime = System.currentTimeMillis();
            boolean isRefresh = false;
            // Sound and an explicit list refresh happen at most once every 2 seconds, so a stream
            // of single reads does not trigger a beep and redraw for each tag.
            if (currentTime - lastSoundTime > 2000) {
                lastSoundTime = currentTime;
                sound();
                isRefresh = true;
            }
            currentRfidMap.put(tag, "");
            adapter.add(tag);
            if (isRefresh) {
                adapter.notifyDataSetChanged();
            }
            // The progress ring shows how many distinct EPCs have been accepted in this session.
            mRoundProgressBar.setProgress(currentRfidMap.size());
        }
    }

    private void sound() {
        Log.i("tag", "播放了声音");
        soundPool.play(soundid, 1, 1, 0, 0, 1);
    }

    /**
     * 判断数据库和当前界面是否存在这个epc（空epc视为已存在）
     */
    private boolean isHas(String epc) {
        // Starts as true, so a null or empty EPC counts as already present and is rejected by both
        // callers.
        boolean isHas = true;
        if (!TextUtils.isEmpty(epc)) {
            epc = epc.replace(" ", "").trim();
            if (!search(epc, dbRfidMap) && !search(epc, currentRfidMap)) {
                isHas = false;
            }
        }
        return isHas;
    }

    private boolean search(String epc, HashMap map) {
        // Only keys are checked, so the "" values in both maps never matter.
        if (map.containsKey(epc)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                // The title back button sets isBack, so a confirmed clear also closes the screen.
                isBack = true;
                showClearDataDialog();
                break;
            case R.id.negativeImgBtn:
                // The trash button clears the list but keeps the screen open.
                isBack = false;
                showClearDataDialog();
                break;
            case R.id.parse_btn:
                // Parsing is refused when nothing has been accepted yet.
                if (currentRfidMap == null || currentRfidMap.size() <= 0) {
                    showToast(getString(R.string.noDataAnalysis));
                    return;
                }
                if (confirmDialog != null && !confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
                break;
            case R.id.rfid_setting_gl:
                inputTitleDialog();
                break;
        }
    }

    /**
     * 显示清除数据确认框
     */
    private void showClearDataDialog() {
        // With nothing scanned, back exits at once without a dialog, and the clear button only
        // shows a toast.
        if (currentRfidMap.isEmpty()) {
            if (isBack) {
                finish();
            } else {
                showToast(getString(R.string.noDataClean));
            }
            return;
        }
        if (clearDataDialog != null && !clearDataDialog.isShowing()) {
            // The dialog title tells the user whether confirming will also leave the screen.
            if (isBack) {
                clearDataDialog.setTitle(getString(R.string.cleanScanRecordAndReturn));
            } else {
                clearDataDialog.setTitle(getString(R.string.cleanScanRecord));
            }
            clearDataDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:// 返回键
                    // The back key is consumed here, so the system's default back never runs
                    // directly and the user must answer the clear dialog when data exists.
                    isBack = true;
                    showClearDataDialog();
                    return true;
            }
        }
        //华仪迦PDA实体键扫描
        if (MyApplication.MODEL.equals("P90")) {
            // The scan key starts scanning once per press. mIsScanning ignores repeated key-down
            // events until onKeyUp clears it, and nothing starts before the reader is ready.
            if (keyCode == 280 && !mIsScanning) {//实体键解码值为280
                if (mIsRfidInitFinished) {
                    mIsScanning = true;
                    startScan();
                }
            }
        } else {
            //晶尘实体扫描解码值为261
            if (event.getScanCode() == 261 && !mIsScanning) {
                if (mIsRfidInitFinished) {
                    mIsScanning = true;
                    startScan();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initClearDataDialog() {
        clearDataDialog = new UIAlertDialog(this);
        clearDataDialog.setActionButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clears first, so a back exit leaves nothing staged. Without isBack, the screen
                // stays open for a new scan.
                clearData();
                if (isBack) {
                    finish();
                }
                clearDataDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        clearDataDialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Resetting isBack matters because mainHandler and checkHFX refuse tags while it
                // is true. Cancelling therefore resumes scanning.
                isBack = false;
                clearDataDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        clearDataDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Closing the dialog without a button resets isBack in the same way, so scanning
                // resumes.
                isBack = false;
            }
        });
    }

    private void initConfirmDialog() {
        confirmDialog = new UIAlertDialog(this);
        confirmDialog.setTitle(getString(R.string.sureScanComplete));
        confirmDialog.setActionButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // mIsFinished stops new tags before parsing starts, so currentRfidMap stays fixed
                // while parseData and the insert methods walk it by index. Nothing resets it.
                mIsFinished = true;
                confirmDialog.dismiss();
                parseDataThread();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmDialog.setCancelButton(getString(R.string.no), null);
    }

    /**
     * 清除数据
     */
    private synchronized void clearData() {
        // This is synchronized with checkHFX, handleData and parseData, so a clear cannot
        // interleave with adding or parsing tags.
        currentRfidMap.clear();
        parseDataList.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        mRoundProgressBar.setProgress(0);
    }

    private void parseDataThread() {
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void onstart() {
                super.onstart();
                if (parseTagDialog == null) {
                    parseTagDialog = new CommonProDialog(RFIDActivity.this);
                    parseTagDialog.setCancelable(false);
                    parseTagDialog.setTitle(getString(R.string.resolveDataIng));
                }
                if (!parseTagDialog.isShowing()) {
                    parseTagDialog.show();
                }
            }

            @Override
            public void doInBackground() {
                parseData();
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                // When every tag parsed, the screen closes with RESULT_OK. In delete mode the
                // removed-tag list is published first, because setResultExtra must run before
                // finish.
                if (failCount == 0) {
                    if (isDelete) {
                        setResultExtra();
                    }
                    setResult(Activity.RESULT_OK);
                    RFIDActivity.this.finish();
                } else {
                    // When any tag failed, the summary dialog shows the counts and that dialog's
                    // OK button closes the screen.
                    showParseResultDialog(successCount, failCount);
                }
            }

            @Override
            public void finish() {
                super.finish();
                if (parseTagDialog != null && parseTagDialog.isShowing()) {
                    parseTagDialog.dismiss();
                }
            }
        });
    }

    /**
     * 若解析不成功则为空字符串，成功则存储解析结果
     */
    private synchronized void parseData() {
        // rfidCount counts map keys. In test mode each repeated read of one tag counts separately.
        rfidCount = currentRfidMap.size();
        Set set = currentRfidMap.keySet();
        Iterator mIterator = set.iterator();
        long time = System.currentTimeMillis();
        String barcode = "";
        while (mIterator.hasNext()) {
            String epc = mIterator.next().toString();
            if (mIsTestCF) {
                epc = epc.split("#")[0];
            }
            // A blank return marks a failed parse, and "" is stored at that position so indexes
            // stay aligned with the keys.
            barcode = RFIDHelper.getInstance().parseRfidData(epc);
            if (!TextUtils.isEmpty(barcode)) {
                parseDataList.add(barcode);
            } else {
                parseDataList.add("");
            }
        }
        Log.e("RFID", "解析耗时：" + (System.currentTimeMillis() - time));
        // For example, 5 keys with 2 blank results: successCount = 5 − 2 = 3 and failCount = 5 − 3
        // = 2.
        successCount = parseDataList.size() - Collections.frequency(parseDataList, "");
        failCount = rfidCount - successCount;
        if (currentRfidMap != null && !currentRfidMap.isEmpty() && parseDataList != null && !parseDataList.isEmpty()) {
            if (handleType != RFIDActivity.HANDLE_RFID_CL) {
                time = System.currentTimeMillis();
                // Everything except CL goes through the transactional insert. CL rows also get SKU
                // details.
                insertRfidToDB();
                Log.e("RFID", "插入耗时：" + (System.currentTimeMillis() - time));
            } else {
                insertClRfidToDB();
            }
        }
    }

    /**
     * 以事务方式写入RFID数据
     */
    private void insertRfidToDB() {
        // Auto-commit is turned off on the RfidRecordDto DAO so the whole batch is committed once
        // at the end, or rolled back when an SQLException escapes the loop.
        Dao dao = DbManager.getInstance(getApplicationContext()).getDao(RfidRecordDto.class);
        try {
            DbManager.setAutoCommit(dao, false);
            Set set = currentRfidMap.keySet();
            Iterator mIterator = set.iterator();
            int index = 0;
            while (mIterator.hasNext()) {
                // The keySet is walked in the same order as in parseData, so index picks the
                // matching barcode from parseDataList.
                String epc = mIterator.next().toString();
                if (isDelete) {
                    // Delete mode removes rows and collects results instead of inserting.
                    addDeleteRfid(epc, index);
                } else {
                    BaseRfidInfoDto mRfidInfoDto = new BaseRfidInfoDto();
                    RfidRecordDto rfidRecordDto = new RfidRecordDto();
                    long time = System.currentTimeMillis();
                    mRfidInfoDto.setCreateTime(mRfidCreateTime);
                    mRfidInfoDto.setModifyTime(time);
                    mRfidInfoDto.setBoxNo(boxNo);
                    mRfidInfoDto.setOrderNo(orderNo);
                    mRfidInfoDto.setEpc(epc);
                    String barcode = parseDataList.get(index);
                    // An unparsable tag gets no row, but index still moves forward so the next key
                    // stays aligned.
                    if (TextUtils.isEmpty(barcode)) {
                        index++;
                        continue;
                    }
                    // The last 4 characters of the barcode are the brand code and the rest is the
                    // parsed detail. A 14-character barcode gives a 10-character detail and a
                    // 4-character code for getRfidBrandNo.
                    mRfidInfoDto.setParsedDetail(barcode.substring(0, barcode.length() - 4));
                    mRfidInfoDto.setBrandNo(ShopUtil.getRfidBrandNo(barcode.substring(barcode.length() - 4, barcode.length())));
                    mRfidInfoDto.setShopNo(shopNo);
                    mRfidInfoDto.setImportStatus(0);
                    mRfidInfoDto.setUploadStatus(0);
                    rfidRecordDto.setCreateTime(mRfidCreateTime);
                    rfidRecordDto.setModifyTime(time);
                    rfidRecordDto.setBoxNo(boxNo);
                    rfidRecordDto.setOrderNo(orderNo);
                    rfidRecordDto.setEpc(epc);
                    rfidRecordDto.setParsedDetail(mRfidInfoDto.getParsedDetail());
                    rfidRecordDto.setBrandNo(mRfidInfoDto.getBrandNo());
                    rfidRecordDto.setShopNo(shopNo);
                    rfidRecordDto.setShopName(shopName);
                    rfidRecordDto.setNotifyshopNo(shopNo);
                    rfidRecordDto.setUpdateUser(updateUser);
                    rfidRecordDto.setBillType(billType + "");
                    rfidRecordDto.setOperateFlag(operateFlag + "");
                    rfidRecordDto.setImportStatus(0);
                    rfidRecordDto.setUploadStatus(0);
                    /**
                     * 盘点类型的业务表即记录表，只写入一次
                     */
                    if (handleType != RFIDActivity.HANDLE_INVENTORY) {
                        mBaseRfidDbManager.insertRFID(mRfidInfoDto);
                    }
                    // Every parsed tag also gets a record-table row carrying shop, user, bill type
                    // and operate flag. For inventory this is the only row written.
                    RecordRfidDbManager.getInstance(this).insertRFID(rfidRecordDto);
                }
                index++;
            }
            // Commits once after all rows are written. An SQLException from the loop goes to the
            // rollback below.
            DbManager.commit(dao, null);
        } catch (SQLException e) {
            DbManager.rollBack(dao, null);
            e.printStackTrace();
        }
    }

    /**
     * cl吊牌的epc入库
     */
    private void insertClRfidToDB() {
        // CL rows are inserted one at a time with no transaction, unlike insertRfidToDB.
        Set set = currentRfidMap.keySet();
        Iterator mIterator = set.iterator();
        int index = 0;
        while (mIterator.hasNext()) {
            CLRfidInfoDto mRfidInfoDto = new CLRfidInfoDto();
            long time = System.currentTimeMillis();
            // CL rows get the current time as createTime instead of mRfidCreateTime.
            mRfidInfoDto.setCreateTime(time);
            mRfidInfoDto.setModifyTime(time);
            mRfidInfoDto.setBoxNo(boxNo);
            mRfidInfoDto.setOrderNo(orderNo);
            // The iterator moves forward before the blank-barcode check, so skipped keys still
            // keep index and key aligned.
            mRfidInfoDto.setEpc(mIterator.next().toString());
            String barcode = parseDataList.get(index);
            if (TextUtils.isEmpty(barcode)) {
                index++;
                continue;
            }
            mRfidInfoDto.setParsedDetail(barcode.substring(0, barcode.length() - 4));
            mRfidInfoDto.setBrandNo(ShopUtil.getRfidBrandNo(barcode.substring(barcode.length() - 4, barcode.length())));
            mRfidInfoDto.setShopNo(shopNo);
            mRfidInfoDto.setImportStatus(0);
            mRfidInfoDto.setUploadStatus(0);
            try {
                // Item and size numbers are filled from the SKU found by the parsed barcode. If
                // there is no match or the lookup fails, they stay unset and the row is still
                // inserted.
                GoodsSku goodsSku = GoodsDao.getInstance(this).getSkuByBarcode(mRfidInfoDto.getParsedDetail());
                if (goodsSku != null) {
                    mRfidInfoDto.setItemNo(goodsSku.getItemNo());
                    mRfidInfoDto.setSizeNo(goodsSku.getSizeNo());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ClRfidDbManager.getInstance(this).insertData(mRfidInfoDto);
            index++;
        }
    }

    private void initParseResultDialog() {
        parseResultDialog = new UIAlertDialog(this);
        parseResultDialog.setCancelable(false);
        parseResultDialog.setActionButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void showParseResultDialog(int successCount, int failCount) {
        // Builds the summary by joining resource texts with rfidCount and the success and failure
        // counts passed in.
        StringBuffer content = new StringBuffer(getString(R.string.rfidResolveComplete));
        content.append(rfidCount);
        content.append(getString(R.string.rfidResolveSuccess));
        content.append(successCount);
        content.append(getString(R.string.rfidResolveFail));
        content.append(failCount);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(content.toString());
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // In delete mode the collected list is published before the screen closes, just as
                // in the direct-success path.
                if (isDelete) {
                    setResultExtra();
                }
                setResult(Activity.RESULT_OK);
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 根据用户输入、添加删除的数据
     */
    private void addDeleteRfid(String epc, int index) {
        // Both the business-table row and the record-table row for this EPC are deleted before the
        // barcode check, so even unparsable tags are removed but left out of the returned list.
        mBaseRfidDbManager.deleteRfidEpc(orderNo, epc);
        RecordRfidDbManager.getInstance(this).deleteRfidEpc(orderNo, epc);
        String barcode = parseDataList.get(index);
        if (TextUtils.isEmpty(barcode)) {
            return;
        }
        String barcodeStr = barcode.substring(0, barcode.length() - 4);
        String brandNo = ShopUtil.getRfidBrandNo(barcode.substring(barcode.length() - 4, barcode.length()));
        // No CL case is needed, because parseData sends CL through insertClRfidToDB, which never
        // calls this method.
        switch (handleType) {
            case HANDLE_TAKE_DELIVERY:
                TakeDeliveryRfidInfoDto deliveryRfidInfoDto = new TakeDeliveryRfidInfoDto();
                deliveryRfidInfoDto.setEpc(epc);
                deliveryRfidInfoDto.setParsedDetail(barcodeStr);
                deliveryRfidInfoDto.setBrandNo(brandNo);
                deliveryRfidInfoDto.setImportStatus(0);
                deliveryRfidInfoDto.setUploadStatus(0);
                TakeDeliveryParseDataList.add(deliveryRfidInfoDto);
                break;
            case HANDLE_TRANSFER:
                TransferRfidInfoDto transferRfidInfoDto = new TransferRfidInfoDto();
                transferRfidInfoDto.setEpc(epc);
                transferRfidInfoDto.setParsedDetail(barcodeStr);
                transferRfidInfoDto.setBrandNo(brandNo);
                transferRfidInfoDto.setImportStatus(0);
                transferRfidInfoDto.setUploadStatus(0);
                TransferParseDataList.add(transferRfidInfoDto);
                break;
            case HANDLE_INVENTORY:
                RfidRecordDto inventoryRfidInfoDto = new RfidRecordDto();
                inventoryRfidInfoDto.setEpc(epc);
                inventoryRfidInfoDto.setParsedDetail(barcodeStr);
                inventoryRfidInfoDto.setBrandNo(brandNo);
                inventoryRfidInfoDto.setImportStatus(0);
                inventoryRfidInfoDto.setUploadStatus(0);
                InventoryParseDataList.add(inventoryRfidInfoDto);
                break;
            case HANDLE_NOTIFY:
                NotifyRfidInfoDto notifyRfidInfoDto = new NotifyRfidInfoDto();
                notifyRfidInfoDto.setEpc(epc);
                notifyRfidInfoDto.setParsedDetail(barcodeStr);
                notifyRfidInfoDto.setBrandNo(brandNo);
                notifyRfidInfoDto.setImportStatus(0);
                notifyRfidInfoDto.setUploadStatus(0);
                NotifyParseDataList.add(notifyRfidInfoDto);
                break;
            case HANDLE_RETURN_GOODS:
                ReturnGoodsRfidInfoDto returnGoodsRfidInfoDto= new ReturnGoodsRfidInfoDto();
                returnGoodsRfidInfoDto.setEpc(epc);
                returnGoodsRfidInfoDto.setParsedDetail(barcodeStr);
                returnGoodsRfidInfoDto.setBrandNo(brandNo);
                returnGoodsRfidInfoDto.setImportStatus(0);
                returnGoodsRfidInfoDto.setUploadStatus(0);
                ReturnGoodsParseDataList.add(returnGoodsRfidInfoDto);
                break;
        }
    }

    /**
     * The list is stored in the FlashIntentUtils singleton rather than in the result Intent. The
     * list that matches handleType is the one initDate created in delete mode.
     */
    private void setResultExtra() {
        switch (handleType) {
            case HANDLE_TAKE_DELIVERY:
                FlashIntentUtils.getInstance().putExtra(TakeDeliveryParseDataList);
                break;
            case HANDLE_TRANSFER:
                FlashIntentUtils.getInstance().putExtra(TransferParseDataList);
                break;
            case HANDLE_INVENTORY:
                FlashIntentUtils.getInstance().putExtra(InventoryParseDataList);
                break;
            case HANDLE_NOTIFY:
                FlashIntentUtils.getInstance().putExtra(NotifyParseDataList);
                break;
            case HANDLE_RETURN_GOODS:
                FlashIntentUtils.getInstance().putExtra(ReturnGoodsParseDataList);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // rfidHelper may still be null when the screen pauses before reader setup, and the catch
        // absorbs that.
        try {
            rfidHelper.pauseRFID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader and frees the sound pool once the screen is gone.
        try {
            if (rfidHelper != null) {
                rfidHelper.stopRFID();
            }
            if (soundPool != null) {
                soundPool.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Resumes the reader that onPause paused when the screen comes back.
            rfidHelper.reStartRFID(RFIDActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True between a scan-key press that started scanning and its release. The power dialog is
     * also blocked while it is set.
     */
    private boolean mIsScanning = false;//是否正在扫描标志

    /**
     * 扫描键松开，停止扫描
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (MyApplication.MODEL.equals("P90")) {
            // Scanning stops only when a press actually started it, which pairs each stopScan with
            // an earlier startScan.
            if (keyCode == 280 && mIsRfidInitFinished && mIsScanning) {//实体键解码值为280
                stopScan();
                mIsScanning = false;
                return super.onKeyUp(keyCode, event);
            }
            return super.onKeyUp(keyCode, event);
        } else {
            //晶尘实体扫描解码值为261
            if (event.getScanCode() == 261 && mIsRfidInitFinished && mIsScanning) {
                stopScan();
                mIsScanning = false;
                return super.onKeyUp(keyCode, event);
            }
            return super.onKeyUp(keyCode, event);
        }
    }


    /**
     * 开始扫描（RFID）
     */
    private void startScan() {
        try {
            // Casts to the concrete helper using the same MODEL checks that chose it in getDBRfid,
            // so the cast matches the instance. Errors are logged and ignored.
            if (MyApplication.MODEL.equals("SHT") || MyApplication.MODEL.equals("PDA")) {
                ((XbRFIDHelper) rfidHelper).startScan();
            } else if (MyApplication.MODEL.equals("P90")) {
                ((HycRFIDHelper) rfidHelper).startScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束扫描（RFID）
     */
    private void stopScan() {
        try {
            // Same cast and MODEL checks as startScan. A failure leaves the key-up handling to
            // reset mIsScanning anyway.
            if (MyApplication.MODEL.equals("SHT") || MyApplication.MODEL.equals("PDA")) {
                ((XbRFIDHelper) rfidHelper).stopScan();
            } else if (MyApplication.MODEL.equals("P90")) {
                ((HycRFIDHelper) rfidHelper).stopScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置RFID功率弹窗输入
     *
     */
    private void inputTitleDialog() {
        // Only "SHT", "PDA" and "P90" devices have a reader whose power can be changed here.
        if (!isRfidPDA()) {
            showToast("不是RFID设备不能使用此功能！");
            return;
        }
        if (mIsScanning) {
            // While scanning, the power cannot change, and the warning toast appears at most once
            // every 2 seconds.
            if (System.currentTimeMillis() - mClickInputBtnTime >= 2000) {
                mClickInputBtnTime = System.currentTimeMillis();
                showToast(getString(R.string.rfid_setting_hinit_work));
            }
        } else {
            final EditText inputServer = new EditText(this); //输入框
            inputServer.setFocusable(true);
            // Numeric keypad, prefilled with the current power.
            inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputServer.setText("" + mPARA_POWER);
            AlertDialog.Builder builder = new AlertDialog.Builder(this); //创建对话框
            builder.setTitle(R.string.rfid_setting_gl) //设置标题
                    .setView(inputServer) //设置对话框显示的View对象
                    .setNegativeButton(getString(R.string.cannel), null);
            builder.setPositiveButton(getString(R.string.Setting), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    String input = inputServer.getText().toString().trim();
                    if (!TextUtils.isEmpty(input)) {
                        int setPowerData;
                        try {
                            // A number too large for int, such as "99999999999", becomes
                            // Integer.MAX_VALUE, so it fails the range check and shows the range
                            // toast.
                            setPowerData = Integer.parseInt(input);
                        } catch (NumberFormatException e) {
                            setPowerData = Integer.MAX_VALUE;
                        }
                        // Allowed power is 5 to 33 inclusive. Entering the current value only
                        // shows the unchanged toast.
                        if (setPowerData >= 5 && setPowerData <= 33) {
                            if (mPARA_POWER != setPowerData) {
                                mTempPower = setPowerData;
                                // The label updates right away through RFID_POWER. The reader's
                                // own success or failure arrives later through onGetParameters key
                                // 255.
                                mPARA_POWER = setPowerData;
                                rfidHelper.setRfidGL(setPowerData);
                                Message msg = Message.obtain();
                                msg.what = RFID_POWER;
                                mainHandler.sendMessage(msg);
                            } else {
                                showToast(getString(R.string.rfid_setting_hinit_unchange));
                            }
                        } else {
                            showToast(getString(R.string.rfid_setting_hinit_fw));
                        }
                    } else {
                        showToast(getString(R.string.rfid_setting_hinit_null));
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.show();
        }
    }
    /**
     * True only for the three MODEL values that get a reader helper in getDBRfid.
     */
    private boolean isRfidPDA(){
        return MyApplication.MODEL.equals("SHT") || MyApplication.MODEL.equals("PDA") || MyApplication.MODEL.equals("P90");
    }
}
