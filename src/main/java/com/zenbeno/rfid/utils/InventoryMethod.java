package com.zenbeno.rfid.utils;

/**
 * 标签解析方式：“0” 在线（只读UID），“1” 离线（读UID并用密钥解析SKU）
 */
public class InventoryMethod {
	public static String TYPE = "0";
}
