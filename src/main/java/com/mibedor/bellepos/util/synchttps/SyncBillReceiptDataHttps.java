/*
 * Downloads receipt bills page by page from the server, caches the new ones and their detail rows
 * locally, and uploads confirmed, not-yet-uploaded receipts one at a time. downloadBill asks for a
 * page of 100 bill heads. Its listener runs on a worker thread: it skips bills already stored,
 * parses new ones, starts a detail download for each, and then requests the next page. Detail
 * responses go to DownLoadDetailHandler, which saves rows and heads and counts finished bills in
 * the shared listLength. Uploads queue bills in tempBillLists, where UpLoadHandler sends the next
 * queued bill after each success. Every outcome is reported through syncDataCallback with code 34.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * [功能描述]：分页下载收货单据及其明细并缓存到本地，上传已确认的收货单据
 *
 */
public class SyncBillReceiptDataHttps {

    private static final String TAG = SyncBillReceiptDataHttps.class
            .getSimpleName();
    private Context context;
    private SyncDataCallback syncDataCallback;
    private BillReceipt bill;
    private BillReceiptDetail billDetail;
    private ArrayList<BillReceipt> billList;
    private BillReceiptDao dao;
    private BillAsnDao asnDao;
    private String shopNo;
    /**
     * False while a download run is in progress, so that downloadBill(true) returns early. Set
     * back to true when the run completes or a failure is reported.
     */
    private boolean iscomplte = true;
    /**
     * 1-based page of bill heads to request next. Reset to 1 by downloadBill(true) and advanced by
     * the page listener.
     */
    private int pageNo = 1;
	private int totalpageNo;
	/**
	 * Number of bills finished in the current run, counting both bills already stored and bills
	 * whose details were fully saved. It is compared with the server total to decide when to
	 * report.
	 */
	private int listLength = 0;
	private int upLoadType = 0;
	private Gson gson = new Gson();
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so the HTTP calls
	 * posted through it start on that thread even when the caller is a worker.
	 */
	private Handler handler = new Handler();
	private Handler boxHandler = new Handler();
	private int type;
	
	/**
	 * Upload queue. Index 0 is the bill whose upload is in flight, and UpLoadHandler removes it on
	 * every response.
	 */
	private List<BillReceipt> tempBillLists;

	public int getUpLoadType() {
		return upLoadType;
	}



	public void setUpLoadType(int upLoadType) {
		this.upLoadType = upLoadType;
	}



	public ArrayList<BillReceipt> getBillList() {
		return billList;
	}



	public void setBillList(ArrayList<BillReceipt> billList) {
		this.billList = billList;
	}

	/**
	 * Written by each detail response, so it holds only the latest response's data object and
	 * result array.
	 */
	private JSONObject data;
	private JSONArray arrayData;
    /**
     * 
     * @param context
     * @param syncDataCallback    
     */
    public SyncBillReceiptDataHttps(Context context,
            SyncDataCallback syncDataCallback) {
        this.context = context;
        this.syncDataCallback = syncDataCallback;
        this.dao = BillReceiptDao.getInstance(this.context);
		this.asnDao = BillAsnDao.getInstance(context);
        // The store number is read once here with "" as the default, so this instance keeps using
        // that value afterwards.
        this.shopNo = PreferenceUtils.getPrefString(this.context,
                "shopNo", "");
    }

    /**
     * [功能描述]：分页下载收货单据
     * @param isInit 为true时从第一页重新开始
     */
    public void downloadBill(final boolean isInit) {
        // Without a network, nothing is requested and no callback fires.
        if (NetUtil.isNetworkAvailable(context)) {
			if(isInit) {
				// A second initial call while a run is active is ignored, which keeps pageNo and
				// listLength from being reset mid-run.
				if (!iscomplte) {
					return;
				}
				iscomplte = false;
				pageNo = 1;
				listLength = 0;
			}
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("entity", "billReceipt");
            params.put("storeNo", shopNo);
            params.put("pageNo", pageNo);
			params.put("refBillStatus", 50);
            // The page size of 100 matches the total / 100 page count used by the listener.
            params.put("pageSize", 100);
            params.put("shardingFlag",
                    PreferenceUtils.getPrefString(context,
                            "shardingFlag", ""));

            HttpEngine.getInstance(context).billReceiptList(params,
						queryBillJsonHttpHandler);
            
        }
    }

    HttpListener<JSONObject> queryBillJsonHttpHandler = new HttpListener<JSONObject>() {
        @Override
		public void fail(String error) {
            Logger.i(TAG, "error", error);
            iscomplte = true;
            syncDataCallback.SyncResult(false, 34, null, error);
        }

        @Override
		public void success(final JSONObject response) {
            // An error is reported only when the code is nonzero and a message is present. A
            // nonzero code with an empty message falls through to parsing.
            int errorCode = response.optInt("errorCode");
            String errorMessage = response.optString("errorMessage");
            if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
				iscomplte = true;
				syncDataCallback.SyncResult(false, 34, null, errorMessage);
                return;
            }
			// Parsing and database lookups run off the calling thread, on the ThreadUtils worker.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = response.optJSONObject("data");
						if (jsonObject == null) {
							iscomplte = true;
							syncDataCallback.SyncResult(false,
									34, null,
									context.getString(R.string.ServerError));
							return;
						}
						// total is the count for the whole query, not for this page. It is the
						// target that listLength must reach.
						int total = jsonObject.optInt("total");
						if (total == 0) {
							iscomplte = true;
							syncDataCallback.SyncResult(false,
									34, null,
									context.getString(R.string.SyncReceiptNumZero));
							return;
						}
						// Replaced on each page, so it holds only the new bills of the latest
						// page.
						billList = new ArrayList<BillReceipt>();
						// 获得单据信息
						// 判断本地是否存在相同的单据，如果不存在添加，存在不添加
						JSONArray array = jsonObject.optJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							String billNo = array.optJSONObject(i).optString("billNo");
							bill = dao.getBill(billNo);
							if (bill == null) {
								//缓存
								bill = GsonImpl.get().toObject(
										array.optJSONObject(i).toString(),
										BillReceipt.class);
								billList.add(bill);
								// Passes the run's bill total as length, this bill's 1-based
								// position as index, and starts at detail page 1.
								downloadDetails(bill, total, i + 1, 1);
							} else {
								Logger.i(TAG, "本地已经收货存在该数据");
								// An already stored bill counts as finished at once. syncComplte
								// returns true only when this count reaches total.
								listLength++;
								iscomplte = syncComplte(total, listLength);
							}
						}
						// Integer division. With total 250 this gives 2: page 1 leads to page 2,
						// page 2 leads to page 3, and page 3 stops because 2 < 3. With total 50 it
						// gives 0, so the run stops after page 1.
						totalpageNo = total / 100;

						if (totalpageNo < pageNo) {
							return;
						}

						pageNo++;
						// Each page's response triggers the request for the next page.
						downloadBill(false);
					} catch (NullPointerException e) {
						e.printStackTrace();
						iscomplte = true;
						syncDataCallback.SyncResult(false,
								34, null,
								context.getString(R.string.noDataReturn));
					} catch (Exception e) {
						e.printStackTrace();
						iscomplte = true;
						syncDataCallback.SyncResult(false,
								34, null,
								context.getString(R.string.dataErry));
					}
				}
			});
        }
    };

	/**
	 * length is the run's bill total, index is the bill's 1-based position, and pageNo is the
	 * detail page, with 800 rows per page.
	 */
	private void downloadDetails(final BillReceipt bill, final int length, final int index, final int pageNo) {
		if (NetUtil.isNetworkAvailable(context)) {
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("billNo", bill.getBillNo());
			params.put("refBillNo", bill.refBillNo);
			params.put("shardingFlag",
					PreferenceUtils.getPrefString(context,
							"shardingFlag", ""));
			params.put("pageNo", pageNo + "");
			params.put("pageSize", 800 + "");
			// The request is posted to the handler so it starts on that handler's thread rather
			// than on the worker that called this method.
			handler.post(new Runnable() {
				@Override
				public void run() {
					DownLoadDetailHandler downLoadDetailHandler = new DownLoadDetailHandler();
					downLoadDetailHandler.bill = bill;
					downLoadDetailHandler.length = length;
					downLoadDetailHandler.index = index;
					downLoadDetailHandler.pageNo = pageNo;
					HttpEngine.getInstance(context).billReceiptDetailList(
							params, downLoadDetailHandler);
				}
			});
		} else {
			// Without a network the whole run ends with a failure for this bill.
			iscomplte = true;
			syncDataCallback.SyncResult(false, 34, bill.getBillNo(), context.getString(R.string.AlreadyAsnSyncFail));
		}
	}

	/**
	 * A new instance is created for each detail request and carries that request's bill and
	 * position.
	 */
	private class DownLoadDetailHandler implements HttpListener<JSONObject> {
		public BillReceipt bill;
		public int index;
		public int length;
		public int pageNo;
		@Override
		public void fail(String error) {
			// A failure on any detail request ends the run.
			iscomplte = true;
			Logger.e(TAG, "收货上传失败:" + error);
			syncDataCallback.SyncResult(false, 34, bill.getBillNo(),
					context.getString(R.string.AlreadyAsnSyncFail)+error);
		}

		@Override
		public void success(final JSONObject response) {
            int errorCode = response.optInt("errorCode");
            String errorMessage = response.optString("errorMessage");
            // On this error path, iscomplte is left unchanged and the bill is not counted.
            if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
				syncDataCallback.SyncResult(false, 34, null, errorMessage);
                return;
            }
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					Logger.i(TAG, "单据详情信息", response.toString());

					data = response.optJSONObject("data");
					if (data == null) {
						iscomplte = true;
						syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.ServerError));
						return;
					}
					int total = data.optInt("total");
					// 返回数据为空，表示该单据并未返回详情
					if (total == 0) {
						listLength++;
						if (bill != null) {
							// 保存单据
							saveBill(bill);
						}
						// This fires only when the count reaches the run's bill total.
						if (listLength == length) {
							iscomplte = true;
							syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.SyncAsnNumZero));
						}
						return;
					}
					arrayData = data.optJSONArray("result");
					// When a page is full, its rows are saved and the next page is fetched. The
					// head is saved and counted only on the first short page. For example, 1700
					// rows arrive as 800, 800 and 100, and the bill is counted on the third page.
					if (arrayData != null && arrayData.length() >= 800) {
						// 一页已满，继续下载下一页明细
						saveDetail(arrayData, length, index, pageNo);
						downloadDetails(bill, length, index, pageNo + 1);
					} else if (arrayData != null && arrayData.length() > 0) {
						// 保存单据表体数据
						saveDetail(arrayData, length, index, pageNo);
						listLength++;
						if (bill != null) {
							// 保存单据表头
							saveBill(bill);
						}
						// For runs of 20 bills or fewer, success is reported once, when all are
						// done. For larger runs it is reported at the 20th bill, and at the last
						// bill only the flag is reset. For example, with 45 bills the callback
						// fires at 20 and iscomplte turns true at 45.
						if (length <= 20) {
							if (listLength == length) {
								iscomplte = true;
								syncDataCallback.SyncResult(true, 34, bill.getBillNo(), context.getString(R.string.AsnBillSyncSuccess));
							}
						} else if (listLength == 20) {
							syncDataCallback.SyncResult(true, 34, bill.getBillNo(), context.getString(R.string.AsnBillSyncSuccess));
						} else if (listLength == length) {
							iscomplte = true;
						}
						Logger.i(TAG, "缓存单据详情信息数据成功");
						setBillList(billList);
					} else {
						// Here the errorCode is read from inside the data object, not from the top
						// level. The head is saved only when that code is 0, but the bill is
						// counted either way.
						int errorCode = data.optInt("errorCode");
						// 保存单据
						if (errorCode == 0) {
							if (bill != null) {
								// 保存单据
								saveBill(bill);
							}
						}
						Logger.e("单据" + bill.getBillNo() + "的详情信息为空。");
						listLength++;
						if (listLength == length) {
							iscomplte = true;
							syncDataCallback.SyncResult(false, 34, bill.getBillNo(), context.getString(R.string.AsnBillDetailNull));
						}
					}
				}
			});
		}
	}

	/**
	 * [功能描述]：保存收货信息表头数据    
	 * @param bill
	 */
	private void saveBill(BillReceipt bill) {
		Logger.i(TAG, "saveBill:" + bill.getBillNo());
		try {
			// Exceptions are logged and swallowed, so counting and reporting go on even when the
			// save fails.
			dao.createOrUpdate(bill);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * [功能描述]：判断所有数据是否已经同步完毕   
	 * @param total
	 * @param listLength
	 */
	private boolean syncComplte(int total,int listLength) {
		// Returns true only when listLength equals total. For totals over 20, the call that
		// reaches 20 fires the success callback but returns false. For example, with total 30 the
		// callback fires at 20, and 30 returns true without another callback.
		boolean isalready = true;
		if (total <= 20) {
			if(listLength == total) {
				syncDataCallback
						.SyncResult(true, 34, null,
								context.getString(R.string.AsnBillSyncSuccess));
				return isalready;
			}
		} else {
			if(listLength == 20) {
				syncDataCallback
						.SyncResult(true, 34, null,
								context.getString(R.string.AsnBillSyncSuccess));
			} else if(listLength == total) {
				return isalready;
			}
		}
		return false;
	}

	/**
	 * [功能描述]：缓存收货数据明细    
	 * @param arrayData
	 * @param length
	 * @param index
	 * @param pageNo
	 */
	private void saveDetail(JSONArray arrayData, int length,int index, int pageNo) {
		for (int i = 0; i < arrayData.length(); i++) {
			try {
				// A row that fails to parse or save is printed and skipped, and the remaining rows
				// are still processed.
				billDetail = GsonImpl.get().toObject(arrayData.get(i).toString(),BillReceiptDetail.class);
				// 得到出货数对于收货数的差异
				int changeQty;
				int recQty = billDetail.receiptQty == null ? 0 : billDetail.receiptQty;
				int outQty = billDetail.stockInQty == null ? 0 : billDetail.stockInQty;
				// Null quantities count as 0. stockInQty takes the received quantity, and
				// receiptQty takes the outstanding difference. For example, stockInQty 10 and
				// receiptQty 4 become stockInQty 4 and receiptQty 6.
				changeQty = outQty - recQty;
				billDetail.stockInQty = recQty;
				billDetail.receiptQty = changeQty;
				dao.createOrUpdateDetail(billDetail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * [功能描述]：收货上传
	 * @param bill 上传单据    
	 * @param index 该单据对应的下标，从1开始计数
	 * @param length 当前上传总单据数
	 * @throws SQLException
	 */
	private void uploadDetail(final BillReceipt bill,final int index, final int length) throws SQLException {
		// 向后台上传当前单据的收货数据
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// The detail rows are read from the database here, before posting, so a SQLException
		// reaches the caller instead of the handler.
		List<BillReceiptDetail> details = dao.getDetailList(bill);
		params.put("bean", "billReceipt");
		params.put("billStr", gson.toJson(bill));
		params.put("detail", "BillReceiptDtl");
		String content = gson.toJson(details);
		params.put("dataStr", content);
		// 开始上传
		handler.post(new Runnable() {
			public void run() {
				UpLoadHandler upLoadHandler = new UpLoadHandler();
				upLoadHandler.data = bill;
				upLoadHandler.index = index;
				upLoadHandler.length = length;
				// index and length go into the handler and are passed on unchanged to the next
				// queued upload.
				HttpEngine.getInstance(context).uploadBillReceipt(params, upLoadHandler);
			}
		});
		
	}

	/**
	 * Marks the ASN of an uploaded receipt as uploaded once no queued receipt still refers to it.
	 */
	private void markAsnUploaded(BillReceipt done) throws Exception {
		// This runs after the head has been removed, so it scans only bills still waiting. For
		// example, with A and B both referring to X, finishing A leaves X unmarked, and finishing
		// B marks it.
		for (BillReceipt queued : tempBillLists) {
			if (TextUtils.equals(queued.getRefBillNo(), done.getRefBillNo())) {
				return;
			}
		}
		BillAsn billasn = asnDao.getBill(done.getRefBillNo());
		if (billasn != null) {
			billasn.setIsupLoad(true);
			asnDao.createOrUpdate(billasn);
		}
	}

	private void initBillList() {
		// The same list is reused and cleared, so any bills left from an earlier upload are
		// dropped.
		if(tempBillLists != null) {
			tempBillLists.clear();
		}else {
			tempBillLists = new ArrayList<BillReceipt>();
		}
	}

	private class UpLoadHandler implements HttpListener<JSONObject> {
		public BillReceipt data;
		public int index = 0;
		public int length = 0;
		NetErrorMsgBean errorMsgBean = null;
		@Override
		public void fail(String error) {
			// The failed head is dropped, but the next bill is not sent. Remaining bills stay
			// queued until a later uploadReceipt call clears the list.
			if(tempBillLists != null && tempBillLists.size() > 0) {
				tempBillLists.remove(0);
			}
			Logger.e(TAG, "到货单上传失败:" + error);
			syncDataCallback.SyncResult(false, 34, null,
					context.getString(R.string.AlreadyAsnBillSyncFail)+error);
			saveErrorMsg(error);
		}


		private void saveErrorMsg(String errorMessage) {
			// Keeps one record per bill number. The first failure inserts it with count 1, and
			// later failures update the last message and time and add 1 to the count.
			errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(data.getBillNo());
			long currentTime = System.currentTimeMillis();
			if(errorMsgBean == null){
				errorMsgBean = new NetErrorMsgBean();
				errorMsgBean.setBillNo(data.getBillNo());
				errorMsgBean.setMessageFirst(errorMessage);
				errorMsgBean.setMessageLast(errorMessage);
				errorMsgBean.setConnectCount(1);
				errorMsgBean.setCreateUser(data.getCreateUser());
				errorMsgBean.setCreateTime(currentTime);
				errorMsgBean.setModifiTime(currentTime);
				errorMsgBean.setModuleName(context.getString(R.string.receipt));
				NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
			}else {
				errorMsgBean.setMessageLast(errorMessage);
				errorMsgBean.setModifiTime(currentTime);
				errorMsgBean.setConnectCount(errorMsgBean.getConnectCount()+1);
				errorMsgBean.setModifiUser(data.getCreateUser());
				NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
			}
		}

		@Override
		public void success(JSONObject response) {
			try {
				Log.e(TAG, "UpLoadHandler:" + response.toString());
				String error = response.optString("errorMessage");
				// A missing or non-boolean "data" value counts as a failure.
				boolean isSuccess = response.optBoolean("data", false);
				String billNo = data.getBillNo();
				if(tempBillLists != null && tempBillLists.size() > 0) {
					tempBillLists.remove(0);
				}
				if (isSuccess) {
					Logger.e(TAG, "收货上传成功:billNo="+billNo);
					data.setIsupLoad(true);
					//确认单据
					data.setConfirmFlag(2);
					// The bill is stored as uploaded and with confirm flag 2 before the queue is
					// checked, so the next query of not-uploaded bills skips it.
					dao.createOrUpdate(data);
                    // The head was already removed above. This bill's ASN is marked uploaded once
                    // no queued bill still refers to it; an empty queue means this was the last
                    // bill and success is reported. Otherwise the next head is uploaded.
                    markAsnUploaded(data);
                    if(tempBillLists.size() == 0) {
						syncDataCallback.SyncResult(true, 34, billNo,
								context.getString(R.string.AlreadyAsnUploadSuccess)+":billNo="+billNo);
					}else {
						uploadDetail(tempBillLists.get(0),index,length);
					}
				} else {
					Logger.e(TAG, "收货上传失败:billNo="+billNo);
					saveErrorMsg(error);
					syncDataCallback.SyncResult(false, 34, billNo, error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception here, including one from the database calls, is reported as "sql
				// error" for this bill.
				syncDataCallback.SyncResult(false, 34, data.getBillNo(), "sql error");
			}
		}
	};

	/**上传指定的收货单*/
	public synchronized void uploadReceipt(final BillReceipt bill){
		if(bill == null) return;
		try {
			initBillList();
			tempBillLists.add(bill);
			uploadDetail(bill,1,1);
		} catch (SQLException e) {
			Logger.e(TAG, "已收货到货单上传失败：" + e.getMessage());
			syncDataCallback.SyncResult(false, 34, null, "sql error");
			e.printStackTrace();
		}
	}

	public synchronized void uploadReceipt(final BillAsn billAsn){
		if(billAsn == null) return;
		ThreadUtils.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				initBillList();
				// Selects the confirmed, not-uploaded receipts that belong to the given ASN.
				List<BillReceipt> billLists = dao.queryNotUploadByBillAsnNo(billAsn.billNo,BillStatusEnums.CONFIRM.getStatus(), false, 1);
				tempBillLists.addAll(billLists);
				if(billLists == null || billLists.size() == 0){
					Logger.e(TAG, "查询到的数据为空");
					syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.QueryDataNull));
				}else{
					// Only the first bill is sent. If reading its details fails, the head is
					// dropped and the loop moves to the next bill, which is then the new head.
					// "sql error" is reported only once the queue is empty.
					for (int i = 0; i < billLists.size(); i++) {
						try {
							final BillReceipt item = billLists.get(i);
							// As in the no-argument overload, only one bill is sent here; the rest
							// are sent one by one from UpLoadHandler.success.
							uploadDetail(item,i + 1, billLists.size());
							break;
						} catch (SQLException e) {
							if(tempBillLists != null && tempBillLists.size() > 0) {
								tempBillLists.remove(0);
								if(tempBillLists != null && tempBillLists.size() == 0) {
									syncDataCallback.SyncResult(false, 34, null, "sql error");
									return;
								}
							}
						}
					}
				}
			}
		});
	}

	/**上传所有已确认且未上传的收货单*/
	public synchronized void uploadReceipt(){
		// When offline, nothing is queued and no callback fires.
		if (NetUtil.isNetworkAvailable(context)) {
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					initBillList();
					List<BillReceipt> billLists = dao.queryByStatusAndisUpload(BillStatusEnums.CONFIRM.getStatus(), false, 1);
					if(billLists == null || billLists.size() == 0){
						Logger.e(TAG, "查询到的数据为空");
						syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.QueryDataNull));
					}else{
						tempBillLists.addAll(billLists);
						try {
							final BillReceipt item =  billLists.get(0);
							// Only the first bill is sent here. The others follow from
							// UpLoadHandler.success as each upload succeeds.
							uploadDetail(item,1, billLists.size());
						} catch (SQLException e) {
							if(tempBillLists != null && tempBillLists.size() > 0) {
								tempBillLists.remove(0);
								syncDataCallback.SyncResult(false, 34, null, "sql error");
							}
						}
					}
				}
			});
		}
	}

	/**
	 * [功能描述]：更新单据的已上传状态
	 * @param bill
	 */
	private void updateIsupLoadInDb(BillReceipt bill) {
		// Sets the flag on the given object and then persists it.
		bill.isupLoad = true;
		dao.createOrUpdate(bill);
	}

	/**
	 * Marks and stores each bill in order.
	 */
	protected void updateIsupLoadInDb(List<BillReceipt> billReceiptList) {
		for (int i = 0; i < billReceiptList.size(); i++) {
			billReceiptList.get(i).isupLoad = true;
			updateIsupLoadInDb(billReceiptList.get(i));
		}
	}
}
