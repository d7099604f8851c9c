package com.example.rfid_sdk_as;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Stand-in for the HYC reader SDK's AIDL callback reporting the reader power.
 */
public interface PowerData {
	void getPower(int power) throws RemoteException;

	abstract class Stub extends Binder implements PowerData {
	}
}
