package android.device;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Urovo scanner SDK's ScanManager (part of the vendor firmware, not served by any
 * registry). The scan engine's state is shared, as on the device. A run or test hands over what
 * the engine reads by calling {@link #pullTrigger(Context, String)}: when the scanner is open, the
 * trigger unlocked and the output mode is 0 (intent output), the code is broadcast as the scan
 * service does, action "urovo.rcv.message" with extras "barcode" (byte[]), "length" (int) and
 * "barcodeType" (byte).
 */
public class ScanManager {
	private static boolean scannerOn = false;
	private static boolean triggerUnlocked = true;
	private static int outputMode = 0;

	public static boolean pullTrigger(Context context, String code) {
		if (!scannerOn || !triggerUnlocked || outputMode != 0) {
			return false;
		}
		byte[] data = code.getBytes();
		Intent intent = new Intent("urovo.rcv.message");
		intent.putExtra("barcode", data);
		intent.putExtra("length", data.length);
		intent.putExtra("barcodeType", (byte) 0);
		context.sendBroadcast(intent);
		return true;
	}

	public boolean getScannerState() {
		return scannerOn;
	}

	public boolean openScanner() {
		scannerOn = true;
		return true;
	}

	public boolean closeScanner() {
		scannerOn = false;
		return true;
	}

	public boolean getTriggerLockState() {
		return triggerUnlocked;
	}

	public boolean unlockTriggler() {
		triggerUnlocked = true;
		return true;
	}

	public boolean lockTriggler() {
		triggerUnlocked = false;
		return true;
	}

	public int getOutputMode() {
		return outputMode;
	}

	public boolean switchOutputMode(int mode) {
		outputMode = mode;
		return true;
	}

	public boolean setOutputParameter(int type, int value) {
		return true;
	}

	public boolean stopDecode() {
		return true;
	}
}
