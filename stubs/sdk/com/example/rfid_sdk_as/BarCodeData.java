package com.example.rfid_sdk_as;

/**
 * Stand-in for the HYC reader SDK's AIDL barcode callback; the app only passes it through.
 */
public interface BarCodeData {
}
