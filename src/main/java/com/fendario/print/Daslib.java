/*
 * Wraps Android USB host calls so callers can list attached devices, ask for access, open a
 * connection, claim an interface and run bulk or control transfers on its endpoints. The class
 * keeps no connection state of its own: each connection, interface and endpoint is returned to the
 * caller and passed back into later calls. The system requires permission before openusbDevice can
 * succeed, and a claimed interface before transfers on its endpoints.
 */
package com.fendario.print;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class Daslib {

	private PendingIntent pendingIntent;
	private UsbManager usbManager;

	private Activity activity;

	public Daslib(Activity activi) {

		activity = activi;
		usbManager = (UsbManager) this.activity.getSystemService(Context.USB_SERVICE);
		// The system fires this broadcast with the user's answer to a permission request;
		// setPackage keeps it inside this app, and FLAG_MUTABLE lets the system add the device and
		// the granted flag as extras.
		pendingIntent = PendingIntent.getBroadcast(activity, 0,
				new Intent("com.android.example.USB_PERMISSION")
						.setPackage(activity.getPackageName()),
				PendingIntent.FLAG_MUTABLE);

	}

	public HashMap<String, UsbDevice> getMap() {

		return usbManager.getDeviceList();

	}

	public int getVenderId(UsbDevice device) {

		return device.getVendorId();

	}

	public int getDeviceId(UsbDevice device) {

		return device.getDeviceId();

	}

	public boolean haspermission(UsbDevice device) {

		return usbManager.hasPermission(device);

	}

	/**
	 * Returns true in both branches, so the result does not show whether access is granted.
	 * requestPermission only opens a dialog, and the answer arrives later as the broadcast built
	 * in the constructor, so callers need haspermission afterwards.
	 */
	public boolean getPermission(UsbDevice device) {

		if (!usbManager.hasPermission(device)) {

			usbManager.requestPermission(device, pendingIntent);

			return true;

		}

		return true;

	}

	public UsbDeviceConnection openusbDevice(UsbDevice device) {

		return usbManager.openDevice(device);

	}

	public UsbInterface getmyInterface(UsbDevice device, int index) {

		return device.getInterface(index);

	}

	public UsbEndpoint getmyEndpoint(UsbInterface UsbInter, int index) {

		return UsbInter.getEndpoint(index);

	}

	public boolean claimMyInterface(
			UsbDeviceConnection UsbDeviceConnectionCon, UsbInterface UsbInter) {

		return UsbDeviceConnectionCon.claimInterface(UsbInter, true);

	}

	public boolean releaseMyInterface(
			UsbDeviceConnection UsbDeviceConnectionCon, UsbInterface UsbInter) {

		return UsbDeviceConnectionCon.releaseInterface(UsbInter);

	}

	/**
	 * Returns the number of bytes moved, or a negative value on failure; lenth counts bytes from
	 * the start of tempsend, and waittime is in milliseconds, where 0 waits without limit.
	 */
	public int mybulkTransfer(UsbDeviceConnection UsbDeviceConnectionCon,
			UsbEndpoint ED, byte[] tempsend, int lenth, int waittime) {

		return UsbDeviceConnectionCon.bulkTransfer(ED, tempsend, lenth,
				waittime);

	}

	public int mycontrolTransfer(UsbDeviceConnection UsbDeviceConnectionCon,
			int requesutType, int requesut, int value, int index, byte[] bytes,
			int length, int timeout) {
		return UsbDeviceConnectionCon.controlTransfer(requesutType, requesut,
				value, index, bytes, length, timeout);
	}

}
