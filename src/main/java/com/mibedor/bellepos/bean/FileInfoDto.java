/*
 * Stores download progress in the file_info table so that a download can continue where it
 * stopped. The URL is the primary key, so each URL has at most one row, and stop lives only in
 * memory.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Progress of a resumable download, one row per URL.
 */
@DatabaseTable(tableName = "file_info")
public class FileInfoDto implements Serializable {

	/**
	 * Primary key, so two entries for one URL cannot both be stored.
	 */
	@DatabaseField(id = true)
	private String url;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private long length;
	@DatabaseField
	private int finished; // bytes already written
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long modifyTime;
	@DatabaseField
	private boolean downLoading;
	/**
	 * Not a column, so it is false on every row read back from the table.
	 */
	private boolean stop;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public FileInfoDto() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setDownLoading(boolean downLoading) {
		this.downLoading = downLoading;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}
}
