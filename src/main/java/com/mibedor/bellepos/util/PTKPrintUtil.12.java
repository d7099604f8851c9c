package com.mibedor.bellepos.util;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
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
 * Lays out a sales receipt on a SmartPrint page in three parts: header, one two-row block per sale
 * line, and the tail. Horizontal positions are given in millimetres and passed through mm2inch.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {

	/**
	 * Returns false when saledto is null, and also when salelist is null or empty, since nothing
	 * is printed then. When isEnd is 1 the printer's Wi-Fi is still closed in the empty case.
	 */
	public boolean EPrintSaleList(SalePrintDto saledto, List<SalesDtlBean> salelist, List<OrderPayWayBean> payway,
			List<CustomerCards> customerCards, int isEnd) {


		if (saledto == null) {
			return false;
		}
		boolean result = false;
		int pageLong = 40;
		boolean isPrintHead = true;

		if (salelist != null && salelist.size() > 0) {
			int lineCount = salelist.size();
			// Reserves 12mm of page length per sale line on top of the 40mm base.
			pageLong += lineCount * 12;

			// 3mm of page length per printed remark line of up to 30 characters
			int tailLine = 56;
			if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
				String[] split = print_ticket_remark.split("。");
				if (split.length > 0) {	
					for (String temp : split) {
						// A segment longer than 29 characters takes length/30 + 1 slices. A
						// 45-character segment takes 2 slices, so 6mm. This count mirrors the
						// slicing loop in EprintTail, so change both together.
						if (temp.length() > 29) {
							for (int j = 0; j <= (temp.length() / 30); j++)
								tailLine += 3;
						} else {
							tailLine += 3;
						}
					}
				}
			}

			if (is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCards)) {
				tailLine += customerCards.size() * 5;
			}

			if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
				tailLine += 20;
			}

			// The page length must be set before anything is drawn. Example: 2 lines with no
			// remark, no cards and no QR codes gives 40 + 24 + 56 = 120mm.
			mSmartPrint.SetPageLength(mm2inch(pageLong + tailLine));

			// The first sale row sits at 48mm, just under the header rule drawn at 47mm.
			double linePrintBegin = 48;
			for (int i = 0; i < lineCount; i++) {
				if (isPrintHead) {
					EprintHead(saledto);
					isPrintHead = false;
				}

				// The style number is shown only when the setting is 0 and a style number exists.
				// Otherwise the item code is shown.
				if (ticket_display_styleno_itemcode == 0
						&& !FileUtil.isEmpty(salelist.get(i).getStyleNo())) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(linePrintBegin), fontface, false, fontSize,
							salelist.get(i).getStyleNo());
				} else {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(linePrintBegin), fontface, false, fontSize,
							salelist.get(i).getItemCode());
				}
				
				if(!TextUtils.isEmpty(salelist.get(i).getColorNo())){
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(linePrintBegin + 4), fontface, false, fontSize,
							salelist.get(i).getColorNo()+"-"+salelist.get(i).getSizeNo());
				}else{
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(linePrintBegin + 4), fontface, false, fontSize,
							salelist.get(i).getSizeNo());
				}
				

				mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(linePrintBegin + 4), fontface, false, fontSize,
						salelist.get(i).getItemName());
				// With a zero tag price, no discount is computed. Both the price column and the
				// discount column show "--".
				if(!isZero(salelist.get(i).getTagPrice().toString())){
					mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(linePrintBegin), fontface, false, fontSize,
							salelist.get(i).getTagPrice().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(linePrintBegin), fontface, false, fontSize,
							price2discount(salelist.get(i).getTagPrice(), salelist.get(i).getSettlePrice()));
				}else{
					mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(linePrintBegin), fontface, false, fontSize,
							"--");
					mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(linePrintBegin), fontface, false, fontSize,
							"--");
				}

				mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(linePrintBegin), fontface, false, fontSize,
						salelist.get(i).getQty().toString());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(83), mm2inch(linePrintBegin), fontface, false, fontSize,
						salelist.get(i).getAmount().toString());
				// Each sale line uses two rows 4mm apart, so the next line starts 8.02mm lower.
				linePrintBegin += 8.02;
			}
			// EprintTail reads tailPos to find where the totals start, so it must be set before
			// that call.
			tailPos = linePrintBegin;
			EprintTail(saledto, payway, customerCards);
			 
			 mSmartPrint.DSZPLSetCutter(1, true);
			 
			result = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
		}

		if (isEnd == 1) {
			// mSmartPrint is null-checked only here. Every drawing call above assumes it is set.
			if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}

	double tailPos = 0;
	private List<SalesDtlBean> orderDtlList = null;
	private List<OrderPayWayBean> orderPayWayList = null;
	private List<CustomerCards> customerCardsList=null;
	private List<OcOrderPaywayDto> paywayList = null;
	private int ticket_display_styleno_itemcode;
	private int is_ticket_display_brand_logo;
	private int is_ticket_display_shop_address;
	private int is_ticket_display_vip_info;
	private int is_show_vip_info_baroque;
	private String print_ticket_remark;
	private String ticket_print_weixin_qrcode;
	private String ticket_print_weibo_qrcode;
	private String ticket_print_brand_name;
	private SmartPrint mSmartPrint = null;
	Typeface fontface = null;
	LinkedList<String> linkList = new LinkedList<>();
	int fontSize = 20;

	private void EprintHead(SalePrintDto saledto) {
		String name = "";

		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);

		// Barcode defaults must change before PrintCode128 runs. Only order numbers of 20 or more
		// characters trigger this.
		if (saledto.getOrderNo().length() >= 20) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
		}
		if(is_ticket_display_brand_logo==1 && !FileUtil.isEmpty(ticket_print_brand_name)){
			mSmartPrint.DSZPLPrintTextLines(mm2inch(27), mm2inch(6), fontface, false, 50, ticket_print_brand_name,420, 80);
		}
		if (!TextUtils.isEmpty(saledto.getShopName()) && !saledto.getShopName().equals("null")) {
			name = "" + saledto.getShopName();
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(12), mm2inch(18), mm2inch(80), 1, 1, name);
		}

		mSmartPrint.PrintCode128(0, 30, mm2inch(32), mm2inch(22), 0.3, 26, 28, true, false, saledto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(35), fontface, false, fontSize, "单号： " + saledto.getOrderNo());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(39), fontface, false, fontSize,
				"交易日： " + saledto.getOutDate() );
		if(!TextUtils.isEmpty(saledto.getBusinessTypeStr())&&!saledto.getBusinessTypeStr().equals("null"))
			mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(35), fontface, false, fontSize, "    类型： "
				+ saledto.getBusinessTypeStr());
		else
			mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(35), fontface, false, fontSize, "    类型： ");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(39), fontface, false, fontSize,
				"营业员： " + saledto.getAssistantName());
		mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(43), mm2inch(82), mm2inch(0.3));

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), mm2inch(43.5), fontface, false, fontSize, "产品");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(43.5), fontface, false, fontSize, "牌价");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(43.5), fontface, false, fontSize, "折扣");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(43.5), fontface, false, fontSize, "数量");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(84), mm2inch(43.5), fontface, false, fontSize, "金额");
		mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(47), mm2inch(82), mm2inch(0.3));
	}

	private void EprintTail(SalePrintDto saledto, List<OrderPayWayBean> payway, List<CustomerCards> customerCards) {
		double printHight = mm2inch(tailPos);
		String shopAddress = null;
		String shopTel = null;

		// From here on, vertical offsets are added to printHight in mm2inch's output unit, not in
		// millimetres.
		mSmartPrint.Print_HLine(0, mm2inch(12), printHight, mm2inch(82), mm2inch(0.3));

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.05, fontface, false, fontSize, "合计");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(73), printHight + 0.05, fontface, false, fontSize,
				saledto.getQty().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.05, fontface, false, fontSize,
				saledto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.2, fontface, false, fontSize, "应收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.2, fontface, false, fontSize,
				saledto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.35, fontface, false, fontSize, "实收");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.35, fontface, false, fontSize,
				saledto.getAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.5, fontface, false, fontSize, "找零");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.5, fontface, false, fontSize,
				saledto.getRemainAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.75, fontface, false, fontSize, "收款明细：");
		mSmartPrint.Print_HLine(0, mm2inch(12), printHight + 0.7, mm2inch(82), mm2inch(0.3));

		// linkList is a shared field. Clearing it keeps the previous receipt's payments out of
		// this one.
		linkList.clear();
		
		if (payway != null && payway.size() > 0) {
			for (int i = 0; i < payway.size(); i++) {
				String payWayStr = payway.get(i).getPayName() + ":" + payway.get(i).getAmount();
				linkList.add(payWayStr);
			}
			double pos = 27;
			try {
				for (int i = 0; i < linkList.size(); i++) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), printHight + 0.75, fontface, false, fontSize,
							linkList.get(i));
					// The next payment entry shifts right by 1.5mm per GB2312 byte. A two-byte
					// character moves it 3mm. If encoding fails, the remaining entries are
					// skipped.
					pos += (linkList.get(i).getBytes("GB2312").length) * 1.5;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.15, fontface, false, fontSize,
				"打印：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		mSmartPrint.DSZPLPrintTextLine(mm2inch(54), printHight + 1.15, fontface, false, fontSize,
				"输单：" + saledto.getCreateTime());

		if (is_ticket_display_shop_address == 0) {
			shopAddress = PreferenceUtils.getPrefString(context, "shopAddress", "");
			shopTel = PreferenceUtils.getPrefString(context, "shopTel", "");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.27, fontface, false, fontSize, shopAddress);
			if (!TextUtils.isEmpty(shopTel) && !shopTel.equals("null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 1.40, fontface, false, fontSize, "Tel:" + shopTel);
			}
		}
		if (is_ticket_display_vip_info == 1 && !FileUtil.isEmpty(saledto.getVipNo())) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(14), printHight + 0.9, fontface, false, fontSize,
			"卡：" + saledto.getVipNo() + "  本次积分：" + (saledto.getBaseScore().intValue() + saledto.getProScore().intValue()) + "  卡级别：" + saledto.getWildcardName());
		}
		// The member-points table, remarks and QR codes are all placed relative to this raised
		// printHight.
		printHight = printHight + 0.5;
		
		if(is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCards)){
			printHight = printHight + 0.4;
			mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.75, fontface, false, fontSize,
					"会员积分信息");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(16), printHight + 0.95, fontface, false, fontSize,
					"品牌名称");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.95, fontface, false, fontSize,
					"累计积分");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(76), printHight + 0.95, fontface, false, fontSize,
					"有效积分");
			double inch = 1.10;
			for(CustomerCards dto : customerCards){				
				mSmartPrint.DSZPLPrintTextLine(mm2inch(16), printHight + inch, fontface, false, fontSize,
						dto.getBrandName());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + inch, fontface, false, fontSize,
						dto.getRemainIntegral()+"");
				mSmartPrint.DSZPLPrintTextLine(mm2inch(76), printHight + inch, fontface, false, fontSize,
						dto.getAccumulatedIntegral()+"");
				inch +=0.14;
			}
			// With n cards, inch ends at 1.10 + 0.14n, so printHight advances 0.10 + 0.14n. For 2
			// cards that is 0.38.
			printHight = printHight + inch - 1;
		}
		
		double remarkHeight = 0;
		// Without a remark, the QR codes sit 1mm below their base position. With a remark,
		// remarkHeight becomes the height the remark lines used.
		remarkHeight = remarkHeight + mm2inch(1);
		if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
			// String.split drops trailing empty segments. An empty segment in the middle still
			// takes a 3mm row.
			String[] split = print_ticket_remark.split("。");
			if(split.length>0){
				double i = mm2inch(2);	
				mSmartPrint.DSZPLPrintTextLine(mm2inch(47), printHight + remarkHeight + 1.0, fontface, false, fontSize,
						"特别提示");
				for(String temp : split){
					if(temp.length() > 29){
						for(int j=0; j <= (temp.length()/30); j++)
						{
							 // The final slice ends at the segment's end and does not advance i.
							 // The advance after the segment at line 295 covers it.
							 if(((j+1)*30) >= temp.length()){
									mSmartPrint.DSZPLPrintTextLine(mm2inch(14), 1.1 + printHight + i, fontface, false, fontSize,
											temp.substring(j * 30, temp.length()));
							 }else{
							mSmartPrint.DSZPLPrintTextLine(mm2inch(14), 1.1 + printHight + i, fontface, false, fontSize,
									temp.substring(j * 30, (j + 1) * 30));
							 i=i+mm2inch(3);
							 }
						}
					}
					else{
					mSmartPrint.DSZPLPrintTextLine(mm2inch(14), 1.1 + printHight + i, fontface, false, fontSize, temp);
					}
					i=i+mm2inch(3);
				}
				remarkHeight = i;
			}
		}
		if (!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")) {
			// Both QR codes share one row: weixin at 22mm and weibo at 59mm. The page reserves
			// 20mm once for this row, even when both are present.
			Bitmap bitmap = createQRCode(ticket_print_weixin_qrcode, 20);
			if(bitmap!=null)
				mSmartPrint.DSZPLDrawGraphics(mm2inch(22), printHight + remarkHeight + 1.1, bitmap);		
		}
		if (!TextUtils.isEmpty(ticket_print_weibo_qrcode) && !ticket_print_weibo_qrcode.equals("null")) {
			Bitmap bitmap = createQRCode(ticket_print_weibo_qrcode, 20);
			if(bitmap!=null)
				mSmartPrint.DSZPLDrawGraphics(mm2inch(59), printHight + remarkHeight + 1.1, bitmap);
		}
	}
}
