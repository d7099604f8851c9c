/*
 * Converts between bytes, chars and hex text: lowercase hex encoding, hex decoding, narrowing
 * chars to low bytes, widening bytes without sign, and ASCII bytes padded to at least 16.
 */
package com.zenbeno.rfid.utils;

/**
 * 字节、字符与十六进制字符串的转换
 */
public class StringUtils {
	/** 每字节两位小写十六进制 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToByteArray(String hex) {
		// Two digits make one byte, and an odd trailing digit is ignored: "abc" gives the single
		// byte 0xab. Non-hex digits throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** 取每个字符的低字节 */
	public static byte[] charToByte(char[] chars) {
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		return bytes;
	}

	/** 每个字节按无符号值转为字符 */
	public static char[] byteToChar2(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return chars;
	}

	/** 字符串的ASCII字节，不足16字节补0 */
	public static byte[] stringToAsciiToBytes(String str) {
		byte[] ascii = str.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		// Never truncates: "AB" gives 16 bytes with 14 trailing zeros, while a 20-char string
		// gives 20 bytes.
		byte[] bytes = new byte[Math.max(16, ascii.length)];
		System.arraycopy(ascii, 0, bytes, 0, ascii.length);
		return bytes;
	}
}
