/*
 * Shows inventory count bills read from the local database, 20 per page, and lets the user open,
 * select or delete them. initList resets the paging fields and calls queryFromDB, which hands the
 * query to ThreadUtils and posts the result through handler, where rows are either replacing or
 * appended to list depending on isLoadMore. Pull-to-refresh and a successful return from the add
 * screen both download inventory data over HTTP or HTTPS, chosen by the "isHttpsss" preference,
 * and every sync callback reloads page one whatever its result. Tapping a bill toggles its check
 * flag while the bottom bar is visible; otherwise it asks the server for the bill's status, and
 * opens the reality screen unless the server reports it cancelled. Long-press deletes a bill
 * together with its detail, record and RFID rows after confirmation.
 */
package com.mibedor.bellepos.fragement.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.inventory.InventoryAddActivity;
import com.mibedor.bellepos.activity.inventory.InventoryDiffActivity;
import com.mibedor.bellepos.activity.inventory.InventoryRealityActivity;
import com.mibedor.bellepos.adapter.inventory.InventoryOrderListAdapter;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncInventoryData;
import com.mibedor.bellepos.util.synchttps.SyncInventoryDataHttps;
import com.mibedor.bellepos.view.CustomListView;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * setBaseView stores each new instance in a static field, so other code can reach the fragment
 * through getInstance.
 */
public class OrderListLeftFragment extends BaseViewPageFragment
{

    private static final String TAG = "OrderListLeftFragment";

    protected CustomListView listView;

    protected InventoryOrderListAdapter adapter;

    private RelativeLayout bottomView;

    /**
     * Rows shown by the adapter; queryFromDB only ever adds BillCheckstkDto objects, which is why
     * the listeners cast elements without checks.
     */
    protected List<BaseModel> list = new ArrayList<BaseModel>();

    private Button cancleButton, diffButton, addButton;

    private CheckBox checkBox;

    /**
     * Obtained lazily in queryFromDB the first time an activity is attached, and used by the
     * long-press delete.
     */
    protected Dao orderDao;

    private static OrderListLeftFragment instance;

    protected int total = 0;

    /**
     * One-based page to load next; the query offset is (pageNo - 1) * 20, and it only advances
     * when a full page of 20 comes back.
     */
    protected int pageNo = 1;

    /**
     * True means the next query result is appended to list; false means list is cleared first.
     * initList resets it to false.
     */
    protected boolean isLoadMore = false;

    /**
     * Null until search is called; it then stays set, so later onResume reloads and load-more
     * pages keep the same filter.
     */
    public String searchKey;

    /**
     * Written by the query runnable and read by the runnable it posts to handler, so it carries
     * one page between the two.
     */
    List<BillCheckstkDto> lCheckstkDtos = null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * posted runnables run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected View setBaseView()
    {
        instance = this;
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_only_list,
                null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume reloads from page one, so pages added by load-more are dropped and changes
        // made in other screens show up.
        initList();
    }

    public void search(String searchKey)
    {
        this.searchKey = searchKey;
        initList();
    }

    @Override
    protected void initView()
    {
        // The list reports refresh, load-more, tap and long-press through the listener fields
        // declared further down.
        listView = (CustomListView) baseView.findViewById(R.id.lv);
        adapter = new InventoryOrderListAdapter(getActivity());
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);

        bottomView = (RelativeLayout) baseView.findViewById(R.id.order_bottom_view);
        cancleButton = (Button) baseView.findViewById(R.id.btn1);
        diffButton = (Button) baseView.findViewById(R.id.btn2);
        addButton = (Button) baseView.findViewById(R.id.add_inventory_btn);
        checkBox = (CheckBox) baseView.findViewById(R.id.checkbox);

        // The bar's visibility doubles as the selection-mode flag that the item click listener
        // tests.
        bottomView.setVisibility(View.GONE);
        cancleButton.setOnClickListener(this);
        diffButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void initData()
    {

    }

    protected void initList()
    {
        // A fresh load must drop the append flag and restart at page 1, otherwise queryFromDB
        // would append to the current rows.
        isLoadMore = false;
        pageNo = 1;
        total = 0;
        queryFromDB();
    }

    private void syncInventoryDataHttp()
    {
        // The callback ignores result, flag and messages, so the list is reloaded from the
        // database even when the download fails.
        SyncInventoryData syncInventoryData = new SyncInventoryData(getActivity(),
                new SyncDataCallback()
        {
            @Override
            public void SyncResult(boolean result, int flag, String msgCode, String errorMsg)
            {
                handleSyncInventoryDataResult();
            }
        });
        syncInventoryData.downloadData();
    }

    private void syncInventoryDataHttps()
    {
        SyncInventoryDataHttps syncInventoryData = new SyncInventoryDataHttps(getActivity(),
                new SyncDataCallback()
        {
            @Override
            public void SyncResult(boolean result, int flag, String msgCode, String errorMsg)
            {
                handleSyncInventoryDataResult();
            }
        });
        syncInventoryData.downloadData();
    }

    /**
     * Posting moves the reload onto the handler's thread, whatever thread the sync callback
     * arrives on.
     */
    private void handleSyncInventoryDataResult()
    {
        // 同步盘点数据回调重新刷新列表，相当于重新加载新的盘点单
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                initList();
            }
        });
    }

    /**
     * 下拉刷新
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // The preference key is read exactly as stored; with no value the default false
            // selects the plain HTTP download.
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            if (isHttps) {
                syncInventoryDataHttps();
            } else {
                syncInventoryDataHttp();
            }
        }
    };

    /**
     * 加载更多
     */
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener()
    {
        @Override
        public void onLoadMore()
        {
            // Set before querying so the result is appended to the current rows; initList clears
            // it again on the next fresh load.
            isLoadMore = true;
            queryFromDB();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // List positions are offset by one from data indexes, so tapping position 1 reads the
            // first bill at index 0.
            BillCheckstkDto bill = (BillCheckstkDto) adapter.getList().get(position - 1);
            if (bottomView.getVisibility() == View.GONE)
            {
                // 非选中模式，查看单据状态
                checkStatus(bill);
            } else
            {
                // 选中模式
                boolean chackFlag = bill.isCheckFlag();
                ((BillCheckstkDto) adapter.getList().get(position - 1)).setCheckFlag(!chackFlag);
                adapter.notifyDataSetChanged();
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Same offset as taps: position 1 maps to the first bill.
            final BillCheckstkDto bill = (BillCheckstkDto) adapter.getList().get(position - 1);
            // Bills whose checkAgain is 0 cannot be deleted; returning true still consumes the
            // long-press, so no tap follows.
            if (bill == null || bill.getCheckAgain() == 0)
            {
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.remind));
            builder.setMessage(getString(R.string.isDeleteNo));
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which)
                {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which)
                {
                    // The order is: bill row, on-screen list, detail records, then RFID records in
                    // the background. A failed row delete is logged, and the later steps are
                    // skipped.
                    try
                    {
                        orderDao.delete(bill);
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                        return;
                    }
                    // The bill is removed from the adapter's list by object, so it disappears at
                    // once without a new database query.
                    adapter.getList().remove(bill);
                    adapter.notifyDataSetChanged();

                    try {
                        // Both detail deletes share one try, so if the first throws the second is
                        // skipped, while the RFID cleanup below still runs.
                        InventoryDao.getInstance(getActivity()).deleteCheckDetails(bill);
                        InventoryDao.getInstance(getActivity()).deleteRecordDetails(bill);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    deletedRfid(bill);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.create().show();
            return true;
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {

            // Select-all and select-none set every loaded bill's flag to the checkbox state; bills
            // on pages not yet loaded are unaffected.
            for (int i = 0; i < list.size(); i++)
            {
                ((BillCheckstkDto) list.get(i)).setCheckFlag(isChecked);
            }
            adapter.notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * The RFID deletion runs in a Task's doInBackground, and doInUI does nothing afterwards.
     */
    private void deletedRfid(final BillCheckstkDto bill) {
        ThreadUtils.getInstance().execuse(new Task(context) {
            @Override
            public void doInBackground() {
                // checkAgain 为 4 时只删除未上传的 RFID 记录
                if (bill.getCheckAgain() == 4) {
                    RecordRfidDbManager.getInstance(context).deleteRfidWithoutUploaded(bill.getBillNo());
                } else {
                    // Any checkAgain value other than 4 removes every RFID record for the bill
                    // number.
                    RecordRfidDbManager.getInstance(context).deleteRfid(bill.getBillNo());
                }
            }

            @Override
            public void doInUI(Object object, Integer startId) {
            }
        });
    }

    @Override
    protected void click(View view)
    {
        super.click(view);
        switch (view.getId())
        {
            // Leaves selection mode: hiding the bar makes taps open bills again.
            case R.id.btn1:
                bottomView.setVisibility(View.GONE);
                adapter.setEditable(false);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn2:
                Intent intent = new Intent();
                // The diff screen is started with the action "from_order" and no extras.
                intent.setAction("from_order");
                intent.setClass(getActivity(), InventoryDiffActivity.class);
                startActivity(intent);
                break;
            case R.id.add_inventory_btn:
                // Request code 100 is matched in onActivityResult to trigger a sync after a bill
                // is added.
                startActivityForResult(new Intent(getActivity(),
                        InventoryAddActivity.class), 100);
                break;
            default:
                break;
        }
    }

    public List<BaseModel> getList()
    {
        return list;
    }

    /**
     * Returns null until setBaseView has run at least once, and afterwards the most recently
     * created fragment.
     */
    public static OrderListLeftFragment getInstance()
    {
        return instance;
    }

    /**
     * Ends both the refresh and the load-more indicators, whichever of the two started the query.
     */
    protected void listLoadComplete()
    {
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    protected void queryFromDB()
    {

        // If no activity is attached the method returns before querying, and listLoadComplete is
        // not called on this path.
        if (orderDao == null)
        {
            if (getActivity() == null)
            {
                return;
            }
            orderDao = DbManager.getInstance(getActivity()).getDao(BillCheckstkDto.class);
        }
        ThreadUtils.getInstance().excute(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again inside the runnable because the fragment may have been detached
                // after the task was handed over.
                if (getActivity() != null)
                {
                    // Page size 20 must match the >= 20 test below; for example pageNo 3 gives
                    // offset 40, i.e. rows 41 to 60.
                    int offset = (pageNo - 1) * 20;
                    try {
                        lCheckstkDtos = InventoryDao.getInstance(getActivity()).getOrderListWithRealQty(
                                offset, searchKey);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // A failed query is treated like an empty page: the footer is hidden and
                        // the list is left as it is, or cleared on a fresh load.
                        lCheckstkDtos = null;
                    }
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The adapter is notified right after clearing so it never draws rows
                            // that are no longer in list.
                            if (!isLoadMore && list != null)
                            {
                                list.clear();
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            if (lCheckstkDtos != null && lCheckstkDtos.size() > 0)
                            {
                                // A full page means more rows may exist. With exactly 40 bills:
                                // page 1 returns 20 so pageNo becomes 2, page 2 returns 20 so
                                // pageNo becomes 3, and page 3 returns 0, hiding the footer.
                                if (lCheckstkDtos.size() >= 20)
                                {
                                    pageNo++;
                                    listView.showFooterView();
                                } else
                                {
                                    listView.hideFooterView();
                                }
                                for (BillCheckstkDto billCheckstkDto : lCheckstkDtos)
                                {
                                    list.add(billCheckstkDto);
                                }

                            } else
                            {
                                listView.hideFooterView();
                            }
                            listLoadComplete();
                        }
                    });
                }
            }
        });

    }

    /**
     * With a network the bill's status is checked on the server first; otherwise it is opened
     * directly.
     */
    private void checkStatus(BillCheckstkDto bill)
    {
        if (NetUtil.isNetworkAvailable(getActivity()))
        {
            // Same preference as the refresh listener, so status checks use the same protocol as
            // the data download.
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            if (isHttps) {
                checkStatusHttps(bill);
            } else {
                checkStatusHttp(bill);
            }
        } else
        {
            gotoReality(bill);
        }
    }

    void checkStatusHttp(final BillCheckstkDto bill) {
        String billNoLike = bill.getBillNo();
        RequestParams params = new RequestParams();
        // Only the first returned item is taken as this bill's status.
        params.put("pageNo", 1);
        params.put("pageSize", 20);

        // A missing shopNo shows a toast, logs the error and returns, so the bill is not opened at
        // all; a missing organTypeNo below does the same.
        String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            ToastUtil.toasts(context, R.string.shopNoisNull);
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
            return;
        }
        params.put("shopNo", shopNo);
        // storeNo is sent even when empty, unlike shopNo and organTypeNo.
        String storeNo = PreferenceUtils.getPrefString(getActivity(), "storeNo", "");
        params.put("storeNo", storeNo);

        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        if (TextUtils.isEmpty(organTypeNo)) {
            ToastUtil.toasts(context, R.string.organTypeNoIsNull);
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            return;
        }
        params.put("organTypeNo", organTypeNo);

        // The bill number is sent as a billNoLike filter only when present; without it the request
        // covers the shop's first 20 bills and the first of them is checked.
        if (!TextUtils.isEmpty(billNoLike)) {
            params.put("billNoLike", billNoLike);
        }

        String url = UrlConstants.getUrl(getActivity(), "mobile_pos/find_check_stk_list");
        // Only the JSONObject success callback is handled, and start shows the progress dialog
        // that success or fail later dismisses.
        AsyncHttpUtil.get(url, params, new AsyncHttpUtil.JsonHttpHandler() {
            @Override
            public void success(JSONArray jsonArray) {
            }

            @Override
            public void success(JSONObject object) {
                handleCheckStatusSuccess(object, bill);

            }

            @Override
            public void start() {
                startProgressDialog();
            }

            @Override
            public void finish() {
            }

            // When the request fails the bill is opened anyway, the same as being offline.
            @Override
            public void fail(Throwable throwable) {
                dismissProgressDialog();
                gotoReality(bill);
            }
        });
    }

    /**
     * Builds the same parameters as checkStatusHttp in a HashMap and sends them through
     * HttpEngine, which here has no start callback showing a progress dialog.
     */
    void checkStatusHttps(final BillCheckstkDto bill) {
        String billNoLike = bill.getBillNo();
        HashMap params = new HashMap();
        params.put("pageNo", 1);
        params.put("pageSize", 20);

        String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            ToastUtil.toasts(context, R.string.shopNoisNull);
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
            return;
        }
        params.put("shopNo", shopNo);
        String storeNo = PreferenceUtils.getPrefString(getActivity(), "storeNo", "");
        params.put("storeNo", storeNo);

        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        if (TextUtils.isEmpty(organTypeNo)) {
            ToastUtil.toasts(context, R.string.organTypeNoIsNull);
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            return;
        }
        params.put("organTypeNo", organTypeNo);

        if (!TextUtils.isEmpty(billNoLike)) {
            params.put("billNoLike", billNoLike);
        }

        HttpEngine.getInstance(context).getInvOrderList(params, new HttpListener<JSONObject>() {

            @Override
            public void success(JSONObject object) {
                handleCheckStatusSuccess(object, bill);
            }

            @Override
            public void fail(String errMsg) {
                // dismissProgressDialog is called here and in handleCheckStatusSuccess although
                // this path starts no dialog itself.
                dismissProgressDialog();
                gotoReality(bill);
            }
        });
    }

    /**
     * Parses the response with Gson into ResultVo of PagingDto and looks only at the first item of
     * the returned page.
     */
    void handleCheckStatusSuccess(JSONObject object, BillCheckstkDto bill) {
        ResultVo<PagingDto<BillCheckstkDto>> resultVo = new ResultVo<>();
        Gson gson = new Gson();
        String json = object.toString();
        Type type = new TypeToken<ResultVo<PagingDto<BillCheckstkDto>>>() {
        }.getType();
        resultVo = gson.fromJson(json, type);
        PagingDto<BillCheckstkDto> pagingDto = resultVo.getData();
        List<BillCheckstkDto> items = null;
        if (pagingDto != null) {
            items = pagingDto.getList();
        }
        if (items != null && items.size() > 0) {
            BillCheckstkDto billCheckstkDto = items.get(0);
            // 状态 99 表示单据已取消
            if (billCheckstkDto.getStatus().intValue() == BillCheckstkDto.STATUS_EXCLUDE) {
                // A cancelled bill only shows a long toast and stays on the list.
                ToastUtil.toastL(getActivity(), getString(R.string.billCancel));
            } else {
                // The local bill, not the server copy, is passed on to the reality screen.
                gotoReality(bill);
            }
        } else {
            // An empty or missing page also opens the bill, so status is only blocking when the
            // server explicitly reports cancellation.
            gotoReality(bill);
        }
        // The dialog is dismissed after either branch.
        dismissProgressDialog();
    }

    /**
     * Opens the reality screen with the bill as the "data" extra; any exception thrown while
     * starting it, including a detached fragment, is printed and the tap does nothing.
     */
    private void gotoReality(BillCheckstkDto bill)
    {
        try
        {
            Intent intent = new Intent();
            intent.putExtra("data", bill);
            intent.setClass(getActivity(), InventoryRealityActivity.class);
            getActivity().startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the add screen started with request code 100 triggers a
        // sync, whose callback reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            if (100 == requestCode) {
                boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
                if (isHttps) {
                    syncInventoryDataHttps();
                } else {
                    syncInventoryDataHttp();
                }
            }
        }
    }
}
