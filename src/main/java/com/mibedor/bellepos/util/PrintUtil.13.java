package com.mibedor.bellepos.util;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.fendario.print.SmartPrint;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.List;

/**
 * Draws small and large item labels and replenishment sheets through SmartPrint, with every
 * position given in millimetres and converted by mm2inch. The fields y, yy, xx, xpos and ypos hold
 * state across calls, so two print jobs on one instance must not overlap.
 */
public class PrintUtil extends PrinterCode implements PrinterInter {
    /**
     * Must be assigned before any print method runs, since every drawing call goes through it.
     */
    private SmartPrint mSmartPrint = null;
    //打印字体为默认字体
    Typeface fontface = null;
    //设置字体大小
    int textSize = 23;
    //Y轴默认值，画格
    double yy = 3.5;
    //X轴默认值，画格
    double xx = 3.5;
    //y 轴计数
    double y = 0;
    //设置初始默认画格的x坐标
    int xpos = 3;
    //设置初始默认画格的y坐标
    int ypos = 3;


    //这是小标签的打印方式
    private boolean PrintGood(LocationBean goodTagBean, int persent, int nums, int end) {
        // persent must be a valid index into getItems(), or this throws before anything is sent.
        LocationBean.ItemsBean items = goodTagBean.getItems().get(persent);
        // These locals hide the xpos and ypos fields, so this label leaves the fields that the
        // replenishment sheet uses untouched.
        int ypos = 4;
        int xpos = 1;
        //设置Y轴的底线
        int Fix = 42;
        //测量y轴x坐标的宽度
        double Fixx = 6.7;
        //边框起点偏移
        int six = 0;
        //x轴画横格个数
        int SixNums = 4;
        //x轴画竖格个数
        int NineNums = 11;
        //设置开始
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向
        mSmartPrint.DSSetDirection(0);
        //画横线
        mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(six * 1), mm2inch(68.3), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(20), mm2inch(Fix), mm2inch(68.3), mm2inch(0.3));
        //画竖线
        mSmartPrint.Print_VLine(0, mm2inch(20), mm2inch(six * 1), mm2inch(Fix), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(88), mm2inch(six * 1), mm2inch(Fix), mm2inch(0.3));
        //画货号名称
        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(0), fontface, false, 30, goodTagBean.getItemCode());
        //画尺码
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(0), fontface, false, 30, goodTagBean.getItems().get(persent).getSizeNo());
        // 画颜色
        mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(0), fontface, false, 30, goodTagBean.getColorName());
        // 画商品名称
        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(4), fontface, false, 30, goodTagBean.getItemName());
        //绘制条码
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode()))
        mSmartPrint.PrintCode128(0, 30, mm2inch(26), mm2inch(9), 0.2, 24, 26, true, false, items.getBarcode());
        // 画价格,判断类型后层别打印
        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(items.getTagPrice())) {
            // Price type 0 prints the tag price and 1 the sale price. Any other type, or an empty
            // price, prints no price.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(17), fontface, false, 30, "¥" + items.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(items.getSalePrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(17), fontface, false, 30, "¥" + items.getSalePrice());
        }

        //储位--------------------------------------------------
        if (!FileUtil.isEmpty(items.getStorage())) {
            String[] Storages = items.getStorage().split(",");
            // Only the first four storage locations fit on the small label.
            if (Storages.length <= 4) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(21), fontface, false, 30, "储位:" + items.getStorage());
            } else {
                //储位过多时只打印前4个
                mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(21), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3]);
            }
        }

        int width = 5;
        for (int i = 0; i < SixNums; i++) {
            // Four lines 5 mm apart, from 26.5 mm to 41.5 mm, make three size rows. These match
            // the size text rows at 27, 32 and 37 mm.
            mSmartPrint.Print_HLine(0, mm2inch(16.5 + ypos), mm2inch(25.5 + xpos + i * (width)), mm2inch(67.5), mm2inch(0.3));
        }
        //画尺码方格数
        for (int i = 0; i < NineNums; i++) {
            // Eleven lines 6.7 mm apart give ten columns, from 20.5 mm to 87.5 mm, just inside the
            // right border at 88 mm.
            mSmartPrint.Print_VLine(0, mm2inch(16.5 + ypos + i * Fixx), mm2inch(25.5 + xpos), mm2inch(15), mm2inch(0.3));
        }
        int h1 = 0;
        double w = 0;
        int len = goodTagBean.getSizes().size();
        for (int i = 0; i < len; i++) {
            // Sizes wrap to a new row after every ten, matching the ten grid columns. Only two
            // wraps exist, so entries from index 30 on stay on the third row.
            if (i == 10 || i == 20)
            {
                h1 += 5;
                w = 0;
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(21 + w), mm2inch(h1 + 27), fontface, false, 22, goodTagBean.getSizes().get(i));
            w += Fixx;
        }
        // 结束打印
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

        // The connection stays open until the last item's last copy has printed. Closing it
        // earlier would cut off the remaining labels.
        if ((nums - 1 == persent) && (end == goodTagBean.getPrintNum() - 1)) {
            // 关闭通信链接
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }

        return isSuccess;
    }


    //这是大标签的方式打印
    private boolean barcodePrintGood(LocationBean goodTagBean, int persent, int nums, int end) {
        LocationBean.ItemsBean items = goodTagBean.getItems().get(persent);
        //设置Y坐标的底线，设置x坐标的宽度，设置y坐标的宽度，添加左边坐标 开始打印横线的坐标，x轴的个数，y方向的个数
        int Fix = 55;
        double Fixx = 7.3;
        int six = 0, xpos = 1, ypos = 4, SixNums = 4, NineNums = 11;
        //设置开始
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向
        mSmartPrint.DSSetDirection(0);

        //画横线
        mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(xpos + six * 1), mm2inch(75.5), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(16), mm2inch(Fix + xpos), mm2inch(75.5), mm2inch(0.3));
        //画竖线
        mSmartPrint.Print_VLine(0, mm2inch(16), mm2inch(xpos + six * 1), mm2inch(Fix), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(91), mm2inch(xpos + six * 1), mm2inch(Fix), mm2inch(0.3));

        //画货号名称
        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(ypos-1 ), fontface, false, 30, goodTagBean.getItemCode());
        //画尺码
        mSmartPrint.DSZPLPrintTextLine(mm2inch(65), mm2inch(ypos-1), fontface, false, 30, goodTagBean.getItems().get(persent).getSizeNo());
        // 画颜色
        mSmartPrint.DSZPLPrintTextLine(mm2inch(75), mm2inch(ypos-1), fontface, false, 30, goodTagBean.getColorName());
        // 画商品名称
        mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(ypos+3 ), fontface, false, 30, goodTagBean.getItemName());
        //绘制条码
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(persent).getBarcode()))
            mSmartPrint.PrintCode128(0, 30, mm2inch(26), mm2inch(13), 0.3, 24, 26, true, false, items.getBarcode());
        // 画价格,判断类型后层别打印
        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(items.getTagPrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(24), fontface, false, 30, "¥" + items.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(items.getSalePrice())) {
            mSmartPrint.DSZPLPrintTextLine(mm2inch(26), mm2inch(24), fontface, false, 30, "¥" + items.getSalePrice());
        }

        //储位--------------------------------------------------
        if (!FileUtil.isEmpty(items.getStorage())) {
            String[] Storages = items.getStorage().split(",");
            // The large label fits five storage locations.
            if (Storages.length <= 5) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(28), fontface, false, 30, "储位:" + items.getStorage());
            } else {
                //储位过多时只打印前5个
                mSmartPrint.DSZPLPrintTextLine(mm2inch(21), mm2inch(28), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3] + "," + Storages[4]);
            }
        }


        int width = 7;
        for (int i = 0; i < SixNums; i++) {
            // Four lines 7 mm apart, at 34, 41, 48 and 55 mm, make three size rows. The last line
            // meets the box bottom.
            mSmartPrint.Print_HLine(0, mm2inch(17), mm2inch(34 + i * (width)), mm2inch(73.5), mm2inch(0.3));
        }
        //画尺码方格数
        for (int i = 0; i < NineNums; i++) {
            // Ten columns of 7.3 mm, from 17 mm to 90 mm, sit inside the right border at 91 mm.
            mSmartPrint.Print_VLine(0, mm2inch(17 + i * Fixx), mm2inch(34), mm2inch(21), mm2inch(0.3));
        }
        int h1 = 0;
        double w = 0;
        int len = goodTagBean.getSizes().size();
        for (int i = 0; i < len; i++) {
            if (i == 10 || i == 20)
            {
                h1 += 7;
                w = 0;
            }
            // x works out to 17.5 mm plus the column offset, just right of the first grid line at
            // 17 mm.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 12.5 + ypos + w), mm2inch(34.5 + xpos + h1), fontface, false, 25, goodTagBean.getSizes().get(i));
            w += Fixx;
        }
        // 结束打印
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

        if ((nums - 1 == persent) && (end == goodTagBean.getPrintNum() - 1)) {
            // 关闭通信链接
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }

        }

        return isSuccess;
    }

    /**
     * Scales to exactly w by h, ignoring aspect ratio. A null input returns null, and any
     * exception during scaling is caught and also returns null.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        Bitmap BitmapOrg = bitmap;
        Bitmap resizedBitmap = null;
        try {

            int width = BitmapOrg.getWidth();
            int height = BitmapOrg.getHeight();
            int newWidth = w;
            int newHeight = h;

            // The float cast keeps a downscale from rounding the ratio to 0 through integer
            // division.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height,
                    matrix, true);

            return resizedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    //设置补货整单打印

    private boolean barcodePrintSupplyGoods(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> detailDtos, int persent, int nums) {
        //补货单的起始坐标，表头打印时也使用
        xpos = 4;
        ypos = 1;
        int codeNum = 0;
        int storageNum = 0;
        int NoNum = 1;
        // Each detail must have a non-null item code and name, since their lengths are read
        // without a check.
        for (SupplyGoodsDetailDto dto : detailDtos) {
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] strings = dto.getCuWei().split(",");
                storageNum += strings.length;
            }
            // The item code prints 9 characters per line. Over 18 characters takes 3 lines, 10 to
            // 18 takes 2, and otherwise 1.
            if (dto.getGoodsItemCode().length() > 18) {
                codeNum += 3;
            } else if (dto.getGoodsItemCode().length() > 9 && dto.getGoodsItemCode().length() <= 18) {
                codeNum += 2;
            } else {
                codeNum += 1;
            }
        }

        int Num = 0;
        if (codeNum >= storageNum) {
            Num = codeNum;
        } else {
            Num = storageNum;
        }
        // The page count is the ceiling of Num over 11 lines per page, so Num = 23 gives 3 pages.
        // It comes from totals, while the real page breaks follow the per-row test below.
        int mode = Num % 11;
        int NumPage = Num / 11;
        if (mode != 0) {
            NumPage += 1;
        }
        // The header also sends the start command, so every page begins with it.
        PrintSupplyGoodsHead(supplyGoods);

        //页码
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+76), mm2inch(ypos+53), fontface, false, 25, NoNum + "/" + NumPage + "页");
        // y is the offset of the current row below the table body, in millimetres.
        y = 0;
        for (int i = 0; i < detailDtos.size(); i++) {
            // This first pass only sizes the row for the page-break test. It gives yy 10.5 or 14
            // and gives xx 3.5 plus 3.5 per storage location.
            yy = 3.5;
            xx = 3.5;
            SupplyGoodsDetailDto dto = detailDtos.get(i);
            if (dto.getGoodsItemCode().length() > 18) {
                yy += 10.5;
            } else {
                yy += 7;
            }
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] s = dto.getCuWei().split(",");
                xx += s.length * 3.5;
            }
            //本行超出一页时换页
            if ((xx + y) > 44 || (yy + y > 44)) {
                y = 0;
                NoNum++;
                // This ends the current page before the header starts the next one.
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                PrintSupplyGoodsHead(supplyGoods);
                mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+76), mm2inch(ypos+53), fontface, false, 25, NoNum + "/" + NumPage + "页");
            }
            // Reset because the drawing pass adds up the heights again from the start.
            yy = 3.5;
            xx = 3.5;
            //货号
            if (dto.getGoodsItemCode().length() > 9) {
                mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getGoodsItemCode().substring(0, 9));
                if (dto.getGoodsItemCode().length() > 18) {
                    mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5+ y + yy), fontface, false, textSize, dto.getGoodsItemCode().substring(9, 18));
                    mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5+ y + 2 * yy), fontface, false, textSize, dto.getGoodsItemCode().substring(18, dto.getGoodsItemCode().length()));
                    yy += 3.5;
                } else {
                    mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5+ y + yy), fontface, false, textSize, dto.getGoodsItemCode().substring(9, dto.getGoodsItemCode().length()));
                }
                yy += 7;
            } else {
                mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+11.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getGoodsItemCode());
                yy += 3.5;
            }
            //名称
            if (dto.getGoodsItemName().length() >= 4) {
                // Names of 4 or more characters are cut to 4 and marked "..", including names of
                // exactly 4 characters.
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+27.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getGoodsItemName().substring(0, 4) + "..");
            } else {
                mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+27.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getGoodsItemName());
            }
            //品牌
            mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 40.5), mm2inch(ypos+12.5+ y), fontface, false, textSize, dto.getGoodsBrandNo());
            //尺码
            mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+48.5), mm2inch(ypos+12.5 + y), fontface, false, textSize, dto.getSizeNo());
            //储位循环
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String[] strings = dto.getCuWei().split(",");
                for (int j = 0; j < strings.length; j++) {
                    if (j == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+ 55.5), mm2inch(ypos+12.5+ y), fontface, false, textSize, strings[0]);
                    } else {
                        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 55.5), mm2inch(ypos+ 12.5 + y + xx), fontface, false, textSize, strings[j]);
                        xx += 3.5;
                    }

                }
                if (strings.length > 1) {
                    xx += 3.5;
                }
            }
            //补货数量
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+67.5), mm2inch(ypos+ 12.5 + y), fontface, false, textSize, "" + dto.getSupplyGoodsCount());
            // The taller column sets the row height. After the 3.5 subtracted below, y advances
            // 3.5 mm per line used: 3.5 for one line, 7 for two and 10.5 for three.
            if (xx >= yy)//取数据比较多的去画线位置
            {
                y += xx;
                mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+8 + y + 0.5), mm2inch(77), mm2inch(0.3));
            } else {
                y += yy;
                mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+8 + y + 0.5), mm2inch(77), mm2inch(0.3));
            }
            // Removes the 3.5 that xx and yy start with, so rows don't drift apart.
            y -= 3.5;
        }
        // Called only before the final page ends, never at the page breaks above.
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");

            // Only the last sheet in the batch closes the connection. There is no copy count here,
            // unlike the labels.
            if ((nums - 1 == persent) ) {
                // 关闭通信链接
                if (mSmartPrint.DSWifiState()) {
                    mSmartPrint.DSCloseWifi();
                }
            }
        return isSuccess;
    }

    //打印补货单表头
    private void PrintSupplyGoodsHead(SupplyGoodsDto supplyGoods) {
        //补货单头部
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+10), mm2inch(ypos), fontface, false, textSize, "卖场补货单");
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+10), mm2inch(ypos+4), fontface, false, textSize, "制单人:" + supplyGoods.getOperatorUser());
        mSmartPrint.PrintCode128(0, 30, mm2inch(xpos+30), mm2inch(ypos-1), 0.2, 24, 24, true, false, supplyGoods.getSupplyGoodsNo());

        //画横线
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+8), mm2inch(77), mm2inch(0.3));
        // The table bottom sits at 52 mm, and the page number line at 53 mm sits just below it.
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+52), mm2inch(77), mm2inch(0.3));
        mSmartPrint.Print_HLine(0, mm2inch(xpos+11), mm2inch(ypos+12), mm2inch(77), mm2inch(0.3));
        //画竖线
        mSmartPrint.Print_VLine(0, mm2inch(xpos+11), mm2inch(ypos+8), mm2inch(44.5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+88), mm2inch(ypos+8), mm2inch(44.5), mm2inch(0.3));
        //中间各列的竖线
        mSmartPrint.Print_VLine(0, mm2inch(xpos+27), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+40), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+48), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+55), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+64), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(xpos+77), mm2inch(ypos+8), mm2inch(44), mm2inch(0.3));
        //明细表头
        //货号
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 16), mm2inch(ypos+8.5), fontface, false, textSize, "货号");
        //商品名称
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 28), mm2inch(ypos+8.5), fontface, false, textSize, "商品名称");
        //品牌
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 41), mm2inch(ypos+8.5), fontface, false, textSize, "品牌");
        //尺码
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos+ 49), mm2inch(ypos+8.5), fontface, false, textSize, "尺码");
        //储位
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 57), mm2inch(ypos+8.5), fontface, false, textSize, "储位");
        //通知数量
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 65), mm2inch(ypos+8.5), fontface, false, textSize, "通知数量");
        //备注
        mSmartPrint.DSZPLPrintTextLine( mm2inch(xpos+ 79), mm2inch(ypos+8.5), fontface, false, textSize, "备注");
    }

}
