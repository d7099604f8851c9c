package com.example.rfid_sdk_as;

/**
 * Stand-in for the HYC reader SDK's parcel of one tag read.
 */
public class AIDLTagData {
	private final String epc;

	public AIDLTagData(String epc) {
		this.epc = epc;
	}

	public String getEpc() {
		return epc;
	}
}
