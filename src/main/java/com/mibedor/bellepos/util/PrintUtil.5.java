package com.mibedor.bellepos.util;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PrintUtil extends PrinterCode implements PrinterInter {

    private SmartPrint mSmartPrint = null;
    private List<SalesDtlBean> orderDtlList;
    private List<OrderPayWayBean> orderPayWayList;
    Typeface fontface = null;
    LinkedList<String> linkList = new LinkedList<>();
    double tailPos = 0;
    int fontSize = 20;
    private String print_ticket_remark, ticket_print_brand_name;
    private int is_ticket_display_brand_no, is_ticket_display_shop_address, is_ticket_display_company_name,

            is_ticket_display_discount, is_ticket_display_shop_name, is_ticket_display_brand_logo;




    /**
     * 横版,销售清单小票
     */
    public boolean PrintSaleList(SalePrintDto payWayShow, List<SalesDtlBean> orderDtlList, List<OrderPayWayBean> list, int salesNum) {

        // Rows start 50 mm down the page, below the header, whose column titles sit at 45 mm and
        // whose rules sit at 44 and 48.5 mm.
        double printH = 50;
        boolean bl = false;
        if (payWayShow != null) {
            // The page is 136 mm long. Rows stop before 121 mm and the totals block must end
            // before 130 mm, so everything stays on one page.
            mSmartPrint.SetPageLength(mm2inch(136));
            if (orderDtlList != null && orderDtlList.size() > 0) {
                List<SalesDtlBean> dataList = orderDtlList;
                int size = dataList.size();
                boolean main = true;
                //计算每页的高度
                for (int j = 0; j < size; j++) {
                    printH += 4.02;
                    if (!(printH < 125)) {
                        printH = 50;//回到原始高度
                    }
                }
                printH = 50;//回到原始高度
                // Each row is 4.02 mm high and a page breaks once printH reaches 121 mm. From 50
                // that is 18 rows per page: 50 + 18 × 4.02 = 122.36.
                for (int i = 0; i < size; i++) {
                    // main is true for the first row and after every page break, so each page gets
                    // its own header.
                    if (main) {
                        printHead(payWayShow);
                    }
                    // All positions are given in millimetres and converted with mm2inch, because
                    // the print calls take inches.
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getItemCode());

                    /**
                     * 配置项,是否打印品牌
                     */
                    if (is_ticket_display_brand_no == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getBrandNo() + "");

                    }
                    if (!TextUtils.isEmpty(dataList.get(i).getColorNo())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getColorNo() + "-" + dataList.get(i).getSizeNo());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getSizeNo());

                    }
                    /**
                     * 配置项,是否显示折扣
                     */
                    if (is_ticket_display_discount == 0) {
                        // A zero tag price prints "--" in both columns. This also keeps
                        // price2discount from dividing by zero.
                        if (!isZero(dataList.get(i).getTagPrice().toString())) {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(46), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getTagPrice().toString());
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(57), mm2inch(printH), fontface, false, fontSize,
                                    price2discount(dataList.get(i).getTagPrice(), dataList.get(i).getSettlePrice()));

                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(46), mm2inch(printH), fontface, false, fontSize, "--");
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(57), mm2inch(printH), fontface, false, fontSize, "--");

                        }

                    }

                    mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getSettlePrice().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(83), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getQty().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(91), mm2inch(printH), fontface, false, fontSize, dataList.get(i).getAmount().toString());
                    printH += 4.02;
                    if (printH < 121) {
                        main = false;
                    } else {
                        // The page is full, so this is issued here, and the next row starts again
                        // at 50 mm under a fresh header.
                        mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
                        main = true;
                        printH = 50;//回到原始高度
                    }

                }
                // printH is only ever exactly 50 when the last row has just filled a page. In that
                // case the totals go on a new page, with a header and no rows.
                if (printH == 50) {
                    printHead(payWayShow);
                    tailPos = 50;
                    printTail(list, payWayShow);
                } else if ((printH + 25) < 130) {
                    tailPos = printH + 1;
                    printTail(list, payWayShow);
                } else {
                    mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
                    printHead(payWayShow);
                    tailPos = 50;
                    printTail(list, payWayShow);
                }

                mSmartPrint.DSZPLSetCutter(1, true);
                bl = mSmartPrint.PrintText(3, 30, 0.0, 0.0, 1, 1, "");
            }
            // The Wi-Fi link is closed only when salesNum is 1. Other values leave it open for
            // further prints.
            if (salesNum == 1) {

                if (mSmartPrint != null) {
                    if (mSmartPrint.DSWifiState())
                        mSmartPrint.DSCloseWifi();
                }
            }
        }
        // This is false when payWayShow is null or there are no detail rows. Otherwise it is the
        // result of the final print call only.
        return bl;
    }

    /**
     * 销售单 打印小票 尾部
     *
     * @param list
     * @param payWayShow
     */
    private void printTail(List<OrderPayWayBean> list, SalePrintDto payWayShow) {
        // printHight is in inches, so the offsets added below (0.05, 0.2, 0.35, ...) are inches
        // too.
        double printHight = mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(83), printHight + 0.05, fontface, false, fontSize, payWayShow.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91), printHight + 0.05, fontface, false, fontSize, payWayShow.getAllAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), printHight + 0.2, fontface, false, fontSize, "付款");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91), printHight + 0.2, fontface, false, fontSize, payWayShow.getAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), printHight + 0.35, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91), printHight + 0.35, fontface, false, fontSize, payWayShow.getRemainAmount().toString());
        // For this flag and the other is_ticket_display_* flags except brand_logo, 0 means print
        // the item.
        if (is_ticket_display_company_name == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, PreferenceUtils.getPrefString(context, "companyName", ""));
        }
        linkList.clear();
        if (list != null && list.size() > 0 ) {


            for (int i = 0; i < list.size(); i++) {
                String payStr = list.get(i).getPayName() + ":" + list.get(i).getAmount();
                // addFirst reverses the list. The loops below walk from the end back to index 0,
                // so the payments print in their original order.
                linkList.addFirst(payStr);
            }
            //最后一个位置
            try {
                // Payments are placed right to left, each starting 1.5 mm per GB2312 byte plus a 5
                // mm gap left of the previous one. For example, "现金:100.00" is 11 bytes, giving x
                // = 105 − 16.5 − 5 = 83.5 mm.
                double lastPos = 105 - 1.5 * (linkList.get(linkList.size() - 1).getBytes("GB2312").length) - 5;
                //当前打印的高度为
                double print = printHight;
                for (int i = linkList.size() - 1; i > 0; i--) {
                    // When the next payment would start left of the edge, it wraps to a new line
                    // 0.2 inch lower, again starting from the right.
                    if (lastPos < 0) {
                        lastPos = 105 - 1.5 * (linkList.get(i).getBytes("GB2312").length) - 5;
                        print += 0.2;
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(lastPos), print + 0.56, fontface, false, fontSize, linkList.get(i));
                    //计算下一个位置
                    lastPos = lastPos - 1.5 * (linkList.get(i - 1).getBytes("GB2312").length) - 5;
                }
                if (lastPos < 0) {
                    lastPos = 105 - 1.5 * (linkList.get(0).getBytes("GB2312").length) - 5;
                    print += 0.2;
                }
                mSmartPrint.DSZPLPrintTextLine(mm2inch(lastPos), print + 0.56, fontface, false, fontSize, linkList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight + 0.5, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));
            // The remark, rules and payments print only when the payment list is not empty. The
            // stored value may also be the literal text "null".
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
                // Each sentence ending in "。" starts its own line under the "特别提示" title.
                String[] remarks = print_ticket_remark.split("。");
                if (remarks.length >0) {

                    double addY = mm2inch(2);
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "特别提示");
                    for (String remark : remarks) {
                        // Long sentences wrap every 41 characters, 3 mm apart. For example, 90
                        // characters print as 41 + 41 + 8.
                        if (remark.length() > 40) {
                            for (int i = 0; i <= remark.length() / 41; i++) {
                                if (((i + 1) * 41) >= remark.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + addY, fontface, false, fontSize, remark.substring(i * 41, remark.length()) + " ");

                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + addY, fontface, false, fontSize, remark.substring(i * 41, (i + 1) * 41));
                                    addY += mm2inch(3);
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + addY, fontface, false, fontSize, remark);

                        }
                        addY += mm2inch(3);
                    }
                }
            }
        }
    }

    /**
     * 销售单 小票 打印 头部
     *
     * @param payWayShow
     */
    private void printHead(SalePrintDto payWayShow) {
        mSmartPrint.PrintText(2, 30, 0.0, 0.0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        // Only order numbers of 20 or more characters change the barcode defaults before the Code
        // 128 is drawn.
        if (payWayShow.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
        }
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16), 0.3, 26, 28, true, false, payWayShow.getOrderNo());
        // Unlike the other flags, brand_logo prints the brand name when it is 1.
        if (is_ticket_display_brand_logo == 1) {
            if (!TextUtils.isEmpty(ticket_print_brand_name) && !ticket_print_brand_name.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface, true, 22, ticket_print_brand_name);
            }
        }

        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize, "系统日： " + payWayShow.getCreateTime());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize, "交易日： " + payWayShow.getOutDate());
        if (!TextUtils.isEmpty(payWayShow.getBusinessTypeStr()) && !payWayShow.getBusinessTypeStr().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + payWayShow.getBusinessTypeStr());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： ");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize, "    单号： " + payWayShow.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize, "营业员： " + payWayShow.getAssistantName());
        //会员卡
        if (!TextUtils.isEmpty(payWayShow.getVipNo()) && !payWayShow.getVipNo().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  " + payWayShow.getVipNo());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  ");
        }
        //店号
        if (is_ticket_display_shop_name==1) {
            //是否打印 店号
        } else {
            if (is_ticket_display_shop_name==0 && !TextUtils.isEmpty(payWayShow.getShopName())&&!payWayShow.getShopName().equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize, payWayShow.getShopName());
            }
        }
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        if (is_ticket_display_shop_address == 0) {//是否打印地址
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null"))
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel", ""));

            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            // The address is split after 20 characters onto a second line 3 mm lower. The tail is
            // not shortened.
            if (address.length() > 20) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize, address.substring(0, 20));
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize, address.substring(20));
            } else
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize, address);

        }


        if (is_ticket_display_discount == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(47), mm2inch(45), fontface, false, fontSize, "牌价");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(58), mm2inch(45), fontface, false, fontSize, "折扣");
        }
        if (is_ticket_display_brand_no == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(27), mm2inch(45), fontface, false, fontSize, "品牌");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize, "商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(45), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(45), fontface, false, fontSize, "结算价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(82), mm2inch(45), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(92), mm2inch(45), fontface, false, fontSize, "金额");

        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(44), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(48.5), mm2inch(100), mm2inch(0.3));

    }

    /**
     * tagPrice must be nonzero, as the caller checks. The percentage is cut to two decimals, not
     * rounded. For example, tag 299 and settle 199 give 199/299 = 0.66555184, which prints
     * "66.55%". Tag 200 and settle 100 give "50.0", which prints "50%".
     */
    private String price2discount(BigDecimal tagPrice, BigDecimal settlePrice) {
        String discountStr;
        if (isZero(tagPrice.subtract(settlePrice).toString())) {
            discountStr = "100" + "%";


        } else {
            BigDecimal divide = settlePrice.divide(tagPrice, 8, RoundingMode.HALF_UP);// 四舍五入
            System.out.println("bd= " + divide);
            // doubleValue().toString() always contains a ".", so discountOlds[1] exists.
            String discountOld = "" + new BigDecimal(100).multiply(divide).doubleValue();
            String[] discountOlds = discountOld.split("\\.");
            if (isZero(discountOlds[1]))
                discountStr = discountOlds[0] + "%";
            else {
                if (discountOlds[1].length() >= 2) {
                    discountOlds[1] = discountOlds[1].substring(0, 2);
                    discountStr = discountOlds[0] + "." + discountOlds[1] + "%";
                } else {
                    discountStr = discountOld + "%";
                }


            }
        }
        return discountStr;
    }


    /**
     * This is a text check, not a numeric one. "0" and "0.00" are zero, "0.50" is not, and
     * anything not starting with "0" (for example "-1" or "12") is never zero.
     */
    private boolean isZero(String string) {
        boolean isZero = false;
        if (string.startsWith("0")) {
            //是数字0
            if (string.contains(".")) {
                String[] strings = string.split("\\.");
                if (strings[1] != null) {

                    byte[] byteMain = strings[1].getBytes();
                    for (byte b : byteMain) {
                        System.out.println("b " + b);
                        // 48 is the byte for the digit '0'. Any other character after the point
                        // means the value is not zero.
                        if (b == 48) {
                            continue;
                        } else {
                            return false;
                        }
                    }
                    isZero = true;
                } else {
                    isZero = false;
                }

            } else {
                isZero = true;
            }
        }
        return isZero;
    }


}
