/*
 * Lists the counted quantities of one stocktake bill, taken from the "data" intent extra. It
 * reloads the bill's detail rows from the local database on a worker thread, then publishes the
 * rows and their summed quantity on the UI thread. The barcode box, the scanner and the group and
 * location pickers all narrow that same reload, which also rebuilds the picker choices. While the
 * bill is unconfirmed, rows can be edited or deleted and a counting screen can be opened;
 * finishing saves the confirmed flag and uploads. Confirmed bills show a resync bar that counts
 * upload batches to drive a progress bar. With RFID enabled, RFID records follow deleted rows, and
 * leaving checks for unsaved imports.
 */
package com.mibedor.bellepos.activity.inventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.BaseModel;
import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.inventory.InventoryRealityListAdapter;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncInventoryData;
import com.mibedor.bellepos.util.synchttps.SyncInventoryDataHttps;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.CommonMsgDialog;
import com.mibedor.bellepos.view.dialog.InventoryChangeDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点实盘
 */
public class InventoryRealityActivity extends BaseActivity implements InventoryChangeDialog.ChangeListener {

    /**
     * Extra keys used in both directions: changeToCounting sends the group, group tag and location
     * under them, and onActivityResult reads the counting screen's result back with the same keys.
     */
    public static final String CHUWEI = "CHUWEI";
    public static final String FENZU = "FENZU";
    public static final String FZ_TAG = "FZ_TAG";

    private TitleBarView titleBarView;
    /**
     * Views and handlers assume this is non-null, and onCreate finishes before any view setup when
     * the extra is missing. Its confirm flag decides which bottom bar shows and whether rows can
     * be edited or deleted.
     */
    public BillCheckstkDto bill;
    private CustomListView listView;
    private InventoryRealityListAdapter adapter;
    private Button startButton;
    private Button finishButton;
    private Button syncButton; // 同步按钮
    private TextView countTextView;
    private TextView orderIdTextView;
    private BarcodeEditText barcodeEditText;
    private TextView groupNoView;
    private TextView locationView;
    private LinearLayout selectLayout;
    private CommonMsgDialog commonMsgDialog = null;

    /**
     * Read once in initView and used to choose the HTTPS or HTTP client for the resync dialog;
     * uploadRealData reads the preference again on its own.
     */
    boolean isHttps; // 是否开启https接口

    /**
     * Raw DAOs created lazily in initData. orderDao saves the finish confirmation and is queried
     * by getTotalPage, so both rely on onResume having run initData first.
     */
    private Dao billDao;
    private Dao orderDao;

    /**
     * Handed to the adapter in initView. initData clears and refills this same instance, so
     * notifyDataSetChanged is enough to redraw. It holds only the rows that match the current
     * filters.
     */
    private List<BaseModel> list = new ArrayList<>();
    private InventoryChangeDialog changeDialog;

    private ProgressDialog progressDialog;
    private AlertDialog dialog;
    /**
     * Rebuilt on every load with a "total" label inserted at index 0, which the picker handlers
     * map back to a null filter. Both stay null until a background query first assigns them.
     */
    private List<String> locationList;
    private List<String> groupList;
    /**
     * Lets checkData prompt at most once per activity instance; checkData clears it after the
     * first completed load.
     */
    private boolean isFirstLoad = true;

    /**
     * Null means no filter. Set from the pickers and passed straight into getCheckDetailList on
     * each reload.
     */
    private String groupNo;
    private String locationNo;
    private BarcodeScanCommon barcodeScanCommon;

    /**
     * Scanner results are applied only while the filter bar is shown; while it is hidden, scans
     * are dropped.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            if (selectLayout.getVisibility() == View.VISIBLE) {
                String barcode = barcodeStr;
                // Scans longer than 14 characters keep only their first 14, so an 18-character
                // scan filters on its leading 14 characters.
                if (!TextUtils.isEmpty(barcodeStr) && barcodeStr.length() > 14) {
                    barcode = barcodeStr.substring(0, 14);
                }
                // setText also fires the TextWatcher added in initView, which starts its own
                // reload besides the one below.
                barcodeEditText.setText(barcode);
                if (barcodeScanCommon != null) {
                    barcodeScanCommon.notification();
                }
                initData();

            }
        }
    };

    private UIAlertDialog confirmBackDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_reality);

        // Returning here after finish skips all view setup, and Android then skips onStart and
        // onResume and goes to onDestroy. The null checks on the scanner and dialogs, and the
        // null-bill fallback in deleteUnsaveAndUnconfirmRfid, cover this path.
        bill = (BillCheckstkDto) getIntent().getSerializableExtra("data");
        if (bill == null) {
            finish();
            return;
        }

        initTitleView();
        initView();
        // Built up front, so showSyncDialog normally only sets the message and shows the dialog.
        initUploadDialog();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, for example back from a counting screen, so counts
        // entered there appear. The spinner started here is dismissed when the reload posts its
        // result.
        if(barcodeScanCommon != null){
            barcodeScanCommon.onResume();
        }
        startProgressDialog();
        initData();
        super.onResume();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);

        // Title reflects the bill's repeat-check mode; any value outside the four listed modes
        // gets the plain title.
        if (bill.getCheckAgain() == Constant.CHECK_AGAIN_CONTINUE){
            titleBarView.setTitleText(getResString(R.string.inventoryRecordContinue));
        } else if (bill.getCheckAgain() == Constant.CHECK_AGAIN_GROUP){
            titleBarView.setTitleText(getResString(R.string.inventoryRecordGroup));
        } else if (bill.getCheckAgain() == Constant.CHECK_AGAIN_LOCATION){
            titleBarView.setTitleText(getResString(R.string.inventoryRecordLocation));
        } else if (bill.getCheckAgain() == Constant.CHECK_AGAIN_ITEMNO){
            titleBarView.setTitleText(getResString(R.string.inventoryRecordItemno));
        } else {
            titleBarView.setTitleText(R.string.inventory_reality);
        }

        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        // The right button toggles the filter bar, and click() swaps this icon between up and down
        // to match.
        titleBarView.setBtnRight(R.drawable.icon_expand_up);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightOnclickListener(this);

        // 扫描历史入口
        titleBarView.setRightMoreVis(View.VISIBLE);
        // Opens InventoryRecordActivity for this bill from click().
        titleBarView.setBtnRightMore(R.drawable.title_record_icon);
        titleBarView.setBtnRightMoreClickListener(this);
    }

    @Override
    protected void initView() {

        listView = (CustomListView) findViewById(R.id.lv);
        listView.setSelector(R.color.white);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        startButton = (Button) findViewById(R.id.startBtn);
        finishButton = (Button) findViewById(R.id.finishBtn);
        syncButton = (Button) findViewById(R.id.syncbutton);
        orderIdTextView = (TextView) findViewById(R.id.orderId);
        countTextView = (TextView) findViewById(R.id.realText);
        groupNoView = (TextView) findViewById(R.id.gruopNo);
        locationView = (TextView) findViewById(R.id.locationNo);

        selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
        barcodeEditText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
        orderIdTextView.setText(String.format(getResString(R.string.order_no), bill.getBillNo()));
        adapter = new InventoryRealityListAdapter(this,"real");
        adapter.setList(list);

        listView.setAdapter(adapter);
        listView.onRefreshComplete();

        // Any bill not in the unconfirmed state loses the start and finish buttons. Only the two
        // confirmed states get the sync bar instead, so any other state shows neither bar.
        if (!BillCheckstkDto.CONFIRM_NOT.equals(bill.getConfirmFlag())) {
            findViewById(R.id.bottomLayout).setVisibility(View.GONE);

            if (bill.getConfirmFlag().equals(BillCheckstkDto.CONFIRM_YES) || bill.getConfirmFlag().equals(BillCheckstkDto.CONFIRM_YES_LOADING)) {
                findViewById(R.id.syncbottomLayout).setVisibility(View.VISIBLE);
            }
        }

        // The barcode box's own action callback reloads with the current text.
        barcodeEditText.setBarcodeEditActionListner(new BarcodeEditText.BarcodeEditActionListner() {
            @Override
            public void result() {
                initData();
            }
        });

        // Every text change, including clearing the box and programmatic setText, starts a new
        // filtered reload.
        barcodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.toString() == null) {
                } else {
                    initData();
                }
            }
        });

        groupNoView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        syncButton.setOnClickListener(this); // 同步

        try{
            // Catches Error rather than Exception, so an Error thrown while building the scanner
            // helper only shows a toast. barcodeScanCommon then stays null, and each lifecycle
            // call skips it.
            barcodeScanCommon = new BarcodeScanCommon(this,false,resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }

        initConfirmBackDialog();

        isHttps = PreferenceUtils.getPrefBoolean(getBaseContext(), "isHttpsss", false);
        // Only the value "1" enables the counting-mode chooser on start; anything else, including
        // the default "0", goes straight to standard counting.
        isOpenBLEMode = PreferenceUtils.getPrefString(getApplicationContext(), "is_open_swatter_mode", "0"); // 开启蓝牙模式 0关闭 1开启
    }


    /**
     * 弹出是否要重新盘点的对话框
     */
    private void showDeleteDialog(List<BillCheckstkDtlDto> billCheckstkDtlDtos) { // 首次打开且为未确认状态，并且已有扫描数据
        // Shown only from checkData. The negative button wipes this bill's scanned details,
        // records and RFID data and then reloads; the positive button keeps the data and just
        // closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResString(R.string.remind));
        builder.setMessage(getResString(R.string.inventoryRealityClean));
        builder.setNegativeButton(getResString(R.string.again_inventory), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {

                // 开启等待提示框
                final CommonProDialog commonProDialog = new CommonProDialog(InventoryRealityActivity.this,getResString(R.string.deleteIng));
                // The spinner covers the background delete and is dismissed on the UI thread once
                // the delete ends.
                commonProDialog.show();

                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        // A SQLException is only printed and the UI step still runs, so a partly
                        // failed wipe shows whatever rows remain.
                        try {
                            // 删除扫描数据
                            InventoryDao.getInstance(getApplicationContext()).deleteCheckDetails(bill);
                            InventoryDao.getInstance(getApplicationContext()).deleteRecordDetails(bill);

                            // deleteRfid does nothing with RFID off, and in continue mode it keeps
                            // records that were already uploaded.
                            deleteRfid(bill.getBillNo());
                            deleteRfidData();

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Dismissing the spinner and reloading touch views, so both are posted
                        // back to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commonProDialog.dismiss();
                                initData();
                            }
                        });
                    }
                });
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });

        builder.setPositiveButton(getResString(R.string.continue_inventory), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });

        builder.create().show();
    }

    private void initData() {
        // Clearing first empties the screen at once, before the background query returns.
        list.clear();
        adapter.notifyDataSetChanged();
        if (billDao == null){
            billDao = DbManager.getInstance(InventoryRealityActivity.this).getDao(BillCheckstkDtlDto.class);
        }
        if (orderDao == null){
            orderDao = DbManager.getInstance(InventoryRealityActivity.this).getDao(BillCheckstkDto.class);
        }
        // Each call starts an independent background query. When several overlap, for example
        // while typing, the rows shown come from whichever query posts its result last.
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both picker lists are replaced on the worker thread and later read by
                    // click() on the UI thread.
                    locationList = InventoryDao.getInstance(getApplicationContext()).getDetailAllLocation(bill);
                    groupList = InventoryDao.getInstance(getApplicationContext()).getDetailAllGroup(bill);

                    locationList.add(0, getResString(R.string.total));
                    groupList.add(0, getResString(R.string.total));

                    // Filters by the box's text and by groupNo and locationNo, which are null when
                    // "total" was picked.
                    final List<BillCheckstkDtlDto> billCheckstkDtlDtos = InventoryDao.getInstance(getApplicationContext()).getCheckDetailList(bill, getTextStr(barcodeEditText), groupNo, locationNo);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            // Runs before the list is filled and only while isFirstLoad is set, so
                            // only the first completed load can trigger the reset prompt.
                            if (isFirstLoad) {
                                checkData(billCheckstkDtlDtos);
                            }

                            // Rows that are null or have a null realQty are left out of both the
                            // list and the total. For example, realQty values 3, null and 5 give
                            // two rows and a total of 8.
                            int invCount = 0;
                            list.clear();
                            for (BillCheckstkDtlDto billCheckstkDtlDto : billCheckstkDtlDtos) {
                                if (billCheckstkDtlDto != null && billCheckstkDtlDto.getRealQty() != null) {
                                    invCount += billCheckstkDtlDto.getRealQty();
                                    list.add(billCheckstkDtlDto);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();

                            // Shows the sum of the filtered rows only, not of the whole bill.
                            countTextView.setText("" + invCount);
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 未确认的盘点单首次打开且已有扫描数据时，弹出是否重新盘点
     */
    private void checkData(List<BillCheckstkDtlDto> billCheckstkDtlDtos) {
        // The prompt needs an unconfirmed bill, the first load and at least one row. The flag is
        // cleared afterwards whatever the outcome, so later reloads never prompt, even when the
        // first load was empty.
        if (BillCheckstkDto.CONFIRM_NOT.equals(bill.getConfirmFlag())) { // 未确认
            if (isFirstLoad) {
                // 首次打开，并且有扫描数据不为空
                if (billCheckstkDtlDtos != null && billCheckstkDtlDtos.size() > 0)
                    showDeleteDialog(billCheckstkDtlDtos);
            }
        }
        isFirstLoad = false;

    }

    @Override
    protected void click(View v) {

        switch (v.getId()){
            case R.id.startBtn: // 开始清点

                // The Bluetooth mode preference read in initView decides between asking for a
                // counting mode and opening standard counting with index 0.
                if (!TextUtils.isEmpty(isOpenBLEMode) && isOpenBLEMode.equals("1")) {
                    showInventoryModeDialog();
                } else {
                    changeToCounting(0);
                }

                break;
            case  R.id.title_btn_right: // 展开/收起筛选栏

                // The filter bar's visibility also gates scanner input in resultListener.
                if (selectLayout.getVisibility() == View.VISIBLE){
                    selectLayout.setVisibility(View.GONE);
                    titleBarView.setBtnRight(R.drawable.icon_expand_down);
                }else{
                    selectLayout.setVisibility(View.VISIBLE);
                    titleBarView.setBtnRight(R.drawable.icon_expand_up);
                }

                break;

            case R.id.title_btn_right_more:
                // 扫描记录
                Intent intent = new Intent(InventoryRealityActivity.this,InventoryRecordActivity.class);
                intent.putExtra("data", bill);
                startActivity(intent);

                break;
            case R.id.finishBtn: // 清点完成
                // Checks only the rows now listed, so while a filter matches nothing the bill
                // cannot be finished, even if other rows exist.
                if (list.size() <= 0){
                    showToast(getResString(R.string.noInventoryRecord));
                } else {
                    // Created once and reused. On confirm, the flag is saved before uploading, so
                    // the bill is confirmed locally whether the upload then succeeds, fails or is
                    // skipped for lack of network.
                    if (commonMsgDialog == null){
                        commonMsgDialog = new CommonMsgDialog(this, getResString(R.string.remind),getResString(R.string.isUploadInventory));
                        commonMsgDialog.setOnSubmitListener(new CommonMsgDialog.OnSubmitListener() {
                            @Override
                            public void ok() {
                                try {
                                    bill.setConfirmFlag(BillCheckstkDto.CONFIRM_YES);
                                    orderDao.update(bill);
                                    uploadRealData();

                                } catch (SQLException e) {
                                    showToast(getResString(R.string.receiptFail));
                                    Logger.e(TAG, "盘点确认失败："+e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (!commonMsgDialog.isShowing())
                        commonMsgDialog.show();
                }
                break;
            case R.id.title_btn_left:
                clickBack();
                break;

            case R.id.gruopNo: // 分组
                // After a load, groupList holds at least the "total" entry, so this toast appears
                // only when no load has yet filled groupList.
                if (groupList != null && groupList.size() > 0){
                    final String[] groups = groupList.toArray(new String[]{});
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResString(R.string.choiceGrouping));
                    builder.setItems(groups, new DialogInterface.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            groupNoView.setText(groups[i]);
                            // Index 0 is the "total" entry and clears the filter; any other label
                            // is used as the group number itself.
                            if (i == 0){
                                groupNo = null;
                            } else {
                                groupNo = groups[i];
                            }
                            initData();
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                        }
                    });
                    builder.create().show();
                }else{
                    ToastUtil.toasts(getApplicationContext(),getResString(R.string.noGrouping));
                }
                break;

            case R.id.locationNo: // 储位
                // Mirrors the group picker: index 0 clears the location filter, and any other
                // entry filters by its own label.
                if (locationList != null && locationList.size() > 0){
                    final String[] locations = locationList.toArray(new String[]{});
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResString(R.string.choiceLocation));
                    builder.setItems(locations, new DialogInterface.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            locationView.setText(locations[i]);

                            if (i == 0){
                                locationNo = null;
                            } else {
                                locationNo = locations[i];
                            }
                            initData();
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                        }
                    });
                    builder.create().show();
                }else{
                    ToastUtil.toasts(getApplicationContext(),getResString(R.string.noLocation));
                }
                break;
            case R.id.syncbutton:
                showSyncDialog(); // 同步上传该盘点单实盘数据
                break;
        }
    }

    // 上传实盘数据
    private void uploadRealData() {

        // Without network, the bill is reported as received and the screen closes. The confirmed
        // flag saved in the finish dialog means reopening the bill shows the sync bar.
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.toasts(getApplicationContext(), getResString(R.string.receiptSuccess));
            finish();
        } else {
            startProgressDialog();

            // Reads the preference again rather than using the isHttps field.
            boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            if (isHttps) {
                uploadRealDataHttps();
            } else {
                uploadRealDataHttp();
            }
        }
    }

    // 上传实盘数据
    private void uploadRealDataHttp() {
        // Both clients share the same result handling. uploadData is called with null, and the
        // spinner from uploadRealData is dismissed after each callback.
        new SyncInventoryData(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                if (isSuccess){
                    handleUploadRealDataSuccess(moduleCode);
                }else {
                    handleUploadRealDataFail(key, desc);
                }
                dismissProgressDialog();
            }
        }).uploadData(null);
    }

    // 上传实盘数据
    private void uploadRealDataHttps() {
        new SyncInventoryDataHttps(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode,String key, String desc) {
                if (isSuccess){
                    handleUploadRealDataSuccess(moduleCode);
                }else {
                    handleUploadRealDataFail(key, desc);
                }
                dismissProgressDialog();
            }
        }).uploadData(null);
    }

    /**
     * Any success closes the screen. Code 0 shows a toast unless isFinished is already set, and
     * the loading code sets isFinished, so later success toasts and failure dialogs stay quiet.
     */
    private void handleUploadRealDataSuccess(int moduleCode) {
        if (moduleCode == 0) {
            if (!isFinished)
                ToastUtil.toasts(getApplicationContext(), getResString(R.string.receiptSuccess));
        }

        if (moduleCode == SyncDataCallback.SYNC_CODE_INVENTORY_LOADING) {
            isFinished = true;
        }

        finish();
    }

    /**
     * A failure is shown only when key is empty or equals the bill number followed by the
     * repeat-check id; for example, "PD001" and 3 give "PD0013". Failures under other keys are
     * ignored. The dialog is built once, and its OK button closes the screen.
     */
    private void handleUploadRealDataFail(String key, String desc) {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        if(TextUtils.isEmpty(key) || key.equals(bill.getBillNo()+bill.getCheckAgainId())) {
            if (dialog == null) {
                dialog = AlertDialogUtil.createOneBtnDialog(InventoryRealityActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                    @Override
                    public void ok() {
                        finish();

                    }
                }, getResString(R.string.uploadFail), desc, getResString(R.string.sure));
            }
            // isFinished keeps the dialog hidden once a loading-code success has arrived.
            if (!dialog.isShowing() && !isFinished) {
                dialog.show();
            }
        }
    }


    @Override
    protected void onPause() {
        // The scanner helper is paused and resumed together with the activity.
        if(barcodeScanCommon != null){
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The scanner and the upload progress dialog are released before super. The RFID cleanup
        // after it is queued on a background task.
        if(barcodeScanCommon != null){
            barcodeScanCommon.onDestroy();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();

        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            deleteUnsaveAndUnconfirmRfid();
        }
    }


    // 显示修改实盘数量的弹层
    private void showDialog(BillCheckstkDtlDto bill) {
        // The parameter shadows the bill field and is the tapped detail row. One edit dialog is
        // reused, with this activity as its listener so that result() can reload.
        if (changeDialog == null)
            changeDialog = new InventoryChangeDialog(this, this);
        changeDialog.setBill(bill);
        changeDialog.show();
    }

    /**
     * 修改数据的回调
     */
    @Override
    public void result(boolean isChange) {
        // Reloads only when the dialog reports a change.
        if (isChange)
            initData();
    }

    /**
     * list is the adapter's rows for the current filters, and bill is the long-pressed detail row,
     * shadowing the field. Option 0 deletes that one row; option 1 deletes every listed row, so
     * with a filter active only the filtered rows are removed.
     */
    private void showDeleteDialog(final List<BaseModel> list, final BillCheckstkDtlDto bill) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);

        // deleteChoice outlives the dialog, so the choice made last time is preselected the next time it
        // opens.
        builder.setSingleChoiceItems(R.array.delArray, deleteChoice, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                deleteChoice = which;
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // Fetched here as a typed DAO, shadowing the billDao field; the deletes run on the
                // UI thread.
                Dao<BillCheckstkDtlDto, String> billDao = DbManager.getInstance(InventoryRealityActivity.this).getDao(BillCheckstkDtlDto.class);
                if (deleteChoice == 0) { // 删除
                    try {
                        // With RFID enabled, the row's barcodes are also removed from the RFID
                        // records.
                        billDao.delete(bill);
                        /* RFID 记录删除数据同时删除记录*/
                        if (ShopUtil.IsOpenRfid(getBaseContext())) {
                            RecordRfidDbManager.getInstance(InventoryRealityActivity.this).deleteRfidBarcode(bill.getBillNo(), bill.getBarcodes());
                        }
                        initData();
                    } catch (SQLException e) {
                        showToast(R.string.delFail);
                        Logger.e(TAG, getResString(R.string.delFail)+ e.getMessage());
                        e.printStackTrace();
                    }
                } else if (deleteChoice == 1) { // 清空
                    // A failing row shows a toast and the loop goes on with the rest. RFID data is
                    // then cleared for the row's bill number.
                    for (int i2 = 0; i2 < list.size(); i2++) {
                        BillCheckstkDtlDto detail = (BillCheckstkDtlDto) list.get(i2);
                        try {
                            billDao.delete(detail);
                        } catch (SQLException e) {
                            showToast(R.string.delFail);
                            Logger.e(TAG, getResString(R.string.delFail)+ e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    deleteRfid(bill.getBillNo());
                    deleteRfidData();
                    initData();
                    dialog.cancel();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    /**
     * Starts at 0, so the first long press preselects deleting a single row.
     */
    private int deleteChoice = 0;

    /**
     * Only unconfirmed bills allow deletion. Returning true consumes the long press, so the item
     * click listener does not also fire.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            if (BillCheckstkDto.CONFIRM_NOT.equals(bill.getConfirmFlag())) {
                List<BaseModel> list = adapter.getList();
                // The list index is position minus one, which treats position 0 as a non-data row
                // of the list view.
                BillCheckstkDtlDto detail = (BillCheckstkDtlDto) adapter.getList().get(position - 1);
                showDeleteDialog(list, detail);
            }
            return true;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (BillCheckstkDto.CONFIRM_NOT.equals(bill.getConfirmFlag())) {
                BillCheckstkDtlDto billCheckstkDtlDto = (BillCheckstkDtlDto) adapter.getList().get(position - 1);
                // Quantity editing is offered only for unconfirmed bills, and only when RFID
                // editing is off.
                boolean isRfid = ShopUtil.isRfidEdit(getBaseContext());
                if(!isRfid){
                    showDialog(billCheckstkDtlDto);
                }
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Group, group tag and location sent to the counting screen; onActivityResult sets them from
     * its result.
     */
    private String fenzu = "";
    private String fenzuTag = "";
    private String chuwei = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result without data keeps the previous values, and any other result code resets
        // all three to empty.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                fenzu = data.getStringExtra(InventoryRealityActivity.FENZU);
                fenzuTag = data.getStringExtra(InventoryRealityActivity.FZ_TAG);
                chuwei = data.getStringExtra(InventoryRealityActivity.CHUWEI);
            }
        } else {
            fenzu = "";
            fenzuTag = "";
            chuwei = "";
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private AlertDialog uploadDialog;

    private void showSyncDialog() {
        if (uploadDialog == null)
            initUploadDialog();

        if (!uploadDialog.isShowing()) {
            // The message is rebuilt on each show, so it always names this bill number in
            // brackets.
            uploadDialog.setMessage("[" + bill.getBillNo() + "]\n"+getResString(R.string.inventoryAgainUploadHit));
            uploadDialog.show();
        }
    }


    private void initUploadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResString(R.string.remind));
        builder.setNegativeButton(getResString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });
        builder.setPositiveButton(getResString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                // While IsClick is set, a tap only records the click and returns; the flag is
                // cleared once the handler's work is done.
                if (IsClick) {
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    return;
                }
                IsClick = true;

                try {
                    if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                        // The counters are reset and a new horizontal progress dialog is made for
                        // each run; its bar is driven by reloadIndex against reloadTotal.
                        reloadTotal = 0;
                        reloadIndex = 0;

                        progressDialog = new ProgressDialog(InventoryRealityActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
                        progressDialog.setMessage(getResString(R.string.uploadIng));
                        progressDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
                        progressDialog.setProgressNumberFormat("");

                        if (progressDialog != null && !InventoryRealityActivity.this.isFinishing()) {
                            progressDialog.show();
                        }

                        // The batch total must be known before any success callback arrives,
                        // because handleSyncInventoryDataSuccess compares the running count
                        // against it to decide when to finish. The client is chosen by the isHttps
                        // field read in initView.
                        getTotalPage(); // 统计待上传的批次数
                        if (isHttps) {
                            RealDataHttps();
                        } else {
                            RealDataHttp();
                        }
                    } else {
                        ToastUtil.toasts(getApplicationContext(), getResString(R.string.checkTheNetwork));
                    }
                } catch (Exception e) {
                    // Any exception while starting closes the spinner and shows a generic
                    // data-error toast.
                    dismissProgressDialog();

                    ToastUtil.toasts(getApplicationContext(), getResString(R.string.dataHandleErry));
                }

                IsClick = false;
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });
        uploadDialog = builder.create();
    }

    /**
     * reloadTotal is the number of batches getTotalPage expects, and reloadIndex counts the
     * batches reported done.
     */
    private int reloadIndex;
    private int reloadTotal;
    private void getTotalPage() {
        reloadIndex = 0;
        reloadTotal = 0;

        Dao detailDao = DbManager.getInstance(this).getDao(BillCheckstkDtlDto.class);


        List<BillCheckstkDto> orderList;
        try {

            // Covers every local order row with this bill number that passes the confirm-flag
            // check, counting its detail rows with realQty above 0 and isUpload equal to 0 or
            // null.
            orderList = orderDao.queryBuilder().where().eq("billNo", bill.getBillNo()).query();
            for (BillCheckstkDto order : orderList) {
                if (order.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES ||
                        order.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_LOADING) {

                    int totalCount;  //总数据量
                    // The two AND groups differ only in isUpload, which is 0 in one and null in
                    // the other.
                    Where<BillCheckstkDtlDto, String> where = detailDao.queryBuilder().where();
                    where.or(
                            where.and(where.eq("billId",order.getId()), where.gt("realQty", 0), where.eq("isUpload", 0)),
                            where.and(where.eq("billId",order.getId()), where.gt("realQty", 0), where.isNull("isUpload")));
                    totalCount = (int) where.countOf();
                    // Repeat-check orders count as one batch whenever they have any matching rows.
                    if (SyncInventoryDataHttps.isCheckAgain(order.getCheckAgain())) {
                        if (totalCount > 0) {
                            reloadTotal += 1;
                        }
                    } else {
                        if (totalCount > 0) {
                            // Other orders count one batch per 400 rows plus one for any
                            // remainder: 900 rows give 2 plus 1 for the 100 left over, so 3; 800
                            // rows give 2; 150 rows give 1.
                            int typeLast = totalCount / 400;

                            if (typeLast == 0) {
                                reloadTotal += 1;
                            } else {
                                reloadTotal += typeLast;

                                typeLast = totalCount % 400;
                                if (typeLast > 0) {
                                    reloadTotal += 1;
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // A query failure stops the count early, keeping only the batches counted so far.
            e.printStackTrace();
        }
    }

    boolean IsClick = false;
    /**
     * reloadInventoryData takes only the bill number, and each success callback with code 0
     * advances the progress by one batch.
     */
    private void RealDataHttp() {
        SyncInventoryData syncInventoryData = new SyncInventoryData(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode,String key, String desc) {
                if (isSuccess){
                    handleSyncInventoryDataSuccess(moduleCode,key);
                }else {
                    handleSyncInventoryDataFail(desc, key);
                }
                dismissProgressDialog();
            }
        });
        syncInventoryData.reloadInventoryData(bill.getBillNo()); // 根据单号重传盘点数据
    }


    private void RealDataHttps() {

        // Same flow as RealDataHttp, but through the HTTPS client.
        SyncInventoryDataHttps syncInventoryData = new SyncInventoryDataHttps(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode,String key, String desc) {
                if (isSuccess){
                    handleSyncInventoryDataSuccess(moduleCode,key);
                }else {
                    handleSyncInventoryDataFail(desc, key);
                }
                dismissProgressDialog();
            }
        });
        syncInventoryData.reloadInventoryData(bill.getBillNo()); // 根据单号重传盘点数据
    }

    /**
     * Non-zero success codes are ignored here. With reloadTotal 3, the first two code-0 callbacks
     * move the bar to 1 of 3 and 2 of 3; the third closes it, shows a toast and finishes the
     * screen.
     */
    private void handleSyncInventoryDataSuccess(int moduleCode,String key) {
        if (moduleCode == 0) {
            reloadIndex++;
            progressDialog.setMax(reloadTotal);
            progressDialog.setProgress(reloadIndex);
            progressDialog.setProgressNumberFormat("");
            if (reloadIndex == reloadTotal) {
                dismissProgressDialog();
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                }

                // ToastUtil posts to the main thread, so a worker-thread callback needs no Looper.
                ToastUtil.toasts(getApplicationContext(), getResString(R.string.uploadsucc));

                deleteRfidData();

                finish();
            }
        }
    }

    /**
     * Failures under other bills' keys only dismiss the progress dialogs. For this bill, a new
     * one-button dialog is built on the UI thread each time, and its OK button leaves the user on
     * this screen.
     */
    private void handleSyncInventoryDataFail(final String desc, String key) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Same key rule as handleUploadRealDataFail: the key is empty, or equals the bill number
        // followed by the repeat-check id.
        if(TextUtils.isEmpty(key) || key.equals(bill.getBillNo()+bill.getCheckAgainId())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = AlertDialogUtil.createOneBtnDialog(InventoryRealityActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                        @Override
                        public void ok() {

                        }
                    }, getResString(R.string.uploadFail), desc, getResString(R.string.sure));
                    if (!dialog.isShowing() && !isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }

        dismissProgressDialog();
    }

    private void updateStatus(final BillCheckstkDto item) {
    }

    /**
     * "Yes" finishes the screen, so onDestroy removes unsaved RFID records when RFID is on; "No"
     * just closes the dialog.
     */
    private void initConfirmBackDialog() {
        confirmBackDialog = new UIAlertDialog(this);
        confirmBackDialog.setTitle(getResString(R.string.inventoryUploadDataHint));
        confirmBackDialog.setActionButton(getResString(R.string.yes), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmBackDialog.setCancelButton(getResString(R.string.no), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                confirmBackDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through clickBack and consumed, so it never finishes the activity
        // directly.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            clickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出页面前操作
     * 有导入未保存的RFID数据时，提示确认后再退出
     */
    private void clickBack() {
        /*RFID 无导入未保存数据，直接退出*/
        if (ShopUtil.IsOpenRfid(getBaseContext()) && hasUnSaveRfid()) {
            // Asks for confirmation only when RFID is on and this bill has imported RFID data not
            // yet saved; otherwise the screen closes at once.
            if (confirmBackDialog != null && !confirmBackDialog.isShowing()) {
                confirmBackDialog.show();
            }
        } else {
            finish();
        }
    }

    private void deleteUnsaveAndUnconfirmRfid() {
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInBackground() {
                // Falls back to an empty bill number when bill is null or has none, as happens
                // when onCreate finished early.
                String orderNo = "";
                if(bill != null && !TextUtils.isEmpty(bill.getBillNo())){
                    orderNo = bill.getBillNo();
                }
                RecordRfidDbManager.getInstance(InventoryRealityActivity.this).deleteUnsaveAndUnconfirm(orderNo);
            }

            @Override
            public void doInUI(Object t, Integer integer) {

            }
        });
    }

    /**
     * 当前是否有导入未保存的RFID
     */
    private boolean hasUnSaveRfid() {
        // Uses the same fallback as deleteUnsaveAndUnconfirmRfid, and this lookup runs on the
        // calling thread.
        String orderNo = "";
        if(bill != null && !TextUtils.isEmpty(bill.getBillNo())){
            orderNo = bill.getBillNo();
        }
        return RecordRfidDbManager.getInstance(this).hasImportUnsaveRfid(orderNo);
    }

    /**
     * Does nothing with RFID off. Continue mode deletes only records not yet uploaded, and every
     * other mode deletes all of the bill's RFID records.
     */
    private void deleteRfid(String billNo){
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            /*续盘只删除未上传的RFID*/
            if((bill.getCheckAgain()) == Constant.CHECK_AGAIN_CONTINUE){
                RecordRfidDbManager.getInstance(InventoryRealityActivity.this).deleteRfidWithoutUploaded(billNo);
            }else{
                RecordRfidDbManager.getInstance(InventoryRealityActivity.this).deleteRfid(billNo);
            }
        }
    }

    // 蓝牙模式
    String isOpenBLEMode;
    /**
     * Reset to 0 each time the chooser opens, so standard counting is preselected; choosing 1
     * opens the Bluetooth counting screen.
     */
    private int index = 0; // 选择蓝牙模式index
    private void showInventoryModeDialog() {
        index = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.invModeReminder);

        builder.setSingleChoiceItems(R.array.inventoryMode, index, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                index = which;
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                changeToCounting(index);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.setNegativeButton(R.string.cannel, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.create().show();
    }

    private void changeToCounting(int index) {
        // Filters are copied only when both a group and a location are picked. Otherwise the
        // values from the last counting result, or empty strings, are sent.
        if (groupNo != null && locationNo != null) {
            fenzu = String.valueOf(groupNo);
            fenzuTag = fenzu;
            chuwei = String.valueOf(locationNo);
        }

        Intent intent = new Intent();
        // Brings an existing instance of the target activity to the front instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra("data", bill);
        intent.putExtra(InventoryRealityActivity.FENZU, fenzu);
        intent.putExtra(InventoryRealityActivity.FZ_TAG, fenzuTag);
        intent.putExtra(InventoryRealityActivity.CHUWEI, chuwei);

        if (index == 1) {
            intent.setClass(InventoryRealityActivity.this, InventoryBLECountingActivity.class);
        } else {
            intent.setClass(InventoryRealityActivity.this, InventoryCountingActivity.class);
        }
        // Request code 0; onActivityResult ignores the request code and reads only the result code
        // and extras.
        startActivityForResult(intent, 0);
    }

    /**
     * Set only by a loading-code upload success; after that, success toasts and the upload failure
     * dialog are suppressed.
     */
    private boolean isFinished = false;
    private void deleteRfidData() {
    }
}
