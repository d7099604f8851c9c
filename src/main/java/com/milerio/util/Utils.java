package com.milerio.util;

public class Utils {

	/** Upper-case hex of the bytes, two digits each ("" for none). */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src != null) {
			for (byte b : src) {
				stringBuilder.append(String.format("%02X", b & 0xFF));
			}
		}
		return stringBuilder.toString();
	}
}
