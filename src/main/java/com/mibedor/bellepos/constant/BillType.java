/*
 * Fixed integer codes for transfer bill types, one per route between shops, central warehouses,
 * line stores and defective stock.
 */
package com.mibedor.bellepos.constant;

public class BillType {

  public final static int LINE_STORE = 1401; // 门店直供门店
  public final static int SHOP_2_SHOP = 1317; // 店对店
  public final static int SHOP_2_STORE = 1319; // 店对中央仓
  public final static int SHOP_2_STORE_AREA = 1322; // 店对中央仓
  public final static int SHOP_2_SHOP_AREA = 1320; // 店对店(跨区)
  // 店对残
  public final static int SHOP_2_BAD = 1324;
}
