/*
 * Shows the start screen, then routes the user on to an NFC or Bluetooth selection screen after a
 * short delay, and on a first run also records the device's location and registers the device.
 * onCreate stores the Android ID in shared application state. When the network check passes and
 * the stored flag says no location has been saved yet, it starts a repeating location client. Each
 * fix goes to MyLocationListenner, which updates the shared location info and saves a record to
 * the database. While the registration flag is still set, a successful save starts RegisterThread,
 * whose result reaches MyHandler as a message code. Independently, onResume waits 1.5 s, checks
 * NFC and BLE support, and either shows an exit dialog or starts the next screen and finishes.
 */
package com.milerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.milerio.application.MyApplication;
import com.milerio.classes.LocationInfo;
import com.milerio.db.DatabaseAccess;
import com.milerio.util.HttpClientHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 利用handler延迟启动其他activity
 */
@SuppressLint("NewApi")
public class StartActivity extends Activity 
{
	/**
	 * Preferences file holding both "is_first_get_location_info" and "is_first_register"; both are
	 * read with a default of true, so a fresh install triggers both locating and registration.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_location";
	private LocationClient mLocationClient;
	private MyHandler myHandler;
	private MyLocationListenner myLocationListenner;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private NfcAdapter mNfcAdapter = null;
	private String servermessages = "";

	// 注册结果的消息类型
	private static final int START = 0;
	/**
	 * START, FAIL and EXCEPTION are the msg.what codes RegisterThread sends to MyHandler; the
	 * value 2 is used directly for server codes other than 0 and 1.
	 */
	private static final int FAIL = 1;
	private static final int EXCEPTION = 3;
	
	// 标志第一次获取位置信息
	private boolean is_first_get_location_info = false;
	/**
	 * Copy of the registration flag, re-read from preferences inside the location callback each
	 * time a record is saved.
	 */
	private boolean is_first_register = false;
	private String Bluetooth_device_address = "02:00:00:00:00:00";            		// 蓝牙设备地址
    /**
     * The URL already ends with '?', so RegisterThread appends "device_id=..." directly without
     * adding a separator.
     */
    private String register_url =
            "http://"+MyApplication.host+"/hyc/api/userRegister.json?"; //用户注册地址,注意末尾加'？'
    /**
     * Written and read only inside RegisterThread.run, where they are used to build the request
     * URL.
     */
    private String str_locetion_latitude = "";            										//当前位置的纬度
    private String str_locetion_longitude = "";           										//当前位置的经度

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_start);
		// 初始化nfc设配器mNfcAdapter
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Stored before any location callback can run, because the listener and RegisterThread
		// both send this value as the device id.
		MyApplication.str_androidId = Settings.Secure.getString(getContentResolver(),  
                 Settings.Secure.ANDROID_ID);
		// 判断是否需要获取位置信息
		if(HttpClientHelper.isNetworkConnection(getApplicationContext()))
		{
			// The flag is read only when the network check passes. With no network, no location
			// client starts and the flag stays true, so the next launch tries again.
			SharedPreferences sPrefer = getSharedPreferences(
					SHAREDPREFERENCES_NAME, MODE_PRIVATE);
			is_first_get_location_info = sPrefer.getBoolean(
					"is_first_get_location_info", true);
			//判断是否是第一次获取位置信息
			if (is_first_get_location_info) 
			{
				Log.v("是否需要获取位置信息", "是");
				updatePersonLoc();
			}
			else 
			{
				Log.v("是否需要获取位置信息", "否");
			}
		}else {
			Toast.makeText(getApplicationContext(), "网络未连接，请重新连接网络！！！", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onResume() 
	{
		// Each resume posts a new delayed check. The Handler is created on the main thread, so the
		// runnable runs there and may start activities or show the dialog.
		super.onResume();
		// 延迟1.5s跳转到扫描界面
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				// 如果本手机不具备nfc功能，mNfcAdapter为null
				if (mNfcAdapter == null) 
				{
					// A null default adapter is the only sign of missing NFC used here; the result
					// is published in shared state for later screens.
					MyApplication.isSupportNFC = false;
				}
				else 
				{
					MyApplication.isSupportNFC = true;
				}
				// 调用自己的蓝牙初始化函数，判断是不是支持蓝牙
				if (bluetoothInit()) 
				{
					MyApplication.isSupportBluetooth = true;   				// 仅仅表示此手机支持蓝牙
					
				}
				else 
				{
					MyApplication.isSupportBluetooth = false;  				// 此手机不支持蓝牙
				}
					// 情形1：两个都没有，直接提示退出
				if (!MyApplication.isSupportNFC && !MyApplication.isSupportBluetooth) 
				{
					// Neither NFC nor BLE: only the dialog is shown, and the activity stays open
					// until its button is tapped.
					endRemindDialog();
				}
					// 情形2：支持nfc但不支持蓝牙
				else if (MyApplication.isSupportNFC && !MyApplication.isSupportBluetooth) 
				{
					// NFC without BLE goes to the NFC screen. finish() keeps back navigation from
					// returning here, and the fade transition applies to this switch.
					Intent intent_goto = new Intent(StartActivity.this,SelectNFCActivity.class);
					startActivity(intent_goto);
					StartActivity.this.finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
					// 情形3：支持蓝牙
				else 
				{
						// Any device with BLE goes here, whether or not it has NFC. Finishing
						// leads to onDestroy, which stops location updates.
						Intent intent_goto = new Intent(StartActivity.this,SelectMethodActivity.class);
						startActivity(intent_goto);
						StartActivity.this.finish();
						//页面切换动画 (渐现/渐隐)
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				}
		}, 1500);
	}

	/**
	 * 销毁时停止定位
	 */
	@Override
	protected void onDestroy() 
	{
		// mLocationClient stays null when updatePersonLoc never ran, for example without network
		// or after the first location was saved.
		if (mLocationClient != null) 
		{
			// 停止mLocationClient定位//
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when the BLE system feature, the Bluetooth service and its adapter are all
	 * present; whether Bluetooth is switched on is not checked. It also stores the adapter in
	 * mBluetoothAdapter.
	 */
	private boolean bluetoothInit() 
	{
		// 使用此检查确定BLE是否支持在设备上，然后可以有选择性禁用BLE相关的功能
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) 
		{
			return false;
		}
		// 初始化一个蓝牙适配器。对于API级别18和以上，得到一个参考BluetoothAdapter通过
		// BluetoothManager。
		final BluetoothManager bluetoothManager = (BluetoothManager) 
				getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) 
		{
			// 如果bluetoothManager=null，说明设备不支持蓝牙
			return false;
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// 检查设备上是否支持蓝牙
		if (mBluetoothAdapter == null) 
		{
			return false;
		}
		return true;
	}
	/**
	 * 退出之前的提醒
	 */
	private void endRemindDialog() 
	{
		// The dialog has a single button, which dismisses it and finishes the activity, so the app
		// ends here on such devices.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
		.setTitle("提示")
		.setMessage("很抱歉，您的手机暂不支持防伪验证功能。如果您需要进行防伪验证，请到STACCATO门店或专柜问询！")
		.setPositiveButton("谢谢", new DialogInterface.OnClickListener() 
		{
			@SensorsDataInstrumented
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				StartActivity.this.finish();
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		// 创建
		Dialog des_dialog = alertDialog.create();
		// 显示
		des_dialog.show();
	}

	/**
	 * 更新个人当前位置信息
	 */
	public void updatePersonLoc() 
	{
		Log.v("updatePersonLoc", "开始!");
		// A new client is created on each call. The listener is registered before start() so the
		// first fix is delivered to it.
		mLocationClient = new LocationClient(this);
		// 设置定位条件
		mLocationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); 						// 是否打开GPS
		option.setAddrType("all");						// 设置返回值的字符串，all表示返回完整的字符串
		option.setCoorType("bd09ll"); 					// 设置返回值的坐标类型
		// A 5000 ms span makes the client deliver repeated fixes until stop() in onDestroy. Each
		// fix runs the listener again, including its database write.
		option.setScanSpan(5000); 						// 设置发起定位请求的间隔时间为5000ms
		mLocationClient.setLocOption(option);
		// 发起定位//
		mLocationClient.start();
	}

	/**
	 * 从服务器获取版本信息
	 * 
	 * @param context
	 * @param updateurl
	 *            服务端接口的url
	 * @return 请求成功时返回服务器的响应内容，否则返回null
	 */
	public static String getServerVersionInfo(Context context, String updateurl) 
	{
		HttpClient httpClient = HttpClientHelper.getHttpClient(); 						// 得到httpclient对象
		String requestUrl = updateurl + "?VersionCode="
				+ MyApplication.localVersion; 											// 本地手机的版本号
		HttpGet httpGet = new HttpGet(requestUrl); 										// httpget方式请求
		try 
		{
			HttpResponse httpResponse = httpClient.execute(httpGet); 					// httpclient客户端执行httpget方法
			// Only status 200 returns the body. Every other status, and both caught exceptions,
			// fall through to return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) 				 	// success
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				
				return result;
			}
			else if (httpResponse.getStatusLine().getStatusCode() == 404) 
			{
				System.out.println("404 错误！");
			}
			else 
			{
				System.out.println(""+ httpResponse.getStatusLine().getStatusCode());
			}
		}
		catch (ClientProtocolException e) 
		{
			System.out.println("ClientProtocolException");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			System.out.println("IOException");
			e.printStackTrace();
		}
		return null;
	}

	/** 
	 * 监听函数，有更新位置的时候，格式化成字符串，输出到控制台中 
	 * 该类用来接收异步返回的定位结果，参数是固定写法 
	 */
	public class MyLocationListenner implements BDLocationListener 
	{
		@Override
		public void onReceiveLocation(BDLocation location) 
		{
			Log.v("onReceiveLocation", "开始获取位置信息！");
			// A null location is ignored entirely: no shared state, database or registration
			// change.
			if (null != location)
			{
				// 定位结果//
				StringBuffer sb = new StringBuffer(256);
				// This summary text is only printed to the console; the fields below are set
				// separately.
				sb.append("\n纬度:");
				sb.append(location.getLatitude());
				sb.append("\n经度:");
				sb.append(location.getLongitude());
				sb.append("\n位置信息：");
				sb.append(location.getAddrStr());
				sb.append("\n省份：");
				sb.append(location.getProvince());
				sb.append("\n城市：");
				sb.append(location.getCity());
				sb.append("\n城市编码：");
				sb.append(location.getCityCode());
				String latLongString = sb.toString();
				System.out.println("更新人当前位置:" + latLongString);
				// The shared location info is overwritten on every fix, and RegisterThread later
				// reads latitude and longitude from it. Coordinates become strings through +"".
				MyApplication.locationInfo.
				setLatitude(location.getLatitude()+"");
				MyApplication.locationInfo.
				setLongitude(location.getLongitude()+"");
				MyApplication.locationInfo.setPlacename(location.getAddrStr());
				MyApplication.locationInfo.setProvince(location.getProvince());
				MyApplication.locationInfo.setCity(location.getCity());
				MyApplication.locationInfo.setCitycode(location.getCityCode());
				// 位置信息存入数据库备用
				LocationInfo locationInfo = new LocationInfo();
				// The database record's location is province followed by city with no separator,
				// e.g. "ProvinceA" + "CityB" gives "ProvinceACityB".
				locationInfo.setStr_androidId(MyApplication.str_androidId);
				locationInfo.setStr_location(location.getProvince()
						+ location.getCity());
				locationInfo.setLatitude(location.getLatitude() + "");
				locationInfo.setLongitude(location.getLongitude() + "");
				DatabaseAccess dbaccess = DatabaseAccess.getInstance(getApplicationContext());
				// The database access is obtained and closed again for every fix.
				boolean flag = dbaccess.addLocationInfoToDB(locationInfo);
				dbaccess.close();
				
					// Only a successful insert clears the first-location flag and may start
					// registration. A failed insert leaves everything as is, and the next fix
					// retries.
					if (flag) 
					{
						Log.v("onReceiveLocation", "插入成功！");
						SharedPreferences sPrefer = getSharedPreferences(
								SHAREDPREFERENCES_NAME, MODE_PRIVATE);
						// commit() writes synchronously, so the cleared flag is on disk before the
						// registration check below.
						sPrefer.edit()
						.putBoolean(
								"is_first_get_location_info", false)
						.commit();
						// is_first_register stays true until MyHandler handles START, so each fix
						// saved before then starts another registration thread.
						is_first_register = sPrefer.getBoolean("is_first_register",true);
						if (is_first_register) 
						{
							Log.v("是否需要注册", "是");
							// 注册线程会用到myHandler，需在启动线程前创建
							myHandler = new MyHandler();
							RegisterThread to = new RegisterThread();
							to.start();
						}
						else 
						{
							Log.v("是否需要注册", "否");
						}
					}
			// Runs for every non-null fix, whether or not the insert succeeded, copying the device
			// id and the province+city string into shared state.
			MyApplication.locationInfo.setStr_androidId(MyApplication.str_androidId);
			MyApplication.locationInfo.setStr_location(locationInfo.getStr_location());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) 
		{
		}
	}
    /**
     * super.dispatchMessage runs first, then the switch. Only START changes persistent state; the
     * other codes are just logged.
     */
    private class MyHandler extends Handler
    {
 		@Override
 		public void dispatchMessage(Message msg) 
 		{
 			super.dispatchMessage(msg);
			switch (msg.what)
			{
					case START:
						// Clearing this flag stops any later fix, in this launch or a later one,
						// from starting registration again.
						SharedPreferences sPrefer = 
								getSharedPreferences(SHAREDPREFERENCES_NAME,
								MODE_PRIVATE);
						sPrefer.edit().putBoolean("is_first_register",
								false).commit();						//记录已注册
						break;
					// FAIL covers both a server code of 1 and any non-200 HTTP status.
					case FAIL:
						Log.v("用户注册","失败");
						break;
					case 2:
						Log.v("用户注册","未知错误");
						break;
					case EXCEPTION:
						Log.v("用户注册","出现异常");
						break;
					default:
						break;
			}
 		}
    }
    
    // 用户注册线程
    private class RegisterThread extends Thread 
    {
		@Override
		public void run() 
		{
			// The "failed to get" fallback applies only when both values are null. If just one is
			// null, string concatenation puts "null" into the URL.
			super.run();
			// 通过locationinfo类获取current_location 返回值是一个string类型的数据
			if (MyApplication.locationInfo.getLatitude() == null 
					&& MyApplication.locationInfo.getLongitude() == null) 
			{
				// 表示获取位置信息失败
				str_locetion_latitude = "failed to get";
				str_locetion_longitude = "failed to get";
			}
			else 
			{
				str_locetion_latitude = MyApplication.locationInfo.getLatitude();
				str_locetion_longitude = MyApplication.locationInfo.getLongitude();
			}
			// Example: device id "abc", latitude "31.2", longitude "121.4" gives register_url +
			// "device_id=abc&location_latitude=31.2&location_longitude=121.4".
			String url = register_url + "device_id="
					+ MyApplication.str_androidId
					+ "&location_latitude="
					+ str_locetion_latitude
					+ "&location_longitude="
					+ str_locetion_longitude;
			Log.v("uncheck_url", url);
			// 创建消息对象
			Message msg = myHandler.obtainMessage();

			// The POST has no body; all parameters travel in the query string.
			HttpPost request = new HttpPost(url);
			
			// 接受返回值
			String servermessages = null;
			// 创建httpParams以用来设置http请求参数
			int timeoutConnection = 10000;
			// Only a connection timeout of 10000 ms is applied to this request through its params.
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(
					httpParameters,
					timeoutConnection);
			request.setParams(httpParameters);
			HttpClient httpclient = HttpClientHelper.getHttpClient();
			// 发送提交的请求
			try 
			{
				// 执行请求
				HttpResponse httpResponse = httpclient.execute(request);
				// 获得状态码
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					byte[] bytes_response = EntityUtils.toByteArray(httpResponse
							.getEntity());
					// The bytes are decoded with the platform default charset before JSON parsing.
					servermessages = new String(bytes_response);
					Log.v("result", servermessages);
					// 解析返回的json，根据code设置消息类型
					JSONObject jsonobject = new JSONObject(servermessages);
					// A response without an integer "code" throws JSONException and maps to
					// EXCEPTION. Otherwise 0 gives START, 1 gives FAIL and e.g. 7 gives 2.
					int code = jsonobject.getInt("code");
					if (code == 0) 
					{
						msg.what = START;
					}
					else if (code == 1) 
					{
						msg.what = FAIL;
					}
					else 
					{
						msg.what = 2;			// 非常见错误
					}
				}
				else 
				{
					msg.what = FAIL;
				}
			}
			catch (ClientProtocolException e) 
			{
				msg.what = EXCEPTION;
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				msg.what = EXCEPTION;
				e.printStackTrace();
			} 
			catch (JSONException e) 
			{
				msg.what = EXCEPTION;		// json解析异常
				e.printStackTrace();
			}
			// Each path above sets msg.what, so exactly one message reaches MyHandler per thread.
			myHandler.sendMessage(msg);
		}
	}
}
