package com.zenbeno.rfid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密钥服务器的HTTP工具
 */
public class HttpClientHelper {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(10000).build();
			httpClient = HttpClients.custom().setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}

	public static boolean isNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 从登录返回的JSON中取sessionId（在data对象中，或在最外层）
	 */
	public static String getSessionId(String loginJson) {
		try {
			JSONObject json = new JSONObject(loginJson);
			JSONObject data = json.optJSONObject("data");
			return (data != null ? data : json).optString("sessionId");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
