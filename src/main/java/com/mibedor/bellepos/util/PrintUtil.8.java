package com.mibedor.bellepos.util;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.Date;
import java.util.HashMap;

/**
 * Builds transfer labels and printer test pages on a SmartPrint printer. Every position is given
 * in millimetres and converted with mm2inch before it is passed to the printer.
 */
public class PrintUtil extends PrinterCode implements PrinterInter{

	
	/*******************************打印机端口*************************************/
	private SmartPrint mSmartPrint = null;
	private int dark = 5;
	private String xmlIP;
	private WifiInfo wifiInfo = null;	
	private Dao transferDetailDtlDao;
	private HashMap<String, TmsLocation> TmsMap;
	int ypos=3;//打印第一列位置
	

	

	/*******************************打印测试*************************************/
	private boolean PrintDocTest(){
		
		 
		mSmartPrint.SetPageLength(5.0);
		mSmartPrint.PrintText(2,30, 0.0, 0.0,1, 1, "");
		mSmartPrint.DSSetDirection(0);
		mSmartPrint.PrintText(0,30, mm2inch(20), mm2inch(15), 2, 2, "云海RS1-打印测试页");
		mSmartPrint.PrintText(0,30, mm2inch(40), mm2inch(25), 2, 2, "移动POS");
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(35), 1, 1, "恭喜！");
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(40), 1, 1, "如果你可以读取这段信息，说明打印机与PDA连接正常");
		
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(45), 1, 1, "打印时间："+DateUtil.date(new Date().getTime()));
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(50), 1, 1, "打印机型号：得实DL-218");
		
		mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(55), 1, 1, "打印机IP地址："+xmlIP);
		// wifiInfo must be set before a test page is printed, because it is read here without a
		// null check.
		if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
			mSmartPrint.PrintText(0,30, mm2inch(15), mm2inch(60), 1, 1, "PDA IP地址："+ intToIp(wifiInfo.getIpAddress()));
		}
		// The closing call uses the dark setting, while the transfer labels pass 30.
		boolean b= mSmartPrint.PrintText(3,dark, 0.0, 0.0,1, 1, "");
		
		// The printer's WiFi is closed after each test page, whether or not the page printed
		// successfully.
		if(mSmartPrint!=null){
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();}
		}
		return b;
	}
	private boolean PrintTagTest(){
		
		 
		mSmartPrint.SetPageLength(3.0);
		mSmartPrint.PrintText(2,30, 0.0, 0.0,1, 1, "");
		mSmartPrint.DSSetDirection(0);
		mSmartPrint.PrintText(0,30, mm2inch(30), mm2inch(3), 1, 1, "云海RS1-打印测试页");
		mSmartPrint.PrintText(0,30, mm2inch(35), mm2inch(7), 1, 1, "移动POS");
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(11), 1, 1, "恭喜！");
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(15), 1, 1, "打印机与PDA连接正常");
		
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(19), 1, 1, "打印时间："+DateUtil.date(new Date().getTime()));
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(24), 1, 1, "打印机型号：得实DL-218");
		
		mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(28), 1, 1, "打印机IP地址："+xmlIP);
		if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
			mSmartPrint.PrintText(0,30, mm2inch(25), mm2inch(32), 1, 1, "PDA IP地址："+ intToIp(wifiInfo.getIpAddress()));
		}
		boolean b= mSmartPrint.PrintText(3,dark, 0.0, 0.0,1, 1, "");
		
		if(mSmartPrint!=null){
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();}
		}
		return b;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}
	
	private boolean printTMSSample(TransferBean transferBean,int persent,int nums) {
		mSmartPrint.SetPageLength(2.3);
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);
		
		
		// Frame for the label body: 66 mm wide starting at x = 21 mm, with its top edge at 1 mm
		// and its bottom edge at 40 mm.
		mSmartPrint.Print_HLine(0, mm2inch(21), mm2inch(1), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(21), mm2inch(40), mm2inch(66), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(21), mm2inch(1), mm2inch(39), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(86.5), mm2inch(1), mm2inch(39), mm2inch(0.3));
		// This call also sets the bean's box count and brand, which the lines drawn below depend
		// on.
		String QRCode = ToQRCodeString(transferBean);
		boolean b;
		if(QRCode==null){//出错
			b=false;
		}else {
			mSmartPrint.Print_QRCode(0, 30, mm2inch(22), mm2inch(2), 'M', QRCode);
		    // Takes the first two characters of the brand number. This call sits outside the QR
		    // try block, so a brand shorter than two characters throws here.
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(2), null, false, 42, ""+transferBean.getBrandNo().substring(0, 2));
		    mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(76), mm2inch(1), mm2inch(1), null, false, 24, transferBean.getSendOutConfirmDate());
		    if(transferBean.getBillType() == 1317 ||transferBean.getBillType() == 1320){
		    	mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(54), mm2inch(4), mm2inch(1), null, true, 24, "店转");
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(25), null, false, 21, "收："+transferBean.getShopNo()+"-"+transferBean.getShopName());
		    }else{
		    	mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(54), mm2inch(4), mm2inch(1), null, true, 24, "店退");
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(25), null, false, 21, "收："+transferBean.getStoreNo()+"-"+transferBean.getStoreName());
		    }		    
		    String transferTypeName = getTransferTypeNameByType(transferBean.getTransferType());
			if (!TextUtils.isEmpty(transferTypeName)) {
				// The x position works out to 3+17+23+20 = 63 mm.
				mSmartPrint.DSZPLPrintTextLine(mm2inch(ypos+17+23+20), mm2inch(5), null, false, 20, transferTypeName);
			}
			
			// If both values are present the text is "bill_unit". If only one is present, that one
			// is used. If neither is present the string stays empty and the line is skipped.
			String recallTargetBillNo = "";
			if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())
					&& !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
				recallTargetBillNo = transferBean.getRecallTargetBillNo() + "_"
						+ transferBean.getOrderUnitNoFrom();
			} else {
				if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
					recallTargetBillNo = transferBean.getRecallTargetBillNo();
				}
				if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())) {
					recallTargetBillNo = transferBean.getOrderUnitNoFrom();
				}
			}
			
		    // The same box count is printed on both sides of the slash.
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(8), null, false, 21, "箱数："+transferBean.getBoxNums()+"/"+transferBean.getBoxNums());
		    if(!FileUtil.isEmpty(recallTargetBillNo)){
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(8), null, false, 21,recallTargetBillNo);
		    }
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(11), null, false, 21, "数量："+transferBean.getSendOutQtys());
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(11), null, false, 21,transferBean.getLogisticsModeName());
		    // Locations are keyed by bill number. With no entry, both captions are printed with
		    // empty values.
		    TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
		    if(tmsLocation!=null)
		    {
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(14), null, false, 21,"定位区："+ (TextUtils.isEmpty(tmsLocation.getLocateAreaName())?"":tmsLocation.getLocateAreaName()));
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(17), null, false, 21,"卸货点："+ (TextUtils.isEmpty(tmsLocation.getUnloadPointName())?"":tmsLocation.getUnloadPointName()));
		    }else{
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(14), null, false, 21,"定位区："+"");
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(17), null, false, 21,"卸货点："+"");
		    }
		    
		    
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(22), null, false, 21,"发："+transferBean.getShopNoFrom()+"-"+transferBean.getShopNameFrom());
		    mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(30), null, false, 21,"单号："); 
		    mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(30), mm2inch(28d), 0.2,  15 , null, true, transferBean.getBillNo());
		    
		    
		    if(TextUtils.isEmpty(transferBean.getSendOutRemark())){
		    	 mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(36), null, false, 21,"备注：");
		    }else{
		    	 mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(36), null, false, 21,"备注："+transferBean.getSendOutRemark());
		    }
		   
		  
		    
		    
		    mSmartPrint.DSZPLSetCutter(1, true);
		     // The closing PrintText call with mode 3 supplies the success flag this method
		     // returns.
		     b=mSmartPrint.PrintText(3, 30,0, 0, 1, 1, "");
		     
		     //最后一张打印完后释放定位数据并关闭WIFI
		     if((nums-1)==persent){
		     	// The location map is dropped after the last label of a batch, so it must be
		     	// filled again before the next batch prints.
		     	TmsMap=null;
		     	if (mSmartPrint.DSWifiState()) {
		     		mSmartPrint.DSCloseWifi();}
		     }
		     
		
			
		}
		return b;
	}
	
	private  boolean barcodeTMSPrint(TransferBean transferBean, int persent,int nums) 
	{

		mSmartPrint.SetPageLength(3);
		mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);
		int xpos = 1;
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(1), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(54), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(16), mm2inch(1), mm2inch(53), mm2inch(0.3));
		// With xpos = 1, the right border sits at 88.5 mm.
		mSmartPrint.Print_VLine(0, mm2inch(87.5 + xpos), mm2inch(1), mm2inch(53), mm2inch(0.3));
		String QRCode = ToQRCodeString(transferBean);
		boolean b;
		if(QRCode==null){//出错
			b=false;
		}else {
			mSmartPrint.Print_QRCode(0, 30, mm2inch(18), mm2inch(2), 'M', QRCode);
		    mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(40), mm2inch(4), mm2inch(6),2, 2, ""+transferBean.getBrandNo().substring(0, 2));	    
		    mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(69), mm2inch(1), mm2inch(1), null, false, 30, transferBean.getSendOutConfirmDate());
		    if(transferBean.getBillType() == 1317 ||transferBean.getBillType() == 1320){
		    	mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(51), mm2inch(6), mm2inch(1), null, true, 32, "店转");
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(28), 1, 1,"收："+transferBean.getShopNo()+"-"+transferBean.getShopName());
		    }else{
		    	mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(51), mm2inch(6), mm2inch(1), null, true, 32, "店退");
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(28), 1, 1,"收："+transferBean.getStoreNo()+"-"+transferBean.getStoreName());
		    }
		   
			String transferTypeName = getTransferTypeNameByType(transferBean.getTransferType());
			if (!TextUtils.isEmpty(transferTypeName)) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(60), mm2inch(6), null, false, 28, transferTypeName);
			}
			
			String recallTargetBillNo = "";
			if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())
					&& !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
				recallTargetBillNo = transferBean.getRecallTargetBillNo() + "_"
						+ transferBean.getOrderUnitNoFrom();
			} else {
				if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
					recallTargetBillNo = transferBean.getRecallTargetBillNo();
				}
				if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())) {
					recallTargetBillNo = transferBean.getOrderUnitNoFrom();
				}
			}
			
		    mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(12), 1, 1,"箱数："+transferBean.getBoxNums()+"/"+transferBean.getBoxNums());
		    if(!FileUtil.isEmpty(recallTargetBillNo)){
		    	mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(12), null, false, 20,recallTargetBillNo);
		    }
		    mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(16), 1, 1,"数量："+transferBean.getSendOutQtys());
		    mSmartPrint.PrintText(0, 30, mm2inch(63), mm2inch(16), 1, 1,transferBean.getLogisticsModeName());
		    TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
		    if(tmsLocation!=null)
		    {
		    	mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(20), 1, 1,"定位区："+ (TextUtils.isEmpty(tmsLocation.getLocateAreaName())?"":tmsLocation.getLocateAreaName()));
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(32), 1, 1,"卸货点："+ (TextUtils.isEmpty(tmsLocation.getUnloadPointName())?"":tmsLocation.getUnloadPointName()));
		    }else{
		    	mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(20), 1, 1,"定位区："+"");
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(32), 1, 1,"卸货点："+"");
		    }
		    
		    mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(24), 1, 1,"发："+transferBean.getShopNoFrom()+"-"+transferBean.getShopNameFrom());
		    mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(42), 1, 1,"单号："); 
		    mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(27), mm2inch(37), 0.3,  25 , null, true, transferBean.getBillNo());
		   
		    if(TextUtils.isEmpty(transferBean.getSendOutRemark())){
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(49), 1, 1,"备注：");
		    }else{
		    	mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(49), 1, 1,"备注："+transferBean.getSendOutRemark());
		    }
		    
		    
		    mSmartPrint.DSZPLSetCutter(1, true);
		     b=mSmartPrint.PrintText(3, 30,0, 0, 1, 1, "");
		     //最后一张打印完后释放定位数据并关闭WIFI
		     if((nums-1)==persent){
		     	TmsMap=null;
		     	if (mSmartPrint.DSWifiState()) {
		     		mSmartPrint.DSCloseWifi();}
		     }
		 
		
			
		}
		return b;

	}
	//二维码内容：单号,发货店,收货方,单据类型,品牌,箱数,数量；出错返回null
	private String ToQRCodeString(TransferBean transferBean){

		StringBuilder jsonBean=new StringBuilder();
		try {
			// Fields are comma-joined in this order: bill, sending shop, receiver, type,
			// two-character brand, box count, quantity. Any exception yields null.
			jsonBean.append(transferBean.getBillNo()+",");
			jsonBean.append(transferBean.getShopNoFrom()+",");
			if(transferBean.getBillType() == 1317 ||transferBean.getBillType() == 1320){
				jsonBean.append(transferBean.getShopNo()+",");
				jsonBean.append(transferBean.getBillType()+",");
			}else {
				jsonBean.append(transferBean.getStoreNo()+",");
				// Bill types other than 1317 and 1320 are written as the fixed code 1308.
				jsonBean.append("1308,");
			}
			// queryForFirst can yield no row. The resulting exception is caught below and turns
			// into a null QR string, so no label is printed for this bill.
			TransferDetailDtl detailDtlDb =  (TransferDetailDtl) transferDetailDtlDao.queryBuilder().where().eq("billNo", transferBean.getBillNo()).queryForFirst();
			jsonBean.append(detailDtlDb.getBrandNo().substring(0, 2)+",");
			// Rows are grouped by boxNo, so the list size is the number of distinct boxes. For
			// example, 5 detail rows spread over boxes A, A, B, C, C give 3.
			int boxnums = transferDetailDtlDao.queryBuilder().groupBy("boxNo").where().eq("billNo", transferBean.getBillNo()).query().size(); 
			// This writes the box count back onto the bean. The label's box-count line reads
			// getBoxNums, so this method must run before that line is drawn.
			transferBean.setBoxNums(boxnums);
			transferBean.setBranNo(detailDtlDb.getBrandNo());
			jsonBean.append(boxnums+",");
			jsonBean.append(""+transferBean.getSendOutQtys());
            
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonBean.toString();
	}
}
