package com.mibedor.bellepos.util;

/**
 * 收银操作类型枚举<br/>
 */
public  enum OperTypeEnum{

    /**
     * 交班
     */
    BEFORE,
    /**
     * 接班
     */
    AFTER;
}
