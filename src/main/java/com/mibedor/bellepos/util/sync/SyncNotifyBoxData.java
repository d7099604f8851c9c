/*
 * Syncs transfer notices between the local ORMLite database and the server for the current shop.
 * sync() first starts uploadData, which posts each locally pending notice confirmation with its
 * detail lines to the confirm endpoint and lets UploadHandler record the outcome. It then calls
 * downLoadNotifyList, which pages through the server's notice list 20 rows at a time.
 * notifyListJsonHttpHandler checks each page against stored notices, deleting local open ones that
 * the server reports as status 1 or 99, fetching details for new ones through DetailHandler, and
 * requesting further pages. Results and failures go to the shared SyncDataCallback under
 * SYNC_CODE_NOTIFY, and the page counters are instance state carried from one request to the next.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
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
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.db.impl.NotifyBeanDao;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncNotifyBoxData {

	/**
	 * Log tag shared by every log call in this class and its inner handlers.
	 */
	private static final String TAG = "SyncNotifyData";
	private Context context;
	/**
	 * Receives every success or failure report from this class, always with
	 * SyncDataCallback.SYNC_CODE_NOTIFY, and with the bill number when the report concerns a
	 * single bill.
	 */
	private SyncDataCallback syncDataCallback;
	private NotifyBean notifyBean;
	/**
	 * Stores the detail rows downloaded for a notice; used only inside DetailHandler's batch.
	 */
	private NotifyInfoDetailDao detailDao;

	/**
	 * Stores notice headers; parseResult queries and deletes through it, and DetailHandler inserts
	 * through it.
	 */
	private NotifyBeanDao notifyBeanDao;

	private int isprint;
	/** 页号 */
	private int pageNo = 1;
	/** 分页总页数 */
	private int orderTotal = 0;

	/**
	 * Read once here and used by the download and detail requests; uploadData reads its own fresh
	 * copy from preferences on every run.
	 */
	private String organTypeNo;
	private TransferDetailDtlDao transferDetailDtlDao;

	/**
	 * Builds the DAOs and reads organTypeNo, and through the field initialiser creates the Handler
	 * on the calling thread, which must therefore have a Looper for that Handler to be created.
	 */
	public SyncNotifyBoxData(Context context, SyncDataCallback syncDataCallback) {
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		notifyBeanDao = new NotifyBeanDao(context);
		detailDao = NotifyInfoDetailDao.getInstance(context);
		organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
		transferDetailDtlDao = new TransferDetailDtlDao(context);
	}

	public void sync() {
		/** 先上传判断，再执行下载 */
		uploadData();
		// Called as soon as uploadData returns; upload responses arrive later through posted HTTP
		// calls, so the download does not wait for them.
		downLoadNotifyList();
	}

	/**
	 * 上传数据 1,查询是是否有需要上传的数据 2,进行上传操作，返回操作结果
	 */
	public void uploadData() {
		// With no network the caller gets one failure report and no background work starts.
		if (NetUtil.isNetworkAvailable(context)) {
			ThreadUtils.getInstance().excute(new Runnable() {

				@Override
				public void run() {
					try {
						// Each TransferBean here is a pending notice confirmation; the loop posts
						// one request per bill and does not stop when one of them fails.
						List<TransferBean> list = NotifyDao.getInstance(context).getNotifyTransferList();
						if (list != null && list.size() > 0) {
							String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
							for (int i = 0; i < list.size(); i++) {
								final TransferBean transferBean = list.get(i);
								// 如果是通知单上传，operTypeEnum为空的时候，给一个操作类型
								if (transferBean.getOperTypeEnum() == null) {
									// When the bill carries no operation type, the type recorded
									// on its detail rows is used, and that value is sent as
									// operType below.
									if (transferDetailDtlDao.getOperType(transferBean.getBillNo()) != null) {
										transferBean.setOperTypeEnum(transferDetailDtlDao.getOperType(transferBean.getBillNo()));
									}
								}
								RequestParams params = new RequestParams();
								// The server's billNo is filled from the local refBillNo and the
								// server's refBillNo from the local billNo.
								params.put("billNo", transferBean.getRefBillNo());
								params.put("refBillNo", transferBean.getBillNo());
								params.put("logisticsMode", transferBean.getLogisticsMode());
								params.put("operatorUser", transferBean.getCreateUser());
								// outAuditTime and sendOutDate both come from the same send-out
								// date.
								params.put("outAuditTime", DateUtil.date(transferBean.getSendOutDate()));
								params.put("sendOutDate", DateUtil.date(transferBean.getSendOutDate())); // 发货单据日期
								// 添加发货的系统号，如果为空的时候，传"00"
								if (TextUtils.isEmpty(transferBean.getSysNo())) {
									// A missing system number is sent as "00".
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
								params.put("accountType", transferBean.getAccountType()); /** 账务类型 */
								params.put("backWarehouse", transferBean.getBackWarehouse()); /** 是否退回仓库 1：退回，0：不退回 */
								params.put("buyoutItem", transferBean.getBuyoutItem()); /** 商品归属 */
								params.put("itemOrderType", transferBean.getItemOrderType()); /*** 订单商品类型 */

								// A missing organTypeNo or shopNo is only logged; the request is
								// still sent with the empty value.
								if (TextUtils.isEmpty(organTypeNo)) {
									Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
								}
								params.put("organTypeNo", organTypeNo);

								if (TextUtils.isEmpty(transferBean.getShopNo())) {
									Logger.e(TAG, context.getString(R.string.shopNoisNull));
								}
								params.put("shopNo", transferBean.getShopNo());
								params.put("storeNo", transferBean.getStoreNo());
								params.put("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""));
								// confirm_plus接口的 operType 操作类型
								params.put("operType", transferBean.getOperTypeEnum());
								// rfidFlag is 1 only when RFID is enabled and RecordRfidDbManager
								// reports at least one record for refBillNo still to upload,
								// otherwise 0.
								if(ShopUtil.IsOpenRfid(context) && RecordRfidDbManager.getInstance(context).queryNeedUploadData(transferBean.getRefBillNo()) > 0){
									params.put("rfidFlag", 1);
								}else{
									params.put("rfidFlag", 0);
								}
								//通知单服务单挽回来源一级单据号
								params.put("recallTargetBillNo",transferBean.getRecallTargetBillNo());
								List<TransferDetailDtl> detailDaos = NotifyDao.getInstance(context).getNotifyTransferDetail(transferBean.getBillNo());
								// A bill with no detail rows is skipped without a request or a
								// report, and it stays in the pending list.
								if (detailDaos != null && detailDaos.size() > 0) {
									JSONArray jsonArray = new JSONArray();
									for (TransferDetailDtl transferDetail : detailDaos) {
										JSONObject jsonObject = new JSONObject();
										try {
											// Each detail row becomes one JSON object carrying
											// both its own item fields and the bill's shop and
											// store data for the receiving and sending sides;
											// waitQty and sendQty both hold the send-out quantity.
											jsonObject.put("id", transferDetail.getNotifyDetailId());
											jsonObject.put("waitQty", transferDetail.getSendOutQty()); // 待发数量（盒装）
											jsonObject.put("reason", transferDetail.getNotifyDiffReason()); // 差异原因
											jsonObject.put("boxNo", transferDetail.getBoxNo()); // 出货盒号
											// 添加boxSeq
											jsonObject.put("boxSeq", transferDetail.getBoxSeq()); // 装箱序号
											jsonObject.put("refBillNo", transferBean.getRefBillNo());
											jsonObject.put("billType", transferBean.getBillType());
											jsonObject.put("skuNo", transferDetail.getSkuNo());
											jsonObject.put("itemNo", transferDetail.getItemNo());
											jsonObject.put("itemCode", transferDetail.getItemCode());
											jsonObject.put("itemName", transferDetail.getItemName());
											jsonObject.put("brandNo", transferDetail.getBrandNo());
											jsonObject.put("brandName", transferDetail.getBrandName());
											jsonObject.put("sizeNo", transferDetail.getSizeNo());
											jsonObject.put("sizeKind", transferDetail.getSizeKind());
											jsonObject.put("sendQty", transferDetail.getSendOutQty());
											jsonObject.put("colorNo", transferDetail.getColorNo());
											jsonObject.put("colorName", transferDetail.getColorName());
											jsonObject.put("categoryNo", transferDetail.getCategoryNo());
											// 需要上传到入的信息，以便生成下一步通知单
											jsonObject.put("storeNo", transferBean.getStoreNo());
											jsonObject.put("storeName", transferBean.getStoreName());
											jsonObject.put("shopNo", transferBean.getShopNo());
											jsonObject.put("shopName", transferBean.getShopName());
											// 需要上传到出的信息，以便生成下一步通知单
											jsonObject.put("storeNoFrom", transferBean.getStoreNoFrom());
											jsonObject.put("storeNameFrom", transferBean.getStoreNameFrom());
											jsonObject.put("shopNoFrom", transferBean.getShopNoFrom());
											jsonObject.put("shopNameFrom", transferBean.getShopNameFrom());
											jsonObject.put("plateCode", transferDetail.getPlateCode());
											// 物流商品明细表对应的机构号
											jsonObject.put("organTypeNo", organTypeNo);
											jsonArray.put(jsonObject);
										} catch (JSONException e) {
											Logger.e(TAG, "\u786e\u8ba4\u6536\u8d27\u7ec4\u88c5json\u5931\u8d25\uff1a" + e.getMessage());
											e.printStackTrace();
										}
									}
									// The detail array goes as one string form field rather than
									// as a JSON body.
									params.put("strLstDtlParamsDtos", jsonArray.toString());
									// The request is posted to the Handler so it starts on the
									// thread that built this object, not on the background thread
									// doing the queries.
									handler.post(new Runnable() {
										@Override
										public void run() {
											UploadHandler justOne = new UploadHandler(transferBean);
											AsyncHttpUtil.post(UrlConstants.getUrl(context, "mobile_pos/notice/confirm_plus"), params, justOne);

										}
									});
								}
							}
							// Returning here means the "nothing to upload" report below is given
							// only when the pending list is null or empty, or when a query throws.
							return;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.NotUploadData));
				}
			});

		} else {
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.noNetwork));
		}
	}

	/**
	 * Handles one page of the notice list; each page's response arrives here and may trigger the
	 * next page request.
	 */
	private AsyncHttpUtil.JsonHttpHandler notifyListJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {
		}

		@Override
		public void success(final JSONObject response) {
			Logger.i(TAG, response.toString());
			// Parsing and database work run through ThreadUtils rather than in the HTTP callback.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					parseResult(response);
				}
			});
		}

		/**
		 * 解析返回数据信息
		 * 
		 * @param response
		 */
		private void parseResult(final JSONObject response) {
			// Gson fills the result with the generic type from the TypeToken; a missing data
			// object leaves pagingDto null, and orderTotal then keeps its previous value.
			ResultVo<PagingDto<NotifyBean>> resultVo = new ResultVo<PagingDto<NotifyBean>>();
			List<NotifyBean> NotifyBeanList = null;
			Gson gson = new Gson();
			resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<PagingDto<NotifyBean>>>() {
			}.getType());
			PagingDto<NotifyBean> pagingDto = resultVo.getData();
			if (pagingDto != null) {
				NotifyBeanList = pagingDto.getList();
				/** 判断是否只有1页 */
				orderTotal = pagingDto.getTotal() / 20;
			}
			if (NotifyBeanList != null && NotifyBeanList.size() > 0) {
				try {
					// Auto-commit is turned off so that all deletions for this page are committed
					// together at the end, or rolled back together if a query throws.
					DbManager.setAutoCommit(notifyBeanDao.getRawDao(), false);
					for (final NotifyBean notifyBean : NotifyBeanList) {
						NotifyBean queryNotify = null;
						try {
							// A failed lookup leaves queryNotify null, so that notice is handled
							// as if it were not stored yet.
							queryNotify = notifyBeanDao.getRawDao().queryBuilder().where()
									.eq("billNo", notifyBean.getBillNo()).queryForFirst();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						if (queryNotify == null) {
							// A new notice with status 1 or 99 is neither stored nor fetched; any
							// other status gets a detail request, and DetailHandler saves the
							// header only after that request succeeds.
							if (notifyBean.getStatus() != 1 && notifyBean.getStatus() != 99) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										RequestParams params = new RequestParams();
										params.add("billNo", notifyBean.getBillNo());
										params.add("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""));

										if (TextUtils.isEmpty(organTypeNo)) {
											Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
										}
										params.put("organTypeNo", organTypeNo);

										DetailHandler detailHandler = new DetailHandler();
										detailHandler.notifyBean = notifyBean;
										// A failed detail request stores nothing, so the next sync
										// sees the bill as new again and retries it.
										AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/notice/detail/list"), params, detailHandler);
									}
								});
								// Skips to the next notice; the detail request is handled later by
								// its own handler.
								continue;
							}
						} else {
							// A stored notice is deleted only when its local status is 0 and the
							// server now reports 1 or 99; every other stored notice is left as it
							// is.
							if (queryNotify.getStatus() == 0 && (notifyBean.getStatus() == 1 || notifyBean.getStatus() == 99)) {
								Logger.d(TAG, "\u901a\u77e5\u5355\uff1a" + queryNotify.getBillNo() + " \u5df2\u5b8c\u7ed3\u6216\u4f5c\u5e9f");
								DeleteBuilder db = notifyBeanDao.getRawDao().deleteBuilder();
								db.where().eq("billNo", notifyBean.getBillNo());
								db.delete();
							}
							continue;
						}
					}
					// Commits the deletions for this page.
					DbManager.commit(notifyBeanDao.getRawDao(), null);

				} catch (SQLException e) {
					// A database error rolls back this page's deletions, reports failure, and
					// stops paging because the method returns before the next-page check.
					Logger.e(TAG, "\u901a\u77e5\u5355\u67e5\u8be2\u8fc7\u6ee4\u5931\u8d25\u3002");
					DbManager.rollBack(notifyBeanDao.getRawDao(), null);
					syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.NotifyQueryFail));
					e.printStackTrace();
					return;
				}
				
			}
			/** 如果有下一页则继续进行下载 */
			if (orderTotal >= pageNo) {
				// With a total of 45, orderTotal is 45 / 20 = 2, so pages 1, 2 and 3 are requested
				// and the end is reported after page 3, when 2 >= 3 fails.
				pageNo++;
				downLoadNotifyList();
			} else {
				// The end of the sync is reported once paging stops, even if detail requests
				// started for earlier pages are still pending.
				syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.SyncEnd));
			}
		}

		@Override
		public void fail(Throwable error) {
			Logger.i(TAG, "\u7f51\u7edc\u5f02\u5e38");
			// A failed list request stops paging and reports the network failure.
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.noNetwork));
		}

		@Override
		public void finish() {
		}

		@Override
		public void success(JSONArray data) {
		}
	};
	/**
	 * Created when the object is built; the upload and detail requests are posted here to start on
	 * that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * 下载通知单信息
	 */
	public void downLoadNotifyList() {
		// Requests the page in pageNo; notifyListJsonHttpHandler increments pageNo and calls back
		// into this method for each further page.
		if (NetUtil.isNetworkAvailable(context)) {

			RequestParams params = new RequestParams();
			params.put("pageNo", pageNo);
			// This page size must match the divisor 20 that parseResult uses to compute
			// orderTotal.
			params.put("pageSize", 20);
			// Asks for notices in statuses 0, 99 and 1, the same three statuses parseResult
			// branches on.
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

			// storeNoFrom is added only when the preference read returns a non-null value.
			String storeNoFrom = PreferenceUtils.getPrefString(context, "storeNo", "");
			if (storeNoFrom != null) {
				params.put("storeNoFrom", storeNoFrom);
			}

			AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/notice/list"), params, notifyListJsonHttpHandler);
		} else {
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.noNetwork));
		}
	}

	/**
	 * 通知单上传之后如果返回true，去生成rfid确认记录数据
	 * 
	 * @param transferBean
	 */
	private void makeRfidConfirm(final TransferBean transferBean) {
		// Does nothing unless RFID is enabled for the shop.
		if (ShopUtil.IsOpenRfid(context)) {
			ThreadUtils.getInstance().execuse(new Task(context) {

				@Override
				public void doInUI(Object result, Integer taskId) {

				}

				@Override
				public void doInBackground() {
					// 生成rfid确认记录
					String orderNo = "";
					// The RFID records are keyed by refBillNo, or by an empty string when the bill
					// has none.
					if (transferBean != null && !TextUtils.isEmpty(transferBean.getRefBillNo())) {
						orderNo = transferBean.getRefBillNo();
					}
					// The confirmation records are made for the bill's shop, or for its store when
					// the shop number is empty, and both managers get the same key.
					if (TextUtils.isEmpty(transferBean.getShopNo())) {
						NotifyRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo, transferBean.getStoreNo());
						RecordRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo, transferBean.getStoreNo(), transferBean.getBillNo());
					} else {
						NotifyRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo, transferBean.getShopNo());
						RecordRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo, transferBean.getShopNo(), transferBean.getBillNo());
					}
					// 启动上传服务
					SyncManager.getInstance(context).syncRfidRecordData(orderNo);
				}
			});
		}
	}

	/**
	 * Handles the detail response for one new notice; the notice is set on notifyBean right after
	 * construction and before the request is sent.
	 */
	private class DetailHandler extends AsyncHttpUtil.JsonHttpHandler {
		public NotifyBean notifyBean = null;

		@Override
		public void start() {
		}

		@Override
		public void success(final JSONArray response) {
		}

		@Override
		public void success(final JSONObject response) {
			// Database writes run through ThreadUtils rather than in the HTTP callback.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					parseDetailResult(response);
				}
			});

		}

		/**
		 * 解析并保存通知单明细
		 * 
		 * @param response
		 *            返回通知单信息明细表
		 */
		private void parseDetailResult(final JSONObject response) {
			ResultVo<List<BillTransferNtDtlDto>> resultValue = new ResultVo<List<BillTransferNtDtlDto>>();
			Gson gson = new Gson();
			// The data field is read as a list of BillTransferNtDtlDto rows.
			resultValue = gson.fromJson(response.toString(), new TypeToken<ResultVo<List<BillTransferNtDtlDto>>>() {
			}.getType());
			final List<BillTransferNtDtlDto> bDtlDtos = resultValue.getData();
			// When there are detail rows, the header and all rows are written in one ORMLite
			// batch; createIfNotExists leaves rows whose id already exists untouched.
			if (bDtlDtos != null && bDtlDtos.size() > 0) {
				try {
					// A SQLException inside call() is logged and rethrown, so the batch is not
					// kept and the bill can be fetched again.
					detailDao.getRawDao().callBatchTasks(new Callable<Void>() {
						private BillTransferNtDtlDto billTransferNtDtlDto;

						public Void call() throws SQLException {
							try {
								notifyBeanDao.getRawDao().createIfNotExists(notifyBean);
								for (int j = 0; j < bDtlDtos.size(); j++) {
									billTransferNtDtlDto = bDtlDtos.get(j);
									// Each row is linked to its notice header before insertion, so
									// the header must be created first.
									billTransferNtDtlDto.setNotifyBean(notifyBean);
									detailDao.getRawDao().createIfNotExists(billTransferNtDtlDto);
								}
							} catch (SQLException e) {
								Logger.e(TAG, "\u540c\u6b65\u660e\u7ec6\u5931\u8d25:billNo=" + notifyBean.getBillNo());
								e.printStackTrace();
								throw e;
							}
							return null;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.e("\u901a\u77e5\u5355\u65e0\u5bf9\u5e94\u660e\u7ec6\uff0cbillNo=" + notifyBean.getBillNo());
				// With no detail rows, only the header is saved, so the notice is stored locally
				// and later syncs treat it as already present.
				notifyBeanDao.createOrUpdate(notifyBean);
			}
		}

		@Override
		public void finish() {
		}

		@Override
		public void fail(Throwable throwable) {
			Logger.e(TAG, "\u540c\u6b65\u660e\u7ec6\u5931\u8d25:billNo=" + notifyBean.getBillNo());
			// Reports failure for this bill only; the list sync itself carries on.
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, notifyBean.getBillNo(), context.getString(R.string.GetNotifyDetailFail) + ":billNo=" + notifyBean.getBillNo());
		}

	}

	/**
	 * 上传通知单反馈数据
	 * 
	 */
	private class UploadHandler extends AsyncHttpUtil.JsonHttpHandler {
		/**
		 * The bill this request uploaded; success and failure update this object and its rows.
		 */
		TransferBean transferBean = null;
		/**
		 * Holds the error record loaded or built by the last saveErrorMsg call.
		 */
		NetErrorMsgBean errorMsgBean = null;

		public UploadHandler(TransferBean transferBean) {
			super();
			this.transferBean = transferBean;
		}

		@Override
		public void start() {
		}

		/**
		 * 保存错误信息
		 * 
		 * @param msg
		 *            错误信息
		 */
		private void saveErrorMsg(String msg) {
			// Keeps one error record per bill: the first failure inserts it with a count of 1 and
			// the same first and last message, and each later one updates the last message, time,
			// user and count, so after three failures the count is 3 and messageFirst still holds
			// the first message.
			if (transferBean != null) {
				String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
				errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(transferBean.getBillNo());
				long currentTime = System.currentTimeMillis();
				Logger.e(TAG, transferBean.getBillNo());
				if (errorMsgBean == null) {
					errorMsgBean = new NetErrorMsgBean();
					errorMsgBean.setBillNo(transferBean.getBillNo());
					errorMsgBean.setMessageFirst(msg);
					errorMsgBean.setMessageLast(msg);
					errorMsgBean.setConnectCount(1);
					errorMsgBean.setCreateUser(assistantName);
					errorMsgBean.setCreateTime(currentTime);
					errorMsgBean.setModifiTime(currentTime);
					errorMsgBean.setModuleName(context.getString(R.string.NotifyTitle));
					// 插入当前值
					NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
				} else {
					errorMsgBean.setMessageLast(msg);
					errorMsgBean.setModifiTime(currentTime);
					errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
					errorMsgBean.setModifiUser(assistantName);
					NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
				}
			}
		}

		@Override
		public void success(JSONObject response) {
			// The server's errorMessage is used as the failure text in both response shapes.
			String msg = "";
			try {
				msg = response.optString("errorMessage", "");
				JSONObject upLoadData = response.optJSONObject("data");
				// When MD5Util.isTW(context) holds, the message goes through
				// MD5Util.JChineseConvertor before it is stored or reported.
				if (MD5Util.isTW(context)) {
					msg = MD5Util.JChineseConvertor(msg);
				}
				// Two response shapes are accepted: data as a plain boolean, for example
				// {"data":true}, where optJSONObject returns null, or data as an object holding
				// flag and the new box rows.
				if (upLoadData == null || upLoadData.length() == 0) {
					// A data field that is an empty object reads as false here, so it takes the
					// failure path.
					boolean data = response.optBoolean("data", false);
					if (data) {
						// On success the bill is marked uploaded, so it is no longer pending, and
						// its stored entries for refBillNo are deleted before the RFID
						// confirmation is made.
						Dao<TransferBean, String> dao = DbManager.getInstance(context).getDao(TransferBean.class);
						transferBean.setIsupLoad(true);
						dao.update(transferBean);
						syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), context.getString(R.string.NotifySyncSuccess) + ":billNo=" + transferBean.getBillNo());
						Logger.e(TAG, "\u901a\u77e5\u5355\u53d1\u8d27\u786e\u8ba4\u6210\u529f:billNo=" + transferBean.getBillNo());
						if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
							NotifyDao.getInstance(context).deleteBillTransferNtYdDtoByrefBillNo(transferBean.getRefBillNo(), transferBean.getBillNo());
						}
						// 通知单上传之后如果返回true，去生成rfid确认记录数据
						makeRfidConfirm(transferBean);
					} else {
						Logger.e(TAG, "\u901a\u77e5\u5355\u53d1\u8d27\u786e\u8ba4\u5931\u8d25:billNo=" + transferBean.getBillNo());
						saveErrorMsg(msg);
						syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), msg);
					}

				} else {
					// getBoolean throws when flag is missing; the outer catch then saves the error
					// and reports failure.
					boolean flag = upLoadData.getBoolean("flag");
					if (flag) {
						// The bill is marked uploaded before the box rows are applied, so a later
						// failure in that block does not undo the upload.
						Dao<TransferBean, String> dao = DbManager.getInstance(context).getDao(TransferBean.class);
						transferBean.setIsupLoad(true);
						dao.update(transferBean);
						try {
							if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
								NotifyDao.getInstance(context).deleteBillTransferNtYdDtoByrefBillNo(transferBean.getRefBillNo(), transferBean.getBillNo());
							}
							// 确认收货后，返回的新billNo存入数据表，以便更新盒号
							if (!upLoadData.isNull("billTransferNtDtlParamsDtos")) {
								// Each returned row carries the bill number and box sequence that
								// identify local detail rows, plus the box number the server
								// assigned.
								JSONArray array = upLoadData.getJSONArray("billTransferNtDtlParamsDtos");
								if (array != null && array.length() > 0) {
									// Auto-commit is off so that all box number updates commit
									// together, or roll back together in the catch below.
									DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.optJSONObject(i);
										NotifyBoxDtlBean boxBean = GsonImpl.get().toObject(object.toString(), NotifyBoxDtlBean.class);
										if (boxBean != null) {
											//如果是快递单，保存信息
											if (transferBean.getTransferType() == 73 && i == 0)	{
												// For transfer type 73 the transport company and
												// number are taken from the first returned row only
												// and saved on the bill.
												transferBean.setTransportCompany(boxBean.getTransportCompany());
												transferBean.setTransportNo(boxBean.getTransportNo());
												dao.update(transferBean);
											}
											//更新盒号，保存到本地sqlite
											List<TransferDetailDtl> detail = transferDetailDtlDao.queryByBillNoAndBoxSeq(boxBean.getBillNo(), boxBean.getBoxSeq());
											// Every local detail row with the same bill number and
											// box sequence gets the new box number; a row matching
											// nothing is ignored.
											if (detail != null && detail.size() > 0) {
												for (TransferDetailDtl dtl : detail) {
													dtl.setBoxNo(boxBean.getBoxNo());
													transferDetailDtlDao.update(dtl);
												}

											}

										}
									}
									DbManager.commit(transferDetailDtlDao.getRawDao(), null);
								}
							}
						} catch (Exception e) {
							// A failure while applying box numbers rolls back only those updates;
							// the bill stays uploaded and success is still reported below.
							e.printStackTrace();
							DbManager.rollBack(transferDetailDtlDao.getRawDao(), null);
						}
						String msgSuccess = context.getString(R.string.NotifySyncSuccess) + ":billNo=" + transferBean.getBillNo();
						// For transfer type 73 the success text also lists the bill number,
						// transport company and transport number saved above.
						if (transferBean.getTransferType() == 73) {
							msgSuccess = context.getString(R.string.NotifySyncSuccess) + "\n\u5355\u53f7\uff1a" + transferBean.getBillNo() + "\n\u5feb\u9012\u516c\u53f8\uff1a" + transferBean.getTransportCompany() + "\n\u5feb\u9012\u5355\u53f7\uff1a"
									+ transferBean.getTransportNo();
						}
						syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), msgSuccess);
						Logger.e(TAG, "\u901a\u77e5\u5355\u53d1\u8d27\u786e\u8ba4\u6210\u529f:billNo=" + transferBean.getBillNo());
						// 通知单上传之后如果返回true，去生成rfid确认记录数据
						makeRfidConfirm(transferBean);
					} else {
						Logger.e(TAG, "\u901a\u77e5\u5355\u53d1\u8d27\u786e\u8ba4\u5931\u8d25:billNo=" + transferBean.getBillNo());
						saveErrorMsg(msg);
						syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), msg);
					}

				}
			} catch (SQLException e) {
				// An SQLException from updating the bill lands here; any open box update
				// transaction is rolled back, and the error is saved and reported as a failure.
				e.printStackTrace();
				DbManager.rollBack(transferDetailDtlDao.getRawDao(), null);
				saveErrorMsg(e.getMessage());
				syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), e.getMessage());
			} catch (Exception e) {
				// Any other error, such as a missing flag, is saved as the bill's error record and
				// reported with its message.
				e.printStackTrace();
				saveErrorMsg(e.getMessage());
				syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), e.getMessage());
			}
		}

		@Override
		public void finish() {
		}

		@Override
		public void success(JSONArray jsonarray) {
		}

		@Override
		public void fail(Throwable throwable) {
			// A transport failure is recorded with the throwable's message, while the caller gets
			// the generic network error text.
			Logger.i(TAG, "error", throwable.getMessage());
			saveErrorMsg(throwable.getMessage());
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), context.getString(R.string.networkError));
		}

	}
}
