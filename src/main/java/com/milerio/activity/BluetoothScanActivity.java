/*
 * Finds and connects to a BLE card reader, asks it for a card UID and passes the UID on to
 * VerifyActivity. onResume switches the adapter on. If MyApplication already holds a matched
 * device address, it starts ReadThread, which connects over GATT and then checks str_get_back_data
 * every 100 ms. The GATT callbacks discover services, enable notifications on one characteristic
 * and write a fixed command. A reply of 28 hex characters is stored in str_get_back_data; any
 * other value makes the callbacks write the command again. ReadThread reports to MyHandler on the
 * main thread with code 1 (no address: rescan and offer a retry), 2 (connect failed) or 3 (UID
 * found). The "not found" button starts a thread that posts the device id and last location to a
 * server, then opens ErrorActivity.
 */
package com.milerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.milerio.application.MyApplication;
import com.milerio.db.DatabaseAccess;
import com.milerio.util.HttpClientHelper;
import com.milerio.util.Utils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("NewApi")
public class BluetoothScanActivity extends Activity {

	private static final String TAG = BluetoothScanActivity.class
			.getSimpleName();
	/**
	 * Set by init() on every onResume. scanLeDevice(true), connect and the read and notify helpers
	 * all rely on it, and disconnect does nothing while it is null.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	/**
	 * Created in onCreate on the main thread. It runs the delayed characteristic reads there, not
	 * on the GATT callback thread.
	 */
	private Handler mHandler;

	private BluetoothDevice matchDevice = null;
	/**
	 * Name prefixes accepted by mLeScanCallback. A device matches if its advertised name starts
	 * with any one of the three.
	 */
	private String Bluetooth_device_name = "HYCBTDV";
	private String Bluetooth_device_name1 = "UBT";
	private String Bluetooth_device_name2 = "BT";

	/**
	 * Compared with each characteristic's UUID.toString(), which is lowercase, so this string must
	 * stay lowercase to match.
	 */
	private final static String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";
	/**
	 * Command written by sendOrderToCharacteristic whenever a reply is not 28 characters long.
	 * displayGattServices writes the same six bytes from its own inline array, so both must change
	 * together.
	 */
	private byte[] byte_read_uid = { (byte) 0x05, (byte) 0xFF, (byte) 0x01,
			(byte) 0x06, (byte) 0x6B, (byte) 0xD7 };

	private Button bt_back;
	private ReadThread readThread;
	private MyHandler myHandler;
	private ProgressDialog pd;
	/**
	 * Loop flag for ReadThread. It is volatile because the main thread clears it (onPause, back
	 * key, MyHandler) while ReadThread reads it. Each ReadThread constructor sets it again.
	 */
	private volatile boolean isRun = true;
	private volatile boolean isRun2 = true;
	/**
	 * Last reply of exactly 28 hex characters. GATT callbacks write it and ReadThread's loop reads
	 * it. It starts empty and nothing in this class resets it, so a later ReadThread sees the
	 * previous reply at once.
	 */
	private volatile String str_get_back_data = "";
	/**
	 * Filled by ReadThread from getUID, so it is either empty or 16 characters long.
	 */
	private String mUID = "";
	private boolean is_dialog_exist = false;

	/**
	 * Built once when the activity object is created, from MyApplication.host at that moment.
	 * MyThread appends the query parameters after the trailing '?'.
	 */
	private String uncheck_url = "http://"+MyApplication.host+"/hyc/api/unableVerify.json?";
	private String str_device_id = "";
	private String str_locetion_latitude = "";
	private String str_locetion_longitude = "";

	private String mBluetoothDeviceAddress;
	/**
	 * Assigned by connect. disconnect closes it but leaves the reference in place. The GATT
	 * callbacks use this field rather than their gatt argument.
	 */
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Each matching scan result overwrites the stored device, so when several readers match, the
	 * last one reported wins. scanLeDevice stops the scan after 5 seconds.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() { // 扫描得到蓝牙设备之后的响应

		@Override
		public void onLeScan(final BluetoothDevice device, // 得到蓝牙设备
				int rssi, byte[] scanRecord) {
			// The name check and the writes to MyApplication are posted to the UI thread rather
			// than run in the scan callback itself.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {// 判断设备名称是否符合要求
					String name = device.getName();
					// Devices without a name never match. A matching result is kept in
					// MyApplication.matchDevice and its address; other devices leave them as they are.
					if (name != null
							&& (name.startsWith(Bluetooth_device_name)
									|| name.startsWith(Bluetooth_device_name1)
									|| name.startsWith(Bluetooth_device_name2))) {
						Log.v("mLeScanCallback", "搜索到有符合条件的蓝牙设备");
						// 如果符合条件，需要对当前传入的对象的赋值
						MyApplication.matchDevice = device;
						MyApplication.matchDevice_address = device.getAddress();

					} else {
						Log.v("mLeScanCallback", "正在搜索符合条件的蓝牙设备");
						// 如果不符合条件，保留已找到的设备
					}
				}
			});
		}
	};

	/**
	 * The framework calls these methods off the main thread. Their results reach ReadThread only
	 * through str_get_back_data.
	 */
	private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

		// 连接状态变化
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.i("BluetoothGattCallback", "onConnectionStateChange");

			// Service discovery starts only once the connected state arrives, and
			// onServicesDiscovered then makes the first command write. A disconnect is only
			// logged, so ReadThread keeps polling until it is cancelled.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// 用来判断当前的连接状态
				Log.i(TAG, "Connected to GATT server.");
				// 在连接成功之后会得到mBluetoothGatt对象
				if (mBluetoothGatt != null) {
					// 连接成功后，查找得到蓝牙设备所提供的Service
					boolean flag = mBluetoothGatt.discoverServices();
					Log.i(TAG, "Attempting to start service discovery:" + flag);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server.");
			}
		}

		// 发现服务
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i("BluetoothGattCallback", "onServicesDiscovered");
			// 得到所有的Service以及Characteristic和Theme
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "onServicesDiscovered received: " + status);
				displayGattServices(getSupportedGattServices());
			} else {
				// A failed discovery is only logged: no command is written, and ReadThread keeps
				// waiting.
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}

		}

		// 读取
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.i("BluetoothGattCallback", "onCharacteristicRead");
			// 读取到Characteristic后交给onCharacteristicRead2处理
			onCharacteristicRead2(gatt, characteristic, status);
		}

		// 写入
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.i("BluetoothGattCallback", "onCharacteristicWrite");
		}

		// 可提示接口。
		// 注意：当特征值修改的时候，这个方法会被调用
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.i("BluetoothGattCallback", "onCharacteristicChanged");
			// Notifications from the reader use the same handler as writes. It either keeps a
			// 28-character reply or writes the UID command again.
			onCharacteristicWrite2(gatt, characteristic);
		}

	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("BluetoothScanActivity", "开始onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_bluetoothscan);

		// 获取当前状态的位置信息
		if (MyApplication.locationInfo.getStr_androidId() == null
				&& MyApplication.locationInfo.getStr_location() == null) {
			// Loads the last stored location only when both fields are null. The database handle
			// is closed straight after that single read.
			DatabaseAccess databaseAccess = DatabaseAccess
					.getInstance(getApplicationContext());
			MyApplication.locationInfo = databaseAccess.getLastLocationInfo();
			databaseAccess.close();
		}

		// 返回按钮的点击事件
		findViewById(R.id.ble_btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// 需要点击按钮为我们准备的两个全局变量赋值

						isRun = false;
						isRun2 = false;
						// Stops scanning and closes GATT before leaving, so no pending callback
						// keeps writing to the reader once the activity has finished.
						scanLeDevice(false);
						disconnect();
						Intent mainIntent = new Intent(
								BluetoothScanActivity.this,
								SelectMethodActivity.class);
						BluetoothScanActivity.this.startActivity(mainIntent);
						BluetoothScanActivity.this.finish();
						BluetoothScanActivity.this.overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

		// 添加设备未找到的点击事件
		findViewById(R.id.ble_bt_not_found).setOnClickListener(
				new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// 启动线程，上传设备号及位置信息
						MyThread myThread = new MyThread();
						// The upload runs on its own thread and nothing waits for it. It may still
						// be running after this activity finishes.
						myThread.start();

						// 关闭本身的界面，并且启动Error界面
						Intent intent = new Intent(BluetoothScanActivity.this,
								ErrorActivity.class);
						BluetoothScanActivity.this.startActivity(intent);
						BluetoothScanActivity.this.finish();
						BluetoothScanActivity.this.overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

		mHandler = new Handler();
		myHandler = new MyHandler();

		MyApplication.isNFC = false;

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (init()) {

			// 如果是第二次或者多次恢复，oncreate只执行一次，第二次或者多次直接执行onresume
			if (pd != null) {
				// init() may have shown its own progress dialog. showProgressDialog replaces pd
				// without closing it, so the old dialog is dismissed first.
				pd.dismiss();
			}

			// 首先判断是否有之前已经匹配好的BLE设备地址
			// 如果存在，则直接自动连接
			if (!"".equals(MyApplication.matchDevice_address)) {
				// A non-empty address from an earlier scan goes straight to connecting. With an
				// empty address only the dialog is shown here; the only scanLeDevice(true) call in
				// this class is in MyHandler's code 1.
				showProgressDialog("设备启动提示", "已搜索到专用蓝牙设备，正在连接中，请稍等！");

				readThread = new ReadThread();
				readThread.start();
			} else {
				// 如果不存在，只提示正在搜索
				showProgressDialog("设备启动提示", "正在搜索专用蓝牙设备，请稍等！");
			}
		} else {

			// Reached when the device has no adapter or enable() returned false.
			if (pd != null) {
				pd.dismiss();
			}

			// 如果init（）没运行起来，那么这个时候就需要进行提示
			Toast.makeText(getApplicationContext(), "打开蓝牙失败，请重试！",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (pd != null) {
			pd.dismiss();
		}
		if (readThread != null) {
			// cancel only clears isRun. ReadThread then leaves its loop but still posts its
			// message. If no UID was found, the message keeps what 0, which matches no case in
			// MyHandler.
			readThread.cancel();
		}
		scanLeDevice(false);
		disconnect();
	}

	/**
	 * Returns false when there is no adapter or enable() refuses. enable() only starts switching
	 * the adapter on, so true does not mean it is ready. The one-second sleep runs on the main
	 * thread, inside onResume.
	 */
	private boolean init() { // 蓝牙初始化
		boolean flag = false;
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return flag;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			showProgressDialog("设备启动提示", "正在打开蓝牙，请稍等！");
			flag = mBluetoothAdapter.enable();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Each call creates a new dialog and overwrites pd without dismissing the old one, so callers
	 * dismiss pd first when one may be showing.
	 */
	private void showProgressDialog(String title, String message) {
		pd = new ProgressDialog(this);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.show();
	}

	/**
	 * Shown for MyHandler code 1 together with a fresh 5-second scan. Its button starts a new
	 * ReadThread, which connects if the scan has stored an address by then and otherwise posts
	 * code 1 again.
	 */
	private void startFailedDialog() {
		is_dialog_exist = true;

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle("设备启动失败")
				.setMessage("请点击“连接”按钮，连接蓝牙读卡器！")
				.setPositiveButton("连接",
						new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								is_dialog_exist = false;
								dialog.dismiss();
								readThread = new ReadThread();
								readThread.start();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
		alertDialog.create().show();
	}

	/**
	 * Information-only dialog; its button just dismisses it.
	 */
	private void startFailedDialog2() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle("设备启动")
				.setMessage("设备启动失败，请退出软件，然后重启蓝牙读卡器！")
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

	// 从28位的返回字符串中提取16位的UID
	private String getUID(String strData) {
		String str_uid = "";
		// Any other length gives an empty string, which ReadThread treats as "no UID yet".
		// Example: a 28-character reply yields characters 8 to 23, the 16 that lie between the
		// first 8 and the last 4.
		if (strData.length() == 28) {
			str_uid = strData.substring(8, 24);
		}
		return str_uid;
	}

	// 设备扫描
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			Log.v("scanLeDevice", "true");
			// The stop is posted to a Handler on the calling thread's looper, so enabling needs a
			// looper thread; here it is MyHandler on the main thread. Each call posts its own
			// stop, so a scan restarted within 5 seconds is stopped by the earlier timer.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false; // 停止扫描
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, 5000);

			// Needs mBluetoothAdapter to be set; this branch does not check it.
			mScanning = true;
			// 真正的开始扫描，上面的代码是在定时关闭扫描功能
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			Log.v("scanLeDevice", "false");
			mScanning = false;
			// The null check lets onPause and the back handlers call this even when init() found
			// no adapter.
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}

	/**
	 * 连接Ble蓝牙设备
	 */
	public boolean connect(final String address) {
		// Returns false without touching mBluetoothGatt when the adapter or address is missing.
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		Log.d(TAG, "Trying to create a new connection.");

		// With autoConnect false, the phone connects now rather than waiting for the device to
		// appear. Success only means the attempt started; the connected state arrives later in
		// onConnectionStateChange.
		try {
			mBluetoothGatt = device.connectGatt(this, false,
					bluetoothGattCallback);
		} catch (IllegalArgumentException e) {
			Log.d("connect server", e.toString());
		}
		// The result is judged from the field after the call, not from connectGatt directly.
		if (mBluetoothGatt == null) {
			return false;
		}

		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * 断开Ble蓝牙终端
	 */
	public void disconnect() {
		// Calls both disconnect and close, so this BluetoothGatt cannot be used again; the next
		// connect creates a new one.
		if (mBluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if (mBluetoothGatt == null) {
			Log.w(TAG, "mBluetoothGatt not initialized");
		} else {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}

	}

	/**
	 * 操作读末端之后的响应
	 * 
	 */
	public void onCharacteristicRead2(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// Status only changes the logging. The value is handled the same way whether the read
		// succeeded or not.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.v("onCharacteristicRead2", "终端数据被读的事件");
		}

		Log.e(TAG, "onCharRead " + gatt.getDevice().getName() + " read "
				+ characteristic.getUuid().toString() + " -> "
				+ Utils.bytesToHexString(characteristic.getValue()));
		String str_data = Utils.bytesToHexString(characteristic.getValue());
		// Only a 28-character hex reply counts as the UID response. Any other value, including the
		// command bytes still held locally after a write, means no answer yet. The progress dialog
		// is then dismissed and the command is written again.
		if (str_data.length() == 28) {
			// 用来记录读取到的数据
			str_get_back_data = str_data;
		}else{
			if(pd != null){
				Log.v("启动设备进度框", "启动设备成功！");
				pd.dismiss();
			}
			sendOrderToCharacteristic(characteristic,byte_read_uid);			
		}

	}

	/**
	 * 操作写末端之后的响应
	 * 
	 */
	public void onCharacteristicWrite2(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// Makes the same decision as onCharacteristicRead2. It is reached both from notifications
		// and directly from MyReadCharacteristic, which passes whatever value the characteristic
		// holds locally at that moment.
		Log.v("onCharacteristicWrite2", "收到终端写入数据回调");
		Log.e(TAG, "onCharWrite " + gatt.getDevice().getName() + " write "
				+ characteristic.getUuid().toString() + " -> "
				+ Utils.bytesToHexString(characteristic.getValue()));
		String str_data = Utils.bytesToHexString(characteristic.getValue());
		if (str_data.length() == 28) {
			// 用来记录读取到的数据
			str_get_back_data = str_data;
		}else{
			if(pd != null){
				Log.v("启动设备进度框", "启动设备成功！");
				pd.dismiss();
			}
			sendOrderToCharacteristic(characteristic,byte_read_uid);			
		}
	}

	/**
	 * Runs after each successful discovery. For each characteristic whose UUID equals
	 * UUID_KEY_DATA, it enables notifications and writes the UID command at once. A read of that
	 * characteristic is scheduled 500 ms later on the main thread.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {

		// 该方法里面通过api进行发送命令

		if (gattServices == null)
			return;

		// 读取该终端服务和Characteristic
		// 读取的方法displayGattServices->onCharacteristicRead->
		// onCharacteristicRead2根据api的重载函数去调用
		if (gattServices != null) { // 对service循环遍历
			for (BluetoothGattService gattService : gattServices) { // 得到所有的服务Characteristic
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					// 这里取出Characteristic的UUID，进行判断，符合则进行读取和写入
					if (gattCharacteristic.getUuid().toString()
							.equals(UUID_KEY_DATA)) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 读取该Characteristic
								MyReadCharacteristic(gattCharacteristic);
							}
						}, 500);
						// 该Characteristic可被通知，得到通知之后，就是要从这个Characteristic中读取数据
						MySetCharacteristicNotification(gattCharacteristic,
								true);
						// 发送读取UID的命令字节
						gattCharacteristic.setValue(new byte[] { (byte) 0x05,
								(byte) 0xFF, (byte) 0x01, (byte) 0x06,
								(byte) 0x6B, (byte) 0xD7 });
						// 写入该Characteristic，写入成功后就会收到通知
						MyWriteCharacteristic(gattCharacteristic);

						Log.v("循环发命令", "往蓝牙模块写入数据");
					}
				}
			}
		}
	}

	/**
	 * Follows the same pattern as displayGattServices but for any UUID string and any command. It
	 * does nothing when there is no connection or no characteristic matches.
	 */
	private void sendOrderToDevice(String characteristic, byte[] order) {
		Log.v("循环发命令sendOrderToDevice", "开始");
		// 该方法里面通过api进行发送命令

		// 得到所有的Service以及Characteristic和Theme
		List<BluetoothGattService> gattServices = getSupportedGattServices();
		Log.v("循环发命令sendOrderToDevice", "获得了BluetoothGattService");
		if (gattServices != null) { // 对service循环遍历
			for (BluetoothGattService gattService : gattServices) { // 得到所有的服务Characteristic
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				Log.v("循环发命令sendOrderToDevice", "获得了BluetoothGattCharacteristic");
				for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					// 这里取出Characteristic的UUID，进行判断，符合则进行读取和写入
					if (gattCharacteristic.getUuid().toString()
							.equals(characteristic)) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.v("循环发命令sendOrderToDevice", "读Characteristic");
								// 读取该Characteristic
								MyReadCharacteristic(gattCharacteristic);
							}
						}, 500);
						Log.v("循环发命令sendOrderToDevice", "发送指令");
						sendOrderToCharacteristic(gattCharacteristic, order);
					}
				}
			}
		}
	}

	/**
	 * Notifications are enabled locally before each write so the reader's answer reaches
	 * onCharacteristicChanged.
	 */
	private void sendOrderToCharacteristic(
			BluetoothGattCharacteristic gattCharacteristic, byte[] order) {
		// 该Characteristic可被通知，得到通知之后，就是要从这个Characteristic中读取数据
		MySetCharacteristicNotification(gattCharacteristic, true);
		// 发送指令字节
		gattCharacteristic.setValue(order);
		// 写入该Characteristic，写入成功后就会收到通知
		MyWriteCharacteristic(gattCharacteristic);
		Log.v("循环发指令", "往蓝牙模块写入数据");
	}

	// 读取该Characteristic
	public void MyReadCharacteristic(BluetoothGattCharacteristic characteristic) {
		Log.v("MyReadCharacteristic", "MyReadCharacteristic1111111");
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The read result arrives later in onCharacteristicRead. The direct call below acts on the
		// local value straight away. Just after a command write, that value may still be the
		// command, which causes one more write.
		mBluetoothGatt.readCharacteristic(characteristic);
		onCharacteristicWrite2(mBluetoothGatt, characteristic);

	}

	// 该Characteristic可被通知
	public void MySetCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		// Returns quietly when not connected, and callers still go on to the write.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	// 写入该Characteristic，写入成功后就会收到通知
	public void MyWriteCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Has no null check of its own. Every caller in this class reaches it only after a GATT
		// object exists.
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	// 得到所有的Service以及Characteristic和Theme
	public List<BluetoothGattService> getSupportedGattServices() {
		// Null before the first connect; callers treat null as "nothing to do".
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * Created on the main thread in onCreate, so ReadThread's messages are handled there. Code 1
	 * means no stored address, 2 means connect returned false, and 3 means mUID holds 16
	 * characters. Any other value, such as the 0 left by a cancelled ReadThread, is ignored.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				Log.v("BluetoothScanActivity", "重新搜索蓝牙设备");
				scanLeDevice(true);
				startFailedDialog();
				break;
			case 2:
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "设备连接失败，请查看蓝牙是否打开！",
						Toast.LENGTH_LONG).show();
				scanLeDevice(false);
				disconnect();
				break;
			case 3:
				isRun = false;
				isRun2 = false;
				scanLeDevice(false);
				disconnect();
				Intent veryIntent = new Intent(BluetoothScanActivity.this,
						VerifyActivity.class);
				// The UID is upper-cased here, so VerifyActivity receives the "uid" extra in that
				// form.
				veryIntent.putExtra("uid", mUID.toUpperCase());
				BluetoothScanActivity.this.startActivity(veryIntent);
				BluetoothScanActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				BluetoothScanActivity.this.finish();
				break;
			}
		}
	}

	private class ReadThread extends Thread {

		/**
		 * Sets isRun again so a new thread can run after a cancel. The flag is shared, so creating
		 * a second thread also restarts any loop that is still running.
		 */
		ReadThread() {
			isRun = true;
		}

		@Override
		public void run() {
			super.run();

			// obtainMessage starts with what 0. It stays 0 if the loop ends through cancel before
			// a UID is found.
			Message msg = myHandler.obtainMessage();

			if (!"".equals(MyApplication.matchDevice_address)) {
				// 开始运行蓝牙连接函数
				boolean flag_connect = connect(MyApplication.matchDevice_address);
				if (flag_connect) {
					Log.v("连接成功", "准备发送指令。。。");

					// Polls every 100 ms with no time limit. The loop ends only when a
					// 16-character UID appears or another thread clears isRun.
					while (isRun) {
						if (!"".equals(str_get_back_data)) {
							Log.v("显示读取到的数据", str_get_back_data);

							mUID = getUID(str_get_back_data);
							Log.v("显示读取到的UID", mUID);
							// 获取成功之后，终止循环
							if (mUID.length() == 16) {
								msg.what = 3;
								isRun = false;
							}
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				} else {
					msg.what = 2;
					Log.v("设备启动", "启动设备失败（连接失败），请您重试！");
				}
			} else {
				msg.what = 1;
				Log.v("设备启动", "启动设备需要时间（搜索不到设备），请您重试！");
			}
			// Sent on every path, including after a cancel.
			myHandler.sendMessage(msg);
		}

		public void cancel() {
			isRun = false;
		}

	}

	/**
	 * Reads the device id and last location from MyApplication. Both coordinates fall back to the
	 * text "failed to get" only when both are null. The values are sent as query parameters of a
	 * POST with no body.
	 */
	private class MyThread extends Thread {
		@Override
		public void run() {
			super.run();

			str_device_id = MyApplication.str_androidId;
			if (MyApplication.locationInfo.getLatitude() == null
					&& MyApplication.locationInfo.getLongitude() == null) {
				str_locetion_latitude = "failed to get";
				str_locetion_longitude = "failed to get";
			} else {
				str_locetion_latitude = MyApplication.locationInfo
						.getLatitude();
				str_locetion_longitude = MyApplication.locationInfo
						.getLongitude();
			}

			// Both coordinates are URL-encoded with Uri.encode; the device id is appended
			// unchanged.
			String url = uncheck_url + "device_id=" + str_device_id
					+ "&location_latitude=" + Uri.encode(str_locetion_latitude)
					+ "&location_longitude=" + Uri.encode(str_locetion_longitude);
			Log.v("uncheck_url", url);

			// 生成http的请求
			HttpPost httpPost = new HttpPost(url);
			HttpParams params = new BasicHttpParams();
			// Sets only the 10-second connection timeout on this request. The response status is
			// only logged and nothing goes back to the UI.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			httpPost.setParams(params);

			HttpClient httpClient = HttpClientHelper.getHttpClient();

			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					Log.v("上传设备号及位置信息", "上传成功！");
				} else {
					Log.v("上传设备号及位置信息", "上传失败！");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same cleanup as the back button. super.onKeyDown still runs afterwards for
		// every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			isRun = false;
			isRun2 = false;
			scanLeDevice(false);
			disconnect();
			Intent mainIntent = new Intent(BluetoothScanActivity.this,
					SelectMethodActivity.class);
			BluetoothScanActivity.this.startActivity(mainIntent);
			BluetoothScanActivity.this.finish();
			BluetoothScanActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
