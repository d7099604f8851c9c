/*
 * Downloads advance shipping bills for the current store from the server page by page, fetches the
 * detail rows of each bill not yet stored locally, and saves both through BillAsnDao; it also
 * uploads locally received bills back to the server. downloadBill(true) starts a run,
 * queryBillJsonHttpHandler parses each page on a ThreadUtils worker and calls downloadDetails for
 * every new bill, and DownLoadDetailHandler saves details, then the bill, then counts it through
 * countSyncedBill. The fields iscomplte, pageNo and listLength are shared by all these callbacks.
 * Every outcome, success or failure, is reported through SyncDataCallback.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillAsnDetail;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBillAsnDataHttps {

	private static final String TAG = SyncBillAsnDataHttps.class.getSimpleName();

	private BillAsnDao dao;

	/**
	 * Busy flag for a download run: false while a run is in progress, so downloadBill(true)
	 * returns at once instead of starting an overlapping run; every error path and syncComplte set
	 * it back.
	 */
	private boolean iscomplte = true;

	/**
	 * Page of the bill list to request next, reset to 1 by an initial call and advanced after each
	 * parsed page.
	 */
	private int pageNo = 1;

	/**
	 * Number of bills handled so far in the current run, whether newly downloaded or already
	 * stored; countSyncedBill compares it with the server total.
	 */
	private int listLength = 0;

	private Context context;
	private int totalpageNo;
	private SyncDataCallback syncDataCallback;
	private BillAsn bill;
	private BillAsnDetail billDetail;
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs this object;
	 * detail and upload requests are posted through it.
	 */
	private Handler handler = new Handler();
	private List<BillAsn> billList;
	private JSONArray arrayData;
	private JSONObject data;
	private String shopNo;

	private Gson gson = new Gson();

	/**
	 * Never assigned here, so it stays 0 and UpLoadHandler always checks errorCode.
	 */
	private int type;

	public SyncBillAsnDataHttps(Context mContext, SyncDataCallback callback) {
		this.context = mContext;
		this.syncDataCallback = callback;
		// The store number is read once here, so a later change to the shopNo preference is not
		// seen by this instance.
		dao = BillAsnDao.getInstance(mContext);
		// 获取当前门店号
		shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
	}

	public List<BillAsn> getBillList() {
		return billList;
	}

	public void setBillList(List<BillAsn> billList) {
		this.billList = billList;
	}

	/**
	 * isInit true starts a new run and resets the counters; false is used internally to fetch the
	 * following page of the same run. With no network nothing is sent and no callback fires.
	 */
	public void downloadBill(boolean isInit) {
		if(!NetUtil.isNetworkAvailable(context))
			return;
		
		if (isInit) {
			if (!iscomplte) // 单据信息获取处理未完成
				return;

			iscomplte = false;
			pageNo = 1;
			listLength = 0;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entity", "billAsn");
		params.put("statusList", "5,50");
		params.put("storeNo", shopNo);
		params.put("pageNo", pageNo);
		params.put("pageSize", 100);
		// The shardingFlag preference is passed through unchanged with every list and detail
		// request.
		params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
		HttpEngine.getInstance(context).billAsnList(params, queryBillJsonHttpHandler);
	}

	HttpListener<JSONObject> queryBillJsonHttpHandler = new HttpListener<JSONObject>() {
		@Override
		public void success(final JSONObject response) {
			try {
				// An error is reported only when errorCode is non-zero and the message is
				// non-empty; a non-zero code with an empty message falls through to normal
				// parsing.
				int errorCode = response.optInt("errorCode");
				String errorMessage = response.optString("errorMessage");
				if (MD5Util.isTW(context)) {
					errorMessage = MD5Util.JChineseConvertor(errorMessage);
				}
				if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
					iscomplte = true;
					syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_ASN, null, errorMessage);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Parsing, database lookups and per-bill requests run on a ThreadUtils worker rather
			// than on the callback's thread.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					try {
						Logger.i(TAG, "单据信息", response.toString());
						JSONObject object = response.optJSONObject("data");
						if (object == null) {
							iscomplte = true;
							syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null,
									context.getString(R.string.ServerError));
							return;
						}
						// total is the server-side count of all matching bills across all pages,
						// and countSyncedBill compares listLength against it.
						final int total = object.optInt("total");
						if (total != 0) {
							/** 添加到缓存 */
							billList = new ArrayList<BillAsn>();
							JSONArray array = object.optJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								// The network is checked before each bill; losing it ends the
								// whole run with a netError result, and the remaining bills on the
								// page are not counted.
								if(!NetUtil.isNetworkAvailable(context)){
									iscomplte = true;
									syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null,
											context.getString(R.string.netError));
									return;
								}
								String billNo = array.optJSONObject(i).optString("billNo");
								
								// 在本地已收货中查找是否存在
								bill = dao.getBill(billNo);
								// A bill absent from the local table is parsed and its details
								// fetched, and it is counted only once its detail download
								// finishes; an existing bill is counted immediately.
								if (bill == null) {
									bill = GsonImpl.get().toObject(array.optJSONObject(i).toString(),
											BillAsn.class);
									billList.add(bill);
									downloadDetails(bill, total, i + 1, 1);
								} else { // 本地已经收货
									Logger.i(TAG, "本地已经收货存在该数据");
									Logger.i(TAG, "billAsn", bill == null ? "" : bill.toString());
									countSyncedBill(total);
								}
							}
							/** 获取下一页单据 */
							totalpageNo = total / 100;
							// Worked example: total 250 gives totalpageNo 2, so after page 1 it
							// asks for page 2, after page 2 for page 3, and after page 3 the check
							// 2 >= 3 fails and paging stops.
							if (totalpageNo >= pageNo) {
								pageNo++;
								downloadBill(false);
							}
						} else {
							iscomplte = true;
							syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null,
									context.getString(R.string.SyncAsnNumZero));
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						iscomplte = true;
						syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null,
								context.getString(R.string.AsnBillSyncFail));
						return;
					} catch (Exception e) {
						e.printStackTrace();
						iscomplte = true;
						syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null,
								context.getString(R.string.AsnBillSyncFail));
						return;
					}
				}
			});
		}

		@Override
		public void fail(String message) {
			Logger.i(TAG, "error", message);
			iscomplte = true;
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null,
					context.getString(R.string.AsnBillSyncFail));
		}
	};

	/**
	 * 判断单据信息是否处理完成
	 * 
	 * @param total
	 * @param listLength
	 *            缓存数据大小
	 * @return
	 */
	private boolean syncComplte(int total, int listLength) {
		// Example: total 5 reports success and returns true when the fifth bill is counted. Total
		// 30 reports success when the twentieth is counted but returns false, and returns true
		// without a callback when the thirtieth is counted.
		boolean complte = true;
		if (total <= 20) {
			if (listLength == total) { // 数据不超过20时全部处理完成后回调
				complte = true;
				syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_ASN, null,
						context.getString(R.string.AsnBillSyncSuccess));
				return complte;
			}
		} else {
			if (listLength == 20) { // 当数据大于20的时候只要一处理完20就需要
				syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_ASN, null,
						context.getString(R.string.AsnBillSyncSuccess));
			} else if (listLength == total) { // 所有数据处理完成
				complte = true;
				return complte;
			}
		}
		return false;
	}

	/**
	 * Synchronized because detail responses for different bills finish on worker threads
	 * concurrently; every call both increments listLength and rewrites iscomplte from the result.
	 */
	private synchronized void countSyncedBill(int total) {
		listLength++;
		iscomplte = syncComplte(total, listLength);
	}

	/**
	 * 获取单据详情信息
	 */
	private void downloadDetails(final BillAsn bill, final int length, final int index, final int pageNo) {
		if(!NetUtil.isNetworkAvailable(context)) {
			syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.AlreadyAsnSyncFail));
			countSyncedBill(length);
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("entity", "billAsnDtl");
		params.put("billNo", bill.billNo);
		params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
		params.put("pageNo", pageNo + "");
		// Up to 800 rows per detail page; further pages follow from the response handler.
		params.put("pageSize", 800 + "");
		// The request is posted through the Handler, so it is issued on the Handler's thread and
		// not on the worker that parsed the list.
		handler.post(new Runnable() {

			@Override
			public void run() {
				DownLoadDetailHandler handler = new DownLoadDetailHandler();
				handler.bill = bill;
				handler.length = length;
				handler.index = index;
				handler.pageNo = pageNo;
				HttpEngine.getInstance(context).billAsnDetailList(params, handler);
			}
		});
	}

	/**
	 * One instance per request, carrying the bill, the bill total, its position and the detail
	 * page number, so the response handler can request the next page or count the bill.
	 */
	private class DownLoadDetailHandler implements HttpListener<JSONObject> {
		public BillAsn bill;
		public int length;
		public int index;
		public int pageNo;

		@Override
		public void success(final JSONObject response) {

			try {
				int errorCode = response.optInt("errorCode");
				String errorMessage = response.optString("errorMessage");
				if (MD5Util.isTW(context)) {
					errorMessage = MD5Util.JChineseConvertor(errorMessage);
				}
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
					final JSONObject data = response.optJSONObject("data");
					// A response without data only counts the bill; neither the bill nor any
					// details are saved.
					if (data == null) {
						countSyncedBill(length);
						return;
					}
					final int total = data.optInt("total");
					if (total != 0) { // 数据不为空
						JSONArray arrayData = data.optJSONArray("result");
						if (arrayData != null && arrayData.length() > 0) {

							// 开始添加到缓存
							saveDetail(arrayData, length, index, pageNo);
							// Worked example: total 1700 rows gives pages 1 and 2 continuing (800
							// and 1600 are below 1700) and page 3 finishing, so the bill header is
							// saved only after its last detail page.
							if (total > pageNo * 800) {
								downloadDetails(bill, length, index, pageNo + 1);
								return;
							}

							// 根据详情信息保存单据&缓存单据信息
							if (bill != null)
								saveBill(bill);

							countSyncedBill(length);
							Logger.i(TAG, "缓存单据详情信息数据成功");
							setBillList(billList);

						} else {
							// An empty result with a non-zero total still saves the bill when the
							// errorCode inside data is 0, and the bill is counted either way.
							int errorCode = data.optInt("errorCode");
							if (errorCode == 0) {
								if (bill != null)
									saveBill(bill);
							}
							Logger.e("单据" + bill.billNo + "的详情信息为空。");
							countSyncedBill(length);
						}
					} else { // 数据为空
						/** 缓存单据信息 */
						if (bill != null)
							saveBill(bill);
						// 当前单据信息是否处理完成
						countSyncedBill(length);
					}
				}
			});
		}

		@Override
		public void fail(String message) {
			Logger.e(TAG, "收货上传失败:" + message);
			// A failed detail request counts the bill before reporting, so one failed bill does
			// not keep the run from reaching its total.
			countSyncedBill(length);
			syncDataCallback.SyncResult(false, 34, null,
					context.getString(R.string.AlreadyAsnSyncFail) + message);
		}
	}

	/** 添加或更新单据 */
	private synchronized void saveBill(BillAsn bill) {
		// A database failure here is reported through the callback but does not stop the counting
		// done by the caller.
		Logger.i(TAG, "saveBill " + bill.billNo);
		try {
			dao.createOrUpdate(bill);
		} catch (Exception e) {
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_ASN, null,
					context.getString(R.string.AsnBillSyncFail));
			e.printStackTrace();
		}
	}

	/** 保存收货信息明细到缓存 */
	private synchronized void saveDetail(JSONArray arrayData, int total, int index, int pageNo) {
		// Each row is parsed and stored on its own, so a JSONException skips only that row;
		// billDetail is overwritten on each pass.
		for (int i = 0; i < arrayData.length(); i++) {
			try {
				billDetail = GsonImpl.get().toObject(arrayData.get(i).toString(), BillAsnDetail.class);
				dao.createOrUpdateDetail(billDetail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 上传收货明细 */
	public synchronized void uploadBill() {

		ThreadUtils.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				try {
					// 需要上传的数据为已收货(完成或部分)且未上传过的数据
					List<BillAsn> bills = dao.getBillByUpload2Status(false, BillStatusEnums.OVER.getStatus(),
							BillStatusEnums.PARTRECEIPT.getStatus());
					if (bills != null && bills.size() != 0)
						for (BillAsn billAsn : bills) {
							uploadDetail(billAsn);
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
	 * 将本地的收货明细信息上传到服务器
	 * 
	 * @param bill
	 */
	private void uploadDetail(final BillAsn bill) throws SQLException {
		// The bill is serialized with Gson at call time, so the uploaded JSON reflects the bill as
		// it was loaded from the database.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("bean", "billAsn");
		params.put("bill", gson.toJson(bill));
		params.put("detail", "BillAsnDtl");
		handler.post(new Runnable() {
			@Override
			public void run() {
				UpLoadHandler upLoadHandler = new UpLoadHandler();
				upLoadHandler.data = bill;
				// http请求
				HttpEngine.getInstance(context).syncDefective(params, upLoadHandler);
			}
		});

	}

	private class UpLoadHandler implements HttpListener<JSONObject> {
		public BillAsn data;

		@Override
		public void success(final JSONObject response) {
			Logger.i(TAG, "UpLoadHandler:" + response.toString());
			// With type at 0, a non-zero errorCode with a message reports failure and leaves the
			// bill unmarked so it is picked up by the next upload.
			if(SyncBillAsnDataHttps.this.type == 0){
				int errorCode = response.optInt("errorCode");
				String errorMessage = response.optString("errorMessage");
				if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
					syncDataCallback.SyncResult(false, 34, null, errorMessage);
					return;
				}
			}
			// Success is taken only from a boolean data field; a missing or non-boolean value
			// counts as failure.
			boolean isSuccess = response.optBoolean("data", false);
			String billNo = data.billNo;
			if (isSuccess) {
				Logger.e(TAG, "收货上传成功:billNo=" + billNo);
				// Marking isupLoad and saving it keeps this bill out of the next
				// getBillByUpload2Status query.
				data.isupLoad = true;
				dao.createOrUpdate(data);
				syncDataCallback.SyncResult(true, 34, billNo,
						context.getString(R.string.AlreadyAsnSyncSuccess) + ":billNo=" + billNo);
			} else {
				Logger.e(TAG, "收货上传失败:billNo=" + billNo);
				syncDataCallback.SyncResult(false, 34, billNo,
						context.getString(R.string.AlreadyAsnSyncFail) + "billNo=" + billNo);
			}
		}

		@Override
		public void fail(String message) {
			Logger.e(TAG, "收货上传失败:" + message);

			syncDataCallback.SyncResult(false, 34, null,
					context.getString(R.string.AlreadyAsnSyncFail) + message);
		}
	}

	private void updateIsupLoadInDb(BillAsn billAsn) {
		billAsn.isupLoad = true;
		dao.createOrUpdate(billAsn);
	}

	/**
	 * Marks every bill in the list as uploaded and writes each one through the single-bill
	 * overload.
	 */
	protected void updateIsupLoadInDb(List<BillAsn> billAsnlist) {
		for (int i = 0; i < billAsnlist.size(); i++) {
			BillAsn billAsn = billAsnlist.get(i);
			billAsn.isupLoad = true;
			updateIsupLoadInDb(billAsnlist.get(i));
		}
	}

}
