/*
 * ORMLite entity for the return_goods_rfid_info table; it adds no columns, so every mapped field
 * comes from BaseRfidInfoDto.
 */
package com.mibedor.bellepos.bean.retrurngoods;

import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;

/**
 * 退货信息表 实体类
 */
@DatabaseTable(tableName = ReturnGoodsRfidInfoDto.TABLE_NAME)
public class ReturnGoodsRfidInfoDto extends BaseRfidInfoDto {
    public static final String TABLE_NAME = "return_goods_rfid_info";

    public ReturnGoodsRfidInfoDto() {
        super();
    }
}
