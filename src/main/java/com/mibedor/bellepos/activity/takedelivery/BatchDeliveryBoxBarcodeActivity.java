/*
 * Runs batch receiving by box. A scanned box number selects its delivery bill and box, and then
 * scanned, typed or picked goods barcodes add to or subtract from the checked quantity of that
 * bill's detail lines in the current box. Input from the hardware scanner, the camera scanner and
 * the text field takes the same path: a box lookup, then either inputBillNo to take the box's bill
 * or updateDetail, which resolves the barcode to one SKU and hands it to
 * updateOrInsertbillDeliveryDetail. RFID reads come back from a separate screen and are replayed
 * in the background by MyTask through the parallel ByRfid methods, which skip the confirmation
 * dialogs and record each tag's import status. The bill header, its detail list, the current box
 * and the add/remove mode are fields shared by all these paths, and goods are refused until a bill
 * has replaced the default title text.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.util.ShopUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**批量按箱验货*/
public class BatchDeliveryBoxBarcodeActivity extends BaseActivity {


    /**
     * The title text doubles as the current bill number. It holds the default
     * R.string.borcode_takedelivery text until inputBillNo takes a bill, and updateDetail and
     * gotoAddGoodsActivity refuse goods while it still equals that default.
     */
    private TitleBarView mTitleBar;
    private ImageButton mPositiveBtn, mNegativeBtn, qrBtn;
    private Button mRealityBtn, billInputBtn, goodsInputBtn;
    private BarcodeEditText barcodeText;
    private RoundProgressBar2 mRoundProgressBar;

    private TextView boxNoTV, addressTv, barcodeTv, goodsnameTv, rfidBtn;


    private BarcodeScanCommon barcodeScanCommon;
    private QrScanUtil qrScanUtil;

    private CommonProDialog loadDBDialog;

    /**
     * Add/remove mode: true adds one checked unit per scan and false subtracts one. setButton
     * flips it, and toRFIDActivity sends its negation as the isDelete extra.
     */
    private boolean isPositive = true;
    /**
     * Only setButton writes it and only initView reads it, to choose which of the two input
     * buttons starts disabled; the scan paths in this class do not consult it.
     */
    private boolean isBill = true;//是否手动输入单号

    /**当前表体信息*/
    private List<BillDeliveryDtl> billDeliveryDtls;
    /**主体信息*/
    private BillDeliveryWaitList billDeliveryWaitList;

    /**dao*/
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    /**dao*/
    private BillDeliveryDtlDao billDeliveryDtlDao;
    /**发货单品牌集合**/
    private String brandNos;
    /**所有品牌*/
    private String brandStr;

    /**
     * Box that new detail lines receive and that existing lines must match, together with bill
     * number and SKU id. It stays empty until a box scan's bill is taken, and it is sent to the
     * RFID screen as the boxNo extra.
     */
    private String currentBox = "";//当前箱

    private String pendingBox = "";//scanned box, becomes current once its bill is taken

    private GoodsSku goodsSku;

    /**
     * Holds the RFID records of the latest replay; MyTask refills it and a confirmed bill switch
     * clears it. importRfidCount counts records that reached status 2 and rfidCount is the list
     * size, and the two form the "(imported/total)" text on the RFID button.
     */
    private List<TakeDeliveryRfidInfoDto> currentRfidList = new ArrayList<>();//当前rfid队列
    private int importRfidCount = 0;//当前队列已扫数量
    private int rfidCount = 0;//当前队列扫描数量

    /**
     * Set to true only in MyTask's background step. The scan listeners, the text field and
     * gotoAddGoodsActivity set it back to false. While it is true, toasts in the detail paths are
     * suppressed, SKU lookups are cached and updateRfidStatus records results.
     */
    private boolean isHandleRfid = false;

    /**
     * Keys are brand numbers and are only tested with containsKey: a SKU is counted only if its
     * brand is in this receiver map and also in brandNoFromList. Both maps are loaded when a bill
     * is taken, and for bill types without a separate sender lookup brandNoFromList is the same
     * map object as this one.
     */
    private Map<String,String> brandNoList = new HashMap<>();//被收货单位配置的品牌集合

    private Map<String,String> brandNoFromList = new HashMap<>();//发货单位配置的品牌集合

    /**RFID导入时按"条码-品牌"缓存的SKU查询结果*/
    private HashMap<String, List<GoodsSku>> currentRfidSkuMap = new HashMap<>();


    /**
     * Handler() binds to the looper of the thread that constructs the activity, which is the main
     * thread. Posting to it therefore lets updateBarcodeTvs and updateRfidStatus change views even
     * when MyTask calls them from its background thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the barcode and goods name of the SKU just counted; a message whose obj is
                // not a GoodsSku changes nothing.
                case UPDATE_HISTORY_TEXT_VIEW:
                    if (msg.obj!=null && msg.obj instanceof GoodsSku) {
                        GoodsSku sku = (GoodsSku) msg.obj;
                        barcodeTv.setText(sku.getBarcode());
                        goodsnameTv.setText(sku.getGoods().getName());
                    }
                    break;
                // Puts the "(imported/total)" text built by updateRfidStatus on the RFID button.
                case UPDATE_RFID_BUTTON_TEXT:
                    if (rfidBtn != null && msg.obj != null)
                        rfidBtn.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Message codes for mHandler; each only has to differ from the other.
     */
    private final static int UPDATE_HISTORY_TEXT_VIEW = 0x10;
    private final static int UPDATE_RFID_BUTTON_TEXT = 0x12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchdelivery_barcode);
        initDao();
        initTitleView();
        initView();
    }

    private void initDao(){
        billDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(getApplicationContext());
        billDeliveryDtlDao  = BillDeliveryDtlDao.getInstance(getApplicationContext());
    }

    @Override
    protected void initTitleView() {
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
        boxNoTV = (TextView) findViewById(R.id.billNo);
        mRealityBtn = (Button) findViewById(R.id.realityBtn);
        billInputBtn = (Button) findViewById(R.id.billInputBtn);
        goodsInputBtn = (Button) findViewById(R.id.goodsInputBtn);
        // The select button from the shared layout is hidden on this screen.
        findViewById(R.id.selBtn).setVisibility(View.GONE);

        billInputBtn.setOnClickListener(this);
        goodsInputBtn.setOnClickListener(this);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
        mRoundProgressBar.setOnClickListener(this);
        mRealityBtn.setOnClickListener(this);
        barcodeText.setOnEditorActionListener(onEditorActionListener);//添加可扫描枪录入监听事件

        // Initial button states follow the field defaults, add mode and bill input; in each pair
        // the active button is the disabled one.
        if (isPositive)
            setButton(mPositiveBtn);
        else
            setButton(mNegativeBtn);

        if (isBill)
            setButton(billInputBtn);
        else
            setButton(goodsInputBtn);

        qrBtn = (ImageButton) findViewById(R.id.qrBtn);
        qrBtn.setOnClickListener(this);
        // On a pad only the camera-based QrScanUtil is built and its button shown; elsewhere only
        // BarcodeScanCommon is built. If construction throws an Error it is caught and neither
        // helper exists, which is why every beep below checks both helpers for null.
        try {
            if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                qrBtn.setVisibility(View.VISIBLE);
                qrScanUtil = new QrScanUtil(BatchDeliveryBoxBarcodeActivity.this, qrresultListener);
            } else {
                barcodeScanCommon = new BarcodeScanCommon(BatchDeliveryBoxBarcodeActivity.this, false, resultListener);
            }
        } catch (Error e) {//捕获扫描初始化时抛出的Error
            e.printStackTrace();
        }
        rfidBtn = (TextView) findViewById(R.id.rfidBtn);
        rfidBtn.setOnClickListener(this);
        // The RFID button appears only when ShopUtil reports RFID as enabled for the shop.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            rfidBtn.setVisibility(View.VISIBLE);
        } else {
            rfidBtn.setVisibility(View.GONE);
        }
    }



    //================================单号操作================================================================================================

    /**
     * 重置验货数量
     *
     * @param billDeliveryWaitList
     * @param billDeliveryDtls
     */
    private void resetCheckQty(BillDeliveryWaitList billDeliveryWaitList, List<BillDeliveryDtl> billDeliveryDtls) {
        // Zeroes checkQty on every line of a status 1 or status 2 bill and writes each line back;
        // for other statuses the lines are written unchanged. The header total is set to 0 in
        // every case. Example: lines checked 2, 1 and 0 on a status 2 bill end as 0, 0 and 0 with
        // total 0. The callers run this when a bill not yet in batch mode joins, so its earlier
        // counts are dropped.
        for (int i = 0; i < billDeliveryDtls.size(); i++) {
            if (billDeliveryWaitList.getStatus() == 1) {//待收货
                billDeliveryDtls.get(i).setCheckQty(0);
            } else if (billDeliveryWaitList.getStatus() == 2) {//收货中
                billDeliveryDtls.get(i).setCheckQty(0);
            }
            billDeliveryDtlDao.update(billDeliveryDtls.get(i));
        }
        billDeliveryWaitList.setCheckTotalQty(0);
        billDeliveryWaitListDao.update(billDeliveryWaitList);
    }


    /**
     * 单号扫描处理
     *
     * @param barcode
     */
    private void inputBillNo(final String barcode) {
        // The box belongs to the bill already in the title, so there is no bill lookup and no
        // prompt: the pending box becomes current and, if it is not empty, a notice names it.
        if (mTitleBar.getTtitleText() != null && mTitleBar.getTtitleText().equals(barcode.trim())) {
            currentBox = pendingBox;
            showBox(currentBox);
            if (!TextUtils.isEmpty(currentBox)) {
                // The notice's button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(BatchDeliveryBoxBarcodeActivity.this);
                builder.setTitle(getString(R.string.remind));
                builder.setMessage(String.format(getString(R.string.box_belongto_currentBox), currentBox));
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(BatchDeliveryBoxBarcodeActivity.this);
            // The field holds the scanned bill only while it is checked below; it is then set back
            // to the previous bill and takes the scanned one only when the user confirms.
            final BillDeliveryWaitList oldBillDeliveryWaitList = billDeliveryWaitList;
            billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNo1(barcode.trim(), 1, 2);
            final BillDeliveryWaitList newBillDeliveryWaitList = billDeliveryWaitList;
            if (billDeliveryWaitList != null) {
                // Bill types 1320 and 1328 are refused with an alarm and a toast. The field is
                // restored here because the early return skips the restore at the end of this
                // method.
                if (billDeliveryWaitList.getBillType() == 1320 || billDeliveryWaitList.getBillType() == 1328) {
                    if (qrScanUtil != null) {
                        qrScanUtil.notificationAlarm();
                    } else if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();
                    }
                    showToast(getString(R.string.areaBill_noTakeDelivery));
                    billDeliveryWaitList = oldBillDeliveryWaitList;
                    return;//区域性单子不让收
                }
                // A bill already marked batch gets a "switch" prompt, and one not yet in batch
                // mode gets a "join" prompt. Both confirm handlers load its lines, zero its counts
                // if it was not batch, mark and persist it as batch, and then refresh the title,
                // address, progress ring, box, brand maps and RFID button.
                if (billDeliveryWaitList.isBatch()) {
                    builder.setTitle(getString(R.string.remind));
                    builder.setMessage(String.format(getString(R.string.isOrno_switch_takeBill), barcode));
                    builder.setPositiveButton(getString(R.string.Switch), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            billDeliveryWaitList = newBillDeliveryWaitList;
                            // Lines are reloaded from the database on confirm, so after a confirm
                            // the in-memory list belongs to the bill now shown in the title.
                            billDeliveryDtls = billDeliveryDtlDao.queryByBillNoAndStatus(barcode);
                            if (!billDeliveryWaitList.isBatch()) {
                                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                                    resetCheckQty(billDeliveryWaitList, billDeliveryDtls);
                                }
                            }
                            billDeliveryWaitList.setBatch(true);
                            billDeliveryWaitListDao.update(billDeliveryWaitList);
                            // The address label shows the source store number followed directly by
                            // its name.
                            addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
                            mTitleBar.setTitleText(billDeliveryWaitList.getBillNo());
                            // The ring's target is the bill's sent-out total and its progress is
                            // the stored checked total, with null read as 0.
                            mRoundProgressBar.setShoudreceiver(billDeliveryWaitList.getSendOutTotalQty());
                            updateRoundProgressBar(billDeliveryWaitList.getCheckTotalQty() == null ? 0 : billDeliveryWaitList.getCheckTotalQty());
                            if (qrScanUtil != null) {
                                qrScanUtil.notification();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notification();
                            }
                            currentBox = pendingBox;
                            showBox(currentBox);
                            // brandNos is the bill's brand string that getDeliverySkuByBarcode
                            // filters with; brandNoList is loaded for the receiving shop and order
                            // unit.
                            brandNos = BillDeliveryDtlDao.getInstance(getBaseContext()).queryByBillNoByBrandNo(billDeliveryWaitList.getBillNo());
                            brandNoList = BillDeliveryDtlDao.getInstance(getBaseContext()).queryBrandNo(getBaseContext(), billDeliveryWaitList.getShopNo(), billDeliveryWaitList.getOrderUnitNo());
                            // SHOP_2_SHOP and SHOP_2_SHOP_AREA bills load the sender's brands from
                            // the source store and order unit. Every other type reuses the
                            // receiver map, so for those the sender check repeats the receiver
                            // check.
                            if (billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP|| billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP_AREA) {//要货中心///配货中心
                                brandNoFromList = BillDeliveryDtlDao.getInstance(getBaseContext()).queryBrandNo(getBaseContext(), billDeliveryWaitList.getStoreNoFrom(), billDeliveryWaitList.getOrderUnitNoFrom());
                            }else {
                                brandNoFromList = brandNoList;
                            }
                            rfidBtn.setText(getString(R.string.rfidScan));
                            // Clearing the queue drops the previous bill's RFID records, and the
                            // button text loses its counts.
                            currentRfidList.clear();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                } else {


                    builder.setTitle(getString(R.string.remind));
                    builder.setMessage(String.format(getString(R.string.isOrno_add_Batchtake), barcode));
                    builder.setPositiveButton(getString(R.string.join), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            billDeliveryWaitList = newBillDeliveryWaitList;
                            billDeliveryDtls = billDeliveryDtlDao.queryByBillNoAndStatus(barcode);
                            if (!billDeliveryWaitList.isBatch()) {
                                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                                    resetCheckQty(billDeliveryWaitList, billDeliveryDtls);
                                }
                            }

                            billDeliveryWaitList.setBatch(true);
                            billDeliveryWaitListDao.update(billDeliveryWaitList);
                            addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
                            mTitleBar.setTitleText(billDeliveryWaitList.getBillNo());
                            mRoundProgressBar.setShoudreceiver(billDeliveryWaitList.getSendOutTotalQty());
                            updateRoundProgressBar(billDeliveryWaitList.getCheckTotalQty() == null ? 0 : billDeliveryWaitList.getCheckTotalQty());
                            if (qrScanUtil != null) {
                                qrScanUtil.notification();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notification();
                            }
                            currentBox = pendingBox;
                            showBox(currentBox);
                            brandNos = BillDeliveryDtlDao.getInstance(getBaseContext()).queryByBillNoByBrandNo(billDeliveryWaitList.getBillNo());
                            brandNoList = BillDeliveryDtlDao.getInstance(getBaseContext()).queryBrandNo(getBaseContext(), billDeliveryWaitList.getShopNo(), billDeliveryWaitList.getOrderUnitNo());
                            // In the join path only SHOP_2_SHOP loads a separate sender map; a
                            // SHOP_2_SHOP_AREA bill joining here reuses the receiver map.
                            if (billDeliveryWaitList.getBillType() == BillType.SHOP_2_SHOP) {//要货中心///配货中心
                                brandNoFromList = BillDeliveryDtlDao.getInstance(getBaseContext()).queryBrandNo(getBaseContext(), billDeliveryWaitList.getStoreNoFrom(), billDeliveryWaitList.getOrderUnitNoFrom());
                            } else {
                                brandNoFromList = brandNoList;
                            }
                            rfidBtn.setText(getString(R.string.rfidScan));
                            currentRfidList.clear();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }
            } else {
                // No waiting bill has this number, so the user hears the alarm and sees a toast
                // naming the number.
                if (qrScanUtil != null) {
                    qrScanUtil.notificationAlarm();
                } else if (barcodeScanCommon != null) {
                    barcodeScanCommon.notificationAlarm();
                }
                showToast(String.format(getString(R.string.waitTakeNotBill), barcode));
            }
            // This runs as soon as the dialog is shown, before any button is pressed, so the field
            // points to the previous bill again until a confirm handler assigns the captured new
            // bill.
            billDeliveryWaitList = oldBillDeliveryWaitList;
        }
    }


    //===================================扫描处理========================================================

    /**
     * 从明细中更新数据
     *
     * @param barcode
     */
    @SuppressWarnings("deprecation")
    private boolean updateDetail(final String barcode, TakeDeliveryRfidInfoDto mRfidInfoDto) {
        // Returns true only when the scan was counted at once. False covers errors, unknown or
        // rejected barcodes and every case decided later in a dialog, so callers sound the alarm
        // for those; the dialog handlers give their own tones.
        if (!TextUtils.isEmpty(barcode)) {
            Logger.i(TAG, "barcode", barcode);
            try {
                // 判断条码是否正确，条码是否存在
                String billNo = mTitleBar.getTtitleText();
                // A title still showing its default text means no bill has been taken yet.
                if (getString(R.string.borcode_takedelivery).equals(mTitleBar.getTtitleText())) {
                    showToast(getString(R.string.input_billNoBarcode));
                    return false;
                } else {
                    // The all-brand list is read from preferences the first time it is needed and
                    // kept for later scans.
                    if(TextUtils.isEmpty(brandStr))
                        brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
                    List<GoodsSku> mlist;
                    boolean isRfidMapHave = false;
                    // During RFID replay, lookups are cached under "barcode-brandNo", for example
                    // "12345-BR", so repeated tags of one article hit the database once. Manual
                    // scans always query the database.
                    if (isHandleRfid && mRfidInfoDto != null) isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim()+"-"+mRfidInfoDto.getBrandNo());
                    if (isRfidMapHave) {
                        mlist = currentRfidSkuMap.get(barcode.trim()+"-"+mRfidInfoDto.getBrandNo());
                    } else {
                        mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
                        if (isHandleRfid) currentRfidSkuMap.put(barcode.trim()+"-"+mRfidInfoDto.getBrandNo(), mlist);
                    }
                    // Unknown barcode: a manual scan gets a toast and a dialog that can open
                    // LocalBarcodeActivity with this barcode, while RFID replay stays silent.
                    if (mlist == null || mlist.size() < 1) {
                        if (!isHandleRfid) {
                            ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.barcodeNotExit), barcode));
                            showDeliveryDialog(barcode, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(BatchDeliveryBoxBarcodeActivity.this, LocalBarcodeActivity.class);
                                    intent.putExtra("barcode", barcode);
                                    startActivity(intent);
                                }
                            });
                        }
                        return false;
                    } else {
                        // Narrows the matches to brands allowed for this delivery through brandStr
                        // and brandNos. If nothing is left, the barcode is outside the delivery's
                        // range.
                        final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getDeliverySkuByBarcode(mlist, brandStr, brandNos);
                        if (skuList == null || skuList.size() < 1) {
                            if (!isHandleRfid)
                                ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transferBarcodeNotRange), barcode));
                            return false;
                        } else {
                            // A single remaining SKU must belong to both the receiving and the
                            // sending brand map before it is counted.
                            if (skuList.size() == 1) {
                                if (brandNoList.containsKey(skuList.get(0).getGoods().getBrandNo())) {//接收方所属品牌
                                    if (brandNoFromList.containsKey(skuList.get(0).getGoods().getBrandNo())) {//发出方所属品牌
                                        return updateOrInsertbillDeliveryDetail(barcode, billNo, skuList.get(0), mRfidInfoDto);
                                    }else {
                                        ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoFromNotAdd));
                                        return false;
                                    }
                                }else{
                                    ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoNotAdd));
                                    return false;
                                }

                            } else {
                                // Several SKUs share the barcode, so each is listed by brand name
                                // and code for the user to pick. The RFID record's fail flag is
                                // cleared first so it is not reported as failed while the choice
                                // is pending.
                                String[] array = new String[skuList.size()];
                                for (int i = 0; i < skuList.size(); i++) {
                                    array[i] = skuList.get(i).getGoods().getBrandName()+"\n"+skuList.get(i).getGoods().getCode();
                                }
                                updateRfidStatus(false, mRfidInfoDto);
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(BatchDeliveryBoxBarcodeActivity.this);
                                builder2.setTitle(getString(R.string.choose_takeDelivery_brand)+"\n("+getString(R.string.barcode)+skuList.get(0).getBarcode()+")");
                                builder2.setItems(array, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        GoodsSku sku = skuList.get(which);
                                        if (sku != null) {
                                            try {
                                                // The brand checks of the single-SKU path apply to the picked SKU too.
                                                boolean updateStatus = false;
                                                if (!brandNoList.containsKey(sku.getGoods().getBrandNo())) {
                                                    ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoNotAdd));
                                                } else if (!brandNoFromList.containsKey(sku.getGoods().getBrandNo())) {
                                                    ToastUtil.toastL(getApplicationContext(), getString(R.string.TakeOrderUnitNoFromNotAdd));
                                                } else {
                                                    updateStatus = updateOrInsertbillDeliveryDetail(barcode, billNo, sku, mRfidInfoDto);
                                                }
                                                // The tone tells whether the picked SKU was counted.
                                                if (updateStatus) {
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
                                            if (!isHandleRfid) ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transferBarcodeNotRange), barcode));
                                        }
                                    }
                                });
                                AlertDialog alert2 = builder2.create();
                                alert2.show();
                                // The pick is handled later by the dialog, so the scan itself
                                // reports false.
                                return false;
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 从明细中更新数据,只做数据查询根据品牌区分
     *
     * @param barcode
     */
    @SuppressWarnings("deprecation")
    private boolean updateDetailByRfid(final String barcode, TakeDeliveryRfidInfoDto mRfidInfoDto) {
        // RFID-only variant with no toasts or dialogs: every rejection sets the record's fail flag
        // so that MyTask lists it. It returns true only when
        // updateOrInsertbillDeliveryDetailByRfid succeeds.
        if (mRfidInfoDto == null) return false;
        if (!TextUtils.isEmpty(barcode)) {
            Logger.i(TAG, "barcode", barcode);
            try {
                // 判断条码是否正确，条码是否存在
                String billNo = mTitleBar.getTtitleText();
                List<GoodsSku> mlist;
                if (TextUtils.isEmpty(brandStr))
                    brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
                boolean isRfidMapHave = false;
                if (isHandleRfid)
                    isRfidMapHave = currentRfidSkuMap.containsKey(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
                if (isRfidMapHave) {
                    mlist = currentRfidSkuMap.get(barcode.trim() + "-" + mRfidInfoDto.getBrandNo());
                } else {
                    mlist = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
                    if (isHandleRfid)
                        currentRfidSkuMap.put(barcode.trim() + "-" + mRfidInfoDto.getBrandNo(), mlist);
                }
                if (mlist == null || mlist.size() < 1) {
                    mRfidInfoDto.setInFail(true);
                    return false;
                } else {
                    int i = 0;
                    GoodsSku currentSKU = null;
                    // i stays 0, so non-matching head entries are removed until an SKU with the
                    // tag's brand is at index 0 or the list is empty. Example: brands X, Y, Z for
                    // a Y tag leave Y, Z with Y chosen. The list is the one cached under
                    // "barcode-brand", so the trimming persists and later tags with the same key
                    // match at index 0 at once.
                    while (mlist.size() > 0) {//遍历，查找与RFID品牌一致的SKU
                        if (mlist.get(i).getGoods().getBrandNo().equals(mRfidInfoDto.getBrandNo())) {
                            currentSKU = mlist.get(i);
                            break;
                        } else {
                            mlist.remove(i);
                        }
                    }
                    if (currentSKU == null) {//没有匹配的品牌
                        mRfidInfoDto.setInFail(true);
                        return false;
                    } else {
                        // Applies the same two brand checks as updateDetail but fails silently
                        // through the fail flag.
                        if (brandNoList.containsKey(currentSKU.getGoods().getBrandNo())) {//被收货单位所属品牌
                            if (brandNoFromList.containsKey(currentSKU.getGoods().getBrandNo())) {//发出方所属品牌
                                return updateOrInsertbillDeliveryDetailByRfid(barcode, billNo, currentSKU, mRfidInfoDto);
                            } else {
                                mRfidInfoDto.setInFail(true);
                                return false;
                            }
                        } else {
                            mRfidInfoDto.setInFail(true);
                            return false;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 更新或者插入数据
     *
     * @param barcode
     * @param billNo
     * @param goodsSku
     * @return 添加是否成功
     * @throws SQLException
     */
    private boolean updateOrInsertbillDeliveryDetail(String barcode, String billNo, GoodsSku goodsSku,
                                                     TakeDeliveryRfidInfoDto mRfidInfoDto) throws SQLException {
        boolean isSuccess = false;

        // A line matches only on bill number, SKU id and current box together, so the same SKU in
        // another box is a separate line.
        if (!ListUtils.isEmpty(billDeliveryDtls)) {
            for (int i = 0; i < billDeliveryDtls.size(); i++) {
                if (billNo.equals(billDeliveryDtls.get(i).getBillNo())
                        && goodsSku.getId().equals(billDeliveryDtls.get(i).getSkuNo())
                        && currentBox.equals(billDeliveryDtls.get(i).getBoxNo())) {// 存在该明细
                    Logger.i(TAG, "updateOldDelivery");
                    // A matching line with nothing sent out needs confirmation in showOldDialog,
                    // so the scan reports false. Otherwise updateOldDelivery counts or uncounts it
                    // at once.
                    if (billDeliveryDtls.get(i).getSendOutQty() == 0) {
                        showOldDialog(barcode, billNo, goodsSku, billDeliveryDtls.get(i), mRfidInfoDto);
                        return false;
                    } else {
                        updateBarcodeTvs(barcode, goodsSku);
                        isSuccess = updateOldDelivery(billNo, billDeliveryDtls.get(i), mRfidInfoDto, goodsSku);
                        return isSuccess;
                    }
                } else {// 不存在该明细
                    // The SKU is treated as absent only after the last line fails to match; a
                    // match returns from inside the loop and ends the search.
                    if (i == billDeliveryDtls.size() - 1) {
                        // New lines may be added only while createType is 0.
                        if (billDeliveryWaitList.getCreateType() == 0) {// 未生成单据可以新增数据
                            // In removal mode insertNewDelivery only shows its "zero, cannot
                            // delete" toast and returns false, so an RFID record here ends with
                            // status -1.
                            if (!isPositive) {
                                Logger.i(TAG, "insertNewDelivery");
                                updateBarcodeTvs(barcode, goodsSku);
                                isSuccess = insertNewDelivery(billNo, goodsSku);
                                if (isSuccess) {
                                    updateRfidStatus(2, mRfidInfoDto, goodsSku); //RFID导入成功
                                } else {
                                    updateRfidStatus(-1, mRfidInfoDto, goodsSku); //RFID导入失败
                                }
                                return isSuccess;
                            } else {
                                if (qrScanUtil != null) {
                                    qrScanUtil.notificationRem();
                                } else if (barcodeScanCommon != null) {
                                    barcodeScanCommon.notificationRem();
                                }
                                showRemDialog(barcode, billNo, goodsSku, mRfidInfoDto);
                            }
                        } else {
                            // A bill whose createType is not 0 rejects goods that have no line on
                            // it.
                            if (!isHandleRfid) showToast(getString(R.string.scan_goods_notDetail));
                            updateRfidStatus(-1, mRfidInfoDto, goodsSku); //RFID导入失败
                        }
                    }
                }
            }
        } else {
            // With no lines loaded the same createType and mode rules apply. Here a createType
            // other than 0 only shows the toast and sets no RFID status.
            if (billDeliveryWaitList.getCreateType() == 0) {
                if (isPositive) {
                    if (qrScanUtil != null) {
                        qrScanUtil.notificationRem();
                    } else if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationRem();
                    }
                    showRemDialog(barcode, billNo, goodsSku, mRfidInfoDto);
                } else {
                    updateBarcodeTvs(barcode, goodsSku);
                    isSuccess = insertNewDelivery(billNo, goodsSku);
                    if (isSuccess){
                        updateRfidStatus(2, mRfidInfoDto, goodsSku); //RFID导入成功
                    }else{
                        updateRfidStatus(-1, mRfidInfoDto, goodsSku); //RFID导入失败
                    }
                }
            } else {
                if (!isHandleRfid) showToast(getString(R.string.scan_goods_notDetail));
            }
        }
        return isSuccess;
    }


    /**
     * 更新或者插入数据
     *
     * @param barcode
     * @param billNo
     * @param goodsSku
     * @return 添加是否成功
     * @throws SQLException
     */
    private boolean updateOrInsertbillDeliveryDetailByRfid(String barcode, String billNo, GoodsSku goodsSku,
                                                     TakeDeliveryRfidInfoDto mRfidInfoDto) throws SQLException {
        // Mirrors updateOrInsertbillDeliveryDetail without dialogs. A matching line goes to
        // updateOldDeliveryByRfid whatever its sent-out quantity. A missing line is inserted at
        // once when createType is 0; otherwise the record gets its fail flag and status -1.
        boolean isSuccess = false;

        if (!ListUtils.isEmpty(billDeliveryDtls)) {
            for (int i = 0; i < billDeliveryDtls.size(); i++) {
                if (billNo.equals(billDeliveryDtls.get(i).getBillNo())
                        && goodsSku.getId().equals(billDeliveryDtls.get(i).getSkuNo())
                        && currentBox.equals(billDeliveryDtls.get(i).getBoxNo())) {// 存在该明细
                    Logger.i(TAG, "updateOldDelivery");
                    updateBarcodeTvs(barcode, goodsSku);
                    isSuccess = updateOldDeliveryByRfid(billNo, billDeliveryDtls.get(i), mRfidInfoDto, goodsSku);
                    return isSuccess;
                } else {// 不存在该明细
                    if (i == billDeliveryDtls.size() - 1) {
                        if (billDeliveryWaitList.getCreateType() == 0) {// 未生成单据可以新增数据
                            Logger.i(TAG, "insertNewDelivery");
                            updateBarcodeTvs(barcode, goodsSku);
                            isSuccess = insertNewDelivery(billNo, goodsSku);
                            if (isSuccess){
                                updateRfidStatus(2, mRfidInfoDto, goodsSku); //RFID导入成功
                            }else{
                                updateRfidStatus(-1, mRfidInfoDto, goodsSku); //RFID导入失败
                            }
                            return isSuccess;
                        } else {
                            mRfidInfoDto.setInFail(true);
                            updateRfidStatus(-1, mRfidInfoDto, goodsSku); //RFID导入失败
                            return isSuccess;
                        }
                    }
                }
            }
        } else {
            if (billDeliveryWaitList.getCreateType() == 0) {
                updateBarcodeTvs(barcode, goodsSku);
                isSuccess = insertNewDelivery(billNo, goodsSku);
                if (isSuccess){
                    updateRfidStatus(2, mRfidInfoDto, goodsSku); //RFID导入成功
                }else{
                    updateRfidStatus(-1, mRfidInfoDto, goodsSku); //RFID导入失败
                }
                return isSuccess;
            } else {
                mRfidInfoDto.setInFail(true);
                updateRfidStatus(-1, mRfidInfoDto, goodsSku); //RFID导入失败
            }
        }
        return isSuccess;
    }


    /**
     * 显示允许新增提示框
     *
     * @param barcode
     * @param billNo
     * @param goodsSku
     */
    private void showRemDialog(final String barcode, final String billNo, final GoodsSku goodsSku, final TakeDeliveryRfidInfoDto mRfidInfoDto) {

        // Clears the RFID fail flag because the outcome now waits on the user. The dialog cannot
        // be cancelled by back or an outside touch, and only its positive button inserts the line
        // through insertNewDelivery.
        updateRfidStatus(false, mRfidInfoDto);
        AlertDialog.Builder builder = new AlertDialog.Builder(BatchDeliveryBoxBarcodeActivity.this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(String.format(getString(R.string.takeDelivery_goods_notDetail_range), barcode));
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cannel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(getString(R.string.add2),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            updateBarcodeTvs(barcode, goodsSku);
                            boolean isSuccess = insertNewDelivery(billNo, goodsSku);
                            if (isSuccess){
                                updateRfidStatus(2, mRfidInfoDto, goodsSku); //RFID导入成功
                            }else{
                                updateRfidStatus(-1, mRfidInfoDto, goodsSku); //RFID导入失败
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.create().show();
    }


    /**
     * 是否允许新增
     *
     * @param barcode
     * @param billNo
     * @param goodsSku
     */
    private void showOldDialog(final String barcode, final String billNo, final GoodsSku goodsSku, final BillDeliveryDtl billDeliveryDtl,
                               final TakeDeliveryRfidInfoDto mRfidInfoDto) {
        // Sounds the reminder tone, then asks before counting a line whose sent-out quantity is 0.
        // Confirming runs updateOldDelivery, which in add mode counts the line because a sent-out
        // quantity of 0 passes its check.
        if (qrScanUtil != null) {
            qrScanUtil.notificationRem();
        } else if (barcodeScanCommon != null) {
            barcodeScanCommon.notificationRem();
        }
        updateRfidStatus(false, mRfidInfoDto);
        AlertDialog.Builder builder = new AlertDialog.Builder(BatchDeliveryBoxBarcodeActivity.this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(String.format(getString(R.string.takeDelivery_goods_notDetail_range), barcode));
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cannel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(getString(R.string.add2),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            updateBarcodeTvs(barcode, goodsSku);
                            updateOldDelivery(billNo, billDeliveryDtl, mRfidInfoDto, goodsSku);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.create().show();
    }


    /**
     * 更新控件内容
     *
     * @param barcode
     * @param goodsSku
     */
    private void updateBarcodeTvs(String barcode, GoodsSku goodsSku) {
        // Posts to mHandler instead of setting the views directly, so the update also reaches the
        // screen when MyTask calls it from its background thread.
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = UPDATE_HISTORY_TEXT_VIEW;
            msg.obj = goodsSku;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 新增插入明细
     *
     * @param billNo
     * @param goodsSku
     * @return 添加是否成功
     * @throws SQLException
     */
    private boolean insertNewDelivery(String billNo, GoodsSku goodsSku)
            throws SQLException {
        // Only add mode creates a line. Removal mode shows a toast and returns false, because
        // there is no line to subtract from.
        boolean result = true;
        Logger.i(TAG, "isPositive = " + isPositive);
        if (isPositive) {
            Logger.i(TAG, "--isPositive");
            BillDeliveryDtl billDeliveryDtl = new BillDeliveryDtl();
            billDeliveryDtl.setBillNo(billDeliveryWaitList.getBillNo());
            // Each new line gets a fresh UUID and the current box, which is how one SKU ends up
            // with separate lines per box.
            billDeliveryDtl.setId(RandomUtils.getCreateUUID());
            billDeliveryDtl.setSkuNo(goodsSku.getId());
            billDeliveryDtl.setBoxNo(currentBox);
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

            // Status 1 lines start with zero stock-in, zero sent-out and one checked. Status 2
            // lines only set checked to 1. For other statuses this method sets no quantities.
            if (billDeliveryWaitList.getStatus() == 1) {//待收货
                billDeliveryDtl.setStockInQty(0);
                billDeliveryDtl.setSendOutQty(0);
                billDeliveryDtl.setCheckQty(1);
            } else if (billDeliveryWaitList.getStatus() == 2) {//收货中
                billDeliveryDtl.setCheckQty(1);
            }

            // The ring, the in-memory list, the database row and the header total each grow by
            // one, so a later scan of the same SKU in this box finds this line and updates it
            // instead.
            int progress = mRoundProgressBar.getProgress() + 1;
            updateRoundProgressBar(progress);

            billDeliveryDtls.add(billDeliveryDtl);
            billDeliveryDtlDao.createOrUpdate(billDeliveryDtl);

            int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
            updateListCheckTotalQty(checkTotalQty);
        } else {
            Logger.i(TAG, "Not--isPositive");
            showToast(getString(R.string.scan_goods_zero_notDelete));
            result = false;
        }

        return result;
    }

    /**
     * 更新表体数量
     *
     * @param billNo
     * @param billDeliveryDtl
     * @return 添加是否成功
     * @throws SQLException
     */
    private boolean updateOldDelivery(String billNo, final BillDeliveryDtl billDeliveryDtl,
                                      final TakeDeliveryRfidInfoDto mRfidInfoDto, final GoodsSku sku)
            throws SQLException {
        // Returns false when the over-quantity dialog is shown or when there is nothing to remove;
        // true means the count changed at once.
        boolean result = true;
        if (isPositive) {
            // Add mode reloads the header from the database first, so the total it increments is
            // the stored one.
            billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNo1(billNo, 1, 2);
            // Counts without asking while nothing was sent out or while checked is below sent out.
            // Example: sent out 5, checked 4 becomes checked 5; a sixth scan then opens the
            // over-quantity dialog, the scan reports false, and the count rises to 6 only if the
            // user confirms.
            if (billDeliveryDtl.getSendOutQty() == 0|| billDeliveryDtl.getSendOutQty() > billDeliveryDtl.getCheckQty()) {


                int progress = mRoundProgressBar.getProgress() + 1;
                if (billDeliveryWaitList.getStatus() == 1) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
                } else if (billDeliveryWaitList.getStatus() == 2) {
                    billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
                }
                // A counted line is given detail status 4 before it is written back.
                billDeliveryDtl.setDetailstatus(4);
                billDeliveryDtlDao.update(billDeliveryDtl);
                int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
                updateListCheckTotalQty(checkTotalQty);
                updateRoundProgressBar(progress);
                updateRfidStatus(2, mRfidInfoDto, sku); //RFID导入成功

            } else {
                updateRfidStatus(false, mRfidInfoDto);
                AlertDialog.Builder builder = new AlertDialog.Builder(BatchDeliveryBoxBarcodeActivity.this);
                builder.setTitle(getString(R.string.remind));
                builder.setMessage(getString(R.string.goods_takenumBigfromnum));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.cannel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.setPositiveButton(getString(R.string.add2),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                int progress = mRoundProgressBar.getProgress() + 1;
                                if (billDeliveryWaitList.getStatus() == 1) {
                                    billDeliveryDtl
                                            .setCheckQty(billDeliveryDtl.getCheckQty() + 1);
                                } else if (billDeliveryWaitList.getStatus() == 2) {
                                    billDeliveryDtl
                                            .setCheckQty(billDeliveryDtl.getCheckQty() + 1);
                                }
                                billDeliveryDtl
                                        .setDetailstatus(4);
                                billDeliveryDtlDao.update(billDeliveryDtl);
                                int checkTotalQty = billDeliveryWaitList
                                        .getCheckTotalQty() + 1;
                                updateListCheckTotalQty(checkTotalQty);
                                updateRoundProgressBar(progress);
                                updateRfidStatus(2, mRfidInfoDto, sku); //RFID导入成功
                            }
                        });
                builder.create().show();
                result = false;
            }
        } else {// 删除条码
            // Removal subtracts one from the line and the header while the line's checked count is
            // above 0. The ring is set to the new header total rather than stepped down; for
            // example, a header total of 7 becomes 6 and the ring shows 6. At 0 the user gets a
            // toast and the call returns false.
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
                updateRoundProgressBar(checkTotalQty);
            } else {
                showToast(getString(R.string.scan_goods_zero_notDelete));
                result = false;
            }
        }

        return result;
    }

    /**
     * 更新表体数量,只进行rfid导入，不专门对数量做判断
     *
     * @param billNo
     * @param billDeliveryDtl
     * @return 添加是否成功
     * @throws SQLException
     */
    private boolean updateOldDeliveryByRfid(String billNo, final BillDeliveryDtl billDeliveryDtl,
                                            final TakeDeliveryRfidInfoDto mRfidInfoDto, final GoodsSku sku)
            throws SQLException {
        // Has no sent-out check, so in add mode every tag adds one even beyond the sent-out
        // quantity and is recorded with status 2 at once. In removal mode a line already at 0
        // returns false without a toast.
        boolean result = true;
        if (isPositive) {
            billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNo1(billNo, 1, 2);
            int progress = mRoundProgressBar.getProgress() + 1;
            if (billDeliveryWaitList.getStatus() == 1) {
                billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
            } else if (billDeliveryWaitList.getStatus() == 2) {
                billDeliveryDtl.setCheckQty(billDeliveryDtl.getCheckQty() + 1);
            }
            billDeliveryDtl.setDetailstatus(4);
            billDeliveryDtlDao.update(billDeliveryDtl);
            int checkTotalQty = billDeliveryWaitList.getCheckTotalQty() + 1;
            updateListCheckTotalQty(checkTotalQty);
            updateRoundProgressBar(progress);
            updateRfidStatus(2, mRfidInfoDto, sku); //RFID导入成功
        } else {// 删除条码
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
                updateRoundProgressBar(checkTotalQty);
            } else {
                result = false;
            }
        }
        return result;
    }


    /***
     * 更新单子验货数量
     *
     * @param checkTotalQty
     */
    private void updateListCheckTotalQty(Integer checkTotalQty) {
        // Stores the given total on the header and persists it; callers compute the value from the
        // header's current total plus or minus one.
        billDeliveryWaitList.setCheckTotalQty(checkTotalQty);
        billDeliveryWaitListDao.update(billDeliveryWaitList);
    }

    /***
     * 更新进度条
     *
     * @param progress
     */
    private void updateRoundProgressBar(int progress) {
        mRoundProgressBar.setProgress(progress);
    }

    //====================================页面跳转与控件操作=============================================================

    // ==========================控件相关=====================================
    private OnScanResultListener resultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            // Scans are ignored while the RFID import dialog is showing, so manual counts cannot
            // interleave with a replay.
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                return;
            }
            isHandleRfid = false;
            String tempBarcodeStr = barcodeStr.trim();

            // queryByBoxNo gives the bill number that owns a box. A non-empty result marks the
            // scan as a box; an empty one marks it as a goods barcode.
            String BillNo = billDeliveryWaitListDao.queryByBoxNo(tempBarcodeStr);
            if (BillNo.isEmpty()) {
                if (updateDetail(tempBarcodeStr, null)) {
                    // This listener is handed only to BarcodeScanCommon, so its helper is called
                    // without a null check.
                    barcodeScanCommon.notification();
                } else {
                    barcodeScanCommon.notificationAlarm();
                }
            } else {
                // The scanned box becomes currentBox only once inputBillNo takes its bill, so a
                // cancelled switch or a rejected bill keeps the previous box.
                pendingBox = tempBarcodeStr;
                inputBillNo(BillNo);
            }
        }
    };
    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {

        @Override
        public void onResult(String barcodeStr) {
            // Same flow as resultListener, for the camera scanner created on pads.
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                return;
            }
            isHandleRfid = false;
            String tempBarcodeStr = barcodeStr.trim();

            String BillNo = billDeliveryWaitListDao.queryByBoxNo(tempBarcodeStr);
            if (BillNo.isEmpty()) {
                if (updateDetail(tempBarcodeStr, null)) {
                    qrScanUtil.notification();
                } else {
                    qrScanUtil.notificationAlarm();
                }
            } else {
                pendingBox = tempBarcodeStr;
                inputBillNo(BillNo);
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            isHandleRfid = false;
            // Reacts to the keyboard's Done action or to an Enter key such as a scanner gun sends.
            // Returning false leaves the event unconsumed.
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                final String barcode = getTextStr(barcodeText);
                String BillNo = billDeliveryWaitListDao.queryByBoxNo(barcode);
                if (BillNo.isEmpty()) {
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
                } else {
                    pendingBox = barcode;
                    inputBillNo(BillNo);
                }
            }
            return false;
        }
    };


    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.negativeImgBtn:
                setButton(view);
                break;
            case R.id.positiveBtn:
                setButton(view);
                break;
            case R.id.billInputBtn:
                setButton(view);
                break;
            case R.id.goodsInputBtn:
                setButton(view);
                break;
            case R.id.realityBtn:
                // Leaving after an RFID replay first deletes the bill's failed and unimported RFID
                // records in both stores. Errors are only printed, so the screen closes anyway.
                if(isHandleRfid)
                    try {
                        if(billDeliveryWaitList!=null)
                        clearRfidFailAndUnImport(billDeliveryWaitList.getBillNo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                finish();
                break;
            case R.id.title_btn_right:
                gotoAddGoodsActivity();
                break;
            case R.id.qrBtn:
                // Opens the camera capture screen with flag 4 through startActivity, so no result
                // comes back to onActivityResult.
                Intent intent1 = new Intent(getApplicationContext(),CaptureActivity.class);
                intent1.putExtra("flag", 4);
                startActivity(intent1);
                break;
            case R.id.rfidBtn:
                // A background query of the bill's unimported RFID data is started before the RFID
                // screen opens.
                clearFailAndUnimport();
                toRFIDActivity();
                break;
            default:
                break;
        }
    }


    private void gotoAddGoodsActivity() {
        isHandleRfid = false;
        // Picking goods needs a bill. Request code 0 brings the picked SKUs back to
        // onActivityResult.
        if (!getString(R.string.borcode_takedelivery).equals(mTitleBar.getTtitleText())) {
            Intent intent = new Intent(getApplicationContext(),AddGoodsActivity.class);
            startActivityForResult(intent,0);
        } else {
            showToast(getString(R.string.inputorScan_billNoBarcode));
        }
    }

    private void toRFIDActivity() {
        // The RFID screen needs a bill number because the records it produces are keyed by it.
        if (billDeliveryWaitList == null || TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
            showToast(getString(R.string.inputorScan_billNoBarcode));
            return;
        }
        Intent intent2;
        // Two specific Build.MODEL values get the Bluetooth RFID screen; every other device gets
        // RFIDActivity.
        if (Build.MODEL.equals("CRUISE") || Build.MODEL.equals("CRUISE1")) {
            intent2 = new Intent(getApplicationContext(), BtRFIDActivity.class);
        } else {
            intent2 = new Intent(getApplicationContext(), RFIDActivity.class);
        }
        // The RFID screen receives the bill, the current box, handleType 1, the bill type and the
        // removal flag, and request code 1 routes its result to handleRfidResult.
        intent2.putExtra("orderNo", billDeliveryWaitList.getBillNo());
        intent2.putExtra("boxNo", currentBox);
        intent2.putExtra("handleType", 1);
        intent2.putExtra("billType", billDeliveryWaitList.getBillType());
        intent2.putExtra("isDelete", !isPositive);
        startActivityForResult(intent2,1);
    }


    private void clearFailAndUnimport() {
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInBackground() {
                // With no bill loaded the query runs with an empty order number. doInUI has
                // nothing to show.
                String orderNo = "";
                if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo()))
                    orderNo = billDeliveryWaitList.getBillNo();
                TakeDeliveryRfidDbManager.getInstance(BatchDeliveryBoxBarcodeActivity.this).queryUnimportData(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });
    }

    private void setButton(View view) {
        // In each pair the chosen button is disabled so it reads as selected; a null view is
        // ignored.
        if (view == null)
            return;
        switch (view.getId()) {
            case R.id.negativeImgBtn:
                mNegativeBtn.setEnabled(false);
                mPositiveBtn.setEnabled(true);
                isPositive = false;
                break;
            case R.id.positiveBtn:
                mNegativeBtn.setEnabled(true);
                mPositiveBtn.setEnabled(false);
                isPositive = true;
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
        }
    }

    private void showBox(String boxstr) {
        // An empty box string leaves the label showing the previous box.
        if (!TextUtils.isEmpty(boxstr))
            boxNoTV.setText(getString(R.string.boxNo) + boxstr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request 1 from the RFID screen starts MyTask; any
        // other request, which here means AddGoodsActivity, feeds each picked SKU's barcode
        // through updateDetail as if it had been scanned, with no tone.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                handleRfidResult();
            } else {
                List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
                for (GoodsSku goodsSku : ischeckedGoodsSkus) {
                    updateDetail(goodsSku.getBarcode(), null);
                }
            }

        }
    }

    private void handleRfidResult() {
        ThreadUtils.getInstance().execuse(new MyTask(this));
    }

    @Override
    protected void onResume() {
        // Lifecycle calls are passed to whichever scanner helper exists: BarcodeScanCommon gets
        // onResume, onPause and onDestroy, and QrScanUtil gets onResume and onStop.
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
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        // Drops cached RFID SKU lookups together with the screen.
        if (currentRfidSkuMap != null) {
            currentRfidSkuMap.clear();
        }
        super.onDestroy();
    }

    class MyTask extends Task {

        private List<TakeDeliveryRfidInfoDto> dbDataList;
        /**
         * Collects records that still carry their fail flag after the replay, for the dialog shown
         * in doInUI.
         */
        ArrayList<TakeDeliveryRfidInfoDto> importFailList = new ArrayList<>();

        public MyTask(Context mContext) {
            super(mContext);
        }

        @Override
        public void onstart() {
            super.onstart();
            // The loading dialog is built once and reused. It is not cancelable, and while it
            // shows, the scan listeners ignore input.
            if (loadDBDialog == null) {
                loadDBDialog = new CommonProDialog(BatchDeliveryBoxBarcodeActivity.this);
                loadDBDialog.setCancelable(false);
                loadDBDialog.setTitle(getString(R.string.dataLoading));
            }
            if (!loadDBDialog.isShowing())
                loadDBDialog.show();
        }

        @Override
        public void doInBackground() {

            String orderNo = "";
            if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo()))
                orderNo = billDeliveryWaitList.getBillNo();
            // Add mode reads the bill's unimported records from the RFID database; removal mode
            // takes the list the RFID screen passed through FlashIntentUtils.
            if (isPositive) {
                dbDataList = TakeDeliveryRfidDbManager.getInstance(BatchDeliveryBoxBarcodeActivity.this).queryUnimportData(orderNo);
            } else {
                dbDataList = (List<TakeDeliveryRfidInfoDto>) FlashIntentUtils.getInstance().getExtra();
            }

            if (dbDataList != null && dbDataList.size() > 0) {
                // Counters, the queue, the fail list and the SKU cache are reset before each
                // replay, so the button counts refer to this batch only.
                isHandleRfid = true;

                currentRfidList.clear();//清空rfid队列
                importRfidCount = 0; //清空已导入数量
                currentRfidList.addAll(0,dbDataList);
                rfidCount = currentRfidList.size();
                importFailList.clear();
                currentRfidSkuMap.clear();
                long time = System.currentTimeMillis();
                // Auto-commit is turned off on the detail DAO so that all line updates of the
                // replay are committed once, in the finally block, even if an update throws.
                DbManager.setAutoCommit(billDeliveryDtlDao.getRawDao(), false);
                try {
                for (TakeDeliveryRfidInfoDto mRfidInfoDto : dbDataList) {
                    if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {//更新单条条码
                        // A record is reported only if it was not counted and still carries the
                        // fail flag; records that went to a dialog had the flag cleared.
                        if (!updateDetailByRfid(mRfidInfoDto.getParsedDetail(), mRfidInfoDto)) {//更新失败
                            if (mRfidInfoDto.isInFail())
                                importFailList.add(mRfidInfoDto);//保存失败的条码数据
                        }
                    }
                }
                // The cache is emptied once the loop ends, so the next replay starts without stale
                // lookups.
                currentRfidSkuMap.clear();
                } finally {
                DbManager.commit(billDeliveryDtlDao.getRawDao(), null);
                }
                Log.e("RFID", "批量按箱验货总导入耗时：" + (System.currentTimeMillis() - time));

                try {
                    // After the replay, the bill's failed and unimported records are removed from
                    // both RFID stores.
                    clearRfidFailAndUnImport(orderNo);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(getString(R.string.noDataReturn));
            }
        }

        @Override
        public void doInUI(Object obj, Integer what) {
            // Runs after the background step and lists the failed records, if there are any.
            if (importFailList.size() > 0)
                showImportFailDialog(importFailList);
        }

        @Override
        public void finish() {
            super.finish();
            // Closing the dialog lets the scan listeners accept input again.
            if (loadDBDialog != null && loadDBDialog.isShowing())
                loadDBDialog.dismiss();
        }
    }

    /**
     * 导入失败弹框
     * @param list
     */
    private void showImportFailDialog(ArrayList<TakeDeliveryRfidInfoDto> list) {
        // Lists each failed record's parsed barcode and shows the count in the title; the items
        // have no click action.
        if (list == null || list.size() <= 0) return;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(BatchDeliveryBoxBarcodeActivity.this);
        int size = list.size();
        CharSequence[] charSequences = new CharSequence[size];
        for (int i = 0; i < size; i++) {
            charSequences[i] = list.get(i).getParsedDetail();
        }
        mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（" + list.size() + ")");
        mBuilder.setItems(charSequences, null);
        mBuilder.create().show();
    }

    /**
     * 保存RFID导入数据，刷新界面
     *
     * @param status
     * @param mRfidInfoDto
     */
    private void updateRfidStatus(int status, TakeDeliveryRfidInfoDto mRfidInfoDto, GoodsSku sku) {
        // Does nothing outside an RFID replay or without a record. Status 2 counts one import and
        // saves the tag's EPC with its SKU. Every status, plus item and size numbers when a SKU is
        // known, is written back to the RFID store, and the button shows the new counts; for
        // example, 3 imported of 10 shows rfidScan（3/10）.
        if (!isHandleRfid || mRfidInfoDto == null) return;
        if (status == 2) {
            importRfidCount++;
            updateRecordRfid(mRfidInfoDto, sku);
        }
        mRfidInfoDto.setImportStatus(status);
        if (sku != null) {
            mRfidInfoDto.setItemNo(sku.getItemNo());
            mRfidInfoDto.setSizeNo(sku.getSizeNo());
        }

        TakeDeliveryRfidDbManager.getInstance(BatchDeliveryBoxBarcodeActivity.this).updateDto(mRfidInfoDto);
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = UPDATE_RFID_BUTTON_TEXT;
            msg.obj = getString(R.string.rfidScan) + "（" + importRfidCount + "/" + rfidCount + "）";
            mHandler.sendMessage(msg);
        }
    }

    private void updateRfidStatus(boolean status, TakeDeliveryRfidInfoDto mRfidInfoDto) {
        // Only sets the fail flag. Callers pass false when the record's outcome now depends on a
        // dialog.
        if (!isHandleRfid || mRfidInfoDto == null) return;
        mRfidInfoDto.setInFail(status);
    }

    /**
     * 保存已导入RFID数据到本地数据库
     *
     * @param mRfidInfoDto
     */
    private void updateRecordRfid(TakeDeliveryRfidInfoDto mRfidInfoDto, GoodsSku sku) {
        // Saves the imported tag's EPC with its bill number and SKU in the record store.
        RecordRfidDbManager.getInstance(BatchDeliveryBoxBarcodeActivity.this).makeDtoToSave(mRfidInfoDto.getOrderNo(),
            mRfidInfoDto.getEpc(), sku);
    }

    /**
     * 清除未导入失败数据
     *
     * @param billNo
     */
    private void clearRfidFailAndUnImport(String billNo) throws SQLException {

        // Deletes the bill's failed and unimported rows from the take-delivery RFID store and then
        // from the record store, logging how long that took. A SQLException propagates to the
        // callers, which only print it.
        long time = System.currentTimeMillis();
        TakeDeliveryRfidDbManager.getInstance(BatchDeliveryBoxBarcodeActivity.this).clearFailAndUnImportByOrderNo(billNo);
        RecordRfidDbManager.getInstance(this).clearFailAndUnImportByOrderNo(billNo);
        Log.e("RFID", "clearRfidFailAndUnImport(" + billNo + ")耗时：" + (System.currentTimeMillis() - time));
    }

}
