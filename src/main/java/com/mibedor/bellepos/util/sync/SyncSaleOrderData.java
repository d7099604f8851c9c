/*
 * Uploads confirmed sales orders from the local database to a server, one order per request, and
 * reports each outcome through SyncDataCallback. upLoadData picks an HTTP or HTTPS path from a
 * stored preference. Both paths run on a worker thread: they load the order's main row, detail
 * rows and payment rows, build the request, then post the send onto the Handler's thread.
 * Responses reach handleUpLoadDataSuccess or handleUpLoadDataFail. A successful upload marks the
 * row as uploaded and calls upLoadData(null), so uploads chain until no pending order is left.
 * setSyncDataCallBack needs to be called before upLoadData, since every result path calls the
 * callback.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderDtlParamDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayParamDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ThreadUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncSaleOrderData {
	/**
	 * Created lazily by getInstance. The constructor is public, so other instances with their own
	 * flags and callback can also exist.
	 */
	private static SyncSaleOrderData syncSaleOrderData = null;
	
	/**
	 * The three DAOs are fetched once in the constructor and shared by both upload paths and the
	 * success handler. They are raw Dao types, so query results are cast where they are used.
	 */
	private Dao orderMainDao;
	private Dao orderDtlDao;
	private Dao paywayDao;
	private Context mContext;
	/**
	 * Handler() with no Looper binds to the looper of the thread that builds this object. Requests
	 * posted at 279 and 489 run on that thread, not on the worker thread that built them.
	 */
	private Handler handler = new Handler();
	private SyncDataCallback syncDataCallback;
	/**
	 * Set true only once an order passes every check before sending, and set false on each failure
	 * path. A successful upload does not reset it, because the chained upLoadData(null) call sets
	 * it again.
	 */
	public boolean isLoading = false;
	
	public SyncSaleOrderData(Context context){
		this.mContext = context ;
		orderMainDao = DbManager.getInstance(context).getDao(OcOrderMainDto.class) ;
		orderDtlDao = DbManager.getInstance(context).getDao(OcOrderDtlDto.class) ;
		paywayDao = DbManager.getInstance(context).getDao(OcOrderPaywayDto.class) ;
	}
	
	/**
	 * @ Description : 获取单例
	 */
	public static SyncSaleOrderData getInstance(Context context){
		// Once the instance exists, the context passed on later calls is ignored and the first
		// caller's context stays in use.
		if (syncSaleOrderData == null) {
			syncSaleOrderData = new SyncSaleOrderData(context) ;
		}
		return syncSaleOrderData ;
	}
	
	
	/**
	 * Not null-checked anywhere; every early return, failure and success path calls this callback
	 * directly.
	 */
	public void setSyncDataCallBack(SyncDataCallback syncDataCallback){
		this.syncDataCallback = syncDataCallback;
	}
	
	/**
	 * @ Description : 上传单据
	 * @param saleOrderNo 指定单号,如果有，优先考虑该单号的上传
	 */
	public void upLoadData(String saleOrderNo){
		// The preference defaults to false, so the HTTP path runs whenever the preference was
		// never written.
		boolean isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
		if(isHttps){
			upLoadDataHttps(saleOrderNo);
		} else {
			upLoadDataHttp(saleOrderNo);
		}
	}
	
	/**
	 * Worker-thread upload that sends the order as a GET through AsyncHttpUtil with loopj
	 * RequestParams. Its query, checks and field mapping match upLoadDataHttps line for line, so a
	 * mapping change has to be made in both methods.
	 */
	void upLoadDataHttp(final String saleOrderNo){
		ThreadUtils.getInstance().excute(new Runnable() {
			public void run() {
				OcOrderMainDto mainDto = null;
				List<OcOrderDtlDto> orderDtlList = null;
				List<OcOrderPaywayDto> paywayList = null;
				List<OcOrderDtlParamDto> dtlParamDtos = new ArrayList<OcOrderDtlParamDto>();
				List<OcOrderPaywayParamDto> paywayParamDtos = new ArrayList<OcOrderPaywayParamDto>();
				
				String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
				String orderNo = saleOrderNo;
				
				try {
					// Matches rows of this shop whose confirmFlag is CONFIRM_YES, narrowed to one
					// order number when one is given. Rows already set to CONFIRM_YES_UPLOAD fall
					// outside this filter, which is how finished orders are skipped.
					Where<OcOrderMainDto, String> where = orderMainDao.queryBuilder().where();
					where.eq("shopNo", shopNo) ;
					where.and().eq("confirmFlag", OcOrderMainDto.CONFIRM_YES);
					if (!TextUtils.isEmpty(orderNo)) {
						where.and().eq("orderNo", orderNo);
					} 
					// No ordering is set, so when no number is given, the database decides which
					// pending order comes first.
					mainDto = where.queryForFirst();
					
					//未指定上传单据时，默认根据本机筛选优先上传第一单
					if (TextUtils.isEmpty(orderNo) && mainDto != null) {
						// Adopting the found row's number makes the detail and payment queries
						// below target the same order as mainDto.
						orderNo = mainDto.getOrderNo();
					}
					orderDtlList = orderDtlDao.queryBuilder().where().eq("orderNo", orderNo).query();
					paywayList = paywayDao.queryBuilder().where().eq("orderNo", orderNo).query();
				} catch (SQLException e) {
					// The exception is only printed. The variables keep whatever was assigned
					// before the failure, so the checks below report a missing order or empty
					// lists instead of throwing.
					e.printStackTrace();
				}
				
				// The anonymous Runnable at 279 can only capture a final local, so the resolved
				// order number is copied here.
				final String sOrderNo = orderNo;
				// Checks run in the order main row, payment rows, detail rows. The first one that
				// fails reports its message with a null order number, clears isLoading and returns
				// without sending anything.
				if (mainDto == null) {
					isLoading = false;
					syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_ORDER, null, "没有未上传单据");
					return ;
				}  
				if (ListUtils.isEmpty(paywayList)) {
					isLoading = false;
					syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_ORDER, null, "单据支付方式为空");
					return ;
				}
				if (ListUtils.isEmpty(orderDtlList)) {
					isLoading = false;
					syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_ORDER, null, "单据明细为空");
					return ;
				}
				
				// Reached only when all three checks passed.
				isLoading = true;
				final RequestParams params = new RequestParams();
				
				// orderNo is the resolved number, and shopNo/shopName come from preferences rather
				// than from the stored row.
				params.put("orderNo", orderNo);
				params.put("shopNo", shopNo);
				params.put("shopName", PreferenceUtils.getPrefString(mContext, "shopName", ""));
				params.put("outDate", mainDto.getOutDate());
				params.put("orderType", mainDto.getOrderType());
				params.put("businessType", mainDto.getBusinessType());
				params.put("orderSource", mainDto.getOrderSource());
				params.put("status", mainDto.getStatus());
				params.put("takeMode", mainDto.getTakeMode());
				params.put("logisticsMode", mainDto.getLogisticsMode());
				params.put("createUser", mainDto.getCreateUser());
				params.put("createTime", mainDto.getCreateTime());
				params.put("updateTime", mainDto.getUpdateTime());
				params.put("qty", mainDto.getQty());
				params.put("tagPriceAmount", mainDto.getTagPriceAmount());
				params.put("salePriceAmount", mainDto.getSalePriceAmount());
				params.put("discPriceAmount", mainDto.getDiscPriceAmount());
				params.put("settleAmount", mainDto.getSettleAmount());
				params.put("reduceAmount", mainDto.getReduceAmount());
				params.put("totalRebateAmount", mainDto.getTotalRebateAmount());
				params.put("wildcardNo", mainDto.getWildcardNo());
				params.put("wildcardName", mainDto.getWildcardName());
				params.put("wildcardDiscount", mainDto.getWildcardDiscount());
				params.put("allAmount", mainDto.getAllAmount());
				params.put("amount", mainDto.getAmount());
				params.put("vipNo", mainDto.getVipNo());
				
				params.put("remark", mainDto.getRemark());
				// lockFlag, returnExchangeTime, noticeFlag and adjustFlag are sent as the constant
				// 0, not read from the stored order.
				params.put("lockFlag", 0);
				params.put("returnExchangeTime", 0);
				params.put("payTime", mainDto.getPayTime());
				params.put("noticeFlag", 0);
				params.put("adjustFlag", 0);
				params.put("assistantId", mainDto.getAssistantId());
				params.put("assistantName", mainDto.getAssistantName());
				params.put("assistantNo", mainDto.getAssistantNo());
				params.put("discPriceAmount", mainDto.getDiscPriceAmount());
				params.put("baseScore", mainDto.getBaseScore());
				params.put("proScore", mainDto.getProScore());
				params.put("costScore", mainDto.getCostScore());
				params.put("createUserNo", mainDto.getCreateUserNo());
				params.put("updateUserNo", mainDto.getUpdateUserNo());
				params.put("remainAmount", mainDto.getRemainAmount());
				params.put("reduceAmount", mainDto.getReduceAmount());
				params.put("totalRebateAmount", mainDto.getTotalRebateAmount());
				params.put("marketTicketNo", mainDto.getMarketTicketNo());
				params.put("couponAmount", mainDto.getCouponAmount());
				params.put("prefAmount", mainDto.getPrefAmount());
				// Each detail row is copied field by field into a param object. Only fields set
				// here reach the server.
				for (OcOrderDtlDto dtlDto : orderDtlList) {
					OcOrderDtlParamDto dto = new OcOrderDtlParamDto();
					dto.setOrderNo(dtlDto.getOrderNo());
					dto.setSkuNo(dtlDto.getSkuNo());
					dto.setItemNo(dtlDto.getItemNo());
					dto.setSizeNo(dtlDto.getSizeNo());
					dto.setItemCode(dtlDto.getItemCode());
					dto.setItemName(dtlDto.getItemName());
					dto.setBarcode(dtlDto.getBarcode());
					dto.setBrandNo(dtlDto.getBrandNo());
					dto.setBrandName(dtlDto.getBrandName());
					dto.setItemFlag(dtlDto.getItemFlag());
					dto.setTagPrice(dtlDto.getTagPrice());
					dto.setSalePrice(dtlDto.getSalePrice());
					dto.setDiscPrice(dtlDto.getDiscPrice());
					dto.setSettlePrice(dtlDto.getSettlePrice());
					//减价信息
					dto.setReducePrice(dtlDto.getReducePrice());
					dto.setRebateAmount(dtlDto.getRebateAmount());
					String reduceReason = dtlDto.getReducePriceReason();
					dto.setReducePriceReason(reduceReason);
					//只有存在减价备注的情况下，才上传减价原因
					if(!TextUtils.isEmpty(reduceReason)){
						dto.setReasonCode(dtlDto.getReasonCode());
						dto.setReasonClassNo(dtlDto.getReasonClassNo());
						dto.setReasonClassName(dtlDto.getReasonClassName());
					}

					dto.setQty(dtlDto.getQty());
					dto.setAmount(dtlDto.getAmount());
					dto.setPrefPrice(dtlDto.getPrefPrice());
					dto.setProNo(dtlDto.getProNo());
					dto.setProName(dtlDto.getProName());
					dto.setColorNo(dtlDto.getColorNo());
					dto.setColorName(dtlDto.getColorName());
					dto.setSizeKind(dtlDto.getSizeKind());
					dto.setCategoryNo(dtlDto.getCategoryNo());
					dto.setReturnExchangeNum(dtlDto.getReturnExchangeNum());
					dto.setAcrossSaleFlag(dtlDto.getAcrossSaleFlag());
					dto.setPickupStatus(dtlDto.getPickupStatus());
					dto.setTakeOffType(dtlDto.getTakeOffType());
					dto.setSpecialSellFlag(dtlDto.getSpecialSellFlag());
					dto.setCreateUser(dtlDto.getCreateUser());
					dto.setDiscount(dtlDto.getDiscount());	
					dto.setDiscountCode(dtlDto.getDiscountCode());
					dto.setDiscountName(dtlDto.getDiscountName());
					dto.setDiscountType(dtlDto.getDiscountType());
					dto.setDiscountTypeName(dtlDto.getDiscountTypeName());
					dto.setDiscountSourceId(dtlDto.getDiscountSourceId());
					//折扣率
					BigDecimal itemDiscount = dtlDto.getTagPrice().signum() == 0 ? null : dtlDto.getSettlePrice().multiply(new BigDecimal(100)).divide(dtlDto.getTagPrice(),2, RoundingMode.HALF_UP);
					dto.setItemDiscount(itemDiscount);
					dto.setBalanceBase(dtlDto.getBalanceBase());
					dto.setBillingCode(dtlDto.getBillingCode());
					dto.setProStartTime(dtlDto.getProStartTime());
					dto.setProEndTime(dtlDto.getProEndTime());
					dto.setLaunchType(dtlDto.getLaunchType());
					dto.setLaunchTypeName(dtlDto.getLaunchTypeName());
					dto.setActivityType(dtlDto.getActivityType());
					dto.setActivityTypeName(dtlDto.getActivityTypeName());
					dto.setStrength(dtlDto.getStrength());
					dto.setVirtualFlag(dtlDto.getVirtualFlag());
					dto.setProperties(dtlDto.getProperties());
					dto.setBaseScore(dtlDto.getBaseScore());
					dto.setProScore(dtlDto.getProScore());
					dto.setCostScore(dtlDto.getCostScore());
					dto.setDiscPrice(dtlDto.getDiscPrice());
					dto.setCreateTime(dtlDto.getCreateTime());
					dto.setUpdateTime(dtlDto.getUpdateTime());
					dto.setAssistant(dtlDto.getAssistant());
					dto.setAssistantId(dtlDto.getAssistantId());
					dto.setAssistantNo(dtlDto.getAssistantNo());
					dto.setScoreAmount(dtlDto.getScoreAmount());
					dtlParamDtos.add(dto) ;
				}
				
				// Payment rows are copied the same way, one param object per stored row.
				for (OcOrderPaywayDto dto : paywayList) {
					OcOrderPaywayParamDto paywayDto = new OcOrderPaywayParamDto();
					paywayDto.setOrderNo(dto.getOrderNo());
					paywayDto.setOutDate(dto.getOutDate());
					paywayDto.setPayCode(dto.getPayCode());
					paywayDto.setPayName(dto.getPayName());
					paywayDto.setAmount(dto.getAmount());
					paywayDto.setPaywayNum(dto.getPaywayNum());
					paywayDto.setPaywayFlag(dto.getPaywayFlag());
					paywayDto.setPaywayTicketNo(dto.getPaywayTicketNo());
					paywayDto.setPaywayDatetime(dto.getPaywayDatetime());
					paywayDto.setOrderType(dto.getOrderType());
					paywayDto.setCreateUser(dto.getCreateUser());
					paywayDto.setCreateTime(dto.getCreateTime());
					paywayDto.setUpdateUser(dto.getUpdateUser());
					paywayDto.setUpdateTime(dto.getUpdateTime());
					paywayParamDtos.add(paywayDto) ;
				}
				
				// The detail and payment lists travel as two JSON strings inside the flat
				// parameter set, not as nested parameters.
				params.put("orderDtlsStr", GsonImpl.get().toJson(dtlParamDtos));
				params.put("orderPaywayListstr", GsonImpl.get().toJson(paywayParamDtos));
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The handler carries the order number so a successful response can mark
						// the right row, because the response body itself is not read for the
						// number.
						SaleUploadHandler uploadHandler = new SaleUploadHandler();
						uploadHandler.orderNo = sOrderNo;
						// The path is resolved against the configured server by
						// UrlConstants.getUrl. The parameters go out on a GET request.
						AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/sales/orderOffLine/syncOrder"), params, uploadHandler);
					}
				});
				
			}
		});
	}
	
	/**
	 * HTTPS variant of upLoadDataHttp with the same query, checks and mapping. Parameters go into
	 * a HashMap and are sent through HttpEngine.getSaleUpload, and the response arrives at a
	 * SaleUploadListener.
	 */
	void upLoadDataHttps(final String saleOrderNo){
		ThreadUtils.getInstance().excute(new Runnable() {
			public void run() {
				OcOrderMainDto mainDto = null;
				List<OcOrderDtlDto> orderDtlList = null;
				List<OcOrderPaywayDto> paywayList = null;
				List<OcOrderDtlParamDto> dtlParamDtos = new ArrayList<OcOrderDtlParamDto>();
				List<OcOrderPaywayParamDto> paywayParamDtos = new ArrayList<OcOrderPaywayParamDto>();
				
				String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
				String orderNo = saleOrderNo;
				
				try {
					Where<OcOrderMainDto, String> where = orderMainDao.queryBuilder().where();
					where.eq("shopNo", shopNo) ;
					where.and().eq("confirmFlag", OcOrderMainDto.CONFIRM_YES);
					if (!TextUtils.isEmpty(orderNo)) {
						where.and().eq("orderNo", orderNo);
					} 
					mainDto = where.queryForFirst();
					
					//未指定上传单据时，默认根据本机筛选优先上传第一单
					if (TextUtils.isEmpty(orderNo) && mainDto != null) {
						orderNo = mainDto.getOrderNo();
					}
					orderDtlList = orderDtlDao.queryBuilder().where().eq("orderNo", orderNo).query();
					paywayList = paywayDao.queryBuilder().where().eq("orderNo", orderNo).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				final String sOrderNo = orderNo;
				if (mainDto == null) {
					isLoading = false;
					syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_ORDER, null, "没有未上传单据");
					return ;
				}  
				if (ListUtils.isEmpty(paywayList)) {
					isLoading = false;
					syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_ORDER, null, "单据支付方式为空");
					return ;
				}
				if (ListUtils.isEmpty(orderDtlList)) {
					isLoading = false;
					syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_ORDER, null, "单据明细为空");
					return ;
				}
				
				isLoading = true;
				// A plain map is used here because HttpEngine.getSaleUpload takes the parameters
				// as a HashMap.
				final HashMap<String, Object> params = new HashMap<String, Object>();
				
				params.put("orderNo", orderNo);
				params.put("shopNo", shopNo);
				params.put("shopName", PreferenceUtils.getPrefString(mContext, "shopName", ""));
				params.put("outDate", mainDto.getOutDate());
				params.put("orderType", mainDto.getOrderType());
				params.put("businessType", mainDto.getBusinessType());
				params.put("orderSource", mainDto.getOrderSource());
				params.put("status", mainDto.getStatus());
				params.put("takeMode", mainDto.getTakeMode());
				params.put("logisticsMode", mainDto.getLogisticsMode());
				params.put("createUser", mainDto.getCreateUser());
				params.put("createTime", mainDto.getCreateTime());
				params.put("updateTime", mainDto.getUpdateTime());
				params.put("qty", mainDto.getQty());
				params.put("tagPriceAmount", mainDto.getTagPriceAmount());
				params.put("salePriceAmount", mainDto.getSalePriceAmount());
				params.put("discPriceAmount", mainDto.getDiscPriceAmount());
				params.put("settleAmount", mainDto.getSettleAmount());
				params.put("reduceAmount", mainDto.getReduceAmount());
				params.put("totalRebateAmount", mainDto.getTotalRebateAmount());
				params.put("wildcardNo", mainDto.getWildcardNo());
				params.put("wildcardName", mainDto.getWildcardName());
				params.put("wildcardDiscount", mainDto.getWildcardDiscount());
				params.put("allAmount", mainDto.getAllAmount());
				params.put("amount", mainDto.getAmount());
				params.put("vipNo", mainDto.getVipNo());
				
				params.put("remark", mainDto.getRemark());
				params.put("lockFlag", 0);
				params.put("returnExchangeTime", 0);
				params.put("payTime", mainDto.getPayTime());
				params.put("noticeFlag", 0);
				params.put("adjustFlag", 0);
				params.put("assistantId", mainDto.getAssistantId());
				params.put("assistantName", mainDto.getAssistantName());
				params.put("assistantNo", mainDto.getAssistantNo());
				params.put("discPriceAmount", mainDto.getDiscPriceAmount());
				params.put("baseScore", mainDto.getBaseScore());
				params.put("proScore", mainDto.getProScore());
				params.put("costScore", mainDto.getCostScore());
				params.put("createUserNo", mainDto.getCreateUserNo());
				params.put("updateUserNo", mainDto.getUpdateUserNo());
				params.put("remainAmount", mainDto.getRemainAmount());  	
				params.put("reduceAmount", mainDto.getReduceAmount());
				params.put("totalRebateAmount", mainDto.getTotalRebateAmount());
				params.put("marketTicketNo", mainDto.getMarketTicketNo());
				params.put("couponAmount", mainDto.getCouponAmount());
				params.put("prefAmount", mainDto.getPrefAmount());
				for (OcOrderDtlDto dtlDto : orderDtlList) {
					OcOrderDtlParamDto dto = new OcOrderDtlParamDto();
					dto.setOrderNo(dtlDto.getOrderNo());
					dto.setSkuNo(dtlDto.getSkuNo());
					dto.setItemNo(dtlDto.getItemNo());
					dto.setSizeNo(dtlDto.getSizeNo());
					dto.setItemCode(dtlDto.getItemCode());
					dto.setItemName(dtlDto.getItemName());
					dto.setBarcode(dtlDto.getBarcode());
					dto.setBrandNo(dtlDto.getBrandNo());
					dto.setBrandName(dtlDto.getBrandName());
					dto.setItemFlag(dtlDto.getItemFlag());
					dto.setTagPrice(dtlDto.getTagPrice());
					dto.setSalePrice(dtlDto.getSalePrice());
					dto.setDiscPrice(dtlDto.getDiscPrice());
					dto.setSettlePrice(dtlDto.getSettlePrice());
					//减价信息
					dto.setReducePrice(dtlDto.getReducePrice());
					dto.setRebateAmount(dtlDto.getRebateAmount());
					String reduceReason = dtlDto.getReducePriceReason();
					dto.setReducePriceReason(reduceReason);
					//只有存在减价备注的情况下，才上传减价原因
					if(!TextUtils.isEmpty(reduceReason)){
						dto.setReasonCode(dtlDto.getReasonCode());
						dto.setReasonClassNo(dtlDto.getReasonClassNo());
						dto.setReasonClassName(dtlDto.getReasonClassName());
					}

					dto.setQty(dtlDto.getQty());
					dto.setAmount(dtlDto.getAmount());
					dto.setPrefPrice(dtlDto.getPrefPrice());
					dto.setProNo(dtlDto.getProNo());
					dto.setProName(dtlDto.getProName());
					dto.setColorNo(dtlDto.getColorNo());
					dto.setColorName(dtlDto.getColorName());
					dto.setSizeKind(dtlDto.getSizeKind());
					dto.setCategoryNo(dtlDto.getCategoryNo());
					dto.setReturnExchangeNum(dtlDto.getReturnExchangeNum());
					dto.setAcrossSaleFlag(dtlDto.getAcrossSaleFlag());
					dto.setPickupStatus(dtlDto.getPickupStatus());
					dto.setTakeOffType(dtlDto.getTakeOffType());
					dto.setSpecialSellFlag(dtlDto.getSpecialSellFlag());
					dto.setCreateUser(dtlDto.getCreateUser());
					dto.setDiscount(dtlDto.getDiscount());	
					dto.setDiscountCode(dtlDto.getDiscountCode());
					dto.setDiscountName(dtlDto.getDiscountName());
					dto.setDiscountType(dtlDto.getDiscountType());
					dto.setDiscountTypeName(dtlDto.getDiscountTypeName());
					dto.setDiscountSourceId(dtlDto.getDiscountSourceId());
					//折扣率
					BigDecimal itemDiscount = dtlDto.getTagPrice().signum() == 0 ? null : dtlDto.getSettlePrice().multiply(new BigDecimal(100)).divide(dtlDto.getTagPrice(),2, RoundingMode.HALF_UP);
					dto.setItemDiscount(itemDiscount);
					dto.setBalanceBase(dtlDto.getBalanceBase());
					dto.setBillingCode(dtlDto.getBillingCode());
					dto.setProStartTime(dtlDto.getProStartTime());
					dto.setProEndTime(dtlDto.getProEndTime());
					dto.setLaunchType(dtlDto.getLaunchType());
					dto.setLaunchTypeName(dtlDto.getLaunchTypeName());
					dto.setActivityType(dtlDto.getActivityType());
					dto.setActivityTypeName(dtlDto.getActivityTypeName());
					dto.setStrength(dtlDto.getStrength());
					dto.setVirtualFlag(dtlDto.getVirtualFlag());
					dto.setProperties(dtlDto.getProperties());
					dto.setBaseScore(dtlDto.getBaseScore());
					dto.setProScore(dtlDto.getProScore());
					dto.setCostScore(dtlDto.getCostScore());
					dto.setDiscPrice(dtlDto.getDiscPrice());
					dto.setCreateTime(dtlDto.getCreateTime());
					dto.setUpdateTime(dtlDto.getUpdateTime());
					dto.setAssistant(dtlDto.getAssistant());
					dto.setAssistantId(dtlDto.getAssistantId());
					dto.setAssistantNo(dtlDto.getAssistantNo());
					dto.setScoreAmount(dtlDto.getScoreAmount());
					dtlParamDtos.add(dto) ;
				}
				
				for (OcOrderPaywayDto dto : paywayList) {
					OcOrderPaywayParamDto paywayDto = new OcOrderPaywayParamDto();
					paywayDto.setOrderNo(dto.getOrderNo());
					paywayDto.setOutDate(dto.getOutDate());
					paywayDto.setPayCode(dto.getPayCode());
					paywayDto.setPayName(dto.getPayName());
					paywayDto.setAmount(dto.getAmount());
					paywayDto.setPaywayNum(dto.getPaywayNum());
					paywayDto.setPaywayFlag(dto.getPaywayFlag());
					paywayDto.setPaywayTicketNo(dto.getPaywayTicketNo());
					paywayDto.setPaywayDatetime(dto.getPaywayDatetime());
					paywayDto.setOrderType(dto.getOrderType());
					paywayDto.setCreateUser(dto.getCreateUser());
					paywayDto.setCreateTime(dto.getCreateTime());
					paywayDto.setUpdateUser(dto.getUpdateUser());
					paywayDto.setUpdateTime(dto.getUpdateTime());
					paywayParamDtos.add(paywayDto) ;
				}
				
				params.put("orderDtlsStr", GsonImpl.get().toJson(dtlParamDtos));
				params.put("orderPaywayListstr", GsonImpl.get().toJson(paywayParamDtos));
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						SaleUploadListener uploadHandler = new SaleUploadListener();
						uploadHandler.orderNo = sOrderNo;
						// The request is started on the Handler's thread. The listener's success
						// or fail then feeds the same shared result handlers as the HTTP path.
						HttpEngine.getInstance(mContext).getSaleUpload(params, uploadHandler);
					}
				});
				
			}
		});
		
	}

	/**
	 * Adapts HttpListener results to the shared result handlers. orderNo is set right after
	 * construction and before the request starts.
	 */
	private class SaleUploadListener implements HttpListener<JSONObject>{
		private String orderNo;
		
		@Override
		public void fail(String error) {
			handleUpLoadDataFail(error);
		}

		@Override
		public void success(JSONObject json) {
			handleUpLoadDataSuccess(json, orderNo);
		}
		
	}
	
	/**
	 * Adapts AsyncHttpUtil's JSON handler to the shared result handlers. start and finish do
	 * nothing, and a JSONArray response is ignored, so only JSONObject responses and failures
	 * produce a callback.
	 */
	private class SaleUploadHandler extends AsyncHttpUtil.JsonHttpHandler {
		private String orderNo;

		@Override
		public void fail(Throwable error) {
			// The throwable's message is passed along, but handleUpLoadDataFail reports the fixed
			// text "fail" instead.
			handleUpLoadDataFail(error.getMessage());
		}

		@Override
		public void finish() {
		}

		@Override
		public void start() {
		}

		@Override
		public void success(JSONArray response) {
		}

		@Override
		public void success(JSONObject json) {
			handleUpLoadDataSuccess(json, orderNo);
		}
	}

	/**
	 * Reads the server verdict from the boolean "data" field. optBoolean returns false when the
	 * field is missing or not a boolean, so such a response is treated as a rejection.
	 */
	void handleUpLoadDataSuccess(JSONObject json, final String orderNo) {
		// Writes the whole response to standard output before it is inspected.
		System.out.println("saleUploadResult: " + json.toString());
		boolean isSuccess = json.optBoolean("data", false);
		if (isSuccess) {
			// The row update and the next upload are queued on ThreadUtils' single-thread executor
			// rather than done on the response thread.
			ThreadUtils.getInstance().excuteSingleThread(new Runnable(){

				@Override
				public void run() {
					//上传成功，更改单据状态为已上传
					try {
						// The row is looked up again by number, because only the number travels
						// with the response. The cast is needed since the DAO is raw.
						OcOrderMainDto mainDto = (OcOrderMainDto)orderMainDao.queryBuilder().where().eq("orderNo", orderNo).queryForFirst();
						// CONFIRM_YES_UPLOAD takes the order out of the CONFIRM_YES filter, so the
						// chained call below finds a different order. If the update fails, the
						// same order would be picked again.
						mainDto.setConfirmFlag(OcOrderMainDto.CONFIRM_YES_UPLOAD);
						orderMainDao.update(mainDto);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
					// Starting the next upload only queues work and returns, so this order's
					// success callback at 562 normally fires before the next order's result. The
					// chain ends when no pending order is found, and that final callback arrives
					// with success false and the "no order" message.
					upLoadData(null);
					syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_SALE_ORDER, orderNo, "上传成功");
				}
				
			});
			
		} else {
			// The server rejected the order: the chain stops here. optString gives an empty string
			// when errorMessage is absent, so the text can end with "errorMsg: " alone.
			isLoading = false;
			String msg = json.optString("errorMessage");
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_ORDER, orderNo, "errorMsg: " + msg);
		}
	}

	/**
	 * Network or transport failure: clears isLoading, stops the chain and reports a null order
	 * number with the fixed text "fail", leaving the order pending for a later call.
	 */
	void handleUpLoadDataFail(String error) {
		isLoading = false;
		syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_ORDER, null, "fail");
	}
	
	
}
