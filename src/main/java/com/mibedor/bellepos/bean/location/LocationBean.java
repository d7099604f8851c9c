/*
 * Carries a goods item with its per-size stock lines, and lists the JSON keys used when storage
 * locations are sent to the server. It has no ORMLite annotations, so it is never stored in the
 * local database. The outer object holds the item, its list of sizes and the print settings, while
 * each ItemsBean carries one size with its barcode, prices, stock and scan state. ItemsBean is
 * Serializable too, so the nested lines can be written out along with the item.
 */
package com.mibedor.bellepos.bean.location;

import java.io.Serializable;
import java.util.List;

/**
 * Storage locations of a goods item (goods_search_list), also the goods tag to print.
 * The constants are the JSON keys of a storage upload (good_storage/saveOrUpdate).
 */
public class LocationBean implements Serializable {

	/**
	 * These are key strings, not field names. Several of them, such as shopNo and createUser,
	 * match no field in either class, so their values must come from elsewhere.
	 */
	public static final String ID = "id";
	public static final String SHOP_NO = "shopNo";
	public static final String SHOP_NAME = "shopName";
	public static final String ITEM_CODE = "itemCode";
	public static final String ITEM_NAME = "itemName";
	public static final String STORAGE = "storage";
	public static final String CREATETIME = "createTime";
	public static final String CREATEUSER = "createUser";
	public static final String UPDATETIME = "updateTime";
	public static final String UPDATEUSER = "updateUser";
	public static final String BRAND_CODE = "brandCode";
	public static final String BRAND_NAME = "brandName";
	public static final String SIZENO = "sizeNo";
	public static final String CATEGORY_NO = "categoryNo";
	public static final String ITEM_NO = "itemNo";
	public static final String SIZE_KIND = "sizeKind";
	public static final String COLOR_NO = "colorNo";
	public static final String COLOR_NAME = "colorName";
	public static final String STYLE_NO = "styleNo";

	private String itemNo;
	private String itemCode;
	private String itemName;
	private String brandName;
	private String colorName;
	/**
	 * Both lists start as null and stay null until they are set, so check them for null before
	 * iterating.
	 */
	private List<ItemsBean> items;
	private List<String> sizes;
	/**
	 * Number of copies to print; a fresh object holds 0.
	 */
	private int printNum;
	private int priceType; // 0 = tag price, 1 = sale price

	public String getItemNo() {
		return itemNo;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public List<ItemsBean> getItems() {
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public List<String> getSizes() {
		return sizes;
	}

	public void setSizes(List<String> sizes) {
		this.sizes = sizes;
	}

	public int getPrintNum() {
		return printNum;
	}

	public void setPrintNum(int printNum) {
		this.printNum = printNum;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	/**
	 * One size of the item at one storage location.
	 */
	public static class ItemsBean implements Serializable {

		private String sizeNo;
		/**
		 * Stock of this size at the location. It has no setter, so only reflection fills it.
		 */
		private int availableQty;
		private String storage;
		/**
		 * Kept separate from storage: setUploadStorage never changes storage, so the two values
		 * can differ.
		 */
		private String uploadStorage; // storage to upload, comma separated
		private String itemCode;
		private String itemNo;
		private String itemName;
		private String brandName;
		/**
		 * brandCode and brandNo are separate fields, and only brandNo has a setter.
		 */
		private String brandCode;
		private String brandNo;
		private String barcode;
		/**
		 * Selection flag and scan counter. They start as false and 0 and change only through their
		 * setters or by reflection.
		 */
		private boolean check;
		private int scanCount;
		/**
		 * Prices are strings, so any sum or comparison needs parsing first, and a missing price
		 * stays null.
		 */
		private String tagPrice;
		private String salePrice;
		private String styleNo;
		private String sizeKind;
		private String colorNo;
		private String colorName;
		private String categoryNo;

		public String getSizeNo() {
			return sizeNo;
		}

		public int getAvailableQty() {
			return availableQty;
		}

		public String getStorage() {
			return storage;
		}

		public void setStorage(String storage) {
			this.storage = storage;
		}

		public String getUploadStorage() {
			return uploadStorage;
		}

		public void setUploadStorage(String uploadStorage) {
			this.uploadStorage = uploadStorage;
		}

		public String getItemCode() {
			return itemCode;
		}

		public String getItemNo() {
			return itemNo;
		}

		public String getItemName() {
			return itemName;
		}

		public String getBrandName() {
			return brandName;
		}

		public String getBrandCode() {
			return brandCode;
		}

		public String getBrandNo() {
			return brandNo;
		}

		public void setBrandNo(String brandNo) {
			this.brandNo = brandNo;
		}

		public String getBarcode() {
			return barcode;
		}

		public void setBarcode(String barcode) {
			this.barcode = barcode;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}

		public int getScanCount() {
			return scanCount;
		}

		public void setScanCount(int scanCount) {
			this.scanCount = scanCount;
		}

		public String getTagPrice() {
			return tagPrice;
		}

		public String getSalePrice() {
			return salePrice;
		}

		public String getStyleNo() {
			return styleNo;
		}

		public String getSizeKind() {
			return sizeKind;
		}

		public String getColorNo() {
			return colorNo;
		}

		public String getColorName() {
			return colorName;
		}

		public String getCategoryNo() {
			return categoryNo;
		}
	}
}
