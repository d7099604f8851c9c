/*
 * Keeps the device's transfer bills in step with the server in both directions. Downloading runs
 * as chains of paged GET requests: status-1 bills are listed and stored with their details, while
 * status-0 bills are listed page by page and then hand over to a status-99 listing whose hits
 * delete the matching local bills. Each list page is parsed in its HTTP callback, but its database
 * writes go through ThreadUtils.excuteSingleThread, and each newly stored bill starts its own
 * detail request. Uploading gathers unsent detail rows of status-1 bills that are not yet uploaded
 * and posts them in batches of at most UPLOAD_SIZE; UpLoadHandler marks each confirmed batch as
 * sent and starts the next pass for that bill until its last batch is done. Results go to the
 * SyncDataCallback, and the page counters and several scratch fields are instance state shared by
 * these paths.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.transfer.BillTransferCudParamsDto;
import com.mibedor.bellepos.bean.transfer.StrLstDtlCudPrmDto;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing in this class resets pageNo, mZdPageNo or mZfPageNo, so calling a download entry point
 * again on the same instance starts from the page where the previous chain stopped, not from page
 * 1.
 */
public class SyncTransferData {

	
	private static final String TAG = "SyncTransferData";
	
	private Context context;
	private TransferBeanDao transferDao;
	private String shopNoFrom;
	/**
	 * Scratch field written once for every parsed row by the background loops of both detail
	 * handlers; it only ever holds the most recently parsed detail.
	 */
	private TransferDetailDtl transferDetailDtl;
	private TransferDetailDtlDao transferDetailDtlDao;
	private SyncDataCallback syncDataCallback;
	/**
	 * Reassigned at the start of every upload pass, including the follow-up passes that
	 * UpLoadHandler starts for a single bill.
	 */
	private List<TransferBean> transferBeans;
	private BillTransferCudParamsDto billTransferCudParamsDto;
	// 公司标识
	private String organTypeNo;
	/**
	 * Written once for every parsed bill by the background loops of all three list handlers.
	 */
	private TransferBean transferBean;
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that constructs
	 * this object; constructing it on a thread without a Looper throws. Upload requests are posted
	 * through it, so they are issued on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Raw ORMLite Dao for TransferDetailDtl, which UpLoadHandler uses to mark rows as sent inside
	 * one manual-commit block.
	 */
	private Dao transferDtlDao;
	/**
	 * Read once, with "0" as the default. During upload, only the value "1" makes an empty box
	 * number fall back to the bill number.
	 */
	private String isMustBoxBarcode;
	
	/**
	 * One of these values is sent as pageFlag with each upload batch. upBillWaitTransferDetail
	 * chooses it from whether the batch is the bill's first and whether it is the bill's last.
	 */
	private static final int LOAD_ONLY = 12;  //一次装载
	private static final int LOAD_START = 1;  //装载初始
	private static final int LOAD_END = 2;	  //装载结束
	private static final int LOAD_MID = 3;	  //装载中间
	
	// 每次上传的明细条数上限
	private static final int UPLOAD_SIZE = 1000;
	
	/**
	 * Pages are 1-based: pageNo for the status-1 listing, mZdPageNo for status 0.
	 */
	private int pageNo = 1;
	/**
	 * Shared by the status-1 and status-0 list handlers. Each handler overwrites it with total /
	 * 100 before comparing it with its own page counter.
	 */
	private int totalpageNo;
	private int mZdPageNo = 1;
	/**
	 * Page counter for the status-99 listing, also starting at 1 and only ever incremented.
	 */
	private int mZfPageNo = 1;
	Dao<MobilePosUser, String> posUserDao;

	/**
	 * The preferences are read once here. A shop number stored later does not reach this
	 * instance's list requests or upload parameters, although the two detail downloads read
	 * "shopNo" again on every call.
	 */
	public SyncTransferData(Context context,
			SyncDataCallback syncDataCallback) {

		this.context = context;
		this.syncDataCallback = syncDataCallback;
		shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo",
				null);
		this.transferDao = TransferBeanDao.getInstance(context);
		this.transferDetailDtlDao = new TransferDetailDtlDao(context);
		organTypeNo = PreferenceUtils.getPrefString(
				context.getApplicationContext(), "organTypeNo", "");
		transferDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		posUserDao = DbManager.getInstance(
				context.getApplicationContext()).getDao(MobilePosUser.class);
		isMustBoxBarcode = PreferenceUtils.getPrefString(context.getApplicationContext(),
				"is_must_boxbarcode", "0");
	}

	/**
	 * Handles pages of the status-1 listing. It stores bills that have no submitted local copy,
	 * requests their details, and keeps requesting pages while the page counter allows.
	 */
	private AsyncHttpUtil.JsonHttpHandler billWaitTransferJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {

		}

		@Override
		public void finish() {

		}

		@Override
		public void success(JSONArray response) {

		}

		@Override
		public void success(JSONObject response) {

			try {
				// optJSONObject returns null when "data" is absent, so the next line then throws
				// NullPointerException; that exception is caught below and reported as a list
				// failure, like a missing "result" array.
				JSONObject jsonObject = response.optJSONObject("data");
				final int total = jsonObject.optInt("total");
				final JSONArray array = jsonObject.getJSONArray("result");
				// Only the database work is queued here. The paging check below runs immediately,
				// so the next page can be requested while this page's bills are still being
				// written.
				ThreadUtils.getInstance().excuteSingleThread(
						new Runnable() {

							@Override
							public void run() {
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										transferBean = GsonImpl
												.get()
												.toObject(
														array.optJSONObject(i)
																.toString(),
														TransferBean.class);
										//判断是否已经存在状态是提交的单据（这里将本地保存的已提交的过滤掉）
										int size = transferDao.getCountByBillNoAndStatus(transferBean.getBillNo(), 1);
										if (size == 0) {
											transferBean.setFromPc(true);
											transferDao
													.createOrUpdate(transferBean);
											SerchTransferWaitBillDetail(transferBean);
										}
									}
									// Sent once for each non-empty page, after all of its bills
									// are stored and their detail requests started; an empty page
									// sends no callback.
									syncDataCallback.SyncSuccess(
											SyncDataCallback.SYNC_CODE_TRANSFER_LIST,
											context.getString(R.string.sync_transferlist_success));
								}

							}
						});

				// Integer division drives the paging. With total 250, totalpageNo is 2: after page
				// 1, 2 >= 1 requests page 2; after page 2, 2 >= 2 requests page 3; after page 3, 2
				// >= 3 is false and the chain stops.
				totalpageNo = total / 100;
				
				if(totalpageNo >= pageNo) {
					pageNo ++;
					downLoadBillWaitTransfer();
				}

				Logger.i(TAG, "集合", "----------------------");
			} catch (JSONException e) {
				e.printStackTrace();
				syncDataCallback
				.SyncResult(
						false,
						SyncDataCallback.SYNC_CODE_TRANSFER_LIST,
						null,
						context.getString(R.string.sync_transferlist_fail));
			} catch (NullPointerException e) {
				e.printStackTrace();
				syncDataCallback
				.SyncResult(
						false,
						SyncDataCallback.SYNC_CODE_TRANSFER_LIST,
						null,
						context.getString(R.string.sync_transferlist_fail));
			}
		}
		
		// Runs on the background thread for each stored bill. While the network is down, the bill
		// stays stored without any detail rows from this pass.
		private void SerchTransferWaitBillDetail(TransferBean transferBean){
			if (NetUtil.isNetworkAvailable(context)) {
				downLoadBillWaitTransferDetail(transferBean);
			}
		}

		@Override
		public void fail(Throwable error) {
			Logger.i(TAG, "error", error.getMessage());
			// A transport failure stops the status-1 chain at the current page and reports a list
			// failure with no bill number.
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_transferlist_fail));
		}

	};

	// 拉取待转出单详情内容
	private AsyncHttpUtil.JsonHttpHandler billTransferDetailJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {

		}

		@Override
		public void finish() {

		}

		@Override
		public void success(JSONArray response) {

		}

		// 拉取待转出单详情内容--能够拿到response内容
		@Override
		public void success(JSONObject response) {

			// Handles one bill's detail list for a status-1 bill. Every row is stored as not
			// editable, with status 1 and detail status 6.
			try {
				int errorcode = response.getInt("errorCode");
				if (errorcode == 0) {
					final JSONArray data = response.optJSONArray("data");
					// A missing or empty data array ends here with no callback and no change to
					// the stored details.
					if (data != null && data.length() > 0) {

						ThreadUtils.getInstance().excuteSingleThread(
								new Runnable() {

									@Override
									public void run() {
										try {
											//设置为手动提交
											DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
											for (int i = 0; i < data.length(); i++) {
												transferDetailDtl = GsonImpl.get().toObject(
														data.get(i).toString(),
														TransferDetailDtl.class);
												transferDetailDtl.setEditable(false);
												transferDetailDtl.setStatus(1);
												transferDetailDtl.setDetailstatus(6);
												// Only the first row's bill number is cleared,
												// before anything is inserted. A repeated download
												// therefore replaces that bill's earlier rows
												// instead of adding duplicates.
												if (i == 0) {
													transferDetailDtlDao.deleteByBillNo(transferDetailDtl.getBillNo());
												}
												transferDetailDtlDao
														.createOrUpdate(transferDetailDtl);
											}
											
											DbManager.commit(transferDetailDtlDao.getRawDao(), null);
											
											syncDataCallback
													.SyncSuccess(
															SyncDataCallback.SYNC_CODE_TRANSFER_DETAIL,
															context.getString(R.string.sync_transferdetail_success));
											Logger.i(TAG, "同步转货单详情列表成功");
										} catch (JSONException e) {
											DbManager.rollBack(transferDetailDtlDao.getRawDao(), null);
											syncDataCallback
													.SyncFail(
															SyncDataCallback.SYNC_CODE_TRANSFER_DETAIL,
															context.getString(R.string.sync_transferdetail_fail));
											Logger.i(TAG, "同步转货单详情列表失败" + e.getMessage());
											e.printStackTrace();
										}

									}

								});
					}

				} else {
					// A non-zero errorCode is only logged; no callback is made, so the caller
					// receives no result for this bill's details.
					String errorMessage = response.getString("errorMessage");
					Logger.i(TAG, "errorMessage", errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void fail(Throwable e) {
			Logger.i(TAG, "---拉取待转出详情内容---能够拿到response内容失败fail()"
					+ e.getMessage());
		}
	};
	
	/**
	 * Handles pages of the status-0 listing. It stores bills that are not yet known locally, and
	 * when its pages run out it hands control to the status-99 chain.
	 */
	private AsyncHttpUtil.JsonHttpHandler billWaitTransferZDJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {

		}

		@Override
		public void finish() {

		}

		@Override
		public void success(JSONArray response) {

		}

		@Override
		public void success(JSONObject response) {

			try {
				JSONObject jsonObject = response.optJSONObject("data");
				final int totals = jsonObject.optInt("total");
				final JSONArray array = jsonObject.getJSONArray("result");
				ThreadUtils.getInstance().excuteSingleThread(
						new Runnable() {

							@Override
							public void run() {
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										transferBean = GsonImpl.get().toObject(
												array.optJSONObject(i).toString(),
												TransferBean.class);
										// A bill that queryZdByBillNo already finds is left
										// untouched, with no detail download. Only unseen bills
										// are stored and get their details fetched.
										TransferBean newZdBean = transferDao.queryZdByBillNo(transferBean.getBillNo());
										if (newZdBean == null) {
											transferBean.setFromPc(true);
											transferDao.createOrUpdate(transferBean);
											SerchTransferWaitBillDetail(transferBean);
										}
									}
								}
							}
						});
				
				
				// When the status-0 pages run out, the chain moves on to the voided bills.
				totalpageNo= totals / 100;
				
				// Same arithmetic as the status-1 chain, but on its own counter. With total 150,
				// totalpageNo is 1: page 2 is requested after page 1, and after page 2, 1 >= 2 is
				// false, so downLoadTransferZf starts.
				if(totalpageNo >= mZdPageNo) {
					mZdPageNo++;
					downLoadBillWaitTransferZD();
				} else {
					downLoadTransferZf();
				}

				Logger.i(TAG, "集合", "----------------------");
			} catch (JSONException e) {
				e.printStackTrace();
				syncDataCallback
				.SyncResult(
						false,
						SyncDataCallback.SYNC_CODE_TRANSFER_LIST,
						null,
						context.getString(R.string.sync_transferlist_fail));
			} catch (NullPointerException e) {
				e.printStackTrace();
				syncDataCallback
				.SyncResult(
						false,
						SyncDataCallback.SYNC_CODE_TRANSFER_LIST,
						null,
						context.getString(R.string.sync_transferlist_fail));
			}
		}
		
		// Same network check as the status-1 handler, but it routes to the detail download whose
		// rows are stored with status 0.
		private void SerchTransferWaitBillDetail(TransferBean transferBean){
			if (NetUtil.isNetworkAvailable(context)) {
				downLoadBillWaitTransferDetailZD(transferBean);
			}
		}

		@Override
		public void fail(Throwable error) {
			Logger.i(TAG, "error", error.getMessage());
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_transferlist_fail));
		}

	};
	
	// 拉取待转出单详情内容
	private AsyncHttpUtil.JsonHttpHandler billTransferDetailZDJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {

		}

		@Override
		public void finish() {

		}

		@Override
		public void success(JSONArray response) {

		}

		// 拉取待转出单详情内容--能够拿到response内容
		@Override
		public void success(JSONObject response) {

			// Mirrors the status-1 detail handler step for step. The only difference is that rows
			// are stored with status 0.
			try {
				int errorcode = response.getInt("errorCode");
				if (errorcode == 0) {
					final JSONArray data = response.optJSONArray("data");
					if (data != null && data.length() > 0) {

						ThreadUtils.getInstance().excuteSingleThread(
								new Runnable() {

									@Override
									public void run() {
										try {
											//设置为手动提交
											DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
											for (int i = 0; i < data.length(); i++) {
												transferDetailDtl = GsonImpl.get().toObject(
														data.get(i).toString(),
														TransferDetailDtl.class);
												transferDetailDtl.setEditable(false);
												transferDetailDtl.setStatus(0);
												transferDetailDtl.setDetailstatus(6);
												if (i == 0) {
													transferDetailDtlDao.deleteByBillNo(transferDetailDtl.getBillNo());
												}
												transferDetailDtlDao
														.createOrUpdate(transferDetailDtl);
											}
											
											DbManager.commit(transferDetailDtlDao.getRawDao(), null);
											
											syncDataCallback
													.SyncSuccess(
															SyncDataCallback.SYNC_CODE_TRANSFER_DETAIL,
															context.getString(R.string.sync_transferdetail_success));
											Logger.i(TAG, "同步转货单详情列表成功");
										} catch (JSONException e) {
											DbManager.rollBack(transferDetailDtlDao.getRawDao(), null);
											syncDataCallback
													.SyncFail(
															SyncDataCallback.SYNC_CODE_TRANSFER_DETAIL,
															context.getString(R.string.sync_transferdetail_fail));
											Logger.i(TAG, "同步转货单详情列表失败" + e.getMessage());
											e.printStackTrace();
										}

									}

								});
					}

				} else {
					String errorMessage = response.getString("errorMessage");
					Logger.i(TAG, "errorMessage", errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void fail(Throwable e) {
			Logger.i(TAG, "---拉取待转出详情内容---能够拿到response内容失败fail()"
					+ e.getMessage());
		}
	};

	/**
	 * 待转出单
	 */
	public void downLoadBillWaitTransfer() {

		// Does nothing while offline, and then no callback fires. An empty shop number or
		// organization type is only logged and is still sent as it is.
		if (NetUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			params.put("status", 1);
			if (TextUtils.isEmpty(shopNoFrom)) {
				Logger.e(TAG, context.getString(R.string.shopNoisNull));
			}
			params.put("shopNoFrom", shopNoFrom);
			params.put("handoverStatus", 0);
			params.put("pageNo", pageNo);
			params.put("pageSize", 100);
			if (TextUtils.isEmpty(organTypeNo)) {
				Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
			}
			params.put("organTypeNo", organTypeNo);
			// 包含特殊单据类型
			params.put("includeSpecialBillType", true);
			// Together with includeSpecialBillType, which only this request sends, this filter
			// narrows the status-1 listing. The status-99 request sends neither parameter.
			params.put("excludeBizTypes", 62);
			AsyncHttpUtil.get(UrlConstants.getUrl(context,
					"mobile_pos/bill_transfer/list"), params,
					billWaitTransferJsonHttpHandler);
		}
	}
	
	/**
	 * 下载状态为0的待转出单
	 */
	public void downLoadBillWaitTransferZD() {

		// Entry point of the status-0 → status-99 chain. It requests one page at the current
		// mZdPageNo, and its handler requests the rest.
		if (NetUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			params.put("status", 0);
			if (TextUtils.isEmpty(shopNoFrom)) {
				Logger.e(TAG, context.getString(R.string.shopNoisNull));
			}
			params.put("shopNoFrom", shopNoFrom);
			params.put("handoverStatus", 0);
			params.put("pageNo", mZdPageNo);
			params.put("pageSize", 100);
			if (TextUtils.isEmpty(organTypeNo)) {
				Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
			}
			params.put("organTypeNo", organTypeNo);
			params.put("excludeBizTypes", 62);
			
			AsyncHttpUtil.get(UrlConstants.getUrl(context,
					"mobile_pos/bill_transfer/list"), params,
					billWaitTransferZDJsonHttpHandler);
		}
	}
	
	/**
	 * 作废单
	 */
	private void downLoadTransferZf() {
		// Reached only from the status-0 handler once its pages are exhausted, or from its own
		// handler for further pages. Offline, the chain ends silently.
		if (NetUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			params.put("status", 99);
			if (TextUtils.isEmpty(shopNoFrom)) {
				Logger.e(TAG, context.getString(R.string.shopNoisNull));
			}
			params.put("shopNoFrom", shopNoFrom);
			params.put("handoverStatus", 0);
			params.put("pageNo", mZfPageNo);
			params.put("pageSize", 100);
			if (TextUtils.isEmpty(organTypeNo)) {
				Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
			}
			params.put("organTypeNo", organTypeNo);
			AsyncHttpUtil.get(UrlConstants.getUrl(context,
					"mobile_pos/bill_transfer/list"), params,
					billWaitTransferZfJsonHttpHandler);
		}
	}
	
	/**
	 * Handles pages of the status-99 listing. Each listed bill that is also held locally is
	 * deleted from the local bill table, and the success callback fires only after the last page.
	 */
	private AsyncHttpUtil.JsonHttpHandler billWaitTransferZfJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {

		}

		@Override
		public void finish() {

		}

		@Override
		public void success(JSONArray response) {

		}

		@Override
		public void success(JSONObject response) {

			try {
				JSONObject jsonObject = response.optJSONObject("data");
				final int total = jsonObject.optInt("total");
				final JSONArray array = jsonObject.getJSONArray("result");
				ThreadUtils.getInstance().excuteSingleThread(
						new Runnable() {

							@Override
							public void run() {
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										transferBean = GsonImpl.get().toObject(
												array.optJSONObject(i).toString(),
												TransferBean.class);
										// The lookup uses the same query as the status-0 handler.
										// A listed bill with no local copy is simply ignored.
										TransferBean zfTransfer = transferDao.queryZdByBillNo(transferBean.getBillNo());
										if(zfTransfer != null) {
											Logger.d(TAG, "待转货：" + zfTransfer.getBillNo() + " 是作废单");
											try {
												DeleteBuilder builder = 
														transferDao.getRawDao().deleteBuilder();
												// The where clause matches on bill number, so every
												// local bill row with that number is removed. Only
												// the bill table is touched here.
												builder.where().eq("billNo", zfTransfer.getBillNo());
												builder.delete();
											} catch (SQLException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						});
				
				// This local variable shadows the shared field, so this handler leaves totalpageNo
				// as the status-0 handler set it.
				int totalpageNo = total / 100;
				if(totalpageNo >= mZfPageNo) {
					mZfPageNo++;
					downLoadTransferZf();
				} else {
					// Reached only when the status-99 pages run out. This is the single success
					// report for the whole status-0 → status-99 chain.
					syncDataCallback
					.SyncResult(
							true,
							SyncDataCallback.SYNC_CODE_TRANSFER_LIST,
							null,
							context.getString(R.string.sync_ZFtransferlist_success));
				}
				Logger.i(TAG, "集合", "----------------------");
			} catch (JSONException e) {
				e.printStackTrace();
				syncDataCallback
				.SyncResult(
						false,
						SyncDataCallback.SYNC_CODE_TRANSFER_LIST,
						null,
						context.getString(R.string.sync_ZFtransferlist_fail));
			} catch (NullPointerException e) {
				e.printStackTrace();
				syncDataCallback
				.SyncResult(
						false,
						SyncDataCallback.SYNC_CODE_TRANSFER_LIST,
						null,
						context.getString(R.string.sync_ZFtransferlist_fail));
			}
		}

		@Override
		public void fail(Throwable error) {
			Logger.i(TAG, "error", error.getMessage());
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_ZFtransferlist_fail));
		}
		
	};

	/**
	 * 上传转货单
	 */
	public void upBillWaitTransferDetail() {
		// A null bill number makes the pass cover every status-1 bill that is not yet uploaded.
		upBillWaitTransferDetail(null);
	}

	/**
	 * 上传转货单
	 * 
	 * @param billNo
	 *            单明细上传并确认后，调用此方法继续上传另一批单明细
	 */
	public synchronized void upBillWaitTransferDetail(final String billNo) {
		// The lock is held only while the pass is queued. The pass itself runs later on the
		// executor thread, outside the lock.
		if (NetUtil.isNetworkAvailable(context)) {
			 ThreadUtils.getInstance().excuteSingleThread(new Runnable() {						
				@Override
				public void run() {
					// An empty bill number selects all pending bills. A given number, passed by
					// UpLoadHandler to fetch the next batch, limits the pass to that one bill.
					if (TextUtils.isEmpty(billNo)) {
						transferBeans = transferDao
								.queryByStatusAndIsUpload(
										1,
										false);
					} else {
						transferBeans = transferDao
								.queryByStatusAndIsUpload(
										billNo,
										1,
										false);
					}
					List<String> transferDtlList = new ArrayList<String>();
					if(!ListUtils.isEmpty(transferBeans)) {
						MobilePosUser userInfo = null;
						String userName = "-";
						try {
							// The first stored user for this shop supplies opUser. A query failure
							// or a missing name leaves the placeholder "-".
							userInfo = posUserDao
									.queryBuilder().where()
									.eq("shopNo", shopNoFrom)
									.queryForFirst();
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.e(TAG, "get userInfo from db error!");
						}
						if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) {
							userName = userInfo.getUserName();
						}
						
						final String organTypeNo = PreferenceUtils.getPrefString(
								context.getApplicationContext(),
								"organTypeNo", "");
						final String assistantName = PreferenceUtils.getPrefString(context,
								"assistant_name", "");
						for (final TransferBean bean : transferBeans) {
							List<BillTransferCudParamsDto> billTransferCudParamsDtos = new ArrayList<BillTransferCudParamsDto>();
							final List<StrLstDtlCudPrmDto> strLstDtlCudPrmDtos = new ArrayList<StrLstDtlCudPrmDto>();
							final RequestParams params = new RequestParams();
							// Only detail rows with status 1 and detail status 4 are sent. A bill
							// with none of them gets no request and sleeps like any other.
							List<TransferDetailDtl> transferDetailDtls = transferDetailDtlDao
									.queryByBillNoAndStatusAndDetailStatus(
											bean.getBillNo(),
											1,
											4);
							if(!ListUtils.isEmpty(transferDetailDtls)) {
								params.put("billNo", bean.getBillNo());
								params.put("billType", bean.getBillType());
								params.put("bizType", bean.getTransferType());
								if (TextUtils.isEmpty(bean.getShopNo())) {
									Logger.e(TAG, context
											.getString(R.string.shopNoisNull));
								}
								params.put("shopNo", bean.getShopNo());
								params.put("storeNo", bean.getStoreNo());
								params.put("shopNoFrom", shopNoFrom);
								if (TextUtils.isEmpty(organTypeNo)) {
									Logger.e(TAG, context
											.getString(R.string.organTypeNoIsNull));
								}
								params.put("organTypeNo", organTypeNo);
								billTransferCudParamsDto = new BillTransferCudParamsDto();
								billTransferCudParamsDto
										.setOrganTypeNo(organTypeNo);
								billTransferCudParamsDto.setBillNo(bean
										.getBillNo());
								billTransferCudParamsDto.setBillType(bean
										.getBillType());
								billTransferCudParamsDto
										.setBizType(bean.getTransferType());
								billTransferCudParamsDto.setCompanyNo(bean
										.getCompanyNo());
								billTransferCudParamsDto.setCompanyNoFrom(bean
										.getCompanyNoFrom());
								billTransferCudParamsDto.setCreateType(bean
										.getCreateType());
								billTransferCudParamsDto.setLogisticsMode(bean
										.getLogisticsMode());
								// An empty merchandiser on the bill falls back to the assistant
								// name read from preferences at the start of the pass.
								if (TextUtils.isEmpty(bean.getMerchandiser())) {
									billTransferCudParamsDto
											.setMerchandiser(assistantName);
								} else {
									billTransferCudParamsDto.setMerchandiser(bean.getMerchandiser());
								}
								billTransferCudParamsDto.setOrderUnitName(bean
										.getOrderUnitName());
								billTransferCudParamsDto.setOrderUnitNameFrom(bean
										.getOrderUnitNameFrom());
								billTransferCudParamsDto.setOrderUnitNo(bean
										.getOrderUnitNo());
								billTransferCudParamsDto.setOrderUnitNoFrom(bean
										.getOrderUnitNoFrom());
								billTransferCudParamsDto.setRefBillNo(bean
										.getRefBillNo());
								billTransferCudParamsDto.setSendOutDate(
										DateUtil.date(
												"yyyy-MM-dd",
												bean.getSendOutDate()));
								billTransferCudParamsDto
										.setSendOutRemark(bean.getSendOutRemark());
								billTransferCudParamsDto.setShopName(bean
										.getShopName());
								billTransferCudParamsDto.setShopNo(bean
										.getShopNo());
								billTransferCudParamsDto.setShopNoFrom(bean
										.getShopNoFrom());
								billTransferCudParamsDto.setShopNameFrom(bean
										.getShopNameFrom());
								billTransferCudParamsDto.setStoreName(bean
										.getStoreName());
								billTransferCudParamsDto
										.setStoreNameFrom(bean
												.getStoreNameFrom());
								billTransferCudParamsDto.setStoreNo(bean
										.getStoreNo());
								billTransferCudParamsDto.setStoreNoFrom(bean
										.getStoreNoFrom());
								billTransferCudParamsDto.setSysNo(bean
										.getSysNo());
								billTransferCudParamsDto.setTransportCompany(bean
										.getTransportCompany());
								billTransferCudParamsDto.setTransportNo(bean
										.getTransportNo());
								billTransferCudParamsDto.setCreateTime(bean.getCreateTime());
								// This is the number of qualifying detail rows, not the sum of
								// their send-out quantities; the latter comes from the bill itself
								// on the next line.
								billTransferCudParamsDto.setExpTransferQty(transferDetailDtls.size());
								billTransferCudParamsDto.setExpTransferSendQty(bean.getSendOutQtys());
								billTransferCudParamsDto.setBackWarehouse(bean.getBackWarehouse());
								billTransferCudParamsDto.setAccountType(bean.getAccountType());
								billTransferCudParamsDto.setShipperTypeName(bean.getShipperTypeName());
								billTransferCudParamsDto.setShipperTypeNo(bean.getShipperTypeNo());
								billTransferCudParamsDto.setShipperNo(bean.getShipperNo());
								//rfid  去判断orderNo下的标签是否全部确认了
								if (ShopUtil.IsOpenRfid(context)) {
									long count = RecordRfidDbManager.getInstance(context).queryNeedUploadData(bean.getBillNo());
									if (count > 0) {
										billTransferCudParamsDto.setRfidFlag(1);
									} else {
										billTransferCudParamsDto.setRfidFlag(0);
									}
								} else {
									billTransferCudParamsDto.setRfidFlag(0);
								}
								if (bean.getSuggestFlag() != null) {
									billTransferCudParamsDto.setSuggestFlag(bean.getSuggestFlag());
								}else{
									billTransferCudParamsDto.setSuggestFlag(0);
								}
								billTransferCudParamsDto.setAssistantNo(PreferenceUtils.getPrefString(context, "assistant_no", ""));
								billTransferCudParamsDto.setAssistantName(PreferenceUtils.getPrefString(context, "assistant_name", ""));
								billTransferCudParamsDtos
										.add(billTransferCudParamsDto);
								// The bill header is serialized as a one-element JSON list, built
								// fresh for each bill.
								params.put(
										"strLstbTCudPrmsDto",
										GsonImpl.get().toJson(
												billTransferCudParamsDtos));
								boolean isLastPage = true;
								boolean isFirstPage = true;
								// Both collections are reused across bills within the pass, so
								// they are emptied before each bill's rows are gathered.
								transferDtlList.clear();
								strLstDtlCudPrmDtos.clear();
								for (int i = 0; i < transferDetailDtls.size(); i++) {
									TransferDetailDtl transferDetailDtl = transferDetailDtls
											.get(i);
									// 判断当前明细是否已经上传过，若上传过 则跳过当前明细
									if (transferDetailDtl.getTransferUpload() == 0
											&& transferDetailDtl.getSendOutQty() > 0) {
										// Once UPLOAD_SIZE rows are gathered, the next eligible
										// row ends the scan and marks the batch as not last; rows
										// after it wait for the next pass.
										if(strLstDtlCudPrmDtos.size() < UPLOAD_SIZE) {
											StrLstDtlCudPrmDto strLstDtlCudPrmDto = new StrLstDtlCudPrmDto();
											strLstDtlCudPrmDto
													.setOrganTypeNo(organTypeNo);
											strLstDtlCudPrmDto
													.setBillNo(transferDetailDtl
															.getBillNo());
											
											String boxNo = transferDetailDtl.getBoxNo();
											//判断是否必须要扫整箱 且 单据调拨信息的扫描整箱号是否为空 ；如果为空，则用单据号充替
											if (TextUtils.isEmpty(boxNo)
													&& !TextUtils.isEmpty(isMustBoxBarcode)
													&& isMustBoxBarcode.equals("1")) {
												boxNo = bean.getBillNo();
											}			
											
											strLstDtlCudPrmDto.setId(transferDetailDtl.getId());
											strLstDtlCudPrmDto.setBoxNo(boxNo);
											strLstDtlCudPrmDto
											.setBrandName(transferDetailDtl
													.getBrandName());
											strLstDtlCudPrmDto
													.setBrandNo(transferDetailDtl
															.getBrandNo());
											strLstDtlCudPrmDto
													.setColorName(transferDetailDtl
															.getColorName());
											strLstDtlCudPrmDto
													.setColorNo(transferDetailDtl
															.getColorNo());
											strLstDtlCudPrmDto
													.setItemCode(transferDetailDtl
															.getItemCode());
											strLstDtlCudPrmDto
													.setItemName(transferDetailDtl
															.getItemName());
											strLstDtlCudPrmDto
													.setItemNo(transferDetailDtl
															.getItemNo());
											strLstDtlCudPrmDto
													.setSizeKind(transferDetailDtl
															.getSizeKind());
											strLstDtlCudPrmDto
													.setSizeNo(transferDetailDtl
															.getSizeNo());
											strLstDtlCudPrmDto
													.setSendOutQty(transferDetailDtl
															.getSendOutQty());
											strLstDtlCudPrmDto
													.setSkuNo(transferDetailDtl
															.getSkuNo());
											strLstDtlCudPrmDto
													.setCategoryNo(transferDetailDtl
															.getCategoryNo());
											strLstDtlCudPrmDto
													.setPlateCode(transferDetailDtl
															.getPlateCode());
											strLstDtlCudPrmDtos
													.add(strLstDtlCudPrmDto);
											// The row ids are remembered so that UpLoadHandler can
											// mark exactly these rows as sent once the server
											// confirms the batch.
											transferDtlList.add(transferDetailDtl.getId());
										} else {
											isLastPage = false;
											break;
										}
									} else {
										// A skipped row that was already sent marks this batch as
										// not the first. Rows with a send-out quantity of zero or
										// less are skipped without that effect.
										if (transferDetailDtl.getTransferUpload() != 0) {
											isFirstPage = false;
										}
									}
								}
								// When every row has already been sent or has no quantity, nothing
								// is posted. The continue also skips the one-second sleep below
								// for this bill.
								if (strLstDtlCudPrmDtos.size() > 0) {
									int pageFlag;
									// Batch position comes from two signals: the bean's persisted
									// uploading flag, or any already-sent row skipped in this pass. With 2500
									// eligible rows the passes send 1000 as LOAD_START, then 1000
									// as LOAD_MID, then 500 as LOAD_END. With exactly 1000 rows
									// the loop ends without reaching the size check again, so
									// isLastPage stays true and the batch goes as LOAD_ONLY.
									if (bean.isUploading() || !isFirstPage) {
										if(isLastPage) {
											pageFlag = LOAD_END;
										} else {
											pageFlag = LOAD_MID;
										}
									} else {
										if (isLastPage) {
											pageFlag = LOAD_ONLY;
										} else {
											pageFlag = LOAD_START;
										}
									}
								
									params.put("pageFlag", String.valueOf(pageFlag));
									params.put("strLstDtlCudPrmDto", GsonImpl
											.get().toJson(strLstDtlCudPrmDtos));
									params.put("opUser", userName);
									// Copied into final locals because the Runnable runs later on
									// the Handler's thread. By then this loop may have moved on
									// and cleared transferDtlList for the next bill.
									final int flag = pageFlag;
									final boolean lastPage = isLastPage;
									// 每个单据的上传回调持有自己的明细id列表
									final List<String> uploadDtlIds = new ArrayList<String>(transferDtlList);
									// The POST itself is issued on the Handler's thread, while row
									// gathering stays on the executor thread. A fresh
									// UpLoadHandler per batch keeps each bill's state apart.
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											UpLoadHandler uploadHandler = new UpLoadHandler();
											uploadHandler.bean = bean;
											uploadHandler.isLastPage = lastPage;
											uploadHandler.transferDtlList = uploadDtlIds;
											uploadHandler.assistantName = assistantName;
											uploadHandler.pageFlag = flag;
											Logger.i(TAG, "bean = ", bean.toString());
											Logger.i(TAG, "网络请求--params", params.toString());
											AsyncHttpUtil
											.post(UrlConstants
													.getUrl(context,
															"mobile_pos/bill_transfer/modify_confirm/new"),
															params, uploadHandler);									
										}
									});
									
								} else {
									continue;
								}
								
							} 
							// When the pass covers more than one bill, the worker pauses one
							// second after each bill it posts for, the last one included.
							if(transferBeans.size() > 1) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

					}
				}
			});			
		}
	}
	
	/**
	 * Callback for one posted batch. Its fields are filled by the posting Runnable before the
	 * request starts, and its success path either finishes the bill or starts the pass for the
	 * bill's next batch.
	 */
	private class UpLoadHandler extends AsyncHttpUtil.JsonHttpHandler {

		public TransferBean bean;
		public boolean isLastPage;
		public List<String> transferDtlList;
		public String assistantName;
		public int pageFlag;
		NetErrorMsgBean errorMsgBean = null;
		
		/**
		 * Defaults to LOAD_START's value until the poster overwrites it with the chosen flag.
		 */
		public UpLoadHandler() {
			pageFlag = 1;
		}
		
		@Override
		public void start() {

		}

		@Override
		public void finish() {

		}

		@Override
		public void success(JSONObject response) {
			Logger.i(TAG, "==uptransferDetail==");
			JsonUtil.getInt(response, "errorCode");
			String errorMessage = JsonUtil.getString(response, "errorMessage");
			if (MD5Util.isTW(context)) {
				errorMessage = MD5Util.JChineseConvertor(errorMessage);
			}
			// Success is decided by the boolean "data" field. When it is false, the error is
			// recorded and reported with code 11, and no rows are marked as sent, so the same rows
			// are picked up again on the next pass.
			Boolean uploaded = JsonUtil.getBoolean(response, "data");
			if (!uploaded) {
				saveErrorMsg(context
						.getString(R.string.transfer_uploadFail)
						+ errorMessage);
				Logger.i(TAG, "单明细确认==>同步失败", errorMessage);
				syncDataCallback.SyncResult(false,
						11,
						bean.getBillNo(), errorMessage);
			} else {
				
				try {
					// The rows must be marked sent before the next pass starts below; otherwise
					// that pass would gather this same batch again. Each id is looked up and
					// updated inside one manual-commit block.
					DbManager.setAutoCommit(transferDtlDao, false);
					for (int i = 0; i < transferDtlList.size(); i++) {
						TransferDetailDtl detail = (TransferDetailDtl) transferDtlDao.queryBuilder().where().eq("id", transferDtlList.get(i)).queryForFirst();
						detail.setTransferUpload(1);
						transferDtlDao.update(detail);
					}
					DbManager.commit(transferDtlDao, null);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				// On the last batch, the bill is flagged as uploaded, which drops it from future
				// passes. A broadcast then carries the bill, RFID confirmation is queued, and code
				// 11 reports success.
				if (isLastPage) {
					Logger.i(TAG, "单明细确认==>同步成功");
					
						
					updateUpLoadStatus(bean);
					// 发送转货单已上传广播
					Intent mIntent = new Intent(
							"transferBroadcast");
					mIntent.putExtra(
							"BILL_NO",
							bean);
					context.sendBroadcast(mIntent);
					
					//发送确认单据到rfid服务器
					makeRfidConfirm(bean.getBillNo());
					syncDataCallback.SyncResult(true,
							11,
							bean.getBillNo(),
							context.getString(R.string.transfer_sure_detail_success));
				} else {
					// 在数据库中记录明细正在上传
					if (!bean.isUploading()) {
						bean.setUploading(true);
						transferDao.update(bean);
						// 发送转货单状态变更广播
						Intent mIntent = new Intent(
								"transferBroadcast");
						mIntent.putExtra(
								"BILL_NO",
								bean);
						context.sendBroadcast(mIntent);
					}
					String billNo = bean.getBillNo();
					// Re-enters the upload for this bill alone, and the rows just marked are now
					// skipped. Code 18 distinguishes this intermediate success from the final code
					// 11.
					upBillWaitTransferDetail(billNo);
					//发送确认单据到rfid服务器
					makeRfidConfirm(billNo);
					syncDataCallback.SyncResult(true,
							18,
							bean.getBillNo(),
							context.getString(R.string.transfer_sure_detail_success));
				}
				
			}
		}

		@Override
		public void success(JSONArray response) {

		}

		/**
		 * A transport failure records the error and reports code 11 for the bill. Nothing is
		 * marked as sent and no retry is started here.
		 */
		@Override
		public void fail(Throwable error) {
			saveErrorMsg(context
					.getString(R.string.transfer_uploadFail)
					+ error.getMessage());
			Logger.i(TAG, "error", error.getMessage());
			syncDataCallback.SyncResult(false,
					11,
					bean.getBillNo(), error.getMessage());
		}
		
		/**
		 * Error records are kept one per bill number. For example, three failures leave
		 * connectCount at 3, with messageFirst from the first failure and messageLast from the
		 * third.
		 */
		private void saveErrorMsg(String errorMessage) {

			errorMsgBean = NetErrorMsgDao.getInstance(
					context.getApplicationContext()).getByBillNo(bean.getBillNo());
			long currentTime = System.currentTimeMillis();
			if (errorMsgBean == null) {
				errorMsgBean = new NetErrorMsgBean();
				errorMsgBean.setBillNo(bean.getBillNo());
				errorMsgBean.setMessageFirst(errorMessage);
				errorMsgBean.setMessageLast(errorMessage);
				errorMsgBean.setConnectCount(1);
				errorMsgBean.setCreateUser(assistantName);
				errorMsgBean.setCreateTime(currentTime);
				errorMsgBean.setModifiTime(currentTime);
				errorMsgBean.setModuleName(context
						.getString(R.string.transfer_title));
				NetErrorMsgDao.getInstance(context.getApplicationContext())
						.insert(errorMsgBean);
			} else {
				errorMsgBean.setMessageLast(errorMessage);
				errorMsgBean.setModifiTime(currentTime);
				errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
				errorMsgBean.setModifiUser(assistantName);
				NetErrorMsgDao.getInstance(context.getApplicationContext())
						.update(errorMsgBean);
			}
		}
		
	}

	/**
	 * Setting the upload flag is what stops queryByStatusAndIsUpload(..., false) from returning
	 * this bill again. A null bean is ignored.
	 */
	private void updateUpLoadStatus(TransferBean bean) {
		if (bean != null) {
			bean.setIsupLoad(true);
			transferDao.update(bean);
		}
	}

	/**
	 * 待转出单详情
	 * 
	 * @param transferBean
	 */
	private void downLoadBillWaitTransferDetail(TransferBean transferBean) {
		// There is no network check in this method; its only caller checks first. Unlike the
		// constructor, it rereads "shopNo" with an empty-string default on every call.
		RequestParams params = new RequestParams();
		params.add("billNo", transferBean.getBillNo());
		if (TextUtils.isEmpty(organTypeNo)) {
			Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
		}
		params.add("organTypeNo", organTypeNo);
		String shopNo = PreferenceUtils.getPrefString(
				context.getApplicationContext(),
				"shopNo",
				"");
		if (TextUtils.isEmpty(shopNo)) {
			Logger.e(TAG, context.getString(R.string.shopNoisNull));
		}
		params.add("shopNo", shopNo);
		AsyncHttpUtil.get(UrlConstants.getUrl(context,
				"mobile_pos/bill_transfer/detail/billNo/list"), params,
				billTransferDetailJsonHttpHandler);
	}
	
	/**
	 * Same request as the status-1 detail download, but its response goes to the handler that
	 * stores rows with status 0.
	 */
	private void downLoadBillWaitTransferDetailZD(TransferBean transferBean) {
		RequestParams params = new RequestParams();
		params.add("billNo", transferBean.getBillNo());
		if (TextUtils.isEmpty(organTypeNo)) {
			Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
		}
		params.add("organTypeNo", organTypeNo);
		String shopNo = PreferenceUtils.getPrefString(
				context.getApplicationContext(),
				"shopNo",
				"");
		if (TextUtils.isEmpty(shopNo)) {
			Logger.e(TAG, context.getString(R.string.shopNoisNull));
		}
		params.add("shopNo", shopNo);
		AsyncHttpUtil.get(UrlConstants.getUrl(context,
				"mobile_pos/bill_transfer/detail/billNo/list"), params,
				billTransferDetailZDJsonHttpHandler);
	}
	
	//发送提交确认的实体转到上传表里面
	private void makeRfidConfirm(final String orderNo){
		
		// Does nothing unless RFID is enabled. The steps run in the background in a fixed order:
		// transfer confirmations, then record confirmations, then the RFID record sync for this
		// order number.
		if (ShopUtil.IsOpenRfid(context)) {
			// 添加rfid
			ThreadUtils.getInstance().execuse(new Task(context) {

				@Override
				public void doInUI(Object result, Integer flag) {

				}

				@Override
				public void doInBackground() {
					//转店
					TransferRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
					//标签
					RecordRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
					//同步标签到服务器
					SyncManager.getInstance(context).syncRfidRecordData(orderNo);
				}
			});
		}

	}

}
