/*
 * ORMLite entity for main_return_reason that holds only an Integer primary key, with the
 * no-argument constructor ORMLite requires.
 */
package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Return reasons; the table is only cleared.
 */
@DatabaseTable(tableName = "main_return_reason")
public class ReturnReason implements Serializable {

	@DatabaseField(id = true)
	private Integer id;

	public ReturnReason() {
	}
}
