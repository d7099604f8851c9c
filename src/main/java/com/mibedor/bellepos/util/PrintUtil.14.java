package com.mibedor.bellepos.util;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.HashMap;
import java.util.List;

public class PrintUtil extends PrinterCode implements PrinterInter {

    private SmartPrint mSmartPrint = null;

    private boolean printReturnTMSSample(BillReturnListBean transferBean, int persent, int nums) {
        Boolean isSuccess = false;

        // The page length here is in inches, unlike the mm2inch values used for drawing. 2.3
        // inches is about 58.4 mm, and the frame below ends at 40 mm.
        mSmartPrint.SetPageLength(2.3);
        mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        //矩形
        mSmartPrint.Print_HLine(0, mm2inch(1 * 21), mm2inch(1), mm2inch(3.3 * 20), mm2inch(0.3));
        // The frame starts 21 mm from the left and is 66 mm wide (3.3 × 20), ending at 87 mm. The
        // right line sits at 86.5 mm.
        mSmartPrint.Print_HLine(0, mm2inch(1 * 21), mm2inch(40), mm2inch(3.3 * 20), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(1 * 21), mm2inch(1), mm2inch(39), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(82 + 4.5), mm2inch(1), mm2inch(39), mm2inch(0.3));

        // The QR payload is built before any text is drawn because it also fills in the box count
        // printed below. On a null payload the method returns false without the closing mode 3
        // call.
        String QRCodeStr = ReturnToQRCodeString(transferBean);
        if (null == QRCodeStr) {
            return false;
        }
        //打印二维码
        mSmartPrint.Print_QRCode(0, 30, mm2inch(1 + 21), mm2inch(2), 'M', QRCodeStr);
        //打印品牌
        mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(2), null, false, 42, "" + transferBean.getBrandNo().substring(0, 2));//品牌

        //打印日期
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(72 + 4), mm2inch(1), mm2inch(1), null, false, 24,
                DateUtil.date("yyyy-MM-dd HH:mm:ss", transferBean.getSendOutDate()));//日期
        //打印类型
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(48 + 6), mm2inch(4), mm2inch(1), null, true, 24,"店退");//类型

        mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(23), null, false, 21, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());//收
        // Both sides of the slash are the same box count.
        mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(8), null, false, 21, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());//箱数
        mSmartPrint.DSZPLPrintTextLine(mm2inch(62 + 5), mm2inch(10), null, false, 24, transferBean.getLogisticsModeStr());//物流
        mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(11), null, false, 21, "数量：" + transferBean.getSendOutTotalQty());//数量

        // TmsMap is keyed by bill number. A bill with no entry still prints both captions with
        // empty values.
        TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());//tms区域 ,卸货点
        if (tmsLocation!=null){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(14), null, false, 21, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));//定位区
            mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(17), null, false, 21, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));//卸货点
        }else{
            mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(14), null, false, 21, "定位区：" );//定位区
            mSmartPrint.DSZPLPrintTextLine(mm2inch(44), mm2inch(17), null, false, 21, "卸货点：");//卸货点
        }

        mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(20), null, false, 21, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());//发
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(26), null, false, 21, "收方货管单位：" + transferBean.getOrderUnitName());//收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(30), null, false, 21, "单号：");//单号
        mSmartPrint.DSPrintCode128Dispersion(0,30,mm2inch(32),mm2inch(29),0.2,15,null,true,transferBean.getBillNo());//单号条码
        if (TextUtils.isEmpty(transferBean.getRemark())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(37), null, false, 21, "备注：");//备注

        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + 1), mm2inch(37), null, false, 21, "备注：" + transferBean.getRemark());//备注
        }

        mSmartPrint.DSZPLSetCutter(1, true);
        isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");

        // persent is the zero-based index of this label in a batch of nums. For example, with nums
        // 3 only persent 2 runs this. After it, TmsMap must be set again before the next print,
        // because the lookup above dereferences it.
        if (nums - 1 == persent) {
            TmsMap = null;
            if (mSmartPrint.DSWifiState()) { //如果wifi是连接状态 ,就关闭wifi
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    private boolean barcodeReturnTMSPrint(BillReturnListBean transferBean, int persent, int nums) {
        Boolean isSuccess = false;
        // 3.0 inches is about 76.2 mm, and the frame below ends at 54 mm.
        mSmartPrint.SetPageLength(3.0);
        mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        int xpos = 1;
        //矩形
        mSmartPrint.Print_HLine(0, mm2inch(2 * 8), mm2inch(1), mm2inch(73.0), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(2 * 8), mm2inch(54), mm2inch(73.0), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(2 * 8), mm2inch(1), mm2inch(53), mm2inch(0.3));
        // The right edge is at 82 + 5 + 0.5 + 1 = 88.5 mm, against a frame that runs from 16 mm
        // for 73 mm.
        mSmartPrint.Print_VLine(0, mm2inch(82 + 5 + 0.5 + xpos), mm2inch(1), mm2inch(53), mm2inch(0.3));

        String QRCodeStr = ReturnToQRCodeString(transferBean);
        if (null == QRCodeStr) {
            return false;
        }
        //打印二维码
        mSmartPrint.Print_QRCode(0, 30, mm2inch(2 * 9), mm2inch(2), 'M', QRCodeStr);
        //打印品牌
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(40), mm2inch(4), mm2inch(6), 2, 2, "" + transferBean.getBrandNo().substring(0, 2));//品牌
        //打印日期
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(69), mm2inch(1), mm2inch(1), null, false, 30,
                DateUtil.date("yyyy-MM-dd HH:mm:ss", transferBean.getSendOutDate()));//日期
        //打印类型
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(51), mm2inch(6), mm2inch(1), null, true, 32,"店退");//类型

        mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(28), 1, 1, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());//收
        mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(12), 1, 1, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());//箱数
        mSmartPrint.PrintText(0, 30, mm2inch(68), mm2inch(12), 1, 1, transferBean.getLogisticsModeStr());//物流
        mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(16), 1, 1, "数量：" + transferBean.getSendOutTotalQty());//数量
        TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());//tms区域 ,卸货点

        if (tmsLocation!=null) {
            mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(20), 1, 1, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));//定位区
            mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(32), 1, 1, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));//卸货点

        }else{
            mSmartPrint.PrintText(0, 30, mm2inch(41), mm2inch(20), 1, 1, "定位区：" );//定位区
            mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(32), 1, 1, "卸货点：");//卸货点

        }

        mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(24), 1, 1, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());//发
        mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(36), 1, 1, "收方货管单位：" + transferBean.getOrderUnitName());//收
        mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(42), 1, 1, "单号：");//单号
        mSmartPrint.DSPrintCode128Dispersion(0,30,mm2inch(32 - 5),mm2inch(40),0.2,15,null,true,transferBean.getBillNo());//单号条码
        if (TextUtils.isEmpty(transferBean.getRemark())) {
            mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(49), 1, 1, "备注：");//备注

        } else {
            mSmartPrint.PrintText(0, 30, mm2inch(18), mm2inch(49), 1, 1, "备注：" + transferBean.getRemark());//备注

        }

        mSmartPrint.DSZPLSetCutter(1, true);
        isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
        if (nums - 1 == persent) {
            TmsMap = null;
            if (mSmartPrint.DSWifiState()) { //如果wifi是连接状态 ,就关闭wifi
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    private HashMap<String,TmsLocation> TmsMap ;
    private Dao billDeliveryReturnDtlDao;

    /**
     * Builds the comma-separated QR payload: bill number, sending shop, store, the fixed 1308, the
     * first two characters of the brand on the first detail row, the box count and the total
     * quantity. Any exception returns null, and the callers then stop printing. That includes
     * finding no detail row, or a brand shorter than two characters.
     */
    private String ReturnToQRCodeString(BillReturnListBean returnListBean) {
        StringBuilder stringBufferQR = new StringBuilder();
        try {
            //这里查询明细，获取箱数
            stringBufferQR.append(returnListBean.getBillNo() + ",");
            stringBufferQR.append(returnListBean.getShopNoFrom() + ",");
            stringBufferQR.append(returnListBean.getStoreNo() + ",");
            stringBufferQR.append("1308,"); //这里写死
            BillDeliveryReturnDtl barndNo = (BillDeliveryReturnDtl) billDeliveryReturnDtlDao.queryBuilder().where().eq("billNo", returnListBean.getBillNo()).queryForFirst();
            stringBufferQR.append(barndNo.getBrandNo().substring(0, 2) + ",");
            // Grouping by boxNo gives one row per distinct box. For example, rows with boxes A, A
            // and B give a box count of 2.
            List dtlList = billDeliveryReturnDtlDao.queryBuilder().groupBy("boxNo").where().eq("billNo", returnListBean.getBillNo()).query();
            int boxNums = dtlList.size();
            // The box count and brand are written back onto the bean, so this has to run before
            // the label prints getBoxNums.
            returnListBean.setBoxNums(boxNums);
            returnListBean.setBranNo(barndNo.getBrandNo());
            stringBufferQR.append(boxNums + ",");
            stringBufferQR.append("" + returnListBean.getSendOutTotalQty());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return stringBufferQR.toString();
    }

    @Override
    protected boolean printReturnLabel(OutFactoryLableBean json, int persent, int nums) {
        // The offsets are set before the superclass call so that its 80 mm layout uses 18 and 1.
        mX_80 = 9 * 2;
        mY_80 = 1;
        boolean printResult = super.printReturnLabel(json, persent, nums);
        // Wifi state is only queried after the last label of the batch.
        if (nums - 1 == persent && mSmartPrint.DSWifiState()) { //如果wifi是连接状态 ,就关闭wifi
            mSmartPrint.DSCloseWifi();
        }
        return printResult;
    }

    @Override
    protected double getFontSize(FontSizeIF fontSizeIF) {
        // Any font size that is not one of the listed TMS repair-order sizes falls back to 16.
        double fontSize = 16;
        if (fontSizeIF instanceof FontSizeIF.TMSRepairOrderFontSize) {
            switch ((FontSizeIF.TMSRepairOrderFontSize) fontSizeIF) {
                case L:
                    fontSize = 20;
                    break;
                case XL:
                    fontSize = 22;
                    break;
                case XXL:
                    fontSize = 36;
                    break;
                case XXXL:
                    fontSize = 46;
                    break;

            }
        }
        return fontSize;
    }


    @Override
    protected boolean setPrinterAndDarkStart(long height, int darkness) {
        mSmartPrint.DSSetDPZplPrint(true);
        // height arrives in millimetres and is converted to inches for the page length.
        mSmartPrint.SetPageLength(mm2inch(height));
        boolean isTure = mSmartPrint.PrintText(2, darkness, 0.0, 0.0, 1, 1, "");
        // The darkness is kept so that setPrinterEnd and every barcode use the same value as the
        // page start.
        mDark = darkness;
        return isTure;
    }

    @Override
    protected boolean setPrinterEnd() {
        return mSmartPrint.PrintText(3, mDark, 0.0, 0.0, 1, 1, "");
    }

    @Override
    protected boolean setDirection(int type) {
        return mSmartPrint.DSSetDirection(type);
    }

    @Override
    protected boolean Print_VLine(double xPos, double yPos, double length, double linechung) {
        return mSmartPrint.Print_VLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(linechung));
    }

    @Override
    protected boolean Print_HLine(double xPos, double yPos, double length, double linechung) {
        return mSmartPrint.Print_HLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(linechung));
    }

    @Override
    protected boolean PrintText(double xPos, double yPos, FontSizeIF fontSizeIF, boolean isBold, String string) {
        // Empty text, and the literal "null" produced when a null value is concatenated, are both
        // sent as one space.
        string = TextUtils.isEmpty(string) ? " " : string;
        if ("null".equals(string)) {
            string = " ";
        }
        return mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), mm2inch(yPos), null, isBold, (int) getFontSize(fontSizeIF), string);
    }

    @Override
    protected boolean Print_QRCode(double xPos, double yPos, double width, String string) {
        // The coordinates are passed in millimetres without mm2inch, unlike the other drawing
        // calls.
        return mSmartPrint.DSZPLPrintImageQRCodeMM(xPos, yPos, width, string);
    }

    @Override
    protected boolean PrintCenterTextInCell(double x, double y, double width, FontSizeIF fontSizeIF, String string) {
        // Only empty text is replaced here. The literal "null" is printed as is.
        string = TextUtils.isEmpty(string) ? " " : string;
        return mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(x), mm2inch(y), mm2inch(width), null, false, (int) getFontSize(fontSizeIF), string);
    }


    @Override
    protected boolean PrintCode128(double xPos, double yPos, double height, Code128Type code128Type, boolean isEM, String string) {
        boolean isSuccess = false;
        switch (code128Type) {
            case T1:
                // Only T1 barcodes of 20 or more characters change the barcode defaults before
                // printing.
                if (string.length() >= 20) {
                    mSmartPrint.DSSetBarcodeDefaults(1, 0.3 * 10);
                }
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(height), 26, 28, isEM, false, string);
                break;
            case T2:
                // T2 uses 40 and 30. All other types use 26 and 28. An unmatched type returns
                // false without printing.
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(height), 40, 30, isEM, false, string);
                break;
            case AUTO:
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(height), 26, 28, isEM, false, string);
                break;
            case PRINT_GOODS_80:
                isSuccess = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(height), 26, 28, isEM, false, string);
                break;
        }
        return isSuccess;
    }

    @Override
    protected boolean SetCutter(int printTime, boolean isWholeCut) {
        return mSmartPrint.DSZPLSetCutter(printTime, isWholeCut);
    }

}
