package com.example.rfid_sdk_as;

/**
 * Stand-in for the HYC reader SDK's tag-write result; the app only passes it through.
 */
public class AIDLRFIDData {
}
