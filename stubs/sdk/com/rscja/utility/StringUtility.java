package com.rscja.utility;

/**
 * Stand-in for the Chainway SDK's hex helpers. b is the SDK's log-tag prefix.
 */
public class StringUtility {
	public static String b = "DeviceAPI_";

	public static String chars2HexString(char[] chars, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(String.format("%02X", chars[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Returns null for text that is not an even number of hex digits.
	 */
	public static char[] hexString2Chars(String hex) {
		if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
			return null;
		}
		char[] chars = new char[hex.length() / 2];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return chars;
	}
}
