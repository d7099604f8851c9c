/*
 * startScan posts the barcode set in SensedInput to the main looper and hands it to both
 * registered callbacks; a null or empty barcode delivers nothing.
 */
package com.brivavio.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;

/**
 * Stand-in for the vendor's SE955/SE965/SE655 engine (native). Each startScan decodes
 * {@link SensedInput#barcode} and hands it to the callbacks on the main thread, as the engine does.
 */
public class SE955Scanner extends Scanner {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DecodeCallback callback;
	private DecodeInfoCallBack infoCallBack;

	public SE955Scanner(Context context) {
		super(context);
	}

	@Override
	public SparseIntArray getAllParams() {
		return paramArray;
	}

	@Override
	public boolean open() {
		return true;
	}

	@Override
	public void close() {
	}

	@Override
	public void startScan() {
		final String code = SensedInput.barcode;
		if (TextUtils.isEmpty(code)) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				DecodeInfo info = new DecodeInfo();
				info.barcode = code;
				info.codetype = "Unknown Type";
				info.length = code.length();
				if (callback != null) {
					callback.onDecodeComplete(code);
				}
				if (infoCallBack != null) {
					infoCallBack.onDecodeComplete(info);
				}
			}
		});
	}

	@Override
	public void stopScan() {
	}

	@Override
	public void enable() {
	}

	@Override
	public void disable() {
	}

	@Override
	public boolean setParams(int paramNum, int paramValue) {
		return false;
	}

	@Override
	public int getParams(int paramNum) {
		return -1;
	}

	@Override
	public void setDecodeCallBack(DecodeCallback decodeCallback) {
		callback = decodeCallback;
	}

	@Override
	public void setDecodeInfoCallBack(DecodeInfoCallBack callback) {
		infoCallBack = callback;
	}
}
