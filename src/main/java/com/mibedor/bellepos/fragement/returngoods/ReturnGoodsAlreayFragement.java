/*
 * Shows this shop's local return bills with status 1 in a paged pull-to-refresh list, and lets the
 * user open, delete or batch-print them. Rows come from BillDeliveryReturnDao through pagingQuery
 * on a background Task and are added to the adapter on the UI thread. Refresh, search, resume and
 * the broadcast-driven loadComplete restart paging at offset zero, while load-more moves the
 * shared offset start forward by 20. Label printing first asks the server for a location per
 * selected bill, over HTTP or HTTPS depending on a preference, and each shown outcome ends in
 * excutePrint, with an empty map when offline or failing; vertical bill printing goes straight to
 * the printer. setBaseView and initView must run before onResume, because onResume uses the
 * context, DAO and adapter they create.
 */
package com.mibedor.bellepos.fragement.returngoods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fendario.print.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.returngoods.ReturnGoodsAlearyActivity;
import com.mibedor.bellepos.adapter.returngoods.ReturnAlreadyFragementAdapter;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.broadcast.LoadInventoryReceiver;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadReturnListener so that the receiver registered in onResume can report an uploaded
 * bill back through loadComplete.
 */
public class ReturnGoodsAlreayFragement extends BaseViewPageFragment implements LoadInventoryReceiver.LoadReturnListener {

    /**
     * Set in setBaseView, so getInstance returns null until a view has been built and afterwards
     * returns the latest fragment that built one.
     */
    private static volatile ReturnGoodsAlreayFragement instance = null;
    private Button checkBtn;

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private Context context;
    /**
     * The only action the receiver is registered for, so senders must broadcast with exactly this
     * string.
     */
    public static final String ACTION_NAME = "returnBroadcast";
    private static final String TAG = "ReturnGoodsAlreayFragement";
    private BillDeliveryReturnDao returnBeanDao;
    private List<BillReturnListBean> returnBeans = new ArrayList<BillReturnListBean>();

    /**
     * Row offset of the next page to fetch: 0 for the first page, then 20, 40 and so on as
     * load-more advances it.
     */
    private int start = 0;
    private CustomListView lv;
    private View dateBelowView;
    /**
     * True means the next press of checkBtn selects every row; false means it clears them.
     */
    private boolean isCheckAll = true;

    private LoadInventoryReceiver mReceiver;
    private String shopNoFrom;

    private int isprint;
    private Button batchBarcodePrint;
    private Button verticalBatchBillsPrint;
    private Button horizontalBatchBillsPrint;
    private BasePrinter mPrinter;
    /**
     * Printer model for labels, read from "printBModel"; it is used both to check the model and to
     * print in excutePrint.
     */
    private int printTagChoice;
    /**
     * Printer model for vertical bill printing, read from "printAModel".
     */
    private int printDocChoice;
    private SmartPrint mSmartPrint = null;

    /**
     * 适配器
     */
    private ReturnAlreadyFragementAdapter adapter;

    @Override
    protected View setBaseView() {
        // context must be set here, because initData and every later query read it.
        this.instance = this;
        this.context = getActivity();
        returnBeanDao = BillDeliveryReturnDao.getInstance(context);
        return LayoutInflater.from(context).inflate(
                R.layout.fragment_list_date, null);
    }

    public static ReturnGoodsAlreayFragement getInstance() {
        return instance;
    }

    @Override
    protected void initData() {
        // Read once per initData; every paged query filters by this shop number.
        shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", "");
        mPrinter = new BasePrinter(context);
        printDocChoice = PreferenceUtils.getPrefInt(context, "printAModel", 0);
        printTagChoice = PreferenceUtils.getPrefInt(context, "printBModel", 0);
    }

    private LinearLayout transferAlreayLay;

    /**
     * Rebinds the buttons, resets paging to the first page and starts the query. The horizontal
     * print button is hidden and gets no listener.
     */
    private void initList() {
        transferAlreayLay = (LinearLayout) baseView.findViewById(R.id.transfer_already_rly);
        checkBtn = (Button) baseView.findViewById(R.id.checkBtn);
        batchBarcodePrint = (Button) baseView.findViewById(R.id.batch_print_barcode);
        horizontalBatchBillsPrint = (Button) baseView.findViewById(R.id.batch_print_bills_horizontal);
        verticalBatchBillsPrint = (Button) baseView.findViewById(R.id.batch_print_bills_vertical);
        checkBtn.setOnClickListener(this);
        batchBarcodePrint.setOnClickListener(this);
        verticalBatchBillsPrint.setOnClickListener(this);
        horizontalBatchBillsPrint.setVisibility(View.GONE);
        start = 0;
        // Clears rows at once so the list is empty while the first page loads; doInUI clears again
        // when start is 0.
        if (!ListUtils.isEmpty(adapter.getAllList())) {
            adapter.clearAllList();
        }
        pagingQuery(start, searchKey);

        transferAlreayLay.setVisibility(View.VISIBLE);
    }

    public String searchKey;

    /**
     * 分页查询
     */
    private void pagingQuery(final int start, final String keyword) {
        // Recreates the DAO if it is missing, so that paging can run even if setBaseView did not
        // set it.
        if (returnBeanDao == null) {
            returnBeanDao = BillDeliveryReturnDao.getInstance(context);
        }
        ThreadUtils.getInstance().execuse(new Task(context) {
            private List<BillReturnListBean> pageBeans;

            @Override
            public void doInBackground() {
                // Runs off the UI thread and keeps this query's rows in the task. The result reaches
                // doInUI through the code 100 sent by transfer below.
                pageBeans = returnBeanDao.pageQueryByKeyBordAndStatus(
                        keyword, 1, start, shopNoFrom);
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    // At offset 0 the results replace the list instead of being appended, so a
                    // refresh never shows the same rows twice.
                    if (start == 0 && adapter != null) {
                        adapter.clearAllList();
                    }
                    // An empty page adds nothing and hides the footer, and the refresh
                    // and load-more indicators are still reset below.
                    if (!ListUtils.isEmpty(pageBeans)) {
                        adapter.add2Bottom(pageBeans);
                        // A page of at least 20 rows counts as full, so more may follow and the
                        // load-more footer is shown. For example, 20 rows show it and 13 rows hide
                        // it. This assumes the same page size of 20 that onLoadMore steps by.
                        if (pageBeans.size() >= 20) {
                            lv.showFooterView();
                        } else {
                            lv.hideFooterView();
                        }
                    } else {
                        lv.hideFooterView();
                    }
                    lv.onRefreshComplete();
                    lv.onLoadMoreComplete();
                } else if (what == 101) {
                    // Code 101 carries a message object that is shown as a toast.
                    ToastUtil.toasts(context, obj.toString());
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                // Task errors are shown as a toast with the error object's text.
                ToastUtil.toasts(context, obj.toString());
            }

        });

    }

    @Override
    protected void initView() {
        lv = (CustomListView) baseView.findViewById(R.id.lv);
        dateBelowView = baseView.findViewById(R.id.dateBelowView);
        dateBelowView.setVisibility(View.GONE);

        // The adapter starts empty; pages are added to it later by pagingQuery.
        adapter = new ReturnAlreadyFragementAdapter(context,
                new ArrayList<BillReturnListBean>());
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(onLoadMoreListener);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnItemLongClickListener(onItemLongClickListener);
    }

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clears both the rows and the selections before initList, so no row stays checked
            // after a refresh.
            adapter.clearAllList();
            adapter.clearAllCheckList();
            initList();
        }
    };
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Moves the offset before querying. For example, after the first page start goes from
            // 0 to 20, and the query fetches rows from offset 20 on.
            start += 20;
            pagingQuery(start, searchKey);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(context, ReturnGoodsAlearyActivity.class);
            // The adapter is indexed with position minus one, so list position 0 does not map to a
            // bill here. The long-click handler instead reads through lv.getAdapter() with the raw
            // position.
            intent.putExtra("billDeliveryReturn",(Serializable)adapter.getItem(position-1));
            startActivity(intent);
        }
    };
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            final BillReturnListBean bill = (BillReturnListBean) lv
                    .getAdapter().getItem(position);
            // Only bills that are not yet uploaded offer the delete dialog; for others the long
            // click is still consumed by returning true.
            if (bill != null && !bill.isUpLoad()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(getString(R.string.operationHint));
                builder.setMessage(getString(R.string.isDeleteNo));
                builder.setNegativeButton(getString(R.string.cannel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        });
                builder.setPositiveButton(getString(R.string.delete),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Deletes the bill row, updates the list, then removes its details
                                // by billNo, its RFID records and its stored upload error.
                                returnBeanDao.delete(bill);
                                adapter.getAllList().remove(bill);
                                adapter.notifyDataSetChanged();
                                // 级联删除对应的退货单明细
                                Dao<BillDeliveryReturnDtl, String> returnDetailDtlDao = DbManager
                                        .getInstance(getActivity()).getDao(
                                                BillDeliveryReturnDtl.class);
                                try {
                                    DeleteBuilder<BillDeliveryReturnDtl, String> deleteBuilder = returnDetailDtlDao
                                            .deleteBuilder();
                                    deleteBuilder.where().eq("billNo",
                                            bill.getBillNo());
                                    deleteBuilder.delete();
                                    // RFID cleanup is only started when the detail delete did not
                                    // throw.
                                    deletedRfid(bill.getBillNo());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // Runs even after a SQLException above, so the stored error
                                // message is removed in both cases.
                                NetErrorMsgDao.getInstance(context)
                                        .deleteByBillNo(bill.getBillNo());
                            }
                        });
                // The lookup runs before the dialog is built, so the "message" button appears only
                // for bills that have a recorded upload error.
                final NetErrorMsgBean errorMsgBean=NetErrorMsgDao.getInstance(context)
                        .getByBillNo(bill.getBillNo());
                // The neutral button opens a one-button dialog with the last recorded error text
                // for this bill.
                if(errorMsgBean!=null) {
                    builder.setNeutralButton(getString(R.string.msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog aDialog = AlertDialogUtil.createOneBtnDialog(getActivity(), new AlertDialogUtil.OneBtnCallBack() {
                                @Override
                                public void ok() {
                                }
                            }, getString(R.string.uploadFail),
                                    errorMsgBean.getMessageLast(), getString(R.string.sure));

                            aDialog.show();
                        }
                    });
                }
                builder.create().show();
            }
            return true;
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.batch_print_barcode:// 批量打印标签
                // Printing needs at least one checked bill; otherwise a toast asks the user to
                // select bills.
                if (!ListUtils.isEmpty(adapter.getCheckList())) {
                    // Only model values 0, 1, 3, 6, 7 and 8 lead to printing; any other value
                    // shows the not-adapted toast.
                    switch (printTagChoice) {
                        case 0:
                        case 1:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                            // Label printing needs location data, so it goes through the lookup
                            // before reaching excutePrint.
                            getLocationMsg(adapter.getCheckList());
                            break;
                        default:
                            showToast(getString(R.string.PrintNotAdaptation));
                            break;
                    }
                } else {
                    showToast(getString(R.string.ChecklistPrintBill));
                }

                break;
            case R.id.batch_print_bills_vertical:// 竖向批量打印单据
                if (!ListUtils.isEmpty(adapter.getCheckList())) {
                    switch (printDocChoice) {
                        case 0:
                        case 1:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                            // The vertical bill print uses the bill printer's model and passes the
                            // selected bills directly, with no location lookup.
                            mPrinter.getPrinter(printDocChoice).ReturnPrint(adapter.getCheckList(), Constant.RETURN_DETAIL_PRINT);
                            break;

                        default:
                            showToast(getString(R.string.PrintNotAdaptation));
                            break;
                    }
                } else {
                    showToast(getString(R.string.ChecklistPrintBill));
                }
                break;
            case R.id.checkBtn:
                // Writes into the adapter's static selection map, with keys from 0 to size-1 of
                // the rows now loaded. For example, with 45 rows loaded, keys 0 to 44 are set.
                // Rows added later by load-more are not covered.
                if (isCheckAll) {
                    checkBtn.setText(getString(R.string.all_no_check));
                    isCheckAll = false;
                    for (int i = 0; i < adapter.getAllList().size(); i++) {
                        ReturnAlreadyFragementAdapter.getIsSelected().put(i,
                                true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    checkBtn.setText(getString(R.string.all_check));
                    isCheckAll = true;
                    for (int i = 0; i < adapter.getAllList().size(); i++) {
                        ReturnAlreadyFragementAdapter.getIsSelected().put(i,
                                false);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    public void search(String key) {
        // Reloads only when the new key or the previous key is non-empty. For example, searching
        // "" while searchKey is null does nothing, while clearing a non-empty search reloads the
        // list without a filter.
        if (!TextUtils.isEmpty(key) || !TextUtils.isEmpty(searchKey)) {
            searchKey = key;
            initList();
        }
    }

    @Override
    public void onResume() {
        // Clears the selections and reloads the first page on every resume, then registers the
        // receiver that onPause unregisters.
        adapter.clearAllCheckList();
        initList();
        super.onResume();
        registerBoradcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterBoradcast();
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // The receiver is created once and reused on later resumes; only its listener and filter
        // are set again.
        if (mReceiver == null) {
            mReceiver = new LoadInventoryReceiver();
        }
        mReceiver.setListener(this);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        getActivity().registerReceiver(mReceiver, myIntentFilter);
    }

    /**
     * 取消注册广播
     */
    public void unRegisterBoradcast() {
        // Unregisters only if a receiver was created, which onResume always does before any
        // onPause.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void loadComplete(BillReturnListBean billDto) {
        // Ignores broadcasts with no bill, or after the fragment has lost its activity.
        if (billDto != null && getActivity() != null) {
            List<BillReturnListBean> billList = null;
            if (adapter != null) {
                billList = adapter.getAllList();
            }
            if (billList != null) {
                for (int i = 0; i < billList.size(); i++) {
                    BillReturnListBean bill = billList.get(i);
                    Logger.d("billNo:" + bill.getBillNo() + "  "
                            + billDto.getBillNo() + "  flag:" + bill.isUpLoad());
                    // A match with a loaded bill that is still marked as not uploaded reloads from
                    // offset 0, so the list picks up the new upload state from the database.
                    if ((!bill.isUpLoad())
                            && (bill.getBillNo().equals(billDto.getBillNo()))) {
                        start = 0;
                        pagingQuery(start, searchKey);
                    }
                }
            }
        }
    }

    /**
     * Removes the bill's RFID records from both RFID stores on a background thread; nothing has to
     * be updated in the UI afterwards.
     */
    private void deletedRfid(final String orderNo){
        ThreadUtils.getInstance().execuse(new Task(context) { // 删除单据对应的rfid记录
            @Override
            public void doInBackground() {
                ReturnGoodsRfidDbManager.getInstance(context).deleteRfid(orderNo);
                RecordRfidDbManager.getInstance(context).deleteRfid(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });
    }

    /**
     * When offline, printing still goes ahead with an empty location map instead of waiting for
     * the network.
     */
    public void getLocationMsg(List<BillReturnListBean> list) {
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // The "isHttpsss" preference, false by default, chooses between the HttpEngine path
            // and the AsyncHttpUtil path. Both send the same storeList parameter.
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            if (isHttps) {
                getLocationMsgHttps(list);
            } else {
                getLocationMsgHttp(list);
            }
        } else {
            excutePrint(new HashMap<String, TmsLocation>());
        }
    }

    public void getLocationMsgHttp(final List<BillReturnListBean> list) {
        startProgressDialog();
        RequestParams requestParams = new RequestParams();
        // Builds a comma-separated store list with a trailing comma. For example, stores A and B
        // give "A,B,", listed in the order of the selected bills.
        StringBuilder builder  = new StringBuilder();
        for (int i=0;i<list.size();i++) {
            builder.append(list.get(i).getStoreNo()+",");
        }
        requestParams.put("storeList",builder.toString());
        AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/bill_info/list"), requestParams,
                new AsyncHttpUtil.JsonHttpHandler() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void finish() {
                    }

                    @Override
                    public void success(JSONObject jsonObject) {
                        handleGetLocationMsgSuccess(jsonObject, list);
                    }

                    @Override
                    public void success(JSONArray jsonObject) {

                    }

                    @Override
                    public void fail(Throwable error) {
                        // On failure the progress dialog is closed and labels are printed without
                        // locations.
                        dismissProgressDialog();
                        excutePrint(new HashMap<String, TmsLocation>());
                    }
                });
    }

    public void getLocationMsgHttps(final List<BillReturnListBean> list) {
        startProgressDialog();
        HashMap requestParams = new HashMap<>();
        StringBuilder builder  = new StringBuilder();
        for (int i=0;i<list.size();i++) {
            builder.append(list.get(i).getStoreNo()+",");
        }
        requestParams.put("storeList",builder.toString());
        HttpEngine.getInstance(context).getTmsLocationMsg(requestParams, new HttpListener<JSONObject>() {
            @Override
            public void fail(String message) {
                // Same fallback as the HTTP path: close the dialog and print with an empty map.
                dismissProgressDialog();
                excutePrint(new HashMap<String, TmsLocation>());
            }

            @Override
            public void success(JSONObject response) {
                handleGetLocationMsgSuccess(response, list);
            }
        });
    }

    /**
     * Turns the response's "data" array into a map keyed by bill number, then prints. The i-th
     * array element is paired with the i-th selected bill, so the server must return locations in
     * storeList order. For example, data[0] goes under list.get(0).getBillNo().
     */
    public void handleGetLocationMsgSuccess(JSONObject jsonObject, List<BillReturnListBean> list) {
        HashMap<String, TmsLocation> map = new HashMap<String, TmsLocation>();
        try {
            // The dialog is closed before parsing, so a parse error still leaves it closed.
            dismissProgressDialog();
            JSONArray json = jsonObject.optJSONArray("data");
            if(json!=null&&json.length()>0){
                for(int i=0;i<json.length();i++){
                    TmsLocation tmsLocation = GsonImpl.get().toObject(json.get(i).toString(),TmsLocation.class);
                    map.put(list.get(i).getBillNo(),tmsLocation);
                }
            }
            excutePrint(map);
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception, printing uses whatever entries were added to the map before the
            // error, possibly none.
            excutePrint(map);
        }
    }

    /**
     * Recreates the printer if it is missing, then prints the adapter's current check list
     * together with the location map, using the label printer model.
     */
    private void excutePrint(HashMap<String, TmsLocation> map) {
        if(mPrinter==null){
            mPrinter = new BasePrinter(getActivity());
        }
        mPrinter.getPrinter(printTagChoice).ReturnPrintTms(adapter.getCheckList(),map, 100009);
    }

}
