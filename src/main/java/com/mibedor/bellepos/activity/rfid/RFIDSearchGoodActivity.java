/*
 * Lets the user pick one goods item and then sweeps for RFID tags whose EPC starts with a code
 * built from that item's barcode, beeping and showing signal strength and a running count of
 * distinct matching tags. onActivityResult sets the single target and tranferEpc turns its decimal
 * barcode into a 15-digit hex prefix. initRFID wires one of two reader back ends, picked by the
 * device model, and the start and stop buttons drive it. Tag callbacks match EPCs against that
 * prefix and record hits in currentRfidMap. Results reach the screen either directly or through
 * mainHandler. isRfidPDA must run before any mPdaType switch, because it is what sets mPdaType.
 */
package com.mibedor.bellepos.activity.rfid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.supoin.rfidservice.sdk.DataUtils;
import com.supoin.rfidservice.sdk.ModuleController;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.MyApplication;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.takedelivery.AddGoodsActivity;
import com.mibedor.bellepos.adapter.rfid.RFIDSearchListViewDetailAdapter;
import com.mibedor.bellepos.bean.maindata.GoodsBarcode;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.rfid.RfidSearchBean;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.rfid.rfid.EpcDataBean;
import com.mibedor.bellepos.rfid.rfid.IRFIDHelper;
import com.mibedor.bellepos.rfid.rfid.RFIDHelper;
import com.mibedor.bellepos.rfid.scan.HycRFIDHelper;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for finding one chosen goods item by RFID, with reader power adjustable from the title
 * bar's right button.
 */
public class RFIDSearchGoodActivity extends BaseActivity {
    private TitleBarView titleBarView;
    private Button btnStartInventory;
    private Button btnStopInventory;
    private TextView rfidCountTV;
    private ListView mListView;
    private RFIDSearchListViewDetailAdapter mAdapter;
    /**
     * Holds the search target; onActivityResult clears it and adds exactly one entry, so every tag
     * handler reads index 0 as the item being searched for.
     */
    private volatile List<RfidSearchBean> mItemList = new ArrayList<>();
    private CommonProDialog loadDBDialog;
    private SoundPool soundPool;
    private int soundid;

    private static final int PDA_XB = 1;
    private static final int PDA_HYC_P90 = 2;
    /**
     * Set only as a side effect of isRfidPDA(): PDA_XB, PDA_HYC_P90, or 0 when the model is
     * neither.
     */
    private int mPdaType;
    /********************************* rfid操作相关 *********************************/
    private ModuleController moduleController;
    /**
     * Reader power shown in the settings dialog; starts at 15, the value sent to the PDA_XB reader
     * on connect, and is overwritten whenever a reader reports its power parameter.
     */
    private int mPARA_POWER = 15;
    /**
     * Power the user asked for, kept until the PDA_XB reader confirms the set in onSetParameters,
     * which then copies it into mPARA_POWER.
     */
    private int mTempPower;
    private boolean mIsRfidInitFinished = false;
    /**
     * True between start and stop (or onStop); while set, adding a new target and opening the
     * power dialog are refused.
     */
    private boolean mIsScanning = false;
    /*****************************恒益创************************************/
    private IRFIDHelper mRfidHelper;
    /**
     * Timestamp of the last tag callback that was processed, shared by both reader back ends to
     * drop callbacks that arrive too close together.
     */
    private long mHycSearchCallBackDelay;

    private Dao<GoodsBarcode, String> barcodeDao;

    /**
     * Time of the last throttled hint toast, shared by the start button and the power dialog so
     * each hint shows at most once per 2000 ms.
     */
    long mClickInputBtnTime;

    /**
     * Scratch copy of moduleController.tagList, refilled at the start of each mRunnable pass.
     */
    private List<HashMap<String, String>> mTagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfidsearch_good);
        initTitleView();
        initView();
        initDate();
        // Keeps the display on for the whole search, since a sweep can run long without touches.
        keepScreenLongLight(this);
    }

    @Override
    protected void initView() {
        findViewById(R.id.rfid_search_add).setOnClickListener(this);
        mListView = findViewById(R.id.rfid_search_lv);
        btnStartInventory = findViewById(R.id.rfid_btn_start_scan);
        btnStopInventory = findViewById(R.id.rfid_btn_stop_scan);
        rfidCountTV = findViewById(R.id.rfid_count_tv);
        btnStartInventory.setOnClickListener(this);
        btnStopInventory.setOnClickListener(this);
    }

    /**
     * Order matters: the adapter is bound to the same mItemList instance that onActivityResult
     * later mutates, and the barcode DAO must exist before any target is added. Reader setup
     * failures are caught here so the screen still opens.
     */
    private void initDate() {
        mAdapter = new RFIDSearchListViewDetailAdapter(this, mItemList);
        mListView.setAdapter(mAdapter);
        barcodeDao = DbMainManager.getInstance(getApplicationContext()).getDao(GoodsBarcode.class);
        soundInit();
        try {
            initRFID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void soundInit() {
        // One simultaneous stream is enough because only the match beep plays; a new beep replaces
        // a still-playing one.
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 5);
        soundid = soundPool.load(this, R.raw.scan_new, 1);
    }

    private void sound() {
        Log.i("tag", "播放了声音");
        // Full volume on both channels, priority 0, no loop, normal playback rate.
        soundPool.play(soundid, 1, 1, 0, 0, 1);
    }

    protected void initTitleView() {
        titleBarView = findViewById(R.id.rfid_search_head).findViewById(R.id.title_bar);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitleText(getString(R.string.rfid_search_title_text));
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBarView.setBtnRightText(R.string.Setting);
        titleBarView.setBtnRightOnclickListener(this);
    }

    @Override
    protected void click(View v) {
        // isRfidPDA() also refreshes mPdaType, so every action below sees the current device type;
        // on other models each button only shows a "not supported" hint.
        if (isRfidPDA() > 0) {
            switch (v.getId()) {
                case R.id.rfid_search_add:
                    if (!mIsScanning) {
                        Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
                        intent.setAction("rfid_search_goods");
                        // Request code 999 is the one onActivityResult handles to set the search
                        // target.
                        startActivityForResult(intent, 999);
                    } else {
                        showToast(getString(R.string.rfid_setting_hinit_work));
                    }

                    break;
                case R.id.rfid_btn_start_scan: {
                    // A sweep needs a target; without one the hint toast is throttled to once per
                    // 2000 ms.
                    if (mItemList != null && mItemList.size() > 0) {
                        mIsScanning = true;
                        // Each sweep starts with an empty hit map, so the tag count restarts at
                        // zero.
                        currentRfidMap.clear();
                        switch (mPdaType) {
                            case PDA_XB:
                                moduleController.moduleInventoryTag();
                                // The tag list is cleared after starting inventory so readings
                                // from a previous sweep are not counted again.
                                moduleController.tagList.clear();
                                mTagList.clear();
                                break;
                            case PDA_HYC_P90:
                                ((HycRFIDHelper) rfidHelper).startScan(true);
                                break;
                        }
                        btnStartInventory.setEnabled(false);
                        btnStopInventory.setEnabled(true);
                    } else {
                        if (System.currentTimeMillis() - mClickInputBtnTime >= 2000) {
                            mClickInputBtnTime = System.currentTimeMillis();
                            showToast(getString(R.string.rfid_search_hinit_add));
                        }

                    }
                    break;
                }
                case R.id.rfid_btn_stop_scan: {
                    mIsScanning = false;
                    switch (mPdaType) {
                        case PDA_XB:
                            moduleController.moduleStopInventoryTag();
                            // Drops any pending mRunnable pass so no list update runs after the
                            // reader stops.
                            handler.removeCallbacks(mRunnable);
                            break;
                        case PDA_HYC_P90:
                            ((HycRFIDHelper) rfidHelper).stopScan();
                            break;
                    }
                    btnStartInventory.setEnabled(true);
                    btnStopInventory.setEnabled(false);
                    break;
                }
                case R.id.title_btn_right: {
                    inputTitleDialog();
                    break;
                }

            }
        } else {
            showToast(getString(R.string.rfid_search_hinit_not));

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 999: {
                    // The picker hands its selection over through FlashIntentUtils rather than the
                    // Intent; only a selection of exactly one SKU is accepted, anything else
                    // leaves the current target unchanged.
                    List<GoodsSku> isCheckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
                    if (isCheckedGoodsSkus != null && isCheckedGoodsSkus.size() == 1) {

                        GoodsSku sku = isCheckedGoodsSkus.get(0);

                        try {
                            // Prefers the first GoodsBarcode row stored for this SKU id and falls
                            // back to the SKU's own barcode when none exist.
                            List<GoodsBarcode> goodsBarcodeList = barcodeDao.queryBuilder().where().eq("skuId", sku.getId()).query();
                            RfidSearchBean item = new RfidSearchBean();
                            item.setSku(isCheckedGoodsSkus.get(0));
                            // Signal starts as a "none" marker until a matching tag reports an
                            // RSSI.
                            item.setSignal("无");
                            if (goodsBarcodeList != null && goodsBarcodeList.size() > 0) {
                                item.setRfid_barcode(tranferEpc(goodsBarcodeList.get(0).getBarcode().trim()));
                            } else {
                                item.setRfid_barcode(tranferEpc(sku.getBarcode().trim()));
                            }
                            // Replacing rather than appending keeps at most one target, which the
                            // tag handlers rely on when they read index 0.
                            mItemList.clear();
                            mItemList.add(item);
                            mAdapter.notifyDataSetChanged();

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }


                    }


                    break;
                }
            }
        }
    }

    /**
     * Builds the hex prefix that matching EPCs must start with. The decimal barcode becomes
     * binary, left-padded to 44 bits, then gets the fixed 14-bit header in front and two zero bits
     * behind, giving 60 bits, or 15 hex digits. Example: "5" becomes 101, padded to 44 bits; with
     * header and tail that is 0xFC00000000014, padded to "00FC00000000014". Empty input returns
     * null. Non-decimal text makes the BigInteger constructor throw NumberFormatException.
     */
    private String tranferEpc(String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return null;
        } else {
            BigInteger bigint = new BigInteger(barcode,10);
            StringBuilder barcode_2 = new StringBuilder(bigint.toString(2));
            // If the barcode needs more than 44 bits, size is negative, no padding is added and
            // the result runs past 15 hex digits.
            int size = 44 - barcode_2.length();
            for (int i = 1;i <= size;i++){
                barcode_2.insert(0,"0");
            }
            barcode_2.insert(0,"00000000111111");
            barcode_2.append("00");
            BigInteger bigint1 = new BigInteger(barcode_2.toString(),2);

            StringBuilder barcode_16 = new StringBuilder(bigint1.toString(16));
            // BigInteger drops leading zeros, and the header's top eight zero bits always produce
            // two leading zero hex digits, so they are restored here.
            size = 15 - barcode_16.length();
            for (int i = 1;i <= size;i++){
                barcode_16.insert(0,"0");
            }
            return barcode_16.toString().toUpperCase();
        }

    }

    /********************************** rfid *********************************/

    Handler handler = new Handler();
    /**
     * One pass over the latest PDA_XB tag snapshot. Only 32-character EPCs count. A tag already in
     * currentRfidMap is a hit; a new one is recorded only if it starts with the target's prefix. A
     * pass with any hit beeps once and shows the strongest RSSI seen among the hits. For example,
     * hits at -60 and -45 display -45.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mTagList.clear();
            mTagList.addAll(moduleController.tagList);
            Log.e("RFID", "tagList:" + mTagList.size());
            if (mItemList != null && mItemList.size() > 0) {
                RfidSearchBean item = mItemList.get(0);
                boolean isNeedSound = false;
                // -200 serves as a floor below any reading, so the first hit always replaces it.
                float min_rssi = -200;
                for (HashMap<String, String> map : mTagList) {
                    String epcTid = map.get("epcTid").toUpperCase();
                    String rssi = map.get("rssi");
                    if (!TextUtils.isEmpty(epcTid) && epcTid.length() == 32) {
                        if (currentRfidMap.containsKey(epcTid)) {
                            isNeedSound = true;
                            float rssi_float = Float.parseFloat(rssi);
                            if (min_rssi < rssi_float) {
                                min_rssi = rssi_float;
                            }
                            Log.e("RFID", "已存在：" + rssi);
                        } else {
                            RFIDHelper.getInstance().parseData(epcTid);
                            boolean isHave = epcTid.startsWith(item.getRfid_barcode());
                            if (isHave) {
                                isNeedSound = true;
                                currentRfidMap.put(epcTid, rssi);
                                float rssi_float = Float.parseFloat(rssi);
                                if (min_rssi < rssi_float) {
                                    min_rssi = rssi_float;
                                }
                                Log.e("RFID", "不已存在：" + rssi);
                            }
                        }
                    }
                }
                if (isNeedSound) {
                    sound();
                    item.setRssi(min_rssi);
                    item.setSignal("" + item.getRssi());
                }
            }
            // The count is the number of distinct matching EPCs since the last start.
            rfidCountTV.setText("标签数量  " + currentRfidMap.size());
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows a non-cancelable progress dialog and connects the reader for the current mPdaType. The
     * dialog is closed later by a reader callback, not here.
     */
    private void initRFID() throws Exception {
        if (isRfidPDA() > 0) {
            loadDBDialog = new CommonProDialog(RFIDSearchGoodActivity.this);
            loadDBDialog.setCancelable(false);
            loadDBDialog.setTitle(getString(R.string.Rfid_Init_Ing));
            loadDBDialog.show();
            if (mPdaType == PDA_XB) {
                moduleController = ModuleController.getInstance(this, new ModuleController.DataListener() {
                    @Override
                    public void onServiceStarted() {
                        super.onServiceStarted();
                    }

                    @Override
                    public void onError() {
                        showToast("RFID异常");
                    }

                    @Override
                    public void onConnect(boolean isSuccess) {
                        Log.d("Inventory_create", "onConnect() ---- " + isSuccess);
                        if (isSuccess) {
                            showToast("RFID初始化成功");
                            try {
                                // After connecting, the reader's own beep is turned off, since the
                                // app plays its own sound, and power parameter 0 is set to 15. The
                                // short sleeps space the two commands apart. The progress dialog
                                // stays open until the reader answers that set in onSetParameters.
                                moduleController.moduleSetBeep(false);
                                Thread.sleep(50);
                                moduleController.moduleSetParameters(0, 15);
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } else {
                            showToast("RFID初始化失败");
                            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                                loadDBDialog.dismiss();
                                loadDBDialog = null;
                            }
                        }
                    }

                    @Override
                    public void onDisConnect(boolean isSuccess) {
                        Log.d("Inventory_create", "onDisConnect() ----" + isSuccess);
                    }

                    @Override
                    public void onInventoryTag(byte[] epcTid, final byte[] epc, byte[] tid, byte[] pc, byte count, final float rssi, final float freq) {
                        super.onInventoryTag(epcTid, epc, tid, pc, count, rssi, freq);
                        Log.e("RFID", "onInventoryTag()::" + rssi);
                        // Callbacks arriving within 2 ms of the last processed one are skipped.
                        // For example, with the last one at t=1000, one at 1002 is dropped and one
                        // at 1003 is handled.
                        if (System.currentTimeMillis() - mHycSearchCallBackDelay > 2) {
                            mHycSearchCallBackDelay = System.currentTimeMillis();
                            String epcStr = DataUtils.byteToHexStr(epcTid).toUpperCase();
                            if (!TextUtils.isEmpty(epcStr) && epcStr.length() == 32) {
                                RfidSearchBean item = mItemList.get(0);
                                boolean isNeedSound = false;
                                if (currentRfidMap.containsKey(epcStr)) {
                                    isNeedSound = true;
                                } else {
                                    boolean isHave = epcStr.startsWith(item.getRfid_barcode());
                                    if (isHave) {
                                        isNeedSound = true;
                                        // In this path the map value is the float RSSI, while the
                                        // other paths store the RSSI string.
                                        currentRfidMap.put(epcStr, rssi);
                                    }
                                }
                                if (isNeedSound) {
                                    sound();
                                    // Unlike the list paths, this shows the RSSI of the single tag
                                    // just read, not a maximum.
                                    item.setRssi(rssi);
                                    item.setSignal("" + item.getRssi());
                                    rfidCountTV.setText("标签数量  " + currentRfidMap.size());
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onInventoryNewTag(byte[] epcTid, final byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
                        super.onInventoryNewTag(epcTid, epc, tid, pc, count, rssi, freq);
                    }

                    @Override
                    public void onSetBeep() {
                        super.onSetBeep();
                    }

                    @Override
                    public void onGetParameters(int paraKey, int paraValue) {
                        super.onGetParameters(paraKey, paraValue);
                        switch (paraKey) {
                            case 0:
                                mPARA_POWER = paraValue;
                                break;
                        }
                    }

                    @Override
                    public void onSetParameters(int paraKey, boolean isSuccess) {
                        super.onSetParameters(paraKey, isSuccess);
                        switch (paraKey) {
                            case 0:
                                // The first power set after connect is the one issued in
                                // onConnect; while the progress dialog is still open, its only
                                // effect is to close it. Later sets come from the user dialog, and
                                // only a successful one commits mTempPower.
                                if (loadDBDialog != null && loadDBDialog.isShowing()) {
                                    loadDBDialog.dismiss();
                                    loadDBDialog = null;
                                } else {
                                    if (isSuccess) {
                                        RFIDSearchGoodActivity.this.showToast(getString(R.string.rfid_setting_hinit_gl_success));
                                        mPARA_POWER = mTempPower;
                                    } else {
                                        RFIDSearchGoodActivity.this.showToast(getString(R.string.rfid_setting_hinit_gl_fail));

                                    }
                                }
                                break;
                        }
                    }
                });
            } else if (mPdaType == PDA_HYC_P90) {
                rfidHelper = HycRFIDHelper.getInstance();
                ((HycRFIDHelper)rfidHelper).setSearch(true);
                rfidHelper.startRFID(this);
                rfidHelper.setListener(new IRFIDHelper.RXListener() {
                    @Override
                    public void onInventoryTag(String epc) {
                    }

                    @Override
                    public void onInventoryTagSaarchList(final List<EpcDataBean> list) {
                        try {
                            // Same throttle as the PDA_XB path but with a 3 ms gap. Matching and
                            // picking the maximum RSSI run here; the beep and the list refresh go
                            // to the main thread through RFID_ONGOING_LIST.
                            if (System.currentTimeMillis() - mHycSearchCallBackDelay > 3) {
                                mHycSearchCallBackDelay = System.currentTimeMillis();
                                if (list != null && list.size() > 0) {
                                    EpcDataBean data = list.get(0);
                                    RfidSearchBean item = mItemList.get(0);
                                    boolean isNeedSound = false;
                                    float min_rssi = -200;
                                    for (EpcDataBean map : list) {
                                        String epcTid = map.getEPC().toUpperCase();
                                        String rssi = map.getRSSI();
                                        if (!TextUtils.isEmpty(epcTid) && epcTid.length() == 32) {
                                            if (currentRfidMap.containsKey(epcTid)) {
                                                isNeedSound = true;
                                                float rssi_float = Float.parseFloat(rssi);
                                                if (min_rssi < rssi_float) {
                                                    min_rssi = rssi_float;
                                                }
                                                Log.e("RFID", "已存在：" + rssi);
                                            } else {
                                                boolean isHave = epcTid.startsWith(item.getRfid_barcode());
                                                if (isHave) {
                                                    isNeedSound = true;
                                                    currentRfidMap.put(epcTid, rssi);
                                                    float rssi_float = Float.parseFloat(rssi);
                                                    if (min_rssi < rssi_float) {
                                                        min_rssi = rssi_float;
                                                    }
                                                    Log.e("RFID", "不已存在：" + rssi);
                                                }
                                            }
                                        }
                                    }
                                    if (isNeedSound) {
                                        item.setRssi(min_rssi);
                                        item.setSignal("" + item.getRssi());
                                        Message msg = Message.obtain();
                                        msg.obj = data;
                                        msg.what = RFID_ONGOING_LIST;
                                        mainHandler.sendMessage(msg);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("RFID", "onInventoryTagList(List<String> list)报错:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onInventoryTagList(List<String> list) {

                    }

                    @Override
                    public void onConnect(boolean isSuccess) {
                        // Marks setup finished whether or not the connect succeeded; the result
                        // itself is shown as a toast through RFID_INIT.
                        mIsRfidInitFinished = true;
                        if (loadDBDialog != null && loadDBDialog.isShowing()) {
                            loadDBDialog.dismiss();
                        }
                        Message msg = Message.obtain();
                        msg.what = RFID_INIT;
                        msg.obj = isSuccess;
                        mainHandler.sendMessage(msg);
                    }

                    @Override
                    public void onGetParameters(int type, int data) {
                        Message msg = Message.obtain();

                        // Type 0 reports the current power and updates mPARA_POWER; type 0xff
                        // reports the result of a set, with data 1 meaning success, as read by
                        // RFID_POWER_SET.
                        switch (type) {
                            case 0:
                                mPARA_POWER = data;
                                msg.what = RFID_POWER;
                                mainHandler.sendMessage(msg);
                                break;
                            case 0xff:
                                msg.what = RFID_POWER_SET;
                                msg.arg1 = data;
                                mainHandler.sendMessage(msg);
                                break;
                        }
                    }

                    @Override
                    public void onInventoryTagEnd() {
                        Message msg = Message.obtain();
                        msg.what = RFID_COMPLETED;
                        mainHandler.sendMessage(msg);
                    }
                });
            }
        } else {
            showToast(getString(R.string.rfid_search_hinit_not));

        }

    }

    /********************************* 常量 *********************************/
    private static final int RFID_ONGOING = 0x01;//rfid 任务正在进行当中
    private static final int RFID_COMPLETED = 0x02;//rfid 任务完成了
    private static final int RFID_ONGOING_LIST = 0x03;//rfid 任务正在进行当中，刷新列表
    private static final int RFID_INIT = 0x04;//rfid 初始化
    private static final int RFID_POWER = 0x05;//rfid 增益
    private static final int RFID_POWER_SET = 0x06;//rfid 增益设置结果

    /***************** handler ****************************/
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RFID_ONGOING_LIST: {
                    try {
                        sound();
                        rfidCountTV.setText("标签数量  " + currentRfidMap.size());
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("RFID", "mainHandler.RFID_ONGOING_LIST报错:" + e.getMessage());

                    }
                    break;
                }

                case RFID_INIT: {
                    Boolean isSuccess = (Boolean) msg.obj;
                    if (isSuccess) {
                        showToast("RFID初始化成功");
                    } else {
                        showToast("RFID初始化失败");
                    }
                    break;
                }
                case RFID_POWER_SET: {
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

    /**
     * Adds FLAG_KEEP_SCREEN_ON to the given activity's window.
     */
    public static void keepScreenLongLight(Activity activity) {
        boolean isOpenLight = true;
        Window window = activity.getWindow();
        if (isOpenLight) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Distinct matching EPCs found in the current sweep, mapped to an RSSI; start clears it and
     * its size is the displayed tag count.
     */
    private HashMap currentRfidMap = new HashMap();

    @Override
    protected void onDestroy() {
        // Shuts the reader down for the active type and frees the sound pool; exceptions are only
        // logged so teardown always finishes.
        super.onDestroy();
        try {
            switch (mPdaType) {
                case PDA_XB:
                    if (moduleController != null) {
                        moduleController.close();
                    }
                    break;
                case PDA_HYC_P90:
                    rfidHelper.stopRFID();
                    break;
            }
            if (soundPool != null) {
                soundPool.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        Log.d("InventoryFragment", "onStop()");
        super.onStop();
        // Scanning is stopped whenever the screen leaves view, so the reader does not keep
        // sweeping in the background; onResume then re-enables only the start button.
        mIsScanning = false;
        try {
            switch (mPdaType) {
                case PDA_XB:
                    if (moduleController != null) {
                        moduleController.moduleStopInventoryTag();
                        handler.removeCallbacks(mRunnable);
                    }
                    break;
                case PDA_HYC_P90:
                    if (rfidHelper != null) {
                        ((HycRFIDHelper) rfidHelper).stopScan();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Log.d("InventoryFragment", "onResume()");
        super.onResume();
        btnStartInventory.setEnabled(true);
        btnStopInventory.setEnabled(false);
    }

    private void inputTitleDialog() {
        if (isRfidPDA() > 0) {
            if (mIsScanning) {
                if (System.currentTimeMillis() - mClickInputBtnTime >= 2000) {
                    mClickInputBtnTime = System.currentTimeMillis();
                    showToast(getString(R.string.rfid_setting_hinit_work));
                }
            } else {
                final EditText inputServer = new EditText(this);
                inputServer.setFocusable(true);
                inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Prefills the field with the last known reader power.
                inputServer.setText("" + mPARA_POWER);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.rfid_setting_gl).setView(
                        inputServer).setNegativeButton(
                        getString(R.string.cannel), null);
                builder.setPositiveButton(getString(R.string.Setting),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface di,
                                                int i) {
                                String input = inputServer.getText()
                                        .toString().trim();
                                if (!TextUtils.isEmpty(input)) {
                                    int setPowerData;
                                    try {
                                        setPowerData = Integer.parseInt(input);
                                    } catch (NumberFormatException e) {
                                        // Unparsable input such as an overflowing number maps to
                                        // Integer.MAX_VALUE, which falls outside 5 to 33 and so
                                        // gets the range hint.
                                        setPowerData = Integer.MAX_VALUE;
                                    }
                                    if (setPowerData >= 5 && setPowerData <= 33) {
                                        // Sending the current power again is skipped with an
                                        // "unchanged" hint.
                                        if (mPARA_POWER != setPowerData) {
                                            mTempPower = setPowerData;
                                            switch (mPdaType) {
                                                case PDA_XB:
                                                    moduleController.moduleSetParameters(0, setPowerData);
                                                    break;
                                                case PDA_HYC_P90:
                                                    // For PDA_HYC_P90 the outcome arrives in
                                                    // onGetParameters as type 0xff and is shown through
                                                    // RFID_POWER_SET.
                                                    rfidHelper.setRfidGL(setPowerData);
                                                    break;
                                            }

                                        } else {
                                            showToast(getString(R.string.rfid_setting_hinit_unchange));
                                        }

                                    } else {
                                        showToast(getString(R.string.rfid_setting_hinit_fw));

                                    }
                                } else {
                                    showToast(getString(R.string.rfid_setting_hinit_null));

                                }
                                SensorsDataAutoTrackHelper.trackDialog(di, i);
                            }
                        });
                builder.show();
            }
        } else {
            showToast(getString(R.string.rfid_search_hinit_not));

        }
    }

    protected IRFIDHelper rfidHelper;

    /**
     * Maps MyApplication.MODEL to a reader type: "SHT" or "PDA" give PDA_XB, "P90" gives
     * PDA_HYC_P90, anything else gives 0. It stores the result in mPdaType and returns it, so a
     * positive value means RFID is supported.
     */
    private int isRfidPDA() {
        if (MyApplication.MODEL.equals("SHT") || MyApplication.MODEL.equals("PDA")) {
            //芯伯
            mPdaType = PDA_XB;
        } else if (MyApplication.MODEL.equals("P90")) {
            mPdaType = PDA_HYC_P90;
        } else {
            mPdaType = 0;
        }
        return mPdaType;
    }
}
