/*
 * Stores goods-receipt bills and their detail lines in two local ORM-mapped tables (bill_receipt
 * and bill_receipt_detail) and answers the receiving screens' queries on them. One shared instance
 * holds a DAO for each table: the inherited mRawDao for bills and detailDao for detail lines,
 * which are linked by billNo. Bills point at their ASN through refBillNo, so ASN-level queries and
 * deletes join the two tables on billNo and filter by refBillNo. Grouped totals are built as raw
 * SQL with values passed through escapeSql, and each result row is turned into a new, unsaved
 * BillReceiptDetail. Most methods print and swallow SQLException, returning null, zero, false or
 * an empty string instead.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.db.BaseDaoImpl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.RandomUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 收货单dao
 **/
public class BillReceiptDao extends BaseDaoImpl<BillReceipt, String> {
	/**
	 * Held so updateStatusToConfirm can read the operator name from preferences.
	 */
	private Context context;
	private static volatile BillReceiptDao instance = null;
	/**
	 * Holds the last result of queryBillList, replaced on each call, and shared by every caller of
	 * the single instance.
	 */
	private List<BillReceipt> billList;
	private Dao<BillReceiptDetail, String> detailDao;
	/**
	 * Holds the last result of queryByBillNoSortByItemCode, with the same sharing as billList.
	 */
	private List<BillReceiptDetail> detailList;

	public BillReceiptDao(Context context) {
		super(context, BillReceipt.class);
		this.context = context;
		// The detail DAO comes from the shared DbManager, so both DAOs work on the same database.
		detailDao = DbManager.getInstance(this.context).getDao(BillReceiptDetail.class);
	}

	/**
	 * Double-checked lazy creation: instance is volatile and is rechecked inside the lock. The
	 * context is only used by the first call; later calls return the existing DAO and ignore their
	 * argument.
	 */
	public static BillReceiptDao getInstance(Context context) {
		BillReceiptDao singleton = instance;
		if (singleton == null) {
			synchronized (BillReceipt.class) {
				singleton = instance;
				if (singleton == null) {
					singleton = new BillReceiptDao(context);
					instance = singleton;
				}

			}
		}
		return singleton;
	}

	/**
	 * Failures are only printed, so callers cannot tell whether the bill was saved.
	 */
	@Override
	public void createOrUpdate(BillReceipt bean) {
		try {
			mRawDao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void createOrUpdateDetail(BillReceiptDetail detail) {
		try {
			detailDao.createOrUpdate(detail);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clear() {
		mDaoManager.clearAll("bill_receipt");
	}

	/**
	 * 查询所有已确认的收货单
	 *
	 * @return
	 */
	public List<BillReceipt> getComfirmed() throws SQLException {
		// Unlike most queries here, the SQLException reaches the caller.
		return mRawDao.queryBuilder().where().eq("confirmFlag", 1).query();
	}

	/**
	 * 查询单据
	 *
	 * @param billNo
	 * @return
	 */
	public BillReceipt getBill(String billNo) {
		BillReceipt billReceipt = null;
		try {
			// Returns null both when no bill matches and when the query fails.
			billReceipt = mRawDao.queryBuilder().where().eq("billNo", billNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billReceipt;
	}

	/**
	 * Returns an empty list when nothing matches and null when the query fails.
	 */
	public List<BillReceipt> getBillByRef(String refBillNo, int status) {
		List<BillReceipt> billList = null;
		try {
			billList = mRawDao.queryBuilder().where().eq("refBillNo", refBillNo).and().eq("status", status).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billList;
	}

	/**
	 * 查询出收货单明细
	 **/
	public List<BillReceiptDetail> getDetailList(BillReceipt billReceipt) throws SQLException {
		// A null bill gives null rather than an empty list.
		if (billReceipt == null) {
			return null;
		}
		Where<BillReceiptDetail, String> whereStatement = detailDao.queryBuilder().where();
		whereStatement.eq("billNo", billReceipt.getBillNo());
		return whereStatement.query();
	}

	/**
	 * 事务处理创建收货单(仅仅创建收货单信息，不包括收货单明细)
	 *
	 * @param billList
	 * @throws Exception
	 */
	public void callBatchTasks(final List<BillReceipt> billList) throws Exception {
		// All inserts run through one ORMLite batch call. createIfNotExists skips bills whose id
		// is already stored, so existing rows are left as they are.
		mRawDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (BillReceipt bill : billList) {
					mRawDao.createIfNotExists(bill);
				}
				return null;
			}
		});
	}

	/**
	 * 删除收货单中的一条明细
	 */
	public void deleteDetail(BillReceiptDetail detail) {
		try {
			detailDao.delete(detail);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at most 20 bills, newest sendOutDate first. currentPage is applied directly as a row
	 * offset, so a value of 2 skips two rows, not two pages.
	 */
	public List<BillReceipt> queryBillList(int status, int currentPage, String queryNo, String storeNo) {
		try {
			//根据查询条件查询新建或者提交的单据
			if (TextUtils.isEmpty(queryNo)) {
				billList = mRawDao.queryBuilder().orderBy("sendOutDate", false).offset(currentPage).limit(20).where().eq("status", status)
						.and().eq("storeNo", storeNo).query();
			} else {
				// A non-empty queryNo matches as a substring of billNo or storeName, e.g. "12"
				// matches any bill number containing 12.
				billList = mRawDao.queryBuilder().orderBy("sendOutDate", false).offset(currentPage).limit(20).where().like("billNo", "%" + queryNo + "%")
						.or().like("storeName", "%" + queryNo + "%").and().eq("status", status).and().eq("storeNo", storeNo).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return billList;
	}

	/**
	 * Gives the first detail line matching all four keys, or null when none matches or the query
	 * fails.
	 */
	public BillReceiptDetail getDetailReceiptNum(String billNo, String itemNo,
	                                             String sizeNo, String boxNo) {
		BillReceiptDetail billReceiptDetail = null;
		try {
			billReceiptDetail = detailDao.queryBuilder().where().eq("billNo", billNo).and().eq("itemNo", itemNo)
					.and().eq("sizeNo", sizeNo).and().eq("boxNo", boxNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return billReceiptDetail;
	}

	/**
	 * 查询出收货单明细集合
	 * */
	public List<BillReceiptDetail> queryByBillNoSortByItemCode(String billNo) {
		try {
			// Sorted ascending by itemCode; null on failure.
			detailList = detailDao.queryBuilder().orderBy("itemCode",true).where().eq("billNo", billNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
			detailList = null;
		}

		return detailList;
	}

	/**
	 * 根据条形码分组查询
	 *
	 * @param billNo
	 * @return
	 */
	public List<BillReceiptDetail> queryByBillNoGroupByItemCode(String billNo, int pageNo) {
		List<BillReceiptDetail> details = null;
		details = new ArrayList<BillReceiptDetail>();
		// One row per itemCode and itemName; pageNo is not used in the query. The row's columns
		// are read in select order: code, name, totalSum, realSum, diffQty.
		String sql = "SELECT itemCode,itemName,sum(asnQty) as totalSum,sum(stockInQty) as realSum,sum(abs(willReceiptQty)) as diffQty from bill_receipt_detail"
				+ " where billNo = '" + escapeSql(billNo) + "' " + " GROUP BY itemCode,itemName";

		try {
			GenericRawResults<String[]> result = this.detailDao.queryRaw(sql);
			for (String[] columns : result) {
				int column = 0;
				BillReceiptDetail bill = new BillReceiptDetail();
				// The grouped row is not stored, so it gets a fresh random id of its own.
				bill.setId(RandomUtils.getCreateUUID());
				bill.setItemCode(columns[column++]);
				bill.setItemName(columns[column++]);

				String sum_AsnQty = columns[column++];
				// A SQL SUM over only NULL values comes back as null or as the text "null", and
				// both are mapped to 0.
				if (sum_AsnQty == null || sum_AsnQty.equals("null")) {
					bill.setAsnQty(0);
				} else {
					bill.setAsnQty(Integer.parseInt(sum_AsnQty));
				}

				bill.setStockInQty(Integer.parseInt(columns[column++]));

				// This is the fifth column, diffQty, the sum of absolute willReceiptQty; values -2
				// and 3 give 5, not 1.
				String sum_StockInQty = columns[column++];
				if (sum_StockInQty == null || sum_StockInQty.equals("null")) {
					bill.setWillReceiptQty(0);
				} else {
					bill.setWillReceiptQty(Integer.parseInt(sum_StockInQty));
				}
				details.add(bill);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			details = null;
		}

		return details;
	}

	/**
	 * 根据条形码分组查询
	 *
	 * @param billNo
	 * @return
	 */
	public List<BillReceiptDetail> queryByBillNoGroupByItemCodeBox(String billNo) {
		List<BillReceiptDetail> details = null;
		details = new ArrayList<BillReceiptDetail>();
		// Same totals as queryByBillNoGroupByItemCode, split further by boxNo, which is read as
		// the sixth column.
		String sql = "SELECT itemCode,itemName,sum(asnQty) as totalSum,sum(stockInQty) as realSum,sum(abs(willReceiptQty)) as diffQty,boxNo from bill_receipt_detail"
				+ " where billNo = '" + escapeSql(billNo) + "' " + " GROUP BY itemCode,itemName,boxNo";

		try {
			GenericRawResults<String[]> result = this.detailDao.queryRaw(sql);
			for (String[] columns : result) {
				int column = 0;
				BillReceiptDetail bill = new BillReceiptDetail();
				bill.setId(RandomUtils.getCreateUUID());
				bill.setItemCode(columns[column++]);
				bill.setItemName(columns[column++]);

				String sum_AsnQty = columns[column++];
				if (sum_AsnQty == null || sum_AsnQty.equals("null")) {
					bill.setAsnQty(0);
				} else {
					bill.setAsnQty(Integer.parseInt(sum_AsnQty));
				}

				bill.setStockInQty(Integer.parseInt(columns[column++]));

				String sum_StockInQty = columns[column++];
				if (sum_StockInQty == null || sum_StockInQty.equals("null")) {
					bill.setWillReceiptQty(0);
				} else {
					bill.setWillReceiptQty(Integer.parseInt(sum_StockInQty));
				}

				bill.setBoxNo(columns[column++]);
				// billNo is not selected, so it is copied from the argument.
				bill.setBillNo(billNo);

				details.add(bill);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			details = null;
		}

		return details;
	}

	/**
	 * 根据ASN单据和箱号分组查询
	 *
	 * @param billNo(ASN)
	 * @param pageNo
	 * @return
	 */
	public List<BillReceiptDetail> queryListByAsnBillNo(String billNo, int pageNo) {

		// Builds one row per item across every receipt bill that refers to the given ASN. The
		// inner f groups ASN quantities by item, box and size, and r sums stockInQty per item. The
		// outer query then groups by item again. pageNo is not used.
		String sql = "SELECT f.itemCode, f.itemName, sum(f.asnQty) as totalSum, r.realSum AS realSum,f.sizeNo, f.sizeKind, f.boxNo";
		sql += " from (SELECT itemCode, itemName, asnQty, receiptQty, sizeNo, sizeKind, boxNo";
		sql += " FROM bill_receipt bill1, bill_receipt_detail detail1 where bill1.billNo = detail1.billNo";
		sql += " and bill1.refBillNo = '" + escapeSql(billNo) + "'";

		sql += " GROUP BY itemCode, itemName, boxNo, sizeKind, sizeNo) f left join";

		sql += " (SELECT itemCode, sum(stockInQty) AS realSum FROM ";
		sql += " bill_receipt bill,bill_receipt_detail detail WHERE ";
		sql += " bill.billNo = detail.billNo AND bill.refBillNo = '" + escapeSql(billNo) + "' ";
		sql += " GROUP BY detail.itemCode,detail.itemName) r ON f.itemCode = r.itemCode ";

		sql += " GROUP BY f.itemCode, f.itemName";

		List<BillReceiptDetail> details = null;
		details = new ArrayList<BillReceiptDetail>();

		try {
			GenericRawResults<String[]> result = detailDao.queryRaw(sql);
			for (String[] colums : result) {
				int column = 0;
				BillReceiptDetail bill = new BillReceiptDetail();
				bill.setItemCode(colums[column++]);
				bill.setItemName(colums[column++]);
				// Only the first four columns are read; sizeNo, sizeKind and boxNo are selected
				// but ignored.
				int asnQtySum = Integer.parseInt(colums[column++]);
				int receiptQtySum = Integer.parseInt(colums[column++]);
				bill.setAsnQty(asnQtySum);
				bill.setReceiptQty(receiptQtySum);
				// The outstanding quantity is ASN minus received, e.g. 10 - 7 = 3. An over-receipt
				// gives a negative value.
				bill.setWillReceiptQty(asnQtySum - receiptQtySum);
				details.add(bill);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			details = null;
		}

		return details;
	}

	/**
	 * 根据单号对明细按条形码分组查询
	 *
	 * @param billNo
	 * @return
	 */
	public List<BillReceiptDetail> queryAlreadyByBillNoGroupByItemCode(String billNo) {
		List<BillReceiptDetail> details = null;
		details = new ArrayList<BillReceiptDetail>();
		// max(id) gives each group the id of a real detail row. realSum is stored in receiptQty,
		// and diffQty in willReceiptQty. diffQty sums the difference of each line: lines (asn 5,
		// received 3) and (asn 2, received 4) give 2 + 2 = 4.
		String sql = "SELECT max(id) id, itemCode,itemName,sum(asnQty) as totalSum,sum(stockInQty) as realSum,sum(abs(asnQty-receiptQty)) as diffQty from bill_receipt_detail"
				+ " where billNo = '" + escapeSql(billNo) + "' " + " GROUP BY itemCode,itemName";

		try {
			GenericRawResults<String[]> result = this.detailDao.queryRaw(sql);
			for (String[] columns : result) {
				int column = 0;
				BillReceiptDetail bill = new BillReceiptDetail();
				// Fields are assigned directly rather than through setters.
				bill.id = columns[column++];
				bill.itemCode = columns[column++];
				bill.itemName = columns[column++];
				bill.asnQty = Integer.parseInt(columns[column++]);
				bill.receiptQty = Integer.parseInt(columns[column++]);
				bill.willReceiptQty = Integer.parseInt(columns[column++]);
				details.add(bill);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			details = null;
		}

		return details;
	}

	/**
	 * 查询已收货
	 *
	 * @param billNo
	 * @return
	 */
	public List<BillReceiptDetail> queryByBillNoAndItemCode(String billNo, String itemCode) {
		List<BillReceiptDetail> result = null;
		try {
			result = detailDao.queryBuilder().where().eq("billNo", billNo).and().eq("itemCode", itemCode).query();
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * 查询已收货
	 * @param billNo
	 * @param itemCode
	 * @param boxNo
	 * @return
	 */
	public List<BillReceiptDetail> queryByBillNoAndItemCode(String billNo, String itemCode, String boxNo) {
		List<BillReceiptDetail> result = null;

		try {
			result = detailDao.queryBuilder().where()
					.eq("billNo", billNo)
					.and()
					.eq("itemCode", itemCode)
					.and()
					.eq("boxNo", boxNo)
					.query();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 删除状态为0的单据及其明细
	 */
	public void deleteData() {
		// Details are removed before their bill, one bill at a time. If a step fails the loop
		// stops, and bills handled before the failure stay deleted.
		List<BillReceipt> billList = null;
		try {
			//查出需要删除的单据
			billList = mRawDao.queryBuilder().where().eq("status", 0).query();
			//删除所有多余的数据
			for (BillReceipt bill : billList) {
				String sql = "delete from bill_receipt_detail where billNo = '" + escapeSql(bill.getBillNo()) + "'";
				detailDao.executeRawNoArgs(sql);
				mRawDao.delete(bill);
			}
		} catch (SQLException e) {
			e.printStackTrace();

		}
	}

	public List<BillReceipt> queryNotUploadByBillAsnNo(String billAsnNo, int status, Boolean isupload, int confirmFlag) {
		List<BillReceipt> list = null;
		Where<BillReceipt, String> queryBuilder;
		try {
			// isupLoad keeps the column spelling used by the table.
			queryBuilder = mRawDao.queryBuilder().where();
			queryBuilder.eq("refBillNo", billAsnNo);
			queryBuilder.and().eq("status", status);
			queryBuilder.and().eq("isupLoad", isupload);
			queryBuilder.and().eq("confirmFlag", confirmFlag);
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 通过状态和是否上传查询数据库
	 *
	 * @param isupload
	 * @return
	 */
	public List<BillReceipt> queryByStatusAndisUpload(int status, Boolean isupload, int confirmFlag) {
		List<BillReceipt> list = null;
		Where<BillReceipt, String> builder;
		try {
			builder = mRawDao.queryBuilder().where();
			builder.eq("status", status);
			builder.and().eq("isupLoad", isupload);
			builder.and().eq("confirmFlag", confirmFlag);
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	// 批量更新收货单状态修改为提交
	public void updateStatusToConfirm() {
		// The auditor becomes the saved username, or an empty string when none is stored.
		String operator = PreferenceUtils.getPrefString(context, "username", "");
		// Every bill in MAKEBILL status becomes CONFIRM in one statement, whatever store or ASN it
		// belongs to.
		String sql = "UPDATE bill_receipt set status = " + BillStatusEnums.CONFIRM.getStatus() + ", auditor = '" + escapeSql(operator) + "' WHERE status = " + BillStatusEnums.MAKEBILL.getStatus();

		try {
			// Run through detailDao, which works here because both tables share one database.
			detailDao.executeRawNoArgs(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断箱号是否被收货过
	 *
	 * @param boxNo
	 * @return
	 */
	public boolean isExistBoxNoInReceiptDetail(String boxNo) {

		List<BillReceiptDetail> detailList = null;
		try {
			detailList = detailDao.queryBuilder().where().eq("boxNo", boxNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A failed query is reported as "not received".
		if (detailList == null || detailList.size() == 0) {
			return false;
		}
		return true;

	}

	public void deleteByBillAsns(BillAsn billAsn) {
		// Only bills still in MAKEBILL status are removed. A failure on one bill is printed and
		// the loop goes on to the next.
		List<BillReceipt> billList = getBillByRef(billAsn.billNo, BillStatusEnums.MAKEBILL.getStatus());
		for (BillReceipt bill : billList) {
			try {
				DeleteBuilder<BillReceiptDetail, String> deleteBuilder = detailDao.deleteBuilder();
				deleteBuilder.where().eq("billNo", bill.getBillNo());
				deleteBuilder.delete();
				mRawDao.delete(bill);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	public void deleteByBillAsn(BillAsn bill) {
		try {
			// Details go first because their subquery finds the bills through bill_receipt. Once
			// those rows are deleted, it would match nothing.
			String delSql = "DELETE FROM bill_receipt_detail where billNo IN (SELECT billNo FROM bill_receipt where refBillNo = '" + escapeSql(bill.getBillNo()) + "')";
			detailDao.executeRawNoArgs(delSql);
			delSql = "DELETE FROM bill_receipt where refBillNo = '" + escapeSql(bill.getBillNo()) + "'";
			mRawDao.executeRawNoArgs(delSql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据ASN单号查询
	 *
	 * @param billNo
	 * @return
	 */
	public int getReceiveBoxNumByBillNo(String billNo) {
		int boxNum = 0;
		// Counts distinct box numbers over all receipt bills that refer to the given ASN number,
		// so a box spread over two bills counts once.
		StringBuffer sql = new StringBuffer("SELECT count(*) as boxnum ");
		sql.append("FROM (SELECT DISTINCT(bill_receipt_detail.boxNo) as box_no_temp FROM bill_receipt, bill_receipt_detail ");
		sql.append("where bill_receipt.billNo = bill_receipt_detail.billNo and bill_receipt.refBillNo = '" + escapeSql(billNo) + "') temp");
		GenericRawResults<String[]> rawResults = null;
		try {
			rawResults = detailDao.queryRaw(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (rawResults != null) {
			try {
				Iterator<String[]> rsIterator = rawResults.iterator();
				if (rsIterator.hasNext()) {
					String[] resutls = rsIterator.next();
					if (resutls != null) {
						boxNum = Integer.parseInt(resutls[0]);
						return boxNum;
					}
				}
			} finally {
				// Runs even on the early return above, so the raw results are always closed once
				// obtained.
				closeRawResults(rawResults);
			}
		}
		return boxNum;
	}

	/**
	 * 查询收货单明细总数
	 */
	public long getDetailCount(String billNo) {
		QueryBuilder<BillReceiptDetail, String> queryBuilder = detailDao.queryBuilder();
		Where<BillReceiptDetail, String> where = queryBuilder.where();
		long totalCount = 0;
		try {
			where.eq("billNo", billNo);
			// countOf uses the where clause built on this same builder.
			totalCount = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return totalCount;
	}

	/**
	 * 查询收货单明细记录游标
	 */
	public CloseableIterator<BillReceiptDetail> getDetailStream(String billNo) {
		// The caller must close the iterator, which holds an open database cursor. It is null when
		// the query fails.
		CloseableIterator<BillReceiptDetail> stream = null;
		QueryBuilder<BillReceiptDetail, String> queryBuilder = detailDao.queryBuilder();
		Where<BillReceiptDetail, String> where = queryBuilder.where();

		try {
			where.eq("billNo", billNo);
			stream = queryBuilder.iterator();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return stream;
	}

	/**
	 * 查询收货单明细总数
	 */
	public long getDetailCount(String billNo, String boxNo) {
		QueryBuilder<BillReceiptDetail, String> queryBuilder = detailDao.queryBuilder();
		Where<BillReceiptDetail, String> where = queryBuilder.where();
		long totalCount = 0;
		try {
			where.eq("billNo", billNo).and().eq("boxNo", boxNo);
			totalCount = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return totalCount;
	}

	/**
	 * 获取差异数量
	 *
	 * @return
	 */
	public String getDetailDiffCount(String billNo, String boxNo) {
		// Sums the absolute outstanding quantity for one box, e.g. willReceiptQty -1 and 2 give 3.
		String sql = "SELECT sum(abs(willReceiptQty)) as diffQty from bill_receipt_detail"
				+ " where billNo = '" + escapeSql(billNo) + "'"
				+ " and boxNo = '" + escapeSql(boxNo) + "'";

		try {
			GenericRawResults<String[]> result = this.detailDao.queryRaw(sql);
			try {
				Iterator<String[]> rsIterator = result.iterator();
				if (rsIterator.hasNext()) {
					String[] resutls = rsIterator.next();
					// Can be null when no detail row matches, because SQL SUM over no rows is
					// NULL.
					return resutls[0];
				}
			} finally {
				closeRawResults(result);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// An empty string is returned only after a failure or when no row comes back.
		return "";
	}

	/**
	 * 查询收货单明细箱数
	 */
	public int getDetailBoxCount(String billNo) {
		List<BillReceiptDetail> list;
		try {
			// Grouping by boxNo yields one row per distinct box, so the list size is the box
			// count.
			list = detailDao.queryBuilder().groupBy("boxNo").where().eq("billNo", billNo).query();
			return list.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Exceptions from close are printed and not rethrown, so callers can use this in finally
	 * blocks.
	 */
	private static void closeRawResults(GenericRawResults<String[]> results) {
		try {
			results.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 转义单引号，使值可安全放入SQL字符串字面量中（null 仍按 "null" 拼接）
	private static String escapeSql(String value) {
		// For example a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
}
