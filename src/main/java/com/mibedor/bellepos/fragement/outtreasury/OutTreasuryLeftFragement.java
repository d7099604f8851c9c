/*
 * Fetches take-goods notice bills with status 1 for the stored shop from the server in pages of
 * 20, filtered by bill number and by the two date fields. The "isHttpsss" preference chooses
 * between a GET through AsyncHttpUtil and a call through HttpEngine. Both send the same
 * parameters, and both lead into the shared success and failure handlers. initData restarts from
 * page 1 and runs on resume, on refresh, on a valid search-button press and from search. Load-more
 * raises pageNo first, and every failure path lowers it again, so a retry asks for the same page.
 */
package com.mibedor.bellepos.fragement.outtreasury;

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

public class OutTreasuryLeftFragement extends BaseViewPageFragment {
    private static final String TAG = OutTreasuryLeftFragement.class
            .getSimpleName();
    /**
     * Parsed beans are appended here, and this list is what updateListView receives and what the
     * footer check counts.
     */
    private List<OutTreasuryBean> outTreasuryBeans = new ArrayList<OutTreasuryBean>();
    private Context context;
    private OutTreasuryFragementAdapter adapter;
    private CustomListView CLv;
    private TextView datefromTv, datetoTv;
    private Button serchBtn;
    private String shopNo;
    /**
     * Both dates are re-read from the text fields on every request.
     */
    private String stockInBeginDate;
    private String stockInEndDate;
    /**
     * Sent as the billNo parameter; null until search sets it.
     */
    public String searchkey;
    private static OutTreasuryLeftFragement instance = null;
    /**
     * One-based page sent as pageNo; stays at or above 1 on failure paths.
     */
    private int pageNo = 1;

    public static OutTreasuryLeftFragement getInstance() {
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

    public OutTreasuryLeftFragement() {
        super();
    }

    @Override
    protected View setBaseView() {

        instance = this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(
                R.layout.fragement_out_treasury_list, null);
    }

    @Override
    protected void initData() {
        // Resets to page 1 and clears the adapter before asking for the first page again.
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
        // The date fields are prefilled, so even the first request carries a date range.
        datefromTv.setText(DateUtil.getMonthWeek());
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

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Raised before the request; the failure paths step it back.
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

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context,
                    OutTreasuryOnlineDetailActivity.class);
            // The list position is shifted down by one to index the adapter, and the item is cast
            // to Serializable to go into the intent.
            intent.putExtra("outTreasuryBean",
                    (Serializable) adapter.getItem(position - 1));
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.datefromTv:
                DatePickUtil.OutshowDateDialog(context, datefromTv).show();
                break;
            case R.id.datetoTv:
                DatePickUtil.OutshowDateDialog(context, datetoTv).show();
                break;
            case R.id.serchBtn:
                // An invalid range shows the date hint and sends no request.
                boolean dateResult = DatePickUtil.checkDate(datefromTv.getText()
                        .toString().trim(), datetoTv.getText().toString().trim());
                if (dateResult) {
                    // With a valid range, the bean list is emptied when it has rows, and page 1 is
                    // requested again either way.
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

    public void search(String key) {

        this.searchkey = key;
        initData();
    }

    private void searchBySearchKey(String key) {
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        if (isHttps) {
            searchBySearchKeyHttps(key);
        } else {
            searchBySearchKeyHttp(key);
        }
    }

    /**
     * http
     */
    void searchBySearchKeyHttp(String key) {
        shopNo = PreferenceUtils.getPrefString(context,
                "shopNo", null);
        RequestParams params = new RequestParams();
        params.put("billNo", key);
        // An empty shop number is only logged; the request is still sent with it.
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        // status状态
        params.put("status", 1);
        //分库
        String shardingFlag = PreferenceUtils.getPrefString(context,
                "shardingFlag", "");
        params.put("shardingFlag", shardingFlag);

        stockInBeginDate = datefromTv.getText().toString().trim();
        stockInEndDate = datetoTv.getText().toString().trim();
        // The date range is sent only when both fields have text.
        if (!TextUtils.isEmpty(stockInBeginDate)
                && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("createTimeStart", stockInBeginDate);
            params.put("createTimeEnd", stockInEndDate);
        }
        // Offline, the toast appears only while the fragment is visible, the page number is
        // stepped back and both list indicators are stopped.
        if (NetUtil.isNetworkAvailable(context)) {
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/bill_take_goods_nt/list"),
                    params, bill_JsonHttpHandler);
        } else {
            if (isVisible()) {
                showToast(getString(R.string.noNetwork_again));
            }
            if (pageNo > 1) {
                pageNo--;
            }
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
        }
    }

    /**
     * https
     */
    void searchBySearchKeyHttps(String key) {
        shopNo = PreferenceUtils.getPrefString(context,
                "shopNo", null);
        // Same parameters as the HTTP path, held in a map for HttpEngine.
        HashMap<String,Object> params = new HashMap<>();
        params.put("billNo", key);
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        // status状态
        params.put("status", 1);
        //分库
        String shardingFlag = PreferenceUtils.getPrefString(context,
                "shardingFlag", "");
        params.put("shardingFlag", shardingFlag);

        stockInBeginDate = datefromTv.getText().toString().trim();
        stockInEndDate = datetoTv.getText().toString().trim();
        if (!TextUtils.isEmpty(stockInBeginDate)
                && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("createTimeStart", stockInBeginDate);
            params.put("createTimeEnd", stockInEndDate);
        }
        // Offline, the same page rollback and indicator stop happen as on the HTTP path.
        if (NetUtil.isNetworkAvailable(context)) {
            HttpEngine.getInstance(context).outBillTakeGoodsNt(params, bill_Listener);
        } else {
            if (isVisible()) {
                showToast(getString(R.string.noNetwork_again));
            }
            if (pageNo > 1) {
                pageNo--;
            }
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
        }
    }

    /**
     * Only an object response is handled; array responses, start and finish do nothing.
     */
    private AsyncHttpUtil.JsonHttpHandler bill_JsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void success(JSONObject response) {
            handleSearchBySearchKeySuccess(response);
        }

        @Override
        public void start() {
        }

        @Override
        public void finish() {
        }

        @Override
        public void fail(Throwable e) {
            // 获取网络数据失败
            String errorMsg = e.getMessage();
            handleSearchBySearchKeyFail(errorMsg);
        }
    };

    private HttpListener<JSONObject> bill_Listener = new HttpListener<JSONObject>() {
        @Override
        public void success(JSONObject response) {
            handleSearchBySearchKeySuccess(response);
        }

        @Override
        public void fail(String errorMsg) {
            // 获取网络数据失败
            handleSearchBySearchKeyFail(errorMsg);
        }
    };

    /**
     * A response without a "data" object counts as a server error: the page is stepped back, both
     * indicators stop, and the "errorMessage" text is shown.
     */
    void handleSearchBySearchKeySuccess(JSONObject response) {
        try {
            JSONObject jsonObj = response.optJSONObject("data");
            if (jsonObj == null) {
                if (pageNo > 1) {
                    pageNo--;
                }
                CLv.onRefreshComplete();
                CLv.onLoadMoreComplete();
                ToastUtil.toasts(context,
                        JsonUtil.getString(response, "errorMessage"));
            } else {
                // A non-empty picture server address is stored in preferences for later use.
                String pictureServerHost = jsonObj.optString("pictureServerHost");
                if (!TextUtils.isEmpty(pictureServerHost)) {
                    //保存图片服务器的地址
                    PreferenceUtils.setPrefString(getActivity(),"pictureServerHost",pictureServerHost);
                }
                // A missing total reads as 0, which hides the footer even when rows arrived.
                int total = jsonObj.optInt("total");
                // A missing "result" array throws JSONException, which is caught below and
                // handled as a failed request.
                JSONArray result = jsonObj.getJSONArray("result");
                // Only page 1 clears the adapter before new rows are added.
                if (pageNo == 1 && adapter != null) {
                    adapter.clearAllList();
                }
                // Each array element is converted back to text and mapped by Gson to an
                // OutTreasuryBean.
                for (int i = 0; i < result.length(); i++) {
                    outTreasuryBeans.add((OutTreasuryBean) GsonImpl.get()
                            .toObject(result.get(i).toString(),
                                    OutTreasuryBean.class));
                }
                // An empty page hides the footer; otherwise it stays while the server total
                // exceeds the rows held. With a total of 45, holding 40 after page 2 keeps the
                // footer, and holding 45 after page 3 hides it.
                if (result.length() <= 0) {
                    CLv.hideFooterView();
                } else {
                    if (total > outTreasuryBeans.size()) {
                        CLv.showFooterView();
                    } else {
                        CLv.hideFooterView();
                    }
                }
                adapter.updateListView(outTreasuryBeans);
                CLv.onRefreshComplete();
                CLv.onLoadMoreComplete();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleSearchBySearchKeyFail(getString(R.string.ContentGetFail));
        } catch (NullPointerException e) {
            ToastUtil.toasts(context, getString(R.string.ContentGetFail));
            e.printStackTrace();
        }

    }

    /**
     * Request failures show the error text as a toast and stop both list indicators.
     */
    void handleSearchBySearchKeyFail(String errorMsg) {
        showToast(errorMsg);
        // Stepping back means the next load-more asks for the same page: a failed page 3 sets
        // pageNo back to 2, and the next load-more asks for page 3 again. Page 1 is never lowered.
        if (pageNo > 1) {
            pageNo--;
        }
        CLv.onRefreshComplete();
        CLv.onLoadMoreComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches page 1 again with the current key and dates.
        initData();
    }
}
