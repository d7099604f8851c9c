/*
 * Reads and writes the local handover records, and the delivery, transfer and return-to-warehouse
 * bills they refer to, through ORMLite DAOs taken from DbManager and held in one lazily created
 * shared instance. Saving a handover first creates the header and then each detail, and for each
 * detail updates the bill named by its reference bill number. All of these writes end in one
 * commit or rollback issued through the header DAO. The query methods list or look up bills of the
 * current shop (the "shopNo" preference) that are not yet handed over. Return bills are copied
 * into TransferBean so callers handle one type.
 */
package com.mibedor.bellepos.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.util.ListUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HandoverDao {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static HandoverDao handoverDao;
	/**
	 * Used to open the DAOs and, later, to read the shop number and assistant name from
	 * preferences.
	 */
	private Context context;
	private Dao<BillHandOverParamsDto, String> billDao;
	private Dao<BillHandOverDtlParamsDto, String> detailDao;
	private Dao<BillDeliveryWaitList, String> deliveryDao;
	private Dao<BillReturnListBean, String> transferRetDao;
	private Dao<BillDeliveryDtl, String> deliveryDetailDao;
	private Dao<BillDeliveryReturnDtl, String> transferRetDtlDao;
	private TransferBeanDao transferBeanDao;

	private HandoverDao(Context context) {
		this.context = context;
		billDao = DbManager.getInstance(context).getDao(
				BillHandOverParamsDto.class);
		detailDao = DbManager.getInstance(context).getDao(
				BillHandOverDtlParamsDto.class);
		deliveryDao = DbManager.getInstance(context).getDao(
				BillDeliveryWaitList.class);
		transferRetDao = DbManager.getInstance(context).getDao(
				BillReturnListBean.class);
		deliveryDetailDao = DbManager.getInstance(context).getDao(
				BillDeliveryDtl.class);
		transferRetDtlDao = DbManager.getInstance(context).getDao(
				BillDeliveryReturnDtl.class);
		transferBeanDao = new TransferBeanDao(context);
	}

	/**
	 * Only the context passed on the first call builds the instance; contexts passed later are
	 * ignored.
	 */
	public static HandoverDao getInstance(Context context) {
		if (handoverDao == null) {
			handoverDao = new HandoverDao(context);
		}
		return handoverDao;
	}

	/**
	 * <b>function:</b> 查询交接单明细
	 * 
	 * @param refBillNo
	 *            单据号
	 * @return dtl 明细
	 */
	public BillHandOverDtlParamsDto getDetailByRefBillNo(String refBillNo) {
		// Returns null when no detail matches or the query throws; if several details share the
		// bill number, only the first row is returned.
		BillHandOverDtlParamsDto dtl = null;
		try {
			dtl = detailDao.queryBuilder().where()
					.eq("refBillNo", refBillNo).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dtl;
	}

	/**
	 * <b>function:</b> 生成交接明细和主表
	 * 
	 * @param bill
	 *            主表对象
	 * @param details
	 *            明细信息
	 * @return 是否成功
	 */
	public boolean saveHandoverBillAndDetail(BillHandOverParamsDto bill,
			List<BillHandOverDtlParamsDto> details) {
		// Auto-commit is switched off through billDao so that the writes below end together in the
		// commit or rollback at the bottom of this method.
		DbManager.setAutoCommit(billDao, false);
		boolean result = true;
		try {
			// The header is inserted before the loop because each detail is linked to it through
			// setBillHandOver.
			billDao.create(bill);
			for (int j = 0; j < details.size(); j++) {
				BillHandOverDtlParamsDto dtl = details.get(j);
				dtl.setBillHandOver(bill);
				// Both the create and update stamps are set to the current time and to the
				// "assistant_name" preference, which is an empty string when unset.
				dtl.setCreateTime(new Date(System.currentTimeMillis()));
				dtl.setCreateUser(PreferenceUtils.getPrefString(context,
						"assistant_name", ""));
				dtl.setUpdateTime(new Date(System.currentTimeMillis()));
				dtl.setUpdateUser(PreferenceUtils.getPrefString(context,
						"assistant_name", ""));
				detailDao.create(dtl);
				// The header's handover type decides which bill table is touched; for any other
				// type, only the header and the details are stored.
				if (bill.getHandOverType() == Constant.HANDOVER_TYPE_DELIVERY) {// 0:收货交接
					// The waiting delivery notice is found by the detail's reference bill number;
					// when none exists, the detail is saved without touching any delivery table.
					BillDeliveryWaitList waitBill = deliveryDao.queryBuilder()
							.where().eq("billNo", dtl.getRefBillNo())
							.queryForFirst();
					if (waitBill != null) {
						// A bizType of 1 hands over the whole bill; any other value is treated as
						// a box handover whose box numbers are comma-separated in boxNoStr.
						if (dtl.getBizType() == 1) {// 单据交接
							// Only a notice in status 1 is received here: each line gets
							// stockInQty = sendOutQty, and the notice moves to status 2 with its
							// stock-in total copied from its sent total. For other statuses only
							// the handover flag changes.
							if (waitBill.getStatus().equals(1)) {
								List<BillDeliveryDtl> details2 = deliveryDetailDao
										.queryBuilder().where()
										.eq("billNo", dtl.getRefBillNo())
										.query();
								if (!ListUtils.isEmpty(details2)) {
									for (BillDeliveryDtl detail : details2) {
										detail.setStockInQty(detail
												.getSendOutQty());
										deliveryDetailDao.update(detail);
									}
								}
								waitBill.setStatus(2);
								waitBill.setStockInTotalQty(waitBill
										.getSendOutTotalQty());
							}
							waitBill.setHandover(true);
							deliveryDao.update(waitBill);
						} else {// 箱单交接
							// Collects the distinct box numbers among the bill's lines whose
							// handoverFlag is 1.
							List<BillDeliveryDtl> details2 = deliveryDetailDao
									.queryBuilder().selectColumns("boxNo")
									.groupBy("boxNo").where()
									.eq("billNo", dtl.getRefBillNo()).and()
									.eq("handoverFlag", 1).query();
							// If that count equals the number of boxes listed, the notice is
							// handled like a whole-bill handover. For example, boxNoStr "B1,B2"
							// gives 2, so two flagged boxes make the notice fully received and
							// handed over.
							if (details2.size() == dtl.getBoxNoStr().split(",").length) {
								if (waitBill.getStatus().equals(1)) {
									List<BillDeliveryDtl> details3 = deliveryDetailDao
											.queryBuilder()
											.where()
											.eq("billNo", dtl.getRefBillNo())
											.query();
									if (!ListUtils.isEmpty(details3)) {
										for (BillDeliveryDtl detail : details3) {
											detail.setStockInQty(detail
													.getSendOutQty());
											deliveryDetailDao.update(detail);
										}
									}
									waitBill.setStatus(2);
									waitBill.setStockInTotalQty(waitBill
											.getSendOutTotalQty());
								}
								waitBill.setHandover(true);
								deliveryDao.update(waitBill);
							} else {
								// Otherwise only the lines in the listed boxes are received and
								// get handoverFlag 2, and the notice keeps its status and handover
								// flag.
								String[] details3 = dtl.getBoxNoStr()
										.split(",");
								if (waitBill.getStatus().equals(1)) {
									List<BillDeliveryDtl> details4 = deliveryDetailDao
											.queryBuilder().where()
											.eq("billNo", dtl.getRefBillNo())
											.and().in("boxNo", (Object[]) details3)
											.query();
									if (!ListUtils.isEmpty(details4)) {
										for (BillDeliveryDtl detail : details4) {
											detail.setStockInQty(detail
													.getSendOutQty());
											detail.setHandoverFlag(2);
											deliveryDetailDao.update(detail);
										}
									}
								}
							}
						}
					}
				} else if (bill.getHandOverType() == Constant.HANDOVER_TYPE_TRANSFER) {// 1:调拨单交接

					// 如果是 退仓单
					if (dtl.getRefBillType() == 1324) {
						BillReturnListBean rawbean = transferRetDao
								.queryBuilder().where()
								.eq("billNo", dtl.getRefBillNo()).queryForFirst();
						// A bill in status 999 moves to status 1 with a new status label. Its
						// upload flag is cleared and its send-out date is set to now.
						if (rawbean != null && rawbean.getStatus() == 999) {
							// 更新状态为已发未收
							rawbean.setStatus(1);
							rawbean.setStatusStr("\u5df2\u53d1\u672a\u6536");
							rawbean.setUpLoad(false);
							rawbean.setSendOutDate(System.currentTimeMillis());
							transferRetDao.update(rawbean);
						}
						// isHandover is set by a column update on billNo, so every row with that
						// number is flagged, even when no bill was loaded above.
						UpdateBuilder<BillReturnListBean, String> updateBuilder = transferRetDao
								.updateBuilder();
						updateBuilder.updateColumnValue("isHandover", true)
								.where().eq("billNo", dtl.getRefBillNo());
						updateBuilder.update();
					}
					// 如果不是退仓单
					else {
						TransferBean rawbean = transferBeanDao.getRawDao()
								.queryBuilder().where()
								.eq("billNo", dtl.getRefBillNo()).queryForFirst();
						// Same status change as for return bills, except that the checked flag is
						// cleared and no send-out date is set.
						if (rawbean != null && rawbean.getStatus() == 999) {
							// 更新状态为已发未收
							rawbean.setStatus(1);
							rawbean.setStatusName("\u5df2\u53d1\u672a\u6536");
							rawbean.setChecked(false);
							rawbean.setIsupLoad(false);
							transferBeanDao.update(rawbean);
						}
						UpdateBuilder<TransferBean, String> updateBuilder = transferBeanDao
								.getRawDao().updateBuilder();
						updateBuilder.updateColumnValue("isHandover", true)
								.where().eq("billNo", dtl.getRefBillNo());
						updateBuilder.update();
					}
				}
			}
			// Reached only if no SQLException was thrown; any SQLException skips this commit,
			// rolls back and makes the method return false.
			DbManager.commit(billDao, null);
		} catch (SQLException e) {
			result = false;
			DbManager.rollBack(billDao, null);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * <b>function:</b> 获取待交接收货通知
	 * 
	 * @param billNo
	 * @param boxNoNotIn
	 * @throws SQLException
	 */
	public List<BillDeliveryWaitList> getBillDeliveryWaitLists(
			String billNo, List<String> boxNoNotIn) throws SQLException {
		// Results come back newest first by createTime.
		QueryBuilder<BillDeliveryWaitList, String> deliveryWaitLists = deliveryDao
				.queryBuilder().orderBy("createTime", false);
		Where<BillDeliveryWaitList, String> where1 = deliveryWaitLists.where();
		// Keeps notices of the current shop that are not handed over and have no handOverUser.
		where1.eq("isHandover", false).and()
				.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""));
		where1.and().isNull("handOverUser");
		if (!TextUtils.isEmpty(billNo)) {
			// A non-empty billNo acts as a substring filter on the bill number.
			where1.and().like("billNo", "%" + billNo + "%");
		}
		// A null list skips the exclusion; otherwise, bill numbers already in the caller's list
		// are left out.
		if (boxNoNotIn != null) {
			// 排除已在列表中的单号
			where1.and().notIn("billNo", boxNoNotIn);
		}
		List<BillDeliveryWaitList> waitLists = where1.query();
		return waitLists;
	}

	/**
	 * <b>function:</b> 获取调拨单(调拨和退仓列表)
	 * 
	 * @param searchKey
	 * @param boxBillNoList
	 * @throws SQLException
	 */
	public List<TransferBean> getTransferBills(String searchKey,
			List<String> boxBillNoList) throws SQLException {
		List<TransferBean> list = new ArrayList<TransferBean>();

		// The grouped where.and(a, b) makes the rule isHandover = false AND (status 1 OR status
		// 999).
		Where<TransferBean, String> where = transferBeanDao.getRawDao()
				.queryBuilder().where();
		where.and(
				where.eq("isHandover", false),
				where.or(where.eq("status", 1), where.eq("status", 999)));
		where.and().eq("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""));
		where.and().isNull("handOverUser");
		if (!TextUtils.isEmpty(searchKey)) {
			where.and().like("billNo", "%" + searchKey + "%");
		}
		// boxBillNoList must not be null here; an empty list skips the exclusion.
		if (boxBillNoList.size() > 0) {
			// 排除已在列表中的单号
			where.and().notIn("billNo", boxBillNoList);
		}
		List<TransferBean> transferBeans = where.query();
		if (!ListUtils.isEmpty(transferBeans)) {
			list.addAll(transferBeans);
		}
		// Return bills use the same status and shop filters, but they have no handOverUser check
		// and no exclusion list.
		Where<BillReturnListBean, String> where1 = transferRetDao
				.queryBuilder().where();
		where1.and(
				where1.eq("isHandover", false),
				where1.or(where1.eq("status", 1), where1.eq("status", 999)));
		where1.and().eq("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""));
		if (!TextUtils.isEmpty(searchKey)) {
			where1.and().like("billNo", "%" + searchKey + "%");
		}
		List<BillReturnListBean> billReturnListBeans = where1.query();
		if (!ListUtils.isEmpty(billReturnListBeans)) {
			for (int i = 0; i < billReturnListBeans.size(); i++) {
				// Only bill number, type, create time, quantity, store and status are copied; the
				// other TransferBean fields keep their defaults.
				TransferBean transferBean = new TransferBean();
				transferBean.setBillNo(billReturnListBeans.get(i).getBillNo());
				transferBean.setBillType(billReturnListBeans.get(i)
						.getBillType());
				transferBean.setCreateTime(billReturnListBeans.get(i)
						.getCreateTime());
				transferBean.setSendOutQtys(billReturnListBeans.get(i)
						.getSendOutTotalQty());
				transferBean.setStoreNo(billReturnListBeans.get(i).getStoreNo());
				transferBean.setStoreName(billReturnListBeans.get(i)
						.getStoreName());
				transferBean.setStatus(billReturnListBeans.get(i).getStatus());
				list.add(transferBean);
			}
		}
		// Transfer and return entries are sorted together, newest createTime first, so each entry
		// needs a non-null createTime.
		Collections.sort(list, new Comparator<TransferBean>() {
			@Override
			public int compare(TransferBean arg0, TransferBean arg1) {
				return arg1.getCreateTime().compareTo(arg0.getCreateTime());
			}
		});
		return list;
	}

	/**
	 * 根据boxNo查询BillDeliveryReturnDtl
	 * 
	 * @param boxNo
	 */
	public BillDeliveryReturnDtl queryByBoxNo(String boxNo) {
		// Returns null when no line has this box number or the query throws.
		BillDeliveryReturnDtl item = null;
		try {
			item = transferRetDtlDao.queryBuilder().where().eq("boxNo", boxNo)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;

	}

	/**
	 * <b>function:</b> 根据单号查询BillReturnListBean
	 * 
	 * @param billNo
	 */
	public BillReturnListBean querDeliveryReturn(String billNo) {
		// Returns null when no return bill matches or the query throws.
		BillReturnListBean bean = null;
		try {
			bean = transferRetDao.queryBuilder().where().eq("billNo", billNo)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * <b>function:</b> 根据单据号获取待交接调拨单
	 * 
	 * @param billNo
	 * @throws SQLException
	 */
	public TransferBean getTransferBillByBillNo(String billNo)
			throws SQLException {
		TransferBean transferBean = null;
		// A null or empty bill number returns null without querying.
		if (TextUtils.isEmpty(billNo)) {
			return transferBean;
		}
		Where<TransferBean, String> where = transferBeanDao.getRawDao()
				.queryBuilder().where();
		where.and(
				where.eq("isHandover", false).and().eq("billNo", billNo).and()
						.eq("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""))
						.and().isNull("handOverUser"),
				where.eq("status", 1).or().eq("status", 999));
		transferBean = where.queryForFirst();
		// 调拨单中没有找到时，去退仓单待交接列表中查询
		if (transferBean == null) {
			Where<BillReturnListBean, String> where1 = transferRetDao
					.queryBuilder().where();
			where1.and(
					where1.eq("isHandover", false).and().eq("billNo", billNo)
							.and().eq("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", "")),
					where1.eq("status", 1).or().eq("status", 999));
			BillReturnListBean billReturnListBean = where1.queryForFirst();
			if (billReturnListBean != null) {
				// The return bill is copied with the same fields as in getTransferBills, so
				// callers get a TransferBean either way.
				transferBean = new TransferBean();
				transferBean.setBillNo(billReturnListBean.getBillNo());
				transferBean.setBillType(billReturnListBean.getBillType());
				transferBean.setCreateTime(billReturnListBean.getCreateTime());
				transferBean.setSendOutQtys(billReturnListBean
						.getSendOutTotalQty());
				transferBean.setStoreNo(billReturnListBean.getStoreNo());
				transferBean.setStoreName(billReturnListBean.getStoreName());
				transferBean.setStatus(billReturnListBean.getStatus());
			}
		}
		return transferBean;
	}
}
