/*
 * Wraps two Bluetooth printer SDK objects behind one shared instance: mBluetoothPrinter does the
 * label layout and printing, while mBluetoothPrinterbigmig is only connected, drawn on and
 * disconnected through the BigImage methods. Callers get the instance from getBleAdapter and then
 * connect to a printer address, which first stops discovery and turns the adapter on. They then
 * set the page size, draw lines, boxes, barcodes, QR codes, images and text, and finally call
 * StartPrintln to send the laid-out page. Font sizes 16 to 32 are mapped to SDK size codes 1 to 5,
 * and centred text relies on the estimated pixel width from countTextLength.
 */
package com.mibedor.bellepos.util;

import YHC.zpBluetoothPrinterbigmig;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.concurrent.atomic.AtomicBoolean;

import zpSDK.zpSDK.zpBluetoothPrinter;

public class BleAdapter {

    private zpBluetoothPrinter mBluetoothPrinter;
    private zpBluetoothPrinterbigmig mBluetoothPrinterbigmig;
    private Context mContext;
    private BluetoothAdapter btAdapter;
    /**
     * These flags tell connect and connectBigImage whether to disconnect an earlier link before
     * opening a new one. Each is set only after a successful SDK connect and cleared only inside
     * those methods, not by Close or closeBigImage.
     */
    private AtomicBoolean isConnected;
    private AtomicBoolean isBigImageConnected;

    /**
     * Holds the result of the most recent OpenBle call and is read nowhere else.
     */
    private boolean openState;

    /**
     * Volatile so that the double-checked locking in getBleAdapter publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BleAdapter INSTANCE = null;

    public BleAdapter(Context context) {
        this.mContext = context;
        this.mBluetoothPrinter = new zpBluetoothPrinter(context);
        this.mBluetoothPrinterbigmig = new zpBluetoothPrinterbigmig(context);
        // getDefaultAdapter returns null on a device without Bluetooth, and OpenBle and
        // prepareConnect use btAdapter without a null check, so they need Bluetooth hardware.
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        isConnected = new AtomicBoolean(false);
        isBigImageConnected = new AtomicBoolean(false);
    }

    /**
     * The first caller's context builds the instance and is kept for its whole life; contexts
     * passed on later calls are ignored.
     */
    public static BleAdapter getBleAdapter(Context context) {
        if (INSTANCE == null) {
            synchronized (BleAdapter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BleAdapter(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns true both when the adapter was already on and when enable() has only just been
     * requested. enable() runs asynchronously, so the radio may still be switching on when this
     * returns.
     */
    public boolean OpenBle() {
        openState = false;
        if (btAdapter.isEnabled()) {
            openState = true;
        } else if (!btAdapter.isEnabled()) {
            btAdapter.enable();
            openState = true;
        }
        return openState;
    }


    public BluetoothAdapter getBluetoothAdapter() {

        if (btAdapter == null) {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return btAdapter;
    }

    public String GetAdapter() {
        // Returns null when no adapter exists; otherwise returns the adapter's user-visible name.
        return (btAdapter == null) ? null : btAdapter.getName();
    }

    public boolean Close() {
        // Returns true whatever the SDK disconnect does, and leaves isConnected unchanged.
        mBluetoothPrinter.disconnect();
        return true;
    }


    public boolean closeBigImage() {
        mBluetoothPrinterbigmig.disconnect();
        return true;
    }

    private boolean prepareConnect() {
        // Discovery is cancelled before connecting because an active scan slows down new Bluetooth
        // connections.
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        return OpenBle();
    }

    /**
     * Synchronized on this instance so that two callers cannot interleave the close and reconnect
     * steps. The flag becomes true only when the SDK connect returns true, so a failed attempt
     * leaves it false, even if an earlier link was closed.
     */
    public synchronized boolean connect(String address) {
        boolean connectStatus = false;
        if (isConnected.get()) {
            Close();
            isConnected.set(false);
        }
        boolean isInitBlutooth = prepareConnect();
        if (isInitBlutooth) {
            connectStatus = mBluetoothPrinter.connect(address);
            if (connectStatus) {
                isConnected.set(true);
            }
        }
        return connectStatus;
    }


    /**
     * Follows the same close, prepare and connect sequence as connect, but on the second printer
     * object and its own flag.
     */
    public boolean connectBigImage(String address) {
        boolean bigImageBlueStatus = false;
        if (isBigImageConnected.get()) {
            closeBigImage();
            isBigImageConnected.set(false);
        }
        boolean isInitBlutooth = prepareConnect();
        if (isInitBlutooth) {
            bigImageBlueStatus = mBluetoothPrinterbigmig.connect(address);
            if (bigImageBlueStatus) {
                isBigImageConnected.set(true);
            }
        }
        return bigImageBlueStatus;
    }

    /**
     * 设置打印页（标签）大小，宽度固定为576，速度为5
     *
     * @param length：打印页高度
     */
    public void SetPageLength(int length) {
        // Width is fixed at 576 and speed at 5; length becomes the page height.
        mBluetoothPrinter.pageSetup(576, length, 5);
    }

    /**
     * 设置打印页（标签）大小，宽度固定为576
     *
     * @param height：打印页高度
     * @param length：打印速度
     */
    public void SetPageLength(int height, int length) {
        // The second argument fills the same pageSetup slot that receives speed 5 in the
        // one-argument overload.
        mBluetoothPrinter.pageSetup(576, height, length);
    }

    /**
     * 绘制横线
     *
     * @param command：未使用
     * @param startX：起点X
     * @param startY：起点Y
     * @param length：长度
     * @param thickness：线宽
     */
    public void Print_HLine(int command, int startX, int startY, int length, int thickness) {
        // command is ignored. The line runs from (startX, startY) to (startX + length, startY), so
        // startX 10 with length 100 ends at x 110.
        mBluetoothPrinter.drawLine(thickness, startX, startY, startX + length, startY, false);
    }

    /**
     * 绘制竖线
     *
     * @param startX：起点X
     * @param startY：起点Y
     * @param height：竖线长度
     * @param thickness：线宽
     */
    public void Print_VLine(int startX, int startY, int height, int thickness) {
        // The end point is (startX, startY + height), which gives a vertical line.
        mBluetoothPrinter.drawLine(thickness, startX, startY, startX, startY + height, false);
    }

    /**
     * 打印条形码
     *
     * @param start_x：起点X
     * @param start_y：起点Y
     * @param text：条形码值
     * @param type：条形码类型
     * @param rotate：是否旋转
     * @param linewidth：线宽
     * @param height：条形码高度
     */
    public void PrintCode128(int start_x, int start_y, String text, int type, boolean rotate, int linewidth, int height) {
        mBluetoothPrinter.drawBarCode(start_x, start_y, text, type, rotate, linewidth, height);
    }

    /**
     * 打印QRCode条码
     *
     * @param start_x：起点X
     * @param start_y：起点Y
     * @param text：QRCode值
     */
    public void PrintlnQRcode(int start_x, int start_y, String text, int rotate, int ver, int lel) {
        mBluetoothPrinter.drawQrCode(start_x, start_y, text, rotate, ver, lel);
    }

    /**
     * 打印图片，宽高取图片本身的宽高
     *
     * @param start_x：起点X
     * @param start_y：起点Y
     * @param bmp：要打印的图片
     */
    public void printImage(int start_x, int start_y, Bitmap bmp) {
        // bmp must be non-null, because its own width and height set the drawn size.
        mBluetoothPrinter.drawGraphic(start_x, start_y, bmp.getWidth(), bmp.getHeight(), bmp);
    }

    public void printBigImage(int start_x, int start_y, int width, int height, Bitmap bmp) {
        // Draws only on the second printer object; nothing in this class sends that object to
        // print.
        mBluetoothPrinterbigmig.drawGraphic(start_x, start_y, width, height, bmp);
    }


    /**
     * 打印一个矩形
     *
     * @param top_left_x：左上角x
     * @param top_left_y：左上角y
     * @param bottom_right_x：右下角x
     * @param bottom_right_y：右下角y
     * @param thickness：框的粗细
     */
    public void printRectangle(int top_left_x, int top_left_y, int bottom_right_x, int bottom_right_y, int thickness) {
        // The SDK takes thickness first, so the arguments are reordered here.
        mBluetoothPrinter.drawBox(thickness, top_left_x, top_left_y, bottom_right_x, bottom_right_y);
    }

    public void PrintBelle(int x, int y, String bellestr, Bitmap rawBitmap) {
        // The bitmap is drawn with width and height 0. The text is then placed 17 to the right of
        // and 13 below the image origin, at size 25.
        mBluetoothPrinter.drawGraphic(x, y, 0, 0, rawBitmap);
        mBluetoothPrinter.drawText(x + 17, y + 13, bellestr, 25, 0, 0, false, false);
    }

    public void DSZPLPrintTextLine(int x, int y, Typeface Typoface, boolean Bold, int FontSize, String PrintStr) {
        // Sizes 16, 20, 24, 28 and 32 map to codes 1 to 5. Any other size, for example 18, keeps
        // the default 3, and Typoface is not used.
        int realFontSize = 3;
        switch (FontSize) {
            case 16:
                realFontSize = 1;
                break;
            case 20:
                realFontSize = 2;
                break;
            case 24:
                realFontSize = 3;
                break;
            case 28:
                realFontSize = 4;
                break;
            case 32:
                realFontSize = 5;
                break;
            default:
                break;
        }
        // Passes rotation 0, and maps Bold to 1 or 0.
        mBluetoothPrinter.drawText(x, y, PrintStr, realFontSize, 0, Bold ? 1 : 0, false, false);
    }


    public void DSZPLPrintTextAutoNextLine(int x, int y, Typeface Typoface, boolean Bold, int FontSize, String PrintStr, int width, int height) {
        // Uses the same size mapping as DSZPLPrintTextLine; width and height are forwarded to the
        // drawText overload that accepts them.
        int realFontSize = 3;
        switch (FontSize) {
            case 16:
                realFontSize = 1;
                break;
            case 20:
                realFontSize = 2;
                break;
            case 24:
                realFontSize = 3;
                break;
            case 28:
                realFontSize = 4;
                break;
            case 32:
                realFontSize = 5;
                break;
            default:
                break;
        }
        mBluetoothPrinter.drawText(x, y, width, height, PrintStr, realFontSize, 0, Bold ? 1 : 0, false, false);
    }

    /**
     * 按指定旋转角度显示一串字符
     *
     * @param x
     * @param y
     * @param Typoface
     * @param Bold
     * @param FongSize
     * @param PrintStr
     * @param rotation
     */
    public void DSZPLPrintTextLine(int x, int y, Typeface Typoface, boolean Bold, int FongSize, String PrintStr, int rotation) {
        // Uses the same size mapping; rotation goes unchanged into the slot that the other
        // overloads fill with 0.
        int realFontSize = 3;
        switch (FongSize) {
            case 16:
                realFontSize = 1;
                break;
            case 20:
                realFontSize = 2;
                break;
            case 24:
                realFontSize = 3;
                break;
            case 28:
                realFontSize = 4;
                break;
            case 32:
                realFontSize = 5;
                break;
            default:
                break;
        }
        mBluetoothPrinter.drawText(x, y, PrintStr, realFontSize, rotation, Bold ? 1 : 0, false, false);
    }

    /**
     * 开始打印已排版好的内容
     *
     * @return 始终为true
     */
    public boolean StartPrintln() {
        // The SDK result is not inspected, so the returned true does not report whether printing
        // succeeded.
        mBluetoothPrinter.print(0, 0);
        return true;
    }


    /**
     * 在Cell中水平居中打印文本
     *
     * @param leftLineTwo 原点
     * @param vertical    文本位置
     * @param CellWidth   整个Cell的宽度
     * @param Typoface    文本字体
     * @param Bold        字体是否粗体
     * @param FongSize    字体大小
     * @param PrintStr    要打印的字符串
     * @return 始终为false
     */
    public boolean DSZPLPrintCenterTextInCell(int leftLineTwo, int vertical, int CellWidth, Typeface Typoface, boolean Bold, int FongSize, String PrintStr) {
        // GetPositionSuc is never reassigned, so the caller always receives false.
        boolean GetPositionSuc = false;
        int width = CellWidth;
        int text_width = countTextLength(PrintStr);
        // Centres by half the leftover width, using integer division. With leftLineTwo 0,
        // CellWidth 200 and "AB12" (width 47), x becomes (200 - 47) / 2 = 76.
        int horizontal = leftLineTwo + (width - text_width) / 2;

        DSZPLPrintTextLine(horizontal, vertical, null, Bold, FongSize, PrintStr);
        return GetPositionSuc;
    }

    /**
     * Estimates printed width by counting digits, ASCII letters and all other characters
     * separately, including spaces. Spaces also add an extra 2 units each, and the unit total is
     * scaled by 7.87. Example: "AB12" has 2 letters, giving round(3.0) = 3, and 2 digits, giving
     * 3. That is 6 units, and round(6 * 7.87) = 47. str must be non-null here, because
     * str.length() is read before countSpaceNum checks for null.
     */
    private int countTextLength(String str) {
        int len = 0, szCount = 0, zmCount = 0, otherCount = 0;
        double szLen = 0, zmLen = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c <= 57 && c >= 48) { // 是数字
                szCount++;
            } else if ((c <= 122 && c >= 97) || (c <= 90 && c >= 65)) {// 是字母
                zmCount++;
            } else {
                otherCount++;
            }
        }
        if (szCount > 0) {
            szLen = szCount * 1.25 + (szCount - 1) * 0.5;
            len += Math.round(szLen);
        }
        if (zmCount > 0) {
            zmLen = zmCount * 1.25 + (zmCount - 1) * 0.5;
            len += Math.round(zmLen);
        }
        if (otherCount > 0) {
            // otherCount / 3 is integer division, so the 0.5 bonus grows only per full group of
            // three. One character gives 3 units, and six characters give 18 + 1 = 19.
            double otherLen = otherCount * 3 + (otherCount / 3) * 0.5;
            len += Math.round(otherLen);
        }
        int spaceNum = countSpaceNum(str);
        if (spaceNum > 0) {
            double spaceLen = spaceNum * 2;
            len += Math.round(spaceLen);
        }
        return (int) Math.round(len * 7.87);
    }

    private int countSpaceNum(String str) {
        if (str != null) {
            int j = 0;
            // Because ++i is evaluated before the first test, index 0 is never examined. " a"
            // counts 0 spaces, while "a b" counts 1.
            for (int i = 0, len = str.length(); ++i < len; ) {
                if (str.charAt(i) == ' ') {
                    j++;
                }
            }
            return j;
        } else {
            return 0;
        }
    }

    public zpBluetoothPrinter getmBluetoothPrinter() {
        return mBluetoothPrinter;
    }

    /**
     * Replaces the printer used by every layout method. The second printer object and isConnected
     * are left as they were.
     */
    public void setmBluetoothPrinter(zpBluetoothPrinter mBluetoothPrinter) {
        this.mBluetoothPrinter = mBluetoothPrinter;
    }
}
