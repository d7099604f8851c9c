/*
 * Lays out three kinds of printed pages on top of drawing primitives that each subclass supplies
 * for its own printer. The primitives are start, direction, horizontal and vertical lines, text,
 * QR code, Code128, cutter and end. The concrete layouts are a repair return label, a storage
 * barcode tag, and one page of a rotated return-goods detail sheet. Each layout calls
 * setPrinterAndDarkStart first, then setDirection, then the drawing calls and SetCutter, and
 * returns what setPrinterEnd reports. The layouts share the Android context, used for preference
 * reads, and the mX_80/mY_80 offsets. Private helpers wrap text by estimated width, turn null-like
 * strings into a blank, and render text through a bitmap.
 */
package com.mibedor.bellepos.util.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.FileUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PrinterCode {
    /**
     * Passed straight through to PrintCode128 for the subclass to interpret; both barcode calls in
     * this class use T1.
     */
    public enum Code128Type {
        T1, T2, T3, T4, T5, AUTO, PRINT_GOODS_80
    }

    /**
     * Marker type for font sizes. Each layout uses its own enum family, and getFontSize in the
     * subclass turns a constant into the numeric size for its printer.
     */
    public interface FontSizeIF {
        /**
         * 贴仓条码字号
         */
        enum StorageBarcodeFontSize implements FontSizeIF {
            S, N, L, XL, XXL, XXXL, S_L
        }

        /**
         * 退货单字号
         */
        enum ReturnGoodFontSize implements FontSizeIF {
            S, N, L, XL, XXL, XXXL
        }

        /**
         * 售后字号
         */
        enum TMSRepairOrderFontSize implements FontSizeIF {
            S, N, L, XL, XXL, XXXL
        }
    }

    protected int mDark = 20;
    /**
     * Offsets added to start positions. printReturnLabel uses both mX_80 and mY_80,
     * printReturnDetail uses mX_80 as its x origin, and storageBarcodePrintGood uses neither.
     */
    protected int mX_80 = 0;
    protected int mY_80 = 0;


    abstract protected double getFontSize(FontSizeIF sizeIF);

    /**
     * Every layout calls this first: with 48 or 60 for the return label, 60 for the storage tag
     * and 330 for the detail sheet, always with 10 as the second argument. Its return value is
     * ignored.
     */
    abstract protected boolean setPrinterAndDarkStart(long x, int y);

    abstract protected boolean setPrinterEnd();

    /**
     * The labels pass 0 and the detail sheet passes 1. Under 1, the sheet's x values pick the
     * table row and its y values run along the long side of the form.
     */
    abstract protected boolean setDirection(int dir);

    abstract protected boolean Print_HLine(double x, double y, double length, double thick);

    abstract protected boolean Print_VLine(double x, double y, double length, double thick);

    abstract protected boolean PrintText(double x, double y, FontSizeIF fontSize, boolean isBold, String text);

    abstract protected boolean Print_QRCode(double x, double y, double cellSize, String text);

    abstract protected boolean PrintCode128(double x, double y, double height, Code128Type type, boolean isHR, String text);

    /**
     * Each layout calls this with (1, true) right before setPrinterEnd.
     */
    abstract protected boolean SetCutter(int m, boolean p);

    abstract protected boolean PrintCenterTextInCell(double x, double y, double width, FontSizeIF size, String text);

    /**
     * The default reports failure, so printTextByBitmap prints nothing and returns false unless a
     * subclass overrides this.
     */
    protected boolean PrintBitmap(double x, double y, Bitmap bitmap) {
        return false;
    }


    /**
     * Must be set before printReturnLabel or printReturnDetail runs, because both read settings
     * through PreferenceUtils with it.
     */
    protected Context context;

    protected List<OutFactoryLableBean> mOutFactoryLableBeanList;

    /**
     * Returns false at once for a null bean. Otherwise the result is whatever setPrinterEnd
     * returns, and any exception while drawing is printed and also yields false. The two box-count
     * parameters play no part in the layout.
     */
    protected boolean printReturnLabel(OutFactoryLableBean outFactoryLableBean, int printedBoxCount, int boxCount) {
        boolean result = false;
        if (outFactoryLableBean == null) {
            return result;
        }

        try {
            // A setting of 0 selects the 48-unit page with the top offset mY_80 + 2. Any other
            // value selects 60 units with a fixed top of 10.
            int chooseType = PreferenceUtils.getPrefInt(context, "Stamp_Page_Choice", 0);

            long printWidth = chooseType == 0 ? 48L : 60L;
            setPrinterAndDarkStart(printWidth, 10);
            setDirection(0);
            //设置容器各项值
            int yPos, xPos;
            if (chooseType == 0)
                yPos = mY_80 + 2;
            else
                yPos = 10;
            // The QR code sits at the left edge with cell size 22. Header and field text start 25
            // units to its right, and the lower rows start at textXPos, one unit in from the edge.
            xPos = mX_80 + 2;
            //下方文字的起始列
            int textXPos = xPos + 1;

            /*左侧二维码*/
            Print_QRCode(xPos, yPos, 22, outFactoryLableBean.getQrCode());
            xPos += 25;
            /*自定义品牌编号*/
            PrintText(xPos, yPos, FontSizeIF.TMSRepairOrderFontSize.XXXL, true, outFactoryLableBean.getBrandNo());
            /*创建时间*/
            PrintText(xPos + 17, yPos, FontSizeIF.TMSRepairOrderFontSize.XL, false, TextUtils.isEmpty(outFactoryLableBean.getCreateTime()) ? "" : outFactoryLableBean.getCreateTime());
            /*维修*/
            PrintText(xPos + 21, yPos + 3, FontSizeIF.TMSRepairOrderFontSize.XXL, true, "维修");

            /*货号、尺码*/
            PrintText(xPos, yPos + 8, FontSizeIF.TMSRepairOrderFontSize.N, false, "货号：" + outFactoryLableBean.getItemCode() + "  尺码：" + outFactoryLableBean.getSizeNo());

            /*供应商*/
            PrintText(xPos, yPos+11, FontSizeIF.TMSRepairOrderFontSize.N, false, "供应商：" + getTextValue(outFactoryLableBean.getSupplierName()));
            /*发货地*/
            PrintText(xPos, yPos+14, FontSizeIF.TMSRepairOrderFontSize.N, false, "发货地：" + getTextValue(outFactoryLableBean.getStoreNameForm()));

            // getTextValue turns null, empty or the literal "null" into a single space, so each
            // caption still prints with a blank value.
            PrintText(xPos, yPos+17, FontSizeIF.TMSRepairOrderFontSize.N, false, "销售日期：" + getTextValue(outFactoryLableBean.getSaleDate()));

            PrintText(xPos, yPos+20, FontSizeIF.TMSRepairOrderFontSize.N, false, "退残日期：" + getTextValue(outFactoryLableBean.getReturnDate()));

            /*问题*/
            if (outFactoryLableBean.getReasonList() != null) {
                for (int i = 0; i < outFactoryLableBean.getReasonList().size(); i++) {
                    OutFactoryLableBean.ReasonListEntity reasonListEntity = outFactoryLableBean.getReasonList().get(i);
                    PrintText(textXPos, yPos+23+i*4, FontSizeIF.TMSRepairOrderFontSize.L, false, reasonListEntity.getQualityReasons());
                 }
            }

            /*回传备注*/
            List<String> strList=null;
            // The remark is wrapped at a width of 40 (about 12 CJK characters per line, see
            // getTextLineFeed). It fills the column 26 units right of the reasons, rows also
            // starting at yPos + 23 and 4 apart.
            if (!isEmpty(outFactoryLableBean.getRemark())) {
                strList = getTextLineFeed(outFactoryLableBean.getRemark(), 40);
                int temp = 0;
                for (String str : strList) {
                    PrintText(textXPos + 26, yPos + 23+temp*4, FontSizeIF.TMSRepairOrderFontSize.L, false, TextUtils.isEmpty(str) ? " " : str);
                    temp++;
                }
            }

            // The bill number row sits at yPos + 31.
            PrintText(textXPos, yPos+31, FontSizeIF.TMSRepairOrderFontSize.L, false, "单号："+outFactoryLableBean.getBillNo());


            /*融和门店地址、门店联系人、门店联系人电话*/
            strList = getTextLineFeed("门店地址：" + getTextValue(outFactoryLableBean.getShopAddress()) + " " + getTextValue(outFactoryLableBean.getShopliasionMan()) + " " + getTextValue(outFactoryLableBean.getShopPhone()), 70);
            int temp = 0;
            // The combined address, contact and phone line is wrapped at width 70 and starts three
            // rows below yPos + 23, at yPos + 35, then yPos + 39, and so on. Empty pieces print as
            // a space.
            for (String str : strList) {
                PrintText(textXPos, yPos+23+(temp+3)*4, FontSizeIF.TMSRepairOrderFontSize.L, false, TextUtils.isEmpty(str) ? " " : str);
                temp++;
            }
            //切纸方式
            SetCutter(1, true);

            result = setPrinterEnd();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * presentPage indexes goodTagBean.getItems(), and that item supplies the size, barcode, prices
     * and storage. There is no try/catch, so an out-of-range page or a null list throws to the
     * caller. Every x is startX (-11) plus xpos, and every y is startY (1) plus ypos.
     */
    protected boolean storageBarcodePrintGood(LocationBean goodTagBean, int presentPage, int totalPage, int imagascreen) {
        LocationBean.ItemsBean itemsBean = goodTagBean.getItems().get(presentPage);
        int ypos = 0;
        int xpos = 12;
        int startX = -11;
        int startY = 1;
        double yPoschange = 6.5;
        double thick = 0.3;
        setPrinterAndDarkStart(60L, 10);
        setDirection(0);
        // The frame is a box 70 wide and 55 tall: top edge at y 1, bottom at y 56, left at x 1 and
        // right at x 71.
        Print_HLine(startX + xpos, startY, 70, thick);
        xpos = 12;
        ypos = 55;
        Print_HLine(startX + xpos, startY + ypos, 70, thick);

        xpos = 12;
        ypos = 0;
        Print_VLine(startX + xpos, startY + ypos, 55, thick);

        xpos = 82;
        Print_VLine(startX + xpos, startY + ypos, 55, thick);

        xpos = 22;
        ypos = 2;
        // The header row at y 3 holds the item code at x 11, the size at x 50 and the colour name
        // at x 60.
        PrintText(startX + xpos, startY + ypos, FontSizeIF.StorageBarcodeFontSize.L, false, goodTagBean.getItemCode());

        xpos = 61;
        ypos = 2;
        PrintText(startX + xpos, startY + ypos, FontSizeIF.StorageBarcodeFontSize.L, false, goodTagBean.getItems().get(presentPage).getSizeNo());

        xpos = 71;
        ypos = 2;
        PrintText(startX + xpos, startY + ypos, FontSizeIF.StorageBarcodeFontSize.L, false, goodTagBean.getColorName());

        // xpos stays 22 from here on, so the barcode, price and storage text all align at x 11
        // (storage at x 6).
        xpos = 22;
        ypos = 6;
        PrintText(startX + xpos, startY + ypos, FontSizeIF.StorageBarcodeFontSize.L, false, goodTagBean.getItemName());

        // The Code128 barcode is drawn only for a non-empty barcode, at x 11, y 13, height 7, with
        // human-readable text.
        if (!TextUtils.isEmpty(goodTagBean.getItems().get(presentPage).getBarcode()))
            PrintCode128(startX + xpos, startY + 12, 7, Code128Type.T1, true, itemsBean.getBarcode());

        /*按价格类型打印吊牌价或销售价*/
        if (goodTagBean.getPriceType() == 0 && !FileUtil.isEmpty(itemsBean.getTagPrice())) {
            printTextByBitmap(startX + xpos, startY + ypos + 17, 20, false, "¥" + itemsBean.getTagPrice());
        } else if (goodTagBean.getPriceType() == 1 && !FileUtil.isEmpty(itemsBean.getSalePrice())) {
            printTextByBitmap(startX + xpos, startY + ypos + 17, 20, false, "¥" + itemsBean.getSalePrice());

        }
        // The storage string is split on commas. Up to five entries print as stored; with more,
        // only the first five are rejoined. For example, "A,B,C,D,E,F" prints as "储位:A,B,C,D,E".
        if (!FileUtil.isEmpty(itemsBean.getStorage())) {
            String[] Storages = itemsBean.getStorage().split(",");
            if(Storages.length<=5) {
                PrintText(startX + xpos - 5, startY + ypos + 21, FontSizeIF.StorageBarcodeFontSize.L, false, "储位:" + itemsBean.getStorage());
            }else {
                PrintText(startX + xpos - 5, startY + ypos + 21, FontSizeIF.StorageBarcodeFontSize.L, false, "储位:" + Storages[0] + ',' + Storages[1] + ',' + Storages[2] + ',' + Storages[3] + ',' + Storages[4]);
            }
        }

        /*尺码表格*/
        int temp = ypos + 27;
        // The size grid starts at y 34 (temp = 33). Four horizontal lines at y 34, 41, 48 and 55,
        // each 65.5 long, and eleven vertical lines from x 3 spaced 6.5 apart make 3 rows of 10
        // cells, each 6.5 by 7.
        for (int i = 0; i < 4; i++) {
            Print_HLine(startX + xpos - 8, startY + temp + i * 7, 65.5, thick);
        }
        for (int i = 0; i < 11; i++) {
            Print_VLine(startX + xpos - 8 + i * yPoschange, startY + temp, 21, thick);
        }

        //每行10个尺码
        int itemLgt = 0;
        // Sizes fill ten per row: index 10 and index 20 each reset the column and move down one
        // row. Indexes from 30 on stay on the third row and keep moving right.
        int lineno = 0;
        for (int i = 0; i < goodTagBean.getSizes().size(); i++) {
            if(i==10||i==20) {
                itemLgt = 0;
                lineno++;
            }
            // Cell text sits at x = 3.5 + column × 6.5 and y = 35.5 + row × 7. For example, index
            // 12 is row 1, column 2, at (16.5, 42.5).
            PrintText(startX + xpos - 7.5 + itemLgt * yPoschange, startY + temp + lineno*7 + 1.5, FontSizeIF.StorageBarcodeFontSize.L, false, goodTagBean.getSizes().get(i));
            itemLgt++;
        }

        SetCutter(1, true);
        return setPrinterEnd();
    }

    /**
     * Prints one page, presentPage (0-based), of a return bill, with nine detail rows per page.
     * Rows presentPage × 9 onward are taken from billDeliveryReturnDtls. The presentBill and
     * totalBill parameters are not used in the layout.
     */
    protected boolean printReturnDetail(BillReturnListBean billReturnListByIdBean, List<BillDeliveryReturnDtl> billDeliveryReturnDtls, int totalPage, int presentPage, int presentBill, int totalBill) {
        double yPoschange = 0.58;
        double thick = 0.3;

        double startX = mX_80;


        /////------print head-----------------
        setPrinterAndDarkStart(330L, 10);
        setDirection(1);
        // The horizontal lines at y 4 through 254 mark the column boundaries along the long side.
        // The column captions at y 14 to 232 fall between them.
        Print_HLine(6.5 + startX, 4, 48.5, thick);
        Print_HLine(6.0 + startX, 38, 48.5, thick);
        Print_HLine(6.0 + startX, 67, 48.5, thick);
        Print_HLine(6.0 + startX, 94, 48.5, thick);
        Print_HLine(6.0 + startX, 108, 48.5, thick);

        Print_HLine(6.0 + startX, 140, 48.5, thick);
        Print_HLine(6.0 + startX, 154, 48.5, thick);
        Print_HLine(6.0 + startX, 172, 48.5, thick);
        Print_HLine(6.0 + startX, 189, 48.5, thick);
        Print_HLine(6.0 + startX, 207, 48.5, thick);
        Print_HLine(6.0 + startX, 226, 48.5, thick);
        Print_HLine(6.0 + startX, 254, 48.5, thick);

        for (int i = 1; i < 12; i++) {
            if (i != 11 && i != 10)
                Print_VLine(startX + ((0.64 + 0.19 * i) - yPoschange) * 25.4, 3.8099999999999996, 250, thick);
            else
                Print_VLine(startX + ((0.64 + 0.19 * i) - yPoschange) * 25.4, 3.8099999999999996, 250, thick + 0.1);
        }

        // (3.23 - 0.58) × 25.4 = 67.31 and (3.04 - 0.58) × 25.4 = 62.484. These are the two header
        // lines, above the caption row. The title, sender, barcode and dates are placed at small
        // offsets from them.
        PrintText(startX + ((3.23 - yPoschange) * 25.4 - 2), 6.0, FontSizeIF.ReturnGoodFontSize.XL, false, "退残单");
        PrintText(startX + ((3.23 - yPoschange) * 25.4), 116.83999999999999, FontSizeIF.ReturnGoodFontSize.L, false, "单号:" + billReturnListByIdBean.getBillNo());
        PrintText(startX + ((3.04 - yPoschange) * 25.4 - 6.0), 5.08, FontSizeIF.ReturnGoodFontSize.N, false, "收货方：" + billReturnListByIdBean.getStoreNo() + " " + billReturnListByIdBean.getStoreName());
        PrintText(startX + ((3.23 - yPoschange) * 25.4 - 6), 5.08, FontSizeIF.ReturnGoodFontSize.N, false, "发货方：" + billReturnListByIdBean.getShopNoFrom() + billReturnListByIdBean.getShopNameFrom());
        PrintCode128(startX + ((3.23 - yPoschange) * 25.4 - 1), 50.8, 6, Code128Type.T1, false, billReturnListByIdBean.getBillNo());
        PrintText(startX + ((3.23 - yPoschange) * 25.4 - 6), 114.3, FontSizeIF.ReturnGoodFontSize.N, false, "发货日期：" + DateUtil.toDatebyDay(billReturnListByIdBean.getSendOutDate()));
        PrintText(startX + ((3.04 - yPoschange) * 25.4 - 6), 114.3, FontSizeIF.ReturnGoodFontSize.N, false, "收货日期：");
        PrintText(startX + ((3.23 - yPoschange) * 25.4 - 6), 157.48, FontSizeIF.ReturnGoodFontSize.N, false, "发方货管单位：" + getNoNullText(billReturnListByIdBean.getOrderUnitNameFrom()));

        PrintText(startX + 51, 14, FontSizeIF.ReturnGoodFontSize.N, false, "商品编码");
        PrintText(startX + 51, 45, FontSizeIF.ReturnGoodFontSize.N, false, "商品名称");
        PrintText(startX + 51, 78, FontSizeIF.ReturnGoodFontSize.N, false, "品牌");
        PrintText(startX + 51, 98, FontSizeIF.ReturnGoodFontSize.N, false, "颜色");
        PrintText(startX + 51, 122, FontSizeIF.ReturnGoodFontSize.N, false, "箱号");
        PrintText(startX + 51, 144, FontSizeIF.ReturnGoodFontSize.N, false, "尺码");
        PrintText(startX + 51, 157, FontSizeIF.ReturnGoodFontSize.N, false, "发出数量");
        PrintText(startX + 51, 174, FontSizeIF.ReturnGoodFontSize.N, false, "实收数量");
        PrintText(startX + 51, 192, FontSizeIF.ReturnGoodFontSize.N, false, "差异数量");
        PrintText(startX + 51, 211, FontSizeIF.ReturnGoodFontSize.N, false, "退货原因");
        PrintText(startX + 51, 232, FontSizeIF.ReturnGoodFontSize.N, false, "销售单号");

        ///////////////-print detail!!!-//////////////////
        int index = 9;
        // On the last page the loop runs from presentPage × 9 to the end of the list; for example,
        // 20 rows over 3 pages print rows 18 and 19. Other pages print exactly nine rows, so the
        // list must hold at least (presentPage + 1) × 9 entries.
        if (totalPage - 1 == presentPage) {//最后一页
            for (int i = presentPage * 9; i < billDeliveryReturnDtls.size(); i++) {
                // The item code on the last page starts at y 6.938, while middle pages use y
                // 11.938.
                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 6.937999999999999, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getItemCode());
                String itemName = billDeliveryReturnDtls.get(i).getItemName();
                // Item names are cut to their first 8 characters to fit the name column.
                if (itemName.length() > 8) {
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 39.672, FontSizeIF.ReturnGoodFontSize.N, false, itemName.substring(0, 8));
                } else {
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 39.672, FontSizeIF.ReturnGoodFontSize.N, false,itemName
                    );
                }
                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 72.19999999999999, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getBrandName());
                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 96.19999999999999, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getColorName());

                // String.valueOf turns a null box number into "null", so this test skips both null
                // and the literal "null", as well as an empty string.
                if (!String.valueOf(billDeliveryReturnDtls.get(i).getBoxNo()).equals("null") && !String.valueOf(billDeliveryReturnDtls.get(i).getBoxNo()).equals(""))
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 111.05999999999999, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getBoxNo());

                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 143.85799999999998, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getSizeNo());
                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 159.606, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getSendOutQty() + "");

                if (i == billDeliveryReturnDtls.size() - 1) {
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 13), 144, FontSizeIF.ReturnGoodFontSize.N, false, "合计");
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 13), 157, FontSizeIF.ReturnGoodFontSize.N, false, billReturnListByIdBean.getSendOutTotalQty() + "");
                }

                index--;
            }

        } else {//中间页
            for (int i = presentPage * 9; i < (presentPage+1) * 9; i++) {

                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 11.937999999999999, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getItemCode());
                String itemName = billDeliveryReturnDtls.get(i).getItemName();
                if (itemName.length() > 8) {
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 39.672, FontSizeIF.ReturnGoodFontSize.N, false, itemName.substring(0, 8));
                } else {
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 39.672, FontSizeIF.ReturnGoodFontSize.N, false,itemName
                    );
                }
                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 72.19999999999999, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getBrandName());
                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 96.19999999999999, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getColorName());

                if (!String.valueOf(billDeliveryReturnDtls.get(i).getBoxNo()).equals("null") && !String.valueOf(billDeliveryReturnDtls.get(i).getBoxNo()).equals(""))
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 111.05999999999999, FontSizeIF.ReturnGoodFontSize.N, false,billDeliveryReturnDtls.get(i).getBoxNo() );

                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 143.85799999999998, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getSizeNo());
                PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 8), 159.606, FontSizeIF.ReturnGoodFontSize.N, false, billDeliveryReturnDtls.get(i).getSendOutQty() + "");

                if (presentPage == totalPage - 1) {
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 13), 144, FontSizeIF.ReturnGoodFontSize.N, false, "合计");
                    PrintText(startX + ((0.4 + 0.19 * index) * 25.4 - 13), 157, FontSizeIF.ReturnGoodFontSize.N, false, billReturnListByIdBean.getSendOutTotalQty() + "");
                }

                index--;
            }

        }
        // The remark prints near the bottom edge at x startX + 1. The page footer shows the total
        // pages and the 1-based current page, for example "共3页  当前第2页".
        PrintText(startX + 1, 5.08, FontSizeIF.ReturnGoodFontSize.N, false, "备注：" + getNoNullText(billReturnListByIdBean.getRemark()));
        PrintText(startX + 1, 228.6, FontSizeIF.ReturnGoodFontSize.N, false, "共" + totalPage + "页" + "  " + "当前第" + (presentPage+1) + "页");

        String sAssistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
        String loginUserName = PreferenceUtils.getPrefString(context, "loginUserName", "");

        // The signature block runs along y 258. Its eleven entries step 5 units at a time in x,
        // from startX + 59 down to startX + 9.
        int tempY = -7;
        if (!FileUtil.isEmpty(billReturnListByIdBean.getCreateUser())) {
            PrintText(startX + 66 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "制单人：" + billReturnListByIdBean.getCreateUser());
        } else {
            PrintText(startX + 66 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "制单人：" );
        }
        PrintText(startX + 61 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "制单时间：" + DateUtil.date(billReturnListByIdBean.getCreateTime()));

        PrintText(startX + 56 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "打印人：" + sAssistantName);

        PrintText(startX + 51 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "打印时间：" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

        if (!TextUtils.isEmpty(loginUserName)) {
            PrintText(startX + 46 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "发货确认人：" + loginUserName );
        } else {
            PrintText(startX + 46 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "发货确认人：");

        }


        // An empty result from the send-out date formatter leaves the confirmation time blank
        // after its caption.
        if (!TextUtils.isEmpty(DateUtil.toDatebyDayMMSS(billReturnListByIdBean.getSendOutDate()))) {
            PrintText(startX + 41 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "发货确认时间：" + DateUtil.toDatebyDayMMSS(billReturnListByIdBean.getSendOutDate()) );
        } else {
            PrintText(startX + 41 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "发货确认时间：");
        }

        PrintText(startX + 36 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "收货确认人：");
        PrintText(startX + 31 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "收货确认时间：");
        //状态
        if (!FileUtil.isEmpty(billReturnListByIdBean.getStatusStr())) {
            PrintText(startX + 26 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "状态：" + billReturnListByIdBean.getStatusStr());
        } else {
            PrintText(startX + 26 +tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "状态：已发未收");
        }

        //退仓类型
        PrintText(startX +21 + tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "退仓类型 ：" + billReturnListByIdBean.getGradeTypeStr());

        PrintText(startX +16+ tempY, 258, FontSizeIF.ReturnGoodFontSize.N, false, "大类合计 ：");

        SetCutter(1, true);
        return setPrinterEnd();
    }
    /**
     * Splits text into lines by estimated printed width. Digits and ASCII letters count 1.75, a
     * space counts 2 and any other character 3.1667. The running sum × 7.87, rounded, is compared
     * with num × 8. For num = 40 (limit 320), 12 CJK characters give 299 and fit, while a 13th
     * gives 324 and starts the next line. Empty text returns an empty list.
     */
    private List<String> getTextLineFeed(String text, int num) {

        List<String> strList = new ArrayList<String>();
        double number = 0, currentLenth;
        int i = 0;
        StringBuffer sb = new StringBuffer();

        while (i < text.length()) {
            //取得当前字符
            char c = text.charAt(i);
            double charLength;
            if (c >= '0' && c <= '9') {
                charLength = 1.75;
            } else if ((c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                charLength = 1.75;
            } else if (c == ' ') {
                charLength = 2;
            } else {
                charLength = 3.1666666666666666667;
            }
            number = number + charLength;

            // When the width overflows before the last character, the built line is emitted and
            // the current character opens the next line with only its own width.
            currentLenth = Math.round(7.87 * number);
            if (currentLenth > num * 8 || i + 1 >= text.length()) {
                // If the overflowing character is also the last one, it is emitted as a line by
                // itself. A last character that still fits is appended and its line emitted.
                // Either way, the loop ends right after.
                if (currentLenth > num * 8 && i + 1 >= text.length()) {
                    strList.add(sb.toString());
                    sb = new StringBuffer();
                    sb.append(c);
                    strList.add(sb.toString());
                    i++;
                } else if (i + 1 >= text.length()) {
                    sb.append(c);
                    strList.add(sb.toString());
                    i++;
                } else {
                    strList.add(sb.toString());
                    sb = new StringBuffer();
                    //新的一行从当前字符的宽度开始计算
                    number = charLength;
                }
            }
            sb.append(c);
            i++;
        }
        return strList;
    }
    /**
     * Uses the same wrapping rules as getTextLineFeed with narrower estimates: 1.3 for digits and
     * letters and 2.6667 for other characters. At num = 40, 15 CJK characters give 315 and fit,
     * while 16 give 336 and wrap.
     */
    private List<String> getTextLineFeedSmall(String text, int num) {

        List<String> strList = new ArrayList<String>();
        double number = 0, currentLenth;
        int i = 0;
        StringBuffer sb = new StringBuffer();

        while (i < text.length()) {
            //取得当前字符
            char c = text.charAt(i);
            double charLength;
            if (c >= '0' && c <= '9') {
                charLength = 1.3;
            } else if ((c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                charLength = 1.3;
            } else if (c == ' ') {
                charLength = 2;
            } else {
                charLength = 2.6666666666666666667;
            }
            number = number + charLength;

            currentLenth = Math.round(7.87 * number);
            if (currentLenth > num * 8 || i + 1 >= text.length()) {
                if (currentLenth > num * 8 && i + 1 >= text.length()) {
                    strList.add(sb.toString());
                    sb = new StringBuffer();
                    sb.append(c);
                    strList.add(sb.toString());
                    i++;
                } else if (i + 1 >= text.length()) {
                    sb.append(c);
                    strList.add(sb.toString());
                    i++;
                } else {
                    strList.add(sb.toString());
                    sb = new StringBuffer();
                    //新的一行从当前字符的宽度开始计算
                    number = charLength;
                }
            }
            sb.append(c);
            i++;
        }
        return strList;
    }

    /**
     * Returns a single space for null, empty or exactly "null" (case-sensitive), so concatenated
     * captions never show "null".
     */
    private String getTextValue(String str) {
        if (!TextUtils.isEmpty(str) && !str.equals("null")) {
            return str;
        } else {
            return " ";
        }
    }
    /**
     * Like getTextValue, but uppercase "NULL" also becomes a space.
     */
    private String getNoNullText(String str){
        if(TextUtils.isEmpty(str)||"null".equals(str)||"NULL".equals(str)){
            return " ";
        }else{
            return str;
        }
    }
    /**
     * Uses the same null, empty, "null" and "NULL" test as getNoNullText, returned as a boolean.
     */
    protected  boolean  isEmpty(String str){
        return TextUtils.isEmpty(str)||"null".equals(str)||"NULL".equals(str);
    }
    /**
     * Treats the string as zero only if it starts with '0'. Without a dot that is enough, so "0"
     * and "05" are zero. With a dot, every byte after the first dot must be '0' (48): "0.00" is
     * zero and "0.50" is not. "10" and negative values like "-0" never count.
     */
    private boolean isZero(String str) {
        boolean iszero = false;
        if (str.startsWith("0")) {
            if (str.contains(".")) {
                String[] split = str.split("\\.");
                if (split[1] != null) {
                    byte[] b1 = split[1].getBytes();
                    for (byte b9 : b1) {
                        System.out.println("b " + b9);
                        if (b9 == 48) {
                            iszero = true;
                        } else {
                            iszero = false;
                            break;
                        }
                    }
                }
            } else {
                iszero = true;
            }
        }
        return iszero;
    }

    /**
     * Formats bigDecimal2 as a percentage of bigDecimal. Equal amounts (difference prints as zero)
     * give "100%", and a first amount below the second gives "0". Otherwise the ratio is taken to
     * 8 decimals HALF_UP and scaled by 100: 150 of 200 gives "75%", 1 of 3 gives 33.333333 and so
     * "33.33%", and 1 of 8 gives "12.5%".
     */
    private String price2discount(BigDecimal bigDecimal, BigDecimal bigDecimal2) {
        String discount = "";

        if (isZero(bigDecimal.subtract(bigDecimal2).toString())) {
            discount = "100%";
        } else {
            if (bigDecimal.compareTo(bigDecimal2) == -1) {
                discount = "0";
            } else {
                //必须指定精度，否则无限小数会抛出 ArithmeticException
                BigDecimal bigDecimal3 = bigDecimal2.divide(bigDecimal, 8, RoundingMode.HALF_UP);
                System.out.println("bd= " + bigDecimal3);
                String strPrice = new BigDecimal(100).multiply(bigDecimal3).doubleValue() + "";
                String[] aa = strPrice.split("\\.");
                // A zero fraction drops the decimals entirely; otherwise the fraction is cut (not
                // rounded) to two digits.
                if (isZero(aa[1])) {
                    discount = aa[0] + "%";
                } else {
                    if (aa[1].length() >= 2) {
                        String price = aa[1].substring(0, 2);
                        discount = aa[0] + "." + price + "%";
                    } else {
                        discount = strPrice + "%";
                    }
                }
            }
        }
        return discount;
    }



    protected enum LineThick {
        S, N, L, XL, XXL
    }



    /**
     * An ImageView holding a BitmapDrawable returns that drawable's own bitmap. Any other view is
     * drawn into a new ARGB_8888 bitmap at its current size, so the view must already be laid out;
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public static Bitmap createBitmapFromView(View view) {
        Bitmap bitmap;
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            }
        }
        view.clearFocus();
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    /**
     * x and y are converted at 8 dots per unit only for a range check of 0 to 32000 dots; for
     * example, x 11 becomes 88. The unconverted values are what go to PrintBitmap. The text is
     * drawn in black with its baseline at fontSize pixels, on a bitmap length × fontSize wide and
     * fontSize + 5 high. For example, "¥199" at 20 gives 80 by 25.
     */
    private boolean printTextByBitmap(double xPos, double yPos, int fontSize, boolean isBoldText, String textMsg) {
        int iXPos, iYPos;
        boolean result = false;
        iXPos = (int) (xPos * 8);
        iYPos = (int) (yPos * 8);

        if ((iXPos < 0) || (iXPos > 32000) || (iYPos < 0) || (iYPos > 32000))
            return result;
        Paint textPaint = new Paint();
        textPaint.setTextSize(fontSize);
        Typeface font = null;
        if (isBoldText) {
            font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        textPaint.setTypeface(font);
        // An empty textMsg would give width 0, which Bitmap.createBitmap rejects. The only caller
        // always prefixes "¥", so the length is at least 1.
        int textWidth = textMsg.length() * fontSize;
        int textHeight = fontSize + 5;
        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canv = new Canvas(bitmap);
        textPaint.setColor(Color.BLACK);
        canv.drawText(textMsg, 0, fontSize, textPaint);
        canv.save();
        canv.restore();
        result = PrintBitmap(xPos, yPos, bitmap);
        return result;
    }


    /**
     * Maps a transfer type code to its display name and returns null for any code not listed, such
     * as 5 or 7. Codes 4 and 6 map to the same name.
     */
    protected String getTransferTypeNameByType(int type) {
        String result=null;
        switch (type) {
            case 0:
                result = "正常调货";
                break;
            case 1:
                result = "过季调货";
                break;
            case 2:
                result = "原残调货";
                break;
            case 3:
                result = "特卖调货";
                break;
            case 4:
                result = "批发调货";
                break;
            case 6:
                result = "批发调货";
                break;
            case 29:
                result = "批发销售(店出)";
                break;
            case 30:
                result = "备货调货";
                break;
            case 31:
                result = "召回调货";
                break;
            case 32:
                result = "借货调货";
                break;
            case 62:
                result = "预售调货";
                break;
            case 63:
                result = "买断退仓调货";
                break;
            case 64:
                result = "内购调货";
                break;
            case 72:
                result = "批发销售(跨区店出)";
                break;
            case 73:
                result = "加盟调货";
                break;
            case 74:
                result = "备件退货调货";
                break;
            case 75:
                result = "采购退货调货";
                break;
            case 76:
                result = "打理电商";
                break;
        }
        return result;
    }



}
