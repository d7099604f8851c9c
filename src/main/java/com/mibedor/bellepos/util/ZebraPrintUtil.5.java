package com.mibedor.bellepos.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ZebraPrintUtil extends PrinterCode implements PrinterInter {
	private int is_ticket_display_brand_logo;
	private int is_ticket_display_company_name;
	private int is_ticket_display_discount;
	private int is_ticket_display_shop_address;
	private int is_ticket_display_shop_name;
	private List<OcOrderDtlDto> ocOrderDtlList;
	private List<SalesDtlBean> orderDtlList;
	private List<OrderPayWayBean> orderPayWayList;
	private List<OcOrderPaywayDto> paywayList;
	private String print_ticket_remark;
	private String ticket_print_brand_name;
	private ZebraSmartPrint mSmartPrint = null;//斑马打印机对象

	Typeface fontface = null;
	//付款方式文本，逆序存放
	LinkedList<String> linkList = new LinkedList<String>();
	double tailPos = 0;//单据尾起始位置
	int fontSize = 20;//设置字体大小,斑马小票打印机使用
	double y = 0;//已换页数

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
		boolean flag = false;
		double yPos = 50;//初始站位
		boolean print_head = true;//是否换页打印单头

		if(salePrintDto!=null){

			//标签宽度
			mSmartPrint.setTagWidth(1100);
			//打印纸张长度
			mSmartPrint.SetPageLength(mm2inch(136.0));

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
					if (print_head) {
						//打印单头
						printHead(salePrintDto);
					}

					//打印单身数据
					mSmartPrint.DSZPLPrintTextLine(mm2inch(0.5), mm2inch(yPos),
							fontface, false, fontSize, orderDtlList.get(i).getItemCode());
					//颜色尺码存在打印颜色尺码，否则只打印尺码
					if(!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(26.0), mm2inch(yPos),
								fontface, false, fontSize, orderDtlList.get(i).getColorNo()+"-" + orderDtlList.get(i).getSizeNo());
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(26.0), mm2inch(yPos),
								fontface, false, fontSize, orderDtlList.get(i).getSizeNo());
					}
					if(is_ticket_display_discount==0){
						//吊牌折扣配置	0=开,1=关
						if(!isZero(orderDtlList.get(i).getTagPrice().toString())){//标价不为0，打印折扣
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
					mSmartPrint.DSZPLPrintTextLine(mm2inch(62.0), mm2inch(yPos),
							fontface, false, fontSize, orderDtlList.get(i).getSettlePrice().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(78.0), mm2inch(yPos),
							fontface, false, fontSize, orderDtlList.get(i).getQty().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(90.0), mm2inch(yPos),
							fontface, false, fontSize, orderDtlList.get(i).getAmount().toString());

					//叠加行高
					yPos += 4.02;
					// A row is drawn at yPos and then yPos grows by 4.02 mm. Starting from 50, row
					// 18 lands at 118.34 and pushes yPos to 122.36, so each page holds 18 rows.
					if(yPos< 121.0){//每页最大打印高度为121mm 可换页打印,yPos仍为50
						print_head = false;//不打印单头
					}else{
						// This is the same call used wherever a new page starts, and y counts
						// those breaks.
						y+=1;
						mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
						yPos = 50;
						print_head = true;//打印单头
					}
				}

				// Exact comparison works because yPos is only ever assigned the literal 50 or 50
				// plus steps. It equals 50 only right after a page break, which means the page
				// holding the tail needs a fresh head.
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
				// The return value is the result of this final send. It stays false when
				// salePrintDto is null or there are no detail rows, and in those cases no cut is
				// issued.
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
			// The company name shares the row with the change amount but sits at the left edge.
			mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight+0.35,
					fontface, false, fontSize,PreferenceUtils.getPrefString(context,"companyName",""));
		}

		// linkList is shared instance state, so it is cleared before each tail to drop entries
		// from the previous ticket.
		linkList.clear();
		// With no payment methods, the horizontal lines and the special remark are also skipped,
		// because they sit in the else branch.
		if(orderPayWayList == null || orderPayWayList.size() <= 0){
		}else{
			for (int i = 0; i < orderPayWayList.size(); i++) {		
				String str = orderPayWayList.get(i).getPayName() + ":" + orderPayWayList.get(i).getAmount();
				//逆序插入
				linkList.addFirst(str);					
			}
			try {
				// Payments are laid out right to left from the 105 mm edge, each taking 1.5 mm per
				// GB2312 byte plus a 5 mm gap, so a Chinese character counts double. For example
				// "现金:100.00" is 11 bytes and starts at 105 - 16.5 - 5 = 83.5 mm.
				double xPos = 105 - linkList.get(linkList.size() - 1).getBytes("GB2312").length * 1.5 - 5;
				double ymoneyPos = printHight;
				// Index 0 is handled after the loop because each pass already computes the x
				// position of entry k-1. Walking down from the last index prints payments in their
				// original order, so the first payment ends up rightmost.
				for (int k = linkList.size() - 1; k > 0; k--) {
					// When the running x goes negative, printing drops 0.2 below and restarts from
					// 95 mm rather than 105 mm.
					if(xPos<0){//当前位置不够打印，换行打印
						xPos = 95 - linkList.get(k).getBytes("GB2312").length * 1.5 - 5;
						ymoneyPos += 0.2;						
					}
					mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), 0.56+ymoneyPos, fontface, false, fontSize, linkList.get(k));
					xPos = xPos - linkList.get(k - 1).getBytes("GB2312").length * 1.5 - 5;
				}
				if(xPos<0){//当前位置不够打印，换行打印
					xPos = 95 - linkList.get(0).getBytes("GB2312").length * 1.5 - 5;
					ymoneyPos += 0.2;						
				}
				mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), 0.56+ymoneyPos, fontface, false, fontSize, linkList.get(0));

			} catch (Exception e) {
				e.printStackTrace();
			}
			//支付方式可以打印多行，不同行故需打印到同一列
			//打印第1条水平线
			mSmartPrint.Print_HLine(0,mm2inch(62), printHight, mm2inch(38), mm2inch(0.3));

			//打印第2条水平线
			//打印第3条水平线

			mSmartPrint.Print_HLine(0,mm2inch(62), printHight+0.5, mm2inch(38), mm2inch(0.3));
			mSmartPrint.Print_HLine(0,mm2inch(1), printHight+0.69, mm2inch(100), mm2inch(0.3));

			//表头存在特殊提示时打印
			//特殊提示文字

			if(!TextUtils.isEmpty(print_ticket_remark)&&!print_ticket_remark.equals("null")){

				// The remark is split on the Chinese full stop, and each sentence starts on its
				// own line.
				String[] specialPrompts = print_ticket_remark.split("。");//中文句号分割

				if(specialPrompts.length > 0){

					//打印文字
					double line_double1 = mm2inch(2);//初始偏移量
					//打印单头标题
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight+0.75,
							fontface, false, fontSize, "特别提示");

					for(String str1:specialPrompts){
						// A sentence longer than 40 characters is cut into 41-character pieces,
						// each 3 mm lower. For example, 90 characters give num = 2 and pieces
						// 0-41, 41-82 and 82-90.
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
		mSmartPrint.PrintText(2, 30, 20, 0, 1, 1, "");
		//--------------单头---------------
		mSmartPrint.DSSetDirection(0);//标签方向设置
		// Barcode defaults are changed only for order numbers of 20 or more characters.
		if(salePrintDto.getOrderNo().length()>=20){
			mSmartPrint.DSSetBarcodeDefaults(1, 3);//设置条形码默认参数
		}
		mSmartPrint.PrintCode128(0, 10, mm2inch(1.2), mm2inch(16), 0.3, 26, 28, true, false, salePrintDto.getOrderNo());//打印C128码

		// Unlike the other display flags, which show their item when 0, the brand name shows when
		// this flag is 1.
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
			mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(40),
					fontface, false, fontSize, "会员卡：  "+ salePrintDto.getVipNo());
		}else{
			mSmartPrint.DSZPLPrintTextLine(mm2inch(70), mm2inch(40),
					fontface, false, fontSize, "会员卡：  ");
		}
		//店名
		if(is_ticket_display_shop_name==0){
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
		String result = "";
		// settlePrice/tagPrice
		if(isZero(tagPrice.subtract(settlePrice).toString())){
			result = "100%";
		}else{
			// The quotient is rounded to 8 places, then the percentage text is truncated, not
			// rounded, to two decimals. Tag 300 and settle 200 give 0.66666667, then 66.666667,
			// then "66.66%". Tag 100 and settle 50 give 50.0, whose fraction "0" yields "50%".
			BigDecimal bd  = settlePrice.divide(tagPrice, 8, RoundingMode.HALF_UP);
			System.out.println("bd= "+bd);
			double down = new BigDecimal(100).multiply(bd).doubleValue();
			String format = down+"";

			String[] split = format.split("\\.");
			if(isZero(split[1])){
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
		boolean flag = false;
		if (numberStr.startsWith("0")) {// 以0开头
			//等于0的位数不一样，可能为000000或0.00
			if (numberStr.contains(".")) {// 0.000类型
				String[] split = numberStr.split("\\.");
				if (split[1] != null) {
					byte[] byteArray = split[1].getBytes();
					for (byte b : byteArray) {
						System.out.println("b "+b);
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
		boolean flag = false;
		double yPos = 50;//初始站位
		boolean print_head = true;//是否换页打印单头

		// The list is cleared up front as well as inside each tail.
		if (!linkList.isEmpty()) {
			linkList.clear();
		}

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

}
