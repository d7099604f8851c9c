package com.mibedor.bellepos.util;

import android.text.TextUtils;

import com.fendario.print.SmartPrint;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class PrintUtil extends PrinterCode implements PrinterInter {

	private SmartPrint mSmartPrint = null;

	private int dark = 5;

	// 打印转货单的一页明细
	private boolean printTransferDetail(TransferBean transferBean,
			List<TransferDetailDtl> transferDetailDtls,int pageNums,int presentPageNum,int presentbill,int billNums) {
		double pageHight = 0.36; // 第一行明细底部位置

		double vXpos = 0.2; //竖线开始位置

		final double depanw = 2.67; // 竖线的长度
		double hdepanw = mm2inch(238.0); //横线的最大长度

		mSmartPrint.SetPageLength(mm2inch(260));
		// This empty mode-2 call comes before all drawing, and the mode-3 call near the end comes
		// after it. New drawing must stay between them.
		mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(1);
		//竖线
		mSmartPrint.Print_HLine(0, 0.55, vXpos, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 1.55, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 2.90, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 3.80, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 5.12, depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(144.6), depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(162.4), depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(180.2), depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(198.0), depanw, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(215.8) + 0.10, depanw, 0.01);
		// This right-hand border sits at vXpos + hdepanw, the end point of every horizontal line,
		// so the rows close on the right.
		mSmartPrint.Print_HLine(0, 0.55, 0.20 + hdepanw, depanw, 0.01);

		//横线
		mSmartPrint.Print_VLine(0, pageHight + 0.19, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 0.38, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 0.5700000000000001, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 0.76, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 0.95, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.1400000000000001, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.33, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.52, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.71, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 1.9, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.09, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.2800000000000002, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.47, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.66, vXpos, hdepanw, 0.01);
		mSmartPrint.Print_VLine(0, pageHight + 2.85, vXpos, hdepanw, 0.01);

		// Barcode defaults are changed only for bill numbers longer than 18 characters. Shorter
		// numbers print with whatever defaults are already set. A null bill number throws here.
		if(transferBean.getBillNo().length()>18){
			mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
		}
		mSmartPrint.PrintCode128(0, dark, 0.41+pageHight+2.85, 0.2, 0.40, 40, 30, false, false, transferBean.getBillNo());
		mSmartPrint.PrintText(0, dark, 0.2+pageHight+2.85,0.2, 1, 1,"发货方：" + transferBean.getShopNoFrom() + transferBean.getShopNameFrom());//发货方编号,

		// Only bill types 1317 and 1319 print a receiver. 1317 takes the shop fields and 1319 the
		// store fields, and any other type leaves the receiver blank.
		if(transferBean.getBillType()==1317){
			mSmartPrint.PrintText(0, dark, 0.2+pageHight+2.85,2.50, 1, 1,"收货方：" + transferBean.getShopNo() + transferBean.getShopName());//收货方编号
		}else if(transferBean.getBillType()==1319){
			mSmartPrint.PrintText(0, dark, 0.2+pageHight+2.85, 2.50, 1, 1,"收货方：" + transferBean.getStoreNo() + " " + transferBean.getStoreName());//收货方编号1319,	
		}
		
		mSmartPrint.PrintText(0, dark, 0.51+pageHight+2.85, 3.23,2,2,"转货单[" + transferBean.getBillNo() + "]"); //发货单号

		mSmartPrint.PrintText(0, dark, 0.28+pageHight+2.85, 4.72, 1, 1,"发货日期："+ DateUtil.toDatebyDay(transferBean.getSendOutDate()));//发货时间
		mSmartPrint.PrintText(0, dark, 0.12+pageHight+2.85, 4.72, 1 ,1, "收货日期："); //到货日期
		// String.valueOf turns a null reference into "null", so this test treats null, the literal
		// text "null" and an empty value the same.
		if (String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null") || TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
			mSmartPrint.PrintText(0, dark, 0.28+pageHight+2.85, 6.78, 1 ,1, "发方订货单位：");
		} else {
			mSmartPrint.PrintText(0, dark, 0.28+pageHight+2.85, 6.78, 1 ,1, "发方订货单位：" + transferBean.getOrderUnitNameFrom());
		}
		if (String.valueOf(transferBean.getOrderUnitName()).equals("null") || TextUtils.isEmpty(transferBean.getOrderUnitName())) {
			mSmartPrint.PrintText(0, dark, 0.12+pageHight+2.85, 6.78, 1 ,1, "收方订货单位：");
		} else {
			mSmartPrint.PrintText(0, dark, 0.12+pageHight+2.85, 6.78, 1 ,1, "收方订货单位：" + transferBean.getOrderUnitName());
		}
		mSmartPrint.Print_QRCode(0, 30, 3.04+pageHight,8.5, 'M', transferBean.getBillNo());

		//抬头明细
		mSmartPrint.PrintText(0, dark, 3.06, 0.67 ,1, 1, "商品编码"); //商品编码
		mSmartPrint.PrintText(0, dark, 3.06, 1.9 ,1, 1, "商品名称");
		mSmartPrint.PrintText(0, dark, 3.06, 3.16 ,1, 1, "品牌");
		mSmartPrint.PrintText(0, dark, 3.06, 4.3 ,1, 1, "箱号");
		mSmartPrint.PrintText(0, dark, 3.06, 5.27 ,1, 1, "尺码");
		mSmartPrint.PrintText(0, dark, 3.06, 5.79 ,1, 1, "发出数量");
		mSmartPrint.PrintText(0, dark, 3.06, 6.49 ,1, 1, "验货数量");
		mSmartPrint.PrintText(0, dark, 3.06, 7.19 ,1, 1, "差异数量");
		mSmartPrint.PrintText(0, dark, 3.06, 8.05 ,1, 1, "牌价");
		mSmartPrint.PrintText(0, dark, 3.06, 8.90 ,1, 1, "备注");

		int lin = 13;
		if((pageNums-1)==presentPageNum){
			// Rows are laid out from slot 13 down to slot 1 at y = 0.4 + 0.19 × slot, so the first
			// row sits at 2.87 and the thirteenth at 0.59. pageNums must leave at most 13 rows for
			// this last page, or slots run to zero and below.
			for (int i = (presentPageNum*13); i < transferDetailDtls.size(); i++) {
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 0.47, 1, 1, transferDetailDtls.get(i).getItemCode());//商品编码
				String itemName = transferDetailDtls.get(i).getItemName();
				// A name is cut to its first 5 characters before the colour is added. A null item
				// name throws here.
				if(itemName.length()>5){
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 1.68, 1, 1, itemName.substring(0,5)+"/"+transferDetailDtls.get(i).getColorName());
				}else{
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 1.68, 1, 1, itemName+"/"+transferDetailDtls.get(i).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 3, 1, 1, transferDetailDtls.get(i).getBrandName());//品牌
				// The box number is skipped when it is null, "null" or empty, so that cell stays
				// blank.
				if (!String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("null")
						&& !String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("")) {
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 3.9, 1, 1, transferDetailDtls.get(i).getBoxNo());// 箱号
				}
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 5.27, 1, 1, transferDetailDtls.get(i).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 5.89, 1, 1, transferDetailDtls.get(i).getSendOutQty() + "");// 发出数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 6.49, 1, 1, "");// 验货数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 7.29, 1, 1, "");// 差异数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 7.90, 1, 1, "");// 牌价
                    
				if(i==(transferDetailDtls.size()-1)){//合计
					// 0.59 equals 0.4 + 0.19 × 1, the y of the bottom row slot. The total is only
					// printed while handling the list's final item.
					mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.27, 1, 1, "合计");
					mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.89, 1, 1, transferBean.getSendOutQtys() + "");
				}
				lin = lin - 1;
			}
		}else{
			// A page that is not the last always prints exactly 13 rows, so the list must hold at
			// least (presentPageNum + 1) × 13 items. A shorter list throws
			// IndexOutOfBoundsException from get.
			for (int i = (presentPageNum*13); i < ((presentPageNum+1)*13); i++) {
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 0.47, 1, 1, transferDetailDtls.get(i).getItemCode());//商品编码
				String itemName = transferDetailDtls.get(i).getItemName();
				if(itemName.length()>5){
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 1.68, 1, 1, itemName.substring(0,5)+"/"+transferDetailDtls.get(i).getColorName());
				}else{
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 1.68, 1, 1, itemName+"/"+transferDetailDtls.get(i).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 3, 1, 1, transferDetailDtls.get(i).getBrandName());//品牌
				if (!String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("null")
						&& !String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("")) {
					mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 3.9, 1, 1, transferDetailDtls.get(i).getBoxNo());// 箱号
				}
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 5.27, 1, 1, transferDetailDtls.get(i).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 5.89, 1, 1, transferDetailDtls.get(i).getSendOutQty() + "");// 发出数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 6.49, 1, 1, "");// 验货数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 7.29, 1, 1, "");// 差异数量
				mSmartPrint.PrintText(0, dark, 0.4 + (0.19 * lin), 7.90, 1, 1, "");// 牌价
                    
				lin = lin - 1;
			} 
		}
		
		// 查店铺是否有登录过营业员
		String assisName = PreferenceUtils.getPrefString(context, "assistant_name", "");
		MobilePosUser user = null;
		try {
			// Only the first user stored for the current shop is taken. A query failure is logged
			// and leaves the confirmer blank.
			user = DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String username = null;
		if(user!=null && !TextUtils.isEmpty(user.getUserName())){
			username = user.getUserName();
		}

		mSmartPrint.PrintText(0, dark, pageHight, 0.51,1, 1, "制单人：" + transferBean.getCreateUser()); //制单人
		mSmartPrint.PrintText(0, dark, 0.2, 0.51,1, 1, "制单时间：" + DateUtil.date(transferBean.getCreateTime()));//制单时间
		mSmartPrint.PrintText(0, dark, 0.05, 0.51,1, 1, "打印人：" + assisName); //打印人
		if(!TextUtils.isEmpty(username)){
			mSmartPrint.PrintText(0, dark,pageHight, 3.07,1, 1, "发货确认人：" + username);//发货确认人
		}else{
			mSmartPrint.PrintText(0, dark,pageHight, 3.07,1, 1, "发货确认人：");
		}
		if(!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())){
			mSmartPrint.PrintText(0, dark,0.2, 3.07,1, 1, "发货确认时间：" + transferBean.getSendOutConfirmDate());//发货确认时间
		}else{
			mSmartPrint.PrintText(0, dark,0.2, 3.07,1, 1, "发货确认时间：");
		}
		mSmartPrint.PrintText(0, dark, 0.05, 3.07,1, 1, "打印时间："+ DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
		mSmartPrint.PrintText(0, dark,pageHight, 5.63,1, 1, "收货人：");                  //收货人
		mSmartPrint.PrintText(0, dark, 0.2, 5.63,1, 1, "收货时间：");               //收货时间
		if (String.valueOf(transferBean.getTransportCompany()).equals("null")
				|| TextUtils.isEmpty(transferBean.getTransportCompany())) {
			mSmartPrint.PrintText(0, dark, 0.05, 5.63,1, 1,"货运公司：");
		} else {
			mSmartPrint.PrintText(0, dark, 0.05, 5.63,1, 1,"货运公司：" + transferBean.getTransportCompany());// 货运公司
		}
		
		if (String.valueOf(transferBean.getStatusName()).equals("null")
				|| TextUtils.isEmpty(transferBean.getStatusName())) {
			// An empty status prints the fixed text 已发未收.
			mSmartPrint.PrintText(0, dark, pageHight, 7,1, 1, "状态：已发未收");//状态,
		} else {
			mSmartPrint.PrintText(0, dark, pageHight, 7,1, 1, "状态：" + transferBean.getStatusName());//状态,
		}
		
		//备注
		if (String.valueOf(transferBean.getSendOutRemark()).equals("null")
				|| TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			mSmartPrint.PrintText(0, dark, 0.2, 7,1, 1, "备注：");
		} else {
			// A remark longer than 16 characters prints as its first 16 followed by "...".
			if(transferBean.getSendOutRemark().length()>16){
				mSmartPrint.PrintText(0, dark, 0.2, 7,1, 1, "备注：" + transferBean.getSendOutRemark().substring(0, 16) + "...");
			}else{
				mSmartPrint.PrintText(0, dark, 0.2, 7,1, 1, "备注：" + transferBean.getSendOutRemark());
			}
		}		
		// presentPageNum counts from zero, so one is added for display.
		mSmartPrint.PrintText(0, dark, 0.05, 7,1, 1, "共" + pageNums + "页 当前第"+(presentPageNum+1)+"页");//第几页
		
		mSmartPrint.DSZPLSetCutter(1, true);
		Boolean printState = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
		// The Wi-Fi link is closed only after the last page of the last bill, so earlier pages
		// reuse the open connection. printState is read before closing, so the result returned is
		// the page's print result.
		if((billNums-1)==presentbill && (pageNums-1)==presentPageNum){
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return printState;
	}

}
