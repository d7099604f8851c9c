/*
 * Shows a paged list of online delivery bills for the current shop and opens one bill's detail
 * screen when a row is tapped. The search button, search(), the district radio group and
 * pull-to-refresh all go through initData, which starts again at page 1. Load-more moves to the
 * next page instead. getOnLineDeliveryDate sends the query over one of two HTTP paths, picked by a
 * stored preference. Both paths send the same filters: search key, shop, organ type, page of 20,
 * newest first, date range and district scope. Both paths end in the shared success and failure
 * handlers, which keep pageNo, the bill list, the footer and the list indicators in step.
 */
package com.mibedor.bellepos.fragement.takedelivery;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryListActivity;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryOnLineActivity;
import com.mibedor.bellepos.adapter.takedelivery.DeliveryNoCheckAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线单据
 */
public class TakeDeliveryOnLineFragement extends BaseViewPageFragment {

    private static final String TAG = "TakeDeliveryOnLineFragement";

    /**
     * Set in setBaseView, so getInstance returns null until a view has been created and afterwards
     * holds the latest view-created fragment until that fragment is destroyed.
     */
    private static volatile TakeDeliveryOnLineFragement instance = null;
    /**
     * Returns the most recently created instance.
     */
    public static TakeDeliveryOnLineFragement getInstance() {
        return instance;
    }

    private TextView datetoTv, datefromTv;
    private Button serchBtn;
    private DeliveryNoCheckAdapter rightadapter;
    private CustomListView lv;
    private RadioButton districtRdBtn, crossDistrictRdBtn;
    private RadioGroup radioGroup;
    private List<BillDeliveryWaitList> goodsintos = new ArrayList<>();

    public String searchKey;
    private String shopNo;
    private Context context;
    private int pageNo = 1;

    @Override
    protected View setBaseView() {
        instance = this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(
                R.layout.fragment_list_date, null);
    }

    @Override
    protected void initData() {
        // shopNo is read again on each reload and may be null; the request methods check it and
        // stop before sending anything when it is empty.
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);
        // Any reload goes back to the first page, and the list is cleared before the request goes
        // out.
        if (rightadapter != null) {
            rightadapter.clearAllList();
        }
        pageNo = 1;
        getOnLineDeliveryDate(searchKey);
    }

    @Override
    protected void initView() {
        lv = (CustomListView) baseView.findViewById(R.id.lv);
        datefromTv = (TextView) baseView.findViewById(R.id.datefromTv);
        datetoTv = (TextView) baseView.findViewById(R.id.datetoTv);
        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);

        // By default the range runs from one week back to now, so the first load is already
        // filtered by date.
        datefromTv.setText(DateUtil.getPreviousWeek());
        datetoTv.setText(DateUtil.getCurrenttime());

        datefromTv.setOnClickListener(this);
        datetoTv.setOnClickListener(this);
        serchBtn.setOnClickListener(this);
        rightadapter = new DeliveryNoCheckAdapter(context, goodsintos);
        lv.setAdapter(rightadapter);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(onLoadMoreListener);

        districtRdBtn = baseView.findViewById(R.id.deliver_district);
        crossDistrictRdBtn = baseView.findViewById(R.id.deliver_cross_district);
        districtRdBtn.setVisibility(View.VISIBLE);
        crossDistrictRdBtn.setVisibility(View.VISIBLE);
        districtRdBtn.setOnClickListener(this);
        crossDistrictRdBtn.setOnClickListener(this);
        radioGroup = baseView.findViewById(R.id.deliver_type);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching between district and cross-district reloads from page 1. The request
                // methods read crossDistrictRdBtn to decide the scope, so the change takes effect
                // on this reload.
                initData();
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, i);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.datefromTv:// 选择开始日期
                DatePickUtil.showPreviousWeekDateDialog(context, datefromTv)
                        .show();
                break;

            case R.id.datetoTv:// 选择结束日期
                DatePickUtil.showDateDialog(context, datetoTv).show();
                break;
            case R.id.serchBtn: // 搜索
                // The host activity must be a TakeDeliveryListActivity, or this cast throws
                // ClassCastException; the search text is taken from its search field.
                searchKey = ((TakeDeliveryListActivity) getActivity())
                        .getSearchText();
                // The query is reloaded only when DatePickUtil accepts the trimmed start and end
                // dates as a range; otherwise the range hint is shown and the list is left as it
                // is.
                if (DatePickUtil.checkDate(datefromTv.getText().toString()
                                .trim(), datetoTv.getText().toString().trim())) {
                    initData();
                } else {
                    showToast(getString(R.string.datePickHint));
                }

                break;
            case R.id.deliver_district:
                // These clicks only log the checked id; the reload is done by the radio group's
                // change listener.
                Log.e("TakeDeliveryOnLine:",radioGroup.getCheckedRadioButtonId()+"\n");

                break;
            case R.id.deliver_cross_district:
                Log.e("TakeDeliveryOnLine:",radioGroup.getCheckedRadioButtonId()+"\n");

                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 搜索
     */
    public void search(String search) {
        Logger.i(TAG, "----search----" + search);
        // The key is kept in searchKey, so later refreshes and load-more pages reuse it.
        this.searchKey = search;
        initData();
    }

    /**
     * 点击item
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Intent intent = new Intent(context, TakeDeliveryOnLineActivity.class);
            // The tap position is shifted down by one before the adapter lookup: position 1 gives
            // item 0, the first bill. The item is sent as a Serializable extra under "goodsinto".
            intent.putExtra("goodsinto",
                    (Serializable) rightadapter.getItem(position - 1));
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    // 下拉刷新
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            initData();

        }
    };

    // 加载更多
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // The page number is raised before the request. If the request fails, the failure
            // handler lowers it again.
            pageNo++;
            getOnLineDeliveryDate(searchKey);
        }
    };

    /**
     * 线上货品信息查询[获取数据]
     */
    private void getOnLineDeliveryDate(String key) {
        // The "isHttpsss" preference, false by default, picks the transport. When true, the
        // request goes as a HashMap through HttpEngine; otherwise it goes as RequestParams through
        // AsyncHttpUtil.get. Both build the same fields.
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        if (isHttps) {
            getOnLineDeliveryDateHttps(key);
        } else {
            getOnLineDeliveryDateHttp(key);
        }
    }

    void getOnLineDeliveryDateHttp(String key) {
        if (NetUtil.isNetworkAvailable(context)) {
            this.searchKey = key;
            RequestParams params = new RequestParams();
            params.put("searchKey", key);
            // With no shop number, the user sees a toast and both list indicators stop, but no
            // request is sent.
            if (TextUtils.isEmpty(shopNo)) {
                ToastUtil.toasts(context, R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
                lv.onRefreshComplete();
                lv.onLoadMoreComplete();
                return;
            }

            params.put("shopNo", shopNo);
            params.put("pageNo", pageNo);
            // Each page holds 20 rows. The footer check in the success handler compares the server
            // total with the rows loaded so far.
            params.put("pageSize", 20);
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            // The organ type number comes from application-wide preferences and is required, like
            // shopNo.
            if (TextUtils.isEmpty(organTypeNo)) {
                ToastUtil.toasts(context, R.string.organTypeNoIsNull);
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                lv.onRefreshComplete();
                lv.onLoadMoreComplete();
                return;
            }
            params.put("organTypeNo", organTypeNo);
            // 排序
            params.put("sortColumn", "send_out_date");
            params.put("sortOrder", "desc");
            // The date filter is sent only when both ends are filled in; if either field is blank,
            // the query has no date range.
            if (!TextUtils.isEmpty(datefromTv.getText().toString().trim()) &&
                    !TextUtils.isEmpty(datetoTv.getText().toString().trim())) {
                params.add("stockInBeginDate", datefromTv.getText().toString().trim());
                params.add("stockInEndDate", datetoTv.getText().toString().trim());
            }
            // Cross-district adds areaSearch=areaSearchOut. District scope sends no areaSearch
            // field at all.
            if (crossDistrictRdBtn.isChecked()) {
                params.add("areaSearch","areaSearchOut");
            }
            // The reply goes to jsonHttpHandler. Only its JSONObject success and fail callbacks do
            // any work.
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/query_bill_deliver"),
                    params, jsonHttpHandler);
        } else {
            // Without a network both indicators are still stopped and a load-more page is stepped
            // back. The toast appears only while the fragment is visible.
            if (pageNo > 1) {
                pageNo--;
            }
            lv.onRefreshComplete();
            lv.onLoadMoreComplete();
            if (isVisible()) {
                showToast(getString(R.string.checkTheNetwork));
            }
        }
    }

    void getOnLineDeliveryDateHttps(String key) {
        if (NetUtil.isNetworkAvailable(context)) {
            this.searchKey = key;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("searchKey", key);
            if (TextUtils.isEmpty(shopNo)) {
                ToastUtil.toasts(context, R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
                lv.onRefreshComplete();
                lv.onLoadMoreComplete();
                return;
            }
            params.put("shopNo", shopNo);
            params.put("pageNo", pageNo);
            params.put("pageSize", 20);
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                ToastUtil.toasts(context, R.string.organTypeNoIsNull);
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                lv.onRefreshComplete();
                lv.onLoadMoreComplete();
                return;
            }
            params.put("organTypeNo", organTypeNo);
            // 排序
            params.put("sortColumn", "send_out_date");
            params.put("sortOrder", "desc");
            if (!TextUtils.isEmpty(datefromTv.getText().toString().trim()) &&
                    !TextUtils.isEmpty(datetoTv.getText().toString().trim())) {
                params.put("stockInBeginDate", datefromTv.getText().toString().trim());
                params.put("stockInEndDate", datetoTv.getText().toString().trim());
            }
            if (crossDistrictRdBtn.isChecked()) {
                params.put("areaSearch","areaSearchOut");
            }
            // The reply goes to jsonListener, which passes it to the same success and failure
            // handlers as the other path.
            HttpEngine.getInstance(context).queryBillDeliver(params, jsonListener);
        } else {
            if (pageNo > 1) {
                pageNo--;
            }
            lv.onRefreshComplete();
            lv.onLoadMoreComplete();
            if (isVisible()) {
                showToast(getString(R.string.checkTheNetwork));
            }
        }
    }

    private AsyncHttpUtil.JsonHttpHandler jsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void success(JSONObject response) {
            handleGetOnLineDeliveryDateSuccess(response);
        }

        @Override
        public void fail(Throwable err) {
            // The exception message becomes the toast text shown by the failure handler.
            handleGetOnLineDeliveryDateFail(err.getMessage());
        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

    };

    private HttpListener<JSONObject> jsonListener = new HttpListener<JSONObject>() {
        @Override
        public void fail(String error) {
            handleGetOnLineDeliveryDateFail(error);
        }

        @Override
        public void success(JSONObject response) {
            handleGetOnLineDeliveryDateSuccess(response);
        }
    };

    void handleGetOnLineDeliveryDateFail(String error) {
        // Stepping back keeps the next load-more on the failed page. For example, page 3 fails and
        // pageNo drops to 2, so the next onLoadMore asks for page 3 again. Page 1 is never
        // lowered.
        if (pageNo > 1) {
            pageNo--;
        }
        listLoadComplete();
        showToast(error);
    }

    void handleGetOnLineDeliveryDateSuccess(JSONObject response) {
        Logger.i(TAG, "response", response.toString());
        try {
            // The reply must contain a "data" object with "total" and a "result" array. With no
            // "data", nothing is added and only the indicators stop. With no "result",
            // getJSONArray throws and the catch below stops them.
            JSONObject jsonObject = response.optJSONObject("data");
            if (jsonObject != null) {
                int total = jsonObject.optInt("total");
                JSONArray array = jsonObject.getJSONArray("result");
                // On page 1 the adapter is cleared before the rows are added, so a refresh
                // replaces the list. On later pages the rows are appended to the bills already
                // loaded.
                if (pageNo == 1 && rightadapter != null) {
                    rightadapter.clearAllList();
                }
                for (int i = 0; i < array.length(); i++) {
                    Logger.i(TAG, "json", array.get(i).toString());
                    BillDeliveryWaitList goodsintoin = GsonImpl.get()
                            .toObject(array.get(i).toString(),
                                    BillDeliveryWaitList.class);
                    // Each parsed bill is set as checked before it is added to goodsintos.
                    goodsintoin.setChecked(true);
                    goodsintos.add(goodsintoin);
                }
                if (array.length() <= 0) {
                    lv.hideFooterView();
                } else {
                    // The footer stays visible while the server reports more rows than are loaded.
                    // For example, with total 45, after page 2 there are 40 rows and the footer
                    // shows; after page 3 there are 45 and it hides.
                    if (total > goodsintos.size()) {
                        lv.showFooterView();
                    } else {
                        lv.hideFooterView();
                    }
                }
            }
            listLoadComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            listLoadComplete();
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (rightadapter != null && lv != null) {
                listLoadComplete();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is cleared only if it still points to this fragment, so a newer
        // fragment that has already registered itself stays in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page the pager removed and added again is published anew, as onDestroy cleared it.
        instance = this;
    }

    protected void listLoadComplete() {

        // The adapter gets the whole accumulated list. Both the refresh and the load-more
        // indicators are stopped, because either one may have started the request.
        rightadapter.updateListView(goodsintos);
        lv.onRefreshComplete();
        lv.onLoadMoreComplete();
    }

}
