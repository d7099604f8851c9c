/*
 * Waits in the foreground for an NfcV tag, turns its ID into an uppercase hex string and opens
 * VerifyActivity with it under the "uid" extra. Tag delivery is switched on in onResume and off in
 * onPause, and the SINGLE_TOP pending intent routes each tag to onNewIntent of the running
 * instance. The back button and the back key both go to SelectMethodActivity or SelectNFCActivity,
 * chosen by MyApplication.isSupportBluetooth. The first creation in a process offers an update
 * that starts UpdateService. A separate download path streams an APK on a worker thread, reports
 * progress to handler1 and the outcome to handler2, which launches the package installer.
 */
package com.milerio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.application.MyApplication;
import com.milerio.db.DatabaseAccess;
import com.milerio.service.UpdateService;
import com.milerio.util.FileUtil;
import com.milerio.util.HttpClientHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NFCScanActivity extends Activity {

	/**
	 * Fetched in onCreate and used in onResume and onPause without a check, so this screen expects
	 * the device to have an NFC adapter.
	 */
	private NfcAdapter mAdapter;    
	/**
	 * Sends each discovered tag back to this activity class; with SINGLE_TOP the visible instance
	 * receives it in onNewIntent instead of a new instance being started.
	 */
	private PendingIntent mPendingIntent;    
	private IntentFilter[] mFilters;
	/**
	 * Only NfcV is listed, so the dispatch matches ISO 15693 tags alone.
	 */
	private String[][] mTechLists;
	/**
	 * Kept in a field so onDestroy can close it; onNewIntent only obtains the handle and never
	 * connects it.
	 */
	private NfcV nfcv=null;
	private Button bt_back;
	int flag=0;
	private MyApplication myApplication;
	/**
	 * Ends with '?', so MyThread can append the query parameters straight onto this field.
	 */
	private String uncheck_url="http://"+MyApplication.host+"/hyc/api/unableVerify.json?";
	private String str_device_id="";
	private String str_locetion_latitude="";
	private String str_locetion_longitude="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_nfcscan);
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter nfcv = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		mFilters = new IntentFilter[] {nfcv};
		mTechLists = new String[][] { new String[] { NfcV.class.getName() } };

		bt_back=(Button)findViewById(R.id.nfc_btn_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {
				if (MyApplication.isSupportBluetooth) {
					Intent mainIntent = new Intent(NFCScanActivity.this,SelectMethodActivity.class);
					startActivity(mainIntent);
					NFCScanActivity.this.finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
				else {
					Intent mainIntent = new Intent(NFCScanActivity.this,SelectNFCActivity.class);
					startActivity(mainIntent);
					NFCScanActivity.this.finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});
		
		// Code 0 means the update prompt has not run in this process yet; setting it to 10 makes
		// this test fail on later creations, including the recreate() after an install.
		if (MyApplication.code == 0) {
			updateVersion();
			MyApplication.code = 10;
		}

        //当进入NFCScanActivity时，如果无普通扫描方式获取到的地理位置信息，则去数据库里获取
		if (MyApplication.locationInfo.getStr_androidId()==null && MyApplication.locationInfo.getStr_location()==null) {
            // The database handle is closed right after the single read, so it is not kept open
            // for the activity's lifetime.
            DatabaseAccess databaseAccess=DatabaseAccess.getInstance(getApplicationContext());
			MyApplication.locationInfo = databaseAccess.getLastLocationInfo();
			databaseAccess.close();
		}
		
		Button bt_not_found=(Button)findViewById(R.id.nfc_bt_not_found);
		
		bt_not_found.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				Intent intent=new Intent(NFCScanActivity.this,ErrorActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);			
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		MyApplication.isNFC=true;
	}
	
	@Override    
	public void onResume() {        
		super.onResume();        
		// While dispatch is enabled, matching tags go to this activity instead of to the system
		// tag chooser.
		mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
	}  

	@Override   
	public void onNewIntent(Intent intent) { 
		// Only ACTION_TECH_DISCOVERED is handled; any other action shows the "no NFC found" toast.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction().trim())) {         
			Tag tagFromIntent = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); 
			nfcv=NfcV.get(tagFromIntent);
			// Example: ID bytes {0xE0, 0x04, 0x01} become "e00401", and toUpperCase makes the
			// extra "E00401".
			byte []UID=tagFromIntent.getId();
			String strUid2=bytesToHexString(UID);
			Intent veryIntent=new Intent(this,VerifyActivity.class);
			veryIntent.putExtra("uid", strUid2.toUpperCase());				
			startActivity(veryIntent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			// Finishing after the hand-off means going back from VerifyActivity does not return to
			// this screen.
			finish();
			flag=1;	
		}
		else{
			Toast.makeText(this, "没有发现NFC！",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. Example: byte 0xA0 is -96;
	 * >>> works on the sign-extended int, and & 0x0F keeps 0xA ('a'), then the low nibble gives
	 * '0', so the pair is "a0". Returns null for a null or empty array.
	 */
	private String bytesToHexString(byte[] src){   
		StringBuilder stringBuilder = new StringBuilder("");   
		if (src == null || src.length <= 0) {        
			return null;   
		}             
		char[] buffer = new char[2]; 
		for (int i = 0; i < src.length; i++) {   
			buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);  
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);   
			System.out.println(buffer);
			stringBuilder.append(buffer);   
		}            
		return stringBuilder.toString();  
	}

	@Override    
	public void onPause() {        
		super.onPause();
		// Must mirror onResume, because foreground dispatch may only stay enabled while the
		// activity is resumed.
		mAdapter.disableForegroundDispatch(this);    
	}

	@Override    
	protected void onDestroy() { 
		// Closed only if connected, since the handle may never have been used for I/O.
		if(nfcv!=null&&nfcv.isConnected()){
			try {
				nfcv.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Resets the shared flag for every key, before the back-key test.
		MyApplication.flag = 0;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MyApplication.isSupportBluetooth) {
				Intent mainIntent = new Intent(NFCScanActivity.this,SelectMethodActivity.class);
				startActivity(mainIntent);
				NFCScanActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			else {
				Intent mainIntent = new Intent(NFCScanActivity.this,SelectNFCActivity.class);
				startActivity(mainIntent);
				NFCScanActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}
		// Returns false for every key, so the system's default key handling still runs.
		return false;
	}
	
	/**
	 * Sends the device id and last known coordinates as query parameters in a POST with a
	 * 10-second connect timeout. It logs only whether the status was 200; exceptions are printed
	 * and then dropped.
	 */
	private class MyThread extends Thread{

		@Override
		public void run() {
			super.run();
			str_device_id=MyApplication.str_androidId;
			// The placeholder is sent only when both coordinates are null; if just one is null,
			// the string concatenation writes it as "null".
			if (MyApplication.locationInfo.getLatitude()==null && MyApplication.locationInfo.getLongitude()==null) {
				str_locetion_latitude="failed to get";
				str_locetion_longitude="failed to get";
			}else {
				str_locetion_latitude=MyApplication.locationInfo.getLatitude();
				str_locetion_longitude=MyApplication.locationInfo.getLongitude();
			}

			
			uncheck_url+="device_id="+str_device_id+"&location_latitude="+str_locetion_latitude+"&location_longitude="+str_locetion_longitude;
			Log.v("uncheck_url", uncheck_url);
			
			//发送POST请求
			HttpPost httpPost=new HttpPost(uncheck_url);    
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			httpPost.setParams(params);
			HttpClient httpClient = HttpClientHelper.getHttpClient();
            //获得响应消息    
			HttpResponse httpResponse;
			try {
				httpResponse = httpClient.execute(httpPost); 
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					Log.v("上传设备号及位置信息", "上传成功！");
				}
				else {
					Log.v("上传设备号及位置信息", "上传失败！");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Offers only an "update" button, which starts UpdateService with the app name from resources;
	 * any other way of closing the dialog does nothing.
	 */
	public void updateVersion() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("软件升级")
				.setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(NFCScanActivity.this, UpdateService.class);
						updateIntent.putExtra("app_name", getResources().getString(R.string.hyc_app_name));
						startService(updateIntent);
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
		alert.create().show();
	}
	
	// 下载。
		private static final String down_url = "http://"+MyApplication.host+"/shoujiapp/RFID_App_Demo.apk";

		// 文件存储
		private String APP_NAME;

		// 显示进度条的layout
		private View view;
		private TextView textView1;
		private TextView textView2;
		private AlertDialog.Builder alert;
		private Dialog dialog;
		private static final String SHAREDPREFERENCES_NAME = "first_pref";


		// 显示进度条
		private ProgressBar progressBar;
		/**
		 * Used as both connect and read timeout, in milliseconds.
		 */
		private static final int TIMEOUT = 10 * 1000;// 超时
		/**
		 * The two handlers share these codes: handler1 reads DOWN_OK as a progress tick, and
		 * handler2 reads it as "download finished".
		 */
		private static final int DOWN_OK = 1;
		private static final int DOWN_ERROR = 0;
		// 创建对话框

		private void createDialog() {

			// Builds a dialog from the progress layout with a 0–100 bar shown at 0%.
			alert = new AlertDialog.Builder(this);

			view = getLayoutInflater().inflate(R.layout.hyc_activity_progressbar, null);
			textView1 = (TextView) view.findViewById(R.id.textView1);
			textView2 = (TextView) view.findViewById(R.id.textView2);

			progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			textView2.setText("0%");
			alert.setTitle("版本更新中...").setView(view);

			alert.create();
			// show() builds and shows its own dialog; that shown instance is the one kept in
			// dialog, which the worker dismisses after a successful download.
			dialog = alert.show();
			// Must run before createThread, because the worker writes to FileUtil.updateFile.
			FileUtil.createFile(getResources().getString(R.string.hyc_app_name));
			// 需要准备个线程
			createThread();
		}

		public void createThread() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// A false return or any exception sends DOWN_ERROR to handler2, which shows
					// the retry toast.
					boolean flag = false;
					Message message2 = new Message();
					try {
						flag = downloadUpdateFile(down_url, FileUtil.updateFile
								.toString());

						if (flag) {
							message2.what = DOWN_OK;
							handler2.sendMessage(message2);
							dialog.dismiss();
						} else {
							handler2.sendEmptyMessage(DOWN_ERROR);
						}

					} catch (Exception e) {
						e.printStackTrace();
						message2.what = DOWN_ERROR;
						handler2.sendMessage(message2);
					}
				}
			}).start();
		}

		/**
		 * Created while the activity is built on the main thread, so its messages update the views
		 * on that thread; it overrides dispatchMessage, so the switch runs for every message.
		 */
		private final Handler handler1 = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					textView2.setText(msg.arg1 + "" + "%");
					progressBar.setProgress(msg.arg1);
					break;
				}
			};
		};

		/**
		 * Streams the URL to the file and reports progress to handler1 in 1% steps. The first
		 * chunk always reports 1; after that, a chunk adds one step only when the real percentage
		 * minus 1 is at least the reported value. Example: with totalSize 10240 and 1024-byte
		 * chunks, chunk 2 gives 2048*100/10240 = 20, and 20-1 ≥ 1 reports 2. The shown value
		 * therefore rises by at most one per chunk.
		 */
		public boolean downloadUpdateFile(String down_url, String file)
				throws Exception {
			int down_step = 1;// 提示step
			int totalSize;// 文件总大小
			int downloadCount = 0;// 已经下载好的大小
			int updateCount = 0;// 已通知的进度百分比
			boolean flag = false;

			InputStream inputStream;
			OutputStream outputStream;

			URL url = new URL(down_url);
			Log.v("url", url.toString());
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.connect();

			httpURLConnection.setConnectTimeout(TIMEOUT);
			httpURLConnection.setReadTimeout(TIMEOUT);
			totalSize = httpURLConnection.getContentLength();
			Log.v("totalSize", "" + totalSize);
			if (httpURLConnection.getResponseCode() == 200) {

			}
			// Only 404 is rejected here; for other error codes, getInputStream throws an
			// IOException.
			if (httpURLConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}

			inputStream = httpURLConnection.getInputStream();
			// The false append flag overwrites any earlier file.
			outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

			byte[] buffer = new byte[1024];

			int readsize = 0;

			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				if (updateCount == 0
						|| (downloadCount * 100 / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					// 改变文字界面
					Message message = handler1.obtainMessage();
					message.what = DOWN_OK;
					message.arg1 = updateCount;
					handler1.sendMessage(message);
				}

			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}

			inputStream.close();
			outputStream.close();

			// Success requires the byte count to equal Content-Length, so an unknown length (-1)
			// or a short read returns false.
			if (downloadCount == totalSize) {
				flag = true;
			}
			return flag;
		}

		/**
		 * On DOWN_OK it shows a wait dialog, opens the installer for the APK on external storage,
		 * and then recreates the activity. On DOWN_ERROR it only shows a toast.
		 */
		private final Handler handler2 = new Handler() {

			@Override
			public void dispatchMessage(Message msg2) {
				switch (msg2.what) {
				case DOWN_OK:

					final ProgressDialog progressDialog = new ProgressDialog(
							NFCScanActivity.this);
					progressDialog.setTitle("提示");
					progressDialog.setMessage("安装中，请耐心等待...");
					progressDialog.show();
					APP_NAME = getResources().getString(R.string.hyc_app_name);
					String filepath = "/sdcard/" + MyApplication.downloadDir + APP_NAME
							+ ".apk";
					Log.v("filepath", filepath);
					System.out.println("asdaaaaaaaaaaaaaaaaasssssssssssssssssssdddddddddddddd");
					installApk(filepath);

					progressDialog.dismiss();
					recreate();
					break;
				case DOWN_ERROR:
					Toast.makeText(getApplicationContext(), "下载失败，请重试",
							Toast.LENGTH_LONG).show();
					break;
				}
			};
		};

		/**
		 * Opens the APK through ACTION_VIEW with the package-archive MIME type and a file: URI.
		 * NEW_TASK starts the installer in a task of its own.
		 */
		private void installApk(String filename) {
			File file = new File(filename);
			Intent intent = new Intent();
			// 执行动作
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setAction(Intent.ACTION_VIEW);

			// 执行的数据类型
			String type = "application/vnd.android.package-archive"; // 设置数据类型
			intent.setDataAndType(Uri.fromFile(file), type);

			startActivity(intent);
		}

}
