/*
 * Lists the bills flagged for batch delivery and lets the user drop a bill from the batch, open
 * its detail, go on scanning, or confirm the whole batch. The list is reloaded from
 * BillDeliveryWaitListDao in onStart, so it reflects changes made on screens opened from here.
 * Confirming handles each listed bill on its own background Task. The task copies quantities into
 * the detail rows, marks the bill status 9 and no longer batched, and uploads it with
 * SyncDeliveryData if the network is up. The screen closes on the result. When RFID is enabled,
 * onDestroy removes unsaved and unconfirmed RFID records for the bills still listed.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.takedelivery.BatchDeliveryAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.DensityUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenu;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuCreator;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuItem;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatchDeliveryActivty extends BaseActivity{

    private TextView dateTv;
    private TextView billSumTv;
    private SwipeMenuListView lv;
    private BatchDeliveryAdapter adapter;
    private Button goonTakedeliveryBtn;
    private Button stopTakedeliveryBtn;
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    private BillDeliveryDtlDao billDeliveryDtlDao;
    private TitleBarView titleBar;
    /**
     * Always true here, so initDate asks the DAO only for batch-flagged bills.
     */
    private Boolean ISBATCH = true;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchdelivery);
        initDao();
        initTitleView();
        initView();

    }
    private void initDao() {
        billDeliveryWaitListDao= BillDeliveryWaitListDao.getInstance(getApplicationContext());
        billDeliveryDtlDao= BillDeliveryDtlDao.getInstance(getApplicationContext());
    }
    @Override
    protected void onStart() {
        super.onStart();
        initDate();
    }

    /**
     * Declared below the methods but initialised at construction, so initView can hand this empty
     * list to the adapter before onStart fills it. The confirm path also overwrites it with the
     * adapter's current list.
     */
    private List<BillDeliveryWaitList> billDeliveryWaitLists=new ArrayList<BillDeliveryWaitList>();

    /**
     * Runs on the UI thread on every onStart and again after a swipe delete, with a synchronous
     * DAO query. The count label is built from the list size: three bills put "3" into the
     * billDeliveryWaitLists format string.
     */
    private void initDate() {
        billDeliveryWaitLists = billDeliveryWaitListDao.queryAllBillList(ISBATCH);
        adapter.updateListView(billDeliveryWaitLists);
        dateTv.setText(DateUtil.getCurrenttime());
        billSumTv.setText(String.format(getString(R.string.billDeliveryWaitLists), ""+billDeliveryWaitLists.size()));
    }
    @Override
    protected void initTitleView() {
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitleText(R.string.batchdeliveryactivity_title);
        titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBar.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void initView() {
        lv = (SwipeMenuListView) findViewById(R.id.listView);
        dateTv = (TextView) findViewById(R.id.dateTv);
        billSumTv = (TextView) findViewById(R.id.billsumTv);
        goonTakedeliveryBtn = (Button) findViewById(R.id.goon_takedeliveryBtn);
        stopTakedeliveryBtn = (Button) findViewById(R.id.stop_takedeliveryBtn);
        goonTakedeliveryBtn.setOnClickListener(this);
        stopTakedeliveryBtn.setOnClickListener(this);
        lv.setOnItemClickListener(onItemClickListener);
        // The adapter must exist before onStart calls initDate, because initDate passes the
        // reloaded list to adapter.updateListView.
        adapter = new BatchDeliveryAdapter(this.getApplicationContext(),billDeliveryWaitLists);
        lv.setAdapter(adapter);
        lv.setMenuCreator(creator);
        lv.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(getApplicationContext(),BatchDeliveryDetailActivity.class);
            // The cast means the bean must implement Serializable; otherwise a ClassCastException
            // is thrown here.
            intent.putExtra("billdeliverywaitlist",(Serializable)adapter.getItem(position));
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // Builds the single swipe action, a red button 140 dp wide converted to pixels for the
            // current screen density. As the only item, it arrives as index 0 in onMenuItemClick.
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            openItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics()));
            openItem.setTitle("删除");
            openItem.setTitleSize(18);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            final BillDeliveryWaitList item = adapter.getItem(position);
            // delete
            switch (index) {
                // Removing a bill only clears its batch flag and saves it, so the bill stays in
                // the database but no longer matches the batch query. initDate then reloads the
                // list without it, and its RFID records are deleted in the background.
                case 0:
                    item.setBatch(false);
                    billDeliveryWaitListDao.update(item);
                    initDate();
                    deleteRfid(item.getBillNo());
                    break;
            }
            return false;
        }
    };

    private void deleteRfid(String orderNo){
        // Both RFID stores are cleared for the bill number off the UI thread. doInUI is empty
        // because nothing is reported back.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInBackground() {
                TakeDeliveryRfidDbManager.getInstance(BatchDeliveryActivty.this).deleteRfid(orderNo);
                RecordRfidDbManager.getInstance(BatchDeliveryActivty.this).deleteRfid(orderNo);
            }

            @Override
            public void doInUI(Object event, Integer msgid) {
            }
        });
    }

    @Override
    protected void click(View v) {
        switch(v.getId()){
            case  R.id.goon_takedeliveryBtn:
                // Leaves this list for BatchDeliveryBarcodeActivity; when the user comes back,
                // onStart reloads the list.
                gotoExistActivity(BatchDeliveryBarcodeActivity.class);
                break;
            case R.id.stop_takedeliveryBtn:
                confirmTakeDelivery();
                break;
            case R.id.title_btn_left:
                finish();
                break;
        }

    }
    private void confirmTakeDelivery(){
        // Reads the bills from the adapter, so confirmation covers exactly what is displayed,
        // after any swipe removals.
        billDeliveryWaitLists=adapter.getAllList();
        // An empty batch only shows a toast, and no dialog opens.
        if(billDeliveryWaitLists.size()==0){
            showToast(getString(R.string.no_billDelivery_add));
        }else{
            // The dialog cannot be cancelled, so the user must pick confirm or cancel; cancel only
            // records the click.
            new AlertDialog.Builder(this).setTitle(getString(R.string.memo)).setMessage(getString(R.string.please_confirm_batch_delivery))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // One Task is queued per bill, and each task captures its own bill and
                            // detail list as final locals.
                            for (final BillDeliveryWaitList billDeliveryWaitList : billDeliveryWaitLists) {
                                // The detail query runs on the UI thread before the task is
                                // queued, so doInBackground works only on rows already loaded.
                                final List<BillDeliveryDtl> billDeliveryDtls =billDeliveryDtlDao.queryByBillNoAndStatus(billDeliveryWaitList.getBillNo());/*查询详情*/
                                ThreadUtils.getInstance().execuse(new Task(BatchDeliveryActivty.this) {
                                    @Override
                                    public void onstart() {
                                        super.onstart();
                                        startProgressDialog();
                                    }

                                    @Override
                                    public void doInBackground() {
                                        // A bill without detail rows is left unchanged and reports
                                        // code 101 with a message instead.
                                        if (ListUtils.isEmpty(billDeliveryDtls)) {
                                            transfer(getString(R.string.billDelivery_detail_null), 101);
                                        } else {
                                            try{
                                                // Sums the checked quantities across the rows: rows
                                                // with checkQty 2 and 3 give 5, which is stored as
                                                // the bill's checkTotalQty.
                                                int checkTotalQty=0;
                                            for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
                                                checkTotalQty+=billDeliveryDtl.getCheckQty();
                                                // For a bill in status 1, each row's stock-in
                                                // quantity is set to its sent-out quantity, so sent
                                                // 4 becomes stocked 4. Under any other status the
                                                // row is saved with its existing stock-in quantity.
                                                if(billDeliveryWaitList.getStatus()==1){
                                                    billDeliveryDtl.setStockInQty(billDeliveryDtl.getSendOutQty());
                                                }
                                                billDeliveryDtlDao.update(billDeliveryDtl);
                                                }
                                                billDeliveryWaitList.setCheckTotalQty(checkTotalQty);
                                                // Status 9 and a false batch flag take the bill out
                                                // of the batch query. The auditor and update user
                                                // both come from the "assistant_name" preference, or
                                                // an empty string if it is unset, and both times are
                                                // the current epoch milliseconds.
                                                billDeliveryWaitList.setStatus(9);
                                                billDeliveryWaitList.setChecked(false);
                                                billDeliveryWaitList.setInAuditor(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
                                                billDeliveryWaitList.setInAuditTime(new Date().getTime());
                                                billDeliveryWaitList.setUpdateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
                                                billDeliveryWaitList.setUpdateTime(new Date().getTime());
                                                billDeliveryWaitList.setBatch(false);
                                                billDeliveryWaitListDao.update(billDeliveryWaitList);
                                                transfer("db", 100);
                                            }catch (Exception e){
                                                transfer(e.getMessage(),101);
                                                e.printStackTrace();
                                            }


                                        }
                                    }

                                    @Override
                                    public void doInUI(Object obj, Integer what) {
                                        if (what == 100) {
                                            // Without a network, the bill stays saved locally with
                                            // status 9. A completion toast is shown and the screen
                                            // closes without uploading.
                                            if (NetUtil.isNetworkConnected(getApplicationContext())) {
                                                SyncDeliveryData syncDeliveryData=new SyncDeliveryData(getApplicationContext(), new SyncDataCallback() {
                                                    @Override
                                                    public void SyncResult(boolean issuccess, int syncfinish, String message, String billno) {
                                                        // Each bill registers its own callback, so results
                                                        // for other bills are ignored by comparing the
                                                        // message with this bill's number.
                                                        if(message.equals(billDeliveryWaitList.getBillNo())){
                                                            // The first bill whose upload succeeds closes the
                                                            // whole screen, even if other bills are still being
                                                            // processed.
                                                            if (issuccess) {
                                                                dismissProgressDialog();
                                                                showToast(getString(R.string.confirm_billDelivery_complete));
                                                                BatchDeliveryActivty.this.finish();
                                                            } else {
                                                                dismissProgressDialog();
                                                                // The failure dialog is kept in a field and built
                                                                // only once. Later failures reuse it, and it keeps
                                                                // the bill number from the first failure.
                                                                if(dialog == null){
                                                                    dialog = AlertDialogUtil.createOneBtnDialog(BatchDeliveryActivty.this, new AlertDialogUtil.OneBtnCallBack() {

                                                                        @Override
                                                                        public void ok() {
                                                                            dialog.dismiss();
                                                                            BatchDeliveryActivty.this.finish();
                                                                        }
                                                                    }, getString(R.string.uploadFail), billno, getString(R.string.sure));
                                                                }
                                                                // Shown only when it is not already visible and the
                                                                // activity is not finishing; its button closes the
                                                                // screen.
                                                                if(dialog!=null&&!dialog.isShowing()&&!isFinishing()){
                                                                    dialog.show();
                                                                    return;
                                                                }

                                                            }
                                                        } else {
                                                            return;
                                                        }

                                                    }
                                                });
                                                // Results come back through the SyncResult callback
                                                // above, which dismisses the progress dialog on both
                                                // outcomes.
                                                syncDeliveryData.upDeliceryListDetail();

                                            } else {
                                                showToast(getString(R.string.confirm_billDelivery_complete));
                                                BatchDeliveryActivty.this.finish();
                                            }

                                        } else if (what == 101) {
                                            // Code 101 covers both an empty bill and a save
                                            // failure. The progress dialog is closed and the
                                            // screen stays open.
                                            dismissProgressDialog();
                                            if (obj != null)
                                                showToast(obj.toString());

                                        }


                                    }
                                });
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                        }
                    })
                    .setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialogInterface, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                        }
                    }).show();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cleanup runs only when ShopUtil.IsOpenRfid returns true.
        if(ShopUtil.IsOpenRfid(getBaseContext())){
            deleteUnsaveAndUnconfirm();
        }

    }

    private void deleteUnsaveAndUnconfirm(){
        // Skipped when no bills are listed, so no task is queued.
        if(adapter!=null&&adapter.getCount()>0){
            ThreadUtils.getInstance().execuse(new Task(this) {

                @Override
                public void doInBackground() {
                    // Walks the adapter's current items from the background thread and skips null
                    // items. For each remaining bill number, the unsaved and unconfirmed records
                    // are removed from both RFID stores.
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        final BillDeliveryWaitList item = adapter.getItem(i);
                        if(item != null){
                            TakeDeliveryRfidDbManager.getInstance(BatchDeliveryActivty.this).deleteUnsaveAndUnconfirm(item.getBillNo());
                            RecordRfidDbManager.getInstance(BatchDeliveryActivty.this).deleteUnsaveAndUnconfirm(item.getBillNo());
                        }
                    }
                }

                @Override
                public void doInUI(Object event, Integer msgid) {
                }
            });
        }
    }
}
