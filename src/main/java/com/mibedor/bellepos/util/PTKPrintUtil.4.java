package com.mibedor.bellepos.util;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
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
 * Prints transfer bills page by page through one SmartPrint; every call passes dark as its second
 * argument, so changing it affects all text, lines and the barcode.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {

	private SmartPrint mSmartPrint = null;
	private  int dark=5;

	/**
	 * Prints one page of a transfer bill: grid lines, header, up to 13 item rows,
	 * the total on the last page and the footer.
	 */
	private boolean printTransferDetail(TransferBean transferBean,
										List<TransferDetailDtl> transferDetailDtls, int pageNums,
										int presentPageNum, int presentbill, int billNums) {

		// Positions are in inches (mm2inch converts); x runs down the page, from 0.05 at the
		// footer to about 3.2 at the top, and y runs across. HLength is 238 mm, about 9.37 in.
		double OriginX = 0.36;
		double HLength = mm2inch(238);
		double VLength = 2.67;
		double LineWidth = 0.01;
		int x = 1;
		int y = 1;
		mSmartPrint.SetPageLength(mm2inch(260));
		mSmartPrint.PrintText(2, dark, 0, 0, x, y, "");
		mSmartPrint.DSSetDirection(1);
		// the rectangle of every commodity content
		mSmartPrint.Print_HLine(0, 0.55, 0.2, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, 1.55, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, 2.9, VLength,
				LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, 3.8, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, 5.12, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(144.6),
				VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(162.4),
				VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(180.2),
				VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55,
				mm2inch(198.0), VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55, mm2inch(215.8)
				+ 0.1, VLength, LineWidth);
		mSmartPrint.Print_HLine(0, 0.55,
				0.2 + HLength, VLength, LineWidth);

		// Row lines sit 0.19 in apart starting at 0.55 (0.19 + OriginX), the same pitch as the
		// item rows printed below, so the two must change together.
		mSmartPrint.Print_VLine(0, 0.19 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 0.38 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 0.5700000000000001 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 0.76 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 0.95 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.1400000000000001 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.33 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.52 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.71 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 1.9 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.09 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.2800000000000002 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.47 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.66 + OriginX, 0.2, HLength,
				LineWidth);
		mSmartPrint.Print_VLine(0, 2.85 + OriginX, 0.2, HLength,
				LineWidth);
		// This is the barcode in the second line
		if(transferBean.getBillNo().length()>18)
		mSmartPrint.DSSetBarcodeDefaults(1,3);
		// Barcode, sender line and bill title all share the 2.85 + OriginX band at the top of the
		// page.
		mSmartPrint.PrintCode128(0, dark, 0.41 + OriginX + 2.85, 0.2, 0.40, 40, 30,
				false, false, transferBean.getBillNo());
		mSmartPrint.PrintText(0, dark, 0.2 + OriginX + 2.85, 0.2, x, y, "\u53d1\u8d27\u65b9\uff1a"
				+ transferBean.getShopNoFrom() + transferBean.getShopNameFrom());
		
		if (transferBean.getBillType()==1317) {
			mSmartPrint.PrintText(0, dark, 0.2 + OriginX + 2.85, 2.5, x,
					y, "\u6536\u8d27\u65b9\uff1a"+transferBean.getShopNo() + transferBean.getShopName());
		}else if (transferBean.getBillType()==1319) {
			mSmartPrint.PrintText(0, dark, 0.2 + OriginX + 2.85, 2.5,
					x, y, "\u6536\u8d27\u65b9\uff1a"
							+ transferBean.getStoreNo() + " "
							+ transferBean.getStoreName());
		}
		
		mSmartPrint.PrintText(0, dark, 0.51 + OriginX + 2.85, 3.23, 2, 2, "\u8f6c\u8d27\u5355"+ "["
				+ transferBean.getBillNo() + "]");
		
		// 发货日期+收货日期
		mSmartPrint.PrintText(0, dark, 0.28 + OriginX + 2.85, 4.72, x, y, "\u53d1\u8d27\u65e5\u671f\uff1a"
				+ DateUtil.toDatebyDay(transferBean.getSendOutDate()));
		mSmartPrint.PrintText(0, dark, 0.12 + OriginX + 2.85, 4.72, x, y,
				"\u6536\u8d27\u65e5\u671f\uff1a");
		// 发方订货单位+收方订货单位
		if (!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getOrderUnitNameFrom()))
			mSmartPrint.PrintText(0, dark, 0.28 + OriginX + 2.85, 6.78, x, y,
					"\u53d1\u65b9\u8ba2\u8d27\u5355\u4f4d\uff1a"
							+ transferBean.getOrderUnitNameFrom());
		else
			mSmartPrint.PrintText(0, dark, 0.28 + OriginX + 2.85, 6.78, x, y, "\u53d1\u65b9\u8ba2\u8d27\u5355\u4f4d\uff1a");
		if (!String.valueOf(transferBean.getOrderUnitName()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getOrderUnitName()))
			mSmartPrint.PrintText(0, dark, 0.12 + OriginX + 2.85, 6.78, x, y,
					"\u6536\u65b9\u8ba2\u8d27\u5355\u4f4d\uff1a"
							+ transferBean.getOrderUnitName());
		else
			mSmartPrint.PrintText(0, dark, 0.12 + OriginX + 2.85, 6.78, x, y,
					"\u6536\u65b9\u8ba2\u8d27\u5355\u4f4d\uff1a");
		// 在右上角打印二维码
		Bitmap bitmap = generateBitmap(transferBean.getBillNo(),
				200, 200);
		// With no bitmap, the QR code is left out and the rest of the page still prints.
		if (bitmap != null)
			mSmartPrint.DSZPLDrawGraphics(2.85 + OriginX, 8.5, bitmap);

		mSmartPrint.PrintText(0, dark, 3.06, 0.67, x, y, "\u5546\u54c1\u7f16\u7801");
		mSmartPrint.PrintText(0, dark, 3.06, 1.9, x, y, "\u5546\u54c1\u540d\u79f0");
		mSmartPrint.PrintText(0, dark, 3.06, 3.16, x, y, "\u54c1\u724c");
		mSmartPrint.PrintText(0, dark, 3.06, 4.3, x, y, "\u7bb1\u53f7");
		mSmartPrint.PrintText(0, dark, 3.06, 5.27, x, y, "\u5c3a\u7801");
		mSmartPrint.PrintText(0, dark, 3.06, 5.79, x, y, "\u53d1\u51fa\u6570\u91cf");
		mSmartPrint.PrintText(0, dark, 3.06, 6.49, x, y, "\u9a8c\u8d27\u6570\u91cf");
		mSmartPrint.PrintText(0, dark, 3.06, 7.19, x, y, "\u5dee\u5f02\u6570\u91cf");

		mSmartPrint.PrintText(0, dark, 3.06, 8.05, x, y, "\u724c\u4ef7");
		mSmartPrint.PrintText(0, dark, 3.06, 8.9, x, y, "\u5907\u6ce8");

		// 如果是就打印到最后一页了，则不打印商品空行
		int i = 13;
		// presentPageNum is zero-based. Only the last page may hold fewer than 13 rows and only it
		// carries the total; every earlier page needs (presentPageNum + 1) * 13 entries in the
		// list.
		if (pageNums - 1 == presentPageNum) {
			for (int m = presentPageNum * 13; m < transferDetailDtls.size(); m++) {
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 0.47, x, y,
						transferDetailDtls.get(m).getItemCode());
				String itemName = transferDetailDtls.get(m).getItemName();
				// Names over 5 characters are cut to 5 so the colour still fits the column; a null
				// item name stops this call with an exception.
				if (itemName.length() > 5) {
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 1.68, x, y,
							"" + itemName.substring(0, 5) + "/"
									+ transferDetailDtls.get(m).getColorName());
				} else {
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 1.68, x, y,
							"" + itemName + "/"
									+ transferDetailDtls.get(m).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 3.0, x, y,
						transferDetailDtls.get(m).getBrandName());
				// A box number that is null, "null" or empty leaves the cell blank.
				if (!(String.valueOf(transferDetailDtls.get(m).getBoxNo())
						.equals("null") || String.valueOf(
						transferDetailDtls.get(m).getBoxNo()).equals("")))
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 3.9, x, y,
							transferDetailDtls.get(m).getBoxNo());

				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 5.27, x, y,
						transferDetailDtls.get(m).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 5.89, x, y, ""
						+ transferDetailDtls.get(m).getSendOutQty());
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 6.49, x, y, ""
						+ "");
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 7.29, x, y, ""
						+ "");
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 7.9, x, y, ""
						+ "");
				if (m == transferDetailDtls.size() - 1) {
					// The total uses x 0.59, the same x as the slot for i = 1.
					mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.27, x, y, ""
							+ "\u5408\u8ba1");
					mSmartPrint.PrintText(0, dark, 0.5900000000000001, 5.89, x, y, ""
							+ transferBean.getSendOutQtys());
				}
				i--;
			}

		} else {// 不存在空行，直接打印
			// Fills exactly 13 rows; no total is printed on these pages.
			for (int n = presentPageNum * 13; n < (presentPageNum + 1) * 13; n++) {
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 0.47, x, y,
						transferDetailDtls.get(n).getItemCode());
				String itemName = transferDetailDtls.get(n).getItemName() ;
				if (itemName.length() > 5) {
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 1.68, x, y,
							"" + itemName.substring(0, 5) + "/"
									+ transferDetailDtls.get(n).getColorName());
				} else {
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 1.68, x, y,
							"" + itemName + "/"
									+ transferDetailDtls.get(n).getColorName());
				}
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 3.0, x, y,
						transferDetailDtls.get(n).getBrandName());
				if (!(String.valueOf(transferDetailDtls.get(n).getBoxNo())
						.equals("null") || String.valueOf(
						transferDetailDtls.get(n).getBoxNo()).equals("")))
					mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 3.9, x, y,
							transferDetailDtls.get(n).getBoxNo());

				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 5.27, x, y,
						transferDetailDtls.get(n).getSizeNo());
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 5.89, x, y, ""
						+ transferDetailDtls.get(n).getSendOutQty());
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 6.49, x, y, ""
						+ "");
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 7.29, x, y, ""
						+ "");
				mSmartPrint.PrintText(0, dark, 0.40 + 0.19 * i, 7.9, x, y, ""
						+ "");
				i--;
			}
		}
		String loginName = "";
		MobilePosUser loginuser = null;
		String name =  PreferenceUtils.getPrefString(context, "assistant_name", "");
		// A failed query is only logged and leaves loginuser null, so the confirmer line prints
		// with its label alone.
		try {
			loginuser = DbManager.getInstance(context)
					.getDao(MobilePosUser.class).queryBuilder().where()
					.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Only a user with a non-empty name fills the confirmer line.
		if (loginuser != null && !TextUtils.isEmpty(loginuser.getUserName()))
			loginName = loginuser.getUserName();
		mSmartPrint.PrintText(0, dark, 0.36, 0.51, x, y, "\u5236\u5355\u4eba\uff1a"
				+ transferBean.getCreateUser());
		mSmartPrint.PrintText(0, dark, 0.2, 0.51, x, y, "\u5236\u5355\u65f6\u95f4\uff1a"
				+ DateUtil.date(transferBean.getCreateTime().longValue()));
		mSmartPrint.PrintText(0, dark, 0.05, 0.51, x, y, "\u6253\u5370\u4eba\uff1a"
				+ name);

		if (!TextUtils.isEmpty(loginName)) {
			mSmartPrint.PrintText(0, dark, 0.36, 3.07, x, y, "\u53d1\u8d27\u786e\u8ba4\u4eba\uff1a"
					+ loginName);
		} else {
			mSmartPrint.PrintText(0, dark, 0.36, 3.07, x, y, "\u53d1\u8d27\u786e\u8ba4\u4eba\uff1a");
		}
		if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
			mSmartPrint.PrintText(0, dark, 0.2, 3.07, x, y,
					"\u53d1\u8d27\u786e\u8ba4\u65f6\u95f4\uff1a"
							+ transferBean.getSendOutConfirmDate());
		} else {
			mSmartPrint.PrintText(0, dark, 0.2, 3.07, x, y,
					"\u53d1\u8d27\u786e\u8ba4\u65f6\u95f4\uff1a");
		}
		mSmartPrint.PrintText(0, dark, 0.05, 3.07, x, y,
				"\u6253\u5370\u65f6\u95f4\uff1a"
						+ DateUtil.dateToString(new Date(),
						"yyyy-MM-dd HH:mm:ss"));

		mSmartPrint.PrintText(0, dark, 0.36, 5.63, x, y, "\u6536\u8d27\u4eba\uff1a");
		mSmartPrint.PrintText(0, dark, 0.2, 5.63, x, y, "\u6536\u8d27\u65f6\u95f4\uff1a");

		if (!String.valueOf(transferBean.getTransportCompany()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getTransportCompany()))
			mSmartPrint.PrintText(0, dark, 0.05, 5.63, x, y,
					"\u8d27\u8fd0\u516c\u53f8\uff1a"
							+ transferBean.getTransportCompany());
		else
			mSmartPrint.PrintText(0, dark, 0.05, 5.63, x, y, "\u8d27\u8fd0\u516c\u53f8\uff1a");
		if (!String.valueOf(transferBean.getStatusName()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getStatusName()))
			mSmartPrint.PrintText(0, dark, 0.36, 7.0, x, y,
					"\u72b6\u6001\uff1a" + transferBean.getStatusName());
		else
			// 状态--> 转货已成功发出 未收货
			mSmartPrint.PrintText(0, dark, 0.36, 7.0, x, y,
					"\u72b6\u6001\uff1a\u5df2\u53d1\u672a\u6536");
		if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")
				&& !TextUtils.isEmpty(transferBean.getSendOutRemark())) {

			// Remarks longer than 16 characters keep their first 16 and get "..." appended;
			// shorter ones print whole.
			if (transferBean.getSendOutRemark().length() > 16) {
				mSmartPrint.PrintText(0, dark, 0.2, 7.0, x, y,
						"\u5907\u6ce8\uff1a"
								+ transferBean.getSendOutRemark().substring(0,
										16) + "...");
			} else {
				mSmartPrint.PrintText(0, dark, 0.2, 7.0, x, y,
						"\u5907\u6ce8\uff1a"
								+ transferBean.getSendOutRemark());
			}
		} else
			mSmartPrint.PrintText(0, dark, 0.2, 7.0, x, y, "\u5907\u6ce8\uff1a");
		// Shown one-based: presentPageNum 0 of pageNums 3 prints as page 1 of 3.
		mSmartPrint.PrintText(0, dark, 0.05, 7.0, x, y, "\u5171" + pageNums
				+ "\u9875 \u5f53\u524d\u7b2c" + (presentPageNum + 1) + "\u9875" );
		// The cutter is set before the final PrintText, so it applies to this page.
		mSmartPrint.DSZPLSetCutter(1, true);
		// The result of this last call is what the method returns; failures in earlier calls are
		// not checked.
		Boolean isSuccess= mSmartPrint.PrintText(3, dark, 0, 0, x, y, "");
		// Wi-Fi is closed only after the last page of the last bill, and only if it is open, so
		// multi-bill jobs keep the link until the end.
		if (billNums - 1 == presentbill && pageNums - 1 == presentPageNum)
			if (mSmartPrint.DSWifiState()){mSmartPrint.DSCloseWifi();}
		return isSuccess;
	}

}
