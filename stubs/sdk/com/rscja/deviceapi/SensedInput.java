package com.rscja.deviceapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in input for the Chainway UHF readers (vendor SDK, not served by any registry). A run or
 * test sets here what the reader would sense:
 * - tags: the tags in range, as EPC hex to RSSI in dBm; {@link RFIDWithUHFBLE} and
 *   {@link RFIDWithUHFUART} read them;
 * - pressKey(keycode): a press of the BLE reader's own key (1 = scan key), handed to the app's
 *   KeyEventCallback on the main thread.
 */
public final class SensedInput {
	public static final Map<String, Float> tags = new ConcurrentHashMap<String, Float>();

	private SensedInput() {
	}

	public static void pressKey(final int keycode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RFIDWithUHFBLE.getInstance().keyDown(keycode);
			}
		});
	}
}
