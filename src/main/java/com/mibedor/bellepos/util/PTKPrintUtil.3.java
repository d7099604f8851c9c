package com.mibedor.bellepos.util;

import android.graphics.Typeface;
import com.zenbeno.print.util.SmartPrint;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PTKPrintUtil extends PrinterCode implements PrinterInter {

    /**
     * Must be assigned before either print method runs, because both dereference it without a
     * check.
     */
    private SmartPrint mSmartPrint = null;

    Typeface fontface = null;

    private boolean barcodePrint(TransferBean transferBean, int persent, int nums) {

        mSmartPrint.SetPageLength(mm2inch(60));
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

        mSmartPrint.DSSetDirection(0);
        int Hshift = 0;
        int justH = 2;
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(3), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(3 + 10), mm2inch(73), mm2inch(0.3));
        // justH lifts this line to 21.5 - 2 = 19.5 mm.
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(21.5 - justH), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(28), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(33), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(38), mm2inch(73), mm2inch(0.3));

        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(51), mm2inch(73), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(56), mm2inch(73), mm2inch(0.3));

        mSmartPrint.Print_VLine(0, mm2inch(17), mm2inch(3), mm2inch(53), mm2inch(0.3));
        // The right border sits at 87 + 2.6 + 0 = 89.6 mm. Hshift moves it together with the
        // weight and date columns.
        mSmartPrint.Print_VLine(0, mm2inch(87 + 2.6 + Hshift), mm2inch(3), mm2inch(53), mm2inch(0.3));

        mSmartPrint.Print_VLine(0, mm2inch(33), mm2inch(3 + 10), mm2inch(15), mm2inch(0.3));

        mSmartPrint.Print_VLine(0, mm2inch(33), mm2inch(51), mm2inch(5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(41), mm2inch(28), mm2inch(5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(41 + 24), mm2inch(28), mm2inch(5), mm2inch(0.3));

        //第一部分内容
        mSmartPrint.PrintText(0, 30, mm2inch(26), mm2inch(7), 1, 1, "第__箱  共__箱  本箱数量__ 总数__");

        //第二部分内容
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(15), mm2inch(16), 1, 1, "发货方");
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(33), mm2inch(15), mm2inch(56), 1, 1, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(3 + 10 * 2), mm2inch(16), 1, 1, "收货方");
        //打印店仓号和名称
        if(transferBean.getBillType()== 1317){
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(33), mm2inch(3 + 10 * 2), mm2inch(56), 1, 1, transferBean.getShopNo() + " " + transferBean.getShopName());
        }else if(transferBean.getBillType()== 1319){
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(33), mm2inch(3 + 10 * 2), mm2inch(56), 1, 1, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }

        //第三部分内容
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(29), mm2inch(24), 1, 1, "");
        mSmartPrint.PrintText(0, 30, mm2inch(17 + 28 - 2.5 + Hshift), mm2inch(29), 1, 1, "重量:");

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // getSendOutDate is read as epoch milliseconds. It is formatted in the device's default
        // time zone.
        calendar.setTimeInMillis(transferBean.getSendOutDate());
        String date = formatter.format(calendar.getTime());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65.5 + Hshift), mm2inch(29), fontface, false, 21, "日期:" + date);

        //第四部分
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(36), mm2inch(73), 1, 1, "");
        // Bill numbers longer than 18 characters get other barcode defaults. The call must come
        // before the barcode is printed.
        if (transferBean.getBillNo().length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }

        mSmartPrint.PrintCode128(0, 30, mm2inch(22), mm2inch(39), 0.26, 30, 30, true, false, transferBean.getBillNo());

        //第五部分
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(17), mm2inch(52), mm2inch(16), 1, 1, "备注");
        // A null remark turns into the text "null" here, so it is skipped. A remark that really is
        // the word "null" is skipped too.
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(33), mm2inch(52), mm2inch(56), 1, 1, transferBean.getSendOutRemark() + "");
        }
        mSmartPrint.PrintBelle(mm2inch(19), mm2inch(6), "转");
        //定长切刀
        mSmartPrint.DSZPLSetCutter(1, true);

        // The result of this final call is what the method returns.
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

        // persent is zero-based, so Wi-Fi closes only after the last of nums labels. For nums = 3
        // that happens when persent is 2.
        if (nums - 1 == persent && mSmartPrint.DSWifiState()) {
            mSmartPrint.DSCloseWifi();
        }
        return isSuccess;
    }

    private boolean printSample(TransferBean transferBean, int persent, int nums) {
        int WHight = 45;
        int WWidth = 87;
        int Tshift = 4;
        // This layout uses a 45 mm page. barcodePrint uses 60 mm.
        mSmartPrint.SetPageLength(mm2inch(WHight));
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        // WWidth / 4 is integer division, so the left edge is 21 mm, not 21.75. Line 140 gets 21 +
        // 1.5 = 22.5 mm.
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(Tshift), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(10), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(19), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(28), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(WWidth / 4), mm2inch(43), mm2inch(66), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(WWidth / 4), mm2inch(Tshift), mm2inch(39), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(WWidth - 0.5), mm2inch(Tshift), mm2inch(39), mm2inch(0.3));//WWidth的数值代表了右侧的位置
        mSmartPrint.Print_VLine(0, mm2inch(39), mm2inch(10), mm2inch(18), mm2inch(0.3));

        mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(6), null, false, 22, "第_ _箱 , 共_ _箱 , 本 箱 数 量_ _, 总 数__");

        //发货方
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(WWidth / 4), mm2inch(13), mm2inch(18), null, false, 20, "发货方");
        // Sender names of 12 or more characters are split across two lines, 12 characters on the
        // first. A 15-character name puts 3 on the second line. At exactly 12 the second line is
        // only a space.
        if (transferBean.getShopNameFrom().length() >= 12) {
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(39), mm2inch(11), mm2inch(48), null, false, 18, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom().substring(0, 12));
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(37), mm2inch(15), mm2inch(48), null, false, 18, transferBean.getShopNameFrom().substring(12) + " ");
        } else {
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(39), mm2inch(13), mm2inch(48), null, false, 18, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        }
        //收货方
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(WWidth / 4), mm2inch(22), mm2inch(18), null, true, 24, "收货方");
        //打印店仓号和名称
        if(transferBean.getBillType()== 1317) {
            // The receiver line splits at 11 characters. Shorter names move down 1.5 mm to sit
            // between the two line positions.
            if (transferBean.getShopName().length() >= 11) {
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(36), mm2inch(20), mm2inch(48), null, true, 24, transferBean.getShopNo() + " " + transferBean.getShopName().substring(0, 11));
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(36), mm2inch(24), mm2inch(48), null, true, 24, transferBean.getShopName().substring(11));
            } else {
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(36), mm2inch(20 + 1.5), mm2inch(48), null, true, 24, transferBean.getShopNo() + " " + transferBean.getShopName());
            }
        }else if(transferBean.getBillType()== 1319){
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(36), mm2inch(20), mm2inch(48), null, true, 24, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }

        //条形码
        if (transferBean.getBillNo().length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }
        mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(WWidth / 4 + 1.5), mm2inch(31), 0.3, 25, null, true, transferBean.getBillNo());
        mSmartPrint.PrintBelle(mm2inch(23), mm2inch(5), "转");
        //定长切刀
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // Same rule as barcodePrint: Wi-Fi closes only after the last label.
        if (nums - 1 == persent && mSmartPrint.DSWifiState()) {
            mSmartPrint.DSCloseWifi();
        }
        return isSuccess;
    }

}
