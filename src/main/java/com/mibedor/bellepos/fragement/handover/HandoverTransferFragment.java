/*
 * Lists the transfer-type handover bills stored locally for the current shop, newest first, and
 * lets a bill be opened or deleted. initData and each onResume call queryFromDB, which queries on
 * a ThreadUtils worker and hands the result to handler on the fragment's thread, where list and
 * the adapter are replaced. Tapping a row opens HandoverBillActivity with the bill and a marker
 * extra set to 1. Long-pressing a FLAG_NOT_UPLOAD bill asks for confirmation. Confirming puts each
 * referenced transfer bill back to its waiting status and then deletes the handover bill row.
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
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.CustomListView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HandoverTransferFragment extends BaseViewPageFragment {
    private static final String TAG = HandoverTransferFragment.class.getSimpleName();
    /**
     * Set in setBaseView; getInstance returns null before any view has been built, and afterwards
     * the last instance built.
     */
    private static volatile HandoverTransferFragment instance = null;
    private CustomListView listView;
    private HandoverOrderListAdapter adapter;
    private Button serchBtn;
    private TextView dateFromBtn;
    private TextView dateToBtn;
    /**
     * Bound to the looper of the constructing thread; queryFromDB relies on it to apply query
     * results to the views.
     */
    private Handler handler = new Handler();
    /**
     * Replaced, not refilled, whenever a query returns a list, which is why queryFromDB also
     * builds a new adapter.
     */
    private List<BillHandOverParamsDto> list = new ArrayList<BillHandOverParamsDto>();
    private Dao<BillHandOverParamsDto,String> billDao;
    private TransferBeanDao transferBeanDao;
    private Dao billHandOverDtlParamsDtoDao;

    public static HandoverTransferFragment getInstance() {
        return instance;
    }

    @Override
    protected View setBaseView() {
        instance = this;
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list_date, null);
    }

    @Override
    protected void initData() {
        // Starts a load here as well as in onResume, so two background queries can be queued, each
        // rebuilding the adapter when it finishes.
        queryFromDB();
    }

    @Override
    public void onResume() {
        super.onResume();
        queryFromDB();
    }

    @Override
    protected void initView() {
        listView = (CustomListView) baseView.findViewById(R.id.lv);
        dateFromBtn = (TextView) baseView.findViewById(R.id.datefromTv);
        dateToBtn = (TextView) baseView.findViewById(R.id.datetoTv);
        serchBtn = (Button) baseView.findViewById(R.id.serchBtn);
        baseView.findViewById(R.id.dateBelowView).setVisibility(View.GONE);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        adapter = new HandoverOrderListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        serchBtn.setOnClickListener(this);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, HandoverBillActivity.class);
            // Position is offset by one, so position 0 never maps to a bill and position 1 is list
            // index 0; the DTO must be Serializable for the cast.
            intent.putExtra("BillHandOverParamsDto", (Serializable) list.get(position - 1));
            //用以标识从哪个fragment进入的
            intent.putExtra("IsHandoverTransferFragmentPostion", 1);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };


    private AdapterView.OnItemLongClickListener onItemLongClickListener=new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Fetches through the adapter with the same one-row offset used by the tap handler.
            final BillHandOverParamsDto billHandOverParamsDto= adapter.getItem(position - 1);
            // Only a bill with FLAG_NOT_UPLOAD gets the delete dialog; other bills show nothing.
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
                        // DAOs are created on first need, since a deletion can be confirmed before
                        // a query has set them up.
                        if (billDao == null) {
                            billDao = DbManager.getInstance(getActivity()).getDao(BillHandOverParamsDto.class);
                        }
                        if (billHandOverDtlParamsDtoDao == null) {
                            billHandOverDtlParamsDtoDao = DbManager.getInstance(getActivity()).getDao(BillHandOverDtlParamsDto.class);
                        }
                        if(transferBeanDao == null) {
                            transferBeanDao = TransferBeanDao.getInstance(context);
                        }
                        try {
                            // Collects this bill's detail rows by billNo; each detail's refBillNo
                            // identifies a transfer bill.
                            List<BillHandOverDtlParamsDto> list = billHandOverDtlParamsDtoDao.queryBuilder().where().eq("billNo", billHandOverParamsDto.getBillNo()).query();
                            for (BillHandOverDtlParamsDto billHandOverDtlParamsDto : list) {
                                // A transfer bill that cannot be found is skipped. A found one is
                                // reset to the wait-deliver status with its label, and its
                                // handover mark is cleared.
                                TransferBean transferBean = transferBeanDao.getBillByNo(billHandOverDtlParamsDto.getRefBillNo());
                                if(transferBean != null) {
                                    transferBean.setStatus(Constant.BILL_TRANSFER_WAIT_DELIVER);
                                    transferBean.setStatusName(getString(R.string.Wait_Transfer));
                                    transferBean.setHandover(false);
                                    transferBeanDao.update(transferBean);
                                }
                            }
                            // The handover bill row is deleted only after all details are
                            // processed. An SQLException skips this and the list update, while
                            // transfer bills already updated keep their new status.
                            billDao.delete(billHandOverParamsDto);
                            // Drops the entry from the adapter's own list and redraws, without a
                            // new query.
                            adapter.getAllList().remove(billHandOverParamsDto);
                            adapter.notifyDataSetChanged();
                        } catch (java.sql.SQLException e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                // The error message is looked up while the dialog is built; the neutral button is
                // added only when one is stored for this bill number.
                NetErrorMsgBean errorMsgBean = NetErrorMsgDao.getInstance(context).getByBillNo(billHandOverParamsDto.getBillNo());
                if (errorMsgBean != null) {
                    builder.setNeutralButton(getString(R.string.msg), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            // Displays the last stored message in a one-button dialog whose
                            // callback does nothing.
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
            }
            // Returns true for every long press, including bills that show no dialog, so the event
            // is always consumed.
            return true;
        }
    };


    @Override
    protected void click(View v) {
        // This branch is empty, so the search button has no effect.
        if (v == serchBtn) {

        }
    }

    /*查询DB中转仓交接单，显示单据列表*/
    protected void queryFromDB() {
        if (billDao == null) {
            // Obtained on the calling thread before the worker Runnable uses it.
            billDao = DbManager.getInstance(getActivity()).getDao(BillHandOverParamsDto.class);
        }
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                List<BillHandOverParamsDto> queried = null;
                try {
                    // Filters on the transfer handover type and the shopNo preference, which
                    // defaults to an empty string, sorted by createTime descending.
                    queried=billDao.queryBuilder().orderBy("createTime", false).where().eq("handOverType", Constant.HANDOVER_TYPE_TRANSFER).and().eq("shopNo", PreferenceUtils.getPrefString(getActivity(),"shopNo","")).query();
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
                // Stays null if the query threw; the final copy lets the posted Runnable read it.
                final List<BillHandOverParamsDto> result = queried;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the old list, yet the adapter is rebuilt and the
                        // loading indicators are cleared anyway.
                        if (result != null) {
                            list = result;
                        }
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
    protected void listLoadComplete() {
        // Logs the full list contents after each load.
        Logger.i(TAG, "list", list.toString());
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }
}
