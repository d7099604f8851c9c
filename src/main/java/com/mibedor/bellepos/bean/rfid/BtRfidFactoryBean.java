/*
 * Plain holder for one RFID factory record with nine String properties. Each has a direct setter
 * and getter with no validation, trimming or defaulting, so unset fields stay null.
 */
package com.mibedor.bellepos.bean.rfid;

import com.mibedor.bellepos.bean.BaseBean;

public class BtRfidFactoryBean extends BaseBean {


    /**
     * grti : 生产流水号
     * outprno : 包件号
     * uid : RFID唯一标识码
     * prno : 生产单号
     * popn : 生产单采购单号
     * outprname : 包件名称
     * itds : 卡片信息
     * prolineid : 产线ID
     * fuds : 备注
     */

    private String grti;
    private String outprno;
    /**
     * uid is stored exactly as passed, and nothing here checks that it is unique or non-empty, so
     * callers that match tags by it must handle null and duplicate values themselves.
     */
    private String uid;
    private String prno;
    private String popn;
    private String outprname;
    private String itds;
    private String prolineid;
    private String fuds;

    public void setGrti(String grti) {
        this.grti = grti;
    }

    public void setOutprno(String outprno) {
        this.outprno = outprno;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPrno(String prno) {
        this.prno = prno;
    }

    public void setPopn(String popn) {
        this.popn = popn;
    }

    public void setOutprname(String outprname) {
        this.outprname = outprname;
    }

    public void setItds(String itds) {
        this.itds = itds;
    }

    public void setProlineid(String prolineid) {
        this.prolineid = prolineid;
    }

    public void setFuds(String fuds) {
        this.fuds = fuds;
    }

    public String getGrti() {
        return grti;
    }

    public String getOutprno() {
        return outprno;
    }

    public String getUid() {
        return uid;
    }

    public String getPrno() {
        return prno;
    }

    public String getPopn() {
        return popn;
    }

    public String getOutprname() {
        return outprname;
    }

    public String getItds() {
        return itds;
    }

    public String getProlineid() {
        return prolineid;
    }

    public String getFuds() {
        return fuds;
    }
}
