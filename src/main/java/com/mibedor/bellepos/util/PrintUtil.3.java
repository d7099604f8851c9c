package com.mibedor.bellepos.util;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fendario.print.SmartPrint;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.util.printer.PrinterCode;
import com.mibedor.bellepos.util.printer.PrinterInter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Prints transfer bill labels and barcodes over a Wi-Fi printer connection.
 */
public class PrintUtil extends PrinterCode implements PrinterInter {

    // fields
    private SmartPrint mSmartPrint = null;
    private List<TransferBean> myList;
    private boolean isStamp = true;
    private StringBuilder stringBuilder;
    private TransferBean transferBean;
    private int stampPosition;
    private String post = "9100";
    private boolean isPrinting = false;
    private boolean isNotifyPrint = false;

    private void showStampDialog(final String ip) {
        // With isNotifyPrint set, no confirmation dialog is shown and the Wi-Fi link is opened at
        // once. It still refuses while another print is running.
        if (isNotifyPrint) {
            isStamp = true;
            if (isPrinting) {
                ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
                return;
            }
            if (mSmartPrint == null) {
                mSmartPrint = new SmartPrint((Activity) context, handler, 2);
            }
            // The printer address is the ip joined with the port held in post, as ip:9100.
            mSmartPrint.DSLinkWifi(ip + ":" + post);
            mSmartPrint.DSSetWifiConnectTimeout(5000);
            return;
        }
        stringBuilder = new StringBuilder();
        // The bill list is built only for the batch modes. Every other mode leaves the builder
        // empty and shows a single bill number from transferBean, which must then be set.
        if (stampPosition == 1 || stampPosition == 3 || stampPosition == 9 || stampPosition == 100001) {
            for (int i = 0; i < myList.size(); i++) {
                stringBuilder.append((i + 1) + "、" + myList.get(i).getBillNo() + "\r\n");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        if (stampPosition == 0) {
            //打印标签
            builder.setMessage("是否进行单据" + transferBean.getBillNo() + "的标签打印，打印前请确认打印机使用的是标签纸");
        } else if (stampPosition == 1 || stampPosition == 100001) {
            //批量条码打印
            builder.setMessage("是否进行批量打印条码：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是标签纸");
        } else if (stampPosition == 2) {
            //竖打小票
            builder.setMessage("是否进行单据" + transferBean.getBillNo() + "的竖排详细打印，打印前请确认打印机使用的是连续纸");
        } else if (stampPosition == 3) {
            //批量竖排打印
            builder.setMessage("是否进行批量竖排打印单据：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是连续纸");
        } else if (stampPosition == 8) {
            //横排打印
            builder.setMessage("是否进行单据" + transferBean.getBillNo() + "的横排详细打印，打印前请确认打印机使用的是连续纸");
        } else if (stampPosition == 9) {
            //批量横排打印
            builder.setMessage("是否进行批量横排打印单据：\r\n" + stringBuilder.toString() + "打印前请确认打印机使用的是连续纸");
        } else if (stampPosition == 10) {
            //打印测试
            builder.setMessage("是否进行单据打印测试？");
        } else if (stampPosition == 11) {
            //标签打印
            builder.setMessage("是否进行标签打印测试？");
        } else {
            // 测试打印
            builder.setMessage("是否打印");
        }
        // The dialog cannot be dismissed without a button, so one of the two handlers always runs
        // and resets the builder and isStamp.
        builder.setCancelable(false);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        stringBuilder.setLength(0);
                        isStamp = true;
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        stringBuilder.setLength(0);
                        isStamp = true;
                        //判断是否正在打印
                        if (isPrinting) {
                            // isPrinting is checked again at click time because a print may have
                            // started while the dialog was open.
                            ToastUtil.toasts(context, context.getString(R.string.PrintTaskSub));
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        } else {
                            if (mSmartPrint == null) {
                                mSmartPrint = new SmartPrint((Activity) context, handler, 2);
                            }
                            mSmartPrint.DSLinkWifi(ip + ":" + post);
                            mSmartPrint.DSSetWifiConnectTimeout(5000);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }
                });
        builder.show();
    }

    /**
     * 25.4 mm make one inch, so 20 mm gives about 0.787. Every layout position below is written in
     * millimetres and converted here.
     */
    double mm2inch(double dbMM) {
        return dbMM / 25.4;
    }

    private boolean printSample(TransferBean transferBean, int persent, int nums) {
        // The page length differs from barcodePrint's 3, whose layout reaches 54 mm against 40 mm
        // here.
        mSmartPrint.SetPageLength(2.3);
        // xpos shifts the left frame edge and the text columns together by 1 mm.
        int xpos = 1;
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向(0为正向)
        mSmartPrint.DSSetDirection(0);
        //画线
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(1), mm2inch(66), mm2inch(0.3));   //线1
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(7), mm2inch(66), mm2inch(0.3));   //线2
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(16), mm2inch(66), mm2inch(0.3));   //线3
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(25), mm2inch(66), mm2inch(0.3));   //线4
        mSmartPrint.Print_HLine(0, mm2inch(20 + xpos), mm2inch(40), mm2inch(66), mm2inch(0.3));   //线5
        mSmartPrint.Print_VLine(0, mm2inch(20 + xpos), mm2inch(1), mm2inch(39), mm2inch(0.3));  //线6
        mSmartPrint.Print_VLine(0, mm2inch(85.5 + xpos), mm2inch(1), mm2inch(39), mm2inch(0.3));  //线7
        mSmartPrint.Print_VLine(0, mm2inch(38 + xpos), mm2inch(7), mm2inch(18), mm2inch(0.3));  //线8
        //第一行
        mSmartPrint.DSZPLPrintTextLine(mm2inch(29), mm2inch(3), null, false, 22, "第_ _箱 , 共_ _箱 , 本 箱 数 量_ _, 总 数__");
        //发货方位置
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(20 + xpos), mm2inch(10), mm2inch(18), null, false, 20, "发货方");
        // Sender names of 14 or more characters are split over two lines at character 14. The same
        // check keeps substring(14) in range.
        if (transferBean.getShopNameFrom().length() >= 14) {
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(38 + xpos), mm2inch(8), mm2inch(48), null, false, 20, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom().substring(0, 14));
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(38 - xpos), mm2inch(12), mm2inch(48), null, false, 20, transferBean.getShopNameFrom().substring(14) + " ");
        } else {
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(38 + xpos), mm2inch(10), mm2inch(48), null, false, 20, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        }
        //收货方位置
        mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(20 + xpos), mm2inch(19), mm2inch(18), null, true, 24, "收货方");
        // Bill types other than 1317 and 1319 print no receiver name beside the label.
        if (transferBean.getBillType() == 1317) {//配送单
            // Receiver names split at 11 characters instead, since this text is printed at size 24
            // against 20 for the sender.
            if (transferBean.getShopName().length() >= 11) {
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(35 + xpos), mm2inch(17), mm2inch(48), null, true, 24, transferBean.getShopNo() + " " + transferBean.getShopName().substring(0, 11));
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(35 + xpos), mm2inch(21), mm2inch(48), null, true, 24, transferBean.getShopName().substring(11));
            } else {
                mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(35 + xpos), mm2inch(18.5), mm2inch(48), null, true, 24, transferBean.getShopNo() + " " + transferBean.getShopName());
            }
        } else if (transferBean.getBillType() == 1319) {//退仓单
            mSmartPrint.DSZPLPrintCenterTextInCell(0, mm2inch(35 + xpos), mm2inch(17), mm2inch(48), null, true, 24, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        //条形码
        if (transferBean.getBillNo().length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }
        mSmartPrint.DSPrintCode128Dispersion(0, 30, mm2inch(21.5 + xpos), mm2inch(28), 0.3, 25, null, true, transferBean.getBillNo());

        //贝尔战队位置
        mSmartPrint.PrintBelle(mm2inch(22 + xpos), mm2inch(2), "转");
        //打印切纸
        mSmartPrint.DSZPLSetCutter(1, true);
        // The result of this final call is the method's success flag.
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // persent is the zero-based index of this copy and nums the total count, so the Wi-Fi link
        // is closed only after the last copy. With nums 3 it closes when persent is 2, and earlier
        // copies leave the connection open for the next one.
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

    private boolean barcodePrint(TransferBean transferBean, int persent, int nums) {
        mSmartPrint.SetPageLength(3);
        // In this layout xpos moves only the right border and the weight and date text. The other
        // columns use fixed positions.
        int xpos = 1;
        mSmartPrint.PrintText(2, 30, 0, 0, 1, 1, "");
        //设置打印方向(0为正向)
        mSmartPrint.DSSetDirection(0);
        //画线
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(1), mm2inch(73), mm2inch(0.3));   //线1
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(11), mm2inch(73), mm2inch(0.3));   //线2
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(21.5 - 4), mm2inch(73), mm2inch(0.3));   //线3
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(26), mm2inch(73), mm2inch(0.3));   //线4
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(31), mm2inch(73), mm2inch(0.3));   //线5
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(36), mm2inch(73), mm2inch(0.3));   //线6
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(49), mm2inch(73), mm2inch(0.3));   //线7
        mSmartPrint.Print_HLine(0, mm2inch(18), mm2inch(54), mm2inch(73), mm2inch(0.3));   //线8
        mSmartPrint.Print_VLine(0, mm2inch(18), mm2inch(1), mm2inch(53), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(89.6 + xpos), mm2inch(1), mm2inch(53), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(34), mm2inch(11), mm2inch(15), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(34), mm2inch(49), mm2inch(5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(42), mm2inch(26), mm2inch(5), mm2inch(0.3));
        mSmartPrint.Print_VLine(0, mm2inch(66), mm2inch(26), mm2inch(5), mm2inch(0.3));
        //箱子信息
        mSmartPrint.PrintText(0, 30, mm2inch(27), mm2inch(5), 1, 1, "第__箱  共__箱  本箱数量__ 总数__");
        //发货方位置
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(13), mm2inch(16), 1, 1, "发货方");
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(34), mm2inch(13), mm2inch(56), 1, 1, transferBean.getShopNoFrom() + " " + transferBean.getShopNameFrom());
        //收货方位置
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(21), mm2inch(16), 1, 1, "收货方");
        if (transferBean.getBillType() == 1317) {//配送单
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(34), mm2inch(21), mm2inch(56), 1, 1, transferBean.getShopNo() + " " + transferBean.getShopName());
        } else if (transferBean.getBillType() == 1319) {//退仓单
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(34), mm2inch(21), mm2inch(56), 1, 1, transferBean.getStoreNo() + " " + transferBean.getStoreName());
        }
        //重量、日期
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(27), mm2inch(24), 1, 1, "");
        mSmartPrint.PrintText(0, 30, mm2inch(42.5 + xpos), mm2inch(27), 1, 1, "重量:");
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.getInstance uses the device's default time zone, so the printed day for
        // getSendOutDate depends on it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((transferBean.getSendOutDate()));
        String time = formatter.format(calendar.getTime());
        mSmartPrint.PrintText(0, 30, mm2inch(65.5 + xpos), mm2inch(27), 1, 1, "日期:" + time);
        //条形码
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(36), mm2inch(73), 1, 1, "");
        if (transferBean.getBillNo().length() > 18) {
            mSmartPrint.DSSetBarcodeDefaults(1, 3);
        }
        mSmartPrint.PrintCode128(0, 30, mm2inch(18 + 5), mm2inch(36 + 1), 0.26, 30, 30, true, false, transferBean.getBillNo());
        //备注信息
        mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(18), mm2inch(50), mm2inch(16), 1, 1, "备注");
        // String.valueOf turns a null remark into the text "null", so a missing remark prints
        // nothing. A remark whose text is exactly "null" is skipped as well.
        if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
            mSmartPrint.PrintCenterTextInCell(0, 30, mm2inch(34), mm2inch(50), mm2inch(56), 1, 1, transferBean.getSendOutRemark() + "");
        }
        //贝尔战队位置
        mSmartPrint.PrintBelle(mm2inch(18 + 2), mm2inch(3 + 1), "转");
        //打印切纸
        mSmartPrint.DSZPLSetCutter(1, true);
        Boolean isSuccess = mSmartPrint.PrintText(3, 30, 0, 0, 1, 1, "");
        // Same rule as in printSample: the link closes only when persent equals nums - 1, after
        // the last copy.
        if (nums - 1 == persent) {
            if (mSmartPrint.DSWifiState()) {
                mSmartPrint.DSCloseWifi();
            }
        }
        return isSuccess;
    }

}
