/*
 * Shows the current shop's delivery bills that still await receipt, with paging, keyword and brand
 * filters, barcode lookup, deletion and a receipt confirmation. initList resets the page offset
 * and marks the next load as a refresh, then calls pagingQuery. pagingQuery runs the DAO query on
 * a background Task and, on the UI thread, clears the adapter for a refresh or appends for
 * load-more. resultListener instead replaces the adapter content with a scan result. The flag
 * field gates item clicks and long-clicks, and the static instance is set in setBaseView and
 * onResume and cleared in onDestroy.
 */
package com.mibedor.bellepos.fragement.takedelivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.takedelivery.BatchChaosDeliveryActivity;
import com.mibedor.bellepos.activity.takedelivery.BatchDeliveryActivty;
import com.mibedor.bellepos.activity.takedelivery.BatchDeliveryBoxActivity;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryWaitActivity;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryWaitBoxActivity;
import com.mibedor.bellepos.adapter.takedelivery.DeliveryNoCheckAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class TakeDeliveryWaitFragment extends BaseViewPageFragment {

    private static final String TAG = "TakeDeliveryWaitFragment";

    /**
     * Bound to the tranferBtn view; click routes it to confirmDelivery.
     */
    private Button receiptTemplateBtn;		//回传单
    private Button batchDeliveryBtn;		// 批量收货按钮
    private Button batchBoxDeliveryBtn;		//批量箱收货按钮
    private Button batchChaosBtn;          //批量交货(多关联批发单)
    private Button back_normal;				//返回按钮


    /**
     * A pull-to-refresh list whose item positions are offset by one from adapter indexes, so the
     * listeners subtract one before calling getItem.
     */
    private CustomListView listView;       //待收货列表
    private DeliveryNoCheckAdapter noCheckAdapter;    //待收货适配器
    /**
     * Panel hidden by hideGoodIntoLineRef, which also sets flag back to true.
     */
    private View goodsinto_line11_ref;     //批量移除收货

    /**
     * Checked by both item listeners: while false, a click only shows the batch toast and a long
     * press is not handled.
     */
    private Boolean flag = true;         //列表条目是否可操作

    /**
     * Every query overwrites this field with its own result: one page from pagingQuery, or the
     * scan result from resultListener. confirmDelivery reads the adapter instead, so it sees
     * every row the adapter holds.
     */
    private List<BillDeliveryWaitList> billDeliveryWaitLists;

    private Context context;

    // 当前门店
    private String shopNo;

    private BillDeliveryWaitListDao billDeliveryWaitListDao;

    /**
     * The field holds the fragment whose view was built most recently, until that fragment is
     * destroyed. It stays null until setBaseView has run.
     */
    private static volatile TakeDeliveryWaitFragment instance = null;
    /**
     * Brand filter set by searchBrand; null or empty is passed through unchanged to the DAO query.
     */
    private String brandName;

    public static TakeDeliveryWaitFragment getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        instance = this;
        // Stored once here and used for DAOs, preferences, tasks and intents throughout the
        // fragment.
        context = getActivity();
        initDao();
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragement_takedeliverywait, null);
    }

    private void initDao() {
        billDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(context);
    }

    @Override
    protected void initView() {
        listView = (CustomListView) baseView.findViewById(R.id.lv);
        this.goodsinto_line11_ref = baseView.findViewById(R.id.goodsinto_line11_ref);
        this.receiptTemplateBtn = (Button) baseView.findViewById(R.id.tranferBtn);
        this.batchBoxDeliveryBtn = (Button) baseView.findViewById(R.id.batchBoxDeliveryBtn);
        this.batchChaosBtn = (Button) baseView.findViewById(R.id.batchChaosDeliveryBtn);
        this.back_normal = (Button) baseView.findViewById(R.id.backBtn);
        this.batchDeliveryBtn = (Button) baseView.findViewById(R.id.batchDeliveryBtn);
        batchDeliveryBtn.setOnClickListener(this);
        receiptTemplateBtn.setOnClickListener(this);
        batchBoxDeliveryBtn.setOnClickListener(this);
        batchChaosBtn.setOnClickListener(this);
        back_normal.setOnClickListener(this);

        noCheckAdapter = new DeliveryNoCheckAdapter(context, new ArrayList<BillDeliveryWaitList>());
        listView.setAdapter(noCheckAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);

        //设置箱收货是否显示
        if (!BoxNoUtil.isBoxModeShop(context)) {
            // Box receipt is offered only to shops in box mode; the batch chaos button is shown
            // only when the preference equals 1.
            baseView.findViewById(R.id.batchBoxDeliveryBtn).setVisibility(View.GONE);
        }
        //设置交货单是否显示
        if(PreferenceUtils.getPrefInt(context,"is_open_chaos_takedelivery",0)==1){
            batchChaosBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    /**
     * 列表的初始化
     */
    private void initList() {
        // Every full reload restarts at offset 0, so a load-more after it asks for offset 20.
        start = 0;
        /** 从服务器获取待交货清单 */
        if (NetUtil.isNetworkConnected(context)) {
            // The callback only logs the result, and pagingQuery below runs right after
            // downloadBillDeliver returns without waiting for it; without a connection only local
            // rows are queried.
            SyncDeliveryData syncDeliveryData = new SyncDeliveryData(context, new SyncDataCallback() {
                @Override
                public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                    Logger.i(TAG, "desc", desc);
                }
            });
            syncDeliveryData.downloadBillDeliver();
        }
        // Cleared up front so stale rows disappear before the new query; pagingQuery clears again
        // when its result arrives.
        if (noCheckAdapter != null && !ListUtils.isEmpty(noCheckAdapter.getAllList())) {
            noCheckAdapter.clearAllList();
        }
        // Read by pagingQuery when it is called, making this query replace the list instead of
        // appending to it.
        isRefresh = true;

        pagingQuery(start, searchKey, brandName);
    }

    /**
     * 扫条码做查询
     */
    public void resultListener(final String barcode) {
        ThreadUtils.getInstance().execuse(new Task(context){
            private List<BillDeliveryWaitList> scanned;

            @Override
            public void doInBackground() {
                // A scanned value is first treated as a box number; when no bill matches it, the
                // trimmed text itself is used as the bill number.
                String No = barcode.trim();
                String BillNo = billDeliveryWaitListDao.queryByBoxNo(No);
                if (TextUtils.isEmpty(BillNo)) {
                    scanned = billDeliveryWaitListDao.queryByBillNoAndStatus1(No, Constant.BILL_DELIVERY_NOT_RECEIVER, Constant.BILL_DELIVERY_RECEIVERED);
                } else {
                    scanned = billDeliveryWaitListDao.queryByBillNoAndStatus1(BillNo, Constant.BILL_DELIVERY_NOT_RECEIVER, Constant.BILL_DELIVERY_RECEIVERED);
                }

                // The code 100 is what doInUI checks before applying the result.
                transfer("成功",100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
              if(what == 100){
                  // The scan result replaces the adapter content rather than being appended, and
                  // the footer is hidden because the result is not paged.
                  billDeliveryWaitLists = scanned;
                  noCheckAdapter.updateListView(billDeliveryWaitLists);
                  listView.hideFooterView();
              }
            }

            @Override
            public void onErray(Object obj, Integer what) {
               if(obj!=null){
                   TakeDeliveryWaitFragment.this.showToast(obj.toString());
               }
            }

        });

    }

    /**
     * 清除相关约束的rfid扫描记录
     *
     * @param orderNo 单号
     */
    private void deletedRfid(final String orderNo) {
        // Both RFID stores are cleared off the UI thread; nothing needs updating on the UI
        // afterwards.
        ThreadUtils.getInstance().execuse(new Task(context){

            @Override
            public void doInBackground() {
                TakeDeliveryRfidDbManager.getInstance(context).deleteRfid(orderNo);
                RecordRfidDbManager.getInstance(context).deleteRfid(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }

        });

    }

    /**
     * listview的条目长按监听：删除单据
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 1 maps to adapter item 0, following the offset of the list view.
            final BillDeliveryWaitList billDeliveryWaitList = noCheckAdapter.getItem(position
                    - 1);

            // Batch bills cannot be deleted from here; returning true below marks the long press
            // as handled, while false leaves it unhandled.
            if (flag && !billDeliveryWaitList.isBatch()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.operationHint));
                builder.setMessage(getString(R.string.isDeleteNo));
                builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除明细中的数据
                        BillDeliveryDtlDao.getInstance(context).DeleteByBillNo(billDeliveryWaitList.getBillNo());
                        billDeliveryWaitListDao.getInstance(context).deleteByBillNo(billDeliveryWaitList);
                        noCheckAdapter.getAllList().remove(billDeliveryWaitList);
                        noCheckAdapter.notifyDataSetChanged();
                        //清除操作单号关联的扫描rfid
                        deletedRfid(billDeliveryWaitList.getBillNo());
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                return true;
            }

            return false;
        }
    };

    /**
     * listview的条目刷新监听
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-down refresh reloads from the first page, repeating the server download when
            // online.
            initList();
        }
    };

    /**
     * listview的加载更多监听
     */
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Each load-more advances by one page of 20 rows: 0, 20, 40 and so on, and appends
            // because isRefresh is false.
            start += 20;
            isRefresh = false;
            pagingQuery(start, searchKey, brandName);
        }
    };

    /**
     * initList sets this to 0 before each first-page query, so the initial value matters only if
     * load-more runs before initList.
     */
    private int start = 20;

    /**
     * listview条目点击监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            BillDeliveryWaitList billDeliveryWaitList = noCheckAdapter.getItem(index - 1);
            // Only plain bills open a detail screen; batch and chaos bills get a toast instead.
            if (flag && !billDeliveryWaitList.isBatch() && !billDeliveryWaitList.isChaos()) {
                Intent intent = new Intent();

                // Box-mode shops get the box detail screen; the bill object travels as an intent
                // extra with the button flag set to true.
                if(BoxNoUtil.isBoxModeShop(context)){
                    intent.setClass(context, TakeDeliveryWaitBoxActivity.class);
                }else{
                    intent.setClass(context, TakeDeliveryWaitActivity.class);
                }
                intent.putExtra("billdeliverywaitlist", billDeliveryWaitList);
                intent.putExtra("buttonvisible", true);
                startActivity(intent);
            } else {
                showToast(getString(R.string.TakeDelivery_BatchNoOperation));
            }
        }
    };

    /**返回按钮调用：隐藏批量移除收货布局*/
    private void hideGoodIntoLineRef() {
        //将焦点给ListView，恢复条目可操作
        goodsinto_line11_ref.setVisibility(View.GONE);
        // Returns focus to the list and re-enables the item listeners.
        listView.setFocusable(true);
        flag = true;
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.batchDeliveryBtn:// 批量收货
                gotoExistActivity(BatchDeliveryActivty.class);
                break;
            case R.id.batchBoxDeliveryBtn:// 批量箱收货
                gotoExistActivity(BatchDeliveryBoxActivity.class);
                break;
            case R.id.tranferBtn:// 确认交货
                confirmDelivery();
                break;
            case R.id.backBtn:// 返回按钮
                // The list is reloaded before the panel is hidden and items become operable again.
                initList();
                hideGoodIntoLineRef();
                break;
            case R.id.batchChaosDeliveryBtn://批量交货
                gotoExistActivity(BatchChaosDeliveryActivity.class);
                break;
            default:
                break;
        }

    }

    //筛选 或者 搜索使用
    public String searchKey;
    /**
     * 根据关键字查询
     */
    public void search(String key) {
        // A key of 1 to 3 characters is ignored and keeps the previous filter and list; an empty
        // or null key clears the filter, and 4 or more characters applies it.
        if(TextUtils.isEmpty(key) ||  key.length() >= 4){
            this.searchKey = key;
            initList();
        }
    }
    /**
     * 根据品牌查询
     */
    public void searchBrand(String brand) {
        // Any value, including null, is accepted and triggers a full reload.
        this.brandName = brand;
        initList();
    }
    /**
     * Set true by initList and false by onLoadMore.
     */
    private boolean isRefresh = false;
    /**
     * 分页查询
     * @param start
     * @param keyword
     * @param brandName
     */
    private void pagingQuery(final int start, final String keyword, final String brandName) {
        Logger.i(TAG,"start",start+"");
        // Captured when the query is started, so a later change to isRefresh cannot alter how this
        // pending result is applied.
        final boolean refresh = isRefresh;
        ThreadUtils.getInstance().execuse(new Task(context){
            private List<BillDeliveryWaitList> queried;

            @Override
            public void doInBackground() {
                // 加载待收货的数据
                queried = billDeliveryWaitListDao.pagingQueryAndBoxNo(Constant.BILL_DELIVERY_NOT_RECEIVER, Constant.BILL_DELIVERY_RECEIVERED, start,
                        keyword, shopNo,brandName);
                transfer("db",100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if(what == 100) {
                    // Holds only this page; the adapter keeps the accumulated rows.
                    billDeliveryWaitLists = queried;
                    if (refresh) {
                        if (!ListUtils.isEmpty(noCheckAdapter.getAllList())) {
                            noCheckAdapter.clearAllList();
                        }
                    }
                    if (!ListUtils.isEmpty(billDeliveryWaitLists)) {
                        noCheckAdapter.add2Bottom(billDeliveryWaitLists);
                        // The footer is shown only when a full page of 20 came back, since that is
                        // the only case where more rows may follow. An empty result hides it.
                        if(billDeliveryWaitLists.size() >= 20){
                            listView.showFooterView();
                        }else{
                            listView.hideFooterView();
                        }
                    }else{
                        listView.hideFooterView();
                    }
                    // Both complete calls run for every result, ending whichever of refresh or
                    // load-more started the query.
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }else if(what == 101){
                    // Code 101 is handled here by toasting its message; errors raised by the task
                    // arrive in onErray.
                    ToastUtil.toasts(context,obj.toString());
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
              TakeDeliveryWaitFragment.this.showToast(obj.toString());
            }

        });

    }

    /** 确认交货 */
    private void confirmDelivery() {
        // Walks every row held by the adapter, across all loaded pages, and saves the checked ones
        // as received on the calling thread.
        if (noCheckAdapter != null && !ListUtils.isEmpty(noCheckAdapter.getAllList())) {
            // 将选中单据的状态改为2并保存
            for (Object item : noCheckAdapter.getAllList()) {
                BillDeliveryWaitList billDeliveryWaitList = (BillDeliveryWaitList) item;
                if (billDeliveryWaitList.isChecked()) {
                    billDeliveryWaitList.setStatus(Constant.BILL_DELIVERY_RECEIVERED);
                    // The visible list is not reloaded here; as the queries select both statuses,
                    // updated bills stay listed after the next reload.
                    billDeliveryWaitListDao.update(billDeliveryWaitList);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from a detail or batch screen shows fresh data from
        // the first page.
        initList();
        super.onResume();
        // A page the pager removed and added again is published anew, as onDestroy cleared it.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared only when it still points at this fragment, so a newer fragment published in the
        // meantime is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


}
