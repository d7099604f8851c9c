/*
 * Maps one extra barcode to main_goods_barcode and, through its foreign goodsSku field, to the SKU
 * row. ORMLite stores that link in the goodsSku_id column and loads the whole SKU on every query
 * of a barcode.
 */
package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An extra barcode of a SKU (BellePosMain.db).
 */
@DatabaseTable(tableName = "main_goods_barcode")
public class GoodsBarcode implements Serializable {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String skuId;
	/**
	 * Indexed, so queries that filter on barcode can use the index.
	 */
	@DatabaseField(index = true)
	private String barcode;
	@DatabaseField
	private Byte status;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private GoodsSku goodsSku;

	public GoodsBarcode() {
	}

	public String getId() {
		return id;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getBarcode() {
		return barcode;
	}

	public Byte getStatus() {
		return status;
	}

	public GoodsSku getGoodsSku() {
		return goodsSku;
	}

	public void setGoodsSku(GoodsSku goodsSku) {
		this.goodsSku = goodsSku;
	}
}
