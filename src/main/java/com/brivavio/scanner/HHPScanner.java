/*
 * Drives a scan engine through native calls from the HHPScanner_jni library and turns each read
 * into a callback. open() starts one worker thread that parks on the runnable's monitor. scan()
 * notifies it, and the worker runs decode() with a 5000 ms argument to the native call. A
 * successful read is posted as a Message to DecodeHandler, which passes the text to the static
 * callback. Parameter reads and writes translate public numbers into native ids through the shared
 * paramArray.
 */
package com.brivavio.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

public class HHPScanner extends Scanner {
	final String LOG_TAG = "HHPScanner";

	/**
	 * Static, so every instance shares it, and the last setDecodeCallBack call on any instance
	 * decides where DecodeHandler delivers results.
	 */
	private static DecodeCallback callback;

	private final int DEFAULT_PARAMETER = 849;
	private boolean isEnabled = true;

	@SuppressLint("HandlerLeak")
	static class DecodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			HHPObject obj = (HHPObject) msg.obj;
			if (callback != null && !TextUtils.isEmpty(obj.msg)) {
				callback.onDecodeComplete(obj.msg);
			}
		}
	};

	private Handler mHandler = new DecodeHandler();
	private Runnable runnable = new DecodeRunnable();

	/**
	 * Loops forever: each pass waits on the runnable's monitor and then decodes while still
	 * holding it. The monitor is only released inside wait(), so scan() can enter its synchronized
	 * block only while the worker is parked. A scan() call made during a decode blocks until that
	 * decode returns. An interrupt is logged and is still followed by a decode.
	 */
	class DecodeRunnable implements Runnable {
		@Override
		public void run() {
			while (true) {
				synchronized (runnable) {
					try {
						runnable.wait();
					} catch (InterruptedException e) {
						Log.e(LOG_TAG, "DecodeRunnable:" + e.getMessage());
					}
					decode();
				}
			}

		}
	}

	private Thread mThread;

	/**
	 * Read and set under the runnable monitor by scan(), and set by decode(), which runs inside
	 * that monitor. scan() wakes the worker only while this is true.
	 */
	boolean scanFinished = true;

	static {
		// Every native method below depends on this library. The puts map a public parameter
		// number to the native id, for example 257 to 1 and 7 to 850, and they go into the static
		// map that Scanner shares with the other subclasses.
		System.loadLibrary("HHPScanner_jni");
		// init the param array

		paramArray.put(257, 1);
		paramArray.put(258, 17);
		paramArray.put(259, 33);
		paramArray.put(260, 49);
		paramArray.put(261, 65);
		paramArray.put(263, 2);
		paramArray.put(264, 18);
		paramArray.put(265, 34);
		paramArray.put(266, 3);
		paramArray.put(267, 19);
		paramArray.put(268, 35);
		paramArray.put(273, 20);
		paramArray.put(289, 113);
		paramArray.put(290, 114);
		paramArray.put(291, 115);
		paramArray.put(292, 145);
		paramArray.put(305, 209);
		paramArray.put(307, 212);
		paramArray.put(310, 210);
		paramArray.put(311, 211);
		paramArray.put(321, 241);
		paramArray.put(322, 242);
		paramArray.put(323, 243);
		paramArray.put(337, 257);
		paramArray.put(338, 258);
		paramArray.put(339, 259);
		paramArray.put(341, 260);
		paramArray.put(353, 273);
		paramArray.put(354, 274);
		paramArray.put(355, 275);
		paramArray.put(401, 289);
		paramArray.put(402, 290);
		paramArray.put(403, 291);
		paramArray.put(513, 305);
		paramArray.put(514, 306);
		paramArray.put(515, 307);
		paramArray.put(577, 321);
		paramArray.put(578, 322);
		paramArray.put(579, 323);
		paramArray.put(593, 337);
		paramArray.put(594, 338);
		paramArray.put(595, 339);
		paramArray.put(609, 369);
		paramArray.put(617, 370);
		paramArray.put(610, 385);
		paramArray.put(618, 386);
		paramArray.put(611, 401);
		paramArray.put(612, 417);
		paramArray.put(613, 433);
		paramArray.put(689, 561);
		paramArray.put(690, 562);
		paramArray.put(691, 563);
		paramArray.put(836, 564);
		paramArray.put(529, 497);
		paramArray.put(705, 577);
		paramArray.put(706, 578);
		paramArray.put(707, 579);
		paramArray.put(721, 593);
		paramArray.put(722, 594);
		paramArray.put(723, 595);
		paramArray.put(561, 609);
		paramArray.put(562, 610);
		paramArray.put(563, 611);
		paramArray.put(737, 625);
		paramArray.put(738, 626);
		paramArray.put(739, 627);
		paramArray.put(545, 641);
		paramArray.put(546, 642);
		paramArray.put(547, 643);
		paramArray.put(753, 657);
		paramArray.put(754, 658);
		paramArray.put(755, 659);
		paramArray.put(769, 705);
		paramArray.put(770, 706);
		paramArray.put(771, 707);
		paramArray.put(785, 753);
		paramArray.put(786, 754);
		paramArray.put(787, 755);
		paramArray.put(788, 756);
		paramArray.put(817, 785);
		paramArray.put(818, 786);
		paramArray.put(7, 850);
	}

	HHPScanner(Context context) {
		super(context);
	}

	/**
	 * Called only from the worker, with the runnable monitor held. A positive JNIGetDecode result
	 * counts as a read: the LED is set and the filled HHPObject travels to DecodeHandler as
	 * msg.obj. A zero or negative result posts nothing. scanFinished becomes true either way.
	 */
	void decode() {
		HHPObject obj = new HHPObject();
		if (JNIGetDecode(obj, 5 * 1000) > 0) {
			ScanLed.setLed(1);
			Message msg = mHandler.obtainMessage();
			msg.obj = obj;
			mHandler.sendMessage(msg);

		}
		scanFinished = true;
	}

	@Override
	public boolean open() {
		// A negative return means the open failed. The first successful open starts the worker
		// thread, and later opens reuse it.
		if (JNIOpen() > -1) {
			if (mThread == null) {
				mThread = new Thread(runnable);
				mThread.start();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void close() {
		JNIClose();
	}

	@Override
	public void startScan() {
		scan();
	}

	/**
	 * Does nothing while isEnabled is false. If scanFinished is true it wakes the worker for one
	 * decode. Otherwise it only sets the flag, so the next call does the wake.
	 */
	void scan() {
		synchronized (runnable) {
			if (isEnabled) {
				if (scanFinished) {
					runnable.notify();
				} else {
					scanFinished = true;
				}
			}
		}
	}

	@Override
	public void stopScan() {
		// Goes straight to native code without taking the runnable monitor, so it does not wait
		// for a decode in progress.
		JNIStopDecode();
	}

	final native int JNIOpen();

	final native int JNIClose();

	final native int JNIGetDecode(HHPObject obj, int timeout);

	final native int JNIStopDecode();

	final native int JNIGetParameter(ScanParam param);

	final native int JNISetParameter(ScanParam param);

	final native int JNISetOCRTemplate(String template);

	final native int JNIEnable();

	final native int JNIDisable();

	@Override
	public int getParams(int paramNum) {
		// 801 is accepted even without a mapping. It is read under DEFAULT_PARAMETER, as in
		// setParams.
		if (paramArray.get(paramNum, -1) != -1 || paramNum == 801) {
			ScanParam param = new ScanParam();
			param.id = paramNum != 801 ? paramArray.get(paramNum) : DEFAULT_PARAMETER;
			JNIGetParameter(param);
			if (paramNum == 7) {
				Log.i(LOG_TAG, "12345");
			}
			return param.value;
		} else {
			return -1;
		}
	}

	@Override
	public void enable() {
		JNIEnable();
	}

	@Override
	public void disable() {
		JNIDisable();
	}

	@Override
	public boolean setParams(int paramNum, int paramValue) {
		// Uses the same lookup as getParams, including 801 under DEFAULT_PARAMETER. Success needs
		// JNISetParameter to return exactly 1; any other result, or an unmapped number, gives
		// false.
		if (paramArray.get(paramNum, -1) != -1 || paramNum == 801) {
			ScanParam param = new ScanParam();
			if (paramNum != 801) {
				param.id = paramArray.get(paramNum);
			} else {
				param.id = DEFAULT_PARAMETER;
			}

			param.value = paramValue;
			if (JNISetParameter(param) == 1) {
				return true;
			}
		}

		return false;
	}

	public void setOCRTemplate(String template) {
		JNISetOCRTemplate(template);
	}

	/**
	 * Returns the static map itself, so entries changed through it affect later lookups in every
	 * Scanner subclass.
	 */
	public SparseIntArray getAllParams() {
		return paramArray;
	}

	@Override
	public void setDecodeCallBack(DecodeCallback decodeCallback) {
		callback = decodeCallback;
	}

	/**
	 * The body is empty, so this class never raises DecodeInfo callbacks.
	 */
	@Override
	public void setDecodeInfoCallBack(DecodeInfoCallBack callback) {
	}

}
