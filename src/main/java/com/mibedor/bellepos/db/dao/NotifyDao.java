/*
 * Stores and reads transfer-notice data through ORMLite DAOs obtained from DbManager: notices,
 * their detail lines, delivery records, outgoing transfer bills with their lines, and a per-box
 * pending table that holds quantities waiting to be sent. The save methods read the notice detail
 * lines, create delivery or transfer records from the quantities still waiting, move those
 * quantities into each line's sent quantity, and then call setNotifyFinished to recompute the
 * notice status. The pending-table helpers keep per-box, per-SKU wait quantities and difference
 * reasons, and the edit-list save methods use those rows in place of the notice lines when any
 * exist. Multi-row writes switch off auto-commit on one DAO, then commit or roll back through
 * DbManager. Most lookups pick rows by notice bill number, source shop, and either shop number or,
 * when that is empty, store number.
 */
package com.mibedor.bellepos.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.notify.BillTransferNtBarDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtYdDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.NotifyDeliveryDetailDto;
import com.mibedor.bellepos.bean.notify.NotifyDeliveryDto;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.RandomUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance is shared by the whole process, and every method works through the DAO fields that
 * the constructor fills once.
 */
public class NotifyDao {
	/**
	 * Filled lazily by getInstance and never reset, so every caller gets the same object.
	 */
	private static NotifyDao notifyDao;
	private Dao<NotifyDeliveryDto, String> notifyDeliveryDao;
	private Dao<NotifyDeliveryDetailDto, String> notifyDeliveryDetailDao;
	private Dao<NotifyBean, String> notifyBeanDao;
	private Dao<BillTransferNtDtlDto, String> notifyDetailDao;
	private Dao<TransferBean, String> transferDao;
	private Dao<TransferDetailDtl, String> transferDetailDao;
    private Dao<BillTransferNtYdDto, String> billTransferNtYdDao;
    private Dao<BillTransferNtBarDtlDto, String> billTransferNtBarYdDao;
	/**
	 * Kept from the first getInstance call and used to read shop and user values from preferences
	 * and to reach DbManager again.
	 */
	private Context context;
	private Dao<MobilePosUser, String> userDao;

	/**
	 * Fetches every DAO this class uses from the DbManager singleton for the given context, so all
	 * later queries share those DAO objects.
	 */
	private NotifyDao(Context context) {
		this.context = context;
		userDao = DbManager.getInstance(context).getDao(MobilePosUser.class);
		notifyDeliveryDao = DbManager.getInstance(context).getDao(
				NotifyDeliveryDto.class);
		notifyDeliveryDetailDao = DbManager.getInstance(context).getDao(
				NotifyDeliveryDetailDto.class);
		notifyBeanDao=DbManager.getInstance(context).getDao(NotifyBean.class);
		notifyDetailDao=DbManager.getInstance(context).getDao(BillTransferNtDtlDto.class);
		transferDao=DbManager.getInstance(context).getDao(TransferBean.class);
		transferDetailDao=DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		billTransferNtYdDao=DbManager.getInstance(context).getDao(BillTransferNtYdDto.class);
		billTransferNtBarYdDao=DbManager.getInstance(context).getDao(BillTransferNtBarDtlDto.class);
	}

	/**
	 * Only the first call creates the instance, and a context passed on a later call is ignored
	 * because the stored one stays in use.
	 */
	public static NotifyDao getInstance(Context context) {
		if (notifyDao == null) {
			notifyDao = new NotifyDao(context);
		}
		return notifyDao;
	}

	/**
	 * Returns the first delivery record whose billNo matches, or null when no row matches.
	 */
	public NotifyDeliveryDto getNotifeDelivery(String billNo)
			throws SQLException {
		NotifyDeliveryDto notifyDelivery = null;
		// An empty or null bill number skips the query and returns null.
		if (!TextUtils.isEmpty(billNo)) {
			notifyDelivery = notifyDeliveryDao
					.queryBuilder().where().eq("billNo", billNo)
					.queryForFirst();
		}
		return notifyDelivery;
	}

	/**
	 * Builds one delivery record from every matching notice line that still has unsent quantity
	 * and no difference reason. Returns false with no writes when no lines match, and also returns
	 * false after a rollback when a write fails.
	 */
	public boolean saveNotifyDelivery(NotifyDeliveryDto notifyDeliveryDto,
			BillTransferNtDtlDto notifyDetailDto) throws SQLException {
		boolean flag = false;
		Where<BillTransferNtDtlDto, String> where = notifyDetailDao
				.queryBuilder().where();
		where.eq("billNo", notifyDetailDto.getNotifyBean().getBillNo());
		// A null shop number must be matched with IS NULL, because SQL equality with NULL never
		// matches; here only null counts as missing, while an empty string is still compared with
		// eq.
		if (notifyDetailDto.getShopNo() == null) {
			where.and().isNull("shopNo");
		} else {
			where.and().eq("shopNo", notifyDetailDto.getShopNo());
		}
		// For the store number, an empty string is treated the same as null and matched with IS
		// NULL.
		if (TextUtils.isEmpty(notifyDetailDto.getStoreNo())) {
			where.and().isNull("storeNo");
		} else {
			where.and().eq("storeNo", notifyDetailDto.getStoreNo());
		}
		List<BillTransferNtDtlDto> notifyDetailList = where
				.query();
		// With no matching lines the method returns false before any transaction is opened.
		if (notifyDetailList != null && notifyDetailList.size() > 0) {
			// Auto-commit is switched off on the delivery DAO so the detail creates, the line
			// updates and the header create below are committed or rolled back together.
			DbManager.setAutoCommit(notifyDeliveryDao, false);
			try {
				int total = 0;
				for (BillTransferNtDtlDto notifyDetail : notifyDetailList) {
					// A line counts only while ordered qty is above sent qty and it has no
					// difference reason; for example qty 10 and sendQty 4 gives 6 waiting, which
					// is added to total.
					if (notifyDetail.getQty().intValue() > notifyDetail
							.getSendQty().intValue()
							&& TextUtils.isEmpty(notifyDetail.getDiffReason())) {
						total += notifyDetail.getQty().intValue()
								- notifyDetail.getSendQty().intValue();
						NotifyDeliveryDetailDto detailDto = new NotifyDeliveryDetailDto();
						detailDto.setNotifyDetail(notifyDetail);
						detailDto.setNotifyDeliveryDto(notifyDeliveryDto);
						// The delivery detail records the unsent amount computed from qty minus
						// sendQty, not the line's stored waitQty.
						detailDto.setWaitQty(notifyDetail.getQty()
								.intValue()
								- notifyDetail.getSendQty()
										.intValue());
						notifyDeliveryDetailDao.create(detailDto);
						// After this the line reads as fully sent with nothing waiting, so the
						// same line is skipped the next time this method runs.
						notifyDetail.setSendQty(notifyDetail
								.getQty());
						notifyDetail.setWaitQty(0);
						notifyDetailDao.update(notifyDetail);
					}
				}
				// The header is filled from the notice of the argument line, since every line in
				// the list was selected by that notice's bill number.
				notifyDeliveryDto.setNotifyBillNo(notifyDetailDto.getNotifyBean().getBillNo());
				// An empty sysNo on the notice falls back to "00"; the same rule is used by every
				// save method in this class.
				if(TextUtils.isEmpty(notifyDetailDto.getNotifyBean().getSysNo()))
					notifyDeliveryDto.setSysNo("00");
				else
					notifyDeliveryDto.setSysNo(notifyDetailDto.getNotifyBean().getSysNo());
				notifyDeliveryDto.setShopName(notifyDetailDto.getShopName());
				notifyDeliveryDto.setStoreName(notifyDetailDto.getStoreName());
				// The total is the sum of the unsent amounts from the loop, and it is 0 when every
				// line was already sent or had a reason.
				notifyDeliveryDto.setTotal(total);
				notifyDeliveryDao.create(notifyDeliveryDto);
				DbManager.commit(notifyDeliveryDao, null);
				flag = true;
			} catch (SQLException e) {
				// On failure the whole batch is rolled back, and the false result is the only sign
				// the caller gets, because the exception is not rethrown.
				DbManager.rollBack(notifyDeliveryDao, null);
				e.printStackTrace();
				flag = false;
			}

		}
		return flag;
	}

	/**
	 * Creates an outgoing transfer bill with the given bill number from the notice lines matching
	 * the argument line's notice, shop and store, writes one transfer line per line still waiting,
	 * marks those lines sent, and then recomputes the notice status.
	 */
	public boolean saveNotifyTransfer(BillTransferNtDtlDto notifyDetailDto,
			String billNo) throws SQLException {
		boolean flag = false;
		// A null detail or an empty bill number returns false before any query runs.
		if (notifyDetailDto == null || TextUtils.isEmpty(billNo)) {
			return flag;
		}
		// These local DAOs shadow the fields of the same name, so the creates below go through
		// freshly fetched DAO objects.
		Dao<TransferBean, String> transferDao = DbManager
				.getInstance(context).getDao(TransferBean.class);
		Dao<TransferDetailDtl, String> transferDetailDao = DbManager
				.getInstance(context).getDao(TransferDetailDtl.class);
		Where<BillTransferNtDtlDto, String> where = notifyDetailDao
				.queryBuilder().where();
		where.eq("billNo", notifyDetailDto.getNotifyBean().getBillNo());
		if (notifyDetailDto.getShopNo() == null) {
			where.and().isNull("shopNo");
		} else {
			where.and().eq("shopNo", notifyDetailDto.getShopNo());
		}
		if (TextUtils.isEmpty(notifyDetailDto.getStoreNo())) {
			where.and().isNull("storeNo");
		} else {
			where.and().eq("storeNo", notifyDetailDto.getStoreNo());
		}
		List<BillTransferNtDtlDto> notifyDetailList = where
				.query();
		if (notifyDetailList != null && notifyDetailList.size() > 0) {
			DbManager.setAutoCommit(transferDao, false);
			TransferBean billTransfer = new TransferBean();
			// Header fields come from the first matching line, because all of them share the
			// notice, shop and store used in the query.
			BillTransferNtDtlDto notifyDetail = notifyDetailList.get(0);
			billTransfer.setBillNo(billNo);
			billTransfer.setBillType(notifyDetail.getBillType());
			billTransfer.setShopNo(notifyDetail.getShopNo());
			billTransfer.setShopName(notifyDetail.getShopName());
			billTransfer.setStoreNo(notifyDetail.getStoreNo());
			billTransfer.setStoreName(notifyDetail.getStoreName());
			// This path always sets logistics mode 2, while the edit-list variants take the mode
			// from the delivery object.
			billTransfer.setLogisticsMode(2);
			// The sending side is the current device's shop and store, read from preferences with
			// an empty string as the default.
			billTransfer.setShopNoFrom(PreferenceUtils.getPrefString(context,
					"shopNo", ""));
			billTransfer.setShopNameFrom(PreferenceUtils.getPrefString(context,
					"shopName", ""));
			billTransfer.setStoreNoFrom(PreferenceUtils.getPrefString(context,
					"storeNo", ""));
			// Send-out and creation times are both stamped from the device clock in epoch
			// milliseconds.
			billTransfer.setSendOutDate(System.currentTimeMillis());
			billTransfer.setCreateTime(System.currentTimeMillis());
			billTransfer.setCreateUser(PreferenceUtils.getPrefString(context,
					"assistant_name", ""));
			billTransfer.setSendOutQtys(0);
			billTransfer.setStatus(1);
			billTransfer.setOrderUnitNo(notifyDetail.getOrderUnitNo());
			billTransfer.setOrderUnitName(notifyDetail.getOrderUnitName());
			billTransfer.setOrderUnitNoFrom(notifyDetail.getOrderUnitNoFrom());
			billTransfer.setOrderUnitNameFrom(notifyDetail
					.getOrderUnitNameFrom());
			billTransfer.setTransferType(0);
			if(TextUtils.isEmpty(notifyDetail.getNotifyBean().getSysNo()))
				billTransfer.setSysNo("00");
			else
				billTransfer.setSysNo(notifyDetail.getNotifyBean().getSysNo());
			billTransfer.setRefBillNo(notifyDetail.getNotifyBean().getBillNo());
			billTransfer.setRefBillType(notifyDetail.getNotifyBean().getBillType()+"");
			// The confirm date is stored as formatted text in local time, unlike the millisecond
			// timestamps above.
			billTransfer.setSendOutConfirmDate(DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			try {
				int total = 0;
				for (BillTransferNtDtlDto dtl : notifyDetailList) {
					// A line is copied when it still has waitQty above zero, or when it has no
					// difference reason and status 0.
					if (dtl.getWaitQty().intValue() > 0
							|| (TextUtils.isEmpty(dtl.getDiffReason()) && dtl.getStatus() == 0)) {
						TransferDetailDtl bean = new TransferDetailDtl();
						bean.setBillNo(billNo);
						// 判断是否强制装箱完成
						if (BillNoUtil.queryMustBoxBarcode(context) && TextUtils.isEmpty(dtl.getBoxNo())) {
							// When the must-box setting is on and a line has no box number, the
							// transfer bill number is used as its box, so every line then has a
							// box.
							bean.setBoxNo(billTransfer.getBillNo());
						}else{
							bean.setBoxNo(dtl.getBoxNo());
						}
						bean.setItemNo(dtl.getItemNo());
						bean.setItemCode(dtl.getItemCode());
						bean.setItemName(dtl.getItemName());
						bean.setSizeNo(dtl.getSizeNo());
						bean.setSizeKind(dtl.getSizeKind());
						bean.setColorNo(dtl.getColorNo());
						bean.setColorName(dtl.getColorName());
						bean.setBrandNo(dtl.getBrandNo());
						bean.setBrandName(dtl.getBrandName());
						// The quantity sent is the full unsent amount qty minus sendQty, for
						// example 12 minus 5 gives 7, and it can differ from the line's waitQty.
						bean.setSendOutQty(dtl.getQty().intValue()
								- dtl.getSendQty().intValue());
						bean.setEditable(false);
						bean.setSkuNo(dtl.getSkuNo()); 
						bean.setCategoryNo(dtl.getCategoryNo());
						bean.setStatus(1);
						bean.setDetailstatus(4);
						// Each transfer line gets a new id from BillNoUtil, and notifyDetailId
						// keeps the link back to the source notice line.
						bean.setId(BillNoUtil.generateTransferId(context));
						bean.setNotifyDetailId(dtl.getId());
						bean.setNotifyDiffReason(dtl.getDiffReason());
						bean.setPlateCode(dtl.getPlateCode());
						total+=dtl.getQty().intValue()
								- dtl.getSendQty().intValue();
						transferDetailDao.create(bean);
						// Setting sendQty to qty marks the line fully sent, so a later call copies
						// it only if its status and reason still match the test above.
						dtl.setSendQty(dtl.getQty());
						dtl.setWaitQty(0);
						notifyDetailDao.update(dtl);
					}
				}
				// The header total is written only after all lines have been counted, replacing
				// the 0 set earlier.
				billTransfer.setSendOutQtys(total);
				transferDao.create(billTransfer);
				// The notice status is recomputed inside the same open transaction before commit,
				// so a failure there also rolls back the transfer.
				setNotifyFinished(notifyDetailList.get(0).getNotifyBean());
				DbManager.commit(transferDao, null);
				flag = true;
			} catch (SQLException e) {
				DbManager.rollBack(transferDao, null);
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Creates a delivery record from lines the caller has already edited, using each line's
	 * waitQty as the amount to send. Unlike saveNotifyDelivery, it does not query the lines again
	 * and it recomputes the notice status before commit.
	 */
	public boolean saveNotifyDeliveryByEditList(
			NotifyDeliveryDto notifyDeliveryDto,
			List<BillTransferNtDtlDto> notifyDetailList) throws SQLException {
		boolean flag = false;
		MobilePosUser user=userDao.queryBuilder().queryForFirst();
		if (notifyDetailList != null && notifyDetailList.size() > 0) {
			DbManager.setAutoCommit(notifyDeliveryDao, false);
			try {
				int total = 0;
				for (BillTransferNtDtlDto notifyDetail : notifyDetailList) {
					// Only lines with a positive waitQty are written; a line with a difference
					// reason but zero waitQty is left unchanged.
					if (notifyDetail.getWaitQty().intValue() > 0) {
						total += notifyDetail.getWaitQty().intValue();
						NotifyDeliveryDetailDto detailDto = new NotifyDeliveryDetailDto();
						detailDto.setNotifyDetail(notifyDetail);
						detailDto.setNotifyDeliveryDto(notifyDeliveryDto);
						detailDto.setWaitQty(notifyDetail.getWaitQty());
						// The line's difference reason is copied onto the delivery detail so the
						// record keeps why the amount was short.
						detailDto.setReason(notifyDetail.getDiffReason());
						notifyDeliveryDetailDao.create(detailDto);
						// The wait amount is added to the sent amount, for example sendQty 3 plus
						// waitQty 2 gives 5, and waitQty is cleared so it is not counted twice.
						notifyDetail.setSendQty(notifyDetail.getSendQty().intValue()+notifyDetail
								.getWaitQty().intValue());
						notifyDetail.setWaitQty(0);
						notifyDetailDao.update(notifyDetail);
					}
				}
				// Header fields come from the first list element, so the list is expected to hold
				// lines of a single notice.
				notifyDeliveryDto.setNotifyBillNo(notifyDetailList.get(0)
						.getNotifyBean().getBillNo());
				if(TextUtils.isEmpty(notifyDetailList.get(0).getNotifyBean().getSysNo()))
					notifyDeliveryDto.setSysNo("00");
				else
					notifyDeliveryDto.setSysNo(notifyDetailList.get(0)
						.getNotifyBean().getSysNo());
				notifyDeliveryDto.setShopName(notifyDetailList.get(0)
						.getShopName());
				notifyDeliveryDto.setStoreName(notifyDetailList.get(0)
						.getStoreName());
				notifyDeliveryDto.setTotal(total);
				notifyDeliveryDao.create(notifyDeliveryDto);
				// The notice status is recomputed from the stored lines after the updates above,
				// within the same transaction.
				setNotifyFinished(notifyDetailList.get(0).getNotifyBean());
				DbManager.commit(notifyDeliveryDao, null);
				flag = true;
			} catch (SQLException e) {
				DbManager.rollBack(notifyDeliveryDao, null);
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Creates a transfer bill from edited notice lines, taking logistics, shipper and remark
	 * values from the delivery object. When pending box rows exist for the notice, the transfer
	 * lines come from those rows and the rows are then deleted; otherwise they come from the
	 * notice lines.
	 */
	public boolean saveNotifyTransferByEditList(
			NotifyDeliveryDto notifyDeliveryDto,
			List<BillTransferNtDtlDto> notifyDetailList) throws SQLException {
		boolean flag = false;
		// A null or empty list returns false with no writes.
		if (notifyDetailList != null && notifyDetailList.size() > 0) {
			DbManager.setAutoCommit(transferDao, false);
			TransferBean billTransfer = new TransferBean();
			BillTransferNtDtlDto notifyDetail = notifyDetailList.get(0);
			// The bill number comes from the delivery object, so the caller must set it before
			// calling.
			billTransfer.setBillNo(notifyDeliveryDto.getBillNo());
			billTransfer.setLogisticsMode(notifyDeliveryDto.getLogisticsMode());
			// Maps the numeric logistics mode to a display name; a mode not listed here, such as
			// 7, leaves the name unset.
			if(notifyDeliveryDto.getLogisticsMode()==1){
				billTransfer.setLogisticsModeName("快递");
			}else if(notifyDeliveryDto.getLogisticsMode()==3){
				billTransfer.setLogisticsModeName("门店自提");
			}else if(notifyDeliveryDto.getLogisticsMode()==2){
				billTransfer.setLogisticsModeName("仓库运输");
			}else if(notifyDeliveryDto.getLogisticsMode()==4){
				billTransfer.setLogisticsModeName("专线");
			}else if(notifyDeliveryDto.getLogisticsMode()==5){
				billTransfer.setLogisticsModeName("第三方物流");
			}else if(notifyDeliveryDto.getLogisticsMode()==6){
				billTransfer.setLogisticsModeName("快递回仓中转");
			}else if(notifyDeliveryDto.getLogisticsMode()==8){ 
				billTransfer.setLogisticsModeName("第三方配送");
			}
			billTransfer.setTransferType(notifyDeliveryDto.getTransferType());
			billTransfer.setBillType(notifyDetail.getBillType());
			billTransfer.setShopNo(notifyDetail.getShopNo());
			billTransfer.setShopName(notifyDetail.getShopName());
			billTransfer.setStoreNo(notifyDetail.getStoreNo());
			billTransfer.setStoreName(notifyDetail.getStoreName());
			billTransfer.setTransportCompany(notifyDeliveryDto.getTransportCompany());
			billTransfer.setTransportNo(notifyDeliveryDto.getTransportNo());
			billTransfer.setSendOutRemark(notifyDeliveryDto.getRemark());     //备注
			billTransfer.setShopNoFrom(PreferenceUtils.getPrefString(context,
					"shopNo", ""));
			billTransfer.setShopNameFrom(PreferenceUtils.getPrefString(context,
					"shopName", ""));
			billTransfer.setStoreNoFrom(PreferenceUtils.getPrefString(context,
					"storeNo", ""));
			// The source store name is read from the storeShortName preference.
			billTransfer.setStoreNameFrom(PreferenceUtils.getPrefString(context,
					"storeShortName", ""));
			billTransfer.setSendOutDate(System.currentTimeMillis());
			billTransfer.setCreateTime(System.currentTimeMillis());
			billTransfer.setCreateUser(PreferenceUtils.getPrefString(context,
					"assistant_name", ""));
			billTransfer.setSendOutQtys(0);
			billTransfer.setStatus(1);
			billTransfer.setOrderUnitNo(notifyDetail.getOrderUnitNo());
			billTransfer.setOrderUnitName(notifyDetail.getOrderUnitName());
			billTransfer.setOrderUnitNoFrom(notifyDetail.getOrderUnitNoFrom());
			billTransfer.setOrderUnitNameFrom(notifyDetail
					.getOrderUnitNameFrom());
			billTransfer.setShipperTypeNo(notifyDeliveryDto.getShipperTypeNo());
			billTransfer.setShipperTypeName(notifyDeliveryDto.getShipperTypeName());
			billTransfer.setShipperNo(notifyDeliveryDto.getShipperNo());
			billTransfer.setAccountType(notifyDeliveryDto.getAccountType());
			billTransfer.setBackWarehouse(notifyDeliveryDto.getBackWarehouse());
			if(TextUtils.isEmpty(notifyDetail.getNotifyBean().getSysNo()))
				billTransfer.setSysNo("00");
			else
				billTransfer.setSysNo(notifyDetail.getNotifyBean().getSysNo());
			billTransfer.setRefBillNo(notifyDetail.getNotifyBean().getBillNo());
			billTransfer.setRefBillType(notifyDetail.getNotifyBean().getBillType()+"");
			billTransfer.setSendOutConfirmDate(DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			
			// These values are copied as they are from the delivery object and are not checked
			// here.
			billTransfer.setBuyoutItem(notifyDeliveryDto.getBuyoutItem());
			billTransfer.setItemOrderType(notifyDeliveryDto.getItemOrderType());
			billTransfer.setRecallTargetBillNo(notifyDeliveryDto.getRecallTargetBillNo());    //撤配目标单号
			
			try {
				int total = 0;
				// Looks up pending box rows by the first line's notice, shop or store, and source
				// shop. This lookup returns null when its query fails.
				List<BillTransferNtBarDtlDto> notifyDtllist = getBillTransferNtBarYdDtl(notifyDetailList.get(0).getNotifyBean().getBillNo(),
						notifyDetailList.get(0).getShopNo(),notifyDetailList.get(0).getStoreNo(),notifyDetailList.get(0).getShopNoFrom());
				// No pending rows means no per-box split was recorded, so the notice lines
				// themselves become transfer lines.
				if(notifyDtllist.size()==0){
					for (BillTransferNtDtlDto dtl : notifyDetailList) {
						// Unlike saveNotifyTransfer, the second condition here requires a
						// difference reason to be present together with status 0.
						if (dtl.getWaitQty().intValue() > 0
								|| (!TextUtils.isEmpty(dtl.getDiffReason()) && dtl.getStatus() == 0)) {
							TransferDetailDtl bean = new TransferDetailDtl();
							bean.setBillNo(billTransfer.getBillNo());
							// 判断是否强制装箱完成
							if (BillNoUtil.queryMustBoxBarcode(context) && TextUtils.isEmpty(dtl.getBoxNo())) {
								bean.setBoxNo(billTransfer.getBillNo());
							}else{
								bean.setBoxNo(dtl.getBoxNo());
							}
							// Box sequence is carried over from the source line so the transfer
							// keeps the boxing order.
							bean.setBoxSeq(dtl.getBoxSeq());
							bean.setItemNo(dtl.getItemNo());
							bean.setItemCode(dtl.getItemCode());
							bean.setItemName(dtl.getItemName());
							bean.setSizeNo(dtl.getSizeNo());
							bean.setSizeKind(dtl.getSizeKind());
							bean.setColorNo(dtl.getColorNo());
							bean.setColorName(dtl.getColorName());
							bean.setBrandNo(dtl.getBrandNo());
							bean.setBrandName(dtl.getBrandName());
							// Here the quantity sent is the caller-edited waitQty, not qty minus
							// sendQty.
							bean.setSendOutQty(dtl.getWaitQty());
							bean.setEditable(false);
							bean.setSkuNo(dtl.getSkuNo());
							bean.setCategoryNo(dtl.getCategoryNo());
							bean.setStatus(1);
							bean.setDetailstatus(4);
							bean.setId(BillNoUtil.generateTransferId(context));
							bean.setNotifyDetailId(dtl.getId());
							bean.setNotifyDiffReason(dtl.getDiffReason());
							bean.setPlateCode(dtl.getPlateCode());
							total += dtl.getWaitQty().intValue();
							transferDetailDao.create(bean);
							// The sent quantity grows by the wait amount, for example 4 plus 3
							// gives 7, and waitQty is cleared.
							dtl.setSendQty(dtl.getSendQty().intValue() + dtl.getWaitQty().intValue());
							dtl.setWaitQty(0);
							notifyDetailDao.update(dtl);
						}
					}
				}else{
					// Each pending box row becomes its own transfer line, so one SKU spread over
					// two boxes produces two lines.
					for (BillTransferNtBarDtlDto dtl : notifyDtllist) {
						if (dtl.getWaitQty().intValue() > 0
								|| (!TextUtils.isEmpty(dtl.getDiffReason()) && dtl.getStatus() == 0)) {
							TransferDetailDtl bean = new TransferDetailDtl();
							bean.setBillNo(billTransfer.getBillNo());
							// 判断是否强制装箱完成
							if (BillNoUtil.queryMustBoxBarcode(context) && TextUtils.isEmpty(dtl.getBoxNo())) {
								bean.setBoxNo(billTransfer.getBillNo());
							}else{
								bean.setBoxNo(dtl.getBoxNo());
							}
							bean.setBoxSeq(dtl.getBoxSeq());
							bean.setItemNo(dtl.getItemNo());
							bean.setItemCode(dtl.getItemCode());
							bean.setItemName(dtl.getItemName());
							bean.setSizeNo(dtl.getSizeNo());
							bean.setSizeKind(dtl.getSizeKind());
							bean.setColorNo(dtl.getColorNo());
							bean.setColorName(dtl.getColorName());
							bean.setBrandNo(dtl.getBrandNo());
							bean.setBrandName(dtl.getBrandName());
							bean.setSendOutQty(dtl.getWaitQty());
							bean.setEditable(false);
							bean.setSkuNo(dtl.getSkuNo());
							bean.setCategoryNo(dtl.getCategoryNo());
							bean.setStatus(1);
							bean.setDetailstatus(4);
							// Pending-row lines get a random UUID as id instead of a BillNoUtil
							// id, and notifyDetailId is taken from the row's ids field, which
							// holds the source notice line's id.
							bean.setId(RandomUtils.getCreateUUID());
							bean.setNotifyDetailId(dtl.getIds());
							bean.setNotifyDiffReason(dtl.getDiffReason());
							bean.setPlateCode(dtl.getPlateCode());
							total += dtl.getWaitQty().intValue();
							transferDetailDao.create(bean);
						}
					}
					// The pending rows used above are removed within the same transaction, so a
					// rollback keeps them.
					billTransferNtBarYdDao.delete(notifyDtllist);
					
					
					// Notice lines are still updated so that their sent quantities cover what was
					// sent through the box rows, using the same selection test as the loop above.
					for (BillTransferNtDtlDto notifyDetail11 : notifyDetailList) {
						
						if (notifyDetail11.getWaitQty().intValue() > 0
								|| (!TextUtils.isEmpty(notifyDetail11.getDiffReason()) && notifyDetail11.getStatus() == 0)) {
							notifyDetail11.setSendQty(notifyDetail11.getSendQty().intValue()+ notifyDetail11
									.getWaitQty().intValue());
							notifyDetail11.setWaitQty(0);
							notifyDetailDao.update(notifyDetail11);
						}
					}
				}
				
				
				// The total sums the wait amounts of the lines actually written in whichever
				// branch ran.
				billTransfer.setSendOutQtys(total);
				transferDao.create(billTransfer);
				// The notice status is recomputed before commit; when the notice turns out
				// finished, all of its pending rows are deleted as well.
				setNotifyFinished(notifyDetailList.get(0).getNotifyBean());
				DbManager.commit(transferDao, null);
				flag = true;
			} catch (SQLException e) {
				DbManager.rollBack(transferDao, null);
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Same flow as saveNotifyTransferByEditList, except that the header is written with
	 * createOrUpdate, so a transfer already stored under this bill number is updated instead of
	 * inserted.
	 */
	public boolean saveNotifyTransferByEditListByExpress(
			NotifyDeliveryDto notifyDeliveryDto,
			List<BillTransferNtDtlDto> notifyDetailList) throws SQLException {
		boolean flag = false;
		if (notifyDetailList != null && notifyDetailList.size() > 0) {
			DbManager.setAutoCommit(transferDao, false);
			TransferBean billTransfer = new TransferBean();
			BillTransferNtDtlDto notifyDetail = notifyDetailList.get(0);
			billTransfer.setBillNo(notifyDeliveryDto.getBillNo());
			billTransfer.setLogisticsMode(notifyDeliveryDto.getLogisticsMode());    //物流方式
			// Mode codes map to display names in the same way as in saveNotifyTransferByEditList.
			if(notifyDeliveryDto.getLogisticsMode()==1){
				billTransfer.setLogisticsModeName("快递");
			}else if(notifyDeliveryDto.getLogisticsMode()==3){
				billTransfer.setLogisticsModeName("门店自提");
			}else if(notifyDeliveryDto.getLogisticsMode()==2){
				billTransfer.setLogisticsModeName("仓库运输");
			}else if(notifyDeliveryDto.getLogisticsMode()==4){
				billTransfer.setLogisticsModeName("专线");
			}else if(notifyDeliveryDto.getLogisticsMode()==5){
				billTransfer.setLogisticsModeName("第三方物流");
			}else if(notifyDeliveryDto.getLogisticsMode()==6){
				billTransfer.setLogisticsModeName("快递回仓中转");
			}else if(notifyDeliveryDto.getLogisticsMode()==8){ 
				billTransfer.setLogisticsModeName("第三方配送");
			}
			billTransfer.setTransferType(notifyDeliveryDto.getTransferType());
			billTransfer.setBillType(notifyDetail.getBillType());
			billTransfer.setShopNo(notifyDetail.getShopNo());
			billTransfer.setShopName(notifyDetail.getShopName());
			billTransfer.setStoreNo(notifyDetail.getStoreNo());
			billTransfer.setStoreName(notifyDetail.getStoreName());
			billTransfer.setTransportCompany(notifyDeliveryDto.getTransportCompany());
			billTransfer.setTransportNo(notifyDeliveryDto.getTransportNo());
			billTransfer.setSendOutRemark(notifyDeliveryDto.getRemark());     //备注
			billTransfer.setShopNoFrom(PreferenceUtils.getPrefString(context,
					"shopNo", ""));
			billTransfer.setShopNameFrom(PreferenceUtils.getPrefString(context,
					"shopName", ""));
			billTransfer.setStoreNoFrom(PreferenceUtils.getPrefString(context,
					"storeNo", ""));
			billTransfer.setStoreNameFrom(PreferenceUtils.getPrefString(context,
					"storeShortName", ""));
			billTransfer.setSendOutDate(System.currentTimeMillis());
			billTransfer.setCreateTime(System.currentTimeMillis());
			billTransfer.setCreateUser(PreferenceUtils.getPrefString(context,
					"assistant_name", ""));
			billTransfer.setSendOutQtys(0);
			billTransfer.setStatus(1);
			billTransfer.setOrderUnitNo(notifyDetail.getOrderUnitNo());
			billTransfer.setOrderUnitName(notifyDetail.getOrderUnitName());
			billTransfer.setOrderUnitNoFrom(notifyDetail.getOrderUnitNoFrom());
			billTransfer.setOrderUnitNameFrom(notifyDetail
					.getOrderUnitNameFrom());
			billTransfer.setShipperTypeNo(notifyDeliveryDto.getShipperTypeNo());
			billTransfer.setShipperTypeName(notifyDeliveryDto.getShipperTypeName());
			billTransfer.setShipperNo(notifyDeliveryDto.getShipperNo());
			billTransfer.setAccountType(notifyDeliveryDto.getAccountType());
			billTransfer.setBackWarehouse(notifyDeliveryDto.getBackWarehouse());
			if(TextUtils.isEmpty(notifyDetail.getNotifyBean().getSysNo()))
				billTransfer.setSysNo("00");
			else
				billTransfer.setSysNo(notifyDetail.getNotifyBean().getSysNo());
			billTransfer.setRefBillNo(notifyDetail.getNotifyBean().getBillNo());
			billTransfer.setRefBillType(notifyDetail.getNotifyBean().getBillType()+"");
			billTransfer.setSendOutConfirmDate(DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			
			billTransfer.setBuyoutItem(notifyDeliveryDto.getBuyoutItem());
			billTransfer.setItemOrderType(notifyDeliveryDto.getItemOrderType());
			billTransfer.setRecallTargetBillNo(notifyDeliveryDto.getRecallTargetBillNo());    //撤配目标单号
			
			try {
				int total = 0;
				// The pending rows for the first line's notice, shop or store, and source shop
				// decide which branch builds the transfer lines.
				List<BillTransferNtBarDtlDto> notifyDtllist = getBillTransferNtBarYdDtl(notifyDetailList.get(0).getNotifyBean().getBillNo(),
						notifyDetailList.get(0).getShopNo(),notifyDetailList.get(0).getStoreNo(),notifyDetailList.get(0).getShopNoFrom());
				if(notifyDtllist.size()==0){
					for (BillTransferNtDtlDto dtl : notifyDetailList) {
						if (dtl.getWaitQty().intValue() > 0
								|| (!TextUtils.isEmpty(dtl.getDiffReason()) && dtl.getStatus() == 0)) {
							TransferDetailDtl bean = new TransferDetailDtl();
							bean.setBillNo(billTransfer.getBillNo());
							// 判断是否强制装箱完成
							if (BillNoUtil.queryMustBoxBarcode(context) && TextUtils.isEmpty(dtl.getBoxNo())) {
								bean.setBoxNo(billTransfer.getBillNo());
							}else{
								bean.setBoxNo(dtl.getBoxNo());
							}
							bean.setBoxSeq(dtl.getBoxSeq());
							bean.setItemNo(dtl.getItemNo());
							bean.setItemCode(dtl.getItemCode());
							bean.setItemName(dtl.getItemName());
							bean.setSizeNo(dtl.getSizeNo());
							bean.setSizeKind(dtl.getSizeKind());
							bean.setColorNo(dtl.getColorNo());
							bean.setColorName(dtl.getColorName());
							bean.setBrandNo(dtl.getBrandNo());
							bean.setBrandName(dtl.getBrandName());
							bean.setSendOutQty(dtl.getWaitQty());
							bean.setEditable(false);
							bean.setSkuNo(dtl.getSkuNo());
							bean.setCategoryNo(dtl.getCategoryNo());
							bean.setStatus(1);
							bean.setDetailstatus(4);
							bean.setId(BillNoUtil.generateTransferId(context));
							bean.setNotifyDetailId(dtl.getId());
							bean.setNotifyDiffReason(dtl.getDiffReason());
							bean.setPlateCode(dtl.getPlateCode());
							total += dtl.getWaitQty().intValue();
							transferDetailDao.create(bean);
							dtl.setSendQty(dtl.getSendQty().intValue() + dtl.getWaitQty().intValue());
							dtl.setWaitQty(0);
							notifyDetailDao.update(dtl);
						}
					}
				}else{
					// Pending box rows become transfer lines one to one and are then deleted, as
					// in the non-express method.
					for (BillTransferNtBarDtlDto dtl : notifyDtllist) {
						if (dtl.getWaitQty().intValue() > 0
								|| (!TextUtils.isEmpty(dtl.getDiffReason()) && dtl.getStatus() == 0)) {
							TransferDetailDtl bean = new TransferDetailDtl();
							bean.setBillNo(billTransfer.getBillNo());
							// 判断是否强制装箱完成
							if (BillNoUtil.queryMustBoxBarcode(context) && TextUtils.isEmpty(dtl.getBoxNo())) {
								bean.setBoxNo(billTransfer.getBillNo());
							}else{
								bean.setBoxNo(dtl.getBoxNo());
							}
							bean.setBoxSeq(dtl.getBoxSeq());
							bean.setItemNo(dtl.getItemNo());
							bean.setItemCode(dtl.getItemCode());
							bean.setItemName(dtl.getItemName());
							bean.setSizeNo(dtl.getSizeNo());
							bean.setSizeKind(dtl.getSizeKind());
							bean.setColorNo(dtl.getColorNo());
							bean.setColorName(dtl.getColorName());
							bean.setBrandNo(dtl.getBrandNo());
							bean.setBrandName(dtl.getBrandName());
							bean.setSendOutQty(dtl.getWaitQty());
							bean.setEditable(false);
							bean.setSkuNo(dtl.getSkuNo());
							bean.setCategoryNo(dtl.getCategoryNo());
							bean.setStatus(1);
							bean.setDetailstatus(4);
							bean.setId(RandomUtils.getCreateUUID());
							bean.setNotifyDetailId(dtl.getIds());
							bean.setNotifyDiffReason(dtl.getDiffReason());
							bean.setPlateCode(dtl.getPlateCode());
							total += dtl.getWaitQty().intValue();
							transferDetailDao.create(bean);
						}
					}
					billTransferNtBarYdDao.delete(notifyDtllist);
					
					
					// Source notice lines are updated after the pending rows are deleted, still
					// inside the open transaction.
					for (BillTransferNtDtlDto notifyDetail11 : notifyDetailList) {
						
						if (notifyDetail11.getWaitQty().intValue() > 0
								|| (!TextUtils.isEmpty(notifyDetail11.getDiffReason()) && notifyDetail11.getStatus() == 0)) {
							notifyDetail11.setSendQty(notifyDetail11.getSendQty().intValue()+ notifyDetail11
									.getWaitQty().intValue());
							notifyDetail11.setWaitQty(0);
							notifyDetailDao.update(notifyDetail11);
						}
					} 
				}
				billTransfer.setSendOutQtys(total);
				// createOrUpdate writes over an existing header that has the same bill number; its
				// lines are still added with create.
				transferDao.createOrUpdate(billTransfer);
				setNotifyFinished(notifyDetailList.get(0).getNotifyBean());
				DbManager.commit(transferDao, null);
				flag = true;
			} catch (SQLException e) {
				DbManager.rollBack(transferDao, null);
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}
	
    //判断收货通知单是否完成
	private boolean setNotifyFinished(NotifyBean notify) throws SQLException {
		// A notice is finished when each of its lines is either fully sent or has a difference
		// reason; for example lines qty 5 sent 5 and qty 3 sent 1 with a reason give finished.
		// Stores the result as the notice status and returns it.
		boolean flag = false;
		// A null notice returns false without any query.
		if (notify == null)
			return flag;
		List<BillTransferNtDtlDto> detailList = notifyDetailDao
				.queryBuilder().where().eq("billNo", notify.getBillNo())
				.query();
		// Starts as finished, so a notice with no stored lines counts as finished.
		flag = true;
		if (detailList != null && detailList.size() >= 0) {
			for (BillTransferNtDtlDto detail : detailList) {
				// One line that is not fully sent and has no reason is enough to mark the notice
				// unfinished, so the loop stops there.
				if (detail.getQty().intValue() > detail.getSendQty()
						.intValue()
						&& TextUtils.isEmpty(detail.getDiffReason())) {
					
					flag = false;
					break;
				}
			}
		}
		notify.setStatus(flag ? NotifyBean.STATUS_YES
				: NotifyBean.STATUS_NO);
		// The status update goes through the notice DAO, inside whatever transaction the caller
		// has open.
		notifyBeanDao.update(notify);
		//已完成的通知单删除延迟表数据
		if(flag){
			// For a finished notice, every pending box row with this bill number is deleted,
			// whatever its shop or store.
			deleteBillTransferNtBarYdDtl(notify.getBillNo());
		}
		return flag;
	}

	/**
	 * Returns transfers created from notices that are not yet uploaded and did not come from the
	 * PC side, newest first; a non-null refBillNo marks a transfer made from a notice.
	 */
	public List<TransferBean> getNotifyTransferList() throws SQLException {
		List<TransferBean> list = transferDao.queryBuilder().orderBy("createTime", false).where()
				.eq("isupLoad", false).and().eq("isFromPc", false).and()
				.isNotNull("refBillNo").query();
		return list;
	}
	
	/**
	 * Returns every transfer whose refBillNo is the given notice bill number, in no set order.
	 */
	public List<TransferBean> getTransferListByNotify(String notifyBillNo) throws SQLException {
		List<TransferBean> list = transferDao.queryBuilder().where()
				.eq("refBillNo", notifyBillNo).query();
		return list;
	}

	/**
	 * Returns the transfer lines of one transfer bill.
	 */
	public List<TransferDetailDtl> getNotifyTransferDetail(String billNo)
			throws SQLException {
		List<TransferDetailDtl> list = transferDetailDao.queryBuilder()
				.where().eq("billNo", billNo).query();
		return list;
	}

	/**
	 * 出库单表 查询所有
	 */
	public List<NotifyDeliveryDto> queryNotifyDeliveryListAll() {
		// Returns every delivery record, or null when the query fails.
		List<NotifyDeliveryDto> notifyDeliveryList = null;
		try {
			notifyDeliveryList = notifyDeliveryDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return notifyDeliveryList;
	}
	
	
	/**
	 * Returns one page of at most 20 delivery records, newest outAuditTime first, starting at the
	 * given offset; for example offset 40 returns rows 41 to 60. Returns null on a query error.
	 */
	public List<NotifyDeliveryDto> pagingQueryFromDb(Long pageFirstItem,
			String checkedQuery) {
		List<NotifyDeliveryDto> billNoList = null;
		try {
			QueryBuilder<NotifyDeliveryDto, String> queryBuilder = notifyDeliveryDao
					.queryBuilder();
			queryBuilder.orderBy("outAuditTime", false).offset(pageFirstItem)
					.limit(20);

			if (!TextUtils.isEmpty(checkedQuery)) {
				// The filter is a substring match on billNo, so any % or _ in the search text also
				// acts as a wildcard.
				queryBuilder.where().like("billNo", "%" + checkedQuery + "%");
			}
			billNoList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return billNoList;
	}
	/**
	 * Despite the parameter name, the value is matched against billNo and all matching delivery
	 * details are returned, or null on error.
	 */
	public List<NotifyDeliveryDetailDto> queryNotifyDeliveryDetailDtoByBillNo(String pageFirstItem) {
		List<NotifyDeliveryDetailDto> billNoList = null;
		try {
			QueryBuilder<NotifyDeliveryDetailDto, String> queryBuilder = notifyDeliveryDetailDao
					.queryBuilder();
			billNoList =queryBuilder.where().eq("billNo", pageFirstItem).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return billNoList;
	}
	
	/**
	 * Returns a page of at most 20 notices for the current shop as sender with the given status,
	 * newest first. A search text matches the notice bill number or the shop or store of any of
	 * its lines. Returns null when the query fails.
	 */
	public List<NotifyBean> getNotifyList(int status,int firstPage,String search){
		List<NotifyBean> list = null;
		try {
			QueryBuilder<NotifyBean,String> queryBuilder=notifyBeanDao.queryBuilder();
			QueryBuilder<BillTransferNtDtlDto,String> queryBuilder2 = notifyDetailDao.queryBuilder();
			// The sending shop is read from the shopNo preference, so only notices sent from this
			// device's shop are listed.
			Where<NotifyBean,String> where=queryBuilder.orderBy("createTime",false).offset((long)firstPage).limit(20).where().
					eq("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""))
			.and().eq("status", status);
			if (!TextUtils.isEmpty(search)) {
				where.and().like("billNo", "%"+search+"%");
				Where<BillTransferNtDtlDto,String> where2 = queryBuilder2.where();
				where2.like("storeNo", "%"+search+"%")
				.or().like("storeName", "%"+search+"%")
				.or().like("shopNo", "%"+search+"%")
				.or().like("shopName", "%"+search+"%");
				// leftJoinOr joins the notice lines and combines the two where clauses with OR, so
				// a notice matches on its own bill number or through any of its lines.
				queryBuilder=queryBuilder.leftJoinOr(queryBuilder2);
				// The join returns one row per matching line, so duplicates are removed by bill
				// number; the 20-row limit applies before that, so a page can hold fewer notices.
				list = distinctList(queryBuilder.query());
			}else {
				list = queryBuilder.query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Deletes a notice with its lines, every transfer whose refBillNo is this notice, and those
	 * transfers' lines, all in one transaction. Failures are rolled back and only printed.
	 */
	public void deleteNotify(NotifyBean notifyBean){
		try {
			DbManager.setAutoCommit(notifyDetailDao, false);
			List<BillTransferNtDtlDto> detailList = notifyDetailDao.queryBuilder()
					.where().eq("billNo", notifyBean.getBillNo()).query();
			// The notice lines are removed first, and then the transfers that were created from
			// this notice.
			notifyDetailDao.delete(detailList);
			List<TransferBean> transferlist = transferDao.queryBuilder().where()
					.eq("refBillNo", notifyBean.getBillNo()).query();
			for(TransferBean t:transferlist){                  //删除关联入库单的子表信息
				List<TransferDetailDtl> transferDetailDtllist = transferDetailDao.queryBuilder()
						.where().eq("billNo", t.getBillNo()).query();
				// The lines of each linked transfer are deleted before the transfer headers, so no
				// lines are left pointing at a deleted bill.
				transferDetailDao.delete(transferDetailDtllist);
			}
			transferDao.delete(transferlist);
			// The notice header is deleted last, after everything that refers to it.
			notifyBeanDao.delete(notifyBean);
			DbManager.commit(notifyDetailDao, null);
		} catch (SQLException e) {
			DbManager.rollBack(notifyDetailDao, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes later entries whose bill number equals an earlier one, changing the given list in
	 * place and returning it. For example bill numbers A, B, A, A become A, B. A null bill number
	 * on an earlier entry throws.
	 */
	public static List<NotifyBean> distinctList(List<NotifyBean> sourceList) {
		int size = sourceList.size();
		for (int i = 0; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				if (sourceList.get(i).getBillNo().equals(sourceList.get(j).getBillNo())) {
					sourceList.remove(j);
					// After a removal the size is re-read and j is stepped back, so the element
					// that moved into position j is compared too.
					size = sourceList.size();
					j--;
				}
			}
		}
		return sourceList;
	}
	
	/**
	 * Returns the earliest row by createTime matching bill, shop, source shop and status, or null
	 * when none matches or the query fails.
	 */
	public BillTransferNtYdDto getBillTransferNtYdDto(String billNo, String shopNo, String shopNoFrom,
			int status){
		BillTransferNtYdDto dto = null;
		try {
			dto = billTransferNtYdDao.queryBuilder().orderBy("createTime", true).where()
					.eq("billNo", billNo)
					.and().eq("shopNo", shopNo)
					.and().eq("shopNoFrom", shopNoFrom)
					.and().eq("status", status)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dto;
	}
	
	/**
	 * Deletes every row for the bill number and source shop; errors are only printed.
	 */
	public void deleteBillTransferNtYdDto(String billNo,String shopNoFrom){
		try {
			DeleteBuilder<BillTransferNtYdDto, String> deleteBuilder = billTransferNtYdDao
					.deleteBuilder();
			deleteBuilder.where().eq("billNo", billNo).and().eq("shopNoFrom", shopNoFrom);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes rows that match both the bill number and refBillNo; errors are only printed.
	 */
	public void deleteBillTransferNtYdDtoByrefBillNo(String billNo,String refBillNo){
		try {
			DeleteBuilder<BillTransferNtYdDto, String> deleteBuilder = billTransferNtYdDao
					.deleteBuilder();
			deleteBuilder.where().eq("billNo", billNo).and().eq("refBillNo", refBillNo);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Finds the pending row for one box and SKU. An empty shop number switches the match to store
	 * number, and the result is null when nothing matches or the query fails.
	 */
	public BillTransferNtBarDtlDto getBillTransferNtBarYdDto(String billNo, String shopNo,String storeNo, String shopNoFrom,
			String BoxNo,String SkuNo) {
		BillTransferNtBarDtlDto dto = null;
		// A null box number becomes an empty string, matching how insertNewTransferBeanToDb stores
		// rows that have no box.
		if(BoxNo==null){
			BoxNo="";
		}
		try {
			if(TextUtils.isEmpty(shopNo)){
				dto = billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo)
						.and().eq("storeNo", storeNo)
						.and().eq("shopNoFrom", shopNoFrom)
						.and().eq("boxNo", BoxNo)
						.and().eq("skuNo", SkuNo)
						.queryForFirst();
			}else{
				dto = billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo)
						.and().eq("shopNo", shopNo)
						.and().eq("shopNoFrom", shopNoFrom)
						.and().eq("boxNo", BoxNo)
						.and().eq("skuNo", SkuNo)
						.queryForFirst();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dto;
	}
	/**
	 * Finds the first pending row for an SKU regardless of box, using the same shop-or-store rule.
	 */
	public BillTransferNtBarDtlDto getBillTransferNtBarYdDto(String billNo, String shopNo,String storeNo, String shopNoFrom,
			String SkuNo) {
		BillTransferNtBarDtlDto dto = null;
		try {
			if(TextUtils.isEmpty(shopNo)){
				dto = billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo)
						.and().eq("storeNo", storeNo)
						.and().eq("shopNoFrom", shopNoFrom)
						.and().eq("skuNo", SkuNo)
						.queryForFirst();
			}else{
				dto = billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo)
						.and().eq("shopNo", shopNo)
						.and().eq("shopNoFrom", shopNoFrom)
						.and().eq("skuNo", SkuNo)
						.queryForFirst();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dto;
	}
	
	/**
	 * Returns all pending rows for an SKU across boxes, an empty list when none match, and null
	 * when the query fails.
	 */
	public List<BillTransferNtBarDtlDto> getBillTransferNtBarYdDtl(String billNo, String shopNo,String storeNo,String shopNoFrom,
			String SkuNo) {
		try {
			List<BillTransferNtBarDtlDto> list = null;
			if(TextUtils.isEmpty(shopNo)){
				list = billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo).and().eq("storeNo", storeNo).and().eq("shopNoFrom",shopNoFrom).and().eq("skuNo", SkuNo)
						.query();
			}else{
				list =	billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo).and().eq("shopNo", shopNo).and().eq("shopNoFrom",shopNoFrom).and().eq("skuNo", SkuNo)
						.query();
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns all pending rows for the notice, shop or store, and source shop, an empty list when
	 * none match, and null on a query error.
	 */
	public List<BillTransferNtBarDtlDto> getBillTransferNtBarYdDtl(String billNo, String shopNo,String storeNo,String shopNoFrom) {
		try {
			List<BillTransferNtBarDtlDto> list = null;
			if(TextUtils.isEmpty(shopNo)){
				list = billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo).and().eq("storeNo", storeNo).and().eq("shopNoFrom",shopNoFrom)
						.query();
			}else{
				list =	billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo).and().eq("shopNo", shopNo).and().eq("shopNoFrom",shopNoFrom)
						.query();
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Deletes the pending rows for the notice, source shop, and shop or, when the shop number is
	 * empty, store; errors are only printed.
	 */
	public void deleteBillTransferNtBarYdDtl(String billNo, String shopNo,String storeNo, String shopNoFrom){
		DeleteBuilder<BillTransferNtBarDtlDto, String> deleteBuilder = billTransferNtBarYdDao
				.deleteBuilder();
		try {
			//删除延期表的值
			if(TextUtils.isEmpty(shopNo)){
				deleteBuilder.where().eq("billNo", billNo).and().eq("shopNoFrom",shopNoFrom).and().eq("storeNo", storeNo);
			}else{
				deleteBuilder.where().eq("billNo", billNo).and().eq("shopNoFrom",shopNoFrom).and().eq("shopNo",shopNo);
			}
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes every pending row of the notice, across all shops, stores and boxes.
	 */
	public void deleteBillTransferNtBarYdDtl(String billNo){  
		DeleteBuilder<BillTransferNtBarDtlDto, String> deleteBuilder = billTransferNtBarYdDao
				.deleteBuilder();
		try {
			//删除延期表的值
			deleteBuilder.where().eq("billNo", billNo);
			
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the pending rows for one SKU of the notice, using the shop-or-store rule.
	 */
	public void deleteBillTransferNtBarYdDtl(String billNo, String shopNo,String storeNo, String shopNoFrom,String skuNo){
		DeleteBuilder<BillTransferNtBarDtlDto, String> deleteBuilder = billTransferNtBarYdDao
				.deleteBuilder();
		try {
			//删除延期表的值
			if(TextUtils.isEmpty(shopNo)){
				deleteBuilder.where().eq("billNo", billNo).and().eq("shopNoFrom",shopNoFrom).and().eq("storeNo", storeNo).and().eq("skuNo", skuNo);
			}else{
				deleteBuilder.where().eq("billNo", billNo).and().eq("shopNoFrom",shopNoFrom).and().eq("shopNo",shopNo).and().eq("skuNo", skuNo);
			}
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Copies the line's difference reason to every pending row of its SKU in all boxes, or inserts
	 * a copy of the line when no such row exists. Any exception is only printed.
	 */
	public void setBillTransferNtBarYdDtlDiffReason(BillTransferNtDtlDto notifyDetailDto){   //差异原因
		 try {
			 List<BillTransferNtBarDtlDto> billTransferNtBarYdDto = null;
			 if(TextUtils.isEmpty(notifyDetailDto.getShopNo())){
				 billTransferNtBarYdDto = billTransferNtBarYdDao.queryBuilder().where()
						 .eq("billNo", notifyDetailDto.getNotifyBean().getBillNo()).and().eq("storeNo", notifyDetailDto.getStoreNo())
						 .and().eq("shopNoFrom", notifyDetailDto.getShopNoFrom()).and().eq("skuNo", notifyDetailDto.getSkuNo()).query();
			 }else{
				 billTransferNtBarYdDto = billTransferNtBarYdDao.queryBuilder().where()
						 .eq("billNo", notifyDetailDto.getNotifyBean().getBillNo()).and().eq("shopNo", notifyDetailDto.getShopNo())
						 .and().eq("shopNoFrom", notifyDetailDto.getShopNoFrom()).and().eq("skuNo", notifyDetailDto.getSkuNo()).query();
			 }            
			 // With no pending row for this SKU, the whole line, reason included, is stored as a
			 // new row.
			 if(billTransferNtBarYdDto.size()==0){
				 insertNewTransferBeanToDb(notifyDetailDto);
			 }else{
				 for (BillTransferNtBarDtlDto dto : billTransferNtBarYdDto) {
					 dto.setDiffReason(notifyDetailDto.getDiffReason());
					 billTransferNtBarYdDao.update(dto);
				 }
			 }				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the line's difference reason to every pending row of its SKU; unlike the method
	 * above, nothing is inserted when no row exists.
	 */
	public void setTransferNtBarYdDtlDiffReason(BillTransferNtDtlDto notifyDetailDto){
		try {
			List<BillTransferNtBarDtlDto> billTransferNtBarYdDto = null;
			 if(TextUtils.isEmpty(notifyDetailDto.getShopNo())){
				 billTransferNtBarYdDto = billTransferNtBarYdDao.queryBuilder().where()
						 .eq("billNo", notifyDetailDto.getNotifyBean().getBillNo()).and().eq("storeNo", notifyDetailDto.getStoreNo())
						 .and().eq("shopNoFrom", notifyDetailDto.getShopNoFrom()).and().eq("skuNo", notifyDetailDto.getSkuNo()).query();
			 }else{
				 billTransferNtBarYdDto = billTransferNtBarYdDao.queryBuilder().where()
						 .eq("billNo", notifyDetailDto.getNotifyBean().getBillNo()).and().eq("shopNo", notifyDetailDto.getShopNo())
						 .and().eq("shopNoFrom", notifyDetailDto.getShopNoFrom()).and().eq("skuNo", notifyDetailDto.getSkuNo()).query();
			 }	
			if (billTransferNtBarYdDto.size()!=0) {
				for (BillTransferNtBarDtlDto dto : billTransferNtBarYdDto) {
					dto.setDiffReason(notifyDetailDto.getDiffReason());
					billTransferNtBarYdDao.update(dto);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sums waitQty over all pending rows of an SKU across boxes; for example rows with 2 and 3
	 * give 5. Returns -1 when no row exists, so callers can tell no rows apart from a total of
	 * zero, and returns 0 when the query fails.
	 */
	public int getTransferNtBarYdDtlWaitQtys(String billNo, String shopNo,String storeNo, String shopNoFrom,
			String SkuNo) {
		int WaitQtys = 0;
		List<BillTransferNtBarDtlDto> lists = null;
		try {
			if(TextUtils.isEmpty(shopNo)){
				lists = billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo).and().eq("storeNo", storeNo).and().eq("shopNoFrom",shopNoFrom).and().eq("skuNo", SkuNo).query();
			}else{
				lists = billTransferNtBarYdDao.queryBuilder().where()
						.eq("billNo", billNo).and().eq("shopNo", shopNo).and().eq("shopNoFrom",shopNoFrom).and().eq("skuNo", SkuNo).query();
			}
			
			if (lists.size()==0) {
				return -1;
			} else {
				for (BillTransferNtBarDtlDto dto : lists) {
					WaitQtys = WaitQtys
							+ dto.getWaitQty().intValue();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return WaitQtys;
	}
	
	/**
	 * Writes the given pending rows in one transaction with update, which changes only rows
	 * already stored under each row's id. An empty list does nothing.
	 */
	public void createOrUpdateTransferNtBarYdDtl(List<BillTransferNtBarDtlDto> dtolist){ //修改收货数量（保存延期表）
		if(dtolist.size()!=0){
			DbManager.setAutoCommit(billTransferNtBarYdDao, false);
			try {
				for (BillTransferNtBarDtlDto d : dtolist) {
					billTransferNtBarYdDao.update(d);
				}
				DbManager.commit(billTransferNtBarYdDao, null);
			} catch (SQLException e) {
				DbManager.rollBack(billTransferNtBarYdDao, null);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Updates the waitQty of the pending row for this line's box and SKU, or inserts a copy of the
	 * line when that row is missing.
	 */
	public void createOrUpdateTransferNtBarYdDtl(BillTransferNtDtlDto dtolist){ //按箱号更新延期表数量，没有则新增
		BillTransferNtBarDtlDto dto = getBillTransferNtBarYdDto(dtolist.getNotifyBean().getBillNo(),dtolist.getShopNo(),
				dtolist.getStoreNo(),dtolist.getShopNoFrom(),dtolist.getBoxNo(),dtolist.getSkuNo());
		// A missing row means the box and SKU were never recorded, so the full line is inserted
		// and its waitQty is kept.
		if (dto==null) {
			insertNewTransferBeanToDb(dtolist);		
		} else {
			dto.setWaitQty(dtolist.getWaitQty());
			try {
				billTransferNtBarYdDao.update(dto);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
	}
	//查询延期表（BillTransferNtBarDtlDto）中的箱号
	public String getLastBoxNo(String billNo, String shopNo,String storeNo, String shopNoFrom) {
		// Returns an empty string when no row matches or the query fails.
		String lastBoxNo = "";
		try {
			BillTransferNtBarDtlDto lastBarDtlDto = null;
			if(TextUtils.isEmpty(shopNo)){
				// No ordering is applied, so the row used is whichever one the database returns
				// first.
				lastBarDtlDto = billTransferNtBarYdDao
						.queryBuilder()
						.where()
						.eq("billNo", billNo).and().eq("storeNo", storeNo).and().eq("shopNoFrom",shopNoFrom).queryForFirst();
				
			}else{
				lastBarDtlDto = billTransferNtBarYdDao
						.queryBuilder()
						.where()
						.eq("billNo", billNo).and().eq("shopNo", shopNo).and().eq("shopNoFrom",shopNoFrom).queryForFirst();
				
			}
			if (lastBarDtlDto != null) {
				lastBoxNo = lastBarDtlDto.getBoxNo();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lastBoxNo;
	}
	
	/**
	 * Returns each distinct box number among the pending rows for the notice, shop or store, and
	 * source shop, or an empty list when the query fails.
	 */
	public List<String> getTransferNtBarYdDtlWaitboxNos(String billNo, String shopNo,String storeNo, String shopNoFrom) {
		List<String> wiatBoxNos = new ArrayList<String>();
		try {
			List<String[]> results = null;
			GenericRawResults<String[]> rawResults=null;
			if(TextUtils.isEmpty(shopNo)){
				// Selecting only boxNo and grouping by it gives one result row per box.
				rawResults = billTransferNtBarYdDao.queryBuilder()
						.selectColumns("boxNo")
						.groupBy("boxNo")
						.where()
						.eq("billNo", billNo).and().eq("storeNo", storeNo).and().eq("shopNoFrom", shopNoFrom)
						.queryRaw();
			}else{
				rawResults = billTransferNtBarYdDao.queryBuilder()
						.selectColumns("boxNo")
						.groupBy("boxNo")
						.where()
						.eq("billNo", billNo).and().eq("shopNo", shopNo).and().eq("shopNoFrom", shopNoFrom)
						.queryRaw();
			}
			// Each raw row has one column, the box number, and the raw result is closed after it
			// has been read.
			results = rawResults.getResults();
			for (String[] boxname : results) {
				wiatBoxNos.add(boxname[0]);
			}
			rawResults.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return wiatBoxNos;
	}
	
	/**
	 * Inserts a pending row for each line with status 0 that has no row yet for its box and SKU,
	 * in one transaction. Lines with any other status are skipped and an empty list does nothing.
	 */
	public void createTransferNtBarYdDtl(List<BillTransferNtDtlDto> dtolist){
		if(dtolist.size()!=0){
			try {
				DbManager.setAutoCommit(billTransferNtBarYdDao, false);
				for (BillTransferNtDtlDto dto : dtolist) {
					if(dto.getStatus()==0){
						BillTransferNtBarDtlDto ntBarDtlDto = getBillTransferNtBarYdDto(dto.getNotifyBean().getBillNo(),
								dto.getShopNo(),dto.getStoreNo(),dto.getShopNoFrom(),dto.getBoxNo(),dto.getSkuNo());
						// Checking first prevents a second row for the same box and SKU when this
						// runs again for the same lines.
						if(ntBarDtlDto==null){
							insertNewTransferBeanToDb(dto);
						}
					}
				}
				DbManager.commit(billTransferNtBarYdDao, null);
			} catch (Exception e) {
				DbManager.rollBack(billTransferNtBarYdDao, null);
				e.printStackTrace();
			}
		} 
	}
	
	
	/**
	 * Copies a notice line into a new pending row and saves it. Errors are printed but not
	 * rethrown, so a caller's transaction still commits.
	 */
	public void insertNewTransferBeanToDb(BillTransferNtDtlDto dtolist){
		BillTransferNtBarDtlDto bean = new BillTransferNtBarDtlDto(); 
		bean.setBillType(dtolist.getBillType());   //单据类型
		bean.setBillTypeName(dtolist.getBillTypeName());
		bean.setBrandName(dtolist.getBrandName());    //品牌名称
		bean.setBrandNo(dtolist.getBrandNo());
		// A null box is stored as an empty string, so lookups that turn a null box into an empty
		// string find the row.
		if(dtolist.getBoxNo()==null){
			bean.setBoxNo("");
		}else{
			bean.setBoxNo(dtolist.getBoxNo()); 			//箱号
		}
		bean.setBoxSeq(dtolist.getBoxSeq());     //箱序号
		bean.setCategoryNo(dtolist.getCategoryNo());
		bean.setColorName(dtolist.getColorName());
		bean.setColorNo(dtolist.getColorNo());
		bean.setCost(dtolist.getCost());
		bean.setDiffQty(dtolist.getDiffQty());
		bean.setDiffReason(dtolist.getDiffReason());  //差异原因
		bean.setDiscount(dtolist.getDiscount());
		// The row gets a new random id, and ids keeps the source line's id, which the transfer
		// code later uses as notifyDetailId.
		bean.setId(RandomUtils.getCreateUUID());
		bean.setIds(dtolist.getId());
		bean.setInvQty(dtolist.getInvQty());
		bean.setItemCode(dtolist.getItemCode());
		bean.setItemName(dtolist.getItemName());
		bean.setItemNo(dtolist.getItemNo());  //商品编号
		bean.setNotifyBean(dtolist.getNotifyBean());
		bean.setOrderUnitName(dtolist.getOrderUnitName());
		bean.setOrderUnitNameFrom(dtolist.getOrderUnitNameFrom());
		bean.setOrderUnitNo(dtolist.getOrderUnitNo());
		bean.setOrderUnitNoFrom(dtolist.getOrderUnitNoFrom());
		bean.setQty(dtolist.getQty());  //数量
		bean.setQuotePrice(dtolist.getQuotePrice());
		bean.setReason(dtolist.getReason());
		bean.setRemark(dtolist.getRemark());  //备注
		bean.setSendQty(dtolist.getSendQty());
		bean.setSeqId(dtolist.getSeqId());
		bean.setShopName(dtolist.getShopName());  //门店
		bean.setShopNameFrom(dtolist.getShopNameFrom());
		bean.setShopNo(dtolist.getShopNo()); //门店编号
		bean.setShopNoFrom(dtolist.getShopNoFrom()); //出货门店编号
		bean.setShortInvQty(dtolist.getShortInvQty());
		bean.setSizeKind(dtolist.getSizeKind());  
		bean.setSizeNo(dtolist.getSizeNo());   //码号
		bean.setSizeNoQtys(dtolist.getSizeNoQtys());   
		bean.setSkuNo(dtolist.getSkuNo());
		bean.setStatus(dtolist.getStatus());   //状态
		bean.setStatusName(dtolist.getStatusName()); //状态
		bean.setStoreName(dtolist.getStoreName());  //门店
		bean.setStoreNameFrom(dtolist.getStoreNameFrom());
		bean.setStoreNo(dtolist.getStoreNo());  			//门店编号
		bean.setStoreNoFrom(dtolist.getStoreNoFrom());     //出货门店编号
		bean.setWaitQty(dtolist.getWaitQty());	   //数量
		bean.setWaitQtys(dtolist.getWaitQtys());
		bean.setPlateCode(dtolist.getPlateCode());
		
		try {
			 // With a freshly generated id, createOrUpdate in effect inserts a new row.
			 billTransferNtBarYdDao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	//查询延期表（BillTransferNtBarDtlDto）中箱序号最大的一行，返回箱号和箱序号
	public String[] getLastBoxNoAndSeq(String billNo, String shopNo,String storeNo, String shopNoFrom){
		// Returns a two-element array of box number and box sequence as text; both entries stay
		// null when no row matches or the query fails.
		String[] querybox = new String[2];
		BillTransferNtBarDtlDto lastBarDtlDto = null;
		try {
			if(TextUtils.isEmpty(shopNo)){
				
				// Ordering by BOX_SEQ descending makes the first row the one with the highest box
				// sequence.
				lastBarDtlDto = billTransferNtBarYdDao
						.queryBuilder()
						.orderBy("BOX_SEQ", false)
						.where()
						.eq("billNo", billNo).and().eq("storeNo", storeNo).and().eq("shopNoFrom",shopNoFrom).queryForFirst();
			}else{
				lastBarDtlDto = billTransferNtBarYdDao
						.queryBuilder()
						.orderBy("BOX_SEQ", false)
						.where()
						.eq("billNo", billNo).and().eq("shopNo", shopNo).and().eq("shopNoFrom",shopNoFrom).queryForFirst();
			}	
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(lastBarDtlDto!=null){
			querybox[0]=lastBarDtlDto.getBoxNo();
			Integer boxSeq = lastBarDtlDto.getBoxSeq(); //如果 boxseq 小于1 就是 1
			// A null or non-positive sequence is reported as 1; for example a stored 0 returns
			// "1".
			if(boxSeq ==null || boxSeq < 1){
				boxSeq = 1;
			}
			querybox[1]=String.valueOf(boxSeq);
		}
		return querybox;
	}
}
