/*
 * Shows a list of brand advertisement entries fetched over HTTP and opens an entry's page through
 * an ACTION_VIEW intent when it is tapped. onCreateView starts UploadThread, which signs a request
 * with the device id and a minute timestamp and reports the outcome to MyHandler on the UI thread.
 * MyHandler starts one worker thread per returned URL; each worker scrapes a title, description
 * and image from its page and posts a BrandADInfo to MyHandler2. MyHandler2 appends it to
 * list_brandAD, the list that the adapter and the click listener read.
 */
package com.milerio.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.application.MyApplication;
import com.milerio.classes.BrandADInfo;
import com.milerio.util.HttpClientHelper;
import com.milerio.util.PictureUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class BrandFragment extends Fragment{
	private ListView lv_show_ad;//显示广告信息
	private MyAdapter myAdapter;
	private List<String> list_url;
	private List<BrandADInfo> list_brandAD;
	private MyHandler myHandler;
	private MyHandler2 myHandler2;
	/**
	 * UploadThread keeps everything up to and including the '?' and appends fresh query
	 * parameters, so repeated runs do not stack parameters.
	 */
	private String getBrandAD_url="http://"+MyApplication.host+"/hyc/api/getBrandAD.json?";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.hyc_fragment_brand, null);
		lv_show_ad=(ListView) view.findViewById(R.id.brand_lv_show_ad);
		list_url=new ArrayList<String>();
		list_brandAD=new ArrayList<BrandADInfo>();
		myAdapter=new MyAdapter();
		myHandler=new MyHandler();
		myHandler2=new MyHandler2();
		lv_show_ad.setAdapter(myAdapter);
		lv_show_ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//调转到其它浏览器浏览
				Intent intent=new Intent();
				// position indexes list_brandAD, the same list the adapter draws, so the URL of
				// the tapped row's page is opened.
				intent.setData(Uri.parse(list_brandAD.get(position).getUrl()));
				intent.setAction("android.intent.action.VIEW");
				getActivity().startActivity(intent);
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});
		new UploadThread().start();//发出请求
		return view;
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
	}

	@Override
	@SensorsDataInstrumented
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
	}
	
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list_brandAD.size();
		}

		@Override
		public Object getItem(int position) {
			return list_brandAD.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater(null).inflate(R.layout.hyc_brand_ad_item, null);
			}
			TextView tv_title=(TextView) convertView.findViewById(R.id.brand_ad_item_tv_title);
			ImageView iv_img=(ImageView) convertView.findViewById(R.id.brand_ad_item_iv_img);
			TextView tv_msg=(TextView) convertView.findViewById(R.id.brand_ad_item_tv_msg);
			BrandADInfo info=list_brandAD.get(position);
			tv_title.setText(info.getTitle());
			tv_msg.setText(info.getMsg());
			iv_img.setImageBitmap(info.getPic());
			return convertView;
		}
		
	}
	
	//解析请求广告信息返回的文件线程Handler
	private class MyHandler extends Handler{
		/**
		 * Created in onCreateView with no Looper argument, so it runs on the UI thread.
		 * dispatchMessage calls super, which reaches the default empty handleMessage, and then
		 * switches on what.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				Log.v("获取广告信息", "成功");
				String str_data=(String) msg.obj;
				// Replaces list_url with the page URLs parsed from the data string; when that list
				// is empty, no thread starts.
				list_url=HttpClientHelper.getBrandADInfo(str_data);
				if(list_url.size()>0){
					final int len=list_url.size();
					for(int i=0;i<len;i++){
						//创建新线程获取数据
						final String str_url=list_url.get(i);
						Log.v("广告url", (i+1)+":"+list_url.get(i));
						// The threads run in parallel, so entries reach MyHandler2 in the order
						// they finish, which may differ from list_url order.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The message is obtained before the try so that it is still sent
								// if a step fails. In that case what stays 0, which MyHandler2
								// ignores, so a failed page adds no entry.
								Message msg=myHandler2.obtainMessage();
								HttpURLConnection httpConn=null;
								try {
									URL url=new URL(str_url);
									httpConn = (HttpURLConnection) url.openConnection();
									InputStreamReader input = new InputStreamReader(httpConn.getInputStream(), "utf-8");  
									BufferedReader bufReader = new BufferedReader(input);  
									//保存所有数据
									StringBuilder contentBuf = new StringBuilder();  
									String str = null;  
									
									// readLine drops line breaks, so the markers below are
									// searched in one joined string.
									while ((str = bufReader.readLine()) != null) {  
									contentBuf.append(str);  
									}  
									bufReader.close();
									String result=null;
									Bitmap pic=null;
									
									// The title is the text between the msg_title and msg_desc
									// markers, cut to the span from the first double quote to the
									// first semicolon, with the quotes then removed: msg_title =
									// "Spring sale"; gives Spring sale. A missing marker gives
									// index -1, substring throws, and the catch-all below takes
									// it.
									int beginIx=contentBuf.indexOf("msg_title = ");
									int endIx=contentBuf.indexOf("var msg_desc =");
									result=contentBuf.substring(beginIx, endIx);
									// &nbsp; and &quot; are replaced before the quote search, so a
									// &quot; inside the title becomes a single quote and does not
									// end the span early.
									result=result.replace("&nbsp;", " ");
									result=result.replace("&quot;", "'");
									beginIx=result.indexOf("\"");
									endIx=result.indexOf(";");
									result=result.substring(beginIx,endIx);
									result=result.replace("\"", "");
								    System.out.println("captureHtml()的结果1：\n" + result);
								    String msg_title=result;
								    
								    beginIx=contentBuf.indexOf("msg_desc =");
									endIx=contentBuf.indexOf("var msg_cdn_url =");
									result=contentBuf.substring(beginIx, endIx);
									result=result.replace("&nbsp;", " ");
									result=result.replace("&quot;", "'");
									beginIx=result.indexOf("\"");
									endIx=result.indexOf(";");
									result=result.substring(beginIx,endIx);
									result=result.replace("\"", "");
								    System.out.println("captureHtml()的结果2：\n" + result);
								    String msg_desc=result;
								    
								    // The image URL is cut out the same way but without entity
								    // replacement; an empty result leaves pic null, so the row
								    // shows no picture.
								    beginIx=contentBuf.indexOf("msg_cdn_url = ");
									endIx=contentBuf.indexOf("var msg_link =");
									result=contentBuf.substring(beginIx, endIx);
									beginIx=result.indexOf("\"");
									endIx=result.indexOf(";");
									result=result.substring(beginIx,endIx);
									result=result.replace("\"", "");
								    System.out.println("captureHtml()的结果3：\n" + result);
								    if(!"".equals(result)){
								    	pic=PictureUtil.loadImageFromUrl(result);
								    }
								    BrandADInfo info=new BrandADInfo();
								    info.setTitle(msg_title);
								    info.setMsg(msg_desc);
								    info.setPic(pic);
								    info.setUrl(str_url);
								    // what is set to 1 only after every step has succeeded, and 1
								    // is the only value MyHandler2 acts on.
								    msg.obj=info;
								    msg.what=1;
								    
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (IOException e){
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}finally {
									if(httpConn!=null){
										httpConn.disconnect();
									}
								}
								msg.sendToTarget();
							}
						}).start();
					}
				}
				break;
			// Cases 1 to 3 only log. They match UploadThread's outcomes: server code 1, a non-200
			// status or other code, and a caught exception.
			case 1:
				Log.v("获取广告信息", "失败");
				break;
			case 2:
				Log.v("获取广告信息", "未知错误");
				break;
			case 3:
				Log.v("获取广告信息", "出现异常");
				break;	
			default:
				break;
			}
		}
	}
	//处理解析url得到bitmap结果Handler
	private class MyHandler2 extends Handler{
		/**
		 * Also bound to the UI thread. Each successful entry is appended and the adapter is set
		 * again, which makes the list redraw with the new row.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				list_brandAD.add((BrandADInfo) msg.obj);
				lv_show_ad.setAdapter(myAdapter);
				break;
			}
		}
		
	}
	
	//从网络获取广告数据
	private class UploadThread extends Thread{
		/**
		 * Runs off the UI thread and ends by sending one message to MyHandler, whose what field
		 * carries the outcome.
		 */
		@Override
		public void run() {
			super.run();
			// The Android id is looked up once and cached in the shared MyApplication field, so
			// later requests reuse it.
			if("".equals(MyApplication.str_androidId)){//Android id为空值
				MyApplication.str_androidId=Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
			}
			// rTime has 12 digits at minute resolution, so the signature changes at most once a
			// minute.
			SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyyMMddHHmm");
			Date curDate=new Date(System.currentTimeMillis());
			String rTime=sDateFormat.format(curDate);
			// The signature is the lowercase hex MD5 of a fixed prefix, the device id and rTime
			// joined in that order; the id and rTime are also sent next to it in the query.
			String sign=MD5("SIGN_SALT_PLACEHOLDER"+MyApplication.str_androidId+rTime);
			Log.v("sign",sign);
			// The result is the base path up to the '?', followed by device_id, rTime and sign
			// joined with '&'.
			getBrandAD_url=getBrandAD_url.substring(0,getBrandAD_url.indexOf('?')+1)+"device_id="+MyApplication.str_androidId+"&rTime="+rTime+"&sign="+sign;//得到广告信息的链接地址
			Log.v("getBrandAD_url", getBrandAD_url);
			Message msg=myHandler.obtainMessage();
			HttpPost httpPost=new HttpPost(getBrandAD_url);
			HttpParams params=new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);//连接超时10s
			httpPost.setParams(params);
			HttpClient httpClient=HttpClientHelper.getHttpClient();
			try {
				HttpResponse httpResponse=httpClient.execute(httpPost);
				// Only HTTP 200 is parsed; any other status becomes what 2.
				if (httpResponse.getStatusLine().getStatusCode()==200) {
					byte[] bytes_response=EntityUtils.toByteArray(httpResponse.getEntity());
					String result=new String(bytes_response);
					Log.v("result", result);
					// The body is decoded with the platform default charset and must be a JSON
					// object with an int code: 0 passes the data string on as what 0, 1 maps to
					// what 1, and any other value maps to what 2.
					JSONObject jsonResult=new JSONObject(result);
				    int code=jsonResult.getInt("code");
				    if(code==0){
				    	String str_data=jsonResult.getString("data");
				    	msg.what=0;
				    	msg.obj=str_data;
				    }else if(code==1){
				    	msg.what=1;
				    }else {
				    	msg.what=2;
					}
				}else{
					msg.what=2;
				}
			}catch (ClientProtocolException e) {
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
	  * Computes the same digest as TagInfo's helper, but from UTF-8 bytes and with a lowercase
	  * table, giving 32 lowercase hex characters; on failure it returns null.
	  */
	 private static final String MD5(String s) {  
	        byte hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};       
	        try {  
	            byte[] btInput = s.getBytes("utf-8");  
	            // 获得MD5摘要算法的 MessageDigest 对象  
	            MessageDigest mdInst = MessageDigest.getInstance("MD5");  
	            // 使用指定的字节更新摘要  
	            mdInst.update(btInput);  
	            // 获得密文  
	            byte[] md = mdInst.digest();  
	            // 把密文转换成十六进制的字符串形式  
	            int j = md.length;  
	            byte str[] = new byte[j * 2];  
	            int k = 0;  
	            for (int i = 0; i < j; i++) {  
	                byte byte0 = md[i];  
	                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
	                str[k++] = hexDigits[byte0 & 0xf];    
	            }  
	            return new String(str,"utf-8");  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            return null;  
	        }  
	    } 
}
