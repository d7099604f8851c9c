/*
 * Lists the current shop's transfer bills that are waiting to be confirmed, and lets the user
 * open, delete or batch-confirm them. On resume or pull-to-refresh, initList downloads waiting
 * bills from the server first when the device is online, over HTTP or HTTPS depending on a stored
 * preference, and then reads the local database; when offline it reads the database directly.
 * Reads are paged 20 rows at a time in a background Task and appended to the list adapter. The
 * fields start, isRefresh, isInit and searchkey tell each query whether to clear the rows or the
 * selection first. Confirming a bill updates the bill and its detail rows locally, then uploads it
 * through one of four sync classes, chosen by box mode and HTTPS, and drops it from the selection
 * once the upload callback reports its bill number.
 */
package com.mibedor.bellepos.fragement.transfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.transfer.SetAddInvoiceActivity;
import com.mibedor.bellepos.activity.transfer.TransferBoxWaitActivity;
import com.mibedor.bellepos.activity.transfer.TransferWaitActivity;
import com.mibedor.bellepos.adapter.transfer.LeftTransferOneAdapter;
import com.mibedor.bellepos.adapter.transfer.LeftTransferTwoAdapter;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncTransferBoxData;
import com.mibedor.bellepos.util.sync.SyncTransferData;
import com.mibedor.bellepos.util.synchttps.SyncTransferBoxDataHttps;
import com.mibedor.bellepos.util.synchttps.SyncTransferDataHttps;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Page fragment in a view pager. It shares the list adapter, paging fields and selection state
 * across the UI thread and the background tasks it starts.
 */
public class TransferWaitFragement extends BaseViewPageFragment {

    private static final String TAG = "TransferWaitFragement";
    private Context context;
    private View v;
    private List<TransferBean> beans;
    private LeftTransferTwoAdapter showCheckboxAdapter;
    private Button confirmBtn;
    private Button addBtn;
    private Button backBtn;
    private Button tranferBtn;
    private CustomListView lv;
    private TransferBeanDao transferBeanDao;
    private LeftTransferOneAdapter notShowCheckBoxAdapter;
    /**
     * Holds the most recently created fragment. It is set in setBaseView, so getInstance returns
     * null until a view has been built.
     */
    private static volatile TransferWaitFragement instance = null;
    private CheckBox allcheckChk;
    private TextView allCheckedTv;
    /**
     * Shop number read from preferences in initData, with "" as the default. Every page query
     * filters on it.
     */
    private String shopNoFrom;
    /**
     * When true, tapping a row opens its detail screen. When false, tapping toggles the row's
     * checkbox instead.
     */
    private Boolean flag = true;
    private int start = 0;//分页查询的起始位置，从0开始
    /**
     * Tells pagingQuery to clear the adapter's rows before appending the new page. A refresh sets
     * it to true; load-more sets it to false.
     */
    private boolean isRefresh = false;
    /**
     * Tells pagingQuery to clear the adapter's checked-bill selection. Only the no-argument
     * search() sets it to true.
     */
    private boolean isInit = false;
    /**
     * Keyword that load-more uses, so later pages keep the same filter as the first page.
     */
    public String searchkey;
    /**
     * Last keyword passed to search(String). The no-argument search() reuses it, so a refresh
     * keeps the current filter; it stays null until a keyword search runs.
     */
    private String keyword;

    /**
     * Returns null if no view has been created yet.
     */
    public static TransferWaitFragement getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        // Publishes this fragment for getInstance before the view exists.
        instance = this;
        context = getActivity();
        // Inflates with a null parent, so the layout's root layout parameters are not applied to
        // any container.
        return LayoutInflater.from(context).inflate(R.layout.fragement_transferwait, null);
    }

    @Override
    protected void initView() {
        allcheckChk = (CheckBox) baseView.findViewById(R.id.allcheckChk);
        lv = (CustomListView) baseView.findViewById(R.id.lv);
        addBtn = (Button) baseView.findViewById(R.id.addBtn);
        confirmBtn = (Button) baseView.findViewById(R.id.comfirmBtn);
        v = (View) baseView.findViewById(R.id.goodsinto_line11_ref);
        backBtn = (Button) baseView.findViewById(R.id.backBtn);
        tranferBtn = (Button) baseView.findViewById(R.id.tranferBtn);
        allCheckedTv = (TextView) baseView.findViewById(R.id.allCheckedTv);
        transferBeanDao = TransferBeanDao.getInstance(context);
        // The list starts empty and uses the adapter's mode 1. Rows arrive later through
        // pagingQuery and add2Bottom.
        notShowCheckBoxAdapter = new LeftTransferOneAdapter(context, new ArrayList<TransferBean>(), 1);
        lv.setAdapter(notShowCheckBoxAdapter);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(pLoadMoreListener);
        lv.setOnItemLongClickListener(onItemLongClickListener);
        addBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        tranferBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        allcheckChk.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Runs separately from initView. shopNoFrom must be set before the first page query, or that
     * query filters on null.
     */
    @Override
    public void initData() {
        shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    /**
     * Whether the server download succeeds or fails, both network branches end in search(). The
     * list is therefore always filled from the local database.
     */
    private void initList() {
        //检查网络，有网络时判断是https还是http
        if(NetUtil.isNetworkConnected(context)){
            //是否https的判断
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            if(isHttps){
                syncTransferDataInitHttps();
            }else{
                syncTransferDataInitHttp();
            }
        }else{
            //不然，直接查询本地数据库
            search();
        }

    }
    //http客户端初始化数据
    void syncTransferDataInitHttp(){
        // The callback can arrive after the fragment is detached. The getActivity check then skips
        // the UI update, and search() is posted to the UI thread because it touches the adapter.
        final SyncTransferData syncTransferData = new SyncTransferData(context, new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                Logger.i(TAG, "descTrans", desc);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search();
                        }
                    });
                }
            }
        });
        // Starts the download of waiting bills. The list is reloaded only when the callback fires.
        syncTransferData.downLoadBillWaitTransferZD();
    }
    //https客户端初始化数据
    void syncTransferDataInitHttps(){
        final SyncTransferDataHttps syncTransferData = new SyncTransferDataHttps(context, new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                Logger.i(TAG, "descTrans", desc);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search();
                        }
                    });
                }
            }
        });
        syncTransferData.downLoadBillWaitTransferZD();
    }


    /**
     * Restarts paging at offset 0 with the stored keyword. It also marks the query as init, so the
     * current selection is cleared along with the rows.
     */
    private void search() {
        start = 0;
        searchkey = keyword;
        if (transferBeanDao == null) {
            transferBeanDao = new TransferBeanDao(context);
        }
        isInit = true;
        isRefresh = true;
        pagingQuery(start, keyword);
    }

    /**
     * Marks every row loaded so far, not just the last page. The flag is set on the bean and in
     * the adapter's checked-bill set, which is what the confirm button reads.
     */
    private void setcheck(boolean ischeck) {
        for (TransferBean bean : notShowCheckBoxAdapter.getAllList()) {
            bean.setChecked(ischeck);
            notShowCheckBoxAdapter.setCheckBill(bean, ischeck);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                gotoExistActivity(SetAddInvoiceActivity.class);
                break;
            case R.id.backBtn:
                hideGoodIntoLineRef();
                break;
            // Batch confirm reads the adapter's checked-bill set rather than the beans' flags. An
            // empty set shows a prompt instead of the dialog.
            case R.id.comfirmBtn:
                if (notShowCheckBoxAdapter != null) {
                    List<TransferBean> beans = notShowCheckBoxAdapter.getCheckList();
                    if (beans != null && beans.size() > 0) {
                        showConfirmDialog(beans);
                    } else {
                        ToastUtil.toastL(getActivity(),getString(R.string.please_choice_batch_confirm_bill));
                    }
                } else {
                    ToastUtil.toastL(getActivity(),getString(R.string.please_choice_batch_confirm_bill));
                }
                break;
            // Any SQLException from updating bills is only printed, so a failure part way through
            // leaves the earlier bills updated.
            case R.id.tranferBtn:
                try {
                    confirmTransfer();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reloads the list, then hides the panel v and shows the add button again. It also resets flag
     * so row taps open details once more.
     */
    private void hideGoodIntoLineRef() {
        initList();
        v.setVisibility(View.GONE);
        addBtn.setVisibility(View.VISIBLE);
        lv.setFocusable(true);
        flag = true;
    }

    /**
     * Sets status 1 on each checked bean in the last loaded page and writes it to the database.
     * Unchecked beans are left alone, and nothing happens before the first page has loaded.
     */
    private void confirmTransfer() throws SQLException {
        if (beans == null) {
            return;
        }
        for (TransferBean b : beans) {
            if (b.isChecked()) {
                b.setStatus(1);
                b.setChecked(true);
                transferBeanDao.update(b);
            }
        }
    }

    /**
     * Clears only the adapter's checked-bill set; the rows stay. Public, so other screens can
     * reset the selection.
     */
    public void removeCheck() {
        if (notShowCheckBoxAdapter != null) {
            notShowCheckBoxAdapter.clearBill();
            notShowCheckBoxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Like search(), this restarts paging at offset 0. Unlike search(), it leaves isInit false,
     * so the current selection survives.
     */
    public void search(String keyBord) {
        // Stored in both fields: load-more reads searchkey, and a later no-argument search() reads
        // keyword.
        searchkey = keyBord;
        keyword = keyBord;
        if (transferBeanDao == null) {
            transferBeanDao = new TransferBeanDao(context);
        }
        isRefresh = true;
        isInit = false;
        start = 0;
        pagingQuery(start, keyBord);
    }

    private CustomListView.OnLoadMoreListener pLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Moves the offset forward by one page of 20. For example, the first load-more reads
            // rows 20–39 and the second reads 40–59. isRefresh false keeps the rows already shown.
            start = start + 20;
            isRefresh = false;
            isInit = false;
            pagingQuery(start, searchkey);
        }
    };

    /**
     * The start parameter hides the field of the same name, so the task queries the offset it was
     * given even if the field changes before the task runs.
     */
    private void pagingQuery(final int start, final String keyBord) {
        // Copies the flags at call time. A later search or load-more can change the fields while
        // this task is still pending.
        final boolean refresh = isRefresh;
        final boolean init = isInit;
        ThreadUtils.getInstance().execuse(new Task(context) {
            private List<TransferBean> page;

            @Override
            public void doInBackground() {
                // Each page query replaces beans, so beans holds only the most recent page (up to
                // 20 rows from offset start), not everything shown. confirmTransfer acts only on
                // that page.
                page = transferBeanDao.pageQueryByKeyBordAndStatusTwo(keyBord, Constant.BILL_TRANSFER_NOT_SURE, Constant.BILL_TRANSFER_WAIT_DELIVER, start, shopNoFrom);
                // Hands control to doInUI with code 100 once the page has been read.
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object src, Integer transfer) {
                switch (transfer) {
                    case 100:
                        beans = page;
                        // On a refresh, the old rows are cleared before the new page is appended,
                        // so the list then shows only the first page.
                        if (refresh && !ListUtils.isEmpty(notShowCheckBoxAdapter.getAllList()) && notShowCheckBoxAdapter != null) {
                            notShowCheckBoxAdapter.clearAllList();
                        }
                        // Only a no-argument search() clears the selection. A keyword search or
                        // load-more keeps the bills already checked.
                        if (init && notShowCheckBoxAdapter != null) {
                            notShowCheckBoxAdapter.clearBill();
                        }
                        if (!ListUtils.isEmpty(beans)) {
                            try {
                                // Appends the page at the bottom. Any exception from the adapter
                                // is printed, and the footer logic still runs.
                                notShowCheckBoxAdapter.add2Bottom(beans);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The footer for loading more appears only when the page just loaded
                            // was full, that is 20 rows.
                            if (beans.size() >= 20) {
                                // For example, a page of 20 rows shows the footer, while 13 rows
                                // means the end was reached, so the footer is hidden.
                                lv.showFooterView();
                            } else {
                                lv.hideFooterView();
                            }
                        } else {
                            lv.hideFooterView();
                        }
                        // Both completions are called because the same result can answer either a
                        // pull-to-refresh or a load-more.
                        lv.onRefreshComplete();
                        lv.onLoadMoreComplete();
                        break;
                    case 101:
                        ToastUtil.toasts(context, src.toString());
                        break;
                }
            }

            @Override
            public void onErray(Object src, Integer transfer) {
                showToast(src.toString());
            }
        });
    }

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Empties the rows at once. initList then refills them, either after the server
            // download or straight from the database.
            notShowCheckBoxAdapter.clearAllList();
            initList();
        }
    };
    /**
     * Does nothing until a page has loaded and beans is set. The label switches between select-all
     * and select-none to match the box.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (beans != null) {
                if (isChecked) {
                    allCheckedTv.setText("全不选");
                    setcheck(true);
                    notShowCheckBoxAdapter.notifyDataSetChanged();
                } else {
                    allCheckedTv.setText("全选");
                    setcheck(false);
                    notShowCheckBoxAdapter.notifyDataSetChanged();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Logger.i(TAG, "----单击事件----");

            // Positions from the list are one higher than adapter rows. For example, tapping the
            // first bill gives i = 1, which reads adapter item 0.
            if (flag) {
                // Box-mode shops open the box screen, and other shops open the standard screen.
                // Both receive the bill as the Serializable extra "transferBean".
                if(BoxNoUtil.isBoxModeShop(getActivity())){
                    //箱模式
                    Intent intent = new Intent(context, TransferBoxWaitActivity.class);
                    intent.putExtra("transferBean", (Serializable) notShowCheckBoxAdapter.getItem(i-1));
                    startActivity(intent);
                }else{
                    //传统模式
                    Intent intent = new Intent(context, TransferWaitActivity.class);
                    intent.putExtra("transferBean", (Serializable) notShowCheckBoxAdapter.getItem(i-1));
                    startActivity(intent);
                }
            } else {
                // In selection mode, the tap toggles the checkbox held in the row's view holder
                // and copies its new state onto the bean.
                LeftTransferTwoAdapter.ViewHolder holder = (LeftTransferTwoAdapter.ViewHolder) view.getTag();
                holder.goodsinto_checkBox.toggle();
                Boolean isChecked = holder.goodsinto_checkBox.isChecked();
                notShowCheckBoxAdapter.getItem(i-1).setChecked(isChecked);
                showCheckboxAdapter.notifyDataSetChanged();
            }
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true at the end consumes the long press, so a normal item click does not
            // also fire for the same touch.
            final TransferBean bill = (TransferBean) lv.getAdapter().getItem(position);
            if (bill != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.operationHint));
                builder.setMessage(getString(R.string.isDeleteNo));
                builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion order: the bill row, then the adapter's row and selection, then
                        // every detail row with the same billNo, then RFID records in the
                        // background. If the detail delete throws, the RFID records are left in
                        // place.
                        transferBeanDao.delete(bill);
                        notShowCheckBoxAdapter.getAllList().remove(bill);
                        notShowCheckBoxAdapter.removeBill(bill);
                        notShowCheckBoxAdapter.notifyDataSetChanged();
                        Dao transferDetailDtls = DbManager.getInstance(getActivity()).getDao(TransferDetailDtl.class);
                        try {
                            DeleteBuilder<TransferDetailDtl, String> tDeleteBuilder = transferDetailDtls.deleteBuilder();
                            tDeleteBuilder.where().eq("billNo", bill.getBillNo());
                            tDeleteBuilder.delete();
                            //------------删除数据库中关于此数据的RFID记录---------------
                            deletedRfid(bill.getBillNo());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.create().show();
            }
            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        initList();
    }

    //删除数据库中关于此数据的RFID记录
    private void deletedRfid(final String orderNo) {
        ThreadUtils.getInstance().execuse(new Task(context) {
            @Override
            public void doInBackground() {
                //------------删除数据库中关于此数据的RFID记录---------------
                TransferRfidDbManager.getInstance(context).deleteRfid(orderNo);
                RecordRfidDbManager.getInstance(context).deleteRfid(orderNo);
            }

            @Override
            public void doInUI(Object src, Integer transfer) {
            }
        });
    }

    /**
     * Time of the last accepted confirm tap. A second tap less than 1500 ms later is ignored; for
     * example, taps at 0 ms and 1000 ms confirm only once.
     */
    private long mConfirmDialogClickTime = 0;

    /**
     * Asks the user before the batch confirm runs. The list passed in is the adapter's
     * checked-bill set taken when the button was pressed.
     */
    private void showConfirmDialog(final List<TransferBean> beanList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.operationHint));
        builder.setMessage(getString(R.string.isOrno_batch_confirm));
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if (System.currentTimeMillis() - mConfirmDialogClickTime > 1500) {
                    mConfirmDialogClickTime = System.currentTimeMillis();
                    // Each bill gets its own background task. The 50 ms sleep between submissions
                    // runs on the UI thread, so 10 bills block it for about 500 ms.
                    for (int i = 0; i < beanList.size(); i++) {
                        confirmDeliceryDetailReturn(beanList.get(i));
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    /**
     * Confirms one bill. Detail rows are marked sent and their quantities summed, the bill's
     * status and confirm time are written, and then the bill is uploaded if the device is online.
     */
    private void confirmDeliceryDetailReturn(final TransferBean transferBean) {
        Logger.i(TAG, "确认转货操作");
        ThreadUtils.getInstance().execuse(new Task(getActivity()) {
            // Sum of sendOutQty over the detail rows that remain after rows with a zero quantity
            // are removed.
            int sendoutQtys = 0;

            @Override
            public void onstart() {
                super.onstart();
                // Each bill's task opens the progress dialog. The upload callback, the offline
                // branch or the error branch closes it.
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                Logger.i(TAG, "doInBackground()");
                TransferDetailDtlDao transferDetailDtlDao = new TransferDetailDtlDao(getActivity());
                List<TransferDetailDtl> transferDetailDtls = transferDetailDtlDao.queryByBillNo(transferBean.getBillNo());
                // A bill with no detail rows posts code 101 with a message and returns. Neither
                // the bill nor its details are changed.
                if (!ListUtils.isEmpty(transferDetailDtls)) {
                    Boolean isSendNull = checkDetailIsNull(transferDetailDtls);
                    // Rows with a zero quantity were just deleted, so the list is read again;
                    // otherwise the loop below would re-save them.
                    if (isSendNull) {
                        transferDetailDtls = transferDetailDtlDao.queryByBillNo(transferBean.getBillNo());
                    }
                } else {
                    transfer(getString(R.string.transfer_detail_null_add), 101);
                    return;
                }
                // For example, rows with quantities 3 and 5 both get status 1 and detailstatus 4,
                // and the bill's sendOutQtys becomes 8.
                for (TransferDetailDtl transferDetailDtl : transferDetailDtls) {
                    transferDetailDtl.setStatus(1);
                    transferDetailDtl.setDetailstatus(4);
                    sendoutQtys += transferDetailDtl.getSendOutQty();
                    transferDetailDtlDao.createOrUpdate(transferDetailDtl);
                }
                transferBean.setStatus(1);
                transferBean.setStatusName(getString(R.string.transfer_sen_no_take));
                transferBean.setChecked(false);
                // Marked as not uploaded before any upload is tried. An offline confirm therefore
                // stays flagged this way in the database.
                transferBean.setIsupLoad(false);
                transferBean.setSendOutQtys(sendoutQtys);
                transferBean.setFromPc(false);
                // Only an empty reference number becomes null; a non-empty one is kept as it is.
                if ((transferBean.getRefBillNo() != null) && (transferBean.getRefBillNo().equals(""))) {
                    transferBean.setRefBillNo(null);
                }
                // Stores the confirm time as text in the yyyy-MM-dd HH:mm:ss pattern.
                transferBean.setSendOutConfirmDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                transferBeanDao.update(transferBean);
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object src, Integer transfer) {
                // Code 100 means the local update finished. Online, the upload path is chosen by
                // box mode first and HTTPS second. Offline, the dialog closes at once and the bill
                // leaves the selection.
                if (transfer == 100) {
                    if (NetUtil.isNetworkConnected(getActivity())) {
                        //箱模式,兼容传统模式和箱模式上传
                        if(BoxNoUtil.isBoxModeShop(context)){
                            //箱模式，判断https
                            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
                            if(isHttps){
                                syncTransferBoxDataHttps(transferBean);
                            }else{
                                syncTransferBoxDataHttp(transferBean);
                            }
                        }else{
                            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
                            if(isHttps){
                                //传统模式，用https上传
                                syncTransferDataHttps(transferBean);
                            }else{
                                //传统模式，用http上传
                                syncTransferDataHttp(transferBean);
                            }
                        }

                    } else {
                        dismissProgressDialog();
                        if (notShowCheckBoxAdapter != null) {
                            notShowCheckBoxAdapter.removeBill(transferBean);
                        }
                    }
                } else if (transfer == 101) {
                    // Code 101 carries the missing-details message.
                    showToast(src.toString());
                    dismissProgressDialog();
                }
            }

            @Override
            public void finish() {
                super.finish();
            }
        });
    }

    private void makeRfidConfirm(String billNo) {
        TransferRfidDbManager.getInstance(context).makeDtoToConfirm(billNo);
    }

    //箱模式，用http上传单据明细
    void syncTransferBoxDataHttp(final TransferBean transferBean){
        final SyncTransferBoxData syncTransferBoxData = new SyncTransferBoxData(getActivity(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                if (key.equals(transferBean.getBillNo())) {
                    dismissProgressDialog();
                    if (notShowCheckBoxAdapter != null) {
                        notShowCheckBoxAdapter.removeBill(transferBean);
                    }
                }
            }
        });
        syncTransferBoxData.upBillWaitTransferDetail(transferBean.getBillNo());
    }
    //箱模式，用https上传单据明细
    void syncTransferBoxDataHttps(final TransferBean transferBean){
        final SyncTransferBoxDataHttps syncTransferBoxData = new SyncTransferBoxDataHttps(getActivity(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                if (key.equals(transferBean.getBillNo())) {
                    dismissProgressDialog();
                    if (notShowCheckBoxAdapter != null) {
                        notShowCheckBoxAdapter.removeBill(transferBean);
                    }
                }
            }
        });
        syncTransferBoxData.upBillWaitTransferDetail(transferBean.getBillNo());
    }

    //传统模式，用http上传单据明细
    void syncTransferDataHttp(final TransferBean transferBean){
        final SyncTransferData syncTransferData = new SyncTransferData(getActivity(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                if (key.equals(transferBean.getBillNo())) {
                    dismissProgressDialog();
                    if (notShowCheckBoxAdapter != null) {
                        notShowCheckBoxAdapter.removeBill(transferBean);
                    }
                }
            }
        });
        syncTransferData.upBillWaitTransferDetail(transferBean.getBillNo());
    }
    //传统模式，用https上传单据明细
    void syncTransferDataHttps(final TransferBean transferBean){
        final SyncTransferDataHttps syncTransferData = new SyncTransferDataHttps(getActivity(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                if (key.equals(transferBean.getBillNo())) {
                    dismissProgressDialog();
                    if (notShowCheckBoxAdapter != null) {
                        notShowCheckBoxAdapter.removeBill(transferBean);
                    }
                }
            }
        });
        syncTransferData.upBillWaitTransferDetail(transferBean.getBillNo());
    }

    /**
     * Deletes each detail row whose sendOutQty is 0, one id at a time. Returns true if any row was
     * deleted, which tells the caller to read the rows again.
     */
    private Boolean checkDetailIsNull(List<TransferDetailDtl> transferDetailDtls) {
        Boolean isExistZeroSendOutQty = false;
        TransferDetailDtlDao transferDetailDtlDao = new TransferDetailDtlDao(getActivity());
        for (TransferDetailDtl transferDetailDtl:transferDetailDtls){
            if(transferDetailDtl.getSendOutQty() == 0){
                isExistZeroSendOutQty = true;
                transferDetailDtlDao.delteById(transferDetailDtl.getId());
            }
        }
        return isExistZeroSendOutQty;
    }
}
