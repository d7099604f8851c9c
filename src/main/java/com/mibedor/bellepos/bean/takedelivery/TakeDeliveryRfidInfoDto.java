package com.mibedor.bellepos.bean.takedelivery;

import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;

/**
 * @name:TakeDeliveryRfidInfoDto
 * @describe:收货标签表
 */
@DatabaseTable(tableName = TakeDeliveryRfidInfoDto.TABLE_NAME)
public class TakeDeliveryRfidInfoDto extends BaseRfidInfoDto {
	//表名
	public static final String TABLE_NAME = "take_delivery_rfid_info";
}
