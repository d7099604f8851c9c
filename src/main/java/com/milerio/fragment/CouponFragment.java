/*
 * Shows whether one coupon is still available, lets the user redeem it after a confirmation
 * dialog, and reports what the server answers. The is_used_coupon flag holds that state; it is
 * loaded from private preferences when the view is built, and true means one coupon is left.
 * Confirming starts UploadThread, which signs and posts the request off the main thread. It then
 * hands a result code from 0 to 3 to MyHandler. On success MyHandler updates the label, the
 * preferences and the flag, and it shows a dialog for each of the four codes.
 */
package com.milerio.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milerio.application.MyApplication;
import com.milerio.classes.CustomDialog;
import com.milerio.util.HttpClientHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.io.IOException;
import java.security.MessageDigest;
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

public class CouponFragment extends Fragment{
	private TextView tv_coupon_num;
	/**
	 * The base address ends in '?', so UploadThread appends the query parameters to it directly.
	 */
	private String useCoupon_url="http://"+MyApplication.host+"/hyc/api/useCoupon.json?";
	private MyHandler myHandler;
	/**
	 * True means a coupon is still available. It becomes false only after the server confirms the
	 * redemption with code 0.
	 */
	private boolean is_used_coupon=false;
	private Context appContext;
	/**
	 * The preferences file that holds the is_used_coupon key; the read in onCreateView and the
	 * write in MyHandler must both use this name.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_location"; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.hyc_fragment_coupon, null);
		tv_coupon_num=(TextView) view.findViewById(R.id.coupon_tv_coupon_num);
		view.findViewById(R.id.coupon_bt_use_coupon).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// If a coupon is left, ask for confirmation first; otherwise only tell the user
				// that none remain, and send no request.
				if(is_used_coupon){
					showAlertDialog();
				}else{
					showAlertDialog2("提示", "很抱歉，您的优惠券已用完！", "确定");
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		appContext=getActivity().getApplicationContext();
		SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_NAME, getActivity().MODE_PRIVATE); 
		// A missing key defaults to true, so a fresh install starts with one coupon.
		is_used_coupon=mSharedPreferences.getBoolean("is_used_coupon", true);
		if(is_used_coupon){
			tv_coupon_num.setText("1 张");
		}else{
			tv_coupon_num.setText("0 张");
		}
		// Created here on the main thread, so the messages UploadThread posts are handled where
		// views may be touched. It also exists before any click can start the thread.
		myHandler=new MyHandler();
		return view;
	}
	public void showAlertDialog(){
		CustomDialog.Builder builder=new CustomDialog.Builder(getActivity());
		builder.setMessage("您确定要使用优惠券吗？\n（点击“确定”，您将使用此价值￥100元的优惠券！）");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() { 
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				// The network call runs off the main thread, and its outcome comes back through
				// myHandler.
				new UploadThread().start();
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.create().show();
	}

	public void showAlertDialog2(String title,String msg,String positiveButton){
		// Skips the dialog when the fragment is no longer attached, which can happen when a server
		// reply arrives late.
		if(getActivity()==null){
			return;
		}
		CustomDialog.Builder builder=new CustomDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(positiveButton, new android.content.DialogInterface.OnClickListener() { 
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.create().show();
	}	
	/**
	 * Sends one signed redemption request and posts its outcome as msg.what: 0 or 1 for server
	 * code 0 or 1, 2 for any other server code, and 3 for a non-200 status or a protocol, I/O or
	 * JSON failure.
	 */
	private class UploadThread extends Thread {
		public void run() {
			super.run();
			// Fills the shared device id once and reuses it afterwards.
			if("".equals(MyApplication.str_androidId)){
				MyApplication.str_androidId=Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
			}
			// A 12-digit timestamp, year first, down to the minute. The same string goes into both
			// the sign and the rTime parameter, so the server can recompute the sign.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
			Date curDate = new Date(System.currentTimeMillis());
			String rTime = sDateFormat.format(curDate);	
			// The sign is the lowercase hex MD5 of a fixed prefix, the device id and rTime, joined
			// in that order.
			String sign=MD5("YOUR_SIGN_SALT"+MyApplication.str_androidId+rTime);
			Log.v("sign", sign);
			String url=useCoupon_url+"device_id="+MyApplication.str_androidId
			+"&rTime="+rTime+"&sign="+sign;
			Log.v("useCoupon_url", url);
			Message msg=myHandler.obtainMessage();
			HttpPost httpPost=new HttpPost(url);
			HttpParams params=new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			httpPost.setParams(params);
			HttpClient httpClient=HttpClientHelper.getHttpClient();		
			try {
				HttpResponse httpResponse=httpClient.execute(httpPost);
				if(httpResponse.getStatusLine().getStatusCode()==200){
					byte[] bytes_response=EntityUtils.toByteArray(httpResponse.getEntity());
					String result=new String(bytes_response);
					Log.v("result",result);
					JSONObject jsonResult=new JSONObject(result);
					int code=jsonResult.getInt("code");
					if(code==0){
						msg.what=0;
					}else if(code==1){
						msg.what=1;
					}else{
						msg.what=2;
					}
				}else{
					msg.what=3;
				}
			} catch (ClientProtocolException e) {
				msg.what=3;
				e.printStackTrace();
			} catch (IOException e) {
				msg.what=3;
				e.printStackTrace();
			} catch (JSONException e) {
				msg.what=3;
				e.printStackTrace();
			}
			myHandler.sendMessage(msg);
		}
	}	
	/**
	 * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters (16 bytes, two
	 * characters each), or null if encoding or hashing throws.
	 */
	private static final String MD5(String s) {
		byte hexDigits[]={
				'0','1','2','3','4','5','6','7','8','9',
				'a','b','c','d','e','f'};       
		try {
			byte[] btInput = s.getBytes("utf-8");
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			byte str[] = new byte[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// byte0 is sign-extended to an int, so the mask keeps only the high nibble. For
				// 0xA7 (-89), -89 >>> 4 & 0xf is 10, which gives 'a', and the next line gives '7'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		  return null;
		}
	}
	private class MyHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			// The message carries no callback and this class does not override handleMessage, so
			// the base dispatch does nothing and the switch below is the real handling.
			super.dispatchMessage(msg);
			switch(msg.what){
			case 0:
				Log.v("验证信息", "成功");			
				// On success the label, the stored flag and the field all switch to the no-coupon
				// state, so later clicks and later view creation show it as used.
				tv_coupon_num.setText("0 张");
				showAlertDialog2("提示", "优惠券使用成功!", "确定");
				// Uses the application context saved in onCreateView rather than getActivity(), so
				// the write still works if the fragment was detached before the reply came.
				SharedPreferences mSharedPreferences = appContext.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE); 
				mSharedPreferences.edit().putBoolean("is_used_coupon", false).commit(); 
				is_used_coupon=false;
				break;
			case 1:	
				Log.v("验证信息", "失败");
				showAlertDialog2("提示", "验证失败，优惠券无法使用，请重试!", "确定");
				break;
			case 2:
				Log.v("验证信息", "未知错误");	
				showAlertDialog2("提示", "验证失败，优惠券无法使用，请重试!", "确定");
				break;
			// Covers non-200 replies and every caught exception.
			case 3:
				Log.v("验证信息", "出现异常");
				showAlertDialog2("提示", "验证失败，优惠券无法使用，请重试!", "确定");
				break;
			default:
			}
		}	
	}
	@Override
	@SensorsDataInstrumented
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
	}
	@Override
	@SensorsDataInstrumented
	public void onResume() {
		super.onResume();
		SensorsDataAutoTrackHelper.trackFragmentResume(this);
	}
	@Override
	@SensorsDataInstrumented
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, bundle);
	}
	@Override
	@SensorsDataInstrumented
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
	}
}
