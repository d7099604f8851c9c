package com.mibedor.bellepos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.location.LocationBean;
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
 * Each public print method only stores its arguments in fields and sets stampPosition, then calls
 * printerStart. The fields stay set between calls, so one instance prints one job at a time.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {
	private SalePrintDto salePrintDto;
	private List<SalesDtlBean> orderDtlList;
	private List<TransferBean> list;
	private List<CustomerCards> customerCardsList;//顾客信息
	private List<TransferBean> myList;
	private List<OrderPayWayBean> orderPayWayList;
	private HashMap<String, TmsLocation> TmsMap;
	private List<OcOrderPaywayDto> paywayList;
	private List<OcOrderDtlDto> ocOrderDtlList;
	private List<GoodTagBean> goodTagBeanList;
	private OcOrderMainDto mainDto;
	private HashMap<String, List<String[]>> BoxMap;
	private List<SupplyGoodsDto> supplyGoodsList;

	private LocationBean locationBean;
	private TransferBean transferBean;
	private SupplyGoodsDto supplyGoods;
	private List<SupplyGoodsDetailDto> supplyGoodsDetailDtos;
	private int stampPosition;// 打印类型
	private StringBuilder stringBuilder;
	private boolean isNotifyPrint = false;
	private Dao transferDetailDtlDao;

	//zebra
    private ZebraSmartPrint mSmartPrint = null;
	private boolean isStamp = true;
	private boolean isPrinting = false;
	private WifiInfo wifiInfo = null;
	private String xmlIP;
    
	private int num_sale_ticket_pda;// 销售小票份数
	private int is_ticket_display_discount;// 销售小票是否显示价格相关信息
	private int is_ticket_display_company_name;// 销售小票是否显示公司名称
	private int is_ticket_display_shop_address;// 销售小票是否显示店号/店址信息
	private String print_ticket_remark;// 销售小票打印备注信息
	private String organTypeNo;// 机构类型
	private String ticket_print_brand_name;// 销售小票打印品牌名称
	private int is_ticket_display_shop_name;// 销售小票是否显示店名
	private int is_ticket_display_brand_logo;// 销售小票是否显示品牌LOGO
	private String ticket_print_weixin_qrcode;// 销售小票打印微信二维码
	private String ticket_print_weibo_qrcode;// 销售小票打印微博二维码
	private int ticket_display_styleno_itemcode;// 销售小票是否显示Style NO/Item
												// code
	private int is_show_vip_info_baroque;
	private int is_ticket_display_vip_info;// 销售小票是否显示会员信息

	Typeface fontface = null;
	LinkedList<String> linkList = new LinkedList<>();
	double tailPos = 0.0;
	/**
	 * The horizontal offset is held in inches: 67 mm is about 2.64 in.
	 */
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

	/**
	 * context must be assigned before initData, which reads every preference and the DAO through
	 * it.
	 */
	public ZebraPrintUtil(Context context) {
		this.context = context;
		initData();
	}

	/**
	 * 读取打印相关配置
	 */
	private void initData() {
		transferDetailDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
		is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context, "is_ticket_display_shop_address", 0);
		is_ticket_display_discount = PreferenceUtils.getPrefInt(context, "is_ticket_display_discount", 0);
		is_ticket_display_company_name = PreferenceUtils.getPrefInt(context, "is_ticket_display_company_name", 0);
		// At least one ticket copy is the default. Every display flag defaults to 0, and every
		// text setting defaults to "".
		num_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "num_sale_ticket_pda", 1);
		// This Wi-Fi info is a snapshot taken at construction. checkStampIp queries the current
		// connection again.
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
		// organTypeNo is the only setting read through the application context.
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
		// This test path calls showStampDialog directly. It bypasses printerStart, so the isStamp
		// guard and the IP lookup from preferences do not apply.
		if (!(NetUtil.isNetworkConnected(context))) {
			// When there is no network, the printer's Wi-Fi is only closed if mSmartPrint already
			// exists and reports it open.
			if(mSmartPrint != null && mSmartPrint.DSWifiState()){
				mSmartPrint.DSCloseWifi();
			}
			ToastUtil.toasts(context,"无法连接上打印机，请检查网络连接");
		} else {
			this.stampPosition = stampPosition;
			xmlIP = ip ;
			if (mSmartPrint == null) {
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
		this.transferBean = transferBean;
		this.stampPosition = stampPosition;
		printerStart();
	}

	/**
	 * 通知打印单据
	 */
	@Override
	public void notifySinglePrint(TransferBean transferBean, int stampPosition, boolean isNotifyPrint) {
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
		mOutFactoryLableBeanList = transferBeans;
		this.stampPosition = stampPosition;
		printerStart();
	}

	/**
	 * 调拨
	 */
	public void transferPrintTms(List<TransferBean> transfers,
			HashMap<String, TmsLocation> tmsMap, int stampPosition) {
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
		// When there is no network, the method returns after the toast without touching isStamp,
		// so a later attempt is still accepted.
		if (!(NetUtil.isNetworkConnected(context))) {
			if (mSmartPrint != null) {
				mSmartPrint.ZebraWifiClose();
			}

			ToastUtil.toasts(context, "无法连接上打印机，请检查网络连接");
		} else {
			// 防止打印的时候可以点击打印
			if (isStamp) {
				isStamp = false;
				checkStampIp();
			}
		}

	}
	private void checkStampIp() {
		// This local variable hides the xmlIP field, so the field set by DocTestPrint is neither
		// read nor changed here.
		String xmlIP = PreferenceUtils.getPrefString(context, "printB", "");
		// ZEBRA
		String xmlIP2 = PreferenceUtils.getPrefString(context, "printA", "");

		// Positions 0, 1, 100001, 100002 and 100004 to 100008 use the address stored under
		// "printB". Positions 6, 7 and 100003 and every other value use "printA". A new print type
		// must be added to the right branch, or it goes to the other printer.
		if (stampPosition == 0 || stampPosition == 1 || stampPosition == 100001
				|| stampPosition == 100002 || stampPosition == 100004
				|| stampPosition == 100005 || stampPosition == 100006
				|| stampPosition == 100007 || stampPosition == 100008) {
			if (!TextUtils.isEmpty(xmlIP)) {
				// 判断地址是否有效
				// 判断当前网络情况
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String currentSSid = wifiInfo.getSSID();
				// An empty SSID is treated as "not on Wi-Fi". The connection info is fetched again
				// here rather than reusing the copy taken in initData.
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
					if (isPrinting) {
						ToastUtil.toasts(context,context.getString(R.string.PrintTaskSub));
					} else {
						if (mSmartPrint == null) {
							// The context must be an Activity, because ZebraSmartPrint is built
							// from a cast. Any other Context throws ClassCastException here.
							mSmartPrint = new ZebraSmartPrint((Activity)context,handler);
						}
						mSmartPrint.setTcpAddress(xmlIP2);
						// 防止打印的时候可以点击打印
						isStamp = true;
					} 
                } else {
					ToastUtil.toasts(context,
							context.getString(R.string.WIFIIPNotNull));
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
		// SupplyGoodsPrint and transferSinglePrintTms. Other entry points keep whatever value the
		// last of these left, so it decides whether the confirmation is skipped.
		if (isNotifyPrint) {
			// 防止打印的时候可以点击打印
			isStamp = true;
			if (isPrinting) {
				ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
			} else {
				if (mSmartPrint == null) {
					mSmartPrint = new ZebraSmartPrint((Activity)context, handler);
				}
				mSmartPrint.setTcpAddress(linkIP);
			}
		} else {

			stringBuilder = new StringBuilder();
			// These positions read myList, which only batchBarcodePrint, transferPrintBox and
			// transferPrintTms assign. Calling with one of them after a single-bill method throws
			// or lists an earlier batch. Two bills "A" and "B" give "1、A\r\n2、B\r\n".
			if (stampPosition == 1 || stampPosition == 3 || stampPosition == 9
					|| stampPosition == 100001) {
				for (int i = 0; i < myList.size(); i++) {
					stringBuilder.append((i + 1) + "、" + myList.get(i).getBillNo() + "\r\n");
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			// Positions 0, 2 and 8 read transferBean, so a single-bill method must have set it
			// first.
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
			// Without a back-key dismissal, the user must press a button, and both buttons set
			// isStamp back to true. A dismissal that skipped them would leave isStamp false and
			// block every later print.
			builder.setCancelable(false);
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both buttons clear the bill list, so the next dialog starts from an
							// empty builder.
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
							// While isPrinting is true, a confirmed request is refused with a
							// toast instead of being handed to the printer.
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
     * Converts millimetres to inches at 25.4 mm per inch. For example, 67 mm gives about 2.64 in.
     */
    double mm2inch (double in) {
        return (in/(double)25.4);
    }
}
