package com.zebra.adc.decoder;

import android.content.Context;

/**
 * Stand-in for the Chainway/Zebra soft-trigger 2D scanner SDK (vendor jar, not served by any
 * registry). What the engine would read is taken from the static {@link #sensedBarcode}, which a
 * run or test sets; each scan() hands it to both callbacks from a worker thread, as the SDK does.
 */
public class Barcode2DWithSoft {
	public static volatile String sensedBarcode;
	private ScanCallback scanCallback;
	private BarcodeScanCallback scanCallback2;

	public interface ScanCallback {
		void onScanComplete(int symbology, int length, byte[] data);
	}

	public interface BarcodeScanCallback {
		void onScanComplete(int symbology, int length, byte[] data);
	}

	public boolean open(Context context) {
		return true;
	}

	public boolean close() {
		return true;
	}

	public void scan() {
		final String code = sensedBarcode;
		if (code == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = code.getBytes();
				if (scanCallback != null) {
					scanCallback.onScanComplete(0, data.length, data);
				}
				if (scanCallback2 != null) {
					scanCallback2.onScanComplete(0, data.length, data);
				}
			}
		}).start();
	}

	public void stopScan() {
	}

	public void setScanCallback(ScanCallback callback) {
		scanCallback = callback;
	}

	public void setScanCallback2(BarcodeScanCallback callback) {
		scanCallback2 = callback;
	}
}
