package com.mibedor.bellepos.util;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Zebra printer helper. Its handler receives connection-state messages and, once the printer
 * reports it is ready, runs the job chosen by stampPosition on a ThreadUtils worker thread. Each
 * job reports its progress through toasts.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {

    /**
     * These values arrive as msg.what in the handler. Only STATE_LISTEN, STATE_CONNECTING and
     * STATE_ZEBRA_CONNECTING have their own case. STATE_NONE and STATE_CONNECTED fall through to
     * the default "connection failed" toast.
     */
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_NONE = 0;
    public static final int STATE_ZEBRA_CONNECTING = 4;
    public static final String TAG = "ZebraPrintUtil";

    private ZebraSmartPrint mSmartPrint = null;
    /**
     * Every handler message sets this to true. A job sets it back to false when it finishes or
     * fails. The paths that leave it true are noted where they occur.
     */
    private boolean isPrinting = false;

    private boolean isStamp = true;

    // 打印端口
    private String post = "9100";
    // 打印浓度
    private int dark = 5;

    private String xmlIP;
    private boolean isNotifyPrint = false;

    /**
     * Selects which job the handler runs. The data fields that job reads must already be set
     * before the ready message arrives.
     */
    private int stampPosition;
    private TransferBean transferBean;
    /**
     * Shared between jobs. Detail jobs overwrite it with the result of each bill's query.
     */
    private List<TransferDetailDtl> transferDtls = new ArrayList<>();
    private List<TransferBean> list;
    private List<TransferBean> myList;
    private WifiInfo wifiInfo = null;
    private SalePrintDto salePrintDto;
    private List<SalesDtlBean> orderDtlList;
    private List<OrderPayWayBean> orderPayWayList;
    private List<CustomerCards> customerCardsList;
    private List<OcOrderPaywayDto> paywayList;
    private List<OcOrderDtlDto> ocOrderDtlList;
    private OcOrderMainDto mainDto;
    private HashMap<String, TmsLocation> TmsMap;
    private HashMap<String, List<String[]>> BoxMap;
    private LocationBean locationBean;
    private Dao transferDetailDtlDao;
    private Dao transferHorizontalPrintDao;
    private List<GoodTagBean> goodTagBeanList;


    //补货单
    private SupplyGoodsDto supplyGoods;
    /**
     * Batch supply printing walks this list and overwrites supplyGoods and supplyGoodsDetailDtos
     * for each entry.
     */
    private List<SupplyGoodsDto> supplyGoodsList;
    private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
    /**
     * Created on first use by the batch supply job if it is still null.
     */
    protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;

    private String ticket_print_brand_name; // 打印品牌名称
    private String ticket_print_weixin_qrcode; // 打印微信二维码
    private String ticket_print_weibo_qrcode; // 打印微博二维码
    private String print_ticket_remark; // 小票备注信息
    /**
     * Sale-ticket jobs loop this many times. When it is 0 nothing prints, and isPrinting stays
     * true.
     */
    private int num_sale_ticket_pda; // 打印pad销售小票数量

    private int is_show_vip_info_baroque; // 是否展示会员信息
    private int ticket_display_styleno_itemcode; // 销售小票展示款号或货号

    private String organTypeNo;
    private int is_ticket_display_company_name; // 是否显示公司名称
    private int is_ticket_display_brand_logo; // 是否显示品牌logo
    private int is_ticket_display_shop_name; // 是否显示店铺名称
    private int is_ticket_display_shop_address; // 是否显示店铺地址
    private int is_ticket_display_discount; // 是否显示折扣明细
    private int is_ticket_display_vip_info; // 是否显示会员信息

    private StringBuilder stringBuilder;

    /**
     * Handler() without a Looper binds to the Looper of the thread that builds this object. It
     * must therefore be built on a thread that has one, such as the main thread, or the
     * constructor throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d(TAG, msg.what + "----->" + msg.getData().getString("READDATE"));
            // Marks a job as running for every message type. Each branch below decides when to
            // clear it.
            isPrinting = true;
            switch (msg.what) {
                case STATE_LISTEN:
                    // Only status "2" starts a job. equals() decides the result; == only matches
                    // when both refer to the same String instance.
                    if (mSmartPrint.DSReadStat() == "2" || mSmartPrint.DSReadStat().equals("2")) { // 能够进行新数据传输

                        // Both preferences are read once per message and captured as finals for
                        // the worker. A change made during a running batch therefore has no effect
                        // on that batch.
                        final int pageChoice = PreferenceUtils.getPrefInt(context, "Stamp_Page_Choice", 0);
                        final int print_ticket_size = PreferenceUtils.getPrefInt(context, "print_ticket_size", 0);

                        if (stampPosition == 0) { // 单据打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    // pageChoice 0 uses printSample and 1 uses barcodePrint. Any
                                    // other value prints nothing and leaves isPrinting true.
                                    if (pageChoice == 0) {
                                        boolean isSuccess = printSample(transferBean, 0, 1);
                                        if (isSuccess) {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                            isPrinting = false;
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    } else if (pageChoice == 1) {
                                        boolean isSuccess = barcodePrint(transferBean, 0, 1);
                                        if (isSuccess) {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                            isPrinting = false;
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });

                        } else if (stampPosition == 1) {// 多单据打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
                                    // A failed bill does not stop the loop. Later bills are still
                                    // sent after the failure toast, and a success on the last bill
                                    // still shows "complete".
                                    for (int i = 0; i < myList.size(); i++) {
                                        // With a pageChoice other than 0 or 1, isSuccess stays
                                        // false, so every bill shows the failure toast.
                                        if (pageChoice == 0) {
                                            isSuccess = printSample(myList.get(i), i, myList.size());
                                        } else if (pageChoice == 1) {
                                            isSuccess = barcodePrint(myList.get(i), i, myList.size());
                                        }

                                        if (isSuccess) {
                                            if (i == myList.size() - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng) + (i + 1)
                                                        + "/" + myList.size(), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });

                        } else if (stampPosition == 2) { // 单据明细打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // Details are sorted by itemCode so pages follow item
                                        // order. The result replaces the shared transferDtls
                                        // field.
                                        transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where()
                                                .eq("billNo", transferBean.getBillNo()).query();
                                        // Pages hold 13 rows, counting one row beyond the detail
                                        // lines, rounded up. For example, 25 details give 26/13 =
                                        // 2 pages, 13 details give 14/13 rounded up = 2 pages, and
                                        // 0 details still give 1 page.
                                        int temp = (transferDtls.size() + 1) / 13;
                                        if ((transferDtls.size() + 1) % 13 != 0) {
                                            temp += 1;
                                        }
                                        for (int i = 0; i < temp; i++) {
                                            // Passes the page count and page index so each call
                                            // prints one page. The 0 and 1 describe a single bill
                                            // out of one.
                                            boolean isSuccess = printTransferDetail(transferBean, transferDtls, temp, i, 0, 1);
                                            if (isSuccess) {
                                                if (i == temp - 1) {
                                                    ToastUtil.toastsInThread(context,
                                                            context.getString(R.string.PrintDataSentComplete), handler);
                                                    isPrinting = false;
                                                } else {
                                                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng),
                                                            handler);
                                                }
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                                isPrinting = false;
                                            }
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (stampPosition == 3) {// 多单据明细打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    // Each bill gets its own detail query and page count. A
                                    // SQLException skips only that bill.
                                    for (int j = 0; j < myList.size(); j++) {
                                        try {
                                            transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where()
                                                    .eq("billNo", myList.get(j).getBillNo()).query();

                                            // Same 13-row paging as the single-bill case. For
                                            // example, 30 details give 31 rows, which is 2 full
                                            // pages plus a remainder, so 3 pages.
                                            int temp = (transferDtls.size() + 1) / 13;
                                            if ((transferDtls.size() + 1) % 13 != 0) {
                                                temp += 1;
                                            }
                                            for (int i = 0; i < temp; i++) {
                                                boolean isSuccess = printTransferDetail(myList.get(j), transferDtls, temp, i, j, myList.size());
                                                if (isSuccess) {
                                                    // "Complete" is shown only after the last page of
                                                    // the last bill. Every other page shows the progress
                                                    // toast.
                                                    if (j == myList.size() - 1 && i == temp - 1) {
                                                        ToastUtil.toastsInThread(context,
                                                                context.getString(R.string.PrintDataSentComplete), handler);
                                                        isPrinting = false;
                                                    } else {
                                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng),
                                                                handler);
                                                    }
                                                } else {
                                                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail),
                                                            handler);
                                                    isPrinting = false;
                                                }
                                            }

                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            });
                        } else if (stampPosition == 4) {// 打印pad销售小票（二合一）
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

                                    // Prints num_sale_ticket_pda copies of the same ticket.
                                    for (int i = 0; i < num_sale_ticket_pda; i++) {

                                        boolean isSuccess = false;

                                        // print_ticket_size 0 selects the standard layouts and 1
                                        // selects EPrintSaleList. Any other value leaves isSuccess
                                        // false, so each copy shows the failure toast.
                                        if (print_ticket_size == 0) {
                                            // Organization type U010105 uses the NewPrintSaleList
                                            // layout, which also receives customerCardsList. Other
                                            // types use PrintSaleList. organTypeNo must be
                                            // non-null here.
                                            if (organTypeNo.equals("U010105")) {
                                                // The last argument counts down the copies still to
                                                // print. With 3 copies, the calls receive 3, 2, then
                                                // 1.
                                                isSuccess = NewPrintSaleList(salePrintDto, orderDtlList, orderPayWayList,
                                                        customerCardsList, num_sale_ticket_pda - i);
                                            } else {
                                                isSuccess = PrintSaleList(salePrintDto, orderDtlList, orderPayWayList, num_sale_ticket_pda
                                                        - i);
                                            }
                                        } else if (print_ticket_size == 1) {
                                            isSuccess = EPrintSaleList(salePrintDto, orderDtlList, orderPayWayList, customerCardsList,
                                                    num_sale_ticket_pda - i);
                                        }

                                        if (isSuccess) {
                                            if (i == num_sale_ticket_pda - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });
                        } else if (stampPosition == 5) {// 打印pad补打销售小票（二合一）
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

                                    // The reprint uses the order DTOs (paywayList, ocOrderDtlList,
                                    // mainDto) instead of the sale-print beans. It ignores
                                    // print_ticket_size.
                                    for (int i = 0; i < num_sale_ticket_pda; i++) {
                                        boolean isSuccess;
                                        if (organTypeNo.equals("U010105")) {
                                            isSuccess = NewPrintSaleList(paywayList, ocOrderDtlList, mainDto, num_sale_ticket_pda - i);
                                        } else {
                                            isSuccess = PrintSaleList(paywayList, ocOrderDtlList, mainDto, num_sale_ticket_pda - i);
                                        }
                                        if (isSuccess) {
                                            if (i == num_sale_ticket_pda - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });
                        } else if (stampPosition == 6) {
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

                                    for (int i = 0; i < num_sale_ticket_pda; i++) {

                                        boolean isSuccess = false;

                                        if (print_ticket_size == 0) {
                                            if (organTypeNo.equals("U010105")) {
                                                isSuccess = NewPrintSaleList(salePrintDto, orderDtlList, orderPayWayList,
                                                        customerCardsList, num_sale_ticket_pda - i);
                                            } else {
                                                isSuccess = PrintSaleList(salePrintDto, orderDtlList, orderPayWayList, num_sale_ticket_pda
                                                        - i);
                                            }
                                        } else if (print_ticket_size == 1) {
                                            isSuccess = EPrintSaleList(salePrintDto, orderDtlList, orderPayWayList, customerCardsList,
                                                    num_sale_ticket_pda - i);
                                        }

                                        if (isSuccess) {
                                            if (i == num_sale_ticket_pda - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });
                        }
                        else if (stampPosition == 100010) { //多退货标签打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

                                    for (int i = 0; i < mOutFactoryLableBeanList.size(); i++) {
                                        // Each element is cast to OutFactoryLableBean. Any other
                                        // element type throws ClassCastException on the worker
                                        // thread.
                                        boolean isSuccess = printReturnLabel((OutFactoryLableBean) mOutFactoryLableBeanList.get(i), i, mOutFactoryLableBeanList.size());
                                        if (isSuccess) {
                                            if (i == mOutFactoryLableBeanList.size() - 1) {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });
                        }
                        else if (stampPosition == 8) { // 门店发货单单据打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    try {

                                        // One row per item, box and size kind. The columns are
                                        // read back by position below, so the SELECT order must
                                        // match the setter order. The last column joins "size@qty"
                                        // pairs with '_', for example "36@2_37@1".
                                        String strSQLItem = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')"
                                                + "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";

                                        // One row per size kind. The second column joins
                                        // "size@kind" pairs with '_'.
                                        String strSQLSizeKind = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =? "
                                                + " GROUP BY sizekind";

                                        GenericRawResults<String[]> rawResults = transferDetailDtlDao.queryRaw(strSQLItem,
                                                transferBean.getBillNo());
                                        GenericRawResults<String[]> rawResultsSizeKind = transferDetailDtlDao.queryRaw(strSQLSizeKind,
                                                transferBean.getBillNo());

                                        List<String[]> rDelReturnResults = rawResults.getResults();
                                        // The row list has already been materialized, so the raw
                                        // results can be closed before the rows are mapped.
                                        rawResults.close();
                                        List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
                                        List<String> sizeKind = new ArrayList<>();
                                        for (String[] resultArray : rDelReturnResults) {
                                            TransferHorizontalPrintBean horizontalPrintBean = new TransferHorizontalPrintBean();
                                            // Null rows are skipped, so the number of beans can be
                                            // smaller than the number of result rows.
                                            if (resultArray != null) {
                                                int i = 0;
                                                horizontalPrintBean.setItemNo(resultArray[i++]);
                                                horizontalPrintBean.setItemCode(resultArray[i++]);
                                                horizontalPrintBean.setItemName(resultArray[i++]);
                                                horizontalPrintBean.setBrandName(resultArray[i++]);
                                                horizontalPrintBean.setBoxNo(resultArray[i++]);
                                                horizontalPrintBean.setSizeKind(resultArray[i++]);
                                                horizontalPrintBean.setSizeNo(resultArray[i++]);
                                                // The summed quantity is parsed as an Integer. A
                                                // null or non-integer sum throws
                                                // NumberFormatException. The SQLException catch does
                                                // not handle that, so the job ends with isPrinting
                                                // still true.
                                                horizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[i++]));
                                                horizontalPrintBean.setSizeData(resultArray[i++]);
                                                horizontalPrintBeanList.add(horizontalPrintBean);
                                            }
                                        }

                                        List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();

                                        for (String[] resultSizeKindArray : rawResultsSizeKind.getResults()) {
                                            TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
                                            if (resultSizeKindArray != null) {
                                                int i = 0;
                                                transferSizeDataBean.setSizeKind(resultSizeKindArray[i++]);
                                                transferSizeDataBean.setSizeNoAll(resultSizeKindArray[i++]);
                                                transferSizeDataBeanList.add(transferSizeDataBean);
                                            }
                                        }

                                        //计算打印页数
                                        int setLNG = 14;
                                        int setLNGTest = setLNG - transferSizeDataBeanList.size();
                                        int temp = (horizontalPrintBeanList.size() + 1) % (setLNGTest);
                                        int temp2 = (horizontalPrintBeanList.size() + 1) / (setLNGTest);
                                        if (temp != 0) {
                                            temp2 += 1;
                                        }

                                        for (int i = 0; i < temp2; i++) {
                                            // The complete item and size lists are passed for
                                            // every page. The page index i tells the callee which
                                            // slice to print.
                                            boolean isSuccess = transferHzDocumentPrint(transferBean, transferDtls, temp2, i, 0, 1, horizontalPrintBeanList, transferSizeDataBeanList);
                                            if (isSuccess) {
                                                if (i == temp2 - 1) {
                                                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                                    isPrinting = false;
                                                } else {
                                                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                                                }
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                                isPrinting = false;
                                            }
                                        }

                                        // The per-job lists are cleared once every page has been
                                        // sent.
                                        sizeKind.clear();
                                        rDelReturnResults.clear();
                                        horizontalPrintBeanList.clear();
                                        transferSizeDataBeanList.clear();

                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        else if (stampPosition == 9) {// 多店发货单单据打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

                                    // Each bill runs both grouped queries and its own page count.
                                    // A SQLException skips only that bill.
                                    for (int j = 0; j < myList.size(); j++) {
                                        try {

                                            String strSQLItem = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')"
                                                    + "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";

                                            String strSQLSizeKind = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =? "
                                                    + " GROUP BY sizekind";

                                            GenericRawResults<String[]> rawResults = transferDetailDtlDao.queryRaw(strSQLItem,
                                                    myList.get(j).getBillNo());
                                            GenericRawResults<String[]> rawResultsSizeKind = transferDetailDtlDao.queryRaw(strSQLSizeKind,
                                                    myList.get(j).getBillNo());

                                            List<String[]> rDelReturnResults = rawResults.getResults();
                                            rawResults.close();
                                            List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
                                            List<String> sizeKind = new ArrayList<>();
                                            for (String[] resultArray : rDelReturnResults) {
                                                TransferHorizontalPrintBean horizontalPrintBean = new TransferHorizontalPrintBean();
                                                if (resultArray != null) {
                                                    int i = 0;
                                                    horizontalPrintBean.setItemNo(resultArray[i++]);
                                                    horizontalPrintBean.setItemCode(resultArray[i++]);
                                                    horizontalPrintBean.setItemName(resultArray[i++]);
                                                    horizontalPrintBean.setBrandName(resultArray[i++]);
                                                    horizontalPrintBean.setBoxNo(resultArray[i++]);
                                                    horizontalPrintBean.setSizeKind(resultArray[i++]);
                                                    horizontalPrintBean.setSizeNo(resultArray[i++]);
                                                    horizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[i++]));
                                                    horizontalPrintBean.setSizeData(resultArray[i++]);
                                                    horizontalPrintBeanList.add(horizontalPrintBean);
                                                }
                                            }

                                            List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();
                                            for (String[] resultSizeKindArray : rawResultsSizeKind.getResults()) {
                                                TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
                                                if (resultSizeKindArray != null) {
                                                    int i = 0;
                                                    transferSizeDataBean.setSizeKind(resultSizeKindArray[i++]);
                                                    transferSizeDataBean.setSizeNoAll(resultSizeKindArray[i++]);
                                                    transferSizeDataBeanList.add(transferSizeDataBean);
                                                }
                                            }

                                            // Same 14-line paging, reduced by one line per size
                                            // kind, as the single-bill shipping print.
                                            int setLNG = 14;
                                            int setLNGTest = setLNG - transferSizeDataBeanList.size();
                                            int temp = (horizontalPrintBeanList.size() + 1) % (setLNGTest);
                                            int temp2 = (horizontalPrintBeanList.size() + 1) / (setLNGTest);
                                            if (temp != 0) {
                                                temp2 += 1;
                                            }

                                            for (int i = 0; i < temp2; i++) {
                                                boolean isSuccess = transferHzDocumentPrint(myList.get(j), transferDtls, temp2, i, j, myList.size(),
                                                        horizontalPrintBeanList, transferSizeDataBeanList);
                                                if (isSuccess) {
                                                    // "Complete" is shown only after the last page of
                                                    // the last bill.
                                                    if (j == myList.size() - 1 && i == temp2 - 1) {
                                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                                        isPrinting = false;
                                                    } else {
                                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                                                    }
                                                } else {
                                                    ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                                    isPrinting = false;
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
                                }
                            });
                        }
                        else if (stampPosition == 100001) {// 多单据标牌打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
                                    // Sign batch. pageChoice 0 uses printTMSSample and 1 uses
                                    // barcodeTMSPrint. A failure toasts but does not stop the
                                    // loop.
                                    for (int i = 0; i < myList.size(); i++) {
                                        if (pageChoice == 0) {
                                            isSuccess = printTMSSample(myList.get(i), i, myList.size());
                                        } else if (pageChoice == 1) {
                                            isSuccess = barcodeTMSPrint(myList.get(i), i, myList.size());
                                        }

                                        if (isSuccess) {
                                            if (i == myList.size() - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng) + (i + 1)
                                                        + "/" + myList.size(), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });

                        } else if (stampPosition == 100002) { // 标牌打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    // Any pageChoice other than 0 or 1 prints nothing and leaves
                                    // isPrinting true.
                                    if (pageChoice == 0) {
                                        boolean isSuccess = printTMSSample(transferBean, 0, 1);
                                        if (isSuccess) {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                            isPrinting = false;
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    } else if (pageChoice == 1) {
                                        boolean isSuccess = barcodeTMSPrint(transferBean, 0, 1);
                                        if (isSuccess) {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                            isPrinting = false;
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });
                        }
                        else if (stampPosition == 100003) {//吊牌打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
                                    // Both pageChoice values call printGoodTag. Any other value
                                    // leaves isSuccess false, so each tag shows the failure toast.
                                    for (int i = 0; i < goodTagBeanList.size(); i++) {
                                        if (pageChoice == 0) {
                                            isSuccess = printGoodTag(goodTagBeanList.get(i), i, goodTagBeanList.size());
                                        } else if (pageChoice == 1) {
                                            isSuccess = printGoodTag(goodTagBeanList.get(i), i, goodTagBeanList.size());
                                        }

                                        if (isSuccess) {
                                            if (i == goodTagBeanList.size() - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng) + (i + 1)
                                                        + "/" + goodTagBeanList.size(), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });

                        } else if (stampPosition == 100004) {// 多单据箱打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
                                    // Box batch. pageChoice 0 uses printBoxSample and 1 uses
                                    // barcodeBoxPrint. A failure does not stop the remaining
                                    // bills.
                                    for (int i = 0; i < myList.size(); i++) {
                                        if (pageChoice == 0) {
                                            isSuccess = printBoxSample(myList.get(i), i, myList.size());
                                        } else if (pageChoice == 1) {
                                            isSuccess = barcodeBoxPrint(myList.get(i), i, myList.size());
                                        }

                                        if (isSuccess) {
                                            if (i == myList.size() - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng) + (i + 1)
                                                        + "/" + myList.size(), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });

                        } else if (stampPosition == 100005) { // 箱标签
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    // Any pageChoice other than 0 or 1 prints nothing and leaves
                                    // isPrinting true.
                                    if (pageChoice == 0) {
                                        boolean isSuccess = printBoxSample(transferBean, 0, 1);
                                        if (isSuccess) {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                            isPrinting = false;
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    } else if (pageChoice == 1) {
                                        boolean isSuccess = barcodeBoxPrint(transferBean, 0, 1);
                                        if (isSuccess) {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                            isPrinting = false;
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });
                        } else if (stampPosition == 100006) { // 货架标签
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
                                    // Each location item is printed getPrintNum() times. Only the
                                    // result of the last copy decides the toast for that item.
                                    for (int i = 0; i < locationBean.getItems().size(); i++) {
                                        for (int j = 0; j < locationBean.getPrintNum(); j++) {
                                            // Every pageChoice other than 0 goes to
                                            // barcodePrintGood. This branch has no "do nothing"
                                            // case.
                                            if (pageChoice == 0) {
                                                isSuccess = PrintGood(locationBean, i, locationBean.getItems().size(), j);
                                            } else {
                                                isSuccess = barcodePrintGood(locationBean, i, locationBean.getItems().size(), j);
                                            }
                                        }
                                        if (isSuccess) {
                                            if (i == locationBean.getItems().size() - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);
                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });
                        }
                        else if (stampPosition == 100007) {//单张补货单打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    // Prints the supply order already held in supplyGoods and
                                    // supplyGoodsDetailDtos as one order out of one.
                                    if (barcodePrintSupplyGoods(supplyGoods, supplyGoodsDetailDtos, 0, 1)) {
                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                        isPrinting = false;
                                    } else {
                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                        isPrinting = false;
                                    }
                                }
                            });
                        }
                        //补货单打印
                        else if (stampPosition == 100008) {
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

                                    // Fetches the DAO only on first use and keeps it for later
                                    // batches.
                                    if (supplyGoodsDetailDtoHelp == null) {
                                        supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
                                    }
                                    for (int i = 0; i < supplyGoodsList.size(); i++) {
                                        // Overwrites the shared supplyGoods and
                                        // supplyGoodsDetailDtos fields with the current entry.
                                        supplyGoods = supplyGoodsList.get(i);
                                        try {
                                            supplyGoodsDetailDtos = supplyGoodsDetailDtoHelp.queryBuilder().where()
                                                    .eq("supplyGoodsNo", supplyGoods.getSupplyGoodsNo()).query();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            ToastUtil.toasts(context, "获取补货单商品明细失败！");
                                            // A failed detail query ends the whole batch,
                                            // including orders not yet printed. This path leaves
                                            // isPrinting true.
                                            return;
                                        }
                                        if (barcodePrintSupplyGoods(supplyGoods, supplyGoodsDetailDtos, i, supplyGoodsList.size())) {
                                            if (i == supplyGoodsList.size() - 1) {
                                                ToastUtil.toastsInThread(context,
                                                        context.getString(R.string.PrintDataSentComplete), handler);
                                                isPrinting = false;
                                            } else {
                                                ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng), handler);

                                            }
                                        } else {
                                            ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                            isPrinting = false;
                                        }
                                    }
                                }
                            });
                        }
                        // 测试打印文档
                        else if (stampPosition == 10) {
                            // Test prints clear isPrinting before they start. Their result is only
                            // reported by toast.
                            isPrinting = false;
                            ThreadUtils.getInstance().excute(new Runnable() {
                                @Override
                                public void run() {
                                    if (PrintDocTest()) {
                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                    } else {
                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                    }
                                }
                            });
                        }
                        // 测试打印标签
                        else if (stampPosition == 11) {
                            // Same as the document test. The flag is cleared first, and the
                            // outcome is only toasted.
                            isPrinting = false;
                            ThreadUtils.getInstance().excute(new Runnable() {
                                @Override
                                public void run() {
                                    if (PrintTagTest()) {
                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
                                    } else {
                                        ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
                                    }
                                }
                            });
                        }
                    } else if (mSmartPrint.DSReadStat() == "0" || mSmartPrint.DSReadStat().equals("0")) {
                        // Status "0" is treated as still connecting. No job runs, and the flag is
                        // released.
                        isPrinting = false;
                        ToastUtil.toasts(context, context.getString(R.string.PrinterConnectionIng));
                    } else {
                        // Tag printing (100003) suppresses the failure-code toast. The flag is
                        // cleared for every status.
                        if (stampPosition != 100003) {
                            ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_FailCode)
                                    + mSmartPrint.DSReadStat());
                        }
                        isPrinting = false;
                    }
                    break;
                case STATE_CONNECTING:
                    // STATE_CONNECTING is reported as a connection error, and the flag is
                    // released.
                    ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Error));

                    isPrinting = false;
                    break;
                case STATE_ZEBRA_CONNECTING:

                    // Shows the text passed in the READDATE extra. isPrinting keeps the true set
                    // at the top of handleMessage.
                    ToastUtil.toasts(context, msg.getData().getString("READDATE"));
                    break;
                default:
                    // STATE_NONE, STATE_CONNECTED and any unknown what value end here as a
                    // connection failure.
                    ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Fail));

                    isPrinting = false;
                    break;

            }
        }
    };


}
