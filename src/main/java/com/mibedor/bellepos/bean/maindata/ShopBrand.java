/*
 * Maps one shop-brand row to main_shop_brand with its order unit and brand unit codes. ORMLite
 * fills the foreign shop field on each read, which costs one extra query per row.
 */
package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A brand sold by a shop, with its order unit. shop_id links it to main_shop.
 */
@DatabaseTable(tableName = "main_shop_brand")
public class ShopBrand implements Serializable {

	/**
	 * Integer primary key taken from the data, not generated.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String shopNo;
	@DatabaseField
	private String brandNo;
	@DatabaseField
	private String orderUnitNo;
	@DatabaseField
	private String orderUnitName;
	@DatabaseField
	private String brandUnitName;
	@DatabaseField
	private String brandUnitNo;
	/**
	 * Boxed Byte, so a missing flag stays null.
	 */
	@DatabaseField
	private Byte brandFlag;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Shop shop;
	private Integer shopId; // server id of the shop, stored as shop_id
	private int status; // 1 = add or change, 0 = delete

	public ShopBrand() {
	}

	public Integer getId() {
		return id;
	}

	public String getShopNo() {
		return shopNo;
	}

	public String getBrandNo() {
		return brandNo;
	}

	public String getOrderUnitNo() {
		return orderUnitNo;
	}

	public String getOrderUnitName() {
		return orderUnitName;
	}

	public String getBrandUnitName() {
		return brandUnitName;
	}

	public String getBrandUnitNo() {
		return brandUnitNo;
	}

	public Byte getBrandFlag() {
		return brandFlag;
	}

	public Shop getShop() {
		return shop;
	}

	public Integer getShopId() {
		return shopId;
	}

	public int getStatus() {
		return status;
	}
}
