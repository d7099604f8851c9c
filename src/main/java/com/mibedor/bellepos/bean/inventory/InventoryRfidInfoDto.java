/*
 * Maps the fields inherited from BaseRfidInfoDto onto the inventory_rfid_info table, repeating its
 * name as a constant for queries.
 */
package com.mibedor.bellepos.bean.inventory;

import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;

@DatabaseTable(tableName = "inventory_rfid_info")
public class InventoryRfidInfoDto extends BaseRfidInfoDto{

	public final static String TABLE_NAME = "inventory_rfid_info";


}
