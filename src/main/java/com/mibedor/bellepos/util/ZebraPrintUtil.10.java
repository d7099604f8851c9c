package com.mibedor.bellepos.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Prints sales receipts on Zebra label printers: the sale list with its row items,
 * the page header, and the totals and remarks tail.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {
    private int is_ticket_display_shop_address;
    private int ticket_display_styleno_itemcode;
    private String print_ticket_remark;
    private ZebraSmartPrint mSmartPrint = null;

    LinkedList<String> linkList = new LinkedList<>();
    Typeface fontface = null;
    double tailPos = 0.0;
    int fontSize = 20;

    private List<OcOrderDtlDto> ocOrderDtlList;
    private List<OcOrderPaywayDto> paywayList;
    private SalePrintDto salePrintDto;
    private String ticket_print_weixin_qrcode;


    public boolean NewPrintSaleList(List<OcOrderPaywayDto> paywayList, List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd) {
        //条码获取打印内容
        boolean mPrintRet = false;
        boolean printH=true;
        // A null list prints nothing, skips closing wifi and returns false. An empty list prints
        // nothing, returns false, but still closes wifi when isEnd is 1.
        if (ocOrderDtlList != null) {

            int i = 0;
            mSmartPrint.setTagWidth(1100);
            // 标签的长度(宽度不用修改，长度请自行修改),length参数传入单据的长度
            int length = 53;
            // Base tail height is 30, plus 30 each for the QR code and the remark when they are
            // set.
            int tailLenth = 30;
            if (ocOrderDtlList != null && ocOrderDtlList.size() > 0) {
                for (int j = 0, len = ocOrderDtlList.size(); j < len; j++) {
                    // The int cast truncates each step, so every row adds 8 mm rather than 8.02:
                    // three rows give 53 + 24 = 77.
                    length = (int) (length + 8.02);
                }
                int pageNum = 1;
                if (!FileUtil.isEmpty(ticket_print_weixin_qrcode)) {
                    tailLenth += 30;
                }
                if (!FileUtil.isEmpty(print_ticket_remark)) {
                    tailLenth += 30;
                }
                // Short receipts get a page sized to rows plus tail. Five rows give 53 + 40 = 93,
                // plus a 30 tail = 123. Longer ones start on a fixed 305 page.
                if (length < 250) {
                    mSmartPrint.SetPageLength(mm2inch(length + tailLenth));
                } else {
                    mSmartPrint.SetPageLength(mm2inch(305.0));
                }
                double positionY = 53.0;
                for (i = 0; i < ocOrderDtlList.size(); i++) {
                    if(printH){
                        NewPrintHead(mainDto);
                    }
                    if (ticket_display_styleno_itemcode == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
                    }
                    //规格码
                    if (!TextUtils.isEmpty(ocOrderDtlList.get(i).getColorNo())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getColorNo() + "-" + ocOrderDtlList.get(i).getSizeNo());
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getSizeNo());
                    }
                    //牌价
                    if (!isZero(ocOrderDtlList.get(i).getTagPrice().toString())) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getTagPrice().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(positionY), fontface, false, fontSize, price2discount(ocOrderDtlList.get(i).getTagPrice(), ocOrderDtlList.get(i).getSettlePrice()));
                    } else {
                        //牌价
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(positionY), fontface, false, fontSize, "--");
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(positionY), fontface, false, fontSize, "--");
                    }
                    //数量
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getQty().toString());

                    //金额
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(positionY), fontface, false, fontSize, ocOrderDtlList.get(i).getAmount().toString());

                    // The item name takes a second line 4 mm below the codes, inside the 8.02 row
                    // pitch.
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(positionY + 4), fontface, false, fontSize, ocOrderDtlList.get(i).getItemName());
                    positionY += 8.02;

                    // Rows break to a new page once positionY reaches 300. The next page starts at
                    // 0 with no header, because printH is already false after the first row.
                    if (positionY < 300) {
                        printH=false;
                    } else {
                        pageNum++;
                        // This uses the same PrintText arguments as the final call that yields the
                        // return value; the PrintText(2, ...) and DSSetDirection calls below
                        // repeat the start of NewPrintHead for the new page.
                        mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                        // After a page break, the next page is a full 305 only while the estimated
                        // length reaches pageNum * 500; otherwise it is sized to length % 300 plus
                        // the tail.
                        if (pageNum * 500 <= length) {
                            mSmartPrint.SetPageLength(mm2inch(305.0));
                        } else {
                            mSmartPrint.SetPageLength(mm2inch(length % 300 + tailLenth));
                        }
                        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
                        mSmartPrint.DSSetDirection(0);
                        positionY = 0;
                    }
                }
                // A tail fits under the last row only if that row ends at or above 250. Otherwise
                // the tail goes on a separate 130-high page with the header repeated, and the tail
                // starts at 53.
                if (positionY <= 250) {
                    tailPos = positionY;
                    // 打印末尾
                    NewPrintTail( paywayList ,mainDto );
                } else {
                    mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                    mSmartPrint.SetPageLength(mm2inch(130));
                    NewPrintHead(salePrintDto);
                    tailPos = 53.0;

                    // 打印末尾
                    NewPrintTail( paywayList ,mainDto );
                }
                mPrintRet = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
            }
            // The wifi connection is closed only on the last call, flagged by isEnd == 1, so
            // consecutive receipts can reuse it.
            if(isEnd==1){
                if(mSmartPrint!=null){
                    mSmartPrint.DSCloseWifi();
                }
            }
        }
        return mPrintRet;
    }


    public void NewPrintHead(SalePrintDto salePrintDto) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        // Order numbers of 20 or more characters change the barcode defaults before the Code128 is
        // drawn.
        if (salePrintDto.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }

        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21.0), 0.3, 26, 28, true, false, salePrintDto.getOrderNo());

        //系统时间
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6), fontface, false, fontSize, "系统日： " + salePrintDto.getCreateTime());
        //打印时间
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10), fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        //交易日
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14), fontface, false, fontSize, "交易日： " + salePrintDto.getOutDate());

        //小票号
        if (FileUtil.isEmpty(salePrintDto.getMarketTicketNo())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： ");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： " + salePrintDto.getMarketTicketNo());
        }
        //类型


        if(TextUtils.isEmpty(salePrintDto.getBusinessTypeStr())||salePrintDto.getBusinessTypeStr().equals("null"))
        {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： ");
        }else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： " + salePrintDto.getBusinessTypeStr());
        }


        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26), fontface, false, fontSize, "    单号： " + salePrintDto.getOrderNo());


        //营业员
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30), fontface, false, fontSize, "营业员： " + salePrintDto.getAssistantName());

        //店名
        if (!TextUtils.isEmpty(salePrintDto.getShopName())&&!salePrintDto.getShopName().equals("null")){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33), fontface, false, fontSize, salePrintDto.getShopName());
        }

        //电话号码
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        // Telephone and address print only when this flag is 0. The address prints at 37 even when
        // empty; the telephone goes below it at 41.
        if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41), fontface, false, fontSize, "Tel: " + PreferenceUtils.getPrefString(context, "shopTel", ""));
            }
            //地址
            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize, address);

        }

        //表头
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(48), fontface, false, fontSize, "商品款号/商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(48), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(48), fontface, false, fontSize, "牌价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(48), fontface, false, fontSize, "折扣");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(48), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(48), fontface, false, fontSize, "金额");

        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(47), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(51.5), mm2inch(100), mm2inch(0.3));
    }

    private void NewPrintTail(List<OcOrderPaywayDto> paywayList,OcOrderMainDto mainDto) {
        // tailPos is in millimetres and is converted once here. The offsets added below (0.05,
        // 0.2, 0.75, ...) are added after mm2inch, so they are in its unit, not millimetres.
        double printHight = mm2inch(tailPos);
        //合计
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(76), printHight + 0.05, fontface, false, fontSize, mainDto.getQty().toString());
        //金额
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.05, fontface, false, fontSize, mainDto.getAllAmount().toString());
        //应收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.2, fontface, false, fontSize, "应收");
        //金额
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.2, fontface, false, fontSize, mainDto.getAllAmount().toString());
        //实收
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.35, fontface, false, fontSize, "实收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.35, fontface, false, fontSize, mainDto.getAmount().toString());
        //找零
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.5, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), printHight + 0.5, fontface, false, fontSize, mainDto.getRemainAmount().toString());
        //收款明细：
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.75, fontface, false, fontSize, "收款明细：");
        // linkList is a field shared across calls and must be cleared so earlier receipts'
        // payments are not reprinted.
        linkList.clear();
        // With no payments, the tail ends at the "收款明细：" label: the ruling lines and the remark
        // are only drawn inside this branch.
        if (paywayList != null && paywayList.size() > 0) {
            for (int i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":" + paywayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            double pos = 15;
            double ymoneyPos = printHight;
            // getBytes throws a checked exception for an unsupported charset; if it does, the
            // remaining payment entries are skipped but the tail still prints.
            try {
                for (int i = 0; i < linkList.size(); i++) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), ymoneyPos + 0.75, fontface, false, fontSize, linkList.get(i));
                    // Each payment entry is placed after the previous one, 1.5 mm per GB2312 byte.
                    // For example, "现金:100" is 8 bytes, so the next entry starts 12 mm further
                    // right.
                    pos = pos + linkList.get(i).getBytes("GB2312").length * 1.5;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //下横线
            mSmartPrint.Print_HLine(0, mm2inch(1), printHight, mm2inch(100), mm2inch(0.3));

            mSmartPrint.Print_HLine(0, mm2inch(1), printHight + 0.69, mm2inch(100), mm2inch(0.3));

            // The remark block is shifted a further 0.1 below the payment lines.
            printHight = printHight + 0.1;
            double remarkPrintHight = mm2inch(2);
            //特别提示 标题
            //备注信息
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
                // Each sentence ending in "。" goes on its own line. split drops trailing empty
                // strings, so a remark made only of "。" yields no lines and no heading.
                String[] rt = print_ticket_remark.split("。");
                if (rt.length > 0) {
                    //特别提示
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), printHight + 0.85, fontface, false, fontSize, "特别提示");

                    for (String aRt : rt) {
                        if (aRt.length() > 40) {
                            // Long remark sentences are cut into 41-character pieces. A
                            // 90-character sentence prints [0,41), [41,82) and [82,90) on three
                            // lines, 3 mm apart.
                            for (int j = 0; j <= aRt.length() / 41; j++) {
                                if ((j + 1) * 41 >= aRt.length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + remarkPrintHight, fontface, false, fontSize, aRt.substring(j * 41, aRt.length()));
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + remarkPrintHight, fontface, false, fontSize, aRt.substring(j * 41, (j + 1) * 41));
                                    remarkPrintHight += (mm2inch(3));
                                }
                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), printHight + 0.9 + remarkPrintHight, fontface, false, fontSize, aRt);
                        }
                        // This also moves past the last piece of a split sentence, so each printed
                        // remark line ends up 3 mm below the previous one.
                        remarkPrintHight += (mm2inch(3));
                    }
                }
            }

        }
    }

    /**
     * Same layout as the SalePrintDto overload, but the type label is mapped from the numeric
     * business type instead of a ready string.
     */
    public void NewPrintHead(OcOrderMainDto mainDto) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        if (mainDto.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }

        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21.0), 0.3, 26, 28, true, false, mainDto.getOrderNo());

        //系统时间
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6), fontface, false, fontSize, "系统日： " + mainDto.getCreateTime());
        //打印时间
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10), fontface, false, fontSize, "    打印： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        //交易日
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14), fontface, false, fontSize, "交易日： " + mainDto.getOutDate());

        //小票号
        if (FileUtil.isEmpty(mainDto.getMarketTicketNo())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： ");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18), fontface, false, fontSize, "小票号： " + mainDto.getMarketTicketNo());
        }
        //类型
        switch (mainDto.getBusinessType()) {
            case 0:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 正常销售");

                break;
            case 1:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 跨店销售");

                break;
            case 2:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 商场团购");
                break;
            case 3:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 内购");
                break;
            case 4:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 员购");
                break;
            case 5:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 专柜团购");
                break;
            case 6:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 特卖销售");
                break;
            default:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22), fontface, false, fontSize, "    类型： 正常销售");
                break;
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26), fontface, false, fontSize, "    单号： " + mainDto.getOrderNo());


        //营业员
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30), fontface, false, fontSize, "营业员： " + mainDto.getAssistantName());

        //店名
        if (!TextUtils.isEmpty(mainDto.getShopName())&&!mainDto.getShopName().equals("null")){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33), fontface, false, fontSize, mainDto.getShopName());
        }

        //电话号码
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41), fontface, false, fontSize, "Tel:" + PreferenceUtils.getPrefString(context, "shopTel", ""));
            }
            //地址
            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize, address);

        }

        //表头
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(48), fontface, false, fontSize, "商品款号/商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(48), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(49), mm2inch(48), fontface, false, fontSize, "牌价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(48), fontface, false, fontSize, "折扣");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(76), mm2inch(48), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(48), fontface, false, fontSize, "金额");

        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(47), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1), mm2inch(51.5), mm2inch(100), mm2inch(0.3));
    }
}
