/*
 * Reads, writes and deletes return-goods detail rows (BillDeliveryReturnDtl, integer key) through
 * the raw ORMLite DAO inherited from BaseDaoImpl, normally reached through getInstance, which
 * keeps one shared instance. Lookups select by bill number combined with item code, item number,
 * size, SKU, box or status columns. Each method catches SQLException and prints it; lookups then
 * return null, and writes and deletes simply do nothing.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.db.BaseDaoImpl;

import java.sql.SQLException;
import java.util.List;

public class BillDeliveryReturnDtlDao extends BaseDaoImpl<BillDeliveryReturnDtl, Integer> {
	
	private static final String TAG = BillDeliveryReturnDtlDao.class.getSimpleName();
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built object; the
	 * Context given on the first call is the one every later caller shares.
	 */
	private static volatile BillDeliveryReturnDtlDao instance = null;
	private Context mContext;
	
	public BillDeliveryReturnDtlDao(Context context) {
		super(context, BillDeliveryReturnDtl.class);
		this.mContext = context;
	}
	
	public static BillDeliveryReturnDtlDao getInstance(Context context) {
		if (instance == null) {
			synchronized (BillDeliveryReturnDtlDao.class) {
				if (instance == null) {
					instance = new BillDeliveryReturnDtlDao(context);
				}
			}
		}

		return instance;
	}
	
	public List<BillDeliveryReturnDtl> queryByBillNo(String billNo) {
		List<BillDeliveryReturnDtl> list = null;
		try {
			// Rows of the bill sorted by itemCode ascending, or null if the query throws.
			list = mRawDao.queryBuilder().orderBy("itemCode",true)
					.where().eq("billNo", billNo)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@Override
	public void clear() {
		// Empties the table by its name through the shared DaoManager rather than through mRawDao.
		mDaoManager.clearAll("billdeliveryreturn_wait_dtl");
	}
	
	@Override
	public void createOrUpdate(BillDeliveryReturnDtl bean) {
		try {
			mRawDao.createOrUpdate(bean);
		} catch (SQLException e) {
			Logger.i(TAG, "error", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 根据条码+尺寸删除
	 * 
	 * @param billNo
	 * @param itemCode
	 * @param sizeNo
	 * @param boxNo
	 */
	public void deleteByItemCodeAndSize(String billNo, String itemCode, String sizeNo,String boxNo) {
		DeleteBuilder<BillDeliveryReturnDtl, Integer> db = mRawDao.deleteBuilder();
		BillDeliveryReturnDtl detailDb;
		try {
			// The existence check matches bill, item code and size only, while the delete also
			// requires boxNo, so only rows in that box are removed, and none if the item sits only
			// in other boxes.
			detailDb = queryByBillNoAndItemCodeAndStatusAndSizeNo(billNo, itemCode, sizeNo);
			if (detailDb != null) {
				Logger.i(TAG, "deleteByItemCodeAndSize --itemCode = " + itemCode + " sizeNo = " + sizeNo);
				db.where().eq("billNo", billNo).and().eq("itemCode", itemCode).and().eq("sizeNo", sizeNo)
						.and().eq("boxNo", boxNo);
				db.delete();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public BillDeliveryReturnDtl queryByBillNoAndItemCodeAndStatusAndSizeNo(String billNo, String itemCode,
			String sizeNo) {
		BillDeliveryReturnDtl detailDb = null;
		try {
			// Filters on bill, item code and size only, with no status column; returns the first
			// match, or null when none exists or the query throws.
			detailDb = mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("itemCode", itemCode).and()
					.eq("sizeNo", sizeNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return detailDb;
	}

	
	public BillDeliveryReturnDtl queryByBillNoAndItemNoAndStatusAndSizeNo(String billNo, String itemNo,
			String sizeNo) {
		BillDeliveryReturnDtl detailDb = null;
		try {
			// Same lookup as the one above, but on the itemNo column instead of itemCode.
			detailDb = mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("itemNo", itemNo).and()
					.eq("sizeNo", sizeNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return detailDb;
	}
	
	
	
	public void update(BillDeliveryReturnDtl bean) {
		try {
			mRawDao.update(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据单据SKU数据
	 * 
	 * @param billNo
	 * @param SkuNo
	 * @param boxNo
	 */
	public BillDeliveryReturnDtl queryBySkuNoAndBoxNo(String billNo, String SkuNo,String boxNo) {
		BillDeliveryReturnDtl db = null ; 
		try {
			// First row of the bill with this SKU in this box, or null.
			db =  mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("skuNo", SkuNo).and().eq("boxNo", boxNo).queryForFirst() ; 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return db ; 
	}
	
	
	public void deleteById(String id) {
		try {
			DeleteBuilder<BillDeliveryReturnDtl, Integer> db = mRawDao.deleteBuilder();
			// Removes every row whose id column equals the given string; no match deletes nothing.
			db.where().eq("id", id);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除单据明细
	 * 
	 * @param inBillNo
	 */
	public void deleteDetailDtl(String inBillNo) {

		try {
			DeleteBuilder<BillDeliveryReturnDtl, Integer> builde = mRawDao.deleteBuilder();
			// Removes all detail rows of the bill, whatever their box or size.
			builde.where().eq("billNo", inBillNo);
			builde.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public List<BillDeliveryReturnDtl> queryByBillNoAndStatusAndDetailStatus(String billNo, int status, int detailStatus) {
		List<BillDeliveryReturnDtl> list = null;
		try {
			// All three conditions must hold; the detail status column is spelled detailstatus.
			list = mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("status", status).and().eq("detailstatus", detailStatus).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	
}
