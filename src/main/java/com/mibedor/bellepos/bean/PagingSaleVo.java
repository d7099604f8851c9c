package com.mibedor.bellepos.bean;

import java.util.List;

/**
 * Offline-sale master-data reply: a top-level {list}.
 */
public class PagingSaleVo<T> {

	private List<T> list;

	public List<T> getList() {
		return list;
	}
}
