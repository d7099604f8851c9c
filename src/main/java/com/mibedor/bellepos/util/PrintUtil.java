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

/**
 * Printer helper that, once the printer status is read, sends the job chosen by stampPosition from
 * the data held in its fields. The fields used by a given stampPosition must be filled before the
 * handler receives STATE_LISTEN.
 */
public class PrintUtil extends PrinterCode implements PrinterInter {
	public static final String TAG = "PrintUtil";
	private SmartPrint mSmartPrint = null;
	private boolean isStamp = true;
	private String xmlIP;
	private String post = "9100";
	// 打印浓度
	private int dark = 5;
	private TransferBean transferBean;
	private List<TransferDetailDtl> transferDtls = new ArrayList<TransferDetailDtl>();
	private Dao transferDetailDtlDao;
	/**
	 * True from the first handled message until a job finishes, fails, or the printer status rules
	 * it out.
	 */
	private boolean isPrinting = false;
	
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private int stampPosition;
	//多条打印
	private List<TransferBean> myList;
	private List<BillReturnListBean> myReturnListBeans;
	//小票打印
	private int num_sale_ticket_pda;
	private List<SalesDtlBean> orderDtlList;
	private List<OrderPayWayBean> orderPayWayList;
	private List<GoodTagBean> goodTagBeanList;
	private List<CustomerCards> customerCardsList;
	/**
	 * 打印商品明细
	 */
	private HashMap<String,List<String[]>> BoxMap;
	/**
	 * 物流信息
	 */
	private HashMap<String, TmsLocation> TmsMap;
	private List<OcOrderDtlDto> ocOrderDtlList; 
	private List<OcOrderPaywayDto> paywayList;
	private OcOrderMainDto mainDto;
	private List<TransferBean> list;
	private SalePrintDto salePrintDto;
	private LocationBean locationBean;
	private SupplyGoodsDto supplyGoods;
	private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
	protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;
	private List<SupplyGoodsDto> supplyGoodsList;

	private StringBuilder stringBuilder;
	private String print_ticket_remark;
	private String organTypeNo;
	private Dao billDeliveryReturnDtlDao;
	private int ticket_display_styleno_itemcode;
	private int is_ticket_display_discount;
	private int is_ticket_display_brand_logo;
	private int is_ticket_display_brand_no;
	private String ticket_print_brand_name;
	private String ticket_print_weixin_qrcode;
	private String ticket_print_weibo_qrcode;
	private int is_show_vip_info_baroque;// 是否显示巴洛克风格会员信息维护 0否 1是
	private int is_ticket_display_company_name;// 是否显示小票公司名称 0否 1是
	private int is_ticket_display_shop_name;// 是否显示专柜名称 0否 1是
	private int is_ticket_display_shop_address;// 是否显示地址名称 0否 1是
	private int is_ticket_display_vip_info;// 是否显示普通会员信息 0否 1是
	private WifiInfo wifiInfo=null;
	private boolean isNotifyPrint = false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { // handle
		@Override
		public void handleMessage(Message msg) {
			
			// Logs the message code with the "READDATE" string from its data bundle.
			Logger.d(TAG, msg.what + "----->" + msg.getData().getString("READDATE"));
			// Set for every message, including the error ones. Each path that ends a job, fails,
			// or finds the printer unusable sets it back to false.
			isPrinting = true;
			switch (msg.what) {
			case STATE_LISTEN:// 进入此分支，判断打印机的状态
				// This status is reported to the user as printer in use, with a retry prompt; no
				// job starts.
				if (mSmartPrint.DSReadStat().contains("reset by peer")) {
					ToastUtil.toasts(context, context.getString(R.string.PrinterInUseRetry));
                    isPrinting = false;
				} else {
					// Only status "2" starts a job. "0" and any other value are handled after this
					// block.
					if (mSmartPrint.DSReadStat() == "2" || mSmartPrint.DSReadStat().equals("2")) {
						ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Processing));
						// Read once per message. 0 selects the sample layout and 1 the barcode
						// layout; in most branches any other value selects neither. The runnables
						// below capture it, so it must stay effectively final.
						int pageChoice = PreferenceUtils.getPrefInt(context, "Stamp_Page_Choice", 0);
						//单条 或 多条连续打印
						final int print_ticket_size = PreferenceUtils.getPrefInt(context, "print_ticket_size", 0);
						//单条打印
						if (stampPosition == 0) {
							// Every job runs on the ThreadUtils pool rather than on the handler's
							// thread. Results come back as toasts posted through toastsInThread
							// with this handler.
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									// For the one bill in transferBean, 0 prints the sample layout
									// and 1 the barcode layout.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									// A failed item shows a failure toast and clears isPrinting,
									// but the loop carries on with the next items. The completion
									// toast appears only when the last item succeeds. An empty
									// myList shows no toast and leaves isPrinting set.
									for (int i = 0; i < myList.size(); i++) {
										if (pageChoice == 0) {
											isSuccess = printSample(myList.get(i),i,myList.size());
										} else 	if (pageChoice == 1) {
											isSuccess = barcodePrint(myList.get(i),i,myList.size());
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
						} else if (stampPosition == 2) {
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									try {
										// Details are sorted by itemCode, so pages list items in
										// code order. The result replaces the transferDtls field.
										transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo",transferBean.getBillNo()).query();
										// Pages hold 13 rows and one row is added to the detail
										// count, so this is the ceiling of (n + 1) / 13. 25
										// details give 26 / 13 = 2 pages with no remainder; 26
										// details give 27 / 13 = 2, plus one for the remainder, so
										// 3 pages. A bill with no details still prints 1 page.
										int all_page = (transferDtls.size() + 1) / 13;
										if ((transferDtls.size() + 1) % 13 != 0) {
											all_page++;
										}
										
										for (int i = 0; i < all_page; i++) {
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
											// A failed query skips only this bill; the loop goes
											// on with the next one.
											transferDtls = transferDetailDtlDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo",myList.get(i).getBillNo()).query();
											int all_page = (transferDtls.size() + 1) / 13;
											if ((transferDtls.size() + 1) % 13 != 0) {
												all_page++;
											}
											
											for (int j = 0; j < all_page; j++) {
												boolean isSuccess = printTransferDetail(myList.get(i),transferDtls,all_page, j,i,myList.size());
												
												if (isSuccess) {
													// Completion is reported only after the last page of
													// the last bill; every other page reports progress.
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
							ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									// The last argument counts down the copies still to send: with
									// 3 copies the calls receive 3, 2, 1. Each copy's result is
									// toasted on its own, and a failed copy does not stop the
									// later ones.
									for (int i = 0; i < num_sale_ticket_pda; i++) {
										boolean isSuccess = false;
										// 连续打印小票
										if (print_ticket_size == 0) {
											// organTypeNo must be non-null here. Only the
											// "U010105" organ type gets the layout that also takes
											// customerCardsList.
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
							// Same flow and fields as stampPosition 4.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									GenericRawResults<String[]> rawResults = null;
									GenericRawResults<String[]> rawResultAll = null;
									// 2.传入SQL语句
									try {
										// One row per item, box and size kind, holding the summed
										// sendOutQty and the sizes as "size@qty" pairs joined by
										// "_", for example "36@2_37@1". The nine selected columns
										// must stay in the order the index loop below reads them.
										// group_concat gives no ordering guarantee for the pairs.
										String sql = "SELECT " +
												"itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo," +
												"sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')" +
												"FROM billtransfer_wait_detail d " +
												"WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
										// One row per size kind, listing every size of that kind
										// as "size@kind" joined by "_", for example "36@A_37@A".
										// Each detail row adds an entry, so a size found on
										// several rows appears more than once. The number of rows
										// returned here sets how many page rows the size kinds
										// take.
										String sql2 = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') " +
												"from billtransfer_wait_detail d WHERE d.billNo =?  " +
												"GROUP BY sizekind";
										rawResults = transferDetailDtlDao.queryRaw(sql,transferBean.getBillNo());
										rawResultAll = transferDetailDtlDao.queryRaw(sql2,transferBean.getBillNo());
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
												// The summed quantity must be integer text.
												// Integer.valueOf throws NumberFormatException on
												// null or decimal text, and that escapes the
												// SQLException catch.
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


										// Each size kind takes one of 14 rows per page, and the
										// item rows share what is left, with one extra row added
										// to the item count. With 2 size kinds and 23 items, 24 %
										// 12 = 0 and 24 / 12 = 2, so 2 pages; with 24 items the
										// remainder is 1, giving 3 pages. The bill must have fewer
										// than 14 size kinds: exactly 14 makes the divisor zero
										// and throws ArithmeticException, which the SQLException
										// catch does not handle.
										int size_ = (horizontalPrintBeanList.size() + 1) % (14 - transferSizeDataBeanList.size());
										int all_page = (horizontalPrintBeanList.size() + 1) / (14 - transferSizeDataBeanList.size());

										if (size_ != 0) {
											all_page++;
										}

										for (int i = 0; i < all_page; i++) {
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


											// Same paging rule as the single-bill case: 14 rows
											// less one per size kind, with one row added to the
											// item count.
											int size_ = (horizontalPrintBeanList.size() + 1) % (14 - transferSizeDataBeanList.size());
											int all_page = (horizontalPrintBeanList.size() + 1) / (14 - transferSizeDataBeanList.size());
											if (size_ != 0) {
												all_page++;
											}

											for (int i = 0; i < all_page; i++) {
												boolean isSuccess = transferHzDocumentPrint(myList.get(n),transferDtls,all_page, i ,n,myList.size(),horizontalPrintBeanList,transferSizeDataBeanList);
												if (isSuccess) {
													// Completion is reported only after the last page of
													// the last bill.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									// Both pageChoice values print with printGoodTag; any other
									// value reports failure for every tag.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									// Prints the single bill already held in supplyGoods and
									// supplyGoodsDetailDtos as item 0 of 1.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									// The DAO is fetched on first use and kept in the field for
									// later runs.
									if(supplyGoodsDetailDtoHelp == null) {
										supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
									}

									for (int i = 0; i < supplyGoodsList.size(); i++) {
										// supplyGoods and supplyGoodsDetailDtos are fields, so
										// after the loop they hold the last bill printed.
										supplyGoods = supplyGoodsList.get(i);
										try {
											supplyGoodsDetailDtos = supplyGoodsDetailDtoHelp.queryBuilder().where().eq("supplyGoodsNo", supplyGoods.getSupplyGoodsNo()).query();
										} catch (SQLException e) {
											e.printStackTrace();
											// A failed detail query ends the whole run: the bills
											// after it are not printed and no completion toast
											// follows.
											ToastUtil.toasts(context, "获取补货单商品明细失败！");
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
                             ThreadUtils.getInstance().excute(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < mOutFactoryLableBeanList.size(); i++) {
                                        // One label per entry; a failed label does not stop the
                                        // remaining ones.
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
									// Test prints clear isPrinting before sending rather than
									// after, so the flag is already false while the test page goes
									// out.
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
							ThreadUtils.getInstance().excute(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									// Every item is sent getPrintNum times, and only the result of
									// its last copy decides the toast for that item. With
									// getPrintNum of 0 nothing is sent, and isSuccess keeps the
									// previous item's value, or false for the first item.
									for (int i = 0; i < locationBean.getItems().size(); i++) {
										for (int j = 0; j < locationBean.getPrintNum(); j++) {
											if (pageChoice == 0) {
												// Unlike the other branches, any pageChoice other
												// than 0 falls through to the barcode layout here.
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
						isPrinting = false;
						ToastUtil.toasts(context, context.getString(R.string.PrinterConnectionIng));
					}
					else {
						isPrinting = false;

						// Any other status is shown with its code, except while printing goods
						// tags, where it is dropped silently.
						if (stampPosition != 100003) { // 打印商品标签时不提示错误码
							ToastUtil.toasts(context,
									context.getString(R.string.PrinterConnection_FailCode)
											+ mSmartPrint.DSReadStat());
						}
					}

				}// else
				break;
			// Sent when the socket connection fails.
			case STATE_CONNECTING:// socket连接错误
				ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Error));
				isPrinting = false;
				break;
			// STATE_NONE, STATE_CONNECTED and any unknown code land here and report a connection
			// failure.
			default:
				ToastUtil.toasts(context, context.getString(R.string.PrinterConnection_Fail));
				isPrinting = false;
				break;
			}
		}// handleMessage
	};// handler
}
