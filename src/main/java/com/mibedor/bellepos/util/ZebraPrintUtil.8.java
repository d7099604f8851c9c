package com.mibedor.bellepos.util;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.Date;
import java.util.HashMap;

/**
 * Builds ZPL label jobs for a Zebra printer through mSmartPrint. A batch is numbered by persent
 * from 0 to nums - 1, and the connection is closed after index nums - 1.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {

    /**
     * Location details keyed by bill number. printTMSSample and barcodeTMSPrint set this to null
     * after the last label, so any later call to either method throws NullPointerException until
     * it is filled again.
     */
    private HashMap<String, TmsLocation> TmsMap;
    private Dao transferDetailDtlDao;
    private String xmlIP;
    private ZebraSmartPrint mSmartPrint = null;
    /**
     * Only PrintTagTest reads this value, for its final send. The label methods use a local value
     * of 30.
     */
    private int dark = 5;
    private WifiInfo wifiInfo = null;
    /**
     * Every method shown declares its own xpos and ypos, so these fields are never read.
     */
    int xpos = 3;
    int ypos = 3;

    /**
     * Prints one transfer label. Call with persent running from 0 to nums - 1 in order. Index 0
     * clears the buffered ZPL, and index nums - 1 closes the connection.
     */
    private boolean printTMSSample(TransferBean t, final int persent, int nums) {
        boolean bPrint;
        // Must run before the box-count line, because ToQRCodeString sets boxNums from the detail
        // rows. It returns null on any lookup failure, and then nothing is drawn.
        String strQRCode = ToQRCodeString(t);
        if (strQRCode == null) {
            return false;
        }
        if (persent == 0) {
            mSmartPrint.zplStr = "";
        }
        int dark = 30;
        mSmartPrint.setTagWidth(1000);// 设置纸宽
        mSmartPrint.SetPageLength(3);//设置纸张长。
        mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        int xpos = 2;
        int ypos = 3;
        //画第一条横线
        mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(ypos), mm2inch(66), mm2inch(0.3));
        //画第二条横线
        mSmartPrint.Print_HLine(0, mm2inch(19), mm2inch(42), mm2inch(66), mm2inch(0.3));
        // The border lines start 3 mm down. The right vertical line sits at 82.5 + 2 = 84.5 mm.
        mSmartPrint.Print_VLine(0, mm2inch(19), mm2inch(ypos), mm2inch(39), mm2inch(0.3));
        //垂直线
        mSmartPrint.Print_VLine(0, mm2inch(82.5 + xpos), mm2inch(ypos), mm2inch(39), mm2inch(0.3));

        //设置打印QRcode
        mSmartPrint.Print_QRCode(0, dark, mm2inch(20), mm2inch(4), 'M', strQRCode);

        //品牌
        mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(4), null, false, 42, t.getBrandNo().substring(0, 2) + "");
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(74), mm2inch(ypos), mm2inch(1), null, false, 24, t.getSendOutConfirmDate());
        // Bill types 1317 and 1320 print the receiving shop. All other types print the receiving
        // store.
        if (t.getBillType() == 1317 || t.getBillType() == 1320) {//店转
            mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(6), null, true, 26, "店转");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(26), null, false, 21, "收：" + t.getShopNo() + "-" + t.getShopName());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(6), null, true, 26, "店退");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(26), null, false, 21, "收：" + t.getStoreNo() + "-" + t.getStoreName());
        }
        if (!FileUtil.isEmpty(t.getRecallTargetBillNo())) {
            String recallNo = "";
            // The outer check already ensures the target bill number is non-empty. The else branch
            // therefore only runs when the order unit is empty, and it yields the target bill
            // number alone, such as "R9". With both present the result is "R9_U1".
            if (!FileUtil.isEmpty(t.getOrderUnitNoFrom()) && !FileUtil.isEmpty(t.getRecallTargetBillNo())) {
                recallNo = t.getRecallTargetBillNo() + "_" + t.getOrderUnitNoFrom();
            } else {
                if (!FileUtil.isEmpty(t.getRecallTargetBillNo()))
                    recallNo = t.getRecallTargetBillNo();
                if (!FileUtil.isEmpty(t.getOrderUnitNoFrom()))
                    recallNo = t.getOrderUnitNoFrom();
            }
            if (!FileUtil.isEmpty(recallNo))
                mSmartPrint.DSZPLPrintTextLine(mm2inch(56), mm2inch(10), null, true, 18, recallNo);
        }

        // Both sides of the slash are the same count of distinct box numbers that ToQRCodeString
        // stored.
        mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(10), null, false, 21, "箱数：" + t.getBoxNums() + "/" + t.getBoxNums());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(12), null, false, 24, t.getLogisticsModeName());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(13), null, false, 21, "数量：" + t.getSendOutQtys());
        //获取定位区和卸货点
        TmsLocation tmsLocation = TmsMap.get(t.getBillNo());
        // A bill with no location entry still prints both labels, just with empty values.
        if (tmsLocation != null) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(16), null, false, 21, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(19), null, false, 21, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(16), null, false, 21, "定位区：");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42), mm2inch(19), null, false, 21, "卸货点：");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(29), null, false, 21, "收方货管单位：" + t.getOrderUnitName());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(23), null, false, 21, "发：" + t.getShopNoFrom() + "-" + t.getShopNameFrom());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(33), null, false, 21, "单号：");
        mSmartPrint.DSPrintCode128Dispersion(0, dark, mm2inch(29), mm2inch(32), 0.2, 15, null, true, t.getBillNo());
        if (TextUtils.isEmpty(t.getSendOutRemark())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(39), null, false, 21, "备注：");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(39), null, false, 21, "备注：" + t.getSendOutRemark());
        }
        mSmartPrint.DSZPLSetCutter(1, true);

        bPrint = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");

        // On the last label, the result of closing the connection replaces the result of the send.
        if (nums - 1 == persent) {
            TmsMap = null;
            bPrint = mSmartPrint.DSCloseWifi();
        }

        return bPrint;
    }

    /**
     * Same flow as printTMSSample, with a larger layout. The same ordering rules for persent and
     * nums apply.
     */
    private boolean barcodeTMSPrint(TransferBean transferBean, final int persent, int nums) {
        boolean bPrint;
        if (persent == 0) {
            mSmartPrint.zplStr = "";
        }
        String strQRCode = ToQRCodeString(transferBean);
        if (strQRCode == null)
            return false;

        int dark = 30;
        mSmartPrint.setTagWidth(1000);// 设置纸宽

        mSmartPrint.SetPageLength(3);//设置纸张长。
        mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);


        int xpos = 0;
        //画第一条横线
        mSmartPrint.Print_HLine(0, mm2inch(15 - xpos), mm2inch(4), mm2inch(73), mm2inch(0.3));
        //画第二条横线
        mSmartPrint.Print_HLine(0, mm2inch(15 - xpos), mm2inch(57), mm2inch(73), mm2inch(0.3));
        //垂直线
        mSmartPrint.Print_VLine(0, mm2inch(15 - xpos), mm2inch(4), mm2inch(53), mm2inch(0.3));
        // The right border sits at 100 - 12.5 + 0 = 87.5 mm.
        mSmartPrint.Print_VLine(0, mm2inch(100 - 12.5 + xpos), mm2inch(4), mm2inch(53), mm2inch(0.3));

        //二维码
        mSmartPrint.Print_QRCode(0, dark, mm2inch(17), mm2inch(5), 'M', strQRCode);
        //品牌
        mSmartPrint.DSZPLPrintTextLine(mm2inch(41), mm2inch(7), null, false, 42, transferBean.getBrandNo().substring(0, 2) + "");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(58), mm2inch(5), null, false, 24, transferBean.getSendOutConfirmDate());
        if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {//店转
            mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(9), null, true, 28, "店转");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(31), null, false, 24, "收：" + transferBean.getShopNo() + "-" + transferBean.getShopName());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(9), null, true, 28, "店退");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(31), null, false, 24, "收：" + transferBean.getStoreNo() + "-" + transferBean.getStoreName());
        }
        if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
            String recallNo = "";
            if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()) && !FileUtil.isEmpty(transferBean.getRecallTargetBillNo())) {
                recallNo = transferBean.getRecallTargetBillNo() + "_" + transferBean.getOrderUnitNoFrom();
            } else {
                if (!FileUtil.isEmpty(transferBean.getRecallTargetBillNo()))
                    recallNo = transferBean.getRecallTargetBillNo();
                if (!FileUtil.isEmpty(transferBean.getOrderUnitNoFrom()))
                    recallNo = transferBean.getOrderUnitNoFrom();
            }
            if (!FileUtil.isEmpty(recallNo))
                mSmartPrint.DSZPLPrintTextLine(mm2inch(58), mm2inch(9), null, true, 18, recallNo);
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(15), null, false, 24, "箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(67), mm2inch(15), null, false, 24, transferBean.getLogisticsModeName());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(19), null, false, 24, "数量：" + transferBean.getSendOutQtys());
        TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
        if (tmsLocation != null) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(23), null, false, 24, "定位区：" + (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? "" : tmsLocation.getLocateAreaName()));
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(35), null, false, 24, "卸货点：" + (TextUtils.isEmpty(tmsLocation.getUnloadPointName()) ? "" : tmsLocation.getUnloadPointName()));
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(23), null, false, 24, "定位区：");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(35), null, false, 24, "卸货点：");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(39), null, false, 24, "收方货管单位：" + transferBean.getOrderUnitName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(27), null, false, 24, "发：" + transferBean.getShopNoFrom() + "-" + transferBean.getShopNameFrom());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(45), null, false, 24, "单号：");
        mSmartPrint.DSPrintCode128Dispersion(0, dark, mm2inch(26), mm2inch(43), 0.2, 15, null, true, transferBean.getBillNo());
        if (TextUtils.isEmpty(transferBean.getSendOutRemark())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(52), null, false, 24, "备注：");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(52), null, false, 24, "备注：" + transferBean.getSendOutRemark());
        }

        mSmartPrint.DSZPLSetCutter(1, true);

        bPrint = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");

        if (nums - 1 == persent) {
            TmsMap = null;
            bPrint = mSmartPrint.DSCloseWifi();
        }
        return bPrint;
    }

    /**
     * 选要字段为billno,shopno,storeno,brandno,boxno,qty
     *
     * @param obj 调拨单
     * @return 封装字符串，查询失败时为null
     */
    private String ToQRCodeString(TransferBean obj) {
        // The output is comma-separated: bill, sending shop, destination, type, brand prefix, box
        // count, quantity, for example "B1,S1,S2,1317,AB,3,10". Types other than 1317 and 1320
        // always write 1308 as the type. As a side effect, this also writes boxNums and the brand
        // onto obj.
        StringBuilder s = new StringBuilder();
        try {
            s.append(obj.getBillNo() + ",");
            s.append(obj.getShopNoFrom() + ",");
            if (obj.getBillType() == 1317 || obj.getBillType() == 1320) {//店转
                s.append(obj.getShopNo() + ",");
                s.append(obj.getBillType() + ",");
            } else {
                s.append(obj.getStoreNo() + ",");
                s.append(1308 + ",");
            }

            // If the bill has no detail row, model is null and the next line throws. That
            // exception is caught below and turns into a null return.
            TransferDetailDtl model = (TransferDetailDtl) transferDetailDtlDao.queryBuilder().where().eq("billNo",
                    obj.getBillNo()).queryForFirst();
            s.append(model.getBrandNo().substring(0, 2) + ",");

            // One result row per distinct boxNo, so the row count is the number of boxes.
            int count = transferDetailDtlDao.queryBuilder().groupBy("boxNo").where()
                    .eq("billNo", obj.getBillNo()).query().size();

            obj.setBoxNums(count);
            obj.setBranNo(model.getBrandNo());

            s.append(count + ",");
            s.append(obj.getSendOutQtys() + "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return s.toString();
    }

    /**
     * Prints two copies of the tag, numbered 1 and 2. Unlike the transfer labels, this method
     * never clears the buffer at persent 0.
     */
    private boolean printGoodTag(GoodTagBean goodTagBean, final int persent, int nums) {
        for (int i = 0; i < 2; i++) {
            mSmartPrint.setTagWidth(1100);
            mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
            mSmartPrint.DSSetDirection(0);

            int xpos = 2;

            mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(xpos), mm2inch(1), 0.2, 19, null, true, goodTagBean.getBarcode());

            mSmartPrint.PrintText(0, 30, mm2inch(37), mm2inch(11), 1, 1, "销售日期："+goodTagBean.getOutDate());
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(15), 1, 1, "商品编码：" + goodTagBean.getItemCode());
            mSmartPrint.PrintText(0, 30, mm2inch(49), mm2inch(15), 1, 1, "尺码：" + goodTagBean.getSizeNo());

            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(19), 1, 1, "商品名称：" + goodTagBean.getItemName());
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(23), 1, 1, "牌价：" + goodTagBean.getTagPrice());
            mSmartPrint.PrintText(0, 30, mm2inch(49), mm2inch(23), 1, 1, "现价：" + goodTagBean.getSalePrice());
            mSmartPrint.PrintText(0, 30, mm2inch(xpos), mm2inch(27), 1, 1, "营业员：");

            mSmartPrint.PrintText(0, 30, mm2inch(69), mm2inch(14), 1, 1, "第");
            mSmartPrint.PrintText(0, 30, mm2inch(xpos + 67.5), mm2inch(18), 1, 1, "" + (i + 1));
            mSmartPrint.PrintText(0, 30, mm2inch(69), mm2inch(22), 1, 1, "联");
            mSmartPrint.DSZPLSetCutter(1, true);
            // The first copy is sent here. The second copy is sent after the loop.
            if (i == 0) {
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
            }
        }

        boolean bPrint = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

        // The buffer is cleared only after the last tag. The returned value comes from the last
        // send, not from closing the connection.
        if (nums - 1 == persent) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return bPrint;
    }

    /**
     * Always starts from an empty buffer and always closes the connection. wifiInfo must be set
     * before this is called.
     */
    private boolean PrintTagTest() {
        boolean bPrint;
        mSmartPrint.zplStr = "";

        mSmartPrint.SetPageLength(3);//设置纸张长。
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);


        mSmartPrint.PrintText(0, 30, mm2inch(30), mm2inch(3), 1, 1, "云海RS1-打印测试页");
        mSmartPrint.PrintText(0, 30, mm2inch(35), mm2inch(7), 1, 1, "移动POS");
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(11), 1, 1, "恭喜！");
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(15), 1, 1, "打印机与PDA连接正常");
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(19), 1, 1, "打印时间：" + DateUtil.date(new Date().getTime()));
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(24), 1, 1, "打印机型号：斑马GK888CN");
        mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(28), 1, 1, "打印机IP地址：" + xmlIP);
        // intToIp always returns a dotted string, so this line always prints. An address of 0
        // prints as 0.0.0.0.
        if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
            mSmartPrint.PrintText(0, 30, mm2inch(25), mm2inch(32), 1, 1, "PDA IP地址：" + intToIp(wifiInfo.getIpAddress()));
        }

        bPrint = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
        if (mSmartPrint != null) {
            bPrint = mSmartPrint.DSCloseWifi();
        }
        return bPrint;
    }

    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
}
