/*
 * Lets the user pick one of two box-barcode modes for a transfer notice, then opens
 * NotifyBoxBarcodeActivity in that mode. The detail rows arrive through the FlashIntentUtils
 * singleton holder, and the bill number and transfer type come as intent extras. Each launch puts
 * the rows back into the holder and passes the same extras on. Before launching, the last stored
 * box number is read from NotifyDao; when its kind conflicts with the chosen mode, the user must
 * confirm deleting the local box records first. A result code of 10 from the next screen is
 * relayed to this screen's caller.
 */
package com.mibedor.bellepos.activity.notify;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.List;

/**
 * 配货通知单详情的 通知单盒条码 界面
 */
public class OperationModeActivity extends BaseActivity {
    public static final String DATA_IS_NULL = "DATA_IS_NULL";
    private String billNo;
    private int transferType;
    /**
     * Filled in onCreate from the shared holder. Every later lookup reads element 0, so the list
     * must hold at least one row.
     */
    private List<BillTransferNtDtlDto> billTransferNtDtlDtos;//从详情传过来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_mode);
        // getExtras() is dereferenced directly, so the starting intent must carry extras that
        // include billNo and transferType.
        billNo = getIntent().getExtras().getString("billNo");
        transferType = getIntent().getExtras().getInt("transferType");
        billTransferNtDtlDtos = (List<BillTransferNtDtlDto>) FlashIntentUtils.getInstance().getExtra();
        initTitleView();
        initView();
    }

    @Override
    protected void initTitleView() {
        TitleBarView title = (TitleBarView) findViewById(R.id.title);
        title.setTitleText(getString(R.string.task_mode));
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(this);

    }

    @Override
    protected void initView() {
        View before = findViewById(R.id.operation1);
        View after = findViewById(R.id.operation2);
        before.setOnClickListener(this);
        after.setOnClickListener(this);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            // operation1 maps to mode 1 and operation2 to mode 0; the next screen receives these
            // values as BARCODE_TYPE.
            case R.id.operation1:
                checkPrintMethod(1);
                break;
            case R.id.operation2:
                checkPrintMethod(0);
                break;
            case R.id.title_btn_left:
                finish();
                break;
        }

    }

    /**
     * Decides whether the chosen mode can start right away, using the last box number stored for
     * the first row's bill, shop, store and source shop. There are three cases. With no box number
     * yet, it goes straight on. With a number that BoxNoUtil accepts, it goes on for mode 1 but
     * asks to delete first for mode 0. With a number BoxNoUtil rejects, it goes on for mode 0 but
     * asks to delete first for mode 1.
     */
    private void checkPrintMethod(int printType) {
        String key = NotifyDao.getInstance(getApplicationContext()).getLastBoxNo(billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo(),
                billTransferNtDtlDtos.get(0).getShopNo(),billTransferNtDtlDtos.get(0).getStoreNo(),billTransferNtDtlDtos.get(0).getShopNoFrom());
        if (TextUtils.isEmpty(key)) {//可以随意操作
            // The rows are put back into the holder just before each launch, so
            // NotifyBoxBarcodeActivity can read them the same way onCreate did here.
            FlashIntentUtils.getInstance().putExtra(billTransferNtDtlDtos);
            Intent intent = new Intent(getApplicationContext(), NotifyBoxBarcodeActivity.class);
            intent.putExtra("BARCODE_TYPE", printType);
            intent.putExtra("billNo", billNo);
            intent.putExtra("transferType", transferType);
            // onActivityResult does not check request code 10, so any return from this launch
            // closes this screen.
            startActivityForResult(intent, 10);
        } else if (BoxNoUtil.isShopBoxNoOrStoreBoxNo(key)) {//已经打印 、、、可以重新打印
            if (printType == 0) {
                showDeleteDialog(printType);//删除本地的箱号
            } else {
                FlashIntentUtils.getInstance().putExtra(billTransferNtDtlDtos);
                Intent intent = new Intent(getApplicationContext(), NotifyBoxBarcodeActivity.class);
                intent.putExtra("BARCODE_TYPE", printType);
                intent.putExtra("billNo", billNo);
                intent.putExtra("transferType", transferType);
                startActivityForResult(intent, 10);
            }
        } else {
            if (printType == 1) {
                showDeleteDialog(printType);//删除本地的箱号
            } else {
                FlashIntentUtils.getInstance().putExtra(billTransferNtDtlDtos);
                Intent intent = new Intent(getApplicationContext(), NotifyBoxBarcodeActivity.class);
                intent.putExtra("BARCODE_TYPE", printType);
                intent.putExtra("billNo", billNo);
                intent.putExtra("transferType", transferType);
                startActivityForResult(intent, 10);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On result code 10, the holder's current content is put back and this screen reports 10
        // to its own caller. Any other result, including back, closes the screen without setting a
        // result here.
        if (resultCode == 10) {
            FlashIntentUtils.getInstance().putExtra((List<BillTransferNtDtlDto>) FlashIntentUtils.getInstance().getExtra());
            setResult(10);
        }
        finish();
    }

    /**
     * 显示删除框
     * @param printType
     */
    private void showDeleteDialog(final int printType) {
        // Asks before clearing the local box records for the first row's bill, shop, store and
        // source shop. On confirm, the delete runs on a ThreadUtils worker behind a progress
        // dialog; afterwards the UI thread dismisses the dialog and opens the barcode screen with
        // the kept mode. Cancel leaves the user here to choose again.
        AlertDialog dialog = AlertDialogUtil.createTwonBtnDialog(this, new AlertDialogUtil.TwoBtnCallBack() {
            @Override
            public void ok() {
                final CommonProDialog commonProDialog = new CommonProDialog(OperationModeActivity.this,getString(R.string.deleteIng));
                commonProDialog.show();
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        NotifyDao.getInstance(getApplicationContext()).deleteBillTransferNtBarYdDtl(billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo(),
                                billTransferNtDtlDtos.get(0).getShopNo(),billTransferNtDtlDtos.get(0).getStoreNo(),billTransferNtDtlDtos.get(0).getShopNoFrom());
                        // The DAO delete has already returned on the worker before this hop, so
                        // the barcode screen opens only after the records are removed.
                        OperationModeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commonProDialog.dismiss();
                                FlashIntentUtils.getInstance().putExtra(billTransferNtDtlDtos);
                                Intent intent = new Intent(getApplicationContext(), NotifyBoxBarcodeActivity.class);
                                intent.putExtra("billNo", billNo);
                                intent.putExtra("transferType", transferType);
                                intent.putExtra("BARCODE_TYPE", printType);
                                startActivityForResult(intent, 10);
                            }
                        });
                    }
                });
            }

            @Override
            public void cancel() {
            }
        }, getResString(R.string.remind), getResString(R.string.boxDelRemind), getResString(R.string.clear), getResString(R.string.cancle));
        dialog.show();
    }

}
