/*
 * Holds one lazily built HTTP client that is shared by all callers, checks whether a network is
 * active, and pulls a session id out of a login JSON reply. getHttpClient is synchronized, so
 * concurrent first callers build only one client, and later calls return the same instance.
 */
package com.zenbeno.rfid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密钥服务器的HTTP工具
 */
public class HttpClientHelper {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// Connection setup gives up after 5 s, and a read waits at most 10 s for data.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// ThreadSafeClientConnManager pools connections, so the single client can serve
			// requests from several threads at once.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schReg), params);
		}
		return httpClient;
	}

	public static boolean isNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, which yields false.
		return info != null && info.isAvailable();
	}

	/**
	 * 从登录返回的JSON中取sessionId（在data对象中，或在最外层）
	 */
	public static String getSessionId(String loginJson) {
		try {
			JSONObject json = new JSONObject(loginJson);
			JSONObject data = json.optJSONObject("data");
			// A data object wins over the top level. For example, {"data":{"sessionId":"a1"}}
			// gives "a1". A reply without the key gives an empty string.
			return (data != null ? data : json).optString("sessionId");
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable input also returns an empty string, so callers see it the same as a
			// missing id.
			return "";
		}
	}
}
