package com.example.rfid_sdk_as;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in input for the HYC P90 UHF reader service (a separate vendor app reached over AIDL, not
 * served by any registry): the tags in the reader's range, as EPC hex (32 digits) to RSSI in dBm.
 * A run or test fills it; {@link ReaderService} reports these tags while an inventory runs.
 */
public final class SensedInput {
	public static final Map<String, Float> tags = new ConcurrentHashMap<String, Float>();

	private SensedInput() {
	}
}
