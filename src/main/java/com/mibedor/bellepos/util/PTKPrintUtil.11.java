package com.mibedor.bellepos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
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
 * Prints one sales receipt through SmartPrint. Layout is planned in millimetres and converted with
 * mm2inch; offsets added after conversion are already in inches.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {
    private SmartPrint mSmartPrint = null;
    Typeface fontface = null;
    LinkedList<String> linkList = new LinkedList<String>();
    private List<OcOrderPaywayDto> paywayList;
    private List<OcOrderDtlDto> ocOrderDtlList;
    private SalePrintDto salePrintDto;

    private String ticket_print_weibo_qrcode;
    private String ticket_print_weixin_qrcode;
    private String print_ticket_remark;
    private int is_ticket_display_shop_address;
    private int ticket_display_styleno_itemcode;
    double tailPos = 0;
    int fontSize = 20 ;

    public void NewprintHead(OcOrderMainDto mainDto) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
	  /*条形码高度*/
        if (mainDto.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3.0);
        }

        //画LOGO
        if (FileUtil.getBrandLogoFile(context) != null) {
            // A failed decode or resize also falls back to the brand-number logo. That logo reads
            // the field ocOrderDtlList, not the method parameter, so the field must hold at least
            // one row.
            Bitmap logoPic = BitmapFactory.decodeFile(FileUtil.getBrandLogoFile(context));
            logoPic = PrintUtil.resizeImage(logoPic, 415, 100);
            if(logoPic!=null){
                mSmartPrint.DSZPLDrawGraphics(mm2inch(1.5), mm2inch(6), logoPic);
            }else{
                PrintBrandLogo(ocOrderDtlList.get(0).getBrandNo());
            }
        } else {
            PrintBrandLogo(ocOrderDtlList.get(0).getBrandNo());
        }
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(21),
                0.3, 26, 28, true, false, mainDto.getOrderNo());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(6),
                fontface, false, fontSize, "系统日： "+mainDto.getCreateTime());
        // Print time is the device clock at print time, not an order value.
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(10),
                fontface, false, fontSize, "    打印： "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(14),
                fontface, false, fontSize, "交易日： "+mainDto.getOutDate());
        if (FileUtil.isEmpty(mainDto.getMarketTicketNo())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18),
                    fontface, false, fontSize, "小票号： ");
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(18),
                    fontface, false, fontSize, "小票号： "+mainDto.getMarketTicketNo());
        }
        // Unknown business types print as normal sale.
        switch (mainDto.getBusinessType()) {
            case 0:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 正常销售");
                break;
            case 1://跨店
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 跨店销售");
                break;
            case 2: //商场团购
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 商场团购");
                break;
            case 3: //内购
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 内购");
                break;
            case 4: //员购
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 员购");
                break;
            case 5: //专柜团购
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 专柜团购");
                break;
            case 6: //特卖
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 特卖销售");
                break;
            default:
                mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(22),
                        fontface, false, fontSize, "    类型： 正常销售");
                break;
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(26),
                fontface, false, fontSize, "    单号： "+mainDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(30),
                fontface, false, fontSize, "营业员： "+mainDto.getAssistantName());
        // The literal string "null" is treated like an empty shop name.
        if (!TextUtils.isEmpty(mainDto.getShopName())&&!mainDto.getShopName().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(33),
                    fontface, false, fontSize, mainDto.getShopName());
        }
        String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
        // 0 means show contact details: address at 37mm, phone at 41mm.
        if (is_ticket_display_shop_address == 0) {
            if (!TextUtils.isEmpty(TEL)&&!TEL.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(41),
                        fontface, false, fontSize, "Tel:"+ PreferenceUtils.getPrefString(context, "shopTel", ""));
            }

            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37),
                    fontface, false, fontSize, address);
        }

        //表头的横线
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(48),
                fontface, false, fontSize, "商品款号/商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(48),
                fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(48),
                fontface, false, fontSize, "牌价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(48),
                fontface, false, fontSize, "折扣");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(48),
                fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(88), mm2inch(48),
                fontface, false, fontSize, "金额");


        // These two rules bracket the column titles printed at 48mm.
        mSmartPrint.Print_HLine(0, mm2inch( 1 ), mm2inch(47), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch( 1 ), mm2inch(51.5), mm2inch(100), mm2inch(0.3));
    }

    public boolean NewPrintSaleList(List<OcOrderPaywayDto> paywayList,
                                    List<OcOrderDtlDto> ocOrderDtlList, OcOrderMainDto mainDto, int isEnd) {
        boolean returnBool = false;
        boolean ifPrintHead = true;

        if (ocOrderDtlList == null) {
            return false;
        }

        if( ocOrderDtlList != null && ocOrderDtlList.size() > 0 ) {
            int print_page_size = ocOrderDtlList.size() ;
            int all_print_mm_height = 53 ;//表头及全部条目的高度
            int page_no = 1 ;

            for(int i = 0; i < print_page_size ; i++){
                // Compound assignment narrows to int, so each row adds 8 here, not 8.02. For
                // example, 3 rows give 53 + 24 = 77.
                all_print_mm_height += 8.02 ;
            }

            int tail_mm_height = 30 ;//表尾高度

            if( !FileUtil.isEmpty(ticket_print_weixin_qrcode) ){
                tail_mm_height += 30 ;
            }

            if( !FileUtil.isEmpty(print_ticket_remark) ){
                tail_mm_height += 30 ;
            }

            // Short receipts get one page sized to content plus tail. For example, 3 rows with
            // both QR code and remark set give 77 + 90 = 167mm. Longer receipts start on a 302mm
            // page.
            if(all_print_mm_height < 250  ){
                mSmartPrint.SetPageLength(mm2inch( (all_print_mm_height + tail_mm_height)));
            } else {
                mSmartPrint.SetPageLength(mm2inch( 302 ));
            }

            double single_print_mm_page_use = 53;

            for(int i = 0; i < print_page_size ; i++){
                if( ifPrintHead ){
                    NewprintHead(mainDto);
                }
                if ( ticket_display_styleno_itemcode == 0 ) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
                } else {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getItemCode());
                }

                if( !TextUtils.isEmpty( ocOrderDtlList.get(i).getColorNo() ) ){
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getColorNo() + "-" + ocOrderDtlList.get(i).getSizeNo());
                } else {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getSizeNo());
                }
                // A zero tag price prints "--" for price and discount, so no discount is derived
                // from a zero tag price.
                if( !isZero(ocOrderDtlList.get(i).getTagPrice().toString()) ){
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, ocOrderDtlList.get(i).getTagPrice().toString());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(62), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, price2discount(ocOrderDtlList.get(i).getTagPrice(), ocOrderDtlList.get(i).getSettlePrice()));
                } else {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(50), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, "--");
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(single_print_mm_page_use),
                            fontface, false, fontSize, "--");
                }
                //数量和总金额
                mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(single_print_mm_page_use),
                        fontface, false, fontSize, ocOrderDtlList.get(i).getQty().toString());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(86), mm2inch(single_print_mm_page_use),
                        fontface, false, fontSize, ocOrderDtlList.get(i).getAmount().toString());

                mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(4 + single_print_mm_page_use),
                        fontface, false, fontSize, ocOrderDtlList.get(i).getItemName());

                // One row is 8.02mm: the code line plus the item name 4mm below it.
                single_print_mm_page_use += 8.02 ;

                // First page: rows start at 53mm, and the 31st row reaches 53 + 31*8.02 = 301.62,
                // which triggers the break. The header is only printed before the first row,
                // because the flag is never set back to true.
                if( single_print_mm_page_use < 300  ){
                    ifPrintHead = false ;//后面不在打印表头
                } else {//当前页已满，换到下一页
                    page_no ++ ;
                    // Mode 3 is the same call that ends the job below, and mode 2 is the one
                    // NewprintHead opens with. The next page length is set between them.
                    mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                    // Sets the length of the next page: a full 302mm, or the remainder plus tail.
                    // For example, with a height of 373 on page 2, 1000 > 373 gives 373 % 300 +
                    // tail = 73 + tail.
                    if( page_no*500 <= all_print_mm_height  ){
                        mSmartPrint.SetPageLength(mm2inch( 302 ));
                    } else {
                        mSmartPrint.SetPageLength(mm2inch( ((all_print_mm_height % 300) + tail_mm_height)));
                    }
                    mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
                    mSmartPrint.DSSetDirection(0);
                    // Later pages have no header, so rows start at the top edge.
                    single_print_mm_page_use = 0 ;
                }
            }

            // Below 250mm the tail goes under the last row. Otherwise it goes on a separate 130mm
            // page with a header, at the 53mm row start.
            if(single_print_mm_page_use <= 250 ){ //当前页剩余空间足够，直接打印表尾
                tailPos = single_print_mm_page_use ;
                NewprintTail(paywayList, mainDto);
            } else { //表尾在下一个页的第一个条目打印
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                mSmartPrint.SetPageLength(mm2inch( 130 ));
                NewprintHead(salePrintDto);
                tailPos = 53 ;
                NewprintTail(paywayList, mainDto);
            }
            // The method's result is only the outcome of this final call. A null list returns
            // before the Wi-Fi close below, while an empty list still reaches it.
            returnBool = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }

        // The connection is only closed on the last call of a batch (isEnd == 1), so consecutive
        // receipts reuse it.
        if( (isEnd == 1) && (mSmartPrint!=null) && mSmartPrint.DSWifiState() ){
            mSmartPrint.DSCloseWifi();
        }

        return returnBool ;
    }

    private void NewprintTail(List<OcOrderPaywayDto> paywayList, OcOrderMainDto mainDto ) {
        // tailPos is in mm. The row offsets below are in inches, spaced 0.15in apart.
        double printHight = mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.05+printHight,
                fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(75), 0.05+printHight,
                fontface, false, fontSize, mainDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.05+printHight,
                fontface, false, fontSize, mainDto.getAllAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.2+printHight,
                fontface, false, fontSize, "应收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.2+printHight,
                fontface, false, fontSize, mainDto.getAllAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.35+printHight,
                fontface, false, fontSize, "实收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.35+printHight,
                fontface, false, fontSize, mainDto.getAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.5+printHight,
                fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(86), 0.5+printHight,
                fontface, false, fontSize, mainDto.getRemainAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.75+printHight,
                fontface, false, fontSize, "收款明细：");

        int i = 0;
        linkList.clear();
        // The payment line, separators, remark and QR codes are only printed when there is at
        // least one payment entry.
        if (paywayList != null && paywayList.size() > 0) {
            for (i = 0; i < paywayList.size(); i++) {
                String payWayStr = paywayList.get(i).getPayName() + ":"
                        + paywayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            double pos = 15 ;
            double ymoneyPos = printHight;
            // getBytes can throw for an unknown charset. That stops placing the remaining entries,
            // but the lines and remark below still print.
            try {
                for (i = 0; i < linkList.size(); i++) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(pos), 0.75+ymoneyPos,
                            fontface, false, fontSize, linkList.get(i));
                    // The x position advances 1.5mm per GB2312 byte, so a Chinese character counts
                    // double. For example, "现金:100" is 8 bytes and advances 12mm. All entries
                    // share one line.
                    pos += linkList.get(i).getBytes("GB2312").length * 1.5 ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mSmartPrint.Print_HLine(0, mm2inch( 1 ), printHight, mm2inch(100), mm2inch(0.3));
            // The second rule sits just above the payment detail row at 0.75in.
            mSmartPrint.Print_HLine(0, mm2inch( 1 ), 0.69+printHight, mm2inch(100), mm2inch(0.3));

            printHight=printHight+0.1 ;
            double i1 = mm2inch(2);
            if(!TextUtils.isEmpty(print_ticket_remark)&&!(print_ticket_remark.equals("null"))) {
                // Each sentence ending in a Chinese full stop goes on its own line. Sentences over
                // 40 characters are cut into 41-character pieces, each 3mm lower. For example, 90
                // characters print as 0-41, 41-82 and 82-90.
                String[] remarks = print_ticket_remark.split("。");
                if (remarks.length > 0) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), 0.85+printHight,
                            fontface, false, fontSize, "特别提示");
                    for (int j = 0; j < remarks.length; j++) {
                        if (remarks[j].length() > 40) {
                            for (int k = 0; k <= remarks[j].length() / 41; k++) {
                                if ((k + 1) * 41 >= remarks[j].length()) {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9+printHight + i1,
                                            fontface, false, fontSize, remarks[j].substring(k * 41, remarks[j].length()));
                                } else {
                                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9+printHight + i1,
                                            fontface, false, fontSize, remarks[j].substring(k * 41, (k + 1) * 41));
                                    i1 += mm2inch(3);
                                }

                            }
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.9+printHight + i1,
                                    fontface, false, fontSize, remarks[j]);
                        }
                        // Leaves a 3mm gap after every sentence. The QR codes are placed below the
                        // accumulated offset.
                        i1 += mm2inch(3);
                    }
                }
            }

            //微信二维码
            if(!TextUtils.isEmpty(ticket_print_weixin_qrcode)&&!(ticket_print_weixin_qrcode.equals("null"))) {
                // The WeChat code sits at 16mm and the Weibo code at 64mm, side by side, 1in below
                // the remark text.
                Bitmap bitmap = createQRCode(ticket_print_weixin_qrcode, 20);
                if(bitmap != null ) {
                    mSmartPrint.DSZPLDrawGraphics(mm2inch(16),printHight + i1 + 1, bitmap);
                }
            }

            //新浪微博二维码
            if(!TextUtils.isEmpty(ticket_print_weibo_qrcode)&&!(ticket_print_weibo_qrcode.equals("null"))) {
                Bitmap bitmap = createQRCode(ticket_print_weibo_qrcode, 20);
                if(bitmap!=null) {
                    mSmartPrint.DSZPLDrawGraphics(mm2inch(64),printHight + i1 +1, bitmap);
                }
            }
        }

    }
}
