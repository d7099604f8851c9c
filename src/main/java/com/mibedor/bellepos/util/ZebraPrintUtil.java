/*
 * Sends print jobs for transfer bills, detail sheets, TMS, tag, box and shelf labels,
 * replenishment orders, return labels and sales receipts through one ZebraSmartPrint object, which
 * is built with this class's handler. A request goes from a public entry method through
 * printerStart, which needs a network connection, to checkStampIp. checkStampIp picks the address
 * stored under "printB" or "printA" by stampPosition and needs a non-empty Wi-Fi SSID. Unless
 * isNotifyPrint is set or the position connects directly, a confirmation dialog comes before
 * setTcpAddress. In this class no layout is drawn until handleMessage gets STATE_LISTEN with read
 * state "2". isStamp and isPrinting gate new requests, while tailPos, linkList and the x, y, xx
 * and yy fields carry positions between the receipt and replenishment helpers.
 */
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
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import com.mibedor.base.util.NetUtil;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import java.util.LinkedList;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import com.mibedor.bellepos.bean.MobilePosUser;
import java.util.Date;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.util.Log;
import java.util.Collections;
import java.util.Map;
import java.io.UnsupportedEncodingException;
import android.graphics.Bitmap;

/**
 * Zebra printer helper. Its handler receives connection-state messages and, once the printer
 * reports it is ready, runs the job chosen by stampPosition on a ThreadUtils worker thread. Each
 * job reports its progress through toasts.
 * <p>
 * Each public print method only stores its arguments in fields and sets stampPosition, then calls
 * printerStart. The fields stay set between calls, so one instance prints one job at a time.
 * <p>
 * Builds transfer labels through mSmartPrint. That field starts as null, and both methods use it
 * without a null check, so it must be assigned before either method runs.
 * <p>
 * 描述：斑马打印机工具
 * <p>
 * <p>
 * 小票打印工具类
 * Zebra打印
 * <p>
 * Builds ZPL label jobs for a Zebra printer through mSmartPrint. A batch is numbered by persent
 * from 0 to nums - 1, and the connection is closed after index nums - 1.
 * <p>
 * Builds ZPL labels through mSmartPrint. Each label opens with PrintText mode 2 and is closed by
 * PrintText mode 3, so keep that pair around any drawing added.
 * <p>
 * Prints sales receipts on Zebra label printers: the sale list with its row items,
 * the page header, and the totals and remarks tail.
 * <p>
 * Prints sales tickets through mSmartPrint. Positions are worked out in millimetres and passed to
 * the printer in inches via mm2inch; the inch offsets added to printHight below are already in
 * inches.
 * <p>
 * Zebra implementation of the PrinterCode drawing calls. Positions and lengths come in millimetres
 * and pass through mm2inch before reaching mSmartPrint.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {

    /**
     * Codes compared with msg.what in handleMessage. STATE_LISTEN is the only one that can start a
     * job. STATE_CONNECTING shows the connection-error toast, STATE_ZEBRA_CONNECTING shows the
     * message's own READDATE text, and STATE_NONE or any other code falls through to the default
     * failure toast.
     */
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_NONE = 0;
    public static final int STATE_ZEBRA_CONNECTING = 4;
    /**
     * Log tag for the message trace at the top of handleMessage.
     */
    public static final String TAG = "ZebraPrintUtil";

    //zebra
    private ZebraSmartPrint mSmartPrint = null; //斑马打印机对象
    /**
     * Marks a job in progress. handleMessage sets it for every message, and the worker runnables
     * clear it when a job completes or fails. While it is true, showStampDialog and the
     * direct-connect branch of checkStampIp show a "task submitted" toast instead of calling
     * setTcpAddress.
     */
    private boolean isPrinting = false;

    /**
     * Lets only one request through printerStart at a time. printerStart clears it before
     * checkStampIp, and every later exit sets it back to true: the failure toasts in checkStampIp,
     * the direct-connect branch, the isNotifyPrint path and both dialog buttons. While it is
     * false, a new request stops in printerStart.
     */
    private boolean isStamp = true;

    // 打印端口
    private String post = "9100";
    // 打印浓度
    private int dark = 5;

    /**
     * Printer address printed on the test pages. Only DocTestPrint assigns it; the local of the
     * same name in checkStampIp leaves this field unchanged.
     */
    private String xmlIP;
    /**
     * When true, showStampDialog skips the confirmation dialog and connects at once. Entry methods
     * that take the flag set it before printerStart, and printerStart sets it back to false as it
     * returns.
     */
    private boolean isNotifyPrint = false;

    /**
     * Job selector shared by checkStampIp (which stored address), showStampDialog (which prompt)
     * and handleMessage (which layout runs). Every entry method overwrites it, so it always
     * describes the latest request, not one still being printed.
     */
    private int stampPosition; // 打印类型
    /**
     * Single bill read by positions 0, 2, 8, 100002 and 100005, and by the prompt text for
     * positions 0, 2 and 8.
     */
    private TransferBean transferBean;
    /**
     * Detail rows of the current bill, replaced by each query in positions 2 and 3 before that
     * bill's pages are laid out.
     */
    private List<TransferDetailDtl> transferDtls = new ArrayList<>();
    private List<TransferBean> list;
    /**
     * Bills for the batch positions 1, 3, 9, 100001 and 100004; showStampDialog lists their bill
     * numbers, numbered from 1, in the prompt for 1, 3, 9 and 100001.
     */
    private List<TransferBean> myList;
    /**
     * Wi-Fi connection info captured once in initData; the test pages print the device address
     * from this snapshot, not from the connection at print time.
     */
    private WifiInfo wifiInfo = null; //wifi信息
    /**
     * Receipt data for positions 4 and 6, set together with orderDtlList, orderPayWayList and
     * customerCardsList by localSaleListPrint and read on the worker when the printer becomes
     * ready.
     */
    private SalePrintDto salePrintDto;
    private List<SalesDtlBean> orderDtlList;
    private List<OrderPayWayBean> orderPayWayList;
    private List<CustomerCards> customerCardsList; //顾客信息
    /**
     * Online order data for position 5, set together with ocOrderDtlList and mainDto by
     * onlineSaleListPrint.
     */
    private List<OcOrderPaywayDto> paywayList; //支付方式列表
    private List<OcOrderDtlDto> ocOrderDtlList;
    private OcOrderMainDto mainDto;
    /**
     * Bill number to TmsLocation lookup read by printTMSSample and barcodeTMSPrint. Both set it to
     * null after a batch's last label, so transferPrintTms or transferSinglePrintTms must supply
     * it again before the next TMS job.
     */
    private HashMap<String, TmsLocation> TmsMap;
    /**
     * Bill number to box rows for the box label positions. In each String[] the layouts read index
     * 0 as the box barcode content and index 1 as the text after the box count.
     */
    private HashMap<String, List<String[]>> BoxMap;
    /**
     * Shelf label data for position 100006: one label per entry of getItems(), each repeated
     * getPrintNum() times, with getSizes() listed in a grid.
     */
    private LocationBean locationBean;
    /**
     * ORMLite DAO for TransferDetailDtl, fetched once in initData. It serves the detail queries of
     * positions 2 and 3, the raw SQL of positions 8 and 9 and the box and brand lookups in
     * ToQRCodeString.
     */
    private Dao transferDetailDtlDao;
    private Dao transferHorizontalPrintDao;
    /**
     * Tags for position 100003, set by onlineSaleGoodListPrint.
     */
    private List<GoodTagBean> goodTagBeanList;


    //补货单
    private SupplyGoodsDto supplyGoods;
    /**
     * Orders for batch position 100008; each order's detail rows are queried on the worker, so the
     * orders need not carry them.
     */
    private List<SupplyGoodsDto> supplyGoodsList;
    /**
     * Detail rows of supplyGoods. SupplyGoodsPrint sets both for position 100007, and position
     * 100008 overwrites both for each order in turn.
     */
    private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
    /**
     * Created lazily by position 100008 on its first run and kept for later batches.
     */
    protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;

    /**
     * These receipt settings are read from preferences once, in initData, and are not refreshed
     * while this object lives.
     */
    private String ticket_print_brand_name; // 打印品牌名称
    private String ticket_print_weixin_qrcode; // 打印微信二维码
    //小票是否添加二维码图片
    private String ticket_print_weibo_qrcode; // 打印微博二维码
    //小票备注
    private String print_ticket_remark; // 小票备注信息
    /**
     * Copies printed per receipt, default 1. The receipt branches loop this many times and pass
     * num_sale_ticket_pda - i as isEnd. With 3 copies isEnd runs 3, 2, 1, so only the last copy
     * closes the link.
     */
    private int num_sale_ticket_pda; // 打印pad销售小票数量

    // code
    private int is_show_vip_info_baroque; // 是否展示会员信息
    //小票显示款号(0)或商品编码
    private int ticket_display_styleno_itemcode; // 销售小票展示款号或货号

    /**
     * Receipt positions 4, 5 and 6 compare it with "U010105". A match selects the NewPrintSaleList
     * layouts, and any other value, the empty default included, selects PrintSaleList; for
     * positions 4 and 6 this only applies when print_ticket_size is 0.
     */
    private String organTypeNo; // 机构类型
    /**
     * Display flags for the receipt layouts. Company name, shop name, shop address and discount
     * columns print when their flag is 0, while the brand name prints only when
     * is_ticket_display_brand_logo is 1 and the member line only when is_ticket_display_vip_info
     * is 1.
     */
    private int is_ticket_display_company_name; // 是否显示公司名称
    private int is_ticket_display_brand_logo; // 是否显示品牌logo
    private int is_ticket_display_shop_name; // 是否显示店铺名称
    private int is_ticket_display_shop_address; // 是否显示店铺地址
    private int is_ticket_display_discount; // 是否显示折扣明细
    //是否展示小票会员信息
    private int is_ticket_display_vip_info; // 是否显示会员信息

    /**
     * Numbered bill list for the batch prompt, rebuilt for each dialog and emptied by either
     * button.
     */
    private StringBuilder stringBuilder;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that runs field
     * initialisation. This object must therefore be constructed on a thread with a Looper, such as
     * the main thread, and every printer message is handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is logged with its READDATE extra, which STATE_ZEBRA_CONNECTING also
            // shows as a toast.
            Logger.d(TAG, msg.what + "----->" + msg.getData().getString("READDATE"));
            // Raised for every message type. The branches below and the worker runnables lower it
            // again, except STATE_ZEBRA_CONNECTING, which leaves it raised.
            isPrinting = true;
            switch (msg.what) {
                case STATE_LISTEN:
                    // Only a read state of "2" starts a job. A read state of "0" toasts that the
                    // printer is still connecting, and any other value toasts the code returned by
                    // DSReadStat.
                    if (mSmartPrint.DSReadStat() == "2" || mSmartPrint.DSReadStat().equals("2")) { // 能够进行新数据传输

                        // Both settings are read on the handler thread at the moment the printer
                        // is ready, so a change made after the request still applies to it.
                        // pageChoice 0 selects the sample layouts and 1 the barcode layouts for
                        // bill, TMS and box labels; other values skip those layouts entirely.
                        final int pageChoice = PreferenceUtils.getPrefInt(context, "Stamp_Page_Choice", 0);
                        // 0 selects the wide receipts (tag width 1100) and 1 selects
                        // EPrintSaleList (tag width 800); only positions 4 and 6 read it.
                        final int print_ticket_size = PreferenceUtils.getPrefInt(context, "print_ticket_size", 0);

                        // Single bill: index 0 of 1, so the layout method also closes the link,
                        // and isPrinting is cleared in both outcomes.
                        if (stampPosition == 0) { // 单据打印
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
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
                            // Batch of bills in list order. Each label gets index i and
                            // myList.size(), so only the last one closes the link. A failed label
                            // shows the failure toast and clears isPrinting, but the loop still
                            // sends the remaining bills.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
                                    for (int i = 0; i < myList.size(); i++) {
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
                                                // Progress toast with a count, e.g. "2/5" after the
                                                // second of five bills.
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
                            // Detail sheet of one bill, run on the worker because it queries the
                            // database. Rows for transferBean's bill are read ordered by itemCode
                            // and then laid out 13 per page.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where()
                                                .eq("billNo", transferBean.getBillNo()).query();
                                        // Page count is ceil((rows + 1) / 13), keeping one slot
                                        // for the total row. 25 rows give 26 / 13 = 2 pages
                                        // exactly. 13 rows give 14 / 13 = 1 remainder 1, so 2
                                        // pages, and the second page holds only the total.
                                        int temp = (transferDtls.size() + 1) / 13;
                                        if ((transferDtls.size() + 1) % 13 != 0) {
                                            temp += 1;
                                        }
                                        for (int i = 0; i < temp; i++) {
                                            // Bill index 0 of 1, so printTransferDetail closes the
                                            // link after the last page.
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
                                        // A failed query is only logged: no toast is shown and no
                                        // page is sent.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (stampPosition == 3) {// 多单据明细打印
                            // Detail sheets for each bill of myList, paged like position 2. A
                            // query failure skips that bill and the loop goes on to the next. The
                            // completion toast and the link close come only with the last page of
                            // the last bill, which printTransferDetail detects from j and
                            // myList.size().
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    for (int j = 0; j < myList.size(); j++) {
                                        try {
                                            transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where()
                                                    .eq("billNo", myList.get(j).getBillNo()).query();

                                            int temp = (transferDtls.size() + 1) / 13;
                                            if ((transferDtls.size() + 1) % 13 != 0) {
                                                temp += 1;
                                            }
                                            for (int i = 0; i < temp; i++) {
                                                boolean isSuccess = printTransferDetail(myList.get(j), transferDtls, temp, i, j, myList.size());
                                                if (isSuccess) {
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
                            // Sales receipt copies. For each copy the layout is picked from
                            // print_ticket_size and organTypeNo. The countdown num_sale_ticket_pda
                            // - i is passed as isEnd and reaches 1 only on the last copy, the
                            // value at which the layout closes the link.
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
                        } else if (stampPosition == 5) {// 打印pad补打销售小票（二合一）
                            // Reprint of an online order from paywayList, ocOrderDtlList and
                            // mainDto. Unlike positions 4 and 6, print_ticket_size is not read
                            // here; organTypeNo alone picks the layout.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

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
                            // Same steps as position 4, including the layout choice and the isEnd
                            // countdown.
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
                            // Return labels from mOutFactoryLableBeanList, an inherited field that
                            // PrintOutFactoryLabel fills. Each label gets index i of the list
                            // size, and printReturnLabel closes the link after the last one.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

                                    for (int i = 0; i < mOutFactoryLableBeanList.size(); i++) {
                                        boolean isSuccess = printReturnLabel(mOutFactoryLableBeanList.get(i), i, mOutFactoryLableBeanList.size());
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
                            // Horizontal transfer sheet for one bill. Two raw queries build it.
                            // The first gives one row per item, box and size kind, with the summed
                            // quantity and a "size@quantity" list joined by "_". The second gives
                            // one row per size kind with its "size@kind" list, from which only the
                            // sizes are used.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    try {

                                        String strSQLItem = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')"
                                                + "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";

                                        String strSQLSizeKind = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =? "
                                                + " GROUP BY sizekind";

                                        // queryRaw returns each row as a String[] in SELECT order,
                                        // and the setters below read the columns by that position.
                                        GenericRawResults<String[]> rawResults = transferDetailDtlDao.queryRaw(strSQLItem,
                                                transferBean.getBillNo());
                                        GenericRawResults<String[]> rawResultsSizeKind = transferDetailDtlDao.queryRaw(strSQLSizeKind,
                                                transferBean.getBillNo());

                                        List<String[]> rDelReturnResults = rawResults.getResults();
                                        // rawResults is closed once its rows are held in
                                        // rDelReturnResults.
                                        rawResults.close();
                                        List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
                                        List<String> sizeKind = new ArrayList<>();
                                        for (String[] resultArray : rDelReturnResults) {
                                            TransferHorizontalPrintBean horizontalPrintBean = new TransferHorizontalPrintBean();
                                            if (resultArray != null) {
                                                int i = 0;
                                                // Index order must match the SELECT list: itemNo,
                                                // itemCode, itemName, brandName, boxNo, sizeKind,
                                                // sizeNo, quantity sum, size data. Adding or moving
                                                // a column means changing both the query and these
                                                // reads.
                                                horizontalPrintBean.setItemNo(resultArray[i++]);
                                                horizontalPrintBean.setItemCode(resultArray[i++]);
                                                horizontalPrintBean.setItemName(resultArray[i++]);
                                                horizontalPrintBean.setBrandName(resultArray[i++]);
                                                horizontalPrintBean.setBoxNo(resultArray[i++]);
                                                horizontalPrintBean.setSizeKind(resultArray[i++]);
                                                horizontalPrintBean.setSizeNo(resultArray[i++]);
                                                // The quantity sum arrives as text and is parsed
                                                // with Integer.valueOf.
                                                horizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[i++]));
                                                horizontalPrintBean.setSizeData(resultArray[i++]);
                                                horizontalPrintBeanList.add(horizontalPrintBean);
                                            }
                                        }

                                        List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();

                                        // Each size-kind row gives the kind and its
                                        // underscore-joined "size@kind" list; parseList later
                                        // keeps only the sizes.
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
                                        // Each size kind takes a header line, so a page holds 14
                                        // minus the number of kinds. With 3 kinds a page has 11
                                        // slots, and 20 item rows plus the total slot give 21 / 11
                                        // = 1 remainder 10, so 2 pages.
                                        int setLNGTest = setLNG - transferSizeDataBeanList.size();
                                        int temp = (horizontalPrintBeanList.size() + 1) % (setLNGTest);
                                        int temp2 = (horizontalPrintBeanList.size() + 1) / (setLNGTest);
                                        if (temp != 0) {
                                            temp2 += 1;
                                        }

                                        for (int i = 0; i < temp2; i++) {
                                            // Page i of temp2 for bill 0 of 1, so the last page
                                            // closes the link. transferDtls is passed through as
                                            // it currently stands.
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
                            // Horizontal sheets for every bill in myList, built as in position 8.
                            // A query failure skips that bill, and the completion toast and the
                            // link close come with the last page of the last bill.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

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
                            // TMS labels for a batch of bills, using the sample or barcode layout
                            // chosen by pageChoice, with an "i/size" progress toast.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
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
                            // TMS label for one bill, index 0 of 1.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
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
                            // Tag batch. pageChoice does not change the output, since both
                            // branches call printGoodTag, which prints two copies per tag.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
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
                            // Box labels for each bill of myList; every box row the bill has in
                            // BoxMap becomes one label.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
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
                            // Box labels for one bill, one label per box row in BoxMap.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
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
                            // Shelf labels: one per item of locationBean, each repeated
                            // getPrintNum() times by the inner loop. The toast after each item
                            // reflects only its last copy. The layout closes the link when both
                            // the item index and the copy index are the last ones.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
                                    boolean isSuccess = false;
                                    for (int i = 0; i < locationBean.getItems().size(); i++) {
                                        for (int j = 0; j < locationBean.getPrintNum(); j++) {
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
                            // Single replenishment order with the details supplied by
                            // SupplyGoodsPrint; index 0 of 1 closes the link afterwards.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {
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
                            // Batch of replenishment orders. Details are queried per order by
                            // supplyGoodsNo, and a failed query ends the whole batch.
                            ThreadUtils.getInstance().excute(new Runnable() {

                                @Override
                                public void run() {

                                    if (supplyGoodsDetailDtoHelp == null) {
                                        supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
                                    }
                                    for (int i = 0; i < supplyGoodsList.size(); i++) {
                                        // supplyGoods and supplyGoodsDetailDtos are overwritten
                                        // for each order, so they hold the last order when the
                                        // loop ends.
                                        supplyGoods = supplyGoodsList.get(i);
                                        try {
                                            supplyGoodsDetailDtos = supplyGoodsDetailDtoHelp.queryBuilder().where()
                                                    .eq("supplyGoodsNo", supplyGoods.getSupplyGoodsNo()).query();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            ToastUtil.toasts(context, "获取补货单商品明细失败！");
                                            isPrinting = false;
                                            // A failed detail query ends the whole batch,
                                            // including orders not yet printed.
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
                            // Document test page. isPrinting is cleared before the page is sent,
                            // so it does not block the next request.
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
                            // Label test page, with isPrinting cleared before sending as for
                            // position 10.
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
                        isPrinting = false;
                        ToastUtil.toasts(context, context.getString(R.string.PrinterConnectionIng));
                    } else {
                        // Failure-code toast for any other read state; position 100003 stays
                        // silent, but isPrinting is cleared either way.
                        if (stampPosition != 100003) {
                            ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_FailCode)
                                    + mSmartPrint.DSReadStat());
                        }
                        isPrinting = false;
                    }
                    break;
                // Connection attempt failed: show the error toast and clear isPrinting.
                case STATE_CONNECTING:
                    ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Error));

                    isPrinting = false;
                    break;
                // Shows the READDATE text carried by the message; isPrinting stays as it was set
                // at the top.
                case STATE_ZEBRA_CONNECTING:

                    ToastUtil.toasts(context, msg.getData().getString("READDATE"));
                    break;
                // Any other code, STATE_NONE included, is treated as a connection failure.
                default:
                    ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Fail));

                    isPrinting = false;
                    break;

            }
        }
    };




	/**
	 * Font passed to every DSZPLPrintTextLine call in the receipt layouts. Nothing in this class
	 * assigns it, so those calls receive null.
	 */
	Typeface fontface = null;
	/**
	 * Payment strings in "name:amount" form, cleared and refilled by each receipt tail method.
	 */
	LinkedList<String> linkList = new LinkedList<>();
	/**
	 * Top of the receipt tail in millimetres. The list methods set it just before they call a tail
	 * method, which converts it with mm2inch. It is not passed as an argument, so setting it
	 * before the call matters.
	 */
	double tailPos = 0.0;
	double balanceXpos = mm2inch(67.0);
	double salePrintXpos = 0.0;
	/**
	 * Text size for receipt body lines.
	 */
	int fontSize = 20;
	int intemp = 0;
	/**
	 * Number of size kinds on the current horizontal sheet, set by transferHzDocumentPrint before
	 * print1 reads it.
	 */
	int typesend = 0;
	int datarow = 0;
	/**
	 * Largest number of distinct sizes in one size kind on the current horizontal sheet; print1
	 * sizes the size grid from it.
	 */
	int typecolmax = 0;
	/**
	 * Column boundaries in inches that print1 computes for each page and transferHzDocumentPrint
	 * reuses to place the row text.
	 */
	double thirdpos = 0.0;
	double forthpos = 0.0;
	double fivepos = 0.0;
	/**
	 * Position of the first size column, set in print1 from fivepos.
	 */
	double typestart = 0.0;
	/**
	 * Offset in inches subtracted from every row position on the horizontal sheet.
	 */
	double yPoschange = 0.28;
	/**
	 * Text size for the replenishment table.
	 */
	int textSize = 23;
	/**
	 * Row heights in millimetres for the replenishment table: yy for the item-code lines and xx
	 * for the storage lines.
	 */
	double yy = 3.5;
	double xx = 3.5;
	/**
	 * Running offset in millimetres below the replenishment table heading; it goes back to 0 at
	 * each new page.
	 */
	double y = 0.0;
	/**
	 * Origin in millimetres of the replenishment page, set by barcodePrintSupplyGoods and read by
	 * PrintSupplyGoodsHead.
	 */
	int xpos = 3;
	int ypos = 3;

	/**
	 * context is stored in an inherited field. It must be an Activity, because ZebraSmartPrint is
	 * later built from (Activity) context.
	 */
	public ZebraPrintUtil(Context context) {
		this.context = context;
		// Settings are loaded here only, so preference changes take effect only in a new instance.
		initData();
	}

	/**
	 * 读取打印相关配置
	 */
	private void initData() {
		// The DAO is taken once and reused by every detail query.
		transferDetailDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_address", 0);
		is_ticket_display_discount = PreferenceUtils.getPrefInt(context, "is_ticket_display_discount", 0);
		is_ticket_display_company_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_company_name", 0);
		num_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "num_sale_ticket_pda", 1);
		// Wi-Fi info is captured now, and the test pages print this snapshot.
		wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		print_ticket_remark = PreferenceUtils.getPrefString(context, "print_ticket_remark", "");
		ticket_print_brand_name = PreferenceUtils.getPrefString(context, "ticket_print_brand_name", "");
		is_ticket_display_shop_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_name", 0);
		is_ticket_display_brand_logo = PreferenceUtils.getPrefInt(context, "is_ticket_display_brand_logo", 0);
		ticket_print_weixin_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weixin_qrcode", "");
		ticket_print_weibo_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weibo_qrcode", "");
		ticket_display_styleno_itemcode = PreferenceUtils.getPrefInt(context, "ticket_display_styleno_itemcode", 0);
		is_show_vip_info_baroque = PreferenceUtils.getPrefInt(context, "is_show_vip_info_baroque", 0);
		is_ticket_display_vip_info = PreferenceUtils.getPrefInt(context, "is_ticket_display_vip_info", 0);
		organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
	}

	@Override
	public void PrintTest() {

	}

	/**
	 * 测试打印
	 * @param ip
	 * @param stampPosition
	 */
	public void DocTestPrint(String ip, int stampPosition){
		// Test print entry that skips printerStart and its isStamp guard. Without a network it
		// closes an open link and toasts. Otherwise it records the address in xmlIP for the test
		// page and always goes to showStampDialog with the given address.
		if (!(NetUtil.isNetworkConnected(context))) {
			if(mSmartPrint != null && mSmartPrint.DSWifiState()){
				mSmartPrint.DSCloseWifi();
			}
			ToastUtil.toasts(context,"无法连接上打印机，请检查网络连接");
		} else {
			this.stampPosition = stampPosition;
			xmlIP = ip ;
			if (mSmartPrint == null) {
				// Created on first use with this class's handler, so printer messages arrive in
				// handleMessage.
				mSmartPrint = new ZebraSmartPrint((Activity)context,handler);
			}
			showStampDialog(ip);

		}
	}
	
	/**
	 * 批量商品条码标签打印
	 * @param list 数据源
	 * */
	@Override
	public void batchBarcodePrint(List<TransferBean> list, int stampPosition) {
		// Batch entry point: stores the bills and the position, then printerStart checks the
		// network and picks the printer.
		this.myList = list;
		this.stampPosition = stampPosition;
		printerStart();
	}
    
    /**
     * 单据打印
     * @param transferBean 数据源
     * */
	@Override
	public void transferSinglePrint(TransferBean transferBean,
			int stampPosition) {
		// Single-bill entry point; the prompt in showStampDialog reads the bill number for
		// positions 0, 2 and 8.
		this.transferBean = transferBean;
		this.stampPosition = stampPosition;
		printerStart();
	}

	/**
	 * 通知打印单据
	 */
	@Override
	public void notifySinglePrint(TransferBean transferBean, int stampPosition, boolean isNotifyPrint) {
		// Like transferSinglePrint, but isNotifyPrint true skips the confirmation dialog for this
		// request.
		this.transferBean = transferBean;
		this.stampPosition = stampPosition;
		this.isNotifyPrint = isNotifyPrint;
		printerStart();
	}

    /**
     * 销售小票打印（服装）
     *
     * @param salePrintDto 数据源1
     * @param orderDtlList 数据源2
     * @param orderPayWayList 数据源3
     * @param customerCardsList 数据源4会员信息
     * @param stampPosition
     * */
	@Override
	public void localSaleListPrint(SalePrintDto salePrintDto,
			List<SalesDtlBean> orderDtlList,
			List<OrderPayWayBean> orderPayWayList,
			List<CustomerCards> customerCardsList, int stampPosition) {
		// Stores all four receipt inputs before printerStart, since the worker reads them from
		// fields only when the printer reports ready.
		this.salePrintDto = salePrintDto;
		this.orderDtlList = orderDtlList;
		this.orderPayWayList = orderPayWayList;
		this.customerCardsList = customerCardsList;
		this.stampPosition = stampPosition;
		printerStart();
	}

    /**
     * 商品标签打印
     * @param goodTagBeans 商品集合
     * @param stampPosition 打印类型
     * */

	@Override
	public void onlineSaleGoodListPrint(List<GoodTagBean> goodTagBeans,int stampPosition) {
		// Tag entry point for position 100003; the tags are read from goodTagBeanList on the
		// worker.
		this.goodTagBeanList = goodTagBeans;
		this.stampPosition = stampPosition;
		printerStart();
	}
    /**
     * 店退残单据标签打印，此打印机未实现
     * */
	@Override
	public void ReturnPrintTms(List<BillReturnListBean> list,
			HashMap<String, TmsLocation> tmsMap, int stampPosition) {
		// Only shows a toast; no field or connection changes.
		ToastUtil.toasts(context.getApplicationContext(), "该打印机店退残单据标签未实现!");
	}
    
    /**
     * 箱单详情打印
     * @param list 单据集合
     * @param boxMap 数据源
     * @param stampPosition 打印类型
     * */
	
	@Override
	public void transferPrintBox(List<TransferBean> list,
			HashMap<String, List<String[]>> boxMap, int stampPosition) {
		// boxMap must hold an entry for every bill in list, because the box layouts look it up by
		// bill number.
		this.myList = list;
		this.BoxMap = boxMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

    /**
     * 箱单打印
     * @param transferBean 单据
     * @param boxMap 数据源
     * @param stampPosition 打印类型
     * @param isNotifyPrint 是否直接打印（不弹出确认框）
     * */
	@Override
	public void transferSinglePrintBox(TransferBean transferBean,
			HashMap<String, List<String[]>> boxMap, int stampPosition,boolean isNotifyPrint) {
		// Single-bill box labels; boxMap must hold this bill's number.
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint;
		this.BoxMap = boxMap;
		this.stampPosition = stampPosition;
		printerStart();
		
	}

    /**
     * 货位标签打印
     * @param locationBean
     * @param stampPosition 打印类型
     * */
	@Override
	public void GoodTagPrint(LocationBean locationBean, int stampPosition) {
		// Shelf labels; locationBean supplies the items, copy count and sizes.
		this.locationBean = locationBean;
		this.stampPosition = stampPosition;
		printerStart();
	}

    /**
     * 补货单打印
     * @param supplyGoods 补货信息
     * @param detailDtos 补货明细
     * @param stampPosition 打印类型
     * @param isNotifyPrint 是否直接打印（不弹出确认框）
     * */
	@Override
	public void SupplyGoodsPrint(SupplyGoodsDto supplyGoods,
			List<SupplyGoodsDetailDto> detailDtos, int stampPosition,boolean isNotifyPrint) {
		// Single replenishment order; isNotifyPrint true connects without the dialog.
		this.supplyGoods = supplyGoods;
		this.supplyGoodsDetailDtos = detailDtos;
		this.isNotifyPrint = isNotifyPrint;
		this.stampPosition = stampPosition;
		printerStart();
		
	}

    /**
     * 批量补货信息打印
     * @param supplyGoodsList 补货单集合
     * @param stampPosition 打印类型
     * */
	@Override
	public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> supplyGoodsList,
			int stampPosition) {
		// Only the orders are stored here; their details are read on the worker.
		this.supplyGoodsList = supplyGoodsList;
		this.stampPosition = stampPosition;
		printerStart();
	}

    /**
     * 退货单打印，此打印机未实现
     * @param list 退货单集合
     * @param stampPosition 打印类型
     * */
	@Override
	public void ReturnPrint(List<BillReturnListBean> list, int stampPosition) {
		// Only shows a toast; nothing is stored or sent.
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
	}

    /**
     * 出厂标签打印
     * @param transferBeans 标签集合
     * @param stampPosition 打印类型
     * */
	@Override
	public void PrintOutFactoryLabel(List<OutFactoryLableBean> transferBeans,
			int stampPosition) {
		// Fills the inherited mOutFactoryLableBeanList read by position 100010.
		mOutFactoryLableBeanList = transferBeans;
		this.stampPosition = stampPosition;
		printerStart();
	}

	/**
	 * 调拨
	 */
	public void transferPrintTms(List<TransferBean> transfers,
			HashMap<String, TmsLocation> tmsMap, int stampPosition) {
		// TMS batch; tmsMap supplies the location lines per bill, and bills with no entry print
		// those lines without values.
		this.myList = transfers;
		this.TmsMap = tmsMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

	/**
	 * 单笔调拨
	 */
	public void transferSinglePrintTms(TransferBean transferBean,
			HashMap<String, TmsLocation> tmsMap, int stampPosition,boolean isNotifyPrint2) {
		// Single TMS label; isNotifyPrint2 is stored in isNotifyPrint.
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint2;
		this.TmsMap = tmsMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

    /**
     * 线上销售小票打印
     * @param paywayList 支付方式集合
     * @param ocOrderDtlList 商品集合
     * @param mainDto 售货信息
     * @param stampPosition 打印类型
     * */
	public void onlineSaleListPrint(List<OcOrderPaywayDto> paywayList,
			List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto,
			int stampPosition) {
		// Online-order receipt entry point; position 5 reads these three fields.
		this.paywayList = paywayList;
		this.ocOrderDtlList = ocOrderDtlList;
		this.mainDto = mainDto;
		this.stampPosition = stampPosition;
		printerStart();
	}

	/**
	 * 打印机公用
	 */
	private void printerStart() {
		// Network check first: with no connection the link is closed through ZebraWifiClose and a
		// toast is shown. This path leaves isStamp unchanged.
		if (!(NetUtil.isNetworkConnected(context))) {
			if (mSmartPrint != null) {
				mSmartPrint.ZebraWifiClose();
			}

			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		} else {
			// 防止打印的时候可以点击打印
			if (isStamp) {
				// Lowered before checkStampIp; each path out of checkStampIp, or out of the dialog
				// it opens, raises it again.
				isStamp = false;
				checkStampIp();
			}
		}
		// Cleared on return, after checkStampIp has already made its synchronous decision, so the
		// flag cannot carry over to a later request.
		isNotifyPrint = false;
	}
	private void checkStampIp() {
		// Two stored addresses are read: "printB" and "printA". The local xmlIP leaves the field
		// of the same name alone.
		String xmlIP = PreferenceUtils.getPrefString(context, "printB", "");
		// ZEBRA
		String xmlIP2 = PreferenceUtils.getPrefString(context, "printA", "");

		// Positions 0, 1, 100001, 100002, 100004 to 100008 and 100010 use the address stored under
		// "printB". Positions 6, 7 and 100003 and every other value use "printA". A new print type
		// must be added to the right branch, or it goes to the other printer.
		if (stampPosition == 0 || stampPosition == 1 || stampPosition == 100001
				|| stampPosition == 100002 || stampPosition == 100004
				|| stampPosition == 100005 || stampPosition == 100006
				|| stampPosition == 100007 || stampPosition == 100008 || stampPosition == 100010) {
			if (!TextUtils.isEmpty(xmlIP)) {
				// 判断地址是否有效
				// 判断当前网络情况
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// Current Wi-Fi connection, read at request time rather than from the snapshot in
				// wifiInfo.
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String currentSSid = wifiInfo.getSSID();
				// An empty SSID stops the request with a toast and restores isStamp.
				if (!TextUtils.isEmpty(currentSSid)) {
					showStampDialog(xmlIP);
				} else {
					ToastUtil.toasts(context,
							context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			} else {
				ToastUtil.toasts(context,
						context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		} else if (stampPosition == 6 || stampPosition == 7
				|| stampPosition == 100003) {
			//zebra
			if (!TextUtils.isEmpty(xmlIP2)) {
				// 判断地址是否有效
				// 判断当前网络情况
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String currentSSid = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(currentSSid)) {
					// Positions 6, 7 and 100003 never show a dialog: they connect at once unless a
					// job is still marked as printing.
					if (isPrinting) {
						ToastUtil.toasts(context,context.getString(R.string.PrintTaskSub));
						isStamp = true;
					} else {
						if (mSmartPrint == null) {
							mSmartPrint = new ZebraSmartPrint((Activity)context,handler);
						}
						// Connecting hands control to the handler; the label is drawn only when
						// handleMessage gets STATE_LISTEN with read state "2".
						mSmartPrint.setTcpAddress(xmlIP2);
						// 防止打印的时候可以点击打印
						isStamp = true;
					} 
                } else {
					ToastUtil.toasts(context,
							context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			} else {
				ToastUtil.toasts(context,
						context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		} else {
			// 店铺设置的ip地址
			if (!TextUtils.isEmpty(xmlIP2)) {
				// 判断地址是否有效
				// 判断当前网络情况
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String currentSSid = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(currentSSid)) {
					// All remaining positions use the "printA" address and go through
					// showStampDialog.
					showStampDialog(xmlIP2);
				} else {
					ToastUtil.toasts(context,
							context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			} else {
				ToastUtil.toasts(context,
						context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		}
	}

	/**
	 * 询问打印对话框
	 * 
	 * @param linkIP 打印机地址
	 */
	private void showStampDialog(final String linkIP) {
		// isNotifyPrint is only assigned by notifySinglePrint, transferSinglePrintBox,
		// SupplyGoodsPrint and transferSinglePrintTms. printerStart clears it after each request,
		// so it applies to that request only.
		if (isNotifyPrint) {
			// 防止打印的时候可以点击打印
			isStamp = true;
			// Direct path: isStamp is already raised, and a job still marked as printing blocks
			// the connection.
			if (isPrinting) {
				ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
			} else {
				if (mSmartPrint == null) {
					mSmartPrint = new ZebraSmartPrint((Activity)context, handler);
				}
				mSmartPrint.setTcpAddress(linkIP);
			}
		} else {

			// Rebuilt for every prompt and filled only for positions 1, 3, 9 and 100001.
			stringBuilder = new StringBuilder();
			if (stampPosition == 1 || stampPosition == 3 || stampPosition == 9
					|| stampPosition == 100001) {
				// Lines read "1、B001", "2、B002" and so on, numbered from 1, one bill per line.
				for (int i = 0; i < myList.size(); i++) {
					stringBuilder.append((i + 1) + "、" + myList.get(i).getBillNo() + "\r\n");
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			// Positions 0, 1 and 100001 ask for label paper; 2, 3, 8 and 9 ask for continuous
			// paper; 10 and 11 name the test; all others get the plain question.
			if (stampPosition == 0) {
				builder.setMessage("是否进行单据"+transferBean.getBillNo()+"的标签打印，打印前请确认打印机使用的是标签纸");
			} else if (stampPosition == 1 || stampPosition == 100001) {
				builder.setMessage("是否进行批量打印条码：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是标签纸");
			} else if (stampPosition == 2) {
				builder.setMessage("是否进行单据" + transferBean.getBillNo()
						+ "的竖排详细打印，打印前请确认打印机使用的是连续纸");
			} else if (stampPosition == 3) {
				builder.setMessage("是否进行批量竖排打印单据：\r\n" + stringBuilder.toString()
						+ "打印前请确认打印机使用的是连续纸");
			} else if (stampPosition == 8) {
				builder.setMessage("是否进行单据" + transferBean.getBillNo()
						+ "的横排详细打印，打印前请确认打印机使用的是连续纸");
			} else if (stampPosition == 9) {
				builder.setMessage("是否进行批量横排打印单据：\r\n" + stringBuilder.toString()
						+ "打印前请确认打印机使用的是连续纸");
			} else if (stampPosition == 10) {
				builder.setMessage("是否进行单据打印测试？");
			} else if (stampPosition == 11) {
				builder.setMessage("是否进行标签打印测试？");
			} else {
				builder.setMessage("是否打印");
			}
			// The dialog cannot be dismissed by back or outside taps, so isStamp is always
			// restored through one of the two buttons.
			builder.setCancelable(false);
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel drops the request; the job fields keep the values the entry
							// method stored.
							stringBuilder.setLength(0);
							// 防止打印的时候可以点击打印
							isStamp = true;
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stringBuilder.setLength(0);
							// 防止打印的时候可以点击打印
							isStamp = true;
							// Confirm connects unless a job is still marked as printing, in which
							// case the request is dropped with a toast.
							if (isPrinting) {
								ToastUtil
										.toasts(context, "打印任务已提交，如需再次打印请稍后再试");
							} else {
								if (mSmartPrint == null) {
									mSmartPrint = new ZebraSmartPrint((Activity)context,handler);
								}
								mSmartPrint.setTcpAddress(linkIP);
							}
						}
					});
			builder.show();
		}
	}
    /**
     * Millimetres to inches for mSmartPrint's coordinates: 25.4 mm gives 1.0 and 50.8 mm gives
     * 2.0.
     */
    double mm2inch (double mm) {
        return (mm/25.4);
    }

	/*
	 * Sample 标签
	 */
	private boolean printSample(TransferBean transferBean,int persent,int nums) {

		 // zplStr is reset only for the first label of a batch (persent 0); later labels of the
		 // same batch leave it as it is.
		 if(persent==0 )
		 {
			 mSmartPrint.zplStr="";
		 }

		// Width 1000 and a 3-inch page are set for every label, then mode 2 opens it.
		mSmartPrint.setTagWidth(1000);
		mSmartPrint.SetPageLength(3.0);
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		// xpos pushes the right border out: 66 + 16.5 + 2 puts it at 84.5 mm.
		int xpos = 2;
		int ypos = 3;
		// 横线
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(ypos), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(9), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(18), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(27), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(42), mm2inch(66), mm2inch(0.3));
		// 竖线
		mSmartPrint.Print_VLine(0, mm2inch(19), mm2inch(ypos), mm2inch(39), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(66 + 16.5 + xpos), mm2inch(ypos), mm2inch(39), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(18 + 18 + 1), mm2inch(9), mm2inch(18), mm2inch(0.3));
		// Box number, box count and quantities print as blanks on the label.
		mSmartPrint.DSZPLPrintTextLine(mm2inch(24 + 3), mm2inch(3 + 2), null, false, 22, "第_ _箱 , 共_ _箱 , 本 箱 数 量_ _, 总 数__");
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(19), mm2inch(9 + 3), mm2inch(18), null, false, 20, "发货方");
		// Sender names of 14 or more characters wrap: the shop number and the first 14 characters
		// go at 10 mm, and the rest at 14 mm. A 16-character name leaves 2 characters on the
		// second line.
		if (transferBean.getShopNameFrom().length()>=14) {
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(18 + 18 + 1), mm2inch(10), mm2inch(48), null, false, 20,
					transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom().substring(0, 14));
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(18 + 16 + 1), mm2inch(10 + 4), mm2inch(48), null, false, 20,
					transferBean.getShopNameFrom().substring(14)+" ");
		} else {
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(18 + 18 + 1), mm2inch(9 + 3), mm2inch(48), null, false, 20,
					transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom()); 
		}
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(19), mm2inch(21), mm2inch(18), null, true, 24, "收货方");
		// Receiver by bill type: 1317 prints the shop and 1319 the store; any other type leaves
		// the receiver cell empty.
		if (transferBean.getBillType() == 1317) { 
			// Shop names of 11 or more characters split after the 11th, with the remainder 4 mm
			// lower.
			if (transferBean.getShopName().length()>=11) {
				mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(15 + 17 + 2), mm2inch(17 + 2), mm2inch(48), null, true, 24,
						transferBean.getShopNo() + " " + transferBean.getShopName().substring(0, 11));
				mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(15 + 17 + 2), mm2inch(17 + 6), mm2inch(48), null, true, 24,
						transferBean.getShopName().substring(11));
			} else {
				mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(15 + 17 + 2), mm2inch(17 + 2 + 1.5), mm2inch(48), null, true, 24,
						transferBean.getShopNo() + " " + transferBean.getShopName());
				}

		} else if( transferBean.getBillType() == 1319){
			
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(15 + 17 + 2), mm2inch(17 + 2), mm2inch(48), null, true, 24,
					transferBean.getStoreNo() + " " + transferBean.getStoreName());
		}
		// Bill numbers over 18 characters get DSSetBarcodeDefaults(1, 3) before the barcode is
		// drawn.
		if (transferBean.getBillNo().length() > 18) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(18.5 + xpos), mm2inch(30), 0.3, 25,
				null, true, transferBean.getBillNo());
		mSmartPrint.PrintBelle(mm2inch(21), mm2inch(4),"转");
		// Returns the mode-3 close of this label, replaced on the batch's last label by the
		// DSCloseWifi result.
		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
		if(nums-1==persent)
		{
			isSuccess = mSmartPrint.DSCloseWifi();
		}
		
		return isSuccess;
	}

	/*
	 * Package Barcode 标签 通用
	 */
	private boolean barcodePrint(TransferBean transferBean,int persent,int nums) {
		 // Barcode layout of the transfer label, with a 73 mm frame starting at 16 mm; zplStr is
		 // reset on the first label as in printSample.
		 if(persent==0 )
		 {
			 mSmartPrint.zplStr="";
		 }
		mSmartPrint.setTagWidth(1000);
		mSmartPrint.SetPageLength(3.0);

		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		// ypos lifts the third line by 1 mm; xpos pulls the right border and two text items left
		// by 1 mm.
		int ypos = 1;
		int xpos = 0 - 1;

		// 横线
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(4), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(14), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(21.5 - ypos), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(29), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(34), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(39), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(52), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(57), mm2inch(73), mm2inch(0.3));
		// 竖线
		mSmartPrint.Print_VLine(0, mm2inch(16), mm2inch(4), mm2inch(53), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(73 + 16.6 + xpos), mm2inch(4), mm2inch(53), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16 + 16), mm2inch(14), mm2inch(15), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16 + 16), mm2inch(52), mm2inch(5), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16 + 8 + 16), mm2inch(29), mm2inch(5), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16 + 32 + 16), mm2inch(29), mm2inch(5), mm2inch(0.3));
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(8), 1, 1, "第__箱  共__箱  本箱数量__ 总数__");
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16), mm2inch(16), mm2inch(16), 1, 1, "发货方");
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16 + 16), mm2inch(16), mm2inch(56), 1, 1,
				transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16), mm2inch(24), mm2inch(16), 1, 1, "收货方");
		if (transferBean.getBillType() == 1317) {
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16 + 16), mm2inch(24), mm2inch(56), 1, 1,
					transferBean.getShopNo() + " " + transferBean.getShopName());
		} else if( transferBean.getBillType() == 1319){
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16 + 16), mm2inch(24), mm2inch(56), 1, 1,
					transferBean.getStoreNo() + " " + transferBean.getStoreName());
			
		}
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16), mm2inch(30), mm2inch(24), 1, 1, "");
		mSmartPrint.PrintText(0, 30, mm2inch(42.5 + xpos), mm2inch(30), 1, 1, "重量:" );
		
		// The send-out date is epoch milliseconds, printed as yyyy-MM-dd in the device's default
		// time zone.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(transferBean.getSendOutDate());
		String time = formatter.format(calendar.getTime());
		mSmartPrint.PrintText(0, 30, mm2inch(65.5 + xpos), mm2inch(30), 1, 1, "日期:"+time);
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16 ), mm2inch(30 + 6), mm2inch(73), 1, 1, "");
		if (transferBean.getBillNo().length() > 18) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}
		mSmartPrint.PrintCode128(0, 30, mm2inch(16 + 5), mm2inch(30 + 10), 0.26, 30, 30, true,
				false, transferBean.getBillNo());
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16), mm2inch(53), mm2inch(16), 1, 1, "备注");
		// String.valueOf turns a null remark into "null", so both null and the literal text "null"
		// are skipped.
		if (!(String.valueOf(transferBean.getSendOutRemark()).equals("null"))) {
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16+16), mm2inch(53), mm2inch(56), 1, 1, transferBean.getSendOutRemark()+"");
		}
		mSmartPrint.PrintBelle(mm2inch(18), mm2inch(7),"转");
		// The cutter is set before mode 3 closes the label.
		mSmartPrint.DSZPLSetCutter(1, true);
		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
		if(nums-1==persent)
		{
			isSuccess = mSmartPrint.DSCloseWifi();
		}
		return isSuccess;
	}
	/**
	 * 转货单箱明细打印
	 */
	private boolean printTransferDetail(TransferBean transferBean,
			List<TransferDetailDtl> transferDetailDtls, int pageNums,
			int presentPageNum, int presentbill, int billNums) {
		//表格X起始位置
		double hLineXposStart = 0.2;
		//表格Y起始位置
		double hLineYposStart = 0.36;
		//表格所占高度
		double vLineLength = 2.67;
		//表格所占宽度
		double hLineLength = mm2inch(238.0); 
		//纸张高度mm
		mSmartPrint.SetPageLength(mm2inch(260.0));
		// 清除内容
		mSmartPrint.PrintText(2, dark, 0.0, 0.0, 1, 1, "");
		// 设置打印方向为横向
		mSmartPrint.DSSetDirection(1);
	    //先画垂直线，左起第一列.....
		//起点0.55y
		//起点0.2x
		//垂直线长2.67
		//线宽0.01
		mSmartPrint.Print_HLine(0, 0.55, 0.2, vLineLength, 0.01);
		// Column lines of the detail table. With direction 1 set just above, these Print_HLine
		// calls draw what the comment above calls vertical lines, each 2.67 inch long; the last
		// sits at the table's right edge, 0.2 + hLineLength.
		mSmartPrint.Print_HLine(0, 0.55, 1.55, vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 2.9, vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 3.8, vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 5.12, vLineLength, 0.01);		
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(144.6), vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(162.4), vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(180.2), vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(198.0), vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(215.8)+0.1, vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 0.2+hLineLength, vLineLength, 0.01);  		
		//横线，间距0.19
		//横起点0.2x
		//线長238
		//線寬0.01
		mSmartPrint.Print_VLine(0, 0.19+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 0.38+hLineYposStart, hLineXposStart,hLineLength , 0.01);	
		mSmartPrint.Print_VLine(0, 0.5700000000000001+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 0.76+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 0.95+hLineYposStart, hLineXposStart,hLineLength , 0.01);		
		mSmartPrint.Print_VLine(0, 1.1400000000000001+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 1.33+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 1.52+hLineYposStart, hLineXposStart,hLineLength , 0.01);		
		mSmartPrint.Print_VLine(0, 1.71+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 1.9+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 2.09+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 2.2800000000000002+hLineYposStart, hLineXposStart,hLineLength , 0.01);		
		mSmartPrint.Print_VLine(0, 2.47+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 2.66+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 2.85+hLineYposStart, hLineXposStart,hLineLength , 0.01);		
		// 设置条形码
		if (transferBean.getBillNo().length() > 18) {
			// Bill numbers over 18 characters get DSSetBarcodeDefaults(1, 3.0) before the barcode.
			mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
		}
		// 打印条形码
		mSmartPrint.PrintCode128(0, dark, 0.41+hLineYposStart+2.85, 0.2, 0.4, 40, 30, false, false,
				transferBean.getBillNo());
		// 发货方
		mSmartPrint.PrintText(0, dark, 0.2+hLineYposStart+2.85,0.2, 1, 1, "\u53d1\u8d27\u65B9\uff1A"
				+ transferBean.getShopNoFrom() + transferBean.getShopNameFrom());
		// 收货方--/门店直营--
		if (transferBean.getBillType() == 1317) {
			mSmartPrint.PrintText(0, dark, 0.2+hLineYposStart+2.85, 2.5, 1, 1, "\u6536\u8d27\u65B9\uff1A"
					+ transferBean.getShopNo() + transferBean.getShopName());
		} else if (transferBean.getBillType() == 1319) {
			mSmartPrint.PrintText(0, dark, 0.2+hLineYposStart+2.85, 2.5, 1, 1, "\u6536\u8d27\u65B9\uff1A"
					+ transferBean.getStoreNo() + " " + transferBean.getStoreName());
		}
		// 转货单[单号]
		mSmartPrint.PrintText(0, dark, 0.51+hLineYposStart+2.85,3.23, 2, 2, "\u8F6C\u8D27\u5355["
				+transferBean.getBillNo()+ "]");
		//发货日期
		mSmartPrint.PrintText(0, dark, 0.28+hLineYposStart+2.85, 4.72, 1, 1, "\u53d1\u8d27\u65E5\u671F\uff1A"
				+ DateUtil.toDatebyDay(transferBean.getSendOutDate()));
		//收货日期
		mSmartPrint.PrintText(0, dark, 0.12+hLineYposStart+2.85, 4.72, 1, 1, "\u6536\u8d27\u65E5\u671F\uff1A");
		//发方订货单位
		if(!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
			// Order unit names print only when neither null, the text "null" nor empty; otherwise
			// just the label prints.
			mSmartPrint.PrintText(0, dark, 0.28+hLineYposStart+2.85, 6.78, 1, 1, "\u53d1\u65B9\u8BA2\u8D27\u5355\u4F4D\uff1A"
					+ transferBean.getOrderUnitNameFrom());
		} else {
			mSmartPrint.PrintText(0, dark, 0.28+hLineYposStart+2.85, 6.78, 1, 1, "\u53d1\u65B9\u8BA2\u8D27\u5355\u4F4D\uff1A");
		}
		//收方订货单位
		if(!String.valueOf(transferBean.getOrderUnitName()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitName())) {
			mSmartPrint.PrintText(0, dark, 0.12+hLineYposStart+2.85, 6.78, 1, 1, "\u6536\u65B9\u8BA2\u8D27\u5355\u4F4D\uff1A"
					+ transferBean.getOrderUnitName());
		} else {
			mSmartPrint.PrintText(0, dark, 0.12+hLineYposStart+2.85, 6.78, 1, 1, "\u6536\u65B9\u8BA2\u8D27\u5355\u4F4D\uff1A");
		}
		//表头
		mSmartPrint.PrintText(0, dark, 3.06, 0.67, 1, 1, "\u5546\u54C1\u7F16\u7801");
		mSmartPrint.PrintText(0, dark, 3.06,1.9, 1, 1, "\u5546\u54C1\u540D\u79F0");
		mSmartPrint.PrintText(0, dark, 3.06,3.16, 1, 1, "\u54C1\u724C");
		mSmartPrint.PrintText(0, dark, 3.06,4.3, 1, 1, "\u7BB1\u53F7");	
		mSmartPrint.PrintText(0, dark, 3.06,5.27, 1, 1, "\u5C3A\u7801");		
		mSmartPrint.PrintText(0, dark, 3.06,5.79, 1, 1, "\u53D1\u51FA\u6570\u91CF");		
		mSmartPrint.PrintText(0, dark, 3.06,6.49, 1, 1, "\u9A8C\u8D27\u6570\u91CF");		
		mSmartPrint.PrintText(0, dark, 3.06,7.19, 1, 1, "\u5DEE\u5F02\u6570\u91CF");		
		mSmartPrint.PrintText(0, dark, 3.06,8.05, 1, 1, "\u724C\u4EF7");		
		mSmartPrint.PrintText(0, dark, 3.06,8.9, 1, 1, "\u5907\u6CE8");		
		//每页13行，行高0.19，自上而下
		int k = 13;
		//最后一頁的情況
		if (pageNums-1==presentPageNum) {
			//遍歷裝貨明細數據
			for (int i = presentPageNum*13; i<transferDetailDtls.size(); i++) {
				//商品編碼
				//商品名稱.裁剪長度5
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,0.47, 1, 1, transferDetailDtls.get(i).getItemCode());
				// Item names are cut to 5 characters before "/" and the colour, so name ABCDEFG
				// with colour RED prints ABCDE/RED.
				String itemName = transferDetailDtls.get(i).getItemName();
				if (itemName.length()>5) {
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,1.68, 1, 1, itemName.substring(0, 5)+"/"+transferDetailDtls.get(i).getColorName());					
				} else {					
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,1.68, 1, 1, itemName+"/"+transferDetailDtls.get(i).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,3, 1, 1, transferDetailDtls.get(i).getBrandName());
				//空字符串不打印,null，
				if (!String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("null") && !String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("")) {
					// Box numbers are skipped when null or empty, leaving the cell blank.
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,3.9, 1, 1, transferDetailDtls.get(i).getBoxNo());					
				}
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,5.27, 1, 1, transferDetailDtls.get(i).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,5.89, 1, 1, transferDetailDtls.get(i).getSendOutQty()+"");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,6.49, 1, 1, "");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,7.29, 1, 1, "");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,7.9, 1, 1, "");
				//最后添加合计
				if (i==transferDetailDtls.size()-1) {					
					// The total is written when the list's final item is drawn, at y 0.59
					// (0.4 + 0.19*1, the k = 1 slot). If this page starts past the end of the
					// list, no rows are printed and the total is written after the loop.
					mSmartPrint.PrintText(0, dark, 0.5900000000000001,5.27, 1, 1, "\u5408\u8BA1");
					mSmartPrint.PrintText(0, dark, 0.5900000000000001,5.89, 1, 1, transferBean.getSendOutQtys()+"");
				}
				// k counts down from 13, so rows run from y 0.4 + 0.19 × 13 = 2.87 down to 0.59
				// for the 13th. Because of the page count, a last page holds at most 12 rows,
				// which keeps the k = 1 slot free for the total.
				k = k-1;
			}
			// A last page with no detail rows left still carries the total in the k = 1 slot.
			if (presentPageNum*13 >= transferDetailDtls.size()) {
				mSmartPrint.PrintText(0, dark, 0.5900000000000001,5.27, 1, 1, "\u5408\u8BA1");
				mSmartPrint.PrintText(0, dark, 0.5900000000000001,5.89, 1, 1, transferBean.getSendOutQtys()+"");
			}
		} else {
			//非最后一页的情况，打满13行
			for (int i = presentPageNum*13; i<(presentPageNum+1)*13; i++) {
				//商品編碼
				//商品名稱.裁剪長度5
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,0.47, 1, 1, transferDetailDtls.get(i).getItemCode());
				// Pages before the last always have 13 rows to print, since the page count keeps
				// at least the total's slot for the final page.
				String itemName = transferDetailDtls.get(i).getItemName();
				if (itemName.length()>5) {
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,1.68, 1, 1, itemName.substring(0, 5)+"/"+transferDetailDtls.get(i).getColorName());					
				} else {					
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,1.68, 1, 1, itemName+"/"+transferDetailDtls.get(i).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,3, 1, 1, transferDetailDtls.get(i).getBrandName());
				//空字符串不打印,null，
				if (!String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("null") && !String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("")) {
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,3.9, 1, 1, transferDetailDtls.get(i).getBoxNo());					
				}
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,5.27, 1, 1, transferDetailDtls.get(i).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,5.89, 1, 1, transferDetailDtls.get(i).getSendOutQty()+"");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,6.49, 1, 1, "");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,7.29, 1, 1, "");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,7.9, 1, 1, "");
				k = k-1;	
			}
		}
		//获取打印人
		String assPerName = PreferenceUtils.getPrefString(context, "assistant_name", "");
		// The shipping confirmer is the first MobilePosUser row for the stored shop number. A
		// query error or missing name leaves userName null, and the line then prints without a
		// name.
		MobilePosUser userInfo = null;
		try {
			userInfo = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String userName = null;
		if (userInfo!=null && !TextUtils.isEmpty(userInfo.getUserName())) {
			userName = userInfo.getUserName();
		}
		
		//1  制單人
		mSmartPrint.PrintText(0, dark, hLineYposStart+0, 0.51, 1, 1, "\u5236\u5355\u4eba\uff1a"+transferBean.getCreateUser());
		//制單時間
		mSmartPrint.PrintText(0, dark, 0.2, 0.51, 1, 1, "\u5236\u5355\u65f6\u95f4\uff1a"+DateUtil.date(transferBean.getCreateTime().longValue()));
		//打印人
		mSmartPrint.PrintText(0, dark, 0.05, 0.51, 1, 1, "\u6253\u5370\u4eba\uff1a"+assPerName);
		//2  发货确认人
		if (!TextUtils.isEmpty(userName)) {
			mSmartPrint.PrintText(0, dark, hLineYposStart+0, 3.07, 1, 1, "\u53d1\u8d27\u786e\u8ba4\u4eba\uff1a"+userName);
		} else {
			mSmartPrint.PrintText(0, dark, hLineYposStart+0, 3.07, 1, 1, "\u53d1\u8d27\u786e\u8ba4\u4eba\uff1a");
		}
		//發貨确认时间
		if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
			mSmartPrint.PrintText(0, dark, 0.2, 3.07, 1, 1, "\u53d1\u8d27\u786e\u8ba4\u65f6\u95f4\uff1a"+transferBean.getSendOutConfirmDate());
		} else {
			mSmartPrint.PrintText(0, dark, 0.2, 3.07, 1, 1, "\u53d1\u8d27\u786e\u8ba4\u65f6\u95f4\uff1a");
		}
		mSmartPrint.PrintText(0, dark, 0.05, 3.07, 1, 1, "\u6253\u5370\u65f6\u95f4\uff1a"+DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		//3  收貨人，收貨時間，貨運公司
		mSmartPrint.PrintText(0, dark, hLineYposStart+0, 5.63, 1, 1, "\u6536\u8d27\u4eba\uff1a");
		mSmartPrint.PrintText(0, dark, 0.2, 5.63, 1, 1, "\u6536\u8d27\u65f6\u95f4\uff1a");
		if (!String.valueOf(transferBean.getTransportCompany()).equals("null") && !TextUtils.isEmpty(transferBean.getTransportCompany())) {
			mSmartPrint.PrintText(0, dark, 0.05, 5.63, 1, 1, "\u8d27\u8fd0\u516c\u53f8\uff1a"+transferBean.getTransportCompany());
		} else {
			mSmartPrint.PrintText(0, dark, 0.05, 5.63, 1, 1, "\u8d27\u8fd0\u516c\u53f8\uff1a");
		}
		//状态
		if (!String.valueOf(transferBean.getStatusName()).equals("null") && !TextUtils.isEmpty(transferBean.getStatusName())) {
			mSmartPrint.PrintText(0, dark, hLineYposStart+0, 7, 1, 1, "\u72b6\u6001\uff1a"+transferBean.getStatusName());
		} else {
			mSmartPrint.PrintText(0, dark, hLineYposStart+0, 7, 1, 1, "\u72b6\u6001\uff1a\u5df2\u53d1\u672a\u6536");
		}
		if (!String.valueOf(transferBean.getSendOutRemark()).equals("null") && !TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			// Remarks over 16 characters are cut to 16 followed by "...".
			if (transferBean.getSendOutRemark().length()>16) {
				mSmartPrint.PrintText(0, dark, 0.2, 7, 1, 1, "\u5907\u6ce8\uff1a"+transferBean.getSendOutRemark().substring(0, 16)+"...");
			} else {				
				mSmartPrint.PrintText(0, dark, 0.2, 7, 1, 1, "\u5907\u6ce8\uff1a"+transferBean.getSendOutRemark());
			}
		} else {
			mSmartPrint.PrintText(0, dark, 0.2, 7, 1, 1, "\u5907\u6ce8\uff1a");
		}
		//页数
		mSmartPrint.PrintText(0, dark, 0.05, 7, 1, 1, "共"+pageNums+"页 当前第"+(presentPageNum+1)+"页");
		// Returns the mode-3 close of this page; the link close below does not change the result.
		Boolean isSuccess = mSmartPrint.PrintText(3, dark, 0.0, 0.0, 1, 1, "");
		//如果打印完成断开wifi
		if (billNums-1==presentbill && pageNums-1==presentPageNum) {
			// The link closes only after the last page of the last bill.
			mSmartPrint.DSCloseWifi();
		}		
		return isSuccess;
	}

	/**
	 * 打印销售列表
	 * @param salePrintDto	单据信息
	 * @param orderDtlList	单据明细
	 * @param orderPayWayList	付款方式
	 * @param isEnd	为1时打印完成后断开打印机连接
	 * @return
	 */
	public boolean PrintSaleList(SalePrintDto salePrintDto,
			List<SalesDtlBean> orderDtlList, List<OrderPayWayBean> orderPayWayList, int isEnd) {
		// yPos is in millimetres; rows start at 50, just below the header block drawn by
		// printHead.
		boolean flag = false;
		double yPos = 50;//初始站位
		boolean print_head = true;//是否换页打印单头

		// A null salePrintDto returns false with nothing sent and the link left open.
		if(salePrintDto!=null){

			//标签宽度
			mSmartPrint.setTagWidth(1100);
			//打印纸张长度
			mSmartPrint.SetPageLength(mm2inch(136.0));

			// An empty or null detail list prints nothing and returns false, though isEnd 1 still
			// closes the link.
			if (orderDtlList!=null && orderDtlList.size()>0) {
				//打印单身
				int size = orderDtlList.size();
				for (int i = 0; i < size; i++) {
					yPos += 4.02;
					if(yPos< 125.0){
					}else{
						yPos = 50;
					}
				}
				yPos = 50;
				for (int i = 0; i < size; i++) {
					// printHead opens the page; it runs for the first row and for the first row
					// after each page break.
					if (print_head) {
						//打印单头
						printHead(salePrintDto);
					}

					//打印单身数据
					mSmartPrint.DSZPLPrintTextLine(mm2inch(0.5), mm2inch(yPos),
							fontface, false, fontSize, orderDtlList.get(i).getItemCode());
					//颜色尺码存在打印颜色尺码，否则只打印尺码
					if(!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())){
						// Colour and size print as colour-size, e.g. 01-38; without a colour only
						// the size prints.
						mSmartPrint.DSZPLPrintTextLine(mm2inch(26.0), mm2inch(yPos),
								fontface, false, fontSize, orderDtlList.get(i).getColorNo()+"-" + orderDtlList.get(i).getSizeNo());
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(26.0), mm2inch(yPos),
								fontface, false, fontSize, orderDtlList.get(i).getSizeNo());
					}
					// The discount columns depend on is_ticket_display_discount, the same flag
					// printHead uses for their headings, so rows and headings stay aligned.
					if(is_ticket_display_discount==0){
						//吊牌折扣配置	0=开,1=关
						if(!isZero(orderDtlList.get(i).getTagPrice().toString())){//标价不为0，打印折扣
							// A non-zero tag price prints with its discount, and a zero tag price
							// prints "--" in both columns, so price2discount never gets a zero
							// divisor.
							mSmartPrint.DSZPLPrintTextLine(mm2inch(37.0), mm2inch(yPos),
									fontface, false, fontSize,
									orderDtlList.get(i).getTagPrice().toString());
							mSmartPrint.DSZPLPrintTextLine(mm2inch(47.0), mm2inch(yPos),
									fontface, false, fontSize,
									price2discount(orderDtlList.get(i).getTagPrice(), orderDtlList.get(i).getSettlePrice()));
						}else{//标价为0，不打印折扣
							mSmartPrint.DSZPLPrintTextLine(mm2inch(37.0), mm2inch(yPos),
									fontface, false, fontSize, "--");
							mSmartPrint.DSZPLPrintTextLine(mm2inch(47.0), mm2inch(yPos),
									fontface, false, fontSize, "--");
						}
					}
					// Settle price, quantity and amount go in the columns at 62, 78 and 90 mm,
					// matching the printHead headings.
					mSmartPrint.DSZPLPrintTextLine(mm2inch(62.0), mm2inch(yPos),
							fontface, false, fontSize, orderDtlList.get(i).getSettlePrice().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(78.0), mm2inch(yPos),
							fontface, false, fontSize, orderDtlList.get(i).getQty().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(90.0), mm2inch(yPos),
							fontface, false, fontSize, orderDtlList.get(i).getAmount().toString());

					//叠加行高
					yPos += 4.02;
					// Rows are 4.02 mm apart from 50 mm, so a page holds 18. After 17 rows yPos is
					// 118.34; after the 18th it is 122.36, the page is closed with mode 3 and yPos
					// starts again at 50.
					if(yPos< 121.0){//每页最大打印高度为121mm 可换页打印,yPos仍为50
						print_head = false;//不打印单头
					}else{
						y+=1;
						mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
						yPos = 50;
						print_head = true;//打印单头
					}
				}

				// Tail placement. yPos 50 means the last row closed a page, so a fresh page gets a
				// head and the tail at 50. Otherwise the tail stays when yPos + 25 is under 130:
				// 10 rows give yPos 90.2 and a tail at 91.2, while 16 rows give 114.32, so the
				// tail goes on a new page with a head.
				if(yPos==50){
					//新的一页打印单头和单据尾
					printHead(salePrintDto);
					//设置单据尾偏移量
					tailPos = 50;
					//打印单据尾
					printTail(orderPayWayList,salePrintDto);					

				}else if(yPos + 25 < 130.0){
					//当前页空间足够，直接打印单据尾
					//设置单据尾偏移量
					tailPos = yPos+1;
					//打印单据尾
					printTail(orderPayWayList,salePrintDto);

				}else{
					y+=1;
					//当前页空间不足，换页打印单头和单据尾
					mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
					//打印单头
					printHead(salePrintDto);
					//设置单据尾偏移量
					tailPos = 50;
					//打印单据尾
					printTail(orderPayWayList,salePrintDto);				
				}

				//打印机切纸
				mSmartPrint.DSZPLSetCutter(1, true);
				// The result is the final mode-3 close, sent after the cutter is set.
				flag = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
			}
			//打印完成断开打印机连接
			if(     isEnd == 1 ) {
				// isEnd 1 closes the link even when no rows were printed.
				if (mSmartPrint != null) {
					mSmartPrint.DSCloseWifi();
				}			
			}
		}
		return flag;
	}

	/**
	 * 打印单据尾
	 * @param orderPayWayList	支付方式
	 * @param salePrintDto		总金额等信息
	 */
	private void printTail(List<OrderPayWayBean> orderPayWayList,
			SalePrintDto salePrintDto) {

		//单头尾之间的偏移量
		double  printHight = mm2inch(tailPos);

		//合计
		mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight+0.05,
				fontface, false, fontSize, "合计");
		// Tail rows sit 0.05, 0.2 and 0.35 inch below tailPos: totals, amount paid and change,
		// with values in the quantity and amount columns.
		mSmartPrint.DSZPLPrintTextLine(mm2inch(78), printHight+0.05,
				fontface, false, fontSize, salePrintDto.getQty().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight+0.05,
				fontface, false, fontSize, salePrintDto.getAllAmount().toString());

		//付款
		mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight+0.2,
				fontface, false, fontSize, "付款");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight+0.2,
				fontface, false, fontSize, salePrintDto.getAmount().toString());
		//找零
		mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight+0.35,
				fontface, false, fontSize,"找零");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight+0.35,
				fontface, false, fontSize,salePrintDto.getRemainAmount().toString());

		//公司名称
		if(is_ticket_display_company_name==0){
			// The company name shares the change row at the left edge.
			mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight+0.35,
					fontface, false, fontSize,PreferenceUtils.getPrefString(context,"companyName",""));
		}

		// linkList is shared with the other tail methods, so it is cleared first.
		linkList.clear();
		// With no payment ways the tail ends after the totals: no payment line, rules or remark.
		if(orderPayWayList == null || orderPayWayList.size() <= 0){
		}else{
			// addFirst reverses the order, so the last index holds the first payment way; it is
			// drawn first, at the right.
			for (int i = 0; i < orderPayWayList.size(); i++) {		
				String str = orderPayWayList.get(i).getPayName() + ":" + orderPayWayList.get(i).getAmount();
				//逆序插入
				linkList.addFirst(str);					
			}
			try {
				// Right-to-left layout. Each string is its GB2312 byte count × 1.5 mm wide, with a
				// 5 mm gap, so "Cash:100" (8 bytes) starts at 105 - 12 - 5 = 88 mm.
				double xPos = 105 - linkList.get(linkList.size() - 1).getBytes("GB2312").length * 1.5 - 5;
				double ymoneyPos = printHight;
				for (int k = linkList.size() - 1; k > 0; k--) {
					// If the next start falls left of 0, the row wraps 0.2 inch lower and restarts
					// at 95 mm from the right.
					if(xPos<0){//当前位置不够打印，换行打印
						xPos = 95 - linkList.get(k).getBytes("GB2312").length * 1.5 - 5;
						ymoneyPos += 0.2;						
					}
					// The payment row sits 0.56 inch below tailPos, plus 0.2 for each wrap.
					mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), 0.56+ymoneyPos, fontface, false, fontSize, linkList.get(k));
					// Start of the next string (index k - 1), computed from its own width and the
					// 5 mm gap.
					xPos = xPos - linkList.get(k - 1).getBytes("GB2312").length * 1.5 - 5;
				}
				// The first payment way, at index 0, is placed after the loop with the same wrap
				// rule.
				if(xPos<0){//当前位置不够打印，换行打印
					xPos = 95 - linkList.get(0).getBytes("GB2312").length * 1.5 - 5;
					ymoneyPos += 0.2;						
				}
				mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), 0.56+ymoneyPos, fontface, false, fontSize, linkList.get(0));

			} catch (Exception e) {
				// An encoding failure stops the payment line only; the rules and remark still
				// print.
				e.printStackTrace();
			}
			//支付方式可以打印多行，不同行故需打印到同一列
			//打印第1条水平线
			mSmartPrint.Print_HLine(0,mm2inch(62), printHight, mm2inch(38), mm2inch(0.3));

			//打印第2条水平线
			//打印第3条水平线

			mSmartPrint.Print_HLine(0,mm2inch(62), printHight+0.5, mm2inch(38), mm2inch(0.3));
			// Full-width rule 0.69 inch down, above the remark.
			mSmartPrint.Print_HLine(0,mm2inch(1), printHight+0.69, mm2inch(100), mm2inch(0.3));

			//表头存在特殊提示时打印
			//特殊提示文字

			if(!TextUtils.isEmpty(print_ticket_remark)&&!print_ticket_remark.equals("null")){

				// Remark pieces are split at each "。" and printed from 0.8 inch below tailPos.
				String[] specialPrompts = print_ticket_remark.split("。");//中文句号分割

				if(specialPrompts.length > 0){

					//打印文字
					double line_double1 = mm2inch(2);//初始偏移量
					//打印单头标题
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight+0.75,
							fontface, false, fontSize, "特别提示");

					for(String str1:specialPrompts){
						if(str1.length()>40){
							int num = str1.length()/41;//需要打印的行数

							for(int j=0; j<=num; j++){
								if((j+1)*41 >= str1.length()){//字符串够打印最后一行
									mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight+0.8+line_double1,
											fontface, false, fontSize,
											str1.substring(j*41, str1.length()));

								}else{
									mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight+0.8+line_double1,
											fontface, false, fontSize,
											str1.substring(j*41, (j+1)*41));
									line_double1 += mm2inch(3);//累加偏移量
								}
							}
						}else{
							mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight+0.8+line_double1,
									fontface, false, fontSize,
									str1);
						}
						// Another 3 mm after each piece, so pieces are separated from each other.
						line_double1 += mm2inch(3);//累加偏移量
					}
				}
			}
		}
	}

	/**
	 * 打印单头
	 * @param salePrintDto
	 */
	private void printHead(SalePrintDto salePrintDto) {
		// Opens a receipt page with mode 2; PrintSaleList calls it for the first row and after
		// each page break.
		mSmartPrint.PrintText(2, 30, 20, 0, 1, 1, "");
		//--------------单头---------------
		mSmartPrint.DSSetDirection(0);//标签方向设置
		// Order numbers of 20 or more characters get DSSetBarcodeDefaults(1, 3) before the
		// barcode.
		if(salePrintDto.getOrderNo().length()>=20){
			mSmartPrint.DSSetBarcodeDefaults(1, 3);//设置条形码默认参数
		}
		mSmartPrint.PrintCode128(0, 10, mm2inch(1.2), mm2inch(16), 0.3, 26, 28, true, false, salePrintDto.getOrderNo());//打印C128码

		// The brand name prints only when the flag is 1 and a name other than empty or "null" is
		// configured.
		if(is_ticket_display_brand_logo==1){
			//品牌
			if(!TextUtils.isEmpty(ticket_print_brand_name)&&!ticket_print_brand_name.equals("null")){
				mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8),
						fontface, true, 22, ticket_print_brand_name);
			}
		}else if(is_ticket_display_brand_logo==0){
		}
		//销售单
		mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12),
				fontface, true, 22, "销售单");
		//系统日、打印日、交易日、营业员、类型、单号、会员卡、电话
		//系统日
		mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(16),
				fontface, false, fontSize, "系统日： " + salePrintDto.getCreateTime());

		//打印日
		mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(20),
				fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()));

		//交易日
		mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(24),
				fontface, false, fontSize, "交易日： " + salePrintDto.getOutDate());

		//类型
		if(!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr())&& !salePrintDto.getBusinessTypeStr().equals("null")){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(28),
					fontface, false, fontSize, "    类型： " + salePrintDto.getBusinessTypeStr());
		}else{
			mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(28),
					fontface, false, fontSize, "    类型： ");
		}

		//单号
		mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(32),
				fontface, false, fontSize, "    单号： " + salePrintDto.getOrderNo());

		//营业员
		mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(36),
				fontface, false, fontSize, "营业员： " + salePrintDto.getAssistantName());

		//会员卡号
		if(!TextUtils.isEmpty(salePrintDto.getVipNo())&& !salePrintDto.getVipNo().equals("null")){
			// Member card number when present; otherwise only the label.
			mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(40),
					fontface, false, fontSize, "会员卡：  "+ salePrintDto.getVipNo());
		}else{
			mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(40),
					fontface, false, fontSize, "会员卡：  ");
		}
		//店名
		if(is_ticket_display_shop_name==0){
			// Shop name when the flag is 0 and the name is neither empty nor "null".
			if(!TextUtils.isEmpty(salePrintDto.getShopName())&& !salePrintDto.getShopName().equals("null")){
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28),
						fontface, false, fontSize, salePrintDto.getShopName());
			}
		}

		String TEL =  PreferenceUtils.getPrefString(context,"shopTel","");
		//店地址
		if(is_ticket_display_shop_address==0){
			//店电话
			if(!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
				// Phone and address print when is_ticket_display_shop_address is 0; the phone also
				// needs a value other than empty or "null".
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40),
						fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel",""));
			}
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34),
					fontface, false, fontSize, PreferenceUtils.getPrefString(context,"shopAddress",""));
		}

		//吊牌折扣配置	0=开,1=关
		if(is_ticket_display_discount==0){
			//吊牌
			mSmartPrint.DSZPLPrintTextLine(mm2inch(37), mm2inch(45),
					fontface, false, fontSize, "牌价");
			//折扣
			mSmartPrint.DSZPLPrintTextLine(mm2inch(47), mm2inch(45),
					fontface, false, fontSize, "折扣");
		}
		//商品编码
		mSmartPrint.DSZPLPrintTextLine(mm2inch(3), mm2inch(45),
				fontface, false, fontSize, "商品编码");

		//规格
		mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(45),
				fontface, false, fontSize, "规格");

		//结算价
		mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(45),
				fontface, false, fontSize, "结算价");

		//数量
		mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(45),
				fontface, false, fontSize, "数量");

		//结算金额
		mSmartPrint.DSZPLPrintTextLine(mm2inch(90), mm2inch(45),
				fontface, false, fontSize, "金额");


		//打印单头水平线
		mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(44), mm2inch(100), mm2inch(0.3)); 

		//底线
		mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(48.5), mm2inch(100), mm2inch(0.3)); //底线 
	}

	/**
	 * 价格转换为字符串折扣
	 * @param tagPrice		吊牌价
	 * @param settlePrice	实际成交价
	 * @return	实际成交与吊牌的百分比，截取2位小数 如吊牌100，现价50，那么返回50%
	 */
	private String price2discount(BigDecimal tagPrice, BigDecimal settlePrice) {
		// Returns the settle price as a percentage of the tag price, cut, not rounded, to two
		// decimals. Equal prices give "100%". 50 over 100 gives 50.0, so "50%"; 100 over 300 gives
		// 33.333333, so "33.33%"; 101 over 200 gives 50.5, so "50.5%". Callers must pass a
		// non-zero tagPrice, as divide throws on zero.
		String result = "";
		// settlePrice/tagPrice
		if(isZero(tagPrice.subtract(settlePrice).toString())){
			result = "100%";
		}else{
			// Ratio to 8 decimals with HALF_UP, then scaled by 100 and turned into text.
			BigDecimal bd  = settlePrice.divide(tagPrice, 8, RoundingMode.HALF_UP);
			System.out.println("bd= "+bd);
			double down = new BigDecimal(100).multiply(bd).doubleValue();
			String format = down+"";

			// The double's text is split at the decimal point: a zero fraction is dropped, two or
			// more digits are cut to two, and a single digit is kept as is.
			String[] split = format.split("\\.");
			if(isZero("0." + split[1])){
				result = split[0] + "%";
			}else if(split[1].length() >= 2){
				String str2 =  split[1].substring(0,2);
				result = split[0] + "." + str2 + "%";
			}else{
				result = down + "%";
			}
		}
		return result;
	}
	/**
	 * 判断数字字符串是否为0，如0、000、0.00
	 * @param numberStr	数字字符串
	 * @return
	 */
	private boolean isZero(String numberStr) {
		// Treats a string as zero when it starts with '0' and every digit after its first '.' is
		// '0'. "0", "000" and "0.00" count as zero; "0.5" does not, and "10" does not, since it
		// does not start with '0'.
		boolean flag = false;
		if (numberStr.startsWith("0")) {// 以0开头
			//等于0的位数不一样，可能为000000或0.00
			if (numberStr.contains(".")) {// 0.000类型
				String[] split = numberStr.split("\\.");
				if (split[1] != null) {
					byte[] byteArray = split[1].getBytes();
					for (byte b : byteArray) {
						System.out.println("b "+b);
						// Byte 48 is the character '0'; the first other byte makes the result
						// false.
						if (b != 48) {//全为0时返回true
							return flag;//有不为48 的值，返回false
						}
					}
				}
			}
			flag = true;
		}
		return flag;		
	}
	/**
	 * 打印销售列表
	 * @param paywayList 付款方式
	 * @param ocOrderDtlList	单据明细
	 * @param mainDto	单据主档
	 * @param isEnd	为1时打印完成后断开打印机连接
	 * @return
	 */
	public boolean PrintSaleList(List<OcOrderPaywayDto> paywayList,
			List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd) {
		// Online-order counterpart of the SalePrintDto version: the same 50 mm start, 4.02 mm
		// rows, 18 rows per page and tail rule, drawn with the OcOrderMainDto printHead and
		// printTail. Here a page break also sets the cutter.
		boolean flag = false;
		double yPos = 50;//初始站位
		boolean print_head = true;//是否换页打印单头

		// linkList is cleared here as well as in printTail.
		if (!linkList.isEmpty()) {
			linkList.clear();
		}

		// A null mainDto returns false and leaves the link open.
		if(mainDto!=null){

			//标签宽度
			mSmartPrint.setTagWidth(1100);
			//打印纸张长度
			mSmartPrint.SetPageLength(mm2inch(136.0));

			if (ocOrderDtlList!=null && ocOrderDtlList.size()>0) {
				//打印单身
				int size = ocOrderDtlList.size();
				for (int i = 0; i < size; i++) {
					yPos += 4.02;
					if(yPos< 125.0){
					}else{
						yPos = 50;
					}
				}
				yPos = 50;
				for (int i = 0; i < size; i++) {
					if (print_head) {
						//打印单头
						printHead(mainDto);
					}
					//打印单身数据
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos),
							fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
					//颜色尺码存在打印颜色尺码，否则只打印尺码
					if(!TextUtils.isEmpty(ocOrderDtlList.get(i).getColorNo())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(26.0), mm2inch(yPos),
								fontface, false, fontSize, ocOrderDtlList.get(i).getColorNo()+"-" + ocOrderDtlList.get(i).getSizeNo());
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(26.0), mm2inch(yPos),
								fontface, false, fontSize, ocOrderDtlList.get(i).getSizeNo());
					}
					// Discount columns follow is_ticket_display_discount, the flag the head uses
					// for their headings.
					if(is_ticket_display_discount==0){
						//吊牌折扣配置	0=开,1=关
						if(!isZero(ocOrderDtlList.get(i).getTagPrice().toString())){//标价不为0，打印折扣
							mSmartPrint.DSZPLPrintTextLine(mm2inch(37.0), mm2inch(yPos),
									fontface, false, fontSize,
									ocOrderDtlList.get(i).getTagPrice().toString());
							mSmartPrint.DSZPLPrintTextLine(mm2inch(47.0), mm2inch(yPos),
									fontface, false, fontSize,price2discount(
											ocOrderDtlList.get(i).getTagPrice(),
											ocOrderDtlList.get(i).getSettlePrice()));
						}else{//标价为0，不打印折扣
							mSmartPrint.DSZPLPrintTextLine(mm2inch(37.0), mm2inch(yPos),
									fontface, false, fontSize, "--");
							mSmartPrint.DSZPLPrintTextLine(mm2inch(47.0), mm2inch(yPos),
									fontface, false, fontSize, "--");
						}
					}
					mSmartPrint.DSZPLPrintTextLine(mm2inch(62.0), mm2inch(yPos),
							fontface, false, fontSize, ocOrderDtlList.get(i).getSettlePrice().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(78.0), mm2inch(yPos),
							fontface, false, fontSize, ocOrderDtlList.get(i).getQty().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(90.0), mm2inch(yPos),
							fontface, false, fontSize, ocOrderDtlList.get(i).getAmount().toString());

					//叠加行高
					yPos += 4.02;
					// Break after 18 rows, as in the other overload; the cutter is set for the
					// page being closed.
					if(yPos< 121.0){//每页最大打印高度为121mm 可换页打印,yPos仍为50
						print_head = false;//不打印单头
					}else{
						//打印机切纸
						mSmartPrint.DSZPLSetCutter(1, true);
						y+=1;
						mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
						yPos = 50;
						print_head = true;//打印单头
					}
				}

				// Same tail rule: a fresh page at 50, the current page when yPos + 25 is under
				// 130, otherwise a new page with a head.
				if(yPos==50){
					//新的一页打印单头和单据尾
					printHead(mainDto);
					//设置单据尾偏移量
					tailPos = 50;
					//打印单据尾
					printTail(paywayList, mainDto);					

				}else if(yPos + 25 < 130.0){
					//当前页空间足够，直接打印单据尾
					//设置单据尾偏移量
					tailPos = yPos+1;
					//打印单据尾
					printTail(paywayList, mainDto);

				}else{
					y+=1;
					//当前页空间不足，换页打印单头和单据尾
					mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
					//打印单头
					printHead(mainDto);
					//设置单据尾偏移量
					tailPos = 50;
					//打印单据尾
					printTail(paywayList, mainDto);				
				}
				//打印机切纸
				mSmartPrint.DSZPLSetCutter(1, true);
				flag = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
			}
			//打印完成断开打印机连接
			if(     isEnd == 1 ) {
				if (mSmartPrint != null) {
					mSmartPrint.DSCloseWifi();
				}			
			}
		}
		return flag;
	}

    /**
     * Head for online-order receipts, used by PrintSaleList for OcOrderMainDto. The business type
     * number is mapped to fixed text, and values outside 0 to 6 print the same text as 0.
     */
    public void printHead(OcOrderMainDto mainDto) {
        //添加首部分  打印头部
        mSmartPrint.PrintText(2, 30,
                0.0, 0.0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        if (mainDto.getOrderNo().length() >= 20)
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        //打印条形码
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16.0), 0.3, 26, 28,
                true, false, mainDto.getOrderNo());

        if (is_ticket_display_brand_logo == 1) {
            if (!TextUtils.isEmpty(ticket_print_brand_name) && !ticket_print_brand_name.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface, true, 22, ticket_print_brand_name);
            }
        } else if (is_ticket_display_brand_logo == 0) {
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");

        //system
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize, "系统日： " + mainDto.getCreateTime());
        //print
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize,
                "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        //deal
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize, "交易日： " + mainDto.getOutDate());


        //类型业务类型(0、正常销售；1、跨店销售；2、商场团购；3、内购；4、员购；5、专柜团购；6、特卖销售)
        switch (mainDto.getBusinessType()) {
            case 0:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "正常销售");
                break;
            case 1:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "跨店销售");
                break;
            case 2:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "商场团购");
                break;
            case 3:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "内购");
                break;
            case 4:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "员购");
                break;
            case 5:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "专柜团购");
                break;
            case 6:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "特卖销售");
                break;
            // Unknown business types print the case 0 text.
            default:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "正常销售");
                break;
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize, "    单号： " + mainDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize, "营业员： " + mainDto.getAssistantName());

        if (!TextUtils.isEmpty(mainDto.getVipNo()) && !mainDto.getVipNo().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  " + mainDto.getVipNo());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  ");
        }
        // Flag 0 prints the shop name, or empty text when there is none; flag 1 hides it.
        if (is_ticket_display_shop_name == 1) {
        } else if (is_ticket_display_shop_name == 0) {
            if (!TextUtils.isEmpty(mainDto.getShopName()) && !mainDto.getShopName().equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize, mainDto.getShopName());
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize, "");
            }
        }
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        // Address and phone when is_ticket_display_shop_address is 0; the phone also needs a value
        // other than empty or "null".
        if (is_ticket_display_shop_address == 1) {
        } else if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel", ""));
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize, PreferenceUtils.getPrefString(context, "shopAddress", ""));
        }

        // Discount headings only when the flag is 0, matching the rows in PrintSaleList.
        if (is_ticket_display_discount == 1) {
        } else if (is_ticket_display_discount == 0) {
            //牌价
            mSmartPrint.DSZPLPrintTextLine(mm2inch(41), mm2inch(45), fontface, false, fontSize, "牌价");

            //折扣
            mSmartPrint.DSZPLPrintTextLine(mm2inch(53), mm2inch(45), fontface, false, fontSize, "折扣");
        }

        //商品编码
        mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize, "商品编码");
        //规格
        mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(45), fontface, false, fontSize, "规格");

        //结算价
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(45), fontface, false, fontSize, "结算价");
        //数量
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(45), fontface, false, fontSize, "数量");
        //金额
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(45), fontface, false, fontSize, "金额");

        //头部分线
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(44), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(48.5), mm2inch(100), mm2inch(0.3));
    }


    /**
     * Tail for online-order receipts, drawn from tailPos with mainDto's totals, the payment ways
     * in paywayList and the remark.
     */
    public void printTail(List<OcOrderPaywayDto> paywayList, OcOrderMainDto mainDto) {
        //添加尾部分  打印尾部

        //合计
        double printHight = mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), printHight + 0.05, fontface, false, fontSize, mainDto.getQty().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight + 0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());


        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight + 0.2, fontface, false, fontSize, "付款");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight + 0.2, fontface, false, fontSize, mainDto.getAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight + 0.35, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight + 0.35, fontface, false, fontSize, mainDto.getRemainAmount().toString());

        if (is_ticket_display_company_name == 1) {
        } else if (is_ticket_display_company_name == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, PreferenceUtils.getPrefString(context, "companyName", ""));
        }

        linkList.clear();
        //支付方式
        if (paywayList != null && paywayList.size() > 0) {
            for (int i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
                linkList.addFirst(payWayStr);
            }
            try {
                // Right-to-left layout as in the SalePrintDto tail, but a wrapped row restarts
                // from 105 mm instead of 95.
                double pos = 105 - linkList.get(linkList.size() - 1).getBytes("GB2312").length * 1.5 - 5;
                double ymoneyPos = printHight;
                for (int i = linkList.size() - 1; i > 0; i--) {
                    if (pos < 0) {
                        pos = 105 - linkList.get(i).getBytes("GB2312").length * 1.5 - 5;
                        ymoneyPos += 0.2;
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(i));
                    pos = pos - linkList.get(i - 1).getBytes("GB2312").length * 1.5 - 5;
                }
                if (pos < 0) {
                    pos = 105 - linkList.get(0).getBytes("GB2312").length * 1.5 - 5;
                    ymoneyPos += 0.2;
                }
                mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //合计
            //横线
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight, mm2inch(38), mm2inch(0.3));
            //付款
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight + 0.5, mm2inch(38), mm2inch(0.3));
            //备注
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));
            // Remark pieces split at "。" and wrapped at 41 characters, 3 mm per line, as in the
            // other tail.
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
                String[] remarks = print_ticket_remark.split("。");
                if (remarks.length > 0) {
                    double remarkOffset = mm2inch(2);
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "特别提示");
                    for (String s : remarks) {
                        if (s.length() > 40) {
                            for (int i = 0; i <= (s.length() / 41); i++) {
                                if ((i + 1) * 41 >= s.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, s.substring(i * 41, s.length()));
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, s.substring(i * 41, (i + 1) * 41));
                                    remarkOffset += mm2inch(3);
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, s);
                        }
                        remarkOffset += mm2inch(3);
                    }
                }
            }
        } else {
            Log.e("---->", "AAAAAAAAAA");
        }
    }


    /**
     * 去重方法
     */
    private List<String> parseList(String s) {
        // Returns the distinct size numbers, in first-seen order, from an underscore-joined list
        // of "size@value" pairs: "38@2_39@1_38@3" gives [38, 39].
        String[] ss = s.split("_");
        List<String> sizeList = new ArrayList<>();
        for (int i = 0; i < ss.length; i++) {
            sizeList.add(ss[i].split("@")[0]);
        }
        List<String> resultList = new ArrayList<>();
        for (String size : sizeList) {
            // frequency < 1 works as a contains check, so each size is kept only once.
            if (Collections.frequency(resultList, size) < 1) {
                resultList.add(size);
            }
        }
        return resultList;
    }

    /**
     * 拆分为map
     */
    private Map<String, String> parseSizeList(String s) {
        // Maps each size to the text after its '@': "38@2_39@1" gives {38=2, 39=1}, and a repeated
        // size keeps the later value. A pair without '@' throws ArrayIndexOutOfBoundsException.
        String[] ss = s.split("_");
        Map<String, String> sizeMap = new HashMap<>();
        for (int i = 0; i < ss.length; i++) {
            sizeMap.put(ss[i].split("@")[0], ss[i].split("@")[1]);
        }
        return sizeMap;
    }

    //横排单据打印
    private boolean transferHzDocumentPrint(TransferBean transferBean, List<TransferDetailDtl> transferDetailDtls,
                                            int pageNums, int presentPageNum, final int presentbill, int billNums,
                                            List<TransferHorizontalPrintBean> horizontalPrintBeanList, List<TransferSizeDataBean> transferSizeDataBeanList) {
        // Draws one page of the horizontal sheet. sizeMap maps each size kind to its distinct
        // sizes, and typecolmax becomes the longest such list, so kinds with 5 and 3 sizes give 5
        // size columns.
        Map<String, List<String>> sizeMap = new HashMap<>();
        typecolmax = 0;
        for (int i = 0; i < transferSizeDataBeanList.size(); i++) {
            if (typecolmax < parseList(transferSizeDataBeanList.get(i).getSizeNoAll()).size()) {
                typecolmax = parseList(transferSizeDataBeanList.get(i).getSizeNoAll()).size();
            }
            sizeMap.put(transferSizeDataBeanList.get(i).getSizeKind(), parseList(transferSizeDataBeanList.get(i).getSizeNoAll()));
        }
        // typesend ends equal to the number of size kinds; print1 reads it together with
        // typecolmax.
        typesend = 0;
        for (int i = 0; i < transferSizeDataBeanList.size(); i++) {
            typesend++;
        }
        intemp = 0;
        double textstartX;
        // print1 opens the page and sets thirdpos, forthpos, fivepos and typestart, which every
        // position below uses, so it must run before the rows.
        print1(transferBean);

        //打印总页数与当前页码
        mSmartPrint.PrintText(0, dark, 0.1, 7.0, 1, 1, "共" + pageNums + "页  当前第" + (presentPageNum + 1) + "页");
        //打印尺码
        double typeX = 3.3200000000000003 - yPoschange;
        for (String key : sizeMap.keySet()) {
            int temp = 0;
            mSmartPrint.PrintText(0, dark, typeX, typestart - 0.4 + 0.1, 1, 1, key);
            for (int j = 0; j < sizeMap.get(key).size(); j++) {
                temp++;

                // The size sits at typestart - 0.3 + 0.4 × its 1-based index, so with typestart
                // 7.45 the first size is at 7.55 inch. The position is saved under the kind
                // followed by the size, e.g. "A" + "38" gives key "A38", for the quantity loop to
                // read back.
                mSmartPrint.PrintText(0, dark, typeX, typestart - 0.4 + 0.1 + 0.4 * temp, 1, 1, sizeMap.get(key).get(j));
                // 记住每个尺码所在的位置，供打印数量时取用
                PreferenceUtils.setPrefString(context, key + sizeMap.get(key).get(j), typestart - 0.4 + 0.1 + 0.4 * temp + "");
            }
            typeX -= 0.19;
        }
        // First row position: with 2 size kinds it is 3.49 - 0.38 + 0.02 - 0.28 = 2.85 inch. Each
        // row is drawn 0.19 below the current value, which then drops by 0.19.
        textstartX = 3.49 - 0.19 * typesend + 0.02 - yPoschange;
        //打印商品数据
        if (pageNums - 1 == presentPageNum) {
            // The last page takes rows from (14 - typesend) × presentPageNum to the end; earlier
            // pages take exactly 14 - typesend rows.
            for (int i = (14 - typesend) * presentPageNum; i < horizontalPrintBeanList.size(); i++) {
                try {
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.35, 1, 1, horizontalPrintBeanList.get(i).getItemCode());
                    // The item name starts at 1.55 plus half the space the name column leaves
                    // after its width, counted as 0.059 inch (1.5 mm) per GB2312 byte.
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 1.55 + (thirdpos - 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(i).getItemName().getBytes("GB2312").length) / 2.0, 1, 1, horizontalPrintBeanList.get(i).getItemName());
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, thirdpos + 0.1, 1, 1, horizontalPrintBeanList.get(i).getBrandName());
                    if (!TextUtils.isEmpty(horizontalPrintBeanList.get(i).getBoxNo()) && !horizontalPrintBeanList.get(i).getBoxNo().equals("null")) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, 1, 1, horizontalPrintBeanList.get(i).getBoxNo());
                    }
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, fivepos + 0.1, 1, 1, horizontalPrintBeanList.get(i).getSizeKind());

                    // temp maps size to quantity for this row, e.g. "38@2_39@1" gives 38 → 2 and
                    // 39 → 1.
                    Map<String, String> temp = parseSizeList(horizontalPrintBeanList.get(i).getSizeData());
                    double temp1;
                    temp1 = typestart + 0.1;
                    for (String key : temp.keySet()) {
                        // Each quantity goes to the position saved for the row's size kind plus
                        // size. A key with nothing saved yields "", and Double.valueOf then throws
                        // NumberFormatException, which the catch below logs before the next row.
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, Double.valueOf(PreferenceUtils.getPrefString(context, horizontalPrintBeanList.get(i).getSizeKind() + key, "")), 1, 1, temp.get(key) + "");
                    }
                    temp.clear();
                    // Row total in the fixed column at 9.65 inch.
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 9.65, 1, 1, horizontalPrintBeanList.get(i).getSendOutQtyNums() + "");
                    textstartX -= 0.19;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        } else {
            for (int i = (14 - typesend) * presentPageNum; i < (14 - typesend) * (presentPageNum + 1); i++) {
                try {
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.35, 1, 1, horizontalPrintBeanList.get(i).getItemCode());
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 1.55 + (thirdpos - 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(i).getItemName().getBytes("GB2312").length) / 2.0, 1, 1, horizontalPrintBeanList.get(i).getItemName());
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, thirdpos + 0.1, 1, 1, horizontalPrintBeanList.get(i).getBrandName());
                    if (!TextUtils.isEmpty(horizontalPrintBeanList.get(i).getBoxNo()) && !horizontalPrintBeanList.get(i).getBoxNo().equals("null")) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, 1, 1, horizontalPrintBeanList.get(i).getBoxNo());
                    }
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, fivepos + 0.1, 1, 1, horizontalPrintBeanList.get(i).getSizeKind());

                    Map<String, String> temp = parseSizeList(horizontalPrintBeanList.get(i).getSizeData());
                    for (String key : temp.keySet()) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, Double.valueOf(PreferenceUtils.getPrefString(context, horizontalPrintBeanList.get(i).getSizeKind() + key, "")), 1, 1, temp.get(key) + "");
                    }
                    temp.clear();
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 9.65, 1, 1, horizontalPrintBeanList.get(i).getSendOutQtyNums() + "");
                    textstartX -= 0.19;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Grand total one row below the last row, on the last page only.
        if (presentPageNum == pageNums - 1) {
            mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.65, 1, 1, "总合计：" + transferBean.getSendOutQtys());
        }

        sizeMap.clear();

        mSmartPrint.DSZPLSetCutter(1, true);

        Boolean isSuccess = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
        // The link closes after the last page of the last bill, and only if DSWifiState reports it
        // open; the mode-3 result is returned either way.
        if (billNums - 1 == presentbill && presentPageNum == pageNums - 1) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();//所有单据打印完毕之后，断开连接的wifi
            }
        }
        return isSuccess;

    }

    //打印单据的表头、表格线与页脚
    private void print1(TransferBean transferBean) {
        //==== 标签打印 ====
        mSmartPrint.SetPageLength(10.236220472440946);
        // Opens a 260 mm page (10.236 inches) with mode 2 and draws the grid, headings and footer
        // shared by every page of the horizontal sheet. It reads typesend and typecolmax, so
        // transferHzDocumentPrint sets both first.
        mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");

        // Direction 1, as on the vertical detail sheet.
        mSmartPrint.DSSetDirection(1);
        //画线
        double lineLen = 9.9;
        // 15 row lines at 0.64 + 0.19 × i - 0.28 inch. The outer one (i = 15) and the one below
        // the size-kind header lines (i = 15 - typesend) are twice as thick.
        for (int i = 1; i < 16; i++) {
            if ((i == 15) || (i == 15 - typesend)) {
                mSmartPrint.Print_VLine(0, 0.64 + 0.19 * i - yPoschange, 0.15, lineLen, 0.02);
            } else {
                mSmartPrint.Print_VLine(0, 0.64 + 0.19 * i - yPoschange, 0.15, lineLen, 0.01);
            }
        }
        // Column lines: those at 1.45, thirdpos and forthpos stop short of the size-kind header
        // lines, 0.19 inch less per kind beyond the first; the others span the full 2.67 inch.
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, 0.15, 2.67, 0.01);
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, 1.45, 2.67 - 0.19 * (typesend - 1), 0.01);
        thirdpos = 0;
        // Columns are placed from the size grid leftwards. With typecolmax 5, thirdpos = 8.35 - 6
        // × 0.4 - 0.7 = 5.25, forthpos 5.95, fivepos 7.05 and typestart 7.45; four more size lines
        // run to 9.05, before the thick total line at 9.55.
        thirdpos = 8.350000000000001 - (typecolmax + 1) * 0.4 - 0.7;
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, thirdpos, 2.67 - 0.19 * (typesend - 1), 0.01);
        forthpos = thirdpos + 0.7;
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, forthpos, 2.67 - 0.19 * (typesend - 1), 0.01);
        fivepos = forthpos + 1.1;
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, fivepos, 2.67, 0.01);
        typestart = fivepos + 0.4;
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, typestart, 2.67, 0.01);
        for (int i = 0; i < typecolmax - 1; i++) {
            mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, typestart + (i + 1) * 0.4, 2.67, 0.01);
        }
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, 9.55, 2.67, 0.02);
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, 10.05, 2.67, 0.01);

        // Heading row position, the same value transferHzDocumentPrint starts its rows from.
        double textstartX = 3.49 - 0.19 * typesend + 0.02 - yPoschange;

        //打印标题等文字
        mSmartPrint.PrintText(0, dark, textstartX, 0.65, 1, 1, "商品编码");
        // The "商品名称" heading is centred the same way as item names: 0.4724 inch is 12 mm, its 8
        // GB2312 bytes at 1.5 mm each.
        mSmartPrint.PrintText(0, dark, textstartX, 2.15 + (thirdpos - 1.45 - 0.4724409448818898) / 2.0, 1, 1, "商品名称");
        mSmartPrint.PrintText(0, dark, textstartX, thirdpos + 0.2, 1, 1, "品牌");
        mSmartPrint.PrintText(0, dark, textstartX, forthpos + 0.45, 1, 1, "箱号");
        mSmartPrint.PrintText(0, dark, textstartX, 9.700000000000001, 1, 1, "合计");
        // Title, receiver, sender, barcode and dates sit above the table.
        mSmartPrint.PrintText(0, dark, 3.99 - yPoschange, 3.4, 2, 2, "转货单[" + transferBean.getBillNo() + "]");
        if (transferBean.getBillType() == 1317) {
            mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 2.8, 1, 1, "收货方：" + transferBean.getShopNo() + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1319) {
            mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 2.8, 1, 1, "收货方：" + transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 0.2, 1, 1, "发货方：" + transferBean.getShopNoFrom() + transferBean.getShopNameFrom());//店铺名+几店
        mSmartPrint.PrintCode128(0, dark, 3.9299999999999997 - yPoschange, 0.2, 0.4, 10, 10, false, true, transferBean.getBillNo());
        mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 5.2, 1, 1, "发货日期：" + DateUtil.toDatebyDay(transferBean.getSendOutDate()));//发货日期
        mSmartPrint.PrintText(0, dark, 3.59 - yPoschange, 5.2, 1, 1, "收货日期：");//收货日期
        if(!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
            mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 8.4, 1, 1, "发方订货单位：" + transferBean.getOrderUnitNameFrom());
        } else {
            mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 8.4, 1, 1, "发方订货单位:");
        }
        if(!String.valueOf(transferBean.getOrderUnitName()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitName())) {
            mSmartPrint.PrintText(0, dark, 3.59 - yPoschange, 8.4, 1, 1, "收方订货单位：" + transferBean.getOrderUnitName());
        } else {
            mSmartPrint.PrintText(0, dark, 3.59 - yPoschange, 8.4, 1, 1, "收方订货单位：");
        }
        String assistrntName = PreferenceUtils.getPrefString(context, "assistant_name", "");
        MobilePosUser mobilePosUser = null;
        String userName = null;
        try {
            // Shipping confirmer: the first MobilePosUser for the stored shop number; on error the
            // line prints without a name.
            mobilePosUser = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder()
                    .where()
                    .eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mobilePosUser != null && !TextUtils.isEmpty(mobilePosUser.getUserName())) {
            userName = mobilePosUser.getUserName();
        }
        mSmartPrint.PrintText(0, dark, 0.4, 0.2, 1, 1, "制单人：" + transferBean.getCreateUser());//制单人
        mSmartPrint.PrintText(0, dark, 0.25, 0.2, 1, 1, "制单时间：" + DateUtil.date(transferBean.getCreateTime()));//制单时间
        mSmartPrint.PrintText(0, dark, 0.1, 0.2, 1, 1, "打印人：" + assistrntName);//打印人
        if (!TextUtils.isEmpty(userName)) {
            mSmartPrint.PrintText(0, dark, 0.4, 3.07, 1, 1, "发货确认人：" + userName);//发货确认人
        } else {
            mSmartPrint.PrintText(0, dark, 0.4, 3.07, 1, 1, "发货确认人：");//发货确认人
        }
        if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
            mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1, "发货确认时间：" + transferBean.getSendOutConfirmDate());//发货确认时间
        } else {
            mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1, "发货确认时间：");//发货确认时间
        }
        mSmartPrint.PrintText(0, dark, 0.1, 3.07, 1, 1, "打印时间：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));//打印时间
        mSmartPrint.PrintText(0, dark, 0.4, 5.63, 1, 1, "收货人：");//收货人
        mSmartPrint.PrintText(0, dark, 0.25, 5.63, 1, 1, "收货时间：");//收货时间
        // Only null is checked here, so an empty company prints the label with nothing after it.
        if(!String.valueOf(transferBean.getTransportCompany()).equals("null")) {
            mSmartPrint.PrintText(0, dark, 0.1, 5.63, 1, 1, "货运公司：" + transferBean.getTransportCompany());
        } else {
            mSmartPrint.PrintText(0, dark, 0.1, 5.63, 1, 1, "货运公司 ：");
        }
        if (!String.valueOf(transferBean.getStatusName()).equals("null") && !TextUtils.isEmpty(transferBean.getStatusName())) {
            mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态：" + transferBean.getStatusName());
        } else {
            mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态：已发未收");
        }
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null") && !TextUtils.isEmpty(transferBean.getSendOutRemark())) {
            if (transferBean.getSendOutRemark().length() > 16) {
                mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：" + transferBean.getSendOutRemark().substring(0, 16) + "...");
            } else {
                mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：" + transferBean.getSendOutRemark());//发货备注
            }
        } else {
            mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：");//发货备注
        }
    }

    /**
     * Document test page on a 5-inch page, with the printer address from xmlIP and the device
     * address from wifiInfo. The link is closed afterwards whatever the result.
     */
    private boolean PrintDocTest() {
        mSmartPrint.SetPageLength(5);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

        mSmartPrint.DSSetDirection(0);
        mSmartPrint.PrintText(0, 30, mm2inch(20), mm2inch(15), 1, 1, "云海RS1-打印单据 测试页");
        mSmartPrint.PrintText(0, 30, mm2inch(40), mm2inch(25), 1, 1, "移动POS");
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(35), 1, 1, "恭喜！");
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(40), 1, 1, "如果你可以读取这段信息，说明打印机与PDA连接正常");
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(45), 1, 1, "打印时间：" + DateUtil.date(new Date().getTime()));
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(50), 1, 1, "打印机型号：斑马" + "GK888CN");
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(55), 1, 1, "打印机IP地址：" + xmlIP);
        // The device address is the snapshot taken in initData.
        if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
            mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(60), 1, 1, "PDA IP地址：" + intToIp(wifiInfo.getIpAddress()));
        }
        boolean isSuccess = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");

        if (mSmartPrint != null) {
            mSmartPrint.DSCloseWifi();
        }

        return isSuccess;
    }

    /**
     * TMS label in the sample layout. The QR string is built first because ToQRCodeString also
     * stores the bill's box count, which is printed below. A null QR string returns false; on the
     * batch's last index it still clears TmsMap and closes the link.
     */
    private boolean printTMSSample(TransferBean transferBean, final int persent, int nums) {
        boolean bPrint;
        String strQRCode = ToQRCodeString(transferBean);
        if (strQRCode == null) {
            if (nums - 1 == persent) {
                TmsMap = null;
                mSmartPrint.DSCloseWifi();
            }
            return false;
        }
        // zplStr is reset for the first label only.
        if (persent == 0) {
            mSmartPrint.zplStr = "";
        }
        // The local dark of 30 is used for this label instead of the field.
        int dark = 30;
        mSmartPrint.setTagWidth(1000);// 设置纸宽
        mSmartPrint.SetPageLength(3);//设置纸张长。
        mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        int xpos = 2;
        int ypos = 3;
        //画第一条横线
        mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(ypos), mm2inch(66), mm2inch(0.3));
        //画第二条横线
        mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(42), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(19), mm2inch(ypos), mm2inch(39), mm2inch(0.3));
        //垂直线
        mSmartPrint.Print_VLine(0, mm2inch(82.5 + xpos), mm2inch(ypos), mm2inch(39), mm2inch(0.3));

        //设置打印QRcode
        mSmartPrint.Print_QRCode(0, dark, mm2inch(20), mm2inch(4), 'M', strQRCode);

        //品牌
        mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(4), null, false, 42, transferBean.getBrandNo().substring(0, 2) + "");
        // The confirm date sits at the top right.
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(74), mm2inch(ypos), mm2inch(1), null, false, 24, transferBean.getSendOutConfirmDate());
        // Bill types 1317 and 1320 print the shop-transfer heading and the shop as receiver; any
        // other type prints the store.
        if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {//店转
            mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(6), null, true, 26, "店转");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(26), null, false, 21, "收：" + transferBean.getShopNo() + "-" + transferBean.getShopName());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(6), null, true, 26, "店退");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(26), null, false, 21, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());
        }
        // Recall line: the recall bill and the ordering unit joined with "_" when both exist (R1
        // and U2 give "R1_U2"), otherwise the recall bill alone.
        if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
            String recallNo = "";
            if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()) && !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                recallNo = transferBean.getRecallTargetBillNo() + "_" + transferBean.getOrderUnitNoFrom();
            } else {
                if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo()))
                    recallNo = transferBean.getRecallTargetBillNo();
                if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()))
                    recallNo = transferBean.getOrderUnitNoFrom();
            }
            if (!FileUtil.isEmpty(recallNo))
                mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(10), null, true, 18, recallNo);
        }

        // The box count prints as count/count, using the value ToQRCodeString just stored.
        mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(10), null, false, 21, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(12), null, false, 24, transferBean.getLogisticsModeName());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(13), null, false, 21, "数量：" + transferBean.getSendOutQtys());
        //获取定位区和卸货点
        TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
        // A bill with no TmsMap entry prints the location and unloading labels without values.
        if (tmsLocation != null) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(16), null, false, 21, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(19), null, false, 21, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(16), null, false, 21, "定位区：");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(19), null, false, 21, "卸货点：");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(29), null, false, 21, "收方货管单位：" + transferBean.getOrderUnitName());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(23), null, false, 21, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(33), null, false, 21, "单号：");
        mSmartPrint.DSPrintCode128Dispersion(0, dark, mm2inch(29), mm2inch(32), 0.2, 15, null, true, transferBean.getBillNo());
        if (TextUtils.isEmpty(transferBean.getSendOutRemark())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(39), null, false, 21, "备注：");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(39), null, false, 21, "备注：" + transferBean.getSendOutRemark());
        }
        mSmartPrint.DSZPLSetCutter(1, true);

        bPrint = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");

        // TmsMap is dropped after the last label, so the next TMS job must pass a new map.
        if (nums - 1 == persent) {
            TmsMap = null;
            bPrint = mSmartPrint.DSCloseWifi();
        }

        return bPrint;
    }

    /**
     * Barcode-layout TMS label: the same content as printTMSSample in a 73 mm frame with larger
     * text, and the same null QR handling.
     */
    private boolean barcodeTMSPrint(TransferBean transferBean, final int persent, int nums) {
        boolean bPrint;
        // Here zplStr is reset before the QR string is built.
        if (persent == 0) {
            mSmartPrint.zplStr = "";
        }
        String strQRCode = ToQRCodeString(transferBean);
        if (strQRCode == null) {
            if (nums - 1 == persent) {
                TmsMap = null;
                mSmartPrint.DSCloseWifi();
            }
            return false;
        }

        int dark = 30;
        mSmartPrint.setTagWidth(1000);// 设置纸宽

        mSmartPrint.SetPageLength(3);//设置纸张长。
        mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);


        int xpos = 0;
        //画第一条横线
        mSmartPrint.Print_HLine(0, mm2inch(15 - xpos), mm2inch(4), mm2inch(73), mm2inch(0.3));
        //画第二条横线
        mSmartPrint.Print_HLine(0, mm2inch(15 - xpos), mm2inch(57), mm2inch(73), mm2inch(0.3));
        //垂直线
        mSmartPrint.Print_VLine(0, mm2inch(15 - xpos), mm2inch(4), mm2inch(53), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(100 - 12.5 + xpos), mm2inch(4), mm2inch(53), mm2inch(0.3));

        //二维码
        mSmartPrint.Print_QRCode(0, dark, mm2inch(17), mm2inch(5), 'M', strQRCode);
        //品牌
        mSmartPrint.DSZPLPrintTextLine(mm2inch(41), mm2inch(7), null, false, 42, transferBean.getBrandNo().substring(0, 2) + "");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(58), mm2inch(5), null, false, 24, transferBean.getSendOutConfirmDate());
        if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {//店转
            mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(9), null, true, 28, "店转");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(31), null, false, 24, "收：" + transferBean.getShopNo() + "-" + transferBean.getShopName());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(9), null, true, 28, "店退");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(31), null, false, 24, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());
        }
        if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
            String recallNo = "";
            if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()) && !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                recallNo = transferBean.getRecallTargetBillNo() + "_" + transferBean.getOrderUnitNoFrom();
            } else {
                if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo()))
                    recallNo = transferBean.getRecallTargetBillNo();
                if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()))
                    recallNo = transferBean.getOrderUnitNoFrom();
            }
            if (!FileUtil.isEmpty(recallNo))
                mSmartPrint.DSZPLPrintTextLine(mm2inch(58), mm2inch(9), null, true, 18, recallNo);
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(15), null, false, 24, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(67), mm2inch(15), null, false, 24, transferBean.getLogisticsModeName());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(19), null, false, 24, "数量：" + transferBean.getSendOutQtys());
        // A missing TmsMap entry prints the location and unloading labels without values.
        TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
        if (tmsLocation != null) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(23), null, false, 24, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(35), null, false, 24, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(23), null, false, 24, "定位区：");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(35), null, false, 24, "卸货点：");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(39), null, false, 24, "收方货管单位：" + transferBean.getOrderUnitName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(27), null, false, 24, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(45), null, false, 24, "单号：");
        mSmartPrint.DSPrintCode128Dispersion(0, dark, mm2inch(26), mm2inch(43), 0.2, 15, null, true, transferBean.getBillNo());
        if (TextUtils.isEmpty(transferBean.getSendOutRemark())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(52), null, false, 24, "备注：");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(52), null, false, 24, "备注：" + transferBean.getSendOutRemark());
        }

        mSmartPrint.DSZPLSetCutter(1, true);

        bPrint = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");

        if (nums - 1 == persent) {
            TmsMap = null;
            bPrint = mSmartPrint.DSCloseWifi();
        }
        return bPrint;
    }

    /**
     * 选要字段为billno,shopno,storeno,brandno,boxno,qty
     *
     * @param obj 调拨单
     * @return 封装字符串，查询失败时为null
     */
    private String ToQRCodeString(TransferBean obj) {
        // Builds the QR content as comma-joined bill number, sender shop, receiver, type, brand
        // prefix, box count and quantity, e.g. "B1,S1,S2,1317,AB,3,24". As a side effect it stores
        // the box count and brand on obj.
        StringBuilder s = new StringBuilder();
        try {
            s.append(obj.getBillNo() + ",");
            s.append(obj.getShopNoFrom() + ",");
            // For 1317 and 1320 the receiver is the shop and the real type is written; otherwise
            // the store and the fixed value 1308.
            if (obj.getBillType() == 1317 || obj.getBillType() == 1320) {//店转
                s.append(obj.getShopNo() + ",");
                s.append(obj.getBillType() + ",");
            } else {
                s.append(obj.getStoreNo() + ",");
                s.append(1308 + ",");
            }

            // The first detail row supplies the brand. A bill without detail rows leaves model
            // null, and the resulting exception makes the method return null.
            TransferDetailDtl model = (TransferDetailDtl) transferDetailDtlDao.queryBuilder().where().eq("billNo",
                    obj.getBillNo()).queryForFirst();
            s.append(model.getBrandNo().substring(0, 2) + ",");

            // groupBy on boxNo returns one row per box, so the size is the number of distinct
            // boxes.
            int count = transferDetailDtlDao.queryBuilder().groupBy("boxNo").where()
                    .eq("billNo", obj.getBillNo()).query().size();

            obj.setBoxNums(count);
            obj.setBranNo(model.getBrandNo());

            s.append(count + ",");
            s.append(obj.getSendOutQtys() + "");
        } catch (Exception e) {
            // Any failure, including a brand shorter than 2 characters, returns null and the
            // caller skips the label.
            e.printStackTrace();
            return null;
        }
        return s.toString();
    }

    /**
     * Prints two copies of each tag, numbered 1 and 2 on the label. The first copy is closed
     * inside the loop and the second after it, so only the second close result is returned.
     */
    private boolean printGoodTag(GoodTagBean goodTagBean, final int persent, int nums) {
        for (int i = 0; i < 2; i++) {
            mSmartPrint.setTagWidth(1100);
            mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
            mSmartPrint.DSSetDirection(0);

            int xpos = 2;

            mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(xpos), mm2inch(1), 0.2, 19, null, true, goodTagBean.getBarcode());

            mSmartPrint.PrintText(0, 30, mm2inch(37), mm2inch(11), 1, 1, "销售日期："+goodTagBean.getOutDate());
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(15), 1, 1, "商品编码：" + goodTagBean.getItemCode());
            mSmartPrint.PrintText(0, 30, mm2inch(49), mm2inch(15), 1, 1, "尺码：" + goodTagBean.getSizeNo());

            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(19), 1, 1, "商品名称：" + goodTagBean.getItemName());
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(23), 1, 1, "牌价：" + goodTagBean.getTagPrice());
            mSmartPrint.PrintText(0, 30, mm2inch(49), mm2inch(23), 1, 1, "现价：" + goodTagBean.getSalePrice());
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(27), 1, 1, "营业员：");

            mSmartPrint.PrintText(0, 30, mm2inch(69), mm2inch(14), 1, 1, "第");
            mSmartPrint.PrintText(0, 30, mm2inch(xpos + 67.5), mm2inch(18), 1, 1, "" + (i + 1));
            mSmartPrint.PrintText(0, 30, mm2inch(69), mm2inch(22), 1, 1, "联");
            mSmartPrint.DSZPLSetCutter(1, true);
            if (i == 0) {
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
            }
        }

        boolean bPrint = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

        // The link closes and zplStr is cleared only after the last tag.
        if (nums - 1 == persent) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return bPrint;
    }

    /**
     * Label test page on a 3-inch page; zplStr is cleared first, and the link is closed after
     * sending.
     */
    private boolean PrintTagTest() {
        boolean bPrint;
        mSmartPrint.zplStr = "";

        mSmartPrint.SetPageLength(3);//设置纸张长。
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);


        mSmartPrint.PrintText(0, 30, mm2inch(30), mm2inch(3), 1, 1, "云海RS1-打印测试页");
        mSmartPrint.PrintText(0, 30, mm2inch(35), mm2inch(7), 1, 1, "移动POS");
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(11), 1, 1, "恭喜！");
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(15), 1, 1, "打印机与PDA连接正常");
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(19), 1, 1, "打印时间：" + DateUtil.date(new Date().getTime()));
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(24), 1, 1, "打印机型号：斑马GK888CN");
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(28), 1, 1, "打印机IP地址：" + xmlIP);
        if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
            mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(32), 1, 1, "PDA IP地址：" + intToIp(wifiInfo.getIpAddress()));
        }

        bPrint = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
        if (mSmartPrint != null) {
            // The close result replaces the send result.
            bPrint = mSmartPrint.DSCloseWifi();
        }
        return bPrint;
    }

    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Single-copy tag on a 3-inch page; on the last tag it closes the link only when DSWifiState
     * reports it open.
     */
    private boolean printGoodTag2(GoodTagBean goodTagBean,int persent,int nums){
        mSmartPrint.SetPageLength(3.0);
        //清空一个标签操作
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);//标签纵向
        mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(23), mm2inch(1), 0.2, 22, null, true, goodTagBean.getBarcode());

        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(10), 1, 1,
                "商品编码：" + goodTagBean.getItemCode());
        mSmartPrint.PrintText(0, 30, mm2inch(66), mm2inch(10), 1, 1,
                "尺码：" + goodTagBean.getSizeNo());
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(14), 1, 1,
                "商品名称：" + goodTagBean.getItemName());
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(18), 1, 1,
                "牌价：" + goodTagBean.getTagPrice());
        mSmartPrint.PrintText(0, 30, mm2inch(66), mm2inch(18), 1, 1,
                "现价：" + goodTagBean.getSalePrice());
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(22), 1, 1,
                "营业员：");
        //标签切刀
        mSmartPrint.DSZPLSetCutter(1, true);

        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if(nums-1 == persent && mSmartPrint.DSWifiState()) { // 最后一张打印完后关闭WIFI
            mSmartPrint.DSCloseWifi();
        }
        return isSuccess;

    }

    /**
     *
     * 外箱条码打印接口
     *
     */
    private boolean barcodeBoxPrint(TransferBean transferBean, int persent, int nums){
        // One label per box row of the bill in BoxMap; BoxMap must hold the bill's number, or
        // BoxMsg is null and the size call fails.
        if(persent == 0){mSmartPrint.zplStr="";}
        int ypos = 1;
        int xpos = -1;
        // Box rows for this bill, in the order the caller stored them.
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        for (int i = 0; i < BoxMsg.size(); i++) {
            String[] msg = BoxMsg.get(i);
            mSmartPrint.setTagWidth(1000);
            mSmartPrint.SetPageLength(3);
            //清空一个标签操作
            mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
            mSmartPrint.DSSetDirection(0);//标签纵向
            //画框
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(4),mm2inch(73),mm2inch(0.3));//最上面
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(11),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(20.5-ypos),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(28),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(33),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(39),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(52),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(57),mm2inch(73),mm2inch(0.3));//最下面

            mSmartPrint.Print_VLine(0,mm2inch(16),mm2inch(4),mm2inch(53),mm2inch(0.3));//最左边
            mSmartPrint.Print_VLine(0,mm2inch(89.6+xpos),mm2inch(4),mm2inch(53),mm2inch(0.3));//最右边
            mSmartPrint.Print_VLine(0,mm2inch(26),mm2inch(4),mm2inch(24),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(26),mm2inch(33),mm2inch(6),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(32),mm2inch(52),mm2inch(5),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(40),mm2inch(28),mm2inch(5),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(64),mm2inch(4),mm2inch(7),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(62),mm2inch(28),mm2inch(5),mm2inch(0.3));


            //从最上面开始写
            mSmartPrint.PrintText(0,30,mm2inch(27),mm2inch(6), 1, 1,"单号:"+transferBean.getBillNo());

            // The top-right cell reads [box index]/[box count]/[msg[1]], e.g. [2]/[5]/[12].
            mSmartPrint.PrintText(0,30,mm2inch(65),mm2inch(6), 1, 1,
                    "["+(i+1)+"]"+"/["+BoxMsg.size()+"]"+"/["+msg[1]+"]");


            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(14),mm2inch(10), 1, 1,"发方");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(14),null,false,21,transferBean.getShopNoFrom()+" "+transferBean.getShopNameFrom());
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(22),mm2inch(10), 1, 1,"收方");
            if(transferBean.getBillType() == 1317){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(22),null,false,21,transferBean.getShopNo()+" "+transferBean.getShopName());
                // Addresses come from DbManager by shop or store number, matching the receiver
                // type; other types print no receiver or address.
                mSmartPrint.DSZPLPrintTextLine(mm2inch(27),mm2inch(35),null,false,20,DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            }else if(transferBean.getBillType() == 1319){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(22),null,false,21,transferBean.getStoreNo()+" "+transferBean.getStoreName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(27),mm2inch(35),null,false,20,DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(30),mm2inch(24), 1, 1,"");
            mSmartPrint.PrintText(0,30,mm2inch(17),mm2inch(29), 1, 1,"整单数量:"+transferBean.getSendOutQtys());
            mSmartPrint.PrintText(0,30,mm2inch(42.5+xpos),mm2inch(29), 1, 1,"重量:");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(calendar.getTime());
            mSmartPrint.PrintText(0,30,mm2inch(63.5+xpos),mm2inch(29),1, 1,"日期:"+time);
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(36),mm2inch(73), 1, 1,"");
            //打印条形码
            if(transferBean.getBillNo().length()>18)
                mSmartPrint.DSSetBarcodeDefaults(1,3);

            // The box barcode prints only when msg[0] is neither empty nor "null".
            if (!TextUtils.isEmpty(msg[0]) && !msg[0].equals("null")) {
                mSmartPrint.DSPrintCode128Dispersion(0,30,mm2inch(21),mm2inch(40),0.2,22,null,true,msg[0]);
            }

            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(35),mm2inch(10), 1, 1,"地址");
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(53),mm2inch(16), 1, 1,"备注");
            //配送备注
            if(transferBean.getSendOutRemark()!=null && !String.valueOf(transferBean.getSendOutRemark()).equals("null"))
                mSmartPrint.PrintText(0,30,mm2inch(34),mm2inch(53), 1, 1,
                        transferBean.getSendOutRemark() + " ");

            mSmartPrint.PrintBelle(mm2inch(19.5+xpos),mm2inch(5),"转");
            //标签切刀
            mSmartPrint.DSZPLSetCutter(1, true);//每次打印之后切纸
            // Every label but the last is closed inside the loop. The last is closed after it and
            // gives the return value, replaced by the DSCloseWifi result on the batch's last bill.
            if(i<BoxMsg.size()-1)
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if(nums-1 == persent)
            isSuccess = mSmartPrint.DSCloseWifi();
        return isSuccess;
    }


    /**
     *
     * 标签样张打印接口
     *
     */
    private boolean printBoxSample(TransferBean transferBean, int persent, int nums){
        // Sample layout of the box label; otherwise it runs like barcodeBoxPrint, one label per
        // box row.
        if(persent == 0){mSmartPrint.zplStr="";}
        // offsets raises several rows by 2 mm.
        int offsets = 2;
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        for (int i = 0; i < BoxMsg.size(); i++) {
            String[] msg = BoxMsg.get(i);
            mSmartPrint.setTagWidth(1000);
            mSmartPrint.SetPageLength(3);
            //清空一个标签操作
            mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
            mSmartPrint.DSSetDirection(0);//标签纵向
            //画框

            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(3),mm2inch(66),mm2inch(0.3));//最上面
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(10),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(15),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(20),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(25),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(30),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(39),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(44),mm2inch(66),mm2inch(0.3));//最下面

            mSmartPrint.Print_VLine(0,mm2inch(20),mm2inch(3),mm2inch(41),mm2inch(0.3));//最左边
            mSmartPrint.Print_VLine(0,mm2inch(86),mm2inch(3),mm2inch(41),mm2inch(0.3));//最右边

            mSmartPrint.Print_VLine(0,mm2inch(27),mm2inch(3),mm2inch(17),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(27),mm2inch(25),mm2inch(5),mm2inch(0.3));

            mSmartPrint.Print_VLine(0,mm2inch(27),mm2inch(40),mm2inch(4),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(41),mm2inch(20),mm2inch(5),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(68),mm2inch(3),mm2inch(7),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(61),mm2inch(20),mm2inch(5),mm2inch(0.3));


            //从最上面开始写
            mSmartPrint.PrintText(0,30,mm2inch(28),mm2inch(6.5-offsets), 1, 1,"单号:"+transferBean.getBillNo());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(69),mm2inch(5),null,false,22,"["+(i+1)+"]"+"/["+BoxMsg.size()+"]"+"/["+msg[1]+"]");


            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(11),mm2inch(7), 1, 1,"发方");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(29),mm2inch(11),null,false,18,transferBean.getShopNoFrom()+" "+transferBean.getShopNameFrom());
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(18.5-offsets),mm2inch(7), 1, 1,"收方");
            if(transferBean.getBillType() == 1317){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29),mm2inch(18.5-offsets),null,false,18,transferBean.getShopNo()+" "+transferBean.getShopName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(28.5-offsets),null,false,18,DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            }else if(transferBean.getBillType() == 1319){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29),mm2inch(18.5-offsets),null,false,18,transferBean.getStoreNo()+" "+transferBean.getStoreName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(28.5-offsets),null,false,18,DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(27),mm2inch(24), 1, 1,"");

            mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(21),null,false,22,"整单数量:"+transferBean.getSendOutQtys());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42),mm2inch(21),null,false,22,"重量:");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(calendar.getTime());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(62),mm2inch(21),null,false,22,"日期:"+time);
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(36),mm2inch(73), 1, 1,"");
            //打印条形码

            if(transferBean.getBillNo().length()>18)
                mSmartPrint.DSSetBarcodeDefaults(1,3);

            // The box barcode prints only when msg[0] is neither empty nor "null".
            if (!TextUtils.isEmpty(msg[0]) && !msg[0].equals("null")) {
                mSmartPrint.DSPrintCode128Dispersion(0,30,mm2inch(25),mm2inch(32.5-offsets),0.2,15,null,true,msg[0]);
            }

            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(26),mm2inch(7), 1, 1,"地址");
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(42.5-offsets),mm2inch(7), 1, 1,"备注");
            //配送备注
            if(transferBean.getSendOutRemark()!=null && !String.valueOf(transferBean.getSendOutRemark()).equals("null"))
                mSmartPrint.PrintText(0,30,mm2inch(28),mm2inch(42.5-offsets), 1, 1,
                        transferBean.getSendOutRemark() + " ");

            mSmartPrint.PrintBelle(mm2inch(21),mm2inch(4),"转");
            //标签切刀
            mSmartPrint.DSZPLSetCutter(1, true);//每次打印之后切纸
            if(i<BoxMsg.size()-1)
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if(nums-1 == persent)
            isSuccess = mSmartPrint.DSCloseWifi();
        return isSuccess;
    }


    /**
     * Receipt for online orders in the long single-column layout. The page length is estimated
     * from the row count, rows are 8.02 mm apart from 53 mm, and a page breaks at 300 mm.
     */
    public boolean NewPrintSaleList(List<OcOrderPaywayDto> paywayList, List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd) {
        //条码获取打印内容
        boolean mPrintRet = false;
        // printH is true only until the first row. Pages after a break get no head, unlike
        // PrintSaleList.
        boolean printH=true;
        if (ocOrderDtlList != null) {

            int i = 0;
            mSmartPrint.setTagWidth(1100);
            // 标签的长度(宽度不用修改，长度请自行修改),length参数传入单据的长度
            int length = 53;
            int tailLenth = 30;
            if (ocOrderDtlList != null && ocOrderDtlList.size() > 0) {
                for (int j = 0, len = ocOrderDtlList.size(); j < len; j++) {
                    // The length estimate is in whole millimetres: the (int) cast drops the 0.02
                    // each row, so 10 rows give 53 + 80 = 133.
                    length = (int) (length + 8.02);
                }
                int pageNum = 1;
                // Tail allowance: 30 mm, plus 30 when ticket_print_weixin_qrcode is set and 30
                // when print_ticket_remark is set.
                if (!FileUtil.isEmpty(ticket_print_weixin_qrcode)) {
                    tailLenth += 30;
                }
                if (!FileUtil.isEmpty(print_ticket_remark)) {
                    tailLenth += 30;
                }
                // A short receipt gets a page sized to fit; from 250 mm on, the first page is
                // fixed at 305 mm.
                if (length < 250) {
                    mSmartPrint.SetPageLength(mm2inch(length + tailLenth));
                } else {
                    mSmartPrint.SetPageLength(mm2inch(305.0));
                }
                double positionY = 53.0;
                for (i = 0; i < ocOrderDtlList.size(); i++) {
                    if(printH){
                        NewPrintHead(mainDto);
                    }
                    if (ticket_display_styleno_itemcode == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
                    }
                    //规格码
                    if (!TextUtils.isEmpty(ocOrderDtlList.get(i).getColorNo())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getColorNo() + "-" + ocOrderDtlList.get(i).getSizeNo());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getSizeNo());
                    }
                    //牌价
                    if (!isZero(ocOrderDtlList.get(i).getTagPrice().toString())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getTagPrice().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(positionY), fontface, false, fontSize, price2discount(ocOrderDtlList.get(i).getTagPrice(), ocOrderDtlList.get(i).getSettlePrice()));
                    } else {
                        //牌价
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(positionY), fontface, false, fontSize, "--");
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(positionY), fontface, false, fontSize, "--");
                    }
                    //数量
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getQty().toString());

                    //金额
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getAmount().toString());

                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(positionY + 4), fontface, false, fontSize, ocOrderDtlList.get(i).getItemName());
                    positionY += 8.02;

                    // The first page holds 31 rows: 53 + 31 × 8.02 = 301.62. With 40 rows length
                    // is 373, so page 2 is sized 373 % 300 + 30 = 103 mm.
                    if (positionY < 300) {
                        printH=false;
                    } else {
                        pageNum++;
                        mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                        // After a page break, the next page is a full 305 only while the estimated
                        // length reaches pageNum * 300; otherwise it is sized to length % 300 plus
                        // the tail.
                        if (pageNum * 300 <= length) {
                            mSmartPrint.SetPageLength(mm2inch(305.0));
                        } else {
                            mSmartPrint.SetPageLength(mm2inch(length % 300 + tailLenth));
                        }
                        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
                        mSmartPrint.DSSetDirection(0);
                        // Rows on later pages start at 0 mm because no head is printed there.
                        positionY = 0;
                    }
                }
                // The tail stays on the page when rows end at or above 250 mm; otherwise a 130 mm
                // page with a fresh head holds it at 53 mm.
                if (positionY <= 250) {
                    tailPos = positionY;
                    // 打印末尾
                    NewPrintTail( paywayList ,mainDto );
                } else {
                    mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                    mSmartPrint.SetPageLength(mm2inch(130));
                    NewPrintHead(mainDto);
                    tailPos = 53.0;

                    // 打印末尾
                    NewPrintTail( paywayList ,mainDto );
                }
                // The final mode-3 close is the return value.
                mPrintRet = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
            }
            // isEnd 1 closes the link even when the list was empty.
            if(isEnd==1){
                if(mSmartPrint!=null){
                    mSmartPrint.DSCloseWifi();
                }
            }
        }
        return mPrintRet;
    }


    /**
     * Head for the long layout. Headings at 48 mm and rules at 47 and 51.5 mm leave the rows to
     * start at 53 mm.
     */
    public void NewPrintHead(SalePrintDto salePrintDto) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        // Order numbers of 20 or more characters get DSSetBarcodeDefaults(1, 3) first.
        if (salePrintDto.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }

        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21.0), 0.3, 26, 28, true, false, salePrintDto.getOrderNo());

        //系统时间
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6), fontface, false, fontSize, "系统日： " + salePrintDto.getCreateTime());
        //打印时间
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10), fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        //交易日
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14), fontface, false, fontSize, "交易日： " + salePrintDto.getOutDate());

        //小票号
        if (FileUtil.isEmpty(salePrintDto.getMarketTicketNo())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： ");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： " + salePrintDto.getMarketTicketNo());
        }
        //类型


        if(TextUtils.isEmpty(salePrintDto.getBusinessTypeStr())||salePrintDto.getBusinessTypeStr().equals("null"))
        {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： ");
        }else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： " + salePrintDto.getBusinessTypeStr());
        }


        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26), fontface, false, fontSize, "    单号： " + salePrintDto.getOrderNo());


        //营业员
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30), fontface, false, fontSize, "营业员： " + salePrintDto.getAssistantName());

        //店名
        if (!TextUtils.isEmpty(salePrintDto.getShopName())&&!salePrintDto.getShopName().equals("null")){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33), fontface, false, fontSize, salePrintDto.getShopName());
        }

        //电话号码
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        // Address and phone when is_ticket_display_shop_address is 0; the phone also needs a value
        // other than empty or "null".
        if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41), fontface, false, fontSize, "Tel: " + PreferenceUtils.getPrefString(context, "shopTel", ""));
            }
            //地址
            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize, address);

        }

        //表头
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(48), fontface, false, fontSize, "商品款号/商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(48), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(48), fontface, false, fontSize, "牌价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(48), fontface, false, fontSize, "折扣");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(48), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(48), fontface, false, fontSize, "金额");

        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(47), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(51.5), mm2inch(100), mm2inch(0.3));
    }

    /**
     * Tail for online orders in the long layout: total, due, paid and change rows 0.15 inch apart
     * from tailPos, then the payment ways and the remark.
     */
    private void NewPrintTail(List<OcOrderPaywayDto> paywayList,OcOrderMainDto mainDto) {
        double printHight = mm2inch(tailPos);
        //合计
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(76), printHight + 0.05, fontface, false, fontSize, mainDto.getQty().toString());
        //金额
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());
        //应收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.2, fontface, false, fontSize, "应收");
        //金额
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.2, fontface, false, fontSize, mainDto.getAllAmount().toString());
        //实收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, "实收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.35, fontface, false, fontSize, mainDto.getAmount().toString());
        //找零
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.5, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.5, fontface, false, fontSize, mainDto.getRemainAmount().toString());
        //收款明细：
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "收款明细：");
        // linkList is shared and cleared before the payment ways are added in order.
        linkList.clear();
        if (paywayList != null && paywayList.size() > 0) {
            for (int i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            // Payment ways run left to right from 15 mm, each advancing by its GB2312 byte count ×
            // 1.5 mm with no gap, so "Cash:100" moves the next start to 27 mm.
            double pos = 15;
            double ymoneyPos = printHight;
            try {
                for (int i = 0; i < linkList.size(); i++) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.75, fontface, false, fontSize, linkList.get(i));
                    pos = pos + linkList.get(i).getBytes("GB2312").length * 1.5;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //下横线
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight, mm2inch(100), mm2inch(0.3));

            // Rules and the remark sit inside the payment branch, so they print only when there
            // are payment ways.
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));

            // The remark block starts 0.1 inch lower; its heading is at 45 mm.
            printHight = printHight + 0.1;
            double remarkPrintHight = mm2inch(2);
            //特别提示 标题
            //备注信息
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
                String[] rt = print_ticket_remark.split("。");
                if (rt.length > 0) {
                    //特别提示
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.85, fontface, false, fontSize, "特别提示");

                    for (String aRt : rt) {
                        if (aRt.length() > 40) {
                            for (int j = 0; j <= aRt.length() / 41; j++) {
                                if ((j + 1) * 41 >= aRt.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + remarkPrintHight, fontface, false, fontSize, aRt.substring(j * 41, aRt.length()));
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + remarkPrintHight, fontface, false, fontSize, aRt.substring(j * 41, (j + 1) * 41));
                                    remarkPrintHight += (mm2inch(3));
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + remarkPrintHight, fontface, false, fontSize, aRt);
                        }
                        remarkPrintHight += (mm2inch(3));
                    }
                }
            }

        }
    }

    /**
     * Same layout as the SalePrintDto head, with the business type mapped from its number and
     * unknown values shown like 0.
     */
    public void NewPrintHead(OcOrderMainDto mainDto) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        if (mainDto.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }

        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21.0), 0.3, 26, 28, true, false, mainDto.getOrderNo());

        //系统时间
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6), fontface, false, fontSize, "系统日： " + mainDto.getCreateTime());
        //打印时间
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10), fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        //交易日
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14), fontface, false, fontSize, "交易日： " + mainDto.getOutDate());

        //小票号
        if (FileUtil.isEmpty(mainDto.getMarketTicketNo())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： ");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： " + mainDto.getMarketTicketNo());
        }
        //类型
        switch (mainDto.getBusinessType()) {
            case 0:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 正常销售");

                break;
            case 1:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 跨店销售");

                break;
            case 2:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 商场团购");
                break;
            case 3:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 内购");
                break;
            case 4:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 员购");
                break;
            case 5:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 专柜团购");
                break;
            case 6:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 特卖销售");
                break;
            default:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 正常销售");
                break;
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26), fontface, false, fontSize, "    单号： " + mainDto.getOrderNo());


        //营业员
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30), fontface, false, fontSize, "营业员： " + mainDto.getAssistantName());

        //店名
        if (!TextUtils.isEmpty(mainDto.getShopName())&&!mainDto.getShopName().equals("null")){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33), fontface, false, fontSize, mainDto.getShopName());
        }

        //电话号码
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        // Address and phone when is_ticket_display_shop_address is 0.
        if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41), fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel", ""));
            }
            //地址
            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize, address);

        }

        //表头
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(48), fontface, false, fontSize, "商品款号/商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(48), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(48), fontface, false, fontSize, "牌价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(48), fontface, false, fontSize, "折扣");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(48), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(48), fontface, false, fontSize, "金额");

        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(47), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(51.5), mm2inch(100), mm2inch(0.3));
    }

    /**
     * Tail for SalePrintDto receipts in the long layout: the NewPrintTail rows plus the member
     * line and the card table.
     */
    private void NewprintTail(List<OrderPayWayBean> orderPayWayList, SalePrintDto salePrintDto, List<CustomerCards> customerCardsList) {
        double printHight = mm2inch(tailPos);
        // 合计
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(76), printHight + 0.05, fontface, false, fontSize,
                salePrintDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.05, fontface, false, fontSize,
                salePrintDto.getAllAmount().toString());
        // 应收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.2, fontface, false, fontSize, "应收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.2, fontface, false, fontSize,
                salePrintDto.getAllAmount().toString());
        // 实收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, "实收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.35, fontface, false, fontSize,
                salePrintDto.getAmount().toString());
        // 找零
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.5, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.5, fontface, false, fontSize,
                salePrintDto.getRemainAmount().toString());
        //收款明细：
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "收款明细：");
        linkList.clear();
        // Without payment ways only the totals and the payment heading print; the rules, member
        // data and remark all sit in this branch.
        if (orderPayWayList != null && orderPayWayList.size() > 0) {
            for (int i = 0; i < orderPayWayList.size(); i++) {
                String payWayStr = orderPayWayList.get(i).getPayName() + ":" + orderPayWayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            double pos = 15;
            double ymoneyPos = printHight;
            try {
                for (int i = 0; i < linkList.size(); i++) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.75, fontface, false, fontSize,
                            linkList.get(i));
                    pos += linkList.get(i).getBytes("GB2312").length * 1.5;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight, mm2inch(100), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));
            //是否展示小票会员信息
            if (is_ticket_display_vip_info == 1) {
                // The member line sits at 0.95 inch and pushes later blocks down 0.5 inch.
                if (!FileUtil.isEmpty(salePrintDto.getVipNo())) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.95,
                            fontface, false, fontSize,
                            "会员卡号：" + salePrintDto.getVipNo() + "  本次积分：" + (salePrintDto.getBaseScore().intValue() +
                                    salePrintDto.getProScore().intValue()) + "  卡级别：" + salePrintDto.getWildcardName());
                    printHight = printHight + 0.5;
                }
            }

            //是否展示VIP积分信息
            if (is_show_vip_info_baroque == 1) {
                // The card table heading is 0.75 inch below, with rows from 1.1 inch in 0.14
                // steps. printHight then moves 0.6 inch whatever the number of cards.
                if (!ListUtils.isEmpty(customerCardsList)) {
                    mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.72, mm2inch(100), mm2inch(0.3));
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(43), printHight + 0.75, fontface, false, fontSize,
                            "会员积分信息");
                    mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.89, mm2inch(100), mm2inch(0.3));
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(10), printHight + 0.95, fontface, false, fontSize, "品牌名称");
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.95, fontface, false, fontSize, "累计积分");
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(80), printHight + 0.95, fontface, false, fontSize, "有效积分");
                    double inch = 1.1;
                    for (CustomerCards customerCards : customerCardsList) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(10), printHight + inch, fontface, false, fontSize,
                                customerCards.getBrandName());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + inch, fontface, false, fontSize,
                                customerCards.getRemainIntegral() + "");
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(80), printHight + inch, fontface, false, fontSize,
                                customerCards.getAccumulatedIntegral() + "");
                        inch += 0.14;
                    }
                    printHight += 0.6;
                }
            }

            // The remark offset starts at 2 mm and grows 3 mm per line, as in the other tails.
            printHight += 0.1;
            double i = mm2inch(2);
            //提示信息
            if (!TextUtils.isEmpty(print_ticket_remark) && !(print_ticket_remark.equals("null"))) {
                String[] split = print_ticket_remark.split("。");
                if (split.length > 0) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.85, fontface, false, fontSize, "特别提示");
                    // 每行最多41个字符，超出则换行
                    for (String str : split) {
                        if (str.length() > 40) {
                            for (int j = 0; j <= str.length() / 41; j++) {
                                if ((j + 1) * 41 >= str.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + i, fontface, false, fontSize,
                                            str.substring(j * 41, str.length()));
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + i, fontface, false, fontSize,
                                            str.substring(j * 41, (j + 1) * 41));
                                    i = i + mm2inch(3);
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + i, fontface, false, fontSize, str);
                        }
                        i = i + mm2inch(3);
                    }
                }
            }
        }
    }

    //打印销售小票，明细超过一页时换页打印
    public boolean NewPrintSaleList(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,
                                    List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, final int isEnd) {
        // Receipt for SalePrintDto in the long layout, with the same page estimate and 300 mm
        // break as the online-order version. print_flag stays false unless the final close runs.
        boolean print_flag = false;
        boolean printH = true;
        if (salePrintDto != null) {
            mSmartPrint.setTagWidth(1100);
            if (orderDtlList != null && orderDtlList.size() > 0) {
                int dtlSize = orderDtlList.size();
                //列表总长度
                int length = 53;
                //打印页数
                int pageNum = 1;
                for (int i = 0; i < dtlSize; i++) {
                    // length += 8.02 on an int keeps the whole part only, so it adds 8 per row.
                    length += 8.02;
                }
                // 额外出纸长度
                int pageLength = 30;
                // Extra paper: a 30 mm base, 25 more when the card table will print, and 30 each
                // for the QR code and remark settings.
                if (is_show_vip_info_baroque == 1) {
                    if (!ListUtils.isEmpty(customerCardsList)) {
                        pageLength += 25;
                    }
                }
                // 加上二维码的长度
                if (!FileUtil.isEmpty(ticket_print_weixin_qrcode)) {
                    pageLength += 30;
                }
                // 添加备注的长度
                if (!FileUtil.isEmpty(print_ticket_remark)) {
                    pageLength += 30;
                }
                //设置出纸长度
                if (length < 250) {
                    mSmartPrint.SetPageLength(mm2inch(length + pageLength));
                } else {
                    mSmartPrint.SetPageLength(mm2inch(305));
                }
                // 明细起始纵坐标，前面是表头内容
                double yPos = 53;
                for (int let = 0; let < dtlSize; let++) {
                    if (printH == true) {
                        NewPrintHead(salePrintDto);
                    }
                    // 根据是否显示编码，或者条形码，来判断
                    if (ticket_display_styleno_itemcode == 0 && !FileUtil.isEmpty(orderDtlList.get(let)
                            .getStyleNo())) {
                        // The style number is used when the setting is 0 and the row has one;
                        // otherwise the item code.
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getStyleNo());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getItemCode());
                    }
                    if (!TextUtils.isEmpty(orderDtlList.get(let).getColorNo())) {
                        // 如果颜色编码不为空，那么，颜色码型都打印
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getColorNo() + "-" + orderDtlList.get(let)
                                        .getSizeNo());
                    } else {
                        // 只打印尺码
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getSizeNo());
                    }
                    //吊牌价格和折扣
                    if (!isZero(orderDtlList.get(let).getTagPrice().toString())) {
                        // A zero tag price prints "--" instead of the price and the discount.
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getTagPrice().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(yPos), fontface, false, fontSize,
                                price2discount(orderDtlList.get(let).getTagPrice(), orderDtlList.get(let)
                                        .getSettlePrice()));

                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(yPos), fontface, false, fontSize,
                                "--");
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(yPos), fontface, false, fontSize,
                                "--");
                    }
                    // 数量
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(yPos), fontface, false, fontSize, orderDtlList.get(let)
                            .getQty().toString());
                    // 金额
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(yPos), fontface, false, fontSize, orderDtlList.get(let)
                            .getAmount().toString());
                    // 商品名称
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos + 4), fontface, false, fontSize, orderDtlList.get(let)
                            .getItemName());
                    // Each row takes two lines, code and name, 8.02 mm in all.
                    yPos += 8.02;
                    // 超过一页则换页
                    if (yPos < 300) {
                        printH = false;
                    } else {
                        pageNum += 1;
                        // 页面不够打印全部的列表，需要换页处理
                        mSmartPrint.PrintText(3, 30, 0.0f, 0.0f, 1, 1, "");
                        // After a break, page 2 of a 40-row receipt with a 30 mm allowance is 373
                        // % 300 + 30 = 103 mm.
                        if (pageNum * 300 <= length) {
                            mSmartPrint.SetPageLength(mm2inch(305));
                        } else {
                            mSmartPrint.SetPageLength(mm2inch((length % 300) + pageLength));
                        }
                        mSmartPrint.PrintText(2, 30, 0.0f, 0.0f, 1, 1, "");
                        // 恢复打印方向
                        mSmartPrint.DSSetDirection(0);
                        yPos = 0;
                    }
                }
                // The tail stays on the page when rows end at or above 250 mm; otherwise a 130 mm
                // page with a fresh head holds it at 53 mm.
                if (yPos <= 250) {
                    tailPos = yPos;
                    NewprintTail(orderPayWayList, salePrintDto, customerCardsList);
                } else {
                    mSmartPrint.PrintText(3, 30, 0.0f, 0.0f, 1, 1, "");
                    mSmartPrint.SetPageLength(mm2inch(130));
                    //补打表头信息
                    NewPrintHead(salePrintDto);
                    // 补打尾部信息
                    tailPos = 53;
                    NewprintTail(orderPayWayList, salePrintDto, customerCardsList);
                }
                // 打印并返回结果
                print_flag = mSmartPrint.PrintText(3, 30, 0.0f, 0.0f, 1, 1, "");
            }
            // The link closes on isEnd 1 even if nothing was printed.
            if (isEnd == 1 && mSmartPrint != null) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return print_flag;
    }

    /**
     * Narrow receipt (tag width 800) printed as a single page without breaks; the page length is
     * estimated before any row is drawn.
     */
    public boolean EPrintSaleList(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,
            List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, int isEnd) {
        boolean print_flag = false;
        boolean printH = true;
        if (salePrintDto != null) {
            mSmartPrint.setTagWidth(800);
            if (orderDtlList != null && orderDtlList.size() > 0) {
                int dtlSize = orderDtlList.size();
                // Page length is 30 mm plus 12 per row, and a 56 mm tail base plus 3 mm per remark
                // line, 5 per card row and 20 for either QR code. Three rows, one short remark
                // piece and no cards or codes give 66 + 59 = 125 mm.
                int pageLength = 30 + dtlSize * 12;
                int lastLength = 56;
                //加上备注字数的高度
                if (!TextUtils.isEmpty(print_ticket_remark) && !(print_ticket_remark.equals("null"))) {
                    String[] split = print_ticket_remark.split("。");
                    if (split.length > 0) {
                        for (String str : split) {
                            // Remark lines are counted with the same 30-character split that
                            // EprintTail uses, so a 65-character piece counts 3 lines. Change both
                            // together, or the page length and the printed remark no longer match.
                            if (str.length() > 29) {
                                for (int j = 0; j <= str.length() / 30; j++) {
                                    lastLength += 3;
                                }
                            } else {
                                lastLength += 3;
                            }
                        }
                    }
                }
                if (is_show_vip_info_baroque == 1) {
                    if (!ListUtils.isEmpty(customerCardsList)) {
                        lastLength += (customerCardsList.size()) * 5;
                    }
                }
                // 加上二维码的长度
                if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
                    lastLength += 20;
                }
                mSmartPrint.SetPageLength(mm2inch(pageLength + lastLength));
                // 明细起始纵坐标，前面是表头内容
                double yPos = 48;
                // The head prints once; rows follow from 48 mm, 8.02 mm apart, with code on the
                // first line and size and name on the second.
                for (int i = 0; i < dtlSize; i++) {
                    if (printH == true) {
                        EprintHead(salePrintDto);
                        printH = false;
                    }
                    // 根据是否显示编码，或者条形码，来判断
                    if (ticket_display_styleno_itemcode == 0 && !FileUtil.isEmpty(orderDtlList.get(i)
                            .getStyleNo())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(i).getStyleNo());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(i).getItemCode());
                    }
                    if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
                        // 如果颜色编码不为空，那么，颜色码型都打印
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), mm2inch(yPos + 4), fontface, false, fontSize,
                                orderDtlList.get(i).getColorNo() + "-" + orderDtlList.get(i)
                                        .getSizeNo());
                    } else {
                        // 只打印尺码
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), mm2inch(yPos + 4), fontface, false, fontSize,
                                orderDtlList.get(i).getSizeNo());
                    }
                    // 商品名称
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(yPos + 4), fontface, false, fontSize,
                            orderDtlList.get(i).getItemName());
                    //吊牌价格和折扣
                    if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(i).getTagPrice().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(yPos), fontface, false, fontSize,
                                price2discount(orderDtlList.get(i).getTagPrice(), orderDtlList.get(i)
                                        .getSettlePrice()));

                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(yPos), fontface, false, fontSize,
                                "--");
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(yPos), fontface, false, fontSize,
                                "--");
                    }
                    // 数量
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(67), mm2inch(yPos), fontface, false, fontSize, orderDtlList.get(i)
                            .getQty().toString());
                    // 金额
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(yPos), fontface, false, fontSize, orderDtlList.get(i)
                            .getAmount().toString());
                    yPos += 8.02;
                }
                // 打印尾部
                tailPos = yPos;
                // tailPos is set to the row end just before the tail is drawn.
                EprintTail(salePrintDto, orderPayWayList, customerCardsList);
                // 切纸
                mSmartPrint.DSZPLSetCutter(1, true);
                // 都打印成功，是返回true
                print_flag = mSmartPrint.PrintText(3, 30, 0.0f, 0.0f, 1, 1, "");
            }
            if (isEnd == 1 && mSmartPrint != null) {
                mSmartPrint.DSCloseWifi();
                // zplStr is cleared after the link closes on the last copy.
                mSmartPrint.zplStr = "";
            }
        }
        return print_flag;
    }
    /**
     * Tail of the narrow receipt. Every position hangs off baseY: totals 0.05 to 0.5 inch, payment
     * row 0.75, print and entry times 1.15, address 1.28 and phone 1.4.
     */
    private void EprintTail(SalePrintDto salePrintDto, List<OrderPayWayBean> paywayList, List<CustomerCards> customerCardsList) {
        double baseY = mm2inch(tailPos);
        mSmartPrint.Print_HLine(0, mm2inch(10), baseY, mm2inch(82), mm2inch(0.3));//绘制横线
        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(67), baseY + 0.05, fontface, false, fontSize, salePrintDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), baseY + 0.05, fontface, false, fontSize, salePrintDto.getAllAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.2, fontface, false, fontSize, "应收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), baseY + 0.2, fontface, false, fontSize, salePrintDto.getAllAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.35, fontface, false, fontSize, "实收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), baseY + 0.35, fontface, false, fontSize, salePrintDto.getAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.5, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), baseY + 0.5, fontface, false, fontSize, salePrintDto.getRemainAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.75, fontface, false, fontSize, "收款明细：");//支付方式
        mSmartPrint.Print_HLine(0, mm2inch(10), baseY + 0.7, mm2inch(82), mm2inch(0.3));
        linkList.clear();
        if (paywayList!=null && paywayList.size()>0){
            // Payment ways run left to right from 27 mm, each advancing by its GB2312 byte count ×
            // 1.5 mm.
            double xPos = 27;
            String payWayStr;
            //将支付方式放在一个list中，计算一下
            for (int i = 0; i <paywayList.size() ; i++) {
                payWayStr=paywayList.get(i).getPayName()+":"+paywayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            //按支付方式文字的长度依次横向排列
            try {
                for (int i = 0; i < linkList.size(); i++) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), baseY + 0.75, fontface, false, fontSize, linkList.get(i));
                        xPos += linkList.get(i).getBytes("GB2312").length*1.5;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.75 + 0.4, fontface, false, fontSize, "打印：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(54), baseY + 0.75 + 0.4, fontface, false, fontSize, "输单：" + salePrintDto.getCreateTime());
        if (is_ticket_display_shop_address == 0) {
            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 1.28, fontface, false, fontSize, address);
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null"))
                mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 1.4, fontface, false, fontSize, "Tel:" + TEL);
        }

        // The member line needs the flag set to 1 and a card number.
        if (is_ticket_display_vip_info==1&&!FileUtil.isEmpty(salePrintDto.getVipNo())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.9, fontface, false, fontSize, "卡：" + salePrintDto.getVipNo() + "  本次积分：" + (salePrintDto.getBaseScore().intValue() + salePrintDto.getProScore().intValue()) + "  卡级别：" + salePrintDto.getWildcardName());
        }

        //会员积分
        double h =baseY + 0.5;
        // h starts 0.5 inch below baseY, and both the card table and the remark are placed
        // relative to it.
        if (is_show_vip_info_baroque == 1) {
            if(!ListUtils.isEmpty(customerCardsList)) {
                h += 0.4;
                mSmartPrint.DSZPLPrintTextLine(mm2inch(43), h + 0.75, fontface, false, fontSize, "会员积分信息");
                mSmartPrint.DSZPLPrintTextLine(mm2inch(14), h + 0.95, fontface, false, fontSize, "品牌名称");
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), h + 0.95, fontface, false, fontSize, "累计积分");
                mSmartPrint.DSZPLPrintTextLine(mm2inch(76), h + 0.95, fontface, false, fontSize, "有效积分");
                double cardRowPos = 1.1;
                for (CustomerCards cards : customerCardsList) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(14), h + cardRowPos, fontface, false, fontSize, cards.getBrandName());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), h + cardRowPos, fontface, false, fontSize, "" + cards.getRemainIntegral());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(76), h + cardRowPos, fontface, false, fontSize, "" + cards.getAccumulatedIntegral());
                    cardRowPos += 0.14;
                }
                // h grows by the card rows beyond the first, so later blocks sit below the table.
                // With 3 cards cardRowPos ends at 1.52, and h gains 0.4 + 0.52.
                h += cardRowPos - 1.0;
            }
        }
        double remarkHeight = 0;
        // remarkHeight starts at 1 mm and, once remarks print, follows lineY, so the QR codes land
        // below the last remark line. With no remark they sit at h + 1.04 inch.
        remarkHeight = remarkHeight + mm2inch(1);
        //特别提示，如果没有不要显示
        if(!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
            String[] remarks=print_ticket_remark.split("。");
            if (remarks.length > 0) {
                double lineY = mm2inch(2);
                mSmartPrint.DSZPLPrintTextLine(mm2inch(47), h + remarkHeight + 1.0, fontface, false, fontSize, "特别提示");

                // 每行最多打印30个字符
                for (int lenArray = 0; lenArray < remarks.length; lenArray++) {
                    if (remarks[lenArray].length() > 29) {
                        for (int len = 0; len <= remarks[lenArray].length() / 30; len++) {
                            if ((len + 1) * 30 >= remarks[lenArray].length()) {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(12), h + 1.1 + lineY, fontface, false, fontSize, remarks[lenArray].substring(len * 30, remarks[lenArray].length()));
                            } else {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(12), h + 1.1 + lineY, fontface, false, fontSize, remarks[lenArray].substring(len * 30, (len + 1) * 30));
                                lineY = lineY + mm2inch(3);
                            }
                        }
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), h + 1.1 + lineY, fontface, false, fontSize, remarks[lenArray]);
                    }

                    lineY = lineY + mm2inch(3);
                    remarkHeight = lineY;
                }
            }
        }
        //打印微信二维码
        if (!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")){
            // QR bitmaps come from PTKPrintUtil.createQRCode with size 20; a null bitmap skips
            // that code. The two codes sit side by side at 22 and 59 mm.
            Bitmap bitmapWeChat= PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode,20);
            if (bitmapWeChat!=null){
                mSmartPrint.ZebraZPLPrintImageWhite(mm2inch(22), h+remarkHeight+1, bitmapWeChat, 300);
            }
        }

        //这里打印微博二维码
        if(!TextUtils.isEmpty(ticket_print_weibo_qrcode) && !ticket_print_weibo_qrcode.equals("null")) {
            Bitmap bitmapWeiBo = PTKPrintUtil.createQRCode(ticket_print_weibo_qrcode, 20);
            if (bitmapWeiBo != null) {
                mSmartPrint.ZebraZPLPrintImageWhite(mm2inch(59), h+remarkHeight+1, bitmapWeiBo, 300);
            }
        }
    }

    /**
     * 打印小票头
     */
    private void EprintHead(SalePrintDto salePrintDto)
    {

        // Opens the narrow receipt page. offset is 0, so the offset additions leave every position
        // unchanged.
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        if (salePrintDto.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }

        double offset = 0;
        // The brand name prints only when the logo flag is 1 and a name is set.
        if (is_ticket_display_brand_logo == 1 && !FileUtil.isEmpty(ticket_print_brand_name) ){//打印品牌名称
            mSmartPrint.ZebraPrintWhite(offset +mm2inch(22), offset +mm2inch(6), offset+mm2inch(11), ticket_print_brand_name,offset + mm2inch(55),offset + mm2inch(11));//品牌名称
        }

        //打印店铺名称
        if (!TextUtils.isEmpty(salePrintDto.getShopName()) && !salePrintDto.getShopName().equals("null"))
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(12), mm2inch(18), mm2inch(80), 1, 1,salePrintDto.getShopName());
        // The order barcode sits at 22 mm, below the shop name.
        mSmartPrint.PrintCode128(0,30,offset+mm2inch(22),offset+mm2inch(22),0.3,26,28,true,false,salePrintDto.getOrderNo());

        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(12),offset+mm2inch(35), fontface,false,fontSize,"单号： "+salePrintDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(12),offset+mm2inch(39), fontface,false,fontSize,"交易日： "+salePrintDto.getOutDate());
        if(!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr())&&!salePrintDto.getBusinessTypeStr().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(offset + mm2inch(54), offset+mm2inch(35), fontface, false, fontSize, "    类型： " + salePrintDto.getBusinessTypeStr());
        }else {
            mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(54),offset+mm2inch(35), fontface,false,fontSize,"    类型： ");
        }
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(44),offset+mm2inch(39), fontface,false,fontSize,"营业员： "+salePrintDto.getAssistantName());

        mSmartPrint.Print_HLine(0,offset+mm2inch(10),offset+mm2inch(43), offset+mm2inch(82), offset+mm2inch(0.3));

        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(12),offset+mm2inch(43.5), fontface,false,fontSize,"产品");
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(43),offset+mm2inch(43.5), fontface,false,fontSize,"牌价");
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(54),offset+mm2inch(43.5), fontface,false,fontSize,"折扣");

        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(67),offset+mm2inch(43.5), fontface,false,fontSize,"数量");
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(78),offset+mm2inch(43.5), fontface,false,fontSize,"金额");
        mSmartPrint.Print_HLine(0,offset+mm2inch(10),offset+mm2inch(47), offset+mm2inch(82), offset+mm2inch(0.3));

    }




    /**
     * 每张标签打印商品信息
     * @param goodTagBean  标签数据
     * @param persent   第几张标签
     * @param nums      共打印多少张标签
     * @param end       到最后一张标签后 end = printNum-1
     */
    private boolean printGood(LocationBean goodTagBean,int persent,int nums,int end){
        // Shelf label with a blank grid of 9 columns, 7 mm wide. end is the copy index, and the
        // link closes only for the last item's last copy.
        int ypos = -1;
        int w= 7;
        mSmartPrint.setTagWidth(800);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        //绘制横线和竖线
        mSmartPrint.Print_HLine(0,mm2inch(15), mm2inch(2),mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(15), mm2inch(44),mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(15), mm2inch(2),mm2inch(42), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(83), mm2inch(2),mm2inch(42), mm2inch(0.3));
        //打印商品信息
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(4), fontface,false,30,goodTagBean.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(60),mm2inch(4), fontface,false,30,goodTagBean.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(70),mm2inch(4), fontface,false,30,goodTagBean.getColorName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(10), fontface,false,30,goodTagBean.getItemName());
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0,30,mm2inch(21),mm2inch(16),0.3,26,28,true,false,goodTagBean.getItems().get(persent).getBarcode());
        }

        //进行表格式的绘制
        mSmartPrint.Print_HLine(0,mm2inch(18.5+ypos), mm2inch(30),mm2inch(63.5), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(18.5+ypos), mm2inch(36),mm2inch(63.5), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(18.5+ypos), mm2inch(42),mm2inch(63.5), mm2inch(0.3));

        for (int i = 0; i <=9; i++) {
            mSmartPrint.Print_VLine(0,mm2inch(18.5+ypos+i*w), mm2inch(30),mm2inch(12), mm2inch(0.3));
        }
        //绘制结束
        Boolean isSuccess= mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        //如果是打印的最后一张标签就需要主动断开网络
        if (nums-1==persent&&end==goodTagBean.getPrintNum()-1) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return isSuccess;
    }
    // 打印带价格、储位和尺码的商品标签
    private boolean PrintGood(LocationBean goodTagBean,int persent,int nums,int end){
        // Shelf label in the sample layout. persent selects the item from getItems(), and
        // getSizes() fills a 10-column grid.
        LocationBean.ItemsBean itemsBean = goodTagBean.getItems().get(persent);
        int ypos = -1;
        int xpos = 3;
        double w= 6.7;
        mSmartPrint.setTagWidth(800);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        //绘制横线和竖线
        mSmartPrint.Print_HLine(0,mm2inch(15), mm2inch(2),mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(15), mm2inch(44),mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(15), mm2inch(2),mm2inch(42), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(83), mm2inch(2),mm2inch(42), mm2inch(0.3));
        //打印商品信息
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(2), fontface,false,30,goodTagBean.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(60),mm2inch(2), fontface,false,30,goodTagBean.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(70),mm2inch(2), fontface,false,30,goodTagBean.getColorName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(6), fontface,false,30,goodTagBean.getItemName());
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0,30,mm2inch(21),mm2inch(11),0.2,24,26,true,false,itemsBean.getBarcode());
        }
        //价格类型为0打印吊牌价，为1打印零售价
        if (goodTagBean.getPriceType()==0&&!FileUtil.isEmpty(itemsBean.getTagPrice())){
            // A priceType of 0 prints the tag price and 1 the sale price; an empty price prints
            // nothing.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(19), fontface,false,30,"¥"+itemsBean.getTagPrice());
        }else if (goodTagBean.getPriceType()==1&&!FileUtil.isEmpty(itemsBean.getSalePrice())){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(19), fontface,false,30,"¥"+itemsBean.getSalePrice());
        }
        //打印商品的储位信息
        if (!FileUtil.isEmpty(itemsBean.getStorage())){
            String[] Storages = itemsBean.getStorage().split(",");
            // Up to 4 storage codes print as stored; with more, only the first 4.
            if ( Storages.length<= 4) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(16),mm2inch(23), fontface,false,30,"储位:"+itemsBean.getStorage());
            }else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(16),mm2inch(23), fontface,false,30,"储位:"+Storages[0]+","+Storages[1]+","+Storages[2]+","+Storages[3]);
            }
        }
        //绘制横线
        int h = 5;
        for (int i = 0; i <=3; i++) {
            mSmartPrint.Print_HLine(0,mm2inch(16.5+ypos), mm2inch(25.5+xpos+i*h),mm2inch(67.5), mm2inch(0.3));
        }
        // 绘制竖线
        for (int i = 0; i <=10; i++) {
            mSmartPrint.Print_VLine(0,mm2inch(16.5+ypos+i*w), mm2inch(25.5+xpos),mm2inch(15), mm2inch(0.3));
        }
        //打印尺码，每行10个
        int h1 = 0;
        w=0;
        int len = goodTagBean.getSizes().size();
        // Sizes wrap at index 10 and 20 into the next 5 mm row, filling the three rows of ten.
        for (int i = 0; i <len ; i++) {
            if (i==10 || i==20) {
                h1+=5;
                w=0;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(16+w), mm2inch(h1+29), fontface, false, 22, goodTagBean.getSizes().get(i));
            w+=6.7;
        }

        //绘制结束
        Boolean isSuccess= mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        //如果是打印的最后一张标签就需要主动断开网络
        if (nums-1==persent&&end==goodTagBean.getPrintNum()-1) {
            // The link closes only after the last copy of the last item.
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return isSuccess;
    }

    /**
     * Shelf label in the barcode layout: 7.3 mm columns, 7 mm rows and up to 5 storage codes;
     * persent and end close the link as in PrintGood.
     */
    private boolean barcodePrintGood(LocationBean GoodTag, int persent, int nums, int end) {
        LocationBean.ItemsBean itemsBean = GoodTag.getItems().get(persent);
        //本标签使用自己的起始坐标
        int ypos = 0;
        int xpos = 3;
        int h = 0;
        double w = 7.3;
        mSmartPrint.setTagWidth(800);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(xpos), mm2inch(75.5), mm2inch(0.3));//上线
        mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(58), mm2inch(75.5), mm2inch(0.3));//下线
        mSmartPrint.Print_VLine(0, mm2inch(12), mm2inch(xpos), mm2inch(55), mm2inch(0.3));//左竖线
        mSmartPrint.Print_VLine(0, mm2inch(87), mm2inch(xpos), mm2inch(55), mm2inch(0.3));//右竖线
        //货号  尺码  颜色
        mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(5), fontface, false, 30, GoodTag.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(61), mm2inch(5), fontface, false, 30, GoodTag.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(71), mm2inch(5), fontface, false, 30, GoodTag.getColorName());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(10), fontface, false, 30, GoodTag.getItemName());

        if (!TextUtils.isEmpty(GoodTag.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0, 30, mm2inch(22), mm2inch(16), 0.3, 24, 26, true, false, itemsBean.getBarcode());
        }
        //吊牌价 or  零售价
        if (GoodTag.getPriceType() == 0 && !FileUtil.isEmpty(itemsBean.getTagPrice())) {//吊牌价
            mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(27), fontface, false, 30, "¥" + itemsBean.getTagPrice());
        } else if (GoodTag.getPriceType() == 1 && !FileUtil.isEmpty(itemsBean.getSalePrice())) {//零售价
            mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(27), fontface, false, 30, "¥" + itemsBean.getSalePrice());
        }
        //储位信息多于5条时只取前5个
        if (!FileUtil.isEmpty(itemsBean.getStorage())) {
            // Up to 5 storage codes print as stored; with more, only the first 5.
            String Storages[] = itemsBean.getStorage().split(",");
            if (Storages.length <= 5) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(31), fontface, false, 30, "储位:" + itemsBean.getStorage());
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(31), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3] + "," + Storages[4]);
            }
        }
        //尺码表格横线
        int hitem = 7;
        for (int i = 0; i < 4; i++) {
            mSmartPrint.Print_HLine(0, mm2inch(13), mm2inch(i * hitem + 36), mm2inch(73.5), mm2inch(0.3));
        }
        //尺码表格竖线
        for (int i = 0; i < 11; i++) {
            mSmartPrint.Print_VLine(0, mm2inch(13 + i * w), mm2inch(36), mm2inch(21), mm2inch(0.3));
        }
        /**尺码起始坐标*/
        w = 0;
        h = 0;
        // Sizes wrap at index 10 and 20 into the next 7 mm row.
        for (int i = 0, count = GoodTag.getSizes().size(); i < count; i++) {
            if (i == 10 || i == 20) {
                h = h + 7;
                w = 0.0;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(13.5 + ypos + w), mm2inch(34.5 + xpos + h), fontface, false, 25, GoodTag.getSizes().get(i));
            w = w + 7.3;
        }

        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // The link closes only after the last copy of the last item.
        if (nums - 1 == persent && end == GoodTag.getPrintNum() - 1) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return isSuccess;
    }

    /**
     * Replenishment sheet: a heading table 44 mm deep with one row per detail. A new page with its
     * own heading starts whenever the next row would pass the table's bottom.
     */
    private boolean barcodePrintSupplyGoods(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> supplyGoodsDetailDtos, int persent, int nums) {
        //起始x坐标
        xpos = -7;
        //起始y坐标
        ypos = 3;
        //换页
        int codeNum = 0;
        // Page estimate: codeNum counts item-code lines (1 for up to 9 characters, 2 for 10 to 18,
        // 3 beyond 18) and adjuNum counts storage entries. The larger total over 11 lines per
        // page, rounded up, gives NumPage, so five 12-character codes (10 lines) with 14 storage
        // entries give 14 and 2 pages.
        int adjuNum = 0;
        int NoNum = 1;
        int Num = 1;
        int NumPage = 1;
        for (SupplyGoodsDetailDto dto : supplyGoodsDetailDtos) {
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String strings[] = dto.getCuWei().split(",");
                adjuNum = adjuNum + strings.length;
            }
            if (dto.getGoodsItemCode().length() > 18) {//18位以上货号
                codeNum++;
                codeNum++;
                codeNum++;
            } else if (dto.getGoodsItemCode().length() > 9 && dto.getGoodsItemCode().length() <= 18) {//9-18位货号
                codeNum++;
                codeNum++;
            } else {//9位以内货号
                codeNum++;
            }
        }
        if (codeNum >= adjuNum) {
            Num = codeNum;
        } else {
            Num = adjuNum;
        }
        int mode = Num % 11;
        NumPage = Num / 11;
        if (mode != 0) {
            NumPage = NumPage + 1;
        }
        // The first heading is drawn before any row, with the page number at 53 mm below the
        // origin.
        PrintSupplyGoodsHead(supplyGoods);//初始打印补货单头
        //打印页数
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 76), mm2inch(ypos + 53), fontface, false, 25, NoNum + "/" + NumPage + "页");
        //初始化打印元素纵坐标
        y = 0;
        for (int i = 0; i < supplyGoodsDetailDtos.size(); i++) {
            // yy and xx first hold a height estimate for this row, code lines or storage lines in
            // 3.5 mm steps, to decide whether it still fits in the 44 mm table body.
            yy = 3.5;
            xx = 3.5;
            SupplyGoodsDetailDto dto = supplyGoodsDetailDtos.get(i);
            if (dto.getGoodsItemCode().length() > 18) {
                yy = yy + 10.5;
            } else {
                yy = yy + 7;
            }
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String strings[] = dto.getCuWei().split(",");
                xx = strings.length * 3.5 + 3.5;
            }
            // If it does not fit, the page is closed and a new heading starts with y back at 0.
            if (xx + y > 44 || yy + y > 44) {//重新打印页头
                y = 0.0;
                NoNum = NoNum + 1;
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                PrintSupplyGoodsHead(supplyGoods);
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 76), mm2inch(ypos + 53), fontface, false, 25, NoNum + "/" + NumPage + "页");
            }
            // Reset to measure the lines actually drawn.
            yy = 3.5;
            xx = 3.5;
            if (dto.getGoodsItemCode().length() > 9) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemCode().substring(0, 9));
                if (dto.getGoodsItemCode().length() > 18) {//18位以上货号
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + yy), fontface, false, textSize, dto.getGoodsItemCode().substring(9, 18));
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + 2 * yy), fontface, false, textSize, dto.getGoodsItemCode().substring(18, dto.getGoodsItemCode().length()));
                    yy = yy + 3.5;
                } else {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + yy), fontface, false, textSize, dto.getGoodsItemCode().substring(9, dto.getGoodsItemCode().length()));
                }
                yy = yy + 7;
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemCode());//9位以内货号
                yy = yy + 3.5;
            }
            // Names of 4 or more characters are cut to 4 followed by "..".
            if (dto.getGoodsItemName().length() >= 4) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 27.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemName().substring(0, 4) + "..");//品名
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 27.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemName());//品名
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 40.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsBrandNo());//品牌
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 48.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getSizeNo());//尺码
            // Storage entries print one per line, 3.5 mm apart.
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String strings[] = dto.getCuWei().split(",");
                for (int j = 0; j < strings.length; j++) {
                    if (j == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 55.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, strings[0]);
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 55.5), mm2inch(ypos + 12.5 + y + xx), fontface, false, textSize, strings[j]);
                        xx = xx + 3.5;
                    }
                }
                if (strings.length > 1) {
                    xx = xx + 3.5;
                }
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 67.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getSupplyGoodsCount() + "");//通知数量
            // Row height is the taller of the code and storage columns; the rule goes under it and
            // y is then pulled back 3.5 mm. A 12-character code with one storage entry gives yy
            // 10.5 and xx 3.5, so y grows by 7 mm.
            if (xx >= yy) {
                y = y + xx;
                mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8 + y + 0.5), mm2inch(77), mm2inch(0.3));//下线
            } else {
                y = y + yy;
                mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8 + y + 0.5), mm2inch(77), mm2inch(0.3));//下线
            }
            y = y - 3.5;
        }
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // The link closes and zplStr is cleared after the last order.
        if (nums - 1 == persent) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return isSuccess;
    }

    /**
     * Opens a page and draws the frame whose body runs from ypos + 8 to ypos + 52, the 44 mm that
     * barcodePrintSupplyGoods checks rows against. It reads xpos and ypos as the caller set them.
     */
    private void PrintSupplyGoodsHead(SupplyGoodsDto supplyGoods) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        //标题
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11), mm2inch(ypos), fontface, false, textSize, "卖场补货单");
        //制单人
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11), mm2inch(ypos + 4), fontface, false, textSize, "制单人:" + supplyGoods.getOperatorUser());
        //条码
        mSmartPrint.PrintCode128(0, 30, mm2inch(xpos + 31), mm2inch(ypos - 1), 0.2, 24, 24, true, false, supplyGoods.getSupplyGoodsNo());
        //矩形条
        mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8), mm2inch(77), mm2inch(0.3));//上线
        mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 52), mm2inch(77), mm2inch(0.3));//下线
        mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 12), mm2inch(77), mm2inch(0.3));//标头
        //竖线
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8), mm2inch(44.5), mm2inch(0.3));//左
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 88), mm2inch(ypos + 8), mm2inch(44.5), mm2inch(0.3));//右

        mSmartPrint.Print_VLine(0, mm2inch(xpos + 27), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//货号
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 40), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//品牌
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 48), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//尺码
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 55), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//储位
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 64), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//通知数量
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 77), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//备注
        //表头
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 16), mm2inch(ypos + 8.5), fontface, false, textSize, "货号");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 28), mm2inch(ypos + 8.5), fontface, false, textSize, "商品名称");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 41), mm2inch(ypos + 8.5), fontface, false, textSize, "品牌");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 49), mm2inch(ypos + 8.5), fontface, false, textSize, "尺码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 57), mm2inch(ypos + 8.5), fontface, false, textSize, "储位");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 65), mm2inch(ypos + 8.5), fontface, false, textSize, "通知数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 79), mm2inch(ypos + 8.5), fontface, false, textSize, "备注");
    }

    /**
     * Sets the inherited mX_80 and mY_80 origin to 14, 1 and the width to 800 before the inherited
     * return-label layout runs, then closes the link after the last label.
     */
    @Override
    protected boolean printReturnLabel(OutFactoryLableBean json, int persent, int nums) {
        mX_80 = 14;//标签起始x坐标
        mY_80 = 1;//标签起始y坐标
        mSmartPrint.setTagWidth(800);
        boolean result = super.printReturnLabel(json, persent, nums);
        if (nums - 1 == persent) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return result;
    }

    /**
     * Only TMSRepairOrderFontSize values map to sizes: L 20, XL 22, XXL 36 and XXXL 46; any other
     * value or type gives 16.
     */
    @Override
    protected double getFontSize(PrinterCode.FontSizeIF size) {
        double fontSize = 16;
        if (size instanceof FontSizeIF.TMSRepairOrderFontSize) {
            FontSizeIF.TMSRepairOrderFontSize tmsRepairOrderFontSize = (FontSizeIF.TMSRepairOrderFontSize) size;
            switch (tmsRepairOrderFontSize) {
                case L:
                    fontSize = 20.0;
                    break;
                case XL:
                    fontSize = 22.0;
                    break;
                case XXL:
                    fontSize = 36.0;
                    break;
                case XXXL:
                    fontSize = 46.0;
                    break;
                default:
                    break;
            }
        }
        return fontSize;
    }

    /**
     * Sets the page length from millimetres and opens the label. It also stores mDark, which
     * setPrinterEnd and PrintCode128 use, so it must run first in a job built through these
     * overrides.
     */
    @Override
    protected boolean setPrinterAndDarkStart(long mmLength, int dark) {
        mSmartPrint.SetPageLength(mm2inch(mmLength));
        boolean result = mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
        mDark = dark;
        return result;
    }

    /**
     * Closes the label with the dark value stored by setPrinterAndDarkStart.
     */
    @Override
    protected boolean setPrinterEnd() {
        return mSmartPrint.PrintText(3, mDark, 0, 0, 1, 1, "");
    }

    @Override
    protected boolean setDirection(int direction) {
        return mSmartPrint.DSSetDirection(direction);
    }

    /**
     * All arguments are millimetres; mm2inch converts them for mSmartPrint.
     */
    @Override
    protected boolean Print_VLine(double xPos, double yPos, double length, double thick) {
        return mSmartPrint.Print_VLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(thick));
    }

    @Override
    protected boolean Print_HLine(double xPos, double yPos, double length, double thick) {
        return mSmartPrint.Print_HLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(thick));
    }

    /**
     * Empty or "null" content becomes a single space before printing; the font size comes from
     * getFontSize.
     */
    @Override
    protected boolean PrintText(double xPos, double yPos, FontSizeIF fontSize, boolean lineSolid, String content) {
        if (TextUtils.isEmpty(content) || "null".equals(content)) {
            content = " ";
        }
        return mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), mm2inch(yPos), null, lineSolid, (int) getFontSize(fontSize), content);
    }

    /**
     * QRCodeWidth is cast to int for createQRCode. Returns false when the string is empty or no
     * bitmap is made.
     */
    @Override
    protected boolean Print_QRCode(double xPos, double yPos, double QRCodeWidth, String strQRCode) {
        boolean result = false;
        if (!TextUtils.isEmpty(strQRCode)) {
            Bitmap bitmap = PTKPrintUtil.createQRCode(strQRCode, (int) QRCodeWidth);
            if (bitmap != null) {
                mSmartPrint.ZebraZPLPrintImageWhite(mm2inch(xPos), mm2inch(yPos), bitmap, 300);
                result = true;
            }
        }
        return result;
    }

    /**
     * Cell position and width in millimetres, converted to inches; the font size comes from
     * getFontSize.
     */
    @Override
    protected boolean PrintCenterTextInCell(double xPos, double yPos, double CellWidth, FontSizeIF fontSize, String content) {
        return mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(xPos), mm2inch(yPos), mm2inch(CellWidth), null, false, (int) getFontSize(fontSize), content);
    }

    /**
     * Contents over 18 characters get DSSetBarcodeDefaults(1, 3) first. AUTO and PRINT_GOODS_80
     * draw the same barcode, T2 uses font scales 40 and 30, and any other type prints nothing and
     * returns false.
     */
    @Override
    protected boolean PrintCode128(double xPos, double yPos, double barcodeHeight, Code128Type code128Type, boolean showContext, String barcodeContent) {
        boolean result = false;
        if (barcodeContent.length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }
        switch (code128Type) {
            case AUTO:// LeftX, TopY, height, FontHorScale, FontVerScale
                result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 26, 28, showContext, false, barcodeContent);
                break;
            case PRINT_GOODS_80:
                result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 26, 28, showContext, false, barcodeContent);
                break;
            case T1:
                // T1 uses the overload with an extra argument of 1 for contents of 20 or more
                // characters, and the AUTO call otherwise.
                if (barcodeContent.length() >= 20) {
                    result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 1, 26, 28, showContext, false, barcodeContent);
                    break;
                } else {
                    result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 26, 28, showContext, false, barcodeContent);
                    break;
                }
            case T2:
                result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 40, 30, showContext, false, barcodeContent);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Passes the cutter setting straight to mSmartPrint.
     */
    @Override
    protected boolean SetCutter(int iQty, boolean bEnableCutter) {
        return mSmartPrint.DSZPLSetCutter(iQty, bEnableCutter);
    }
}
