package com.brivavio.scanner;

/**
 * One decode result.
 */
public class DecodeInfo {
	public String barcode;
	public String codetype;
	public int length;
}
