/*
 * Carries one consignee's code, store address, store number and store name; being Serializable, it
 * can be put into an Intent or Bundle.
 */
package com.mibedor.bellepos.bean;

import java.io.Serializable;

/**
 * A consignee (receiving shop or store) picked in ConsigneeCodeActivity.
 */
public class ConsigneeCodeBean implements Serializable {

	/**
	 * Shown together with storeAddress in each ConsigneeCodeAdapter row.
	 */
	private String consigneeCode;
	private String storeAddress;
	/**
	 * The store number and name travel with the code but are not shown by the list adapter.
	 */
	private String storeNo;
	private String storeName;

	public String getConsigneeCode() {
		return consigneeCode;
	}

	public void setConsigneeCode(String consigneeCode) {
		this.consigneeCode = consigneeCode;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public String getStoreNo() {
		return storeNo;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
}
