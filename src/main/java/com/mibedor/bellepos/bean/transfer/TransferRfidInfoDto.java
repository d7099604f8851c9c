/*
 * Stores BaseRfidInfoDto records in the ORMLite table named by TABLE_NAME, adding no fields of its
 * own.
 */
package com.mibedor.bellepos.bean.transfer;

import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;

/**
 * Description: 调拨通知单提交中间表
 */
@DatabaseTable(tableName = TransferRfidInfoDto.TABLE_NAME)
public class TransferRfidInfoDto extends BaseRfidInfoDto {

    public static final String TABLE_NAME = "transfer_rfid_info";

}
