package com.mibedor.bellepos.util;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import com.mibedor.base.util.PreferenceUtils;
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
 * 小票打印工具类
 * Zebra打印
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {

    /**
     * Must be assigned before printHead or printTail runs, since neither checks it for null.
     */
    private ZebraSmartPrint mSmartPrint = null;
    private List<OcOrderPaywayDto> paywayList;
    private int is_ticket_display_brand_logo;//小票上是否显示品牌名称(0 否；1 是)
    private String ticket_print_brand_name;//小票上显示的品牌名称
    private int is_ticket_display_company_name;//小票上公司名称的显示开关(0 时打印)
    private int is_ticket_display_shop_name;//小票上店铺名称的显示开关(0 时打印)
    private int is_ticket_display_shop_address;//小票上店铺地址和电话的显示开关(0 时打印)
    private int is_ticket_display_discount;//小票上牌价和折扣的显示开关(0 时打印)
    private String print_ticket_remark;//打印小票的温馨提示语句

    Typeface fontface = null;//Typeface:字体，字形


    LinkedList<String> linkList = new LinkedList<>();

    double tailPos = 0;
    int fontSize = 20;

    public void printHead(OcOrderMainDto mainDto) {
        //添加首部分  打印头部
        mSmartPrint.PrintText(2, 30,
                0.0, 0.0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        // Order numbers of 20 or more characters switch the barcode defaults before the Code 128
        // is drawn. Shorter numbers keep the current defaults.
        if (mainDto.getOrderNo().length() >= 20)
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        //打印条形码
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16.0), 0.3, 26, 28,
                true, false, mainDto.getOrderNo());

        if (is_ticket_display_brand_logo == 1) {
            // The brand prints only when the flag is 1. It also checks for the literal text
            // "null", not just an empty value.
            if (!TextUtils.isEmpty(ticket_print_brand_name) && !ticket_print_brand_name.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface, true, 22, ticket_print_brand_name);
            }
        } else if (is_ticket_display_brand_logo == 0) {
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");

        //system
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize, "系统日： " + mainDto.getCreateTime());
        //print
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize,
                "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        //deal
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize, "交易日： " + mainDto.getOutDate());


        //类型业务类型(0、正常销售；1、跨店销售；2、商场团购；3、内购；4、员购；5、专柜团购；6、特卖销售)
        switch (mainDto.getBusinessType()) {
            case 0:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "正常销售");
                break;
            case 1:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "跨店销售");
                break;
            case 2:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "商场团购");
                break;
            case 3:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "内购");
                break;
            case 4:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "员购");
                break;
            case 5:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "专柜团购");
                break;
            case 6:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "特卖销售");
                break;
            // Unknown business types print as 正常销售.
            default:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize, "    类型： " + "正常销售");
                break;
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize, "    单号： " + mainDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize, "营业员： " + mainDto.getAssistantName());

        if (!TextUtils.isEmpty(mainDto.getVipNo()) && !mainDto.getVipNo().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  " + mainDto.getVipNo());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize, "会员卡：  ");
        }
        // For these display flags, 0 prints and any other value hides the field.
        if (is_ticket_display_shop_name == 1) {
        } else if (is_ticket_display_shop_name == 0) {
            if (!TextUtils.isEmpty(mainDto.getShopName()) && !mainDto.getShopName().equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize, mainDto.getShopName());
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize, "");
            }
        }
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        if (is_ticket_display_shop_address == 1) {
        } else if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
                // The phone sits at 40 mm, below the address at 34 mm, in the left column beside
                // the order details.
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel", ""));
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize, PreferenceUtils.getPrefString(context, "shopAddress", ""));
        }

        if (is_ticket_display_discount == 1) {
        } else if (is_ticket_display_discount == 0) {
            //牌价
            mSmartPrint.DSZPLPrintTextLine(mm2inch(41), mm2inch(45), fontface, false, fontSize, "牌价");

            //折扣
            mSmartPrint.DSZPLPrintTextLine(mm2inch(53), mm2inch(45), fontface, false, fontSize, "折扣");
        }

        //商品编码
        mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize, "商品编码");
        //规格
        mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(45), fontface, false, fontSize, "规格");

        //结算价
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(45), fontface, false, fontSize, "结算价");
        //数量
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(45), fontface, false, fontSize, "数量");
        //金额
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(45), fontface, false, fontSize, "金额");

        //头部分线
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(44), mm2inch(100), mm2inch(0.3));
        // These two lines bracket the column titles at 45 mm. Items start below 48.5 mm.
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(48.5), mm2inch(100), mm2inch(0.3));
    }


    public void printTail(List<OcOrderPaywayDto> paywayList, OcOrderMainDto mainDto) {
        //添加尾部分  打印尾部

        //合计
        double printHight = mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight + 0.05, fontface, false, fontSize, "合计");
        // getQty, getAllAmount, getAmount and getRemainAmount must be non-null, or toString
        // throws.
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), printHight + 0.05, fontface, false, fontSize, mainDto.getQty().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight + 0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());


        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight + 0.2, fontface, false, fontSize, "付款");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight + 0.2, fontface, false, fontSize, mainDto.getAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), printHight + 0.35, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(90), printHight + 0.35, fontface, false, fontSize, mainDto.getRemainAmount().toString());

        if (is_ticket_display_company_name == 1) {
        } else if (is_ticket_display_company_name == 0) {
            // The company name shares the row with 找零. It prints only when the flag is 0.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, PreferenceUtils.getPrefString(context, "companyName", ""));
        }

        // linkList is a field, so it must be emptied here, or payments from the previous ticket
        // would be printed again.
        linkList.clear();
        //支付方式
        if (paywayList != null && paywayList.size() > 0) {
            for (int i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
                // addFirst reverses the list, so walking it from the end prints payments in their
                // original order.
                linkList.addFirst(payWayStr);
            }
            // getBytes("GB2312") throws a checked exception. If it fails, the remaining payments
            // are skipped, but the lines and remark below still print.
            try {
                // Payments are laid out right to left from a 105 mm edge, taking 1.5 mm per GB2312
                // byte plus a 5 mm gap. For example, "现金:100.00" is 4 + 7 = 11 bytes, so it starts
                // at 105 - 16.5 - 5 = 83.5 mm.
                double pos = 105 - linkList.get(linkList.size() - 1).getBytes("GB2312").length * 1.5 - 5;
                double ymoneyPos = printHight;
                // Each pass prints entry i, then subtracts the width of entry i-1 to place the
                // next one. When pos drops below 0, that entry moves to a new row 0.2 lower,
                // starting again at the right edge. Entry 0 is printed after the loop.
                for (int i = linkList.size() - 1; i > 0; i--) {
                    if (pos < 0) {
                        pos = 105 - linkList.get(i).getBytes("GB2312").length * 1.5 - 5;
                        ymoneyPos += 0.2;
                    }
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(i));
                    pos = pos - linkList.get(i - 1).getBytes("GB2312").length * 1.5 - 5;
                }
                if (pos < 0) {
                    pos = 105 - linkList.get(0).getBytes("GB2312").length * 1.5 - 5;
                    ymoneyPos += 0.2;
                }
                mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.56, fontface, false, fontSize, linkList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //合计
            //横线
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight, mm2inch(38), mm2inch(0.3));
            //付款
            mSmartPrint.Print_HLine(0, mm2inch(62), printHight + 0.5, mm2inch(38), mm2inch(0.3));
            //备注
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
                // The remark is split on the Chinese full stop "。", which is dropped, and each
                // sentence starts a new row. String.split drops trailing empty pieces.
                String[] remarks = print_ticket_remark.split("。");
                if (remarks.length > 0) {
                    double remarkOffset = mm2inch(2);
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "特别提示");
                    for (String s : remarks) {
                        if (s.length() > 40) {
                            // A sentence longer than 40 characters is cut into 41-character
                            // pieces. Every piece except the last moves the offset down 3 mm. Line
                            // 225 then moves it once more after the sentence.
                            for (int i = 0; i <= (s.length() / 41); i++) {
                                if ((i + 1) * 41 >= s.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, s.substring(i * 41, s.length()));
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, s.substring(i * 41, (i + 1) * 41));
                                    remarkOffset += mm2inch(3);
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.8 + remarkOffset, fontface, false, fontSize, s);
                        }
                        remarkOffset += mm2inch(3);
                    }
                }
            }
        } else {
            // Without a payment list, only the totals are printed. The separator lines and the
            // remark are skipped.
            Log.e("---->", "AAAAAAAAAA");
        }
    }


    /**
     * 去重方法
     */
    private List<String> parseList(String s) {
        // Keeps the part before '@' of each '_' piece, in first-seen order and without duplicates.
        // For example, "39@1_40@2_39@3" gives [39, 40].
        String[] ss = s.split("_");
        List<String> sizeList = new ArrayList<>();
        for (int i = 0; i < ss.length; i++) {
            sizeList.add(ss[i].split("@")[0]);
        }
        List<String> resultList = new ArrayList<>();
        for (String size : sizeList) {
            if (Collections.frequency(resultList, size) < 1) {
                resultList.add(size);
            }
        }
        return resultList;
    }

    /**
     * 拆分为map
     */
    private Map<String, String> parseSizeList(String s) {
        // Every '_' piece must contain '@', or index [1] throws. A repeated key keeps its last
        // value. For example, "39@1_39@3" gives {39=3}.
        String[] ss = s.split("_");
        Map<String, String> sizeMap = new HashMap<>();
        for (int i = 0; i < ss.length; i++) {
            sizeMap.put(ss[i].split("@")[0], ss[i].split("@")[1]);
        }
        return sizeMap;
    }

}
