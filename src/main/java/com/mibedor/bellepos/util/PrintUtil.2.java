package com.mibedor.bellepos.util;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
import com.j256.ormlite.dao.Dao;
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

@SuppressWarnings({ "static-access", "unused" })
public class PrintUtil extends PrinterCode implements PrinterInter {
	private SmartPrint mSmartPrint = null;
	// Gate for printerStart: true means a new connection attempt may begin.
	private boolean isStamp = true;
	private WifiInfo wifiInfo = null;
	private String xmlIP;
	private String post = "9100";
	// When true, the direct-link branch of checkStampIp does not link and only shows a toast.
	private boolean isPrinting = false;

	private String organTypeNo;

	private TransferBean transferBean;
	private List<TransferBean> myList;
	private int stampPosition;
	private HashMap<String, TmsLocation> TmsMap;
	private List<BillReturnListBean> myReturnListBeans;// 退货单打印

	private Dao<TransferDetailDtl, Integer> transferDetailDtlDao;
	private Dao<BillDeliveryReturnDtl, Integer> billDeliveryReturnDtlDao;

	private SalePrintDto salePrintDto;
	private List<OrderPayWayBean> orderPayWayList;
	private List<SalesDtlBean> orderDtlList;
	private List<CustomerCards> customerCardsList;
	private int is_ticket_display_shop_address;
	private int is_ticket_display_discount;
	private int is_ticket_display_company_name;
	private int num_sale_ticket_pda;
	private int is_ticket_display_brand_no;

	private String print_ticket_remark;

	private LocationBean locationBean;

	private HashMap<String, List<String[]>> BoxMap;

	private int is_show_vip_info_baroque;
	private int is_ticket_display_vip_info;
	private List<TransferBean> list;

	private int is_ticket_display_shop_name;

	// 支付方式
	private List<OcOrderPaywayDto> paywayList;
	// 订单详情
	private List<OcOrderDtlDto> ocOrderDtlList;
	// 订单信息
	private OcOrderMainDto mainDto;

	private List<GoodTagBean> goodTagBeanList;
	private SupplyGoodsDto supplyGoods;
	private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
	private List<SupplyGoodsDto> supplyGoodsList;

	private String ticket_print_weixin_qrcode;
	private String ticket_print_weibo_qrcode;

	private int ticket_display_styleno_itemcode;

	private int is_ticket_display_brand_logo;

	private String ticket_print_brand_name;

	Typeface fontface = null;
	LinkedList<String> linkList = new LinkedList<>();
	double tailPos = 0.0;
	double balanceXpos = mm2inch(67.0);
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

	public PrintUtil(Context context) {
		this.context = context;
		initData();
	}

	// Preferences are read once, at construction, so later changes are not seen by this instance.
	// Missing keys default to 0 or an empty string, except num_sale_ticket_pda and
	// is_ticket_display_brand_no, which default to 1.
	private void initData() {
		transferDetailDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		billDeliveryReturnDtlDao = DbManager.getInstance(context).getDao(BillDeliveryReturnDtl.class);

		is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_address", 0);
		is_ticket_display_discount = PreferenceUtils.getPrefInt(context, "is_ticket_display_discount", 0);
		is_ticket_display_company_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_company_name", 0);
		num_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "num_sale_ticket_pda", 1);
		is_ticket_display_brand_no = PreferenceUtils.getPrefInt(context, "is_ticket_display_brand_no", 1);
		print_ticket_remark = PreferenceUtils.getPrefString(context, "print_ticket_remark", "");

		ticket_print_weixin_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weixin_qrcode", "");
		ticket_print_weibo_qrcode = PreferenceUtils.getPrefString(context, "ticket_print_weibo_qrcode", "");
		is_show_vip_info_baroque = PreferenceUtils.getPrefInt(context, "is_show_vip_info_baroque", 0);
		is_ticket_display_vip_info = PreferenceUtils.getPrefInt(context, "is_ticket_display_vip_info", 0);
		ticket_display_styleno_itemcode = PreferenceUtils.getPrefInt(context, "ticket_display_styleno_itemcode", 0);

		wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		print_ticket_remark = PreferenceUtils.getPrefString(context, "print_ticket_remark", "");
		ticket_print_brand_name = PreferenceUtils.getPrefString(context, "ticket_print_brand_name", "");

		is_ticket_display_shop_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_name", 0);

		is_ticket_display_brand_logo = PreferenceUtils.getPrefInt(context, "is_ticket_display_brand_logo", 0);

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
		// Unlike printerStart, this path skips the isStamp gate and the stampPosition address
		// lookup, and it uses the address the caller passes in.
		if (!NetUtil.isNetworkConnected(context)) {
			if (mSmartPrint != null) {
				if (mSmartPrint.DSWifiState()) {
					mSmartPrint.DSCloseWifi();
				}
			}

			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		} else {
			this.stampPosition = stampPosition;
			this.xmlIP = xmlIP;
			if (mSmartPrint == null) {
				// Same Activity requirement as in checkStampIp. An existing SmartPrint is reused
				// rather than replaced.
				mSmartPrint = new SmartPrint((Activity) context, handler, 2);
			}

			// 打印流程2，实现了连接弹框显示
			showStampDialog(xmlIP);
		}
	}

	// Each print method only stores its arguments in fields and then calls printerStart. These
	// fields are never cleared, so data from an earlier job stays set. For example,
	// transferSinglePrint leaves isNotifyPrint at whatever value the last notify-style call
	// stored.
	@Override
	public void batchBarcodePrint(List<TransferBean> myList, int stampPosition) {
		this.myList = myList;
		this.stampPosition = stampPosition;
		printerStart();
	}

	@Override
	public void transferSinglePrint(TransferBean transferBean, int stampPosition) {
		this.transferBean = transferBean;
		this.stampPosition = stampPosition;
		printerStart();
	}

	private boolean isNotifyPrint = false;

	@Override
	public void notifySinglePrint(TransferBean transferBean, int stampPosition, boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.stampPosition = stampPosition;
		this.isNotifyPrint = isNotifyPrint;
		printerStart();
	}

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

	@Override
	public void PrintTest() {
	}

	public void onlineSaleListPrint(List<OcOrderPaywayDto> paywayList, List<OcOrderDtlDto> ocOrderDtlList,
			OcOrderMainDto mainDto, int stampPosition) {
		this.paywayList = paywayList;
		this.ocOrderDtlList = ocOrderDtlList;
		this.mainDto = mainDto;
		this.stampPosition = stampPosition;
		printerStart();
	}

	@Override
	public void transferPrintTms(List<TransferBean> myList, HashMap<String, TmsLocation> tmsMap, int stampPosition) {
		this.myList = myList;
		this.TmsMap = tmsMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

	@Override
	public void transferSinglePrintTms(TransferBean transferBean, HashMap<String, TmsLocation> tmsMap, int stampPosition,
			boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint;
		this.TmsMap = tmsMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

	@Override
	public void onlineSaleGoodListPrint(List<GoodTagBean> goodTagBeanList, int stampPosition) {
		this.goodTagBeanList = goodTagBeanList;
		this.stampPosition = stampPosition;
		printerStart();
	}

	@Override
	public void ReturnPrintTms(List<BillReturnListBean> myList, HashMap<String, TmsLocation> tmsMap, int stampPosition) {
		this.myReturnListBeans = myList;
		this.TmsMap = tmsMap;
		this.stampPosition = stampPosition;
		printerStart();
	}

	@Override
	public void transferPrintBox(List<TransferBean> list2, HashMap<String, List<String[]>> boxItemNumList,
			int stampPosition) {
		this.myList = list2;
		this.BoxMap = boxItemNumList;
		this.stampPosition = stampPosition;
		printerStart();

	}

	@Override
	public void transferSinglePrintBox(TransferBean transferBean, HashMap<String, List<String[]>> boxItemNumList,
			int stampPosition, boolean isNotifyPrint) {
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint;
		this.BoxMap = boxItemNumList;
		this.stampPosition = stampPosition;
		printerStart();

	}

	@Override
	public void GoodTagPrint(LocationBean locationBean, int stampPosition) {
		this.locationBean = locationBean;
		this.stampPosition = stampPosition;
		printerStart();
	}

	@Override
	public void SupplyGoodsPrint(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> supplyGoodsDetailDtos,
			int stampPosition, boolean isNotifyPrint) {
		this.supplyGoods = supplyGoods;
		this.supplyGoodsDetailDtos = supplyGoodsDetailDtos;
		this.isNotifyPrint = isNotifyPrint;
		this.stampPosition = stampPosition;
		printerStart();
	}

	@Override
	public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> supplyGoodsList, int stampPosition) {
		this.supplyGoodsList = supplyGoodsList;
		this.stampPosition = stampPosition;
		printerStart();
	}

	// Stores nothing and never calls printerStart, so no job is started.
	@Override
	public void ReturnPrint(List<BillReturnListBean> myList, int stampPosition) {
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
	}

	@Override
	public void PrintOutFactoryLabel(List<OutFactoryLableBean> mOutFactoryLableBeanList, int position) {
		this.mOutFactoryLableBeanList = mOutFactoryLableBeanList;
		this.stampPosition = position;
		printerStart();
	}

	// Every print entry point funnels here. isStamp works as a one-at-a-time gate: it is cleared
	// before checkStampIp runs, and later calls do nothing until it is true again. Without a
	// network connection, an open SmartPrint Wi-Fi link is closed instead.
	private void printerStart() {
		if (!NetUtil.isNetworkConnected(context)) {
			if (mSmartPrint != null) {
				if (mSmartPrint.DSWifiState()) {
					mSmartPrint.DSCloseWifi();
				}
			}

			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		} else {
			if (isStamp) {
				isStamp = false;
				checkStampIp();
			}
		}
	}

	// Picks the printer address by stampPosition. Positions 0, 1, 100001, 100002 and 100004 to
	// 100009 use the "printB" preference. Positions 6, 7 and 100003 use "printA" and link straight
	// away. Every other value uses "printA" through showStampDialog. Each failure branch sets
	// isStamp back to true so a later attempt can start, while the showStampDialog branches leave
	// it false.
	private void checkStampIp() {
		// This local shadows the xmlIP field, which is not updated here.
		String xmlIP = PreferenceUtils.getPrefString(context, "printB", "");
		String xmlIPWIFI = PreferenceUtils.getPrefString(context, "printA", "");

		if (stampPosition == 0 || stampPosition == 1 || stampPosition == 100001 || stampPosition == 100002
				|| stampPosition == 100004 || stampPosition == 100005 || stampPosition == 100006
				|| stampPosition == 100007 || stampPosition == 100008 || stampPosition == 100009) {
			if (!TextUtils.isEmpty(xmlIP)) {
				// The current connection is fetched on every attempt rather than using the
				// wifiInfo snapshot from initData, so a network change after construction is seen.
				// A null or empty SSID counts as no Wi-Fi.
				WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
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
					if (isPrinting) {
						ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
					} else {
						if (mSmartPrint == null) {
							// The cast requires context to be an Activity; any other Context
							// throws ClassCastException here. The instance is created once and
							// then reused.
							mSmartPrint = new SmartPrint((Activity) context, handler, 2);
						}

						// Host and port are joined as "host:port", so the stored "printA" host
						// gets ":9100" from post appended.
						mSmartPrint.DSLinkWifi(xmlIPWIFI + ":" + post);
						mSmartPrint.DSSetWifiConnectTimeout(5000);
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

}
