/*
 * Shows a paged list of stock-check orders in a CustomListView and fills the shared list that the
 * adapter displays. Pull-to-refresh resets paging through initList, while pull-up sets isLoadMore
 * before it calls initData. initData then picks a source: when status is 0 it reads pages of 20
 * rows from a local ORMLite table on a worker thread, and otherwise it asks the server over one of
 * two transports chosen by a stored preference. Each path clears the list unless it is loading
 * more, appends a page, advances pageNo, toggles the footer and ends with listLoadComplete.
 * Subclasses supply the layout through setBaseView.
 */
package com.mibedor.bellepos.fragement.inventory;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.inventory.InventoryOrderListAdapter;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 盘点单列表基类
 */
public abstract class OrderListBaseFragment extends BaseViewPageFragment {
    private static final String TAG = "OrderListBaseFragment";//log tag
    protected CustomListView listView;//列表对象
    protected InventoryOrderListAdapter adapter;//列表适配器对象
    /**
     * Handed to the adapter by reference in initView, so adding to or clearing this list changes
     * what is shown once notifyDataSetChanged runs; the database path appends rows through handler
     * posts, not from the worker thread.
     */
    protected List<BaseModel> list = new ArrayList<BaseModel>();//列表数据对象
    protected String searchString = null;//搜索条件，暂时无用
    /**
     * Taken from the server's paging data; the network path hides the footer once list size
     * reaches it.
     */
    protected int total = 0; //总条数
    /**
     * The 1-based page to fetch next. It advances after each server page that arrives and after
     * each full database page of 20.
     */
    protected int pageNo = 1; //页码
    /**
     * Sent to the server as the status parameter and matched against the status column in the
     * database query; the value 0 also routes initData to the database.
     */
    protected int status = 0; //验收单状态
    /**
     * Matched against the confirmFlag column in the database query; it is not sent to the server.
     */
    protected int confirm = 0; //验收中状态(0:待验收,1:已验收)
    /**
     * Both result paths read this to decide whether to clear the list first, so it must be set
     * before initData runs.
     */
    protected boolean isLoadMore = false; //true- 上拉加载，false- 下拉刷新

    protected static final int TYPE_PENDING = 0; //一级界面，待验收
    protected static final int TYPE_PROCESSED = 5; //一级界面，已处理
    //数据库
    protected Dao orderDao;

    protected static final int CONFIRM_PENDING = 0;//待验收
    protected static final int CONFIRM_PROCESSED = 1;//已验收

    @Override
    protected abstract View setBaseView();

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; its posts run in the order they were queued.
     */
    private Handler handler = new Handler();
    /**
     * 上下拉加载监听
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        public void onRefresh() {
            // Cleared before initList so the next result replaces the list from page 1 instead of
            // appending to it.
            isLoadMore = false;
            initList();
        }
    };

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        public void onLoadMore() {
            // pageNo is left as the last load set it, so initData fetches the following page and
            // the result is appended.
            isLoadMore = true;
            initData();
        }
    };

    @Override
    protected void initView() {
        // Must run before any load, since listLoadComplete and the result handling use listView
        // and adapter.
        listView = (CustomListView) baseView.findViewById(R.id.lv);
        adapter = new InventoryOrderListAdapter(getActivity());
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);
    }

    @Override
    protected void initData() {
        //若是进行中的验收单从本地数据库查询
        if (status == CONFIRM_PENDING) {
            // The DAO is fetched once and reused; queryFromDB dereferences it, and this branch
            // ensures it exists first.
            if (orderDao == null) {
                orderDao = DbManager.getInstance(getActivity()).getDao(BillCheckstkDto.class);
            }
            queryFromDB();
        } else {
            loadData(searchString);
        }
    }

    //按钮点击事件，目前无用
    @Override
    protected void click(View v) {
    }

    /**
     * 请求验收单列表
     */
    protected void loadData(String search) {

        // The stored boolean under isHttpsss, false by default, selects the transport: HttpEngine
        // with a listener when true, AsyncHttpUtil with a handler otherwise. Both deliver results
        // to handleLoadDataSuccess.
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        if (isHttps) {
            loadDataHttps(search);
        } else {
            loadDataHttp(search);
        }

    }

    void loadDataHttp(String search) {
        // Without a network nothing is sent; only the loading indicators are ended.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            RequestParams params = new RequestParams();
            params.put("pageNo", pageNo);
            params.put("pageSize", 20);//默认一页显示20条，使用pageSize参数告诉服务器，分页效果
            params.put("status", status);
            String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
            // An empty shopNo stops the request before it is sent; only a toast, a log entry and
            // the end of the loading indicators result.
            if (TextUtils.isEmpty(shopNo)) {
                ToastUtil.toasts(context, R.string.shopNoisNull);
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
                listLoadComplete();
                return;
            }
            params.put("shopNo", shopNo);
            // storeNo is sent even when empty, unlike shopNo and organTypeNo, which abort the
            // request.
            params.put("storeNo", PreferenceUtils.getPrefString(getActivity(), "storeNo", ""));
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                ToastUtil.toasts(context, R.string.organTypeNoIsNull);
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                listLoadComplete();
                return;
            }
            params.put("organTypeNo", organTypeNo);
            AsyncHttpUtil.get(UrlConstants.getUrl(getActivity(), "mobile_pos/find_check_stk_list"), params,
                    getOrderListHandler);
        } else {
            listLoadComplete();
        }
    }

    /**
     * Sends the same parameters with the same early exits as loadDataHttp, but builds a HashMap
     * and passes it to HttpEngine, whose result arrives at getOrderListListener.
     */
    void loadDataHttps(String search) {
        if (NetUtil.isNetworkAvailable(getActivity())) {
            HashMap params = new HashMap<>();
            params.put("pageNo", pageNo);
            params.put("pageSize", 20);//默认一页显示20条，使用pageSize参数告诉服务器，分页效果
            params.put("status", status);
            String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
            if (TextUtils.isEmpty(shopNo)) {
                ToastUtil.toasts(context, R.string.shopNoisNull);
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
                listLoadComplete();
                return;
            }
            params.put("shopNo", shopNo);
            params.put("storeNo", PreferenceUtils.getPrefString(getActivity(), "storeNo", ""));
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                ToastUtil.toasts(context, R.string.organTypeNoIsNull);
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                listLoadComplete();
                return;
            }
            params.put("organTypeNo", organTypeNo);
            HttpEngine.getInstance(context).getInvOrderList(params, getOrderListListener);
        } else {
            listLoadComplete();
        }

    }

    /**
     * 处理数据（列表、list、total、pageNo）
     *
     * @param response - 返回JSONObject
     */
    void handleLoadDataSuccess(JSONObject response) {
        Logger.d("getOrderListHandler=" + response.toString());
        if (!isLoadMore) {//如果不是上拉加载，先清空数据，重新加载
            list.clear();
            adapter.notifyDataSetChanged();
        }//end of if(!isLoadMore)
        ResultVo rvo = new ResultVo();
        Gson gson = new Gson();

        // The full generic TypeToken makes Gson build a PagingDto of BillCheckstkDto rather than
        // plain maps. If data is absent, pagingDto is null and total keeps its previous value.
        rvo = gson.fromJson(response.toString(), new TypeToken<ResultVo<PagingDto<BillCheckstkDto>>>() {
        }.getType());
        PagingDto<BillCheckstkDto> pagingDto = (PagingDto<BillCheckstkDto>) rvo
                .getData();
        List<BillCheckstkDto> otmp = null;
        if (pagingDto != null) {
            otmp = pagingDto.getList();
            total = pagingDto.getTotal();
        }
        if (otmp != null) {
            for (BillCheckstkDto o : otmp) {
                list.add(o);
            }
        }
        // Advances even when the page was empty, so the next load asks for the page after it.
        pageNo++;
        // With total 45, pages 1 and 2 give 40 rows and 40 < 45 shows the footer; page 3 adds 5,
        // and 45 >= 45 hides it. After a refresh with no data, 0 >= 0 hides it too.
        if (list.size() >= total) {//表示已经加载全部数据了
            listView.hideFooterView();
        } else {//还有数据可以加载
            listView.showFooterView();
        }
        listLoadComplete();
    }

    //从第一页重新加载
    protected void initList() {
        // isLoadMore must already be false here for the following load to clear the old rows.
        pageNo = 1;
        total = 0;
        initData();
    }

    //listView加载数据完成
    protected void listLoadComplete() {
        // Ends both indicators because the caller may be a refresh or a load-more; the early exits
        // and failure handlers call it as well, so the spinner is released on those paths too.
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    /**
     * 查询订单列表-查询服务器接口的监听器
     */
    private AsyncHttpUtil.JsonHttpHandler getOrderListHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void success(JSONObject json) {
            handleLoadDataSuccess(json);
        }

        @Override
        public void success(JSONArray json) {

        }

        @Override
        public void start() {

        }

        @Override
        public void fail(Throwable t) {
            // pageNo is left unchanged, so the next pull-up asks for the same page again.
            listLoadComplete();
            ToastUtil.toasts(getActivity(), R.string.load_error);
        }

        @Override
        public void finish() {

        }
    };

    private HttpListener<JSONObject> getOrderListListener = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject t) {
            handleLoadDataSuccess(t);
        }

        @Override
        public void fail(String error) {
            // Same handling as the AsyncHttpUtil failure, for the HttpEngine transport.
            listLoadComplete();
            ToastUtil.toasts(getActivity(), R.string.load_error);
        }

    };

    /**
     * 若是待验收从数据库中查询数据
     */
    protected void queryFromDB() {
        if (!isLoadMore) {//如果不是上拉加载，先清空数据，重新加载
            list.clear();
            adapter.notifyDataSetChanged();
        }
        // The query runs on the ThreadUtils executor, and each change to list, pageNo and the
        // footer is posted back to handler. Because posts run in order, listLoadComplete runs
        // after the rows are added.
        ThreadUtils.getInstance().excute(new Runnable() {

            @Override
            public void run() {
                // pageNo 3 gives offset 40, so rows 41 to 60 are read, newest createTime first,
                // among those matching status and confirm.
                int offset = (pageNo - 1) * 20;
                List<BillCheckstkDto> lCheckstkDtos = null;
                try {
                    lCheckstkDtos = orderDao.queryBuilder().orderBy("createTime", false).offset(offset).limit(20).where().eq("status", status).and().eq("confirmFlag", confirm).query();
                } catch (SQLException e) {
                    // After a SQLException, lCheckstkDtos stays null and the empty branch runs:
                    // the footer is hidden and loading ends, with no error shown.
                    e.printStackTrace();
                }
                if (lCheckstkDtos != null && lCheckstkDtos.size() > 0) {
                    // A full page of 20 is taken to mean more rows may follow, so pageNo advances.
                    // If exactly 20 rows remain, the footer shows and the next load comes back
                    // empty, which hides it.
                    if (lCheckstkDtos.size() >= 20) {//表示还有数据
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                pageNo++;
                                listView.showFooterView();
                            }
                        });

                    } else {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                listView.hideFooterView();
                            }
                        });
                    }
                    // Copied into a final local so the posted Runnable can capture it.
                    final List<BillCheckstkDto> rows = lCheckstkDtos;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            for (BillCheckstkDto bi : rows) {
                                list.add(bi);
                            }
                        }
                    });
                } else {

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listView.hideFooterView();
                        }
                    });
                }

                // Queued last, so the adapter is refreshed after the rows posted above have been
                // added.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listLoadComplete();
                    }
                });
            }
        });

    }
}
