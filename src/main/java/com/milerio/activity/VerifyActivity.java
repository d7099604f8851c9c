/*
 * Checks a scanned tag UID against a remote verification endpoint and moves the user to a result,
 * error or scan screen. onCreate reads the uid extra and, after 300 ms, CheckUID queues
 * MyRunnable2 on a thread pool. MyRunnable2 signs uid plus a minute timestamp with MD5, posts the
 * request, reads the JSON fields data, errorMessage and code, and sends one message to MyHandler.
 * MyHandler starts the next activity and finishes this one. Separately, onCreate may start a
 * location client whose listener writes each fix to the database and to
 * MyApplication.locationInfo, while loadThread advances the progress bar.
 */
package com.milerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.milerio.application.MyApplication;
import com.milerio.classes.LocationInfo;
import com.milerio.classes.TagInfo;
import com.milerio.db.DatabaseAccess;
import com.milerio.util.HttpClientHelper;
import com.milerio.util.ThreadPoolUtils;
import com.mibedor.bellepos.R;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends Activity
{
	/**
	 * Message codes that MyRunnable2 sets and MyHandler.dispatchMessage switches on; the runnable
	 * sends exactly one message per request.
	 */
	private final static int ERROR_RESULT_MESSAGE = 1;
	private final static int ERROR_MESSAGE = 2;
	private final static int EMPTY_TAG_MESSAGE = 3;
	private final static int MD5ERROR_TAG_MESSAGE = 4;
	private final static int REAL_RESULT_MESSAGE = 5;
	
	private LocationClient mLocationClient;
	private MyLocationListenner myLocationListenner;
	
	/**
	 * Preferences file in which the location listener stores is_first_get_location_info as false
	 * once a fix is inserted into the database.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_location";
	
	private MyHandler2 myHandler2;
	
	private Handler myHandler;
	/**
	 * Base URL ending in '?'. The host comes from the system property milerio.verify.host, with a
	 * default. MyRunnable2 appends its query string to this field in place.
	 */
	private String strurl2="http://"+System.getProperty("milerio.verify.host","verify.example")+"/api/getProduct.json?";
	public String strTestBlock,strAppMd5,strAntiCountMD5;
	public URL url = null;
	public String strBlockCode,strBlockName;

	
	public String uid,proLineId,proCode,proName,color,styleNum,sku,antiCountId,scheduleNum;
	
	private ProgressBar progressBar;
	
	private TagInfo tagInfo;
	
	/**
	 * Empty string means no cached value. onCreate copies both values from
	 * MyApplication.locationInfo when cached, and MyRunnable2 fills them when both are still
	 * empty.
	 */
	private String str_androidId="";
	private String str_location="";

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_verify);
		// getExtras() must be non-null and carry "uid", or this line throws.
		uid = getIntent().getExtras().getString("uid");

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		myHandler = new MyHandler();
		Handler handler = new Handler();

		// The request starts 300 ms after onCreate on the main thread, and CheckUID hands it to a
		// pool thread so the network call stays off the UI thread.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				CheckUID(uid);
			}
		}, 300);
		
		// A fix is requested only when both cached fields are null, or when the stored location is
		// "nullnull". That is the text the listener produces when province and city are both null,
		// because concatenating two nulls gives "nullnull". In both cases a network connection is
		// also required.
		if(MyApplication.locationInfo.getStr_androidId()==null && MyApplication.locationInfo.getStr_location()==null)
		{
			/* 
			 * 1.判断网络情况：有：获取
			 */
			if(HttpClientHelper.isNetworkConnection(getApplicationContext()))
			{
				updatePersonLoc();
			}
		}
		else if("nullnull".equals(MyApplication.locationInfo.getStr_location()))
		{
			/* 
			 * 1.判断网络情况：有：获取
			 */
			if(HttpClientHelper.isNetworkConnection(getApplicationContext()))
			{
				updatePersonLoc();
			}
		}else
		{
			Log.v("位置信息","已经存在！");
			str_androidId = MyApplication.locationInfo.getStr_androidId();
			str_location = MyApplication.locationInfo.getStr_location();
		}
		

		// loadThread reads the bar's current progress, so progress and max are set before it
		// starts.
		myHandler2 = new MyHandler2();
		progressBar.setProgress(0);
		progressBar.setMax(100);
		new loadThread().start();
	}

	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			// Back finishes the activity and then ends the whole process, so the super call below
			// is never reached for this key.
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The uid argument is not passed on; MyRunnable2 reads the uid field instead.
	 */
	private void CheckUID(String uid)
	{
		ThreadPoolUtils.execute(new MyRunnable2());
	}
	
	
	public void updatePersonLoc(){
		Log.v("updatePersonLoc","开始!");
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListenner()); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 20000 ms asks for a new fix every 20 s. Updates keep arriving until
		// onDestroy stops the client.
		option.setScanSpan(20000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
	}
	
	@Override
	protected void onDestroy() {
		if (mLocationClient != null){
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	
	/* 定位SDK监听函数 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location){
			Log.v("onReceiveLocation","开始获取位置信息！");
			if (location != null){
				// Position is built only for the console log below.
				String Position = "\n纬度:" + location.getLatitude() + "\n经度:" + location.getLongitude()+
			              "\n位置信息："+
			                location.getAddrStr()
			                +"\n省份："+location.getProvince()+
			                "\n城市："+location.getCity()
			                +"\n城市编码："+location.getCityCode();	
				System.out.println("更新人当前位置:" + Position);
				MyApplication.locationInfo.setLatitude(location.getLatitude()+"");
				MyApplication.locationInfo.setLongitude(location.getLongitude()+"");
				MyApplication.locationInfo.setPlacename(location.getAddrStr());
				MyApplication.locationInfo.setProvince(location.getProvince());
				MyApplication.locationInfo.setCity(location.getCity());
				MyApplication.locationInfo.setCitycode(location.getCityCode());
				
				LocationInfo locationInfo = new LocationInfo();
				locationInfo.setStr_androidId(MyApplication.str_androidId);
				// Province and city are joined with no separator, and a null part becomes the text
				// "null".
				locationInfo.setStr_location(location.getProvince()+location.getCity());
				locationInfo.setLatitude(location.getLatitude()+"");
				locationInfo.setLongitude(location.getLongitude()+"");
				DatabaseAccess dbaccess = DatabaseAccess
						.getInstance(getApplicationContext());
				// The preference flag is written only when the insert reports success. The
				// in-memory location below is updated either way.
				boolean flag = dbaccess.addLocationInfoToDB(locationInfo);
				dbaccess.close();
				if(flag){
					Log.v("onReceiveLocation","插入成功！");
					SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
							getApplicationContext().MODE_PRIVATE);
					boolean is_first_get_location_info=false;
					preferences.edit().putBoolean("is_first_get_location_info", is_first_get_location_info).commit();
				}
				MyApplication.locationInfo.setStr_androidId(MyApplication.str_androidId);
				MyApplication.locationInfo.setStr_location(locationInfo.getStr_location());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Returns uppercase hex of the MD5 of the platform-default-charset bytes, or null if MD5 is
	 * unavailable. Example: byte -1 becomes 255 and gives "ff", and byte 10 is padded to "0a"; the
	 * whole string is then upper-cased.
	 */
	private static final String MD52(String input) {
		MessageDigest digester;
		String mymd5 = null;
		try {
			digester = MessageDigest.getInstance("MD5");
			digester.update(input.getBytes());
			byte[] bs = digester.digest();
			StringBuffer hexstringbuffer = new StringBuffer("");
			for (int i = 0; i < bs.length; i++) {
				int s = bs[i];
				if (s < 0) {
					s += 256;
				}
				if (s < 16) {
					hexstringbuffer.append("0");
				}
				hexstringbuffer.append(Integer.toHexString(s));
			}
			mymd5 = hexstringbuffer.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			mymd5 = null;
			e.printStackTrace();
		}

		return mymd5;
	}

	/**
	 * Returns 32 lowercase hex characters for the MD5 of the UTF-8 bytes, or null on any
	 * exception. MyRunnable2 uses this variant for the request signature.
	 */
	private static final String MD5(String input) {
	    byte[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
	            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	    try {
	        byte[] btInput = input.getBytes("utf-8");
	        MessageDigest mdInst = MessageDigest.getInstance("MD5");
	        mdInst.update(btInput);
	        byte[] md = mdInst.digest();
	        int j = md.length;
	        byte[] str = new byte[j * 2];
	        int k = 0;
	        for (int i = 0; i < j; i++) {
	            byte byte0 = md[i];
	            // `>>>` binds tighter than `&`, so the sign-extended int is shifted and then
	            // masked to the high nibble. Example: byte 0xAB (-85) gives 0xA and then 0xB,
	            // producing "ab".
	            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
	            str[k++] = hexDigits[byte0 & 0xf];
	        }
	        return new String(str, "utf-8");
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	private class MyHandler extends Handler
	{
		@Override
		@SuppressLint("NewApi")
		public void dispatchMessage(Message msg)
		{
			
			
			switch (msg.what)
			{
			case ERROR_MESSAGE:
				System.out.println("ERROR_MESSAGE");
				Toast.makeText(VerifyActivity.this, "网络连接错误,请检查是否打开网络！",
						Toast.LENGTH_SHORT).show();
				if(MyApplication.isNFC){
					Intent mainIntent = new Intent(VerifyActivity.this, NFCScanActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(VerifyActivity.this, BluetoothScanActivity.class);
					startActivity(mainIntent);
				}				
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case REAL_RESULT_MESSAGE:

				System.out.println("REAL_RESULT_MESSAGE");
				Intent ResultIntent = new Intent(VerifyActivity.this,
						ResultActivity.class);
				// tagInfo is read from the field, not from msg.obj, because the runnable
				// overwrites msg.obj with the raw response.
				ResultIntent.putExtra("TagInfo", tagInfo);
				startActivity(ResultIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
				
			case ERROR_RESULT_MESSAGE:

				System.out.println("ERROR_RESULT_MESSAGE");
				Intent ErrorIntent = new Intent(VerifyActivity.this,
						ErrorActivity.class);
				ErrorIntent.putExtra("uid", uid);
				ErrorIntent.putExtra("blockCode", "服务器验证错误！");
				ErrorIntent.putExtra("blockName", strBlockName);
				startActivity(ErrorIntent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
				break;
			// ResultActivity is started without a TagInfo extra in this case.
			case EMPTY_TAG_MESSAGE:
				
				System.out.println("EMPTY_TAG_MESSAGE");
				Intent EmptyIntent = new Intent(VerifyActivity.this,
						ResultActivity.class);
				startActivity(EmptyIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case MD5ERROR_TAG_MESSAGE:
				System.out.println("MD5ERROR_TAG_MESSAGE");
				Intent md5Intent = new Intent(VerifyActivity.this,
						ErrorActivity.class);
				md5Intent.putExtra("uid", uid);
				md5Intent.putExtra("blockCode", "内容已被篡改！");
				md5Intent.putExtra("blockName", strBlockName);
				startActivity(md5Intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			default:
				System.out.println("nothing to do");
				break;
			}
		}
	}

	private class MyRunnable2 implements java.lang.Runnable
	{
		public void run()
		{
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmm");
			// 生成时间戳字符串
			Date curDate = new Date(System.currentTimeMillis());
			// The timestamp has minute precision, twelve digits in yyyyMMddHHmm form. The server
			// must rebuild the same minute for the signature to match.
			String rTime = sDateFormat.format(curDate);
			// 生成签名
			String sign = MD5("SIGN_SALT_PLACEHOLDER" + uid + rTime);
			Log.v("sign", sign);
			// If neither cached values nor a location fix filled these fields, the device
			// ANDROID_ID is used with the location text "failed to get".
			if("".equals(str_androidId) && "".equals(str_location))
			{
				Log.v("什么都没有", "未能获取");
				str_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				str_location = "failed to get";
			}
			Log.v("str_location",str_location);
			Log.v("str_androidId",str_androidId);
			// 拼接URL
			strurl2 += "uid=" + uid + "&rTime=" + rTime
					+ "&sign=" + sign;
			Log.v("strurl2", strurl2);
			
			Message msg = myHandler.obtainMessage();
			
			HttpPost httpPost = new HttpPost(strurl2);
			/* 设置超时参数 */
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			httpPost.setParams(params);
			HttpClient httpClient = HttpClientHelper.getHttpClient();

			HttpResponse httpResponse;
			try {
				
				//向服务器发送请求
				httpResponse = httpClient.execute(httpPost);
			
				// Any non-200 status is treated like a connection failure and shown as a network
				// error.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					
					byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
					String result = new String(bytes);
					Log.v("result", result);
					JSONObject jsonResult = new JSONObject(result);
					String data = jsonResult.getString("data");
					String errorMessage = jsonResult.getString("errorMessage");
					int code = jsonResult.getInt("code");
					Log.v("data", data);
					Log.v("errorMessage", errorMessage);
					// org.json's getString returns the text "null" for a JSON null, so success
					// means a null errorMessage, a code of 0 and a non-null data value. Code 30
					// with an empty errorMessage and a null data value means an empty tag. Every
					// other combination leads to ERROR_RESULT_MESSAGE.
					if("null".equals(errorMessage) && data != null && code==0){
						//成功获取并解析数据后
						tagInfo = HttpClientHelper.getTagInfo(data);
						msg.obj = tagInfo;
						msg.what = REAL_RESULT_MESSAGE;
					}else if("".equals(errorMessage) && "null".equals(data) &&code==30){
						//空标签
						msg.what = EMPTY_TAG_MESSAGE;
					}else if("not found.".equals(errorMessage)&&"null".equals(data)&&code==22){
						// 内容验证错误
						msg.what = ERROR_RESULT_MESSAGE;					
					}else{
						msg.what = ERROR_RESULT_MESSAGE;
					}
					// This runs for every 200 response and replaces tagInfo in obj with the
					// response text.
					msg.obj=result;
				}else{
					msg.what= ERROR_MESSAGE;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = ERROR_MESSAGE;
			}catch (IOException e) {
				e.printStackTrace();
				msg.what = ERROR_MESSAGE;
			}catch (JSONException e) {
				e.printStackTrace();
				msg.what = ERROR_MESSAGE;
			}
			myHandler.sendMessage(msg);
		}

	}

	class MyHandler2 extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The branch matches the step at which loadThread has sent 100; the block is empty.
			if (msg.what == 1)
			{
				if (msg.obj.toString().equals("100"))
				{
				}
			}
		}
	}

	class loadThread extends Thread
	{
		@Override
		public void run()
		{
			// Starting from 0, progress rises by 4 every 100 ms. The loop exits after sending 104,
			// which is 26 steps or about 2.6 s. Each value is also posted to MyHandler2 with what
			// set to 1.
			int i = progressBar.getProgress();
			while (i <= 100)
			{
				i = i + 4;
				progressBar.setProgress(i);

				Message msg = myHandler2.obtainMessage();
				msg.obj = i;
				msg.what = 1;

				myHandler2.sendMessage(msg);

				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
