/*
 * Checks whether the locally stored keys are older than the current month, and if so downloads
 * newer keys on a pool thread and writes them to the database. UpdatePswkeyInfo compares the
 * largest stored pkDate with the current yyMM value and submits UpdatePswkeyInfoRunnable. That
 * runnable logs in for a session id, fetches keys newer than max_date_time, parses and stores
 * them, and posts a result code to UpdatePSWKeyHandler. The handler turns the code into one of
 * three broadcasts. The max_date_time field is written before the task is submitted and read by
 * the task, and getPswKeyByDate is a standalone lookup over a caller-supplied list.
 */
package com.zenbeno.rfid.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenbeno.rfid.db.DatabaseAccess;
import com.zenbeno.rfid.javabean.PswkeyInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密钥信息操作类
 */
@SuppressLint("HandlerLeak")
public class PswKeyUtils
{
	/**
	 * Single shared instance; the Context passed on the first getInstance call is kept for every
	 * later call.
	 */
	private static PswKeyUtils pswkeyUtils = null;
	private static final String TAG = PswKeyUtils.class.getSimpleName();
	/**
	 * Gates every toast and log line in this class; it does not change the update logic.
	 */
	private boolean DEBUG = true;

	private Context mContext;

	private String login_url = "http://rfid-server.example/user/login.json";

	private String update_pswkey_url = "http://rfid-server.example/pk/listNewerThan.json";
	/**
	 * Largest stored pkDate, captured on the calling thread and later sent as the pkDate query
	 * parameter by the background task.
	 */
	private int max_date_time;

	private UpdatePSWKeyHandler mHandler;

	private String str_action_update_successed = "cn.abel.action.broadcast.UpdateSuccessed";
	private String str_action_update_unsuccessed = "cn.abel.action.broadcast.UpdateUnsuccessed";
	private String str_action_communication_anomaly = "cn.abel.action.broadcast.communication.anomaly";

	private DatabaseAccess databaseAccess;

	private PswKeyUtils(Context context)
	{
		this.mContext = context;
		// A no-argument Handler binds to the creating thread's Looper, so the first getInstance
		// call must run on a thread that has one, normally the main thread; result broadcasts are
		// then sent from that thread.
		mHandler = new UpdatePSWKeyHandler();
		databaseAccess = DatabaseAccess.getInstance(mContext);
	}

	public static PswKeyUtils getInstance(Context context)
	{
		if (pswkeyUtils == null)
		{
			pswkeyUtils = new PswKeyUtils(context);
		}
		return pswkeyUtils;
	}

	/**
	 * 创建线程去更新密钥信息
	 */
	public void UpdatePswkeyInfo()
	{
		if (HttpClientHelper.isNetworkConnection(mContext))
		{
			/** 获取密钥信息表中最大的时间 **/
			max_date_time = databaseAccess.getMaxDate();

			/** 获取当前系统的的时间 **/
			int date_time = Integer.valueOf(new SimpleDateFormat("yyMM").format(new Date()));

			/** 判断数据库中的密钥是否需要更新 **/
			boolean isUpdate = max_date_time == 0 | max_date_time < date_time;
			// An update runs when the table is empty (max 0) or its newest key predates this
			// month, e.g. stored 2312 against current 2401 gives true, while stored 2401 against
			// current 2401 skips the download.
			if (isUpdate)
			{
				/** 开启线程下载最新密钥 **/
				ThreadPoolUtils.execute(new UpdatePswkeyInfoRunnable());
			}
			else if (DEBUG)
			{
				Toast.makeText(mContext, "已存在最新的密钥，无需更新密钥表！", Toast.LENGTH_SHORT).show();
			}
		}
		else if (DEBUG)
		{
			Toast.makeText(mContext, "网络未连接，无法判断密钥是否需要更新，可能会影响之后的货品盘点，请注意！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 向服务器获得更新密钥的sessionId
	 *
	 * @param strurl --服务器的登陆接口
	 * @return --服务器返回的信息
	 *
	 *
	 */
	private String login_Test(String strurl)
	{
		String jsonstr = "";
		// Returns the body only on HTTP 200; any other status or an I/O failure leaves the empty
		// string, which is what the runnable receives.
		HttpClient httpClient = HttpClientHelper.getHttpClient();
		String url = strurl + "?empId=EMPLOYEE_ID" + "&pwd=PASSWORD";

		HttpGet httpGet = new HttpGet(url);
		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				jsonstr = EntityUtils.toString(httpResponse.getEntity());
			}
			else if (httpResponse.getStatusLine().getStatusCode() == 404)
			{
				if (DEBUG)
					Log.d(TAG, "404错误！");
			}
			else
			{
				if (DEBUG)
					Log.d(TAG,
							new StringBuilder(String.valueOf(httpResponse.getStatusLine().getStatusCode())).append(
									"错误！").toString());
			}
		}
		catch (ClientProtocolException e)
		{
			if (DEBUG)
				Log.d(TAG, "客户端协议异常！");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			if (DEBUG)
				Log.d(TAG, "IO异常！");
			e.printStackTrace();
		}
		return jsonstr;
	}

	/**
	 * 从服务器上获取新的密钥信息
	 *
	 * @param updateurl --更新密钥接口
	 * @param sessionId --向服务器获得的SessionId
	 * @param max_date_time --数据库中已存在的密钥日期的最大值
	 * @return 服务器的数据，JSON格式的字符串
	 *
	 *
	 */
	private String getServerNewPswkeyInfo(Context context, String updateurl, String sessionId, int max_date_time)
	{
		String jsonstr = "";
		HttpClient httpClient = HttpClientHelper.getHttpClient();
		// Asks only for keys newer than the stored maximum, so the server reply holds just the
		// missing months.
		String url = updateurl + "?sessionId=" + sessionId + "&pkDate=" + max_date_time;

		HttpGet httpGet = new HttpGet(url);
		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				jsonstr = EntityUtils.toString(httpResponse.getEntity());
			}
			else if (httpResponse.getStatusLine().getStatusCode() == 404)
			{
				if (DEBUG)
					Log.d(TAG, "404 错误！");
			}
			else
			{
				if (DEBUG)
					Log.d(TAG,
							new StringBuilder(String.valueOf(httpResponse.getStatusLine().getStatusCode())).append(
									"错误！").toString());
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return jsonstr;
	}

	/**
	 * 解析服务器返回的最新密钥信息
	 *
	 * @param strjson --服务器返回的最新密钥信息
	 * @return 最新密钥信息列表对象
	 *
	 *
	 */
	private List<PswkeyInfo> getNewPswkeyInfo(String strjson) throws JSONException
	{
		List<PswkeyInfo> pswkeyInfos = new ArrayList<PswkeyInfo>();
		// Yields null for an empty body or a nonzero code, and an empty list when code is 0 but
		// the data array is empty. A missing field throws JSONException, which the runnable maps
		// to result code 1.
		if (!"".equals(strjson))
		{
			JSONObject jsonObj = new JSONObject(strjson);
			int code = jsonObj.getInt("code");
			if (code == 0)
			{
				String pswData = jsonObj.getString("data");
				JSONArray jsonArray = new JSONArray(pswData);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++)
				{
					PswkeyInfo pswkeyInfo = new PswkeyInfo();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					pswkeyInfo.setPkDate(jsonObject.getInt("pkDate"));
					pswkeyInfo.setSpswKey(jsonObject.getString("spswKey"));
					pswkeyInfo.setMethod(jsonObject.getString("method"));
					pswkeyInfos.add(pswkeyInfo);
				}
			}
			else
			{
				if (DEBUG)
					Log.d(TAG, "服务器中不存在最新的密钥！");
				pswkeyInfos = null;
			}

		}
		else
		{
			if (DEBUG)
				Log.d(TAG, "从服务器获得的最新密钥信息为空！");
			pswkeyInfos = null;
		}

		return pswkeyInfos;
	}

	/**
	 * 更新Android本地数据库里密钥信息表
	 *
	 * @param new_password_key --最新的密钥list对象
	 *
	 *
	 */
	private void updatePswkeyInfo(List<PswkeyInfo> new_password_key)
	{
		// Inserts entries in list order, one database call each; an empty list leaves the table
		// unchanged.
		int len = new_password_key.size();
		for (int i = 0; i < len; i++)
		{
			databaseAccess.addPswkeyInfoToDB(new_password_key.get(i));
		}
	}

	/**
	 * 根据日期获得对应的密钥的方法
	 *
	 * @param list --密钥信息对象列表
	 * @param strDate --需要根据日期查询是对应的密钥
	 * @return --获得对应日期的密钥
	 *
	 *
	 */
	public String getPswKeyByDate(List<PswkeyInfo> list, String strDate)
	{
		String strPswKey = "";
		// The whole string must be four digits not starting with zero, so "0412" and "12345" both
		// return the empty key without searching.
		String regex1 = "[1-9][0-9]{3}$";// 将4位数字开头数字为0的过滤掉
		if (strDate.matches(regex1))
		{
			int idate = Integer.parseInt(strDate);
			int len = list.size();
			for (int i = 0; i < len; i++)
			{
				// The first entry whose pkDate equals the parsed value wins; if none match, the
				// empty string is returned.
				if (list.get(i).getPkDate() == idate)
				{
					strPswKey = list.get(i).getSpswKey();
					break;
				}
			}
		}
		return strPswKey;
	}

	private class UpdatePSWKeyHandler extends Handler
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			// The base dispatch runs handleMessage first; the switch below then acts on the result
			// code.
			super.dispatchMessage(msg);
			switch (msg.what)
			{
				case 0:
					// Reloads the full key table into the static list read by BluetoothLeClass
					// before announcing success, so receivers already see the new keys.
					BluetoothLeClass.list_pswkeyInfo = new ArrayList<PswkeyInfo>();
					BluetoothLeClass.list_pswkeyInfo = databaseAccess.getAllPswkeyInfo();
					Intent intent = new Intent();
					intent.setAction(str_action_update_successed);
					mContext.sendBroadcast(intent);
					break;
				case 1:
					intent = new Intent();
					intent.setAction(str_action_update_unsuccessed);
					mContext.sendBroadcast(intent);
					break;
				case 2:
					intent = new Intent();
					intent.setAction(str_action_communication_anomaly);
					mContext.sendBroadcast(intent);
					break;
			}

		}
	}

	/** 下载并保存最新密钥的线程 **/
	private class UpdatePswkeyInfoRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// Result codes: 0 means keys were stored, 1 means no usable key data or a parse
			// failure, and 2 is set only when the login result is null.
			Message msg = mHandler.obtainMessage();
			String strjson = login_Test(login_url);
			if (strjson != null)
			{
				String sessionId = HttpClientHelper.getSessionId(strjson);
				String servermessages = getServerNewPswkeyInfo(mContext, update_pswkey_url, sessionId, max_date_time);
				if (servermessages != null)
				{
					List<PswkeyInfo> new_password_key;
					try
					{
						new_password_key = getNewPswkeyInfo(servermessages);
						if (new_password_key != null)
						{
							updatePswkeyInfo(new_password_key);
							msg.what = 0;
						}
						else
						{
							msg.what = 1;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						msg.what = 1;
					}
				}
				else
				{
					msg.what = 1;
				}
			}
			else
			{
				msg.what = 2;
			}
			// Exactly one message is sent per run, so the handler always produces one broadcast
			// per update attempt.
			msg.sendToTarget();
		}
	}
}
