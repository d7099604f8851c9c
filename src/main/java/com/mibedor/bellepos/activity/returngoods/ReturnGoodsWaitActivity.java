/*
 * Shows one pending goods-return bill with its detail lines and lets the user edit, clear, rescan,
 * mark as waiting, pull defective goods into, or confirm and upload it. The bill arrives as an
 * intent extra. Each onResume reloads its lines from the detail DAO on a background Task, and
 * changeGoodsSumTextView then recomputes the quantity total and writes it, along with any status
 * rollback, back to the bill DAO. The click handlers share the cached sum and isedit fields, and
 * the waiting and confirm actions need a non-empty list with a non-zero total. Confirming saves
 * lines and header locally, then uploads over HTTP or HTTPS chosen by a stored preference; with
 * RFID enabled, RFID records keyed by the bill number are saved, deleted or purged alongside.
 */
package com.mibedor.bellepos.activity.returngoods;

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
import com.mibedor.base.BaseActivity;
import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.returngoods.ReturnGoodsWaitAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryReturnData;
import com.mibedor.bellepos.util.synchttps.SyncDeliveryReturnDataHttps;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.TransferMsgDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReturnGoodsWaitActivity extends BaseActivity {
    private static final String TAG = "ReturnGoodsWaitActivity";
    /**
     * Boolean intent extra. When true the title reads as a newly added return, otherwise as the
     * waiting-bill detail; it affects nothing else in this class.
     */
    public static final String IS_FROM_CREATE = "IS_FROM_CREATE";
    private TextView billNoTv, dateTv, addressTv, goodsstateTv, goodsSumTv, remarkTv;
    private TextView delete_total_btn;
    private Button sureBtn, checkAgainBtn, wait_TransferBtn, defectiveBtn;
    private ReturnGoodsWaitAdapter adapter;
    private ListView lv;
    /**
     * Upload-failure dialog. It is created on the first failed upload and reused afterwards; its
     * only button dismisses it and closes the activity.
     */
    private AlertDialog dialog;
    private View score_head, bottom_View;
    private TitleBarView title;
    private BillDeliveryReturnDao returnBeanDao;
    private BillDeliveryReturnDtlDao returnDetailDtlDao;
    /**
     * Detail lines of the bill. initDetailData replaces this reference with the list queried by
     * bill number and hands it to the adapter. The edit toggle and delete-all act on this field,
     * while totals and confirmation iterate adapter.getAllList().
     */
    private List<BillDeliveryReturnDtl> returnDetailDtls = new ArrayList<BillDeliveryReturnDtl>();
    private BillReturnListBean returnBean;
    /**
     * True while the list is in edit mode. It is also the only state in which tapping the remark
     * opens the remark editor.
     */
    private boolean isedit = false;
    /**
     * Total send-out quantity as last computed by changeGoodsSumTextView. The wait-transfer button
     * and the confirm task read this cached value instead of summing again, so it must be
     * refreshed after any change to the lines.
     */
    private int sum = 0;
    /**
     * True between onStart and onStop; the upload-failure dialog is shown only while this is set.
     */
    private boolean isRunning = false;
    /**
     * Both confirm dialogs are built on first tap and then reused; their submit listener is
     * reassigned on each tap.
     */
    private TransferMsgDialog deletedialog;
    private TransferMsgDialog waitdialog;
    private boolean isFromCreate;
    private UIAlertDialog confirmBackDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_takedelivery_wait);
        // Read before initTitleView, which picks the title text from it.
        isFromCreate = getIntent().getBooleanExtra(IS_FROM_CREATE, false);

        // initView must run before initDate, because initDate fills the header views and toggles
        // defectiveBtn, and initView is where those views are looked up. Detail lines are not
        // loaded here but in onResume.
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void initTitleView() {
        score_head = (View) findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        // The right title button toggles edit mode; click switches its text between edit and
        // cancel.
        title.setBtnRightText(R.string.edit);
        if (isFromCreate)
            title.setTitleText(getString(R.string.AddReturnGoods));
        else {
            title.setTitleText(getString(R.string.ReturnGoodsWaitDetail));
        }
        // Both title buttons, like the other views, route to click, which dispatches by view id.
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
        // The adapter starts with the still-empty field list; lines arrive in onResume through
        // initDetailData.
        adapter = new ReturnGoodsWaitAdapter(ReturnGoodsWaitActivity.this, returnDetailDtls);
        lv.setAdapter(adapter);
        // Fires when a line is changed through the adapter, so the header total, the stored total
        // and the status rollback stay in step with the edits.
        adapter.setAddSubItemClickLister(new CallBackInterface() {

            @Override
            public void onChange() {
                changeGoodsSumTextView();
            }
        });
        checkAgainBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        wait_TransferBtn.setOnClickListener(this);
        defectiveBtn = (Button) findViewById(R.id.defectiveBtn);

        // The back-confirm dialog is built once here, so clickBack only has to show it.
        initConfirmBackDialog();
    }

    private void initDate() {
        // The bill must be present under this extra; initBillDetailForView dereferences it right
        // away.
        returnBean = (BillReturnListBean) getIntent().getExtras().get("billDeliveryReturn");
        initBillDetailForView();
        // The DAOs are created after the header fill, which uses neither of them; everything
        // started from onResume and from the clicks does use them.
        returnBeanDao = new BillDeliveryReturnDao(getApplicationContext());
        returnDetailDtlDao = new BillDeliveryReturnDtlDao(getApplicationContext());
        // The defective-goods button is shown and wired only for bills whose grade type is 1. For
        // any other value or a null bill it stays hidden.
        if (returnBean != null && returnBean.getGradeType() == 1) {
            defectiveBtn.setVisibility(View.VISIBLE);
            defectiveBtn.setOnClickListener(this);
        } else {
            defectiveBtn.setVisibility(View.GONE);
        }

    }

    // 获取单据
    private void initDetailData() {
        // Runs the load on a Task. onstart shows the progress dialog, doInBackground queries the
        // lines of this bill number, transfer hands code 100 to doInUI, and the finish hook
        // dismisses the dialog.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                // This replaces the list reference rather than filling it; doInUI then passes the
                // new list to the adapter.
                returnDetailDtls = returnDetailDtlDao.queryByBillNo(returnBean.getBillNo());
                transfer("成功", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    adapter.updateListView(returnDetailDtls);
                    // Recomputing after each reload also writes the total back to the bill. It
                    // rolls a waiting status back to 0 when the reloaded lines are empty or sum to
                    // zero.
                    changeGoodsSumTextView();
                }

            }

            @Override
            public void onErray(Object obj, Integer what) {
                showToast(obj.toString());
            }

            // This is the Task's completion hook, not Activity.finish; it dismisses the progress
            // dialog started in onstart.
            public void finish() {
                super.finish();
                dismissProgressDialog();
            };

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume means that returning from the barcode screen, or from the
        // defective-data success path, shows the lines as stored in the database.
        initDetailData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android calls onActivityResult before onResume, so either change below is in place
        // before initDetailData reloads the lines. Result 11 swaps in the bill returned under
        // "bean"; result 21 persists one edited detail from "returnDtl".
        if (resultCode == 11) {
            returnBean = (BillReturnListBean) (data.getExtras().get("bean"));
        } else if (resultCode == 21) {
            BillDeliveryReturnDtl dtl = (BillDeliveryReturnDtl) (data.getExtras().get("returnDtl"));
            returnDetailDtlDao.update(dtl);
        }

    }

    private void initBillDetailForView() {
        // The header shows the stored total from the bill until the first recompute replaces it.
        billNoTv.setText(returnBean.getBillNo());
        dateTv.setText(DateUtil.date("yyyy-MM-dd", returnBean.getCreateTime()));
        addressTv.setText(returnBean.getStoreNo() + " " + returnBean.getStoreName());
        goodsstateTv.setText(returnBean.getLogisticsModeStr());
        goodsSumTv.setText(returnBean.getSendOutTotalQty() + getString(R.string.piece));
        // An empty remark leaves the layout's default text in place.
        if (!TextUtils.isEmpty(returnBean.getRemark()))
            remarkTv.setText(returnBean.getRemark());
        // status 0 待制单 1 已发货 999 待转货
        if (returnBean.getStatus() == 999) {
            // A bill already waiting for transfer gets a gray, non-clickable wait button. It
            // cannot be marked again until its status is rolled back to 0.
            wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            wait_TransferBtn.setClickable(false);
        }

    }

    private void changeGoodsSumTextView() {
        // Sums getSendOutQty over the adapter's items. For lines of 3, 0 and 2 pieces, sum becomes
        // 5 and the header shows 5 followed by the unit string.
        sum = 0;
        for (int i = 0; i < adapter.getAllList().size(); i++) {
            sum += adapter.getItem(i).getSendOutQty();
        }
        // An empty list also leaves edit mode, restores the bottom bar, hides delete-all and
        // clears the four order-unit fields on the bill.
        if (adapter.getAllList().size() == 0) {
            title.setBtnRightText(R.string.edit);
            bottom_View.setVisibility(View.VISIBLE);
            delete_total_btn.setVisibility(View.GONE);
            isedit = false;
            adapter.setIsEdit(isedit);
            returnBean.setOrderUnitNo(null);
            returnBean.setOrderUnitName(null);
            returnBean.setOrderUnitNoFrom(null);
            returnBean.setOrderUnitNameFrom(null);
            // A waiting bill with no lines, or (next branch) with lines that all have quantity 0,
            // falls back to status 0 and its wait button becomes clickable again. It is saved here
            // and saved again after the total is set.
            if (returnBean.getStatus() == 999) {
                wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                wait_TransferBtn.setClickable(true);
                returnBean.setStatus(0);
                returnBean.setStatusStr(getString(R.string.bill));
                returnBeanDao.update(returnBean);
            }
        } else if (sum == 0) {
            if (returnBean.getStatus() == 999) {
                wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                wait_TransferBtn.setClickable(true);
                returnBean.setStatus(0);
                returnBean.setStatusStr(getString(R.string.bill));
                returnBeanDao.update(returnBean);
            }

        }

        goodsSumTv.setText(sum + getString(R.string.tiao));
        // The total is persisted on every call, even when it has not changed.
        returnBean.setSendOutTotalQty(sum);
        returnBeanDao.update(returnBean);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                clickBack();
                break;
            case R.id.title_btn_right:
                // Edit mode cannot be entered with no lines; a toast is shown instead.
                if (ListUtils.isEmpty(returnDetailDtls)) {
                    showToast(getString(R.string.transfer_no_detail));
                    return;
                }
                // Leaving edit mode clears each line's editable flag and restores the bottom bar.
                // Entering sets the flags, hides the bottom bar with INVISIBLE (the layout keeps
                // its space) and shows delete-all.
                if (isedit) {
                    for (BillDeliveryReturnDtl detailDtl : returnDetailDtls) {
                        detailDtl.setEditable(false);
                    }
                    isedit = false;
                    adapter.setIsEdit(isedit);
                    adapter.updateListView(returnDetailDtls);
                    title.setBtnRightText(R.string.edit);
                    bottom_View.setVisibility(View.VISIBLE);
                    delete_total_btn.setVisibility(View.GONE);
                } else {
                    for (BillDeliveryReturnDtl detailDtl : returnDetailDtls) {
                        detailDtl.setEditable(true);
                    }
                    isedit = true;
                    adapter.setIsEdit(isedit);
                    adapter.updateListView(returnDetailDtls);
                    title.setBtnRightText(R.string.cancle);
                    bottom_View.setVisibility(View.INVISIBLE);
                    delete_total_btn.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.delete_btn:
                // The dialog is built once; the submit listener is set again on every tap,
                // replacing the previous one.
                if (deletedialog == null)
                    deletedialog = new TransferMsgDialog(ReturnGoodsWaitActivity.this, getString(R.string.transfer_sure_delete_detail));
                deletedialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
                    @Override
                    public void ok() {
                        // Deletes every stored line of this bill number, then empties the
                        // in-memory list and recomputes totals, which saves a zero total.
                        returnDetailDtlDao.deleteDetailDtl(returnBean.getBillNo());
                        returnDetailDtls.clear();
                        adapter.notifyDataSetChanged();
                        changeGoodsSumTextView();
                        isedit = false;
                        adapter.setIsEdit(isedit);
                        title.setBtnRightText(R.string.edit);
                        bottom_View.setVisibility(View.VISIBLE);
                        delete_total_btn.setVisibility(View.GONE);
                        // status 0 待制单 1 已发货 999 待转货
                        if (returnBean.getStatus() == 999) {
                            wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                            wait_TransferBtn.setClickable(true);
                            returnBean.setStatus(0);
                            returnBean.setStatusStr(getString(R.string.bill));
                        }
                        // A waiting bill has been reset to status 0 above before this save. RFID
                        // records of the bill are then removed when RFID is enabled.
                        returnBeanDao.update(returnBean);
                        deletedRfid();

                    }
                });
                deletedialog.show();
                break;
            case R.id.sureBtn:
                confirmDeliceryDetailReturn();
                break;
            case R.id.checkAgainBtn:
                // checkData opens the clear-or-keep dialog and returns true when lines exist. Only
                // with no lines does the scanner open straight away, with request code 10.
                if (!checkData(returnDetailDtls)) {
                    Intent intent = new Intent(getApplicationContext(), ReturnGoodBarcodeActivity.class);
                    intent.putExtra("billDeliveryReturn", returnBean);
                    startActivityForResult(intent, 10);
                }
                break;
            case R.id.wait_TransferBtn:
                // Marking as waiting needs at least one line and a non-zero cached sum; each
                // failure shows its own toast and stops.
                if (ListUtils.isEmpty(adapter.getAllList())) {
                    showToast(getString(R.string.transfer_detail_null_add));
                    return;
                } else if (sum == 0) {
                    showToast(getString(R.string.transfer_sum_zero));
                    return;
                }
                if (waitdialog == null)
                    waitdialog = new TransferMsgDialog(ReturnGoodsWaitActivity.this, getString(R.string.transfer_sure_wait));
                waitdialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {

                    @Override
                    public void ok() {
                        // On confirm the bill is set to status 999 and saved, and the button is
                        // grayed and disabled. It stays that way until changeGoodsSumTextView or a
                        // clearing path resets the status to 0.
                        wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
                        wait_TransferBtn.setClickable(false);
                        returnBean.setStatus(999);
                        returnBean.setStatusStr(getString(R.string.Wait_Transfer));
                        returnBeanDao.update(returnBean);
                    }
                });
                waitdialog.show();
                break;
            case R.id.defectiveBtn:
                // Defective data comes from the server, so the network is checked before any
                // dialog opens; getDefectiveData checks again before the request.
                if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
                    showToast(getResString(R.string.netError));
                } else {
                    showDefectiveDialog();
                }
                break;
            case R.id.remark:
                if (isedit) {// 编辑备注
                    // The remark editor opens only in edit mode; outside it the tap is ignored.
                    final EditText editText = new EditText(getBaseContext());
                    editText.setBackgroundResource(R.drawable.barcode_bg);
                    editText.setLeft(15);
                    editText.setRight(15);
                    editText.setTextColor(Color.parseColor("#000000"));
                    editText.setText(returnBean.getRemark());
                    new AlertDialog.Builder(this).setTitle(getString(R.string.transfer_edit_remark)).setView(editText).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            String remark = getTextStr(editText);
                            // The bill is saved and the label updated only when the new text is
                            // non-null and differs from the stored remark; cancel changes nothing.
                            if (remark != null && !remark.equals(returnBean.getRemark())) {
                                returnBean.setRemark(remark);
                                returnBeanDao.update(returnBean);
                                remarkTv.setText(remark);
                            }
                        }
                    }).setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    }).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirms the bill on one Task. onstart on the UI thread starts the progress dialog, starts
     * saving RFID data and drops zero-quantity lines. doInBackground validates the bill and writes
     * lines and header, and doInUI then uploads or finishes. Codes 100 and 101 passed through
     * transfer select the success and error paths.
     */
    private void confirmDeliceryDetailReturn() {
        Logger.i(TAG, "确认转货操作");
        ThreadUtils.getInstance().execuse(new Task(this) {
            // Running total of the lines written in the loop; it becomes the bill's send-out
            // total.
            int sendoutQtys = 0;

            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
                // makeRfidSave starts its own Task, so the steps below do not wait for its writes.
                makeRfidSave();
                // Zero-quantity lines are dropped here on the UI thread, before the background
                // loop, so only lines with a quantity are confirmed and counted.
                if (!ListUtils.isEmpty(adapter.getAllList()) && sum != 0) {
                    checkDetailIsNull();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void doInBackground() {
                Logger.i(TAG, "doInBackground()");
                // The checks run again here. With an empty list or a zero cached sum, code 101
                // carries the message to doInUI, which shows it and dismisses the progress dialog
                // but leaves the activity open.
                if (ListUtils.isEmpty(adapter.getAllList())) {
                    transfer(getString(R.string.transfer_detail_null_add), 101);// 101表示错误
                    return;
                } else if (sum == 0) {
                    transfer(getString(R.string.transfer_no_zero_detail), 101);// 101表示错误
                    return;
                } else {
                    // Each remaining line is marked with status 1 and detail status 4 and written
                    // with createOrUpdate. For example, lines of 3, 0 and 2 pieces give sum 5;
                    // onstart removes the 0 line, and sendoutQtys ends at 5.
                    for (BillDeliveryReturnDtl returnDetailDtl : adapter.getAllList()) {
                        returnDetailDtl.setStatus(1);
                        returnDetailDtl.setDetailstatus(4);
                        sendoutQtys += returnDetailDtl.getSendOutQty();
                        returnDetailDtlDao.createOrUpdate(returnDetailDtl);
                    }

                    // The header takes status 1 and is flagged as not yet uploaded and not from
                    // PC. It gets the summed total and the current time as its send-out date, and
                    // an empty reference bill number is stored as null.
                    returnBean.setStatus(1);
                    returnBean.setStatusStr(getString(R.string.transfer_sen_no_take));
                    returnBean.setUpLoad(false);
                    returnBean.setSendOutTotalQty(sendoutQtys);
                    returnBean.setFromPc(false);// 设置新建模式
                    returnBean.setSendOutDate(System.currentTimeMillis());
                    if (returnBean.getRefBillNo() != null && returnBean.getRefBillNo().equals(""))
                        returnBean.setRefBillNo(null);
                    returnBeanDao.update(returnBean);
                    transfer("db", 100);
                }
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    // With a connection, the upload goes through the HTTPS or HTTP sync class
                    // chosen by the stored "isHttpsss" preference (default false, so HTTP), and
                    // the progress dialog stays up until its callback. Without one, the bill stays
                    // saved locally with its upload flag false, and the activity closes after a
                    // success toast.
                    if (NetUtil.isNetworkConnected(getApplicationContext())) {
                        //判断https请求是否打开：
                        boolean isHttps = PreferenceUtils.getPrefBoolean(ReturnGoodsWaitActivity.this, "isHttpsss", false);
                        if (isHttps) {
                            SyncDeliveryReturnDataHttps();
                        } else {
                            SyncDeliveryReturnDataHttp();
                        }
                    } else {
                        showToast(getString(R.string.transfer_sure_detail_success));
                        dismissProgressDialog();
                        finish();
                    }
                } else if (what == 101) {
                    showToast(obj.toString());
                    dismissProgressDialog();
                }
            }

            // Unlike initDetailData's Task, this hook leaves the progress dialog up, so it can
            // stay visible during the upload. Each doInUI path or upload callback dismisses it
            // instead.
            @Override
            public void finish() {
                super.finish();
            }

        });
    }

    /**
     * Uploads this bill through the HTTP sync class. The callback reacts only to module code 13
     * with a key equal to this bill number; other results are ignored and leave the progress
     * dialog up. Success closes the activity, and failure shows the one-button dialog whose OK
     * also closes it.
     */
    void SyncDeliveryReturnDataHttp() {
        SyncDeliveryReturnData returnData = new SyncDeliveryReturnData(this, new SyncDataCallback() {

            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                if (moduleCode == 13 && key.equals(returnBean.getBillNo())) {
                    if (isSuccess) {
                        showToast(getString(R.string.transfer_sure_detail_success));
                        dismissProgressDialog();
                        finish();
                    } else {
                        dismissProgressDialog();
                        if (dialog == null) {
                            dialog = AlertDialogUtil.createOneBtnDialog(ReturnGoodsWaitActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                                @Override
                                public void ok() {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, getString(R.string.uploadFail), desc, getString(R.string.sure));
                        }
                        // The failure dialog is shown only while the activity is between onStart
                        // and onStop and the dialog is not already showing. Otherwise the activity
                        // stays open with the progress dialog dismissed.
                        if (isRunning && !dialog.isShowing()) {
                            dialog.show();
                        }

                    }
                }
            }
        });
        returnData.uploadReturnBill(returnBean.getBillNo());

    }

    /**
     * Same flow as SyncDeliveryReturnDataHttp, but through the HTTPS sync class. Both share the
     * dialog field, so a failure dialog built by either one is reused by both.
     */
    void SyncDeliveryReturnDataHttps() {
        SyncDeliveryReturnDataHttps returnData = new SyncDeliveryReturnDataHttps(this, new SyncDataCallback() {

            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                if (moduleCode == 13 && key.equals(returnBean.getBillNo())) {
                    if (isSuccess) {
                        showToast(getString(R.string.transfer_sure_detail_success));
                        dismissProgressDialog();
                        finish();
                    } else {
                        dismissProgressDialog();
                        if (dialog == null) {
                            dialog = AlertDialogUtil.createOneBtnDialog(ReturnGoodsWaitActivity.this, new AlertDialogUtil.OneBtnCallBack() {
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

                    }
                }
            }
        });
        returnData.uploadReturnBill(returnBean.getBillNo());

    }

    /**
     * Removes every line whose send-out quantity is 0, both from the database (matched by bill
     * number, item code, size number and box number) and from the adapter's list. The index steps
     * back after each removal so the element shifted into that slot is checked too; for quantities
     * 0, 0, 4, both zeros go and only the 4 remains.
     */
    private Boolean checkDetailIsNull() {
        Boolean isExistZeroSendOutQty = false;
        // 去除0 数量的明细
        for (int i = 0; i < adapter.getAllList().size(); i++) {
            if (adapter.getAllList().get(i).getSendOutQty() == 0) {
                returnDetailDtlDao.deleteByItemCodeAndSize(adapter.getAllList().get(i).getBillNo(), adapter.getAllList().get(i).getItemCode(), adapter.getAllList().get(i).getSizeNo(), adapter.getAllList().get(i).getBoxNo());
                adapter.getAllList().remove(i);
                i--;
            }
        }
        return isExistZeroSendOutQty;
    }

    /**
     * Opens the clear-or-keep dialog and returns true when the list has any line. For an empty
     * list it returns false, and the caller opens the scanner itself.
     */
    private boolean checkData(List<BillDeliveryReturnDtl> returnDetailDtls) {
        boolean flag = false;
        if (returnDetailDtls.size() > 0) {
            flag = true;
            showDeleteDialog(returnDetailDtls);
        }
        return flag;
    }

    /**
     * Offers to clear the bill before rescanning. Both buttons end by opening the barcode screen
     * for this bill with request code 10; only the clear path deletes data first.
     */
    private void showDeleteDialog(List<BillDeliveryReturnDtl> returnDetailDtls) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.is_or_no_clean_sum));
        builder.setNegativeButton(getString(R.string.clean), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                final CommonProDialog commonProDialog = new CommonProDialog(ReturnGoodsWaitActivity.this, getString(R.string.deleteIng));
                commonProDialog.show();
                // Deletion runs off the UI thread while a progress dialog is shown; the scanner is
                // started back on the UI thread once the deletion ends.
                ThreadUtils.getInstance().excute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Deletes through the ORMLite DAO directly, matching the billNo
                            // column. It then clears the four order-unit fields, saves the bill
                            // and removes the bill's records from both RFID stores.
                            Dao<BillDeliveryReturnDtl, String> returnDetailDtlDao = DbManager.getInstance(ReturnGoodsWaitActivity.this).getDao(BillDeliveryReturnDtl.class);
                            DeleteBuilder<BillDeliveryReturnDtl, String> deleteBuilder = returnDetailDtlDao.deleteBuilder();
                            deleteBuilder.where().eq("billNo", returnBean.getBillNo());
                            deleteBuilder.delete();
                            returnBean.setOrderUnitNo(null);
                            returnBean.setOrderUnitName(null);
                            returnBean.setOrderUnitNoFrom(null);
                            returnBean.setOrderUnitNameFrom(null);
                            returnBeanDao.update(returnBean);
                            ReturnGoodsRfidDbManager.getInstance(ReturnGoodsWaitActivity.this).deleteRfid(returnBean.getBillNo());
                            RecordRfidDbManager.getInstance(ReturnGoodsWaitActivity.this).deleteRfid(returnBean.getBillNo());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                commonProDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), ReturnGoodBarcodeActivity.class);
                                intent.putExtra("billDeliveryReturn", returnBean);
                                startActivityForResult(intent, 10);
                            }
                        });
                    }
                });

            }
        });
        builder.setPositiveButton(getString(R.string.noclean), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(getApplicationContext(), ReturnGoodBarcodeActivity.class);
                intent.putExtra("billDeliveryReturn", returnBean);
                startActivityForResult(intent, 10);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the activity as visible for the upload-failure dialogs.
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    /**
     * 显示残次商品提示
     */
    private void showDefectiveDialog() {
        // With lines present, the user must confirm clearing them before the fetch. With an empty
        // or missing adapter, the fetch starts at once.
        if (adapter != null && adapter.getCount() > 0) {// 若列表有数据，弹窗口提示
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.remind));
            builder.setMessage(getString(R.string.GetReturnGoodsTitle));
            builder.setPositiveButton(getString(R.string.clean), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Clears stored and in-memory lines, recomputes totals, leaves edit mode and
                    // rolls a waiting status back to 0 before saving the bill and starting the
                    // fetch. RFID records are not touched on this path.
                    returnDetailDtlDao.deleteDetailDtl(returnBean.getBillNo());
                    returnDetailDtls.clear();
                    adapter.notifyDataSetChanged();
                    changeGoodsSumTextView();
                    isedit = false;
                    adapter.setIsEdit(isedit);
                    // status 0 待制单 1 已发货 999 待转货
                    if (returnBean.getStatus() == 999) {
                        wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                        wait_TransferBtn.setClickable(true);
                        returnBean.setStatus(0);
                        returnBean.setStatusStr(getString(R.string.bill));
                    }
                    returnBeanDao.update(returnBean);
                    getDefectiveData();
                }
            });
            builder.setNegativeButton(getResString(R.string.cannel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });

            builder.create().show();
        } else {// 若列表无数据，直接获取残次数据
            getDefectiveData();
        }
    }

    /**
     * 获取残次商品
     */
    private void getDefectiveData() {
        // The progress dialog started here is dismissed by the callback on failure. On success,
        // initDetailData's Task dismisses it when that Task finishes.
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            showToast(getResString(R.string.netError));
        } else {
            startProgressDialog();
            boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            if (isHttps) {
                SyncDeliveryReturnData2Https();
            } else {
                SyncDeliveryReturnData2Http();
            }
        }
    }

    /**
     * Requests the defective data for this bill over HTTP, and only callbacks with module code 30
     * are handled. Success re-reads the bill by number on the UI thread and reloads its lines, so
     * header and lines are read afresh from the database.
     */
    void SyncDeliveryReturnData2Http() {
        SyncDeliveryReturnData syncReturnData = new SyncDeliveryReturnData(ReturnGoodsWaitActivity.this, new SyncDataCallback() {

            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                Logger.i(TAG, "descTrans", desc);
                if (moduleCode == 30) {
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                returnBean = returnBeanDao.getBillByNo(returnBean.getBillNo());
                                initDetailData();
                            }
                        });
                    } else {
                        // On failure, key "0" shows the no-defective-goods toast, and any other
                        // non-empty key shows desc when desc is non-empty. An empty key shows
                        // nothing, and the progress dialog is dismissed in every failure case.
                        if (!TextUtils.isEmpty(key)) {
                            if (key.equals("0")) {
                                showToast(getResString(R.string.defectiveNull));
                            } else if (!TextUtils.isEmpty(desc)) {
                                showToast(desc);
                            }
                        }
                        dismissProgressDialog();
                    }
                }
            }
        });
        syncReturnData.getDefectiveData(returnBean);
    }

    /**
     * HTTPS counterpart of SyncDeliveryReturnData2Http with the same callback handling.
     */
    void SyncDeliveryReturnData2Https() {
        SyncDeliveryReturnDataHttps syncReturnData = new SyncDeliveryReturnDataHttps(ReturnGoodsWaitActivity.this, new SyncDataCallback() {

            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                Logger.i(TAG, "descTrans", desc);
                if (moduleCode == 30) {
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                returnBean = returnBeanDao.getBillByNo(returnBean.getBillNo());
                                initDetailData();
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(key)) {
                            if (key.equals("0")) {
                                showToast(getResString(R.string.defectiveNull));
                            } else if (!TextUtils.isEmpty(desc)) {
                                showToast(desc);
                            }
                        }
                        dismissProgressDialog();
                    }
                }
            }
        });
        syncReturnData.getDefectiveData(returnBean);
    }

    //开启RFID情况下,制单时保存RFID数据
    private void makeRfidSave() {
        // When RFID is enabled, builds and saves the RFID records of this bill in both RFID stores
        // on a background Task. The order number falls back to an empty string when the bill or
        // its number is missing, and doInUI is empty, so nothing reports completion.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            ThreadUtils.getInstance().execuse(new Task(this) {
                @Override
                public void doInBackground() {
                    String orderNo = "";
                    if (returnBean != null && !TextUtils.isEmpty(returnBean.getBillNo())) {
                        orderNo = returnBean.getBillNo();
                    }
                    ReturnGoodsRfidDbManager.getInstance(ReturnGoodsWaitActivity.this).makeDtoToSave(orderNo);
                    RecordRfidDbManager.getInstance(ReturnGoodsWaitActivity.this).makeDtoToSave(orderNo);
                }

                @Override
                public void doInUI(Object obj, Integer what) {

                }
            });
        }
    }

    //开启RFID情况下，删除所有RFID数据
    private void deletedRfid() {
        // Same pattern as makeRfidSave, but it removes all RFID records of the bill from both
        // stores; delete-all calls it.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            ThreadUtils.getInstance().execuse(new Task(this) {
                @Override
                public void doInBackground() {
                    String orderNo = "";
                    if (returnBean != null && !TextUtils.isEmpty(returnBean.getBillNo())) {
                        orderNo = returnBean.getBillNo();
                    }
                    ReturnGoodsRfidDbManager.getInstance(ReturnGoodsWaitActivity.this).deleteRfid(orderNo);
                    RecordRfidDbManager.getInstance(ReturnGoodsWaitActivity.this).deleteRfid(orderNo);
                }

                @Override
                public void doInUI(Object obj, Integer what) {

                }
            });
        }
    }

    /**
     * The yes button closes the activity and leaves RFID cleanup to onDestroy; no just dismisses
     * the dialog.
     */
    private void initConfirmBackDialog() {
        confirmBackDialog = new UIAlertDialog(ReturnGoodsWaitActivity.this);
        confirmBackDialog.setTitle(getString(R.string.noSaveData_isOrnoBack));
        confirmBackDialog.setActionButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * On a background Task, purges this bill's RFID records that are neither saved nor confirmed
     * from both stores. onDestroy calls it only when RFID is enabled.
     */
    private void deleteUnsaveAndUnconfirmRfid() {
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInBackground() {
                String orderNo = "";
                if (returnBean != null && !TextUtils.isEmpty(returnBean.getBillNo())) {
                    orderNo = returnBean.getBillNo();
                }
                ReturnGoodsRfidDbManager.getInstance(ReturnGoodsWaitActivity.this).deleteUnsaveAndUnconfirm(orderNo);
                RecordRfidDbManager.getInstance(ReturnGoodsWaitActivity.this).deleteUnsaveAndUnconfirm(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through clickBack and returns true, so the default back handling does
        // not also finish the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                clickBack();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes at once unless RFID is enabled and imported RFID data for this bill is unsaved; in
     * that case the confirm dialog asks first and is never shown twice.
     */
    private void clickBack() {
        if (ShopUtil.IsOpenRfid(getBaseContext()) && hasUnSaveRfid()) {
            if (confirmBackDialog != null && !confirmBackDialog.isShowing()) {
                confirmBackDialog.show();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The purge runs on every destroy with RFID enabled, whether the bill was confirmed, left
        // through the dialog or closed some other way.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            deleteUnsaveAndUnconfirmRfid();
        }
    }

    /**
     * Queries the return-goods RFID store on the calling thread, which is the UI thread when
     * called from clickBack; RecordRfidDbManager is not consulted here.
     */
    private boolean hasUnSaveRfid() {
        String orderNo = "";
        if (returnBean != null && !TextUtils.isEmpty(returnBean.getBillNo())) {
            orderNo = returnBean.getBillNo();
        }
        return ReturnGoodsRfidDbManager.getInstance(this).hasImportUnsaveRfid(orderNo);
    }
}
