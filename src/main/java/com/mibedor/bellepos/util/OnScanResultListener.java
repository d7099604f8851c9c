/*
 * Callback that receives one scanned code as text.
 */
package com.mibedor.bellepos.util;

public interface OnScanResultListener {
    public void onResult(String code);
}
