/*
 * Shows the delivery bills that have been added to batch receiving, with their total box count,
 * and lets the user remove a bill from the batch, open a bill's details, go on to barcode
 * receiving, or confirm receipt of every listed bill. The list is reloaded from the database in
 * onStart, so counts are fresh after returning from the barcode or detail screens. On confirm,
 * each bill gets its own background task: it writes the detail lines and the bill header locally,
 * then starts an upload through SyncDeliveryData when a network is available. RFID tag rows are
 * cleared by bill number when a bill is removed, and again on destroy when RFID is enabled.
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
import com.mibedor.bellepos.adapter.takedelivery.BatchDeliveryBoxAdapter;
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

/**
 * 配送管理－批量配送收货
 */

public class BatchDeliveryBoxActivity extends BaseActivity {

    private SwipeMenuListView lv;
    private TitleBarView titleBar;
    private Button goonTakedeliveryBtn;
    private Button stopTakedeliveryBtn;
    private TextView dateTv;
    private TextView billSumTv;
    private BatchDeliveryBoxAdapter adapter;
    /**
     * Created only on the first failed upload result and then reused, so the OK callback always
     * dismisses that same instance and finishes the activity.
     */
    private AlertDialog dialog;
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    private BillDeliveryDtlDao billDeliveryDtlDao;
    /**
     * Never reassigned in this class, so every load asks queryAllBillList(true) for the batch
     * bills only.
     */
    private Boolean ISBATCH = true;//查询已加入批量收货的单据

    /**
     * Starts empty so the adapter built in initView has a list before onStart fills it. It is
     * replaced on each reload and by adapter.getAllList() when confirming.
     */
    private List<BillDeliveryWaitList> billDeliveryWaitLists = new ArrayList<BillDeliveryWaitList>();
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_batchdelivery);
        // The DAOs and views must exist before onStart, because initDate uses both the DAOs and
        // the adapter.
        this.initDao();
        this.initTitleView();
        this.initView();
    }

    private void initDao() {
        this.billDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(getApplicationContext());
        this.billDeliveryDtlDao = BillDeliveryDtlDao.getInstance(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so changes made in the barcode or detail activities
        // show up here.
        this.initDate();
    }

    /**
     * Reloads the batch bills and sets each one's box count and difference flag from its detail
     * rows. It then hands the list to the adapter and writes the current time and the summed box
     * total into the header.
     */
    private void initDate() {
        int boxSum = 0;
        billDeliveryWaitLists = billDeliveryWaitListDao.queryAllBillList(ISBATCH);

        for (BillDeliveryWaitList b : billDeliveryWaitLists) {
            //先去清单表查询所有的箱数
            b.setBoxSum(BillDeliveryDtlDao.getInstance(getBaseContext()).getBillDeliveryBoxSum(b.getBillNo()));

            // Objects.equals treats two nulls as equal, so a bill with neither total set is not
            // marked as different. For example, sent-out 10 against checked 8 marks it as
            // different.
            if (java.util.Objects.equals(b.getSendOutTotalQty(), b.getCheckTotalQty())) {
                b.setIsDiff(false);
            } else {
                b.setIsDiff(true);
            }

            // Totals the boxes across the listed bills. Two bills with 3 and 2 boxes give 5, which
            // is passed as a string into the boxs format resource.
            boxSum += b.getBoxSum();
        }

        adapter.updateListView(billDeliveryWaitLists);
        dateTv.setText(DateUtil.getCurrenttime());
        billSumTv.setText(String.format(getString(R.string.boxs), boxSum + ""));
    }

    @Override
    protected void initTitleView() {
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitleText(R.string.batchdeliveryactivity_title2);
        titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        // The back button sends its click to click(), where title_btn_left finishes the activity.
        titleBar.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void initView() {
        lv = (SwipeMenuListView) findViewById(R.id.listView);
        dateTv = (TextView) findViewById(R.id.dateTv);
        billSumTv = (TextView) findViewById(R.id.billsumTv);
        goonTakedeliveryBtn = (Button) findViewById(R.id.goon_takedeliveryBtn);
        stopTakedeliveryBtn = (Button) findViewById(R.id.stop_takedeliveryBtn);
        // Both buttons are handled in click() by view id.
        goonTakedeliveryBtn.setOnClickListener(this);
        stopTakedeliveryBtn.setOnClickListener(this);

        lv.setOnItemClickListener(onItemClickListener);

        // Built around the still-empty list; initDate later fills it through updateListView.
        adapter = new BatchDeliveryBoxAdapter(getApplicationContext(), billDeliveryWaitLists);

        lv.setAdapter(adapter);

        // The creator adds a single menu item, which is why the menu listener only handles index
        // 0.
        lv.setMenuCreator(creator); // 侧滑
        lv.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    /**
     * 删除rfid数据表中当前单据的数据
     */
    private void deleteRfid(final String orderNo) {
            // Clears this bill's rows from both RFID tables off the UI thread. doInUI is empty, so
            // the user gets no feedback.
            ThreadUtils.getInstance().execuse(new Task(BatchDeliveryBoxActivity.this) {
                @Override
                public void doInBackground() {
                    TakeDeliveryRfidDbManager.getInstance(BatchDeliveryBoxActivity.this).deleteRfid(orderNo);
                    RecordRfidDbManager.getInstance(BatchDeliveryBoxActivity.this).deleteRfid(orderNo);
                }

                @Override
                public void doInUI(Object obj, Integer what) {
                }
            });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:// 后退按钮
                finish();
                break;
            // Opens barcode receiving; when it closes, onStart reloads this list.
            case R.id.goon_takedeliveryBtn:// 直接收货
                Intent intent = new Intent();
                intent.setClass(this, BatchDeliveryBoxBarcodeActivity.class);
                startActivity(intent);
                break;
            case R.id.stop_takedeliveryBtn:// 确认配送
                confirmTakeDelivery();
                break;
        }
    }

    /**
     * Takes the current rows from the adapter rather than the field. With no rows it only shows a
     * toast; otherwise it asks for confirmation before writing anything.
     */
    private void confirmTakeDelivery() {
        billDeliveryWaitLists = adapter.getAllList();
        if (billDeliveryWaitLists.size() == 0) {
            showToast(getString(R.string.no_billDelivery_add));
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.memo))
                    .setMessage(getString(R.string.please_confirm_batch_delivery))
                    .setCancelable(false).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface di, int which) {
                    // A separate task runs for each bill. Its detail rows are queried here on the
                    // UI thread, before the task is submitted.
                    for (final BillDeliveryWaitList list : billDeliveryWaitLists) {
                        final List<BillDeliveryDtl> billDeliveryDtls = billDeliveryDtlDao.queryByBillNoAndStatus(list.getBillNo());
                        ThreadUtils.getInstance().execuse(new Task(BatchDeliveryBoxActivity.this) {
                            @Override
                            public void onstart() {
                                super.onstart();
                                // Each bill's task opens the progress dialog. It is closed on that
                                // bill's failure, on its successful upload result, or on a failed
                                // upload result.
                                startProgressDialog();
                            }

                            @Override
                            public void doInBackground() {
                                // A bill with no detail rows is reported through what code 101
                                // with a message, and nothing is written for it.
                                if (ListUtils.isEmpty(billDeliveryDtls)) {
                                    transfer(getString(R.string.billDelivery_detail_null), 101);
                                } else {
                                    try {
                                        // Sums the check quantities over the detail lines. For
                                        // example, lines checked 2, 0 and 5 give a bill check
                                        // total of 7.
                                        int checkTotalQty = 0;
                                        for (BillDeliveryDtl dtl : billDeliveryDtls) {
                                            checkTotalQty += dtl.getCheckQty();
                                            // Only when the bill's status is 1 is each line's
                                            // stock-in quantity overwritten with its sent-out
                                            // quantity. Otherwise the stock-in quantity is left
                                            // unchanged, but the line is still updated.
                                            if(list.getStatus() == 1){
                                                dtl.setStockInQty(dtl.getSendOutQty());
                                            }
                                            billDeliveryDtlDao.update(dtl);
                                        }

                                        // The header is written only after every detail line has
                                        // been updated. An exception at any point skips the header
                                        // and reports code 101 with the exception message.
                                        list.setCheckTotalQty(checkTotalQty);
                                        // Sets status 9, clears the checked flag and stamps the
                                        // auditor and updater from the saved assistant_name
                                        // preference, which defaults to an empty string, with the
                                        // current time in milliseconds.
                                        list.setStatus(9);
                                        list.setChecked(false);
                                        list.setInAuditor(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
                                        list.setInAuditTime(new Date().getTime());
                                        list.setUpdateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
                                        list.setUpdateTime(new Date().getTime());
                                        // Clearing the batch flag keeps the bill out of the next
                                        // batch query.
                                        list.setBatch(false);
                                        billDeliveryWaitListDao.update(list);

                                        // The "db" payload is not read; doInUI only checks the
                                        // code 100.
                                        transfer("db", 100);
                                    } catch (Exception e) {
                                        transfer(e.getMessage(), 101);
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void doInUI(Object obj, Integer what) {
                                if (what == 100) {

                                    // When offline, the local update is final here: the user sees
                                    // the completion toast, the activity finishes and no upload is
                                    // started.
                                    if (NetUtil.isNetworkConnected(getApplicationContext())) {
                                        SyncDeliveryData syncDeliveryData = new SyncDeliveryData(getApplicationContext(), new SyncDataCallback() {
                                            @Override
                                            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                                                // The callback ignores results whose key is not this
                                                // bill's number. Any matching result, success or
                                                // failure, closes the progress dialog.
                                                if (key.equals(list.getBillNo())) {
                                                    if (isSuccess) {
                                                        // The first successful result for any bill finishes
                                                        // the activity.
                                                        dismissProgressDialog();
                                                        showToast(getString(R.string.confirm_billDelivery_complete));
                                                        BatchDeliveryBoxActivity.this.finish();
                                                    } else {
                                                        dismissProgressDialog();
                                                        // Later failing bills reuse the dialog built by the
                                                        // first failure, so its message stays that first
                                                        // failure's description.
                                                        if (dialog == null) {
                                                            dialog = AlertDialogUtil.createOneBtnDialog(BatchDeliveryBoxActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                                                                @Override
                                                                public void ok() {
                                                                    dialog.dismiss();
                                                                    BatchDeliveryBoxActivity.this.finish();
                                                                }
                                                            }, getString(R.string.uploadFail), desc, getString(R.string.sure));
                                                        }

                                                        // The dialog is not shown a second time or once the
                                                        // activity is finishing.
                                                        if (!dialog.isShowing() && !isFinishing()) {
                                                            dialog.show();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                        // Starts the upload; its result arrives through SyncResult
                                        // above.
                                        syncDeliveryData.upDeliceryListDetail();
                                    } else {
                                        showToast(getString(R.string.confirm_billDelivery_complete));
                                        BatchDeliveryBoxActivity.this.finish();
                                    }
                                } else if (what == 101) {
                                    // e.getMessage() can be null, so the toast is shown only when
                                    // there is a message.
                                    dismissProgressDialog();
                                    if (obj != null) {
                                        showToast(obj.toString());
                                    }
                                }
                            }
                        });
                    }
                    // Reports the click to Sensors Data after the tasks have been submitted.
                    SensorsDataAutoTrackHelper.trackDialog(di, which);
                }

            }).setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface di, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(di, which);
                }
            }).show();
        }
    }

    /**
     * Builds a single delete action with a fixed background colour. Its width is 140 dp, converted
     * to pixels for the current display density.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            // set item width
            openItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics()));
            // set item title
            openItem.setTitle("删除");
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The bill is taken from the adapter at the swiped position.
            BillDeliveryWaitList item = adapter.getItem(position);
            switch (index) {
                case 0:
                    // Removing a bill only clears its batch flag and saves it. The bill itself
                    // stays in the database.
                    item.setBatch(false);
                    billDeliveryWaitListDao.update(item);
                    // The list is reloaded before the RFID rows are deleted, so the removed bill
                    // and its boxes leave the list and the total at once.
                    initDate();

                    //删除rfid数据表中当前单据的数据
                    deleteRfid(item.getBillNo());
                    break;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Sends the whole bill as a Serializable extra under "billdeliverywaitlist", so
            // BillDeliveryWaitList must be serializable for the detail screen to receive it.
            Intent mIntent = new Intent(getApplicationContext(), BatchDeliveryDetailActivity.class);
            mIntent.putExtra("billdeliverywaitlist", (Serializable) adapter.getItem(position));
            startActivity(mIntent);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //只有在启用了RFID标签才进行此操作
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            // Runs on every destroy, including after a successful confirm, for the bills still in
            // the adapter.
            deleteUnsaveAndUnconfirmRfid();
        }
    }


    /**
     * 退出收货页面，清除该单据下未保存也未生成确认配送明细的状态的工单标签唯一标识
     */
    private void deleteUnsaveAndUnconfirmRfid() {
            // Nothing is started when the adapter is missing or has no rows.
            if (adapter != null && adapter.getCount() > 0) {
                ThreadUtils.getInstance().execuse(new Task(BatchDeliveryBoxActivity.this) {
                    @Override
                    public void doInBackground() {
                        // The row count and the rows are read from the adapter inside the
                        // background task, not when the task is submitted.
                        int count = adapter.getCount();
                        for (int i = 0; i < count; i++) {
                            BillDeliveryWaitList item = adapter.getItem(i);
                            if (item != null) {
                                // Null rows are skipped. For every other row, both RFID stores
                                // drop the tag records of that bill number that were neither saved
                                // nor confirmed.
                                TakeDeliveryRfidDbManager.getInstance(BatchDeliveryBoxActivity.this).deleteUnsaveAndUnconfirm(item.getBillNo());

                                RecordRfidDbManager.getInstance(BatchDeliveryBoxActivity.this).deleteUnsaveAndUnconfirm(item.getBillNo());
                            }
                        }
                    }

                    @Override
                    public void doInUI(Object obj, Integer what) {
                    }
                });
            }
    }
}
