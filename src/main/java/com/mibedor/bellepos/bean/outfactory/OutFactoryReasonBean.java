/*
 * Holds one factory-return reason: its number, reason text and category. All three are plain
 * strings with no database mapping and no null-to-empty handling, so any getter can return null
 * when the value was never set.
 */
package com.mibedor.bellepos.bean.outfactory;

import com.mibedor.bellepos.bean.BaseBean;

/**
 * 出厂原因Bean
 */
public class OutFactoryReasonBean extends BaseBean {
	
	private String reasonNo;//出厂原因编号
	private String qualityReasons;//出厂原因
	private String qualityCategory;//出厂类别
	
	public String getReasonNo() {
		return reasonNo;
	}
	public void setReasonNo(String reasonNo) {
		this.reasonNo = reasonNo;
	}
	public String getQualityReasons() {
		return qualityReasons;
	}
	public void setQualityReasons(String qualityReasons) {
		this.qualityReasons = qualityReasons;
	}
	public String getQualityCategory() {
		return qualityCategory;
	}
	public void setQualityCategory(String qualityCategory) {
		this.qualityCategory = qualityCategory;
	}
	
}
