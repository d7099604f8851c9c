/*
 * Saves each shop assistant to shop_assistant, keyed by id, and keeps an in-memory selection flag
 * beside it.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A shop assistant of the logged-in shop (login reply shopAssistantList).
 */
@DatabaseTable(tableName = "shop_assistant")
public class ShopAssistant implements Serializable {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String assistantNo;
	@DatabaseField
	private String assistantName;
	/**
	 * Not a column, so every assistant loaded from the table starts unchecked.
	 */
	private boolean isCheck;

	/**
	 * Needed by ORMLite to build rows.
	 */
	public ShopAssistant() {
	}

	public String getId() {
		return id;
	}

	public String getAssistantNo() {
		return assistantNo;
	}

	public String getAssistantName() {
		return assistantName;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
