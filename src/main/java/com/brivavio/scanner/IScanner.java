package com.brivavio.scanner;

/**
 * Operations every scan engine offers; {@link Scanner} subclasses implement them.
 */
public interface IScanner {
	boolean open();

	void close();

	void startScan();

	void stopScan();

	void enable();

	void disable();

	boolean setParams(int paramNum, int paramValue);

	int getParams(int paramNum);

	void setDecodeCallBack(DecodeCallback decodeCallback);

	void setDecodeInfoCallBack(DecodeInfoCallBack callback);
}
