/*
 * Caches one SKU's goods details, prices and available quantity in the inventoty_price table for
 * offline use. Rows get a generated id, so nothing in the table stops the same skuNo from being
 * stored twice. Every column has only a getter; isCheck is the one value set from outside, and it
 * is never saved.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Offline stock and price of one SKU (mobile_pos/inventory/inventory_list).
 */
@DatabaseTable(tableName = "inventoty_price")
public class InventoryPriceDto implements Serializable {

	/**
	 * Generated by the database on insert; it has no getter and serves only as the row key.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String skuNo;
	@DatabaseField
	private String itemNo;
	@DatabaseField
	private String itemCode;
	@DatabaseField
	private String itemName;
	@DatabaseField
	private String barcode;
	@DatabaseField
	private String sizeNo;
	@DatabaseField
	private String brandNo;
	@DatabaseField
	private String brandName;
	@DatabaseField
	private String colorNo;
	@DatabaseField
	private String colorName;
	@DatabaseField
	private String sizeKind;
	@DatabaseField
	private String categoryNo;
	@DatabaseField
	private String proNo;
	@DatabaseField
	private String proName;
	/**
	 * Prices and discount are BigDecimal so amounts keep exact decimal digits; being references,
	 * any of them is null when nothing set it.
	 */
	@DatabaseField
	private BigDecimal tagPrice;
	@DatabaseField
	private BigDecimal salePrice;
	@DatabaseField
	private BigDecimal settlePrice;
	@DatabaseField
	private BigDecimal discount;
	/**
	 * Integer rather than int, so a missing quantity stays null instead of reading as 0.
	 */
	@DatabaseField
	private Integer availableQty;
	/**
	 * In-memory selection mark; not a column, so it starts false on every row read back.
	 */
	private boolean isCheck;

	public InventoryPriceDto() {
	}

	public String getSkuNo() {
		return skuNo;
	}

	public String getItemNo() {
		return itemNo;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public String getBrandNo() {
		return brandNo;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getColorNo() {
		return colorNo;
	}

	public String getColorName() {
		return colorName;
	}

	public String getSizeKind() {
		return sizeKind;
	}

	public String getCategoryNo() {
		return categoryNo;
	}

	public String getProNo() {
		return proNo;
	}

	public String getProName() {
		return proName;
	}

	public BigDecimal getTagPrice() {
		return tagPrice;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public BigDecimal getSettlePrice() {
		return settlePrice;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public Integer getAvailableQty() {
		return availableQty;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
