package com.mibedor.bellepos.rfid.scan;

/**
 * 扫描操作的封装接口
 */
public interface IScanHelper {
	
	/**
	 * 监听接口
	 */
	interface OnScanListener{
		/**
		 * Receives each scanned barcode as a string.
		 */
		void onScanResult(String result);
	}

	/**
	 * 监听器,禁止释放
	 * @param listener
	 */
	void setListener(OnScanListener listener);

	/**
	 * 开始准备监听扫描条码
	 */
	void startScan() throws Exception;

	/**
	 * 如果有暂停过，'重新开始'接收监听到的扫描的条码
	 * @throws Exception
	 */
	void reStartScan() throws Exception;

	/**
	 * 停止监听扫描的条码
	 */
	void pauseScan();

	/**
	 * 停止监听条码扫描，并且解绑定所有Service
	 */
	void stopScan();
}
