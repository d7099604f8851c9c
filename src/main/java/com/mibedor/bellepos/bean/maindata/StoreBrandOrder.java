package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The table name is a public constant so it can be referenced outside the annotation.
 */
@DatabaseTable(tableName = StoreBrandOrder.TABLE_NAME)
public class StoreBrandOrder implements Serializable {

	private static final long serialVersionUID = -8789190129220209792L;

	public static final String TABLE_NAME = "main_store_brand_order";

	public static final String ID = "id";

	public static final String STORE_NO = "storeNo";

	public static final String BRAND_NO = "brandNo";

	public static final String ORDER_UNIT_NO = "orderUnitNo";

	public static final String ORDER_UNIT_NAME = "orderUnitName";

	/**
	 * With id = true the id must be supplied before insert, because no id is generated.
	 */
	@DatabaseField(columnName = ID, id = true)
	private Integer id;

	@DatabaseField(columnName = STORE_NO)
	private String storeNo;

	@DatabaseField(columnName = BRAND_NO)
	private String brandNo;

	@DatabaseField(columnName = ORDER_UNIT_NO)
	private String orderUnitNo;

	@DatabaseField(columnName = ORDER_UNIT_NAME)
	private String orderUnitName;

	/**
	 * The stored column holds the Store's id. foreignAutoRefresh makes ORMLite load the full Store
	 * each time this row is read, which costs one extra query per row.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = Store.ID)
	private Store store;

	/**
	 * status is not stored and is 0 after a load.
	 */
	private int status;

	/**
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * 
	 * @return the orderUnitNo
	 */
	public String getOrderUnitNo() {
		return orderUnitNo;
	}

	/**
	 * 
	 * @return the store
	 */
	public Store getStore() {
		return store;
	}

	/**
	 * @param store
	 *            the store to set
	 */
	public void setStore(Store store) {
		this.store = store;
	}

	/**
	 * @param orderUnitNo
	 *            the orderUnitNo to set
	 */
	public void setOrderUnitNo(String orderUnitNo) {
		this.orderUnitNo = orderUnitNo;
	}

	/**
	 * 
	 * @return the brandNo
	 */
	public String getBrandNo() {
		return brandNo;
	}

	/**
	 * @param brandNo
	 *            the brandNo to set
	 */
	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}

	/**
	 * 
	 * @return the storeNo
	 */
	public String getStoreNo() {
		return storeNo;
	}

	/**
	 * @param storeNo
	 *            the storeNo to set
	 */
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	/**
	 * @return the orderUnitName
	 */
	public String getOrderUnitName() {
		return orderUnitName;
	}

	/**
	 * @param orderUnitName
	 *            the orderUnitName to set
	 */
	public void setOrderUnitName(String orderUnitName) {
		this.orderUnitName = orderUnitName;
	}

	private Long timeSeq;

	public Long getTimeSeq() {
		return timeSeq;
	}

	public void setTimeSeq(Long timeSeq) {
		this.timeSeq = timeSeq;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
