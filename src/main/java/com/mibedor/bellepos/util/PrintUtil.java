/*
 * Sends transfer, return, sales, tag, location and replenishment print jobs to a network printer
 * through SmartPrint. A public entry method copies its data into fields and calls printerStart.
 * checkStampIp then picks a stored address and links either at once or after showStampDialog is
 * confirmed. SmartPrint is built with handler and reports back there; a ready status starts the
 * job for stampPosition on a ThreadUtils worker. The page methods draw in inches, mostly from
 * millimetres via mm2inch, end each page and close Wi-Fi after the last one. Layout state such as
 * tailPos, linkList, the column edges and xpos/ypos lives in fields, so jobs on one instance must
 * run one at a time.
 */
package com.mibedor.bellepos.util;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;

import com.fendario.print.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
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
import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import com.mibedor.base.util.NetUtil;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import java.util.LinkedList;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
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
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Printer helper that, once the printer status is read, sends the job chosen by stampPosition from
 * the data held in its fields. The fields used by a given stampPosition must be filled before the
 * handler receives STATE_LISTEN.
 * <p>
 * Prints transfer bill labels and barcodes over a Wi-Fi printer connection.
 * <p>
 * Prints sales tickets.
 * <p>
 * Prints the horizontal transfer document. print1 stores the column positions in fields and the
 * row code reads them back, so one instance should print one page at a time.
 * <p>
 * Builds transfer labels and printer test pages on a SmartPrint printer. Every position is given
 * in millimetres and converted with mm2inch before it is passed to the printer.
 * <p>
 * Builds tag labels and transfer box labels on a SmartPrint printer. Positions are written in
 * millimetres and passed through mm2inch before each call.
 * <p>
 * 打印小票
 * <p>
 * Prints a sales ticket on the E-series printer through SmartPrint. The header and item rows are
 * placed in millimetres converted with mm2inch, while the tail is placed in inch offsets from
 * tailPos.
 * <p>
 * Draws small and large item labels and replenishment sheets through SmartPrint, with every
 * position given in millimetres and converted by mm2inch. The fields y, yy, xx, xpos and ypos hold
 * state across calls, so two print jobs on one instance must not overlap.
 */
@SuppressWarnings({ "static-access", "unused", "deprecation" })
public class PrintUtil extends PrinterCode implements PrinterInter {
	public static final String TAG = "PrintUtil";
	// Created on first need in DocTestPrint, checkStampIp or showStampDialog, always with this
	// instance's handler, so every link status arrives in handleMessage. The page methods expect
	// it to be set before they run.
	private SmartPrint mSmartPrint = null; //标签打印机
	// Gate for printerStart: a request reaches checkStampIp only while this is true. printerStart
	// sets it false on entry. The failure branches, the direct link and either dialog button set
	// it back to true.
	private boolean isStamp = true;
	// Printed on the test pages. Only DocTestPrint assigns it, so a test page reached another way
	// shows whatever was stored last.
	private String xmlIP;
	// Port appended to every link address as ip + ":" + post.
	private String post = "9100";
	// 打印浓度
	private int dark = 5;
	// Single bill read by positions 0, 2, 8, 100002 and 100005, and named in the dialog text for
	// 0, 2 and 8.
	private TransferBean transferBean;
	// Replaced by the detail query in branches 2 and 3. Branches 8 and 9 pass it to
	// transferHzDocumentPrint, which draws from its two bean lists instead.
	private List<TransferDetailDtl> transferDtls = new ArrayList<TransferDetailDtl>();
	// Untyped Dao for TransferDetailDtl rows, set in initData. It serves the ordered detail
	// queries, the raw SQL of branches 8 and 9, and the brand and box counts in ToQRCodeString.
	private Dao transferDetailDtlDao;
	/**
	 * True from the first handled message until a job finishes, fails, or the printer status rules
	 * it out.
	 * When true, the direct-link branch of checkStampIp does not link and only shows a toast.
	 */
	private boolean isPrinting = false;
	
	// Message codes for handler. Only STATE_LISTEN (status check) and STATE_CONNECTING have their
	// own case; STATE_NONE, STATE_CONNECTED and any other value fall to the generic failure toast.
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	// Job selector shared by checkStampIp, showStampDialog and handleMessage. Branches exist for 0
	// to 11 and 100001 to 100010; 7 has an empty branch.
	private int stampPosition;
	//多条打印
	private List<TransferBean> myList;
	// Return bills read only by branch 100009, stored by ReturnPrintTms.
	private List<BillReturnListBean> myReturnListBeans; // 退货单打印
	//小票打印
	private int num_sale_ticket_pda;
	//订单信息
	private List<SalesDtlBean> orderDtlList;
	// Payment lines for the local sale positions 4 and 6.
	private List<OrderPayWayBean> orderPayWayList;
	// Tags for position 100003, one printGoodTag call per entry.
	private List<GoodTagBean> goodTagBeanList;
	/** vip信息 */
	private List<CustomerCards> customerCardsList;
	/**
	 * 打印商品明细
	 */
	private HashMap<String,List<String[]>> BoxMap;
	/**
	 * 物流信息
	 */
	private HashMap<String, TmsLocation> TmsMap;
	// 订单详情
	private List<OcOrderDtlDto> ocOrderDtlList; 
	// 支付方式
	private List<OcOrderPaywayDto> paywayList;
	// 订单信息
	private OcOrderMainDto mainDto;
	private List<TransferBean> list;
	// Local sale header for positions 4 and 6.
	private SalePrintDto salePrintDto;
	// Location labels for position 100006; each item gets getPrintNum copies.
	private LocationBean locationBean;
	// Single replenishment sheet for 100007. Branch 100008 overwrites it with each sheet of its
	// list in turn.
	private SupplyGoodsDto supplyGoods;
	// Detail lines matching supplyGoods; branch 100008 reloads it from the database for every
	// sheet.
	private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
	// Built lazily inside branch 100008 and kept for later batches.
	protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;
	// Sheets for position 100008.
	private List<SupplyGoodsDto> supplyGoodsList;

	// Rebuilt by showStampDialog for the batch message and emptied by either dialog button.
	private StringBuilder stringBuilder;
	// Remark text split at "。" into sentences by every tail method; an empty value or the text
	// "null" prints no remark block.
	private String print_ticket_remark; // 小票特别提示
	// Read in initData from the application context; the value "U010105" sends positions 4, 5 and
	// 6 to the NewPrintSaleList layouts.
	private String organTypeNo;
	// Used only by ReturnToQRCodeString for the brand and box count of a return bill.
	private Dao billDeliveryReturnDtlDao;
	/** 小票显示款号(0)或条码 */
	private int ticket_display_styleno_itemcode; // 小票上打印款号、货号的规则
	// Value 0 prints the tag price and discount columns in the two PrintSaleList layouts; the New
	// and E layouts print them whatever this holds.
	private int is_ticket_display_discount;
	// Value 1 lets ticket_print_brand_name be printed in the head of each layout that checks it.
	private int is_ticket_display_brand_logo;
	// Value 0 prints a brand column in PrintSaleList(SalePrintDto...); initData reads it with
	// default 1, which hides the column.
	private int is_ticket_display_brand_no;
	/** 品牌名称 */
	private String ticket_print_brand_name;
	/** 微信二维码地址 */
	private String ticket_print_weixin_qrcode; // 微信关注二维码
	/** 微博二维码地址 */
	private String ticket_print_weibo_qrcode; // 微博关注二维码
	/** 是否显示VIP信息()*/
	private int is_show_vip_info_baroque;// 是否显示巴洛克风格会员信息维护 0否 1是
	// In the printTail methods, 0 prints the companyName preference on the change row and 1 leaves
	// it out.
	private int is_ticket_display_company_name;// 是否显示小票公司名称 0否 1是
	// Read only by the two printHead methods: 0 prints the shop name at 28 mm, 1 leaves it out.
	private int is_ticket_display_shop_name;// 是否显示专柜名称 0否 1是
	/**是否小票显示商店地址*/
	private int is_ticket_display_shop_address;// 是否显示地址名称 0否 1是
	/**是否小票显示VIP会员信息*/
	private int is_ticket_display_vip_info;// 是否显示普通会员信息 0否 1是
	// Device connection info, read in initData; the test pages print its IP through intToIp.
	private WifiInfo wifiInfo=null;
	// When true, showStampDialog links without asking. printerStart clears it after checkStampIp
	// returns, so it covers one request only.
	private boolean isNotifyPrint = false;
	
	// The anonymous Handler binds to the Looper of the thread that creates this object, so
	// PrintUtil must be built on a thread with a Looper, such as the UI thread.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { // handle
		// Sets isPrinting, then branches on msg.what. For STATE_LISTEN it reads DSReadStat: text
		// containing "reset by peer" gives the in-use toast, "2" starts the job for stampPosition,
		// "0" reports that linking is still under way, and any other status is shown as an error
		// code unless the job is 100003. Status "2" is the only one that starts a worker.
		@Override
		public void handleMessage(Message msg) {
			
			// Logs only; the READDATE bundle value plays no part in the decision, which rests on
			// DSReadStat.
			Logger.d(TAG, msg.what + "----->" + msg.getData().getString("READDATE"));
			// Set before the switch, so failure messages also pass through the busy state. The
			// reset-by-peer, "0", other-status, STATE_CONNECTING and default branches clear it
			// again; each worker clears it on a failure or after its last page.
			isPrinting = true;
			switch (msg.what) {
			case STATE_LISTEN:// 进入此分支，判断打印机的状态
				// Checked first, so a busy printer never reaches the status comparisons below.
				if (mSmartPrint.DSReadStat().contains("reset by peer")) {
					ToastUtil.toasts(context, context.getString(R.string.PrinterInUseRetry));
                    isPrinting = false;
				} else {
					// Both the reference test and equals are evaluated; equals decides, so any "2"
					// string starts a job.
					if (mSmartPrint.DSReadStat() == "2" || mSmartPrint.DSReadStat().equals("2")) {
						ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Processing));
						// Stamp_Page_Choice picks the label size for the transfer, TMS, box and
						// location positions: 0 selects the 2.3-inch methods printSample,
						// printTMSSample, printReturnTMSSample and printBoxSample, 1 the 3-inch
						// barcode methods. Location labels treat every non-zero value like 1.
						int pageChoice = PreferenceUtils.getPrefInt(context, "Stamp_Page_Choice", 0);
						//单条 或 多条连续打印
						final int print_ticket_size = PreferenceUtils.getPrefInt(context, "print_ticket_size", 0);
						//单条打印
						if (stampPosition == 0) {
							// Position 0 prints one transfer label from transferBean. Arguments 0
							// and 1 mark it as the only bill, so the page method closes Wi-Fi
							// after it. Printing runs on a ThreadUtils worker so this handler
							// returns at once; toasts from the worker go through toastsInThread
							// with this handler.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									if (pageChoice == 0) {
										boolean isSuccess = printSample(transferBean,0,1);

										if (isSuccess) {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									} else 	if (pageChoice == 1) {
										// Page choice 1 draws the 3-inch barcodePrint layout; the
										// result handling is the same as for choice 0.
										boolean isSuccess = barcodePrint(transferBean,0,1);
										
										if (isSuccess) {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						} else if (stampPosition == 1) {
							// Position 1 prints one label per bill in myList. The loop does not
							// stop on a failure; each result only picks the toast, and the
							// completion toast appears only when the last bill succeeds.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < myList.size(); i++) {
										if (pageChoice == 0) {
											// The index and list size let printSample close the
											// Wi-Fi link only after the bill at index size - 1.
											isSuccess = printSample(myList.get(i),i,myList.size());
										} else 	if (pageChoice == 1) {
											isSuccess = barcodePrint(myList.get(i),i,myList.size());
										}
										
										if (isSuccess) {
											if (i == myList.size() - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												// Intermediate bills show the in-progress toast and
												// keep isPrinting set.
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						} else if (stampPosition == 2) {
							// Position 2 prints the vertical detail sheet of transferBean, reading
							// its lines from the database on the worker.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									try {
										// Lines are ordered by itemCode ascending, and the result
										// replaces the transferDtls field.
										transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo",transferBean.getBillNo()).query();
										// 13 rows fit on a page and one extra slot is counted for
										// the total row, then the count is rounded up. Example: 25
										// lines give 26 / 13 = 2 pages with no remainder; 26 lines
										// give 27 / 13 = 2 remainder 1, so 3 pages, the last
										// carrying only the total.
										int all_page = (transferDtls.size() + 1) / 13;
										if ((transferDtls.size() + 1) % 13 != 0) {
											all_page++;
										}
										
										for (int i = 0; i < all_page; i++) {
											// Arguments 0 and 1 mark a single bill; the page index
											// i and all_page let printTransferDetail pick its rows
											// and close Wi-Fi after the last page.
											boolean isSuccess = printTransferDetail(transferBean,transferDtls,all_page, i ,0,1);
											
											if (isSuccess) {
												if (i == all_page - 1) {
													ToastUtil.toastsInThread(context,context.getString(R.string.PrintOrderSentComplete),handler);
													isPrinting = false;
												} else {
													ToastUtil.toastsInThread(context,context.getString(R.string.PrintOrderSentIng),handler);
												}
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintOrderSentFail),handler);
												isPrinting = false;
											}
										}
									} catch (SQLException e) {
										// A failed query is only logged, and no page is sent for
										// this request.
										e.printStackTrace();
									}
								}
							});
						} else if (stampPosition == 3) {
							// Position 3 runs the same paging for each bill in myList, querying
							// that bill's lines first.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < myList.size(); i++) {
										try {
											transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo",myList.get(i).getBillNo()).query();
											int all_page = (transferDtls.size() + 1) / 13;
											if ((transferDtls.size() + 1) % 13 != 0) {
												all_page++;
											}
											
											for (int j = 0; j < all_page; j++) {
												// Both the bill index and the page index are passed,
												// so the link closes only after the last page of the
												// last bill.
												boolean isSuccess = printTransferDetail(myList.get(i),transferDtls,all_page, j,i,myList.size());
												
												if (isSuccess) {
													// The completion toast needs both the last bill and
													// its last page.
													if (i == myList.size() - 1 && j == all_page - 1) {
														ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
														isPrinting = false;
													} else {
														ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
													}
												} else {
													ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
													isPrinting = false;
												}
											}
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
									
								}
							});
							
						} else if (stampPosition ==4) {
							// Position 4 prints num_sale_ticket_pda copies of a local sale. The
							// print_ticket_size preference chooses the layout: 0 the continuous
							// layouts, 1 the single-page EPrintSaleList. Any other value leaves
							// isSuccess false and shows the failure toast.
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									// num_sale_ticket_pda comes from initData with default 1. The
									// last argument counts down as num - i, so the final copy
									// passes 1, the value on which every sale layout closes Wi-Fi.
									// Example: 3 copies pass 3, 2 and 1.
									for (int i = 0; i < num_sale_ticket_pda; i++) {
										boolean isSuccess = false;
										// 连续打印小票
										if (print_ticket_size == 0) {
											// organTypeNo "U010105" picks the NewPrintSaleList
											// layout, which also takes the member cards; any other
											// value, including the empty default, uses
											// PrintSaleList.
											if (organTypeNo.equals("U010105")) {
												isSuccess = NewPrintSaleList(salePrintDto, orderDtlList,orderPayWayList, customerCardsList,num_sale_ticket_pda - i);
											} else {
												isSuccess = PrintSaleList(salePrintDto, orderDtlList,orderPayWayList, num_sale_ticket_pda - i);
											}
										}// 单张打印小票
										else if (print_ticket_size == 1) {
											isSuccess = EPrintSaleList(salePrintDto, orderDtlList,orderPayWayList, customerCardsList,num_sale_ticket_pda - i);
										}

										if (isSuccess) {
											if (i == num_sale_ticket_pda - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						} else if (stampPosition ==5) {// 打印订单
							// Position 5 prints num_sale_ticket_pda copies of an online order from
							// paywayList, ocOrderDtlList and mainDto, with the same countdown in
							// the last argument and the same organTypeNo switch.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < num_sale_ticket_pda; i++) {
										boolean isSuccess;
										if (organTypeNo.equals("U010105")) {

											isSuccess = NewPrintSaleList(paywayList,ocOrderDtlList,mainDto,num_sale_ticket_pda - i);
										} else {
											isSuccess = PrintSaleList(paywayList,ocOrderDtlList,mainDto,num_sale_ticket_pda - i);
										}

										if (isSuccess) {
											if (i == num_sale_ticket_pda - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						} else if( stampPosition == 6){
							// Position 6 prints exactly as position 4. The difference is in
							// checkStampIp, which links 6 straight to the printA address with no
							// dialog, while 4 goes through showStampDialog.
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {

									for (int i = 0; i < num_sale_ticket_pda; i++) {
										boolean isSuccess = false;
										// 连续打印小票
										if (print_ticket_size == 0) {
											if (organTypeNo.equals("U010105")) {
												isSuccess = NewPrintSaleList(salePrintDto, orderDtlList,orderPayWayList, customerCardsList,num_sale_ticket_pda - i);
											} else {
												isSuccess = PrintSaleList(salePrintDto, orderDtlList,orderPayWayList, num_sale_ticket_pda - i);
											}
										}// 单张打印小票
										else if (print_ticket_size == 1) {
											isSuccess = EPrintSaleList(salePrintDto, orderDtlList,orderPayWayList, customerCardsList,num_sale_ticket_pda - i);
										}

										if (isSuccess) {
											if (i == num_sale_ticket_pda - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						}
						else if(stampPosition == 7){
						}else if( stampPosition ==8){
							// Position 8 prints the horizontal document of transferBean: one row
							// per item, box and size kind, with quantities spread across size
							// columns.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									GenericRawResults<String[]> rawResults = null;
									GenericRawResults<String[]> rawResultAll = null;
									// 2.传入SQL语句
									try {
										// Groups the bill's lines by item, box and size kind.
										// Columns come back as strings: seven grouping values, the
										// summed sendOutQty, and size@quantity pairs joined by
										// "_". Example: size 36 with 2 and size 37 with 1 give a
										// sum of 3 and "36@2_37@1".
										String sql = "SELECT " +
												"itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo," +
												"sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')" +
												"FROM billtransfer_wait_detail d " +
												"WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
										// One row per size kind, listing every size of that kind
										// as size@sizeKind pairs; transferHzDocumentPrint keeps
										// only the part before "@", without duplicates, as the
										// header columns of that kind.
										String sql2 = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') " +
												"from billtransfer_wait_detail d WHERE d.billNo =?  " +
												"GROUP BY sizekind";
										// The bill number is bound to the ? parameter rather than
										// joined into the SQL.
										rawResults = transferDetailDtlDao.queryRaw(sql,transferBean.getBillNo());
										rawResultAll = transferDetailDtlDao.queryRaw(sql2,transferBean.getBillNo());
										// getResults reads every row into a list, so the cursor
										// can be closed before the rows are used.
										List<String[]> rDelReturnResults = rawResults.getResults();
										rawResults.close();

										List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<TransferHorizontalPrintBean>();
										List<String> sizeKind = new ArrayList<String>();

										for (String[] resultArray : rDelReturnResults) {
											TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
											if (resultArray != null) {
												// Columns are read by position in SELECT order; the
												// setters must keep that order if the query changes.
												int i = 0;
												transferHorizontalPrintBean.setItemNo(resultArray[i++]);
												transferHorizontalPrintBean.setItemCode(resultArray[i++]);
												transferHorizontalPrintBean.setItemName(resultArray[i++]);
												transferHorizontalPrintBean.setBrandName(resultArray[i++]);
												transferHorizontalPrintBean.setBoxNo(resultArray[i++]);
												transferHorizontalPrintBean.setSizeKind(resultArray[i++]);
												transferHorizontalPrintBean.setSizeNo(resultArray[i++]);
												// The sum column arrives as text and is parsed into
												// an int here.
												transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[i++]));
												transferHorizontalPrintBean.setSizeData(resultArray[i++]);
												horizontalPrintBeanList.add(transferHorizontalPrintBean);

											}
										}

										List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<TransferSizeDataBean>();
										for (String[] resultArray : rawResultAll.getResults()) {
											TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
											if (resultArray != null) {
												int i = 0;
												transferSizeDataBean.setSizeKind(resultArray[i++]);
												transferSizeDataBean.setSizeNoAll(resultArray[i++]);
												transferSizeDataBeanList.add(transferSizeDataBean);
											}
										}


										// Each page holds 14 row slots less one per size kind,
										// because each kind takes its own header line; one slot is
										// kept for the total. Example: 20 rows and 2 kinds give 21
										// / 12 = 1 remainder 9, so 2 pages.
										int size_ = (horizontalPrintBeanList.size() + 1) % (14 - transferSizeDataBeanList.size());
										int all_page = (horizontalPrintBeanList.size() + 1) / (14 - transferSizeDataBeanList.size());

										if (size_ != 0) {
											all_page++;
										}

										for (int i = 0; i < all_page; i++) {
											// Bill index 0 of 1 marks a single bill, so the link
											// closes after the last page.
											boolean isSuccess = transferHzDocumentPrint(transferBean,transferDtls,all_page, i ,0,1,horizontalPrintBeanList,transferSizeDataBeanList);
											if (isSuccess) {
												if (i == all_page - 1) {
													ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
													isPrinting = false;
												} else {
													ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
												}
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
												isPrinting = false;
											}
										}
										// The working lists are emptied once every page has been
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


						}else if( stampPosition ==9){
							// Position 9 repeats the position 8 steps for each bill in myList,
							// with fresh queries and lists per bill.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									GenericRawResults<String[]> rawResults = null;
									GenericRawResults<String[]> rawResultAll = null;
									// 2.传入SQL语句
									for (int n = 0; n < myList.size(); n++) {
										try {
											String sql = "SELECT " +
													"itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo," +
													"sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')" +
													"FROM billtransfer_wait_detail d " +
													"WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
											String sql2 = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') " +
													"from billtransfer_wait_detail d WHERE d.billNo =?  " +
													"GROUP BY sizekind";
											rawResults = transferDetailDtlDao.queryRaw(sql,myList.get(n).getBillNo());
											rawResultAll = transferDetailDtlDao.queryRaw(sql2,myList.get(n).getBillNo());
											List<String[]> rDelReturnResults = rawResults.getResults();
											rawResults.close();

											List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<TransferHorizontalPrintBean>();
											List<String> sizeKind = new ArrayList<String>();

											for (String[] resultArray : rDelReturnResults) {
												TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
												if (resultArray != null) {
													int i = 0;
													transferHorizontalPrintBean.setItemNo(resultArray[i++]);
													transferHorizontalPrintBean.setItemCode(resultArray[i++]);
													transferHorizontalPrintBean.setItemName(resultArray[i++]);
													transferHorizontalPrintBean.setBrandName(resultArray[i++]);
													transferHorizontalPrintBean.setBoxNo(resultArray[i++]);
													transferHorizontalPrintBean.setSizeKind(resultArray[i++]);
													transferHorizontalPrintBean.setSizeNo(resultArray[i++]);
													transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[i++]));
													transferHorizontalPrintBean.setSizeData(resultArray[i++]);
													horizontalPrintBeanList.add(transferHorizontalPrintBean);
												}
											}

											List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<TransferSizeDataBean>();
											for (String[] resultArray : rawResultAll.getResults()) {
												TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
												if (resultArray != null) {
													int i = 0;
													transferSizeDataBean.setSizeKind(resultArray[i++]);
													transferSizeDataBean.setSizeNoAll(resultArray[i++]);
													transferSizeDataBeanList.add(transferSizeDataBean);
												}
											}


											int size_ = (horizontalPrintBeanList.size() + 1) % (14 - transferSizeDataBeanList.size());
											int all_page = (horizontalPrintBeanList.size() + 1) / (14 - transferSizeDataBeanList.size());
											if (size_ != 0) {
												all_page++;
											}

											for (int i = 0; i < all_page; i++) {
												// n and the list size let the page method close
												// Wi-Fi only after the final page of the final bill.
												boolean isSuccess = transferHzDocumentPrint(myList.get(n),transferDtls,all_page, i ,n,myList.size(),horizontalPrintBeanList,transferSizeDataBeanList);
												if (isSuccess) {
													// The completion toast needs both the last bill and
													// its last page.
													if (n == myList.size() - 1 && i == all_page - 1) {
														ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
														isPrinting = false;
													} else {
														ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
													}
												} else {
													ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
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
						}else if (stampPosition ==100001) {
							// Position 100001 prints one logistics label per bill in myList; the
							// TMS methods look up each bill's location in TmsMap and drop the map
							// after the last label.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < myList.size(); i++) {
										if (pageChoice == 0) {
											isSuccess = printTMSSample(myList.get(i),i,myList.size());
										} else 	if (pageChoice == 1) {
											isSuccess = barcodeTMSPrint(myList.get(i),i,myList.size());
										}

										if (isSuccess) {
											if (i == myList.size() - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						}else if (stampPosition ==100002) {
							// Position 100002 prints a single logistics label for transferBean,
							// marked as the only one with 0 and 1.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									if (pageChoice == 0) {
										boolean isSuccess = printTMSSample(transferBean,0,1);

										if (isSuccess) {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									} else 	if (pageChoice == 1) {
										boolean isSuccess = barcodeTMSPrint(transferBean,0,1);

										if (isSuccess) {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});

						}else if (stampPosition ==100009) {
							// Position 100009 prints logistics labels for the return bills stored
							// by ReturnPrintTms.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < myReturnListBeans.size(); i++) {
										if (pageChoice == 0) {
											isSuccess = printReturnTMSSample(myReturnListBeans.get(i), i, myReturnListBeans.size());
										} else 	if (pageChoice == 1) {
											isSuccess = barcodeReturnTMSPrint(myReturnListBeans.get(i), i, myReturnListBeans.size());
										}

										if (isSuccess) {
											if (i == myReturnListBeans.size() - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						}
						else if (stampPosition ==100003) {
							// Position 100003 prints two-copy tags for each entry of
							// goodTagBeanList; both page choices call printGoodTag.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < goodTagBeanList.size(); i++) {
										if (pageChoice == 0) {
											isSuccess = printGoodTag(goodTagBeanList.get(i), i, goodTagBeanList.size());
										} else 	if (pageChoice == 1) {
											isSuccess = printGoodTag(goodTagBeanList.get(i), i, goodTagBeanList.size());
										}

										if (isSuccess) {
											if (i == goodTagBeanList.size() - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						}
						else if (stampPosition ==100004) {
							// Position 100004 prints box labels for each bill in myList, one label
							// per box entry stored in BoxMap under that bill number.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < myList.size(); i++) {
										if (pageChoice == 0) {
											isSuccess = printBoxSample(myList.get(i),i,myList.size());
										} else 	if (pageChoice == 1) {
											isSuccess = barcodeBoxPrint(myList.get(i),i,myList.size());
										}

										if (isSuccess) {
											if (i == myList.size() - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						}
						else if (stampPosition ==100005) {
							// Position 100005 prints the box labels of the single transferBean.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									if (pageChoice == 0) {
										boolean isSuccess = printBoxSample(transferBean,0,1);

										if (isSuccess) {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									} else 	if (pageChoice == 1) {
										boolean isSuccess = barcodeBoxPrint(transferBean,0,1);

										if (isSuccess) {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
											isPrinting = false;
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						}else if(stampPosition == 100007){//补货单
							// Position 100007 prints the one replenishment sheet given to
							// SupplyGoodsPrint; 0 and 1 mark it as the only sheet.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = barcodePrintSupplyGoods(supplyGoods, supplyGoodsDetailDtos, 0,1);
									if (isSuccess) {
										ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
										isPrinting = false;
									} else {
										ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
										isPrinting = false;
									}
								}
							});
						}else if(stampPosition == 100008){
							// Position 100008 prints every sheet in supplyGoodsList, loading each
							// sheet's lines by supplyGoodsNo on the worker.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									if(supplyGoodsDetailDtoHelp == null) {
										supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
									}

									for (int i = 0; i < supplyGoodsList.size(); i++) {
										// Overwrites supplyGoods and supplyGoodsDetailDtos with
										// each sheet in turn, so after the batch they hold the
										// last sheet.
										supplyGoods = supplyGoodsList.get(i);
										try {
											supplyGoodsDetailDtos = supplyGoodsDetailDtoHelp.queryBuilder().where().eq("supplyGoodsNo", supplyGoods.getSupplyGoodsNo()).query();
										} catch (SQLException e) {
											e.printStackTrace();
											// A failed query ends the whole batch: the remaining
											// sheets are not printed and isPrinting is cleared.
											ToastUtil.toasts(context, "获取补货单商品明细失败！");
											isPrinting = false;
											return;
										}
										boolean isSuccess = barcodePrintSupplyGoods(supplyGoods, supplyGoodsDetailDtos,i,supplyGoodsList.size());
										if (isSuccess) {
											if (i == supplyGoodsList.size() - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											}else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						} else if(stampPosition == 100010){// 外厂特性 退货单 
                             // Position 100010 prints the return labels stored by
                             // PrintOutFactoryLabel through printReturnLabel and the drawing
                             // adapters at the end of this class.
                             ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < mOutFactoryLableBeanList.size(); i++) {
                                        boolean isSuccess = printReturnLabel(mOutFactoryLableBeanList.get(i),i,mOutFactoryLableBeanList.size());
										if (isSuccess) {
											if (i == mOutFactoryLableBeanList.size() - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
                             });
						}
						else if (stampPosition == 10) {
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									// The test positions 10 and 11 clear isPrinting before
									// printing; PrintDocTest and PrintTagTest close the link
									// themselves.
									isPrinting = false;
									if (PrintDocTest()) {
										ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
									} else {
										ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
									}
								}
							});
						} else if (stampPosition == 11) {
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									isPrinting = false;
									if (PrintTagTest()) {	
										ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete), handler);
									} else {
										ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
									}
								}
							});							
						} else if (stampPosition == 100006) {
							// Position 100006 prints location labels: getPrintNum copies for each
							// item of locationBean. isSuccess keeps only the last copy's result,
							// which decides the toast for that item.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < locationBean.getItems().size(); i++) {
										for (int j = 0; j < locationBean.getPrintNum(); j++) {
											if (pageChoice == 0) {
												// The copy index j goes in last, so the page method
												// closes Wi-Fi only after the final copy of the
												// final item.
												isSuccess = PrintGood(locationBean,i,locationBean.getItems().size(),j);
											} else 	{
												isSuccess = barcodePrintGood(locationBean,i,locationBean.getItems().size(),j);
											}
										}
										
										if (isSuccess) {
											if (i == locationBean.getItems().size() - 1) {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentComplete),handler);
												isPrinting = false;
											} else {
												ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentIng),handler);
											}
										} else {
											ToastUtil.toastsInThread(context,context.getString(R.string.PrintDataSentFail),handler);
											isPrinting = false;
										}
									}
								}
							});
						}

					}// if
					else if (mSmartPrint.DSReadStat() == "0"|| mSmartPrint.DSReadStat().equals("0")) {
						// Status "0" clears the busy flag and reports that linking is under way;
						// no job starts.
						isPrinting = false;
						ToastUtil.toasts(context, context.getString(R.string.PrinterConnectionIng));
					}
					else {
						// Any other status ends the attempt, and its text is appended to the
						// failure toast.
						isPrinting = false;

						if (stampPosition != 100003) { // 打印商品标签时不提示错误码
							ToastUtil.toasts(context,
									context.getString(R.string.PrinterConnection_FailCode)
											+ mSmartPrint.DSReadStat());
						}
					}

				}// else
				break;
			case STATE_CONNECTING:// socket连接错误
				ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Error));
				isPrinting = false;
				break;
			// STATE_NONE, STATE_CONNECTED and any unknown code end here with the generic failure
			// toast.
			default:
				ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Fail));
				isPrinting = false;
				break;
			}
		}// handleMessage
	};// handler


	// Typeface passed to every DSZPLPrintTextLine in the sale layouts; this class never assigns
	// it, so those calls receive null.
	Typeface fontface = null;
	// Scratch list of "payName:amount" strings shared by all tail methods; each one clears it
	// before adding its own payments.
	LinkedList<String> linkList = new LinkedList<>();
	// Top of the tail block in millimetres. The list methods set it just before calling a tail
	// method, which converts it with mm2inch and places every tail row as an inch offset from it.
	double tailPos = 0.0;
	double balanceXpos = mm2inch(67.0);
	double salePrintXpos = 0.0;
	// Font size of the DSZPLPrintTextLine calls in all sale layouts; a few head titles use 22
	// instead.
	int fontSize = 20;
	int intemp = 0;
	// Number of size kinds on the current horizontal page. transferHzDocumentPrint sets it before
	// print1, which uses it for the thicker header line and the shortened columns.
	int typesend = 0;
	int datarow = 0;
	// Largest count of distinct sizes in one size kind. transferHzDocumentPrint only raises it and
	// never lowers it, so on one instance it keeps the largest count seen so far, and print1 sizes
	// the columns from it.
	int typecolmax = 0;
	// Column edges in inches set by print1 and read back by the row code in
	// transferHzDocumentPrint: thirdpos brand, forthpos box, fivepos size kind, typestart first
	// size column.
	double thirdpos = 0.0;
	double forthpos = 0.0;
	double fivepos = 0.0;
	double typestart = 0.0;
	// 0.28-inch shift subtracted from the y positions in print1 and transferHzDocumentPrint, so
	// the whole horizontal layout moves by this one value.
	double yPoschange = 0.28;
	// Font size for all replenishment sheet text.
	int textSize = 23;
	// Per-row heights in millimetres on the replenishment sheet: yy follows the item code column,
	// xx the storage column. barcodePrintSupplyGoods resets both to 3.5 before and after the
	// page-break test of each row.
	double yy = 3.5;
	double xx = 3.5;
	// Top of the current replenishment row below the table head, in millimetres; reset to 0 for
	// each sheet and each new page. PrintSaleList(OcOrder...) also adds to it on page breaks, and
	// barcodePrintSupplyGoods resets it before use.
	double y = 0.0;
	// Origin of the replenishment sheet in millimetres; barcodePrintSupplyGoods sets it to 4 and 1
	// and PrintSupplyGoodsHead draws from it. Several page methods declare locals named xpos and
	// ypos that hide these fields.
	int xpos = 3;
	// printTMSSample reads this field directly to place the transfer type text.
	int ypos = 3;

	public PrintUtil(Context context) {
		// context is assigned before initData, which reads preferences and Daos through it. It is
		// later cast to Activity when SmartPrint is created, so an Activity must be passed.
		this.context = context;
		initData();
	}

	private void initData() {
		// Both Daos are untyped, so ToQRCodeString and ReturnToQRCodeString cast their query
		// results.
		transferDetailDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		billDeliveryReturnDtlDao = DbManager.getInstance(context).getDao(BillDeliveryReturnDtl.class);

		// Display flags are read once here; a preference changed later is seen only by a new
		// PrintUtil.
		is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_address", 0);
		is_ticket_display_discount = PreferenceUtils.getPrefInt(context, "is_ticket_display_discount", 0);
		is_ticket_display_company_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_company_name", 0);
		// Copy count for the sale positions, with default 1.
		num_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "num_sale_ticket_pda", 1);
		// Default 1 hides the brand column of PrintSaleList(SalePrintDto...).
		is_ticket_display_brand_no = PreferenceUtils.getPrefInt(context, "is_ticket_display_brand_no", 1);
		print_ticket_remark = PreferenceUtils.getPrefString(context, "print_ticket_remark", "");

		ticket_print_weixin_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weixin_qrcode", "");
		ticket_print_weibo_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weibo_qrcode", "");
		// Value 1 adds the member points table to the NewPrintSaleList and EPrintSaleList tails
		// when member cards are given.
		is_show_vip_info_baroque = PreferenceUtils.getPrefInt(context, "is_show_vip_info_baroque", 0);
		// Value 1 adds the member number line to NewprintTail(SalePrintDto...) and EprintTail when
		// the sale has a member number.
		is_ticket_display_vip_info = PreferenceUtils.getPrefInt(context, "is_ticket_display_vip_info", 0);
		// Value 0 prints the style number where one exists, otherwise the item code, in
		// NewPrintSaleList(SalePrintDto...) and EPrintSaleList.
		ticket_display_styleno_itemcode = PreferenceUtils.getPrefInt(context, "ticket_display_styleno_itemcode", 0);

		// The connection info supplies the device IP shown on the test pages.
		wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		print_ticket_remark = PreferenceUtils.getPrefString(context, "print_ticket_remark", "");
		ticket_print_brand_name = PreferenceUtils.getPrefString(context, "ticket_print_brand_name", "");

		is_ticket_display_shop_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_name", 0);

		is_ticket_display_brand_logo = PreferenceUtils.getPrefInt(context, "is_ticket_display_brand_logo", 0);

		// Read through the application context; it decides the sale layout for positions 4, 5 and
		// 6.
		organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");

		wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}

	/**
	 * QC判断链接，链接成功上进入打印机测试
	 * 
	 * @param xmlIP
	 * @param stampPosition
	 */
	public void DocTestPrint(String xmlIP, int stampPosition) {
		// Without a network it closes an open SmartPrint Wi-Fi link and only shows a toast.
		if (!NetUtil.isNetworkConnected(context)) {
			if (mSmartPrint != null) {
				if (mSmartPrint.DSWifiState()) {
					mSmartPrint.DSCloseWifi();
				}
			}

			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		} else {
			// Stores the job and the address shown on the test page. Unlike printerStart, isStamp
			// is not checked and checkStampIp is skipped, so this xmlIP is the address linked
			// after confirmation.
			this.stampPosition = stampPosition;
			this.xmlIP = xmlIP;
			if (mSmartPrint == null) {
				// The cast requires context to be an Activity; the handler passed in receives the
				// link status.
				mSmartPrint = new SmartPrint((Activity) context, handler, 2);
			}

			// 打印流程2，实现了连接弹框显示
			showStampDialog(xmlIP);
		}
	}

	// Each print method only stores its arguments in fields and then calls printerStart. These
	// fields are never cleared, so data from an earlier job stays set. isNotifyPrint is the
	// exception: printerStart clears it after each request.
	@Override
	public void batchBarcodePrint(List<TransferBean> myList, int stampPosition) {
		this.myList = myList;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// Read by the single-bill positions 0, 2, 8, 100002 and 100005.
	@Override
	public void transferSinglePrint(TransferBean transferBean, int stampPosition) {
		this.transferBean = transferBean;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// With isNotifyPrint true, showStampDialog skips the confirmation and links at once, unless a
	// job is running.
	@Override
	public void notifySinglePrint(TransferBean transferBean, int stampPosition, boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.stampPosition = stampPosition;
		this.isNotifyPrint = isNotifyPrint;
		printerStart();
	}

	// Positions 4 and 6 read these four parts; the copy count comes from num_sale_ticket_pda, not
	// from the caller.
	@Override
	public void localSaleListPrint(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,
			List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, int stampPosition) {
		this.salePrintDto = salePrintDto;
		this.orderDtlList = orderDtlList;
		this.orderPayWayList = orderPayWayList;
		this.customerCardsList = customerCardsList;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// No test print is made here; DocTestPrint is the test path of this class.
	@Override
	public void PrintTest() {
	}

	// Stores the order parts read by position 5.
	public void onlineSaleListPrint(List<OcOrderPaywayDto> paywayList, List<OcOrderDtlDto> ocOrderDtlList,
			OcOrderMainDto mainDto, int stampPosition) {
		this.paywayList = paywayList;
		this.ocOrderDtlList = ocOrderDtlList;
		this.mainDto = mainDto;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// The map is keyed by bill number; the TMS label methods set TmsMap to null after the last
	// label, so each job brings its own map.
	@Override
	public void transferPrintTms(List<TransferBean> myList, HashMap<String, TmsLocation> tmsMap, int stampPosition) {
		this.myList = myList;
		this.TmsMap = tmsMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// Same map rule as transferPrintTms; isNotifyPrint skips the dialog for this one request.
	@Override
	public void transferSinglePrintTms(TransferBean transferBean, HashMap<String, TmsLocation> tmsMap, int stampPosition,
			boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint;
		this.TmsMap = tmsMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// Position 100003 prints these tags; checkStampIp links it straight to printA with no dialog.
	@Override
	public void onlineSaleGoodListPrint(List<GoodTagBean> goodTagBeanList, int stampPosition) {
		this.goodTagBeanList = goodTagBeanList;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// Stored as myReturnListBeans for position 100009, with the same map rule as the transfer TMS
	// jobs.
	@Override
	public void ReturnPrintTms(List<BillReturnListBean> myList, HashMap<String, TmsLocation> tmsMap, int stampPosition) {
		this.myReturnListBeans = myList;
		this.TmsMap = tmsMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// BoxMap keys are bill numbers; each bill in list2 needs an entry, read by printBoxSample or
	// barcodeBoxPrint.
	@Override
	public void transferPrintBox(List<TransferBean> list2, HashMap<String, List<String[]>> boxItemNumList,
			int stampPosition) {
		this.myList = list2;
		this.BoxMap = boxItemNumList;
		this.stampPosition = stampPosition;
		printerStart();

	}

	// Same box map rule for a single bill; isNotifyPrint skips the dialog.
	@Override
	public void transferSinglePrintBox(TransferBean transferBean, HashMap<String, List<String[]>> boxItemNumList,
			int stampPosition, boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint;
		this.BoxMap = boxItemNumList;
		this.stampPosition = stampPosition;
		printerStart();

	}

	// Position 100006 prints getPrintNum copies for every item of locationBean.
	@Override
	public void GoodTagPrint(LocationBean locationBean, int stampPosition) {
		this.locationBean = locationBean;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// Position 100007 prints this sheet with these lines as the only sheet.
	@Override
	public void SupplyGoodsPrint(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> supplyGoodsDetailDtos,
			int stampPosition, boolean isNotifyPrint) {
		this.supplyGoods = supplyGoods;
		this.supplyGoodsDetailDtos = supplyGoodsDetailDtos;
		this.isNotifyPrint = isNotifyPrint;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// Position 100008 loads the lines of each sheet itself, so only the headers are needed here.
	@Override
	public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> supplyGoodsList, int stampPosition) {
		this.supplyGoodsList = supplyGoodsList;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// Shows a toast only; this printer has no template for this job.
	@Override
	public void ReturnPrint(List<BillReturnListBean> myList, int stampPosition) {
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
	}

	// Stores the labels read by branch 100010 of handleMessage.
	@Override
	public void PrintOutFactoryLabel(List<OutFactoryLableBean> mOutFactoryLableBeanList, int position) {
		this.mOutFactoryLableBeanList = mOutFactoryLableBeanList;
		this.stampPosition = position;
		printerStart();
	}

	// Starts a print request: checks the network, then hands over to checkStampIp when no other
	// request is in progress.
	private void printerStart() {
		// Without a network no request is made, and an open Wi-Fi link is closed.
		if (!NetUtil.isNetworkConnected(context)) {
			if (mSmartPrint != null) {
				if (mSmartPrint.DSWifiState()) {
					mSmartPrint.DSCloseWifi();
				}
			}

			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		} else {
			// isStamp blocks a second request while a dialog or check is active; such calls are
			// dropped with no toast.
			if (isStamp) {
				isStamp = false;
				checkStampIp();
			}
		}
		// Cleared after every call, even a dropped one, so a notify flag applies to one request
		// only.
		isNotifyPrint = false;
	}

	// Picks the printer address by stampPosition. Positions 0, 1, 100001, 100002 and 100004 to
	// 100010 use the "printB" preference. Positions 6, 7 and 100003 use "printA" and link straight
	// away. Every other value uses "printA" through showStampDialog. Each failure branch sets
	// isStamp back to true so a later attempt can start, while the showStampDialog branches leave
	// it false.
	private void checkStampIp() {
		// printB serves the first group of positions below and printA all the others; an empty
		// address stops with a toast and frees isStamp.
		String xmlIP = PreferenceUtils.getPrefString(context, "printB", "");
		String xmlIPWIFI = PreferenceUtils.getPrefString(context, "printA", "");

		if (stampPosition == 0 || stampPosition == 1 || stampPosition == 100001 || stampPosition == 100002
				|| stampPosition == 100004 || stampPosition == 100005 || stampPosition == 100006
				|| stampPosition == 100007 || stampPosition == 100008 || stampPosition == 100009 || stampPosition == 100010) {
			if (!TextUtils.isEmpty(xmlIP)) {
				WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
				// An empty SSID is taken as the device not being on Wi-Fi.
				String wifiName = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(wifiName)) {
					showStampDialog(xmlIP);
				} else {
					ToastUtil.toasts(context, context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			} else {
				ToastUtil.toasts(context, context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		} else if (stampPosition == 6 || stampPosition == 7 || stampPosition == 100003) {
			if (!TextUtils.isEmpty(xmlIPWIFI)) {
				WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
				String wifiName = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(wifiName)) {
					// This direct branch refuses while a job runs; the dialog path checks
					// isPrinting only when the user confirms.
					if (isPrinting) {
						ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
						isStamp = true;
					} else {
						if (mSmartPrint == null) {
							mSmartPrint = new SmartPrint((Activity) context, handler, 2);
						}

						// The address is printA, a colon and the port in post;
						// DSSetWifiConnectTimeout(5000) follows the link call.
						mSmartPrint.DSLinkWifi(xmlIPWIFI + ":" + post);
						mSmartPrint.DSSetWifiConnectTimeout(5000);
						// No dialog waits here, so isStamp is freed at once.
						isStamp = true;
					}
				} else {
					ToastUtil.toasts(context, context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			} else {
				ToastUtil.toasts(context, context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		} else {
			if (!TextUtils.isEmpty(xmlIPWIFI)) {
				WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
				String wifiName = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(wifiName)) {
					showStampDialog(xmlIPWIFI);
				} else {
					ToastUtil.toasts(context, context.getString(R.string.PDANotConnectedWIFI));
					isStamp = true;
				}
			} else {
				ToastUtil.toasts(context, context.getString(R.string.WIFIIPNotNull));
				isStamp = true;
			}
		}
	}

    // Links to ip either at once for notify requests or after the user confirms a non-cancelable
    // dialog whose text names the bill or lists the batch.
    private void showStampDialog(final String ip) {
        // Notify requests skip the dialog: they free isStamp and link unless a job is running.
        if (isNotifyPrint) {
            isStamp = true;
            if (isPrinting) {
                ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
                return;
            }
            if (mSmartPrint == null) {
                mSmartPrint = new SmartPrint((Activity) context, handler, 2);
            }
            mSmartPrint.DSLinkWifi(ip + ":" + post);
            mSmartPrint.DSSetWifiConnectTimeout(5000);
            return;
        }
        // A fresh builder on each call; both buttons empty it again.
        stringBuilder = new StringBuilder();
        // Only the batch positions list their bills in the message.
        if (stampPosition == 1 || stampPosition == 3 || stampPosition == 9 || stampPosition == 100001) {
            for (int i = 0; i < myList.size(); i++) {
                // Entries are numbered from 1, one per line. Example: two bills give
                // "1、B1\r\n2、B2\r\n".
                stringBuilder.append((i + 1) + "、" + myList.get(i).getBillNo() + "\r\n");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        // The message depends on stampPosition; positions without their own text get a plain print
        // prompt.
        if (stampPosition == 0) {
            //打印标签
            builder.setMessage("是否进行单据" + transferBean.getBillNo() + "的标签打印，打印前请确认打印机使用的是标签纸");
        } else if (stampPosition == 1 || stampPosition == 100001) {
            //批量条码打印
            builder.setMessage("是否进行批量打印条码：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是标签纸");
        } else if (stampPosition == 2) {
            //竖打小票
            builder.setMessage("是否进行单据" + transferBean.getBillNo() + "的竖排详细打印，打印前请确认打印机使用的是连续纸");
        } else if (stampPosition == 3) {
            //批量竖排打印
            builder.setMessage("是否进行批量竖排打印单据：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是连续纸");
        } else if (stampPosition == 8) {
            //横排打印
            builder.setMessage("是否进行单据" + transferBean.getBillNo() + "的横排详细打印，打印前请确认打印机使用的是连续纸");
        } else if (stampPosition == 9) {
            //批量横排打印
            builder.setMessage("是否进行批量横排打印单据：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是连续纸");
        } else if (stampPosition == 10) {
            //打印测试
            builder.setMessage("是否进行单据打印测试？");
        } else if (stampPosition == 11) {
            //标签打印
            builder.setMessage("是否进行标签打印测试？");
        } else {
            // 测试打印
            builder.setMessage("是否打印");
        }
        // Not cancelable, so the dialog closes only through a button, and each button frees
        // isStamp.
        builder.setCancelable(false);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel frees isStamp without linking; isPrinting stays as it was.
                        stringBuilder.setLength(0);
                        isStamp = true;
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        stringBuilder.setLength(0);
                        // isStamp is freed before the busy check, so a later request can open a
                        // new dialog while a job still prints.
                        isStamp = true;
                        //判断是否正在打印
                        if (isPrinting) {
                            // A running job blocks the link, and the user has to start again
                            // later.
                            ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        } else {
                            if (mSmartPrint == null) {
                                mSmartPrint = new SmartPrint((Activity) context, handler, 2);
                            }
                            // The job starts only when handler later receives the ready status for
                            // this link.
                            mSmartPrint.DSLinkWifi(ip + ":" + post);
                            mSmartPrint.DSSetWifiConnectTimeout(5000);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }
                });
        builder.show();
    }

    // Converts millimetres to inches, the unit passed to SmartPrint positions here. Example: 25.4
    // mm gives 1.0, and 66 mm gives about 2.598.
    double mm2inch(double dbMM) {
        return dbMM / 25.4;
    }

    // Draws one 2.3-inch transfer label with a blank box-count line, the sender and receiver
    // cells, the bill barcode and a corner mark, then cuts and ends the page. persent and nums
    // locate the bill in its batch.
    private boolean printSample(TransferBean transferBean, int persent, int nums) {
        mSmartPrint.SetPageLength(2.3);
        // Local xpos shifts the frame right by 1 mm and hides the field of the same name.
        int xpos = 1;
        // PrintText with type 2 and empty text opens a page and type 3 ends it; every page method
        // here follows that pairing. The second argument is the darkness, 30 in most layouts.
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向(0为正向)
        mSmartPrint.DSSetDirection(0);
        //画线
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(1), mm2inch(66), mm2inch(0.3));   //线1
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(7), mm2inch(66), mm2inch(0.3));   //线2
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(16), mm2inch(66), mm2inch(0.3));   //线3
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(25), mm2inch(66), mm2inch(0.3));   //线4
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(40), mm2inch(66), mm2inch(0.3));   //线5
        // Vertical lines at 21 and 86.5 mm close the frame; the one at 39 mm splits the titles
        // from the value cells.
        mSmartPrint.Print_VLine(0, mm2inch(20 + xpos), mm2inch(1), mm2inch(39), mm2inch(0.3));  //线6
        mSmartPrint.Print_VLine(0, mm2inch(85.5 + xpos), mm2inch(1), mm2inch(39), mm2inch(0.3));  //线7
        mSmartPrint.Print_VLine(0, mm2inch(38 + xpos), mm2inch(7), mm2inch(18), mm2inch(0.3));  //线8
        //第一行
        mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(3), null, false, 22, "第_ _箱 , 共_ _箱 , 本 箱 数 量_ _, 总 数__");
        //发货方位置
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(20 + xpos), mm2inch(10), mm2inch(18), null, false, 20, "发货方");
        // Sender names of 14 characters or more break after the 14th character onto two lines at 8
        // and 12 mm; shorter names print on one line at 10 mm.
        if (transferBean.getShopNameFrom().length() >= 14) {
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(38 + xpos), mm2inch(8), mm2inch(48), null, false, 20, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom().substring(0, 14));
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(38 + xpos), mm2inch(12), mm2inch(48), null, false, 20, transferBean.getShopNameFrom().substring(14) + " ");
        } else {
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(38 + xpos), mm2inch(10), mm2inch(48), null, false, 20, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        }
        //收货方位置
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(20 + xpos), mm2inch(19), mm2inch(18), null, true, 24, "收货方");
        // Bill type 1317 prints the shop receiver, broken after 11 characters; 1319 prints the
        // store receiver; any other type leaves the receiver cell empty.
        if (transferBean.getBillType() == 1317) {//配送单
            if (transferBean.getShopName().length() >= 11) {
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(35 + xpos), mm2inch(17), mm2inch(48), null, true, 24, transferBean.getShopNo() + " " + transferBean.getShopName().substring(0, 11));
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(35 + xpos), mm2inch(21), mm2inch(48), null, true, 24, transferBean.getShopName().substring(11));
            } else {
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(35 + xpos), mm2inch(18.5), mm2inch(48), null, true, 24, transferBean.getShopNo() + " " + transferBean.getShopName());
            }
        } else if (transferBean.getBillType() == 1319) {//退仓单
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(35 + xpos), mm2inch(17), mm2inch(48), null, true, 24, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        //条形码
        if (transferBean.getBillNo().length() > 18) {
            // Bill numbers longer than 18 characters switch the barcode defaults to (1, 3) before
            // the code is drawn.
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }
        // Code 128 of the bill number at 22.5 mm across and 28 mm down.
        mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(21.5 + xpos), mm2inch(28), 0.3, 25, null, true, transferBean.getBillNo());

        //贝尔战队位置
        mSmartPrint.PrintBelle(mm2inch(22 + xpos), mm2inch(2), "转");
        //打印切纸
        mSmartPrint.DSZPLSetCutter(1, true);
        // The page-end result is the method's result; the drawing calls before it are not checked.
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // persent counts from 0, so the last bill has persent == nums - 1 and only then is Wi-Fi
        // closed. Example: nums 3 closes after persent 2.
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    // Draws the 3-inch transfer label: box-count line, sender and receiver, weight and send date,
    // bill barcode and remark. The receiver follows the bill-type rule of printSample, but names
    // are never broken.
    private boolean barcodePrint(TransferBean transferBean, int persent, int nums) {
        mSmartPrint.SetPageLength(3);
        int xpos = 1;
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向(0为正向)
        mSmartPrint.DSSetDirection(0);
        //画线
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(1), mm2inch(73), mm2inch(0.3));   //线1
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(11), mm2inch(73), mm2inch(0.3));   //线2
        // 21.5 - 4 puts the third line at 17.5 mm.
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(21.5 - 4), mm2inch(73), mm2inch(0.3));   //线3
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(26), mm2inch(73), mm2inch(0.3));   //线4
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(31), mm2inch(73), mm2inch(0.3));   //线5
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(36), mm2inch(73), mm2inch(0.3));   //线6
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(49), mm2inch(73), mm2inch(0.3));   //线7
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(54), mm2inch(73), mm2inch(0.3));   //线8
        // The frame runs from 18 to 90.6 mm across and from 1 to 54 mm down.
        mSmartPrint.Print_VLine(0, mm2inch(18), mm2inch(1), mm2inch(53), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(89.6 + xpos), mm2inch(1), mm2inch(53), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(34), mm2inch(11), mm2inch(15), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(34), mm2inch(49), mm2inch(5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(42), mm2inch(26), mm2inch(5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(66), mm2inch(26), mm2inch(5), mm2inch(0.3));
        //箱子信息
        mSmartPrint.PrintText(0, 30, mm2inch(27), mm2inch(5), 1, 1, "第__箱  共__箱  本箱数量__ 总数__");
        //发货方位置
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(13), mm2inch(16), 1, 1, "发货方");
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(34), mm2inch(13), mm2inch(56), 1, 1, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        //收货方位置
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(21), mm2inch(16), 1, 1, "收货方");
        if (transferBean.getBillType() == 1317) {//配送单
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(34), mm2inch(21), mm2inch(56), 1, 1, transferBean.getShopNo() + " " + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1319) {//退仓单
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(34), mm2inch(21), mm2inch(56), 1, 1, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        //重量、日期
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(27), mm2inch(24), 1, 1, "");
        mSmartPrint.PrintText(0, 30, mm2inch(42.5 + xpos), mm2inch(27), 1, 1, "重量:");
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // getSendOutDate is read as epoch milliseconds and shown as yyyy-MM-dd.
        calendar.setTimeInMillis((transferBean.getSendOutDate()));
        String time = formatter.format(calendar.getTime());
        mSmartPrint.PrintText(0, 30, mm2inch(65.5 + xpos), mm2inch(27), 1, 1, "日期:" + time);
        //条形码
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(36), mm2inch(73), 1, 1, "");
        if (transferBean.getBillNo().length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }
        // Code 128 of the bill number at 23 mm across and 37 mm down.
        mSmartPrint.PrintCode128(0, 30, mm2inch(18 + 5), mm2inch(36 + 1), 0.26, 30, 30, true, false, transferBean.getBillNo());
        //备注信息
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(50), mm2inch(16), 1, 1, "备注");
        // String.valueOf turns a null remark into "null", so a null remark and the text "null"
        // both leave the cell blank.
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(34), mm2inch(50), mm2inch(56), 1, 1, transferBean.getSendOutRemark() + "");
        }
        //贝尔战队位置
        mSmartPrint.PrintBelle(mm2inch(18 + 2), mm2inch(3 + 1), "转");
        //打印切纸
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // Wi-Fi closes only after the last bill of the batch.
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

	// 打印转货单的一页明细
	private boolean printTransferDetail(TransferBean transferBean,
			List<TransferDetailDtl> transferDetailDtls,int pageNums,int presentPageNum,int presentbill,int billNums) {
		// Draws one rotated page of the vertical detail sheet: grid, header, up to 13 rows, footer
		// and page number, then cuts and ends the page. The bill and page indexes decide when the
		// link is closed.
		double pageHight = 0.36; // 第一行明细底部位置

		double vXpos = 0.2; //竖线开始位置

		final double depanw = 2.67; // 竖线的长度
		// 238 mm, about 9.37 inches, is the length of every row line.
		double hdepanw = mm2inch(238.0); //横线的最大长度

		// 260 mm, about 10.24 inches, per page.
		mSmartPrint.SetPageLength(mm2inch(260));
		mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
		// Direction 1 turns the page, so Print_HLine calls draw the column lines and Print_VLine
		// calls the row lines.
		mSmartPrint.DSSetDirection(1);
		//竖线
		mSmartPrint.Print_HLine(0, 0.55, vXpos, depanw, 0.01);
		// Column lines at fixed positions; 215.8 mm gets 0.1 inch more.
		mSmartPrint.Print_HLine(0, 0.55, 1.55, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 2.90, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 3.80, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 5.12, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(144.6), depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(162.4), depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(180.2), depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(198.0), depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(215.8) + 0.10, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 0.20 + hdepanw, depanw, 0.01);

		//横线
		mSmartPrint.Print_VLine(0, pageHight + 0.19, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 0.38, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 0.5700000000000001, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 0.76, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 0.95, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.1400000000000001, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.33, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.52, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.71, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.9, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.09, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.2800000000000002, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.47, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.66, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.85, vXpos, hdepanw, 0.01);

		if(transferBean.getBillNo().length()>18){
			// Bill numbers longer than 18 characters switch the barcode defaults before the code
			// is drawn.
			mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
		}
		// Header items sit at offsets from pageHight + 2.85 = 3.21 inch; the barcode goes at 3.62.
		mSmartPrint.PrintCode128(0, dark, 0.41+pageHight+2.85, 0.2, 0.40, 40, 30, false, false, transferBean.getBillNo());
		mSmartPrint.PrintText(0, dark, 0.2+pageHight+2.85,0.2, 1, 1,"发货方：" + transferBean.getShopNoFrom() + transferBean.getShopNameFrom());//发货方编号,

		// Bill type 1317 prints the shop receiver and 1319 the store receiver; other types print
		// none.
		if(transferBean.getBillType()==1317){
			mSmartPrint.PrintText(0, dark, 0.2+pageHight+2.85,2.50, 1, 1,"收货方：" + transferBean.getShopNo() + transferBean.getShopName());//收货方编号
		}else if(transferBean.getBillType()==1319){
			mSmartPrint.PrintText(0, dark, 0.2+pageHight+2.85, 2.50, 1, 1,"收货方：" + transferBean.getStoreNo() + " " + transferBean.getStoreName());//收货方编号1319,	
		}
		
		// The bill number in brackets at double size as the page title.
		mSmartPrint.PrintText(0, dark, 0.51+pageHight+2.85, 3.23,2,2,"转货单[" + transferBean.getBillNo() + "]"); //发货单号

		mSmartPrint.PrintText(0, dark, 0.28+pageHight+2.85, 4.72, 1, 1,"发货日期："+ DateUtil.toDatebyDay(transferBean.getSendOutDate()));//发货时间
		mSmartPrint.PrintText(0, dark, 0.12+pageHight+2.85, 4.72, 1 ,1, "收货日期："); //到货日期
		// A null unit name becomes "null" through String.valueOf and is treated as empty.
		if (String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null") || TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
			mSmartPrint.PrintText(0, dark, 0.28+pageHight+2.85, 6.78, 1 ,1, "发方订货单位：");
		} else {
			mSmartPrint.PrintText(0, dark, 0.28+pageHight+2.85, 6.78, 1 ,1, "发方订货单位：" + transferBean.getOrderUnitNameFrom());
		}
		if (String.valueOf(transferBean.getOrderUnitName()).equals("null") || TextUtils.isEmpty(transferBean.getOrderUnitName())) {
			mSmartPrint.PrintText(0, dark, 0.12+pageHight+2.85, 6.78, 1 ,1, "收方订货单位：");
		} else {
			mSmartPrint.PrintText(0, dark, 0.12+pageHight+2.85, 6.78, 1 ,1, "收方订货单位：" + transferBean.getOrderUnitName());
		}
		// QR code of the bill number at 3.40 inch, 8.5 inch across.
		mSmartPrint.Print_QRCode(0, 30, 3.04+pageHight,8.5, 'M', transferBean.getBillNo());

		//抬头明细
		mSmartPrint.PrintText(0, dark, 3.06, 0.67 ,1, 1, "商品编码"); //商品编码
		// Column titles share the row at 3.06 inch.
		mSmartPrint.PrintText(0, dark, 3.06, 1.9 ,1, 1, "商品名称");
		mSmartPrint.PrintText(0, dark, 3.06, 3.16 ,1, 1, "品牌");
		mSmartPrint.PrintText(0, dark, 3.06, 4.3 ,1, 1, "箱号");
		mSmartPrint.PrintText(0, dark, 3.06, 5.27 ,1, 1, "尺码");
		mSmartPrint.PrintText(0, dark, 3.06, 5.79 ,1, 1, "发出数量");
		mSmartPrint.PrintText(0, dark, 3.06, 6.49 ,1, 1, "验货数量");
		mSmartPrint.PrintText(0, dark, 3.06, 7.19 ,1, 1, "差异数量");
		mSmartPrint.PrintText(0, dark, 3.06, 8.05 ,1, 1, "牌价");
		mSmartPrint.PrintText(0, dark, 3.06, 8.90 ,1, 1, "备注");

		// lin counts row slots from 13 down to 1.
		int lin = 13;
		// The last page prints from presentPageNum × 13 to the end of the list, which may be fewer
		// than 13 rows or none.
		if((pageNums-1)==presentPageNum){
			// Example: 30 lines make 3 pages; the last page starts at index 26 and prints 4 rows.
			for (int i = (presentPageNum*13); i < transferDetailDtls.size(); i++) {
				// Row slot lin is drawn at 0.4 + 0.19 × lin: lin 13 gives 2.87 for the first row
				// and lin 1 gives 0.59 for the thirteenth.
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 0.47, 1, 1, transferDetailDtls.get(i).getItemCode());//商品编码
				String itemName = transferDetailDtls.get(i).getItemName();
				// Names over 5 characters are cut to 5, and the colour name follows after "/".
				if(itemName.length()>5){
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 1.68, 1, 1, itemName.substring(0,5)+"/"+transferDetailDtls.get(i).getColorName());
				}else{
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 1.68, 1, 1, itemName+"/"+transferDetailDtls.get(i).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 3, 1, 1, transferDetailDtls.get(i).getBrandName());//品牌
				// Null, "null" and empty box numbers leave the box cell blank.
				if (!String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("null")
						&& !String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("")) {
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 3.9, 1, 1, transferDetailDtls.get(i).getBoxNo());// 箱号
				}
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 5.27, 1, 1, transferDetailDtls.get(i).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 5.89, 1, 1, transferDetailDtls.get(i).getSendOutQty() + "");// 发出数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 6.49, 1, 1, "");// 验货数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 7.29, 1, 1, "");// 差异数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 7.90, 1, 1, "");// 牌价
                    
				if(i==(transferDetailDtls.size()-1)){//合计
					// 0.59 equals 0.4 + 0.19 × 1, the y of the bottom row slot. The total is
					// printed with the list's final item, or after the loop on an empty last page.
					mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.27, 1, 1, "合计");
					mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.89, 1, 1, transferBean.getSendOutQtys() + "");
				}
				lin = lin - 1;
			}
			// A last page with no rows left still carries the total.
			if (presentPageNum * 13 >= transferDetailDtls.size()) {
				mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.27, 1, 1, "合计");
				mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.89, 1, 1, transferBean.getSendOutQtys() + "");
			}
		}else{
			// Non-last pages print exactly 13 rows. The page count of ceil((n + 1) / 13) keeps
			// (page + 1) × 13 within the list for every page before the last, so these indexes
			// stay in range.
			for (int i = (presentPageNum*13); i < ((presentPageNum+1)*13); i++) {
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 0.47, 1, 1, transferDetailDtls.get(i).getItemCode());//商品编码
				String itemName = transferDetailDtls.get(i).getItemName();
				if(itemName.length()>5){
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 1.68, 1, 1, itemName.substring(0,5)+"/"+transferDetailDtls.get(i).getColorName());
				}else{
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 1.68, 1, 1, itemName+"/"+transferDetailDtls.get(i).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 3, 1, 1, transferDetailDtls.get(i).getBrandName());//品牌
				if (!String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("null")
						&& !String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("")) {
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 3.9, 1, 1, transferDetailDtls.get(i).getBoxNo());// 箱号
				}
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 5.27, 1, 1, transferDetailDtls.get(i).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 5.89, 1, 1, transferDetailDtls.get(i).getSendOutQty() + "");// 发出数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 6.49, 1, 1, "");// 验货数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 7.29, 1, 1, "");// 差异数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 7.90, 1, 1, "");// 牌价
                    
				lin = lin - 1;
			} 
		}
		
		// 查店铺是否有登录过营业员
		String assisName = PreferenceUtils.getPrefString(context, "assistant_name", "");
		MobilePosUser user = null;
		try {
			// Reads the first MobilePosUser of the stored shopNo; a failed query leaves user null
			// and the confirmer blank.
			user = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String username = null;
		if(user!=null && !TextUtils.isEmpty(user.getUserName())){
			username = user.getUserName();
		}

		// Footer lines sit at 0.36, 0.2 and 0.05 inch, in the strip below the grid.
		mSmartPrint.PrintText(0, dark, pageHight, 0.51,1, 1, "制单人：" + transferBean.getCreateUser()); //制单人
		mSmartPrint.PrintText(0, dark, 0.2, 0.51,1, 1, "制单时间：" + DateUtil.date(transferBean.getCreateTime()));//制单时间
		mSmartPrint.PrintText(0, dark, 0.05, 0.51,1, 1, "打印人：" + assisName); //打印人
		if(!TextUtils.isEmpty(username)){
			mSmartPrint.PrintText(0, dark,pageHight, 3.07,1, 1, "发货确认人：" + username);//发货确认人
		}else{
			mSmartPrint.PrintText(0, dark,pageHight, 3.07,1, 1, "发货确认人：");
		}
		if(!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())){
			mSmartPrint.PrintText(0, dark,0.2, 3.07,1, 1, "发货确认时间：" + transferBean.getSendOutConfirmDate());//发货确认时间
		}else{
			mSmartPrint.PrintText(0, dark,0.2, 3.07,1, 1, "发货确认时间：");
		}
		// The print time is taken when the page is drawn.
		mSmartPrint.PrintText(0, dark, 0.05, 3.07,1, 1, "打印时间："+ DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
		mSmartPrint.PrintText(0, dark,pageHight, 5.63,1, 1, "收货人：");                  //收货人
		mSmartPrint.PrintText(0, dark, 0.2, 5.63,1, 1, "收货时间：");               //收货时间
		if (String.valueOf(transferBean.getTransportCompany()).equals("null")
				|| TextUtils.isEmpty(transferBean.getTransportCompany())) {
			mSmartPrint.PrintText(0, dark, 0.05, 5.63,1, 1,"货运公司：");
		} else {
			mSmartPrint.PrintText(0, dark, 0.05, 5.63,1, 1,"货运公司：" + transferBean.getTransportCompany());// 货运公司
		}
		
		if (String.valueOf(transferBean.getStatusName()).equals("null")
				|| TextUtils.isEmpty(transferBean.getStatusName())) {
			// An empty or null status prints a fixed default status text.
			mSmartPrint.PrintText(0, dark, pageHight, 7,1, 1, "状态：已发未收");//状态,
		} else {
			mSmartPrint.PrintText(0, dark, pageHight, 7,1, 1, "状态：" + transferBean.getStatusName());//状态,
		}
		
		//备注
		if (String.valueOf(transferBean.getSendOutRemark()).equals("null")
				|| TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			mSmartPrint.PrintText(0, dark, 0.2, 7,1, 1, "备注：");
		} else {
			// Remarks over 16 characters are cut to 16 and followed by "...".
			if(transferBean.getSendOutRemark().length()>16){
				mSmartPrint.PrintText(0, dark, 0.2, 7,1, 1, "备注：" + transferBean.getSendOutRemark().substring(0, 16) + "...");
			}else{
				mSmartPrint.PrintText(0, dark, 0.2, 7,1, 1, "备注：" + transferBean.getSendOutRemark());
			}
		}		
		// Page number out of pageNums, counting from 1.
		mSmartPrint.PrintText(0, dark, 0.05, 7,1, 1, "共" + pageNums + "页 当前第"+(presentPageNum+1)+"页");//第几页
		
		mSmartPrint.DSZPLSetCutter(1, true);
		// The page-end result is returned; the drawing calls before it are not checked.
		Boolean printState = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
		// Wi-Fi closes only after the last page of the last bill.
		if((billNums-1)==presentbill && (pageNums-1)==presentPageNum){
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return printState;
	}




    /**
     * 横版,销售清单小票
     */
    public boolean PrintSaleList(SalePrintDto payWayShow, List<SalesDtlBean> orderDtlList, List<OrderPayWayBean> list, int salesNum) {

        // printH is the y of the next row in millimetres; rows start at 50 mm, below the head.
        double printH = 50;
        boolean bl = false;
        // A null sale prints nothing and returns false.
        if (payWayShow != null) {
            mSmartPrint.SetPageLength(mm2inch(136));
            // An empty line list sends no page and returns false, but the link still closes when
            // salesNum is 1.
            if (orderDtlList != null && orderDtlList.size() > 0) {
                List<SalesDtlBean> dataList = orderDtlList;
                int size = dataList.size();
                boolean main = true;
                //计算每页的高度
                for (int j = 0; j < size; j++) {
                    printH += 4.02;
                    if (!(printH < 125)) {
                        printH = 50;//回到原始高度
                    }
                }
                printH = 50;//回到原始高度
                // Draws each line at printH; the head is drawn before the first line and again
                // after every page break.
                for (int i = 0; i < size; i++) {
                    if (main) {
                        printHead(payWayShow);
                    }
                    // Columns in millimetres: code 2, brand 26, colour-size 34, tag price 46,
                    // discount 57, settle price 69, qty 83, amount 91.
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getItemCode());

                    /**
                     * 配置项,是否打印品牌
                     */
                    if (is_ticket_display_brand_no == 0) {
                        // The brand column appears only when is_ticket_display_brand_no is 0.
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getBrandNo() + "");

                    }
                    // With a colour the cell reads colour-size, otherwise only the size.
                    if (!TextUtils.isEmpty(dataList.get(i).getColorNo())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getColorNo() + "-" + dataList.get(i).getSizeNo());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getSizeNo());

                    }
                    /**
                     * 配置项,是否显示折扣
                     */
                    if (is_ticket_display_discount == 0) {
                        // A zero tag price prints "--" for both the price and the discount, so
                        // price2discount never divides by zero.
                        if (!isZero(dataList.get(i).getTagPrice().toString())) {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(46), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getTagPrice().toString());
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(57), mm2inch(printH), fontface, false, fontSize,
                                    price2discount(dataList.get(i).getTagPrice(), dataList.get(i).getSettlePrice()));

                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(46), mm2inch(printH), fontface, false, fontSize, "--");
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(57), mm2inch(printH), fontface, false, fontSize, "--");

                        }

                    }

                    mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getSettlePrice().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(83), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getQty().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(91), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getAmount().toString());
                    // Each row takes 4.02 mm. Once the next row would start at 121 mm or lower the
                    // page ends and printH returns to 50. Example: after 18 rows printH is 50 + 18
                    // × 4.02 = 122.36, so the break follows the 18th row.
                    printH += 4.02;
                    if (printH < 121) {
                        main = false;
                    } else {
                        // Ends this page without a cutter call, unlike the order version.
                        mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
                        main = true;
                        printH = 50;//回到原始高度
                    }

                }
                // Tail placement: exactly 50 means the last row ended a page, so a fresh head is
                // drawn and the tail goes at 50 mm. If the tail's 25 mm stays under 130 mm it
                // follows the rows 1 mm lower; otherwise the page ends and the tail moves to a new
                // page.
                if (printH == 50) {
                    printHead(payWayShow);
                    tailPos = 50;
                    printTail(list, payWayShow);
                } else if ((printH + 25) < 130) {
                    // Example: printH 100 gives 125 < 130, so tailPos is 101.
                    tailPos = printH + 1;
                    printTail(list, payWayShow);
                } else {
                    // The tail does not fit: the page ends and the tail goes on a new page with
                    // its own head.
                    mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
                    printHead(payWayShow);
                    tailPos = 50;
                    printTail(list, payWayShow);
                }

                // Only the final page gets the cutter before its page end.
                mSmartPrint.DSZPLSetCutter(1, true);
                bl = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
            }
            // salesNum 1 marks the last copy, so Wi-Fi closes only then.
            if (salesNum == 1) {

                if (mSmartPrint != null) {
                    if (mSmartPrint.DSWifiState())
                        mSmartPrint.DSCloseWifi();
                }
            }
        }
        return bl;
    }

    /**
     * 销售单 打印小票 尾部
     *
     * @param list
     * @param payWayShow
     */
    private void printTail(List<OrderPayWayBean> list, SalePrintDto payWayShow) {
        // tailPos is in millimetres; the rows below sit at inch offsets from it: totals at 0.05,
        // paid at 0.2, change at 0.35.
        double printHight = mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.05, fontface, false, fontSize, payWayShow.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91), printHight + 0.05, fontface, false, fontSize, payWayShow.getAllAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), printHight + 0.2, fontface, false, fontSize, "付款");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91), printHight + 0.2, fontface, false, fontSize, payWayShow.getAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), printHight + 0.35, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91), printHight + 0.35, fontface, false, fontSize, payWayShow.getRemainAmount().toString());
        // Value 0 prints the companyName preference on the change row.
        if (is_ticket_display_company_name == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, PreferenceUtils.getPrefString(context, "companyName", ""));
        }
        // linkList is shared, so it is emptied before this ticket's payments are added.
        linkList.clear();
        if (list != null && list.size() > 0 ) {


            for (int i = 0; i < list.size(); i++) {
                String payStr = list.get(i).getPayName() + ":" + list.get(i).getAmount();
                // addFirst reverses the list, so the last payment is at index 0 and the first at
                // the end.
                linkList.addFirst(payStr);
            }
            //最后一个位置
            try {
                // Payments are laid out right to left from a 105 mm edge: each entry's width is
                // 1.5 mm per GB2312 byte plus a 5 mm gap. Example: "Cash:100" is 8 bytes, so it
                // starts at 105 − 12 − 5 = 88 mm.
                double lastPos = 105 - 1.5 * (linkList.get(linkList.size() - 1).getBytes("GB2312").length) - 5;
                //当前打印的高度为
                double print = printHight;
                for (int i = linkList.size() - 1; i > 0; i--) {
                    if (lastPos < 0) {
                        lastPos = 105 - 1.5 * (linkList.get(i).getBytes("GB2312").length) - 5;
                        print += 0.2;
                    }
                    // Payment lines sit 0.56 inch below tailPos, under the change row.
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(lastPos), print + 0.56, fontface, false, fontSize, linkList.get(i));
                    //计算下一个位置
                    lastPos = lastPos - 1.5 * (linkList.get(i - 1).getBytes("GB2312").length) - 5;
                }
                if (lastPos < 0) {
                    lastPos = 105 - 1.5 * (linkList.get(0).getBytes("GB2312").length) - 5;
                    print += 0.2;
                }
                // Index 0, the last payment, is drawn after the loop with the same wrap check.
                mSmartPrint.DSZPLPrintTextLine(mm2inch(lastPos), print + 0.56, fontface, false, fontSize, linkList.get(0));
            } catch (Exception e) {
                // An unsupported encoding is caught here, and the remaining payments are skipped.
                e.printStackTrace();
            }
            // Short lines frame the totals block between 62 and 100 mm, at tailPos and 0.5 inch
            // below; a full-width line at 0.69 separates the remark. All are drawn only when
            // payments exist.
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight + 0.5, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
                String[] remarks = print_ticket_remark.split("。");
                if (remarks.length >0) {

                    double addY = mm2inch(2);
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "特别提示");
                    for (String remark : remarks) {
                        if (remark.length() > 40) {
                            // Example: a 90-character sentence prints as 41, 41 and 8 characters.
                            for (int i = 0; i <= remark.length() / 41; i++) {
                                if (((i + 1) * 41) >= remark.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + addY, fontface, false, fontSize, remark.substring(i * 41, remark.length()) + " ");

                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + addY, fontface, false, fontSize, remark.substring(i * 41, (i + 1) * 41));
                                    addY += mm2inch(3);
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + addY, fontface, false, fontSize, remark);

                        }
                        // One more 3 mm step separates sentences.
                        addY += mm2inch(3);
                    }
                }
            }
        }
    }

    /**
     * 销售单 小票 打印 头部
     *
     * @param payWayShow
     */
    private void printHead(SalePrintDto payWayShow) {
        // Opens a page and draws the fixed head: order barcode, optional brand text, the
        // right-hand column of dates, type, order number, assistant and member card, optional shop
        // name, phone and address, and the column titles at 45 mm.
        mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        // Order numbers of 20 characters or more switch the barcode defaults before the code is
        // drawn.
        if (payWayShow.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
        }
        // Code 128 of the order number at 1.5 mm across and 16 mm down.
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16), 0.3, 26, 28, true, false, payWayShow.getOrderNo());
        if (is_ticket_display_brand_logo == 1) {
            if (!TextUtils.isEmpty(ticket_print_brand_name) && !ticket_print_brand_name.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface, true, 22, ticket_print_brand_name);
            }
        }

        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");
        // The right-hand column steps 4 mm per line from 16 to 40 mm.
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize, "系统日： " + payWayShow.getCreateTime());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize, "交易日： " + payWayShow.getOutDate());
        if (!TextUtils.isEmpty(payWayShow.getBusinessTypeStr()) && !payWayShow.getBusinessTypeStr().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + payWayShow.getBusinessTypeStr());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： ");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize, "    单号： " + payWayShow.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize, "营业员： " + payWayShow.getAssistantName());
        //会员卡
        if (!TextUtils.isEmpty(payWayShow.getVipNo()) && !payWayShow.getVipNo().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  " + payWayShow.getVipNo());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  ");
        }
        //店号
        if (is_ticket_display_shop_name==1) {
            //是否打印 店号
        } else {
            // Value 0 prints the shop name when it is neither empty nor "null".
            if (is_ticket_display_shop_name==0 && !TextUtils.isEmpty(payWayShow.getShopName())&&!payWayShow.getShopName().equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize, payWayShow.getShopName());
            }
        }
        // The phone line is skipped when the shopTel preference is empty or "null".
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        if (is_ticket_display_shop_address == 0) {//是否打印地址
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null"))
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel", ""));

            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            // Addresses over 20 characters break onto a second line at 37 mm.
            if (address.length() > 20) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize, address.substring(0, 20));
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize, address.substring(20));
            } else
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize, address);

        }


        // The titles line up with the row columns of PrintSaleList(SalePrintDto...).
        if (is_ticket_display_discount == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(47), mm2inch(45), fontface, false, fontSize, "牌价");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(58), mm2inch(45), fontface, false, fontSize, "折扣");
        }
        if (is_ticket_display_brand_no == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(27), mm2inch(45), fontface, false, fontSize, "品牌");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize, "商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(45), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(45), fontface, false, fontSize, "结算价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(82), mm2inch(45), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(92), mm2inch(45), fontface, false, fontSize, "金额");

        // Lines at 44 and 48.5 mm frame the titles.
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(44), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(48.5), mm2inch(100), mm2inch(0.3));

    }

    // Returns settle ÷ tag as a percentage string. Equal prices give "100%"; otherwise the ratio
    // is rounded to 8 places, multiplied by 100, and its decimals are cut to two, with a zero
    // fraction dropped. Example: 100 and 80 give "80%"; 3 and 1 give 0.33333333, so "33.33%".
    // Callers pass only a nonzero tag price, which divide needs.
    private String price2discount(BigDecimal tagPrice, BigDecimal settlePrice) {
        String discountStr;
        // A zero difference such as "0.00" counts as equal prices.
        if (isZero(tagPrice.subtract(settlePrice).toString())) {
            discountStr = "100" + "%";


        } else {
            BigDecimal divide = settlePrice.divide(tagPrice, 8, RoundingMode.HALF_UP);// 四舍五入
            System.out.println("bd= " + divide);
            // The percentage goes through double and its text is split at the point.
            String discountOld = "" + new BigDecimal(100).multiply(divide).doubleValue();
            String[] discountOlds = discountOld.split("\\.");
            // A fraction of only zeros, such as "80.0", keeps the whole part alone.
            if (isZero("0." + discountOlds[1]))
                discountStr = discountOlds[0] + "%";
            else {
                // Two or more decimals are cut, not rounded, to two.
                if (discountOlds[1].length() >= 2) {
                    discountOlds[1] = discountOlds[1].substring(0, 2);
                    discountStr = discountOlds[0] + "." + discountOlds[1] + "%";
                } else {
                    discountStr = discountOld + "%";
                }


            }
        }
        return discountStr;
    }


    // Treats a number string as zero when it starts with "0" and every character after the point
    // is '0' (byte 48). Examples: "0" and "0.00" give true; "0.50" and "5" give false. Only the
    // first character is checked when there is no point.
    private boolean isZero(String string) {
        boolean isZero = false;
        if (string.startsWith("0")) {
            //是数字0
            if (string.contains(".")) {
                String[] strings = string.split("\\.");
                if (strings[1] != null) {

                    byte[] byteMain = strings[1].getBytes();
                    for (byte b : byteMain) {
                        System.out.println("b " + b);
                        if (b == 48) {
                            continue;
                        } else {
                            return false;
                        }
                    }
                    isZero = true;
                } else {
                    isZero = false;
                }

            } else {
                isZero = true;
            }
        }
        return isZero;
    }

    /**
     * 打印销售单
     */
    public boolean PrintSaleList(List<OcOrderPaywayDto> paywayList, List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd) {
        // Order version of PrintSaleList: the same 4.02 mm rows, 50 mm start, 121 mm break and
        // tail rules, with columns code 2, colour-size 28, tag price 40, discount 52, settle 64,
        // qty 78, amount 86 and no brand column.
        double yPos = 50;
        boolean result = false;
        boolean printH = true;
        // linkList is shared with the tail methods, so it starts empty here.
        if (!linkList.isEmpty()) {
            linkList.clear();
        }
        // A null order prints nothing and returns false.
        if (null != mainDto) {
            mSmartPrint.SetPageLength(mm2inch(136));

            List<OcOrderDtlDto> goodsList = ocOrderDtlList;
            if (goodsList != null && goodsList.size() > 0) {
                int num = goodsList.size();
                for (int i = 0; i < num; i++) {
                    yPos = yPos + 4.02;
                    if (yPos < 125) {
                    } else {
                        yPos = 50;
                    }
                }
                yPos = 50;
                for (int i = 0; i < num; i++) {
                    if (printH) {
                        printHead(mainDto);
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getItemCode());
                    if (!TextUtils.isEmpty(goodsList.get(i).getColorNo()))
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getColorNo() + "-" + goodsList.get(i).getSizeNo());
                    else
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getSizeNo());
                    if (is_ticket_display_discount == 0) {
                        if (!isZero(goodsList.get(i).getTagPrice().toString())) {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getTagPrice().toString());
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(yPos), fontface, false, fontSize, price2discount(goodsList.get(i).getTagPrice(), goodsList.get(i).getSettlePrice()));
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(yPos), fontface, false, fontSize, "--");
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(yPos), fontface, false, fontSize, "--");
                        }
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getSettlePrice().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getQty().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getAmount().toString());

                    // Each row takes 4.02 mm. From 121 mm on, the page is cut and fed, and the
                    // next row starts at 50 mm under a fresh header.
                    yPos = yPos + 4.02;
                    if (yPos < 121) {
                        printH = false;
                    } else {
                        mSmartPrint.DSZPLSetCutter(1, true);
                        // y is the replenishment sheet's field; barcodePrintSupplyGoods resets it
                        // before use.
                        y = y + 1;
                        mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                        yPos = 50;
                        printH = true;
                    }
                }
                // Same tail placement as the sale version: a fresh page at 50, after the rows if
                // 25 mm fit under 130, else a new page.
                if (yPos == 50) {
                    printHead(mainDto);
                    tailPos = 50;
                    printTail(paywayList, mainDto);
                } else {
                    if (yPos + 25 < 130) {
                        tailPos = yPos + 1;
                        printTail(paywayList, mainDto);
                    } else {
                        y = y + 1;
                        mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                        printHead(mainDto);
                        tailPos = 50;
                        printTail(paywayList, mainDto);
                    }
                }
                mSmartPrint.DSZPLSetCutter(1, true);
                result = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
            }

            // isEnd 1 marks the last copy, so Wi-Fi closes only then.
            if (isEnd == 1 && (mSmartPrint != null) && (mSmartPrint.DSWifiState()))
                mSmartPrint.DSCloseWifi();
        }
        return result;
    }

    // Order version of the head with columns shifted to match the order rows. The type line comes
    // from getBusinessType: 0 to 6 each have their own text, and any other value prints the same
    // text as 0.
    public void printHead(OcOrderMainDto mainDto) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        // Order numbers of 20 characters or more switch the barcode defaults.
        if (mainDto.getOrderNo().length() >= 20)
            mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16), 0.3, 26, 28, true, false, mainDto.getOrderNo());
        if (is_ticket_display_brand_logo == 1) {
            if (!TextUtils.isEmpty(ticket_print_brand_name) && !(ticket_print_brand_name).equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface, true, 22, ticket_print_brand_name);
            }
        } else if (is_ticket_display_brand_logo == 0) {

        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize, "系统日： " + mainDto.getCreateTime());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize, "    打印： " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize, "交易日： " + mainDto.getOutDate());
        switch (mainDto.getBusinessType()) {
            case 0:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 正常销售");
                break;
            case 1:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 跨店销售");
                break;
            case 2:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 商场团购");
                break;
            case 3:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 内购");
                break;
            case 4:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 员购");
                break;
            case 5:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 专柜团购");
                break;
            case 6:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 特卖销售");
                break;
            default:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 正常销售");
                break;
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize, "    单号： " + mainDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize, "营业员： " + mainDto.getAssistantName());
        if (!TextUtils.isEmpty(mainDto.getVipNo()) && !(mainDto.getVipNo()).equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  " + mainDto.getVipNo());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  ");
        }
        if (is_ticket_display_shop_name == 1) {
        } else if (is_ticket_display_shop_name == 0) {
            if (!TextUtils.isEmpty(mainDto.getShopName()) && !(mainDto.getShopName()).equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize, mainDto.getShopName());
            }
        }
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        // Value 0 prints the phone and the whole address on one line, with no 20-character break.
        if (is_ticket_display_shop_address == 1) {
        } else if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL) && !(TEL).equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel", ""));
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize, PreferenceUtils.getPrefString(context, "shopAddress", ""));
        }

        // Value 0 prints the tag price and discount titles at 41 and 53 mm.
        if (is_ticket_display_discount == 1) {
        } else if (is_ticket_display_discount == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(41), mm2inch(45), fontface, false, fontSize, "牌价");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(53), mm2inch(45), fontface, false, fontSize, "折扣");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize, "商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(45), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(45), fontface, false, fontSize, "结算价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(45), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(45), fontface, false, fontSize, "金额");

        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(44), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(48.5), mm2inch(100), mm2inch(0.3));
    }

    // Order version of the tail, with the same right-to-left payment layout and totals at 65, 78
    // and 86 mm.
    public void printTail(List<OcOrderPaywayDto> paywayList, OcOrderMainDto mainDto) {
        double printHight = mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), printHight + 0.05, fontface, false, fontSize, mainDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.2, fontface, false, fontSize, "付款");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.2, fontface, false, fontSize, mainDto.getAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.35, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.35, fontface, false, fontSize, mainDto.getRemainAmount().toString());
        // Value 0 prints the companyName preference on the change row.
        if (is_ticket_display_company_name == 1) {
        } else if (is_ticket_display_company_name == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, PreferenceUtils.getPrefString(context, "companyName", ""));
        }
        linkList.clear();
        if (paywayList != null && paywayList.size() > 0) {
            for (int i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
                // addFirst reverses the order, so the first payment ends up at the end of linkList
                // and is drawn first.
                linkList.addFirst(payWayStr);
            }
            try {
                //105: pos right
                //5: word gap
                double pos = 105 - (linkList.get(linkList.size() - 1).getBytes("GB2312").length) * 1.5 - 5;
                double ymoneyPos = printHight;
                for (int i = linkList.size() - 1; i > 0; i--) {
                    if (pos < 0) {
                        pos = 105 - (linkList.get(i).getBytes("GB2312").length) * 1.5 - 5;
                        ymoneyPos += 0.2;
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(i));
                    pos = pos - (linkList.get(i - 1).getBytes("GB2312").length) * 1.5 - 5;
                }
                if (pos < 0) {
                    pos = 105 - (linkList.get(0).getBytes("GB2312").length) * 1.5 - 5;
                    ymoneyPos += 0.2;
                }
                mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Lines frame the totals and separate the remark, as in the sale tail.
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight + 0.5, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));
            String[] remarks = null;
            // Remark sentences split at "。" and wrap every 41 characters.
            if (!TextUtils.isEmpty(print_ticket_remark) && !(print_ticket_remark).equals("null")) {
                remarks = print_ticket_remark.split("。");
                if (remarks.length > 0) {
                    double remarkOffset = mm2inch(2);
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "特别提示");
                    for (String remark : remarks) {
                        // long remarks are wrapped every 41 characters
                        if (remark.length() > 40) {
                            for (int j = 0; j <= remark.length() / 41; j++) {
                                if ((j + 1) * 41 >= remark.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, remark.substring(j * 41, remark.length()) + " ");
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, remark.substring(j * 41, (j + 1) * 41));
                                    remarkOffset = remarkOffset + mm2inch(3);
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, remark);
                        }
                        remarkOffset = remarkOffset + mm2inch(3);
                    }
                }
            }
        } else {
            // With no payments only a log line is written; no frame lines or remark are drawn.
            Log.e("---->", "AAAAAAAAAA");
        }
    }

    /**
     * 去掉重复的尺寸
     */
    private List<String> parseList(String s) {
        // Splits "a@x_b@y" on "_" and keeps the text before "@" of each pair, in first-seen order.
        // Example: "36@A_37@A_36@A" gives [36, 37].
        String[] ss = s.split("_");
        List<String> sizeList = new ArrayList<>();
        for (int i = 0; i < ss.length; i++) {
            String size = ss[i].split("@")[0];
            sizeList.add(size);
        }

        List<String> resultList = new ArrayList<>();
        for (String string : sizeList) {
            // Collections.frequency scans the result list, so a size already kept is skipped.
            int fre = Collections.frequency(resultList, string);
            if (fre < 1)
                resultList.add(string);
        }
        return resultList;
    }

    // Maps each size to the text after its "@"; for the sizeData column that is the quantity.
    // Example: "36@2_37@1" gives {36=2, 37=1}. A later pair with the same size replaces the
    // earlier one.
    private Map<String, String> parseSizeList(String s) {
        String[] ss = s.split("_");
        Map<String, String> sizeMap = new HashMap<>();
        for (int i = 0; i < ss.length; i++) {
            sizeMap.put(ss[i].split("@")[0], ss[i].split("@")[1]);
        }
        return sizeMap;
    }

    // Prints one page of the horizontal document: builds the size-kind header columns, calls
    // print1 for the grid and bill header, writes up to 14 − typesend rows, adds the grand total
    // on the last page, then cuts and ends the page.
    private boolean transferHzDocumentPrint(TransferBean transferBean, List<TransferDetailDtl> transferDtls
            , int pageNums, int presentPageNum, int presentbill, int billNums
            , List<TransferHorizontalPrintBean> horizontalPrintBeanList,List<TransferSizeDataBean> transferSizeDataBeanList) {

				// Maps each size kind to its distinct sizes for the header.
				Map<String,List<String>> sizeMap=new HashMap<>();

        for (int j = 0; j < transferSizeDataBeanList.size(); j++) {
            // typecolmax only grows here and is never reset, so the size columns match the widest
            // kind seen on this instance.
            if (typecolmax<parseList(transferSizeDataBeanList.get(j).getSizeNoAll()).size())
                typecolmax=parseList(transferSizeDataBeanList.get(j).getSizeNoAll()).size();
            // sizeMap is a HashMap, so the header lines follow hash order rather than query order.
            sizeMap.put(transferSizeDataBeanList.get(j).getSizeKind(),parseList(transferSizeDataBeanList.get(j).getSizeNoAll()));
        }
        // typesend ends up as the number of size kinds.
        typesend=0;
        for (int j = 0; j < transferSizeDataBeanList.size(); j++) {
            typesend++;
        }
				intemp =0;
				// print1 must run after typesend and typecolmax are set, because the grid and the
				// column edges come from them.
				print1(transferBean);
				// Page number out of pageNums, counting from 1.
				mSmartPrint.PrintText(0,dark,0.1,7,1,1, "共"+pageNums + "页  当前第" + (presentPageNum+1)+"页");
				// Size-kind header lines start at 3.32 − 0.28 = 3.04 inch and step 0.19 inch per
				// kind.
				double curY = 3.3200000000000003-yPoschange;
				for (String size: sizeMap.keySet()){
					int temp = 0;
					// The kind name sits at typestart − 0.3, in the size-kind column.
					mSmartPrint.PrintText(0,dark, curY,typestart-0.4+0.1*1,1,1, size);
					for (int k=0; k<sizeMap.get(size).size(); k++){
						temp = temp+1;
						// Size k of a kind is drawn at typestart − 0.4 + 0.1 + 0.4 × k; with
						// typestart 7.45 the first size is at 7.55 and the second at 7.95.
						mSmartPrint.PrintText(0,dark, curY, typestart-0.4+0.10+0.4*temp,1,1, sizeMap.get(size).get(k));
						// The x of each kind and size is stored with PreferenceUtils under the key
						// kind + size, and the row loop reads it back to put each quantity under
						// its header.
						PreferenceUtils.setPrefString(context,size+sizeMap.get(size).get(k),""+(typestart-0.4+0.10+0.4*temp));
					}
					curY = curY-0.19;
				}
				// Data rows start one 0.19 step past the title row, whose position is 3.49 − 0.19
				// × typesend + 0.02 − 0.28. Example: 2 kinds give 2.85, so the first row is at
				// 2.66.
				double cur = 3.49-0.19*typesend + 0.02-yPoschange;
				if (pageNums-1 == presentPageNum) { //最后一页
				// Page p starts at row (14 − typesend) × p; with 3 kinds, 11 rows per page, page 1
				// starts at row 11.
				for (int i = (14-typesend )* presentPageNum;i <horizontalPrintBeanList.size();i++) {

					try {
						// Item code at 0.35 inch.
						mSmartPrint.PrintText(0,dark, cur-0.19,0.35,1,1, horizontalPrintBeanList.get(i).getItemCode());
						// The item name is roughly centred in its column: each GB2312 byte is
						// counted as 0.0591 inch, which is 1.5 mm.
						mSmartPrint.PrintText(0,dark, cur-0.19,1.55 + (thirdpos - 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(i).getItemName().getBytes("GB2312").length) / 2, 1,1, horizontalPrintBeanList.get(i).getItemName());
						mSmartPrint.PrintText(0,dark, cur-0.19,thirdpos+0.1,1,1, horizontalPrintBeanList.get(i).getBrandName());
						// Empty and "null" box numbers leave the box cell blank.
						if(!TextUtils.isEmpty(horizontalPrintBeanList.get(i).getBoxNo())&& !horizontalPrintBeanList.get(i).getBoxNo().equals("null")) {
									mSmartPrint.PrintText(0,dark, cur-0.19,forthpos+0.05,1,1, horizontalPrintBeanList.get(i).getBoxNo());
                }
                // The size kind goes at fivepos + 0.1.
                mSmartPrint.PrintText(0,dark, cur-0.19,fivepos+0.1,1,1, horizontalPrintBeanList.get(i).getSizeKind());
                Map<String,String> sizeT=parseSizeList(horizontalPrintBeanList.get(i).getSizeData());
								double temproy=typestart+0.1;
                for (String key : sizeT.keySet()) {
									// A size with no stored position gives "" and Double.valueOf
									// throws; the catch below logs it and skips the rest of that
									// row.
									mSmartPrint.PrintText(0,dark, cur-0.19, Double.valueOf(PreferenceUtils.getPrefString(context,horizontalPrintBeanList.get(i).getSizeKind()+key,"")),1,1, ""+sizeT.get(key));
                }
                sizeT.clear();
                // The row total goes in the last column at 9.65.
                mSmartPrint.PrintText(0,dark, cur-0.19,9.65,1,1, ""+horizontalPrintBeanList.get(i).getSendOutQtyNums());
                // Each row sits 0.19 inch further along than the one before.
                cur=cur-0.19;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
				} else {
				// Pages before the last print exactly 14 − typesend rows.
				for (int i = (14-typesend )* presentPageNum;i <(14-typesend ) * (presentPageNum + 1);i++) {


                    try {
												mSmartPrint.PrintText(0,dark, cur-0.19,0.35,1,1, horizontalPrintBeanList.get(i).getItemCode());
												mSmartPrint.PrintText(0,dark, cur-0.19,1.55 + (thirdpos - 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(i).getItemName().getBytes("GB2312").length) / 2, 1,1, horizontalPrintBeanList.get(i).getItemName());
												mSmartPrint.PrintText(0,dark, cur-0.19,thirdpos+0.1,1,1, horizontalPrintBeanList.get(i).getBrandName());
												if(!TextUtils.isEmpty(horizontalPrintBeanList.get(i).getBoxNo())&& !horizontalPrintBeanList.get(i).getBoxNo().equals("null")) {
													mSmartPrint.PrintText(0,dark, cur-0.19,forthpos+0.05,1,1, horizontalPrintBeanList.get(i).getBoxNo());
												}
												mSmartPrint.PrintText(0,dark, cur-0.19,fivepos+0.1,1,1, horizontalPrintBeanList.get(i).getSizeKind());
												Map<String,String> sizeT=parseSizeList(horizontalPrintBeanList.get(i).getSizeData());
												for (String key : sizeT.keySet()) {
													mSmartPrint.PrintText(0,dark, cur-0.19, Double.valueOf(PreferenceUtils.getPrefString(context,horizontalPrintBeanList.get(i).getSizeKind()+key,"")),1,1, ""+sizeT.get(key));
												}
												sizeT.clear();
												mSmartPrint.PrintText(0,dark, cur-0.19,9.65,1,1, ""+horizontalPrintBeanList.get(i).getSendOutQtyNums());
												cur=cur-0.19;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

				// Only the last page carries the grand total, one step past its last row.
				if (presentPageNum == pageNums - 1) {
            // 最后一页打印合计
						mSmartPrint.PrintText(0,dark,cur-0.19,0.65,1,1, "总合计：" + transferBean.getSendOutQtys());
				}
				 sizeMap.clear();
				mSmartPrint.DSZPLSetCutter(1, true);
				Boolean isSuccess = mSmartPrint.PrintText(3,dark,0,0,1,1, "");

        // Wi-Fi closes only after the last page of the last bill.
        if(billNums - 1 == presentbill&&
                presentPageNum == pageNums - 1) {
					//关闭WIFI
					if (mSmartPrint.DSWifiState()) {
						mSmartPrint.DSCloseWifi();
					}
				}
        return isSuccess;

    }




		// Draws the grid, column titles, bill header and signature block of one horizontal page
		// and sets thirdpos, forthpos, fivepos and typestart for the row code. Direction 1 turns
		// the page, so Print_VLine gives row lines and Print_HLine column lines.
		private void print1(TransferBean transferBean){
			// 10.236 inch is 260 mm.
			mSmartPrint.SetPageLength(10.236220472440946);
			mSmartPrint.PrintText(2,dark,0,0,1,1,  "");

			mSmartPrint.DSSetDirection(1);
			for (int i=1; i<16; i++) {
				if (i == 15 || i == 15-typesend) {
					mSmartPrint.Print_VLine(0,0.64+0.19*i-yPoschange,0.15,9.9,0.02);
				} else {
					mSmartPrint.Print_VLine(0,0.64+0.19*i-yPoschange,0.15,9.9,0.01);
				}
			}
			// The first column line runs the full 2.67 inch.
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,0.15,2.67,0.01);
			// The name, brand and box column lines are shortened by 0.19 inch per size kind beyond
			// the first, while the code, size-kind and size columns run full length.
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,1.45,2.67-0.19*(typesend-1),0.01);
			thirdpos = 0;
			// thirdpos is placed left of the size columns: 8.35 − (typecolmax + 1) × 0.4 − 0.7.
			// Example: 5 sizes give 8.35 − 2.4 − 0.7 = 5.25, then forthpos 5.95, fivepos 7.05 and
			// typestart 7.45.
			thirdpos =8.350000000000001-(typecolmax+1)*0.4-0.7;
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,thirdpos,2.67-0.19*(typesend-1),0.01);
			forthpos = thirdpos+0.7;
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,forthpos,2.67-0.19*(typesend-1),0.01);
			fivepos = forthpos + 1.1;
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,fivepos,2.67,0.01);
			typestart = fivepos+0.4;
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,typestart,2.67,0.01);
			// One more column line per size beyond the first, 0.4 inch apart from typestart.
			for(int j=0; j<typecolmax-1; j++) {
				mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,typestart+(j+1)*0.4,2.67,0.01);
			}
			// The total column starts at 9.55 with a thicker line; 10.05 is the right edge.
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,9.55,2.67,0.02);
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,10.05,2.67,0.01);

			// Titles share the row that the data rows in transferHzDocumentPrint step away from.
			double curX = 3.49-0.19*typesend + 0.02-yPoschange;
			mSmartPrint.PrintText(0,dark,curX,0.65,1,1,  "商品编码");
			// The name title is centred in its column; the 0.4724 term equals 12 mm.
			mSmartPrint.PrintText(0,dark,curX,2.15+(thirdpos-1.45-0.4724409448818898)/2,1,1, "商品名称");
			mSmartPrint.PrintText(0,dark,curX,thirdpos+0.2,1,1,  "品牌");
			mSmartPrint.PrintText(0,dark,curX,forthpos+0.45,1,1,  "箱号");
			mSmartPrint.PrintText(0,dark,curX,9.700000000000001,1,1,  "合计");
			// The bill number in brackets at double size as the page title.
			mSmartPrint.PrintText(0,dark,3.99-yPoschange,3.4,2,2, "转货单["+transferBean.getBillNo()+"]");
			if (transferBean.getBillType() == 1317){
				mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,2.8,1,1,  "收货方："+transferBean.getShopNo()+transferBean.getShopName());
			}else if (transferBean.getBillType() == 1319){
				mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,2.8,1,1,  "收货方："+transferBean.getStoreNo()+" "+transferBean.getStoreName());
			}
			mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,0.2,1,1, "发货方："+transferBean.getShopNoFrom()+transferBean.getShopNameFrom());    //调出方名称
			// Code 128 of the bill number beside the sender line.
			mSmartPrint.PrintCode128(0,dark,3.9299999999999997-yPoschange,0.2,0.4,10,10,false,true,transferBean.getBillNo());

			mSmartPrint.PrintText(0, dark, 3.7800000000000002-yPoschange, 5.2, 1, 1, "发货日期：" + DateUtil.toDatebyDay(transferBean.getSendOutDate()));
			mSmartPrint.PrintText(0, dark, 3.59-yPoschange, 5.2, 1, 1, "收货日期：");

            if (!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null")&&
						!TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
				mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,8.4,1,1,  "发方订货单位："+transferBean.getOrderUnitNameFrom());
			}else{
				mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,8.4,1,1,  "发方订货单位:");
			}
			if (!String.valueOf(transferBean.getOrderUnitName()).equals("null")&&
						!TextUtils.isEmpty(transferBean.getOrderUnitName())) {
				mSmartPrint.PrintText(0,dark,3.59-yPoschange,8.4,1,1,  "收方订货单位："+transferBean.getOrderUnitName());
			}else{
				mSmartPrint.PrintText(0,dark,3.59-yPoschange,8.4,1,1, "收方订货单位：");
			}
			//QRCODE
			mSmartPrint.Print_QRCode(0,30,3.83-yPoschange,7,'M',transferBean.getBillNo());
			//左边
			String   assistantName=PreferenceUtils.getPrefString(context, "assistant_name","");
			MobilePosUser mobilePosUser;
			String personName = null;
			try {
				// Reads the first MobilePosUser of the stored shopNo as the confirmer; a failed
				// query leaves the name blank.
				mobilePosUser = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where()
						.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
				if (mobilePosUser!=null && !TextUtils.isEmpty(mobilePosUser.getUserName())){
					personName = mobilePosUser.getUserName();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mSmartPrint.PrintText(0,dark,0.4,0.2,1,1,  "制单人："+transferBean.getCreateUser());
			mSmartPrint.PrintText(0,dark,0.25,0.2,1,1, "制单时间：" + DateUtil.date(transferBean.getCreateTime()));
			mSmartPrint.PrintText(0,dark,0.10,0.2,1,1, "打印人：" + assistantName);
			if (!TextUtils.isEmpty(personName)){
				mSmartPrint.PrintText(0,dark,0.4,3.07,1,1, "发货确认人：" + personName);
			}else {
				mSmartPrint.PrintText(0,dark,0.4,3.07,1,1, "发货确认人：");
			}
			if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())){
				mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1, "发货确认时间：" + transferBean.getSendOutConfirmDate());
			}else {
				mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1, "发货确认时间：");
			}
			mSmartPrint.PrintText(0, dark, 0.10, 3.07, 1, 1, "打印时间：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));



			//右边
			mSmartPrint.PrintText(0,dark,0.4,5.63,1,1, "收货人：");
			mSmartPrint.PrintText(0,dark,0.25,5.63,1,1, "收货时间：");
			// A null transport company prints only the label.
			if (!String.valueOf(transferBean.getTransportCompany()).equals("null")) {
				mSmartPrint.PrintText(0,dark,0.10,5.63,1,1, "货运公司：" + transferBean.getTransportCompany());
			}else{
				mSmartPrint.PrintText(0,dark,0.10,5.63,1,1,"货运公司 ："+"");
			}
			// An empty or null status prints a fixed default status text.
			if (!String.valueOf(transferBean.getStatusName()).equals("null")&&
						!TextUtils.isEmpty(transferBean.getStatusName())) {
				mSmartPrint.PrintText(0,dark,0.4,7,1,1,  "状态："+transferBean.getStatusName());
			}else{
				mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态：已发未收");
			}
			if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")&&
						!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
				// Remarks over 16 characters are cut to 16 and followed by "...".
				if (transferBean.getSendOutRemark().length()>16){
					mSmartPrint.PrintText(0,dark,0.25,7,1,1, "备注："+transferBean.getSendOutRemark().substring(0,16)+"...");
				}else{
					mSmartPrint.PrintText(0,dark,0.25,7,1,1, "备注："+transferBean.getSendOutRemark());
				}
			}else{
				mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：");
			}


		}
	

	

	/*******************************打印测试*************************************/
	private boolean PrintDocTest(){
		
		 
		// Prints a 5-inch test page with the printer address, the print time and, from wifiInfo,
		// the device IP, then closes the link.
		mSmartPrint.SetPageLength(5.0);
		mSmartPrint.PrintText(2,30, 0.0, 0.0,1, 1, "");
		mSmartPrint.DSSetDirection(0);
		mSmartPrint.PrintText(0,30, mm2inch(20), mm2inch(15), 2, 2, "云海RS1-打印测试页");
		mSmartPrint.PrintText(0,30, mm2inch(40), mm2inch(25), 2, 2, "移动POS");
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(35), 1, 1, "恭喜！");
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(40), 1, 1, "如果你可以读取这段信息，说明打印机与PDA连接正常");
		
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(45), 1, 1, "打印时间："+DateUtil.date(new Date().getTime()));
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(50), 1, 1, "打印机型号：得实DL-218");
		
		// xmlIP is the address given to DocTestPrint.
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(55), 1, 1, "打印机IP地址："+xmlIP);
		if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
			mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(60), 1, 1, "PDA IP地址："+ intToIp(wifiInfo.getIpAddress()));
		}
		// The page ends with the darkness field, 5, rather than 30.
		boolean b= mSmartPrint.PrintText(3,dark, 0.0, 0.0,1, 1, "");
		
		// The link is closed after every test page.
		if(mSmartPrint!=null){
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();}
		}
		return b;
	}
	// 3-inch test label with the same content in smaller text, closing the link after it.
	private boolean PrintTagTest(){
		
		 
		mSmartPrint.SetPageLength(3.0);
		mSmartPrint.PrintText(2,30, 0.0, 0.0,1, 1, "");
		mSmartPrint.DSSetDirection(0);
		mSmartPrint.PrintText(0,30, mm2inch(30), mm2inch(3), 1, 1, "云海RS1-打印测试页");
		mSmartPrint.PrintText(0,30, mm2inch(35), mm2inch(7), 1, 1, "移动POS");
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(11), 1, 1, "恭喜！");
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(15), 1, 1, "打印机与PDA连接正常");
		
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(19), 1, 1, "打印时间："+DateUtil.date(new Date().getTime()));
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(24), 1, 1, "打印机型号：得实DL-218");
		
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(28), 1, 1, "打印机IP地址："+xmlIP);
		if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
			mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(32), 1, 1, "PDA IP地址："+ intToIp(wifiInfo.getIpAddress()));
		}
		boolean b= mSmartPrint.PrintText(3,dark, 0.0, 0.0,1, 1, "");
		
		if(mSmartPrint!=null){
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();}
		}
		return b;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}
	
	// Draws a 2.3-inch logistics label: QR code, brand prefix, confirm date, bill kind, receiver
	// and sender, box count, quantity, logistics mode, location from TmsMap, bill barcode and
	// remark. When the QR text cannot be built it returns false and draws nothing more.
	private boolean printTMSSample(TransferBean transferBean,int persent,int nums) {
		mSmartPrint.SetPageLength(2.3);
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);
		
		
		mSmartPrint.Print_HLine(0, mm2inch(21), mm2inch(1), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(21), mm2inch(40), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(21), mm2inch(1), mm2inch(39), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(86.5), mm2inch(1), mm2inch(39), mm2inch(0.3));
		// ToQRCodeString stores the box count on the bean, which the box line below prints.
		String QRCode = ToQRCodeString(transferBean);
		boolean b;
		if(QRCode==null){//出错
			b=false;
		}else {
			mSmartPrint.Print_QRCode(0, 30, mm2inch(22), mm2inch(2), 'M', QRCode);
		    // The first two characters of the brand number, in large text.
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(2), null, false, 42, ""+transferBean.getBrandNo().substring(0, 2));
		    mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(76), mm2inch(1), mm2inch(1), null, false, 24, transferBean.getSendOutConfirmDate());
		    // Bill types 1317 and 1320 print the shop receiver; every other type prints the store
		    // receiver.
		    if(transferBean.getBillType() == 1317 ||transferBean.getBillType() == 1320){
		    	mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(54), mm2inch(4), mm2inch(1), null, true, 24, "店转");
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(25), null, false, 21, "收："+transferBean.getShopNo()+"-"+transferBean.getShopName());
		    }else{
		    	mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(54), mm2inch(4), mm2inch(1), null, true, 24, "店退");
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(25), null, false, 21, "收："+transferBean.getStoreNo()+"-"+transferBean.getStoreName());
		    }		    
		    // An empty type name prints nothing.
		    String transferTypeName = getTransferTypeNameByType(transferBean.getTransferType());
			if (!TextUtils.isEmpty(transferTypeName)) {
				// ypos is the field: with its initial 3 this is 63 mm across, and after a
				// replenishment sheet sets it to 1 it becomes 61 mm.
				mSmartPrint.DSZPLPrintTextLine(mm2inch(ypos+17+23+20), mm2inch(5), null, false, 20, transferTypeName);
			}
			
			String recallTargetBillNo = "";
			// Both values give "recall_orderUnit"; otherwise the non-empty one is used, and both
			// empty leave "". Example: "R1" and "U2" give "R1_U2".
			if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())
					&& !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
				recallTargetBillNo = transferBean.getRecallTargetBillNo() + "_"
						+ transferBean.getOrderUnitNoFrom();
			} else {
				if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
					recallTargetBillNo = transferBean.getRecallTargetBillNo();
				}
				if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())) {
					recallTargetBillNo = transferBean.getOrderUnitNoFrom();
				}
			}
			
		    // The box count is printed as total/total.
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(8), null, false, 21, "箱数："+transferBean.getBoxNums()+"/"+transferBean.getBoxNums());
		    if(!FileUtil.isEmpty(recallTargetBillNo)){
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(8), null, false, 21,recallTargetBillNo);
		    }
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(11), null, false, 21, "数量："+transferBean.getSendOutQtys());
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(11), null, false, 21,transferBean.getLogisticsModeName());
		    // A bill missing from the map prints the location labels with empty values.
		    TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
		    if(tmsLocation!=null)
		    {
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(14), null, false, 21,"定位区："+ (TextUtils.isEmpty(tmsLocation.getLocateAreaName())?"":tmsLocation.getLocateAreaName()));
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(17), null, false, 21,"卸货点："+ (TextUtils.isEmpty(tmsLocation.getUnloadPointName())?"":tmsLocation.getUnloadPointName()));
		    }else{
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(14), null, false, 21,"定位区："+"");
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(17), null, false, 21,"卸货点："+"");
		    }
		    
		    
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(22), null, false, 21,"发："+transferBean.getShopNoFrom()+"-"+transferBean.getShopNameFrom());
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(30), null, false, 21,"单号："); 
		    // Code 128 of the bill number after the bill-number label.
		    mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(30), mm2inch(28d), 0.2,  15 , null, true, transferBean.getBillNo());
		    
		    
		    if(TextUtils.isEmpty(transferBean.getSendOutRemark())){
		    	 mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(36), null, false, 21,"备注：");
		    }else{
		    	 mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(36), null, false, 21,"备注："+transferBean.getSendOutRemark());
		    }
		   
		  
		    
		    
		    mSmartPrint.DSZPLSetCutter(1, true);
		     b=mSmartPrint.PrintText(3, 30,0, 0, 1, 1, "");
		     
		     //最后一张打印完后释放定位数据并关闭WIFI
		     if((nums-1)==persent){
		     	// TmsMap is dropped after the last label, so every TMS job must bring its own map.
		     	TmsMap=null;
		     	if (mSmartPrint.DSWifiState()) {
		     		mSmartPrint.DSCloseWifi();}
		     }
		     
		
			
		}
		return b;
	}
	
	// 3-inch version of the logistics label, with larger brand and kind text and the location and
	// address rows rearranged.
	private  boolean barcodeTMSPrint(TransferBean transferBean, int persent,int nums) 
	{

		mSmartPrint.SetPageLength(3);
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);
		// Local xpos hides the field; it only moves the right frame line to 88.5 mm.
		int xpos = 1;
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(1), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(54), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16), mm2inch(1), mm2inch(53), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(87.5 + xpos), mm2inch(1), mm2inch(53), mm2inch(0.3));
		String QRCode = ToQRCodeString(transferBean);
		boolean b;
		if(QRCode==null){//出错
			b=false;
		}else {
			mSmartPrint.Print_QRCode(0, 30, mm2inch(18), mm2inch(2), 'M', QRCode);
		    // The brand prefix is centred at double size.
		    mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(40), mm2inch(4), mm2inch(6),2, 2, ""+transferBean.getBrandNo().substring(0, 2));	    
		    mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(69), mm2inch(1), mm2inch(1), null, false, 30, transferBean.getSendOutConfirmDate());
		    if(transferBean.getBillType() == 1317 ||transferBean.getBillType() == 1320){
		    	mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(51), mm2inch(6), mm2inch(1), null, true, 32, "店转");
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(28), 1, 1,"收："+transferBean.getShopNo()+"-"+transferBean.getShopName());
		    }else{
		    	mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(51), mm2inch(6), mm2inch(1), null, true, 32, "店退");
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(28), 1, 1,"收："+transferBean.getStoreNo()+"-"+transferBean.getStoreName());
		    }
		   
			String transferTypeName = getTransferTypeNameByType(transferBean.getTransferType());
			if (!TextUtils.isEmpty(transferTypeName)) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(60), mm2inch(6), null, false, 28, transferTypeName);
			}
			
			String recallTargetBillNo = "";
			if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())
					&& !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
				recallTargetBillNo = transferBean.getRecallTargetBillNo() + "_"
						+ transferBean.getOrderUnitNoFrom();
			} else {
				if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
					recallTargetBillNo = transferBean.getRecallTargetBillNo();
				}
				if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())) {
					recallTargetBillNo = transferBean.getOrderUnitNoFrom();
				}
			}
			
		    mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(12), 1, 1,"箱数："+transferBean.getBoxNums()+"/"+transferBean.getBoxNums());
		    if(!FileUtil.isEmpty(recallTargetBillNo)){
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(12), null, false, 20,recallTargetBillNo);
		    }
		    mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(16), 1, 1,"数量："+transferBean.getSendOutQtys());
		    mSmartPrint.PrintText(0, 30, mm2inch(63), mm2inch(16), 1, 1,transferBean.getLogisticsModeName());
		    // A bill missing from the map prints the location labels with empty values.
		    TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
		    if(tmsLocation!=null)
		    {
		    	mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(20), 1, 1,"定位区："+ (TextUtils.isEmpty(tmsLocation.getLocateAreaName())?"":tmsLocation.getLocateAreaName()));
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(32), 1, 1,"卸货点："+ (TextUtils.isEmpty(tmsLocation.getUnloadPointName())?"":tmsLocation.getUnloadPointName()));
		    }else{
		    	mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(20), 1, 1,"定位区："+"");
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(32), 1, 1,"卸货点："+"");
		    }
		    
		    mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(24), 1, 1,"发："+transferBean.getShopNoFrom()+"-"+transferBean.getShopNameFrom());
		    mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(42), 1, 1,"单号："); 
		    mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(27), mm2inch(37), 0.3,  25 , null, true, transferBean.getBillNo());
		   
		    if(TextUtils.isEmpty(transferBean.getSendOutRemark())){
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(49), 1, 1,"备注：");
		    }else{
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(49), 1, 1,"备注："+transferBean.getSendOutRemark());
		    }
		    
		    
		    mSmartPrint.DSZPLSetCutter(1, true);
		     b=mSmartPrint.PrintText(3, 30,0, 0, 1, 1, "");
		     //最后一张打印完后释放定位数据并关闭WIFI
		     if((nums-1)==persent){
		     	// TmsMap is dropped after the last label, as in printTMSSample.
		     	TmsMap=null;
		     	if (mSmartPrint.DSWifiState()) {
		     		mSmartPrint.DSCloseWifi();}
		     }
		 
		
			
		}
		return b;

	}
	//二维码内容：单号,发货店,收货方,单据类型,品牌,箱数,数量；出错返回null
	private String ToQRCodeString(TransferBean transferBean){

		// Joins bill number, sender shop, receiver, type, brand prefix, box count and total
		// quantity with commas.
		StringBuilder jsonBean=new StringBuilder();
		try {
			jsonBean.append(transferBean.getBillNo()+",");
			jsonBean.append(transferBean.getShopNoFrom()+",");
			// Types 1317 and 1320 add the shop and the real type; every other type adds the store
			// and a fixed 1308.
			if(transferBean.getBillType() == 1317 ||transferBean.getBillType() == 1320){
				jsonBean.append(transferBean.getShopNo()+",");
				jsonBean.append(transferBean.getBillType()+",");
			}else {
				jsonBean.append(transferBean.getStoreNo()+",");
				jsonBean.append("1308,");
			}
			// The brand comes from the bill's first detail line; a bill with no lines leaves
			// detailDtlDb null and ends in the catch below.
			TransferDetailDtl detailDtlDb =  (TransferDetailDtl) transferDetailDtlDao.queryBuilder().where().eq("billNo", transferBean.getBillNo()).queryForFirst();
			jsonBean.append(detailDtlDb.getBrandNo().substring(0, 2)+",");
			// The box count is the number of boxNo groups among the bill's lines.
			int boxnums = transferDetailDtlDao.queryBuilder().groupBy("boxNo").where().eq("billNo", transferBean.getBillNo()).query().size(); 
			// Stores the box count and brand on the bean, so the label methods print values from
			// this call.
			transferBean.setBoxNums(boxnums);
			transferBean.setBranNo(detailDtlDb.getBrandNo());
			jsonBean.append(boxnums+",");
			jsonBean.append(""+transferBean.getSendOutQtys());
            
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a bill with no lines, returns null, and both label methods
			// then return false.
			return null;
		}
		return jsonBean.toString();
	}


    // --------------------吊牌--------------------

    /**
     * 吊牌打印（两联）
     */
    private boolean printGoodTag(GoodTagBean goodTagBean, int persent, int nums) {

        // Prints two copies of the tag. The first copy is ended inside the loop; the second is
        // ended by the page end after the loop, whose result is returned.
        for (int i = 0; i < 2; i++) {

            // Each copy is a 1.5-inch page.
            mSmartPrint.SetPageLength(1.5);

            mSmartPrint.PrintText(2, 30, 0.0, 0.0,
                    1, 1, "");
            mSmartPrint.DSSetDirection(0);

            // Local xpos hides the field and sets a 2 mm left margin.
            int xpos = 2;

            // Code 128 of the barcode across the top.
            mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(xpos), mm2inch(1), 0.2, 19, null,
                    true, goodTagBean.getBarcode());
            //"销售日期  2016/12/12"
            mSmartPrint.PrintText(0, 30, mm2inch(37), mm2inch(11), 1, 1, "销售日期：" + goodTagBean.getOutDate());
            //"商品编码  编码"
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(15), 1, 1, "商品编码：" + goodTagBean.getItemCode());
            // "尺码   尺码"
            mSmartPrint.PrintText(0, 30, mm2inch(49), mm2inch(15), 1, 1, "尺码：" + goodTagBean.getSizeNo());
            // "商品名称   名称"
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(19), 1, 1, "商品名称：" + goodTagBean.getItemName());
            //"牌价   10元"
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(23), 1, 1, "牌价：" + goodTagBean.getTagPrice());
            //"现价   10元"
            mSmartPrint.PrintText(0, 30, mm2inch(49), mm2inch(23), 1, 1, "现价：" + goodTagBean.getSalePrice());
            //"营业员  Username ID：1001 "联"  "
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(27), 1, 1, "营业员：");
            mSmartPrint.PrintText(0, 30, mm2inch(69), mm2inch(14), 1, 1, "第");


            //1
            mSmartPrint.PrintText(0, 30, mm2inch(xpos + 67.5), mm2inch(18), 1, 1, i + 1 + "");

            mSmartPrint.PrintText(0, 30, mm2inch(69), mm2inch(22), 1, 1, "联");
            //走纸切割
            mSmartPrint.DSZPLSetCutter(1, true);

            // Only the first copy is ended here, so the final page end below belongs to the
            // second.
            if (i == 0)
                mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                        1, 1, "");
        }

        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                1, 1, "");


        // Wi-Fi closes only after the last tag of the list.
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }
        return isSuccess;

    }

    /**
     * 吊牌打印（单联）
     */
    private boolean printGoodTag2(GoodTagBean goodTagBean, int persent, int nums) {

        // Single-copy tag on a 3-inch page, with the text block starting at 23 mm.
        mSmartPrint.SetPageLength(3.0);

        mSmartPrint.PrintText(2, 30, 0.0, 0.0,
                1, 1, "");
        mSmartPrint.DSSetDirection(0);

        mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(23), mm2inch(1), 0.2, 22, null,
                true, goodTagBean.getBarcode());
        //"商品编码  编码"
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(10), 1, 1, "商品编码：" + goodTagBean.getItemCode());
        // "尺码   尺码"
        mSmartPrint.PrintText(0, 30, mm2inch(66), mm2inch(10), 1, 1, "尺码：" + goodTagBean.getSizeNo());
        // "商品名称   名称"
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(14), 1, 1, "商品名称：" + goodTagBean.getItemName());
        //"牌价   10元"
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(18), 1, 1, "牌价：" + goodTagBean.getTagPrice());
        //"现价   10元"
        mSmartPrint.PrintText(0, 30, mm2inch(66), mm2inch(18), 1, 1, "现价：" + goodTagBean.getSalePrice());
        //"营业员"
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(22), 1, 1, "营业员：");

        //走纸切割
        mSmartPrint.DSZPLSetCutter(1, true);

        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                1, 1, "");


        // Wi-Fi closes only after the last tag.
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }
        return isSuccess;

    }


// -----------------发货箱标签-----------------

    /**
     * 发货箱标签打印
     */
    private boolean barcodeBoxPrint(TransferBean transferBean, int persent, int nums) {
        // Prints one 3-inch label per box entry of the bill in BoxMap. Labels for every box but
        // the last are ended inside the loop; the last one by the final page end, whose result is
        // returned.
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        int ypos = 4;
        int xpos = 1;
        // Each String[] gives the box barcode in [0] and the third value of the box counter in
        // [1].
        for (int i = 0; i < BoxMsg.size(); i++) {
            String[] msg = BoxMsg.get(i);

            mSmartPrint.SetPageLength(3);

            mSmartPrint.PrintText(2, 30, 0.0, 0.0,
                    1, 1, "");

            mSmartPrint.DSSetDirection(0);
            /** 横线 **/
            //下单填写栏

            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(1), mm2inch(73.0), mm2inch(0.3)); //上
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(8), mm2inch(73.0), mm2inch(0.3));
            //发方
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(20.5 - ypos), mm2inch(73.0), mm2inch(0.3));
            //收方
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(25), mm2inch(73.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(30), mm2inch(73.0), mm2inch(0.3));

            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(36), mm2inch(73.0), mm2inch(0.3)); //下

            //下单填写栏
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(49), mm2inch(73.0), mm2inch(0.3)); //上
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(54), mm2inch(73.0), mm2inch(0.3));
            /** 竖线 **/
            //外框竖线
            mSmartPrint.Print_VLine(0, mm2inch(18), mm2inch(1), mm2inch(53.0), mm2inch(0.3));
            mSmartPrint.Print_VLine(0, mm2inch(89.6 + xpos), mm2inch(1), mm2inch(53.0), mm2inch(0.3));

            mSmartPrint.Print_VLine(0, mm2inch(28), mm2inch(1), mm2inch(24.0), mm2inch(0.3));//竖线 1

            mSmartPrint.Print_VLine(0, mm2inch(28), mm2inch(30), mm2inch(6.0), mm2inch(0.3));//竖线 2
            mSmartPrint.Print_VLine(0, mm2inch(34), mm2inch(49), mm2inch(5.0), mm2inch(0.3));//竖线 2.1
            mSmartPrint.Print_VLine(0, mm2inch(42), mm2inch(25), mm2inch(5.0), mm2inch(0.3));//竖线 2.2

            mSmartPrint.Print_VLine(0, mm2inch(66), mm2inch(1), mm2inch(7.0), mm2inch(0.3));//竖线 3
            mSmartPrint.Print_VLine(0, mm2inch(64), mm2inch(25), mm2inch(5.0), mm2inch(0.3));//竖线 3.1

            /** 第一行 **/
            //单号
            mSmartPrint.PrintText(0, 30, mm2inch(29), mm2inch(3), 1, 1, "单号:" + transferBean.getBillNo());
            //箱序号
            mSmartPrint.PrintText(0, 30, mm2inch(67), mm2inch(3), 1, 1, "[" + (i + 1) + "]/[" + BoxMsg.size() + "]/[" + msg[1] + "]");

            /** 第二行 **/
            //发方
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(11), mm2inch(10.0), 1, 1, "发方");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(30), mm2inch(11), null, false, 21, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
            /** 第三行 **/
            //收方
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(19), mm2inch(10.0), 1, 1, "收方");
            if (transferBean.getBillType() == 1317) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(30), mm2inch(19), null, false, 21, transferBean.getShopNo() + " " + transferBean.getShopName());
                // The receiver's address comes from DbManager by shop number for type 1317 and by
                // store number for 1319.
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(32), null, false, 20, DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            } else if (transferBean.getBillType() == 1319) {//门店配送\调拨出库单
                mSmartPrint.DSZPLPrintTextLine(mm2inch(30), mm2inch(19), null, false, 21, transferBean.getStoreNo() + " " + transferBean.getStoreName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(32), null, false, 20, DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            /** 第四行 **/
            //发货日期、数量及重量
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(27), mm2inch(24.0), 1, 1, "");
            //整单数量
            mSmartPrint.PrintText(0, 30, mm2inch(19), mm2inch(26), 1, 1, "整单数量:" + transferBean.getSendOutQtys());
            //尾箱重量
            mSmartPrint.PrintText(0, 30, mm2inch(42.5 + xpos), mm2inch(26), 1, 1, "重量:");
            //发货日期
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(calendar.getTime());
            mSmartPrint.PrintText(0, 30, mm2inch(63.5 + xpos), mm2inch(26), 1, 1, "日期:" + time);
            /** 第五行 **/
            //箱码条码
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(36), mm2inch(73.0), 1, 1, "");
            if (transferBean.getBillNo().length() > 18) {
                mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
            }
            // An empty or "null" box code leaves the barcode cell blank.
            if (TextUtils.isEmpty(msg[0]) || msg[0].equals("null")) {

            } else {
                mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(23), mm2inch(37), 0.2, 22, null, true, msg[0]);
            }

            /** 第六行 **/
            //收方地址
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(32), mm2inch(10.0), 1, 1, "地址");
            /** 第七行 **/
            //备注
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(50), mm2inch(16.0), 1, 1, "备注");
            if (transferBean.getSendOutRemark() != null && !String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
                mSmartPrint.PrintText(0, 30, mm2inch(36), mm2inch(50), 1, 1, transferBean.getSendOutRemark() + " ");
            }
            //标签上角标
            mSmartPrint.PrintBelle(mm2inch(19.5 + xpos), mm2inch(2), "转");
            //走纸切割
            mSmartPrint.DSZPLSetCutter(1, true);
            // Every label but the last is ended inside the loop.
            if (i < BoxMsg.size() - 1) {
                mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                        1, 1, "");
            }
        }
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                1, 1, "");


        // Wi-Fi closes only after the last bill of the batch.
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }
        return isSuccess;

    }

    // 2.3-inch version of the box label; the local ypos of 5 lifts several rows by 5 mm.
    private boolean printBoxSample(TransferBean transferBean, int persent, int nums) {
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        int ypos = 5;
        for (int i = 0; i < BoxMsg.size(); i++) {
            String[] msg = BoxMsg.get(i);

            mSmartPrint.SetPageLength(2.3);

            mSmartPrint.PrintText(2, 30, 0.0, 0.0,
                    1, 1, "");

            mSmartPrint.DSSetDirection(0);
            /** 横线 **/

            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(0), mm2inch(66.0), mm2inch(0.3)); //上
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(7), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(12), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(17), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(22), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(27), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(36), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(41), mm2inch(66.0), mm2inch(0.3)); //下

            /** 竖线 **/
            //外框竖线
            mSmartPrint.Print_VLine(0, mm2inch(20), mm2inch(0), mm2inch(41.0), mm2inch(0.3));
            mSmartPrint.Print_VLine(0, mm2inch(86), mm2inch(0), mm2inch(41.0), mm2inch(0.3));

            mSmartPrint.Print_VLine(0, mm2inch(27), mm2inch(0), mm2inch(17.0), mm2inch(0.3));//竖线 1

            mSmartPrint.Print_VLine(0, mm2inch(27), mm2inch(22), mm2inch(5.0), mm2inch(0.3));//竖线 2
            mSmartPrint.Print_VLine(0, mm2inch(27), mm2inch(37), mm2inch(4.0), mm2inch(0.3));//竖线 2.1

            mSmartPrint.Print_VLine(0, mm2inch(41), mm2inch(17), mm2inch(5.0), mm2inch(0.3));//竖线 3.1
            mSmartPrint.Print_VLine(0, mm2inch(68), mm2inch(0), mm2inch(7.0), mm2inch(0.3));//竖线 4
            mSmartPrint.Print_VLine(0, mm2inch(61), mm2inch(17), mm2inch(5.0), mm2inch(0.3));//竖线 4.1

            /** 第一行 **/
            //单号
            mSmartPrint.PrintText(0, 30, mm2inch(28), mm2inch(6.5 - ypos), 1, 1, "单号:" + transferBean.getBillNo());
            //箱序号
            mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(2), null, false, 22, "[" + (i + 1) + "]/[" + BoxMsg.size() + "]/[" + msg[1] + "]");

            /** 第二行 **/
            //发方
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(8), mm2inch(7), 1, 1, "发方");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(8), null, false, 18, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
            /** 第三行 **/
            //收方
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(18.5 - ypos), mm2inch(7), 1, 1, "收方");
            if (transferBean.getBillType() == 1317) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(18.5 - ypos), null, false, 18, transferBean.getShopNo() + " " + transferBean.getShopName());
                // The receiver address sits at 28.5 − 5 = 23.5 mm.
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(28.5 - ypos), null, false, 18, DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            } else if (transferBean.getBillType() == 1319) {//门店配送\调拨出库单
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(18.5 - ypos), null, false, 18, transferBean.getStoreNo() + " " + transferBean.getStoreName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(28.5 - ypos), null, false, 18, DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            /** 第四行 **/
            //发货日期、数量及重量
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(24), mm2inch(24.0), 1, 1, "");
            //整单数量
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(18), null, false, 22, "整单数量:" + transferBean.getSendOutQtys());
            //尾箱重量
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(18), null, false, 22, "重量:");
            //发货日期
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(calendar.getTime());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(18), null, false, 22, "日期:" + time);
            /** 第五行 **/
            //箱码条码
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(36), mm2inch(73), 1, 1, "");
            if (transferBean.getBillNo().length() > 18) {
                mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
            }
            if (TextUtils.isEmpty(msg[0]) || msg[0].equals("null")) {

            } else {
                // The box barcode sits at 32.5 − 5 = 27.5 mm; an empty or "null" code prints none.
                mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(25), mm2inch(32.5 - ypos), 0.2, 15, null, true, msg[0]);
            }
            /** 第六行 **/
            //收方地址
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(23), mm2inch(7.0), 1, 1, "地址");
            /** 第七行 **/
            //备注
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(42.5 - ypos), mm2inch(7.0), 1, 1, "备注");
            if (transferBean.getSendOutRemark() != null && !String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
                mSmartPrint.PrintText(0, 30, mm2inch(28), mm2inch(42.5 - ypos), 1, 1, transferBean.getSendOutRemark() + " ");
            }
            //标签上角标
            mSmartPrint.PrintBelle(mm2inch(21), mm2inch(1), "转");
            //走纸切割
            mSmartPrint.DSZPLSetCutter(1, true);
            // Every label but the last is ended inside the loop.
            if (i < BoxMsg.size() - 1) {
                mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                        1, 1, "");
            }
        }
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                1, 1, "");


        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }
        return isSuccess;

    }

	/**
	 * 新打印机打印Head
	 */
	public void NewprintHead(SalePrintDto salePrintDto) {
		// Opens the page with darkness 5 and draws the long-ticket head.
		mSmartPrint.PrintText(2, 5, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);

		if (salePrintDto.getOrderNo().length() >= 20) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}

		// A stored brand logo file is scaled to 415 × 100 pixels and printed; when there is no
		// file or it does not decode, PrintBrandLogo prints brand text using the brand of the
		// first line in orderDtlList.
		if (FileUtil.getBrandLogoFile(context) != null) {
			String logoPath = FileUtil.getBrandLogoFile(context);
			Bitmap printIitmap = resizeImage(BitmapFactory.decodeFile(logoPath),
					415, 100);

			if (printIitmap != null) {
				mSmartPrint.DSSetThread(25);
				mSmartPrint.DSZPLPrintImageWhite(mm2inch(1.5), mm2inch(6), printIitmap,
						300);
			} else
				PrintBrandLogo(orderDtlList.get(0).getBrandNo());
		} else
			PrintBrandLogo(orderDtlList.get(0).getBrandNo());
		// Code 128 of the order number at 21 mm, below the logo.
		mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21), 0.3, 26, 28, true, false,
				salePrintDto.getOrderNo());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6), fontface, false,
				fontSize, "系统日： " + salePrintDto.getCreateTime());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10), fontface, false,
				fontSize,
				"    打印： "
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date()));

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14), fontface, false,
				fontSize, "交易日： " + salePrintDto.getOutDate());

		// An empty ticket number prints only the label.
		if (FileUtil.isEmpty(salePrintDto.getMarketTicketNo())) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false,
					fontSize, "小票号： ");
		} else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false,
					fontSize, "小票号： " + salePrintDto.getMarketTicketNo());
		}

		if (!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr())
				&& !salePrintDto.getBusinessTypeStr().equals("null")) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface,
					false, fontSize,
					"    类型： " + salePrintDto.getBusinessTypeStr());
		} else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface,
					false, fontSize, "    类型： ");
		}

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26), fontface, false,
				fontSize, "    单号： " + salePrintDto.getOrderNo());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30), fontface, false,
				fontSize, "营业员： " + salePrintDto.getAssistantName());

		// The shop name prints whenever it is present; no flag is checked here.
		if (!TextUtils.isEmpty(salePrintDto.getShopName())
				&& !salePrintDto.getShopName().equals("null")) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33), fontface, false,
					fontSize, salePrintDto.getShopName());
		}

		String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
		// Value 0 prints the phone, if set, and the address.
		if (is_ticket_display_shop_address == 0) {
			if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41), fontface, false,
						fontSize,
						"Tel:"
								+ PreferenceUtils.getPrefString(context, "shopTel",
										""));
			}
			String address = PreferenceUtils.getPrefString(context, "shopAddress",
					"");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false,
					fontSize, address);
		}

		// Column titles at 48 mm, framed by lines at 47 and 51.5 mm.
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(48), fontface, false,
				fontSize, "商品款号/商品编码");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(48), fontface, false,
				fontSize, "规格");

		mSmartPrint
				.DSZPLPrintTextLine(mm2inch(50), mm2inch(48), fontface, false, fontSize, "牌价");

		mSmartPrint
				.DSZPLPrintTextLine(mm2inch(63), mm2inch(48), fontface, false, fontSize, "折扣");

		mSmartPrint
				.DSZPLPrintTextLine(mm2inch(75), mm2inch(48), fontface, false, fontSize, "数量");

		mSmartPrint
				.DSZPLPrintTextLine(mm2inch(88), mm2inch(48), fontface, false, fontSize, "金额");
		mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(47), mm2inch(100), mm2inch(0.3));

		mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(51.5), mm2inch(100), mm2inch(0.3));
	}

	/**
	 * 打印品牌logo
	 * 
	 * @param brandNo
	 */
	public void PrintBrandLogo(String brandNo) {
		// Prints the configured brand name when the logo flag is 1 and a name exists, otherwise
		// the given brand number, with the same position and size arguments in both cases.
		if (is_ticket_display_brand_logo == 1
				&& !FileUtil.isEmpty(ticket_print_brand_name)) {
			mSmartPrint.DSprintWhite(mm2inch(1.5), mm2inch(6), mm2inch(6), ticket_print_brand_name,
					mm2inch(55), mm2inch(13));
		} else {
			mSmartPrint.DSprintWhite(mm2inch(1.5), mm2inch(6), mm2inch(6), "" + brandNo,
					mm2inch(55), mm2inch(13));
		}
	}

	/**
	 * 新打印机打印
	 */
	public boolean NewPrintSaleList(SalePrintDto salePrintDto,
			List<SalesDtlBean> orderDtlList,
			List<OrderPayWayBean> orderPayWayList,
			List<CustomerCards> customerCardsList, int isEnd) {

		// Lays the ticket on long pages: 53 mm for the head, 8.02 mm per item on two lines (codes
		// and prices, then the name), and reserved space for the tail.
		boolean is = false;
		if (salePrintDto != null) {
			if (orderDtlList != null && orderDtlList.size() > 0) {
				int num = orderDtlList.size();
				int k = 1;
				// printSize is an int, so each += 8.02 is truncated: 53 plus 8 per item. Example:
				// 10 items give 133, not 133.2.
				int printSize = 53;
				// The tail reserve is 30 mm, plus 25 for member cards, 30 for
				// ticket_print_weixin_qrcode and 30 for the remark.
				int endShow = 30;
				for (int i = 0; i < num; i++) {
					printSize += 8.02;
				}

				if (is_show_vip_info_baroque == 1
						&& !ListUtils.isEmpty(customerCardsList)) {
					endShow += 25;
				}

				if (!FileUtil.isEmpty(ticket_print_weixin_qrcode)) {
					endShow += 30;
				}

				if (!FileUtil.isEmpty(print_ticket_remark)) {
					endShow += 30;
				}

				// Up to 430 mm the first page is sized to fit the whole ticket; longer tickets use
				// 542 mm pages.
				if (printSize <= 430) {
					mSmartPrint.SetPageLength(mm2inch((printSize + endShow)));// 设置页面大小
				} else
					mSmartPrint.SetPageLength(mm2inch(542));// 设置页面大小

				boolean printH = true;
				double tmpPrintSize = 53;
				for (int i = 0; i < num; i++) {
					if (printH) {
						NewprintHead(salePrintDto);
					}

					// Value 0 prints the style number when one exists; otherwise the item code.
					if (ticket_display_styleno_itemcode == 0
							&& !FileUtil.isEmpty(orderDtlList.get(i)
									.getStyleNo())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(tmpPrintSize), fontface,
								false, fontSize, orderDtlList.get(i).getStyleNo());
					} else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(tmpPrintSize), fontface,
								false, fontSize, orderDtlList.get(i).getItemCode());
					}

					if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(tmpPrintSize), fontface,
								false, fontSize,
								orderDtlList.get(i).getColorNo()
										+ "-" + orderDtlList.get(i).getSizeNo());
					} else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(tmpPrintSize), fontface,
								false, fontSize, orderDtlList.get(i).getSizeNo());
					}

					// A zero tag price prints "--" for the price and discount, so price2discount
					// never divides by zero.
					if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(tmpPrintSize), fontface,
								false, fontSize, orderDtlList.get(i).getTagPrice().toString());
						mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(tmpPrintSize), fontface,
								false, fontSize,
								price2discount(orderDtlList.get(i).getTagPrice(),
										orderDtlList.get(i).getSettlePrice()));
					} else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(tmpPrintSize), fontface,
								false, fontSize, "--");
						mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(tmpPrintSize), fontface,
								false, fontSize, "--");
					}

					mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(tmpPrintSize), fontface, false,
							fontSize, orderDtlList.get(i).getQty().toString());

					mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(tmpPrintSize), fontface, false,
							fontSize, orderDtlList.get(i).getAmount().toString());

					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(tmpPrintSize + 4), fontface,
							false, fontSize, orderDtlList.get(i).getItemName());
					tmpPrintSize = tmpPrintSize + 8.02;
					// At 542 mm the page ends and a new one starts. k counts pages: while k × 500
					// stays within printSize the page is 502 mm, otherwise it is the remainder
					// plus the tail reserve. Example: printSize 613, endShow 30 and k 2 give 1000
					// > 613, so 613 % 500 + 30 = 143 mm.
					if (tmpPrintSize < 542) {
						printH = false;
					} else {

						k = k + 1;
						mSmartPrint.PrintText(3, 5, 0, 0, 1, 1, "");
						if (k * 500 <= printSize) {
							mSmartPrint.SetPageLength(mm2inch((502 + 0)));// 设置页面大小
						} else
							mSmartPrint.SetPageLength(mm2inch(((printSize % 500) + endShow)));// 设置页面大小
						mSmartPrint.PrintText(2, 5, 0, 0, 1, 1, "");
						mSmartPrint.DSSetDirection(0);
						// Continuation pages start at 0 with no head.
						tmpPrintSize = 0;
					}
				}

				// The tail fits when rows end by 480 mm; otherwise a new 130 mm page with its own
				// head holds the tail at 53 mm.
				if (tmpPrintSize <= 480) {
					tailPos = tmpPrintSize;
					NewprintTail(orderPayWayList, salePrintDto,
							customerCardsList);
				} else {
					mSmartPrint.PrintText(3, 5, 0, 0, 1, 1, "");
					mSmartPrint.SetPageLength(mm2inch(130));// 设置页面大小
					NewprintHead(salePrintDto);// 打印头部
					tailPos = 53;
					NewprintTail(orderPayWayList, salePrintDto,
							customerCardsList);
				}

				// Only the final page gets the cutter before its page end.
				mSmartPrint.DSZPLSetCutter(1, true);
				is = mSmartPrint.PrintText(3, 5, 0, 0, 1, 1, "");
			}

			// isEnd 1 marks the last copy, so Wi-Fi closes only then.
			if (isEnd == 1) {
				if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
					mSmartPrint.DSCloseWifi();
				}
			}
		}

		return is;
	}

	/**
	 * 打印尾部
	 * 
	 * @param orderPayWayList
	 * @param salePrintDto
	 * @param customerCardsList
	 */
	private void NewprintTail(List<OrderPayWayBean> orderPayWayList,
			SalePrintDto salePrintDto, List<CustomerCards> customerCardsList) {
		// Totals rows at 0.05, 0.2, 0.35 and 0.5 inch below tailPos, then the payment row at 0.75.
		double printHight = mm2inch(tailPos);
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.05 + printHight, fontface, false,
				fontSize, "合计");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(75), 0.05 + printHight, fontface, false,
				fontSize, salePrintDto.getQty().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.05 + printHight, fontface, false,
				fontSize, salePrintDto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.2 + printHight, fontface, false,
				fontSize, "应收");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.2 + printHight, fontface, false,
				fontSize, salePrintDto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.35 + printHight, fontface, false,
				fontSize, "实收");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.35 + printHight, fontface, false,
				fontSize, salePrintDto.getAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.5 + printHight, fontface, false,
				fontSize, "找零");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.5 + printHight, fontface, false,
				fontSize, salePrintDto.getRemainAmount().toString());

		// 打印收付款
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.75 + printHight, fontface, false,
				fontSize, "收款明细：");

		// linkList is shared, so it is emptied before this ticket's payments are added.
		linkList.clear();
		if (orderPayWayList != null && orderPayWayList.size() > 0) {
			for (int i = 0; i < orderPayWayList.size(); i++) {
				String payWayStr = orderPayWayList.get(i).getPayName() + ":"
						+ orderPayWayList.get(i).getAmount();
				// add keeps the payment order, unlike the PrintSaleList tails.
				linkList.add(payWayStr);
			}
			// Payments run left to right from 15 mm, all on the one payment row.
			double pos = 15;
			double ymoneyPos = printHight;
			try {
				for (int i = 0; i < linkList.size(); i++) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), 0.75 + ymoneyPos, fontface,
							false, fontSize, linkList.get(i));
					// Each entry moves the next 1.5 mm per GB2312 byte; "Cash:100" (8 bytes) moves
					// it 12 mm.
					pos = pos
							+ (linkList.get(i).getBytes("GB2312").length * 1.5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Lines at tailPos and 0.69 inch below frame the totals.
			mSmartPrint.Print_HLine(0, mm2inch(1), printHight, mm2inch(100), mm2inch(0.3));

			mSmartPrint.Print_HLine(0, mm2inch(1), 0.69 + printHight, mm2inch(100), mm2inch(0.3));

			// With the member flag and a member number, one line shows the number, the base plus
			// promotion points and the card level.
			if (is_ticket_display_vip_info == 1
					&& !FileUtil.isEmpty(salePrintDto.getVipNo())) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.95 + printHight, fontface, false,
						fontSize, "会员卡号："
								+ salePrintDto.getVipNo()
								+ "  本次积分："
								+ (salePrintDto.getBaseScore().intValue()
										+ salePrintDto.getProScore().intValue())
								+ "  卡级别："
								+ salePrintDto.getWildcardName());
				// Everything below the member line moves 0.5 inch further.
				printHight = printHight + 0.5;
			}

			// The points table needs both the flag and a non-empty card list.
			if (is_show_vip_info_baroque == 1
					&& !ListUtils.isEmpty(customerCardsList)) {
				mSmartPrint.Print_HLine(0, mm2inch(1), 0.72 + printHight, mm2inch(100),
						mm2inch(0.3));
				mSmartPrint.DSZPLPrintTextLine(mm2inch(43), 0.75 + printHight,
						fontface, false, fontSize, "会员积分信息");
				mSmartPrint.Print_HLine(0, mm2inch(1), 0.89 + printHight, mm2inch(100),
						mm2inch(0.3));

				mSmartPrint.DSZPLPrintTextLine(mm2inch(10), 0.95 + printHight, fontface,
						false, fontSize, "品牌名称");

				mSmartPrint.DSZPLPrintTextLine(mm2inch(45), 0.95 + printHight, fontface,
						false, fontSize, "累计积分");

				mSmartPrint.DSZPLPrintTextLine(mm2inch(80), 0.95 + printHight, fontface,
						false, fontSize, "有效积分");

				// Card rows start 1.1 inch below and step 0.14 inch per card.
				double cardRowPos = 1.1;
				for (CustomerCards cards : customerCardsList) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(10), cardRowPos + printHight,
							fontface, false, fontSize, cards.getBrandName());

					mSmartPrint.DSZPLPrintTextLine(mm2inch(45), cardRowPos + printHight,
							fontface, false, fontSize,
							"" + cards.getRemainIntegral());

					mSmartPrint.DSZPLPrintTextLine(mm2inch(80), cardRowPos + printHight,
							fontface, false, fontSize,
							"" + cards.getAccumulatedIntegral());
					cardRowPos += 0.14;
				}
				// Everything below the points table moves 0.6 inch further.
				printHight += 0.6;
			}

			// The remark block starts 0.1 inch after the blocks above.
			printHight += 0.1;
			double tmpHeight = mm2inch(2);

			if (!TextUtils.isEmpty(print_ticket_remark)
					&& !print_ticket_remark.equals("null")) {
				String[] remarks = print_ticket_remark.split("。");

				if (remarks.length > 0) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(45), 0.85 + printHight, fontface,
							false, fontSize, "特别提示");

					for (String s : remarks) {
						if (s.length() > 40) {
							for (int i = 0; i <= s.length() / 41; i++) {
								if (((i + 1) * 41) >= s.length()) {
									mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9 + printHight
											+ tmpHeight, fontface, false,
											fontSize, s.substring(i * 41,
													s.length()) + " ");

								} else {
									mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9 + printHight
											+ tmpHeight, fontface, false,
											fontSize,
											s.substring(i * 41, (i + 1) * 41));
									tmpHeight += mm2inch(3);
								}
							}
						} else
							mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9 + printHight + tmpHeight,
									fontface, false, fontSize, s);
						tmpHeight += mm2inch(3);
					}
				}
			}

			// Each QR image goes 1 inch below the remark, at 19 mm for ticket_print_weixin_qrcode
			// and 67 mm for ticket_print_weibo_qrcode; a null bitmap is skipped.
			if (!TextUtils.isEmpty(ticket_print_weixin_qrcode)
					&& !ticket_print_weixin_qrcode.equals("null")) {
				Bitmap bitmap = PTKPrintUtil.createQRCode(
						ticket_print_weixin_qrcode, 20);
				if (bitmap != null) {
					mSmartPrint.DSZPLPrintImageWhite(mm2inch(19), printHight + tmpHeight + 1,
							bitmap, 300);
				}
			}

			if (!TextUtils.isEmpty(ticket_print_weibo_qrcode)
					&& !ticket_print_weibo_qrcode.equals("null")) {
				Bitmap bitmap = PTKPrintUtil.createQRCode(
						ticket_print_weibo_qrcode, 20);
				if (bitmap != null) {
					mSmartPrint.DSZPLPrintImageWhite(mm2inch(67), printHight + tmpHeight + 1,
							bitmap, 300);
				}
			}
		}
	}

	// Order version of the long-ticket head: the logo fallback reads the brand of the first line
	// in ocOrderDtlList, and the type text comes from getBusinessType, with values outside 0 to 6
	// printed as for 0.
	public void NewprintHead(OcOrderMainDto mainDto) {
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);
		if (mainDto.getOrderNo().length() >= 20) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
		}
		if(FileUtil.getBrandLogoFile(context) != null){			
			Bitmap bitmaplogo = BitmapFactory.decodeFile(FileUtil.getBrandLogoFile(context));
			//压缩图片 
			bitmaplogo = resizeImage(bitmaplogo, 415, 100);
			if(bitmaplogo != null){
				mSmartPrint.DSSetThread(25);
				mSmartPrint.DSZPLPrintImageWhite(mm2inch(1.5), mm2inch(6.0), bitmaplogo, 300.0);
			}else{
				// 从品牌文件读取失败走原方法读默认logo
				PrintBrandLogo(ocOrderDtlList.get(0).getBrandNo());
			}
		
		}else{
			// 品牌文件为null走原方法读默认logo
			PrintBrandLogo(ocOrderDtlList.get(0).getBrandNo());
		}
		// 打印条码
		mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21.0), 0.3, 26, 28, true,
				false, mainDto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(6.0), fontface, false, fontSize, "系统日："
				+ " " + mainDto.getCreateTime());
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(10.0), fontface, false, fontSize, "    打印："
				+ " " + date);
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(14.0), fontface, false, fontSize, "交易日："
				+ " " + mainDto.getOutDate());
		if (FileUtil.isEmpty(mainDto.getMarketTicketNo())) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(18.0), fontface, false, fontSize, "小票号："
					+ " ");
		} else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(18.0), fontface, false, fontSize, "小票号："
					+ " " + mainDto.getMarketTicketNo());
		}

		//交易类型：0-正常销售，1-跨店销售，2-商场团购，3-内购，4-员购，5-专柜团购，6-特卖销售
		switch (mainDto.getBusinessType()) {
		case 0:
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(22.0), fontface, false, fontSize, "    类型："
					+ " " + "正常销售");
			break;
		case 1:
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(22.0), fontface, false, fontSize, "    类型："
					+ " " + "跨店销售");
			break;
		case 2:
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(22.0), fontface, false, fontSize, "    类型："
					+ " " + "商场团购");
			break;
		case 3:
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(22.0), fontface, false, fontSize, "    类型："
					+ " " + "内购");
			break;
		case 4:
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(22.0), fontface, false, fontSize, "    类型："
					+ " " + "员购");
			break;
		case 5:
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(22.0), fontface, false, fontSize, "    类型："
					+ " " + "专柜团购");
			break;
		case 6:
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(22.0), fontface, false, fontSize, "    类型："
					+ " " + "特卖销售");
			break;
		default:
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(22.0), fontface, false, fontSize, "    类型："
					+ " " + "正常销售");
		
			
		}

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(26.0), fontface, false, fontSize, "    单号："
				+ " " + mainDto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65.0), mm2inch(30.0), fontface, false, fontSize, "营业员："
				+ " " + mainDto.getAssistantName());
		if (!TextUtils.isEmpty(mainDto.getShopName())
				&& !mainDto.getShopName().equals("null")) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33.0), fontface, false, fontSize,
					mainDto.getShopName());
		}
		String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");

		
		if (is_ticket_display_shop_address == 0) {
			if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41.0), fontface, false, fontSize,
						"Tel:"
								+ PreferenceUtils.getPrefString(context,
										"shopTel", ""));
			}
			String address = PreferenceUtils.getPrefString(context,
					"shopAddress", "");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37.0), fontface, false, fontSize, address);
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), mm2inch(48.0), fontface, false, fontSize, "商品款号/商品编码");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(35.0), mm2inch(48.0), fontface, false, fontSize, "规格");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(50.0), mm2inch(48.0), fontface, false, fontSize, "牌价");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(63.0), mm2inch(48.0), fontface, false, fontSize, "折扣");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(75.0), mm2inch(48.0), fontface, false, fontSize, "数量");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(88.0), mm2inch(48.0), fontface, false, fontSize, "金额");

		mSmartPrint.Print_HLine(0, mm2inch(1.0), mm2inch(47.0), mm2inch(100.0),
				mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(1.0), mm2inch(51.5), mm2inch(100.0),
				mm2inch(0.3));
	}

	

	/* 用以一次打印整个销售清单
	 * isEnd: 0 - 未结束；1 - 销售流程结束 */
	public boolean NewPrintSaleList(List<OcOrderPaywayDto> paywayList,
			List<OcOrderDtlDto> ocOrderDtlList,
			OcOrderMainDto mainDto, int isEnd) {
		// Order version of the long ticket, with the same page sizing, 542 mm break and tail
		// placement as the sale version.
		boolean result = false;
		boolean printH = true;

		// 需要打印的商品条数
		if (ocOrderDtlList != null) {
			if (ocOrderDtlList != null && ocOrderDtlList.size() > 0) {
				int num = ocOrderDtlList.size();


				int length = 53;//刚开始打印空间预留
				int pageNum = 1;//用以标记打印页数	
				// length is an int, so += 8.02 adds 8 per line after truncation.
				for(int i =0; i < num; i++){
					length += 8.02;
				}	

				int mm = 30;//尾部预留基准打印长度 30
				//微信二维码预留打印长度
				if(!FileUtil.isEmpty(ticket_print_weixin_qrcode)){
					mm = mm+30;
				}	
				//特别提示基准打印长度 
				if(!FileUtil.isEmpty(print_ticket_remark)){
					mm=mm+30;
				}
				// 设置打印长度mm，后续代码根据打印内容添加打印空间
				if(length < 430){
					mSmartPrint.SetPageLength(mm2inch(length+mm));
				}else{//长度不小于430 分页打印
					mSmartPrint.SetPageLength(mm2inch(542));
				}

//				1、商品款号／商品编码 2、规格 3、牌价 4、折扣 5、数量 6、金额 
				double yPos = 53.0;//记录下一行打印的位置 
				for (int i = 0; i < num; i++) {
					
					if(printH){
						// 打印小票头
						  NewprintHead(mainDto);
					}
					if(ticket_display_styleno_itemcode==0){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), mm2inch(yPos), fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), mm2inch(yPos), fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
					}
					if(!TextUtils.isEmpty(ocOrderDtlList.get(i).getColorNo())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(34.0), mm2inch(yPos), fontface, false, fontSize, ocOrderDtlList.get(i).getColorNo() + "-" + ocOrderDtlList.get(i).getSizeNo());
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(34.0), mm2inch(yPos), fontface, false, fontSize, ocOrderDtlList.get(i).getSizeNo());
					}
					if(!isZero(ocOrderDtlList.get(i).getTagPrice().toString())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(50.0), mm2inch(yPos), fontface, false, fontSize, ocOrderDtlList.get(i).getTagPrice().toString());
						mSmartPrint.DSZPLPrintTextLine(mm2inch(62.0), mm2inch(yPos), fontface, false, fontSize, price2discount(ocOrderDtlList.get(i).getTagPrice(), ocOrderDtlList.get(i).getSettlePrice()));
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(50.0), mm2inch(yPos), fontface, false, fontSize, "--");
						mSmartPrint.DSZPLPrintTextLine(mm2inch(64.0), mm2inch(yPos), fontface, false, fontSize, "--");
					}

					mSmartPrint.DSZPLPrintTextLine(mm2inch(75.0), mm2inch(yPos), fontface, false, fontSize, ocOrderDtlList.get(i).getQty().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(86.0), mm2inch(yPos), fontface, false, fontSize, ocOrderDtlList.get(i).getAmount().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), mm2inch(yPos+4.0), fontface, false, fontSize, ocOrderDtlList.get(i).getItemName());					
					
					// Each item takes 8.02 mm on two lines.
					yPos += 8.02;//下一行打印位置
					// From 542 mm the page ends and a new one starts at 0 with no head.
					if(yPos < 542 ){
						printH = false;
					}else{
						pageNum++;
						mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
						// Example: length 533 on page pageNum = 2 gives 1000 > 533, so the last page is
						// 533 % 500 + mm = 33 + mm long.
						if( pageNum*500 <= length){//判断当前打印空间余量是否还够打印一页不小于500的空间 
							mSmartPrint.SetPageLength(mm2inch(502));
						}else{
							mSmartPrint.SetPageLength(mm2inch(length%500+mm));//打印占位+mm
						}
						mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
						mSmartPrint.DSSetDirection(0);
						yPos = 0.0 ;
					}
				}
				
				//商品打印完毕后打印尾部信息
				if(yPos <= 480.0){
					tailPos = yPos ;
					NewprintTail(paywayList,mainDto);
				}else{
					mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
					mSmartPrint.SetPageLength(mm2inch(130));
					NewprintHead(mainDto);
					this.tailPos = 53.0 ;
					NewprintTail(paywayList,mainDto);
				}
				
				mSmartPrint.DSZPLSetCutter(1 , true);
				result = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
			}
			// isEnd 1 marks the last copy, so Wi-Fi closes only then.
			if(isEnd == 1){
				if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
					mSmartPrint.DSCloseWifi();
				}
			}
		}


		return result;
	}



	// Order version of the long-ticket tail: totals, payments left to right from 15 mm, remark and
	// QR images, with no member blocks.
	private void NewprintTail(List<OcOrderPaywayDto> paywayList,OcOrderMainDto mainDto) {
		//打印合计及收款明细
		double printHight = mm2inch(this.tailPos);
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), printHight+0.05 , fontface, false, fontSize, "合计");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(75.0), printHight+0.05 , fontface, false, fontSize, mainDto.getQty().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86.0), printHight+0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), printHight+0.2, fontface, false, fontSize,  "应收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86.0), printHight+0.2, fontface, false, fontSize, mainDto.getAllAmount().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), printHight+0.35, fontface, false, fontSize, "实收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86.0), printHight+0.35, fontface, false, fontSize,mainDto.getAmount().toString() );
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), printHight+0.5, fontface, false, fontSize, "找零");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86.0), printHight+0.5, fontface, false, fontSize,mainDto.getRemainAmount().toString() );
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2.0), printHight+0.75, fontface, false, fontSize, "收款明细：");
		linkList.clear();		
		if(paywayList != null && paywayList.size() > 0){
			String payWayStr = "";
			for(int i=0; i < paywayList.size(); i++){			
				payWayStr = paywayList.get(i).getPayName()+":"+paywayList.get(i).getAmount();
				linkList.add(payWayStr);
			}
			double pos = 15.0;
			try{
				for(int i = 0; i < linkList.size(); i++){
					// All payments print on the one row 0.75 inch below tailPos.
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos) , printHight+0.75, fontface, false, fontSize, linkList.get(i));
					pos += linkList.get(i).getBytes("GB2312").length*1.5;
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			// Lines at tailPos and 0.69 inch below frame the totals.
			mSmartPrint.Print_HLine(0, mm2inch(1.0), printHight+0.0, mm2inch(100.0),mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(1.0), printHight+0.69, mm2inch(100.0),mm2inch(0.3));

			//收款明细下打印2维码提示信息 
			printHight = printHight+0.1;//标注打印高
			double leftPos = mm2inch(2);
			if(!TextUtils.isEmpty(print_ticket_remark)&&!print_ticket_remark.equals("null")){
				String[] remark =print_ticket_remark.split("。");
				if(remark.length>0){
					mSmartPrint.DSZPLPrintTextLine(mm2inch(45) , printHight+0.85, fontface, false, fontSize, "特别提示");
				}

				for(String re:remark) {
					// 超过40个字符时按每行41个字符分行打印
					if(re.length()>40){
						for(int j=0; j<=re.length()/41; j++){
							if ((j+1)*41 >= re.length()) {
								mSmartPrint.DSZPLPrintTextLine(mm2inch(2) , printHight+0.90+leftPos, fontface, false, fontSize, re.substring(j*41, re.length())+" ");
							}else {
								mSmartPrint.DSZPLPrintTextLine(mm2inch(2) , printHight+0.90+leftPos, fontface, false, fontSize, re.substring(j*41, (j+1)*41));
								leftPos= leftPos+mm2inch(3);
							}	
						}
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2) , printHight+0.90+leftPos, fontface, false, fontSize, re);
					}
					leftPos= leftPos+mm2inch(3);
				}
			}

			Bitmap bitmap;

			// QR images go 1 inch below the remark, at 19 and 67 mm; a null bitmap is skipped.
			if(!TextUtils.isEmpty(ticket_print_weixin_qrcode)&&!ticket_print_weixin_qrcode.equals("null")){
				//微信二维码
				bitmap = PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode,20);	

				if(bitmap!=null){
					mSmartPrint.DSZPLPrintImageWhite(mm2inch(19),printHight+leftPos+1,bitmap,300.0);
				}
			}
			if(!TextUtils.isEmpty(ticket_print_weibo_qrcode)&&!ticket_print_weibo_qrcode.equals("null")){
				//微博二维码
				bitmap = PTKPrintUtil.createQRCode(ticket_print_weibo_qrcode,20);
				if(bitmap!=null) {
					mSmartPrint.DSZPLPrintImageWhite(mm2inch(67),printHight+leftPos+1,bitmap,300.0);	
				}
			}
		}

	}

	/**
	 * E系列打印 -销售单票
	 * @param salePrintDto
	 * @param orderDtlList
	 * @param orderPayWayList
	 * @param customerCardsList
	 * @param isEnd
	 * @return 标记打印是否成功
	 */
	public boolean EPrintSaleList(SalePrintDto salePrintDto,List<SalesDtlBean> orderDtlList,List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, int isEnd) {
		
		//用来判断是否需要添加表头
		boolean printH = true;
		// status stays false unless a page is sent.
		boolean status = false;
		if (salePrintDto!=null) {
			
			//=====动态设置小票内容，计算长度=====
			int printPageLength = 40;
			// The page length is worked out from the content: 40 mm base, 12 mm per item, 56 mm
			// for head and tail, 3 mm per remark line, 5 mm per member card and 20 mm when either
			// QR code is set. Example: 3 items and no extras give 40 + 36 + 56 = 132 mm.
			if (orderDtlList!=null&&orderDtlList.size() > 0) {
				int size = orderDtlList.size();
				printPageLength += size * 12;
				//表头及表尾
				printPageLength += 56;
				if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
					String[] remarkStr = print_ticket_remark.split("。");
					if (remarkStr.length > 0) {
						for (String remark : remarkStr) {
							if (remark.length()>29) {
				 				// A remark sentence over 29 characters counts length / 30 + 1
				 				// lines; 65 characters count 3.
				 				for (int i = 0; i <= remark.length() / 30; i++) {
					 				printPageLength += 3;
								}				 
							}else{
								printPageLength += 3;
							}
						}
					}
				}
				if (is_show_vip_info_baroque == 1&&!ListUtils.isEmpty(customerCardsList)) {
					printPageLength += customerCardsList.size()*5;
				}
				if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
					printPageLength += 20;
				}
				// One page for the whole ticket; this layout has no page breaks.
				mSmartPrint.SetPageLength(mm2inch(printPageLength));
				
				// Rows start at 48 mm and move 8.02 mm per item.
				double startPrintY = 48;
				for (int j = 0; j <size; j++) {
					// The head is drawn once, before the first item.
					if (printH) {
						EprintHead(salePrintDto);
						printH = false;
					}
					//打印商品款号
					if(ticket_display_styleno_itemcode ==0 && !FileUtil.isEmpty(orderDtlList.get(j).getStyleNo())){
						// Codes and colour-size go at 14 mm on two lines, the name at 34 mm on the
						// second, prices at 43 and 56, qty 73 and amount 83.
						mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(startPrintY), fontface, false, fontSize,orderDtlList.get(j).getStyleNo());
					}else{
                        //打印商品条码
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(startPrintY), fontface, false, fontSize,orderDtlList.get(j).getItemCode());
                    }


					//打印颜色与尺码
					if (!TextUtils.isEmpty(orderDtlList.get(j).getColorNo())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(startPrintY+4), fontface, false, fontSize,orderDtlList.get(j).getColorNo()+"-"+orderDtlList.get(j).getSizeNo());
					}else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(startPrintY+4), fontface, false, fontSize,orderDtlList.get(j).getSizeNo());
					 }
					//打印商品名称
					mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(startPrintY+4), fontface, false, fontSize,orderDtlList.get(j).getItemName());
					//打印商品吊牌价，折扣
					//吊牌价为零时，用“--”表示
					if (!isZero(orderDtlList.get(j).getTagPrice().toString())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(startPrintY), fontface, false, fontSize,orderDtlList.get(j).getTagPrice().toString());
						mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(startPrintY), fontface, false, fontSize,price2discount(orderDtlList.get(j).getTagPrice(),orderDtlList.get(j).getSettlePrice()));
					}else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(startPrintY), fontface, false, fontSize,"--");
						mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(startPrintY), fontface, false, fontSize,"--");
					}
					//打印商品数量及金额
					mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(startPrintY), fontface, false, fontSize,orderDtlList.get(j).getQty().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(83), mm2inch(startPrintY), fontface, false, fontSize,orderDtlList.get(j).getAmount().toString());
					
					//每打印完一条数据Y坐标增加8.02mm
					startPrintY += 8.02;
				}
				//记录尾部打印项目的位置
				tailPos = startPrintY;	
				// The tail starts right below the last row.
				EprintTail(salePrintDto,orderPayWayList, customerCardsList);

				//标签打印完之后切刀
				mSmartPrint.DSZPLSetCutter(1, true);
				status = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");	
			}
			//单次打印
			if (isEnd==1) {
				// isEnd 1 marks the last copy, so Wi-Fi closes only then.
				if (mSmartPrint!=null) {
					if (mSmartPrint.DSWifiState()) {
						mSmartPrint.DSCloseWifi();
					}
				}
			}
		}
		return status;
	}
	
	/**
	 * E系列打印 -尾部信息
	 * @param salePrintDto
	 * @param paywayList 收款方式
	 * @param customerCardsList 会员卡积分信息
	 */
	private void EprintTail(SalePrintDto salePrintDto,List<OrderPayWayBean> paywayList, List<CustomerCards> customerCardsList) {
 		
		// Totals at 0.05 to 0.5 inch below tailPos, framed by lines at tailPos and 0.7; payments
		// follow on the row at 0.75.
		double printHight = mm2inch(tailPos);
		//打印合计及数量金额
		mSmartPrint.Print_HLine(0, mm2inch(12.0), printHight, mm2inch(82), mm2inch(0.3));
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.05, fontface, false, fontSize,"合计");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(73), printHight + 0.05, fontface, false, fontSize,salePrintDto.getQty().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.05, fontface, false, fontSize,salePrintDto.getAllAmount().toString());
		//打印应收实付　找零金额
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.2, fontface, false, fontSize,"应收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.2, fontface, false, fontSize,salePrintDto.getAllAmount().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.35, fontface, false, fontSize,"实收");		
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.35, fontface, false, fontSize,salePrintDto.getAmount().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.5, fontface, false, fontSize,"找零");	
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.5, fontface, false, fontSize,salePrintDto.getRemainAmount().toString());	
		//打印收款明细
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.75, fontface, false, fontSize,"收款明细：");
		mSmartPrint.Print_HLine(0, mm2inch(12.0), printHight + 0.7, mm2inch(82), mm2inch(0.3));
		
		//遍历拆分后的支付方式　及　支付金额
		double markLength = 0;
		
		linkList.clear();
		//打印收款分项信息
		if (paywayList!=null&&paywayList.size()>0) {
			 
			// add keeps the payment order.
			for (int i = 0; i < paywayList.size(); i++) {
				 String payWayStr = paywayList.get(i).getPayName()+":"+paywayList.get(i).getAmount();
				 linkList.add(payWayStr);
			}
			
			// Payments run left to right from 27 mm, 1.5 mm per GB2312 byte.
			markLength = 27;
			try {
				for (int i = 0; i <linkList.size(); i++) {
					//打印收款分项信息
					mSmartPrint.DSZPLPrintTextLine(mm2inch(markLength),printHight + 0.75, fontface, false, fontSize,linkList.get(i));
					markLength += linkList.get(i).getBytes("GB2312").length * 1.5;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 
		//打印时间与输单时间
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.15, fontface, false, fontSize,"打印："+DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
	 	mSmartPrint.DSZPLPrintTextLine(mm2inch(54), printHight + 1.15, fontface, false, fontSize,"输单："+salePrintDto.getCreateTime());
	 	// 显示商店信息
		if (this.is_ticket_display_shop_address == 0) {
			// Value 0 of the address flag prints the address at 1.27 and the phone, if set, at
			// 1.40 inch.
			String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
			String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.27,
					fontface, false, fontSize, address); // 门店地址
			if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.40,
						fontface, false, fontSize, "Tel:" + TEL); // 门店电话
			}
		}
		// 是否显示VIP会员信息
		if (this.is_ticket_display_vip_info == 1
				&& !FileUtil.isEmpty(salePrintDto.getVipNo())) {
			// The member line sits at 0.9 inch, above the print time row.
			mSmartPrint.DSZPLPrintTextLine(
					mm2inch(14),
					printHight + 0.9,
					fontface,
					false,
					fontSize,
					"卡："
							+ salePrintDto.getVipNo()
							+ "  本次积分："
							+ (salePrintDto.getBaseScore().intValue() + salePrintDto.getProScore().intValue())
							+ "  卡级别："
							+ salePrintDto.getWildcardName());
		}
	 	
		double longMarkLength = 0;
		
		// Everything below starts 0.5 inch further down; the points table adds 0.4 more plus its
		// rows.
		printHight += 0.5;
		//打印卡中积分信息
		if (is_show_vip_info_baroque == 1&&!ListUtils.isEmpty(customerCardsList)) {
			// The points table needs the flag and a non-empty card list.
			printHight += 0.4;
			
			mSmartPrint.DSZPLPrintTextLine(mm2inch(45.0), printHight + 0.75, fontface, false, fontSize,"会员积分信息");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(16),printHight + 0.95, fontface, false, fontSize,"品牌名称");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(45),printHight + 0.95, fontface, false, fontSize,"累计积分");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(76),printHight + 0.95, fontface, false, fontSize,"有效积分");
			// Card rows start 1.1 inch below and step 0.14 inch per card.
			longMarkLength = 1.1;
			for (CustomerCards customerCards : customerCardsList) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(16),printHight + longMarkLength, fontface, false, fontSize,customerCards.getBrandName());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(45),printHight + longMarkLength, fontface, false, fontSize,customerCards.getRemainIntegral()+"");
				mSmartPrint.DSZPLPrintTextLine(mm2inch(76),printHight + longMarkLength, fontface, false, fontSize,customerCards.getAccumulatedIntegral()+"");
				//记录长度
				longMarkLength += 0.14;
			}
			// Only the rows beyond the first 1.0 inch move the later blocks; 2 cards end at 1.38
			// and add 0.38.
			printHight += (longMarkLength-1);
		}
		
		// Restarts the offset for the remark block.
		longMarkLength = 0;
		//打印特别提示
		//记录特别提示行距
		double paddHb = 0;
		longMarkLength += mm2inch(1);
		if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
			String[] markStr = print_ticket_remark.split("。");
			if (markStr.length > 0) {
				// Remark lines start 2 mm down and step 3 mm.
				paddHb = mm2inch(2);
				//打印特别提示
				mSmartPrint.DSZPLPrintTextLine(mm2inch(47), printHight + longMarkLength+1, fontface, false, fontSize,"特别提示");
				for (String markStrContent : markStr) {
					int markStrLength = markStrContent.length();
					// Sentences over 29 characters wrap every 30 characters.
					if (markStrLength>29) {
						//每行最多打印30个字符
						for (int i = 0; i <= markStrLength / 30; i++) {
							if (((i+1)*30)>=markStrLength) {
								mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.1 + paddHb, fontface, false, fontSize,markStrContent.substring(i*30, markStrLength));
							}else {
								mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.1 + paddHb, fontface, false, fontSize,markStrContent.substring(i*30, 30*(i+1)));
								paddHb += mm2inch(3);
							}
						}
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.1 + paddHb, fontface, false, fontSize,markStrContent);
					}
					paddHb += mm2inch(3);
				}
				// The QR images sit below the last remark line; without a remark they sit 1 mm
				// lower than printHight + 1.2.
				longMarkLength = paddHb;
			}
		}

		//打印微信的二维码
		if (!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")) {
			// QR images at 22 and 59 mm; a null bitmap is skipped.
			Bitmap bitmapQRCode = PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode, 20);
			if (bitmapQRCode != null)
				mSmartPrint.DSZPLPrintImageWhite(mm2inch(22), printHight + longMarkLength + 1.2, bitmapQRCode, 300);
		}
		//打印微博的二维码
		if (!TextUtils.isEmpty(ticket_print_weibo_qrcode) && !ticket_print_weibo_qrcode.equals("null")) {
			Bitmap bitmapQRCode = PTKPrintUtil.createQRCode(ticket_print_weibo_qrcode, 20);
			if (bitmapQRCode != null)
				mSmartPrint.DSZPLPrintImageWhite(mm2inch(59), printHight + longMarkLength + 1.2, bitmapQRCode, 300);
		}
	}
	/**
	 * E系列打印 -头部信息
	 */
	private void EprintHead(SalePrintDto salePrintDto) {
		
		// Opens a page and draws the single-page head: optional brand text, centred shop name,
		// order barcode at 28 mm, order details and the column titles between lines at 43 and 47
		// mm.
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");	 
		//默认为平放打印
		mSmartPrint.DSSetDirection(0);
		
		// Order numbers of 20 characters or more switch the barcode defaults.
		if (salePrintDto.getOrderNo().length()>=20) {
			//单号较长时调整条码参数
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}
		//打印品牌LOGO
		if (is_ticket_display_brand_logo == 1
				&& !FileUtil.isEmpty(ticket_print_brand_name))// 是否显示品牌商LOGO
			mSmartPrint.DSprintWhite(mm2inch(27), mm2inch(4), mm2inch(6),
					ticket_print_brand_name, mm2inch(55), mm2inch(13));
		//打印门店名称
		if (!TextUtils.isEmpty(salePrintDto.getShopName()) && !salePrintDto.getShopName().equals("null")) {
			// The shop name is centred across 80 mm from 12 mm when present.
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(12), mm2inch(18), mm2inch(80), 1, 1, salePrintDto.getShopName());
		}
		//打印条形码
		mSmartPrint.PrintCode128(0, 30, mm2inch(28), mm2inch(22), 0.3, 26, 28, true, false, salePrintDto.getOrderNo());
		//打印单号，交易日，营业员等信息
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(35), fontface, false, fontSize,"单号： "+salePrintDto.getOrderNo());
		// Trade date under the order number at 39 mm.
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(39), fontface, false, fontSize,"交易日： "+salePrintDto.getOutDate());
		if (!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr()) && !salePrintDto.getBusinessTypeStr().equals("null")) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(35), fontface, false, fontSize,"    类型： "+salePrintDto.getBusinessTypeStr());			
		}else{
			mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(35), fontface, false, fontSize,"    类型： ");
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(39), fontface, false, fontSize,"营业员： "+salePrintDto.getAssistantName());
		
		//打印标题
		mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(43), mm2inch(82), mm2inch(0.3));
		// Titles match the row columns of EPrintSaleList.
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(43.5), fontface, false, fontSize,"产品");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(43.5), fontface, false, fontSize,"牌价");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(43.5), fontface, false, fontSize,"折扣");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(43.5), fontface, false, fontSize,"数量");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(84), mm2inch(43.5), fontface, false, fontSize,"金额");
		mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(47), mm2inch(82), mm2inch(0.3));
	}


    //这是小标签的打印方式
    private boolean PrintGood(LocationBean goodTagBean, int persent, int nums, int end) {
        // Draws a small location label for item persent: frame, item code, size, colour, name,
        // barcode, price by getPriceType (0 tag price, 1 sale price), up to four storage slots and
        // a size grid of 10 columns and 3 rows.
        LocationBean.ItemsBean items = goodTagBean.getItems().get(persent);
        int ypos = 4;
        int xpos = 1;
        //设置Y轴的底线
        int Fix = 42;
        //测量y轴x坐标的宽度
        double Fixx = 6.7;
        //边框起点偏移
        int six = 0;
        //x轴画横格个数
        int SixNums = 4;
        //x轴画竖格个数
        int NineNums = 11;
        //设置开始
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向
        mSmartPrint.DSSetDirection(0);
        //画横线
        mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(six * 1), mm2inch(68.3), mm2inch(0.3));
        // The frame runs from 20 to 88.3 mm across and from 0 to 42 mm down.
        mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(Fix), mm2inch(68.3), mm2inch(0.3));
        //画竖线
        mSmartPrint.Print_VLine(0, mm2inch(20), mm2inch(six * 1), mm2inch(Fix), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(88), mm2inch(six * 1), mm2inch(Fix), mm2inch(0.3));
        //画货号名称
        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(0), fontface, false, 30, goodTagBean.getItemCode());
        //画尺码
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(0), fontface, false, 30, goodTagBean.getItems().get(persent).getSizeNo());
        // 画颜色
        mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(0), fontface, false, 30, goodTagBean.getColorName());
        // 画商品名称
        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(4), fontface, false, 30, goodTagBean.getItemName());
        //绘制条码
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode()))
        mSmartPrint.PrintCode128(0, 30, mm2inch(26), mm2inch(9), 0.2, 24, 26, true, false, items.getBarcode());
        // 画价格,判断类型后层别打印
        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(items.getTagPrice())) {
            // The price prints only when the chosen price field is not empty.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(17), fontface, false, 30, "¥" + items.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(items.getSalePrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(17), fontface, false, 30, "¥" + items.getSalePrice());
        }

        //储位--------------------------------------------------
        if (!FileUtil.isEmpty(items.getStorage())) {
            // More than four storage slots print only the first four.
            String[] Storages = items.getStorage().split(",");
            if (Storages.length <= 4) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(21), fontface, false, 30, "储位:" + items.getStorage());
            } else {
                //储位过多时只打印前4个
                mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(21), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3]);
            }
        }

        // Grid rows are 5 mm apart from 26.5 mm down.
        int width = 5;
        for (int i = 0; i < SixNums; i++) {
            mSmartPrint.Print_HLine(0, mm2inch(16.5 + ypos), mm2inch(25.5 + xpos + i * (width)), mm2inch(67.5), mm2inch(0.3));
        }
        //画尺码方格数
        for (int i = 0; i < NineNums; i++) {
            // Grid columns are 6.7 mm apart from 20.5 mm across.
            mSmartPrint.Print_VLine(0, mm2inch(16.5 + ypos + i * Fixx), mm2inch(25.5 + xpos), mm2inch(15), mm2inch(0.3));
        }
        int h1 = 0;
        double w = 0;
        int len = goodTagBean.getSizes().size();
        for (int i = 0; i < len; i++) {
            // Sizes wrap to a new grid row after the 10th and the 20th.
            if (i == 10 || i == 20)
            {
                h1 += 5;
                w = 0;
            }
            // Size i of a row sits at 21 mm plus 6.7 per size across and 27 mm plus 5 per row
            // down.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + w), mm2inch(h1 + 27), fontface, false, 22, goodTagBean.getSizes().get(i));
            w += Fixx;
        }
        // 结束打印
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

        // Wi-Fi closes only after the last copy of the last item.
        if ((nums - 1 == persent) && (end == goodTagBean.getPrintNum() - 1)) {
            // 关闭通信链接
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }

        return isSuccess;
    }


    //这是大标签的方式打印
    private boolean barcodePrintGood(LocationBean goodTagBean, int persent, int nums, int end) {
        // Large version of the location label: a 16 to 91.5 mm frame, 7.3 mm size columns, 7 mm
        // rows and up to five storage slots.
        LocationBean.ItemsBean items = goodTagBean.getItems().get(persent);
        //设置Y坐标的底线，设置x坐标的宽度，设置y坐标的宽度，添加左边坐标 开始打印横线的坐标，x轴的个数，y方向的个数
        int Fix = 55;
        double Fixx = 7.3;
        int six = 0, xpos = 1, ypos = 4, SixNums = 4, NineNums = 11;
        //设置开始
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向
        mSmartPrint.DSSetDirection(0);

        //画横线
        mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(xpos + six * 1), mm2inch(75.5), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(Fix + xpos), mm2inch(75.5), mm2inch(0.3));
        //画竖线
        mSmartPrint.Print_VLine(0, mm2inch(16), mm2inch(xpos + six * 1), mm2inch(Fix), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(91), mm2inch(xpos + six * 1), mm2inch(Fix), mm2inch(0.3));

        //画货号名称
        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(ypos-1 ), fontface, false, 30, goodTagBean.getItemCode());
        //画尺码
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(ypos-1), fontface, false, 30, goodTagBean.getItems().get(persent).getSizeNo());
        // 画颜色
        mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(ypos-1), fontface, false, 30, goodTagBean.getColorName());
        // 画商品名称
        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(ypos+3 ), fontface, false, 30, goodTagBean.getItemName());
        //绘制条码
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode()))
            mSmartPrint.PrintCode128(0, 30, mm2inch(26), mm2inch(13), 0.3, 24, 26, true, false, items.getBarcode());
        // 画价格,判断类型后层别打印
        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(items.getTagPrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(24), fontface, false, 30, "¥" + items.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(items.getSalePrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(24), fontface, false, 30, "¥" + items.getSalePrice());
        }

        //储位--------------------------------------------------
        if (!FileUtil.isEmpty(items.getStorage())) {
            String[] Storages = items.getStorage().split(",");
            // More than five storage slots print only the first five.
            if (Storages.length <= 5) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(28), fontface, false, 30, "储位:" + items.getStorage());
            } else {
                //储位过多时只打印前5个
                mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(28), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3] + "," + Storages[4]);
            }
        }


        int width = 7;
        for (int i = 0; i < SixNums; i++) {
            // Grid rows 7 mm apart from 34 mm down.
            mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(34 + i * (width)), mm2inch(73.5), mm2inch(0.3));
        }
        //画尺码方格数
        for (int i = 0; i < NineNums; i++) {
            // Grid columns 7.3 mm apart from 17 mm across.
            mSmartPrint.Print_VLine(0, mm2inch(17 + i * Fixx), mm2inch(34), mm2inch(21), mm2inch(0.3));
        }
        int h1 = 0;
        double w = 0;
        int len = goodTagBean.getSizes().size();
        for (int i = 0; i < len; i++) {
            if (i == 10 || i == 20)
            {
                h1 += 7;
                w = 0;
            }
            // x is 1 + 12.5 + 4 + w, so the first size sits at 17.5 mm and each next one 7.3 mm
            // further.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 12.5 + ypos + w), mm2inch(34.5 + xpos + h1), fontface, false, 25, goodTagBean.getSizes().get(i));
            w += Fixx;
        }
        // 结束打印
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

        // Wi-Fi closes only after the last copy of the last item.
        if ((nums - 1 == persent) && (end == goodTagBean.getPrintNum() - 1)) {
            // 关闭通信链接
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }

        return isSuccess;
    }

    // Scales a bitmap to exactly w × h pixels with filtering, without keeping its aspect ratio; a
    // null input or any failure returns null.
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        Bitmap BitmapOrg = bitmap;
        Bitmap resizedBitmap = null;
        try {

            int width = BitmapOrg.getWidth();
            int height = BitmapOrg.getHeight();
            int newWidth = w;
            int newHeight = h;

            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height,
                    matrix, true);

            return resizedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    //设置补货整单打印

    private boolean barcodePrintSupplyGoods(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> detailDtos, int persent, int nums) {
        //补货单的起始坐标，表头打印时也使用
        xpos = 4;
        // Sets the sheet origin fields that PrintSupplyGoodsHead also reads.
        ypos = 1;
        // Page count estimate: each item code takes 1, 2 or 3 lines by length (up to 9, up to 18,
        // longer) and each storage one line; the larger total is divided by 11 lines per page and
        // rounded up. Example: 12 code lines and 5 storages give 12 / 11 rounded up, 2 pages.
        int codeNum = 0;
        int storageNum = 0;
        int NoNum = 1;
        for (SupplyGoodsDetailDto dto : detailDtos) {
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] strings = dto.getCuWei().split(",");
                storageNum += strings.length;
            }
            if (dto.getGoodsItemCode().length() > 18) {
                codeNum += 3;
            } else if (dto.getGoodsItemCode().length() > 9 && dto.getGoodsItemCode().length() <= 18) {
                codeNum += 2;
            } else {
                codeNum += 1;
            }
        }

        int Num = 0;
        if (codeNum >= storageNum) {
            Num = codeNum;
        } else {
            Num = storageNum;
        }
        int mode = Num % 11;
        int NumPage = Num / 11;
        if (mode != 0) {
            NumPage += 1;
        }
        // The first page's head is drawn before any row.
        PrintSupplyGoodsHead(supplyGoods);

        //页码
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+76), mm2inch(ypos+53), fontface, false, 25, NoNum + "/" + NumPage + "页");
        // Rows start at the top of the table on each sheet.
        y = 0;
        for (int i = 0; i < detailDtos.size(); i++) {
            yy = 3.5;
            xx = 3.5;
            SupplyGoodsDetailDto dto = detailDtos.get(i);
            // Estimates this row's height before drawing it: 10.5 or 7 mm for the code column and
            // 3.5 mm per storage. If either would pass 44 mm the page ends and a new head and page
            // number are drawn.
            if (dto.getGoodsItemCode().length() > 18) {
                yy += 10.5;
            } else {
                yy += 7;
            }
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] s = dto.getCuWei().split(",");
                xx += s.length * 3.5;
            }
            //本行超出一页时换页
            if ((xx + y) > 44 || (yy + y > 44)) {
                y = 0;
                NoNum++;
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                PrintSupplyGoodsHead(supplyGoods);
                mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+76), mm2inch(ypos+53), fontface, false, 25, NoNum + "/" + NumPage + "页");
            }
            yy = 3.5;
            xx = 3.5;
            //货号
            if (dto.getGoodsItemCode().length() > 9) {
                mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getGoodsItemCode().substring(0, 9));
                if (dto.getGoodsItemCode().length() > 18) {
                    mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5+ y + yy), fontface, false, textSize, dto.getGoodsItemCode().substring(9, 18));
                    mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5+ y + 2 * yy), fontface, false, textSize, dto.getGoodsItemCode().substring(18, dto.getGoodsItemCode().length()));
                    yy += 3.5;
                } else {
                    mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5+ y + yy), fontface, false, textSize, dto.getGoodsItemCode().substring(9, dto.getGoodsItemCode().length()));
                }
                yy += 7;
            } else {
                mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getGoodsItemCode());
                yy += 3.5;
            }
            //名称
            if (dto.getGoodsItemName().length() >= 4) {
                // Names of 4 or more characters are cut to 4 and followed by "..".
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+27.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getGoodsItemName().substring(0, 4) + "..");
            } else {
                mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+27.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getGoodsItemName());
            }
            //品牌
            mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 40.5), mm2inch(ypos+12.5+ y), fontface, false, textSize, dto.getGoodsBrandNo());
            //尺码
            mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+48.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getSizeNo());
            //储位循环
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] strings = dto.getCuWei().split(",");
                // Storages list one per line; the first at the row top, each next 3.5 mm lower.
                for (int j = 0; j < strings.length; j++) {
                    if (j == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+ 55.5), mm2inch(ypos+12.5+ y), fontface, false, textSize, strings[0]);
                    } else {
                        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 55.5), mm2inch(ypos+ 12.5 + y + xx), fontface, false, textSize, strings[j]);
                        xx += 3.5;
                    }

                }
                // More than one storage adds 3.5 mm more to the storage column.
                if (strings.length > 1) {
                    xx += 3.5;
                }
            }
            //补货数量
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+67.5), mm2inch(ypos+ 12.5 + y), fontface, false, textSize, "" + dto.getSupplyGoodsCount());
            // The taller column decides where the row line goes, then y moves back 3.5 mm.
            // Example: a 12-character code (yy 10.5) and one storage (xx 3.5) move y by 10.5 − 3.5
            // = 7 mm.
            if (xx >= yy)//取数据比较多的去画线位置
            {
                y += xx;
                mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+8 + y + 0.5), mm2inch(77), mm2inch(0.3));
            } else {
                y += yy;
                mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+8 + y + 0.5), mm2inch(77), mm2inch(0.3));
            }
            y -= 3.5;
        }
        // The cutter is set once, before the sheet's final page end.
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

            // Wi-Fi closes only after the last sheet of the batch.
            if ((nums - 1 == persent) ) {
                // 关闭通信链接
                if (mSmartPrint.DSWifiState()) {
                    mSmartPrint.DSCloseWifi();
                }
            }
        return isSuccess;
    }

    //打印补货单表头
    private void PrintSupplyGoodsHead(SupplyGoodsDto supplyGoods) {
        //补货单头部
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向
        mSmartPrint.DSSetDirection(0);
        // Opens a page and draws the sheet head at the xpos, ypos origin: title, operator, sheet
        // barcode, the table frame and the column titles. Rows start at ypos + 12.5.
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+10), mm2inch(ypos), fontface, false, textSize, "卖场补货单");
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+10), mm2inch(ypos+4), fontface, false, textSize, "制单人:" + supplyGoods.getOperatorUser());
        mSmartPrint.PrintCode128(0, 30, mm2inch(xpos+30), mm2inch(ypos-1), 0.2, 24, 24, true, false, supplyGoods.getSupplyGoodsNo());

        //画横线
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+8), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+52), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+12), mm2inch(77), mm2inch(0.3));
        //画竖线
        mSmartPrint.Print_VLine(0, mm2inch(xpos+11), mm2inch(ypos+8), mm2inch(44.5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+88), mm2inch(ypos+8), mm2inch(44.5), mm2inch(0.3));
        //中间各列的竖线
        mSmartPrint.Print_VLine(0, mm2inch(xpos+27), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+40), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+48), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+55), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+64), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+77), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        //明细表头
        //货号
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 16), mm2inch(ypos+8.5), fontface, false, textSize, "货号");
        //商品名称
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 28), mm2inch(ypos+8.5), fontface, false, textSize, "商品名称");
        //品牌
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 41), mm2inch(ypos+8.5), fontface, false, textSize, "品牌");
        //尺码
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+ 49), mm2inch(ypos+8.5), fontface, false, textSize, "尺码");
        //储位
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 57), mm2inch(ypos+8.5), fontface, false, textSize, "储位");
        //通知数量
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 65), mm2inch(ypos+8.5), fontface, false, textSize, "通知数量");
        //备注
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 79), mm2inch(ypos+8.5), fontface, false, textSize, "备注");
    }

    // Draws a 2.3-inch logistics label for a return bill with a fixed return kind text; it returns
    // false when the QR text cannot be built.
    private boolean printReturnTMSSample(BillReturnListBean transferBean, int persent, int nums) {
        Boolean isSuccess = false;

        mSmartPrint.SetPageLength(2.3);
        mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        //矩形
        mSmartPrint.Print_HLine(0, mm2inch(1 * 21), mm2inch(1), mm2inch(3.3 * 20), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1 * 21), mm2inch(40), mm2inch(3.3 * 20), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(1 * 21), mm2inch(1), mm2inch(39), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(82 + 4.5), mm2inch(1), mm2inch(39), mm2inch(0.3));

        // ReturnToQRCodeString stores the box count on the bean before the box line prints it.
        String QRCodeStr = ReturnToQRCodeString(transferBean);
        if (null == QRCodeStr) {
            return false;
        }
        //打印二维码
        mSmartPrint.Print_QRCode(0, 30, mm2inch(1 + 21), mm2inch(2), 'M', QRCodeStr);
        //打印品牌
        mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(2), null, false, 42, "" + transferBean.getBrandNo().substring(0, 2));//品牌

        //打印日期
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(72 + 4), mm2inch(1), mm2inch(1), null, false, 24,
                DateUtil.date("yyyy-MM-dd HH:mm:ss", transferBean.getSendOutDate()));//日期
        //打印类型
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(48 + 6), mm2inch(4), mm2inch(1), null, true, 24,"店退");//类型

        mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(23), null, false, 21, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());//收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(8), null, false, 21, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());//箱数
        mSmartPrint.DSZPLPrintTextLine(mm2inch(62 + 5), mm2inch(10), null, false, 24, transferBean.getLogisticsModeStr());//物流
        mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(11), null, false, 21, "数量：" + transferBean.getSendOutTotalQty());//数量

        // A bill missing from the map prints the location labels with empty values.
        TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());//tms区域 ,卸货点
        if (tmsLocation!=null){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(14), null, false, 21, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));//定位区
            mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(17), null, false, 21, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));//卸货点
        }else{
            mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(14), null, false, 21, "定位区：" );//定位区
            mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(17), null, false, 21, "卸货点：");//卸货点
        }

        mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(20), null, false, 21, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());//发
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(26), null, false, 21, "收方货管单位：" + transferBean.getOrderUnitName());//收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(30), null, false, 21, "单号：");//单号
        // Code 128 of the bill number after the bill-number label.
        mSmartPrint.DSPrintCode128Dispersion(0,30,mm2inch(32),mm2inch(29),0.2,15,null,true,transferBean.getBillNo());//单号条码
        if (TextUtils.isEmpty(transferBean.getRemark())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(37), null, false, 21, "备注：");//备注

        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(37), null, false, 21, "备注：" + transferBean.getRemark());//备注
        }

        mSmartPrint.DSZPLSetCutter(1, true);
        isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");

        if (nums - 1 == persent) {
            // TmsMap is dropped after the last label, so each return job brings its own map.
            TmsMap = null;
            if (mSmartPrint.DSWifiState()) { //如果wifi是连接状态 ,就关闭wifi
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    // 3-inch version of the return logistics label, with the brand prefix at double size.
    private boolean barcodeReturnTMSPrint(BillReturnListBean transferBean, int persent, int nums) {
        Boolean isSuccess = false;
        mSmartPrint.SetPageLength(3.0);
        mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        int xpos = 1;
        //矩形
        mSmartPrint.Print_HLine(0, mm2inch(2 * 8), mm2inch(1), mm2inch(73.0), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(2 * 8), mm2inch(54), mm2inch(73.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(2 * 8), mm2inch(1), mm2inch(53), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(82 + 5 + 0.5 + xpos), mm2inch(1), mm2inch(53), mm2inch(0.3));

        // A null QR text returns false before anything else is drawn.
        String QRCodeStr = ReturnToQRCodeString(transferBean);
        if (null == QRCodeStr) {
            return false;
        }
        //打印二维码
        mSmartPrint.Print_QRCode(0, 30, mm2inch(2 * 9), mm2inch(2), 'M', QRCodeStr);
        //打印品牌
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(40), mm2inch(4), mm2inch(6), 2, 2, "" + transferBean.getBrandNo().substring(0, 2));//品牌
        //打印日期
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(69), mm2inch(1), mm2inch(1), null, false, 30,
                DateUtil.date("yyyy-MM-dd HH:mm:ss", transferBean.getSendOutDate()));//日期
        //打印类型
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(51), mm2inch(6), mm2inch(1), null, true, 32,"店退");//类型

        mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(28), 1, 1, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());//收
        mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(12), 1, 1, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());//箱数
        mSmartPrint.PrintText(0, 30, mm2inch(68), mm2inch(12), 1, 1, transferBean.getLogisticsModeStr());//物流
        mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(16), 1, 1, "数量：" + transferBean.getSendOutTotalQty());//数量
        // A bill missing from the map prints the location labels with empty values.
        TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());//tms区域 ,卸货点

        if (tmsLocation!=null) {
            mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(20), 1, 1, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));//定位区
            mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(32), 1, 1, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));//卸货点

        }else{
            mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(20), 1, 1, "定位区：" );//定位区
            mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(32), 1, 1, "卸货点：");//卸货点

        }

        mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(24), 1, 1, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());//发
        mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(36), 1, 1, "收方货管单位：" + transferBean.getOrderUnitName());//收
        mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(42), 1, 1, "单号：");//单号
        mSmartPrint.DSPrintCode128Dispersion(0,30,mm2inch(32 - 5),mm2inch(40),0.2,15,null,true,transferBean.getBillNo());//单号条码
        if (TextUtils.isEmpty(transferBean.getRemark())) {
            mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(49), 1, 1, "备注：");//备注

        } else {
            mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(49), 1, 1, "备注：" + transferBean.getRemark());//备注

        }

        mSmartPrint.DSZPLSetCutter(1, true);
        isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
        if (nums - 1 == persent) {
            // TmsMap is dropped after the last label.
            TmsMap = null;
            if (mSmartPrint.DSWifiState()) { //如果wifi是连接状态 ,就关闭wifi
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    // Joins bill number, sender shop, store, a fixed 1308, brand prefix, box count and total
    // quantity with commas; any exception, including a bill with no detail row, returns null.
    private String ReturnToQRCodeString(BillReturnListBean returnListBean) {
        StringBuilder stringBufferQR = new StringBuilder();
        try {
            //这里查询明细，获取箱数
            stringBufferQR.append(returnListBean.getBillNo() + ",");
            stringBufferQR.append(returnListBean.getShopNoFrom() + ",");
            stringBufferQR.append(returnListBean.getStoreNo() + ",");
            stringBufferQR.append("1308,"); //这里写死
            // The brand comes from the bill's first detail line.
            BillDeliveryReturnDtl returnDtl = (BillDeliveryReturnDtl) billDeliveryReturnDtlDao.queryBuilder().where().eq("billNo", returnListBean.getBillNo()).queryForFirst();
            stringBufferQR.append(returnDtl.getBrandNo().substring(0, 2) + ",");
            // The box count is the number of boxNo groups among the bill's lines.
            List dtlList = billDeliveryReturnDtlDao.queryBuilder().groupBy("boxNo").where().eq("billNo", returnListBean.getBillNo()).query();
            int boxNums = dtlList.size();
            // Stores the box count and brand on the bean for the label methods.
            returnListBean.setBoxNums(boxNums);
            returnListBean.setBranNo(returnDtl.getBrandNo());
            stringBufferQR.append(boxNums + ",");
            stringBufferQR.append("" + returnListBean.getSendOutTotalQty());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return stringBufferQR.toString();
    }

    // Sets mX_80 to 18 and mY_80 to 1 before the inherited printReturnLabel runs, then closes
    // Wi-Fi after the last label of the list.
    @Override
    protected boolean printReturnLabel(OutFactoryLableBean json, int persent, int nums) {
        mX_80 = 9 * 2;
        mY_80 = 1;
        boolean printResult = super.printReturnLabel(json, persent, nums);
        if (nums - 1 == persent && mSmartPrint.DSWifiState()) { //如果wifi是连接状态 ,就关闭wifi
            mSmartPrint.DSCloseWifi();
        }
        return printResult;
    }

    // Maps TMSRepairOrderFontSize L, XL, XXL and XXXL to 20, 22, 36 and 46; every other size or
    // type gives 16.
    @Override
    protected double getFontSize(FontSizeIF fontSizeIF) {
        double fontSize = 16;
        if (fontSizeIF instanceof FontSizeIF.TMSRepairOrderFontSize) {
            switch ((FontSizeIF.TMSRepairOrderFontSize) fontSizeIF) {
                case L:
                    fontSize = 20;
                    break;
                case XL:
                    fontSize = 22;
                    break;
                case XXL:
                    fontSize = 36;
                    break;
                case XXXL:
                    fontSize = 46;
                    break;

            }
        }
        return fontSize;
    }


    // Calls DSSetDPZplPrint(true), sets the page length from millimetres and opens a page at the
    // given darkness, which is kept in mDark for setPrinterEnd and PrintCode128.
    @Override
    protected boolean setPrinterAndDarkStart(long height, int darkness) {
        mSmartPrint.DSSetDPZplPrint(true);
        mSmartPrint.SetPageLength(mm2inch(height));
        boolean isTure = mSmartPrint.PrintText(2, darkness, 0.0, 0.0, 1, 1, "");
        mDark = darkness;
        return isTure;
    }

    // Ends the page with the darkness stored by setPrinterAndDarkStart.
    @Override
    protected boolean setPrinterEnd() {
        return mSmartPrint.PrintText(3, mDark, 0.0, 0.0, 1, 1, "");
    }

    @Override
    protected boolean setDirection(int type) {
        return mSmartPrint.DSSetDirection(type);
    }

    // Adapter that converts the millimetre arguments with mm2inch; the line type is always 0.
    @Override
    protected boolean Print_VLine(double xPos, double yPos, double length, double thick) {
        return mSmartPrint.Print_VLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(thick));
    }

    @Override
    protected boolean Print_HLine(double xPos, double yPos, double length, double thick) {
        return mSmartPrint.Print_HLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(thick));
    }

    // Empty, null or "null" text becomes a single space before printing.
    @Override
    protected boolean PrintText(double xPos, double yPos, FontSizeIF fontSizeIF, boolean isBold, String string) {
        string = TextUtils.isEmpty(string) ? " " : string;
        if ("null".equals(string)) {
            string = " ";
        }
        return mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), mm2inch(yPos), null, isBold, (int) getFontSize(fontSizeIF), string);
    }

    // Unlike the other adapters, this one passes its values without mm2inch.
    @Override
    protected boolean Print_QRCode(double xPos, double yPos, double width, String string) {
        return mSmartPrint.DSZPLPrintImageQRCodeMM(xPos, yPos, width, string);
    }

    // Empty or null text becomes a single space.
    @Override
    protected boolean PrintCenterTextInCell(double x, double y, double width, FontSizeIF fontSizeIF, String string) {
        string = TextUtils.isEmpty(string) ? " " : string;
        return mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(x), mm2inch(y), mm2inch(width), null, false, (int) getFontSize(fontSizeIF), string);
    }


    // T1 switches the barcode defaults for codes of 20 or more characters; T1, AUTO and
    // PRINT_GOODS_80 use 26 and 28, T2 uses 40 and 30. A type not listed leaves the result false.
    @Override
    protected boolean PrintCode128(double xPos, double yPos, double height, Code128Type code128Type, boolean isEM, String string) {
        boolean isSuccess = false;
        switch (code128Type) {
            case T1:
                if (string.length() >= 20) {
                    mSmartPrint.DSSetBarcodeDefaults(1, 0.3 * 10);
                }
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(height), 26, 28, isEM, false, string);
                break;
            case T2:
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(height), 40, 30, isEM, false, string);
                break;
            case AUTO:
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(height), 26, 28, isEM, false, string);
                break;
            case PRINT_GOODS_80:
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(height), 26, 28, isEM, false, string);
                break;
        }
        return isSuccess;
    }

    // Passes the cutter settings to SmartPrint unchanged.
    @Override
    protected boolean SetCutter(int printTime, boolean isWholeCut) {
        return mSmartPrint.DSZPLSetCutter(printTime, isWholeCut);
    }
}
