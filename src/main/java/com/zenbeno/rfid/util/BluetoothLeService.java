/*
 * Finds a Bluetooth LE device by advertised name prefix, connects to its GATT server and exchanges
 * command bytes with one characteristic, reporting every event as an Intent broadcast through
 * mContext. bluetoothInit must run first, because it sets the static adapter that scanning,
 * connect, disconnect and the GATT guards all check. A timed scan shows a progress dialog and
 * posts a timeout on myHandler; a name match stops the scan, cancels the timeout and broadcasts
 * the device name and address. A caller then passes that address to connect(), and the GATT
 * callback broadcasts connection, discovery and data actions. The command methods write
 * TagReadUtils byte arrays to the 0000ffe1 characteristic, and replies come back as
 * ACTION_DATA_AVAILABLE broadcasts.
 */
package com.zenbeno.rfid.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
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
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Static, so every instance shares it; only bluetoothInit assigns it, and while it is null
     * scan calls fail and connect, disconnect, read, write and notification calls return early.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Current GATT client: null before the first connect and after disconnect(), and every GATT
     * operation here checks it before use.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Address of the last connection that produced a non-null GATT; connect() compares against it
     * to decide whether to reuse mBluetoothGatt.
     */
    private String mBluetoothDeviceAddress;

    /**
     * Gates logging, and because discoverServices() is called inside a log argument, it also gates
     * service discovery after connecting.
     */
    private boolean DEBUG=true;

    /**
     * The constructor replaces this handler; postDelayedRunnable must be posted and removed on the
     * same handler, or removeCallbacks will not cancel the timeout.
     */
    private Handler myHandler = new Handler();
    /**
     * Progress dialog of the timed scan; it is nulled after each dismiss so the timeout, match and
     * stop paths can each check it without dismissing twice.
     */
    private ProgressDialog pd;

    /**
     * Prefixes tested with startsWith in mLeScanCallback: a device named "BT-07" matches through
     * the "BT" prefix, while a null name never matches.
     */
    private String Bluetooth_device_name="HYCBTDV";
    private String Bluetooth_device_name1="UBT";
    private String Bluetooth_device_name2="BT";
    private String Bluetooth_device_name3="BT16312580";
    private String Bluetooth_device_name4="RI-H950-001";
    private String Bluetooth_device_name5="RI-H950-002";
    /**
     * Action of the match broadcast, carrying the extras "matchDevice_name" and
     * "matchDevice_address".
     */
    private String str_action = "cn.abel.action.broadcast";
    private int select_method=0;

    /**
     * mConnectionState holds one of these three values and is written only by the connection-state
     * callback.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Actions sent through broadcastUpdate; a receiver registered on mContext must filter on these
     * exact strings.
     */
    public final static String ACTION_GATT_CONNECTED =
            "com.milerio.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.milerio.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.milerio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE =
            "com.milerio.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Key of the hex text of a characteristic value; it is left off the Intent when the value is
     * null or empty.
     */
    public final static String EXTRA_DATA =
            "com.milerio.bluetooth.le.EXTRA_DATA";

    private int mConnectionState = STATE_DISCONNECTED;

    public final static String UUID_SERVICE="0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * Same UUID string that SendOperationsToBLE(List, byte[]) compares against when it picks the
     * characteristic to write.
     */
    public static final String UUID_CHARACTERISTIC="0000ffe1-0000-1000-8000-00805f9b34fb";
    private static final String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * Used for every broadcast and dialog here, so it must be non-null and, for dialogs, able to
     * show a window.
     */
    private Context mContext;


    /**
     * The handler passed in replaces the default one. The scan timeout is posted and cancelled
     * through this handler. Scan-match broadcasts and GATT broadcasts both go through mContext.
     */
    public BluetoothLeService(Context mContext,Handler handler) {
        this.mContext=mContext;
        // Replaces the field's default handler, so the timeout runs on whatever thread backs the
        // handler passed in.
        myHandler = handler;
    }

    // Runs when the scan timed out without finding a matching device.
    private Runnable postDelayedRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs only if no match removed this callback first; it stops the scan with the same
            // callback instance that started it, then shows a message dialog.
            Log.v("scanLeDevice","延迟执行事项");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if(pd != null){
                pd.dismiss();
                pd = null;
            }
            showMessageDialog(mContext,"搜索提示", "没有搜索到盘点拍设备，请确保盘点拍设备已打开后再重试！");
        }
    };

    /**
     * Receives every advertisement while a scan runs; a device whose name matches no prefix is
     * only logged and scanning continues.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                    System.out.println("=====getName \t"+device.getName());
                    // Each prefix is tested in order, so a name such as "UBT-1" stops at the
                    // second test; a null name skips every test.
                    if(device.getName()!=null&&(device.getName().startsWith(Bluetooth_device_name)||device.getName().startsWith(Bluetooth_device_name1)||device.getName().startsWith(Bluetooth_device_name2)||device.getName().startsWith(Bluetooth_device_name3)||device.getName().startsWith(Bluetooth_device_name4)||device.getName().startsWith(Bluetooth_device_name5)))
                    {
                        Log.v("mLeScanCallback","搜索到有符合条件的蓝牙设备");
                        // The scan is stopped before broadcasting so later advertisements from the
                        // same device do not send repeated match broadcasts, and removing the
                        // timeout keeps the not-found dialog from appearing after a match.
                        scanLeDevice(false);
                        myHandler.removeCallbacks(postDelayedRunnable);
                        if(pd != null){
                            pd.dismiss();
                            pd = null;
                        }

                        Intent intent = new Intent();
                        intent.setAction(str_action);
                        intent.putExtra("matchDevice_name", device.getName());
                        intent.putExtra("matchDevice_address", device.getAddress());
                        // Goes out through mContext, so whichever component registered for
                        // str_action receives the name and address to pass to connect().
                        mContext.sendBroadcast(intent);
                    }else {
                        Log.v("mLeScanCallback","正在搜索符合条件的蓝牙设备");
                    }
                }
            };

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            String intentAction;
            // Only the CONNECTED and DISCONNECTED states are handled; any other newState value
            // sends no broadcast and leaves mConnectionState unchanged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if(DEBUG){
                    Log.i(TAG, "Connected to GATT server.");
                    // Attempts to discover services after successful connection.
                    Log.i(TAG, "Attempting to start service discovery:" +
                            mBluetoothGatt.discoverServices());
                }
                intentAction = ACTION_GATT_CONNECTED;
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if(DEBUG)
                    Log.i(TAG, "Disconnected from GATT server.");
                intentAction = ACTION_GATT_DISCONNECTED;
                mConnectionState = STATE_DISCONNECTED;
                broadcastUpdate(intentAction);
            }
        }


        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Discovery failure is only logged and not broadcast, so a receiver waiting for
            // ACTION_GATT_SERVICES_DISCOVERED simply never hears back.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if(DEBUG)
                    Log.i(TAG, "Services Discovered.");
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else if(DEBUG){
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }

        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // A failed read sends nothing; a successful one is broadcast with the value as hex in
            // EXTRA_DATA.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if(DEBUG)
                    Log.i(TAG, "BluetoothGattCallback-onCharacteristicRead");
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if(DEBUG)
                Log.i(TAG, "BluetoothGattCallback-onCharacteristicChanged");
        }
        // Device-initiated value updates, received because SendOperationsToBLE enables
        // notification on the characteristic before each write.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if(DEBUG)
                Log.i(TAG, "BluetoothGattCallback-onCharacteristicChanged");
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * disconnect() closes and nulls the GATT when the last client unbinds, so the next connect()
     * builds a fresh connection.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.
        disconnect();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Local Binder class that creates a binder to get a reference to this instance of the
     * service for that purpose.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns this same instance, so bound clients share its GATT, dialog and handler state.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * @param @param mContext
     * @param @return 参数
     * @return boolean 返回类型
     * @Title: IsSupportBLE
     * @Description: 判断是否支持BLE协议
     */
    public static boolean IsSupportBLE(Context mContext) {

        // Static and checks only the system feature flag, so it works before any adapter exists.
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * @param @param mContext
     * @param @return 参数
     * @return BluetoothAdapter 返回类型
     * @Title: getBluetoothAdapter
     * @Description: 得到蓝牙设配器
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter(Context mContext) {
        // This local hides the static field, so the result is not stored and bluetoothInit is
        // still required before scanning or connecting.
        BluetoothAdapter mBluetoothAdapter = null;
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter;
    }

    /**
     * The adapter must be non-null; getBluetoothAdapter can return null when the system service is
     * unavailable.
     */
    public boolean IsEnabledBluetooth(BluetoothAdapter mBluetoothAdapter) {
        return mBluetoothAdapter.isEnabled();
    }

    public boolean CloseBluetooth(BluetoothAdapter mBluetoothAdapter) {
        return mBluetoothAdapter.disable();
    }
    /**
     * @param @param mContext
     * @param @return 参数
     * @return boolean 返回类型
     * @Title: bluetoothInit
     * @Description: 初始化本地蓝牙适配器
     */
    public boolean bluetoothInit(Context mContext) {

        // Stays false when BLE or an adapter is missing; otherwise it becomes true if Bluetooth is
        // already on, or the result of the enable() request.
        boolean res = false;

        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, "不支持BLE", Toast.LENGTH_SHORT).show();
        } else {

            BluetoothManager bluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            // Stores the adapter in the static field that every instance then uses.
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // Checks if Bluetooth is supported on the device.
            if (mBluetoothAdapter == null) {
                Toast.makeText(mContext, "不支持蓝牙功能！", Toast.LENGTH_SHORT).show();
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    // enable() only requests power-on; the calling thread then blocks for 1000 ms,
                    // and the adapter state is not checked again afterwards.
                    res = mBluetoothAdapter.enable();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    res = true;
                }
            }
        }

        return res;
    }

    /**
     * @param enable true:start false:stop
     */
    @SuppressLint("NewApi")
    public void scanLeDevice(boolean enable) {
        // Starts or stops the scan with no dialog or timeout; the match callback uses this form to
        // stop scanning.
        if(enable){
            Log.v("scanLeDevice", "true");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }else{
            Log.v("scanLeDevice", "false");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * @param enable true:start false:stop
     */
    @SuppressLint("NewApi")
    public void scanLeDevice(boolean enable, int delayedtime) {
        if(enable){
            Log.v("scanLeDevice", "true");

            // The dialog is shown before the timeout is posted, so when the timeout fires pd
            // already points at this dialog.
            showProgressDialog(mContext, "提示", "正在搜索盘点拍，请稍等！");

            // Delay is in milliseconds: with 10000, postDelayedRunnable runs 10 s after this call
            // unless a match or a stop call removes it first.
            myHandler.postDelayed(postDelayedRunnable, delayedtime);


            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }else{
            Log.v("scanLeDevice", "false");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            // Stopping also cancels the pending timeout and closes the dialog, so a manual stop
            // shows no not-found message.
            myHandler.removeCallbacks(postDelayedRunnable);
            if(pd != null){
                pd.dismiss();
                pd = null;
            }
        }
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     *         is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                Log.d(TAG, "An existing mBluetoothGatt was connect success!");
                return true;
            } else {
                Log.d(TAG, "An existing mBluetoothGatt was connect failed!");
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // A null device returns false, leaving mBluetoothGatt and the stored address unchanged.
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        Log.d(TAG, "Trying to create a new connection.");
        try
        {
            // Closing any previous GATT first nulls mBluetoothGatt, so if connectGatt throws, the
            // null check below returns false rather than keeping the old client.
            disconnect();
            mBluetoothGatt = device.connectGatt(mContext, false, bluetoothGattCallback);
        }catch( IllegalArgumentException e)
        {
            Log.d("connect server", e.toString());
        }
        if(mBluetoothGatt == null){
            Log.d(TAG, "Trying to create a new connection failed!");
            return false;
        }else{
            // The address is recorded only after a client object exists; the connection itself is
            // reported later through onConnectionStateChange.
            mBluetoothDeviceAddress = address;
        }
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // The static adapter is checked first, so without bluetoothInit an open GATT is left
        // untouched.
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }else if(mBluetoothGatt == null){
            Log.w(TAG, "mBluetoothGatt not initialized");
            return;
        }
        // close() releases the client after disconnect(), and setting it to null sends the next
        // connect() down the new-connection path.
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }


    private void broadcastUpdate(final String action) {
        if(DEBUG)
            Log.v(TAG, action);
        final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        if(DEBUG)
            Log.v(TAG, action);
        final Intent intent = new Intent(action);
        // The hex text comes from StringUtils.bytesToHexString, so receivers must parse that
        // format back into bytes.
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            intent.putExtra(EXTRA_DATA, StringUtils.bytesToHexString(data));
        }
		mContext.sendBroadcast(intent);
    }


    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic
     *            The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // With no adapter or GATT the request is dropped and only logged; otherwise the result
        // arrives through onCharacteristicRead.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }
    /**
     * Writes whatever value was set on the characteristic beforehand; the callers here call
     * setValue just before this.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }
    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        // Uses the same guard as read and write, so notifications cannot be enabled before a
        // connection exists.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null with no GATT; the list holds services only after discovery has completed.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }


    /**
     * 根据UUID获取对应的服务
     */
    public BluetoothGattService getSupportedGattServices(UUID uuid) {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getService(uuid);
    }

    public BluetoothGattCharacteristic getSupportedGattCharacteristic(BluetoothGattService bluetoothGattService,UUID UUID_CHARACTERISTIC){
        // The parameter hides the class constant of the same name, so the UUID passed in is the
        // one looked up; a null service gives null.
        return bluetoothGattService == null ? null : bluetoothGattService.getCharacteristic(
                UUID_CHARACTERISTIC);
    }

    public void OpenDVHF(BluetoothGattCharacteristic bluetoothGattCharacteristic){
        // A null characteristic makes this a no-op, because the single-characteristic
        // SendOperationsToBLE checks for null.
        SendOperationsToBLE(bluetoothGattCharacteristic, TagReadUtils.openHFDevCmd());
    }

    public void CloseDVHF(BluetoothGattCharacteristic bluetoothGattCharacteristic){
        SendOperationsToBLE(bluetoothGattCharacteristic, TagReadUtils.closeHFDevCmd());
    }

    /**
     * Uses the service-list path, so it does nothing until discovery has populated the GATT
     * services.
     */
    public void ReadUID(){
        select_method=3;
        List<BluetoothGattService> gattServices = getSupportedGattServices();
        SendOperationsToBLE(gattServices, TagReadUtils.getReadUidCmd());
    }

    public void UpdatePswkey(){
        select_method=4;
    }

    public void ReadMultipleBlock(char[] _char_Universal_password_set,int flag_blkNo,int readandwrite){
        select_method=5;
        List<BluetoothGattService> gattServices = getSupportedGattServices();
        // The password, block number and read/write flag are passed unchanged to TagReadUtils,
        // which builds the command bytes.
        SendOperationsToBLE(gattServices, TagReadUtils.getReadMultipleBlockCmd(_char_Universal_password_set,flag_blkNo,readandwrite));
    }



    /**
     * Searches every discovered service and writes to each characteristic whose UUID equals the
     * string, so one command is written more than once if several services contain it.
     */
    private void SendOperationsToBLE(List<BluetoothGattService> gattServices,byte []byte_operations) {

        if (gattServices == null)
            return;

        for (BluetoothGattService gattService : gattServices) {

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if(gattCharacteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")){
                    Log.v("发命令","BluetoothGattService的UUID:"+gattService.getUuid().toString().trim());

                    // Notification is enabled before the write so the device's reply arrives
                    // through onCharacteristicChanged as ACTION_DATA_AVAILABLE.
                    setCharacteristicNotification(gattCharacteristic, true);
                    gattCharacteristic.setValue(byte_operations);
                    writeCharacteristic(gattCharacteristic);
                    Log.v("发命令","往蓝牙模块写入数据:"+StringUtils.bytesToHexString(byte_operations));

                }
            }

        }
    }



    /**
     * 往蓝牙模块写入数据
     * @param service_uuid 蓝牙模块uuid
     * @param character_uuid 蓝牙模块uuid下的某个character_uuid
     */
    private void SendOperationsToBLE(UUID service_uuid, UUID character_uuid,byte []byte_operations) {

        // The service and characteristic are looked up by UUID; if either is missing the lookup
        // yields null and nothing is written.
        BluetoothGattService bluetoothGattService = getSupportedGattServices(service_uuid);
        BluetoothGattCharacteristic bluetoothGattCharacteristic=getSupportedGattCharacteristic(bluetoothGattService,character_uuid);
        if(bluetoothGattCharacteristic!=null){
            setCharacteristicNotification(bluetoothGattCharacteristic, true);
            bluetoothGattCharacteristic.setValue(byte_operations);
            writeCharacteristic(bluetoothGattCharacteristic);
        }
    }

    /**
     * 往蓝牙模块写入数据
     * @param bluetoothGattCharacteristic 要写入的character
     */
    private void SendOperationsToBLE(BluetoothGattCharacteristic bluetoothGattCharacteristic,byte []byte_operations) {

        // Same enable, set and write order as the list form, applied to one characteristic the
        // caller already has.
        if(bluetoothGattCharacteristic!=null){
            setCharacteristicNotification(bluetoothGattCharacteristic, true);
            bluetoothGattCharacteristic.setValue(byte_operations);
            writeCharacteristic(bluetoothGattCharacteristic);
        }
    }

    private void showProgressDialog(Context mContext, String title, String message) {
        // Overwrites pd without dismissing an earlier dialog, so only the newest one can be
        // dismissed through the field.
        pd = new ProgressDialog(mContext);
        pd.setTitle(title);
        pd.setMessage(message);
        pd.show();
    }


    private void showMessageDialog(Context mContext, String title, String message) {

        android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed first, then the tap is passed to the analytics tracking
                // helper.
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        alertDialog.create().show();

    }
}
