/*
 * Hosts two handover tabs, take-delivery and transfer, and turns scanned handover QR codes into a
 * transfer handover bill that is saved locally and then uploaded. QrScanUtil passes one code or a
 * batch of codes to qrResultListener, which runs qrParseBarcode on each one. Parsing fills
 * transferBeanList, the driver fields and the box and goods counters, and the first bad segment
 * rejects the whole scan through an error dialog. After the user confirms the listed bills,
 * addBillGoods turns each bean into a detail row and saveHandover writes the bill and its details
 * through HandoverDao. When the network is up the bill is uploaded, pending transfer data is
 * synced, and the transfer tab is refreshed by calling its onResume.
 */
package com.mibedor.bellepos.activity.handover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.AuthorityDriver;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.HandoverDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.fragement.handover.HandoverTakeDeliveryFragment;
import com.mibedor.bellepos.fragement.handover.HandoverTransferFragment;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncHandoverData;
import com.mibedor.bellepos.util.sync.SyncTransferBoxData;
import com.mibedor.bellepos.util.sync.SyncTransferData;
import com.mibedor.bellepos.util.synchttps.SyncTransferBoxDataHttps;
import com.mibedor.bellepos.util.synchttps.SyncTransferDataHttps;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HandoverOrderListActivity extends BaseFragmentActivity {
    private TransferDetailDtlDao transferDetailDtlDao;
    /**
     * Handover bill number, generated again at the start of every scan, so each confirmed scan is
     * saved under a new number.
     */
    private String billNo;
    private StringBuilder stringBuilder;
    private HandoverTransferFragment handoverTransferFragment;
    private HandoverTakeDeliveryFragment handoverTakeDeliveryFragment;
    private HandoverFragmentAdapter adapter;
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;
    private TitleBarView titleBarView;
    private String[] TITLE;
    private QrScanUtil qrScanUtil;
    private Dao<AuthorityDriver, String> driverDao;
    private String driverName;
    private String driverNo;
    private String timeliness;
    /**
     * Transfer bills accepted by the current scan, each listed once; cleared when qrParseBarcode
     * sees the first code of a scan (num 0).
     */
    private List<TransferBean> transferBeanList = new ArrayList<>();
    /**
     * Detail rows of the bill being saved; cleared before each confirm dialog and filled only when
     * the user presses OK.
     */
    private List<BillHandOverDtlParamsDto> details = new ArrayList<>();
    /**
     * Boxes counted from the QR codes, one for each "box|qty" entry of a newly listed bill; saved
     * as the bill's handover box quantity.
     */
    private int boxNum = 0;
    /**
     * Goods counted from the QR codes, the sum of the qty parts of each newly listed bill; saved
     * as the bill's handover quantity.
     */
    private int goodsNum = 0;
    /**
     * Sum of the send-out quantities stored on the listed transfer bills; addBillGoods adds to it
     * and it is saved as the bill's total quantity.
     */
    private int shouldGoodsNum = 0;

    /**
     * Both callbacks follow the same flow: parse, list the bill numbers in a confirm dialog, then
     * build the details and save when the user presses OK.
     */
    private QrScanUtil.HandoverScanListener qrResultListener = new QrScanUtil.HandoverScanListener() {
        @Override
        public void onResult(String barcodeStr) {
            billNo = BillNoUtil.generateHandoverBillNo(getApplicationContext());
            // Index 0 makes qrParseBarcode reset the list and the counters before it parses this
            // single code.
            boolean result = qrParseBarcode(barcodeStr, 0);
            if (result) {
                if (details != null) details.clear();
                stringBuilder = new StringBuilder();
                for (int i = 0; i < transferBeanList.size(); i++) {
                    // Builds lines such as "1、B001\r\n2、B002\r\n", which are put into the
                    // IsNoHandover message.
                    stringBuilder.append(i + 1 + "、" + transferBeanList.get(i).getBillNo() + "\r\n");
                }
                new AlertDialog.Builder(HandoverOrderListActivity.this)
                        .setTitle(getString(R.string.remind))//这里是表头的内容
                        .setMessage(String.format(getString(R.string.IsNoHandover), stringBuilder.toString()))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel zeroes the counters so the rejected scan leaves no totals
                                // behind; transferBeanList is cleared later, by the next parse.
                                shouldGoodsNum = 0;
                                boxNum = 0;
                                goodsNum = 0;
                                stringBuilder.setLength(0);
                            }
                        }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each listed bean becomes one detail row, which also adds to
                        // shouldGoodsNum, and then the bill is saved with the driver name found
                        // during parsing.
                        stringBuilder.setLength(0);
                        for (int i = 0; i < transferBeanList.size(); i++) {
                            addBillGoods(transferBeanList.get(i));
                        }
                        saveHandover(driverName);
                    }
                }).show();
            }
        }

        @Override
        public void onResult(ArrayList<String> resultList) {
            // An empty or null batch is ignored and no dialog is shown.
            if (!ListUtils.isEmpty(resultList)) {
                // One bill number is generated for the whole batch, so every code in it lands on
                // the same handover bill.
                billNo = BillNoUtil.generateHandoverBillNo(getApplicationContext());
                for (int i = 0; i < resultList.size(); i++) {
                    // The index is passed as num: only index 0 resets the state, and later codes
                    // must name the same driver as the first.
                    boolean result = qrParseBarcode(resultList.get(i), i);

                    // The first failing code stops the batch; its error dialog is already showing
                    // and no confirm dialog appears. Counters summed from earlier codes remain
                    // until the next scan resets them.
                    if (!result) return;
                }
                if (details != null) details.clear();
                stringBuilder = new StringBuilder();
                for (int i = 0; i < transferBeanList.size(); i++) {
                    stringBuilder.append(i + 1 + "、" + transferBeanList.get(i).getBillNo() + "\r\n");
                }

                new AlertDialog.Builder(HandoverOrderListActivity.this)
                        .setTitle(getString(R.string.remind))//这里是表头的内容
                        .setMessage(String.format(getString(R.string.IsNoHandover), stringBuilder.toString()))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shouldGoodsNum = 0;
                                boxNum = 0;
                                goodsNum = 0;
                                stringBuilder.setLength(0);
                            }
                        }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stringBuilder.setLength(0);
                        for (int i = 0; i < transferBeanList.size(); i++) {
                            addBillGoods(transferBeanList.get(i));
                        }
                        saveHandover(driverName);
                    }
                }).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist_nosearch);
        initView();
        initTitleView();
        initData();
    }

    /**
     * Creates the scanner bound to qrResultListener, plus the DAOs; onResume and onStop forward to
     * qrScanUtil, so they check it for null.
     */
    private void initData() {
        qrScanUtil = new QrScanUtil(this, qrResultListener);
        transferDetailDtlDao = new TransferDetailDtlDao(this.getApplicationContext());
        driverDao = DbManager.getInstance(this).getDao(AuthorityDriver.class);
    }

    /**
     * Back closes the activity, the right button opens the entry screen of the current tab, and
     * the QR-sweep button opens CaptureActivity with a flag extra of 4.
     */
    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:// 返回按钮
                finish();
                break;
            case R.id.title_btn_right://扫描订单编号按钮
                addHandover();
                break;
            case R.id.title_btn_right_qrsweep://跳转二维码扫描界面，发货专用
                Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
                intent.putExtra("flag", 4);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleView);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setTitleText(getString(R.string.Handover));
        titleBarView.setBtnRightText(getString(R.string.addBill));
        titleBarView.setBtnRightOnclickListener(this);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBarView.setBtnQrSweepClickListener(this);
    }

    @Override
    protected void initView() {
        // The titles follow the order of the fragments added below: index 0 is take-delivery and
        // index 1 is transfer.
        TITLE = new String[]{
                getString(R.string.TakeHandover),
                getString(R.string.TransferHandover)
        };
        handoverTakeDeliveryFragment = new HandoverTakeDeliveryFragment();
        handoverTransferFragment = new HandoverTransferFragment();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        fragments = new ArrayList<Fragment>(); // fragment集合
        fragments.add(handoverTakeDeliveryFragment);
        fragments.add(handoverTransferFragment);
        adapter = new HandoverFragmentAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // The QR-sweep button is shown only while page 1, the transfer tab, is selected.
                if (arg0 == 1) {
                    titleBarView.setQrSweepVis(View.VISIBLE);
                } else {
                    titleBarView.setQrSweepVis(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 交接票据二维码数据解析，解析成填充数据
     */
    private boolean qrParseBarcode(String barcodeStr, int num) {
        // Expected format is bill segments joined by ";", then "$", then "driverNo|minutes". Each
        // segment is "billNo,box|qty*box|qty...". For example, "B001,X1|5*X2|3" adds 2 boxes and 8
        // goods. The method returns true only after the last segment passes; any failure shows a
        // dialog and returns false.
        if (transferBeanList != null && num == 0) {
            transferBeanList.clear();
        }
        // Only the first code of a scan resets the counters, so later codes in a batch add to
        // them.
        if (num == 0) {
            shouldGoodsNum = 0;
            boxNum = 0;
            goodsNum = 0;
        }

        // split drops trailing empty strings, so a code ending in "$" yields one part and is
        // rejected here, as is a code that holds more than one "$".
        String[] driverStrs = barcodeStr.split("\\$"); //分为单据部分和司机部分
        if (driverStrs.length != 2) {
            showBarcodeDialog(getString(R.string.dataErry) + barcodeStr);
            return false;
        }

        String[] qrBarcodeStrs = driverStrs[0].split(";");//里面判断单号和箱
        if (qrBarcodeStrs.length == 0) {
            showBarcodeDialog(getString(R.string.dataErry) + barcodeStr);
            return false;
        }

        // The driver part must split on "|" into at most two pieces, and the next check requires
        // the second piece to hold only digits.
        if (driverStrs[1].split("\\|").length == 0 || driverStrs[1].split("\\|").length > 2) {
            showBarcodeDialog(getString(R.string.GetDriverCodeTimeErry) + barcodeStr);
            return false;
        }
        if (driverStrs[1].split("\\|").length < 2 || driverStrs[1].split("\\|")[1] == null
                || !driverStrs[1].split("\\|")[1].matches("[0-9]+")) {
            showBarcodeDialog(getString(R.string.GetCodeTimeErry) + barcodeStr);
            return false;
        }
        // timeliness counts minutes since the epoch. It is turned into milliseconds, and the code
        // stays valid for 20 minutes after that time. For example, 29000000 becomes
        // 1,740,000,000,000 ms, and the code expires 1,200,000 ms later.
        timeliness = driverStrs[1].split("\\|")[1];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(timeliness)*60*1000);
        calendar.add(Calendar.MINUTE, 20);
        if (new Date().getTime() > calendar.getTimeInMillis()){
            showBarcodeDialog(getString(R.string.QRCodeInvalid) + ";" + barcodeStr);
            return false;
        }
        if (driverStrs[1].split("\\|")[0] == null) {
            showBarcodeDialog(getString(R.string.dataErry_notDriverNo) + barcodeStr);
            return false;
        } else {
            // Every code in one batch must name the same driver, because the bill holds only one.
            if (num > 0 && !driverStrs[1].split("\\|")[0].equals(driverNo)) {
                showBarcodeDialog(getString(R.string.dataErry) + barcodeStr);
                return false;
            }
            // The first code of a scan sets driverNo; later codes were compared with it above.
            driverNo = driverStrs[1].split("\\|")[0];
            try {
                // The driver must exist in the local AuthorityDriver table, and its name becomes
                // the bill's handover-in user.
                AuthorityDriver adriver = driverDao.queryBuilder().where().eq("driverNo", driverNo).queryForFirst();
                if (adriver == null) {
                    showBarcodeDialog(getString(R.string.HandoverFail_notDriverNo) + "(" + driverNo + ")" + "," + barcodeStr);
                    return false;
                }
                driverName = adriver.getDriverName();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Bill segments are checked in order. A failure at any segment returns false, and
        // transferBeanList keeps the segments accepted before it.
        for (int i = 0; i < qrBarcodeStrs.length; i++) {
            String[] barcodeStrs = qrBarcodeStrs[i].split(",");
            int bNum = 0;
            if (barcodeStrs.length > 0) {
                if (barcodeStrs[0].equals("")) {
                    showBarcodeDialog(getString(R.string.BillNoErry) + barcodeStr);
                    return false;
                }
            }

            String[] boxNoAndNum;
            // A segment needs exactly one comma, so a segment with no box part or with several
            // commas is a format error.
            if (barcodeStrs.length == 0 || barcodeStrs.length == 1) {
                showBarcodeDialog(getString(R.string.BillNoErry) + barcodeStr);
                return false;
            } else if (barcodeStrs.length == 2) {
                // Splitting on "*" drops a trailing empty piece, so "X1|5*" is read as one box.
                boxNoAndNum = barcodeStrs[1].split("\\*"); //判断吊牌数据类型为两个以上的箱号用*分割，一个以*号结尾
                String[] bNums;
                for (int k = 0; k < boxNoAndNum.length; k++) {
                    // Each box entry must be exactly "boxNo|qty" with an all-digit qty; bNum sums
                    // the qtys of this segment.
                    bNums = boxNoAndNum[k].split("\\|");
                    if (bNums.length != 2) {
                        showBarcodeDialog(getString(R.string.dataErry) + barcodeStr);
                        return false;
                    }
                    if (!bNums[1].matches("[0-9]+")) {
                        showBarcodeDialog(getString(R.string.dataErry) + barcodeStr);
                        return false;
                    }
                    bNum = bNum + Integer.parseInt(bNums[1]);
                }
            } else {
                showBarcodeDialog(getString(R.string.dataErry) + barcodeStr);
                return false;
            }
            //重复交接判断
            TransferBean transferBean = TransferBillByBillNo(barcodeStrs[0]);
            if (transferBean != null) {
                if (transferBean.getStatus() == Constant.BILL_TRANSFER_NOT_SURE) {
                    showBarcodeDialog(String.format(getString(R.string.HandoverFail_NotFromConfirm), barcodeStrs[0], barcodeStr));
                    boxNum = 0;
                    goodsNum = 0;
                    return false;
                }
                if (transferBean.getStatus() == Constant.BILL_TRANSFER_WAIT_DELIVER) {
                    showBarcodeDialog(String.format(getString(R.string.HandoverFail_WaitDeliver), barcodeStrs[0], barcodeStr));
                    boxNum = 0;
                    goodsNum = 0;
                    return false;
                }
                if (transferBean.isHandover()) {
                    showBarcodeDialog(String.format(getString(R.string.HandoverFail_BillHandpver), barcodeStrs[0], barcodeStr));
                    boxNum = 0;
                    goodsNum = 0;
                    return false;
                }
            } else {
                // A bill that is not in the local store is reported with the
                // HandoverFail_BillHandpverAlready message.
                showBarcodeDialog(String.format(getString(R.string.HandoverFail_BillHandpverAlready), barcodeStrs[0], barcodeStr));
                boxNum = 0;
                goodsNum = 0;
                return false;
            }
            // The counters are only added to after every check on this segment has passed. A
            // rejected segment therefore leaves no partial totals behind.
            // A bill already listed in this scan is counted once.
            boolean listed = false;
            for (TransferBean listedBean : transferBeanList) {
                if (TextUtils.equals(listedBean.getBillNo(), transferBean.getBillNo())) listed = true;
            }
            if (!listed) {
                // The box count is the number of "*"-separated entries, not the sum of their
                // quantities, so "X1|5*X2|3" adds 2 boxes.
                boxNum = boxNum + boxNoAndNum.length;
                goodsNum = goodsNum + bNum;
                transferBeanList.add(transferBean);
            }
            // The method returns true from inside the loop once the last segment has been
            // accepted.
            if (i == qrBarcodeStrs.length - 1) {
                return true;
            }

        }
        return false;
    }


    /**
     * Looks up the transfer bill through HandoverDao. A database error shows a toast and yields
     * null, which the caller reports as an unknown bill.
     */
    private TransferBean TransferBillByBillNo(String newBillNo) {
        TransferBean transferBean = null;
        try {
            transferBean = HandoverDao.getInstance(this.getApplicationContext()).getTransferBillByBillNo(newBillNo);
        } catch (SQLException e) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.QueryBillFail));
            e.printStackTrace();
        }
        return transferBean;
    }

    /**
     * Builds one detail row for a listed bill, with both the actual and the handover quantity set
     * to its send-out quantity, and adds that quantity to shouldGoodsNum.
     */
    private void addBillGoods(TransferBean transferBean) {
        BillHandOverDtlParamsDto handoverDetail = new BillHandOverDtlParamsDto();
        handoverDetail.setRefBillNo(transferBean.getBillNo());
        handoverDetail.setRefBillType(transferBean.getBillType());
        handoverDetail.setActualQty(transferBean.getSendOutQtys());
        handoverDetail.setHandOverQty(transferBean.getSendOutQtys());
        handoverDetail.setAddCount(1);
        handoverDetail.setShopName(transferBean.getShopName());
        handoverDetail.setStoreName(transferBean.getStoreName());
        details.add(handoverDetail);
        shouldGoodsNum += transferBean.getSendOutQtys();
    }


    /**
     * 保存交接单
     */
    private void saveHandover(String driver) {
        // Nothing is saved when the confirmed scan produced no details; a toast is shown instead.
        if (details != null && details.size() > 0) {
            final BillHandOverParamsDto bill = new BillHandOverParamsDto();
            // allQty comes from the bills' send-out quantities, while the box and handover
            // quantities come from the QR counts. With the example segment and a send-out quantity
            // of 10, allQty is 10 and handOverQty is 8.
            bill.setAllQty(shouldGoodsNum);
            bill.setBillNo(billNo);
            bill.setCreateTime(new Date(System.currentTimeMillis()));
            bill.setCreateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
            bill.setHandOverBoxQty(boxNum);
            // With a null driver, both the handover-in user and driverNo are left unset.
            if (driver != null) {
                bill.setHandOverInUser(driver);
                bill.setDriverNo(driverNo);
            }
            // The assistant name from preferences is used as creator, handover-out user and
            // updater alike.
            bill.setHandOverOutUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
            bill.setHandOverQty(goodsNum);
            bill.setHandOverTime(new Date(System.currentTimeMillis()));
            bill.setHandOverType(BillHandOverParamsDto.TYPE_TRANSFER);
            bill.setShopName(PreferenceUtils.getPrefString(getApplicationContext(), "shopName", ""));
            bill.setShopNo(PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", ""));
            bill.setStatus(0);
            bill.setStoreNo(PreferenceUtils.getPrefString(getApplicationContext(), "storeNo", ""));
            bill.setUpdateTime(new Date(System.currentTimeMillis()));
            bill.setUpdateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));

            // The bill and its details are saved locally first, and an upload starts only after a
            // successful save.
            boolean result = HandoverDao.getInstance(getApplicationContext()).saveHandoverBillAndDetail(bill, details);
            if (result) {
                if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                    startProgressDialog();
                    // The callback may report a different bill through key; only this bill's
                    // failures, or failures that name no bill, open the dialog.
                    SyncHandoverData syncHandoverData = new SyncHandoverData(getApplicationContext(), new SyncDataCallback() {
                        @Override
                        public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                            if (isSuccess) {
                                ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptSuccess));
                                // After a successful upload, pending transfer detail is synced and
                                // the transfer tab reloads through onResume.
                                upBillWaitTransferDetail();
                                handoverTransferFragment.onResume();
                            } else {
                                // 只提示本单据或未指明单据的同步失败
                                if (TextUtils.isEmpty(key) || key.equals(bill.getBillNo())) {
                                    CreateFaildDialog(desc);
                                }
                            }
                            // The progress dialog is closed after either result.
                            dismissProgressDialog();
                        }
                    });
                    syncHandoverData.uploadData();
                } else {
                    // Offline, the bill stays saved locally and the user still sees the success
                    // toast.
                    confrimSuccess();
                    handoverTransferFragment.onResume();
                }
            } else {
                // A failed local save still refreshes the transfer tab.
                ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptFail));
                handoverTransferFragment.onResume();
            }
        } else {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.uncheckedHandoverBill));
        }
    }

    /**
     * Kept across sync callbacks, so a failure reported while the dialog is open does not add a
     * second dialog.
     */
    private AlertDialog faildDialog;

    /**
     * The dialog is rebuilt with the current desc whenever it is not showing. A call while it is
     * showing leaves it as it is.
     */
    private void CreateFaildDialog(String desc) {
        if (faildDialog == null || !faildDialog.isShowing()) {
            faildDialog = AlertDialogUtil.createOneBtnDialog(HandoverOrderListActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                @Override
                public void ok() {
                    // Pressing OK reloads the transfer tab's list.
                    handoverTransferFragment.onResume();
                }
            }, getString(R.string.uploadFail), desc, getString(R.string.sure));
        }
        if(!faildDialog.isShowing()){
            faildDialog.show();
        }
    }


    /**
     * Closes any progress dialog and shows the success toast; this is used on the offline path.
     */
    private void confrimSuccess() {
        dismissProgressDialog();
        ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptSuccess));
    }

    /**
     * Runs only while a connection is available. The shop's box mode chooses the box or the plain
     * transfer sync, and the isHttpsss preference, false by default, chooses HTTPS or HTTP, which
     * gives four variants.
     */
    private void upBillWaitTransferDetail() {
        if (NetUtil.isNetworkConnected(this.getApplicationContext()))
            if (BoxNoUtil.isBoxModeShop(this.getApplicationContext())) {
                boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
                if (isHttps) {
                    syncTransferBoxDataHttps();
                } else {
                    syncTransferBoxDataHttp();
                }
            } else {
                boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
                if (isHttps) {
                    syncTransferDataHttps();
                } else {
                    syncTransferDataHttp();
                }
            }

    }

    /**
     * Each of the four sync helpers starts the upload of pending transfer detail and ignores its
     * result, because its callback is empty.
     */
    void syncTransferBoxDataHttp() {
        SyncTransferBoxData syncTransferBoxData = new SyncTransferBoxData(this.getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String faileddocumentnumber, String result) {

            }
        });
        syncTransferBoxData.upBillWaitTransferDetail();
    }

    void syncTransferBoxDataHttps() {
        SyncTransferBoxDataHttps syncTransferBoxData = new SyncTransferBoxDataHttps(this.getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String faileddocumentnumber, String result) {

            }
        });
        syncTransferBoxData.upBillWaitTransferDetail();
    }

    void syncTransferDataHttp() {
        SyncTransferData syncTransferData = new SyncTransferData(this.getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String faileddocumentnumber, String result) {

            }
        });
        syncTransferData.upBillWaitTransferDetail();
    }

    void syncTransferDataHttps() {
        SyncTransferDataHttps syncTransferData = new SyncTransferDataHttps(this.getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String faileddocumentnumber, String result) {

            }
        });
        syncTransferData.upBillWaitTransferDetail();
    }

    /**
     * Shows a modal error dialog with one OK button; the scan parser uses it for every rejection.
     */
    private void showBarcodeDialog(String result) {
        new AlertDialog.Builder(HandoverOrderListActivity.this)
                .setTitle(getString(R.string.errortext))//这里是表头的内容
                .setMessage(result)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 单据录入
     */
    private void addHandover() {
        // Opens the entry screen that matches the current tab; any other position does nothing.
        int position = viewPager.getCurrentItem();
        Intent intent = new Intent();
        if (position == 0) {
            intent.setClass(this, HandoverDeliveryScanActivity.class);
            startActivity(intent);
        } else if (position == 1) {
            intent.setClass(this, HandoverTransferScanActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // The scanner follows the activity's lifecycle: it is resumed here and stopped in onStop.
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


    /**
     * Pages are the fragment instances built in initView, which FragmentStatePagerAdapter requests
     * from getItem by position.
     */
    private class HandoverFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments; // 每个Fragment对应一个Page

        private HandoverFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments != null ? this.fragments.size() : 0;
        }

        /**
         * 此方法用来显示tab上的名字
         */
        @Override
        public CharSequence getPageTitle(int position) {

            // The modulo keeps the index inside TITLE; with two titles and two fragments,
            // positions 0 and 1 map straight across.
            return TITLE[position % TITLE.length];
        }
    }

}
