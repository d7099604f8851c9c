package com.mibedor.bellepos.util;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbeno.print.util.SmartPrint;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every print method here uses mSmartPrint, so it must be non-null before one is called.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {

	private SmartPrint mSmartPrint = null;

	private HashMap<String, List<String[]>> BoxMap;
	int xpos = 3;

	/**
	 * 打印商品标签 /PTK
	 */
	private boolean printGoodTag(GoodTagBean goodTagBean, int persent, int nums) {
		// x is the left margin in mm. Columns sit at x+35 = 37 mm, x+47 = 49 mm and x+67 = 69 mm.
		int x=2;int y=30;
		// Prints two copies of the same tag, numbered 1 and 2 in the right-hand column.
		for (int i = 0; i < 2; i++) {//打印两联
			mSmartPrint.SetPageLength(mm2inch(35));
			mSmartPrint.PrintText(2, y, 0, 0, 1,
					1, "");
			mSmartPrint.DSSetDirection(0);
			mSmartPrint.DSPrintCode128Dispersion(0, y, mm2inch(x), mm2inch(3), 0.2, 5,
					null, true, goodTagBean.getBarcode());
			//第一行
			mSmartPrint.PrintText(0, y, mm2inch(x+35), mm2inch(8), 1, 1,
					"\u9500\u552e\u65e5\u671f\uff1a"+ goodTagBean.getOutDate());
			//第二行
			mSmartPrint.PrintText(0, y, mm2inch(x), mm2inch(12), 1, 1,
					"\u5546\u54c1\u7f16\u7801\uff1a"+ goodTagBean.getItemCode());
			mSmartPrint.PrintText(0, y, mm2inch(x+47), mm2inch(12), 1, 1,
					"\u5c3a\u7801\uff1a"+ goodTagBean.getSizeNo());
			//第三行
			mSmartPrint.PrintText(0, y, mm2inch(x), mm2inch(16), 1, 1,
					"\u5546\u54c1\u540d\u79f0\uff1a"+ goodTagBean.getItemName());
			//第四行
			mSmartPrint.PrintText(0, y, mm2inch(x), mm2inch(20), 1, 1,
					"\u724c\u4ef7\uff1a"+ goodTagBean.getTagPrice());
			mSmartPrint.PrintText(0, y, mm2inch(x+47), mm2inch(20), 1, 1,
					"\u73b0\u4ef7\uff1a"+ goodTagBean.getSalePrice());
			//第五行
			mSmartPrint.PrintText(0, y, mm2inch(x), mm2inch(24), 1, 1,
					"\u8425\u4e1a\u5458\uff1a"+ "");

			mSmartPrint.PrintText(0, y, mm2inch(x + 67), mm2inch(11), 1, 1,
					"\u7b2c");
			// The copy number sits half a millimetre right of the labels above and below it at 11
			// and 19 mm.
			mSmartPrint.PrintText(0, y, mm2inch(x+ 67.5), mm2inch(15), 1, 1,
					(i+1)+"");
			mSmartPrint.PrintText(0, y, mm2inch(x+67), mm2inch(19), 1, 1,
					"\u8054");
			// The mode-3 call runs only between the two copies. The second copy is closed by the
			// call after the loop.
			if(i == 0)
			{
				mSmartPrint.PrintText(3, y, 0, 0, 1,
						1, "");
			}
		}
		
		// Only this final closing call's result is returned. Results of earlier calls in the job
		// are discarded.
		Boolean isSuccess = mSmartPrint.PrintText(3, y, 0, 0,
				1, 1, "");
		// The Wi-Fi link is closed only when persent is the last index of a batch of nums labels.
		// With nums = 5 it closes on persent = 4, and persent = 5 never matches.
		if (nums - 1 == persent) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}

		return isSuccess;
	}

	/**
	 * 半熊兔标签打印
	 */
	private boolean printGoodTag2(GoodTagBean goodTagBean, int persent, int nums) {
		// Prints a single tag on a 45 mm page, with the cutter enabled before the page is closed.
		mSmartPrint.SetPageLength(mm2inch(45));
		mSmartPrint.PrintText(2, 30, 0, 0, 1,
				1, "");

		mSmartPrint.DSSetDirection(0);
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(23), mm2inch(1), 0.2, 22,
				null, true, goodTagBean.getBarcode());
		//第一行
		mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(10), 1, 1,
				"\u5546\u54c1\u7f16\u7801\uff1a"+ goodTagBean.getItemCode());
		mSmartPrint.PrintText(0, 30, mm2inch(23+43), mm2inch(10), 1, 1,
				"\u5c3a\u7801\uff1a"+ goodTagBean.getSizeNo());
		//第二行
		mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(14), 1, 1,
				"\u5546\u54c1\u540d\u79f0\uff1a"+ goodTagBean.getItemName());
		//第三行
		mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(18), 1, 1,
				"\u724c\u4ef7\uff1a"+ goodTagBean.getTagPrice());
		mSmartPrint.PrintText(0, 30, mm2inch(23+43), mm2inch(18), 1, 1,
				"\u73b0\u4ef7\uff1a"+ goodTagBean.getSalePrice());
		//第四行
		mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(22), 1, 1,
				"\u8425\u4e1a\u5458\uff1a"+ "");

		//开启切刀
		mSmartPrint.DSZPLSetCutter(1, true);

		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0,
				1, 1, "");
		if (nums - 1 == persent) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return isSuccess;
	}


	/**
	 * 生成二维码位图
	 *
	 * @param content
	 *            :二维码图片内容
	 * @param width
	 *            ：图片的宽
	 * @param height
	 *            ：图片的高
	 */
	public static Bitmap generateBitmap(String content, int width, int height) {
		QRCodeWriter qrCodeWriter = new QRCodeWriter();
		Map<EncodeHintType, String> hst = new HashMap<>();
		// The UTF-8 hint lets non-ASCII content encode.
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		Bitmap bitmap = null;
		try {
			BitMatrix encode = qrCodeWriter.encode(content,
					BarcodeFormat.QR_CODE, width, height, hst);
			int[] pixels = new int[width * height];
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					// BitMatrix.get takes (x, y), and pixels is row-major. With width 200, point
					// (5, 2) lands at index 2*200+5 = 405.
					if (encode.get(j, i)) {
						// RGB_565 has no alpha channel, so this value prints as opaque black.
						pixels[i * width + j] = 0x00000000;
					} else {
						pixels[i * width + j] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(pixels, 0, width, width, height,
					Bitmap.Config.RGB_565);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 箱外标标签打印 /PTK
	 */
	private boolean barcodeBoxPrint(TransferBean transferBean, int persent,
			int nums) {
		// BoxMap must hold an entry for this bill number. Each String[] is one box: str[0] goes to
		// the barcode and str[1] to the header. An empty list prints no boxes, but the final
		// closing call still runs.
		List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
		mSmartPrint.SetPageLength(mm2inch(60));
		// k is 0 here, so the rows at 26, 31, 37, 50 and 55 mm are not shifted.
		int k = 0;
		// x and y are mm offsets. The frame starts at y+15 = 18 mm, and the third rule sits at
		// 20.5-y = 17.5 mm.
		int x = 1;
		int y = 3;
		for (int i = 0; i < BoxMsg.size(); i++) {
			String str[] = BoxMsg.get(i);
			mSmartPrint.PrintText(2, 30,
					0, 0, 1, 1,
					"");

			mSmartPrint.DSSetDirection(0);
			// 画包裹标签框
			mSmartPrint.Print_HLine(0, mm2inch(y+15), mm2inch(x + 1), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y+15), mm2inch(x + 8), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch((20.5 - y)), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(26 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(31 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(37 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(50 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(y + 15), mm2inch(55 + k), mm2inch(73.0), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 15), mm2inch(x + 1), mm2inch(53), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(89.6 + x), mm2inch(x + 1), mm2inch(53),
					mm2inch(0.3));

			mSmartPrint.Print_VLine(0, mm2inch(y + 25), mm2inch(x + 1), mm2inch(24), mm2inch(0.3));

			mSmartPrint.Print_VLine(0, mm2inch(y + 25), mm2inch(x + 30), mm2inch(6), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 31 + k), mm2inch(x + 49), mm2inch(5.0),
					mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 39 + k), mm2inch(x + 25), mm2inch(5),
					mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 63 + k), mm2inch(x + 1), mm2inch(7), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(y + 61 + k), mm2inch(x + 25), mm2inch(5), mm2inch(0.3));

			mSmartPrint.PrintText(0, 30, mm2inch(x + 28), mm2inch(4), 1, 1,
					"\u5355\u53f7:" + transferBean.getBillNo());
			// Header reads [box]/[total]/[str[1]], e.g. [2]/[5]/[...] for i = 1 of 5 boxes.
			mSmartPrint.PrintText(0, 30, mm2inch(x + 66), mm2inch(4), 1, 1, "["
					+ (i + 1) + "]" + "/[" + BoxMsg.size() + "]" + "/[" + str[1]
					+ "]");
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(12), mm2inch(10), 1, 1, "\u53d1\u65b9");

			mSmartPrint.DSZPLPrintTextLine(mm2inch(y + 27), mm2inch(12), null, false, 21,
					transferBean.getShopNoFrom() + " "
							+ transferBean.getShopNameFrom());

			// 收货方
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(20), mm2inch(10), 1, 1, "\u6536\u65b9");
			// Receiver name and address are printed only for bill types 1317 and 1319. Any other
			// type leaves that cell blank.
			if (transferBean.getBillType() == 1317) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(y + 27), mm2inch(20), null, false, 21,
						transferBean.getShopNo() + " "
								+ transferBean.getShopName());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(y + 26), mm2inch(33), null, false, 20,
						DbManager.getInstance(context)
								.getShopAddresss(transferBean.getShopNo()));

			} else if (transferBean.getBillType() == 1319) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(y + 27), mm2inch(20), null, false, 21,
						transferBean.getStoreNo() + " "
								+ transferBean.getStoreName());
				mSmartPrint
						.DSZPLPrintTextLine(mm2inch(y + 26), mm2inch(33), null, false, 20, DbManager
								.getInstance(context).getStoreAddress(
										transferBean.getStoreNo()));

			}
			// 整单数量+重量
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(28), mm2inch(24), 1, 1, "");
			mSmartPrint.PrintText(0, 30, mm2inch(x + 18), mm2inch(27), 1, 1,
					"\u6574\u5355\u6570\u91cf:" + transferBean.getSendOutQtys());
			mSmartPrint.PrintText(0, 30, mm2inch(x + 42.5), mm2inch(27), 1, 1,
					"\u91cd\u91cf:" );
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();

			// SendOutDate is epoch milliseconds, formatted in the device's default time zone. For
			// example, 86400000 gives 1970-01-02 in UTC.
			calendar.setTimeInMillis(transferBean.getSendOutDate());
			String timeSen = formatter.format(calendar.getTime());
			mSmartPrint.PrintText(0, 30, mm2inch(x + 63.5), mm2inch(27), 1, 1,
					"\u65e5\u671f:" + timeSen);

			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(36.0), mm2inch(73.0), 1, 1, "");
			// 箱号
			if (transferBean.getBillNo().length() > 18) {
				mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
			}

			// The box barcode is skipped when the value is empty or is the literal text "null".
			if (!TextUtils.isEmpty(str[0]) && !str[0].equals("null")) {
				mSmartPrint.PrintCode128(0, 30, mm2inch(x + 22), mm2inch(38), 0.26, 30,
						30, true, false, str[0]);
			}

			// 地址
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(33), mm2inch(10), 1, 1, "\u5730\u5740");
			// 备注
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(y + 15), mm2inch(51), mm2inch(16), 1, 1, "\u5907\u6ce8");
			// A remark whose text is the literal "null" is treated as absent.
			if (transferBean.getSendOutRemark() != null
					&& !String.valueOf(transferBean.getSendOutRemark()).equals(
							"null")) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(x + 34), mm2inch(51), null, false, 21,
						transferBean.getSendOutRemark() + " ");
			}
			mSmartPrint.PrintBelle(mm2inch(x + 19.5), mm2inch(x + 2), "\u8f6c");

			// The closing call with mode 3 runs here only between boxes. The last box is closed by
			// the call after the loop, whose result is returned. With 3 boxes this runs at i = 0
			// and 1.
			if (i < BoxMsg.size() - 1) {
				mSmartPrint.PrintText(3, 30, 0, 0,
						1, 1, "");
			}
			// The cutter is set after each box's closing call, and for the last box before the
			// final call.
			mSmartPrint.DSZPLSetCutter(1, true);
		}
		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0,
				1, 1, "");
		if (nums - 1 == persent) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}

		return isSuccess;
	}

	/**
	 * 箱外标标签打印（小样式）
	 */
	private boolean printBoxSample(TransferBean transferBean, int persent,
								   int nums) {

		mSmartPrint.SetPageLength(mm2inch(60));
		// k = 2 moves the bill line up to 4.5 mm, the receiver row to 16.5 mm, the address to 26.5
		// mm, the barcode to 30.5 mm and the remark to 40.5 mm.
		int k = 2;
		// BoxMap is looked up again in each iteration. The bill number must map to a list, or the
		// loop condition fails at the first check.
		for (int i = 0; i < BoxMap.get(transferBean.getBillNo()).size(); i++) {
			List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
			String str[] = BoxMsg.get(i);
			mSmartPrint.PrintText(2, 30, 0, 0, 1,
					1, "");

			mSmartPrint.DSSetDirection(0);
			// 画包裹标签框
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(3), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(10), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(15), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(20), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(25), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(30), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(39), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(44), mm2inch(66.0), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(20), mm2inch(3), mm2inch(41), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(20 + 66), mm2inch(3), mm2inch(41), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(7 + 20), mm2inch(3), mm2inch(17), mm2inch(0.3));

			mSmartPrint.Print_VLine(0, mm2inch(7 + 20), mm2inch(25), mm2inch(5), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(7 + 20), mm2inch(19 + 20), mm2inch(5), mm2inch(0.3));

			mSmartPrint.Print_VLine(0, mm2inch(39 + k), mm2inch(20), mm2inch(5), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(66 + k), mm2inch(3), mm2inch(7), mm2inch(0.3));
			mSmartPrint.Print_VLine(0, mm2inch(59 + k), mm2inch(20), mm2inch(5), mm2inch(0.3));

			mSmartPrint.PrintText(0, 30, mm2inch(28), mm2inch(6.5 - k), 1, 1, "\u5355\u53f7:"
					+ transferBean.getBillNo());
			// [1]/[n]/[箱号]
			mSmartPrint.DSZPLPrintTextLine(mm2inch(67 + k), mm2inch(5), null, false, 21, "["
							+ (i + 1) + "]" + "/[" + BoxMsg.size() + "]"
							+ "/[" + str[1] + "]");
			// 发货方
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(11), mm2inch(7), 1, 1, "\u53d1\u65b9");
			mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 24), mm2inch(11), null, false, 18,
							transferBean.getShopNoFrom() + " "
									+ transferBean.getShopNameFrom());
			// 收货方
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(18.5 - k), mm2inch(7), 1, 1, "\u6536\u65b9");
			if (transferBean.getBillType() == 1317) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 24), mm2inch(18.5 - k), null, false, 18,
								transferBean.getShopNo() + " "
										+ transferBean.getShopName());
				mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 23), mm2inch(28.5 - k), null, false, 18,
								DbManager.getInstance(context)
										.getShopAddresss(transferBean.getShopNo()));

			} else if (transferBean.getBillType() == 1319) {
				mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 24), mm2inch(18.5 - k), null, false, 18,
								(transferBean.getStoreNo() + " " + transferBean
										.getStoreName()));
				mSmartPrint.DSZPLPrintTextLine(mm2inch(5 + 23), mm2inch(28.5 - k), null, false, 18,
								DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
			}
			// 整单数量+重量
			mSmartPrint.DSZPLPrintTextLine(mm2inch(1 + 20), mm2inch(21.0), null, false, 22,
					"\u6574\u5355\u6570\u91cf:" + transferBean.getSendOutQtys());
			mSmartPrint.DSZPLPrintTextLine(mm2inch(22 + 20), mm2inch(21.0), null, false, 22, "\u91cd\u91cf:");
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();

			calendar.setTimeInMillis(transferBean.getSendOutDate());
			String timeSen = formatter.format(calendar.getTime());
			mSmartPrint.DSZPLPrintTextLine(mm2inch(42 + 20), mm2inch(21.0), null, false, 22, "\u65e5\u671f:" + timeSen);

			// 箱号
			if (transferBean.getBillNo().length() > 18) {
				mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
			}

			if (!TextUtils.isEmpty(str[0]) && !str[0].equals("null")) {
				mSmartPrint.PrintCode128(0, 30, mm2inch(5 + 20), mm2inch(32.5 - k), 0.2, 10,
						10, true, false, str[0]);
			}

			// 地址
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(26), mm2inch(7), 1, 1, "\u5730\u5740");
			// 备注
			mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(42.5 - k), mm2inch(7), 1, 1,
					"\u5907\u6ce8");
			if (transferBean.getSendOutRemark() != null
					&& !String.valueOf(transferBean.getSendOutRemark()).equals(
					"null")) {
				mSmartPrint.PrintText(0, 30, mm2inch(20 + 8), mm2inch(42.5 - k), 1, 1,transferBean.getSendOutRemark() + " ");
			}
			mSmartPrint.PrintBelle(mm2inch(20 + 1), mm2inch(2 + k), "\u8f6c");

			if (i < BoxMsg.size() - 1) {
				mSmartPrint.PrintText(3, 30, 0, 0,
						1, 1, "");
			}
			mSmartPrint.DSZPLSetCutter(1, true);
		}
		Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0,
				1, 1, "");
		if (nums - 1 == persent) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return isSuccess;
	}

}
