/*
 * Carries one password record as a mutable bean. The constants name the key of each of its four
 * fields. The constructors fill the fields with or without an id, and getters and setters pass
 * values through unchanged.
 */
package com.zenbeno.rfid.javabean;

/**
 * 功能模块说明：
 * 密码信息
 */
public class PswkeyInfo {
    //表字段定义
    public static final String ID= "_id";
    public static final String SPSWKEY= "spswKey";
    public static final String PKDATE= "pkDate";
    public static final String METHOD= "method";
    private int id;         //序号
    private String spswKey;  //密码
    private int pkDate;     //密码源
    private String method;  //校验方式

    public PswkeyInfo() {

    }

    /**
     * Leaves id at 0. Use the four-argument form when the id is already known.
     */
    public PswkeyInfo(String spswKey, int pkDate, String method) {
        this.spswKey = spswKey;
        this.pkDate = pkDate;
        this.method = method;
    }

    public PswkeyInfo(int id, String spswKey, int pkDate, String method) {
        this.id = id;
        this.spswKey = spswKey;
        this.pkDate = pkDate;
        this.method = method;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpswKey() {
        return spswKey;
    }

    public void setSpswKey(String spswKey) {
        this.spswKey = spswKey;
    }

    public int getPkDate() {
        return pkDate;
    }

    public void setPkDate(int pkDate) {
        this.pkDate = pkDate;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
