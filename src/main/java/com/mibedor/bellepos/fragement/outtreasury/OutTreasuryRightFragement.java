package com.mibedor.bellepos.fragement.outtreasury;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.outtreasury.OutTreasuryOnlineDetailActivity;
import com.mibedor.bellepos.adapter.outtreasury.OutTreasuryFragementAdapter;
import com.mibedor.bellepos.bean.outtreasury.OutTreasuryBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售出库碎片
 */
public class OutTreasuryRightFragement extends BaseViewPageFragment {
    /**
     * Static handle set in setBaseView so other screens can call search on this page; getInstance
     * returns null until the view has been built, and again once this page is destroyed.
     */
    private final static String TAG = OutTreasuryRightFragement.class.getSimpleName();
    private TextView datefromTv, datetoTv;
    private Button serchBtn;
    private CustomListView CLv;
    private List<OutTreasuryBean> outTreasuryBeans = new ArrayList<>();
    private OutTreasuryFragementAdapter adapter;
    private String stockInBeginDate, stockInEndDate, shopNo;
    private Context context;
    private static OutTreasuryRightFragement instance = null;
    public String searchkey;
    private int pageNo = 1;

    public static OutTreasuryRightFragement getInstance() {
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

    @Override
    protected View setBaseView() {
        instance = this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(R.layout.fragement_out_treasury_list, null);

    }

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Load-more asks for the next page with the current search key; results are appended,
            // because only page 1 clears the adapter in the success handler.
            pageNo++;
            searchBySearchKey(searchkey);
        }
    };
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initData();
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        /**
         * 列表点击方法，进入“销售出库明细（已结单的单据）”界面
         */
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, OutTreasuryOnlineDetailActivity.class);
            // The clicked position is shifted down by one, so list row 1 opens adapter item 0 and
            // row 0 is not treated as a data row.
            intent.putExtra("outTreasuryBean", (Serializable) adapter.getItem(position - 1));
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    @Override
    protected void initData() {
        // Refresh, a new search and the search button all restart from page 1 and clear the
        // adapter before requesting.
        pageNo = 1;
        if (adapter != null) {
            adapter.clearAllList();
        }
        searchBySearchKey(searchkey);
    }

    @Override
    protected void initView() {
        CLv = (CustomListView) baseView.findViewById(R.id.lv);
        datefromTv = (TextView) baseView.findViewById(R.id.datefromTv);
        datetoTv = (TextView) baseView.findViewById(R.id.datetoTv);
        //获得当前日期近一个星期的时间
        datefromTv.setText(DateUtil.getMonthWeek());
        //获得当前日期的时间
        datetoTv.setText(DateUtil.getCurrenttime());
        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);
        datefromTv.setOnClickListener(this);
        datetoTv.setOnClickListener(this);
        serchBtn.setOnClickListener(this);
        adapter = new OutTreasuryFragementAdapter(context, outTreasuryBeans);
        CLv.setAdapter(adapter);
        CLv.setOnRefreshListener(onRefreshListener);
        CLv.setOnItemClickListener(onItemClickListener);
        CLv.setOnLoadListener(onLoadMoreListener);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.datefromTv:
                Dialog dateDialog = DatePickUtil.OutshowDateDialog(context, datefromTv);
                dateDialog.show();
                break;
            case R.id.datetoTv:
                Dialog dateDialog2 = DatePickUtil.OutshowDateDialog(context, datetoTv);
                dateDialog2.show();
                break;
            case R.id.serchBtn:
                // Search runs only when checkDate accepts the from/to pair; both branches then
                // reload from page 1, and only the first empties the backing list beforehand.
                if (DatePickUtil.checkDate(datefromTv.getText().toString().trim(), datetoTv.getText().toString().trim())) {
                    if (!ListUtils.isEmpty(outTreasuryBeans)) {
                        outTreasuryBeans.clear();
                        initData();
                    } else {
                        initData();
                    }
                } else {
                    showToast(getString(R.string.datePickHint));

                }
                break;
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void search(String searchKey) {
        // Stores the key so later load-more and pull-to-refresh requests reuse it.
        this.searchkey = searchKey;
        initData();
    }

    private void searchBySearchKey(String searchKey) {
        //指示当前查询网络为http还是https
        boolean isHttpsss = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        // The stored preference picks the transport; both request builders send the same fields
        // and must be kept in step.
        if (isHttpsss) {
            searchBySearchKeyHttps(searchKey);
        } else {
            searchBySearchKeyHttp(searchKey);
        }
    }


    /**
     * Http请求
     */
    void searchBySearchKeyHttp(String searchKey) {
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);
        RequestParams params = new RequestParams();
        //单号
        params.put("billNo", searchKey);
        //门店编码
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        // shopNo is sent even when empty; the missing value is only logged.
        params.put("shopNo", shopNo);
        //第几页
        params.put("pageNo", pageNo);
        //每页显示数量
        params.put("pageSize", 20);
        //状态
        params.put("status", 2);
        params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
        stockInBeginDate = datefromTv.getText().toString().trim();
        stockInEndDate = datetoTv.getText().toString().trim();
        // The date range is sent only when both ends are filled; otherwise the query has no
        // create-time bounds.
        if (!TextUtils.isEmpty(stockInBeginDate) && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("createTimeStart", stockInBeginDate);
            params.put("createTimeEnd", stockInEndDate);
        }
        if (NetUtil.isNetworkAvailable(context)) {
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/bill_take_goods_nt/list"), params, bill_JsonHttpHandler);
        } else {
            // The no-network hint is shown only while this page is visible, but the refresh
            // indicator is always stopped.
            if (isVisible()) {
                showToast(getString(R.string.noNetwork_again));
            }

            rollbackPage();
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();

        }
    }

    /**
     * Https请求
     */
    void searchBySearchKeyHttps(String searchKey) {
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);
        HashMap<String, Object> params = new HashMap<>();
        //单号
        params.put("billNo", searchKey);
        //门店编码
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        //第几页
        params.put("pageNo", pageNo);
        //每页显示数量
        params.put("pageSize", 20);
        //状态
        params.put("status", 2);
        params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
        stockInBeginDate = datefromTv.getText().toString().trim();
        stockInEndDate = datetoTv.getText().toString().trim();
        if (!TextUtils.isEmpty(stockInBeginDate) && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("createTimeStart", stockInBeginDate);
            params.put("createTimeEnd", stockInEndDate);
        }
        if (NetUtil.isNetworkAvailable(context)) {
            HttpEngine.getInstance(context).outBillTakeGoodsNt(params, bill_Listener);
        } else {
            if (isVisible()) {
                showToast(getString(R.string.noNetwork_again));
            }
            rollbackPage();
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();

        }
    }

    private AsyncHttpUtil.JsonHttpHandler bill_JsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {
        }

        @Override
        public void finish() {
        }

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void success(JSONObject response) {
            handleSearchBySearchKeySuccess(response);
        }

        @Override
        public void fail(Throwable error) {
            handleSearchBySearchKeyFail(error.getMessage());
        }
    };
    private HttpListener bill_Listener = new HttpListener<JSONObject>() {

        @Override
        public void fail(String message) {
            handleSearchBySearchKeyFail(message);
        }

        @Override
        public void success(JSONObject result) {
            handleSearchBySearchKeySuccess(result);
        }
    };

    void handleSearchBySearchKeySuccess(JSONObject response) {
        try {
            JSONObject data = response.optJSONObject("data");
            // A response without a data object stops both indicators, toasts the server's
            // errorMessage and leaves the current list untouched.
            if (data == null) {
                rollbackPage();
                CLv.onRefreshComplete();
                CLv.onLoadMoreComplete();
                ToastUtil.toasts(context, JsonUtil.getString(response, "errorMessage"));
                return;
            }
            //图片服务器地址
            String pictureServerHost = data.optString("pictureServerHost");
            // The host is saved only when non-empty, so a blank value never overwrites one saved
            // earlier.
            if (!TextUtils.isEmpty(pictureServerHost)) {
                PreferenceUtils.setPrefString(getActivity(), "pictureServerHost", pictureServerHost);
            }
            //分页信息
            int total = data.optInt("total");

            // getJSONArray throws JSONException when result is missing, which the catch below
            // reports and ends both indicators for.
            JSONArray jsonArray = data.getJSONArray("result");
            // Page 1 replaces the list; later pages append to it.
            if (pageNo == 1 && adapter != null) {
                adapter.clearAllList();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                OutTreasuryBean outTreasuryBean = GsonImpl.get().toObject(jsonArray.get(i).toString(), OutTreasuryBean.class);
                outTreasuryBeans.add(outTreasuryBean);

            }
            // The footer stays visible only while the server total exceeds the rows loaded. With
            // 20 rows per page and total 45, it shows after pages 1 and 2 (20, 40) and hides after
            // page 3 (45). An empty page always hides it.
            if (jsonArray.length() <= 0) {
                CLv.hideFooterView();
            } else if (total > outTreasuryBeans.size()) {
                CLv.showFooterView();
            } else {
                CLv.hideFooterView();
            }
            adapter.updateListView(outTreasuryBeans);
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
        } catch (JSONException e) {
            rollbackPage();
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
            ToastUtil.toasts(context, getString(R.string.ContentGetFail));
            e.printStackTrace();
        } catch (NullPointerException e) {
            ToastUtil.toasts(context, getString(R.string.ContentGetFail));
            e.printStackTrace();
        }
    }

    private void rollbackPage() {
        if (pageNo > 1) {
            pageNo--;
        }
    }

    void handleSearchBySearchKeyFail(String msg) {
        rollbackPage();
        showToast(msg);
        CLv.onRefreshComplete();
        CLv.onLoadMoreComplete();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
