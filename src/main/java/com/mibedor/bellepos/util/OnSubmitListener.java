package com.mibedor.bellepos.util;

/**
 * Activity
 * 提交数据回调监听
 * data:结果行
 */
public interface OnSubmitListener {
    public void onResult(String data);
}
