/*
 * Holds one outbound bill detail line: the referenced bill number, that bill's type as a numeric
 * code plus a display name, and a goods quantity. The code and the name are set independently, so
 * nothing keeps refBillTypeName in step with refBillType.
 */
package com.mibedor.bellepos.bean.outtreasury;

import com.mibedor.bellepos.bean.BaseBean;

/**
 * 出库单明细bean
 */
public class OutTreasuryDetailBean extends BaseBean {

	private String refBillNo;

	private int goodsQty;

	private int refBillType;

	private String refBillTypeName;

	public String getRefBillNo() {
		return refBillNo;
	}

	public void setRefBillNo(String refBillNo) {
		this.refBillNo = refBillNo;
	}

	public int getGoodsQty() {
		return goodsQty;
	}

	public void setGoodsQty(int goodsQty) {
		this.goodsQty = goodsQty;
	}

	public int getRefBillType() {
		return refBillType;
	}

	public void setRefBillType(int refBillType) {
		this.refBillType = refBillType;
	}

	public String getRefBillTypeName() {
		return refBillTypeName;
	}

	public void setRefBillTypeName(String refBillTypeName) {
		this.refBillTypeName = refBillTypeName;
	}
}
