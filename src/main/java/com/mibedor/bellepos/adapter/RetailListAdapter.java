package com.mibedor.bellepos.adapter;

import android.content.Context;

import com.mibedor.bellepos.util.BindModuleByCode;

/**
 * Goods (stock) module list: the member list with the goods module icons.
 */
public class RetailListAdapter extends MemberListAdapter {

	public RetailListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getModuleIcon(String moduleCode) {
		return BindModuleByCode.getGoodsModuleIcon(moduleCode);
	}
}
