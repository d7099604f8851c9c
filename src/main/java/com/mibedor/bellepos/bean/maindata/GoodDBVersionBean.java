package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite maps this class to table main_goods_version. The constants below are its column names,
 * so renaming one points the field at a different column.
 */
@DatabaseTable(tableName="main_goods_version")
public class GoodDBVersionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String ID = "id";
	
	public static final String VERSION = "Version";
	
	public static final String SYNC_GOODS_DATE = "SyncGoodsDate";
	
    /**
     * generatedId lets the database assign the id on insert, so a row that has not been saved yet
     * has a null id.
     */
    @DatabaseField(generatedId=true,columnName=ID)
	private Integer Id;
    
	@DatabaseField(columnName=VERSION)
	private String Version;
	
	@DatabaseField(columnName=SYNC_GOODS_DATE)
	private String SyncGoodsDate;
	
	

	/**
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return Id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		Id = id;
	}

	/**
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return Version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		Version = version;
	}
	/**
	 * 
	 * @return the syncGoodsDate
	 */
	public String getSyncGoodsDate() {
		return SyncGoodsDate;
	}
	/**
	 * @param syncGoodsDate the syncGoodsDate to set
	 */
	public void setSyncGoodsDate(String syncGoodsDate) {
		SyncGoodsDate = syncGoodsDate;
	}
	 

}
