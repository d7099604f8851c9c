/*
 * Uploads box-mode transfer bills that are waiting for detail confirmation, with their detail
 * rows, in requests of at most 1000 rows. upBillWaitTransferDetail runs on a single background
 * thread: it queries the pending bills, builds the parameters for each bill and posts the HTTP
 * call through the Handler. Each request gets its own UpLoadHandler to receive the response. On
 * success that handler marks the sent rows as uploaded and copies back server box numbers. It then
 * either finishes the bill or calls upBillWaitTransferDetail again for the same bill to send the
 * next page. Page position comes from the rows the callback has already marked and from the bill's
 * uploading flag, so database state written by one response decides the next request.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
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
import com.mibedor.bellepos.bean.transfer.TransferBoxBean;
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
 * 上传调拨按箱操作数据
 */
public class SyncTransferBoxData {
	private static final String TAG = "SyncTransferBoxData";
	/**
	 * Created with this object, so posted Runnables run on the looper of the thread that
	 * constructed it; the HTTP calls start there rather than on the background thread.
	 */
	private Handler handler = new Handler();
	private TransferDetailDtlDao transferDetailDtlDao;
	private Context context;
	private BillTransferCudParamsDto billTransferCudParamsDto;
	private TransferBeanDao transferDao;
	/**
	 * Filled by the background query on each run and read by its loop; a new run replaces it.
	 */
	private List<TransferBean> transferBeans;
	private String shopNoFrom;
	/**
	 * Largest number of detail rows sent in one request; a bill with more rows is split over
	 * several requests, one page per run.
	 */
	private static final int UPLOAD_SIZE = 1000;
	private SyncDataCallback syncDataCallback;
	private Dao transferDtlDao;
	private Dao posUserDao;
	/**
	 * Values sent as pageFlag: LOAD_ONLY when one request covers the bill, and LOAD_START,
	 * LOAD_MID and LOAD_END for the first, middle and last of several.
	 */
	private static final int LOAD_ONLY 	= 12,
			LOAD_START	= 1,
			LOAD_MID	= 3,
			LOAD_END 	= 2;

	public SyncTransferBoxData(Context context,
			SyncDataCallback syncDataCallback) {
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		// May be null when no shop has been stored; it is the key for the user lookup and is sent
		// as shopNoFrom.
		shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", null);
		transferDao = TransferBeanDao.getInstance(context);
		transferDetailDtlDao = new TransferDetailDtlDao(context);
		transferDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		posUserDao = DbManager.getInstance(context).getDao(MobilePosUser.class);
	}

	/**
	 * Uploads every pending bill rather than a single one.
	 */
	public void upBillWaitTransferDetail() {
		upBillWaitTransferDetail(null);
	}
	/**
	 * <p>Description: 上传待验收商品明细</p>
	 */
	public synchronized void upBillWaitTransferDetail(final String billNo) {
		// Without a network nothing is queued and no callback is made. The synchronized lock
		// covers only this check and the submission; the query and upload loop run later on the
		// executor's single thread.
		if (NetUtil.isNetworkAvailable(context)) {
			ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
				@Override
				public void run() {
					// An empty or null billNo selects all not-yet-uploaded bills with status 1. A
					// given billNo fetches only that bill, which is how the next page of a bill is
					// requested.
					if(TextUtils.isEmpty(billNo)){
						transferBeans = transferDao.queryByStatusAndIsUpload(
								1, false);
					}else{
						transferBeans = transferDao.queryByStatusAndIsUpload(billNo,
								1, false);
					}

					// Holds the ids of rows placed in the current page. It is cleared for each
					// bill and copied before the request, because the loop moves on before the
					// response arrives.
					List<String> transferDtlList = new ArrayList<String>();
					if (!ListUtils.isEmpty(transferBeans)) {
						MobilePosUser userInfo = null ;
						String userName = "-" ;
						try {
							// The first user stored for this shop supplies opUser; when the query
							// throws or yields no name, "-" is sent.
							userInfo = (MobilePosUser) posUserDao.queryBuilder().where()
									.eq("shopNo", shopNoFrom).queryForFirst();
						} catch (java.sql.SQLException e) {
							e.printStackTrace();
							Logger.e(TAG, "get userInfo from db error!");
						}
						if(userInfo!=null && !TextUtils.isEmpty(userInfo.getUserName())){
							userName = userInfo.getUserName();
						}

						// 上传单明细
						String organTypeNo = PreferenceUtils.getPrefString(
								context.getApplicationContext(), "organTypeNo", "");
						String assistantName = PreferenceUtils.getPrefString(context,"assistant_name","");
						for (final TransferBean bean : transferBeans) {
							List<BillTransferCudParamsDto> billTransferCudParamsDtos = new ArrayList<BillTransferCudParamsDto>();
							List<StrLstDtlCudPrmDto> strLstDtlCudPrmDtos = new ArrayList<StrLstDtlCudPrmDto>();
							final RequestParams params = new RequestParams();
							// Returns the bill's rows matching these status values, including rows
							// uploaded on earlier pages; the paging loop below filters those out.
							List<TransferDetailDtl> transferDetailDtls = transferDetailDtlDao
									.queryByBillNoAndStatusAndDetailStatus(bean.getBillNo(),
											1,
											4);

							// 操作类型为空时, 查询操作类型并保存至db
							if(bean.getOperTypeEnum() == null) {
								// Storing the derived operation type means later pages of the same
								// bill find it set and send the same operType.
								bean.setOperTypeEnum(transferDetailDtlDao.getOperType(bean.getBillNo()));
								transferDao.update(bean);
								System.out.println("boxUpdate: insert " + bean.getOperTypeEnum());
							} else {
								System.out.println("boxUpdate: " + bean.getOperTypeEnum());
							}


							// 上传信息
							if (!ListUtils.isEmpty(transferDetailDtls)) {
								params.put("billNo", bean.getBillNo());
								params.put("billType", bean.getBillType());
								params.put("bizType", bean.getTransferType());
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

								// The shared field is replaced for each bill and sent as a
								// one-element JSON list.
								billTransferCudParamsDto = new BillTransferCudParamsDto();
								billTransferCudParamsDto.setOrganTypeNo(organTypeNo);
								billTransferCudParamsDto.setBillNo(bean.getBillNo());
								billTransferCudParamsDto.setBillType(bean.getBillType());
								billTransferCudParamsDto.setBizType(bean.getTransferType());
								billTransferCudParamsDto.setCompanyNo(bean.getCompanyNo());
								billTransferCudParamsDto.setCompanyNoFrom(bean
										.getCompanyNoFrom());
								billTransferCudParamsDto.setCreateType(bean.getCreateType());
								billTransferCudParamsDto.setLogisticsMode(bean.getLogisticsMode());
								// A bill without a merchandiser takes the assistant name stored in
								// preferences.
								if (TextUtils.isEmpty(bean.getMerchandiser())) {
									billTransferCudParamsDto.setMerchandiser(assistantName);
								} else {
									billTransferCudParamsDto.setMerchandiser(bean
											.getMerchandiser());
								}
								billTransferCudParamsDto.setOrderUnitName(bean.getOrderUnitName());
								billTransferCudParamsDto.setOrderUnitNameFrom(bean
										.getOrderUnitNameFrom());
								billTransferCudParamsDto.setOrderUnitNo(bean.getOrderUnitNo());
								billTransferCudParamsDto.setOrderUnitNoFrom(bean
										.getOrderUnitNoFrom());
								billTransferCudParamsDto.setRefBillNo(bean.getRefBillNo());
								billTransferCudParamsDto.setSendOutDate(DateUtil.date(
										"yyyy-MM-dd", bean.getSendOutDate()));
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
								billTransferCudParamsDto.setTransportCompany(bean
										.getTransportCompany());
								billTransferCudParamsDto.setTransportNo(bean.getTransportNo());
								billTransferCudParamsDto.setCreateTime(bean.getCreateTime());
								// Counts every row returned for the bill, not just those in this
								// page; 2500 rows give 2500 on each of three requests.
								billTransferCudParamsDto.setExpTransferQty(transferDetailDtls
										.size());
								billTransferCudParamsDto
										.setExpTransferSendQty(bean.getSendOutQtys());
								billTransferCudParamsDto.setBackWarehouse(bean.getBackWarehouse());
								billTransferCudParamsDto.setAccountType(bean.getAccountType());
								billTransferCudParamsDto.setShipperTypeName(bean.getShipperTypeName());
								billTransferCudParamsDto.setShipperTypeNo(bean.getShipperTypeNo());
								billTransferCudParamsDto.setShipperNo(bean.getShipperNo());
								// rfidFlag is 1 only when RFID is enabled and the record store
								// still counts data to upload for this bill; otherwise it is 0.
								if(ShopUtil.IsOpenRfid(context)){
									long rfidCount=RecordRfidDbManager.getInstance(context).queryNeedUploadData(bean.getBillNo());
									if(rfidCount>0){
										billTransferCudParamsDto.setRfidFlag(1);
									}else{
										billTransferCudParamsDto.setRfidFlag(0);
									}
								}else{
									billTransferCudParamsDto.setRfidFlag(0);
								}
								// A missing suggest flag is sent as 0.
								if(bean.getSuggestFlag() != null){
									billTransferCudParamsDto.setSuggestFlag(bean.getSuggestFlag());
								}else {
									billTransferCudParamsDto.setSuggestFlag(0);
								}
								billTransferCudParamsDto.setAssistantNo(PreferenceUtils.getPrefString(context,"assistant_no", ""));
								billTransferCudParamsDto.setAssistantName(PreferenceUtils.getPrefString(context,"assistant_name",""));
								billTransferCudParamsDtos.add(billTransferCudParamsDto);
								params.put("strLstbTCudPrmsDto",
										GsonImpl.get().toJson(billTransferCudParamsDtos));

								// Paging example: with 2500 sendable rows, the first run fills
								// 1000 entries and stops at row 1001 with isLastPage false and
								// isFirstPage true. Later runs skip the 1000 or 2000 rows already
								// marked uploaded, and that skipping clears isFirstPage.
								int pageLen = transferDetailDtls.size();
								int i = 0;
								boolean isLastPage = true;
								boolean isFirstPage = true;
								transferDtlList.clear();
								strLstDtlCudPrmDtos.clear();
								for (; i < pageLen; i++) {
									TransferDetailDtl transferDetailDtl = transferDetailDtls.get(i);

									// 已上传或未确定量的明细跳过不上传
									if (transferDetailDtl.getTransferUpload() != 0
											|| transferDetailDtl.getSendOutQty() <= 0) {
										// A skipped row that was already uploaded makes this
										// run count as a later page. Rows already sent on earlier
										// pages are skipped here for that reason.
										if(transferDetailDtl.getTransferUpload() != 0)
											isFirstPage = false;
										continue;
									}

									// Once the page holds UPLOAD_SIZE entries, the next sendable
									// row ends the page and records that rows remain. A bill with
									// exactly 1000 sendable rows ends the loop normally and stays
									// the last page.
									if (strLstDtlCudPrmDtos.size() < UPLOAD_SIZE) {
										StrLstDtlCudPrmDto strLstDtlCudPrmDto = new StrLstDtlCudPrmDto();
										strLstDtlCudPrmDto.setOrganTypeNo(organTypeNo);
										strLstDtlCudPrmDto.setId(transferDetailDtl.getId());
										strLstDtlCudPrmDto.setBillNo(transferDetailDtl
												.getBillNo());
										strLstDtlCudPrmDto.setBoxNo(transferDetailDtl.getBoxNo());
										strLstDtlCudPrmDto.setBoxSeq(transferDetailDtl.getBoxSeq());
										strLstDtlCudPrmDto.setBrandName(transferDetailDtl
												.getBrandName());
										strLstDtlCudPrmDto.setBrandNo(transferDetailDtl
												.getBrandNo());
										strLstDtlCudPrmDto.setColorName(transferDetailDtl
												.getColorName());
										strLstDtlCudPrmDto.setColorNo(transferDetailDtl
												.getColorNo());
										strLstDtlCudPrmDto.setItemCode(transferDetailDtl
												.getItemCode());
										strLstDtlCudPrmDto.setItemName(transferDetailDtl
												.getItemName());
										strLstDtlCudPrmDto.setItemNo(transferDetailDtl.getItemNo());
										strLstDtlCudPrmDto.setSizeKind(transferDetailDtl
												.getSizeKind());
										strLstDtlCudPrmDto.setSizeNo(transferDetailDtl.getSizeNo());
										strLstDtlCudPrmDto.setSendOutQty(transferDetailDtl
												.getSendOutQty());
										strLstDtlCudPrmDto.setSkuNo(transferDetailDtl.getSkuNo());
										strLstDtlCudPrmDto
												.setCategoryNo(transferDetailDtl
														.getCategoryNo());
										strLstDtlCudPrmDto.setPlateCode(transferDetailDtl.getPlateCode());
										strLstDtlCudPrmDtos.add(strLstDtlCudPrmDto);
										transferDtlList.add(transferDetailDtl.getId());
									} else {
										isLastPage = false;
										break;
									}
								}

								// A bill whose rows are all uploaded or have no quantity sends
								// nothing and skips the pause.
								if (strLstDtlCudPrmDtos.size() > 0) {
									// 计算当前页码
									int flag;
									// A bill not yet marked uploading with no uploaded rows gets
									// LOAD_ONLY (800 rows) or LOAD_START (first 1000 of 2500).
									// Otherwise it gets LOAD_END when the rest fits (last 500 of
									// 2500) or LOAD_MID (rows 1001 to 2000).
									if (!bean.isUploading() && isFirstPage){
										flag = isLastPage ? LOAD_ONLY : LOAD_START ;
									} else {
										flag = isLastPage ? LOAD_END : LOAD_MID;
									}
									params.put("pageFlag", String.valueOf(flag));
									params.put("strLstDtlCudPrmDto",
											GsonImpl.get().toJson(strLstDtlCudPrmDtos));
									params.put("opUser", userName);

									final int pageFlag = flag;
									final boolean lastPage = isLastPage ;
									// 本页上传的明细id, 单独保存一份供回调使用
									final List<String> uploadDtlList = new ArrayList<String>(transferDtlList);
									// Each request gets its own handler holding this bill, the
									// page facts and the id copy, since the response comes after
									// the loop has moved on to other bills.
									handler.post(new Runnable() {
										@Override
										public void run() {
											UpLoadHandler upLoadHandler = new UpLoadHandler();
											upLoadHandler.bean = bean;
											upLoadHandler.isLastPage = lastPage;
											upLoadHandler.transferDtlList = uploadDtlList;
											upLoadHandler.assistantName = assistantName;
											upLoadHandler.pageFlag = pageFlag;
											Logger.i(TAG, "bean = ",bean.toString());
											Logger.i(TAG, "网络请求--params", params.toString());
											AsyncHttpUtil.post(
													UrlConstants.getUrl(context, "mobile_pos/bill_transfer/modify_confirm_plus/new"),
													params,
													upLoadHandler);
										}
									});
								} else {
									// 无待上传明细, 直接处理下一单
									continue;
								}
							}

							// With more than one bill, waits one second after each bill before
							// building the next request.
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
	 * Handles the response for one page of one bill; its fields are set before the post and read
	 * when the response or failure arrives.
	 */
	private class UpLoadHandler extends AsyncHttpUtil.JsonHttpHandler {
		public TransferBean bean;
		public List<String> transferDtlList;
		public boolean isLastPage;
		NetErrorMsgBean errorMsgBean = null;
		public String assistantName ;
		public int pageFlag = 1 ;

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}

		/**
		 * On a network or HTTP failure no row is marked, so a later run picks up the same rows
		 * again.
		 */
		@Override
		public void fail(Throwable error) {
			saveErrorMsg(context.getString(R.string.transfer_uploadFail_box)
					+ error.getMessage());
			Logger.i(TAG, "error", error.getMessage());
			syncDataCallback.SyncResult(false, 11,
					bean.getBillNo(), error.getMessage());
		}

		/**
		 * 保存详细错误信息
		 * @param errorMessage
		 */
		private void saveErrorMsg(String errorMessage) {
			//保存错误信息
			errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(bean.getBillNo());
			// One error record is kept per bill number. The first failure inserts it with count 1.
			// Each later failure keeps messageFirst, replaces messageLast and adds one to the
			// count, so a third failure leaves count 3.
			long currentTime = System.currentTimeMillis();
			if(errorMsgBean == null){
				errorMsgBean = new NetErrorMsgBean();
				errorMsgBean.setBillNo(bean.getBillNo());
				errorMsgBean.setMessageFirst(errorMessage);
				errorMsgBean.setMessageLast(errorMessage);
				errorMsgBean.setConnectCount(1);
				errorMsgBean.setCreateUser(assistantName);
				errorMsgBean.setCreateTime(currentTime);
				errorMsgBean.setModifiTime(currentTime);
				errorMsgBean.setModuleName(context.getString(R.string.transfer_title));
				NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
			}else{
				errorMsgBean.setMessageLast(errorMessage);
				errorMsgBean.setModifiTime(currentTime);
				errorMsgBean.setConnectCount(errorMsgBean.getConnectCount()+1);
				errorMsgBean.setModifiUser(assistantName);
				NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
			}
		}

		@Override
		public void success(JSONArray responseArray) {
		}

		@Override
		public void success(JSONObject response) {
			Logger.i(TAG,
					"==uptransferBoxDetail=="
							+ response.toString());
			try {
				JsonUtil.getInt(response, "errorCode");
				String errorMessage = JsonUtil.getString(response, "errorMessage");
				// The server message is converted before being stored or reported whenever
				// MD5Util.isTW returns true.
				if(MD5Util.isTW(context)){
					errorMessage = MD5Util.JChineseConvertor(errorMessage) ;
				}

				JSONObject data = response.getJSONObject("data");
				if (data != null && data.length() >= 0) {
					// Only a true flag marks rows; a false flag records the message and reports
					// failure.
					boolean isSuccess = data.getBoolean("flag");
					if (isSuccess) {
						// All ids of this page are marked in one transaction, so the next run sees
						// them as uploaded and moves on to the following rows. The local named
						// bean inside the loop is a detail row and hides the TransferBean field
						// only there.
						DbManager.setAutoCommit(transferDtlDao, false);
						for (int i = 0; i < transferDtlList.size(); i++) {
							TransferDetailDtl bean = (TransferDetailDtl) transferDtlDao.queryBuilder()
									.where().eq("id", transferDtlList.get(i)).queryForFirst();
							bean.setTransferUpload(1);
							transferDtlDao.update(bean);
						}
						DbManager.commit(transferDtlDao,null);

						// 单明细确认成功后--返回后台装好的箱号, 同箱号可能有多条返回数据, 遍历更新明细中的箱号
						if(!data.isNull("billTransferDtlCudParamsDtos")){
							JSONArray array = data.getJSONArray("billTransferDtlCudParamsDtos");
							if(array != null && array.length() > 0){
								// Every row of the bill that shares a returned box sequence gets
								// the server box number, and all changes are committed together.
								DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
								for(int i=0; i<array.length(); i++){
									JSONObject object = array.optJSONObject(i);
									TransferBoxBean boxBean = GsonImpl.get().toObject(object.toString(), TransferBoxBean.class);
									if(boxBean != null){
										List<TransferDetailDtl> detail = transferDetailDtlDao
												.queryByBillNoAndBoxSeq(boxBean.getBillNo(), boxBean.getBoxSeq());
										if(detail != null && detail.size() > 0) {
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

						// The last page finishes the bill: isupLoad becomes true so the pending
						// query no longer returns it, listeners receive the bill in a broadcast,
						// and RFID confirmation starts.
						if (isLastPage) {
							Logger.i(TAG, "单明细确认==>同步成功(按箱操作)");
							updateUpLoadStatus(bean);
							Intent mIntent = new Intent(
									"transferBroadcast");
							mIntent.putExtra("BILL_NO",
									bean);
							context.sendBroadcast(mIntent);
							//rfid确认
							makeRfidConfirm(bean.getBillNo());
							syncDataCallback.SyncResult(true,
									11, bean.getBillNo(),
									context.getString(R.string.transfer_sure_detail_success));
						} else {
							// 未完成数据的上传, 修改bean为uploading状态
							if(!bean.isUploading()){
								// Set once, after the first page succeeds. This flag makes later
								// pages choose LOAD_MID or LOAD_END even when no row has been
								// skipped as uploaded.
								bean.setUploading(true);
								transferDao.update(bean);

								// 发送确认数据的提醒
								Intent mIntent = new Intent(
										"transferBroadcast");
								mIntent.putExtra("BILL_NO",
										bean);
								context.sendBroadcast(mIntent);
							}
							// 未完成, 进行下次队列上传
							String billNo = bean.getBillNo() ;
							// Re-entering with this bill number queues the next page on the same
							// single thread, where the rows just marked are skipped.
							upBillWaitTransferDetail(billNo);
							//rfid确认
							makeRfidConfirm(billNo);
							syncDataCallback.SyncResult(true,
									18, bean.getBillNo(),
									context.getString(R.string.transfer_sure_detail_success));
						}

					} else {
						saveErrorMsg(context.getString(R.string.transfer_uploadFail_box)
								+ errorMessage);
						Logger.i(TAG, "单明细确认==>同步失败(按箱操作)", errorMessage);
						syncDataCallback.SyncResult(false,
								11, bean.getBillNo(),
								errorMessage);
					}
				} else {
					saveErrorMsg(context.getString(R.string.transfer_uploadFail_box)
							+ errorMessage);
					Logger.i(TAG, "单明细确认==>同步失败(按箱操作)", errorMessage);
					syncDataCallback.SyncResult(false,
							11, bean.getBillNo(),
							errorMessage);
				}
			} catch (JSONException e) {
				// Parse and database errors report failure to the callback without writing an
				// error record.
				syncDataCallback.SyncResult(false, 11,
						bean.getBillNo(), e.getMessage());
				e.printStackTrace();
			} catch (SQLException e) {
				syncDataCallback.SyncResult(false, 11,
						bean.getBillNo(), e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks the whole bill as uploaded once its last page has been confirmed.
	 */
	private void updateUpLoadStatus(TransferBean bean) {
		if (bean != null) {
			bean.setIsupLoad(true);
			transferDao.update(bean);
		}
	}

	/**
	 * 开启RFID时, 生成单据的RFID确认数据并同步
	 * @param orderNo
	 */
	private void makeRfidConfirm(final String orderNo){
		// Does nothing when RFID is off. Otherwise a background task has both RFID stores build
		// confirm data for the order, and only then syncs the record data, in that order.
		if(ShopUtil.IsOpenRfid(context)){
			Task task=new Task(context){

				@Override
				public void doInBackground() {
					TransferRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
					RecordRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
					SyncManager.getInstance(context).syncRfidRecordData(orderNo);
				}

				@Override
				public void doInUI(Object obj, Integer what) {
				}
			};
			ThreadUtils.getInstance().execuse(task);
		}

	}

}
