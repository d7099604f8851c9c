/*
 * Records which purchase channel the user picks for a scanned barcode, sends it to the server in
 * the background, then returns to a scan screen. The submit click turns the checked radio button
 * into channel 1 to 4, starts UploadThread and shows a confirmation dialog straight away without
 * waiting for the upload. UploadThread builds the request from the shared host and device id,
 * reads the JSON code and passes a status number to MyHandler, which only logs it. The back
 * button, the back key and the confirmation's OK each open NFCScanActivity or
 * BluetoothScanActivity, chosen by MyApplication.isNFC, and then finish this screen.
 */
package com.milerio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.milerio.application.MyApplication;
import com.milerio.util.HttpClientHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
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

public class FeedBackActivity extends Activity {

	private AlertDialog custom_dialog;

	private RadioButton rb1, rb2, rb3, rb4;

	private String coupleBack_url = "";

	private String str_locetion_latitude = "";
	private String str_locetion_longitude = "";

	/**
	 * Filled from the "result" intent extra and URL-encoded when placed in the request.
	 */
	private String barcode = "";

	/**
	 * Zero means no channel is selected, and 1 to 4 follow the radio buttons in order.
	 * UploadThread reads this field on its own thread.
	 */
	private int channel = 0;

	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hyc_activity_feedback);

		barcode = getIntent().getExtras().getString("result");

		rb1 = (RadioButton) findViewById(R.id.radio0);
		rb2 = (RadioButton) findViewById(R.id.radio1);
		rb3 = (RadioButton) findViewById(R.id.radio2);
		rb4 = (RadioButton) findViewById(R.id.radio3);

		findViewById(R.id.feedback_bt_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (rb1.isChecked()) {
					channel = 1;
				} else if (rb2.isChecked()) {
					channel = 2;
				} else if (rb3.isChecked()) {
					channel = 3;
				} else if (rb4.isChecked()) {
					channel = 4;
				} else {
					myDialog("提示", "请选择购买的渠道，谢谢！", false);
				}

				// The upload only runs once a channel is set. For example, with the second button
				// checked, channel is 2 and the request ends with &channel=2.
				if (channel != 0) {
					new UploadThread().start();
					myDialog("提交成功", "尊敬的用户，您的反馈对我们\n非常重要，谢谢您的支持！", true);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		findViewById(R.id.bt_activity_result_back).setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (MyApplication.isNFC) {
					Intent mainIntent = new Intent(FeedBackActivity.this, NFCScanActivity.class);
					FeedBackActivity.this.startActivity(mainIntent);
				} else {
					Intent mainIntent = new Intent(FeedBackActivity.this, BluetoothScanActivity.class);
					FeedBackActivity.this.startActivity(mainIntent);
				}
				FeedBackActivity.this.finish();
				FeedBackActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// The handler is built on the UI thread, so messages posted from UploadThread are handled
		// there. It exists before any click can start the thread.
		myHandler = new MyHandler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MyApplication.isNFC) {
				Intent mainIntent = new Intent(this, NFCScanActivity.class);
				this.startActivity(mainIntent);
			} else {
				Intent mainIntent = new Intent(this, BluetoothScanActivity.class);
				this.startActivity(mainIntent);
			}
			this.finish();
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		// Returns false for every key, including back after the screen has been finished, so the
		// event is never reported as consumed.
		return false;
	}

	/**
	 * When flag is true, OK also leaves for the scan activity. When it is false, OK only closes
	 * the dialog. Because the dialog cannot be cancelled, OK is its only way out.
	 */
	public void myDialog(String title, String mag, final boolean flag) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false);
		View view = getLayoutInflater().inflate(R.layout.hyc_mydialog, null);

		builder.setView(view);

		TextView tv_title = (TextView) view.findViewById(R.id.mydialog_tv_title);

		TextView tv_msg = (TextView) view.findViewById(R.id.mydialog_tv_msg);

		tv_title.setText(title);
		tv_msg.setText(mag);

		view.findViewById(R.id.mydialog_bt_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (custom_dialog != null) {
					custom_dialog.dismiss();
					if (flag) {
						if (MyApplication.isNFC) {
							Intent mainIntent = new Intent(FeedBackActivity.this, NFCScanActivity.class);
							FeedBackActivity.this.startActivity(mainIntent);
						} else {
							Intent mainIntent = new Intent(FeedBackActivity.this, BluetoothScanActivity.class);
							FeedBackActivity.this.startActivity(mainIntent);
						}
						FeedBackActivity.this.finish();
						FeedBackActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// The shown dialog is kept so the OK listener can dismiss it.
		custom_dialog = builder.show();
	}

	private class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			// 0 is server success, 1 is server failure, 2 is any other server code or a non-200
			// status, and 3 is a caught exception. Each is only logged.
			switch (msg.what) {
			case 0:
				Log.v("上传信息", "成功");
				break;
			case 1:
				Log.v("上传信息", "失败");
				break;
			case 2:
				Log.v("上传信息", "未知错误");
				break;
			case 3:
				Log.v("上传信息", "出现异常");
				break;

			default:
				break;
			}
		}

	}

	private class UploadThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The device id is looked up only while the shared field is still empty, and is then
			// kept in MyApplication for later uploads.
			if ("".equals(MyApplication.str_androidId)) {
				MyApplication.str_androidId = android.provider.Settings.Secure.getString(FeedBackActivity.this.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			coupleBack_url = "http://"+MyApplication.host+"/hyc/api/coupleBack.json?";
			// All parameters go in the query string and the POST carries no entity. Only the
			// barcode is URL-encoded.
			String url = coupleBack_url + "device_id=" + MyApplication.str_androidId + "&barcode=" + android.net.Uri.encode(barcode) + "&channel="
					+ channel;
			Log.v("coupleBack_url", url);
			Message msg = myHandler.obtainMessage();
			HttpPost httpPost = new HttpPost(url);
			HttpParams params = new BasicHttpParams();
			// The connection timeout is 10 seconds (1000 * 10 ms). No read timeout is set here.
			HttpConnectionParams.setConnectionTimeout(params, 1000 * 10);
			httpPost.setParams(params);
			HttpClient httpClient = HttpClientHelper.getHttpClient();
			HttpResponse httpResponse;
			try {
				httpResponse = httpClient.execute(httpPost);
				// For any status other than 200, such as 500, the body is never parsed and the
				// message becomes 2.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					byte[] bytes_response = EntityUtils.toByteArray(httpResponse.getEntity());
					final String result = new String(bytes_response);
					Log.v("result", result);
					JSONObject jo = new JSONObject(result);
					// A missing or non-integer "code" throws JSONException, which ends in message
					// 3.
					int code = jo.getInt("code");

					/*
					 * 0 = 成功 1 = 失败 2 = 未知问题
					 */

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
				// Each caught exception still falls through to sendMessage, so the handler hears
				// about the failure.
				msg.what = 3;
				e.printStackTrace();
			} catch (IOException e) {
				msg.what = 3;
				e.printStackTrace();
			} catch (JSONException e) {
				msg.what = 3;
				e.printStackTrace();
			}

			myHandler.sendMessage(msg);
		}
	}

}
