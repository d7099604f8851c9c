/*
 * Moves stock-count bills between the local ORMLite database and the POS server: confirmed count
 * details are pushed up in batches, and pending count bills are pulled down page by page. Uploads
 * build their JSON payload on a ThreadUtils worker, then post through handler so the HTTP call
 * starts on the Looper thread. The response handler marks the sent detail ids as uploaded, then
 * either queues the next batch or moves the bill to CONFIRM_YES_UPLOAD. Downloads chain
 * themselves: each page response requests the next page. After the last pending page, void bills
 * are fetched the same way and matching local bills are deleted. Only then is the final success
 * reported. Results go to the single SyncDataCallback given at construction, and bill status
 * changes are also announced with a "sendBroadcast" intent that carries the bill.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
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
 * 盘点上传下载
 */
public class SyncInventoryData {
	private static final String TAG = SyncInventoryData.class.getSimpleName();
	// 每次上传400条
	public static final int LOAD_SIZE = 400;
	/**
	 * Kept for the object's whole life and used for preferences, string resources, DAO lookups and
	 * broadcasts.
	 */
	private Context context;
	/**
	 * This is the 1-based page of the pending-bill list. getOrderListHandler advances it and this
	 * class never resets it, so a later downloadData call on the same instance starts from the
	 * last page reached.
	 */
	private int pageNo = 1;
	/**
	 * Set to total / 100 using integer division. For example, a total of 250 gives 2, and paging
	 * continues while orderTotal >= pageNo, so pages 1, 2 and 3 are requested.
	 */
	private int orderTotal = 0;
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, and every upload
	 * request is posted through it. The object must therefore be constructed on a thread that has
	 * a Looper.
	 */
	private Handler handler = new Handler();
	private Dao<BillCheckstkDto, String> orderDao;
	private Dao<BillCheckstkDtlDto, String> billDao;
	/**
	 * Receives (success, code, key, message). Code 17 is passed only when a normal upload has just
	 * queued another batch for the same bill; every other call passes 0.
	 */
	private SyncDataCallback syncDataCallback;

	// 下载作废单的信息
	private int mZfOrderTotal = 0;
	/**
	 * Has its own counter so that void-bill paging starts at page 1 independently of pageNo. Like
	 * pageNo, this class never resets it.
	 */
	private int mZfPageNo = 1;

	/*
	 *@param context 前台页面传过来的值
	 *@param syncDataCallback 结果回调
	 *@description 给页面的类赋值
	 */
	public SyncInventoryData(Context context,
			SyncDataCallback syncDataCallback) {
		this.context = context;
		// Both DAOs are fetched once here, and every query, update and transaction in this class
		// goes through them.
		orderDao = DbManager.getInstance(context).getDao(BillCheckstkDto.class);
		billDao = DbManager.getInstance(context).getDao(BillCheckstkDtlDto.class);
		this.syncDataCallback = syncDataCallback;
	}
	/*
	 *@description 上传本地已确认的盘点单，并从后台下载待盘点单
	 */
	public void sync() {
		// uploadData only hands its work to a worker thread and returns at once. Upload and
		// download therefore run concurrently, and their callbacks can arrive in any order.
		uploadData(null);
		downloadData();
	}
	/*
	 *@description  下载数据并转换成格式
	 */
	public void downloadData() {
		// When offline, the failure is reported immediately and the paging chain never starts.
		if (NetUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			params.put("pageNo", pageNo);
			// The page size 100 must match the divisor used for orderTotal in getOrderListHandler;
			// otherwise the page count would be wrong.
			params.put("pageSize", 100);
			// Asks only for bills in STATUS_NO with machine check mode, which are the bills still
			// waiting to be counted on the device.
			params.put("status", BillCheckstkDto.STATUS_NO);
			params.put("checkMode", BillCheckstkDto.CHECK_MODE_MACHINE);

			String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
			// A missing shop number is only logged; the request is still sent with an empty value.
			if (TextUtils.isEmpty(shopNo)) {
				Logger.e(TAG, context.getString(R.string.shopNoisNull));
			}
			params.put("shopNo", shopNo);
			params.put("storeNo", PreferenceUtils.getPrefString(context, "storeNo", ""));
			String organTypeNo = PreferenceUtils.getPrefString(
					context.getApplicationContext(),
					"organTypeNo", "");
			if (TextUtils.isEmpty(organTypeNo)) {
				Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
			}
			params.put("organTypeNo", organTypeNo);
			// getOrderListHandler receives the response, stores the page, and calls back into this
			// method for the next page.
			AsyncHttpUtil.get(UrlConstants.getUrl(context,
					"mobile_pos/find_check_stk_list"), params, getOrderListHandler);
		} else {
			syncDataCallback.SyncResult(false, 0, null, context.getString(R.string.noNetwork));
		}
	}

	/**
	 * 作废单下载
	 */
	private void downloadZFData() {
		if (NetUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			params.put("pageNo", mZfPageNo);
			params.put("pageSize", 100);
			// STATUS_EXCLUDE selects the void bills. Their bill numbers are used only to delete
			// matching local bills.
			params.put("status", BillCheckstkDto.STATUS_EXCLUDE);
			params.put("checkMode", BillCheckstkDto.CHECK_MODE_MACHINE);

			String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
			if (TextUtils.isEmpty(shopNo)) {
				Logger.e(TAG, context.getString(R.string.shopNoisNull));
			}
			params.put("shopNo", shopNo);
			params.put("storeNo", PreferenceUtils.getPrefString(context, "storeNo", ""));
			String organTypeNo = PreferenceUtils.getPrefString(
					context.getApplicationContext(),
					"organTypeNo", "");
			if (TextUtils.isEmpty(organTypeNo)) {
				Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
			}
			params.put("organTypeNo", organTypeNo);
			// getZFOrderListHandler pages through this list and sends the final "download
			// finished" callback.
			AsyncHttpUtil.get(UrlConstants.getUrl(context,
					"mobile_pos/find_check_stk_list"), params,
					getZFOrderListHandler);
		} else {
			// Reaching this branch means the pending pages were already stored, but the void-bill
			// cleanup and the final success callback do not happen.
			syncDataCallback.SyncResult(false, 0, null, context.getString(R.string.noNetwork));
		}
	}
	/*
	 *@description 将页面录入的数据传给service(盘点结束上传用到)
	 *@param id 盘点单id，为空时上传全部
	 */
	public void uploadData(final String id) {
		// 本地数据库已确认盘点单查询
		ThreadUtils.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				// All queries and payload building run on the ThreadUtils worker. A null or empty
				// id selects every bill in CONFIRM_YES or CONFIRM_YES_LOADING. A non-empty id
				// narrows the query to one bill, which is how the response handlers ask for that
				// bill's next batch.
				try {
					//首先判断本地存储盘点明细数据是否全部上传完毕
					// 上传 已确认 已装载
					Where<BillCheckstkDto, String> where = orderDao
							.queryBuilder().where();
					where.eq("confirmFlag", BillCheckstkDto.CONFIRM_YES)
							.or().eq("confirmFlag",
									BillCheckstkDto.CONFIRM_YES_LOADING);
					List<BillCheckstkDto> checkStkList;
					if (!TextUtils.isEmpty(id)) {
						checkStkList = where.and().eq("id", id).query();
					} else {
						checkStkList = where.query();
					}
					// When no bill matches, nothing is sent and no callback is made.
					if (checkStkList != null && checkStkList.size() > 0) {
						// JSON数据
						String organTypeNo = PreferenceUtils.getPrefString(
								context.getApplicationContext(),
								"organTypeNo", "");
						BillCheckstkDtlDto billCheckstkDtlDto;
						for (int j = 0; j < checkStkList.size(); j++) {
							BillCheckstkDto billCheckstkDto = checkStkList.get(j);
							List<BillCheckstkDtlDto> billArray = InventoryDao
									.getInstance(context).getCheckDetailIDList(
											billCheckstkDto);
							// A bill without detail rows is skipped here: its status stays
							// unchanged and no callback is sent for it.
							if (billArray != null && billArray.size() > 0) {
								JSONArray checkArray = new JSONArray();
								try {
									int dtls = 0;
									int checkAgain = 0;
									checkAgain = billCheckstkDto
											.getCheckAgain();
									// A recheck bill resends every detail on every pass and
									// ignores the LOAD_SIZE cap.
									boolean isAgain = isCheckAgain(checkAgain);
									List<String> billIdList = new ArrayList<String>();
									for (int i = 0; i < billArray.size(); i++) {
										JSONObject json = new JSONObject();
										billCheckstkDtlDto = billArray.get(i);
										int isUpload = 0;
										// A null flag is set to 0 only on the in-memory object, so
										// the detail counts as not yet uploaded.
										if (billCheckstkDtlDto.getIsUpload() == null) {
											billCheckstkDtlDto.setIsUpload(0);
										}
										// 是否上传
										isUpload = billCheckstkDtlDto
												.getIsUpload();
										// Normal bills send only details whose flag is 0. Details
										// marked 1 by an earlier successful response are left out,
										// so each pass picks up where the previous batch ended.
										if (isAgain || isUpload == 0) {
											json.put("billNo",
													billCheckstkDtlDto
															.getBillCheckstkDto()
															.getBillNo());
											json.put("itemNo",
													billCheckstkDtlDto
															.getItemNo());
											json.put("itemName",
													billCheckstkDtlDto
															.getItemName());
											json.put("sizeNo",
													billCheckstkDtlDto
															.getSizeNo());
											json.put("realQty",
													billCheckstkDtlDto
															.getRealQty());
											json.put("itemCode",
													billCheckstkDtlDto
															.getItemCode());
											json.put("locationNo",
													billCheckstkDtlDto
															.getLocationNo());
											json.put("groupNo",
													billCheckstkDtlDto
															.getGroupNo());
											json.put("terminalNo",
													billCheckstkDtlDto
															.getTerminalNo());
											json.put("merchandiser",
													billCheckstkDtlDto
															.getMerchandiser());
											json.put("colorNo",
													billCheckstkDtlDto
															.getColorNo());
											json.put("colorName",
													billCheckstkDtlDto
															.getColorName());
											json.put("brandNo",
													billCheckstkDtlDto
															.getBrandNo());
											json.put("brandName",
													billCheckstkDtlDto
															.getBrandName());
											json.put("sizeKind",
													billCheckstkDtlDto
															.getSizeKind());
											json.put("categoryNo",
													billCheckstkDtlDto
															.getCategoryNo());
											json.put("organTypeNo",
													organTypeNo);
											json.put("id",
													billCheckstkDtlDto.getId());
											json.put("skuNo", billCheckstkDtlDto.getSkuNo());
											json.put("orderUnitName", billCheckstkDtlDto.getOrderUnitName());
											json.put("orderUnitNo", billCheckstkDtlDto.getOrderUnitNo());
											json.put("plateCode", billCheckstkDtlDto.getPlateCode());

											checkArray.put(json);
											// billIdList stays parallel to checkArray. These ids
											// are the rows the success handler marks as uploaded
											// once the server accepts the batch.
											billIdList.add(billCheckstkDtlDto
													.getId());
											dtls++;
										}
										// The loop stops as soon as 400 details are selected. For
										// example, 950 unsent details are sent as 400, then 400,
										// then 150; the 150 batch is smaller than the cap, so the
										// handler treats it as the last one.
										if (!isAgain && dtls >= LOAD_SIZE) {
											break;
										}
									}
									// 如果所有明细都已上传过，则这更新盘点单上传成功 如果是复盘则不处理
									if (!isAgain && billIdList != null
											&& billIdList.size() <= 0) {
										billCheckstkDto
												.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);
										orderDao.update(billCheckstkDto);
										Intent mIntent = new Intent(
												"sendBroadcast");
										mIntent.putExtra("BILL_NO",billCheckstkDto);
										context.sendBroadcast(mIntent);
										continue;
									}
									// 上传数据
									RequestParams params = new RequestParams();
									params.put("billNo",
											billCheckstkDto.getBillNo());
									// Both merchandiser and operatorUser come from the same
									// assistant_name preference.
									params.put("merchandiser", PreferenceUtils
											.getPrefString(context,
													"assistant_name", ""));
									params.put("operatorUser", PreferenceUtils
											.getPrefString(context,
													"assistant_name", ""));
									params.put("checkAgain",
											billCheckstkDto.getCheckAgain());
									params.put("organTypeNo", organTypeNo);
									// rfidFlag is 1 when RecordRfidDbManager reports any RFID
									// record for this bill number, and 0 otherwise.
									long rfidCount = RecordRfidDbManager.getInstance(
													context).queryBillHaveRfidData(
									    billCheckstkDto.getBillNo());
									if (rfidCount > 0) {
										params.put("rfidFlag", 1);
									} else {
										params.put("rfidFlag", 0);
									}
									params.put("operatorUserNo", PreferenceUtils
											.getPrefString(context, "assistant_no", ""));
									// strLstCheckAgain carries the distinct check-again keys of
									// the bill's details, as InventoryDao computes them.
									params.put("strLstCheckAgain", InventoryDao.getInstance(context)
											.getDistinctCheckAgainKeys(billCheckstkDto));
									params.put("strLstBillCheckstkDtlParamsDto",
											checkArray.toString());
									// A separate final reference is needed so the anonymous
									// Runnable below can capture the id list.
									final List<String> dArry = billIdList;
									// 请求以后，排队了获取主线程进行网络请求
									handler.post(new Runnable() {
										@Override
										public void run() {
											// Each bill gets its own UpLoadHandler because the
											// handler carries per-bill state. When one pass covers
											// several bills, their requests are in flight at the
											// same time.
											UpLoadHandler returnHandler = new UpLoadHandler();
											returnHandler.billCheckstkDto = billCheckstkDto;
											returnHandler.billArray = dArry;
											returnHandler.isCheckAgain = isAgain;
											AsyncHttpUtil.post(UrlConstants.getUrl(
															context,"mobile_pos/edit_check_stk"),
											    params, returnHandler);
										}
									});
								} catch (JSONException e) {
									// This catch sits inside the per-bill loop, so a JSON error
									// abandons only the current bill and the loop moves on to the
									// next one.
									Logger.e(TAG,"json组装出错");
									syncDataCallback.SyncResult(false, 0,null,"json error");
									e.printStackTrace();
								}
							}
						}
					}
				} catch (SQLException e) {
					// A SQLException from the bill query, a detail load or a status update ends
					// the whole pass, including bills not yet reached.
					Logger.e(TAG,"查询本地已确认盘点数据失败：" + e.getMessage());
					syncDataCallback.SyncResult(false, 0, null, "sql error");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 重传盘点单据明细
	 *
	 * @param billNo
	 */
	public void reloadData(final String billNo) {
		// An empty bill number does nothing and sends no callback.
		if (!TextUtils.isEmpty(billNo)) {
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					try {
						QueryBuilder<BillCheckstkDto, String> builder = orderDao.queryBuilder();
						// Only a bill in CONFIRM_YES_RELOAD with this bill number qualifies. If
						// none exists, the task ends silently.
						builder.where().eq("confirmFlag", BillCheckstkDto.CONFIRM_YES_RELOAD).and().eq("billNo", billNo);
						BillCheckstkDto billCheckstkDto = builder.queryForFirst();
						if (billCheckstkDto != null) {
							String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
							List<BillCheckstkDtlDto> billArray = InventoryDao.getInstance(context).getCheckDetailIDList(billCheckstkDto);
							JSONArray checkArray = new JSONArray();
							try {
								int count = 0;
								int checkAgain = billCheckstkDto.getCheckAgain();
								boolean isAgain = isCheckAgain(checkAgain);
								List<String> billIdList = new ArrayList<String>();
								for (int i = 0; i < billArray.size(); i++) {
									JSONObject json = new JSONObject();
									BillCheckstkDtlDto billCheckstkDtlDto = billArray.get(i);
									boolean isUpload = false;
									// Here a detail counts as uploaded only when its flag is
									// exactly 1; null or any other value is sent again. The
									// in-memory object is not modified.
									if (billCheckstkDtlDto.getIsUpload() != null && billCheckstkDtlDto.getIsUpload() == 1) {
										isUpload = true;
									}
									if (isAgain || !isUpload) {
										json.put("billNo", billCheckstkDtlDto.getBillCheckstkDto().getBillNo());
										json.put("itemNo", billCheckstkDtlDto.getItemNo());
										json.put("itemName", billCheckstkDtlDto.getItemName());
										json.put("sizeNo", billCheckstkDtlDto.getSizeNo());
										json.put("realQty", billCheckstkDtlDto.getRealQty());
										json.put("itemCode", billCheckstkDtlDto.getItemCode());
										json.put("locationNo", billCheckstkDtlDto.getLocationNo());
										json.put("groupNo", billCheckstkDtlDto.getGroupNo());
										json.put("terminalNo", billCheckstkDtlDto.getTerminalNo());
										json.put("merchandiser", billCheckstkDtlDto.getMerchandiser());
										json.put("colorNo", billCheckstkDtlDto.getColorNo());
										json.put("colorName", billCheckstkDtlDto.getColorName());
										json.put("brandNo", billCheckstkDtlDto.getBrandNo());
										json.put("brandName", billCheckstkDtlDto.getBrandName());
										json.put("sizeKind", billCheckstkDtlDto.getSizeKind());
										json.put("categoryNo", billCheckstkDtlDto.getCategoryNo());
										json.put("organTypeNo", organTypeNo);
										json.put("id", billCheckstkDtlDto.getId());
										json.put("skuNo", billCheckstkDtlDto.getSkuNo());
										json.put("orderUnitName", billCheckstkDtlDto.getOrderUnitName());
										json.put("orderUnitNo", billCheckstkDtlDto.getOrderUnitNo());
										json.put("plateCode", billCheckstkDtlDto.getPlateCode());

										checkArray.put(json);
										billIdList.add(billCheckstkDtlDto.getId());
										count++;
									}
									// Uses the same 400 cap as uploadData, so the handler's size
									// check decides whether another reload pass follows.
									if (!isAgain && count >= LOAD_SIZE) {
										break;
									}
								}
								// 如果所有明细都已上传过，则这更新盘点单上传成功 如果是复盘则不处理
								if (!isAgain && billIdList != null && billIdList.size() <= 0) {
									billCheckstkDto.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);
									orderDao.update(billCheckstkDto);
									reloadData(billCheckstkDto.getBillNo());
									syncDataCallback.SyncResult(true,0,"isFromThread","没有未上传明细:billNo=" + billCheckstkDto.getBillNo());
									return;
								}
								// 上传数据
								RequestParams params = new RequestParams();
								params.put("billNo", billCheckstkDto.getBillNo());
								params.put("merchandiser",
										PreferenceUtils.getPrefString(context,
												"assistant_name", ""));
								params.put("operatorUser",
										PreferenceUtils.getPrefString(context,
												"assistant_name", ""));
								params.put("checkAgain",
										billCheckstkDto.getCheckAgain());
								params.put("organTypeNo", organTypeNo);
								long rfidCount = RecordRfidDbManager.getInstance(context).queryBillHaveRfidData(billCheckstkDto.getBillNo());
								if (rfidCount > 0) {
									params.put("rfidFlag", 1);
								} else {
									params.put("rfidFlag", 0);
								}
								params.put("operatorUserNo", PreferenceUtils.getPrefString(context, "assistant_no", ""));
								params.put("strLstCheckAgain", InventoryDao.getInstance(context).getDistinctCheckAgainKeys(billCheckstkDto));
								params.put("strLstBillCheckstkDtlParamsDto", checkArray.toString());
								// 请求以后，排队了获取主线程进行网络请求
								handler.post(new Runnable() {
									@Override
									public void run() {
										UpLoadHandler returnHandler = new UpLoadHandler();
										returnHandler.billCheckstkDto = billCheckstkDto;
										returnHandler.billArray = billIdList;
										returnHandler.isCheckAgain = isAgain;
										// isReload makes UpLoadHandler continue through reloadData
										// instead of uploadData, so the next batch is again looked
										// up by CONFIRM_YES_RELOAD.
										returnHandler.isReload = true;
										AsyncHttpUtil.post(UrlConstants.getUrl(context,"mobile_pos/edit_check_stk"),
										    params,returnHandler);
									}
								});
							} catch (JSONException e) {
								Logger.e(TAG, "json组装出错");
								syncDataCallback.SyncResult(false, 0, null, "json error");
								e.printStackTrace();
							}
						}
					} catch (SQLException e) {
						// SQL errors from the bill query, the detail load or the status update all
						// end here with a single failure callback.
						Logger.e(TAG, "查询本地重传盘点数据失败：" + e.getMessage());
						syncDataCallback.SyncResult(false, 0, null, "sql error");
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 复核盘点单判定
	 *
	 * @param checkAgain
	 * @return 是否复核盘点单
	 */
	private boolean isCheckAgain(int checkAgain) {
		// Check-again values 1, 2 and 3 mark a recheck; 0 or any other value is a normal count.
		// For example, 2 makes the callers send every detail in one request with no cap.
		return (checkAgain == 1) || (checkAgain == 2) ||
				(checkAgain == 3);
	}

	/**
	 * 复盘数据全部重传
	 * 
	 * @param billNo
	 */
	public void reloadInventoryData(final String billNo) {
		// Resends one bill's details. Unlike reloadData, the bill is looked up by CONFIRM_YES or
		// CONFIRM_YES_LOADING, and the response goes to reloadInventoryHandler.
		if (!TextUtils.isEmpty(billNo)) {
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					try {
						QueryBuilder<BillCheckstkDto, String> builder = orderDao.queryBuilder();
						builder.where().in("confirmFlag", BillCheckstkDto.CONFIRM_YES, BillCheckstkDto.CONFIRM_YES_LOADING)
						.and().eq("billNo", billNo);
						BillCheckstkDto bill = builder.queryForFirst();
						// No matching bill ends the task without a callback.
						if (bill == null) {
							return;
						}
						// JSON数据
						String organTypeNo = PreferenceUtils.getPrefString(
								context.getApplicationContext(),
								"organTypeNo", "");
						BillCheckstkDtlDto billCheckstkDtlDto;
						BillCheckstkDto billCheckstkDto = bill;
						List<BillCheckstkDtlDto> billArray = InventoryDao
								.getInstance(context).getCheckDetailIDList(
										billCheckstkDto);
						JSONArray checkArray = new JSONArray();
						try {
							int count = 0;
							int checkAgain = 0;
							checkAgain = billCheckstkDto.getCheckAgain();
							boolean isAgain = isCheckAgain(checkAgain);
							List<String> billIdList = new ArrayList<String>();
							for (int i = 0; i < billArray.size(); i++) {
								JSONObject json = new JSONObject();
								billCheckstkDtlDto = billArray.get(i);
								// A null upload flag is set to 0 in memory only, so the detail is
								// selected as unsent below.
								if (billCheckstkDtlDto.getIsUpload() == null) {
									billCheckstkDtlDto.setIsUpload(0);
								}
								// 是否上传
								int isUpload = billCheckstkDtlDto.getIsUpload();
								if (isAgain || isUpload == 0) {
									json.put("billNo",
											billCheckstkDtlDto
													.getBillCheckstkDto()
													.getBillNo());
									json.put("itemNo",
											billCheckstkDtlDto.getItemNo());
									json.put("itemName",
											billCheckstkDtlDto.getItemName());
									json.put("sizeNo",
											billCheckstkDtlDto.getSizeNo());
									json.put("realQty",
											billCheckstkDtlDto.getRealQty());
									json.put("itemCode",
											billCheckstkDtlDto.getItemCode());
									json.put("locationNo",
											billCheckstkDtlDto
													.getLocationNo());
									json.put("groupNo",
											billCheckstkDtlDto.getGroupNo());
									json.put("terminalNo",
											billCheckstkDtlDto
													.getTerminalNo());
									json.put("merchandiser",
											billCheckstkDtlDto
													.getMerchandiser());
									json.put("colorNo",
											billCheckstkDtlDto.getColorNo());
									json.put("colorName",
											billCheckstkDtlDto.getColorName());
									json.put("brandNo",
											billCheckstkDtlDto.getBrandNo());
									json.put("brandName",
											billCheckstkDtlDto.getBrandName());
									json.put("sizeKind",
											billCheckstkDtlDto.getSizeKind());
									json.put("categoryNo",
											billCheckstkDtlDto
													.getCategoryNo());
									json.put("organTypeNo", organTypeNo);
									json.put("id", billCheckstkDtlDto.getId());
									json.put("skuNo", billCheckstkDtlDto.getSkuNo());
									json.put("orderUnitName", billCheckstkDtlDto.getOrderUnitName());
									json.put("orderUnitNo", billCheckstkDtlDto.getOrderUnitNo());
									json.put("plateCode", billCheckstkDtlDto.getPlateCode());

									checkArray.put(json);
									billIdList.add(billCheckstkDtlDto.getId());
									count++;
								}
								// Normal bills stop at 400 details per request; recheck bills send
								// all of their details in one request.
								if (!isAgain && count >= LOAD_SIZE) {
									break;
								}
							}
							// 如果所有明细都已上传过，则这更新盘点单上传成功 如果是复盘则不处理
							if (!isAgain && billIdList != null
									&& billIdList.size() <= 0) {
								billCheckstkDto
										.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);
								orderDao.update(billCheckstkDto);
								reloadInventoryData(billCheckstkDto.getBillNo());
								syncDataCallback.SyncResult(true,0,
										"isFromThread",
										"没有未上传明细:billNo="+ billCheckstkDto.getBillNo());
								return;
							}
							// 上传数据
							RequestParams params = new RequestParams();
							params.put("billNo",
									billCheckstkDto.getBillNo());
							params.put("merchandiser", PreferenceUtils
									.getPrefString(context,
											"assistant_name", ""));
							params.put("operatorUser", PreferenceUtils
									.getPrefString(context,
											"assistant_name", ""));
							params.put("checkAgain",
									billCheckstkDto.getCheckAgain());
							params.put("organTypeNo", organTypeNo);
							long rfidCount = RecordRfidDbManager.getInstance(
											context).queryBillHaveRfidData(
									billCheckstkDto.getBillNo());
							if (rfidCount > 0) {
								params.put("rfidFlag", 1);
							} else {
								params.put("rfidFlag", 0);
							}
							params.put("operatorUserNo", PreferenceUtils
									.getPrefString(context,
											"assistant_no", ""));
							params.put("strLstCheckAgain",InventoryDao.getInstance(context)
									.getDistinctCheckAgainKeys(billCheckstkDto));
							params.put("strLstBillCheckstkDtlParamsDto",
									checkArray.toString());
							final List<String> dArry = billIdList;
							// 请求以后，排队了获取主线程进行网络请求
							handler.post(new Runnable() {
								@Override
								public void run() {
									// reloadInventoryHandler with isReload set continues through
									// reloadInventoryData, so later batches use the same lookup.
									reloadInventoryHandler returnHandler = new reloadInventoryHandler();
									returnHandler.billCheckstkDto = billCheckstkDto;
									returnHandler.billArray = dArry;
									returnHandler.isCheckAgain = isAgain;
									returnHandler.isReload = true;
									AsyncHttpUtil.post(UrlConstants.getUrl(
													context,"mobile_pos/edit_check_stk"),
									    params, returnHandler);
								}
							});
						} catch (JSONException e) {
							Logger.e(TAG, "json组装出错");
							syncDataCallback.SyncResult(false, 0, null,
									"json error");
							e.printStackTrace();
						}
					} catch (SQLException e) {
						Logger.e(TAG, "查询本地重传盘点数据失败：" + e.getMessage());
						syncDataCallback.SyncResult(false, 0, null,
								"sql error");
						e.printStackTrace();
					}

				}
			});
		}
	}

	// 开启RFID且盘点单没有明细时，生成RFID盘点记录并上传
	private void makeRfidConfirm(final BillCheckstkDto bill) {
		// Runs only when RFID is switched on for the shop.
		if (ShopUtil.IsOpenRfid(context)) {
			// 判断活盘单，明细是否为空
			long detailCount = 0;
			// If the count query throws, detailCount stays 0, so the bill is treated as having no
			// details and the RFID step still runs.
			try {
				detailCount = InventoryDao.getInstance(context)
						.getCheckDetailIDCount(bill);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (detailCount <= 0) {
				// The work runs in the Task's background step. doInUI is empty, so the caller gets
				// no result or callback from this step.
				ThreadUtils.getInstance().execuse(new Task(context) {

					@Override
					public void doInBackground() {
						//盘点单生成盘点记录，并提交到服务器统计
						RecordRfidDbManager.getInstance(context).makeDtoToConfirm(
								bill.getBillNo());
						SyncManager.getInstance(context).syncRfidRecordData(
								bill.getBillNo());
					}

					@Override
					public void doInUI(Object result, Integer what) {
					}
				});
			}
		}
	}

	/**
	 * 盘点回调
	 *
	 */
	private class UpLoadHttpListener implements HttpListener<JSONObject> {
		/**
		 * The creator fills these fields before handing the listener to a request. The bill
		 * supplies the key for callbacks and error rows, and billArray lists the detail ids sent
		 * in the batch.
		 */
		public BillCheckstkDto billCheckstkDto;
		public List<String> billArray;
		/**
		 * Holds the error row most recently loaded or created by saveErrorMsg.
		 */
		NetErrorMsgBean errorMsgBean = null;

		public boolean isCheckAgain;
		public boolean isReload;

		/**
		 * 保存错误信息
		 *
		 * @param errMsg
		 *            错误要保存的字段内容
		 */
		private void saveErrorMsg(String errMsg) {
			// Keeps one error row per bill number. The first failure inserts a row with count 1
			// and identical first and last messages. Each later failure updates the last message,
			// the time and the modifying user, and adds 1 to the count. For example, three
			// failures leave count 3 with the first message unchanged.
			if (billCheckstkDto != null) {
				String user = PreferenceUtils.getPrefString(context,
						"assistant_name", "");
				errorMsgBean = NetErrorMsgDao.getInstance(
						context.getApplicationContext()).getByBillNo(
								billCheckstkDto.getBillNo());
				long time = System.currentTimeMillis();
				Logger.e(TAG, billCheckstkDto.getBillNo());
				if (errorMsgBean == null) {
					errorMsgBean = new NetErrorMsgBean();
					errorMsgBean.setBillNo(billCheckstkDto.getBillNo());
					errorMsgBean.setMessageFirst(errMsg);
					errorMsgBean.setMessageLast(errMsg);
					errorMsgBean.setConnectCount(1);
					errorMsgBean.setCreateUser(user);
					errorMsgBean.setCreateTime(time);
					errorMsgBean.setModifiTime(time);
					errorMsgBean.setModuleName(context
							.getString(R.string.shopInventory));
					NetErrorMsgDao.getInstance(context.getApplicationContext())
					.insert(errorMsgBean);
				} else {
					errorMsgBean.setMessageLast(errMsg);
					errorMsgBean.setModifiTime(time);
					errorMsgBean.setConnectCount(errorMsgBean
							.getConnectCount() + 1);
					errorMsgBean.setModifiUser(user);
					NetErrorMsgDao
					.getInstance(context.getApplicationContext())
					.update(errorMsgBean);
				}
			}
		}

		/**
		 * 通讯失败回调
		 *
		 * @param errMsg
		 */
		@Override
		public void fail(String errMsg) {
			Logger.e(TAG, "盘点确认失败:" + errMsg);
			saveErrorMsg(context.getString(R.string.sureInventoryFail) + errMsg);
			// The callback key is the bill number followed by the check-again id, so several
			// passes over one bill can be told apart.
			syncDataCallback.SyncResult(false, 0, billCheckstkDto.getBillNo()
					+ billCheckstkDto.getCheckAgainId(),
					context.getString(R.string.sureInventoryFail_inerror));
		}

		/**
		 * 通讯成功回调，判断返回结果
		 *
		 * @param jsonobject
		 */
		@Override
		public void success(JSONObject jsonobject) {
			Logger.i(TAG, "UpLoadHandler:" + jsonobject.toString());
			// Only a boolean true in "data" counts as accepted. A missing or non-boolean value
			// reads as false and takes the failure branch.
			boolean bool = jsonobject.optBoolean("data", false);
			if (bool) {
				if (billArray != null) {
					try {
						// Auto-commit is turned off so all ids in the batch are marked in one
						// transaction. A SQLException rolls back every mark in it.
						DbManager.setAutoCommit(billDao, false);
						for (int i = 0; i < billArray.size(); i++) {
							BillCheckstkDtlDto dto = billDao.queryBuilder()
									.where()
									.eq("id", billArray.get(i))
									.queryForFirst();
							dto.setIsUpload(1);
							billDao.update(dto);
						}
						DbManager.commit(billDao, null);
					} catch (SQLException e) {
						e.printStackTrace();
						DbManager.rollBack(billDao, null);
					}
					// 盘点单未全部上传完
					if (!isCheckAgain && billArray.size() >= LOAD_SIZE) {
						if (this.isReload) {
							reloadData(billCheckstkDto.getBillNo());
						} else {
							uploadData(billCheckstkDto.getId());
							// The broadcast fires only while the bill is still CONFIRM_YES, which
							// is the first batch. The flag is set to LOADING right after, so later
							// batches do not broadcast again.
							if (billCheckstkDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES) {
								Intent mIntent = new Intent("sendBroadcast");
								mIntent.putExtra("BILL_NO", billCheckstkDto);
								context.sendBroadcast(mIntent);
							}
							try {
								// CONFIRM_YES_LOADING keeps the bill inside uploadData's query, so
								// the follow-up pass can still find it.
								billCheckstkDto
								.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_LOADING);
								orderDao.update(billCheckstkDto);
								syncDataCallback.SyncResult(true, 17,
									billCheckstkDto.getBillNo()
											+ billCheckstkDto.getCheckAgainId(),
									context.getString(R.string.sureInventoryFail)
											+ "billNo="
											+ billCheckstkDto.getBillNo());
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					} else {
						// A batch smaller than the cap, or any recheck response, completes the
						// bill.
						Logger.e(TAG, "盘点确认成功:billNo="+ billCheckstkDto.getBillNo());
						// 完成 更新盘点单状态
						try {
							// 更新盘点单状态
							billCheckstkDto
									.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);
							orderDao.update(billCheckstkDto);
							if (this.isReload) {
								reloadData(billCheckstkDto
										.getBillNo());
							}
							Intent mIntent = new Intent("sendBroadcast");
							mIntent.putExtra("BILL_NO", billCheckstkDto);
							context.sendBroadcast(mIntent);
							syncDataCallback.SyncResult(true,0,
				    			  billCheckstkDto.getBillNo()
									+ billCheckstkDto.getCheckAgainId(),
							    context.getString(R.string.sureInventorySuccess)
									+ billCheckstkDto.getBillNo());
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				//盘点上传失败,记录错误信息
				String errorMessage = jsonobject.optString("errorMessage");
				// The converted text is used only for the log and the saved error row; the
				// callback receives the unconverted server message.
				if(MD5Util.isTW(context)){
					errorMessage = MD5Util.JChineseConvertor(errorMessage);
				}
				Logger.e(TAG, "盘点确认失败:billNo="+ billCheckstkDto.getBillNo() + "; errorMsg:"+ errorMessage);
				saveErrorMsg(context.getString(R.string.sureInventoryFail)
						+ "billNo=" + billCheckstkDto.getBillNo()
						+ "; errorMsg:" + errorMessage);
				syncDataCallback.SyncResult(false, 0, billCheckstkDto.getBillNo()
						+ billCheckstkDto.getCheckAgainId(), jsonobject.optString("errorMessage"));
			}
		}
	}

	/**
	 * 盘点回调使用的返回数据
	 *
	 */
	private class UpLoadHandler extends AsyncHttpUtil.JsonHttpHandler {
		/**
		 * Each request gets a fresh instance of this handler, filled by uploadData or reloadData
		 * before the POST is made.
		 */
		public BillCheckstkDto billCheckstkDto;
		public List<String> billArray;
		NetErrorMsgBean errorMsgBean = null;

		public boolean isCheckAgain;
		public boolean isReload;

		/**
		 * 保存错误信息
		 *
		 * @param errMsg
		 *            错误要保存的字段内容
		 */
		private void saveErrorMsg(String errMsg) {
			// Uses the same one-row-per-bill scheme as UpLoadHttpListener: the first failure
			// inserts a row, and each later failure updates the last message and adds 1 to the
			// count.
			if (billCheckstkDto != null) {
				String user = PreferenceUtils.getPrefString(context,
						"assistant_name", "");
				errorMsgBean = NetErrorMsgDao.getInstance(
						context.getApplicationContext()).getByBillNo(
						billCheckstkDto.getBillNo());
				long time = System.currentTimeMillis();
				Logger.e(TAG, billCheckstkDto.getBillNo());
				if (errorMsgBean == null) {
					errorMsgBean = new NetErrorMsgBean();
					errorMsgBean.setBillNo(billCheckstkDto.getBillNo());
					errorMsgBean.setMessageFirst(errMsg);
					errorMsgBean.setMessageLast(errMsg);
					errorMsgBean.setConnectCount(1);
					errorMsgBean.setCreateUser(user);
					errorMsgBean.setCreateTime(time);
					errorMsgBean.setModifiTime(time);
					errorMsgBean.setModuleName(context
							.getString(R.string.shopInventory));
					NetErrorMsgDao.getInstance(context.getApplicationContext())
							.insert(errorMsgBean);
				} else {
					errorMsgBean.setMessageLast(errMsg);
					errorMsgBean.setModifiTime(time);
					errorMsgBean.setConnectCount(errorMsgBean
							.getConnectCount() + 1);
					errorMsgBean.setModifiUser(user);
					NetErrorMsgDao
							.getInstance(context.getApplicationContext())
							.update(errorMsgBean);
				}
			}
		}

		/**
		 * 通讯失败回调
		 *
		 * @param error
		 */
		@Override
		public void fail(Throwable error) {
			// Called for transport-level errors. The bill's status and detail flags are left
			// untouched, so a later uploadData pass selects the same details again.
			Logger.e(TAG, "盘点确认失败:" + error.getMessage());
			saveErrorMsg(context.getString(R.string.sureInventoryFail)
					+ error.getMessage());
			syncDataCallback.SyncResult(false, 0, billCheckstkDto.getBillNo()
					+ billCheckstkDto.getCheckAgainId(),
					context.getString(R.string.sureInventoryFail_inerror));
		}

		@Override
		public void success(JSONArray jsonarray) {
		}

		/**
		 * 通讯成功回调，判断返回结果
		 *
		 * @param jsonobject
		 */
		@Override
		public void success(JSONObject jsonobject) {
			Logger.i(TAG, "UpLoadHandler:" + jsonobject.toString());
			boolean bool = jsonobject.optBoolean("data", false);
			if (bool) {
				// A success response without an id list is reported as a failure, and nothing in
				// the database is changed.
				if (billArray == null) {
					syncDataCallback.SyncResult(false, 0,
							billCheckstkDto.getBillNo()
									+ billCheckstkDto.getCheckAgainId(),
							context.getString(R.string.sureInventoryFail_error));
				} else {
					try {
						// All detail flags in the batch are set to 1 within one transaction, and
						// rolled back together on a SQLException.
						DbManager.setAutoCommit(billDao, false);
						for (int i = 0; i < billArray.size(); i++) {
							BillCheckstkDtlDto dto = billDao.queryBuilder()
									.where().eq("id", billArray.get(i))
									.queryForFirst();
							dto.setIsUpload(1);
							billDao.update(dto);
						}
						DbManager.commit(billDao, null);
					} catch (SQLException e) {
						e.printStackTrace();
						DbManager.rollBack(billDao, null);
					}
					// 盘点单未全部上传完
					if (!isCheckAgain && billArray.size() >= LOAD_SIZE) {
						if (this.isReload) {
							// On the reload path, the bill keeps CONFIRM_YES_RELOAD, so reloadData
							// finds it again for the next batch. Each batch is reported with code
							// 0.
							reloadData(billCheckstkDto.getBillNo());
							syncDataCallback.SyncResult(true,0,
									billCheckstkDto.getBillNo()
											+ billCheckstkDto.getCheckAgainId(),
									context.getString(R.string.sureInventorySuccess)
											+ billCheckstkDto.getBillNo());
						} else {
							// The next pass is queued on the worker before the flag update below
							// runs here on the handler thread.
							uploadData(billCheckstkDto.getId());
							if (billCheckstkDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES) {
								Intent mIntent = new Intent("sendBroadcast");
								mIntent.putExtra("BILL_NO", billCheckstkDto);
								context.sendBroadcast(mIntent);
							}
							try {
								billCheckstkDto
								.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_LOADING);
								orderDao.update(billCheckstkDto);

								//盘点单生成盘点记录，并提交到服务器统计
								makeRfidConfirm(billCheckstkDto);

								syncDataCallback.SyncResult(true, 17,
										billCheckstkDto.getBillNo()
												+ billCheckstkDto.getCheckAgainId(),
										context.getString(R.string.sureInventorySuccess)
												+ billCheckstkDto.getBillNo());
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					} else {
						Logger.e(TAG, "盘点确认成功:billNo="+ billCheckstkDto.getBillNo());
						// 完成 更新盘点单状态
						try {
							// 更新盘点单状态
							billCheckstkDto
									.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);
							orderDao.update(billCheckstkDto);
							// On the reload path, the bill was just set to CONFIRM_YES_UPLOAD, so
							// this reloadData query (which needs CONFIRM_YES_RELOAD) finds
							// nothing.
							if (this.isReload) {
								reloadData(billCheckstkDto
										.getBillNo());
							}
							Intent mIntent = new Intent("sendBroadcast");
							mIntent.putExtra("BILL_NO", billCheckstkDto);
							context.sendBroadcast(mIntent);
							// The bill's completion also triggers the RFID record step when RFID
							// is on and the bill has no details.
							makeRfidConfirm(billCheckstkDto);
							syncDataCallback.SyncResult(true,0,
				    			  billCheckstkDto.getBillNo()
									+ billCheckstkDto.getCheckAgainId(),
							context.getString(R.string.sureInventorySuccess)
									+ billCheckstkDto.getBillNo());
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				//盘点上传失败,记录错误信息
				String errorMessage = jsonobject.optString("errorMessage");
				// The conversion applies only to the logged and stored message; the callback below
				// reads the raw "errorMessage" again.
				if(MD5Util.isTW(context)){
					errorMessage = MD5Util.JChineseConvertor(errorMessage);
				}
				Logger.e(TAG, "盘点确认失败:billNo="+ billCheckstkDto.getBillNo()+ "; errorMsg:"+ errorMessage);
				saveErrorMsg(context.getString(R.string.sureInventoryFail)
						+ "billNo=" + billCheckstkDto.getBillNo()
						+ "; errorMsg:" + errorMessage);
				syncDataCallback.SyncResult(false, 0, billCheckstkDto.getBillNo()
						+ billCheckstkDto.getCheckAgainId(),
					jsonobject.optString("errorMessage"));
			}
		}

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}
	}

	/**
	 * 盘点单列表异步请求返回
	 */
	private AsyncHttpUtil.JsonHttpHandler getOrderListHandler = new AsyncHttpUtil.JsonHttpHandler() {
		@Override
		public void success(JSONArray jsonarray) {
		}

		@Override
		public void success(JSONObject jsonobject) {
			// The whole response is logged before parsing.
			Logger.i(TAG, jsonobject.toString());
			final JSONObject json = jsonobject;
			// Parsing and database writes move to the worker thread, and the next page request is
			// also started from there.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					ResultVo<PagingDto<BillCheckstkDto>> resultVo = new ResultVo<PagingDto<BillCheckstkDto>>();
					Gson gson = new Gson();
					// Gson maps the response into ResultVo<PagingDto<BillCheckstkDto>> through a
					// TypeToken, which keeps the nested generic types.
					resultVo = gson.fromJson(json.toString(),new TypeToken<ResultVo<PagingDto<BillCheckstkDto>>>() {}.getType());
					PagingDto<BillCheckstkDto> pagingDto = resultVo.getData();
					// When "data" is absent, orderTotal keeps its previous value and only the
					// paging decision below runs.
					List<BillCheckstkDto> newList = null;
					if (pagingDto != null) {
						newList = pagingDto.getList();
						orderTotal = pagingDto.getTotal() / 100;
					}
					// 处理数据
					if (newList != null && newList.size() > 0) {

						for (BillCheckstkDto billCheckstkDto : newList) {
							BillCheckstkDto entity = null;
							try {
								// 判断盘点单是否存在
								entity = orderDao.queryBuilder().where().eq("billNo", billCheckstkDto.getBillNo()).queryForFirst();
							} catch (SQLException e) {
								e.printStackTrace();
							}
							// A bill not yet stored is inserted in its own transaction, with its
							// counted quantity reset to 0. A failure rolls back only that bill,
							// reports it, and the loop continues with the next bill.
							if (entity == null) {
								// 新增盘点单数据
								DbManager.setAutoCommit(orderDao, false);
								try {
									// 设置实盘数量
									billCheckstkDto.setRealTotalQtys(0);
									// 添加盘点单数据
									orderDao.createIfNotExists(billCheckstkDto);
									DbManager.commit(orderDao, null);
								} catch (SQLException e) {
									Logger.e("写入盘点单数据到数据库失败");
									DbManager.rollBack(orderDao, null);
									syncDataCallback.SyncResult(false, 0,null,
											"待盘点单写入数据库失败:billNo="
													+ billCheckstkDto.getBillNo());
									e.printStackTrace();
								}
							} else {
								// An existing local bill is otherwise left untouched, so counts
								// already entered on the device survive a re-download. Only a
								// missing brand is filled from the server copy.
								String brandNo = billCheckstkDto.getBrandNo();
								// 查询出来的品牌编号不为空，而本地库中的品牌编号为空时，刷新本地库中的品牌编号、品牌名称
								if (brandNo != null&& entity.getBrandNo() == null) {
									try {
										entity.setBrandNo(brandNo);
										entity.setBrandName(billCheckstkDto.getBrandName());
										orderDao.update(entity);
									} catch (SQLException e) {e.printStackTrace();}
								}
							}
						}
					}
					// For example, with orderTotal 2, the calls for pages 1 and 2 each request the
					// next page, and the call for page 3 switches to the void list.
					if (orderTotal >= pageNo) {
						pageNo++;
						downloadData();
					} else {
						// 下载完最后一页数据，下载作废单的信息
						try {
							// Pauses the worker thread for 500 ms before the void-bill list is
							// requested.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						downloadZFData();
					}
				}
			});
		}

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}

		@Override
		public void fail(Throwable error) {
			// A failed page stops the chain: later pages, the void-bill cleanup and the final
			// success callback are not reached.
			Logger.e(TAG, "同步盘点单列表失败" + error.getMessage());
			syncDataCallback.SyncResult(false, 0, null,
					context.getString(R.string.syncInventoryListFail)
							+ error.getMessage());
		}
	};

	/**
	 * 盘点单作废单列表异步请求返回
	 */
	private AsyncHttpUtil.JsonHttpHandler getZFOrderListHandler = new AsyncHttpUtil.JsonHttpHandler() {
		@Override
		public void success(JSONArray jsonarray) {
		}

		@Override
		public void success(JSONObject jsonobject) {
			// The response is parsed on the worker thread in the same way as the pending list.
			final JSONObject json = jsonobject;
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					ResultVo<PagingDto<BillCheckstkDto>> resultVo = new ResultVo<PagingDto<BillCheckstkDto>>();
					Gson gson = new Gson();
					resultVo = gson.fromJson(json.toString(),
							new TypeToken<ResultVo<PagingDto<BillCheckstkDto>>>() {
							}.getType());
					PagingDto<BillCheckstkDto> pagingDto = resultVo.getData();
					List<BillCheckstkDto> newList = null;
					if (pagingDto != null) {
						newList = pagingDto.getList();
						// Uses integer division like orderTotal, so a total of 150 gives 1, and
						// pages 1 and 2 are requested.
						mZfOrderTotal = pagingDto.getTotal() / 100;
					}
					// 处理数据
					if (newList != null && newList.size() > 0) {
						// The deletions for a whole page share one transaction. A SQLException
						// rolls back the page and reports a failure, but paging still continues
						// afterwards.
						DbManager.setAutoCommit(orderDao, false);
						try {
							for (BillCheckstkDto billCheckstkDto : newList) {
								BillCheckstkDto entity = null;
								try {
									// 判断盘点单是否存在
									entity = orderDao.queryBuilder().where()
											.eq("billNo", billCheckstkDto.getBillNo()).queryForFirst();
								} catch (SQLException e) {
									e.printStackTrace();
								}
								// Only void bills that already exist locally are removed; void
								// bill numbers unknown to this device are ignored.
								if (entity != null) {
									Logger.d(TAG, "待盘点列表："+ entity.getBillNo() + " 是作废单");
									// 作废单 是之前我们查询到的 则清空其数据
									DeleteBuilder<BillCheckstkDto, String> deleteBuilder = orderDao.deleteBuilder();
									// Deletes bill rows by bill number through the bill DAO only.
									deleteBuilder.where().eq("billNo",entity.getBillNo());
									deleteBuilder.delete();
								}
							}
							DbManager.commit(orderDao, null);
						} catch (SQLException e) {
							e.printStackTrace();
							DbManager.rollBack(orderDao, null);
							syncDataCallback.SyncResult(false, 0, null, "待盘点单列表过滤作废单写入数据库失败");
						}
					}
					if (mZfOrderTotal >= mZfPageNo) {
						mZfPageNo++;
						downloadZFData();
					} else {
						// 下载完数据
						try {
							// Pauses the worker thread for 2 seconds, then sends the single
							// success callback that ends the download chain.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						syncDataCallback.SyncResult(true, 0, null, "同步待盘点单结束");
					}
				}
			});
		}

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}

		@Override
		public void fail(Throwable error) {
			// A failed void page ends the chain without the final success callback.
			Logger.e(TAG, "同步盘点单列表失败" + error.getMessage());
			syncDataCallback.SyncResult(false, 0, null,
					context.getString(R.string.syncInventoryListFail)
							+ error.getMessage());
		}
	};

	/**
	 * 复盘数据重传回调
	 */
	private class reloadInventoryHandler extends AsyncHttpUtil.JsonHttpHandler {
		/**
		 * Filled by reloadInventoryData before the request. isReload is always true there, so
		 * continuation goes back through reloadInventoryData.
		 */
		public BillCheckstkDto billCheckstkDto;
		public List<String> billArray;
		NetErrorMsgBean errorMsgBean = null;

		public boolean isCheckAgain;
		public boolean isReload;

		/**
		 * 保存错误信息
		 *
		 * @param errMsg
		 *            错误要保存的字段内容
		 */
		private void saveErrorMsg(String errMsg) {
			// Uses the same per-bill error row scheme as the other handlers: insert on the first
			// failure, then update the last message and increment the count.
			if (billCheckstkDto != null) {
				String user = PreferenceUtils.getPrefString(context,
						"assistant_name", "");
				errorMsgBean = NetErrorMsgDao.getInstance(
						context.getApplicationContext()).getByBillNo(
						billCheckstkDto.getBillNo());
				long time = System.currentTimeMillis();
				Logger.e(TAG, billCheckstkDto.getBillNo());
				if (errorMsgBean == null) {
					errorMsgBean = new NetErrorMsgBean();
					errorMsgBean.setBillNo(billCheckstkDto.getBillNo());
					errorMsgBean.setMessageFirst(errMsg);
					errorMsgBean.setMessageLast(errMsg);
					errorMsgBean.setConnectCount(1);
					errorMsgBean.setCreateUser(user);
					errorMsgBean.setCreateTime(time);
					errorMsgBean.setModifiTime(time);
					errorMsgBean.setModuleName(context.getString(R.string.shopInventory));
					NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
				} else {
					errorMsgBean.setMessageLast(errMsg);
					errorMsgBean.setModifiTime(time);
					errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
					errorMsgBean.setModifiUser(user);
					NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
				}
			}
		}

		/**
		 * 通讯失败回调
		 *
		 * @param error
		 */
		@Override
		public void fail(Throwable error) {
			Logger.e(TAG, "盘点确认失败:" + error.getMessage());
			saveErrorMsg(context.getString(R.string.sureInventoryFail)
					+ error.getMessage());
			syncDataCallback.SyncResult(false, 0, billCheckstkDto.getBillNo()
					+ billCheckstkDto.getCheckAgainId(),
					context.getString(R.string.sureInventoryFail_inerror));
		}

		@Override
		public void success(JSONArray jsonarray) {
		}

		/**
		 * 通讯成功回调，判断返回结果
		 *
		 * @param jsonobject
		 */
		@Override
		public void success(JSONObject jsonobject) {
			Logger.i(TAG, "UpLoadHandler:" + jsonobject.toString());
			boolean bool = jsonobject.optBoolean("data", false);
			if (bool) {
				if (billArray == null) {
					syncDataCallback.SyncResult(false, 0,
							billCheckstkDto.getBillNo()
									+ billCheckstkDto.getCheckAgainId(),
							context.getString(R.string.sureInventoryFail_error));
				} else {
					try {
						// All detail flags in the batch are set to 1 within one transaction, and
						// rolled back together on a SQLException.
						DbManager.setAutoCommit(billDao, false);
						for (int i = 0; i < billArray.size(); i++) {
							BillCheckstkDtlDto dto = billDao.queryBuilder()
									.where().eq("id", billArray.get(i))
									.queryForFirst();
							dto.setIsUpload(1);
							billDao.update(dto);
						}
						DbManager.commit(billDao, null);
					} catch (SQLException e) {
						e.printStackTrace();
						DbManager.rollBack(billDao, null);
					}
					// 盘点单未全部上传完
					if (!isCheckAgain && billArray.size() >= LOAD_SIZE) {
						if (isReload) {
							reloadInventoryData(billCheckstkDto.getBillNo());
							syncDataCallback.SyncResult(true,
									0,
									billCheckstkDto.getBillNo() + billCheckstkDto.getCheckAgainId(),
									context.getString(R.string.sureInventorySuccess) + billCheckstkDto.getBillNo());
						} else {
							// This branch is reached only if isReload is false, which
							// reloadInventoryData never sets.
							uploadData(billCheckstkDto.getId());
							if (billCheckstkDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES) {
								Intent mIntent = new Intent("sendBroadcast");
								mIntent.putExtra("BILL_NO", billCheckstkDto);
								context.sendBroadcast(mIntent);
							}
							try {
								billCheckstkDto
										.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_LOADING);
								orderDao.update(billCheckstkDto);
								makeRfidConfirm(billCheckstkDto);
								syncDataCallback.SyncResult(true,
										 17,
										 billCheckstkDto.getBillNo()
												+ billCheckstkDto.getCheckAgainId(),
										 context.getString(R.string.sureInventorySuccess)
												+ billCheckstkDto.getBillNo());
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					} else {
						Logger.e(TAG, "盘点确认成功:billNo=" + billCheckstkDto.getBillNo());
						// 完成 更新盘点单状态
						try {
							// 更新盘点单状态
							billCheckstkDto
									.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);
							orderDao.update(billCheckstkDto);
							if (isReload) {
								// The bill is now CONFIRM_YES_UPLOAD, so this call's query finds
								// nothing and returns at its null check.
								reloadInventoryData(billCheckstkDto.getBillNo());
							}
							Intent mIntent = new Intent("sendBroadcast");
							mIntent.putExtra("BILL_NO", billCheckstkDto);
							context.sendBroadcast(mIntent);
							makeRfidConfirm(billCheckstkDto);
							syncDataCallback.SyncResult(true,
									0,
									billCheckstkDto.getBillNo() + billCheckstkDto.getCheckAgainId(),
									context.getString(R.string.sureInventorySuccess) + billCheckstkDto.getBillNo());
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// The converted message goes only to the log and the error row; the callback gets
				// the raw server text.
				String errorMessage = jsonobject.optString("errorMessage");
				if (MD5Util.isTW(context)) {
					errorMessage = MD5Util.JChineseConvertor(errorMessage);
				}
				Logger.e(TAG, "盘点确认失败:billNo=" + billCheckstkDto.getBillNo()
						+ "; errorMsg:" + errorMessage);
				saveErrorMsg(context.getString(R.string.sureInventoryFail)
						+ "billNo=" + billCheckstkDto.getBillNo()
						+ "; errorMsg:" + errorMessage);
				syncDataCallback.SyncResult(false, 0, billCheckstkDto.getBillNo()
						+ billCheckstkDto.getCheckAgainId(),
						jsonobject.optString("errorMessage"));
			}
		}

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}
	}

	/**
	 * 盘点单明细异步请求返回
	 */
	private class DetailHandler extends AsyncHttpUtil.JsonHttpHandler {
		/**
		 * Must be set before the request is made: success, parsing and fail all read its bill
		 * number, and every parsed detail is linked to it.
		 */
		public BillCheckstkDto billCheckstkDto = null;

		@Override
		public void success(JSONArray jsonarray) {
		}

		@Override
		public void success(JSONObject jsonobject) {
			final JSONObject json = jsonobject;
			Logger.i(TAG, "BillNo:" + billCheckstkDto.getBillNo());
			// Parsing and inserts move to the worker thread, so the HTTP callback thread does not
			// wait on the database.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					parseDetailResult(json);
				}
			});
		}

		/**
		 * 将JSON数据解析成对象
		 *
		 * @param json
		 */
		private void parseDetailResult(JSONObject json) {
			ResultVo<List<BillCheckstkDtlDto>> resultVo = new ResultVo<List<BillCheckstkDtlDto>>();
			Gson gson = new Gson();
			// Gson reads "data" as a plain list of detail rows, using a TypeToken for the generic
			// list type.
			resultVo = gson.fromJson(json.toString(),new TypeToken<ResultVo<List<BillCheckstkDtlDto>>>() {}.getType());
			List<BillCheckstkDtlDto> bDtlDtos = resultVo.getData();
			if (bDtlDtos != null && bDtlDtos.size() > 0) {
				DbManager.setAutoCommit(billDao, false);
				try {
					// 添加盘点单数据
					orderDao.createIfNotExists(billCheckstkDto);
					for (BillCheckstkDtlDto billCheckstkDtlDto : bDtlDtos) {
						billCheckstkDtlDto.setBillCheckstkDto(billCheckstkDto);
						billDao.createIfNotExists(billCheckstkDtlDto);
					}
					DbManager.commit(billDao, null);
				} catch (SQLException e) {
					// On failure, the details written in this attempt are rolled back through
					// billDao, and the bill number is reported.
					Logger.e("写入盘点单数据到数据库失败");
					DbManager.rollBack(billDao, null);
					syncDataCallback.SyncResult(false, 0, null,
							"待盘点单明细写入数据库失败:billNo="
									+ billCheckstkDto.getBillNo());
					e.printStackTrace();
				}
			} else {
				// A bill with no details is still stored as a header only, so it appears in the
				// local list.
				Logger.e("盘点单无对应明细，billNo=" + billCheckstkDto.getBillNo());
				try {
					orderDao.createIfNotExists(billCheckstkDto);
				} catch (SQLException e) {
					e.printStackTrace();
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
			// Only a failure callback is sent here; no error row is recorded for detail downloads.
			Logger.e(TAG, "同步明细失败:billNo=" + billCheckstkDto.getBillNo());
			syncDataCallback.SyncResult(false, 0, null, "获取盘点单明细失败:billNo="
					+ billCheckstkDto.getBillNo());
		}
	}
}
