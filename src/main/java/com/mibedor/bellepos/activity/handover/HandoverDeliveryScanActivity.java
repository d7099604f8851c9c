/*
 * Builds a delivery handover bill on the device from scanned box numbers, delivery bill numbers or
 * QR codes, or from bills picked on another screen. Scanner and text-box codes go through
 * parseBarcode, which adds or removes according to the add/remove toggle. QR codes go through
 * qrParseBarcode, which only adds. Both look bills and box rows up in the local ORMLite database
 * and then update shared state: bdList of bills, billDeliverDtlList of box rows, the details DTOs,
 * the scanned box lists and the box, goods and expected-goods counters. historyLayout lists the
 * result per bill or per box. Confirming saves the bill with its details locally and uploads it
 * when a network is available.
 */
package com.mibedor.bellepos.activity.handover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryAlreadyActivity;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryWaitActivity;
import com.mibedor.bellepos.bean.AuthorityDriver;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.HandoverDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncHandoverData;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 配送单交接 刷单
 */
public class HandoverDeliveryScanActivity extends BaseActivity {

    /**
     * 标题
     */
    private TitleBarView titleBarView;

    /**
     * 底部扫描切换
     */
    private ImageButton positiveButton, negativeButton;

    /**
     * 箱+/箱-/件+/件-
     */
    private ImageButton boxPlusButton, boxMinusButton, goodsPlusButton,
            goodsMinusButton;

    /**
     * 箱总数、件总数
     */
    private EditText boxTotalText, goodsTotalText;

    /**
     * 完成按钮
     */
    private Button confirmButton;

    /**
     * 单据的箱数、件数
     */
    private TextView goodsNumText, boxNumText;

    /**
     * 单号显示
     */
    private String billNo;

    /**
     * 切换扫描状态标志
     */
    private boolean isPositive = true;

    /**
     * 录入的箱数、件数
     */
    private int boxNum = 0, goodsNum = 0;

    /**
     * 录入的应交接件数
     */
    private int shouldGoodsNum = 0;

    /**
     * Box numbers taken in by box scans in parseBarcode, in scan order. In add mode a box already
     * here is refused. In remove mode a box not here is refused, and reduceHandoverDetail drops
     * the box again.
     */
    private List<String> boxNosList = new ArrayList<String>();

    /**
     * Mode of a scan. It is true when the code matched a box in parseBarcode or carried the box
     * flag "1" in qrParseBarcode. It is false for bill numbers, for bills picked on the add screen
     * and for QR flag "0". Later scans overwrite it, so it describes the most recent one.
     */
    private boolean isBoxHandover = false;

    /**
     * 箱单的件数
     */
    private int boxGoodsNum = 0;

    /**
     * 扫描到的配送单
     */
    private List<BillDeliveryWaitList> bdList = new ArrayList<BillDeliveryWaitList>(),
            billDeliveryWaitLists;

    /**
     * 存放历史记录的LinearLayout
     */
    private LinearLayout historyLayout;

    /**
     * 扫描条码
     */
    private BarcodeEditText barcodeEditText;

    /**
     * 扫描
     */
    private BarcodeScanCommon barcodeScanCommon;

    /**
     * QR scanner helper built with qrResultListener; it is resumed in onResume and stopped in
     * onStop.
     */
    private QrScanUtil qrScanUtil;

    /**
     * 交接单明细
     */
    private List<BillHandOverDtlParamsDto> details;

    /**
     * Box rows (bill number, box number, quantity) behind the current handover: one per scanned
     * box, or every flagged box row of a bill added by number. The per-box history view is built
     * from it, and QR box handover refuses a box already in it.
     */
    private List<BillDeliveryDtl> billDeliverDtlList = new ArrayList<BillDeliveryDtl>();

    /**
     * Set by parseBarcode's box path. It is false when the box belongs to a bill already in bdList
     * and true when its bill was added as a new entry. Bill scans and picked bills set it true.
     * addBillGoods reads false as "extend the existing detail with this box".
     */
    private boolean isBoxNoExist = true;

    /**
     * Upload-failure dialog, built on the first failing callback and then reused, so later
     * failures only show it again if it is hidden. Its button finishes the activity.
     */
    private AlertDialog faildDialog;

    /**
     * History view mode. True lists one row per bill, tagged with a BillDeliveryWaitList; false
     * lists one row per box, tagged with a BillDeliveryDtl. Code that casts historyLayout row tags
     * picks the type from this flag, so it must match the rows on screen. boxSwitchDoc and
     * docSwitchBox redraw every row whenever it changes.
     */
    private boolean isDocSwitchBox = true;

    /**
     * Set by addHandoverDetail when a bill scanned by number already has a detail in this
     * handover. addBillGoods then only redraws the bill instead of adding a second detail or
     * counting its goods again.
     */
    private boolean isDocMoreAdd = false;

    /**
     * Raw DAO over the delivery detail table, used for the raw SQL in parseBarcode and
     * addHandoverDetail.
     */
    private Dao<BillDeliveryDtl, String> bdlDtlDao;

    /**
     * Source of delivery bills for both scan paths. The lookup used by qrParseBarcode can return
     * several bills for one scanned number, and each one is handled.
     */
    private BillDeliveryWaitListDao billDeliveryDao;

    /**
     * Loads a bill's detail rows for the QR checks; every box a QR code names must be among them.
     */
    private BillDeliveryDtlDao billDeliveryDtlDao;

    /**
     * Bill number of each box taken in by parseBarcode, one entry per box, so a bill with three
     * scanned boxes appears three times. It goes to the add-bill screen as the "boxBillNoList"
     * extra. reduceHandoverDetail removes one occurrence for each box removed.
     */
    private List<String> boxBillNoList = new ArrayList<String>();

    /**
     * Driver table, used only to check the driver code at the end of a QR code.
     */
    private Dao<AuthorityDriver, String> driverDao;

    /**
     * Driver code from the last QR code whose driver was found; saveHandover writes it to the bill
     * when it is set.
     */
    private String driverNo;

    /**
     * Name of that driver. saveHandover uses it as the handing-over user, ahead of any delivery
     * man passed in.
     */
    private String driverName;

    private boolean isBarcodeDelivery = false;

    /**
     * The layout is set first because the init methods look views up by id. initData runs last and
     * sets up the DAOs and scanners that the scan listeners use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handover_scan);
        initTitleView();
        initView();
        initData();
    }

    /**
     * The title bar shows back, an add button and a QR button, each with this activity as
     * listener. click handles them by id: back finishes, add opens the bill picker and QR opens
     * the capture screen.
     */
    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(TitleBarView.VISIBLE,
                TitleBarView.VISIBLE, TitleBarView.VISIBLE);
        titleBarView.setRightMoreVis(TitleBarView.VISIBLE);
        titleBarView.setQrSweepVis(TitleBarView.VISIBLE);
        titleBarView.setBtnQrSweepClickListener(this);
        titleBarView.setTitleText(getString(R.string.addTakeHandover));
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightText(R.string.add2);
        titleBarView.setBtnRightOnclickListener(this);
    }

    /**
     * Binds the views and their listeners and shows a newly generated handover number.
     * setButton(positiveButton) at the end starts the screen in add mode.
     */
    @Override
    protected void initView() {
        confirmButton = (Button) findViewById(R.id.confirmBtn);
        positiveButton = (ImageButton) findViewById(R.id.positiveBtn);
        negativeButton = (ImageButton) findViewById(R.id.negativeImgBtn);
        boxPlusButton = (ImageButton) findViewById(R.id.box_plus_btn);
        boxMinusButton = (ImageButton) findViewById(R.id.box_minus_btn);
        goodsPlusButton = (ImageButton) findViewById(R.id.goods_plus_btn);
        goodsMinusButton = (ImageButton) findViewById(R.id.goods_minus_btn);
        barcodeEditText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
        boxTotalText = (EditText) findViewById(R.id.box_edit);
        goodsTotalText = (EditText) findViewById(R.id.goods_edit);
        historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
        boxNumText = (TextView) findViewById(R.id.one_num);
        goodsNumText = (TextView) findViewById(R.id.two_num);
        boxAndDocSwitch = (ImageButton) findViewById(R.id.boxNoBtn);
        boxAndDocSwitch.setVisibility(View.VISIBLE);
        // Generated once per activity instance. saveHandover stores the bill under this number,
        // and the upload callback compares its key with it.
        billNo = BillNoUtil
                .generateHandoverBillNo(getApplicationContext());
        ((TextView) findViewById(R.id.billNo))
                .setText(getString(R.string.billNo2) + billNo);
        confirmButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        boxPlusButton.setOnClickListener(this);
        boxMinusButton.setOnClickListener(this);
        goodsPlusButton.setOnClickListener(this);
        goodsMinusButton.setOnClickListener(this);
        boxAndDocSwitch.setOnClickListener(this);
        barcodeEditText.setBarcodeEditActionListner(onEditorActionListener);
        setButton(positiveButton);
    }

    /**
     * Sets up the DAOs and the empty detail and staging lists, then the scanner helpers. The
     * helpers are built inside a catch of Error. If either constructor throws, a toast is shown
     * and any helper not yet built stays null; the barcode helper is built first. This is why the
     * lifecycle methods check both for null.
     */
    private void initData() {
        bdlDtlDao = DbManager.getInstance(this).getDao(
                BillDeliveryDtl.class);
        billDeliveryDao = new BillDeliveryWaitListDao(getApplicationContext());
        billDeliveryDtlDao = new BillDeliveryDtlDao(getApplicationContext());
        driverDao = DbManager.getInstance(this).getDao(AuthorityDriver.class);
        details = new ArrayList<BillHandOverDtlParamsDto>();
        billDeliveryWaitLists = new ArrayList<BillDeliveryWaitList>();
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, false,
                    resultListener);
            qrScanUtil = new QrScanUtil(this,
                    qrResultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    /**
     * 二维码扫描监听，获取扫描结果
     */
    private QrScanUtil.HandoverScanListener qrResultListener = new QrScanUtil.HandoverScanListener() {
        // Single QR code, ignored while the confirm dialog is showing. qrParseBarcode fills the
        // billDeliveryWaitLists staging list and commits the shared counts. Only when it succeeds
        // does addQrBillGoods turn the staged bills into details and clear the staging list.
        @Override
        public void onResult(String barcodeStr) {
            //单个二维码解析
            if (dialog == null || !dialog.isShowing()) {
                boolean result = qrParseBarcode(barcodeStr);
                if (result) {
                    addQrBillGoods(billDeliveryWaitLists);
                }
            }
        }

        // Batch of QR codes from the helper; an empty list does nothing. Unlike the single-code
        // path, this one does not check the confirm dialog.
        @Override
        public void onResult(ArrayList<String> resultList) {
            //批量二维码解析
            if (!ListUtils.isEmpty(resultList)) {
                for (int i = 0; i < resultList.size(); i++) {
                    // A batch stops at the first bad code. Each good code before it is turned
                    // into handover details as soon as it parses.
                    boolean result = qrParseBarcode(resultList.get(i));
                    if (!result){
                        return;
                    }
                    addQrBillGoods(billDeliveryWaitLists);
                }
            }
        }


    };

    /**
     * Reads one QR code and commits it only if every part checks out. boxNum, goodsNum,
     * billDeliverDtlList and bdList change only at the commit step; bills go into the
     * billDeliveryWaitLists staging list for addQrBillGoods. Any failure shows an error dialog,
     * clears the staging list and returns false, so a code is taken whole or not at all. For
     * example, "B1,1,X1|3*X2|4;B2,0,Y1|5$D7", with driver D7 known and both bills valid, adds 3
     * boxes and 12 goods.
     */
    private boolean qrParseBarcode(String barcodeStr) {
        List<String> boxNoList = new ArrayList<String>();
        List<BillDeliveryDtl> qrBillDeliveryDtlList = new ArrayList<BillDeliveryDtl>();
        // A first split, only to catch a code made of semicolons alone. That is the one input for
        // which split returns no elements, since it drops trailing empty strings. An empty code
        // yields one empty element and fails the "$" check below.
        String[] qrBarcodeStrs = barcodeStr.split(";");
        int boxNumber = 0, goodsNumber = 0;
        if (qrBarcodeStrs.length == 0) {
            showBarcodeDialog(barcodeStr);
            if (billDeliveryWaitLists != null) {
                billDeliveryWaitLists.clear();
            }
            return false;
        }
        // 二维码格式：单号,交接标志,箱号|件数*箱号|件数;...$司机编码
        String[] qrDriverStrs = barcodeStr.split("\\$");
        // Exactly one "$" followed by a non-empty driver code is required. A code ending in "$"
        // also fails here, because split drops the empty part after it and only one element
        // remains.
        if (qrDriverStrs.length != 2) {
            showBarcodeDialog(getString(R.string.dataErry) + barcodeStr);
            return false;
        }
        // The segments are re-read from the part before "$", so the driver code takes no part in
        // the segment checks.
        qrBarcodeStrs = qrDriverStrs[0].split(";");
        if (qrBarcodeStrs.length == 0) {
            showBarcodeDialog(getString(R.string.dataErry) + barcodeStr);
            return false;
        }
        //添加司机编码
        if (!TextUtils.isEmpty(qrDriverStrs[1])) {
            // driverNo is kept only when the driver table has this code; an unknown code clears it
            // and rejects the scan. If the query throws, the code stays set and parsing goes on
            // with driverName unchanged.
            driverNo = qrDriverStrs[1];
            try {
                AuthorityDriver adriver = driverDao.queryBuilder().where()
                        .eq("driverNo", driverNo).queryForFirst();
                if (adriver == null) {
                    showBarcodeDialog(getString(R.string.HandoverFail_notDriverNo) +
                            "(" + driverNo + ")," + barcodeStr);
                    driverNo = null;
                    return false;
                } else {
                    driverName = adriver.getDriverName();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            showBarcodeDialog(getString(R.string.dataErry_notDriverNo) + barcodeStr);
            return false;
        }

        // One pass per ";" segment, each of which must be "bill,flag,boxes". qrdtlList, bNum and
        // shouldBoxGoodsNum are per segment. boxNumber, goodsNumber, boxNoList and the staging
        // lists build up across segments until the commit on the last one.
        for (int i = 0; i < qrBarcodeStrs.length; i++) {
            List<BillDeliveryDtl> qrdtlList = new ArrayList<>();
            BillDeliveryWaitList billDeliveryWaitList = null;
            BillDeliveryDtl billDeliveryDtl = null;
            String[] boxNoAndNum = null;
            int bNum = 0;
            int shouldBoxGoodsNum = 0;
            String[] barcodeStrs = qrBarcodeStrs[i].split(",");
            // An empty bill number, as in ",1,X1|3", is refused before the field count is checked.
            if (barcodeStrs.length > 0 && barcodeStrs[0].equals("")) {
                showBarcodeDialog(
                        getString(R.string.BillNoErry) + barcodeStr
                );
                if (billDeliveryWaitLists != null) {
                    billDeliveryWaitLists.clear();
                }
                if (qrBillDeliveryDtlList != null) {
                    qrBillDeliveryDtlList.clear();
                }
                return false;
            }
            // Fewer than three fields is a format error. More than three falls to the final else,
            // so only exactly three go on.
            if (barcodeStrs.length == 0 || barcodeStrs.length == 1 ||
                    barcodeStrs.length == 2) {
                showBarcodeDialog(
                        getString(R.string.dataErry) + barcodeStr
                );
                if (billDeliveryWaitLists != null) {
                    billDeliveryWaitLists.clear();
                }
                if (qrBillDeliveryDtlList != null) {
                    qrBillDeliveryDtlList.clear();
                }
                return false;
            } else if (barcodeStrs.length == 3) {
                // Flag "0" means bill handover and "1" box handover. It sets isBoxHandover for
                // this segment and later decides the bill's handoverType. Any other flag rejects
                // the code.
                if (barcodeStrs[1].equals("0")) {
                    isBoxHandover = false;
                } else if (barcodeStrs[1].equals("1")) {
                    isBoxHandover = true;
                } else {
                    showBarcodeDialog(
                            getString(R.string.TakeMarkErry) + barcodeStr
                    );
                    if (billDeliveryWaitLists != null) {
                        billDeliveryWaitLists.clear();
                    }
                    if (qrBillDeliveryDtlList != null) {
                        qrBillDeliveryDtlList.clear();
                    }
                    return false;
                }
                // The bill must have detail rows in the local database; the boxes the code names
                // are checked against them below.
                List<BillDeliveryDtl> billdeliveryWaitDtlList = billDeliveryDtlDao.getDeliveryDtlBybillNo(barcodeStrs[0]);

                if (billdeliveryWaitDtlList == null || billdeliveryWaitDtlList.size() < 1) {
                    showBarcodeDialog(
                            String.format(
                                    getString(R.string.HandoverFail_notBillDetail),
                                    barcodeStrs[0]));
                    if (billDeliveryWaitLists != null) {
                        billDeliveryWaitLists.clear();
                    }
                    if (qrBillDeliveryDtlList != null) {
                        qrBillDeliveryDtlList.clear();
                    }
                    return false;
                }
                // Collects the bill's box numbers for the membership check and sums sendOutQty
                // over rows with handoverFlag 1 into the bill's expected quantity. For example,
                // rows X1 (flag 1, 3), X2 (flag 1, 4) and X3 (flag 0, 2) give 7. boxNoList is
                // declared outside the segment loop, so it also keeps the boxes of earlier
                // segments.
                for (int k = 0; k < billdeliveryWaitDtlList.size(); k++) {
                    boxNoList.add(billdeliveryWaitDtlList.get(k).getBoxNo());
                    if (billdeliveryWaitDtlList.get(k).getHandoverFlag() == 1) {
                        shouldBoxGoodsNum += billdeliveryWaitDtlList.get(k).getSendOutQty();
                    }
                }

                // Each "*"-separated entry is "box|qty", and the quantity must be all digits.
                // "X1|3*X2|4" gives two detail rows and bNum 7.
                boxNoAndNum = barcodeStrs[2].split("\\*");

                billDeliveryDtl = null;
                for (int j = 0; j < boxNoAndNum.length; j++) {
                    billDeliveryDtl = new BillDeliveryDtl();
                    String[] bNums = boxNoAndNum[j].split("\\|");
                    if (bNums.length != 2 || !bNums[1].matches("[0-9]+")) {
                        showBarcodeDialog(
                                getString(R.string.dataErry) + barcodeStr
                        );
                        if (billDeliveryWaitLists != null) {
                            billDeliveryWaitLists.clear();
                        }
                        if (qrBillDeliveryDtlList != null) {
                            qrBillDeliveryDtlList.clear();
                        }
                        return false;
                    }
                    // The box must be one of the bill's boxes read above; otherwise the whole code
                    // is refused.
                    if (!boxNoList.contains(bNums[0])) {
                        showBarcodeDialog(
                                String.format(
                                        getString(R.string.HandoverFail_notBox),
                                        bNums[0], barcodeStr));
                        if (billDeliveryWaitLists != null) {
                            billDeliveryWaitLists.clear();
                        }
                        if (qrBillDeliveryDtlList != null) {
                            qrBillDeliveryDtlList.clear();
                        }
                        return false;
                    }
                    // In box mode, a box already committed to billDeliverDtlList by an earlier
                    // scan refuses the whole code, so one box is not handed over twice in a
                    // handover.
                    if (isBoxHandover) {
                        for (int k = 0; k < billDeliverDtlList.size(); k++) {
                            if (bNums[0].equals(billDeliverDtlList.get(k).getBoxNo())) {
                                showBarcodeDialog(
                                        String.format(
                                                getString(R.string.HandoverFail_ExistBox),
                                                bNums[0], barcodeStr));
                                if (billDeliveryWaitLists != null) {
                                    billDeliveryWaitLists.clear();
                                }
                                if (qrBillDeliveryDtlList != null) {
                                    qrBillDeliveryDtlList.clear();
                                }
                                return false;
                            }
                        }
                    }
                    bNum += Integer.parseInt(bNums[1]);
                    billDeliveryDtl.setBillNo(barcodeStrs[0]);
                    billDeliveryDtl.setBoxNo(bNums[0]);
                    billDeliveryDtl.setSendOutQty(Integer.valueOf(bNums[1]));
                    qrdtlList.add(billDeliveryDtl);
                }
                // The lookup may match several bills, and each is checked and staged. The
                // segment's box and goods counts and its detail rows go only with the first one (m
                // == 0). No match refuses the code.
                List<BillDeliveryWaitList> deliveryWaitLists = billDeliveryDao.getDeliveryBillByNoLike(barcodeStrs[0]);
                if (deliveryWaitLists.size() == 0) {
                    showBarcodeDialog(
                            String.format(
                                    getString(R.string.NotTakeBillUpdate),
                                    barcodeStrs[0]));
                    if (billDeliveryWaitLists != null) {
                        billDeliveryWaitLists.clear();
                    }
                    if (qrBillDeliveryDtlList != null) {
                        qrBillDeliveryDtlList.clear();
                    }
                    return false;
                }
                for (int m = 0; m < deliveryWaitLists.size(); m++) {
                    billDeliveryWaitList = deliveryWaitLists.get(m);
                    // In bill handover, a bill that already has a detail is refused. In box
                    // handover, the bill is marked as a repeat and its old detail is dropped at
                    // commit, so addQrBillGoods builds one merged detail for it.
                    for (int j = 0; j < details.size(); j++) {
                        if (details.get(j).getRefBillNo().equals(billDeliveryWaitList.getBillNo())) {
                            if (!isBoxHandover) {
                                ToastUtil.toasts(getApplicationContext(),
                                        String.format(
                                                getString(R.string.Handover_ExistBill),
                                                billDeliveryWaitList.getBillNo()));
                                if (billDeliveryWaitLists != null) {
                                    billDeliveryWaitLists.clear();
                                }
                                if (qrBillDeliveryDtlList != null) {
                                    qrBillDeliveryDtlList.clear();
                                }
                                return false;
                            } else {
                                billDeliveryWaitList.setMoreHandOver(true);
                            }
                        }
                    }
                    // A bill already marked as handed over in the database refuses the code.
                    if (billDeliveryWaitList.isHandover()) {
                        ToastUtil.toasts(getApplicationContext(),
                                String.format(
                                        getString(R.string.DataErry_BillExist),
                                        billDeliveryWaitList.getBillNo()));
                        if (billDeliveryWaitLists != null) {
                            billDeliveryWaitLists.clear();
                        }
                        if (qrBillDeliveryDtlList != null) {
                            qrBillDeliveryDtlList.clear();
                        }
                        return false;
                    }
                    // Counted once per segment, however many bills matched: bNum goods and one box
                    // per "*" entry.
                    if (m == 0) {
                        goodsNumber += bNum;
                        boxNumber += boxNoAndNum.length;
                    }


                    // Box mode records this segment's boxes as a comma list; X1 and X2 give
                    // "X1,X2". addQrBillGoods copies it into the detail's box string. Bill mode
                    // sets handoverType 0 instead.
                    if (isBoxHandover) {
                        String boxStr = null;
                        for (int j = 0; j < qrdtlList.size(); j++) {
                            if (j != 0) {
                                boxStr = boxStr + "," + qrdtlList.get(j).getBoxNo();
                            } else {
                                boxStr = qrdtlList.get(j).getBoxNo();
                            }
                        }
                        // For a repeat bill, the new boxes are appended to the box string of the
                        // entry already in bdList, for example "X0" becomes "X0,X1,X2". That entry
                        // is replaced at commit.
                        if (!billDeliveryWaitList.isMoreHandOver()) {

                            billDeliveryWaitList.setBarcodeBoxStr(boxStr);
                        } else {
                            for (BillDeliveryWaitList bdwl : bdList) {
                                if (bdwl.getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                    billDeliveryWaitList.setBarcodeBoxStr(bdwl.getBarcodeBoxStr() + "," + boxStr);
                                }
                            }
                        }
                        billDeliveryWaitList.setHandoverType(1);
                    } else {
                        billDeliveryWaitList.setHandoverType(0);
                    }
                    // A repeat bill's box count continues from the entry already in bdList: 1 box
                    // there plus 2 in this segment gives 3. A new bill counts only this segment's
                    // boxes.
                    if (billDeliveryWaitList.isMoreHandOver()) {
                        Iterator<BillDeliveryWaitList> bdIter = bdList.iterator();
                        while (bdIter.hasNext()) {
                            BillDeliveryWaitList bdwl = bdIter.next();
                            if (bdwl.getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                billDeliveryWaitList.setBoxNums(bdwl
                                        .getBoxNums() + boxNoAndNum.length);
                            }
                        }
                    } else {
                        billDeliveryWaitList.setBoxNums(boxNoAndNum.length);
                    }
                    // Only the first matching bill takes the segment's detail rows and its
                    // expected quantity. When several bills match, the first row is relabelled
                    // with that bill's number and the others keep the scanned number.
                    if (m == 0) {
                        if (deliveryWaitLists.size() > 1) {
                            qrdtlList.get(0).setBillNo(deliveryWaitLists.get(0).getBillNo());
                        }
                        qrBillDeliveryDtlList.addAll(qrdtlList);
                        billDeliveryWaitList.setBoxGoodNums(shouldBoxGoodsNum);
                    }

                    billDeliveryWaitLists.add(billDeliveryWaitList);
                    // Commit point, reached only at the last bill of the last segment. Old details
                    // and bdList entries of repeat bills are removed first, so addQrBillGoods can
                    // add one merged detail for each. Then the counters grow and the staged rows
                    // and bills join the shared lists.
                    if (i == qrBarcodeStrs.length - 1 && m == deliveryWaitLists.size() - 1) {
                        for (BillDeliveryWaitList staged : billDeliveryWaitLists) {
                            if (staged.isMoreHandOver()) {
                                Iterator<BillHandOverDtlParamsDto> dtlIter = details.iterator();
                                while (dtlIter.hasNext()) {
                                    if (dtlIter.next().getRefBillNo().equals(staged.getBillNo())) {
                                        dtlIter.remove();
                                    }
                                }
                                Iterator<BillDeliveryWaitList> bdIter = bdList.iterator();
                                while (bdIter.hasNext()) {
                                    if (bdIter.next().getBillNo().equals(staged.getBillNo())) {
                                        bdIter.remove();
                                    }
                                }
                            }
                        }
                        boxNum += boxNumber;
                        goodsNum += goodsNumber;

                        billDeliverDtlList.addAll(qrBillDeliveryDtlList);
                        bdList.addAll(billDeliveryWaitLists);
                        return true;
                    }
                }
            } else {
                showBarcodeDialog(
                        getString(R.string.dataErry) + barcodeStr
                );
                if (billDeliveryWaitLists != null) {
                    billDeliveryWaitLists.clear();
                }
                if (qrBillDeliveryDtlList != null) {
                    qrBillDeliveryDtlList.clear();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 扫描监听，获取扫描结果
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            if (dialog == null || !dialog.isShowing()) {
                boolean result = parseBarcode(barcodeStr);
                if (result) {
                    barcodeScanCommon.notification();
                } else {
                    barcodeScanCommon.notificationAlarm();
                }
            }
        }
    };


    /**
     * Modal error dialog that only its OK button closes. It is not stored in the dialog field, so
     * scans are not blocked while it shows.
     */
    private void showBarcodeDialog(String result) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.errortext))
                .setMessage(result).setCancelable(false)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Packs the three strings into an array in the order code, box count text, time.
     */
    public String[] copyBcopyBarcodeStrs(String barcodeStr, String barBoxNum, String time) {
        String[] copyBarcodeStrs = {barcodeStr, barBoxNum, time};
        return copyBarcodeStrs;
    }


    /**
     * Handles a scanned code in add or remove mode. It first tries the code as a box number; if no
     * box row matches, it treats the code as a delivery bill number. Box scans update boxNosList,
     * boxBillNoList, bdList and billDeliverDtlList here. addHandoverDetail or reduceHandoverDetail
     * then finish the counts, details and history. Returns true when the scan was applied.
     * Refusals show a toast and return false, and a database error also returns false.
     */
    private boolean parseBarcode(String barcodeStr) {
        try {
            //箱单码扫描操作
            BillDeliveryWaitList billDeliveryWaitList = null;
            BillDeliveryDtl billDeliveryDtl = null;
            // The select list reads "handoverFlag goodsNum", which makes goodsNum an alias of
            // handoverFlag, so column 3 holds the flag. With sum() and no GROUP BY the query
            // yields one row. When no box matches, the sum is NULL and the row is skipped below.
            // That leaves billDeliveryDtl null and sends the code down the bill-number path.
            String sqlString = "SELECT billNo,boxNo,sum(sendOutQty),handoverFlag "
                    + "goodsNum"
                    + " FROM"
                    + " billdelivery_wait_detail WHERE boxNo=?";
            GenericRawResults<String[]> rawResults = bdlDtlDao
                    .queryRaw(sqlString, barcodeStr);
            // Reset so that a scan which is not a box never carries the previous box's quantity.
            boxGoodsNum = 0;
            List<String[]> results = rawResults.getResults();
            if (results != null) {
                for (String[] resultArray : results) {
                    // String.valueOf turns a null column into "null", so both forms of a missing
                    // sum are caught. Only the last row read is kept, but without grouping there
                    // is just one.
                    if (String.valueOf(resultArray[2]).equals("null") || TextUtils.isEmpty(resultArray[2])) continue;

                    billDeliveryDtl = new BillDeliveryDtl();
                    billDeliveryDtl.setBillNo(resultArray[0]);
                    billDeliveryDtl.setBoxNo(resultArray[1]);
                    billDeliveryDtl.setSendOutQty(Integer.valueOf(resultArray[2]));
                    billDeliveryDtl.setHandoverFlag(Integer.valueOf(resultArray[3]));
                }
            }
            if (billDeliveryDtl != null) {
                // A box whose handoverFlag is 2 is refused, and so is a box whose bill is not
                // among the delivery bills.
                if (billDeliveryDtl.getHandoverFlag() == 2) {
                    ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.BoxNotRepeatHandover), barcodeStr));
                    return false;
                }
                billDeliveryWaitList = billDeliveryDao.getDeliveryBillByNo(billDeliveryDtl.getBillNo());
                if (billDeliveryWaitList == null) {
                    ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.BoxNot), barcodeStr));
                    return false;
                }
                // Box path, four cases. A new box in add mode is recorded. If its bill is already
                // in bdList, the bill's box count rises by one and isBoxNoExist becomes false;
                // otherwise the bill enters bdList with one box. A new box in remove mode is
                // refused. A known box in add mode is refused; in remove mode its rows leave
                // billDeliverDtlList here and reduceHandoverDetail does the rest. An empty
                // boxNosList means no box is known yet, so only add mode goes on.
                if (boxNosList.size() != 0) {
                    if (!boxNosList.contains(barcodeStr)) {
                        if (!isPositive) {
                            ToastUtil.toasts(getApplicationContext(),
                                    getString(R.string.NoDeleteBox));
                            return false;
                        }
                        boxNosList.add(barcodeStr);
                        boxBillNoList.add(billDeliveryWaitList.getBillNo());
                        isBoxNoExist = true;
                        if (bdList.size() != 0) {
                            for (int i = 0; i < bdList.size(); i++) {
                                if (bdList.get(i).getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                    // Both the fresh object from the database and the bdList entry
                                    // get the new count, since later code reads either one.
                                    billDeliveryWaitList.setBoxNums(bdList.get(i)
                                            .getBoxNums() + 1);
                                    bdList.get(i).setBoxNums(bdList.get(i)
                                            .getBoxNums() + 1);
                                    isBoxNoExist = false;
                                }
                            }
                        }
                        if (isBoxNoExist) {
                            billDeliveryWaitList.setBoxNums(1);
                            bdList.add(billDeliveryWaitList);
                        }
                        // This box's quantity, which addBillGoods adds to goodsNum or
                        // reduceHandoverDetail takes off it.
                        boxGoodsNum = billDeliveryDtl.getSendOutQty();
                        isBoxHandover = true;
                        billDeliverDtlList.add(billDeliveryDtl);
                    } else {
                        if (isPositive) {
                            ToastUtil.toasts(getApplicationContext(),
                                    getString(R.string.BoxDataAdd));
                            return false;
                        } else {
                            isBoxHandover = true;
                            boxGoodsNum = billDeliveryDtl.getSendOutQty();
                            for (int i = 0; i < billDeliverDtlList.size(); i++) {
                                if (billDeliverDtlList.get(i).getBoxNo().equals(barcodeStr)) {
                                    billDeliverDtlList.remove(i);
                                }
                            }
                        }
                    }
                } else {
                    isBoxNoExist = true;
                    if (!isPositive) {
                        ToastUtil.toasts(getApplicationContext(),
                                getString(R.string.NoDeleteBox));
                        return false;
                    }
                    boxNosList.add(barcodeStr);
                    boxBillNoList.add(billDeliveryWaitList.getBillNo());
                    boxGoodsNum = billDeliveryDtl.getSendOutQty();
                    isBoxHandover = true;
                    billDeliveryWaitList.setBoxNums(1);
                    bdList.add(billDeliveryWaitList);
                    billDeliverDtlList.add(billDeliveryDtl);
                }
            } else {
                // No box matched, so the code is looked up as a bill number for bill handover.
                isBoxHandover = false;
                isBoxNoExist = true;
                billDeliveryWaitList = billDeliveryDao
                        .getDeliveryBillByNo(barcodeStr);
            }
            if (billDeliveryWaitList != null) {
                // A bill already handed over is refused. In box mode, the box, its row and the
                // bill object are removed from the lists filled above.
                if (billDeliveryWaitList.isHandover()) {
                    ToastUtil.toasts(getApplicationContext(),
                            getString(R.string.TakeBillAlreadyHandover));
                    if (isBoxHandover) {
                        bdList.remove(billDeliveryWaitList);
                        billDeliverDtlList.remove(billDeliveryDtl);
                        boxNosList.remove(barcodeStr);
                    }
                    return false;
                }
                // isPositive picks add or remove; both receive the bill and the scanned code.
                return isPositive ? addHandoverDetail(
                        billDeliveryWaitList, barcodeStr)
                        : reduceHandoverDetail(
                        billDeliveryWaitList, barcodeStr);
            } else {
                ToastUtil.toasts(getApplicationContext(),
                        getString(R.string.NotTakeBill));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds a bill to the handover, for a bill-number scan, a box scan after parseBarcode has
     * recorded the box, or a bill from the picker (barcodeStr null). The box counter always rises
     * by one first. The bill's expected goods come from its flagged box rows. Box mode then goes
     * straight to addBillGoods. Bill mode also records the bill's box rows and bdList entry or,
     * for a bill already in details, raises its addCount. Returns false for a null or handed-over
     * bill, or on a number or database error.
     */
    private boolean addHandoverDetail(
            BillDeliveryWaitList billDeliveryWaitList, String barcodeStr) {
        // Cleared on each call so that a flag from an earlier repeat does not carry over to this
        // bill.
        isDocMoreAdd = false;
        if (billDeliveryWaitList == null) {
            return false;
        } else if (billDeliveryWaitList.isHandover()) {
            ToastUtil.toasts(getApplicationContext(),
                    getString(R.string.TakeBillAlreadyHandover));
            return false;
        }
        try {
            addBox();
            // One row per box of the bill, counting only rows with handoverFlag 1. Column 2 is the
            // summed sendOutQty and column 3 is stockInQty.
            String sqlString = "SELECT billNo,boxNo,sum(sendOutQty),stockInQty"
                    + " FROM"
                    + " billdelivery_wait_detail "
                    + " WHERE billNo = ?"
                    + " and  handoverFlag =1" + " GROUP BY boxNo";
            GenericRawResults<String[]> rawResults = bdlDtlDao
                    .queryRaw(sqlString, billDeliveryWaitList.getBillNo());
            List<String[]> results = rawResults.getResults();
            int docGoodsNum = 0;
            if (results != null) {
                for (String[] resultArray : results) {
                    if (String.valueOf(resultArray[2]).equals("null") || TextUtils.isEmpty(resultArray[2])) continue;

                    // Bills with status 9 count stockInQty, and other bills count the summed
                    // sendOutQty. Boxes of 3 and 4 on a bill with another status give docGoodsNum
                    // 7, which becomes the bill's boxGoodNums.
                    if (billDeliveryWaitList.getStatus().intValue() == 9) {
                        docGoodsNum += Integer.valueOf(resultArray[3]).intValue();
                    } else {
                        docGoodsNum += Integer.valueOf(resultArray[2]).intValue();
                    }
                }
            }
            billDeliveryWaitList.setBoxGoodNums(docGoodsNum);
            // For box scans, parseBarcode has already updated bdList, billDeliverDtlList and the
            // box lists, so only the detail and counters remain.
            if (isBoxHandover) {
                return addBillGoods(billDeliveryWaitList, barcodeStr);
            } else {
                // First bill of the handover. Its flagged box rows go to billDeliverDtlList and
                // the bill enters bdList with a box count of 1, then addBillGoods adds the detail.
                if (details.size() == 0) {
                    if (results != null) {
                        for (String[] resultArray : results) {
                            if (String.valueOf(resultArray[2]).equals("null") || TextUtils.isEmpty(resultArray[2]))
                                continue;

                            BillDeliveryDtl billDeliveryDtl = new BillDeliveryDtl();
                            billDeliveryDtl.setBillNo(resultArray[0]);
                            billDeliveryDtl.setBoxNo(resultArray[1]);
                            billDeliveryDtl.setSendOutQty(Integer.valueOf(resultArray[2]));
                            billDeliverDtlList.add(billDeliveryDtl);
                        }
                    }
                    billDeliveryWaitList.setBoxNums(1);
                    bdList.add(billDeliveryWaitList);
                    return addBillGoods(billDeliveryWaitList, barcodeStr);
                } else {
                    // A bill already in details has been scanned again. addCount counts the scans,
                    // so reduceHandoverDetail needs that many removals before it drops the detail.
                    for (int i = 0; i < details.size(); i++) {
                        if (details.get(i).getRefBillNo().equals(
                                billDeliveryWaitList.getBillNo())) {
                            details.get(i).setAddCount(
                                    details.get(i).getAddCount() + 1);
                            Logger.i(TAG, details.get(i).getAddCount() + "");
                            isDocMoreAdd = true;
                        }
                    }
                    // A bill not yet in details is handled like the first-bill case above.
                    if (!isDocMoreAdd) {
                        if (results != null) {
                            for (String[] resultArray : results) {
                                if (String.valueOf(resultArray[2]).equals("null") || TextUtils.isEmpty(resultArray[2]))
                                    continue;

                                BillDeliveryDtl billDeliveryDtl = new BillDeliveryDtl();
                                billDeliveryDtl.setBillNo(resultArray[0]);
                                billDeliveryDtl.setBoxNo(resultArray[1]);
                                billDeliveryDtl.setSendOutQty(Integer.valueOf(resultArray[2]));
                                billDeliverDtlList.add(billDeliveryDtl);
                            }
                        }
                        billDeliveryWaitList.setBoxNums(1);
                        bdList.add(billDeliveryWaitList);
                    } else {
                        // Repeat bill: its bdList entry gets one more box, so 1 becomes 2, and the
                        // call returns here without addBillGoods. The goods counter stays as it
                        // was.
                        if (bdList.size() > 0) {
                            for (int i = 0; i < bdList.size(); i++) {
                                if (bdList.get(i).getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                    billDeliveryWaitList.setBoxNums(bdList.get(i)
                                            .getBoxNums() + 1);
                                    bdList.get(i).setBoxNums(bdList.get(i)
                                            .getBoxNums() + 1);
                                }
                            }
                            return true;
                        } else {
                            return addBillGoods(billDeliveryWaitList, barcodeStr);
                        }
                    }
                    return addBillGoods(billDeliveryWaitList, barcodeStr);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes one box or one bill scan. Box mode lowers the box counter and lowers goods by that
     * box's quantity. It updates the bill's bdList entry, box rows, detail box strings and
     * history, and drops the bill's detail once no box is left. Bill mode lowers addCount; at the
     * last scan it removes the bill's detail, goods, expected goods, rows and history. Returns
     * true when a match was found and removed.
     */
    private boolean reduceHandoverDetail(
            BillDeliveryWaitList billDeliveryWaitList, String barcodeStr) {
        if (billDeliveryWaitList != null) {
            if (isBoxHandover) {
                // Box mode needs at least one recorded box. The scanned box and one occurrence of
                // its bill number are dropped.
                if (boxNosList.size() > 0) {
                    boxNosList.remove(barcodeStr);
                    boxBillNoList.remove(billDeliveryWaitList.getBillNo());
                } else {
                    ToastUtil.toastL(getApplicationContext(),
                            getString(R.string.NoDeleteBox));
                    return false;
                }
                reduceBox();
                // Goods fall by the box quantity set in parseBarcode and are kept at 0 or above,
                // like every counter this method lowers.
                goodsNum -= boxGoodsNum;
                goodsNum = goodsNum > 0 ? goodsNum : 0;
                goodsNumText.setText(goodsNum + "");
                goodsTotalText.setText(goodsNum + "");
                if (bdList.size() > 0) {
                    for (int i = 0; i < bdList.size(); i++) {
                        if (bdList.get(i).getBillNo()
                                .equals(billDeliveryWaitList.getBillNo())) {
                            // The bill's box count drops by one and never goes below 0. At zero,
                            // the bill leaves bdList and its boxGoodNums comes off
                            // shouldGoodsNum.
                            billDeliveryWaitList.setBoxNums(bdList.get(i).getBoxNums()
                                    - 1 > 0 ? bdList.get(i)
                                    .getBoxNums() - 1 : 0);
                            if (bdList.get(i).getBoxNums() - 1 > 0) {
                                bdList.get(i).setBoxNums(
                                        bdList.get(i).getBoxNums() - 1);
                            } else {
                                shouldGoodsNum -= bdList.get(i).getBoxGoodNums();
                                shouldGoodsNum = shouldGoodsNum > 0 ? shouldGoodsNum
                                        : 0;
                                bdList.remove(i);
                            }

                        }
                    }

                    for (int j = 0; j < billDeliverDtlList.size(); j++) {
                        if (barcodeStr.equals(billDeliverDtlList.get(j).getBoxNo())) {
                            billDeliverDtlList.remove(j);
                        }
                    }

                    // Takes the box out of each detail's box list, so "X0,X1,X2" becomes "X0,X2".
                    // A list of a single box has no comma and is left as it is.
                    for (int k = 0; k < details.size(); k++) {
                        String boxNo = details.get(k).getBoxNoStr();
                        if (boxNo != null && boxNo.contains(",")) {
                            details.get(k).setBoxNoStr(removeBoxNo(boxNo, barcodeStr));
                        }
                    }

                    // Finds the history row for the bill in bill view, or for the box in box view.
                    // In bill view the bill's row is redrawn with its new count while boxes
                    // remain; otherwise its detail goes. In box view the box row goes, and the
                    // detail goes at zero boxes. Once the history is empty, bdList and
                    // billDeliverDtlList are cleared too.
                    for (int i = 0; i < historyLayout.getChildCount(); i++) {
                        if (historyLayout.getChildAt(i).getTag() != null) {
                            if (isDocSwitchBox) {
                                if (billDeliveryWaitList
                                        .getBillNo()
                                        .equals(((BillDeliveryWaitList) historyLayout.getChildAt(i).getTag())
                                                .getBillNo())) {
                                    historyLayout.removeViewAt(i);
                                    if (billDeliveryWaitList.getBoxNums() > 0) {
                                        refreshLinerLayout(billDeliveryWaitList);
                                    } else {
                                        for (int j = 0; j < details.size(); j++) {
                                            if (details.get(j).getRefBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                                details.remove(j);
                                            }
                                        }
                                    }
                                    if (historyLayout.getChildCount() == 0) {
                                        if (bdList.size() > 0) {
                                            bdList.clear();
                                        }
                                        if (billDeliverDtlList.size() > 0) {
                                            billDeliverDtlList.clear();
                                        }
                                    }
                                    return true;
                                }
                            } else {
                                if (barcodeStr
                                        .equals(((BillDeliveryDtl) historyLayout.getChildAt(i).getTag())
                                                .getBoxNo())) {
                                    historyLayout.removeViewAt(i);
                                    if (billDeliveryWaitList.getBoxNums() == 0) {
                                        for (int j = 0; j < details.size(); j++) {
                                            if (details.get(j).getRefBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                                details.remove(j);
                                            }
                                        }
                                    }
                                    if (historyLayout.getChildCount() == 0) {
                                        if (bdList.size() > 0) {
                                            bdList.clear();
                                        }
                                        if (billDeliverDtlList.size() > 0) {
                                            billDeliverDtlList.clear();
                                        }
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.toastL(getApplicationContext(),
                            getString(R.string.NoDeleteBoxBill));
                }
            } else {
                // Bill mode. Each bill-number scan added one box to the counter, so each removal
                // takes one off, whichever branch follows.
                if (details.size() > 0) {
                    for (int i = 0; i < details.size(); i++) {
                        if (details.get(i).getRefBillNo().equals(billDeliveryWaitList.getBillNo())) {
                            reduceBox();
                            // Last scan of the bill: goods and expected goods fall by the bill's
                            // boxGoodNums, clamped at 0. Its detail, bdList entry, box rows and
                            // history rows are removed. With addCount 2, the first removal only
                            // sets it to 1 and the second does all this.
                            if (details.get(i).getAddCount() <= 1) {
                                for (int j = 0; j < bdList.size(); j++) {
                                    if (billDeliveryWaitList.getBillNo().equals(bdList.get(j).getBillNo())) {
                                        goodsNum -= bdList.get(j).getBoxGoodNums();
                                        goodsNum = goodsNum > 0 ? goodsNum : 0;
                                        shouldGoodsNum -= bdList.get(j).getBoxGoodNums();
                                        shouldGoodsNum = shouldGoodsNum > 0 ? shouldGoodsNum : 0;
                                    }
                                }
                                goodsNumText.setText(goodsNum + "");
                                goodsTotalText.setText(goodsNum + "");
                                details.remove(i);
                                for (int j = 0; j < bdList.size(); j++) {
                                    if (bdList.get(j).getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                        bdList.remove(j);
                                    }
                                }
                                // In box view, each of the bill's box rows is removed together
                                // with its history rows. In bill view, the rows go and then the
                                // single bill row is removed.
                                Iterator<BillDeliveryDtl> billDeDtlIter = billDeliverDtlList.iterator();
                                if (!isDocSwitchBox) {
                                    while (billDeDtlIter.hasNext()) {
                                        BillDeliveryDtl bdtl = billDeDtlIter.next();
                                        if (bdtl.getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                            for (int k = 0; k < historyLayout.getChildCount(); k++) {
                                                if (historyLayout.getChildAt(k).getTag() != null) {
                                                    if (bdtl.getBillNo().equals(((BillDeliveryDtl) historyLayout.getChildAt(k).getTag()).getBillNo())) {
                                                        historyLayout.removeViewAt(k);
                                                    }
                                                }
                                            }
                                            billDeDtlIter.remove();
                                        }
                                    }
                                } else {
                                    while (billDeDtlIter.hasNext()) {
                                        BillDeliveryDtl bdtl = billDeDtlIter.next();
                                        if (bdtl.getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                                            billDeDtlIter.remove();
                                        }
                                    }
                                    for (int k = 0; k < historyLayout.getChildCount(); k++) {
                                        if (historyLayout.getChildAt(k).getTag() != null) {
                                            if (billDeliveryWaitList.getBillNo().equals(((BillDeliveryWaitList) historyLayout.getChildAt(k).getTag()).getBillNo())) {
                                                historyLayout.removeViewAt(k);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                details.get(i).setAddCount(
                                        details.get(i).getAddCount() - 1);
                            }
                            return true;
                        } else if (i == details.size() - 1) {
                            ToastUtil.toasts(getApplicationContext(),
                                    getString(R.string.NoAddBillNoRemove));
                        }
                    }
                } else {
                    ToastUtil.toastL(getApplicationContext(),
                            getString(R.string.NoDeleteBill));
                }
            }
        }
        return false;
    }

    /**
     * Turns each staged QR bill into a handover detail with addCount 1, with both quantities set
     * to the bill's sendOutTotalQty. It adds the expected goods of new bills, removes the old
     * history rows of repeat bills and draws each bill. qrParseBarcode has already raised the
     * counters, so this only shows them. The staging list is cleared at the end, ready for the
     * next code.
     */
    private void addQrBillGoods(List<BillDeliveryWaitList> billDeliveryWaitLists) {
        for (int i = 0; i < billDeliveryWaitLists.size(); i++) {
            BillDeliveryWaitList billDeliveryWaitList = billDeliveryWaitLists.get(i);
            BillHandOverDtlParamsDto handoverDetail = new BillHandOverDtlParamsDto();
            handoverDetail.setRefBillNo(billDeliveryWaitList.getBillNo());
            handoverDetail.setRefBillType(billDeliveryWaitList.getBillType());
            handoverDetail.setActualQty(billDeliveryWaitList
                    .getSendOutTotalQty());
            handoverDetail
                    .setHandOverQty(billDeliveryWaitList.getSendOutTotalQty());
            handoverDetail.setAddCount(1);
            handoverDetail.setShopName(billDeliveryWaitList
                    .getStoreNameFrom());
            handoverDetail.setStoreName(billDeliveryWaitList
                    .getStoreNameFrom());
            // Outside box-mode shops the detail gets bizType 1. In a box-mode shop, a bill read
            // with box flag 1 gets bizType 2 and the comma list of its boxes; other bills get
            // bizType 1.
            if (!BoxNoUtil.isBoxModeShop(this)) {
                handoverDetail.setBizType(1);
            } else if (billDeliveryWaitList.getHandoverType() == 1) {
                handoverDetail.setBoxNoStr(billDeliveryWaitList
                        .getBarcodeBoxStr());
                handoverDetail.setBizType(2);

            } else {
                handoverDetail.setBizType(1);
            }

            details.add(handoverDetail);


            // Repeat bills already added their expected goods when first seen, so adding them
            // again would count them twice.
            if (!billDeliveryWaitList.isMoreHandOver()) {
                shouldGoodsNum += billDeliveryWaitList.getBoxGoodNums();
            }

            if (billDeliveryWaitList.isMoreHandOver()) {  //如果交接单的指占件数（部分交接）
                if (isDocSwitchBox) {   //如果是交接单模式，则删除界面上的对应交接单； 否则当前处于箱单对应模式
                    for (int k = 0; k < historyLayout.getChildCount(); k++) {
                        if (historyLayout.getChildAt(k).getTag() != null) {
                            if (billDeliveryWaitList.getBillNo().equals(((BillDeliveryWaitList) historyLayout.getChildAt(k).getTag()).getBillNo())) {
                                historyLayout.removeViewAt(k);
                            }
                        }
                    }
                } else {
                    // In box view, every history row showing a box of this bill is removed.
                    // refreshLinerLayout below redraws them from billDeliverDtlList, which now
                    // also holds the new boxes.
                    Iterator<BillDeliveryDtl> billDeDtlIter = billDeliverDtlList.iterator();
                    while (billDeDtlIter.hasNext()) {
                        BillDeliveryDtl bdtl = billDeDtlIter.next();
                        if (bdtl.getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                            for (int k = 0; k < historyLayout.getChildCount(); k++) {
                                if (historyLayout.getChildAt(k).getTag() != null) {
                                    if (bdtl.getBoxNo().equals(((BillDeliveryDtl) historyLayout.getChildAt(k).getTag()).getBoxNo())) {
                                        historyLayout.removeViewAt(k);
                                    }
                                }
                            }
                        }
                    }
                }
            }


            refreshLinerLayout(billDeliveryWaitList);
        }
        boxNumText.setText(boxNum + "");
        boxTotalText.setText(boxNum + "");
        goodsNumText.setText(goodsNum + "");
        goodsTotalText.setText(goodsNum + "");
        // Clears the list passed in, which the QR listeners pass as the staging field itself.
        billDeliveryWaitLists.clear();
    }


    /**
     * Finishes a scan in one of three ways and always returns true. A box of a bill already in the
     * handover (isBoxNoExist false) extends that bill's detail box list and goods and redraws the
     * bill. A new bill, which is not a repeat number scan, gets a new detail and raises goods and
     * expected goods. A repeat number scan only redraws the bill.
     */
    private boolean addBillGoods(
            BillDeliveryWaitList billDeliveryWaitList, String barcodeStr) {
        if (!isBoxNoExist) {
            for (int i = 0; i < details.size(); i++) {
                if (details.get(i).getRefBillNo()
                        .equals(billDeliveryWaitList.getBillNo()) && isBoxHandover) {
                    // Box mode only: the box joins the comma list, so "X1" becomes "X1,X2".
                    details.get(i).setBoxNoStr(
                            details.get(i).getBoxNoStr() + "," + barcodeStr);
                }
            }
            // 删除原有界面重新刷新
            if (isDocSwitchBox) {
                for (int i = 0; i < historyLayout.getChildCount(); i++) {
                    if (historyLayout.getChildAt(i).getTag() != null) {
                        if (billDeliveryWaitList.getBillNo().equals(
                                ((BillDeliveryWaitList) historyLayout.getChildAt(i).getTag()).getBillNo())) {
                            historyLayout.removeViewAt(i);
                        }
                    }
                }
            } else {
                // 删除原有界面重新刷新
                Iterator<BillDeliveryDtl> billDeDtlIter = billDeliverDtlList.iterator();
                while (billDeDtlIter.hasNext()) {
                    BillDeliveryDtl bdtl = billDeDtlIter.next();
                    if (bdtl.getBillNo().equals(billDeliveryWaitList.getBillNo())) {
                        for (int k = 0; k < historyLayout.getChildCount(); k++) {
                            if (historyLayout.getChildAt(k).getTag() != null) {
                                if (bdtl.getBoxNo().equals(((BillDeliveryDtl) historyLayout.getChildAt(k).getTag()).getBoxNo())) {
                                    historyLayout.removeViewAt(k);
                                }
                            }
                        }
                    }
                }
            }
            // Only the new box's quantity is added; the bill's expected goods were counted when
            // the bill first came in.
            goodsNum += boxGoodsNum;
            goodsNumText.setText(goodsNum + "");
            goodsTotalText.setText(goodsNum + "");
            refreshLinerLayout(billDeliveryWaitList);
        } else if (!isDocMoreAdd) {
            BillHandOverDtlParamsDto handoverDetail = new BillHandOverDtlParamsDto();
            handoverDetail.setRefBillNo(billDeliveryWaitList.getBillNo());
            handoverDetail.setRefBillType(billDeliveryWaitList.getBillType());
            handoverDetail.setActualQty(billDeliveryWaitList
                    .getSendOutTotalQty());
            handoverDetail
                    .setHandOverQty(billDeliveryWaitList.getSendOutTotalQty());
            handoverDetail.setAddCount(1);
            handoverDetail.setShopName(billDeliveryWaitList
                    .getStoreNameFrom());
            handoverDetail.setStoreName(billDeliveryWaitList
                    .getStoreNameFrom());
            // Same bizType rule as addQrBillGoods, with the single scanned box as the box list in
            // box mode.
            if (!BoxNoUtil.isBoxModeShop(this)) {
                handoverDetail.setBizType(1);
            } else if (isBoxHandover) {
                handoverDetail.setBoxNoStr(barcodeStr);
                handoverDetail.setBizType(2);

            } else {
                handoverDetail.setBizType(1);
            }
            details.add(handoverDetail);

            // Box mode counts only the scanned box's quantity as handed over, and bill mode counts
            // the bill's whole flagged quantity. Both add the bill's full expected quantity to
            // shouldGoodsNum. A first box of 3 from a 7-piece bill adds 3 goods and 7 expected.
            if (isBoxHandover) {
                goodsNum += boxGoodsNum;
            } else {
                goodsNum += billDeliveryWaitList.getBoxGoodNums();
            }
            shouldGoodsNum += billDeliveryWaitList.getBoxGoodNums();

            goodsNumText.setText(goodsNum + "");
            goodsTotalText.setText(goodsNum + "");
            refreshLinerLayout(billDeliveryWaitList);
        } else {
            // Repeat bill-number scan: in bill view the bill's old row is removed before it is
            // drawn again.
            if (isDocSwitchBox) {
                for (int i = 0; i < historyLayout.getChildCount(); i++) {
                    if (historyLayout.getChildAt(i).getTag() != null) {
                        if (billDeliveryWaitList.getBillNo().equals(
                                ((BillDeliveryWaitList) historyLayout.getChildAt(i).getTag()).getBillNo())) {
                            historyLayout.removeViewAt(i);
                        }
                    }
                }
            }
            refreshLinerLayout(billDeliveryWaitList);
        }
        return true;
    }

    /**
     * Adds the history rows for one bill at the top of historyLayout. Bill view adds one row,
     * "billNo;store" with the box count, tagged with the bill and opening it on click. Box view
     * adds one row for each of the bill's box rows in billDeliverDtlList, "boxNo;store" with the
     * box quantity, tagged with the row and with no click action. Callers remove old rows first
     * where a bill is redrawn.
     */
    private void refreshLinerLayout(BillDeliveryWaitList billDeliveryWaitList) {
        // 刷新布局
        if (isDocSwitchBox) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            LayoutParams textviewParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, 1f);
            LayoutParams textviewParams2 = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, 8f);
            TextView textView = new TextView(this);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);
            textView.getPaint().setFlags(
                    Paint.UNDERLINE_TEXT_FLAG);
            textView.setLayoutParams(textviewParams);
            textView.setPadding(5, 12, 0, 12);
            if (billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP ||
                    billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP_AREA){
                textView.setText(billDeliveryWaitList.getBillNo() + ";"
                        +billDeliveryWaitList.getStoreNameFrom());
            } else {
                textView.setText(billDeliveryWaitList.getBillNo() + ";"
                        +billDeliveryWaitList.getStoreNameFrom());
            }
            linearLayout.getLayoutParams();
            TextView textView2 = new TextView(this);
            textView2.setText("" + billDeliveryWaitList.getBoxNums());
            textView2.setTextColor(Color.BLUE);
            textView2.setPadding(5, 12, 2, 12);
            textView2.setLayoutParams(textviewParams2);
            linearLayout.setOnClickListener(textClickListener);
            linearLayout.addView(textView);
            linearLayout.addView(textView2);
            linearLayout.setTag(billDeliveryWaitList);
            historyLayout.addView(linearLayout, 0);

        } else {
            for (BillDeliveryDtl billDeliverDtl : billDeliverDtlList) {
                if (billDeliveryWaitList.getBillNo().equals(billDeliverDtl.getBillNo())) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    LayoutParams textviewParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 1f);
                    LayoutParams textviewParams2 = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 8f);
                    TextView textView = new TextView(this);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setSingleLine(true);
                    textView.getPaint().setFlags(
                            Paint.UNDERLINE_TEXT_FLAG);
                    textView.setLayoutParams(textviewParams);
                    textView.setPadding(5, 12, 0, 12);
                    // For shop-to-shop bills, a box number that is empty or the text "null" is
                    // shown as just ";store".
                    if (billDeliveryWaitList.getBillType() != BillType.SHOP_2_SHOP &&
                            billDeliveryWaitList.getBillType() != BillType.SHOP_2_SHOP_AREA){
                        textView.setText(billDeliverDtl.getBoxNo() + ";"
                                +billDeliveryWaitList.getStoreNameFrom());
                    }else
                    if(!billDeliverDtl.getBoxNo().equals("null") && !TextUtils.isEmpty(billDeliverDtl.getBoxNo())) {
                        textView.setText(billDeliverDtl.getBoxNo() + ";"
                                +billDeliveryWaitList.getStoreNameFrom());
                    } else {
                        textView.setText(";"
                                +billDeliveryWaitList.getStoreNameFrom());
                    }
                    linearLayout.getLayoutParams();
                    TextView textView2 = new TextView(this);
                    textView2.setText("" + billDeliverDtl.getSendOutQty());
                    textView2.setTextColor(Color.BLUE);
                    textView2.setPadding(5, 12, 2, 12);
                    textView2.setLayoutParams(textviewParams2);
                    linearLayout.addView(textView);
                    linearLayout.addView(textView2);
                    linearLayout.setTag(billDeliverDtl);
                    historyLayout.addView(linearLayout, 0);

                }
            }
        }
    }

    /**
     * Both counter views show the same value. Number scans, box scans, picked bills and the box
     * plus button raise it here; QR codes add their box count directly.
     */
    private void addBox() {
        boxNum++;
        boxNumText.setText(boxNum + "");
        boxTotalText.setText(boxNum + "");
    }

    /**
     * Stops at 0, so extra removals leave the count at 0.
     */
    private void reduceBox() {
        if (boxNum > 0) {
            boxNum--;
            boxNumText.setText(boxNum + "");
            boxTotalText.setText(boxNum + "");
        }
    }

    /**
     * Returns the comma list without any entry equal to boxNo.
     */
    private String removeBoxNo(String boxNoStr, String boxNo) {
        StringBuilder sb = new StringBuilder();
        // Removing "X1" from "X0,X1,X2" gives "X0,X2"; removing the only entry gives an empty
        // string.
        for (String s : boxNoStr.split(",")) {
            if (!s.equals(boxNo)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Text box entry: the text is trimmed and empty input is ignored. It calls parseBarcode
     * without the confirm-dialog check or the scanner's sounds.
     */
    private BarcodeEditText.BarcodeEditActionListner onEditorActionListener = new BarcodeEditText.BarcodeEditActionListner() {
        @Override
        public void result() {
            String barcode = barcodeEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(barcode)) {
                parseBarcode(barcode);
            }
        }

    };

    /**
     * Click handler for this screen. The box and goods buttons change the counters by hand, and
     * those counters are what saveHandover sends as handed-over boxes and goods. The add button
     * opens the bill picker with request code 10 and the current box bills; its result arrives in
     * onActivityResult.
     */
    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.positiveBtn:
            case R.id.negativeImgBtn:
                setButton(v);
                break;
            case R.id.box_plus_btn:
                addBox();
                break;
            case R.id.box_minus_btn:
                reduceBox();
                break;
            case R.id.goods_plus_btn:
                goodsNum += 1;
                goodsNumText.setText(goodsNum + "");
                goodsTotalText.setText(goodsNum + "");
                break;
            // Goods minus stops at 0, like the box minus.
            case R.id.goods_minus_btn:
                if (goodsNum > 0) {
                    goodsNum -= 1;
                    goodsNumText.setText(goodsNum + "");
                    goodsTotalText.setText(goodsNum + "");
                }
                break;
            case R.id.confirmBtn:
                showConfirmDialog();
                break;
            // Toggles the history between bill view and box view.
            case R.id.boxNoBtn:
                if (isDocSwitchBox) {
                    docSwitchBox();
                } else {
                    boxSwitchDoc();
                }
                break;
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                Intent intent = new Intent(getApplicationContext(), HandoverAddDeliveryBillActivity.class);
                intent.putStringArrayListExtra("boxBillNoList", (ArrayList<String>) boxBillNoList);
                startActivityForResult(intent, 10);
                break;
            case R.id.title_btn_right_qrsweep:
                Intent qrIntent = new Intent(getApplicationContext(), CaptureActivity.class);
                // Opens the capture screen with flag 4.
                qrIntent.putExtra("flag", 4);
                startActivity(qrIntent);
                break;
        }

    }

    /**
     * Switches to bill view and rebuilds it from bdList, one row per bill, drawn as
     * refreshLinerLayout draws it. Each row goes in at index 0, so the last bill in bdList ends up
     * on top.
     */
    private void boxSwitchDoc() {
        isDocSwitchBox = true;
        if (historyLayout != null) {
            historyLayout.removeAllViews();
        }
        boxAndDocSwitch.setBackgroundResource(R.drawable.icon_box);
        for (BillDeliveryWaitList billDeliveryWaitList : bdList) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            LayoutParams textviewParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, 1f);
            LayoutParams textviewParams2 = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, 8f);
            TextView textView = new TextView(this);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);
            textView.getPaint().setFlags(
                    Paint.UNDERLINE_TEXT_FLAG);
            textView.setLayoutParams(textviewParams);
            textView.setPadding(5, 12, 0, 12);
            if (billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP ||
                    billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP_AREA){
                textView.setText(billDeliveryWaitList.getBillNo() + ";"
                        +billDeliveryWaitList.getStoreNameFrom());

            } else {
                textView.setText(billDeliveryWaitList.getBillNo() + ";"
                        +billDeliveryWaitList.getStoreNameFrom());
            }
            linearLayout.getLayoutParams();
            TextView textView2 = new TextView(this);
            textView2.setText("" + billDeliveryWaitList.getBoxNums());
            textView2.setTextColor(Color.BLUE);
            textView2.setPadding(5, 12, 2, 12);
            textView2.setLayoutParams(textviewParams2);
            linearLayout.setOnClickListener(textClickListener);
            linearLayout.addView(textView);
            linearLayout.addView(textView2);
            linearLayout.setTag(billDeliveryWaitList);
            historyLayout.addView(linearLayout, 0);
        }
    }

    /**
     * Opens a listed bill. The tag is reloaded from the database by bill number so the next screen
     * gets current data, and a missing bill shows a toast. Status 1 or 2 opens
     * TakeDeliveryWaitActivity with the extra buttonvisible set. Status 9 opens
     * TakeDeliveryAlreadyActivity. Any other status does nothing.
     */
    private View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
    public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            BillDeliveryWaitList billDeliveryWaitList = (BillDeliveryWaitList) v.getTag();
            Intent intent = new Intent();
            Dao<BillDeliveryWaitList, String> bDao = DbManager.getInstance(getApplicationContext())
                    .getDao(BillDeliveryWaitList.class);
            try {
                billDeliveryWaitList = bDao.queryBuilder().where().eq("billNo", billDeliveryWaitList.getBillNo()).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (billDeliveryWaitList == null) {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.NotTakeBill));
                return;
            }

            if (billDeliveryWaitList.getStatus().intValue() == 1 || billDeliveryWaitList.getStatus().intValue() == 2) {

                intent.putExtra("billdeliverywaitlist", billDeliveryWaitList);
                intent.putExtra("buttonvisible", true);
                intent.setClass(HandoverDeliveryScanActivity.this, TakeDeliveryWaitActivity.class);
                startActivity(intent);

            } else if (billDeliveryWaitList.getStatus().intValue() == 9) {
                intent.putExtra("goodsinto", billDeliveryWaitList);
                intent.setClass(HandoverDeliveryScanActivity.this, TakeDeliveryAlreadyActivity.class);
                startActivity(intent);
            }
        }

    };

    /**
     * 切换箱单/单据显示模式
     */
    private ImageButton boxAndDocSwitch;

    /**
     * Switches to box view, which is refused while bdList is empty. Rebuilds the history with a
     * row for each box row in billDeliverDtlList whose bill is in bdList, following bdList order
     * with the newest on top.
     */
    private void docSwitchBox() {
        if (bdList.size() == 0) {
            ToastUtil.toasts(this, getString(R.string.Scan_BoxData));
            return;
        }
        isDocSwitchBox = false;
        boxAndDocSwitch.setBackgroundResource(R.drawable.icon_list2);
        if (historyLayout != null) {
            historyLayout.removeAllViews();
        }
        for (BillDeliveryWaitList billDeliveryWaitList : bdList) {
            for (BillDeliveryDtl billDeliverDtl : billDeliverDtlList) {
                if (billDeliveryWaitList.getBillNo().equals(billDeliverDtl.getBillNo())) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    LayoutParams textviewParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 1f);
                    LayoutParams textviewParams2 = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 8f);

                    TextView textView = new TextView(this);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setSingleLine(true);
                    textView.getPaint().setFlags(
                            Paint.UNDERLINE_TEXT_FLAG);
                    textView.setLayoutParams(textviewParams);
                    textView.setPadding(5, 12, 0, 12);
                    if (billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP ||
                            billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP_AREA){
                        textView.setText(billDeliverDtl.getBoxNo() + ";"
                                +billDeliveryWaitList.getStoreNameFrom());
                    } else {
                        textView.setText(billDeliverDtl.getBoxNo() + ";"
                                +billDeliveryWaitList.getStoreNameFrom());

                    }
                    linearLayout.getLayoutParams();
                    TextView textView2 = new TextView(this);
                    textView2.setText("" + billDeliverDtl.getSendOutQty());
                    textView2.setTextColor(Color.BLUE);
                    textView2.setPadding(5, 12, 2, 12);
                    textView2.setLayoutParams(textviewParams2);
                    linearLayout.addView(textView);
                    linearLayout.addView(textView2);
                    linearLayout.setTag(billDeliverDtl);
                    historyLayout.addView(linearLayout, 0);
                }
            }
        }
    }

    /**
     * Builds the handover bill from the counters and the stored shop and user settings, saves it
     * with its details through HandoverDao, then uploads it when the network is up. Offline, a
     * good local save counts as success and the screen closes. A failed local save dismisses the
     * progress dialog and shows a toast.
     */
    private void saveHandover(AuthorityDriver deliveryMan) {
        startProgressDialog();
        BillHandOverParamsDto bill = new BillHandOverParamsDto();
        // allQty is the expected goods from the bills, handOverQty the counted goods and
        // handOverBoxQty the counted boxes. The counted values may have been changed by hand.
        bill.setAllQty(shouldGoodsNum);
        bill.setBillNo(billNo);
        bill.setCreateTime(new Date(System.currentTimeMillis()));
        bill.setCreateUser(PreferenceUtils.getPrefString(getApplicationContext(),
                "assistant_name", ""));
        bill.setHandOverBoxQty(boxNum);
        // The handing-over user comes from deliveryMan, and then from a QR driver name when one
        // was read, which wins. showConfirmDialog passes null, so there only the QR driver
        // applies.
        if (deliveryMan != null) {
            bill.setHandOverOutUser(deliveryMan.getDriverName());
        }
        if (driverNo != null) {
            bill.setDriverNo(driverNo);
        }
        if (driverName != null) {
            bill.setHandOverOutUser(driverName);
        }

        bill.setHandOverInUser(PreferenceUtils.getPrefString(getApplicationContext(),
                "assistant_name", ""));
        bill.setHandOverQty(goodsNum);
        bill.setHandOverTime(new Date(System.currentTimeMillis()));
        bill.setHandOverType(BillHandOverParamsDto.TYPE_DELIVERY);
        bill.setShopName(PreferenceUtils.getPrefString(getApplicationContext(),
                "shopName", ""));
        bill.setShopNo(PreferenceUtils.getPrefString(getApplicationContext(),
                "shopNo", ""));
        bill.setStatus(0);
        bill.setStoreNo(PreferenceUtils.getPrefString(getApplicationContext(),
                "storeNo", ""));
        bill.setUpdateTime(new Date(System.currentTimeMillis()));
        bill.setUpdateUser(PreferenceUtils.getPrefString(getApplicationContext(),
                "assistant_name", ""));

        boolean result = HandoverDao.getInstance(getApplicationContext())
                .saveHandoverBillAndDetail(bill, details);

        if (result) {

            if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                SyncHandoverData syncHandoverData = new SyncHandoverData(
                        getApplicationContext(),
                        new SyncDataCallback() {
                            @Override
                            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                                // Success closes the screen. A failure whose key is empty or
                                // equals this bill's number shows the shared failure dialog, whose
                                // button closes the screen. Failures for other keys show nothing.
                                // The progress dialog is dismissed in every case.
                                if (isSuccess) {
                                    ToastUtil.toasts(getApplicationContext(),
                                            getString(R.string.receiptSuccess));
                                    finish();
                                } else if (TextUtils.isEmpty(key) || key.equals(bill.getBillNo())) {
                                    if (faildDialog == null) {
                                        faildDialog = AlertDialogUtil.createOneBtnDialog(
                                                HandoverDeliveryScanActivity.this,
                                                new AlertDialogUtil.OneBtnCallBack() {
                                                    @Override
                                                    public void ok() {
                                                        finish();
                                                    }
                                                },
                                                getString(R.string.uploadFail),
                                                desc,
                                                getString(R.string.sure)
                                        );
                                    }
                                    if (!faildDialog.isShowing()) {
                                        faildDialog.show();
                                    }
                                }
                                dismissProgressDialog();
                            }
                        });
                syncHandoverData.uploadData();
            } else {
                confirmSuccess();
            }

        } else {
            dismissProgressDialog();
            ToastUtil.toasts(getApplicationContext(),
                    getString(R.string.receiptFail));
        }
    }

    /**
     * Bills picked on the add screen return with result code 11 through FlashIntentUtils, not
     * through the Intent. Each is added as a bill-number scan, with isBoxHandover false,
     * isBoxNoExist true and a null code. So addHandoverDetail raises the box counter once per
     * bill.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 11) {
            @SuppressWarnings("unchecked")
            List<BillDeliveryWaitList> selectedBills = (List<BillDeliveryWaitList>) FlashIntentUtils
                    .getInstance().getExtra();
            Logger.i(TAG, "transferBean1.size()", selectedBills.size() + "");
            if (!ListUtils.isEmpty(selectedBills)) {
                isBoxHandover = false;
                isBoxNoExist = true;
                for (int i = 0; i < selectedBills.size(); i++) {
                    addHandoverDetail(selectedBills.get(i), null);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Local save kept while offline: closes the progress dialog, reports success and finishes.
     */
    private void confirmSuccess() {
        dismissProgressDialog();
        ToastUtil.toasts(getApplicationContext(),
                getString(R.string.receiptSuccess));
        finish();
    }

    /**
     * Confirm dialog, kept in a field so the scan listeners can ignore scans while it shows.
     */
    private AlertDialog dialog = null;

    /**
     * Confirming needs at least one detail. The message shows goodsNum and boxNum, cancel just
     * closes, and confirm calls saveHandover with no delivery man.
     */
    private void showConfirmDialog() {
        if (details != null && details.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.ConfirmHandover) + "?");
            builder.setMessage(String.format(
                    getString(R.string.ConfirmHandoverMessage), goodsNum,
                    boxNum));
            builder.setNegativeButton(getString(R.string.cannel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setPositiveButton(getString(R.string.Confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveHandover(null);
                        }
                    });
            dialog = builder.create();
            dialog.show();
        } else {
            ToastUtil.toasts(getApplicationContext(),
                    getString(R.string.NoChoiceHandoverBill));
        }
    }

    /**
     * Toggles add and remove mode: the button of the active mode is disabled and isPositive
     * follows it. A null view changes nothing.
     */
    private void setButton(View v) {
        if (v != null) {
            if (v.getId() == negativeButton.getId()) {
                negativeButton.setEnabled(false);
                positiveButton.setEnabled(true);
                isPositive = false;
            } else {
                negativeButton.setEnabled(true);
                positiveButton.setEnabled(false);
                isPositive = true;
            }
        }
    }

    /**
     * The helpers may be null when their construction failed in initData. The barcode helper
     * follows resume, pause and destroy; the QR helper follows resume and stop.
     */
    @Override
    protected void onResume() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        if (qrScanUtil != null) {
            qrScanUtil.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (qrScanUtil != null) {
            qrScanUtil.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

}
