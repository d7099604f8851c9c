/*
 * Sends transfer, return, sale-receipt, label, replenishment and test jobs to a printer reached
 * over WiFi through SmartPrint. A public entry point stores its data and a numeric job code in
 * fields and calls printerStart, which checks the network, picks the printA or printB address from
 * preferences by job code and either asks for confirmation or links at once. On a ready status the
 * handler runs the routine for that job code in a ThreadUtils task and reports progress by toast.
 * Routines draw in inches via mm2inch, open and send each page with PrintText codes 2 and 3, and
 * close the link after the last page.
 */
package com.mibedor.bellepos.util;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import com.zenbeno.print.util.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.NetUtil;
import java.util.LinkedList;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.graphics.Bitmap;
import com.mibedor.bellepos.bean.MobilePosUser;
import java.util.Date;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.util.Log;
import java.util.Collections;
import java.util.Map;
import java.io.UnsupportedEncodingException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import com.google.zxing.MultiFormatWriter;
import java.util.Hashtable;

/**
 * This sends print jobs through SmartPrint. The handler below picks and runs the job once the
 * printer reports its status.
 * <p>
 * Printer implementation that drives a SmartPrint device over WiFi. Every public entry point only
 * stores its data in fields and calls printerStart(), so whatever the printing code reads is what
 * the most recent call left behind.
 * <p>
 * Prints transfer bills page by page through one SmartPrint; every call passes dark as its second
 * argument, so changing it affects all text, lines and the barcode.
 * <p>
 * Prints sale receipts through SmartPrint: a header per page, item rows, then totals, pay ways and
 * the special remark.
 * <p>
 * 尺寸转化及打印
 * <p>
 * Columns are laid out along Y and rows step down X by 0.19. The layout fields are filled by the
 * print methods and shared between them.
 * <p>
 * Label and test-page printing through SmartPrint. Positions are given in millimetres and
 * converted with mm2inch.
 * <p>
 * Every print method here uses mSmartPrint, so it must be non-null before one is called.
 * <p>
 * Prints one sales receipt through SmartPrint. Layout is planned in millimetres and converted with
 * mm2inch; offsets added after conversion are already in inches.
 * <p>
 * Lays out a sales receipt on a SmartPrint page in three parts: header, one two-row block per sale
 * line, and the tail. Horizontal positions are given in millimetres and passed through mm2inch.
 * <p>
 * Prints location labels and replenishment sheets through SmartPrint. The methods mutate shared
 * fields, so calls must not overlap on one instance.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {

	// ==============================================================================================================销售单打印字段
	// 品牌名称
	private String ticket_print_brand_name;
	// 微信扫码内容
	private String ticket_print_weixin_qrcode; // 微信公众号
	// 微博扫码内容
	private String ticket_print_weibo_qrcode; // 微博二维码
	// 单据备注
	private String print_ticket_remark; //特别提示信息
	/**
	 * Created lazily, with the handler below, by the first request that links to a printer, and
	 * then reused for every later job on this instance; the handler and every drawing routine read
	 * it.
	 */
	private SmartPrint mSmartPrint = null;
	public static final String TAG = "PrintUtil";
	/**
	 * Re-entry gate for printerStart: it goes false as soon as a request passes the network check
	 * and back to true on every outcome of checkStampIp and on both dialog buttons. While it is
	 * false, a new request still overwrites the job fields through its entry point, but nothing
	 * else happens.
	 */
	private boolean isStamp = true;
	private String post = "9100";
	// 打印浓度
	private int dark = 5;

	/**
	 * Printer address printed on the test pages. Only DocTestPrint assigns this field;
	 * checkStampIp reads the addresses into locals instead.
	 */
	private String xmlIP;
	/**
	 * Organisation type code read once in initData; the handler compares it with one fixed code to
	 * choose the NewPrintSaleList layouts over PrintSaleList for jobs 4, 5 and 6.
	 */
	private String organTypeNo; //机构类型
	/**
	 * Numbered bill list for the confirmation dialog of batch jobs; rebuilt each time
	 * showStampDialog shows a dialog and emptied by either button.
	 */
	private StringBuilder stringBuilder;

	/**
	 * Local-sale header read by the receipt routines of jobs 4 and 6; localSaleListPrint sets it
	 * together with orderDtlList, orderPayWayList and customerCardsList.
	 */
	private SalePrintDto salePrintDto;
	/**
     * 零售出库商品明细
     */
	private List<SalesDtlBean> orderDtlList;
	/**
	 * Payment lines of the local sale; each tail routine formats them as name:amount.
	 */
	private List<OrderPayWayBean> orderPayWayList;
	/**
	 * Online-order payments, lines and header for job 5, set together by onlineSaleListPrint.
	 */
	private List<OcOrderPaywayDto> paywayList;
	private List<OcOrderDtlDto> ocOrderDtlList;
	private OcOrderMainDto mainDto;
	/**
	 * myList is the batch of transfer bills for the batch jobs 1, 3, 9, 100001 and 100004 and for
	 * the dialog's bill list; the tasks read it by index while printing.
	 */
	private List<TransferBean> list,myList;
	/**
	 * Receipt options and the copy count, read from preferences once in initData, so later
	 * preference changes only reach a new instance. For the discount, brand number, company, shop
	 * name and shop address flags, 0 shows the item; the brand logo and both VIP flags show theirs
	 * at 1. num_sale_ticket_pda, default 1, is how many receipt copies the handler prints.
	 */
	private int num_sale_ticket_pda,is_show_vip_info_baroque,
			is_ticket_display_brand_logo,ticket_display_styleno_itemcode,
			is_ticket_display_company_name,is_ticket_display_shop_name,is_ticket_display_shop_address,
			is_ticket_display_vip_info,is_ticket_display_discount,is_ticket_display_brand_no;
	/**
	 * Customer card rows for the VIP points table in the NewPrintSaleList and EPrintSaleList
	 * tails.
	 */
	private List<CustomerCards> customerCardsList;

	/**
	 * Detail rows of the transfer bill being printed; jobs 2 and 3 replace it with each query
	 * result, and jobs 8 and 9 pass its current value on.
	 */
	private List<TransferDetailDtl> transferDtls = new ArrayList<TransferDetailDtl>();
	/**
	 * DAOs fetched once in initData: transferDetailDtlDao serves the detail queries, the raw
	 * horizontal queries and ToQRCodeString, and billDeliveryReturnDtlDao serves the return
	 * details and ReturnToQRCodeString.
	 */
	private Dao transferDetailDtlDao;
	private Dao transferHorizontalPrintDao;
	private Dao billDeliveryReturnDtlDao;
	/**
	 * Return bills for jobs 13 and 100009, set by ReturnPrint or ReturnPrintTms.
	 */
	private List<BillReturnListBean> myReturnListBeans;
	/**
	 * Goods tags for job 100003, each printed as two copies.
	 */
	private List<GoodTagBean> goodTagBeanList;
	/**
	 * Location label data for job 100006, including the copies per item in printNum.
	 */
	private LocationBean locationBean;
	/**
	 * Box entries per bill number for the box-label jobs; each String[] holds the box barcode
	 * content at index 0 and the value shown after the box counter at index 1.
	 */
	private HashMap<String, List<String[]>> BoxMap;
	/**
	 * Location data per bill number for the TMS labels. The TMS routines set it to null after
	 * their last label, so each TMS request must pass its map again.
	 */
	private HashMap<String, TmsLocation> TmsMap;

	/**
	 * Single replenishment order for job 100007, or the order currently being printed in job
	 * 100008.
	 */
	private SupplyGoodsDto supplyGoods;
	/**
	 * Orders of the batch replenishment job 100008; their detail rows are queried inside the task.
	 */
	private List<SupplyGoodsDto> supplyGoodsList;
	private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
	/**
	 * Created in the job 100008 task on first use and kept afterwards.
	 */
	protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;

	/**
	 * Values of msg.what the handler tells apart: only STATE_LISTEN can start printing,
	 * STATE_CONNECTING shows the connection-error toast, and every other value, STATE_NONE and
	 * STATE_CONNECTED included, shows the failure toast.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * Single transfer bill for jobs 0, 2, 8, 100002 and 100005.
	 */
	private TransferBean transferBean;

	/**
	 * Busy flag: the handler sets it when a message arrives and clears it when a job ends, fails
	 * or the printer is not ready; checkStampIp and the dialog refuse to link while it is true.
	 */
	private boolean isPrinting = false;
	/**
	 * Connection info captured once in initData; the test pages print the device address from this
	 * snapshot.
	 */
	private WifiInfo wifiInfo = null;
	/**
	 * When true, showStampDialog links at once without asking the user.
	 */
	private boolean isNotifyPrint = false;

	/**
	 * Job code: 0/1 transfer label single/batch, 2/3 vertical details single/batch, 4 and 6 local
	 * receipts, 5 online receipt, 7 no print, 8/9 horizontal details, 10/11 test pages, 13 return
	 * details, 100001/100002 TMS batch/single, 100003 goods tags, 100004/100005 box batch/single,
	 * 100006 location labels, 100007/100008 replenishment single/batch, 100009 return TMS, 100010
	 * factory labels. It also picks the printer address and whether a dialog is shown.
	 */
	private int stampPosition;
	// Once the printer reports ready ("2"), starts the print job chosen by stampPosition on a worker thread
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Logs the message code and the READDATE string carried in the message bundle.
			Logger.d(TAG, msg.what + "-----" + ">" + msg.getData().getString("READDATE"));
			// Marked busy first so that a new request cannot link while this message is handled;
			// each branch that does not finish a job inside a task clears it again.
			isPrinting = true;
			switch (msg.what) {
				case STATE_LISTEN:
					// A status containing 'reset by peer' is reported as the printer being in use
					// elsewhere and ends the request.
					if (mSmartPrint.DSReadStat().contains("reset by peer")) {
						ToastUtil.toasts(context, context.getString(R.string.PrinterInUseRetry));
						isPrinting = false;
					} else if (mSmartPrint.DSReadStat() == "2" || mSmartPrint.DSReadStat().equals("2")) {
						// Status '2' is the ready state that starts a job; the job is the one
						// named by stampPosition as the most recent entry point left it.
						ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Processing));
						// Both preferences are read here on the handler thread and captured as
						// finals for the tasks: pageChoice 0 selects the compact label layouts and
						// 1 the barcode layouts, and print_ticket_size 1 selects EPrintSaleList
						// for receipts.
						final int pageChoice = PreferenceUtils.getPrefInt(context, "Stamp_Page_Choice", 0);
						final int print_ticket_size = PreferenceUtils.getPrefInt(context, "print_ticket_size", 0);
						// Job 0: one transfer label; passing index 0 of a batch of 1 makes the
						// routine close the link after it.
						if (stampPosition == 0) {
							// Printing runs in a task handed to ThreadUtils; all feedback goes
							// back through toastsInThread with this handler.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									if (pageChoice == 0) {
										isSuccess = printSample(transferBean, 0, 1);
										if (isSuccess) {
											ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
											isPrinting = false;
										}
									} else if (pageChoice == 1) {
										isSuccess = barcodePrint(transferBean, 0, 1);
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
						} else if (stampPosition == 1) {
							// Job 1: a label for every bill in myList, each given its index and
							// the batch size so that only the last one closes the link. A bill
							// that fails gets the failure toast and the loop carries on with the
							// next.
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
						} else if (stampPosition == 2) {
							// Job 2: vertical detail of one bill, paged by printTransferDetail.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									try {
										// Details are sorted by item code, which fixes the order
										// rows appear in across pages.
										transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", transferBean.getBillNo())
												.query();
										// pages of 13 rows, the header taking one row
										int count = (transferDtls.size() + 1) / 13;
										// Worked example: 12 rows give 13 / 13 = 1 page; 13 rows
										// give 14 / 13 = 1 with remainder 1, so 2 pages and the
										// second carries only the total; an empty bill still gives
										// 1 page.
										if ((transferDtls.size() + 1) % 13 != 0) {
											count += 1;
										}
										for (int index = 0; index < count; index++) {
											// Bill index 0 of 1, so the link closes after the last
											// page.
											boolean isSuccess = printTransferDetail(transferBean, transferDtls, count, index, 0, 1);
											if (isSuccess) {
												if (index == count - 1) {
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
									} catch (SQLException e) {
										// A failed query only logs the stack trace; this task then
										// prints nothing and shows no toast.
										e.printStackTrace();
									}
								}
							});
						} else if (stampPosition == 3) {
							// Job 3: vertical details for every bill in myList; each bill is
							// queried and paged on its own, overwriting the transferDtls field.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < myList.size(); i++) {
										try {
											transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where()
													.eq("billNo", myList.get(i).getBillNo()).query();

											int count = (transferDtls.size() + 1) / 13;
											if ((transferDtls.size() + 1) % 13 != 0) {
												count += 1;
											}
											for (int index = 0; index < count; index++) {
												// Passing bill index and count lets
												// printTransferDetail close the link only after the
												// last page of the last bill.
												boolean isSuccess = printTransferDetail(myList.get(i), transferDtls, count, index, i, myList.size());
												if (isSuccess) {
													if ((i == myList.size() - 1)
															&& (index == count - 1)) {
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
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							});
						} else if (stampPosition == 4) {

							// Job 4: local-sale receipt in num_sale_ticket_pda copies. isEnd
							// counts down, e.g. 3 copies pass 3, 2 and 1, so only the last copy
							// closes the link.
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < num_sale_ticket_pda; i++) {
										boolean isSuccess = false;
										if (print_ticket_size == 0) {
											// The fixed organisation code selects
											// NewPrintSaleList, which adds a logo, customer cards
											// and QR codes; other organisations get PrintSaleList.
											if (organTypeNo.equals("U010105")) {
												isSuccess = NewPrintSaleList(salePrintDto, orderDtlList, orderPayWayList,
														customerCardsList, num_sale_ticket_pda - i);
											} else {
												isSuccess = PrintSaleList(salePrintDto, orderDtlList, orderPayWayList, num_sale_ticket_pda - i);
											}
										} else if (print_ticket_size == 1) {
											// Receipt size 1 uses EPrintSaleList whatever the
											// organisation type.
											isSuccess = EPrintSaleList(salePrintDto, orderDtlList, orderPayWayList, customerCardsList,
													num_sale_ticket_pda - i);
										}
										if (isSuccess) {
											if (i == num_sale_ticket_pda - 1) {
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
						} else if (stampPosition == 5) {
							// Job 5: online-order receipt copies; only the organisation type picks
							// the layout, no receipt size is read.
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
						} else if (stampPosition == 6) {
							// Job 6 prints exactly as job 4; the difference lies in checkStampIp,
							// which links to the printA address without a dialog.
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
												isSuccess = PrintSaleList(salePrintDto, orderDtlList, orderPayWayList, num_sale_ticket_pda - i);
											}
										} else if (print_ticket_size == 1) {
											isSuccess = EPrintSaleList(salePrintDto, orderDtlList, orderPayWayList, customerCardsList,
													num_sale_ticket_pda - i);
										}
										if (isSuccess) {
											if (i == num_sale_ticket_pda - 1) {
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
						} else if (stampPosition == 7) {
							// Job 7 prints nothing; it only clears the busy flag once the printer
							// reports ready.
							isPrinting = false;
						} else if (stampPosition == 8) {
							// Job 8: horizontal detail of one bill, built from two grouped raw SQL
							// queries rather than from DAO rows.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									try {
										//拼接后的SQL语句；
										String queryBuilder1 = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')"
												+ "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
										// The first query returns one row per item, box and size
										// kind with the summed quantity and a '_'-joined list of
										// 'size@quantity' such as '38@2_39@1'; this second one
										// returns, per size kind, its 'size@kind' pairs, which
										// parseList reduces to the kind's distinct sizes.
										String queryBuilder2 = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";

										// Both queries bind the bill number as their only
										// parameter.
										GenericRawResults<String[]> rawResults = transferDetailDtlDao.queryRaw(queryBuilder1, transferBean.getBillNo());
										GenericRawResults<String[]> rawResults2 = transferDetailDtlDao.queryRaw(queryBuilder2, transferBean.getBillNo());

										List<String[]> rDelReturnResults = rawResults.getResults();


										// The first result set has been fully read into
										// rDelReturnResults before it is closed.
										rawResults.close();
										List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<TransferHorizontalPrintBean>();
										List<String> sizeKind = new ArrayList<String>();

										String[] resultArray;
										// Each row is mapped column by column in SELECT order, so
										// the index must advance in the same order as the column
										// list of the first query.
										for (int i = 0; i < rDelReturnResults.size(); i++) {
											TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
											resultArray = rDelReturnResults.get(i);
											int j = 0;
											if (resultArray != null) {
												transferHorizontalPrintBean.setItemNo(resultArray[j++]);
												transferHorizontalPrintBean.setItemCode(resultArray[j++]);
												transferHorizontalPrintBean.setItemName(resultArray[j++]);
												transferHorizontalPrintBean.setBrandName(resultArray[j++]);
												transferHorizontalPrintBean.setBoxNo(resultArray[j++]);
												transferHorizontalPrintBean.setSizeKind(resultArray[j++]);
												transferHorizontalPrintBean.setSizeNo(resultArray[j++]);
												// The summed quantity comes back as text and is
												// parsed with Integer.valueOf.
												transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[j++]));
												transferHorizontalPrintBean.setSizeData(resultArray[j++]);
												horizontalPrintBeanList.add(transferHorizontalPrintBean);
											}
										}
										List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<TransferSizeDataBean>();

										// Each size-kind row becomes one size header band on the
										// horizontal page.
										for (String[] resultArray2 : rawResults2.getResults()) {
											int k = 0;
											TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
											if (resultArray2 != null) {
												transferSizeDataBean.setSizeKind(resultArray2[k++]);
												transferSizeDataBean.setSizeNoAll(resultArray2[k++]);
												transferSizeDataBeanList.add(transferSizeDataBean);
											}
										}


										// each size kind takes one of the 14 rows of a page
										int count = (horizontalPrintBeanList.size() + 1) % (14 - transferSizeDataBeanList.size());
										// Worked example: 20 item rows and 2 size kinds leave 12
										// rows per page; 21 / 12 = 1 with remainder 9, so 2 pages.
										int page = (horizontalPrintBeanList.size() + 1) / (14 - transferSizeDataBeanList.size());
										if (count != 0) {
											page += 1;
										}
										for (int index = 0; index < page; index++) {
											// The page index lets transferHzDocumentPrint start at
											// row (14 - kinds) * index.
											boolean isSuccess = transferHzDocumentPrint(transferBean, transferDtls, page, index, 0, 1, horizontalPrintBeanList, transferSizeDataBeanList);
											if (isSuccess) {
												if (index == page - 1) {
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
										// The per-bill lists are cleared once all pages are sent.
										sizeKind.clear();
										rDelReturnResults.clear();
										horizontalPrintBeanList.clear();
										transferSizeDataBeanList.clear();
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							});
						} else if (stampPosition == 9) {
							// Job 9: horizontal details for every bill in myList, repeating the
							// job 8 queries and paging per bill.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < myList.size(); i++) {
										try {
											String queryBuilder1 = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')"
													+ "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
											String queryBuilder2 = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";

											GenericRawResults<String[]> rawResults = transferDetailDtlDao.queryRaw(queryBuilder1, myList.get(i).getBillNo());
											GenericRawResults<String[]> rawResults2 = transferDetailDtlDao.queryRaw(queryBuilder2, myList.get(i).getBillNo());
											List<String[]> rDelReturnResults = rawResults.getResults();

											rawResults.close();
											List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<TransferHorizontalPrintBean>();
											List<String> sizeKind = new ArrayList<String>();

											String[] resultArray;
											for (int j = 0; j < rDelReturnResults.size(); j++) {
												TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
												resultArray = rDelReturnResults.get(j);
												int k = 0;
												if (resultArray != null) {
													transferHorizontalPrintBean.setItemNo(resultArray[k++]);
													transferHorizontalPrintBean.setItemCode(resultArray[k++]);
													transferHorizontalPrintBean.setItemName(resultArray[k++]);
													transferHorizontalPrintBean.setBrandName(resultArray[k++]);
													transferHorizontalPrintBean.setBoxNo(resultArray[k++]);
													transferHorizontalPrintBean.setSizeKind(resultArray[k++]);
													transferHorizontalPrintBean.setSizeNo(resultArray[k++]);
													transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[k++]));
													transferHorizontalPrintBean.setSizeData(resultArray[k++]);
													horizontalPrintBeanList.add(transferHorizontalPrintBean);
												}
											}
											List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<TransferSizeDataBean>();
											for (String[] resultArray2 : rawResults2.getResults()) {
												int l = 0;
												TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
												if (resultArray2 != null) {
													transferSizeDataBean.setSizeKind(resultArray2[l++]);
													transferSizeDataBean.setSizeNoAll(resultArray2[l++]);
													transferSizeDataBeanList.add(transferSizeDataBean);
												}
											}

											int count = (horizontalPrintBeanList.size() + 1) % (14 - transferSizeDataBeanList.size());
											int page = (horizontalPrintBeanList.size() + 1) / (14 - transferSizeDataBeanList.size());
											if (count != 0) {
												page += 1;
											}

											for (int index = 0; index < page; index++) {
												// Bill index and count let the last page of the last
												// bill close the link.
												boolean isSuccess = transferHzDocumentPrint(myList.get(i), transferDtls, page, index, i, myList.size(), horizontalPrintBeanList,
														transferSizeDataBeanList);
												if (isSuccess) {
													if ((i == myList.size() - 1)
															&& (index == page - 1)) {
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

						} else if (stampPosition == 100001) {
							// Job 100001: a TMS label for every bill in myList, using the TmsMap
							// passed to transferPrintTms.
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

						} else if (stampPosition == 100002) {
							// Job 100002: one TMS label for transferBean.
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									boolean isSuccess = false;
									if (pageChoice == 0) {
										isSuccess = printTMSSample(transferBean, 0, 1);
										if (isSuccess) {
											ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
											isPrinting = false;
										}
									} else if (pageChoice == 1) {
										isSuccess = barcodeTMSPrint(transferBean, 0, 1);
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
						} else if (stampPosition == 100003) {//吊牌打印
							// Both pageChoice values call printGoodTag, so the layout preference
							// does not change goods tags.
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
						} else if (stampPosition == 100004) {//箱签打印
							// Each bill in myList prints one page per box listed for it in BoxMap.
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
						} else if (stampPosition == 100005) {
							// Job 100005: the box labels of a single bill.
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									boolean isSuccess = false;
									if (pageChoice == 0) {
										isSuccess = printBoxSample(transferBean, 0, 1);
										if (isSuccess) {
											ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
											isPrinting = false;
										}
									} else if (pageChoice == 1) {
										isSuccess = barcodeBoxPrint(transferBean, 0, 1);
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
						} else if (stampPosition == 100006) {
							// Job 100006: printNum copies of a label for every item of
							// locationBean; the toast for an item reflects only its last copy.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < locationBean.getItems().size(); i++) {
										// j is passed as end so the routine closes the link only
										// on the last copy of the last item.
										for (int j = 0; j < locationBean.getPrintNum(); j++) {//打印张数
											if (pageChoice == 0) {
												isSuccess = PrintGood(locationBean, i, locationBean.getItems().size(), j);
											} else {
												isSuccess = barcodePrintGood(locationBean, i, locationBean.getItems().size(), j);
											}
										}
										if (isSuccess) {
											if (i == locationBean.getItems().size() - 1) {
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
						} else if (stampPosition == 100007) {
							// Job 100007: one replenishment sheet with the detail rows the caller
							// supplied.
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
						} else if (stampPosition == 100008) {
							// Job 100008: a sheet per order in supplyGoodsList, with each order's
							// details queried here; supplyGoods and supplyGoodsDetailDtos are
							// overwritten order by order.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									if (supplyGoodsDetailDtoHelp == null) {
										supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
									}
									for (int i = 0; i < supplyGoodsList.size(); i++) {
										supplyGoods = supplyGoodsList.get(i);//补货单
										try {
											// Details are matched on supplyGoodsNo.
											supplyGoodsDetailDtos = supplyGoodsDetailDtoHelp.queryBuilder().where().eq("supplyGoodsNo", supplyGoods.getSupplyGoodsNo()).query();
										} catch (SQLException e1) {
											e1.printStackTrace();
											ToastUtil.toastsInThread(context, "获取补货单商品明细失败！", handler);
											isPrinting = false;
											// A failed query abandons the rest of the batch after
											// telling the user.
											return;
										}
										isSuccess = barcodePrintSupplyGoods(supplyGoods, supplyGoodsDetailDtos, i, supplyGoodsList.size());
										if (isSuccess) {
											if (i == supplyGoodsList.size() - 1) {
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
						} else if (stampPosition == 100009) {
							// Job 100009: TMS labels for return bills, using the map passed to
							// ReturnPrintTms.
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < myReturnListBeans.size(); i++) {
										if (pageChoice == 0) {
											isSuccess = printReturnTMSSample(myReturnListBeans.get(i), i, myReturnListBeans.size());
										} else if (pageChoice == 1) {
											isSuccess = barcodeReturnTMSPrint(myReturnListBeans.get(i), i, myReturnListBeans.size());
										}
										if (isSuccess) {
											if (i == myReturnListBeans.size() - 1) {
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
						} else if (stampPosition == 13) {// 退货单明细打印
							// Job 13: return details, paged per bill.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									try {

										for (int i = 0; i < myReturnListBeans.size(); i++) {
											// Rows of each return bill are sorted by item code.
											List<BillDeliveryReturnDtl> dtls = billDeliveryReturnDtlDao.queryBuilder().orderBy("itemCode",
													true).where().eq("billNo", myReturnListBeans.get(i).getBillNo()).query();

											// Return details use pages of 9 rows, as
											// printReturnDetail lays them out. For example, 18 rows
											// give 2 pages and 19 rows 3 pages; no rows still give 1.
											int count = dtls.size() / 9;
											if (dtls.size() % 9 != 0 || count == 0) {
												count += 1;
											}
											for (int index = 0; index < count; index++) {
												boolean isSuccess = printReturnDetail(myReturnListBeans.get(i), dtls, count, index, i, myReturnListBeans.size());
												if (isSuccess) {
													if ((i == myReturnListBeans.size() - 1)
															&& (index == count - 1)) {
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
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							});
						} else if (stampPosition == 100010) {
							// Job 100010: factory labels from the list stored by
							// PrintOutFactoryLabel; the drawing is done by the superclass through
							// printReturnLabel.
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < mOutFactoryLableBeanList.size(); i++) {
										isSuccess = printReturnLabel(mOutFactoryLableBeanList.get(i), i, mOutFactoryLableBeanList.size());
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
						} else if (stampPosition == 10) {
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									// Test jobs clear the busy flag before sending, so another
									// request may start while the test page is still going out.
									isPrinting = false;
									if (PrintDocTest()) {
										ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
									} else {
										ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
									}
								}
							});
						} else if (stampPosition == 11) {
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									isPrinting = false;
									if (PrintTagTest()) {
										ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), handler);
									} else {
										ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail), handler);
									}
								}
							});
						} else if (mSmartPrint.DSReadStat() == "0" || mSmartPrint.DSReadStat().equals("0")) {
							// Reached for a ready status when stampPosition names no job; the
							// status is read again to choose the toast.
							isPrinting = false;
							ToastUtil.toasts(context, context.getString(R.string.PrinterConnectionIng));
						} else {
							ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_FailCode) + mSmartPrint.DSReadStat());
							isPrinting = false;
						}
						// Returning here keeps a handled ready status from reaching the
						// STATE_CONNECTING case.
						return;
					} else if (mSmartPrint.DSReadStat().equals("0")) {
						// Status '0' is reported as still connecting and ends the message.
						isPrinting = false;
						ToastUtil.toasts(context, context.getString(R.string.PrinterConnectionIng));
						return;
					}
					// printer not ready: falls through to the connection error
				case STATE_CONNECTING:
					// Connection error, reached by STATE_CONNECTING and by a STATE_LISTEN status
					// that is neither busy, '2' nor '0'.
					ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Error));
					isPrinting = false;
					break;
				// Any other message code shows the failure toast.
				default:
					ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Fail));
					isPrinting = false;
					break;
			}
		}
	};


	/**
	 * Typeface handed to every receipt text call; nothing in this class assigns it, so those calls
	 * pass null.
	 */
	Typeface fontface = null;
	/**
	 * Scratch list of 'payName:amount' strings; each tail routine clears and refills it.
	 */
	LinkedList<String> linkList = new LinkedList<>();

	/**
	 * Millimetre Y at which a receipt tail starts; each list routine sets it just before calling
	 * its tail routine, which converts it to inches.
	 */
	double tailPos = 0.0;
	double balanceXpos = mm2inch(67);
	double salePrintXpos = 0.0;
	/**
	 * Font size of receipt body text; headings use 22.
	 */
	int fontSize = 20;

	int intemp = 0;
	/**
	 * Number of size kinds on the current horizontal page, counted by transferHzDocumentPrint and
	 * read by print1 to place the thick rule and shorten the inner rules.
	 */
	int typesend = 0;
	int datarow = 0;
	/**
	 * Largest size count of any size kind met by transferHzDocumentPrint; print1 sizes the size
	 * columns from it.
	 */
	int typecolmax = 0;

	/**
	 * Y positions in inches of the name/brand, brand/box and box/size-kind borders; print1
	 * computes them and the row drawing reads them, so print1 must run first on each page.
	 */
	double thirdpos = 0.0;
	double forthpos = 0.0;
	double fivepos = 0.0;
	/**
	 * Y of the first size column, also set by print1.
	 */
	double typestart = 0.0;
	/**
	 * Shift subtracted from every X coordinate of the horizontal layout.
	 */
	double yPoschange = 0.28;
	/**
	 * Font size of the replenishment sheet.
	 */
	int textSize = 23;
	/**
	 * Per-row height scratch in millimetres for barcodePrintSupplyGoods: yy tracks the item-code
	 * lines and xx the storage lines.
	 */
	double yy = 3.5;
	double xx = 3.5;
	/**
	 * Running millimetre offset of the current row on a replenishment page;
	 * barcodePrintSupplyGoods resets it at the start and on each new page. The sale list routines
	 * also increment it at page breaks.
	 */
	double y = 0.0;
	/**
	 * Millimetre origin of the replenishment sheet, set to 3 by barcodePrintSupplyGoods and read
	 * by PrintSupplyGoodsHead.
	 */
	int xpos = 3;
	int ypos = 3;

	/**
	 * The context must be an Activity, since SmartPrint is created with a cast to Activity, and
	 * construction must happen on a thread with a Looper because the handler field binds to it.
	 */
	public PTKPrintUtil(Context context) {
		super();
		this.context = context;
		// Loads the DAOs and a snapshot of the preference-driven options once.
		initData();
	}

	private void initData(){

		// Both DAOs come from DbManager for the given context.
		transferDetailDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		billDeliveryReturnDtlDao = DbManager.getInstance(context).getDao(BillDeliveryReturnDtl.class);

		is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_address", 0);
		is_ticket_display_discount = PreferenceUtils.getPrefInt(context, "is_ticket_display_discount", 0);
		is_ticket_display_company_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_company_name", 0);
		// The copy count defaults to 1, so one receipt prints when the preference is unset.
		num_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "num_sale_ticket_pda", 1);
		// Defaults to 1, which hides the brand column unless the preference is 0.
		is_ticket_display_brand_no = PreferenceUtils.getPrefInt(context, "is_ticket_display_brand_no", 1);
		is_show_vip_info_baroque = PreferenceUtils.getPrefInt(context, "is_show_vip_info_baroque", 0);
		is_ticket_display_vip_info = PreferenceUtils.getPrefInt(context, "is_ticket_display_vip_info", 0);//vip卡信息
		ticket_display_styleno_itemcode = PreferenceUtils.getPrefInt(context, "ticket_display_styleno_itemcode", 0);
		print_ticket_remark = PreferenceUtils.getPrefString(context, "print_ticket_remark", "");
		ticket_print_weixin_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weixin_qrcode", "");
		ticket_print_weibo_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weibo_qrcode", "");
		ticket_print_brand_name = PreferenceUtils.getPrefString(context, "ticket_print_brand_name", "");
		is_ticket_display_shop_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_name", 0);
		is_ticket_display_brand_logo = PreferenceUtils.getPrefInt(context, "is_ticket_display_brand_logo", 0);
		// Read through the application context, with an empty default.
		organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(),"organTypeNo","");

		// WifiInfo snapshot; the device address on the test pages is the one at construction time.
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
	}

	/**
	 * Entry for the test pages (job codes 10 and 11): unlike the other entries it skips
	 * printerStart, checkStampIp and the isStamp gate, takes the printer address from the caller
	 * and goes straight to showStampDialog.
	 */
	public void DocTestPrint(String IP,int Position) {
		// Without a network any open printer link is closed and nothing is queued.
		if (!NetUtil.isNetworkConnected(context)) {
			if (null!=mSmartPrint&&mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		}else {
			stampPosition = Position;
			// Stored so the test page can print the address it was sent to.
			xmlIP = IP;
			if (mSmartPrint==null) {
				// SmartPrint gets this handler, so its status messages end up in handleMessage;
				// the third argument is 2 in every construction here.
				mSmartPrint = new SmartPrint((Activity)context, handler, 2);
			}
			showStampDialog(IP);
		}
	}

	/**
	 * 批量条形码打印
	 * 
	 * @param myList
	 *            批量单据
	 */
	@Override
	public void batchBarcodePrint(List<TransferBean> myList, int position) {
		// The job code in position decides whether these bills become labels, vertical or
		// horizontal details, TMS or box labels.
		this.myList = myList;
		this.stampPosition = position;
		printerStart();
	}

	@Override
	public void notifySinglePrint(TransferBean transferBean,  int position, boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.stampPosition = position;
		// isNotifyPrint is only assigned by the notify, TMS single, box single and supply entry
		// points. printerStart clears it after each request, so it applies to one request only.
		this.isNotifyPrint=isNotifyPrint;
		printerStart();
	}

	/**
	 * 调拨单条形码打印、明细打印、横排、竖排
	 * 
	 * @param transferBean
	 *            本地单据
	 */
	@Override
	public void transferSinglePrint(TransferBean transferBean, int position) {
		// position picks the label (0), vertical detail (2) or horizontal detail (8) job for this
		// one bill.
		this.transferBean = transferBean;
		this.stampPosition = position;
		printerStart();
	}

	/**
	 * The lists are stored by reference and read later by the task, so the caller should leave
	 * them unchanged until printing ends.
	 */
	@Override
	public void localSaleListPrint(SalePrintDto salePrintDto,  List<SalesDtlBean> orderDtlList,List<OrderPayWayBean> orderPayWayList,List<CustomerCards> customerCardsList,int position) {
		this.salePrintDto = salePrintDto;
		this.orderDtlList = orderDtlList;
		this.orderPayWayList=orderPayWayList;
		this.customerCardsList=customerCardsList;
		this.stampPosition = position;
		printerStart();
	}

	/**
	 * Online-order entry used by job 5; its parameter myList holds order lines, not transfer
	 * bills.
	 */
	public void onlineSaleListPrint(List<OcOrderPaywayDto> payments, List<OcOrderDtlDto> myList,
			OcOrderMainDto mainDto, int position) {

		 this.paywayList = payments;
		 this.ocOrderDtlList = myList;
		 this.mainDto = mainDto;
		 this.stampPosition = position;
		printerStart();
	}

	/**
	 * TMS打印
	 * 
	 * @param myList
	 *            批量单据
	 */
	@Override
	public void transferPrintTms(List<TransferBean> myList,HashMap<String, TmsLocation> TmsMap, int position) {
		// TmsMap is keyed by bill number; a bill without an entry prints its location lines empty.
		this.myList = myList;
		this.TmsMap = TmsMap;
		this.stampPosition = position;
		printerStart();
	}

	/**
	 * TMS单张打印
	 * 
	 * @param transferBean
	 *            单个bean
	 */
	@Override
	public void transferSinglePrintTms(TransferBean transferBean,HashMap<String, TmsLocation> TmsMap,int position,boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.isNotifyPrint=isNotifyPrint;
		this.TmsMap = TmsMap;
		this.stampPosition = position;
		printerStart();
	}

	@Override
	public void onlineSaleGoodListPrint(List<GoodTagBean> goodTagBeanList, int position) {
		// Tag list for job 100003.
		this.goodTagBeanList=goodTagBeanList;
		this.stampPosition = position;
		printerStart();
	}

	/**
	 * 箱码打印
	 * 
	 * @param myList
	 *            批量单据
	 */
	@Override
	public void transferPrintBox(List<TransferBean> myList,HashMap<String, List<String[]>> BoxMap,  int position) {
		// BoxMap must hold an entry for every bill in myList, since the box routines read each
		// bill's entry directly.
		this.myList = myList;
		this.BoxMap = BoxMap;
		this.stampPosition = position;
		printerStart();
	}

	/**
	 * 箱码打印
	 *
	 * @param transferBean
	 *            单个单据
	 */
	@Override
	public void transferSinglePrintBox(TransferBean transferBean,HashMap<String, List<String[]>> BoxMap, int position,boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint;
		this.BoxMap = BoxMap;
		this.stampPosition = position;
		printerStart();
	}


	@Override
	public void GoodTagPrint(LocationBean locationBean,  int position) {
		// Location labels for job 100006; printNum on the bean sets the copies per item.
		this.locationBean=locationBean;
		this.stampPosition=position;
		printerStart();
		
	}

	/**
	 * Does nothing; test pages go through DocTestPrint.
	 */
	@Override
	public void PrintTest() {

	}

	@Override
	public void SupplyGoodsPrint(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> supplyGoodsDetailDtos,
			                     int position,boolean isNotifyPrint) {
		// The detail rows are supplied by the caller here, whereas the batch job queries them.
		this.supplyGoods=supplyGoods;
		this.supplyGoodsDetailDtos=supplyGoodsDetailDtos;
		this.isNotifyPrint=isNotifyPrint;
		this.stampPosition=position;
		printerStart();
	}

	@Override
	public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> supplyGoodsList, int position) {

		// Only the order headers are stored; details are queried per order in the task.
		this.supplyGoodsList=supplyGoodsList;
		this.stampPosition=position;
		printerStart();
	}

	/**
	 * 退换货批量打印TMS面单
	 * 
	 * @param Mylist
	 *            批量单据
	 */
	@Override
	public void ReturnPrintTms(List<BillReturnListBean> Mylist,
			HashMap<String, TmsLocation> $TmsMap, int position) {
		// The map is stored in the same TmsMap field the transfer TMS labels use.
		this.myReturnListBeans = Mylist;
		this.TmsMap = $TmsMap;
		this.stampPosition = position;
		printerStart();
	}

	@Override
	public void ReturnPrint(List<BillReturnListBean> Mylist, int position) {
		// Job 13 prints the details of these return bills.
		this.myReturnListBeans = Mylist;
		this.stampPosition = position;
		printerStart();
	}

	@Override
	public void PrintOutFactoryLabel(List<OutFactoryLableBean> outFactoryLableBeanList,int position) {
		// Stored for job 100010, which prints one label per entry.
		this.mOutFactoryLableBeanList = outFactoryLableBeanList;
		this.stampPosition = position;
		printerStart();
	}

	/**
	 * 开始打印
	 */
	private void printerStart() {
		// Without a network the request is dropped: any open link is closed and the user is told;
		// isStamp keeps its value.
		if (!NetUtil.isNetworkConnected(context)) {
			if (null!=mSmartPrint&&mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		}else if (isStamp) {
			// Cleared before checkStampIp so a second request during setup is ignored; every path
			// of checkStampIp and both dialog buttons set it back.
			isStamp = false;
			checkStampIp();
		}
		// Cleared only after checkStampIp returns, because showStampDialog reads it during that
		// call to decide whether to skip the dialog.
		isNotifyPrint = false;
	}
	/**
	 * 检查打印机ip
	 */
	private void checkStampIp() {
		// This local xmlIP shadows the field of the same name. Position 0, 1 and 100001..100010
		// read printB; all other positions read printA.
		String xmlIP = PreferenceUtils.getPrefString(context, "printB", "");
		// printA address, used by every job code outside the printB list.
		String xmlIP2 = PreferenceUtils.getPrefString(context, "printA", "");
		// these positions use the printB address and ask before printing
		if (stampPosition == 0 || stampPosition == 1 || stampPosition == 100001 || stampPosition == 100002 || stampPosition == 100004
				|| stampPosition == 100005 || stampPosition == 100006 || stampPosition == 100007|| stampPosition == 100008|| stampPosition == 100009|| stampPosition == 100010) {
			// An empty address is reported and the gate reopened.
			if (!TextUtils.isEmpty(xmlIP)) {
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// An empty SSID is taken as the device not being on WiFi.
				String currentSSid = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(currentSSid)) {
					// Confirmation dialog, or a direct link for notify requests, against the
					// printB address.
					showStampDialog(xmlIP);
				}else {
					ToastUtil.toasts(context, context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			}else {
				ToastUtil.toasts(context, context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		} else if (stampPosition == 6 || stampPosition == 7 || stampPosition == 100003) {
			// these positions connect to the printA address without asking
			if (!TextUtils.isEmpty(xmlIP2)) {
				// Jobs 6, 7 and 100003 link directly to printA with no dialog, whatever
				// isNotifyPrint says.
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String currentSSid = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(currentSSid)) {
					// A job already running blocks the new link.
					if (isPrinting) {
						ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
						isStamp = true;
					}else {
						if (mSmartPrint==null) {
							mSmartPrint = new SmartPrint((Activity)context, handler, 2);
						}
						// Requests the link to the printA address and sets a connect timeout of
						// 5000; the print itself starts later from the handler.
						mSmartPrint.DSLinkWifi(xmlIP2);
						mSmartPrint.DSSetWifiConnectTimeout(5000);
						// No dialog is waiting, so the gate reopens at once.
						isStamp = true;
					}
				} else {
					ToastUtil.toasts(context, context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			}else {
				ToastUtil.toasts(context, context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		} else {
			// Every other code, such as the vertical and horizontal details, sale receipts and
			// return details, confirms against the printA address.
			if (!TextUtils.isEmpty(xmlIP2)) {
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String currentSSid = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(currentSSid)) {
					showStampDialog(xmlIP2);
				}else {
					ToastUtil.toasts(context, context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			}else {
				ToastUtil.toasts(context, context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		}
	}

	/**
	 * 打印提示框
	 */
	private void showStampDialog(final String linkIP) {
		// Notify requests skip the confirmation and link at once unless a job is running.
		if (isNotifyPrint) {
			// The gate reopens immediately since no answer is awaited.
			isStamp = true;
			if (isPrinting) {
				ToastUtil.toasts(context,context.getString(R.string.PrintTaskSub));
			}else {
				if (mSmartPrint==null) {
					mSmartPrint = new SmartPrint((Activity)context, handler, 2);
				}
				mSmartPrint.DSLinkWifi(linkIP);
				mSmartPrint.DSSetWifiConnectTimeout(5000);
			}
		}else {
			// A new builder per dialog, filled only for the batch codes below.
			stringBuilder=new StringBuilder();
			// Codes 1, 3, 9 and 100001 list every bill number of myList, numbered from 1.
			if (stampPosition == 1 || stampPosition == 3 || stampPosition == 9 || stampPosition == 100001) {
				for (int i = 0; i < myList.size(); i++) {
					stringBuilder.append((i+1)+"、" + myList.get(i).getBillNo()+"\r\n");
				}
			} 
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			// The message tells the user which paper to load: label paper for codes 0, 1 and
			// 100001, continuous paper for the detail codes 2, 3, 8 and 9; codes without a message
			// of their own get a plain question.
			if (stampPosition == 0) {
				builder.setMessage("是否进行单据"+transferBean.getBillNo()+"的标签打印，打印前请确认打印机使用的是标签纸");
			} else if (stampPosition == 1 || stampPosition == 100001) {
				builder.setMessage("是否进行批量打印条码：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是标签纸");
			} else if (stampPosition == 2) {
				builder.setMessage("是否进行单据"+transferBean.getBillNo()+"的竖排详细打印，打印前请确认打印机使用的是连续纸");
			} else if (stampPosition == 3) {
				builder.setMessage("是否进行批量竖排打印单据：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是连续纸");
			} else if (stampPosition == 8) {
				builder.setMessage("是否进行单据"+transferBean.getBillNo()+"的横排详细打印，打印前请确认打印机使用的是连续纸");
			} else if (stampPosition == 9) {
				builder.setMessage("是否进行批量横排打印单据：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是连续纸");
			} else if (stampPosition == 10) {
				builder.setMessage("是否进行单据打印测试？");
			}else if (stampPosition == 11) {
				builder.setMessage("是否进行标签打印测试？");
			} else {
				builder.setMessage("是否打印");
			}
			// Not cancelable, so the dialog closes only through a button, and both buttons reopen
			// the isStamp gate.
			builder.setCancelable(false);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					// Cancel clears the bill list and reopens the gate without linking.
					stringBuilder.setLength(0);
					isStamp = true;
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					// Confirm reopens the gate first, then links unless a job is still running.
					stringBuilder.setLength(0);
					isStamp = true;
					if (isPrinting) {
						ToastUtil.toasts(context,context.getString(R.string.PrintTaskSub));
					}else {
						// Created here if no earlier request made one.
						if (mSmartPrint==null) {
							mSmartPrint = new SmartPrint((Activity)context, handler, 2);
						}
						mSmartPrint.DSLinkWifi(linkIP);
						mSmartPrint.DSSetWifiConnectTimeout(5000);
					}
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			builder.show();
		}
	}

	/**
	 * Converts millimetres to the inch values passed to SmartPrint, e.g. 60 mm gives 2.362 and
	 * 25.4 mm gives 1.0.
	 */
	double mm2inch(final double mm) {
		return mm / 25.4;
	}

    /**
     * Prints one 60 mm transfer label: a ruled box with a box-count line, sender, receiver, weight
     * and send date, the bill number as a Code 128 barcode and the remark. persent and nums are
     * the bill's index and the batch size; the link closes after index nums - 1.
     */
    private boolean barcodePrint(TransferBean transferBean, int persent, int nums) {

        // Page length is set before the start call (PrintText with 2), as in every routine here.
        mSmartPrint.SetPageLength(mm2inch(60));
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

        mSmartPrint.DSSetDirection(0);
        // Fixed shifts: Hshift is 0 and justH pulls the third rule up by 2 mm.
        int Hshift = 0;
        int justH = 2;
        // Row rules at 3, 13, 19.5, 28, 33, 38, 51 and 56 mm; the text below sits between them.
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(3), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(3 + 10), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(21.5 - justH), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(28), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(33), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(38), mm2inch(73), mm2inch(0.3));

        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(51), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(56), mm2inch(73), mm2inch(0.3));

        // Left and right borders, then the short dividers between label and value cells.
        mSmartPrint.Print_VLine(0, mm2inch(17), mm2inch(3), mm2inch(53), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(87 + 2.6 + Hshift), mm2inch(3), mm2inch(53), mm2inch(0.3));

        mSmartPrint.Print_VLine(0, mm2inch(33), mm2inch(3 + 10), mm2inch(15), mm2inch(0.3));

        mSmartPrint.Print_VLine(0, mm2inch(33), mm2inch(51), mm2inch(5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(41), mm2inch(28), mm2inch(5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(41 + 24), mm2inch(28), mm2inch(5), mm2inch(0.3));

        //第一部分内容
        mSmartPrint.PrintText(0, 30, mm2inch(26), mm2inch(7), 1, 1, "第__箱  共__箱  本箱数量__ 总数__");

        //第二部分内容
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(15), mm2inch(16), 1, 1, "发货方");
        // Sender cell text is shop number and name joined by a space.
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(33), mm2inch(15), mm2inch(56), 1, 1, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(3 + 10 * 2), mm2inch(16), 1, 1, "收货方");
        //打印店仓号和名称
        if(transferBean.getBillType()== 1317){
            // Bill type 1317 sends to a shop and 1319 to a store; for any other type the receiver
            // cell stays empty.
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(33), mm2inch(3 + 10 * 2), mm2inch(56), 1, 1, transferBean.getShopNo() + " " + transferBean.getShopName());
        }else if(transferBean.getBillType()== 1319){
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(33), mm2inch(3 + 10 * 2), mm2inch(56), 1, 1, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }

        //第三部分内容
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(29), mm2inch(24), 1, 1, "");
        // Weight is left blank for handwriting.
        mSmartPrint.PrintText(0, 30, mm2inch(17 + 28 - 2.5 + Hshift), mm2inch(29), 1, 1, "重量:");

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // sendOutDate is epoch milliseconds, formatted as yyyy-MM-dd.
        calendar.setTimeInMillis(transferBean.getSendOutDate());
        String date = formatter.format(calendar.getTime());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65.5 + Hshift), mm2inch(29), fontface, false, 21, "日期:" + date);

        //第四部分
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(36), mm2inch(73), 1, 1, "");
        // Bill numbers over 18 characters switch barcode defaults before the barcode is drawn;
        // shorter ones leave the current defaults as they are.
        if (transferBean.getBillNo().length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }

        mSmartPrint.PrintCode128(0, 30, mm2inch(22), mm2inch(39), 0.26, 30, 30, true, false, transferBean.getBillNo());

        //第五部分
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(52), mm2inch(16), 1, 1, "备注");
        // String.valueOf turns a null remark into 'null', so this one test skips both null and the
        // literal text 'null'.
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(33), mm2inch(52), mm2inch(56), 1, 1, transferBean.getSendOutRemark() + "");
        }
        mSmartPrint.PrintBelle(mm2inch(19), mm2inch(6), "转");
        //定长切刀
        mSmartPrint.DSZPLSetCutter(1, true);

        // The end call (PrintText with 3) sends the page, and its result is this method's result.
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

        // Only the last bill of a batch closes the link, so earlier bills follow on the same
        // connection.
        if (nums - 1 == persent && mSmartPrint.DSWifiState()) {
            mSmartPrint.DSCloseWifi();
        }
        return isSuccess;
    }

    /**
     * Compact 45 mm version of the transfer label with the same sender, receiver and barcode
     * content.
     */
    private boolean printSample(TransferBean transferBean, int persent, int nums) {
        int WHight = 45;
        int WWidth = 87;
        int Tshift = 4;
        mSmartPrint.SetPageLength(mm2inch(WHight));
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        // WWidth / 4 is integer division: 87 / 4 = 21, so the frame starts 21 mm in.
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(Tshift), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(10), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(19), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(28), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(43), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(WWidth / 4), mm2inch(Tshift), mm2inch(39), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(WWidth - 0.5), mm2inch(Tshift), mm2inch(39), mm2inch(0.3));//WWidth的数值代表了右侧的位置
        mSmartPrint.Print_VLine(0, mm2inch(39), mm2inch(10), mm2inch(18), mm2inch(0.3));

        // Box and quantity blanks are left for handwriting.
        mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(6), null, false, 22, "第_ _箱 , 共_ _箱 , 本 箱 数 量_ _, 总 数__");

        //发货方
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(WWidth / 4), mm2inch(13), mm2inch(18), null, false, 20, "发货方");
        // Sender names of 12 or more characters wrap after the 12th character onto a second line.
        if (transferBean.getShopNameFrom().length() >= 12) {
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(39), mm2inch(11), mm2inch(48), null, false, 18, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom().substring(0, 12));
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(37), mm2inch(15), mm2inch(48), null, false, 18, transferBean.getShopNameFrom().substring(12) + " ");
        } else {
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(39), mm2inch(13), mm2inch(48), null, false, 18, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        }
        //收货方
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(WWidth / 4), mm2inch(22), mm2inch(18), null, true, 24, "收货方");
        //打印店仓号和名称
        if(transferBean.getBillType()== 1317) {
            // Receiver shop names of 11 or more characters wrap after the 11th; store names for
            // type 1319 are printed on one line.
            if (transferBean.getShopName().length() >= 11) {
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(36), mm2inch(20), mm2inch(48), null, true, 24, transferBean.getShopNo() + " " + transferBean.getShopName().substring(0, 11));
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(36), mm2inch(24), mm2inch(48), null, true, 24, transferBean.getShopName().substring(11));
            } else {
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(36), mm2inch(20 + 1.5), mm2inch(48), null, true, 24, transferBean.getShopNo() + " " + transferBean.getShopName());
            }
        }else if(transferBean.getBillType()== 1319){
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(36), mm2inch(20), mm2inch(48), null, true, 24, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }

        //条形码
        if (transferBean.getBillNo().length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }
        // Drawn 1.5 mm inside the frame's left edge.
        mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(WWidth / 4 + 1.5), mm2inch(31), 0.3, 25, null, true, transferBean.getBillNo());
        mSmartPrint.PrintBelle(mm2inch(23), mm2inch(5), "转");
        //定长切刀
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if (nums - 1 == persent && mSmartPrint.DSWifiState()) {
            mSmartPrint.DSCloseWifi();
        }
        return isSuccess;
    }

	/**
	 * Prints one page of a transfer bill: grid lines, header, up to 13 item rows,
	 * the total on the last page and the footer.
	 */
	private boolean printTransferDetail(TransferBean transferBean,
										List<TransferDetailDtl> transferDetailDtls, int pageNums,
										int presentPageNum, int presentbill, int billNums) {

		// Inch constants: OriginX shifts the ruled rows, HLength (238 mm) is the length passed to
		// the vertical rules and VLength the length passed to the horizontal ones.
		double OriginX = 0.36;
		double HLength = mm2inch(238);
		double VLength = 2.67;
		double LineWidth = 0.01;
		int x = 1;
		int y = 1;
		// 260 mm page drawn with direction 1, where the label routines use 0.
		mSmartPrint.SetPageLength(mm2inch(260));
		mSmartPrint.PrintText(2, dark, 0, 0, x, y, "");
		mSmartPrint.DSSetDirection(1);
		// the rectangle of every commodity content
		mSmartPrint.Print_HLine(0, 0.55, 0.2, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, 1.55, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, 2.9, VLength,
				LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, 3.8, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, 5.12, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(144.6),
				VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(162.4),
				VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(180.2),
				VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55,
				mm2inch(198.0), VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(215.8)
				+ 0.1, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55,
				0.2 + HLength, VLength, LineWidth);

		// Fifteen rules 0.19 inch apart from 0.55 to 3.21 form the header band and 13 item rows;
		// data rows print at 0.40 + 0.19 * i for i from 13 down to 1.
		mSmartPrint.Print_VLine(0, 0.19 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 0.38 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 0.5700000000000001 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 0.76 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 0.95 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.1400000000000001 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.33 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.52 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.71 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.9 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.09 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.2800000000000002 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.47 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.66 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.85 + OriginX, 0.2, HLength,
				LineWidth);
		// This is the barcode in the second line
		if(transferBean.getBillNo().length()>18)
		mSmartPrint.DSSetBarcodeDefaults(1,3);
		// The title area lies beyond the last row rule: barcode at X 3.62, sender and receiver at
		// 3.41, bill title at 3.72 in double size.
		mSmartPrint.PrintCode128(0, dark, 0.41 + OriginX + 2.85, 0.2, 0.40, 40, 30,
				false, false, transferBean.getBillNo());
		mSmartPrint.PrintText(0, dark, 0.2 + OriginX + 2.85, 0.2, x, y, "\u53d1\u8d27\u65b9\uff1a"
				+ transferBean.getShopNoFrom() + transferBean.getShopNameFrom());
		
		// Receiver is a shop for type 1317 and a store for 1319; other types print no receiver
		// line.
		if (transferBean.getBillType()==1317) {
			mSmartPrint.PrintText(0, dark, 0.2 + OriginX + 2.85, 2.5, x,
					y, "\u6536\u8d27\u65b9\uff1a"+transferBean.getShopNo() + transferBean.getShopName());
		}else if (transferBean.getBillType()==1319) {
			mSmartPrint.PrintText(0, dark, 0.2 + OriginX + 2.85, 2.5,
					x, y, "\u6536\u8d27\u65b9\uff1a"
							+ transferBean.getStoreNo() + " "
							+ transferBean.getStoreName());
		}
		
		mSmartPrint.PrintText(0, dark, 0.51 + OriginX + 2.85, 3.23, 2, 2, "\u8f6c\u8d27\u5355"+ "["
				+ transferBean.getBillNo() + "]");
		
		// 发货日期+收货日期
		mSmartPrint.PrintText(0, dark, 0.28 + OriginX + 2.85, 4.72, x, y, "\u53d1\u8d27\u65e5\u671f\uff1a"
				+ DateUtil.toDatebyDay(transferBean.getSendOutDate()));
		// Receive date is printed as a bare label for handwriting.
		mSmartPrint.PrintText(0, dark, 0.12 + OriginX + 2.85, 4.72, x, y,
				"\u6536\u8d27\u65e5\u671f\uff1a");
		// 发方订货单位+收方订货单位
		if (!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getOrderUnitNameFrom()))
			mSmartPrint.PrintText(0, dark, 0.28 + OriginX + 2.85, 6.78, x, y,
					"\u53d1\u65b9\u8ba2\u8d27\u5355\u4f4d\uff1a"
							+ transferBean.getOrderUnitNameFrom());
		else
			mSmartPrint.PrintText(0, dark, 0.28 + OriginX + 2.85, 6.78, x, y, "\u53d1\u65b9\u8ba2\u8d27\u5355\u4f4d\uff1a");
		// Both order-unit lines print their label even when the value is null, 'null' or empty.
		if (!String.valueOf(transferBean.getOrderUnitName()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getOrderUnitName()))
			mSmartPrint.PrintText(0, dark, 0.12 + OriginX + 2.85, 6.78, x, y,
					"\u6536\u65b9\u8ba2\u8d27\u5355\u4f4d\uff1a"
							+ transferBean.getOrderUnitName());
		else
			mSmartPrint.PrintText(0, dark, 0.12 + OriginX + 2.85, 6.78, x, y,
					"\u6536\u65b9\u8ba2\u8d27\u5355\u4f4d\uff1a");
		// 在右上角打印二维码
		Bitmap bitmap = generateBitmap(transferBean.getBillNo(),
				200, 200);
		// The QR code of the bill number is drawn only if generateBitmap succeeded.
		if (bitmap != null)
			mSmartPrint.DSZPLDrawGraphics(2.85 + OriginX, 8.5, bitmap);

		// Column headings in the header band at X 3.06; their Y values match the data columns
		// below.
		mSmartPrint.PrintText(0, dark, 3.06, 0.67, x, y, "\u5546\u54c1\u7f16\u7801");
		mSmartPrint.PrintText(0, dark, 3.06, 1.9, x, y, "\u5546\u54c1\u540d\u79f0");
		mSmartPrint.PrintText(0, dark, 3.06, 3.16, x, y, "\u54c1\u724c");
		mSmartPrint.PrintText(0, dark, 3.06, 4.3, x, y, "\u7bb1\u53f7");
		mSmartPrint.PrintText(0, dark, 3.06, 5.27, x, y, "\u5c3a\u7801");
		mSmartPrint.PrintText(0, dark, 3.06, 5.79, x, y, "\u53d1\u51fa\u6570\u91cf");
		mSmartPrint.PrintText(0, dark, 3.06, 6.49, x, y, "\u9a8c\u8d27\u6570\u91cf");
		mSmartPrint.PrintText(0, dark, 3.06, 7.19, x, y, "\u5dee\u5f02\u6570\u91cf");

		mSmartPrint.PrintText(0, dark, 3.06, 8.05, x, y, "\u724c\u4ef7");
		mSmartPrint.PrintText(0, dark, 3.06, 8.9, x, y, "\u5907\u6ce8");

		// 如果是就打印到最后一页了，则不打印商品空行
		int i = 13;
		// Last page: rows from presentPageNum * 13 to the end, then the total at X 0.59, the slot
		// of i = 1. The page count keeps at most 12 rows here, e.g. 25 rows give pages of 13 and
		// 12, so the total never lands on a row.
		if (pageNums - 1 == presentPageNum) {
			for (int m = presentPageNum * 13; m < transferDetailDtls.size(); m++) {
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 0.47, x, y,
						transferDetailDtls.get(m).getItemCode());
				String itemName = transferDetailDtls.get(m).getItemName();
				// Item names longer than 5 characters are cut to 5 before a slash and the colour
				// name.
				if (itemName.length() > 5) {
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 1.68, x, y,
							"" + itemName.substring(0, 5) + "/"
									+ transferDetailDtls.get(m).getColorName());
				} else {
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 1.68, x, y,
							"" + itemName + "/"
									+ transferDetailDtls.get(m).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 3.0, x, y,
						transferDetailDtls.get(m).getBrandName());
				// Box number is skipped when null, 'null' or empty.
				if (!(String.valueOf(transferDetailDtls.get(m).getBoxNo())
						.equals("null") || String.valueOf(
						transferDetailDtls.get(m).getBoxNo()).equals("")))
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 3.9, x, y,
							transferDetailDtls.get(m).getBoxNo());

				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 5.27, x, y,
						transferDetailDtls.get(m).getSizeNo());
				// Only the sent quantity is filled; the check and difference columns get empty
				// strings.
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 5.89, x, y, ""
						+ transferDetailDtls.get(m).getSendOutQty());
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 6.49, x, y, ""
						+ "");
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 7.29, x, y, ""
						+ "");
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 7.9, x, y, ""
						+ "");
				// The bill's last detail row also triggers the total line.
				if (m == transferDetailDtls.size() - 1) {
					mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.27, x, y, ""
							+ "\u5408\u8ba1");
					mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.89, x, y, ""
							+ transferBean.getSendOutQtys());
				}
				i--;
			}
			// A last page with no rows left still carries the total.
			if (presentPageNum * 13 >= transferDetailDtls.size()) {
				mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.27, x, y, ""
						+ "\u5408\u8ba1");
				mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.89, x, y, ""
						+ transferBean.getSendOutQtys());
			}

		} else {// 不存在空行，直接打印
			// Earlier pages hold exactly 13 rows, i running from 13 down to 1.
			for (int n = presentPageNum * 13; n < (presentPageNum + 1) * 13; n++) {
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 0.47, x, y,
						transferDetailDtls.get(n).getItemCode());
				String itemName = transferDetailDtls.get(n).getItemName() ;
				if (itemName.length() > 5) {
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 1.68, x, y,
							"" + itemName.substring(0, 5) + "/"
									+ transferDetailDtls.get(n).getColorName());
				} else {
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 1.68, x, y,
							"" + itemName + "/"
									+ transferDetailDtls.get(n).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 3.0, x, y,
						transferDetailDtls.get(n).getBrandName());
				if (!(String.valueOf(transferDetailDtls.get(n).getBoxNo())
						.equals("null") || String.valueOf(
						transferDetailDtls.get(n).getBoxNo()).equals("")))
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 3.9, x, y,
							transferDetailDtls.get(n).getBoxNo());

				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 5.27, x, y,
						transferDetailDtls.get(n).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 5.89, x, y, ""
						+ transferDetailDtls.get(n).getSendOutQty());
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 6.49, x, y, ""
						+ "");
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 7.29, x, y, ""
						+ "");
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 7.9, x, y, ""
						+ "");
				i--;
			}
		}
		// Footer: the confirmer is the first MobilePosUser of the current shop, looked up again
		// for every page.
		String loginName = "";
		MobilePosUser loginuser = null;
		// The printing person comes from the assistant_name preference.
		String name =  PreferenceUtils.getPrefString(context, "assistant_name", "");
		try {
			loginuser = (MobilePosUser) DbManager.getInstance(context)
					.getDao(MobilePosUser.class).queryBuilder().where()
					.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// An empty or missing user name leaves the confirmer label blank.
		if (loginuser != null && !TextUtils.isEmpty(loginuser.getUserName()))
			loginName = loginuser.getUserName();
		mSmartPrint.PrintText(0, dark, 0.36, 0.51, x, y, "\u5236\u5355\u4eba\uff1a"
				+ transferBean.getCreateUser());
		mSmartPrint.PrintText(0, dark, 0.2, 0.51, x, y, "\u5236\u5355\u65f6\u95f4\uff1a"
				+ DateUtil.date(transferBean.getCreateTime().longValue()));
		mSmartPrint.PrintText(0, dark, 0.05, 0.51, x, y, "\u6253\u5370\u4eba\uff1a"
				+ name);

		if (!TextUtils.isEmpty(loginName)) {
			mSmartPrint.PrintText(0, dark, 0.36, 3.07, x, y, "\u53d1\u8d27\u786e\u8ba4\u4eba\uff1a"
					+ loginName);
		} else {
			mSmartPrint.PrintText(0, dark, 0.36, 3.07, x, y, "\u53d1\u8d27\u786e\u8ba4\u4eba\uff1a");
		}
		if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
			mSmartPrint.PrintText(0, dark, 0.2, 3.07, x, y,
					"\u53d1\u8d27\u786e\u8ba4\u65f6\u95f4\uff1a"
							+ transferBean.getSendOutConfirmDate());
		} else {
			mSmartPrint.PrintText(0, dark, 0.2, 3.07, x, y,
					"\u53d1\u8d27\u786e\u8ba4\u65f6\u95f4\uff1a");
		}
		mSmartPrint.PrintText(0, dark, 0.05, 3.07, x, y,
				"\u6253\u5370\u65f6\u95f4\uff1a"
						+ DateUtil.dateToString(new Date(),
						"yyyy-MM-dd HH:mm:ss"));

		mSmartPrint.PrintText(0, dark, 0.36, 5.63, x, y, "\u6536\u8d27\u4eba\uff1a");
		mSmartPrint.PrintText(0, dark, 0.2, 5.63, x, y, "\u6536\u8d27\u65f6\u95f4\uff1a");

		if (!String.valueOf(transferBean.getTransportCompany()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getTransportCompany()))
			mSmartPrint.PrintText(0, dark, 0.05, 5.63, x, y,
					"\u8d27\u8fd0\u516c\u53f8\uff1a"
							+ transferBean.getTransportCompany());
		else
			mSmartPrint.PrintText(0, dark, 0.05, 5.63, x, y, "\u8d27\u8fd0\u516c\u53f8\uff1a");
		// A missing status prints a fixed default status text.
		if (!String.valueOf(transferBean.getStatusName()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getStatusName()))
			mSmartPrint.PrintText(0, dark, 0.36, 7.0, x, y,
					"\u72b6\u6001\uff1a" + transferBean.getStatusName());
		else
			// 状态--> 转货已成功发出 未收货
			mSmartPrint.PrintText(0, dark, 0.36, 7.0, x, y,
					"\u72b6\u6001\uff1a\u5df2\u53d1\u672a\u6536");
		if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getSendOutRemark())) {

			// Remarks over 16 characters are cut to 16 and end with '...'.
			if (transferBean.getSendOutRemark().length() > 16) {
				mSmartPrint.PrintText(0, dark, 0.2, 7.0, x, y,
						"\u5907\u6ce8\uff1a"
								+ transferBean.getSendOutRemark().substring(0,
										16) + "...");
			} else {
				mSmartPrint.PrintText(0, dark, 0.2, 7.0, x, y,
						"\u5907\u6ce8\uff1a"
								+ transferBean.getSendOutRemark());
			}
		} else
			mSmartPrint.PrintText(0, dark, 0.2, 7.0, x, y, "\u5907\u6ce8\uff1a");
		// Page label counts pages from 1.
		mSmartPrint.PrintText(0, dark, 0.05, 7.0, x, y, "\u5171" + pageNums
				+ "\u9875 \u5f53\u524d\u7b2c" + (presentPageNum + 1) + "\u9875" );
		mSmartPrint.DSZPLSetCutter(1, true);
		Boolean isSuccess= mSmartPrint.PrintText(3, dark, 0, 0, x, y, "");
		// Only the last page of the last bill closes the link.
		if (billNums - 1 == presentbill && pageNums - 1 == presentPageNum)
			if (mSmartPrint.DSWifiState()){mSmartPrint.DSCloseWifi();}
		return isSuccess;
	}

    /**
     * Prints a local-sale receipt on 136 mm pages: a header, 4.02 mm item rows from 50 mm, then
     * the totals. A page that reaches 121 mm is sent and the next row opens a new page with its
     * header. isEnd == 1 marks the last copy and closes the link. Returns the result of the final
     * send, false when there is no header or no detail rows.
     */
    public boolean PrintSaleList(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,List<OrderPayWayBean> orderPayWayList,
                                 int isEnd){

        boolean isPrint =false;
        boolean isPrintHead=true;
        // A null header prints nothing and returns false.
        if (null != salePrintDto) {
            // Page length is set once; every page opened by printHead uses it.
            mSmartPrint.SetPageLength(mm2inch(136));
            if(orderDtlList!=null&&orderDtlList.size()>0) {
                int count=orderDtlList.size();
                double pos =50.0;

                for(int i = 0; i < count; ++i) {
                    pos = pos + 4.02;
                    if (!(pos < 125)) {
                        pos = 50;
                    }
                }
                pos =50.0;

                for(int i = 0; i < count; ++i) {
                    // printHead issues the start call, so each page, including those after a
                    // break, is opened there.
                    if (isPrintHead) {
                        printHead(salePrintDto);
                    }
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getItemCode());
                        // Brand column only when the brand-number flag is 0; the header prints its
                        // heading under the same flag.
                        if (is_ticket_display_brand_no == 0) {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getBrandNo() + "");
                        }
                        if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getColorNo() + "-" + orderDtlList.get(i).getSizeNo());
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getSizeNo());
                        }
                        if (is_ticket_display_discount == 0) {
                            // A zero tag price prints '--' in both price and discount, which also
                            // keeps price2discount from dividing by zero.
                            if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(46), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getTagPrice().toString());
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(57), mm2inch(pos), fontface, false, fontSize, price2discount(orderDtlList.get(i).getTagPrice(), orderDtlList.get(i).getSettlePrice()));
                            } else {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(46), mm2inch(pos), fontface, false, fontSize, "--");
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(57), mm2inch(pos), fontface, false, fontSize, "--");
                            }
                        }
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getSettlePrice().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(83), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getQty().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(91), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getAmount().toString());
                        // Rows advance 4.02 mm: after 17 rows pos is 118.34 and the page goes on;
                        // after the 18th it is 122.36, so a page holds 18 rows.
                        pos = pos + 4.02;
                        if (pos < 121) {
                            isPrintHead = false;
                        } else {
                            // Break: back to the top row and send the current page; the next row
                            // reopens a page with its header.
                            pos = 50.0;
                            isPrintHead = true;
                            y++;
                            mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                        }
                }
              // pos is 50 only right after a break, so the totals get a page of their own with a
              // header.
              if(pos==50.0) {
                printHead(salePrintDto);
                tailPos = 50.0;
                printTail(orderPayWayList,salePrintDto);
              }else {
                // The tail needs about 25 mm below the rows within 130 mm. E.g. 10 rows leave pos
                // at 90.2, so the tail starts at 91.2 mm; 15 rows leave 110.3, and 135.3 is too
                // far, so the page is sent and the tail goes on a new one.
                if ((pos + 25.0) < 130) {
                  tailPos = 1.0 + pos;
                  printTail(orderPayWayList,salePrintDto);
                }else {y++;
                  mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                  printHead(salePrintDto);
                  tailPos = 50.0;
                  printTail(orderPayWayList,salePrintDto);
                }
              }

                // The cutter is set before the last send, whose result is returned.
                mSmartPrint.DSZPLSetCutter(1,true);
                isPrint=mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
            }

            // The last copy closes the link, even when there were no rows.
            if (isEnd == 1) {
                if(null != mSmartPrint){
                    if (mSmartPrint.DSWifiState())
                    {
                        mSmartPrint.DSCloseWifi();
                    }
                }
            }
        }
        return isPrint;
    }
    /**
     * 底部实体代码
     * @param orderPayWayList 支付方式列表
     * @param salePrintDto 销售单主信息对象
     */
    private void printTail(List<OrderPayWayBean> orderPayWayList,SalePrintDto salePrintDto){
        // Tail layout in inches from tailPos: totals at 0.05, 0.2 and 0.35, payments from 0.56,
        // rules, then the special remark.
        double printHight=mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69),0.05+printHight,fontface,false,fontSize,"合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(83),0.05+printHight,fontface,false,fontSize,salePrintDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91),0.05+printHight,fontface,false,fontSize,salePrintDto.getAllAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69),0.2+printHight,fontface,false,fontSize,"付款");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91),0.2+printHight,fontface,false,fontSize,salePrintDto.getAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69),0.35+printHight,fontface,false,fontSize,"找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91),0.35+printHight,fontface,false,fontSize,salePrintDto.getRemainAmount().toString());

        // The company name shares the change row on the left when the company flag is 0.
        if (is_ticket_display_company_name == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(2),0.35+printHight,fontface,false,fontSize,
                PreferenceUtils.getPrefString(context, "companyName", ""));

        }
        linkList.clear();
        if (orderPayWayList != null && orderPayWayList.size() > 0) {
          for (int k = 0; k < orderPayWayList.size(); k++) {
            String modileStr =
                orderPayWayList.get(k).getPayName() + ":" +
                    orderPayWayList.get(k).getAmount();
            // addFirst reverses the list; the loops below walk it from the last index down, so
            // payments print in their original order from right to left.
            linkList.addFirst(modileStr);//链表后面的值插入到前面
          }
          double moneyPos = 105;
          try {
            // Right-aligned start: 105 mm less the first payment's width and a 5 mm gap, with
            // width estimated at 1.5 mm per GB2312 byte. E.g. 'cash:100' is 8 bytes, 12 mm, so it
            // starts at 88 mm.
            moneyPos = (moneyPos -
                linkList.get(linkList.size() - 1).getBytes("GB2312").length * 1.5 -
                5.0);
            double ymoneyPos=printHight;
            for (int m = linkList.size() - 1; m > 0; m--) {
              // Once x drops below 0, the next payment restarts at the right and moves down 0.2
              // inch.
              if (moneyPos<0){
                moneyPos=105-linkList.get(m).getBytes("GB2312").length*1.5-5.0;
                ymoneyPos=ymoneyPos+0.2;
              }
              mSmartPrint.DSZPLPrintTextLine(mm2inch(moneyPos),
                  0.56+ymoneyPos, fontface, false, fontSize,
                  linkList.get(m));

              // The next x subtracts the width of the next string, leaving 5 mm between it and the
              // one just printed.
              moneyPos=moneyPos-
                  linkList.get(m-1).getBytes("GB2312").length*1.5-
                  5.0;
            }
            if (moneyPos<0){
              moneyPos=105-linkList.get(0).getBytes("GB2312").length*1.5-5.0;
              ymoneyPos=ymoneyPos+0.2;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(moneyPos),
                0.56+ymoneyPos, fontface, false, fontSize,
                linkList.get(0));
          } catch (Exception e) {
            e.printStackTrace();
          }
            // Rules and remark are drawn only when there is at least one payment.
            mSmartPrint.Print_HLine(0, mm2inch(62),
                printHight, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(62),
                0.5+printHight, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(1),
                0.69+printHight, mm2inch(100), mm2inch(0.3));
            //(1)打印特殊提示 "。"
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
              double topAdd=0;
              // The remark is split at each Chinese full stop, and every sentence starts a new
              // line.
              String[] tip = print_ticket_remark.split("。");
                if (tip.length > 0) {
                topAdd=mm2inch(2);
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2),0.75+printHight, fontface, false, fontSize,
                        "特别提示");
                    for (String str : tip) {
                      if(str.length()>40){
                        // Long sentences print 41 characters per line. E.g. 90 characters give t =
                        // 0..2, covering 0–40, 41–81 and 82–89, with topAdd growing 3 mm per line.
                        for(int t=0;t<=str.length()/(40+1);t++){
                            if((t+1)*(40+1)>=str.length()){
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(2),0.8+printHight+topAdd, fontface, false, fontSize,
                                    str.substring(t*(40+1),str.length()));
                            }else {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(2),0.8+printHight+topAdd, fontface, false, fontSize,
                                    str.substring(t*(40+1),(t+1)*(40+1)));
                              topAdd=topAdd+mm2inch(3);
                            }
                        }
                      }else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.8 + printHight+topAdd, fontface, false, fontSize, str);
                      }
                      // 3 mm more after each sentence.
                      topAdd=topAdd+mm2inch(3);
                    }
                }
            }

        }
    }
    /**
     * 头部实体打印
     *
     * @param salePrintDto 销售单主信息对象
     */
    private void printHead(SalePrintDto salePrintDto){
        // Opens a new page with the start call, so the list routine never issues it separately for
        // receipt pages.
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        // Order numbers of 20 or more characters get different barcode defaults.
        if (salePrintDto.getOrderNo().length()>=20) {
          mSmartPrint.DSSetBarcodeDefaults(1,3.0);
        }
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16), 0.3, 26, 28, true,
            false, salePrintDto.getOrderNo());
        //品牌名格式化

        if (is_ticket_display_brand_logo == 1) {
            // Brand name only when the logo flag is 1 and the name is neither empty nor 'null'.
            if (!TextUtils.isEmpty(ticket_print_brand_name) && !ticket_print_brand_name.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface, true, 22,
                    "" + ticket_print_brand_name);
            }
        } else if (is_ticket_display_brand_logo == 0) {
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize,
            "系统日： " + salePrintDto.getCreateTime());
        // Print time is the current time.
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize,
            "    打印： " +new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize,
            "交易日： " + salePrintDto.getOutDate());
        // The right column holds dates, business type, order number, assistant and member card, 4
        // mm apart from 16 mm.
        if (!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr()) && !salePrintDto.getBusinessTypeStr().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
                "    类型： " + salePrintDto.getBusinessTypeStr());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
                "    类型： ");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize,
            "    单号： " + salePrintDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize,
            "营业员： " + salePrintDto.getAssistantName());
        if (!TextUtils.isEmpty(salePrintDto.getVipNo()) && !salePrintDto.getVipNo().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize,
                "会员卡：  " + salePrintDto.getVipNo());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize,
                "会员卡：  ");
        }
        // Shop name only for flag value 0.
        if (is_ticket_display_shop_name != 1) {
            //店铺格式化
            if (is_ticket_display_shop_name == 0) {
                if (!TextUtils.isEmpty(salePrintDto.getShopName()) && !salePrintDto.getShopName().equals("null")) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize,
                        salePrintDto.getShopName());
                }
            }
        }
        //店铺电话和地址
        String TEL =PreferenceUtils.getPrefString(context, "shopTel","");
        if (is_ticket_display_shop_address == 0) {
          if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize,
                "Tel:" +PreferenceUtils.getPrefString(context, "shopTel",""));
          }
          String address = PreferenceUtils.getPrefString(context, "shopAddress","");
          if(address.length()>20) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize,
                address.substring(0,20));
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize,
                address.substring(20));
          }else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize,
                address);
          }
        }
        // Column headings appear under the same flags as the row columns.
        if (is_ticket_display_discount == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(47), mm2inch(45), fontface, false, fontSize, "牌价");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(58), mm2inch(45), fontface, false, fontSize, "折扣");
        }
        if (is_ticket_display_brand_no == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(27), mm2inch(45), fontface, false, fontSize, "品牌");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize,
            "商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(45), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(45), fontface, false, fontSize, "结算价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(82), mm2inch(45), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(92), mm2inch(45), fontface, false, fontSize, "金额");
        // Rules above and below the headings at 44 and 48.5 mm; rows start at 50 mm.
        mSmartPrint.Print_HLine(0, mm2inch(1),
            mm2inch(44), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1),
            mm2inch(48.5), mm2inch(100), mm2inch(0.3));
    }

    /**
     * 折扣换算
     * @param price1 牌价
     * @param price2 结算价
     * @return 折扣百分比字符串
     */
    private String price2discount(BigDecimal price1,BigDecimal price2){
        // Returns the settle price as a percentage of the tag price, truncated to two decimals.
        // E.g. tag 299, settle 199: 0.66555184 (8 places, HALF_UP), times 100 is '66.555184',
        // printed as '66.55%'. Tag 100, settle 80 gives '80.0', whose zero fraction prints as
        // '80%'. Callers only pass non-zero tag prices.
        String disCount;
        BigDecimal x=price1.subtract(price2);
        // Equal prices shortcut to '100%'.
        if(isZero(x.toString())){
            disCount="100%";
        }else {
            BigDecimal ratio =
                price2.
                    divide(price1,8,RoundingMode.HALF_UP);
            System.out.println("bd= "+ratio);
            // The double's text form is split at the point, and its fraction decides the format.
            String y="" + new BigDecimal(100).multiply(ratio).doubleValue();
            String[] str=y.split("\\.");
            // An all-zero fraction drops the decimals.
            if(isZero("0." + str[1])){
                disCount=str[0]+"%";
            }else if(str[1].length()>=2){
                // Two or more decimals are truncated, not rounded, to two.
                String s = str[1].substring(0, 2);
                disCount=str[0]+"."+s+"%";
            }else {
                // A single decimal digit is kept as it is, e.g. '80.5%'.
                disCount=y+"%";
            }
        }
        return disCount;
    }
    /**
     * True when the text starts with '0' and every digit after the point is '0' (byte 48). '0' and
     * '0.00' give true, while '0.50' and '10.00' give false, since only the first character and
     * the fraction are checked.
     */
    private boolean isZero(String s){
        boolean isZero =false;
        if(s.startsWith("0")){
            if(s.contains(".")) {
                String[] str = s.split("\\.");
                if (str[1] != null) {
                    byte[] bytes = str[1].getBytes();
                    for (byte b : bytes) {
                        System.out.println("b " + b);
                        if (b != 48) {
                            return false;
                        }
                    }
                }
            }
            isZero = true;
        }
        return isZero;
    }


	/**
	 * Online-order receipt with the paging of the local PrintSaleList: 136 mm pages, 4.02 mm rows
	 * from 50 mm, a break at 121 mm and the 25 mm tail rule within 130 mm. A break here also sets
	 * the cutter before sending the page.
	 */
	@SuppressWarnings("deprecation")
	public boolean PrintSaleList(List<OcOrderPaywayDto> paywayList, List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd){
		boolean ret = false;
		boolean Flag = true;
		// The payment scratch list is emptied before use.
		if(!linkList.isEmpty()){
			linkList.clear();
		}

		if(mainDto != null){
			mSmartPrint.SetPageLength(mm2inch(136));//设置纸张的长度
			if (ocOrderDtlList !=null && ocOrderDtlList.size()>0){
				double purchaseDetailPos = 50;

				int sum = ocOrderDtlList.size();
				for (int i=0;i < sum ; i++) {
					purchaseDetailPos += 3*1.34;
					if (purchaseDetailPos <125){

					}else{
						purchaseDetailPos = 50;
					}
				}
				purchaseDetailPos = 50;

				for (int i=0;i < sum ; i++) {

					// Flag true means the next row opens a new page through printHead.
					if (Flag) {
						printHead(mainDto);
					}
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(purchaseDetailPos), fontface, false, fontSize,
							ocOrderDtlList.get(i).getItemCode());
					if (!TextUtils.isEmpty(ocOrderDtlList.get(i).getColorNo())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(purchaseDetailPos), fontface, false, fontSize,
								ocOrderDtlList.get(i).getColorNo()+"-"+ocOrderDtlList.get(i).getSizeNo());
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(purchaseDetailPos), fontface, false, fontSize,
								ocOrderDtlList.get(i).getSizeNo());
					}
					//为0时打印标价和折扣
					if(is_ticket_display_discount==0){
						if(!isZero(ocOrderDtlList.get(i).getTagPrice().toString())){
							mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(purchaseDetailPos), fontface, false, fontSize,
									ocOrderDtlList.get(i).getTagPrice().toString());
							mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(purchaseDetailPos), fontface, false, fontSize,
									price2discount(ocOrderDtlList.get(i).getTagPrice(),ocOrderDtlList.get(i).getSettlePrice()));
						}else{
							mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(purchaseDetailPos), fontface, false, fontSize,
									"--");
							mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(purchaseDetailPos), fontface, false, fontSize,
									"--");
						}
					}

					mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(purchaseDetailPos), fontface, false, fontSize,
							ocOrderDtlList.get(i).getSettlePrice().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(purchaseDetailPos), fontface, false, fontSize,
							ocOrderDtlList.get(i).getQty().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(purchaseDetailPos), fontface, false, fontSize,
							ocOrderDtlList.get(i).getAmount().toString());
					// 3 * 1.34 = 4.02 mm per row, the same step as the local receipt.
					purchaseDetailPos += 3*1.34;
					if (purchaseDetailPos <121){
						Flag = false;
					}else{

						mSmartPrint.DSZPLSetCutter(1, true);//切纸
						y+=1;
						mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
						purchaseDetailPos = 50;
						Flag = true;
					}
				}
				// pos 50 means a page was just sent, so the tail gets its own page with a header.
				if (purchaseDetailPos == 50) {
					printHead(mainDto);
					tailPos = 50.00;
					printTail(paywayList, mainDto);
				}else if (purchaseDetailPos + 25 < 130){
					// The tail starts 1 mm under the last row.
					tailPos = purchaseDetailPos + 1.00;
					printTail(paywayList, mainDto);
				}else{
					y+=1;
					mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
					printHead(mainDto);
					tailPos = 50.00;
					printTail(paywayList, mainDto);
				}


				mSmartPrint.DSZPLSetCutter(1, true);//切纸
				ret=mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
			}

			// Only the last copy closes the link.
			if(isEnd==1 && mSmartPrint!=null && mSmartPrint.DSWifiState()){
				mSmartPrint.DSCloseWifi();
			}
		}
		return ret;
	}

	/**
	 * Header of an online-order receipt; like the local header it opens the page itself. Business
	 * types 0 to 6 map to fixed labels, and any other value prints the type-0 label.
	 */
	public void printHead(OcOrderMainDto mainDto){

		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);//0 正 1:顺时针90度旋转 2:180度旋转3:逆时旋转270
		// Barcode defaults change for order numbers of 20 or more characters.
		if (mainDto.getOrderNo().length() >= 20){
			mSmartPrint.DSSetBarcodeDefaults(1, 3);//条形码左右边宽

		}
		if (is_ticket_display_brand_logo == 1) {
			if (!TextUtils.isEmpty(ticket_print_brand_name) && !ticket_print_brand_name.equals("null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface,
						true, 22, ticket_print_brand_name);// 打印品牌的位置
			}
		}else if (is_ticket_display_brand_logo == 0) {
			// 不显示品牌LOGO ; 不用做处理
		}
		mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16), 0.3, 26, 28,
				true, false, mainDto.getOrderNo());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize,
				"系统日： "+mainDto.getCreateTime());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize,
				"    打印： "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) );
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize,
				"交易日： "+mainDto.getOutDate() );
		switch (mainDto.getBusinessType()){
			case 0://正常
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 正常销售");
				break;
			case 1://跨店
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 跨店销售");
				break;
			case 2://商场团购
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 商场团购");
				break;
			case 3://内购
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 内购");
				break;
			case 4://员购
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 员购");
				break;
			case 5://专柜团购
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 专柜团购");
				break;
			case 6://特卖
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 特卖销售");
				break;
			default:
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 正常销售");
				break;
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize,
				"    单号： " + mainDto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize,
				"营业员： "+mainDto.getAssistantName());
		if(!TextUtils.isEmpty(mainDto.getVipNo()) && !mainDto.getVipNo().equals("null")){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize,
					"会员卡：  " + mainDto.getVipNo());
		}else{
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize,
					"会员卡：  ");
		}

		// Flag 1 hides the shop name; flag 0 shows it when present.
		if (is_ticket_display_shop_name == 1) {

		}else if (is_ticket_display_shop_name == 0) {
			if(!TextUtils.isEmpty(mainDto.getShopName()) && !mainDto.getShopName().equals("null")){
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize,
						mainDto.getShopName());
			}
		}
		String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
		if (is_ticket_display_shop_address == 0){
			if(!TextUtils.isEmpty(TEL) && !TEL.equals("null")){
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize,
						"Tel:"+ PreferenceUtils.getPrefString(context, "shopTel", ""));
			}
			// The address is printed on one line, without wrapping.
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize,
					PreferenceUtils.getPrefString(context, "shopAddress",""));
		}


		// Column X positions differ from the local header (price at 41, discount at 53) to match
		// the online row layout.
		if (is_ticket_display_discount == 0) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(41), mm2inch(45), fontface, false, fontSize, "牌价");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(53), mm2inch(45), fontface, false, fontSize, "折扣");
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize, "商品编码");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(45), fontface, false, fontSize, "规格");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(45), fontface, false, fontSize, "结算价");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(45), fontface, false, fontSize, "数量");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(45), fontface, false, fontSize, "金额");

		mSmartPrint.Print_HLine(0,mm2inch(1), mm2inch(44),mm2inch(100), mm2inch(0.3) );
		mSmartPrint.Print_HLine(0,mm2inch(1), mm2inch(48.5),mm2inch(100), mm2inch(0.3) );
	}

	/**
	 * Same tail as the local receipt, with columns at 65, 78 and 86 mm.
	 */
	public void printTail(List<OcOrderPaywayDto> paywayList, OcOrderMainDto mainDto) {

		double printHight = mm2inch(tailPos);
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.05, fontface, false, fontSize, "合计");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(78), printHight + 0.05, fontface, false, fontSize, mainDto.getQty().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.20, fontface, false, fontSize, "付款");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.20, fontface, false, fontSize, mainDto.getAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.35, fontface, false, fontSize, "找零");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.35, fontface, false, fontSize, mainDto.getRemainAmount().toString());
		//是否显示公司名称（0-显示，1-不显示）
		if (is_ticket_display_company_name == 0) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize,
					PreferenceUtils.getPrefString(context, "companyName", ""));
		}

		linkList.clear();
		if (paywayList != null && paywayList.size() > 0) {
			for (int i = 0; i < paywayList.size(); i++) {
				String payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
				// Reversed by addFirst; the loop below prints them back in input order from right
				// to left.
				linkList.addFirst(payWayStr);
			}
			try {
				// First x is 105 mm less the width (1.5 mm per GB2312 byte) and a 5 mm gap.
				double pos = 105 - linkList.get(linkList.size() - 1).getBytes("GB2312").length * 1.5 - 5;
				double ymoneyPos = printHight;
				for (int j = linkList.size() - 1; j > 0; j--) {
					if (pos < 0 ) {
						pos = 105 - linkList.get(j).getBytes("GB2312").length * 1.5 - 5;
						ymoneyPos += 0.2;
					}
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(j));
					pos = pos - linkList.get(j - 1).getBytes("GB2312").length * 1.5 - 5;
				}
				if (pos < 0 ) {
					pos = 105 - linkList.get(0).getBytes("GB2312").length * 1.5 - 5;
					ymoneyPos += 0.2;
				}
				mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Rules and remark only when at least one payment exists; with none, only a log line
			// is written.
			mSmartPrint.Print_HLine(0,mm2inch(62), printHight,mm2inch(38), mm2inch(0.3) );
			mSmartPrint.Print_HLine(0,mm2inch(62), printHight + 0.5,mm2inch(38), mm2inch(0.3) );
			mSmartPrint.Print_HLine(0,mm2inch(1), printHight + 0.69,mm2inch(100), mm2inch(0.3) );
			if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {//小票备注信息不为空
				String[] remarks = print_ticket_remark.split("。");//根据“。”进行分割
				if(remarks.length > 0){
				double i1=mm2inch(2);
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize,
							"特别提示");
				for (String s : remarks) {//循环遍历输出各语句
					if (s.length()>40) {
						// 41 characters per line, each full line advancing 3 mm.
						for(int j=0; j<=s.length()/41; j++) {
							if ((j+1)*41<s.length()) {
								mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8+i1, fontface, false, fontSize,
										s.substring(j*41,(j+1)*41));
								i1+=mm2inch(3);
							}else{
								mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8+i1, fontface, false, fontSize,
										s.substring(j*41, s.length()));
							}
						}
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + i1, fontface, false, fontSize, s);
					}
					i1+=mm2inch(3);
				}
				}

			}
		}else {
			Log.e("---->","AAAAAAAAAA");
		}
	}


	/**
	 * Returns the distinct first parts of a '_'-separated list of 'a@b' entries in first-seen
	 * order, e.g. '38@A_39@A_38@A' gives [38, 39].
	 */
	private List<String> parseList(String barCodes) {
		String barCodeSizes = barCodes;
		String[] barCodeSizeArray = barCodeSizes.split("_");
		List<String> barCodeSizeList = new ArrayList<String>();
		for (int i = 0; i < barCodeSizeArray.length; i++) {
			barCodeSizeList.add(barCodeSizeArray[i].split("@")[0]);
		}
		List<String> sizeList = new ArrayList<String>();
		// Collections.frequency keeps only the first occurrence of each value.
		for (String tmp : barCodeSizeList)
			if (Collections.frequency(sizeList, tmp) < 1)
				sizeList.add(tmp);

		return sizeList;
	}
	
	/**
	 * 把颜色尺码的字符串数据转成Map
	 * @param barCodes
	 * @return
	 */
	private Map<String, String> parseSizeList(String barCodes) {
		// Maps the first part of each '_'-separated 'a@b' entry to its second part, e.g.
		// '38@2_39@1' gives {38=2, 39=1}. Every entry must contain '@'; a repeated first part
		// keeps the last value.
		String barCodeSizes = barCodes;
		String[] barCodeSizeArray = barCodeSizes.split("_");
		Map<String, String> barCodeSizeMap = new HashMap<String, String>();
		for (int i = 0; i < barCodeSizeArray.length; i++) {
			barCodeSizeMap.put(barCodeSizeArray[i].split("@")[0], barCodeSizeArray[i].split("@")[1]);
		}

		return barCodeSizeMap;
	}

	/**
	 * 转货单横版打印
	 *
	 * @param transferBean             转货单
	 * @param transferDtls             转货单明细
	 * @param pageNums                 全部页
	 * @param presentPageNum           当前页（从0开始）
	 * @param presentbill              当前转货单
	 * @param billNums                 转货单总数
	 * @param horizontalPrintBeanList  多页转货单
	 * @param transferSizeDataBeanList 尺码
	 * @return 是否打印成功
	 */
	private boolean transferHzDocumentPrint(TransferBean transferBean, List<TransferDetailDtl> transferDtls, int pageNums, int presentPageNum, int presentbill, int billNums,List<TransferHorizontalPrintBean> horizontalPrintBeanList,List<TransferSizeDataBean> transferSizeDataBeanList
	) {
		// Builds each size kind's distinct size list for the header columns.
		Map<String,List<String>> sizeMap = new HashMap<String, List<String>>();
		for(TransferSizeDataBean dataBean : transferSizeDataBeanList){
			// typecolmax must be known before print1 draws the size columns.
			if(typecolmax<parseList(dataBean.getSizeNoAll()).size()){
				typecolmax = parseList(dataBean.getSizeNoAll()).size();
			}
			sizeMap.put(dataBean.getSizeKind(),parseList(dataBean.getSizeNoAll()));
		}
		// typesend ends equal to the number of size kinds.
		typesend=0;
		for(TransferSizeDataBean transferSizeDataBean : transferSizeDataBeanList){
		typesend++;
		}
		intemp=0;
		double textstartX ;
		// print1 opens the page, draws frame, header and footer and sets thirdpos, forthpos,
		// fivepos and typestart, so it must run before anything below.
		print1(transferBean);
		mSmartPrint.PrintText(0, dark, 0.1, 7, 1, 1, "共" + pageNums + "页"+ "  当前第" + (presentPageNum + 1) + "页");
		//画尺码（横版）
		double typeX = 3.32 -yPoschange;
		// One header band per size kind, 0.19 inch apart; HashMap iteration order decides which
		// kind comes first.
		for (String key : sizeMap.keySet()) {
			int temp=0;
			mSmartPrint.PrintText(0, dark, typeX, typestart - 0.4 + 0.1, 1, 1, key);
			for(int i=0;i<sizeMap.get(key).size();i++){
				temp++;
				mSmartPrint.PrintText(0, dark, typeX, typestart - 0.4 + 0.1+0.4*temp, 1, 1, sizeMap.get(key).get(i));
				// Each size's Y is saved in preferences under the kind followed by the size, e.g.
				// kind 'A' and size '38' give key 'A38'; the item rows read their cells back with
				// the same key.
				PreferenceUtils.setPrefString(context, key+sizeMap.get(key).get(i),""+(typestart - 0.4 + 0.1+0.4*temp));
			}
			typeX-=0.19;

		}

		// X of the first item row. E.g. 2 size kinds: 3.49 - 0.38 + 0.02 - 0.28 = 2.85, so rows
		// print at 2.66, 2.47 and so on.
		textstartX = 3.49 - 0.19*(typesend)+0.02-yPoschange;
		if(pageNums-1==presentPageNum){

			// Rows per page are 14 minus the number of size kinds; the last page runs to the end
			// of the list.
			for (int k = (14-typesend)*presentPageNum; k < horizontalPrintBeanList.size(); k++) {
				try {
					mSmartPrint.PrintText(0, dark, textstartX-0.19, 0.35, 1, 1,horizontalPrintBeanList.get(k).getItemCode());
					// Item name centred in its column, with width estimated at 1.5 mm (0.059 inch)
					// per GB2312 byte.
					mSmartPrint.PrintText(0, dark, textstartX-0.19, (thirdpos- 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(k).getItemName().getBytes("GB2312").length) / 2+1.55, 1, 1,horizontalPrintBeanList.get(k).getItemName());
					mSmartPrint.PrintText(0, dark, textstartX-0.19, thirdpos+0.1, 1, 1,horizontalPrintBeanList.get(k).getBrandName());
					// Box number only when present and not 'null'.
					if(!TextUtils.isEmpty(horizontalPrintBeanList.get(k).getBoxNo())&&horizontalPrintBeanList.get(k).getBoxNo().equals("null")==false) {
						mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, 1, 1,horizontalPrintBeanList.get(k).getBoxNo());
					}
					mSmartPrint.PrintText(0, dark, textstartX-0.19, fivepos+0.1, 1, 1,horizontalPrintBeanList.get(k).getSizeKind());
					Map<String, String> map = parseSizeList(horizontalPrintBeanList.get(k).getSizeData());
					double sizeTypePrinthengY = typestart+0.1;
					for (String key : map.keySet()) {
						// Each quantity goes at the Y stored for this row's kind and size.
						mSmartPrint.PrintText(0, dark, textstartX-0.19,  Double.valueOf(PreferenceUtils.getPrefString(context,horizontalPrintBeanList.get(k).getSizeKind()+key,"")), 1, 1,""+map.get(key));
					}
					map.clear();
					// Row total in the fixed right-hand column.
					mSmartPrint.PrintText(0, dark, textstartX-0.19, 9.65, 1, 1, "" + horizontalPrintBeanList.get(k).getSendOutQtyNums());
					textstartX-=0.19;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}else{

			// Earlier pages hold exactly 14 - kinds rows.
			for (int k = (14-typesend)*presentPageNum; k < (14-typesend)*(presentPageNum+1); k++) {
				try {
					mSmartPrint.PrintText(0, dark, textstartX-0.19, 0.35, 1, 1,horizontalPrintBeanList.get(k).getItemCode());
					mSmartPrint.PrintText(0, dark, textstartX-0.19, (thirdpos- 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(k).getItemName().getBytes("GB2312").length) / 2+1.55, 1, 1,horizontalPrintBeanList.get(k).getItemName());
					mSmartPrint.PrintText(0, dark, textstartX-0.19, thirdpos+0.1, 1, 1,horizontalPrintBeanList.get(k).getBrandName());
					if(!TextUtils.isEmpty(horizontalPrintBeanList.get(k).getBoxNo())&&horizontalPrintBeanList.get(k).getBoxNo().equals("null")==false) {
						mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, 1, 1,horizontalPrintBeanList.get(k).getBoxNo());
					}
					mSmartPrint.PrintText(0, dark, textstartX-0.19, fivepos+0.1, 1, 1,horizontalPrintBeanList.get(k).getSizeKind());
					Map<String, String> map = parseSizeList(horizontalPrintBeanList.get(k).getSizeData());
					for (String key : map.keySet()) {
						mSmartPrint.PrintText(0, dark, textstartX-0.19,  Double.valueOf(PreferenceUtils.getPrefString(context,horizontalPrintBeanList.get(k).getSizeKind()+key,"")), 1, 1,""+map.get(key));
					}
					map.clear();
					mSmartPrint.PrintText(0, dark, textstartX-0.19, 9.65, 1, 1, "" + horizontalPrintBeanList.get(k).getSendOutQtyNums());
					textstartX-=0.19;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		// Grand total after the last row of the last page.
		if(presentPageNum==pageNums-1){
			mSmartPrint.PrintText(0, dark, textstartX-0.19, 0.65, 1, 1, "总合计：" + transferBean.getSendOutQtys());
			}

		sizeMap.clear();
		mSmartPrint.DSZPLSetCutter((byte)1, true);
		Boolean isSuccess = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
		// Only the last page of the last bill closes the link.
		if(billNums-1==presentbill&&presentPageNum==pageNums-1){
			if(mSmartPrint.DSWifiState()){
				mSmartPrint.DSCloseWifi();
			}
		}
		return isSuccess;
	}

	/**
	 * Opens a 260 mm page, draws the horizontal bill frame, title, header and footer texts, and
	 * computes the column borders the rows use.
	 */
	private void print1(TransferBean transferBean) {
		// 10.236 inches is 260 mm.
		mSmartPrint.SetPageLength(10.236220472440946);
		mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(1);

		double lineLen = 9.9;
		// Rules 0.19 inch apart; the outer one and the one at 15 - kinds are thicker, the latter
		// separating the size header bands from the item rows.
		for(int i=1;i<16;i++){
			if (i == 15||i==15-typesend){
				mSmartPrint.Print_VLine(0, 0.64+i*0.19-yPoschange, 0.15, lineLen, 0.02);
			}else{
				mSmartPrint.Print_VLine(0, 0.64+i*0.19-yPoschange, 0.15, lineLen, 0.01);
			}

		}
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, 0.15,2.67, 0.01);
		// The inner column rules stop 0.19 inch short per extra size kind, leaving the size header
		// bands undivided.
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, 1.45,2.67-0.19*(typesend-1), 0.01);
		thirdpos = 0;
		// Column borders work back from 8.35: e.g. 8 sizes give thirdpos 4.05, forthpos 4.75,
		// fivepos 5.85 and typestart 6.25, and 8 size columns of 0.4 end at 9.45, before the rule
		// at 9.55.
		thirdpos = 8.35-(typecolmax+1)*0.4-0.7;
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, thirdpos,2.67-0.19*(typesend-1), 0.01);
		forthpos = thirdpos+0.7;
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, forthpos,2.67-0.19*(typesend-1), 0.01);
		fivepos = forthpos+1.1;
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, fivepos,2.67, 0.01);
		typestart =fivepos+0.4;
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, typestart,2.67, 0.01);
		// One rule per size column after the first.
		for(int i=0;i<typecolmax-1;i++){
			mSmartPrint.Print_HLine(0, 0.83-yPoschange, typestart+(i+1)*0.4,2.67, 0.01);
		}
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, 9.55,2.67, 0.02);
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, 10.05,2.67, 0.01);

		double textstartX = 3.49 - 0.19*(typesend)+0.02-yPoschange;
		mSmartPrint.PrintText(0, dark, textstartX, 0.65, 1, 1, "商品编码");
		mSmartPrint.PrintText(0, dark, textstartX, (thirdpos- 1.45 - 0.00393700787401575*120) / 2+2.15, 1, 1, "商品名称");
		mSmartPrint.PrintText(0, dark, textstartX, thirdpos+0.2, 1, 1, "品牌");
		mSmartPrint.PrintText(0, dark, textstartX, forthpos+0.45, 1, 1, "箱号");

		mSmartPrint.PrintText(0, dark, textstartX,9.7, 1, 1, "合计");

		mSmartPrint.PrintText(0, dark, 3.99-yPoschange, 3.4, 2, 2, "转货单" + "[" + transferBean.getBillNo() + "]");//单号
		if(transferBean.getBillType()==1317) {
			mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 2.8, 1, 1, "收货方：" + transferBean.getShopNo() + transferBean.getShopName());//门店

		}else if(transferBean.getBillType()==1319){
			mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 2.8, 1, 1, "收货方：" + transferBean.getStoreNo() + " "+transferBean.getStoreName());//仓库
		}
		mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 0.2, 1, 1, "发货方：" + transferBean.getShopNoFrom() + transferBean.getShopNameFrom());//发货方
		// Barcode of the bill beside the title.
		mSmartPrint.PrintCode128(0, dark, 3.93-yPoschange, 0.2, 0.4, 10, 10, false, true, transferBean.getBillNo());
		mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 5.2, 1, 1, "发货日期：" + DateUtil.toDatebyDay(transferBean.getSendOutDate()));
		mSmartPrint.PrintText(0, dark, 3.59-yPoschange, 5.2, 1, 1, "收货日期：");
		if(!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null")&&!TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
			mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 8.4, 1, 1, "发方订货单位：" + transferBean.getOrderUnitNameFrom());//发方订货单位
		}else{
			mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 8.4, 1, 1, "发方订货单位:");//发方订货单位

		}
		if(!String.valueOf(transferBean.getOrderUnitName()).equals("null")&&!TextUtils.isEmpty(transferBean.getOrderUnitName())) {

			mSmartPrint.PrintText(0, dark, 3.59-yPoschange, 8.4, 1, 1, "收方订货单位：" + transferBean.getOrderUnitName());//收方订货单位
		}else{
			mSmartPrint.PrintText(0, dark, 3.59-yPoschange, 8.4, 1, 1, "收方订货单位：");//收方订货单位

		}
		Bitmap bitmap = generateBitmap(transferBean.getBillNo(), 200, 200);
		if (bitmap != null) {
			mSmartPrint.DSZPLDrawGraphics(3.45-yPoschange, 7, bitmap);
		}
		String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
		MobilePosUser user = null;
		try {
			// Confirmer is the first MobilePosUser of the current shop, as in the vertical layout.
			user = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String receipt_name = null;
		if (user != null && !TextUtils.isEmpty(user.getUserName())) {
			receipt_name = user.getUserName();
		}
		mSmartPrint.PrintText(0, dark, 0.4, 0.2, 1, 1, "制单人：" + transferBean.getCreateUser());
		mSmartPrint.PrintText(0, dark, 0.25, 0.2, 1, 1,  "制单时间：" + DateUtil.date(transferBean.getCreateTime()));
		mSmartPrint.PrintText(0, dark, 0.1, 0.2, 1, 1, "打印人：" + assistantName);

		if (!TextUtils.isEmpty(receipt_name)) {
			mSmartPrint.PrintText(0, dark, 0.4, 3.07, 1, 1,  "发货确认人：" + receipt_name);
		} else {
			mSmartPrint.PrintText(0, dark, 0.4, 3.07, 1, 1,  "发货确认人：");
		}
		if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
			mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1,  "发货确认时间：" + transferBean.getSendOutConfirmDate());
		} else {
			mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1,  "发货确认时间：");
		}

		mSmartPrint.PrintText(0, dark, 0.1, 3.07, 1, 1, "打印时间：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

		mSmartPrint.PrintText(0, dark, 0.4, 5.63,1, 1,  "收货人：");
		mSmartPrint.PrintText(0, dark, 0.25, 5.63, 1, 1,  "收货时间：");
		if(!String.valueOf(transferBean.getTransportCompany()).equals("null")) {
			mSmartPrint.PrintText(0, dark, 0.1, 5.63, 1, 1, "货运公司：" + transferBean.getTransportCompany());
		}else{
			mSmartPrint.PrintText(0, dark, 0.1, 5.63, 1, 1, "货运公司 ："  );
		}

		if(!String.valueOf(transferBean.getStatusName()).equals("null")&&!TextUtils.isEmpty(transferBean.getStatusName())) {
			mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态："+transferBean.getStatusName());
		}else{
			mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态：已发未收");
		}

		if(!String.valueOf(transferBean.getSendOutRemark()).equals("null")&&!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			if(transferBean.getSendOutRemark().length()>16) {
				mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：" + transferBean.getSendOutRemark().substring(0,16)+"...");
			}else{
				mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：" + transferBean.getSendOutRemark());
			}
		}else{
			mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注："  );
		}

	}

	/**
	 * 打印测试页
	 */
	private boolean PrintDocTest() {
		// 5-inch test page on the current link; prints the printer address from xmlIP and the
		// device address captured at construction.
		boolean ret;
		// 设置纸张长度
		mSmartPrint.SetPageLength(5);
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		mSmartPrint.PrintText(0, 30, mm2inch(20), mm2inch(15), 2, 2, "云海RS1-打印测试页");
		mSmartPrint.PrintText(0, 30, mm2inch(40), mm2inch(25), 2, 2, "移动POS");
		mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(35), 1, 1, "恭喜！");
		mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(40), 1, 1, "如果你可以读取这段信息，说明打印机与PDA连接正常");
		mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(45), 1, 1, "打印时间：" + DateUtil.date(new Date().getTime()));
		if (PreferenceUtils.getPrefInt(context, "printAModel", 0) == 0) {
			mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(50), 1, 1, "打印机型号：博思得IQ1202");
		} else {
			mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(50), 1, 1, "打印机型号：博思得IQ1202");
		}
		// xmlIP is the field set by DocTestPrint.
		mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(55), 1, 1, "打印机IP地址：" + xmlIP);
		if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))){
				mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(60), 1, 1, "PDA IP地址：" + intToIp(wifiInfo.getIpAddress()));
		}
		// Result of the end call, returned after the link is closed.
		ret = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
		//关闭连接
		if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
			mSmartPrint.DSCloseWifi();
		}
		return ret;
	}

	/**
	 * 打印标签测试页
	 */
	private boolean PrintTagTest() {
		// 3-inch label-sized version of the test page.
		boolean ret;
		// 设置纸张长度
		mSmartPrint.SetPageLength(3);
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		mSmartPrint.PrintText(0, 30, mm2inch(30), mm2inch(3), 1, 1, "云海RS1-打印测试页");
		mSmartPrint.PrintText(0, 30, mm2inch(35), mm2inch(7), 1, 1, "移动POS");
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(11), 1, 1, "恭喜！");
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(15), 1, 1, "打印机与PDA连接正常");
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(19), 1, 1, "打印时间：" + DateUtil.date(new Date().getTime()));
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(24), 1, 1, "打印机型号：博思得IQ1202");
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(28), 1, 1, "打印机IP地址：" + xmlIP);
		if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(32), 1, 1, "PDA IP地址：" + intToIp(wifiInfo.getIpAddress()));
		}
		ret = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
		//关闭连接
		if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
			mSmartPrint.DSCloseWifi();
		}
		return ret;
	}


	// 将获取的int转为ip地址
	private String intToIp(int i) {
		// Address ints from WifiInfo hold the first octet in the low byte, so bytes are read from
		// low to high, e.g. 0x0100A8C0 gives 192.168.0.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * 45 mm TMS label: a QR code of the routing string, brand, confirm date, transfer kind, box
	 * and quantity counts, location from TmsMap, sender, receiver, bill barcode and remark. The
	 * box count and brand printed are the ones ToQRCodeString has just written onto the bean.
	 */
	private boolean printTMSSample(TransferBean transferBean, int persent, int nums) {
		boolean ret;
		mSmartPrint.SetPageLength(mm2inch(45));
		// This local xpos of 5 mm hides the field of the same name.
		int xpos = 5;
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);

		mSmartPrint.Print_HLine(0, mm2inch(16 + 5), mm2inch(xpos), mm2inch(60 + 6), mm2inch(0.3)); // 横向画线
		mSmartPrint.Print_HLine(0, mm2inch(16 + 5), mm2inch(44), mm2inch(60 + 6), mm2inch(0.3)); // 横向画线
		mSmartPrint.Print_VLine(0, mm2inch(16 + 5), mm2inch(xpos), mm2inch(33 + 6), mm2inch(0.3)); // 纵向画线
		mSmartPrint.Print_VLine(0, mm2inch(70 + 16.5), mm2inch(xpos), mm2inch(33 + 6), mm2inch(0.3)); // 纵向画线

		// 打印二维码
		String QRCodeStr = ToQRCodeString(transferBean);
		// A bill whose QR data cannot be built gets only the frame drawn above, and the page is
		// still closed.
		if (QRCodeStr == null) {
			// The end call is still sent, and the last index still closes the link, before false
			// is returned.
			mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
			if (nums - 1 == persent && mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
			return false;
		}

		// 二维码
		Bitmap bitmap = generateBitmap(QRCodeStr, 200, 200);
		if (bitmap != null) {
			mSmartPrint.DSZPLDrawGraphics(mm2inch(19), mm2inch(3), bitmap);
		}
		// 品牌编码
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(3 + 3), null, false, 42, "" + transferBean.getBrandNo().substring(0, 2));// 品牌编码

		// 配货单日期
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(73.0), mm2inch(3 + 3), mm2inch(1), null, false, 24, transferBean.getSendOutConfirmDate());
		// 调拨类型
		if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
			// 店转
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(54.0), mm2inch(3 + 3 + 3), mm2inch(1), null, true, 32, "店转");
			// Types 1317 and 1320 print a shop receiver under the shop-transfer heading; every
			// other type prints the store receiver under the return heading.
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(28), null, false, 21, "收：" + transferBean.getShopNo() + "-" + transferBean.getShopName());
		} else {
			// 店退
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(58), mm2inch(3 + 3 + 3), mm2inch(1), null, true, 32, "店退");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(28), null, false, 21, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());
		}

		// An empty type name prints nothing.
		String transferTypeName = getTransferTypeNameByType(transferBean.getTransferType());
		if (!TextUtils.isEmpty(transferTypeName)){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(3 + 3 + 3), null, false, 20, transferTypeName);
		}
		
		String orderUnitNoFrom = "";
		// Reference text: recall bill and order unit joined by '_', e.g. 'R1' and 'U2' give
		// 'R1_U2'; otherwise whichever of the two is present.
		if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())
				&& !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())){
			orderUnitNoFrom = transferBean.getRecallTargetBillNo()+"_"+transferBean.getOrderUnitNoFrom();
		}
		else if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())){
			orderUnitNoFrom = transferBean.getRecallTargetBillNo();
		}
		else if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())){
			orderUnitNoFrom = transferBean.getOrderUnitNoFrom();
		}
		// Box count is printed as n/n.
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(4 + 4 + 4), null, false, 21, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());
		if (!FileUtil.isEmpty(orderUnitNoFrom)){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(64.0), mm2inch(4 + 4 + 4), null, false, 21, orderUnitNoFrom);
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(5 + 5 + 5), null, false, 21, "数量：" + transferBean.getSendOutQtys());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(64.0), mm2inch(5 + 5 + 5), null, false, 21, transferBean.getLogisticsModeName());// 物流名称
		// 定位区
		TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
		// A bill without location data still prints both labels, empty.
		if (tmsLocation != null){//判断点位信息是否存在
			mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(18), null, false, 21, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName())?"":tmsLocation.getLocateAreaName()));
			mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(21), null, false, 21, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName())?"":tmsLocation.getUnloadPointName()));
		}
		else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(18), null, false, 21, "定位区：");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(21), null, false, 21, "卸货点：");
		}
		// 发地
		mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(25), null, false, 21, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());
		// 单号
		mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(34), null, false, 21, "单号：");
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(32), mm2inch(33), 0.2, 15, null, true, transferBean.getBillNo());
		// 备注
		if (!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(41), null, false, 21, "备注：" + transferBean.getSendOutRemark());
		}
		else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(41), null, false, 21, "备注：");
		}
		mSmartPrint.DSZPLSetCutter(1, true);
		ret = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
		// 最后一联时
		if (nums - 1 == persent) {
			// After the last label the map is dropped, so a later TMS job needs a new map from its
			// entry point.
			TmsMap=null;
			//关闭连接
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return ret;
	}

	/**
	 * 条形码打印
	 */
	private boolean barcodeTMSPrint(TransferBean transferBean, int persent, int nums) {
		// 60 mm variant of printTMSSample with larger fields and the same data.
		boolean ret;
		mSmartPrint.SetPageLength(mm2inch(60));
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		mSmartPrint.Print_HLine(0, mm2inch(14 + 3), mm2inch(2), mm2inch(50 + 21 + 2), mm2inch(0.3)); // 横向画线
		mSmartPrint.Print_HLine(0, mm2inch(14 + 3), mm2inch(2 + 53), mm2inch(50 + 21 + 2), mm2inch(0.3)); // 横向画线
		mSmartPrint.Print_VLine(0, mm2inch(14 + 3), mm2inch(2), mm2inch(45 + 6 + 2), mm2inch(0.3)); // 纵向画线
		mSmartPrint.Print_VLine(0, mm2inch(82 + 7 + 0.5), mm2inch(2), mm2inch(45 + 6 + 2), mm2inch(0.3)); // 纵向画线

		// 打印二维码
		String QRCodeStr = ToQRCodeString(transferBean);
		// Same failure handling as the compact label: end call, link closed on the last index,
		// false returned.
		if (QRCodeStr == null) {
			mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
			if (nums - 1 == persent && mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
			return false;
		}

		// 二维码
		Bitmap bitmap = generateBitmap(QRCodeStr, 200, 200);
		if (bitmap != null) {
			mSmartPrint.DSZPLDrawGraphics(mm2inch(15.0), mm2inch(0), bitmap);
		}

		// 品牌编码
		mSmartPrint.DSZPLPrintTextLine(mm2inch(40.0), mm2inch(3 + 2), null, false, 42, "" + transferBean.getBrandNo().substring(0, 2));
		// 配货单日期
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(70.0), mm2inch(1 + 2), mm2inch(1), null, false, 35, transferBean.getSendOutConfirmDate());
		// 调拨类型
		if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
			// 店转
			mSmartPrint.DSZPLPrintTextLine(mm2inch(49.0), mm2inch(5 + 2), null, false, 30, "店转");
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(29), 1, 1, "收：" + transferBean.getShopNo() + "-" + transferBean.getShopName());
		} else {
			// 店退
			mSmartPrint.DSZPLPrintTextLine(mm2inch(49.0), mm2inch(5 + 2), null, false, 30, "店退");
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(29), 1, 1, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());
		}

		String transferTypeName = getTransferTypeNameByType(transferBean.getTransferType());
		if (!TextUtils.isEmpty(transferTypeName)){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(61.0), mm2inch(5 + 2), null, false, 28, transferTypeName);
		}
		
		String orderUnitNoFrom = "";
		if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())
				&& !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())){
			orderUnitNoFrom = transferBean.getRecallTargetBillNo()+"_"+transferBean.getOrderUnitNoFrom();
		}
		else if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())){
			orderUnitNoFrom = transferBean.getRecallTargetBillNo();
		}
		else if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())){
			orderUnitNoFrom = transferBean.getOrderUnitNoFrom();
		}
		mSmartPrint.PrintText(0, 30, mm2inch(40.0), mm2inch(13.0), 1, 1, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());
		if (!FileUtil.isEmpty(orderUnitNoFrom)){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(64.0), mm2inch(13.0), null, false, 20, orderUnitNoFrom);
		}
		mSmartPrint.PrintText(0, 30, mm2inch(40.0), mm2inch(17.0), 1, 1, "数量：" + transferBean.getSendOutQtys());
		mSmartPrint.PrintText(0, 30, mm2inch(64.0), mm2inch(17.0), 1, 1, transferBean.getLogisticsModeName());// 物流名称
		// 定位区
		TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
		if (tmsLocation != null){//判断点位信息是否存在
		mSmartPrint.PrintText(0, 30, mm2inch(40.0), mm2inch(21.0), 1, 1, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName())?"":tmsLocation.getLocateAreaName()));
		mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(33.0), 1, 1, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName())?"":tmsLocation.getUnloadPointName()));
		}
		else {
			mSmartPrint.PrintText(0, 30, mm2inch(40.0), mm2inch(21.0), 1, 1, "定位区：");
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(33.0), 1, 1, "卸货点：");
		}
		// 发地
		mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(25.0), 1, 1, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());
		// 单号
		mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(42.0), 1, 1, "单号：");
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(28.0), mm2inch(39.0), 0.3, 25, null, true, transferBean.getBillNo());
		// 备注
		if (!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(49.0), 1, 1, "备注：" + transferBean.getSendOutRemark());
		}
		else{
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(49.0), 1, 1, "备注：");
		}
		mSmartPrint.DSZPLSetCutter(1, true);
		ret = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
		// 最后一联时
		if (nums - 1 == persent) {
			// The map is dropped here too after the last label.
			TmsMap=null;
			//关闭连接
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return ret;
	}

	/**
	 * Builds the comma-separated QR text: bill number, sending shop, receiver, type, first two
	 * characters of the brand of the first detail row, box count and total quantity, e.g.
	 * 'B1,S1,S2,1317,AB,3,12'.
	 */
	private String ToQRCodeString(TransferBean transferBean) {
		StringBuilder paramBuilder = new StringBuilder();

		try {
			paramBuilder.append(transferBean.getBillNo() + ",");
			paramBuilder.append(transferBean.getShopNoFrom() + ",");
			// Shop receivers (types 1317 and 1320) carry their own bill type; store receivers get
			// the fixed type 1308.
			if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
				paramBuilder.append(transferBean.getShopNo() + ",");
				paramBuilder.append(transferBean.getBillType() + ",");
			} else {
				paramBuilder.append(transferBean.getStoreNo() + ",");
				paramBuilder.append("1308,");
			}
			TransferDetailDtl one = (TransferDetailDtl) transferDetailDtlDao.queryBuilder().where().eq("billNo", transferBean.getBillNo()).queryForFirst();
			// The first detail row supplies the brand; a bill without detail rows throws here and
			// the method returns null.
			paramBuilder.append(one.getBrandNo().substring(0, 2) + ",");
			// Grouping by boxNo yields one row per box, so the list size is the box count.
			List<TransferDetailDtl> detailDtls = transferDetailDtlDao.queryBuilder().groupBy("boxNo").where().eq("billNo", transferBean.getBillNo()).query();
			int boxNums = detailDtls.size();
			// Side effect: the bean keeps the box count and full brand number that the label then
			// prints.
			transferBean.setBoxNums(boxNums);
			transferBean.setBranNo(one.getBrandNo());
			paramBuilder.append(boxNums + ",");
			paramBuilder.append(transferBean.getSendOutQtys()+"");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, which the callers treat as frame only and failure.
			return null;
		}
		return paramBuilder.toString();
	}

	/**
	 * 打印商品标签 /PTK
	 */
	private boolean printGoodTag(GoodTagBean goodTagBean, int persent, int nums) {
		// x is the 2 mm left margin; y = 30 fills the second PrintText argument, the slot other
		// routines fill with dark.
		int x=2;int y=30;
		// Two copies per tag, each on its own 35 mm page and numbered 1 and 2.
		for (int i = 0; i < 2; i++) {//打印两联
			mSmartPrint.SetPageLength(mm2inch(35));
			mSmartPrint.PrintText(2, y, 0, 0, 1,
					1, "");
			mSmartPrint.DSSetDirection(0);
			mSmartPrint.DSPrintCode128Dispersion(0, y, mm2inch(x), mm2inch(3), 0.2, 5,
					null, true, goodTagBean.getBarcode());
			//第一行
			mSmartPrint.PrintText(0, y, mm2inch(x+35), mm2inch(8), 1, 1,
					"\u9500\u552e\u65e5\u671f\uff1a"+ goodTagBean.getOutDate());
			//第二行
			mSmartPrint.PrintText(0, y, mm2inch(x), mm2inch(12), 1, 1,
					"\u5546\u54c1\u7f16\u7801\uff1a"+ goodTagBean.getItemCode());
			mSmartPrint.PrintText(0, y, mm2inch(x+47), mm2inch(12), 1, 1,
					"\u5c3a\u7801\uff1a"+ goodTagBean.getSizeNo());
			//第三行
			mSmartPrint.PrintText(0, y, mm2inch(x), mm2inch(16), 1, 1,
					"\u5546\u54c1\u540d\u79f0\uff1a"+ goodTagBean.getItemName());
			//第四行
			mSmartPrint.PrintText(0, y, mm2inch(x), mm2inch(20), 1, 1,
					"\u724c\u4ef7\uff1a"+ goodTagBean.getTagPrice());
			mSmartPrint.PrintText(0, y, mm2inch(x+47), mm2inch(20), 1, 1,
					"\u73b0\u4ef7\uff1a"+ goodTagBean.getSalePrice());
			//第五行
			mSmartPrint.PrintText(0, y, mm2inch(x), mm2inch(24), 1, 1,
					"\u8425\u4e1a\u5458\uff1a"+ "");

			mSmartPrint.PrintText(0, y, mm2inch(x + 67), mm2inch(11), 1, 1,
					"\u7b2c");
			mSmartPrint.PrintText(0, y, mm2inch(x+ 67.5), mm2inch(15), 1, 1,
					(i+1)+"");
			mSmartPrint.PrintText(0, y, mm2inch(x+67), mm2inch(19), 1, 1,
					"\u8054");
			// The first copy is sent inside the loop; the second is sent by the call after the
			// loop, whose result is returned.
			if(i == 0)
			{
				mSmartPrint.PrintText(3, y, 0, 0, 1,
						1, "");
			}
		}
		
		Boolean isSuccess = mSmartPrint.PrintText(3, y, 0, 0,
				1, 1, "");
		if (nums - 1 == persent) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}

		return isSuccess;
	}

	/**
	 * 半熊兔标签打印
	 */
	private boolean printGoodTag2(GoodTagBean goodTagBean, int persent, int nums) {
		// 45 mm single-copy tag with a cutter, laid out 23 mm in.
		mSmartPrint.SetPageLength(mm2inch(45));
		mSmartPrint.PrintText(2, 30, 0, 0, 1,
				1, "");

		mSmartPrint.DSSetDirection(0);
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(23), mm2inch(1), 0.2, 22,
				null, true, goodTagBean.getBarcode());
		//第一行
		mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(10), 1, 1,
				"\u5546\u54c1\u7f16\u7801\uff1a"+ goodTagBean.getItemCode());
		mSmartPrint.PrintText(0, 30, mm2inch(23+43), mm2inch(10), 1, 1,
				"\u5c3a\u7801\uff1a"+ goodTagBean.getSizeNo());
		//第二行
		mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(14), 1, 1,
				"\u5546\u54c1\u540d\u79f0\uff1a"+ goodTagBean.getItemName());
		//第三行
		mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(18), 1, 1,
				"\u724c\u4ef7\uff1a"+ goodTagBean.getTagPrice());
		mSmartPrint.PrintText(0, 30, mm2inch(23+43), mm2inch(18), 1, 1,
				"\u73b0\u4ef7\uff1a"+ goodTagBean.getSalePrice());
		//第四行
		mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(22), 1, 1,
				"\u8425\u4e1a\u5458\uff1a"+ "");

		//开启切刀
		mSmartPrint.DSZPLSetCutter(1, true);

		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0,
				1, 1, "");
		if (nums - 1 == persent) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return isSuccess;
	}


	/**
	 * 生成二维码位图
	 *
	 * @param content
	 *            :二维码图片内容
	 * @param width
	 *            ：图片的宽
	 * @param height
	 *            ：图片的高
	 */
	public static Bitmap generateBitmap(String content, int width, int height) {
		// Encodes content as a width by height QR code in UTF-8 and turns it into an RGB_565
		// bitmap; returns null when encoding fails.
		QRCodeWriter qrCodeWriter = new QRCodeWriter();
		Map<EncodeHintType, String> hst = new HashMap<>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		Bitmap bitmap = null;
		try {
			BitMatrix encode = qrCodeWriter.encode(content,
					BarcodeFormat.QR_CODE, width, height, hst);
			// Row-major pixels: index = row * width + column.
			int[] pixels = new int[width * height];
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					// Dark modules become 0x00000000, which RGB_565 shows as black since it has no
					// alpha; the rest are white.
					if (encode.get(j, i)) {
						pixels[i * width + j] = 0x00000000;
					} else {
						pixels[i * width + j] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(pixels, 0, width, width, height,
					Bitmap.Config.RGB_565);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 箱外标标签打印 /PTK
	 */
	private boolean barcodeBoxPrint(TransferBean transferBean, int persent,
			int nums) {
		// BoxMap must hold an entry for this bill; each String[] gives one label, with the box
		// barcode content at index 0 and the text after the counter at index 1.
		List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
		mSmartPrint.SetPageLength(mm2inch(60));
		int k = 0;
		int x = 1;
		int y = 3;
		// One page per box, each opened by the start call at the top of the loop.
		for (int i = 0; i < BoxMsg.size(); i++) {
			String str[] = BoxMsg.get(i);
			mSmartPrint.PrintText(2, 30,
					0, 0, 1, 1,
					"");

			mSmartPrint.DSSetDirection(0);
			// 画包裹标签框
			mSmartPrint.Print_HLine(0, mm2inch(y+15), mm2inch(x + 1), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y+15), mm2inch(x + 8), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch((20.5 - y)), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(26 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(31 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(37 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(50 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(55 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 15), mm2inch(x + 1), mm2inch(53), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(89.6 + x), mm2inch(x + 1), mm2inch(53),
					mm2inch(0.3));

			mSmartPrint.Print_VLine(0, mm2inch(y + 25), mm2inch(x + 1), mm2inch(24), mm2inch(0.3));

			mSmartPrint.Print_VLine(0, mm2inch(y + 25), mm2inch(x + 30), mm2inch(6), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 31 + k), mm2inch(x + 49), mm2inch(5.0),
					mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 39 + k), mm2inch(x + 25), mm2inch(5),
					mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 63 + k), mm2inch(x + 1), mm2inch(7), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 61 + k), mm2inch(x + 25), mm2inch(5), mm2inch(0.3));

			mSmartPrint.PrintText(0, 30, mm2inch(x + 28), mm2inch(4), 1, 1,
					"\u5355\u53f7:" + transferBean.getBillNo());
			// Counter reads '[box]/[boxes]/[value]', boxes numbered from 1.
			mSmartPrint.PrintText(0, 30, mm2inch(x + 66), mm2inch(4), 1, 1, "["
					+ (i + 1) + "]" + "/[" + BoxMsg.size() + "]" + "/[" + str[1]
					+ "]");
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(12), mm2inch(10), 1, 1, "\u53d1\u65b9");

			mSmartPrint.DSZPLPrintTextLine(mm2inch(y + 27), mm2inch(12), null, false, 21,
					transferBean.getShopNoFrom() + " "
							+ transferBean.getShopNameFrom());

			// 收货方
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(20), mm2inch(10), 1, 1, "\u6536\u65b9");
			if (transferBean.getBillType() == 1317) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(y + 27), mm2inch(20), null, false, 21,
						transferBean.getShopNo() + " "
								+ transferBean.getShopName());
				// The receiver address comes from the shop or store table by number.
				mSmartPrint.DSZPLPrintTextLine(mm2inch(y + 26), mm2inch(33), null, false, 20,
						DbManager.getInstance(context)
								.getShopAddresss(transferBean.getShopNo()));

			} else if (transferBean.getBillType() == 1319) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(y + 27), mm2inch(20), null, false, 21,
						transferBean.getStoreNo() + " "
								+ transferBean.getStoreName());
				mSmartPrint
						.DSZPLPrintTextLine(mm2inch(y + 26), mm2inch(33), null, false, 20, DbManager
								.getInstance(context).getStoreAddress(
										transferBean.getStoreNo()));

			}
			// 整单数量+重量
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(28), mm2inch(24), 1, 1, "");
			// Whole-bill quantity and a blank weight share one row.
			mSmartPrint.PrintText(0, 30, mm2inch(x + 18), mm2inch(27), 1, 1,
					"\u6574\u5355\u6570\u91cf:" + transferBean.getSendOutQtys());
			mSmartPrint.PrintText(0, 30, mm2inch(x + 42.5), mm2inch(27), 1, 1,
					"\u91cd\u91cf:" );
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();

			calendar.setTimeInMillis(transferBean.getSendOutDate());
			String timeSen = formatter.format(calendar.getTime());
			mSmartPrint.PrintText(0, 30, mm2inch(x + 63.5), mm2inch(27), 1, 1,
					"\u65e5\u671f:" + timeSen);

			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(36.0), mm2inch(73.0), 1, 1, "");
			// 箱号
			if (transferBean.getBillNo().length() > 18) {
				// The length check looks at the bill number, while the barcode drawn below is the
				// box content.
				mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
			}

			// No box barcode is drawn when the content is empty or 'null'.
			if (!TextUtils.isEmpty(str[0]) && !str[0].equals("null")) {
				mSmartPrint.PrintCode128(0, 30, mm2inch(x + 22), mm2inch(38), 0.26, 30,
						30, true, false, str[0]);
			}

			// 地址
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(33), mm2inch(10), 1, 1, "\u5730\u5740");
			// 备注
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(51), mm2inch(16), 1, 1, "\u5907\u6ce8");
			if (transferBean.getSendOutRemark() != null
					&& !String.valueOf(transferBean.getSendOutRemark()).equals(
							"null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(x + 34), mm2inch(51), null, false, 21,
						transferBean.getSendOutRemark() + " ");
			}
			mSmartPrint.PrintBelle(mm2inch(x + 19.5), mm2inch(x + 2), "\u8f6c");

			// Every box but the last is sent here; the last is sent by the call after the loop,
			// whose result is returned.
			if (i < BoxMsg.size() - 1) {
				mSmartPrint.PrintText(3, 30, 0, 0,
						1, 1, "");
			}
			// The cutter is set after each box's drawing.
			mSmartPrint.DSZPLSetCutter(1, true);
		}
		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0,
				1, 1, "");
		if (nums - 1 == persent) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}

		return isSuccess;
	}

	/**
	 * 箱外标标签打印（小样式）
	 */
	private boolean printBoxSample(TransferBean transferBean, int persent,
								   int nums) {

		// Smaller box label, a 66 mm frame from 20 mm, with the content of barcodeBoxPrint; k = 2
		// shifts several items by 2 mm.
		mSmartPrint.SetPageLength(mm2inch(60));
		int k = 2;
		// The bill's box list is looked up again for each box.
		for (int i = 0; i < BoxMap.get(transferBean.getBillNo()).size(); i++) {
			List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
			String str[] = BoxMsg.get(i);
			mSmartPrint.PrintText(2, 30, 0, 0, 1,
					1, "");

			mSmartPrint.DSSetDirection(0);
			// 画包裹标签框
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(3), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(10), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(15), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(20), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(25), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(30), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(39), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(44), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(20), mm2inch(3), mm2inch(41), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(20 + 66), mm2inch(3), mm2inch(41), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(7 + 20), mm2inch(3), mm2inch(17), mm2inch(0.3));

			mSmartPrint.Print_VLine(0, mm2inch(7 + 20), mm2inch(25), mm2inch(5), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(7 + 20), mm2inch(19 + 20), mm2inch(5), mm2inch(0.3));

			mSmartPrint.Print_VLine(0, mm2inch(39 + k), mm2inch(20), mm2inch(5), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(66 + k), mm2inch(3), mm2inch(7), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(59 + k), mm2inch(20), mm2inch(5), mm2inch(0.3));

			mSmartPrint.PrintText(0, 30, mm2inch(28), mm2inch(6.5 - k), 1, 1, "\u5355\u53f7:"
					+ transferBean.getBillNo());
			// [1]/[n]/[箱号]
			mSmartPrint.DSZPLPrintTextLine(mm2inch(67 + k), mm2inch(5), null, false, 21, "["
							+ (i + 1) + "]" + "/[" + BoxMsg.size() + "]"
							+ "/[" + str[1] + "]");
			// 发货方
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(11), mm2inch(7), 1, 1, "\u53d1\u65b9");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 24), mm2inch(11), null, false, 18,
							transferBean.getShopNoFrom() + " "
									+ transferBean.getShopNameFrom());
			// 收货方
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(18.5 - k), mm2inch(7), 1, 1, "\u6536\u65b9");
			if (transferBean.getBillType() == 1317) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 24), mm2inch(18.5 - k), null, false, 18,
								transferBean.getShopNo() + " "
										+ transferBean.getShopName());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 23), mm2inch(28.5 - k), null, false, 18,
								DbManager.getInstance(context)
										.getShopAddresss(transferBean.getShopNo()));

			} else if (transferBean.getBillType() == 1319) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 24), mm2inch(18.5 - k), null, false, 18,
								(transferBean.getStoreNo() + " " + transferBean
										.getStoreName()));
				mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 23), mm2inch(28.5 - k), null, false, 18,
								DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
			}
			// 整单数量+重量
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1 + 20), mm2inch(21.0), null, false, 22,
					"\u6574\u5355\u6570\u91cf:" + transferBean.getSendOutQtys());
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22 + 20), mm2inch(21.0), null, false, 22, "\u91cd\u91cf:");
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();

			calendar.setTimeInMillis(transferBean.getSendOutDate());
			String timeSen = formatter.format(calendar.getTime());
			mSmartPrint.DSZPLPrintTextLine(mm2inch(42 + 20), mm2inch(21.0), null, false, 22, "\u65e5\u671f:" + timeSen);

			// 箱号
			if (transferBean.getBillNo().length() > 18) {
				mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
			}

			if (!TextUtils.isEmpty(str[0]) && !str[0].equals("null")) {
				mSmartPrint.PrintCode128(0, 30, mm2inch(5 + 20), mm2inch(32.5 - k), 0.2, 10,
						10, true, false, str[0]);
			}

			// 地址
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(26), mm2inch(7), 1, 1, "\u5730\u5740");
			// 备注
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(42.5 - k), mm2inch(7), 1, 1,
					"\u5907\u6ce8");
			if (transferBean.getSendOutRemark() != null
					&& !String.valueOf(transferBean.getSendOutRemark()).equals(
					"null")) {
				mSmartPrint.PrintText(0, 30, mm2inch(20 + 8), mm2inch(42.5 - k), 1, 1,transferBean.getSendOutRemark() + " ");
			}
			mSmartPrint.PrintBelle(mm2inch(20 + 1), mm2inch(2 + k), "\u8f6c");

			if (i < BoxMsg.size() - 1) {
				mSmartPrint.PrintText(3, 30, 0, 0,
						1, 1, "");
			}
			mSmartPrint.DSZPLSetCutter(1, true);
		}
		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0,
				1, 1, "");
		if (nums - 1 == persent) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return isSuccess;
	}
			
	
	/**
	 * Header of the logo receipt layout: opens the page, then draws a logo image or brand text,
	 * barcode, dates, ticket number, type, order number, assistant, shop and column headings.
	 */
	public void NewprintHead(SalePrintDto salePrintDto){
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);
		if(salePrintDto.getOrderNo().length()>=20){
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}
		// A stored logo file is decoded and resized to 415 by 100; when that gives no bitmap, or
		// there is no file, PrintBrandLogo prints text instead.
		if(FileUtil.getBrandLogoFile(context)!=null){
			Bitmap logoBitmap = BitmapFactory.decodeFile(FileUtil.getBrandLogoFile(context));
			Bitmap bitmap =  PrintUtil.resizeImage(logoBitmap, 415, 100);
			if(bitmap!=null){
				mSmartPrint.DSZPLDrawGraphics(mm2inch(1.5),mm2inch(6),bitmap);
			} else {
				// Uses the first row of the orderDtlList field, not a parameter, so the field must
				// hold this receipt's rows.
				PrintBrandLogo(orderDtlList.get(0).getBrandNo());
			}
		} else {
			PrintBrandLogo(orderDtlList.get(0).getBrandNo());
		}
		mSmartPrint.PrintCode128(0, 30, mm2inch(1.5),mm2inch(21), 0.3, 26,28, true, false, salePrintDto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6), fontface, false, fontSize, "系统日： " + salePrintDto.getCreateTime());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10), fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14), fontface, false, fontSize, "交易日： " + salePrintDto.getOutDate());

		// The ticket-number label prints even when the number is empty.
		if(FileUtil.isEmpty(salePrintDto.getMarketTicketNo())){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： ");
		} else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： "+salePrintDto.getMarketTicketNo());
		}
		if(!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr()) && !salePrintDto.getBusinessTypeStr().equals("null")){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： " + salePrintDto.getBusinessTypeStr());
		} else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： ");
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26), fontface, false, fontSize, "    单号： " + salePrintDto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30), fontface, false, fontSize, "营业员： " + salePrintDto.getAssistantName());
		if(!TextUtils.isEmpty(salePrintDto.getShopName()) && !salePrintDto.getShopName().equals("null")){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33), fontface, false, fontSize, salePrintDto.getShopName());
		}
		String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
		if(is_ticket_display_shop_address == 0){
			if(!TextUtils.isEmpty(TEL) && !TEL.equals("null")){
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41), fontface, false, fontSize, "Tel:"+PreferenceUtils.getPrefString(context, "shopTel", ""));
			}
			String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize, address);
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2),mm2inch(48), fontface, false, fontSize, "商品款号/商品编码");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(35),mm2inch(48), fontface, false, fontSize, "规格");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(50),mm2inch(48), fontface, false, fontSize, "牌价");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(63),mm2inch(48), fontface, false, fontSize, "折扣");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(75),mm2inch(48), fontface, false, fontSize, "数量");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(88),mm2inch(48), fontface, false, fontSize, "金额");
		mSmartPrint.Print_HLine(0, mm2inch(1),mm2inch(47),mm2inch(100), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(1),mm2inch(51.5),mm2inch(100), mm2inch(0.3));
	}

	/**
	 * Fallback logo as text in a 415 by 100 box: the configured brand name when the logo flag is 1
	 * and the name is set, otherwise the given brand number.
	 */
	public void PrintBrandLogo(String brandNo){
		if(is_ticket_display_brand_logo == 1 && !FileUtil.isEmpty(ticket_print_brand_name)){
			mSmartPrint.DSZPLPrintTextLines(mm2inch(1.5), mm2inch(6), fontface, false, 50, ticket_print_brand_name,415,100);
		} else {
			mSmartPrint.DSZPLPrintTextLines(mm2inch(1.5), mm2inch(6), fontface, false, 50,brandNo+"",415,100);
		}
	}

	/**
	 * Logo receipt for the fixed organisation type: two-line rows 8.02 mm apart from 53 mm, pages
	 * of up to 302 mm, and a tail with payments, VIP data, remark and QR codes. isEnd == 1 closes
	 * the link.
	 */
	public boolean NewPrintSaleList(SalePrintDto salePrintDto,List<SalesDtlBean> orderDtlList,List<OrderPayWayBean> orderPayWayList,List<CustomerCards> customerCardsList,
									int isEnd){
		boolean flag = false;
		if(salePrintDto != null){
			if (orderDtlList != null && orderDtlList.size() > 0) {
				int num = orderDtlList.size();
				int len = 53;
				double ymoneyPos = 53;
				int page = 1;
				for(int i=0;i<num;i++){
					// The int cast drops the .02 at each step, so len grows by 8 per row: 5 rows
					// give 53 + 40 = 93.
					len=(int)(len+8.02);
				}
				// Tail allowance: 30 mm, plus 25 when VIP cards are shown, 30 when
				// ticket_print_weixin_qrcode is set and 30 for a remark.
				int mY = 30 ;
				if(is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCardsList)){
					mY = mY+25;
				}
				if(!FileUtil.isEmpty(ticket_print_weixin_qrcode)){
					mY = mY+30;
				}
				if(!FileUtil.isEmpty(print_ticket_remark)){
					mY = mY+30;
				}

				// Short receipts get exactly len + mY; longer ones start on a full 302 mm page.
				if(len<250){
					mSmartPrint.SetPageLength(mm2inch(len+mY));
				}else{
					mSmartPrint.SetPageLength(mm2inch(302));
				}
				boolean isShow = true;
				// The header prints before the first row only; pages after a break have none.
				for(int i=0;i<num;i++){
					if(isShow){
						NewprintHead(salePrintDto);
					}
					// The style number replaces the item code when the flag is 0 and the row has
					// one.
					if(ticket_display_styleno_itemcode == 0 && !FileUtil.isEmpty(orderDtlList.get(i).getStyleNo())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(ymoneyPos), fontface, false, fontSize,orderDtlList.get(i).getStyleNo());
					} else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(ymoneyPos), fontface, false, fontSize,orderDtlList.get(i).getItemCode());
					}
					if(!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(ymoneyPos), fontface, false, fontSize,orderDtlList.get(i).getColorNo()+"-"+orderDtlList.get(i).getSizeNo());
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(ymoneyPos), fontface, false, fontSize,orderDtlList.get(i).getSizeNo());
					}
					// A zero tag price prints '--' for price and discount.
					if(!isZero(orderDtlList.get(i).getTagPrice().toString())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(ymoneyPos), fontface, false, fontSize, orderDtlList.get(i).getTagPrice().toString());
						mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(ymoneyPos), fontface, false, fontSize, price2discount(orderDtlList.get(i).getTagPrice(), orderDtlList.get(i).getSettlePrice()));
					} else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(ymoneyPos), fontface, false, fontSize, "--");
						mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(ymoneyPos), fontface, false, fontSize, "--");
					}
					mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(ymoneyPos), fontface, false, fontSize,orderDtlList.get(i).getQty().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(ymoneyPos), fontface, false, fontSize,orderDtlList.get(i).getAmount().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(ymoneyPos+4), fontface, false, fontSize,orderDtlList.get(i).getItemName());
					ymoneyPos=ymoneyPos+8.02;
					// A page takes rows until 300 mm.
					if(ymoneyPos<300){
						isShow = false;
					}else{
						page++;
						// Sends the full page, then sizes and opens the next one here, starting
						// from 0.
						mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
						// E.g. len 693 (80 rows): page 2 has 600 <= 693 and gets 302 mm; page 3
						// has 900 > 693 and gets 693 % 300 + mY = 93 + mY mm.
						if(page*300<=len){
							mSmartPrint.SetPageLength(mm2inch(302));
						}else{
							mSmartPrint.SetPageLength(mm2inch(len%300+mY));
						}
						mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
						mSmartPrint.DSSetDirection(0);
						ymoneyPos=0;
					}
				}

				// The tail fits when rows end at or above 250 mm; otherwise a 130 mm page with a
				// new header carries it from 53 mm.
				if(ymoneyPos<=250){
					tailPos = ymoneyPos;
					NewprintTail(orderPayWayList,salePrintDto,customerCardsList);
				} else {
					mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
					mSmartPrint.SetPageLength(mm2inch(130));
					NewprintHead(salePrintDto);
					tailPos = 53;
					NewprintTail(orderPayWayList,salePrintDto,customerCardsList);
				}
				// Result of the final send.
				flag = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
			}
			if(isEnd==1){
				if(mSmartPrint!=null){
					if(mSmartPrint.DSWifiState()){
						mSmartPrint.DSCloseWifi();
					}
				}
			}

		}
		return flag;
	}
	
	/**
	 * Logo receipt tail: totals and amounts at tailPos plus 0.05 to 0.5 inch, payments on the 0.75
	 * line, an optional VIP line and card table, the remark and two QR codes.
	 */
	private void NewprintTail(List<OrderPayWayBean> orderPayWayList,SalePrintDto salePrintDto,List<CustomerCards> customerCardsList){
		double ymoneyPos = mm2inch(tailPos);
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2),ymoneyPos+0.05, fontface, false, fontSize, "合计");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(75),ymoneyPos+0.05, fontface, false, fontSize, salePrintDto.getQty().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86),ymoneyPos+0.05, fontface, false, fontSize, salePrintDto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(2),ymoneyPos+0.2, fontface, false, fontSize, "应收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86),ymoneyPos+0.2, fontface, false, fontSize, salePrintDto.getAllAmount().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2),ymoneyPos+0.35, fontface, false, fontSize, "实收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), ymoneyPos+0.35, fontface, false, fontSize,  salePrintDto.getAmount().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), ymoneyPos+0.5, fontface, false, fontSize, "找零");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), ymoneyPos+0.5, fontface, false, fontSize, salePrintDto.getRemainAmount().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), ymoneyPos+0.75, fontface, false, fontSize, "收款明细：");
		String payWayStr;
		linkList.clear();
		if(orderPayWayList!= null && orderPayWayList.size()>0){
			for(int i=0;i<orderPayWayList.size();i++){
				payWayStr=orderPayWayList.get(i).getPayName()+ ":"
						+ orderPayWayList.get(i).getAmount();
				// Payments keep input order here and print left to right.
				linkList.add(payWayStr);
			}
			// From 15 mm, each next one 1.5 mm per GB2312 byte further, e.g. 'cash:100' (8 bytes)
			// moves the next one to 27 mm.
			double pos=15;
			try {
				for (int i = 0; i<linkList.size(); i++) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos+0.75, fontface, false, fontSize, linkList.get(i));
					pos = pos + (linkList.get(i).getBytes("GB2312").length * 1.5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rules and everything below appear only when there is at least one payment.
			mSmartPrint.Print_HLine(0, mm2inch(1),ymoneyPos, mm2inch(100), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(1),ymoneyPos+0.69, mm2inch(100), mm2inch(0.3));

			// The VIP line shows the card number, this sale's points (base plus promotion) and
			// card level, and moves what follows down 0.5 inch.
			if(is_ticket_display_vip_info == 1 && !FileUtil.isEmpty(salePrintDto.getVipNo())) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(2),ymoneyPos+0.95, fontface, false, fontSize, "会员卡号：" + salePrintDto.getVipNo()+"  本次积分："+(salePrintDto.getBaseScore().intValue()+salePrintDto.getProScore().intValue())+"  卡级别："+ salePrintDto.getWildcardName());
				ymoneyPos = ymoneyPos + 0.5;
			}
			// Card table: headings, then one line per card 0.14 inch apart from 1.1 inch;
			// afterwards what follows shifts by a fixed 0.6 inch.
			if(is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCardsList)){
				mSmartPrint.Print_HLine(0, mm2inch(1),ymoneyPos+0.72, mm2inch(100), mm2inch(0.3));
				mSmartPrint.DSZPLPrintTextLine(mm2inch(43),ymoneyPos+0.75, fontface, false, fontSize, "会员积分信息");
				mSmartPrint.Print_HLine(0, mm2inch(1),ymoneyPos+0.89, mm2inch(100), mm2inch(0.3));
				mSmartPrint.DSZPLPrintTextLine(mm2inch(10),ymoneyPos+0.95, fontface, false, fontSize, "品牌名称");
				mSmartPrint.DSZPLPrintTextLine(mm2inch(45),ymoneyPos+0.95, fontface, false, fontSize, "累计积分");
				mSmartPrint.DSZPLPrintTextLine(mm2inch(80),ymoneyPos+0.95, fontface, false, fontSize, "有效积分");
				double spacing = 1.1;
				for(CustomerCards customerCard :customerCardsList){
					mSmartPrint.DSZPLPrintTextLine(mm2inch(10),ymoneyPos+spacing, fontface, false, fontSize, customerCard.getBrandName());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(45),ymoneyPos+spacing, fontface, false, fontSize, customerCard.getRemainIntegral()+"");
					mSmartPrint.DSZPLPrintTextLine(mm2inch(80),ymoneyPos+spacing, fontface, false, fontSize, customerCard.getAccumulatedIntegral()+"");
					spacing=spacing+0.14;
				}
				ymoneyPos = ymoneyPos + 0.6;
			}

			ymoneyPos = ymoneyPos+0.1;
			//特别提示信息
			double descPos = mm2inch(2);
			if(!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
				String[] remarks = print_ticket_remark.split("。");
				if (remarks.length > 0) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(45), ymoneyPos + 0.85, fontface, false, fontSize, "特别提示");
					for (String desc : remarks) {
						if(desc.length() > 40) {
							for(int i = 0;i <= (desc.length() / 41); i++ ) {
								// 41 characters per line; each full line adds 3 mm to descPos, and
								// each sentence 3 mm more.
								if((i+1)*41 >= desc.length()) {
									mSmartPrint.DSZPLPrintTextLine(mm2inch(2), ymoneyPos + 0.9+descPos, fontface, false, fontSize, desc.substring(i * 41, desc.length()));
								} else {
									mSmartPrint.DSZPLPrintTextLine(mm2inch(2), ymoneyPos + 0.9+descPos, fontface, false, fontSize, desc.substring(i * 41, (i+1) * 41));
									descPos=descPos+mm2inch(3.0);
								}
							}
						} else {
							mSmartPrint.DSZPLPrintTextLine(mm2inch(2), ymoneyPos + 0.9+descPos, fontface, false, fontSize, desc);
						}
						descPos=descPos+mm2inch(3.0);
					}
				}
			}

			if(!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")){
				// 20 mm QR codes, placed 1 inch below the remark block.
				Bitmap bitmapweixin = createQRCode(ticket_print_weixin_qrcode,20);
				if(bitmapweixin!=null){
					mSmartPrint.DSZPLDrawGraphics(mm2inch(19),ymoneyPos + descPos+ 1, bitmapweixin);
				}
			}
			if(!TextUtils.isEmpty(ticket_print_weibo_qrcode) && !ticket_print_weibo_qrcode.equals("null")){
				Bitmap bitmapweibo = createQRCode(ticket_print_weibo_qrcode,20);
				if(bitmapweibo!=null){
					mSmartPrint.DSZPLDrawGraphics(mm2inch(67),ymoneyPos + descPos+ 1, bitmapweibo);
				}
			}
		}
	}

    /**
     * Online-order version of NewprintHead; its fallback brand comes from the first row of the
     * ocOrderDtlList field.
     */
    public void NewprintHead(OcOrderMainDto mainDto) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
	  /*条形码高度*/
        if (mainDto.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
        }

        //画LOGO
        if (FileUtil.getBrandLogoFile(context) != null) {
            Bitmap logoPic = BitmapFactory.decodeFile(FileUtil.getBrandLogoFile(context));
            logoPic = PrintUtil.resizeImage(logoPic, 415, 100);
            if(logoPic!=null){
                mSmartPrint.DSZPLDrawGraphics(mm2inch(1.5), mm2inch(6), logoPic);
            }else{
                PrintBrandLogo(ocOrderDtlList.get(0).getBrandNo());
            }
        } else {
            PrintBrandLogo(ocOrderDtlList.get(0).getBrandNo());
        }
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21),
                0.3, 26, 28, true, false, mainDto.getOrderNo());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6),
                fontface, false, fontSize, "系统日： "+mainDto.getCreateTime());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10),
                fontface, false, fontSize, "    打印： "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14),
                fontface, false, fontSize, "交易日： "+mainDto.getOutDate());
        if (FileUtil.isEmpty(mainDto.getMarketTicketNo())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18),
                    fontface, false, fontSize, "小票号： ");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18),
                    fontface, false, fontSize, "小票号： "+mainDto.getMarketTicketNo());
        }
        // Business type codes map to the same labels as printHead; unknown codes print the type-0
        // label.
        switch (mainDto.getBusinessType()) {
            case 0:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 正常销售");
                break;
            case 1://跨店
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 跨店销售");
                break;
            case 2: //商场团购
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 商场团购");
                break;
            case 3: //内购
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 内购");
                break;
            case 4: //员购
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 员购");
                break;
            case 5: //专柜团购
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 专柜团购");
                break;
            case 6: //特卖
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 特卖销售");
                break;
            default:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 正常销售");
                break;
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26),
                fontface, false, fontSize, "    单号： "+mainDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30),
                fontface, false, fontSize, "营业员： "+mainDto.getAssistantName());
        if (!TextUtils.isEmpty(mainDto.getShopName())&&!mainDto.getShopName().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33),
                    fontface, false, fontSize, mainDto.getShopName());
        }
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL)&&!TEL.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41),
                        fontface, false, fontSize, "Tel:"+ PreferenceUtils.getPrefString(context, "shopTel", ""));
            }

            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37),
                    fontface, false, fontSize, address);
        }

        //表头的横线
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(48),
                fontface, false, fontSize, "商品款号/商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(48),
                fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(48),
                fontface, false, fontSize, "牌价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(48),
                fontface, false, fontSize, "折扣");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(48),
                fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(48),
                fontface, false, fontSize, "金额");


        mSmartPrint.Print_HLine(0, mm2inch( 1 ), mm2inch(47), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch( 1 ), mm2inch(51.5), mm2inch(100), mm2inch(0.3));
    }

    /**
     * Online-order logo receipt with the page plan of the local NewPrintSaleList but without the
     * VIP allowance.
     */
    public boolean NewPrintSaleList(List<OcOrderPaywayDto> paywayList,
                                    List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd) {
        boolean returnBool = false;
        boolean ifPrintHead = true;

        // A null list returns false at once, before the link check at the end.
        if (ocOrderDtlList == null) {
            return false;
        }

        if( ocOrderDtlList != null && ocOrderDtlList.size() > 0 ) {
            int print_page_size = ocOrderDtlList.size() ;
            int all_print_mm_height = 53 ;//表头及全部条目的高度
            int page_no = 1 ;

            for(int i = 0; i < print_page_size ; i++){
                // int += 8.02 narrows each step, so it adds 8: 5 rows give 93.
                all_print_mm_height += 8.02 ;
            }

            // Tail allowance: 30 mm, plus 30 for the first QR code and 30 for a remark.
            int tail_mm_height = 30 ;//表尾高度

            if( !FileUtil.isEmpty(ticket_print_weixin_qrcode) ){
                tail_mm_height += 30 ;
            }

            if( !FileUtil.isEmpty(print_ticket_remark) ){
                tail_mm_height += 30 ;
            }

            if(all_print_mm_height < 250  ){
                mSmartPrint.SetPageLength(mm2inch( (all_print_mm_height + tail_mm_height)));
            } else {
                mSmartPrint.SetPageLength(mm2inch( 302 ));
            }

            double single_print_mm_page_use = 53;

            for(int i = 0; i < print_page_size ; i++){
                // Header only before the first row.
                if( ifPrintHead ){
                    NewprintHead(mainDto);
                }
                if ( ticket_display_styleno_itemcode == 0 ) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
                } else {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
                }

                if( !TextUtils.isEmpty( ocOrderDtlList.get(i).getColorNo() ) ){
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getColorNo() + "-" + ocOrderDtlList.get(i).getSizeNo());
                } else {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getSizeNo());
                }
                if( !isZero(ocOrderDtlList.get(i).getTagPrice().toString()) ){
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getTagPrice().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, price2discount(ocOrderDtlList.get(i).getTagPrice(), ocOrderDtlList.get(i).getSettlePrice()));
                } else {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, "--");
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, "--");
                }
                //数量和总金额
                mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(single_print_mm_page_use),
                        fontface, false, fontSize, ocOrderDtlList.get(i).getQty().toString());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(single_print_mm_page_use),
                        fontface, false, fontSize, ocOrderDtlList.get(i).getAmount().toString());

                mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(4 + single_print_mm_page_use),
                        fontface, false, fontSize, ocOrderDtlList.get(i).getItemName());

                single_print_mm_page_use += 8.02 ;

                // Rows fill a page up to 300 mm.
                if( single_print_mm_page_use < 300  ){
                    ifPrintHead = false ;//后面不在打印表头
                } else {//当前页已满，换到下一页
                    page_no ++ ;
                    // Sends the full page; the next is sized below and opened here.
                    mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                    // Sets the length of the next page: a full 302mm, or the remainder plus tail.
                    // For example, with a height of 373 on page 2, 600 > 373 gives 373 % 300 +
                    // tail = 73 + tail.
                    if( page_no*300 <= all_print_mm_height  ){
                        mSmartPrint.SetPageLength(mm2inch( 302 ));
                    } else {
                        mSmartPrint.SetPageLength(mm2inch( ((all_print_mm_height % 300) + tail_mm_height)));
                    }
                    mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
                    mSmartPrint.DSSetDirection(0);
                    // The next page starts at 0 mm with no header.
                    single_print_mm_page_use = 0 ;
                }
            }

            // Tail on this page when rows end by 250 mm, else on a 130 mm page with a header and
            // the tail at 53 mm.
            if(single_print_mm_page_use <= 250 ){ //当前页剩余空间足够，直接打印表尾
                tailPos = single_print_mm_page_use ;
                NewprintTail(paywayList, mainDto);
            } else { //表尾在下一个页的第一个条目打印
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                mSmartPrint.SetPageLength(mm2inch( 130 ));
                NewprintHead(mainDto);
                tailPos = 53 ;
                NewprintTail(paywayList, mainDto);
            }
            returnBool = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }

        if( (isEnd == 1) && (mSmartPrint!=null) && mSmartPrint.DSWifiState() ){
            mSmartPrint.DSCloseWifi();
        }

        return returnBool ;
    }

    /**
     * Online-order logo tail: totals, then, when at least one payment exists, payments from 15 mm
     * left to right, rules, remark and QR codes.
     */
    private void NewprintTail(List<OcOrderPaywayDto> paywayList, OcOrderMainDto mainDto ) {
        double printHight = mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.05+printHight,
                fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(75), 0.05+printHight,
                fontface, false, fontSize, mainDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.05+printHight,
                fontface, false, fontSize, mainDto.getAllAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.2+printHight,
                fontface, false, fontSize, "应收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.2+printHight,
                fontface, false, fontSize, mainDto.getAllAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.35+printHight,
                fontface, false, fontSize, "实收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.35+printHight,
                fontface, false, fontSize, mainDto.getAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.5+printHight,
                fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.5+printHight,
                fontface, false, fontSize, mainDto.getRemainAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.75+printHight,
                fontface, false, fontSize, "收款明细：");

        int i = 0;
        linkList.clear();
        if (paywayList != null && paywayList.size() > 0) {
            for (i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":"
                        + paywayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            double pos = 15 ;
            double ymoneyPos = printHight;
            try {
                for (i = 0; i < linkList.size(); i++) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), 0.75+ymoneyPos,
                            fontface, false, fontSize, linkList.get(i));
                    pos += linkList.get(i).getBytes("GB2312").length * 1.5 ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mSmartPrint.Print_HLine(0, mm2inch( 1 ), printHight, mm2inch(100), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch( 1 ), 0.69+printHight, mm2inch(100), mm2inch(0.3));

            // The remark and QR block starts 0.1 inch lower.
            printHight=printHight+0.1 ;
            double i1 = mm2inch(2);
            if(!TextUtils.isEmpty(print_ticket_remark)&&!(print_ticket_remark.equals("null"))) {
                String[] remarks = print_ticket_remark.split("。");
                if (remarks.length > 0) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), 0.85+printHight,
                            fontface, false, fontSize, "特别提示");
                    for (int j = 0; j < remarks.length; j++) {
                        if (remarks[j].length() > 40) {
                            // 41 characters per line, with 3 mm per extra line.
                            for (int k = 0; k <= remarks[j].length() / 41; k++) {
                                if ((k + 1) * 41 >= remarks[j].length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9+printHight + i1,
                                            fontface, false, fontSize, remarks[j].substring(k * 41, remarks[j].length()));
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9+printHight + i1,
                                            fontface, false, fontSize, remarks[j].substring(k * 41, (k + 1) * 41));
                                    i1 += mm2inch(3);
                                }

                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9+printHight + i1,
                                    fontface, false, fontSize, remarks[j]);
                        }
                        i1 += mm2inch(3);
                    }
                }
            }

            //微信二维码
            if(!TextUtils.isEmpty(ticket_print_weixin_qrcode)&&!(ticket_print_weixin_qrcode.equals("null"))) {
                Bitmap bitmap = createQRCode(ticket_print_weixin_qrcode, 20);
                if(bitmap != null ) {
                    mSmartPrint.DSZPLDrawGraphics(mm2inch(16),printHight + i1 + 1, bitmap);
                }
            }

            //新浪微博二维码
            if(!TextUtils.isEmpty(ticket_print_weibo_qrcode)&&!(ticket_print_weibo_qrcode.equals("null"))) {
                Bitmap bitmap = createQRCode(ticket_print_weibo_qrcode, 20);
                if(bitmap!=null) {
                    mSmartPrint.DSZPLDrawGraphics(mm2inch(64),printHight + i1 +1, bitmap);
                }
            }
        }

    }

	public boolean EPrintSaleList(SalePrintDto saledto, List<SalesDtlBean> salelist, List<OrderPayWayBean> payway,
			List<CustomerCards> customerCards, int isEnd) {


		if (saledto == null) {
			return false;
		}
		boolean result = false;
		int pageLong = 40;
		boolean isPrintHead = true;

		if (salelist != null && salelist.size() > 0) {
			int lineCount = salelist.size();
			pageLong += lineCount * 12;

			// 3mm of page length per printed remark line of up to 30 characters
			int tailLine = 56;
			if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
				String[] split = print_ticket_remark.split("。");
				if (split.length > 0) {	
					for (String temp : split) {
						if (temp.length() > 29) {
							for (int j = 0; j <= (temp.length() / 30); j++)
								tailLine += 3;
						} else {
							tailLine += 3;
						}
					}
				}
			}

			if (is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCards)) {
				tailLine += customerCards.size() * 5;
			}

			if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
				tailLine += 20;
			}

			mSmartPrint.SetPageLength(mm2inch(pageLong + tailLine));

			double linePrintBegin = 48;
			for (int i = 0; i < lineCount; i++) {
				if (isPrintHead) {
					EprintHead(saledto);
					isPrintHead = false;
				}

				if (ticket_display_styleno_itemcode == 0
						&& !FileUtil.isEmpty(salelist.get(i).getStyleNo())) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(linePrintBegin), fontface, false, fontSize,
							salelist.get(i).getStyleNo());
				} else {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(linePrintBegin), fontface, false, fontSize,
							salelist.get(i).getItemCode());
				}
				
				if(!TextUtils.isEmpty(salelist.get(i).getColorNo())){
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(linePrintBegin + 4), fontface, false, fontSize,
							salelist.get(i).getColorNo()+"-"+salelist.get(i).getSizeNo());
				}else{
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(linePrintBegin + 4), fontface, false, fontSize,
							salelist.get(i).getSizeNo());
				}
				

				mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(linePrintBegin + 4), fontface, false, fontSize,
						salelist.get(i).getItemName());
				if(!isZero(salelist.get(i).getTagPrice().toString())){
					mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(linePrintBegin), fontface, false, fontSize,
							salelist.get(i).getTagPrice().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(linePrintBegin), fontface, false, fontSize,
							price2discount(salelist.get(i).getTagPrice(), salelist.get(i).getSettlePrice()));
				}else{
					mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(linePrintBegin), fontface, false, fontSize,
							"--");
					mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(linePrintBegin), fontface, false, fontSize,
							"--");
				}

				mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(linePrintBegin), fontface, false, fontSize,
						salelist.get(i).getQty().toString());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(83), mm2inch(linePrintBegin), fontface, false, fontSize,
						salelist.get(i).getAmount().toString());
				linePrintBegin += 8.02;
			}
			tailPos = linePrintBegin;
			EprintTail(saledto, payway, customerCards);
			 
			 mSmartPrint.DSZPLSetCutter(1, true);
			 
			result = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
		}

		if (isEnd == 1) {
			if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}

	private void EprintHead(SalePrintDto saledto) {
		String name = "";

		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);

		if (saledto.getOrderNo().length() >= 20) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
		}
		if(is_ticket_display_brand_logo==1 && !FileUtil.isEmpty(ticket_print_brand_name)){
			mSmartPrint.DSZPLPrintTextLines(mm2inch(27), mm2inch(6), fontface, false, 50, ticket_print_brand_name,420, 80);
		}
		if (!TextUtils.isEmpty(saledto.getShopName()) && !saledto.getShopName().equals("null")) {
			name = "" + saledto.getShopName();
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(12), mm2inch(18), mm2inch(80), 1, 1, name);
		}

		mSmartPrint.PrintCode128(0, 30, mm2inch(32), mm2inch(22), 0.3, 26, 28, true, false, saledto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(35), fontface, false, fontSize, "单号： " + saledto.getOrderNo());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(39), fontface, false, fontSize,
				"交易日： " + saledto.getOutDate() );
		if(!TextUtils.isEmpty(saledto.getBusinessTypeStr())&&!saledto.getBusinessTypeStr().equals("null"))
			mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(35), fontface, false, fontSize, "    类型： "
				+ saledto.getBusinessTypeStr());
		else
			mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(35), fontface, false, fontSize, "    类型： ");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(39), fontface, false, fontSize,
				"营业员： " + saledto.getAssistantName());
		mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(43), mm2inch(82), mm2inch(0.3));

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(43.5), fontface, false, fontSize, "产品");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(43.5), fontface, false, fontSize, "牌价");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(43.5), fontface, false, fontSize, "折扣");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(43.5), fontface, false, fontSize, "数量");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(84), mm2inch(43.5), fontface, false, fontSize, "金额");
		mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(47), mm2inch(82), mm2inch(0.3));
	}

	private void EprintTail(SalePrintDto saledto, List<OrderPayWayBean> payway, List<CustomerCards> customerCards) {
		double printHight = mm2inch(tailPos);
		String shopAddress = null;
		String shopTel = null;

		mSmartPrint.Print_HLine(0, mm2inch(12), printHight, mm2inch(82), mm2inch(0.3));

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.05, fontface, false, fontSize, "合计");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(73), printHight + 0.05, fontface, false, fontSize,
				saledto.getQty().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.05, fontface, false, fontSize,
				saledto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.2, fontface, false, fontSize, "应收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.2, fontface, false, fontSize,
				saledto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.35, fontface, false, fontSize, "实收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.35, fontface, false, fontSize,
				saledto.getAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.5, fontface, false, fontSize, "找零");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.5, fontface, false, fontSize,
				saledto.getRemainAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.75, fontface, false, fontSize, "收款明细：");
		mSmartPrint.Print_HLine(0, mm2inch(12), printHight + 0.7, mm2inch(82), mm2inch(0.3));

		linkList.clear();
		
		if (payway != null && payway.size() > 0) {
			for (int i = 0; i < payway.size(); i++) {
				String payWayStr = payway.get(i).getPayName() + ":" + payway.get(i).getAmount();
				linkList.add(payWayStr);
			}
			double pos = 27;
			try {
				for (int i = 0; i < linkList.size(); i++) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), printHight + 0.75, fontface, false, fontSize,
							linkList.get(i));
					pos += (linkList.get(i).getBytes("GB2312").length) * 1.5;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.15, fontface, false, fontSize,
				"打印：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		mSmartPrint.DSZPLPrintTextLine(mm2inch(54), printHight + 1.15, fontface, false, fontSize,
				"输单：" + saledto.getCreateTime());

		if (is_ticket_display_shop_address == 0) {
			shopAddress = PreferenceUtils.getPrefString(context, "shopAddress", "");
			shopTel = PreferenceUtils.getPrefString(context, "shopTel", "");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.27, fontface, false, fontSize, shopAddress);
			if (!TextUtils.isEmpty(shopTel) && !shopTel.equals("null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.40, fontface, false, fontSize, "Tel:" + shopTel);
			}
		}
		if (is_ticket_display_vip_info == 1 && !FileUtil.isEmpty(saledto.getVipNo())) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.9, fontface, false, fontSize,
			"卡：" + saledto.getVipNo() + "  本次积分：" + (saledto.getBaseScore().intValue() + saledto.getProScore().intValue()) + "  卡级别：" + saledto.getWildcardName());
		}
		printHight = printHight + 0.5;
		
		if(is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCards)){
			printHight = printHight + 0.4;
			mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.75, fontface, false, fontSize,
					"会员积分信息");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(16), printHight + 0.95, fontface, false, fontSize,
					"品牌名称");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.95, fontface, false, fontSize,
					"累计积分");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(76), printHight + 0.95, fontface, false, fontSize,
					"有效积分");
			double inch = 1.10;
			for(CustomerCards dto : customerCards){				
				mSmartPrint.DSZPLPrintTextLine(mm2inch(16), printHight + inch, fontface, false, fontSize,
						dto.getBrandName());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + inch, fontface, false, fontSize,
						dto.getRemainIntegral()+"");
				mSmartPrint.DSZPLPrintTextLine(mm2inch(76), printHight + inch, fontface, false, fontSize,
						dto.getAccumulatedIntegral()+"");
				inch +=0.14;
			}
			printHight = printHight + inch - 1;
		}
		
		double remarkHeight = 0;
		remarkHeight = remarkHeight + mm2inch(1);
		if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
			String[] split = print_ticket_remark.split("。");
			if(split.length>0){
				double i = mm2inch(2);	
				mSmartPrint.DSZPLPrintTextLine(mm2inch(47), printHight + remarkHeight + 1.0, fontface, false, fontSize,
						"特别提示");
				for(String temp : split){
					if(temp.length() > 29){
						for(int j=0; j <= (temp.length()/30); j++)
						{
							 if(((j+1)*30) >= temp.length()){
									mSmartPrint.DSZPLPrintTextLine(mm2inch(14), 1.1 + printHight + i, fontface, false, fontSize,
											temp.substring(j * 30, temp.length()));
							 }else{
							mSmartPrint.DSZPLPrintTextLine(mm2inch(14), 1.1 + printHight + i, fontface, false, fontSize,
									temp.substring(j * 30, (j + 1) * 30));
							 i=i+mm2inch(3);
							 }
						}
					}
					else{
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), 1.1 + printHight + i, fontface, false, fontSize, temp);
					}
					i=i+mm2inch(3);
				}
				remarkHeight = i;
			}
		}
		if (!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")) {
			Bitmap bitmap = createQRCode(ticket_print_weixin_qrcode, 20);
			if(bitmap!=null)
				mSmartPrint.DSZPLDrawGraphics(mm2inch(22), printHight + remarkHeight + 1.1, bitmap);		
		}
		if (!TextUtils.isEmpty(ticket_print_weibo_qrcode) && !ticket_print_weibo_qrcode.equals("null")) {
			Bitmap bitmap = createQRCode(ticket_print_weibo_qrcode, 20);
			if(bitmap!=null)
				mSmartPrint.DSZPLDrawGraphics(mm2inch(59), printHight + remarkHeight + 1.1, bitmap);
		}
	}

    private boolean PrintGood(LocationBean goodTagBean, int persent, int nums, int end) {

        LocationBean.ItemsBean itemsBean = goodTagBean.getItems().get(persent);//子产品信息

        mSmartPrint.SetPageLength(mm2inch(45));
        int ypos = 2;
        int xpos = 4;
        double w = 6.7;
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(3), mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(45), mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(18), mm2inch(3), mm2inch(42), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(86), mm2inch(3), mm2inch(42), mm2inch(0.3));


        mSmartPrint.DSZPLPrintTextLine(mm2inch(24), mm2inch(5), fontface, false, 30, goodTagBean.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(5), fontface, false, 30, goodTagBean.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(5), fontface, false, 30, goodTagBean.getColorName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(24), mm2inch(9), fontface, false, 30, goodTagBean.getItemName());
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0, 30, mm2inch(24), mm2inch(13), 0.2, 24, 26, true, false, itemsBean.getBarcode());
        }

        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(itemsBean.getTagPrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(24), mm2inch(21), fontface, false, 30, "¥" + itemsBean.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(itemsBean.getSalePrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(24), mm2inch(21), fontface, false, 30, "¥" + itemsBean.getSalePrice());
        }

        if (!FileUtil.isEmpty(itemsBean.getStorage())) {
            String[] Storages = itemsBean.getStorage().split(",");
            if (Storages.length <= 4) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(19), mm2inch(25), fontface, false, 30, "储位:" + itemsBean.getStorage());
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(19), mm2inch(25), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3]);
            }
        }
        int h = 5;
        for (int i = 0; i < 4; i++) {
            mSmartPrint.Print_HLine(0, mm2inch(16.5 + ypos), mm2inch(25.5 + xpos + i * h), mm2inch(67.5), mm2inch(0.3));
        }
        for (int i = 0; i < 11; i++) {
            mSmartPrint.Print_VLine(0, mm2inch(16.5 + ypos + i * w), mm2inch(25.5 + xpos), mm2inch(15), mm2inch(0.3));
        }

        // sizes are printed ten per row
        int h1 = 0;
        w = 0;
        for (int i = 0, len = goodTagBean.getSizes().size(); i < len; i++) {
            if (i == 10 || i == 20) {
                h1 += 5;
                w = 0;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17.5 + ypos + w), mm2inch(h1 + 31), fontface, false, 22, goodTagBean.getSizes().get(i));
            w += 6.7;
        }

        boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if (nums - 1 == persent && end == goodTagBean.getPrintNum() - 1) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }
    private boolean barcodePrintGood(LocationBean goodTagBean, int persent, int nums, int end) {

        LocationBean.ItemsBean itemsBean = goodTagBean.getItems().get(persent);//子产品信息
        int ypos = 3;
        double w = 7.3;
        mSmartPrint.SetPageLength(mm2inch(60));
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.Print_HLine(0, mm2inch(15), mm2inch(1), mm2inch(75.5), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(15), mm2inch(59), mm2inch(75.5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(15), mm2inch(1), mm2inch(58), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(90), mm2inch(1), mm2inch(58), mm2inch(0.3));


        mSmartPrint.DSZPLPrintTextLine(mm2inch(25), mm2inch(5), fontface, false, 30, goodTagBean.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(5), fontface, false, 30, goodTagBean.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(74), mm2inch(5), fontface, false, 30, goodTagBean.getColorName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(25), mm2inch(9), fontface, false, 30, goodTagBean.getItemName());
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0, 30, mm2inch(25), mm2inch(15), 0.3, 24, 26, true, false, itemsBean.getBarcode());
        }

        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(itemsBean.getTagPrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(25), mm2inch(26), fontface, false, 30, "¥" + itemsBean.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(itemsBean.getSalePrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(25), mm2inch(26), fontface, false, 30, "¥" + itemsBean.getSalePrice());
        }

        if (!FileUtil.isEmpty(itemsBean.getStorage())) {
            String[] Storages = itemsBean.getStorage().split(",");
            if (Storages.length <= 5) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(30), fontface, false, 30, "储位:" + itemsBean.getStorage());
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(30), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3] + "," + Storages[4]);
            }
        }
        int h = 7;
        for (int i = 0; i < 4; i++) {
            mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(i * h + 36), mm2inch(73.5), mm2inch(0.3));//横线
        }
        for (int i = 0; i < 11; i++) {
            mSmartPrint.Print_VLine(0, mm2inch(16 + i * w), mm2inch(36), mm2inch(21), mm2inch(0.3));
        }

        // sizes are printed ten per row
        int h1 = 0;
        w = 0;
        for (int i = 0, len = goodTagBean.getSizes().size(); i < len; i++) {
            if (i == 10 || i == 20) {
                h1 += 7;
                w = 0;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(13.5 + ypos + w), mm2inch(h1 + 38), fontface, false, 25, goodTagBean.getSizes().get(i));
            w += 7.3;
        }

        boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if (nums - 1 == persent && end == goodTagBean.getPrintNum() - 1) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    private boolean barcodePrintSupplyGoods(SupplyGoodsDto supplyGoods , List<SupplyGoodsDetailDto> detailDtos, int persent, int nums) {

        xpos = 3;
        ypos = 3;
        int codeNum = 0;
        int storageNum = 0;
        int Num;
        int NoNum = 1;
        for (SupplyGoodsDetailDto dto : detailDtos) {
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] strings = dto.getCuWei().split(",");
                storageNum = storageNum + strings.length;
            }
            if (dto.getGoodsItemCode().length() > 18){
                codeNum = codeNum +3;
            }else if (dto.getGoodsItemCode().length() > 9 && dto.getGoodsItemCode().length() <= 18) {
                codeNum = codeNum +2;
            }else{
                codeNum = codeNum +1;
            }
        }
        if (codeNum >= storageNum) {
            Num = codeNum;
        } else {
            Num = storageNum;
        }

        int mode = Num % 11;
        int NumPage = Num / 11;
        if (mode != 0) {
            NumPage = NumPage + 1;
        }

        PrintSupplyGoodsHead(supplyGoods);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+76), mm2inch(ypos+53), fontface, false, 25, NoNum + "/" + NumPage + "页");

        y = 0;
        for (int i =0;i<detailDtos.size();i++) {
            yy = 3.5;
            xx = 3.5; //每个储位的单位
            SupplyGoodsDetailDto dto = detailDtos.get(i);
            if (dto.getGoodsItemCode().length() > 18) {
                yy = yy + 10.5;
            } else {
                yy =  yy  + 7;
            }
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] s = dto.getCuWei().split(",");
                xx = (s.length * 3.5) + 3.5;
            }
            // start a new page when the row would not fit
            if (xx + y > 44||yy + y > 44) {
                y = 0;
                NoNum = NoNum + 1;
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                PrintSupplyGoodsHead(supplyGoods);
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 76), mm2inch(ypos + 53), fontface, false, 25, NoNum + "/" + NumPage + "页");
            }
            yy = 3.5;
            xx = 3.5; //每个储位的单位
            if (dto.getGoodsItemCode().length() > 9) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemCode().substring(0,9));
                if(dto.getGoodsItemCode().length()>18){
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + yy ), fontface, false, textSize, dto.getGoodsItemCode().substring(9,18));
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y +  (2.0 * yy)), fontface, false, textSize, dto.getGoodsItemCode().substring(18,dto.getGoodsItemCode().length()));
                    yy = yy + 3.5;
                }else{
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + yy ), fontface, false, textSize, dto.getGoodsItemCode().substring(9,dto.getGoodsItemCode().length()));
                }
                yy = yy + 7;
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getGoodsItemCode());
                yy = yy + 3.5;
            }
            if (dto.getGoodsItemName().length()>=4){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 27.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getGoodsItemName().substring(0,4)+"..");
            }else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 27.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getGoodsItemName());
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 40.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getGoodsBrandNo());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 48.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getSizeNo());
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] strings = dto.getCuWei().split(",");
                for (int j = 0; j < strings.length; j++) {
                    if (j == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 55.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, strings[j]);
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 55.5), mm2inch(ypos + 12.5+y + xx), fontface, false, textSize, strings[j]);
                        xx = xx + 3.5;
                    }

                }
                if (strings.length > 1)
                    xx = xx + 3.5;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 67.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getSupplyGoodsCount() + "");
            if (xx >= yy) {
                y = y + xx;
                mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8 + y+0.5), mm2inch(77), mm2inch(0.3));
            } else {
                y = y + yy;
                mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8 + y+0.5), mm2inch(77), mm2inch(0.3));
            }
            y = y - 3.5;
        }
        boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    private void PrintSupplyGoodsHead(SupplyGoodsDto supplyGoods){
        mSmartPrint.SetPageLength(mm2inch(60));
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+11), mm2inch(ypos), fontface, false, textSize, "卖场补货单");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+11), mm2inch(ypos+4), fontface, false, textSize, "制单人:"+supplyGoods.getOperatorUser());
        mSmartPrint.PrintCode128(0,30, mm2inch(xpos+33),mm2inch(ypos),  0.2, 24, 24, true, false,supplyGoods.getSupplyGoodsNo());


        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+8), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+52), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+12), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+11), mm2inch(ypos+8), mm2inch(44.5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+88), mm2inch(ypos+8), mm2inch(44.5), mm2inch(0.3));

        mSmartPrint.Print_VLine(0, mm2inch(xpos+27), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+40), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+48), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+55), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+64), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+77), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+16), mm2inch(ypos+8.5), fontface, false, textSize, "货号");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+28), mm2inch(ypos+8.5), fontface, false, textSize, "商品名称");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+41), mm2inch(ypos+8.5), fontface, false, textSize, "品牌");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+49), mm2inch(ypos+8.5), fontface, false, textSize, "尺码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+57), mm2inch(ypos+8.5), fontface, false, textSize, "储位");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+65), mm2inch(ypos+8.5), fontface, false, textSize, "通知数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+79), mm2inch(ypos+8.5), fontface, false, textSize, "备注");
    }

	public static Bitmap createQRCode(String str, int widthAndHeight) {
		Bitmap bitmap = null;
		try {
			// widthAndHeight(mm)转为px
			int result = (int) Math.round((widthAndHeight * 10d) / 254 * 203);

			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			// 设置字符集编码类型
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 设置边距
			hst.put(EncodeHintType.MARGIN, 0);
			BitMatrix matrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, result, result, hst);

			int width = matrix.getWidth();
			int height = matrix.getHeight();

			// 沿对角线找到第一个黑点, 裁掉四周空白
			int emptyPos = 0;
			for (int y = 0; y < width; y++) {
				if (matrix.get(y, y)) {
					emptyPos = y;
					break;
				}
			}
			width = width - emptyPos * 2;
			height = height - emptyPos * 2;
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x + emptyPos, y + emptyPos)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}

			Bitmap source = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			source.setPixels(pixels, 0, width, 0, 0, width, height);
			Matrix matrix_bp = new Matrix();
			float scale = (float) result / width;
			matrix_bp.setScale(scale, scale);
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix_bp, false);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	private boolean printReturnTMSSample(BillReturnListBean bean,
			int posprint, int posPrintNums) {
		mSmartPrint.SetPageLength(mm2inch(45));
		boolean result = false;
		int startX = 5;

		mSmartPrint.PrintText(2, 30, 0.0d, 0.0d, 1, 1, "");

		// 设置打印方向
		mSmartPrint.DSSetDirection(0);
		// 打印外框
		mSmartPrint.Print_HLine(0, mm2inch(21), mm2inch(startX),
				mm2inch(66.0d), mm2inch(0.3d));
		mSmartPrint.Print_HLine(0, mm2inch(21), mm2inch(44),
				mm2inch(66.0d), mm2inch(0.3d));
		mSmartPrint.Print_VLine(0, mm2inch(21), mm2inch(startX),
				mm2inch(39.0d), mm2inch(0.3d));
		mSmartPrint.Print_VLine(0, mm2inch(70 + 16.5d), mm2inch(
				startX), mm2inch(39.0d), mm2inch(0.3d));

		// 打印二维码
		String sData = ReturnToQRCodeString(bean);
		if (sData == null) {
			return result;
		}
		int widthAndHeight = 200;
		Bitmap bitmap = null;
		bitmap = generateBitmap(sData, widthAndHeight, widthAndHeight);
		if (bitmap != null) {
			mSmartPrint
					.DSZPLDrawGraphics(mm2inch(startX + 14), mm2inch(3), bitmap);
		}
		// 打印品牌
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(6), null,
				false, 42, bean.getBrandNo().substring(0, 2)+"");
		// 打印时间
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 51), mm2inch(6), null,
				false, 24, DateUtil.date("yyyy-MM-dd HH:mm:ss", bean.getSendOutDate()));
		// 打印店退
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(startX + 49),
				mm2inch(9), mm2inch(1), null, true, 32, "店退");
		// 打印收货店铺号店铺名
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(
				startX + 25), null, false, 21,
				"收：" + bean.getStoreNo() + "-" + bean.getStoreName());
		// 打印箱数
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(startX
				+ 7), null, false, 21, "箱数：" + bean.getBoxNums() + "/"
				+ bean.getBoxNums());
		// 物流方式
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 62), mm2inch(startX
				+ 9), null, false, 24, bean.getLogisticsModeStr());
		// 打印数量
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(startX
				+ 10), null, false, 21, "数量：" + bean.getSendOutTotalQty());
		TmsLocation tmsLocation = TmsMap.get(bean.getBillNo());
		if (tmsLocation != null) {
			// 定位区
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(
					startX + 13), null, false, 21, "定位区："
					+ (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? ""
							: tmsLocation.getLocateAreaName()));
			// 卸货点
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(
					startX + 16), null, false, 21, "卸货点："
					+ (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? ""
							: tmsLocation.getUnloadPointName()));
		} else {
			// 定位区
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(
					startX + 13), null, false, 21, "定位区：");
			// 卸货点
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(
					startX + 16), null, false, 21, "卸货点：");
		}
		// 发货门店号、名称
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(startX
				+ 22), null, false, 21, "发："
				+ bean.getShopNoFrom() + "-" + bean.getShopNameFrom());
		// 打印单号
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(
				startX + 29), null, false, 21, "单号：");
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(startX + 30),
				mm2inch(startX + 29), 0.2, 15, null, true, bean.getBillNo());
		if (TextUtils.isEmpty(bean.getRemark())) {
			// 备注
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(
					startX + 36), null, false, 21, "备注：");
		} else {
			// 备注
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(
					startX + 36), null, false, 21, "备注：" + bean.getRemark());
		}
		// 切刀
		mSmartPrint.DSZPLSetCutter(1, true);
		result = mSmartPrint.PrintText(3, 30, 0.0d, 0.0d, 1, 1, "");
		
		//如果都打印完了，删除内存中的 TmsMap
		if (posPrintNums-1==posprint) {
			TmsMap = null;	
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}

	// 条码打印标签
	private boolean barcodeReturnTMSPrint(BillReturnListBean bean,
			int posprint, int posPrintNums) {
		int startX = 4;
		int startY = 16;
		mSmartPrint.SetPageLength(mm2inch(60));
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
		// 设置打印方向
		mSmartPrint.DSSetDirection(0);
		mSmartPrint.Print_HLine(0, mm2inch(startY), mm2inch(startX),
				mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(startY),
				mm2inch(57), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(startY), mm2inch(startX),
				mm2inch(53), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(88.5),
				mm2inch(startX), mm2inch(53), mm2inch(0.3));

		// 打印二维码
		String sData = ReturnToQRCodeString(bean);
		if (sData == null) {
			return false;
		}
		boolean result = false;
		int widthAndHeight = 200;
		Bitmap bitmap = null;
		bitmap = generateBitmap(sData, widthAndHeight, widthAndHeight);
		if (bitmap != null) {
			mSmartPrint.DSZPLDrawGraphics(mm2inch(startX + 10), mm2inch(2),
					bitmap);
		}
		// 打印品牌
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 36), mm2inch(7), null,
				false, 42, bean.getBrandNo().substring(0, 2)+"");
		// 打印时间
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(72), mm2inch(5),
				mm2inch(1), null, false, 35, DateUtil.date("yyyy-MM-dd HH:mm:ss", bean.getSendOutDate()));
		// 打印店退
		mSmartPrint.DSZPLPrintTextLine(mm2inch(51), mm2inch(9), null, false,
				32, "店退");

		// 打印店铺名以及店铺号
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 15),
				1, 1, "收：" + bean.getStoreNo() + "-" + bean.getStoreName());
		// 打印箱数
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 37), mm2inch(startY - 1),
				1, 1, "箱数：" + bean.getBoxNums() + "/" + bean.getBoxNums());
		// 物流方式
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 64), mm2inch(startY - 1),
				1, 1, bean.getLogisticsModeStr());
		// 打印数量
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 37), mm2inch(startY + 3),
				1, 1, "数量：" + bean.getSendOutTotalQty());
		TmsLocation tmsLocation = TmsMap.get(bean.getBillNo());
		if (tmsLocation != null) {
			// 定位区
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 37), mm2inch(startY + 7),
					1, 1, "定位区："
							+ (TextUtils.isEmpty(tmsLocation
									.getLocateAreaName()) ? ""
									: tmsLocation.getLocateAreaName()));
			// 卸货点
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 19),
					1, 1, "卸货点："
							+ (TextUtils.isEmpty(tmsLocation
									.getUnloadPointName()) ? ""
									: tmsLocation.getUnloadPointName()));
		}else{
			// 定位区
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 37), mm2inch(startY + 7),
					1, 1, "定位区：");
			// 卸货点
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 19),
					1, 1, "卸货点：");
		}
				

		// 发货门店号、名称
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 11),
				1, 1,
				"发：" + bean.getShopNoFrom() + "-" + bean.getShopNameFrom());

		// 打印单号
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 29),
				1, 1, "单号：");
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(startX + 23),
				mm2inch(startY + 24), 0.3, 25, null, true, bean.getBillNo());
		
		if (TextUtils.isEmpty(bean.getRemark())) {
			// 备注
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 36),
					1, 1, "备注：");
		} else {
			// 备注
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 36),
					1, 1, "备注：" + bean.getRemark());
		}
		mSmartPrint.DSZPLSetCutter(1, true);
		result = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
		//如果都打印完了，删除内存中的 TmsMap
		if (posPrintNums-1==posprint) {
			TmsMap = null;	
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}

	private String ReturnToQRCodeString(BillReturnListBean bean) {
		StringBuilder builder = new StringBuilder();
		// 单号 发货店铺号 收货店铺号 固定1308 品牌编号 总箱数 商品数量
		try {
			builder.append(bean.getBillNo() + ",");
			builder.append(bean.getShopNoFrom() + ",");
			builder.append(bean.getStoreNo() + ",");
			builder.append("1308" + ",");
			// 构造品牌号
			BillDeliveryReturnDtl billDeliveryReturnDtl = (BillDeliveryReturnDtl) billDeliveryReturnDtlDao
					.queryBuilder().where()
					.eq("billNo", bean.getBillNo()).queryForFirst();
			builder.append(billDeliveryReturnDtl.getBrandNo().substring(0, 2)
					+ ",");
			// 构造总箱数
			int boxNums = billDeliveryReturnDtlDao.queryBuilder()
					.groupBy("boxNo").where().eq("billNo", bean.getBillNo())
					.query().size();
			bean.setBoxNums(boxNums);
			bean.setBranNo(billDeliveryReturnDtl.getBrandNo());
			builder.append(boxNums + ",");
			builder.append(bean.getSendOutTotalQty() + "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return builder.toString();
	}

	@Override
	protected boolean printReturnLabel(OutFactoryLableBean json, int posprint, int posPrintNums) {
		mX_80 = 17;
		mY_80 = 0;
		boolean result = super.printReturnLabel(json, posprint, posPrintNums);
		// 如果打印完了,关闭wifi
		if (posPrintNums - 1 == posprint) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}

	@Override
	protected boolean printReturnDetail(BillReturnListBean json,
			List<BillDeliveryReturnDtl> bills, int posPrintNums, int posprint,
			int presentBill, int billNums) {
		mX_80 = 15;
		boolean result = super.printReturnDetail(json, bills, posPrintNums,
				posprint, presentBill, billNums);
		// 如果打印完了,关闭wifi
		if (billNums - 1 == presentBill
				&& posPrintNums - 1 == posprint) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}
	
	@Override
	protected double getFontSize(FontSizeIF size) {
		if (size instanceof FontSizeIF.ReturnGoodFontSize) {
			switch ((FontSizeIF.ReturnGoodFontSize) size) {
			case N:
				return 20;
			case L:
				return 22;
			case XL:
				return 32;
			case XXL:
				return 32;
			default:
				break;
			}
		}else if(size instanceof FontSizeIF.TMSRepairOrderFontSize){
			switch ((FontSizeIF.TMSRepairOrderFontSize)size) {
			case S:
				return 14;
			case L:
				return 20;
			case XL:
				return 22;
			case XXL:
				return 36;
			case XXXL:
				return 46;

			default:
				break;
			}
		}
		
		return 16;
	}

	@Override
	protected boolean setPrinterAndDarkStart(long mmLength, int dark) {
		mSmartPrint.SetPageLength(mm2inch(mmLength));
		boolean result = mSmartPrint.PrintText(2, dark, 0.0d, 0.0d, 1, 1, "");
		mDark = dark;
		return result;
	}

	@Override
	protected boolean setPrinterEnd() {
		return mSmartPrint.PrintText(3, mDark, 0.0d, 0.0d, 1, 1, "");
	}

	@Override
	protected boolean setDirection(int direction) {
		return mSmartPrint.DSSetDirection(direction);
	}

	@Override
	protected boolean Print_VLine(double xPos, double yPos, double length,
			double thick) {
		return mSmartPrint.Print_VLine(0, mm2inch(xPos), mm2inch(yPos),
				mm2inch(length), mm2inch(thick));
	}

	@Override
	protected boolean Print_HLine(double xPos, double yPos, double length,
			double thick) {
		return mSmartPrint.Print_HLine(0, mm2inch(xPos), mm2inch(yPos),
				mm2inch(length), mm2inch(thick));
	}

	@Override
	protected boolean PrintText(double xPos, double yPos, FontSizeIF fontSize,
			boolean bold, String text) {
		return mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), mm2inch(yPos),
				null, bold, (int) getFontSize(fontSize), text);
	}

	@Override
	protected boolean Print_QRCode(double xPos, double yPos,
			double widthAndHeight, String content) {
		Bitmap bitmap = createQRCode(content, (int) widthAndHeight);
		boolean result = false;
		if (bitmap != null) {
			result = mSmartPrint.DSZPLDrawGraphics(mm2inch(xPos),
					mm2inch(yPos), bitmap);
		}
		return result;
	}

	@Override
	protected boolean PrintCenterTextInCell(double xPos, double yPos,
			double CellWidth, FontSizeIF fontSize, String text) {
		return mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(xPos),
				mm2inch(yPos), mm2inch(CellWidth), null, false,
				(int) getFontSize(fontSize), text);
	}
	@Override
	protected boolean PrintCode128(double xPos, double yPos,
			double barcodeHeight, Code128Type code128type,
			boolean showBarcodeValues, String content) {
		boolean result = false;
		switch (code128type) {
		case T1:
			result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos),
					mm2inch(yPos), mm2inch(barcodeHeight), 26,
					28, showBarcodeValues, false, content);
			break;
		case PRINT_GOODS_80:
			result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos),
					mm2inch(yPos), mm2inch(barcodeHeight), 26,
					28, showBarcodeValues, false, content);
			break;
		case AUTO:
			result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos),
					mm2inch(yPos), mm2inch(barcodeHeight), 26,
					28, showBarcodeValues, false, content);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	protected boolean SetCutter(int itype, boolean bCutter) {
		return mSmartPrint.DSZPLSetCutter(itype, bCutter);
	}
}
