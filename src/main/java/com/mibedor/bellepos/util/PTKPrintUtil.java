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

/**
 * This sends print jobs through SmartPrint. The handler below picks and runs the job once the
 * printer reports its status.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {

	// ==============================================================================================================销售单打印字段
	// 品牌名称
	private String ticket_print_brand_name;
	// 微信扫码内容
	private String ticket_print_weixin_qrcode;
	// 微博扫码内容
	private String ticket_print_weibo_qrcode;
	// 单据备注
	private String print_ticket_remark;
	/**
	 * mSmartPrint must be set before a message with what == 1 arrives, because the handler reads
	 * its status.
	 */
	private SmartPrint mSmartPrint = null;
	public static final String TAG = "PrintUtil";
	private boolean isStamp = true;
	private String post = "9100";
	private int dark = 5;

	private String xmlIP;
	private String organTypeNo;
	private StringBuilder stringBuilder;

	private SalePrintDto salePrintDto;
	private List<SalesDtlBean> orderDtlList;
	private List<OrderPayWayBean> orderPayWayList;
	private List<OcOrderPaywayDto> paywayList;
	private List<OcOrderDtlDto> ocOrderDtlList;
	private OcOrderMainDto mainDto;
	private List<TransferBean> list,myList;
	private int num_sale_ticket_pda,is_show_vip_info_baroque,
			is_ticket_display_brand_logo,ticket_display_styleno_itemcode,
			is_ticket_display_company_name,is_ticket_display_shop_name,is_ticket_display_shop_address,
			is_ticket_display_vip_info,is_ticket_display_discount,is_ticket_display_brand_no;
	private List<CustomerCards> customerCardsList;

	/**
	 * This is shared by the transfer detail jobs and is overwritten on each query.
	 */
	private List<TransferDetailDtl> transferDtls = new ArrayList<TransferDetailDtl>();
	private Dao transferDetailDtlDao;
	private Dao transferHorizontalPrintDao;
	private Dao billDeliveryReturnDtlDao;
	private List<BillReturnListBean> myReturnListBeans;
	private List<GoodTagBean> goodTagBeanList;
	private LocationBean locationBean;
	private HashMap<String, List<String[]>> BoxMap;
	private HashMap<String, TmsLocation> TmsMap;

	private SupplyGoodsDto supplyGoods;
	private List<SupplyGoodsDto> supplyGoodsList;
	private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
	protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private TransferBean transferBean;

	/**
	 * True from the time a handler message arrives until the job finishes or fails.
	 */
	private boolean isPrinting = false;
	private WifiInfo wifiInfo = null;
	private boolean isNotifyPrint = false;

	private int stampPosition;
	// Once the printer reports ready ("2"), starts the print job chosen by stampPosition on a worker thread
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The log shows the message code and the READDATE string from the message data.
			Logger.d(TAG, msg.what + "-----" + ">" + msg.getData().getString("READDATE"));
			// Every message marks a job as running. Each path that finishes or fails sets this
			// back to false, and it is written from both the main thread and the worker threads.
			isPrinting = true;
			switch (msg.what) {
				case 1:
					// Each DSReadStat call reads the status again, and a "reset by peer" status is
					// reported as the printer being in use.
					if (mSmartPrint.DSReadStat().contains("reset by peer")) {
						ToastUtil.toasts(context, context.getString(R.string.PrinterInUseRetry));
						isPrinting = false;
					} else if (mSmartPrint.DSReadStat() == "2" || mSmartPrint.DSReadStat().equals("2")) {
						ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Processing));
						// Both preferences are read once per message and captured for the worker.
						// pageChoice 0 picks the sample layout and 1 the barcode layout. Other
						// values call neither.
						final int pageChoice = PreferenceUtils.getPrefInt(context, "Stamp_Page_Choice", 0);
						final int print_ticket_size = PreferenceUtils.getPrefInt(context, "print_ticket_size", 0);
						if (stampPosition == 0) {
							// Database queries and printer output run on a worker thread. Toasts
							// from the worker go through toastsInThread with this handler.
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
							// This prints every bill in myList, passing each index and the list
							// size to the print method.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									// A failed item shows the fail toast but does not stop the
									// loop, so later items still print. The complete toast appears
									// only if the last item succeeds.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									try {
										// This overwrites the shared transferDtls field. Rows are
										// sorted by itemCode ascending, so pages split in code
										// order.
										transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", transferBean.getBillNo())
												.query();
										// pages of 13 rows, the header taking one row
										int count = (transferDtls.size() + 1) / 13;
										if ((transferDtls.size() + 1) % 13 != 0) {
											count += 1;
										}
										for (int index = 0; index < count; index++) {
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
										e.printStackTrace();
									}
								}
							});
						} else if (stampPosition == 3) {
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < myList.size(); i++) {
										try {
											// Details are queried again for every bill, and each
											// bill gets its own page count.
											transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where()
													.eq("billNo", myList.get(i).getBillNo()).query();

											int count = (transferDtls.size() + 1) / 13;
											if ((transferDtls.size() + 1) % 13 != 0) {
												count += 1;
											}
											for (int index = 0; index < count; index++) {
												boolean isSuccess = printTransferDetail(myList.get(i), transferDtls, count, index, i, myList.size());
												if (isSuccess) {
													// The complete toast waits for the last page of the
													// last bill. Every earlier page shows the
													// in-progress toast.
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

							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									// Copies count down: with 3 copies the print method gets 3, 2,
									// then 1. If num_sale_ticket_pda is 0, nothing prints and no
									// toast is shown.
									for (int i = 0; i < num_sale_ticket_pda; i++) {
										boolean isSuccess = false;
										// print_ticket_size 0 picks between the New and standard
										// layouts. 1 uses the E layout. Any other value leaves
										// isSuccess false, so the fail toast shows.
										if (print_ticket_size == 0) {
											// organTypeNo must be non-null here. Only "U010105"
											// uses the New layout.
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
						} else if (stampPosition == 5) {
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < num_sale_ticket_pda; i++) {
										boolean isSuccess;
										// The order-center DTOs are printed here, again choosing
										// the New layout only for "U010105".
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
							// This is the same job as position 4.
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

						} else if (stampPosition == 8) {
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									try {
										//拼接后的SQL语句；
										String queryBuilder1 = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')"
												+ "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
										// One row per size kind, holding the kind and its
										// "size@kind" pairs joined with '_'. Each row found here
										// also takes one page row in the page count below.
										String queryBuilder2 = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";

										GenericRawResults<String[]> rawResults = transferDetailDtlDao.queryRaw(queryBuilder1, transferBean.getBillNo());
										GenericRawResults<String[]> rawResults2 = transferDetailDtlDao.queryRaw(queryBuilder2, transferBean.getBillNo());

										List<String[]> rDelReturnResults = rawResults.getResults();


										// The first result set is fully read into a list before it
										// is closed. The size-kind results are read by the loop
										// below.
										rawResults.close();
										List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<TransferHorizontalPrintBean>();
										List<String> sizeKind = new ArrayList<String>();

										String[] resultArray;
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
												// The summed quantity is parsed as an int, so the
												// sum column must come back as a whole number.
												transferHorizontalPrintBean.setSendOutQtyNums(Integer.valueOf(resultArray[j++]));
												transferHorizontalPrintBean.setSizeData(resultArray[j++]);
												horizontalPrintBeanList.add(transferHorizontalPrintBean);
											}
										}
										List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<TransferSizeDataBean>();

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
										int page = (horizontalPrintBeanList.size() + 1) / (14 - transferSizeDataBeanList.size());
										if (count != 0) {
											page += 1;
										}
										for (int index = 0; index < page; index++) {
											// Page count and index come from the grouped rows, not
											// from transferDtls.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									// Each bill in myList runs the same grouped queries and paging
									// as position 8.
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
												// The complete toast waits for the last page of the
												// last bill.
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
							// TMS labels are printed for every bill in myList.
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
							// The TMS label is printed for the single transferBean.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < goodTagBeanList.size(); i++) {
										if (pageChoice == 0) {
											// Both page choices print the same tag layout. Any
											// other value leaves isSuccess false.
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
							// Box labels are printed for every bill in myList.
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
							// The box label is printed for the single transferBean.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < locationBean.getItems().size(); i++) {
										// Each item prints getPrintNum copies, but only the last
										// copy's result decides the toast. With a count of 0,
										// isSuccess keeps its earlier value, which is false for
										// the first item.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									// This prints one supply bill with the details already loaded
									// into the fields.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									// The DAO is created on first use and then kept for later
									// batches.
									if (supplyGoodsDetailDtoHelp == null) {
										supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
									}
									for (int i = 0; i < supplyGoodsList.size(); i++) {
										// supplyGoods and supplyGoodsDetailDtos are fields, so
										// after the batch they hold the last bill.
										supplyGoods = supplyGoodsList.get(i);//补货单
										try {
											supplyGoodsDetailDtos = supplyGoodsDetailDtoHelp.queryBuilder().where().eq("supplyGoodsNo", supplyGoods.getSupplyGoodsNo()).query();
										} catch (SQLException e1) {
											e1.printStackTrace();
											ToastUtil.toasts(context, "获取补货单商品明细失败！");
											// A failed detail query ends the whole batch, so bills
											// after this one are not printed.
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
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									boolean isSuccess = false;
									// Return bills use the TMS sample or barcode layout chosen by
									// pageChoice.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									try {

										for (int i = 0; i < myReturnListBeans.size(); i++) {
											List<BillDeliveryReturnDtl> dtls = billDeliveryReturnDtlDao.queryBuilder().orderBy("itemCode",
													true).where().eq("billNo", myReturnListBeans.get(i).getBillNo()).query();

											// Return details use pages of 10 rows, the header
											// taking one. For example, 19 rows give 20 / 10 = 2
											// pages, 20 rows give 21 / 10 = 2 remainder 1, so 3
											// pages.
											int count = (dtls.size() + 1) / 10;
											if ((dtls.size() + 1) % 10 != 0) {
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
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									boolean isSuccess = false;
									for (int i = 0; i < mOutFactoryLableBeanList.size(); i++) {
										// Each element is cast to OutFactoryLableBean, and any
										// other element type throws ClassCastException.
										isSuccess = printReturnLabel((OutFactoryLableBean) mOutFactoryLableBeanList.get(i), i, mOutFactoryLableBeanList.size());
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
									// Test prints clear the flag before sending, so another job
									// can start while the test page is still going out.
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
							isPrinting = false;
							ToastUtil.toasts(context, context.getString(R.string.PrinterConnectionIng));
						} else {
							ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_FailCode) + mSmartPrint.DSReadStat());
							isPrinting = false;
						}
						// Returning here keeps a ready printer from falling into case 2 and
						// showing the connection error toast after the job has been queued.
						return;
					}
					// printer not ready: falls through to the connection error
				case 2:
					// This is reached directly for what == 2, and also from case 1 when the
					// printer is not ready.
					ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Error));
					isPrinting = false;
					break;
				// Any other message code is reported as a connection failure.
				default:
					ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Fail));
					isPrinting = false;
					break;
			}
		}
	};
}
