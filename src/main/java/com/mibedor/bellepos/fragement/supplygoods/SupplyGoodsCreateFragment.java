/*
 * Lists supply-goods records that are still in the create status and lets the user open, delete or
 * add them. query runs the ORMLite lookup in a Task's doInBackground and stores the rows in
 * mSupplyGoodsDtoList. It then signals doInUI with flag 100, which hands the rows to
 * SupplyGoodsAdapter, or with flag 101 and the error text. initList is called on first view, on
 * resume, on pull-to-refresh and on search. A tap opens UploadSupplyGoodsActivity by
 * supplyGoodsNo; a long press offers deleting the record with its detail rows, plus the stored
 * upload failure reason when there is one.
 */
package com.mibedor.bellepos.fragement.supplygoods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.supplygoods.AddSupplyGoodsActivity;
import com.mibedor.bellepos.activity.supplygoods.UploadSupplyGoodsActivity;
import com.mibedor.bellepos.adapter.supplygoods.SupplyGoodsAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SupplyGoodsCreateFragment extends BaseViewPageFragment {

    private static final String TAG = SupplyGoodsCreateFragment.class.getSimpleName();

    /**
     * Static handle set in initData and onCreateView and cleared in onDestroy only while it still
     * refers to this fragment, so destroying an old page keeps a newer page's handle.
     */
    private static SupplyGoodsCreateFragment mSupplyGoodsCreateFragment;

    public static SupplyGoodsCreateFragment getInstance() {
        return mSupplyGoodsCreateFragment;
    }

    private Context context;

    private Button more_btn;

    private CustomListView listView;

    /**
     * Replaced wholesale by each query on the worker thread and then passed to the adapter in
     * doInUI; starts empty so the adapter built in initView has a list to show.
     */
    private List<SupplyGoodsDto> mSupplyGoodsDtoList = new ArrayList<SupplyGoodsDto>();

    private SupplyGoodsAdapter mSupplyGoodsAdapter;

    /**
     * Read by query when the background work runs, not when it is scheduled, so a key stored by
     * search is applied by the next query that runs.
     */
    public String searchKey;

    /**
     * helper holds the records themselves and detailHelp holds the detail rows tied to a record by
     * supplyGoodsNo; both are built in setBaseView, before initView starts the first query.
     */
    protected Dao<SupplyGoodsDetailDto, String> detailHelp;
    protected Dao<SupplyGoodsDto, String> helper;

    @Override
    protected View setBaseView() {
        context = getActivity();
        initDao();
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragement_supply_goods_wait, null);
    }

    private void initDao() {
        helper = DbManager.getInstance(context.getApplicationContext()).getDao(SupplyGoodsDto.class);
        detailHelp = DbManager.getInstance(context.getApplicationContext()).getDao(SupplyGoodsDetailDto.class);
    }

    @Override
    protected void initView() {
        listView = (CustomListView) baseView.findViewById(R.id.lv);
        more_btn = (Button) baseView.findViewById(R.id.more_btn);

        more_btn.setOnClickListener(this);
        mSupplyGoodsAdapter = new SupplyGoodsAdapter(context, mSupplyGoodsDtoList);
        listView.setAdapter(mSupplyGoodsAdapter);
        // Starts the first load without clearing, since the adapter is still empty at this point.
        initList(false);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        listView.setOnRefreshListener(onRefreshListener);

    }

    @Override
    protected void initData() {
        mSupplyGoodsCreateFragment = this;
    }

    /**
     * With isClearData the adapter is emptied first, but only when it exists and has rows, so
     * refresh and search show an empty list until the reply arrives; with false the old rows stay
     * visible meanwhile.
     */
    private void initList(boolean isClearData) {
        if (isClearData && mSupplyGoodsAdapter != null && !ListUtils.isEmpty(mSupplyGoodsAdapter.getAllList())) {
            mSupplyGoodsAdapter.clearAllList();
        }
        query();
    }

    /**
     * With isSearch false the key is only stored and takes effect on the next query, such as the
     * one onResume starts.
     */
    public void search(String key, boolean isSearch) {
        searchKey = key;
        if (isSearch) {
            initList(true);
        }
    }

    private void query() {
        ThreadUtils.getInstance().execuse(new Task(context) {
            @Override
            public void doInBackground() {
                try {
                    if (TextUtils.isEmpty(searchKey)) {
                        // Without a key, every record with the create status is loaded, in the
                        // order the database returns them.
                        mSupplyGoodsDtoList = helper.queryBuilder().where().eq("status", SupplyGoodsDto.STATUS_CREATE).query();
                    } else {
                        // The like and eq clauses are built on the same Where and joined by and,
                        // so key 07 matches only create-status records whose number contains 07.
                        Where<SupplyGoodsDto, String> where = helper.queryBuilder().where();
                        mSupplyGoodsDtoList = where
                                .and(where.like("supplyGoodsNo", "%" + searchKey + "%"), where.eq("status", SupplyGoodsDto.STATUS_CREATE)).query();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Flag 101 carries the exception text to doInUI for a toast; the early return
                    // skips the success flag.
                    transfer(e.toString(), 101);
                    return;
                }
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object vo, Integer flag) {
                if (flag == 100) {
                    mSupplyGoodsAdapter.updateListView(mSupplyGoodsDtoList);
                } else if (flag == 101) {
                    ToastUtil.toasts(context, vo.toString());
                }
                // Both the success and the error flag end the refresh and load-more states, so the
                // list stops its progress display either way.
                listView.onLoadMoreComplete();
                listView.onRefreshComplete();
            }

            @Override
            public void onErray(Object vo, Integer flag) {
                showToast(vo.toString());
            }
        });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
        case R.id.more_btn:
            startActivity(new Intent(context, AddSupplyGoodsActivity.class));
            break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is shifted by one before indexing the adapter, so list position 1 is
            // the first record.
            SupplyGoodsDto mSupplyGoodsDto = mSupplyGoodsAdapter.getItem(position - 1);
            // 点击具体某行数据，进入详情界面
            Intent mIntent = new Intent(context, UploadSupplyGoodsActivity.class);
            mIntent.putExtra("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo());

            context.startActivity(mIntent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Final so that the dialog buttons below can still use the pressed record after this
            // method returns.
            final SupplyGoodsDto mSupplyGoodsDto = mSupplyGoodsAdapter.getItem(position - 1);

            // 弹出对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.operationHint));
            builder.setMessage(getString(R.string.isDeleteNo));
            builder.setNegativeButton(getString(R.string.cannel), new AlertDialog.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setPositiveButton(getString(R.string.delete), new AlertDialog.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    // 删除
                    try {
                        // The record row is deleted first, then every detail row carrying its
                        // supplyGoodsNo is removed with one prepared delete.
                        helper.delete(mSupplyGoodsDto);
                        String supplyGoodsNo = mSupplyGoodsDto.getSupplyGoodsNo();
                        DeleteBuilder<SupplyGoodsDetailDto, String> deleteBuilder = detailHelp.deleteBuilder();
                        deleteBuilder.where().eq("supplyGoodsNo", supplyGoodsNo);
                        detailHelp.delete(deleteBuilder.prepare());
                        // 更新adapter
                        mSupplyGoodsAdapter.getAllList().remove(mSupplyGoodsDto);
                        mSupplyGoodsAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.DeteleSuccess));
                    } catch (SQLException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.delFail) + "：" + e.getLocalizedMessage());
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            // The neutral button is added only when an upload failure reason is stored; it opens a
            // one-button dialog showing that reason, and its ok callback is empty.
            if (!TextUtils.isEmpty(mSupplyGoodsDto.getUploadFailReason())) {
                builder.setNeutralButton(getString(R.string.msg), new AlertDialog.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog aDialog = AlertDialogUtil.createOneBtnDialog(getActivity(),
                                new AlertDialogUtil.OneBtnCallBack() {

                                    @Override
                                    public void ok() {
                                    }

                                }, getString(R.string.uploadFail), mSupplyGoodsDto.getUploadFailReason(),
                                getString(R.string.sure));
                        aDialog.show();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
            }
            builder.create().show();
            // Returning true consumes the long press, so onItemClick is not also fired for it.
            return true;
        }
    };

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            initList(true);
        }
    };

    @Override
    public void onResume() {
        // Reloads without clearing each time the page resumes, so the list reflects the database
        // again when the user returns from the add or upload screen.
        initList(false);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager may destroy this page and add it again with its kept view, which skips
        // initData, so the handle is set again here.
        mSupplyGoodsCreateFragment = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mSupplyGoodsCreateFragment == this) {
            mSupplyGoodsCreateFragment = null;
        }
        super.onDestroy();
    }

}
