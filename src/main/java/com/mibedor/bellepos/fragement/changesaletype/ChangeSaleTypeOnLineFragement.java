/*
 * Lists change-sale-type bills fetched from the server for the stored shop number, bounded by a
 * date range picked in two text views, in pages of 20. initData starts each fresh load at page 1,
 * and load-more raises pageNo to fetch the next page. A preference picks one of two transports.
 * Both pass their result to the same success and failure handlers, which parse the page into
 * transferBeans and update the adapter and footer. When a page cannot be fetched, they step pageNo
 * back. Tapping a row opens CSTEditActivity with the bill flagged as online.
 */
package com.mibedor.bellepos.fragement.changesaletype;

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
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.changesaletype.CSTEditActivity;
import com.mibedor.bellepos.adapter.changesaletype.ChangeSaleTypeWaitAdapter;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeBillBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 转销售类型在线单据
 */
public class ChangeSaleTypeOnLineFragement extends BaseViewPageFragment {
    private static final String TAG = "ChangeSaleTypeAlreadyFragement";
    /**
     * Set in setBaseView; getInstance returns null before that and the most recently built
     * instance afterwards.
     */
    private static volatile ChangeSaleTypeOnLineFragement instance = null;
    private CustomListView CLv;
    private ChangeSaleTypeWaitAdapter adapter;
    private Context context;
    private TextView datefromTv, datetoTv;
    private Button serchBtn;
    /**
     * Accumulates every bean parsed from server pages; it is given to the adapter at creation and
     * again through updateListView after each page.
     */
    private List<ChangeSaleTypeBillBean> transferBeans = new ArrayList<ChangeSaleTypeBillBean>();
    /**
     * 1-based page number sent to the server; load-more raises it and a failed page lowers it
     * again.
     */
    private int pageNo = 1;// 查询的页数
    private String shopNo;// 店号
    private String stockInBeginDate;// 开始时间
    private String stockInEndDate;// 结束时间
    /**
     * search stores this key, but neither request builder adds it to the parameters.
     */
    public String searchkey;// 搜索关键字

    public static ChangeSaleTypeOnLineFragement getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        instance = this;
        this.context = getActivity();
        return LayoutInflater.from(context).inflate(R.layout.fragment_list_date, null);
    }

    @Override
    protected void initData() {
        // Every fresh load starts over at page 1 and empties the adapter before requesting.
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
        // The range is filled from DateUtil before any search, so the first load already sends
        // both dates.
        datefromTv.setText(DateUtil.getPreviousWeek());
        datetoTv.setText(DateUtil.getCurrenttime());

        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);
        datefromTv.setOnClickListener(this);
        datetoTv.setOnClickListener(this);
        serchBtn.setOnClickListener(this);

        adapter = new ChangeSaleTypeWaitAdapter(context, transferBeans);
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
                DatePickUtil.showPreviousWeekDateDialog(context, datefromTv).show();
                break;
            case R.id.datetoTv:
                DatePickUtil.showDateDialog(context, datetoTv).show();
                break;
            case R.id.serchBtn:
                // The list reloads only when checkDate accepts the two dates and
                // checkDateTimeInDays accepts them with a limit of 60; each failed check shows its
                // own hint toast.
                if (DatePickUtil.checkDate(datefromTv.getText().toString().trim(), datetoTv.getText().toString().trim())) {
                    if (DatePickUtil.checkDateTimeInDays(datefromTv.getText().toString().trim(), datetoTv.getText().toString().trim(), 60)) {
                        // The accumulated beans are cleared first so rows for the new range are
                        // not appended to the old ones; an empty list goes straight to initData.
                        if (!ListUtils.isEmpty(transferBeans)) {
                            transferBeans.clear();
                            initData();
                        } else {
                            initData();
                        }

                    } else {
                        showToast(getString(R.string.CST_date_60days));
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

    /**
     * 搜索
     */
    public void search(String searcherKey) {
        // Storing the key and calling initData restarts the list from page 1.
        this.searchkey = searcherKey;
        initData();
    }

    /**
     * 搜索当前页单据数据
     * @param searchKey 未使用
     */
    private void searchBySearchKey(String searchKey) {
        // The "isHttpsss" preference, false by default, selects HttpEngine when true and a plain
        // AsyncHttpUtil GET otherwise; both send the same parameters.
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        if (isHttps) {
            searchBySearchKeyHttps(searchKey);
        } else {
            searchBySearchKeyHttp(searchKey);

        }
    }

    void searchBySearchKeyHttp(String searchKey) {
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");// 获取门店号
        String shardingFlag = PreferenceUtils.getPrefString(context.getApplicationContext(), "shardingFlag", "");
        RequestParams params = new RequestParams();
        // A missing shop number is only logged; the request is still sent with the empty value.
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        params.put("shardingFlag", shardingFlag);
        params.put("pageNo", pageNo);// 第几页每页固定20条数据
        params.put("pageSize", 20);// 每页条目数
        stockInBeginDate = datefromTv.getText().toString().trim();// 开始时间
        stockInEndDate = datetoTv.getText().toString().trim();// 结束时间
        // Dates are sent only when both fields have text, so one blank field drops the range
        // entirely.
        if (!TextUtils.isEmpty(stockInBeginDate) && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("startTime", stockInBeginDate);
            params.put("endTime", stockInEndDate);
        }

        if (NetUtil.isNetworkAvailable(context)) {
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/storageTransform/getTransformList"), params, bill_transferJsonHttpHandler);
        } else {
            // Offline, a load-more page is stepped back and both list indicators are reset.
            // The toast is skipped while the fragment is not visible.
            if (pageNo > 1) pageNo--;
            if (isVisible()) {
                showToast(getString(R.string.noNetwork_again));
            }
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
        }
    }

    void searchBySearchKeyHttps(String searchKey) {
        // Unlike the plain-HTTP path, the default here is null, so an unset shop number goes into
        // the map as null.
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);// 获取门店号
        String shardingFlag = PreferenceUtils.getPrefString(context.getApplicationContext(), "shardingFlag", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        params.put("shardingFlag", shardingFlag);
        params.put("pageNo", pageNo);// 第几页每页固定20条数据
        params.put("pageSize", 20);// 每页条目数
        stockInBeginDate = datefromTv.getText().toString().trim();// 开始时间
        stockInEndDate = datetoTv.getText().toString().trim();// 结束时间
        if (!TextUtils.isEmpty(stockInBeginDate) && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("startTime", stockInBeginDate);
            params.put("endTime", stockInEndDate);
        }

        if (NetUtil.isNetworkAvailable(context)) {
            // The result arrives in bill_transferListener, which uses the same handlers as the
            // plain-HTTP path.
            HttpEngine.getInstance(context).queryCST(params, bill_transferListener);
        } else {
            if (pageNo > 1) pageNo--;
            if (isVisible()) {
                showToast(getString(R.string.noNetwork_again));
            }
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
        }
    }

    /**
     * 上拉加载更多
     */
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Raised before the request so the handlers see the page being loaded; for example,
            // after page 2, load-more asks for page 3.
            pageNo++;
            searchBySearchKey(searchkey);
        }
    };
    /**
     * 下拉刷新
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads from page 1 with the current date range.
            initData();
        }
    };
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
            intent.putExtra(ChangeSaleTypeBillBean.class.getSimpleName(), (Serializable) adapter.getItem(position - 1));
            intent.putExtra("isNew", false);
            intent.putExtra("isAlready", true);
            // isOnline separates these bills from the locally stored list, which opens the same
            // activity without this flag.
            intent.putExtra("isOnline", true);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, v, position);
        }
    };

    /**
     * 查询单据列表回调
     */
    private AsyncHttpUtil.JsonHttpHandler bill_transferJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        // Array responses are ignored; only an object response is parsed.
        @Override
        public void success(JSONArray jsonArray) {
        }

        @Override
        public void success(JSONObject jsonObject) {
            handleSearchBySearchKeySuccess(jsonObject);

        }

        @Override
        public void start() {
        }

        @Override
        public void finish() {
        }

        @Override
        public void fail(Throwable err) {
            // The throwable's message becomes the failure text, so a transport error also steps
            // pageNo back.
            handleSearchBySearchKeyFail(err.getMessage());
        }

    };

    /**
     * Listener for the HttpEngine path; its failure text is passed on unchanged.
     */
    private HttpListener<JSONObject> bill_transferListener = new HttpListener<JSONObject>(){

        @Override
        public void fail(String err) {
            handleSearchBySearchKeyFail(err);
        }

        @Override
        public void success(JSONObject obj) {
            handleSearchBySearchKeySuccess(obj);
        }};



    void handleSearchBySearchKeySuccess(JSONObject response){
        try {
            // errorCode 0 means success; any other value sends the dataErry text plus errorMessage
            // to the failure handler.
            int code = JsonUtil.getInt(response, "errorCode");
            String msg = JsonUtil.getString(response, "errorMessage");
            // When MD5Util.isTW is true for the context, the server message goes through
            // JChineseConvertor before it is shown.
            if (MD5Util.isTW(context)) {
                msg = MD5Util.JChineseConvertor(msg);
            }
            if (code != 0) {
                String error = getString(R.string.dataErry) + msg;
                handleSearchBySearchKeyFail(error);

            } else {
                // The page comes from data.total and data.result; a missing data object raises a
                // NullPointerException, which the catch below handles.
                JSONObject object = response.optJSONObject("data");
                int total = object.optInt("total");
                JSONArray array = object.getJSONArray("result");
                // Page 1 replaces the rows shown; later pages keep them and append.
                if (pageNo == 1 && adapter != null) {
                    adapter.clearAllList();
                }
                for (int i = 0; i < array.length(); i++) {
                    ChangeSaleTypeBillBean transferBean = GsonImpl.get().toObject(array.get(i).toString(), ChangeSaleTypeBillBean.class);
                    transferBeans.add(transferBean);
                }
                // An empty page hides the footer. Otherwise it stays while total exceeds the rows
                // held: with total 45, it shows after 20 and 40 rows and hides at 45.
                if (array.length() <= 0) {
                    CLv.hideFooterView();
                } else {
                    if (total > transferBeans.size()) {
                        CLv.showFooterView();
                    } else {
                        CLv.hideFooterView();
                    }
                }
                // The adapter receives the whole accumulated list, not just this page.
                adapter.updateListView(transferBeans);
                CLv.onRefreshComplete();
                CLv.onLoadMoreComplete();
            }
        } catch (JSONException e1) {
            handleSearchBySearchKeyFail(getString(R.string.dataErry) + e1.getMessage());
            e1.printStackTrace();
        } catch (NullPointerException e) {
            ToastUtil.toasts(context, getString(R.string.ContentGetFail));
            e.printStackTrace();
        }

    }

    void handleSearchBySearchKeyFail(String err){
        // Stepping back keeps a failed load-more retryable: if page 3 fails, pageNo returns to 2
        // and the next load-more asks for 3 again. Page 1 never drops below 1.
        if (pageNo > 1) pageNo--;
        showToast(err);
        // The list view is null until initView runs, so the indicators are reset only when it
        // exists.
        if (CLv != null) {
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
        }
    }

    @Override
    public void onResume() {
        // Nothing reloads on resume here, unlike the local list; loading comes from initData, the
        // search button, search, refresh and load-more.
        super.onResume();
    }

}
