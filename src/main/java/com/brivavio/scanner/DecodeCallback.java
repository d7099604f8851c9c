package com.brivavio.scanner;

/**
 * Receives the decoded barcode text.
 */
public interface DecodeCallback {
	void onDecodeComplete(String barcode);
}
