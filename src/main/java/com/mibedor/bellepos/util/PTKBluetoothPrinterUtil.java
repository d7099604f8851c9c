/*
 * Prints transfer labels, box labels, consignment labels, multi-page transfer sheets and retail
 * receipts on a Bluetooth printer, with all drawing done through one BleAdapter. Each public entry
 * method stores its data and a tag in fields, then calls printPTK. printPTK clones the object and,
 * on a worker thread, connects to the first bonded imaging-class device whose name starts with the
 * saved printer name. handlePrintTagShunt then picks a layout by tag, sends one StartPrintln per
 * label or page, and closes the connection. Layout values are in millimetres or inches, turned
 * into dots at 8 per millimetre, and status reaches the user through toasts and a main-looper
 * handler.
 */
package com.mibedor.bellepos.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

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
import com.mibedor.bellepos.util.printer.PrinterInter;

import java.io.IOException;
import java.io.InputStream;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类名：PTKBluetoothPrinterUtil
 * <p>
 * 说明：指令集工具类
 * ----------------------------------------------
 */
public class PTKBluetoothPrinterUtil implements PrinterInter, Cloneable {
    private static final String TAG = "PTKBluetoothPrinterUtil";

    /**
     * Name: 标签/标记
     */
    private int tagPosition;

    /**
     * 分货单
     */
    private List<TransferBean> myList;

    /**
     * 单据数据
     */
    private TransferBean transferBean;

    /**
     * 上下文
     */
    private static Context context;

    /**
     * 箱单列表
     */
    private HashMap<String, List<String[]>> BoxMap;

    /**
     * 托运码map
     */
    private HashMap<String, TmsLocation> TmsMap;

    /**
     * 操作dtl数据库
     */
    private Dao transferDetailDtlDao;

    /**
     * 操作店铺数据库
     */
    private Dao<Shop, String> shopDao;

    /**
     * Fetched from DbManager the first time a transfer sheet needs a store address, which happens
     * for bill types other than 1317 and 1320; after that the same DAO is reused by this instance
     * and any clone made after it was set.
     */
    private Dao<Store, String> storeDao;

    /**
     * 通知配货蓝牙打印
     */
    private boolean isNotifyPrint = false;

    /**
     * pda打印零售小票的份数
     */
    private int num_sale_ticket_pda;
    /**
     * 打印的零售小票的备注内容
     */
    private String print_ticket_remark;

    /**
     * 新增微信二维码地址
     */
    private String ticket_print_weixin_qrcode;
    /**
     * 新增微博二维码地址
     */
    private String ticket_print_weibo_qrcode;
    /**
     * 是否展示巴洛克会员
     */
    private int is_show_vip_info_baroque;
    /**
     * 是否展示当前交易会员信息
     */
    private int is_ticket_display_vip_info;

    /**
     * 打印小票是否显示货号和款号
     */
    private int ticket_display_styleno_itemcode;
    /**
     * 打印小票是否显示店铺地址
     */
    private int is_ticket_display_shop_address;

    /**
     * Read only as a flag compared with 1 by EPrintSaleList and EprintHead. At 1 the receipt skips
     * the order barcode block, and both the page length and the first item row move up by 11 mm.
     */
    private int is_ticket_display_order_no;


    int x = 1;
    int y = 1;

    /**
     * 销售单
     */
    private SalePrintDto salePrintDto;
    /**
     * Receipt detail rows, payment lines and member cards stored by localSaleListPrint;
     * handlePrintTagShunt reads them only when the tag is 6, passing them to EPrintSaleList on
     * every copy.
     */
    private List<SalesDtlBean> orderDtlList;
    private List<OrderPayWayBean> orderPayWayList;
    private List<CustomerCards> customerCardsList;


    /**
     * Scratch list of "payName:amount" strings. EprintTail clears and refills it for every
     * receipt, so its contents only live for one tail.
     */
    LinkedList<String> linkList = new LinkedList<>();
    /**
     * Vertical start of the receipt tail in mm. EPrintSaleList sets it to the y just below the
     * last item row, and EprintTail reads it as its base height.
     */
    int tailPos = 0;
    /**
     * Font size for every receipt line except the shop name, which is drawn at 24.
     */
    int fontSize = 20;
    /**
     * Horizontal base of the receipt in mm; every receipt x is xPos plus an offset, so xPos + 14
     * is 2 mm and mm2dot turns it into 16 dots, while xPos + 12 is 0.
     */
    int xPos = -12;
    /**
     * Thickness passed to Print_HLine for each receipt separator line.
     */
    int thick = 2;
    /**
     * Added to the receipt header's mm offsets before conversion; it stays 0 unless EprintHead
     * sees the order-number flag at 1.
     */
    int HeadY = 0;
    int intemp = 0;
    private int dark = 1;
    /**
     * Every connect, draw and close call goes through this adapter; the clones made by printPTK
     * keep the same reference, so all jobs share one connection object.
     */
    private BleAdapter bleAdapter;

    /**
     * Stores the context in the static field that the static handler and toasts read, so the most
     * recently built instance decides which context they use. The receipt settings are read from
     * preferences only here, so later preference changes need a new instance. Defaults are one
     * receipt copy, empty remark and QR addresses, and every display flag at 0.
     */
    public PTKBluetoothPrinterUtil(Context mContext) {
        context = mContext;
        bleAdapter = new BleAdapter(context);
        // The detail DAO is fetched up front because the transfer-sheet queries and ToQRCodeString
        // all use it, while the shop and store DAOs are fetched lazily.
        transferDetailDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
        num_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "num_sale_ticket_pda", 1);
        print_ticket_remark = PreferenceUtils.getPrefString(context, "print_ticket_remark", "");
        ticket_print_weixin_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weixin_qrcode", "");
        ticket_print_weibo_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weibo_qrcode", "");
        is_show_vip_info_baroque = PreferenceUtils.getPrefInt(context, "is_show_vip_info_baroque", 0);
        is_ticket_display_vip_info = PreferenceUtils.getPrefInt(context, "is_ticket_display_vip_info", 0);
        ticket_display_styleno_itemcode = PreferenceUtils.getPrefInt(context, "ticket_display_styleno_itemcode", 0);
        is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_address", 0);
    }

    /**
     * 获取蓝牙ptk打印机设备，根据后台打印机名称设置前几位的正确的设备
     */
    private void printPTK() {
        // Connecting and printing run on a new thread. Messages and toasts go back through the
        // static handler. The thread prints from a copy of this object taken now, so a job started
        // later does not change what this job prints. The copies share bleAdapter, and each job
        // holds this object's lock from connect to close, so jobs use the printer one at a time.
        final PTKBluetoothPrinterUtil job;
        // Object.clone copies fields shallowly: scalars such as tagPosition and the field
        // references are frozen for the job, but the lists and maps it points to are still the
        // caller's objects. The class declares Cloneable, so the AssertionError path is not taken
        // in practice.
        try {
            job = (PTKBluetoothPrinterUtil) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (PTKBluetoothPrinterUtil.this) {
                    // A null adapter posts arg1 = 1, which the handler turns into a toast; nothing
                    // is connected or printed on this path.
                    if (bleAdapter == null) {
                        Message message = Message.obtain();
                        message.arg1 = 1;
                        handler.sendMessage(message);
                    } else {
                        // OpenBle has to succeed before bonded devices are listed. When it fails,
                        // the else branch toasts and logs, and no handler message is sent.
                        if (bleAdapter.OpenBle()) {
                            // Only bonded devices of major class IMAGING are candidates. If there
                            // are none, the thread ends with no toast and no handler message.
                            List<BluetoothDevice> bluetoothDevices = getBoundPrinterDevice();
                            if (bluetoothDevices.size() > 0) {
                                ToastUtil.toastsInThread(context, context.getString(R.string.BluetoothDeviceConnectionIng), handler);
                                //选中蓝牙打印机的名称：从Sp中读取
                                String selectPrinterName = PreferenceUtils.getPrefString(context, "printBluetoothDeviceName", "");

                                // Candidates are tried in the order of the list from
                                // getBoundPrinterDevice, which follows the bonded set's iterator.
                                for (BluetoothDevice device : bluetoothDevices) {
                                    if (!TextUtils.isEmpty(selectPrinterName)) {
                                        // The match is by prefix, so a saved name "AB" matches
                                        // both "AB-1" and "AB2", and the first of them that
                                        // connects is the one used.
                                        if (device.getName().startsWith(selectPrinterName)) {
                                            // A successful connect posts arg1 = 3 with the device
                                            // name in the bundle under "bluetoothName"; the
                                            // handler only logs it.
                                            if (bleAdapter.connect(device.getAddress())) {
                                                Logger.d(TAG, "connect bluetooth devices success.");
                                                Message message = Message.obtain();
                                                message.arg1 = 3;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("bluetoothName", "" + device.getName());
                                                message.setData(bundle);
                                                handler.sendMessage(message);

                                                // handlePrintTagShunt closes the adapter itself when
                                                // it finishes normally. This catch closes it only
                                                // when a runtime exception escapes, for example a
                                                // NumberFormatException from a query row, and
                                                // rethrows so the thread still ends with that
                                                // exception.
                                                try {
                                                    job.handlePrintTagShunt();
                                                } catch (RuntimeException e) {
                                                    bleAdapter.Close();
                                                    throw e;
                                                }
                                                // Returning stops the device loop, so after one
                                                // device connects and prints, no other matching
                                                // device is tried.
                                                return;
                                            } else {
                                                // A failed connect posts arg1 = 2 for the failure
                                                // toast, and the loop moves on to the next device
                                                // whose name matches.
                                                Message message = Message.obtain();
                                                message.arg1 = 2;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }
                                }

                            }
                        } else {
                            ToastUtil.toastsInThread(context, context.getString(R.string.NotOpenBluetooth), handler);
                            Logger.d(TAG, "bluetooth bleAdapter.OpenBle()  fail. ");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 根据标记分流操作,并通过线程启动
     */
    private void handlePrintTagShunt() {
        // Each tag selects one layout. Batch tags read myList, single tags read transferBean, and
        // tag 6 reads the receipt fields, so the entry method that set the tag must also have set
        // the matching data. A tag not listed here prints nothing but still reaches the pause and
        // Close at the end.
        if (tagPosition == 1) {//分货送物条打印
            // After each bill a toast reports sending in progress, and after the last bill it
            // reports completion. An empty myList prints nothing and shows no toast.
            for (int i = 0; i < myList.size(); i++) {
                barcodePrint(myList.get(i));
                if (i == myList.size() - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                }
            }
        } else if (tagPosition == 100004) {//分货单批量打印标签
            // Box labels look up BoxMap by bill number, so transferPrintBox must have supplied a
            // map with an entry for every bill in myList.
            for (int i = 0; i < myList.size(); i++) {
                barcodeBoxPrint(myList.get(i));
                if (i == myList.size() - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                }
            }
        } else if (tagPosition == 100001) {//分货送物条打印
            // Consignment labels look up TmsMap by bill number; a bill missing from the map still
            // prints, with blank area and unloading-point fields.
            for (int i = 0; i < myList.size(); i++) {
                barcodeTMSPrint(myList.get(i));
                if (i == myList.size() - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                }
            }
        } else if (tagPosition == 0) {//分货送物条单一送物条打印
            // The single-bill tags 0, 100002 and 100005 draw the same layouts as the batch tags 1,
            // 100001 and 100004, but for transferBean only.
            barcodePrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
        } else if (tagPosition == 100002) {//TMS分货送物条单一送物条打印
            barcodeTMSPrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
        } else if (tagPosition == 100005) {//箱单
            barcodeBoxPrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
        } else if (tagPosition == 6) {//零售小票批量打印(收银单)
            // num_sale_ticket_pda was read from preferences when the object was built. Each pass
            // redraws the whole receipt, so a value of 2 prints it twice, and 0 prints nothing and
            // shows no toast.
            for (int i = 0; i < num_sale_ticket_pda; i++) {
                EPrintSaleList(salePrintDto, orderDtlList, orderPayWayList, customerCardsList);
                if (i == num_sale_ticket_pda - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                }
            }
        } else if (tagPosition == 9 || tagPosition == 3) {//分布单批量打印
            // Each bill is handled on its own. An SQLException for one bill is printed, and the
            // loop moves on to the next bill.
            for (int i = 0; i < myList.size(); i++) {
                try {
                    // transferBean is overwritten with the current bill, so the address setters
                    // below write onto that bill object itself, which the caller's list still
                    // holds.
                    transferBean = myList.get(i);
                    // Returns one row per item, box and size kind. The nine columns are item
                    // number, code, name, brand, box, size kind, a size number from the group, the
                    // summed quantity, and every size joined as "size@qty" with "_" between pairs,
                    // for example "38@2_39@1". The setters below read the columns in this order.
                    String sql_begin = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')";
                    String sql_end = "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
                    // Returns one row per size kind, with its sizes joined as "size@kind", for
                    // example "38@A_39@A"; parseList later keeps only the part before each "@".
                    String sql_size_begin = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') ";
                    String sql_size_end = "from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";
                    GenericRawResults<String[]> rawResults = transferDetailDtlDao.queryRaw(sql_begin + sql_end, myList.get(i).getBillNo());
                    GenericRawResults<String[]> sizeRawResults = transferDetailDtlDao.queryRaw(sql_size_begin + sql_size_end, myList.get(i).getBillNo());

                    List<String[]> rDelReturnResults = rawResults.getResults();
                    rawResults.close();
                    List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
                    List<String> sizeKind = new ArrayList<>();
                    for (String[] resultArray : rDelReturnResults) {
                        TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
                        if (resultArray != null) {
                            int j = 0;
                            transferHorizontalPrintBean.setItemNo(resultArray[j++]);
                            transferHorizontalPrintBean.setItemCode(resultArray[j++]);
                            transferHorizontalPrintBean.setItemName(resultArray[j++]);
                            transferHorizontalPrintBean.setBrandName(resultArray[j++]);
                            transferHorizontalPrintBean.setBoxNo(resultArray[j++]);

                            transferHorizontalPrintBean.setSizeKind(resultArray[j++]);
                            transferHorizontalPrintBean.setSizeNo(resultArray[j++]);
                            // Integer.valueOf throws NumberFormatException if the summed quantity
                            // is not integer text. The catch here handles only SQLException, so
                            // that exception reaches the worker thread, which closes the adapter
                            // and rethrows.
                            transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[j++]));
                            transferHorizontalPrintBean.setSizeData(resultArray[j++]);
                            horizontalPrintBeanList.add(transferHorizontalPrintBean);
                        }
                    }

                    List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();
                    for (String[] resultArray : sizeRawResults.getResults()) {
                        TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
                        if (resultArray != null) {
                            int j = 0;
                            transferSizeDataBean.setSizeKind(resultArray[j++]);
                            transferSizeDataBean.setSizeNoAll(resultArray[j++]);
                            transferSizeDataBeanList.add(transferSizeDataBean);
                        }
                    }

                    // The shop DAO is fetched on first use and kept on this object for later
                    // bills.
                    if (shopDao == null) {
                        shopDao = DbManager.getInstance(context).getDao(Shop.class);
                    }
                    // Only the address column is selected, because the shop row is used for
                    // nothing else. A missing row leaves fromAddress as it was.
                    Shop fromShop = shopDao.queryBuilder()
                            .selectColumns("address")
                            .where().eq("shopNo", transferBean.getShopNoFrom())
                            .queryForFirst();
                    if (fromShop != null) {
                        transferBean.setFromAddress(fromShop.getAddress());
                    }
                    // Bill types 1317 and 1320 take the receiving address from the shop table by
                    // shopNo; every other type takes it from the store table by storeNo.
                    if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                        Shop toShop = shopDao.queryBuilder()
                                .selectColumns("address")
                                .where().eq("shopNo", transferBean.getShopNo())
                                .queryForFirst();
                        if (toShop != null) {
                            transferBean.setToAddress(toShop.getAddress());
                        }
                    } else {
                        if (storeDao == null) {
                            storeDao = DbManager.getInstance(context).getDao(Store.class);
                        }
                        Store store = storeDao.queryBuilder()
                                .selectColumns("address")
                                .where().eq("storeNo", transferBean.getStoreNo())
                                .queryForFirst();
                        if (store != null) {
                            transferBean.setToAddress(store.getAddress());
                        }
                    }

                    // Each page holds 10 - n item rows, where n is the number of size kinds, and
                    // one extra slot is added to the row count before a ceiling division. Example:
                    // 12 item rows and 2 size kinds give 13 % 8 = 5 and 13 / 8 = 1, so printCount
                    // becomes 2.
                    int yuShu = (horizontalPrintBeanList.size() + 1) % (10 - transferSizeDataBeanList.size());
                    int printCount = (horizontalPrintBeanList.size() + 1) / (10 - transferSizeDataBeanList.size());
                    if (yuShu != 0) {
                        printCount = printCount + 1;
                    }
                    // Each page is a separate call and a separate StartPrintln. The page index
                    // decides which slice of rows transferHzDocumentPrint draws.
                    for (int j = 0; j < printCount; j++) {

                        boolean isSuccess = transferHzDocumentPrint(transferBean, printCount, j, i, myList.size(), horizontalPrintBeanList, transferSizeDataBeanList);
                        if (isSuccess) {
                            // The completion toast appears only after the last page of the last
                            // bill; every other page reports sending in progress.
                            if (i == myList.size() - 1 && j == printCount - 1) {
                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                            } else {
                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                            }
                        } else {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                        }
                    }

                    // The per-bill lists are cleared before the next bill builds fresh ones.
                    sizeKind.clear();
                    rDelReturnResults.clear();
                    horizontalPrintBeanList.clear();
                    transferSizeDataBeanList.clear();

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else if (tagPosition == 8 || tagPosition == 2) {//分布单单张打印
            // Same steps as the batch branch, for transferBean only; the bill index 0 and count 1
            // are passed on.
            try {
                String sql_begin = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')";
                String sql_end = "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
                String sql_size_begin = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') ";
                String sql_size_end = "from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";
                GenericRawResults<String[]> rawResults = transferDetailDtlDao.queryRaw(sql_begin + sql_end, transferBean.getBillNo());
                GenericRawResults<String[]> sizeRawResults = transferDetailDtlDao.queryRaw(sql_size_begin + sql_size_end, transferBean.getBillNo());

                List<String[]> rDelReturnResults = rawResults.getResults();
                rawResults.close();
                List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
                List<String> sizeKind = new ArrayList<>();
                for (String[] resultArray : rDelReturnResults) {
                    TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
                    if (resultArray != null) {
                        int j = 0;
                        transferHorizontalPrintBean.setItemNo(resultArray[j++]);
                        transferHorizontalPrintBean.setItemCode(resultArray[j++]);
                        transferHorizontalPrintBean.setItemName(resultArray[j++]);
                        transferHorizontalPrintBean.setBrandName(resultArray[j++]);
                        transferHorizontalPrintBean.setBoxNo(resultArray[j++]);

                        transferHorizontalPrintBean.setSizeKind(resultArray[j++]);
                        transferHorizontalPrintBean.setSizeNo(resultArray[j++]);
                        transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[j++]));
                        transferHorizontalPrintBean.setSizeData(resultArray[j++]);
                        horizontalPrintBeanList.add(transferHorizontalPrintBean);
                    }
                }

                List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();
                for (String[] resultArray : sizeRawResults.getResults()) {
                    TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
                    if (resultArray != null) {
                        int j = 0;
                        transferSizeDataBean.setSizeKind(resultArray[j++]);
                        transferSizeDataBean.setSizeNoAll(resultArray[j++]);
                        transferSizeDataBeanList.add(transferSizeDataBean);
                    }
                }

                if (shopDao == null) {
                    shopDao = DbManager.getInstance(context).getDao(Shop.class);
                }
                Shop fromShop = shopDao.queryBuilder()
                        .selectColumns("address")
                        .where().eq("shopNo", transferBean.getShopNoFrom())
                        .queryForFirst();
                if (fromShop != null) {
                    transferBean.setFromAddress(fromShop.getAddress());
                }
                if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                    Shop toShop = shopDao.queryBuilder()
                            .selectColumns("address")
                            .where().eq("shopNo", transferBean.getShopNo())
                            .queryForFirst();
                    if (toShop != null) {
                        transferBean.setToAddress(toShop.getAddress());
                    }
                } else {
                    if (storeDao == null) {
                        storeDao = DbManager.getInstance(context).getDao(Store.class);
                    }
                    Store store = storeDao.queryBuilder()
                            .selectColumns("address")
                            .where().eq("storeNo", transferBean.getStoreNo())
                            .queryForFirst();
                    if (store != null) {
                        transferBean.setToAddress(store.getAddress());
                    }
                }

                // Same ceiling division as in the batch branch: 5 item rows with 1 size kind give
                // 6 % 9 = 6 and 6 / 9 = 0, so one page is printed.
                int yuShu = (horizontalPrintBeanList.size() + 1) % (10 - transferSizeDataBeanList.size());
                int printCount = (horizontalPrintBeanList.size() + 1) / (10 - transferSizeDataBeanList.size());
                if (yuShu != 0) {
                    printCount = printCount + 1;
                }
                for (int j = 0; j < printCount; j++) {

                    boolean isSuccess = transferHzDocumentPrint(transferBean, printCount, j, 0, 1, horizontalPrintBeanList, transferSizeDataBeanList);
                    if (isSuccess) {
                        if (j == printCount - 1) {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                        } else {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                        }
                    } else {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                    }
                }

                sizeKind.clear();
                rDelReturnResults.clear();
                horizontalPrintBeanList.clear();
                transferSizeDataBeanList.clear();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Every branch ends here, including one that printed nothing. An interrupt during the 500
        // ms pause is only printed, and Close still runs afterwards.
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bleAdapter.Close();
    }

    /**
     * 获取蓝牙打印机设备
     *
     * @return 已配对的打印机设备
     */
    public static List<BluetoothDevice> getBoundPrinterDevice() {
        // 已配对的蓝牙设备
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The result can be empty. getDefaultAdapter returns the platform default adapter, and
        // only its bonded devices are examined.
        List<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();

        Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
        if (bluetoothDevices.size() > 0) {
            Iterator<BluetoothDevice> it = bluetoothDevices.iterator();
            while (it.hasNext()) {
                BluetoothDevice bluetoothDevice = it.next();
                // Major class IMAGING is the filter that marks a bonded device as a printer
                // candidate; every other device is ignored.
                if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    mBluetoothDevices.add(bluetoothDevice);

                    Logger.d(TAG, "蓝牙打印机的名称： " + bluetoothDevice.getName());
                    Logger.d(TAG, "蓝牙打印机地址： " + bluetoothDevice.getAddress());
                }
            }
        }

        return mBluetoothDevices;
    }

    /**
     * 箱单打印
     *
     * @param transferBean 调拨实体
     */
    private void barcodeBoxPrint(TransferBean transferBean) {


        // Each entry in the bill's list is one box and becomes one label. msg[0] is printed as a
        // Code 128 barcode with its text, and msg[1] appears in the header, so every array needs
        // at least two elements.
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        for (int i = 0; i < BoxMsg.size(); i++) {

            String[] msg = BoxMsg.get(i);


            // The frame is drawn first: horizontal rules at y = 3, 60, 110, 160, 220, 260, 360 and
            // 400 dots across a 560-dot width, then vertical rules that cut these bands into
            // cells. The text coordinates below sit inside those cells.
            bleAdapter.SetPageLength(490);
            PrintBelle(8, 10, "转");
            bleAdapter.Print_HLine(0, 0, 3, 560, 3);
            bleAdapter.Print_HLine(0, 0, 60, 560, 3);
            bleAdapter.Print_HLine(0, 0, 110, 560, 3);
            bleAdapter.Print_HLine(0, 0, 160, 560, 3);
            bleAdapter.Print_HLine(0, 0, 220, 560, 3);
            bleAdapter.Print_HLine(0, 0, 260, 560, 3);
            bleAdapter.Print_HLine(0, 0, 360, 560, 3);
            bleAdapter.Print_HLine(0, 0, 400, 560, 3);

            bleAdapter.Print_VLine(0, 3, 397, 3);
            bleAdapter.Print_VLine(120, 60, 100, 3);
            bleAdapter.Print_VLine(170, 160, 60, 3);
            bleAdapter.Print_VLine(120, 360, 40, 3);
            bleAdapter.Print_VLine(100, 220, 40, 3);
            bleAdapter.Print_VLine(340, 160, 60, 3);
            bleAdapter.Print_VLine(560, 3, 397, 3);
            bleAdapter.Print_VLine(80, 3, 57, 3);
            bleAdapter.Print_VLine(400, 3, 57, 3);

            bleAdapter.DSZPLPrintTextLine(95, 20, null, false, 24, "单号：" + transferBean.getBillNo());
            // The header shows position, box count, then msg[1]; for the second of five boxes it
            // reads "[2]/[5]/[" followed by msg[1] and "]".
            bleAdapter.DSZPLPrintTextLine(405, 20, null, false, 24, "[" + (i + 1) + "]/[" + BoxMsg.size() + "]/[" + msg[1] + "]");

            bleAdapter.DSZPLPrintTextLine(20, 75, null, false, 28, "发方");
            bleAdapter.DSZPLPrintTextLine(130, 75, null, false, 24, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
            bleAdapter.DSZPLPrintTextLine(20, 125, null, false, 28, "收方");
            // Receiver and address depend on the bill type. 1317 uses the shop number, name and
            // shop address, 1319 uses the store fields, and any other type leaves both cells
            // empty.
            if (transferBean.getBillType() == 1317) {
                bleAdapter.DSZPLPrintTextLine(130, 125, null, false, 24, transferBean.getShopNo() + " " + transferBean.getShopName());
                bleAdapter.DSZPLPrintTextLine(110, 232, null, false, 16, DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            } else if (transferBean.getBillType() == 1319) {
                bleAdapter.DSZPLPrintTextLine(130, 125, null, false, 24, transferBean.getStoreNo() + " " + transferBean.getStoreName());
                bleAdapter.DSZPLPrintTextLine(110, 232, null, false, 16, DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            bleAdapter.DSZPLPrintTextLine(20, 180, null, false, 24, "整单数量：" + transferBean.getSendOutQtys());
            bleAdapter.DSZPLPrintTextLine(20, 230, null, false, 24, "地址：");
            bleAdapter.DSZPLPrintTextLine(175, 180, null, false, 24, "重量：");
            // sendOutDate is epoch milliseconds and is formatted as yyyy-MM-dd in the device's
            // default time zone.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(transferBean.getSendOutDate());
            bleAdapter.DSZPLPrintTextLine(345, 180, null, false, 24, "日期：" + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
            bleAdapter.DSZPLPrintTextLine(20, 370, null, false, 24, "备注");

            // An empty msg[0] leaves the barcode area blank instead of encoding an empty value.
            if (!TextUtils.isEmpty(msg[0])) {
                bleAdapter.PrintCode128(20, 270, msg[0], 128, false, 2, 50);
                bleAdapter.DSZPLPrintTextLine(20, 325, null, false, 24, msg[0]);
            }
            // The remark is skipped when it is null or its text is the literal "null"; otherwise
            // it is printed with a trailing space.
            if (transferBean.getSendOutRemark() != null && !(String.valueOf(transferBean.getSendOutRemark()).equals("null"))) {
                bleAdapter.DSZPLPrintTextLine(170, 366, null, false, 24, transferBean.getSendOutRemark() + " ");
            }
            // One StartPrintln per box, so a bill with n boxes produces n labels.
            bleAdapter.StartPrintln();
        }
    }

    /**
     * TMS托运,根据类型展现不同的模板样式
     */
    public void barcodeTMSPrint(TransferBean transferBean) {
        // This layout draws only the outer frame; the rest of the label is positioned text, a QR
        // code and a barcode.
        bleAdapter.SetPageLength(490); // 设置标签大小
        bleAdapter.Print_HLine(0, 0, 3, 560, 3);
        bleAdapter.Print_HLine(0, 0, 400, 560, 3);
        bleAdapter.Print_VLine(0, 3, 397, 3);
        bleAdapter.Print_VLine(560, 3, 397, 3);
        // 二维码信息
        String QRCodeStr = ToQRCodeString(transferBean);
        bleAdapter.PrintlnQRcode(20, 20, QRCodeStr, 0, 4, 0);
        //打印抬头
        bleAdapter.DSZPLPrintTextLine(262, 12, null, false, 28, transferBean.getSendOutConfirmDate());
        // Prints the first two characters of the brand number stored by ToQRCodeString; a brand
        // shorter than two characters throws StringIndexOutOfBoundsException here.
        bleAdapter.DSZPLPrintTextLine(210, 40, null, false, 32, "" + transferBean.getBrandNo().substring(0, 2));

        // Bill types 1317 and 1320 print one type word and the receiving shop; every other type
        // prints the other word and the receiving store.
        if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
            bleAdapter.DSZPLPrintTextLine(280, 51, null, true, 28, "店转");
            bleAdapter.DSZPLPrintTextLine(20, 210, null, false, 24, "收: " + transferBean.getShopNo() + "-" + transferBean.getShopName());
        } else {
            bleAdapter.DSZPLPrintTextLine(280, 51, null, true, 28, "店退");
            bleAdapter.DSZPLPrintTextLine(20, 210, null, false, 24, "收: " + transferBean.getStoreNo() + "-" + transferBean.getStoreName());
        }
        // The extra reference is printed only when a recall bill number exists. With order unit
        // "U2" it becomes "R1_U2"; without one, the else branch can only see the recall bill
        // number, so "R1" is printed alone.
        if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
            String from = "";
            if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()) && !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                from = transferBean.getRecallTargetBillNo() + "_" + transferBean.getOrderUnitNoFrom();
            } else if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo()) || !FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())) {
                if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                    from = transferBean.getRecallTargetBillNo();
                }
                if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())) {
                    from = transferBean.getOrderUnitNoFrom();
                }
            }
            if (!FileUtil.isEmpty(from)) {
                bleAdapter.DSZPLPrintTextLine(360, 51, null, false, 20, from);
            }
        }
        // The box count stored by ToQRCodeString is printed as both numerator and denominator, for
        // example "3/3".
        bleAdapter.DSZPLPrintTextLine(210, 90, null, false, 24, ("箱数: " + transferBean.getBoxNums() + "/" + transferBean.getBoxNums()));
        bleAdapter.DSZPLPrintTextLine(390, 90, null, false, 24, transferBean.getLogisticsModeName());
        bleAdapter.DSZPLPrintTextLine(210, 115, null, false, 24, "数量: " + transferBean.getSendOutQtys());
        // When the bill has no entry in TmsMap, the area and unloading-point labels are printed
        // with nothing after them.
        TmsLocation mTmsLocation = TmsMap.get(transferBean.getBillNo());
        if (mTmsLocation != null) {
            bleAdapter.DSZPLPrintTextLine(210, 140, null, false, 24, "定位区: " + (TextUtils.isEmpty(mTmsLocation.getLocateAreaName()) ? "" : mTmsLocation.getLocateAreaName()));
            bleAdapter.DSZPLPrintTextLine(20, 240, null, false, 24, "卸货点：" + (TextUtils.isEmpty(mTmsLocation.getUnloadPointName()) ? "" : mTmsLocation.getUnloadPointName()));
        } else {
            bleAdapter.DSZPLPrintTextLine(210, 140, null, false, 24, "定位区: ");
            bleAdapter.DSZPLPrintTextLine(20, 240, null, false, 24, "卸货点：");
        }
        bleAdapter.DSZPLPrintTextLine(20, 272, null, false, 24, "收方货管单位：" + transferBean.getOrderUnitName());
        bleAdapter.DSZPLPrintTextLine(20, 180, null, false, 24, "发: " + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());
        bleAdapter.DSZPLPrintTextLine(20, 300, null, false, 24, "单号：");
        // The bill number is printed as a Code 128 barcode 40 dots high at y = 296, with its text
        // below at y = 343.
        bleAdapter.PrintCode128(100, 296, transferBean.getBillNo(), 128, false, 2, 40);
        bleAdapter.DSZPLPrintTextLine(100, 332 + 11, null, false, 22, transferBean.getBillNo());
        if (!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
            bleAdapter.DSZPLPrintTextLine(20, 354 + 11, null, false, 24, "备注：" + transferBean.getSendOutRemark());
        } else {
            bleAdapter.DSZPLPrintTextLine(20, 354 + 11, null, false, 24, "备注：");
        }
        bleAdapter.StartPrintln();
    }

    /**
     * Builds the QR text as comma-separated fields: bill number, sending shop, receiver, bill
     * type, first two brand characters, box count and total quantity, for example
     * "B1,S01,S02,1317,AB,3,25". Bills of other types use the store number and the fixed type text
     * 1308. It also writes the box count and full brand number onto the bean. Any exception, such
     * as a bill with no detail row, returns null instead of a partial string.
     */
    private String ToQRCodeString(TransferBean transferBean) {
        StringBuilder qrCodeBuilder = new StringBuilder();
        try {
            qrCodeBuilder.append(transferBean.getBillNo() + ",");
            qrCodeBuilder.append(transferBean.getShopNoFrom() + ",");
            if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                qrCodeBuilder.append(transferBean.getShopNo() + ",");
                qrCodeBuilder.append(transferBean.getBillType() + ",");
            } else {
                qrCodeBuilder.append(transferBean.getStoreNo() + ",");
                qrCodeBuilder.append("1308,");
            }
            // 查询品牌信息及箱数
            TransferDetailDtl mTransferDetailDtl = (TransferDetailDtl) transferDetailDtlDao.queryBuilder()
                    .where().eq("billNo", transferBean.getBillNo()).queryForFirst();
            qrCodeBuilder.append(mTransferDetailDtl.getBrandNo().substring(0, 2) + ",");

            // Grouping the detail rows by boxNo gives one row per box, so the size of the list is
            // the number of distinct boxes.
            List<TransferDetailDtl> subList = (List<TransferDetailDtl>) transferDetailDtlDao.queryBuilder().groupBy("boxNo")
                    .where().eq("billNo", transferBean.getBillNo()).query();

            int BoxNums = subList.size();
            transferBean.setBoxNums(BoxNums);
            transferBean.setBranNo(mTransferDetailDtl.getBrandNo());
            qrCodeBuilder.append(BoxNums + ",");
            qrCodeBuilder.append("" + transferBean.getSendOutQtys());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return qrCodeBuilder.toString();
    }

    /**
     * 通过批量调拨单据热敏纸打印类
     */
    @Override
    public void transferPrintTms(List<TransferBean> mList, HashMap<String, TmsLocation> mTmsMap, int tag) {
        // The fields are set before printPTK because it clones the object straight away; a later
        // call with new data does not change a job that has already started.
        this.myList = mList;
        this.TmsMap = mTmsMap;
        this.tagPosition = tag;
        printPTK();
    }

    /**
     * 批量打印托运码
     */
    @Override
    public void ReturnPrintTms(List<BillReturnListBean> myList, HashMap<String, TmsLocation> TmsMap, int tag) {
        //不支持该模板
        ToastUtil.toasts(context.getApplicationContext(), "该打印机店退残单据标签未实现!");
    }


    /**
     * 通过查询每箱信息批量打印箱单
     */
    @Override
    public void transferPrintBox(List<TransferBean> mList, HashMap<String, List<String[]>> mBoxMap, int tag) {
        // The box map must have an entry for every bill in mList, because each box label looks up
        // its list by bill number.
        this.myList = mList;
        this.BoxMap = mBoxMap;
        this.tagPosition = tag;
        printPTK();
    }

    /**
     * 批量打印标签的方法
     */
    @Override
    public void batchBarcodePrint(List<TransferBean> list, int tag) {
        // Tag 1 prints delivery labels, tag 100001 consignment labels and tag 100004 box labels.
        // Tags 3 and 9 print transfer sheets, and any other tag prints nothing.
        this.myList = list;
        this.tagPosition = tag;
        printPTK();
    }

    /**
     * 单据打印
     */
    @Override
    public void transferSinglePrint(TransferBean mTransferBean, int tag) {
        // Only transferBean and the tag change; the maps from earlier calls stay as they were, so
        // tags that need BoxMap or TmsMap depend on those earlier values.
        this.transferBean = mTransferBean;
        this.tagPosition = tag;
        printPTK();
    }

    /**
     * 配货通知中的单据打印
     *
     * @param mTransferBean 单据
     * @param tag           调拨类型
     * @param isNotifyPrint true:通知中的打印，false:数据，用户主动打印
     */
    @Override
    public void notifySinglePrint(TransferBean mTransferBean, int tag, boolean isNotifyPrint) {
        // Delegates without storing isNotifyPrint, so a notify print takes the same path as a
        // single print started by the user with the same tag.
        transferSinglePrint(mTransferBean, tag);
    }

    /**
     * This and the next three template methods only show a toast saying the printer lacks the
     * template; nothing is stored and no connection is made.
     */
    @Override
    public void onlineSaleGoodListPrint(List<GoodTagBean> goodlist, int tag) {
        //不支持该模板
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    @Override
    public void SupplyGoodsPrint(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> detailDtls, int templet, boolean isPrintReceipts) {
        //不支持该模板
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    @Override
    public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> supplyGoodsList, int templet) {
        //不支持该模板
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    @Override
    public void GoodTagPrint(LocationBean myLocationBean, int tag) {
        //不支持该模板
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    /**
     * 单据打印sendOutCode
     *
     * @param mTransferBean 单据信息
     * @param mTmsMap       托运码map
     * @param tag           类型
     */
    @Override
    public void transferSinglePrintTms(TransferBean mTransferBean, HashMap<String, TmsLocation> mTmsMap, int tag, boolean isNotifyPrint) {
        // Stores the bill, flag, consignment map and tag, then starts a job. Tag 100002 prints one
        // consignment label from these fields.
        this.transferBean = mTransferBean;
        this.isNotifyPrint = isNotifyPrint;
        this.TmsMap = mTmsMap;
        this.tagPosition = tag;
        printPTK();
    }

    /**
     * 箱单打印
     *
     * @param transferBean 调拨实体
     */
    @Override
    public void transferSinglePrintBox(TransferBean transferBean, HashMap<String, List<String[]>> mBoxMap, int tag, boolean isNotifyPrint) {
        // Stores the bill, flag, box map and tag, then starts a job. Tag 100005 prints one label
        // per box listed for the bill.
        this.transferBean = transferBean;
        this.isNotifyPrint = isNotifyPrint;
        this.BoxMap = mBoxMap;
        this.tagPosition = tag;
        printPTK();
    }

    /**
     * 获取零售小票打印格式
     */
    @Override
    public void localSaleListPrint(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList, List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, int tag) {
        // handlePrintTagShunt prints a receipt only for tag 6. The clone shares these lists, so
        // they are read on the worker thread while printing runs.
        this.salePrintDto = salePrintDto;
        this.orderDtlList = orderDtlList;
        this.orderPayWayList = orderPayWayList;
        this.customerCardsList = customerCardsList;
        this.tagPosition = tag;
        printPTK();
    }

    /**
     * Empty for this printer: no connection is opened and nothing is printed.
     */
    @Override
    public void PrintTest() {

    }

    /**
     * Return labels are not available on this printer, so only a toast is shown.
     */
    @Override
    public void ReturnPrint(List<BillReturnListBean> myList, int tag) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");

    }


    /**
     * Factory labels are not available on this printer, so only a toast is shown.
     */
    @Override
    public void PrintOutFactoryLabel(List<OutFactoryLableBean> mList, int tag) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }


    /**
     * 送物条打印：发货方、收货方、日期、单号条码、备注
     *
     * @param transferBean 调拨实体
     */
    private void barcodePrint(TransferBean transferBean) {
        // Frame for the delivery label: horizontal rules at y = 3, 60, 120, 180, 220, 260, 360 and
        // 400 dots across 560 dots, with vertical rules making the name and date cells.
        bleAdapter.SetPageLength(490); // 设置标签大小
        PrintBelle(8, 10, "转");
        bleAdapter.Print_HLine(0, 0, 3, 560, 3);
        bleAdapter.Print_HLine(0, 0, 60, 560, 3);
        bleAdapter.Print_HLine(0, 0, 120, 560, 3);
        bleAdapter.Print_HLine(0, 0, 180, 560, 3);
        bleAdapter.Print_HLine(0, 0, 220, 560, 3);
        bleAdapter.Print_HLine(0, 0, 260, 560, 3);
        bleAdapter.Print_HLine(0, 0, 360, 560, 3);
        bleAdapter.Print_HLine(0, 0, 400, 560, 3);

        bleAdapter.Print_VLine(0, 3, 397, 3);
        bleAdapter.Print_VLine(120, 60, 120, 3);
        bleAdapter.Print_VLine(170, 180, 40, 3);
        bleAdapter.Print_VLine(120, 360, 40, 3);
        bleAdapter.Print_VLine(340, 180, 40, 3);
        bleAdapter.Print_VLine(560, 3, 397, 3);

        // The box line is a template with blank places; no counts from the bill are filled into it
        // here.
        bleAdapter.DSZPLPrintTextLine(65, 25, null, false, 24, "第_ _箱, 共_ _箱, 本箱数量_ _, 总数_ _");
        bleAdapter.DSZPLPrintTextLine(30, 80, null, true, 28, "发货方");
        bleAdapter.DSZPLPrintTextLine(30, 140, null, true, 28, "收货方");
        bleAdapter.DSZPLPrintTextLine(130, 80, null, false, 24, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        // Only bill types 1317 and 1319 print a receiver; any other type leaves the receiver cell
        // empty.
        if (transferBean.getBillType() == 1317) {
            bleAdapter.DSZPLPrintTextLine(130, 140, null, false, 24, transferBean.getShopNo() + " " + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1319) {
            bleAdapter.DSZPLPrintTextLine(130, 140, null, false, 24, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        // A new formatter is made per label, so the date uses the default time zone at print time.
        DateFormat formatter = new
                SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(transferBean.getSendOutDate());

        bleAdapter.DSZPLPrintTextLine(175, 190, null, false, 24, "重量：");
        bleAdapter.DSZPLPrintTextLine(345, 190, null, false, 24, "日期：" + formatter.format(c.getTime()));
        // The bill number is printed as a Code 128 barcode 50 dots high, with the plain text 55
        // dots below it.
        bleAdapter.PrintCode128(30, 270, transferBean.getBillNo(), 128, false, 2, 50);
        bleAdapter.DSZPLPrintTextLine(30, 325, null, false, 24, transferBean.getBillNo());
        bleAdapter.DSZPLPrintTextLine(30, 370, null, false, 24, "备注");
        // String.valueOf turns a null remark into "null", so both a null remark and the literal
        // text "null" are skipped.
        if (!(String.valueOf(transferBean.getSendOutRemark()).equals("null"))) {
            bleAdapter.DSZPLPrintTextLine(130, 366, null, false, 24, "" + transferBean.getSendOutRemark());
        }
        // One StartPrintln per bill, so each bill gives one label.
        bleAdapter.StartPrintln();
    }

    /**
     * 打印左上角的品牌名称
     *
     * @param x 横坐标
     * @param y 纵坐标
     * @param s 文字
     */
    public void PrintBelle(int x, int y, String s) {
        // The asset is opened and decoded on every call. If it cannot be loaded, null is passed on
        // to bleAdapter.PrintBelle.
        Bitmap BelleBitmap = null;
        BelleBitmap = getImageFromAssetsFile(context, "pic.png");
        bleAdapter.PrintBelle(x, y, s, BelleBitmap);
    }


    /**
     * Returns null when the asset cannot be opened; BitmapFactory.decodeStream may also return
     * null when it cannot decode the data.
     */
    public static Bitmap getImageFromAssetsFile(Context ctx, String fileName) {
        Bitmap image = null;
        AssetManager am = ctx.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


    /**
     * Lays out one receipt on one page: a header, one 8 mm row per detail line, then the tail.
     * Nothing is printed when the DTO is null or the detail list is null or empty. The page length
     * is worked out before anything is drawn, because SetPageLength has to come first.
     */
    public boolean EPrintSaleList(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,
                                  List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList) {
        // yPos is the first item row in mm, and length is the base page height before items and
        // optional blocks are added.
        int yPos = 48;
        int length = 45;
        boolean result = false;
        boolean printH = true;
        if (salePrintDto != null && orderDtlList != null && orderDtlList.size() > 0) {
            int num = orderDtlList.size(); //商品信息个数

            // Each item adds 8 mm, so three items give 45 + 24 = 69.
            length = length + num * 8;
            int mm = 56;
            // This estimate follows the line breaking in EprintTail: the remark is split on "。",
            // and a sentence adds 3 mm per 30-character line. Example: sentences of 10 and 65
            // characters add 3 and 3 × (65 / 30 + 1) = 9, so mm goes from 56 to 68.
            if (!(TextUtils.isEmpty(print_ticket_remark)) && !(print_ticket_remark.equals("null"))) {
                String[] str = print_ticket_remark.split("。");
                if (str.length > 0) {
                    for (int i = 0; i < str.length; i++) {
                        int j;
                        if (str[i].length() > 29) {
                            j = str[i].length() / 30;
                            for (int m = 0; m <= j; m++) {
                                mm = mm + 3;
                            }
                        } else {
                            mm = mm + 3;
                        }
                    }
                }
            }


            // Each member card adds 5 mm when the card block is enabled and the list is not empty.
            if (is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCardsList)) {
                mm += customerCardsList.size() * 5;
            }

            // A fixed 30 mm is added when either QR address is non-empty, since the two codes are
            // drawn side by side.
            if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
                mm += 30;
            }

            if (is_ticket_display_order_no == 1) {
                length -= 11;
                yPos -= 11;
            }
            // Example: three items and no remark, cards or QR codes give mm2dot(69 + 56) = 1000
            // dots.
            bleAdapter.SetPageLength(mm2dot(length + mm));
            for (int i = 0; i < num; i++) {
                //打印单据Head
                if (printH) {
                    EprintHead(salePrintDto);
                    printH = false;
                }
                //打印商品信息

                if (ticket_display_styleno_itemcode == 0 && !FileUtil.isEmpty(orderDtlList.get(i).getStyleNo())) {
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(yPos), null, false, fontSize,
                            orderDtlList.get(i).getStyleNo());
                } else {
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(yPos), null, false, fontSize,
                            orderDtlList.get(i).getItemCode());
                }
                // The second row line shows "color-size", or the size alone when there is no
                // color.
                if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(yPos + 4), null, false, fontSize,
                            orderDtlList.get(i).getColorNo() + "-" + orderDtlList.get(i).getSizeNo());
                } else {
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(yPos + 4), null, false, fontSize,
                            orderDtlList.get(i).getSizeNo());
                }
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 34), mm2dot(yPos + 4), null, false, fontSize,
                        orderDtlList.get(i).getItemName());
                // A zero tag price prints "--" in both the price and the discount columns, so
                // price2discount is not asked to divide by zero.
                if (!(isZero(orderDtlList.get(i).getTagPrice().toString()))) {
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 43), mm2dot(yPos), null, false, fontSize,
                            orderDtlList.get(i).getTagPrice().toString());
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 56), mm2dot(yPos), null, false, fontSize,
                            price2discount(orderDtlList.get(i).getTagPrice(), orderDtlList.get(i).getSettlePrice()));
                } else {
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 43), mm2dot(yPos), null, false, fontSize, "--");
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 56), mm2dot(yPos), null, false, fontSize, "--");
                }

                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 67), mm2dot(yPos), null, false, fontSize,
                        orderDtlList.get(i).getQty().toString());
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 74), mm2dot(yPos), null, false, fontSize,
                        orderDtlList.get(i).getAmount().toString());
                // Rows are 8 mm apart, and the detail lines use offsets 0 and 4 within each row.
                yPos = yPos + 8;
            }
            //打印单据Tail
            tailPos = yPos;
            EprintTail(salePrintDto, orderPayWayList, customerCardsList);

            // A single StartPrintln ends the whole receipt page.
            bleAdapter.StartPrintln();
        }
        x = 1;
        y = 1;
        return result;
    }

    /**
     * Draws the totals, payments, print and entry times, shop contact, member block, remark and QR
     * codes below tailPos. Offsets are mm added to printHight, which grows as optional blocks are
     * added, so each later block sits below the earlier ones.
     */
    private void EprintTail(SalePrintDto salePrintDto, List<OrderPayWayBean> paywayList,
                            List<CustomerCards> customerCardsList) {
        int printHight = tailPos;
        // Totals use the rows at printHight + 1, 5, 9 and 13 mm, under a rule at printHight
        // itself.
        bleAdapter.Print_HLine(0, mm2dot(xPos + 12), mm2dot(printHight), mm2dot(82), thick);
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 1), null, false, fontSize, "合计");
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 66), mm2dot(printHight + 1), null, false, fontSize,
                salePrintDto.getQty().toString());
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 74), mm2dot(printHight + 1), null, false, fontSize,
                salePrintDto.getAllAmount().toString());
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 5), null, false, fontSize, "应收");
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 74), mm2dot(printHight + 5), null, false, fontSize,
                salePrintDto.getAllAmount().toString());
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 9), null, false, fontSize, "实收");
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 74), mm2dot(printHight + 9), null, false, fontSize,
                salePrintDto.getAmount().toString());
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 13), null, false, fontSize, "找零");
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 74), mm2dot(printHight + 13), null, false, fontSize,
                salePrintDto.getRemainAmount().toString());
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 19), null, false, fontSize, "收款明细：");

        bleAdapter.Print_HLine(0, mm2dot(xPos + 12), mm2dot(printHight + 18), mm2dot(82), thick);
        String payWayStr;
        linkList.clear();
        if (paywayList != null && paywayList.size() > 0) {
            for (int i = 0; i < paywayList.size(); i++) {
                payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            // Payments share one row and are placed left to right, each moved by 1.5 mm per GB2312
            // byte. Example: "Cash:100" is 8 bytes, so the next one starts at 27 + 12 = 39. An
            // encoding failure stops the rest of the payments, because the catch is outside the
            // loop.
            int pos = 27;
            try {
                for (int i = 0; i < linkList.size(); i++) {
                    bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + pos), mm2dot(printHight + 19), null, false, fontSize,
                            linkList.get(i));
                    pos = pos + (int) (linkList.get(i).getBytes("GB2312").length * 1.5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The print time is taken when this line is drawn; the entry time is the DTO's create time
        // as given.
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 30), null, false, fontSize,
                "打印：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 50), mm2dot(printHight + 30), null, false, fontSize,
                "输单：" + salePrintDto.getCreateTime());
        // The address and phone are read from preferences at print time and shown when the flag is
        // 0. The phone line is skipped when it is empty or the literal "null".
        if (is_ticket_display_shop_address == 0) {
            //打印店铺地址和电话
            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
            bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 33), null, false, fontSize, address);
            if (!(TextUtils.isEmpty(TEL)) && !(TEL.equals("null"))) {
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 36), null, false, fontSize,
                        "Tel:" + TEL);
            }
        }
        // The points shown are the int values of base and promotion points added together; the
        // line appears only when the flag is 1 and a member number exists.
        if (is_ticket_display_vip_info == 1 && !FileUtil.isEmpty(salePrintDto.getVipNo())) {

            bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(printHight + 23), null, false, fontSize,
                    "卡：" + salePrintDto.getVipNo() + "  本次积分："
                            + (salePrintDto.getBaseScore().intValue() + salePrintDto.getProScore().intValue())
                            + "  卡级别：" + salePrintDto.getWildcardName());
        }

        // printHight moves down 13 mm, so the member block and remark start below the payment row.
        printHight = printHight + 13;
        // Adds 10 mm, prints a heading and three column titles, then one 4 mm row per card
        // starting at offset 28. Afterwards printHight grows by cardRowPos - 25, so two cards end
        // at 36 and add 11.
        if (is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCardsList)) {
            printHight += 10;
            bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 45), mm2dot(printHight + 19), null, false, fontSize, "会员积分信息");

            bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 16), mm2dot(printHight + 24), null, false, fontSize, "品牌名称");

            bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 45), mm2dot(printHight + 24), null, false, fontSize, "累计积分");

            bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 76), mm2dot(printHight + 24), null, false, fontSize, "有效积分");
            int cardRowPos = 28;
            for (CustomerCards cards : customerCardsList) {
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 16), mm2dot(printHight + cardRowPos), null, false, fontSize,
                        cards.getBrandName());
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 45), mm2dot(printHight + cardRowPos), null, false, fontSize,
                        cards.getRemainIntegral() + "");
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 76), mm2dot(printHight + cardRowPos), null, false, fontSize,
                        cards.getAccumulatedIntegral() + "");
                cardRowPos += 4;
            }
            printHight += cardRowPos - 25;
        }
        // remarkHeight is 1 when there is no remark, so the QR codes still sit 1 mm lower than the
        // bare offsets.
        int remarkHeight = 0;
        remarkHeight = remarkHeight + 1;
        // Lines start at rowHeight 2 and each one adds 3. Example: a 65-character sentence prints
        // characters 0-29 at 2, 30-59 at 5 and 60-64 at 8, and then rowHeight becomes 11.
        if (!(TextUtils.isEmpty(print_ticket_remark)) && !(print_ticket_remark.equals("null"))) {
            String[] str = print_ticket_remark.split("。");
            if (str.length > 0) {
                int j;
                int rowHeight = 2;
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 42), mm2dot(printHight + remarkHeight + 25), null, false, fontSize,
                        "特别提示");
                for (int i = 0; i < str.length; i++) {
                    // 超过29个字符时按每行30个字符拆分
                    if (str[i].length() > 29) {
                        j = str[i].length() / 30;
                        for (int m = 0; m <= j; m++) {
                            if (((m + 1) * 30) >= str[i].length()) {
                                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 13), mm2dot(printHight + rowHeight + 28), null, false, fontSize,
                                        str[i].substring(m * 30, str[i].length()));
                            } else {
                                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 13), mm2dot(printHight + rowHeight + 28), null, false, fontSize,
                                        str[i].substring(m * 30, (m + 1) * 30));
                                rowHeight += 3;
                            }
                        }
                    } else {
                        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 13), mm2dot(printHight + rowHeight + 28), null, false, fontSize,
                                str[i]);
                    }
                    rowHeight += 3;
                    remarkHeight = rowHeight;
                }

            }
        }
        // Each QR code is made at size 20; its caption goes 30 mm and its image 34 mm below
        // printHight + remarkHeight. The two codes sit side by side, at offsets 17 and 56.
        if (!(TextUtils.isEmpty(ticket_print_weixin_qrcode)) && !(ticket_print_weixin_qrcode.equals("null"))) {
            Bitmap bitmap = PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode, 20);
            if (bitmap != null) {
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 18), mm2dot(printHight + remarkHeight + 30), null, false, fontSize,
                        "店铺微信二维码");
                bleAdapter.printImage(mm2dot(xPos + 17), mm2dot(printHight + remarkHeight + 34), bitmap);
            }
        }
        if (!(TextUtils.isEmpty(ticket_print_weibo_qrcode)) && !(ticket_print_weibo_qrcode.equals("null"))) {
            Bitmap bitmap = PTKPrintUtil.createQRCode(ticket_print_weibo_qrcode, 20);
            if (bitmap != null) {
                bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 57), mm2dot(printHight + remarkHeight + 30), null, false, fontSize,
                        "店铺微博二维码");
                bleAdapter.printImage(mm2dot(xPos + 56), mm2dot(printHight + remarkHeight + 34), bitmap);
            }
        }
    }

    private void EprintHead(SalePrintDto salePrintDto) {
        // A full-width rule of 80 mm at the top edge begins the header.
        bleAdapter.Print_HLine(0, mm2dot(0), mm2dot(0), mm2dot(80), thick);

        // The shop name is centred across 80 mm at 18 mm and is skipped when it is empty or the
        // literal "null".
        if (!(TextUtils.isEmpty(salePrintDto.getShopName())) && !(salePrintDto.getShopName().equals("null"))) {
            bleAdapter.DSZPLPrintCenterTextInCell(0, mm2dot(0 + 18), mm2dot(80), null, false, 24, salePrintDto.getShopName());
        }

        // When the flag is 1, the barcode block is skipped and HeadY becomes -mm2dot(11), which
        // the later lines add to their mm offsets before their own mm2dot.
        if (is_ticket_display_order_no == 1) {
            HeadY = -mm2dot(11);
        } else {
            // The order number is drawn as a Code 128 barcode 7 mm high at 22 mm, with its text
            // centred at 30 mm.
            bleAdapter.PrintCode128(mm2dot(xPos + 28), mm2dot(0 + 22), salePrintDto.getOrderNo(), 128, false, 2, mm2dot(7)); // 打印条码
            bleAdapter.DSZPLPrintCenterTextInCell(0, mm2dot(0 + 30), mm2dot(80), null, false, fontSize, salePrintDto.getOrderNo());
        }
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(HeadY + 35), null, false, fontSize, "单号： " + salePrintDto.getOrderNo());
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(HeadY + 39), null, false, fontSize, "交易日： " + salePrintDto.getOutDate());
        if (TextUtils.isEmpty(salePrintDto.getBusinessTypeStr()) || salePrintDto.getBusinessTypeStr().equals("null")) {
            bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 54), mm2dot(HeadY + 35), null, false, fontSize, "    类型： ");
        } else {
            bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 54), mm2dot(HeadY + 35), null, false, fontSize, "    类型： " + salePrintDto.getBusinessTypeStr());
        }

        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 44), mm2dot(HeadY + 39), null, false, fontSize, "营业员： " + salePrintDto.getAssistantName());

        // xPos + 12 is 0, so the rule starts at the left edge and is mm2dot(76) = 608 dots long.
        bleAdapter.Print_HLine(0, mm2dot(xPos + 12), mm2dot(HeadY + 43), mm2dot(76 - (xPos + 12)), thick);
        // The column titles use the same x offsets as the item rows in EPrintSaleList, so each
        // value sits under its title.
        int titleY = 44;
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 14), mm2dot(HeadY + titleY), null, false, fontSize, "产品");
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 43), mm2dot(HeadY + titleY), null, false, fontSize, "牌价");
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 56), mm2dot(HeadY + titleY), null, false, fontSize, "折扣");
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 66), mm2dot(HeadY + titleY), null, false, fontSize, "数量");
        bleAdapter.DSZPLPrintTextLine(mm2dot(xPos + 74), mm2dot(HeadY + titleY), null, false, fontSize, "金额");
        bleAdapter.Print_HLine(0, mm2dot(xPos + 12), mm2dot(HeadY + 47), mm2dot(76 - (xPos + 12)), thick);
    }

    /**
     * thirdpos, forthpos, fivepos and typestart are inch positions along the sheet. print1 sets
     * them, and transferHzDocumentPrint reads them right after, so print1 has to run first on each
     * page.
     */
    double thirdpos = 0;
    /**
     * The largest number of distinct sizes in any one size kind; it decides how many size rows the
     * grid has.
     */
    int typecolmax = 0;
    double forthpos = 0;
    double fivepos = 0;
    double typestart = 0;
    /**
     * Inches subtracted from every x position on the transfer sheet, which shifts the whole grid
     * by the same amount.
     */
    double yPoschange = 0.58;
    int HzfontSize = 24;
    /**
     * The number of size kinds. Each one takes a column, leaving 10 - typesend columns for item
     * rows.
     */
    int typesend = 0;
    int datarow = 0;

    /**
     * Draws one page of the transfer sheet. Item rows are columns that move 0.19 inch left per
     * row, and their fields run down the page. Page p covers rows (10 - n)p up to, but not
     * including, (10 - n)(p + 1), where n is the number of size kinds, and the last page runs to
     * the end of the list. Returns true once the page has been sent.
     */
    private boolean transferHzDocumentPrint(TransferBean bill,
                                            int printCount, int page,
                                            int presentbill, int billNums,
                                            List<TransferHorizontalPrintBean> transferHorizontalPrintList,
                                            List<TransferSizeDataBean> transferSizeDataBeanList) {

        thirdpos = 0;
        typecolmax = 0;
        Map<String, List<String>> sizeMap = new HashMap<>();
        // typecolmax becomes the largest size count of any kind, and sizeMap maps each kind to its
        // distinct sizes. Example: kind A "38@A_39@A_40@A" and kind B "1@B_2@B" give typecolmax 3.
        for (int i = 0; i < transferSizeDataBeanList.size(); i++) {
            if (typecolmax < parseList(transferSizeDataBeanList.get(i).getSizeNoAll()).size()) {
                typecolmax = parseList(transferSizeDataBeanList.get(i).getSizeNoAll()).size();
            }
            sizeMap.put(transferSizeDataBeanList.get(i).getSizeKind(), parseList(transferSizeDataBeanList.get(i).getSizeNoAll()));
        }
        typesend = 0;
        for (int i = 0; i < transferSizeDataBeanList.size(); i++) {
            typesend = typesend + 1;
        }

        // typecolmax and typesend must be set before print1, because print1 sizes the grid and its
        // rules from them.
        intemp = 0;
        print1(bill);
        DSZPLPrintTextLine(mm2dot(1), inch2dot(9), null, false, HzfontSize, "共" + printCount + "页  " +
                "当前第" + (page + 1) + "页");

        // The first size-kind column starts at 2.66 - 0.58 - 0.0787 ≈ 2.0013 inch and moves 0.19
        // inch left for each kind. HashMap key order decides which kind gets which column.
        double typeX = 2.66 - yPoschange - 0.07874015748031496;
        for (String type : sizeMap.keySet()) {
            int temp = 0;
            DSZPLPrintTextLine(inch2dot(typeX), inch2dot(typestart - 0.4 + 0.1), null, false, HzfontSize, type);
            for (int j = 0; j < sizeMap.get(type).size(); j++) {
                temp = temp + 1;
                // Size cells are 0.4 inch apart, and the first one sits at typestart + 0.1.
                DSZPLPrintTextLine(inch2dot(typeX), inch2dot(typestart - 0.4 + 0.1 + 0.4 * temp), null, false, HzfontSize, sizeMap.get(type).get(j));
                // The y of each size cell, in inches, is saved in preferences under kind plus
                // size, for example key "A38". Item rows read it back below to put that size's
                // quantity on the same band.
                PreferenceUtils.setPrefString(context, type + sizeMap.get(type).get(j), (typestart - 0.4 + 0.1 + 0.4 * temp) + "");
            }
            typeX = typeX - 0.19;
        }
        // Example with 2 size kinds: 2.85 - 0.38 - 0.58 - 0.0787 ≈ 1.8113, so the first item row
        // is drawn at 1.6213 inch.
        double textstartX = 2.85 - 0.19 * typesend - yPoschange - 0.07874015748031496;
        if ((printCount - 1) == page) {
            // The last page starts where the full pages end and runs to the end of the list,
            // however many rows remain.
            for (int pdId = (10 - typesend) * page; pdId < transferHorizontalPrintList.size(); pdId++) {
                try {
                    //根据品牌、尺码组打印数据
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(0.35), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getItemCode());
                    // The name is centred in the band between 1.55 inch and thirdpos, using about
                    // 0.059 inch per GB2312 byte. Example: thirdpos 5.6169 and a 4-byte name give
                    // (5.6169 - 2.15 - 0.2362) / 2 + 1.55 ≈ 3.1654 inch.
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19),
                            inch2dot((thirdpos - 2.15 - transferHorizontalPrintList.get(pdId).getItemName().getBytes("GB2312").length * 0.05905511811023623) / 2 + 1.55), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getItemName());
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(thirdpos + 0.1), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getBrandName());
                    if (!TextUtils.isEmpty(transferHorizontalPrintList.get(pdId).getBoxNo()) && !transferHorizontalPrintList.get(pdId).getBoxNo().equals("null")) {
                        DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(forthpos + 0.05), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getBoxNo());
                    }
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(fivepos + 0.1), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getSizeKind());
                    // Turns "38@2_39@1" into 38 → 2 and 39 → 1 for this row.
                    Map<String, String> szMap = parseSizeList(transferHorizontalPrintList.get(pdId).getSizeData());

                    //从右至左放置内容
                    double k = typestart + 0.1;
                    // Each quantity is drawn at the y saved for kind plus size. If that key is
                    // missing, Double.valueOf("") throws NumberFormatException; it is caught
                    // below, and the rest of that row's drawing is skipped.
                    for (String key : szMap.keySet()) {
                        DSZPLPrintTextLine(inch2dot(textstartX - 0.19),
                                inch2dot(Double.valueOf(PreferenceUtils.getPrefString(context, transferHorizontalPrintList.get(pdId).getSizeKind() + key, ""))), null, false, HzfontSize, szMap.get(key) + "");
                    }
                    szMap.clear();
                    // The row total goes in the band between the rules that print1 draws near the
                    // bottom of the page.
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(9.65) - mm2dot(5), null, false, HzfontSize,
                            transferHorizontalPrintList.get(pdId).getSendOutQtyNums() + "");

                    // The next row is drawn 0.19 inch to the left.
                    textstartX = textstartX - 0.19;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {//非最后一页
            // A full page, for example rows 0 to 7 on page 0 when 2 size kinds leave 8 rows per
            // page.
            for (int pdId = (10 - typesend) * page; pdId < (10 - typesend) * (page + 1); pdId++) {
                try {
                    //根据品牌、尺码组打印数据
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(0.35), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getItemCode());
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19),
                            inch2dot((thirdpos - 2.15 - transferHorizontalPrintList.get(pdId).getItemName().getBytes("GB2312").length * 0.05905511811023623) / 2 + 1.55), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getItemName());
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(thirdpos + 0.1), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getBrandName());
                    if (!TextUtils.isEmpty(transferHorizontalPrintList.get(pdId).getBoxNo()) && !transferHorizontalPrintList.get(pdId).getBoxNo().equals("null")) {
                        DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(forthpos + 0.05), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getBoxNo());
                    }
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(fivepos + 0.1), null, false, HzfontSize, transferHorizontalPrintList.get(pdId).getSizeKind());
                    Map<String, String> szMap = parseSizeList(transferHorizontalPrintList.get(pdId).getSizeData());

                    //从右至左放置内容
                    for (String key : szMap.keySet()) {
                        DSZPLPrintTextLine(inch2dot(textstartX - 0.19),
                                inch2dot(Double.valueOf(PreferenceUtils.getPrefString(context, transferHorizontalPrintList.get(pdId).getSizeKind() + key, ""))), null, false, HzfontSize, szMap.get(key) + "");
                    }
                    szMap.clear();
                    DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(9.65) - mm2dot(5), null, false, HzfontSize,
                            transferHorizontalPrintList.get(pdId).getSendOutQtyNums() + "");

                    textstartX = textstartX - 0.19;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // The grand total is drawn only on the last page, one column left of the last item row.
        if (page == printCount - 1) {
            DSZPLPrintTextLine(inch2dot(textstartX - 0.19), inch2dot(0.65), null, false, HzfontSize, "总合计：" + bill.getSendOutQtys());
        }

        // The printing user comes from preferences, and the confirming user is the first
        // MobilePosUser whose shopNo matches the current shop in preferences.
        String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
        String confirmName = null;
        MobilePosUser mobilePosUser = null;
        try {
            mobilePosUser = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder()
                    .where().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mobilePosUser != null && !TextUtils.isEmpty(mobilePosUser.getUserName())) {
            confirmName = mobilePosUser.getUserName();
        }
        // Footer lines share y = 255 mm and step from x = 67 mm down in 5 mm steps, so they print
        // as parallel lines.
        DSZPLPrintTextLine(mm2dot(67), mm2dot(255), null, false, HzfontSize, "制单人：" + bill.getCreateUser());
        DSZPLPrintTextLine(mm2dot(62), mm2dot(255), null, false, HzfontSize, "制单时间：" + DateUtil.date(bill.getCreateTime().longValue()));
        DSZPLPrintTextLine(mm2dot(57), mm2dot(255), null, false, HzfontSize, "打印人：" + assistantName);
        DSZPLPrintTextLine(mm2dot(52), mm2dot(255), null, false, HzfontSize, "打印时间：" +
                DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        if (!TextUtils.isEmpty(confirmName)) {
            DSZPLPrintTextLine(mm2dot(47), mm2dot(255), null, false, HzfontSize, "发货确认人：" + confirmName);
        } else {
            DSZPLPrintTextLine(mm2dot(47), mm2dot(255), null, false, HzfontSize, "发货确认人：");
        }

        if (!TextUtils.isEmpty(bill.getSendOutConfirmDate())) {
            DSZPLPrintTextLine(mm2dot(42), mm2dot(255), null, false, HzfontSize, "发货确认时间：" +
                    bill.getSendOutConfirmDate());
        } else {
            DSZPLPrintTextLine(mm2dot(42), mm2dot(255), null, false, HzfontSize, "发货确认时间：");
        }
        DSZPLPrintTextLine(mm2dot(37), mm2dot(255), null, false, HzfontSize, "收货人：");
        DSZPLPrintTextLine(mm2dot(32), mm2dot(255), null, false, HzfontSize, "收货确认时间：");
        // A null, empty or literal "null" status prints a fixed default status text.
        if (String.valueOf(bill.getStatusName()).equals("null") || TextUtils.isEmpty(bill.getStatusName())) {
            DSZPLPrintTextLine(mm2dot(27), mm2dot(255), null, false, HzfontSize, "状态：已发未收");
        } else {
            DSZPLPrintTextLine(mm2dot(27), mm2dot(255), null, false, HzfontSize, "状态：" + bill.getStatusName());
        }
        if (!String.valueOf(bill.getTransportCompany()).equals("null")) {
            DSZPLPrintTextLine(mm2dot(22), mm2dot(255), null, false, HzfontSize, "货运公司：" + bill.getTransportCompany());
        } else {
            DSZPLPrintTextLine(mm2dot(22), mm2dot(255), null, false, HzfontSize, "货运公司 ：");
        }
        DSZPLPrintTextLine(mm2dot(17), mm2dot(255), null, false, HzfontSize, "大类合计 ：");

        // Addresses longer than 13 characters are split. Example: a 20-character address prints
        // the first 13 after the label and the remaining 7 on the next line, 3 mm further along.
        if (FileUtil.isEmpty(bill.getFromAddress())) {
            DSZPLPrintTextLine(mm2dot(12), mm2dot(255), null, false, HzfontSize, "发方地址 ：");
        } else if (bill.getFromAddress().length() > 13) {
            DSZPLPrintTextLine(mm2dot(12), mm2dot(255), null, false, HzfontSize, "发方地址 ：" + bill.getFromAddress().substring(0, 13));
            DSZPLPrintTextLine(mm2dot(9), mm2dot(255), null, false, HzfontSize, bill.getFromAddress().substring(13, bill.getFromAddress().length()));
        } else {
            DSZPLPrintTextLine(mm2dot(12), mm2dot(255), null, false, HzfontSize, "发方地址 ：" + bill.getFromAddress());
        }

        if (FileUtil.isEmpty(bill.getToAddress())) {
            DSZPLPrintTextLine(mm2dot(6), mm2dot(255), null, false, HzfontSize, "收方地址 ：");
        } else if (bill.getToAddress().length() > 13) {
            DSZPLPrintTextLine(mm2dot(5), mm2dot(255), null, false, HzfontSize, "收方地址 ：" + bill.getToAddress().substring(0, 13));
            DSZPLPrintTextLine(mm2dot(2), mm2dot(255), null, false, HzfontSize, bill.getToAddress().substring(13, bill.getToAddress().length()));
        } else {
            DSZPLPrintTextLine(mm2dot(6), mm2dot(255), null, false, HzfontSize, "收方地址 ：" + bill.getToAddress());
        }

        sizeMap.clear();
        // One StartPrintln per page, so every page comes out as its own printout.
        bleAdapter.StartPrintln();
        return true;
    }

    /**
     * Draws the grid and fixed header fields of a transfer sheet page, and sets thirdpos,
     * forthpos, fivepos and typestart for its caller. It reads typecolmax and typesend, which must
     * already be set.
     */
    private void print1(TransferBean bill) {
        // The page length is mm2dot(325) = 2600 dots, with 2 as the extra argument.
        bleAdapter.SetPageLength(mm2dot(325), 2);
        int lineLen = 246;

        // Eleven vertical rules, for i = 1 to 11, at x = 0.06 + 0.19i inch, each starting 0.15
        // inch down and 246 mm long. For example, i = 1 gives 0.25 inch, which inch2dot turns into
        // 48 dots.
        for (int i = 1; i < 12; i++) {
            if (i == 11 || i == (11 - typesend)) {
                bleAdapter.Print_VLine(inch2dot(0.64 + 0.19 * i - yPoschange), inch2dot(0.15), mm2dot(lineLen), 3);
            } else {
                bleAdapter.Print_VLine(inch2dot(0.64 + 0.19 * i - yPoschange), inch2dot(0.15), mm2dot(lineLen), 3);
            }
        }

        bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(0.15), mm2dot(48), 3);
        bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(1.45), mm2dot(48) - inch2dot(0.2 * (typesend - 1)), 3);
        thirdpos = 0;
        // Example with typecolmax 3: thirdpos = 8.35 - 1.6 - 0.7 - 0.4331 ≈ 5.6169, forthpos ≈
        // 6.5531, fivepos ≈ 7.6531 and typestart ≈ 8.0531, so more sizes move the item fields up
        // the page.
        thirdpos = 8.35 - (typecolmax + 1) * 0.4 - 0.7 - 0.4330708661417323;
        bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(thirdpos), mm2dot(48) - inch2dot(0.2 * (typesend - 1)), 3);
        forthpos = thirdpos + 0.7 + 0.2362204724409449;
        bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(forthpos), mm2dot(48) - inch2dot(0.2 * (typesend - 1)), 3);
        fivepos = forthpos + 1.1;
        bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(fivepos), mm2dot(48), 3);
        typestart = fivepos + 0.4;
        bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(typestart), mm2dot(48), 3);
        // typecolmax - 1 extra rules divide the size rows; with 3 sizes they fall at typestart +
        // 0.4 and typestart + 0.8.
        for (int n = 0; n < typecolmax - 1; n++) {
            bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(typestart + (n + 1) * 0.4), mm2dot(48), 3);
        }
        bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(9.55) - mm2dot(5), mm2dot(48), 3);
        bleAdapter.Print_HLine(0, inch2dot(0.83 - yPoschange), inch2dot(10.05) - mm2dot(6), mm2dot(48), 3);

        // The column titles sit just right of the item rows, at x = 2.18 - 0.19n inch for n size
        // kinds.
        double textstartX = 2.66 - 0.19 * typesend + 0.1 - yPoschange;
        DSZPLPrintTextLine(inch2dot(textstartX), inch2dot(0.65), null, false, HzfontSize, "商品编码");
        DSZPLPrintTextLine(inch2dot(textstartX), inch2dot(2.15 + (thirdpos - 1.45 - 0.4724409448818898) / 2) - mm2dot(10), null, false, HzfontSize, "商品名称");
        DSZPLPrintTextLine(inch2dot(textstartX), inch2dot(thirdpos + 0.3), null, false, HzfontSize, "品牌");
        DSZPLPrintTextLine(inch2dot(textstartX), inch2dot(forthpos + 0.45), null, false, HzfontSize, "箱号");
        DSZPLPrintTextLine(inch2dot(textstartX), inch2dot(9.70) - mm2dot(5), null, false, HzfontSize, "合计");

        DSZPLPrintTextLine(inch2dot(3.23 - yPoschange), inch2dot(3.4) + mm2dot(10), null, false, 28, "转货单[" + bill.getBillNo() + "]");
        // The receiver line is printed only for bill types 1317 and 1319.
        if (bill.getBillType() == 1317) {
            DSZPLPrintTextLine(inch2dot(3.04 - yPoschange) - mm2dot(6), inch2dot(0.2), null, false, HzfontSize, "收货方：" + bill.getShopNo() + bill.getShopName());
        } else if (bill.getBillType() == 1319) {
            DSZPLPrintTextLine(inch2dot(3.04 - yPoschange) - mm2dot(6), inch2dot(0.2), null, false, HzfontSize, "收货方：" + bill.getStoreNo() + " " + bill.getStoreName());
        }
        DSZPLPrintTextLine(inch2dot(3.23 - yPoschange) - mm2dot(6), inch2dot(0.2), null, false, HzfontSize, "发货方：" + bill.getShopNoFrom() + bill.getShopNameFrom());
        // The bill number is drawn as a Code 128 barcode 7 mm high, with true as its fifth
        // argument, unlike the other barcodes here.
        bleAdapter.PrintCode128(inch2dot(3.23 - yPoschange) - inch2dot(0.1), inch2dot(0.2), bill.getBillNo(), 128, true, 2, mm2dot(7));
        DSZPLPrintTextLine(inch2dot(3.23 - yPoschange) - mm2dot(6), inch2dot(4.50), null, false, HzfontSize, "发货日期：" + DateUtil.toDatebyDay(bill.getSendOutDate()));
        DSZPLPrintTextLine(inch2dot(3.04 - yPoschange) - mm2dot(6), inch2dot(4.50), null, false, HzfontSize, "收货日期：");
        if (!String.valueOf(bill.getOrderUnitNameFrom()).equals("null") && !TextUtils.isEmpty(bill.getOrderUnitNameFrom())) {
            DSZPLPrintTextLine(inch2dot(3.23 - yPoschange) - mm2dot(6), inch2dot(6.2), null, false, HzfontSize, "发方订货单位：" + bill.getOrderUnitNameFrom());
        } else {
            DSZPLPrintTextLine(inch2dot(3.23 - yPoschange) - mm2dot(6), inch2dot(6.2), null, false, HzfontSize, "发方订货单位:");
        }
        if (!String.valueOf(bill.getOrderUnitName()).equals("null") && !TextUtils.isEmpty(bill.getOrderUnitName())) {
            DSZPLPrintTextLine(inch2dot(3.04 - yPoschange) - mm2dot(6), inch2dot(6.2), null, false, HzfontSize, "收方订货单位：" + bill.getOrderUnitName());
        } else {
            DSZPLPrintTextLine(inch2dot(3.04 - yPoschange) - mm2dot(6), inch2dot(6.2), null, false, HzfontSize, "收方订货单位：");
        }
        // The QR code encodes only the bill number.
        bleAdapter.PrintlnQRcode(inch2dot(3.04 - yPoschange) - mm2dot(6), inch2dot(9.5) - mm2dot(8), bill.getBillNo(), 0, 5, 0);
        if (!String.valueOf(bill.getSendOutRemark()).equals("null") && !TextUtils.isEmpty(bill.getSendOutRemark())) {
            DSZPLPrintTextLine(mm2dot(1), inch2dot(0.2), null, false, HzfontSize, "备注：" + bill.getSendOutRemark());
        } else {
            DSZPLPrintTextLine(mm2dot(1), inch2dot(0.2), null, false, HzfontSize, "备注：");
        }
    }

    /**
     * 解析 尺码数据，去重后返回尺码列表
     * <p/>
     * 58@50_59@100
     *
     * @param s 尺码数据
     * @return 尺码列表
     */
    private List<String> parseList(String s) {
        // Example: "58@50_59@100_58@20" gives ["58", "59"], the part before each "@" in first-seen
        // order with repeats dropped. A piece without "@" is kept whole, and an empty string gives
        // [""].
        String[] ss = s.split("_");
        List<String> sizeList = new ArrayList<>();
        for (int i = 0; i < ss.length; i++) {
            sizeList.add(ss[i].split("@")[0]);
        }
        List<String> l = new ArrayList<>();//新集合
        for (String i : sizeList) {
            // Collections.frequency scans the whole result list for each element, so the cost
            // grows with the square of the number of sizes.
            if (Collections.frequency(l, i) < 1) {//当集合的内容个数小于一
                l.add(i);//添加元素
            }
        }
        return l;
    }

    /**
     * 解析 尺码数据
     * <p/>
     * 58@50_59@100
     *
     * @param s 尺码数据
     * @return 尺码到数量的映射
     */
    private Map<String, String> parseSizeList(String s) {
        // Example: "58@50_59@100" gives 58 → 50 and 59 → 100. A repeated size keeps the last
        // quantity, and a piece without "@" throws ArrayIndexOutOfBoundsException.
        String[] ss = s.split("_");
        Map<String, String> sizeMap = new HashMap<>();
        for (int i = 0; i < ss.length; i++) {
            sizeMap.put(ss[i].split("@")[0], ss[i].split("@")[1]);
        }
        return sizeMap;
    }

    /**
     * Uses 8 dots per millimetre, so 10 mm is 80 dots.
     */
    private int mm2dot(int mm) {
        return mm * 8;
    }

    /**
     * Truncates to whole millimetres before multiplying. Example: 0.35 inch is 8.89 mm, which
     * becomes 8 and then 64 dots, and 9.55 inch becomes 242 mm and 1936 dots.
     */
    private int inch2dot(double inch) {
        return mm2dot((int) (inch * 25.4));
    }

    private void PrintCenterTextInCell(int y, int cellwidth, int height, String text) {
        double textlength = 1;
        try {
            // The width estimate is GB2312 bytes × 1.5 / 25.4; a 4-byte text gives about 0.236. An
            // encoding failure leaves it at 1.
            textlength = text.getBytes("GB2312").length * 1.5 / 25.4; // 字符宽度换算
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        int cellwidthdot = cellwidth;
        int x = (cellwidthdot - (int) textlength) / 2;
        // The text is drawn at x = mm2dot(1) and y = mm2dot(y), with height used as the font size.
        bleAdapter.DSZPLPrintTextLine(mm2dot(1), mm2dot(y), null, false, height, text);
    }

    /**
     * Text counts as zero when it starts with "0" and every character after the first "." is the
     * byte 48, the digit zero. "0" and "0.00" give true, "0.50" gives false, and "10.00" or
     * "-0.00" give false because they do not start with "0". Each fractional byte is also written
     * to standard output.
     */
    private boolean isZero(String str) {
        boolean flag = false;
        if (str.startsWith("0")) {
            if (str.contains(".")) {
                String[] str2 = str.split("\\.");
                if (str2[1] != null) {
                    byte[] arr = str2[1].getBytes();
                    for (byte b : arr) {
                        System.out.println("b " + b);
                        if (b != 48) {
                            return flag;
                        }
                    }
                }
            }
            flag = true;
        }
        return flag;

    }

    /**
     * Gives settle price as a percentage of tag price. Equal prices give "100%", and a settle
     * price above the tag price gives "0". The caller keeps zero tag prices away from this method.
     */
    private String price2discount(BigDecimal bd1, BigDecimal bd2) {
        String result;
        BigDecimal subtract = bd1.subtract(bd2);
        if (isZero(subtract.toString())) {
            result = "100%";
        } else if (bd1.compareTo(bd2) == -1) {
            result = "0";
        } else {
            // The ratio is kept to 8 decimal places with HALF_UP rounding before scaling to a
            // percentage.
            BigDecimal divide = bd2.divide(bd1, 8, RoundingMode.HALF_UP);
            System.out.println("bd= " + divide);
            // Example: 200 and 150 give 75.0; the fraction "0" counts as zero, so the result is
            // "75%". 300 and 100 give 33.333333, cut to "33.33%". 200 and 199 give 99.5, whose
            // one-digit fraction returns "99.5%".
            String discount = "" + new BigDecimal(100).multiply(divide).doubleValue();
            String[] s = discount.split("\\.");
            if (isZero("0." + s[1])) {
                result = s[0] + "%";
            } else if (s[1].length() >= 2) {
                String substring = s[1].substring(0, 2);
                result = s[0] + "." + substring + "%";
            } else {
                result = discount + "%";
            }
        }
        return result;
    }

    /**
     * Estimates printed width in dots from character classes. Example: "AB12" has 2 digits and 2
     * letters, each group adding round(2.5 + 0.5) = 3, so num is 6 and the result is round(6 ×
     * 7.87) = 47.
     */
    private int countTextLength(String text) {
        int num = 0, unicodenum = 0, shunum = 0, zimunum = 0;
        for (int i = 0; i < text.length(); i++) {
            char temp = text.charAt(i);
            if (temp >= '0' && temp <= '9') {
                shunum++;
            } else if ((temp >= 'a' && temp <= 'z') || (temp >= 'A' && temp <= 'Z')) {
                zimunum++;
            } else {
                unicodenum++;
            }
        }
        if (shunum > 0) {
            num = num + (int) Math.round(shunum * 1.25 + (shunum - 1) * 0.5);
        }
        if (zimunum > 0) {
            num = num + (int) Math.round(zimunum * 1.25 + (zimunum - 1) * 0.5);
        }

        if (unicodenum > 0) {
            // unicodenum / 3 is integer division, so 4 other characters give round(12 + 0.5) = 13.
            // Spaces fall into this group and are also counted again below.
            num = num + (int) Math.round(unicodenum * 3 + unicodenum / 3 * 0.5);
        }
        int spaceNum = countSpaceNum(text);
        if (spaceNum > 0) {
            num = num + spaceNum * 2;
        }
        return (int) Math.round(num * 7.87);
    }

    /**
     * index is incremented before the first test, so scanning starts at index 1 and a space at
     * index 0 is not counted.
     */
    private int countSpaceNum(String str) {
        int count = 0;
        int length = str.length();
        int index = 0;
        while (++index < length) {
            if (str.charAt(index) == ' ') {
                count++;
            }

        }
        return count;

    }

    private void DSZPLPrintTextLine(int x, int y, Typeface typeface, boolean bold, int fontSize, String text) {
        // Only x, y, font size and text are passed on; typeface is always null, bold is always
        // false, and 3 is added as the last argument.
        bleAdapter.DSZPLPrintTextLine(x, y, null, false, fontSize, text, 3);
    }


    /**
     * 该类的静态hander，用来提示蓝牙连接状态. Bound to the main looper, as the class may first load
     * on a worker thread (SetPrintIpActivity's printer test) whose looper then quits.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. It toasts with the static context, so the most recently built
        // instance's context is the one used.
        @Override
        public void handleMessage(Message msg) {
            // The bundle is read for every message, so the arg1 = 1 and arg1 = 2 messages, which
            // carry no bundle, log a null name.
            Logger.d(TAG, "蓝牙名称：" + msg.getData().getString("bluetoothName"));
            // arg1 = 1 means no adapter, 2 means a failed connect, and 3 means connected. Only 1
            // and 2 show a toast; 3 is only logged.
            if (msg.arg1 == 1) {
                Toast.makeText(context, "本机不支持蓝牙", Toast.LENGTH_LONG).show();//本机不支持蓝牙
            } else if (msg.arg1 == 2) {
                Toast.makeText(context, context.getString(R.string.BluetoothConnectionFail), Toast.LENGTH_LONG).show();
                Logger.d(TAG, "蓝牙连接失败：" + msg);//蓝牙连接失败
            } else if (msg.arg1 == 3) {
                Logger.d(TAG, "蓝牙连接成功： " + msg.toString());//蓝牙已连接
            }
        }
    };
}
