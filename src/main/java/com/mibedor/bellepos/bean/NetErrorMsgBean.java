/*
 * Records a network error against a bill in the ORMLite table msg_net_error. Each row keeps the
 * first and last messages seen, the module that raised the error, who created and last changed the
 * row and when, and a connection count. Every field is mapped to a column, so a row read back
 * restores the whole object.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 网络异常信息
 * 
 */
@DatabaseTable(tableName = NetErrorMsgBean.TABLE_NAME)
public class NetErrorMsgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "msg_net_error";
	
	public static final String ID = "id";
	public static final String BILL_NO = "billNo";
	public static final String MODULE_NAME = "moduleName";
	public static final String MODULE_NO = "moduleNo";
	public static final String MESSAGE_FIRST = "messageFirst";
	public static final String MESSAGE_LAST = "messageLast";
	public static final String CREATE_TIME = "createTime";
	public static final String MODIFI_TIME = "modifiTime";
	public static final String CREATE_USER = "createUser";
	public static final String MODIFI_USER = "modifiUser";
	public static final String CONNECT_COUNT = "connectCount";

	/**
	 * The database assigns this on create, so leave it null for a new row.
	 */
	@DatabaseField(columnName = ID, generatedId = true)
	private Integer id;

	/**
	 * Indexed for lookups by bill number but not unique, so several rows may share one bill.
	 * Callers that want one row per bill must check before inserting.
	 */
	@DatabaseField(columnName = BILL_NO, index = true)
	private String billNo;
	
	@DatabaseField(columnName = MODULE_NAME)
	private String moduleName;

	@DatabaseField(columnName = MODULE_NO)
	private String moduleNo;
	
	/**
	 * Only the setters change these two texts; nothing here copies messageLast into messageFirst,
	 * so callers decide which error is kept as the first.
	 */
	@DatabaseField(columnName = MESSAGE_FIRST)
	private String messageFirst;
	
	@DatabaseField(columnName = MESSAGE_LAST)
	private String messageLast;
	
	/**
	 * Boxed Long, so an unset time stays null instead of 0.
	 */
	@DatabaseField(columnName = CREATE_TIME)
	private Long createTime;
	
	@DatabaseField(columnName = MODIFI_TIME)
	private Long modifiTime;
	
	@DatabaseField(columnName = CREATE_USER)
	private String createUser;
	
	@DatabaseField(columnName = MODIFI_USER)
	private String modifiUser;
	
	/**
	 * Primitive int, so it starts at 0 rather than null; nothing in this class increments it.
	 */
	@DatabaseField(columnName = CONNECT_COUNT)
	private int connectCount;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleNo() {
		return moduleNo;
	}

	public void setModuleNo(String moduleNo) {
		this.moduleNo = moduleNo;
	}

	public String getMessageFirst() {
		return messageFirst;
	}

	public void setMessageFirst(String messageFirst) {
		this.messageFirst = messageFirst;
	}

	public String getMessageLast() {
		return messageLast;
	}

	public void setMessageLast(String messageLast) {
		this.messageLast = messageLast;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getModifiTime() {
		return modifiTime;
	}

	public void setModifiTime(Long modifiTime) {
		this.modifiTime = modifiTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getModifiUser() {
		return modifiUser;
	}

	public void setModifiUser(String modifiUser) {
		this.modifiUser = modifiUser;
	}

	public int getConnectCount() {
		return connectCount;
	}

	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}

}
