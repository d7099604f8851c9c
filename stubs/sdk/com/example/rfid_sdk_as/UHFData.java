package com.example.rfid_sdk_as;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Stand-in for the HYC reader SDK's AIDL callback reporting each tag read: the number of distinct
 * tags so far, how often this tag was read, its EPC and its RSSI.
 */
public interface UHFData {
	void GetInventoryCount(long total, long count, String epc, String rssi) throws RemoteException;

	abstract class Stub extends Binder implements UHFData {
	}
}
