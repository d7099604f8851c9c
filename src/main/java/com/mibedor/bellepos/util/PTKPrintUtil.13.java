package com.mibedor.bellepos.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import com.zenbeno.print.util.SmartPrint;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.List;

/**
 * Prints location labels and replenishment sheets through SmartPrint. The methods mutate shared
 * fields, so calls must not overlap on one instance.
 */
public class PTKPrintUtil extends PrinterCode implements PrinterInter {

    private SmartPrint mSmartPrint = null;
    Typeface fontface = null;
    int textSize = 23;
    double yy = 3.5;
    double xx = 3.5; //每个储位的单位
    double y = 0;
    int xpos = 3;
    int ypos = 3;

    /**
     * Draws size item persent of a location label on a 45-long page. nums and end (the copy index)
     * only decide when to close the connection.
     */
    private boolean PrintGood(LocationBean goodTagBean, int persent, int nums, int end) {

        LocationBean.ItemsBean itemsBean = goodTagBean.getItems().get(persent);//子产品信息

        mSmartPrint.SetPageLength(mm2inch(45));
        // These locals shadow the fields; here ypos shifts x coordinates and xpos shifts y
        // coordinates.
        int ypos = 2;
        int xpos = 4;
        double w = 6.7;
        // Every label opens with PrintText mode 2 and ends with mode 3, whose result is returned.
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(3), mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(45), mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(18), mm2inch(3), mm2inch(42), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(86), mm2inch(3), mm2inch(42), mm2inch(0.3));


        mSmartPrint.DSZPLPrintTextLine(mm2inch(24), mm2inch(5), fontface, false, 30, goodTagBean.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(63), mm2inch(5), fontface, false, 30, goodTagBean.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(73), mm2inch(5), fontface, false, 30, goodTagBean.getColorName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(24), mm2inch(9), fontface, false, 30, goodTagBean.getItemName());
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0, 30, mm2inch(24), mm2inch(13), 0.2, 24, 26, true, false, itemsBean.getBarcode());
        }

        // priceType 0 prints the tag price and 1 the sale price. Any other type, or an empty
        // price, prints no price line.
        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(itemsBean.getTagPrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(24), mm2inch(21), fontface, false, 30, "¥" + itemsBean.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(itemsBean.getSalePrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(24), mm2inch(21), fontface, false, 30, "¥" + itemsBean.getSalePrice());
        }

        if (!FileUtil.isEmpty(itemsBean.getStorage())) {
            String[] Storages = itemsBean.getStorage().split(",");
            // At most four storage entries are printed; "A,B,C,D,E" prints as "储位:A,B,C,D".
            if (Storages.length <= 4) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(19), mm2inch(25), fontface, false, 30, "储位:" + itemsBean.getStorage());
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(19), mm2inch(25), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3]);
            }
        }
        // 4 horizontal lines 5 apart and 11 vertical lines 6.7 apart make three rows of ten cells,
        // matching the size loop below.
        int h = 5;
        for (int i = 0; i < 4; i++) {
            mSmartPrint.Print_HLine(0, mm2inch(16.5 + ypos), mm2inch(25.5 + xpos + i * h), mm2inch(67.5), mm2inch(0.3));
        }
        for (int i = 0; i < 11; i++) {
            mSmartPrint.Print_VLine(0, mm2inch(16.5 + ypos + i * w), mm2inch(25.5 + xpos), mm2inch(15), mm2inch(0.3));
        }

        // sizes are printed ten per row
        int h1 = 0;
        // w is reused as the running x offset with the same 6.7 step as the columns, so each size
        // lands in its own cell. Text at 17.5+2 sits 1 inside the first line at 16.5+2.
        w = 0;
        for (int i = 0, len = goodTagBean.getSizes().size(); i < len; i++) {
            if (i == 10 || i == 20) {
                h1 += 5;
                w = 0;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(17.5 + ypos + w), mm2inch(h1 + 31), fontface, false, 22, goodTagBean.getSizes().get(i));
            w += 6.7;
        }

        boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // Closed only after the last item of the last copy, so the connection stays open for every
        // earlier label.
        if (nums - 1 == persent && end == goodTagBean.getPrintNum() - 1) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }
    /**
     * A 60-long variant of PrintGood with the same step order. Cells are 7.3 wide and 7 high, and
     * up to five storage entries are printed.
     */
    private boolean barcodePrintGood(LocationBean goodTagBean, int persent, int nums, int end) {

        LocationBean.ItemsBean itemsBean = goodTagBean.getItems().get(persent);//子产品信息
        int ypos = 3;
        double w = 7.3;
        mSmartPrint.SetPageLength(mm2inch(60));
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.Print_HLine(0, mm2inch(15), mm2inch(1), mm2inch(75.5), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(15), mm2inch(59), mm2inch(75.5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(15), mm2inch(1), mm2inch(58), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(90), mm2inch(1), mm2inch(58), mm2inch(0.3));


        mSmartPrint.DSZPLPrintTextLine(mm2inch(25), mm2inch(5), fontface, false, 30, goodTagBean.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(64), mm2inch(5), fontface, false, 30, goodTagBean.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(74), mm2inch(5), fontface, false, 30, goodTagBean.getColorName());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(25), mm2inch(9), fontface, false, 30, goodTagBean.getItemName());
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0, 30, mm2inch(25), mm2inch(15), 0.3, 24, 26, true, false, itemsBean.getBarcode());
        }

        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(itemsBean.getTagPrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(25), mm2inch(26), fontface, false, 30, "¥" + itemsBean.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(itemsBean.getSalePrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(25), mm2inch(26), fontface, false, 30, "¥" + itemsBean.getSalePrice());
        }

        if (!FileUtil.isEmpty(itemsBean.getStorage())) {
            String[] Storages = itemsBean.getStorage().split(",");
            // Entries beyond the fifth are left off the printed storage line.
            if (Storages.length <= 5) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(30), fontface, false, 30, "储位:" + itemsBean.getStorage());
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(20), mm2inch(30), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3] + "," + Storages[4]);
            }
        }
        int h = 7;
        for (int i = 0; i < 4; i++) {
            mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(i * h + 36), mm2inch(73.5), mm2inch(0.3));//横线
        }
        for (int i = 0; i < 11; i++) {
            mSmartPrint.Print_VLine(0, mm2inch(16 + i * w), mm2inch(36), mm2inch(21), mm2inch(0.3));
        }

        // sizes are printed ten per row
        int h1 = 0;
        w = 0;
        for (int i = 0, len = goodTagBean.getSizes().size(); i < len; i++) {
            if (i == 10 || i == 20) {
                h1 += 7;
                w = 0;
            }
            // Text at 13.5+3 = 16.5 sits 0.5 inside the first vertical line at 16. Rows print at
            // 38, 45 and 52, each 2 below its grid line.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(13.5 + ypos + w), mm2inch(h1 + 38), fontface, false, 25, goodTagBean.getSizes().get(i));
            w += 7.3;
        }

        boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if (nums - 1 == persent && end == goodTagBean.getPrintNum() - 1) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    private boolean barcodePrintSupplyGoods(SupplyGoodsDto supplyGoods , List<SupplyGoodsDetailDto> detailDtos, int persent, int nums) {

        // xpos and ypos are fields read by PrintSupplyGoodsHead, so they are reset here. y, yy and
        // xx are shared cursors too, so one instance must not run two prints at once.
        xpos = 3;
        ypos = 3;
        int codeNum = 0;
        int storageNum = 0;
        int Num;
        int NoNum = 1;
        for (SupplyGoodsDetailDto dto : detailDtos) {
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] strings = dto.getCuWei().split(",");
                storageNum = storageNum + strings.length;
            }
            if (dto.getGoodsItemCode().length() > 18){
                codeNum = codeNum +3;
            }else if (dto.getGoodsItemCode().length() > 9 && dto.getGoodsItemCode().length() <= 18) {
                codeNum = codeNum +2;
            }else{
                codeNum = codeNum +1;
            }
        }
        if (codeNum >= storageNum) {
            Num = codeNum;
        } else {
            Num = storageNum;
        }

        // The page total is estimated before drawing. Each detail counts 1, 2 or 3 code lines (up
        // to 9, up to 18, or longer characters) plus its storage entries. The larger of the two
        // sums is split 11 per page and rounded up, so 23 gives 3 pages.
        int mode = Num % 11;
        int NumPage = Num / 11;
        if (mode != 0) {
            NumPage = NumPage + 1;
        }

        PrintSupplyGoodsHead(supplyGoods);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+76), mm2inch(ypos+53), fontface, false, 25, NoNum + "/" + NumPage + "页");

        y = 0;
        for (int i =0;i<detailDtos.size();i++) {
            // yy and xx first hold a predicted row height, used only for the page-break test. They
            // are reset below and rebuilt while drawing. Three storage entries predict xx = 3 *
            // 3.5 + 3.5 = 14.
            yy = 3.5;
            xx = 3.5; //每个储位的单位
            SupplyGoodsDetailDto dto = detailDtos.get(i);
            if (dto.getGoodsItemCode().length() > 18) {
                yy = yy + 10.5;
            } else {
                yy =  yy  + 7;
            }
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] s = dto.getCuWei().split(",");
                xx = (s.length * 3.5) + 3.5;
            }
            // start a new page when the row would not fit
            if (xx + y > 44||yy + y > 44) {
                y = 0;
                NoNum = NoNum + 1;
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                PrintSupplyGoodsHead(supplyGoods);
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 76), mm2inch(ypos + 53), fontface, false, 25, NoNum + "/" + NumPage + "页");
            }
            yy = 3.5;
            xx = 3.5; //每个储位的单位
            // Item codes wrap every 9 characters onto lines 3.5 apart. yy ends at 7 for one line,
            // 10.5 for two and 14 for three.
            if (dto.getGoodsItemCode().length() > 9) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemCode().substring(0,9));
                if(dto.getGoodsItemCode().length()>18){
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + yy ), fontface, false, textSize, dto.getGoodsItemCode().substring(9,18));
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y +  (2.0 * yy)), fontface, false, textSize, dto.getGoodsItemCode().substring(18,dto.getGoodsItemCode().length()));
                    yy = yy + 3.5;
                }else{
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + yy ), fontface, false, textSize, dto.getGoodsItemCode().substring(9,dto.getGoodsItemCode().length()));
                }
                yy = yy + 7;
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getGoodsItemCode());
                yy = yy + 3.5;
            }
            // Names of four or more characters are cut to the first four plus "..", to fit the
            // column between offsets 27 and 40.
            if (dto.getGoodsItemName().length()>=4){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 27.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getGoodsItemName().substring(0,4)+"..");
            }else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 27.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getGoodsItemName());
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 40.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getGoodsBrandNo());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 48.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getSizeNo());
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] strings = dto.getCuWei().split(",");
                for (int j = 0; j < strings.length; j++) {
                    if (j == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 55.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, strings[j]);
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 55.5), mm2inch(ypos + 12.5+y + xx), fontface, false, textSize, strings[j]);
                        xx = xx + 3.5;
                    }

                }
                // xx grows 3.5 per extra entry, plus 3.5 more when there are several. Three
                // entries end at 3.5 + 7 + 3.5 = 14, while a single entry leaves 3.5.
                if (strings.length > 1)
                    xx = xx + 3.5;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 67.5), mm2inch(ypos + 12.5+y), fontface, false, textSize, dto.getSupplyGoodsCount() + "");
            // The row takes the height of whichever column is taller, code or storage.
            if (xx >= yy) {
                y = y + xx;
                mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8 + y+0.5), mm2inch(77), mm2inch(0.3));
            } else {
                y = y + yy;
                mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8 + y+0.5), mm2inch(77), mm2inch(0.3));
            }
            // Each row's height is added and then 3.5 is taken off, because separators are drawn
            // from ypos+8 while row text starts at ypos+12.5. A one-line code with one storage
            // entry gives max(3.5, 7) = 7, so the line lands at ypos+15.5, the next text at
            // ypos+16, and the row advances 3.5.
            y = y - 3.5;
        }
        boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // The connection is closed only after the last order (persent == nums - 1).
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    /**
     * Opens a 60-long page and draws the title, operator, order-number barcode and column grid.
     * The page number is printed at ypos+53, just under the bottom border at ypos+52.
     */
    private void PrintSupplyGoodsHead(SupplyGoodsDto supplyGoods){
        mSmartPrint.SetPageLength(mm2inch(60));
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+11), mm2inch(ypos), fontface, false, textSize, "卖场补货单");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+11), mm2inch(ypos+4), fontface, false, textSize, "制单人:"+supplyGoods.getOperatorUser());
        mSmartPrint.PrintCode128(0,30, mm2inch(xpos+33),mm2inch(ypos),  0.2, 24, 24, true, false,supplyGoods.getSupplyGoodsNo());


        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+8), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+52), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+12), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+11), mm2inch(ypos+8), mm2inch(44.5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+88), mm2inch(ypos+8), mm2inch(44.5), mm2inch(0.3));

        // Borders at offsets 11, 27, 40, 48, 55, 64, 77 and 88 bound the code, name, brand, size,
        // storage, count and remark columns, in the order of the headings below.
        mSmartPrint.Print_VLine(0, mm2inch(xpos+27), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+40), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+48), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+55), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+64), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+77), mm2inch(ypos +8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+16), mm2inch(ypos+8.5), fontface, false, textSize, "货号");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+28), mm2inch(ypos+8.5), fontface, false, textSize, "商品名称");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+41), mm2inch(ypos+8.5), fontface, false, textSize, "品牌");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+49), mm2inch(ypos+8.5), fontface, false, textSize, "尺码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+57), mm2inch(ypos+8.5), fontface, false, textSize, "储位");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+65), mm2inch(ypos+8.5), fontface, false, textSize, "通知数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+79), mm2inch(ypos+8.5), fontface, false, textSize, "备注");
    }


}
