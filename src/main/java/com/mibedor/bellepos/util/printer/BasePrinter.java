/*
 * Gives out a PrinterInter driver for a numeric printer type and keeps a single driver instance.
 * The same instance is reused while the requested type maps to the same class. Asking for a type
 * backed by another class replaces the held driver, so each BasePrinter holds at most one driver.
 */
package com.mibedor.bellepos.util.printer;

import android.content.Context;

import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.util.DasBTPrinterUtil;
import com.mibedor.bellepos.util.PTKBluetoothPrinterUtil;
import com.mibedor.bellepos.util.PTKPrintUtil;
import com.mibedor.bellepos.util.PrintUtil;
import com.mibedor.bellepos.util.ZebraPrintUtil;

public class BasePrinter {

    private Context mContext;
    /**
     * The one cached driver; null until getPrinter is first called with a known type.
     */
    private PrinterInter mPrinter;
    
    public BasePrinter(Context context){
        mContext = context;
    }
    
    public PrinterInter getPrinter(int printType){
        if (printType == 0) {
            // The held driver is reused if it is already of this class; otherwise a new one is
            // built. For example, getPrinter(0) called twice returns the same object, but a
            // getPrinter(1) call in between replaces it.
            if (mPrinter == null || !(mPrinter instanceof PrintUtil)) {
                mPrinter = new PrintUtil(mContext);
            }
        }
        else if(printType == 1){
            if (mPrinter == null || !(mPrinter instanceof PTKPrintUtil)) {
                mPrinter = new PTKPrintUtil(mContext);
            }
        }
        else if(printType == 2){
            if (mPrinter == null || !(mPrinter instanceof ZebraPrintUtil)) {
                mPrinter = new ZebraPrintUtil(mContext);
            }
        }
        else if(printType == 3 || printType == 6){
            // Types 3 and 6 share one driver class, so switching between them keeps the same
            // instance.
            if (mPrinter == null || !(mPrinter instanceof DasBTPrinterUtil)) {
                mPrinter = new DasBTPrinterUtil(mContext);
            }
        }
        else if(printType == 4 || printType == 5){
            // Types 4 and 5 also share one class and one instance.
            if(mPrinter==null || !(mPrinter instanceof PTKBluetoothPrinterUtil)){
                mPrinter = new PTKBluetoothPrinterUtil(mContext);
            }
        }
        else if(printType == 7){
        	if(mPrinter==null || !(mPrinter instanceof TscBTPrint)){
                mPrinter =new TscBTPrint(mContext);
            }
        }
        else if(printType == 8){
        	if(mPrinter==null || !(mPrinter instanceof UrovoBTPrinterUtil)){
                mPrinter =new UrovoBTPrinterUtil(mContext);
            }
        }
        
        else{
            // For an unknown type, a toast is shown and the held driver is returned unchanged.
            // That driver is null if none was built yet, or is the driver for an earlier type, and
            // callers must handle both cases.
            ToastUtil.toasts(mContext.getApplicationContext(), "此打印机未适配!");
            return mPrinter;
        }
        return mPrinter;
    }
    
    
}
