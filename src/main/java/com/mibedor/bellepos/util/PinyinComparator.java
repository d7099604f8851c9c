/*
 * Orders SupplyGoodsDetailDto items by getCuWei: equal keys tie, "@" sorts before all other keys,
 * "#" sorts after them, and other keys compare lexicographically.
 */
package com.mibedor.bellepos.util;

import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;

import java.util.Comparator;

/**
 * 对象比较余编曲类
 *
 */
public class PinyinComparator implements Comparator<SupplyGoodsDetailDto> {

	public int compare(SupplyGoodsDetailDto o1, SupplyGoodsDetailDto o2) {
		if (o1.getCuWei().equals(o2.getCuWei())) {
			return 0;
		}
		if (o1.getCuWei().equals("@")
				|| o2.getCuWei().equals("#")) {
			return -1;
		} else if (o1.getCuWei().equals("#")
				|| o2.getCuWei().equals("@")) {
			return 1;
		} else {
			return o1.getCuWei().compareTo(o2.getCuWei());
		}
	}

}
