package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Delivery address of an order customer; rows are only pruned by createTime.
 */
@DatabaseTable(tableName = "oc_order_customer_address")
public class OcOrderCustomerAddressDto implements Serializable {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private Date createTime;

	public OcOrderCustomerAddressDto() {
	}
}
