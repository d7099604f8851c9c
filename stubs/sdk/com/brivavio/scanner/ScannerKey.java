package com.brivavio.scanner;

/**
 * Stand-in for the vendor's scan-key driver (native). getKeyEvent blocks until a key event is
 * queued by {@link SensedInput#trigger(String)} and returns 1 (down) or 0 (up).
 */
public class ScannerKey {
	public static int open() {
		return 0;
	}

	public static int getKeyEvent() {
		try {
			return SensedInput.keys.take();
		} catch (InterruptedException e) {
			return -1;
		}
	}

	public static void close() {
	}
}
