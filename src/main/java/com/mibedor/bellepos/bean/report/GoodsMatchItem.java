/*
 * Serializable brand-level goods-match report row that compares local style and SKU counts with
 * the online ones.
 */
package com.mibedor.bellepos.bean.report;

import java.io.Serializable;

/**
 * 
 * <p>
 * Description:货品匹配报告实体类
 * </p>
 */
public class GoodsMatchItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 品牌编码 */
	private String BrandNo;

	/** 品牌名称 */
	private String BrandName;

	/** 本地款数 */
	private long lcGoods;

	/** 本地sku数 */
	private long lcSku;

	/** 线上款数 */
	private Integer olGoods;

	/** 线上sku数 */
	private Integer olSku;

	public String getBrandNo() {
		return BrandNo;
	}

	/**
	 * The fields BrandNo and BrandName start with a capital, so the setters assign them without
	 * this; the lowercase parameter names avoid shadowing.
	 */
	public void setBrandNo(String brandNo) {
		BrandNo = brandNo;
	}

	public String getBrandName() {
		return BrandName;
	}

	public void setBrandName(String brandName) {
		BrandName = brandName;
	}

	public long getLcGoods() {
		return lcGoods;
	}

	public void setLcGoods(long lcGoods) {
		this.lcGoods = lcGoods;
	}

	public long getLcSku() {
		return lcSku;
	}

	public void setLcSku(long lcSku) {
		this.lcSku = lcSku;
	}

	/**
	 * Online counts are Integer and may be null when unknown, while local counts are primitive
	 * long and default to 0.
	 */
	public Integer getOlGoods() {
		return olGoods;
	}

	public void setOlGoods(Integer olGoods) {
		this.olGoods = olGoods;
	}

	public Integer getOlSku() {
		return olSku;
	}

	public void setOlSku(Integer olSku) {
		this.olSku = olSku;
	}
	
}
