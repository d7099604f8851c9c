/*
 * ORMLite entity for main_order_unit that holds only an Integer primary key, with the no-argument
 * constructor ORMLite needs.
 */
package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Order units; the table is only cleared.
 */
@DatabaseTable(tableName = "main_order_unit")
public class OrderUnit implements Serializable {

	@DatabaseField(id = true)
	private Integer id;

	public OrderUnit() {
	}
}
