package com.mibedor.bellepos.adapter;

import android.content.Context;

import com.mibedor.bellepos.util.BindModuleByCode;

/**
 * Report module list: the member list with the report module icons.
 */
public class ReportListAdapter extends MemberListAdapter {

	public ReportListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getModuleIcon(String moduleCode) {
		return BindModuleByCode.getReportModuleIcon(moduleCode);
	}
}
