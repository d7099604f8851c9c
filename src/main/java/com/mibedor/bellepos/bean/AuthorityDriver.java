/*
 * Maps a driver record onto the ORMLite table named by TABLE_NAME, with the login name as its
 * primary key. Only the seven fields that carry @DatabaseField are written to and read from that
 * table. The remaining profile, licence, timestamp and state fields live only in memory or in a
 * serialized copy, so an instance loaded from the database has them null. The string constants
 * also serve as the column names in the annotations, so queries built from them stay in step with
 * the schema.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 验证司机返回数据
 *
 */

@DatabaseTable(tableName = AuthorityDriver.TABLE_NAME)
public class AuthorityDriver implements Serializable {

	/**
	 * Kept fixed so that serialized copies stay readable after compatible field changes; an
	 * incompatible change, such as altering a field's type, still fails on deserialization.
	 */
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "driver";

    /**
     * Column name for driverId; despite the constant's name, this column is not the ORMLite id,
     * which is loginName.
     */
    public static final String ID = "driverId";
	
	public static final String DRIVER_NO = "driverNo";
	
	public static final String NAME = "driverName";
	
	public static final String LOGIN_NAME = "loginName";
	
	public static final String LOGIN_PWD = "loginPassword";
	
	public static final String REGION_NO = "regionNo";
	
	public static final String MANAGE_CITY_NO = "managingCityNo";
	
	@DatabaseField(columnName=ID)
	private Integer driverId;
	
	@DatabaseField(columnName=DRIVER_NO)
	private String driverNo;
	
	@DatabaseField(columnName=NAME)
	private String driverName;
	
	/**
	 * Primary key of the table, so ORMLite uses this value for lookups by id, updates and deletes.
	 * A second driver with the same login name collides with the existing row rather than adding a
	 * new one, and any update or delete keyed by id needs this field set.
	 */
	@DatabaseField(columnName = LOGIN_NAME,id=true,unique=true,index = true)
	private String loginName;
	
	@DatabaseField(columnName = LOGIN_PWD)
	private String loginPassword;
	
	/**
	 * 大区编号
	 */
	@DatabaseField(columnName=REGION_NO)
	private String regionNo;
	
	/**
	 * 管理城市编号
	 */
	@DatabaseField(columnName=MANAGE_CITY_NO)
	private String managingCityNo;
	
	/**
	 * 转运中心编号
	 */
	private String quartzcenterNo;
	
	/**
	 * 供应商编号
	 */
	private String supplierNo;
	
	/**
	 * 性别
	 */
	private String sex;
	
	/**
	 * 身份证号
	 */
	private String idcard;
	
	/**
	 * 电话号码
	 */
	private String telno;
	
	/**
	 * 地址
	 */
	private String address;
	
	/**
	 * 籍贯
	 */
	private String nativeInfo;
	
	/**
	 * 用户编号
	 */
	private String userNo;
	
	/**
	 * 驾照号码
	 */
	private String drivingLicense;
	
	/**
	 * 准驾车型
	 */
	private String classType;
	
	/**
	 * 驾驶类型
	 */
	private String driverType;
	
	/**
	 * 领证日期
	 */
	private Long issueDate;
	
	/**
	 * 有效日期
	 */
	private Long validDate;
	
	/**
	 * 有效年限
	 */
	private Long validfor;
	
	/**
	 * 上次更新密码的时间 
	 */
	private Long pwdUpdateTime;

	/**
	 * None of the time or state fields from here down is mapped to a column. The times are Long
	 * objects, so an unset value stays null rather than 0 and callers can tell a missing time from
	 * zero.
	 */
	private Long createTime;

	private Long updateTime;
	
	/**
	 * Free-form string; nothing in this class restricts its values.
	 */
	private String state;


	public String getDriverNo() {
		return driverNo;
	}

	public void setDriverNo(String driverNo) {
		this.driverNo = driverNo;
	}

	/**
	 * Boxed Integer, so this returns null when the source supplied no id.
	 */
	public Integer getDriverId() {
		return driverId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public String getRegionNo() {
		return regionNo;
	}

	public void setRegionNo(String regionNo) {
		this.regionNo = regionNo;
	}

	public String getManagingCityNo() {
		return managingCityNo;
	}

	public void setManagingCityNo(String managingCityNo) {
		this.managingCityNo = managingCityNo;
	}
	

	public String getQuartzcenterNo() {
		return quartzcenterNo;
	}

	public void setQuartzcenterNo(String quartzcenterNo) {
		this.quartzcenterNo = quartzcenterNo;
	}

	public String getSupplierNo() {
		return supplierNo;
	}

	public void setSupplierNo(String supplierNo) {
		this.supplierNo = supplierNo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getTelno() {
		return telno;
	}

	public void setTelno(String telno) {
		this.telno = telno;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNativeInfo() {
		return nativeInfo;
	}

	public void setNativeInfo(String nativeInfo) {
		this.nativeInfo = nativeInfo;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getDrivingLicense() {
		return drivingLicense;
	}

	public void setDrivingLicense(String drivingLicense) {
		this.drivingLicense = drivingLicense;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getDriverType() {
		return driverType;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	public Long getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Long issueDate) {
		this.issueDate = issueDate;
	}

	public Long getValidDate() {
		return validDate;
	}

	public void setValidDate(Long validDate) {
		this.validDate = validDate;
	}

	public Long getValidfor() {
		return validfor;
	}

	public void setValidfor(Long validfor) {
		this.validfor = validfor;
	}

	public Long getPwdUpdateTime() {
		return pwdUpdateTime;
	}

	public void setPwdUpdateTime(Long pwdUpdateTime) {
		this.pwdUpdateTime = pwdUpdateTime;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
