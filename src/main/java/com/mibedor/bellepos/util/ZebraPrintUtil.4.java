package com.mibedor.bellepos.util;

import android.text.TextUtils;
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

/**
 * <p>
 * 描述：斑马打印机工具
 * <p>
 *
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {

	/**
	 * Must be assigned before printTransferDetail runs; every drawing call goes through it and
	 * none checks for null.
	 */
	private ZebraSmartPrint mSmartPrint = null;
	/**
	 * 颜色浓度
	 */
	private int dark = 5;
	/**
	 * 转货单箱明细打印
	 */
	private boolean printTransferDetail(TransferBean transferBean,
			List<TransferDetailDtl> transferDetailDtls, int pageNums,
			int presentPageNum, int presentbill, int billNums) {
		//表格X起始位置
		double hLineXposStart = 0.2;
		//表格Y起始位置
		double hLineYposStart = 0.36;
		//表格所占高度
		double vLineLength = 2.67;
		//表格所占宽度
		double hLineLength = mm2inch(238.0); 
		//纸张高度mm
		mSmartPrint.SetPageLength(mm2inch(260.0));
		// 清除内容
		mSmartPrint.PrintText(2, dark, 0.0, 0.0, 1, 1, "");
		// 设置打印方向为横向
		mSmartPrint.DSSetDirection(1);
	    //先画垂直线，左起第一列.....
		//起点0.55y
		//起点0.2x
		//垂直线长2.67
		//线宽0.01
		mSmartPrint.Print_HLine(0, 0.55, 0.2, vLineLength, 0.01);
		// Column rule x positions. Moving one of these also means moving the matching header and
		// row text x values below.
		mSmartPrint.Print_HLine(0, 0.55, 1.55, vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 2.9, vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 3.8, vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, 5.12, vLineLength, 0.01);		
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(144.6), vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(162.4), vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(180.2), vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(198.0), vLineLength, 0.01);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(215.8)+0.1, vLineLength, 0.01);
		// The right edge is the table start plus its full width, so it follows hLineLength.
		mSmartPrint.Print_HLine(0, 0.55, 0.2+hLineLength, vLineLength, 0.01);  		
		//横线，间距0.19
		//横起点0.2x
		//线長238
		//線寬0.01
		mSmartPrint.Print_VLine(0, 0.19+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		// Horizontal rules sit at y = 0.36 + 0.19*n for n = 1..15, from 0.55 up to 3.21. That
		// makes 14 bands: the header band plus 13 detail rows. The column rules above start at
		// 0.55 and run 2.67, so they end at 3.22 and span all of these bands.
		mSmartPrint.Print_VLine(0, 0.38+hLineYposStart, hLineXposStart,hLineLength , 0.01);	
		mSmartPrint.Print_VLine(0, 0.5700000000000001+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 0.76+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 0.95+hLineYposStart, hLineXposStart,hLineLength , 0.01);		
		mSmartPrint.Print_VLine(0, 1.1400000000000001+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 1.33+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 1.52+hLineYposStart, hLineXposStart,hLineLength , 0.01);		
		mSmartPrint.Print_VLine(0, 1.71+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 1.9+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 2.09+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 2.2800000000000002+hLineYposStart, hLineXposStart,hLineLength , 0.01);		
		mSmartPrint.Print_VLine(0, 2.47+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 2.66+hLineYposStart, hLineXposStart,hLineLength , 0.01);
		mSmartPrint.Print_VLine(0, 2.85+hLineYposStart, hLineXposStart,hLineLength , 0.01);		
		// 设置条形码
		if (transferBean.getBillNo().length() > 18) {
			// Only bill numbers longer than 18 characters change the barcode defaults. Shorter
			// ones print with whatever defaults are already in effect. getBillNo() must not be
			// null.
			mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
		}
		// 打印条形码
		mSmartPrint.PrintCode128(0, dark, 0.41+hLineYposStart+2.85, 0.2, 0.4, 40, 30, false, false,
				transferBean.getBillNo());
		// 发货方
		mSmartPrint.PrintText(0, dark, 0.2+hLineYposStart+2.85,0.2, 1, 1, "\u53d1\u8d27\u65B9\uff1A"
				+ transferBean.getShopNoFrom() + transferBean.getShopNameFrom());
		// 收货方--/门店直营--
		if (transferBean.getBillType() == 1317) {
			// Only bill types 1317 and 1319 print a receiver line; any other type leaves it out.
			// Type 1319 puts a space between number and name, and 1317 does not.
			mSmartPrint.PrintText(0, dark, 0.2+hLineYposStart+2.85, 2.5, 1, 1, "\u6536\u8d27\u65B9\uff1A"
					+ transferBean.getShopNo() + transferBean.getShopName());
		} else if (transferBean.getBillType() == 1319) {
			mSmartPrint.PrintText(0, dark, 0.2+hLineYposStart+2.85, 2.5, 1, 1, "\u6536\u8d27\u65B9\uff1A"
					+ transferBean.getStoreNo() + " " + transferBean.getStoreName());
		}
		// 转货单[单号]
		mSmartPrint.PrintText(0, dark, 0.51+hLineYposStart+2.85,3.23, 2, 2, "\u8F6C\u8D27\u5355["
				+transferBean.getBillNo()+ "]");
		//发货日期
		mSmartPrint.PrintText(0, dark, 0.28+hLineYposStart+2.85, 4.72, 1, 1, "\u53d1\u8d27\u65E5\u671F\uff1A"
				+ DateUtil.toDatebyDay(transferBean.getSendOutDate()));
		//收货日期
		mSmartPrint.PrintText(0, dark, 0.12+hLineYposStart+2.85, 4.72, 1, 1, "\u6536\u8d27\u65E5\u671F\uff1A");
		//发方订货单位
		if(!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
			// String.valueOf turns null into "null", so this test treats null, the literal text
			// "null" and "" alike. The label always prints; the value prints only when present.
			mSmartPrint.PrintText(0, dark, 0.28+hLineYposStart+2.85, 6.78, 1, 1, "\u53d1\u65B9\u8BA2\u8D27\u5355\u4F4D\uff1A"
					+ transferBean.getOrderUnitNameFrom());
		} else {
			mSmartPrint.PrintText(0, dark, 0.28+hLineYposStart+2.85, 6.78, 1, 1, "\u53d1\u65B9\u8BA2\u8D27\u5355\u4F4D\uff1A");
		}
		//收方订货单位
		if(!String.valueOf(transferBean.getOrderUnitName()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitName())) {
			mSmartPrint.PrintText(0, dark, 0.12+hLineYposStart+2.85, 6.78, 1, 1, "\u6536\u65B9\u8BA2\u8D27\u5355\u4F4D\uff1A"
					+ transferBean.getOrderUnitName());
		} else {
			mSmartPrint.PrintText(0, dark, 0.12+hLineYposStart+2.85, 6.78, 1, 1, "\u6536\u65B9\u8BA2\u8D27\u5355\u4F4D\uff1A");
		}
		//表头
		mSmartPrint.PrintText(0, dark, 3.06, 0.67, 1, 1, "\u5546\u54C1\u7F16\u7801");
		mSmartPrint.PrintText(0, dark, 3.06,1.9, 1, 1, "\u5546\u54C1\u540D\u79F0");
		mSmartPrint.PrintText(0, dark, 3.06,3.16, 1, 1, "\u54C1\u724C");
		mSmartPrint.PrintText(0, dark, 3.06,4.3, 1, 1, "\u7BB1\u53F7");	
		mSmartPrint.PrintText(0, dark, 3.06,5.27, 1, 1, "\u5C3A\u7801");		
		mSmartPrint.PrintText(0, dark, 3.06,5.79, 1, 1, "\u53D1\u51FA\u6570\u91CF");		
		mSmartPrint.PrintText(0, dark, 3.06,6.49, 1, 1, "\u9A8C\u8D27\u6570\u91CF");		
		mSmartPrint.PrintText(0, dark, 3.06,7.19, 1, 1, "\u5DEE\u5F02\u6570\u91CF");		
		mSmartPrint.PrintText(0, dark, 3.06,8.05, 1, 1, "\u724C\u4EF7");		
		mSmartPrint.PrintText(0, dark, 3.06,8.9, 1, 1, "\u5907\u6CE8");		
		//每页13行，行高0.19，自上而下
		int k = 13;
		//最后一頁的情況
		if (pageNums-1==presentPageNum) {
			//遍歷裝貨明細數據
			for (int i = presentPageNum*13; i<transferDetailDtls.size(); i++) {
				//商品編碼
				//商品名稱.裁剪長度5
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,0.47, 1, 1, transferDetailDtls.get(i).getItemCode());
				// Detail rows start at k = 13, so y = 0.4 + 0.19*13 = 2.87 and drop 0.19 per row,
				// down to 0.59 at k = 1. itemName must not be null. Names longer than 5 characters
				// keep their first 5; a 7-character name keeps 5. A null color prints as "null"
				// through string concatenation.
				String itemName = transferDetailDtls.get(i).getItemName();
				if (itemName.length()>5) {
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,1.68, 1, 1, itemName.substring(0, 5)+"/"+transferDetailDtls.get(i).getColorName());					
				} else {					
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,1.68, 1, 1, itemName+"/"+transferDetailDtls.get(i).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,3, 1, 1, transferDetailDtls.get(i).getBrandName());
				//空字符串不打印,null，
				if (!String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("null") && !String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("")) {
					// The box number is skipped when it is null, "null" or empty.
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,3.9, 1, 1, transferDetailDtls.get(i).getBoxNo());					
				}
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,5.27, 1, 1, transferDetailDtls.get(i).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,5.89, 1, 1, transferDetailDtls.get(i).getSendOutQty()+"");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,6.49, 1, 1, "");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,7.29, 1, 1, "");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,7.9, 1, 1, "");
				//最后添加合计
				if (i==transferDetailDtls.size()-1) {					
					// The total is written only when the list's final item is drawn, at y 0.59
					// (0.4 + 0.19*1, the k = 1 slot). If this page starts past the end of the
					// list, no rows and no total are printed.
					mSmartPrint.PrintText(0, dark, 0.5900000000000001,5.27, 1, 1, "\u5408\u8BA1");
					mSmartPrint.PrintText(0, dark, 0.5900000000000001,5.89, 1, 1, transferBean.getSendOutQtys()+"");
				}
				k = k-1;
			}
		} else {
			//非最后一页的情况，打满13行
			for (int i = presentPageNum*13; i<(presentPageNum+1)*13; i++) {
				//商品編碼
				//商品名稱.裁剪長度5
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,0.47, 1, 1, transferDetailDtls.get(i).getItemCode());
				// This branch reads exactly 13 items, indices presentPageNum*13 up to
				// (presentPageNum+1)*13 - 1. The list must hold that many, so pageNums must equal
				// the list size divided by 13, rounded up. Otherwise get() throws.
				String itemName = transferDetailDtls.get(i).getItemName();
				if (itemName.length()>5) {
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,1.68, 1, 1, itemName.substring(0, 5)+"/"+transferDetailDtls.get(i).getColorName());					
				} else {					
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,1.68, 1, 1, itemName+"/"+transferDetailDtls.get(i).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,3, 1, 1, transferDetailDtls.get(i).getBrandName());
				//空字符串不打印,null，
				if (!String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("null") && !String.valueOf(transferDetailDtls.get(i).getBoxNo()).equals("")) {
					mSmartPrint.PrintText(0, dark, 0.4+0.19*k,3.9, 1, 1, transferDetailDtls.get(i).getBoxNo());					
				}
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,5.27, 1, 1, transferDetailDtls.get(i).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,5.89, 1, 1, transferDetailDtls.get(i).getSendOutQty()+"");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,6.49, 1, 1, "");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,7.29, 1, 1, "");
				mSmartPrint.PrintText(0, dark, 0.4+0.19*k,7.9, 1, 1, "");
				k = k-1;	
			}
		}
		//获取打印人
		String assPerName = PreferenceUtils.getPrefString(context, "assistant_name", "");
		MobilePosUser userInfo = null;
		try {
			// Looks up the first user with the current shop number. A SQLException is only logged,
			// and the confirmer field then prints empty.
			userInfo = (MobilePosUser) DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder().where().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String userName = null;
		if (userInfo!=null && !TextUtils.isEmpty(userInfo.getUserName())) {
			userName = userInfo.getUserName();
		}
		
		//1  制單人
		mSmartPrint.PrintText(0, dark, hLineYposStart+0, 0.51, 1, 1, "\u5236\u5355\u4eba\uff1a"+transferBean.getCreateUser());
		//制單時間
		mSmartPrint.PrintText(0, dark, 0.2, 0.51, 1, 1, "\u5236\u5355\u65f6\u95f4\uff1a"+DateUtil.date(transferBean.getCreateTime().longValue()));
		//打印人
		mSmartPrint.PrintText(0, dark, 0.05, 0.51, 1, 1, "\u6253\u5370\u4eba\uff1a"+assPerName);
		//2  发货确认人
		if (!TextUtils.isEmpty(userName)) {
			mSmartPrint.PrintText(0, dark, hLineYposStart+0, 3.07, 1, 1, "\u53d1\u8d27\u786e\u8ba4\u4eba\uff1a"+userName);
		} else {
			mSmartPrint.PrintText(0, dark, hLineYposStart+0, 3.07, 1, 1, "\u53d1\u8d27\u786e\u8ba4\u4eba\uff1a");
		}
		//發貨确认时间
		if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
			mSmartPrint.PrintText(0, dark, 0.2, 3.07, 1, 1, "\u53d1\u8d27\u786e\u8ba4\u65f6\u95f4\uff1a"+transferBean.getSendOutConfirmDate());
		} else {
			mSmartPrint.PrintText(0, dark, 0.2, 3.07, 1, 1, "\u53d1\u8d27\u786e\u8ba4\u65f6\u95f4\uff1a");
		}
		mSmartPrint.PrintText(0, dark, 0.05, 3.07, 1, 1, "\u6253\u5370\u65f6\u95f4\uff1a"+DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		//3  收貨人，收貨時間，貨運公司
		mSmartPrint.PrintText(0, dark, hLineYposStart+0, 5.63, 1, 1, "\u6536\u8d27\u4eba\uff1a");
		mSmartPrint.PrintText(0, dark, 0.2, 5.63, 1, 1, "\u6536\u8d27\u65f6\u95f4\uff1a");
		if (!String.valueOf(transferBean.getTransportCompany()).equals("null") && !TextUtils.isEmpty(transferBean.getTransportCompany())) {
			mSmartPrint.PrintText(0, dark, 0.05, 5.63, 1, 1, "\u8d27\u8fd0\u516c\u53f8\uff1a"+transferBean.getTransportCompany());
		} else {
			mSmartPrint.PrintText(0, dark, 0.05, 5.63, 1, 1, "\u8d27\u8fd0\u516c\u53f8\uff1a");
		}
		//状态
		if (!String.valueOf(transferBean.getStatusName()).equals("null") && !TextUtils.isEmpty(transferBean.getStatusName())) {
			mSmartPrint.PrintText(0, dark, hLineYposStart+0, 7, 1, 1, "\u72b6\u6001\uff1a"+transferBean.getStatusName());
		} else {
			// When no status name is present, fixed default text is printed instead of an empty
			// value.
			mSmartPrint.PrintText(0, dark, hLineYposStart+0, 7, 1, 1, "\u72b6\u6001\uff1a\u5df2\u53d1\u672a\u6536");
		}
		if (!String.valueOf(transferBean.getSendOutRemark()).equals("null") && !TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			// Remarks over 16 characters are cut to 16 and end with "...". A 20-character remark
			// shows 16 characters plus "...".
			if (transferBean.getSendOutRemark().length()>16) {
				mSmartPrint.PrintText(0, dark, 0.2, 7, 1, 1, "\u5907\u6ce8\uff1a"+transferBean.getSendOutRemark().substring(0, 16)+"...");
			} else {				
				mSmartPrint.PrintText(0, dark, 0.2, 7, 1, 1, "\u5907\u6ce8\uff1a"+transferBean.getSendOutRemark());
			}
		} else {
			mSmartPrint.PrintText(0, dark, 0.2, 7, 1, 1, "\u5907\u6ce8\uff1a");
		}
		//页数
		mSmartPrint.PrintText(0, dark, 0.05, 7, 1, 1, "共"+pageNums+"页 当前第"+(presentPageNum+1)+"页");
		// Only this final call's result is returned. Earlier drawing calls do not affect the
		// outcome.
		Boolean isSuccess = mSmartPrint.PrintText(3, dark, 0.0, 0.0, 1, 1, "");
		//如果打印完成断开wifi
		if (billNums-1==presentbill && pageNums-1==presentPageNum) {
			// Wifi is closed only after the last page of the last bill; presentbill and
			// presentPageNum are zero-based. Closing it earlier would drop the connection for the
			// pages still to print.
			mSmartPrint.DSCloseWifi();
		}		
		return isSuccess;
	}

}
