package com.brivavio.scanner;

/**
 * Receives the decoded barcode with its symbology.
 */
public interface DecodeInfoCallBack {
	void onDecodeComplete(DecodeInfo info);
}
