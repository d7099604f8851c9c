/*
 * Wraps a soft-trigger 2D barcode decoder as one shared instance and turns its asynchronous decode
 * callback into a blocking call. A successful open registers the result callback and a no-op
 * callback. scanBarcode raises the scanning flag, clears the buffered text, triggers the decoder
 * and waits on a shared monitor for up to 10 seconds. The result callback stores the decoded text,
 * clears the flag and wakes the waiter, which then reads the buffer.
 */
package com.custom;

import android.content.Context;
import android.util.Log;

import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 软触发扫描实现.
 */
class SoftBarcode2DScanner extends Barcode2DWithSoft {

	private static SoftBarcode2DScanner instance = null;
	/**
	 * True from scanBarcode until a decode completes or close runs; the waiter keeps waiting only
	 * while it is true.
	 */
	private AtomicBoolean scanning = new AtomicBoolean(false);
	private ScanResultCallback scanResultCallback = new ScanResultCallback();
	private NoOpScanCallback noOpCallback = new NoOpScanCallback();
	private Object lock = new Object();
	private String barcodeData = "";

	private static String LOG_TAG = "Barcode2DSoftToHuace";
	private static boolean DEBUG = false;	// 静态变量，可以临时改为true查看调试日志

	private class ScanResultCallback implements BarcodeScanCallback {
		@Override
		public void onScanComplete(int i, int length, byte[] data) {
			if (DEBUG) Log.i(LOG_TAG, "onScanComplete length="+length);
			// Status -3 leaves the flag set, so the waiter keeps waiting for a later completion or
			// the timeout.
			if (length == -3) {
	        	Log.i(LOG_TAG, "onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
	        } else {
	        	// Zero or other negative lengths store nothing, so the waiter still wakes but
	        	// returns the empty string that scanBarcode set.
	        	if(length >= 1) {
					setBarcodeData(new String(data, 0, length));
	        	}

		        //停止扫描，软触发需要重新触发一次
	        	scanning.set(false);

	        	// 通知到收到了扫描代码
	        	notifyScanResult();
	        }

		}
	}

	private class NoOpScanCallback implements ScanCallback {
		@Override
		public void onScanComplete(int i, int i1, byte[] bytes) {
			// 忽略该事件
		}
	}

	private void notifyScanResult() {
		synchronized (lock) {
			if (DEBUG) Log.i(LOG_TAG, "notifyScanResult");
			// 通知到收到了扫描代码
			lock.notifyAll();
        }
	}

	/**
	 * 等待到收到数据或超时
	 * @return 返回收到的条码，可以返回空
	 */
	private String waitForScanResult() {
		synchronized (lock) {
			try {
				long deadline = System.nanoTime() + 10000L * 1000000L;
				long remaining = 10000;
				// The flag is checked before waiting, which covers a completion that arrived
				// before the lock was taken; after an early wakeup the loop waits again for the
				// time left, e.g. a wakeup at 3 s leaves 7000 ms.
				while (scanning.get() && remaining > 0) {
					lock.wait(remaining); //等待10秒，否则返回空
					remaining = (deadline - System.nanoTime()) / 1000000L;
				}
				return getBarcodeData(); // 等待返回，从缓存中直接获取数据
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	public static synchronized SoftBarcode2DScanner getInstance() {
		if(instance == null) {
			synchronized (SoftBarcode2DScanner.class) {
				if (instance == null) {
					instance = new SoftBarcode2DScanner();
				}
			}
		}
		return instance;
	}

	@Override
	public synchronized boolean close() {
		boolean res = super.close();
		// A blocked scanBarcode is not notified here; it sees the cleared flag when its timed wait
		// ends.
		scanning.set(false);
		return res;
	}

	@Override
	public synchronized boolean open(Context context) {
		boolean res = super.open(context);
		if (res) {
			setScanCallback2(scanResultCallback);
			setScanCallback(noOpCallback);
		}
		return res;
	}


	/**
     * 停止扫描
     */
	@Override
	public void stopScan() {
		super.stopScan();
	}


	/**
	 * 触发一次扫描，并在调用线程中等待结果返回（最多10秒）
	 *
	 * @return 收到的条码，未收到时可能为空
	 */
	public String scanBarcode() {
		scanning.set(true);
		// Clearing first means a timeout or a failed decode returns "" instead of the previous
		// barcode.
		setBarcodeData("");
		super.scan();
		return waitForScanResult();
	}

	public boolean isScanning() {
		return scanning.get();
	}

	private void setBarcodeData(String barcode) {
		if (DEBUG) Log.i(LOG_TAG, "setBarcodeData barcode="+barcode);
		this.barcodeData = barcode;
	}

	private String getBarcodeData() {
		if (DEBUG) Log.i(LOG_TAG, "getBarcodeData barcode="+this.barcodeData);
		return this.barcodeData;
	}

}
