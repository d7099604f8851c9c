/*
 * Shows locally stored change-sale-type bills that the DAO returns for status 5 and the current
 * shop, in pages of 20 rows. Every resume and every pull-to-refresh restarts at offset 0 and
 * replaces the list, while load-more advances the offset and appends. Each query runs in a
 * background task, and only its UI callback touches the adapter and the list indicators. Tapping a
 * row opens CSTEditActivity with the chosen bill.
 */
package com.mibedor.bellepos.fragement.changesaletype;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.changesaletype.CSTEditActivity;
import com.mibedor.bellepos.adapter.changesaletype.ChangeSaleTypeWaitAdapter;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeBillBean;
import com.mibedor.bellepos.db.impl.CSTBillDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 转销售类型已处理单据
 */
public class ChangeSaleTypeAlreadyFragement extends BaseViewPageFragment {
    private static final String TAG = "ChangeSaleTypeAlreadyFragement";
    /**
     * Set in setBaseView, so getInstance returns null until a view has been built and afterwards
     * the most recent instance.
     */
    private static volatile ChangeSaleTypeAlreadyFragement instance = null;
    private CustomListView lv;
    private Context context;
    private ChangeSaleTypeWaitAdapter mAdapter;
    private Button addBtn;
    /**
     * Row offset of the next page: 0 for the first page, then 20, 40 and so on as load-more runs.
     */
    private int start = 0;
    /**
     * True when the next result should replace the rows instead of being appended; pagingQuery
     * reads it once per query.
     */
    private boolean isRefresh = false;
    private CSTBillDao dao;
    private List<ChangeSaleTypeBillBean> beans;
    private String mShopNo;

    public static ChangeSaleTypeAlreadyFragement getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        instance = this;
        this.context = getActivity();
        return LayoutInflater.from(context).inflate(R.layout.fragement_change_sale_type_wait, null);
    }

    @Override
    protected void initView() {
        lv = (CustomListView) baseView.findViewById(R.id.lv);
        addBtn = (Button) baseView.findViewById(R.id.addBtn);
        // The layout is shared with a screen that has an add button; hiding it leaves this list
        // with no way to create a bill.
        addBtn.setVisibility(View.GONE);
        dao = CSTBillDao.getInstance(context);
        mAdapter = new ChangeSaleTypeWaitAdapter(context, new ArrayList<ChangeSaleTypeBillBean>());
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(pLoadMoreListener);
    }

    @Override
    public void initData() {
        // Shop number used as the filter of every query, empty when none is stored.
        mShopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    /**
     * 初始化列表
     */
    private void initList() {
        search();
    }

    /**
     * 搜索
     */
    private void search() {
        // Resetting the offset and flagging a refresh makes the next result replace the rows
        // shown.
        start = 0;
        if (dao == null) {
            dao = new CSTBillDao(context);
        }
        isRefresh = true;
        pagingQuery(start, null);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 分页查询
     *
     * @param startNum  查询开始数
     * @param searchKey 未使用
     */
    private void pagingQuery(final int startNum, String searchKey) {
        // Captured before the task starts, so a later load-more that sets isRefresh to false
        // cannot change how this result is applied.
        final boolean refresh = isRefresh;
        ThreadUtils.getInstance().execuse(new Task(context) {
            private List<ChangeSaleTypeBillBean> pageBeans;

            @Override
            public void doInBackground() {
                // Status 5, the offset and the shop number select the page; for example, startNum
                // 20 asks for the rows after the first 20.
                pageBeans = dao.queryAllBillByStatus(5, startNum, mShopNo);
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    // On a refresh the old rows are dropped before the page is added, so a resume
                    // does not duplicate the list.
                    if (refresh && !ListUtils.isEmpty(mAdapter.getAllList()) && mAdapter != null) {
                        mAdapter.clearAllList();
                    }
                    if (!ListUtils.isEmpty(pageBeans)) {
                        mAdapter.add2Bottom(pageBeans);
                        // The footer shows once at least 20 rows are held: a first page of 12
                        // hides it, and a full page of 20 shows it. An empty page skips this check
                        // and leaves the footer as it was.
                        if (mAdapter.getAllList().size() >= 20) {
                            lv.showFooterView();
                        } else {
                            lv.hideFooterView();
                        }
                    }
                    // Both indicators are ended for every result, whichever gesture started the
                    // query.
                    lv.onRefreshComplete();
                    lv.onLoadMoreComplete();
                } else if (what == 101) {
                    ToastUtil.toasts(context, obj.toString());
                }
            }

            @Override
            public void onErray(Object err, Integer what) {
                showToast(err.toString());
            }
        });
    }

    /**
     * Item点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
            Intent intent = new Intent(context, CSTEditActivity.class);
            // Adapter indices run one behind list positions, so position 1 sends the first bill,
            // as a Serializable extra keyed by the bean class's simple name.
            intent.putExtra(ChangeSaleTypeBillBean.class.getSimpleName(), (Serializable) mAdapter.getItem(position - 1));
            intent.putExtra("isNew", false);
            intent.putExtra("isAlready", true);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, v, position);
        }
    };


    /**
     * 下拉刷新
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Rows are cleared at once, so the list empties before the background query returns.
            mAdapter.clearAllList();
            initList();

        }
    };
    /**
     * 上拉加载
     */
    private CustomListView.OnLoadMoreListener pLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Each load-more moves the offset by one page of 20; with isRefresh false the result
            // is appended.
            start = start + 20;
            isRefresh = false;
            pagingQuery(start, null);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloading from offset 0 rebuilds the list from the store each time the fragment comes
        // back to the foreground.
        initList();
    }
}
