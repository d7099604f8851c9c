package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An item bought out by a customer (syncBuyOutItemSetList). status 1 = in force.
 */
@DatabaseTable(tableName = "main_buyout_item")
public class BuyoutItemSetDto implements Serializable {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String itemNo;
	@DatabaseField
	private String customerNo;
	@DatabaseField
	private Integer status;

	public BuyoutItemSetDto() {
	}
}
