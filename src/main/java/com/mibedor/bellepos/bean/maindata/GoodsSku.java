/*
 * Maps one SKU to main_goods_sku and ties it upward to its goods row and downward to its extra
 * barcodes. ORMLite fills goods on every read, and goodsBarcodes is the collection of GoodsBarcode
 * rows whose goodsSku points to this SKU.
 */
package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

/**
 * One size of a goods item (BellePosMain.db). goods_id links it to main_goods.
 */
@DatabaseTable(tableName = "main_goods_sku")
public class GoodsSku implements Serializable {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String itemNo;
	@DatabaseField
	private Byte status;
	@DatabaseField
	private String sizeNo;
	@DatabaseField
	private String sizeKind;
	@DatabaseField(index = true)
	private String barcode;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Goods goods;
	private String itemId; // server id of the goods item, stored as goods_id
	@ForeignCollectionField
	private Collection<GoodsBarcode> goodsBarcodes;
	/**
	 * Selection flag that lives only in memory and is false on every freshly read row.
	 */
	private boolean ischeck;

	public GoodsSku() {
	}

	public String getId() {
		return id;
	}

	public String getItemNo() {
		return itemNo;
	}

	public Byte getStatus() {
		return status;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public String getSizeKind() {
		return sizeKind;
	}

	public String getBarcode() {
		return barcode;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public String getItemId() {
		return itemId;
	}

	public Collection<GoodsBarcode> getGoodsBarcodes() {
		return goodsBarcodes;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
