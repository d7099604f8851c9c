/*
 * Stand-in for the Zebra network label-printer driver ZebraSmartPrint (its class is not in the
 * sources; it drives a device), written from the calls in ZebraPrintUtil. Nothing is sent to a
 * device: every drawing call and command is appended as one plain line, in order, to the file
 * given by standin.PrintSink (system property "stub.printer.file", default
 * ${java.io.tmpdir}/stub-printer.txt), and also collected in zplStr, which callers clear.
 * It behaves as a working printer: setTcpAddress posts Message.what=1 and DSReadStat then reads "2".
 */
package com.mibedor.bellepos.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;

import standin.PrintSink;

public class ZebraSmartPrint {

	private static final String NAME = "ZebraSmartPrint";
	public String zplStr = "";
	private final Handler handler;
	private boolean linked;

	public ZebraSmartPrint(Activity activity, Handler handler) {
		// The activity is ignored; only the handler is kept, so that setTcpAddress can send its
		// what=1 message to it.
		this.handler = handler;
	}

	private boolean out(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object p : parts) {
			// In zplStr a Bitmap shows only as the word bitmap, while PrintSink still gets the raw
			// parts.
			sb.append(sb.length() == 0 ? "" : " ").append(p instanceof Bitmap ? "bitmap" : p);
		}
		zplStr += sb + "\n";
		return PrintSink.line(NAME, parts);
	}

	public void setTcpAddress(String ip) {
		out("setTcpAddress", ip);
		linked = true;
		handler.obtainMessage(1).sendToTarget();
	}

	public String DSReadStat() {
		return linked ? "2" : "0";
	}

	public boolean DSWifiState() {
		return linked;
	}

	public boolean DSCloseWifi() {
		linked = false;
		return out("DSCloseWifi");
	}

	public boolean ZebraWifiClose() {
		return DSCloseWifi();
	}

	public void setTagWidth(int dots) {
		out("setTagWidth", dots);
	}

	public boolean SetPageLength(double inches) {
		return out("SetPageLength", inches);
	}

	/** cmd 2 opens a page, 3 sends it, 0 draws text. */
	public boolean PrintText(int cmd, int dark, double x, double y, double sx, double sy, String text) {
		return out("PrintText", cmd, dark, x, y, sx, sy, text);
	}

	public boolean DSSetDirection(int direction) {
		return out("DSSetDirection", direction);
	}

	public boolean Print_HLine(int type, double x, double y, double length, double width) {
		return out("Print_HLine", type, x, y, length, width);
	}

	public boolean Print_VLine(int type, double x, double y, double length, double width) {
		return out("Print_VLine", type, x, y, length, width);
	}

	public boolean Print_QRCode(int type, int dark, double x, double y, char level, String text) {
		return out("Print_QRCode", type, dark, x, y, level, text);
	}

	public boolean PrintCode128(int type, int dark, double x, double y, double height, int narrow, int wide,
			boolean showText, boolean rotate, String text) {
		return out("PrintCode128", type, dark, x, y, height, narrow, wide, showText, rotate, text);
	}

	public boolean PrintCode128(int type, int dark, double x, double y, double height, int ratio, int narrow,
			int wide, boolean showText, boolean rotate, String text) {
		return out("PrintCode128", type, dark, x, y, height, ratio, narrow, wide, showText, rotate, text);
	}

	public boolean DSPrintCode128Dispersion(int type, int dark, double x, double y, double narrow, int height,
			Typeface typeface, boolean showText, String text) {
		// The Typeface argument is not recorded in the line.
		return out("DSPrintCode128Dispersion", type, dark, x, y, narrow, height, showText, text);
	}

	public boolean DSSetBarcodeDefaults(int type, double ratio) {
		return out("DSSetBarcodeDefaults", type, ratio);
	}

	public boolean DSZPLPrintTextLine(double x, double y, Typeface typeface, boolean bold, int size, String text) {
		return out("DSZPLPrintTextLine", x, y, bold, size, text);
	}

	public boolean DSZPLPrintCenterTextInCell(int type, double x, double y, double width, Typeface typeface,
			boolean bold, int size, String text) {
		return out("DSZPLPrintCenterTextInCell", type, x, y, width, bold, size, text);
	}

	public boolean PrintCenterTextInCell(int type, int dark, double x, double y, double width, double sx, double sy,
			String text) {
		return out("PrintCenterTextInCell", type, dark, x, y, width, sx, sy, text);
	}

	public boolean DSZPLSetCutter(int count, boolean wholeCut) {
		return out("DSZPLSetCutter", count, wholeCut);
	}

	public boolean ZebraZPLPrintImageWhite(double x, double y, Bitmap bitmap, int dpi) {
		return out("ZebraZPLPrintImageWhite", x, y, bitmap, dpi);
	}

	public boolean ZebraPrintWhite(double x, double y, double height, String text, double sx, double sy) {
		return out("ZebraPrintWhite", x, y, height, text, sx, sy);
	}

	public boolean PrintBelle(double x, double y, String text) {
		return out("PrintBelle", x, y, text);
	}
}
