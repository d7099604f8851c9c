package com.mibedor.bellepos.util;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ZebraPrintUtil extends PrinterCode implements PrinterInter{

    private ZebraSmartPrint mSmartPrint = null;
    Typeface fontface = null;
    LinkedList<String> linkList = new LinkedList<>();
    private int is_ticket_display_brand_logo;
    private String ticket_print_brand_name;
    private String print_ticket_remark;
    private String ticket_print_weixin_qrcode;
    private String ticket_print_weibo_qrcode;

    private int is_ticket_display_shop_address;

    private int is_ticket_display_vip_info;
    private int is_show_vip_info_baroque;
    private List<CustomerCards> customerCardsList;
    private List<OcOrderPaywayDto> paywayList;//支付方式列表

    double tailPos=0;
    int fontSize=20;
    /**
     * Draws the totals, payment, time, address, member and remark blocks, then the QR codes, with
     * every y measured from tailPos. Both list parameters hide the fields of the same name, and
     * the paywayList parameter has a different element type from the field.
     */
    private void EprintTail(SalePrintDto salePrintDto, List<OrderPayWayBean> paywayList, List<CustomerCards> customerCardsList) {
        double baseY = mm2inch(tailPos);
        mSmartPrint.Print_HLine(0, mm2inch(10), baseY, mm2inch(82), mm2inch(0.3));//绘制横线
        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.05, fontface, false, fontSize, "合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(67), baseY + 0.05, fontface, false, fontSize, salePrintDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), baseY + 0.05, fontface, false, fontSize, salePrintDto.getAllAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.2, fontface, false, fontSize, "应收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), baseY + 0.2, fontface, false, fontSize, salePrintDto.getAllAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.35, fontface, false, fontSize, "实收");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), baseY + 0.35, fontface, false, fontSize, salePrintDto.getAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.5, fontface, false, fontSize, "找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(78), baseY + 0.5, fontface, false, fontSize, salePrintDto.getRemainAmount().toString());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.75, fontface, false, fontSize, "收款明细：");//支付方式
        mSmartPrint.Print_HLine(0, mm2inch(10), baseY + 0.7, mm2inch(82), mm2inch(0.3));
        // linkList is a field reused on each call. Clearing it keeps the payment entries of an
        // earlier ticket off this one.
        linkList.clear();
        // If the list is null or empty, the "收款明细：" label still prints but the row stays blank.
        if (paywayList!=null && paywayList.size()>0){
            double xPos = 27;
            String payWayStr;
            //将支付方式放在一个list中，计算一下
            for (int i = 0; i <paywayList.size() ; i++) {
                payWayStr=paywayList.get(i).getPayName()+":"+paywayList.get(i).getAmount();
                linkList.add(payWayStr);
            }
            //按支付方式文字的长度依次横向排列
            try {
                for (int i = 0; i < linkList.size(); i++) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), baseY + 0.75, fontface, false, fontSize, linkList.get(i));
                        // Each entry is advanced by its GB2312 byte length times 1.5 mm, so a
                        // Chinese character (2 bytes) takes 3 mm and an ASCII character 1.5 mm;
                        // "现金:100.0" is 10 bytes and moves the next entry 15 mm right. If the
                        // encoding lookup throws, the rest of the entries on this row are not
                        // drawn.
                        xPos += linkList.get(i).getBytes("GB2312").length*1.5;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.75 + 0.4, fontface, false, fontSize, "打印：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(54), baseY + 0.75 + 0.4, fontface, false, fontSize, "输单：" + salePrintDto.getCreateTime());
        // The address is printed when this flag is 0, not 1, unlike the other display flags.
        if (is_ticket_display_shop_address == 0) {
            String address = PreferenceUtils.getPrefString(context, "shopAddress", "");
            String TEL = PreferenceUtils.getPrefString(context, "shopTel", "");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 1.28, fontface, false, fontSize, address);
            // The stored value can be the literal text "null", so that is treated the same as
            // empty.
            if (!TextUtils.isEmpty(TEL) && !TEL.equals("null"))
                mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 1.4, fontface, false, fontSize, "Tel:" + TEL);
        }

        if (is_ticket_display_vip_info==1&&!FileUtil.isEmpty(salePrintDto.getVipNo())) {
            // This line sits at 0.9, between the payment row (0.75) and the print-time row (1.15).
            mSmartPrint.DSZPLPrintTextLine(mm2inch(12), baseY + 0.9, fontface, false, fontSize, "卡：" + salePrintDto.getVipNo() + "  本次积分：" + (salePrintDto.getBaseScore().intValue() + salePrintDto.getProScore().intValue()) + "  卡级别：" + salePrintDto.getWildcardName());
        }

        //会员积分
        double h =baseY + 0.5;
        if (is_show_vip_info_baroque == 1) {
            if(!ListUtils.isEmpty(customerCardsList)) {
                h += 0.4;
                mSmartPrint.DSZPLPrintTextLine(mm2inch(43), h + 0.75, fontface, false, fontSize, "会员积分信息");
                mSmartPrint.DSZPLPrintTextLine(mm2inch(14), h + 0.95, fontface, false, fontSize, "品牌名称");
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), h + 0.95, fontface, false, fontSize, "累计积分");
                mSmartPrint.DSZPLPrintTextLine(mm2inch(76), h + 0.95, fontface, false, fontSize, "有效积分");
                double iiii = 1.1;
                for (CustomerCards cards : customerCardsList) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(14), h + iiii, fontface, false, fontSize, cards.getBrandName());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(45), h + iiii, fontface, false, fontSize, "" + cards.getRemainIntegral());
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(76), h + iiii, fontface, false, fontSize, "" + cards.getAccumulatedIntegral());
                    iiii += 0.14;
                }
                // h grows by the card rows beyond the first, so later blocks sit below the table.
                // With 3 cards iiii ends at 1.52, and h gains 0.4 + 0.52.
                h += iiii - 1.0;
            }
        }
        double remarkHeight = 0;
        remarkHeight = remarkHeight + mm2inch(1);
        //特别提示，如果没有不要显示
        if(!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
            // Each sentence ended by "。" starts a new printed line.
            String[] remarks=print_ticket_remark.split("。");
            if (remarks.length > 0) {
                double lineY = mm2inch(2);
                mSmartPrint.DSZPLPrintTextLine(mm2inch(47), h + remarkHeight + 1.0, fontface, false, fontSize, "特别提示");

                // 每行最多打印30个字符
                for (int lenArray = 0; lenArray < remarks.length; lenArray++) {
                    if (remarks[lenArray].length() > 29) {
                        // The line is cut into 30-character slices. A 65-character line prints
                        // [0,30), [30,60) and [60,65), and each slice moves 3 mm lower. The last
                        // slice gets its step from the advance after the if/else.
                        for (int len = 0; len <= remarks[lenArray].length() / 30; len++) {
                            if ((len + 1) * 30 >= remarks[lenArray].length()) {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(12), h + 1.1 + lineY, fontface, false, fontSize, remarks[lenArray].substring(len * 30, remarks[lenArray].length()));
                            } else {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(12), h + 1.1 + lineY, fontface, false, fontSize, remarks[lenArray].substring(len * 30, (len + 1) * 30));
                                lineY = lineY + mm2inch(3);
                            }
                        }
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(12), h + 1.1 + lineY, fontface, false, fontSize, remarks[lenArray]);
                    }

                    lineY = lineY + mm2inch(3);
                    // The QR codes below are placed at h + remarkHeight + 1, so remarkHeight must
                    // end up as the full height of the remark block. With no remark it stays at
                    // mm2inch(1).
                    remarkHeight = lineY;
                }
            }
        }
        //打印微信二维码
        if (!TextUtils.isEmpty(ticket_print_weixin_qrcode) && !ticket_print_weixin_qrcode.equals("null")){
            // Both QR codes share one y and sit side by side, WeChat at 22 mm and Weibo at 59 mm.
            Bitmap bitmapWeChat= PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode,20);
            if (bitmapWeChat!=null){
                mSmartPrint.ZebraZPLPrintImageWhite(mm2inch(22), h+remarkHeight+1, bitmapWeChat, 300);
            }
        }

        //这里打印微博二维码
        if(!TextUtils.isEmpty(ticket_print_weibo_qrcode) && !ticket_print_weibo_qrcode.equals("null")) {
            Bitmap bitmapWeiBo = PTKPrintUtil.createQRCode(ticket_print_weibo_qrcode, 20);
            if (bitmapWeiBo != null) {
                mSmartPrint.ZebraZPLPrintImageWhite(mm2inch(59), h+remarkHeight+1, bitmapWeiBo, 300);
            }
        }
    }

    /**
     * 打印小票头
     */
    private void EprintHead(SalePrintDto salePrintDto)
    {

        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);

        // This must run before PrintCode128 below so that order numbers of 20 or more characters
        // use these barcode defaults.
        if (salePrintDto.getOrderNo().length() >= 20) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }

        // offset is always 0 here, so every position is its bare mm2inch value.
        double offset = 0;
        if (is_ticket_display_brand_logo == 1 && !FileUtil.isEmpty(ticket_print_brand_name) ){//打印品牌名称
            mSmartPrint.ZebraPrintWhite(offset +mm2inch(22), offset +mm2inch(6), offset+mm2inch(11), ticket_print_brand_name,offset + mm2inch(55),offset + mm2inch(11));//品牌名称
        }

        //打印店铺名称
        if (!TextUtils.isEmpty(salePrintDto.getShopName()) && !salePrintDto.getShopName().equals("null"))
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(12), mm2inch(18), mm2inch(80), 1, 1,salePrintDto.getShopName());
        mSmartPrint.PrintCode128(0,30,offset+mm2inch(22),offset+mm2inch(22),0.3,26,28,true,false,salePrintDto.getOrderNo());

        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(12),offset+mm2inch(35), fontface,false,fontSize,"单号： "+salePrintDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(12),offset+mm2inch(39), fontface,false,fontSize,"交易日： "+salePrintDto.getOutDate());
        if(!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr())&&!salePrintDto.getBusinessTypeStr().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(offset + mm2inch(54), offset+mm2inch(35), fontface, false, fontSize, "    类型： " + salePrintDto.getBusinessTypeStr());
        }else {
            // The label is still printed without a value, so the header layout stays the same.
            mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(54),offset+mm2inch(35), fontface,false,fontSize,"    类型： ");
        }
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(44),offset+mm2inch(39), fontface,false,fontSize,"营业员： "+salePrintDto.getAssistantName());

        mSmartPrint.Print_HLine(0,offset+mm2inch(10),offset+mm2inch(43), offset+mm2inch(82), offset+mm2inch(0.3));

        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(12),offset+mm2inch(43.5), fontface,false,fontSize,"产品");
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(43),offset+mm2inch(43.5), fontface,false,fontSize,"牌价");
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(54),offset+mm2inch(43.5), fontface,false,fontSize,"折扣");

        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(67),offset+mm2inch(43.5), fontface,false,fontSize,"数量");
        mSmartPrint.DSZPLPrintTextLine(offset+mm2inch(78),offset+mm2inch(43.5), fontface,false,fontSize,"金额");
        mSmartPrint.Print_HLine(0,offset+mm2inch(10),offset+mm2inch(47), offset+mm2inch(82), offset+mm2inch(0.3));

    }




    /**
     * 每张标签打印商品信息
     * @param goodTagBean  标签数据
     * @param persent   第几张标签
     * @param nums      共打印多少张标签
     * @param end       到最后一张标签后 end = printNum-1
     */
    private boolean printGood(LocationBean goodTagBean,int persent,int nums,int end){
        // persent indexes getItems() and must be below its size.
        int ypos = -1;
        int w= 7;
        mSmartPrint.setTagWidth(800);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        //绘制横线和竖线
        mSmartPrint.Print_HLine(0,mm2inch(15), mm2inch(2),mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(15), mm2inch(44),mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(15), mm2inch(2),mm2inch(42), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(83), mm2inch(2),mm2inch(42), mm2inch(0.3));
        //打印商品信息
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(4), fontface,false,30,goodTagBean.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(60),mm2inch(4), fontface,false,30,goodTagBean.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(70),mm2inch(4), fontface,false,30,goodTagBean.getColorName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(10), fontface,false,30,goodTagBean.getItemName());
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0,30,mm2inch(21),mm2inch(16),0.3,26,28,true,false,goodTagBean.getItems().get(persent).getBarcode());
        }

        //进行表格式的绘制
        mSmartPrint.Print_HLine(0,mm2inch(18.5+ypos), mm2inch(30),mm2inch(63.5), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(18.5+ypos), mm2inch(36),mm2inch(63.5), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(18.5+ypos), mm2inch(42),mm2inch(63.5), mm2inch(0.3));

        // Ten lines 7 mm apart start at 17.5 mm and end at 80.5 mm, giving 9 cells within the 63.5
        // mm rules.
        for (int i = 0; i <=9; i++) {
            mSmartPrint.Print_VLine(0,mm2inch(18.5+ypos+i*w), mm2inch(30),mm2inch(12), mm2inch(0.3));
        }
        //绘制结束
        Boolean isSuccess= mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        //如果是打印的最后一张标签就需要主动断开网络
        if (nums-1==persent&&end==goodTagBean.getPrintNum()-1) {
            mSmartPrint.DSCloseWifi();
            // Clearing the buffered ZPL keeps this job's commands out of the next job.
            mSmartPrint.zplStr = "";
        }
        return isSuccess;
    }
    // 打印带价格、储位和尺码的商品标签
    private boolean PrintGood(LocationBean goodTagBean,int persent,int nums,int end){
        // This is the same item that is read through getItems().get(persent) below.
        LocationBean.ItemsBean itemsBean = goodTagBean.getItems().get(persent);
        int ypos = -1;
        int xpos = 3;
        double w= 6.7;
        mSmartPrint.setTagWidth(800);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        //绘制横线和竖线
        mSmartPrint.Print_HLine(0,mm2inch(15), mm2inch(2),mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_HLine(0,mm2inch(15), mm2inch(44),mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(15), mm2inch(2),mm2inch(42), mm2inch(0.3));
        mSmartPrint.Print_VLine(0,mm2inch(83), mm2inch(2),mm2inch(42), mm2inch(0.3));
        //打印商品信息
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(2), fontface,false,30,goodTagBean.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(60),mm2inch(2), fontface,false,30,goodTagBean.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(70),mm2inch(2), fontface,false,30,goodTagBean.getColorName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(6), fontface,false,30,goodTagBean.getItemName());
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0,30,mm2inch(21),mm2inch(11),0.2,24,26,true,false,itemsBean.getBarcode());
        }
        //价格类型为0打印吊牌价，为1打印零售价
        if (goodTagBean.getPriceType()==0&&!FileUtil.isEmpty(itemsBean.getTagPrice())){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(19), fontface,false,30,"¥"+itemsBean.getTagPrice());
        }else if (goodTagBean.getPriceType()==1&&!FileUtil.isEmpty(itemsBean.getSalePrice())){
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(19), fontface,false,30,"¥"+itemsBean.getSalePrice());
        }
        //打印商品的储位信息
        if (!FileUtil.isEmpty(itemsBean.getStorage())){
            String[] Storages = itemsBean.getStorage().split(",");
            // At most the first four comma-separated storage entries are printed.
            if ( Storages.length<= 4) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(16),mm2inch(23), fontface,false,30,"储位:"+itemsBean.getStorage());
            }else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(16),mm2inch(23), fontface,false,30,"储位:"+Storages[0]+","+Storages[1]+","+Storages[2]+","+Storages[3]);
            }
        }
        //绘制横线
        int h = 5;
        // Four lines 5 mm apart, at 27.5, 32.5, 37.5 and 42.5 mm, give three size rows.
        for (int i = 0; i <=3; i++) {
            mSmartPrint.Print_HLine(0,mm2inch(16.5+ypos), mm2inch(25.5+xpos+i*h),mm2inch(67.5), mm2inch(0.3));
        }
        // 绘制竖线
        for (int i = 0; i <=10; i++) {
            // Eleven lines 6.7 mm apart, from 15.5 to 82.5 mm, give ten columns to match the ten
            // sizes per row.
            mSmartPrint.Print_VLine(0,mm2inch(16.5+ypos+i*w), mm2inch(25.5+xpos),mm2inch(15), mm2inch(0.3));
        }
        //打印尺码，每行10个
        int h1 = 0;
        // w is reused here as the x offset of each size inside its row.
        w=0;
        int len = goodTagBean.getSizes().size();
        for (int i = 0; i <len ; i++) {
            // A new row starts at the 11th and 21st size. From the 31st size on, text continues to
            // the right on the third row.
            if (i==10 || i==20) {
                h1+=5;
                w=0;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(16+w), mm2inch(h1+29), fontface, false, 22, goodTagBean.getSizes().get(i));
            w+=6.7;
        }

        //绘制结束
        Boolean isSuccess= mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        //如果是打印的最后一张标签就需要主动断开网络
        if (nums-1==persent&&end==goodTagBean.getPrintNum()-1) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return isSuccess;
    }


}
