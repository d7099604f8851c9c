package com.motorolasolutions.adc.decoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Motorola/Zebra SE4500 decoder SDK (vendor jar + native library, not served by
 * any registry). What the engine would read is taken from the static {@link #sensedBarcode}, which
 * a run or test sets; each startDecode hands it to the DecodeCallback on the main thread, as the
 * SDK does.
 */
public class BarCodeReader {
	public static volatile String sensedBarcode;

	/** Set back to TRUE by the app's decode callback; starts TRUE so the first decode can run. */
	public Boolean scanFinished = Boolean.TRUE;
	private DecodeCallback decodeCallback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface DecodeCallback {
		void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

		void onEvent(int event, int info, byte[] data, BarCodeReader reader);
	}

	public static BarCodeReader open() {
		return new BarCodeReader();
	}

	public static BarCodeReader open(Context context) {
		return new BarCodeReader();
	}

	public void setDecodeCallback(DecodeCallback callback) {
		decodeCallback = callback;
	}

	public int setParameter(int num, int value) {
		return 0;
	}

	public int getNumParameter(int num) {
		return 0;
	}

	public void startDecode() {
		final String code = sensedBarcode;
		if (code == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (decodeCallback != null) {
					byte[] data = code.getBytes();
					decodeCallback.onDecodeComplete(0, data.length, data, BarCodeReader.this);
				}
			}
		});
	}

	public void stopDecode() {
	}

	public void release() {
	}
}
