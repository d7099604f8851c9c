package com.example.rfid_sdk_as;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Stand-in for the HYC reader SDK's AIDL callback reporting the outcome of an init or a setting.
 */
public interface InitDeviceCallback {
	void initSucceedOrFailure(boolean isSuccess, String info) throws RemoteException;

	abstract class Stub extends Binder implements InitDeviceCallback {
	}
}
