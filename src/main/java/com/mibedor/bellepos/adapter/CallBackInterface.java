/*
 * Callback with one method, onChange, for signalling that data has changed.
 */
package com.mibedor.bellepos.adapter;

public interface CallBackInterface {

	/**
	 * 数据改变回调
	 */
	void onChange();

}
