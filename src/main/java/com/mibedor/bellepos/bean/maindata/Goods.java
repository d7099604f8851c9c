package com.mibedor.bellepos.bean.maindata;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * ORMLite maps this class to table main_goods. No serialVersionUID is declared, so Java derives
 * one from the class shape, and adding or removing a field changes it.
 */
@DatabaseTable(tableName = "main_goods")
public class Goods implements Serializable {

	/**
	 * With id = true the id is not generated and must be set before insert. Each id names exactly
	 * one row.
	 */
	@DatabaseField(columnName = ID, id = true)
	private Integer id;

	/**
	 * The database keeps an index on itemNo, so lookups by item number do not scan the whole
	 * table.
	 */
	@DatabaseField(columnName = ITEM_NO, index = true)
	private String itemNo;


	@DatabaseField(columnName = CODE)
	private String code;

	@DatabaseField(columnName = NAME)
	private String name;

	@DatabaseField(columnName = ROOT_CATEGORY_NO)
	private String rootCategoryNo;

	@DatabaseField(columnName = BRAND_NO)
	private String brandNo;

	@DatabaseField(columnName = COLOR_NO)
	private String colorNo;

	@DatabaseField(columnName = MAIN_COLOR)
	private String mainColor;

	@DatabaseField(columnName = CATEGORY_NO)
	private String categoryNo;

	@DatabaseField(columnName = SIZE_KIND)
	private String sizeKind;

	@DatabaseField(columnName = STATUS)
	private Byte status;

	@DatabaseField(columnName = BRAND_NAME)
	private String brandName;

	@DatabaseField(columnName = COLOR_NAME)
	private String colorName;

	@DatabaseField(columnName = PLATE_CODE)
	private String plateCode;

	private List<GoodsSku> itemSkuList;

	private List<GoodsBarcode> itemBarcodeSkuDtoList;

	/**
	 * ORMLite fills this collection from GoodsSku rows that hold a foreign reference to this
	 * Goods. It is not a column of main_goods.
	 */
	@ForeignCollectionField
	private Collection<GoodsSku> goodsSkus;

	/**
	 * @Title: getId
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @Title: setId
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @Title: getItemNo
	 * @return the itemNo
	 */
	public String getItemNo() {
		return itemNo;
	}

	/**
	 * @Title: setItemNo
	 * @param itemNo the itemNo to set
	 */
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	/**
	 * @Title: getCode
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @Title: setCode
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @Title: getName
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	
    /**
     * 获取一级品类,单字符时前面补0返回
     * @return
     */
    public String getRootCategoryNo() {
    	// Pads a one-character code with a leading zero. For example, "5" becomes "05", while "12"
    	// and "123" come back unchanged. The stored field is never altered, only the returned
    	// value.
    	String str = rootCategoryNo;
    	// TextUtils.isEmpty is true for both null and "", so length() is never called on null.
    	// Those two values are returned as they are.
    	if(!TextUtils.isEmpty(rootCategoryNo)){
    		if(rootCategoryNo.length() == 1){
    			str = "0"+rootCategoryNo;
    		}
    	}
        return str;
    }
    
	/**
	 * @param rootCategoryNo the rootCategoryNo to set
	 */
	public void setRootCategoryNo(String rootCategoryNo) {
		this.rootCategoryNo = rootCategoryNo;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the brandNo
	 */
	public String getBrandNo() {
		return brandNo;
	}

	/**
	 * @param brandNo the brandNo to set
	 */
	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}

	/**
	 * @return the colorNo
	 */
	public String getColorNo() {
		return colorNo;
	}

	/**
	 * @param colorNo the colorNo to set
	 */
	public void setColorNo(String colorNo) {
		this.colorNo = colorNo;
	}

	/**
	 * @return the mainColor
	 */
	public String getMainColor() {
		return mainColor;
	}

	/**
	 * @param mainColor the mainColor to set
	 */
	public void setMainColor(String mainColor) {
		this.mainColor = mainColor;
	}


	/**
	 * @return the categoryNo
	 */
	public String getCategoryNo() {
		return categoryNo;
	}

	/**
	 * @param categoryNo the categoryNo to set
	 */
	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}

	/**
	 * @return the sizeKind
	 */
	public String getSizeKind() {
		return sizeKind;
	}

	/**
	 * @param sizeKind the sizeKind to set
	 */
	public void setSizeKind(String sizeKind) {
		this.sizeKind = sizeKind;
	}

	/**
	 * @return the status
	 */
	public Byte getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Byte status) {
		this.status = status;
	}

	/**
	 * @return the brandName
	 */
	public String getBrandName() {
		return brandName;
	}

	/**
	 * @param brandName the brandName to set
	 */
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	/**
	 * @return the colorName
	 */
	public String getColorName() {
		return colorName;
	}

	/**
	 * @param colorName the colorName to set
	 */
	public void setColorName(String colorName) {
		this.colorName = colorName;
	}


	/**
	 * @Title: getItemSkuList
	 * @return the itemSkuList
	 */
	public List<GoodsSku> getItemSkuList() {
		return itemSkuList;
	}

	/**
	 * @Title: setItemSkuList
	 * @param itemSkuDtoList the itemSkuList to set
	 */
	public void setItemSkuList(List<GoodsSku> itemSkuDtoList) {
		this.itemSkuList = itemSkuDtoList;
	}

	/**
	 * @return the itemBarcodeSkuDtoList
	 */
	public List<GoodsBarcode> getItemBarcodeSkuDtoList() {
		return itemBarcodeSkuDtoList;
	}

	/**
	 * @param itemBarcodeSkuDtoList the itemBarcodeSkuDtoList to set
	 */
	public void setItemBarcodeSkuDtoList(List<GoodsBarcode> itemBarcodeSkuDtoList) {
		this.itemBarcodeSkuDtoList = itemBarcodeSkuDtoList;
	}

	/**
	 * @return the goodsSkus
	 */
	public Collection<GoodsSku> getGoodsSkus() {
		return goodsSkus;
	}

	/**
	 * @param goodsSkus the goodsSkus to set
	 */
	public void setGoodsSkus(Collection<GoodsSku> goodsSkus) {
		this.goodsSkus = goodsSkus;
	}

	/**
	 * @return the plateCode
	 */
	public String getPlateCode() {
		return plateCode;
	}

	/**
	 * @param plateCode the plateCode to set
	 */
	public void setPlateCode(String plateCode) {
		this.plateCode = plateCode;
	}

	public static final String ID = "id";

	public static final String ITEM_NO = "itemNo";

	public static final String CODE = "code";

	public static final String NAME = "name";
	
	public static final String ROOT_CATEGORY_NO = "rootCategoryNo";

	public static final String BRAND_NO = "brandNo";

	public static final String COLOR_NO = "colorNo";

	public static final String MAIN_COLOR = "mainColor";

	public static final String CATEGORY_NO = "categoryNo";

	public static final String SIZE_KIND = "sizeKind";

	public static final String STATUS = "status";

	public static final String BRAND_NAME = "brandName";

	public static final String COLOR_NAME = "colorName";

	public static final String PLATE_CODE = "plateCode";

	/**
	 * rootCategoryNo, plateCode and goodsSkus are left out of this text.
	 */
	@Override
	public String toString() {
		return "Goods [id=" + id + ", itemNo=" + itemNo + ", code=" + code
				+ ", name=" + name + ", brandNo=" + brandNo
				+ ", colorNo=" + colorNo + ", mainColor=" + mainColor
				+ ", categoryNo=" + categoryNo + ", sizeKind="
				+ sizeKind + ", status=" + status + ", brandName=" + brandName
				+ ", colorName=" + colorName + ", itemSkuDtoList="
				+ itemSkuList + ", itemBarcodeSkuDtoList="
				+ itemBarcodeSkuDtoList + "]";
	}


}
