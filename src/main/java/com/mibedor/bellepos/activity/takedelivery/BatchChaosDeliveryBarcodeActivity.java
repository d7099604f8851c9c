/*
 * Counts received goods against every pending mixed delivery bill at once, adding or removing one
 * unit per scan. Barcodes from the hardware scanner, the QR helper, the text field, the goods
 * picker and imported RFID records all go through updateDetail, which resolves the barcode to a
 * SKU within the saved brands. updateOrInsertbillDeliveryDetail then searches the bills for a
 * matching detail row, and updateOldDelivery or insertNewDelivery persist the row, the bill total
 * and the round progress bar. The fields billDeliveryWaitList and billDeliveryDtls hold the bill
 * last searched and are shared by the update, insert and RFID paths. isHandleRfid marks an RFID
 * import, which silences not-found dialogs and marks each accepted record imported.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.BtRFIDActivity;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.activity.inventory.LocalBarcodeActivity;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.RoundProgressBar2;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量混单条码录入
 *
 */
public class BatchChaosDeliveryBarcodeActivity extends BaseActivity {

    private ImageButton mPositiveBtn, mNegativeBtn, qrBtn;
    private BarcodeEditText barcodeText;
    private RoundProgressBar2 mRoundProgressBar;
    private Button mRealityBtn, goodsInputBtn, billInputBtn;
    private TextView addressTv, goodsnameTv, barcodeTv, rfidBtn;
    /**
     * isPositive picks the direction of every scan: true adds one unit to a row, false removes
     * one. Both flags start true, and initView disables the matching buttons to show that state.
     */
    private boolean isPositive = true, isBill = true;
    /**
     * Pending bills, replaced by initDate. The search walks them first to last when adding and
     * last to first when removing. An empty list makes every scan and the add button stop with the
     * batch_chaos_null toast.
     */
    private List<BillDeliveryWaitList> billDeliveryWaitLists = new ArrayList<BillDeliveryWaitList>();
    /**
     * Detail rows of the bill being searched, re-queried for each bill during a search;
     * insertNewDelivery appends the row it creates here.
     */
    private List<BillDeliveryDtl> billDeliveryDtls;
    private TitleBarView mTitleBar;
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    private BillDeliveryDtlDao billDeliveryDtlDao;
    /**
     * Positions, within the last bill only, of rows that match the scanned size and item code but
     * are already full; cleared for each bill during a search.
     */
    ArrayList<Integer> indexs = new ArrayList<Integer>();
    /**
     * Bill last visited by a search, left on the matched bill or on the final bill of the loop.
     * updateOldDelivery, insertNewDelivery, toRFIDActivity and MyTask all read it, so it is null
     * until a scanned barcode first reaches the bill search.
     */
    private BillDeliveryWaitList billDeliveryWaitList;
    /**
     * Kept so the add-row and over-count prompts are not stacked while one is still showing.
     */
    private Dialog Newdiaog, Olddialog;
    private QrScanUtil qrScanUtil;
    // 1D
    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Saved brand list used to filter SKUs, read from preferences on first use.
     */
    private String brandStr;

    /**
     * Loading dialog for the RFID import, created once and reused for later imports.
     */
    private CommonProDialog loadDBDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchdelivery_barcode);
        initDao();
        initTitleView();
        initView();
        initDate();
    }

    private void initDao() {
        // Both DAOs are singletons fetched with the application context, so they do not hold this
        // activity.
        billDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(getApplicationContext());
        billDeliveryDtlDao = BillDeliveryDtlDao.getInstance(getApplicationContext());
    }

    @Override
    protected void initTitleView() {
        // The right title button is labelled add and opens the goods picker in click; the left one
        // closes the screen.
        mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
        mTitleBar.setTitleText(R.string.borcode_takedelivery);
        mTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        mTitleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        mTitleBar.setBtnLeftOnclickListener(this);
        mTitleBar.setBtnRightText(R.string.add);
        mTitleBar.setBtnRightOnclickListener(this);
    }

    @Override
    protected void initView() {
        mPositiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
        mRoundProgressBar = (RoundProgressBar2) findViewById(R.id.roundProBar);
        mNegativeBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
        barcodeText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
        addressTv = (TextView) findViewById(R.id.addressTv);
        barcodeTv = (TextView) findViewById(R.id.barcode1Tv);
        goodsnameTv = (TextView) findViewById(R.id.goodsnameTv);
        // 收货数
        mRealityBtn = (Button) findViewById(R.id.realityBtn);
        // 单号录入
        billInputBtn = (Button) findViewById(R.id.billInputBtn);
        // 商品录入
        goodsInputBtn = (Button) findViewById(R.id.goodsInputBtn);

        findViewById(R.id.selBtn).setVisibility(View.GONE);

        billInputBtn.setOnClickListener(this);
        goodsInputBtn.setOnClickListener(this);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
        mRoundProgressBar.setOnClickListener(this);
        mRealityBtn.setOnClickListener(this);

        // Done or Enter in the barcode field submits the typed text through checkBarcode, the same
        // path the scanners use.
        barcodeText.setOnEditorActionListener(onEditorActionListener);
        barcodeText.setHint(getString(R.string.manual_input_goodBarcode));

        // With the defaults, the positive and bill-entry buttons start disabled, marking them as
        // the selected modes.
        if (isPositive) {
            setButton(mPositiveBtn);
        } else {
            setButton(mNegativeBtn);
        }

        if (isBill) {
            setButton(billInputBtn);
        } else {
            setButton(goodsInputBtn);
        }

        qrBtn = (ImageButton) findViewById(R.id.qrBtn);
        qrBtn.setOnClickListener(this);

        // QR扫描按钮初始化
        // 初始化扫描声音控件
        try {
            // Exactly one of qrScanUtil and barcodeScanCommon is created here, or neither if this
            // throws. Later code picks the sound by testing qrScanUtil, then barcodeScanCommon.
            if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                qrBtn.setVisibility(View.VISIBLE);
                qrScanUtil = new QrScanUtil(this, qrresultListener);
            } else {
                barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
            }
        } catch (Error e) {
            // An Error from scanner setup is only printed. Both helpers then stay null, and every
            // sound call below is skipped by its null checks.
            e.printStackTrace();
        }

        // Its text is rewritten by updateRfidStatus as imported/total after each RFID record is
        // accepted.
        rfidBtn = (TextView) findViewById(R.id.rfidBtn);
        rfidBtn.setOnClickListener(this);
    }

    /**
     * Loads the pending bills and sets the progress bar to the sum of their checked totals. For
     * example, bills with totals 3 and 5 start the bar at 8; each scan then moves it by one.
     */
    private void initDate() {
        billDeliveryWaitLists = billDeliveryWaitListDao.queryAllChaosList(true);
        int realReceiver = 0;
        for (BillDeliveryWaitList waitList : billDeliveryWaitLists) {
            realReceiver += waitList.getCheckTotalQty();
        }
        updateRoundProgressBar(realReceiver);
    }

    /**
     * Zeroes the checked quantity of each row, but only when the bill's status is 1 or 2. Every
     * row is written back either way, and the bill total is set to 0 and saved. The progress bar
     * is not changed here.
     */
    private void resetCheckQty(BillDeliveryWaitList billDeliveryWaitList,
                               List<BillDeliveryDtl> billDeliveryDtls) {
        for (int i = 0; i < billDeliveryDtls.size(); i++) {
            if (billDeliveryWaitList.getStatus() == 1) {
                billDeliveryDtls.get(i).setCheckQty(0);
            } else if (billDeliveryWaitList.getStatus() == 2) {
                billDeliveryDtls.get(i).setCheckQty(0);
            }
            billDeliveryDtlDao.update(billDeliveryDtls.get(i));
        }
        billDeliveryWaitList.setCheckTotalQty(0);
        billDeliveryWaitListDao.update(billDeliveryWaitList);
    }

    /**
     * Receives barcodes from the 1D scanner helper created on non-pad devices.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        public void onResult(String barcodeStr) {
            checkBarcode(barcodeStr);
        }
    };

    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
        public void onResult(String barcodeStr) {
            // The QR path trims here, and checkBarcode trims again, so both scanners reach
            // updateDetail with the same text.
            String tempBarcodeStr = barcodeStr.trim();
            checkBarcode(tempBarcodeStr);
        }
    };

    /**
     * Handles a manual scan: it clears isHandleRfid so an unknown barcode gets its dialog, then
     * plays the success or alarm sound from updateDetail's result. When several SKUs match,
     * updateDetail returns false before the user chooses, so the alarm plays at once and the
     * choice handler plays its own sound later.
     */
    private void checkBarcode(String barcodeStr) {
        isHandleRfid = false;
        String barcode = barcodeStr.trim();
        if (updateDetail(barcode, null)) {
            if (qrScanUtil != null) {
                qrScanUtil.notification();
            } else if (barcodeScanCommon != null) {
                barcodeScanCommon.notification();
            }
        } else {
            if (qrScanUtil != null) {
                qrScanUtil.notificationAlarm();
            } else if (barcodeScanCommon != null) {
                barcodeScanCommon.notificationAlarm();
            }
        }
    }

    /**
     * Resolves a barcode to one SKU and hands it to the bill search. It returns true only when a
     * row was counted straight away; empty input, no pending bills, an unknown barcode, a SKU
     * outside the saved brands, a database error and the brand-choice case all return false.
     * mRfidInfoDto is non-null only on the RFID import path, where it is marked imported once
     * accepted.
     */
    private boolean updateDetail(final String barcode, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
        if (!TextUtils.isEmpty(barcode)) {
            Logger.i(TAG, "barcode", barcode);
            try {
                // Without pending bills there is nothing to count against, so the scan is rejected
                // before any lookup.
                if (billDeliveryWaitLists.size() == 0) {
                    showToast(getString(R.string.batch_chaos_null));
                    return false;
                }

                // The preference is read once and then cached. If it is stored as empty, it is
                // read again on every scan.
                if (TextUtils.isEmpty(brandStr)) {
                    brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
                }

                // First lookup by barcode alone; the brand filter comes after, so the two toasts
                // below can tell an unknown barcode from one outside the saved brands.
                List<GoodsSku> mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
                if (mlist == null || mlist.size() < 1) {
                    // During an RFID import only the toast shows; a manual scan also offers to
                    // open LocalBarcodeActivity for that barcode.
                    if (!isHandleRfid) {
                        ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.barcodeNotExit), barcode));
                        showDeliveryDialog(barcode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent i = new Intent(BatchChaosDeliveryBarcodeActivity.this, LocalBarcodeActivity.class);
                                i.putExtra("barcode", barcode);
                                startActivity(i);
                                SensorsDataAutoTrackHelper.trackDialog(arg0, arg1);
                            }
                        });
                    }
                    return false;

                }

                // Narrows the barcode matches to the saved brands; the result may still hold
                // several SKUs from different brands.
                final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(mlist, brandStr);
                if (skuList == null || skuList.size() < 1) {
                    ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transferBarcodeNotRange), barcode));
                    return false;
                }

                // One SKU is applied directly. With several, the user picks one in a dialog, and
                // the bill search runs only from its click handler.
                if (skuList.size() == 1) {
                    return updateOrInsertbillDeliveryDetail(barcode, skuList.get(0), mRfidInfoDto);
                } else {
                    // Each choice shows brand name and goods code on two lines; the index of the
                    // tapped item picks the SKU from skuList.
                    String[] array = new String[skuList.size()];
                    for (int i = 0; i < skuList.size(); i++) {
                        array[i] = skuList.get(i).getGoods().getBrandName() + "\n" + skuList.get(i).getGoods().getCode();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.choose_takeDelivery_brand) + "\n" + "(" + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
                    builder.setItems(array, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            GoodsSku sku = skuList.get(which);
                            // A null entry in skuList plays the alarm, and outside an RFID import
                            // shows the out-of-range toast.
                            if (sku != null) {
                                try {
                                    if (updateOrInsertbillDeliveryDetail(barcode, sku, mRfidInfoDto)) {
                                        if (qrScanUtil != null) {
                                            qrScanUtil.notification();
                                        } else if (barcodeScanCommon != null) {
                                            barcodeScanCommon.notification();
                                        }
                                    } else {
                                        if (qrScanUtil != null) {
                                            qrScanUtil.notificationAlarm();
                                        } else if (barcodeScanCommon != null) {
                                            barcodeScanCommon.notificationAlarm();
                                        }
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (qrScanUtil != null) {
                                    qrScanUtil.notificationAlarm();
                                } else if (barcodeScanCommon != null) {
                                    barcodeScanCommon.notificationAlarm();
                                }
                                if (!isHandleRfid) {
                                    ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transferBarcodeNotRange), barcode));
                                }
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                    // Returns false while the choice dialog is still open. The count, if any,
                    // happens later in the click handler, which also persists the RFID status
                    // through the same call.
                    return false;
                }

            } catch (SQLException e) {
                // A database error in the lookup is printed and the scan returns false.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Finds the detail row to change for the chosen SKU and applies one unit through
     * updateOldDelivery, which supplies the result. When adding, a row of any bill with the same
     * SKU id and room left (checked below sent) wins. Full rows that match size and item code are
     * taken only in the last bill. When nothing matches, the last bill offers to add a row if its
     * createType is 0. Example: bills A then B; A's row for SKU X is 2/2, B's is 0/1; A is
     * skipped, B's row goes to 1/1.
     */
    private boolean updateOrInsertbillDeliveryDetail(String barcode, GoodsSku goodsSku, TakeDeliveryRfidInfoDto mRfidInfoDto) throws SQLException {
        if (isPositive) {
            for (int j = 0; j < billDeliveryWaitLists.size(); j++) {
                // Side effect: the field points at each bill as it is visited, and is left on the
                // matched bill for updateOldDelivery, or on the last bill for showRemDialog and
                // insertNewDelivery.
                billDeliveryWaitList = billDeliveryWaitLists.get(j);
                billDeliveryDtls = billDeliveryDtlDao.queryByBillNoAndStatus(billDeliveryWaitList.getBillNo());
                // Cleared per bill, but only the last bill adds to it, so full rows of earlier
                // bills are never used as a fallback.
                indexs.clear();
                for (int i = 0; i < billDeliveryDtls.size(); i++) {
                    // Exact SKU id with room left is taken from any bill, even when a later bill
                    // also has the item.
                    if (goodsSku.getId().equals(billDeliveryDtls.get(i).getSkuNo())
                            && billDeliveryDtls.get(i).getCheckQty() < billDeliveryDtls.get(i)
                            .getSendOutQty()) {
                        Logger.i(TAG, "updateOldDelivery");
                        updateBarcodeTvs(barcode, goodsSku);
                        return updateOldDelivery(billDeliveryDtls.get(i), mRfidInfoDto);
                    } else if (goodsSku.getSizeNo().equals(billDeliveryDtls.get(i).getSizeNo())
                            && goodsSku.getGoods().getCode().equals(billDeliveryDtls.get(i).getItemCode())) {
                        // Only in the last bill are full rows of the same size and item code used,
                        // which leads updateOldDelivery into its over-count prompt.
                        if (j == billDeliveryWaitLists.size() - 1) {
                            // Takes the row if it still has room, or if it is the bill's final
                            // row, which stops the search without a fallback.
                            if (billDeliveryDtls.get(i).getCheckQty() < billDeliveryDtls.get(i)
                                    .getSendOutQty()
                                    || i == billDeliveryDtls.size() - 1) {
                                updateBarcodeTvs(barcode, goodsSku);
                                return updateOldDelivery(billDeliveryDtls.get(i), mRfidInfoDto);
                            }
                            // Full matching row that is not the final row: its position is kept in
                            // case nothing better follows.
                            indexs.add(i);
                        }
                    }
                    // Fallback once the last row is reached. Example: the last bill holds [X full,
                    // Y, X full, Z]. Positions 0 and 2 are kept, and at Z (position 3) the row at
                    // position 2, the latest kept, is counted, which prompts for over-count.
                    if (indexs.size() > 0) {
                        if (i == billDeliveryDtls.size() - 1) {
                            updateBarcodeTvs(barcode, goodsSku);
                            return updateOldDelivery(billDeliveryDtls.get(indexs.get(indexs.size() - 1)), mRfidInfoDto);
                        }
                    }

                    // Reached only when the last bill's final row matched nothing. If the last
                    // bill has no rows, this is never reached and the method just returns false.
                    if (j == billDeliveryWaitLists.size() - 1) {
                        if (i == billDeliveryDtls.size() - 1) {
                            // createType 0 allows adding a row that was not on the bill: play the
                            // reminder sound and ask. Other bills only get a toast.
                            if (billDeliveryWaitList.getCreateType() == 0) {
                                if (qrScanUtil != null) {
                                    qrScanUtil.notificationRem();
                                } else if (barcodeScanCommon != null) {
                                    barcodeScanCommon.notificationRem();
                                }
                                showRemDialog(barcode, goodsSku);
                            } else {
                                showToast(getString(R.string.scan_goods_notDetail));
                            }
                        }
                    }
                }
            }
        } else {
            // When removing, bills are searched last to first, so units come off the latest bill
            // that still has a checked unit of that size and item code.
            for (int j = billDeliveryWaitLists.size() - 1; j >= 0; j--) {
                billDeliveryWaitList = billDeliveryWaitLists.get(j);
                billDeliveryDtls = billDeliveryDtlDao.queryByBillNoAndStatus(billDeliveryWaitList.getBillNo());
                for (int i = 0; i < billDeliveryDtls.size(); i++) {
                    // Matching here is by size and item code only, not SKU id, and a row must have
                    // at least one checked unit to lose one.
                    if (goodsSku.getSizeNo().equals(billDeliveryDtls.get(i).getSizeNo()) && goodsSku.getGoods().getCode().equals(billDeliveryDtls.get(i).getItemCode())
                            && billDeliveryDtls.get(i).getCheckQty() > 0) {
                        updateBarcodeTvs(barcode, goodsSku);
                        return updateOldDelivery(billDeliveryDtls.get(i), mRfidInfoDto);
                    }
                    // The no-match message uses bill 0's createType, because the field points at
                    // bill 0 at this point.
                    if (j == 0 && i == billDeliveryDtls.size() - 1) {
                        if (billDeliveryWaitList.getCreateType() == 0) {
                            if (qrScanUtil != null) {
                                qrScanUtil.notificationRem();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notificationRem();
                            }
                            showToast(getString(R.string.scan_goods_zero_notDelete));
                        } else {
                            showToast(getString(R.string.scan_goods_notDetail));
                        }
                    }
                }
            }
        }

        // False when no row was applied, including when only a prompt or toast was shown.
        return false;
    }

    /**
     * Non-cancelable prompt to add the scanned SKU as a new row of the current bill. If one is
     * already showing, the call does nothing.
     */
    private void showRemDialog(final String barcode, final GoodsSku goodsSku) {
        if (Newdiaog == null || !Newdiaog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.remind));
            builder.setMessage(String.format(getString(R.string.takeDelivery_goods_notDetail_range), barcode));
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setPositiveButton(getString(R.string.add2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        updateBarcodeTvs(barcode, goodsSku);
                        // insertNewDelivery reads billDeliveryWaitList as it stands when the
                        // button is pressed, the last bill the search visited. Its return value is
                        // not used here.
                        insertNewDelivery(goodsSku);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            Newdiaog = builder.create();
            Newdiaog.show();
        }

    }

    private void updateBarcodeTvs(String barcode, GoodsSku goodsSku) {
        barcodeTv.setText(barcode);
        goodsnameTv.setText(goodsSku.getGoods().getName());
    }

    /**
     * Creates a new detail row for the SKU in the current bill with one checked unit, appends it
     * to billDeliveryDtls and saves it, then bumps the bill total and the progress bar by one. In
     * remove mode it only shows a toast and returns false.
     */
    private boolean insertNewDelivery(GoodsSku goodsSku)
            throws SQLException {
        Logger.i(TAG, "isPositive = " + isPositive);
        if (isPositive) {
            Logger.i(TAG, "--isPositive");
            BillDeliveryDtl billDeliveryDtl = new BillDeliveryDtl();
            billDeliveryDtl.setBillNo(billDeliveryWaitList.getBillNo());
            // A fresh UUID id, so createOrUpdate below inserts a new row rather than replacing
            // one.
            billDeliveryDtl.setId(RandomUtils.getCreateUUID());
            billDeliveryDtl.setSkuNo(goodsSku.getId());
            billDeliveryDtl.setCategoryNo(goodsSku.getGoods().getCategoryNo());
            billDeliveryDtl.setItemCode(goodsSku.getGoods().getCode());
            billDeliveryDtl.setItemNo(goodsSku.getItemNo());
            billDeliveryDtl.setBrandNo(goodsSku.getGoods().getBrandNo());
            billDeliveryDtl.setSizeNo(goodsSku.getSizeNo());
            billDeliveryDtl.setSizeKind(goodsSku.getSizeKind());
            billDeliveryDtl.setItemCode(goodsSku.getGoods().getCode());
            billDeliveryDtl.setItemName(goodsSku.getGoods().getName());
            billDeliveryDtl.setColorNo(goodsSku.getGoods().getColorNo());
            billDeliveryDtl.setColorName(goodsSku.getGoods().getColorName());
            billDeliveryDtl.setBrandName(goodsSku.getGoods().getBrandName());
            billDeliveryDtl.setPlateCode(goodsSku.getGoods().getPlateCode());
            // Status 1 starts the row at zero stocked and zero sent with one checked. Status 2
            // sets only the checked count. Any other status leaves the checked quantity unset, yet
            // the totals below still go up by one.
            if (billDeliveryWaitList.getStatus() == 1) {
                billDeliveryDtl.setStockInQty(0);
                billDeliveryDtl.setSendOutQty(0);
                billDeliveryDtl.setCheckQty(1);
            } else if (billDeliveryWaitList.getStatus() == 2) {
                billDeliveryDtl.setCheckQty(1);
            }
            // The bar is the grand total over all bills, so it moves by one with each row change.
            int progress = mRoundProgressBar.getProgress();
            progress = progress + 1;
            updateRoundProgressBar(progress);
            billDeliveryDtls.add(billDeliveryDtl);
            billDeliveryDtlDao.createOrUpdate(billDeliveryDtl);
            int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
            updateListCheckTotalQty(checkTotalQty);
        } else {
            Logger.i(TAG, "Not--isPositive");
            showToast(getString(R.string.scan_goods_zero_notDelete));
            return false;
        }
        return true;
    }

    /**
     * Applies one unit to an existing row and returns true, or false when removal finds nothing to
     * take. When adding, a row with sent quantity 0 or with room left is counted at once. A full
     * row instead opens a confirm dialog and returns true while it is still open. Each applied
     * change is followed by saving the row, the bill total, the progress bar and, during an RFID
     * import, the record's status.
     */
    private boolean updateOldDelivery(final BillDeliveryDtl billDeliveryDtl, final TakeDeliveryRfidInfoDto mRfidInfoDto)
            throws SQLException {
        if (isPositive) {
            // Example: sent 3, checked 2 counts to 3 at once; sent 3, checked 3 asks first; sent 0
            // (a row added by scanning) always counts.
            if (billDeliveryDtl.getSendOutQty() == 0
                    || billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty()) {
                int progress = mRoundProgressBar.getProgress();
                progress = progress + 1;
                // Only statuses 1 and 2 change the checked quantity. The bill total and the bar
                // still move for any other status.
                if (billDeliveryWaitList.getStatus() == 1) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
                } else if (billDeliveryWaitList.getStatus() == 2) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
                }
                // Every row changed by a scan, in either direction, is stamped with detail status
                // 4 before it is saved.
                billDeliveryDtl.setDetailstatus(4);
                billDeliveryDtlDao.update(billDeliveryDtl);
                int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
                updateListCheckTotalQty(checkTotalQty);
                updateRoundProgressBar(progress);
                updateRfidStatus(2, mRfidInfoDto);
            } else {
                // While this prompt is open, another over-count call shows nothing and counts
                // nothing, yet still returns true; its RFID record is not marked imported.
                if (Olddialog == null || !Olddialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.remind));
                    builder.setMessage(getString(R.string.goods_takenumBigfromnum));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.cannel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                    builder.setPositiveButton(getString(R.string.add2),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming repeats the counting steps above on the same row
                                    // and bill, captured when the dialog was built.
                                    int progress = mRoundProgressBar.getProgress();
                                    progress = progress + 1;
                                    if (billDeliveryWaitList.getStatus() == 1) {
                                        billDeliveryDtl.setCheckQty(billDeliveryDtl
                                                .getCheckQty() + 1);
                                    } else if (billDeliveryWaitList.getStatus() == 2) {
                                        billDeliveryDtl.setCheckQty(billDeliveryDtl
                                                .getCheckQty() + 1);
                                    }
                                    billDeliveryDtl.setDetailstatus(4);
                                    billDeliveryDtlDao.update(billDeliveryDtl);
                                    int checkTotalQty = billDeliveryWaitList
                                            .getCheckTotalQty() + 1;
                                    updateListCheckTotalQty(checkTotalQty);
                                    updateRoundProgressBar(progress);
                                    updateRfidStatus(2, mRfidInfoDto);

                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                    Olddialog = builder.create();
                    Olddialog.show();

                }
            }
        }

        else {
            // The lowered value is applied to the bar only when a unit is actually removed below.
            int progress = mRoundProgressBar.getProgress();
            progress = progress - 1;
            // A row with no checked units cannot go lower, so the quantity never becomes negative
            // here.
            if (billDeliveryDtl.getCheckQty() > 0) {
                if (billDeliveryWaitList.getStatus() == 1) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
                } else if (billDeliveryWaitList.getStatus() == 2) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() - 1);
                }
                billDeliveryDtl.setDetailstatus(4);
                billDeliveryDtlDao.update(billDeliveryDtl);
                int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() - 1;
                updateListCheckTotalQty(checkTotalQty);
                updateRoundProgressBar(progress);
                updateRfidStatus(2, mRfidInfoDto);
            } else {
                showToast(getString(R.string.scan_goods_zero_notDelete));
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the new total to the current bill and saves it. The caller computes the value from
     * the bill's previous total, so a call must follow that read directly.
     */
    private void updateListCheckTotalQty(Integer checkTotalQty) {
        billDeliveryWaitList.setCheckTotalQty(checkTotalQty);
        billDeliveryWaitListDao.update(billDeliveryWaitList);
    }

    private void updateRoundProgressBar(int progress) {
        mRoundProgressBar.setProgress(progress);
    }

    /**
     * Fires on the IME Done action or an Enter key event. It returns false, so the editor's
     * default handling still runs.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                String barcode = getTextStr(barcodeText);
                checkBarcode(barcode);
            }
            return false;
        }
    };

    @Override
    protected void click(View v) {

        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                // Goods picked on the add screen are not RFID records, so the flag is cleared
                // before they come back through updateDetail.
                isHandleRfid = false;
                gotoAddGoodsActivity();
                break;
            // The received-count button closes the screen like the back button; counts are already
            // saved after each scan.
            case R.id.realityBtn:
                finish();
                break;
            case R.id.positiveBtn:
            case R.id.negativeImgBtn:
            case R.id.billInputBtn:
            case R.id.goodsInputBtn:
                setButton(v);
                break;
            case R.id.rfidBtn:
                toRFIDActivity();
                break;
            case R.id.qrBtn:
                // Opens the camera scanner with flag 4; nothing in this class reads a result from
                // it.
                Intent qrIntent = new Intent(getApplicationContext(), CaptureActivity.class);
                qrIntent.putExtra("flag", 4);
                startActivity(qrIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 添加商品
     *
     */
    private void gotoAddGoodsActivity() {
        // Request code 0 sends the picked goods back to onActivityResult's non-RFID branch.
        if (billDeliveryWaitLists.size() > 0) {
            Intent i = new Intent(getApplicationContext(), AddGoodsActivity.class);
            startActivityForResult(i, 0);
        } else {
            showToast(getString(R.string.batch_chaos_null));
        }

    }

    /**
     * Each mode pair works like a toggle: the chosen button is disabled to show it is selected,
     * and its partner is enabled again.
     */
    private void setButton(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.positiveBtn:
                    mNegativeBtn.setEnabled(true);
                    mPositiveBtn.setEnabled(false);
                    isPositive = true;
                    break;
                case R.id.negativeImgBtn:
                    mNegativeBtn.setEnabled(false);
                    mPositiveBtn.setEnabled(true);
                    isPositive = false;
                    break;
                case R.id.billInputBtn:
                    billInputBtn.setEnabled(false);
                    goodsInputBtn.setEnabled(true);
                    isBill = true;
                    break;
                case R.id.goodsInputBtn:
                    goodsInputBtn.setEnabled(false);
                    billInputBtn.setEnabled(true);
                    isBill = false;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 comes from the RFID screen opened by toRFIDActivity; its records are read
            // from the database, not from the Intent.
            if (requestCode == 1) {
                handleRfidResult();
            } else {

                // The picked SKUs are handed over through the FlashIntentUtils singleton, not as
                // Intent extras.
                @SuppressWarnings("unchecked")
                List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils
                        .getInstance().getExtra();
                // Each picked SKU is applied as one scan of its barcode; no scan sound is played
                // on this path.
                for (GoodsSku goodsSku : ischeckedGoodsSkus) {
                    updateDetail(goodsSku.getBarcode(), null);
                }
            }

        }
    }

    @Override
    protected void onResume() {
        // Each scanner helper that exists is resumed before the base class resumes.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }

        if (qrScanUtil != null) {
            qrScanUtil.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Only the QR helper needs the stop callback.
        if (qrScanUtil != null) {
            qrScanUtil.onStop();
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        // 当视图不可用的时候，释放扫描声音

        if (barcodeScanCommon != null) {
            // Only the 1D helper is paused here, which releases its scan sound while the screen is
            // hidden.
            barcodeScanCommon.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The 1D helper is destroyed together with the screen.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }

        super.onDestroy();
    }

    private void toRFIDActivity() {
        // Needs a current bill, which exists only after a scan has reached the bill search; until
        // then the billNoDefect toast shows.
        if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
            Intent modelIntent;
            // Devices whose model is CRUISE or CRUISE1 use BtRFIDActivity; all others use
            // RFIDActivity.
            if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
                modelIntent = new Intent(getApplicationContext(), BtRFIDActivity.class);
            } else {
                modelIntent = new Intent(getApplicationContext(), RFIDActivity.class);
            }
            modelIntent.putExtra("orderNo", billDeliveryWaitList.getBillNo());
            modelIntent.putExtra("handleType", 1);
            modelIntent.putExtra("billType", billDeliveryWaitList.getBillType());
            // isDelete tells the RFID screen whether this screen is removing units (remove mode)
            // instead of adding them.
            modelIntent.putExtra("isDelete", !isPositive);
            // Request code 1 routes the result to handleRfidResult.
            startActivityForResult(modelIntent, 1);
        } else {
            showToast(getString(R.string.billNoDefect));
        }

    }


    /**
     * All RFID records loaded so far, newest import first; its size is the denominator shown on
     * the RFID button.
     */
    private List<TakeDeliveryRfidInfoDto> currentRfidList = new ArrayList<TakeDeliveryRfidInfoDto>();
    /**
     * importRfidCount counts records accepted since the screen opened, and rfidCount is the size
     * of currentRfidList; the RFID button shows them as imported/total.
     */
    private int importRfidCount = 0, rfidCount = 0;
    /**
     * Set by MyTask when an RFID import starts. It stays true until a manual scan or the add
     * button clears it.
     */
    private boolean isHandleRfid = false;

    /**
     * @param status 2:已导入
     */
    private void updateRfidStatus(final int status, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
        // Does nothing outside an RFID import or without a record, so manual scans never touch
        // RFID data.
        if (isHandleRfid && mRfidInfoDto != null) {
            if (status == 2) {
                importRfidCount++;
                updateRecordRfid(mRfidInfoDto);
            }

            mRfidInfoDto.setImportStatus(status);
            TakeDeliveryRfidDbManager.getInstance(BatchChaosDeliveryBarcodeActivity.this).updateDto(mRfidInfoDto);
            // Example: 3 of 5 loaded records accepted shows the RFID label followed by （3/5）.
            rfidBtn.setText(getString(R.string.rfidScan) + "（" + importRfidCount + "/" + rfidCount + "）");
        }
    }


    private void updateRecordRfid(TakeDeliveryRfidInfoDto mRfidInfoDto) {
        // Records the record's order number and EPC through RecordRfidDbManager.
        RecordRfidDbManager.getInstance(BatchChaosDeliveryBarcodeActivity.this).makeDtoToSave(mRfidInfoDto.getOrderNo(), mRfidInfoDto.getEpc());
    }

    /***********
     * 查询数据库
     ********************/

    private void handleRfidResult() {
        // Loads the unimported RFID records of the current bill through MyTask and applies each
        // one as a scan.
        ThreadUtils.getInstance().execuse(new MyTask(this));
    }

    /**
     * Import task: onstart shows the loading dialog, doInBackground queries the records, doInUI
     * applies them, and finish hides the dialog. The query result reaches doInUI through
     * dbDataList.
     */
    class MyTask extends Task {
        private List<TakeDeliveryRfidInfoDto> dbDataList;

        public MyTask(Context mContext) {
            super(mContext);
        }

        @Override
        public void onstart() {
            super.onstart();

            // Created on first use and reused, so repeated imports do not build new dialogs.
            if (loadDBDialog == null) {
                loadDBDialog = new CommonProDialog(BatchChaosDeliveryBarcodeActivity.this);
                loadDBDialog.setCancelable(false);
                loadDBDialog.setTitle(getString(R.string.dataLoading));
            }
            if (!loadDBDialog.isShowing()) {
                loadDBDialog.show();
            }
        }

        @Override
        public void doInBackground() {
            String orderNo = "";
            // With no current bill the query is made with an empty order number.
            if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
                orderNo = billDeliveryWaitList.getBillNo();
            }
            dbDataList = TakeDeliveryRfidDbManager.getInstance(BatchChaosDeliveryBarcodeActivity.this).queryUnimportData(orderNo);
        }

        @Override
        public void doInUI(Object obj, Integer what) {
            if (dbDataList != null && dbDataList.size() > 0) {
                // Set before the loop so updateDetail suppresses the not-found dialog and
                // updateOldDelivery marks each accepted record imported.
                isHandleRfid = true;
                // Newly loaded records go to the front, and rfidCount grows across imports.
                currentRfidList.addAll(0, dbDataList);
                rfidCount = currentRfidList.size();

                for (TakeDeliveryRfidInfoDto mRfidInfoDto : dbDataList) {
                    // Records without parsed detail text are skipped; the rest are applied one by
                    // one. Any that hit a brand-choice or over-count dialog are not marked
                    // imported here.
                    if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
                        // updateOldDelivery marks the record imported when it accepts it.
                        updateDetail(mRfidInfoDto.getParsedDetail(), mRfidInfoDto);
                    }
                }
            } else {
                showToast(getString(R.string.noDataReturn));
            }
        }

        @Override
        public void finish() {
            super.finish();
            // Hidden only if still showing, so a dialog already dismissed is left alone.
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                loadDBDialog.dismiss();
            }
        }
    }

}
