/*
 * Maps menu module codes, which are eight-digit strings, to drawable icon ids for four menu areas.
 * The leading digits of a code set its area: 5501 for sales, 5502 for goods, 5503 for members and
 * 5504 for reports. Each lookup method tests its own area's constants by calling equals on the
 * constant, so a null code matches nothing and falls through. Any unmatched code, including one
 * from another area, returns 0 rather than a drawable. Several codes share a drawable, so an icon
 * does not identify its module.
 */
package com.mibedor.bellepos.util;

import com.mibedor.bellepos.R;

/**
 * 绑定导航根据菜单编号CODE值
 */
public class BindModuleByCode {

	/**
	 * 销售管理-销售订单
	 */
	public static final String MODULEID_SALES_ORDER = "55010001";

	/**
	 * 销售管理-分柜销售订单
	 */
	public static final String MODULEID_SALES_GROUNP = "55010002";

	/**
	 * 销售管理-全渠道销售订单
	 */
	public static final String MODULEID_SALES_LINEAR = "55010003";

	/**
	 * 销售管理-未完成订单
	 */
	public static final String MODULEID_SALES_UNFINISHED = "55010005";

	/**
	 * 销售管理-销售正单记录
	 */
	public static final String MODULEID_SALES_RECORD = "55010006";
	
	/**
	 * 销售管理-销售日报
	 */
	public static final String MODULEID_SALES_DAY = "55010007";

	/**
	 * 销售管理-零售退货
	 */
	public static final String MODULEID_SALES_RETURN = "55010004";
	
	/**
	 * 销售管理-一键开单
	 */
	public static final String MODULEID_FAST_SALES_ORDER = "55010008";

	/**
	 * 销售管理-TM销售订单
	 */
	public static final String MODULEID_TM_ORDER = "55010010";
	
	/**
	 * 销售管理-销售订单
	 */
	public static final String MODULEID_REPORT_BILL = "55010011";

	/**
	 * 销售管理-销售记录
	 */
	public static final String MODULEID_REPORT_RECORD = "55010012";

	/**
	 *  销售管理-本地印花
	 */
	public static final String MODULEID_LOCAL_STAMP = "55010013";

	/**
	 *  商品管理-价格查询
	 */
	public static final String MODULEID_PRICE_CHANGE_SEARCH = "55010014";
	/**
	 * 商品管理-转店入库
	 */
	public static final String MODULEID_GOODS_DELIVERY = "55020001";

	/**
	 * Maps to icon_goods_rollout, the same drawable used for MODULEID_GOODS_RETURN, LOCATION_EDIT,
	 * OUT and OUT_FACTORY.
	 */
	public static final String MODULEID_GOODS_SHOP2SHOP = "55020002";

	/**
	 * 商品管理-转店出库
	 */
	public static final String MODULEID_GOODS_SHOP2STORE = "55020003";

	/**
	 * 商品管理-转店出库单
	 */
	public static final String MODULEID_GOODS_TRANSFER_ORDER = "55020004";


	
	/**
	 * The goods codes continue in sequence up to 55020020; all twenty goods codes, 55020001 to
	 * 55020020, have a branch in getGoodsModuleIcon.
	 */
	public static final String MODULEID_GOODS_HANDOVER = "55020005";

	public static final String MODULEID_GOODS_INVENTORY = "55020006";

	public static final String MODULEID_GOODS_BATCH_SYNC = "55020007";

	public static final String MODULEID_GOODS_RETURN = "55020008";

	public static final String MODULEID_GOODS_TMS = "55020009";


	public static final String MODULEID_GOODS_ASN = "55020010";
	
	public static final String MODULEID_GOODS_LOCATION_QUERY = "55020011";
	
	public static final String MODULEID_GOODS_LOCATION_EDIT = "55020012";
	
	public static final String MODULEID_GOODS_REPAIR = "55020013";
	
	public static final String MODULEID_GOODS_OUT = "55020014";
	
	public static final String MODULEID_GOODS_CST = "55020015";
	
	public static final String MODULEID_GOODS_ONLINE_INVENTORY = "55020016";
	
	public static final String MODULEID_GOODS_CL_MAINTAIN = "55020017";
	
	public static final String MODULEID_GOODS_RFID_SEARCH = "55020018";
	
	public static final String MODULEID_GOODS_STORAGE_MANAGER = "55020019";
	
	/**
	 * A new goods code needs a matching branch in getGoodsModuleIcon; without one the method
	 * returns 0 for it.
	 */
	public static final String MODULEID_GOODS_OUT_FACTORY = "55020020";
	
	/**************************************报表查询*******************************************/
	/**
	 * 报表查询-营业比较
	 */
	public static final String MODULEID_REPORT_CONTRAST = "55040007";
	
	/**
	 * 报表查询-商品动态盘点
	 */
	public static final String MODULEID_REPORT_AGAIN_INVENTORY = "55040008";
	
	/**
	 * 报表查询-营业额比较
	 */
	public static final String MODULEID_REPORT_SELL_CONTRAST = "55040009";
	
	/**
	 * 报表查询-报文错误日志
	 */
	public static final String MODULEID_REPORT_MSG_ERROR = "55040010";
	
	/**
	 * 报表查询-防伪识别
	 */
	public static final String MODULEID_REPORT_ANTI_FAKE = "55040011";
	
	/**
	 * 报表查询-定价查询
	 */
	public static final String MODULEID_REPORT_PRICE_SEARCH = "55040012";
	
	/**
	 * 会员管理-会员查询
	 */
	public static final String MODULEID_VIP_MEMBER_SEARCH = "55030001";
	
	/**
     * 根据模块CODE，判断值ICON
     * @param moduleCode
     * @return
     */
    public static int getGoodsModuleIcon(String moduleCode) {
        // rv holds the default icon, returned by the ASN and REPAIR branches. It is not the
        // fallback for unknown codes, because an unmatched code reaches the final return of 0.
        int rv = R.drawable.icon_goods_getgoods;
        // Each code appears in only one branch, so branch order does not change results. For
        // example, "55020013" reaches the REPAIR branch and returns rv, while "55029999" matches
        // nothing and returns 0.
        if (MODULEID_GOODS_DELIVERY.equals(moduleCode)) {
            // 转店入库
            return R.drawable.icon_goods_getgoods;
        } else if (MODULEID_GOODS_SHOP2SHOP.equals(moduleCode)) {
            return R.drawable.icon_goods_rollout;
        } else if (MODULEID_GOODS_SHOP2STORE.equals(moduleCode)) {
            return R.drawable.icon_goods_retstore;
        }  else if (MODULEID_GOODS_TRANSFER_ORDER.equals(moduleCode)) {
            return R.drawable.icon_goods_rolloutorder;
        } else if (MODULEID_GOODS_HANDOVER.equals(moduleCode)) {
        	return R.drawable.icon_goods_takeover;
        } else if (MODULEID_GOODS_INVENTORY.equals(moduleCode)) {
            return R.drawable.icon_goods_check;
        } else if (MODULEID_GOODS_BATCH_SYNC.equals(moduleCode)) {
        	return R.drawable.icon_goods_rolloutorder;
        } else if (MODULEID_GOODS_RETURN.equals(moduleCode)) {
        	return R.drawable.icon_goods_rollout;
        } else if (MODULEID_GOODS_TMS.equals(moduleCode)) {
        	return R.drawable.icon_goods_tms;
        } else if (MODULEID_GOODS_ASN.equals(moduleCode)) {
        	// 使用默认图标
        	return rv;
        } else if (MODULEID_GOODS_LOCATION_QUERY.equals(moduleCode)) {
        	return R.drawable.icon_bill_price;
        } else if (MODULEID_GOODS_LOCATION_EDIT.equals(moduleCode)) {
        	return R.drawable.icon_goods_rollout;
        } else if (MODULEID_GOODS_REPAIR.equals(moduleCode)) {
        	// 使用默认图标
        	return rv;
        } else if (MODULEID_GOODS_OUT.equals(moduleCode)) {
        	return R.drawable.icon_goods_rollout;
        } else if (MODULEID_GOODS_CST.equals(moduleCode)) {
        	return R.drawable.icon_goods_rolloutorder;
        } else if (MODULEID_GOODS_ONLINE_INVENTORY.equals(moduleCode)) {
        	return R.drawable.icon_bill_price;
        } else if (MODULEID_GOODS_CL_MAINTAIN.equals(moduleCode)) {
        	return R.drawable.icon_goods_takeover;
        } else if (MODULEID_GOODS_RFID_SEARCH.equals(moduleCode)) {
        	return R.drawable.icon_bill_price;
        } else if (MODULEID_GOODS_STORAGE_MANAGER.equals(moduleCode)) {
        	return R.drawable.icon_goods_rolloutorder;
        } else if (MODULEID_GOODS_OUT_FACTORY.equals(moduleCode)) {
        	return R.drawable.icon_goods_rollout;
        }
        // Android resource ids are never 0, so callers can treat 0 as an unmapped code.
        return 0;
    }

    /**
     * 根据模块CODE，判断值ICON
     * @param moduleCode
     * @return
     */
    public static int getSalesModuleIcon(String moduleCode) {
    	// Here rv is icon_goods_rolloutorder, returned for REPORT_BILL and LOCAL_STAMP; UNFINISHED
    	// returns the same drawable directly.
    	int rv = R.drawable.icon_goods_rolloutorder;
    	// All thirteen sales codes have a branch. DAY, RETURN, FAST_SALES_ORDER and TM_ORDER all
    	// return icon_goods_check, while RECORD and REPORT_RECORD both return icon_goods_takeover.
    	if (MODULEID_SALES_ORDER.equals(moduleCode)) {
    		// 销售订单
    		return R.drawable.icon_goods_getgoods;
    	} else if (MODULEID_SALES_LINEAR.equals(moduleCode)) {
    		// 全渠道销售订单
    		return R.drawable.icon_goods_rollout;
    	} else if (MODULEID_SALES_GROUNP.equals(moduleCode)) {
    		// 分柜销售订单
    		return R.drawable.icon_goods_retstore;
    	}  else if (MODULEID_SALES_UNFINISHED.equals(moduleCode)) {
    		// 未完成订单
    		return R.drawable.icon_goods_rolloutorder;
    	} else if (MODULEID_SALES_RECORD.equals(moduleCode)) {
    		//销售记录
    		return R.drawable.icon_goods_takeover;
    	} else if (MODULEID_SALES_DAY.equals(moduleCode)) {
    		//销售日报
    		return R.drawable.icon_goods_check;
    	} else if (MODULEID_SALES_RETURN.equals(moduleCode)) {
    		//零售退货
    		return R.drawable.icon_goods_check;
    	}else if (MODULEID_FAST_SALES_ORDER.equals(moduleCode)) {
    		// 一键开单
    		return R.drawable.icon_goods_check;
    	}else if (MODULEID_TM_ORDER.equals(moduleCode)) {
    		// TM销售订单
    		return R.drawable.icon_goods_check;
    	}else if (MODULEID_REPORT_BILL.equals(moduleCode)) {
    		// 销售订单
    		return rv;
    	}else if (MODULEID_REPORT_RECORD.equals(moduleCode)) {
    		// 销售记录
    		return R.drawable.icon_goods_takeover;
    	}else if (MODULEID_LOCAL_STAMP.equals(moduleCode)) {
    		// 本地印花
    		return rv;
    	}else if (MODULEID_PRICE_CHANGE_SEARCH.equals(moduleCode)) {
    		// 价格查询
    		return R.drawable.icon_price_change_search;
    	}
    	// Reached only when no sales code matched, for example a goods code such as "55020001".
    	return 0;
    }

    /**
     * 根据模块CODE，判断值ICON
     * @param moduleCode
     * @return
     */
    public static int getReportModuleIcon(String moduleCode) {
    	// Here rv is icon_goods_rollout, returned for AGAIN_INVENTORY and MSG_ERROR.
    	int rv = R.drawable.icon_goods_rollout;
    	// Branches exist for CONTRAST, AGAIN_INVENTORY, SELL_CONTRAST, MSG_ERROR and PRICE_SEARCH;
    	// any other code, including other 5504 codes, returns 0.
    	if (MODULEID_REPORT_CONTRAST.equals(moduleCode)) {
    		// 营业比较
    		return R.drawable.icon_goods_getgoods;
    	} else if (MODULEID_REPORT_AGAIN_INVENTORY.equals(moduleCode)) {
    		// 商品动态盘点
    		return rv;
    	}  else if (MODULEID_REPORT_SELL_CONTRAST.equals(moduleCode)) {
    		// 营业额比较
    		return R.drawable.icon_goods_retstore;
    	}  else if (MODULEID_REPORT_MSG_ERROR.equals(moduleCode)) {
    		// 报文错误日志
    		return rv;
    	}  else if (MODULEID_REPORT_PRICE_SEARCH.equals(moduleCode)) {
    		// 定价查询
    		return R.drawable.icon_bill_price;
    	}
    	return 0;
    }
    
    /**
     * 根据模块CODE，判断值ICON
     * @param moduleCode
     * @return
     */
    public static int getMemberModuleIcon(String moduleCode) {
    	// rv starts at 0 and changes only for the member search code, which gives the same
    	// 0-for-unknown result as the other lookups through a single return.
    	int rv = 0;
    	if (MODULEID_VIP_MEMBER_SEARCH.equals(moduleCode)) {
    		// 平台CRM会员查询
    		rv = R.drawable.icon_vipsearch;
    	}
    	return rv;
    }
}
