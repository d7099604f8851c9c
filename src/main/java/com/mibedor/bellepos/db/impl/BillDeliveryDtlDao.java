/*
 * Reads and changes delivery-detail rows (BillDeliveryDtl, table billdelivery_wait_detail) keyed
 * by bill number, box number, item, size and brand. It also counts and lists the boxes of a bill
 * and resets check quantities. Every query runs through the inherited mRawDao built by
 * BaseDaoImpl. Most methods catch SQLException, print it and return a default: null, 0 or a
 * possibly partial list. The two checkQty reset methods instead pass the exception on to the
 * caller. Callers obtain one shared instance through getInstance; queryBrandNo also reads the
 * ShopBrand table through a Dao it fetches on first use.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.db.BaseDaoImpl;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillDeliveryDtlDao extends BaseDaoImpl<BillDeliveryDtl, Integer> {
	/**
	 * Shared instance; volatile so the double-checked null test in getInstance never sees a
	 * half-built object.
	 */
	private static volatile BillDeliveryDtlDao instance = null;
	/**
	 * Filled lazily by queryBrandNo on its first call, then reused for the life of the singleton.
	 */
	private Dao<ShopBrand, Integer> shopBrandDao;

	public BillDeliveryDtlDao(Context context) {
		super(context, BillDeliveryDtl.class);
	}

	/**
	 * Double-checked locking: only the first caller's Context builds the instance, and Contexts
	 * passed on later calls are ignored.
	 */
	public static BillDeliveryDtlDao getInstance(Context context) {
		if (instance == null) {
			synchronized (BillDeliveryDtlDao.class) {
				if (instance == null) {
					instance = new BillDeliveryDtlDao(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void clear() {
		// Empties the whole detail table through the shared manager, whatever the bill.
		mDaoManager.clearAll("billdelivery_wait_detail");
	}

	@Override
	public void createOrUpdate(BillDeliveryDtl bean) {
		try {
			mRawDao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Filters on billNo only; the result is null if the query throws.
	 */
	public List<BillDeliveryDtl> queryByBillNoAndStatus(String billNo) {
		List<BillDeliveryDtl> list = null;
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().where();
			list = where.eq("billNo", billNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the first row in the box, so with several items in one box it is one arbitrary line
	 * of that box.
	 */
	public BillDeliveryDtl queryByBoxNo(String boxNo) {
		BillDeliveryDtl billDeliveryDtl = null;
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().where();
			billDeliveryDtl = where.eq("boxNo", boxNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billDeliveryDtl;
	}
	

	/**
	 * Groups over the whole table without a bill filter, so each distinct brandName yields one
	 * representative row.
	 */
	public List<BillDeliveryDtl> queryByBrandName() {
		List<BillDeliveryDtl> list = null;
		try {
			QueryBuilder<BillDeliveryDtl, Integer> raw = mRawDao.queryBuilder();
			raw.groupBy("brandName");
			list = raw.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public BillDeliveryDtl queryByBillNoBrandName(String billNo,String brandName) {
		BillDeliveryDtl list = null;
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().where();
			list = where.eq("billNo", billNo).and().eq("brandName", brandName).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * The ascending itemCode ordering is set on the builder before the where clause; both end up
	 * in the same SELECT.
	 */
	public List<BillDeliveryDtl> queryByBillNoSortByItemCode(String billNo) {
		List<BillDeliveryDtl> list = null;
		try {
			QueryBuilder<BillDeliveryDtl, Integer> raw = mRawDao.queryBuilder();
			raw.orderBy("itemCode" , true);
			Where<BillDeliveryDtl, Integer> where = raw.where();
			list = where.eq("billNo", billNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<BillDeliveryDtl> queryByBillNoAndBoxNo(String billNo, String boxNo) {
		List<BillDeliveryDtl> list = null;
		try {
			QueryBuilder<BillDeliveryDtl, Integer> raw = mRawDao.queryBuilder();
			raw.orderBy("itemCode" , true);
			Where<BillDeliveryDtl, Integer> where = raw.where();
			list = where.eq("billNo", billNo).and().eq("boxNo", boxNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public BillDeliveryDtl queryAllByBillNo(String billNo) {
		BillDeliveryDtl  billDelivery=null;
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().where();
			billDelivery = where.eq("billNo", billNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billDelivery;
	}

	/**
	 * LIKE with wildcards on both sides matches billNo as a substring, so "12" also returns rows
	 * of bill "A123"; results are sorted by boxNo.
	 */
	public List<BillDeliveryDtl> getDeliveryDtlBybillNo(String billNo) {
		List<BillDeliveryDtl> deliveryList = null;
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().orderBy("boxNo", true).where();
			deliveryList = where.like("billNo", "%" + billNo + "%").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deliveryList;
	}

	public void DeleteByBillNo(String billNo) {
		try {
			DeleteBuilder<BillDeliveryDtl, Integer> deleteBuilder = mRawDao.deleteBuilder();
			deleteBuilder.where().eq("billNo", billNo);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void DeleteByBillNoAndSendOutQty(String billNo) {
		try {
			// Raw SQLite statement; it removes only lines of this bill that were never sent out,
			// where sendOutQty is NULL or the text '0'.
			String sql = "DELETE FROM billdelivery_wait_detail WHERE (sendOutQty ISNULL OR sendOutQty='0') AND billNo=?";
			mRawDao.executeRaw(sql, billNo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All four conditions are ANDed, and only the first match is returned; it is null when nothing
	 * matches or the query fails.
	 */
	public BillDeliveryDtl queryByBillNoAndSizeNoAndStatus(String billNo, String itemCode, String sizeNo, int status) {
		BillDeliveryDtl billDeliveryDtl = null;
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().where();
			billDeliveryDtl = where.eq("billNo", billNo).and().eq("itemCode", itemCode).and().eq("sizeNo", sizeNo).and()
					.eq("status", status).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billDeliveryDtl;
	}

	public BillDeliveryDtl queryByBillNoAndItemNoAndSizeNo(String billNo, String itemNo, String sizeNo) {
		BillDeliveryDtl billDeliveryDtl = null;
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().where();
			billDeliveryDtl = where.eq("billNo", billNo).and().eq("itemNo", itemNo).and().eq("sizeNo", sizeNo)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billDeliveryDtl;
	}

	public int getBillDeliveryBoxSum(String billNo) {
		int sum = 0;
		try {
			// Grouping by boxNo after filtering out checkQty = 0 makes the list size the number of
			// boxes with at least one checked line. For example, rows A(2), A(0), B(1) give groups
			// A and B, so the result is 2.
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().groupBy("boxNo").where();
			List<BillDeliveryDtl> list = where.eq("billNo", billNo).and().ne("checkQty", 0).query();
			sum = list.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sum;
	}

	public List<String> getBillDeliveryBoxSumZero(String billNo) {
		List<String> list = new ArrayList<String>();
		try {
			// Selecting just the boxNo column with GROUP BY yields one raw String[] per distinct
			// box, and index 0 holds the box number.
			GenericRawResults<String[]> rawResults = mRawDao.queryBuilder().selectColumns("boxNo").groupBy("boxNo").where()
					.eq("billNo", billNo).queryRaw();
			List<String[]> results = rawResults.getResults();
			for (String[] resultArray : results) {
				list.add(resultArray[0]);
			}
			// Raw results hold an open cursor and must be closed after reading.
			rawResults.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sums getCheckQty over every line of one box in Java; it stays 0 when the box has no lines or
	 * the query fails.
	 */
	public int getBillDeliveryBoxCheckQty(String billNo, String BoxNo) {
		int count = 0;
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().where();
			List<BillDeliveryDtl> checkQty = where.eq("billNo", billNo).and().eq("boxNo", BoxNo).query();
			for (BillDeliveryDtl billDeliveryDtl : checkQty) {
				count = count + billDeliveryDtl.getCheckQty();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public List<BillDeliveryDtl> getBillDeliveryBoxDtl(String billNo) {
		List<BillDeliveryDtl> billList = null;
		try {
			// One representative row per box of the bill, used as a per-box header list.
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().groupBy("boxNo").where();
			billList = where.eq("billNo", billNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billList;
	}

	/**
	 * Same query as getBillDeliveryBoxSumZero, but here a SQLException yields null instead of the
	 * partly filled list.
	 */
	public List<String> getBillDeliveryBox(String billNo) {
		List<String> list = null;
		list = new ArrayList<String>();
		try {
			GenericRawResults<String[]> rawResults = mRawDao.queryBuilder().selectColumns("boxNo").groupBy("boxNo").where()
					.eq("billNo", billNo).queryRaw();
			List<String[]> results = rawResults.getResults();
			for (String[] resultArray : results) {
				list.add(resultArray[0]);
			}
			rawResults.close();
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	public List<BillDeliveryDtl> getBillDeliveryDtlByBillNoandBoxStr(String billNo, String boxNoStr) {
		List<BillDeliveryDtl> list = null;
		// Splits before the try, so a null boxNoStr throws NullPointerException to the caller.
		// Input "A1,A2" becomes IN ('A1','A2') on boxNo.
		String[] split = boxNoStr.split(",");
		try {
			Where<BillDeliveryDtl, Integer> where = mRawDao.queryBuilder().where();
			list = where.eq("billNo", billNo).and().in("boxNo", (Object[]) split).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String queryByBillNoByBrandNo(String billNo) {
		String distributionCnt = null;
		StringBuffer BrandNos = new StringBuffer();
		try {
			GenericRawResults<String[]> rawResults = mRawDao.queryBuilder().selectColumns("brandNo").groupBy("brandNo").where()
					.eq("billNo", billNo).queryRaw();

			List<String[]> results = rawResults.getResults();
			for (String[] resultArray : results) {
				// Each distinct brand number is followed by a comma, so brands B1 and B2 give
				// "B1,B2," with a trailing comma; no rows gives "".
				BrandNos.append(resultArray[0] + ",");
		}
			rawResults.close();
			// Only set after the cursor is read and closed, so a SQLException leaves the result
			// null.
			distributionCnt = BrandNos.toString();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return distributionCnt;
	}

	/**
	 * Lists the distinct bill numbers that contain the given box, letting a scanned box be traced
	 * back to its bills.
	 */
	public List<String> queryByBoxNos(String boxNo) {
		List<String> list = new ArrayList<String>();
		try {
			GenericRawResults<String[]> rawResults = mRawDao.queryBuilder().selectColumns("billNo").groupBy("billNo").where()
					.eq("boxNo", boxNo).queryRaw();

			List<String[]> results = rawResults.getResults();
			for (String[] resultArray : results) {
				list.add(resultArray[0]);
			}
			rawResults.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Collects distinct brand numbers that the ShopBrand table links to this shop and order unit.
	 * Each brand is stored as both key and value, so callers can test membership with containsKey
	 * or get.
	 */
	public Map<String, String> queryBrandNo(Context context, String ShopNo, String orderUnitNo) {
		if (shopBrandDao == null) {
			shopBrandDao = DbManager.getInstance(context).getDao(ShopBrand.class);
		}
		Map<String, String> brandNoMap = new HashMap<String, String>();
		try {
			GenericRawResults<String[]> rawResults = shopBrandDao.queryBuilder().selectColumns("brandNo").groupBy("brandNo").where()
					.eq("shopNo", ShopNo).and().eq("orderUnitNo", orderUnitNo).queryRaw();
			List<String[]> results = rawResults.getResults();
			for (String[] resultArray : results) {
				brandNoMap.put(resultArray[0], resultArray[0]);
			}
			rawResults.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return brandNoMap;
	}

	public void update(BillDeliveryDtl billDeliveryDtl) {
		try {
			mRawDao.update(billDeliveryDtl);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(BillDeliveryDtl billDeliveryDtl) {
		try {
			mRawDao.delete(billDeliveryDtl);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other methods, this throws SQLException, so the caller decides how a failed reset
	 * is handled.
	 */
	public void setAllZeroByBillNo(String billNo) throws SQLException {
		UpdateBuilder<BillDeliveryDtl, Integer> updateBuilder = mRawDao.updateBuilder();
		// Sets checkQty to 0 on every line of the bill in a single UPDATE statement.
		updateBuilder.updateColumnValue("checkQty", 0).where().eq("billNo", billNo);
		updateBuilder.update();
	}
	
	public void setAllZeroByBillNoAndBoxNo(String billNo, String boxNo) throws SQLException {
		UpdateBuilder<BillDeliveryDtl, Integer> updateBuilder = mRawDao.updateBuilder();
		// Narrows the same reset to one box of the bill.
		updateBuilder.updateColumnValue("checkQty", 0).where().eq("billNo", billNo).and().eq("boxNo", boxNo);
		updateBuilder.update();
	}
	

}
