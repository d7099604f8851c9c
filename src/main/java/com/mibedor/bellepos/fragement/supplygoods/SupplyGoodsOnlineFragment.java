/*
 * Shows a paged list of supply-goods bills with status 2 for the current shop, filtered by a start
 * and end date entered in the view, and opens a bill's detail screen on tap. initData reads the
 * shop number and sharding flag from preferences and loads page 1. Pull-to-refresh reloads page 1,
 * and load-more asks for the next page. getSupplyGoodsList sends the same parameters through one
 * of two HTTP clients, chosen by a preference flag, and both pass the JSON reply to
 * handleGetDataSuccess. That method replaces or appends rows and shows the footer while fewer than
 * total rows are loaded. pageNo is shared state: a failed request, a null reply, an error code or
 * missing data steps it back, never below 1, so the next load-more asks for the same page again.
 */
package com.mibedor.bellepos.fragement.supplygoods;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.supplygoods.SupplyGoodsDetailOnlineActivity;
import com.mibedor.bellepos.adapter.supplygoods.SupplyGoodsOnlineAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoods;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplyGoodsOnlineFragment extends BaseViewPageFragment {

    private static final String TAG = SupplyGoodsOnlineFragment.class.getSimpleName();
    protected Dao<SupplyGoodsDto, String> helper;
    private Context context;
    private List<SupplyGoods> mSupplyGoodsDtoList = new ArrayList<SupplyGoods>();
    private TextView datefromTv; //开始时间
    private TextView dateToTv;   //结束时间
    private Button serchBtn;     //查询按钮


    private CustomListView listView;
    private SupplyGoodsOnlineAdapter mSupplyGoodsOnlineAdapter;

    private String shardingFlag;
    private String shopNo;
    /**
     * Row count reported by the server for the whole query. It defaults to 0 when absent and is
     * compared with the adapter count to decide whether the footer stays visible.
     */
    private int total;


    /**
     * One-based page index sent with each request. Load-more raises it before sending, and
     * failures lower it again.
     */
    private int pageNo = 1; //默认第一页

    @Override
    protected View setBaseView() {
        // initDao on the next line reads context, so context must be assigned first.
        context = getActivity();
        initDao();
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragement_supply_goods_wait, null);
    }

    /**
     * 初始化数据库操作句柄(Dao)
     */
    private void initDao() {
        // The Dao comes from the DbManager singleton and is built with the application context,
        // not the activity.
        helper = DbManager.getInstance(context.getApplicationContext()).getDao(SupplyGoodsDto.class);
    }

    @Override
    protected void initView() {
        listView = (CustomListView) baseView.findViewById(R.id.lv);
        mSupplyGoodsOnlineAdapter = new SupplyGoodsOnlineAdapter(context, mSupplyGoodsDtoList);
        listView.setAdapter(mSupplyGoodsOnlineAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);
        listView.showFooterView();
        listView.hideFooterView();
        datefromTv = (TextView) baseView.findViewById(R.id.datefromTv);
        dateToTv = (TextView) baseView.findViewById(R.id.datetoTv);
        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);
        // The default range runs from DateUtil.getPreviousWeek() to the current time, and the
        // requests send these texts as they stand.
        datefromTv.setText(DateUtil.getPreviousWeek());
        dateToTv.setText(DateUtil.getCurrenttime());
        datefromTv.setOnClickListener(this);
        dateToTv.setOnClickListener(this);
        serchBtn.setOnClickListener(this);

        View view = baseView.findViewById(R.id.dateBelowView);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Missing preferences give empty strings, which are sent to the server unchanged.
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
        shardingFlag = PreferenceUtils.getPrefString(context, "shardingFlag", "");
        initSupplyGoodsList();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter index is one less than the list position, so the list counts one leading
            // row ahead of the data.
            SupplyGoods mSupplyGoods = mSupplyGoodsOnlineAdapter.getItem(position - 1);

            Intent mIntent = new Intent(context, SupplyGoodsDetailOnlineActivity.class);
            mIntent.putExtra("SupplyGoods", mSupplyGoods);
            context.startActivity(mIntent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Returning true consumes the long press, so Android does not also deliver onItemClick
            // for it.
            return true;
        }
    };

    /**
     * 获取列表数据
     */
    private void initSupplyGoodsList() {
        // Without a network, only the refresh indicator is stopped; rows and pageNo stay as they
        // were.
        if (!NetUtil.isNetworkAvailable(context)) {
            listView.onRefreshComplete();
            ToastUtil.toasts(context, getString(R.string.noNetwork));
        } else {
            // A new query empties the visible rows before the request, so old results are not
            // shown for the new date range while it loads.
            if (null != mSupplyGoodsOnlineAdapter) {
                if (mSupplyGoodsOnlineAdapter.getCount() > 0) {
                    mSupplyGoodsOnlineAdapter.clearAllList();
                    mSupplyGoodsOnlineAdapter.notifyDataSetChanged();
                }
            }
            pageNo = 1;
            getSupplyGoodsList();
        }
    }

    /**
     * 下拉刷新回调
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshSupplyGoodsList();
        }
    };

    /**
     * 刷新
     */
    private void refreshSupplyGoodsList() {
        // Unlike initSupplyGoodsList, refresh keeps the current rows until page 1 arrives;
        // handleGetDataSuccess then replaces them.
        if (!NetUtil.isNetworkAvailable(context)) {
            listView.onRefreshComplete();
            ToastUtil.toasts(context, getString(R.string.noNetwork));
        } else {
            pageNo = 1;
            getSupplyGoodsList();
        }
    }

    /**
     * 上拉加载
     */
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            loadMoreSupplyGoodsList();
        }
    };

    /**
     * 加载更多数据
     */
    private void loadMoreSupplyGoodsList() {
        if (!NetUtil.isNetworkAvailable(context)) {
            listView.onLoadMoreComplete();
            ToastUtil.toasts(context, getString(R.string.noNetwork));
        } else {
            // pageNo is raised before the request. For example, with page 2 loaded, a request for
            // page 3 that fails puts pageNo back to 2.
            listView.showFooterView();
            pageNo++;
            getSupplyGoodsList();
        }
    }

    /**
     * 获取数据
     */
    private void getSupplyGoodsList() {
        // The preference key is used exactly as written. A missing value gives false, which
        // selects the AsyncHttpUtil path.
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        if (isHttps) {
            requestHttps();
        } else {
            requestHttp();
        }
    }

    private void requestHttps() {
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("shopNo", shopNo);
        requestParams.put("shardingFlag", shardingFlag);
        requestParams.put("createTimeStart", datefromTv.getText().toString().trim());
        requestParams.put("createTimeEnd", dateToTv.getText().toString().trim());
        requestParams.put("pageNo", pageNo);
        // Page size is fixed at 20, and status 2 limits the list to that one bill state.
        requestParams.put("pageSize", 20);
        requestParams.put("status", 2);

        // On this path each callback resets the refresh, load-more and footer indicators itself;
        // success does this before parsing.
        HttpEngine.getInstance(context).getSupplyGoodsList(requestParams, new HttpListener<JSONObject>() {
            @Override
            public void fail(String msg) {
                dismissProgressDialog();
                if (pageNo > 1) pageNo--;
                showToast(msg);
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                listView.hideFooterView();
            }

            @Override
            public void success(JSONObject jsonObject) {
                dismissProgressDialog();
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                listView.hideFooterView();
                handleGetDataSuccess(jsonObject);
            }
        });
    }

    private void requestHttp() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("shopNo", shopNo);
        requestParams.put("shardingFlag", shardingFlag);
        requestParams.put("createTimeStart", datefromTv.getText().toString().trim());
        requestParams.put("createTimeEnd", dateToTv.getText().toString().trim());
        requestParams.put("pageNo", pageNo);
        requestParams.put("pageSize", 20);
        requestParams.put("status", 2);

        // On this path the indicator reset sits in finish, so fail only shows the message and
        // steps pageNo back.
        AsyncHttpUtil.post(UrlConstants.getUrl(context.getApplicationContext(), "mobile_pos/sell_repair_goods/list"), requestParams, new AsyncHttpUtil.JsonHttpHandler() {

            // A top-level JSON array body is ignored; only an object reply reaches
            // handleGetDataSuccess.
            @Override
            public void success(JSONArray jsonArray) {
            }

            @Override
            public void success(JSONObject jsonObject) {
                handleGetDataSuccess(jsonObject);
            }

            @Override
            public void start() {

            }

            @Override
            public void finish() {
                dismissProgressDialog();
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                listView.hideFooterView();
            }

            @Override
            public void fail(Throwable throwable) {
                showToast(throwable.getLocalizedMessage());
                if (pageNo > 1) pageNo--;
            }
        });
    }

    private void handleGetDataSuccess(JSONObject jsonObject) {

        if (jsonObject == null) {
            showToast(getString(R.string.DataErrorJosnNull));
            if (pageNo > 1) pageNo--;
            return;
        }

        // The message is passed through MD5Util.JChineseConvertor only when MD5Util.isTW(context)
        // holds.
        String errorMessage = jsonObject.optString("errorMessage");
        if (MD5Util.isTW(context)) {
            errorMessage = MD5Util.JChineseConvertor(errorMessage);
        }

        int errorCode = jsonObject.optInt("errorCode");

        // optInt gives 0 when errorCode is absent, so a reply without that field counts as
        // success.
        if (errorCode != 0) {
            showToast(errorMessage);
            if (pageNo > 1) pageNo--;
            return;
        }
        JSONObject data = null;
        try {
            // getJSONObject throws when data is missing or is not an object. The catch leaves data
            // null, and the null check below handles it.
            data = jsonObject.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (data == null) {
            showToast(getString(R.string.DataErrorDataNull));
            if (pageNo > 1) pageNo--;
            return;
        }
        total = data.optInt("total");

        JSONArray result = null;
        List<SupplyGoods> supplyGoodses = new ArrayList<SupplyGoods>();
        try {
            // A missing or non-array result throws here. The catch leaves result null and
            // supplyGoodses empty, so the later blocks change no rows.
            result = data.getJSONArray("result");

            if (result == null) {
                showToast(getString(R.string.DataErrorResultNull));
                return;
            }
            for (int i = 0; i < result.length(); i++) {
                // An element that is not an object throws and ends the loop. Rows parsed before it
                // are still shown.
                JSONObject object = result.getJSONObject(i);
                SupplyGoods mSupplyGoods = new SupplyGoods();
                mSupplyGoods.setId(object.optString("id"));
                mSupplyGoods.setBillNo(object.optString("billNo"));
                // The auditor's name is stored as operatorUse, the assistant's name as createUser,
                // and the qtys count as amount.
                mSupplyGoods.setOperatorUse(object.optString("auditorName"));
                mSupplyGoods.setCreateUser(object.optString("assistantName"));
                mSupplyGoods.setCreateTime(object.optString("createTime"));
                mSupplyGoods.setStatus(object.optInt("status"));
                mSupplyGoods.setAmount(object.optInt("qtys"));
                supplyGoodses.add(mSupplyGoods);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty first page that the server sent clears the rows. Any other empty page changes
        // neither the rows nor the footer. The request callback has already hidden the footer.
        if (pageNo == 1 && result != null && supplyGoodses.size() == 0) {
            mSupplyGoodsOnlineAdapter.clearAllList();
            mSupplyGoodsOnlineAdapter.notifyDataSetChanged();
        }
        if (supplyGoodses != null && supplyGoodses.size() > 0) {
            // A later page is appended below the current rows. Page 1 clears the adapter and fills
            // it with the new rows.
            if (pageNo > 1) {
                mSupplyGoodsOnlineAdapter.add2Bottom(supplyGoodses);
            } else {
                mSupplyGoodsOnlineAdapter.clearAllList();
                mSupplyGoodsOnlineAdapter.updateListView(supplyGoodses);
            }
            // For example, with total 45, page 2 brings the count to 40 and the footer stays; page
            // 3 brings it to 45 and the footer is hidden.
            if (mSupplyGoodsOnlineAdapter.getCount() >= total) {
                listView.hideFooterView();
            } else {
                listView.showFooterView();
            }
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.datefromTv:  //开始时间
                // The dialog is given the start-date TextView, whose text the requests send as
                // createTimeStart.
                DatePickUtil.showDateDialog(context, datefromTv).show();
                break;
            case R.id.datetoTv:  //结束时间
                DatePickUtil.showDateDialog(context, dateToTv).show();
                break;
            case R.id.serchBtn:   //查询
                // A range that passes DatePickUtil.checkDate triggers a full reset through
                // initSupplyGoodsList: rows are cleared and page 1 is fetched.
                if (DatePickUtil.checkDate(datefromTv.getText().toString().trim(), dateToTv.getText().toString().trim())) {
                    initSupplyGoodsList();
                } else {
                    showToast(getString(R.string.datePickHint));
                }
                break;
        }
    }

}
