/*
 * Holds adapter helpers and a scan callback that records the last device whose advertised name
 * begins with one of three prefixes. Matches are stored in one static BluetoothInfo shared by all
 * instances and read through getBluetoothDeviceInfo, so each later match overwrites the earlier
 * one.
 */
package com.zenbeno.rfid.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenbeno.rfid.javabean.BluetoothInfo;

@SuppressLint("NewApi")
public class BluetoothUtils {
    private static final String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";

    private BluetoothGatt mBluetoothGatt;

    /**
     * Tested with startsWith in the scan callback, so "BT" also accepts any name that merely
     * begins with those two letters.
     */
    private String Bluetooth_device_name = "HYCBTDV";
    private String Bluetooth_device_name1 = "UBT";
    private String Bluetooth_device_name2 = "BT";
    private String str_action = "cn.abel.action.broadcast";
    private byte[] byte_read_uid = new byte[]{0x05, (byte) 0xFF, 0x01, 0x06,
            0x6B, (byte) 0xD7};

    /**
     * Static, so every instance's scan callback writes to this one object.
     */
    private static BluetoothInfo mBluetoothInfo = new BluetoothInfo();
    private String TAG = "BluetoothUtils";
    /**
     * 蓝牙扫描回调,根据搜索到的蓝牙设备名称的前缀筛选符合条件的蓝牙设备
     */
    public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            Log.v("device.getName", String.valueOf(device.getName()));
            // A null name matches no prefix, so such devices are only logged.
            if (device.getName() != null
                    && (device.getName().startsWith(Bluetooth_device_name)
                    || device.getName().startsWith(Bluetooth_device_name1)
                    || device.getName().startsWith(Bluetooth_device_name2))) {
                Log.v("mLeScanCallback", "搜索到有符合条件的蓝牙设备");
                Intent intent = new Intent();
                intent.setAction(str_action);
                intent.putExtra("matchDevice_name", device.getName());
                intent.putExtra("matchDevice_address", device.getAddress());
                // Name and address are stored together, so a reader of getBluetoothDeviceInfo sees
                // the latest matching device.
                mBluetoothInfo.setDevice_name(device.getName());
                mBluetoothInfo.setDevice_address(device.getAddress());
            } else {
                Log.v("mLeScanCallback", "正在搜索符合条件的蓝牙设备");
            }
        }
    };

    /**
     * @param @param  mContext
     * @param @return 参数
     * @return boolean 返回类型
     * @Title: IsSupportBLE
     * @Description: 判断是否支持BLE协议
     */
    public static boolean IsSupportBLE(Context mContext) {

        // Checks only the system feature flag and needs no adapter.
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * @param @param  mContext
     * @param @return 参数
     * @return BluetoothAdapter 返回类型
     * @Title: getBluetoothAdapter
     * @Description: 得到蓝牙设配器
     */
    @SuppressLint("NewApi")
    public static BluetoothAdapter getBluetoothAdapter(Context mContext) {
        BluetoothAdapter mBluetoothAdapter = null;
        // A null BluetoothManager yields a null adapter, which the adapter helpers below cannot
        // accept.
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter;
    }

    public static boolean IsEnabledBluetooth(BluetoothAdapter mBluetoothAdapter) {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Returns whether the enable request was accepted, not whether the adapter is already on.
     */
    public static boolean OpenBluetooth(BluetoothAdapter mBluetoothAdapter) {
        return mBluetoothAdapter.enable();
    }

    public static boolean CloseBluetooth(BluetoothAdapter mBluetoothAdapter) {
        return mBluetoothAdapter.disable();
    }

    /**
     * true:开始扫描 false:停止扫描
     */
    @SuppressLint("NewApi")
    public void scanLeDevice(BluetoothAdapter mBluetoothAdapter, boolean b) {
        // startLeScan and stopLeScan must get the same mLeScanCallback instance, so the same
        // object that started a scan must stop it.
        if (b) {
            Log.v("scanLeDevice", "true");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            Log.v("scanLeDevice", "false");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    /**
     * Returns the shared object itself, so its values change when a later scan finds another
     * match.
     */
    public static BluetoothInfo getBluetoothDeviceInfo() {
        return mBluetoothInfo;
    }
}
