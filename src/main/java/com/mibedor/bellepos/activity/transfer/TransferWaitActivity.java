/*
 * Shows one transfer bill's header and its detail lines, and lets the user edit quantities, the
 * remark and the line list while each change is written back through the bill and detail DAOs. The
 * bill arrives in the launching intent, onResume reloads the detail lines on a Task, and every
 * quantity change recomputes the total and stores it on the bill. The wait action marks the bill
 * with status 999; confirming marks it and its lines as sent, then uploads over HTTP or HTTPS
 * (chosen by a preference) when a network is present. A print preference then picks the bill, a
 * delivery slip, box labels or nothing before the screen finishes. RFID records keyed by the bill
 * number are saved, deleted or pruned on background tasks alongside these steps.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.transfer.TransferGoodsWaitAdapter;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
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
import com.mibedor.bellepos.util.sync.SyncTransferData;
import com.mibedor.bellepos.util.synchttps.SyncTransferDataHttps;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.TransferMsgDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转货单明细界面
 */
public class TransferWaitActivity extends BaseActivity {
    private static final String TAG = "TransferWaitActivity";
    private View score_head;
    private TitleBarView title;
    private ListView lv;
    private Button sureBtn, checkAgainBtn, wait_TransferBtn;
    private TextView billNoTv, dateTv, addressTv, goodsstateTv, goodsSumTv, delete_total_btn, remarkTv;
    private View bottom_View;
    private TransferGoodsWaitAdapter adapter;
    private TransferBean transferBean;
    private TransferBeanDao transferBeanDao;
    private TransferDetailDtlDao transferDetailDtlDao;
    /**
     * Same list object the adapter is built with; initTransferDate replaces this reference, so the
     * adapter only sees new rows after updateListView.
     */
    private List<TransferDetailDtl> transferDetailDtls = new ArrayList<TransferDetailDtl>();
    private UIAlertDialog confirmBackDialog;//确认返回dialog
    /**
     * isedit is the edit-mode flag mirrored into the adapter. isFinish stays true until an upload
     * fails; after that the print paths stop closing the screen and the failure dialog's button
     * closes it instead. isRunning is true between onStart and onStop and gates showing that
     * dialog.
     */
    private boolean isedit = false, isFinish = true, isRunning = false;
    /**
     * Cached total of sendOutQty over the adapter's lines, recomputed only in
     * changeGoodsSumTextView and read by the wait button and the confirm task.
     */
    private int sum = 0;
    /**
     * is_print_notify_tag selects the print path in print (0 none, 1 bill, 2 delivery slip, 3 box
     * labels); printTagChoice is passed to getPrinter to pick the printer model.
     */
    private int pendingCode = 132, is_print_notify_tag, printTagChoice;// 箱贴打印功能
    private BasePrinter mPrinter;
    private AlertDialog dialog;
    /**
     * Both start at 0, so the first tap always passes; mSureBtnClickTime limits the sure button to
     * one tap per 1000 ms and mSureBtnDialogTime limits the dialog's confirm to one per 1500 ms.
     */
    private long mSureBtnClickTime, mSureBtnDialogTime = 0;//防止重复点击
    /**
     * 清空数据弹出窗
     */
    private TransferMsgDialog deletedialog;
    /**
     * 待转货弹出窗
     */
    private TransferMsgDialog waitdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initBillDetailForView, called from initDate, writes into the title bar
        // and buttons that initTitleView and initView look up first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_wait);
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void initTitleView() {
        score_head = (View) findViewById(R.id.score_head);
        // The title bar is looked up inside the included header view, not the activity root.
        title = (TitleBarView) score_head.findViewById((R.id.title_bar));
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnRightText(R.string.edit);
        title.setTitleText(getString(R.string.transTitle));
        title.setBtnLeftOnclickListener(this);
        title.setBtnRightOnclickListener(this);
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
        billNoTv = (TextView) findViewById(R.id.billNoTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        addressTv = (TextView) findViewById(R.id.addressTv);
        goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
        goodsSumTv = (TextView) findViewById(R.id.goodsSumTv);
        delete_total_btn = (TextView) findViewById(R.id.delete_btn);
        bottom_View = (View) findViewById(R.id.line_below_ref);
        delete_total_btn.setOnClickListener(this);
        remarkTv = (TextView) findViewById(R.id.remark);
        remarkTv.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);

        // The adapter wraps the same list; later code removes rows through adapter.getAllList(),
        // which is what changeGoodsSumTextView sums.
        adapter = new TransferGoodsWaitAdapter(this, transferDetailDtls);
        lv.setAdapter(adapter);
        //Adapter修改数量监听器
        adapter.setAddSubItemClickLister(new CallBackInterface() {
            @Override
            public void onChange() {
                changeGoodsSumTextView();
            }
        });
        checkAgainBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        wait_TransferBtn.setOnClickListener(this);
        // Built once here; its buttons are wired in initConfirmBackDialog.
        initConfirmBackDialog();
    }

    private void initDate() {
        // The extras must contain "transferBean"; it is dereferenced at once by
        // initBillDetailForView.
        Bundle b = getIntent().getExtras();
        // 从首界面接收过来的transferBean
        transferBean = (TransferBean) b.get("transferBean");
        // Runs before the DAOs below are created, so it must not touch transferBeanDao or
        // transferDetailDtlDao.
        initBillDetailForView();
        transferBeanDao = new TransferBeanDao(getApplicationContext());
        transferDetailDtlDao = new TransferDetailDtlDao(getApplicationContext());
        // 箱贴打印功能
        is_print_notify_tag = PreferenceUtils.getPrefInt(TransferWaitActivity.this, "is_print_notify_tag", 0);
        printTagChoice = PreferenceUtils.getPrefInt(this, "printBModel", 0);
    }

    private void initTransferDate() {
        // Called on every onResume, so coming back from the barcode screen shows the lines saved
        // there. onstart opens the progress dialog, doInBackground queries by bill number and
        // signals 100, doInUI hands the rows to the adapter and recomputes the total, and finish
        // closes the progress dialog.
        ThreadUtils.getInstance().execuse(new Task(TransferWaitActivity.this) {

            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                // The field is replaced by a new list rather than refilled; the adapter receives
                // it only through updateListView in doInUI.
                transferDetailDtls = transferDetailDtlDao.queryByBillNo(transferBean.getBillNo());
                transfer("成功", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    adapter.updateListView(transferDetailDtls);
                    changeGoodsSumTextView();
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                // Errors raised by the Task arrive here and are shown as a toast of the error
                // object's text.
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
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, also refreshes the lines after any child screen
        // returns.
        initTransferDate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11 replaces the in-memory bill with the one returned under "bean"; any other
        // result keeps the current bill. The following onResume then reloads the lines.
        if (resultCode == 11) {
            transferBean = (TransferBean) data.getExtras().get("bean");
        }
    }

    /**
     * 获取从首界面传过来的单据详情数据赋值在界面上
     */
    private void initBillDetailForView() {
        billNoTv.setText(transferBean.getBillNo());
        dateTv.setText(DateUtil.date("yyyy-MM-dd", transferBean.getCreateTime()));
        // Bill types 1317 and 1320 show the shop number and name; 1319 and 1322 show the store
        // number and name; any other type leaves the address text as laid out.
        if (transferBean.getBillType() == 1317) {
            addressTv.setText(transferBean.getShopNo() + " " + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1319) {
            addressTv.setText(transferBean.getStoreNo() + " " + transferBean.getStoreName());
        } else if (transferBean.getBillType() == 1320) {
            addressTv.setText(transferBean.getShopNo() + " " + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1322) {
            addressTv.setText(transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        // For createType 1 the edit text is cleared and both the rescan and wait buttons are
        // greyed and made unclickable.
        if (transferBean.getCreateType() == 1) {
            title.setBtnRightText("");
            checkAgainBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            checkAgainBtn.setClickable(false);
            wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            wait_TransferBtn.setClickable(false);
        }
        goodsstateTv.setText(transferBean.getLogisticsModeName());
        // Header quantity as stored on the bill; it is overwritten by the computed total once the
        // lines load.
        goodsSumTv.setText(transferBean.getSendOutQtys() + "件");
        if (!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
            remarkTv.setText(transferBean.getSendOutRemark());
        }
        // Status 999 is what the wait action sets, so the wait button is disabled while the bill
        // is already waiting.
        if (transferBean.getStatus() == 999) {
            wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            wait_TransferBtn.setClickable(false);
        }
    }

    /**
     * 实时更新界面总件的数量
     */
    private void changeGoodsSumTextView() {
        // Sums sendOutQty over the adapter's rows, e.g. quantities 2, 0 and 3 give 5.
        sum = 0;
        for (int i = 0; i < adapter.getAllList().size(); i++) {
            sum = adapter.getItem(i).getSendOutQty() + sum;
        }
        // With no rows left the screen leaves edit mode, and a bill in status 999 is set back to
        // status 0 with the wait button re-enabled, so it can be marked again later.
        if (adapter.getAllList().size() == 0) {
            title.setBtnRightText(R.string.edit);
            bottom_View.setVisibility(View.VISIBLE);
            delete_total_btn.setVisibility(View.GONE);
            isedit = false;
            adapter.setisedit(isedit);
            if (transferBean.getStatus() == 999) {
                wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                wait_TransferBtn.setClickable(true);
                // 修改单据状态为待转货
                transferBean.setStatus(0);
                transferBean.setStatusName(getString(R.string.bill));
                transferBeanDao.update(transferBean);
            }
        } else if (sum == 0) {
            if (transferBean.getStatus() == 999) {
                wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                wait_TransferBtn.setClickable(true);
                // 修改单据状态为待转货
                transferBean.setStatus(0);
                transferBean.setStatusName(getString(R.string.bill));
                transferBeanDao.update(transferBean);
            }

        }
        // The total is shown and saved on every call, including 0.
        goodsSumTv.setText(sum + getString(R.string.tiao));
        transferBean.setSendOutQtys(sum);
        transferBeanDao.update(transferBean);
    }

    @Override
    protected void click(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.checkAgainBtn:
                //检验数据
                if (!checkData(transferDetailDtls)) {
                    intent = new Intent(getApplicationContext(), TransferBarcodeActivity.class);
                    intent.putExtra("TransferBean", transferBean);
                    startActivityForResult(intent, 10);
                }
                break;
            case R.id.delete_btn: // 删除全部数据
                // The dialog is created once and reused; the listener is set again on each tap.
                if (deletedialog == null) {
                    deletedialog = new TransferMsgDialog(this, getString(R.string.transfer_sure_delete_detail));
                }
                deletedialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
                    @Override
                    public void ok() {
                        // Deletes the bill's lines in the database, empties the shared list and
                        // recomputes, which takes the empty-list branch of changeGoodsSumTextView.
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
                            // 修改单据状态为待转货
                            transferBean.setStatus(0);
                            transferBean.setStatusName(getString(R.string.bill));
                            transferBeanDao.update(transferBean);
                        }
                        // Clears orderUnitNoFrom and saves the bill again, then removes the bill's
                        // RFID records on a background task.
                        transferBean.setOrderUnitNoFrom(null);
                        transferBeanDao.update(transferBean);
                        deletedRfid();
                    }
                });
                deletedialog.show();
                break;
            case R.id.remark:
                // Remark taps are ignored outside edit mode.
                if (isedit) { //编辑模式下备注信息
                    final EditText editText = new EditText(getBaseContext());
                    editText.setBackgroundResource(R.drawable.barcode_bg);
                    editText.setLeft(15);
                    editText.setRight(15);
                    editText.setTextColor(Color.parseColor("#000000"));
                    editText.setText(transferBean.getSendOutRemark());
                    new AlertDialog.Builder(this).setTitle(getString(R.string.transfer_edit_remark)).setView(editText).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            String remark = getTextStr(editText);
                            // Saves only a non-null text that differs from the stored remark, so
                            // confirming an unchanged remark writes nothing.
                            if (remark != null && !remark.equals(transferBean.getSendOutRemark())) {
                                transferBean.setSendOutRemark(remark);
                                transferBeanDao.update(transferBean);
                                remarkTv.setText(remark);
                            }
                            // Analytics tracking of the dialog button press.
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).show();
                }
                break;
            case R.id.sureBtn:
                // Example: a tap at time T opens the dialog, a tap at T+500 ms is ignored, a tap
                // at T+1000 ms opens it again.
                if (System.currentTimeMillis() - mSureBtnClickTime >= 1000) {
                    mSureBtnClickTime = System.currentTimeMillis();
                    showConfirmDialog();
                }
                break;
            case R.id.title_btn_left:
                clickBack();
                break;
            case R.id.title_btn_right:
                // Edit mode needs at least one line; with none a toast is shown and the mode is
                // unchanged.
                if (ListUtils.isEmpty(transferDetailDtls)) {
                    showToast(getString(R.string.transfer_no_detail));
                } else {
                    if (isedit) {
                        // Leaving edit mode: each line is marked not editable, the cancel text
                        // turns back to edit, the bottom bar returns and delete-all hides.
                        for (TransferDetailDtl dbTransferDetailDtl : transferDetailDtls) {
                            dbTransferDetailDtl.setEditable(false);
                        }
                        isedit = false;
                        adapter.setisedit(isedit);
                        adapter.updateListView(transferDetailDtls);
                        title.setBtnRightText(R.string.edit);
                        bottom_View.setVisibility(View.VISIBLE);
                        delete_total_btn.setVisibility(View.GONE);
                    } else {
                        // Entering edit mode: each line is marked editable and the bottom bar
                        // turns INVISIBLE, which keeps its space, while delete-all is shown.
                        for (TransferDetailDtl dbTransferDetailDtl : transferDetailDtls) {
                            dbTransferDetailDtl.setEditable(true);
                        }
                        isedit = true;
                        adapter.setisedit(isedit);
                        adapter.updateListView(transferDetailDtls);
                        title.setBtnRightText(R.string.cancle);
                        bottom_View.setVisibility(View.INVISIBLE);
                        delete_total_btn.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.wait_TransferBtn: // 待转货
                // Waiting needs lines and a nonzero total; sum is the value from the last
                // changeGoodsSumTextView call.
                if (ListUtils.isEmpty(adapter.getAllList())) {
                    showToast(getString(R.string.transfer_detail_null_add));
                    return;
                }
                if (sum == 0) {
                    showToast(getString(R.string.transfer_sum_zero));
                    return;
                }
                //先弹出一次确认信息提示，确认后再执行下一步。
                if (waitdialog == null) {
                    waitdialog = new TransferMsgDialog(this, getString(R.string.transfer_sure_wait));
                }
                waitdialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
                    @Override
                    public void ok() {
                        // Disables the button, sets status 999 with its name, saves the bill and
                        // then saves the bill's RFID records.
                        wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
                        wait_TransferBtn.setClickable(false);
                        transferBean.setStatus(999);// 修改单据状态为 待转货状态
                        transferBean.setStatusName(getString(R.string.Wait_Transfer));
                        transferBeanDao.update(transferBean);
                        makeRfidSave();
                    }
                });
                waitdialog.show();
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog() {
        // Asks for confirmation before confirmDeliceryDetailReturn; cancelling only records the
        // analytics event.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.transfer_is_or_no_sure));
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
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
                Logger.i(TAG, "确定》》》》》》");
                // A second guard on the dialog's confirm, so taps on it less than 1500 ms apart
                // start the confirm only once.
                if (System.currentTimeMillis() - mSureBtnDialogTime > 1500L) {
                    mSureBtnDialogTime = System.currentTimeMillis();
                    confirmDeliceryDetailReturn();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    private void makeRfidSave() {
        // An empty bill number is passed when the bill or its number is missing; both RFID
        // managers get the same number.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInBackground() {
                String billNo = "";
                if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
                    billNo = transferBean.getBillNo();
                }
                //将分控get过来标为未保存状态的有效RFID保存掉
                TransferRfidDbManager.getInstance(TransferWaitActivity.this).makeDtoToSave(billNo);
                //保存掉防盗数据
                RecordRfidDbManager.getInstance(TransferWaitActivity.this).makeDtoToSave(billNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
            }
        });
    }

    private void deletedRfid() {
        // Runs after delete-all so the bill's RFID records follow its deleted lines.
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInBackground() {
                String billNo = "";
                if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
                    billNo = transferBean.getBillNo();
                }
                //删除此单据的RFID
                TransferRfidDbManager.getInstance(TransferWaitActivity.this).deleteRfid(billNo);
                //删除防盗数据
                RecordRfidDbManager.getInstance(TransferWaitActivity.this).deleteRfid(billNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
            }

        });
    }

    /**
     * 执行确认转货操作，更新明细表以及主表状态
     */
    private void confirmDeliceryDetailReturn() {
        Logger.i(TAG, "确认转货操作");
        // onstart tidies the list and queues the RFID save, doInBackground validates and writes
        // the bill and lines, and doInUI chooses upload or local completion by the code passed to
        // transfer (100 saved, 101 error message).
        ThreadUtils.getInstance().execuse(new Task(this) {
            // Per-task total rebuilt from the lines actually written, which becomes the bill's
            // sendOutQtys.
            int sendoutQtys = 0;


            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
                if (sum != 0) {
                    // 如果数量为0的记录，要删除掉
                    checkDetailIsNull();
                    adapter.notifyDataSetChanged();
                }
                // The bill's RFID records are saved on their own task, alongside this one.
                makeRfidSave();
            }

            @Override
            public void doInBackground() {
                Logger.i(TAG, "doInBackground()");
                // No lines left: code 101 carries the message and doInUI only toasts and closes
                // progress.
                if (ListUtils.isEmpty(adapter.getAllList())) {
                    transfer(getString(R.string.transfer_detail_null_add), 101);
                    return;
                }

                if (sum == 0) {
                    transfer(getString(R.string.transfer_sum_zero), 101);
                } else {
                    for (TransferDetailDtl dbTransferDetailDtl : adapter.getAllList()) {
                        // 标记为待发货、发货方未拣货
                        dbTransferDetailDtl.setStatus(1);
                        dbTransferDetailDtl.setDetailstatus(4);
                        sendoutQtys += dbTransferDetailDtl.getSendOutQty();
                        transferDetailDtlDao.createOrUpdate(dbTransferDetailDtl);
                    }
                    // Upload and print flags are reset so the bill is treated as newly sent from
                    // this device.
                    transferBean.setStatus(1);// 修改单据状态为已发货
                    transferBean.setStatusName(getString(R.string.transfer_sen_no_take));
                    transferBean.setChecked(false);// 赋默认值
                    transferBean.setIsupLoad(false);// 赋默认值
                    transferBean.setSendOutQtys(sendoutQtys);
                    transferBean.setFromPc(false);
                    // The confirmation time is the device's current time in yyyy-MM-dd HH:mm:ss.
                    String transferSendOutConfirmDate = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    transferBean.setSendOutConfirmDate(transferSendOutConfirmDate);
                    // RefBillNo 会为空串，这里处理掉
                    if (transferBean.getRefBillNo() != null && transferBean.getRefBillNo().equals("")) {
                        transferBean.setRefBillNo(null);
                    }
                    transferBeanDao.update(transferBean);
                    // The bill is saved before any upload, so local data is complete even if the
                    // upload fails.
                    transfer("db", 100);
                }

            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    // Online: progress stays open until the sync callback. Offline: the local save
                    // counts as success, so a toast is shown and printing follows at once.
                    if (NetUtil.isNetworkConnected(getApplicationContext())) {
                        boolean ishttps = PreferenceUtils.getPrefBoolean(TransferWaitActivity.this, "isHttpsss", false);
                        if (ishttps) {
                            syncTransferDataHttps();
                        } else {
                            syncTransferDataHttp();
                        }
                    } else {
                        showToast(getString(R.string.transfer_sure_detail_success));
                        dismissProgressDialog();
                        print(transferBean.getBillNo());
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

    void syncTransferDataHttp() {
        // Results for other bill numbers are ignored. Success with moduleCode 11 toasts and
        // prints; success with any other code does nothing. Failure closes progress, shows a
        // one-button dialog that finishes the screen, and still prints.
        SyncTransferData st = new SyncTransferData(getApplicationContext(), new SyncDataCallback() {

            @Override
            public void SyncResult(boolean success, int moduleCode, String key, String desc) {
                if (key.equals(transferBean.getBillNo())) {
                    if (success) {
                        if (moduleCode == 11) {
                            handleSyncTransferDataSuccess(key);
                        }
                    } else {
                        dismissProgressDialog();
                        // The failure dialog is created once per activity and reused on later
                        // failures.
                        if (dialog == null) {
                            dialog = AlertDialogUtil.createOneBtnDialog(TransferWaitActivity.this, new AlertDialogUtil.OneBtnCallBack() {

                                @Override
                                public void ok() {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, getString(R.string.uploadFail), desc, getString(R.string.sure));
                        }
                        // Shown only while the activity is started and not already showing.
                        if (isRunning && !dialog.isShowing()) {
                            dialog.show();
                        }
                        // Set before print so every print path leaves the screen open for the
                        // dialog.
                        isFinish = false;
                        // 箱贴打印功能
                        print(key);
                    }
                }
            }
        });
        // Starts the HTTP upload of the bill's details; results come back through the callback
        // above.
        st.upBillWaitTransferDetail();
    }

    void syncTransferDataHttps() {
        // Same handling as syncTransferDataHttp, using the HTTPS sync class.
        SyncTransferDataHttps st = new SyncTransferDataHttps(getApplicationContext(), new SyncDataCallback() {

            @Override
            public void SyncResult(boolean success, int moduleCode, String key, String desc) {
                if (key.equals(transferBean.getBillNo())) {
                    if (success) {
                        if (moduleCode == 11) {
                            handleSyncTransferDataSuccess(key);
                        }
                    } else {
                        dismissProgressDialog();
                        if (dialog == null) {
                            dialog = AlertDialogUtil.createOneBtnDialog(TransferWaitActivity.this, new AlertDialogUtil.OneBtnCallBack() {

                                @Override
                                public void ok() {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, getString(R.string.uploadFail), desc, getString(R.string.sure));
                        }
                        if (isRunning && !dialog.isShowing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        // 箱贴打印功能
                        print(key);
                    }
                }
            }
        });
        st.upBillWaitTransferDetail();
    }

    private void handleSyncTransferDataSuccess(String key) {
        // Shared success path for both uploads: toast, close progress, then print by the bill
        // number the callback reported.
        showToast(getString(R.string.transfer_sure_detail_success));
        dismissProgressDialog();
        print(key);
    }

    private void print(String key) {
        // Tags 0 and 1 finish here when allowed; tags 2 and 3 finish inside their own flows; any
        // other value neither prints nor finishes.
        if (is_print_notify_tag == 0) { // 不打印

            if (isFinish) {
                finish();
            }

        } else if (is_print_notify_tag == 1) { // 打印单据
            printTransferBean(key);
            if (isFinish) {
                finish();
            }
        } else if (is_print_notify_tag == 2) { // 打印配送单
            getLocationMsg(key);
        } else if (is_print_notify_tag == 3) {
            getBoxMsg(key);
        }
    }

    /**
     * 打印单据
     *
     * @param key 单据号
     */
    private void printTransferBean(String key) {
        // Rereads the bill by number so the print uses the saved data; if it is missing only a
        // toast is shown.
        TransferBeanDao bn = new TransferBeanDao(getApplicationContext());
        TransferBean t = bn.getBillByNo(key);

        if (t == null) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
        } else {
            // The printer object is created lazily and shared by all print methods.
            if (mPrinter == null) {
                mPrinter = new BasePrinter(this);
            }
            mPrinter.getPrinter(printTagChoice).notifySinglePrint(t, 0, true);
        }
    }

    /**
     * 初始化打印工具并且调用打印方法
     */
    @SuppressWarnings("static-access")
    private void initPrintUtil(HashMap<String, TmsLocation> tmsLocation){
        // Prints with the activity's transferBean field plus the location map, not with a bill
        // reread by number.
        if (mPrinter == null) {
            mPrinter = new BasePrinter(this);
        }
        mPrinter.getPrinter(printTagChoice).transferSinglePrintTms(transferBean, tmsLocation, Constant.TRANSFER_BARCODE_PRINT_TMS, true);
    }

    /**
     * 打印配送单，首先需要获取配送单的详情
     *
     * @param billNo 单据号
     */
    public void getLocationMsg(String billNo) {
        // Offline, the location comes from ShopUtil.getshopLocation and printing proceeds at once.
        if (NetUtil.isNetworkAvailable(this)) {
            boolean ishttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            if (ishttps) {
                getLocationMsgHttps(billNo);
            } else {
                getLocationMsgHttp(billNo);
            }
        } else {
            initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
            if (isFinish) {
                finish();
            }
        }
    }

    void getLocationMsgHttp(final String billNo) {
        // The local bill read by number shadows the field and decides which store code is sent.
        TransferBeanDao t = new TransferBeanDao(getApplicationContext());
        final TransferBean transferBean = t.getBillByNo(billNo);

        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
            if (isFinish) {
                finish();
            }
        } else {
            startProgressDialog();
            RequestParams params = new RequestParams();
            // storeList uses the shop number for types 1317 and 1320 and the store number for 1319
            // and 1322; other types send no storeList.
            if (transferBean.getBillType() == 1320 || transferBean.getBillType() == 1317) {
                params.put("storeList", transferBean.getShopNo());
            } else if (transferBean.getBillType() == 1319 || transferBean.getBillType() == 1322) {
                params.put("storeList", transferBean.getStoreNo());
            }

            String url = UrlConstants.getUrl(this, "mobile_pos/bill_info/list");
            AsyncHttpUtil.get(url, params, new AsyncHttpUtil.JsonHttpHandler() {
                @Override
                public void start() {

                }
                @Override
                public void finish() {
                }
                @Override
                public void success(JSONObject AsyncHttpResponse) {
                    handleGetLocationMsgSuccess(AsyncHttpResponse, billNo, transferBean);
                }
                @Override
                public void success(JSONArray AsyncHttpResponse) {
                }
                @Override
                public void fail(Throwable throwable) {
                    // On failure the slip is still printed, using the ShopUtil location.
                    dismissProgressDialog();
                    initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
                    if (isFinish) {
                        TransferWaitActivity.this.finish();
                    }
                }
            });
        }
    }

    void getLocationMsgHttps(final String billNo) {
        // Same flow as getLocationMsgHttp, using HttpEngine's location request.
        TransferBeanDao t = new TransferBeanDao(getApplicationContext());
        final TransferBean transferBean = t.getBillByNo(billNo);

        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
            if (isFinish) finish();
        } else {
            startProgressDialog();
            HashMap<String, String> params = new HashMap<String, String>();
            if (transferBean.getBillType() == 1320 || transferBean.getBillType() == 1317) {
                params.put("storeList", transferBean.getShopNo());
            } else if (transferBean.getBillType() == 1319 || transferBean.getBillType() == 1322) {

                params.put("storeList", transferBean.getStoreNo());
            }

            HttpEngine.getInstance(this).getTmsLocationMsg(params, new HttpListener<JSONObject>() {
                @Override
                public void success(JSONObject json) {
                    handleGetLocationMsgSuccess(json, billNo, transferBean);
                }

                @Override
                public void fail(String error) {
                    // On failure the slip is still printed, using the ShopUtil location.
                    dismissProgressDialog();
                    initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
                    if (isFinish) finish();
                }
            });
        }
    }

    void handleGetLocationMsgSuccess(JSONObject json, String billNo, TransferBean transferBean) {
        // Each element of "data" is parsed to a TmsLocation and stored under the same billNo key,
        // so with three elements only the third remains. A missing or empty array, or any parse
        // exception, uses the ShopUtil location instead, and printing follows in every case.
        dismissProgressDialog();
        HashMap<String, TmsLocation> tmsLocation = new HashMap<String, TmsLocation>();

        try {
            JSONArray jsonArray = json.optJSONArray("data");

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    TmsLocation bean = GsonImpl.get().toObject(jsonArray.get(i).toString(), TmsLocation.class);
                    tmsLocation.put(billNo, bean);
                }
            } else {
                tmsLocation = ShopUtil.getshopLocation(getBaseContext(), transferBean);
            }
            initPrintUtil(tmsLocation);
            if (isFinish) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            tmsLocation = ShopUtil.getshopLocation(getBaseContext(), transferBean);
            initPrintUtil(tmsLocation);
            if (isFinish) {
                finish();
            }
        }
    }

    private void getBoxMsg(String key) {
        // Box numbers for the bill come from the detail DAO and are mapped under the bill number;
        // a missing bill gives a toast and the screen still finishes when allowed.
        TransferBeanDao bn = new TransferBeanDao(getApplicationContext());
        TransferBean t = bn.getBillByNo(key);
        if (t == null) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
            if (isFinish) {
                finish();
            }
        } else {
            HashMap<String, List<String[]>> Billmap = new HashMap<String, List<String[]>>();
            List<String[]> boxList = transferDetailDtlDao.getBoxNo(key);
            Billmap.put(key, boxList);

            if (mPrinter == null) {
                mPrinter = new BasePrinter(this);
            }
            mPrinter.getPrinter(printTagChoice).transferSinglePrintBox(t, Billmap, Constant.TRANSFER_BARCODE_PRINT_BOX, true);
            if (isFinish) {
                finish();
            }
        }
    }

    /**
     * 检验数量为0的商品的明细
     */
    private Boolean checkDetailIsNull() {
        // Deletes each zero-quantity line from the database and the adapter list. After a removal
        // i is decremented so the row that shifted into that index is checked; e.g. [0, 0, 5]
        // removes both zeros and keeps 5.
        Boolean isExistZeroSendOutQty = false;
        for (int i = 0; i < adapter.getAllList().size(); i++) {
            if (adapter.getAllList().get(i).getSendOutQty() == 0) {
                transferDetailDtlDao.deleteByItemCodeAndSize(adapter.getAllList().get(i).getBillNo(), adapter.getAllList().get(i).getItemCode(), adapter.getAllList().get(i).getSizeNo(), adapter.getAllList().get(i).getBoxNo());
                adapter.getAllList().remove(i);
                i--;
            }
        }
        return isExistZeroSendOutQty;
    }

    /**
     * @param details
     * @return 从pc过来的单据跳转到条码扫描界面时询问是否清空数据<br/>
     * true 单据来自pc且有明细 <br/>
     * false 其他情况
     */
    private boolean checkData(List<TransferDetailDtl> details) {

        // A PC-sourced bill with lines asks first whether to clear them; the dialog then handles
        // navigation and true is returned.
        boolean b = false;

        if (transferBean.isFromPc() && details.size() > 0) {
            showDeleteDialog(details);
            b = true;
        }

        return b;
    }

    /**
     * 询问是否清空数据
     *
     * @param details
     */
    private void showDeleteDialog(List<TransferDetailDtl> details) {
        // Both buttons open the barcode screen with request code 10; only the clean button first
        // removes data.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.is_or_no_clean_sum));
        builder.setNegativeButton(getString(R.string.clean), new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int arg1) {
                // The clean button deletes every detail row with this billNo through an ORMLite
                // DeleteBuilder, clears orderUnitNoFrom and removes the bill's RFID records in the
                // Runnable, then posts back to the UI thread to close progress and open the
                // barcode screen.
                final CommonProDialog pd = new CommonProDialog(TransferWaitActivity.this, getString(R.string.deleteIng));
                pd.show();
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Dao<TransferDetailDtl, String> dao = (Dao<TransferDetailDtl, String>) DbManager.getInstance(TransferWaitActivity.this).getDao(TransferDetailDtl.class);
                            DeleteBuilder<TransferDetailDtl, String> deleteBuilder = dao.deleteBuilder();
                            Where<TransferDetailDtl, String> where = deleteBuilder.where();
                            where.eq("billNo", transferBean.getBillNo());
                            deleteBuilder.delete();
                            transferBean.setOrderUnitNoFrom(null);
                            transferBeanDao.update(transferBean);
                            TransferRfidDbManager.getInstance(TransferWaitActivity.this).deleteRfid(transferBean.getBillNo());
                            RecordRfidDbManager.getInstance(TransferWaitActivity.this).deleteRfid(transferBean.getBillNo());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        TransferWaitActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                pd.dismiss();
                                Intent intent = new Intent(getApplicationContext(), TransferBarcodeActivity.class);
                                intent.putExtra("TransferBean", transferBean);
                                startActivityForResult(intent, 10);
                            }
                        });
                    }
                });
                SensorsDataAutoTrackHelper.trackDialog(dialog, arg1);
            }
        });
        builder.setPositiveButton(getString(R.string.noclean), new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // The noclean button keeps the existing lines and goes straight to the barcode
                // screen.
                Intent intent = new Intent(getApplicationContext(), TransferBarcodeActivity.class);
                intent.putExtra("TransferBean", transferBean);
                startActivityForResult(intent, 10);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.create().show();
    }

    private void initConfirmBackDialog() {

        // Yes removes the bill's unsaved and unconfirmed RFID records and finishes; no only
        // dismisses the dialog.
        confirmBackDialog = new UIAlertDialog(this);
        confirmBackDialog.setTitle(this.getString(R.string.noSaveData_isOrnoBack));
        confirmBackDialog
                .setActionButton(this.getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View arg0) {
                        deleteUnsaveAndUnconfirmRfid();
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                    }
                });
        confirmBackDialog
                .setCancelButton(this.getString(R.string.no), new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View arg0) {
                        confirmBackDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                    }
                });
    }

    /**
     * 删除此单据未保存和未匹配的rfid
     */
    private void deleteUnsaveAndUnconfirmRfid() {
        // Same empty-number fallback as the other RFID tasks; both managers prune only the unsaved
        // and unconfirmed records.
        ThreadUtils.getInstance().execuse(new Task(TransferWaitActivity.this) {
            @Override
            public void doInBackground() {
                String billNo = "";
                if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
                    billNo = transferBean.getBillNo();
                }

                TransferRfidDbManager.getInstance(TransferWaitActivity.this).deleteUnsaveAndUnconfirm(billNo);
                RecordRfidDbManager.getInstance(TransferWaitActivity.this).deleteUnsaveAndUnconfirm(billNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });
    }

    /**
     * 检查是否还有未保存的Rfid
     */
    private boolean hasUnSaveRfid() {
        // Queried on the calling thread; only TransferRfidDbManager is checked, not
        // RecordRfidDbManager.
        String billNo = "";
        if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
            billNo = transferBean.getBillNo();
        }

        return TransferRfidDbManager.getInstance(this).hasImportUnsaveRfid(billNo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key runs the same path as the title back button before the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clickBack() {
        // RFID pruning runs only when RFID is enabled; the screen finishes either way.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            deleteUnsaveAndUnconfirmRfid();
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the upload failure callback show its dialog only while the activity is visible.
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so a failed upload arriving after the screen stops shows no dialog.
        isRunning = false;
    }
}
