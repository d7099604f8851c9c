package com.mibedor.bellepos.util;

import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds transfer labels through mSmartPrint. That field starts as null, and both methods use it
 * without a null check, so it must be assigned before either method runs.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {

	private ZebraSmartPrint mSmartPrint = null;

	/*
	 * Sample 标签
	 */
	private boolean printSample(TransferBean transferBean,int persent,int nums) {

		 // persent is the 0-based index of this label in a batch of nums. zplStr is cleared only
		 // for the first label, so later labels keep whatever earlier calls left in it.
		 if(persent==0 )
		 {
			 mSmartPrint.zplStr="";
		 }

		mSmartPrint.setTagWidth(1000);
		mSmartPrint.SetPageLength(3.0);
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		int xpos = 2;
		int ypos = 3;
		// 横线
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(ypos), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(9), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(18), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(27), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(42), mm2inch(66), mm2inch(0.3));
		// 竖线
		mSmartPrint.Print_VLine(0, mm2inch(19), mm2inch(ypos), mm2inch(39), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(66 + 16.5 + xpos), mm2inch(ypos), mm2inch(39), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(18 + 18 + 1), mm2inch(9), mm2inch(18), mm2inch(0.3));
		mSmartPrint.DSZPLPrintTextLine(mm2inch(24 + 3), mm2inch(3 + 2), null, false, 22, "第_ _箱 , 共_ _箱 , 本 箱 数 量_ _, 总 数__");
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(19), mm2inch(9 + 3), mm2inch(18), null, false, 20, "发货方");
		// Sender names of 14 or more characters wrap onto a second line 4 mm lower. For example, a
		// 20-character name prints 14 characters after the shop number and 6 below. A name of
		// exactly 14 prints only a space on the second line.
		if (transferBean.getShopNameFrom().length()>=14) {
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(18 + 18 + 1), mm2inch(10), mm2inch(48), null, false, 20,
					transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom().substring(0, 14));
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(18 + 16 + 1), mm2inch(10 + 4), mm2inch(48), null, false, 20,
					transferBean.getShopNameFrom().substring(14)+" ");
		} else {
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(18 + 18 + 1), mm2inch(9 + 3), mm2inch(48), null, false, 20,
					transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom()); 
		}
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(19), mm2inch(21), mm2inch(18), null, true, 24, "收货方");
		// Bill type 1317 prints the receiving shop and 1319 prints the receiving store. Any other
		// type leaves the receiver cell empty except for its caption.
		if (transferBean.getBillType() == 1317) { 
			// This branch wraps at 11 characters rather than 14 because the receiver text is bold
			// and uses size 24.
			if (transferBean.getShopName().length()>=11) {
				mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(15 + 17 + 2), mm2inch(17 + 2), mm2inch(48), null, true, 24,
						transferBean.getShopNo() + " " + transferBean.getShopName().substring(0, 11));
				mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(15 + 17 + 2), mm2inch(17 + 6), mm2inch(48), null, true, 24,
						transferBean.getShopName().substring(11));
			} else {
				mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(15 + 17 + 2), mm2inch(17 + 2 + 1.5), mm2inch(48), null, true, 24,
						transferBean.getShopNo() + " " + transferBean.getShopName());
				}

		} else if( transferBean.getBillType() == 1319){
			
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(15 + 17 + 2), mm2inch(17 + 2), mm2inch(48), null, true, 24,
					transferBean.getStoreNo() + " " + transferBean.getStoreName());
		}
		if (transferBean.getBillNo().length() > 18) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(18.5 + xpos), mm2inch(30), 0.3, 25,
				null, true, transferBean.getBillNo());
		mSmartPrint.PrintBelle(mm2inch(21), mm2inch(4),"转");
		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
		// On the last label (persent == nums - 1), the result of DSCloseWifi replaces the print
		// result, so a failed close returns false even if printing succeeded.
		if(nums-1==persent)
		{
			isSuccess = mSmartPrint.DSCloseWifi();
		}
		
		return isSuccess;
	}

	/*
	 * Package Barcode 标签 通用
	 */
	private boolean barcodePrint(TransferBean transferBean,int persent,int nums) {
		 if(persent==0 )
		 {
			 mSmartPrint.zplStr="";
		 }
		mSmartPrint.setTagWidth(1000);
		mSmartPrint.SetPageLength(3.0);

		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		int ypos = 1;
		// xpos of -1 pulls the right border in to 73 + 16.6 - 1 = 88.6 mm.
		int xpos = 0 - 1;

		// 横线
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(4), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(14), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(21.5 - ypos), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(29), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(34), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(39), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(52), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(57), mm2inch(73), mm2inch(0.3));
		// 竖线
		mSmartPrint.Print_VLine(0, mm2inch(16), mm2inch(4), mm2inch(53), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(73 + 16.6 + xpos), mm2inch(4), mm2inch(53), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16 + 16), mm2inch(14), mm2inch(15), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16 + 16), mm2inch(52), mm2inch(5), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16 + 8 + 16), mm2inch(29), mm2inch(5), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16 + 32 + 16), mm2inch(29), mm2inch(5), mm2inch(0.3));
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(8), 1, 1, "第__箱  共__箱  本箱数量__ 总数__");
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16), mm2inch(16), mm2inch(16), 1, 1, "发货方");
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16 + 16), mm2inch(16), mm2inch(56), 1, 1,
				transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16), mm2inch(24), mm2inch(16), 1, 1, "收货方");
		if (transferBean.getBillType() == 1317) {
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16 + 16), mm2inch(24), mm2inch(56), 1, 1,
					transferBean.getShopNo() + " " + transferBean.getShopName());
		} else if( transferBean.getBillType() == 1319){
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16 + 16), mm2inch(24), mm2inch(56), 1, 1,
					transferBean.getStoreNo() + " " + transferBean.getStoreName());
			
		}
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16), mm2inch(30), mm2inch(24), 1, 1, "");
		mSmartPrint.PrintText(0, 30, mm2inch(42.5 + xpos), mm2inch(30), 1, 1, "重量:" );
		
		// getSendOutDate is read as epoch milliseconds and formatted in the device's default time
		// zone.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(transferBean.getSendOutDate());
		String time = formatter.format(calendar.getTime());
		mSmartPrint.PrintText(0, 30, mm2inch(65.5 + xpos), mm2inch(30), 1, 1, "日期:"+time);
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16 ), mm2inch(30 + 6), mm2inch(73), 1, 1, "");
		if (transferBean.getBillNo().length() > 18) {
			mSmartPrint.DSSetBarcodeDefaults(1, 3);
		}
		mSmartPrint.PrintCode128(0, 30, mm2inch(16 + 5), mm2inch(30 + 10), 0.26, 30, 30, true,
				false, transferBean.getBillNo());
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16), mm2inch(53), mm2inch(16), 1, 1, "备注");
		// String.valueOf turns a null remark into "null", so a null remark is skipped. A remark
		// whose text is literally "null" is skipped as well.
		if (!(String.valueOf(transferBean.getSendOutRemark()).equals("null"))) {
		mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(16+16), mm2inch(53), mm2inch(56), 1, 1, transferBean.getSendOutRemark()+"");
		}
		mSmartPrint.PrintBelle(mm2inch(18), mm2inch(7),"转");
		mSmartPrint.DSZPLSetCutter(1, true);
		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
		// Same rule as in printSample: the last label returns the result of closing the
		// connection.
		if(nums-1==persent)
		{
			isSuccess = mSmartPrint.DSCloseWifi();
		}
		return isSuccess;
	}

}
