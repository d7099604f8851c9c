package com.mibedor.bellepos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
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

/**
 * 打印小票
 */
@SuppressWarnings("deprecation")
public class PrintUtil extends PrinterCode implements PrinterInter {

	private SmartPrint mSmartPrint = null;

	private List<SalesDtlBean> orderDtlList;
	private List<OrderPayWayBean> orderPayWayList;
	private List<CustomerCards> customerCardsList;

	private int is_ticket_display_shop_address;

	private int is_ticket_display_brand_logo;
	private String ticket_print_brand_name;
	private int ticket_display_styleno_itemcode;
	private int is_show_vip_info_baroque;
	private String ticket_print_weixin_qrcode;
	private String ticket_print_weibo_qrcode;
	private String print_ticket_remark;
	private int is_ticket_display_vip_info;

	Typeface fontface = null;
	LinkedList<String> linkList = new LinkedList<String>();
	double tailPos = 0;

	int fontSize = 20;

	/**
	 * 新打印机打印Head
	 */
	public void NewprintHead(SalePrintDto salePrintDto) {
		mSmartPrint.PrintText(2, 5, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);

		// Order numbers of 20 or more characters change the barcode defaults before the Code 128
		// below.
		if (salePrintDto.getOrderNo().length() >= 20) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}

		// If the logo file cannot be decoded, the brand text is printed instead. The brand comes
		// from the first row of the orderDtlList field, which must not be empty here.
		if (FileUtil.getBrandLogoFile(context) != null) {
			String logoPath = FileUtil.getBrandLogoFile(context);
			Bitmap printIitmap = resizeImage(BitmapFactory.decodeFile(logoPath),
					415, 100);

			if (printIitmap != null) {
				mSmartPrint.DSSetThread(25);
				mSmartPrint.DSZPLPrintImageWhite(mm2inch(1.5), mm2inch(6), printIitmap,
						300);
			} else
				PrintBrandLogo(orderDtlList.get(0).getBrandNo());
		} else
			PrintBrandLogo(orderDtlList.get(0).getBrandNo());
		mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21), 0.3, 26, 28, true, false,
				salePrintDto.getOrderNo());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6), fontface, false,
				fontSize, "系统日： " + salePrintDto.getCreateTime());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10), fontface, false,
				fontSize,
				"    打印： "
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date()));

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14), fontface, false,
				fontSize, "交易日： " + salePrintDto.getOutDate());

		if (FileUtil.isEmpty(salePrintDto.getMarketTicketNo())) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false,
					fontSize, "小票号： ");
		} else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false,
					fontSize, "小票号： " + salePrintDto.getMarketTicketNo());
		}

		// The literal text "null" is treated like an empty value here and in the checks below.
		if (!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr())
				&& !salePrintDto.getBusinessTypeStr().equals("null")) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface,
					false, fontSize,
					"    类型： " + salePrintDto.getBusinessTypeStr());
		} else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface,
					false, fontSize, "    类型： ");
		}

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26), fontface, false,
				fontSize, "    单号： " + salePrintDto.getOrderNo());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30), fontface, false,
				fontSize, "营业员： " + salePrintDto.getAssistantName());

		if (!TextUtils.isEmpty(salePrintDto.getShopName())
				&& !salePrintDto.getShopName().equals("null")) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33), fontface, false,
					fontSize, salePrintDto.getShopName());
		}

		String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
		// A value of 0 means the address and phone are printed.
		if (is_ticket_display_shop_address == 0) {
			if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41), fontface, false,
						fontSize,
						"Tel:"
								+ PreferenceUtils.getPrefString(context, "shopTel",
										""));
			}
			String address = PreferenceUtils.getPrefString(context, "shopAddress",
					"");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false,
					fontSize, address);
		}

		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(48), fontface, false,
				fontSize, "商品款号/商品编码");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(48), fontface, false,
				fontSize, "规格");

		mSmartPrint
				.DSZPLPrintTextLine(mm2inch(50), mm2inch(48), fontface, false, fontSize, "牌价");

		mSmartPrint
				.DSZPLPrintTextLine(mm2inch(63), mm2inch(48), fontface, false, fontSize, "折扣");

		mSmartPrint
				.DSZPLPrintTextLine(mm2inch(75), mm2inch(48), fontface, false, fontSize, "数量");

		mSmartPrint
				.DSZPLPrintTextLine(mm2inch(88), mm2inch(48), fontface, false, fontSize, "金额");
		mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(47), mm2inch(100), mm2inch(0.3));

		mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(51.5), mm2inch(100), mm2inch(0.3));
	}

	/**
	 * 打印品牌logo
	 * 
	 * @param brandNo
	 */
	public void PrintBrandLogo(String brandNo) {
		// The configured brand name is used only when the logo flag is 1 and the name is set.
		// Otherwise brandNo is printed, appearing as "null" if it is null.
		if (is_ticket_display_brand_logo == 1
				&& !FileUtil.isEmpty(ticket_print_brand_name)) {
			mSmartPrint.DSprintWhite(mm2inch(1.5), mm2inch(6), mm2inch(6), ticket_print_brand_name,
					mm2inch(55), mm2inch(13));
		} else {
			mSmartPrint.DSprintWhite(mm2inch(1.5), mm2inch(6), mm2inch(6), "" + brandNo,
					mm2inch(55), mm2inch(13));
		}
	}

	/**
	 * 新打印机打印
	 */
	public boolean NewPrintSaleList(SalePrintDto salePrintDto,
			List<SalesDtlBean> orderDtlList,
			List<OrderPayWayBean> orderPayWayList,
			List<CustomerCards> customerCardsList, int isEnd) {

		// Stays false unless rows were printed. In that case it holds the result of the final call
		// after the cutter.
		boolean is = false;
		if (salePrintDto != null) {
			if (orderDtlList != null && orderDtlList.size() > 0) {
				int num = orderDtlList.size();
				int k = 1;
				// 53 mm is where the first detail row sits, below the header lines at 47 and 51.5
				// mm. endShow is the room reserved for the tail and grows for each optional block.
				int printSize = 53;
				int endShow = 30;
				for (int i = 0; i < num; i++) {
					// The compound assignment truncates back to int, so each row adds 8 mm, not
					// 8.02. Three rows give 53 + 24 = 77, while tmpPrintSize below advances by the
					// full 8.02.
					printSize += 8.02;
				}

				if (is_show_vip_info_baroque == 1
						&& !ListUtils.isEmpty(customerCardsList)) {
					endShow += 25;
				}

				if (!FileUtil.isEmpty(ticket_print_weixin_qrcode)) {
					endShow += 30;
				}

				if (!FileUtil.isEmpty(print_ticket_remark)) {
					endShow += 30;
				}

				// Short tickets get a page sized to the rows plus endShow. Longer ones start with
				// a 542 mm page and are split while printing.
				if (printSize <= 430) {
					mSmartPrint.SetPageLength(mm2inch((printSize + endShow)));// 设置页面大小
				} else
					mSmartPrint.SetPageLength(mm2inch(542));// 设置页面大小

				boolean printH = true;
				double tmpPrintSize = 53;
				for (int i = 0; i < num; i++) {
					// printH is true only for the first row and a page break never sets it again,
					// so the header prints once per ticket.
					if (printH) {
						NewprintHead(salePrintDto);
					}

					// Flag 0 prefers the style number and falls back to the item code when it is
					// empty.
					if (ticket_display_styleno_itemcode == 0
							&& !FileUtil.isEmpty(orderDtlList.get(i)
									.getStyleNo())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(tmpPrintSize), fontface,
								false, fontSize, orderDtlList.get(i).getStyleNo());
					} else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(tmpPrintSize), fontface,
								false, fontSize, orderDtlList.get(i).getItemCode());
					}

					if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(tmpPrintSize), fontface,
								false, fontSize,
								orderDtlList.get(i).getColorNo()
										+ "-" + orderDtlList.get(i).getSizeNo());
					} else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(tmpPrintSize), fontface,
								false, fontSize, orderDtlList.get(i).getSizeNo());
					}

					// A zero tag price prints "--" for both price and discount, so the discount is
					// only derived from a non-zero tag price.
					if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(tmpPrintSize), fontface,
								false, fontSize, orderDtlList.get(i).getTagPrice().toString());
						mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(tmpPrintSize), fontface,
								false, fontSize,
								price2discount(orderDtlList.get(i).getTagPrice(),
										orderDtlList.get(i).getSettlePrice()));
					} else {
						mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(tmpPrintSize), fontface,
								false, fontSize, "--");
						mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(tmpPrintSize), fontface,
								false, fontSize, "--");
					}

					mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(tmpPrintSize), fontface, false,
							fontSize, orderDtlList.get(i).getQty().toString());

					mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(tmpPrintSize), fontface, false,
							fontSize, orderDtlList.get(i).getAmount().toString());

					// The item name goes on a second line 4 mm below, inside the 8.02 mm row.
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(tmpPrintSize + 4), fontface,
							false, fontSize, orderDtlList.get(i).getItemName());
					tmpPrintSize = tmpPrintSize + 8.02;
					// Rows start at 53 mm and step 8.02 mm, so the 61st row reaches 542.22 mm and
					// starts a new page. Rows on that page begin at 0 with no header.
					if (tmpPrintSize < 542) {
						printH = false;
					} else {

						k = k + 1;
						mSmartPrint.PrintText(3, 5, 0, 0, 1, 1, "");
						// k counts pages. While k * 500 still fits within printSize, the next page
						// is full length. Otherwise it holds the remainder plus the tail: with
						// printSize 600 and endShow 30 that is 600 % 500 + 30 = 130 mm.
						if (k * 500 <= printSize) {
							mSmartPrint.SetPageLength(mm2inch((502 + 0)));// 设置页面大小
						} else
							mSmartPrint.SetPageLength(mm2inch(((printSize % 500) + endShow)));// 设置页面大小
						mSmartPrint.PrintText(2, 5, 0, 0, 1, 1, "");
						mSmartPrint.DSSetDirection(0);
						tmpPrintSize = 0;
					}
				}

				// The tail fits on the current page if the rows ended by 480 mm. Otherwise it goes
				// on a new 130 mm page under a fresh header, starting at 53 mm like the rows.
				if (tmpPrintSize <= 480) {
					tailPos = tmpPrintSize;
					NewprintTail(orderPayWayList, salePrintDto,
							customerCardsList);
				} else {
					mSmartPrint.PrintText(3, 5, 0, 0, 1, 1, "");
					mSmartPrint.SetPageLength(mm2inch(130));// 设置页面大小
					NewprintHead(salePrintDto);// 打印头部
					tailPos = 53;
					NewprintTail(orderPayWayList, salePrintDto,
							customerCardsList);
				}

				mSmartPrint.DSZPLSetCutter(1, true);
				is = mSmartPrint.PrintText(3, 5, 0, 0, 1, 1, "");
			}

			// isEnd == 1 closes the Wi-Fi connection even when no rows were printed, but only when
			// salePrintDto is non-null.
			if (isEnd == 1) {
				if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
					mSmartPrint.DSCloseWifi();
				}
			}
		}

		return is;
	}

	/**
	 * 打印尾部
	 * 
	 * @param orderPayWayList
	 * @param salePrintDto
	 * @param customerCardsList
	 */
	private void NewprintTail(List<OrderPayWayBean> orderPayWayList,
			SalePrintDto salePrintDto, List<CustomerCards> customerCardsList) {
		// The tail offsets below are added to the converted value, so they are in the unit mm2inch
		// returns, not millimetres.
		double printHight = mm2inch(tailPos);
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.05 + printHight, fontface, false,
				fontSize, "合计");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(75), 0.05 + printHight, fontface, false,
				fontSize, salePrintDto.getQty().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.05 + printHight, fontface, false,
				fontSize, salePrintDto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.2 + printHight, fontface, false,
				fontSize, "应收");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.2 + printHight, fontface, false,
				fontSize, salePrintDto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.35 + printHight, fontface, false,
				fontSize, "实收");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.35 + printHight, fontface, false,
				fontSize, salePrintDto.getAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.5 + printHight, fontface, false,
				fontSize, "找零");

		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.5 + printHight, fontface, false,
				fontSize, salePrintDto.getRemainAmount().toString());

		// 打印收付款
		mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.75 + printHight, fontface, false,
				fontSize, "收款明细：");

		// linkList is a field reused across tickets, so it is emptied first to keep earlier
		// payments from repeating.
		linkList.clear();
		// The rest of the tail prints only when there is at least one payment entry. That covers
		// the divider lines, VIP data, remarks and QR codes.
		if (orderPayWayList != null && orderPayWayList.size() > 0) {
			for (int i = 0; i < orderPayWayList.size(); i++) {
				String payWayStr = orderPayWayList.get(i).getPayName() + ":"
						+ orderPayWayList.get(i).getAmount();
				linkList.add(payWayStr);
			}
			double pos = 15;
			double ymoneyPos = printHight;
			try {
				for (int i = 0; i < linkList.size(); i++) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), 0.75 + ymoneyPos, fontface,
							false, fontSize, linkList.get(i));
					// All entries share one line. Each one moves x by 1.5 mm per GB2312 byte,
					// which is 3 mm per Chinese character; "现金:100" is 8 bytes, so the next entry
					// starts 12 mm further on. An encoding exception skips the remaining entries.
					pos = pos
							+ (linkList.get(i).getBytes("GB2312").length * 1.5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			mSmartPrint.Print_HLine(0, mm2inch(1), printHight, mm2inch(100), mm2inch(0.3));

			mSmartPrint.Print_HLine(0, mm2inch(1), 0.69 + printHight, mm2inch(100), mm2inch(0.3));

			if (is_ticket_display_vip_info == 1
					&& !FileUtil.isEmpty(salePrintDto.getVipNo())) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.95 + printHight, fontface, false,
						fontSize, "会员卡号："
								+ salePrintDto.getVipNo()
								+ "  本次积分："
								+ (salePrintDto.getBaseScore().intValue()
										+ salePrintDto.getProScore().intValue())
								+ "  卡级别："
								+ salePrintDto.getWildcardName());
				// Moves the following blocks down to make room for the VIP line.
				printHight = printHight + 0.5;
			}

			if (is_show_vip_info_baroque == 1
					&& !ListUtils.isEmpty(customerCardsList)) {
				mSmartPrint.Print_HLine(0, mm2inch(1), 0.72 + printHight, mm2inch(100),
						mm2inch(0.3));
				mSmartPrint.DSZPLPrintTextLine(mm2inch(43), 0.75 + printHight,
						fontface, false, fontSize, "会员积分信息");
				mSmartPrint.Print_HLine(0, mm2inch(1), 0.89 + printHight, mm2inch(100),
						mm2inch(0.3));

				mSmartPrint.DSZPLPrintTextLine(mm2inch(10), 0.95 + printHight, fontface,
						false, fontSize, "品牌名称");

				mSmartPrint.DSZPLPrintTextLine(mm2inch(45), 0.95 + printHight, fontface,
						false, fontSize, "累计积分");

				mSmartPrint.DSZPLPrintTextLine(mm2inch(80), 0.95 + printHight, fontface,
						false, fontSize, "有效积分");

				double cardRowPos = 1.1;
				for (CustomerCards cards : customerCardsList) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(10), cardRowPos + printHight,
							fontface, false, fontSize, cards.getBrandName());

					mSmartPrint.DSZPLPrintTextLine(mm2inch(45), cardRowPos + printHight,
							fontface, false, fontSize,
							"" + cards.getRemainIntegral());

					mSmartPrint.DSZPLPrintTextLine(mm2inch(80), cardRowPos + printHight,
							fontface, false, fontSize,
							"" + cards.getAccumulatedIntegral());
					cardRowPos += 0.14;
				}
				// The card block adds a fixed 0.6 however many cards there are, although its rows
				// step 0.14 each.
				printHight += 0.6;
			}

			printHight += 0.1;
			double tmpHeight = mm2inch(2);

			if (!TextUtils.isEmpty(print_ticket_remark)
					&& !print_ticket_remark.equals("null")) {
				// Each sentence ending in the full-width full stop starts its own line. split
				// drops trailing empty strings, so a remark of only "。" yields no lines and no
				// heading.
				String[] remarks = print_ticket_remark.split("。");

				if (remarks.length > 0) {
					mSmartPrint.DSZPLPrintTextLine(mm2inch(45), 0.85 + printHight, fontface,
							false, fontSize, "特别提示");

					for (String s : remarks) {
						// Longer sentences are cut into 41-character chunks, so a 90-character
						// sentence prints 0–41, 41–82 and 82–90. Each chunk line moves 3 mm down,
						// either by the inner step or by the step after the sentence.
						if (s.length() > 40) {
							for (int i = 0; i <= s.length() / 41; i++) {
								if (((i + 1) * 41) >= s.length()) {
									mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9 + printHight
											+ tmpHeight, fontface, false,
											fontSize, s.substring(i * 41,
													s.length()) + " ");

								} else {
									mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9 + printHight
											+ tmpHeight, fontface, false,
											fontSize,
											s.substring(i * 41, (i + 1) * 41));
									tmpHeight += mm2inch(3);
								}
							}
						} else
							mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9 + printHight + tmpHeight,
									fontface, false, fontSize, s);
						tmpHeight += mm2inch(3);
					}
				}
			}

			if (!TextUtils.isEmpty(ticket_print_weixin_qrcode)
					&& !ticket_print_weixin_qrcode.equals("null")) {
				Bitmap bitmap = PTKPrintUtil.createQRCode(
						ticket_print_weixin_qrcode, 20);
				if (bitmap != null) {
					// Both QR codes sit on the same row below the remarks, at 19 mm and 67 mm
					// across.
					mSmartPrint.DSZPLPrintImageWhite(mm2inch(19), printHight + tmpHeight + 1,
							bitmap, 300);
				}
			}

			if (!TextUtils.isEmpty(ticket_print_weibo_qrcode)
					&& !ticket_print_weibo_qrcode.equals("null")) {
				Bitmap bitmap = PTKPrintUtil.createQRCode(
						ticket_print_weibo_qrcode, 20);
				if (bitmap != null) {
					mSmartPrint.DSZPLPrintImageWhite(mm2inch(67), printHight + tmpHeight + 1,
							bitmap, 300);
				}
			}
		}
	}

}
