package com.mibedor.bellepos.util;

import android.text.TextUtils;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Builds ZPL labels through mSmartPrint. Each label opens with PrintText mode 2 and is closed by
 * PrintText mode 3, so keep that pair around any drawing added.
 */
public class ZebraPrintUtil extends PrinterCode implements PrinterInter {

    private ZebraSmartPrint mSmartPrint = null;
    private HashMap<String, List<String[]>> BoxMap;

    /**
     * persent is the zero-based index of this tag in a batch of nums tags. Only the last one
     * (persent == nums-1) also shuts the Wi-Fi link.
     */
    private boolean printGoodTag2(GoodTagBean goodTagBean,int persent,int nums){
        mSmartPrint.SetPageLength(3.0);
        //清空一个标签操作
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        mSmartPrint.DSSetDirection(0);//标签纵向
        mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(23), mm2inch(1), 0.2, 22, null, true, goodTagBean.getBarcode());

        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(10), 1, 1,
                "商品编码：" + goodTagBean.getItemCode());
        mSmartPrint.PrintText(0, 30, mm2inch(66), mm2inch(10), 1, 1,
                "尺码：" + goodTagBean.getSizeNo());
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(14), 1, 1,
                "商品名称：" + goodTagBean.getItemName());
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(18), 1, 1,
                "牌价：" + goodTagBean.getTagPrice());
        mSmartPrint.PrintText(0, 30, mm2inch(66), mm2inch(18), 1, 1,
                "现价：" + goodTagBean.getSalePrice());
        mSmartPrint.PrintText(0, 30, mm2inch(23), mm2inch(22), 1, 1,
                "营业员：");
        //标签切刀
        mSmartPrint.DSZPLSetCutter(1, true);

        // The caller gets back the result of this closing mode-3 call.
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // Wi-Fi is closed only if it is still on, and only after the last tag is closed, so
        // earlier tags in the batch keep the link.
        if(nums-1 == persent && mSmartPrint.DSWifiState()) { // 最后一张打印完后关闭WIFI
            mSmartPrint.DSCloseWifi();
        }
        return isSuccess;

    }

    /**
     *
     * 外箱条码打印接口
     *
     */
    private boolean barcodeBoxPrint(TransferBean transferBean, int persent, int nums){
        // ZPL text builds up across the calls of one batch and is cleared only here. A batch must
        // start with persent 0 or earlier commands are carried along.
        if(persent == 0){mSmartPrint.zplStr="";}
        // ypos raises the third rule by 1 mm (20.5 to 19.5 mm). xpos moves the right border,
        // weight, date and logo 1 mm left, e.g. 89.6 - 1 = 88.6 mm.
        int ypos = 1;
        int xpos = -1;
        // Prints one label per entry for this bill, so BoxMap must hold a list for the bill number
        // first. msg[0] is the box barcode and msg[1] is shown as the third bracketed field.
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        for (int i = 0; i < BoxMsg.size(); i++) {
            String[] msg = BoxMsg.get(i);
            mSmartPrint.setTagWidth(1000);
            mSmartPrint.SetPageLength(mm2inch(3));
            //清空一个标签操作
            mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
            mSmartPrint.DSSetDirection(0);//标签纵向
            //画框
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(4),mm2inch(73),mm2inch(0.3));//最上面
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(11),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(20.5-ypos),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(28),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(33),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(39),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(52),mm2inch(73),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(16),mm2inch(57),mm2inch(73),mm2inch(0.3));//最下面

            mSmartPrint.Print_VLine(0,mm2inch(16),mm2inch(4),mm2inch(53),mm2inch(0.3));//最左边
            mSmartPrint.Print_VLine(0,mm2inch(89.6+xpos),mm2inch(4),mm2inch(53),mm2inch(0.3));//最右边
            mSmartPrint.Print_VLine(0,mm2inch(26),mm2inch(4),mm2inch(24),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(26),mm2inch(33),mm2inch(6),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(32),mm2inch(52),mm2inch(5),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(40),mm2inch(28),mm2inch(5),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(64),mm2inch(4),mm2inch(7),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(62),mm2inch(28),mm2inch(5),mm2inch(0.3));


            //从最上面开始写
            mSmartPrint.PrintText(0,30,mm2inch(27),mm2inch(6), 1, 1,"单号:"+transferBean.getBillNo());

            // Reads like "[2]/[5]/[x]": box number, box count, then msg[1].
            mSmartPrint.PrintText(0,30,mm2inch(65),mm2inch(6), 1, 1,
                    "["+(i+1)+"]"+"/["+BoxMsg.size()+"]"+"/["+msg[1]+"]");


            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(14),mm2inch(10), 1, 1,"发方");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(14),null,false,21,transferBean.getShopNoFrom()+" "+transferBean.getShopNameFrom());
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(22),mm2inch(10), 1, 1,"收方");
            // The receiver name and address come from the shop for type 1317 and from the store
            // for 1319. Any other type leaves both blank.
            if(transferBean.getBillType() == 1317){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(22),null,false,21,transferBean.getShopNo()+" "+transferBean.getShopName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(27),mm2inch(35),null,false,20,DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            }else if(transferBean.getBillType() == 1319){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(22),null,false,21,transferBean.getStoreNo()+" "+transferBean.getStoreName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(27),mm2inch(35),null,false,20,DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(30),mm2inch(24), 1, 1,"");
            mSmartPrint.PrintText(0,30,mm2inch(17),mm2inch(29), 1, 1,"整单数量:"+transferBean.getSendOutQtys());
            mSmartPrint.PrintText(0,30,mm2inch(42.5+xpos),mm2inch(29), 1, 1,"重量:");
            // The send-out date is formatted in the device's default time zone.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(calendar.getTime());
            mSmartPrint.PrintText(0,30,mm2inch(63.5+xpos),mm2inch(29),1, 1,"日期:"+time);
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(36),mm2inch(73), 1, 1,"");
            //打印条形码
            if(transferBean.getBillNo().length()>18)
                mSmartPrint.DSSetBarcodeDefaults(1,3);

            // Entries can hold the literal text "null" as well as an empty value, and either one
            // skips the barcode.
            if (!TextUtils.isEmpty(msg[0]) && !msg[0].equals("null")) {
                mSmartPrint.DSPrintCode128Dispersion(0,30,mm2inch(21),mm2inch(40),0.2,22,null,true,msg[0]);
            }

            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(35),mm2inch(10), 1, 1,"地址");
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(16),mm2inch(53),mm2inch(16), 1, 1,"备注");
            //配送备注
            if(transferBean.getSendOutRemark()!=null && !String.valueOf(transferBean.getSendOutRemark()).equals("null"))
                mSmartPrint.PrintText(0,30,mm2inch(34),mm2inch(53), 1, 1,
                        transferBean.getSendOutRemark() + " ");

            mSmartPrint.PrintBelle(mm2inch(19.5+xpos),mm2inch(5),"转");
            //标签切刀
            mSmartPrint.DSZPLSetCutter(1, true);//每次打印之后切纸
            // The last box is closed by the call after the loop, so every box gets exactly one
            // mode-3 call. An empty list still issues that one call.
            if(i<BoxMsg.size()-1)
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // On the last call of the batch, the return value becomes the Wi-Fi close result instead
        // of the print result.
        if(nums-1 == persent)
            isSuccess = mSmartPrint.DSCloseWifi();
        return isSuccess;
    }


    /**
     *
     * 标签样张打印接口
     *
     */
    private boolean printBoxSample(TransferBean transferBean, int persent, int nums){
        // Same batching rule as barcodeBoxPrint: ZPL is reset only when persent is 0.
        if(persent == 0){mSmartPrint.zplStr="";}
        // offsets moves several rows up 2 mm, e.g. bill number 6.5 to 4.5 mm and remark 42.5 to
        // 40.5 mm.
        int offsets = 2;
        List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
        for (int i = 0; i < BoxMsg.size(); i++) {
            String[] msg = BoxMsg.get(i);
            mSmartPrint.setTagWidth(1000);
            mSmartPrint.SetPageLength(mm2inch(3));
            //清空一个标签操作
            mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
            mSmartPrint.DSSetDirection(0);//标签纵向
            //画框

            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(3),mm2inch(66),mm2inch(0.3));//最上面
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(10),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(15),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(20),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(25),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(30),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(39),mm2inch(66),mm2inch(0.3));
            mSmartPrint.Print_HLine(0,mm2inch(20),mm2inch(44),mm2inch(66),mm2inch(0.3));//最下面

            // The frame spans 20 to 86 mm across (20 + 66), matching the right border, and 3 to 44
            // mm down (3 + 41).
            mSmartPrint.Print_VLine(0,mm2inch(20),mm2inch(3),mm2inch(41),mm2inch(0.3));//最左边
            mSmartPrint.Print_VLine(0,mm2inch(86),mm2inch(3),mm2inch(41),mm2inch(0.3));//最右边

            mSmartPrint.Print_VLine(0,mm2inch(27),mm2inch(3),mm2inch(17),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(27),mm2inch(25),mm2inch(5),mm2inch(0.3));

            mSmartPrint.Print_VLine(0,mm2inch(27),mm2inch(40),mm2inch(4),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(41),mm2inch(20),mm2inch(5),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(68),mm2inch(3),mm2inch(7),mm2inch(0.3));
            mSmartPrint.Print_VLine(0,mm2inch(61),mm2inch(20),mm2inch(5),mm2inch(0.3));


            //从最上面开始写
            mSmartPrint.PrintText(0,30,mm2inch(28),mm2inch(6.5-offsets), 1, 1,"单号:"+transferBean.getBillNo());
            // Same box counter as the shipping label, but drawn as a size-22 text line.
            mSmartPrint.DSZPLPrintTextLine(mm2inch(69),mm2inch(5),null,false,22,"["+(i+1)+"]"+"/["+BoxMsg.size()+"]"+"/["+msg[1]+"]");


            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(11),mm2inch(7), 1, 1,"发方");
            mSmartPrint.DSZPLPrintTextLine(mm2inch(29),mm2inch(11),null,false,18,transferBean.getShopNoFrom()+" "+transferBean.getShopNameFrom());
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(18.5-offsets),mm2inch(7), 1, 1,"收方");
            if(transferBean.getBillType() == 1317){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29),mm2inch(18.5-offsets),null,false,18,transferBean.getShopNo()+" "+transferBean.getShopName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(28.5-offsets),null,false,18,DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
            }else if(transferBean.getBillType() == 1319){
                mSmartPrint.DSZPLPrintTextLine(mm2inch(29),mm2inch(18.5-offsets),null,false,18,transferBean.getStoreNo()+" "+transferBean.getStoreName());
                mSmartPrint.DSZPLPrintTextLine(mm2inch(28),mm2inch(28.5-offsets),null,false,18,DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
            }
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(27),mm2inch(24), 1, 1,"");

            mSmartPrint.DSZPLPrintTextLine(mm2inch(21),mm2inch(21),null,false,22,"整单数量:"+transferBean.getSendOutQtys());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(42),mm2inch(21),null,false,22,"重量:");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(transferBean.getSendOutDate());
            String time = formatter.format(calendar.getTime());
            mSmartPrint.DSZPLPrintTextLine(mm2inch(62),mm2inch(21),null,false,22,"日期:"+time);
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(36),mm2inch(73), 1, 1,"");
            //打印条形码

            if(transferBean.getBillNo().length()>18)
                mSmartPrint.DSSetBarcodeDefaults(1,3);

            if (!TextUtils.isEmpty(msg[0]) && !msg[0].equals("null")) {
                // The barcode height argument is 15 here, against 22 in barcodeBoxPrint. It starts
                // at 30.5 mm, inside the row between the 30 and 39 mm rules.
                mSmartPrint.DSPrintCode128Dispersion(0,30,mm2inch(25),mm2inch(32.5-offsets),0.2,15,null,true,msg[0]);
            }

            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(26),mm2inch(7), 1, 1,"地址");
            mSmartPrint.PrintCenterTextInCell(0,30,mm2inch(20),mm2inch(42.5-offsets),mm2inch(7), 1, 1,"备注");
            //配送备注
            if(transferBean.getSendOutRemark()!=null && !String.valueOf(transferBean.getSendOutRemark()).equals("null"))
                mSmartPrint.PrintText(0,30,mm2inch(28),mm2inch(42.5-offsets), 1, 1,
                        transferBean.getSendOutRemark() + " ");

            mSmartPrint.PrintBelle(mm2inch(21),mm2inch(4),"转");
            //标签切刀
            mSmartPrint.DSZPLSetCutter(1, true);//每次打印之后切纸
            // Same pairing as barcodeBoxPrint: the last box is closed after the loop.
            if(i<BoxMsg.size()-1)
                mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        }
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // On the last call, the Wi-Fi close result replaces the print result.
        if(nums-1 == persent)
            isSuccess = mSmartPrint.DSCloseWifi();
        return isSuccess;
    }



}
