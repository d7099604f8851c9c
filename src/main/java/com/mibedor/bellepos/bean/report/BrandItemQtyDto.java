/*
 * Serializable per-brand count row holding the brand code and name, the number of item codes and
 * of SKUs, and a selection flag for the row.
 */
package com.mibedor.bellepos.bean.report;

import java.io.Serializable;

/**
 * 品牌实体类
 */
public class BrandItemQtyDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String brandNo;//品牌编码
	
	private String brandName;//品牌名
	
	/**
	 * The counts are Integer, so they read null until set, unlike the boolean flag, which starts
	 * false.
	 */
	private Integer itemQty;//商品编码数量
	
	private Integer skuQty;//SKU数量
	
	private boolean isCheck;//是否选中

	public String getBrandNo() {
		return brandNo;
	}

	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public Integer getItemQty() {
		return itemQty;
	}

	public void setItemQty(Integer itemQty) {
		this.itemQty = itemQty;
	}

	public Integer getSkuQty() {
		return skuQty;
	}

	public void setSkuQty(Integer skuQty) {
		this.skuQty = skuQty;
	}

	/**
	 * Named isCheck/setCheck, so JavaBeans tools see the flag as a property called check.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
}
