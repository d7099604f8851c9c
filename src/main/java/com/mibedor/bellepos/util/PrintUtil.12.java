package com.mibedor.bellepos.util;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Prints a sales ticket on the E-series printer through SmartPrint. The header and item rows are
 * placed in millimetres converted with mm2inch, while the tail is placed in inch offsets from
 * tailPos.
 */
public class PrintUtil extends PrinterCode implements PrinterInter {

	/** 品牌名称 */
	private String ticket_print_brand_name;
	/** 微信二维码地址 */
	private String ticket_print_weixin_qrcode;
	/** 微博二维码地址 */
	private String ticket_print_weibo_qrcode;
	
	/** 是否显示VIP信息()*/
	private int is_show_vip_info_baroque;
	/** vip信息 */
	private List<CustomerCards> customerCardsList;
	/** 是否显示品牌商LOGO */
	private int is_ticket_display_brand_logo;
	/** 小票显示款号(0)或条码 */
	private int ticket_display_styleno_itemcode;
	/**是否小票显示商店地址*/
	private int is_ticket_display_shop_address;
	/**是否小票显示VIP会员信息*/
	private int is_ticket_display_vip_info;
	
	/**
	 * Must be non-null before EPrintSaleList prints rows, because only the final Wi-Fi close
	 * checks it for null.
	 */
	private SmartPrint mSmartPrint = null;
	Typeface fontface = null;
	private String print_ticket_remark;
	/**
	 * Instance field shared between calls, so EprintTail clears it before refilling.
	 */
	LinkedList<String> linkList = new LinkedList<String>();
	//用来记录尾部打印项目的位置
	double tailPos = 0;
	//文字大小
	int fontSize = 20;
	//订单信息
	private List<SalesDtlBean> orderDtlList;
	private List<OcOrderPaywayDto> paywayList;
	private List<OrderPayWayBean> orderPayWayList;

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
		boolean status = false;
		if (salePrintDto!=null) {
			
			//=====动态设置小票内容，计算长度=====
			int printPageLength = 40;
			// With no detail rows, nothing is printed and the method returns false, but the Wi-Fi
			// close below still runs when isEnd is 1.
			if (orderDtlList!=null&&orderDtlList.size() > 0) {
				int size = orderDtlList.size();
				// Page length in mm is 40 base, 12 per item and 56 for header and tail. For
				// example, 3 items give 40 + 36 + 56 = 132 mm before the remark, VIP and QR
				// additions.
				printPageLength += size * 12;
				//表头及表尾
				printPageLength += 56;
				if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
					String[] remarkStr = print_ticket_remark.split("。");
					if (remarkStr.length > 0) {
						for (String remark : remarkStr) {
							if (remark.length()>29) {
				 				// Reserves 3 mm for each 30-character line, matching the wrapping
				 				// loop in EprintTail. For example, a 65-character remark gets 65 /
				 				// 30 + 1 = 3 lines, which is 9 mm.
				 				for (int i = 0; i <= remark.length() / 30; i++) {
					 				printPageLength += 3;
								}				 
							}else{
								printPageLength += 3;
							}
						}
					}
				}
				// Reserves 5 mm per card row of the member points table.
				if (is_show_vip_info_baroque == 1&&!ListUtils.isEmpty(customerCardsList)) {
					printPageLength += customerCardsList.size()*5;
				}
				if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
					printPageLength += 20;
				}
				// SetPageLength takes inches, and the length must be set before anything is drawn.
				mSmartPrint.SetPageLength(mm2inch(printPageLength));
				
				// First row starts just below the header's bottom rule at 47 mm.
				double startPrintY = 48;
				for (int j = 0; j <size; j++) {
					// The header is drawn once, on the first row only, so it never appears for an
					// empty list.
					if (printH) {
						EprintHead(salePrintDto);
						printH = false;
					}
					//打印商品款号
					if(ticket_display_styleno_itemcode ==0 && !FileUtil.isEmpty(orderDtlList.get(j).getStyleNo())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(startPrintY), fontface, false, fontSize,orderDtlList.get(j).getStyleNo());
					}else{
                        //打印商品条码
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(startPrintY), fontface, false, fontSize,orderDtlList.get(j).getItemCode());
                    }


					//打印颜色与尺码
					if (!TextUtils.isEmpty(orderDtlList.get(j).getColorNo())) {
						// Colour and size go on a second line 4 mm below the code line.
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
				// tailPos must hold the Y after the last row before the tail is drawn, since every
				// tail position is offset from it.
				EprintTail(salePrintDto,orderPayWayList, customerCardsList);

				//标签打印完之后切刀
				mSmartPrint.DSZPLSetCutter(1, true);
				// This return value is the only source of the method's success flag. It closes the
				// job that EprintHead opens with PrintText mode 2.
				status = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");	
			}
			//单次打印
			if (isEnd==1) {
				// The connection is kept open unless isEnd is 1, so several tickets can be printed
				// in a row.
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
 		
		// From here on, positions are in inches. Offsets such as +0.05 or +0.75 are inches, not
		// mm.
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
		// Rule at 0.7 in sits just above the payment detail line at 0.75 in.
		mSmartPrint.Print_HLine(0, mm2inch(12.0), printHight + 0.7, mm2inch(82), mm2inch(0.3));
		
		//遍历拆分后的支付方式　及　支付金额
		double markLength = 0;
		
		linkList.clear();
		//打印收款分项信息
		if (paywayList!=null&&paywayList.size()>0) {
			 
			for (int i = 0; i < paywayList.size(); i++) {
				 String payWayStr = paywayList.get(i).getPayName()+":"+paywayList.get(i).getAmount();
				 linkList.add(payWayStr);
			}
			
			// Payments are laid side by side from 27 mm, each advancing 1.5 mm per GB2312 byte. A
			// Chinese character is 2 bytes, so "现金:100" is 8 bytes and advances 12 mm.
			markLength = 27;
			try {
				for (int i = 0; i <linkList.size(); i++) {
					//打印收款分项信息
					mSmartPrint.DSZPLPrintTextLine(mm2inch(markLength),printHight + 0.75, fontface, false, fontSize,linkList.get(i));
					markLength += linkList.get(i).getBytes("GB2312").length * 1.5;
				}
			} catch (Exception e) {
				// An encoding failure drops the remaining payment entries, while those already
				// drawn stay.
				e.printStackTrace();
			}
		}
		 
		//打印时间与输单时间
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.15, fontface, false, fontSize,"打印："+DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
	 	mSmartPrint.DSZPLPrintTextLine(mm2inch(54), printHight + 1.15, fontface, false, fontSize,"输单："+salePrintDto.getCreateTime());
	 	// 显示商店信息
		if (this.is_ticket_display_shop_address == 0) {
			// The shop address is shown when the flag is 0, unlike the VIP flags, which use 1. The
			// address prints even if it is empty.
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
			// The VIP line at 0.9 in sits between the payment line at 0.75 in and the time line at
			// 1.15 in.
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
		
		// Moves every later section 0.5 in down, below the time and shop lines.
		printHight += 0.5;
		//打印卡中积分信息
		if (is_show_vip_info_baroque == 1&&!ListUtils.isEmpty(customerCardsList)) {
			printHight += 0.4;
			
			mSmartPrint.DSZPLPrintTextLine(mm2inch(45.0), printHight + 0.75, fontface, false, fontSize,"会员积分信息");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(16),printHight + 0.95, fontface, false, fontSize,"品牌名称");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(45),printHight + 0.95, fontface, false, fontSize,"累计积分");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(76),printHight + 0.95, fontface, false, fontSize,"有效积分");
			longMarkLength = 1.1;
			for (CustomerCards customerCards : customerCardsList) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(16),printHight + longMarkLength, fontface, false, fontSize,customerCards.getBrandName());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(45),printHight + longMarkLength, fontface, false, fontSize,customerCards.getRemainIntegral()+"");
				mSmartPrint.DSZPLPrintTextLine(mm2inch(76),printHight + longMarkLength, fontface, false, fontSize,customerCards.getAccumulatedIntegral()+"");
				//记录长度
				longMarkLength += 0.14;
			}
			// Adds 0.1 plus 0.14 per card. For example, 2 cards give 1.38 − 1 = 0.38 in, on top of
			// the 0.4 added above.
			printHight += (longMarkLength-1);
		}
		
		longMarkLength = 0;
		//打印特别提示
		//记录特别提示行距
		double paddHb = 0;
		// 1 mm gap used to place the QR codes when there is no remark.
		longMarkLength += mm2inch(1);
		if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
			String[] markStr = print_ticket_remark.split("。");
			if (markStr.length > 0) {
				paddHb = mm2inch(2);
				//打印特别提示
				mSmartPrint.DSZPLPrintTextLine(mm2inch(47), printHight + longMarkLength+1, fontface, false, fontSize,"特别提示");
				for (String markStrContent : markStr) {
					int markStrLength = markStrContent.length();
					// Splits at 30 characters per line, stepping 3 mm per printed line.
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
				// The QR codes are placed below the remark block using this height.
				longMarkLength = paddHb;
			}
		}

		//打印微信的二维码
		if (!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")) {
			// Both QR codes share one height and sit side by side at 22 mm and 59 mm.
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
		
		// Opens the print job that EPrintSaleList closes with mode 3 after the tail.
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");	 
		//默认为平放打印
		mSmartPrint.DSSetDirection(0);
		
		// Order numbers of 20 or more characters get different barcode defaults so that the
		// Code128 fits the width.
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
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(12), mm2inch(18), mm2inch(80), 1, 1, salePrintDto.getShopName());
		}
		//打印条形码
		mSmartPrint.PrintCode128(0, 30, mm2inch(28), mm2inch(22), 0.3, 26, 28, true, false, salePrintDto.getOrderNo());
		//打印单号，交易日，营业员等信息
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(35), fontface, false, fontSize,"单号： "+salePrintDto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(39), fontface, false, fontSize,"交易日： "+salePrintDto.getOutDate());
		if (!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr()) && !salePrintDto.getBusinessTypeStr().equals("null")) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(35), fontface, false, fontSize,"    类型： "+salePrintDto.getBusinessTypeStr());			
		}else{
			mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(35), fontface, false, fontSize,"    类型： ");
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(39), fontface, false, fontSize,"营业员： "+salePrintDto.getAssistantName());
		
		//打印标题
		mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(43), mm2inch(82), mm2inch(0.3));
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(43.5), fontface, false, fontSize,"产品");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(43.5), fontface, false, fontSize,"牌价");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(43.5), fontface, false, fontSize,"折扣");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(43.5), fontface, false, fontSize,"数量");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(84), mm2inch(43.5), fontface, false, fontSize,"金额");
		mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(47), mm2inch(82), mm2inch(0.3));
	}

}
