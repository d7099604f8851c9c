/*
 * Runs a stock-count session for one count bill taken from the launching intent: tags are read
 * through a Bluetooth LE reader, then the gathered per-SKU totals are written into the bill's
 * detail rows. On creation it loads sounds and builds a BluetoothLeClass wired to the inner
 * BLEHandler. It then starts a device scan, whose found or not-found result arrives through
 * MyBroadcastReceiver, and a key update, whose outcome comes back through a second instance of
 * that receiver. Reader events reach BLEHandler as messages that refresh the on-screen counts read
 * from DatabaseAccess. The import dialog reads per-SKU counts, maps each barcode to a GoodsSku of
 * the bill's brands, and adds the quantity to a matching or new BillCheckstkDtlDto row. A counter
 * shared by startProgress and dismissProgress keeps the progress dialog open until every started
 * wait has been matched.
 */
package com.mibedor.bellepos.activity.inventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbeno.rfid.dbs.DatabaseAccess;
import com.zenbeno.rfid.javabeans.InventoryInfo;
import com.zenbeno.rfid.util.BluetoothLeClass;
import com.zenbeno.rfid.utils.PswKeyUtils;
import com.zenbeno.rfid.utils.TagReadUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.SystemUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.inventory.InventoryRecordDto;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.RoundProgressBar3;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 功能描述：蓝牙盘点页面
 */
public class InventoryBLECountingActivity extends BaseActivity {
    /**
     * Hold the two most recent imported entries, newest in record1, as filled by
     * updateScanHistory.
     */
    private TextView record1, record2;
    private String matchDeviceName;// 设备名称
    /**
     * Set from the found-device broadcast, and written into deviceName when the handler gets the
     * connected message.
     */
    private String matchDeviceAddress;// 设备地址
    /**
     * soundId is played for a newly seen tag (message 1), soundId1 for message 4 and soundId3 for
     * message 5.
     */
    private int soundId;
    private int soundId1;
    private int soundId3;
    /**
     * Running total shown under the ring: it starts as the sum of realQty over the bill's detail
     * rows loaded in initData, and grows by each quantity that import adds through
     * updateRoundProgressBar.
     */
    private long total = 0;
    private String billNo;
    private String mAssistantName;
    private BillCheckstkDto bill;
    /**
     * Fixed group and location values, sent to the reader on connect and used as groupNo and
     * locationNo both to match and to create detail rows; group must stay parseable as an int
     * because it goes through Integer.parseInt.
     */
    private String group = "1";
    private String location = "1";
    /**
     * The first two actions are listened for during a device scan and the last two during a key
     * update; MyBroadcastReceiver compares each incoming action against these fields.
     */
    private String str_action_dev_found = "cn.abel.action.broadcast.Found";
    private String str_action_dev_not_found = "cn.abel.action.broadcast.NotFound";
    private String str_action_update_successed = "cn.abel.action.broadcast.UpdateSuccessed";
    private String str_action_update_unSuccessed = "cn.abel.action.broadcast.UpdateUnsuccessed";
    /**
     * Two instances of one class: this one is registered only for scan results, the next only for
     * key-update results; onReceive picks which one to unregister from the action it got.
     */
    private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
    private MyBroadcastReceiver keyBroadcastReceiver = new MyBroadcastReceiver();
    /**
     * These flags guard every unregisterReceiver call, so a receiver is unregistered only while
     * its flag says it is registered.
     */
    private boolean isRegister = false;
    private boolean isKeyRegister = false;
    private BluetoothLeClass mBluetoothLeClass = null;
    private BLEHandler mBLEHandler;
    private SoundPool soundpool = null;
    /**
     * Tags already seen in this session; BLEHandler checks each read against this list so the
     * sound and count refresh happen once per tag, and importData replaces it with an empty list
     * once count reaches zero.
     */
    private List<InventoryInfo> list_inventory = new ArrayList<InventoryInfo>();
    /**
     * count is the number of stored tag records for the bill and gates the import button, which
     * then counts it down; count_null is the number of stored empty-tag records.
     */
    private int count = 0;
    private int count_null = 0;
    private DatabaseAccess databaseAccess;
    private TextView deviceName;
    private RoundProgressBar3 roundProgressBar;
    private ProgressDialog mProgressDialog;
    private Dao detailDao;
    private Dao recordDao;
    private TextView countTv;
    private TextView nullCountTv;
    private List<String> historyList;
    private BarcodeScanCommon barcodeScanCommon;
    private Map<String, ShopBrand> mOrderUnitMap;
    private Dao<ShopBrand, Integer> shopBrandDao;
    private String shopNo;
    /**
     * Quantity imported so far, computed as the progress dialog's max minus the remaining count.
     */
    private int reloadSize = 0;
    private String mImei = "";

    /**
     * Number of startProgress calls not yet matched by dismissProgress.
     */
    private int progressCount = 0;

    // 表示是否是正常断开
    private boolean isDisconnect = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_inventory_ble_counting);
        // The bill is required: billNo and almost every later step read it, so a missing extra
        // ends the screen before anything else is set up.
        bill = (BillCheckstkDto) getIntent().getSerializableExtra("data");
        if (bill == null) {
            finish();
            return;
        }
        billNo = bill.getBillNo();
        // finish() only schedules closing, so the lines after this if/else (assistant name, IMEI,
        // scanner) still run when BLE is missing.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.noBle);
            finish();
        } else {
            // initTitleView reads bill, and initView must run before initBLEData and initData
            // because their callbacks and initData itself write to roundProgressBar, countTv and
            // nullCountTv.
            initTitleView();
            initView();
            initBLEData();
            initData();
        }

        mAssistantName = PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", "-");
        mImei = SystemUtils.getIMEI(getApplicationContext());
        try {
            // The scanner is built with its own error catch (Error, not Exception), so a device
            // without the scan hardware only gets a toast; its results are routed to
            // resultListener.
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        TextView more = (TextView) findViewById(R.id.more);
        more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        more.getPaint().setAntiAlias(true);
        more.setOnClickListener(this);

        roundProgressBar = (RoundProgressBar3) findViewById(R.id.roundProBar);
        roundProgressBar.setUpTextSize(16);
        roundProgressBar.setDownTextSize(16);
        roundProgressBar.setTextColor(0xffff8800);
        deviceName = (TextView) findViewById(R.id.deviceName);
        record1 = (TextView) findViewById(R.id.record1);
        record2 = (TextView) findViewById(R.id.record2);
        countTv = (TextView) findViewById(R.id.count);
        nullCountTv = (TextView) findViewById(R.id.count_null);
        // Both this button and the import view use this activity as listener, and click(View)
        // below handles their ids.
        Button connectBtn = (Button) findViewById(R.id.connectBtn);
        View importData = findViewById(R.id.importData);
        connectBtn.setOnClickListener(this);
        importData.setOnClickListener(this);
        TextView billNoTv = (TextView) findViewById(R.id.billNo);
        billNoTv.setText(billNo);
    }

    @Override
    protected void initTitleView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        bill.getCheckAgain();
        // The title follows the bill's check-again mode; any value other than the four constants
        // falls back to the generic scan title.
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
        // The right button triggers a key update, handled in click.
        titleBarView.setBtnRightText(R.string.updateKey);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightOnclickListener(this);

    }

    private void initBLEData() {
        /** new一个SoundPoll实例，参数为最大声音数量、流类型和质量 */
        soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        /** 加载音频，返回声音ID */
        soundId = soundpool.load(this, R.raw.sound1, 1);
        // Loaded up front so the handler can play them at once when the matching reader messages
        // arrive.
        soundId1 = soundpool.load(this, R.raw.sound2, 1);
        soundId3 = soundpool.load(this, R.raw.rem_sound, 1);
        // The handler is created on the main thread here, so reader messages delivered to it run
        // on the UI thread where the views can be touched.
        mBLEHandler = new BLEHandler();
        mBluetoothLeClass = new BluetoothLeClass(this, mBLEHandler);
        // initBluetooth (when BLE init succeeds) and updateKey (when a network is available) each
        // call startProgress, so the progress dialog stays up until both receivers and initData's
        // task have answered.
        initBluetooth();
        updateKey();

    }

    private void initData() {
        // Matched by dismissProgress in doInUI once the background sum is done.
        startProgress();
        // Runs first so mOrderUnitMap is ready for addGoods; if the shop's brands do not cover the
        // bill, it shows a dialog that closes the screen.
        getOrderUnitDatas();
        databaseAccess = DatabaseAccess.getInstance(this);
        detailDao = DbManager.getInstance(this).getDao(BillCheckstkDtlDto.class);
        recordDao = DbManager.getInstance(this).getDao(InventoryRecordDto.class);
        // With a max of Integer.MAX_VALUE the ring effectively never fills; it serves as a running
        // counter display.
        roundProgressBar.setMax(Integer.MAX_VALUE);
        // 查询已盘数量
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInUI(Object obj, Integer what) {
                dismissProgress();
                if (obj != null) {
                    // For example, detail rows with realQty 3 and 5 give total 8, and
                    // updateRoundProgressBar(0) only redraws both texts with that total and the
                    // current progress.
                    total = (Integer) obj;
                    updateRoundProgressBar(0);
                }
            }

            @Override
            public void doInBackground() {
                int storeCount = 0;
                try {
                    List<BillCheckstkDtlDto> billDetails = InventoryDao.getInstance(getApplicationContext()).getCheckDetailList(bill);
                    for (BillCheckstkDtlDto billCheckstkDtlDto : billDetails) {
                        storeCount += billCheckstkDtlDto.getRealQty();
                    }
                    Logger.d(TAG, "storeCount=" + storeCount);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                transfer(storeCount, -400);
            }

        });

        // Both counts are read on the UI thread; any exception resets both to 0 so the labels and
        // the import check still get a number.
        try {
            count=(int)databaseAccess.getDataNumWithInventoryNum(billNo);
            count_null=(int)databaseAccess.geEmptyTagtDataNumWithInventoryNum(billNo);
        } catch (Exception e) {
            count=0;
            count_null=0;
        }
        countTv.setText(String.valueOf(count));
        nullCountTv.setText(String.valueOf(count_null));
    }

    private void updateKey() {
        // Without a network nothing happens here: no receiver, no progress and no message, so
        // callers that want a toast must check first, as click does.
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            startProgress();
            // The receiver is registered before the update starts so its result broadcast is not
            // missed; its success or failure branch unregisters it and calls dismissProgress.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(str_action_update_successed);
            intentFilter.addAction(str_action_update_unSuccessed);
            registerReceiver(keyBroadcastReceiver, intentFilter);
            isKeyRegister = true;
            PswKeyUtils pswKeyUtils = PswKeyUtils.getInstance(this);
            pswKeyUtils.UpdatePswkeyInfo();
        }
    }

    private void initBluetooth() {
        // On success the device scan starts; otherwise a dialog offers to retry, which calls this
        // method again, or to close the screen.
        boolean result = mBluetoothLeClass.bluetoothInit(getApplicationContext());
        if (result == true) {
            connectBluetooth();
        } else {
            showBluetoothDialog();
        }
    }

    private void connectBluetooth() {
        startProgress();
        // The receiver is registered before the scan starts; either the found or the not-found
        // broadcast unregisters it and calls dismissProgress, balancing the startProgress above.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(str_action_dev_found);
        intentFilter.addAction(str_action_dev_not_found);
        registerReceiver(myBroadcastReceiver, intentFilter);
        isRegister = true;
        mBluetoothLeClass.scanLeDevice(true, 5000);
    }

    /**
     * 显示蓝牙开启对话框
     */
    private void showBluetoothDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.openBluetoothLeTitle)).setMessage(getString(R.string.reconnectBluetoothLeTitle))
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Retry runs initBluetooth again, which may show this same dialog again if
                        // init still fails.
                        initBluetooth();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                    }
                }).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int whichButton) {
                // The confirm button leaves the screen, since counting cannot go on without
                // Bluetooth.
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
            }
        });
        alertDialog.create().show();
    }

    /**
     * 更新扫描后进度条
     *
     * @param num
     */
    private void updateRoundProgressBar(int num) {
        // Progress and total both grow by num; for example, with progress 10, total 50 and num 3
        // the ring shows current 13 and total 53.
        long progress = roundProgressBar.getProgress() + num;
        roundProgressBar.setUpText(getResString(R.string.current) + progress);
        roundProgressBar.setProgress(progress);
        total = total + num;
        roundProgressBar.setDownText(getResString(R.string.total) + total);

    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                    updateKey();
                } else {
                    showToast(getResString(R.string.netError));
                }
                break;
            case R.id.connectBtn:// 连接设备按钮
                // The label equals the noConnect text only when no reader is connected; then a
                // scan starts directly, otherwise the user is asked before the current link is
                // dropped.
                if (deviceName == null || deviceName.getText() == null
                        || deviceName.getText().toString().equals(getResString(R.string.noConnect))) {
                    initBluetooth();
                } else {
                    showReconnectDialog();
                }
                break;
            case R.id.importData:
                // Import needs at least one stored tag record for the bill.
                if (count < 1) {
                    showToast(getResString(R.string.importDataNull));
                    return;
                } else {
                    showImportDialog();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner may be null when its construction failed in onCreate.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only if still registered, since a delivered result already
        // unregisters it.
        if (isRegister == true) {
            unregisterReceiver(myBroadcastReceiver);
        }
        if (isKeyRegister == true) {
            unregisterReceiver(keyBroadcastReceiver);
            isKeyRegister = false;
        }
        if (mBluetoothLeClass != null) {
            // The flag is set before disconnecting so the handler's disconnect message takes the
            // quiet branch instead of offering a reconnect dialog.
            isDisconnect = true;
            mBluetoothLeClass.disconnect();
        }
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause so the scanner stops with the screen.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    private class BLEHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:// 设备UID
                    String str_uid = (String) msg.obj;
                    System.out.println("str_id: " + str_uid);
                    break;
                case 1:// 获取SKU
                    InventoryInfo inventoryInfo = (InventoryInfo) msg.obj;
                    System.out.println("获取SKU: " + inventoryInfo.getSku() + "  " + inventoryInfo.getBrandCode() + "  "
                            + inventoryInfo.getInventoryNum());
                    // A tag already in list_inventory is ignored; a new one plays a sound, is
                    // remembered, and count is re-read from the database rather than incremented,
                    // so the label matches the stored records.
                    boolean isExist = TagReadUtils.InventoryExist(inventoryInfo, list_inventory);
                    if (!isExist) {
                        soundpool.play(soundId, 1, 1, 0, 0, 1);
                        list_inventory.add(inventoryInfo);
                        try {
                            count=(int)databaseAccess.getDataNumWithInventoryNum(billNo);
                        } catch (Exception e) {
                            count=0;
                        }
                        countTv.setText(String.valueOf(count));
                    }
                    break;
                case 2:// 连接成功
                    showToast(getString(R.string.luetoothLeSuccess));
                    // On connect the reader address is shown, and the bill number, group and
                    // location are passed to TagReadUtils.
                    deviceName.setText(matchDeviceAddress);
                    TagReadUtils tagReadUtils = TagReadUtils.getInstance(InventoryBLECountingActivity.this);
                    tagReadUtils.SetInventoryNum(billNo);
                    tagReadUtils.SetGroupNum(Integer.parseInt(group));
                    tagReadUtils.SetStorageSpace(location);
                    break;
                case 3:// 断开连接
                    // A prompt to reconnect appears only for a drop that was not asked for, while
                    // the screen is not finishing; otherwise the flag is reset so the next
                    // unexpected drop prompts again. Choosing sure rescans and reconnects through
                    // connectBluetooth.
                    deviceName.setText(getResString(R.string.noConnect));
                    if (isDisconnect == false && !isFinishing()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(InventoryBLECountingActivity.this);
                        alertDialog.setTitle(getString(R.string.PDPConnectTitle)).setMessage(getString(R.string.PDPreconnectTitle))
                                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        connectBluetooth();
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (mBluetoothLeClass != null) {
                                            mBluetoothLeClass.disconnect();
                                        }
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                                    }
                                });
                        alertDialog.create().show();
                    } else {
                        isDisconnect = false;
                    }
                    break;
                case 4:// 密钥丢失
                    // Plays the alert sound and offers a key update; updateKey does nothing
                    // without a network.
                    soundpool.play(soundId1, 1, 1, 0, 0, 1);
                    AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(InventoryBLECountingActivity.this);
                    alertDialog1.setTitle(getString(R.string.inventoryHint)).setMessage(getString(R.string.luetoothLeKeyLoseHint))
                            .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    updateKey();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                                }
                            });
                    alertDialog1.create().show();
                    break;
                case 5:// 无标签
                    // An empty-tag read re-reads the empty-tag count; if that read throws, the
                    // label keeps its old value.
                    soundpool.play(soundId3, 1, 1, 0, 0, 1);
                    showToast(getString(R.string.label_null) + "!!!");
                    try {
                        count_null=(int)databaseAccess.geEmptyTagtDataNumWithInventoryNum(billNo);
                        nullCountTv.setText(String.valueOf(count_null));
                    } catch (Exception e) {
                    }
                    break;
                case 6:// SKU规则
                    // Shows a toast naming the SKU string that has no rule.
                    String str_err_sku = (String) msg.obj;
                    System.out.println("获取SKUError: " + str_err_sku);
                    showToast("sku" + str_err_sku + getString(R.string.no_rule));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 广播接收器
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One class serves both receivers; the action decides the branch, and each branch
            // unregisters the receiver registered for that kind of action.
            String action = intent.getAction();
            if (action.equals(str_action_dev_found)) {
                if (isRegister == true) {
                    unregisterReceiver(myBroadcastReceiver);
                    isRegister = false;
                }
                String matchDevice_name = intent.getStringExtra("matchDevice_name");
                String matchDevice_address = intent.getStringExtra("matchDevice_address");
                // Only a non-empty address ends the scan and starts a connection; either way the
                // progress wait started in connectBluetooth is released.
                if (matchDevice_address != null && !TextUtils.isEmpty(matchDevice_address)) {
                    Log.v("matchDevice_name", matchDevice_name);
                    Log.v("matchDevice_address", matchDevice_address);
                    matchDeviceAddress = matchDevice_address;
                    matchDeviceName = matchDevice_name;
                    mBluetoothLeClass.scanLeDevice(false);
                    if (mBluetoothLeClass != null) {
                        mBluetoothLeClass.connect(matchDevice_address);
                        dismissProgress();
                    } else {
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                    showToast(getResString(R.string.addressNull));
                }
            } else if (action.equals(str_action_dev_not_found)) {
                if (isRegister == true) {
                    unregisterReceiver(myBroadcastReceiver);
                    isRegister = false;
                }
                dismissProgress();
                showToast(getResString(R.string.bleSearchFail));
            } else if (action.equals(str_action_update_successed)) {
                if (isKeyRegister == true) {
                    unregisterReceiver(keyBroadcastReceiver);
                    isKeyRegister = false;
                }
                dismissProgress();
                showToast(getResString(R.string.keySuccess));

            } else if (action.equals(str_action_update_unSuccessed)) {
                if (isKeyRegister == true) {
                    unregisterReceiver(keyBroadcastReceiver);
                    isKeyRegister = false;
                }
                dismissProgress();
                showToast(getResString(R.string.keyFail));
            }
        }
    }

    private void showImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The number of empty-tag reads is added to the message only when there are some, as these
        // records are not imported.
        if (count_null > 0) {
            builder.setMessage(getString(R.string.importDataReminder) + String.format(getString(R.string.label_sum), "" + count_null));
        } else {
            builder.setMessage(R.string.importDataReminder);
        }
        builder.setTitle(R.string.remind);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // The reader is dropped first, with the flag set so no reconnect prompt appears,
                // so no new reads change the counts during the import.
                if (mBluetoothLeClass != null) {
                    isDisconnect = true;
                    mBluetoothLeClass.disconnect();
                }
                dialog.dismiss();
                // Maps each SKU string read from tags to its number of records for this bill.
                final Map<String, Integer> dataMap = databaseAccess.getSKUAndNumWithInventoryNum(billNo);
                if (dataMap != null) {
                    // The dialog max is the current count, and importData subtracts each SKU's
                    // quantity; for example count 10 with SKUs A=6 and B=4 shows 6 after A and 10
                    // after B, when count reaches 0.
                    final int reloadTotal = count;
                    reloadSize = 0;
                    mProgressDialog = new ProgressDialog(InventoryBLECountingActivity.this);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMessage(getString(R.string.inputIng));
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setMax(reloadTotal);
                    mProgressDialog.setProgress(0);
                    // An empty format hides the numeric progress label.
                    mProgressDialog.setProgressNumberFormat("");
                    mProgressDialog.show();
                    // Posting lets the progress dialog show before the import, which itself runs
                    // on the UI thread.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            importData(dataMap);
                        }
                    });

                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).setNegativeButton(R.string.cannel, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int whichButton) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
            }
        });
        builder.create().show();
    }

    private void importData(Map<String, Integer> dataMap) {
        // The bill's brand value may list several brands separated by commas, as getOrderUnitDatas
        // splits it that way.
        String brandNo = bill.getBrandNo();
        Set<String> keySet = dataMap.keySet();
        // Auto-commit is turned off on detailDao so the whole loop's detail writes are committed
        // together by DbManager.commit at the end.
        DbManager.setAutoCommit(detailDao, false);
        for (String skuStr : keySet) {
            int num=dataMap.get(skuStr);
            List<GoodsSku> mList=null;
            GoodsSku goodsSku=null;
            try {
                // A barcode with no SKU, or with none of the bill's brands, only shows a toast and
                // adds nothing.
                mList = GoodsDao.getInstance(getApplicationContext()).getInvSkuByBarcode(skuStr);
                if (ListUtils.isEmpty(mList)) {
                    showToast(String.format(getResString(R.string.barcodeNotExit), skuStr));
                } else {
                    // Of the SKUs that match the barcode, only those of the bill's brands are kept,
                    // and the first one left is used.
                    mList = GoodsDao.getInstance(getApplicationContext()).getInvSkuByBrand(mList, brandNo);
                    if (ListUtils.isEmpty(mList)) {
                        showToast(String.format(getResString(R.string.barcodeNotRange), skuStr));
                    } else {
                        // The first remaining SKU receives the whole quantity for this barcode.
                        goodsSku = mList.get(0);
                        addGoods(skuStr, goodsSku, num);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // count drops for every SKU, including skipped ones, so the progress still reaches its
            // max.
            count = count-num;
            countTv.setText(String.valueOf(count));
            nullCountTv.setText("0");
            reloadSize = mProgressDialog.getMax()-count;
            mProgressDialog.setProgress(reloadSize);

            // Once count reaches exactly 0, the bill's tag records are deleted, the session list
            // is cleared, the dialog closes, and any empty-tag records are deleted as well.
            if (count == 0) {
                list_inventory=new ArrayList<InventoryInfo>();
                databaseAccess.delFromTAGINFOWithInventoryNum(billNo);
                mProgressDialog.dismiss();
                if (count_null!=0){
                    databaseAccess.delFromEMPTYTAGINFOWithInventoryNum(billNo);
                    count_null = 0;
                }
            }
        }
        DbManager.commit(detailDao, null);
    }

    private boolean addGoods(String barcode, GoodsSku sku, int num) {
        boolean flag = false;
        try {
            // A row matches on bill number, SKU id, the bill's check-again id when it has one,
            // location and group; only the first match is used.
            QueryBuilder<BillCheckstkDtlDto, String> queryBuilder = detailDao.queryBuilder();
            Where<BillCheckstkDtlDto, String> queryWhere = queryBuilder.where();
            queryWhere.eq("billNo", bill.getBillNo());
            queryWhere.and().eq("skuNo", sku.getId());
            if (!TextUtils.isEmpty(bill.getCheckAgainId())) {
                queryWhere.and().eq("checkAgainId", bill.getCheckAgainId());
            }
            queryWhere.and().eq("locationNo", location);
            queryWhere.and().eq("groupNo", group);
            BillCheckstkDtlDto billCheckstkDtlDto = null;
            billCheckstkDtlDto = queryBuilder.queryForFirst();
            if (billCheckstkDtlDto == null) {
                // A new row is built only when the SKU has goods and the goods' brand has an order
                // unit in mOrderUnitMap; otherwise nothing is written and false is returned.
                Goods goods = sku.getGoods();
                if (goods != null) {
                    BillCheckstkDtlDto detail = new BillCheckstkDtlDto();
                    detail.setId(BillNoUtil.getChackDetailId(getApplicationContext()));
                    detail.setCheckAgainId(bill.getCheckAgainId());
                    detail.setBillCheckstkDto(bill);
                    detail.setBillNo(bill.getBillNo());
                    // Empty SKU id, category and size kind are stored as "-"; size kind is taken
                    // from the goods first, then from the SKU.
                    if (TextUtils.isEmpty(sku.getId())) {
                        detail.setSkuNo("-");
                    } else {
                        detail.setSkuNo(sku.getId());
                    }
                    detail.setItemNo(goods.getItemNo());
                    detail.setItemCode(goods.getCode());
                    detail.setItemName(goods.getName());
                    detail.setSizeNo(sku.getSizeNo());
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
                    } else if (!TextUtils.isEmpty(sku.getSizeKind())) {
                        detail.setSizeKind(sku.getSizeKind());
                    } else {
                        detail.setSizeKind("-");
                    }

                    detail.setBarcodes(barcode);
                    detail.setGroupNo(group);
                    detail.setMerchandiser(mAssistantName);
                    detail.setTerminalNo(mImei);
                    detail.setLocationNo(location);

                    ShopBrand shop = mOrderUnitMap.get(goods.getBrandNo());
                    if (shop != null) {
                        detail.setOrderUnitName(shop.getOrderUnitName());
                        detail.setOrderUnitNo(shop.getOrderUnitNo());
                        detail.setPlateCode(goods.getPlateCode());
                        // The new row is created first and then its realQty is raised by num
                        // through the same path used for existing rows.
                        detailDao.create(detail);
                        flag = increaseRealQty(detail, num);
                    } else {
                        ToastUtil.toastL(this, getString(R.string.orderUnitNoDefect));
                    }
                }
            } else {
                // An existing row keeps its stored barcodes unless it has none.
                if (billCheckstkDtlDto.getBarcodes() == null) {
                    billCheckstkDtlDto.setBarcodes(barcode);
                }
                flag = increaseRealQty(billCheckstkDtlDto, num);
            }
        } catch (SQLException e) {
            // Any SQL failure shows a toast naming the barcode and returns false.
            Logger.e(TAG, "盘点扫描数据处理失败：" + e.getMessage());
            showToast(String.format(getString(R.string.codeInventoryFail), barcode));
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 增加单据实盘数量，并更新数量
     *
     * @param billCheckstkDtlDto
     * @param increase
     */
    private boolean increaseRealQty(BillCheckstkDtlDto billCheckstkDtlDto, int increase) {
        // Both the detail row and its parent bill must be present; on success the row is saved,
        // the ring and the history are updated, and true is returned.
        if (billCheckstkDtlDto != null && billCheckstkDtlDto.getBillCheckstkDto() != null) {
            try {
                addExistBillDetaill(billCheckstkDtlDto, increase);
                updateRoundProgressBar(increase);
                updateScanHistory(billCheckstkDtlDto);
                return true;
            } catch (SQLException e) {
                Logger.e(TAG, "增加单据实盘数失败:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 增加已存在单据的实盘数
     *
     * @param billCheckstkDtlDto
     * @param increase
     */
    private void addExistBillDetaill(BillCheckstkDtlDto billCheckstkDtlDto, int increase) throws SQLException {
        // The new quantity is computed in memory and then written; for example realQty 2 with
        // increase 3 stores 5.
        billCheckstkDtlDto.setRealQty(billCheckstkDtlDto.getRealQty() + increase);
        detailDao.update(billCheckstkDtlDto);
    }

    /**
     * 更新历史扫描记录
     *
     * @param billDetail
     */
    private void updateScanHistory(BillCheckstkDtlDto billDetail) {
        // record1, record2发生变化
        if (historyList == null) {
            historyList = new ArrayList<String>();
        }
        if (billDetail != null) {
            // Each entry shows the row's barcodes and item name, newest at index 0.
            String detail = billDetail.getBarcodes() + "  " + billDetail.getItemName();
            historyList.add(0, detail);
            // One entry is added per call and the list is cut back each time, so it holds at most
            // two: at size 3 the loop removes index 2 and stops.
            if (historyList.size() > 2) {
                for (int i = 2; i < historyList.size(); i++) {
                    historyList.remove(i);
                }
            }
            if (historyList.size() > 0) {
                record1.setText(historyList.get(0));
            }
            if (historyList.size() > 1) {
                record2.setText(historyList.get(1));
            }
        }
    }

    /**
     * 存储盘点扫描数据
     *
     * @param barcodeStr
     * @param goodsSku
     * @param isDel
     */
    private void addRecord(String barcodeStr, GoodsSku goodsSku, boolean isDel) {
        try {
            // Nothing is stored when the SKU has no goods; the quantity is -1 for a deleted scan
            // and 1 otherwise.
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
                detail.setGroupNo(group);
                // Assistant name and IMEI are read fresh here rather than from the fields set in
                // onCreate.
                detail.setMerchandiser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", "-"));
                detail.setTerminalNo(SystemUtils.getIMEI(getApplicationContext()));
                detail.setLocationNo(location);
                detail.setDel(isDel);
                detail.setRealQty(isDel == true ? -1 : 1);
                recordDao.create(detail);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "盘点扫描记录处理失败：" + e.getMessage());
            showToast(String.format(getString(R.string.codeInventoryFail), barcodeStr));
            e.printStackTrace();
        }
    }

    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            // Hardware barcode scans are not counted on this screen; each one only reminds the
            // user to use the Bluetooth reader.
            showToast(R.string.useBleReminder);
        }

    };

    private void startProgress() {
        // For example, connect, key update and initData push the counter to 3; the found
        // broadcast, the key result and the count load bring it back to 0, and only then is the
        // dialog closed.
        progressCount++;
        startProgressDialog();
    }

    private void dismissProgress() {
        progressCount--;
        // The clamp keeps an extra dismiss from leaving the counter negative, which would stop
        // later waits from closing the dialog.
        if (progressCount < 0) {
            progressCount = 0;
        }
        if (progressCount == 0) {
            dismissProgressDialog();
        }
    }

    private void showReconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.reConnect);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if (mBluetoothLeClass != null) {
                    // The flag is set before disconnecting so the handler's disconnect message
                    // does not ask to reconnect, and initBluetooth then starts a fresh scan.
                    isDisconnect = true;
                    mBluetoothLeClass.disconnect();
                }
                initBluetooth();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton(R.string.cannel, new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int whichButton) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
            }
        });
        builder.create().show();
    }

    private void getOrderUnitDatas() {
        // Builds a brand number to ShopBrand map for the shop stored in preferences; addGoods uses
        // it for order unit fields.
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
            // The screen is closed through showCheckBrandResult when the query failed or found
            // nothing, when the bill has no brand, or when any comma-separated bill brand is
            // missing; for example bill "B1,B2" with only B1 mapped shows the dialog.
            if (TextUtils.isEmpty(brandNos) || mOrderUnitMap.isEmpty()) {
                showCheckBrandResult();
                return;
            }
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
            if (isHasNull == true) {
                showCheckBrandResult();
                return;
            }
        } else {
            showCheckBrandResult();
            return;
        }
    }

    // 是否有注册品牌简称
    private void showCheckBrandResult() {
        // Its only button closes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
}
