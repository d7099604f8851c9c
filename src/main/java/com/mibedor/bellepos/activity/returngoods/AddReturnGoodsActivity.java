/*
 * Lets the user edit one manual goods-return bill. The header comes from the BillReturnListBean
 * passed in the launching intent. Its detail lines are reloaded from BillDeliveryReturnDtlDao on a
 * background Task every time the screen resumes. Quantity changes from the adapter, delete-all,
 * remark edits and the wait toggle all change the shared returnBean and write it back through
 * BillDeliveryReturnDao, and changeGoodsSumTextView recomputes the total after each change.
 * Confirming marks every line and the header as sent, saves them, and, when online, uploads the
 * bill through the HTTP or HTTPS sync class chosen by the "isHttpsss" preference. The defective
 * button replaces the local lines with ones fetched from the server, then reloads.
 */
package com.mibedor.bellepos.activity.returngoods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.returngoods.ReturnGoodsWaitAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryReturnData;
import com.mibedor.bellepos.util.synchttps.SyncDeliveryReturnDataHttps;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.TransferMsgDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动退货界面
 */
public class AddReturnGoodsActivity extends BaseActivity
{
    private static final String TAG = "AddReturnGoodsActivity";

    /**
     * Both confirmation dialogs are created lazily in click() and then reused, but a new submit
     * listener is attached every time one is shown.
     */
    private TransferMsgDialog waitdialog, deletedialog;
    private TitleBarView title;
    private ListView lv;
    private Button sureBtn, checkAgainBtn, wait_TransferBtn, defectiveBtn;
    private TextView billNoTv, dateTv, remarkTv, addressTv, goodsStateTv, goodsSumTv, delete_total_btn;
    /**
     * The DAOs are created in initDate, so any code that runs before initDate must not use them.
     */
    private BillDeliveryReturnDao returnBeanDao;
    private BillDeliveryReturnDtlDao returnDetailDtlDao;
    /**
     * The bill header, read from the "billDeliveryReturn" extra and replaced when a result with
     * code 11 arrives. Every status, quantity and remark change is written back to the database
     * through returnBeanDao.
     */
    private BillReturnListBean returnBean;
    private View score_head, bottom_View;
    private ReturnGoodsWaitAdapter adapter;
    /**
     * Given to the adapter at construction. initDetailData later reassigns this field to the list
     * read from the DAO and pushes it into the adapter with updateListView.
     */
    List<BillDeliveryReturnDtl> returnDetailDtls = new ArrayList<BillDeliveryReturnDtl>();
    /**
     * True while the title's right button reads cancel. Only in this mode is the delete-all button
     * shown and the remark editable.
     */
    private boolean isEdit = false;
    /**
     * Cached total of sendOutQty over the adapter's rows, refreshed only by
     * changeGoodsSumTextView. The sure and wait buttons check this cached value instead of summing
     * again.
     */
    private int sum = 0;

    /**
     * Upload-failure dialog. It is built on the first failed upload with that failure's
     * description and reused after that.
     */
    private AlertDialog dialog;

    /**
     * initTitleView and initView must run before initDate, because initDate changes defectiveBtn
     * and fills the header text views that they look up.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_wait);
        initTitleView();
        initView();
        initDate();
    }

    @Override protected void initTitleView()
    {
        score_head = (View) findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        // 设置左侧点击事件
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override @SensorsDataInstrumented public void onClick(View v)
            {
                finish();
                // The click is reported to the analytics SDK after it has been handled, so
                // finish() has already been requested.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        title.setBtnRightText(R.string.edit);
        // 设置右侧点击事件
        title.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override @SensorsDataInstrumented public void onClick(View v)
            {
                // With no detail lines, edit mode cannot be entered and a toast is shown instead.
                if (!ListUtils.isEmpty(returnDetailDtls))
                {
                    // Leaving edit mode locks every line, restores the bottom bar and hides
                    // delete-all. The else branch does the reverse and uses INVISIBLE, so the bar
                    // keeps its space in the layout.
                    if (isEdit)
                    {
                        for (BillDeliveryReturnDtl detailDtl : returnDetailDtls)
                            detailDtl.setEditable(false);
                        isEdit = false;
                        adapter.setIsEdit(isEdit);
                        adapter.updateListView(returnDetailDtls);
                        title.setBtnRightText(R.string.edit);
                        bottom_View.setVisibility(View.VISIBLE);
                        delete_total_btn.setVisibility(View.GONE);
                    }
                    else
                    {
                        for (BillDeliveryReturnDtl detailDtl : returnDetailDtls)
                            detailDtl.setEditable(true);
                        isEdit = true;
                        adapter.setIsEdit(isEdit);
                        adapter.updateListView(returnDetailDtls);
                        title.setBtnRightText(R.string.cancle);
                        bottom_View.setVisibility(View.INVISIBLE);
                        delete_total_btn.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    showToast(getString(R.string.transfer_no_detail));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        title.setTitleText(getString(R.string.AddReturnGoods));
    }

    /**
     * defectiveBtn is made visible and wired here, but initDate may hide it again depending on the
     * bill's grade type.
     */
    @Override protected void initView()
    {
        sureBtn = (Button) findViewById(R.id.sureBtn);
        sureBtn.setText(getString(R.string.transfer_sure));
        checkAgainBtn = (Button) findViewById(R.id.checkAgainBtn);
        checkAgainBtn.setText(getString(R.string.transfer_scan));

        wait_TransferBtn = (Button) findViewById(R.id.wait_TransferBtn);
        wait_TransferBtn.setText(getString(R.string.Wait_Transfer));
        wait_TransferBtn.setVisibility(View.VISIBLE);

        billNoTv = (TextView) findViewById(R.id.billNoTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        remarkTv = (TextView) findViewById(R.id.remark);
        remarkTv.setOnClickListener(this);
        addressTv = (TextView) findViewById(R.id.addressTv);
        goodsStateTv = (TextView) findViewById(R.id.goodsstateTv);
        goodsSumTv = (TextView) findViewById(R.id.goodsSumTv);
        delete_total_btn = (TextView) findViewById(R.id.delete_btn);
        bottom_View = (View) findViewById(R.id.line_below_ref);
        delete_total_btn.setOnClickListener(this);

        lv = (ListView) findViewById(R.id.lv);
        adapter = new ReturnGoodsWaitAdapter(this, returnDetailDtls);
        lv.setAdapter(adapter);
        // 每次进行了加加减减操作之后要重新计算下数量
        adapter.setAddSubItemClickLister(new CallBackInterface() {
            @Override public void onChange()
            {
                changeGoodsSumTextView();
            }
        });

        checkAgainBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        wait_TransferBtn.setOnClickListener(this);

        defectiveBtn = (Button) findViewById(R.id.defectiveBtn);
        defectiveBtn.setVisibility(View.VISIBLE);
        defectiveBtn.setOnClickListener(this);
    }

    /**
     * Reads the header bean from the "billDeliveryReturn" extra, builds both DAOs, decides whether
     * the defective button is shown, then fills the header views once.
     */
    private void initDate()
    {
        Bundle extras = getIntent().getExtras();
        // 获取到上级界面选中的bean实体类
        // 这个bean实体类会重要使用到，因为初始化bean的设置字段会影响到整个退货信息。
        returnBean = (BillReturnListBean) extras.get("billDeliveryReturn");
        Logger.i(TAG, "returnBean", returnBean.toString());
        returnBeanDao = new BillDeliveryReturnDao(getApplicationContext());
        returnDetailDtlDao = new BillDeliveryReturnDtlDao(getApplicationContext());

        // 根据单据等级类型决定是否显示客供品按钮
        if (returnBean != null && returnBean.getGradeType() == 1)
        {
            defectiveBtn.setVisibility(View.VISIBLE);
            defectiveBtn.setOnClickListener(this);
        }
        else
        {
            defectiveBtn.setVisibility(View.GONE);
        }
        initBillDetailForView();
    }

    /**
     * Reloads the lines every time the screen comes back, for example from the scan screen, so
     * lines saved elsewhere appear here.
     */
    @Override protected void onResume()
    {
        super.onResume();
        initDetailData();
    }

    /**
     * 初始化数据。设置界面显示。
     */
    private void initDetailData()
    {
        // Task flow: onstart shows the progress dialog, doInBackground queries the lines off the
        // UI thread, transfer passes code 100 to doInUI, and finish dismisses the progress dialog.
        ThreadUtils.getInstance().execuse(new Task(AddReturnGoodsActivity.this) {

            @Override public void onstart()
            {
                super.onstart();
                startProgressDialog();
            }

            @Override public void doInBackground()
            {
                // Replaces the field with a new list holding every stored line for this bill
                // number.
                returnDetailDtls = returnDetailDtlDao.queryByBillNo(returnBean.getBillNo());
                // 设置子线程返回的code
                transfer("成功", 100);
            }

            @Override public void doInUI(Object obj, Integer what)
            {
                // 接收到的code
                if (what == 100)
                {
                    // The total is recomputed after each reload, which also saves the header with
                    // that total.
                    adapter.updateListView(returnDetailDtls);
                    changeGoodsSumTextView();
                }
            }

            @Override public void onErray(Object obj, Integer what)
            {
                showToast(obj.toString());
            }

            @Override public void finish()
            {
                super.finish();
                dismissProgressDialog();
            }
        });
    }

    /**
     * requestCode is not checked; only resultCode decides. Code 11 replaces the header bean from
     * the "bean" extra, and code 21 saves one edited line from "returnDtl". Android calls this
     * before onResume, so the reload that follows picks up the saved line.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 11)
        {
            returnBean = (BillReturnListBean) data.getExtras().get("bean");
        }
        else if (resultCode == 21)
        {
            BillDeliveryReturnDtl dtl = (BillDeliveryReturnDtl) data.getExtras().get("returnDtl");
            returnDetailDtlDao.update(dtl);
        }
    }

    /**
     * 初始化头部单据显示信息
     */
    private void initBillDetailForView()
    {
        billNoTv.setText(returnBean.getBillNo());
        // The creation time is shown as a yyyy-MM-dd date. The total shown here is the stored
        // sendOutTotalQty, which is later replaced by the recomputed sum.
        dateTv.setText(DateUtil.date("yyyy-MM-dd", returnBean.getCreateTime()));
        addressTv.setText(returnBean.getStoreName());
        goodsStateTv.setText(returnBean.getLogisticsModeStr());
        // 获取总数量
        goodsSumTv.setText(returnBean.getSendOutTotalQty() + getString(R.string.piece));

        // Status 999 is the value the wait dialog sets, and while it holds, the wait button is
        // greyed out and ignores taps.
        if (returnBean.getStatus() == 999)
        {
            wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            wait_TransferBtn.setClickable(false);
        }
        // An empty remark leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty(returnBean.getRemark()))
        {
            remarkTv.setText(returnBean.getRemark());
        }
    }

    /**
     * 每次进行加减操作时，需要重新计算下。
     */
    private void changeGoodsSumTextView()
    {
        // Sums the adapter's rows, not returnDetailDtls. For example, rows with quantities 2, 0
        // and 3 give sum 5, shown with the tiao suffix and saved as the header's sendOutTotalQty.
        sum = 0;
        for (int i = 0; i < adapter.getAllList().size(); i++)
        {
            sum = adapter.getItem(i).getSendOutQty() + sum;
        }

        // 如果明细为空时，代表已经全部删除掉了。
        // 就可以设置成非编辑状态。
        if (adapter.getAllList().size() == 0)
        {
            title.setBtnRightText(R.string.edit);
            bottom_View.setVisibility(View.VISIBLE);
            delete_total_btn.setVisibility(View.GONE);
            isEdit = false;
            adapter.setIsEdit(isEdit);

            if (returnBean.getStatus() == 999)
            {
                wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                wait_TransferBtn.setClickable(true);
                returnBean.setStatus(0);
                returnBean.setStatusStr(getString(R.string.bill));
                returnBeanDao.update(returnBean);
            }
        }
        else if (sum == 0 && returnBean.getStatus() == 999)
        {
            wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
            wait_TransferBtn.setClickable(true);
            returnBean.setStatus(0);
            returnBean.setStatusStr(getString(R.string.bill));
            returnBeanDao.update(returnBean);
        }
        goodsSumTv.setText(sum + getString(R.string.tiao));

        // 每次重新计算下数量后。需要把重新计算后的数量设置到bean，然后刷新到数据库。
        returnBean.setSendOutTotalQty(sum);
        returnBeanDao.update(returnBean);
    }

    @Override protected void click(View v)
    {
        switch (v.getId())
        {
            case R.id.defectiveBtn:
                // 退客供品

                if (!NetUtil.isNetworkAvailable(getApplicationContext()))
                {
                    showToast(getResString(R.string.netError));
                    return;
                }
                showDefectiveDialog();
                break;
            case R.id.delete_btn:
                // Delete-all removes every stored line for this bill and clears the list. It
                // recomputes the total, which saves 0 when the adapter is empty, leaves edit mode,
                // and reverts a waiting status.
                if (deletedialog == null)
                {
                    deletedialog = new TransferMsgDialog(this, getString(R.string.transfer_sure_delete_detail));
                }
                deletedialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
                    @Override public void ok()
                    {
                        returnDetailDtlDao.deleteDetailDtl(returnBean.getBillNo());
                        returnDetailDtls.clear();
                        adapter.notifyDataSetChanged();

                        changeGoodsSumTextView();
                        isEdit = false;

                        adapter.setIsEdit(isEdit);
                        title.setBtnRightText(R.string.edit);
                        bottom_View.setVisibility(View.VISIBLE);
                        delete_total_btn.setVisibility(View.GONE);

                        if (returnBean.getStatus() == 999)
                        {
                            wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                            wait_TransferBtn.setClickable(true);
                            returnBean.setStatus(0);
                            returnBean.setStatusStr(getString(R.string.bill));
                            returnBeanDao.update(returnBean);
                        }
                    }
                });
                deletedialog.show();
                break;
            // 扫描按钮
            case R.id.checkAgainBtn:
                // Opens the barcode scan screen with the header bean under request code 10. Lines
                // added there appear through the onResume reload.
                Intent intent = new Intent(getApplicationContext(), ReturnGoodBarcodeActivity.class);
                intent.putExtra("billDeliveryReturn", returnBean);
                startActivityForResult(intent, 10);
                break;
            case R.id.remark:
                // The remark can only be changed in edit mode. Outside it, tapping the remark does
                // nothing.
                if (isEdit)
                {
                    EditText editText = new EditText(getBaseContext());
                    editText.setBackgroundResource(R.drawable.barcode_bg);
                    editText.setLeft(15);
                    editText.setRight(15);
                    editText.setTextColor(Color.parseColor("#000000"));
                    editText.setText(returnBean.getRemark());
                    new AlertDialog.Builder(this).setTitle(getString(R.string.transfer_edit_remark)).setView(editText)
                            .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override @SensorsDataInstrumented public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    String remark = getTextStr(editText);
                                    // The header is saved and the label updated only when the new
                                    // text is non-null and differs from the stored remark.
                                    if (remark != null && !remark.equals(returnBean.getRemark()))
                                    {
                                        returnBean.setRemark(remark);
                                        returnBeanDao.update(returnBean);
                                        remarkTv.setText(remark);
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                                }
                            }).setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                        @Override @SensorsDataInstrumented public void onClick(DialogInterface dialogInterface, int i)
                        {
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                        }
                    }).show();
                }
                break;
            // 确定按钮
            case R.id.sureBtn:
                // The progress dialog is dismissed on every branch before a toast or the confirm
                // dialog. No rows gives one toast; rows whose cached sum is 0 give another.
                startProgressDialog();
                if (!ListUtils.isEmpty(adapter.getAllList()))
                {
                    if (sum == 0)
                    {
                        dismissProgressDialog();
                        showToast(getString(R.string.transfer_no_zero_detail));
                        return;
                    }
                    else
                    {
                        // 确认的时候将明细list中，数量为0的剔除
                        checkDetailIsNull();
                        dismissProgressDialog();
                        showConfirmDialog();
                    }
                }
                else
                {
                    dismissProgressDialog();
                    showToast(getString(R.string.transfer_detail_null_add));
                    return;
                }
                break;
            case R.id.wait_TransferBtn:
                // Waiting requires at least one row and a nonzero cached sum. Confirming sets
                // status 999, greys the button and saves the header.
                if (ListUtils.isEmpty(adapter.getAllList()))
                {
                    showToast(getString(R.string.transfer_detail_null_add));
                    return;
                }
                if (sum == 0)
                {
                    showToast(getString(R.string.transfer_sum_zero));
                    return;
                }
                if (waitdialog == null)
                {
                    waitdialog = new TransferMsgDialog(this, getString(R.string.transfer_sure_wait));
                }
                waitdialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
                    @Override public void ok()
                    {
                        wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
                        wait_TransferBtn.setClickable(false);
                        returnBean.setStatus(999);
                        returnBean.setStatusStr(getString(R.string.Wait_Transfer));
                        returnBeanDao.update(returnBean);
                    }
                });
                waitdialog.show();
                break;
        }
    }

    /**
     * 确定操作。将数据保存至数据库
     */
    private void confirmDeliceryDetailReturn()
    {
        Logger.i(TAG, "确认转货操作");
        ThreadUtils.getInstance().execuse(new Task(AddReturnGoodsActivity.this) {
            // Per-task accumulator. For example, rows of 2 and 3 leave 5, which becomes the header
            // total.
            int sendoutQtys = 0;

            @Override public void onstart()
            {
                super.onstart();
                startProgressDialog();
            }

            @Override public void doInBackground()
            {
                Logger.i(TAG, "doInBackground()");
                startProgressDialog();
                for (BillDeliveryReturnDtl returnDetailDtl : adapter.getAllList())
                {
                    // 确认转货后将未转货标志状态改变，然後执行如下保存
                    returnDetailDtl.setStatus(1);
                    returnDetailDtl.setDetailstatus(4);
                    sendoutQtys += returnDetailDtl.getSendOutQty();
                    returnDetailDtlDao.createOrUpdate(returnDetailDtl);
                }
                returnBean.setSendOutTotalQty(sendoutQtys);
                returnBean.setStatus(1);
                returnBean.setStatusStr(getString(R.string.transfer_sen_no_take));
                // A cleared upload flag marks the header as not yet uploaded, for both the online
                // and the offline path.
                returnBean.setUpLoad(false);
                // 确认转货后将 转货日期字段改变
                returnBean.setSendOutDate(System.currentTimeMillis());
                returnBeanDao.createOrUpdate(returnBean);

                // 设置子线程返回的code
                transfer("db", 100);
            }

            @Override public void doInUI(Object obj, Integer what)
            {
                // 接收到的code
                if (what == 100)
                {
                    // The progress dialog stays open into the upload. It is closed by the sync
                    // callback, or by the offline branch here.
                    if (NetUtil.isNetworkConnected(getApplicationContext()))
                    {
                        boolean isHttps = PreferenceUtils.getPrefBoolean(AddReturnGoodsActivity.this, "isHttpsss", false);
                        if (isHttps)
                        {
                            SyncDeliveryReturnDataHttps();
                        }
                        else
                        {
                            SyncDeliveryReturnDataHttp();
                        }
                    }
                    else
                    {
                        showToast(getString(R.string.transfer_sure_detail_success));
                        dismissProgressDialog();
                        AddReturnGoodsActivity.this.finish();
                    }
                }
                else if (what == 101)
                {
                    showToast(obj.toString());
                    dismissProgressDialog();
                }
            }

            // Unlike the load task, this finish does not dismiss the progress dialog, because the
            // upload callback still needs it.
            @Override public void finish()
            {
                super.finish();
            }
        });
    }

    /**
     * Uploads this bill over the HTTP sync class. Only callbacks with moduleCode 13 and a key
     * equal to this bill number are handled. Success shows a toast and closes the screen. Failure
     * shows a one-button dialog whose button also closes the screen.
     */
    void SyncDeliveryReturnDataHttp()
    {
        SyncDeliveryReturnData returnData = new SyncDeliveryReturnData(AddReturnGoodsActivity.this, new SyncDataCallback() {
            @Override public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc)
            {
                if (moduleCode == 13 && key.equals(returnBean.getBillNo()))
                {
                    if (isSuccess)
                    {
                        showToast(getString(R.string.transfer_sure_detail_success));
                        dismissProgressDialog();
                        finish();
                    }
                    else
                    {
                        dismissProgressDialog();
                        if (dialog == null)
                        {
                            dialog = AlertDialogUtil.createOneBtnDialog(AddReturnGoodsActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                                @Override public void ok()
                                {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, getString(R.string.uploadFail), desc, getString(R.string.sure));
                        }
                        // The failure dialog is shown only between onStart and onStop and only
                        // when it is not already on screen.
                        if (isRunning && !dialog.isShowing())
                        {
                            dialog.show();
                        }
                    }

                }
            }
        });
        returnData.uploadReturnBill(returnBean.getBillNo());
    }

    /**
     * Same upload handling as SyncDeliveryReturnDataHttp, using the HTTPS sync class.
     */
    void SyncDeliveryReturnDataHttps()
    {
        SyncDeliveryReturnDataHttps returnData = new SyncDeliveryReturnDataHttps(AddReturnGoodsActivity.this, new SyncDataCallback() {
            @Override public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc)
            {
                if (moduleCode == 13 && key.equals(returnBean.getBillNo()))
                {
                    if (isSuccess)
                    {
                        showToast(getString(R.string.transfer_sure_detail_success));
                        dismissProgressDialog();
                        finish();
                    }
                    else
                    {
                        dismissProgressDialog();
                        if (dialog == null)
                        {
                            dialog = AlertDialogUtil.createOneBtnDialog(AddReturnGoodsActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                                @Override public void ok()
                                {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, getString(R.string.uploadFail), desc, getString(R.string.sure));
                        }
                        if (isRunning && !dialog.isShowing())
                        {
                            dialog.show();
                        }
                    }

                }
            }
        });
        returnData.uploadReturnBill(returnBean.getBillNo());
    }

    /**
     * 确定时将数量为0 的明细删除掉
     */
    private Boolean checkDetailIsNull()
    {
        Boolean isExistZeroSendOutQty = false;
        for (int i = 0; i < adapter.getAllList().size(); i++)
        {
            if (adapter.getAllList().get(i).getSendOutQty() == 0)
            {
                // 从数据库当中删除
                returnDetailDtlDao
                        .deleteByItemCodeAndSize(adapter.getAllList().get(i).getBillNo(), adapter.getAllList().get(i).getItemCode(),
                                adapter.getAllList().get(i).getSizeNo(), adapter.getAllList().get(i).getBoxNo());
                // listview适配器当中删除
                adapter.getAllList().remove(i);
                i--;
            }
        }
        adapter.notifyDataSetChanged();
        return isExistZeroSendOutQty;
    }

    private void showConfirmDialog()
    {
        // Cancel only reports the tap. The positive button starts the save-and-upload in
        // confirmDeliceryDetailReturn.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.Return_is_or_no_sure));
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which)
            {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which)
            {
                Logger.i(TAG, "确定》》》》》》");
                confirmDeliceryDetailReturn();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    /**
     * True between onStart and onStop. It keeps the upload-failure dialog from being shown while
     * the activity is not visible.
     */
    private boolean isRunning = false;

    @Override protected void onStart()
    {
        super.onStart();
        isRunning = true;
    }

    @Override protected void onStop()
    {
        super.onStop();
        isRunning = false;
    }

    /**
     * With rows present, asks first. The positive button wipes the stored and listed lines, leaves
     * edit mode, reverts a waiting status, saves the header and then fetches. With no rows, it
     * fetches straight away.
     */
    private void showDefectiveDialog()
    {
        if (adapter != null && adapter.getCount() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.remind));
            builder.setMessage(getString(R.string.GetReturnGoodsTitle));

            builder.setPositiveButton(getString(R.string.clean), new DialogInterface.OnClickListener() {
                @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which)
                {
                    returnDetailDtlDao.deleteDetailDtl(returnBean.getBillNo());
                    returnDetailDtls.clear();
                    adapter.notifyDataSetChanged();

                    changeGoodsSumTextView();
                    isEdit = false;

                    adapter.setIsEdit(isEdit);
                    if (returnBean.getStatus() == 999)
                    {
                        wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                        wait_TransferBtn.setClickable(true);
                        returnBean.setStatus(0);
                        returnBean.setStatusStr(getString(R.string.bill));
                    }
                    // The header is saved here even when its status did not change, after
                    // changeGoodsSumTextView has already stored the new total.
                    returnBeanDao.update(returnBean);
                    getDefectiveData();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });

            builder.setNegativeButton(getResString(R.string.cannel), new DialogInterface.OnClickListener() {
                @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which)
                {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.create().show();
        }
        else
        {
            getDefectiveData();
        }
    }

    /**
     * Checks the network again because this is also reached from the clean dialog. The progress
     * dialog opened here is closed by the failure branch of the callback, or by the reload task's
     * finish on success.
     */
    private void getDefectiveData()
    {
        if (!NetUtil.isNetworkAvailable(getApplicationContext()))
        {
            showToast(getResString(R.string.netError));
        }
        else
        {
            startProgressDialog();
            boolean isHttps = PreferenceUtils.getPrefBoolean(AddReturnGoodsActivity.this, "isHttpsss", false);
            if (isHttps)
            {
                SyncDeliveryReturnData2Https();
            }
            else
            {
                SyncDeliveryReturnData2Http();
            }
        }
    }

    /**
     * Fetches defective lines for the bill over HTTP and handles only moduleCode 30. Success
     * reloads the lines through runOnUiThread. On failure, key "0" shows the defectiveNull
     * message, any other non-empty key shows desc when it has text, and an empty key shows no
     * toast; the progress dialog is closed in every failure case.
     */
    void SyncDeliveryReturnData2Http()
    {
        SyncDeliveryReturnData syncReturnData = new SyncDeliveryReturnData(AddReturnGoodsActivity.this, new SyncDataCallback() {
            @Override public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc)
            {
                Logger.i(TAG, "descTrans", desc);
                if (moduleCode == 30)
                {
                    if (isSuccess)
                    {
                        runOnUiThread(new Runnable() {

                            @Override public void run()
                            {
                                initDetailData();
                            }
                        });
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(key))
                        {
                            if (key.equals("0"))
                            {
                                showToast(getResString(R.string.defectiveNull));
                            }
                            else
                            {
                                if (!TextUtils.isEmpty(desc))
                                {
                                    showToast(desc);
                                }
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
     * Same defective-line fetch and result handling as SyncDeliveryReturnData2Http, using the
     * HTTPS sync class.
     */
    void SyncDeliveryReturnData2Https()
    {
        SyncDeliveryReturnDataHttps syncReturnData = new SyncDeliveryReturnDataHttps(AddReturnGoodsActivity.this, new SyncDataCallback() {
            @Override public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc)
            {
                Logger.i(TAG, "descTrans", desc);
                if (moduleCode == 30)
                {
                    if (isSuccess)
                    {
                        runOnUiThread(new Runnable() {

                            @Override public void run()
                            {
                                initDetailData();
                            }
                        });
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(key))
                        {
                            if (key.equals("0"))
                            {
                                showToast(getResString(R.string.defectiveNull));
                            }
                            else
                            {
                                if (!TextUtils.isEmpty(desc))
                                {
                                    showToast(desc);
                                }
                            }
                        }
                        dismissProgressDialog();
                    }
                }
            }
        });
        syncReturnData.getDefectiveData(returnBean);
    }
}
