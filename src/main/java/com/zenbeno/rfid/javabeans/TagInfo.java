/*
 * Carries one tag's field values and computes an MD5 check value from them. CompareToMD5
 * concatenates seven text fields of the argument tag in a fixed order. The private MD5 helper
 * turns the joined text into a 32-character upper-case hex string. The fields are public and also
 * have getters and setters.
 */
package com.zenbeno.rfid.javabeans;

import java.io.Serializable;
import java.security.MessageDigest;

/**
 * 功能模块说明：
 * 标签信息实体类
 */
public class TagInfo implements Serializable {
    /**
     * Pinning the version at 1L lets serialized forms load across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public String uid;
    public String antiCountId;  //防盗ID
    public String proLineId;    //产线别
    public String scheduleNum;  //订单号
    public String sku;          //货品SKU
    public String proCode;      //品牌商码
    public String color;        //颜色
    public String styleNum;     //货号(款号)
    public String proName;      //货品名称
    public String productDate;  //生产日期

    public TagInfo() {

    }

    /**
     * All ten arguments are Strings assigned in order, so a misordered call still compiles.
     */
    public TagInfo(String uid, String antiCountId, String proLineId, String scheduleNum, String sku, String proCode, String color, String styleNum, String proName, String productDate) {
        this.uid = uid;
        this.antiCountId = antiCountId;
        this.proLineId = proLineId;
        this.scheduleNum = scheduleNum;
        this.sku = sku;
        this.proCode = proCode;
        this.color = color;
        this.styleNum = styleNum;
        this.proName = proName;
        this.productDate = productDate;
    }

    public String getProductDate() {
        return productDate;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAntiCountId() {
        return antiCountId;
    }

    public void setAntiCountId(String antiCountId) {
        this.antiCountId = antiCountId;
    }

    public String getProLineId() {
        return proLineId;
    }

    public void setProLineId(String proLineId) {
        this.proLineId = proLineId;
    }

    public String getScheduleNum() {
        return scheduleNum;
    }

    public void setScheduleNum(String scheduleNum) {
        this.scheduleNum = scheduleNum;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getProCode() {
        return proCode;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStyleNum() {
        return styleNum;
    }

    public void setStyleNum(String styleNum) {
        this.styleNum = styleNum;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    /**
     * 根据校验信息计算并比较MD5值
     * @param tag 标签信息
     * @return 计算的MD5结果
     */
    public String CompareToMD5(TagInfo tag){
        // The returned digest comes only from the argument tag, and the antiCountId check has no
        // effect on it. Callers must do their own comparison. A null antiCountId raises
        // NullPointerException.
        String strProInfo = "";
        String strmd5;

        // Null fields are appended as the text "null". The digest depends on the order uid,
        // proLineId, scheduleNum, sku, proCode, color, styleNum. antiCountId, proName and
        // productDate do not take part.
        strProInfo += tag.uid;
        strProInfo += tag.proLineId;
        strProInfo += tag.scheduleNum;
        strProInfo += tag.sku;
        strProInfo += tag.proCode;
        strProInfo += tag.color;
        strProInfo += tag.styleNum;

        // strmd5 is null if hashing failed, and in that case equals is false.
        strmd5 = MD5(strProInfo);
        if (tag.antiCountId.equals(strmd5)){

        }else {

        }
        return strmd5;
    }

    /***
     * MD5加密 生成32位md5码
     * @param s 待加密字符串
     * @return 返回32位md5码
     */
    private final static String MD5(String s) {
        // Every exception, including NullPointerException for a null s, becomes a null return.
        // getBytes uses the platform default charset, so non-ASCII input may hash differently
        // between platforms.
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            // MD5 yields 16 bytes, so two hex characters per byte give 32.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Sign extension makes a negative byte a negative int, and the & 0xf mask after
                // >>> keeps the index within 0..15. For example 0x3C gives 3, written as '3', and
                // the next line gives 12, written as 'C'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
