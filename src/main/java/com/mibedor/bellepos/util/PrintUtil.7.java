package com.mibedor.bellepos.util;

import android.text.TextUtils;

import com.fendario.print.SmartPrint;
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
 * Prints the horizontal transfer document. print1 stores the column positions in fields and the
 * row code reads them back, so one instance should print one page at a time.
 */
public class PrintUtil extends PrinterCode implements PrinterInter{
		private SmartPrint mSmartPrint = null;   //标签打印机
		private int dark = 5;
    private List<TransferDetailDtl> transferDtls=new ArrayList<>();
    int intemp = 0;
    int typesend=0;
    int typecolmax=0;
    double thirdpos = 0.0;
    double forthpos = 0.0;
    double fivepos = 0.0;
    double typestart = 0.0;
    /**
     * Subtracted from every vertical position on the page, so the whole layout moves by this
     * amount.
     */
    double yPoschange=0.28;

    /**
     * Page and bill indices are zero-based. Each page holds 14 - typesend item rows.
     */
    private boolean transferHzDocumentPrint(TransferBean transferBean, List<TransferDetailDtl> transferDtls
            , int pageNums, int presentPageNum, int presentbill, int billNums
            , List<TransferHorizontalPrintBean> horizontalPrintBeanList,List<TransferSizeDataBean> transferSizeDataBeanList) {

				Map<String,List<String>> sizeMap=new HashMap<>();

        for (int j = 0; j < transferSizeDataBeanList.size(); j++) {
            // typecolmax only grows and is not reset here, so it keeps the widest size list seen
            // in any earlier call.
            if (typecolmax<parseList(transferSizeDataBeanList.get(j).getSizeNoAll()).size())
                typecolmax=parseList(transferSizeDataBeanList.get(j).getSizeNoAll()).size();
            sizeMap.put(transferSizeDataBeanList.get(j).getSizeKind(),parseList(transferSizeDataBeanList.get(j).getSizeNoAll()));
        }
        // typesend ends equal to the list size, one header row per size kind. Duplicate kinds
        // still count here but share a single sizeMap entry.
        typesend=0;
        for (int j = 0; j < transferSizeDataBeanList.size(); j++) {
            typesend++;
        }
				intemp =0;
				// Must run before the rows: it sets thirdpos, forthpos, fivepos and typestart,
				// which every row uses.
				print1(transferBean);
				mSmartPrint.PrintText(0,dark,0.1,7,1,1, "共"+pageNums + "页  当前第" + (presentPageNum+1)+"页");
				double curY = 3.3200000000000003-yPoschange;
				for (String size: sizeMap.keySet()){
					int temp = 0;
					mSmartPrint.PrintText(0,dark, curY,typestart-0.4+0.1*1,1,1, size);
					for (int k=0; k<sizeMap.get(size).size(); k++){
						temp = temp+1;
						mSmartPrint.PrintText(0,dark, curY, typestart-0.4+0.10+0.4*temp,1,1, sizeMap.get(size).get(k));
						// Saves each size's column X under the key sizeKind+sizeNo. The row loops
						// read it back to place quantities under the matching header.
						PreferenceUtils.setPrefString(context,size+sizeMap.get(size).get(k),""+(typestart-0.4+0.10+0.4*temp));
					}
					curY = curY-0.19;
				}
				// First row baseline. With typesend = 3: 3.49 - 0.57 + 0.02 - 0.28 = 2.66. Titles
				// sit here and rows start 0.19 below.
				double cur = 3.49-0.19*typesend + 0.02-yPoschange;
				if (pageNums-1 == presentPageNum) { //最后一页
				// Starts after the rows of earlier pages. With typesend = 3, page index 2 starts
				// at item 22 and runs to the end of the list.
				for (int i = (14-typesend )* presentPageNum;i <horizontalPrintBeanList.size();i++) {

					try {
						mSmartPrint.PrintText(0,dark, cur-0.19,0.35,1,1, horizontalPrintBeanList.get(i).getItemCode());
						// Centres the name by its GB2312 byte count, where a Chinese character
						// counts as two bytes.
						mSmartPrint.PrintText(0,dark, cur-0.19,1.55 + (thirdpos - 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(i).getItemName().getBytes("GB2312").length) / 2, 1,1, horizontalPrintBeanList.get(i).getItemName());
						mSmartPrint.PrintText(0,dark, cur-0.19,thirdpos+0.1,1,1, horizontalPrintBeanList.get(i).getBrandName());
						if(!TextUtils.isEmpty(horizontalPrintBeanList.get(i).getBoxNo())&& !horizontalPrintBeanList.get(i).getBoxNo().equals("null")) {
									mSmartPrint.PrintText(0,dark, cur-0.19,forthpos+0.05,1,1, horizontalPrintBeanList.get(i).getBoxNo());
                }
                mSmartPrint.PrintText(0,dark, cur-0.19,fivepos+0.1,1,1, horizontalPrintBeanList.get(i).getSizeKind());
                Map<String,String> sizeT=parseSizeList(horizontalPrintBeanList.get(i).getSizeData());
								double temproy=typestart+0.1;
                for (String key : sizeT.keySet()) {
									// A size with no saved position gives "", Double.valueOf
									// throws, and the catch below skips the rest of the row
									// without moving cur down.
									mSmartPrint.PrintText(0,dark, cur-0.19, Double.valueOf(PreferenceUtils.getPrefString(context,horizontalPrintBeanList.get(i).getSizeKind()+key,"")),1,1, ""+sizeT.get(key));
                }
                sizeT.clear();
                mSmartPrint.PrintText(0,dark, cur-0.19,9.65,1,1, ""+horizontalPrintBeanList.get(i).getSendOutQtyNums());
                cur=cur-0.19;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
				} else {
				// Full page: exactly 14 - typesend items, e.g. indices 11 to 21 for typesend = 3
				// on page index 1.
				for (int i = (14-typesend )* presentPageNum;i <(14-typesend ) * (presentPageNum + 1);i++) {


                    try {
												mSmartPrint.PrintText(0,dark, cur-0.19,0.35,1,1, horizontalPrintBeanList.get(i).getItemCode());
												mSmartPrint.PrintText(0,dark, cur-0.19,1.55 + (thirdpos - 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(i).getItemName().getBytes("GB2312").length) / 2, 1,1, horizontalPrintBeanList.get(i).getItemName());
												mSmartPrint.PrintText(0,dark, cur-0.19,thirdpos+0.1,1,1, horizontalPrintBeanList.get(i).getBrandName());
												if(!TextUtils.isEmpty(horizontalPrintBeanList.get(i).getBoxNo())&& !horizontalPrintBeanList.get(i).getBoxNo().equals("null")) {
													mSmartPrint.PrintText(0,dark, cur-0.19,forthpos+0.05,1,1, horizontalPrintBeanList.get(i).getBoxNo());
												}
												mSmartPrint.PrintText(0,dark, cur-0.19,fivepos+0.1,1,1, horizontalPrintBeanList.get(i).getSizeKind());
												Map<String,String> sizeT=parseSizeList(horizontalPrintBeanList.get(i).getSizeData());
												for (String key : sizeT.keySet()) {
													mSmartPrint.PrintText(0,dark, cur-0.19, Double.valueOf(PreferenceUtils.getPrefString(context,horizontalPrintBeanList.get(i).getSizeKind()+key,"")),1,1, ""+sizeT.get(key));
												}
												sizeT.clear();
												mSmartPrint.PrintText(0,dark, cur-0.19,9.65,1,1, ""+horizontalPrintBeanList.get(i).getSendOutQtyNums());
												cur=cur-0.19;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

				if (presentPageNum == pageNums - 1) {
            // 最后一页打印合计
						mSmartPrint.PrintText(0,dark,cur-0.19,0.65,1,1, "总合计：" + transferBean.getSendOutQtys());
				}
				 sizeMap.clear();
				mSmartPrint.DSZPLSetCutter(1, true);
				// The result of this final call is what the method returns.
				Boolean isSuccess = mSmartPrint.PrintText(3,dark,0,0,1,1, "");

        // WiFi is closed only after the last page of the last bill.
        if(billNums - 1 == presentbill&&
                presentPageNum == pageNums - 1) {
					//关闭WIFI
					if (mSmartPrint.DSWifiState()) {
						mSmartPrint.DSCloseWifi();
					}
				}
        return isSuccess;

    }




		private void print1(TransferBean transferBean){
			mSmartPrint.SetPageLength(10.236220472440946);
			mSmartPrint.PrintText(2,dark,0,0,1,1,  "");

			mSmartPrint.DSSetDirection(1);
			for (int i=1; i<16; i++) {
				// The bottom rule and the rule under the size header rows are drawn twice as
				// thick.
				if (i == 15 || i == 15-typesend) {
					mSmartPrint.Print_VLine(0,0.64+0.19*i-yPoschange,0.15,9.9,0.02);
				} else {
					mSmartPrint.Print_VLine(0,0.64+0.19*i-yPoschange,0.15,9.9,0.01);
				}
			}
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,0.15,2.67,0.01);
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,1.45,2.67-0.19*(typesend-1),0.01);
			thirdpos = 0;
			// Size columns take 0.4 each. With typecolmax = 5: thirdpos 5.25, forthpos 5.95,
			// fivepos 7.05, typestart 7.45, and the last size column ends at 9.45, before the 9.55
			// rule.
			thirdpos =8.350000000000001-(typecolmax+1)*0.4-0.7;
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,thirdpos,2.67-0.19*(typesend-1),0.01);
			forthpos = thirdpos+0.7;
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,forthpos,2.67-0.19*(typesend-1),0.01);
			fivepos = forthpos + 1.1;
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,fivepos,2.67,0.01);
			typestart = fivepos+0.4;
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,typestart,2.67,0.01);
			for(int j=0; j<typecolmax-1; j++) {
				mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,typestart+(j+1)*0.4,2.67,0.01);
			}
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,9.55,2.67,0.02);
			mSmartPrint.Print_HLine(0,0.8300000000000001-yPoschange,10.05,2.67,0.01);

			double curX = 3.49-0.19*typesend + 0.02-yPoschange;
			mSmartPrint.PrintText(0,dark,curX,0.65,1,1,  "商品编码");
			mSmartPrint.PrintText(0,dark,curX,2.15+(thirdpos-1.45-0.4724409448818898)/2,1,1, "商品名称");
			mSmartPrint.PrintText(0,dark,curX,thirdpos+0.2,1,1,  "品牌");
			mSmartPrint.PrintText(0,dark,curX,forthpos+0.45,1,1,  "箱号");
			mSmartPrint.PrintText(0,dark,curX,9.700000000000001,1,1,  "合计");
			mSmartPrint.PrintText(0,dark,3.99-yPoschange,3.4,2,2, "转货单["+transferBean.getBillNo()+"]");
			// Only bill types 1317 and 1319 print a receiver line.
			if (transferBean.getBillType() == 1317){
				mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,2.8,1,1,  "收货方："+transferBean.getShopNo()+transferBean.getShopName());
			}else if (transferBean.getBillType() == 1319){
				mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,2.8,1,1,  "收货方："+transferBean.getStoreNo()+" "+transferBean.getStoreName());
			}
			mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,0.2,1,1, "发货方："+transferBean.getShopNoFrom()+transferBean.getShopNameFrom());    //调出方名称
			mSmartPrint.PrintCode128(0,dark,3.9299999999999997-yPoschange,0.2,0.4,10,10,false,true,transferBean.getBillNo());

			mSmartPrint.PrintText(0, dark, 3.7800000000000002-yPoschange, 5.2, 1, 1, "发货日期：" + DateUtil.toDatebyDay(transferBean.getSendOutDate()));
			mSmartPrint.PrintText(0, dark, 3.59-yPoschange, 5.2, 1, 1, "收货日期：");

            // String.valueOf turns null into "null", so both null and the literal text "null"
            // print the bare label.
            if (!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null")&&
						!TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
				mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,8.4,1,1,  "发方订货单位："+transferBean.getOrderUnitNameFrom());
			}else{
				mSmartPrint.PrintText(0,dark,3.7800000000000002-yPoschange,8.4,1,1,  "发方订货单位:");
			}
			if (!String.valueOf(transferBean.getOrderUnitName()).equals("null")&&
						!TextUtils.isEmpty(transferBean.getOrderUnitName())) {
				mSmartPrint.PrintText(0,dark,3.59-yPoschange,8.4,1,1,  "收方订货单位："+transferBean.getOrderUnitName());
			}else{
				mSmartPrint.PrintText(0,dark,3.59-yPoschange,8.4,1,1, "收方订货单位：");
			}
			//QRCODE
			mSmartPrint.Print_QRCode(0,30,3.83-yPoschange,7,'M',transferBean.getBillNo());
			//左边
			String   assistantName=PreferenceUtils.getPrefString(context, "assistant_name","");
			MobilePosUser mobilePosUser;
			String personName = null;
			try {
				// The confirming person is the first user stored for the current shop. On
				// SQLException the name stays blank.
				mobilePosUser = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where()
						.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
				if (mobilePosUser!=null && !TextUtils.isEmpty(mobilePosUser.getUserName())){
					personName = mobilePosUser.getUserName();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mSmartPrint.PrintText(0,dark,0.4,0.2,1,1,  "制单人："+transferBean.getCreateUser());
			mSmartPrint.PrintText(0,dark,0.25,0.2,1,1, "制单时间：" + DateUtil.date(transferBean.getCreateTime()));
			mSmartPrint.PrintText(0,dark,0.10,0.2,1,1, "打印人：" + assistantName);
			if (!TextUtils.isEmpty(personName)){
				mSmartPrint.PrintText(0,dark,0.4,3.07,1,1, "发货确认人：" + personName);
			}else {
				mSmartPrint.PrintText(0,dark,0.4,3.07,1,1, "发货确认人：");
			}
			if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())){
				mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1, "发货确认时间：" + transferBean.getSendOutConfirmDate());
			}else {
				mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1, "发货确认时间：");
			}
			mSmartPrint.PrintText(0, dark, 0.10, 3.07, 1, 1, "打印时间：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));



			//右边
			mSmartPrint.PrintText(0,dark,0.4,5.63,1,1, "收货人：");
			mSmartPrint.PrintText(0,dark,0.25,5.63,1,1, "收货时间：");
			if (!String.valueOf(transferBean.getTransportCompany()).equals("null")) {
				mSmartPrint.PrintText(0,dark,0.10,5.63,1,1, "货运公司：" + transferBean.getTransportCompany());
			}else{
				mSmartPrint.PrintText(0,dark,0.10,5.63,1,1,"货运公司 ："+"");
			}
			if (!String.valueOf(transferBean.getStatusName()).equals("null")&&
						!TextUtils.isEmpty(transferBean.getStatusName())) {
				mSmartPrint.PrintText(0,dark,0.4,7,1,1,  "状态："+transferBean.getStatusName());
			}else{
				mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态：已发未收");
			}
			if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")&&
						!TextUtils.isEmpty(transferBean.getSendOutRemark())) {
				// Longer remarks are cut to 16 characters plus "..." to fit the field.
				if (transferBean.getSendOutRemark().length()>16){
					mSmartPrint.PrintText(0,dark,0.25,7,1,1, "备注："+transferBean.getSendOutRemark().substring(0,16)+"...");
				}else{
					mSmartPrint.PrintText(0,dark,0.25,7,1,1, "备注："+transferBean.getSendOutRemark());
				}
			}else{
				mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：");
			}


		}
}
