/*
 * Lists the shop's bills returned by queryReceivedBillList, paged on a background Task into a
 * pull-to-refresh list that uses the same layout as the pending list. initList resets the offset
 * to 0, clears the adapter and queries; resume, pull-down and search all go through it, while
 * load-more adds 20 to the offset and appends. Tapping a row opens AsnReceiptAlreadyActivity with
 * the bill. Long-pressing confirms and then deletes the bill with its receipts and stored sync
 * errors, and deleteItems deletes every row currently in the adapter in one background pass.
 */
package com.mibedor.bellepos.fragement.asnreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.asnreceipt.AsnReceiptAlreadyActivity;
import com.mibedor.bellepos.adapter.asnreceipt.AsnMidListAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 验货的page，已验收商品信息
 */
public class AsnMidFragment extends BaseViewPageFragment{

	private static final String TAG = "AsnMidFragment";

	/**
	 * Set to the current fragment in setBaseView; getInstance returns null before the first view
	 * is built.
	 */
	private static volatile AsnMidFragment instance = null;

	public static AsnMidFragment getInstance() {
		return instance;
	}

	private CustomListView lv;

	public String searchkey; // 查找关键字

	private BillAsnDao dao;

	private BillReceiptDao receiptDao;

	private Context context; // 上下文


	private AsnMidListAdapter adapter; // 出货单列表适配器

	private int start = 0;

	private List<BillAsn> billList = new ArrayList<BillAsn>(); // 存放调出单

	private boolean isRefresh = false;



	private String shopNoFrom; // 调出门店号

	private boolean isInit = false;


	@Override
	protected View setBaseView() {
		instance = this;
		context = getActivity();
		// Both DAOs are set here, when the view is created, so they exist before initData and the
		// list listeners run.
		dao = BillAsnDao.getInstance(context);
		receiptDao = BillReceiptDao.getInstance(context);
		return LayoutInflater.from(context).inflate(R.layout.fragement_asnleft,
				null);
	}

	@Override
	protected void initData() {

		shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", ""); // 调出门店号
	}

	private void initList() {
		start = 0;
		// Clears first, so old rows are gone while the new first page loads.
		if (!ListUtils.isEmpty(adapter.getAllList())) {
			adapter.clearAllList();
		}
		pagingQuery(start, searchkey);
	}

	/**
	 * 分页查询
	 * 
	 * @param start
	 * @param searchKey
	 */
	private void pagingQuery(final int start, final String searchKey) {
		// Fetches the DAO again if it is not set yet.
		if (null == dao) {
			dao = BillAsnDao.getInstance(context);
		}
		ThreadUtils.getInstance().execuse(
				new Task(context) {
					private List<BillAsn> billList;

					@Override
					public void doInBackground() {
						// start is the offset captured when this query was submitted; searchKey
						// stays null until search has stored one.
						billList = dao.queryReceivedBillList(
								100, start,
								searchKey, shopNoFrom);
						transfer("db", 100);
					}

					@Override
					public void doInUI(Object obj, Integer what) {
						if (what == 100) {
							// A query from offset 0 clears once more on the UI thread, so a first
							// page never lands after rows from an earlier query.
							if (start == 0 && null != adapter) {
								adapter.clearAllList();
							}
							if (!ListUtils.isEmpty(billList)) {
								adapter.add2Bottom(billList);

								// Unlike the pending list, the footer test uses this page's size,
								// not the adapter total: a page of 20 or more rows shows it, fewer
								// hide it.
								if (billList.size() >= 20) {
									lv.showFooterView();
								} else {
									lv.hideFooterView();
								}
							}
							lv.onRefreshComplete();
							lv.onLoadMoreComplete();
						} else if (what == 101) {
							ToastUtil.toasts(context, obj.toString());
						}
					}

					@Override
					public void onErray(Object obj, Integer what) {
						ToastUtil.toasts(context, obj.toString());
					}
				});
	}

	@Override
	protected void initView() {
		lv = (CustomListView) baseView.findViewById(R.id.lv);
		adapter = new AsnMidListAdapter(context, new ArrayList<BillAsn>());
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(onRefreshListener);
		lv.setOnLoadListener(onLoadMoreListener);
		lv.setOnItemClickListener(onItemClickListener);
		lv.setOnItemLongClickListener(onItemLongClickListener);
	}

	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			adapter.clearAllList();
			initList();
		}
	};

	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Each load-more asks for the next block of 20 and appends it to the rows already
			// shown.
			start = start + 20;
			pagingQuery(start, searchkey);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

				Intent intent = new Intent(context, AsnReceiptAlreadyActivity.class);
				// position - 1 maps the clicked row to the index in the adapter's own list.
				intent.putExtra("bill",
						(Serializable) adapter.getAllList().get(position - 1));
				startActivity(intent);
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true in every case consumes the long press, and a null item opens no
			// dialog.
			final BillAsn bill = (BillAsn) lv.getAdapter().getItem(position);
			if (bill != null) {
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
				builder.setPositiveButton(getString(R.string.delete),
						new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog,
									int which) {
								NetErrorMsgDao.getInstance(context).deleteAsnByBillNo(
										bill.getBillNo());
								// Receipts go before the bill row, as in the pending list, and the
								// adapter then drops the same object and redraws.
								receiptDao.deleteByBillAsn(bill);
								dao.deleteBillByBillNo(bill.getBillNo());
								adapter.getAllList().remove(bill);
								adapter.notifyDataSetChanged();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
				builder.create().show();
			}
			return true;
		}
	};

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Only reads the id; no button here has its own action, and the click is only tracked.
		v.getId();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	protected void deleteItems() {
		// removeAll later takes out only these copied rows, so rows added to the adapter while the
		// deletes run stay in the list.
		final List<BillAsn> toDelete = new ArrayList<BillAsn>(adapter.getAllList());
		ThreadUtils.getInstance().execuse(
				new Task(context) {
					@Override
					public void doInBackground() {
						// Walks backwards over a copy of the list taken on the UI thread.
						// Receipts go before their bill, as in the long-press delete.
						for (int i = toDelete.size() - 1; i >= 0; i--) {
							BillAsn billModel = toDelete.get(i);

							receiptDao.deleteByBillAsn(billModel); // 删除

							dao.deleteBillByBillNo(billModel.billNo); // 删除
						}
						transfer("db", 100);
					}

					@Override
					public void doInUI(Object obj, Integer what) {
						if (what == 100) {
							ToastUtil.toasts(getActivity(), getString(R.string.DeteleSuccess)); // 删除成功
							// After the database deletes succeed, the rows leave the list, edit
							// mode ends and the list is redrawn.
							adapter.getAllList().removeAll(toDelete);
							adapter.setEditable(false);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onErray(Object obj, Integer what) {
						showToast(obj.toString());
					}
				});

	}

	public void search(String searchKey) {
		// Returns early when the new key and the stored key are both empty, e.g. clearing a box
		// that was already empty; going from a key to an empty one still reloads all bills.
		if (TextUtils.isEmpty(searchKey) && TextUtils.isEmpty(searchkey)) {
			// 输入框为空，不刷新
			return;
		}
		searchkey = searchKey;
		initList();
	}

	@Override
	public void onResume() {
		// initList runs before super.onResume, so every resume reloads from offset 0.
		initList();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Deletes the RFID records for orderNo on a background Task; nothing is shown when it
	 * finishes.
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
}
