/*
 * Holds the receiving figures for one item and colour: the outer object keeps the item code,
 * colour name and name, and one DifferentSize row per size keeps the expected and received
 * quantities, a difference value, the price and the colour code. Both classes only store values,
 * and nothing here computes or checks them.
 */
package com.mibedor.bellepos.bean.takedelivery;

import com.mibedor.bellepos.bean.BaseBean;

import java.util.List;

public class TakeDeliveryBean extends BaseBean{
	
	private static final long serialVersionUID = -4746676937372527158L;
	private String itemCode;//商品货号
	private String colorName;//颜色名称
	/**
	 * Null until setDifferentSizes is called. The setter keeps the caller's list object itself, so
	 * later changes to that list show through the getter.
	 */
	private List<DifferentSize> differentSizes;//不同尺码相关信息
	private String name;

	public String getColorName() {
		return colorName;
	}
	public void setColorName(String colorName) {
		this.colorName = colorName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public List<DifferentSize> getDifferentSizes() {
		return differentSizes;
	}
	public void setDifferentSizes(List<DifferentSize> differentSizes) {
		this.differentSizes = differentSizes;
	}
	@Override
	public String toString() {
		// differentSizes is printed with the list's own toString, which for the usual java.util
		// lists calls DifferentSize.toString on each row.
		return "TakeDeliveryBean [itemCode=" + itemCode + ", colorName="
				+ colorName + ", name=" + name + ", differentSizes="
				+ differentSizes + "]";
	}
	/**
	 * This is a non-static inner class, so each DifferentSize must be created through an enclosing
	 * TakeDeliveryBean, as in bean.new DifferentSize().
	 */
	public class DifferentSize extends BaseBean{
		private static final long serialVersionUID = -2765968652596091333L;
		private String billNo; // 单据编号
		private String itemNo; // 货品编号
		private String sizeNo; // 尺码
		private int sendOutQty;// 应收数量
		private int stockInQty;// 实收数量
		/**
		 * Stored as a String and set on its own; no code here derives it from sendOutQty and
		 * stockInQty, which both default to 0.
		 */
		private String differentsum;// 差异数量
		private String price;// 零售价
		private String colorNO;//颜色编码
		
		public String getBillNo() {
			return billNo;
		}

		public String getItemNo() {
			return itemNo;
		}

		public String getSizeNo() {
			return sizeNo;
		}
		
		public void setBillNo(String billNo) {
			this.billNo = billNo;
		}

		public void setItemNo(String itemNo) {
			this.itemNo = itemNo;
		}

		public void setSizeNo(String sizeNo) {
			this.sizeNo = sizeNo;
		}

		public String getColorNO() {
			return colorNO;
		}

		public void setColorNO(String colorNO) {
			this.colorNO = colorNO;
		}

		public int getStockInQty() {
			return stockInQty;
		}

		public void setStockInQty(int stockInQty) {
			this.stockInQty = stockInQty;
		}

		public int getSendOutQty() {
			return sendOutQty;
		}

		public void setSendOutQty(int sendOutQty) {
			this.sendOutQty = sendOutQty;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getDifferentsum() {
			return differentsum;
		}

		public void setDifferentsum(String differentsum) {
			this.differentsum = differentsum;
		}

		@Override
		public String toString() {
			// Prints the colorNO value under the label colorName, so log lines show the colour
			// code and not a colour name.
			return "DifferentSize [billNo=" + billNo + ", itemNo=" + itemNo
					+ ", colorName=" + colorNO + ", sizeNo=" + sizeNo
					+ ", sendOutQty=" + sendOutQty + ", stockInQty="
					+ stockInQty + ", differentsum=" + differentsum
					+ ", price=" + price + "]";
		}
	}
}
