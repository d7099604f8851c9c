package com.mibedor.bellepos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.NetUtil;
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
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Printer implementation that drives a SmartPrint device over WiFi. Every public entry point only
 * stores its data in fields and calls printerStart(), so whatever the printing code reads is what
 * the most recent call left behind.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter{

	private SmartPrint mSmartPrint = null;

	/**
	 * The context must be an Activity, because every SmartPrint creation below casts it to one.
	 */
	public PTKPrintUtil(Context context) {
		super();
		this.context = context;
		initData();
	}

	private boolean isStamp = true;
	private boolean isPrinting = false;
	private int stampPosition;
	private List<TransferBean> myList;
	private List<BillReturnListBean> myReturnListBeans;
	private List<SupplyGoodsDto> supplyGoodsList;
	private HashMap<String, TmsLocation> TmsMap;
	private HashMap<String, List<String[]>> BoxMap;
	private TransferBean transferBean;
	private LocationBean locationBean;
	private SalePrintDto salePrintDto;
	private SupplyGoodsDto supplyGoods;
	private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
	private List<SalesDtlBean> orderDtlList;
	private List<OrderPayWayBean> orderPayWayList;
	private List<CustomerCards> customerCardsList;
	private List<GoodTagBean> goodTagBeanList;
	private OcOrderMainDto mainDto;
	private List<OcOrderPaywayDto> paywayList;
	private List<OcOrderDtlDto> ocOrderDtlList;
	private List<TransferBean> list;
	private boolean isNotifyPrint = false;

	private Dao transferDetailDtlDao;
	private Dao billDeliveryReturnDtlDao;

	private String xmlIP;

	private String organTypeNo;//机构类型

	/**
	 * Settings are read once, here, so changes made later are not seen by this instance. Where a
	 * key is missing, num_sale_ticket_pda and is_ticket_display_brand_no default to 1 and the
	 * other int flags default to 0.
	 */
	private void initData(){

		transferDetailDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		billDeliveryReturnDtlDao = DbManager.getInstance(context).getDao(BillDeliveryReturnDtl.class);

		is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_address", 0);
		is_ticket_display_discount = PreferenceUtils.getPrefInt(context, "is_ticket_display_discount", 0);
		is_ticket_display_company_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_company_name", 0);
		num_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "num_sale_ticket_pda", 1);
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
		organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(),"organTypeNo","");

		// This wifiInfo is taken at construction time. checkStampIp asks WifiManager again on each
		// print, so it sees the current connection.
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
	}

	/**
	 * Unlike printerStart, this path skips the isStamp guard and goes straight to the confirmation
	 * dialog. It is also the only place that sets the xmlIP field.
	 */
	public void DocTestPrint(String IP,int Position) {
		if (!NetUtil.isNetworkConnected(context)) {
			if (null!=mSmartPrint&&mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		}else {
			stampPosition = Position;
			xmlIP = IP;
			if (mSmartPrint==null) {
				// Created lazily, and at most once per instance; the same instance is reused by
				// every later print.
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
		this.myList = myList;
		this.stampPosition = position;
		printerStart();
	}

	@Override
	public void notifySinglePrint(TransferBean transferBean,  int position, boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.stampPosition = position;
		// isNotifyPrint is only assigned by the notify, TMS single, box single and supply entry
		// points. Every other entry point keeps the last value, so a previous true still skips the
		// confirmation dialog.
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
		this.transferBean = transferBean;
		this.stampPosition = position;
		printerStart();
	}

	@Override
	public void localSaleListPrint(SalePrintDto salePrintDto,  List<SalesDtlBean> orderDtlList,List<OrderPayWayBean> orderPayWayList,List<CustomerCards> customerCardsList,int position) {
		this.salePrintDto = salePrintDto;
		this.orderDtlList = orderDtlList;
		this.orderPayWayList=orderPayWayList;
		this.customerCardsList=customerCardsList;
		this.stampPosition = position;
		printerStart();
	}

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
		this.locationBean=locationBean;
		this.stampPosition=position;
		printerStart();
		
	}

	@Override
	public void PrintTest() {

	}

	@Override
	public void SupplyGoodsPrint(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> supplyGoodsDetailDtos,
			                     int position,boolean isNotifyPrint) {
		this.supplyGoods=supplyGoods;
		this.supplyGoodsDetailDtos=supplyGoodsDetailDtos;
		this.isNotifyPrint=isNotifyPrint;
		this.stampPosition=position;
		printerStart();
	}

	@Override
	public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> supplyGoodsList, int position) {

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
		this.myReturnListBeans = Mylist;
		this.TmsMap = $TmsMap;
		this.stampPosition = position;
		printerStart();
	}

	@Override
	public void ReturnPrint(List<BillReturnListBean> Mylist, int position) {
		this.myReturnListBeans = Mylist;
		this.stampPosition = position;
		printerStart();
	}

	@Override
	public void PrintOutFactoryLabel(List<OutFactoryLableBean> outFactoryLableBeanList,int position) {
		this.mOutFactoryLableBeanList = outFactoryLableBeanList;
		this.stampPosition = position;
		printerStart();
	}

	/**
	 * 开始打印
	 */
	private void printerStart() {
		// isStamp is a one-at-a-time guard. While it is false, further print requests are dropped
		// silently. Every path below must set it back to true, or all later prints stay blocked.
		// When the network is down, the data fields have already been overwritten even though
		// nothing prints.
		if (!NetUtil.isNetworkConnected(context)) {
			if (null!=mSmartPrint&&mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		}else if (isStamp) {
			isStamp = false;
			checkStampIp();
		}
	}

	private WifiInfo wifiInfo = null;
	/**
	 * 检查打印机ip
	 */
	private void checkStampIp() {
		// This local xmlIP shadows the field of the same name. Position 0, 1 and 100001..100009
		// read printB; all other positions read printA.
		String xmlIP = PreferenceUtils.getPrefString(context, "printB", "");
		String xmlIP2 = PreferenceUtils.getPrefString(context, "printA", "");
		// these positions use the printB address and ask before printing
		if (stampPosition == 0 || stampPosition == 1 || stampPosition == 100001 || stampPosition == 100002 || stampPosition == 100004
				|| stampPosition == 100005 || stampPosition == 100006 || stampPosition == 100007|| stampPosition == 100008|| stampPosition == 100009) {
			if (!TextUtils.isEmpty(xmlIP)) {
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// An empty SSID is treated as not being on WiFi. The guard is released so the user
				// can retry.
				String currentSSid = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(currentSSid)) {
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
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String currentSSid = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(currentSSid)) {
					// isPrinting is read but never set in this class. While it is true, a new
					// connection is refused and only a toast is shown.
					if (isPrinting) {
						ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
					}else {
						if (mSmartPrint==null) {
							mSmartPrint = new SmartPrint((Activity)context, handler, 2);
						}
						mSmartPrint.DSLinkWifi(xmlIP2);
						mSmartPrint.DSSetWifiConnectTimeout(5000);
						// The guard is released as soon as the connection request is issued, not
						// when printing finishes.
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

	private StringBuilder stringBuilder;

	/**
	 * 打印提示框
	 */
	private void showStampDialog(final String linkIP) {
		// Notify prints connect at once without asking, and release the guard before connecting.
		if (isNotifyPrint) {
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
			stringBuilder=new StringBuilder();
			// Positions 1, 3, 9 and 100001 need myList to be non-null here, and positions 0, 2 and
			// 8 need transferBean to be non-null for the message.
			if (stampPosition == 1 || stampPosition == 3 || stampPosition == 9 || stampPosition == 100001) {
				for (int i = 0; i < myList.size(); i++) {
					stringBuilder.append((i+1)+"、" + myList.get(i).getBillNo()+"\r\n");
				}
			} 
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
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
			// Not cancelable, so that only the two buttons can close the dialog. Both of them
			// release the isStamp guard.
			builder.setCancelable(false);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					stringBuilder.setLength(0);
					isStamp = true;
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					stringBuilder.setLength(0);
					// The guard is released before the isPrinting check, so a refused print does
					// not leave the guard stuck.
					isStamp = true;
					if (isPrinting) {
						ToastUtil.toasts(context,context.getString(R.string.PrintTaskSub));
					}else {
						if (mSmartPrint==null) {
							mSmartPrint = new SmartPrint((Activity)context, handler, 2);
						}
						// linkIP comes from the settings entry chosen in checkStampIp, or from the
						// IP passed to DocTestPrint.
						mSmartPrint.DSLinkWifi(linkIP);
						mSmartPrint.DSSetWifiConnectTimeout(5000);
					}
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			builder.show();
		}
	}

	Typeface fontface = null;
	LinkedList<String> linkList = new LinkedList<>();


	private String ticket_print_brand_name;
	private String ticket_print_weixin_qrcode; // 微信公众号
	private String ticket_print_weibo_qrcode; // 微博二维码
	private int num_sale_ticket_pda;
	private int is_ticket_display_shop_address; // 是否打印店铺地址
	private int is_ticket_display_discount; // 是否打印折扣
	private int is_ticket_display_company_name;// 是否打印公司名称
	private int is_show_vip_info_baroque;
	private String print_ticket_remark;
	private int is_ticket_display_shop_name;
	private int is_ticket_display_brand_logo;
	private int is_ticket_display_brand_no;
	private int ticket_display_styleno_itemcode;

	double tailPos = 0.0;
	/**
	 * 67 mm is about 2.638 inches (67 / 25.4).
	 */
	double balanceXpos = mm2inch(67);
	double salePrintXpos = 0.0;
	int fontSize = 20;

	int intemp = 0;
	int typesend = 0;
	int datarow = 0;
	int typecolmax = 0;

	double thirdpos = 0.0;
	double forthpos = 0.0;
	double fivepos = 0.0;
	double typestart = 0.0;
	double yPoschange = 0.28;
	int textSize = 23;
	double yy = 3.5;
	double xx = 3.5;
	double y = 0.0;
	int xpos = 3;
	int ypos = 3;
	private int is_ticket_display_vip_info;

	/**
	 * Converts millimetres to inches at 25.4 mm per inch, for example 25.4 gives 1.0 and 12.7
	 * gives 0.5.
	 */
	double mm2inch(final double mm) {
		return mm / 25.4;
	}

}
