package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A brand of a store; store_id links it to main_store.
 */
@DatabaseTable(tableName = "main_store_brand")
public class StoreBrand implements Serializable {

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField(foreign = true)
	private Store store;

	public StoreBrand() {
	}
}
