/*
 * Each method ignores its arguments and returns a fixed value: 0 for the control, send and
 * UHFInventoryTempTag calls, and null or -1 for the receive, read and calibration-write calls, so
 * no data ever comes back.
 */
package com.rscja.deviceapi;

/**
 * Stand-in for the Chainway SDK's native device layer (not served by any registry). Control calls
 * (init, power, serial, LED, gpio) succeed with 0. No serial peer and no temperature, sensor or
 * user-mode tag is modelled, so the reads return null or -1 (nothing received).
 */
public class DeviceAPI {
	private static final DeviceAPI instance = new DeviceAPI();

	public static DeviceAPI getInstance() {
		return instance;
	}

	public int ModuleInit(String deviceName, String uart, int baudrate, int module) {
		return 0;
	}

	public int ModuleInitEX(String deviceName, String uart, int baudrate, int module, int databits, int stopbits, int check) {
		return 0;
	}

	public int ModuleFree(String deviceName) {
		return 0;
	}

	public int ModulePowerOn(String deviceName, int module) {
		return 0;
	}

	public int ModulePowerOff(String deviceName, int module) {
		return 0;
	}

	public int OpenSerail(String deviceName, int baudrate, int databits, int stopbits, int check) {
		return 0;
	}

	public int SerailClose(String deviceName) {
		return 0;
	}

	public int ModuleSend(byte[] data, int length) {
		return 0;
	}

	public byte[] ModuleReceive() {
		return null;
	}

	public byte[] ModuleReceiveEx() {
		return null;
	}

	public int ModuleSendAndReceive(byte[] send, int sendLength, byte[] receive, int receiveLength) {
		return -1;
	}

	public int ioctl_gpio(String model, int gpio, int value) {
		return 0;
	}

	public int ScanerLed_Init(String model) {
		return 0;
	}

	public int ScanerLed_On(String model) {
		return 0;
	}

	public int ScanerLed_Off(String model) {
		return 0;
	}

	public int ScanerLed_Free(String model) {
		return 0;
	}

	public int UHFSetEPCUserMode(char mode, char length, int start, int flag) {
		return 0;
	}

	public int UHFGetReceived_EX2(char[] buffer) {
		return -1;
	}

	public char[] UHFInventorySingleEPCTIDUSER() {
		return null;
	}

	public char[] UHFGetCalibrationData(char[] filter, char mode, char[] param) {
		return null;
	}

	public char[] UHFGetOnChipRSSI(char[] filter, char mode, char[] param) {
		return null;
	}

	public char[] UHFGetOnChipRSSIAndTempCode(char[] filter, char mode, char[] param) {
		return null;
	}

	public char[] UHFGetSensorCode(char[] filter, char mode, char[] param) {
		return null;
	}

	public char[] UHFGetTempertureCode(char[] filter, char mode, char[] param) {
		return null;
	}

	public int UHFWriteCalibrationData(char[] pwd, char mode, char[] param, char[] data) {
		return -1;
	}

	public int UHFInventoryTempTag(char mode, char[] param) {
		return 0;
	}

	public int UHFInventoryTempTag2(char mode, char[] param) {
		return 0;
	}

	public int UHFGetTempTagReceived(char[] buffer) {
		return -1;
	}

	public int UHFGetTempTagReceived2(char[] buffer) {
		return -1;
	}
}
