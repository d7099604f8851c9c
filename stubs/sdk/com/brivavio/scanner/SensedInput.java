package com.brivavio.scanner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in input for the PDT-900 scan engine (vendor native library, not served by any registry).
 * A run or test sets here what the device would sense:
 * - scannerId: the engine id that {@link scanid#readScanner()} reports ("SE955" selects the
 *   pure-Java stand-in engine {@link SE955Scanner});
 * - barcode: the code under the scan window, decoded on each trigger press;
 * - trigger(code): sets barcode and presses then releases the scan key; {@link ScannerKey#getKeyEvent()}
 *   hands the key events (1 down, 0 up) to the app's key thread.
 */
public final class SensedInput {
	public static volatile String scannerId = "SE955";
	public static volatile String barcode;
	static final BlockingQueue<Integer> keys = new LinkedBlockingQueue<Integer>();

	private SensedInput() {
	}

	public static void trigger(String code) {
		barcode = code;
		keys.add(1);
		keys.add(0);
	}
}
