/*
 * Holds one RFID search hit: the tag code, its signal strength both as a float and as text, the
 * matched GoodsSku and a barcode. No field is derived from another here.
 */
package com.mibedor.bellepos.bean.rfid;

import com.mibedor.bellepos.bean.BaseBean;
import com.mibedor.bellepos.bean.maindata.GoodsSku;

public class RfidSearchBean extends BaseBean {

    private String epc60;  //rfid码
    /**
     * Starts at -200, so an instance that has not yet received a reading carries a very weak
     * signal value rather than 0.
     */
    private float rssi = -200f; // 信号强度

    private String signal; // 信号强度string

    private GoodsSku sku;

    private String rfid_barcode;



    public String getEpc60() {
        return epc60;
    }

    public void setEpc60(String epc60) {
        this.epc60 = epc60;
    }

    public float getRssi() {
        return rssi;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public GoodsSku getSku() {
        return sku;
    }

    public void setSku(GoodsSku sku) {
        this.sku = sku;
    }

    public String getRfid_barcode() {
        return rfid_barcode;
    }

    public void setRfid_barcode(String rfid_barcode) {
        this.rfid_barcode = rfid_barcode;
    }
}
