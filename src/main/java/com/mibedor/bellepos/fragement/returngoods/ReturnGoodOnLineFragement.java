package com.mibedor.bellepos.fragement.returngoods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.returngoods.ReturnGoodsOnLineActivity;
import com.mibedor.bellepos.adapter.returngoods.LeftReturnOneAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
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
 * 流水退货已结单
 */
public class ReturnGoodOnLineFragement extends BaseViewPageFragment {
    private static final String TAG = "ReturnGoodsAlreayFragement";
    private Context context;
    /**
     * Static handle set in setBaseView so other screens can call search on this page; getInstance
     * returns null until the view has been built once.
     */
    private static volatile ReturnGoodOnLineFragement instance = null;
    private TextView datefromTv, datetoTv;
    private Button serchBtn;
    private CustomListView CLv;
    private List<BillReturnListBean> billDeliveryReturns = new ArrayList<>();
    private LeftReturnOneAdapter adapter;
    public String searchKey;
    private String stockInBeginDate, stockInEndDate, shopNo;
    private int pageNo = 1;


    public ReturnGoodOnLineFragement() {
    }

    public static ReturnGoodOnLineFragement getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        instance = ReturnGoodOnLineFragement.this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(R.layout.fragment_list_date, null);

    }

    @Override
    protected void initData() {
        // Refresh, a new search and the search button all restart from page 1 and clear the
        // adapter before requesting.
        pageNo = 1;
        if (adapter != null) {
            adapter.clearAllList();
        }
        searchBySearchKey(searchKey);
    }

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Load-more asks for the next page with the current search key; results are appended,
            // because only page 1 clears the adapter in the success handler.
            pageNo++;
            searchBySearchKey(searchKey);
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
         * 列表点击方法，进入流水已结详情界面 (点击查看详情的Intent
         */
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ReturnGoodsOnLineActivity.class);
            // The clicked position is shifted down by one, so list row 1 opens adapter item 0 and
            // row 0 is not treated as a data row.
            intent.putExtra("billDeliveryReturn", (Serializable) adapter.getItem(position - 1));
            intent.putExtra("title", getString(R.string.onlineQueryDetail));
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    @Override
    protected void initView() {
        CLv = (CustomListView) baseView.findViewById(R.id.lv);
        datefromTv = (TextView) baseView.findViewById(R.id.datefromTv);
        datetoTv = (TextView) baseView.findViewById(R.id.datetoTv);
        //获得当前日期近一个星期的时间
        datefromTv.setText(DateUtil.getPreviousWeek());
        //获得当前日期的时间
        datetoTv.setText(DateUtil.getCurrenttime());
        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);
        datefromTv.setOnClickListener(this);
        datetoTv.setOnClickListener(this);
        serchBtn.setOnClickListener(this);
        adapter = new LeftReturnOneAdapter(context, billDeliveryReturns);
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
                Dialog dateDialog = DatePickUtil.showPreviousWeekDateDialog(context, datefromTv);
                dateDialog.show();
                break;
            case R.id.datetoTv:
                Dialog dateDialog2 = DatePickUtil.showDateDialog(context, datetoTv);
                dateDialog2.show();
                break;
            case R.id.serchBtn:
                // Search runs only when checkDate accepts the from/to pair; both branches then
                // reload from page 1, and only the first empties the backing list beforehand.
                if (DatePickUtil.checkDate(datefromTv.getText().toString().trim(), datetoTv.getText().toString().trim())) {
                    if (!ListUtils.isEmpty(billDeliveryReturns)) {
                        billDeliveryReturns.clear();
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
        this.searchKey = searchKey;
        initData();
    }

    private void searchBySearchKey(String searchKey) {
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
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        String shardingFlag = PreferenceUtils.getPrefString(context.getApplicationContext(), "shardingFlag", "");
        RequestParams params = new RequestParams();
        params.put("searchKey", searchKey);
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        // The store number goes out as shopNoFrom, not shopNo, and is sent even when empty; the
        // missing value is only logged.
        params.put("shopNoFrom", shopNo);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        if (TextUtils.isEmpty(shardingFlag)) {
            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
        }
        // shardingFlag is sent even when empty; the missing value is only logged.
        params.put("shardingFlag", shardingFlag);
        params.put("organTypeNo", organTypeNo);
        stockInBeginDate = datefromTv.getText().toString().trim();
        stockInEndDate = datetoTv.getText().toString().trim();
        // The date range is sent only when both ends are filled, under the sendOut names rather
        // than createTime.
        if (!TextUtils.isEmpty(stockInBeginDate) && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("sendOutBeginDate", stockInBeginDate);
            params.put("sendOutEndDate", stockInEndDate);
        }
        if (NetUtil.isNetworkAvailable(context)) {
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/return/findListByPage"), params, bill_returnJsonHttpHandler);
        } else {
            // The no-network hint is shown only while this page is visible, but the refresh and
            // load-more indicators are always stopped.
            if (isVisible()) {
                showToast(getString(R.string.noNetwork_again));
            }

            onSearchFailed();
        }
    }

    /**
     * Https请求
     */
    void searchBySearchKeyHttps(String searchKey) {
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        String shardingFlag = PreferenceUtils.getPrefString(context.getApplicationContext(), "shardingFlag", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchKey", searchKey);
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNoFrom", shopNo);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        if (TextUtils.isEmpty(shardingFlag)) {
            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
        }
        params.put("shardingFlag", shardingFlag);
        params.put("organTypeNo", organTypeNo);
        stockInBeginDate = datefromTv.getText().toString().trim();
        stockInEndDate = datetoTv.getText().toString().trim();
        if (!TextUtils.isEmpty(stockInBeginDate) && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("sendOutBeginDate", stockInBeginDate);
            params.put("sendOutEndDate", stockInEndDate);
        }
        if (NetUtil.isNetworkAvailable(context)) {
            HttpEngine.getInstance(context).billDeliveryReturn(params, bill_returnListener);
        } else {
            if (isVisible()) {
                showToast(getString(R.string.noNetwork_again));
            }

            onSearchFailed();
        }
    }

    private AsyncHttpUtil.JsonHttpHandler bill_returnJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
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
            // Failures show the message directly, stop the indicators and step back the page.
            showToast(error.getMessage());
            onSearchFailed();
        }
    };
    private HttpListener bill_returnListener = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject result) {
            handleSearchBySearchKeySuccess(result);
        }

        @Override
        public void fail(String message) {
            showToast(message);
            onSearchFailed();
        }
    };

    void handleSearchBySearchKeySuccess(JSONObject response) {
        try {
            JSONObject data = response.optJSONObject("data");
            // A response without a data object throws NullPointerException here, which the catch
            // below turns into the ContentGetFail toast.
            int total = data.optInt("total");

            // getJSONArray throws JSONException when result is missing, which the catch below
            // reports like a failed request.
            JSONArray jsonArray = data.getJSONArray("result");
            // Page 1 replaces the list; later pages append to it.
            if (pageNo == 1 && adapter != null) {
                adapter.clearAllList();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                BillReturnListBean billDeliveryReturn = GsonImpl.get().toObject(jsonArray.get(i).toString(), BillReturnListBean.class);
                billDeliveryReturns.add(billDeliveryReturn);
            }
            // The footer stays visible only while the server total exceeds the rows loaded. With
            // 20 rows per page and total 45, it shows after pages 1 and 2 (20, 40) and hides after
            // page 3 (45). An empty page always hides it.
            if (jsonArray.length() <= 0) {
                CLv.hideFooterView();
            } else if (total > billDeliveryReturns.size()) {
                CLv.showFooterView();
            } else {
                CLv.hideFooterView();
            }
            adapter.updateListView(billDeliveryReturns);
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
        } catch (JSONException e) {
            ToastUtil.toasts(context, getString(R.string.ContentGetFail));
            onSearchFailed();
            e.printStackTrace();
        } catch (NullPointerException e) {
            ToastUtil.toasts(context, getString(R.string.ContentGetFail));
            onSearchFailed();
            e.printStackTrace();
        }
    }

    private void onSearchFailed() {
        if (pageNo > 1) {
            pageNo--;
        }
        CLv.onRefreshComplete();
        CLv.onLoadMoreComplete();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
