package com.mibedor.bellepos.util;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PrintUtil extends PrinterCode implements PrinterInter {
	private SmartPrint mSmartPrint = null;
	private SalePrintDto salePrintDto;
	private List<OcOrderDtlDto> ocOrderDtlList;
	private List<OcOrderPaywayDto> paywayList;
	private int ticket_display_styleno_itemcode; // 小票上打印款号、货号的规则
	private int is_ticket_display_shop_address; // 是否打印店铺地址
	private String print_ticket_remark; // 小票特别提示

	private String ticket_print_weixin_qrcode;// 微信关注二维码
	private String ticket_print_weibo_qrcode;// 微博关注二维码

	Typeface fontface = null;
	LinkedList<String> linkList = new LinkedList<String>();//存放收款明细字符串链表
	double tailPos =0 ;//记录小票尾部打印位置
	int fontSize = 20;//设置字型大小	

	public void NewprintHead(OcOrderMainDto mainDto) {
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);
		// Only order numbers of 20 or more characters change the barcode defaults; shorter ones
		// leave them as they are.
		if (mainDto.getOrderNo().length() >= 20) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
		}
		if(FileUtil.getBrandLogoFile(context) != null){			
			Bitmap bitmaplogo = BitmapFactory.decodeFile(FileUtil.getBrandLogoFile(context));
			//压缩图片 
			bitmaplogo = resizeImage(bitmaplogo, 415, 100);
			// A failed decode or resize yields null, which falls back to the default brand logo.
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
		// A shop name stored as the text "null" counts as missing.
		if (!TextUtils.isEmpty(mainDto.getShopName())
				&& !mainDto.getShopName().equals("null")) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33.0), fontface, false, fontSize,
					mainDto.getShopName());
		}
		String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");

		
		// A value of 0 means show the address and phone; the address sits at 37 mm and the phone
		// below it at 41 mm.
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

		// These two rules frame the column header row printed at 48 mm.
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
		boolean result = false;
		boolean printH = true;

		// 需要打印的商品条数
		if (ocOrderDtlList != null) {
			if (ocOrderDtlList != null && ocOrderDtlList.size() > 0) {
				int num = ocOrderDtlList.size();


				int length = 53;//刚开始打印空间预留
				int z = 1;//用以标记打印页数	
				for(int i =0; i < num; i++){
					// Compound assignment narrows to int, so each item adds 8, not 8.02; 10 items
					// give 53 + 10 × 8 = 133 mm.
					length += 8.02;
				}	

				// Tail reserve in mm: 30 base, plus 30 for the WeChat QR code and 30 for the
				// remark; with both set, mm = 90.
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
					
					// printH is never set back to true, so the header prints only before the first
					// item and later pages start items at yPos 0.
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
					
					yPos += 8.02;//下一行打印位置
					if(yPos < 542 ){
						printH = false;
					}else{
						z++;
						// Each page change ends with mode 3 and reopens with mode 2, and the new
						// length is set between them.
						mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
						// Example: length 533 on page z = 2 gives 1000 > 533, so the last page is
						// 533 % 500 + mm = 33 + mm long.
						if( z*500 <= length){//判断当前打印空间余量是否还够打印一页不小于500的空间 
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
					NewprintHead(salePrintDto);
					this.tailPos = 53.0 ;
					NewprintTail(paywayList,mainDto);
				}
				
				mSmartPrint.DSZPLSetCutter(1 , true);
				result = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
			}
			// The WiFi link is closed only at the end of the sale and only when a list was passed;
			// result stays false for a null or empty list.
			if(isEnd == 1){
				if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
					mSmartPrint.DSCloseWifi();
				}
			}
		}


		return result;
	}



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
		// linkList is a field, so it is cleared here to keep an earlier receipt's payments from
		// carrying over.
		linkList.clear();		
		if(paywayList != null && paywayList.size() > 0){
			String payWayStr = "";
			for(int i=0; i < paywayList.size(); i++){			
				payWayStr = paywayList.get(i).getPayName()+":"+paywayList.get(i).getAmount();
				linkList.add(payWayStr);
			}
			// Payments start at 15 mm, after the "收款明细：" label, and run on one line.
			double pos = 15.0;
			try{
				for(int i = 0; i < linkList.size(); i++){
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos) , printHight+0.75, fontface, false, fontSize, linkList.get(i));
					// Each GB2312 byte advances 1.5 mm; "现金:100" is 2 × 2 + 4 = 8 bytes, so the
					// next entry moves 12 mm right. If encoding fails, the remaining entries are
					// skipped.
					pos += linkList.get(i).getBytes("GB2312").length*1.5;
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			mSmartPrint.Print_HLine(0, mm2inch(1.0), printHight+0.0, mm2inch(100.0),mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(1.0), printHight+0.69, mm2inch(100.0),mm2inch(0.3));

			//收款明细下打印2维码提示信息 
			printHight = printHight+0.1;//标注打印高
			// leftPos accumulates vertical offset: 3 mm per printed line of remark.
			double leftPos = mm2inch(2);
			if(!TextUtils.isEmpty(print_ticket_remark)&&!print_ticket_remark.equals("null")){
				// Each sentence ending in "。" goes on its own line.
				String[] remark =print_ticket_remark.split("。");
				if(remark.length>0){
					mSmartPrint.DSZPLPrintTextLine(mm2inch(45) , printHight+0.85, fontface, false, fontSize, "特别提示");
				}

				for(String re:remark) {
					// 超过40个字符时按每行41个字符分行打印
					if(re.length()>40){
						// A 90-character sentence prints as 0–41, 41–82 and 82–90; only the
						// non-final chunks add 3 mm here, and the last one gets its 3 mm below.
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

			if(!TextUtils.isEmpty(ticket_print_weixin_qrcode)&&!ticket_print_weixin_qrcode.equals("null")){
				//微信二维码
				bitmap = PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode,20);	

				if(bitmap!=null){
					// The WeChat code sits at 19 mm and the Weibo code at 67 mm, side by side,
					// below the last remark line.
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



}
