package com.mibedor.bellepos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PTKPrintUtil extends PrinterCode implements PrinterInter{

	private SmartPrint mSmartPrint = null;
	Typeface fontface = null;
	LinkedList<String> linkList = new LinkedList<String>();
	private List<SalesDtlBean> orderDtlList;
	
	private int ticket_display_styleno_itemcode;
	private int is_ticket_display_shop_address;
	private int is_ticket_display_brand_logo;
	private int is_show_vip_info_baroque;
	private int is_ticket_display_vip_info;
	private String ticket_print_brand_name;
	private List<OrderPayWayBean> orderPayWayList ;
	private List<CustomerCards> customerCardsList;
	double tailPos=0;
	private String ticket_print_weixin_qrcode;       //微信
	private String ticket_print_weibo_qrcode;        //微博
	private String print_ticket_remark;              //特别提示信息

	int fontSize = 20;
			
	
	public void NewprintHead(SalePrintDto salePrintDto){
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);
		// Order numbers of 20 or more characters get different barcode defaults so the Code 128
		// barcode below still fits beside the right-hand text column.
		if(salePrintDto.getOrderNo().length()>=20){
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}
		// If the logo file is missing or cannot be decoded and resized, the brand is printed as
		// text instead. This fallback reads the first entry of the field orderDtlList, so that
		// field must be non-empty.
		if(FileUtil.getBrandLogoFile(context)!=null){
			Bitmap logoBitmap = BitmapFactory.decodeFile(FileUtil.getBrandLogoFile(context));
			Bitmap bitmap =  PrintUtil.resizeImage(logoBitmap, 415, 100);
			if(bitmap!=null){
				mSmartPrint.DSZPLDrawGraphics(mm2inch(1.5),mm2inch(6),bitmap);
			} else {
				PrintBrandLogo(orderDtlList.get(0).getBrandNo());
			}
		} else {
			PrintBrandLogo(orderDtlList.get(0).getBrandNo());
		}
		mSmartPrint.PrintCode128(0, 30, mm2inch(1.5),mm2inch(21), 0.3, 26,28, true, false, salePrintDto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6), fontface, false, fontSize, "系统日： " + salePrintDto.getCreateTime());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10), fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14), fontface, false, fontSize, "交易日： " + salePrintDto.getOutDate());

		if(FileUtil.isEmpty(salePrintDto.getMarketTicketNo())){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： ");
		} else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： "+salePrintDto.getMarketTicketNo());
		}
		// The literal string "null" is treated like an empty value, so only the label is printed.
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
		// Phone and address are printed only when this setting is 0.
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
		// These two rules frame the column-title row at 48 mm. Item rows start at 53 mm, which
		// matches the start value of len and ymoneyPos.
		mSmartPrint.Print_HLine(0, mm2inch(1),mm2inch(47),mm2inch(100), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(1),mm2inch(51.5),mm2inch(100), mm2inch(0.3));
	}

	public void PrintBrandLogo(String brandNo){
		// When brandNo is null, brandNo+"" prints the text "null".
		if(is_ticket_display_brand_logo == 1 && !FileUtil.isEmpty(ticket_print_brand_name)){
			mSmartPrint.DSZPLPrintTextLines(mm2inch(1.5), mm2inch(6), fontface, false, 50, ticket_print_brand_name,415,100);
		} else {
			mSmartPrint.DSZPLPrintTextLines(mm2inch(1.5), mm2inch(6), fontface, false, 50,brandNo+"",415,100);
		}
	}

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
					// The cast truncates on every pass, so each row adds exactly 8 mm. For
					// example, 3 rows give 53+24=77.
					len=(int)(len+8.02);
				}
				// mY reserves room for the tail: 30 mm base, 25 mm for the card table, and 30 mm
				// each for the QR code and the remark. These checks match the conditions in
				// NewprintTail.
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

				// Short receipts get an exact page length. From 250 mm up, the first page is fixed
				// at 302 mm and later pages are sized at each break.
				if(len<250){
					mSmartPrint.SetPageLength(mm2inch(len+mY));
				}else{
					mSmartPrint.SetPageLength(mm2inch(302));
				}
				boolean isShow = true;
				for(int i=0;i<num;i++){
					// isShow becomes false after the first row and never returns to true, so the
					// header is printed once only. Continuation pages start at 0 with no header.
					if(isShow){
						NewprintHead(salePrintDto);
					}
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
					// The discount is computed only for a non-zero tag price. A zero tag price
					// prints "--" in both columns.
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
					// A page break happens once a row ends at or past 300 mm, which is after the
					// 31st row, because 53+31*8.02=301.62. The 3/2 PrintText pair mirrors the
					// close at the end of the job and the open in NewprintHead.
					if(ymoneyPos<300){
						isShow = false;
					}else{
						page++;
						mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
						// Non-final pages are 302 mm. The last page gets the remainder plus the
						// tail. For example, 40 rows give len=373, so page 2 is 73+mY.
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

				// If the tail would not fit below 250 mm, it goes on its own 130 mm page under a
				// fresh header, starting at 53 mm.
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
				flag = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
			}
			// The connection is closed whenever isEnd is 1, even when there are no detail rows. In
			// that case flag stays false.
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
	
	private void NewprintTail(List<OrderPayWayBean> orderPayWayList,SalePrintDto salePrintDto,List<CustomerCards> customerCardsList){
		// tailPos is in mm and is converted once here. The offsets added below, such as 0.05 and
		// 0.2, skip mm2inch, so they are in the converted unit.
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
		// linkList is a field reused across receipts, so entries from the last call must be
		// removed.
		linkList.clear();
		// Everything after the totals, including the rules, member info, remark and QR codes, is
		// printed only when there is at least one payment.
		if(orderPayWayList!= null && orderPayWayList.size()>0){
			for(int i=0;i<orderPayWayList.size();i++){
				payWayStr=orderPayWayList.get(i).getPayName()+ ":"
						+ orderPayWayList.get(i).getAmount();
				linkList.add(payWayStr);
			}
			double pos=15;
			try {
				for (int i = 0; i<linkList.size(); i++) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos+0.75, fontface, false, fontSize, linkList.get(i));
					// Each entry moves the next one right by 1.5 mm per GB2312 byte. For example,
					// "现金:100.00" is 11 bytes, so the next entry moves 16.5 mm. If the encoding
					// throws, the remaining entries are skipped.
					pos = pos + (linkList.get(i).getBytes("GB2312").length * 1.5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSmartPrint.Print_HLine(0, mm2inch(1),ymoneyPos, mm2inch(100), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(1),ymoneyPos+0.69, mm2inch(100), mm2inch(0.3));

			if(is_ticket_display_vip_info == 1 && !FileUtil.isEmpty(salePrintDto.getVipNo())) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(2),ymoneyPos+0.95, fontface, false, fontSize, "会员卡号：" + salePrintDto.getVipNo()+"  本次积分："+(salePrintDto.getBaseScore().intValue()+salePrintDto.getProScore().intValue())+"  卡级别："+ salePrintDto.getWildcardName());
				// The member line pushes everything after it down by 0.5.
				ymoneyPos = ymoneyPos + 0.5;
			}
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
					// Card rows start 1.1 below the base and are 0.14 apart. The 0.6 advance after
					// the loop is fixed, whatever the number of cards.
					spacing=spacing+0.14;
				}
				ymoneyPos = ymoneyPos + 0.6;
			}

			ymoneyPos = ymoneyPos+0.1;
			//特别提示信息
			double descPos = mm2inch(2);
			if(!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
				// The remark is split at each Chinese full stop. Each sentence starts on a new
				// line and is wrapped every 41 characters. For example, 90 characters print as 41,
				// 41 and 8.
				String[] remarks = print_ticket_remark.split("。");
				if (remarks.length > 0) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(45), ymoneyPos + 0.85, fontface, false, fontSize, "特别提示");
					for (String desc : remarks) {
						if(desc.length() > 40) {
							for(int i = 0;i <= (desc.length() / 41); i++ ) {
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

			// The two QR codes sit side by side at 19 mm and 67 mm, 1 unit below the last remark
			// line.
			if(!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")){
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

}
