/*
 * Shows the store's pending restock tickets (status 1) and keeps a local ORMLite copy of them and
 * their goods lines. On start and on pull-to-refresh it requests page 1 of tickets created in the
 * last 29 days, using HttpEngine when the "isHttpsss" preference is set and AsyncHttpUtil
 * otherwise. Without a network it shows the local table instead. handleGetDataSuccess stores only
 * bill numbers not yet in the database and fetches details for each of them. It then either
 * appends those rows (later pages) or reloads the whole list from the database on a background
 * Task (page 1). pageNo, total, searchKey and mSupplyGoodsDtoList are shared across these steps.
 * Rows open an upload or confirm screen, a long press deletes a ticket with its details, and the
 * button batch-prints the selected tickets.
 */
package com.mibedor.bellepos.fragement.supplygoods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.supplygoods.ConfirmSupplyGoodsActivity;
import com.mibedor.bellepos.activity.supplygoods.UploadSupplyGoodsActivity;
import com.mibedor.bellepos.adapter.supplygoods.SupplyGoodsWaitAdapter;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.CustomListView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补货小票 待提交
 *
 */
public class SupplyGoodsWaitFragment extends BaseViewPageFragment {
    /**
     * 补货小票
     */
    private static SupplyGoodsWaitFragment mSupplyGoodsWaitFragment;
    /**
     * Taken from getActivity() in setBaseView; initDao, the preference reads and every request
     * depend on it being set first.
     */
    private Context context;
    private CustomListView listView;
    private Button more_btn;
    /**
     * Handed to the adapter at creation, then replaced wholesale by each background query and
     * pushed to the adapter on the UI thread.
     */
    private List<SupplyGoodsDto> mSupplyGoodsDtoList = new ArrayList<SupplyGoodsDto>();
    private SupplyGoodsWaitAdapter mSupplyGoodsAdapter;
    /**
     * Ticket table, keyed by String; used for the duplicate check, inserts, local listing and
     * deletion.
     */
    protected Dao<SupplyGoodsDto, String> helper;
    /**
     * Used only to delete the detail rows of a removed ticket.
     */
    protected Dao<SupplyGoodsDetailDto, String> detailHelp;
    /**
     * Same detail table as detailHelp; used for the "details already stored" checks and for
     * inserting downloaded detail rows.
     */
    protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;
    /**
     * 当前搜索关键字
     */
    public String searchKey = "";
    /**
     * One-based page sent to the server. It is reset to 1 on refresh and raised before each
     * load-more request. After a failed or empty-data response it is lowered again, so the next
     * load-more asks for the same page.
     */
    private int pageNo = 1;//加载的页数
    /**
     * Server-side ticket count from data.total; query(true) compares it with the adapter size to
     * decide whether the load-more footer stays visible.
     */
    private int total;
    /**
     * Read from preferences in initData, empty when unset, and sent with every list request.
     */
    private String shopNo;
    /**
     * Read from preferences in initData and sent with both list and detail requests.
     */
    private String shardingFlag;
    /**
     * Preference "printBModel", default 0, passed to getPrinter to pick the printer used for batch
     * printing.
     */
    private int printTagChoice;
    /**
     * Created on the first print click and reused afterwards.
     */
    private BasePrinter mPrinter;

    private static final String TAG = SupplyGoodsWaitFragment.class.getSimpleName();

    /**
     * Returns whichever instance last ran onCreateView or initData; it is null before that and
     * after that instance's onDestroy.
     */
    public static SupplyGoodsWaitFragment getInstance() {
        return mSupplyGoodsWaitFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager may destroy this page and add it again with its kept view, so the handle is
        // set again here.
        mSupplyGoodsWaitFragment = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing only when the handle still points at this object keeps a newer instance, which
        // has already replaced it, reachable.
        if (mSupplyGoodsWaitFragment == this) {
            mSupplyGoodsWaitFragment = null;
        }
    }

    @Override
    protected View setBaseView() {
        // context must be assigned before initDao, because the DAOs are fetched through its
        // application context.
        context = getActivity();
        initDao();
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragement_supply_goods_wait, null);
    }

    /**
     * All three DAOs come from the shared DbManager on the application context, so they outlive
     * the fragment's activity.
     */
    private void initDao() {
        helper = DbManager.getInstance(context.getApplicationContext()).getDao(SupplyGoodsDto.class);
        detailHelp = DbManager.getInstance(context.getApplicationContext()).getDao(SupplyGoodsDetailDto.class);
        supplyGoodsDetailDtoHelp = DbManager.getInstance(context.getApplicationContext()).getDao(SupplyGoodsDetailDto.class);
    }

    @Override
    protected void initView() {
        listView = (CustomListView) baseView.findViewById(R.id.lv);
        more_btn = (Button) baseView.findViewById(R.id.more_btn);
        // The fragment itself is the click listener; presses reach click() below.
        more_btn.setOnClickListener(this);
        more_btn.setText(getString(R.string.PrintWaitSupplyGoodsTag));
        // The adapter starts out wrapping the same list object as mSupplyGoodsDtoList, but later
        // updates go through updateListView.
        mSupplyGoodsAdapter = new SupplyGoodsWaitAdapter(context, mSupplyGoodsDtoList);
        listView.setAdapter(mSupplyGoodsAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        // Pull-to-refresh leads to initSupplyGoodsList(true), and reaching the bottom leads to
        // loadMoreSupplyGoodsList.
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);
        //加载底部默认不显示，等onload时在显示
        listView.showFooterView();
        listView.hideFooterView();
    }

    @Override
    protected void initData() {
        // The static instance is set once data is initialised. getInstance returns null before
        // that and after this fragment is destroyed.
        mSupplyGoodsWaitFragment = this;
        // Both shop values default to an empty string when the preference is missing.
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
        shardingFlag = PreferenceUtils.getPrefString(context, "shardingFlag", "");
        printTagChoice = PreferenceUtils.getPrefInt(context, "printBModel", 0);
        // The first load passes false, so nothing already in the adapter is cleared before the
        // request.
        initSupplyGoodsList(false);
    }

    /**
     * 初始化补货小票列表
     * isClearData 是否清楚订单列表
     */
    private void initSupplyGoodsList(boolean isClearData) {
        // Offline, the refresh spinner is stopped at once and the list is rebuilt from the
        // database only; pageNo is left as it is.
        if (!NetUtil.isNetworkAvailable(context)) {
            listView.onRefreshComplete();
            //无网络时加载本地数据
            queryLocalData(isClearData);
            ToastUtil.toasts(context, getString(R.string.noNetwork));
        } else {
            // On refresh, old rows are removed at once so the user does not see stale tickets
            // while the request runs.
            if (isClearData && mSupplyGoodsAdapter != null) {
                if (mSupplyGoodsAdapter.getCount() > 0) {
                    mSupplyGoodsAdapter.clearAllList();
                    mSupplyGoodsAdapter.notifyDataSetChanged();
                }
            }
            // Resetting to 1 makes handleGetDataSuccess take its first-page branch, which rebuilds
            // the list from the database.
            pageNo = 1;
            getSupplyGoodsList(false);
        }
    }


    /**
     * 获取补货小票
     */
    private void getSupplyGoodsList(boolean isLoadMore) {
        // The preference picks the transport; both branches send the same fields and share the
        // same success handler.
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        if (isHttps) {
            requestHttps(isLoadMore);
        } else {
            requestHttp(isLoadMore);
        }
    }

    private void requestHttps(final boolean isLoadMore) {
        HashMap params = new HashMap<>();
        params.put("shopNo", shopNo);
        params.put("shardingFlag", shardingFlag);
        // 29L keeps the product in long arithmetic: 29 × 86,400,000 ms is 2,505,600,000, which is
        // above the int limit of 2,147,483,647. The result is then cut to a yyyy-MM-dd day, so the
        // window starts at the date 29 days back.
        long startTim = System.currentTimeMillis() - 29L * 24 * 60 * 60 * 1000;
        String sTim = DateUtil.date("yyyy-MM-dd", startTim);
        /*** 补货小票创建时间 */
        params.put("createTimeStart", sTim);
        params.put("createTimeEnd", DateUtil.getCurrenttime());
        params.put("pageNo",pageNo);
        // Pages hold 20 tickets, and status 1 asks only for pending tickets; it matches
        // setStatus(1) when the rows are stored.
        params.put("pageSize", 20);
        params.put("status", 1);
        HttpEngine.getInstance(context).getSupplyGoodsList(params, new HttpListener<JSONObject>() {
            @Override
            public void fail(String error) {
                // Every outcome first stops the progress dialog, refresh spinner and load-more
                // footer, so the list is never left in a loading state.
                dismissProgressDialog();
                showToast(error);
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                listView.hideFooterView();
                // When a first-page request fails, the tickets already stored locally are shown.
                // When a load-more fails, pageNo is stepped back; for example, page 3 fails and
                // becomes 2, and the next scroll asks for 3 again.
                if (!isLoadMore) {
                    query(false);
                } else if (pageNo > 1) {
                    pageNo -= 1;
                }
            }

            @Override
            public void success(JSONObject response) {
                dismissProgressDialog();
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                listView.hideFooterView();
                handleGetDataSuccess(response);
            }
        });
    }

    private void requestHttp(final boolean isLoadMore) {
        RequestParams params = new RequestParams();
        params.put("shopNo", shopNo);
        params.put("shardingFlag", shardingFlag);
        long startTim = System.currentTimeMillis() - 29L * 24 * 60 * 60 * 1000;
        String sTim = DateUtil.date("yyyy-MM-dd", startTim);
        /*** 补货小票创建时间*/
        params.put("createTimeStart", sTim);
        params.put("createTimeEnd", DateUtil.getCurrenttime());
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        params.put("status", 1);
        // The path is turned into a full URL by UrlConstants and posted as form fields.
        AsyncHttpUtil.post(UrlConstants.getUrl(context.getApplicationContext(), "mobile_pos/sell_repair_goods/list"), params, new AsyncHttpUtil.JsonHttpHandler() {
            @Override
            public void success(JSONArray response) {
            }

            @Override
            public void success(JSONObject response) {
                handleGetDataSuccess(response);
            }

            @Override
            public void start() {
            }

            @Override
            public void finish() {
                // Unlike the HTTPS variant, the UI cleanup is kept in finish, so neither success
                // nor fail repeats it.
                dismissProgressDialog();
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                listView.hideFooterView();
            }

            @Override
            public void fail(Throwable error) {
                showToast(error.getLocalizedMessage());
                // Same fallback as the HTTPS path: show local data for a first page, or undo the
                // page step for a load-more.
                if (!isLoadMore) {
                    query(false);
                } else if (pageNo > 1) {
                    pageNo -= 1;
                }
            }
        });
    }

    /**
     * 补货小票数据返回
     *
     * @param object 数据Json
     */
    private void handleGetDataSuccess(JSONObject object) {
        // Handles a list response in three checks: non-null body, errorCode 0, then a data object.
        // Each failed check shows a toast, and the last two also undo a load-more page step.
        if (object == null) {
            showToast(getString(R.string.DataErrorObjectNull));//数据返回有误:object==null
        } else {
            String errorMessage = object.optString("errorMessage");
            // The message passes through MD5Util.JChineseConvertor when MD5Util.isTW holds for
            // this context, before it is shown.
            if (MD5Util.isTW(context)) {
                errorMessage = MD5Util.JChineseConvertor(errorMessage);
            }
            int errorCode = object.optInt("errorCode");
            // A missing errorCode reads as 0 through optInt, so only an explicit non-zero code
            // counts as a server error.
            if (errorCode != 0) {
                showToast(errorMessage);
                if (pageNo > 1) {
                    pageNo -= 1;
                }
            } else {
                try {
                    object = object.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object == null) {
                    showToast(getString(R.string.DataErrorDataNull));//数据返回有误:data==null
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                } else {
                    // Saved for the footer decision that query(true) makes once the local reload
                    // finishes.
                    total = object.optInt("total");
                    // Collects only the tickets inserted by this call; bills that are already
                    // stored never reach it.
                    List<SupplyGoodsDto> list = new ArrayList<SupplyGoodsDto>();
                    try {
                        JSONArray array = object.getJSONArray("result");
                        if (array == null) {
                            showToast(getString(R.string.DataErrorResultNull));
                            return;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.getJSONObject(i);
                            String billNo;
                            // If the count query throws, count stays -1, which still passes the
                            // count <= 0 test, so the bill is treated as new.
                            int count = -1;
                            billNo = object1.optString("billNo");
                            try {
                                // A bill counts as known when any local ticket has the same
                                // supplyGoodsNo, whatever its status.
                                count = (int) helper.queryBuilder().where().eq("supplyGoodsNo", billNo).countOf();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            //billNo在本地数据库已经存在，就不在存了
                            if (count <= 0) {
                                SupplyGoodsDto mSupplyGoodsDto = new SupplyGoodsDto();
                                mSupplyGoodsDto.setAmount(object1.optInt("qtys"));
                                // convertTimeToLong yields 0 when createTime is missing or in
                                // another format.
                                mSupplyGoodsDto.setCreateTime(convertTimeToLong(object1.optString("createTime")));
                                String assistantName = object1.optString("assistantName");
                                // optString gives "" for a missing field and can return the text
                                // "null" for a JSON null; both are stored as an empty string. The
                                // same rule is applied to each assistant and auditor field below.
                                if (TextUtils.isEmpty(assistantName) || "null".equals(assistantName)) {
                                    assistantName = "";
                                }
                                mSupplyGoodsDto.setOperatorUser(assistantName);
                                String assistantNo = object1.optString("assistantNo");
                                if (TextUtils.isEmpty(assistantNo) || "null".equals(assistantNo)) {
                                    assistantNo = "";
                                }
                                mSupplyGoodsDto.setOperatorUserNo(assistantNo);
                                //没有就为空
                                String assistantId = object1.optString("assistantId");
                                if (TextUtils.isEmpty(assistantId) || "null".equals(assistantId)) {
                                    assistantId = "";
                                }
                                mSupplyGoodsDto.setOperatorUserId(assistantId);
                                String auditorName = object1.optString("auditorName");
                                if (TextUtils.isEmpty(auditorName) || "null".equals(auditorName)) {
                                    auditorName = "";
                                }
                                mSupplyGoodsDto.setSupplyGoodsUser(auditorName);
                                String auditorNo = object1.optString("auditorNo");
                                if (TextUtils.isEmpty(auditorNo) || "null".equals(auditorNo)) {
                                    auditorNo = "";
                                }
                                mSupplyGoodsDto.setSupplyGoodsUserNo(auditorNo);
                                //没有就为空
                                String auditorId = object1.optString("auditorId");
                                if (TextUtils.isEmpty(auditorId) || "null".equals(auditorId)) {
                                    auditorId = "";
                                }
                                mSupplyGoodsDto.setSupplyGoodsUserId(auditorId);
                                mSupplyGoodsDto.setStatus(1);//待提交
                                mSupplyGoodsDto.setUploadStatus(0);//上传状态：0未提交
                                mSupplyGoodsDto.setSupplyGoodsNo(billNo);
                                mSupplyGoodsDto.setRemark(object1.optString("remark"));
                                // An empty reason keeps the "message" button out of this ticket's
                                // long-press dialog.
                                mSupplyGoodsDto.setUploadFailReason("");
                                try {
                                    // The row is added to list only if the insert did not throw,
                                    // so list matches what reached the database.
                                    helper.createIfNotExists(mSupplyGoodsDto);
                                    list.add(mSupplyGoodsDto);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                //如果detail表里面有数据就不再查询
                                getSupplyGoodsDetail(mSupplyGoodsDto);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On later pages, only new tickets are appended. A page made up only of
                    // already-stored bills also leads to the "no more data" toast.
                    if (pageNo > 1) {
                        if (list != null && list.size() > 0) {
                            mSupplyGoodsAdapter.add2Bottom(list);
                        } else {
                            //加载无更多数据
                            showToast(getString(R.string.NoMoreData));
                        }
                    } else {
                        // On page 1, the adapter is emptied and refilled from the database. The
                        // list therefore also shows older local tickets and honours searchKey, and
                        // query(true) then sets the footer from total.
                        mSupplyGoodsAdapter.clearAllList();
                        query(true);
                    }
                }
            }
        }
    }

    /**
     * 获取对应的商品详情信息
     */
    private void getSupplyGoodsDetail(SupplyGoodsDto mSupplyGoodsDto) {
        // If the query throws, detailList stays an empty list, so the details are requested from
        // the server.
        ArrayList<SupplyGoodsDetailDto> detailList = new ArrayList<>();
        try {
            detailList = (ArrayList<SupplyGoodsDetailDto>) supplyGoodsDetailDtoHelp.queryBuilder().where().eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Detail requests go out only for tickets with no stored detail rows. Because query()
        // calls this for every listed ticket, tickets still without details are retried on each
        // reload.
        if (detailList == null || detailList.size() <= 0) {
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            if (isHttps) {
                getSupplyGoodsDetailHttps(mSupplyGoodsDto);
            } else {
                getSupplyGoodsDetailHttp(mSupplyGoodsDto);
            }
        }
    }

    /**
     * HTTPS补货小票详情
     */
    private void getSupplyGoodsDetailHttps(final SupplyGoodsDto mSupplyGoodsDto) {
        HashMap params = new HashMap<>();
        // Details are fetched by bill number alone; shopNo is not sent.
        params.put("billNo", mSupplyGoodsDto.getSupplyGoodsNo());
        params.put("shardingFlag", shardingFlag);
        HttpEngine.getInstance(context).getSupplyGoodsDetail(params, new HttpListener<JSONObject>() {
            @Override
            public void fail(String error) {
                // A failed detail request only closes the dialog and shows the error; the ticket
                // row stays and its details are retried on the next reload.
                dismissProgressDialog();
                showToast(error);
            }

            @Override
            public void success(JSONObject response) {
                dismissProgressDialog();
                handleGetDetailDataSuccess(response, mSupplyGoodsDto);
            }
        });
    }

    /**
     * HTTP补货小票详情
     */
    private void getSupplyGoodsDetailHttp(final SupplyGoodsDto mSupplyGoodsDto) {
        RequestParams params = new RequestParams();
        params.put("billNo", mSupplyGoodsDto.getSupplyGoodsNo());
        params.put("shardingFlag", shardingFlag);
        // Same request as the HTTPS variant, posted as form fields to the detail path.
        AsyncHttpUtil.post(UrlConstants.getUrl(context.getApplicationContext(), "mobile_pos/sell_repair_goods/detail/list"), params, new AsyncHttpUtil.JsonHttpHandler() {
            @Override
            public void success(JSONArray response) {
            }

            @Override
            public void success(JSONObject response) {
                handleGetDetailDataSuccess(response, mSupplyGoodsDto);
            }

            @Override
            public void start() {
            }

            @Override
            public void finish() {
                dismissProgressDialog();
            }

            @Override
            public void fail(Throwable error) {
                showToast(error.getLocalizedMessage());
            }
        });
    }

    /**
     * 商品详情返回数据
     *
     * @param object
     */
    private void handleGetDetailDataSuccess(final JSONObject object, SupplyGoodsDto mSupplyGoodsDto) {
        // Inserts the detail lines of one response. Rows whose uuid is already in the local table
        // are skipped, so repeated downloads for the same ticket add nothing twice.
        Log.d(TAG, "object=" + object);
        if (object == null) {
            //数据返回有误
            Logger.d(getString(R.string.DataError));
        } else {
            String errorMessage = object.optString("errorMessage");
            int errorCode = object.optInt("errorCode");
            // A non-zero errorCode shows the server message and stores nothing.
            if (errorCode != 0) {
                showToast(errorMessage);
            } else {
                ResultVo<List<SupplyGoodsDetailDto>> resultVo = new ResultVo<>();
                Gson gson = new Gson();
                // The whole response, not only its data field, is parsed into ResultVo, whose
                // getData returns the goods lines.
                resultVo = gson.fromJson(object.toString(), new TypeToken<ResultVo<List<SupplyGoodsDetailDto>>>() {
                }.getType());
                List<SupplyGoodsDetailDto> list = resultVo.getData();
                if (list != null && list.size() > 0) {//查询结果不为空
                    for (SupplyGoodsDetailDto detailDto : list) {
                        String uuid = detailDto.getUuid();
                        // If the uuid count throws, count stays 0 and the line is inserted anyway.
                        long count = 0;
                        try {
                            count = supplyGoodsDetailDtoHelp.queryBuilder().where().eq("uuid", uuid).countOf();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (count <= 0) {//本地没有该笔商品详情数据
                            try {
                                supplyGoodsDetailDtoHelp.createIfNotExists(detailDto);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    //没有商品明细数据
                    Logger.d(getString(R.string.NotGoodsDetailData));
                }
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch milliseconds.
     * Null, empty or differently shaped text ends up in the catch and gives 0.
     */
    public static Long convertTimeToLong(String time) {
        Long l;
        try {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            l = sdf.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0l;
        }
        return l;
    }

    /**
     * 加载本地数据
     *
     * @param isClearData 是否清楚数据
     */
    private void queryLocalData(boolean isClearData) {
        // Clears the adapter only when asked and when it actually holds rows; query(false) then
        // reloads without touching the footer.
        if (isClearData && mSupplyGoodsAdapter != null && !ListUtils.isEmpty(mSupplyGoodsAdapter.getAllList())) {
            mSupplyGoodsAdapter.clearAllList();
        }
        query(false);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list view's position is one ahead of the adapter, so position 0 is not an
            // adapter row and the index is shifted by one.
            SupplyGoodsDto mSupplyGoodsDto = mSupplyGoodsAdapter.getItem(position - 1);
            Intent mIntent = new Intent();
            // Only a pending ticket with upload status 1 opens the upload screen. Any other status
            // pair, including freshly downloaded rows with upload status 0, opens the confirm
            // screen. Both screens receive the ticket number.
            if (mSupplyGoodsDto.getStatus() == 1 && mSupplyGoodsDto.getUploadStatus() == 1) {
                mIntent.setClass(context, UploadSupplyGoodsActivity.class);
                mIntent.putExtra("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo());
            } else {
                mIntent.setClass(context, ConfirmSupplyGoodsActivity.class);
                mIntent.putExtra("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo());
            }
            context.startActivity(mIntent);

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // The same one-row shift as the click handler is applied before the ticket is read.
            final SupplyGoodsDto mSupplyGoodsDto = mSupplyGoodsAdapter.getItem(position - 1);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.operationHint));
            builder.setMessage(getString(R.string.isDeleteNo));
            builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                }
            });
            builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The ticket row is deleted first, then every detail row with its number,
                        // and only then is it removed from the adapter. If the first delete
                        // throws, nothing else is touched and the error is shown.
                        helper.delete(mSupplyGoodsDto);
                        String supplyGoodsNo = mSupplyGoodsDto.getSupplyGoodsNo();
                        DeleteBuilder<SupplyGoodsDetailDto, String> deleteBuilder = detailHelp.deleteBuilder();
                        deleteBuilder.where().eq("supplyGoodsNo", supplyGoodsNo);
                        deleteBuilder.delete();
                        mSupplyGoodsAdapter.getAllList().remove(mSupplyGoodsDto);
                        mSupplyGoodsAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.DeteleSuccess));
                    } catch (SQLException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.delFail) + "：" + e.getLocalizedMessage());
                    }

                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                }
            });
            // The message button is added only when an upload failure reason is stored; tickets
            // downloaded here always have an empty reason.
            if (!TextUtils.isEmpty(mSupplyGoodsDto.getUploadFailReason())) {
                builder.setNeutralButton(getString(R.string.msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog aDialog = AlertDialogUtil.createOneBtnDialog(getActivity(),
                                new AlertDialogUtil.OneBtnCallBack() {
                                    @Override
                                    public void ok() {
                                    }
                                }, getString(R.string.uploadFail), mSupplyGoodsDto.getUploadFailReason(), getString(R.string.sure));
                        aDialog.show();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
            }
            builder.create().show();
            // Returning true consumes the long press, so the normal item click does not also fire.
            return true;
        }
    };

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Triggered by the list reaching its end; the page step and request happen in
            // loadMoreSupplyGoodsList.
            loadMoreSupplyGoodsList();
        }
    };
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Refresh always clears the current rows and restarts from page 1.
            initSupplyGoodsList(true);
        }

    };

    /**
     * 加载更多补货小票
     */
    private void loadMoreSupplyGoodsList() {
        // Offline, only the load indicator is stopped; pageNo stays unchanged, so the next attempt
        // asks for the same page.
        if (!NetUtil.isNetworkAvailable(context)) {
            listView.onLoadMoreComplete();
            ToastUtil.toasts(context, getString(R.string.noNetwork));
        } else {
            listView.showFooterView();
            // The page is raised before the request; the failure paths lower it again.
            pageNo += 1;
            getSupplyGoodsList(true);
        }
    }

    /**
     * Stores the key for later queries; only when isSearch is true is the local list filtered at
     * once, while refreshes and page-1 reloads keep applying it.
     */
    public void search(String key, boolean isSearch) {
        searchKey = key;
        if (isSearch) {
            query(false);
        }
    }

    /**
     * 从本地数据库查询补货小票基本信息
     */
    private void query(final boolean isAfterHttp) {
        // Reads the ticket table off the UI thread. The adapter and list view are changed only in
        // doInUI.
        ThreadUtils.getInstance().execuse(new Task(context) {
            @Override
            public void doInBackground() {
                try {
                    // Without a key, every ticket except STATUS_CREATE is listed, newest
                    // createTime first.
                    if (TextUtils.isEmpty(searchKey)) {
                        mSupplyGoodsDtoList = helper.queryBuilder().orderBy("createTime", false).
                                where().ne("status", SupplyGoodsDto.STATUS_CREATE).query();
                    } else {
                        Where<SupplyGoodsDto, String> where = helper.queryBuilder().orderBy("createTime", false).where();
                        // The key is wrapped in % for a substring match; for example, key "12"
                        // matches any ticket number that contains "12". The status filter still
                        // applies.
                        mSupplyGoodsDtoList = where.and(
                                where.like("supplyGoodsNo", "%" + searchKey + "%"),//补货小票编号
                                where.ne("status", SupplyGoodsDto.STATUS_CREATE)
                        ).query();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    transfer(e.toString(), 101);
                    return;
                }
                // Code 100 selects the branch in doInUI that refreshes the adapter. If the query
                // threw, code 101 shows the error instead.
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    // The adapter takes the fresh list. Each row is then checked for stored
                    // details, which may start one detail request per ticket without them.
                    mSupplyGoodsAdapter.updateListView(mSupplyGoodsDtoList);
                    for (SupplyGoodsDto dto : mSupplyGoodsDtoList) {//查询对应的补货小票详情数据
                        getSupplyGoodsDetail(dto);
                    }
                } else if (what == 101) {
                    ToastUtil.toasts(context, obj.toString());
                }
                listView.onLoadMoreComplete();
                listView.onRefreshComplete();
                // The footer stays only while fewer rows are shown than total. For example, with
                // total 45, 20 rows keep it visible and 45 rows hide it. Because the rows come
                // from the database, local-only tickets count toward this.
                if (isAfterHttp) {
                    if (mSupplyGoodsAdapter.getCount() >= total) {
                        listView.hideFooterView();
                    } else {
                        listView.showFooterView();
                    }
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                showToast(obj.toString());
            }
        });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.more_btn:
                // Only tickets selected in the adapter are printed; with none selected, a hint
                // toast is shown instead.
                ArrayList<SupplyGoodsDto> list = mSupplyGoodsAdapter.getSelectedList();
                if (list != null && list.size() > 0) {
                    if (mPrinter == null) {
                        mPrinter = new BasePrinter(getActivity());
                    }
                    // The printer chosen by the "printBModel" preference prints all selected
                    // tickets in one batch, tagged with the restock batch-print constant.
                    mPrinter.getPrinter(printTagChoice).BatchSupplyGoodsPrint(list, Constant.BATCH_PRINT_SUPPLY_GOODS);
                } else {
                    showToast(getString(R.string.ChoicePrintSupplyGood));
                }
                break;
        }
    }

}
