/*
 * Wraps an Android BLE link to an RFID reader: it scans for readers by name prefix, connects over
 * GATT and runs a tag inventory loop that the device's notifications drive. bluetoothInit must run
 * first, because it sets the static adapter that scanning, connecting and every send use. Scan
 * results go out as broadcasts, while connection and tag events reach the caller's Handler as
 * Messages with what codes 0 to 6. After service discovery the class writes the open-HF command,
 * and each reply in onCharacteristicChanged picks the next command: a UID read, then a multi-block
 * read, then decoding, storing and the next UID read. Every command goes through sendOperations,
 * and the per-tag state lives in cur_str_uid, cur_char_uid and strBuff_sku.
 */
package com.zenbeno.rfid.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeno.rfid.dbs.DatabaseAccess;
import com.zenbeno.rfid.javabeans.InventoryInfo;
import com.zenbeno.rfid.javabeans.PswkeyInfo;
import com.zenbeno.rfid.javabeans.TagInfo;
import com.zenbeno.rfid.utils.StringUtils;
import com.zenbeno.rfid.utils.TagReadUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class BluetoothLeClass implements Serializable {

    /**
     * Static and assigned only by bluetoothInit. IsEnabledBluetooth, OpenBluetooth,
     * CloseBluetooth, both scanLeDevice overloads and connect dereference it, so calling them
     * before a successful bluetoothInit throws NullPointerException.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect and cleared by disconnect; getConnectState, getSupportedGattServices and the
     * write helpers treat null as no connection.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Static, so one key list is shared by all instances. It is replaced whole on each connect
     * and on each key update (utils.PswKeyUtils).
     */
    public static List<PswkeyInfo> list_pswkeyInfo = new ArrayList<PswkeyInfo>();
    /**
     * Instances obtained once in the constructor. databaseAccess stores inventory and empty-tag
     * rows, and tagReadUtils supplies the inventory number, group number and storage space stamped
     * on each record.
     */
    private DatabaseAccess databaseAccess;
    private TagReadUtils tagReadUtils;
    private static final String TAG = BluetoothLeClass.class.getSimpleName();
    private ProgressDialog pd;
    private AlertDialog custom_dialog;
    private Button hintButton;
    /**
     * Replaced by the constructor argument. Every Message from the GATT callback and the
     * scan-timeout runnable go through it, so the caller's handler decides which thread handles
     * them.
     */
    private Handler myHandler = new Handler();

    byte[] byte_read_uid = new byte[]{0x05, (byte) 0xFF, 0x01, 0x06, 0x6B, (byte) 0xD7,};
    /**
     * Name prefixes accepted by onLeScan. Matching uses startsWith, so "BT" already accepts any
     * name beginning with "BT16312580".
     */
    private String Bluetooth_device_name = "HYCBTDV";
    private String Bluetooth_device_name1 = "UBT";
    private String Bluetooth_device_name2 = "BT";
    private String Bluetooth_device_name3 = "BT16312580";
    private String Bluetooth_device_name4 = "RI-H950-001";
    private String Bluetooth_device_name5 = "RI-H950-002";

    /**
     * Compared with getUuid().toString(), which yields lowercase text, so this constant must stay
     * lowercase to match.
     */
    private static final String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * Actions of the broadcasts sent through mContext: Found carries the extras matchDevice_name
     * and matchDevice_address, NotFound carries none.
     */
    private String str_action_dev_found = "cn.abel.action.broadcast.Found";
    private String str_action_dev_not_found = "cn.abel.action.broadcast.NotFound";
    private byte[] cur_byte_uid = new byte[8];
    /**
     * UID of the tag being read, filled from bytes 4 to 11 of a 28-character UID reply. The char
     * form is passed to getReadMultipleBlockCmd, and the hex string in cur_str_uid is stamped on
     * stored records.
     */
    private char[] cur_char_uid = new char[8];
    private String cur_str_uid = "";
    private int cmd_flag = 0;

    private String strKeyDate = "";
    /**
     * Collects the hex replies of one multi-block read. Each UID reply replaces it with an empty
     * buffer, so data from the previous tag cannot prefix the next one.
     */
    private StringBuffer strBuff_sku = new StringBuffer();
    private int read_flag = 1;
    private int select_method = 0;
    private StringBuffer sb_taginfo = new StringBuffer();
    private Context mContext;
    /**
     * Always true here; it gates logging, the not-connected toasts and the stop branch of
     * scanLeDevice(boolean, int).
     */
    private boolean DEBUG = true;

    /**
     * The Context is kept for broadcasts, connectGatt, toasts and dialogs; dialogs need an
     * Activity context and the UI thread.
     */
    public BluetoothLeClass(Context c, Handler myHandler) {
        mContext = c;
        this.myHandler = myHandler;
        databaseAccess = DatabaseAccess.getInstance(mContext);
        tagReadUtils = TagReadUtils.getInstance(mContext);
    }

    //检查设备是否支持蓝牙
    public boolean IsSupportBLE(Context context) {
        // Same feature check as the first step of bluetoothInit, but with no toast and no side
        // effects.
        return context.getPackageManager().hasSystemFeature(
                "android.hardware.bluetooth_le");
    }

    /**
     * Returns the adapter from the system BluetoothManager, or null when either is missing; the
     * result is a local variable and is not stored in the static mBluetoothAdapter.
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return null;
        }
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            return null;
        }
        return mBluetoothAdapter;
    }

    //检查设备蓝牙是否打开
    public boolean IsEnabledBluetooth() {
        return mBluetoothAdapter.isEnabled();
    }

    //打开蓝牙
    public boolean OpenBluetooth() {
        // enable() and disable() only request the state change and return whether the request was
        // accepted, not the final state.
        return mBluetoothAdapter.enable();
    }

    //关闭蓝牙
    public boolean CloseBluetooth() {
        return mBluetoothAdapter.disable();
    }

    //蓝牙初始化
    public boolean bluetoothInit(Context context) {
        // 检查设备上是否支持BLE
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "不支持BLE", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Stores the adapter in the static field, so a later init replaces it for every instance.
        final BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, "不支持蓝牙功能！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // 如果蓝牙未开启，直接打开蓝牙并等待1秒
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() only starts the power-up, so the calling thread sleeps one second to let it
            // proceed. The method then returns whether the request was accepted, not whether the
            // adapter is on.
            boolean flags = mBluetoothAdapter.enable();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return flags;
        }
        return true;
    }

    // 扫描超时任务
    private Runnable postDelayedRunnable = new Runnable() {
        // Scan timeout: stops the scan and broadcasts NotFound, and runs only if onLeScan has not
        // removed it first.
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            // 发送未扫描到Device设备通知
            Intent intent = new Intent();
            intent.setAction(str_action_dev_not_found);
            mContext.sendBroadcast(intent);
        }
    };

    @SuppressLint("NewApi")
    public void scanLeDevice(final boolean enable, int delayedTime) {
        // The timeout is scheduled before the scan starts; for example, delayedTime 10000 leaves
        // ten seconds to find a matching reader before NotFound. With enable false the scan stops
        // only when DEBUG is true, and a pending timeout stays scheduled.
        if (enable) {
            myHandler.postDelayed(postDelayedRunnable, delayedTime);// 延迟delayedTime毫秒后执行postDelayedRunnable
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else if (DEBUG)
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @SuppressLint("NewApi")
    public void scanLeDevice(final boolean enable) {
        // Scans with no timeout, so no NotFound broadcast is produced and the caller must stop the
        // scan.
        if (enable) {
            if (DEBUG)
                Log.v("scanLeDevice", "true");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            if (DEBUG)
                Log.v("scanLeDevice", "false");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    // 扫描Device回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices without an advertised name are skipped, which also keeps startsWith from
            // being called on null.
            if (device.getName() != null) {
                if (device.getName().startsWith(Bluetooth_device_name)
                        || device.getName().startsWith(Bluetooth_device_name1)
                        || device.getName().startsWith(Bluetooth_device_name2)
                        || device.getName().startsWith(Bluetooth_device_name3)
                        || device.getName().startsWith(Bluetooth_device_name4)
                        || device.getName().startsWith(Bluetooth_device_name5)) {
                    // A match stops the scan and cancels the timeout before broadcasting, so no
                    // NotFound follows; listeners can pass the broadcast address to connect.
                    scanLeDevice(false);
                    myHandler.removeCallbacks(postDelayedRunnable);
                    Intent intent = new Intent();
                    intent.setAction(str_action_dev_found);
                    intent.putExtra("matchDevice_name",
                            device.getName());
                    intent.putExtra("matchDevice_address",
                            device.getAddress());
                    mContext.sendBroadcast(intent);
                }
            }
        }
    };

    //连接设备
    public void connect(String address) {
        // autoConnect false makes one direct attempt, and the outcome arrives later in
        // onConnectionStateChange; getRemoteDevice throws IllegalArgumentException for a malformed
        // address.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(mContext, false, bluetoothGattCallback);
    }

    public void showmsg(Context mcContext, String txt) {
        // Null text shows nothing.
        if (txt != null)
            Toast.makeText(mcContext, txt, Toast.LENGTH_SHORT)
                    .show();

    }

    //断开设备
    public void disconnect() {
        if (mBluetoothGatt != null) {
            Log.e(TAG, "disconnect:强行断开蓝牙连接，结束盘点！");
            // disconnect() is asynchronous, so the short pause lets it proceed before close()
            // releases the client. Nulling the field makes later sends see no connection.
            mBluetoothGatt.disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    // 获得设备状态
    public boolean getConnectState() {
        // readRemoteRssi returns whether an RSSI read could be started, so it serves as a liveness
        // probe; its result would arrive in onReadRemoteRssi, which the callback does not
        // override.
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            return mBluetoothGatt.readRemoteRssi();
        }
        return false;
    }

    private void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Only enables local delivery of this characteristic's notifications to
        // onCharacteristicChanged; without a connection it returns silently.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            if (DEBUG)
                Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    private String readCharacteristic(BluetoothGatt bluetoothGatt,
                                      BluetoothGattCharacteristic characteristic, int i) {
        // Returns the value as a hex string when status i is GATT_SUCCESS, and null otherwise or
        // without a connection; the bluetoothGatt parameter is not read.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            if (DEBUG)
                Log.w(TAG, "BluetoothAdapter not initialized");
            return null;
        }
        if (i == BluetoothGatt.GATT_SUCCESS) {
            return StringUtils.bytesToHexString(characteristic
                    .getValue());
        } else {
            return null;
        }

    }

    private void writeCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        // Queues a write of the value already set on the characteristic; without a connection
        // nothing is written.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            if (DEBUG)
                Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private List<BluetoothGattService> getSupportedGattServices() {
        // Null with no connection; the list is empty until discovery completes, so sends made
        // before onServicesDiscovered reach no characteristic.
        return mBluetoothGatt == null ? null : mBluetoothGatt
                .getServices();
    }

    public String getCharacteristicRead(BluetoothGatt bluetoothGatt,
                                        BluetoothGattCharacteristic characteristic, int i) {
        // Same result as readCharacteristic, plus a log of device name, UUID and value on success.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            if (DEBUG)
                Log.w(TAG, "BluetoothAdapter not initialized");
            return null;
        }
        if (i == BluetoothGatt.GATT_SUCCESS) {
            if (DEBUG)
                Log.e(TAG,
                        "onCharRead " + bluetoothGatt.getDevice().getName()
                                + " read "
                                + characteristic.getUuid().toString() + " -> "
                                + StringUtils.bytesToHexString(characteristic.getValue()));
        } else {
            return null;
        }
        return StringUtils.bytesToHexString(characteristic.getValue());
    }

    /*
     * GATT状态回调
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        /*
         * 连接状态改变回调
         */
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Runs on a binder thread, so results go out through the Handler: what 2 after
            // connecting and starting discovery, what 3 after disconnecting. The status argument
            // is not inspected.
            System.out.println("====onConnectionStateChange \t" + newState);
            Message msg = myHandler.obtainMessage();
            if (newState == BluetoothProfile.STATE_CONNECTED) {// 已连接状态
                Log.i(TAG, "Connected to GATT server.");

                // Reloads the key list from the database on each connection, replacing the static
                // list used to pick decryption keys by date.
                list_pswkeyInfo = databaseAccess.getAllPswkeyInfo();

                if (mBluetoothGatt != null) {
                    // Attempts to discover services after successful connection.
                    Log.i(TAG, "Attempting to start service discovery:"
                            + mBluetoothGatt.discoverServices());
                    // discoverServices only starts discovery; the first command is sent from
                    // onServicesDiscovered once services are known.
                    msg.what = 2;
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                msg.what = 3;
            }

            msg.sendToTarget();

        }

        // 发现蓝牙服务回调
        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothgatt, int status) {
            // On success the HF module is opened, and its reply starts the read loop in
            // onCharacteristicChanged; a failed discovery sends nothing, so the loop never starts.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String str = "发现服务成功，准备打开高频模块";
                Log.i("BluetoothGattCallback", "onServicesDiscovered-" + str);

                sendOperations(getSupportedGattServices(), TagReadUtils.openHFDevCmd());
            }
        }

        // 读回调
        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothgatt,
                                         BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
        }

        // 写回调
        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothgatt,
                                          BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
        }

        // 指令返回回调
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothgatt,
                                            BluetoothGattCharacteristic characteristic) {

            // Dispatches on the length of the hex reply: 10 characters is a status or final data
            // chunk, 28 a UID reply and 40 a block data chunk. Other lengths change no state.
            Message msg = myHandler.obtainMessage();

            String str_data = StringUtils.bytesToHexString(characteristic.getValue());
            System.out.println("===========onCharacteristicChanged \t" + str_data);

            if (str_data.length() == 10) {
                // A complete 10-character reply whose first byte is 04 triggers a UID read; other
                // complete replies send no command.
                if (TagReadUtils.IsRetComplete(characteristic.getValue())) {
                    if ("04".equals(str_data.substring(0, 2))) {
                        String str = "发送读uid命令";
                        Log.i("BluetoothGattCallback", "onCharacteristicChanged-" + str);

                        sendOperations(getSupportedGattServices(), TagReadUtils.getReadUidCmd());
                    }
                } else {
                    // An incomplete 10-character reply is the last data chunk, so the next UID
                    // read is requested at once and the chunk is appended. After a UID reply
                    // resets the buffer, three 40-character chunks plus this one give 3 × 40 + 10
                    // = 130 characters, the length of a full block read.
                    sendOperations(getSupportedGattServices(), TagReadUtils.getReadUidCmd());
                    strBuff_sku.append(str_data);
                    String str_ret = strBuff_sku.toString().trim();
                    byte[] byte_taginfo;
                    if (str_ret.length() == 130) {
                        // 是否有解密码
                        String str_tagInfo = TagReadUtils.GetTaginfoFromRet(str_ret);
                        byte_taginfo = StringUtils.hexStringToByteArray(str_tagInfo.toString().trim());
                        //获取解密码产生的日期
                        char[] char_pswDate = new char[4];
                        for (int k = 0; k < 4; k++) {
                            char_pswDate[k] = (char) byte_taginfo[k];
                        }
                        String str_pswDate = String.valueOf(char_pswDate);

                        String regex1 = "[1-9][0-9]0[1-9]$";
                        String regex2 = "[1-9][0-9]1[0-2]$";
                        if (str_pswDate.matches(regex1)
                                || str_pswDate.matches(regex2)) {
                            // For example, "2311" becomes 2311, the value used to choose the key.
                            int pswDate = Integer.parseInt(str_pswDate);
                            // The 17 bytes at indexes 30 to 46 of the tag data are copied into
                            // positions 10 to 26, and positions 0 to 9 stay zero.
                            byte[] byte_data_sku = new byte[27];
                            for (int i = 0; i < 17; i++) {
                                byte_data_sku[i + 10] = byte_taginfo[i + 30];
                            }

                            // 根据读取到的时间，选择解密码
                            String str_psw = TagReadUtils.getPswKeyByDate(list_pswkeyInfo, pswDate);
                            // No key for the date sends what 4 and returns without storing
                            // anything.
                            if (str_psw == null || "".equals(str_psw)) {
                                msg.what = 4;
                                msg.sendToTarget();
                                return;
                            }
                            String sku = TagReadUtils.AnalysisSKU(str_psw,
                                    byte_data_sku);
                            sku = sku.trim();

                            if (DEBUG)
                                Log.v("执行解密", "解密后的sku为：" + sku);

                            String str = "SKU读取成功，准备读取下一个uid";
                            Log.i("BluetoothGattCallback", "onCharacteristicChanged-" + str);

                            // A valid SKU is 10 to 17 characters of digits, letters, '*', '_' or
                            // '-'. Anything else is sent as what 6 with the SKU as obj and is not
                            // stored; for example, "AB12-3456_7" passes and "AB12" fails on
                            // length.
                            String regex = "[0-9*A-Za-z_-]{10,17}$";
                            if (!sku.matches(regex)) {
                                msg.what = 6;
                                msg.obj = sku;
                                msg.sendToTarget();

                                return;
                            }

                            SimpleDateFormat formatter = new
                                    SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                            String str_time = formatter.format(curDate);

                            // The brand code is fixed to "S0", and the inventory, group and
                            // storage values are read from tagReadUtils at decode time.
                            InventoryInfo cur_info = new InventoryInfo();
                            cur_info.setUid(cur_str_uid);
                            cur_info.setInventoryNum(tagReadUtils.GetInventoryNum());
                            cur_info.setGroupNum(tagReadUtils.GetGroupNum());
                            cur_info.setStorageSpace(tagReadUtils
                                    .GetStorageSpace());
                            cur_info.setSku(sku);
                            cur_info.setBrandCode("S0");
                            cur_info.setInventoryTime(str_time);

                            // The duplicate check keys on table, UID and inventory number, so the
                            // same tag can be stored again under another inventory number. A new
                            // record goes to the handler as what 1 with the record as obj.
                            if (databaseAccess
                                    .AllDataIsRepeat("tb_taginfo", cur_str_uid,
                                            tagReadUtils.GetInventoryNum())) {
                                System.out.println("==========> \t存在重复数据，不添加");
                            } else {
                                System.out.println("==========> \t添加");
                                databaseAccess.addInventoryInfoToDB(cur_info);
                                msg.what = 1;
                                msg.obj = cur_info;
                            }
                        } else {// 空标签
                            // Tags whose first four bytes fail the date check are recorded in
                            // tb_emptytag, and what 5 is sent whether or not the row was a
                            // duplicate.
                            System.out.println("======>uid空标签\t\t" + cur_str_uid);
                            InventoryInfo cur_info = new InventoryInfo();
                            cur_info.setUid(cur_str_uid);
                            cur_info.setInventoryNum(tagReadUtils.GetInventoryNum());

                            if (databaseAccess
                                    .AllDataIsRepeat("tb_emptytag", cur_str_uid,
                                            tagReadUtils.GetInventoryNum())) {
                                System.out.println("==========> \t存在重复数据，不添加");
                            } else {
                                databaseAccess.EmptyTagaddInventoryInfoToDB(cur_info);
                            }

                            msg.what = 5;
                            msg.obj = cur_info;
                            msg.sendToTarget();

                            return;
                        }
                    }
                }
            } else if (str_data.length() == 28) {
                // Bytes 4 to 11 of the value, cast to chars, form cur_char_uid; hex characters 8
                // to 23 give the same UID as text.
                int index = 0;
                for (int i = 4; i < 12; i++) {
                    cur_char_uid[index++] = (char) characteristic.getValue()[i];
                }

                cur_str_uid = str_data.substring(8, 24);
                // Starts a fresh buffer for this tag's block data.
                strBuff_sku = new StringBuffer();

                // Its replies come back as 40-character chunks and a final 10-character one,
                // handled by the branches above and below.
                byte[] byte_read_block = TagReadUtils.getReadMultipleBlockCmd(
                        cur_char_uid, 0, 12);
                if (DEBUG)
                    Log.v("循环发命令", "往蓝牙模块写入数据,用于读标签块内信息:"
                            + StringUtils.bytesToHexString(byte_read_block));

                String str = "UID读取成功，准备读取sku";
                Log.i("BluetoothGattCallback", "onCharacteristicChanged-" + str);
                sendOperations(getSupportedGattServices(), byte_read_block);

                // Sending what 0 with the UID as obj reports the tag before its SKU is read.
                msg.what = 0;
                msg.obj = cur_str_uid;
            } else if (str_data.length() == 40) {
                // Middle data chunks are only buffered, and no command goes out until the final
                // chunk arrives.
                strBuff_sku.append(str_data);
            }
            msg.sendToTarget();
        }
    };

    // 写入指令
    private void sendOperations(List<BluetoothGattService> gattServices,
                                byte[] byte_operations) {
        // Writes to every characteristic with UUID_KEY_DATA in every service, enabling its
        // notifications first so that replies reach onCharacteristicChanged; with no services
        // nothing is sent.
        if (gattServices == null)
            return;
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if (gattCharacteristic.getUuid().toString()
                        .equals(UUID_KEY_DATA)) {
                    setCharacteristicNotification(gattCharacteristic, true);
                    gattCharacteristic.setValue(byte_operations);
                    writeCharacteristic(gattCharacteristic);
                    if (DEBUG)
                        Log.i("循环发命令", "往蓝牙模块写入数据:"
                                + StringUtils.bytesToHexString(byte_operations));
                }
            }
        }
    }

    //打开RFID模块
    public void SendOpenHFDevCmd() {
        // Each Send method first probes the link with getConnectState. On failure nothing is
        // written, and the toast appears only when DEBUG is true.
        if (getConnectState()) {
            sendOperations(getSupportedGattServices(), TagReadUtils.openHFDevCmd());
        } else if (DEBUG)
            Toast.makeText(mContext, "蓝牙连接已中断，命令发送失败！",
                    Toast.LENGTH_SHORT).show();
    }

    //关闭RFID模块
    public void SendCloseHFDevCmd() {
        if (getConnectState()) {
            sendOperations(getSupportedGattServices(), TagReadUtils.closeHFDevCmd());
        } else if (DEBUG)
            Toast.makeText(mContext, "蓝牙连接已中断，命令发送失败！",
                    Toast.LENGTH_SHORT).show();
    }

    //开启读uid
    public void SendReadUidCmd() {
        if (getConnectState()) {
            // Sends getReadStart, a different command from the getReadUidCmd that the callback
            // loop sends.
            sendOperations(getSupportedGattServices(), TagReadUtils.getReadStart());
        } else if (DEBUG)
            Toast.makeText(mContext, "蓝牙连接已中断，命令发送失败！",
                    Toast.LENGTH_SHORT).show();
    }

    //停止读uid
    public void SendStopReadUidCmd() {
        if (getConnectState()) {
            sendOperations(getSupportedGattServices(), TagReadUtils.getReadStop());
        } else if (DEBUG)
            Toast.makeText(mContext, "蓝牙连接已中断，命令发送失败！",
                    Toast.LENGTH_SHORT).show();
    }

    //发指定uid读单块命令
    public void SendReadSingleBlock(char[] cuid, int block) {
        if (getConnectState()) {
            sendOperations(getSupportedGattServices(),
                    TagReadUtils.getReadSingleBlockCmd(cuid, block));
        } else if (DEBUG)
            Toast.makeText(mContext, "蓝牙连接已中断，命令发送失败！",
                    Toast.LENGTH_SHORT).show();
    }

    //发送开启高频命令
    public void SendOpenHF() {
        // Sends the same command as SendOpenHFDevCmd.
        if (getConnectState()) {
            sendOperations(getSupportedGattServices(),
                    TagReadUtils.openHFDevCmd());
        } else if (DEBUG)
            Toast.makeText(mContext, "蓝牙连接已中断，命令发送失败！",
                    Toast.LENGTH_SHORT).show();
    }

    //发送关闭高频命令
    public void SendCloseHF() {
        // Sends the same command as SendCloseHFDevCmd.
        if (getConnectState()) {
            sendOperations(getSupportedGattServices(),
                    TagReadUtils.closeHFDevCmd());
        } else if (DEBUG)
            Toast.makeText(mContext, "蓝牙连接已中断，命令发送失败！",
                    Toast.LENGTH_SHORT).show();
    }

    //读取uid
    public String ReadUid(BluetoothGatt bluetoothGatt,
                          BluetoothGattCharacteristic characteristic) {
        String uid;
        if (DEBUG)
            Log.v("OnDataAvailableListener.onCharacteristicWrite", "收到BLE终端写入数据回调");
        String str_data = StringUtils.bytesToHexString(characteristic.getValue());
        // Returns hex characters 8 to 23 of a 28-character value, the same 16 characters the loop
        // stores as cur_str_uid, or null for any other length.
        if (str_data.length() == 28) {
            uid = str_data.substring(8, 24);
        } else {
            uid = null;
        }
        return uid;
    }

    //读取单块
    public TagInfo ReadSingleBlock(BluetoothGatt bluetoothGatt,
                                   BluetoothGattCharacteristic characteristic) {
        TagInfo tagInfo = new TagInfo();
        if (DEBUG)
            Log.v("OnDataAvailableListener.onCharacteristicWrite", "收到BLE终端写入数据回调");
        if (DEBUG)
            Log.e(TAG,
                    "onCharWrite " + bluetoothGatt.getDevice().getName()
                            + " write "
                            + characteristic.getUuid().toString() + " -> "
                            + StringUtils.bytesToHexString(characteristic.getValue()));
        String str_data = StringUtils.bytesToHexString(characteristic.getValue());
        // A 28-character value leaves the characteristic untouched; any other value has the UID
        // read command written back to it. The returned TagInfo is newly built and not filled
        // here.
        if (str_data.length() == 28) {
            str_data.substring(8, 24);
        } else {
            setCharacteristicNotification(characteristic, true);
            characteristic.setValue(TagReadUtils.getReadUidCmd());
            writeCharacteristic(characteristic);
            if (DEBUG)
                Log.v("循环发命令", "往蓝牙模块写入数据2");
        }

        return tagInfo;
    }

    //读取多个块
    public TagInfo ReadMultipleBlock(BluetoothGatt bluetoothGatt,
                                     BluetoothGattCharacteristic characteristic) {
        TagInfo tagInfo = new TagInfo();
        if (DEBUG)
            Log.v("OnDataAvailableListener.onCharacteristicWrite", "收到BLE终端写入数据回调");
        if (DEBUG)
            Log.e(TAG,
                    "onCharWrite " + bluetoothGatt.getDevice().getName()
                            + " write "
                            + characteristic.getUuid().toString() + " -> "
                            + StringUtils.bytesToHexString(characteristic.getValue()));
        String str_data = StringUtils.bytesToHexString(characteristic.getValue());
        // Same handling as ReadSingleBlock: a non-UID value triggers a UID read command on the
        // same characteristic.
        if (str_data.length() == 28) {
            str_data.substring(8, 24);
        } else {
            setCharacteristicNotification(characteristic, true);
            characteristic.setValue(TagReadUtils.getReadUidCmd());
            writeCharacteristic(characteristic);
            if (DEBUG)
                Log.v("循环发命令", "往蓝牙模块写入数据2");
        }

        return tagInfo;
    }

    private void showProgressDialog(String title, String message) {
        // The dialog is kept in pd.
        pd = new ProgressDialog(mContext);
        pd.setTitle(title);
        pd.setMessage(message);
        pd.show();
    }

    private void showMessageDialog(String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(title).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface di, int which) {
                        // Dismisses the dialog, then reports the click to the Sensors Analytics
                        // tracker.
                        di.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(di, which);
                    }
                });
        alertDialog.create().show();
    }

    //参数title为标题，mag为内容
    private void myDialog(String title, String mag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so only the sure button closes it; the result of builder.show() is kept
        // in custom_dialog so the click listener can dismiss it.
        builder.setCancelable(false);
        View view = LayoutInflater.from(mContext).inflate(R.attr.fillColor, null);
        builder.setView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.dialogtitle);
        TextView tv_msg = (TextView) view.findViewById(R.id.message);
        tv_title.setText(title);
        tv_msg.setText(mag);
        Button btn_queding = (Button) view.findViewById(R.id.sure);
        btn_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Guards against a click arriving before custom_dialog is assigned.
                if (custom_dialog != null) {
                    custom_dialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        custom_dialog = builder.show();
    }

}
