/*
 * Shows the current shop's processed transfer bills, loaded from the local database twenty rows at
 * a time on a background task and appended to the list adapter on the UI thread. Tapping a row
 * opens a detail screen. A long press offers delete, recovery to an unprocessed bill, or the last
 * upload error, for bills not uploaded or uploading. The buttons select rows and batch-print tags
 * or documents, with tag mode 2 first fetching delivery locations from the server and falling back
 * to a local table. A receiver registered in onResume and unregistered in onPause reloads the
 * first page when a listed, not-uploaded bill reports completion.
 */
package com.mibedor.bellepos.fragement.transfer;

import android.app.AlertDialog;
import android.content.Context;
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
import com.mibedor.bellepos.activity.transfer.TransferAlreadyActivity;
import com.mibedor.bellepos.activity.transfer.TransferBoxAlreadyActivity;
import com.mibedor.bellepos.adapter.transfer.TransferAlreadyFragementAdapter;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.maindata.ShopLocation;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.broadcast.LoadInventoryReceiver;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.dialog.InventoryRecoverDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：单据——调拨——已处理
 */
public class TransferAlreadyFragement extends BaseViewPageFragment implements LoadInventoryReceiver.LoadTransferListener{

    /**
     * 调拨单上载
     */
    public static final String ACTION_NAME = "transferBroadcast";
    private static final String TAG = "TransferAlreadyFragement";
    private List<TransferBean> transferBeans = new ArrayList<>();
    private TransferAlreadyFragementAdapter adapter;//适配器
    /**
     * Current search filter passed to every paging query; search replaces it and reloads from the
     * first page.
     */
    public String searchkey;
    private TransferBeanDao transferBeanDao;//数据库操作
    private TransferDetailDtlDao transferDetailDtlDao;
    private Button checkBtn;
    /**
     * 分页起始位置
     */
    private int start = 0;
    // 公用列表
    private CustomListView lv;
    /**
     * Hidden once in initView and not shown again anywhere here.
     */
    private View dateBelowView;
    // 当前调拨门店编码
    private String shopNoFrom;
    // 是否全部选中
    private boolean isCheckAll = true;

    /**
     * Returns the fragment whose setBaseView ran last, or null if none has run yet.
     */
    public static TransferAlreadyFragement getInstance() {
        return instance;
    }

    /**
     * Volatile so the reference written in setBaseView is seen by any thread that reads it through
     * getInstance.
     */
    private static volatile TransferAlreadyFragement instance = null;
    private LinearLayout  transferAlreayLay;
    /**
     * Batch-print buttons; they live in transferAlreayLay, which is shown only while the list has
     * rows.
     */
    private Button  batchBarcodePrint,horizontalBatchBillsPrint,verticalBatchBillsPrint;

    /**
     * Created on the first registration and kept, so each onResume re-registers the same receiver
     * object.
     */
    private LoadInventoryReceiver mReceiver;//BroadCast广播  注册

    private SmartPrint mSmartPrint = null;

    /**
     * Created lazily by getshopLocation the first time the offline location lookup runs.
     */
    private Dao shopLocationDao;

    /** 未开始连接 */
    public static final int STATE_NONE = 0;
    /** 正在监听传入连接 */
    public static final int STATE_LISTEN = 1;
    /** 某人正在初始化一个连接 */
    public static final int STATE_CONNECTING = 2;
    /** 已连接至远程设备 */
    public static final int STATE_CONNECTED = 3;

    /**
     * The host activity, captured in setBaseView and used for DAOs, preferences, toasts and
     * intents.
     */
    private Context context;

    /**
     * Recreated before any print if it has become null, so each print path can rely on it.
     */
    private BasePrinter mPrinter;

    /**
     * Preference "printAModel", default 0; picks the printer used for the two document batch
     * prints.
     */
    private int printDocChoice;

    /**
     * Preference "printBModel", default 0; picks the printer used for all three tag print modes.
     */
    private int printTagChoice;

    /**
     * Preference "transfer_print_tag", default 1: 1 prints plain barcode tags, 2 prints tags with
     * delivery locations, any other value prints tags by box number.
     */
    private int transferPrintTag;

    private int isprint;

    @Override
    protected View setBaseView() {
        // Publishes this fragment for getInstance before the view exists, so callers may reach it
        // while other fields are still null.
        instance = this;
        context = getActivity();
        transferBeanDao = TransferBeanDao.getInstance(context);
        // A fresh detail DAO per view, unlike the header DAO obtained through getInstance.
        transferDetailDtlDao = new TransferDetailDtlDao(context);
        // Inflated with no parent, so the base class is left to attach the returned view.
        return LayoutInflater.from(context).inflate(R.layout.fragment_list_date, null);
    }

    @Override
    protected void initData() {
        // The shop number filters every paging query; an empty default matches only rows stored
        // with an empty shop.
        shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", "");
        mPrinter = new BasePrinter(context);
        printDocChoice  = PreferenceUtils.getPrefInt(context,"printAModel",0);
        printTagChoice  = PreferenceUtils.getPrefInt(context,"printBModel",0);
        // The preferences are read once here, so changes made elsewhere take effect only when
        // initData runs again.
        transferPrintTag = PreferenceUtils.getPrefInt(context,"transfer_print_tag",1);
    }

    /**
     * 初始化列表信息
     */
    private void initList() {
        // Runs on every resume, refresh and search; looking up the views and setting listeners
        // again just replaces the previous ones.
        transferAlreayLay = (LinearLayout) baseView.findViewById(R.id.transfer_already_rly);
        checkBtn = (Button) baseView.findViewById(R.id.checkBtn);//全选按钮
        batchBarcodePrint = (Button) baseView.findViewById(R.id.batch_print_barcode);
        horizontalBatchBillsPrint = (Button) baseView.findViewById(R.id.batch_print_bills_horizontal);
        verticalBatchBillsPrint = (Button) baseView.findViewById(R.id.batch_print_bills_vertical);
        checkBtn.setOnClickListener(this);//选中按钮监听事件
        batchBarcodePrint.setOnClickListener(this);
        verticalBatchBillsPrint.setOnClickListener(this);
        horizontalBatchBillsPrint.setOnClickListener(this);
        // Resetting the offset makes later load-more steps count from the first page again.
        start = 0;
        if (!ListUtils.isEmpty(adapter.getAllList())) {
            adapter.clearAllList();
        }
        // Needs adapter and lv from initView, so initList must not run before initView.
        pagingQuery(start,searchkey);
    }


    /**
     * Both parameters are final because the background task reads them; this start shadows the
     * field, so the task keeps the offset it was given.
     */
    private void pagingQuery(final int start, final String key) {
        // Recreated if null so a query can still run even if setBaseView's lookup left it unset.
        if (transferBeanDao == null) {
            transferBeanDao = TransferBeanDao.getInstance(context);
        }
        ThreadUtils.getInstance().execuse(new Task(context) {
            // Written by doInBackground and read only in doInUI, so each query keeps its own
            // result.
            private List<TransferBean> page;

            @Override
            public void doInBackground() {
                // This runs off the UI thread and stores the page in this task's own field that
                // doInUI reads. Rows are filtered by key, status 1, the offset and the current shop.
                page = transferBeanDao.pageQueryByKeyBordAndStatus(key,1,start,shopNoFrom);

                // Code 100 is the value doInUI treats as a finished page; the string payload is
                // not read there.
                transfer("db",100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if(what == 100){
                    // A first-page result replaces the list instead of appending, which matters
                    // when loadComplete reloads offset 0 without going through initList.
                    if (start == 0 && adapter != null) {
                        adapter.clearAllList();
                    }
                    if (!ListUtils.isEmpty(page)) {
                        adapter.add2Bottom(page);
                        // Twenty is the page size, matching the step in onLoadMore. A full page
                        // shows the footer because more rows may follow. If the total is exactly
                        // 20, the next load returns nothing, which hides the footer and the layout.
                        if (page.size() >= 20) {
                            lv.showFooterView();
                        } else {
                            lv.hideFooterView();
                        }
                        transferAlreayLay.setVisibility(View.VISIBLE);
                    }else {
                        lv.hideFooterView();
                        transferAlreayLay.setVisibility(View.GONE);
                    }
                    // Both completions are signalled because the same query serves pull-to-refresh
                    // and load-more.
                    lv.onRefreshComplete();
                    lv.onLoadMoreComplete();
                }else if(what == 101){
                    ToastUtil.toasts(context, obj.toString());
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                ToastUtil.toasts(context, obj.toString());
            }
        });
    }

    @Override
    protected void initView() {
        lv = (CustomListView) baseView.findViewById(R.id.lv);
        dateBelowView = baseView.findViewById(R.id.dateBelowView);
        dateBelowView.setVisibility(View.GONE);
        // Starts empty; rows arrive only through pagingQuery.
        adapter = new TransferAlreadyFragementAdapter(context, new ArrayList<TransferBean>());
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(onLoadMoreListener);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnItemLongClickListener(onItemLongClickListener);

    }

    //下拉刷新监听
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clearing rows and checks before initList stops stale selections from pointing at the
            // reloaded rows.
            adapter.clearAllList();
            adapter.clearAllCheckList();
            initList();
        }
    };
    //加载更多监听
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Advances by the page size: 0, then 20, then 40, and so on; initList and loadComplete
            // reset it to 0.
            start = start + 20;
            pagingQuery(start,searchkey);
        }
    };
    //单行点击监听
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // Box-mode shops open the box detail screen; both branches pass the same bill and
            // title extras.
            if (BoxNoUtil.isBoxModeShop(getActivity())) {
                Intent intent = new Intent(context, TransferBoxAlreadyActivity.class);
                // The adapter index used here is one below the clicked list position.
                intent.putExtra("transferBean", (Serializable) adapter.getItem(position - 1));
                intent.putExtra("title", getString(R.string.transfer_detail));
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, TransferAlreadyActivity.class);
                intent.putExtra("transferBean", (Serializable) adapter.getItem(position - 1));
                intent.putExtra("title", getString(R.string.transfer_detail));
                startActivity(intent);
            }

        }
    };

    // 长按事件
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            // Reads through the list view's own adapter with the raw position, unlike the click
            // handler.
            final TransferBean bill = (TransferBean) lv.getAdapter().getItem(position);
            // Uploaded or uploading bills get no dialog, yet the long press is still consumed by
            // returning true.
            if (bill != null && !bill.isIsupLoad() && !bill.isUploading()) {
                final InventoryRecoverDialog dialog = new InventoryRecoverDialog(getActivity());
                dialog.setTitle(getString(R.string.operationHint));
                dialog.setMessage(getString(R.string.isDeleteNo));
                dialog.setCancelButton(getString(R.string.cannel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteButton(getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the header row first, then the list entry, the detail rows by
                        // bill number, RFID data, error messages and related notify records.
                        transferBeanDao.delete(bill);
                        adapter.getAllList().remove(bill);
                        adapter.notifyDataSetChanged();
                        Dao billCheckGoodsDao = DbManager.getInstance(getActivity()).getDao(TransferDetailDtl.class);
                        try {
                            DeleteBuilder db = billCheckGoodsDao.deleteBuilder();
                            db.where().eq("billNo",bill.getBillNo());
                            db.delete();
                            // Runs only if the detail delete did not throw, since it sits inside
                            // the same try.
                            deletedRfid(bill.getBillNo());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // 删除错误信息
                        NetErrorMsgDao.getInstance(context).deleteByBillNo(
                                bill.getBillNo());
                        // Notify records are tied to a reference bill, so they are removed only
                        // when the bill has one.
                        if(!TextUtils.isEmpty(bill.getRefBillNo())){
                            NotifyDao.getInstance(getActivity()).deleteBillTransferNtYdDtoByrefBillNo(bill.getRefBillNo(),bill.getBillNo());
                        }
                        // Hides the batch-print bar once the last listed bill is gone.
                        if(ListUtils.isEmpty(adapter.getAllList())){
                            transferAlreayLay.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                });

                // Looked up when the dialog is built; the info button appears only if a stored
                // error exists.
                final NetErrorMsgBean errorMsgBean = NetErrorMsgDao.getInstance(context)
                        .getByBillNo(bill.getBillNo());
                if (errorMsgBean != null) {
                    dialog.setInfoButton(getString(R.string.msg), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The one-button dialog shows the last stored error message; its ok
                            // callback does nothing beyond closing.
                            AlertDialog aDialog = AlertDialogUtil.createOneBtnDialog(
                                    getActivity(), new AlertDialogUtil.OneBtnCallBack() {

                                        @Override
                                        public void ok() {

                                        }
                                    }, getString(R.string.uploadFail), errorMsgBean.getMessageLast(),
                                    getString(R.string.sure));
                            aDialog.show();

                            dialog.dismiss();
                        }
                    });
                }
                // Only bills without a reference bill number can be recovered.
                if (TextUtils.isEmpty(bill.getRefBillNo())) {
                    dialog.setRecoverButton(getString(R.string.recoveryBill),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The header fields change in memory first and are written
                                    // only after every detail row is updated.
                                    boolean isSuccess = false;
                                    bill.setIsupLoad(false);
                                    bill.setUploading(false);
                                    bill.setStatus(0);
                                    bill.setStatusName(getString(R.string.bill));
                                    try {

                                        // Each detail row is reset to not uploaded with status 1
                                        // and detail status 6 before the header update.
                                        List<TransferDetailDtl> transferDetailDtls = transferDetailDtlDao.queryByBillNo(bill.getBillNo());
                                        for(TransferDetailDtl dtl : transferDetailDtls){
                                            dtl.setTransferUpload(0);
                                            dtl.setDetailstatus(6);
                                            dtl.setStatus(1);
                                            transferDetailDtlDao.update(dtl);
                                        }
                                        transferBeanDao.update(bill);
                                        isSuccess = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showToast(getString(R.string.recoveryFail));
                                        isSuccess = false;
                                        Logger.e("tag", "盘点确认失败：" + e.getMessage());
                                    }
                                    // A recovered bill has status 0, which no longer matches this
                                    // list's status 1 query, so it is dropped from the view.
                                    if (isSuccess) {
                                        adapter.getAllList().remove(bill);
                                        adapter.notifyDataSetChanged();
                                    }
                                    dialog.dismiss();
                                }
                            });
                }

                dialog.show();
            }
            return true;

        }
    };
    //按钮监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBtn:
                //如果全选，按钮文字显示全不选
                if (isCheckAll) {
                    checkBtn.setText("全不选");
                    isCheckAll = false;
                    for (int i = 0; i < adapter.getAllList().size(); i++) {
                        // Selection is keyed by row index 0 to size minus 1 in the adapter's map.
                        adapter.getIsSelected().put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                } else {//否则全部取消选中
                    checkBtn.setText("全选");
                    isCheckAll = true;
                    for (int i = 0; i < adapter.getAllList().size(); i++) {
                        adapter.getIsSelected().put(i, false);
                    }
                    adapter.notifyDataSetChanged();
                }

                break;
            case R.id.batch_print_barcode:
                // Only a null check list is refused here; any other list goes on to the printer.
                if(adapter.getCheckList() == null){
                    showToast(getString(R.string.please_choice_printBill));
                    return ;
                }

                    // Mode 1 prints barcodes directly, mode 2 needs delivery locations first, any
                    // other value prints by box.
                    if(transferPrintTag==1){
                        if (mPrinter == null)
                            mPrinter = new BasePrinter(context);
                        mPrinter.getPrinter(printTagChoice).batchBarcodePrint(adapter.getCheckList(), Constant.TRANSFER_BARCODE_BATCH_PRINT);

                    }else if (transferPrintTag == 2){
                       getLocationMsg(adapter.getCheckList());
                    }else {
                       getBoxMsg(adapter.getCheckList());
                    }
                break;
            // Both document prints use printDocChoice and differ only in the layout constant
            // passed.
            case R.id.batch_print_bills_horizontal://横向大
                if(adapter.getCheckList() == null){
                    showToast(getString(R.string.please_choice_printBill));
                    return ;
                }
                    if (mPrinter == null)
                        mPrinter = new BasePrinter(context);

                    mPrinter.getPrinter(printDocChoice).batchBarcodePrint(adapter.getCheckList(),Constant.TRANSFER_DOCUMENT_BATCH_HORIZONTAL_PRINT);

                break;
            case R.id.batch_print_bills_vertical://纵向大
                if(adapter.getCheckList() == null){
                    showToast(getString(R.string.please_choice_printBill));
                    return ;
                }

                if (mPrinter == null)
                    mPrinter = new BasePrinter(context);
                mPrinter.getPrinter(printDocChoice).batchBarcodePrint(adapter.getCheckList(),Constant.TRANSFER_DOCUMENT_BATCH_PRINT);

                break;

        }
    }


    /**
     * Reloads unless both the new and current keys are empty; for example, clearing "A1" to ""
     * reloads without a filter, while "" to "" does nothing.
     */
    public void search(String string) {
        if (!TextUtils.isEmpty(string) || !TextUtils.isEmpty(searchkey)) {
            searchkey = string;
            initList();
        }

    }

    @Override
    public void onResume() {
        // Checks are cleared before the reload so selections do not survive a return to this
        // screen.
        adapter.clearAllCheckList();
        initList();
        super.onResume();
        registerBoradcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs each onResume registration with one removal.
        unRegisterBoradcast();
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // Setting the listener each time points the reused receiver back at this fragment.
        if (mReceiver == null) {
            mReceiver = new LoadInventoryReceiver();
        }
        mReceiver.setListener(this);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // 注册广播
        getActivity().registerReceiver(mReceiver, myIntentFilter);
    }

    public void unRegisterBoradcast() {
        // The field is kept after unregistering so the next onResume reuses the same receiver.
        if (mReceiver != null)
            getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void loadComplete(TransferBean billDto) {
        // Ignores a null notification and one arriving after the fragment lost its activity.
        if(billDto==null){
            return;
        }
        if (getActivity() == null) {
            return;
        }
        List<TransferBean> billList = null;
        if (adapter != null) {
            billList = adapter.getAllList();
        }
        if (billList != null) {
            for (int i = 0; i < billList.size(); i++) {
                TransferBean bill = billList.get(i);
                Logger.d("billNo:" + bill.getBillNo() + "  " + billDto.getBillNo()
                        + "  flag:" + bill.isIsupLoad());
                // Reloads the first page for each listed, not-uploaded bill with the same number,
                // refreshing its upload state.
                if (!bill.isIsupLoad() && bill.getBillNo().equals(billDto.getBillNo())) {
                    start = 0;
                    pagingQuery(start,searchkey);
                }
            }
        }
    }

    /**
     * 获取发货地点信息
     * 先从网络接口获取 失败则从本地数据库查询
     * @param list
     */
    public void getLocationMsg(List<TransferBean> list){
        // With a network, the preference "isHttpsss" chooses the HTTPS or HTTP request; without
        // one, locations come straight from the local table.
        boolean isHttps;
            if(NetUtil.isNetworkAvailable(getActivity())){
                isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
                if(isHttps){//开启https
                    getLocationMsgHttps(list);
                }else {
                    getLocationMsgHttp(list);
                }
            }else {
               excutePrint(getshopLocation());
            }
    }


    /**
     * 获取发货地点信息  http方式
     * @param list
     */
    public void getLocationMsgHttp(final List<TransferBean> list){
        // The progress dialog is dismissed by the success handler or the fail callback.
        startProgressDialog();
        RequestParams requestParams = new RequestParams();
        // Builds a comma list with a trailing comma: shop-to-shop bill S1, shop-to-store bill W2
        // and a bill of another type give "S1,W2,".
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<list.size();i++){
            if(list.get(i).getBillType() == BillType.SHOP_2_SHOP || list.get(i).getBillType() == BillType.SHOP_2_SHOP_AREA){
                builder.append(list.get(i).getShopNo()+",");
            }else if(list.get(i).getBillType() == BillType.SHOP_2_STORE || list.get(i).getBillType() == BillType.SHOP_2_STORE_AREA){
                builder.append(list.get(i).getStoreNo()+",");
            }
        }
        requestParams.put("storeList",builder.toString());
        // GET to the path resolved by UrlConstants; the object response carries the location data.
        AsyncHttpUtil.get(UrlConstants.getUrl(context,"mobile_pos/bill_info/list"), requestParams, new AsyncHttpUtil.JsonHttpHandler() {
            @Override
            public void start() {

            }

            @Override
            public void finish() {

            }


            @Override
            public void success(JSONObject response) {
                handleGetLocationMsgSuccess(response,list);

            }

            @Override
            public void success(JSONArray jsonArray) {

            }



            @Override
            public void fail(Throwable error) {
                // On failure the dialog closes and printing goes ahead with locally stored
                // locations.
                dismissProgressDialog();
                excutePrint(getshopLocation());
            }
        });
    }

    /**
     * 获取发货地点信息  https方式
     * @param list
     */
    public void getLocationMsgHttps(final List<TransferBean> list){
        // Builds the same storeList parameter as the HTTP variant, sent through HttpEngine
        // instead.
        startProgressDialog();
        HashMap<String,String> requestParams = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<list.size();i++){
            if(list.get(i).getBillType() == BillType.SHOP_2_SHOP || list.get(i).getBillType() == BillType.SHOP_2_SHOP_AREA){
                builder.append(list.get(i).getShopNo()+",");
            }else if(list.get(i).getBillType() == BillType.SHOP_2_STORE || list.get(i).getBillType() == BillType.SHOP_2_STORE_AREA){
                builder.append(list.get(i).getStoreNo()+",");
            }
        }
        requestParams.put("storeList",builder.toString());

        // Both callbacks end the same way as the HTTP variant: success parses, failure uses the
        // local table.
        HttpEngine.getInstance(context).getTmsLocationMsg(requestParams, new HttpListener<JSONObject>() {
            @Override
            public void fail(String error) {
                dismissProgressDialog();
                excutePrint(getshopLocation());
            }

            @Override
            public void success(JSONObject response) {
                handleGetLocationMsgSuccess(response,list);
            }
        });
    }


    /**
     * Shared by the HTTP and HTTPS paths; produces a map from bill number to location and then
     * prints.
     */
    public void handleGetLocationMsgSuccess(JSONObject response,List<TransferBean> list){
        HashMap<String,TmsLocation> map = new HashMap<>();
        try {
            dismissProgressDialog();
            // optJSONArray gives null when "data" is missing or not an array, which goes to the
            // local lookup.
            JSONArray json = response.optJSONArray("data");
            if(json!=null && json.length()>0) {
                // Index into list of the next bill that may own a location; it moves only forward.
                int b = 0;
                for (int i = 0; i < json.length(); i++) {
                    // Each data item is converted with Gson into a TmsLocation.
                    TmsLocation tmsLocation = GsonImpl.get().toObject(json.get(i).toString(), TmsLocation.class);

                    // The i-th data item answers the i-th number of storeList, so it is keyed by
                    // the i-th bill that put a number there: bills of other types are skipped.
                    // This relies on the server returning one entry per listed number in the same
                    // order. Extra entries make list.get throw, which lands in the catch and falls
                    // back to the local lookup.
                    int type;
                    while ((type = list.get(b).getBillType()) != BillType.SHOP_2_SHOP && type != BillType.SHOP_2_SHOP_AREA
                            && type != BillType.SHOP_2_STORE && type != BillType.SHOP_2_STORE_AREA) b++;
                    // The post-increment moves past the bill just used, so the next item starts
                    // from the following bill.
                    map.put(list.get(b++).getBillNo(), tmsLocation);
                }
            }else {
                // An empty or missing data array falls back to the local table for every checked
                // bill.
                map = getshopLocation();
            }

            excutePrint(map);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or indexing failure discards the partial map and prints with local
            // locations.
            excutePrint(getshopLocation());
        }
    }


    /**
     * Prints the adapter's current check list, not the list sent to the server; map keys are bill
     * numbers, and bills without an entry are passed with none.
     */
    private void excutePrint(HashMap<String,TmsLocation> map){
        if (mPrinter == null)
            mPrinter = new BasePrinter(context);
        mPrinter.getPrinter(printTagChoice).transferPrintTms(adapter.getCheckList(),map,100001);
    }

    /** 吊牌打印 按箱号打印 **/
    private void getBoxMsg(List<TransferBean> list){
        // Maps each bill number to the box rows getBoxNo returns, as string arrays.
        HashMap<String,List<String[]>> Billmap = new HashMap<>();
        for(int i=0;i<list.size();i++){
            List<String[]> boxList = transferDetailDtlDao.getBoxNo(list.get(i).getBillNo());
            Billmap.put(list.get(i).getBillNo(),boxList);
        }
        if (mPrinter == null)
            mPrinter = new BasePrinter(context);
        // Prints the current check list with code 100004, alongside the box map built from the
        // list argument.
        mPrinter.getPrinter(printTagChoice).transferPrintBox(adapter.getCheckList(),Billmap,100004);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Deletes RFID data for the bill from both managers on a background task; nothing is reported
     * back to the UI.
     */
    private void deletedRfid(String orderNo) {
        ThreadUtils.getInstance().execuse(new Task(context) {
            @Override
            public void doInBackground() {
                TransferRfidDbManager.getInstance(context).deleteRfid(orderNo);
                RecordRfidDbManager.getInstance(context).deleteRfid(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });

    }

    /**
     * 网络连接不通顺的情况查询本地数据库 获取门店配送信息
     */
    private HashMap<String,TmsLocation> getshopLocation(){
        // Lazily created and then reused for later offline lookups.
        if(shopLocationDao == null){
            shopLocationDao = DbManager.getInstance(context).getDao(ShopLocation.class);
        }
        HashMap<String,TmsLocation> map = new HashMap<>();
        try {
            ShopLocation shopLocation = null;
            // Shop-to-shop bills look up by shopNo; every other type looks up by storeNo, and only
            // rows with status 1 count, taking the first match.
            for(TransferBean transferBean : adapter.getCheckList()){
                if(transferBean.getBillType() == BillType.SHOP_2_SHOP || transferBean.getBillType() == BillType.SHOP_2_SHOP_AREA) {
                    shopLocation = (ShopLocation) shopLocationDao.queryBuilder().where()
                        .eq("shopNo",transferBean.getShopNo()).and()
                        .eq("status",1).queryForFirst();
                    }else {
                    shopLocation = (ShopLocation) shopLocationDao.queryBuilder().where()
                            .eq("shopNo",transferBean.getStoreNo()).and()
                            .eq("status",1).queryForFirst();
                }
                // Bills with no active location row are left out of the map.
                if(shopLocation != null){
                    TmsLocation tmsLocation = new TmsLocation();
                    tmsLocation.setLocateAreaName(shopLocation.getLocateAreaName());
                    tmsLocation.setUnloadPointName(shopLocation.getUnloadPointName());
                    map.put(transferBean.getBillNo(),tmsLocation);

                }
            }
        } catch (Exception e) {
            // A query failure returns whatever entries were collected before it.
            e.printStackTrace();
        }
        return map;
    }
}
