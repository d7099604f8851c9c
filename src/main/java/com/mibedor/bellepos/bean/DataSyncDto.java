package com.mibedor.bellepos.bean;

import java.util.List;

/**
 * "data" of an incremental master-data reply: one page of rows after lastTimeSeq.
 */
public class DataSyncDto<T> {

	private List<T> result;
	private int totalCount;
	private String lastSyncId; // sync mark of the last row; the next request starts after it
	private boolean hasNext;

	public List<T> getResult() {
		return result;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public String getLastSyncId() {
		return lastSyncId;
	}

	public boolean isHasNext() {
		return hasNext;
	}
}
