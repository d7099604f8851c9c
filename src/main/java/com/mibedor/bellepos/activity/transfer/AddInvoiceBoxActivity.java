/*
 * Shows the packed detail lines of one transfer bill and lets the user edit quantities and
 * remarks, delete every line, switch to a per-box view, put the bill on hold, or confirm shipment.
 * The bill comes in through the intent and is shown in the header; each onResume reloads its
 * detail rows from the database on a background task. Quantity changes keep the shared `sum` and
 * the bill's stored total in step. Confirming marks the rows and the bill in the database, uploads
 * them over HTTP or HTTPS when a network is connected, then runs the print/notify step chosen in
 * preferences. That step closes the screen unless an upload failure has cleared `isFinish`.
 */
package com.mibedor.bellepos.activity.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.transfer.TransferBoxAdapter;
import com.mibedor.bellepos.adapter.transfer.TransferGoodsWaitAdapter;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncTransferBoxData;
import com.mibedor.bellepos.util.synchttps.SyncTransferBoxDataHttps;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.TransferMsgDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 装箱--箱明细
 */
public class AddInvoiceBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "AddInvoiceBoxActivity";
    private View score_head;
    private TitleBarView title;
    private ListView lv;
    private TransferGoodsWaitAdapter adapter;
    private TransferBoxAdapter boxAdapter;
    private TextView billNoTv;
    private TextView dateTv;
    private TextView addressTv;
    private TextView goodsstateTv;
    private TextView goodsSumTv;

    private TextView remarkTv;
    private View bottom_View;
    private Button checkAgainBtn;
    private TextView delete_total_btn;
    private Button sureBtn;

    /**
     * Bill being packed, first read from the intent extra "transferBean"; every handler reads and
     * updates this one instance and writes it back through transferBeanDao.
     */
    private TransferBean transferBean;
    private TransferBeanDao transferBeanDao;
    private TransferDetailDtlDao transferDetailDtlDao;
    private Button wait_TransferBtn;
    /**
     * Detail rows for the bill; onResume replaces it with the rows queried from the database and
     * hands the new list to the adapter, and the edit toggle and delete-all handlers work on it
     * directly.
     */
    List<TransferDetailDtl> transferDetailDtls = new ArrayList<>();
    private TransferMsgDialog deletedialog;
    private TransferMsgDialog waitdialog;
    /**
     * True while the detail list is in edit mode; it gates the remark editor and decides which way
     * the right title button toggles.
     */
    private boolean isedit = false;

    /**
     * One-button failure dialog shared by both upload paths; it is built on the first failed
     * upload and reused for later failures.
     */
    private AlertDialog dialog;

    /**
     * Total sendOutQty of the adapter's rows, recomputed by changeGoodsSumTextView; the confirm
     * and wait buttons refuse to act when it is 0.
     */
    private int sum = 0;

    // 新增数据采集变量
    private int currentPage = PAGE_ALL;
    private static final int PAGE_ALL = 0; // 单据明细
    private static final int PAGE_BOX = 1; // 箱明细
    /**
     * Box rows of the bill as String arrays, loaded by queryBoxData and handed to boxAdapter.
     */
    private List<String[]> boxList;

    private BasePrinter mPrinter;
    /**
     * Printer model index read from the "printBModel" preference and passed to mPrinter.getPrinter
     * for every print.
     */
    private int printTagChoice;
    /**
     * Notify mode from the "is_print_notify_tag" preference; print() branches on 0, 1, 2 and 3.
     */
    private int is_print_notify_tag;

    /**
     * Cleared by a failed upload so that the print/notify steps leave the screen open; the failure
     * dialog's button then finishes it.
     */
    private boolean isFinish = true;

    // 防止重复点击
    private long mSureBtnClickTime = 0;
    /**
     * Time of the last accepted press on the confirm dialog's positive button, used for a separate
     * 1500 ms guard.
     */
    private long mSureBtnDialogTime = 0;

    //判断activity是否运行
    private boolean isRunning = false;

    /**
     * Builds the title bar and views before initDate because initDate fills header views that
     * initView looks up; the detail rows are not loaded here but in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_wait);
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void initTitleView() {
        score_head = (View) findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightMoreVis(View.VISIBLE);
        title.setBtnRightMoreClickListener(this);
        title.setBtnRightOnclickListener(this);
        title.setTitleText(getString(R.string.add_transfer));
        // Sets the right-side buttons for the page stored in currentPage, which starts as the
        // full-detail page.
        changeTitle();
    }

    /**
     * On the detail page the right button reads "edit" and the extra button switches to boxes; on
     * the box page the right text is cleared and the extra button switches back.
     */
    private void changeTitle() {
        if (currentPage == PAGE_ALL) {
            title.setBtnRightText(R.string.edit);
            title.setBtnRightMore(R.drawable.icon_show_box);
        } else {
            title.setBtnRightText("");
            title.setBtnRightMore(R.drawable.show_all_img);
        }
    }

    @Override
    protected void initView() {
        sureBtn = (Button) findViewById(R.id.sureBtn);
        sureBtn.setText(getString(R.string.transfer_sure));
        checkAgainBtn = (Button) findViewById(R.id.checkAgainBtn);
        checkAgainBtn.setText(getString(R.string.transfer_scan));
        wait_TransferBtn = (Button) findViewById(R.id.wait_TransferBtn);
        wait_TransferBtn.setText(getString(R.string.Wait_Transfer));
        wait_TransferBtn.setVisibility(View.VISIBLE);
        // 初始化控件
        billNoTv = (TextView) findViewById(R.id.billNoTv);
        dateTv = (TextView) findViewById(R.id.dateTv);

        remarkTv = (TextView) findViewById(R.id.remark);
        remarkTv.setOnClickListener(this);
        addressTv = (TextView) findViewById(R.id.addressTv);
        goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
        goodsSumTv = (TextView) findViewById(R.id.goodsSumTv);
        delete_total_btn = (TextView) findViewById(R.id.delete_btn);
        bottom_View = (View) findViewById(R.id.line_below_ref);
        delete_total_btn.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);
        // The adapter shares the transferDetailDtls list it is given; quantity edits in its rows
        // call back through CallBackInterface.
        adapter = new TransferGoodsWaitAdapter(this, transferDetailDtls);
        lv.setAdapter(adapter);
        // Each add/subtract in a row recalculates the total and stores it on the bill, so the
        // header and the database stay in step with the edits.
        adapter.setAddSubItemClickLister(new CallBackInterface() {

            @Override
            public void onChange() {
                changeGoodsSumTextView();
            }
        });
        checkAgainBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        wait_TransferBtn.setOnClickListener(this);
        // The box adapter is created empty; it gets data only when the box page is opened.
        boxAdapter = new TransferBoxAdapter(this);

        // The back-confirm dialog is built once here and only shown later by clickBack.
        initConfirmBackDialog();
    }

    private void initDate() {
        // Assumes the starting intent carries a TransferBean extra; without it the cast result is
        // null and the next line's toString call throws.
        transferBean = (TransferBean) this.getIntent().getExtras().get("transferBean");
        Logger.i(TAG, "transferBean", transferBean.toString());
        transferBeanDao = new TransferBeanDao(this.getApplicationContext());
        transferDetailDtlDao = new TransferDetailDtlDao(this.getApplicationContext());

        initBillDetailForView();
        // Both print settings default to 0 when unset; mode 0 means print() only finishes the
        // screen.
        is_print_notify_tag = PreferenceUtils.getPrefInt(AddInvoiceBoxActivity.this, "is_print_notify_tag", 0);
        printTagChoice = PreferenceUtils.getPrefInt(AddInvoiceBoxActivity.this, "printBModel", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rows each time the screen returns to the front, so changes made on the scan
        // screen opened from checkAgainBtn appear here; the progress dialog spans from onstart to
        // finish.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                // The query runs off the UI thread and only reassigns the field; the adapter is
                // updated later in doInUI.
                transferDetailDtls = transferDetailDtlDao.queryByBillNo(transferBean.getBillNo());
                transfer("成功", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                // 100 is the code passed to transfer() in doInBackground, so only a finished query
                // refreshes the list and the total.
                if (what == 100) {
                    adapter.updateListView(transferDetailDtls);
                    changeGoodsSumTextView();
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                showToast(obj.toString());
            }

            @Override
            public void finish() {
                super.finish();
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 11 replaces the bill with the "bean" extra; the header views are not
        // refreshed here.
        if (resultCode == 11) {
            transferBean = (TransferBean) data.getExtras().get("bean");
        }
    }

    private void initBillDetailForView() {
        billNoTv.setText(transferBean.getBillNo());
        // Formats the bill's creation time in milliseconds as a plain date; a null createTime
        // would throw on longValue.
        dateTv.setText(DateUtil.date("yyyy-MM-dd", transferBean.getCreateTime().longValue()));
        // Bill type picks which name goes in the address line: storeName for 1319, shopName for
        // 1317; any other type leaves the layout's text.
        if (transferBean.getBillType() == 1319) {
            addressTv.setText(transferBean.getStoreName());
        } else if (transferBean.getBillType() == 1317) {
            addressTv.setText(transferBean.getShopName());
        }

        goodsstateTv.setText(transferBean.getLogisticsModeName());
        goodsSumTv.setText(transferBean.getSendOutQtys() + getString(R.string.piece));
        // A bill already on hold (status 999, the value the wait button sets) greys out the wait
        // button and makes it unclickable.
        if (transferBean.getStatus() == 999) {
            wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            wait_TransferBtn.setClickable(false);
        }
        if (!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
            remarkTv.setText(transferBean.getSendOutRemark());
        }
    }

    /**
     * Adds up sendOutQty over every adapter row, shows the total, and writes it to the bill
     * through the DAO; for rows with 3 and 2 pieces, sum becomes 5 and the header reads 5 followed
     * by the tiao string.
     */
    private void changeGoodsSumTextView() {
        sum = 0;
        // Indexes the adapter with getItem(i) while bounding by getAllList().size(), so both must
        // describe the same list.
        for (int i = 0; i < adapter.getAllList().size(); i++) {
            sum = adapter.getItem(i).getSendOutQty() + sum;
        }
        // With no rows left, edit mode is turned off and the bottom bar is restored; a bill on
        // hold goes back to status 0 with the bill status name, so the wait button works again.
        if (adapter.getAllList().size() == 0) {
            title.setBtnRightText(R.string.edit);
            bottom_View.setVisibility(View.VISIBLE);
            delete_total_btn.setVisibility(View.GONE);
            isedit = false;
            adapter.setisedit(isedit);
            if (transferBean.getStatus() == 999) {
                wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                wait_TransferBtn.setClickable(true);
                transferBean.setStatus(0);
                transferBean.setStatusName(getString(R.string.bill));
                transferBeanDao.update(transferBean);
            }
        } else if (sum == 0) {
            if (transferBean.getStatus() == 999) {
                wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                wait_TransferBtn.setClickable(true);
                transferBean.setStatus(0);
                transferBean.setStatusName(getString(R.string.bill));
                transferBeanDao.update(transferBean);
            }
        }
        // The header label here uses the tiao string, while initBillDetailForView first shows the
        // total with the piece string.
        goodsSumTv.setText(sum + getString(R.string.tiao));
        transferBean.setSendOutQtys(sum);
        // Stores the recomputed total on every call, including when the list is empty and the
        // total is 0.
        transferBeanDao.update(transferBean);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.checkAgainBtn:
                // Opens the scan screen for this bill; DATA_IS_NULL=false is added only when the
                // adapter already has rows, otherwise the extra is left out.
                Intent intent = new Intent(this.getApplicationContext(), OperationModeActivity.class);
                intent.putExtra("TransferBean", transferBean);
                if (adapter != null && adapter.getCount() > 0) {
                    intent.putExtra("DATA_IS_NULL", false);
                }
                startActivity(intent);
                break;

            case R.id.delete_btn:
                // The delete-all confirmation is created once, but its listener is set again on
                // each press.
                if (deletedialog == null) {
                    deletedialog = new TransferMsgDialog(AddInvoiceBoxActivity.this, getString(R.string.transfer_sure_delete_detail));
                }
                deletedialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {

                    @Override
                    public void ok() {
                        // Deletes every detail row of the bill from the database before clearing
                        // the shared in-memory list, so onResume will not bring the rows back.
                        transferDetailDtlDao.deleteDetailDtl(transferBean.getBillNo());
                        transferDetailDtls.clear();
                        adapter.notifyDataSetChanged();
                        changeGoodsSumTextView();
                        isedit = false;
                        adapter.setisedit(isedit);
                        title.setBtnRightText(R.string.edit);
                        bottom_View.setVisibility(View.VISIBLE);
                        delete_total_btn.setVisibility(View.GONE);
                        if (transferBean.getStatus() == 999) {
                            wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                            wait_TransferBtn.setClickable(true);
                            transferBean.setStatus(0);
                            transferBean.setStatusName(getString(R.string.bill));
                            transferBeanDao.update(transferBean);
                        }
                        // The bill's RFID records are removed as well, and only when RFID is
                        // enabled for the shop.
                        deletedRfid();
                    }
                });
                deletedialog.show();
                break;

            case R.id.remark:
                // The remark can be edited only in edit mode; outside it a tap on the remark does
                // nothing.
                if (isedit) {
                    final EditText editText = new EditText(getBaseContext());
                    editText.setBackgroundResource(R.drawable.barcode_bg);
                    editText.setLeft(15);
                    editText.setRight(15);
                    editText.setTextColor(Color.parseColor("#000000"));
                    editText.setText(transferBean.getSendOutRemark());
                    new AlertDialog.Builder(AddInvoiceBoxActivity.this).setTitle(getString(R.string.transfer_edit_remark))
                        .setView(editText).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String remark = getTextStr(editText);
                                // Saves only when the text differs from the stored remark, so an
                                // unchanged confirm makes no database write.
                                if (remark != null && !remark.equals(transferBean.getSendOutRemark())) {
                                    transferBean.setSendOutRemark(remark);
                                    transferBeanDao.update(transferBean);
                                    remarkTv.setText(remark);
                                }
                            }
                        }).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                }

                break;

            case R.id.sureBtn:
                // Ignores presses that come within 1000 ms of the last accepted one; a press at
                // 5000 ms sets the mark, and a second at 5600 ms is dropped because 600 is not
                // more than 1000.
                if ((System.currentTimeMillis() - mSureBtnClickTime) > 1000) {
                    mSureBtnClickTime = System.currentTimeMillis();
                    startProgressDialog();
                    // The sum check below uses the cached total, so an empty list is reported
                    // first, then a total of 0.
                    if (!ListUtils.isEmpty(adapter.getAllList())) {
                        if (sum == 0) {
                            dismissProgressDialog();
                            showToast(getString(R.string.transfer_no_zero_detail));
                        } else {
                            // Removes zero-quantity rows from the database and the list before the
                            // confirm dialog, so they are never marked as shipped; its return
                            // value is not used.
                            checkDetailIsNull();
                            dismissProgressDialog();
                            showConfirmDialog();
                        }
                    } else {
                        dismissProgressDialog();
                        showToast(getString(R.string.transfer_detail_null_add));
                    }
                }
                break;

            case R.id.title_btn_right:
                // Edit mode can be switched only on the detail page; on the box page this button
                // has no text and does nothing.
                if (currentPage != PAGE_BOX) {
                    if (!ListUtils.isEmpty(transferDetailDtls)) {
                        // Switching writes the editable flag into every row and redraws, swapping
                        // the bottom action bar for the delete-all button while editing.
                        if (isedit) {
                            for (TransferDetailDtl transferDetailDtl : transferDetailDtls) {
                                transferDetailDtl.setEditable(false);
                            }
                            isedit = false;
                            adapter.setisedit(isedit);
                            adapter.updateListView(transferDetailDtls);
                            title.setBtnRightText(R.string.edit);
                            bottom_View.setVisibility(View.VISIBLE);
                            delete_total_btn.setVisibility(View.GONE);
                        } else {
                            for (TransferDetailDtl transferDetailDtl : transferDetailDtls) {
                                transferDetailDtl.setEditable(true);
                            }
                            isedit = true;
                            adapter.setisedit(isedit);
                            adapter.updateListView(transferDetailDtls);
                            title.setBtnRightText(R.string.cancle);
                            bottom_View.setVisibility(View.INVISIBLE);
                            delete_total_btn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(getString(R.string.transfer_no_detail));
                    }
                }
                break;

            case R.id.title_btn_right_more:
                // Switches between the two pages, then updates the title buttons and the list's
                // adapter to match.
                if (currentPage == PAGE_ALL) {
                    currentPage = PAGE_BOX;
                } else {
                    currentPage = PAGE_ALL;
                }
                changeTitle();
                changeAdapter();
                break;

            case R.id.wait_TransferBtn:
                // Holding needs at least one row and a non-zero total, the same checks the confirm
                // button makes.
                if (ListUtils.isEmpty(adapter.getAllList())) {
                    showToast(getString(R.string.transfer_detail_null_add));
                } else if (sum == 0) {
                    showToast(getString(R.string.transfer_sum_zero));
                } else {
                    if (waitdialog == null) {
                        waitdialog = new TransferMsgDialog(AddInvoiceBoxActivity.this, getString(R.string.transfer_sure_wait));
                    }
                    // Once the user agrees, the bill is marked as waiting (status 999) and saved,
                    // and its RFID records are moved to the saved state.
                    waitdialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {

                        @Override
                        public void ok() {
                            wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
                            wait_TransferBtn.setClickable(false);
                            // Sets the status that initBillDetailForView and
                            // changeGoodsSumTextView check to grey out or re-enable this button.
                            transferBean.setStatus(999);
                            transferBean.setStatusName(getString(R.string.Wait_Transfer));
                            transferBeanDao.update(transferBean);
                            // Runs on a background task and shows nothing when done.
                            makeRfidSave();
                        }
                    });
                    waitdialog.show();
                }
                break;
            default:
                break;
        }
    }

    // 确认转货的操作数据
    private void confirmDeliceryDetailReturn() {
        Logger.i(TAG, "确认转货操作");
        ThreadUtils.getInstance().execuse(new Task(this) {

            // Running total of the confirmed rows, built up in doInBackground and written to the
            // bill.
            int sendoutQtys = 0;

            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                Logger.i(TAG, "doInBackground()");
                startProgressDialog();
                // Each adapter row is marked and written with createOrUpdate, so the database
                // matches the list after checkDetailIsNull has removed zero rows.
                for (TransferDetailDtl transferDetailDtl : adapter.getAllList()) {
                    transferDetailDtl.setStatus(1); // 已确认状态
                    transferDetailDtl.setDetailstatus(4); // 已发货
                    sendoutQtys += transferDetailDtl.getSendOutQty();
                    transferDetailDtlDao.createOrUpdate(transferDetailDtl);
                }
                // Clears the checked and uploaded flags and stamps the confirm time as yyyy-MM-dd
                // HH:mm:ss, so the sync classes see the bill as pending.
                transferBean.setSendOutQtys(sendoutQtys);
                transferBean.setStatus(1); // 已发货
                transferBean.setStatusName(getString(R.string.transfer_sen_no_take));
                transferBean.setChecked(false);
                transferBean.setIsupLoad(false);
                transferBean.setSendOutConfirmDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                transferBeanDao.createOrUpdate(transferBean);

                transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) { // dao 数据库成功
                    // Uploads only when a network is connected; the "isHttpsss" preference, false
                    // by default, chooses HTTPS or HTTP.
                    if (NetUtil.isNetworkConnected(getApplicationContext())) {
                        // 判断是否使用Https
                        boolean isHttps = PreferenceUtils.getPrefBoolean(AddInvoiceBoxActivity.this, "isHttpsss", false);
                        if (isHttps) {
                            syncTransferBoxDataHttps();
                        } else {
                            syncTransferBoxDataHttp();
                        }
                    } else {
                        // Offline, the confirmation counts as done from the local database alone,
                        // and printing or closing starts straight away.
                        showToast(getString(R.string.transfer_sure_detail_success));
                        dismissProgressDialog();
                        print(transferBean.getBillNo());
                    }
                } else if(what==101){
                    dismissProgressDialog();
                    AddInvoiceBoxActivity.this.showToast(obj.toString());
                }
            }

            @Override
            public void finish() {
                super.finish();
            }
        });
    }

    /**
     * http方式上传转货单箱明细
     */
    void syncTransferBoxDataHttp() {
        // The callback may report other bills, so each result is matched against this bill's
        // number before it is used.
        SyncTransferBoxData syncTransferData = new SyncTransferBoxData(getApplicationContext(), new SyncDataCallback() {

            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                // key is compared by calling equals on it, so the callback must always pass a
                // non-null key.
                if (key.equals(transferBean.getBillNo())) {
                    if (isSuccess) {
                        // A success is acted on only when moduleCode is 11; then the screen prints
                        // and closes through print().
                        if (moduleCode == 11) {
                            showToast(getString(R.string.transfer_sure_detail_success));
                            dismissProgressDialog();
                            print(key);
                        }
                    } else {
                        dismissProgressDialog();
                        // On failure the dialog is shown only while the activity sits between
                        // onStart and onStop, and only once at a time; printing still runs, but
                        // isFinish=false keeps the screen open until the dialog's button is
                        // pressed.
                        if (dialog == null) {
                            dialog = AlertDialogUtil.createOneBtnDialog(AddInvoiceBoxActivity.this, new AlertDialogUtil.OneBtnCallBack() {

                                @Override
                                public void ok() {
                                    dialog.dismiss();
                                    AddInvoiceBoxActivity.this.finish();
                                }
                            }, getString(R.string.transfer_sure_fail), desc, getString(R.string.sure));
                        }
                        if (isRunning && !dialog.isShowing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        print(key);
                    }
                }
            }
        });
        // Starts the upload; the result comes back later through SyncResult.
        syncTransferData.upBillWaitTransferDetail();
    }

    /**
     * Https方式上传转货单箱明细
     */
    void syncTransferBoxDataHttps() {
        // Same result handling as the HTTP path, sent through the HTTPS sync class.
        SyncTransferBoxDataHttps syncTransferData = new SyncTransferBoxDataHttps(getApplicationContext(), new SyncDataCallback() {

            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                if (key.equals(transferBean.getBillNo())) {
                    if (isSuccess) {
                        if (moduleCode == 11) {
                            showToast(getString(R.string.transfer_sure_detail_success));
                            dismissProgressDialog();
                            print(key);
                        }
                    } else {
                        dismissProgressDialog();
                        if (dialog == null) {
                            dialog = AlertDialogUtil.createOneBtnDialog(AddInvoiceBoxActivity.this, new AlertDialogUtil.OneBtnCallBack() {

                                @Override
                                public void ok() {
                                    dialog.dismiss();
                                    AddInvoiceBoxActivity.this.finish();
                                }
                            }, getString(R.string.transfer_sure_fail), desc, getString(R.string.sure));
                        }
                        if (isRunning && !dialog.isShowing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        print(key);
                    }
                }
            }
        });
        syncTransferData.upBillWaitTransferDetail();
    }

    /**
     * 检查是否有明细数量为0的商品
     * 
     * @return
     */
    private Boolean checkDetailIsNull() {
        // Always returns false; the real work is the removal of zero-quantity rows.
        Boolean isExistZeroSendOutQty = false;
        // Works directly on the adapter's list and deletes each zero row by bill, item, size and
        // box number.
        for (int i = 0; i < adapter.getAllList().size(); i++) {
            if (adapter.getAllList().get(i).getSendOutQty() == 0) {
                transferDetailDtlDao.deleteByItemCodeAndSize(adapter.getAllList().get(i).getBillNo(), adapter.getAllList().get(i)
                    .getItemCode(), adapter.getAllList().get(i).getSizeNo(), adapter.getAllList().get(i).getBoxNo());
                adapter.getAllList().remove(i);
                // Steps the index back after a removal so the row that moved into slot i is
                // checked too; for [0, 0, 3], i=0 removes one zero, i goes to -1 and then 0, the
                // next zero goes, and [3] remains.
                i--;
            }
        }
        adapter.notifyDataSetChanged();
        return isExistZeroSendOutQty;
    }

    /**
     * 显示确认
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.transfer_is_or_no_sure));
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.i(TAG, "确定》》》》》》");
                // A second guard of 1500 ms stops two taps on the positive button from starting
                // two confirm tasks.
                if ((System.currentTimeMillis() - mSureBtnDialogTime) > 1500) {
                    mSureBtnDialogTime = System.currentTimeMillis();
                    confirmDeliceryDetailReturn();
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Together with onStop, tracks visibility so the upload failure dialog is not shown while
        // the activity is stopped.
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    /**
     * 方便改变 adapter
     */
    private void changeAdapter() {
        // Going back to the detail page shows the cached sum again, because queryBoxData overwrote
        // the header with the box count.
        if (currentPage == PAGE_ALL) { // 显示单据明细
            if (lv != null && adapter != null) {
                lv.setAdapter(adapter);
            }
            if (goodsSumTv != null) {
                goodsSumTv.setText(sum + getString(R.string.tiao));
            }
            if (bottom_View != null) {
                bottom_View.setVisibility(View.VISIBLE);
            }
        } else { // 显示箱明细
            // The item-click listener is only registered when the box page is first shown, and
            // onItemClick checks the page itself.
            if (boxAdapter == null) {
                boxAdapter = new TransferBoxAdapter(this);
            }
            if (lv != null) {
                lv.setAdapter(boxAdapter);
                lv.setOnItemClickListener(this);
                queryBoxData();
            }
            if (bottom_View != null) {
                bottom_View.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the bill's box rows off the UI thread, then shows the box count in the header and
     * hands the rows to boxAdapter.
     */
    private void queryBoxData() {
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                boxList = transferDetailDtlDao.getBoxNo(transferBean.getBillNo());
                transfer("成功", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    if (goodsSumTv != null) {
                        // The header shows the number of boxes, not pieces, while the box page is
                        // open.
                        goodsSumTv.setText(boxList.size() + AddInvoiceBoxActivity.this.getString(R.string.box));
                    }
                    boxAdapter.setData(boxList);
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                showToast(obj.toString());
            }

            @Override
            public void finish() {
                super.finish();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the box detail screen with the tapped box row and the bill number; a null row does
        // nothing.
        if (currentPage != PAGE_ALL && boxAdapter != null) { // 当前为箱明细
            String[] strArray = (String[]) boxAdapter.getItem(position);
            if (strArray == null) {
                return;
            }
            Intent intent = new Intent(this, TransferBoxDetailActivtiy.class);
            intent.putExtra("TRANSFER_ARRAY", strArray);
            intent.putExtra("TRANSFER_TAG", transferBean.getBillNo());
            startActivity(intent);
        }
    }

    /**
     * 保存rfid数据
     */
    private void makeRfidSave() {
        // Moves the bill's RFID records to the saved state in both the transfer and the
        // added-record managers, on a background thread.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInBackground() {
                String orderNo = "";
                if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
                    orderNo = transferBean.getBillNo();
                }
                TransferRfidDbManager.getInstance(AddInvoiceBoxActivity.this).makeDtoToSave(orderNo);

                // 记录商品新增的rfid码转为保存状态
                RecordRfidDbManager.getInstance(AddInvoiceBoxActivity.this).makeDtoToSave(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });
    }

    /**
     * 将rfid数据转为确认状态
     */
    private void makeRfidConfirm() {
        // Moves only the transfer manager's RFID records for the bill to the confirmed state.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInBackground() {
                String orderNo = "";
                if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
                    orderNo = transferBean.getBillNo();
                }
                TransferRfidDbManager.getInstance(AddInvoiceBoxActivity.this).makeDtoToConfirm(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });
    }

    //删除装箱里的所有rfid码
    private void deletedRfid() {
        // 判断是否打开rfid
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            // Deletes the bill's RFID codes from both managers on a background task, and only when
            // RFID is enabled.
            ThreadUtils.getInstance().execuse(new Task(this) {

                @Override
                public void doInBackground() {
                    String orderNo = "";
                    if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
                        orderNo = transferBean.getBillNo();
                    }
                    TransferRfidDbManager.getInstance(AddInvoiceBoxActivity.this).deleteRfid(orderNo);

                    // 记录商品新增的rfid码
                    RecordRfidDbManager.getInstance(AddInvoiceBoxActivity.this).deleteRfid(orderNo);
                }

                @Override
                public void doInUI(Object obj, Integer what) {

                }
            });
        }
    }

    /**
     * Back-key confirmation asking whether to leave with unsaved RFID data; built in
     * initConfirmBackDialog.
     */
    private UIAlertDialog confirmBackDialog;

    private void initConfirmBackDialog() {
        // "Yes" throws away unsaved and unconfirmed RFID data and closes; "No" only closes the
        // dialog.
        confirmBackDialog = new UIAlertDialog(this);
        confirmBackDialog.setTitle(getString(R.string.inventoryUploadDataHint));
        confirmBackDialog.setActionButton(getString(R.string.yes), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteUnsaveAndUnconfirmRfid();
                finish();
            }
        });
        confirmBackDialog.setCancelButton(getString(R.string.no), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmBackDialog.dismiss();
            }
        });
    }

    private void deleteUnsaveAndUnconfirmRfid() {
        // 判断是否打开rfid
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            // Both managers drop the bill's records that are neither saved nor confirmed; the
            // delete is started on a background task and finish() does not wait for it.
            ThreadUtils.getInstance().execuse(new Task(this) {

                @Override
                public void doInBackground() {
                    String orderNo = "";
                    if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
                        orderNo = transferBean.getBillNo();
                    }
                    // 删除商品新增rfid码
                    TransferRfidDbManager.getInstance(AddInvoiceBoxActivity.this).deleteUnsaveAndUnconfirm(orderNo);

                    // 记录商品新增的rfid码
                    RecordRfidDbManager.getInstance(AddInvoiceBoxActivity.this).deleteUnsaveAndUnconfirm(orderNo);
                }

                @Override
                public void doInUI(Object obj, Integer what) {

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that leaving always goes through the RFID check in clickBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With RFID enabled and unsaved imported codes present, the user must confirm before leaving;
     * otherwise the unsaved records are deleted quietly and the screen closes.
     */
    private void clickBack() {
        // 如果有没保存的rfid话，加提示
        if (ShopUtil.IsOpenRfid(getBaseContext()) && hasUnSaveRfid()) {
            // Checking isShowing stops repeated back presses from stacking the dialog.
            if (confirmBackDialog != null && !confirmBackDialog.isShowing()) {
                confirmBackDialog.show();
            }
        } else {
            // 退出页面的时候，需要删除未保存的记录
            if (ShopUtil.IsOpenRfid(getBaseContext())) {
                deleteUnsaveAndUnconfirmRfid();
            }

            finish();
        }
    }

    /**
     * Asks the transfer RFID manager about unsaved imported codes for this bill, on the calling
     * thread.
     */
    private boolean hasUnSaveRfid() {
        String orderNo = "";
        if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
            orderNo = transferBean.getBillNo();
        }
        return TransferRfidDbManager.getInstance(this).hasImportUnsaveRfid(orderNo);
    }
    
    /**
     * 确定通知
     * 
     * @param BillNo
     *            单据号
     */
    private void print(String BillNo) {
        // Mode 0 only closes; 1 prints the bill and closes; 2 fetches the delivery address before
        // printing; 3 prints the box list. Any other value neither prints nor closes, and closing
        // always depends on isFinish.
        if (is_print_notify_tag == 0 && isFinish) {
            finish();
        } else if (is_print_notify_tag == 1) {// 单据通知
            printTransferBean(BillNo);
            if (isFinish) {
                finish();
            }
        }else if(is_print_notify_tag == 2){//地址通知
            // The address path closes the screen itself once the request ends, so print() returns
            // before the print happens.
            getLocationMsg(BillNo);
        }else if(is_print_notify_tag == 3){ //装箱单通知
            getBoxMsg(BillNo);
        }
    }
    
    /**
     * 单据通知
     * 
     * @param billNo
     */
    private void printTransferBean(String billNo) {

        // Reloads the bill by number from a new DAO rather than using the field, so the print
        // shows what was saved; this local variable hides the field.
        TransferBeanDao transferBeanDao = new TransferBeanDao(AddInvoiceBoxActivity.this.getApplicationContext());
        TransferBean transferBean = transferBeanDao.getBillByNo(billNo);

        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
        } else {
            if (mPrinter == null) {
                mPrinter = new BasePrinter(this);
            }
            // The printer is created lazily and kept in mPrinter for later prints.
            mPrinter.getPrinter(printTagChoice).notifySinglePrint(transferBean, 0,true);
        }
    }
    
    /**
     * 初始化后台返回地址
     * 
     * @param map
     */
    private void initPrintUtil(HashMap<String, TmsLocation> map) {
        // Prints with the activity's field transferBean and the given location map.
        if (mPrinter == null) {
            mPrinter = new BasePrinter(this);
        }
        mPrinter.getPrinter(printTagChoice).transferSinglePrintTms(transferBean, map, Constant.TRANSFER_BARCODE_PRINT_TMS,true);
    }
    
    /**
     * 地址通知
     * 
     * @param billNo
     */
    public void getLocationMsg(final String billNo) {
        // Offline, the address comes from ShopUtil.getshopLocation for the bill instead of from
        // the server.
        if (NetUtil.isNetworkAvailable(this)) { // 有网络
            // 判断是否使用Https
            boolean isHttps = PreferenceUtils.getPrefBoolean(AddInvoiceBoxActivity.this, "isHttpsss", false);
            if (isHttps) {
                getLocationMsgHttps(billNo);
            } else {
                getLocationMsgHttp(billNo);
            }
        } else { // 没有网络
            initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
            if (isFinish) {
                finish();
            }
        }
    }

    /**
     * Reads the bill from the database; if it is missing, a toast is shown and the screen may
     * close without printing.
     */
    void getLocationMsgHttp(final String billNo) {
        TransferBeanDao transferBeanDao = new TransferBeanDao(AddInvoiceBoxActivity.this.getApplicationContext());
        final TransferBean transferBean = transferBeanDao.getBillByNo(billNo);

        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
            if (isFinish) {
                finish();
            }
        } else {
            startProgressDialog();
            RequestParams requestParams = new RequestParams();
            // The "storeList" parameter is shopNo for types 1317 and 1320 and storeNo for 1319 and
            // 1322; other types send the request without it.
            if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                requestParams.put("storeList", transferBean.getShopNo());
            } else if (transferBean.getBillType() == 1319 || transferBean.getBillType() == 1322) {
                requestParams.put("storeList", transferBean.getStoreNo());
            }

            // Only a JSON object reply is handled; a top-level array reply leaves the progress
            // dialog open and the screen unprinted.
            AsyncHttpUtil.get(UrlConstants.getUrl(AddInvoiceBoxActivity.this, "mobile_pos/bill_info/list"), requestParams, new AsyncHttpUtil.JsonHttpHandler() {

                @Override
                public void start() {

                }

                @Override
                public void finish() {

                }

                @Override
                public void success(JSONObject json) {
                    handleGetLocationMsgSuccess(json, billNo, transferBean);
                }

                @Override
                public void success(JSONArray json) {

                }

                // A failed request still prints, using the local shop location, so a notice always
                // comes out.
                @Override
                public void fail(Throwable t) {
                    dismissProgressDialog();
                    initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
                    if (isFinish) {
                        AddInvoiceBoxActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * HTTPS version of getLocationMsgHttp, with the same parameter rules, sent through HttpEngine.
     */
    void getLocationMsgHttps(final String billNo) {
        TransferBeanDao transferBeanDao = new TransferBeanDao(AddInvoiceBoxActivity.this.getApplicationContext());
        final TransferBean transferBean = transferBeanDao.getBillByNo(billNo);

        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
            if (isFinish) {
                finish();
            }
        } else {
            startProgressDialog();
            // Raw HashMap carrying the single "storeList" entry, filled by the same bill-type rule
            // as the HTTP path.
            HashMap requestParams = new HashMap();
            if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                requestParams.put("storeList", transferBean.getShopNo());
            } else if (transferBean.getBillType() == 1319 || transferBean.getBillType() == 1322) {
                requestParams.put("storeList", transferBean.getStoreNo());
            }

            HttpEngine.getInstance(this).getTmsLocationMsg(requestParams, new HttpListener<JSONObject>() {

                @Override
                public void success(JSONObject json) {
                    handleGetLocationMsgSuccess(json, billNo, transferBean);
                }

                // On failure it falls back to the local shop location, as the HTTP path does.
                @Override
                public void fail(String error) {
                    dismissProgressDialog();
                    initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
                    if (isFinish) {
                        AddInvoiceBoxActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Turns the server's "data" array into a map keyed by bill number, or falls back to the local
     * shop location when the array is missing or empty or parsing throws.
     */
    void handleGetLocationMsgSuccess(JSONObject json, String billNo, TransferBean transferBean) {
        dismissProgressDialog();
        HashMap<String, TmsLocation> map = new HashMap<String, TmsLocation>();

        try {
            // optJSONArray returns null when "data" is missing or not an array, which leads to the
            // local fallback.
            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    TmsLocation tmsLocation = GsonImpl.get().toObject(jsonArray.get(i).toString(), TmsLocation.class);
                    // Every element is stored under the same billNo key, so with three elements
                    // the map ends up holding only the third.
                    map.put(billNo, tmsLocation);
                }
            } else {
                // Replaces the map with the local one, which initPrintUtil then prints from.
                map = ShopUtil.getshopLocation(getBaseContext(), transferBean);
            }
            initPrintUtil(map);
            if (isFinish) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error takes the same local fallback, then prints and closes as the success
            // path does.
            initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
            if (isFinish) {
                finish();
            }
        }
    }
    
    /**
     * 装箱单通知
     * 
     * @param billNo
     */
    private void getBoxMsg(String billNo) {
        // Reloads the bill from the database; the box rows below are also queried on the calling
        // thread.
        TransferBeanDao transferBeanDao = new TransferBeanDao(AddInvoiceBoxActivity.this.getApplicationContext());
        TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
        
        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
            if (isFinish) {
                finish();
            }
        } else {
            HashMap<String, List<String[]>> Billmap = new HashMap<String, List<String[]>>();
            // The box list is keyed by bill number in the map the printer expects.
            List<String[]> boxList = transferDetailDtlDao.getBoxNo(billNo);
            Billmap.put(billNo, boxList);
            
            if (mPrinter == null) {
                mPrinter = new BasePrinter(this);
            }
            // Prints the box list and closes if isFinish allows, without waiting on any network
            // call.
            mPrinter.getPrinter(printTagChoice).transferSinglePrintBox(transferBean, Billmap, Constant.TRANSFER_BARCODE_PRINT_BOX,true);
            if (isFinish) {
                finish();
            }
        }
    }

}
