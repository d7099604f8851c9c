/*
 * Holds the unloading point and the goods location area for one bill, each as a number and a name,
 * with plain accessors and no logic.
 */
package com.mibedor.bellepos.bean.transfer;

import com.mibedor.bellepos.bean.BaseBean;

public class TmsLocation extends BaseBean{
	
	private String billNo;//单据编号
	
	private String unloadPointNo;//卸货点编号
	
	private String unloadPointName;//卸货点名称
	
	/**
	 * Each number has its own name field. Setting one does not update the other, so the two are
	 * set separately.
	 */
	private String locateAreaNo;//商品定位标记
	
	private String locateAreaName;//商品定位标记名称
	

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getUnloadPointNo() {
		return unloadPointNo;
	}

	public void setUnloadPointNo(String unloadPointNo) {
		this.unloadPointNo = unloadPointNo;
	}

	public String getUnloadPointName() {
		return unloadPointName;
	}

	public void setUnloadPointName(String unloadPointName) {
		this.unloadPointName = unloadPointName;
	}

	public String getLocateAreaNo() {
		return locateAreaNo;
	}

	public void setLocateAreaNo(String locateAreaNo) {
		this.locateAreaNo = locateAreaNo;
	}

	public String getLocateAreaName() {
		return locateAreaName;
	}

	public void setLocateAreaName(String locateAreaName) {
		this.locateAreaName = locateAreaName;
	}

}
