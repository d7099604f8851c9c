/*
 * Shows the product scanned on the previous screen and lets the user share an app-download page to
 * WeChat Moments. onCreate reads the serialized TagInfo from the launching intent and shows its
 * name and the last three characters of its SKU. A share tap starts a background POST that records
 * the device id and SKU with the server, then sends the WeChat request. The worker thread reports
 * the server's answer as a message code to a main-thread handler, which only logs it. Both back
 * paths unregister any WeChat API, reopen the NFC or Bluetooth scan screen according to
 * MyApplication.isNFC, and finish.
 */
package com.milerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.application.MyApplication;
import com.milerio.classes.TagInfo;
import com.milerio.util.HttpClientHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.mibedor.bellepos.R;

import java.io.IOException;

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

public class ResultActivity extends Activity implements View.OnClickListener {
	private TextView tv_product_info;
	private MyHandler myHandler;
	/**
	 * Replaced in onCreate, so the intent must carry a "TagInfo" extra with a SKU of at least
	 * three characters, or the substring call throws.
	 */
	private TagInfo tagInfo = new TagInfo();
	private IWXAPI api;
	private String APP_ID = "YOUR_WECHAT_APP_ID";
	private String str_url = "http://mp.weixin.qq.com/s?__biz=MjM5NjU4MTgwMA==&mid=208438463&idx=1&sn=6b2e5dc0e85c58040baae493ec533338&scene=1&from=groupmessage&isappinstalled=0#rd";
	/**
	 * Built once, when the activity is constructed, from the value MyApplication.host holds at
	 * that moment.
	 */
	private String download_url = "http://"+MyApplication.host+"/downloadapp/";
	/**
	 * Written by the upload thread only, and used there only.
	 */
	private String shareInfo_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_result);
		tv_product_info = (TextView) findViewById(R.id.result_success_tv_product_info);
		findViewById(R.id.bt_activity_result_back).setOnClickListener(this);
		findViewById(R.id.result_bt_share).setOnClickListener(this);
		findViewById(R.id.result_iv_success).setOnClickListener(this);
		tagInfo = (TagInfo) getIntent().getSerializableExtra("TagInfo");
		// Takes the last three characters of the SKU as the size, so SKU "AB12042" displays "042".
		String str_size = tagInfo.getSku().substring(
				tagInfo.getSku().length() - 3, tagInfo.getSku().length());
		tv_product_info.setText("产品名称：" + tagInfo.getProName() + "\n产品尺码："
				+ str_size);
		// A no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so upload results are handled there; it must exist before any share tap starts
		// UploadThread.
		myHandler = new MyHandler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (api != null) {
				api.unregisterApp();
			}
			if (MyApplication.isNFC) {
				Intent mainIntent = new Intent(ResultActivity.this,
						NFCScanActivity.class);
				startActivity(mainIntent);
			} else {
				Intent mainIntent = new Intent(ResultActivity.this,
						BluetoothScanActivity.class);
				startActivity(mainIntent);
			}
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		// Returns false for every key, including back after navigating, so the event is reported
		// as not consumed.
		return false;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.bt_activity_result_back) {
			if (api != null) {
				api.unregisterApp();
			}
			if (MyApplication.isNFC) {
				Intent mainIntent = new Intent(ResultActivity.this,
						NFCScanActivity.class);
				startActivity(mainIntent);
			} else {
				Intent mainIntent = new Intent(ResultActivity.this,
						BluetoothScanActivity.class);
				startActivity(mainIntent);
			}
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else if (id == R.id.result_iv_success) {
			Intent intent = new Intent();
			intent.setData(Uri.parse(str_url));
			intent.setAction("android.intent.action.VIEW");
			startActivity(intent);
		} else if (id == R.id.result_bt_share) {
			// The upload starts before any WeChat check, so the server records the share even when
			// WeChat is missing or rejects registration.
			UploadThread uploadThread;
			uploadThread = new UploadThread();
			uploadThread.start(); // 分享信息上传服务器
			api = WXAPIFactory.createWXAPI(ResultActivity.this, APP_ID);
			boolean flag = api.registerApp(APP_ID);
			if (flag) {
				if (!api.isWXAppInstalled()) {
					Toast.makeText(ResultActivity.this,
							"没有安装微信,请下载安装微信后重试！", Toast.LENGTH_LONG)
							.show();
				} else if (!api.isWXAppSupportAPI()) {
					Toast.makeText(ResultActivity.this,
							"当前微信版本不支持分享，请安装最新版本的微信后重试！",
							Toast.LENGTH_LONG).show();
				} else {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = download_url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "ACMESHOE防伪 从此对假货say no";
					msg.description = "ACMESHOE防伪网页分享";
					try {
						// Decodes the icon, scales it to a 150x150 thumbnail, then recycles the
						// full bitmap, which is no longer needed; any failure is caught so the
						// share still goes out without a thumbnail.
						Bitmap bmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.hyc_icon_11);
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
								150, true);
						bmp.recycle();
						msg.setThumbImage(thumbBmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds serves as the request's transaction id.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = 1; // 朋友圈
					api.sendReq(req);
				}
			} else {
				Toast.makeText(ResultActivity.this, "分享失败，无法注册APP到微信！",
						Toast.LENGTH_LONG).show();
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	};

	private String buildTransaction(final String type) {
		// Prefixes the millisecond time with type, so "img" at time 1234 gives "img1234"; a null
		// type gives "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 子线程：上传分享信息
	private class UploadThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Only an empty cached id triggers the lookup; a null one is left unchanged.
			if (("").equals(MyApplication.str_androidId)) {
				MyApplication.str_androidId = Settings.Secure.getString(
						getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			shareInfo_url = new StringBuffer()
					.append("http://"+MyApplication.host+"/hyc/api/shareInfo.json?")
					.toString();
			shareInfo_url += "device_id=" + MyApplication.str_androidId
					+ "&sku=" + tagInfo.getSku();
			Log.v("shareInfo_url", shareInfo_url);
			// msg.what starts at 0, and every reply status or a caught exception sets it.
			Message msg = myHandler.obtainMessage();
			HttpPost httpPost = new HttpPost(shareInfo_url);
			HttpParams params = new BasicHttpParams();
			// Sets only the connection timeout, 10 seconds; no read timeout is set here.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			httpPost.setParams(params);
			HttpClient httpClient = HttpClientHelper.getHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Mapping: HTTP 200 with JSON code 0 gives 0, code 1 gives 1, any other code or
				// any non-200 status gives 2.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					byte[] bytes_response = EntityUtils.toByteArray(httpResponse.getEntity());
					// Decodes the bytes with the platform's default charset.
					String result = new String(bytes_response);
					Log.v("result", result);
					JSONObject jObject_ = new JSONObject(result);
					// A body without an integer "code" field throws JSONException, which is
					// reported as 3.
					int code = jObject_.getInt("code");
					if (code == 0) {
						msg.what = 0;
					} else if (code == 1) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} else {
					msg.what = 2;
				}
			} catch (ClientProtocolException e) {
				msg.what = 3;
				e.printStackTrace();
			} catch (IOException e) {
				msg.what = 3;
				e.printStackTrace();
			} catch (JSONException e) {
				msg.what = 3;
				e.printStackTrace();
			}
			// Sending posts the message to the main thread's queue, so the worker never touches
			// the handler's state directly.
			myHandler.sendMessage(msg);
		}

	};

	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// Handles the message normally first, then logs the outcome; a what value outside 0 to
			// 3 is ignored.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				Log.v("上传信息","成功");
				break;
			case 1:
				Log.v("上传信息","失败");
				break;
			case 2:
				Log.v("上传信息","未知错误");
				break;
			case 3:
				Log.v("上传信息","出现异常");
				break;
			}
		}
	}
}
