/*
 * Pairs a submitted code with its display text for one entry of a selection list; both values are
 * nullable Strings kept as set.
 */
package com.mibedor.bellepos.bean.retrurngoods;

/**
 * 列表选择项: code 为提交的编码, method 为显示的名称(物流方式、退货类型、调拨方式等).
 */
public class GoodsDiliverMethod {
    private String code;
    private String method;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
