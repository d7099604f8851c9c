package com.mibedor.bellepos.util;

import android.text.TextUtils;

import com.fendario.print.SmartPrint;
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

/**
 * Builds tag labels and transfer box labels on a SmartPrint printer. Positions are written in
 * millimetres and passed through mm2inch before each call.
 */
public class PrintUtil extends PrinterCode implements PrinterInter {

    // 单号 -> 箱信息列表
    private HashMap<String, List<String[]>> BoxMap;
    /**
     * Must be set before any print method runs, since the methods call it without a null check.
     */
    private SmartPrint mSmartPrint = null;


    int xpos = 3;


    // --------------------吊牌--------------------

    /**
     * 吊牌打印（两联）
     */
    private boolean printGoodTag(GoodTagBean goodTagBean, int persent, int nums) {

        // Prints the same tag twice, each copy on its own page of length 1.5 with its copy number
        // at the right edge.
        for (int i = 0; i < 2; i++) {

            // Page length and direction are set for every copy before any content is drawn. Each
            // copy opens with PrintText(2, ...) and is cut afterwards.
            mSmartPrint.SetPageLength(1.5);

            mSmartPrint.PrintText(2, 30, 0.0, 0.0,
                    1, 1, "");
            mSmartPrint.DSSetDirection(0);

            // This local hides the field xpos = 3, so the left column starts at 2 mm.
            int xpos = 2;

            mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(xpos), mm2inch(1), 0.2, 19, null,
                    true, goodTagBean.getBarcode());
            //"销售日期  2016/12/12"
            mSmartPrint.PrintText(0, 30, mm2inch(37), mm2inch(11), 1, 1, "销售日期：" + goodTagBean.getOutDate());
            //"商品编码  编码"
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(15), 1, 1, "商品编码：" + goodTagBean.getItemCode());
            // "尺码   尺码"
            mSmartPrint.PrintText(0, 30, mm2inch(49), mm2inch(15), 1, 1, "尺码：" + goodTagBean.getSizeNo());
            // "商品名称   名称"
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(19), 1, 1, "商品名称：" + goodTagBean.getItemName());
            //"牌价   10元"
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(23), 1, 1, "牌价：" + goodTagBean.getTagPrice());
            //"现价   10元"
            mSmartPrint.PrintText(0, 30, mm2inch(49), mm2inch(23), 1, 1, "现价：" + goodTagBean.getSalePrice());
            //"营业员  Username ID：1001 "联"  "
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(27), 1, 1, "营业员：");
            // "第" at 69 mm, the copy number at 2 + 67.5 = 69.5 mm and "联" at 69 mm stack at 14, 18
            // and 22 mm. Together they read as the copy's ordinal, 1 or 2.
            mSmartPrint.PrintText(0, 30, mm2inch(69), mm2inch(14), 1, 1, "第");


            //1
            mSmartPrint.PrintText(0, 30, mm2inch(xpos + 67.5), mm2inch(18), 1, 1, i + 1 + "");

            mSmartPrint.PrintText(0, 30, mm2inch(69), mm2inch(22), 1, 1, "联");
            //走纸切割
            mSmartPrint.DSZPLSetCutter(1, true);

            // The first copy is closed here and the second by the call after the loop, so each
            // copy is closed once. Only the second copy's result is returned.
            if (i == 0)
                mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                        1, 1, "");
        }

        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                1, 1, "");


        // persent is treated as a zero-based position in a batch of nums labels. With nums = 5,
        // only persent = 4 closes Wi-Fi, and earlier labels leave the connection open for the next
        // call.
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }
        return isSuccess;

    }

    /**
     * 吊牌打印（单联）
     */
    private boolean printGoodTag2(GoodTagBean goodTagBean, int persent, int nums) {

        // This is the single-copy variant: one page of length 3.0 with the columns moved right (23
        // mm and 66 mm instead of 2 mm and 49 mm), and no sale date or copy number.
        mSmartPrint.SetPageLength(3.0);

        mSmartPrint.PrintText(2, 30, 0.0, 0.0,
                1, 1, "");
        mSmartPrint.DSSetDirection(0);

        mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(23), mm2inch(1), 0.2, 22, null,
                true, goodTagBean.getBarcode());
        //"商品编码  编码"
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(10), 1, 1, "商品编码：" + goodTagBean.getItemCode());
        // "尺码   尺码"
        mSmartPrint.PrintText(0, 30, mm2inch(66), mm2inch(10), 1, 1, "尺码：" + goodTagBean.getSizeNo());
        // "商品名称   名称"
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(14), 1, 1, "商品名称：" + goodTagBean.getItemName());
        //"牌价   10元"
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(18), 1, 1, "牌价：" + goodTagBean.getTagPrice());
        //"现价   10元"
        mSmartPrint.PrintText(0, 30, mm2inch(66), mm2inch(18), 1, 1, "现价：" + goodTagBean.getSalePrice());
        //"营业员"
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(22), 1, 1, "营业员：");

        //走纸切割
        mSmartPrint.DSZPLSetCutter(1, true);

        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                1, 1, "");


        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }
        return isSuccess;

    }


// -----------------发货箱标签-----------------

    /**
     * 发货箱标签打印
     */
    private boolean barcodeBoxPrint(TransferBean transferBean, int persent, int nums) {
        // The bill number must have an entry in BoxMap, because the list's size is read with no
        // null check. Each entry holds the box barcode at index 0 and, at index 1, the text shown
        // in the third bracket of the box counter.
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        int ypos = 4;
        // This local hides the field xpos = 3. With 1 here, the right border sits at 89.6 + 1 =
        // 90.6 mm, and the weight, date and corner mark also shift right by 1 mm.
        int xpos = 1;
        for (int i = 0; i < BoxMsg.size(); i++) {
            String[] msg = BoxMsg.get(i);

            // Each box is its own page. The length is set, the page is opened with PrintText(2,
            // ...), grid lines are drawn, then text, then the page is cut.
            mSmartPrint.SetPageLength(3);

            mSmartPrint.PrintText(2, 30, 0.0, 0.0,
                    1, 1, "");

            mSmartPrint.DSSetDirection(0);
            /** 横线 **/
            //下单填写栏

            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(1), mm2inch(73.0), mm2inch(0.3)); //上
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(8), mm2inch(73.0), mm2inch(0.3));
            //发方
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(20.5 - ypos), mm2inch(73.0), mm2inch(0.3));
            //收方
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(25), mm2inch(73.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(30), mm2inch(73.0), mm2inch(0.3));

            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(36), mm2inch(73.0), mm2inch(0.3)); //下

            //下单填写栏
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(49), mm2inch(73.0), mm2inch(0.3)); //上
            mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(54), mm2inch(73.0), mm2inch(0.3));
            /** 竖线 **/
            //外框竖线
            mSmartPrint.Print_VLine(0, mm2inch(18), mm2inch(1), mm2inch(53.0), mm2inch(0.3));
            mSmartPrint.Print_VLine(0, mm2inch(89.6 + xpos), mm2inch(1), mm2inch(53.0), mm2inch(0.3));

            mSmartPrint.Print_VLine(0, mm2inch(28), mm2inch(1), mm2inch(24.0), mm2inch(0.3));//竖线 1

            mSmartPrint.Print_VLine(0, mm2inch(28), mm2inch(30), mm2inch(6.0), mm2inch(0.3));//竖线 2
            mSmartPrint.Print_VLine(0, mm2inch(34), mm2inch(49), mm2inch(5.0), mm2inch(0.3));//竖线 2.1
            mSmartPrint.Print_VLine(0, mm2inch(42), mm2inch(25), mm2inch(5.0), mm2inch(0.3));//竖线 2.2

            mSmartPrint.Print_VLine(0, mm2inch(66), mm2inch(1), mm2inch(7.0), mm2inch(0.3));//竖线 3
            mSmartPrint.Print_VLine(0, mm2inch(64), mm2inch(25), mm2inch(5.0), mm2inch(0.3));//竖线 3.1

            /** 第一行 **/
            //单号
            mSmartPrint.PrintText(0, 30, mm2inch(29), mm2inch(3), 1, 1, "单号:" + transferBean.getBillNo());
            //箱序号
            mSmartPrint.PrintText(0, 30, mm2inch(67), mm2inch(3), 1, 1, "[" + (i + 1) + "]/[" + BoxMsg.size() + "]/[" + msg[1] + "]");

            /** 第二行 **/
            //发方
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(11), mm2inch(10.0), 1, 1, "发方");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(30), mm2inch(11), null, false, 21, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
            /** 第三行 **/
            //收方
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(19), mm2inch(10.0), 1, 1, "收方");
            // Only bill types 1317 and 1319 fill the receiver name and address, and any other type
            // leaves both cells blank. 1317 reads the shop fields and shop address, 1319 the store
            // fields and store address.
            if (transferBean.getBillType() == 1317) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(30), mm2inch(19), null, false, 21, transferBean.getShopNo() + " " + transferBean.getShopName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(32), null, false, 20, DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            } else if (transferBean.getBillType() == 1319) {//门店配送\调拨出库单
                mSmartPrint.DSZPLPrintTextLine(mm2inch(30), mm2inch(19), null, false, 21, transferBean.getStoreNo() + " " + transferBean.getStoreName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(32), null, false, 20, DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            /** 第四行 **/
            //发货日期、数量及重量
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(27), mm2inch(24.0), 1, 1, "");
            //整单数量
            mSmartPrint.PrintText(0, 30, mm2inch(19), mm2inch(26), 1, 1, "整单数量:" + transferBean.getSendOutQtys());
            //尾箱重量
            mSmartPrint.PrintText(0, 30, mm2inch(42.5 + xpos), mm2inch(26), 1, 1, "重量:");
            //发货日期
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // The Calendar only wraps the send-out time in milliseconds. The formatter renders it
            // in the device's default time zone, so the same value can print a different day on
            // devices set to different zones.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(calendar.getTime());
            mSmartPrint.PrintText(0, 30, mm2inch(63.5 + xpos), mm2inch(26), 1, 1, "日期:" + time);
            /** 第五行 **/
            //箱码条码
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(36), mm2inch(73.0), 1, 1, "");
            // The barcode defaults change when the bill number is longer than 18 characters, even
            // though the barcode printed below is msg[0]. Nothing in this method restores the
            // earlier setting for later boxes.
            if (transferBean.getBillNo().length() > 18) {
                mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
            }
            // A box code that is empty or the literal text "null" prints no barcode and leaves the
            // cell empty.
            if (TextUtils.isEmpty(msg[0]) || msg[0].equals("null")) {

            } else {
                mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(23), mm2inch(37), 0.2, 22, null, true, msg[0]);
            }

            /** 第六行 **/
            //收方地址
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(32), mm2inch(10.0), 1, 1, "地址");
            /** 第七行 **/
            //备注
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(50), mm2inch(16.0), 1, 1, "备注");
            // Skips both a null remark and one whose text is "null". A trailing space is appended
            // to the printed remark.
            if (transferBean.getSendOutRemark() != null && !String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
                mSmartPrint.PrintText(0, 30, mm2inch(36), mm2inch(50), 1, 1, transferBean.getSendOutRemark() + " ");
            }
            //标签上角标
            mSmartPrint.PrintBelle(mm2inch(19.5 + xpos), mm2inch(2), "转");
            //走纸切割
            mSmartPrint.DSZPLSetCutter(1, true);
            // Every box except the last is closed here, and the last is closed by the call after
            // the loop. So each box is closed exactly once, and only the last closing result is
            // returned.
            if (i < BoxMsg.size() - 1) {
                mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                        1, 1, "");
            }
        }
        // With an empty box list this closing call still runs once, even though the loop opened no
        // page.
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                1, 1, "");


        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }
        return isSuccess;

    }

    /**
     * This is the smaller box label, with the same fields on a page of length 2.3 inside a frame
     * 66 mm wide and 41 mm tall. Most of its text is drawn with DSZPLPrintTextLine.
     */
    private boolean printBoxSample(TransferBean transferBean, int persent, int nums) {
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        // Moves several rows up by 5 mm: the bill number to 6.5 - 5 = 1.5 mm, the receiver to 13.5
        // mm, the address to 23.5 mm, the box barcode to 27.5 mm and the remark to 37.5 mm.
        int ypos = 5;
        for (int i = 0; i < BoxMsg.size(); i++) {
            String[] msg = BoxMsg.get(i);

            mSmartPrint.SetPageLength(2.3);

            mSmartPrint.PrintText(2, 30, 0.0, 0.0,
                    1, 1, "");

            mSmartPrint.DSSetDirection(0);
            /** 横线 **/

            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(0), mm2inch(66.0), mm2inch(0.3)); //上
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(7), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(12), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(17), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(22), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(27), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(36), mm2inch(66.0), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(41), mm2inch(66.0), mm2inch(0.3)); //下

            /** 竖线 **/
            //外框竖线
            mSmartPrint.Print_VLine(0, mm2inch(20), mm2inch(0), mm2inch(41.0), mm2inch(0.3));
            mSmartPrint.Print_VLine(0, mm2inch(86), mm2inch(0), mm2inch(41.0), mm2inch(0.3));

            mSmartPrint.Print_VLine(0, mm2inch(27), mm2inch(0), mm2inch(17.0), mm2inch(0.3));//竖线 1

            mSmartPrint.Print_VLine(0, mm2inch(27), mm2inch(22), mm2inch(5.0), mm2inch(0.3));//竖线 2
            mSmartPrint.Print_VLine(0, mm2inch(27), mm2inch(37), mm2inch(4.0), mm2inch(0.3));//竖线 2.1

            mSmartPrint.Print_VLine(0, mm2inch(41), mm2inch(17), mm2inch(5.0), mm2inch(0.3));//竖线 3.1
            mSmartPrint.Print_VLine(0, mm2inch(68), mm2inch(0), mm2inch(7.0), mm2inch(0.3));//竖线 4
            mSmartPrint.Print_VLine(0, mm2inch(61), mm2inch(17), mm2inch(5.0), mm2inch(0.3));//竖线 4.1

            /** 第一行 **/
            //单号
            mSmartPrint.PrintText(0, 30, mm2inch(28), mm2inch(6.5 - ypos), 1, 1, "单号:" + transferBean.getBillNo());
            //箱序号
            mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(2), null, false, 22, "[" + (i + 1) + "]/[" + BoxMsg.size() + "]/[" + msg[1] + "]");

            /** 第二行 **/
            //发方
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(8), mm2inch(7), 1, 1, "发方");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(8), null, false, 18, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
            /** 第三行 **/
            //收方
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(18.5 - ypos), mm2inch(7), 1, 1, "收方");
            if (transferBean.getBillType() == 1317) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(18.5 - ypos), null, false, 18, transferBean.getShopNo() + " " + transferBean.getShopName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(28.5 - ypos), null, false, 18, DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            } else if (transferBean.getBillType() == 1319) {//门店配送\调拨出库单
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(18.5 - ypos), null, false, 18, transferBean.getStoreNo() + " " + transferBean.getStoreName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(28.5 - ypos), null, false, 18, DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            /** 第四行 **/
            //发货日期、数量及重量
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(24), mm2inch(24.0), 1, 1, "");
            //整单数量
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(18), null, false, 22, "整单数量:" + transferBean.getSendOutQtys());
            //尾箱重量
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(18), null, false, 22, "重量:");
            //发货日期
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(calendar.getTime());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(18), null, false, 22, "日期:" + time);
            /** 第五行 **/
            //箱码条码
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(36), mm2inch(73), 1, 1, "");
            // As in barcodeBoxPrint, a bill number longer than 18 characters changes the barcode
            // defaults, and nothing here undoes the change.
            if (transferBean.getBillNo().length() > 18) {
                mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
            }
            // Same rule as the larger label: an empty or "null" box code prints no barcode.
            if (TextUtils.isEmpty(msg[0]) || msg[0].equals("null")) {

            } else {
                mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(25), mm2inch(32.5 - ypos), 0.2, 15, null, true, msg[0]);
            }
            /** 第六行 **/
            //收方地址
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(23), mm2inch(7.0), 1, 1, "地址");
            /** 第七行 **/
            //备注
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(20), mm2inch(42.5 - ypos), mm2inch(7.0), 1, 1, "备注");
            if (transferBean.getSendOutRemark() != null && !String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
                mSmartPrint.PrintText(0, 30, mm2inch(28), mm2inch(42.5 - ypos), 1, 1, transferBean.getSendOutRemark() + " ");
            }
            //标签上角标
            mSmartPrint.PrintBelle(mm2inch(21), mm2inch(1), "转");
            //走纸切割
            mSmartPrint.DSZPLSetCutter(1, true);
            // Same closing scheme as barcodeBoxPrint: every box but the last is closed here, and
            // the last after the loop.
            if (i < BoxMsg.size() - 1) {
                mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                        1, 1, "");
            }
        }
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0.0, 0.0,
                1, 1, "");


        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }
        return isSuccess;

    }


}
