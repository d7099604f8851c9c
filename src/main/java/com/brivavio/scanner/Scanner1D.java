package com.brivavio.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;

/**
 * 1D scanner control.
 */
class Scanner1D extends Scanner {
	static {
		/*
		 * Loads the native scanner library; the JNI methods below fail without it.
		 */
		System.loadLibrary("Scanner1D");
		// Keys are the ids callers pass to setParams/getParams; values are the ids handed to the
		// native layer. A key missing here makes setParams fail.
		paramArray.put(1, 1);
        paramArray.put(3, 3);
        paramArray.put(4, 4); 
        paramArray.put(6, 5); 
           
        paramArray.put(257, 145);  //cn CN_CODE
        paramArray.put(258, 146);  //us CODE_128
        paramArray.put(259, 147);  //us CODABAR
        paramArray.put(260, 148);  //us CODE_39
        paramArray.put(261, 149);  //us CODE_93
        paramArray.put(262, 150);  //us INTER_25  交叉
        paramArray.put(263, 151);  //us STAND_25  标准
        paramArray.put(264, 152);  //us MATRIX_25  矩阵
        paramArray.put(265, 153);  //us CODE_11
        paramArray.put(266, 154);  //us EAN_8
        paramArray.put(267, 155);  //us EAN_13
        paramArray.put(268, 156);  //us MSI
        paramArray.put(269, 157);  //us UPC_A
        paramArray.put(270, 158);  //us UPC_E0
        paramArray.put(272, 159);  //us UPC_E1CODE
        paramArray.put(289, 273);  //en CODE_128
        paramArray.put(292, 275);  //en CODE_39
        paramArray.put(293, 274);  //en CODE_93
        paramArray.put(305, 289);  //de CODE_128
        paramArray.put(306, 290);  //de INTER_25
        paramArray.put(307, 291);  //de STAND_25
        paramArray.put(308, 292);  //de MATRIX_25
        paramArray.put(309, 293);  //de CODE_11
        paramArray.put(310, 294);  //de EAN_8
        paramArray.put(311, 295);  //de EAN_13
        paramArray.put(312, 296);  //de MSI
        paramArray.put(313, 297);  //de UPC_A
        paramArray.put(321, 305);  //ca CODE_128
        paramArray.put(322, 306);  //ca INTER_25
        paramArray.put(323, 307);  //ca MATRIX_25
        paramArray.put(337, 321);  //it CODE_128
        paramArray.put(338, 322);  //it INTER_25
        paramArray.put(339, 323);  //it STAND_25
        paramArray.put(340, 324);  //it MATRIX_25
        paramArray.put(341, 325);  //it CODE_11
        paramArray.put(353, 337);  //fr CODE_128
        paramArray.put(354, 338);  //fr INTER_25
        paramArray.put(355, 339);  //fr STAND_25
        paramArray.put(513, 353);  //jp CODE_128
        paramArray.put(514, 354);  //jp INTER_25
        paramArray.put(515, 355);  //jp STAND_25
        paramArray.put(401, 369);  //gb_rg CODE_128
        paramArray.put(402, 370);  //gb_rg INTER_25
        paramArray.put(403, 371);  //gb_rg STAND_25
        paramArray.put(369, 385);  //gb_jf CODE_128
        paramArray.put(370, 386);  //gb_jf INTER_25
        paramArray.put(371, 387);  //gb_jf STAND_25
        paramArray.put(385, 401);  //gb_cx CODE_128
        paramArray.put(386, 402);  //gb_cx INTER_25
        paramArray.put(387, 403);  //gb_cx STAND_25
           
		// Starts true so the first scan() can wake the decode thread.
		scanFinished = true;
	}

	/* Laser on time, in units of 100 ms. */
	private int laser_time;
	/* Thread to handle decode task. */
	private Thread mThread;
	private boolean isEnabled = true;
	private static final String LOG_TAG = "Scanner1D";
	/* Decode finished when static field is true. */ 
	static Boolean scanFinished;

	/* Specify the callback function. */
	private static DecodeCallback callback;
	private static DecodeInfoCallBack infoCallBack;

	Scanner1D(Context context) {
		super(context);
	}

	/*
	 * Returns all parameters supported by this scanner.
	 */
	public SparseIntArray getAllParams() {
		return paramArray;
	}

	/**
	 *Open the power to scan the scan service open. 
	 * @return true if open successfully, false otherwise.
	 * Check the field isOpen before call the method of open(); 
	 */
	public boolean isOpened = false;
	/**
	 * Does nothing and returns true if already opened. Each successful open starts a new decode
	 * thread.
	 */
	public boolean open() {
		boolean ret = true;
		if(!isOpened) {
			if(isEnabled) {
				ret = JNIOpen();
				if(ret) {
					isOpened = true;
					// Read once here and cached. getParams returns -1 if the read fails.
					laser_time = getParams(1); //default laser on time
					mThread = new Thread(runnable);
					mThread.start();
				}
			} else
				ret = false;
		} 
		return ret;
	}

	/**
	 * Close scanner.
	 */
	public void close() {
		if(isEnabled) {
			JNIClose();
			isOpened = false;
			if (mThread != null)
				mThread.interrupt();
		}
	}

	/**
	 * Start scanner.
	 */
	public void startScan() {
		scan();
	}

	/**
	 * A request that arrives while a decode is running is dropped, not queued.
	 */
	void scan() {
		if (scanFinished) {
			synchronized (runnable) {
				if(isEnabled)
					runnable.notify();
			}
		}
	}


	// This is a thread to wait and do decode.
	private Runnable runnable = new Runnable() {
		public void run() {
			// Each notify runs one decode. An interrupt ends the thread.
			while (true) {
				synchronized (runnable) {
					try {
						runnable.wait();
					} catch(InterruptedException e) {
						Log.i(LOG_TAG, "Error:" + e.getMessage());
						return;
					}
					// Runs while holding the runnable monitor, so scan() blocks here until decode
					// returns.
					decode();
				}
			}
		}
	};

	private void decode() {
		synchronized (scanFinished) {
			scanFinished = false;
			boolean ret = false;
			BarcodeInfo barcodeInfo = new BarcodeInfo();
			Message msg;
			// laser_time is in 100 ms units, so the default of 30 gives a 3000 ms timeout.
			ret = JNIGetBarcode(barcodeInfo, laser_time*100); 
			if (ret) {
				// A failed or timed-out read sends no message, so no callback fires.
				ScanLed.setLed(1);
				msg = mHandler.obtainMessage();
				msg.obj = barcodeInfo;
				mHandler.sendMessage(msg);
			} 
			// Must be reset, or every later scan() is ignored.
			scanFinished = true;
		}
	}
   
	// Stop a scan task if there is
	public void stopScan() {
		JNIStopScan();
	}

	// Start scanner.
	public void enable() {
		JNIEnableScan();
		isEnabled = true;
	}

	// Stop scanner.
	public void disable() {
		JNIDisableScan();
		isEnabled = false;
	}

	/**Set parameter like codetype .
	 * @return true if successful.
	 */
	public boolean setParams(int id, int value) {
		boolean ret;

		// 801 is accepted without a table entry; its value argument is ignored.
		if (paramArray.get(id,-1) == -1 && id != 801)
			ret = false;
		else {
			if (id == 801) { //IF factory default
				ret = JNIFactoryDefault();
				if(ret) 
					laser_time = 30;
			} else {	
				ScanParam param = new ScanParam();
				param.id = paramArray.get(id);
				param.value = value;
				ret = JNISetParam(param);
				// Id 1 is the laser time; caching it lets decode() skip a native read.
				if (ret && id == 1) {
					laser_time = value;
				}
			}
		}
		return ret;
	}

	/**
	 * Get current parameter of scan.
	 * @return the target parameter value.
	 */
	public int getParams(int id) {
		// Returns -1 when disabled, when the lookup fails, or when the native read fails.
		int ret = -1;

		if (paramArray.get(id, -1) != -1 && isEnabled) {
			ScanParam param = new ScanParam();
			param.id = paramArray.get(id);
			if (JNIGetParam(param))
				ret = param.value;
		}

		return ret;
	}

	/**
	 * Set callBack for callBack event when finished decoding,it can get the decoded barcode string.
	 * 
	 * @param decodeCallback
	 *        call back entity.
	 */
	public void setDecodeCallBack(DecodeCallback decodeCallback) {
		// Static, so it is shared by all instances, and the last setter wins.
		callback = decodeCallback;
	}

	/**
	 * Set callBack for callback event when finished decoding, it can get the decodeinfo.
	 * 
	 * @param callback
	 *        call back entity.
	 */
	public void setDecodeInfoCallBack(DecodeInfoCallBack callback) {
		infoCallBack = callback;
	}

	public final native boolean JNIOpen();
	public final native void JNIClose();
	public final native void JNIEnableScan();
	public final native void JNIDisableScan();
	public final native boolean JNISetParam(ScanParam param);
	private final native boolean JNIFactoryDefault();
	public final native boolean JNIGetParam(ScanParam param);
	public final native boolean JNIGetBarcode(BarcodeInfo outInfo, int timeout);
	public final native boolean JNIStopScan();

	// Class to store decode information.
	private class BarcodeInfo {
		public int length;
		public String data;
		public String type;
	}

	// Use a handler and message formatting data.
	static class DecodeHandler extends Handler {
		/**
		 * Both callbacks may fire for the same barcode. Empty data reaches neither.
		 */
		public void handleMessage(Message msg) {
			BarcodeInfo barcodeInfo = (BarcodeInfo) msg.obj;
			if (callback != null) {
				if (!"".equals(barcodeInfo.data)) {
					callback.onDecodeComplete(barcodeInfo.data);
				}
			}

			if (infoCallBack != null) {
				if (!"".equals(barcodeInfo.data)) {
					DecodeInfo decodeInfo = new DecodeInfo();
					decodeInfo.barcode = barcodeInfo.data;
					decodeInfo.codetype = barcodeInfo.type;
					decodeInfo.length = barcodeInfo.length;
					infoCallBack.onDecodeComplete(decodeInfo);
				}
			}
		}
	}
	/**
	 * Created without a Looper, so it binds to the constructing thread's Looper. Callbacks run on
	 * that thread, and construction fails on a thread that has none.
	 */
	private Handler mHandler = new DecodeHandler();
}
