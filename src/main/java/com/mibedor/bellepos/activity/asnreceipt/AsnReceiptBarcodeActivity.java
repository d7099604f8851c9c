/*
 * Receives goods against one receipt bill by scanning barcodes. Each scan is resolved to a SKU and
 * matched to a line of the bill's detail list by item code, size and, when one is entered, box
 * number. That line's stock-in quantity goes up or down by one, depending on the plus/minus mode,
 * and is saved through BillReceiptDao, while a round progress bar tracks the running total against
 * the bill's expected sum. Input comes from a hardware scanner, a camera scanner on tablets, the
 * keyboard, a goods picker screen or a batch of RFID reads imported after an RFID screen returns,
 * and all of it funnels into updateDetail. The shared fields isPositive, isHandleRfid and
 * notification set the mode, decide whether messages are shown and whether the next beep or alarm
 * is skipped, and Done hands the detail list back through FlashIntentUtils with result code 11.
 */
package com.mibedor.bellepos.activity.asnreceipt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.BtRFIDActivity;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.activity.inventory.LocalBarcodeActivity;
import com.mibedor.bellepos.activity.takedelivery.AddGoodsActivity;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.BoxNoEditText;
import com.mibedor.bellepos.view.RoundProgressBar2;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 扫码收货页
 */
public class AsnReceiptBarcodeActivity extends BaseActivity {

    private ImageButton mPositiveBtn;
    private RoundProgressBar2 mRoundProgressBar;
    private ImageButton mNegativeBtn;
    private BarcodeEditText barcodeText;
    private BoxNoEditText boxNobarcodeEdtTxt;
    /**
     * Plus/minus mode: true makes each matched scan add one to a line's stock-in quantity, false
     * removes one; setButton keeps it in step with which of the two buttons is disabled.
     */
    private boolean isPositive = true;
    /**
     * Set to true when updateDetail returns false only because it opened the brand chooser, so the
     * caller skips one alarm and clears the flag instead of signalling a failed scan.
     */
    private boolean notification = false;
    private TextView barcode1Tv, barcode2Tv;
    private BarcodeScanCommon barcodeScanCommon;
    private BillReceiptDao dao;
    /**
     * Detail lines of the current bill, loaded sorted by item code; scans are matched against this
     * in-memory list, changed lines are saved one by one, and the whole list is handed back when
     * Done is pressed.
     */
    private List<BillReceiptDetail> billDeliveryDtls;
    private BillReceipt bill;
    private Button mRealityBtn;// 完成
    private ImageButton qrBtn;
    private GoodsSku goodsSku;
    /**
     * Brand filter read from preferences on the first scan and kept afterwards; while the stored
     * value is empty it is read again on every scan.
     */
    private String brandStr;
    private TitleBarView mTitleBar;
    private LinearLayout mRel1;
    /**
     * Loading dialog for RFID imports, created on first use and reused for later imports.
     */
    private CommonProDialog loadDBDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asnreceipt_barcode);
        // initDao must run before initDate, which queries details through dao, and initView must
        // run before it too, because initDate configures the progress bar.
        initDao();
        initTitleView();
        initView();
        initDate();
    }

    private void initDao() {
        // The Goods and GoodsSku DAOs returned here are not stored; only the BillReceiptDao below
        // is kept in a field.
        DbMainManager.getInstance(getApplicationContext()).getDao(Goods.class);
        DbMainManager.getInstance(getApplicationContext()).getDao(
                GoodsSku.class);
        dao = BillReceiptDao.getInstance(getApplicationContext());
    }

    @Override
    protected void initTitleView() {
        mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
        mTitleBar.setTitleText(R.string.borcode_takedelivery);
        mTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        mTitleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        // Both title buttons go to click: the left one asks before leaving, the right one opens
        // the goods picker.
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
        boxNobarcodeEdtTxt = (BoxNoEditText) findViewById(R.id.boxNobarcodeEdtTxt);
        barcodeText.setHint(getString(R.string.inputBarcodeGoods));
        mRel1 = (LinearLayout) findViewById(R.id.takedelivery_barcode_rel1);

        // Applies the starting mode, plus by default, so the plus button starts out disabled.
        if (isPositive) {
            setButton(mPositiveBtn);
        } else {
            setButton(mNegativeBtn);
        }

        barcode1Tv = (TextView) findViewById(R.id.barcode1Tv);
        barcode2Tv = (TextView) findViewById(R.id.barcode2Tv);
        mRealityBtn = (Button) findViewById(R.id.realityBtn);
        qrBtn = (ImageButton) findViewById(R.id.qrBtn);
        // The camera-scan button is shown only on tablets, matching initDate, which creates
        // QrScanUtil instead of BarcodeScanCommon there.
        if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
            qrBtn.setVisibility(View.VISIBLE);
        }
        qrBtn.setOnClickListener(this);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
        mRoundProgressBar.setOnClickListener(this);
        mRealityBtn.setOnClickListener(this);
        barcodeText.setOnEditorActionListener(onEditorActionListener);
        rfidBtn = (TextView) findViewById(R.id.rfidBtn);
        rfidBtn.setOnClickListener(this);
        // The RFID import button is shown only when the shop has RFID switched on.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            rfidBtn.setVisibility(View.VISIBLE);
        }

        //设置焦点及点击事件
        boxNobarcodeEdtTxt.requestFocus();
        // The box-number field starts with focus, so the first hardware scan is taken as a box
        // number; resultListener routes scans by which field is focused.
        barcodeText.clearFocus();

        boxNobarcodeEdtTxt
                .setOnEditorActionListener(BoxNoonEditorActionListener);
    }

    private void initDate() {
        try {
            bill = (BillReceipt) getIntent().getSerializableExtra("bill");
            // Details are queried by the bill number and sorted by item code, which sets the order
            // in which the matching loops visit lines.
            billDeliveryDtls = dao.queryByBillNoSortByItemCode(bill
                    .getBillNo());
            //清空入库数
            Boolean isClear = getIntent().getExtras().getBoolean("isclear");
            // When the caller asks for a clean start, stock-in quantities are zeroed and lines
            // with ASN quantity 0 are deleted before the progress bar is set up.
            if (isClear) {
                resetStockInQtys(billDeliveryDtls);
            }
            if (bill != null) {
                Logger.i(TAG, "单头信息", bill.toString());
                // The target is the bill sum, or 0 when it is absent; the maximum is
                // Integer.MAX_VALUE so receiving more than the sum is not clipped by the bar.
                mRoundProgressBar.setShoudreceiver(bill.getSum() == null ? 0
                        : bill.getSum());
                mRoundProgressBar.setRealReceiver(0);
                mRoundProgressBar.setTextColor(Color.parseColor("#F3733F"));
                mRoundProgressBar.setMax(Integer.MAX_VALUE);
                //进度条
                int receiver = 0;
                // Starting progress is the sum of stock-in quantities already saved, e.g. lines
                // with 2, 0 and 3 give 5; after a reset it stays 0.
                if (!isClear && billDeliveryDtls != null
                        && billDeliveryDtls.size() != 0) {
                    for (BillReceiptDetail item : billDeliveryDtls) {
                        receiver += item.getStockInQty();
                    }
                }
                mRoundProgressBar.setProgress(receiver);
            }

            // Only one scanner helper is created, QrScanUtil on tablets and BarcodeScanCommon
            // elsewhere, which is why later code checks barcodeScanCommon for null.
            if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                qrScanUtil = new QrScanUtil(getApplicationContext(),
                        qrresultListener);
            } else {
                barcodeScanCommon = new BarcodeScanCommon(
                        AsnReceiptBarcodeActivity.this, false, resultListener);
            }
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    /**
     * Walks with an explicit Iterator so lines can be removed from the list during the walk;
     * removed lines are deleted from the database as well. For a kept line with ASN 10 and receipt
     * 3, will-receipt becomes 10 - 0 - 3 = 7, a null receipt counting as 0.
     */
    private void resetStockInQtys(List<BillReceiptDetail> detailList) {
        Iterator<BillReceiptDetail> it = detailList.iterator();
        while (it.hasNext()) {
            BillReceiptDetail item = it.next();
            // A line whose ASN quantity is exactly 0 is dropped entirely; other lines stay and
            // have stock-in reset.
            if (item.getAsnQty() != null && item.getAsnQty() == 0) {
                it.remove();
                dao.deleteDetail(item);
            } else {
                item.setStockInQty(0);
                item.setWillReceiptQty(item.getAsnQty() - item.getStockInQty()
                        - (item.getReceiptQty() == null ? 0 : item.getReceiptQty()));
                dao.createOrUpdateDetail(item);
            }
        }
    }

    /**
     * Resolves a barcode to one SKU and applies it to the bill, returning true only when a detail
     * line was changed at once. Lookup goes by barcode first, then narrows the hits to the allowed
     * brands; a single hit is applied, several open a chooser and return false, and none give a
     * message, which is suppressed during RFID import. mRfidInfoDto is null for manual input and
     * carries the RFID record to mark during an import.
     */
    private boolean updateDetail(final String barcodeStr, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
        if (TextUtils.isEmpty(barcodeStr)) {
            return false;
        }
        if (TextUtils.isEmpty(brandStr)) {
            brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
        }
        Logger.i(TAG, "barcode", barcodeStr);

        try {
            List<GoodsSku> mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcodeStr);
            if (mlist != null && mlist.size() >= 1) {
                final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(mlist, brandStr);
                if (skuList != null && skuList.size() >= 1) {
                    if (skuList.size() == 1) {
                        GoodsSku goodsSku = skuList.get(0);
                        return updateOrInsertbillDeliveryDetail(bill.getBillNo(),
                                goodsSku, mRfidInfoDto);
                    } else {
                        // Chooser entries read brand name, a line break, then ':' and the item
                        // code, in the same order as skuList, so the clicked index picks the
                        // matching SKU.
                        String[] array = new String[skuList.size()];
                        for (int i = 0; i < skuList.size(); i++) {
                            array[i] = skuList.get(i).getGoods().getBrandName() + "\n" + ":" + skuList.get(i).getGoods().getCode();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The chooser title repeats the scanned barcode so the user can tell which
                        // scan is being resolved.
                        builder.setTitle(getString(R.string.choose_Asn_brand) + "\n(" + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
                        builder.setItems(array, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                // The pick is applied after the scan flow has already returned, so
                                // its outcome produces no beep or alarm.
                                GoodsSku sku = skuList.get(which);
                                if (sku != null) {
                                    updateOrInsertbillDeliveryDetail(bill.getBillNo(),
                                            sku, mRfidInfoDto);
                                } else {
                                    if (!isHandleRfid) {
                                        ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transferBarcodeNotRange), barcodeStr));

                                        updateRfidStatus(-1, mRfidInfoDto);
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                        // While the chooser is open false is returned; for manual input
                        // notification is set so the caller swallows the alarm it would play for
                        // false, while during RFID import it is set to false.
                        notification = !isHandleRfid;
                        return false;
                    }

                } else {
                    // The barcode exists but none of its SKUs pass the brand filter.
                    if (!isHandleRfid) {
                        ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transferBarcodeNotRange), barcodeStr));
                    }

                }
            } else {
                // Unknown barcode: after the message a dialog offers to open LocalBarcodeActivity
                // with the barcode; nothing is shown during RFID import.
                if (!isHandleRfid) {
                    ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.barcodeNotExit), barcodeStr));
                    showDeliveryDialog(barcodeStr, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = new Intent(AsnReceiptBarcodeActivity.this, LocalBarcodeActivity.class);
                            mIntent.putExtra("barcode", barcodeStr);
                            startActivity(mIntent);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Finds the first detail line of billNo with the SKU's item code and size, and, when a box
     * number has been entered, the same box; that line is raised or lowered through
     * updateOldDelivery. If the loop reaches the last line without a match it reports the goods as
     * not on the bill and marks the RFID record -1. With an empty detail list the loop does not
     * run and false is returned with no message.
     */
    private boolean updateOrInsertbillDeliveryDetail(final String billNo,
                                                     final GoodsSku goodsSku, final TakeDeliveryRfidInfoDto mRfidInfoDto) {
        Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
        try {
            // The box field's text decides which of the two matching loops runs.
            if (TextUtils.isEmpty(boxNobarcodeEdtTxt.getText().toString())) {//没有绑定背箱号
                for (int i = 0; i < billDeliveryDtls.size(); i++) {
                    if (billNo.equals(billDeliveryDtls.get(i).getBillNo())
                            && goodsSku.getSizeNo().equals(
                            billDeliveryDtls.get(i).getSizeNo())
                            && goodsSku.getGoods().getCode().equals(
                            billDeliveryDtls.get(i).getItemCode())) {
                        Logger.i(TAG, "updateOldDelivery");
                        if (updateOldDelivery(billDeliveryDtls.get(i), mRfidInfoDto)) {
                            // The last-scanned display only changes when a line was actually
                            // updated.
                            updateBarcodeTvs(goodsSku.getBarcode(), goodsSku);
                            return true;
                        } else {
                            return false;
                        }
                    }
                    // The last-index check comes after the match test, so the final line is still
                    // compared before the miss is reported.
                    if (i == billDeliveryDtls.size() - 1) {
                        //提示收货单上无此商品
                        if (!isHandleRfid) {
                            showToast(getString(R.string.scan_goods_notDetail));
                        }
                        updateRfidStatus(-1, mRfidInfoDto);
                        return false;
                    }
                }

            } else {
                // Same search with the box number as an extra key; a line whose box number is null
                // never matches here.
                for (int i = 0; i < billDeliveryDtls.size(); i++) {
                    if (billNo.equals(billDeliveryDtls.get(i).getBillNo())
                            && goodsSku.getSizeNo().equals(
                            billDeliveryDtls.get(i).getSizeNo())
                            && goodsSku.getGoods().getCode().equals(
                            billDeliveryDtls.get(i).getItemCode())
                            && boxNobarcodeEdtTxt.getText().toString()
                            .equals(billDeliveryDtls.get(i).getBoxNo())) {
                        Logger.i(TAG, "updateOldDelivery");
                        if (updateOldDelivery(billDeliveryDtls.get(i), mRfidInfoDto)) {
                            updateBarcodeTvs(goodsSku.getBarcode(), goodsSku);
                            return true;
                        } else {
                            return false;
                        }
                    }
                    if (i == billDeliveryDtls.size() - 1) {
                        //提示收货单上无此商品
                        if (!isHandleRfid) {
                            showToast(getString(R.string.scan_goods_notDetail));
                        }
                        updateRfidStatus(-1, mRfidInfoDto);
                        return false;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Keeps a two-entry history: the previous latest scan moves to the upper view and the new
     * barcode with the item name goes below it.
     */
    private void updateBarcodeTvs(String barcodeStr, GoodsSku goodsSku) {
        barcode1Tv.setText(barcode2Tv.getText());
        barcode2Tv.setText(barcodeStr + "\n" + goodsSku.getGoods().getName());
    }

    /**
     * Builds an extra detail line for a SKU not on the bill, with ASN 0, receipt 0 and stock-in 1,
     * so will-receipt comes out as 0 - 0 - 1 = -1, and adds one to progress. The line is added to
     * the in-memory list only and not saved through dao; in minus mode nothing is built and a
     * message is shown.
     */
    private boolean insertNewDelivery(String billNo, GoodsSku goodsSku)
            throws SQLException {
        Logger.i(TAG, "isPositive = " + this.isPositive);
        if (isPositive) {
            Logger.i(TAG, "--isPositive");
            BillReceiptDetail mBillDeliveryDetail = new BillReceiptDetail();
            mBillDeliveryDetail.setBillNo(billNo);
            mBillDeliveryDetail.setId(RandomUtils.getCreateUUID());
            mBillDeliveryDetail.setSkuNo(goodsSku.getId());
            mBillDeliveryDetail.setItemNo(goodsSku.getItemNo());
            mBillDeliveryDetail.setItemCode(goodsSku.getGoods().getCode());
            mBillDeliveryDetail.setItemName(goodsSku.getGoods().getName());
            mBillDeliveryDetail.setBarcode(goodsSku.getBarcode());
            mBillDeliveryDetail.setSizeNo(goodsSku.getSizeNo());
            mBillDeliveryDetail.setSizeKind(goodsSku.getSizeKind());
            mBillDeliveryDetail.setColorNo(goodsSku.getGoods().getColorNo());
            mBillDeliveryDetail.setColorName(goodsSku.getGoods().getColorName());
            mBillDeliveryDetail.setBarcode(goodsSku.getGoods().getBrandNo());
            mBillDeliveryDetail.setBrandName(goodsSku.getGoods().getBrandName());
            mBillDeliveryDetail.setCategoryNo(goodsSku.getGoods().getCategoryNo());
            mBillDeliveryDetail.setBoxNo("0");
            mBillDeliveryDetail.setAsnQty(0);
            mBillDeliveryDetail.setStockInQty(1);// 其他的暂时不填
            mBillDeliveryDetail.setReceiptQty(0);
            mBillDeliveryDetail.setWillReceiptQty(mBillDeliveryDetail.getAsnQty() - mBillDeliveryDetail.getReceiptQty() - mBillDeliveryDetail.getStockInQty());
            int progress = mRoundProgressBar.getProgress() + 1;
            updateRoundProgressBar(progress);
            billDeliveryDtls.add(mBillDeliveryDetail);
            return true;
        } else {
            Logger.i(TAG, "Not--isPositive");
            showToast(getString(R.string.scan_goods_zero_notDelete));
            return false;
        }
    }

    /**
     * Applies one unit to a line and saves it. Plus mode raises stock-in by one and recomputes
     * will-receipt, e.g. ASN 5, stock-in 2 to 3, receipt 1 gives 5 - 3 - 1 = 1; the bar gains one
     * and the RFID record is marked 1. Minus mode needs both the bar and the line above zero so
     * neither goes negative, otherwise it shows a message and returns false; it leaves RFID status
     * untouched.
     */
    private boolean updateOldDelivery(BillReceiptDetail billDeliveryDtl, TakeDeliveryRfidInfoDto mRfidInfoDto)
            throws SQLException {
        boolean isSuccess = false;
        if (isPositive) {
            Logger.i(TAG, "updateOldDelivery", "isPositive");
            int progress = mRoundProgressBar.getProgress() + 1;
            billDeliveryDtl.setStockInQty(billDeliveryDtl.getStockInQty() + 1);
            billDeliveryDtl.setWillReceiptQty(billDeliveryDtl.getAsnQty() - billDeliveryDtl.getStockInQty()
                    - (billDeliveryDtl.getReceiptQty() == null ? 0
                    : billDeliveryDtl.getReceiptQty()));
            updateRoundProgressBar(progress);
            dao.createOrUpdateDetail(billDeliveryDtl);
            updateRfidStatus(1, mRfidInfoDto);
            isSuccess = true;
        } else {
            if (mRoundProgressBar.getProgress() >= 1) {
                int progress = mRoundProgressBar.getProgress() - 1;
                if (billDeliveryDtl.getStockInQty() > 0) {
                    billDeliveryDtl.setStockInQty(billDeliveryDtl.getStockInQty() - 1);
                    billDeliveryDtl.setWillReceiptQty(billDeliveryDtl.getAsnQty()
                            - billDeliveryDtl.getStockInQty()
                            - (billDeliveryDtl.getReceiptQty() == null ? 0
                            : billDeliveryDtl.getReceiptQty()));
                    updateRoundProgressBar(progress);
                    dao.createOrUpdateDetail(billDeliveryDtl);
                    isSuccess = true;
                } else {
                    showToast(getString(R.string.scan_goods_zero_notDelete));
                }
            } else {
                showToast(getString(R.string.scan_goods_zero_notDelete));
            }
        }
        return isSuccess;
    }

    private void updateRoundProgressBar(int progress) {
        mRoundProgressBar.setProgress(progress);
    }

    /**
     * Done or Enter in the box field checks that the bill has at least one detail with that box
     * number; only then does focus move to the barcode field and the keyboard close. The typed box
     * text is kept either way.
     */
    private TextView.OnEditorActionListener BoxNoonEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                long list = BillReceiptDao.getInstance(getBaseContext())
                        .getDetailCount(bill.getBillNo(),
                                getTextStr(boxNobarcodeEdtTxt));
                if (list == 0) {
                    showToast(R.string.receiptBillNoBox);
                } else {
                    boxNobarcodeEdtTxt.clearFocus();
                    barcodeText.requestFocus();
                    // 获取InputMethodManager,隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            barcodeText.getWindowToken(), 0);
                }
            }
            // Returning false leaves the editor action unconsumed, so the widget's default
            // handling still runs.
            return false;
        }
    };
    /**
     * Hardware scanner results go to whichever field has focus; if neither field is focused the
     * scan is dropped. Every scan here counts as manual input, so isHandleRfid is cleared first.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String mbarcodeStr) {
            isHandleRfid = false;
            // A scanned box number is checked against the bill like a typed one, but it is written
            // into the field only after it passes, with an alarm on failure and a beep on success.
            if (boxNobarcodeEdtTxt.isFocused()) {
                long list = BillReceiptDao.getInstance(getBaseContext())
                        .getDetailCount(bill.getBillNo(), mbarcodeStr);
                if (list == 0) {
                    showToast(R.string.receiptBillNoBox);
                    barcodeScanCommon.notificationAlarm();
                } else {
                    boxNobarcodeEdtTxt.setText(mbarcodeStr);
                    boxNobarcodeEdtTxt.clearFocus();
                    barcodeText.requestFocus();
                    // 获取InputMethodManager,隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(barcodeText.getWindowToken(), 0);
                    barcodeScanCommon.notification();
                }
            } else if (barcodeText.isFocused()) {
                // Feedback rule shared by every manual input path: beep on true, alarm on false,
                // unless notification is set, in which case that one signal is skipped and the
                // flag cleared.
                if (updateDetail(mbarcodeStr, null)) {
                    if (notification) {
                        notification = false;
                    } else {
                        if (barcodeScanCommon != null) {
                            barcodeScanCommon.notification();
                        }
                    }
                } else {
                    if (notification) {
                        notification = false;
                    } else {
                        if (barcodeScanCommon != null) {
                            barcodeScanCommon.notificationAlarm();
                        }
                    }
                }
            }
        }
    };
    /**
     * Typed barcodes are applied on Done or Enter; isHandleRfid is cleared for any editor action,
     * before the action is checked.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            isHandleRfid = false;
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String barcodeStr = getTextStr(barcodeText);
                if (updateDetail(barcodeStr, null)) {
                    if (notification) {
                        notification = false;
                    } else {
                        if (barcodeScanCommon != null) {
                            barcodeScanCommon.notification();
                        }
                    }
                } else {
                    if (notification) {
                        notification = false;
                    } else {
                        if (barcodeScanCommon != null) {
                            barcodeScanCommon.notificationAlarm();
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * True only from the start of an RFID batch until the next manual input: it silences messages
     * and dialogs in the lookup path and enables writing import status back to RFID records.
     */
    private boolean isHandleRfid = false;
    /**
     * Camera results on tablets skip the focus check of the hardware path; each one goes to
     * updateDetail as a product barcode.
     */
    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
        @Override
        public void onResult(String barcodeStr) {//扫码结果
            isHandleRfid = false;
            if (updateDetail(barcodeStr, null)) {
                if (notification) {
                    notification = false;
                } else {
                    qrScanUtil.notification();
                }
            } else {
                if (notification) {
                    notification = false;
                } else {
                    qrScanUtil.notificationAlarm();
                }
            }
        }
    };
    private QrScanUtil qrScanUtil;
    /**
     * RFID records imported in this session, newest batch first; they are deleted from the RFID
     * store if the user leaves through the back dialog.
     */
    private List<TakeDeliveryRfidInfoDto> currentRfidList = new ArrayList<TakeDeliveryRfidInfoDto>();
    private int importRfidCount = 0;
    /**
     * Size of currentRfidList after the latest import.
     */
    private int rfidCount = 0;

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.qrBtn:
                Intent it = new Intent(getApplicationContext(),
                        CaptureActivity.class);
                // The capture screen is opened with flag 4 and is not waited on for a result here.
                it.putExtra("flag", 4);
                startActivity(it);
                break;
            case R.id.positiveBtn:
                setButton(view);
                break;
            case R.id.negativeImgBtn:
                setButton(view);
                break;
            case R.id.rfidBtn:
                toRFIDActivity();
                break;
            case R.id.realityBtn:// 完成
                // Done hands the in-memory detail list to the caller through FlashIntentUtils and
                // returns result code 11, leaving the imported RFID records in place.
                Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
                FlashIntentUtils.getInstance().putExtra(billDeliveryDtls);
                setResult(11);
                finish();
                break;
            case R.id.title_btn_left:
                showBackDialog();
                break;
            case R.id.title_btn_right:
                isHandleRfid = false;
                // Opens the goods picker with request code 0; its selection comes back through
                // FlashIntentUtils in onActivityResult.
                Intent addIt = new Intent(getApplicationContext(), AddGoodsActivity.class);
                startActivityForResult(addIt, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Refuses to start without a bill number, which is passed as orderNo. Devices whose model is
     * CRUISE or CRUISE1 get BtRFIDActivity, others RFIDActivity; handleType 1 is passed, and
     * request code 1 is what onActivityResult uses to start the import.
     */
    private void toRFIDActivity() {
        if (bill != null && !TextUtils.isEmpty(bill.getBillNo())) {
            Intent intent = null;
            if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
                intent = new Intent(getApplicationContext(), BtRFIDActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), RFIDActivity.class);
            }
            intent.putExtra("orderNo", bill.getBillNo());
            intent.putExtra("handleType", 1);
            startActivityForResult(intent, 1);
        } else {
            showToast(getString(R.string.billNoDefect));
        }
    }

    private TextView rfidBtn;

    /**
     * Deletes this session's imported RFID records on a background thread; nothing is done on the
     * UI side afterwards.
     */
    private void clearRfid() {
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInUI(Object m, Integer what) {
            }

            @Override
            public void doInBackground() {
                TakeDeliveryRfidDbManager.getInstance(AsnReceiptBarcodeActivity.this).deleteDataList(currentRfidList);
            }
        });
    }

    /**
     * Non-cancelable confirmation: confirming clears the session's RFID records and finishes with
     * result 11 but, unlike Done, puts no detail list in FlashIntentUtils; cancelling only closes
     * the dialog.
     */
    private void showBackDialog() {
        AlertDialog.Builder mNoticeDialog = new AlertDialog.Builder(AsnReceiptBarcodeActivity.this);
        mNoticeDialog.setTitle(R.string.memo);
        mNoticeDialog.setMessage(getString(R.string.backCleanScanData));
        mNoticeDialog.setCancelable(false);
        mNoticeDialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                clearRfid();
                setResult(11);
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        mNoticeDialog.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        mNoticeDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is redirected to the confirmation dialog; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置加减按钮
     */
    private void setButton(View v) {
        // Any view other than the minus button selects plus mode; the button of the active mode is
        // disabled so it cannot be pressed again.
        if (v != null) {
            if (v.getId() == mNegativeBtn.getId()) {
                mNegativeBtn.setEnabled(false);
                mPositiveBtn.setEnabled(true);
                isPositive = false;
            } else {
                mNegativeBtn.setEnabled(true);
                mPositiveBtn.setEnabled(false);
                isPositive = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: request 1 comes from the RFID screen, and any other request
        // code is treated as the goods picker.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                handleRfidResult();
            } else {
                // The picker's chosen SKUs arrive through FlashIntentUtils rather than the intent;
                // each barcode goes through updateDetail as if scanned, with one beep or alarm per
                // item.
                List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils
                        .getInstance().getExtra();
                Logger.i(TAG, "ischeckedGoodsSkus", ischeckedGoodsSkus.toString());
                for (GoodsSku goodsSku : ischeckedGoodsSkus) {
                    if (updateDetail(goodsSku.getBarcode(), null)) {
                        if (notification) {
                            notification = false;
                        } else {
                            if (barcodeScanCommon != null) {
                                barcodeScanCommon.notification();
                            }
                        }
                    } else {
                        if (notification) {
                            notification = false;
                        } else {
                            if (barcodeScanCommon != null) {
                                barcodeScanCommon.notificationAlarm();
                            }
                        }
                    }
                }
            }
        }
    }

    private void handleRfidResult() {
        // Runs the import through MyTask, which reads unimported RFID records in doInBackground
        // and applies them in doInUI.
        ThreadUtils.getInstance().execuse(new MyTask(this));
    }

    /**
     * Holds the records read in the background so doInUI can apply them; it works on the
     * activity's bill, loading dialog and RFID fields.
     */
    class MyTask extends Task {
        private List<TakeDeliveryRfidInfoDto> dbDataList;

        public MyTask(Context mContext) {
            super(mContext);
        }

        @Override
        public void onstart() {
            super.onstart();
            // The dialog is built once, kept for later imports, and shown only if it is not
            // already showing.
            if (loadDBDialog == null) {
                loadDBDialog = new CommonProDialog(AsnReceiptBarcodeActivity.this);
                loadDBDialog.setCancelable(false);
                loadDBDialog.setTitle(getString(R.string.dataLoading));
            }
            if (!loadDBDialog.isShowing()) {
                loadDBDialog.show();
            }
        }

        @Override
        public void doInBackground() {
            // With no bill number the query runs with an empty order number.
            String orderNo = "";
            if (bill != null && !TextUtils.isEmpty(bill.getBillNo())) {
                orderNo = bill.getBillNo();
            }
            dbDataList = TakeDeliveryRfidDbManager.getInstance(AsnReceiptBarcodeActivity.this).queryUnimportData(orderNo);
        }

        @Override
        public void doInUI(Object m, Integer what) {
            if (dbDataList != null && dbDataList.size() > 0) {
                // Import mode stays on after this batch until the next manual input clears it.
                isHandleRfid = true;
                // New records go in front of those from earlier imports in this session.
                currentRfidList.addAll(0, dbDataList);
                rfidCount = currentRfidList.size();
                ArrayList<TakeDeliveryRfidInfoDto> importFailList = new ArrayList<TakeDeliveryRfidInfoDto>();
                for (TakeDeliveryRfidInfoDto mRfidInfoDto : dbDataList) {
                    if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
                        // Each record's parsed detail is used as a barcode; a success is marked 1,
                        // a failure is collected only if its in-fail flag is set, and a record
                        // with a blank parsed detail is skipped.
                        if (updateDetail(mRfidInfoDto.getParsedDetail(), mRfidInfoDto)) {
                            updateRfidStatus(1, mRfidInfoDto);
                        } else {
                            if (mRfidInfoDto.isInFail()) {
                                importFailList.add(mRfidInfoDto);
                            }
                        }
                    }
                }
                // All collected failures are listed in one dialog after the batch instead of one
                // dialog per record.
                if (importFailList.size() > 0) {
                    showImportFailDialog(importFailList);
                }
            } else {
                // A null or empty result only shows a no-data message.
                showToast(getString(R.string.noDataReturn));
            }
        }

        @Override
        public void finish() {
            super.finish();
            // Closes the loading dialog once the task ends.
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                loadDBDialog.dismiss();
            }
        }
    }

    /**
     * Sets a record's in-memory fail flag, only during RFID import and only when a record is
     * given.
     */
    private void updateRfidStatus(boolean isSuccess, TakeDeliveryRfidInfoDto mRfidInfoDto) {
        if (isHandleRfid) {
            if (mRfidInfoDto != null) {
                mRfidInfoDto.setInFail(isSuccess);
            }
        }
    }

    /**
     * Writes an import status, 1 when applied and -1 when not on the bill, to a record and saves
     * it in the RFID store; for manual input the record is null or import mode is off, so nothing
     * happens.
     */
    private void updateRfidStatus(int isSuccess, TakeDeliveryRfidInfoDto mRfidInfoDto) {
        if (isHandleRfid && mRfidInfoDto != null) {
            mRfidInfoDto.setImportStatus(isSuccess);
            TakeDeliveryRfidDbManager.getInstance(this).updateDto(mRfidInfoDto);
        }
    }


    @Override
    protected void onResume() {
        // Each scanner helper gets the lifecycle calls it is wired for; only the one created in
        // initDate is non-null.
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
        if (qrScanUtil != null) {
            qrScanUtil.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The hardware scanner helper is released here; QrScanUtil only receives onResume and
        // onStop.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 导入失败条目描述Dialog
     *
     * @param list 导入失败的item集合
     */
    private void showImportFailDialog(ArrayList<TakeDeliveryRfidInfoDto> list) {
        // The title carries the failure count, e.g. three failures give 3 in the brackets; entries
        // show each record's parsed detail and have no click handler.
        if (list != null && list.size() > 0) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            CharSequence[] charSequences = new CharSequence[list.size()];
            for (int i = 0, size = list.size(); i < size; i++) {
                charSequences[i] = list.get(i).getParsedDetail();
            }
            mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（" + list.size() + ")");
            mBuilder.setItems(charSequences, null);
            mBuilder.create().show();
        }

    }

}
