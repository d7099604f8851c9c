/*
 * Wraps the BarCodeReader decoder for one scan engine and registers itself as the reader's decode
 * callback. One static block loads native libraries chosen by Android version, and another fills
 * the shared paramArray with this engine's parameter ids. open() and close() switch the reader on
 * and off under mReleaseLock, using the released flag. startScan() and onDecodeComplete() hand off
 * through the reader's scanFinished field under mScanLock. Each result is turned into text, split
 * into a symbology type and a barcode by a prefix table, and sent to both registered callbacks.
 */
package com.brivavio.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.motorolasolutions.adc.decoder.BarCodeReader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SE4500Scanner extends Scanner implements
		BarCodeReader.DecodeCallback {
	private final String TYPE_NOT_FOUND = "Unknown Type";
	static {
		System.loadLibrary("IAL");
		System.loadLibrary("SDL");
		// IAL and SDL load first in every case. KitKat and newer then load barcodereader44, Jelly
		// Bean MR2 up to KitKat load barcodereader43, and anything older loads barcodereader.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			System.loadLibrary("barcodereader44");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			System.loadLibrary("barcodereader43");
		} else {
			System.loadLibrary("barcodereader");
		}
	}

	/**
	 * Prefix lengths that getDecodeInfo tries, one character first and then three.
	 */
	private final int[] TYPE_LENGTH = { 1, 3 };

	private BarCodeReader mBcr;

	private DecodeCallback mDecodeCallBack;
	private DecodeInfoCallBack mInfoCallBack;

	static {
		// Maps public numbers to this reader's ids, for example 257 to 1 and 8 to 716. Both 617
		// and 618 map to 95. 801 has no entry here and is handled separately in setParams.
		paramArray.put(257, 1);
		paramArray.put(258, 2);
		paramArray.put(259, 12);
		paramArray.put(260, 4);
		paramArray.put(261, 3);
		paramArray.put(262, 83);
		paramArray.put(263, 40);
		paramArray.put(264, 41);
		paramArray.put(265, 42);
		paramArray.put(266, 34);
		paramArray.put(267, 35);
		paramArray.put(268, 36);
		paramArray.put(269, 37);
		paramArray.put(270, 38);
		paramArray.put(271, 39);
		paramArray.put(272, 85);
		paramArray.put(289, 8);
		paramArray.put(290, 209);
		paramArray.put(291, 210);
		paramArray.put(292, 84);
		paramArray.put(293, 14);
		paramArray.put(305, 0);
		paramArray.put(306, 13);
		paramArray.put(307, 17);
		paramArray.put(308, 86);
		paramArray.put(309, 231);
		paramArray.put(310, 18);
		paramArray.put(311, 19);
		paramArray.put(312, 43);
		paramArray.put(313, 48);
		paramArray.put(321, 9);
		paramArray.put(322, 26);
		paramArray.put(323, 27);
		paramArray.put(337, 10);
		paramArray.put(338, 28);
		paramArray.put(339, 29);
		paramArray.put(340, 52);
		paramArray.put(341, 47);
		paramArray.put(353, 6);
		paramArray.put(354, 22);
		paramArray.put(355, 23);
		paramArray.put(369, 5);
		paramArray.put(370, 20);
		paramArray.put(371, 21);
		paramArray.put(401, 7);
		paramArray.put(402, 24);
		paramArray.put(403, 25);
		paramArray.put(513, 11);
		paramArray.put(514, 30);
		paramArray.put(515, 31);
		paramArray.put(385, 408);
		paramArray.put(593, 618);
		paramArray.put(594, 619);
		paramArray.put(595, 620);
		paramArray.put(609, 89);
		paramArray.put(610, 90);
		paramArray.put(617, 95);
		paramArray.put(618, 95);
		paramArray.put(611, 91);
		paramArray.put(612, 290);
		paramArray.put(613, 291);
		paramArray.put(616, 326);
		paramArray.put(615, 592);
		paramArray.put(614, 611);
		paramArray.put(625, 581);
		paramArray.put(833, 341);
		paramArray.put(834, 342);
		paramArray.put(835, 371);
		paramArray.put(705, 15);
		paramArray.put(721, 227);
		paramArray.put(737, 294);
		paramArray.put(753, 574);
		paramArray.put(756, 589);
		paramArray.put(545, 293);
		paramArray.put(548, 587);
		paramArray.put(549, 573);
		paramArray.put(561, 292);
		paramArray.put(564, 588);
		paramArray.put(565, 537);
		paramArray.put(8, 716);
	}

	public SE4500Scanner(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean open() {
		// Opens only while released is true, so repeated calls after a successful open return true
		// without creating a second BarCodeReader. From Jelly Bean MR2 on, the application context
		// is passed. A null reader returns false and leaves released true, so a later call tries
		// again.
		synchronized (mReleaseLock) {
			if (released) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					mBcr = BarCodeReader.open(mContext
							.getApplicationContext());
				} else {
					mBcr = BarCodeReader.open();
				}
				if (mBcr != null) {
					mBcr.setDecodeCallback(this);
					mBcr.setParameter(45, 2);
					released = false;
				} else {
					return false;
				}
			}
			return true;
		}
	}

	@Override
	public void close() {
		// Stops decoding and releases the reader once; after that, released is true and repeated
		// calls do nothing. mBcr keeps the released reader, so startScan and the parameter methods
		// still call into it.
		synchronized (mReleaseLock) {
			if (!released && mBcr != null) {
				Log.i("SE4500Scanner", " s 2");
				mBcr.stopDecode();
				if (!released) {
					mBcr.release();
				}
				released = true;
			}
		}

	}

	@Override
	public void startScan() {
		// mBcr is assigned only by open(), so this needs an earlier successful open. The reader's
		// scanFinished field acts as a busy flag: a call made while a decode is outstanding is
		// ignored, and onDecodeComplete sets it back to true under the same lock.
		synchronized (mScanLock) {
			if (mBcr.scanFinished) {
				mBcr.scanFinished = false;
				mBcr.startDecode();
			}
		}
	}

	@Override
	public void stopScan() {
		// Calls stopDecode without taking either lock, then blocks the caller for 50 ms. An
		// interrupt during the sleep is printed and the method returns normally.
		mBcr.stopDecode();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both enable() and disable() have empty bodies on this engine.
	 */
	@Override
	public void enable() {

	}

	@Override
	public void disable() {

	}

	@Override
	public boolean setParams(int paramNum, int paramValue) {
		// 801 resets the reader through close() followed by open(), and returns true whatever
		// open() returns. Any other mapped number is written with setParameter, where a result of
		// 0 means success.
		if (paramArray.get(paramNum, -1) != -1 || paramNum == 801) {
			if (paramNum == 801) {
				setDefault();
				return true;
			} else {
				if (mBcr.setParameter(paramArray.get(paramNum), paramValue) == 0) {
					return true;
				} else {
					return false;
				}
			}

		} else {
			return false;
		}
	}

	/**
	 * Starts true, so the first open() creates the reader; guarded by mReleaseLock. mScanLock
	 * guards the scanFinished handoff between startScan and onDecodeComplete. onDecodeComplete
	 * takes mScanLock before mReleaseLock.
	 */
	private Boolean released = true;
	private final Object mReleaseLock = new Object();
	private final Object mScanLock = new Object();

	private void setDefault() {
		close();
		open();
	}

	@Override
	public int getParams(int paramNum) {

		// Unlike setParams, this does not accept 801. It returns -1 for 801 and for any other
		// unmapped number.
		if (paramArray.get(paramNum, -1) != -1) {
			return mBcr.getNumParameter(paramArray.get(paramNum));
		} else {
			return -1;
		}
	}

	@Override
	public void onDecodeComplete(int symbology, int nLength, byte[] aBArray,
			BarCodeReader aReader) {
		// Every callback, even one with no data, sets scanFinished back to true so the next
		// startScan can begin a decode. Only an nLength above zero stops the decode (when the
		// reader is not released), sets the LED and reports a result.
		synchronized (mScanLock) {
			mBcr.scanFinished = true;
			String codeString = null;
			DecodeInfo info = null;
			if (nLength > 0) {
				synchronized (mReleaseLock) {
					if (!released) {
						mBcr.stopDecode();
					}
				}
				ScanLed.setLed(1);
				// For symbology 153 the buffer holds segments. Byte 0 is not used and byte 1 is
				// the segment count. From index 2, each segment skips two bytes, then has one
				// length byte followed by that many data bytes. For [x, 2, s, s, 3, a, b, c, s, s,
				// 1, d], the first pass reads length 3 at index 4 and copies abc. The second pass
				// reads length 1 at index 10 and copies d, leaving abcd followed by zeros. A
				// length byte above 127 reads as negative, and that, or a length past the end,
				// stops the loop.
				if (symbology == 153 && aBArray.length >= 2) {
					// concatenate the data segments of the multi-part result
					int i = aBArray[0], j = aBArray[1];
					int index = 2;
					int length;
					int total = 0;
					byte[] temp = new byte[aBArray.length];
					for (i = 0; i < j; i++) {
						index = index + 2;// two bytes
						if (index >= aBArray.length) {
							break;
						}
						length = aBArray[index++];
						if (length < 0 || length > aBArray.length - index) {
							break;
						}
						System.arraycopy(aBArray, index, temp, total, length);
						index += length;
						total += length;
					}
					temp[total] = 0;
					aBArray = temp;
				}
				try {
					// The charset comes from StringUtils.guessEncoding on the bytes. trim() strips
					// leading and trailing characters up to space, which includes the zero bytes
					// left after the merged segments.
					codeString = new String(aBArray, StringUtils.guessEncoding(aBArray)).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The plain callback gets only the barcode with its type prefix removed. The info
				// callback gets the type, the barcode and its length.
				info = getDecodeInfo(codeString);
				if (mDecodeCallBack != null) {
					mDecodeCallBack.onDecodeComplete(info.barcode);
				}
				if (mInfoCallBack != null) {
					mInfoCallBack.onDecodeComplete(info);
				}
			}
		}
	}

	/**
	 * Keys are matched against the start of the decoded text: single characters first, then
	 * three-character codes beginning with P.
	 */
	private static Map<String, String> mMapType = new HashMap<String, String>();
	static {
		mMapType.put("A", "UPC-A/UPC-E/UPC-E1/EAN-8/EAN-13");
		mMapType.put("B", "Code 39/Code 32");
		mMapType.put("C", "Codabar");
		mMapType.put("D", "Code 128/ISBT 128/ISBT 128 Concatenated");
		mMapType.put("E", "Code 93");
		mMapType.put("F", "Interleaved 2 of 5");
		mMapType.put("G", "Discrete 2 of 5/Discrete 2 of 5 IATA");
		mMapType.put("H", "Code 11");
		mMapType.put("J", "MSI");
		mMapType.put("K", "GS1-128");
		mMapType.put("L", "Bookland EAN");
		mMapType.put("M", "Trioptic Code 39");
		mMapType.put("N", "Coupon Code");
		mMapType.put("R", "GS1 DataBar Family");
		mMapType.put("S", "Matrix 2 of 5");
		mMapType.put("T", "UCC Composite/TLC 39");
		mMapType.put("U", "Chinese 2 of 5");
		mMapType.put("V", "Korean 3 of 5");
		mMapType.put("X", "ISSN EAN/PDF417/Macro PDF417/Micro PDF417");
		mMapType.put("z", "Aztec/Aztec Rune");
		mMapType.put("P00", "Data Matrix");
		mMapType.put("P01", "QR Code/MicroQR");
		mMapType.put("P02", "Maxicode");
		mMapType.put("P03", "US Postnet");
		mMapType.put("P04", "US Planet");
		mMapType.put("P05", "Japan Postal");
		mMapType.put("P06", "UK Postal");
		mMapType.put("P08", "Netherlands KIX Code");
		mMapType.put("P09", "Australia Post");
		mMapType.put("P0A", "USPS 4CB/One Code/Intelligent Mail");
		mMapType.put("P0B", "UPU FICS Postal");
		mMapType.put("P0X", "Signature Capture");
	}

	/**
	 * Tries a one-character prefix, then a three-character one, and strips whichever matches. For
	 * "A0123", codetype is the UPC entry and barcode is "0123". For "P01XYZ", "P" is not a key, so
	 * "P01" matches QR Code/MicroQR and barcode is "XYZ". With no match, including an empty
	 * string, codetype is Unknown Type and barcode is the whole text.
	 */
	private DecodeInfo getDecodeInfo(String source) {
		DecodeInfo info = new DecodeInfo();
		String type = null;
		int len = 0;
		if (source.length() >= TYPE_LENGTH[0]) {
			type = mMapType.get(source.substring(0, TYPE_LENGTH[0]));
		}
		if (!TextUtils.isEmpty(type)) {
			info.codetype = type;
			len = TYPE_LENGTH[0];
		} else {
			type = source.length() >= TYPE_LENGTH[1]
					? mMapType.get(source.substring(0, TYPE_LENGTH[1])) : null;
			if (!TextUtils.isEmpty(type)) {
				info.codetype = type;
				len = TYPE_LENGTH[1];
			} else {
				info.codetype = TYPE_NOT_FOUND;
				len = 0;
			}
		}
		info.barcode = source.substring(len);
		info.length = info.barcode.length();
		return info;
	}

	/**
	 * Reader events are received and dropped.
	 */
	@Override
	public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {

	}

	@Override
	public void setDecodeCallBack(DecodeCallback callBack) {
		mDecodeCallBack = callBack;
	}

	/**
	 * Returns the shared static map itself, not a copy.
	 */
	@Override
	public SparseIntArray getAllParams() {
		return paramArray;
	}

	@Override
	public void setDecodeInfoCallBack(DecodeInfoCallBack callback) {
		mInfoCallBack = callback;
	}

}
