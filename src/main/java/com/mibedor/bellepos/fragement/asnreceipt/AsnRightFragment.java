/*
 * Lists bills fetched from the receipt find service for the saved shop, in a list that supports
 * pull-to-refresh and load-more, filtered by an optional bill-number key and a send-out date
 * range. Every load goes through getOnLineDeliveryDate, which picks one of two request paths by a
 * stored flag; both paths end in the same success and fail handlers. pageNo, searchkey and
 * billList are shared state: a refresh resets pageNo to 1, load-more raises it, and failures step
 * it back. Parsed bills are appended to billList, and the adapter and the list footer are then
 * updated from it.
 */
package com.mibedor.bellepos.fragement.asnreceipt;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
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
import com.mibedor.bellepos.activity.asnreceipt.AsnListActivity;
import com.mibedor.bellepos.activity.asnreceipt.AsnReceiptOnLineActivity;
import com.mibedor.bellepos.adapter.asnreceipt.AsnRightListAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.constant.BillStatusEnums;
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

public class AsnRightFragment extends BaseViewPageFragment {
    private static final String TAG = "json";
    /**
     * Set in setBaseView and onResume, and cleared in onDestroy only by the fragment that holds
     * it.
     */
    private static volatile AsnRightFragment instance = null;
    private Context context;
    private List<BillAsn> billList = new ArrayList<>();
    private CustomListView lv;
    private AsnRightListAdapter adapter;
    private TextView datefromTv, datetoTv;
    private Button serchBtn;
    private RadioButton districtRdBtn;
    private RadioButton crossDistrictRdBtn;
    /**
     * One-based page index sent as pageNo; each request asks for pages of 20 bills.
     */
    private int pageNo = 1;
    private String shopNo;
    /**
     * Bill-number filter sent as billNoCondition; it is set by search, by the search button and by
     * each request.
     */
    public String searchkey;

    /**
     * Returns the fragment whose view was built most recently, or null before any has been built
     * or after it has been destroyed.
     */
    public static AsnRightFragment getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        // Published here so that getInstance returns this fragment as soon as its view exists.
        instance = this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(R.layout.fragment_list_date, null);
    }

    @Override
    protected void initData() {
        // shopNo may be null here; each request then stops with a toast instead of being sent.
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);
    }

    @Override
    public void onResume() {
        // Every resume reloads from page 1, so the list is fetched again after returning from a
        // bill's detail screen.
        initList();
        super.onResume();
        // A page the pager removed and added again is published anew, as onDestroy cleared it.
        instance = this;
    }

    private void initList() {
        // The null check covers any call made before initView has created the adapter.
        if (adapter != null) {
            adapter.clearAllList();
        }
        pageNo = 1;
        getOnLineDeliveryDate(searchkey);
    }

    @Override
    protected void initView() {
        lv = (CustomListView) baseView.findViewById(R.id.lv);
        datefromTv = (TextView) baseView.findViewById(R.id.datefromTv);
        datetoTv = (TextView) baseView.findViewById(R.id.datetoTv);
        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);
        View deliver_type = baseView.findViewById(R.id.deliver_type);
        deliver_type.setVisibility(View.GONE);
        // The default range runs from one week back up to today.
        datefromTv.setText(DateUtil.getPreviousWeek());
        datetoTv.setText(DateUtil.getCurrenttime());
        datefromTv.setOnClickListener(this);
        datetoTv.setOnClickListener(this);
        serchBtn.setOnClickListener(this);
        // The adapter wraps billList itself, so bills appended to billList appear after
        // notifyDataSetChanged.
        adapter = new AsnRightListAdapter(context, billList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(onLoadMoreListener);

        districtRdBtn = (RadioButton) baseView.findViewById(R.id.deliver_district);
        crossDistrictRdBtn = (RadioButton) baseView.findViewById(R.id.deliver_cross_district);
        districtRdBtn.setVisibility(View.VISIBLE);
        crossDistrictRdBtn.setVisibility(View.VISIBLE);
        // onClick's switch has no case for these two buttons, so their clicks only reach
        // super.onClick and click tracking.
        districtRdBtn.setOnClickListener(this);
        crossDistrictRdBtn.setOnClickListener(this);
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
            // The cast requires the hosting activity to be an AsnListActivity; any other host
            // throws ClassCastException.
            searchkey = ((AsnListActivity) getActivity()).getSearchText();
            // If checkDate rejects the range, only a hint is shown and no load starts.
            if (DatePickUtil.checkDate(datefromTv.getText().toString().trim(), datetoTv.getText().toString().trim())) {
                initList();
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
        Logger.i(TAG, "----search----" + key);
        // Only stores the key and rereads shopNo; no request is sent until initList next runs.
        this.searchkey = key;
        initData();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, AsnReceiptOnLineActivity.class);
            // position is offset by one for the list header
            intent.putExtra("bill", (Serializable) adapter.getAllList().get(position - 1));
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initList();
        }
    };

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Asks for the next page; the offline and failure paths step pageNo back down.
            pageNo++;
            getOnLineDeliveryDate(searchkey);
        }
    };

    private void getOnLineDeliveryDate(String billSearchbillno) {
        // The stored flag picks the HttpEngine path when true and the AsyncHttpUtil GET path
        // otherwise; it defaults to false.
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        if (isHttps) {
            getOnLineDeliveryDateHttps(billSearchbillno);
        } else {
            getOnLineDeliveryDateHttp(billSearchbillno);
        }
    }

    void getOnLineDeliveryDateHttp(String billSearchbillno) {
        if (NetUtil.isNetworkAvailable(context)) {
            // Stored so that a later load-more keeps the same bill-number filter.
            searchkey = billSearchbillno;
            RequestParams params = new RequestParams();
            params.put("entity", "billAsn");
            params.put("billNoCondition", billSearchbillno);
            params.put("status", "100");
            // With no shop number, no request is sent and the refresh and load-more indicators are
            // not completed here.
            if (TextUtils.isEmpty(shopNo)) {
                ToastUtil.toasts(context, R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
            } else {
                params.put("storeNo", shopNo);
                params.put("pageNo", pageNo);
                params.put("pageSize", 20);
                String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                if (TextUtils.isEmpty(organTypeNo)) {
                    ToastUtil.toasts(context, R.string.organTypeNoIsNull);
                    Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                } else {
                    params.put("organTypeNo", organTypeNo);
                    // The date range is sent only when both ends are non-empty; otherwise the
                    // query has no date bounds.
                    if (!(TextUtils.isEmpty(datefromTv.getText().toString().trim()) || TextUtils.isEmpty(datetoTv.getText().toString().trim()))) {
                        params.add("sendOutDateStart", datefromTv.getText().toString().trim());
                        params.add("sendOutDateEnd", datetoTv.getText().toString().trim());
                    }
                    // shardingFlag is sent only on this path, not on the HttpEngine path.
                    params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
                    AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/sales/bill/receipt/find"), params, jsonHttpHandler);
                }
            }
        } else {
            // Undoes the load-more increment so that a retry asks for the same page; pageNo never
            // drops below 1.
            if (pageNo > 1) {
                pageNo--;
            }
            lv.onRefreshComplete();
            lv.onLoadMoreComplete();
            // The toast is shown only while the fragment is visible, though the indicators are
            // always completed.
            if (isVisible())
                showToast(getString(R.string.noNetwork_again));
        }
    }

    void getOnLineDeliveryDateHttps(String billSearchbillno) {
        if (NetUtil.isNetworkAvailable(context)) {
            searchkey = billSearchbillno;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("entity", "billAsn");
            params.put("billNoCondition", billSearchbillno);
            params.put("status", "100");
            if (TextUtils.isEmpty(shopNo)) {
                ToastUtil.toasts(context, R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
            } else {
                params.put("storeNo", shopNo);
                params.put("pageNo", pageNo);
                params.put("pageSize", 20);
                String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                if (TextUtils.isEmpty(organTypeNo)) {
                    ToastUtil.toasts(context, R.string.organTypeNoIsNull);
                    Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                } else {
                    params.put("organTypeNo", organTypeNo);
                    if (!(TextUtils.isEmpty(datefromTv.getText().toString().trim()) || TextUtils.isEmpty(datetoTv.getText().toString().trim()))) {
                        params.put("sendOutDateStart", datefromTv.getText().toString().trim());
                        params.put("sendOutDateEnd", datetoTv.getText().toString().trim());
                    }
                    // Sends the same fields as the HTTP path except shardingFlag; results come
                    // back through jsonListener.
                    HttpEngine.getInstance(context).billAsnList(params, jsonListener);
                }
            }
        } else {
            if (pageNo > 1) {
                pageNo--;
            }
            lv.onRefreshComplete();
            lv.onLoadMoreComplete();
            if (isVisible())
                showToast(getString(R.string.noNetwork_again));
        }
    }

    void handleGetOnLineDeliveryDateFail(String error) {
        // Same rollback as the offline branch: a failed page 3 leaves pageNo at 2, so the next
        // load-more requests page 3 again.
        if (pageNo > 1) {
            pageNo--;
        }
        listLoadComplete();
        showToast(error);
    }

    void handleGetOnLineDeliveryDateSuccess(JSONObject response) {
        Logger.i(TAG, "response", response.toString());
        try {
            int errorCode = response.optInt("errorCode");
            String errorMessage = response.optString("errorMessage");
            // Counts as failure only when errorCode is 1 and the message is non-empty; errorCode 1
            // with an empty message is parsed as a success. The failure branch only shows a toast
            // and leaves the list indicators running.
            if (errorCode == 1 && !TextUtils.isEmpty(errorMessage)) {// 请求失败
                ToastUtil.toasts(getActivity(), errorMessage);
            } else {// 请求成功
                JSONObject jsonObject = response.optJSONObject("data");
                if (jsonObject != null) {
                    int total = jsonObject.optInt("total");
                    // getJSONArray throws when "result" is missing; that lands in the
                    // JSONException catch below, which ends loading as a failed request.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Logger.i(TAG, TAG, jsonArray.get(i).toString());
                        BillAsn bill = GsonImpl.get().toObject(jsonArray.get(i).toString(), BillAsn.class);
                        // Only bills in CONFIRM, PARTRECEIPT or OVER status are kept, so a page of
                        // 20 rows can add fewer than 20 bills.
                        if ((bill.getStatus() == BillStatusEnums.CONFIRM.getStatus()) || (bill.getStatus() == BillStatusEnums.PARTRECEIPT.getStatus())
                                || (bill.getStatus() == BillStatusEnums.OVER.getStatus())) {
                            billList.add(bill);
                        }
                    }

                    // An empty page hides the footer and ends load-more, whatever total says.
                    if (jsonArray.length() <= 0) {
                        lv.hideFooterView();
                    } else {
                        // total counts the server's rows, while billList counts only kept bills:
                        // with total 45 the footer shows after 20 and after 40 kept bills, and
                        // hides once 45 are kept. If any bills are filtered out, billList never
                        // reaches total, so the footer stays shown until an empty page arrives.
                        if (total > billList.size()) {
                            lv.showFooterView();
                        } else {
                            lv.hideFooterView();
                        }
                    }
                }
                // An empty result replaces billList with a fresh list and binds a new adapter to
                // it, so later pages append to the list the new adapter holds.
                if (ListUtils.isEmpty((List<?>) billList)) {
                    billList = new ArrayList<BillAsn>();
                    refreshListviewDate(billList);
                } else {
                    // The existing adapter already wraps billList, so notifying it is enough to
                    // show the appended bills.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        lv.onRefreshComplete();
                        lv.onLoadMoreComplete();
                    } else {
                        refreshListviewDate(billList);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleGetOnLineDeliveryDateFail(e.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void refreshListviewDate(List<BillAsn> list) {
        // Each call discards the previous adapter and binds a new one over the given list.
        adapter = new AsnRightListAdapter(context, list);
        lv.setAdapter(adapter);
        lv.onRefreshComplete();
        lv.onLoadMoreComplete();
    }

    private AsyncHttpUtil.JsonHttpHandler jsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {
        }

        @Override
        public void finish() {
        }

        // Array responses are ignored; only an object response reaches the shared success handler.
        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void success(JSONObject response) {
            handleGetOnLineDeliveryDateSuccess(response);
        }

        @Override
        public void fail(Throwable throwable) {
            handleGetOnLineDeliveryDateFail(throwable.getMessage());
        }
    };

    private HttpListener<JSONObject> jsonListener = new HttpListener<JSONObject>() {
        @Override
        public void success(JSONObject response) {
            handleGetOnLineDeliveryDateSuccess(response);
        }

        @Override
        public void fail(String error) {
            handleGetOnLineDeliveryDateFail(error);
        }
    };

    @Override
    public void onDestroy() {
        // The instance is cleared only when it is this fragment, so destroying an older page does
        // not erase a newer page's registration.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    protected void listLoadComplete() {
        // Relies on the adapter already existing; it pushes all pages loaded so far back into the
        // adapter before the indicators stop.
        adapter.updateListView(billList);
        lv.onRefreshComplete();
        lv.onLoadMoreComplete();
    }
}
