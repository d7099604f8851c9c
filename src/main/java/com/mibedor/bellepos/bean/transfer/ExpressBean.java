/*
 * ORMLite row of the express_company table, named through TABLE_NAME so that code outside the
 * annotation can use the same string; it maps the generated id and logisticsType.
 */
package com.mibedor.bellepos.bean.transfer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * 快递公司(express_company).
 */
@DatabaseTable(tableName = ExpressBean.TABLE_NAME)
public class ExpressBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "express_company";

    @DatabaseField(generatedId = true)
    private Integer id;
    /** 物流类型, 升级时加入的列 */
    @DatabaseField
    private int logisticsType;
}
