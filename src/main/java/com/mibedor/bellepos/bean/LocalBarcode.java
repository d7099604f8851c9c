package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A scanned barcode that is not in the goods master yet. status 0 = waiting for lookup, 1 = not found on the server.
 */
@DatabaseTable(tableName = "local_barcode")
public class LocalBarcode implements Serializable {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String barcode;
	@DatabaseField
	private int status;

	public LocalBarcode() {
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
