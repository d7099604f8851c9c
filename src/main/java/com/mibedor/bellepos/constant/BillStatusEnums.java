package com.mibedor.bellepos.constant;

/**
 * Status of an ASN or receipt bill.
 */
public enum BillStatusEnums {

	MAKEBILL(0, "制单"), CONFIRM(5, "确认"), PARTRECEIPT(50, "部分收货"), OVER(100, "完结");

	private final int status;
	private final String text;

	BillStatusEnums(int status, String text) {
		this.status = status;
		this.text = text;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * @return the text of the status, or "" for an unknown status
	 */
	public static String getTextByStatus(int status) {
		for (BillStatusEnums e : values()) {
			if (e.status == status) {
				return e.text;
			}
		}
		return "";
	}
}
