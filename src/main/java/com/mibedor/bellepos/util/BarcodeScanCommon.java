/*
 * Picks one scanner back end from the device model string in Build.MODEL and forwards lifecycle
 * and feedback calls to it. initModel builds exactly one back end. PDT-900 gets BarcodeScanPDT900;
 * the i6200 models and any unlisted model get BarcodeScanUtil. A listed group of models gets the
 * broadcast receiver BarcodeScanCRUISE, and "SHT" or "PDA" gets BarcodeScanSHT. Two flags record
 * the utility and broadcast cases. Every forwarding method walks the same if-chain, so each call
 * reaches the object built for this model. The caller constructs this object, then calls onResume
 * and onPause in pairs, then onDestroy.
 */
package com.mibedor.bellepos.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class BarcodeScanCommon {

    //广播扫描
    public static final String PDA_20191028_CW_C70 = "C70";//C70
    public static final String PDA_20191028_CW_C66 = "C66";//C66
    public static final String PDA_20191028_iDATA_9695 = "9695-BL";//iData 9695
    private static final String PDA_20191028_UBX_i6200T = "i6200T";//UBX i6200T
    private static final String PDA_20200116_RFID_P90 = "P90";
    public static final String PDA_20200331_HYC_DJ_AUTOID9 = "AUTOID9N";//红英锤AUTOID9
    /**
     * Read once when the class loads. Some constants below are matched case-sensitively with
     * equals and others with equalsIgnoreCase.
     */
    private static final String MODEL = Build.MODEL;
    private static final String CRUISE = "CRUISE";
    private static final String CRUISE1 = "CRUISE1";
    private static final String COMMOM = "common";
    private static final String i6200S = "i6200S";
    private static final String PDT900 = "PDT-900";
    private static final String PDT90P = "PDT-90P";
    private static final String SHT = "SHT";

    private Context context;
    private OnScanResultListener resultListener;

    private boolean autoNotification=true;//是否自动播放声音和震动，默认开启
    /**
     * True only for models served by the broadcast receiver. The forwarding methods test this flag
     * instead of matching the model list again.
     */
    private boolean mIsUserScanBroadcast=false;
    /**
     * True for the i6200 models and for any model not matched elsewhere; both use BarcodeScanUtil.
     */
    private boolean mIsUrovoUseSdk=false;

    private BarcodeScanUtil barcodeScanUtil;
    private BarcodeScanCRUISE barcodeScanCRUISE;
    private BarcodeScanPDT900 barcodeScanPDT900;
    private BarcodeScanSHT barcodeScanSHT;
    public BarcodeScanCommon(Context context, boolean autoNotification, OnScanResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        this.autoNotification=autoNotification;
        // initModel runs after the fields above are set, because each back end is built from
        // context, autoNotification and resultListener.
        initModel();
        Log.e("BarcodeScanCommon", "MODEL=" + MODEL);
    }

    private void initModel() {
        if (MODEL.equals(PDT900)) {
            barcodeScanPDT900 = new BarcodeScanPDT900(context, autoNotification, resultListener);
        } else if (
                MODEL.equals(i6200S)||
                        MODEL.equalsIgnoreCase(PDA_20191028_UBX_i6200T)) {
            // Reached when MODEL is exactly i6200S, or i6200T in any letter case.
            mIsUrovoUseSdk=true;
            barcodeScanUtil = new BarcodeScanUtil(context, autoNotification, resultListener);
        } else if (MODEL.equals(CRUISE)||
                MODEL.equals(PDT90P)||
                MODEL.equals(CRUISE1)||
                MODEL.equals(PDA_20200331_HYC_DJ_AUTOID9)||
                MODEL.equalsIgnoreCase(PDA_20191028_CW_C70)||//C70
                MODEL.equalsIgnoreCase(PDA_20191028_CW_C66)||//C66
                MODEL.equalsIgnoreCase(PDA_20191028_iDATA_9695)||//iData 9695-BL
                MODEL.equalsIgnoreCase(PDA_20200116_RFID_P90)
        ) {
            mIsUserScanBroadcast=true;
            // The P90 model uses its own broadcast action and extra key. For example, MODEL "p90"
            // also lands here because the comparison ignores case.
            if (MODEL.equalsIgnoreCase(PDA_20200116_RFID_P90)){
                barcodeScanCRUISE=new BarcodeScanCRUISE(context, "com.scanner.broadcast", "data", autoNotification, resultListener);
            }else {
                barcodeScanCRUISE=new BarcodeScanCRUISE(context,autoNotification, resultListener);
            }
        }
        else if (MODEL.equals(SHT)||
            MODEL.equals("PDA")) {
            // A model reported as exactly "PDA" is handled the same way as SHT.
            barcodeScanSHT = new BarcodeScanSHT(context, autoNotification, resultListener);
        }
        else {
            // Fallback: any model not listed above, such as an unknown handset, uses
            // BarcodeScanUtil and sets the utility flag.
            mIsUrovoUseSdk=true;
            barcodeScanUtil = new BarcodeScanUtil(context, autoNotification, resultListener);
        }

    }

    public void onResume() {
        // The branches follow the same order as initModel, so the flag or model test selects the
        // one back end that was built.
        if (MODEL.equals(PDT900) && barcodeScanPDT900 != null) {
            barcodeScanPDT900.onResume();
        } else if (mIsUrovoUseSdk && barcodeScanUtil != null) {
            barcodeScanUtil.onResume();
        } else if (mIsUserScanBroadcast) {
            barcodeScanCRUISE.onResume();
        } else if (MODEL.equals(SHT)||
                MODEL.equals("PDA")) {
            barcodeScanSHT.onResume();
        }
        else {
            if (barcodeScanUtil != null) {
                barcodeScanUtil.onResume();
            }
        }
    }

    public void onPause() {
        if (MODEL.equals(PDT900) && barcodeScanPDT900 != null) {
            barcodeScanPDT900.onPause();
        } else if (mIsUrovoUseSdk && barcodeScanUtil != null) {
            barcodeScanUtil.onPause();
        } else if (mIsUserScanBroadcast) {
            barcodeScanCRUISE.onPause();
        }else if (MODEL.equals(SHT)||
                MODEL.equals("PDA")) {
            barcodeScanSHT.onPause();
        }
        else {
            if (barcodeScanUtil != null) {
                barcodeScanUtil.onPause();
            }
        }
    }

    /**
     * Call this last; the back ends release their sound pool and listener resources here.
     */
    public void onDestroy() {
        if (MODEL.equals(PDT900) && barcodeScanPDT900 != null) {
            barcodeScanPDT900.onDestroy();
        } else if (mIsUrovoUseSdk && barcodeScanUtil != null) {
            barcodeScanUtil.onDestroy();
        } else if (mIsUserScanBroadcast) {
            barcodeScanCRUISE.onDestroy();
        }else if (MODEL.equals(SHT)||
                MODEL.equals("PDA")) {
            barcodeScanSHT.onDestroy();
        }
        else {
            if (barcodeScanUtil != null) {
                barcodeScanUtil.onDestroy();
            }
        }
    }

    /**
     * Plays the back end's scan clip with vibration whenever called, whatever autoNotification is
     * set to. notificationAlarm and notificationRem below do the same with the other two clips.
     */
    public void notification() {
        if (MODEL.equals(PDT900) && barcodeScanPDT900 != null) {
            barcodeScanPDT900.notification();
        } else if (mIsUrovoUseSdk && barcodeScanUtil != null) {
            barcodeScanUtil.notification();
        } else if (mIsUserScanBroadcast) {
            barcodeScanCRUISE.notification();
        }else if (MODEL.equals(SHT)||
                MODEL.equals("PDA")) {
            barcodeScanSHT.notification();
        }
        else {
            if (barcodeScanUtil != null) {
                barcodeScanUtil.notification();
            }
        }
    }
    public void notificationAlarm() {
        if (MODEL.equals(PDT900) && barcodeScanPDT900 != null) {
            barcodeScanPDT900.notificationAlarm();
        } else if (mIsUrovoUseSdk && barcodeScanUtil != null) {
            barcodeScanUtil.notificationAlarm();
        } else if (mIsUserScanBroadcast) {
            barcodeScanCRUISE.notificationAlarm();
        }else if (MODEL.equals(SHT)||
                MODEL.equals("PDA")) {
            barcodeScanSHT.notificationAlarm();
        }
        else {
            if (barcodeScanUtil != null) {
                barcodeScanUtil.notificationAlarm();
            }
        }
    }
    public void notificationRem() {
        if (MODEL.equals(PDT900) && barcodeScanPDT900 != null) {
            barcodeScanPDT900.notificationRem();
        } else if (mIsUrovoUseSdk && barcodeScanUtil != null) {
            barcodeScanUtil.notificationRem();
        } else if (mIsUserScanBroadcast) {
            barcodeScanCRUISE.notificationRem();
        }else if (MODEL.equals(SHT)||
                MODEL.equals("PDA")) {
            barcodeScanSHT.notificationRem();
        }
        else {
            if (barcodeScanUtil != null) {
                barcodeScanUtil.notificationRem();
            }
        }
    }
}
