package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Colour codes; the table is only cleared.
 */
@DatabaseTable(tableName = "main_color")
public class Colors implements Serializable {

	@DatabaseField(id = true)
	private Integer id;

	public Colors() {
	}
}
