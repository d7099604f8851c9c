/*
 * Shows the received delivery bills (status Constant.BILL_DELIVERY_CHECKED) for the current shop
 * in a list that supports pull-to-refresh and load-more. Each reload starts a SyncDeliveryData
 * upload, resets the row offset to zero and fetches one page through pagingQuery. pagingQuery
 * queries on a background Task and adds the rows to RightGoodsIntoAdapter on the UI thread. The
 * start field is shared paging state: a reload sets it to 0 and each load-more adds 20. A tap
 * opens TakeDeliveryAlreadyActivity, and a long press on a bill not yet uploaded can delete its
 * local records.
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
import android.widget.TextView;

import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryAlreadyActivity;
import com.mibedor.bellepos.adapter.RightGoodsIntoAdapter;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已收货列表页面
 *
 */
public class TakeDeliveryAlreadyFragment extends BaseViewPageFragment {

    private View dateBelowView;
    public String searchKey;
    private static final String TAG = "TransferAlreadyFragement";
    /**
     * Created anew on each pagingQuery call, and resultListener reads it without creating it, so a
     * pagingQuery must run first; onResume and search both lead there through initList.
     */
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    private Context context;
    private TextView datefromTv;
    private TextView datetoTv;
    private RightGoodsIntoAdapter rightadapter;
    /**
     * The adapter is built with this list in initView, and resultListener later reassigns the
     * field to its own query result before handing it to updateListView.
     */
    private List<BillDeliveryWaitList> billDeliveryWaitLists = new ArrayList<BillDeliveryWaitList>();
    private CustomListView lv;
    /**
     * Row offset for the next page: 0 after initList, then 20, 40 and so on as load-more fires.
     */
    private int start = 0;
    private String shopNo;
    /**
     * Volatile so that a reader on another thread sees the latest fragment whose view was built.
     */
    private static volatile TakeDeliveryAlreadyFragment instance = null;


    /**
     * Holds the fragment whose view was built most recently, and is null until setBaseView has
     * run or after that fragment's view has been destroyed.
     */
    public static TakeDeliveryAlreadyFragment getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        // Assigned before inflating, so getInstance returns this fragment as soon as its view is
        // being built.
        instance = this;
        context = getActivity();
        return LayoutInflater.from(context).inflate(R.layout.fragment_list_date, null);
    }

    @Override
    protected void initData() {
        // Falls back to an empty shop number when none is stored, and every page query is filtered
        // by this value.
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent(context, TakeDeliveryAlreadyActivity.class);
            // The list position is shifted down by one before reading the adapter, so position 1
            // maps to adapter item 0; this assumes one leading row sits above the data.
            intent.putExtra("goodsinto", (Serializable) rightadapter
                    .getItem(position - 1));
            startActivity(intent);

        }
    };
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final BillDeliveryWaitList billDeliveryWaitList = rightadapter.getItem(position - 1);
            // Only bills whose upload flag is false can be deleted. Uploaded bills, and a null
            // item, get no dialog at all.
            if (billDeliveryWaitList != null && !billDeliveryWaitList.isIsupLoad()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.operationHint));
                builder.setMessage(getString(R.string.isDeleteNo));
                builder.setNegativeButton(getString(R.string.cannel), null);
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletes the bill's detail rows, then its list entry, then any stored
                        // upload error, each matched by bill number.
                        BillDeliveryDtlDao.getInstance(context).DeleteByBillNo(billDeliveryWaitList.getBillNo());
                        BillDeliveryWaitListDao.getInstance(context).deleteByBillNo(billDeliveryWaitList);
                        NetErrorMsgDao.getInstance(context).deleteByBillNo(billDeliveryWaitList.getBillNo());
                        // Removes the row from the adapter's own list and redraws it, so no new
                        // query is needed.
                        rightadapter.getAllList().remove(billDeliveryWaitList);
                        rightadapter.notifyDataSetChanged();
                        // The RFID rows are deleted on a background thread after the dialog
                        // closes, not inside this click.
                        deleteRfid(billDeliveryWaitList.getBillNo());
                    }
                });
                // The stored upload error is looked up before the dialog is built. The neutral
                // button that shows its last message is added only when such an error exists.
                final NetErrorMsgBean errorMsgBean = NetErrorMsgDao.getInstance(context).getByBillNo(billDeliveryWaitList.getBillNo());

                if (errorMsgBean != null) {
                    builder.setNeutralButton(getString(R.string.msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //显示内容的dialog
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

                // 参数都设置完成了，创建并显示出来
                builder.create().show();
            }
            // Returns true even when no dialog is shown, which consumes the long press.
            return true;
        }
    };


    //刷新接口
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Empties the visible rows before initList syncs and reloads page one.
            rightadapter.clearAllList();
            initList();
        }
    };
    //加载更多接口
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // The offset grows by one page of 20 rows, for example from 20 to 40, before the next
            // page is fetched with the current search key.
            start = start + 20;
            pagingQuery(start, searchKey);
        }
    };

    /**
     * 查询结果
     */
    public void resultListener(final String barcode) {
        // 查询操作
        ThreadUtils.getInstance().execuse(new Task(context) {

            @Override
            public void doInBackground() {
                // The trimmed code is first treated as a box number. If no bill is found for that
                // box, the code itself is used as the bill number, so a box scan and a bill scan
                // both find the checked bill.
                String No = barcode.trim();
                String BillNo = billDeliveryWaitListDao.queryByBoxNo(No);

                if (TextUtils.isEmpty(BillNo)) {
                    billDeliveryWaitLists = billDeliveryWaitListDao.queryByBillNoAndStatus(No, Constant.BILL_DELIVERY_CHECKED);

                } else {
                    billDeliveryWaitLists = billDeliveryWaitListDao.queryByBillNoAndStatus(BillNo, Constant.BILL_DELIVERY_CHECKED);
                }

                // Code 100 tells doInUI that the query finished and the list can be shown.
                transfer("成功", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    rightadapter.updateListView(billDeliveryWaitLists);
                }

            }

            @Override
            public void onErray(Object obj, Integer what) {
                // Error objects are shown as a toast only when not null.
                if (obj != null)
                    showToast(obj.toString());
            }

        });
    }

    /**
     * 同步数据并重新加载列表
     */
    private void initList() {
        SyncDeliveryData syncDeliveryData = new SyncDeliveryData(context, new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                // The sync outcome is only logged and does not change the list.
                Logger.i("TransferAlreadyFragement", "desc", desc);
            }
        });
        // Starts the delivery upload sync before the list is reloaded from the local database.
        syncDeliveryData.upDeliceryListDetail();
        // A reload always begins at the first page, whatever load-more had reached.
        start = 0;
        if (!ListUtils.isEmpty(rightadapter.getAllList())) {
            rightadapter.clearAllList();
        }
        pagingQuery(start, searchKey);

    }

    @Override
    protected void initView() {
        lv = (CustomListView) baseView.findViewById(R.id.lv);

        dateBelowView = baseView.findViewById(R.id.dateBelowView);
        // The date-range row is hidden, though its two date fields still get click handlers below.
        dateBelowView.setVisibility(View.GONE);
        datefromTv = (TextView) baseView.findViewById(R.id.datefromTv);
        datetoTv = (TextView) baseView.findViewById(R.id.datetoTv);
        datefromTv.setOnClickListener(this);
        datetoTv.setOnClickListener(this);

        // The adapter starts with whatever billDeliveryWaitLists holds, which is empty unless
        // resultListener has already run.
        rightadapter = new RightGoodsIntoAdapter(context, billDeliveryWaitLists);
        lv.setAdapter(rightadapter);
        // 点击进入详情页面
        lv.setOnItemClickListener(onItemClickListener);
        //长按移除list
        lv.setOnItemLongClickListener(onItemLongClickListener);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(onLoadMoreListener);
    }

    /**
     * 删除rfid表相关信息
     *
     * @param orderNo
     */
    private void deleteRfid(final String orderNo) {
        ThreadUtils.getInstance().execuse(new Task(context) {
            @Override
            public void doInBackground() {
                // Removes the bill's RFID records from both the take-delivery and the record RFID
                // stores.
                TakeDeliveryRfidDbManager.getInstance(context).deleteRfid(orderNo);
                RecordRfidDbManager.getInstance(context).deleteRfid(orderNo);
            }

            @Override
            public void doInUI(Object o, Integer integer) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the id decides which date field gets a
        // picker dialog that writes into it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.datefromTv:
                DatePickUtil.showDateDialog(context, datefromTv).show();
                break;
            case R.id.datetoTv:
                DatePickUtil.showDateDialog(context, datetoTv).show();
                break;
            default:
                break;
        }
    }

    public void search(String key) {
        searchKey = key;
        // The null check covers calls made before initView has created the adapter.
        if (rightadapter != null) {
            rightadapter.clearAllList();
        }
        initList();
    }
    /**
     * 分页查询
     */
    private void pagingQuery(final int start, final String key) {
        billDeliveryWaitListDao = new BillDeliveryWaitListDao(context);
        ThreadUtils.getInstance().execuse(new Task(context) {
            private List<BillDeliveryWaitList> pageList;

            @Override
            public void doInBackground() {
                // Fetches checked bills from the given offset, filtered by search key and shop
                // number.
                pageList = billDeliveryWaitListDao.queryByStatus(Constant.BILL_DELIVERY_CHECKED, start, key,
                        shopNo);
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    if (!ListUtils.isEmpty(pageList)) {
                        // For the first page, rows still shown are cleared again, so a page-one
                        // result replaces the list instead of being appended to it.
                        if (start == 0 && !ListUtils.isEmpty(rightadapter.getAllList())) {
                            rightadapter.clearAllList();
                        }
                        rightadapter.add2Bottom(pageList);
                        // A full page of 20 may mean more rows exist, so the footer is shown. A
                        // shorter page or an empty result hides it.
                        if (pageList.size() >= 20) {
                            lv.showFooterView();
                        } else {
                            lv.hideFooterView();
                        }
                    } else {
                        lv.hideFooterView();
                    }
                    // Both completion calls run, so whichever of refresh or load-more started this
                    // query stops its progress state.
                    lv.onRefreshComplete();
                    lv.onLoadMoreComplete();
                }

            }

            @Override
            public void onErray(Object obj, Integer what) {
                showToast(obj.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen syncs and reloads from the first page.
        initList();
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points here, so a newer fragment that set
        // it is not wiped.
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }
}
