package com.mibedor.bellepos.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import com.zenbeno.print.util.SmartPrint;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 尺寸转化及打印
 *
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {

	/**
	 * 品牌名称
	 */
	private String ticket_print_brand_name;
	/**
	 * 是否显示公司名称
	 */
	private int is_ticket_display_company_name;
	/**
	 * 是否显示店铺名称
	 */
	private int is_ticket_display_shop_name;
	private int is_ticket_display_discount;

	private int is_ticket_display_brand_logo;
	private int is_ticket_display_shop_address;
	private String print_ticket_remark;

	private List<OcOrderDtlDto> ocOrderDtlList;
	private List<OcOrderPaywayDto> paywayList;

	private SmartPrint mSmartPrint=null;
	Typeface fontface = null;
	int fontSize = 20;


	@SuppressWarnings("deprecation")
	public boolean PrintSaleList(List<OcOrderPaywayDto> paywayList, List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd){
		boolean ret = false;
		boolean Flag = true;
		// linkList is a shared field, cleared so payway text from an earlier ticket cannot carry
		// over.
		if(!linkList.isEmpty()){
			linkList.clear();
		}

		if(mainDto != null){
			mSmartPrint.SetPageLength(mm2inch(136));//设置纸张的长度
			if (ocOrderDtlList !=null && ocOrderDtlList.size()>0){
				// Rows start at 50, just below the header rule drawn at 48.5.
				double purchaseDetailPos = 50;

				int sum = ocOrderDtlList.size();
				for (int i=0;i < sum ; i++) {
					purchaseDetailPos += 3*1.34;
					if (purchaseDetailPos <125){

					}else{
						purchaseDetailPos = 50;
					}
				}
				purchaseDetailPos = 50;

				for (int i=0;i < sum ; i++) {

					// The head is printed before the first row and again after every cut, so each
					// page repeats the header and column titles.
					if (Flag) {
						printHead(mainDto);
					}
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(purchaseDetailPos), fontface, false, fontSize,
							ocOrderDtlList.get(i).getItemCode());
					if (!TextUtils.isEmpty(ocOrderDtlList.get(i).getColorNo())){
						mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(purchaseDetailPos), fontface, false, fontSize,
								ocOrderDtlList.get(i).getColorNo()+"-"+ocOrderDtlList.get(i).getSizeNo());
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(purchaseDetailPos), fontface, false, fontSize,
								ocOrderDtlList.get(i).getSizeNo());
					}
					//为0时打印标价和折扣
					if(is_ticket_display_discount==0){
						// A zero tag price prints "--" in both columns instead of deriving a
						// discount from it.
						if(!isZero(ocOrderDtlList.get(i).getTagPrice().toString())){
							mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(purchaseDetailPos), fontface, false, fontSize,
									ocOrderDtlList.get(i).getTagPrice().toString());
							mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(purchaseDetailPos), fontface, false, fontSize,
									price2discount(ocOrderDtlList.get(i).getTagPrice(),ocOrderDtlList.get(i).getSettlePrice()));
						}else{
							mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(purchaseDetailPos), fontface, false, fontSize,
									"--");
							mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(purchaseDetailPos), fontface, false, fontSize,
									"--");
						}
					}

					mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(purchaseDetailPos), fontface, false, fontSize,
							ocOrderDtlList.get(i).getSettlePrice().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(purchaseDetailPos), fontface, false, fontSize,
							ocOrderDtlList.get(i).getQty().toString());
					mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(purchaseDetailPos), fontface, false, fontSize,
							ocOrderDtlList.get(i).getAmount().toString());
					purchaseDetailPos += 3*1.34;
					// Each row advances 3*1.34 = 4.02 from 50, so a page holds 18 rows: after the
					// 17th the position is 118.34 and stays below 121, and after the 18th it is
					// 122.36, which cuts the page and resets to 50.
					if (purchaseDetailPos <121){
						Flag = false;
					}else{

						mSmartPrint.DSZPLSetCutter(1, true);//切纸
						y+=1;
						mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
						purchaseDetailPos = 50;
						Flag = true;
					}
				}
				// Exactly 50 means the last row filled its page and was cut. The reset assigns the
				// literal 50, so the equality holds, and the tail then goes on a fresh page with
				// its own head.
				if (purchaseDetailPos == 50) {
					printHead(mainDto);
					tailPos = 50.00;
					printTail(paywayList, mainDto);
				}else if (purchaseDetailPos + 25 < 130){
					tailPos = purchaseDetailPos + 1.00;
					printTail(paywayList, mainDto);
				}else{
					y+=1;
					mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
					printHead(mainDto);
					tailPos = 50.00;
					printTail(paywayList, mainDto);
				}


				mSmartPrint.DSZPLSetCutter(1, true);//切纸
				ret=mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
			}

			// The Wi-Fi link is closed only for the last ticket (isEnd == 1), so a run of tickets
			// keeps one connection.
			if(isEnd==1 && mSmartPrint!=null && mSmartPrint.DSWifiState()){
				mSmartPrint.DSCloseWifi();
			}
		}
		return ret;
	}

	public void printHead(OcOrderMainDto mainDto){

		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);//0 正 1:顺时针90度旋转 2:180度旋转3:逆时旋转270
		// Long order numbers change the barcode defaults, so this must stay before PrintCode128.
		if (mainDto.getOrderNo().length() >= 20){
			mSmartPrint.DSSetBarcodeDefaults(1, 3);//条形码左右边宽

		}
		if (is_ticket_display_brand_logo == 1) {
			if (!TextUtils.isEmpty(ticket_print_brand_name) && !ticket_print_brand_name.equals("null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface,
						true, 22, ticket_print_brand_name);// 打印品牌的位置
			}
		}else if (is_ticket_display_brand_logo == 0) {
			// 不显示品牌LOGO ; 不用做处理
		}
		mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16), 0.3, 26, 28,
				true, false, mainDto.getOrderNo());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize,
				"系统日： "+mainDto.getCreateTime());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize,
				"    打印： "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) );
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize,
				"交易日： "+mainDto.getOutDate() );
		switch (mainDto.getBusinessType()){
			case 0://正常
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 正常销售");
				break;
			case 1://跨店
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 跨店销售");
				break;
			case 2://商场团购
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 商场团购");
				break;
			case 3://内购
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 内购");
				break;
			case 4://员购
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 员购");
				break;
			case 5://专柜团购
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 专柜团购");
				break;
			case 6://特卖
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 特卖销售");
				break;
			default:
				mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
						"    类型： 正常销售");
				break;
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize,
				"    单号： " + mainDto.getOrderNo());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize,
				"营业员： "+mainDto.getAssistantName());
		if(!TextUtils.isEmpty(mainDto.getVipNo()) && !mainDto.getVipNo().equals("null")){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize,
					"会员卡：  " + mainDto.getVipNo());
		}else{
			mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize,
					"会员卡：  ");
		}

		// As with the company name, 0 means show and 1 prints nothing.
		if (is_ticket_display_shop_name == 1) {

		}else if (is_ticket_display_shop_name == 0) {
			if(!TextUtils.isEmpty(mainDto.getShopName()) && !mainDto.getShopName().equals("null")){
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize,
						mainDto.getShopName());
			}
		}
		String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
		if (is_ticket_display_shop_address == 0){
			if(!TextUtils.isEmpty(TEL) && !TEL.equals("null")){
				mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize,
						"Tel:"+ PreferenceUtils.getPrefString(context, "shopTel", ""));
			}
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize,
					PreferenceUtils.getPrefString(context, "shopAddress",""));
		}


		// These column titles follow the same flag as the tag price and discount cells in
		// PrintSaleList; keep both in step.
		if (is_ticket_display_discount == 0) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(41), mm2inch(45), fontface, false, fontSize, "牌价");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(53), mm2inch(45), fontface, false, fontSize, "折扣");
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize, "商品编码");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(45), fontface, false, fontSize, "规格");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(45), fontface, false, fontSize, "结算价");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(45), fontface, false, fontSize, "数量");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(45), fontface, false, fontSize, "金额");

		mSmartPrint.Print_HLine(0,mm2inch(1), mm2inch(44),mm2inch(100), mm2inch(0.3) );
		mSmartPrint.Print_HLine(0,mm2inch(1), mm2inch(48.5),mm2inch(100), mm2inch(0.3) );
	}

	public void printTail(List<OcOrderPaywayDto> paywayList, OcOrderMainDto mainDto) {

		// tailPos is in the same unit as purchaseDetailPos. It is converted once here, and the
		// offsets below are added to the converted value.
		double printHight = mm2inch(tailPos);
		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.05, fontface, false, fontSize, "合计");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(78), printHight + 0.05, fontface, false, fontSize, mainDto.getQty().toString());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.20, fontface, false, fontSize, "付款");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.20, fontface, false, fontSize, mainDto.getAmount().toString());

		mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.35, fontface, false, fontSize, "找零");
		mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.35, fontface, false, fontSize, mainDto.getRemainAmount().toString());
		//是否显示公司名称（0-显示，1-不显示）
		if (is_ticket_display_company_name == 0) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize,
					PreferenceUtils.getPrefString(context, "companyName", ""));
		}

		linkList.clear();
		if (paywayList != null && paywayList.size() > 0) {
			for (int i = 0; i < paywayList.size(); i++) {
				String payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
				// addFirst stores the payways in reverse, so the last element is the first payway.
				// The loop below walks from the end, placing the first payway rightmost and each
				// next one to its left.
				linkList.addFirst(payWayStr);
			}
			try {
				// Width is estimated as GB2312 byte count times 1.5 plus a 5 gap, measured from
				// 105. For "现金:100" that is 8 bytes, so pos = 105 - 12 - 5 = 88.
				double pos = 105 - linkList.get(linkList.size() - 1).getBytes("GB2312").length * 1.5 - 5;
				double ymoneyPos = printHight;
				for (int j = linkList.size() - 1; j > 0; j--) {
					// When the next item would start left of 0, it wraps to a new line 0.2 lower
					// and starts again at the right edge.
					if (pos < 0 ) {
						pos = 105 - linkList.get(j).getBytes("GB2312").length * 1.5 - 5;
						ymoneyPos += 0.2;
					}
					mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(j));
					pos = pos - linkList.get(j - 1).getBytes("GB2312").length * 1.5 - 5;
				}
				if (pos < 0 ) {
					pos = 105 - linkList.get(0).getBytes("GB2312").length * 1.5 - 5;
					ymoneyPos += 0.2;
				}
				// Element 0 is printed after the loop because the loop stops at j > 0 so that it
				// can read j - 1.
				mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// These rules and the remarks below are printed only when there is at least one
			// payway.
			mSmartPrint.Print_HLine(0,mm2inch(62), printHight,mm2inch(38), mm2inch(0.3) );
			mSmartPrint.Print_HLine(0,mm2inch(62), printHight + 0.5,mm2inch(38), mm2inch(0.3) );
			mSmartPrint.Print_HLine(0,mm2inch(1), printHight + 0.69,mm2inch(100), mm2inch(0.3) );
			if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {//小票备注信息不为空
				String[] remarks = print_ticket_remark.split("。");//根据“。”进行分割
				if(remarks.length > 0){
				// Starting at 2 mm leaves the first remark line below the "特别提示" heading.
				double i1=mm2inch(2);
					mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize,
							"特别提示");
				for (String s : remarks) {//循环遍历输出各语句
					if (s.length()>40) {
						// Segments longer than 40 characters are printed in chunks of 41. A
						// 90-character segment gives 0-41, 41-82 and 82-90.
						for(int j=0; j<=s.length()/41; j++) {
							if ((j+1)*41<s.length()) {
								mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8+i1, fontface, false, fontSize,
										s.substring(j*41,(j+1)*41));
								i1+=mm2inch(3);
							}else{
								mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8+i1, fontface, false, fontSize,
										s.substring(j*41, s.length()));
							}
						}
					}else{
						mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + i1, fontface, false, fontSize, s);
					}
					i1+=mm2inch(3);
				}
				}

			}
		}else {
			Log.e("---->","AAAAAAAAAA");
		}
	}

	LinkedList<String> linkList = new LinkedList<String>();

	double tailPos = 0.00;
	double y = 0.00;


	/**
	 * Splits on "_", keeps the part before "@" and returns the distinct values in first-seen
	 * order.
	 */
	private List<String> parseList(String barCodes) {
		String barCodeSizes = barCodes;
		String[] barCodeSizeArray = barCodeSizes.split("_");
		List<String> barCodeSizeList = new ArrayList<String>();
		for (int i = 0; i < barCodeSizeArray.length; i++) {
			barCodeSizeList.add(barCodeSizeArray[i].split("@")[0]);
		}
		List<String> sizeList = new ArrayList<String>();
		for (String tmp : barCodeSizeList)
			if (Collections.frequency(sizeList, tmp) < 1)
				sizeList.add(tmp);

		return sizeList;
	}
	
	/**
	 * 把颜色尺码的字符串数据转成Map
	 * @param barCodes
	 * @return
	 */
	private Map<String, String> parseSizeList(String barCodes) {
		String barCodeSizes = barCodes;
		String[] barCodeSizeArray = barCodeSizes.split("_");
		Map<String, String> barCodeSizeMap = new HashMap<String, String>();
		for (int i = 0; i < barCodeSizeArray.length; i++) {
			barCodeSizeMap.put(barCodeSizeArray[i].split("@")[0], barCodeSizeArray[i].split("@")[1]);
		}

		return barCodeSizeMap;
	}
}
