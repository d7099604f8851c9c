/*
 * Shows stored notices with status STATUS_YES in a pull-to-refresh, paged list, querying NotifyDao
 * twenty rows at a time on a background task. search() resets to page 1 with a new key and starts
 * a query; onResume and pull-to-refresh reuse the current key, while load-more raises pageNo
 * first. The background result reaches the UI thread through transfer with code 100, where page 1
 * replaces the shown rows and later pages append. Tapping a row opens NotifyFinishedActivity with
 * that bean, and a confirmed long press deletes the notice, its transfer record and its RFID rows.
 */
package com.mibedor.bellepos.fragement.notify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.notify.NotifyFinishedActivity;
import com.mibedor.bellepos.adapter.notify.NotifyNoCheckAdapter;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class NotifyFinishedFragment extends BaseViewPageFragment {

	/**
	 * Shared by every instance of this class, so it holds at most one fragment: the last one to
	 * build its view.
	 */
	private static volatile NotifyFinishedFragment instance = null;

	public static NotifyFinishedFragment getInstance(){
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pager may destroy this page and add it again with its kept view, so the handle is
		// set again here.
		instance = this;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the handle only while it still points at this object, so destroying an older
		// fragment leaves a newer one's handle in place.
		if (instance == this) {
			instance = null;
		}
	}

	private CustomListView listView;
	private final static String TAG = "NotifyWaitFragment";

	private NotifyNoCheckAdapter notifyNoCheckAdapter;

	private Button receipttemplatebtn, back_normal;

	/**
	 * Filter passed to NotifyDao.getNotifyList; it starts empty, each search() call replaces it,
	 * and load-more reuses it.
	 */
	public String searchKey = "";
	private List<NotifyBean> notifyBeans;

	/**
	 * One-based page number; page n starts at row (n - 1) * 20.
	 */
	private int pageNo = 1;
	private Context context;

	@Override
	protected View setBaseView() {
		// The static instance is set when the view is built and cleared when this fragment is
		// destroyed, so getInstance() returns null before and after that.
		instance = this;
		context = getActivity();
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragement_takedeliverywait, null);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this page reloads page 1 with the current key, so rows changed elsewhere
		// show up.
		loadData();
	}

	private void loadData(){
		search(searchKey);
	}

	@Override
	protected void initView() {
		listView = (CustomListView) baseView.findViewById(R.id.lv);
		receipttemplatebtn = (Button) baseView.findViewById(R.id.tranferBtn);
		back_normal = (Button) baseView.findViewById(R.id.backBtn);
		baseView.findViewById(R.id.rel).setVisibility(View.GONE);
		receipttemplatebtn.setOnClickListener(this);
		back_normal.setOnClickListener(this);
		// The adapter starts empty and rows arrive from the background query; this list passes
		// true as the third argument, while NotifyOnlineFragment passes false.
		notifyNoCheckAdapter = new NotifyNoCheckAdapter(getActivity(), new ArrayList<>(), true);
		listView.setAdapter(notifyNoCheckAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadListener(onLoadMoreListener);
	}

	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			loadData();
		}
	};
	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			LoadMoreData();
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter index is the list position minus one, so position 1 reads the first
			// bean.
			NotifyBean notifyBean = notifyNoCheckAdapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.setClass(getActivity(), NotifyFinishedActivity.class);
			intent.putExtra("data", notifyBean);
			startActivity(intent);
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final NotifyBean notifyBean = notifyNoCheckAdapter.getItem(position - 1);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.remind));
			builder.setMessage("[" + notifyBean.getBillNo() + "]" + "\n" + getString(R.string.isDeleteBillNo) + "\n"
					+ getString(R.string.DeleteSyncBill));
			builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					// Deletes the notice, its transfer record keyed by bill number and source
					// shop, and the RFID rows in both RFID stores, all on the UI thread, before
					// the row leaves the list.
					NotifyDao.getInstance(getActivity()).deleteNotify(notifyBean);
					NotifyDao.getInstance(getActivity()).deleteBillTransferNtYdDto(notifyBean.getBillNo(),
							notifyBean.getShopNoFrom());
					NotifyRfidDbManager.getInstance(context).deleteRfid(notifyBean.getBillNo());
					RecordRfidDbManager.getInstance(context).deleteRfid(notifyBean.getBillNo());

					// Removes the bean from the adapter's list and redraws without a new query;
					// pageNo stays as it is.
					notifyNoCheckAdapter.getAllList().remove(notifyBean);
					notifyNoCheckAdapter.notifyDataSetChanged();
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			builder.create().show();

			// Returning true consumes the long press, so the normal click does not fire as well.
			return true;
		}
	};

	private void LoadMoreData() {
		// Advances the page before querying; for example, after page 1 a load-more asks for rows
		// 20 to 39.
		pageNo++;
		pagingQueryFromDb();
	}

	private List<NotifyBean> pagingQueryFromDb() {

		// A final copy, so the callbacks see the page this call asked for even if pageNo changes
		// before they run.
		final int page = pageNo;
		ThreadUtils.getInstance().execuse(new Task(context) {

			@Override
			public void doInBackground() {
				// Offset of the first row: page 3 gives (3 - 1) * 20 = 40. The page size 20 here
				// must match the footer test in doInUI.
				int start = (page - 1) * 20;
				List<NotifyBean> result = NotifyDao.getInstance(getActivity()).getNotifyList(NotifyBean.STATUS_YES, start, searchKey);

				// Drops any row whose status is not STATUS_YES, even though the query already asks
				// for that status.
				result = distinctList(result);
				notifyBeans = result;

				// Passes the list to doInUI with code 100; only that callback touches the adapter
				// and the list view.
				transfer(result,100);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void doInUI(Object obj, Integer what) {
				if(what == 100) {
					List<NotifyBean> rows = (List<NotifyBean>) obj;
					// The footer is shown only when a full page of 20 came back; a shorter or
					// empty page hides it.
					if (!ListUtils.isEmpty(rows) && rows.size() >= 20) {
						listView.showFooterView();
					} else {
						listView.hideFooterView();
					}
					// Page 1 replaces the shown rows; any later page is appended at the bottom.
					if (page == 1) {
						if (notifyNoCheckAdapter != null) {
							notifyNoCheckAdapter.clearAllList();
						}
					}
					notifyNoCheckAdapter.add2Bottom(rows);
					// Both indicators are stopped, whichever action started the query.
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
				}

			}

			@Override
			public void onErray(Object obj, Integer what) {
				// Only logs the error, and only when it is non-null.
				if(obj != null){
					Logger.e(TAG,"obj",obj.toString());
				}
			}
		});
		return notifyBeans;
	}

	/**
	 * 过滤正常通知单的数据
	 */
	protected List<NotifyBean> distinctList(List<NotifyBean> sourceList) {
		// Works on the passed list in place and returns the same object; an empty list comes back
		// unchanged.
		int sourceListSize = sourceList.size();
		// 倒序遍历，删除元素不影响后续下标
		for(int i=sourceListSize-1;i>=0;i--){
			if(sourceList.get(i).getStatus() != NotifyBean.STATUS_YES){
				sourceList.remove(i);
			}
		}
		return sourceList;
	}

	/**
	 * 搜索框搜索
	 */
	public void search(String searchKey) {
		// Empties the adapter at once so the old rows disappear while the query runs; doInUI
		// clears it again for page 1.
		notifyNoCheckAdapter.clearAllList();
		this.searchKey = searchKey;
		pageNo = 1;
		pagingQueryFromDb();
	}
}
