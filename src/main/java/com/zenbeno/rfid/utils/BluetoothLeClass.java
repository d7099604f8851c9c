/*
 * Drives a BLE link to an RFID reader. It gets the Bluetooth adapter, scans for devices whose
 * names begin with one of several prefixes, connects over GATT, and sends command bytes by writing
 * to every characteristic whose UUID matches UUID_KEY_DATA. Scan results and scan timeouts go out
 * as broadcasts; connection changes and parsed tag data go back to the caller's Handler as
 * messages told apart by what. With InventoryMethod.TYPE "0", each notification is buffered as
 * hex, scanned for UID replies and answered with another read command, which keeps a read loop
 * running. With "1", a UID reply starts a multi-block read whose collected data is decoded with a
 * key picked from database rows. bluetoothInit must run first, because it sets the static adapter
 * that scanning, connecting and sending all use.
 */
package com.zenbeno.rfid.utils;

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
import android.os.Bundle;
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 蓝牙工具类
 *
 **/

@SuppressLint("NewApi")
public class BluetoothLeClass implements Serializable {
	/**
	 * Shared by every instance and set only by bluetoothInit; the scan, enable, disable and
	 * connect methods dereference it directly.
	 */
	public static  BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by connect and cleared by disconnect; while it is null, getConnectState returns false
	 * and sendOperations has no services to write to.
	 */
	private BluetoothGatt mBluetoothGatt;
	private static final String TAG = BluetoothLeClass.class.getSimpleName();
	/**
	 * Compared with the characteristic UUID's toString() in sendOperations, so it must stay in
	 * this lowercase, hyphenated form.
	 */
	private static final String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private static BluetoothLeClass bluetoothLeClass=null;
	/**
	 * Set to true whenever a type "0" notification arrives, and back to false when the link
	 * reports a disconnect.
	 */
	public  static  boolean Time=false;
	//构造函数
	public  BluetoothLeClass(Context context,Handler handler) {
		this.mContext = context;
		this.myHandler = handler;
		databaseAccess=DatabaseAccess.getInstance(mContext);
		tagReadUtils=TagReadUtils.getInstance(context);
	}

	//判断设备是否支持BLE
	public boolean IsSupportBLE(Context context) {
		boolean ret = false;
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	//获取蓝牙适配器
	@SuppressLint("NewApi")
	public BluetoothAdapter getBluetoothAdapter(Context context) {
		// Returns null when there is no BluetoothManager or no adapter; the local adapter shadows
		// the static field and never updates it.
		BluetoothAdapter ret = null;
		//蓝牙管理
		final BluetoothManager bluetoothManager =
				(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		//获取蓝牙适配器
		if(bluetoothManager != null) {
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			if(mBluetoothAdapter != null) {
				ret = mBluetoothAdapter;
			} else {
				ret = null;
			}
		}
		return ret;
	}

	//判断蓝牙是否已经打开
	public boolean IsEnabledBluetooth() {
		boolean ret = false;
		// Requires bluetoothInit to have set the static adapter first.
		if(mBluetoothAdapter.isEnabled()) {
			ret = true;
		}
		return ret;
	}

	public boolean OpenBluetooth() {
		// The boolean only says whether the platform accepted the request; the adapter may still
		// be switching on.
		return mBluetoothAdapter.enable();
	}

	public boolean CloseBluetooth() {
		return mBluetoothAdapter.disable();
	}

	/**
	 * Returns true if the adapter was already on or the enable request was accepted, and false
	 * after showing a toast when BLE or an adapter is missing.
	 */
	public boolean bluetoothInit(Context context) {
		boolean ret = false;
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "不支持BLE", Toast.LENGTH_SHORT).show();
		} else {
			//蓝牙管理
			final BluetoothManager bluetoothManager =
					(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			//获取蓝牙适配器
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(context, "不支持蓝牙功能！", Toast.LENGTH_SHORT).show();
			} else {
				//判断蓝牙是否打开，若未打开，则开启
				if(!mBluetoothAdapter.isEnabled()) {
					ret = mBluetoothAdapter.enable();
					try {
						// Gives the adapter a second to come up before the caller scans; this
						// blocks the calling thread for that time.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}


	byte[] byte_read_uid={0x05,(byte)0xff,0x01,0x06,(byte)0x6B,(byte)0xD7};

	/**
	 * Replaced in the constructor; this default only exists until then.
	 */
	private Handler myHandler = new Handler();
	private Context mContext;

	/**
	 * Prefixes checked with startsWith in onLeScan; because "BT" is a prefix of "BT16312580", any
	 * name matching the longer one also matches this one.
	 */
	private String Bluetooth_device_name = "HYCBTDV";
	private String Bluetooth_device_name1 = "UBT";
	private String Bluetooth_device_name2 = "BT";
	private String Bluetooth_device_name3 = "BT16312580";


	private String Bluetooth_device_name4 = "RI-H950-001";
	private String Bluetooth_device_name5 = "RI-H950";
	/**
	 * The found broadcast carries matchDevice_name and matchDevice_address extras; the not-found
	 * broadcast carries none.
	 */
	private String str_action_dev_found = "cn.abel.action.broadcast.Found";
	private String str_action_dev_not_found = "cn.abel.action.broadcast.NotFound";
	/**
	 * cur_char_uid takes bytes 4 to 11 of a 14-byte UID reply, as chars, and is passed to
	 * getReadMultipleBlockCmd.
	 */
	private byte[] cur_byte_uid = new byte[8];
	private char[] cur_char_uid = new char[8];
	/**
	 * Holds the 16-digit hex UID of the tag whose block data is being collected, so the decoded
	 * SKU can be paired with it.
	 */
	private String cur_str_uid = "";
	private int cmd_flag = 0;
	private String strKeyDate ="";
	/**
	 * Collects the hex of multi-block reply packets; it is replaced with a new buffer each time a
	 * UID reply arrives.
	 */
	private StringBuffer strBuff_sku = new StringBuffer();
	private int read_flag = 1;
	private AlertDialog custom_dialog;

	private  int select_method = 0;
	private StringBuffer sb_taginfo = new StringBuffer();
	private DatabaseAccess databaseAccess;
	private TagReadUtils tagReadUtils;
	/**
	 * Reloaded from the database on every connect and used to look up a key by the number found in
	 * tag data.
	 */
	public static List<PswkeyInfo> list_pswkeyInfo =new ArrayList<PswkeyInfo>();	//密钥数据


	//开始扫描BLE设备，超时后广播未找到设备
	@SuppressLint("NewApi")
	public void scanLeDevice(final boolean enable,int delayedTime) {
		if(enable) {
			myHandler.postDelayed(postDelayedRunnable, delayedTime);	//设置postDelayedRunnable的运行时间
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// Stopping the scan in this overload depends on the DEBUG field.
			if(DEBUG) {
				//停止蓝牙搜索
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}

	@SuppressLint("NewApi")
	public void scanLeDevice(final boolean enable) {
		if(enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	//打开高频模块
	public void SendOpenHFDevCmd() {
		//是否连接
		boolean bConnectedFlag = false;
		// getConnectState asks for a remote RSSI read, so each command first queues that request;
		// when the request cannot be made, the command is dropped without notice.
		bConnectedFlag = getConnectState();
		if (bConnectedFlag == true) {
			//发送命令
			sendOperations(getSupportedGattServices(), TagReadUtils.openHFDevCmd());
		}
	}

	//关闭高频模块
	public void SendCloseHFDevCmd() {
		//是否连接
		boolean bConnectedFlag = false;
		bConnectedFlag = getConnectState();
		if (bConnectedFlag == true) {
			//发送命令
			sendOperations(getSupportedGattServices(), TagReadUtils.closeHFDevCmd());
		}
	}

	//开始读UID(射频板模式)
	public void SendReadUidCmd() {
		//是否连接
		boolean bConnectedFlag = false;
		bConnectedFlag = getConnectState();
		if (bConnectedFlag == true) {
			//发送命令
			sendOperations(getSupportedGattServices(), TagReadUtils.getReadStart());
		}
	}

	//停止读UID(射频板模式)
	public void SendStopReadUidCmd() {
		//是否连接
		boolean bConnectedFlag = false;
		bConnectedFlag = getConnectState();
		if (bConnectedFlag == true) {
			//发送命令
			sendOperations(getSupportedGattServices(), TagReadUtils.getReadStop());
		}
	}



	//蓝牙连接
	public void connect(String address) {
		// connectGatt with autoConnect false makes a direct attempt; the outcome arrives later in
		// bluetoothGattCallback, not here.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		//第二个参数是否自动连接
		mBluetoothGatt = device.connectGatt(mContext, false, bluetoothGattCallback);
	}
	/**
	 * True only when both objects exist and the RSSI read request is accepted; it does not look at
	 * the profile's connection state.
	 */
	public boolean getConnectState() {
		 boolean ret = false;
		 if(mBluetoothAdapter != null && mBluetoothGatt != null) {
			 if(mBluetoothGatt.readRemoteRssi()) {
				 ret = true;
			 }
		 }
		 return ret;
	}

	//蓝牙断开
	public void disconnect() {
		// The 100 ms pause lets disconnect start before close releases the GATT client; nulling
		// the field then turns later sends into no-ops.
		if (mBluetoothGatt != null) {
			Log.e(TAG,"disconnect:强行断开蓝牙连接，结束盘点！");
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

	//打开BLE特性通知
	private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enabled) {

		// Skipped without error when there is no adapter or connection.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		} else {
			mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		}
	}

	//从BLE读取数据
	private String readCharacteristic(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status) {
		// Returns the value as hex only on GATT_SUCCESS; otherwise, or without a connection, it
		// returns null.
		String ret = null;

		if(mBluetoothAdapter == null || mBluetoothGatt == null) {

		} else {
			if(status == BluetoothGatt.GATT_SUCCESS) {
				ret = StringUtils.bytesToHexString(characteristic.getValue());
			}
		}
		return ret;
	}

	//向BLE写数据
	private void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		} else {
			// The boolean result of the write request is discarded.
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}


	/************************************************************************************************
	 *   回调
	 ***********************************************************************************************/
	private Runnable postDelayedRunnable = new Runnable() {
		// Runs delayedTime ms after a scan started with a timeout, unless onLeScan cancelled it on
		// a match.
		@Override
		public void run() {
			//停止蓝牙搜索
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			//该设备没有找到
			Intent intent = new Intent();
			intent.setAction(str_action_dev_not_found);
			mContext.sendBroadcast(intent);
		}
	};

	//BLE搜索回调
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {
				// Devices without a name are ignored. The first matching one stops the scan,
				// cancels the timeout and is broadcast; for example "RI-H950-001" matches both RI
				// prefixes, and "UBT-7" matches "UBT".
				@Override
				public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
					//过滤蓝牙名称
					if(device.getName() != null) {
						if (device.getName().startsWith(Bluetooth_device_name)
								|| device.getName().startsWith(Bluetooth_device_name1)
								|| device.getName().startsWith(Bluetooth_device_name2)
								|| device.getName().startsWith(Bluetooth_device_name3)
								|| device.getName().startsWith(Bluetooth_device_name4)
								|| device.getName().startsWith(Bluetooth_device_name5)) {
							//发现了匹配的BLE设备
							//停止蓝牙搜索
							scanLeDevice(false);
							//删除运行程序
							myHandler.removeCallbacks(postDelayedRunnable);

							//找到该设备
							Intent intent = new Intent();
							intent.setAction(str_action_dev_found);
							intent.putExtra("matchDevice_name",device.getName());
							intent.putExtra("matchDevice_address",device.getAddress());
							mContext.sendBroadcast(intent);

						}
					}
				}
			};

	private  boolean  DEBUG = true;


	private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
		// Reports what 2 for connected and 3 for disconnected; any other state, or connected with
		// no stored GATT, still sends a message with what left at 0.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			System.out.println("===="+"onConnectionStateChange"+" \t" +newState);
			Message msg = myHandler.obtainMessage();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");
				// Refreshing the keys here makes type "1" decoding use the database contents as of
				// this connection.
				list_pswkeyInfo=databaseAccess.getAllPswkeyInfo();
				if(mBluetoothGatt != null) {
					// discoverServices is called inside the log string, so removing this log line
					// would also stop service discovery.
					Log.i(TAG, "Attempting to start service discovery:" +mBluetoothGatt.discoverServices());
					msg.what =2;
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				msg.what =3;
				Time=false;
			}
			msg.sendToTarget();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Characteristics are only listed after discovery, so this is the earliest point where
			// sendOperations can find the data characteristic.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i("BluetoothGattCallback", "onServicesDiscovered" +
						"-发现服务成功，准备打开高频模块");
				sendOperations(getSupportedGattServices(),TagReadUtils.openHFDevCmd());
			}
			System.out.println("=========="+"status"+" \t" +status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
			// TYPE "0" runs the UID loop, TYPE "1" the UID plus block-read decoding; any other
			// value ignores the notification.
			if(InventoryMethod.TYPE.equals("0")){
				try {
					Time=true;
					String str_data = StringUtils.bytesToHexString(characteristic.getValue());
						// Only packets starting with "04" skip parsing, though they still lead to
						// the pause and the next read command.
						if (str_data.length() < 2 || !"04".equals(str_data.substring(0, 2))) {
                    System.out.println("=========" + "str_data" + " \t" + str_data);
                    // A packet that starts with the marker clears the buffer first, so any partial
                    // earlier data is discarded.
                    if (str_data.length() >= 8 && str_data.substring(0, 8).equals("0d000000")) {
                        stringBuffer.delete(0, stringBuffer.length());
                        stringBuffer.append(str_data);
                        String tagresult = stringBuffer.toString();
                        // consumed marks the end of the last complete reply, so only that prefix
                        // is removed and a partial frame after it stays for the next packet.
                        int consumed = 0;
                        String[] arr = tagresult.split("");
                        for (int i = 0; i < arr.length; i++) {
                            // This keeps arr[i + 7] and the substrings in range. A 40-digit packet
                            // is scanned for marker starts i = 0 to 12.
                            if (tagresult.length() >= i + 8 + 20) {
                                if (arr[i].toString().equals("0") && arr[i + 1].equals("d") && arr[i + 2].equals("0") && arr[i + 3].equals("0") && arr[i + 4].equals("0") && arr[i + 5].equals("0") && arr[i + 6].equals("0") && arr[i + 7].equals("0")) {
                                    String newvalue = tagresult.substring(i + 8, i + 8 + 20);
                                    // The 20 digits follow the marker. With the marker put back
                                    // in front they make 28 digits, or 14 bytes, which are
                                    // checked as a complete reply. The 16 digits sent with what 7
                                    // start at the same place.
                                    byte[]bytevalue=TagReadUtils.hexStringToBytes("0d000000"+newvalue);
									if(TagReadUtils.IsRetComplete(bytevalue)){
										Message msgs = myHandler.obtainMessage();
										msgs.what = 7;
										// The 16 hex digits are the 8-byte UID that follows the
										// marker.
										msgs.obj = tagresult.substring(i + 8, i + 8 + 16);
										msgs.sendToTarget();
										consumed = i + 8 + 20;
									}
                                }
                            }
                        }
                        // Example: a 40-digit buffer with a valid reply at position 0 gives
                        // consumed 28, and the last 12 digits are kept.
                        stringBuffer.delete(0, consumed);
                    } else {
                        // A 20-byte all-zero packet is ignored; anything else is appended, so a
                        // reply split across two notifications can be completed.
                        if (!str_data.equals("0000000000000000000000000000000000000000")) {
                            stringBuffer.append(str_data);
                            String tagresult = stringBuffer.toString();
                            int consumed = 0;
                            String[] arr = tagresult.split("");
                            for (int i = 0; i < arr.length; i++) {
                                if (tagresult.length() >= i + 8 + 20) {
                                    if (arr[i].toString().equals("0") && arr[i + 1].equals("d") && arr[i + 2].equals("0") && arr[i + 3].equals("0") && arr[i + 4].equals("0") && arr[i + 5].equals("0") && arr[i + 6].equals("0") && arr[i + 7].equals("0")) {
                                        String newvalue = tagresult.substring(i + 8, i + 8 + 20);
										byte[]bytevalue=TagReadUtils.hexStringToBytes("0d000000"+newvalue);
										if(TagReadUtils.IsRetComplete(bytevalue)){
											Message msgs = myHandler.obtainMessage();
											msgs.what = 7;
											msgs.obj = tagresult.substring(i + 8, i + 8 + 16);
											msgs.sendToTarget();
											consumed = i + 8 + 20;
										}
                                    }
                                }
                            }
                            // Removes only the fully parsed prefix, the same way as the
                            // marker-first branch.
                            stringBuffer.delete(0, consumed);
                        }
                    }
                }
                } catch (Exception e) {
                    // Parse errors are only printed, so the loop goes on to the pause and the next
                    // read command.
                    e.printStackTrace();
                }
                try {
                    // Pauses the callback thread for 50 ms before requesting the next UID.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each notification triggers another read, which keeps UID reading going for as
                // long as replies arrive in this mode.
                sendOperations(getSupportedGattServices(), TagReadUtils.getReadUidCmd());
            }

			else if(InventoryMethod.TYPE.equals("1")){
				//提示抓灵时可根据这个msg.what重定义handler处理不同作业
				Message msg = myHandler.obtainMessage();
				// 有数据过来，需要进行数据的分析处理
				String str_data = StringUtils.bytesToHexString(characteristic.getValue());

				// 01 06 00 00 00 08 FF 5D1B8A08         只读uid数据
				if (str_data.length() == 10) {
					// A 10-digit notification is 5 bytes: either a complete command reply, or the
					// last piece of a multi-block reply.
					byte[] byte_data = characteristic.getValue();
					if (TagReadUtils.IsRetComplete(byte_data)) {
						// 判断命令应答是否成功
						String str_taginfo = StringUtils.bytesToHexString(byte_data);
						// A reply starting with 04 is answered with the alternate read-UID
						// command, which keeps the loop going.
						if ("04".equals(str_taginfo.substring(0, 2))) {
							sendOperations(getSupportedGattServices(), TagReadUtils.getReadUidCmd1());
						}
					} else {
						// Copied first, because a new UID reply may replace cur_str_uid while this
						// tag's data is decoded.
						String cur_uid = cur_str_uid;
						// The next UID read is requested before decoding, so scanning continues
						// even if decoding fails.
						sendOperations(getSupportedGattServices(), TagReadUtils.getReadUidCmd1());
						strBuff_sku.append(str_data);
						String str_ret = strBuff_sku.toString().trim();
						// 130 digits is 65 bytes, for example three 40-digit block packets plus
						// this 10-digit one; any other total is left alone until the next UID
						// resets the buffer.
						if (str_ret.length() == 130) {
							String str_tagInfo = TagReadUtils.GetTaginfoFromRet(str_ret);
							byte[] byte_taginfo = StringUtils.hexStringToByteArray(str_tagInfo.toString().trim());
							//将密钥判断
							char[] char_pswDate = new char[4];
							for (int k = 0; k < 4; k++) {
								// The first four bytes of the tag data are read as ASCII
								// characters.
								char_pswDate[k] = (char) byte_taginfo[k];
							}
							String str_pswDate = String.valueOf(char_pswDate);
							// Accepts four digits: 10 to 99, then 01 to 12. "2305" passes regex1
							// and "2311" passes regex2; "2300" or "2313" fail both and give what
							// 5.
							String regex1 = "[1-9][0-9]0[1-9]$";
							String regex2 = "[1-9][0-9]1[0-2]$";
							if(str_pswDate.matches(regex1)||str_pswDate.matches(regex2)){
								int pswDate = Integer.parseInt(str_pswDate);

								//获取SKU
								byte[] byte_data_sku = new byte[27];
								// Copies tag bytes 30 to 46 into positions 10 to 26 of the 27-byte
								// array and leaves the first ten bytes zero, so the tag data must
								// be at least 47 bytes long.
								for (int i = 0; i < 17; i++) {
									byte_data_sku[i + 10] = byte_taginfo[i + 30];
								}

								// A null or empty key for that number gives what 4.
								String str_psw = TagReadUtils.getPswKeyByDate(list_pswkeyInfo, pswDate);

								if (str_psw != null && !"".equals(str_psw)) {
									String sku = TagReadUtils.AnalysisSKU(str_psw, byte_data_sku);
									sku = sku.trim();

									//判断sku格式
									String regex = "[0-9*A-Za-z_-]{10,17}$";
									if(sku.matches(regex)){
										// The pattern has two spaces between date and time.
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
										Date curDate = new Date(System.currentTimeMillis());//获取当前时间
										String str_time = formatter.format(curDate);

										InventoryInfo cur_info = new InventoryInfo();
										cur_info.setUid(cur_uid);
										TagReadUtils tagReadUtils=TagReadUtils.getInstance(mContext);
										cur_info.setInventoryNum(tagReadUtils.GetInventoryNum());
										cur_info.setGroupNum(tagReadUtils.GetGroupNum());
										cur_info.setStorageSpace(tagReadUtils.GetStorageSpace());
										cur_info.setSku(sku);
										cur_info.setBrandCode("S0");
										cur_info.setInventoryTime(str_time);
										// Only uid and sku reach the handler, as strings in the
										// bundle of the what 8 message.
										Bundle bundleData = new Bundle();
										bundleData.putString("uid",cur_uid);
										bundleData.putString("sku", sku);
										Message msgs = myHandler.obtainMessage();
										msgs.what = 8;
										msgs.setData(bundleData);
										msgs.sendToTarget();
									}else {
										msg.what = 6;
										msg.obj = sku;
										msg.sendToTarget();
									}
								} else {
									msg.what = 4;
									msg.sendToTarget();
								}
							}else{
								msg.what = 5;
								msg.sendToTarget();
							}
						}
					}
				} else if (str_data.length() == 28) {
					byte[] byte_uid = characteristic.getValue();
					int m = 0;
					for (int i = 4; i < 12; i++) {
						cur_char_uid[m++] = (char) byte_uid[i];
					}

					String str_uid = str_data.substring(8, 24);
					cur_str_uid = str_uid;
					// Starting a new buffer drops any block data left over from the previous tag.
					strBuff_sku = new StringBuffer();
					//获取多块数据
					byte[] byte_read_block = TagReadUtils.getReadMultipleBlockCmd(cur_char_uid, 0, 12);
					sendOperations(getSupportedGattServices(), byte_read_block);
					msg.what = 0;
					msg.obj = str_uid;
				}
				else if (str_data.length() == 40) {
					//多块
					strBuff_sku.append(str_data);
				}
			}
		}
	};
	/**
	 * Type "0" hex buffer, kept across notifications and trimmed only by the consumed prefix.
	 */
	private StringBuffer stringBuffer=new StringBuffer();
	private StringBuffer test=new StringBuffer();
	/************************************************************************************************
	 * UUID_KEY_DATA的特性才是真正数据通道
	 ***********************************************************************************************/

	//获取BLE设备所有的GATT服务
	private List<BluetoothGattService> getSupportedGattServices() {
		// Null when there is no connection, and empty until discovery has finished; in both cases
		// sendOperations writes nothing.
		if (mBluetoothGatt == null) {
			return null;
		} else {
			return mBluetoothGatt.getServices();
		}
	}

	//gatt数据读取
	public String getCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// Same logic as readCharacteristic, but public: hex on GATT_SUCCESS with a connection,
		// otherwise null.
		String ret = null;

		if(mBluetoothAdapter == null || mBluetoothGatt == null) {

		} else {
			if(status == BluetoothGatt.GATT_SUCCESS) {
				ret = StringUtils.bytesToHexString(characteristic.getValue());
			}
		}
		return ret;
	}

	//向BLE设备发送操作命令封装
	private void sendOperations(List<BluetoothGattService> gattServices,byte[] byte_operations) {
		// Goes through every service; if more than one characteristic has UUID_KEY_DATA, the same
		// bytes are written to each of them. A null list does nothing.
		if (gattServices != null) {
			for (BluetoothGattService gattService : gattServices) {
				List<BluetoothGattCharacteristic> gattCharacteristics =
						gattService.getCharacteristics();
				for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					// 找到真正数据交换特性值
					if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_DATA)) {
						// 设置当指定characteristic值变化时，发出通知
						setCharacteristicNotification(gattCharacteristic, true);
						// Notification is turned on before each write, so replies to this command
						// arrive in onCharacteristicChanged.
						gattCharacteristic.setValue(byte_operations);
						writeCharacteristic(gattCharacteristic);
					}
				}
			}
		}
	}

	public void SendOpenHF() {
		boolean bConnectedFlag = false;
		// Same check-then-send pattern as SendOpenHFDevCmd, with the same command bytes.
		bConnectedFlag = getConnectState();
		if(bConnectedFlag == true) {
			sendOperations(getSupportedGattServices(), TagReadUtils.openHFDevCmd());
		}
	}
	public void SendCloseHF() {
		boolean bConnectedFlag = false;
		bConnectedFlag = getConnectState();
		if(bConnectedFlag == true) {
			sendOperations(getSupportedGattServices(), TagReadUtils.closeHFDevCmd());
		}
	}
	public String ReadUid(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
		String str_data = StringUtils.bytesToHexString(characteristic.getValue());
		// Returns hex digits 8 to 23 of a 14-byte value, the UID, and null for any other length.
		if (str_data.length() == 28) {
			str_data = str_data.substring(8, 24);
		} else {
			str_data = null;
		}
		return str_data;
	}

	//发送命令读单块数据
	public void SendReadSingleBlock(char[] cuid, int block){
		boolean bConnectedFlag = false;
		bConnectedFlag = getConnectState();
		// The block command is built from the UID chars and the block number, and is only sent
		// when getConnectState passes.
		if(bConnectedFlag == true) {
			sendOperations(getSupportedGattServices(), TagReadUtils.getReadSingleBlockCmd(cuid, block));
		}
	}

	//读单块数据
	public TagInfo ReadSingleBlock(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
		TagInfo tagInfo = new TagInfo();
		String str_data = StringUtils.bytesToHexString(characteristic.getValue());
		// Any value other than a 14-byte UID reply sends the read-UID command again on the same
		// characteristic; in both branches a fresh TagInfo is returned.
		if (str_data.length() == 28) {
			str_data = str_data.substring(8, 24);
		} else {
			setCharacteristicNotification(characteristic,true);
			characteristic.setValue(TagReadUtils.getReadUidCmd());
			writeCharacteristic(characteristic);
		}
		return tagInfo;
	}

	//读多块数据
	public TagInfo ReadMultipleBlock(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
		TagInfo tagInfo = new TagInfo();
		String str_data = StringUtils.bytesToHexString(characteristic.getValue());
		if (str_data.length() == 28) {
			str_data = str_data.substring(8, 24);
		} else {
			setCharacteristicNotification(characteristic,true);
			characteristic.setValue(TagReadUtils.getReadUidCmd());
			writeCharacteristic(characteristic);
		}
		return tagInfo;
	}

	//显示等待对话框
	private ProgressDialog pd;
	private void showProgressDialog(String title,String message) {
		// pd always holds the most recently shown progress dialog.
		pd = new ProgressDialog(mContext);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.show();
	}
	//显示信息框
	private void showMessageDialog(String title,String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		// The single button dismisses the dialog and also passes the click to the tracking helper.
		alertDialog.setTitle(title).setMessage(message).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
		alertDialog.create().show();
	}

	//底部按钮对话框
	private Button hintButton;
	private void myDialog(String title,String mag){
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		// The dialog cannot be dismissed from outside, so the cancel icon below is the only way to
		// close it.
		builder.setCancelable(false);//点击外部不可关闭
		View v= LayoutInflater.from(mContext).inflate(R.attr.gravity,null);
		builder.setView(v);
		TextView mTv_title=v.findViewById(R.id.tv_title);
		TextView mTv_message=v.findViewById(R.id.tv_message);
		mTv_title.setText(title);
		mTv_message.setText(mag);
		v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// custom_dialog points to the last dialog shown by myDialog; that is the one the
				// icon dismisses.
				if (custom_dialog!=null)
					custom_dialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		custom_dialog=builder.show();
	}

	/*Toast显示消息*/
	public void showmsg(Context mcontext,String txt){
		// Null text is skipped here; the one-argument overload below shows a long toast with no
		// null check.
		if (txt != null){
			Toast.makeText(mcontext, txt, Toast.LENGTH_SHORT).show();
		}
	}

	public void showmsg(String MessAge){
		Toast.makeText(mContext, MessAge, Toast.LENGTH_LONG).show();
	}
}
