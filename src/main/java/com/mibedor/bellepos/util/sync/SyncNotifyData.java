/*
 * Pushes locally recorded shipment confirmations for notify bills to the server, and pulls the
 * server's open notify bills with their detail lines into the local database. sync() starts both
 * halves. Each half runs as a chain of worker-thread database work, HTTP calls started on the
 * shared Handler's thread, and response handlers that write to the DAOs and report through
 * SyncDataCallback. Results therefore arrive in no fixed order, and one call can produce many
 * results. Uploads are answered per bill by UploadHandler; downloads page through the list using
 * pageNo and orderTotal, and every new bill gets its own DetailHandler request.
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

/**
 * <dl>
 * <dt>说明:同步通知单和上传通知单发货确认</dt>
 * <dd>功能描述:
 * <ul>
 * <li>同步通知单</li>
 * <li>上传通知单发货确认</li>
 * </ul>
 * </dd>
 * </dl>
 */

public class SyncNotifyData {

	private static final String TAG = "SyncNotifyData";
	/**
	 * Used for preferences, string resources and database access, both on the calling thread and
	 * on worker threads.
	 */
	private Context context;

	/**
	 * Receives every outcome of this class, always tagged SYNC_CODE_NOTIFY; per-bill outcomes pass
	 * the bill number, and whole-run outcomes such as no network, nothing to upload or end of
	 * download pass null.
	 */
	private SyncDataCallback syncDataCallback;
    private NotifyBean notifyBean;

    private int isprint;
    /*** 以下为同步下载通知单用到的变量 */
    // 页数
    private int pageNo = 1;
    // 总页数
    private int orderTotal = 0;
    /**
     * Created on the thread that constructs this object, so that thread needs a Looper; worker
     * threads post to it so each upload post and each detail request is started on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Holds notify bill headers; used raw for the per-bill lookup, delete and insert, and through
     * createOrUpdate when a bill has no details.
     */
    private NotifyBeanDao notifyBeanDao;
    /**
     * Holds the detail lines of downloaded notify bills; each line is linked to its header before
     * insert.
     */
    private NotifyInfoDetailDao detailDao;

    /**
     * Read once at construction and sent with every list and detail request; an empty value is
     * only logged and never blocks a request.
     */
    private String organTypeNo;

    /**
     * Needs a Looper on the calling thread because of the handler field; the DAOs and organTypeNo
     * are fixed here for the object's life.
     */
    public SyncNotifyData(Context context, SyncDataCallback syncDataCallback) {
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		notifyBeanDao = new NotifyBeanDao(context);
		detailDao = NotifyInfoDetailDao.getInstance(context);
		organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
	}

	/**
	 * Both calls only start asynchronous work and return, so the download may finish before the
	 * uploads; each half reports separately through syncDataCallback.
	 */
	public void sync() {
		uploadData();
		downLoadNotifyList();
	}

	/** 上传通知单发货确认 */
	public void uploadData() {
		// 判断是否有网络
		if (NetUtil.isNetworkAvailable(context)) {
			// Reading the pending bills and their details is database work, so it runs on a worker
			// thread; only the HTTP posts are sent back to the handler's thread.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					try {
						// An empty or null list reports NotUploadData as a failure, and so does an
						// SQLException while reading.
						List<TransferBean> list = NotifyDao.getInstance(SyncNotifyData.this.context).getNotifyTransferList();
						if (list != null && list.size() > 0) {
							// Read again here instead of using the field, and shared by the header
							// params and every detail row of this run.
							String organTypeNo=PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
							int size = list.size();
							for (int i = 0; i < size; i++) {
								final TransferBean transferBean = list.get(i);
								// One request per bill; the params object is captured by the
								// Runnable posted below, so each loop pass needs its own instance.
								RequestParams params = new RequestParams();
								// The server's billNo receives the local refBillNo, and the
								// server's refBillNo receives the local billNo.
								params.put("billNo", transferBean.getRefBillNo());
								params.put("refBillNo", transferBean.getBillNo());
								params.put("logisticsMode", transferBean.getLogisticsMode());
								params.put("operatorUser", transferBean.getCreateUser());
								// Both time fields are sent from the same local sendOutDate.
								params.put("outAuditTime", DateUtil.date(transferBean.getSendOutDate()));
								params.put("sendOutDate", DateUtil.date(transferBean.getSendOutDate()));
								// 经营方式
								if (TextUtils.isEmpty(transferBean.getSysNo())) {
									params.put("sysNo", "00");
								} else {
									params.put("sysNo", transferBean.getSysNo());
								}
								params.put("transportCompany", transferBean.getTransportCompany());
								params.put("transportNo", transferBean.getTransportNo());
								params.put("remark", transferBean.getSendOutRemark());
								// 出货方式
								params.put("transferType", transferBean.getTransferType());
								params.put("shipperNo", transferBean.getShipperNo());
								params.put("shipperTypeNo", transferBean.getShipperTypeNo());
								params.put("shipperTypeName", transferBean.getShipperTypeName());
								params.put("accountType", transferBean.getAccountType());
								params.put("backWarehouse", transferBean.getBackWarehouse());
								params.put("buyoutItem", transferBean.getBuyoutItem());
								params.put("itemOrderType", transferBean.getItemOrderType());
                                // A missing organTypeNo or shopNo is only logged; the request
                                // still goes out with the empty value.
                                if(TextUtils.isEmpty(organTypeNo)){
                                    Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                                }
								params.put("organTypeNo", organTypeNo);
                                if(TextUtils.isEmpty(transferBean.getShopNo())){
                                    Logger.e(TAG, context.getString(R.string.shopNoisNull));
                                }

								params.put("shopNo", transferBean.getShopNo());
								params.put("storeNo", transferBean.getStoreNo());
								// shopNoFrom here is the current shop from preferences, not the
								// bill's own shopNoFrom, which is sent only inside the detail
								// rows.
								params.put("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""));

								// rfid标签参数：开启rfid且有待上传记录时传1，否则传0
								if (ShopUtil.IsOpenRfid(context)) {
									// Pending RFID records are counted by the bill's refBillNo,
									// the same number sent as billNo above.
									if (RecordRfidDbManager.getInstance(context).queryNeedUploadData(
											transferBean.getRefBillNo()) > 0) {
										params.put("rfidFlag", 1);
									} else {
										params.put("rfidFlag", 0);
									}
								} else {
									params.put("rfidFlag", 0);
								}

                                params.put("recallTargetBillNo", transferBean.getRecallTargetBillNo());

								// 获取明细
								final List<TransferDetailDtl> detailDaos = NotifyDao.getInstance(SyncNotifyData.this.context)
										.getNotifyTransferDetail(transferBean.getBillNo());
								// A bill with no detail lines is skipped entirely: no request is
								// sent, no result is reported, and it is not marked uploaded.
								if (detailDaos != null && detailDaos.size() > 0) {
									JSONArray jsonArray = new JSONArray();
									for (TransferDetailDtl transferDetail : detailDaos) {
										JSONObject jsonObject = new JSONObject();
										// A JSONException drops only that one row; the remaining
										// rows of the bill are still sent.
										try {
											jsonObject.put("id", transferDetail.getNotifyDetailId());
											// waitQty and sendQty both carry the sent-out
											// quantity.
											jsonObject.put("waitQty", transferDetail.getSendOutQty());
											jsonObject.put("reason", transferDetail.getNotifyDiffReason());
											// 出货单类型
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
											jsonObject.put("storeNo", transferBean.getStoreNo());
											jsonObject.put("storeName", transferBean.getStoreName());
											jsonObject.put("shopNo", transferBean.getShopNo());
											jsonObject.put("shopName", transferBean.getShopName());
											jsonObject.put("storeNoFrom", transferBean.getStoreNoFrom());
											jsonObject.put("storeNameFrom", transferBean.getStoreNameFrom());
											jsonObject.put("shopNoFrom", transferBean.getShopNoFrom());
											jsonObject.put("shopNameFrom", transferBean.getShopNameFrom());
											jsonObject.put("boxNo", transferDetail.getBoxNo());
											jsonObject.put("plateCode", transferDetail.getPlateCode());

											jsonObject.put("organTypeNo",organTypeNo);
											
											jsonArray.put(jsonObject);
										} catch (JSONException e) {
											Logger.e(TAG, "确认收货组装json失败：" + e.getMessage());
											e.printStackTrace();
										}
									}

									// All detail rows travel as a single JSON string field.
									params.put("strLstDtlParamsDtos", jsonArray.toString());
									// The post is queued on the handler's thread; each queued
									// Runnable holds its own bill and params, so every bill's
									// response goes to its own UploadHandler.
									handler.post(new Runnable() {
										@Override
										public void run() {
											UploadHandler uploadHandler = new UploadHandler(transferBean);
											String url = UrlConstants.getUrl(context, "mobile_pos/notice/confirm");
											AsyncHttpUtil.post(url, params, uploadHandler);
										}
									});
								}
							}
						} else {
							syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null,
									context.getString(R.string.NotUploadData));
						}
					} catch (SQLException e) {
						syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null,
								context.getString(R.string.NotUploadData));
						e.printStackTrace();
					}
				}
			});
		} else {
			// Without a network, one failure result is reported and no worker thread is started.
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null,
					context.getString(R.string.noNetwork));
		}
	}

    /**
     * 上传发货确认响应
     */
    private class UploadHandler extends AsyncHttpUtil.JsonHttpHandler {

        /**
         * The bill this response belongs to; it is changed in place and written back on success.
         */
        TransferBean transferBean = null;
        /**
         * Error record that saveErrorMsg last loaded or created for this bill.
         */
        NetErrorMsgBean errorMsgBean = null;
        public UploadHandler(TransferBean transferBean) {
            this.transferBean = transferBean;
        }

        @Override
        public void success(JSONObject response) {
            // Two response shapes are accepted: data as a Boolean (version 1) or data as an object
            // holding a flag and returned box lines (version 2). A missing data key makes get
            // throw, which also selects version 1, and any other value type, JSON null included,
            // falls to version 1 as well.
            int  apiVerson = 2;
            try {
                Object dataTemp = response.get("data");
                if (dataTemp != null) {
                    if (dataTemp instanceof Boolean) {
                        apiVerson = 1;
                        Logger.i(TAG, "dataTemp instanceof Boolean");
                    } else if (dataTemp instanceof JSONObject) {
                        Logger.i(TAG, "dataTemp instanceof JSONObject");
                        apiVerson = 2;
                    } else {
                        apiVerson = 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                apiVerson = 1;
            }

            if (1 == apiVerson) {
                // A data value that optBoolean cannot read as true counts as a failed
                // confirmation.
                boolean isSuccess = response.optBoolean("data", false);
                String errorMessage = response.optString("errorMessage", "");
                // When MD5Util.isTW holds, the server message goes through JChineseConvertor
                // before it is stored or reported.
                if (MD5Util.isTW(context)) {
                    errorMessage = MD5Util.JChineseConvertor(errorMessage);
                }
                if (isSuccess) {
                    try {
                        // Success order: mark the bill uploaded and save it, report, delete the
                        // downloaded shipment rows keyed by refBillNo and billNo, then start RFID
                        // confirmation. An SQLException skips whatever steps remain, so a failed
                        // update gives no result at all.
                        Dao<TransferBean, String> dao = DbManager.getInstance(context).getDao(TransferBean.class);
                        transferBean.setIsupLoad(true);
                        dao.update(transferBean);

                        syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(),
                                context.getString(R.string.NotifySyncSuccess) + ":billNo="
                                        + transferBean.getBillNo());
                        Logger.e(TAG, "通知单发货确认成功:billNo=" + transferBean.getBillNo());
                        // 上传成功删除下载的出货单数据
                        if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
                            NotifyDao.getInstance(context).deleteBillTransferNtYdDtoByrefBillNo(
                                    transferBean.getRefBillNo(), transferBean.getBillNo());
                        }

                        makeRfidConfirm(transferBean);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {

                    // A rejection is logged, recorded in the per-bill error table and reported
                    // with the server's message.
                    Logger.e(TAG, "通知单发货确认失败:billNo=" + transferBean.getBillNo());
                    saveErrorMsg(errorMessage);
                    syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), errorMessage);
                }
            } else {
                // The DAO is fetched outside the try so the SQLException handler below can roll it
                // back.
                Dao<TransferBean, String> dao = DbManager.getInstance(context).getDao(TransferBean.class);
                try {
                    String errorMessage = response.optString("errorMessage", "");
                    JSONObject data = response.getJSONObject("data");

                    if (MD5Util.isTW(context)) {
                        errorMessage = MD5Util.JChineseConvertor(errorMessage);
                    }
                    if (data != null && data.length() >= 0) {

                        // getBoolean throws when flag is missing; that lands in the generic catch,
                        // and no result is reported for the bill.
                        boolean success = data.getBoolean("flag");
                        if (success) {
                            // Autocommit is turned off so the uploaded mark and any carrier fields
                            // copied from the response are saved by the single commit below; an
                            // SQLException before then rolls back.
                            DbManager.setAutoCommit(dao, false);

                            transferBean.setIsupLoad(true);
                            // 上传成功删除下载的出货单数据
                            if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
                                NotifyDao.getInstance(context).deleteBillTransferNtYdDtoByrefBillNo(
                                        transferBean.getRefBillNo(), transferBean.getBillNo());
                            }


                            // 只取返回的第一条出货明细
                            if (!data.isNull("billTransferNtDtlParamsDtos")) {
                                JSONArray array = data.getJSONArray("billTransferNtDtlParamsDtos");
                                if (array != null && array.length() > 0) {
                                    NotifyBoxDtlBean boxBean = GsonImpl.get().toObject(array.optJSONObject(0).toString(), NotifyBoxDtlBean.class);
                                    // Carrier and shipper fields from the server replace the local
                                    // ones only when transferType is 73; for other types the local
                                    // values stay.
                                    if (boxBean != null && transferBean.getTransferType() == 73) {
                                        transferBean.setTransportCompany(boxBean.getTransportCompany());
                                        transferBean.setTransportNo(boxBean.getTransportNo());
                                        transferBean.setShipperNo(boxBean.getShipperNo());
                                        transferBean.setShipperTypeName(boxBean.getShipperTypeName());
                                        transferBean.setShipperTypeNo(boxBean.getShipperTypeNo());

                                    }
                                }
                            }


                            dao.update(transferBean);
                            DbManager.commit(dao, null);

                            String msg = context.getString(R.string.NotifySyncSuccess) + ":billNo="
                                    + transferBean.getBillNo();
                            // For type 73 the success message also shows the transport company and
                            // transport number just taken from the response.
                            if (transferBean.getTransferType() == 73) {
                                msg = context.getString(R.string.NotifySyncSuccess) + "\n单号：" + transferBean.getBillNo()
                                        + "\n快递公司：" + transferBean.getTransportCompany()
                                        + "\n快递单号：" + transferBean.getTransportNo();
                            }
                            syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), msg);
                            Logger.e(TAG, "通知单发货确认成功:billNo=" + transferBean.getBillNo());

                            makeRfidConfirm(transferBean);
                        } else {


                            Logger.e(TAG, "通知单发货确认失败:billNo=" + transferBean.getBillNo());
                            saveErrorMsg(errorMessage);
                            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), errorMessage);
                        }
                    } else {

                        boolean isSuccess = response.optBoolean("data", false);
                        if (isSuccess) {
                            transferBean.setIsupLoad(true);
                            dao.update(transferBean);
                            syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(),
                                    context.getString(R.string.NotifySyncSuccess) + ":billNo="
                                            + transferBean.getBillNo());
                            Logger.e(TAG, "通知单发货确认成功:billNo=" + transferBean.getBillNo());

                            // 上传成功删除下载的出货单数据
                            if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
                                NotifyDao.getInstance(context).deleteBillTransferNtYdDtoByrefBillNo(
                                        transferBean.getRefBillNo(), transferBean.getBillNo());
                            }

                            makeRfidConfirm(transferBean);
                        } else {

                            Logger.e(TAG, "通知单发货确认失败:billNo=" + transferBean.getBillNo());
                            saveErrorMsg(errorMessage);
                            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(), errorMessage);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Neither catch reports a result, so the caller hears nothing for this bill
                    // when either one fires.
                    DbManager.rollBack(dao, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void success(JSONArray response) {

        }

        /**
         * 保存或更新联网异常数据
         */
        private void saveErrorMsg(String errorMsg) {
            // Keeps one error record per bill number. The first failure stores the message as both
            // first and last with count 1; each later failure replaces only the last message and
            // adds one. For example, a third failure keeps the first message, stores the newest as
            // last, and leaves count 3.
            if (null != transferBean) {
                // The current assistant name is stored as creator on the first failure and as
                // modifier on later ones.
                String shenHeren = PreferenceUtils.getPrefString(context, "assistant_name", ""); // 取审核人
                errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext())
                        .getByBillNo(transferBean.getBillNo());
                long curDate = System.currentTimeMillis();
                Logger.e(TAG, transferBean.getBillNo());
                if (null == errorMsgBean) {
                    errorMsgBean = new NetErrorMsgBean();
                    errorMsgBean.setBillNo(transferBean.getBillNo());
                    errorMsgBean.setMessageFirst(errorMsg);
                    errorMsgBean.setMessageLast(errorMsg);
                    errorMsgBean.setConnectCount(1);
                    errorMsgBean.setCreateUser(shenHeren);
                    errorMsgBean.setCreateTime(curDate);
                    errorMsgBean.setModifiTime(curDate);
                    errorMsgBean.setModuleName(context.getString(R.string.NotifyTitle));
                    NetErrorMsgDao.getInstance(context.getApplicationContext())
                            .insert(errorMsgBean);
                } else {
                    errorMsgBean.setMessageLast(errorMsg);
                    errorMsgBean.setModifiTime(curDate);
                    errorMsgBean.setConnectCount(1 + errorMsgBean.getConnectCount());
                    errorMsgBean.setModifiUser(shenHeren);
                    NetErrorMsgDao.getInstance(context.getApplicationContext())
                            .update(errorMsgBean);
                }
            }
        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable error) {
            // Transport failures are recorded like server rejections, using the throwable's
            // message, but the caller gets the generic networkError text.
            Logger.i(TAG, "error", error.getMessage());
            saveErrorMsg(error.getMessage());
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(),
                    context.getString(R.string.networkError));

        }

    }

    /** 下载通知单列表 */
	public void downLoadNotifyList() {
		// 判断是否有网络
		if (NetUtil.isNetworkAvailable(context)) {
			// Requests one page of 20 bills with statuses 0, 99 and 1; pageNo comes from the field
			// and is advanced by parseResult, which calls this method again for the next page.
			RequestParams params = new RequestParams();
			params.put("pageNo", pageNo);
			params.put("pageSize", 20);
			params.put("statusStr", "0,99,1");
			// 添加shopnoFrom

            String shopNoFrom=PreferenceUtils.getPrefString(context, "shopNo", "");
            if(TextUtils.isEmpty(shopNoFrom)){
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
			params.put("shopNoFrom", shopNoFrom);
			if(TextUtils.isEmpty(organTypeNo)){
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }

            params.put("organTypeNo", organTypeNo);

			// The storeNo preference is sent as storeNoFrom.
			String shopNo = PreferenceUtils.getPrefString(context, "storeNo", "");
			if (shopNo != null) {
				params.put("storeNoFrom", shopNo);
			}
			// Every page is answered by the same shared handler instance below.
			AsyncHttpUtil
					.get(UrlConstants.getUrl(context, "mobile_pos/notice/list"), params, notifyListJsonHttpHandler);
		} else {
			// Without a network, one failure result is reported and no request is made.
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.noNetwork));
		}
	}


    /**
     * Shared by all pages; its parsing reads and updates pageNo and orderTotal, which tie the
     * recursive page requests together.
     */
    private AsyncHttpUtil.JsonHttpHandler notifyListJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void success(JSONObject response) {
            Logger.i(TAG, response.toString());
            // Parsing and database work move off the callback thread, so the next page request is
            // also issued from that worker thread.
            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    parseResult(response);
                }
            });
        }

        private void parseResult(JSONObject response) {
            // This instance is replaced by the object Gson returns.
            ResultVo<PagingDto<NotifyBean>> resultVo = new ResultVo<PagingDto<NotifyBean>>();
            Gson gson = new Gson();
            resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<PagingDto<NotifyBean>>>() {
            }.getType());
            PagingDto<NotifyBean> pagingDto = resultVo.getData();
            List<NotifyBean> notifyBeans = null;
            if (pagingDto != null) {
                notifyBeans = pagingDto.getList();
                // Integer division by the page size; together with the check at the end this
                // requests pages 1 through total/20 + 1. For example, total 45 gives 2, so pages
                // 1, 2 and 3 are requested; total 40 also gives 2 and three requests. If pagingDto
                // is null, the previous value is kept.
                orderTotal = pagingDto.getTotal() / 20;
            }
            if (notifyBeans != null && notifyBeans.size() > 0) {
                try {
                    // Autocommit is off so the page's deletes are committed together; an
                    // SQLException rolls back the page and reports NotifyQueryFail, and paging
                    // still continues after that.
                    DbManager.setAutoCommit(notifyBeanDao.getRawDao(), false);
                    for (final NotifyBean notifyBean : notifyBeans) {
                        NotifyBean bill = null;
                        try {
                            // A lookup failure is only printed; the bill is then treated as not
                            // stored, and its details are requested.
                            bill = notifyBeanDao.getRawDao().queryBuilder().where().eq("billNo", notifyBean.getBillNo())
                                    .queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (bill != null) {
                            // A stored bill is removed only when its local status is 0 and the
                            // server now sends 1 or 99; any other stored bill is left unchanged,
                            // and its details are not fetched again.
                            if (bill.getStatus() == 0) {
                                if (notifyBean.getStatus() == 1 || notifyBean.getStatus() == 99) {
                                    //订单已作废或已完结，删除本地新建订单
                                    Logger.d(TAG , "通知单："+bill.getBillNo()+" 已完结或作废");
                                    DeleteBuilder<NotifyBean, String> deleteBuilder = notifyBeanDao.getRawDao().deleteBuilder();
                                    deleteBuilder.where().eq("billNo", notifyBean.getBillNo());
                                    deleteBuilder.delete();
                                }
                            }
                        } else {
                            // Unknown bills that are already at 1 or 99 are not stored.
                            if (notifyBean.getStatus() == 1 || notifyBean.getStatus() == 99) {
                                continue;
                            }
                            // One detail request per new bill, posted to the handler's thread. The
                            // header is saved only when its details arrive, so a bill whose detail
                            // request fails stays absent locally and is requested again on a later
                            // sync.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    RequestParams params = new RequestParams();
                                    params.add("billNo", notifyBean.getBillNo());
                                    // 添加shopnoFrom
                                    params.add("shopNoFrom",
                                            PreferenceUtils.getPrefString(context, "shopNo", ""));
                                    if(TextUtils.isEmpty(organTypeNo)){
                                        Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                                    }
                                    params.put("organTypeNo", organTypeNo);

                                    // notifyBean is set after construction and before the request
                                    // starts; every callback of the handler reads it.
                                    DetailHandler detailHandler = new DetailHandler();
                                    detailHandler.notifyBean = notifyBean;
                                    AsyncHttpUtil.get(
                                            UrlConstants.getUrl(context, "mobile_pos/notice/detail/list"),
                                            params, detailHandler);
                                }

                            });
                        }

                    }
                    // Commits the deletes from this page only; the detail inserts happen later in
                    // their own batches.
                    DbManager.commit(notifyBeanDao.getRawDao(), null);

                } catch (SQLException e) {
                    Logger.e(TAG, "通知单查询过滤失败。");
                    DbManager.rollBack(notifyBeanDao.getRawDao(), null);
                    syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null,
                            context.getString(R.string.NotifyQueryFail));
                    e.printStackTrace();
                }
            }

            // 判断是否还有下一页
            if (orderTotal >= pageNo) {
                pageNo++;
                downLoadNotifyList();
            } else {
                syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.SyncEnd));

            }
        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable error) {
            Logger.i(TAG, "网络异常");
            // A failed page ends paging: no further page is requested and no SyncEnd is reported.
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null, context.getString(R.string.networkError));

        }
    };

    /**
     * 获取通知单明细响应
     */
    private class DetailHandler extends AsyncHttpUtil.JsonHttpHandler {
        /**
         * The list entry this request was made for; it becomes the header row saved with its
         * details.
         */
        public NotifyBean notifyBean = null;
        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void success(final JSONObject response) {
            // Parsing and inserts run on a worker thread, as with the list pages.
            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    parseDetailResult(response);
                }
            });
        }

        private void parseDetailResult(JSONObject response) {

            // This instance is replaced by the object Gson returns.
            ResultVo<List<BillTransferNtDtlDto>> resultVo = new ResultVo<List<BillTransferNtDtlDto>>();
            Gson gson = new Gson();
            resultVo = gson.fromJson(response.toString(),
                    new TypeToken<ResultVo<List<BillTransferNtDtlDto>>>() {
                    }.getType());
            final List<BillTransferNtDtlDto> bDtlDtos = resultVo.getData();
            if (bDtlDtos != null && bDtlDtos.size() > 0) {

                try {
                    // callBatchTasks runs the header and detail inserts as one batch;
                    // createIfNotExists inserts only rows whose id is not already stored.
                    detailDao.getRawDao().callBatchTasks(new Callable<Void>() {
                        private BillTransferNtDtlDto billTransferNtDtlDto;

                        @Override
                        public Void call() {
                            try {
                                // The header is inserted before the details so each detail row can
                                // reference it. An SQLException ends the loop and is rethrown so
                                // the batch is rolled back and the bill is fetched again on the
                                // next sync. No failure reaches the callback.
                                notifyBeanDao.getRawDao().createIfNotExists(notifyBean);
                                for (int j = 0; j < bDtlDtos.size(); j++) {
                                    billTransferNtDtlDto = bDtlDtos.get(j);
                                    // 关联所属通知单
                                    billTransferNtDtlDto.setNotifyBean(notifyBean);
                                    detailDao.getRawDao().createIfNotExists(billTransferNtDtlDto);
                                }
                            } catch (SQLException e) {
                                Logger.e(TAG, "同步明细失败:billNo=" + notifyBean.getBillNo());
                                e.printStackTrace();
                                throw new RuntimeException(e);
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    // The rethrown exception from the batch ends here and is only printed.
                    e.printStackTrace();
                }
            } else {
                Logger.e("通知单无对应明细，billNo=" + notifyBean.getBillNo());
                // With no detail lines, only the header is saved, through createOrUpdate, so the
                // billNo lookup finds it next time and it is not requested again.
                notifyBeanDao.createOrUpdate(notifyBean);
            }
        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable error) {
            // The bill stays absent locally, and the failure is reported with its bill number.
            Logger.e(TAG, "同步明细失败:billNo=" + notifyBean.getBillNo());
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, notifyBean.getBillNo(), context.getString(R.string.GetNotifyDetailFail)+":billNo=" + notifyBean.getBillNo());

        }

    }

    private void makeRfidConfirm(final TransferBean transferBean) {
        // Works only when RFID is enabled for the shop; the work runs in a background Task, and
        // the UI step does nothing.
        if (ShopUtil.IsOpenRfid(context)) {
            ThreadUtils.getInstance().execuse(new Task(context) {
                @Override
                public void doInBackground() {
                    // orderNo stays an empty string when refBillNo is empty.
                    String orderNo = "";
                    if (transferBean != null && !TextUtils.isEmpty(transferBean.getRefBillNo())) {
                        orderNo = transferBean.getRefBillNo();
                    }
                    // The target is the bill's storeNo when shopNo is empty, otherwise its shopNo;
                    // both RFID managers get the same target, and only the record manager also
                    // receives the bill number.
                    if (TextUtils.isEmpty(transferBean.getShopNo())) {
                        NotifyRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo,
                                transferBean.getStoreNo());
                        RecordRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo,
                                transferBean.getStoreNo(), transferBean.getBillNo());
                    } else {
                        NotifyRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo,
                                transferBean.getShopNo());
                        RecordRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo,
                                transferBean.getShopNo(), transferBean.getBillNo());
                    }

                    // After the local confirmation, the RFID records for this order are synced
                    // through SyncManager.
                    SyncManager.getInstance(context).syncRfidRecordData(orderNo);
                }

                @Override
                public void doInUI(Object t, Integer tag) {

                }
            });
        }
    }
}
