/*
 * Drives a Bluetooth label printer through TscDll to print transfer-bill labels, TMS shipping
 * labels, one label per box, landscape transfer lists, return-bill TMS labels, sale tickets and a
 * test page. Each public print entry returns at once while mIsPrinting is set. Otherwise it stores
 * its data and a tagPosition code in fields and calls printTsc, which makes sure Bluetooth is on
 * and opens a port to a bonded device whose name starts with one of two prefixes. A successful
 * open posts an arg1 = 3 message to mHandler, which runs handlePrintTagShunt on a ThreadUtils
 * worker. That method picks the layout from tagPosition, and its finally block closes the port and
 * clears mIsPrinting. The layout methods share geometry fields (typesend, typecolmax, thirdpos,
 * tailPos, HeadY and others) that one step sets and a later step reads, so their call order
 * matters.
 */
package com.mibedor.bellepos.util.printer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fendario.print.SmartPrint;
import com.example.tsc.tscdll_test.TSCActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.Store;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.transfer.TransferHorizontalPrintBean;
import com.mibedor.bellepos.bean.transfer.TransferSizeDataBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.FileUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.PTKPrintUtil;
import com.mibedor.bellepos.util.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance holds the data of one print job at a time in its fields. A new job overwrites those
 * fields, which is why every entry point checks isBusy before assigning anything.
 */
public class TscBTPrint implements PrinterInter {
    /**
     * Used only as the tag for the Logger.d calls in this class.
     */
    private static final String TAG = "DasBTPrinterUtil";
    /**
     * connectBTPrinter compares the first 6 characters of each bonded device name, ignoring case,
     * against this prefix and DEVICE_NAME_2. A name such as "tsc-bl 0412" matches; a name shorter
     * than 6 characters never does.
     */
    private static final String DEVICE_NAME = "TSC-BL";
    private static final String DEVICE_NAME_2 = "RF-BHS";
    private Context context;
    /**
     * Selects the layout in handlePrintTagShunt: 0 single transfer label, 1 batch transfer labels,
     * 2 or 8 single landscape list, 3 or 9 batch landscape list, 6 sale ticket, 10 test page,
     * 100001 batch TMS, 100002 single TMS, 100004 batch box labels, 100005 single box labels,
     * 100009 return TMS. Any other value prints nothing, but the port is still closed in the
     * finally block.
     */
    private int tagPosition;
    /**
     * Created once per instance. connectBTPrinter opens its port and handlePrintTagShunt closes
     * it, so every layout method assumes an open port.
     */
    private TSCActivity TscDll = new TSCActivity();
    /**
     * Set in connectBTPrinter once the port opens and again at the start of handlePrintTagShunt.
     * It is cleared only in that method's finally block, and isBusy reads it.
     */
    private boolean mIsPrinting = false;
    /**
     * Holds the bill for the single-bill layouts. The batch landscape branch also overwrites it
     * with each bill from myList in turn, so single-print entries always assign it before
     * printing.
     */
    private TransferBean transferBean;
    /**
     * Bills for the batch layouts (tagPosition 1, 3, 9, 100001 and 100004). The branches iterate
     * it in list order.
     */
    private List<TransferBean> myList;
    /**
     * Keyed by bill number. barcodeBoxPrint prints one label per String[] in the value list, using
     * element 0 as barcode and text and element 1 inside the header counter.
     */
    private HashMap<String, List<String[]>> BoxMap;
    /**
     * Keyed by bill number for both transfer and return TMS labels. A bill with no entry prints
     * its locating-area and unloading-point lines with empty values.
     */
    private HashMap<String, TmsLocation> TmsMap;
    /**
     * Return bills printed by the tagPosition 100009 branch through barcodeReturnTMSPrint.
     */
    private List<BillReturnListBean> myReturnListBeans;
    /**
     * Raw ORMLite DAOs, so their query results are cast to TransferDetailDtl and
     * BillDeliveryReturnDtl where they are read. The constructor fills this one and initData fills
     * the other, so both exist before any print.
     */
    private Dao transferDetailDtlDao;
    private Dao billDeliveryReturnDtlDao;
    private String organTypeNo;
    /**
     * The ticket settings from here to num_sale_ticket_pda are read once in initData. A settings
     * change made after this object is built has no effect on it.
     */
    private int is_ticket_display_shop_address;
    private int is_ticket_display_order_no;
    private String print_ticket_remark;
    private String ticket_print_weixin_qrcode;
    private String ticket_print_weibo_qrcode;
    private int is_show_vip_info_baroque;
    private int is_ticket_display_vip_info;
    private int ticket_display_styleno_itemcode;
    private int num_sale_ticket_pda;
    /**
     * Sale-ticket inputs stored by localSaleListPrint and passed unchanged to EPrintSaleList when
     * tagPosition is 6.
     */
    private SalePrintDto salePrintDto;
    private List<SalesDtlBean> orderDtlList;
    private List<OrderPayWayBean> orderPayWayList;
    private List<CustomerCards> customerCardsList;
    // 发货通知单是否调用打印
    private boolean isNotifyPrint = false;
    /**
     * Created lazily with the context cast to Activity and with mHandler. Both printTsc and
     * openDasBT create it if it is still null.
     */
    private SmartPrint mSmartPrint;


    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object. mSmartPrint also receives this handler.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on arg1, not on what. connectBTPrinter posts what = 1, arg1 = 3, arg2 =
            // -1 after the port opens; the other cases only show a toast or write a log line.
            switch (msg.arg1) {
                case 0:
                    Logger.d(TAG, "连接已断开，请尝试重新连接");
                    break;
                case 2:
                    ToastUtil.toasts(context, context.getString(R.string.ConnectionIng));
                    break;
                case 3:
                    ToastUtil.toasts(context, context.getString(R.string.ConnectionSuccess));
                    // The job runs on a worker because it queries the database and sleeps 2
                    // seconds after every landscape page and every sale ticket, which would block
                    // the handler's thread.
                    ThreadUtils.getInstance().excute(new Runnable() {
                        @Override
                        public void run() {
                            handlePrintTagShunt();
                        }
                    });
                    break;
                case 4:
                    ToastUtil.toasts(context, context.getString(R.string.AgainConnection));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The context must be an Activity, because printTsc and openDasBT cast it when they create
     * mSmartPrint.
     */
    public TscBTPrint(Context context) {
        this.context = context;
        transferDetailDtlDao = DbManager.getInstance(context)
                .getDao(TransferDetailDtl.class);
        initData();
    }

    /**
     * Ensures Bluetooth is on before connectBTPrinter lists bonded devices. DSOpenBT is called
     * only when DSIsLinkedBT() returns 0.
     */
    private void openDasBT() {
        if (mSmartPrint == null) {
            mSmartPrint = new SmartPrint((Activity) context, mHandler, 1);
        }
        if (mSmartPrint.DSIsLinkedBT() != 0) {
            // 蓝牙已经开启
            Logger.d(TAG, "蓝牙已经开启");
        } else {
            mSmartPrint.DSOpenBT(context);
            Logger.d(TAG, "开启蓝牙");
        }
    }

    /**
     * Each setting falls back to its default when unset. num_sale_ticket_pda defaults to 1 copy,
     * and every flag defaults to 0 (off).
     */
    private void initData() {
        is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context,
                "is_ticket_display_shop_address", 0);
        is_ticket_display_order_no = PreferenceUtils.getPrefInt(context,
                "is_ticket_display_order_no", 0);
        print_ticket_remark = PreferenceUtils.getPrefString(context,
                "print_ticket_remark", "");
        ticket_print_weixin_qrcode = PreferenceUtils.getPrefString(context,
                "ticket_print_weixin_qrcode", "");
        ticket_print_weibo_qrcode = PreferenceUtils.getPrefString(context,
                "ticket_print_weibo_qrcode", "");
        is_show_vip_info_baroque = PreferenceUtils.getPrefInt(context,
                "is_show_vip_info_baroque", 0);// 小票显示Baroque会员积分 默认0为关闭
        is_ticket_display_vip_info = PreferenceUtils.getPrefInt(context,
                "is_ticket_display_vip_info", 0);// 小票显示会员卡信息 默认0为关闭
        ticket_display_styleno_itemcode = PreferenceUtils.getPrefInt(context,
                "ticket_display_styleno_itemcode", 0);// 0货号，1条码
        num_sale_ticket_pda = PreferenceUtils.getPrefInt(context,
                "num_sale_ticket_pda", 1);// pad默认打印张数
        // Read through the application context rather than the Activity; the lookup key is the
        // same either way.
        organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(),
                "organTypeNo", "");
        // This DAO is only used by ReturnToQRCodeString for return bills.
        billDeliveryReturnDtlDao = DbManager.getInstance(context)
                .getDao(BillDeliveryReturnDtl.class);
    }

    /**
     * 连接TSC 蓝牙打印机
     */
    private void connectBTPrinter() {
        // status()返回OP端口的当前状态
        TscDll.status();
        // mIsPrinting is true from the port being opened for a job until that job closes it, so
        // the fields the job reads later stay as set. A request made meanwhile is not queued; it
        // only shows PrinterInUseRetry.
        if (!mIsPrinting) {
            // Bonded devices are listed without a discovery scan, so the printer must be paired
            // beforehand.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            boolean res = false;
            // With no bonded devices at all, the user is asked to check the Bluetooth connection
            // and no port is opened.
            if (pairedDevices.size() > 0) {
                boolean isHave = false;

                for (BluetoothDevice device : pairedDevices) {
                    // Only the first matching device that the set iteration reaches is tried. The
                    // set has no defined order, so when several printers match, which one is used
                    // is not fixed.
                    if (device.getName().regionMatches(true, 0, DEVICE_NAME, 0, 6) || device.getName().regionMatches(true, 0, DEVICE_NAME_2, 0, 6)) {
                        isHave = true;
                        // openport reports success as the string "1". Any other result leaves res
                        // false, and the not-connected toast follows.
                        if (TscDll.openport(device.getAddress()).equals("1")) { //通信端口已成功打开
                            res = true;
                            mIsPrinting = true;
                            // Posting to mHandler instead of printing here hands the job to the
                            // handler, which moves it to a worker thread.
                            mHandler.obtainMessage(1, 3, -1).sendToTarget();
                        }
                        // The loop stops at the first name match even if its port failed to open,
                        // so no other matching device is tried.
                        break;
                    }
                }

                // Separate messages: this one means no bonded device matched either prefix, while
                // the next one means a match was found but its port did not open.
                if (!isHave) {
                    ToastUtil.toasts(context, context.getString(R.string.PDANotConnectionPrinterTSC2));
                    return;
                }

                if (!res) {
                    ToastUtil.toasts(context, context.getString(R.string.PDANotConnectionPrinterTSC));
                }
            } else {
                Logger.d(TAG, "PAD没有和蓝牙打印机配对,请检查蓝牙连接情况并重试");
                ToastUtil.toasts(context, context.getString(R.string.CheckBluetoothConnection));
            }
        } else {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.PrinterInUseRetry), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * pad的打印处理
     */
    private void printTsc() {
        // Repeats openDasBT's lazy creation, so mSmartPrint exists whichever of the two runs
        // first.
        if (mSmartPrint == null) {
            mSmartPrint = new SmartPrint((Activity) context, mHandler, 1);
        }
        // Order matters: Bluetooth is switched on before connectBTPrinter queries the adapter for
        // bonded devices.
        openDasBT();
        connectBTPrinter();
    }

    /**
     * Runs on a ThreadUtils worker after the port opens. Its toasts go through toastsInThread with
     * mHandler because it is not on the handler's thread.
     */
    private void handlePrintTagShunt() {
        // Set again here as well as in connectBTPrinter, so the flag is set for the whole job
        // until the finally block clears it.
        mIsPrinting = true;
        try {
        // Each batch loop shows a "sending" toast after each item and the "complete" toast only
        // after the last one.
        if (tagPosition == 1) {  // 发货清单条码打印
            for (int i = 0; i < myList.size(); i++) {
                barcodePrint(myList.get(i));
                if (i == myList.size() - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                }
            }
        } else if (tagPosition == 100004) {// 箱类型单据打印
            for (int i = 0; i < myList.size(); i++) {
                barcodeBoxPrint(myList.get(i));
                if (i == myList.size() - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                }
            }
        } else if (tagPosition == 100001) {// 批量tms打印
            for (int i = 0; i < myList.size(); i++) {
                barcodeTMSPrint(myList.get(i));
                if (i == myList.size() - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                }
            }
        } else if (tagPosition == 0) {// 单张打印
            barcodePrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
        } else if (tagPosition == 100002) {//单张Tms
            barcodeTMSPrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
        } else if (tagPosition == 100005) { //单张箱类型单据打印
            barcodeBoxPrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
        } else if (tagPosition == 6) { //销售小票打印
            // num_sale_ticket_pda supplies the copy count. EPrintSaleList raises a value of 0 or
            // less to 1.
            boolean isSend = EPrintSaleList(salePrintDto, orderDtlList, orderPayWayList, customerCardsList, num_sale_ticket_pda);
            if (isSend) {
                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
            } else {
                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
            }
        } else if (tagPosition == 8 || tagPosition == 2) {// 横向单张单据打印处理
            try {
                // One row per item, box and size kind. Column 8 is the quantity sum, and column 9
                // joins size@quantity pairs with '_', for example "36@2_37@1". The setters below
                // depend on this exact column order.
                String queryDetailByItem = "SELECT itemNo,itemCode,itemName,brandName," +
                        "boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')" +
                        "FROM billtransfer_wait_detail d " +
                        "WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
                // One row per size kind. Its second column joins size@sizeKind pairs, and
                // parseList keeps only the distinct sizes before the '@'.
                String queryDetailBySizeKind = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d " +
                        "WHERE d.billNo =" +
                        "?  GROUP BY sizekind";
                GenericRawResults<String[]> query = transferDetailDtlDao
                        .queryRaw(queryDetailByItem, transferBean.getBillNo());
                GenericRawResults<String[]> query2 = transferDetailDtlDao
                        .queryRaw(queryDetailBySizeKind, transferBean.getBillNo());
                // query is closed right after its rows are read. query2 is read later, once the
                // item rows have been built.
                List<String[]> rDelReturnResults = query.getResults();
                query.close();
                List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
                List<String> sizeKind = new ArrayList<>();
                for (String[] resultArray : rDelReturnResults) {
                    TransferHorizontalPrintBean mtransferhorizontalPrintBean = new TransferHorizontalPrintBean();
                    if (resultArray != null) {
                        int i = 0;
                        mtransferhorizontalPrintBean.setItemNo(resultArray[i++]);
                        mtransferhorizontalPrintBean.setItemCode(resultArray[i++]);
                        mtransferhorizontalPrintBean.setItemName(resultArray[i++]);
                        mtransferhorizontalPrintBean.setBrandName(resultArray[i++]);
                        mtransferhorizontalPrintBean.setBoxNo(resultArray[i++]);
                        mtransferhorizontalPrintBean.setSizeKind(resultArray[i++]);
                        mtransferhorizontalPrintBean.setSizeNo(resultArray[i++]);
                        // Integer.valueOf on the summed quantity throws NumberFormatException for
                        // a non-integer sum. The SQLException catch does not take it, so the job
                        // ends through the finally block.
                        mtransferhorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[i++]));
                        mtransferhorizontalPrintBean.setSizeData(resultArray[i++]);
                        horizontalPrintBeanList.add(mtransferhorizontalPrintBean);
                    }
                }
                List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();
                List<String[]> result = query2.getResults();
                for (String[] resultArray : result) {
                    TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
                    if (resultArray != null) {
                        int i = 0;
                        transferSizeDataBean.setSizeKind(resultArray[i++]);
                        transferSizeDataBean.setSizeNoAll(resultArray[i++]);
                        transferSizeDataBeanList.add(transferSizeDataBean);
                    }
                }
                // Created on first use and kept in the field for later jobs.
                if (shopDao == null) {
                    shopDao = DbManager.getInstance(context).getDao(Shop.class);
                }
                // Only the address column is selected. A sending shop that is not in the local
                // table leaves fromAddress unchanged, and print1 then prints the bare label.
                Shop frombean = shopDao.queryBuilder().selectColumns("address").where().eq("shopNo", transferBean.getShopNoFrom()).queryForFirst();
                if (frombean != null) {
                    transferBean.setFromAddress(frombean.getAddress());
                }
                // For bill types 1317 and 1320 the receiver address comes from the Shop table by
                // shopNo; every other type uses the Store table by storeNo.
                if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                    Shop tobean = shopDao.queryBuilder().selectColumns("address").where().eq("shopNo", transferBean.getShopNo()).queryForFirst();
                    if (tobean != null) {
                        transferBean.setToAddress(tobean.getAddress());
                    }
                } else {
                    if (storeDao == null) {
                        storeDao = DbManager.getInstance(context).getDao(Store.class);
                    }
                    Store tobean = storeDao.queryBuilder().selectColumns("address").where().eq("storeNo", transferBean.getStoreNo()).queryForFirst();
                    if (tobean != null) {
                        transferBean.setToAddress(tobean.getAddress());
                    }
                }

                // Each page has 10 minus the number of size kinds row slots, and the +1 reserves a
                // slot for the grand total printed after the last row. Example: 12 rows with 2
                // kinds gives a divisor of 8, 13 % 8 = 5 and 13 / 8 = 1, so 2 pages. With 7 rows,
                // 8 / 8 = 1 page holds the 7 rows and the total.
                int leftitemsnum = (horizontalPrintBeanList.size() + 1) % (10 - transferSizeDataBeanList.size());
                int totalnums = (horizontalPrintBeanList.size() + 1) / (10 - transferSizeDataBeanList.size());
                if (leftitemsnum != 0) {
                    totalnums += 1;
                }
                // Each page is a separate transferHzDocumentPrint call. A failed page shows the
                // failure toast, but the loop still goes on to the next page.
                for (int presentnum = 0; presentnum < totalnums; presentnum++) {
                    boolean issuccess = transferHzDocumentPrint(transferBean, totalnums, presentnum, 0, 1,
                            horizontalPrintBeanList, transferSizeDataBeanList);
                    if (issuccess) {
                        if (presentnum == totalnums - 1) {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                        } else {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                        }
                    } else {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                    }
                }
                // The lists are cleared after printing; they are locals and are not used again.
                sizeKind.clear();
                rDelReturnResults.clear();
                horizontalPrintBeanList.clear();
                transferSizeDataBeanList.clear();
            } catch (SQLException e) {
                e.printStackTrace();
                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
            }
        } else if (tagPosition == 9 || tagPosition == 3) {// 发货清单横向批量打印
            for (int i = 0; i < myList.size(); i++) {
                try {
                    // The field transferBean is reassigned for each bill so that the shop lookups
                    // and transferHzDocumentPrint work on the current one.
                    transferBean = myList.get(i);
                    String queryDetailByItem = "SELECT itemNo,itemCode,itemName,brandName," +
                            "boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')" +
                            "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
                    String queryDetailBySizeKind = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d " +
                            "WHERE d.billNo =" +
                            "?  GROUP BY sizekind";
                    // Both queries are bound to the current bill's number. The rest of the body
                    // repeats the single-bill branch step for step.
                    GenericRawResults<String[]> query = transferDetailDtlDao.queryRaw(queryDetailByItem, myList.get(i).getBillNo());
                    GenericRawResults<String[]> query2 = transferDetailDtlDao.queryRaw(queryDetailBySizeKind, myList.get(i).getBillNo());
                    List<String[]> rDelReturnResults = query.getResults();
                    query.close();
                    List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
                    List<String> sizeKind = new ArrayList<>();
                    for (String[] resultArray : rDelReturnResults) {
                        TransferHorizontalPrintBean mtransferhorizontalPrintBean = new TransferHorizontalPrintBean();
                        if (resultArray != null) {
                            int j = 0;
                            mtransferhorizontalPrintBean.setItemNo(resultArray[j++]);
                            mtransferhorizontalPrintBean.setItemCode(resultArray[j++]);
                            mtransferhorizontalPrintBean.setItemName(resultArray[j++]);
                            mtransferhorizontalPrintBean.setBrandName(resultArray[j++]);
                            mtransferhorizontalPrintBean.setBoxNo(resultArray[j++]);
                            mtransferhorizontalPrintBean.setSizeKind(resultArray[j++]);
                            mtransferhorizontalPrintBean.setSizeNo(resultArray[j++]);
                            mtransferhorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[j++]));
                            mtransferhorizontalPrintBean.setSizeData(resultArray[j++]);
                            horizontalPrintBeanList.add(mtransferhorizontalPrintBean);
                        }
                    }
                    List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();
                    List<String[]> result = query2.getResults();
                    for (String[] resultArray : result) {
                        TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
                        if (resultArray != null) {
                            int i3 = 0;
                            transferSizeDataBean.setSizeKind(resultArray[i3++]);
                            transferSizeDataBean.setSizeNoAll(resultArray[i3++]);
                            transferSizeDataBeanList.add(transferSizeDataBean);
                        }
                    }
                    if (shopDao == null) {
                        shopDao = DbManager.getInstance(context).getDao(Shop.class);
                    }
                    Shop frombean = shopDao.queryBuilder().selectColumns("address").where().eq("shopNo", transferBean.getShopNoFrom()).queryForFirst();
                    if (frombean != null) {
                        transferBean.setFromAddress(frombean.getAddress());
                    }
                    if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                        Shop tobean = shopDao.queryBuilder().selectColumns("address").where().eq("shopNo", transferBean.getShopNo()).queryForFirst();
                        if (tobean != null) {
                            transferBean.setToAddress(tobean.getAddress());
                        }
                    } else {
                        if (storeDao == null) {
                            storeDao = DbManager.getInstance(context).getDao(Store.class);
                        }
                        Store tobean = storeDao.queryBuilder().selectColumns("address").where().eq("storeNo", transferBean.getStoreNo()).queryForFirst();
                        if (tobean != null) {
                            transferBean.setToAddress(tobean.getAddress());
                        }
                    }

                    // Same page-count rule as the single-bill branch, worked out separately for
                    // each bill.
                    int leftitemsnum = (horizontalPrintBeanList.size() + 1) % (10 - transferSizeDataBeanList.size());
                    int totalnums = (horizontalPrintBeanList.size() + 1) / (10 - transferSizeDataBeanList.size());
                    if (leftitemsnum != 0) {
                        totalnums += 1;
                    }
                    for (int j = 0; j < totalnums; j++) {
                        boolean issuccess = transferHzDocumentPrint(transferBean, totalnums, j, i, myList.size(),
                                horizontalPrintBeanList, transferSizeDataBeanList);
                        if (issuccess) {
                            // The "complete" toast appears only on the last page of the last bill.
                            // Every earlier page shows "sending", or "failed" if its print call
                            // returns false.
                            if ((i == myList.size() - 1) && (j == totalnums - 1)) {
                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                            } else {
                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                            }
                        } else {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                        }
                    }
                    sizeKind.clear();
                    rDelReturnResults.clear();
                    horizontalPrintBeanList.clear();
                    transferSizeDataBeanList.clear();
                } catch (SQLException e) {
                    e.printStackTrace();
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                }
            }
        } else if (tagPosition == 100009) {//批量打印-Tms退货单打印
            // Unlike the transfer TMS batch, each return label reports success or failure from
            // barcodeReturnTMSPrint's result.
            for (int i = 0; i < myReturnListBeans.size(); i++) {
                if (barcodeReturnTMSPrint(myReturnListBeans.get(i))) {
                    if (i == myReturnListBeans.size() - 1) {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                    } else {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                    }
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                }
            }
        } else if (tagPosition == 10) {
            if (printTest()) {
                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
            } else {
                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
            }
        }
        } finally {
            // The port is closed and the flag cleared after whichever branch ran. These two lines
            // run even when that branch throws.
            TscDll.closeport();
            mIsPrinting = false;
        }
    }

    /**
     * Converts millimetres to inches. The landscape layout works in inches and passes inch2mm of
     * each value to TscDll; for example 2 mm becomes about 0.0787 in.
     */
    private double mm2inch(double temp) {
        return temp / 25.4;
    }

    /**
     * Inverse of mm2inch; for example 9.55 in becomes 242.57 mm for Print_HLine.
     */
    private double inch2mm(double inchs) {
        return inchs * 25.4;
    }

    /**
     * Prints one page of a landscape transfer list. It first derives the size-kind geometry, then
     * print1 draws the frame and header from it. After that it lays out each kind's size column,
     * prints this page's slice of rows with each quantity placed under its size, and adds the
     * grand total on the last page.
     */
    private boolean transferHzDocumentPrint(TransferBean transferBean, int totalnums, int presentnum, int presentbill, int totalbill,
                                            List<TransferHorizontalPrintBean> horizontalPrintBeanList, List<TransferSizeDataBean> transferSizeDataBeanList) {
        Boolean issuccess;
        // Reset because print1 recomputes thirdpos from typecolmax, and typecolmax below is found
        // as a running maximum.
        thirdpos = 0;
        typecolmax = 0;
        Map<String, List<String>> sizeMap = new HashMap<>();
        List<String> size;
        for (int i = 0; i < transferSizeDataBeanList.size(); i++) {
            // typecolmax becomes the largest number of distinct sizes in any kind. For example,
            // kinds with 5 and 3 sizes give 5, which sets how many size rows print1 draws.
            if (typecolmax < parseList(transferSizeDataBeanList.get(i).getSizeNoAll()).size()) {
                typecolmax = parseList(transferSizeDataBeanList.get(i).getSizeNoAll()).size();
            }
            size = parseList(transferSizeDataBeanList.get(i).getSizeNoAll());
            sizeMap.put(transferSizeDataBeanList.get(i).getSizeKind(), size);
        }

        // Ends equal to the number of size kinds. print1 and the row slicing below both read it.
        typesend = 0;
        for (int i = 0; i < transferSizeDataBeanList.size(); i++) {
            typesend++;
        }

        intemp = 0;
        // Must run after typesend and typecolmax are set and before the rows are printed, since
        // print1 derives thirdpos, forthpos, fivepos and typestart, which the row text reads.
        print1(transferBean);
        // The page counter shows presentnum + 1, so the first page reads as page 1 of totalnums.
        TscDll.PrintText(0, dark, 1, inch2mm(9), HzfontSize, null, "共" + totalnums + "页" + "  " + "当前第"
                + (presentnum + 1) + "页");
        // Size-kind columns start here and move 0.19 in for each kind. With yPoschange 0.58 the
        // first kind sits at about 2.0013 in.
        double typeX = 2.66 - yPoschange - mm2inch(2);
        String gb2312 = "GB2312";
        // Kinds come from a HashMap, so their left-to-right order follows keySet iteration and not
        // the query order.
        for (String orikey : sizeMap.keySet()) {
            int temp = 0;
            TscDll.PrintText(0, dark, inch2mm(typeX), inch2mm(typestart - 0.4 + 0.1), HzfontSize, null, orikey);
            for (int j = 0; j < sizeMap.get(orikey).size(); j++) {
                temp++;
                // Size number j of a kind goes 0.4 in further down; the first size lands at
                // typestart + 0.1. With typestart 7.45 and 5 sizes they sit at 7.55 to 9.15, above
                // the 9.55 line.
                TscDll.PrintText(
                        0,
                        dark,
                        inch2mm(typeX),
                        inch2mm(typestart - 0.4 + 0.1 + 0.40 * temp),
                        HzfontSize,
                        null,
                        sizeMap.get(orikey).get(j));
                // 记住每个尺码的纵向位置，明细行按尺码取位置打印数量
                PreferenceUtils.setPrefString(context, orikey + sizeMap.get(orikey).get(j),
                        (typestart - 0.4 + 0.1 + 0.40 * temp) + "");
            }
            // Next kind column, 0.19 in further along.
            typeX -= 0.19;
        }

        // Data rows begin one column past the last kind column. For example, with 2 kinds,
        // textstartX is about 1.8113 and the first row prints at 1.6213.
        double textstartX = 2.85 - 0.19 * typesend - yPoschange - mm2inch(2);
        int print_start_posi = 0;
        int print_end_posi = 0;
        // Row slice for this page. With 2 kinds there are 8 rows per page: page index 1 starts at
        // row 8 and, being the last page, runs to the end of the list.
        if (totalnums - 1 == presentnum) {
            print_start_posi = (10 - typesend) * presentnum;
            print_end_posi = horizontalPrintBeanList.size();
        } else {
            print_start_posi = (10 - typesend) * presentnum;
            print_end_posi = (10 - typesend) * (presentnum + 1);
        }

        for (int k = print_start_posi; k < print_end_posi; k++) {
            try {
                TscDll.PrintText(0, dark, inch2mm(textstartX - 0.19),
                        inch2mm(0.35), HzfontSize, null, horizontalPrintBeanList
                                .get(k).getItemCode());
                // The item name is centred in its band by its GB2312 byte length, at
                // 0.4724409448818898 / 8 in per byte, so a 10-byte name shifts up by about 0.295
                // in before halving.
                TscDll.PrintText(
                        0,
                        dark,
                        inch2mm(textstartX - 0.19),
                        inch2mm(1.55 + (thirdpos - 2.15 - 0.4724409448818898 / 8.0 * horizontalPrintBeanList.get(k)
                                .getItemName().getBytes(gb2312).length) / 2),
                        HzfontSize, null, horizontalPrintBeanList.get(k)
                                .getItemName());
                TscDll.PrintText(0, dark, inch2mm(textstartX - 0.19),
                        inch2mm(thirdpos + 0.10), HzfontSize, null,
                        horizontalPrintBeanList.get(k).getBrandName());
                // The box number is left blank when it is empty or the text "null".
                if (!TextUtils.isEmpty(horizontalPrintBeanList.get(k).getBoxNo())
                        && !horizontalPrintBeanList.get(k).getBoxNo().equals("null")) {
                    TscDll.PrintText(0, dark, inch2mm(textstartX - 0.19),
                            inch2mm(forthpos + 0.05), HzfontSize, null,
                            horizontalPrintBeanList.get(k).getBoxNo());
                }
                TscDll.PrintText(0, dark, inch2mm(textstartX - 0.19),
                        inch2mm(fivepos + 0.10), HzfontSize, null,
                        horizontalPrintBeanList.get(k).getSizeKind());
                // sizeData such as "36@2_37@1" becomes {36=2, 37=1}. Each quantity prints at the
                // position saved above under the key sizeKind + size.
                Map<String, String> map = parseSizeList(horizontalPrintBeanList.get(k).getSizeData());
                double tempY = typestart + 0.10;
                for (String key : map.keySet()) {
                    // A size with no saved position yields "" and makes Double.valueOf throw
                    // NumberFormatException. The catch below then ends the rest of this row's
                    // output.
                    TscDll.PrintText(
                            0,
                            dark,
                            inch2mm(textstartX - 0.19),
                            inch2mm(Double.valueOf(PreferenceUtils.getPrefString(context,
                                    horizontalPrintBeanList.get(k).getSizeKind() + key, ""))),
                            HzfontSize, null, map.get(key) + "");
                }
                map.clear();
                // The row total prints at 9.65 in, between the 9.55 in and 10.05 in lines that
                // print1 draws.
                TscDll.PrintText(0, dark, inch2mm(textstartX - 0.19),
                        inch2mm(9.65), HzfontSize, null, horizontalPrintBeanList
                                .get(k).getSendOutQtyNums()
                                + "");
                // Each printed row moves one 0.19 in column along, so the grand total below lands
                // after the last row.
                textstartX -= 0.19;
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        // The grand total is printed only on the last page, in the slot reserved by the +1 in the
        // page count.
        if (presentnum == totalnums - 1) {
            TscDll.PrintText(0, dark, inch2mm(textstartX - 0.19),
                    inch2mm(0.65), HzfontSize, null, "总合计："
                            + transferBean.getSendOutQtys());
        }
        sizeMap.clear();
        // The page's success value is the boolean returned by PrintText(3).
        issuccess = TscDll.PrintText(3);
        try {
            // A 2-second pause follows every page. It runs on the worker thread started from
            // mHandler.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return issuccess;
    }

    /**
     * Draws the landscape frame and the fixed header and footer text for one page. It reads
     * typesend and typecolmax and sets thirdpos, forthpos, fivepos and typestart for the row
     * printing that follows.
     */
    private void print1(TransferBean transferBean) {
        // Every layout here starts with SetPageLength, PrintText(2) and DSSetDirection; the
        // landscape page uses the longest length, 330.
        TscDll.SetPageLength(330);
        TscDll.PrintText(2);
        TscDll.DSSetDirection(0);
        double lineLen = 9.9;

        // Eleven vertical lines, for i = 1 to 11, at 0.64 + 0.19 * i - yPoschange in, spaced one
        // 0.19 in column apart. The lines at i = 11 and i = 11 - typesend are drawn thicker; with
        // 2 kinds those are i = 9 and 11.
        for (int i = 1; i < 12; i++) {
            if (i == 11 || i == 11 - typesend) {
                TscDll.Print_VLine(0, inch2mm(0.64 + 0.19 * i - yPoschange),
                        inch2mm(0.15), inch2mm(lineLen), inch2mm(0.02));
            } else {
                TscDll.Print_VLine(0, inch2mm(0.64 + 0.19 * i - yPoschange),
                        inch2mm(0.15), inch2mm(lineLen), inch2mm(0.01));
            }
        }

        // Horizontal lines all start at 0.83 - yPoschange in. The middle ones are shortened by
        // 0.19 * (typesend - 1) in so they stop before the kind columns.
        TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(0.15), 48.5,
                inch2mm(0.01));
        TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(1.45),
                48.5 - inch2mm(0.19 * (typesend - 1)), inch2mm(0.01));
        thirdpos = (float) 0;
        // The brand band's start shrinks as the size grid grows. For example, typecolmax 5 gives
        // 8.35 - 2.4 - 0.7 - 0.2362, which is about 5.0138 in.
        thirdpos = 8.350000000000001 - (typecolmax + 1) * 0.4 - 0.7 - mm2inch(6);
        TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(thirdpos),
                48.5 - inch2mm(0.19 * (typesend - 1)), inch2mm(0.01));
        // Continuing the example: forthpos is about 5.95, fivepos 7.05 and typestart 7.45. The
        // kind name then sits at typestart - 0.3, inside the fivepos to typestart band.
        forthpos = thirdpos + 0.7 + mm2inch(6);
        TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(forthpos),
                48.5 - inch2mm(0.19 * (typesend - 1)), inch2mm(0.01));
        fivepos = forthpos + 1.1;
        TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(fivepos),
                48.5, inch2mm(0.01));
        typestart = fivepos + 0.4;
        TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(typestart),
                48.5, inch2mm(0.01));
        for (int i = 0; i < typecolmax - 1; i++) {
            TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(typestart
                    + (i + 1) * 0.4), 48.5, inch2mm(0.01));
        }
        // The thick line at 9.55 in and the line at 10.05 in enclose the row-total band used at
        // 9.65 in.
        TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(9.55), 48.5,
                inch2mm(0.02));
        TscDll.Print_HLine(0, inch2mm(0.8300000000000001 - yPoschange), inch2mm(10.05), 48.5,
                inch2mm(0.01));

        // The lines are drawn with direction 0 and the text with direction 1.
        TscDll.DSSetDirection(1);
        // The header labels share the x of the first data column's neighbour. They are placed at
        // the y of each band: item code, name centre, brand, box number and total.
        double textstartX = 2.66 - 0.19 * typesend + 0.1 - yPoschange;
        TscDll.PrintText(0, dark, inch2mm(textstartX), inch2mm(0.65),
                HzfontSize, null, "商品编码");
        TscDll.PrintText(0, dark, inch2mm(textstartX),
                inch2mm(2.15 + (thirdpos - 1.45 - 0.4724409448818898) / 2),
                HzfontSize, null, "商品名称");
        TscDll.PrintText(0, dark, inch2mm(textstartX),
                inch2mm(thirdpos + 0.20), HzfontSize, null, "品牌");
        TscDll.PrintText(0, dark, inch2mm(textstartX),
                inch2mm(forthpos + 0.45), HzfontSize, null, "箱号");
        TscDll.PrintText(0, dark, inch2mm(textstartX),
                inch2mm(9.700000000000001), HzfontSize, null, "合计");

        // The title with the bill number uses size 3 instead of HzfontSize.
        TscDll.PrintText(0, dark, inch2mm(3.23 - yPoschange), inch2mm(3.4),
                3, null, "转货单[" + transferBean.getBillNo() + "]");

        // A receiver line is printed only for bill types 1317 and 1319; other types get none.
        if (transferBean.getBillType() == 1317) { // 收货方
            TscDll.PrintText(
                    0,
                    dark,
                    inch2mm(3.04 - yPoschange - mm2inch(6)),
                    inch2mm(0.2),
                    HzfontSize,
                    null,
                    "收货方："
                            + transferBean.getShopNo()
                            + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1319) {
            TscDll.PrintText(
                    0,
                    dark,
                    inch2mm(3.04 - yPoschange - mm2inch(6)),
                    inch2mm(0.2),
                    HzfontSize,
                    null,
                    "收货方："
                            + transferBean.getStoreNo()
                            + " "
                            + transferBean.getStoreName());
        }

        // The sender line always prints, with the shop number and name joined without a separator.
        TscDll.PrintText(
                0,
                dark,
                inch2mm(3.23 - yPoschange - mm2inch(6)),
                inch2mm(0.2),
                HzfontSize,
                null,
                "发货方："
                        + transferBean.getShopNoFrom()
                        + transferBean.getShopNameFrom());
        // Code 128 barcode of the bill number; the following QR code encodes the same number.
        TscDll.PrintCode128(0, dark, 71, (float) inch2mm(0.2), 5, 2, 6, 1, 1.5f, 0,
                transferBean.getBillNo() + "");

        TscDll.PrintText(
                0,
                dark,
                inch2mm(3.23 - yPoschange - mm2inch(6)),
                inch2mm(4.5),
                HzfontSize,
                null,
                "发货日期："
                        + DateUtil.toDatebyDay(transferBean.getSendOutDate()));
        TscDll.PrintText(0, dark, inch2mm(3.04 - yPoschange - mm2inch(6)),
                inch2mm(4.5), HzfontSize, null, "收货日期：");

        // String.valueOf turns null into "null", so both a null value and the literal text "null"
        // print the label with no value.
        if (!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null")
                && !TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
            TscDll.PrintText(0, dark, inch2mm(3.23 - yPoschange - mm2inch(6)),
                    inch2mm(6.2), HzfontSize, null, "发方订货单位："
                            + transferBean.getOrderUnitNameFrom());
        } else {
            TscDll.PrintText(0, dark, inch2mm(3.23 - yPoschange - mm2inch(6)),
                    inch2mm(6.2), HzfontSize, null, "发方订货单位:");
        }

        if (!String.valueOf(transferBean.getOrderUnitName()).equals("null")
                && !TextUtils.isEmpty(transferBean.getOrderUnitName())) {
            TscDll.PrintText(0, dark, inch2mm(3.04 - yPoschange - mm2inch(6)),
                    inch2mm(6.2), HzfontSize, null, "收方订货单位："
                            + transferBean.getOrderUnitName());
        } else {
            TscDll.PrintText(0, dark, inch2mm(3.04 - yPoschange - mm2inch(6)),
                    inch2mm(6.2), HzfontSize, null, "收方订货单位：");
        }

        // PTKPrintUtil builds the QR bitmap from the bill number at size 15.
        Bitmap shotrQrcode = PTKPrintUtil.createQRCode(transferBean.getBillNo(), 15);
        TscDll.PrintQRCode(0, dark,
                inch2mm(3.04 - yPoschange - mm2inch(6)), inch2mm(9.5), 15, 15,
                shotrQrcode);
        // The printed-by name comes from the assistant_name preference, with "" when unset.
        String strNumber = PreferenceUtils.getPrefString(context,
                "assistant_name", "");
        // userName stays null if the query fails or finds no user, and the confirm line then
        // prints an empty value.
        String userName = null;
        MobilePosUser mobilePosUser = null;
        try {
            // The user is looked up by the shopNo preference, and the first match is taken.
            mobilePosUser = (MobilePosUser) DbManager.getInstance(context)
                    .getDao(MobilePosUser.class).queryBuilder().where()
                    .eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mobilePosUser != null && !TextUtils.isEmpty(mobilePosUser.getUserName())) {
            userName = mobilePosUser.getUserName();
        }
        // The footer lines sit at a fixed y of 258 and step down 5 in x from 67 to 17. The x and y
        // here are passed directly and not through inch2mm.
        TscDll.PrintText(0, dark, 67, 258, HzfontSize, null, "制单人："
                + transferBean.getCreateUser());
        TscDll.PrintText(
                0,
                dark,
                62,
                258,
                HzfontSize,
                null,
                "制单时间："
                        + DateUtil.date(transferBean.getCreateTime().longValue()));
        TscDll.PrintText(0, dark, 57, 258, HzfontSize, null, "打印人："
                + strNumber);
        TscDll.PrintText(0, dark, 52, 258, HzfontSize, null, "打印时间："
                + DateUtil.dateToString(new Date(),
                "yyyy-MM-dd HH:mm:ss"));
        TscDll.PrintText(0, dark, 47, 258, HzfontSize, null, "发货确认人："
                + (TextUtils.isEmpty(userName) ? "" : userName));
        TscDll.PrintText(
                0,
                dark,
                42,
                258,
                HzfontSize,
                null,
                "发货确认时间："
                        + (TextUtils.isEmpty(transferBean.getSendOutConfirmDate()) ? ""
                        : transferBean.getSendOutConfirmDate()));

        TscDll.PrintText(0, dark, 37, 258, HzfontSize, null, "收货人：");
        TscDll.PrintText(0, dark, 32, 258, HzfontSize, null, "收货确认时间：");
        // The status falls back to a fixed text when the bean's status name is null, empty or the
        // literal "null".
        TscDll.PrintText(
                0,
                dark,
                27,
                258,
                HzfontSize,
                null,
                "状态："
                        + (String.valueOf(transferBean.getStatusName()).equals("null")
                        || TextUtils.isEmpty(transferBean.getStatusName()) ? "已发未收"
                        : transferBean.getStatusName()));
        // For a null transport company the label prints with a space before the colon.
        if (!String.valueOf(transferBean.getTransportCompany()).equals("null")) {
            TscDll.PrintText(0, dark, 22, 258, HzfontSize, null, "货运公司："
                    + transferBean.getTransportCompany());
        } else {
            TscDll.PrintText(0, dark, 22, 258, HzfontSize, null, "货运公司 ：");
        }
        TscDll.PrintText(0, dark, 17, 258, HzfontSize, null, "大类合计 ：");

        // Addresses longer than 13 characters are split: the first 13 go with the label at x 12
        // and the rest at x 9. For example, a 20-character address prints as 13 + 7.
        if (FileUtil.isEmpty(transferBean.getFromAddress())) { // 发方地址
            TscDll.PrintText(0, dark, 12, 258, HzfontSize, null, "发方地址 ：");
        } else if (transferBean.getFromAddress().length() > 13) {
            TscDll.PrintText(0, dark, 12, 258, HzfontSize, null, "发方地址 ："
                    + transferBean.getFromAddress().substring(0, 13));
            TscDll.PrintText(0, dark, 9, 258, HzfontSize, null,
                    transferBean.getFromAddress().substring(13,
                            transferBean.getFromAddress().length()));
        } else {
            TscDll.PrintText(0, dark, 12, 258, HzfontSize, null, "发方地址 ："
                    + transferBean.getFromAddress());
        }

        // The receiver address follows the same 13-character split but at x 5 and 2, while an
        // unsplit address prints at x 6.
        if (FileUtil.isEmpty(transferBean.getToAddress())) { // 收方地址
            TscDll.PrintText(0, dark, 6, 258, HzfontSize, null, "收方地址 ：");
        } else if (transferBean.getToAddress().length() > 13) {
            TscDll.PrintText(0, dark, 5, 258, HzfontSize, null, "收方地址 ："
                    + transferBean.getToAddress().substring(0, 13));
            TscDll.PrintText(0, dark, 2, 258, HzfontSize, null,
                    transferBean.getToAddress().substring(13,
                            transferBean.getToAddress().length()));
        } else {
            TscDll.PrintText(0, dark, 6, 258, HzfontSize, null, "收方地址 ："
                    + transferBean.getToAddress());
        }

        // The remark sits at x 1 at the page edge. Null, empty and literal "null" remarks print
        // just the label.
        TscDll.PrintText(
                0,
                dark,
                1,
                inch2mm(0.2),
                HzfontSize,
                null,
                "备注："
                        + (String.valueOf(transferBean.getSendOutRemark()).equals("null")
                        || TextUtils.isEmpty(transferBean.getSendOutRemark()) ? ""
                        : transferBean.getSendOutRemark()));
    }

    /**
     * Returns the distinct sizes in first-seen order from a '_'-joined list of size@x pairs. For
     * example, "36@A_37@A_36@A" gives [36, 37].
     */
    private List<String> parseList(String tasks) {
        String taskList[] = tasks.split("_");
        List<String> list = new ArrayList<>();
        // Each token keeps only the text before its first '@'; a token with no '@' is kept whole.
        for (int k = 0; k < taskList.length; k++)
            list.add(taskList[k].split("@")[0]);
        // Collections.frequency rescans the output for every token, so duplicates are dropped
        // while the first-seen order is kept.
        List<String> olist = new ArrayList<>();
        for (String listinner : list) {
            int count = Collections.frequency(olist, listinner);
            if (count < 1) {
                olist.add(listinner);
            }
        }
        return olist;
    }

    /**
     * Maps size to quantity from "36@2_37@1", giving {36=2, 37=1}. A repeated size keeps its last
     * quantity. A token with no '@' throws ArrayIndexOutOfBoundsException, which
     * transferHzDocumentPrint does not catch.
     */
    private Map<String, String> parseSizeList(String tasks) {
        String taskList[] = tasks.split("_");
        Map<String, String> sizemap = new HashMap<>();
        for (int k = 0; k < taskList.length; k++) {
            // split("@") runs twice per token, once for the key and once for the value.
            sizemap.put(taskList[k].split("@")[0], taskList[k].split("@")[1]);
        }
        return sizemap;
    }

    /**
     * Fixed 60-length transfer label. The locals dark, xpos and ypos hide the fields of the same
     * name, so this label prints at darkness 20, not the field's 10.
     */
    private void barcodePrint(TransferBean transferBean) {
        int dark = 20;
        int xpos = -15;
        int ypos = 1;
        // Every coordinate below is a fixed number, independent of the bill's data.
        TscDll.SetPageLength(60);
        TscDll.PrintText(2);
        TscDll.DSSetDirection(0);
        double thickx = 0.2;
        double thick = 0.3;
        // The thick lines (0.3) frame the label and the thinner ones (0.2) divide its rows.
        TscDll.Print_HLine(0, 2, 4, 67, thick);
        TscDll.Print_HLine(0, 2, 14, 67, thick);
        TscDll.Print_HLine(0, 2, 21.5 - ypos, 67, thickx);
        TscDll.Print_HLine(0, 2, 29, 67, thick);
        TscDll.Print_HLine(0, 2, 34, 67, thickx);
        TscDll.Print_HLine(0, 2, 39, 67, thickx);
        TscDll.Print_HLine(0, 2, 52, 67, thickx);
        TscDll.Print_HLine(0, 2, 57, 67, thickx);
        TscDll.Print_VLine(0, 2, 4, 53, 0.3);
        TscDll.Print_VLine(0, 84 + xpos, 4, 53, thickx);
        TscDll.Print_VLine(0, 14, 14, 15, thickx);
        TscDll.Print_VLine(0, 14, 52, 5, thickx);
        TscDll.Print_VLine(0, 22, 29, 5, thickx);
        TscDll.Print_VLine(0, 42, 29, 5, thickx);
        // The box-count line is printed with empty slots; none of the counts are filled in from
        // the bill.
        TscDll.PrintText(0, dark, 11, 8, 3.2, null,
                "第_ _箱  共_ _箱,  本箱数量_ _ ,总数_ _");
        TscDll.PrintText(0, dark, 4, 16, 3, null, "发货方");
        TscDll.PrintText(0, dark, 16, 16, 2.5, null,
                transferBean.getShopNoFrom() + " "
                        + transferBean.getShopNameFrom());
        TscDll.PrintText(0, dark, 4, 24, 3, null, "收货方");
        // Like print1, a receiver is printed only for bill types 1317 and 1319.
        if (transferBean.getBillType() == 1317) {
            TscDll.PrintText(0, dark, 16, 24, 2.5, null,
                    transferBean.getShopNo() + " " + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1319) {
            TscDll.PrintText(0, dark, 16, 24, 2.5, null,
                    transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        TscDll.PrintText(0, dark, 23, 31.5 - ypos, 3, null, "重量: ");
        // The send-out date is a millisecond timestamp and is formatted as yyyy-MM-dd in the
        // device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(transferBean.getSendOutDate());
        String time = df.format(cal.getTime());
        TscDll.PrintText(0, dark, 43, 31.5 - ypos, 3, null, "日期:" + time + "");
        TscDll.PrintCode128(0, dark, 7, 40, 7, 2, 6, 1, 1.5f, 0,
                transferBean.getBillNo());
        TscDll.PrintText(0, dark, 7, 48, 2.5, null, transferBean.getBillNo());
        TscDll.PrintText(0, dark, 4, 53, 3, null, "备注");
        // The remark is skipped when it is null, because String.valueOf gives "null", and when it
        // is the literal "null".
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
            TscDll.PrintText(0, dark, 18, 53, 3, null,
                    transferBean.getSendOutRemark() + " " + " ");
        }
        TscDll.PrintBelle(4, 6, 5, 0.3, 3, null, "转");
        TscDll.PrintText(3);
    }

    /**
     * Public TMS label for one transfer bill. The border is drawn first, and the rest of the
     * label, including PrintText(3), is sent only when ToQRCodeString succeeds.
     */
    public void barcodeTMSPrint(TransferBean transferBean) {
        int ypos = 3;
        int dark = 30;
        TscDll.SetPageLength(60);
        TscDll.PrintText(2);
        TscDll.DSSetDirection(0);
        TscDll.Print_HLine(0, 3, ypos, 67, 0.3);
        TscDll.Print_HLine(0, 3, 58, 67, 0.3);
        TscDll.Print_VLine(0, 3, ypos, 55, 0.3);
        TscDll.Print_VLine(0, 70, ypos, 55, 0.3);
        // ToQRCodeString must run first, because it stores the box count that the box line reads
        // from the bean below.
        String QRCodeStr = ToQRCodeString(transferBean);
        if (QRCodeStr != null) {
            Bitmap mBitmap = PTKPrintUtil.createQRCode(QRCodeStr, 15);
            TscDll.PrintQRCode(0, dark, 5, 5, 15, 15, mBitmap);
            // Prints the first two characters of the brand number, so a brand number shorter than
            // 2 characters throws here.
            TscDll.PrintText(0, dark, 27, 5, 4, null,
                    transferBean.getBrandNo().substring(0, 2) + "");
            TscDll.PrintText(0, dark, 39, 5, 3.2, null,
                    transferBean.getSendOutConfirmDate());
            // Bill types 1317 and 1320 print the shop-transfer tag and the receiving shop; every
            // other type prints the return tag and the receiving store.
            if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                TscDll.PrintText(0, dark, 35, 9, 3.6, null, "店转");
                TscDll.PrintText(0, dark, 5, 30, 3, null, "收："
                        + transferBean.getShopNo() + "-"
                        + transferBean.getShopName());
            } else {
                TscDll.PrintText(0, dark, 35, 9, 3.6, null, "店退");
                TscDll.PrintText(0, dark, 5, 30, 3, null, "收："
                        + transferBean.getStoreNo() + "-"
                        + transferBean.getStoreName());
            }

            // With a recall bill number and a sending order unit, the text is "recall_orderUnit",
            // for example "R100_U7". With no order unit it is the recall number alone.
            if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                String strCode = "";
                if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()) && !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                    strCode = transferBean.getRecallTargetBillNo() + "_" + transferBean.getOrderUnitNoFrom();
                } else {
                    if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                        strCode = transferBean.getRecallTargetBillNo();
                    }
                    if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())) {
                        strCode = transferBean.getOrderUnitNoFrom();
                    }
                }
                if (!FileUtil.isEmpty(strCode)) {
                    TscDll.PrintText(0, dark, 43, 9, 2.2, null, strCode);
                }
            }

            // The box count is printed on both sides of the slash, for example "3/3".
            TscDll.PrintText(0, dark, 27, 14, 3, null, "箱数：" + transferBean
                    .getBoxNums() + "/" + transferBean.getBoxNums());
            TscDll.PrintText(0, dark, 50, 13, 3.2, null,
                    transferBean.getLogisticsModeName());
            TscDll.PrintText(0, dark, 27, 17, 3, null, "数量：" + transferBean
                    .getSendOutQtys());
            // The locating area and unloading point come from TmsMap by bill number, and an empty
            // name prints as an empty value.
            TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
            if (tmsLocation != null) {
                TscDll.PrintText(0, dark, 27, 20, 3, null, "定位区："
                        + (TextUtils.isEmpty(tmsLocation
                        .getLocateAreaName()) ? ""
                        : tmsLocation.getLocateAreaName()));
                TscDll.PrintText(0, dark, 27, 23, 3, null, "卸货点："
                        + (TextUtils.isEmpty(tmsLocation
                        .getUnloadPointName()) ? ""
                        : tmsLocation.getUnloadPointName()));
            } else {
                TscDll.PrintText(0, dark, 27, 20, 3, null, "定位区：");
                TscDll.PrintText(0, dark, 27, 23, 3, null, "卸货点：");
            }

            TscDll.PrintText(0, dark, 5, 34, 3, null, "收方货管单位："
                    + transferBean.getOrderUnitName());
            TscDll.PrintText(0, dark, 5, 26, 3, null, "发："
                    + transferBean.getShopNoFrom() + "-"
                    + transferBean.getShopNameFrom());
            TscDll.PrintText(0, dark, 5, 42, 3, null, "单号：");
            TscDll.PrintCode128(0, dark, 14, 39, 7, 2, 6, 1, 1.5f, 0,
                    transferBean.getBillNo());
            TscDll.PrintText(0, dark, 14, 47, 3, null, transferBean.getBillNo());
            // An empty remark prints just the label. Unlike other layouts, the literal text "null"
            // is printed as it is here.
            if (TextUtils.isEmpty(transferBean.getSendOutRemark())) {
                TscDll.PrintText(0, dark, 5, 52, 3, null, "备注：");
            } else {
                TscDll.PrintText(0, dark, 5, 52, 3, null, "备注："
                        + transferBean.getSendOutRemark());
            }
            TscDll.PrintText(3);
        }
    }

    /**
     * @param transferBean 转GoodsTag、单个以及批量TMS打印,由于需要包含箱数的相关信息,需要后台查询及存储对应数据.
     */
    private String ToQRCodeString(TransferBean transferBean) {
        // Builds the comma-separated QR payload
        // "billNo,shopNoFrom,receiver,billType,brand,boxes,qty", for example
        // "B1,S1,S2,1317,AB,3,40". It returns null and shows the failure toast on any exception.
        StringBuilder mStringBuilder = new StringBuilder();
        try {
            //单号+","+
            mStringBuilder.append(transferBean.getBillNo() + ",");
            //发方门店编号+","+
            mStringBuilder.append(transferBean.getShopNoFrom() + ",");
            // Shop-transfer types 1317 and 1320 encode the receiving shop and their own type.
            // Every other type is encoded with the store number and the fixed type 1308.
            if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                //收方门店编号+","+
                mStringBuilder.append(transferBean.getShopNo() + ",");
                //单据类型+","+
                mStringBuilder.append(transferBean.getBillType() + ",");
            } else {
                //收方门店编号+","+
                mStringBuilder.append(transferBean.getStoreNo() + ",");
                //单据类型+","+
                mStringBuilder.append("1308,");
            }
            // Only the first detail row of the bill is read, for its brand. A bill with no detail
            // rows makes this null and throws inside the try, so the method returns null.
            TransferDetailDtl mTransferDetailDtl = (TransferDetailDtl) transferDetailDtlDao
                    .queryBuilder().where().eq("billNo", transferBean.getBillNo())
                    .queryForFirst();
            //商品品牌+","+
            mStringBuilder.append(mTransferDetailDtl.getBrandNo().substring(0, 2)
                    + ",");
            //箱数+","+
            int num = transferDetailDtlDao.queryBuilder().groupBy("boxNo").where()
                    .eq("billNo", transferBean.getBillNo()).query().size();
            // Writes the box count and brand back into the caller's bean, which barcodeTMSPrint
            // then reads.
            transferBean.setBoxNums(num);
            transferBean.setBranNo(mTransferDetailDtl.getBrandNo());
            mStringBuilder.append(num + ",");
            //整单数量
            mStringBuilder.append(transferBean.getSendOutQtys() + "");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
            return null;
        }
        return mStringBuilder.toString();
    }

    /**
     * Prints one label per String[] stored in BoxMap for this bill. A bill with no entry gives a
     * null list, which throws when its size is read.
     */
    private void barcodeBoxPrint(TransferBean transferBean) {
        String[] msg;
        // The label count is the size of this list, not a value from the bean.
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        int dark = 30;
        int ypos = 1;
        // Each box label repeats the whole page setup, frame and text, so each one is a complete
        // label on its own.
        for (int i = 0; i < BoxMsg.size(); i++) {
            TscDll.SetPageLength(60);
            TscDll.PrintText(2);
            TscDll.DSSetDirection(0);
            msg = BoxMsg.get(i);
            TscDll.Print_HLine(0, 3, 4, 66, 0.3);
            TscDll.Print_HLine(0, 3, 11, 66, 0.3);
            TscDll.Print_HLine(0, 3, 16, 66, 0.3);
            TscDll.Print_HLine(0, 3, 21, 66, 0.3);
            TscDll.Print_HLine(0, 3, 26, 66, 0.3);
            TscDll.Print_HLine(0, 3, 31, 66, 0.3);
            TscDll.Print_HLine(0, 3, 49, 66, 0.3);
            TscDll.Print_HLine(0, 3, 56, 66, 0.3);
            TscDll.Print_VLine(0, 3, 4, 52, 0.3);
            TscDll.Print_VLine(0, 69, 4, 52, 0.3);
            TscDll.Print_VLine(0, 13, 4, 17, 0.3);
            TscDll.Print_VLine(0, 13, 26, 5, 0.3);
            TscDll.Print_VLine(0, 13, 49, 7, 0.3);
            TscDll.Print_VLine(0, 24, 21, 5, 0.3);
            TscDll.Print_VLine(0, 48, 4, 7, 0.3);
            TscDll.Print_VLine(0, 44, 21, 5, 0.3);
            TscDll.PrintText(0, dark, 14, 6, 2.5, null, "单号:"
                    + transferBean.getBillNo());
            // Header counter "[index]/[count]/[element 1]". For the second of three entries it
            // starts with "[2]/[3]/".
            TscDll.PrintText(0, dark, 50, 6, 3, null, "[" + (i + 1) + "]"
                    + "/" + "[" + BoxMsg.size() + "]" + "/" + "[" + msg[1] + "]");
            TscDll.PrintText(0, dark, 4, 12, 3, null, "发方");
            TscDll.PrintText(0, dark, 14, 12, 2.5, null,
                    transferBean.getShopNoFrom() + " "
                            + transferBean.getShopNameFrom());
            TscDll.PrintText(0, dark, 4, 17, 3, null, "收方");
            // The address printed on the address row comes from DbManager: the shop's for bill
            // type 1317, the store's for 1319. For other types the receiver and address stay
            // blank.
            if (transferBean.getBillType() == 1317) {
                TscDll.PrintText(
                        0,
                        dark,
                        14,
                        17,
                        2.5,
                        null,
                        transferBean.getShopNo() + " "
                                + transferBean.getShopName());
                TscDll.PrintText(0, dark, 14, 28.5 - ypos, 2.5, null, DbManager
                        .getInstance(context).getShopAddresss(
                                transferBean.getShopNo()));
            } else if (transferBean.getBillType() == 1319) {
                TscDll.PrintText(
                        0,
                        dark,
                        14,
                        17,
                        2.5,
                        null,
                        transferBean.getStoreNo() + " "
                                + transferBean.getStoreName());
                TscDll.PrintText(0, dark, 14, 28.5 - ypos, 2.5, null, DbManager
                        .getInstance(context).getStoreAddress(
                                transferBean.getStoreNo()));
            }
            TscDll.PrintText(0, dark, 4, 23.5 - ypos, 2.5, null, "整单数量："
                    + transferBean.getSendOutQtys());
            TscDll.PrintText(0, dark, 25, 23.5 - ypos, 2.5, null, "重量：");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(transferBean.getSendOutDate());
            TscDll.PrintText(0, dark, 45, 23.5 - ypos, 2.5, null, "日期："
                    + df.format(cal.getTime()));
            TscDll.PrintText(0, dark, 4, 28.5 - ypos, 3, null, "地址");
            // Element 0 is printed as a Code 128 barcode with its text below, unless it is empty
            // or the literal "null".
            if (!TextUtils.isEmpty(msg[0]) && !msg[0].equals("null")) {
                TscDll.PrintCode128(0, dark, 8, 34.5f - ypos, 7, 2, 6, 1, 1.5f, 0, msg[0]);
                TscDll.PrintText(0, dark, 8, 42.5 - ypos, 3, null, msg[0]);
            }
            TscDll.PrintText(0, dark, 4, 51, 3, null, "备注");
            // Here null and the literal "null" both skip the remark.
            if (transferBean.getSendOutRemark() != null && !String.valueOf(transferBean.getSendOutRemark())
                    .equals("null")) {
                TscDll.PrintText(0, dark, 15, 51, 2, null,
                        transferBean.getSendOutRemark() + " ");
            }
            TscDll.PrintBelle(5, 5, 5, 0.3, 3, null, "转");
            TscDll.PrintText(3);
        }
    }

    /**
     * Every print entry follows the same steps: a busy check, storing the job's fields, then
     * printTsc. The port opens asynchronously, so these methods return before anything prints.
     */
    @Override
    public void ReturnPrintTms(List<BillReturnListBean> lists, HashMap<String, TmsLocation> TmsMap, int tagPosition) {
        // isBusy also shows the in-use toast, so a rejected call needs no further handling by the
        // caller.
        if (isBusy()) return;
        this.myReturnListBeans = lists;
        this.TmsMap = TmsMap;
        this.tagPosition = tagPosition;
        printTsc();
    }

    /**
     * Box labels need both the bill list and BoxMap; tagPosition is expected to be 100004 for
     * batch box printing.
     */
    @Override
    public void transferPrintBox(List<TransferBean> myList, HashMap<String, List<String[]>> boxMap, int tagPosition) {
        if (isBusy()) return;
        this.myList = myList;
        this.BoxMap = boxMap;
        this.tagPosition = tagPosition;
        printTsc();
    }

    /**
     * Batch entry for the plain, landscape and batch layouts; pos chooses among tagPosition 1, 3
     * or 9.
     */
    @Override
    public void batchBarcodePrint(List<TransferBean> myList, int tagPosition) {
        if (isBusy()) return;
        this.myList = myList;
        this.tagPosition = tagPosition;
        printTsc();
    }

    /**
     * TMS batch; TmsMap supplies the locating area and unloading point for each bill.
     */
    @Override
    public void transferPrintTms(List<TransferBean> lists, HashMap<String, TmsLocation> TmsMap, int pos) {
        if (isBusy()) return;
        this.myList = lists;
        this.TmsMap = TmsMap;
        this.tagPosition = pos;
        printTsc();
    }

    /**
     * Single TMS label, expected with tagPosition 100002.
     */
    @Override
    public void transferSinglePrintTms(TransferBean transferBean, HashMap<String, TmsLocation> TmsMap, int tagPosition, boolean isNotify) {
        if (isBusy()) return;
        this.transferBean = transferBean;
        // isNotifyPrint is only stored by this method and transferSinglePrintBox;
        // handlePrintTagShunt chooses the layout from tagPosition alone.
        this.isNotifyPrint = isNotify;
        this.TmsMap = TmsMap;
        this.tagPosition = tagPosition;
        printTsc();
    }

    /**
     * Single box labels, expected with tagPosition 100005; BoxMap must hold the bill's entries.
     */
    @Override
    public void transferSinglePrintBox(TransferBean transferBean, HashMap<String, List<String[]>> boxMap, int tagPosition, boolean isNotify) {
        if (isBusy()) return;
        this.transferBean = transferBean;
        this.isNotifyPrint = isNotify;
        this.BoxMap = boxMap;
        this.tagPosition = tagPosition;
        printTsc();
    }

    /**
     * The sale-ticket inputs are stored as given, and EPrintSaleList checks them for null and
     * emptiness when the job runs.
     */
    @Override
    public void localSaleListPrint(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList, List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, int pos) {
        if (isBusy()) return;
        this.salePrintDto = salePrintDto;
        this.orderDtlList = orderDtlList;
        this.orderPayWayList = orderPayWayList;
        this.customerCardsList = customerCardsList;
        this.tagPosition = pos;
        printTsc();
    }

    /**
     * The test page uses the fixed tagPosition 10, not a value from the caller.
     */
    @Override
    public void PrintTest() {
        if (isBusy()) return;
        this.tagPosition = 10;
        printTsc();
    }

    /**
     * Returns the flag and toasts when it is set. Callers return immediately on true, so the
     * stored job data is not overwritten.
     */
    private boolean isBusy() {
        if (mIsPrinting) {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.PrinterInUseRetry), Toast.LENGTH_SHORT).show();
        }
        return mIsPrinting;
    }

    /**
     * Shared by notifySinglePrint; pos decides between the single label (0) and the landscape list
     * (2 or 8).
     */
    @Override
    public void transferSinglePrint(TransferBean transferBean, int pos) {
        if (isBusy()) return;
        this.transferBean = transferBean;
        this.tagPosition = pos;
        printTsc();
    }

    /**
     * isTMS is not passed on, so the layout comes only from pos.
     */
    @Override
    public void notifySinglePrint(TransferBean transferBean, int pos, boolean isTMS) {
        transferSinglePrint(transferBean, pos);
    }

    /**
     * This template and the five after it only show a toast. They neither check isBusy nor
     * connect, so no job state changes.
     */
    @Override
    public void onlineSaleGoodListPrint(List<GoodTagBean> goodTagBeans, int pos) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    @Override
    public void SupplyGoodsPrint(SupplyGoodsDto supplyGoodsDto, List<SupplyGoodsDetailDto> supplyGoodsDetailDto, int pos, boolean isTMS) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    @Override
    public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> supplyGoodsDto, int pos) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    @Override
    public void GoodTagPrint(LocationBean locationBean, int pos) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    @Override
    public void ReturnPrint(List<BillReturnListBean> lists, int pos) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    @Override
    public void PrintOutFactoryLabel(List<OutFactoryLableBean> lists, int pos) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    /**
     * @Title: price2discount
     * @Description: (bd1,bd2 为已处理倍率后的数据)金额 计算打印折扣, 直接计算不经加权计算
     */
    private String price2discount(BigDecimal bd1, BigDecimal bd2) {
        // Returns settle price over tag price as a percentage, cut off (not rounded) at two
        // decimals. 100 and 95 give "95%", 1000 and 997 give "99.7%", 300 and 299 give "99.66%",
        // equal prices give "100%", and a settle price above the tag price gives "0".
        String s = null;
        // The subtraction's text, for example "0.00", is tested by isZero, so equal prices at any
        // scale count as 100%.
        if (isZero(bd1.subtract(bd2).toString())) { //折扣为1=100%
            s = "100%";
        } else {
            // A tag price below the settle price prints "0" rather than a percentage above 100.
            if (bd1.compareTo(bd2) == -1) { //零售价小于实收价
                s = "0";

            } else {
                // The division keeps 8 decimals with HALF_UP; 299 / 300 becomes 0.99666667.
                BigDecimal bd = bd2.divide(bd1, 8, RoundingMode.HALF_UP);
                System.out.println("bd= " + bd);
                // The string of the double value is split at the decimal point; 99.666667 gives
                // the parts "99" and "666667".
                String str = new BigDecimal(100).multiply(bd).doubleValue() + "";
                String[] strs = str.split("\\.");
                // A fraction of all zeros, as in "95.0", prints the integer part alone: "95%".
                if (isZero("0." + strs[1])) { //例如 str=95.0   strs[1]=0
                    s = strs[0] + "%";
                } else if (strs[1].length() >= 2) { //小数点后两位
                    String str1 = strs[1].substring(0, 2);
                    s = strs[0] + "." + str1 + "%";
                } else { //例如 str:99.7%   strs[1]:7
                    s = str + "%";
                }
            }
        }
        return s;
    }

    /**
     * True when the text starts with '0' and every character after the first '.' is '0'. So "0",
     * "0.00" and "0.000" are true, while "0.10", "10.00" and "-0.5" are false.
     */
    private boolean isZero(String str) {
        boolean flag = false;
        // Only the first character is checked before the point, so the test is meant for
        // non-negative amounts below 1 or exactly 0.
        if (str.startsWith("0")) { //判断 金额 是否为0.00,0.0 ,0.0000000等等
            if (str.contains(".")) {
                String[] str2 = str.split("\\.");
                if (str2[1] != null) {
                    byte[] bit = str2[1].getBytes();
                    flag = true;
                    for (byte b : bit) {
                        System.out.println("b " + b);
                        if (b != '0') {
                            flag = false;
                            break;
                        }
                    }
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Scales the bitmap to exactly w by h, with separate x and y factors. It returns null for a
     * null bitmap or if createBitmap throws.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        Bitmap resizedBitmap = null;
        if (bitmap != null) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float scaleWidth = ((float) w) / width;
                float scaleHeight = ((float) h) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resizedBitmap;
    }


    /**
     * These two DAOs are created on first use in the landscape branches and reused for later jobs
     * on this instance.
     */
    private Dao<Shop, String> shopDao;
    private Dao<Store, String> storeDao;

    /**
     * Lays out one sale ticket: header once, one 8.02-step block per sale line, then EprintTail
     * from tailPos. It sends the result as quantity copies. It returns whether printlabel reported
     * "1", or false without sending anything when salePrintDto is null or there are no lines.
     */
    public boolean EPrintSaleList(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,
                                  List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, int quantity) {
        double yPos = 48;
        boolean result = false;
        boolean printH = true;
        // The base length is 45, plus 8 per line. The mm value below adds the remark, card and QR
        // space so that SetPageLength covers the whole ticket.
        int length = 45;
        if (salePrintDto != null && orderDtlList != null && orderDtlList.size() > 0) {
            int num = orderDtlList.size();
            length += num * 8;
            // 备注、会员积分、二维码所需的额外纸长
            int mm = 56;
            // The remark is split on the Chinese full stop; every sentence adds 3 for each printed
            // line, mirroring the wrapping in EprintTail.
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
                String[] promptStr = print_ticket_remark.split("。");
                if (promptStr.length > 0) {
                    for (String prompt : promptStr) {
                        if (prompt.length() > 29) {
                            // A sentence over 29 characters takes length / 30 + 1 lines. For
                            // example, 65 characters gives 3 lines and adds 9.
                            for (int j = 0; j <= prompt.length() / 30; j++) {
                                mm += 3;
                            }
                        } else {
                            mm += 3;
                        }
                    }
                }
            }
            // Each card row adds 5, but only when the card-points setting is on and there are
            // cards.
            if (is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCardsList)) {
                mm += customerCardsList.size() * 5;
            }
            // One block of 30 covers the QR area whether one or both QR codes are configured.
            if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
                mm += 30;
            }
            // Hiding the order-number barcode removes 11 from both the page length and the first
            // line's y, matching HeadY = -11 in EprintHead.
            if (is_ticket_display_order_no == 1) {
                length -= 11;
                yPos -= 11;
            }
            // The page length must be set before any element is drawn. With 3 lines and no extras
            // it is 45 + 24 + 56 = 125.
            TscDll.SetPageLength(length + mm);
            for (int i = 0; i < num; i++) {
                // The header is printed on the first pass only; printH keeps it from repeating for
                // later lines.
                if (printH) {
                    EprintHead(salePrintDto);
                    printH = false;
                }
                // The style number is shown when the setting is 0 and a style number exists;
                // otherwise the item code is shown.
                if (ticket_display_styleno_itemcode == 0 && !FileUtil.isEmpty(orderDtlList.get(i).getStyleNo())) {
                    TscDll.PrintText(0, darkness, 14 + xPos, yPos, fontSize, fontface, orderDtlList.get(i).getStyleNo());
                } else {
                    TscDll.PrintText(0, darkness, 14 + xPos, yPos, fontSize, fontface, orderDtlList.get(i).getItemCode());
                }
                if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
                    TscDll.PrintText(0, darkness, 14 + xPos, yPos + 4, fontSize, fontface,
                            orderDtlList.get(i).getColorNo() + "-" + orderDtlList.get(i).getSizeNo());
                } else {
                    TscDll.PrintText(0, darkness, 14 + xPos, yPos + 4, fontSize, fontface,
                            orderDtlList.get(i).getSizeNo());
                }
                TscDll.PrintText(0, darkness, 34 + xPos, yPos + 4, fontSize, fontface, orderDtlList.get(i).getItemName());
                // A zero tag price prints "--" for both price and discount, so price2discount
                // never divides by zero.
                if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
                    TscDll.PrintText(0, darkness, 43 + xPos, yPos, fontSize, fontface,
                            orderDtlList.get(i).getTagPrice().toString());
                    TscDll.PrintText(0, darkness, 56 + xPos, yPos, fontSize, fontface,
                            price2discount(orderDtlList.get(i).getTagPrice(), orderDtlList.get(i).getSettlePrice()));
                } else {
                    TscDll.PrintText(0, darkness, 43 + xPos, yPos, fontSize, fontface, "--");
                    TscDll.PrintText(0, darkness, 56 + xPos, yPos, fontSize, fontface, "--");
                }
                TscDll.PrintText(0, darkness, 67 + xPos, yPos, fontSize, fontface, orderDtlList.get(i).getQty().toString());
                TscDll.PrintText(0, darkness, 74 + xPos, yPos, fontSize, fontface,
                        orderDtlList.get(i).getAmount().toString());
                // Each line block takes 8.02, with the code at yPos and the colour and size at
                // yPos + 4.
                yPos += 8.02;
            }
            // tailPos passes the y after the last line to EprintTail, which starts the totals from
            // it.
            tailPos = yPos;
            EprintTail(salePrintDto, orderPayWayList, customerCardsList);
            // A copy count of 0 or less is raised to 1.
            int copies = quantity <= 0 ? 1 : quantity;
            // printlabel takes the copies and reports success as the string "1", like openport.
            result = TscDll.printlabel(copies, 1).equals("1");
        }
        // x and y are reset after every call, whether or not a ticket was sent.
        x = 1;
        y = 1;
        try {
            // The 2-second pause runs even when nothing was sent, on the worker thread.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prints the shop name, the order-number barcode, the order details and the column headings.
     * The items that follow rely on the heading line at HeadY + 47.
     */
    private void EprintHead(SalePrintDto salePrintDto) {
        TscDll.PrintText(2);
        TscDll.DSSetDirection(0);
        if (!TextUtils.isEmpty(salePrintDto.getShopName()) && !salePrintDto.getShopName().equals("null")) {
            TscDll.PrinterCenterTextinCell(0, darkness, 0, 18, 72, (fontSize + 0.5), fontface, salePrintDto.getShopName());
        }
        // Hiding the order number also skips the barcode and moves the header up by setting HeadY
        // to -11. The setting is read once in initData, so HeadY is consistent for this instance.
        if (is_ticket_display_order_no == 1) {
            HeadY = -11;
        } else {
            TscDll.PrintCode128(0, darkness, 35, 22, 8, 2, 6, 1, 1.5f, 2, salePrintDto.getOrderNo());//order_no
        }
        // With xPos at -12, xPos + 26 - 12 is 2, the left text column used through the whole
        // ticket.
        TscDll.PrintText(0, darkness, xPos + 26 - 12, HeadY + 35, fontSize, fontface, "单号： " + salePrintDto.getOrderNo());
        TscDll.PrintText(0, darkness, xPos + 26 - 12, HeadY + 39, fontSize, fontface, "交易日： " + salePrintDto.getOutDate());
        if (!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr()) && !salePrintDto.getBusinessTypeStr().equals("null")) {
            TscDll.PrintText(0, darkness, xPos + 26 + 28, HeadY + 35, fontSize, fontface, "    类型： " + salePrintDto.getBusinessTypeStr());
        } else {
            TscDll.PrintText(0, darkness, xPos + 26 + 28, HeadY + 35, fontSize, fontface, "    类型： ");
        }
        TscDll.PrintText(0, darkness, xPos + 26 + 18, HeadY + 39, fontSize, fontface, "营业员： " + salePrintDto.getAssistantName());
        // These rules span 82 wide starting at xPos + 12, that is 0 with the default xPos.
        TscDll.Print_HLine(0, xPos + 26 - 14, HeadY + 43, 82, 0.3);

        TscDll.PrintText(0, darkness, xPos + 26 - 12, 43.5f + HeadY, fontSize, fontface, "产品");
        TscDll.PrintText(0, darkness, xPos + 26 + 17, 43.5f + HeadY, fontSize, fontface, "牌价");
        TscDll.PrintText(0, darkness, xPos + 26 + 30, 43.5f + HeadY, fontSize, fontface, "折扣");
        TscDll.PrintText(0, darkness, xPos + 26 + 40, 43.5f + HeadY, fontSize, fontface, "数量");
        TscDll.PrintText(0, darkness, xPos + 26 + 48, 43.5f + HeadY, fontSize, fontface, "金额");
        TscDll.Print_HLine(0, xPos + 26 - 14, HeadY + 47, 82, 0.3);
    }

    /**
     * Prints the totals, payment breakdown, timestamps, optional address and card lines, card
     * points, wrapped remark and QR codes. Everything is offset from tailPos, and remarkHeight
     * shifts the QR codes below the remark.
     */
    private void EprintTail(SalePrintDto salePrintDto, List<OrderPayWayBean> paywayList, List<CustomerCards> customerCardsList) {
        // The tail starts at the y of the slot after the last sale line.
        double printHight = tailPos;// 底下内容打印的开始坐标
        TscDll.Print_HLine(0, xPos + 26 - 14, printHight, 82, 0.3);

        TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 1.27, fontSize, fontface, "合计");
        TscDll.PrintText(0, darkness, xPos + 26 + 40, printHight + 1.27, fontSize, fontface, salePrintDto.getQty().toString());
        TscDll.PrintText(0, darkness, xPos + 26 + 48, printHight + 1.27, fontSize, fontface, salePrintDto.getAllAmount().toString());

        TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 5.08, fontSize, fontface, "应收");
        TscDll.PrintText(0, darkness, xPos + 26 + 48, printHight + 5.08, fontSize, fontface, salePrintDto.getAllAmount().toString());

        TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 8.889999999999999, fontSize, fontface, "实收");
        TscDll.PrintText(0, darkness, xPos + 26 + 48, printHight + 8.889999999999999, fontSize, fontface, salePrintDto.getAmount().toString());

        TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 12.7, fontSize, fontface, "找零");
        TscDll.PrintText(0, darkness, xPos + 26 + 48, printHight + 12.7, fontSize, fontface, salePrintDto.getRemainAmount().toString());
        TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 19.049999999999997, fontSize, fontface, "收款明细：");
        TscDll.Print_HLine(0, xPos + 26 - 14, printHight + 17.779999999999998, 82, 0.3);
        // linkList is a field, so it is cleared first to drop the previous ticket's payment
        // entries.
        linkList.clear();

        if (paywayList != null && paywayList.size() > 0) {
            for (int i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":"
                        + paywayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            // Payment entries share one line starting at xPos + 27 (15 by default) and advance 1.5
            // per GB2312 byte. "Cash:50.00" is 10 bytes and moves the next entry 15 along.
            double pos = xPos + 13 * 2 + 1;
            try {
                for (int i = 0; i < linkList.size(); i++) {
                    TscDll.PrintText(0, darkness, pos, printHight + 19.049999999999997, fontSize, fontface, linkList.get(i));
                    // An encoding failure ends the remaining payment entries but not the rest of
                    // the tail.
                    pos += linkList.get(i).getBytes("GB2312").length * 1.5;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 29.209999999999997, fontSize, fontface, "打印：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        TscDll.PrintText(0, darkness, xPos + 26 + 28, printHight + 29.209999999999997, fontSize, fontface, "输单：" + salePrintDto.getCreateTime());
        // A setting value of 0 shows the address; the phone line follows only when a number is
        // set.
        if (is_ticket_display_shop_address == 0) {
            String address = PreferenceUtils
                    .getPrefString(context, "shopAddress", "");
            String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
            TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 32.257999999999996, fontSize, fontface, address);
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
                TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 35.559999999999995, fontSize, fontface, "Tel:" + TEL);
            }
        }
        // The card line shows base plus promotional score as whole numbers; it needs the setting
        // on and a card number.
        if (is_ticket_display_vip_info == 1 && !FileUtil.isEmpty(salePrintDto.getVipNo())) {
            TscDll.PrintText(0, darkness, xPos + 26 - 12, printHight + 22.86,
                    fontSize, fontface, "卡：" + salePrintDto.getVipNo() + "  "
                            + "本次积分："
                            + (salePrintDto.getBaseScore().intValue() + salePrintDto.getProScore().intValue())
                            + "  卡级别："
                            + salePrintDto.getWildcardName());
        }
        // The card-points block and the remark are measured from 13 below tailPos.
        printHight = printHight + 13;
        // The card rows start at +27.94 and step 3.556 each. With 2 cards, inch ends at 35.052 and
        // printHight grows by 9.652, so the remark moves below them.
        if (is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCardsList)) {
            printHight = printHight + 0.4;
            TscDll.PrintText(0, darkness, xPos + 26 + 19, printHight + 19.049999999999997, fontSize, fontface, "会员积分信息");//会员卡信息
            TscDll.PrintText(0, darkness, xPos + 26 - 10, printHight + 24.13, fontSize, fontface, "品牌名称");
            TscDll.PrintText(0, darkness, xPos + 26 + 19, printHight + 24.13, fontSize, fontface, "累计积分");
            TscDll.PrintText(0, darkness, xPos + 26 + 50, printHight + 24.13, fontSize, fontface, "有效积分");
            double inch = 27.94;
            for (CustomerCards cards : customerCardsList) {
                TscDll.PrintText(0, darkness, xPos + 26 - 10, printHight + inch, fontSize, fontface, cards.getBrandName());
                TscDll.PrintText(0, darkness, xPos + 26 + 19, printHight + inch, fontSize, fontface, cards.getRemainIntegral() + "");
                TscDll.PrintText(0, darkness, xPos + 26 + 50, printHight + inch, fontSize, fontface, cards.getAccumulatedIntegral() + "");
                inch = inch + 3.556;
            }
            // The net shift is the height of the card rows past the 25.4 baseline that the remark
            // offsets already include.
            printHight += inch - 25.4;
        }

        // Starts at 1, so with no remark the QR codes sit 1 below the base offset.
        double remarkHeight = 0;
        remarkHeight = remarkHeight + 1;
        if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
            String[] promptStr = print_ticket_remark.split("。");
            if (promptStr.length > 0) {
                // The first remark line sits at (1.1 + 2 mm in inches) * 25.4, that is 29.94 below
                // printHight, and each line adds 3.
                double i = mm2inch(2);
                TscDll.PrintText(0, darkness, 44 + xPos, printHight + remarkHeight + 25.4, fontSize, fontface, "特别提示");
                for (String prompt : promptStr) {
                    if (prompt.length() > 29) {
                        // 超长提示按每行30字拆分
                        for (int j = 0; j <= prompt.length() / 30; j++) {
                            // The last chunk of a long sentence prints the rest, up to the
                            // sentence end, and the outer step after the sentence adds its 3.
                            if ((j + 1) * 30 >= prompt.length()) {
                                TscDll.PrintText(0, darkness, 13 + xPos, printHight + (1.1 + i) * 25.4, fontSize, fontface, prompt.substring(j * 30,
                                        prompt.length()));
                            } else {
                                TscDll.PrintText(0, darkness, 13 + xPos, printHight + (1.1 + i) * 25.4, fontSize, fontface, prompt.substring(j * 30, (j + 1)
                                        * 30));
                                i = i + mm2inch(3);
                            }
                        }
                    } else {
                        TscDll.PrintText(0, darkness, 13 + xPos, printHight + (1.1 + i) * 25.4, fontSize, fontface, prompt);
                    }
                    i = i + mm2inch(3);
                    // The used remark height in page units moves both QR codes below the remark.
                    remarkHeight = i * 25.4;
                }
            }
        }
        // 店铺微信以及微博的二维码
        if (!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")) {
            // The WeChat QR sits on the left and the Weibo QR below on the right at the same y.
            // Each is drawn only if its bitmap was created.
            Bitmap shotrQrcode = PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode, 20);
            if (shotrQrcode != null) {
                TscDll.PrintText(0, darkness, 20 + xPos, printHight + remarkHeight + 30.479999999999997, fontSize, fontface, "店铺微信二维码");
                TscDll.PrintQRCode(0, darkness, 19 + xPos, printHight + remarkHeight + 33.528, 20, 20, shotrQrcode);
            }
        }
        if (!TextUtils.isEmpty(ticket_print_weibo_qrcode) && !ticket_print_weibo_qrcode.equals("null")) {
            Bitmap shotrQrcode = PTKPrintUtil.createQRCode(ticket_print_weibo_qrcode, 20);
            if (shotrQrcode != null) {
                TscDll.PrintText(0, darkness, 57 + xPos, printHight + remarkHeight + 30.479999999999997, fontSize, fontface, "店铺微博二维码");
                TscDll.PrintQRCode(0, darkness, 56 + xPos, printHight + remarkHeight + 33.528, 20, 20, shotrQrcode);
            }
        }
    }

    /**
     * Return-bill TMS label. No local dark is declared, so it prints at the field's darkness 10.
     * It returns false, sending only the border, when no QR payload could be built.
     */
    private boolean barcodeReturnTMSPrint(BillReturnListBean returnListBean) {
        int ypos = 3;
        TscDll.SetPageLength(60);
        TscDll.PrintText(2);
        TscDll.DSSetDirection(0);
        TscDll.Print_HLine(0, 3, ypos, 67, 0.3);
        TscDll.Print_HLine(0, 3, 58, 67, 0.3);
        TscDll.Print_VLine(0, 3, ypos, 55, 0.3);
        TscDll.Print_VLine(0, 70, ypos, 55, 0.3);
        // ReturnToQRCodeString must run before the box line, because it stores the box count in
        // the bean.
        String QRCodeStr = ReturnToQRCodeString(returnListBean);
        boolean result;
        // No failure toast is shown here; the caller shows it from the false result.
        if (QRCodeStr == null) {
            result = false;
        } else {
            Bitmap mBitmap = PTKPrintUtil.createQRCode(QRCodeStr, 15);
            TscDll.PrintQRCode(0, dark, 5, 5, 15, 15, mBitmap);
            // As with transfer bills, a brand number shorter than 2 characters throws here.
            TscDll.PrintText(0, dark, 27, 5, 4, null,
                    returnListBean.getBrandNo().substring(0, 2) + "");
            TscDll.PrintText(0, dark, 39, 5, 3.2, null,
                    DateUtil.date("yyyy-MM-dd HH:mm:ss", returnListBean.getSendOutDate().longValue()));
            TscDll.PrintText(0, dark, 45, 9, 3.5, null, "店退");
            TscDll.PrintText(0, dark, 5, 30, 3, null, "收："
                    + returnListBean.getStoreNo() + "-"
                    + returnListBean.getStoreName());
            TscDll.PrintText(0, dark, 27, 11, 3, null, "箱数：" + returnListBean
                    .getBoxNums() + "/" + returnListBean.getBoxNums());
            TscDll.PrintText(0, dark, 50, 13, 3.2, null,
                    returnListBean.getLogisticsModeStr());
            TscDll.PrintText(0, dark, 27, 14, 3, null, "数量：" + returnListBean
                    .getSendOutTotalQty());
            // Location lines come from TmsMap by bill number, as for transfer TMS labels.
            TmsLocation tmsLocation = TmsMap.get(returnListBean.getBillNo());
            if (tmsLocation != null) {
                TscDll.PrintText(0, dark, 27, 17, 3, null, "定位区："
                        + (TextUtils.isEmpty(tmsLocation
                        .getLocateAreaName()) ? ""
                        : tmsLocation.getLocateAreaName()));
                TscDll.PrintText(0, dark, 27, 20, 3, null, "卸货点："
                        + (TextUtils.isEmpty(tmsLocation
                        .getUnloadPointName()) ? ""
                        : tmsLocation.getUnloadPointName()));
            } else {
                TscDll.PrintText(0, dark, 27, 17, 3, null, "定位区：");
                TscDll.PrintText(0, dark, 27, 20, 3, null, "卸货点：");
            }
            TscDll.PrintText(0, dark, 5, 26, 3, null, "发："
                    + returnListBean.getShopNoFrom() + "-"
                    + returnListBean.getShopNameFrom());
            TscDll.PrintText(0, dark, 5, 39, 3, null, "单号：");
            TscDll.PrintCode128(0, dark, 14, 36, 7, 2, 6, 1, 1.5f, 0,
                    returnListBean.getBillNo());
            TscDll.PrintText(0, dark, 14, 44, 3, null, returnListBean.getBillNo());
            if (TextUtils.isEmpty(returnListBean.getRemark())) {
                TscDll.PrintText(0, dark, 5, 51, 3, null, "备注：");
            } else {
                TscDll.PrintText(0, dark, 5, 51, 3, null, "备注："
                        + returnListBean.getRemark());
            }
            result = TscDll.PrintText(3);
        }
        return result;
    }

    /**
     * Builds the return QR payload "billNo,shopNoFrom,storeNo,1308,brand,boxes,qty". It returns
     * null on any exception, for example a bill with no detail rows.
     */
    private String ReturnToQRCodeString(BillReturnListBean returnListBean) {
        // Writes the box count and brand back into the caller's bean before the label reads them.
        StringBuilder mStringBuilder = new StringBuilder();
        try {
            //单号+","+
            mStringBuilder.append(returnListBean.getBillNo() + ",");
            //发方门店编号+","+
            mStringBuilder.append(returnListBean.getShopNoFrom() + ",");
            //收方仓库编号+","+
            mStringBuilder.append(returnListBean.getStoreNo() + ",");
            //单据类型+","+
            mStringBuilder.append("1308,");
            BillDeliveryReturnDtl mReturnDtl = (BillDeliveryReturnDtl) billDeliveryReturnDtlDao
                    .queryBuilder().where().eq("billNo", returnListBean.getBillNo())
                    .queryForFirst();
            //商品品牌+","+
            mStringBuilder.append(mReturnDtl.getBrandNo().substring(0, 2)
                    + ",");
            //箱数+","+
            int num = billDeliveryReturnDtlDao.queryBuilder().groupBy("boxNo").where()
                    .eq("billNo", returnListBean.getBillNo()).query().size();
            returnListBean.setBoxNums(num);
            returnListBean.setBranNo(mReturnDtl.getBrandNo());
            mStringBuilder.append(num + ",");
            //整单数量
            mStringBuilder.append(returnListBean.getSendOutTotalQty() + "");
        } catch (Exception e) {
            e.printStackTrace();
            // No toast is shown here; barcodeReturnTMSPrint reports the failure through its
            // result.
            return null;
        }
        return mStringBuilder.toString();
    }

    /**
     * Short fixed test page at darkness 30 on a page length of 35. The boolean result of
     * PrintText(3) is not checked.
     */
    private boolean printTest() {
        TscDll.SetPageLength(35);
        TscDll.PrintText(2);
        TscDll.DSSetDirection(0);
        TscDll.PrintText(0, 30, 10, 5, 2, null, "云店通APP");
        TscDll.PrintText(0, 30, 10, 15, 3, null, "打印测试页");
        TscDll.PrintText(0, 30, 10, 25, 4, null, "TSC蓝牙打印机 success");
        TscDll.PrintText(3);
        Log.i("TscPrinter", "TscDll 打印!!!!!!!!!!!");
        // The result is true whatever the printer reports.
        return true;
    }


    /**
     * Written by EPrintSaleList after the line loop and read by EprintTail as its start.
     */
    private double tailPos = 0.0;

    /**
     * Text size for the sale ticket; EprintHead uses it plus 0.5 for the shop name.
     */
    double fontSize = 2.3;

    /**
     * Text size for the landscape transfer list and its header.
     */
    double HzfontSize = 2.5;
    private final double FONT_SIZE_SALE = 2.3;
    /**
     * Darkness passed with every sale-ticket element.
     */
    final int darkness = 20;
    Typeface fontface = null;

    int x = 1;//开始x X坐标点
    int y = 1;//开始y Y坐标点
    /**
     * Payment entries rebuilt by EprintTail on each ticket.
     */
    LinkedList<String> linkList = new LinkedList<>();
    /**
     * EprintHead assigns only -11; all header y positions add it.
     */
    int HeadY = 0;// 因为打印单号型的单号或者条码，小票头部会偏差11mm，所以，需要整体往上走11mm
    int intemp = 0;//小票左右偏差微调
    /**
     * Used by transferHzDocumentPrint, print1 and barcodeReturnTMSPrint. The other label methods
     * declare a local dark that hides it.
     */
    private int dark = 10;
    int typesend = 0;   // 尺码类别数
    int datarow = 0;    // items
    int typecolmax = 0; // 尺码最多有几列
    /**
     * print1 sets these from typecolmax, and transferHzDocumentPrint reads them when it places
     * names, brands, box numbers and sizes.
     */
    double thirdpos = 0, forthpos = 0, fivepos = 0, typestart = 0;  // 尺码框边线部分定位,具体到第五行
    /**
     * Shift in inches applied to every x of the landscape layout, moving the frame and text 0.58
     * in toward the origin.
     */
    double yPoschange = 0.58;
    /**
     * Horizontal offset of the sale ticket; the column positions are written as xPos plus a
     * constant.
     */
    double xPos = -12.0;

}
