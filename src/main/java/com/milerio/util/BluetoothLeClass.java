/*
 * Wraps one Bluetooth LE GATT connection: the constructor readies the adapter, connect() opens a
 * GATT client whose events arrive in bluetoothGattCallback, and disconnect() closes it. Once
 * connected, the callback starts service discovery, then scans every characteristic and, for the
 * one matching UUID_KEY_DATA, enables notifications and writes an empty value. Each later
 * notification goes to onCharacteristicWrite2, which may write an empty value again.
 * mBluetoothGatt is the shared state: connect() sets it, disconnect() clears it, and the callbacks
 * and helpers read it, so connect() must succeed before notification, write or service calls.
 */
package com.milerio.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

@SuppressLint("NewApi")
public class BluetoothLeClass
{

	private final static String TAG = BluetoothLeClass.class.getSimpleName();

	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	private Context mContext;

	public BluetoothLeClass(Context c)
	{
		mContext = c;
		bluetoothInit(c);
	}

	/**
	 * Returns true only if Bluetooth was already on or the enable request was accepted; the
	 * constructor ignores this result, so callers learn of failure only through a null adapter or
	 * a failed connect().
	 */
	private boolean bluetoothInit(Context context)
	{
		boolean bret = false;
		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE))
		{
			Toast.makeText(context,"", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Initializes a Bluetooth adapter. For API level 18 and above, get
			// a reference to
			// BluetoothAdapter through BluetoothManager.
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();

			// Checks if Bluetooth is supported on the device.
			if (mBluetoothAdapter == null)
			{
				Toast.makeText(context, "不支持蓝牙功能！", Toast.LENGTH_SHORT).show();
			}
			else if (!mBluetoothAdapter.isEnabled())
			{
				// enable() only starts turning the radio on, so the one-second sleep blocks the
				// calling thread to give the adapter time before any connect() call.
				bret = mBluetoothAdapter.enable();
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				bret = true;
			}
		}
		return bret;
	}

	// Implements callback methods for GATT events that the app cares about. For
	// example,connection change and services discovered.
	private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback()
	{

		// Runs on a Binder thread, not the UI thread; on connect it reads mBluetoothGatt, which
		// connect() assigns from connectGatt's return value, and skips discovery if that is still
		// null.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState)
		{
			Log.i("BluetoothGattCallback", "onConnectionStateChange");
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				Log.i(TAG, "Connected to GATT server.");
				// Attempts to discover services after successful connection.
				if (mBluetoothGatt != null)
					Log.i(TAG,"Attempting to start service discovery:" + mBluetoothGatt.discoverServices());

			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				Log.i(TAG, "Disconnected from GATT server.");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			Log.i("BluetoothGattCallback", "onServicesDiscovered");
			// Only a successful discovery goes on to scan the characteristics; any other status is
			// just logged.
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				displayGattServices(getSupportedGattServices());
			}
			else
			{
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
			Log.i("BluetoothGattCallback", "onCharacteristicRead");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
			Log.i("BluetoothGattCallback", "onCharacteristicWrite");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic)
		{
			Log.i("BluetoothGattCallback", "onCharacteristicChanged");
			// Every notification from the remote device is routed here, so notification handling
			// lives in onCharacteristicWrite2.
			onCharacteristicWrite2(gatt, characteristic);
		}

	};

	/**
	 * Returns false for a missing adapter or address, a null device, or a null GATT; on success it
	 * records the address and returns true before the link is up, since the real connection state
	 * arrives later in onConnectionStateChange.
	 */
	public boolean connect(final String address)
	{
		if (mBluetoothAdapter == null || address == null)
		{
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null)
		{
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		Log.d(TAG, "Trying to create a new connection.");
		try
		{
			// autoConnect false asks for a direct connection attempt instead of waiting in the
			// background for the device to appear.
			mBluetoothGatt = device.connectGatt(mContext, false, bluetoothGattCallback);
		}
		catch (java.lang.IllegalArgumentException e)
		{
			Log.d("connect server", e.toString());
		}
		if (mBluetoothGatt != null)
		{
			mBluetoothDeviceAddress = address;
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Does nothing if never connected; afterwards the helpers see a null GATT and return early or,
	 * for writeCharacteristic, need a new connect().
	 */
	public void disconnect()
	{
		if (mBluetoothAdapter == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if (mBluetoothGatt == null)
		{
			Log.w(TAG, "mBluetoothGatt not initialized");
			return;

		}
		mBluetoothGatt.disconnect();
		// close() runs after disconnect() and releases the client, and nulling the field stops
		// later calls from touching a closed GATT.
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	private static final String UUID_KEY_DATA = "";

	/**
	 * Logs the read result whatever the status; characteristic.getValue() may be null if nothing
	 * was read.
	 */
	public void onCharacteristicRead2(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status)
	{
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			Log.v("OnDataAvailableListener.onCharacteristicRead",
					"BLE终端数据被读的事件");
		}
		Log.e(TAG,
				"onCharRead " + gatt.getDevice().getName() + " read "
						+ characteristic.getUuid().toString()
						+ " -> "
						+ Utils.bytesToHexString(characteristic.getValue()));
	}

	public void onCharacteristicWrite2(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic)
	{
		Log.v("OnDataAvailableListener.onCharacteristicWrite",
				"");
		Log.e(TAG,
				"onCharWrite " + gatt.getDevice().getName() + " write "
						+ characteristic.getUuid().toString()
						+ " -> "
						+ Utils.bytesToHexString(characteristic.getValue()));
		String str_data = Utils.bytesToHexString(characteristic.getValue());
		// Unless the hex form of the notified value is 28 characters, notifications are re-enabled
		// and an empty value is written back to the same characteristic.
		if (str_data.length() != 28)
		{
			setCharacteristicNotification(characteristic, true);
			characteristic.setValue(new byte[]
			{});
			writeCharacteristic(characteristic);
			Log.v("", "");
		}
	}

	/**
	 * Returns quietly on null, which getSupportedGattServices gives when no GATT exists.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices)
	{
		if (gattServices == null)
			return;
		String uuid = null;

		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices)
		{
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();

			// Loops through available Characteristics.
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
			{
				uuid = gattCharacteristic.getUuid().toString();
				// Every characteristic whose UUID string equals UUID_KEY_DATA gets the same
				// enable-and-write step.
				if (uuid.equals(UUID_KEY_DATA))

				{
					setCharacteristicNotification(gattCharacteristic, true);// 接受从终端传上来的数据的函数调用
					gattCharacteristic.setValue(new byte[]
					{});
					writeCharacteristic(gattCharacteristic);
					Log.v("", "");
				}
			}
		}
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled)
	{

		// Both guards return silently, so notifications are never enabled before connect() or
		// after disconnect().
		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

	}

	/**
	 * Needs a live connection: unlike the other helpers it does not check mBluetoothGatt for null.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic)
	{
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * The list is empty until service discovery has finished.
	 */
	public List<BluetoothGattService> getSupportedGattServices()
	{
		if (mBluetoothGatt == null)
			return null;
		return mBluetoothGatt.getServices();
	}

}
