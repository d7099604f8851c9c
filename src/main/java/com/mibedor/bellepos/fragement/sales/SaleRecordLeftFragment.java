/*
 * Lists this shop's locally stored sales orders that are still awaiting submission, newest first
 * and twenty per page, in a list with pull-to-refresh and load-more, and lets the user tick orders
 * and mark them cancelled. Resume, search, refresh and cancellation all reset paging through
 * initList, while load-more keeps the current page. queryFromDB passes the query to ThreadUtils
 * and posts the rows back through handler. A generation counter throws away replies that a newer
 * query has overtaken. The adapter and fragment share one list object, and each order's selection
 * lives in its own isCheck flag.
 */
package com.mibedor.bellepos.fragement.sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.sales.SaleOrderActivity;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SaleRecordLeftFragment extends BaseViewPageFragment {
    protected CustomListView mListView;
    protected SaleRecordAdapter mAdapter;
    protected int total = 0;
    protected int pageNo = 1;
    protected boolean isLoadMore = false;
    /**
     * Set in setBaseView and exposed by getInstance, which returns null once this fragment is
     * destroyed.
     */
    private static SaleRecordLeftFragment instance;
    public String searchKey;
    private CheckBox checkBox;
    private TextView totalTv;
    private Handler handler = new Handler();
    /**
     * Collects every loaded page, and is the same list object the adapter draws from, so changes
     * to it show up after the next setData.
     */
    private List<OcOrderMainDto> mList;
    /**
     * Holds only the rows of the most recent page.
     */
    private List<OcOrderMainDto> pageList;
    /**
     * Incremented by each query. A reply is applied only if its captured value still matches: when
     * a search (gen 2) starts while gen 1 is running, gen 1's late reply sees queryGen 2 and is
     * dropped.
     */
    private int queryGen = 0;

    private Dao ocOrderMainDao;

    @Override
    protected View setBaseView() {
        instance = this;
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sale_record_left, null);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points here, so destroying an old fragment
        // does not erase a newer one's registration.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page on every resume, so orders changed while the fragment was
        // hidden are shown fresh.
        initList();
    }

    public void search(String key) {
        // Read when queryFromDB captures it; null or empty means no order-number filter.
        searchKey = key;
        initList();
    }

    @Override
    protected void initView() {
        mListView = (CustomListView) baseView.findViewById(R.id.listview);
        mAdapter = new SaleRecordAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnLoadListener(onLoadMoreListener);
        mListView.setOnItemClickListener(onItemClickListener);
        checkBox = (CheckBox) baseView.findViewById(R.id.allCheck);
        checkBox.setOnClickListener(this);
        totalTv = (TextView) baseView.findViewById(R.id.total);
        Button cancelBtn = (Button) baseView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Restarts paging from page one; the reply then replaces the list instead of appending to it.
     */
    protected void initList() {
        isLoadMore = false;
        pageNo = 1;
        total = 0;

        queryFromDB();
    }

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initList();
        }
    };

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Uses the pageNo that the last full page advanced, so the next twenty rows are
            // fetched.
            isLoadMore = true;
            queryFromDB();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Click positions run one ahead of adapter indices (position 1 is item 0). The
            // tracking call happens on both the early-return path and the normal path.
            if (mAdapter == null || mAdapter.getItem(position - 1) == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            // The order number is the only data passed to SaleOrderActivity, under the ORDER_NO
            // extra.
            String orderNo = ((OcOrderMainDto) mAdapter.getItem(position - 1)).getOrderNo();

            Intent intent = new Intent(getActivity(), SaleOrderActivity.class);
            intent.putExtra("ORDER_NO", orderNo);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.allCheck:
                // Applies the select-all box's state to every loaded order, then calls setData so
                // the visible row checkboxes redraw.
                boolean check = checkBox.isChecked();
                if (mAdapter != null && mAdapter.getList() != null) {
                    List<OcOrderMainDto> mlist = mAdapter.getList();
                    for (OcOrderMainDto dto : mlist) {
                        dto.setIsCheck(check);
                    }
                    mAdapter.setData(mlist);
                }
                break;
            case R.id.cancelBtn:
                if (mAdapter == null || mAdapter.getList() == null) {
                    return;
                }
                // This local shadows the field but comes from the adapter, which holds the same
                // list object.
                List<OcOrderMainDto> mList = mAdapter.getList();
                List<OcOrderMainDto> checkList = new ArrayList<>();
                for (OcOrderMainDto dto : mList) {
                    if (dto.getIsCheck()) {
                        checkList.add(dto);
                    }
                }
                // With nothing ticked, a toast asks the user to choose orders to void, and no
                // dialog opens.
                if (ListUtils.isEmpty(checkList)) {
                    ToastUtil.toastL(getActivity(), "请选择要作废的单据");
                } else {
                    showDialog(checkList);
                }
                break;
        }
    }

    /**
     * Marks each order as cancelled and writes it back. A failed update is only printed, and the
     * loop goes on with the rest. initList then reloads, and because the query only selects
     * CONFIRM_NOT orders, the cancelled ones drop out of the list.
     */
    private void cancelOrder(List<OcOrderMainDto> checkList) {
        if (checkList == null) {
            return;
        }
        startProgressDialog();
        // 循环更新本地数据库
        for (OcOrderMainDto dto : checkList) {
            try {
                dto.setConfirmFlag(OcOrderMainDto.CONFIRM_CANCEL);
                ocOrderMainDao.update(dto);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        initList();
        dismissProgressDialog();
    }

    /**
     * Orders are cancelled only through the positive button; the negative button just records the
     * click and closes the dialog.
     */
    private void showDialog(final List<OcOrderMainDto> checkList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.cancelOrder);
        builder.setPositiveButton("作废", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder(checkList);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    public static SaleRecordLeftFragment getInstance() {
        return instance;
    }

    /**
     * Ends both the refresh and load-more indicators, whichever of the two started the query.
     */
    protected void listLoadComplete() {
        mListView.onRefreshComplete();
        mListView.onLoadMoreComplete();
    }

    protected void queryFromDB() {
        // A detached fragment has no context for the DAO or preferences, so no query runs.
        if (getActivity() == null) {
            return;
        }
        // The DAO is fetched once, on the first query, and reused by cancelOrder.
        if (ocOrderMainDao == null) {
            ocOrderMainDao = DbManager.getInstance(getActivity()).getDao(OcOrderMainDto.class);
        }
        // Page, mode and key are captured now, so later calls that change pageNo or searchKey do
        // not affect this query.
        final int gen = ++queryGen;
        final int queryPage = pageNo;
        // Replace on refresh, search, or any query for page one; otherwise append.
        final boolean replace = !isLoadMore || queryPage == 1;
        final String key = searchKey;
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                // Page 3 gives offset 40, returning rows 41–60 in descending id order.
                int offset = (queryPage - 1) * 20;
                List<OcOrderMainDto> result = null;
                try {
                    QueryBuilder queryBuilder = ocOrderMainDao.queryBuilder();
                    queryBuilder.orderBy("id", false).offset(offset).limit(20);
                    Where w = queryBuilder.where();
                    w.eq("confirmFlag", OcOrderMainDto.CONFIRM_NOT);//待提交的订单
                    // The shop number comes from preferences and defaults to an empty string.
                    w.and().eq("shopNo", PreferenceUtils.getPrefString(getActivity(), "shopNo", ""));
                    if (!TextUtils.isEmpty(key)) {
                        // Wrapping the key in % matches it anywhere in the order number.
                        w.and().like("orderNo", "%" + key + "%");
                    }
                    // If the query throws, result stays null and is handled like an empty page.
                    result = w.query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                final List<OcOrderMainDto> rows = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the post; replies from superseded queries are ignored here.
                        if (gen != queryGen) {
                            return;
                        }
                        pageList = rows;
                        if (mList == null) {
                            mList = new ArrayList();
                        }
                        // Clears the shared list and rebinds at once, so a refresh never shows old
                        // rows mixed with new ones.
                        if (replace) {
                            mList.clear();
                            if(mListView != null) {
                                mAdapter.setData(mList);
                            }
                        }
                        if (pageList != null && pageList.size() > 0) {
                            // A full page of 20 may have more behind it, so the page advances and
                            // the footer shows. A short page hides the footer. With exactly 20
                            // rows in all, the footer shows once, and the next load returns
                            // nothing and hides it.
                            if (pageList.size() >= 20) {
                                pageNo = queryPage + 1;
                                mListView.showFooterView();
                            } else {
                                mListView.hideFooterView();
                            }
                            for (OcOrderMainDto dto : pageList) {
                                mList.add(dto);
                            }
                        } else {
                            mListView.hideFooterView();
                        }

                        mAdapter.setData(mList);
                        listLoadComplete();
                        // Totals cover every loaded order, not just this page; this total shadows
                        // the field. Orders with quantities 2, 1 and 5 display as 3 orders and 8
                        // items.
                        int k = 0;
                        int total = mList.size();

                        for (OcOrderMainDto dto : mList) {
                            k += dto.getQty();
                        }

                        totalTv.setText("共" + total + "单，" + k + "件");
                    }
                });
            }
        });
    }

    /**
     * Draws rows from the list given to setData; until then getCount is zero.
     */
    class SaleRecordAdapter extends BaseAdapter {
        private List<OcOrderMainDto> ocOrderList;


        public int getCount() {
            return ocOrderList == null ? 0 : ocOrderList.size();
        }

        /**
         * Keeps the caller's list by reference, so later changes to it appear on the next notify.
         */
        public void setData(List<OcOrderMainDto> mList) {
            ocOrderList = mList;
            notifyDataSetChanged();
        }

        public List<OcOrderMainDto> getList() {
            return ocOrderList;
        }

        /**
         * Does no bounds check; an out-of-range position fails in List.get.
         */
        public Object getItem(int position) {
            return ocOrderList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.sale_record_item, null);
                holder.orderNo = (TextView) convertView.findViewById(R.id.orderNo);
                holder.date = (TextView) convertView.findViewById(R.id.dateTv);
                holder.qty = (TextView) convertView.findViewById(R.id.qty);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.saleType = (TextView) convertView.findViewById(R.id.type);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final OcOrderMainDto dto  = ocOrderList.get(position);
            if (dto == null) {
                return null;
            }

            String time = dto.getCreateTime();
            // Keeps the first ten characters; for a "yyyy-MM-dd HH:mm:ss" timestamp that is the
            // date.
            if(!TextUtils.isEmpty(time) && time.length() > 10) {
                time = time.substring(0, 10);
            }
            holder.date.setText(time);
            holder.orderNo.setText(dto.getOrderNo());

            holder.qty.setText(dto.getQty() + "件");
            holder.price.setText("￥" + dto.getAllAmount());
            // Labels are fixed, since only not-yet-submitted orders are queried.
            holder.saleType.setText("正常销售");
            holder.status.setText("未完成");
            holder.checkBox.setChecked(dto.getIsCheck());
            // The listener is set again on each bind because row views are reused for different
            // orders. Unticking any row also unticks the select-all box, but ticking every row
            // does not tick it.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    boolean hasCheck = dto.getIsCheck();
                    if (hasCheck) {
                        checkBox.setChecked(false);
                    }
                    dto.setIsCheck(hasCheck ? false : true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views in the view's tag so recycled rows skip findViewById.
         */
        class Holder {
            private TextView orderNo;
            private TextView date;
            private TextView qty;
            private TextView price;
            private TextView saleType;
            private TextView status;
            private CheckBox checkBox;
        }
    }
}
