/*
 * Every builder returns a new configuration naming the device by Build.MODEL, with the same fixed
 * uart and 115200 baud whichever module is asked for.
 */
package com.rscja.deviceapi;

import android.os.Build;

import com.rscja.deviceapi.exception.ConfigurationException;

/**
 * Stand-in for the Chainway SDK's per-model port settings (not served by any registry). The model
 * is the running device's Build.MODEL; every module uses the same serial port.
 */
public class DeviceConfiguration {
	public static final String C6000_8909 = "C6000_8909";
	public static final String C6000_6735 = "C6000_6735";
	public static final String H100_6735 = "H100_6735";
	public static final String C70_6735 = "C70_6735";
	public static final String C72_6735 = "C72_6735";
	public static final String C70_6763 = "C70_6763";
	public static final String C71_6763 = "C71_6763";
	public static final String C72_6763 = "C72_6763";

	private final String deviceName = getModel();
	private final String uart = "/dev/ttyMT1";
	private final int baudrate = 115200;

	public static String getModel() {
		return Build.MODEL;
	}

	public static DeviceConfiguration builderRFIDConfiguration() throws ConfigurationException {
		return new DeviceConfiguration();
	}

	public static DeviceConfiguration builderUHFConfiguration() throws ConfigurationException {
		return new DeviceConfiguration();
	}

	public static DeviceConfiguration builder1DConfiguration() throws ConfigurationException {
		return new DeviceConfiguration();
	}

	public static DeviceConfiguration builderFingerprintConfiguration() throws ConfigurationException {
		return new DeviceConfiguration();
	}

	public static DeviceConfiguration builderA8ExtendedUartConfiguration() throws ConfigurationException {
		return new DeviceConfiguration();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getUart() {
		return uart;
	}

	public int getBaudrate() {
		return baudrate;
	}
}
