package com.mibedor.bellepos.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.transfer.TransferHorizontalPrintBean;
import com.mibedor.bellepos.bean.transfer.TransferSizeDataBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Columns are laid out along Y and rows step down X by 0.19. The layout fields are filled by the
 * print methods and shared between them.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {
	private SmartPrint mSmartPrint = null;
	int intemp = 0;
	private int dark = 5;
	int typesend = 0, typecolmax = 0;//尺码条数，尺码列数
	private List<TransferDetailDtl> transferDtls = new ArrayList<>();
	double thirdpos =0,forthpos=0,fivepos=0,typestart=0;
	double yPoschange = 0.28;

	/**
	 * 转货单横版打印
	 *
	 * @param transferBean             转货单
	 * @param transferDtls             转货单明细
	 * @param pageNums                 全部页
	 * @param presentPageNum           当前页（从0开始）
	 * @param presentbill              当前转货单
	 * @param billNums                 转货单总数
	 * @param horizontalPrintBeanList  多页转货单
	 * @param transferSizeDataBeanList 尺码
	 * @return 是否打印成功
	 */
	private boolean transferHzDocumentPrint(TransferBean transferBean, List<TransferDetailDtl> transferDtls, int pageNums, int presentPageNum, int presentbill, int billNums,List<TransferHorizontalPrintBean> horizontalPrintBeanList,List<TransferSizeDataBean> transferSizeDataBeanList
	) {
		Map<String,List<String>> sizeMap = new HashMap<String, List<String>>();
		for(TransferSizeDataBean dataBean : transferSizeDataBeanList){
			// typecolmax is only ever raised and never reset in this class, so it keeps the widest
			// size group of any earlier call.
			if(typecolmax<parseList(dataBean.getSizeNoAll()).size()){
				typecolmax = parseList(dataBean.getSizeNoAll()).size();
			}
			sizeMap.put(dataBean.getSizeKind(),parseList(dataBean.getSizeNoAll()));
		}
		// typesend counts list entries, not distinct keys, so a repeated size kind adds a row here
		// but only one sizeMap entry.
		typesend=0;
		for(TransferSizeDataBean transferSizeDataBean : transferSizeDataBeanList){
		typesend++;
		}
		intemp=0;
		double textstartX ;
		// Must run after typesend and typecolmax are set. It draws the grid from them and sets
		// thirdpos, forthpos, fivepos and typestart, which the row printing below reads.
		print1(transferBean);
		mSmartPrint.PrintText(0, dark, 0.1, 7, 1, 1, "共" + pageNums + "页"+ "  当前第" + (presentPageNum + 1) + "页");
		//画尺码（横版）
		double typeX = 3.32 -yPoschange;
		// HashMap order decides which kind lands in which header row. Rows find their Y through
		// the saved positions, so they line up whatever that order is.
		for (String key : sizeMap.keySet()) {
			int temp=0;
			mSmartPrint.PrintText(0, dark, typeX, typestart - 0.4 + 0.1, 1, 1, key);
			for(int i=0;i<sizeMap.get(key).size();i++){
				temp++;
				mSmartPrint.PrintText(0, dark, typeX, typestart - 0.4 + 0.1+0.4*temp, 1, 1, sizeMap.get(key).get(i));
				// Saves each size's Y under key sizeKind+size, so a row's quantity prints under
				// the matching header cell.
				PreferenceUtils.setPrefString(context, key+sizeMap.get(key).get(i),""+(typestart - 0.4 + 0.1+0.4*temp));
			}
			typeX-=0.19;

		}

		textstartX = 3.49 - 0.19*(typesend)+0.02-yPoschange;
		// A page holds 14-typesend items, because the size header takes typesend of the 15 ruled
		// rows. For example, with typesend=3, page index 1 prints items 11 to 21.
		if(pageNums-1==presentPageNum){

			// Only the last page runs to the end of the list, so it may hold fewer rows.
			for (int k = (14-typesend)*presentPageNum; k < horizontalPrintBeanList.size(); k++) {
				try {
					mSmartPrint.PrintText(0, dark, textstartX-0.19, 0.35, 1, 1,horizontalPrintBeanList.get(k).getItemCode());
					mSmartPrint.PrintText(0, dark, textstartX-0.19, (thirdpos- 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(k).getItemName().getBytes("GB2312").length) / 2+1.55, 1, 1,horizontalPrintBeanList.get(k).getItemName());
					mSmartPrint.PrintText(0, dark, textstartX-0.19, thirdpos+0.1, 1, 1,horizontalPrintBeanList.get(k).getBrandName());
					if(!TextUtils.isEmpty(horizontalPrintBeanList.get(k).getBoxNo())&&horizontalPrintBeanList.get(k).getBoxNo().equals("null")==false) {
						mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, 1, 1,horizontalPrintBeanList.get(k).getBoxNo());
					}
					mSmartPrint.PrintText(0, dark, textstartX-0.19, fivepos+0.1, 1, 1,horizontalPrintBeanList.get(k).getSizeKind());
					Map<String, String> map = parseSizeList(horizontalPrintBeanList.get(k).getSizeData());
					double sizeTypePrinthengY = typestart+0.1;
					for (String key : map.keySet()) {
						// If a size has no saved position, Double.valueOf("") throws. The catch
						// then skips the rest of the row, including the total and the X step, so
						// the next item overprints this row.
						mSmartPrint.PrintText(0, dark, textstartX-0.19,  Double.valueOf(PreferenceUtils.getPrefString(context,horizontalPrintBeanList.get(k).getSizeKind()+key,"")), 1, 1,""+map.get(key));
					}
					map.clear();
					mSmartPrint.PrintText(0, dark, textstartX-0.19, 9.65, 1, 1, "" + horizontalPrintBeanList.get(k).getSendOutQtyNums());
					textstartX-=0.19;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}else{

			// Earlier pages must be full, with at least (14-typesend)*(presentPageNum+1) items. An
			// IndexOutOfBoundsException here is not caught.
			for (int k = (14-typesend)*presentPageNum; k < (14-typesend)*(presentPageNum+1); k++) {
				try {
					mSmartPrint.PrintText(0, dark, textstartX-0.19, 0.35, 1, 1,horizontalPrintBeanList.get(k).getItemCode());
					mSmartPrint.PrintText(0, dark, textstartX-0.19, (thirdpos- 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(k).getItemName().getBytes("GB2312").length) / 2+1.55, 1, 1,horizontalPrintBeanList.get(k).getItemName());
					mSmartPrint.PrintText(0, dark, textstartX-0.19, thirdpos+0.1, 1, 1,horizontalPrintBeanList.get(k).getBrandName());
					if(!TextUtils.isEmpty(horizontalPrintBeanList.get(k).getBoxNo())&&horizontalPrintBeanList.get(k).getBoxNo().equals("null")==false) {
						mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, 1, 1,horizontalPrintBeanList.get(k).getBoxNo());
					}
					mSmartPrint.PrintText(0, dark, textstartX-0.19, fivepos+0.1, 1, 1,horizontalPrintBeanList.get(k).getSizeKind());
					Map<String, String> map = parseSizeList(horizontalPrintBeanList.get(k).getSizeData());
					for (String key : map.keySet()) {
						mSmartPrint.PrintText(0, dark, textstartX-0.19,  Double.valueOf(PreferenceUtils.getPrefString(context,horizontalPrintBeanList.get(k).getSizeKind()+key,"")), 1, 1,""+map.get(key));
					}
					map.clear();
					mSmartPrint.PrintText(0, dark, textstartX-0.19, 9.65, 1, 1, "" + horizontalPrintBeanList.get(k).getSendOutQtyNums());
					textstartX-=0.19;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		if(presentPageNum==pageNums-1){
			mSmartPrint.PrintText(0, dark, textstartX-0.19, 0.65, 1, 1, "总合计：" + transferBean.getSendOutQtys());
			}

		sizeMap.clear();
		mSmartPrint.DSZPLSetCutter((byte)1, true);
		Boolean isSuccess = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
		// The WiFi link stays open between pages and bills and closes only after the last page of
		// the last bill.
		if(billNums-1==presentbill&&presentPageNum==pageNums-1){
			if(mSmartPrint.DSWifiState()){
				mSmartPrint.DSCloseWifi();
			}
		}
		return isSuccess;
	}

	private void print1(TransferBean transferBean) {
		mSmartPrint.SetPageLength(10.236220472440946);
		mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
		mSmartPrint.DSSetDirection(1);

		double lineLen = 9.9;
		for(int i=1;i<16;i++){
			// The thicker lines at 15-typesend and 15 bound the size-kind header band.
			if (i == 15||i==15-typesend){
				mSmartPrint.Print_VLine(0, 0.64+i*0.19-yPoschange, 0.15, lineLen, 0.02);
			}else{
				mSmartPrint.Print_VLine(0, 0.64+i*0.19-yPoschange, 0.15, lineLen, 0.01);
			}

		}
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, 0.15,2.67, 0.01);
		// These column dividers are shorter by typesend-1 rows, so they stop short of the
		// size-kind labels.
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, 1.45,2.67-0.19*(typesend-1), 0.01);
		thirdpos = 0;
		// Leaves room for typecolmax size columns of 0.4 plus one. For example, with typecolmax=5,
		// thirdpos=5.25, forthpos=5.95, fivepos=7.05 and typestart=7.45. The last size column then
		// ends at 9.45, before the bold line at 9.55.
		thirdpos = 8.35-(typecolmax+1)*0.4-0.7;
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, thirdpos,2.67-0.19*(typesend-1), 0.01);
		forthpos = thirdpos+0.7;
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, forthpos,2.67-0.19*(typesend-1), 0.01);
		fivepos = forthpos+1.1;
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, fivepos,2.67, 0.01);
		typestart =fivepos+0.4;
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, typestart,2.67, 0.01);
		for(int i=0;i<typecolmax-1;i++){
			mSmartPrint.Print_HLine(0, 0.83-yPoschange, typestart+(i+1)*0.4,2.67, 0.01);
		}
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, 9.55,2.67, 0.02);
		mSmartPrint.Print_HLine(0, 0.83-yPoschange, 10.05,2.67, 0.01);

		double textstartX = 3.49 - 0.19*(typesend)+0.02-yPoschange;
		mSmartPrint.PrintText(0, dark, textstartX, 0.65, 1, 1, "商品编码");
		mSmartPrint.PrintText(0, dark, textstartX, (thirdpos- 1.45 - 0.00393700787401575*120) / 2+2.15, 1, 1, "商品名称");
		mSmartPrint.PrintText(0, dark, textstartX, thirdpos+0.2, 1, 1, "品牌");
		mSmartPrint.PrintText(0, dark, textstartX, forthpos+0.45, 1, 1, "箱号");

		mSmartPrint.PrintText(0, dark, textstartX,9.7, 1, 1, "合计");

		mSmartPrint.PrintText(0, dark, 3.99-yPoschange, 3.4, 2, 2, "转货单" + "[" + transferBean.getBillNo() + "]");//单号
		// Only bill types 1317 and 1319 print a receiver line, one with shop fields and one with
		// store fields. Other types print none.
		if(transferBean.getBillType()==1317) {
			mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 2.8, 1, 1, "收货方：" + transferBean.getShopNo() + transferBean.getShopName());//门店

		}else if(transferBean.getBillType()==1319){
			mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 2.8, 1, 1, "收货方：" + transferBean.getStoreNo() + " "+transferBean.getStoreName());//仓库
		}
		mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 0.2, 1, 1, "发货方：" + transferBean.getShopNoFrom() + transferBean.getShopNameFrom());//发货方
		mSmartPrint.PrintCode128(0, dark, 3.93-yPoschange, 0.2, 0.4, 10, 10, false, true, transferBean.getBillNo());
		mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 5.2, 1, 1, "发货日期：" + DateUtil.toDatebyDay(transferBean.getSendOutDate()));
		mSmartPrint.PrintText(0, dark, 3.59-yPoschange, 5.2, 1, 1, "收货日期：");
		// String.valueOf turns a null into "null", so this test rejects both null and a literal
		// "null" text.
		if(!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null")&&!TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
			mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 8.4, 1, 1, "发方订货单位：" + transferBean.getOrderUnitNameFrom());//发方订货单位
		}else{
			mSmartPrint.PrintText(0, dark, 3.78-yPoschange, 8.4, 1, 1, "发方订货单位:");//发方订货单位

		}
		if(!String.valueOf(transferBean.getOrderUnitName()).equals("null")&&!TextUtils.isEmpty(transferBean.getOrderUnitName())) {

			mSmartPrint.PrintText(0, dark, 3.59-yPoschange, 8.4, 1, 1, "收方订货单位：" + transferBean.getOrderUnitName());//收方订货单位
		}else{
			mSmartPrint.PrintText(0, dark, 3.59-yPoschange, 8.4, 1, 1, "收方订货单位：");//收方订货单位

		}
		Bitmap bitmap = generateBitmap(transferBean.getBillNo(), 200, 200);
		if (bitmap != null) {
			mSmartPrint.DSZPLDrawGraphics(3.45-yPoschange, 7, bitmap);
		}
		String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
		MobilePosUser user = null;
		try {
			user = DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String receipt_name = null;
		if (user != null && !TextUtils.isEmpty(user.getUserName())) {
			receipt_name = user.getUserName();
		}
		mSmartPrint.PrintText(0, dark, 0.4, 0.2, 1, 1, "制单人：" + transferBean.getCreateUser());
		mSmartPrint.PrintText(0, dark, 0.25, 0.2, 1, 1,  "制单时间：" + DateUtil.date(transferBean.getCreateTime()));
		mSmartPrint.PrintText(0, dark, 0.1, 0.2, 1, 1, "打印人：" + assistantName);

		if (!TextUtils.isEmpty(receipt_name)) {
			mSmartPrint.PrintText(0, dark, 0.4, 3.07, 1, 1,  "发货确认人：" + receipt_name);
		} else {
			mSmartPrint.PrintText(0, dark, 0.4, 3.07, 1, 1,  "发货确认人：");
		}
		if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
			mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1,  "发货确认时间：" + transferBean.getSendOutConfirmDate());
		} else {
			mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1,  "发货确认时间：");
		}

		mSmartPrint.PrintText(0, dark, 0.1, 3.07, 1, 1, "打印时间：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

		mSmartPrint.PrintText(0, dark, 0.4, 5.63,1, 1,  "收货人：");
		mSmartPrint.PrintText(0, dark, 0.25, 5.63, 1, 1,  "收货时间：");
		// Only the "null" check applies here, so an empty company prints the label with nothing
		// after it.
		if(!String.valueOf(transferBean.getTransportCompany()).equals("null")) {
			mSmartPrint.PrintText(0, dark, 0.1, 5.63, 1, 1, "货运公司：" + transferBean.getTransportCompany());
		}else{
			mSmartPrint.PrintText(0, dark, 0.1, 5.63, 1, 1, "货运公司 ："  );
		}

		if(!String.valueOf(transferBean.getStatusName()).equals("null")&&!TextUtils.isEmpty(transferBean.getStatusName())) {
			mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态："+transferBean.getStatusName());
		}else{
			mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态：已发未收");
		}

		if(!String.valueOf(transferBean.getSendOutRemark()).equals("null")&&!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			// Remarks longer than 16 characters are cut to 16 and marked with "...".
			if(transferBean.getSendOutRemark().length()>16) {
				mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：" + transferBean.getSendOutRemark().substring(0,16)+"...");
			}else{
				mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：" + transferBean.getSendOutRemark());
			}
		}else{
			mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注："  );
		}

	}


}
