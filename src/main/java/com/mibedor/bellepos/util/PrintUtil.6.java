package com.mibedor.bellepos.util;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.fendario.print.SmartPrint;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Prints sales tickets.
 */
public class PrintUtil extends PrinterCode implements PrinterInter {

    /**
     * For discount, shop name, shop address and company name, 0 prints the item and 1 hides it.
     * The brand logo flag is the other way round: 1 prints the brand name.
     */
    private int is_ticket_display_brand_logo;
    private int is_ticket_display_company_name;
    private int is_ticket_display_discount;
    private int is_ticket_display_shop_address;
    private int is_ticket_display_shop_name;
    private List<OcOrderDtlDto> ocOrderDtlList;
    private List<OcOrderPaywayDto> paywayList;
    private String print_ticket_remark;
    private String ticket_print_brand_name;
    private SmartPrint mSmartPrint = null;
    Typeface fontface = null;
    /**
     * Holds the "name:amount" payment strings for the current tail. It is cleared at the start of
     * each ticket and again in printTail.
     */
    LinkedList<String> linkList = new LinkedList<String>();
    //打印尾部的位置
    double tailPos = 0;
    int fontSize = 20;
    double y = 0;

    /**
     * 打印销售单
     */
    public boolean PrintSaleList(List<OcOrderPaywayDto> paywayList, List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd) {
        // Vertical positions here are millimetres from the page top. They are converted with
        // mm2inch only when passed to the printer.
        double yPos = 50;
        boolean result = false;
        boolean printH = true;
        if (!linkList.isEmpty()) {
            linkList.clear();
        }
        if (null != mainDto) {
            // Each page is 136 mm long. Rows, page breaks and the tail below are laid out within
            // that length.
            mSmartPrint.SetPageLength(mm2inch(136));

            List<OcOrderDtlDto> goodsList = ocOrderDtlList;
            if (goodsList != null && goodsList.size() > 0) {
                int num = goodsList.size();
                for (int i = 0; i < num; i++) {
                    yPos = yPos + 4.02;
                    if (yPos < 125) {
                    } else {
                        yPos = 50;
                    }
                }
                yPos = 50;
                for (int i = 0; i < num; i++) {
                    // The header is printed before the first row and again before the first row
                    // after each page break.
                    if (printH) {
                        printHead(mainDto);
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getItemCode());
                    if (!TextUtils.isEmpty(goodsList.get(i).getColorNo()))
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getColorNo() + "-" + goodsList.get(i).getSizeNo());
                    else
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(28), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getSizeNo());
                    // Tag price and discount columns exist only when discounts are shown (flag 0).
                    // A zero tag price prints "--" in both columns instead of a discount.
                    if (is_ticket_display_discount == 0) {
                        if (!isZero(goodsList.get(i).getTagPrice().toString())) {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getTagPrice().toString());
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(yPos), fontface, false, fontSize, price2discount(goodsList.get(i).getTagPrice(), goodsList.get(i).getSettlePrice()));
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(40), mm2inch(yPos), fontface, false, fontSize, "--");
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(52), mm2inch(yPos), fontface, false, fontSize, "--");
                        }
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getSettlePrice().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getQty().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(yPos), fontface, false, fontSize, goodsList.get(i).getAmount().toString());

                    // Each row takes 4.02 mm. From 121 mm on, the page is cut and fed, and the
                    // next row starts at 40 mm under a fresh header.
                    yPos = yPos + 4.02;
                    if (yPos < 121) {
                        printH = false;
                    } else {
                        mSmartPrint.DSZPLSetCutter(1, true);
                        y = y + 1;
                        mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                        yPos = 40;
                        printH = true;
                    }
                }
                // The tail needs about 25 mm. It goes 1 mm below the last row when it fits before
                // 130 mm. Otherwise a new page is fed, and the header and tail are printed at 50
                // mm.
                if (yPos == 50) {
                    printHead(mainDto);
                    tailPos = 50;
                    printTail(paywayList, mainDto);
                } else {
                    if (yPos + 25 < 130) {
                        tailPos = yPos + 1;
                        printTail(paywayList, mainDto);
                    } else {
                        y = y + 1;
                        mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                        printHead(mainDto);
                        tailPos = 50;
                        printTail(paywayList, mainDto);
                    }
                }
                mSmartPrint.DSZPLSetCutter(1, true);
                // Only this last print call decides the return value. A null mainDto or an empty
                // goods list returns false without printing.
                result = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
            }

            // The Wi-Fi link is closed only when the caller marks this as the last ticket (isEnd
            // == 1).
            if (isEnd == 1 && (mSmartPrint != null) && (mSmartPrint.DSWifiState()))
                mSmartPrint.DSCloseWifi();
        }
        return result;
    }

    public void printHead(OcOrderMainDto mainDto) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        // Order numbers of 20 or more characters switch the barcode defaults before Code 128 is
        // drawn.
        if (mainDto.getOrderNo().length() >= 20)
            mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16), 0.3, 26, 28, true, false, mainDto.getOrderNo());
        if (is_ticket_display_brand_logo == 1) {
            // The literal text "null" is treated like an empty value here and in the similar
            // checks below.
            if (!TextUtils.isEmpty(ticket_print_brand_name) && !(ticket_print_brand_name).equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface, true, 22, ticket_print_brand_name);
            }
        } else if (is_ticket_display_brand_logo == 0) {

        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize, "系统日： " + mainDto.getCreateTime());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize, "    打印： " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize, "交易日： " + mainDto.getOutDate());
        // Unknown business types print the same label as type 0.
        switch (mainDto.getBusinessType()) {
            case 0:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 正常销售");
                break;
            case 1:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 跨店销售");
                break;
            case 2:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 商场团购");
                break;
            case 3:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 内购");
                break;
            case 4:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 员购");
                break;
            case 5:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 专柜团购");
                break;
            case 6:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 特卖销售");
                break;
            default:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： 正常销售");
                break;
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize, "    单号： " + mainDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize, "营业员： " + mainDto.getAssistantName());
        if (!TextUtils.isEmpty(mainDto.getVipNo()) && !(mainDto.getVipNo()).equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  " + mainDto.getVipNo());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  ");
        }
        if (is_ticket_display_shop_name == 1) {
        } else if (is_ticket_display_shop_name == 0) {
            if (!TextUtils.isEmpty(mainDto.getShopName()) && !(mainDto.getShopName()).equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize, mainDto.getShopName());
            }
        }
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        if (is_ticket_display_shop_address == 1) {
        } else if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL) && !(TEL).equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel", ""));
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize, PreferenceUtils.getPrefString(context, "shopAddress", ""));
        }

        if (is_ticket_display_discount == 1) {
        } else if (is_ticket_display_discount == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(41), mm2inch(45), fontface, false, fontSize, "牌价");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(53), mm2inch(45), fontface, false, fontSize, "折扣");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize, "商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(45), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(45), fontface, false, fontSize, "结算价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(45), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(45), fontface, false, fontSize, "金额");

        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(44), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(48.5), mm2inch(100), mm2inch(0.3));
    }

    public void printTail(List<OcOrderPaywayDto> paywayList, OcOrderMainDto mainDto) {
        // Only the start is in millimetres. The offsets added below (0.05, 0.2, 0.35 and more) are
        // already in inches.
        double printHight = mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), printHight + 0.05, fontface, false, fontSize, mainDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.2, fontface, false, fontSize, "付款");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.2, fontface, false, fontSize, mainDto.getAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), printHight + 0.35, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), printHight + 0.35, fontface, false, fontSize, mainDto.getRemainAmount().toString());
        if (is_ticket_display_company_name == 1) {
        } else if (is_ticket_display_company_name == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, PreferenceUtils.getPrefString(context, "companyName", ""));
        }
        linkList.clear();
        if (paywayList != null && paywayList.size() > 0) {
            for (int i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
                // addFirst reverses the list, so the last element holds the first payment. The
                // loops below walk from the end, placing payments in their original order.
                linkList.addFirst(payWayStr);
            }
            try {
                //105: pos right
                //5: word gap
                double pos = 105 - (linkList.get(linkList.size() - 1).getBytes("GB2312").length) * 1.5 - 5;
                double ymoneyPos = printHight;
                for (int i = linkList.size() - 1; i > 0; i--) {
                    // When the next start would fall left of 0 mm, that entry starts again from
                    // the right edge, 0.2 inch lower.
                    if (pos < 0) {
                        pos = 105 - (linkList.get(i).getBytes("GB2312").length) * 1.5 - 5;
                        ymoneyPos += 0.2;
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(i));
                    // The next entry's start is computed before its overflow check, which happens
                    // at the top of the next pass.
                    pos = pos - (linkList.get(i - 1).getBytes("GB2312").length) * 1.5 - 5;
                }
                if (pos < 0) {
                    pos = 105 - (linkList.get(0).getBytes("GB2312").length) * 1.5 - 5;
                    ymoneyPos += 0.2;
                }
                mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The frame lines and remarks are drawn only when there is at least one payment.
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight + 0.5, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));
            String[] remarks = null;
            if (!TextUtils.isEmpty(print_ticket_remark) && !(print_ticket_remark).equals("null")) {
                // Remarks are split at the full-width full stop, and each piece starts on its own
                // line. A remark made only of "。" splits into no pieces, so "特别提示" is not printed.
                remarks = print_ticket_remark.split("。");
                if (remarks.length > 0) {
                    double remarkOffset = mm2inch(2);
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "特别提示");
                    for (String remark : remarks) {
                        // long remarks are wrapped every 41 characters
                        if (remark.length() > 40) {
                            // Example: a 90-character piece prints as chunks 0-41, 41-82 and
                            // 82-90. Each line moves down 3 mm.
                            for (int j = 0; j <= remark.length() / 41; j++) {
                                if ((j + 1) * 41 >= remark.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, remark.substring(j * 41, remark.length()) + " ");
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, remark.substring(j * 41, (j + 1) * 41));
                                    remarkOffset = remarkOffset + mm2inch(3);
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, remark);
                        }
                        remarkOffset = remarkOffset + mm2inch(3);
                    }
                }
            }
        } else {
            Log.e("---->", "AAAAAAAAAA");
        }
    }

    /**
     * 去掉重复的尺寸
     */
    private List<String> parseList(String s) {
        // Input looks like "size@value" entries joined by "_". Only the part before "@" is kept
        // here.
        String[] ss = s.split("_");
        List<String> sizeList = new ArrayList<>();
        for (int i = 0; i < ss.length; i++) {
            String size = ss[i].split("@")[0];
            sizeList.add(size);
        }

        // Keeps the first occurrence of each size in input order. Example: "35@1_35@2_36@1" gives
        // [35, 36].
        List<String> resultList = new ArrayList<>();
        for (String string : sizeList) {
            int fre = Collections.frequency(resultList, string);
            if (fre < 1)
                resultList.add(string);
        }
        return resultList;
    }

    private Map<String, String> parseSizeList(String s) {
        String[] ss = s.split("_");
        Map<String, String> sizeMap = new HashMap<>();
        for (int i = 0; i < ss.length; i++) {
            // A later entry with the same size overwrites an earlier one. An entry without "@"
            // throws ArrayIndexOutOfBoundsException. Example: "35@2_36@1" gives {35=2, 36=1}.
            sizeMap.put(ss[i].split("@")[0], ss[i].split("@")[1]);
        }
        return sizeMap;
    }
}
