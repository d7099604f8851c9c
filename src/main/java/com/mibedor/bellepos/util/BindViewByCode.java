/*
 * Maps the four parent menu codes to the fragment class that shows each menu area and to that
 * area's drawable. Both methods test the same four constants in the same order. An unknown or null
 * code gives null from getClassByCode and 0 from getDrawableByCode, so callers must check before
 * creating a fragment or loading the drawable.
 */
package com.mibedor.bellepos.util;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.fragement.MainInventoryFragment;
import com.mibedor.bellepos.fragement.MainReportFragment;
import com.mibedor.bellepos.fragement.MainSalesFragment;
import com.mibedor.bellepos.fragement.MainVipFragment;

/**
 * 根据父级菜单CODE值，绑定相应对应的fragment
 */
public class BindViewByCode {

	/**
	 * 父级菜单-销售管理
	 */
	public static final String MENUID_SALE_MANAGER = "55010000";

	/**
	 * 父级菜单-商品管理
	 */
	public static final String MENUID_PRODUCT_MANAGER = "55020000";

	/**
	 * 父级菜单-基本管理
	 */
	public static final String MENUID_QUERY_INFO = "55030000";

	/**
	 * 父级菜单-辅助管理
	 */
	public static final String MENUID_ASSIST_FUNCTION = "55040000";

	/**
	 * 根据父级菜单CODE值，绑定相应对应的fragment
	 * 
	 * @param menuCode
	 *            父级菜单CODE
	 * @return
	 */
	public static Class<?> getClassByCode(String menuCode) {
		// The branch order matches getDrawableByCode, so a code takes its fragment and drawable
		// from the same position; for example, 55030000 gives MainReportFragment and icon_vip.
		if (MENUID_SALE_MANAGER.equals(menuCode)) {
			// 销售管理
			return MainSalesFragment.class;
		} else if (MENUID_PRODUCT_MANAGER.equals(menuCode)) {
			// 商品管理
			return MainInventoryFragment.class;
		} else if (MENUID_QUERY_INFO.equals(menuCode)) {
			// 基本管理
			return MainReportFragment.class;
		} else if (MENUID_ASSIST_FUNCTION.equals(menuCode)) {
			// 辅助管理
			return MainVipFragment.class;
		}
		return null;
	}

	/**
	 * 根据父级菜单CODE,返回相应的的背景配图
	 * 
	 * @param menuCode
	 *            父级菜单CODE
	 * @return
	 */
	public static int getDrawableByCode(String menuCode) {
		if (MENUID_SALE_MANAGER.equals(menuCode)) {
			// 销售管理
			return R.drawable.icon_sale;
		} else if (MENUID_PRODUCT_MANAGER.equals(menuCode)) {
			// 商品管理
			return R.drawable.icon_inventory;
		} else if (MENUID_QUERY_INFO.equals(menuCode)) {
			// 基本管理
			return R.drawable.icon_vip;
		} else if (MENUID_ASSIST_FUNCTION.equals(menuCode)) {
			// 辅助管理
			return R.drawable.icon_report;
		}
		return 0;
	}
}
