package com.mibedor.bellepos.util;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.util.List;

/**
 * Zebra implementation of the PrinterCode drawing calls. Positions and lengths come in millimetres
 * and pass through mm2inch before reaching mSmartPrint.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {
    private ZebraSmartPrint mSmartPrint = null;
    Typeface fontface = null;
    //正常字号
    int textSize = 23;
    //货号单元格高度
    double yy = 3.5;
    //储位单元格高度
    double xx = 3.5;
    //行进纵坐标
    double y = 0;
    //起始x坐标
    int xpos = 3;
    //起始y坐标
    int ypos = 3;

    /**
     * Prints one tag for the item at index persent. The connection is closed and zplStr cleared
     * only after the last item (nums-1) of the last copy (getPrintNum()-1).
     */
    private boolean barcodePrintGood(LocationBean GoodTag, int persent, int nums, int end) {
        LocationBean.ItemsBean itemsBean = GoodTag.getItems().get(persent);
        //本标签使用自己的起始坐标
        int ypos = 0;
        int xpos = 3;
        int h = 0;
        double w = 7.3;
        mSmartPrint.setTagWidth(800);
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(xpos), mm2inch(75.5), mm2inch(0.3));//上线
        mSmartPrint.Print_HLine(0, mm2inch(12), mm2inch(58), mm2inch(75.5), mm2inch(0.3));//下线
        mSmartPrint.Print_VLine(0, mm2inch(12), mm2inch(xpos), mm2inch(55), mm2inch(0.3));//左竖线
        mSmartPrint.Print_VLine(0, mm2inch(87), mm2inch(xpos), mm2inch(55), mm2inch(0.3));//右竖线
        //货号  尺码  颜色
        mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(5), fontface, false, 30, GoodTag.getItemCode());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(61), mm2inch(5), fontface, false, 30, GoodTag.getItems().get(persent).getSizeNo());
        mSmartPrint.DSZPLPrintTextLine(mm2inch(71), mm2inch(5), fontface, false, 30, GoodTag.getColorName());

        mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(10), fontface, false, 30, GoodTag.getItemName());

        if (!TextUtils.isEmpty(GoodTag.getItems().get(persent).getBarcode())) {
            mSmartPrint.PrintCode128(0, 30, mm2inch(22), mm2inch(16), 0.3, 24, 26, true, false, itemsBean.getBarcode());
        }
        //吊牌价 or  零售价
        if (GoodTag.getPriceType() == 0 && !FileUtil.isEmpty(itemsBean.getTagPrice())) {//吊牌价
            mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(27), fontface, false, 30, "¥" + itemsBean.getTagPrice());
        } else if (GoodTag.getPriceType() == 1 && !FileUtil.isEmpty(itemsBean.getSalePrice())) {//零售价
            mSmartPrint.DSZPLPrintTextLine(mm2inch(22), mm2inch(27), fontface, false, 30, "¥" + itemsBean.getSalePrice());
        }
        //储位信息多于5条时只取前5个
        if (!FileUtil.isEmpty(itemsBean.getStorage())) {
            String Storages[] = itemsBean.getStorage().split(",");
            // Up to five comma-separated entries print as the raw string. With more, only the
            // first five are joined again.
            if (Storages.length <= 5) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(31), fontface, false, 30, "储位:" + itemsBean.getStorage());
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(17), mm2inch(31), fontface, false, 30, "储位:" + Storages[0] + "," + Storages[1] + "," + Storages[2] + "," + Storages[3] + "," + Storages[4]);
            }
        }
        //尺码表格横线
        int hitem = 7;
        // Four lines at 36, 43, 50 and 57mm give three 7mm rows. Eleven vertical lines 7.3mm apart
        // from 13mm give ten columns.
        for (int i = 0; i < 4; i++) {
            mSmartPrint.Print_HLine(0, mm2inch(13), mm2inch(i * hitem + 36), mm2inch(73.5), mm2inch(0.3));
        }
        //尺码表格竖线
        for (int i = 0; i < 11; i++) {
            mSmartPrint.Print_VLine(0, mm2inch(13 + i * w), mm2inch(36), mm2inch(21), mm2inch(0.3));
        }
        /**尺码起始坐标*/
        w = 0;
        h = 0;
        // Sizes wrap to a new row only at index 10 and 20, which matches the 10-column, 3-row grid
        // drawn above.
        for (int i = 0, count = GoodTag.getSizes().size(); i < count; i++) {
            if (i == 10 || i == 20) {
                h = h + 7;
                w = 0.0;
            }
            // The x offset adds the local ypos (0) and the y offset adds the local xpos (3), so
            // the first row sits at y 37.5mm. Example: i=12 is in the second row (h=7) with
            // w=14.6, so it prints at x 28.1mm, y 44.5mm.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(13.5 + ypos + w), mm2inch(34.5 + xpos + h), fontface, false, 25, GoodTag.getSizes().get(i));
            w = w + 7.3;
        }

        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if (nums - 1 == persent && end == GoodTag.getPrintNum() - 1) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return isSuccess;
    }

    /**
     * The xpos and ypos fields are overwritten here and PrintSupplyGoodsHead reads them, so they
     * must be set before the first header is drawn.
     */
    private boolean barcodePrintSupplyGoods(SupplyGoodsDto supplyGoods, List<SupplyGoodsDetailDto> supplyGoodsDetailDtos, int persent, int nums) {
        //起始x坐标
        xpos = -7;
        //起始y坐标
        ypos = 3;
        //换页
        int codeNum = 0;
        int adjuNum = 0;
        int NoNum = 1;
        int Num = 1;
        int NumPage = 1;
        // Each item code counts 1 line if it is 9 characters or fewer, 2 if it is 10 to 18, and 3
        // if it is over 18. Storage lines are totalled separately, one per comma-separated entry.
        for (SupplyGoodsDetailDto dto : supplyGoodsDetailDtos) {
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String strings[] = dto.getCuWei().split(",");
                adjuNum = adjuNum + strings.length;
            }
            if (dto.getGoodsItemCode().length() > 18) {//18位以上货号
                codeNum++;
                codeNum++;
                codeNum++;
            } else if (dto.getGoodsItemCode().length() > 9 && dto.getGoodsItemCode().length() <= 18) {//9-18位货号
                codeNum++;
                codeNum++;
            } else {//9位以内货号
                codeNum++;
            }
        }
        if (codeNum >= adjuNum) {
            Num = codeNum;
        } else {
            Num = adjuNum;
        }
        // The page count is the ceiling of the larger total divided by 11. Example: codeNum 15 and
        // adjuNum 23 give Num 23, which is 2 remainder 1, so 3 pages.
        int mode = Num % 11;
        NumPage = Num / 11;
        if (mode != 0) {
            NumPage = NumPage + 1;
        }
        PrintSupplyGoodsHead(supplyGoods);//初始打印补货单头
        //打印页数
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 76), mm2inch(ypos + 53), fontface, false, 25, NoNum + "/" + NumPage + "页");
        //初始化打印元素纵坐标
        y = 0;
        for (int i = 0; i < supplyGoodsDetailDtos.size(); i++) {
            yy = 3.5;
            xx = 3.5;
            SupplyGoodsDetailDto dto = supplyGoodsDetailDtos.get(i);
            if (dto.getGoodsItemCode().length() > 18) {
                yy = yy + 10.5;
            } else {
                yy = yy + 7;
            }
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String strings[] = dto.getCuWei().split(",");
                xx = strings.length * 3.5 + 3.5;
            }
            // This check uses the height the row will take. The code part is 14mm over 18
            // characters and 10.5mm otherwise. The storage part is entries*3.5+3.5. Past the 44mm
            // table body, the page is ended and a new header is drawn with the next page number.
            // Example: y=32 with 3 storage entries gives 32+14=46, so a new page starts.
            if (xx + y > 44 || yy + y > 44) {//重新打印页头
                y = 0.0;
                NoNum = NoNum + 1;
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
                PrintSupplyGoodsHead(supplyGoods);
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 76), mm2inch(ypos + 53), fontface, false, 25, NoNum + "/" + NumPage + "页");
            }
            // Both heights are reset here and rebuilt while drawing. A code of 9 characters or
            // fewer ends at 7, 10 to 18 ends at 10.5, and over 18 ends at 14. A single storage
            // entry leaves xx at 3.5, and n entries leave (n+1)*3.5.
            yy = 3.5;
            xx = 3.5;
            if (dto.getGoodsItemCode().length() > 9) {
                // The code is cut into 9-character lines. Anything past 18 characters goes on the
                // third line, however long it is.
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemCode().substring(0, 9));
                if (dto.getGoodsItemCode().length() > 18) {//18位以上货号
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + yy), fontface, false, textSize, dto.getGoodsItemCode().substring(9, 18));
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + 2 * yy), fontface, false, textSize, dto.getGoodsItemCode().substring(18, dto.getGoodsItemCode().length()));
                    yy = yy + 3.5;
                } else {
                    mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y + yy), fontface, false, textSize, dto.getGoodsItemCode().substring(9, dto.getGoodsItemCode().length()));
                }
                yy = yy + 7;
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemCode());//9位以内货号
                yy = yy + 3.5;
            }
            // A name of 4 or more characters is cut to its first four and always gets "..", even
            // when it is exactly 4 long.
            if (dto.getGoodsItemName().length() >= 4) {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 27.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemName().substring(0, 4) + "..");//品名
            } else {
                mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 27.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsItemName());//品名
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 40.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getGoodsBrandNo());//品牌
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 48.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getSizeNo());//尺码
            if (!FileUtil.isEmpty(dto.getCuWei())) {
                String strings[] = dto.getCuWei().split(",");
                for (int j = 0; j < strings.length; j++) {
                    if (j == 0) {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 55.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, strings[0]);
                    } else {
                        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 55.5), mm2inch(ypos + 12.5 + y + xx), fontface, false, textSize, strings[j]);
                        xx = xx + 3.5;
                    }
                }
                if (strings.length > 1) {
                    xx = xx + 3.5;
                }
            }
            mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 67.5), mm2inch(ypos + 12.5 + y), fontface, false, textSize, dto.getSupplyGoodsCount() + "");//通知数量
            if (xx >= yy) {
                y = y + xx;
                mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8 + y + 0.5), mm2inch(77), mm2inch(0.3));//下线
            } else {
                y = y + yy;
                mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8 + y + 0.5), mm2inch(77), mm2inch(0.3));//下线
            }
            // The row advances by the taller of the two heights minus 3.5. Example: a 12-character
            // code with 2 storage entries gives max(10.5, 10.5)-3.5 = 7mm.
            y = y - 3.5;
        }
        // Closes the final page. The connection is closed only after the last document, when
        // persent equals nums-1.
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        if (nums - 1 == persent) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return isSuccess;
    }

    /**
     * Each call opens a new label with PrintText(2). The frame runs from ypos+8 to ypos+52, which
     * is the 44mm body the page-break check measures against.
     */
    private void PrintSupplyGoodsHead(SupplyGoodsDto supplyGoods) {
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);
        //标题
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11), mm2inch(ypos), fontface, false, textSize, "卖场补货单");
        //制单人
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 11), mm2inch(ypos + 4), fontface, false, textSize, "制单人:" + supplyGoods.getOperatorUser());
        //条码
        mSmartPrint.PrintCode128(0, 30, mm2inch(xpos + 31), mm2inch(ypos - 1), 0.2, 24, 24, true, false, supplyGoods.getSupplyGoodsNo());
        //矩形条
        mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8), mm2inch(77), mm2inch(0.3));//上线
        mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 52), mm2inch(77), mm2inch(0.3));//下线
        mSmartPrint.Print_HLine(0, mm2inch(xpos + 11), mm2inch(ypos + 12), mm2inch(77), mm2inch(0.3));//标头
        //竖线
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 11), mm2inch(ypos + 8), mm2inch(44.5), mm2inch(0.3));//左
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 88), mm2inch(ypos + 8), mm2inch(44.5), mm2inch(0.3));//右

        mSmartPrint.Print_VLine(0, mm2inch(xpos + 27), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//货号
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 40), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//品牌
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 48), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//尺码
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 55), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//储位
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 64), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//通知数量
        mSmartPrint.Print_VLine(0, mm2inch(xpos + 77), mm2inch(ypos + 8), mm2inch(44), mm2inch(0.3));//备注
        //表头
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 16), mm2inch(ypos + 8.5), fontface, false, textSize, "货号");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 28), mm2inch(ypos + 8.5), fontface, false, textSize, "商品名称");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 41), mm2inch(ypos + 8.5), fontface, false, textSize, "品牌");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 49), mm2inch(ypos + 8.5), fontface, false, textSize, "尺码");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 57), mm2inch(ypos + 8.5), fontface, false, textSize, "储位");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 65), mm2inch(ypos + 8.5), fontface, false, textSize, "通知数量");
        mSmartPrint.DSZPLPrintTextLine(mm2inch(xpos + 79), mm2inch(ypos + 8.5), fontface, false, textSize, "备注");
    }

    @Override
    protected boolean printReturnLabel(OutFactoryLableBean json, int persent, int nums) {
        // The start coordinates are set before delegating to the base layout. The connection is
        // closed after the last label.
        mX_80 = 14;//标签起始x坐标
        mY_80 = 1;//标签起始y坐标
        mSmartPrint.setTagWidth(800);
        boolean result = super.printReturnLabel(json, persent, nums);
        if (nums - 1 == persent) {
            mSmartPrint.DSCloseWifi();
            mSmartPrint.zplStr = "";
        }
        return result;
    }

    @Override
    protected double getFontSize(PrinterCode.FontSizeIF size) {
        // Every size that is not a TMSRepairOrderFontSize, and any value not listed below, prints
        // at 16.
        double fontSize = 16;
        if (size instanceof FontSizeIF.TMSRepairOrderFontSize) {
            FontSizeIF.TMSRepairOrderFontSize tmsRepairOrderFontSize = (FontSizeIF.TMSRepairOrderFontSize) size;
            switch (tmsRepairOrderFontSize) {
                case L:
                    fontSize = 20.0;
                    break;
                case XL:
                    fontSize = 22.0;
                    break;
                case XXL:
                    fontSize = 36.0;
                    break;
                case XXXL:
                    fontSize = 46.0;
                    break;
                default:
                    break;
            }
        }
        return fontSize;
    }

    @Override
    protected boolean setPrinterAndDarkStart(long mmLength, int dark) {
        // The darkness is kept in mDark so setPrinterEnd and PrintCode128 reuse it, so this must
        // run before those calls.
        mSmartPrint.SetPageLength(mm2inch(mmLength));
        boolean result = mSmartPrint.PrintText(2, dark, 0, 0, 1, 1, "");
        mDark = dark;
        return result;
    }

    @Override
    protected boolean setPrinterEnd() {
        return mSmartPrint.PrintText(3, mDark, 0, 0, 1, 1, "");
    }

    @Override
    protected boolean setDirection(int direction) {
        return mSmartPrint.DSSetDirection(direction);
    }

    @Override
    protected boolean Print_VLine(double xPos, double yPos, double length, double thick) {
        return mSmartPrint.Print_VLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(thick));
    }

    @Override
    protected boolean Print_HLine(double xPos, double yPos, double length, double thick) {
        return mSmartPrint.Print_HLine(0, mm2inch(xPos), mm2inch(yPos), mm2inch(length), mm2inch(thick));
    }

    @Override
    protected boolean PrintText(double xPos, double yPos, FontSizeIF fontSize, boolean lineSolid, String content) {
        // Empty content or the literal text "null" becomes a single space, so "null" is never
        // printed.
        if (TextUtils.isEmpty(content) || "null".equals(content)) {
            content = " ";
        }
        return mSmartPrint.DSZPLPrintTextLine(mm2inch(xPos), mm2inch(yPos), null, lineSolid, (int) getFontSize(fontSize), content);
    }

    @Override
    protected boolean Print_QRCode(double xPos, double yPos, double QRCodeWidth, String strQRCode) {
        // Returns false when the content is empty or no bitmap could be made, and nothing is
        // printed.
        boolean result = false;
        if (!TextUtils.isEmpty(strQRCode)) {
            Bitmap bitmap = PTKPrintUtil.createQRCode(strQRCode, (int) QRCodeWidth);
            if (bitmap != null) {
                mSmartPrint.ZebraZPLPrintImageWhite(mm2inch(xPos), mm2inch(yPos), bitmap, 300);
                result = true;
            }
        }
        return result;
    }

    @Override
    protected boolean PrintCenterTextInCell(double xPos, double yPos, double CellWidth, FontSizeIF fontSize, String content) {
        return mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(xPos), mm2inch(yPos), mm2inch(CellWidth), null, false, (int) getFontSize(fontSize), content);
    }

    @Override
    protected boolean PrintCode128(double xPos, double yPos, double barcodeHeight, Code128Type code128Type, boolean showContext, String barcodeContent) {
        boolean result = false;
        // Contents longer than 18 characters set the barcode defaults to 1, 3 before drawing, for
        // every type below.
        if (barcodeContent.length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }
        switch (code128Type) {
            case AUTO:// LeftX, TopY, height, FontHorScale, FontVerScale
                result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 26, 28, showContext, false, barcodeContent);
                break;
            case PRINT_GOODS_80:
                result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 26, 28, showContext, false, barcodeContent);
                break;
            case T1:
                // For T1, contents of 20 or more characters use the overload that takes an extra
                // argument of 1.
                if (barcodeContent.length() >= 20) {
                    result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 1, 26, 28, showContext, false, barcodeContent);
                    break;
                } else {
                    result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 26, 28, showContext, false, barcodeContent);
                    break;
                }
            case T2:
                result = mSmartPrint.PrintCode128(0, mDark, mm2inch(xPos), mm2inch(yPos), mm2inch(barcodeHeight), 40, 30, showContext, false, barcodeContent);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected boolean SetCutter(int iQty, boolean bEnableCutter) {
        return mSmartPrint.DSZPLSetCutter(iQty, bEnableCutter);
    }
}
