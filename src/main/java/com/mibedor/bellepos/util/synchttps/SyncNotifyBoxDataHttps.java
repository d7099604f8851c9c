/*
 * Synchronises delivery-notice data between the local ORMLite database and the server, in two
 * flows. Upload reads pending transfer bills, builds a parameter map plus a JSON array of their
 * detail rows, and posts each request through the handler; a per-bill UploadHandler marks the bill
 * uploaded, updates box numbers, logs failures to NetErrorMsgDao and starts RFID confirmation.
 * Download requests notice pages of 20, using the pageNo and orderTotal fields to step through
 * pages. Each page is checked against the local notice table: unseen open notices get their
 * details fetched by a DetailHandler, and local open notices the server reports closed are
 * deleted. Every outcome goes to SyncDataCallback with SYNC_CODE_NOTIFY, often from pool threads.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.NotifyBoxDtlBean;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.db.impl.NotifyBeanDao;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知相关的数据的同步类。 1、下载通知传单和明细，2、上传通知单联单。
 */
public class SyncNotifyBoxDataHttps {
	private static final String TAG = "SyncNotifyData";
	private Context context;

	private NotifyBeanDao notifyBeanDao;// 通知传单数据库访问对象
	private NotifyInfoDetailDao detailDao;// 通知传单明细对象
	private NotifyBean notifyBean;// 通知传单
	private int isprint;// 是否打印

	/**
	 * Read once in the constructor and used by the download and detail requests; uploadData reads
	 * the preference again on every run instead.
	 */
	private String organTypeNo;

	private TransferDetailDtlDao transferDetailDtlDao;// 联单明细

	/**
	 * Receives every success and failure of both flows, and is called from pool threads as well as
	 * from the handler's thread.
	 */
	private SyncDataCallback syncDataCallback;

	/**
	 * One-based page requested by downLoadNotifyList; it starts at 1 and only parseResult advances
	 * it.
	 */
	private int pageNo = 1;
	/**
	 * Page-count figure worked out by parseResult from the server total; if a response carries no
	 * page it keeps its previous value.
	 */
	private int orderTotal = 0;

	public SyncNotifyBoxDataHttps(Context context,
			SyncDataCallback syncDataCallback) {
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		notifyBeanDao = new NotifyBeanDao(context);
		detailDao = NotifyInfoDetailDao.getInstance(context);
		organTypeNo = PreferenceUtils.getPrefString(
				context.getApplicationContext(), "organTypeNo", "");
		transferDetailDtlDao = new TransferDetailDtlDao(context);
	}

	/**
	 * uploadData only queues its database work on a pool thread and returns, so the download
	 * request starts without waiting for any upload response. With no network, both calls report a
	 * failure, giving two callbacks.
	 */
	public void sync() {
		// 先把数据上传，再下载通知列表
		uploadData();
		downLoadNotifyList();

	}

	/**
	 * 上传数据
	 */
	public void uploadData() {
		// The check runs on the calling thread before any work is queued, so an offline device
		// gets one failure callback and no database access.
		if (!NetUtil.isNetworkAvailable(context)) {
			syncDataCallback.SyncResult(false,
					SyncDataCallback.SYNC_CODE_NOTIFY, null,
					context.getString(R.string.noNetwork));
			return;
		}
		// Database reads and JSON building run on a ThreadUtils pool thread; only the HTTP calls
		// are posted back to the handler.
		ThreadUtils.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				try {
					List<TransferBean> list = NotifyDao.getInstance(context)
							.getNotifyTransferList();
					if (list != null && list.size() > 0) {
						// 获取设置的组织类型代码
						String organTypeNo = PreferenceUtils.getPrefString(context
								.getApplicationContext(), "organTypeNo", "");
						// 依次上传
						int size = list.size();
						for (int i = 0; i < size; i++) {
							final TransferBean transferBean = list.get(i);
							// operType为空时从联单明细中获取
							if (transferBean.getOperTypeEnum() == null) {
								if (transferDetailDtlDao.getOperType(transferBean.getBillNo()) != null) {
									transferBean.setOperTypeEnum(transferDetailDtlDao.getOperType(transferBean.getBillNo()));
								}
							}
							final HashMap<String, Object> params = new HashMap<String, Object>();
							// The server's billNo field receives the bean's refBillNo (the notice
							// number) and refBillNo receives the local transfer bill number; the
							// detail rows below use the same mapping.
							params.put("billNo", transferBean.getRefBillNo());
							params.put("refBillNo", transferBean.getBillNo());
							params.put("logisticsMode", transferBean.getLogisticsMode());
							params.put("operatorUser", transferBean.getCreateUser());
							// 发货日期同时作为出库审核时间
							params.put("outAuditTime", DateUtil.date(transferBean.getSendOutDate()));
							params.put("sendOutDate", DateUtil.date(transferBean.getSendOutDate()));
							// An empty system number is sent as "00" rather than left blank.
							if (TextUtils.isEmpty(transferBean.getSysNo())) {
								params.put("sysNo", "00");
							} else {
								params.put("sysNo", transferBean.getSysNo());
							}
							params.put("transportCompany", transferBean.getTransportCompany());
							params.put("transportNo", transferBean.getTransportNo());
							params.put("remark", transferBean.getSendOutRemark());
							params.put("shipperNo", transferBean.getShipperNo());
							params.put("shipperTypeNo", transferBean.getShipperTypeNo());
							params.put("shipperTypeName", transferBean.getShipperTypeName());
							params.put("accountType", transferBean.getAccountType());
							params.put("backWarehouse", transferBean.getBackWarehouse());
							params.put("buyoutItem", transferBean.getBuyoutItem());
							params.put("itemOrderType", transferBean.getItemOrderType());
							// A missing organisation type or shop number is only logged; the
							// request is still sent with the empty value.
							if (TextUtils.isEmpty(organTypeNo)) {
								Logger.e(TAG,context.getString(R.string.organTypeNoIsNull));
							}
							params.put("organTypeNo", organTypeNo);
							if (TextUtils.isEmpty(transferBean.getShopNo())) {
								Logger.e(TAG,context.getString(R.string.shopNoisNull));
							}
							params.put("shopNo", transferBean.getShopNo());
							params.put("storeNo", transferBean.getStoreNo());
							// The sending shop comes from the device preferences, not from the
							// bean.
							params.put("shopNoFrom",
									PreferenceUtils.getPrefString(context, "shopNo", ""));
							params.put("operType", transferBean.getOperTypeEnum());

							//从数据库里查询数据，如果有数据，则传1，告诉服务器

							if (ShopUtil.IsOpenRfid(context)) {
								if (RecordRfidDbManager.getInstance(context)
										.queryNeedUploadData(transferBean.getRefBillNo()) > 0) {
									params.put("rfidFlag", 1);
								} else {
									params.put("rfidFlag", 0);
								}
							}else {
								params.put("rfidFlag", 0);
							}
							params.put("recallTargetBillNo",transferBean.getRecallTargetBillNo());

							// A bill with no detail rows is skipped: nothing is posted and no
							// callback is made for it.
							List<TransferDetailDtl> detailDaos = NotifyDao.getInstance(context).getNotifyTransferDetail((transferBean.getBillNo()));
							if (detailDaos != null && detailDaos.size() > 0) {
								JSONArray jsonArray = new JSONArray();
								// 明细不为空
								for (TransferDetailDtl transferDetail : detailDaos) {
									JSONObject jsonObject = new JSONObject();
									// A row that fails to serialise is logged and left out, and
									// the remaining rows are still sent.
									try {
										jsonObject.put("id",
												transferDetail.getNotifyDetailId());
										// waitQty and sendQty both carry the shipped quantity.
										jsonObject.put("waitQty",
												transferDetail.getSendOutQty());
										jsonObject.put("reason",
												transferDetail.getNotifyDiffReason());
										jsonObject.put("boxNo", transferDetail.getBoxNo());
										jsonObject.put("boxSeq", transferDetail.getBoxSeq());

										jsonObject.put("refBillNo",
												transferBean.getRefBillNo());// 通知传单号
										jsonObject.put("billType", transferBean.getBillType());

										jsonObject.put("skuNo",
												transferDetail.getSkuNo());
										jsonObject.put("itemNo",
												transferDetail.getItemNo());
										jsonObject.put("itemCode",
												transferDetail.getItemCode());
										jsonObject.put("itemName",
												transferDetail.getItemName());
										jsonObject.put("brandNo",
												transferDetail.getBrandNo());
										jsonObject.put("brandName",
												transferDetail.getBrandName());
										jsonObject.put("sizeNo",
												transferDetail.getSizeNo());
										jsonObject.put("sizeKind",
												transferDetail.getSizeKind());
										jsonObject.put("sendQty",
												transferDetail.getSendOutQty());
										jsonObject.put("colorNo",
												transferDetail.getColorNo());
										jsonObject.put("colorName",
												transferDetail.getColorName());
										jsonObject.put("categoryNo",
												transferDetail.getCategoryNo());
										jsonObject.put("storeNo",
												transferBean.getStoreNo());
										jsonObject.put("storeName",
												transferBean.getStoreName());
										jsonObject.put("shopNo",
												transferBean.getShopNo());
										jsonObject.put("shopName",
												transferBean.getShopName());
										jsonObject.put("storeNoFrom",
												transferBean.getStoreNoFrom());
										jsonObject.put("storeNameFrom",
												transferBean.getStoreNameFrom());
										jsonObject.put("shopNoFrom",
												transferBean.getShopNoFrom());
										jsonObject.put("shopNameFrom",
												transferBean.getShopNameFrom());
										jsonObject.put("plateCode",
												transferDetail.getPlateCode());
										jsonObject.put("organTypeNo", organTypeNo);// 组织类型代码
										jsonArray.put(jsonObject);
									} catch (JSONException e) {
										Logger.e(TAG,
												"确认收货组装json失败：" + e.getMessage());
										e.printStackTrace();
									}
								}
								// The detail array goes as one string value in the parameter map,
								// not as a nested JSON structure.
								params.put("strLstDtlParamsDtos",jsonArray.toString());

								// Each bill gets its own UploadHandler, so every response is
								// matched to its bill. Requests are posted one after another
								// without waiting for earlier responses.
								handler.post(new Runnable() {

									@Override
									public void run() {
										UploadHandler uploadHandler = new UploadHandler(
												transferBean);
										HttpEngine.getInstance(context)
												.notifyBoxConfirm(params,
														uploadHandler);
									}
								});
							}
						}

					} else {
						// An empty pending list is reported as a failure with the NotUploadData
						// message.
						syncDataCallback.SyncResult(false,
								SyncDataCallback.SYNC_CODE_NOTIFY, null,
								context.getString(R.string.NotUploadData));
					}

				} catch (SQLException e) {
					// A database error stops the loop, so bills after the failing one are not sent
					// in this run.
					e.printStackTrace();
					syncDataCallback.SyncResult(false,
							SyncDataCallback.SYNC_CODE_NOTIFY, null,
							context.getString(R.string.NotUploadData));
				}
			}
		});
	}

	/**
	 * 同步下载通知列表，逐页获取，本地不存在的通知单再请求其明细
	 */
	public void downLoadNotifyList() {
		// 判断网络
		if (!NetUtil.isNetworkAvailable(context)) {
			syncDataCallback.SyncResult(false,
					SyncDataCallback.SYNC_CODE_NOTIFY, null,
					context.getString(R.string.noNetwork));
			return;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();// params
																			// http
																			// 的参数
		params.put("pageNo", pageNo);
		// The page size must match the divisor of 20 in parseResult, which turns the server total
		// into a page count.
		params.put("pageSize", 20);
		// Finished and voided statuses are requested too, so parseResult can delete local copies
		// of notices the server has closed.
		params.put("statusStr", "0,99,1");

		String shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", "");
		if (TextUtils.isEmpty(shopNoFrom)) {
			Logger.e(TAG, context.getString(R.string.shopNoisNull));
		}
		params.put("shopNoFrom", shopNoFrom);
		if (TextUtils.isEmpty(organTypeNo)) {
			Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
		}
		params.put("organTypeNo", organTypeNo);
		String storeNoFrom =  PreferenceUtils.getPrefString(context, "storeNo", "");//来源仓库
		if(null!=storeNoFrom ){
				params.put("storeNoFrom", storeNoFrom);
		}
		// The response is handled by notifyListJsonHttpHandler, which may call this method again
		// for the next page.
		HttpEngine.getInstance(context).notifyList(params,
				notifyListJsonHttpHandler);

	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a Looper thread. All HTTP calls in this class are posted to it.
	 */
	private Handler handler = new Handler();

	/**
	 * Handles each page of the notice list and drives paging by calling downLoadNotifyList again
	 * until the page count is exhausted.
	 */
	private HttpListener<JSONObject> notifyListJsonHttpHandler = new HttpListener<JSONObject>() {

		@Override
		public void fail(String e) {
			Logger.i(TAG, "网络异常");
			// Any error is reported with the no-network message and paging stops, with pageNo left
			// at the failed page.
			syncDataCallback
					.SyncResult(false,
							SyncDataCallback.SYNC_CODE_NOTIFY,
							null, context
									.getString(R.string.noNetwork));
			
			
		}

		@Override
		public void success(final JSONObject response) {
			Logger.i(TAG, response.toString());
			// Parsing and database work move to a pool thread, off the thread that delivered the
			// response.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					parseResult(response);
				}

				
			});
			
		}

		
		private void parseResult(JSONObject response) {
	
			ResultVo<PagingDto<NotifyBean>> result = new ResultVo<PagingDto<NotifyBean>>();
			Gson gson = new Gson();
			// The whole response is mapped into ResultVo holding a PagingDto of NotifyBean; a
			// missing data field leaves page null and skips the page's filtering.
			result = gson
					.fromJson(
							response.toString(),
							new TypeToken<ResultVo<PagingDto<NotifyBean>>>() {
							}.getType());

			PagingDto<NotifyBean> page = result.getData();
			List<NotifyBean> notifyBeans = null;
			if (page != null) {
				notifyBeans = page.getList();
				// Integer division gives the page count used below: a total of 45 gives 2, and a
				// total of 19 gives 0.
				orderTotal = page.getTotal() / 20;
			}

			if (notifyBeans != null && notifyBeans.size() > 0) {

				try {
					// All deletions for this page share one transaction, committed after the loop
					// or rolled back in the catch below.
					DbManager.setAutoCommit(notifyBeanDao.getRawDao(), false);
					for (NotifyBean notifyBean : notifyBeans) {
						NotifyBean bill = null;
						try {
							// If the lookup throws, bill stays null, so the notice is treated as
							// new and its details are requested.
							bill = notifyBeanDao.getRawDao().queryBuilder().where()
									.eq("billNo", notifyBean.getBillNo())
									.queryForFirst();
						} catch (SQLException e2) {
							e2.printStackTrace();
						}
						// 本地不存在该单，且服务端返回状态不是已完结或已作废，则请求明细
						if (bill == null) {
							// Only new notices with a status other than 1 or 99 are fetched, so
							// closed notices are never stored locally.
							if(notifyBean.getStatus() != 1 && notifyBean.getStatus() != 99){
								final NotifyBean notifyBean2 = notifyBean;
								// Detail requests run independently of paging; their results may
								// arrive after the final SyncEnd callback.
								handler.post(new Runnable() {

									@Override
									public void run() {
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("billNo",
												notifyBean2.getBillNo());
										final String shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", "");
										params.put("shopNoFrom", shopNoFrom);

										if (TextUtils.isEmpty(organTypeNo)) {
											Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
										}
										params.put("organTypeNo", organTypeNo);
										DetailHandler detailHandler = new DetailHandler();// 通知单明细handler
										detailHandler.notifyBean = notifyBean2;
										HttpEngine.getInstance(context)
												.notifyDetail(params, detailHandler);
									}
								});
							}
							
							// 服务器上返回的状态是已作废或已完结，而本地通知中存在此通知，而且还是未完结，则应将本地的此条通知进行删除
						} else if (bill.getStatus() == 0
								&& (notifyBean.getStatus() == 1 || notifyBean
										.getStatus() == 99)) {
							Logger.d(TAG, "通知单：" + bill.getBillNo()
									+ " 已完结或作废");
							// Deletes every local notice row with this bill number; detail rows
							// are not touched here.
							DeleteBuilder<NotifyBean, String> deleteBuilder = notifyBeanDao
									.getRawDao().deleteBuilder();// 删除传单
							deleteBuilder.where().eq("billNo",
									notifyBean.getBillNo());
							deleteBuilder.delete();
						}
					}
					DbManager.commit(notifyBeanDao.getRawDao(),null);
				} catch (SQLException e) {
					Logger.e(TAG, "通知单查询过滤失败。");
					// After a rollback the failure is reported and paging stops here.
					DbManager.rollBack(notifyBeanDao.getRawDao(),null);
					
					syncDataCallback.SyncResult(
							false,
							SyncDataCallback.SYNC_CODE_NOTIFY,
							null,
							context.getString(R.string.NotifyQueryFail));
					e.printStackTrace();
					return;
				}
			}
			// With orderTotal 2, pages 1, 2 and 3 are requested (2>=1, 2>=2, then 2>=3 ends). With
			// orderTotal 0, only page 1 is requested.
			if (orderTotal >= pageNo) {
				pageNo++;
				downLoadNotifyList();
			} else {
				// Success is reported once paging ends, while queued detail requests and their
				// inserts may still be pending.
				syncDataCallback.SyncResult(true,
						SyncDataCallback.SYNC_CODE_NOTIFY, null,
						context.getString(R.string.SyncEnd));
			}
		}

	};
	/**
	 * 同步通知单明细数据
	 *
	 */
	private class DetailHandler implements HttpListener<JSONObject> {
		/**
		 * Set by the caller right after construction; fail and parseDetailResult dereference it,
		 * so it must be assigned before the request is sent.
		 */
		public NotifyBean notifyBean = null;

		@Override
		public void fail(String e) {
			Logger.e(TAG, "同步明细失败:billNo=" + notifyBean.getBillNo());
			// The failing bill number is passed as the callback's third argument, so the listener
			// can tell which notice failed.
			syncDataCallback.SyncResult(false,
					SyncDataCallback.SYNC_CODE_NOTIFY, notifyBean.getBillNo(),
					"获取通知单明细失败:billNo=" + notifyBean.getBillNo());
		}

		@Override
		public void success(final JSONObject jsonobject) {
			// Details are parsed and stored on a pool thread.
			ThreadUtils.getInstance().excute(new Runnable() {
				
				@Override
				public void run() {
					parseDetailResult(jsonobject);
				}
			});
			
		}

		private void parseDetailResult(JSONObject jsonobject) {
			ResultVo<List<BillTransferNtDtlDto>> result = new ResultVo<List<BillTransferNtDtlDto>>();
			Gson gson = new Gson();
			result = gson
					.fromJson(
							jsonobject.toString(),
							new TypeToken<ResultVo<List<BillTransferNtDtlDto>>>() {
							}.getType());
			final List<BillTransferNtDtlDto> bDtlDtos = result.getData();
			if (bDtlDtos != null && bDtlDtos.size() > 0) {
				try {
					// callBatchTasks runs the notice insert and all detail inserts as one batch on
					// the detail DAO.
					detailDao.getRawDao().callBatchTasks(
							new Callable<Void>() {
								private BillTransferNtDtlDto billTransferNtDtlDto;

								@Override
								public Void call() throws SQLException {
									try {
										// The notice row is stored before its details so each
										// detail's link to it has a stored parent.
										// createIfNotExists leaves rows that already exist
										// unchanged.
										notifyBeanDao.getRawDao().createIfNotExists(
												notifyBean);
										for (int j = 0; j < bDtlDtos.size(); j++) {
											billTransferNtDtlDto = bDtlDtos.get(j);
											billTransferNtDtlDto
													.setNotifyBean(notifyBean);
											detailDao.getRawDao().createIfNotExists(
													billTransferNtDtlDto);
										}
									} catch (SQLException e) {
										Logger.e(TAG,
												"同步明细失败:billNo="
														+ notifyBean
																.getBillNo());
										e.printStackTrace();
										// Rethrowing aborts the batch, so a partial insert is not
										// kept as one completed batch.
										throw e;
									}
									return null;
								}
							});
					} catch (Exception e) {
					// A batch failure is only printed; no callback reports it, and the notice
					// stays absent locally, so a later sync requests it again.
					e.printStackTrace();
				}
			} else {
				Logger.e("通知单无对应明细，billNo=" + notifyBean.getBillNo());
				// A notice with no details is still stored on its own, so later syncs find it
				// locally and do not request its details again.
				notifyBeanDao.createOrUpdate(notifyBean);
			}
		}
	}

	/**
	 * 上传数据
	 * 
	 */
	private class UploadHandler implements HttpListener<JSONObject> {

		/**
		 * The bill this response belongs to; success handling mutates and saves it.
		 */
		TransferBean transferBean;

		public UploadHandler(TransferBean transferBean) {
			this.transferBean = transferBean;
		}

		/**
		 * Holds the error record most recently loaded or created by saveErrorMsg.
		 */
		NetErrorMsgBean errorMsgBean = null;
		
		
		/**
		 * Keeps one error record per local bill number in NetErrorMsgDao, storing the first and
		 * latest messages and a failure count.
		 */
		private  void saveErrorMsg(String error){
			// 手机端传单异常
			if(transferBean!=null){
				String userName = PreferenceUtils.getPrefString(context, "assistant_name", "");
				// 获取上次出错的记录
				errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(transferBean.getBillNo());
				 long currentTimeMillis = System.currentTimeMillis();
				 Logger.e("SyncNotifyData",transferBean.getBillNo());
				 // A first failure creates the record with count 1. Each later failure keeps
				 // messageFirst, replaces messageLast and adds one, so a third failure leaves the
				 // count at 3.
				 if(errorMsgBean == null){
					 errorMsgBean = new NetErrorMsgBean();
					 //添加新记录
					errorMsgBean.setBillNo(transferBean.getBillNo());
					errorMsgBean.setMessageFirst(error);
					errorMsgBean.setMessageLast(error);
					errorMsgBean.setConnectCount(1);
					errorMsgBean.setCreateUser(userName);
					errorMsgBean.setCreateTime(currentTimeMillis);
					errorMsgBean.setModifiTime(currentTimeMillis);
					errorMsgBean.setModuleName(context.getString(R.string.NotifyTitle));
					NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
				 }else{
					 //异常次数+1
					 	errorMsgBean.setMessageLast(error);
						errorMsgBean.setModifiTime(currentTimeMillis);
						errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
						errorMsgBean.setModifiUser(userName);
					 NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
				 }
				 
			}

		
		}

		@Override
		public void fail(String e) {
			// When MD5Util.isTW(context) holds, the error text goes through
			// MD5Util.JChineseConvertor before it is saved. The callback always carries the
			// no-network message, whatever the error.
			Logger.i(TAG, "error", e);
			// 手机端传单异常
			saveErrorMsg(MD5Util.isTW(context) ? MD5Util.JChineseConvertor(e) : e);
			syncDataCallback.SyncResult(false,
					SyncDataCallback.SYNC_CODE_NOTIFY,
					transferBean.getBillNo(),
					context.getString(R.string.noNetwork));
		}

		@Override
		public void success(JSONObject jsonObject) {
			try {

				// The server's error message is read up front so both failure branches below can
				// save and report it; it is empty when absent.
				String errorMessage = jsonObject.optString(
						"errorMessage", "");// 服务端返回的错误信息
				JSONObject jsonObject2 = jsonObject.optJSONObject("data");
				if (MD5Util.isTW(context)) {
					errorMessage = MD5Util.JChineseConvertor(errorMessage);
				}
				// Two response shapes are handled: data as a non-empty object holding flag and box
				// details, or data as a plain boolean.
				if (jsonObject2 != null && jsonObject2.length() > 0) {
					// A missing flag throws JSONException, which the generic catch turns into a
					// saved error and a failure callback.
					boolean success = jsonObject2.getBoolean("flag");
					if (success) {
						Dao<TransferBean, String> dao = DbManager
								.getInstance(context).getDao(
										TransferBean.class);
						// The bill is saved as uploaded before any box handling, so a later
						// box-update failure does not undo the upload mark.
						transferBean.setIsupLoad(true);// 设置成已上传
						dao.update(transferBean);// 更新数据库
						// 成功----->根据接口返回的箱信息更新联单明细的箱号
						try {
							// Notice-linked rows for this notice and bill are removed by NotifyDao
							// once the server accepts the bill.
							if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
								NotifyDao.getInstance(context)
										.deleteBillTransferNtYdDtoByrefBillNo(
												transferBean.getRefBillNo(),
												transferBean.getBillNo());
							}
							if (!jsonObject2.isNull("billTransferNtDtlParamsDtos")) {
								JSONArray optJSONArray = jsonObject2.getJSONArray("billTransferNtDtlParamsDtos");
								if (optJSONArray != null&& optJSONArray.length() > 0) {
									// Box-number updates for all returned boxes share one
									// transaction, committed after the loop.
									DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
									for (int i = 0; i < optJSONArray.length(); i++) {
										// 返回的箱明细
										JSONObject optJSONObject = optJSONArray.optJSONObject(i);
										NotifyBoxDtlBean notifyBoxDtlBean = GsonImpl
												.get().toObject(
														optJSONObject
																.toString(),
														NotifyBoxDtlBean.class);
										if (notifyBoxDtlBean != null) {
											// 调拨类型为73时，用第一条记录的物流公司和物流单号更新联单
											if(transferBean.getTransferType() == 73 && i == 0){
												transferBean.setTransportCompany(notifyBoxDtlBean.getTransportCompany());
												transferBean.setTransportNo(notifyBoxDtlBean.getTransportNo());
												dao.update(transferBean);// 更新数据库
											}
											// Local detail rows are matched by the bill number and
											// box sequence in the response, and each match gets
											// the server-assigned box number.
											List<TransferDetailDtl> transferNdtls = transferDetailDtlDao.queryByBillNoAndBoxSeq(notifyBoxDtlBean.getBillNo(), notifyBoxDtlBean.getBoxSeq());
											if (transferNdtls != null && transferNdtls.size() > 0) {
												for (TransferDetailDtl transferNdtl : transferNdtls) {
													transferNdtl.setBoxNo(notifyBoxDtlBean.getBoxNo());
													// 设置完之后再更新进数据库
													transferDetailDtlDao.update(transferNdtl);
												}
											}
										}
									}
									DbManager.commit(transferDetailDtlDao.getRawDao(),null);
								}
							}
						} catch (Exception e) {
							// A failure here rolls back the box updates, but the bill is still
							// reported as synced below.
							e.printStackTrace();
							DbManager.rollBack(transferDetailDtlDao.getRawDao(),null);
						}
						String successString = context.getString(R.string.NotifySyncSuccess)+ ":billNo="+ transferBean.getBillNo();
						// Type 73 success messages also show the transport company and number
						// taken from the first box.
						if(transferBean.getTransferType() == 73){
							successString = context.getString(R.string.NotifySyncSuccess)+
									"\n单号："+ transferBean.getBillNo()+
									"\n快递公司："+ transferBean.getTransportCompany()+
									"\n快递单号："+ transferBean.getTransportNo();
						}
						syncDataCallback.SyncResult(true,SyncDataCallback.SYNC_CODE_NOTIFY,transferBean.getBillNo(),successString);
						Logger.e(TAG, "通知单发货确认成功:billNo="
								+ transferBean.getBillNo());
						//同步rfid
						makeRfidConfirm(transferBean) ;
					} else {

						Logger.e(TAG, "通知单发货确认失败:billNo="	+ transferBean.getBillNo());
						saveErrorMsg(errorMessage);
						syncDataCallback.SyncResult(false,SyncDataCallback.SYNC_CODE_NOTIFY,transferBean.getBillNo(),errorMessage);
					}
				} else {
					// In the boolean shape there is no box information, so only the upload mark
					// and the notice-row deletion are applied.
					boolean data = jsonObject.optBoolean("data", false);
					if (data) {
						// 成功回调
						final Dao<TransferBean, String> dao = DbManager
								.getInstance(context).getDao(
										TransferBean.class);
						transferBean.setIsupLoad(true);// 设置成已上传
						dao.update(transferBean);// 更新数据库

						syncDataCallback
								.SyncResult(
										true,
										SyncDataCallback.SYNC_CODE_NOTIFY,
										transferBean.getBillNo(),
										context.getString(R.string.NotifySyncSuccess)
												+ ":billNo="
												+ transferBean.getBillNo());

						Logger.e(TAG, "通知单发货确认成功:billNo="
								+ transferBean.getBillNo());

						// 删除对应的通知单联单明细数据
						if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
							// In this branch the deletion runs after the success callback, unlike
							// the object branch.
							NotifyDao.getInstance(context)
									.deleteBillTransferNtYdDtoByrefBillNo(
											transferBean.getRefBillNo(),
											transferBean.getBillNo());
						}
						//同步rfid
						makeRfidConfirm(transferBean);
					} else {
						Logger.e(TAG, "通知单发货确认失败:billNo="
								+ transferBean.getBillNo());
						// 手机端传单异常
						saveErrorMsg(errorMessage);
						syncDataCallback.SyncResult(false,SyncDataCallback.SYNC_CODE_NOTIFY,transferBean.getBillNo(),errorMessage);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// SQL failures, such as the upload-mark update, roll back the detail DAO
				// connection, save the error and report failure.
				DbManager.rollBack(transferDetailDtlDao.getRawDao(),null);
				saveErrorMsg(e.getMessage());
				syncDataCallback.SyncResult(false,SyncDataCallback.SYNC_CODE_NOTIFY,transferBean.getBillNo(),e.getMessage());
			} catch (Exception e) {
				// Other exceptions, including a missing flag, are saved to the error log and
				// reported with their message.
				e.printStackTrace();
				saveErrorMsg(e.getMessage());
				syncDataCallback.SyncResult(false,SyncDataCallback.SYNC_CODE_NOTIFY,transferBean.getBillNo(),e.getMessage());
			}
		}
		
	
	}

	/**
	 * Runs only when RFID is enabled: it prepares RFID confirmation records for the notice and
	 * then starts their upload, on a Task background thread.
	 */
	private void makeRfidConfirm(final TransferBean transferBean) {
		if (!ShopUtil.IsOpenRfid(context)) {
			return;
		}
		ThreadUtils.getInstance().execuse(new Task(context) {
			@Override
			public void doInBackground() {
				// The RFID order number is the bill's notice number, or an empty string when it
				// has none.
				String orderNo = "";
				if (transferBean != null
						&& !TextUtils.isEmpty(transferBean.getRefBillNo()))
					orderNo = transferBean.getRefBillNo();
				// A bill without a shop number is keyed by its store number in both RFID managers;
				// otherwise the shop number is used.
				if (TextUtils.isEmpty(transferBean.getShopNo())) {
					// RFID的盘点单单号为联单主表的依赖单号
					NotifyRfidDbManager.getInstance(context)
							.makeDtoToConfirm(orderNo,
									transferBean.getStoreNo());
					// 联单记录盘点单
					RecordRfidDbManager.getInstance(context).makeDtoToConfirm(
							orderNo, transferBean.getStoreNo(),
							transferBean.getBillNo());
				} else {
					NotifyRfidDbManager.getInstance(context).makeDtoToConfirm(
							orderNo, transferBean.getShopNo());
					RecordRfidDbManager.getInstance(context).makeDtoToConfirm(
							orderNo, transferBean.getShopNo(),
							transferBean.getBillNo());
				}

				// After both managers have prepared their records, SyncHttpsManager uploads the
				// RFID data for this order number.
				SyncHttpsManager.getInstance(context).syncRfidRecordData(
						orderNo);
			}

			// No UI work follows the RFID confirmation.
			@Override
			public void doInUI(Object t, Integer whichTask) {
			}
		});
	}
}
