package com.mibedor.bellepos.util;

import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Label and test-page printing through SmartPrint. Positions are given in millimetres and
 * converted with mm2inch.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {



	private SmartPrint mSmartPrint = null;

	// 打印浓度
	private int dark = 5;

	/**
	 * Must be set before a test page is printed; its IP address is read unconditionally.
	 */
	private WifiInfo wifiInfo = null;

	/**
	 * 打印测试页
	 */
	private boolean PrintDocTest() {
		boolean ret;
		// 设置纸张长度
		mSmartPrint.SetPageLength(5);
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		mSmartPrint.PrintText(0, 30, mm2inch(20), mm2inch(15), 2, 2, "云海RS1-打印测试页");
		mSmartPrint.PrintText(0, 30, mm2inch(40), mm2inch(25), 2, 2, "移动POS");
		mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(35), 1, 1, "恭喜！");
		mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(40), 1, 1, "如果你可以读取这段信息，说明打印机与PDA连接正常");
		mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(45), 1, 1, "打印时间：" + DateUtil.date(new Date().getTime()));
		// Both branches print the same model text, whatever printAModel holds.
		if (PreferenceUtils.getPrefInt(context, "printAModel", 0) == 0) {
			mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(50), 1, 1, "打印机型号：博思得IQ1202");
		} else {
			mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(50), 1, 1, "打印机型号：博思得IQ1202");
		}
		mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(55), 1, 1, "打印机IP地址：" + xmlIP);
		// Because intToIp never returns an empty string, this line is printed on every test page.
		if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))){
				mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(60), 1, 1, "PDA IP地址：" + intToIp(wifiInfo.getIpAddress()));
		}
		// Only the test pages use the dark setting for the final call; the labels pass 30.
		ret = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
		//关闭连接
		if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
			mSmartPrint.DSCloseWifi();
		}
		return ret;
	}

	/**
	 * 打印标签测试页
	 */
	private boolean PrintTagTest() {
		boolean ret;
		// 设置纸张长度
		mSmartPrint.SetPageLength(3);
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		mSmartPrint.PrintText(0, 30, mm2inch(30), mm2inch(3), 1, 1, "云海RS1-打印测试页");
		mSmartPrint.PrintText(0, 30, mm2inch(35), mm2inch(7), 1, 1, "移动POS");
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(11), 1, 1, "恭喜！");
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(15), 1, 1, "打印机与PDA连接正常");
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(19), 1, 1, "打印时间：" + DateUtil.date(new Date().getTime()));
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(24), 1, 1, "打印机型号：博思得IQ1202");
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(28), 1, 1, "打印机IP地址：" + xmlIP);
		if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
		mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(32), 1, 1, "PDA IP地址：" + intToIp(wifiInfo.getIpAddress()));
		}
		ret = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
		//关闭连接
		if (mSmartPrint != null && mSmartPrint.DSWifiState()) {
			mSmartPrint.DSCloseWifi();
		}
		return ret;
	}

	/**
	 * Printer IP shown on the test pages.
	 */
	private String xmlIP;
	/**
	 * Used by ToQRCodeString to read the detail rows of a bill.
	 */
	private Dao transferDetailDtlDao;
	/**
	 * Location and unload point per bill number; cleared after the last copy of a label job.
	 */
	private HashMap<String,TmsLocation> TmsMap;


	// 将获取的int转为ip地址
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * Prints one copy of a transfer label; the caller loops over nums copies, passing the copy
	 * index as persent.
	 */
	private boolean printTMSSample(TransferBean transferBean, int persent, int nums) {
		boolean ret;
		mSmartPrint.SetPageLength(mm2inch(45));
		int xpos = 5;
		// Every job issues a mode-2 call before any drawing and a mode-3 call at the end.
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(0);

		mSmartPrint.Print_HLine(0, mm2inch(16 + 5), mm2inch(xpos), mm2inch(60 + 6), mm2inch(0.3)); // 横向画线
		mSmartPrint.Print_HLine(0, mm2inch(16 + 5), mm2inch(44), mm2inch(60 + 6), mm2inch(0.3)); // 横向画线
		mSmartPrint.Print_VLine(0, mm2inch(16 + 5), mm2inch(xpos), mm2inch(33 + 6), mm2inch(0.3)); // 纵向画线
		mSmartPrint.Print_VLine(0, mm2inch(70 + 16.5), mm2inch(xpos), mm2inch(33 + 6), mm2inch(0.3)); // 纵向画线

		// 打印二维码
		String QRCodeStr = ToQRCodeString(transferBean);
		// Returning before anything else is drawn means a bill whose QR data cannot be built
		// produces no label.
		if (QRCodeStr == null) {
			return false;
		}

		// 二维码
		Bitmap bitmap = generateBitmap(QRCodeStr, 200, 200);
		if (bitmap != null) {
			mSmartPrint.DSZPLDrawGraphics(mm2inch(19), mm2inch(3), bitmap);
		}
		// 品牌编码
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(3 + 3), null, false, 42, "" + transferBean.getBrandNo().substring(0, 2));// 品牌编码

		// 配货单日期
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(73.0), mm2inch(3 + 3), mm2inch(1), null, false, 24, transferBean.getSendOutConfirmDate());
		// 调拨类型
		if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
			// 店转
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(54.0), mm2inch(3 + 3 + 3), mm2inch(1), null, true, 32, "店转");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(28), null, false, 21, "收：" + transferBean.getShopNo() + "-" + transferBean.getShopName());
		} else {
			// 店退
			mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(58), mm2inch(3 + 3 + 3), mm2inch(1), null, true, 32, "店退");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(28), null, false, 21, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());
		}

		String transferTypeName = getTransferTypeNameByType(transferBean.getTransferType());
		if (!TextUtils.isEmpty(transferTypeName)){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(3 + 3 + 3), null, false, 20, transferTypeName);
		}
		
		// Both present gives "recallTargetBillNo_orderUnitNoFrom", e.g. "R1_U2"; otherwise
		// whichever one exists; if neither, nothing is printed.
		String orderUnitNoFrom = "";
		if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())
				&& !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())){
			orderUnitNoFrom = transferBean.getRecallTargetBillNo()+"_"+transferBean.getOrderUnitNoFrom();
		}
		else if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())){
			orderUnitNoFrom = transferBean.getRecallTargetBillNo();
		}
		else if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())){
			orderUnitNoFrom = transferBean.getOrderUnitNoFrom();
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(4 + 4 + 4), null, false, 21, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());
		if (!FileUtil.isEmpty(orderUnitNoFrom)){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(64.0), mm2inch(4 + 4 + 4), null, false, 21, orderUnitNoFrom);
		}
		mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(5 + 5 + 5), null, false, 21, "数量：" + transferBean.getSendOutQtys());
		mSmartPrint.DSZPLPrintTextLine(mm2inch(64.0), mm2inch(5 + 5 + 5), null, false, 21, transferBean.getLogisticsModeName());// 物流名称
		// 定位区
		TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
		if (tmsLocation != null){//判断点位信息是否存在
			mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(18), null, false, 21, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName())?"":tmsLocation.getLocateAreaName()));
			mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(21), null, false, 21, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName())?"":tmsLocation.getUnloadPointName()));
		}
		else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(18), null, false, 21, "定位区：");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(44.0), mm2inch(21), null, false, 21, "卸货点：");
		}
		// 发地
		mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(25), null, false, 21, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());
		// 单号
		mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(34), null, false, 21, "单号：");
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(32), mm2inch(33), 0.2, 15, null, true, transferBean.getBillNo());
		// 备注
		if (!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(41), null, false, 21, "备注：" + transferBean.getSendOutRemark());
		}
		else {
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22.0), mm2inch(41), null, false, 21, "备注：");
		}
		mSmartPrint.DSZPLSetCutter(1, true);
		// The mode-3 call comes last and its result is what the method returns; the cutter setting
		// above must precede it.
		ret = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
		// 最后一联时
		if (nums - 1 == persent) {
			TmsMap=null;
			//关闭连接
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return ret;
	}

	/**
	 * 条形码打印
	 */
	private boolean barcodeTMSPrint(TransferBean transferBean, int persent, int nums) {
		boolean ret;
		mSmartPrint.SetPageLength(mm2inch(60));
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

		mSmartPrint.DSSetDirection(0);
		mSmartPrint.Print_HLine(0, mm2inch(14 + 3), mm2inch(2), mm2inch(50 + 21 + 2), mm2inch(0.3)); // 横向画线
		mSmartPrint.Print_HLine(0, mm2inch(14 + 3), mm2inch(2 + 53), mm2inch(50 + 21 + 2), mm2inch(0.3)); // 横向画线
		mSmartPrint.Print_VLine(0, mm2inch(14 + 3), mm2inch(2), mm2inch(45 + 6 + 2), mm2inch(0.3)); // 纵向画线
		mSmartPrint.Print_VLine(0, mm2inch(82 + 7 + 0.5), mm2inch(2), mm2inch(45 + 6 + 2), mm2inch(0.3)); // 纵向画线

		// 打印二维码
		String QRCodeStr = ToQRCodeString(transferBean);
		if (QRCodeStr == null) {
			return false;
		}

		// 二维码
		Bitmap bitmap = generateBitmap(QRCodeStr, 200, 200);
		if (bitmap != null) {
			mSmartPrint.DSZPLDrawGraphics(mm2inch(15.0), mm2inch(0), bitmap);
		}

		// 品牌编码
		mSmartPrint.DSZPLPrintTextLine(mm2inch(40.0), mm2inch(3 + 2), null, false, 42, "" + transferBean.getBrandNo().substring(0, 2));
		// 配货单日期
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(70.0), mm2inch(1 + 2), mm2inch(1), null, false, 35, transferBean.getSendOutConfirmDate());
		// 调拨类型
		if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
			// 店转
			mSmartPrint.DSZPLPrintTextLine(mm2inch(49.0), mm2inch(5 + 2), null, false, 30, "店转");
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(29), 1, 1, "收：" + transferBean.getShopNo() + "-" + transferBean.getShopName());
		} else {
			// 店退
			mSmartPrint.DSZPLPrintTextLine(mm2inch(49.0), mm2inch(5 + 2), null, false, 30, "店退");
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(29), 1, 1, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());
		}

		String transferTypeName = getTransferTypeNameByType(transferBean.getTransferType());
		if (!TextUtils.isEmpty(transferTypeName)){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(61.0), mm2inch(5 + 2), null, false, 28, transferTypeName);
		}
		
		String orderUnitNoFrom = "";
		if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())
				&& !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())){
			orderUnitNoFrom = transferBean.getRecallTargetBillNo()+"_"+transferBean.getOrderUnitNoFrom();
		}
		else if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())){
			orderUnitNoFrom = transferBean.getRecallTargetBillNo();
		}
		else if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom())){
			orderUnitNoFrom = transferBean.getOrderUnitNoFrom();
		}
		mSmartPrint.PrintText(0, 30, mm2inch(40.0), mm2inch(13.0), 1, 1, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());
		if (!FileUtil.isEmpty(orderUnitNoFrom)){
			mSmartPrint.DSZPLPrintTextLine(mm2inch(64.0), mm2inch(13.0), null, false, 20, orderUnitNoFrom);
		}
		mSmartPrint.PrintText(0, 30, mm2inch(40.0), mm2inch(17.0), 1, 1, "数量：" + transferBean.getSendOutQtys());
		mSmartPrint.PrintText(0, 30, mm2inch(64.0), mm2inch(17.0), 1, 1, transferBean.getLogisticsModeName());// 物流名称
		// 定位区
		TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
		if (tmsLocation != null){//判断点位信息是否存在
		mSmartPrint.PrintText(0, 30, mm2inch(40.0), mm2inch(21.0), 1, 1, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName())?"":tmsLocation.getLocateAreaName()));
		mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(33.0), 1, 1, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName())?"":tmsLocation.getUnloadPointName()));
		}
		else {
			mSmartPrint.PrintText(0, 30, mm2inch(40.0), mm2inch(21.0), 1, 1, "定位区：");
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(33.0), 1, 1, "卸货点：");
		}
		// 发地
		mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(25.0), 1, 1, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());
		// 单号
		mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(42.0), 1, 1, "单号：");
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(28.0), mm2inch(39.0), 0.3, 25, null, true, transferBean.getBillNo());
		// 备注
		if (!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(49.0), 1, 1, "备注：" + transferBean.getSendOutRemark());
		}
		else{
			mSmartPrint.PrintText(0, 30, mm2inch(19.0), mm2inch(49.0), 1, 1, "备注：");
		}
		mSmartPrint.DSZPLSetCutter(1, true);
		ret = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
		// 最后一联时
		if (nums - 1 == persent) {
			TmsMap=null;
			//关闭连接
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return ret;
	}

	/**
	 * Builds "billNo,shopNoFrom,receiver,billType,brand2,boxNums,qty", e.g.
	 * "B1,S1,S2,1317,AB,3,40". Store returns always carry 1308 as the type.
	 */
	private String ToQRCodeString(TransferBean transferBean) {
		StringBuilder paramBuilder = new StringBuilder();

		try {
			paramBuilder.append(transferBean.getBillNo() + ",");
			paramBuilder.append(transferBean.getShopNoFrom() + ",");
			// Bill types 1317 and 1320 are shop transfers addressed to a shop; every other type is
			// a store return addressed to a store.
			if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
				paramBuilder.append(transferBean.getShopNo() + ",");
				paramBuilder.append(transferBean.getBillType() + ",");
			} else {
				paramBuilder.append(transferBean.getStoreNo() + ",");
				paramBuilder.append("1308,");
			}
			// Any failure in this block, including a bill with no detail rows (one is null) or a
			// brand number shorter than two characters, makes the whole method return null, and
			// both label methods then print nothing.
			TransferDetailDtl one = (TransferDetailDtl) transferDetailDtlDao.queryBuilder().where().eq("billNo", transferBean.getBillNo()).queryForFirst();
			paramBuilder.append(one.getBrandNo().substring(0, 2) + ",");
			// Grouping by boxNo makes the row count the number of distinct boxes, not the number
			// of detail lines.
			List<TransferDetailDtl> detailDtls = transferDetailDtlDao.queryBuilder().groupBy("boxNo").where().eq("billNo", transferBean.getBillNo()).query();
			int boxNums = detailDtls.size();
			// Side effect the label layout depends on: box count and brand are written back onto
			// the bean here, so the "箱数" line must be printed after this method has run.
			transferBean.setBoxNums(boxNums);
			transferBean.setBranNo(one.getBrandNo());
			paramBuilder.append(boxNums + ",");
			paramBuilder.append(transferBean.getSendOutQtys()+"");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return paramBuilder.toString();
	}
}
