package com.mibedor.bellepos.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.LinkedList;
import java.util.List;

/**
 * Prints sales tickets through mSmartPrint. Positions are worked out in millimetres and passed to
 * the printer in inches via mm2inch; the inch offsets added to printHight below are already in
 * inches.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {
    private ZebraSmartPrint mSmartPrint = null;
    Typeface fontface = null;
    LinkedList<String> linkList = new LinkedList<>();
    double tailPos = 0; //尾部开始的位置
    int fontSize = 20;//标签打印字体大小
    //小票显示款号(0)或商品编码
    private int ticket_display_styleno_itemcode;
    //是否展示小票会员信息
    private int is_ticket_display_vip_info;
    //是否展示VIP积分信息
    private int is_show_vip_info_baroque;
    //小票备注
    private String print_ticket_remark;
    //小票是否添加二维码图片
    private String ticket_print_weibo_qrcode;
    private String ticket_print_weixin_qrcode;
    /**
     * The print methods take lists of the same names as parameters, so inside them these fields
     * are shadowed and never read.
     */
    private List<OrderPayWayBean> orderPayWayList;
    private List<SalesDtlBean> orderDtlList;
    private List<CustomerCards> customerCardsList;

    private void NewprintTail(List<OrderPayWayBean> orderPayWayList, SalePrintDto salePrintDto, List<CustomerCards> customerCardsList) {
        // tailPos is in millimetres and must be set before this call; every offset below is added
        // in inches.
        double printHight = mm2inch(tailPos);
        // 合计
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(76), printHight + 0.05, fontface, false, fontSize,
                salePrintDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.05, fontface, false, fontSize,
                salePrintDto.getAllAmount().toString());
        // 应收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.2, fontface, false, fontSize, "应收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.2, fontface, false, fontSize,
                salePrintDto.getAllAmount().toString());
        // 实收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, "实收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.35, fontface, false, fontSize,
                salePrintDto.getAmount().toString());
        // 找零
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.5, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.5, fontface, false, fontSize,
                salePrintDto.getRemainAmount().toString());
        //收款明细：
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "收款明细：");
        // linkList is a shared field, so it is cleared to drop the previous ticket's payment
        // entries.
        linkList.clear();
        // Everything after the 收款明细 label, including the rules, member info and remark, is drawn
        // only when at least one payment row exists.
        if (orderPayWayList != null && orderPayWayList.size() > 0) {
            for (int i = 0; i < orderPayWayList.size(); i++) {
                String payWayStr = orderPayWayList.get(i).getPayName() + ":" + orderPayWayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            // Entries start at 15 mm, after the label, and are laid out on one line.
            double pos = 15;
            double ymoneyPos = printHight;
            try {
                for (int i = 0; i < linkList.size(); i++) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.75, fontface, false, fontSize,
                            linkList.get(i));
                    // Each entry advances by 1.5 mm per GB2312 byte. "现金:100" is 4 + 4 = 8 bytes,
                    // so the next entry starts 12 mm further on. If the encoding throws, the
                    // remaining entries are not printed.
                    pos += linkList.get(i).getBytes("GB2312").length * 1.5;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight, mm2inch(100), mm2inch(0.3));
            // This rule sits at 0.69 inch, just above the payment line at 0.75.
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));
            //是否展示小票会员信息
            if (is_ticket_display_vip_info == 1) {
                // This line needs a non-empty VIP number. It then pushes every later block down by
                // 0.5 inch.
                if (!FileUtil.isEmpty(salePrintDto.getVipNo())) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.95,
                            fontface, false, fontSize,
                            "会员卡号：" + salePrintDto.getVipNo() + "  本次积分：" + (salePrintDto.getBaseScore().intValue() +
                                    salePrintDto.getProScore().intValue()) + "  卡级别：" + salePrintDto.getWildcardName());
                    printHight = printHight + 0.5;
                }
            }

            //是否展示VIP积分信息
            if (is_show_vip_info_baroque == 1) {
                if (!ListUtils.isEmpty(customerCardsList)) {
                    mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.72, mm2inch(100), mm2inch(0.3));
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(43), printHight + 0.75, fontface, false, fontSize,
                            "会员积分信息");
                    mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.89, mm2inch(100), mm2inch(0.3));
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(10), printHight + 0.95, fontface, false, fontSize, "品牌名称");
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.95, fontface, false, fontSize, "累计积分");
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(80), printHight + 0.95, fontface, false, fontSize, "有效积分");
                    double inch = 1.1;
                    // Card rows start at 1.1 inch and are 0.14 inch apart.
                    for (CustomerCards customerCards : customerCardsList) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(10), printHight + inch, fontface, false, fontSize,
                                customerCards.getBrandName());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + inch, fontface, false, fontSize,
                                customerCards.getRemainIntegral() + "");
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(80), printHight + inch, fontface, false, fontSize,
                                customerCards.getAccumulatedIntegral() + "");
                        inch += 0.14;
                    }
                    // The shift is a fixed 0.6 inch whatever the number of cards.
                    printHight += 0.6;
                }
            }

            printHight += 0.1;
            double i = mm2inch(2);
            //提示信息
            if (!TextUtils.isEmpty(print_ticket_remark) && !(print_ticket_remark.equals("null"))) {
                // Sentences split on 。 are printed without it, each starting on a new line.
                String[] split = print_ticket_remark.split("。");
                if (split.length > 0) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.85, fontface, false, fontSize, "特别提示");
                    // 每行最多41个字符，超出则换行
                    for (String str : split) {
                        if (str.length() > 40) {
                            // Text of 41 or more characters is cut into 41-character chunks, 3 mm
                            // apart. For 100 characters that gives 0–41, 41–82 and 82–100.
                            for (int j = 0; j <= str.length() / 41; j++) {
                                if ((j + 1) * 41 >= str.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + i, fontface, false, fontSize,
                                            str.substring(j * 41, str.length()));
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + i, fontface, false, fontSize,
                                            str.substring(j * 41, (j + 1) * 41));
                                    i = i + mm2inch(3);
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + i, fontface, false, fontSize, str);
                        }
                        // Moves down 3 mm after each sentence, covering the last chunk, which does
                        // not advance in its own branch.
                        i = i + mm2inch(3);
                    }
                }
            }
        }
    }

    //打印销售小票，明细超过一页时换页打印
    public boolean NewPrintSaleList(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,
                                    List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, final int isEnd) {
        // Stays false when salePrintDto is null or there are no detail rows.
        boolean print_flag = false;
        boolean printH = true;
        if (salePrintDto != null) {
            mSmartPrint.setTagWidth(1100);
            if (orderDtlList != null && orderDtlList.size() > 0) {
                int dtlSize = orderDtlList.size();
                //列表总长度
                int length = 53;
                //打印页数
                int z = 1;
                for (int i = 0; i < dtlSize; i++) {
                    // length is an int, so each += 8.02 adds only 8. For 10 rows: 53 + 80 = 133.
                    length += 8.02;
                }
                // 额外出纸长度
                int pageLength = 30;
                // Extra paper on top of the rows: 30 mm base, 25 mm for the card table, and 30 mm
                // each for the weixin code and the remark.
                if (is_show_vip_info_baroque == 1) {
                    if (!ListUtils.isEmpty(customerCardsList)) {
                        pageLength += 25;
                    }
                }
                // 加上二维码的长度
                if (!FileUtil.isEmpty(ticket_print_weixin_qrcode)) {
                    pageLength += 30;
                }
                // 添加备注的长度
                if (!FileUtil.isEmpty(print_ticket_remark)) {
                    pageLength += 30;
                }
                //设置出纸长度
                if (length < 250) {
                    mSmartPrint.SetPageLength(mm2inch(length + pageLength));
                } else {
                    mSmartPrint.SetPageLength(mm2inch(305));
                }
                // 明细起始纵坐标，前面是表头内容
                double yPos = 53;
                for (int let = 0; let < dtlSize; let++) {
                    if (printH == true) {
                        // Runs only for the first row, because printH becomes false after it and
                        // nothing sets it back.
                        NewPrintHead(salePrintDto);
                    }
                    // 根据是否显示编码，或者条形码，来判断
                    if (ticket_display_styleno_itemcode == 0 && !FileUtil.isEmpty(orderDtlList.get(let)
                            .getStyleNo())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getStyleNo());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getItemCode());
                    }
                    if (!TextUtils.isEmpty(orderDtlList.get(let).getColorNo())) {
                        // 如果颜色编码不为空，那么，颜色码型都打印
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getColorNo() + "-" + orderDtlList.get(let)
                                        .getSizeNo());
                    } else {
                        // 只打印尺码
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getSizeNo());
                    }
                    //吊牌价格和折扣
                    if (!isZero(orderDtlList.get(let).getTagPrice().toString())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(let).getTagPrice().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(yPos), fontface, false, fontSize,
                                price2discount(orderDtlList.get(let).getTagPrice(), orderDtlList.get(let)
                                        .getSettlePrice()));

                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(yPos), fontface, false, fontSize,
                                "--");
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(yPos), fontface, false, fontSize,
                                "--");
                    }
                    // 数量
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(yPos), fontface, false, fontSize, orderDtlList.get(let)
                            .getQty().toString());
                    // 金额
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(yPos), fontface, false, fontSize, orderDtlList.get(let)
                            .getAmount().toString());
                    // 商品名称
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(yPos + 4), fontface, false, fontSize, orderDtlList.get(let)
                            .getItemName());
                    yPos += 8.02;
                    // 超过一页则换页
                    if (yPos < 300) {
                        printH = false;
                    } else {
                        z += 1;
                        // 页面不够打印全部的列表，需要换页处理
                        mSmartPrint.PrintText(3, 30, 0.0f, 0.0f, 1, 1, "");
                        // Pages before the last are 305 mm. The last gets the remainder plus the
                        // extras: with 50 rows, length is 453, so page 2 is 153 + pageLength mm.
                        if (z * 300 <= length) {
                            mSmartPrint.SetPageLength(mm2inch(305));
                        } else {
                            mSmartPrint.SetPageLength(mm2inch((length % 300) + pageLength));
                        }
                        mSmartPrint.PrintText(2, 30, 0.0f, 0.0f, 1, 1, "");
                        // 恢复打印方向
                        mSmartPrint.DSSetDirection(0);
                        yPos = 0;
                    }
                }
                // The tail fits below the rows only up to 250 mm. Otherwise it goes on an extra
                // 130 mm page with the header reprinted and the tail placed at 53 mm, right under
                // the header.
                if (yPos <= 250) {
                    tailPos = yPos;
                    NewprintTail(orderPayWayList, salePrintDto, customerCardsList);
                } else {
                    mSmartPrint.PrintText(3, 30, 0.0f, 0.0f, 1, 1, "");
                    mSmartPrint.SetPageLength(mm2inch(130));
                    //补打表头信息
                    NewPrintHead(salePrintDto);
                    // 补打尾部信息
                    tailPos = 53;
                    NewprintTail(orderPayWayList, salePrintDto, customerCardsList);
                }
                // 打印并返回结果
                print_flag = mSmartPrint.PrintText(3, 30, 0.0f, 0.0f, 1, 1, "");
            }
            // The connection is closed only on the last ticket (isEnd == 1), even when there were
            // no rows to print.
            if (isEnd == 1 && mSmartPrint != null) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return print_flag;
    }

    public boolean EPrintSaleList(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,
            List<OrderPayWayBean> orderPayWayList, List<CustomerCards> customerCardsList, int isEnd) {
        boolean print_flag = false;
        boolean printH = true;
        if (salePrintDto != null) {
            mSmartPrint.setTagWidth(800);
            if (orderDtlList != null && orderDtlList.size() > 0) {
                int dtlSize = orderDtlList.size();
                // Every row reserves 12 mm of paper although rows are drawn 8.02 mm apart. For 3
                // rows with no extras the page is 30 + 36 + 56 = 122 mm.
                int pageLength = 30 + dtlSize * 12;
                int lastLength = 56;
                //加上备注字数的高度
                if (!TextUtils.isEmpty(print_ticket_remark) && !(print_ticket_remark.equals("null"))) {
                    String[] split = print_ticket_remark.split("。");
                    if (split.length > 0) {
                        for (String str : split) {
                            // Each remark sentence reserves 3 mm per 30-character line. A
                            // 65-character sentence takes 65 / 30 + 1 = 3 lines, so 9 mm.
                            if (str.length() > 29) {
                                for (int j = 0; j <= str.length() / 30; j++) {
                                    lastLength += 3;
                                }
                            } else {
                                lastLength += 3;
                            }
                        }
                    }
                }
                if (is_show_vip_info_baroque == 1) {
                    if (!ListUtils.isEmpty(customerCardsList)) {
                        // Each card adds 5 mm. Either QR code adds 20 mm once.
                        lastLength += (customerCardsList.size()) * 5;
                    }
                }
                // 加上二维码的长度
                if (!FileUtil.isEmpty(ticket_print_weixin_qrcode) || !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
                    lastLength += 20;
                }
                mSmartPrint.SetPageLength(mm2inch(pageLength + lastLength));
                // 明细起始纵坐标，前面是表头内容
                double yPos = 48;
                // Unlike NewPrintSaleList, this layout never breaks pages; all rows go on the
                // single page sized above.
                for (int i = 0; i < dtlSize; i++) {
                    if (printH == true) {
                        // The header is drawn once, before the first row.
                        EprintHead(salePrintDto);
                        printH = false;
                    }
                    // 根据是否显示编码，或者条形码，来判断
                    if (ticket_display_styleno_itemcode == 0 && !FileUtil.isEmpty(orderDtlList.get(i)
                            .getStyleNo())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(i).getStyleNo());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(i).getItemCode());
                    }
                    if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
                        // 如果颜色编码不为空，那么，颜色码型都打印
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), mm2inch(yPos + 4), fontface, false, fontSize,
                                orderDtlList.get(i).getColorNo() + "-" + orderDtlList.get(i)
                                        .getSizeNo());
                    } else {
                        // 只打印尺码
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), mm2inch(yPos + 4), fontface, false, fontSize,
                                orderDtlList.get(i).getSizeNo());
                    }
                    // 商品名称
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(yPos + 4), fontface, false, fontSize,
                            orderDtlList.get(i).getItemName());
                    //吊牌价格和折扣
                    if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(yPos), fontface, false, fontSize,
                                orderDtlList.get(i).getTagPrice().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(yPos), fontface, false, fontSize,
                                price2discount(orderDtlList.get(i).getTagPrice(), orderDtlList.get(i)
                                        .getSettlePrice()));

                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(43), mm2inch(yPos), fontface, false, fontSize,
                                "--");
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(54), mm2inch(yPos), fontface, false, fontSize,
                                "--");
                    }
                    // 数量
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(67), mm2inch(yPos), fontface, false, fontSize, orderDtlList.get(i)
                            .getQty().toString());
                    // 金额
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(78), mm2inch(yPos), fontface, false, fontSize, orderDtlList.get(i)
                            .getAmount().toString());
                    // The code sits at yPos, and the colour-size and the name sit 4 mm lower on
                    // the same row.
                    yPos += 8.02;
                }
                // 打印尾部
                tailPos = yPos;
                EprintTail(salePrintDto, orderPayWayList, customerCardsList);
                // 切纸
                mSmartPrint.DSZPLSetCutter(1, true);
                // 都打印成功，是返回true
                print_flag = mSmartPrint.PrintText(3, 30, 0.0f, 0.0f, 1, 1, "");
            }
            if (isEnd == 1 && mSmartPrint != null) {
                mSmartPrint.DSCloseWifi();
                // Cleared together with closing the connection, only after the last ticket.
                mSmartPrint.zplStr = "";
            }
        }
        return print_flag;
    }
}
