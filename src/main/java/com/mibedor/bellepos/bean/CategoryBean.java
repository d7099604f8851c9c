/*
 * Holds a category type string with a number and a name, both kept as StringBuffers.
 */
package com.mibedor.bellepos.bean;

import java.io.Serializable;

/**
 * 小类 下拉数据 
 * 
 *
 */
public class CategoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 小类类型
	 */
	private String categoryType;
	
	/**
	 * 小类编号
	 */
	private StringBuffer categoryNo;

	/**
	 * 小类名称
	 */
	private StringBuffer categoryName;

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * Returns the stored buffer itself, so appending to the result changes this bean's value; call
	 * toString on it first when that is not wanted.
	 */
	public StringBuffer getCategoryNo() {
		return categoryNo;
	}

	public void setCategoryNo(StringBuffer categoryNo) {
		this.categoryNo = categoryNo;
	}

	public StringBuffer getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(StringBuffer categoryName) {
		this.categoryName = categoryName;
	}
}
