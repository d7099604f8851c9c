/*
 * Shows the shop's transfer bills that still await receipt, in a pull-to-refresh list paged twenty
 * at a time. On resume or pull-down with the network up, it starts bill and receipt downloads over
 * HTTP or HTTPS, chosen by the stored "isHttpsss" flag, and the bill download's callback reruns
 * the local query on the UI thread. Offline, it queries the local database straight away. Each
 * query runs on a background Task and hands its rows to doInUI, which replaces the adapter
 * contents on a search and appends them on load-more. Long-pressing a row deletes that bill, its
 * receipts and its stored sync errors after a confirmation dialog.
 */
package com.mibedor.bellepos.fragement.asnreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.asnreceipt.AsnWaitActivity;
import com.mibedor.bellepos.activity.transfer.SetAddInvoiceActivity;
import com.mibedor.bellepos.adapter.asnreceipt.AsnLeftListAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncBillAsnData;
import com.mibedor.bellepos.util.sync.SyncBillReceiptData;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.synchttps.SyncBillAsnDataHttps;
import com.mibedor.bellepos.util.synchttps.SyncBillReceiptDataHttps;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 调拨商品--待验收
 *
 */
public class AsnLeftFragment extends BaseViewPageFragment {

	private static final String TAG = "AsnLeftFragment";

	/**
	 * Set to the current fragment each time setBaseView runs, so getInstance returns null before
	 * that and the most recently built fragment afterwards.
	 */
	private static volatile AsnLeftFragment instance = null;

	public static AsnLeftFragment getInstance() {
		return instance;
	}

	private View v;

	private CustomListView lv;

	public String searchkey;

	private BillAsnDao billAsnDao;

	private BillReceiptDao receiptDao;

	private Context context; // 上下文

	/**
	 * Offset of the next page: search resets it to 0 and each load-more adds 20.
	 */
	private int start = 0;


	private AsnLeftListAdapter asnLeftListAdapter;

	private List<BillAsn> beans;

	/**
	 * True for a query that replaces the list (search), false for one that appends a page;
	 * pagingQuery copies it when the query is submitted.
	 */
	private boolean isRefresh = false;



	@Override
	protected View setBaseView() {
		instance = this;
		context = getActivity();
		return LayoutInflater.from(context).inflate(R.layout.fragement_asnleft,
				null);
	}

	@Override
	protected void initView() {
		lv = (CustomListView) baseView.findViewById(R.id.lv);
		v = baseView.findViewById(R.id.goodsinto_line11_ref);
		asnLeftListAdapter = new AsnLeftListAdapter(context,
				new ArrayList<BillAsn>());
		lv.setAdapter(asnLeftListAdapter);
		lv.setOnItemClickListener(onItemClickListener);
		lv.setOnRefreshListener(onRefreshListener);
		lv.setOnLoadListener(pLoadMoreListener);
		lv.setOnItemLongClickListener(onItemLongClickListener);
	}



	/**
	 * Read in initData and passed to every bill query; it is an empty string when no shop number
	 * is stored.
	 */
	private String shopNo;


	@Override
	public void initData() {
		shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
		billAsnDao = BillAsnDao.getInstance(context);
		receiptDao = BillReceiptDao.getInstance(context);
	}

	private CustomListView.OnLoadMoreListener pLoadMoreListener = new CustomListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Moves on one page, e.g. 0, 20, 40; the step of 20 matches the footer threshold in
			// pagingQuery.
			start = start + 20;
			isRefresh = false;
			pagingQuery(start, searchkey);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Logger.i(TAG, "----单击事件----");
				Intent intent = new Intent(getActivity(),
						AsnWaitActivity.class);
				// The click position is one higher than the index in the adapter's list, so
				// position - 1 picks the tapped bill; the long-press handler instead reads through
				// lv.getAdapter() with the raw position.
				intent.putExtra("bill", (Serializable) asnLeftListAdapter.getAllList()
						.get(position - 1));
				startActivity(intent);
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};
	// 下拉刷新
	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Empties the list at once, so it stays blank while the sync or the offline query
			// reloads it from offset 0.
			asnLeftListAdapter.clearAllList();
			initList();
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A null item shows no dialog, and returning true in every case consumes the long
			// press, so no item click follows it.
			final BillAsn bill = (BillAsn) lv.getAdapter().getItem(position);
			if (bill != null) {
				// 确认是否要删除该调出单
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.operationHint));
				builder.setMessage(getString(R.string.isDeleteNo));
				builder.setNegativeButton(getString(R.string.cannel),
						new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
				builder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								// 删除同步上传到服务器端的错误信息
								NetErrorMsgDao.getInstance(context).deleteAsnByBillNo(
										bill.getBillNo());
								// Receipts are removed before their bill row; then the same object
								// is dropped from the adapter's list and the list is redrawn, all
								// on the UI thread.
								receiptDao.deleteByBillAsn(bill);
								billAsnDao.deleteBillByBillNo(bill.getBillNo());
								asnLeftListAdapter.getAllList().remove(bill);
								asnLeftListAdapter.notifyDataSetChanged();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
				builder.create().show();
			}
			return true;
		}
		
	};

	/**
	 * Receives the receipt download's result; it only defers to the base implementation, so the
	 * receipt download never reloads the list.
	 */
	private SyncDataCallback syncDataCallback = new SyncDataCallback() {
		@Override
		public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
			super.SyncResult(isSuccess, moduleCode, key, desc);
		}
	};



	private void initList() {
		if (NetUtil.isNetworkConnected(context)) {
			// Falls back to plain HTTP when the flag was never stored.
			boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
			if(isHttps){
				syncDataInitHttps();
			} else {
				syncDataInitHttp();
			}
		} else {
			// Without a network, the list is filled from the local database only.
			search();
		}
	}



	//同步数据
	void syncDataInitHttp() {
		SyncDataCallback asnCallback = new SyncDataCallback() {
			@Override
			public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
				Logger.i(TAG, "descTrans",desc);
				// The sync can finish after the fragment has left its activity; getActivity() is
				// then null and the reload is skipped, and otherwise search is posted to the UI
				// thread where the list handlers run.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							search();
						}
					});
				}
			}
		};
		SyncBillAsnData syncBillAsnData = new SyncBillAsnData(context,  asnCallback);
		syncBillAsnData.downloadBill(true);

		// Only the bill download's callback reloads the list; this receipt download reports to
		// syncDataCallback instead.
		SyncBillReceiptData syncBillReceiptData = new SyncBillReceiptData(context,  syncDataCallback);
		syncBillReceiptData.downloadBill(true);
	}



	void syncDataInitHttps() {
		SyncDataCallback asnCallback = new SyncDataCallback() {
			@Override
			public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
				Logger.i(TAG, "descTrans",desc);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							search();
						}
					});
				}
			}
		};
		// Same flow as syncDataInitHttp, using the HTTPS sync classes.
		SyncBillAsnDataHttps syncBillAsnData = new SyncBillAsnDataHttps(context,  asnCallback);
		syncBillAsnData.downloadBill(true);

		SyncBillReceiptDataHttps syncBillReceiptData = new SyncBillReceiptDataHttps(context,  syncDataCallback);
		syncBillReceiptData.downloadBill(true);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.addBtn:
				gotoExistActivity(SetAddInvoiceActivity.class); // 新加单号
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}



	/**
	 * Reloads the list, then hides the view found as goodsinto_line11_ref and lets the list take
	 * focus.
	 */
	private void hideGoodIntoLineRef() {
		initList();
		v.setVisibility(View.GONE);
		lv.setFocusable(true);
	}


	/**
	 * Reruns the stored searchkey from offset 0 as a replacing query; search(String) does the same
	 * but first stores the new key.
	 */
	private void search() {
		start = 0;
		// Builds a DAO directly when initData has not yet set one.
		if (null == billAsnDao) {
			billAsnDao = new BillAsnDao(context);
		}
		isRefresh = true;
		pagingQuery(start, searchkey);
	}

	public void search(String searchKey) {
		start = 0;
		searchkey = searchKey;
		if (null == billAsnDao) {
			billAsnDao = new BillAsnDao(context);
		}
		isRefresh = true;
		pagingQuery(start, searchKey);
	}

	private void pagingQuery(final int start, final String searchKey) {
		// Snapshots the flag when the query is submitted, so a later search or load-more that
		// changes isRefresh does not change how this result is merged.
		final boolean refresh = isRefresh;
		ThreadUtils.getInstance().execuse(
				new Task(context) {
					private List<BillAsn> beans;

					@Override
					public void doInBackground() {
						// Lists only bills in CONFIRM or PARTRECEIPT status for this shop. beans
						// is this query's own, written here and read back in doInUI.
						beans = billAsnDao.queryBillList(
								BillStatusEnums.CONFIRM.getStatus(),  BillStatusEnums.PARTRECEIPT.getStatus(),
								start, searchKey, shopNo);
						transfer("db", 100);
					}

					@Override
					public void doInUI(Object obj, Integer what) {
						if (what == 100) {
							// A refreshing query discards the rows already shown; a load-more
							// (refresh false) appends after them.
							if (refresh && !ListUtils.isEmpty(asnLeftListAdapter.getAllList())) {
								if (null != asnLeftListAdapter) {
									asnLeftListAdapter.clearAllList();
								}
							}
							if (!ListUtils.isEmpty(beans)) {
								asnLeftListAdapter.add2Bottom(beans);

								// The footer depends on the adapter's total: 20 or more rows show
								// it (e.g. one full first page), fewer hide it, and an empty
								// result leaves it as it was.
								if (asnLeftListAdapter.getAllList().size() >= 20) {
									lv.showFooterView();
								} else {
									lv.hideFooterView();
								}
							}
							// Both completion calls run even when nothing came back, so the pull
							// and load indicators always stop.
							lv.onRefreshComplete();
							lv.onLoadMoreComplete();
						} else if (what == 101) {
							ToastUtil.toasts(context, obj.toString());
						}
					}

					@Override
					public void onErray(Object obj, Integer what) {
						showToast(obj.toString());
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the whole list through initList, either online or offline.
		initList();
	}

	/**
	 * Deletes the RFID records for orderNo on a background Task; doInUI is empty, so nothing is
	 * shown when it finishes.
	 */
	private void deletedRfid(final String orderNo) {
		ThreadUtils.getInstance().execuse(new Task(context) {
				@Override
				public void doInBackground() {
					TransferRfidDbManager.getInstance(context).deleteRfid(orderNo);
				}
				@Override
				public void doInUI(Object obj, Integer what) {
				}
			});
	}

	private void makeRfidConfirm(String orderNo) {
		TransferRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
	}
	/**
	 * Deletes each detail row whose send-out quantity is 0 and returns whether any was found; e.g.
	 * quantities 3, 0, 0 delete two rows and return true, and an empty list returns false.
	 */
	private Boolean checkDetailIsNull(List<TransferDetailDtl> list) {
		TransferDetailDtlDao transferDetailDtlDao = new TransferDetailDtlDao(getActivity());
		Boolean isExistZeroSendOutQty = false;
		for (TransferDetailDtl dt : list) {
			if (dt.getSendOutQty() == 0) {
				isExistZeroSendOutQty = true;
				transferDetailDtlDao.delteById(dt.getId());
			}
		}
		return isExistZeroSendOutQty;
	}
}
