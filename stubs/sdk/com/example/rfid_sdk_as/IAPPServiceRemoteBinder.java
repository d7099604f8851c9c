/*
 * Lists the reader service calls; Stub registers itself under its descriptor for local lookup.
 */
package com.example.rfid_sdk_as;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the HYC reader service's AIDL interface (vendor app, not served by any registry).
 * The service side is {@link ReaderService}.
 */
public interface IAPPServiceRemoteBinder extends IInterface {
	void initInventory(InitDeviceCallback callback) throws RemoteException;

	void startInventory(String inventoryNum, UHFData uhfData) throws RemoteException;

	void exit() throws RemoteException;

	void setDevicestate(boolean devicestate) throws RemoteException;

	boolean setPower(int power) throws RemoteException;

	int getPower() throws RemoteException;

	String readSingleTag() throws RemoteException;

	AIDLRFIDData writeTag(String targetEpc, String writeEpc, String pwd) throws RemoteException;

	void setSound(boolean isSound) throws RemoteException;

	void setRepeat(boolean isRepeat) throws RemoteException;

	List<AIDLTagData> getScanRFIDData(String orderNumber) throws RemoteException;

	void initBarcode(InitDeviceCallback callback) throws RemoteException;

	void startBarcodeScan(BarCodeData barCodeData) throws RemoteException;

	void stopBarcodeScan() throws RemoteException;

	boolean closeBarcodeScan() throws RemoteException;

	void setStartOrStop(boolean start, String orderNumber, UHFData uhfData) throws RemoteException;

	void setReaderPower(int power, InitDeviceCallback callback) throws RemoteException;

	void getReaderPower(PowerData powerData) throws RemoteException;

	abstract class Stub extends Binder implements IAPPServiceRemoteBinder {
		private static final String DESCRIPTOR = "com.example.rfid_sdk_as.IAPPServiceRemoteBinder";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAPPServiceRemoteBinder asInterface(IBinder binder) {
			// Unlike AIDL-generated code, no Proxy is made when queryLocalInterface gives null, so
			// a remote binder yields null.
			return binder == null ? null : (IAPPServiceRemoteBinder) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
