/*
 * Downloads the shop's arrival bills from the server page by page, fetches each new bill's detail
 * rows in pages, and stores bills and details locally. It also uploads locally received bills.
 * downloadBill queries one page, and queryBillJsonHttpHandler parses it on a worker thread and
 * calls downloadDetails for bills not yet stored. DownLoadDetailHandler saves the details, asks
 * for further pages, then saves the bill and counts it through countSyncedBill, which updates
 * iscomplte, the guard against overlapping initial downloads. uploadBill posts each pending bill,
 * and UpLoadHandler marks it uploaded on success; every outcome is reported through
 * SyncDataCallback.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillAsnDetail;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 下载到货单信息以及上传已收货数据
*/
public class SyncBillAsnData {
	private static final String TAG = SyncBillAsnData.class.getSimpleName();

	/**
	 * True when no initial download is running. downloadBill(true) returns at once while it is
	 * false; failure paths set it back to true, and countSyncedBill sets it from syncComplte's
	 * result.
	 */
	private boolean iscomplte = true;
	private Context context;
	private JSONObject data;
	private JSONArray arrayData;
	private BillAsnDao dao; // 获取本地数据对象
	private BillAsn bill;
	private BillAsnDetail billDetail;
	private Gson gson;	
	private int type;
	private Handler handler;
	/**
	 * Current bill-list page, reset to 1 by an initial download and raised by the paging step in
	 * the list handler.
	 */
	private int pageNo = 1;
	/**
	 * Count of bills handled since the last initial download, whether skipped as already local or
	 * finished after detail download; compared with the server total in syncComplte.
	 */
	private int listLength = 0;
	private int totalpageNo;
	private String shopNo;
	private List<BillAsn> billList;	
	
	private SyncDataCallback syncDataCallback;
	
	public SyncBillAsnData(Context context, SyncDataCallback syncDataCallback) {
		// The Handler binds to the looper of the thread that builds this object, so posted
		// requests start on that thread.
		this.handler = new Handler();
		this.gson = new Gson();
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		dao = BillAsnDao.getInstance(context);
		// Read once here, so a later change to the stored shop number needs a new instance.
		shopNo = PreferenceUtils
				.getPrefString(context, "shopNo", "");
		
	}
	
	
	public List<BillAsn> getBillList() {
		return billList;
	}


	public void setBillList(List<BillAsn> billList) {
		this.billList = billList;
	}

	/**
	 * 下载到货单信息(包括明细)
	 */
	public void downloadBill(boolean isInit) {
		// Without network nothing is sent, no callback fires and iscomplte is left as it was.
		if (NetUtil.isNetworkAvailable(context)) {
			if (isInit) {
				// Only initial calls pass through the guard; the paging calls made with false keep
				// the current pageNo and counter.
				if (iscomplte == false) {
					return;
				} else {
					iscomplte = false;
				}
				pageNo = 1; // 初始化为1
				listLength = 0;
			}

			RequestParams params = new RequestParams();
			params.put("entity", "billAsn");
			params.put("statusList", "5,50");
			params.put("storeNo",shopNo);
			params.put("pageNo", pageNo);
			// Page size 100 matches the division by 100 used to compute the page count.
			params.put("pageSize", 100);
			params.put("shardingFlag",PreferenceUtils.getPrefString(context, "shardingFlag", ""));

			AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/sales/bill/receipt/find"),
					params, queryBillJsonHttpHandler);
		}
	}

	AsyncHttpUtil.JsonHttpHandler queryBillJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// The failure is reported and the guard reset so a later initial download can start.
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.AsnBillSyncFail));
			super.onFailure(statusCode, headers, throwable, errorResponse);
			iscomplte = true;
		}

		@Override
		public void start() {

		}

		@Override
		public void success(final JSONObject response) {
			try {
				int errorCode = response.optInt("errorCode");
				String errorMessage = response.optString("errorMessage");
				if(MD5Util.isTW(context)){
					errorMessage=MD5Util.JChineseConvertor(errorMessage);
				}
				// An error needs both a non-zero code and a non-empty message; a non-zero code
				// with an empty message falls through to normal parsing.
				if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
					iscomplte = true;
					syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_ASN, null, errorMessage);	
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Parsing, local lookups and detail requests run on the ThreadUtils pool, off the
			// callback thread.
			ThreadUtils.getInstance().excute(new Runnable() {

				@Override
				public void run() {
					try {
						Logger.i(TAG, "单据信息", response.toString());
						JSONObject jsonObject = response.optJSONObject("data");

						if (jsonObject == null) {
							iscomplte = true;
							syncDataCallback.SyncResult(false,
									SyncDataCallback.SYNC_CODE_ASN, null,context.getString(R.string.ServerError));
							return;
						}
						int total = jsonObject.optInt("total");
						// A total of 0 means the server has no bills to receive for this shop.
						if (total == 0) {
							// 没有可以收货的单
							iscomplte = true;
							syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.SyncAsnNumZero));	
						} else {
							billList = new ArrayList<BillAsn>();
							JSONArray array = jsonObject.optJSONArray("result");

							for (int i = 0; i < array.length(); i++) {
								// Network is checked before each bill; losing it stops the loop
								// and also skips requesting further pages.
								if (!NetUtil.isNetworkAvailable(context)) {
									iscomplte = true;
									syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.netError));	
									return;
								}
								// 检测本地是否存在收货数据，存在则不同步
								String billNo = array.optJSONObject(i).optString(
										"billNo");
								// A bill already stored locally is only counted, so its details
								// are not fetched again. A new bill is added to billList and its
								// detail download starts at page 1, with the server total as
								// length and i + 1 as index.
								bill = dao.getBill(billNo);
								if (bill == null) {
									bill = GsonImpl.get().toObject(array.optJSONObject(i)
											.toString(), BillAsn.class);
									billList.add(bill);									
									downloadDetails(bill, total, i + 1, 1);
								} else {
									Logger.i(TAG, "本地已经收货存在该数据");
									Logger.i(TAG, "billAsn",bill == null ? "" : bill.toString());
									countSyncedBill(total);
								}
							}

							// 总页码
							totalpageNo = total / 100;
							// totalpageNo is total / 100 in integer division. For total 250 it is
							// 2: page 1 leads to page 2, page 2 leads to page 3, and page 3 stops
							// since 2 >= 3 fails. For total 200 it is also 2, so page 3 is
							// requested too.
							if (totalpageNo >= pageNo) {
								pageNo++;
								downloadBill(false); // 继续查询
							}

						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						iscomplte = true;
						syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.AsnBillSyncFail));	
					} catch (Exception e) {
						e.printStackTrace();
						iscomplte = true;
						syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.AsnBillSyncFail));	
					}
				}
			});
		}

		@Override
		public void success(JSONArray response) {

		}

		@Override
		public void fail(Throwable err) {
			iscomplte = true;
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.AsnBillSyncFail));	
		}

		@Override
		public void finish() {
		}
	};

	/**
	 * 比较本地和网络数据是否同步完
	 * 
	 * @param total
	 * @param listsize
	 * @return
	 */
	private boolean syncComplte(int total, int listsize) {
		// For up to 20 bills, success is reported and true returned once every bill is counted.
		// For more, success is reported when the count reaches 20 and true is returned only at the
		// total. With total 35, the callback fires at 20, and iscomplte stays false until the 35th
		// bill.
		if (total <= 20) {
			if (listsize == total) {				
				syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.AsnBillSyncSuccess));				
				return true;
			}
		} else {
			if (listsize == 20) {
				syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.AsnBillSyncSuccess));	
			} else if (listsize == total) {				
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * Synchronized because detail callbacks on pool threads and the list loop both raise the
	 * shared counter.
	 */
	private synchronized void countSyncedBill(int total) {
		listLength += 1;
		iscomplte = syncComplte(total, listLength);
	}

	/**
	 * 查询明细
	 * 
	 * @param bill
	 *            到货单实体
	 * @param length
	 *            到货单列表长度
	 * @param index
	 *            到货单位置
	 */
	private void downloadDetails(final BillAsn bill, final int length,
			final int index, final int pageNo) {
		// Offline, the bill is still counted so that the completion count can reach the total.
		if (NetUtil.isNetworkAvailable(context)) {
			
			final RequestParams params = new RequestParams();
			params.put("entity", "billAsnDtl");
			params.put("billNo", bill.billNo);
			params.put("shardingFlag",PreferenceUtils.getPrefString(context, "shardingFlag", ""));
			params.put("pageNo", "" + pageNo);
			params.put("pageSize", "800");
			
			// A fresh DownLoadDetailHandler per request carries the bill, total, index and page,
			// so concurrent detail downloads do not share state.
			handler.post(new Runnable() {

				@Override
				public void run() {
					DownLoadDetailHandler downLoadDetailHandler = new DownLoadDetailHandler();
					downLoadDetailHandler.bill = bill;
					downLoadDetailHandler.length = length;
					downLoadDetailHandler.index = index;
					downLoadDetailHandler.pageNo = pageNo;

					AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/sales/bill/receipt/find"),
							params, downLoadDetailHandler);					
				}
			});
		} else {
			syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.AlreadyAsnSyncFail));
			countSyncedBill(length);
		}
	}

	private class DownLoadDetailHandler extends AsyncHttpUtil.JsonHttpHandler {
		public BillAsn bill;
		public int length;
		public int index;
		public int pageNo;

		@Override
		public void start() {
		}

		@Override
		public void success(final JSONObject response) {
			try {
				int errorCode = response.optInt("errorCode");
				String errorMessage = response.optString("errorMessage");
				if(MD5Util.isTW(context)){
					errorMessage=MD5Util.JChineseConvertor(errorMessage);
				}
				// On a server error the bill is counted but not saved, so a later download will
				// request it again.
				if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
					syncDataCallback.SyncResult(false, 34, null, errorMessage);	
					countSyncedBill(length);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ThreadUtils.getInstance().excute(new Runnable() {

				@Override
				public void run() {
					Logger.i(TAG, "单据详情信息", response.toString());
					// 单据详情信息
					final JSONObject data = response.optJSONObject("data");
					// Missing data counts the bill without saving it.
					if (data == null) {
						Logger.e(TAG, "到货单详情同步失败");
						countSyncedBill(length);
					}else{
						int total = data.optInt("total");					
						// A bill with no detail rows is still saved.
						if (total == 0) { // 长度为0，没有数据
							if (bill != null) {	
								saveBill(bill);
							}
							countSyncedBill(length);
						} else {
							JSONArray arrayData = data.optJSONArray("result");						
							if (arrayData != null && arrayData.length() > 0) {
								saveDetail(arrayData, length, index, pageNo);
								// The bill is saved and counted only after its last detail page.
								// With total 1700, pages 1 and 2 each lead to another request (800
								// and 1600 are below 1700), and after page 3 the bill is saved.
								if (total > pageNo * 800) {
									downloadDetails(bill, length, index, pageNo + 1);
									return;
								}
								if (bill != null) {	
									saveBill(bill);
								}
								countSyncedBill(length);
								Logger.i(TAG,"缓存单据详情信息数据成功");
								setBillList(billList);
							} else {						
								// With an empty result, the bill is saved only when errorCode is
								// 0, which optInt also returns when the key is absent; it is
								// counted either way.
								int ercode = data.optInt("errorCode");
								if (ercode == 0) {
									if (bill != null) {	
										saveBill(bill);
									}
								}
								Logger.e("单据" + bill.billNo
										+ "的详情信息为空。");
								countSyncedBill(length);
							}
						}
					}
				}
			});

		}

		@Override
		public void success(JSONArray response) {

		}

		@Override
		public void fail(Throwable err) {
			// A failed detail request counts the bill without saving it and reports the error
			// text.
			Logger.e(TAG, "收货同步失败:" + err.getMessage());
			countSyncedBill(length);
			syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.AlreadyAsnSyncFail) + err.getMessage());	

		}

		@Override
		public void finish() {
		}
	}

	/**
	 * Database errors are reported through the callback and not rethrown. Synchronized with the
	 * other writers on this instance.
	 */
	private synchronized void saveBill(final BillAsn bill) {
		Logger.i(TAG, "saveBill " + bill.billNo);
		try {
			dao.createOrUpdate(bill);
		} catch (Exception e) {
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null, context.getString(R.string.AsnBillSyncFail));	
			e.printStackTrace();
		}
	}

	/**
	 * Each row is converted and stored on its own, so a row whose get throws JSONException is
	 * skipped while the rest are still stored.
	 */
	private synchronized void saveDetail(JSONArray arrayData, final int length,final int index, final int pageNo) {
		for (int i = 0; i < arrayData.length(); i++) {
			try {
				billDetail = GsonImpl.get().toObject(arrayData.get(i).toString(),BillAsnDetail.class);
				dao.createOrUpdateDetail(billDetail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 收货同步：上传
	 */
	public synchronized void uploadBill() {
		// Runs the query on the pool. It passes false and the OVER and PARTRECEIPT statuses to
		// getBillByUpload2Status and sends each bill it returns separately. An empty result
		// produces no callback.
		ThreadUtils.getInstance().excute(new Runnable() {

			@Override
			public void run() {
				List<BillAsn> billList;
				try {
					billList = dao.getBillByUpload2Status(false,BillStatusEnums.OVER.getStatus(),	BillStatusEnums.PARTRECEIPT.getStatus());

					if (billList != null && billList.size() != 0) {
						
						for(BillAsn item:billList){
							uploadDetail(item);
						}
					}
				} catch (SQLException e) {
					Logger.e(TAG, "提交本地已收货数据失败：" + e.getMessage());
					syncDataCallback.SyncResult(false, 34, null, "sql error");	
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * @Description 收货信息上传
	 */
	private void uploadDetail(final BillAsn bill) throws SQLException {
		// The whole bill is serialized with Gson into the "bill" parameter, and the request is
		// started through the Handler.
		final RequestParams params = new RequestParams();
		params.put("bean", "billAsn");
		params.put("bill", gson.toJson(bill));
		params.put("detail", "BillAsnDtl");
		handler.post(new Runnable() {

			@Override
			public void run() {
				UpLoadHandler dHandler = new UpLoadHandler();
				dHandler.data = bill;
				AsyncHttpUtil.post(UrlConstants.getUrl(context, "mobile_pos/billAsn/uploadBillList.json"),
						params, dHandler);
			}
		});

	}

	/**
	 * Sets the upload flag on the object and persists it.
	 */
	private void updateIsupLoadInDb(BillAsn billAsn) {
		billAsn.isupLoad = true;
		// 更新提交状态到数据库
		dao.createOrUpdate(billAsn);
	}

	protected void updateIsupLoadInDb(List<BillAsn> userDataList) {
		for (int i = 0; i < userDataList.size(); i++) {
			userDataList.get(i).isupLoad = true;
			updateIsupLoadInDb(userDataList.get(i));
		}
	}

	/**
	 * One instance per upload; data is the bill being sent, so the result can be tied to its
	 * billNo.
	 */
	private class UpLoadHandler extends AsyncHttpUtil.JsonHttpHandler {
		public BillAsn data;
		
		@Override
		public void start() {

		}

		@Override
		public void success(JSONObject response) {
			Logger.i(TAG, "UpLoadHandler:"+response.toString());
			// type is never assigned in this class, so it keeps its default of 0 and the error
			// check runs.
			if (type == 0) {
				try {
					int errorCode = response.optInt("errorCode");
					String errorMessage = response.optString("errorMessage");
					if(MD5Util.isTW(context)){
						errorMessage=MD5Util.JChineseConvertor(errorMessage);
					}
					if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
						syncDataCallback.SyncResult(false, 34, null, errorMessage);	
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The server reports success as the boolean "data", read as false when missing. On
			// success the upload flag is stored on the local bill.
			boolean isSuccess = response.optBoolean("data", false);
			String billNo = data.billNo;
			if (isSuccess) {	
				Logger.e(TAG, "收货上传成功:billNo=" + billNo);	
				data.isupLoad = true;
				dao.createOrUpdate(data);
				syncDataCallback.SyncResult(true, 34, billNo, context.getString(R.string.AlreadyAsnSyncSuccess) + ":billNo=" + billNo);	
			} else {
				
				Logger.e(TAG, "收货上传失败:billNo=" + billNo);
				syncDataCallback.SyncResult(false, 34, billNo, context.getString(R.string.AlreadyAsnSyncFail) + "billNo=" + billNo);
			}
		}

		@Override
		public void success(JSONArray response) {
			
		}

		@Override
		public void fail(Throwable err) {
			// A transport failure does not reach the bill, so no billNo is passed to the callback.
			Logger.e(TAG, "收货上传失败:" + err.getMessage());
			syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.AlreadyAsnSyncFail) + err.getMessage());	
		}

		@Override
		public void finish() {

		}

	}
}
