/*
 * Maps the RFID fields inherited from BaseRfidInfoDto onto the notify_rfid_info table through
 * OrmLite.
 */
package com.mibedor.bellepos.bean.notify;

import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;

@DatabaseTable(tableName = NotifyRfidInfoDto.TABLE_NAME)
public class NotifyRfidInfoDto extends BaseRfidInfoDto {

	public static final String TABLE_NAME = "notify_rfid_info";

}
