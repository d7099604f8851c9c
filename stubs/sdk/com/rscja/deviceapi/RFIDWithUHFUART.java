package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Chainway built-in (serial) UHF reader SDK (vendor jar, not served by any
 * registry). It reads the tags of {@link SensedInput#tags}: inventorySingleTag returns one tag in
 * range; readTagFromBuffer returns the tags in range one per call, null after the last, and then
 * starts a new pass.
 */
public class RFIDWithUHFUART {
	private Iterator<Map.Entry<String, Float>> buffer;

	protected RFIDWithUHFUART() throws ConfigurationException {
	}

	protected DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}

	public boolean free() {
		buffer = null;
		return true;
	}

	public synchronized UHFTAGInfo inventorySingleTag() {
		Iterator<Map.Entry<String, Float>> it = SensedInput.tags.entrySet().iterator();
		return it.hasNext() ? toTag(it.next()) : null;
	}

	public synchronized UHFTAGInfo readTagFromBuffer() {
		if (buffer == null || !buffer.hasNext()) {
			buffer = SensedInput.tags.entrySet().iterator();
			return null;
		}
		return toTag(buffer.next());
	}

	public synchronized boolean setEPCMode() {
		return true;
	}

	private static UHFTAGInfo toTag(Map.Entry<String, Float> tag) {
		UHFTAGInfo info = new UHFTAGInfo();
		info.setEPC(tag.getKey());
		info.setRssi(String.valueOf(tag.getValue()));
		info.setAnt("1");
		return info;
	}
}
