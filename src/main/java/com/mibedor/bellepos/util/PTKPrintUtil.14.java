package com.mibedor.bellepos.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zenbeno.print.util.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PTKPrintUtil extends PrinterCode implements PrinterInter {
	private HashMap<String, TmsLocation> TmsMap;
	private Dao billDeliveryReturnDtlDao;
	private SmartPrint mSmartPrint = null;
	double y = 0.0;

	public static Bitmap createQRCode(String str, int widthAndHeight) {
		Bitmap bitmap = null;
		try {
			// widthAndHeight(mm)转为px
			int result = (int) Math.round((widthAndHeight * 10d) / 254 * 203);

			// The mm value is converted to inches (×10/254) and then to printer dots at 203 per
			// inch. For example, 20 mm gives 200/254×203 ≈ 159.8, which rounds to 160 px.
			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			// 设置字符集编码类型
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 设置边距
			hst.put(EncodeHintType.MARGIN, 0);
			BitMatrix matrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, result, result, hst);

			int width = matrix.getWidth();
			int height = matrix.getHeight();

			// 沿对角线找到第一个黑点, 裁掉四周空白
			int emptyPos = 0;
			// Scans the diagonal for the first dark module, on the rule that the QR finder pattern
			// sits in the top-left corner, so the step index equals the blank border width. If no
			// dark module is found, emptyPos stays 0 and nothing is cropped. The scan uses width
			// for both axes, so it relies on a square matrix.
			for (int y = 0; y < width; y++) {
				if (matrix.get(y, y)) {
					emptyPos = y;
					break;
				}
			}
			// Crops emptyPos from every side, which assumes the border is the same on all four
			// sides.
			width = width - emptyPos * 2;
			height = height - emptyPos * 2;
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x + emptyPos, y + emptyPos)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}

			Bitmap source = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			source.setPixels(pixels, 0, width, 0, 0, width, height);
			Matrix matrix_bp = new Matrix();
			// Scales the cropped code back up to the requested size. For example, result 160 with
			// a cropped width of 145 gives a scale of about 1.10, so the output is about 160 px
			// again. Filtering is off, so modules stay sharp-edged.
			float scale = (float) result / width;
			matrix_bp.setScale(scale, scale);
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix_bp, false);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	private boolean printReturnTMSSample(BillReturnListBean bean,
			int posprint, int posPrintNums) {
		mSmartPrint.SetPageLength(mm2inch(45));
		boolean result = false;
		int startX = 5;

		// Type 2 opens the page at darkness 30, as setPrinterAndDarkStart does. The type 3 call
		// before returning closes it, as setPrinterEnd does. Everything drawn must sit between the
		// two.
		mSmartPrint.PrintText(2, 30, 0.0d, 0.0d, 1, 1, "");

		// 设置打印方向
		mSmartPrint.DSSetDirection(0);
		// 打印外框
		mSmartPrint.Print_HLine(0, mm2inch(21), mm2inch(startX),
				mm2inch(66.0d), mm2inch(0.3d));
		mSmartPrint.Print_HLine(0, mm2inch(21), mm2inch(44),
				mm2inch(66.0d), mm2inch(0.3d));
		mSmartPrint.Print_VLine(0, mm2inch(21), mm2inch(startX),
				mm2inch(39.0d), mm2inch(0.3d));
		mSmartPrint.Print_VLine(0, mm2inch(70 + 16.5d), mm2inch(
				startX), mm2inch(39.0d), mm2inch(0.3d));

		// 打印二维码
		String sData = ReturnToQRCodeString(bean);
		// Without a QR string the label is not finished and the method returns false.
		if (sData == null) {
			return result;
		}
		int widthAndHeight = 200;
		Bitmap bitmap = null;
		bitmap = generateBitmap(sData, widthAndHeight, widthAndHeight);
		if (bitmap != null) {
			mSmartPrint
					.DSZPLDrawGraphics(mm2inch(startX + 14), mm2inch(3), bitmap);
		}
		// 打印品牌
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(6), null,
				false, 42, bean.getBrandNo().substring(0, 2)+"");
		// 打印时间
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 51), mm2inch(6), null,
				false, 24, DateUtil.date("yyyy-MM-dd HH:mm:ss", bean.getSendOutDate()));
		// 打印店退
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(startX + 49),
				mm2inch(9), mm2inch(1), null, true, 32, "店退");
		// 打印收货店铺号店铺名
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(
				startX + 25), null, false, 21,
				"收：" + bean.getStoreNo() + "-" + bean.getStoreName());
		// 打印箱数
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(startX
				+ 7), null, false, 21, "箱数：" + bean.getBoxNums() + "/"
				+ bean.getBoxNums());
		// 物流方式
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 62), mm2inch(startX
				+ 9), null, false, 24, bean.getLogisticsModeStr());
		// 打印数量
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(startX
				+ 10), null, false, 21, "数量：" + bean.getSendOutTotalQty());
		// Looked up by bill number. With no entry, both captions still print, just without values.
		TmsLocation tmsLocation = TmsMap.get(bean.getBillNo());
		if (tmsLocation != null) {
			// 定位区
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(
					startX + 13), null, false, 21, "定位区："
					+ (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? ""
							: tmsLocation.getLocateAreaName()));
			// 卸货点
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(
					startX + 16), null, false, 21, "卸货点："
					+ (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? ""
							: tmsLocation.getUnloadPointName()));
		} else {
			// 定位区
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(
					startX + 13), null, false, 21, "定位区：");
			// 卸货点
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 39), mm2inch(
					startX + 16), null, false, 21, "卸货点：");
		}
		// 发货门店号、名称
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(startX
				+ 22), null, false, 21, "发："
				+ bean.getShopNoFrom() + "-" + bean.getShopNameFrom());
		// 打印单号
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(
				startX + 29), null, false, 21, "单号：");
		// The bill number is printed as a Code 128 barcode beside the "单号：" caption.
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(startX + 30),
				mm2inch(startX + 29), 0.2, 15, null, true, bean.getBillNo());
		if (TextUtils.isEmpty(bean.getRemark())) {
			// 备注
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(
					startX + 36), null, false, 21, "备注：");
		} else {
			// 备注
			mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 17), mm2inch(
					startX + 36), null, false, 21, "备注：" + bean.getRemark());
		}
		// 切刀
		mSmartPrint.DSZPLSetCutter(1, true);
		result = mSmartPrint.PrintText(3, 30, 0.0d, 0.0d, 1, 1, "");
		
		//如果都打印完了，删除内存中的 TmsMap
		if (posPrintNums-1==posprint) {
			// posprint counts from 0, so this runs only after the last label. The map is dropped
			// and Wi-Fi is closed, so another batch needs TmsMap filled again.
			TmsMap = null;	
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}

	// 条码打印标签
	private boolean barcodeReturnTMSPrint(BillReturnListBean bean,
			int posprint, int posPrintNums) {
		// Same label content as printReturnTMSSample, but on a 60 mm page with its own offsets.
		int startX = 4;
		int startY = 16;
		mSmartPrint.SetPageLength(mm2inch(60));
		mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
		// 设置打印方向
		mSmartPrint.DSSetDirection(0);
		mSmartPrint.Print_HLine(0, mm2inch(startY), mm2inch(startX),
				mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_HLine(0, mm2inch(startY),
				mm2inch(57), mm2inch(73), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(startY), mm2inch(startX),
				mm2inch(53), mm2inch(0.3));
		mSmartPrint.Print_VLine(0, mm2inch(88.5),
				mm2inch(startX), mm2inch(53), mm2inch(0.3));

		// 打印二维码
		String sData = ReturnToQRCodeString(bean);
		if (sData == null) {
			return false;
		}
		boolean result = false;
		int widthAndHeight = 200;
		Bitmap bitmap = null;
		bitmap = generateBitmap(sData, widthAndHeight, widthAndHeight);
		if (bitmap != null) {
			mSmartPrint.DSZPLDrawGraphics(mm2inch(startX + 10), mm2inch(2),
					bitmap);
		}
		// 打印品牌
		mSmartPrint.DSZPLPrintTextLine(mm2inch(startX + 36), mm2inch(7), null,
				false, 42, bean.getBrandNo().substring(0, 2)+"");
		// 打印时间
		mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(72), mm2inch(5),
				mm2inch(1), null, false, 35, DateUtil.date("yyyy-MM-dd HH:mm:ss", bean.getSendOutDate()));
		// 打印店退
		mSmartPrint.DSZPLPrintTextLine(mm2inch(51), mm2inch(9), null, false,
				32, "店退");

		// 打印店铺名以及店铺号
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 15),
				1, 1, "收：" + bean.getStoreNo() + "-" + bean.getStoreName());
		// 打印箱数
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 37), mm2inch(startY - 1),
				1, 1, "箱数：" + bean.getBoxNums() + "/" + bean.getBoxNums());
		// 物流方式
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 64), mm2inch(startY - 1),
				1, 1, bean.getLogisticsModeStr());
		// 打印数量
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 37), mm2inch(startY + 3),
				1, 1, "数量：" + bean.getSendOutTotalQty());
		TmsLocation tmsLocation = TmsMap.get(bean.getBillNo());
		if (tmsLocation != null) {
			// 定位区
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 37), mm2inch(startY + 7),
					1, 1, "定位区："
							+ (TextUtils.isEmpty(tmsLocation
									.getLocateAreaName()) ? ""
									: tmsLocation.getLocateAreaName()));
			// 卸货点
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 19),
					1, 1, "卸货点："
							+ (TextUtils.isEmpty(tmsLocation
									.getUnloadPointName()) ? ""
									: tmsLocation.getUnloadPointName()));
		}else{
			// 定位区
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 37), mm2inch(startY + 7),
					1, 1, "定位区：");
			// 卸货点
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 19),
					1, 1, "卸货点：");
		}
				

		// 发货门店号、名称
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 11),
				1, 1,
				"发：" + bean.getShopNoFrom() + "-" + bean.getShopNameFrom());

		// 打印单号
		mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 29),
				1, 1, "单号：");
		mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(startX + 23),
				mm2inch(startY + 24), 0.3, 25, null, true, bean.getBillNo());
		
		if (TextUtils.isEmpty(bean.getRemark())) {
			// 备注
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 36),
					1, 1, "备注：");
		} else {
			// 备注
			mSmartPrint.PrintText(0, 30, mm2inch(startX + 14), mm2inch(startY + 36),
					1, 1, "备注：" + bean.getRemark());
		}
		mSmartPrint.DSZPLSetCutter(1, true);
		result = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
		//如果都打印完了，删除内存中的 TmsMap
		if (posPrintNums-1==posprint) {
			// As in printReturnTMSSample, the map is dropped and Wi-Fi is closed after the last
			// label.
			TmsMap = null;	
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}

	private String ReturnToQRCodeString(BillReturnListBean bean) {
		StringBuilder builder = new StringBuilder();
		// 单号 发货店铺号 收货店铺号 固定1308 品牌编号 总箱数 商品数量
		try {
			// Fields are comma-separated in this fixed order: bill number, sending shop, receiving
			// store, 1308, brand prefix, box count, total quantity.
			builder.append(bean.getBillNo() + ",");
			builder.append(bean.getShopNoFrom() + ",");
			builder.append(bean.getStoreNo() + ",");
			builder.append("1308" + ",");
			// 构造品牌号
			BillDeliveryReturnDtl billDeliveryReturnDtl = (BillDeliveryReturnDtl) billDeliveryReturnDtlDao
					.queryBuilder().where()
					.eq("billNo", bean.getBillNo()).queryForFirst();
			// If the bill has no detail row, or the brand number is shorter than 2 characters,
			// this throws and the method returns null.
			builder.append(billDeliveryReturnDtl.getBrandNo().substring(0, 2)
					+ ",");
			// 构造总箱数
			int boxNums = billDeliveryReturnDtlDao.queryBuilder()
					.groupBy("boxNo").where().eq("billNo", bean.getBillNo())
					.query().size();
			// Building the QR string also writes the box count and the detail's brand number onto
			// the bean. It must therefore run before the "箱数" line reads getBoxNums.
			bean.setBoxNums(boxNums);
			bean.setBranNo(billDeliveryReturnDtl.getBrandNo());
			builder.append(boxNums + ",");
			builder.append(bean.getSendOutTotalQty() + "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return builder.toString();
	}

	@Override
	protected boolean printReturnLabel(OutFactoryLableBean json, int posprint, int posPrintNums) {
		// Offsets are set before the shared layout in the superclass runs.
		mX_80 = 17;
		mY_80 = 0;
		boolean result = super.printReturnLabel(json, posprint, posPrintNums);
		// 如果打印完了,关闭wifi
		if (posPrintNums - 1 == posprint) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}

	@Override
	protected boolean printReturnDetail(BillReturnListBean json,
			List<BillDeliveryReturnDtl> bills, int posPrintNums, int posprint,
			int presentBill, int billNums) {
		mX_80 = 15;
		boolean result = super.printReturnDetail(json, bills, posPrintNums,
				posprint, presentBill, billNums);
		// 如果打印完了,关闭wifi
		if (billNums - 1 == presentBill
				&& posPrintNums - 1 == posprint) {
			if (mSmartPrint.DSWifiState()) {
				mSmartPrint.DSCloseWifi();
			}
		}
		return result;
	}
	
	@Override
	protected double getFontSize(FontSizeIF size) {
		if (size instanceof FontSizeIF.ReturnGoodFontSize) {
			switch ((FontSizeIF.ReturnGoodFontSize) size) {
			case N:
				return 20;
			case L:
				return 22;
			// XL and XXL both map to 32.
			case XL:
				return 32;
			case XXL:
				return 32;
			default:
				break;
			}
		}else if(size instanceof FontSizeIF.TMSRepairOrderFontSize){
			switch ((FontSizeIF.TMSRepairOrderFontSize)size) {
			case S:
				return 14;
			case L:
				return 20;
			case XL:
				return 22;
			case XXL:
				return 36;
			case XXXL:
				return 46;

			default:
				break;
			}
		}
		
		// Any size not matched above, including other FontSizeIF kinds, prints at 16.
		return 16;
	}

	@Override
	protected boolean setPrinterAndDarkStart(long mmLength, int dark) {
		mSmartPrint.SetPageLength(mm2inch(mmLength));
		boolean result = mSmartPrint.PrintText(2, dark, 0.0d, 0.0d, 1, 1, "");
		// The darkness is kept so that setPrinterEnd and PrintCode128 use the same value as the
		// page start.
		mDark = dark;
		return result;
	}

	@Override
	protected boolean setPrinterEnd() {
		return mSmartPrint.PrintText(3, mDark, 0.0d, 0.0d, 1, 1, "");
	}

	@Override
	protected boolean setDirection(int direction) {
		return mSmartPrint.DSSetDirection(direction);
	}

	@Override
	protected boolean Print_VLine(double xPos, double yPos, double length,
			double thick) {
		return mSmartPrint.Print_VLine(0, mm2inch(xPos), mm2inch(yPos),
				mm2inch(length), mm2inch(thick));
	}

	@Override
	protected boolean Print_HLine(double xPos, double yPos, double length,
			double thick) {
		return mSmartPrint.Print_HLine(0, mm2inch(xPos), mm2inch(yPos),
				mm2inch(length), mm2inch(thick));
	}

	@Override
	protected boolean PrintText(double xPos, double yPos, FontSizeIF fontSize,
			boolean bold, String text) {
		return mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), mm2inch(yPos),
				null, bold, (int) getFontSize(fontSize), text);
	}

	@Override
	protected boolean Print_QRCode(double xPos, double yPos,
			double widthAndHeight, String content) {
		// The size is truncated to whole mm, so 15.8 becomes 15.
		Bitmap bitmap = createQRCode(content, (int) widthAndHeight);
		boolean result = false;
		// A failed QR encode returns false without drawing anything.
		if (bitmap != null) {
			result = mSmartPrint.DSZPLDrawGraphics(mm2inch(xPos),
					mm2inch(yPos), bitmap);
		}
		return result;
	}

	@Override
	protected boolean PrintCenterTextInCell(double xPos, double yPos,
			double CellWidth, FontSizeIF fontSize, String text) {
		return mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(xPos),
				mm2inch(yPos), mm2inch(CellWidth), null, false,
				(int) getFontSize(fontSize), text);
	}
	@Override
	protected boolean PrintCode128(double xPos, double yPos,
			double barcodeHeight, Code128Type code128type,
			boolean showBarcodeValues, String content) {
		boolean result = false;
		// T1, PRINT_GOODS_80 and AUTO print identically. Any other type prints nothing and returns
		// false.
		switch (code128type) {
		case T1:
			result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos),
					mm2inch(yPos), mm2inch(barcodeHeight), 26,
					28, showBarcodeValues, false, content);
			break;
		case PRINT_GOODS_80:
			result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos),
					mm2inch(yPos), mm2inch(barcodeHeight), 26,
					28, showBarcodeValues, false, content);
			break;
		case AUTO:
			result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos),
					mm2inch(yPos), mm2inch(barcodeHeight), 26,
					28, showBarcodeValues, false, content);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	protected boolean SetCutter(int itype, boolean bCutter) {
		return mSmartPrint.DSZPLSetCutter(itype, bCutter);
	}

}
