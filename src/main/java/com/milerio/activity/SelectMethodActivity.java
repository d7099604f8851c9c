/*
 * Lets the user choose between checking a product with the phone's NFC reader or with a Bluetooth
 * LE reader found nearby, enabling each choice from the support flags in MyApplication. The NFC
 * choice goes to NFCScanActivity when NFC is on, else to SettingActivity. The BLE choice turns the
 * adapter on through bluetoothInit, registers myBroadcastReciver, then runs a 5000 ms LE scan; the
 * scan callback stores the first device whose name has one of three prefixes in
 * MyApplication.matchDevice and broadcasts its name and address. The receiver saves the address,
 * unregisters itself and opens BluetoothScanActivity. isBLE tracks whether the receiver is
 * registered so the back handling can unregister it.
 */
package com.milerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.application.MyApplication;
import com.milerio.classes.CustomDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

/**
 * 选择方式
 *
 */
@SuppressLint("NewApi")
public class SelectMethodActivity extends Activity implements
        View.OnClickListener {

    private static final String TAG = BluetoothScanActivity.class.getSimpleName();

    /**
     * Filled only when the NFC button is clicked; NfcAdapter.getDefaultAdapter gives null on a
     * device without NFC hardware, and this button is enabled only when MyApplication.isSupportNFC
     * is set.
     */
    private NfcAdapter mNfcAdapter = null;
    private Button bt_back, bt_nfc, bt_ble;
    private TextView tv_nfc, tv_ble;
    private EditText et_ble;

    /**
     * The progress dialog last created by showProgressDialog; each call replaces the reference, so
     * the BLE path dismisses the opening dialog before showing the searching one, which the scan
     * timeout or the receiver later dismisses.
     */
    private ProgressDialog pd;

    /**
     * Dialog last shown by myDialog; its OK button dismisses whatever this field holds at the
     * moment of the click.
     */
    private AlertDialog custom_dialog;
    /**
     * Set by bluetoothInit and dereferenced by scanLeDevice, so a scan must only start after
     * bluetoothInit returned true, which happens only when an adapter was found.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private Handler mHandler;
    /**
     * True from startLeScan until the scan is stopped by a match or by the 5000 ms timeout.
     */
    private boolean mScanning;

    // 保存蓝牙设备前缀
    private String Bluetooth_device_name = "HYCBTDV";
    private String Bluetooth_device_name1 = "UBT";
    private String Bluetooth_device_name2 = "BT";
    // 发送广播的action
    private String str_action = "cn.abel.action.broadcast";
    // 获取传递过来的匹配设备的地址
    private String matchDevice_address = "";
    // 注册一个广播接收者
    private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();

    /**
     * True while myBroadcastReciver is registered; both back paths unregister only when it is set,
     * since unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean isBLE = false;
    private boolean isInitBle = false;

    /**
     * The BroadcastReceiver
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        /**
         * Completes the BLE path once the scan callback broadcasts a match: the address is stored
         * in MyApplication.matchDevice_address, then this screen hands over to
         * BluetoothScanActivity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(str_action)) {
                String matchDevice_name = intent.getStringExtra("matchDevice_name");
                MyApplication.matchDevice_address = intent.getStringExtra("matchDevice_address");
                // A broadcast without an address leaves the receiver registered and the progress
                // dialog up, so the scan timeout still applies.
                if (MyApplication.matchDevice_address != null) {
                    Log.v("matchDevice_name", matchDevice_name);
                    Log.v("MyApplication.matchDevice_address", MyApplication.matchDevice_address);
                    // 取消广播接收者注册
                    unregisterReceiver(this);
                    // Cleared right after unregistering so a later back press does not unregister
                    // a second time.
                    isBLE = false;

                    if (pd != null) {
                        pd.dismiss();
                    }

                    // Records in shared application state that the Bluetooth path, not NFC, was
                    // taken.
                    MyApplication.isNFC = false;
                    Intent intent1 = new Intent(SelectMethodActivity.this,
                            BluetoothScanActivity.class);
                    startActivity(intent1);
                    // finish removes this screen from the back stack, so back from
                    // BluetoothScanActivity does not land here.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hyc_activity_selectmethod);
        init();

        mHandler = new Handler();
    }

    /**
     * Enables the two choice buttons from MyApplication.isSupportNFC and isSupportBluetooth and
     * gives each disabled one its unable drawable; for example NFC true and Bluetooth false leaves
     * bt_nfc active and bt_ble disabled with hyc_btn_ble_unable.
     */
    private void init() {

        bt_back = (Button) findViewById(R.id.selectmethod_btn_back);
        bt_nfc = (Button) findViewById(R.id.selectmethod_bt_NFC);
        bt_ble = (Button) findViewById(R.id.selectmethod_bt_BLE);

        bt_nfc.setOnClickListener(this);
        bt_ble.setOnClickListener(this);
        bt_back.setOnClickListener(this);

        // The two layout rows only show explanatory dialogs, while the user button opens the user
        // centre.
        findViewById(R.id.linearLayout_nfc).setOnClickListener(this);
        findViewById(R.id.linearLayout_ble).setOnClickListener(this);
        findViewById(R.id.selectmethod_bt_user).setOnClickListener(this);

        if (MyApplication.isSupportNFC && MyApplication.isSupportBluetooth) {
            bt_nfc.setEnabled(true);
            bt_ble.setEnabled(true);
        } else if (MyApplication.isSupportNFC && !MyApplication.isSupportBluetooth) {
            bt_nfc.setEnabled(true);
            bt_ble.setEnabled(false);
            bt_ble.setBackgroundDrawable(getResources().getDrawable(R.drawable.hyc_btn_ble_unable));
        } else if (!MyApplication.isSupportNFC && MyApplication.isSupportBluetooth) {
            bt_nfc.setEnabled(false);
            bt_ble.setEnabled(true);
            bt_nfc.setBackgroundDrawable(getResources().getDrawable(R.drawable.hyc_btn_nfc_unable));
        } else {
            bt_nfc.setEnabled(false);
            bt_ble.setEnabled(false);
            bt_nfc.setBackgroundDrawable(getResources().getDrawable(R.drawable.hyc_btn_nfc_unable));
            bt_ble.setBackgroundDrawable(getResources().getDrawable(R.drawable.hyc_btn_ble_unable));
        }
    }

    /**
     * Dispatches by view id; the analytics call at the end runs for every click, including those
     * that have already finished the activity.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectmethod_bt_NFC:
                mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
                // With NFC switched off the user is sent to SettingActivity, which moves on to
                // NFCScanActivity once NFC is on; otherwise the scan screen opens directly, and
                // either way this screen finishes.
                if (!mNfcAdapter.isEnabled()) {
                    Intent intent1 = new Intent(this,
                            SettingActivity.class);
                    startActivity(intent1);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                } else {

                    Intent intent = new Intent(SelectMethodActivity.this,
                            NFCScanActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);

                }
                break;
            case R.id.selectmethod_bt_BLE:
                // Reset before scanning so the timeout check in scanLeDevice sees null unless this
                // scan finds a device.
                MyApplication.matchDevice = null;
                showProgressDialog("提示", "正在打开蓝牙，请稍等！");
                // bluetoothInit also runs on a worker thread here, while the call just below
                // decides the path on the UI thread and can hold it for the 1000 ms pause inside
                // bluetoothInit when the adapter has to be switched on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothInit();
                    }

                }).start();

                if (bluetoothInit()) {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    showProgressDialog("提示", "正在搜索专柜验真器，请稍等！");
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(str_action);
                    // The receiver is registered before the scan starts, so the broadcast from the
                    // first matching device cannot arrive unheard. Where the platform allows it,
                    // the receiver is not exported, so only this app's broadcasts reach it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(myBroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(myBroadcastReciver, intentFilter);
                    }

                    // Set only after registration, so the back handling unregisters only a
                    // receiver that really was registered.
                    isBLE = true;
                    scanLeDevice(true);
                } else {
                    if (pd != null) {
                        pd.dismiss();
                    }

                    // Reached when BLE is unsupported, no adapter exists, or enable() returned
                    // false.
                    myDialog("打开蓝牙提示", "打开蓝牙失败，请重试！");
                }

                break;
            case R.id.linearLayout_nfc:
                myDialog("手机验真指引", "如果您的手机具有NFC功能，可以使用" + "\n手机直接对鞋子进行验真。");
                break;
            case R.id.linearLayout_ble:
                myDialog("专柜验真指引", "您可以到STACCATO专柜，使用专柜" + "\n提供的专业验真器进行验真。");
                break;
            // Opens the user centre with a slide animation instead of the fade used for the scan
            // screens, and finishes this screen.
            case R.id.selectmethod_bt_user:
                Intent intent1 = new Intent(SelectMethodActivity.this,
                        UserCenterActivity.class);
                startActivity(intent1);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            case R.id.selectmethod_btn_back:
                // Unregisters only if a BLE search registered the receiver and no match has
                // unregistered it yet.
                if (isBLE) {

                    unregisterReceiver(myBroadcastReciver);
                }
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 打开蓝牙时的等待框
     */
    private void showProgressDialog(String title, String msg) {
        // Creates a fresh dialog on each call and replaces pd, so an earlier dialog must be
        // dismissed first or it stays on screen with no reference left to close it.
        pd = new ProgressDialog(this);
        pd.setTitle(title);
        pd.setMessage(msg);
        pd.show();
    }

    /**
     * 点击手机验真，显示的对话框
     */
    private void nfcExplainDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setTitle("手机验真指引")
                .setMessage("当您的手机带有NFC模块的时候，可以使用手机直接对鞋子进行验真操作。")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog,
                                                          int which) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
        alertDialog.create().show();
    }

    /**
     * 点击专柜验真，显示的对话框
     */
    private void bleExplainDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setTitle("专柜验真指引")
                .setMessage("您可以到STACCATO门店或专柜，使用门店提供的专业验真器进行验证操作")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog,
                                                          int which) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
        alertDialog.create().show();
    }

    /**
     * 打开蓝牙失败显示的对话框
     */
    private void openBluetoothFailedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setTitle("打开蓝牙提示")
                .setMessage("打开蓝牙失败，请重试！")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog,
                                                          int which) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
        alertDialog.create().show();
    }

    /**
     * 搜索专柜验真器失败显示的对话框
     */
    private void searchDevicesFailedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setTitle("搜索专柜验真器提示")
                .setMessage("没有搜索到专柜验真器，请确保专柜验真器已打开后再重试！")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog,
                                                          int which) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
        alertDialog.create().show();
    }

    /**
     * Returns true when the adapter was already on, or the result of BluetoothAdapter.enable()
     * after a 1000 ms pause when it was off; returns false with a toast when the device lacks the
     * BLE feature or has no adapter, and false without a toast when no BluetoothManager is
     * returned.
     */
    private boolean bluetoothInit() {
        boolean enable = false;
        // 判断设备是否支持BLE
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不支持BLE", Toast.LENGTH_SHORT).show();
        } else {
            // 初始化蓝牙适配器
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(this, "不支持蓝牙功能！", Toast.LENGTH_SHORT).show();
                } else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        // enable() returning true means switching on has begun, not finished; with
                        // the sleep below, the scan starts at least 1000 ms after the request.
                        enable = mBluetoothAdapter.enable();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return enable;
                    } else {
                        enable = true;
                        return enable;
                    }
                }
            }
        }
        return enable;
    }

    /**
     * LE results arrive off the UI thread; each is posted to it so the name check, the stop, the
     * write to MyApplication.matchDevice and the broadcast all run on the main thread, and devices
     * without a name are skipped.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device != null) {
                        if (device.getName() != null) {
                            if (device.getName().startsWith(Bluetooth_device_name) || device.getName().startsWith(Bluetooth_device_name1) || device.getName().startsWith(Bluetooth_device_name2)) {
                                // Stopped at the first match so no further results are delivered
                                // for this scan.
                                scanLeDevice(false);
                                Log.v("mLeScanCallback", "搜索到有符合条件的蓝牙设备");
                                // Set before the broadcast so the 5000 ms timeout sees a device
                                // and shows no failure dialog.
                                MyApplication.matchDevice = device;
                                // 匹配到蓝牙设备后通过广播把名字和地址赋值并且发送出去
                                Intent intent = new Intent();
                                intent.setAction(str_action);
                                // setPackage limits delivery to receivers in this app.
                                intent.setPackage(getPackageName());
                                intent.putExtra("matchDevice_name", device.getName());
                                intent.putExtra("matchDevice_address",
                                        device.getAddress());
                                sendBroadcast(intent);
                            } else {
                                Log.v("mLeScanCallback", "正在搜索符合条件的蓝牙设备");
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * With true, posts the timeout on a new main-thread Handler and starts the LE scan; with
     * false, only stops it. Both need mBluetoothAdapter already set.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            Log.v("scanLeDevice", "true");
            // The scan window is 5000 ms. When it ends, the scan is stopped whether or not a match
            // came in. The failure dialog shows only if matchDevice is still null and the screen
            // is not finishing, and the progress dialog is closed either way.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);

                    // The timer is never cancelled, so after a match it still fires; by then the
                    // receiver has called finish, so isFinishing is true and no failure dialog
                    // appears.
                    if (null == MyApplication.matchDevice && !isFinishing()) {
                        myDialog("搜索专柜验真器提示", "没有搜索到专柜验真器，请确保\n专柜验真器已打开后再重试！");
                    }

                    if (pd != null) {
                        pd.dismiss();
                    }
                }
            }, 5000);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            Log.v("scanLeDevice", "false");
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Custom Dialog
     *
     * @param title
     * @param mag
     */
    public void myDialog(String title, String mag) {
        AlertDialog.Builder customBuilder = new AlertDialog.Builder(
                SelectMethodActivity.this);
        customBuilder.setCancelable(false);
        View mView = getLayoutInflater().inflate(R.layout.hyc_mydialog, null);
        customBuilder.setView(mView);
        TextView tv_title = (TextView) mView.findViewById(R.id.mydialog_tv_title);
        TextView tv_msg = (TextView) mView.findViewById(R.id.mydialog_tv_msg);

        tv_title.setText(title);
        tv_msg.setText(mag);
        mView.findViewById(R.id.mydialog_bt_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (custom_dialog != null) {
                    custom_dialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The OK listener reads custom_dialog at click time, so if two such dialogs are open, OK
        // on either dismisses the one shown last.
        custom_dialog = customBuilder.show();
    }

    /**
     * Alternative alert built with CustomDialog.Builder, carrying a title, a message and a confirm
     * button that dismisses it.
     */
    @SuppressWarnings("deprecation")
    public void showAlertDialog(String title, String mag) {

        // 提示功能添加
        CustomDialog.Builder builder = new CustomDialog.Builder(
                SelectMethodActivity.this);
        builder.setMessage(mag);
        builder.setTitle(title);
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog,
                                                          int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        builder.create().show();
    }

    /**
     * Back unregisters the receiver if a search is running and finishes the screen; the result of
     * super.onKeyDown is still returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isBLE) {
                    unregisterReceiver(myBroadcastReciver);
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
