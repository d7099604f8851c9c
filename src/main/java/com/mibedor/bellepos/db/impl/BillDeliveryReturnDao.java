/*
 * Stores and queries return-bill headers (BillReturnListBean, table bill_return_list, String id).
 * It lists bills by status and upload flag, pages keyword searches 20 rows at a time with the
 * newest createTime first, counts bills and finds handover bills for the current shop.
 * clearOverdue purges old headers together with their TransferDetailDtl lines in one transaction.
 * The Context saved at construction serves both the preference lookup and the TransferDetailDtlDao
 * access. Most methods print a SQLException and return null, 0 or false.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.BaseDaoImpl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DateUtil;

import java.sql.SQLException;
import java.util.List;

public class BillDeliveryReturnDao extends BaseDaoImpl<BillReturnListBean, String> {
	private static volatile BillDeliveryReturnDao instance = null;
	/**
	 * Context from the first getInstance call, kept for the life of the singleton and later used
	 * for preferences and for TransferDetailDtlDao.
	 */
	private Context context;

	public BillDeliveryReturnDao(Context context) {
		super(context, BillReturnListBean.class);
		this.context = context;
	}

	/**
	 * Double-checked locking over the volatile instance field; later Context arguments have no
	 * effect.
	 */
	public static BillDeliveryReturnDao getInstance(Context context) {
		if (instance == null) {
			synchronized (BillDeliveryReturnDao.class) {
				if (instance == null) {
					instance = new BillDeliveryReturnDao(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void clear() {
		mDaoManager.clearAll("bill_return_list");
	}

	/**
	 * 根据状态和是否上传获取列表 必须是前台创建的且没有关联单号
	 */
	public List<BillReturnListBean> queryByStatusAndIsUpload(int status, Boolean ischeck) {
		List<BillReturnListBean> list = null;
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			// isFromPc false together with refBillNo IS NULL limits the result to bills created on
			// the device that have no referenced bill.
			list = where.eq("status", status).and().eq("isUpLoad", ischeck).and().eq("isFromPc", false)
					.and().isNull("refBillNo").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same filters as the overload above, further narrowed to a single bill number.
	 */
	public List<BillReturnListBean> queryByStatusAndIsUpload(String billNo, int status, Boolean ischeck) {
		List<BillReturnListBean> list = null;
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			list = where.eq("status", status).and().eq("isUpLoad", ischeck).and().eq("isFromPc", false)
					.and().isNull("refBillNo").and().eq("billNo", billNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据单号和状态获取单据总数
	 */
	public int getCountByBillNoAndStatus(String billNo, int status) {
		int count = 0;
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			// Counts by loading all matching rows and taking the list size; it is 0 on failure.
			List<BillReturnListBean> list = where.eq("billNo", billNo).and().eq("status", status).query();
			count = list.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public int getCountByBillNo(String billNo) {
		int count = 0;
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			List<BillReturnListBean> list = where.eq("billNo", billNo).query();
			count = list.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 分页模糊查询 可以根据 单号/仓库编码/仓库名查询
	 * 
	 * @param Keyword
	 *            搜索关键字
	 * @param status
	 *            订单状态
	 * @param offset
	 *            起始偏移
	 */
	public List<BillReturnListBean> pageQueryByKeyBordAndStatus(String Keyword, int status, int offset, String SHOP_NO_FROM) {
		List<BillReturnListBean> list = null;
		Where<BillReturnListBean, String> where;
		if (TextUtils.isEmpty(Keyword)) {
			try {
				QueryBuilder<BillReturnListBean, String> raw = mRawDao.queryBuilder();
				// Sorts by createTime descending, skips offset rows and takes 20, so offset 40
				// gives the third page of rows 41 to 60.
				raw.orderBy("createTime", false);
				raw.offset(offset);
				raw.limit(20);
				where = raw.where();
				list = where.eq("status", status).and().eq("shopNoFrom", SHOP_NO_FROM).and()
						.eq("isFromPc", false).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				QueryBuilder<BillReturnListBean, String> raw = mRawDao.queryBuilder();
				raw.orderBy("createTime", false);
				raw.offset(offset);
				raw.limit(20);
				where = raw.where();
				// Matches the keyword as a substring of the bill number, store number or store
				// name, combined with the status, shop and device-created filters.
				list = where.like("billNo", ("%" + Keyword + "%")).or().like("storeNo", ("%" + Keyword + "%")).or()
						.like("storeName", ("%" + Keyword + "%")).and().eq("status", status).and()
						.eq("shopNoFrom", SHOP_NO_FROM).and().eq("isFromPc", false).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public List<BillReturnListBean> pageQueryByKeyBordAndStatusTwo(String Keyword, int status, int status2, int offset, String SHOP_NO_FROM) {
		List<BillReturnListBean> list = null;
		Where<BillReturnListBean, String> where;
		try {
			QueryBuilder<BillReturnListBean, String> raw = mRawDao.queryBuilder();
			raw.orderBy("createTime", false);
			raw.offset(offset);
			raw.limit(20);
			where = raw.where();
			if (TextUtils.isEmpty(Keyword)) {
				// where.and(a, b) wraps the two clauses it receives, so the status OR status2 test
				// stays grouped and is ANDed with the shop filter.
				list = where.and(where.eq("shopNoFrom", SHOP_NO_FROM),
						where.eq("status", status).or().eq("status", status2)).query();
			} else {
				// With a keyword, the first argument combines the three LIKE tests and the shop
				// filter, and the second is again the grouped status pair.
				list = where.and(
						where.like("billNo", ("%" + Keyword + "%")).or().like("storeNo", ("%" + Keyword + "%")).or()
								.like("storeName", ("%" + Keyword + "%")).and().eq("shopNoFrom", SHOP_NO_FROM),
						where.eq("status", status).or().eq("status", status2)).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据交接状态获取当前店铺状态为1的单据
	 */
	public List<BillReturnListBean> queryByIsHandover(Boolean isHandover) {
		List<BillReturnListBean> list = null;
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			// Reads the current shop number from preferences, with "" as the default when none is
			// stored.
			String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
			list = where.eq("isHandover", isHandover).and().eq("status", 1).and().eq("shopNoFrom", shopNo)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void createOrUpdate(BillReturnListBean bean) {
		try {
			mRawDao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(BillReturnListBean bean) {
		try {
			mRawDao.update(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(BillReturnListBean bean) {
		try {
			mRawDao.delete(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public BillReturnListBean getBillByNo(String barcodeStr) {
		BillReturnListBean list = null;
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			list = where.eq("billNo", barcodeStr).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<BillReturnListBean> queryByBillNo(String billNo) {
		List<BillReturnListBean> list = null;
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			list = where.eq("billNo", billNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	public BillReturnListBean queryZdByBillNo(String billNo) {
		BillReturnListBean list = null;
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			list = where.eq("billNo", billNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns true whenever createIfNotExists did not throw, including when a row with the same id
	 * already existed and nothing was inserted.
	 */
	public Boolean createIfNotExists(BillReturnListBean returnBean) {
		Boolean returnVal = false;
		try {
			mRawDao.createIfNotExists(returnBean);
			returnVal = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return returnVal;
	}

	/**
	 * 清除过期数据
	 */
	public boolean clearOverdue(final int day) {
		// Cutoff from DateUtil for the given day count; rows whose createTime compares below
		// String.valueOf(time) are purged.
		long time = DateUtil.getTimeInMillis(day);
		try {
			final List<BillReturnListBean> returnBeans = mRawDao.queryBuilder().where().lt("createTime", String.valueOf(time)).query();
			if (returnBeans != null && returnBeans.size() > 0) {
				// Auto-commit is turned off so that all header and detail deletions are committed
				// together by the commit call below.
				DbManager.setAutoCommit(mRawDao, false);
				for (BillReturnListBean returnBean : returnBeans) {
					//1.删除退货主单
					mRawDao.delete(returnBean);
					//2.删除退货明细单
					DeleteBuilder<TransferDetailDtl, Integer> deleteBuilder = TransferDetailDtlDao.getInstance(context).getRawDao().deleteBuilder();
					// Detail lines are removed by the header's bill number through the
					// TransferDetailDtl Dao, inside the same pending transaction.
					deleteBuilder.where().eq("billNo", returnBean.getBillNo());
					deleteBuilder.delete();
				}
				DbManager.commit(mRawDao, null);
			}
			// Also returns true when no bill is old enough and nothing was deleted.
			return true;
		} catch (SQLException e) {
			// A SQLException during the purge rolls back the pending deletions and the method
			// returns false.
			DbManager.rollBack(mRawDao, null);
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Joins the bill numbers of status-0 bills that came from the PC. Bills R1 and R2 give "R1,R2"
	 * without a trailing comma, and no match gives "".
	 */
	public String getAllZdBill() {
		String billNoStr = "";
		try {
			Where<BillReturnListBean, String> where = mRawDao.queryBuilder().where();
			List<BillReturnListBean> list = where.eq("status", 0).and().eq("isFromPc", true).query();
			for (BillReturnListBean bean : list) {
				if (TextUtils.isEmpty(billNoStr)) {
					billNoStr = bean.getBillNo();
				} else {
					billNoStr += "," + bean.getBillNo();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billNoStr;
	}

}
