/*
 * Describes one line of a supply order in two mappings at once. ORMLite stores it as a row of
 * supply_goods_detail, and Gson fills it from JSON whose keys mostly differ from the field names.
 * The string constants hold the column names, so the annotations and any query code use the same
 * text. The accessors read and write fields with no checks, and isSelected exists only in memory.
 */
package com.mibedor.bellepos.bean.supplygoods;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * The annotation uses a literal instead of TABLENAME, so the two must be kept equal by hand.
 * Renaming only one leaves them out of step.
 */
@DatabaseTable(tableName = "supply_goods_detail")
public class SupplyGoodsDetailDto extends BaseBean {
    public static final String TABLENAME = "supply_goods_detail";

    /**
     * Each constant is the column name its field maps to. Changing a value renames that column, so
     * a database created under the old name no longer matches this class.
     */
    public static final String ID = "id";
    public static final String SUPPLY_GOODS_NO = "supplyGoodsNo";
    public static final String SUPPLY_GOODS_COUNT = "supplyGoodsCount";
    public static final String SUPPLY_GOODS_NOTIFY_COUNT = "supplyGoodsNotifyCount";
    public static final String SIZE_NO = "sizeNo";
    public static final String CU_WEI = "cuWei";
    public static final String GOODS_ITEM_CODE = "goodsItemCode";
    public static final String GOODS_ITEM_NAME = "goodsItemName";
    public static final String GOODS_ITEM_NO = "goodsItemNo";
    public static final String GOODS_BRAND_NO = "goodsBrandNo";
    public static final String GOODS_BRAND_NAME = "goodsBrandName";
    public static final String GOODS_SKU_NO = "goodsSkuNo";
    public static final String GOODS_COLOR_NO = "goodsColorNo";
    public static final String GOODS_COLOR_NAME = "goodsColorName";
    public static final String GOODS_SIZE_KIND = "goodsSizeKind";
    public static final String GOODS_CATEGORY_NO = "goodsCategoryNo";
    public static final String GOODS_STYLE_NO = "goodsStyleNo";
    public static final String GOODS_STOCK = "goodsStock";
    public static final String UUID = "uuid";

    /**
     * The database assigns this key when the row is inserted. Because the field is transient, Gson
     * skips it, so JSON never sets or carries the local row id.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private transient long id;

    /**
     * A required column: ORMLite rejects a row whose supplyGoodsNo is null, and the value comes
     * from the JSON key billNo. The same column name is unique in supply_goods_list, but nothing
     * here stops many detail rows from sharing it.
     */
    @DatabaseField(columnName = SUPPLY_GOODS_NO, canBeNull = false)
    @SerializedName("billNo")
    private String supplyGoodsNo;
    /**
     * The counts are primitive ints. If the JSON omits qty, noticeQty or availableQty, the field
     * stays 0 rather than null, and 0 is what gets stored.
     */
    @DatabaseField(columnName = SUPPLY_GOODS_COUNT)
    @SerializedName("qty")
    private int supplyGoodsCount;
    @SerializedName("noticeQty")
    @DatabaseField(columnName = SUPPLY_GOODS_NOTIFY_COUNT)
    private int supplyGoodsNotifyCount;
    @DatabaseField(columnName = SIZE_NO)
    @SerializedName("sizeNo")
    private String sizeNo;
    @DatabaseField(columnName = CU_WEI)
    @SerializedName("storage")
    private String cuWei;
    @DatabaseField(columnName = GOODS_ITEM_CODE)
    @SerializedName("itemCode")
    private String goodsItemCode;

    @DatabaseField(columnName = GOODS_ITEM_NAME)
    @SerializedName("itemName")
    private String goodsItemName;
    @DatabaseField(columnName = GOODS_ITEM_NO)
    @SerializedName("itemNo")
    private String goodsItemNo;
    @DatabaseField(columnName = GOODS_BRAND_NO)
    @SerializedName("brandNo")
    private String goodsBrandNo;
    @DatabaseField(columnName = GOODS_BRAND_NAME)
    @SerializedName("brandName")
    private String goodsBrandName;
    @DatabaseField(columnName = GOODS_SKU_NO)
    @SerializedName("skuNo")
    private String goodsSkuNo;
    @DatabaseField(columnName = GOODS_COLOR_NO)
    @SerializedName("colorNo")
    private String goodsColorNo;
    @DatabaseField(columnName = GOODS_COLOR_NAME)
    @SerializedName("colorName")
    private String goodsColorName;
    @DatabaseField(columnName = GOODS_SIZE_KIND)
    @SerializedName("sizeKind")
    private String goodsSizeKind;
    @DatabaseField(columnName = GOODS_CATEGORY_NO)
    @SerializedName("categoryNo")
    private String goodsCategoryNo;
    @DatabaseField(columnName = GOODS_STYLE_NO)
    @SerializedName("styleNo")
    private String goodsStyleNo;
    @DatabaseField(columnName = GOODS_STOCK)
    @SerializedName("availableQty")
    private int goodsStock;

    /**
     * The JSON key id lands here in uuid, not in the id field above. getId() returns the local row
     * key and getUuid() returns the identifier parsed from JSON.
     */
    @SerializedName("id")
    @DatabaseField(columnName = UUID)
    private String uuid;

    private boolean isSelected;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads, and Gson uses one when
     * it exists. Keep it even though nothing here calls it.
     */
    public SupplyGoodsDetailDto() {
    }

    /**
     * Copies every argument as given, with no null or range checks. Many adjacent parameters are
     * Strings, so arguments passed in the wrong order still compile.
     */
    public SupplyGoodsDetailDto(long id, String supplyGoodsNo, int supplyGoodsCount, int supplyGoodsNotifyCount,
                                String sizeNo, String cuWei, String goodsItemCode, String goodsItemName,
                                String goodsItemNo, String goodsBrandNo, String goodsBrandName, String goodsSkuNo,
                                String goodsColorNo, String goodsColorName, String goodsSizeKind, String goodsCategoryNo,
                                String goodsStyleNo, int goodsStock, String uuid, boolean isSelected) {
        this.id = id;
        this.supplyGoodsNo = supplyGoodsNo;
        this.supplyGoodsCount = supplyGoodsCount;
        this.supplyGoodsNotifyCount = supplyGoodsNotifyCount;
        this.sizeNo = sizeNo;
        this.cuWei = cuWei;
        this.goodsItemCode = goodsItemCode;
        this.goodsItemName = goodsItemName;
        this.goodsItemNo = goodsItemNo;
        this.goodsBrandNo = goodsBrandNo;
        this.goodsBrandName = goodsBrandName;
        this.goodsSkuNo = goodsSkuNo;
        this.goodsColorNo = goodsColorNo;
        this.goodsColorName = goodsColorName;
        this.goodsSizeKind = goodsSizeKind;
        this.goodsCategoryNo = goodsCategoryNo;
        this.goodsStyleNo = goodsStyleNo;
        this.goodsStock = goodsStock;
        this.uuid = uuid;
        this.isSelected = isSelected;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getSupplyGoodsNotifyCount() {
        return supplyGoodsNotifyCount;
    }

    public void setSupplyGoodsNotifyCount(int supplyGoodsNotifyCount) {
        this.supplyGoodsNotifyCount = supplyGoodsNotifyCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only the in-memory flag; no column receives it.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getGoodsStock() {
        return goodsStock;
    }

    public void setGoodsStock(int goodsStock) {
        this.goodsStock = goodsStock;
    }

    public String getGoodsItemName() {
        return goodsItemName;
    }

    public void setGoodsItemName(String goodsItemName) {
        this.goodsItemName = goodsItemName;
    }

    public String getGoodsItemNo() {
        return goodsItemNo;
    }

    public void setGoodsItemNo(String goodsItemNo) {
        this.goodsItemNo = goodsItemNo;
    }

    public String getGoodsBrandNo() {
        return goodsBrandNo;
    }

    public void setGoodsBrandNo(String goodsBrandNo) {
        this.goodsBrandNo = goodsBrandNo;
    }

    public String getGoodsBrandName() {
        return goodsBrandName;
    }

    public void setGoodsBrandName(String goodsBrandName) {
        this.goodsBrandName = goodsBrandName;
    }

    public String getGoodsSkuNo() {
        return goodsSkuNo;
    }

    public void setGoodsSkuNo(String goodsSkuNo) {
        this.goodsSkuNo = goodsSkuNo;
    }

    public String getGoodsColorNo() {
        return goodsColorNo;
    }

    public void setGoodsColorNo(String goodsColorNo) {
        this.goodsColorNo = goodsColorNo;
    }

    public String getGoodsColorName() {
        return goodsColorName;
    }

    public void setGoodsColorName(String goodsColorName) {
        this.goodsColorName = goodsColorName;
    }

    public String getGoodsSizeKind() {
        return goodsSizeKind;
    }

    public void setGoodsSizeKind(String goodsSizeKind) {
        this.goodsSizeKind = goodsSizeKind;
    }

    public String getGoodsCategoryNo() {
        return goodsCategoryNo;
    }

    public void setGoodsCategoryNo(String goodsCategoryNo) {
        this.goodsCategoryNo = goodsCategoryNo;
    }

    public String getGoodsStyleNo() {
        return goodsStyleNo;
    }

    public void setGoodsStyleNo(String goodsStyleNo) {
        this.goodsStyleNo = goodsStyleNo;
    }

    /**
     * Returns the database key. It is 0 until ORMLite inserts the row and fills it in, and it
     * stays 0 after a Gson parse because the field is transient.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSupplyGoodsNo() {
        return supplyGoodsNo;
    }

    public void setSupplyGoodsNo(String supplyGoodsNo) {
        this.supplyGoodsNo = supplyGoodsNo;
    }

    public int getSupplyGoodsCount() {
        return supplyGoodsCount;
    }

    /**
     * Accepts any int, including negatives. Nothing here compares it with supplyGoodsNotifyCount
     * or goodsStock.
     */
    public void setSupplyGoodsCount(int supplyGoodsCount) {
        this.supplyGoodsCount = supplyGoodsCount;
    }

    public String getSizeNo() {
        return sizeNo;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public String getCuWei() {
        return cuWei;
    }

    public void setCuWei(String cuWei) {
        this.cuWei = cuWei;
    }

    public String getGoodsItemCode() {
        return goodsItemCode;
    }

    public void setGoodsItemCode(String goodsItemCode) {
        this.goodsItemCode = goodsItemCode;
    }

}
