package com.mibedor.bellepos.util;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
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

public class ZebraPrintUtil extends PrinterCode implements PrinterInter {

    private ZebraSmartPrint mSmartPrint = null;
    /**
     * 色带浓度
     */
    private int dark = 5;
    private List<TransferDetailDtl> transferDtls = new ArrayList<>();
    private String xmlIP;
    private WifiInfo wifiInfo = null;//wifi信息
    /**
     * These fields carry layout values from transferHzDocumentPrint into print1.
     */
    int intemp = 0;
    int typesend = 0;
    int typecolmax = 0;
    double thirdpos = 0, forthpos = 0, fivepos = 0;//三四五纵线X坐标
    double typestart = 0; //尺码起始X坐值
    /**
     * This value is subtracted from every X of the header and table, so changing it shifts both
     * together. The footer lines near X 0.1 to 0.4 are not affected.
     */
    double yPoschange = 0.28;

    //横排单据打印
    private boolean transferHzDocumentPrint(TransferBean transferBean, List<TransferDetailDtl> transferDetailDtls,
                                            int pageNums, int presentPageNum, final int presentbill, int billNums,
                                            List<TransferHorizontalPrintBean> horizontalPrintBeanList, List<TransferSizeDataBean> transferSizeDataBeanList) {
        Map<String, List<String>> sizeMap = new HashMap<>();
        for (int i = 0; i < transferSizeDataBeanList.size(); i++) {
            // typecolmax tracks the largest number of sizes in any kind, and it sets how many size
            // columns print1 draws.
            if (typecolmax < parseList(transferSizeDataBeanList.get(i).getSizeNoAll()).size()) {
                typecolmax = parseList(transferSizeDataBeanList.get(i).getSizeNoAll()).size();
            }
            sizeMap.put(transferSizeDataBeanList.get(i).getSizeKind(), parseList(transferSizeDataBeanList.get(i).getSizeNoAll()));
        }
        // typesend is the number of size-kind header rows. Each page has 14 rows, so 14 - typesend
        // rows are left for items.
        typesend = 0;
        for (int i = 0; i < transferSizeDataBeanList.size(); i++) {
            typesend++;
        }
        intemp = 0;
        double textstartX;
        // print1 reads typesend and typecolmax and sets thirdpos, forthpos, fivepos and typestart.
        // Those fields must be filled before this call, and the body below depends on what it
        // sets.
        print1(transferBean);

        //打印总页数与当前页码
        mSmartPrint.PrintText(0, dark, 0.1, 7.0, 1, 1, "共" + pageNums + "页  当前第" + (presentPageNum + 1) + "页");
        //打印尺码
        double typeX = 3.3200000000000003 - yPoschange;
        // Size kinds are printed in HashMap order, not list order. Each kind takes the next row,
        // 0.19 nearer the page edge.
        for (String key : sizeMap.keySet()) {
            int temp = 0;
            mSmartPrint.PrintText(0, dark, typeX, typestart - 0.4 + 0.1, 1, 1, key);
            for (int j = 0; j < sizeMap.get(key).size(); j++) {
                temp++;

                mSmartPrint.PrintText(0, dark, typeX, typestart - 0.4 + 0.1 + 0.4 * temp, 1, 1, sizeMap.get(key).get(j));
                // 记住每个尺码所在的位置，供打印数量时取用
                PreferenceUtils.setPrefString(context, key + sizeMap.get(key).get(j), typestart - 0.4 + 0.1 + 0.4 * temp + "");
            }
            typeX -= 0.19;
        }
        // This is the X of the last size-kind row, where the column labels also sit. Each item row
        // prints 0.19 further in. For example, with typesend 2: 2.85, so the first item is at
        // 2.66.
        textstartX = 3.49 - 0.19 * typesend + 0.02 - yPoschange;
        //打印商品数据
        if (pageNums - 1 == presentPageNum) {
            // On the last page every remaining item is printed, starting at this page's offset.
            for (int i = (14 - typesend) * presentPageNum; i < horizontalPrintBeanList.size(); i++) {
                try {
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.35, 1, 1, horizontalPrintBeanList.get(i).getItemCode());
                    // Name width is estimated at 1.5 mm (0.0591 in) per GB2312 byte, and the name
                    // is offset by half the space left in its column. A 4-character name is 8
                    // bytes, about 0.47 in.
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 1.55 + (thirdpos - 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(i).getItemName().getBytes("GB2312").length) / 2.0, 1, 1, horizontalPrintBeanList.get(i).getItemName());
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, thirdpos + 0.1, 1, 1, horizontalPrintBeanList.get(i).getBrandName());
                    // The box number is skipped when it is empty or the literal text "null".
                    if (!TextUtils.isEmpty(horizontalPrintBeanList.get(i).getBoxNo()) && !horizontalPrintBeanList.get(i).getBoxNo().equals("null")) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, 1, 1, horizontalPrintBeanList.get(i).getBoxNo());
                    }
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, fivepos + 0.1, 1, 1, horizontalPrintBeanList.get(i).getSizeKind());

                    Map<String, String> temp = parseSizeList(horizontalPrintBeanList.get(i).getSizeData());
                    double temp1;
                    temp1 = typestart + 0.1;
                    for (String key : temp.keySet()) {
                        // The lookup only finds sizes written while printing this page's header.
                        // An empty result makes Double.valueOf throw NumberFormatException, which
                        // is caught below.
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, Double.valueOf(PreferenceUtils.getPrefString(context, horizontalPrintBeanList.get(i).getSizeKind() + key, "")), 1, 1, temp.get(key) + "");
                    }
                    temp.clear();
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 9.65, 1, 1, horizontalPrintBeanList.get(i).getSendOutQtyNums() + "");
                    textstartX -= 0.19;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Other pages print exactly 14 - typesend items. The list must hold them, because an
            // IndexOutOfBoundsException is not caught here.
            for (int i = (14 - typesend) * presentPageNum; i < (14 - typesend) * (presentPageNum + 1); i++) {
                try {
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.35, 1, 1, horizontalPrintBeanList.get(i).getItemCode());
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 1.55 + (thirdpos - 2.15 - 0.05905511811023623 * horizontalPrintBeanList.get(i).getItemName().getBytes("GB2312").length) / 2.0, 1, 1, horizontalPrintBeanList.get(i).getItemName());
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, thirdpos + 0.1, 1, 1, horizontalPrintBeanList.get(i).getBrandName());
                    if (!TextUtils.isEmpty(horizontalPrintBeanList.get(i).getBoxNo()) && !horizontalPrintBeanList.get(i).getBoxNo().equals("null")) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, forthpos + 0.05, 1, 1, horizontalPrintBeanList.get(i).getBoxNo());
                    }
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, fivepos + 0.1, 1, 1, horizontalPrintBeanList.get(i).getSizeKind());

                    Map<String, String> temp = parseSizeList(horizontalPrintBeanList.get(i).getSizeData());
                    for (String key : temp.keySet()) {
                        mSmartPrint.PrintText(0, dark, textstartX - 0.19, Double.valueOf(PreferenceUtils.getPrefString(context, horizontalPrintBeanList.get(i).getSizeKind() + key, "")), 1, 1, temp.get(key) + "");
                    }
                    temp.clear();
                    mSmartPrint.PrintText(0, dark, textstartX - 0.19, 9.65, 1, 1, horizontalPrintBeanList.get(i).getSendOutQtyNums() + "");
                    textstartX -= 0.19;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // The grand total goes one row below the last item, on the last page only.
        if (presentPageNum == pageNums - 1) {
            mSmartPrint.PrintText(0, dark, textstartX - 0.19, 0.65, 1, 1, "总合计：" + transferBean.getSendOutQtys());
        }

        sizeMap.clear();

        mSmartPrint.DSZPLSetCutter(1, true);

        // Mode 2 opened the page in print1. This mode 3 call ends it, and its result is what the
        // method returns.
        Boolean isSuccess = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");
        // The connection is closed only after the last page of the last bill. Closing earlier
        // would drop the link for the pages still to come.
        if (billNums - 1 == presentbill && presentPageNum == pageNums - 1) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();//所有单据打印完毕之后，断开连接的wifi
            }
        }
        return isSuccess;

    }

    //打印单据的表头、表格线与页脚
    private void print1(TransferBean transferBean) {
        //==== 标签打印 ====
        mSmartPrint.SetPageLength(10.236220472440946);
        mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");

        // With direction 1, X runs across the rows and Y along the 260 mm (10.236 in) page.
        mSmartPrint.DSSetDirection(1);
        //画线
        double lineLen = 9.9;
        // Fifteen lines bound 14 rows. The page edge and the border between size headers and items
        // are drawn twice as thick.
        for (int i = 1; i < 16; i++) {
            if ((i == 15) || (i == 15 - typesend)) {
                mSmartPrint.Print_VLine(0, 0.64 + 0.19 * i - yPoschange, 0.15, lineLen, 0.02);
            } else {
                mSmartPrint.Print_VLine(0, 0.64 + 0.19 * i - yPoschange, 0.15, lineLen, 0.01);
            }
        }
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, 0.15, 2.67, 0.01);
        // These dividers are shortened by 0.19 per extra size kind, leaving the upper header rows
        // open. Only the last kind row, where the labels are printed, is divided.
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, 1.45, 2.67 - 0.19 * (typesend - 1), 0.01);
        thirdpos = 0;
        // Size columns are 0.4 wide and fill leftward from the total column. With typecolmax 10:
        // thirdpos 3.25, forthpos 3.95, fivepos 5.05, typestart 5.45. The name column spans 1.45
        // to thirdpos, so each extra size makes it 0.4 narrower.
        thirdpos = 8.350000000000001 - (typecolmax + 1) * 0.4 - 0.7;
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, thirdpos, 2.67 - 0.19 * (typesend - 1), 0.01);
        forthpos = thirdpos + 0.7;
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, forthpos, 2.67 - 0.19 * (typesend - 1), 0.01);
        fivepos = forthpos + 1.1;
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, fivepos, 2.67, 0.01);
        typestart = fivepos + 0.4;
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, typestart, 2.67, 0.01);
        for (int i = 0; i < typecolmax - 1; i++) {
            mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, typestart + (i + 1) * 0.4, 2.67, 0.01);
        }
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, 9.55, 2.67, 0.02);
        mSmartPrint.Print_HLine(0, 0.8300000000000001 - yPoschange, 10.05, 2.67, 0.01);

        double textstartX = 3.49 - 0.19 * typesend + 0.02 - yPoschange;

        //打印标题等文字
        mSmartPrint.PrintText(0, dark, textstartX, 0.65, 1, 1, "商品编码");
        // 0.4724 in is 12 mm, the estimated width of this 4-character label at 1.5 mm per GB2312
        // byte. This is the same rule used for item names in the body.
        mSmartPrint.PrintText(0, dark, textstartX, 2.15 + (thirdpos - 1.45 - 0.4724409448818898) / 2.0, 1, 1, "商品名称");
        mSmartPrint.PrintText(0, dark, textstartX, thirdpos + 0.2, 1, 1, "品牌");
        mSmartPrint.PrintText(0, dark, textstartX, forthpos + 0.45, 1, 1, "箱号");
        mSmartPrint.PrintText(0, dark, textstartX, 9.700000000000001, 1, 1, "合计");
        mSmartPrint.PrintText(0, dark, 3.99 - yPoschange, 3.4, 2, 2, "转货单[" + transferBean.getBillNo() + "]");
        // The receiver line is printed only for bill types 1317 and 1319. Any other type leaves it
        // blank.
        if (transferBean.getBillType() == 1317) {
            mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 2.8, 1, 1, "收货方：" + transferBean.getShopNo() + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1319) {
            mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 2.8, 1, 1, "收货方：" + transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 0.2, 1, 1, "发货方：" + transferBean.getShopNoFrom() + transferBean.getShopNameFrom());//店铺名+几店
        mSmartPrint.PrintCode128(0, dark, 3.9299999999999997 - yPoschange, 0.2, 0.4, 10, 10, false, true, transferBean.getBillNo());
        mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 5.2, 1, 1, "发货日期：" + DateUtil.toDatebyDay(transferBean.getSendOutDate()));//发货日期
        mSmartPrint.PrintText(0, dark, 3.59 - yPoschange, 5.2, 1, 1, "收货日期：");//收货日期
        // String.valueOf turns null into "null", so this check covers both null and the literal
        // text.
        if(!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
            mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 8.4, 1, 1, "发方订货单位：" + transferBean.getOrderUnitNameFrom());
        } else {
            mSmartPrint.PrintText(0, dark, 3.7800000000000002 - yPoschange, 8.4, 1, 1, "发方订货单位:");
        }
        if(!String.valueOf(transferBean.getOrderUnitName()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitName())) {
            mSmartPrint.PrintText(0, dark, 3.59 - yPoschange, 8.4, 1, 1, "收方订货单位：" + transferBean.getOrderUnitName());
        } else {
            mSmartPrint.PrintText(0, dark, 3.59 - yPoschange, 8.4, 1, 1, "收方订货单位：");
        }
        String assistrntName = PreferenceUtils.getPrefString(context, "assistant_name", "");
        MobilePosUser mobilePosUser = null;
        String userName = null;
        try {
            // This takes the first user stored for the current shop number. On SQLException or no
            // match, the confirmer field is printed empty.
            mobilePosUser = DbManager.getInstance(context).getDao(MobilePosUser.class).queryBuilder()
                    .where()
                    .eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mobilePosUser != null && !TextUtils.isEmpty(mobilePosUser.getUserName())) {
            userName = mobilePosUser.getUserName();
        }
        mSmartPrint.PrintText(0, dark, 0.4, 0.2, 1, 1, "制单人：" + transferBean.getCreateUser());//制单人
        mSmartPrint.PrintText(0, dark, 0.25, 0.2, 1, 1, "制单时间：" + DateUtil.date(transferBean.getCreateTime()));//制单时间
        mSmartPrint.PrintText(0, dark, 0.1, 0.2, 1, 1, "打印人：" + assistrntName);//打印人
        if (!TextUtils.isEmpty(userName)) {
            mSmartPrint.PrintText(0, dark, 0.4, 3.07, 1, 1, "发货确认人：" + userName);//发货确认人
        } else {
            mSmartPrint.PrintText(0, dark, 0.4, 3.07, 1, 1, "发货确认人：");//发货确认人
        }
        if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
            mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1, "发货确认时间：" + transferBean.getSendOutConfirmDate());//发货确认时间
        } else {
            mSmartPrint.PrintText(0, dark, 0.25, 3.07, 1, 1, "发货确认时间：");//发货确认时间
        }
        mSmartPrint.PrintText(0, dark, 0.1, 3.07, 1, 1, "打印时间：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));//打印时间
        mSmartPrint.PrintText(0, dark, 0.4, 5.63, 1, 1, "收货人：");//收货人
        mSmartPrint.PrintText(0, dark, 0.25, 5.63, 1, 1, "收货时间：");//收货时间
        if(!String.valueOf(transferBean.getTransportCompany()).equals("null")) {
            mSmartPrint.PrintText(0, dark, 0.1, 5.63, 1, 1, "货运公司：" + transferBean.getTransportCompany());
        } else {
            mSmartPrint.PrintText(0, dark, 0.1, 5.63, 1, 1, "货运公司 ：");
        }
        if (!String.valueOf(transferBean.getStatusName()).equals("null") && !TextUtils.isEmpty(transferBean.getStatusName())) {
            mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态：" + transferBean.getStatusName());
        } else {
            mSmartPrint.PrintText(0, dark, 0.4, 7, 1, 1, "状态：已发未收");
        }
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null") && !TextUtils.isEmpty(transferBean.getSendOutRemark())) {
            // Long remarks are cut to 16 characters plus "..." to fit the field.
            if (transferBean.getSendOutRemark().length() > 16) {
                mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：" + transferBean.getSendOutRemark().substring(0, 16) + "...");
            } else {
                mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：" + transferBean.getSendOutRemark());//发货备注
            }
        } else {
            mSmartPrint.PrintText(0, dark, 0.25, 7, 1, 1, "备注：");//发货备注
        }
    }

    private boolean PrintDocTest() {
        mSmartPrint.SetPageLength(5);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");

        mSmartPrint.DSSetDirection(0);
        mSmartPrint.PrintText(0, 30, mm2inch(20), mm2inch(15), 1, 1, "云海RS1-打印单据 测试页");
        mSmartPrint.PrintText(0, 30, mm2inch(40), mm2inch(25), 1, 1, "移动POS");
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(35), 1, 1, "恭喜！");
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(40), 1, 1, "如果你可以读取这段信息，说明打印机与PDA连接正常");
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(45), 1, 1, "打印时间：" + DateUtil.date(new Date().getTime()));
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(50), 1, 1, "打印机型号：斑马" + "GK888CN");
        mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(55), 1, 1, "打印机IP地址：" + xmlIP);
        // wifiInfo must already be set, otherwise this throws a NullPointerException.
        if (!TextUtils.isEmpty(intToIp(wifiInfo.getIpAddress()))) {
            mSmartPrint.PrintText(0, 30, mm2inch(15), mm2inch(60), 1, 1, "PDA IP地址：" + intToIp(wifiInfo.getIpAddress()));
        }
        boolean isSuccess = mSmartPrint.PrintText(3, dark, 0, 0, 1, 1, "");

        if (mSmartPrint != null) {
            mSmartPrint.DSCloseWifi();
        }

        return isSuccess;
    }
}
