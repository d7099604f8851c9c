/*
 * Lists locally stored stock-count bills 20 per page and lets the user re-upload a chosen bill's
 * real counts. The DAO query runs on a worker thread and the results are posted back through a
 * Handler. Tapping a row stores the bill in the `bill` field and opens a confirm dialog.
 * Confirming may first ask the server for the bill's status over HTTP or HTTPS, chosen by the
 * "isHttpsss" preference. Unless the server reports a non-zero real total, updateStatus resets the
 * bill's detail rows and flags the bill for reload. uploadRealData then runs the sync client and
 * tracks progress in reloadIndex against reloadTotal.
 */
package com.mibedor.bellepos.activity.inventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.inventory.InventoryAgainListAdapter;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncInventoryData;
import com.mibedor.bellepos.util.synchttps.SyncInventoryDataHttps;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 指导再盘
 * </p>
 */
public class InventoryAgainActivity extends BaseActivity {

    /**
     * Key value that marks a sync callback as arriving on a worker thread.
     */
    public static final String IS_FROM_THREAD = "isFromThread";

    private TitleBarView titleBarView;
    protected CustomListView listView;
    protected InventoryAgainListAdapter adapter;
    /**
     * Backing list shared with the adapter: cleared on a refresh and appended to on load-more, so
     * it must only be changed on the main thread.
     */
    protected List<BaseModel> list = new ArrayList<BaseModel>();
    private Handler handler = new Handler();

    protected int total = 0;
    /**
     * One-based page number for the local query. It only advances after a full page of 20 has
     * arrived.
     */
    protected int pageNo = 1;
    /**
     * Written by the worker thread in queryFromDB and read inside the Runnable it posts to the
     * handler.
     */
    protected List<BillCheckstkDto> lCheckstkDtos = null;
    /**
     * Chooses between replacing the list (false, set by initList) and appending a further page
     * (true, set by load-more).
     */
    protected boolean isLoadMore = false;
    /**
     * Passed unchanged to the DAO as the filter for every page query.
     */
    public String searchKey; // 查询条件
    /**
     * Holds the most recent result dialog, success or failure.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_again);
        initTitleView();
        initView();
    }

    @Override
    protected void click(View v) {
        // Only the left title button is given this activity as its listener, so any click here
        // closes the screen.
        finish();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitleText(getResString(R.string.inventoryAgainUpload));
        titleBarView.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void initView() {
        listView = (CustomListView) findViewById(R.id.lv);
        adapter = new InventoryAgainListAdapter(getBaseContext());
        adapter.setList(list);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);
        listView.setOnItemClickListener(onItemClickListener);

        initList();
        initUploadDialog();
    }

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initList();
        }
    };

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            isLoadMore = true;
            queryFromDB();
        }
    };

    private BillCheckstkDto bill;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts one from the list-view position to index the adapter's list, so row
            // positions are taken to be one ahead of the data.
            bill = ((BillCheckstkDto) adapter.getList().get(position - 1));
            if (bill == null) {
                return;
            }
            if (uploadDialog == null) {
                initUploadDialog();
            }
            // The message is set only when the dialog is not already up, so a second tap cannot
            // change the text of a showing dialog.
            if (!uploadDialog.isShowing()) {
                uploadDialog.setMessage("[" + bill.getBillNo() + "]\n" + getResString(R.string.inventoryAgainUploadHit));
                uploadDialog.show();
            }
        }
    };

    /**
     * Resets paging and starts a query whose results replace the list instead of being appended.
     */
    protected void initList() {
        isLoadMore = false;
        pageNo = 1;
        total = 0;
        queryFromDB();
    }

    private Dao orderDao;
    private Dao billDao;

    /**
     * DAOs are created once and reused by updateStatus and getTotalPage. The worker reads at
     * offset (pageNo - 1) * 20; for example pageNo 3 starts at row 40. The results are handed to
     * the main thread through handler.post.
     */
    protected void queryFromDB() {
        if (orderDao == null) {
            orderDao = DbManager.getInstance(getBaseContext()).getDao(BillCheckstkDto.class);
        }
        if (billDao == null) {
            billDao = DbManager.getInstance(getBaseContext()).getDao(BillCheckstkDtlDto.class);
        }

        ThreadUtils.getInstance().excute(new Runnable() {

            @Override
            public void run() {
                int startPosition = (pageNo - 1) * 20;
                try {
                    lCheckstkDtos = InventoryDao.getInstance(getBaseContext()).getAlreadyOrderListWith(startPosition, searchKey);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the UI update when the list view is gone.
                        if (listView != null) {
                            // On a refresh the old rows are cleared and the adapter is told before
                            // new rows are added.
                            if (!isLoadMore) {
                                if (list != null) {
                                    list.clear();
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            if (lCheckstkDtos == null || lCheckstkDtos.size() <= 0) {
                                // 没有数据时不需要显示脚布局提示
                                listView.hideFooterView();
                            } else {
                                // A page of at least 20 rows is taken to mean more rows may
                                // follow. For example, 20 rows move pageNo from 1 to 2 and show
                                // the footer, while 7 rows hide it.
                                if (lCheckstkDtos.size() >= 20) {
                                    pageNo++;
                                    listView.showFooterView();
                                } else {
                                    listView.hideFooterView();
                                }
                                for (BillCheckstkDto order : lCheckstkDtos) {
                                    list.add(order);
                                }
                            }
                            listLoadComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Ends both the refresh and the load-more state whichever one started the query, and redraws
     * the list.
     */
    protected void listLoadComplete() {
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    private AlertDialog uploadDialog;

    /**
     * The positive button reads the `bill` field at click time, so it acts on whichever row was
     * tapped last.
     */
    private void initUploadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResString(R.string.remind));
        builder.setNegativeButton(getResString(R.string.cancel), null);
        builder.setPositiveButton(getResString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkStatus(bill);
            }
        });
        uploadDialog = builder.create();
    }

    /**
     * Turns off auto-commit so all the changes are committed or rolled back together. Each local
     * bill with this bill number whose confirmFlag is not CONFIRM_NOT gets isUpload 0 on its
     * detail rows and CONFIRM_YES_RELOAD as its flag. After the commit the upload starts. On
     * SQLException the changes are rolled back, any progress is closed and a failure toast is
     * shown.
     */
    private void updateStatus(BillCheckstkDto bill) {
        this.bill = bill;
        try {
            DbManager.setAutoCommit(billDao, false);
            List<BillCheckstkDto> billCheckstkDtos = orderDao.queryBuilder().where().eq("billNo", bill.getBillNo()).query();
            UpdateBuilder updateBuilder = null;
            for (BillCheckstkDto b : billCheckstkDtos) {
                // Bills still marked CONFIRM_NOT keep their flag, and their details are not reset.
                if (b.getConfirmFlag() != BillCheckstkDto.CONFIRM_NOT) {
                    updateBuilder = billDao.updateBuilder();
                    updateBuilder.updateColumnValue("isUpload", 0).where().eq("billId", b.getId());
                    updateBuilder.update();

                    b.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_RELOAD);
                    orderDao.update(b);
                }
            }
            // Commits before the upload begins, so the upload and the page count start after the
            // reset rows are committed.
            DbManager.commit(billDao, null);
            uploadRealData();
        } catch (java.sql.SQLException e) {
            DbManager.rollBack(billDao, null);
            dismissProgressDialog();
            showToast(getResString(R.string.receiptFail));
            Logger.e(TAG, "盘点确认失败：" + e.getMessage());
            e.printStackTrace();
        }
    }

    private ProgressDialog progressDialog = null;
    private int reloadIndex = 0;
    private int reloadTotal = 0;

    /**
     * When the network is up, shows a horizontal non-cancelable progress dialog, computes
     * reloadTotal, then starts the HTTP or HTTPS sync. When it is down, only a toast is shown and
     * the flags written by updateStatus stay in the database.
     */
    private void uploadRealData() {
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            // 进度条设置
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //设置进度条风格，风格为水平进度条
            progressDialog.setMessage(getResString(R.string.uploadIng)); //设置ProgressDialog 提示信息
            progressDialog.setCancelable(false); //设置ProgressDialog是否可以按退回按键取消
            // An empty format hides the numeric "current/max" text beside the bar.
            progressDialog.setProgressNumberFormat("");
            if (progressDialog != null) {
                if (!isFinishing()) {
                    progressDialog.show();         //让ProgressDialog显示
                }
            }
            boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            // Must run before the sync starts, because each success callback compares reloadIndex
            // with the reloadTotal computed here.
            getTotalPage();
            if (!isHttps) {
                uploadRealDataHttp();
            } else {
                uploadRealDataHttps();
            }
        } else {
            ToastUtil.toasts(getApplicationContext(), getResString(R.string.receiptSuccess));
        }
    }

    /**
     * Counts how many success callbacks the upload should produce, resetting both counters first.
     * For each local bill with this number flagged CONFIRM_YES_RELOAD, it counts detail rows with
     * realQty > 0 that are not yet uploaded. A check-again bill adds 1 if it has any such rows.
     * Any other bill adds the row count divided by 400, rounded up. For example, 900 rows give 2 +
     * 1 = 3, 400 rows give 1 and 150 rows give 1.
     */
    private void getTotalPage() {
        reloadTotal = 0;
        reloadIndex = 0;
        Dao dao = DbManager.getInstance(this).getDao(BillCheckstkDtlDto.class);
        try {
            Dao<BillCheckstkDtlDto, String> detailDao = dao;
            List<BillCheckstkDto> billCheckstkDtos = orderDao.queryBuilder().where().eq("billNo", bill.getBillNo()).query();
            // 实盘算法：
            // case1：非指导再盘单，按照400条进行切分计算总页数
            // case2：指导再盘单，不切分，总数为1
            for (BillCheckstkDto b : billCheckstkDtos) {
                if (b.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_RELOAD) {
                    Where<BillCheckstkDtlDto, String> where = detailDao.queryBuilder().where();
                    where.or(where.and(where.eq("billId", b.getId()), where.gt("realQty", 0), where.eq("isUpload", 0)),
                            where.and(where.eq("billId", b.getId()), where.gt("realQty", 0), where.isNull("isUpload")));
                    int count = (int) where.countOf();
                    if (SyncInventoryDataHttps.isCheckAgain(b.getCheckAgain())) {
                        if (count > 0) {
                            reloadTotal++;
                        }
                    } else {
                        if (count > 0) {
                            // Integer division gives the full 400-row pages; a remainder adds one
                            // more page.
                            int page = count / 400;
                            if (page == 0) {
                                reloadTotal++;
                            } else {
                                reloadTotal = reloadTotal + page;
                                int left = count % 400;
                                if (left > 0) {
                                    reloadTotal++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (java.sql.SQLException e) {
            // On a query error the total keeps whatever was summed before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Plain HTTP sync for the selected bill number. Its callback forwards success or failure the
     * same way as the HTTPS variant.
     */
    private void uploadRealDataHttp() {
        SyncInventoryData syncInventoryData = new SyncInventoryData(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String msg) {
                if (isSuccess) {
                    handleSyncInventoryDataSuccess(moduleCode, key);
                } else {
                    handleSyncInventoryDataFail(msg, key);
                }
            }
        });
        syncInventoryData.reloadData(bill.getBillNo());
    }

    /**
     * HTTPS sync for the selected bill number, with the same callback routing as
     * uploadRealDataHttp.
     */
    private void uploadRealDataHttps() {
        SyncInventoryDataHttps syncInventoryData = new SyncInventoryDataHttps(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String msg) {
                if (isSuccess) {
                    handleSyncInventoryDataSuccess(moduleCode, key);
                } else {
                    handleSyncInventoryDataFail(msg, key);
                }
            }
        });
        syncInventoryData.reloadData(bill.getBillNo());
    }

    /**
     * Only moduleCode 0 advances progress. The bar's maximum is set again on each call from
     * reloadTotal. When reloadIndex reaches reloadTotal, the progress is closed and the success
     * dialog is shown.
     */
    private void handleSyncInventoryDataSuccess(int moduleCode, String key) {
        if (moduleCode == 0) {
            reloadIndex++;
            progressDialog.setMax(reloadTotal);
            progressDialog.setProgress(reloadIndex);
            progressDialog.setProgressNumberFormat("");
            if (reloadIndex == reloadTotal) {
                dismissProgressDialog();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // With the "isFromThread" key, the callback runs on a worker thread, so the dialog
                // is built and shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog = AlertDialogUtil.createOneBtnDialog(InventoryAgainActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                            @Override
                            public void ok() {

                            }
                        }, getResString(R.string.uploadsucc), bill.getBillNo() + getResString(R.string.uploadsucc),
                                getResString(R.string.sure));
                        if (!dialog.isShowing()) {
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Always closes the progress. A failure dialog with the server message is shown only when the
     * key is empty or equals the bill number joined with the bill's check-again id. Any other key
     * only closes the progress.
     */
    private void handleSyncInventoryDataFail(String msg, String key) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (TextUtils.isEmpty(key)) {
            dialog = AlertDialogUtil.createOneBtnDialog(InventoryAgainActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                @Override
                public void ok() {
                }
            }, getResString(R.string.uploadFail), msg,
                    getResString(R.string.sure));
            if (!dialog.isShowing()) {
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } else if (key.equals(bill.getBillNo() + bill.getCheckAgainId())) {
            dialog = AlertDialogUtil.createOneBtnDialog(InventoryAgainActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                @Override
                public void ok() {

                }
            }, getResString(R.string.uploadFail), msg,
                    getResString(R.string.sure));
            if (!dialog.isShowing()) {
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
        dismissProgressDialog();
    }

    /**
     * 盘点状态
     */
    private void checkStatus(BillCheckstkDto bill) {
        if (NetUtil.isNetworkAvailable(this)) {
            boolean isHttps = PreferenceUtils
                    .getPrefBoolean(this, "isHttpsss", false);
            if (!isHttps) {
                statusHttp(bill);
            } else {
                statusHttps(bill);
            }
        } else {
            updateStatus(bill);
        }
    }

    /**
     * Requests the first 20 bills for the saved shop, store and organ type, searched by bill
     * number. A missing shopNo or organTypeNo is only logged, and the request is still sent with
     * an empty value. If the request fails, updateStatus runs anyway, so the reload continues
     * without the server check.
     */
    private void statusHttp(final BillCheckstkDto bill) {
        if (NetUtil.isNetworkAvailable(this)) {
            String search = bill.getBillNo();
            RequestParams params = new RequestParams();
            params.put("pageNo", 1);
            params.put("pageSize", 20);
            String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("storeNo", PreferenceUtils.getPrefString(this, "storeNo", ""));
            String organTypeNo = PreferenceUtils.getPrefString(getBaseContext().getApplicationContext(),
                    "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            // 按照单号搜索
            if (!TextUtils.isEmpty(search)) {
                params.put("billNoLike", search);
            }
            // A JSONArray response is ignored; only a JSONObject reaches handleCheckStatusSuccess.
            AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/find_check_stk_list"), params, new AsyncHttpUtil.JsonHttpHandler() {
                @Override
                public void success(JSONArray response) {
                }

                @Override
                public void success(JSONObject response) {
                    // Puts this request's bill back into the shared field, since another row may
                    // have been tapped while the request was in flight.
                    InventoryAgainActivity.this.bill = bill;
                    handleCheckStatusSuccess(response);
                }

                @Override
                public void start() {
                    // The progress dialog opened here is closed by updateStatus on error, by the
                    // zero-total hint, or by the upload callbacks.
                    startProgressDialog();
                }

                @Override
                public void fail(Throwable error) {
                    updateStatus(bill);
                }

                @Override
                public void finish() {

                }
            });
        } else {
            updateStatus(bill);
        }
    }

    /**
     * Sends the same query as statusHttp through HttpEngine. This path has no start callback, so
     * no progress dialog is opened before the response.
     */
    private void statusHttps(final BillCheckstkDto bill) {
        if (NetUtil.isNetworkAvailable(this)) {
            String search = bill.getBillNo();
            HashMap<String, Object> params = new HashMap<>();
            params.put("pageNo", 1);
            params.put("pageSize", 20);
            String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("storeNo", PreferenceUtils.getPrefString(this, "storeNo", ""));
            String organTypeNo = PreferenceUtils.getPrefString(getBaseContext().getApplicationContext(),
                    "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            // 按照单号搜索
            if (!TextUtils.isEmpty(search)) {
                params.put("billNoLike", search);
            }
            // A failed request falls back to updateStatus, the same as the HTTP path.
            HttpEngine.getInstance(this).getInvOrderList(params, new HttpListener<JSONObject>() {
                @Override
                public void fail(String error) {
                    updateStatus(bill);
                }

                @Override
                public void success(JSONObject response) {
                    InventoryAgainActivity.this.bill = bill;
                    handleCheckStatusSuccess(response);
                }
            });
        } else {
            updateStatus(bill);
        }
    }

    /**
     * Only the returned bill with the same bill number is checked. A non-zero realTotalQtys stops
     * the reload with a hint. Zero, or no such bill, continues with the local update.
     */
    private void handleCheckStatusSuccess(JSONObject response) {
        // Gson parses the whole response into the generic ResultVo and PagingDto types; the
        // TypeToken keeps the element type BillCheckstkDto.
        ResultVo<PagingDto<BillCheckstkDto>> resultVo = new ResultVo<>();
        Gson gson = new Gson();
        resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<PagingDto<BillCheckstkDto>>>() {
        }.getType());
        PagingDto<BillCheckstkDto> listPagingDto = resultVo.getData();
        List<BillCheckstkDto> billCheckstkDtos = null;
        if (listPagingDto != null) {
            billCheckstkDtos = listPagingDto.getList();
        }
        BillCheckstkDto match = null;
        // The search used billNoLike, so the page may hold other bill numbers; the exact match is
        // picked with a null-tolerant equality.
        if (billCheckstkDtos != null) {
            for (BillCheckstkDto b : billCheckstkDtos) {
                if (b != null && TextUtils.equals(b.getBillNo(), bill.getBillNo())) {
                    match = b;
                    break;
                }
            }
        }
        if (match != null) {
            int total = match.getRealTotalQtys();
            if (total != 0) {
                dismissProgressDialog();
                ToastUtil.toastL(getBaseContext(), getResString(R.string.inventorySumZeroHint));
            } else {
                updateStatus(bill);
            }
        } else {
            updateStatus(bill);
        }
    }

    /**
     * Closes a showing progress dialog before the activity window goes away, so it does not
     * outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
