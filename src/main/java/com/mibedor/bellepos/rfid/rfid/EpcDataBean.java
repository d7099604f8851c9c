/*
 * Holds one tag read for the nearby-tag search callback: the EPC string, its signal strength as
 * text, and the reader's read count for that tag.
 */
package com.mibedor.bellepos.rfid.rfid;

import com.mibedor.bellepos.bean.BaseBean;

public class EpcDataBean extends BaseBean {
    String EPC;
    String RSSI;
    long Count;

    public String getEPC() {
        return EPC;
    }

    public void setEPC(String EPC) {
        this.EPC = EPC;
    }

    public String getRSSI() {
        return RSSI;
    }

    public void setRSSI(String RSSI) {
        this.RSSI = RSSI;
    }

    public long getCount() {
        return Count;
    }

    public void setCount(long count) {
        Count = count;
    }
}
