/*
 * Lists a shop's pending change-sale-type bills (status 0) in a pull-to-refresh, load-more list,
 * and lets the user open, create or delete them. initView wires the list, adapter and listeners,
 * and initData reads the shop number that every query filters on. onResume, pull-to-refresh and
 * both sync callbacks go through search, which reloads from offset 0; load-more advances the
 * offset by 20. Both paths end in pagingQuery, which reads the database on a background task and
 * fills the adapter on the UI thread. The fields start and isRefresh are the state shared by these
 * entry points. Deleting a bill removes it through its DAO, from the adapter, and removes its
 * TransferDetailDtl rows.
 */
package com.mibedor.bellepos.fragement.changesaletype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.changesaletype.CSTEditActivity;
import com.mibedor.bellepos.adapter.changesaletype.ChangeSaleTypeWaitAdapter;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeBillBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.CSTBillDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncTransferData;
import com.mibedor.bellepos.util.synchttps.SyncTransferDataHttps;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChangeSaleTypeWaitFragement extends BaseViewPageFragment {

    private static final String TAG = "ChangeSaleTypeWaitFragement";
    /**
     * Set in setBaseView to the fragment whose view was built most recently, so getInstance
     * returns null until that has run; volatile makes the write visible to other threads.
     */
    private static volatile ChangeSaleTypeWaitFragement instance = null;
    private CustomListView lv;
    private Button addBtn;
    private ChangeSaleTypeWaitAdapter mAdapter;
    private CSTBillDao dao;
    private Context context;
    private String mShopNo;
    private List<ChangeSaleTypeBillBean> beans;
    /**
     * Offset of the page to fetch next. search resets it to 0 and each load-more adds 20, the same
     * page size the footer check in pagingQuery relies on.
     */
    private int start = 0;
    /**
     * True when the next query must replace the list rather than append to it; pagingQuery reads
     * it once, at call time.
     */
    private boolean isRefresh = false;

    public static ChangeSaleTypeWaitFragement getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        instance = this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(R.layout.fragement_change_sale_type_wait, null);
    }

    @Override
    protected void initView() {
        lv = (CustomListView) baseView.findViewById(R.id.lv);
        addBtn = (Button) baseView.findViewById(R.id.addBtn);
        // search builds its own CSTBillDao only if this assignment has not happened yet.
        dao = CSTBillDao.getInstance(context);
        mAdapter = new ChangeSaleTypeWaitAdapter(context, new ArrayList<>());
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(pLoadMoreListener);
        lv.setOnItemLongClickListener(onItemLongClickListener);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // mShopNo is passed to every page query in pagingQuery, so bills of other shops never
        // appear.
        mShopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    private void initList() {
        search();
    }

    void syncTransferDataInitHttp() {
        SyncTransferData syncTransferData = new SyncTransferData(context, new SyncDataCallback() {

            @Override
            public void SyncResult(final boolean isSuccess, int moduleCode, final String key, final String desc) {
                Logger.i(TAG, "descTrans", desc);
                // The callback can arrive after the fragment has been detached, when getActivity
                // is null, and the reload is then skipped. search touches views, so it is posted
                // to the UI thread. It runs whether or not the sync succeeded.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search();
                        }
                    });
                }
            }
        });
        syncTransferData.downLoadBillWaitTransferZD();
    }

    /**
     * Same flow as syncTransferDataInitHttp, but the download goes through SyncTransferDataHttps.
     */
    void syncTransferDataInitHttps() {
        SyncTransferDataHttps syncTransferData = new SyncTransferDataHttps(context, new SyncDataCallback() {

            @Override
            public void SyncResult(final boolean isSuccess, int moduleCode, final String key, final String desc) {
                Logger.i(TAG, "descTrans", desc);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search();
                        }
                    });
                }
            }
        });
        syncTransferData.downLoadBillWaitTransferZD();
    }

    private void search() {
        start = 0;
        if (dao == null) {
            dao = new CSTBillDao(context);
        }
        // Marks this query as a refresh so that doInUI clears the old rows before adding the first
        // page.
        isRefresh = true;
        pagingQuery(start, null);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                String shopName = PreferenceUtils.getPrefString(getActivity(), "shopName", "");
                String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
                // The draft is not saved here; it only travels to CSTEditActivity with isNew true.
                // The shop number and name fill both the shop and the store fields.
                ChangeSaleTypeBillBean bill = new ChangeSaleTypeBillBean();
                bill.setId(RandomUtils.getCreateUUID());
                bill.setBillNo(BillNoUtil.generateCSTBillNo(context));
                bill.setCreateTime(DateUtil.getCurrentDateTimeString());
                bill.setCreateUser(PreferenceUtils.getPrefString(getActivity(), "assistant_name", ""));
                bill.setShopNo(shopNo);
                bill.setShopName(shopName);
                bill.setStoreNo(shopNo);
                bill.setStoreName(shopName);
                bill.setAdjustQtyTotal(0);
                Intent intent = new Intent(context, CSTEditActivity.class);
                intent.putExtra(ChangeSaleTypeBillBean.class.getSimpleName(), bill);
                intent.putExtra("isNew", true);
                intent.putExtra("isAlready", false);
                startActivity(intent);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private CustomListView.OnLoadMoreListener pLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Example: after the first page (start 0), the first load-more queries from 20 and the
            // next from 40.
            start = start + 20;
            isRefresh = false;
            pagingQuery(start, null);
        }
    };

    private void pagingQuery(final int start, final String string) {
        // Copied into a final local because the field can change before doInUI runs, for example
        // when a load-more follows a refresh.
        final boolean refresh = isRefresh;
        ThreadUtils.getInstance().execuse(new Task(context) {
            private List<ChangeSaleTypeBillBean> beans;

            @Override
            public void doInBackground() {
                // Runs off the UI thread. It fetches bills with status 0 for the current shop from
                // offset start, and stores them in this query's own beans for doInUI to read.
                beans = dao.queryAllBillByStatus(0, start, mShopNo);
                // Code 100 tells doInUI that the query finished, and doInUI reads the result from
                // the task's own beans field rather than from data.
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object data, Integer transfer) {

                if (transfer == 100) {
                    // Only a refresh clears the list; a load-more keeps the rows already shown and
                    // appends below them.
                    if (refresh) {
                        if (!ListUtils.isEmpty(mAdapter.getAllList()) && mAdapter != null) {
                            mAdapter.clearAllList();
                        }
                    }
                    if (!ListUtils.isEmpty(beans)) {
                        mAdapter.add2Bottom(beans);
                        // The footer depends on the total row count, not on this page's size.
                        // Example: first page of 20 rows gives 20, so the footer shows; a
                        // load-more adding 5 gives 25, so it stays shown. A first page of 7 hides
                        // it. An empty page leaves the footer unchanged.
                        if (mAdapter.getAllList().size() >= 20) {
                            lv.showFooterView();
                        } else {
                            lv.hideFooterView();
                        }
                    }
                    // Both completions are called, so whichever gesture started the query stops
                    // its indicator, even when nothing was returned.
                    lv.onRefreshComplete();
                    lv.onLoadMoreComplete();
                } else if (transfer == 101) {
                    ToastUtil.toasts(context, data.toString());
                }
            }

            @Override
            public void onErray(Object data, Integer transfer) {
                showToast(data.toString());
            }
        });
    }

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Empties the list at once, before the background query returns; the refresh clear in
            // doInUI then finds nothing left to remove.
            mAdapter.clearAllList();
            initList();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.i(TAG, "----单击事件----");
            Intent intent = new Intent(context, CSTEditActivity.class);
            // Reads mAdapter at position - 1, offsetting the list's first row. The long-click
            // handler instead reads through lv.getAdapter() with the raw position.
            intent.putExtra(ChangeSaleTypeBillBean.class.getSimpleName(), (Serializable) mAdapter.getItem(position - 1));
            intent.putExtra("isNew", false);
            intent.putExtra("isAlready", false);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };


    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final ChangeSaleTypeBillBean bill = (ChangeSaleTypeBillBean) lv.getAdapter().getItem(position);
            // Only an actual bill gets the delete dialog; the long press is still consumed when
            // there is none.
            if (bill != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.operationHint));
                builder.setMessage(getString(R.string.isDeleteBillNo));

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
                        // Steps run in this order: the bill's rows are removed through CSTBillDao,
                        // then the bill is removed from the adapter's list and through removeBill,
                        // then TransferDetailDtl rows with the same billNo are removed.
                        dao.deleteAllByBillNo(bill);
                        mAdapter.getAllList().remove(bill);
                        mAdapter.removeBill(bill);
                        Dao instance = DbManager.getInstance(getActivity()).getDao(TransferDetailDtl.class);
                        try {
                            // ORMLite DeleteBuilder removes every TransferDetailDtl row whose
                            // billNo equals this bill's number in one statement. A SQLException is
                            // only printed, and the bill stays off the list.
                            DeleteBuilder<TransferDetailDtl, String> deleteBuilder = instance.deleteBuilder();
                            deleteBuilder.where().eq("billNo", bill.getBillNo());
                            deleteBuilder.delete();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.create().show();
            }
            // Returning true consumes the long press, so the item-click handler does not also open
            // the bill.
            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every resume, so changes made in CSTEditActivity show when the
        // user comes back.
        initList();
    }
}
