/*
 * Saves each module the user may open to the menu_module table, with its module and menu identity,
 * URL, permissions and operations. Rows are filled through the setters, and the only getters are
 * moduleCode, moduleName and menuName. The id is generated on insert, so saving the same module
 * twice stores two rows unless the table is cleared first.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.base.BaseModel;

import java.io.Serializable;

/**
 * A module the user may open (login reply authorityUserModuleDtoList), listed by menuCode.
 */
@DatabaseTable(tableName = "menu_module")
public class MenuModule implements BaseModel, Serializable {

	/**
	 * Database-generated row key with no accessor; the module's own number is kept in moduleId.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String systemId;
	@DatabaseField
	private String areaSystemId;
	@DatabaseField
	private int moduleId;
	@DatabaseField
	private String moduleCode;
	@DatabaseField
	private String moduleName;
	@DatabaseField
	private String moduleUrl;
	@DatabaseField
	private String permissions;
	@DatabaseField
	private int menuId;
	@DatabaseField
	private String menuName;
	@DatabaseField
	private String menuCode;
	@DatabaseField
	private String operations;

	/**
	 * ORMLite needs this no-argument constructor to build rows when reading.
	 */
	public MenuModule() {
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setAreaSystemId(String areaSystemId) {
		this.areaSystemId = areaSystemId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setModuleUrl(String moduleUrl) {
		this.moduleUrl = moduleUrl;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public void setOperations(String operations) {
		this.operations = operations;
	}
}
