/*
 * Shows a paged list of inventory count orders for the current shop, filtered by a date range and
 * optional bill-number text. Search, pull-to-refresh and the host's search call go through
 * initList, which checks the dates, resets paging and calls initData, which calls loadData.
 * loadData picks the HTTPS path (HttpEngine) or the plain HTTP path (AsyncHttpUtil) from a stored
 * preference. Both paths send the same query and pass the response to handleLoadDataSuccess, which
 * fills the shared list, advances pageNo and shows or hides the footer based on total. Load-more
 * skips initList, so it keeps the current page and rows; tapping a row opens the order detail
 * screen.
 */
package com.mibedor.bellepos.fragement.inventory;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.inventory.InventoryOrderInfoActivity;
import com.mibedor.bellepos.activity.inventory.InventoryOrderListActivity;
import com.mibedor.bellepos.adapter.inventory.InventoryOnlineOrderListAdapter;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListRightFragment extends BaseViewPageFragment {
    private static final String TAG = "OrderListRightFragment";
    /**
     * Set in setBaseView and returned by getInstance, so it holds the fragment whose view was
     * built most recently.
     */
    private static OrderListRightFragment instance = null;
    protected InventoryOnlineOrderListAdapter adapter;
    protected CustomListView listView;
    private TextView datefrom, dateto;
    private Button searchBtn;
    private String dateBegin;
    private String dateEnd;
    /**
     * Backing list shared with the adapter: handleLoadDataSuccess appends to it, and search or a
     * fresh load clears it.
     */
    protected List<BaseModel> list = new ArrayList<BaseModel>();
    protected int total = 0; // 总数
    /**
     * Page sent with the next request; initList resets it to 1 and each successful response adds
     * one.
     */
    protected int pageNo = 1; // 页码
    /**
     * When true, a response is appended to the rows instead of replacing them.
     */
    protected boolean isLoadMore = false; // 是否加载更多
    private Handler handler = new Handler();
    /**
     * Bill-number filter; null or empty sends no billNoLike parameter.
     */
    public String searchKey = null;
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        public void onRefresh() {
            // With a network, this restarts from page 1 through initList; without one, it only
            // stops the refresh spinner so it does not hang.
            if (NetUtil.isNetworkAvailable(getActivity())) {
                isLoadMore = false;
                initList();
            } else {
                listView.onRefreshComplete();
                ToastUtil.toasts(getActivity(), getString(R.string.noNetwork));
            }
        }
    };
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        public void onLoadMore() {
            // Calls initData directly, so pageNo and the loaded rows are kept and the dates are
            // not checked again.
            isLoadMore = true;
            initData();
        }
    };

    /**
     * Callback for the plain HTTP path; JSONArray responses do nothing, and a failure stops the
     * loading indicators and shows an error toast.
     */
    private AsyncHttpUtil.JsonHttpHandler getOrderListHandler = new AsyncHttpUtil.JsonHttpHandler() {
        public void fail(Throwable throwable) {
            listLoadComplete();
            ToastUtil.toasts(getActivity(), R.string.load_error);
        }

        public void finish() {
        }

        public void start() {

        }

        @Override
        public void success(JSONObject json) {
            handleLoadDataSuccess(json);
        }

        @Override
        public void success(JSONArray json) {

        }
    };

    /**
     * Callback for the HTTPS path, with the same success and failure outcomes as
     * getOrderListHandler.
     */
    private HttpListener getOrderListListener = new HttpListener<JSONObject>() {
        @Override
        public void fail(String error) {
            listLoadComplete();
            ToastUtil.toasts(getActivity(), R.string.load_error);
        }

        @Override
        public void success(JSONObject json) {
            handleLoadDataSuccess(json);
        }
    };

    @Override
    protected View setBaseView() {
        instance = this;
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list_date, null);
    }

    public static OrderListRightFragment getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        listView = (CustomListView) baseView.findViewById(R.id.lv);

        datefrom = (TextView) baseView.findViewById(R.id.datefromTv);
        dateto = (TextView) baseView.findViewById(R.id.datetoTv);
        // Both date fields start filled, so a first load passes the date check and sends a date
        // range.
        datefrom.setText(DateUtil.getPreviousWeek());
        dateto.setText(DateUtil.getCurrenttime());
        searchBtn = (Button) baseView.findViewById(R.id.serchBtn);

        adapter = new InventoryOnlineOrderListAdapter(getActivity());
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows sit one position behind list positions, so tapping position 1 opens
                // list item 0.
                BillCheckstkDto item = (BillCheckstkDto) adapter.getList().get(position - 1);

                Intent it = new Intent();
                it.putExtra("data", item);
                it.setClass(getActivity(), InventoryOrderInfoActivity.class);
                getActivity().startActivity(it);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);

            }
        });

        datefrom.setOnClickListener(this);
        dateto.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.datefromTv:
                DatePickUtil.showPreviousWeekDateDialog(context, datefrom).show();
                dateBegin = datefrom.getText().toString().trim();
                break;
            case R.id.datetoTv:
                DatePickUtil.showDateDialog(context, dateto).show();
                dateEnd = dateto.getText().toString().trim();
                break;
            case R.id.serchBtn:

                // Rows are cleared before the request so old results are not shown while it runs.
                // The cast means this fragment must be hosted by InventoryOrderListActivity.
                list.clear();
                adapter.notifyDataSetChanged();
                searchKey = ((InventoryOrderListActivity) getActivity()).getSearchText();
                initList();
                break;

        }
        super.click(view);
    }

    @Override
    protected void initData() {
        loadData(searchKey);
    }

    /**
     * Lets the host activity set the filter and reload from page 1.
     */
    public void search(String searchKey) {
        this.searchKey = searchKey;
        initList();
    }

    protected void loadData(String search) {

        // Without a network, both the refresh and load-more indicators are stopped, because either
        // one may have started this load.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // The stored "isHttpsss" flag picks the transport; when it is absent, the default
            // false uses plain HTTP.
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            if (isHttps) {
                loadDataHttps(search);
            } else {
                loadDataHttp(search);
            }
        } else {
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
            ToastUtil.toasts(getActivity(), getString(R.string.noNetwork));
        }

    }

    /**
     * Requests one page of 20 orders sorted by check_date, newest first. If shopNo or organTypeNo
     * is empty, it stops the indicators, toasts, logs and sends nothing.
     */
    void loadDataHttp(String search) {
        RequestParams params = new RequestParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        params.put("excludeStatus", BillCheckstkDto.STATUS_EXCLUDE);

        String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            listLoadComplete();
            ToastUtil.toasts(context, R.string.shopNoisNull);
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
            return;
        }
        params.put("shopNo", shopNo);
        params.put("storeNo", PreferenceUtils.getPrefString(getActivity(), "storeNo", ""));
        params.put("sortColumn", "check_date");
        params.put("sortOrder", "DESC");
        if (!TextUtils.isEmpty(search)) {
            params.put("billNoLike", search);
        }
        // The date filter is sent only when both fields have text; a single date is dropped.
        if (!TextUtils.isEmpty(datefrom.getText().toString().trim())
                && !TextUtils.isEmpty(dateto.getText().toString().trim())) {
            params.add("checkDateStart", datefrom.getText().toString().trim());
            params.add("checkDateEnd", dateto.getText().toString().trim());
        }

        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        if (TextUtils.isEmpty(organTypeNo)) {
            listLoadComplete();
            ToastUtil.toasts(context, R.string.organTypeNoIsNull);
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            return;
        }
        params.put("organTypeNo", organTypeNo);
        //获取清点单列表
        AsyncHttpUtil.get(UrlConstants.getUrl(getActivity(), "mobile_pos/find_check_stk_list"), params,
                getOrderListHandler);
    }

    /**
     * Sends the same parameters as loadDataHttp, put in a HashMap for HttpEngine, and stops early
     * on the same empty shopNo or organTypeNo checks.
     */
    void loadDataHttps(String search) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        params.put("excludeStatus", BillCheckstkDto.STATUS_EXCLUDE);

        String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            listLoadComplete();
            ToastUtil.toasts(context, R.string.shopNoisNull);
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
            return;
        }
        params.put("shopNo", shopNo);
        params.put("storeNo", PreferenceUtils.getPrefString(getActivity(), "storeNo", ""));
        params.put("sortColumn", "check_date");
        params.put("sortOrder", "DESC");
        if (!TextUtils.isEmpty(search)) {
            params.put("billNoLike", search);
        }
        if (!TextUtils.isEmpty(datefrom.getText().toString().trim())
                && !TextUtils.isEmpty(dateto.getText().toString().trim())) {
            params.put("checkDateStart", datefrom.getText().toString().trim());
            params.put("checkDateEnd", dateto.getText().toString().trim());
        }

        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        if (TextUtils.isEmpty(organTypeNo)) {
            listLoadComplete();
            ToastUtil.toasts(context, R.string.organTypeNoIsNull);
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            return;
        }
        params.put("organTypeNo", organTypeNo);
        //获取清点单列表
        HttpEngine.getInstance(context).getInvOrderList(params, getOrderListListener);
    }

    /**
     * Parses the response with Gson into ResultVo<PagingDto<BillCheckstkDto>>, merges the page
     * into list and updates the footer and indicators.
     */
    void handleLoadDataSuccess(JSONObject json) {
        Logger.d("getOrderListHandler=" + json.toString());
        // A fresh load (refresh, search or initList) replaces the rows; load-more keeps them.
        if (!isLoadMore) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        ResultVo<PagingDto<BillCheckstkDto>> resultVo = new
                ResultVo<PagingDto<BillCheckstkDto>>();
        Gson gson = new Gson();
        resultVo = gson.fromJson(json.toString(),
                new TypeToken<ResultVo<PagingDto<BillCheckstkDto>>>() {
                }.getType());
        PagingDto<BillCheckstkDto> pagingDto = resultVo.getData();

        // A null data field or null page list adds no rows, yet pageNo still advances below.
        List<BillCheckstkDto> list1 = null;
        if (pagingDto != null) {
            list1 = pagingDto.getList();
            // total changes only when data is present; otherwise it keeps its earlier value, which
            // is 0 after initList.
            total = pagingDto.getTotal();
        }
        if (list1 != null) {
            for (BillCheckstkDto dto : list1) {
                list.add(dto);
            }
        }
        pageNo++;
        // Example with total 45: page 1 gives 20 rows and shows the footer, page 2 gives 40, and
        // page 3 gives 45, which hides the footer. With total 0, any row count hides it.
        if (list.size() >= total) {
            listView.hideFooterView();
        } else {
            listView.showFooterView();
        }
        listLoadComplete();
    }

    protected void initList() {
        // Both trimmed date texts go to DatePickUtil.checkDate; if the check fails, nothing is
        // requested and a hint toast is shown.
        boolean isCheckTime = DatePickUtil.checkDate(datefrom.getText().toString().trim(), dateto.getText().toString()
                .trim());
        if (isCheckTime) {
            // Resetting paging before initData makes the response replace the list, starting from
            // page 1.
            isLoadMore = false;
            pageNo = 1;
            total = 0;
            initData();
        } else {
            listLoadComplete();
            ToastUtil.toastL(getActivity(), getString(R.string.datePickHint));
        }
    }

    protected void listLoadComplete() {
        // Called on every finished, failed or aborted load, so the adapter is refreshed and
        // neither the refresh nor the load-more indicator stays active.
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

}
