package com.mibedor.base.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a field, giving "", 0, false or null when it is missing or null.
 */
public class JsonUtil {

	public static String getString(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key);
	}

	public static int getInt(JSONObject json, String key) {
		return json.optInt(key);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return json.optBoolean(key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json.optJSONArray(key);
	}
}
