package com.milerio.activity;

/**
 * Method choice for a phone with NFC and no Bluetooth LE: the same screen as SelectMethodActivity,
 * which leaves only the NFC entry enabled when MyApplication.isSupportBluetooth is false.
 */
public class SelectNFCActivity extends SelectMethodActivity {
}
