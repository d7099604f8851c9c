package com.mibedor.bellepos.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "data" of a paged list reply: {total, list}. Some list replies name the rows "result".
 */
public class PagingDto<T> {

	@SerializedName(value = "list", alternate = {"result"})
	private List<T> list;
	private int total;

	public List<T> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}
}
