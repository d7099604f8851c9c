/*
 * Uploads confirmed box transfer bills and their detail lines to the server in pages of at most
 * 1000 lines per request. upBillWaitTransferDetail reads pending bills from the local database in
 * a background task and builds a parameter map for each bill: one bill-level DTO and one page of
 * detail DTOs. It posts each request to HttpEngine through the Handler. UpLoadHandler handles each
 * response: it marks the sent detail rows as uploaded, copies the box numbers returned by the
 * server back onto local rows, and then either closes the bill or calls upBillWaitTransferDetail
 * again for the same bill to send the next page. Results reach the caller through
 * SyncDataCallback, and failures are counted per bill in the network error table.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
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
import com.mibedor.bellepos.bean.transfer.TransferBoxBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：按箱调拨上传 (http 请求)<br>
 */

public class SyncTransferBoxDataHttps {

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs this object; every request is started from that thread.
	 */
	private Handler handler = new Handler();
	private Context context;
	private Dao transferDtlDao;
	private TransferBeanDao transferDao;
	private TransferDetailDtlDao transferDetailDtlDao;
	/**
	 * Shared field holding the bills from the most recent query; each run of the upload task
	 * replaces it.
	 */
	private List<TransferBean> transferBeans;
	private SyncDataCallback syncDataCallback;
	/**
	 * Reassigned for every bill in the loop; its JSON is serialized into that bill's params before
	 * the next bill replaces it.
	 */
	private BillTransferCudParamsDto billTransferCudParamsDto;
	private static final String TAG = "SyncTransferBoxData";
	private Dao posUserDao;
	/**
	 * Read once at construction and null if the preference was never set; used both to find the
	 * operator user and as the shopNoFrom parameter.
	 */
	private String shopNoFrom;

	/**
	 * Page markers sent as the pageFlag parameter; they tell the server whether a request is the
	 * first, a middle, the last or the only page of a bill.
	 */
	private static final int LOAD_START = 1;
	private static final int LOAD_END = 2;
	private static final int LOAD_MID = 3;
	private static final int LOAD_ONLY = 12;

	/**
	 * Maximum number of detail DTOs sent in one request; extra eligible rows wait for the next
	 * page.
	 */
	private static final int UPLOAD_SIZE = 1000;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param syncDataCallback
	 */
	public SyncTransferBoxDataHttps(Context context, SyncDataCallback syncDataCallback) {
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		// Stored at construction time, so a later change to the preference is not seen by this
		// instance.
		shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", null);

		transferDao = TransferBeanDao.getInstance(context);
		transferDetailDtlDao = new TransferDetailDtlDao(context);
		transferDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		posUserDao = DbManager.getInstance(context).getDao(MobilePosUser.class);
	}

	public void upBillWaitTransferDetail() {
		// Null bill number means every pending bill is uploaded, not just one.
		upBillWaitTransferDetail(null);
	}

	/**
	 * 上传分拣单
	 */
	public synchronized void upBillWaitTransferDetail(final String billNo) {
		// When offline, the call returns without any callback, so the caller gets no result for
		// this attempt.
		if (!NetUtil.isNetworkAvailable(context)) {
			return;
		} else {

			// The synchronized method only covers the network check and the hand-off; the database
			// work and request building run in the submitted Runnable.
			ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
				@Override
				public void run() {

					// An empty bill number selects every bill with status 1 that is not yet
					// uploaded; a given one selects only that bill, which is how follow-up pages
					// are requested.
					if (TextUtils.isEmpty(billNo)) {
						transferBeans = transferDao.queryByStatusAndIsUpload(1,
								false);
					} else {
						transferBeans = transferDao.queryByStatusAndIsUpload(billNo,
								1, false);
					}

					// Reused across bills and cleared for each one; it collects the ids of detail
					// rows placed in the current page.
					List<String> transferDtlList = new ArrayList<String>();
					if (!ListUtils.isEmpty(transferBeans)) {
						MobilePosUser userInfo = null;
						// Sent as opUser; stays "-" when no user row matches the shop or the
						// lookup fails.
						String userName = "-";
						try {
							userInfo = (MobilePosUser) posUserDao.queryBuilder().where().eq("shopNo", shopNoFrom).queryForFirst();
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.e(TAG, "get userInfo from db error!");
						}
						if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) {
							userName = userInfo.getUserName();
						}

						String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(),
								"organTypeNo", "");
						// Used as the merchandiser fallback and as the creator or modifier name in
						// error records.
						String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
						for (final TransferBean bean : transferBeans) {
							List<BillTransferCudParamsDto> billTransferCudParamsDtos = new ArrayList<>();
							List<StrLstDtlCudPrmDto> strLstDtlCudPrmDtos = new ArrayList<>();
							HashMap params = new HashMap<>();

							// Can include rows already uploaded and rows with zero send-out
							// quantity; the paging loop below filters both out.
							List<TransferDetailDtl> transferDetailDtls = transferDetailDtlDao
									.queryByBillNoAndStatusAndDetailStatus(bean.getBillNo(),
											1, 4);

							// A bill without an operation type gets one derived from its details,
							// and the bill is saved before the value goes into params.
							if (bean.getOperTypeEnum() == null) {
								bean.setOperTypeEnum(transferDetailDtlDao.getOperType(bean.getBillNo()));
								transferDao.update(bean);
								System.out.println("boxUpdate: insert " + bean.getOperTypeEnum());
							} else {
								System.out.println("boxUpdate: " + bean.getOperTypeEnum());
							}

							// A bill with no matching details sends nothing, but it still falls
							// through to the pause between bills.
							if (!ListUtils.isEmpty(transferDetailDtls)) {
								params.put("billNo", bean.getBillNo()); // 依次字段对应
								params.put("billType", bean.getBillType());
								params.put("bizType", bean.getTransferType());

								// A missing shop number or organization type is only logged; the
								// request is still sent with the empty value.
								if (TextUtils.isEmpty(bean.getShopNo())) {
									Logger.e(TAG, context.getString(R.string.shopNoisNull));
								}
								params.put("shopNo", bean.getShopNo());
								params.put("storeNo", bean.getStoreNo());
								params.put("shopNoFrom", shopNoFrom);
								if (TextUtils.isEmpty(organTypeNo)) {
									Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
								}
								params.put("organTypeNo", organTypeNo);

								params.put("operType", bean.getOperTypeEnum());

								// rfidFlag is 1 only when RFID is enabled and the RFID record
								// manager reports rows still to upload for this bill; the same
								// test is repeated for the DTO below.
								if (ShopUtil.IsOpenRfid(context)
										&& RecordRfidDbManager.getInstance(context).queryNeedUploadData(
												bean.getBillNo()) > 0) { // 开启RFID
									params.put("rfidFlag", 1);
								} else {
									params.put("rfidFlag", 0);
								}
								billTransferCudParamsDto = new BillTransferCudParamsDto();// 先拼接，发送时再转换成标准JOSN格式
								billTransferCudParamsDto.setOrganTypeNo(organTypeNo); // 组织类型编号
								billTransferCudParamsDto.setBillNo(bean.getBillNo());
								billTransferCudParamsDto.setBillType(bean.getBillType());
								billTransferCudParamsDto.setBizType(bean.getTransferType());
								billTransferCudParamsDto.setCompanyNo(bean.getCompanyNo());
								billTransferCudParamsDto.setCompanyNoFrom(bean.getCompanyNoFrom());
								billTransferCudParamsDto.setCreateType(bean.getCreateType());
								billTransferCudParamsDto.setLogisticsMode(bean.getLogisticsMode());

						if (TextUtils.isEmpty(bean.getMerchandiser())) {
							billTransferCudParamsDto.setMerchandiser(assistantName);
						}else {
							billTransferCudParamsDto.setMerchandiser(bean.getMerchandiser());
						}

								billTransferCudParamsDto.setOrderUnitName(bean.getOrderUnitName());
								billTransferCudParamsDto.setOrderUnitNameFrom(bean.getOrderUnitNameFrom());
								billTransferCudParamsDto.setOrderUnitNo(bean.getOrderUnitNo());
								billTransferCudParamsDto.setOrderUnitNoFrom(bean.getOrderUnitNoFrom());
								billTransferCudParamsDto.setRefBillNo(bean.getRefBillNo());
								// Send-out date is formatted as a plain yyyy-MM-dd string.
								billTransferCudParamsDto.setSendOutDate(DateUtil.date("yyyy-MM-dd",
										bean.getSendOutDate()));
								billTransferCudParamsDto.setSendOutRemark(bean.getSendOutRemark());
								billTransferCudParamsDto.setShopName(bean.getShopName());
								billTransferCudParamsDto.setShopNo(bean.getShopNo());
								billTransferCudParamsDto.setShopNoFrom(bean.getShopNoFrom());
								billTransferCudParamsDto.setShopNameFrom(bean.getShopNameFrom());
								billTransferCudParamsDto.setStoreName(bean.getStoreName());
								billTransferCudParamsDto.setStoreNameFrom(bean.getStoreNameFrom());
								billTransferCudParamsDto.setStoreNo(bean.getStoreNo());
								billTransferCudParamsDto.setStoreNoFrom(bean.getStoreNoFrom());
								billTransferCudParamsDto.setSysNo(bean.getSysNo());
								billTransferCudParamsDto.setTransportCompany(bean.getTransportCompany());
								billTransferCudParamsDto.setTransportNo(bean.getTransportNo());

								billTransferCudParamsDto.setCreateTime(bean.getCreateTime());

								// Counts every queried detail, including uploaded and
								// zero-quantity rows, not just this page; a bill with 2500 such
								// rows reports 2500 on every page.
								billTransferCudParamsDto.setExpTransferQty(transferDetailDtls.size());
								// 明细数=expTransferQty
								billTransferCudParamsDto.setExpTransferSendQty(bean.getSendOutQtys());

								billTransferCudParamsDto.setBackWarehouse(bean.getBackWarehouse());
								billTransferCudParamsDto.setAccountType(bean.getAccountType());
								billTransferCudParamsDto.setShipperTypeName(bean.getShipperTypeName());
								billTransferCudParamsDto.setShipperTypeNo(bean.getShipperTypeNo());
								billTransferCudParamsDto.setShipperNo(bean.getShipperNo());

								if (ShopUtil.IsOpenRfid(context)
										&& RecordRfidDbManager.getInstance(context).queryNeedUploadData(
												bean.getBillNo()) > 0) { // 开启RFID
									billTransferCudParamsDto.setRfidFlag(1);
								} else {
									billTransferCudParamsDto.setRfidFlag(0);
								}
								// A null suggest flag is sent as 0.
								if (bean.getSuggestFlag() != null) {
									billTransferCudParamsDto.setSuggestFlag(bean.getSuggestFlag());
								} else {
									billTransferCudParamsDto.setSuggestFlag(0);
								}

								billTransferCudParamsDto.setAssistantNo(PreferenceUtils.getPrefString(context,
										"assistant_no", ""));
								billTransferCudParamsDto.setAssistantName(PreferenceUtils.getPrefString(context,
										"assistant_name", ""));

								billTransferCudParamsDtos.add(billTransferCudParamsDto);
								// The bill DTO is wrapped in a one-element list and serialized
								// now, so later reassignment of the shared field cannot change
								// this request.
								params.put("strLstbTCudPrmsDto",
										GsonImpl.get().toJson(billTransferCudParamsDtos)); // 确认单

								// 明细上传
								int pageFlag; // 上传标记
								// isFirstUpLoadItem turns false when a scanned row already has a
								// non-zero upload mark; isLastPage turns false only when an
								// eligible row is found after the page is full.
								boolean isFirstUpLoadItem = true;
								boolean isLastPage = true; // 明细按容量在分包
								transferDtlList.clear(); // 上传标记器清空

								strLstDtlCudPrmDtos.clear(); // 把上一次的数据清除

								// Example with 2500 eligible rows: the first pass takes rows 1 to
								// 1000 and stops at row 1001 (START). After those rows are marked
								// uploaded, the next pass skips them and takes 1001 to 2000 (MID).
								// The last pass takes the remaining 500 (END).
								for (int i = 0; i < transferDetailDtls.size(); i++) {
									TransferDetailDtl transferDetailDtl = transferDetailDtls.get(i);
									// Rows already marked as uploaded are skipped here, which is
									// what moves each follow-up call on to the next page.
									if (transferDetailDtl.getTransferUpload() == 0) { // 未上传
										if (transferDetailDtl.getSendOutQty() > 0) {
											// The size check runs before a row is added, so the
											// page holds exactly UPLOAD_SIZE rows when the loop
											// stops early.
											if (strLstDtlCudPrmDtos.size() < UPLOAD_SIZE) {
												StrLstDtlCudPrmDto strLstDtlCudPrmDto = new StrLstDtlCudPrmDto();

												strLstDtlCudPrmDto.setOrganTypeNo(organTypeNo);
												strLstDtlCudPrmDto.setId(transferDetailDtl.getId());

												strLstDtlCudPrmDto.setBillNo(transferDetailDtl.getBillNo());
												strLstDtlCudPrmDto.setBoxNo(transferDetailDtl.getBoxNo());
												strLstDtlCudPrmDto.setBoxSeq(transferDetailDtl.getBoxSeq());
												strLstDtlCudPrmDto.setBrandName(transferDetailDtl.getBrandName());
												strLstDtlCudPrmDto.setBrandNo(transferDetailDtl.getBrandNo());
												strLstDtlCudPrmDto.setColorName(transferDetailDtl.getColorName());
												strLstDtlCudPrmDto.setColorNo(transferDetailDtl.getColorNo());
												strLstDtlCudPrmDto.setItemCode(transferDetailDtl.getItemCode());
												strLstDtlCudPrmDto.setItemName(transferDetailDtl.getItemName());
												strLstDtlCudPrmDto.setItemNo(transferDetailDtl.getItemNo());
												strLstDtlCudPrmDto.setSizeKind(transferDetailDtl.getSizeKind());
												strLstDtlCudPrmDto.setSizeNo(transferDetailDtl.getSizeNo());

												// 设置上传发货数
												strLstDtlCudPrmDto.setSendOutQty(transferDetailDtl.getSendOutQty());

												strLstDtlCudPrmDto.setSkuNo(transferDetailDtl.getSkuNo());

												strLstDtlCudPrmDto.setCategoryNo(transferDetailDtl.getCategoryNo());
												strLstDtlCudPrmDto.setPlateCode(transferDetailDtl.getPlateCode());

												strLstDtlCudPrmDtos.add(strLstDtlCudPrmDto);
												transferDtlList.add(transferDetailDtl.getId());
											} else {
												// Reaching a further eligible row after the page is
												// full means more pages remain.
												isLastPage = false;
												break; // 超过大小后上传
											}
										}
										// 发货数为0的明细不上传
									} else {
										// 已上传过的处理
										if (isFirstUpLoadItem) {
											isFirstUpLoadItem = false;
										}
									}
								}

								if (strLstDtlCudPrmDtos.size() > 0) {
									// A request counts as the first page only when the bill is not
									// yet marked uploading and no detail scanned before the loop
									// stopped was already uploaded. One already-uploaded row
									// anywhere in that scan makes it END or MID instead.
									if (!bean.isUploading() && isFirstUpLoadItem) {
										// With exactly 1000 eligible rows and nothing after them,
										// the loop never stops early, so the page is marked ONLY
										// rather than START.
										if (isLastPage) {
											pageFlag = LOAD_ONLY; // 一次性上传完成
										} else {
											pageFlag = LOAD_START; // 第一次
										}
									} else {
										if (isLastPage) {
											pageFlag = LOAD_END; // 最后一次
										} else {
											pageFlag = LOAD_MID; // 中间步骤
										}
									}

									final boolean flocLastPage = isLastPage;
									final int flocPageFlag = pageFlag;
									// Copied because transferDtlList is cleared for the next bill
									// while this page's response arrives later.
									final List<String> flocDtlList = new ArrayList<String>(transferDtlList);
									params.put("pageFlag", String.valueOf(pageFlag));
									params.put("strLstDtlCudPrmDto", GsonImpl.get().toJson(strLstDtlCudPrmDtos));

									params.put("opUser", userName);
									// The request is started on the Handler's thread, while the
									// worker goes on to the next bill without waiting for the
									// response.
									handler.post(new Runnable() {
										@Override
										public void run() {
											UpLoadHandler uploadHandler = new UpLoadHandler();
											uploadHandler.bean = bean;
											uploadHandler.isLastPage = flocLastPage;
											uploadHandler.transferDtlList = flocDtlList;
											uploadHandler.assistantName = assistantName;
											uploadHandler.pageFlag = flocPageFlag;
											Logger.i(TAG, "bean = ", bean.toString());
											Logger.i(TAG, "网络请求--params", params.toString());
											HttpEngine.getInstance(context).confirmBillTransferDtlBox(params, uploadHandler);
										}
									});
								} else {
									// 没有待上传的明细，直接处理下一单
									continue;
								}
							}

							// When more than one bill was found, the worker pauses one second
							// after each bill.
							if (transferBeans.size() > 1) {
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
	 * 网络请求 Handler
	 */
	private class UpLoadHandler implements HttpListener<JSONObject> {

		/**
		 * These fields are filled by the posting Runnable before the request is started and
		 * describe the page that was sent.
		 */
		public TransferBean bean;
		public boolean isLastPage;
		public List<String> transferDtlList;
		public String assistantName;
		/**
		 * Holds the error record that saveErrorMsg last read or created for this bill.
		 */
		NetErrorMsgBean errorMsgBean = null;
		public int pageFlag = 1; // 上传方式

		@Override
		public void success(JSONObject result) {
			Logger.i(TAG, "==uptransferBoxDetail==" + result.toString());

			try {
				JsonUtil.getInt(result, "errorCode");
				String msgInfo = JsonUtil.getString(result, "errorMessage");
				// When MD5Util.isTW is true, the server message is passed through
				// MD5Util.JChineseConvertor before it is stored or reported.
				if (MD5Util.isTW(context)) {
					msgInfo = MD5Util.JChineseConvertor(msgInfo);
				}

				// A response without a data object throws JSONException and ends in the catch
				// below as failure code 11 with the exception message.
				JSONObject data = result.getJSONObject("data");
				boolean success = false;

				if (data != null && data.length() >= 0) {
					// A false flag takes the failure path: the error record is saved and code 11
					// is reported, while the detail rows stay unmarked so the same page is sent
					// again later.
					success = data.getBoolean("flag");

					if (!success) {
						saveErrorMsg(context.getString(R.string.transfer_uploadFail_box) + msgInfo);
						Logger.i(TAG, "单明细确认==>同步失败(按箱操作)", msgInfo);
						syncDataCallback.SyncResult(false, 11, bean.getBillNo(), msgInfo);
					} else {
						// Marks each sent id as uploaded in one manual transaction; this must
						// finish before the follow-up call below, or the next query would collect
						// the same rows again.
						DbManager.setAutoCommit(transferDtlDao, false); // 手动事务
						for (int i = 0; i < transferDtlList.size(); i++) {
							TransferDetailDtl detailDtl = (TransferDetailDtl) transferDtlDao.queryBuilder().where()
									.eq("id", transferDtlList.get(i)).queryForFirst();

							detailDtl.setTransferUpload(1);
							transferDtlDao.update(detailDtl);
						}
						DbManager.commit(transferDtlDao, null);

						// Each returned box entry sets its box number on every local detail row
						// with the same bill number and box sequence.
						if (!data.isNull("billTransferDtlCudParamsDtos")) {
							JSONArray array = data.getJSONArray("billTransferDtlCudParamsDtos");

							if (array != null && array.length() > 0) {
								DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false); // 手动事务
								for (int i = 0; i < array.length(); i++) {
									TransferBoxBean boxBean = GsonImpl.get().toObject(
											array.optJSONObject(i).toString(), TransferBoxBean.class);
									if (null != boxBean) {
										List<TransferDetailDtl> detail = transferDetailDtlDao.queryByBillNoAndBoxSeq(
												boxBean.getBillNo(), boxBean.getBoxSeq());

										if (detail != null && detail.size() > 0) {
											for (TransferDetailDtl d : detail) {
												d.setBoxNo(boxBean.getBoxNo());
												transferDetailDtlDao.update(d);
											}
										}
									}
								}
								DbManager.commit(transferDetailDtlDao.getRawDao(), null);
							}
						}

						// Only the final page marks the bill as uploaded, broadcasts the bill,
						// confirms RFID data and reports code 11 with success.
						if (isLastPage) { // 已确认完成
							Logger.i(TAG, "单明细确认==>同步成功(按箱操作)");
							updateUpLoadStatus(bean);
							Intent mIntent = new Intent("transferBroadcast");
							mIntent.putExtra("BILL_NO", bean);
							context.sendBroadcast(mIntent);

							// 确认RFID
							makeRfidConfirm(bean.getBillNo());

							syncDataCallback.SyncResult(true, 11, bean.getBillNo(),
									context.getString(R.string.transfer_sure_detail_success));
						} else {
							// The uploading flag and the broadcast happen only once, on the first
							// intermediate page; afterwards every page of this bill is flagged MID
							// or END.
							if (!bean.isUploading()) {
								bean.setUploading(true); // 正在上传中
								transferDao.update(bean);

								Intent mIntent = new Intent("transferBroadcast");
								mIntent.putExtra("BILL_NO", bean);
								context.sendBroadcast(mIntent);
							}

							String billNo = bean.getBillNo();
							// Requests the next page for the same bill; it goes back through the
							// network check and the background task.
							upBillWaitTransferDetail(billNo);

							// 确认RFID
							makeRfidConfirm(billNo);

							// Intermediate pages report code 18, so the caller can tell a partial
							// success from the final code 11.
							syncDataCallback.SyncResult(true, 18, bean.getBillNo(),
									context.getString(R.string.transfer_sure_detail_success));
						}
					}
				} else {
					saveErrorMsg(context.getString(R.string.transfer_uploadFail_box) + msgInfo);
					Logger.i(TAG, "单明细确认==>同步失败(按箱操作)", msgInfo);
					syncDataCallback.SyncResult(false, 11, bean.getBillNo(), msgInfo);
				}
			} catch (JSONException e1) {
				// JSON and database errors both report failure code 11, but unlike the other
				// failure paths they do not create an error record.
				syncDataCallback.SyncResult(false, 11, bean.getBillNo(), e1.getMessage());
				e1.printStackTrace();
			} catch (SQLException e) {
				syncDataCallback.SyncResult(false, 11, bean.getBillNo(), e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public void fail(String msg) {
			if (MD5Util.isTW(context)) {
				msg = MD5Util.JChineseConvertor(msg);
			}

			saveErrorMsg(context.getString(R.string.transfer_uploadFail_box) + msg);
			Logger.i(TAG, "error", msg);

			// 信息返回界面
			syncDataCallback.SyncResult(false, 11, bean.getBillNo(), msg);
		}

		/**
		 * Keeps one error record per bill number: the first failure inserts it with count 1 and
		 * the same first and last message, and each later failure updates the last message, so a
		 * third failure leaves the count at 3.
		 */
		private void saveErrorMsg(String msg) {
			errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(bean.getBillNo());
			long currentTime = System.currentTimeMillis();

			if (errorMsgBean == null) {
				errorMsgBean = new NetErrorMsgBean();

				errorMsgBean.setBillNo(bean.getBillNo());
				errorMsgBean.setMessageFirst(msg);
				errorMsgBean.setMessageLast(msg);
				errorMsgBean.setConnectCount(1);
				errorMsgBean.setCreateUser(assistantName);
				errorMsgBean.setCreateTime(currentTime);
				errorMsgBean.setModifiTime(currentTime);
				errorMsgBean.setModuleName(context.getString(R.string.transfer_title));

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

	/**
	 * 更新上传状态
	 * 
	 * @param bean
	 */
	private void updateUpLoadStatus(TransferBean bean) {
		// Sets only the uploaded mark on the bill; a null bill is ignored.
		if (bean != null) {
			bean.setIsupLoad(true);
			transferDao.update(bean);
		}
	}

	/**
	 * 确认RFID
	 */
	private void makeRfidConfirm(final String orderNo) {
		// Does nothing when RFID is disabled; otherwise the work runs as a background Task with no
		// UI step.
		if (ShopUtil.IsOpenRfid(context)) {
			ThreadUtils.getInstance().execuse(new Task(context) {

				@Override
				public void doInBackground() {
					// Both RFID managers prepare their confirm data for the bill before the RFID
					// record sync for that bill is started.
					TransferRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
					RecordRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
					SyncHttpsManager.getInstance(context).syncRfidRecordData(orderNo);
				}

				@Override
				public void doInUI(Object o, Integer integer) {
				}
			});
		}
	}
}
