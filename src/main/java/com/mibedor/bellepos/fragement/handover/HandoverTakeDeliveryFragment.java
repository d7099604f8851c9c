/*
 * Lists the handover bills of the delivery type stored locally for the current shop, newest first,
 * and lets a bill be opened or deleted. Each onResume calls queryFromDB, which runs the database
 * query on a ThreadUtils worker and posts the result through handler, where list is replaced and a
 * fresh adapter is set. Tapping a row opens HandoverBillActivity with that bill. Long-pressing a
 * bill whose flag is FLAG_NOT_UPLOAD asks for confirmation. Confirming resets the referenced
 * delivery wait-list records and box detail rows, then deletes the bill row and drops it from the
 * adapter.
 */
package com.mibedor.bellepos.fragement.handover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.handover.HandoverBillActivity;
import com.mibedor.bellepos.adapter.handover.HandoverOrderListAdapter;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HandoverTakeDeliveryFragment extends BaseViewPageFragment{
    private static final String TAG = HandoverTakeDeliveryFragment.class.getSimpleName();
    /**
     * Assigned in setBaseView, so getInstance returns null until a view has been built and
     * afterwards the most recently built instance.
     */
    private static  volatile HandoverTakeDeliveryFragment instance =null;
    private TextView dateFromBtn;
    private TextView dateToBtn;
    private Button serchBtn;
    private CustomListView listView;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * queryFromDB posts its UI updates through it.
     */
    private Handler handler=new Handler();
    private HandoverOrderListAdapter adapter;
    /**
     * Backs the adapter; queryFromDB swaps in a new list object instead of filling this one, so
     * the adapter built in initView is replaced after each load.
     */
    private List<BillHandOverParamsDto> list=new ArrayList<BillHandOverParamsDto>();
    /**
     * These DAOs start null and are created on first use, either in queryFromDB or in the delete
     * confirmation.
     */
    private Dao<BillHandOverParamsDto, String> billDao;
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    private Dao billHandOverDtlParamsDtoDao;
    private BillDeliveryDtlDao billDeliveryDtlDao;

    public static HandoverTakeDeliveryFragment getInstance(){
        return instance;
    }
    @Override
    protected View setBaseView() {
        instance = this;
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list_date,null);
    }

    /**
     * Nothing is loaded here; loading happens in onResume.
     */
    @Override
    protected void initData() {
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects the database each time the fragment
        // returns to the foreground.
        queryFromDB();
    }
    @Override
    protected void initView() {
        listView = (CustomListView) baseView.findViewById(R.id.lv);
        dateFromBtn = (TextView) baseView.findViewById(R.id.datefromTv);
        dateToBtn = (TextView) baseView.findViewById(R.id.datetoTv);
        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);
        baseView.findViewById(R.id.dateBelowView).setVisibility(View.GONE);
        adapter=new HandoverOrderListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(ontOnItemLongClickListener);
        serchBtn.setOnClickListener(this);
    }

    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(context, HandoverBillActivity.class);
            // Position is offset by one, so position 0 is never treated as a bill; position 1 maps
            // to list index 0. The cast requires the DTO to be Serializable, otherwise a
            // ClassCastException is thrown.
            intent.putExtra("BillHandOverParamsDto", (Serializable) list.get(position-1));

            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
    private AdapterView.OnItemLongClickListener ontOnItemLongClickListener=new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads through the adapter with the same one-row offset, so a long press at position
            // 3 returns adapter item 2.
            final BillHandOverParamsDto billHandOverParamsDto= adapter.getItem(position - 1);
            // Only bills not yet uploaded can be deleted; for any other flag the method returns
            // false and the long click is not consumed.
            if (billHandOverParamsDto.getFlag() == BillHandOverParamsDto.FLAG_NOT_UPLOAD) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.operationHint));
                builder.setMessage(getString(R.string.isDeleteBillNo));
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
                        // Any DAO still missing is created here, since the dialog can be confirmed
                        // before a query has set it up.
                        if (billDao == null) {
                            billDao = DbManager.getInstance(getActivity()).getDao(BillHandOverParamsDto.class);
                        }
                        if (billHandOverDtlParamsDtoDao == null) {
                            billHandOverDtlParamsDtoDao = DbManager.getInstance(getActivity()).getDao(BillHandOverDtlParamsDto.class);
                        }
                        if(billDeliveryWaitListDao == null) {
                            billDeliveryWaitListDao = new BillDeliveryWaitListDao(getActivity());
                        }
                        if(billDeliveryDtlDao == null) {
                            billDeliveryDtlDao = new BillDeliveryDtlDao(getActivity());
                        }
                        try {
                            // Finds the detail rows whose billNo matches this handover bill; each
                            // detail's refBillNo names the pick-up bill it covers.
                            List<BillHandOverDtlParamsDto> list = billHandOverDtlParamsDtoDao.queryBuilder().where().eq("billNo", billHandOverParamsDto.getBillNo()).query();
                            for (BillHandOverDtlParamsDto billHandOverDtlParamsDto : list) {
                                // A referenced wait-list record that no longer exists is skipped;
                                // a found one is put back to the not-received status and unmarked
                                // as handed over.
                                BillDeliveryWaitList billDeliveryWaitList=billDeliveryWaitListDao.queryAllByBillNo(billHandOverDtlParamsDto.getRefBillNo());
                                if(billDeliveryWaitList != null) {
                                    billDeliveryWaitList.setStatus(Constant.BILL_DELIVERY_NOT_RECEIVER);
                                    billDeliveryWaitList.setStatusStr(getString(R.string.wait_TakeDelivery));
                                    billDeliveryWaitList.setHandover(false);
                                    billDeliveryWaitListDao.update(billDeliveryWaitList);
                                }
                                //修改取货商品明细的交接状态
                                if(billHandOverDtlParamsDto.getBoxNoStr() != null) {
                                    // Detail rows are matched on both the referenced bill number
                                    // and the box string, and each match gets handoverFlag 1; a
                                    // null result leaves nothing to update.
                                    List<BillDeliveryDtl> bdDtlList = billDeliveryDtlDao.getBillDeliveryDtlByBillNoandBoxStr(billHandOverDtlParamsDto.getRefBillNo(), billHandOverDtlParamsDto.getBoxNoStr());
                                    if(bdDtlList != null) {
                                        for(BillDeliveryDtl bdDtl : bdDtlList) {
                                            bdDtl.setHandoverFlag(1);
                                            billDeliveryDtlDao.update(bdDtl);
                                        }
                                    }
                                }

                            }
                            // The bill row is deleted only after every detail has been processed.
                            // An SQLException skips the delete and the list update, but updates
                            // already written stay, because the steps do not run in a transaction.
                            billDao.delete(billHandOverParamsDto);
                            // The entry is removed from the adapter's own list and the view is
                            // redrawn, without querying the database again.
                            adapter.getAllList().remove(billHandOverParamsDto);
                            adapter.notifyDataSetChanged();
                        } catch (java.sql.SQLException e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                // The error lookup runs while the dialog is being built; the neutral button
                // appears only when a stored error message exists for this bill number.
                NetErrorMsgBean errorMsgBean = NetErrorMsgDao.getInstance(context).getByBillNo(billHandOverParamsDto.getBillNo());
                if (errorMsgBean != null) {
                    builder.setNeutralButton(getString(R.string.msg), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            // Shows the stored last message in a one-button dialog whose callback
                            // does nothing, so closing it has no further effect.
                            AlertDialog aDialog = AlertDialogUtil.createOneBtnDialog(getActivity(), new AlertDialogUtil.OneBtnCallBack() {
                                @Override
                                public void ok() {
                                }
                            }, getString(R.string.uploadFail), errorMsgBean.getMessageLast(), getString(R.string.sure));
                            aDialog.show();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                }
                builder.create().show();
                // Consumes the long press once the dialog is shown.
                return true;
            }
            return false;
        }
    };

    @Override
    protected void click(View v) {
        // The search button is registered in initView, but this branch takes no action.
        if(v == serchBtn) {

        }
    }
    /*查询DB中单据，显示单据列表*/
    protected void queryFromDB() {
        if (billDao == null) {
            // The DAO is obtained on the calling thread, before the background query uses it.
            billDao = DbManager.getInstance(getActivity()).getDao(BillHandOverParamsDto.class);
        }
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                List<BillHandOverParamsDto> queried = null;
                try {
                    // Filters on the delivery handover type and on the shopNo preference, which
                    // defaults to an empty string, and sorts by createTime descending because the
                    // ascending argument is false.
                    queried=billDao.queryBuilder().orderBy("createTime", false).where().eq("handOverType", Constant.HANDOVER_TYPE_DELIVERY).and().eq("shopNo",PreferenceUtils.getPrefString(getActivity(),"shopNo","")).query();
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
                // On an SQLException queried stays null; it is copied into a final local so the
                // posted Runnable can read it.
                final List<BillHandOverParamsDto> result = queried;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the previous list, but the adapter is still rebuilt
                        // and the loading indicators are still cleared.
                        if (result != null) {
                            list = result;
                        }
                        // A new adapter is built because list may now be a different object from
                        // the one the previous adapter was given.
                        adapter=new HandoverOrderListAdapter(getActivity(), list);
                        listView.setAdapter(adapter);
                        listView.hideFooterView();
                        listLoadComplete();
                    }
                });
            }
        });
    }
    /*列表加载完成*/
    protected void listLoadComplete(){
        // Logs the entire list on every load.
        Logger.i(TAG, "list", list.toString());
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }
}
