package com.rscja.deviceapi.interfaces;

/**
 * Stand-in for the Chainway SDK's connection callback; device is the BluetoothDevice.
 */
public interface ConnectionStatusCallback<T> {
	void getStatus(ConnectionStatus status, T device);
}
