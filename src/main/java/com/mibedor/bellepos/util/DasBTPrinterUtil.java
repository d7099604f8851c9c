/*
 * Drives a Bluetooth printer through SmartPrint to print TransferBean labels, return labels, box
 * labels, sale receipts, multi-page horizontal transfer and return documents, supply-goods lists
 * and storage tags. Every public entry point only stores its inputs and a position code in fields
 * and then calls printDas. printDas creates SmartPrint, turns Bluetooth on and links to the bonded
 * device whose name matches the saved printer name, copying this object as the job. When mHandler
 * gets arg1 3 from the link, handlePrintTagShunt on that copy picks the layout by the position
 * code, draws it with positions mostly given in millimetres and converted by mm2inch, shows
 * progress toasts and closes Bluetooth. Layouts hand state to each other through fields:
 * transferHzDocumentPrint sets size counts that print1 reads, print1 sets row positions that
 * transferHzDocumentPrint reads back, and EPrintSaleList hands its row end to EprintTail through
 * tailPos.
 */
package com.mibedor.bellepos.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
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
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;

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
 * Holds one print job at a time in its fields: an entry point overwrites the inputs for its layout
 * and tagPosition, and the layout runs later from a copy made when the Bluetooth link is
 * requested. Cloneable is implemented because connectBTPrinter calls clone() to make that copy,
 * and Object.clone throws CloneNotSupportedException for classes that do not implement it.
 */
public class DasBTPrinterUtil extends PrinterCode implements PrinterInter, Cloneable {

    private static final String TAG = "DasBTPrinterUtil";
    /**
     * Created on the first printDas call and reused afterwards; it is null until then, which is
     * why disConnBTPrinter checks it. Every drawing method below writes through it, so none of
     * them may run before printDas.
     */
    private SmartPrint mSmartPrint;
    /**
     * Inputs of the pending job. Each entry point sets only the fields its layout reads and leaves
     * the rest as the previous job left them; tagPosition chooses which of them
     * handlePrintTagShunt reads.
     */
    private List<TransferBean> myList;
    private TransferBean transferBean;
    private int tagPosition;
    /**
     * Box rows keyed by bill number. barcodeBoxPrint prints one label per String[] in the list for
     * a bill: element 0 is printed as a Code 128 barcode and as text, and element 1 is shown after
     * the box counter.
     */
    private HashMap<String, List<String[]>> BoxMap;
    /**
     * Keyed by bill number for both transfer and return labels; a bill without an entry still gets
     * a label, with the two location captions left empty.
     */
    private HashMap<String, TmsLocation> TmsMap;
    /**
     * Raw Dao so the same instance can run the raw SQL of the horizontal layouts, the first-detail
     * lookup and the box count in ToQRCodeString.
     */
    private Dao transferDetailDtlDao;
    private SalePrintDto salePrintDto;
    private List<SalesDtlBean> orderDtlList;
    private List<OrderPayWayBean> orderPayWayList;
    private List<CustomerCards> customerCardsList;
    private List<BillReturnListBean> myReturnListBeans;
    /**
     * Both are fetched lazily from DbManager the first time a horizontal transfer needs an
     * address, and are reused afterwards.
     */
    private Dao<Shop, String> shopDao;
    private Dao<Store, String> storeDao;
    /**
     * Number of copies printed for a sale receipt, read once in initData with a default of 1; a
     * stored 0 makes the sale branch print nothing.
     */
    private int num_sale_ticket_pda;
    private final static String DEVICE_NAME = "DP-230L";
    /**
     * Fetched lazily in the batch supply-goods branch to load each order's details by
     * supplyGoodsNo.
     */
    protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;
    private Dao billDeliveryReturnDtlDao;// 退货单明细
    private List<SupplyGoodsDto> supplyGoodsList;
    private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
    private SupplyGoodsDto supplyGoods;
    private DasBTPrinterUtil job;// 连接时的打印任务副本
    /**
     * Builds the DAO and reads every preference-backed setting once, so settings changed later are
     * not seen by this instance. printDas later casts the context to Activity, so it must be one
     * for printing to start.
     */
    public DasBTPrinterUtil(Context context) {
        this.context = context;
        transferDetailDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
        initData();
    }

    /**
     * Calls DSOpenBT only when DSIsLinkedBT returns 0; for any other value it only logs and does
     * nothing else.
     */
    private void openDasBT() {
        if (mSmartPrint.DSIsLinkedBT() != 0) {
            Logger.d(TAG, "蓝牙已经开启");
        } else {
            mSmartPrint.DSOpenBT(context);
            Logger.d(TAG, "开启蓝牙");
        }
    }

    /**
     * Receipt switches loaded by initData and read by EPrintSaleList, EprintHead and EprintTail.
     * The code compares them only with 0 or 1, so any other stored value behaves like the branch
     * that is not tested.
     */
    private int is_ticket_display_shop_address, is_show_vip_info_baroque, is_ticket_display_vip_info, ticket_display_styleno_itemcode, is_ticket_display_order_no;
    private String print_ticket_remark, ticket_print_weixin_qrcode, ticket_print_weibo_qrcode, organTypeNo;

    /**
     * Reads the receipt settings together with the remark and QR strings; the receipt code treats
     * both an empty string and the literal text null as absent.
     */
    private void initData() {
        is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_address", 0);//小票是否展示门店地址（0：展示）
        print_ticket_remark = PreferenceUtils.getPrefString(context, "print_ticket_remark", "");//销售打印小票备注信息
        ticket_print_weixin_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weixin_qrcode", "");//销售打印小票微信二维码
        ticket_print_weibo_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weibo_qrcode", "");//销售打印小票微博二维码
        is_show_vip_info_baroque = PreferenceUtils.getPrefInt(context, "is_show_vip_info_baroque", 0);//小票是否展示多品牌会员积分（1：展示）
        is_ticket_display_vip_info = PreferenceUtils.getPrefInt(context, "is_ticket_display_vip_info", 0);// 小票是否展示会员信息（1：展示）
        ticket_display_styleno_itemcode = PreferenceUtils.getPrefInt(context, "ticket_display_styleno_itemcode", 0);//销售订单小票商品展示(0：有款号时展示款号，否则展示货号）
        num_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "num_sale_ticket_pda", 1);// 销售打印小票次数
        organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");// 机构类型
        billDeliveryReturnDtlDao = DbManager.getInstance(context).getDao(BillDeliveryReturnDtl.class);
    }

    /**
     * Starts a link only when DSGetState returns 0 or 4. For any other state it shows the
     * BluetoothDeviceConnectionIng toast and returns, so the request that led here is not printed.
     * With no bonded devices, or none whose name matches, it only shows a toast.
     */
    private void connectBTPrinter() {
            if(mSmartPrint.DSGetState() == 0 || mSmartPrint.DSGetState() == 4) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if(pairedDevices.size()>0)
                {
                    String selectPrinterName = PreferenceUtils.getPrefString(context,"printBluetoothDeviceName","");
                    boolean isConnectPrinter = false;
                    for(BluetoothDevice device : pairedDevices)
                    {
                        // Compares the first six characters of the bonded device name with the
                        // saved printer name, ignoring case; e.g. a saved abcdefXY matches a
                        // device named ABCDEF-01. String.regionMatches returns false when either
                        // string is shorter than six characters, so a saved name under six
                        // characters, including the empty default, never matches.
                        if(device.getName().regionMatches(true,0,selectPrinterName,0,6))
                        {
                            // The handler prints from a copy of this job taken now, as a request
                            // made while the link is pending sets the fields before it is refused.
                            // job is cleared first so the copy keeps no earlier job.
                            job = null;
                            try {
                                job = (DasBTPrinterUtil) clone();
                            } catch (CloneNotSupportedException e) {
                                throw new AssertionError(e);
                            }
                            // Only the first matching device is linked, because of the break. The
                            // result arrives later as a message on mHandler, not as a return
                            // value.
                            mSmartPrint.DSLinkBT(device.getAddress());
                            isConnectPrinter = true;
                            break;
                        }
                    }
                    if(!isConnectPrinter) {
                        ToastUtil.toasts(context,context.getString(R.string.PDANotConnectionPrinter));
                    }
                }
                else{
                    Logger.d(TAG, "PDA没有和蓝牙打印机配对,请检查蓝牙连接情况并重试");
                    ToastUtil.toasts(context,context.getString(R.string.CheckBluetoothConnection));
                }
            }
            else{
                ToastUtil.toasts(context,context.getString(R.string.BluetoothDeviceConnectionIng));
            }
    }

    /**
     * Shared by every print request: it creates SmartPrint with this object's handler, turns
     * Bluetooth on if needed and requests the link. It does not print; the layout runs from
     * mHandler once the link reports arg1 3.
     */
    private void printDas() {
        // The cast needs the constructor's context to be an Activity; any other Context throws
        // ClassCastException here.
        if (mSmartPrint == null)
            mSmartPrint = new SmartPrint((Activity) context, mHandler, 1);
        openDasBT();
        connectBTPrinter();
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 is read; the message's what and obj are ignored, and values other than 0,
            // 2, 3 and 4 do nothing.
            switch (msg.arg1) {

                // Printing starts only here. Every entry point just stores its data and
                // tagPosition and calls printDas, and the layout is sent only when the connection
                // reports arg1 3. The fields are read then from the copy connectBTPrinter took
                // when it started the link.
                case 3:
                    ToastUtil.toasts(context, context.getString(R.string.ConnectionSuccess));
                    job.handlePrintTagShunt();
                    break;
                // These branches only report progress or the loss of the link and touch no job
                // state, so a request whose link fails is dropped and must be made again.
                case 4:
                    ToastUtil.toasts(context, context.getString(R.string.AgainConnection));
                    break;
                case 2:
                    ToastUtil.toasts(context,context.getString(R.string.ConnectionIng));
                    break;

                case 0:
                    Logger.d(TAG,"连接已断开，请尝试重新连接");
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isNotifyPrint = false;
    /**
     * This method dispatches on the tagPosition stored by the entry point that started the link.
     * Each branch reads only the fields that entry point set, such as myList, transferBean,
     * myReturnListBeans or supplyGoodsList. Calling it with data from another entry point prints stale or null fields.
     */
    private void handlePrintTagShunt() {
        // Lists are printed element by element. After each element the toast says either still
        // sending or complete, depending on whether it was the last one; an empty list prints
        // nothing and shows no toast.
        if (tagPosition == 1) {
            for (int i = 0; i < myList.size(); i++) {
                barcodePrint(myList.get(i));
                if (i == myList.size() - 1)
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                else
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
            }
        } else if (tagPosition == 100004) {
            for (int i = 0; i < myList.size(); i++) {
                barcodeBoxPrint(myList.get(i));
                if (i == myList.size() - 1)
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                else
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
            }
        } else if (tagPosition == 100001) {
            for (int i = 0; i < myList.size(); i++) {
                barcodeTMSPrint(myList.get(i));
                if (i == myList.size() - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                } else  {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                }
            }
        } else if (tagPosition == 0) {
            barcodePrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
        } else if (tagPosition == 100002) {
            barcodeTMSPrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
        } else if (tagPosition == 100005) {
            barcodeBoxPrint(transferBean);
            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
        } else if (tagPosition == 6) {
            // The same receipt is sent num_sale_ticket_pda times, and the toast depends only on
            // the copy index, not on the boolean EPrintSaleList returns.
            for (int i = 0; i < num_sale_ticket_pda; i++) {
                EPrintSaleList(salePrintDto, orderDtlList, orderPayWayList, customerCardsList);
                if (i == num_sale_ticket_pda - 1) {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                }
            }
        } else if (tagPosition == 8 || tagPosition == 2) {//横向打印
            try {
                // Groups the bill's detail rows by item, box and size kind. Columns 0 to 8 are
                // read by position below: item number, code, name, brand, box, size kind, one size
                // number, the summed sendOutQty, and a group_concat of size@qty pairs joined by
                // underscores, which parseSizeList later splits. For example, sizes 36 and 37 with
                // quantities 2 and 1 give 36@2_37@1.
                String billDtlBySql = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')" +
                        "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
                // One row per size kind, with every size of that kind as size@kind joined by
                // underscores; parseList keeps only the part before each @ and drops repeats,
                // which gives the size header for that kind.
                String sizeKindBydtl = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";
                GenericRawResults<String[]> result = transferDetailDtlDao.queryRaw(billDtlBySql, transferBean.getBillNo());
                GenericRawResults<String[]> result1 = transferDetailDtlDao.queryRaw(sizeKindBydtl, transferBean.getBillNo());

                List<String[]> rDelReturnResults = result.getResults();
                // getResults reads all rows into memory, so the raw result can be closed before
                // the rows are used.
                result.close();
                List<TransferHorizontalPrintBean> transferHorizontalPrintBeans = new ArrayList<>();
                List<String> sizeKinds = new ArrayList<>();
                for (String[] obj1 : rDelReturnResults) {
                    TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
                    if (obj1 != null) {
                        int k = 0;
                        // The k indexes step through columns 0 to 8 in the select order, so a
                        // change to the SELECT column order needs the same change to this mapping.
                        int k1 = k++;
                        transferHorizontalPrintBean.setItemNo(obj1[k1]);
                        int k2 = k1 + 1;
                        transferHorizontalPrintBean.setItemCode(obj1[k2]);
                        int k3 = k2 + 1;
                        transferHorizontalPrintBean.setItemName(obj1[k3]);
                        int k4 = k3 + 1;
                        transferHorizontalPrintBean.setBrandName(obj1[k4]);
                        int k5 = k4 + 1;
                        transferHorizontalPrintBean.setBoxNo(obj1[k5]);
                        int k6 = k5 + 1;
                        transferHorizontalPrintBean.setSizeKind(obj1[k6]);
                        int k7 = k6 + 1;
                        transferHorizontalPrintBean.setSizeNo(obj1[k7]);
                        int k8 = k7 + 1;
                        transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(obj1[k8]));
                        int k9 = k8 + 1;
                        transferHorizontalPrintBean.setSizeData(obj1[k9]);
                        transferHorizontalPrintBeans.add(transferHorizontalPrintBean);
                    }
                }
                List<TransferSizeDataBean> transferSizeDataBeans = new ArrayList<>();
                for (String[] obj1 : result1.getResults()) {
                    TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
                    if (obj1 != null) {
                        int k = 0;
                        int k1 = k++;
                        transferSizeDataBean.setSizeKind(obj1[k1]);
                        int k2 = k1 + 1;
                        transferSizeDataBean.setSizeNoAll(obj1[k2]);
                        transferSizeDataBeans.add(transferSizeDataBean);
                    }
                }
                if (shopDao == null) {
                    shopDao = DbManager.getInstance(context).getDao(Shop.class);
                }
                // Only the address column is selected, so the returned Shop carries nothing else.
                // The address is written into the shared TransferBean, where print1 reads it for
                // the sender address line.
                Shop shopfrom = shopDao.queryBuilder().selectColumns("address").where().eq("shopNo", transferBean.getShopNoFrom()).queryForFirst();
                if (shopfrom != null) {
                    transferBean.setFromAddress(shopfrom.getAddress());
                }
                // Bill types 1317 and 1320 look up the receiver in Shop by shopNo; every other
                // type looks it up in Store by storeNo. A missing row leaves the bean's toAddress
                // as it was.
                if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                    Shop shopto = shopDao.queryBuilder().selectColumns("address").where().eq("shopNo", transferBean.getShopNo()).queryForFirst();
                    if (shopto != null) {
                        transferBean.setToAddress(shopto.getAddress());
                    }
                } else {
                    if (storeDao == null) {
                        storeDao = DbManager.getInstance(context).getDao(Store.class);
                    }
                    Store storeto = storeDao.queryBuilder().selectColumns("address").where().eq("storeNo", transferBean.getStoreNo()).queryForFirst();
                    if (storeto != null) {
                        transferBean.setToAddress(storeto.getAddress());
                    }
                }
                //计算需要打印的页数，每页最多打印（10 - 尺码种类数）条明细
                int j;
                // Each page holds 10 minus the number of size kinds rows, and one extra slot is
                // counted for the total line, giving ceil((rows + 1) / perPage). With 3 size kinds
                // perPage is 7: 13 rows give 14 / 7 = 2 pages exactly, while 14 rows give 15 / 7 =
                // 2 remainder 1, so 3 pages. That third page has no rows, only the total that
                // transferHzDocumentPrint draws on the last page.
                int f = (transferHorizontalPrintBeans.size() + 1) % (10 - transferSizeDataBeans.size());
                int k = (transferHorizontalPrintBeans.size() + 1) / (10 - transferSizeDataBeans.size());
                if (f == 0) {
                    j = k;
                } else {
                    j = k + 1;
                }
                for (int i = 0; i < j; i++) {
                    // Single-bill printing passes bill index 0 of 1; isSuccess is the boolean of
                    // the page's closing print call.
                    boolean isSuccess = transferHzDocumentPrint(transferBean, j, i, 0, 1, transferHorizontalPrintBeans, transferSizeDataBeans);
                    if (isSuccess) {
                        if (i == j - 1) {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                        } else {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                        }
                    } else {
                        ToastUtil.toastsInThread(context, "打印数据发送失败", mHandler);
                    }
                }
                sizeKinds.clear();
                rDelReturnResults.clear();
                transferHorizontalPrintBeans.clear();
                transferSizeDataBeans.clear();
            } catch (SQLException e) {
                e.printStackTrace();
                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
            }
        } else if (tagPosition == 9 || tagPosition == 3) {//批量横向打印
            // Each bill in myList goes through the same steps as the single-bill case.
            // transferBean is overwritten with the current bill so the address lookups and
            // transferHzDocumentPrint see it, and after the loop it holds the last bill.
            for (int i = 0; i < myList.size(); i++) {
                try {
                    transferBean = myList.get(i);
                    String billDtlBySql = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')" +
                            "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
                    String sizeKindBydtl = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";
                    GenericRawResults<String[]> result = transferDetailDtlDao.queryRaw(billDtlBySql, myList.get(i).getBillNo());
                    GenericRawResults<String[]> result1 = transferDetailDtlDao.queryRaw(sizeKindBydtl, myList.get(i).getBillNo());
                    List<String[]> rDelReturnResults = result.getResults();
                    result.close();
                    List<TransferHorizontalPrintBean> transferHorizontalPrintBeans = new ArrayList<>();
                    List<String> sizeKinds = new ArrayList<>();
                    for (String[] obj1 : rDelReturnResults) {
                        TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
                        if (obj1 != null) {
                            int k = 0;
                            int k1 = k++;
                            transferHorizontalPrintBean.setItemNo(obj1[k1]);
                            int k2 = k1 + 1;
                            transferHorizontalPrintBean.setItemCode(obj1[k2]);
                            int k3 = k2 + 1;
                            transferHorizontalPrintBean.setItemName(obj1[k3]);
                            int k4 = k3 + 1;
                            transferHorizontalPrintBean.setBrandName(obj1[k4]);
                            int k5 = k4 + 1;
                            transferHorizontalPrintBean.setBoxNo(obj1[k5]);
                            int k6 = k5 + 1;
                            transferHorizontalPrintBean.setSizeKind(obj1[k6]);
                            int k7 = k6 + 1;
                            transferHorizontalPrintBean.setSizeNo(obj1[k7]);
                            int k8 = k7 + 1;
                            transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(obj1[k8]));
                            int k9 = k8 + 1;
                            transferHorizontalPrintBean.setSizeData(obj1[k9]);
                            transferHorizontalPrintBeans.add(transferHorizontalPrintBean);
                        }
                    }
                    List<TransferSizeDataBean> transferSizeDataBeans = new ArrayList<>();
                    for (String[] obj1 : result1.getResults()) {
                        TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
                        if (obj1 != null) {
                            int k = 0;
                            int k1 = k++;
                            transferSizeDataBean.setSizeKind(obj1[k1]);
                            int k2 = k1 + 1;
                            transferSizeDataBean.setSizeNoAll(obj1[k2]);
                            transferSizeDataBeans.add(transferSizeDataBean);
                        }
                    }
                    if (shopDao == null) {
                        shopDao = DbManager.getInstance(context).getDao(Shop.class);
                    }
                    Shop shopfrom = shopDao.queryBuilder().selectColumns("address").where().eq("shopNo", transferBean.getShopNoFrom()).queryForFirst();
                    if (shopfrom != null) {
                        transferBean.setFromAddress(shopfrom.getAddress());
                    }

                    if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                        Shop shopto = shopDao.queryBuilder().selectColumns("address").where().eq("shopNo", transferBean.getShopNo()).queryForFirst();
                        if (shopto != null) {
                            transferBean.setToAddress(shopto.getAddress());
                        }
                    } else {
                        if (storeDao == null) {
                            storeDao = DbManager.getInstance(context).getDao(Store.class);
                        }
                        Store storeto = storeDao.queryBuilder().selectColumns("address").where().eq("storeNo", transferBean.getStoreNo()).queryForFirst();
                        if (storeto != null) {
                            transferBean.setToAddress(storeto.getAddress());
                        }
                    }

                    //计算需要打印的页数，每页最多打印（10 - 尺码种类数）条明细
                    int j;
                    int f = (transferHorizontalPrintBeans.size() + 1) % (10 - transferSizeDataBeans.size());
                    int k = (transferHorizontalPrintBeans.size() + 1) / (10 - transferSizeDataBeans.size());
                    if (f == 0) {
                        j = k;
                    } else {
                        j = k + 1;
                    }
                    // The complete toast appears only for the last page of the last bill; every
                    // other successful page shows the in-progress toast.
                    for (int n = 0; n < j; n++) {
                        boolean isSuccess = transferHzDocumentPrint(transferBean, j, n, i, myList.size(), transferHorizontalPrintBeans, transferSizeDataBeans);
                        if (isSuccess) {
                            if (i == myList.size() - 1 && n == j - 1) {
                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                            } else {
                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                            }
                        } else {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                        }
                    }
                    sizeKinds.clear();
                    rDelReturnResults.clear();
                    transferHorizontalPrintBeans.clear();
                    transferSizeDataBeans.clear();
                } catch (SQLException e) {
                    e.printStackTrace();
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                }
            }
        } else if (tagPosition == 13) {// 退货单明细打印
            try {
                for (int i = 0; i < myReturnListBeans.size(); i++) {
                    // Details of each return bill are loaded sorted by itemCode ascending, so rows
                    // are split into pages in that order.
                    List<BillDeliveryReturnDtl> billDeliveryReturnDtls = billDeliveryReturnDtlDao.queryBuilder().orderBy("itemCode", true)
                            .where().eq("billNo", myReturnListBeans.get(i).getBillNo()).query();
                    int j;
                    // Page count is ceil(rows / 9). For example, 18 rows give 18 / 9,
                    // which is 2 pages. printReturnDetail puts 9 rows on each earlier page and
                    // every remaining row on the last page. An empty list still gives one page,
                    // with no total, because the total is drawn only beside the final row.
                    int k = billDeliveryReturnDtls.size() / 9;
                    if (billDeliveryReturnDtls.size() % 9 == 0 && k > 0) {
                        j = k;
                    } else {
                        j = k + 1;
                    }
                    for (int m = 0; m < j; m++) {
                        boolean isSuccess = printReturnDetail(myReturnListBeans.get(i), billDeliveryReturnDtls, j, m, i, myReturnListBeans.size());
                        if (isSuccess) {
                            if (i == myReturnListBeans.size() - 1 && m == j - 1) {
                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                            } else {
                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                            }
                        } else {
                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (tagPosition == 100009) {
            // Each return bill gets one label. barcodeReturnTMSPrint returns false when its QR
            // text cannot be built or the closing print call fails, and the loop continues with
            // the next bill either way.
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
        } else if (tagPosition == 100007) {
            // Prints the order and detail list passed by SupplyGoodsPrint as page set 0 of 1; the
            // details are not reloaded from the database here.
            if (barcodePrintSupplyGoods(supplyGoods,supplyGoodsDetailDtos,0,1)) {
                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
            } else {
                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
            }
        } else if (tagPosition == 100008) {
            if (supplyGoodsDetailDtoHelp == null){
                supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
            }
            // supplyGoods and supplyGoodsDetailDtos are overwritten per order, so after the loop
            // they hold the last order. A failed detail query shows a toast and stops the
            // remaining orders through the break.
            for (int i = 0; i < supplyGoodsList.size(); i++) {
                supplyGoods = supplyGoodsList.get(i);
                try {
                    supplyGoodsDetailDtos = supplyGoodsDetailDtoHelp.queryBuilder().where().eq("supplyGoodsNo", supplyGoods.getSupplyGoodsNo()).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                    ToastUtil.toasts(context,"获取补货单商品明细失败！");
                    break;
                }
                if (barcodePrintSupplyGoods(supplyGoods, supplyGoodsDetailDtos,i,supplyGoodsList.size())) {
                    if (i == supplyGoodsList.size() - 1) {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                    } else {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                    }
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                }
            }
        } else if (tagPosition == 100010) {
            // Each OutFactoryLableBean is printed by printReturnLabel with its index and the list
            // size, and the toast follows each label's result.
            for (int i = 0; i < mOutFactoryLableBeanList.size(); i++) {
                boolean isSuccess = printReturnLabel(mOutFactoryLableBeanList.get(i),i,mOutFactoryLableBeanList.size());
                if (isSuccess) {
                    if (i == mOutFactoryLableBeanList.size() - 1) {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                    } else {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                    }
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                }
            }
        } else if (tagPosition == 100006) {
            // For each item, getPrintNum copies are sent, and isSuccess keeps only the last copy's
            // result. With a print count of 0 no copy is sent and isSuccess keeps the previous
            // item's value, or false for the first item.
            boolean isSuccess = false;
            for (int j = 0; j < locationBean.getItems().size(); j++) {
                for (int i = 0; i < locationBean.getPrintNum(); i++) {
                     isSuccess = storageBarcodePrintGood(locationBean, j, locationBean.getItems().size(), i);
                }
                if (isSuccess) {
                    if (j == locationBean.getItems().size() - 1) {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
                    } else {
                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), mHandler);
                    }
                } else {
                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), mHandler);
                }
            }
        }
        // Runs after every branch, including a tagPosition that matches none, so each job closes
        // Bluetooth and the next request links again from printDas.
        mSmartPrint.DSCloseBT();
    }

    /**
     * Draws one TransferBean label with a ruled frame, sender and receiver, a weight caption, the
     * send-out date, the bill barcode and the remark. The page length of 2.37 inches is about 60.2
     * mm, while the coordinates are given in millimetres and converted by mm2inch.
     */
    private void barcodePrint(TransferBean transferBean) {
        /* Set the paper length */
        mSmartPrint.SetPageLength(2.37);
        mSmartPrint.DSSetDPZplPrint(true);
        // The PrintText calls with first argument 2 here and 3 at the end bracket the label: all
        // drawing must happen between them, as in every other layout in this class.
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        // ypos lifts a few rows by 1 mm, and xpos places the right border at 84 - 15 = 69 mm, so
        // the frame spans 2 to 69 mm, matching the 67 mm horizontal rules drawn from x 2.
        int ypos = 1, xpos = -15;
        mSmartPrint.Print_HLine(0,mm2inch(2),mm2inch(4), mm2inch(67.0), mm2inch(0.5));
        mSmartPrint.Print_HLine(0,mm2inch(2),mm2inch(14), mm2inch(67.0), mm2inch(0.5));

        mSmartPrint.Print_HLine(0,mm2inch(2),mm2inch(21.5 - ypos), mm2inch(67.0), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(2),mm2inch(29), mm2inch(67.0), mm2inch(0.5));
        mSmartPrint.Print_HLine(0,mm2inch(2),mm2inch(34), mm2inch(67.0), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(2),mm2inch(39), mm2inch(67.0), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(2),mm2inch(52), mm2inch(67.0), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(2),mm2inch(57), mm2inch(67.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(2),mm2inch(4), mm2inch(53.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(84.0 + xpos),mm2inch(4), mm2inch(53.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(14),mm2inch(14), mm2inch(15.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(14),mm2inch(52), mm2inch(5.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(22),mm2inch(29), mm2inch(5.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(42),mm2inch(29), mm2inch(5.0), mm2inch(0.3));
        // Fixed caption with blank underscores; this method fills in no box numbers or counts.
        mSmartPrint.PrintText(0, 1, mm2inch(11), mm2inch(8), 1.6, 1.6, "第_ _箱  共_ _箱,  本箱数量_ _ ,总数_ _");
        mSmartPrint.PrintText(0, 1, mm2inch(4), mm2inch(16), 1.5, 1.5, "发货方");
        mSmartPrint.PrintText(0, 1, mm2inch(16), mm2inch(16), 1.5, 1.5, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        mSmartPrint.PrintText(0, 1, mm2inch(4), mm2inch(24), 1.5, 1.5, "收货方");
        // Only bill types 1317 and 1319 print a receiver; any other type leaves the receiver cell
        // empty.
        if (transferBean.getBillType() == 1317) {
            mSmartPrint.PrintText(0, 1, mm2inch(16), mm2inch(24), 1.5, 1.5, transferBean.getShopNo() + " " + transferBean.getShopName());
        }else if (transferBean.getBillType() == 1319) {
            mSmartPrint.PrintText(0, 1, mm2inch(16), mm2inch(24), 1.5, 1.5, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        mSmartPrint.PrintText(0, 1, mm2inch(23.0), mm2inch(31.5 - ypos), 1.5, 1.5, "重量: ");
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // getSendOutDate is taken as epoch milliseconds and formatted in the device time zone as
        // yyyy-MM-dd.
        cal.setTimeInMillis(transferBean.getSendOutDate());
        String time = formatter.format(cal.getTime());
        mSmartPrint.PrintText(0, 1, mm2inch(43.0), mm2inch(31.5 - ypos), 1.5, 1.5, "日期:" + time);
        mSmartPrint.PrintCenterTextInCell(0, 30,mm2inch(2),mm2inch(36), mm2inch(73.0), 1, 1, "");
        // Bill numbers longer than 18 characters switch the barcode defaults through
        // DSSetBarcodeDefaults(1, 3) before the barcode is drawn.
        if (transferBean.getBillNo().length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1,3);
        }
        mSmartPrint.PrintCode128(0, 30, mm2inch(7), mm2inch(40), 0.3, 22, 22,false, false, transferBean.getBillNo());
        mSmartPrint.PrintText(0, 1, mm2inch(7), mm2inch(48), 1.5, 1.5, transferBean.getBillNo());
        mSmartPrint.PrintText(0, 1, mm2inch(4), mm2inch(53), 1.5, 1.5, "备注");
        // String.valueOf turns a null remark into the text null, so one comparison skips both a
        // null remark and the literal text null.
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
            mSmartPrint.PrintText(0, 1, mm2inch(18), mm2inch(53), 1.5, 1.5, transferBean.getSendOutRemark() + "  ");
        }

        mSmartPrint.PrintBelle(mm2inch(4), mm2inch(6), 0.23, 2, 1.5, "转");

        mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
    }

    /**
     * Draws a QR-coded TransferBean label. All content appears only when ToQRCodeString returns
     * non-null, and that call must come first because it stores on the bean the box count that
     * this label prints.
     */
    public void barcodeTMSPrint(TransferBean transferBean) {
        // The frame starts 3 mm from the top and left: rules at 3 and 58 mm, and sides at 3 and 70
        // mm, each 55 mm long.
        int ypos_add = 3,xpos_add = 3;
        /* Set the paper length */
        mSmartPrint.SetPageLength(2.37);
        mSmartPrint.DSSetDPZplPrint(true);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.Print_HLine(0, mm2inch(xpos_add), mm2inch(ypos_add), mm2inch(67.0), mm2inch(0.3));//第 1 横
        mSmartPrint.Print_HLine(0, mm2inch(xpos_add), mm2inch(ypos_add + 55), mm2inch(67.0), mm2inch(0.3));//第 2 横

        mSmartPrint.Print_VLine(0, mm2inch(xpos_add),mm2inch(ypos_add), mm2inch(67 - 12), mm2inch(0.3));//第 1 纵
        mSmartPrint.Print_VLine(0, mm2inch(70.0),mm2inch(ypos_add), mm2inch(67 - 12), mm2inch(0.3));//第 2 纵

        String QRCodeStr = ToQRCodeString(transferBean);
        if (QRCodeStr != null) {
            mSmartPrint.Print_QRCode(0, 30, mm2inch(5.0),mm2inch(5), 'M', QRCodeStr);
            // Prints the first two characters of getBrandNo at a larger scale next to the QR code.
            mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(5), 2, 2, "" + transferBean.getBrandNo().substring(0, 2));
            mSmartPrint.PrintText(0, 1, mm2inch(43.0), mm2inch(5), 1.6, 1.6, transferBean.getSendOutConfirmDate());
            // Bill types 1317 and 1320 print a shop receiver under one caption; every other type
            // prints the store receiver under the other caption, matching the destination
            // ToQRCodeString chose.
            if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                mSmartPrint.PrintText(0, 2, mm2inch(34.0), mm2inch(5), 1.8, 1.8, "店转");
                mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(30), 1.5, 1.5, "收："+ transferBean.getShopNo()+"-" + transferBean.getShopName());
            } else {
                mSmartPrint.PrintText(0, 2, mm2inch(34.0), mm2inch(5), 1.8, 1.8, "店退");
                mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(30), 1.5, 1.5, "收："+ transferBean.getStoreNo()+"-" + transferBean.getStoreName());
            }
            // The target text prints only when a recall target bill number exists. With an order
            // unit as well it reads recall_unit, e.g. R1 and U1 give R1_U1; without one it is the
            // recall number alone.
            if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                String target = "";
                if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()) && !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                      target = transferBean.getRecallTargetBillNo() + "_" + transferBean.getOrderUnitNoFrom();
                } else {
                    if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                        target = transferBean.getRecallTargetBillNo();
                    }
                    if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())) {
                        target = transferBean.getOrderUnitNoFrom();
                    }
                }
                if (!FileUtil.isEmpty(target)) {
                    mSmartPrint.PrintText(0, 1, mm2inch(41.0), mm2inch(9), 1.4, 1.4, target);
                }
            }

            // The box count is printed as n/n, using the value ToQRCodeString derived by grouping
            // the bill's details by boxNo.
            mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(13), 1.5, 1.5, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());
            mSmartPrint.PrintText(0, 1, mm2inch(50.0), mm2inch(15), 1.6, 1.6, transferBean.getLogisticsModeName());

            mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(16), 1.5, 1.5, "数量：" + transferBean.getSendOutQtys());

            // A bill with no TmsMap entry still gets both captions, just with empty values, and a
            // present entry prints empty text for any empty name.
            TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
            if (tmsLocation != null) {
                mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(19), 1.5, 1.5, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));
                mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(22), 1.5, 1.5, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));
            } else {
                mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(19), 1.5, 1.5, "定位区：");
                mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(22), 1.5, 1.5, "卸货点：");
            }

            mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(26), 1.5, 1.5, "发："+ transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());
            mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(34), 1.5, 1.5, "收方货管单位：" + transferBean.getOrderUnitName());
            mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(42), 1.5, 1.5, "单号：");
            mSmartPrint.PrintCode128(0, 30, mm2inch(14.0), mm2inch(39), 0.3, 22, 22, false, false, transferBean.getBillNo());

            // 打印订单编号
            mSmartPrint.PrintText(0, 1, mm2inch(14.0), mm2inch(47), 1.5, 1.5, transferBean.getBillNo());

            // 备注
            if (TextUtils.isEmpty(transferBean.getSendOutRemark())) {
                mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(51), 1.5, 1.5, "备注：");
            } else {
                mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(51), 1.5, 1.5, "备注：" + transferBean.getSendOutRemark());
            }
            mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }
    }

    /**
     * Prints one label per box entry of the bill; BoxMap must hold the bill number.
     */
    private void barcodeBoxPrint(TransferBean transferBean) {
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        // Each iteration sets the page length and print mode again and brackets its own label with
        // the mode 2 and 3 calls, so a bill with three boxes sends three separate labels.
        for (int i = 0; i < BoxMsg.size(); i++) {
            mSmartPrint.SetPageLength(2.37);
            mSmartPrint.DSSetDPZplPrint(true);
            int ypos = 1;
            mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
            mSmartPrint.DSSetDirection(0);
            String[] msg = BoxMsg.get(i);
            mSmartPrint.Print_HLine(0,mm2inch(3),mm2inch(4),mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(3),mm2inch(11),mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(3),mm2inch(16),mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(3),mm2inch(21),mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(3),mm2inch(26),mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(3),mm2inch(31),mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(3),mm2inch(49),mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(3),mm2inch(56),mm2inch(66.0), mm2inch(0.3));

            mSmartPrint.Print_VLine(0,mm2inch(3),mm2inch(4),mm2inch(52.0), mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(69),mm2inch(4),mm2inch(52.0), mm2inch(0.3));

            mSmartPrint.Print_VLine(0,mm2inch(13),mm2inch(4),mm2inch(17.0), mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(13),mm2inch(26),mm2inch(5.0), mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(13),mm2inch(49),mm2inch(7.0), mm2inch(0.3));

            mSmartPrint.Print_VLine(0,mm2inch(24),mm2inch(21),mm2inch(5.0), mm2inch(0.3));


            mSmartPrint.Print_VLine(0,mm2inch(48),mm2inch(4),mm2inch(7.0), mm2inch(0.3));

            mSmartPrint.Print_VLine(0,mm2inch(44),mm2inch(21),mm2inch(5.0), mm2inch(0.3));

            mSmartPrint.PrintText(0, 1, mm2inch(14), mm2inch(6), 1.6, 1.6, "单号:"+transferBean.getBillNo());
            // The counter reads [index]/[count]/[element 1]; for the second of three boxes with
            // element 1 equal to 5 it prints [2]/[3]/[5].
            mSmartPrint.PrintText(0, 1, mm2inch(50), mm2inch(6), 1.5, 1.5, "["+(i+1)+"]/"+"["+BoxMsg.size()+"]/["+msg[1]+"]");
            mSmartPrint.PrintText(0, 1, mm2inch(4), mm2inch(12), 1.5, 1.5, "发方");
            mSmartPrint.PrintText(0, 1, mm2inch(14), mm2inch(12), 1.5, 1.5, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
            mSmartPrint.PrintText(0, 1, mm2inch(4), mm2inch(17), 1.5, 1.5, "收方");
            if (transferBean.getBillType() == 1317) {
                mSmartPrint.PrintText(0, 1, mm2inch(14), mm2inch(17), 1.5, 1.5, transferBean.getShopNo() + " " + transferBean.getShopName());
                // The receiver address is looked up through DbManager once for every box label;
                // types other than 1317 and 1319 print no receiver and no address.
                mSmartPrint.PrintText(0, 1, mm2inch(14), mm2inch(28.5 - ypos), 1.3, 1.3, (DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo())));
            } else if (transferBean.getBillType() == 1319) {
                mSmartPrint.PrintText(0, 1, mm2inch(14), mm2inch(17), 1.5, 1.5, transferBean.getStoreNo() + " " + transferBean.getStoreName());
                mSmartPrint.PrintText(0, 1, mm2inch(14), mm2inch(28.5 - ypos), 1.3, 1.3, (DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo())));
            }
            mSmartPrint.PrintText(0, 1, mm2inch(4), mm2inch(23.5 - ypos), 1.5, 1.5, "整单数量：" + transferBean.getSendOutQtys());
            mSmartPrint.PrintText(0, 1, mm2inch(25), mm2inch(23.5 - ypos), 1.5, 1.5, "重量：");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(cal.getTime());
            mSmartPrint.PrintText(0, 1, mm2inch(45), mm2inch(23.5- ypos), 1.5, 1.5, "日期："+time);
            mSmartPrint.PrintText(0, 1, mm2inch(4), mm2inch(28.5 - ypos), 1.5, 1.5, "地址：");
            // The box barcode and its text appear only when element 0 is neither empty nor the
            // text null.
            if (!TextUtils.isEmpty(msg[0]) && !msg[0].equals("null")) {
                mSmartPrint.PrintCode128(0, 30, mm2inch(8), mm2inch(34.5 - ypos), 0.4, 22, 22, false, false, msg[0]);
                mSmartPrint.PrintText(0, 1, mm2inch(8), mm2inch(45.5 - ypos), 1.5, 1.5, msg[0]);
            }
            mSmartPrint.PrintText(0, 1, mm2inch(4), mm2inch(51), 1.5, 1.5, "备注");
            if (transferBean.getSendOutRemark() != null && !String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
                mSmartPrint.PrintText(0, 1, mm2inch(15), mm2inch(51), 1.5, 1.5, transferBean.getSendOutRemark() + " ");
            }
            mSmartPrint.PrintBelle(mm2inch(5), mm2inch(5), 0.23, 2, 1.5, "转");
            mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }
    }

    /**
     * Builds the comma-separated QR text: bill number, sender shop, destination, type, brand
     * prefix, box count and quantity. With made-up values bill B1, sender S1, type 1317, receiver
     * S2, first-detail brand AB9, 2 boxes and 10 pieces, it yields B1,S1,S2,1317,AB,2,10. Types
     * other than 1317 and 1320 put the store number third and the fixed text 1308 fourth.
     */
    private String ToQRCodeString(TransferBean transferBean) {
        StringBuilder QRCodeStr = new StringBuilder();
        String billNo;
        String shopNo;
        String storeNo;
        try {
            billNo = transferBean.getBillNo();
            shopNo = transferBean.getShopNoFrom();
            storeNo = transferBean.getStoreNo();

            QRCodeStr.append(billNo + ",");
            QRCodeStr.append(shopNo + ",");
            if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
                QRCodeStr.append(transferBean.getShopNo() + ",");
                QRCodeStr.append(transferBean.getBillType() + ",");
            } else {
                QRCodeStr.append(storeNo + ",");
                QRCodeStr.append("1308,");
            }
            // The brand prefix comes from the first detail row of the bill. Any exception,
            // including one caused by a bill with no detail row, makes the method return null, and
            // the label content is then skipped.
            TransferDetailDtl transferDetailDtl = (TransferDetailDtl) transferDetailDtlDao.queryBuilder().where().eq("billNo", billNo).queryForFirst();
            QRCodeStr.append(transferDetailDtl.getBrandNo().substring(0,2) + ",");
            // Counts boxes as the number of groups when the bill's details are grouped by boxNo,
            // and stores the count on the bean for the label's box line.
            int num = transferDetailDtlDao.queryBuilder().groupBy("boxNo").where().eq("billNo", billNo).query().size();
            transferBean.setBoxNums(num);
            transferBean.setBranNo(transferDetailDtl.getBrandNo());
            QRCodeStr.append(num + ",");
            QRCodeStr.append("" + transferBean.getSendOutQtys());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return QRCodeStr.toString();
    }

    /**
     * Lays out the whole receipt on one page whose length is estimated up front, then draws the
     * head, the rows and the tail, and returns the closing print call's boolean.
     */
    public boolean EPrintSaleList(SalePrintDto salePrintDto,
                                  List<SalesDtlBean> orderDtlList,
                                  List<OrderPayWayBean> orderPayWayList,
                                  List<CustomerCards> customerCardsList) {
        // Vertical position in millimetres of the first detail row. Each row adds 8.02, and the
        // final value is handed to EprintTail through tailPos.
        double TemphightX=48;// 上下位置,不是左右位置
        boolean Printhead=true;
        // The page length is built in millimetres: 45 for the head plus 8 per row, then the tail
        // estimate below.
        int eSalePrintH = 45, eSalePrintAddH = 8;
        boolean b = false;
        // A null header or a null or empty detail list returns false without drawing anything; x
        // and y are still reset to 1, as on the normal path.
        if (salePrintDto == null || orderDtlList == null || orderDtlList.size() <= 0) {
            x = 1;
            y = 1;
            return b;
        }
        int iListSize = orderDtlList.size();// 打印明细条目数
        eSalePrintH += iListSize * eSalePrintAddH;

        int EprintTailMove = 56;//小票尾部高度
        if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {//非空
            String[] remarks=print_ticket_remark.split("。");
            if (remarks.length>0) {
                for(String strs:remarks)
                {
                    // Remarks are split at each ideographic full stop. A segment longer than 29
                    // characters counts length / 30 + 1 lines at 3 mm each, the same 30-character
                    // chunks EprintTail prints; e.g. 65 characters count 3 lines, 9 mm. Shorter
                    // segments count one line.
                    if(strs.length()>29) {
                        for (int h=0;h<=strs.length()/30;h++){
                            EprintTailMove += 3;
                        }
                    }else{
                        EprintTailMove += 3;
                    }
                }
            }
        }
        // Each customer card adds 5 mm when the multi-brand points table is enabled, covering the
        // rows EprintTail adds for it.
        if (is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCardsList)) {
            EprintTailMove += customerCardsList.size() * 5;//如果多个会员信息则行数增加
        }
        // If either QR string is present, 30 mm is reserved, the same amount whether one or both
        // QR codes are printed.
        if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)){
            EprintTailMove += 30;
        }

        // Worked example: 2 rows and one short remark segment, with no cards or QR codes, give 45
        // + 16 + 56 + 3 = 120 mm of page.
        eSalePrintH += EprintTailMove;//（中间行数+尾部行数）的和

        //订单展示设置
        if (is_ticket_display_order_no == 1) {//不打印单号条码
            eSalePrintH -= 11;
            TemphightX -= 11;
        }


        // The page length is set once, before any drawing, from the millimetre estimate converted
        // to inches.
        mSmartPrint.SetPageLength(mm2inch(eSalePrintH));
        for (int i = 0; i < iListSize; i++) {
            // The head is drawn once, on the first pass of the loop; because the list is non-empty
            // here, that pass always happens.
            if (Printhead) {
                EprintHead(salePrintDto);//调用头部打印
                Printhead = false;
            }
            //商品明细
            if (ticket_display_styleno_itemcode == 0 && !FileUtil.isEmpty(orderDtlList.get(i).getStyleNo())) {// 有款号时展示款号，否则展示货号
                mSmartPrint.PrintText(0, 1, mm2inch(-12 + 14), mm2inch(TemphightX), fontSize, fontSize,orderDtlList.get(i).getStyleNo());
            }else{
                mSmartPrint.PrintText(0, 1, mm2inch(-12 + 14), mm2inch(TemphightX), fontSize, fontSize,orderDtlList.get(i).getItemCode());
            }
            if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
                mSmartPrint.PrintText(0, 1, mm2inch(-12 + 14), mm2inch(TemphightX + 4), fontSize, fontSize, orderDtlList.get(i).getColorNo() + "-" + orderDtlList.get(i).getSizeNo());
            }else{
                mSmartPrint.PrintText(0, 1, mm2inch(-12 + 14), mm2inch(TemphightX + 4), fontSize, fontSize,orderDtlList.get(i).getSizeNo());
            }
            mSmartPrint.PrintText(0, 1, mm2inch(-12 + 34), mm2inch(TemphightX + 4), fontSize, fontSize,orderDtlList.get(i).getItemName());
            // isZero works on the text of the tag price. A zero tag price prints -- in both the
            // price and the discount columns, so price2discount is not called with a zero divisor.
            if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
                mSmartPrint.PrintText(0, 1, mm2inch(-12 + 43), mm2inch(TemphightX), fontSize, fontSize, orderDtlList.get(i).getTagPrice().toString());
                mSmartPrint.PrintText(0, 1, mm2inch(-12 + 56), mm2inch(TemphightX), fontSize, fontSize, price2discount(orderDtlList.get(i).getTagPrice(),orderDtlList.get(i).getSettlePrice()));
            } else {
                mSmartPrint.PrintText(0, 1, mm2inch(-12 + 43), mm2inch(TemphightX), fontSize, fontSize, "--");
                mSmartPrint.PrintText(0, 1, mm2inch(-12 + 56), mm2inch(TemphightX), fontSize, fontSize, "--");
            }
            mSmartPrint.PrintText(0, 1, mm2inch(-12 + 67), mm2inch(TemphightX), fontSize, fontSize,orderDtlList.get(i).getQty().toString());
            mSmartPrint.PrintText(0, 1, mm2inch(-12 + 74), mm2inch(TemphightX), fontSize, fontSize,orderDtlList.get(i).getAmount().toString());

            TemphightX += 8.02;

        }
        // tailPos carries the row end to EprintTail. It is a field, so EprintTail must be called
        // right after the rows, before another receipt changes it.
        tailPos = TemphightX;
        EprintTail(salePrintDto,orderPayWayList,customerCardsList);//调用尾部打印

        // The cutter is set before the closing print call, and x and y are reset on this path too.
        mSmartPrint.DSZPLSetCutter(1, true);
        b = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        x = 1;
        y = 1;//销售打印回复原有坐标值
        return b;
    }

    /**
     * Reused across receipts and cleared at the start of each payment block.
     */
    LinkedList<String> linklist = new LinkedList<String>();
    /**
     * Receipt-wide settings: a font scale of 1.4 for every receipt text and a -12 mm horizontal
     * offset added to all receipt x positions.
     */
    double tailPos = 0,fontSize = 1.4,xPos = -12;
    int HeadY = 0;
    /**
     * Draws the receipt tail below the last row. printHight starts as the row end in inches, and
     * every element is placed at a fixed inch offset from it.
     */
    private void EprintTail(SalePrintDto data, List<OrderPayWayBean> paywayList
            , List<CustomerCards> list) {

        // Example: a row end of 64.04 mm is about 2.52 inches, so the total line sits at about
        // 2.57 and the received amount at about 2.87.
        double printHight = mm2inch(tailPos);
        mSmartPrint.Print_HLine(0,mm2inch(12 + xPos),printHight,mm2inch(82.0),mm2inch(0.3));
        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 0.05, fontSize, fontSize,"合计");
        mSmartPrint.PrintText(0, 1, mm2inch(66 + xPos), printHight + 0.05, fontSize, fontSize,data.getQty().toString());
        mSmartPrint.PrintText(0, 1, mm2inch(74 + xPos), printHight + 0.05, fontSize, fontSize,data.getAllAmount().toString());

        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 0.2, fontSize, fontSize,"应收");
        mSmartPrint.PrintText(0, 1, mm2inch(74 + xPos), printHight + 0.2, fontSize, fontSize,data.getAllAmount().toString());

        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 0.35, fontSize, fontSize,"实收");
        mSmartPrint.PrintText(0, 1, mm2inch(74 + xPos), printHight + 0.35, fontSize, fontSize,data.getAmount().toString());

        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 0.5, fontSize, fontSize,"找零");
        mSmartPrint.PrintText(0, 1, mm2inch(74 + xPos), printHight + 0.5, fontSize, fontSize,data.getRemainAmount().toString());

        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 0.75, fontSize, fontSize,"收款明细：");
        mSmartPrint.Print_HLine(0,mm2inch(12 + xPos),printHight + 0.7,mm2inch(82.0),mm2inch(0.3));

        // Payment lines are built as name:amount and printed in one row at offset 0.75, each after
        // the previous one.
        linklist.clear();
        if (paywayList!=null && paywayList.size()>0){
            for (int i = 0; i < paywayList.size(); i++) {
                String paywaystr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
                linklist.add(paywaystr);
            }
            // xPId is the x position in millimetres before the -12 mm offset, starting at 27.
            double xPId = 27;
            try {
                for(int j = 0;j < linklist.size();j++)
                {
                    mSmartPrint.PrintText(0, 1, mm2inch(xPos + xPId), printHight + 0.75, fontSize, fontSize,linklist.get(j));

                    // Advances 1.5 mm per GB2312 byte of the printed text. ASCII is one byte per
                    // character, so CASH:100 moves the next entry 12 mm to the right. The
                    // UnsupportedEncodingException that getBytes declares is caught outside the
                    // loop, which stops the remaining entries.
                    xPId += linklist.get(j).getBytes("GB2312").length * 1.5;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The print time comes from the device clock at printing, while the entry time is the
        // dto's createTime.
        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 1.15, fontSize, fontSize, "打印：" +
                DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        mSmartPrint.PrintText(0, 1, mm2inch(54 + xPos), printHight + 1.15, fontSize, fontSize, "输单：" + data.getCreateTime());
        // The shop address and phone come from preferences and print only when
        // is_ticket_display_shop_address is 0; the phone is skipped when it is empty or the text
        // null.
        if (is_ticket_display_shop_address == 0) {
            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
            mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 1.27, fontSize, fontSize, address);
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
                mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 1.4, fontSize, fontSize, "Tel:" + TEL);
            }
        }


        // The card line prints when the flag is 1 and a VIP number exists; the points shown are
        // the base plus the promotion score, each truncated to int.
        if (is_ticket_display_vip_info == 1) {
            if (!FileUtil.isEmpty(data.getVipNo())) {
                mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), printHight + 0.9, fontSize, fontSize, "卡：" + data.getVipNo() +
                        "  本次积分：" + (data.getBaseScore().intValue() + data.getProScore().intValue()) +
                        "  卡级别：" + data.getWildcardName());
            }
        }

        // Shifts every later element down 0.5 inch so that the card table, the remarks and the QR
        // codes start below the fixed block.
        printHight += 0.5; // 在原有坐标基础上下移0.5
        if (is_show_vip_info_baroque == 1) {
            if (!ListUtils.isEmpty(list)) {
                printHight += 0.4;
                mSmartPrint.PrintText(0, 1, mm2inch(45 + xPos), printHight + 0.75, fontSize, fontSize, "会员积分信息");

                mSmartPrint.PrintText(0, 1, mm2inch(16 + xPos), printHight + 0.95, fontSize, fontSize, "品牌名称");
                mSmartPrint.PrintText(0, 1, mm2inch(45 + xPos), printHight + 0.95, fontSize, fontSize, "累计积分");
                mSmartPrint.PrintText(0, 1, mm2inch(76 + xPos), printHight + 0.95, fontSize, fontSize, "有效积分");

                double cardRowPos = 1.1;
                for (CustomerCards customerCards : list) {
                    mSmartPrint.PrintText(0, 1, mm2inch(16 + xPos), printHight + cardRowPos, fontSize, fontSize, customerCards.getBrandName());
                    mSmartPrint.PrintText(0, 1, mm2inch(45 + xPos), printHight + cardRowPos, fontSize, fontSize, "" + customerCards.getRemainIntegral());
                    mSmartPrint.PrintText(0, 1, mm2inch(76 + xPos), printHight + cardRowPos, fontSize, fontSize, "" + customerCards.getAccumulatedIntegral());
                    cardRowPos += 0.14;
                }
                // Moves the base past the table: three cards end at cardRowPos 1.1 + 3 × 0.14 =
                // 1.52, so printHight grows by 0.52.
                printHight += (cardRowPos - 1);
            }
        }

        // alsoPos is the extra drop below the remark block. It starts at 1 mm and, when remarks
        // print, becomes the remark block's running height, so the QR codes land beneath it.
        double alsoPos = 0;//空行
        alsoPos += mm2inch(1.0);
        if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {//非空
            String[] remarks=print_ticket_remark.split("。");
            if (remarks.length>0) {
                double b = mm2inch(2);
                mSmartPrint.PrintText(0, 1, mm2inch(44 + xPos), printHight + alsoPos+1.0, fontSize, fontSize,"特别提示");
                for(String strs:remarks)
                {
                    if(strs.length()>29) {
                        // 每行最多 30 个字符
                        for (int h=0;h<=strs.length()/30;h++){
                            if((h+1)*30 >= strs.length()){//最后一段
                                mSmartPrint.PrintText(0, 1, mm2inch(13 + xPos),1.1+ printHight + b, fontSize, fontSize,strs.substring(h*30,strs.length()));
                            }else{
                                mSmartPrint.PrintText(0, 1, mm2inch(13 + xPos),1.1+ printHight + b, fontSize, fontSize,strs.substring(h*30,(h+1)*30));
                                b += mm2inch(3);
                            }
                        }
                    }else{
                        mSmartPrint.PrintText(0, 1, mm2inch(13 + xPos),1.1+ printHight + b, fontSize, fontSize,strs);
                    }
                    // Each segment ends with a further 3 mm, on top of the 3 mm added between the
                    // chunks of a long segment.
                    b += mm2inch(3);
                    alsoPos = b;
                }
            }
        }

        // Each QR code is drawn only when its string is neither empty nor the text null and the
        // bitmap could be created. The two sit side by side at 19 and 56 mm before the offset.
        if (!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")) {//微信二维码,非空
            mSmartPrint.PrintText(0, 1, mm2inch(20 + xPos),printHight + alsoPos+1.2, fontSize, fontSize,"店铺微信二维码");
            Bitmap bitmap = PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode,20);
            if(null!=bitmap){
                mSmartPrint.DSZPLPrintImageWhite(mm2inch(19 + xPos),printHight+alsoPos+1.32,bitmap,300);
            }
        }
        if (!TextUtils.isEmpty(ticket_print_weibo_qrcode) && !ticket_print_weibo_qrcode.equals("null")) {//微博二维码,非空
            mSmartPrint.PrintText(0, 1, mm2inch(57 + xPos),printHight + alsoPos+1.2, fontSize, fontSize,"店铺微博二维码");
            Bitmap bitmap = PTKPrintUtil.createQRCode(ticket_print_weibo_qrcode,20);
            if(null!=bitmap){
                mSmartPrint.DSZPLPrintImageWhite(mm2inch(56 + xPos),printHight+alsoPos+1.32,bitmap,300);
            }
        }
    }

    /**
     * Starts the receipt label and draws the shop name, the order barcode, the header fields and
     * the column captions; the mode-2 print call here is the one that EPrintSaleList's final
     * mode-3 call closes.
     */
    private void EprintHead(SalePrintDto data) {
        mSmartPrint.DSSetDPZplPrint(true);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);//直向

        // Order numbers of 20 characters or more switch the barcode defaults before the barcode is
        // drawn.
        if (data.getOrderNo().length() >= 20) {//单号较长时调整条码参数
            mSmartPrint.DSSetBarcodeDefaults(1,3);
        }

        if (!TextUtils.isEmpty(data.getShopName()) && !data.getShopName().equals("null")) {//非空
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(10 + xPos),mm2inch(18), mm2inch(80.0), 1, 1, data.getShopName());
        }
        // HeadY of -11 moves every header text up 11 mm into the space the barcode would have
        // used.
        if (is_ticket_display_order_no == 1) {//不打印单号条码
            HeadY = -11;
        }else{
            mSmartPrint.PrintCode128(0, 30, mm2inch(23 + xPos), mm2inch(22), 0.3, 26, 28,true, false, data.getOrderNo());
        }
        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), mm2inch(35 + HeadY), fontSize, fontSize,"单号： " + data.getOrderNo());
        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), mm2inch(39 + HeadY), fontSize, fontSize,"交易日： " + data.getOutDate());
        if (!TextUtils.isEmpty(data.getBusinessTypeStr()) && !data.getBusinessTypeStr().equals("null")) {//非空
            mSmartPrint.PrintText(0, 1, mm2inch(54 + xPos), mm2inch(35 + HeadY), fontSize, fontSize,"    类型： " + data.getBusinessTypeStr());
        } else {
            mSmartPrint.PrintText(0, 1, mm2inch(54 + xPos), mm2inch(35 + HeadY), fontSize, fontSize,"    类型： ");
        }
        mSmartPrint.PrintText(0, 1, mm2inch(44 + xPos), mm2inch(39 + HeadY), fontSize, fontSize,"营业员： " + data.getAssistantName());


        // The caption row sits between rules at 43 and 47 mm plus HeadY, and EPrintSaleList starts
        // the first item row at 48 mm.
        mSmartPrint.Print_HLine(0,mm2inch(12 + xPos),mm2inch(HeadY + 43),mm2inch(82.0),mm2inch(0.3));
        mSmartPrint.PrintText(0, 1, mm2inch(14 + xPos), mm2inch(43.5 + HeadY), fontSize, fontSize,"产品");

        mSmartPrint.PrintText(0, 1, mm2inch(43 + xPos), mm2inch(43.5 + HeadY), fontSize, fontSize,"牌价");

        mSmartPrint.PrintText(0, 1, mm2inch(56 + xPos), mm2inch(43.5 + HeadY), fontSize, fontSize,"折扣");

        mSmartPrint.PrintText(0, 1, mm2inch(66 + xPos), mm2inch(43.5 + HeadY), fontSize, fontSize,"数量");

        mSmartPrint.PrintText(0, 1, mm2inch(74 + xPos), mm2inch(43.5 + HeadY), fontSize, fontSize,"金额");
        mSmartPrint.Print_HLine(0,mm2inch(12 + xPos),mm2inch(HeadY + 47),mm2inch(82.0),mm2inch(0.3));
    }


    /**
     * Returns the settle price as a percentage of the tag price, with at most two decimals,
     * truncated. Equal prices give 100%, and a settle price above the tag price gives 0. Examples:
     * 200 and 150 give 75%, 200 and 101 give 50.5%, and 199 and 159 give 79.89%.
     */
    private String price2discount(BigDecimal origin, BigDecimal discount) {// 商品折扣打印
        // Equality is tested on the text of the difference through isZero, so 100.00 and 100 count
        // as equal.
        if (isZero(origin.subtract(discount).toString())) { // =0
            return "100%";
        } else if (origin.compareTo(discount) == -1) { // <
            return "0";
        }
        // Division keeps 8 decimal places, rounded half up; the percentage then comes from the
        // double's text, which is why the fraction is handled as a string.
        BigDecimal bd = discount.divide(origin, 8, RoundingMode.HALF_UP);
        System.out.println("bd= " + bd);
        String s1 = "" + new BigDecimal(100).multiply(bd).doubleValue();
        String[] strs = s1.split("\\.");
        // An all-zero fraction gives a whole percent, so 75.0 becomes 75%; two or more digits are
        // cut to two without rounding; a single digit is kept as it is.
        if (strs[1].matches("0+")) {
            s1 = strs[0] + "%";
        } else if (strs[1].length() >= 2){
            String sub = strs[1].substring(0,2);
            s1 = strs[0] + "." + sub + "%";
        }else{
            s1 += "%";
        }

        return s1;
    }




    /**
     * Reports whether decimal text is zero: it must start with 0, and the characters after the
     * first point must all be 0. 0.00 and 0 count as zero; 0.50, 10.00 and -0 do not.
     */
    private boolean isZero(String str) {// 判断金额是否为零
        if (str.startsWith("0")) {
            if (str.contains(".")) {
                String[] str2 = str.split("\\.");
                if (str2[1] != null) {
                    byte[] b = str2[1].getBytes();
                    for (byte b1 : b) {
                        System.out.println("b " + b1);
                        if (b1 != '0') {
                            return false;
                        }

                    }
                }

            }
            return true;
        }
        return false;
    }


    Typeface fontface = null;
    int intemp = 0;
    /**
     * Value passed as the second PrintText argument by the horizontal transfer and return layouts.
     */
    private int dark = 1;
    double HzfontSize = 1.5;
    /**
     * Row positions in inches of the brand, box and size-kind rows. print1 writes them and
     * transferHzDocumentPrint reads them for each detail row, so print1 must run first on every
     * page.
     */
    double thirdpos = 0, forthpos = 0, fivepos = 0;
    /**
     * Largest number of distinct sizes in any size kind; transferHzDocumentPrint sets it before
     * print1 uses it to size the size block.
     */
    int typecolmax = 0;
    /**
     * Subtracted from every x position of the horizontal layouts, moving them 0.58 inch toward the
     * origin.
     */
    double yPoschange = 0.58;
    int textSize = 23;

    /**
     * 横向打印调拨单
     *
     * @param transferBean                 调拨实体类
     * @param pageNums                     一共要分页数
     * @param presentPageNum               当前要打印页数
     * @param presentbill                  print循环数据的当前订单次数
     * @param billNums                     print循环数据的订单总数
     * @param transferHorizontalPrintBeans 横向打印明细信息
     * @param transferSizeDataBeans        尺码数据信息
     * @return true 打印数据发送成功
     */
    private boolean transferHzDocumentPrint(TransferBean transferBean, int pageNums, int presentPageNum,
                                            int presentbill, int billNums, List<TransferHorizontalPrintBean> transferHorizontalPrintBeans,
                                            List<TransferSizeDataBean> transferSizeDataBeans) {
        // Shared layout state is reset at the start of each page and then rebuilt: typecolmax and
        // typesend here, and the row positions in print1.
        thirdpos = 0;
        typecolmax = 0;
        // 尺码分组信息
        Map<String, List<String>> sizemap = new HashMap<>();

        // typecolmax ends as the largest distinct-size count; e.g. kinds with sizes 35 to 39 and S
        // to XL give 5 and 4, so 5.
        for (int i = 0; i < transferSizeDataBeans.size(); i++) {
            if (typecolmax < parseList(transferSizeDataBeans.get(i).getSizeNoAll()).size())
                typecolmax = parseList(transferSizeDataBeans.get(i).getSizeNoAll()).size();
            sizemap.put(transferSizeDataBeans.get(i).getSizeKind(), parseList(transferSizeDataBeans.get(i).getSizeNoAll()));
        }
        // typesend becomes the number of size kinds, the same value as the list size.
        typesend = 0;
        for (int i = 0; i < transferSizeDataBeans.size(); i++) {
            typesend++;
        }
        intemp = 0;
        // print1 needs typesend and typecolmax set above, and it sets typestart, thirdpos,
        // forthpos and fivepos, which the loops below read.
        print1(transferBean);

        // The page counter is printed at 9.00 inches along the long axis; presentPageNum is
        // zero-based, so the shown page number is one more.
        mSmartPrint.PrintText(0, dark, mm2inch(1), 9.00 , HzfontSize, HzfontSize, "共" + pageNums + "页  当前第" + (presentPageNum + 1) + "页");

        //打印尺码表头，并记录每个尺码所在位置
        double textstartX = 2.66 - yPoschange - mm2inch(2);
        int temp2 = 0;
        // HashMap order decides which size kind gets which header column. The row loops find
        // positions by key, not by column order, so rows still line up.
        for (String key : sizemap.keySet()) {
            temp2 = 0;
            mSmartPrint.PrintText(0, dark, textstartX, typestart - 0.4 + 0.1, HzfontSize, HzfontSize, key);
            for (int i = 0; i < sizemap.get(key).size(); i++) {
                temp2++;
                mSmartPrint.PrintText(0, dark, textstartX, typestart - 0.4 + 0.1 + (0.4 * temp2), HzfontSize, HzfontSize, sizemap.get(key).get(i));
                // Each size's printed position is stored in preferences under the size kind plus
                // the size number; the row loops read it back to place that size's quantity on the
                // same line.
                PreferenceUtils.setPrefString(context, key + sizemap.get(key).get(i), "" + (typestart - 0.4 + 0.1 + (0.4 * temp2)));
            }
            textstartX -= 0.19;
        }


        //打印明细（每页最多 10 - 尺码种类数 条，仅最后一页增加合计部分）
        textstartX = 2.85 - ((typesend) * 0.19) - yPoschange - mm2inch(2);
        // The last page prints from its first row to the end of the list, while earlier pages
        // print exactly 10 - typesend rows; e.g. with 7 per page, page index 2 starts at row 14.
        if (pageNums - 1 == presentPageNum) {
            for (int i = (10 - typesend) * presentPageNum; i < transferHorizontalPrintBeans.size(); i++) {
                try {
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.35, HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getItemCode());

                    // 0.0590551 inch is 1.5 mm, the width allowed per GB2312 byte, so the name's
                    // start moves back by half its estimated width and longer names start earlier
                    // in the column.
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 1.55+((thirdpos - 2.15 - transferHorizontalPrintBeans.get(i).getItemName().getBytes("GB2312").length * 0.05905511811023623) / 2.0), HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getItemName());

                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, thirdpos + 0.1, HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getBrandName());
                    if (!TextUtils.isEmpty(transferHorizontalPrintBeans.get(i).getBoxNo()) && !transferHorizontalPrintBeans.get(i).getBoxNo().equals("null")) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getBoxNo());
                    }
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, fivepos + 0.1, HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getSizeKind());
                    //分别打印尺码的数量

                    Map<String, String> datamap = parseSizeList(transferHorizontalPrintBeans.get(i).getSizeData());
                    double xx = typestart + 0.1;
                    for (String key : datamap.keySet()) {
                        // The y position is the header position stored for this row's size kind
                        // plus size, so each quantity lands on its size's line.
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19,
                                Double.valueOf(PreferenceUtils.getPrefString(context, transferHorizontalPrintBeans.get(i).getSizeKind() + key, "")),
                                HzfontSize, HzfontSize, "" + datamap.get(key));
                    }
                    datamap.clear();
                    // The row total sits at 9.65 inches, in line with the caption that print1
                    // draws at 9.7.
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 9.65, HzfontSize, HzfontSize, "" + transferHorizontalPrintBeans.get(i).getSendOutQtyNums());
                    textstartX -= 0.19;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Earlier pages print a fixed slice of rows: with 7 rows per page, page index 1 prints
            // rows 7 to 13.
            for (int i = (10 - typesend) * presentPageNum; i < (10 - typesend) * (presentPageNum + 1); i++) {
                try {
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.35, HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getItemCode());
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 1.55+((thirdpos - 2.15 - transferHorizontalPrintBeans.get(i).getItemName().getBytes("GB2312").length * 0.05905511811023623) / 2.0), HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getItemName());

                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, thirdpos + 0.1, HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getBrandName());
                    if (!TextUtils.isEmpty(transferHorizontalPrintBeans.get(i).getBoxNo()) && !transferHorizontalPrintBeans.get(i).getBoxNo().equals("null")) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getBoxNo());
                    }
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, fivepos + 0.1, HzfontSize, HzfontSize, transferHorizontalPrintBeans.get(i).getSizeKind());
                    //分别打印尺码的数量

                    Map<String, String> datamap = parseSizeList(transferHorizontalPrintBeans.get(i).getSizeData());
                    for (String key : datamap.keySet()) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19,
                                Double.valueOf(PreferenceUtils.getPrefString(context, transferHorizontalPrintBeans.get(i).getSizeKind() + key, "")),
                                HzfontSize, HzfontSize, "" + datamap.get(key));
                    }
                    datamap.clear();
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 9.65, HzfontSize, HzfontSize, "" + transferHorizontalPrintBeans.get(i).getSendOutQtyNums());

                    textstartX -= 0.19;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        //打印汇总
        if (presentPageNum == pageNums - 1) {
            mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.65, HzfontSize, HzfontSize, "总合计：" + transferBean.getSendOutQtys());
        }
        sizemap.clear();
        // Each page is its own label, with the cutter flag set before the closing call.
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean b = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        return b;
    }


    /**
     * xpos and ypos hold the millimetre offsets of the supply-goods layout;
     * barcodePrintSupplyGoods sets them to -10 and 1 before PrintSupplyGoodsHead reads them.
     */
    int x = 1, y = 1, xpos = 3, ypos = 3;
    /**
     * Row-height helpers of the supply-goods layout, reset to 3.5 mm for each detail before use.
     */
    double xx = 3.5, yy = 3.5;


    /**
     * Draws the fixed grid and header of one horizontal transfer page on a 12.992-inch (330 mm)
     * page in direction 1, and computes the row positions the detail loop uses.
     */
    private void print1(TransferBean transferBean) {
        mSmartPrint.DSSetDPZplPrint(true);
        mSmartPrint.SetPageLength(12.992125984251969);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(1);
        // Eleven vertical rules 0.19 inch apart, from 0.25 to 2.15 inches; the outer one and the
        // one at index 11 - typesend are thicker. With 3 size kinds the thicker inner rule is at
        // index 8.
        for (int i = 1; i < 12; i++) {
            if (i == 11 || i == 11 - typesend)
                mSmartPrint.Print_VLine(0, 0.64 + 0.19 * i - yPoschange, 0.15, 9.9, 0.02);
            else
                mSmartPrint.Print_VLine(0, 0.64 + 0.19 * i - yPoschange, 0.15, 9.9, 0.01);
        }

        mSmartPrint.Print_HLine(0, 0.83 - yPoschange, 0.15,mm2inch(48.5), 0.01);
        // The rules across the name, brand and box area are shortened by 0.19 inch for each size
        // kind after the first, so they stop before the size-kind header columns.
        mSmartPrint.Print_HLine(0, 0.83 - yPoschange, 1.45,mm2inch(48.5) - (0.19 * (typesend - 1)), 0.01);
        thirdpos = 0;
        // The size block is fitted against the fixed bottom: e.g. typecolmax 5 gives 8.35 - 2.4 -
        // 0.7 - 0.24 = 5.01, then forthpos 5.95, fivepos 7.05 and typestart 7.45.
        thirdpos = 8.35 - ((typecolmax + 1) * 0.4) - 0.7 - mm2inch(6);//0.7为备注的行距0.4为尺码行间距
        mSmartPrint.Print_HLine(0, 0.83 - yPoschange, thirdpos,mm2inch(48.5) - (0.19 * (typesend - 1)), 0.01);//第三行
        forthpos = thirdpos + 0.7 + mm2inch(6);
        mSmartPrint.Print_HLine(0, 0.83 - yPoschange, forthpos,mm2inch(48.5) - (0.19 * (typesend - 1)), 0.01);//第四行
        fivepos = forthpos + 1.1;
        mSmartPrint.Print_HLine(0, 0.83 - yPoschange, fivepos,mm2inch(48.5), 0.01);
        // typestart works out as 9.45 - 0.4 × typecolmax, so the last size label, drawn at
        // typestart - 0.3 + 0.4 × typecolmax, always falls at 9.15 inches, before the thick rule
        // at 9.55.
        typestart = fivepos + 0.4;
        mSmartPrint.Print_HLine(0, 0.83 - yPoschange, typestart,mm2inch(48.5), 0.01);//尺码部分第一行
        // Draws typecolmax - 1 more rules below typestart, one for each size line after the first.
        for (int i = 0; i < typecolmax - 1; i++) {
            mSmartPrint.Print_HLine(0, 0.83 - yPoschange, typestart + 0.4 * (i + 1),mm2inch(48.5), 0.01);//尺码部分行数
        }
        mSmartPrint.Print_HLine(0, 0.83 - yPoschange, 9.55,mm2inch(48.5), 0.02);
        mSmartPrint.Print_HLine(0, 0.83 - yPoschange, 10.05,mm2inch(48.5), 0.01);
        double textstartX = 2.66 - (typesend * 0.19) + 0.1 - yPoschange;
        mSmartPrint.PrintText(0, dark, textstartX, 0.65, HzfontSize, HzfontSize, "商品编码");
        // 0.4724409 inch is 12 mm, the width of this 8-byte caption at the 1.5 mm per byte used
        // for item names.
        mSmartPrint.PrintText(0, dark, textstartX, 2.15 + ((thirdpos - 1.45 - 0.4724409448818898) / 2.0), HzfontSize, HzfontSize, "商品名称");
        mSmartPrint.PrintText(0, dark, textstartX, thirdpos + 0.2, HzfontSize, HzfontSize, "品牌");
        mSmartPrint.PrintText(0, dark, textstartX, forthpos + 0.45, HzfontSize, HzfontSize, "箱号");
        mSmartPrint.PrintText(0, dark, textstartX, 9.7, HzfontSize, HzfontSize, "合计");
        // Header text sits in the columns past the grid at x 3.23 and 3.04 minus the shift; bill
        // types 1317 and 1319 print a receiver, and other types leave it out.
        mSmartPrint.PrintText(0, dark, 3.23 - yPoschange, 3.4, 1.7, 1.7, "转货单[" + transferBean.getBillNo() + "]");
        if(transferBean.getBillType()==1317) {
            mSmartPrint.PrintText(0, dark, (3.04 - yPoschange) - mm2inch(6), 0.20, HzfontSize,
                    HzfontSize,
                    ("收货方：" + transferBean.getShopNo() + transferBean.getShopName()));
        }
        else if(transferBean.getBillType()==1319){
            mSmartPrint.PrintText(0, dark, (3.04 - yPoschange) - mm2inch(6), 0.20, HzfontSize,
                    HzfontSize,
                    ("收货方：" + transferBean.getStoreNo() + " " + transferBean.getStoreName()));
        }

        mSmartPrint.PrintText(0, dark, (3.23 - yPoschange) - mm2inch(6), 0.20, HzfontSize,
                HzfontSize,
                ("发货方：" + transferBean.getShopNoFrom() + transferBean.getShopNameFrom()));
        mSmartPrint.PrintCode128(0, 30, 3.23 - yPoschange - mm2inch(1), 0.2, 0.5, 36, 36, false, false,transferBean.getBillNo());
        mSmartPrint.PrintText(0, dark, (3.23 - yPoschange) - mm2inch(6), 4.5, HzfontSize,
                HzfontSize,
                ("发货日期：" + DateUtil.toDatebyDay(transferBean.getSendOutDate())));
        mSmartPrint.PrintText(0, dark, (3.04 - yPoschange) - mm2inch(6), 4.5, HzfontSize,HzfontSize,("收货日期："));
        if ((!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null")) && (!TextUtils.isEmpty(transferBean.getOrderUnitNameFrom()))) {
            mSmartPrint.PrintText(0, dark, (3.23 - yPoschange) - mm2inch(6), 6.2, HzfontSize,
                    HzfontSize,
                    ("发方订货单位：" + transferBean.getOrderUnitNameFrom()));
        } else {
            mSmartPrint.PrintText(0, dark, (3.23 - yPoschange) - mm2inch(6), 6.2, HzfontSize,
                    HzfontSize,
                    ("发方订货单位:"));
        }
        if ((!String.valueOf(transferBean.getOrderUnitName()).equals("null")) && (!TextUtils.isEmpty(transferBean.getOrderUnitName()))) {
            mSmartPrint.PrintText(0, dark, (3.04 - yPoschange) - mm2inch(6), 6.2, HzfontSize,
                    HzfontSize,
                    ("收方订货单位：" + transferBean.getOrderUnitName()));
        } else {
            mSmartPrint.PrintText(0, dark, (3.04 - yPoschange) - mm2inch(6), 6.2, HzfontSize,
                    HzfontSize,
                    ("收方订货单位："));
        }
        // The QR code holds just the bill number.
        mSmartPrint.Print_QRCode(0,30,3.04 - yPoschange - mm2inch(6), 9.5,'M',transferBean.getBillNo());

        // 制单信息
        String printUser = PreferenceUtils.getPrefString(context, "assistant_name", "");
        String receiveUser = null;
        MobilePosUser user = null;
        try {
            user = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where()
                    .eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (user != null && !TextUtils.isEmpty(user.getUserName()))
            receiveUser = user.getUserName();
        // Footer captions run along y 258 mm, each 5 mm further toward x 0.
        mSmartPrint.PrintText(0, dark, mm2inch(67), mm2inch(258), HzfontSize,HzfontSize, "制单人：" + transferBean.getCreateUser());
        // getCreateTime is unboxed with longValue, so the bean must carry a create time.
        mSmartPrint.PrintText(0, dark, mm2inch(62), mm2inch(258), HzfontSize,HzfontSize, "制单时间：" + DateUtil.date(transferBean.getCreateTime().longValue()));
        mSmartPrint.PrintText(0, dark, mm2inch(57), mm2inch(258), HzfontSize,HzfontSize, "打印人：" + printUser);
        mSmartPrint.PrintText(0, dark, mm2inch(52), mm2inch(258), HzfontSize,HzfontSize, "打印时间：" + DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        if (!TextUtils.isEmpty(receiveUser)) {
            mSmartPrint.PrintText(0, dark, mm2inch(47), mm2inch(258), HzfontSize,HzfontSize, "发货确认人：" + receiveUser);
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(47), mm2inch(258), HzfontSize,HzfontSize, "发货确认人：");
        }
        if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
            mSmartPrint.PrintText(0, dark, mm2inch(42), mm2inch(258), HzfontSize,HzfontSize, "发货确认时间：" + transferBean.getSendOutConfirmDate());
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(42), mm2inch(258), HzfontSize,HzfontSize, "发货确认时间：");
        }
        mSmartPrint.PrintText(0, dark, mm2inch(37), mm2inch(258), HzfontSize,HzfontSize, "收货人：");
        mSmartPrint.PrintText(0, dark, mm2inch(32), mm2inch(258), HzfontSize,HzfontSize, "收货确认时间：");

        if ((!String.valueOf(transferBean.getStatusName()).equals("null")) && (!TextUtils.isEmpty(transferBean.getStatusName()))) {
            mSmartPrint.PrintText(0, dark, mm2inch(27), mm2inch(258), HzfontSize,HzfontSize, ("状态：" + transferBean.getStatusName()));
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(27), mm2inch(258), HzfontSize,HzfontSize, ("状态：已发未收"));
        }

        // The transport company is printed unless it is null or the text null; an empty string
        // prints as an empty value.
        if ((!String.valueOf(transferBean.getTransportCompany()).equals("null"))) {
            mSmartPrint.PrintText(0, dark, mm2inch(22), mm2inch(258), HzfontSize,HzfontSize, ("货运公司：" + transferBean.getTransportCompany()));
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(22), mm2inch(258), HzfontSize,HzfontSize, ("货运公司 ："));
        }
        mSmartPrint.PrintText(0, dark, mm2inch(17), mm2inch(258), HzfontSize,HzfontSize, ("大类合计 ："));
        /*
        * 发方收货地址
        * */
        if (FileUtil.isEmpty(transferBean.getFromAddress())) {
            mSmartPrint.PrintText(0, dark, mm2inch(12), mm2inch(258), HzfontSize,HzfontSize, ("发方地址 ："));
        } else if (transferBean.getFromAddress().length() > 13) {
            mSmartPrint.PrintText(0, dark, mm2inch(12), mm2inch(258), HzfontSize,HzfontSize, ("发方地址 ：" + transferBean.getFromAddress().substring(0, 13)));
            mSmartPrint.PrintText(0, dark, mm2inch(9), mm2inch(258), HzfontSize,HzfontSize,
                    (transferBean.getFromAddress().substring(13, transferBean.getFromAddress().length())));
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(12), mm2inch(258), HzfontSize,HzfontSize, ("发方地址 ：" + transferBean.getFromAddress()));
        }
        /*
        * 收方收货地址
        * */
        if (FileUtil.isEmpty(transferBean.getToAddress())) {
            mSmartPrint.PrintText(0, dark, mm2inch(6), mm2inch(258), HzfontSize,HzfontSize, ("收方地址 ："));
        } else if (transferBean.getToAddress().length() > 13) {
            mSmartPrint.PrintText(0, dark, mm2inch(5), mm2inch(258), HzfontSize,HzfontSize, ("收方地址 ：" + transferBean.getToAddress().substring(0, 13)));
            mSmartPrint.PrintText(0, dark, mm2inch(2), mm2inch(258), HzfontSize,HzfontSize,
                    (transferBean.getToAddress().substring(13, transferBean.getToAddress().length())));
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(6), mm2inch(258), HzfontSize,HzfontSize, ("收方地址 ：" + transferBean.getToAddress()));
        }
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null") && (!TextUtils.isEmpty(transferBean.getSendOutRemark()))) {
            mSmartPrint.PrintText(0, dark, mm2inch(1), (0.2), HzfontSize,HzfontSize, ("备注：" + transferBean.getSendOutRemark()));
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(1), (0.2), HzfontSize,HzfontSize, ("备注："));
        }
    }


    /**
     * Turns size@kind pairs into distinct sizes in first-seen order; 35@A_36@A_35@A gives [35,
     * 36].
     */
    private List<String> parseList(String sizeList) {
        String[] slist = sizeList.split("_");
        List<String> list = new ArrayList<>();
        for (int j = 0; j < slist.length; j++) {
            list.add(slist[j].split("@")[0]);
        }
        List<String> uniqueSizes = new ArrayList<>();
        // 去除重复尺码
        for (String s : list) {
            // A frequency below 1 means the size is not yet in the list, so only its first
            // occurrence is added.
            if (Collections.frequency(uniqueSizes, s) < 1)
                uniqueSizes.add(s);
        }
        return uniqueSizes;
    }

    // 尺码信息
    private Map<String, String> parseSizeList(String dataList) {
        // Maps size to quantity from size@qty pairs: 36@2_37@1 gives {36=2, 37=1}. A size repeated
        // in the text keeps its last quantity.
        String[] slist = dataList.split("_");
        Map<String, String> map = new HashMap<>();
        for (int j = 0; j < slist.length; j++) {
            map.put(slist[j].split("@")[0], slist[j].split("@")[1]);
        }
        return map;
    }


    int typesend = 0;
    int datarow = 0;
    /**
     * typesend counts the size kinds of the current horizontal page; typestart is the inch
     * position of the first size line, set by print1.
     */
    double typestart = 0;
    /**
     * Prints a QR label for a return bill, laid out like barcodeTMSPrint but always with the store
     * as receiver. It returns the closing print call's result, and false when the QR text cannot
     * be built.
     */
    private boolean barcodeReturnTMSPrint(BillReturnListBean returnListBean) {
        int ypos_add = 3,xpos_add = 3;
        /* Set the paper length */
        mSmartPrint.SetPageLength(2.37);
        mSmartPrint.DSSetDPZplPrint(true);
        boolean b = false;
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.Print_HLine(0, mm2inch(xpos_add), mm2inch(ypos_add), mm2inch(67.0), mm2inch(0.3));//第 1 横
        mSmartPrint.Print_HLine(0, mm2inch(xpos_add), mm2inch(ypos_add + 55), mm2inch(67.0), mm2inch(0.3));//第 2 横

        mSmartPrint.Print_VLine(0, mm2inch(xpos_add),mm2inch(ypos_add), mm2inch(67 - 12), mm2inch(0.3));//第 1 纵
        mSmartPrint.Print_VLine(0, mm2inch(70.0),mm2inch(ypos_add), mm2inch(67 - 12), mm2inch(0.3));//第 2 纵

        // Must run before the box line, because it stores the box count on the bean.
        String QRCodeStr = ReturnToQRCodeString(returnListBean);
        if (QRCodeStr != null) {
            mSmartPrint.Print_QRCode(0, 30, mm2inch(5.0),mm2inch(5), 'M', QRCodeStr);
            mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(5), 2, 2, "" + returnListBean.getBrandNo().substring(0, 2));
            // 日期
            mSmartPrint.PrintText(0, 1, mm2inch(43.0), mm2inch(5), 1.6, 1.6, DateUtil.date("yyyy-MM-dd HH:mm:ss", returnListBean.getSendOutDate().longValue()));
            mSmartPrint.PrintText(0, 2, mm2inch(34.0), mm2inch(5), 1.8, 1.8, "店退");

            mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(30), 1.5, 1.5, "收："+ returnListBean.getStoreNo()+"-"+returnListBean.getStoreName());

            // 箱数
            mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(11), 1.5, 1.5, "箱数：" + returnListBean.getBoxNums() + "/" + returnListBean.getBoxNums());
            // 运输方式
            mSmartPrint.PrintText(0, 1, mm2inch(50.0), mm2inch(13), 1.6, 1.6, returnListBean.getLogisticsModeStr());

            // 数量
            mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(14), 1.5, 1.5, "数量：" + returnListBean.getSendOutTotalQty());

            TmsLocation tmsLocation = TmsMap.get(returnListBean.getBillNo());
            if (tmsLocation != null) {
                mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(17), 1.5, 1.5, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));
                mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(20), 1.5, 1.5, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));
            } else {
                mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(17), 1.5, 1.5, "定位区：");
                mSmartPrint.PrintText(0, 1, mm2inch(27.0), mm2inch(20), 1.5, 1.5, "卸货点：");
            }

            mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(26), 1.5, 1.5, "发："+ returnListBean.getShopNoFrom() + "-" + returnListBean.getShopNameFrom());
            mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(39), 1.5, 1.5, "单号：");

            mSmartPrint.PrintCode128(0, 30, mm2inch(14.0), mm2inch(36), 0.3, 22, 22, false, false, returnListBean.getBillNo());

            // 打印订单编号
            mSmartPrint.PrintText(0, 1, mm2inch(14.0), mm2inch(44), 1.5, 1.5, returnListBean.getBillNo());

            // 备注
            if (TextUtils.isEmpty(returnListBean.getRemark())) {
                mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(51), 1.5, 1.5, "备注：");
            } else {
                mSmartPrint.PrintText(0, 1, mm2inch(5.0), mm2inch(51), 1.5, 1.5, "备注：" + returnListBean.getRemark());
            }

            b = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }
        return b;
    }

    /**
     * Builds the same QR text as ToQRCodeString but always puts the store third and 1308 fourth;
     * e.g. R1,S1,W1,1308,AB,3,12 for made-up values. Any exception returns null.
     */
    private String ReturnToQRCodeString(BillReturnListBean returnListBean) {
        StringBuilder QRCodeStr = new StringBuilder();
        String billNo;
        String shopNo;
        String storeNo;
        try {
            billNo = returnListBean.getBillNo();
            shopNo = returnListBean.getShopNoFrom();
            storeNo = returnListBean.getStoreNo();

            QRCodeStr.append(billNo + ",");
            QRCodeStr.append(shopNo + ",");
            QRCodeStr.append(storeNo + ",");
            QRCodeStr.append("1308,");
            // The brand prefix comes from the first return detail; a bill with no details throws
            // inside the try and yields null.
            BillDeliveryReturnDtl returnDtl = (BillDeliveryReturnDtl) billDeliveryReturnDtlDao.queryBuilder().where().eq("billNo", billNo).queryForFirst();
            QRCodeStr.append(returnDtl.getBrandNo().substring(0, 2) + ",");
            int num = billDeliveryReturnDtlDao.queryBuilder().groupBy("boxNo").where().eq("billNo", billNo).query().size();
            returnListBean.setBoxNums(num);
            returnListBean.setBranNo(returnDtl.getBrandNo());
            QRCodeStr.append(num + ",");
            QRCodeStr.append("" + returnListBean.getSendOutTotalQty());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return QRCodeStr.toString();
    }

    /**
     * 退货单明细打印，每页最多打印 9 条明细
     */
    @Override
    protected boolean printReturnDetail(BillReturnListBean bean, List<BillDeliveryReturnDtl> mList, int pageNums, int presentPageNum,
                                      int presentbill, int billNums) {
        // Draws one page of a return document on a 330 mm page in direction 1: fixed grid, header,
        // up to 9 detail columns and footer. These locals shadow the fields of the same name with
        // the same values.
        double yPoschange = 0.58;
        double HzfontSize = 1.5;
        mSmartPrint.SetPageLength(mm2inch(330));
        mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(1);

        // 横线
        double vLineLength = 48.5,vLineNums = 6.5,vHead = 6;
        // Horizontal rules at fixed millimetre stops from 4 to 254 separate the field columns; the
        // first starts at 6.5 mm and the rest at 6 mm.
        mSmartPrint.Print_HLine(0,mm2inch(vLineNums),mm2inch(4), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(38), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(67), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(94), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(108), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(140), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(154), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(172), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(189), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(207), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(226), mm2inch(vLineLength), 0.01);
        mSmartPrint.Print_HLine(0,mm2inch(vHead),mm2inch(254), mm2inch(vLineLength), 0.01);

        // 竖线
        for (int i = 1; i < 12; i++) {
            // Uses the same vertical rule spacing as print1, with indexes 10 and 11 drawn thicker.
            if (i == 11 || i == 10) {
                mSmartPrint.Print_VLine(0, 0.64 + 0.19 * i - yPoschange, 0.15, mm2inch(250.0), 0.02);
            }else {
                mSmartPrint.Print_VLine(0, 0.64 + 0.19 * i - yPoschange, 0.15, mm2inch(250.0), 0.01);
            }
        }

        mSmartPrint.PrintText(0, dark, 3.23 - yPoschange - mm2inch(3), mm2inch(6), 2.5, 2.5, "退残单");
        mSmartPrint.PrintText(0, dark, 3.23 - yPoschange, 4.6, 1.7, 1.7, "单号:" + bean.getBillNo());
        mSmartPrint.PrintText(0, dark, 3.04 - yPoschange - mm2inch(6), 0.20, HzfontSize,
                HzfontSize,
                ("收货方：" + bean.getStoreNo() + " " + bean.getStoreName()));
        mSmartPrint.PrintText(0, dark, 3.23 - yPoschange - mm2inch(6), 0.20, HzfontSize,
                HzfontSize,
                ("发货方：" + bean.getShopNoFrom() + bean.getShopNameFrom()));
        mSmartPrint.PrintCode128(0, 30, 3.23 - yPoschange - mm2inch(1), 2.0, 1.0, 36, 36, false, false,bean.getBillNo());
        mSmartPrint.PrintText(0, dark, 3.23 - yPoschange - mm2inch(6), 4.5, HzfontSize,
                HzfontSize,
                ("发货日期：" + DateUtil.toDatebyDay(bean.getSendOutDate().longValue())));
        mSmartPrint.PrintText(0, dark, 3.04 - yPoschange - mm2inch(6), 4.5, HzfontSize,HzfontSize,("收货日期："));

        if((!FileUtil.isEmpty(bean.getOrderUnitNameFrom()))){
            mSmartPrint.PrintText(0, dark, 3.23 - yPoschange - mm2inch(6), 6.2,HzfontSize,HzfontSize,("发方货管单位："+bean.getOrderUnitNameFrom()));
        }else{
            mSmartPrint.PrintText(0, dark, 3.23 - yPoschange - mm2inch(6), 6.2,HzfontSize,HzfontSize,("发方货管单位:"));
        }

        // 明细部分
        double eSalePrintH = 51;
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(14), HzfontSize, HzfontSize, "商品编码");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(45), HzfontSize, HzfontSize, "商品名称");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(78), HzfontSize, HzfontSize, "品牌");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(98), HzfontSize, HzfontSize, "颜色");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(122), HzfontSize, HzfontSize, "箱号");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(144), HzfontSize, HzfontSize, "尺码");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(157), HzfontSize, HzfontSize, "发出数量");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(174), HzfontSize, HzfontSize, "实收数量");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(192), HzfontSize, HzfontSize, "差异数量");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(211), HzfontSize, HzfontSize, "退货原因");
        mSmartPrint.PrintText(0, dark, mm2inch(eSalePrintH), mm2inch(232), HzfontSize, HzfontSize, "销售单号");
        // n counts down from 9 per row, placing the first row of a page at the highest x and each
        // next row 0.19 inch lower.
        int n = 9;
        if (pageNums - 1 == presentPageNum) {
            for (int j = (9) * presentPageNum; j < mList.size(); j++) {
                // For n = 9, xValue = 0.4 - 0.315 + 1.71, about 1.80 inches; for n = 1 it is about
                // 0.28.
                double xValue = 0.4 - mm2inch(8) + 0.19 * n;
                mSmartPrint.PrintText(0, dark, xValue, 0.47 - mm2inch(5), HzfontSize, HzfontSize, mList.get(j).getItemCode());

                String itemName = mList.get(j).getItemName();
                // Item names are cut to their first 8 characters.
                if (itemName.length() > 8) {
                    mSmartPrint.PrintText(0, dark, xValue, 1.68 - mm2inch(3), HzfontSize, HzfontSize, itemName.substring(0, 8));
                } else {
                    mSmartPrint.PrintText(0, dark, xValue, 1.68 - mm2inch(3), HzfontSize, HzfontSize, itemName);
                }

                mSmartPrint.PrintText(0, dark, xValue, 3.00 - mm2inch(4), HzfontSize, HzfontSize, mList.get(j).getBrandName());
                mSmartPrint.PrintText(0, dark, xValue, 3.00 + mm2inch(20), HzfontSize, HzfontSize, mList.get(j).getColorName());
                // The box number is skipped when it is null, the text null, or empty.
                if (!String.valueOf(mList.get(j).getBoxNo()).equals("null") && !String.valueOf(mList.get(j).getBoxNo()).equals("")) {
                    mSmartPrint.PrintText(0, dark, xValue, 3.90 + mm2inch(12), HzfontSize, HzfontSize, mList.get(j).getBoxNo());
                }
                mSmartPrint.PrintText(0, dark, xValue, 5.27 + mm2inch(10), HzfontSize, HzfontSize, mList.get(j).getSizeNo());
                mSmartPrint.PrintText(0, dark, xValue, 5.89 + mm2inch(10), HzfontSize, HzfontSize, "" + mList.get(j).getSendOutQty());
                mSmartPrint.PrintText(0, dark, xValue, 6.49, HzfontSize, HzfontSize, "");

                mSmartPrint.PrintText(0, dark, xValue, 7.29, HzfontSize, HzfontSize, "");

                mSmartPrint.PrintText(0, dark, xValue, 7.9, HzfontSize, HzfontSize, "");
                // The total goes beside the last row of the bill, 5 mm further toward x 0 because
                // it uses 13 mm where the rows use 8 mm.
                if (j == mList.size() - 1) {
                    double totalX = 0.4 - mm2inch(13) + 0.19 * n;
                    mSmartPrint.PrintText(0, dark, totalX, mm2inch(eSalePrintH + 93), HzfontSize, HzfontSize, "合计");
                    mSmartPrint.PrintText(0, dark, totalX, mm2inch(eSalePrintH + 106), HzfontSize, HzfontSize, "" + bean.getSendOutTotalQty());
                }
                n--;
            }
        }else{
            // Non-final pages print exactly 9 rows, indexes 9 × page to 9 × page + 8.
            for (int j = (9) * presentPageNum; j < (9 )* (presentPageNum + 1); j++) {
                double xValue = 0.4 - mm2inch(8) + 0.19 * n;
                mSmartPrint.PrintText(0, dark, xValue, 0.47, HzfontSize, HzfontSize, mList.get(j).getItemCode());

                String itemName = mList.get(j).getItemName();
                if (itemName.length() > 8) {
                    mSmartPrint.PrintText(0, dark, xValue, 1.68 - mm2inch(3), HzfontSize, HzfontSize, itemName.substring(0, 8));
                } else {
                    mSmartPrint.PrintText(0, dark, xValue, 1.68 - mm2inch(3), HzfontSize, HzfontSize, itemName);
                }

                mSmartPrint.PrintText(0, dark, xValue, 3.00 - mm2inch(4), HzfontSize, HzfontSize, mList.get(j).getBrandName());
                mSmartPrint.PrintText(0, dark, xValue, 3.00 + mm2inch(20), HzfontSize, HzfontSize, mList.get(j).getColorName());
                if (!String.valueOf(mList.get(j).getBoxNo()).equals("null") && !String.valueOf(mList.get(j).getBoxNo()).equals("")) {
                    mSmartPrint.PrintText(0, dark, xValue, 3.90 + mm2inch(12), HzfontSize, HzfontSize, mList.get(j).getBoxNo());
                }
                mSmartPrint.PrintText(0, dark, xValue, 5.27 + mm2inch(10), HzfontSize, HzfontSize, mList.get(j).getSizeNo());
                mSmartPrint.PrintText(0, dark, xValue, 5.89 + mm2inch(10), HzfontSize, HzfontSize, "" + mList.get(j).getSendOutQty());
                mSmartPrint.PrintText(0, dark, xValue, 6.49, HzfontSize, HzfontSize, "");

                mSmartPrint.PrintText(0, dark, xValue, 7.29, HzfontSize, HzfontSize, "");

                mSmartPrint.PrintText(0, dark, xValue, 7.9, HzfontSize, HzfontSize, "");
                if (presentPageNum == pageNums - 1) {
                    double totalX = 0.4 - mm2inch(13) + 0.19 * n;
                    mSmartPrint.PrintText(0, dark, totalX, mm2inch(eSalePrintH + 93), HzfontSize, HzfontSize, "合计");
                    mSmartPrint.PrintText(0, dark, totalX, mm2inch(eSalePrintH + 106), HzfontSize, HzfontSize, "" + bean.getSendOutTotalQty());
                }
                n--;
            }
        }

        // 备注
        if (!FileUtil.isEmpty(bean.getRemark())) {
            mSmartPrint.PrintText(0, dark, mm2inch(1), (0.2), HzfontSize, HzfontSize, "备注：" + bean.getRemark());
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(1), (0.2), HzfontSize, HzfontSize, "备注：");
        }
        // 分页
        mSmartPrint.PrintText(0, dark, mm2inch(1), (9.00), HzfontSize, HzfontSize, "共" + pageNums + "页  当前第" + (presentPageNum + 1) + "页");

        // 制单信息
        String printUser = PreferenceUtils.getPrefString(context, "assistant_name", "");
        MobilePosUser user = null;
        try {
            user = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where()
                    .eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String receiveUser = null;
        if (user != null && !TextUtils.isEmpty(user.getUserName()))
            receiveUser = user.getUserName();
        if (!FileUtil.isEmpty(bean.getCreateUser())) {
            mSmartPrint.PrintText(0, dark, mm2inch(59), mm2inch(258), HzfontSize,HzfontSize, "制单人：" + bean.getCreateUser());
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(59), mm2inch(258), HzfontSize,HzfontSize, "制单人：");
        }
        mSmartPrint.PrintText(0, dark, mm2inch(54), mm2inch(258), HzfontSize,HzfontSize, "制单时间：" + DateUtil.date(bean.getCreateTime().longValue()));
        mSmartPrint.PrintText(0, dark, mm2inch(49), mm2inch(258), HzfontSize,HzfontSize, "打印人：" + printUser);
        mSmartPrint.PrintText(0, dark, mm2inch(44), mm2inch(258), HzfontSize,HzfontSize, "打印时间：" + DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        if (!TextUtils.isEmpty(receiveUser)) {
            mSmartPrint.PrintText(0, dark, mm2inch(39), mm2inch(258), HzfontSize,HzfontSize, "发货确认人：" + receiveUser);
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(39), mm2inch(258), HzfontSize,HzfontSize, "发货确认人：");
        }
        if (!TextUtils.isEmpty(DateUtil.toDatebyDayMMSS(bean.getSendOutDate()))) {
            mSmartPrint.PrintText(0, dark, mm2inch(34), mm2inch(258), HzfontSize,HzfontSize, "发货确认时间：" + DateUtil.toDatebyDayMMSS(bean.getSendOutDate().longValue()));
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(34), mm2inch(258), HzfontSize,HzfontSize, "发货确认时间：");
        }
        mSmartPrint.PrintText(0, dark, mm2inch(29), mm2inch(258), HzfontSize,HzfontSize, "收货确认人：");
        mSmartPrint.PrintText(0, dark, mm2inch(24), mm2inch(258), HzfontSize,HzfontSize, "收货确认时间：");


        if (!FileUtil.isEmpty(bean.getStatusStr())) {
            mSmartPrint.PrintText(0, dark, mm2inch(19), mm2inch(258), HzfontSize,HzfontSize, ("状态：" + bean.getStatusStr()));
        } else {
            mSmartPrint.PrintText(0, dark, mm2inch(19), mm2inch(258), HzfontSize,HzfontSize, ("状态：已发未收"));
        }

        mSmartPrint.PrintText(0, dark, mm2inch(14), mm2inch(258), HzfontSize,HzfontSize, ("退仓类型 ：" + bean.getGradeTypeStr()));
        mSmartPrint.PrintText(0, dark, mm2inch(9), mm2inch(258), HzfontSize,HzfontSize, ("大类合计 ："));
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean isSuccess = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
        return isSuccess;
    }

    /**
     * Lays out a supply-goods list on label pages with about 44 mm of rows, wrapping long item
     * codes and listing each storage entry on its own line; returns the closing print call's
     * boolean.
     */
    private boolean barcodePrintSupplyGoods(SupplyGoodsDto supplyGoods,List<SupplyGoodsDetailDto> detailDtos,int persent,int nums) {
        xpos = -10;ypos = 1;
        int sum = 0,xxsum = 0;
        double HzfontSize = 1.3;
        // Estimates lines for the page count: item codes over 18 characters need 3 lines, 10 to 18
        // need 2, and shorter ones need 1, while every comma-separated getCuWei entry counts one
        // line. E.g. codes of 20, 12 and 5 characters give 6, and entries A,B and C give 3.
        for (SupplyGoodsDetailDto detailDto : detailDtos) {

            if (!FileUtil.isEmpty(detailDto.getCuWei())) {
                String[] strings = detailDto.getCuWei().split(",");
                xxsum += strings.length;

            }

            if(detailDto.getGoodsItemCode().length() > 18){
                sum += 3;
            }else if(detailDto.getGoodsItemCode().length() > 9 && detailDto.getGoodsItemCode().length() <= 18){
                sum += 2;
            }else{
                sum ++;
            }
        }
        // The larger of the two line estimates is used, 6 in that example.
        int N = 0;
        if(sum >= xxsum){
            N = sum;
        }else{
            N = xxsum;
        }

        // 每页 11 行，计算总页数
        int f = N % 11, k = N / 11;
        int j = 0;
        if (f == 0) {
            j = k;
        } else {
            j = k + 1;
        }

        int kk = 1;
        // The head and the first page counter are drawn before any row; kk is the current page
        // number, shown as kk/j.
        PrintSupplyGoodsHead(supplyGoods);
        mSmartPrint.PrintText(0, 1,mm2inch(xpos + 73), mm2inch(ypos + 53), HzfontSize, HzfontSize,kk + "/" + j + "页");
        double y = 0.0;
        for (int i = 0; i < detailDtos.size(); i++) {
            yy = 3.5;
            xx = 3.5;
            SupplyGoodsDetailDto detail = detailDtos.get(i);

            // Height estimate for the break test: 14 mm for codes over 18 characters, otherwise
            // 10.5 mm, while storage entries estimate 3.5 mm each plus 3.5.
            if(detail.getGoodsItemCode().length() > 18){
                yy += 10.5;
            }else{
                yy += 7.0;
            }

            if (!FileUtil.isEmpty(detail.getCuWei())) {
                String[] strings = detail.getCuWei().split(",");
                xx = strings.length * 3.5 + 3.5;
            }
            // When this detail would pass 44 mm of rows, the current label is closed with the
            // mode-3 call, a new head is drawn, and y starts again at 0.
            if(xx + y > 44 || yy + y > 44){
                y = 0;
                kk++;
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                PrintSupplyGoodsHead(supplyGoods);
                mSmartPrint.PrintText(0, 1,mm2inch(xpos + 73), mm2inch((ypos + 53)), HzfontSize, HzfontSize,kk + "/" + j + "页");
            }

            // The estimates are discarded, and yy and xx are rebuilt from what is actually drawn.
            yy = 3.5 ;xx = 3.5;
            // Item codes print in 9-character pieces 3.5 mm apart: 12 characters give pieces 0-9
            // and 9-12 and yy 10.5; 20 characters give three pieces and yy 14; up to 9 characters
            // give yy 7.
            if(detail.getGoodsItemCode().length() > 9){
                mSmartPrint.PrintText(0, dark, mm2inch(11.5 + xpos), mm2inch(ypos + 12.5 + y) , HzfontSize, HzfontSize, detail.getGoodsItemCode().substring(0,9));
                if(detail.getGoodsItemCode().length() > 18){
                    mSmartPrint.PrintText(0, dark, mm2inch(11.5 + xpos), mm2inch(ypos + 12.5 + y + yy), HzfontSize, HzfontSize, detail.getGoodsItemCode().substring(9,18));
                    mSmartPrint.PrintText(0, dark, mm2inch(11.5 + xpos), mm2inch(ypos + 12.5 + y + (2 * yy)), HzfontSize, HzfontSize, detail.getGoodsItemCode().substring(18,detail.getGoodsItemCode().length()));
                    yy += 3.5;
                }else{
                    mSmartPrint.PrintText(0, dark, mm2inch(11.5 + xpos), mm2inch(ypos + 12.5 + y + yy), HzfontSize, HzfontSize, detail.getGoodsItemCode().substring(9,detail.getGoodsItemCode().length()));
                }
                yy += 7.0;
            }else{
                mSmartPrint.PrintText(0, dark, mm2inch(11.5 + xpos), mm2inch(ypos + 12.5 + y) , HzfontSize, HzfontSize, detail.getGoodsItemCode());
                yy += 3.5;
            }

            // Names of 7 characters or more print as their first 7 characters followed by two
            // dots.
            if (detail.getGoodsItemName().length() >= 7) {
                mSmartPrint.PrintText(0, dark, mm2inch(27.5 + xpos), mm2inch(ypos + 12.5 + y), HzfontSize, HzfontSize, detail.getGoodsItemName().substring(0, 7) + "..");
            } else {
                mSmartPrint.PrintText(0, dark, mm2inch(27.5 + xpos), mm2inch(ypos + 12.5 + y), HzfontSize, HzfontSize, detail.getGoodsItemName());
            }
            mSmartPrint.PrintText(0, dark, mm2inch(40.5 + xpos), mm2inch(ypos + 12.5 + y), HzfontSize, HzfontSize, detail.getGoodsBrandNo());
            mSmartPrint.PrintText(0, dark, mm2inch(48.5 + xpos), mm2inch(ypos + 12.5 + y), HzfontSize, HzfontSize, detail.getSizeNo());
            // Storage entries print one per line: the first on the row line and the rest 3.5 mm
            // apart below it. With two or more entries xx ends 3.5 mm past the last one; e.g. two
            // entries give 10.5.
            if (!FileUtil.isEmpty(detail.getCuWei())) {
                String[] strings = detail.getCuWei().split(",");
                for (int z = 0; z < strings.length; z++) {
                    if (z == 0) {
                        mSmartPrint.PrintText(0, dark, mm2inch(55.5 + xpos), mm2inch(ypos + 12.5 + y), HzfontSize, HzfontSize, strings[0]);
                    } else {
                        mSmartPrint.PrintText(0, dark, mm2inch(55.5 + xpos), mm2inch(ypos + 12.5 + y + xx), HzfontSize, HzfontSize, strings[z]);
                        xx = xx + 3.5;
                    }
                }
                if(strings.length > 1){
                    xx += 3.5;
                }
            }
            mSmartPrint.PrintText(0, dark, mm2inch(67.5 + xpos), mm2inch(ypos + 12.5 + y), HzfontSize, HzfontSize, detail.getSupplyGoodsCount() + "");
            // The row advances by the taller of the code and storage blocks, a rule is drawn under
            // it, and 3.5 mm is then taken back; a 5-character code with one entry moves y by 3.5
            // mm net.
            if(xx >= yy){
                y += xx;
                mSmartPrint.Print_HLine(0,mm2inch(xpos + 11), mm2inch(ypos + 8 + y + 0.5), mm2inch(77.0), mm2inch(0.3));
            }else{
                y += yy;
                mSmartPrint.Print_HLine(0,mm2inch(xpos + 11), mm2inch(ypos + 8 + y + 0.5), mm2inch(77.0), mm2inch(0.3));
            }
            y -= 3.5;
        }

        // Only the final page gets the cutter call before it closes; earlier pages are closed at
        // the break.
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean b = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        return b;
    }

    /**
     * Starts a label and draws the title, operator, order barcode and number, the table frame and
     * the captions, using xpos and ypos set by barcodePrintSupplyGoods. It does not set a page
     * length.
     */
    private void PrintSupplyGoodsHead(SupplyGoodsDto supplyGoods) {
        double HzfontSize = 1.3;
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 10), mm2inch(ypos + 1), HzfontSize, HzfontSize,"卖场补货单");
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 10), mm2inch(ypos + 5), HzfontSize, HzfontSize,"制单人:" + supplyGoods.getOperatorUser());
        mSmartPrint.PrintCode128(0, 30, mm2inch(xpos + 23), mm2inch(ypos - 1), 0.2, 24, 24, false, false,supplyGoods.getSupplyGoodsNo());
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 35), mm2inch(ypos + 5), HzfontSize, HzfontSize,supplyGoods.getSupplyGoodsNo());

        // Rules at 8, 12 and 52 mm below ypos bound the caption row and the table; the sides run
        // 44.5 mm and the column dividers 44 mm.
        mSmartPrint.Print_HLine(0,mm2inch(xpos + 11), mm2inch(ypos + 8), mm2inch(77.0), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(xpos + 11), mm2inch(ypos + 52), mm2inch(77.0), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(xpos + 11), mm2inch(ypos + 12), mm2inch(77.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(xpos + 11), mm2inch(ypos + 8), mm2inch(44.5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(xpos + 82), mm2inch(ypos + 8), mm2inch(44.5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(xpos + 27), mm2inch(ypos + 8), mm2inch(44.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(xpos + 40), mm2inch(ypos + 8), mm2inch(44.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(xpos + 48), mm2inch(ypos + 8), mm2inch(44.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(xpos + 55), mm2inch(ypos + 8), mm2inch(44.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(xpos + 65), mm2inch(ypos + 8), mm2inch(44.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(xpos + 72), mm2inch(ypos + 8), mm2inch(44.0), mm2inch(0.3));

        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 16), mm2inch(ypos + 8.5), HzfontSize, HzfontSize,"货号");
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 28), mm2inch(ypos + 8.5), HzfontSize, HzfontSize,"商品名称");
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 41), mm2inch(ypos + 8.5), HzfontSize, HzfontSize,"品牌");
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 49), mm2inch(ypos + 8.5), HzfontSize, HzfontSize,"尺码");
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 57), mm2inch(ypos + 8.5), HzfontSize, HzfontSize,"储位");
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 66), mm2inch(ypos + 8.5), HzfontSize, HzfontSize,"数量");
        mSmartPrint.PrintText(0, dark, mm2inch(xpos + 74), mm2inch(ypos + 8.5), HzfontSize, HzfontSize,"备注");
    }

    /**
     * Like every entry point below, it stores its inputs and the position code and then calls
     * printDas, and printing happens later from the handler. The caller's position code must be
     * one that handlePrintTagShunt reads myList for.
     */
    @Override
    public void batchBarcodePrint(List<TransferBean> datas,int position) {
        this.myList = datas;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Stores the bills and the location map for the label layouts that read TmsMap.
     */
    @Override
    public void transferPrintTms(List<TransferBean> datas, HashMap<String, TmsLocation> tms, int position) {
        this.myList = datas;
        this.TmsMap = tms;
        this.tagPosition = position;
        printDas();
    }

    /**
     * BoxMap must contain every bill of the list when a box layout is chosen.
     */
    @Override
    public void transferPrintBox(List<TransferBean> datas, HashMap<String, List<String[]>> box, int position) {
        this.myList = datas;
        this.BoxMap = box;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Sets only transferBean, so it is used with the single-bill codes that read it.
     */
    @Override
    public void transferSinglePrint(TransferBean data, int position) {
        this.transferBean = data;
        this.tagPosition = position;
        printDas();
    }

    /**
     * The isNotifyPrint argument is dropped; this behaves exactly like transferSinglePrint.
     */
    @Override
    public void notifySinglePrint(TransferBean data, int position, boolean isNotifyPrint) {
        transferSinglePrint(data, position);
    }

    /**
     * No layout exists here for this request: it only shows a toast and does not touch the
     * printer.
     */
    @Override
    public void onlineSaleGoodListPrint(List<GoodTagBean> list, int position) {
        ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
    }

    /**
     * Stores an order with its already loaded details; isNotifyPrint is kept in a field.
     */
    @Override
    public void SupplyGoodsPrint(SupplyGoodsDto data,List<SupplyGoodsDetailDto> detailDtos, int position, boolean isNotifyPrint) {
        this.supplyGoods = data;
        this.supplyGoodsDetailDtos = detailDtos;
        this.isNotifyPrint = isNotifyPrint;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Stores only the orders; their details are queried order by order when the job runs.
     */
    @Override
    public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> datas,int position) {
        this.supplyGoodsList = datas;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Storage tag input read by the 100006 branch; its item list and print count drive the copy
     * loops.
     */
    private LocationBean locationBean;

    @Override
    public void GoodTagPrint(LocationBean data, int position) {
        this.locationBean = data;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Stores transferBean together with the location map for the single-bill label codes.
     */
    @Override
    public void transferSinglePrintTms(TransferBean data, HashMap<String, TmsLocation> tms, int position, boolean isNotifyPrint) {
        this.transferBean = data;
        this.isNotifyPrint = isNotifyPrint;
        this.TmsMap = tms;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Stores transferBean together with the box map; the map must hold this bill's number when a
     * box layout runs.
     */
    @Override
    public void transferSinglePrintBox(TransferBean data, HashMap<String, List<String[]>> box, int position,boolean isNotifyPrint) {
        this.transferBean = data;
        this.isNotifyPrint = isNotifyPrint;
        this.BoxMap = box;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Stores the sale data passed to EPrintSaleList; null or empty details make each copy return
     * without drawing.
     */
    @Override
    public void localSaleListPrint(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList, List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, int position) {
        this.salePrintDto = salePrintDto;
        this.orderDtlList = orderDtlList;
        this.orderPayWayList = orderPayWayList;
        this.customerCardsList = customerCardsList;
        this.tagPosition = position;
        printDas();
    }

    @Override
    public void PrintTest() {

    }

    /**
     * Stores the return bills with their location map for the return label branch.
     */
    @Override
    public void ReturnPrintTms(List<BillReturnListBean> datas, HashMap<String, TmsLocation> tms, int position) {
        this.myReturnListBeans = datas;
        this.TmsMap = tms;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Stores the return bills for the return detail branch, which loads each bill's details
     * itself.
     */
    @Override
    public void ReturnPrint(List<BillReturnListBean> returnListBeans, int position) {
        this.myReturnListBeans = returnListBeans;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Stores the labels read by the label branch.
     */
    @Override
    public void PrintOutFactoryLabel(List<OutFactoryLableBean> outFactoryLableBeans,int position) {
        this.mOutFactoryLableBeanList = outFactoryLableBeans;
        this.tagPosition = position;
        printDas();
    }

    /**
     * Converts millimetres to inches, the unit the drawing calls receive here: 25.4 mm gives 1,
     * and 67 mm about 2.64.
     */
    private double mm2inch(double mm) {
        return mm / 25.4;
    }

    /**
     * Closes the link only if a SmartPrint was ever created; otherwise it does nothing.
     */
    public void disConnBTPrinter() {
        if (mSmartPrint != null) {
            mSmartPrint.DSCloseBT();
            Logger.d(TAG, "蓝牙已断开");
        }
    }

    /**
     * Delegates to PrinterCode's implementation unchanged.
     */
    @Override
    protected boolean storageBarcodePrintGood(LocationBean goodTagBean, int persent, int nums, int end) {
        return super.storageBarcodePrintGood(goodTagBean, persent, nums, end);
    }

    /**
     * Maps abstract sizes to SmartPrint text scales: 1.4 for N, 1.4 or 1.6 for L depending on the
     * family, then 1.8, 2.0 and 2.2. S_L returns 22, which PrintText uses as an integer size for
     * DSZPLPrintTextLine rather than as a scale. Anything unmatched, including null, gets 1.5.
     */
    @Override
    protected double getFontSize(FontSizeIF size) {
        double fontSize = 1.4;
        if (size instanceof FontSizeIF.TMSRepairOrderFontSize) {
            switch ((FontSizeIF.TMSRepairOrderFontSize)size) {
                case N:
                    return fontSize;
                case L:
                    return fontSize;
                case XL:
                    return 1.8;
                case XXL:
                    return 2.0;
                case XXXL:
                    return 2.2;
                default:
                    break;
            }
        } else if (size instanceof FontSizeIF.StorageBarcodeFontSize) {
            switch ((FontSizeIF.StorageBarcodeFontSize)size) {
                case N:
                    return fontSize;
                case L:
                    return 1.6;
                case XL:
                    return 1.8;
                case XXL:
                    return 2.0;
                case XXXL:
                    return 2.2;
                case S_L:
                    return 22.0;
                default:
                    break;
            }
        }
        return 1.5;
    }

    /**
     * Starts a label of eSalePrintH millimetres and remembers dark in mDark, which PrintText,
     * PrintCenterTextInCell, PrintCode128 and setPrinterEnd then use, so it must be called first.
     */
    @Override
    protected boolean setPrinterAndDarkStart(long eSalePrintH, int dark) {
        mSmartPrint.SetPageLength(mm2inch(eSalePrintH));
        mSmartPrint.DSSetDPZplPrint(true);
        mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
        mDark = dark;
        return true;
    }

    /**
     * Closes the label opened by setPrinterAndDarkStart, using the stored dark value.
     */
    @Override
    protected boolean setPrinterEnd() {
        return mSmartPrint.PrintText(3, mDark, 0, 0, 1, 1, "");
    }

    @Override
    protected boolean setDirection(int type) {
        return mSmartPrint.DSSetDirection(type);
    }

    /**
     * The line overrides take millimetres and convert every argument with mm2inch.
     */
    @Override
    protected boolean Print_VLine(double xPos, double yPos, double length, double thick) {
        return mSmartPrint.Print_VLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(thick));
    }

    @Override
    protected boolean Print_HLine(double xPos, double yPos, double length, double thick) {
        return mSmartPrint.Print_HLine(0,mm2inch(xPos),mm2inch(yPos),mm2inch(length),mm2inch(thick));
    }

    /**
     * S_L in the storage family prints a text line with the integer size 22 and the bold flag;
     * every other size prints scaled text and ignores bold.
     */
    @Override
    protected boolean PrintText(double xPos, double yPos, FontSizeIF fontSize, boolean bold, String text) {
        boolean isSuccess = false;
        if (fontSize instanceof FontSizeIF.StorageBarcodeFontSize) {
            FontSizeIF.StorageBarcodeFontSize size = (FontSizeIF.StorageBarcodeFontSize)fontSize;
            if (size == FontSizeIF.StorageBarcodeFontSize.S_L) {
                isSuccess = mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), mm2inch(yPos), null, bold, (int)getFontSize(fontSize), text);
            } else {
                isSuccess = mSmartPrint.PrintText(0, mDark, mm2inch(xPos), mm2inch(yPos), getFontSize(fontSize), getFontSize(fontSize), text);
            }
        } else {
            isSuccess = mSmartPrint.PrintText(0, mDark, mm2inch(xPos), mm2inch(yPos), getFontSize(fontSize), getFontSize(fontSize), text);
        }
        return isSuccess;
    }

    /**
     * Passes position and width through without mm2inch, unlike the other overrides.
     */
    @Override
    protected boolean Print_QRCode(double xPos, double yPos, double width, String content) {
        return mSmartPrint.DSZPLPrintImageQRCodeMM(xPos, yPos, width, content);
    }

    /**
     * The FontSizeIF argument is not used; the text is always drawn at scale 1.
     */
    @Override
    protected boolean PrintCenterTextInCell(double x, double y, double hight, FontSizeIF fontsizeif, String text) {
        return mSmartPrint.PrintCenterTextInCell(0, mDark, mm2inch(x), mm2inch(y), mm2inch(hight), 1, 1, text);
    }

    /**
     * All three handled types print the same barcode with height values 26 and 28, and T1 first
     * switches the barcode defaults for texts of 20 characters or more. Other types print nothing
     * and return false.
     */
    @Override
    protected boolean PrintCode128(double xPos, double yPos, double narrowWidth, Code128Type code128type, boolean isDisplayCodeText, String text) {
        boolean isSuccess = false;
        switch (code128type) {
            case T1:
                if (text.length() >= 20) {//单号较长时调整条码参数
                    mSmartPrint.DSSetBarcodeDefaults(1,3);
                }
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(narrowWidth), 26, 28, isDisplayCodeText, false, text);
                break;
            case AUTO:
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(narrowWidth), 26, 28, isDisplayCodeText, false, text);
                break;
            case PRINT_GOODS_80:
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(narrowWidth), 26, 28, isDisplayCodeText, false, text);
                break;
            default:
                break;
        }
        return isSuccess;
    }

    @Override
    protected boolean SetCutter(int number, boolean isCutter) {
        return mSmartPrint.DSZPLSetCutter(number, isCutter);
    }

    /**
     * The position is converted from millimetres, and the last argument is fixed at 3.
     */
    @Override
    protected boolean PrintBitmap(double x, double y, Bitmap bitmap) {
        return mSmartPrint.DSZPLPrintImage(mm2inch(x), mm2inch(y), bitmap, 3);
    }
}
