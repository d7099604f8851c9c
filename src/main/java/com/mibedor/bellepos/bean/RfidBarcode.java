package com.mibedor.bellepos.bean;

import java.io.Serializable;

/**
 * A tag read and the barcode it stands for.
 */
public class RfidBarcode implements Serializable {

	private String rfid;
	private String barcode;

	public String getRfid() {
		return rfid;
	}

	public void setRfid(String rfid) {
		this.rfid = rfid;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
