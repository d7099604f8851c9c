package com.mibedor.bellepos.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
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

/**
 * Prints sale receipts through SmartPrint: a header per page, item rows, then totals, pay ways and
 * the special remark.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {

    /** 每行打印字体的大小  */
    int fontSize=20;
    private SmartPrint mSmartPrint=null;
    Typeface fontface = null;
    LinkedList<String> linkList = new LinkedList<>();
    double tailPos = 0.0;
    double y = 0.0;
    /**
     * 是否显示品牌名 0：显示,1：不显示
     */
    private int is_ticket_display_brand_no;

    /**
     * 是否显示折扣0：显示,1：不显示
     */
    private int is_ticket_display_discount;
    /**
     * 是否显示店铺名 0：显示,1：不显示
     */
    private int is_ticket_display_shop_name;

    /**
     * 是否显示公司名 0：显示,1：不显示
     */
    private int is_ticket_display_company_name;

  /**
   * 是否显示店铺地址和电话 0：显示,1：不显示
   */
  private int is_ticket_display_shop_address;
    /**
     * 是否打印配置的品牌名称 1：打印
     */
    private int is_ticket_display_brand_logo;
    /**
     * 品牌名称 配置的品牌名称
     */
    private String ticket_print_brand_name;
    /**
     * 小票打印备注
     */
    private String print_ticket_remark;

    private List<OrderPayWayBean> orderPayWayList;
    /**
     * 零售出库商品明细
     */
    private List<SalesDtlBean> orderDtlList;

    /**
     * Returns the result of the final print. It stays false when salePrintDto is null or there are
     * no detail rows, and then nothing is printed. isEnd == 1 closes the WiFi link after the job.
     */
    public boolean PrintSaleList(SalePrintDto salePrintDto, List<SalesDtlBean> orderDtlList,List<OrderPayWayBean> orderPayWayList,
                                 int isEnd){

        boolean isPrint =false;
        boolean isPrintHead=true;
        if (null != salePrintDto) {
            // Positions are given in millimetres and converted with mm2inch. The page is 136 mm
            // long.
            mSmartPrint.SetPageLength(mm2inch(136));
            if(orderDtlList!=null&&orderDtlList.size()>0) {
                int count=orderDtlList.size();
                double pos =50.0;

                for(int i = 0; i < count; ++i) {
                    pos = pos + 4.02;
                    if (!(pos < 125)) {
                        pos = 50;
                    }
                }
                pos =50.0;

                for(int i = 0; i < count; ++i) {
                    if (isPrintHead) {
                        printHead(salePrintDto);
                    }
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getItemCode());
                        if (is_ticket_display_brand_no == 0) {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getBrandNo() + "");
                        }
                        if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getColorNo() + "-" + orderDtlList.get(i).getSizeNo());
                        } else {
                            mSmartPrint.DSZPLPrintTextLine(mm2inch(34), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getSizeNo());
                        }
                        if (is_ticket_display_discount == 0) {
                            // A zero tag price prints "--" for both tag and discount, so
                            // price2discount never divides by zero.
                            if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(46), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getTagPrice().toString());
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(57), mm2inch(pos), fontface, false, fontSize, price2discount(orderDtlList.get(i).getTagPrice(), orderDtlList.get(i).getSettlePrice()));
                            } else {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(46), mm2inch(pos), fontface, false, fontSize, "--");
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(57), mm2inch(pos), fontface, false, fontSize, "--");
                            }
                        }
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getSettlePrice().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(83), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getQty().toString());
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(91), mm2inch(pos), fontface, false, fontSize, orderDtlList.get(i).getAmount().toString());
                        // Rows are 4.02 mm apart from 50 mm. Once pos reaches 121 mm the page is
                        // sent and the next row starts a new page with a new header.
                        pos = pos + 4.02;
                        if (pos < 121) {
                            isPrintHead = false;
                        } else {
                            pos = 50.0;
                            isPrintHead = true;
                            // Counts the pages sent early. It is never reset in this class.
                            y++;
                            // This is the same call that sends the final page below; here it ends
                            // the full page before the next one.
                            mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                        }
                }
              // pos is back at 50 only when the last row filled a page and that page was already
              // sent, so the totals need a fresh page with its own header.
              if(pos==50.0) {
                printHead(salePrintDto);
                tailPos = 50.0;
                printTail(orderPayWayList,salePrintDto);
              }else {
                // The totals block needs about 25 mm. It goes 1 mm under the last row if it fits
                // within the 130 mm limit, otherwise on a new page.
                if ((pos + 25.0) < 130) {
                  tailPos = 1.0 + pos;
                  printTail(orderPayWayList,salePrintDto);
                }else {y++;
                  mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                  printHead(salePrintDto);
                  tailPos = 50.0;
                  printTail(orderPayWayList,salePrintDto);
                }
              }

                // The cutter is set before the last call, so it applies to the page that call
                // sends.
                mSmartPrint.DSZPLSetCutter(1,true);
                isPrint=mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
            }

            if (isEnd == 1) {
                if(null != mSmartPrint){
                    if (mSmartPrint.DSWifiState())
                    {
                        mSmartPrint.DSCloseWifi();
                    }
                }
            }
        }
        return isPrint;
    }
    /**
     * 底部实体代码
     * @param orderPayWayList 支付方式列表
     * @param salePrintDto 销售单主信息对象
     */
    private void printTail(List<OrderPayWayBean> orderPayWayList,SalePrintDto salePrintDto){
        // printTail reads tailPos, so tailPos must be set before each call. The offsets added to
        // printHight are in inches, 0.15 inch per line.
        double printHight=mm2inch(tailPos);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69),0.05+printHight,fontface,false,fontSize,"合计");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(83),0.05+printHight,fontface,false,fontSize,salePrintDto.getQty().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91),0.05+printHight,fontface,false,fontSize,salePrintDto.getAllAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69),0.2+printHight,fontface,false,fontSize,"付款");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91),0.2+printHight,fontface,false,fontSize,salePrintDto.getAmount().toString());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69),0.35+printHight,fontface,false,fontSize,"找零");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(91),0.35+printHight,fontface,false,fontSize,salePrintDto.getRemainAmount().toString());

        if (is_ticket_display_company_name == 0) {
            // The company name shares the 找零 line, on the left side.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(2),0.35+printHight,fontface,false,fontSize,
                PreferenceUtils.getPrefString(context, "companyName", ""));

        }
        // The list is a field reused across receipts, so it is cleared first.
        linkList.clear();
        // The rules and the special remark below sit inside this check, so they are printed only
        // when there is at least one pay way.
        if (orderPayWayList != null && orderPayWayList.size() > 0) {
          for (int k = 0; k < orderPayWayList.size(); k++) {
            String modileStr =
                orderPayWayList.get(k).getPayName() + ":" +
                    orderPayWayList.get(k).getAmount();
            // addFirst reverses the list, so the last index holds the first pay way. The loop
            // below walks down from there, which places the first pay way rightmost.
            linkList.addFirst(modileStr);//链表后面的值插入到前面
          }
          double moneyPos = 105;
          try {
            // Pay ways are laid out right to left from the 105 mm edge: each entry takes 1.5 mm
            // per GB2312 byte plus a 5 mm gap. For example, "现金:100" is 8 bytes, so 105 - 12 - 5 =
            // 88 mm.
            moneyPos = (moneyPos -
                linkList.get(linkList.size() - 1).getBytes("GB2312").length * 1.5 -
                5.0);
            double ymoneyPos=printHight;
            // Each pass prints entry m and then moves moneyPos left by the width of entry m-1.
            // That is why the loop stops at 1 and entry 0 is printed after it.
            for (int m = linkList.size() - 1; m > 0; m--) {
              // If the next entry would start left of 0 mm, it wraps to a new line 0.2 inch lower
              // and restarts from the right edge.
              if (moneyPos<0){
                moneyPos=105-linkList.get(m).getBytes("GB2312").length*1.5-5.0;
                ymoneyPos=ymoneyPos+0.2;
              }
              mSmartPrint.DSZPLPrintTextLine(mm2inch(moneyPos),
                  0.56+ymoneyPos, fontface, false, fontSize,
                  linkList.get(m));

              moneyPos=moneyPos-
                  linkList.get(m-1).getBytes("GB2312").length*1.5-
                  5.0;
            }
            if (moneyPos<0){
              moneyPos=105-linkList.get(0).getBytes("GB2312").length*1.5-5.0;
              ymoneyPos=ymoneyPos+0.2;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(moneyPos),
                0.56+ymoneyPos, fontface, false, fontSize,
                linkList.get(0));
          } catch (Exception e) {
            e.printStackTrace();
          }
            mSmartPrint.Print_HLine(0, mm2inch(62),
                printHight, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(62),
                0.5+printHight, mm2inch(38), mm2inch(0.3));
            mSmartPrint.Print_HLine(0, mm2inch(1),
                0.69+printHight, mm2inch(100), mm2inch(0.3));
            //(1)打印特殊提示 "。"
            if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
              double topAdd=0;
              // The remark is split at "。", and each segment starts a new line.
              String[] tip = print_ticket_remark.split("。");
                if (tip.length > 0) {
                topAdd=mm2inch(2);
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(2),0.75+printHight, fontface, false, fontSize,
                        "特别提示");
                    for (String str : tip) {
                      if(str.length()>40){
                        // Segments over 40 characters are cut into 41-character pieces, each 3 mm
                        // lower. For example, 90 characters become 0-41, 41-82 and 82-90.
                        for(int t=0;t<=str.length()/(40+1);t++){
                            if((t+1)*(40+1)>=str.length()){
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(2),0.8+printHight+topAdd, fontface, false, fontSize,
                                    str.substring(t*(40+1),str.length()));
                            }else {
                                mSmartPrint.DSZPLPrintTextLine(mm2inch(2),0.8+printHight+topAdd, fontface, false, fontSize,
                                    str.substring(t*(40+1),(t+1)*(40+1)));
                              topAdd=topAdd+mm2inch(3);
                            }
                        }
                      }else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(2), 0.8 + printHight+topAdd, fontface, false, fontSize, str);
                      }
                      topAdd=topAdd+mm2inch(3);
                    }
                }
            }

        }
    }
    /**
     * 头部实体打印
     *
     * @param salePrintDto 销售单主信息对象
     */
    private void printHead(SalePrintDto salePrintDto){
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        // Barcode defaults are changed only for order numbers of 20 or more characters.
        if (salePrintDto.getOrderNo().length()>=20) {
          mSmartPrint.DSSetBarcodeDefaults(1,3.0);
        }
        mSmartPrint.PrintCode128(0, 30, mm2inch(1.5), mm2inch(16), 0.3, 26, 28, true,
            false, salePrintDto.getOrderNo());
        //品牌名格式化

        if (is_ticket_display_brand_logo == 1) {
            // The literal text "null" is treated as empty, as in the other checks here.
            if (!TextUtils.isEmpty(ticket_print_brand_name) && !ticket_print_brand_name.equals("null")) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(8), fontface, true, 22,
                    "" + ticket_print_brand_name);
            }
        } else if (is_ticket_display_brand_logo == 0) {
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(45), mm2inch(12), fontface, false, 22, "销售单");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(16), fontface, false, fontSize,
            "系统日： " + salePrintDto.getCreateTime());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(20), fontface, false, fontSize,
            "    打印： " +new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(24), fontface, false, fontSize,
            "交易日： " + salePrintDto.getOutDate());
        if (!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr()) && !salePrintDto.getBusinessTypeStr().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
                "    类型： " + salePrintDto.getBusinessTypeStr());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(28), fontface, false, fontSize,
                "    类型： ");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(32), fontface, false, fontSize,
            "    单号： " + salePrintDto.getOrderNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(36), fontface, false, fontSize,
            "营业员： " + salePrintDto.getAssistantName());
        if (!TextUtils.isEmpty(salePrintDto.getVipNo()) && !salePrintDto.getVipNo().equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize,
                "会员卡：  " + salePrintDto.getVipNo());
        } else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(40), fontface, false, fontSize,
                "会员卡：  ");
        }
        // Only the value 0 prints the shop name; any other value prints nothing.
        if (is_ticket_display_shop_name != 1) {
            //店铺格式化
            if (is_ticket_display_shop_name == 0) {
                if (!TextUtils.isEmpty(salePrintDto.getShopName()) && !salePrintDto.getShopName().equals("null")) {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(28), fontface, false, fontSize,
                        salePrintDto.getShopName());
                }
            }
        }
        //店铺电话和地址
        String TEL =PreferenceUtils.getPrefString(context, "shopTel","");
        if (is_ticket_display_shop_address == 0) {
          if (!TextUtils.isEmpty(TEL) && !TEL.equals("null")) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(40), fontface, false, fontSize,
                "Tel:" +PreferenceUtils.getPrefString(context, "shopTel",""));
          }
          String address = PreferenceUtils.getPrefString(context, "shopAddress","");
          // Addresses over 20 characters wrap once. Everything past character 20 goes on the
          // second line at 37 mm.
          if(address.length()>20) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize,
                address.substring(0,20));
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(37), fontface, false, fontSize,
                address.substring(20));
          }else {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(1.5), mm2inch(34), fontface, false, fontSize,
                address);
          }
        }
        if (is_ticket_display_discount == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(47), mm2inch(45), fontface, false, fontSize, "牌价");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(58), mm2inch(45), fontface, false, fontSize, "折扣");
        }
        if (is_ticket_display_brand_no == 0) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(27), mm2inch(45), fontface, false, fontSize, "品牌");
        }
        mSmartPrint.DSZPLPrintTextLine(mm2inch(7), mm2inch(45), fontface, false, fontSize,
            "商品编码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(35), mm2inch(45), fontface, false, fontSize, "规格");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(69), mm2inch(45), fontface, false, fontSize, "结算价");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(82), mm2inch(45), fontface, false, fontSize, "数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(92), mm2inch(45), fontface, false, fontSize, "金额");
        // The column titles at 45 mm sit between these rules, and item rows start below them at 50
        // mm.
        mSmartPrint.Print_HLine(0, mm2inch(1),
            mm2inch(44), mm2inch(100), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(1),
            mm2inch(48.5), mm2inch(100), mm2inch(0.3));
    }

    /**
     * 折扣换算
     * @param price1 牌价
     * @param price2 结算价
     * @return 折扣百分比字符串
     */
    private String price2discount(BigDecimal price1,BigDecimal price2){
        String disCount;
        BigDecimal x=price1.subtract(price2);
        // Equal prices give "100%" without dividing.
        if(isZero(x.toString())){
            disCount="100%";
        }else {
            // The ratio is settle price over tag price at 8 decimals, shown as a percentage cut
            // (not rounded) to 2 decimals. For example, 199/299 = 0.66555184 gives "66.55%".
            BigDecimal ratio =
                price2.
                    divide(price1,8,RoundingMode.HALF_UP);
            System.out.println("bd= "+ratio);
            String y="" + new BigDecimal(100).multiply(ratio).doubleValue();
            String[] str=y.split("\\.");
            if(isZero(str[1])){
                disCount=str[0]+"%";
            }else if(str[1].length()>=2){
                String s = str[1].substring(0, 2);
                disCount=str[0]+"."+s+"%";
            }else {
                disCount=y+"%";
            }
        }
        return disCount;
    }
    /**
     * Zero test on the text form: the string must start with "0", and every digit after the dot
     * must be '0' (byte 48). So "0" and "0.00" are zero, "0.50" is not, and "-0.00" is not.
     */
    private boolean isZero(String s){
        boolean isZero =false;
        if(s.startsWith("0")){
            if(s.contains(".")) {
                String[] str = s.split("\\.");
                if (str[1] != null) {
                    byte[] bytes = str[1].getBytes();
                    for (byte b : bytes) {
                        System.out.println("b " + b);
                        if (b != 48) {
                            return false;
                        }
                    }
                }
            }
            isZero = true;
        }
        return isZero;
    }
}
