/*
 * Stores and looks up delivery bill headers (BillDeliveryWaitList, string key) through ORMLite,
 * normally reached through getInstance, which keeps one shared instance. List screens page through
 * headers newest first, 20 per page from a given offset, filtered by two status values, the shop,
 * optional search text over bill number and source store, and optionally a brand or box number
 * resolved against BillDeliveryDtlDao's detail table. Scan lookups read the current shop from
 * preferences and keep only bills not yet handed over. clearOverdue removes old headers together
 * with their detail rows in one transaction.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.BaseDaoImpl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BillDeliveryWaitListDao extends BaseDaoImpl<BillDeliveryWaitList, String> {

	private static final String TAG = BillDeliveryWaitListDao.class.getSimpleName();
	private Context context;
	/**
	 * Set once, when getInstance first builds the instance under the class lock; the Context
	 * passed on any later call is ignored.
	 */
	private static volatile BillDeliveryWaitListDao instance = null;

	public BillDeliveryWaitListDao(Context context) {
		super(context, BillDeliveryWaitList.class);
		this.context = context;
	}

	public static BillDeliveryWaitListDao getInstance(Context context) {
		if (instance == null) {
			synchronized (BillDeliveryWaitListDao.class) {
				if (instance == null) {
					instance = new BillDeliveryWaitListDao(context);
				}
			}
		}

		return instance;
	}

	/*
	 * 添加或修改
	 */
	@Override
	public void createOrUpdate(BillDeliveryWaitList db) {
		try {
			mRawDao.createOrUpdate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void callBatchTasks(final BillDeliveryWaitList billDeliveryWaitList) throws Exception {
		mRawDao.callBatchTasks(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// The header is always saved unchecked; the work runs inside callBatchTasks, and
				// any exception reaches the caller.
				billDeliveryWaitList.setChecked(false) ; 
				mRawDao.createOrUpdate(billDeliveryWaitList);
				return null;
			}
		});
	}
	
	public List<BillDeliveryWaitList> pagingQuery(int status1, int status2, int offset, String search,String shopNo,String brandName) {
		List<BillDeliveryWaitList> list = null;
		try {
			if (TextUtils.isEmpty(search)) {
				// ORMLite joins chained and()/or() left to right, so this reads (status1 OR
				// status2) AND shopNo, giving a page of 20 newest first starting at offset.
				list =  mRawDao.queryBuilder()
						.orderBy("createTime", false).offset(offset).limit(20).where()
						.eq("status", status1).or().eq("status", status2).and().eq("shopNo", shopNo)
						.query();
			} else {
				Where<BillDeliveryWaitList, String> where = mRawDao.queryBuilder()
						.orderBy("createTime", false).offset(offset).limit(20).where();
				
				// where.and(a, b, c) wraps the three clauses just built on this Where, giving
				// (text match) AND (status1 OR status2) AND shopNo; the search text may appear
				// anywhere in the bill number, source store name or source store number.
				list = where.and(where.like("billNo", "%" + search + "%").or()
						.like("storeNameFrom", "%" + search + "%").or().like("storeNoFrom", "%" + search + "%"),
						where.eq("status", status1).or().eq("status", status2), where.eq("shopNo", shopNo)).query();

			}
			
			// The brand is checked after paging, with one detail lookup per bill, so a page may
			// return fewer than 20 bills even when later pages still hold that brand. For example,
			// offset 20 loads bills 21 to 40; if only 3 of them have detail rows of the brand, 3
			// are returned.
			if(!TextUtils.isEmpty(brandName)){
				BillDeliveryDtlDao billDeliveryDtlDao = BillDeliveryDtlDao.getInstance(context);
			
				List<BillDeliveryWaitList> tempList = new ArrayList<BillDeliveryWaitList>();
				for (BillDeliveryWaitList billDeliveryWaitList : list) {
					String billNo = billDeliveryWaitList.getBillNo() ;
					
					BillDeliveryDtl billDeliveryDtl = billDeliveryDtlDao.queryByBillNoBrandName(billNo, brandName);
					
					if (billDeliveryDtl != null) {
						tempList.add(billDeliveryWaitList);
					}

				}
				list = tempList;
				

			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Any SQLException in the block returns null rather than a partial list.
			list = null;
		}
		return list;
	}

	
	
	/**
	 * 查询 待配出库单
	 */
	public List<BillDeliveryWaitList> allDeliveryQuery(int status1, int status2,String shopNo) {
		List<BillDeliveryWaitList> list = null;
		try {
			// Every header of the shop with either status, newest first, without paging; null if
			// the query throws.
			list =  mRawDao.queryBuilder()
					.orderBy("createTime", false).where()
					.eq("status", status1).or().eq("status", status2).and().eq("shopNo", shopNo)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return list;
	}
	
	/**
	 * 分页查询
	 * 
	 * @param status1
	 * @param status2
	 * @param offset
	 * @param search
	 * @return
	 */
	public List<BillDeliveryWaitList> pagingQueryAndBoxNo(int status1, int status2, int offset, String search,String shopNo,String brandName) {
		List<BillDeliveryWaitList> list = null;
		try {
			// Three cases: neither search nor brand, brand only, or search text with or without a
			// brand. Each branch keeps status1 or status2, the shop and a billType other than
			// 1401, and pages 20 rows from offset, newest first.
			if (TextUtils.isEmpty(search) && TextUtils.isEmpty(brandName)) {
				list =  mRawDao.queryBuilder()
						.orderBy("createTime", false).offset(offset).limit(20).where()
						.eq("status", status1).or().eq("status", status2).and().eq("shopNo", shopNo).and()
						.ne("billType", 1401)
						.query();
			} else if(TextUtils.isEmpty(search)){
				// A brand without search text: the brand is matched in the query, so the page of
				// 20 at offset holds only that brand's bills.
				list =  mRawDao.queryBuilder()
						.orderBy("createTime", false).offset(offset).limit(20).where()
						.eq("status", status1).or().eq("status", status2).and().eq("shopNo", shopNo).and()
						.ne("billType", 1401).and().in("billNo", brandBillNos(brandName)).query() ;
				
			} else {
				// Detail-table builder that becomes the box-number subquery below.
				QueryBuilder<BillDeliveryDtl, Integer> DeliveryDtlQueryBuilder = BillDeliveryDtlDao.getInstance(context)
						.getRawDao().queryBuilder();
				
				
				Where<BillDeliveryWaitList, String> where = mRawDao.queryBuilder()
						.orderBy("createTime", false).offset(offset).limit(20).where();
				
				// Picks each bill number once, through the grouping, among detail rows whose box
				// number contains the search text; the IN below then matches bills by box.
				DeliveryDtlQueryBuilder.selectColumns("billNo").groupBy("billNo").where().like("boxNo",
						"%" + search + "%");
				
				// The box match is ORed inside the text-match group, so status, shop and billType
				// still apply to bills found by box number.
				where.and(where.like("billNo", "%" + search + "%").or()
						.like("storeNameFrom", "%" + search + "%").or().like("storeNoFrom", "%" + search + "%").or()
						.in("billNo", DeliveryDtlQueryBuilder),
						where.eq("status", status1).or().eq("status", status2), 
						where.eq("shopNo", shopNo),
						where.ne("billType", 1401));
				// With a brand as well, only that brand's bills among the matches.
				if (!TextUtils.isEmpty(brandName)) {
					where.and().in("billNo", brandBillNos(brandName));
				}
				// Runs the composed query, with the brand subquery when a brand is given; null if
				// it throws.
				list = where.query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			

		}
		return list;
	}

	/**
	 * Subquery of the bill numbers that have a detail row of this brand, the brand bound as a
	 * parameter.
	 */
	private QueryBuilder<BillDeliveryDtl, Integer> brandBillNos(String brandName) throws SQLException {
		// Each call builds a fresh builder, so no subquery is shared between queries.
		QueryBuilder<BillDeliveryDtl, Integer> brandQueryBuilder = BillDeliveryDtlDao.getInstance(context)
				.getRawDao().queryBuilder();
		brandQueryBuilder.selectColumns("billNo").where().eq("brandName", new SelectArg(brandName));
		return brandQueryBuilder;
	}

	/**
	 * 查询
	 * 
	 * @param billNo
	 * @return
	 */
	public List<BillDeliveryWaitList> queryByBillNo(String billNo) {
		List<BillDeliveryWaitList> list = null;
		try {
			// All headers with this bill number, or null if the query throws.
			list = mRawDao.queryBuilder().where().eq("billNo", billNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public String queryByBoxNo(String boxNo) {
		// Returns the bill number of the detail row BillDeliveryDtlDao finds for this box, or an
		// empty string when none is found.
		BillDeliveryDtl billDeliveryDtl = BillDeliveryDtlDao.getInstance(context).queryByBoxNo(boxNo);
				
		if(billDeliveryDtl == null){
			return "" ; 
		}
		
		return  billDeliveryDtl.getBillNo();
	}
	
	/**
	 * 查询
	 * 
	 * @param billNo
	 * @return
	 */
	public BillDeliveryWaitList queryByBillNoAndStatus(String billNo) {
		BillDeliveryWaitList db = null;
		try {
			// Filters on bill number only; first header or null.
			db = mRawDao.queryBuilder().where().eq("billNo", billNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return db;
	}
	
		
	/**
	 * 查询
	 * 
	 * @param billNo
	 * @param status1
	 * @param status2
	 * @return
	 */
	public List<BillDeliveryWaitList> queryByBillNoAndStatus1(String billNo, int status1, int status2) {
		List<BillDeliveryWaitList> list = null;
		try {
			Where<BillDeliveryWaitList, String>  where = mRawDao.queryBuilder().where();
			
			// Combines to (status1 OR status2) AND billNo.
			list = where.and(where.eq("status", status1).or().eq("status", status2), where.eq("billNo", billNo)).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 查询
	 * 
	 * @param billNo
	 * @param status
	 * @return
	 */
	public List<BillDeliveryWaitList> queryByBillNoAndStatus(String billNo, int status) {
		List<BillDeliveryWaitList> list = null;
		try {
			 Where<BillDeliveryWaitList, String>  where = mRawDao.queryBuilder().where();
			// Both status and bill number must match.
			list = where.eq("status", status).and().eq("billNo", billNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * 查询单据表
	 * 
	 * @param billNo
	 * @param status1
	 * @param status2
	 * @return
	 */
	public BillDeliveryWaitList queryByBillNo1(String billNo,int status1, int status2) {
		BillDeliveryWaitList db = null;
		try {
			// Left-to-right chaining makes this (status1 OR status2) AND billNo; first match or
			// null.
			db = mRawDao.queryBuilder().where().eq("status", status1).or()
					.eq("status", status2).and().eq("billNo", billNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	public List<BillDeliveryWaitList> queryByStatusAndisUpload(int status,Boolean isUpload) {
		List<BillDeliveryWaitList> list = null;
		try {
			// Headers with this status and upload flag; the column is spelled isupLoad.
			list = mRawDao.queryBuilder().where().eq("status", status).and().eq("isupLoad", isUpload).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * 扫码获取配出单
	 * 
	 * @param barcode
	 * @return
	 */
	public BillDeliveryWaitList getDeliveryBillByNo(String barcode) {
		BillDeliveryWaitList db = null;
		try {
			// Exact scanned bill number, limited to the shop stored in preferences at call time
			// and to bills with isHandover false and no handOverUser; null when none.
			db = mRawDao.queryBuilder().where().eq("billNo", barcode).and()
					.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).and().eq("isHandover", false)
					.and().isNull("handOverUser").queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	public List<BillDeliveryWaitList> getDeliveryBillByNoLike(String barcode) {
		List<BillDeliveryWaitList> db = null;
		try {
			db = new ArrayList<BillDeliveryWaitList> () ; 
			// Same filters as getDeliveryBillByNo, but the scanned text may appear anywhere in the
			// bill number; the query's list replaces the empty one, and a failure returns null.
			db = mRawDao.queryBuilder().where().like("billNo","%"+barcode+"%").and()
					.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).and().eq("isHandover", false)
					.and().isNull("handOverUser").query();
		} catch (SQLException e) {
			e.printStackTrace();
			db = null;
		}
		return db;
	}
	
	public List<BillDeliveryWaitList> getDeliverysBillByNo(String barcode) {
		List<BillDeliveryWaitList> list = null;
		try {
			// Prefix match: bill numbers that start with the scanned text.
			list = mRawDao.queryBuilder().where().like("billNo", barcode+"%").and()
					.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).and().eq("isHandover", false)
					.and().isNull("handOverUser").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}


	@Override
	public void clear() {
		// Empties the table by its name through the shared DaoManager.
		mDaoManager.clearAll("billdelivery_wait_list");
	}
	
	/**
	 * 删除
	 * 
	 * @param invBillNo
	 */
	public void deleteByBillNo(String invBillNo) {
		DeleteBuilder<BillDeliveryWaitList, String> builed = mRawDao.deleteBuilder();
		try {
			// Deletes every header with this bill number; its detail rows stay in place.
			builed.where().eq("billNo", invBillNo);
			builed.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除
	 * 
	 * @param billDeliveryWaitList
	 */
	public void deleteByBillNo(BillDeliveryWaitList billDeliveryWaitList) {
		try {
			// ORMLite deletes by the object's id; no detail rows are touched.
			mRawDao.delete(billDeliveryWaitList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新
	 * 
	 * @param billDeliveryWaitList
	 */
	public void update(final BillDeliveryWaitList billDeliveryWaitList) {
		try {
			
			// Updates the row matching the bean's id; a bean with no stored row changes nothing.
			mRawDao.update(billDeliveryWaitList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询
	 * 
	 * @param status
	 * @param offset
	 * @param search
	 * @return
	 */
	public List<BillDeliveryWaitList> queryByStatus(int status, int offset, String search, String shopNo) {
		List<BillDeliveryWaitList> list = null;
		try {
			// Single-status paging, 20 per page from offset, newest first.
			if (TextUtils.isEmpty(search)) {
				list =  mRawDao.queryBuilder()
						.orderBy("createTime", false).offset(offset).limit(20).where()
						.eq("status", status).and().eq("shopNo", shopNo).query();
			} else {
				// Left-to-right chaining reads as ((billNo OR storeNameFrom OR storeNoFrom) AND
				// status) AND shopNo, so status and shop apply to every text match.
				list = mRawDao.queryBuilder()
						.orderBy("createTime", false).offset(offset).limit(20).where().like("billNo", "%" + search + "%")
						.or().like("storeNameFrom", "%" + search + "%").or().like("storeNoFrom", "%" + search + "%").and().eq("status", status).and().eq("shopNo", shopNo)
						.query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据单号查询
	 * @param refBillNo
	 * @return
	 */
	public BillDeliveryWaitList queryAllByBillNo(String refBillNo) {
		BillDeliveryWaitList billDeliveryWaitList = null;
		try {
			// Matches on bill number only; first match or null.
			billDeliveryWaitList = mRawDao.queryBuilder().where()
					.eq("billNo", refBillNo)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billDeliveryWaitList;
	}
	
	public boolean clearOverdue(int overdueDay) {
		boolean flag = true;
		// Cutoff time from DateUtil for the given day count; rows whose createTime is below it,
		// compared against its decimal string, are deleted.
		long createTime = DateUtil.getTimeInMillis(overdueDay);
		try {
			List<BillDeliveryWaitList> arrlist = mRawDao.queryBuilder().where().lt("createTime", String.valueOf(createTime)).query();
			if (arrlist != null && arrlist.size() > 0) {
				// Auto-commit is switched off so the header and detail deletes for every bill
				// commit together at the end; with no old rows nothing is touched and true is
				// returned.
				DbManager.setAutoCommit(mRawDao, false);
				for (BillDeliveryWaitList bdwl : arrlist) {
					mRawDao.delete(bdwl);
                    //删除明细
                    DeleteBuilder<BillDeliveryDtl, Integer> b = BillDeliveryDtlDao.getInstance(context).getRawDao().deleteBuilder();
                    b.where().eq("billNo", bdwl.getBillNo());
                    b.delete();
				}
				DbManager.commit(mRawDao, null);
			}
		} catch (SQLException e) {
			// An SQL failure calls DbManager.rollBack and returns false; an IllegalStateException
			// returns false without a rollback call.
			DbManager.rollBack(mRawDao, null);
			e.printStackTrace();
			flag = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public List<BillDeliveryWaitList> queryAllBillList(Boolean iSBATCH) {
		List<BillDeliveryWaitList> db = null;
		try {
			// Headers whose isBatch equals the flag; null if the query throws.
			db = mRawDao.queryBuilder().where().eq("isBatch", iSBATCH).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	public List<BillDeliveryWaitList> queryAllChaosList(Boolean ISCHAOS) {
		List<BillDeliveryWaitList> db = null;
		try {
			// Headers with this isChaos flag, in ascending isChaosId order.
			db = mRawDao.queryBuilder().orderBy("isChaosId", true).where().eq("isChaos", ISCHAOS).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return db;
	}

}
