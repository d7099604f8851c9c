/*
 * Hex helpers; hexStrToByte drops an odd last digit.
 */
package com.supoin.rfidservice.sdk;

/**
 * Stand-in for the Supoin SDK's DataUtils: byte/hex helpers.
 */
public class DataUtils {
	public static String byteToHexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	static byte[] hexStrToByte(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
