/*
 * Shows notify bills of status STATUS_NO from the local database in pages of 20, filtered by
 * searchKey. On each resume or pull-to-refresh, when the network is connected it first runs a
 * notify-list download, using the plain or HTTPS sync class as the "isHttpsss" preference picks.
 * Its callback then re-runs search on the UI thread; when offline, search runs at once. search
 * resets to page 1 and clears the adapter, while load-more raises pageNo and reads the next
 * offset. A tap opens the bill's detail screen, and a long press asks before deleting the bill
 * with its related rows and RFID records.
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
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.notify.NotifyInfoActivity;
import com.mibedor.bellepos.adapter.notify.NotifyNoCheckAdapter;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncNotifyData;
import com.mibedor.bellepos.util.synchttps.SyncNotifyDataHttps;
import com.mibedor.bellepos.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class NotifyWaitFragment extends BaseViewPageFragment {

    private static final String TAG = "NotifyWaitFragment";
    /**
     * Holds the rows on screen; created empty in initView and filled only by pagingQueryFromDb.
     */
    private NotifyNoCheckAdapter notifyNoCheckAdapter;
    /**
     * Set in setBaseView and onCreateView and cleared in onDestroy, so getInstance returns null
     * while no such page is alive.
     */
    private static volatile NotifyWaitFragment instance = null;
    private CustomListView listView;
    private Button receipttemplatebtn, back_normal;
    /**
     * One-based page number; pagingQueryFromDb turns it into a row offset of (pageNo - 1) * 20.
     */
    private int pageNo = 1;

    public static NotifyWaitFragment getInstance() {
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
        if (instance == this) {
            instance = null;
        }
    }

    private Context context;
    /**
     * Written from the background query with the rows it read, and returned by pagingQueryFromDb.
     */
    private List<NotifyBean> notifyBeans;
    /**
     * Filter passed to NotifyDao.getNotifyList; search replaces it, and refreshes reuse the last
     * value.
     */
    public String searchKey = "";
    /**
     * Only the plain HTTP sync object is kept here; the HTTPS one in loadDataHttps is a local
     * variable.
     */
    private SyncNotifyData syncNotifyData;

    @Override
    protected View setBaseView() {
        instance = this;
        context = getActivity();
        return LayoutInflater.from(getActivity()).inflate(
                R.layout.fragement_takedeliverywait, null);
    }

    /**
     * Left empty because loading happens in onResume, so the list is rebuilt every time the page
     * comes back.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        if (NetUtil.isNetworkConnected(context)) {
            // Without a stored preference this reads false and the plain HTTP sync is used.
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            if (isHttps) {
                loadDataHttps();
            } else {
                loadDataHttp();
            }
        } else {
            // Offline, only rows already stored in the local database are shown.
            search(searchKey);
        }
    }

    /**
     * http
     */
    void loadDataHttp() {
        // The callback ignores success and the other values, so the list is reloaded from the
        // database whether or not the download worked. The getActivity check skips the reload once
        // the fragment is detached, and runOnUiThread keeps adapter changes on the UI thread.
        syncNotifyData = new SyncNotifyData(context, new SyncDataCallback() {
            @Override
            public void SyncResult(boolean success, int moduleCode, final String key, String Description) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search(searchKey);
                        }
                    });
                }
            }
        });
        syncNotifyData.downLoadNotifyList();
    }

    /**
     * https
     */
    void loadDataHttps() {
        SyncNotifyDataHttps syncNotifyData = new SyncNotifyDataHttps(context, new SyncDataCallback() {
            @Override
            public void SyncResult(boolean success, int moduleCode, final String key, String description) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search(searchKey);
                        }
                    });
                }
            }
        });
        syncNotifyData.downLoadNotifyList();
    }

    @Override
    protected void initView() {
        listView = (CustomListView) baseView.findViewById(R.id.lv);

        receipttemplatebtn = (Button) baseView.findViewById(R.id.tranferBtn);
        back_normal = (Button) baseView.findViewById(R.id.backBtn);
        receipttemplatebtn.setOnClickListener(this);
        back_normal.setOnClickListener(this);

        baseView.findViewById(R.id.rel).setVisibility(View.GONE);

        // Starts with an empty list; rows arrive through add2Bottom after each query.
        notifyNoCheckAdapter = new NotifyNoCheckAdapter(getActivity(), new ArrayList<NotifyBean>(), false);
        listView.setAdapter(notifyNoCheckAdapter);

        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);
    }
    /**
     * Raises pageNo before querying, so the background task reads the next 20 rows and appends
     * them.
     */
    private void LoadMoreData() {
        pageNo++;
        pagingQueryFromDb();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is shifted down by one to index the adapter, so list position 3
            // opens adapter item 2.
            final NotifyBean notifyBean = notifyNoCheckAdapter.getItem(position - 1);
            Intent intent = new Intent();
            intent.setClass(getActivity(), NotifyInfoActivity.class);
            intent.putExtra("data", notifyBean);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so the item click does not also fire.
            final NotifyBean notifyBean = notifyNoCheckAdapter.getItem(position - 1);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.remind));
            builder.setMessage("[" + notifyBean.getBillNo() + "]\n" + getString(R.string.isDeleteBillNo) + "\n" + getString(R.string.DeleteSyncBill));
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
                    // Deletes the notify row, its transfer header by bill number and source shop,
                    // and its barcode details, then drops it from the adapter list. The RFID rows
                    // of both managers for that bill are deleted last.
                    NotifyDao.getInstance(getActivity()).deleteNotify(notifyBean);
                    NotifyDao.getInstance(getActivity()).deleteBillTransferNtYdDto(notifyBean.getBillNo(), notifyBean.getShopNoFrom());
                    NotifyDao.getInstance(getActivity()).deleteBillTransferNtBarYdDtl(notifyBean.getBillNo());
                    notifyNoCheckAdapter.getAllList().remove(notifyBean);
                    notifyNoCheckAdapter.notifyDataSetChanged();

                    NotifyRfidDbManager.getInstance(context).deleteRfid(notifyBean.getBillNo());
                    RecordRfidDbManager.getInstance(context).deleteRfid(notifyBean.getBillNo());
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.create().show();
            return true;
        }
    };

    /**
     * Null data shows no toast.
     */
    private void toastError(Object data) {
        if (data != null) {
            showToast(data.toString());
        }
    }

    private List<NotifyBean> pagingQueryFromDb() {
        // The page is captured now, so a later change to pageNo cannot change whether this run
        // clears the adapter.
        final int page = pageNo;
        ThreadUtils.getInstance().execuse(new Task(context) {

            @Override
            public void doInBackground() {

                // Page 1 starts at offset 0; page 3 starts at offset 40.
                int offset = (page - 1) * 20;
                List<NotifyBean> result = NotifyDao.getInstance(getActivity()).getNotifyList(
                        NotifyBean.STATUS_NO, offset, searchKey);
                notifyBeans = result;
                // Code 100 hands the rows to doInUI, which acts on that code only.
                this.transfer(result, 100);

            }

            @Override
            public void doInUI(Object data, Integer transfer) {
                if (transfer == 100) {
                    @SuppressWarnings("unchecked")
                    List<NotifyBean> rows = (List<NotifyBean>) data;
                    // A full page of 20 rows means more may follow, so the load-more footer is
                    // shown. A shorter or empty page hides it.
                    if (!ListUtils
                            .isEmpty(rows) && rows.size() >= 20) {
                        listView.showFooterView();
                    } else {
                        listView.hideFooterView();
                    }
                    // Only the first page replaces the list; later pages are appended below the
                    // rows already shown.
                    if (page == 1 && notifyNoCheckAdapter != null) {
                        notifyNoCheckAdapter.clearAllList();
                    }
                    notifyNoCheckAdapter.add2Bottom(rows);
                    // Both indicators are stopped, because this query may have come from either a
                    // refresh or a load-more.
                    listView.onLoadMoreComplete();
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onErray(Object data, Integer transfer) {

                toastError(data);
            }
        });
        return notifyBeans;
    }

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // A refresh repeats the whole resume path: download when online, then search from page
            // 1.
            loadData();

        }
    };

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {


        @Override
        public void onLoadMore() {
            LoadMoreData();
        }
    };
    /**
     * Clears the rows at once, then reloads from page 1 with the new key.
     */
    public void search(String key) {
        notifyNoCheckAdapter.clearAllList();
        searchKey = key;
        pageNo = 1;
        pagingQueryFromDb();

    }

}
