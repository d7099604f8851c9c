/*
 * Shows the current shop's pending return bills in pages of 20 from the local database, and lets
 * the user open, select, delete and confirm them. On each resume or pull-to-refresh, initList
 * first downloads the bill list over HTTP or HTTPS when a network is present and then calls
 * search; offline it calls search at once. search resets paging, and pagingQuery loads a page on a
 * background task and appends it to the adapter on the UI thread. Confirming a bill saves its
 * detail rows and header as confirmed, then uploads it and drops it from the list when the upload
 * callback names that bill. The fields start, isRefresh and isInit are set by each caller just
 * before pagingQuery reads them.
 */
package com.mibedor.bellepos.fragement.returngoods;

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
import com.mibedor.bellepos.activity.returngoods.ReturnGoodsWaitActivity;
import com.mibedor.bellepos.activity.returngoods.SetAddReturnGoodsActivity;
import com.mibedor.bellepos.adapter.returngoods.LeftReturnOneAdapter;
import com.mibedor.bellepos.adapter.returngoods.LeftReturnTwoAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryReturnData;
import com.mibedor.bellepos.util.synchttps.SyncDeliveryReturnDataHttps;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReturnGoodsWaitFragement extends BaseViewPageFragment implements View.OnClickListener {
    private static final String TAG = "ReturnGoodsWaitFragement";
    /**
     * Set in setBaseView, so getInstance returns the fragment whose view was built last; null
     * before any view is built.
     */
    private static volatile ReturnGoodsWaitFragement instance = null;
    private LeftReturnOneAdapter notShowCheckBoxAdapter;
    private CustomListView lv;
    /**
     * True means tapping a row opens the bill; false means tapping toggles the row's checkbox.
     * Only hideGoodIntoLineRef writes it, setting it back to true.
     */
    private Boolean flag = true;
    private Button addBtn, confirmBtn, backBtn, returnBtn;
    /**
     * The line view that backBtn hides.
     */
    private View v;
    private TextView allCheckedTv;
    private CheckBox allCheckChk;
    private BillDeliveryReturnDao returnDao;
    private Context context;
    /**
     * Keyword kept so load-more pages use the same filter as search(String); null until that
     * method is called.
     */
    public String searchKey;
    /**
     * Offset of the page being queried; both search methods reset it to 0 and each load-more
     * raises it by 20.
     */
    private int start = 0;
    /**
     * These two flags are read once per pagingQuery call and decide whether the adapter is emptied
     * before the page is added.
     */
    private boolean isRefresh = false;
    private boolean isInit = false;  //是否是初始化

    /**
     * Holds only the page most recently returned by pagingQuery, not every row in the adapter, so
     * select-all and confirmReturn act on that page.
     */
    private List<BillReturnListBean> beans;
    private CustomListView.OnLoadMoreListener pLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Example: the first page is read from 0, the first load-more from 20, the next from
            // 40.
            start = start + 20;
            // Clearing both flags makes pagingQuery append the new page without emptying the
            // adapter.
            isRefresh = false;
            isInit = false;
            pagingQuery(start, searchKey);
        }

    };

    // 全选
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Before the first query beans is null, so toggling only records the click.
            if (beans != null) {
                // Checking marks every bean in beans as checked and shows the deselect-all label,
                // whatever the count of beans already checked.
                if (isChecked) {
                    int beansSize = beans.size();
                    int checkbeanSize = 0;
                    for (BillReturnListBean bean : beans) {
                        if (bean.isChecked()) {
                            checkbeanSize++;
                        }
                    }
                    if (checkbeanSize == beansSize) {
                        allCheckedTv.setText(getString(R.string.all_no_check));
                        setcheck(true);
                    } else {
                        allCheckedTv.setText(getString(R.string.all_no_check));
                        setcheck(true);
                    }

                } else {
                    // Unchecking clears every bean and restores the select-all label.
                    allCheckedTv.setText(getString(R.string.all_check));
                    setcheck(false);
                }
                // Rows redraw from the beans' checked state, so the checkboxes follow the change.
                notShowCheckBoxAdapter.notifyDataSetChanged();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    // 单次点击事件
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Logger.i(TAG,"----单击事件----");
            // Adapter items are read at position - 1, so list position 1 maps to adapter item 0.
            if (flag) {
                Intent intent = new Intent(context, ReturnGoodsWaitActivity.class);
                intent.putExtra("billDeliveryReturn", (Serializable) notShowCheckBoxAdapter.getItem(position - 1));
                startActivity(intent);
            } else {
                // In selection mode the row's holder is cast to LeftReturnTwoAdapter.ViewHolder;
                // the checkbox is toggled first and its new state is copied into the bean, so the
                // view and the bean stay in step.
                LeftReturnTwoAdapter.ViewHolder holder = (LeftReturnTwoAdapter.ViewHolder) view.getTag();
                holder.goodsinto_checkBox.toggle();
                Boolean isChecked = holder.goodsinto_checkBox.isChecked();
                BillReturnListBean bill = notShowCheckBoxAdapter.getItem(position - 1);
                bill.setChecked(isChecked);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Rows are cleared before the sync so the reload does not stack on the old list.
            notShowCheckBoxAdapter.clearAllList();
            initList();
        }
    };
    //长按
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Unlike the tap handler, this reads the item through the list's own adapter at the
            // raw position; a null item shows no dialog.
            final BillReturnListBean bill = (BillReturnListBean) lv.getAdapter().getItem(position);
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
                        //根据id删除出货单，同时删除出货子单
                        returnDao.delete(bill);
                        notShowCheckBoxAdapter.getAllList().remove(bill);
                        notShowCheckBoxAdapter.removeBill(bill);
                        notShowCheckBoxAdapter.notifyDataSetChanged();
                        Dao<BillDeliveryReturnDtl, String> daoTrsfrDtl = DbManager.getInstance(getActivity()).getDao(BillDeliveryReturnDtl.class);
                        try {
                            DeleteBuilder<BillDeliveryReturnDtl, String> deletebuider = daoTrsfrDtl.deleteBuilder();
                            deletebuider.where().eq("billNo", bill.getBillNo());
                            deletebuider.delete();
                            deletedRfid(bill.getBillNo());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.create().show();
            }
            // Returning true consumes the long press, so the tap listener does not also fire for
            // it.
            return true;
        }
    };
    private String shopNoFrom;

    /**
     * Returns the fragment recorded in setBaseView, or null if no view has been built yet.
     */
    public static ReturnGoodsWaitFragement getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        // instance and context are stored before inflating because initView and every later method
        // use context.
        instance = this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(R.layout.fragement_transferwait, null);
    }

    @Override
    protected void initView() {
        allCheckChk = (CheckBox) baseView.findViewById(R.id.allcheckChk);
        lv = (CustomListView) baseView.findViewById(R.id.lv);
        addBtn = (Button) baseView.findViewById(R.id.addBtn); // 添加
        confirmBtn = (Button) baseView.findViewById(R.id.comfirmBtn); // 确认
        v = baseView.findViewById(R.id.goodsinto_line11_ref);
        backBtn = (Button) baseView.findViewById(R.id.backBtn);
        returnBtn = (Button) baseView.findViewById(R.id.tranferBtn);
        allCheckedTv = (TextView) baseView.findViewById(R.id.allCheckedTv);

        // The adapter starts with an empty list; rows arrive only through pagingQuery.
        returnDao = BillDeliveryReturnDao.getInstance(context);
        notShowCheckBoxAdapter = new LeftReturnOneAdapter(context, new ArrayList<BillReturnListBean>(), 1);
        lv.setAdapter(notShowCheckBoxAdapter);

        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(pLoadMoreListener);
        lv.setOnItemLongClickListener(onItemLongClickListener);
        addBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        allCheckChk.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    @Override
    public void initData() {
        // shopNoFrom limits pagingQuery to this shop; it is an empty string when no shop number is
        // saved.
        shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    private void initList() {
        if (NetUtil.isNetworkConnected(context)) {
            // The "isHttpsss" preference chooses the HTTPS or the HTTP sync client. Both download
            // the list and then call search.
            boolean isHttps = (boolean) PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            if (isHttps) {
                SyncDeliveryReturnDataHttps();
            } else {
                SyncDeliveryReturnDataHttp();
            }
        } else {
            search();
        }
    }

    /**
     * Downloads the list with argument "0" and then reloads from the local database on the UI
     * thread whatever isSuccess reports; the reload is skipped if the fragment is no longer
     * attached (getActivity is null).
     */
    void SyncDeliveryReturnDataHttp() {
        SyncDeliveryReturnData syncToGoStoreData = new SyncDeliveryReturnData(context, new SyncDataCallback() {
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
        syncToGoStoreData.downLoadBillDeliverReturnList("0");
    }

    /**
     * Same flow as the HTTP variant, using the HTTPS sync client.
     */
    void SyncDeliveryReturnDataHttps() {
        com.mibedor.bellepos.util.synchttps.SyncDeliveryReturnDataHttps syncToGoStoreData = new com.mibedor.bellepos.util.synchttps.SyncDeliveryReturnDataHttps(context, new SyncDataCallback() {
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
        syncToGoStoreData.downLoadBillDeliverReturnList("0");
    }

    /**
     * Initial load: page 0 with the current searchKey. isInit also makes pagingQuery clear the
     * adapter's bill collection.
     */
    private void search() {
        start = 0;
        if (returnDao == null) {
            // Creates a DAO here if initView has not yet set one.
            returnDao = new BillDeliveryReturnDao(context);
        }
        isInit = true;  //是否是初始化
        isRefresh = true;
        pagingQuery(start, searchKey);
    }

    /**
     * Expects beans to be non-null; the select-all listener checks this before calling.
     */
    private void setcheck(boolean ischeck) {
        for (BillReturnListBean bean : beans) {
            bean.setChecked(ischeck);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.addBtn:
                // Opens the screen for adding a new return bill.
                gotoExistActivity(SetAddReturnGoodsActivity.class);
                break;
            case R.id.backBtn:
                hideGoodIntoLineRef();
                break;
            // Uses the adapter's checked list, not beans, and asks for confirmation before any
            // bill is confirmed.
            case R.id.comfirmBtn:
                if (notShowCheckBoxAdapter != null) {
                    List<BillReturnListBean> beans = notShowCheckBoxAdapter.getCheckList();
                    if (beans != null && beans.size() > 0) {
                        showConfirmDialog(beans);
                    } else {
                        ToastUtil.toastL(getActivity(), getString(R.string.please_choice_batch_confirm_bill));
                    }
                } else {
                    ToastUtil.toastL(getActivity(), getString(R.string.please_choice_batch_confirm_bill));
                }
                break;
            // Marks the checked beans as status 1 locally, without detail rows or upload. A
            // SQLException is only printed, and the beans after the failing one are not updated.
            case R.id.tranferBtn:
                try {
                    confirmReturn();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Leaves selection mode: reloads the list, hides the line, shows the add button and restores
     * tap-to-open.
     */
    private void hideGoodIntoLineRef() {
        initList();
        v.setVisibility(View.GONE);
        addBtn.setVisibility(View.VISIBLE);
        lv.setFocusable(true);
        flag = true;
    }

    private void confirmReturn() throws SQLException {
        if (beans == null) {
            return;
        }
        // Only checked beans from the last loaded page are changed; each gets status 1 and the
        // matching status text before its row is updated.
        for (BillReturnListBean bill : beans) {
            if (bill.isChecked()) {
                bill.setStatus(1);
                bill.setStatusStr(getString(R.string.transfer_sen_no_take));
                bill.setChecked(true);
                returnDao.update(bill);
            }
        }
    }

    /**
     * Keyword search: stores the key for later pages and starts again at page 0. isInit stays
     * false, so the adapter's rows are cleared but clearBill is not called.
     */
    public void search(String key) {
        searchKey = key;
        if (returnDao == null) {
            returnDao = new BillDeliveryReturnDao(context);
        }
        isRefresh = true;
        isInit = false;
        start = 0;
        pagingQuery(start, key);
    }

    /**
     * 分页查询
     *
     * @param start   起始位置
     * @param keyword 搜索关键字
     */

    private void pagingQuery(final int start, final String keyword) {
        // The flags are copied into finals now because doInUI runs later, after another caller may
        // have changed the fields.
        final boolean refresh = isRefresh;
        final boolean init = isInit;
        ThreadUtils.getInstance().execuse(new Task(context) {
            List<BillReturnListBean> pageBeans;

            @Override
            public void doInBackground() {
                // Runs off the UI thread; the page is handed to doInUI with code 100 through
                // transfer.
                pageBeans = returnDao.pageQueryByKeyBordAndStatusTwo(keyword, 0, 999, start, shopNoFrom);
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                // Code 100 is the only code this task's background step sends; code 101 would show
                // obj as a toast.
                if (what == 100) {
                    // beans is replaced by this page alone, not merged with earlier pages.
                    beans = pageBeans;
                    // 首次查询， 需要清空
                    if (refresh) {
                        // On refresh the adapter's full list is emptied first, so a reload does
                        // not duplicate rows.
                        if (!ListUtils.isEmpty(notShowCheckBoxAdapter.getAllList()) && notShowCheckBoxAdapter != null) {
                            notShowCheckBoxAdapter.clearAllList();//以防数据错乱
                        }
                    }
                    if (init && notShowCheckBoxAdapter != null) {
                        notShowCheckBoxAdapter.clearBill();
                    }

                    // An empty or null page hides the footer and adds nothing.
                    if (!ListUtils.isEmpty(beans)) {
                        notShowCheckBoxAdapter.add2Bottom(beans);
                        // Pages are 20 rows (see onLoadMore). The load-more footer stays only
                        // while the page just loaded has at least 20 rows.
                        if (beans.size() >= 20) {
                            lv.showFooterView();
                        } else {
                            lv.hideFooterView();
                        }
                    } else {
                        lv.hideFooterView();
                    }

                    // Both calls run after every query, so a pending pull-refresh or load-more
                    // indicator always ends.
                    lv.onRefreshComplete();
                    lv.onLoadMoreComplete();
                } else if (what == 101) {
                    ToastUtil.toasts(context, obj.toString());
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                // Task errors are shown to the user as a toast.
                showToast(obj.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment syncs again and reloads from page 0.
        initList();
    }

    private void showConfirmDialog(final List<BillReturnListBean> beans) {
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
                // Each selected bill goes through its own call to confirmDetailReturn, so each
                // gets its own task, progress dialog and upload.
                for (int i = 0; i < beans.size(); i++) {
                    confirmDetailReturn(beans.get(i));
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }

        });
        builder.create().show();
    }

    /**
     * 确认单据并上传
     *
     * @param returnBean  要确认的单据
     */
    private void confirmDetailReturn(final BillReturnListBean returnBean) {
    	Logger.i(TAG,"确认转货操作");
        ThreadUtils.getInstance().execuse(new Task(getActivity()) {
            List<BillDeliveryReturnDtl> returnDetailDtls;
            int sendoutQtys = 0;

            @Override
            public void onstart() {
                super.onstart();
                // The progress dialog opens before the database work. It is dismissed on error
                // 101, on the offline path, or in the upload callback.
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
            	Logger.i(TAG,"doInBackground()");
                BillDeliveryReturnDtlDao returnDetailDtlDao = new BillDeliveryReturnDtlDao(getActivity());

                returnDetailDtls = returnDetailDtlDao.queryByBillNo(returnBean.getBillNo());
                // A bill with no detail rows is left unchanged and the user sees the "add details"
                // message (code 101).
                if (!ListUtils.isEmpty(returnDetailDtls)) {

                    // Rows with a zero send-out quantity are deleted first and the list is read
                    // again; if none remain, the bill is left unchanged and code 101 is sent.
                    if (checkDetailIsNull(returnDetailDtls)) {
                        returnDetailDtls = returnDetailDtlDao.queryByBillNo(returnBean.getBillNo());
                        if (ListUtils.isEmpty(returnDetailDtls)) {
                            transfer(getString(R.string.transfer_detail_null_add), 101);
                            return;
                        }
                    }

                    // Each remaining row is set to status 1 and detailstatus 4, and its send-out
                    // quantity is added to the total. Example: rows with 3 and 2 give a
                    // SendOutTotalQty of 5.
                    for (BillDeliveryReturnDtl returnDetailDtl : returnDetailDtls) {

                        returnDetailDtl.setStatus(1);//状态确认状态
                        returnDetailDtl.setDetailstatus(4);
                        sendoutQtys += returnDetailDtl.getSendOutQty();
                        returnDetailDtlDao.createOrUpdate(returnDetailDtl);

                    }

                    // The header is saved as confirmed and not yet uploaded; upLoad false marks it
                    // for the upload that follows.
                    returnBean.setStatus(1);//非待传入的状态
                    returnBean.setStatusStr(getString(R.string.transfer_sen_no_take));
                    returnBean.setUpLoad(false);//待上传状态
                    returnBean.setSendOutTotalQty(sendoutQtys);//出货总量
                    returnBean.setFromPc(false);
                    // An empty refBillNo is stored as null; a null value stays null and a
                    // non-empty one is kept.
                    if (returnBean.getRefBillNo() != null && returnBean.getRefBillNo().equals("")) {
                        returnBean.setRefBillNo(null);
                    }
                    // The send-out date is the current time in epoch milliseconds.
                    returnBean.setSendOutDate(System.currentTimeMillis());//设置出货时间
                    returnDao.update(returnBean);
                    transfer("db", 100);
                } else {
                    transfer(getString(R.string.transfer_detail_null_add), 101);

                }
            }

            @Override
            public void doInUI(Object obj, Integer what) {

                if (what == 100) {
                    // The upload runs only when online. Offline, the confirmed bill stays saved
                    // with upLoad false and is only removed from the list.
                    if (NetUtil.isNetworkConnected(getActivity())) {
                        boolean isHttps = (boolean) PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
                    	if (isHttps) {
                    		SyncDeliveryReturnData2Https(returnBean);
                    	}else{
                    		SyncDeliveryReturnData2Http(returnBean);
                    	}
                    } else {
                        dismissProgressDialog();
                        if (notShowCheckBoxAdapter != null) {
                            notShowCheckBoxAdapter.removeBill(returnBean);
                        }
                    }
                } else if (what == 101) {
                    showToast(obj.toString());
                    dismissProgressDialog();
                }
            }

            @Override
            public void finish() {

                super.finish();
            }
        });
    }

    /**
     * The callback acts only when key equals this bill's number, so results for other bills are
     * ignored. It then dismisses the dialog and removes the bill on the UI thread, or does nothing
     * if the fragment is detached.
     */
    void SyncDeliveryReturnData2Http(final BillReturnListBean returnBean) {
        SyncDeliveryReturnData syncReturnData = new SyncDeliveryReturnData(getActivity(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                // 上传回调结果
                if (key.equals(returnBean.getBillNo()) && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //完成上传回调
                            dismissProgressDialog();
                            if (notShowCheckBoxAdapter != null) {
                                notShowCheckBoxAdapter.removeBill(returnBean);
                            }
                        }
                    });
                }
            }
        });
        syncReturnData.uploadReturnBill(returnBean.getBillNo());
    }
    /**
     * Same upload through the HTTPS client. The same billNo match gates the dialog dismissal and
     * the row removal.
     */
    void SyncDeliveryReturnData2Https(final BillReturnListBean returnBean) {
        SyncDeliveryReturnDataHttps syncReturnData = new SyncDeliveryReturnDataHttps(getActivity(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                // 上传回调结果
                if (key.equals(returnBean.getBillNo())) {
                    //完成上传回调
                    dismissProgressDialog();
                    if (notShowCheckBoxAdapter != null) {
                        notShowCheckBoxAdapter.removeBill(returnBean);
                    }
                }
            }
        });
        syncReturnData.uploadReturnBill(returnBean.getBillNo());
    }

    /**
     * Deletes every detail row whose send-out quantity is 0, by id, and reports whether any was
     * found. The passed list is not changed, which is why the caller queries again. Example:
     * quantities 2, 0, 1 delete one row and return true.
     */
    private Boolean checkDetailIsNull(List<BillDeliveryReturnDtl> returnDetailDtls) {
        Boolean isExistZeroSendOutQty = false;
        BillDeliveryReturnDtlDao returnDetailDtlDao = new BillDeliveryReturnDtlDao(getActivity());
        for (BillDeliveryReturnDtl returnDetailDtl : returnDetailDtls) {
            if (returnDetailDtl.getSendOutQty() == 0) {
                isExistZeroSendOutQty = true;
                returnDetailDtlDao.deleteById(returnDetailDtl.getId());
            }
        }
        return isExistZeroSendOutQty;
    }

    /**
     * 根据单号删除RFID
     *
     * @param orderNo 单号
     */
    private void deletedRfid(final String orderNo) {
        // Both RFID stores are cleared for this bill number on a background task; doInUI does
        // nothing.
        ThreadUtils.getInstance().execuse(new Task(context) {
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
}
