/*
 * Shows online transfer bills in a paged list with pull-to-refresh, filtered by a search key and a
 * send-out date range, and opens a detail screen for a tapped row. initData resets to page 1 and
 * calls searchBySearchKey, which reads a stored flag to pick one of two transports. Both
 * transports send the same parameters and route responses to handleSearchBySearchKeySuccess or
 * handleSearchBySearchKeyFail. The fields pageNo, searchkey and transferBeans are shared by every
 * request path. Load-more raises pageNo before its request, and completeLoadFail lowers it again
 * when that request does not succeed.
 */
package com.mibedor.bellepos.fragement.transfer;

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
import com.mibedor.bellepos.activity.transfer.TransferOnLineActivity;
import com.mibedor.bellepos.adapter.transfer.LeftTransferOneAdapter;
import com.mibedor.bellepos.bean.transfer.TransferBean;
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
 * @func 调拨单线上单
 */ 
public class TransferOnLineFragement extends BaseViewPageFragment{
    private static final String TAG = "TransferAlreadyFragement";
    /**
     * Static handle returned by getInstance; volatile makes a write on one thread visible to
     * readers on other threads.
     */
    private static volatile TransferOnLineFragement instance = null;
    /**
     * Set by search and sent unchanged as searchKey, so it is null until search is first called.
     */
    public String searchkey;
    private Context context;
    private CustomListView CLv;
    /**
     * Rows gathered across pages; the same list object is given to the adapter when it is built
     * and again on each updateListView.
     */
    private List<TransferBean> transferBeans = new ArrayList<>();
    private LeftTransferOneAdapter adapter;
    private TextView datefromTv, datetoTv;
    private Button serchBtn;
    /**
     * The date pair is re-read from the two text views on every request, and shopNo is reloaded
     * from preferences each time.
     */
    private String stockInBeginDate, stockInEndDate,shopNo;
    /**
     * One-based page index; each request asks for 20 rows, so page 3 covers rows 41 to 60.
     */
    private int pageNo = 1;

    /**
     * Returns null before any view is built and after the published fragment is destroyed, so
     * callers must check for null.
     */
    public static TransferOnLineFragement getInstance() {
        return instance;
    }
    @Override
    protected View setBaseView() {
        // The static instance is only set once the view is built, so getInstance returns null
        // before that and afterwards holds the latest fragment until it is destroyed.
        instance = this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(
                R.layout.fragment_list_date, null);
    }

    @Override
    protected void initData() {
        // Going back to page 1 also makes the success handler clear the adapter's list before
        // adding the new rows.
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
        // The default range runs from the previous week to the current time, as DateUtil formats
        // them.
        datefromTv.setText(DateUtil.getPreviousWeek());
        datetoTv.setText(DateUtil.getCurrenttime());
        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);

        datefromTv.setOnClickListener(this);
        datetoTv.setOnClickListener(this);
        serchBtn.setOnClickListener(this);

        adapter = new LeftTransferOneAdapter(context, transferBeans);
        CLv.setAdapter(adapter);
        // Pull-to-refresh restarts at page 1, while load-more moves on to the next page with the
        // same key and dates.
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
                DatePickUtil.showPreviousWeekDateDialog(context, datefromTv)
                        .show();
                break;
            case R.id.datetoTv:
                DatePickUtil.showDateDialog(context, datetoTv).show();
                break;
            case R.id.serchBtn:
                // A date pair that fails checkDate only shows a hint, and no request is sent; a
                // valid pair always reaches initData, and results are cleared first only when rows
                // are present.
                if(DatePickUtil.checkDate(datefromTv.getText().toString().trim(),datetoTv.getText().toString().trim())){
                    if (!ListUtils.isEmpty(transferBeans)) {
                        transferBeans.clear();
                        initData();
                    } else {
                        initData();
                    }
                }else{
                    showToast(getString(R.string.datePickHint));
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void search(String key) {
        searchkey = key;
        initData();
    }

    /**
     * @func 搜索
     */
    private void searchBySearchKey(String searchKey) {
        // The preference key is read exactly as written, and it defaults to false, which selects
        // the plain http path.
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss",false);
        if(isHttps){//https
            searchBySearchKeyHttps(searchKey);
        }else{
            searchBySearchKeyHttp(searchKey);
        }
    }
    /**
     * A missing shopNo or organTypeNo is only logged; the request still goes out with a null or
     * empty value.
     */
    void searchBySearchKeyHttp(String searchKey) {
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);//当前门店 source
        String orgnTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        RequestParams params = new RequestParams();
        params.put("searchKey", searchKey);

        if(TextUtils.isEmpty(shopNo)){
            Logger.e(TAG,context.getString(R.string.shopNoisNull));
        }
        params.put("shopNoFrom",shopNo);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        if(TextUtils.isEmpty(orgnTypeNo)){
            Logger.e(TAG,context.getString(R.string.organTypeNoIsNull));
        }
        params.put("organTypeNo", orgnTypeNo);
        stockInBeginDate = datefromTv.getText().toString().trim();
        stockInEndDate = datetoTv.getText().toString().trim();
        // The date filter is sent only when both ends are filled; if either is blank, neither date
        // is sent.
        if (!TextUtils.isEmpty(stockInBeginDate)
                && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("sendOutBeginDate", stockInBeginDate);
            params.put("sendOutEndDate", stockInEndDate);
        }
        // With no network, the toast appears only while the fragment is visible, but the page
        // rollback and the ending of the list indicators always happen.
        if (NetUtil.isNetworkAvailable(context)) {
            AsyncHttpUtil.get(UrlConstants.getUrl(context,"mobile_pos/bill_transfer/list"),params,
                    bill_transferJsonHttpHandler);
        } else {
            if(isVisible()){
                showToast(getString(R.string.noNetwork));
            }
            completeLoadFail();
        }
    }

    /**
     * Builds the same parameters as the http variant, but in a HashMap sent through HttpEngine, so
     * any change to one must be copied to the other.
     */
    void searchBySearchKeyHttps(String searchKey) {
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);//当前门店 source
        String orgnTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("searchKey", searchKey);
        if(TextUtils.isEmpty(shopNo)){
            Logger.e(TAG,context.getString(R.string.shopNoisNull));
        }
        params.put("shopNoFrom",shopNo);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        if(TextUtils.isEmpty(orgnTypeNo)){
            Logger.e(TAG,context.getString(R.string.organTypeNoIsNull));
        }
        params.put("organTypeNo", orgnTypeNo);
        stockInBeginDate = datefromTv.getText().toString().trim();
        stockInEndDate = datetoTv.getText().toString().trim();
        if (!TextUtils.isEmpty(stockInBeginDate)
                && !TextUtils.isEmpty(stockInEndDate)) {
            params.put("sendOutBeginDate", stockInBeginDate);
            params.put("sendOutEndDate", stockInEndDate);
        }
        if (NetUtil.isNetworkAvailable(context)) {
            HttpEngine.getInstance(context).billTransfer(params,bill_transferListener);
        } else {
            if(isVisible()){
                showToast(getString(R.string.noNetwork));
            }
            completeLoadFail();
        }
    }

    /**
     * Only an object response reaches the shared success handler; an array response is ignored.
     */
    private AsyncHttpUtil.JsonHttpHandler bill_transferJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void success(JSONArray obj) {
        }

        @Override
        public void success(JSONObject obj) {
            handleSearchBySearchKeySuccess(obj);
        }

        @Override
        public void fail(Throwable error) {
            handleSearchBySearchKeyFail(error.getMessage());
        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }
    };

    /**
     * https-path listener; it feeds the same success and failure handlers as the http path.
     */
    private HttpListener bill_transferListener = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {
            handleSearchBySearchKeySuccess(response);
        }

        @Override
        public void fail(String error) {
            handleSearchBySearchKeyFail(error);
        }
    };

    /**
     * Expects an object with a data member holding total and a result array, and appends each
     * parsed row to transferBeans.
     */
    void handleSearchBySearchKeySuccess(JSONObject response) {
        JSONArray arry;
        try {
            // optJSONObject gives null when data is missing, so the next line throws the
            // NullPointerException caught below; a missing result array throws JSONException
            // instead.
            JSONObject jsonObject = response.optJSONObject("data");
            int total = jsonObject.optInt("total");
            arry = jsonObject.getJSONArray("result");
            if (pageNo == 1) {//条件前端查时，清空上次选择的数据
                if (adapter != null) {
                    adapter.clearAllList();
                }
            }
            // Each array element is turned back into text and mapped by Gson to a TransferBean.
            for (int i = 0; i < arry.length(); i++) {
                transferBeans.add(GsonImpl.get().toObject(
                        arry.get(i).toString(), TransferBean.class));
            }
            // The footer shows while the server reports more rows than are held. For example, with
            // total 45, page 1 leaves 20 rows, and 45 > 20 shows the footer; after page 3 there
            // are 45 rows, so it hides. An empty page always hides it.
            if (arry.length() <= 0) {
                CLv.hideFooterView();
            } else {
                if (total > transferBeans.size()) {
                    CLv.showFooterView();
                } else {
                    CLv.hideFooterView();
                }
            }
            adapter.updateListView(transferBeans);
            // Both indicators are ended whichever gesture started the request, because this
            // handler does not know which one it was.
            CLv.onRefreshComplete();
            CLv.onLoadMoreComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            completeLoadFail();
        } catch (NullPointerException e){
            // A missing data object lands here: the user sees a toast, and the page is rolled
            // back.
            ToastUtil.toasts(context,getString(R.string.uploadNull));
            e.printStackTrace();
            completeLoadFail();
        }
    }

    void handleSearchBySearchKeyFail(String error) {
        // Shows the transport's error text, then rolls back the page and stops the indicators.
        showToast(error);
        completeLoadFail();
    }

    private void completeLoadFail() {
        // Undoes the advance made by load-more. For example, if a load from 2 to 3 fails, pageNo
        // goes back to 2, so the next load-more asks for page 3 again. Page 1 is never lowered.
        if (pageNo > 1) {
            pageNo--;
        }
        CLv.onRefreshComplete();
        CLv.onLoadMoreComplete();
    }

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // The page is advanced before the request is sent, which is why each failure path
            // calls completeLoadFail.
            pageNo++;
            searchBySearchKey(searchkey);
        }
    };
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A refresh keeps the current search key and dates and reloads from page 1.
            initData();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(context,
                    TransferOnLineActivity.class);
            // The list position is lowered by one before the adapter lookup, so position 1 maps to
            // the adapter's first item; the cast fails at runtime if that item is not
            // Serializable.
            intent.putExtra("transferBean", (Serializable) adapter.getItem(position - 1));
            intent.putExtra("title", getString(R.string.onlineQueryDetail));
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A page the pager removed and added again is published anew, as onDestroy cleared it.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this fragment, so a newer fragment that
        // has published itself keeps its handle.
        if (instance == this) {
            instance = null;
        }
    }
}
