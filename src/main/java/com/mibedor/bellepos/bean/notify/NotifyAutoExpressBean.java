/*
 * Holds one logistics provider's name and number; with getters only, the values come from fields
 * set during parsing.
 */
package com.mibedor.bellepos.bean.notify;

/**
 * 自动叫快递的物流商(logistics/online_list 返回项, Gson 按字段名解析).
 */
public class NotifyAutoExpressBean {
    private String logisticsName;
    private String logisticsNo;

    public String getLogisticsName() {
        return logisticsName;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }
}
