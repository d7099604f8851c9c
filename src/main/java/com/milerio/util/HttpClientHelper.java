/*
 * Offers static helpers for a client app: a lazily created shared HTTP client, parsers that turn
 * server JSON into TagInfo, VersionInfo, a key string or a URL list, and a network check.
 * decryptTagInfo splits a raw 112-byte tag block into a plain date and anti-counterfeit id and an
 * XOR-encoded area, decodes that area with EncryptCryptographToProclam using a 16-character key,
 * and slices the result into the remaining TagInfo fields. The parsers catch JSONException and
 * return whatever they had built so far.
 */
package com.milerio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.milerio.classes.TagInfo;
import com.milerio.classes.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientHelper {

	private static HttpClient httpClient = null;
	private HttpClientHelper() {
	}

	/**
	 * synchronized so threads racing on the first call build only one client; all callers then
	 * share it and its thread-safe connection pool.
	 */
	public synchronized static HttpClient getHttpClient() {
		if (null == httpClient) {
			// 初始化工作
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			HttpProtocolParams.setUseExpectContinue(params, true);
			// 超时设置
			/* 从连接池中取连接的超时时间 */
			ConnManagerParams.setTimeout(params, 1000);
			/* 连接超时 */
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(params, 10000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conManager = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conManager, params);
		}
		return httpClient;
	}

	// 从JSON解析标签信息
	public static TagInfo getTagInfo(String strjson) {
		// getString throws when a key is missing, so the fields set before the failing key are
		// kept and later ones stay unset.
		TagInfo tagInfo = new TagInfo();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strjson);
			tagInfo.setUid(jsonObject.getString("uid"));
			tagInfo.setAntiCountId(jsonObject.getString("antiCountId"));
			tagInfo.setProName(jsonObject.getString(""));
			tagInfo.setProLineId(jsonObject.getString(""));
			tagInfo.setProCode(jsonObject.getString(""));
			tagInfo.setColor(jsonObject.getString("color"));
			tagInfo.setStyleNum(jsonObject.getString("styleNum"));
			tagInfo.setSku(jsonObject.getString(""));
			tagInfo.setScheduleNum(jsonObject.getString("scheduleNum"));
			tagInfo.setProductDate(jsonObject.getString("productDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tagInfo;
	}

	// 从JSON中取出密钥
	public static String getTagInfo2(String strjson) {
		// Stays null when the text is not a JSON object or the key is missing.
		String strKey = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strjson);
			strKey = jsonObject.getString("");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strKey;
	}

	public static VersionInfo getVersionInfo(String strjson) {
		VersionInfo versionInfo = new VersionInfo();
		JSONObject jsonObject;
		try {
			System.out.println(strjson);
			// Expects a JSON array and reads only its first object; an empty array throws and
			// returns an unfilled VersionInfo.
			JSONArray jsonarray = new JSONArray(strjson);
			jsonObject = jsonarray.getJSONObject(0);
			versionInfo.setVersionCode(jsonObject.getInt("VersionCode"));
			versionInfo.setVersionName(jsonObject.getString("VersionName"));
			versionInfo.setUpdateVersionUrl(jsonObject.getString("appurl"));
			versionInfo.setDateTime(jsonObject.getString("appDatetime"));
			// This read still throws when "messages" is missing, which skips setMessages;
			// otherwise an empty list is stored.
			jsonObject.getString("messages");

			ArrayList<String> messages = new ArrayList();
			versionInfo.setMessages(messages);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}

	public static List<String> getBrandADInfo(String data) {
		List<String> list_url = new ArrayList<String>();
		System.out.println(data);
		try {
			JSONArray jsonarray = new JSONArray(data);
			int n = jsonarray.length();
			for (int i = 0; i < n; i++) {
				// Each element is taken as a string and parsed again as an object, so both object
				// elements and JSON-text string elements work; on a failure the URLs gathered so
				// far are returned.
				String json_url = jsonarray.getString(i);
				System.out.println(new JSONObject(json_url).getString("url"));
				list_url.add(new JSONObject(json_url).getString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list_url;
	}

	/**
	 * False when the context is null or there is no active network.
	 */
	public static boolean isNetworkConnection(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * blockinfo needs at least 112 bytes and strKey must not be null; the result always carries
	 * the uid, and other fields fill in only when the encoded area is non-zero and the key is long
	 * enough.
	 */
	public static TagInfo decryptTagInfo(final byte[] blockinfo,
			String strKey, String uid) {
		TagInfo tagInfo = new TagInfo();
		char encrypt_info[] = new char[96];
		char encrypt_info2[] = new char[112];
		for (int z = 0; z < 112; z++) {
			encrypt_info2[z] = (char) blockinfo[z];
		}
		Log.v("encrypt_info2", char2HexString(encrypt_info2, encrypt_info2.length));
		char c_date[] = new char[4];
		for (int y = 0; y < 4; y++)
			c_date[y] = encrypt_info2[y];
		// Bytes 0 to 3 are the product date, taken as plain text.
		String strproductDate = String.valueOf(c_date).substring(0, 4);
		Log.v("strproductDate", strproductDate);
		char c_antiCountId[] = new char[16];
		for (int y = 0; y < 16; y++)
			c_antiCountId[y] = encrypt_info2[y + 4];
		// Bytes 4 to 19 are the anti-counterfeit id, also plain.
		String antiCountId = String.valueOf(c_antiCountId).substring(0, 16);
		Log.v("antiCountId", antiCountId);

		// Bytes 20 to 111 fill the first 92 of the 96 slots; the last four stay '\0' and become
		// zero bytes.
		for (int y = 0; y < 92; y++)
			encrypt_info[y] = encrypt_info2[y + 20];

		Log.v("encrypt_info", char2HexString(encrypt_info, encrypt_info.length));

		byte[] barr = charToByte(encrypt_info);

		String strencrypt2 = bytesToHexString(barr);
		Log.v("strencrypt2", strencrypt2);

		String aaa = "0000000000000000";
		String bbb = aaa + aaa;
		// Six copies of 32 zeros give 192 hex digits, exactly the hex length of the 96-byte area.
		String ccc = bbb + bbb + bbb + bbb + bbb + bbb;
		Log.v("ccc", ccc);
		// 加密区全为0时只返回UID
		if (ccc.equals(strencrypt2)) {
			tagInfo.setUid(uid);
			tagInfo.setAntiCountId("");
			tagInfo.setScheduleNum("");
			tagInfo.setSku("");
			tagInfo.setProCode("");
			tagInfo.setStyleNum("");
			tagInfo.setProName("");
			return tagInfo;
		}
		// Decoding XORs with key characters 0 to 15, so a shorter key is rejected here and only
		// the uid is returned.
		if (strKey.length() < 16) {
			System.out.println("缺少对应的密钥！");
			tagInfo.setUid(uid);
			return tagInfo;
		}
		String method = "01";

		// WP is always 96 bytes: 0 to 46 are ASCII code fields and 47 to 86 hold the name.
		byte[] WP = EncryptCryptographToProclam(barr, strKey, method);
		String strencrypt3 = bytesToHexString(WP);
		Log.v("strencrypt3", strencrypt3);

		byte[] asciidata = new byte[47];
		for (int i = 0; i < 47; i++) {
			asciidata[i] = WP[i];
		}

		// 名称以UTF-16存放，交换每对字节的顺序
		byte[] unicodedata = new byte[40];
		// For m = 0 the pair becomes unicodedata[0] = WP[48] and unicodedata[1] = WP[47], so each
		// stored pair is reversed before decoding.
		for (int m = 0; m < 40; m += 2) {
			unicodedata[m] = WP[m + 47 + 1];
			unicodedata[m + 1] = WP[m + 47];
		}

		try {
			String blockCode = new String(asciidata, "ASCII");
			Log.v("blockCodeblockCodeblockCode", blockCode);

			String blockName = new String(unicodedata, "UNICODE");
			Log.v("blockNameblockNameblockName", blockName);

			// Split of the 47 ASCII bytes: schedule 0 to 9 (10 characters), SKU 10 to 26 (17),
			// product code 27 to 41 (15), style 42 to 46 (5).
			String strscheduleNum = blockCode.substring(0, 10);
			String strsku = blockCode.substring(10, 27);
			String strproCode = blockCode.substring(27, 42);
			String strstyleNum = blockCode.substring(42, 47);

			Log.v("strscheduleNum", strscheduleNum);
			Log.v("strsku", strsku);
			Log.v("strproCode", strproCode);
			Log.v("strstyleNum", strstyleNum);

			tagInfo.setUid(uid);
			tagInfo.setProductDate(strproductDate);
			tagInfo.setAntiCountId(antiCountId);
			tagInfo.setScheduleNum(strscheduleNum);
			tagInfo.setSku(strsku);
			tagInfo.setProCode(strproCode);
			tagInfo.setStyleNum(strstyleNum);
			tagInfo.setProName(blockName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tagInfo;
	}

	/**
	 * Copies the input into 96 bytes, cutting off any extra and padding with zeros, then XORs each
	 * 16-byte block with the first 16 key bytes; pswkey needs at least 16 characters or indexing
	 * fails.
	 */
	public static byte[] EncryptCryptographToProclam(byte[] Cryptograph,
			String pswkey, String method) {

		byte[] bytePswKey = stringToAsciiToBytes(pswkey);

		byte[] temeCry = new byte[96];
		byte[] tess = new byte[96];
		int tem = Cryptograph.length;
		for (int m = 0; m < 96; m++) {
			if (m < tem)
				tess[m] = Cryptograph[m];
			else
				tess[m] = 00;
		}

		for (int i = 0; i < 96; i = i + 16) {
			for (int j = 0; j < 16; j++) {
				// For index 17, block offset 16 plus j = 1 gives tess[17] ^ key[1], so the same
				// key bytes repeat every 16 positions.
				temeCry[i + j] = (byte) ((int) tess[i + j] ^ bytePswKey[j]);
			}
		}
		return temeCry;
	}

	// 字符串转字节码方法
	public static byte[] stringToAsciiToBytes(String str) {
		// Keeps only the low 8 bits of each char, so non-Latin-1 characters lose their high byte.
		char[] c1 = str.toCharArray();// 转化成字符数组
		byte[] b1 = new byte[c1.length];

		for (int i = 0, len = c1.length; i < len; i++) {
			b1[i] = (byte) c1[i];
		}
		return b1;
	}

	// char转byte码方法
	public static byte[] charToByte(char[] carr) {
		// Same low-byte narrowing as stringToAsciiToBytes, applied to a char array.
		int len = carr.length;
		byte[] barr = new byte[len];

		for (int i = 0; i < len; i++) {
			barr[i] = (byte) carr[i];
		}
		return barr;
	}

	/** 把字节数组转化成16进制字符串 */
	private static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null, not an empty string, for null or empty input.
		if (src == null || src.length <= 0) {
			return null;
		}
		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			// The byte is promoted to int with sign extension, and the 0x0F mask drops the extra
			// bits: 0xA5 becomes "a5", in lowercase.
			buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
			stringBuilder.append(buffer);
		}
		return stringBuilder.toString();
	}

	/**
	 * Reads the low byte of each of the first size chars as two uppercase hex digits, padding
	 * one-digit values, so 0x0A gives "0A".
	 */
	public static String char2HexString(char[] ires, int size) {
		String ret = "";
		try {
			for (int i = 0; i < size; i++) {
				String aa = Integer.toHexString((char) (ires[i] & 0x00FF));
				if (aa.length() == 1)
					aa = "0" + aa;
				ret += aa.toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
