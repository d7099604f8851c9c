package com.mibedor.bellepos.http;

/**
 * descript: 网络请求回调处理
 */
public interface HttpListener<T>{
    /**
     *请求成功
     */
    void success(T t);
    /**
     * 请求失败
     */
    void fail(String errorMsg);
}
