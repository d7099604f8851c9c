/*
 * Stand-in for the vendor Wi-Fi printer driver com.zenbeno.print.util.SmartPrint (no jar is
 * served), written from the app's calls (PTKPrintUtil). Nothing is sent to a device: every drawing
 * call and command is appended as one plain line, in order, to the file given by standin.PrintSink
 * (system property "stub.printer.file", default ${java.io.tmpdir}/stub-printer.txt).
 * It behaves as a working printer: DSLinkWifi posts Message.what=1 and DSReadStat then reads "2".
 */
package com.zenbeno.print.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;

import standin.PrintSink;

public class SmartPrint {

	private static final String NAME = "PTKSmartPrint";
	private final Handler handler;
	private boolean wifiLinked;

	/** mode 2: Wi-Fi. */
	public SmartPrint(Activity activity, Handler handler, int mode) {
		// The activity and mode are ignored; only the handler is kept, so that DSLinkWifi can send
		// its what=1 message to it.
		this.handler = handler;
	}

	/** ip without port. */
	public boolean DSLinkWifi(String ip) {
		PrintSink.line(NAME, "DSLinkWifi", ip);
		wifiLinked = true;
		handler.obtainMessage(1).sendToTarget();
		return true;
	}

	public String DSReadStat() {
		return wifiLinked ? "2" : "0";
	}

	public boolean DSWifiState() {
		return wifiLinked;
	}

	public boolean DSCloseWifi() {
		wifiLinked = false;
		return PrintSink.line(NAME, "DSCloseWifi");
	}

	/**
	 * The timeout is ignored, and DSLinkWifi here never waits or fails.
	 */
	public void DSSetWifiConnectTimeout(int millis) {
	}

	public boolean SetPageLength(double inches) {
		return PrintSink.line(NAME, "SetPageLength", inches);
	}

	/** cmd 2 opens a page, 3 sends it, 0 draws text. */
	public boolean PrintText(int cmd, int dark, double x, double y, double sx, double sy, String text) {
		return PrintSink.line(NAME, "PrintText", cmd, dark, x, y, sx, sy, text);
	}

	public boolean DSSetDirection(int direction) {
		return PrintSink.line(NAME, "DSSetDirection", direction);
	}

	public boolean Print_HLine(int type, double x, double y, double length, double width) {
		return PrintSink.line(NAME, "Print_HLine", type, x, y, length, width);
	}

	public boolean Print_VLine(int type, double x, double y, double length, double width) {
		return PrintSink.line(NAME, "Print_VLine", type, x, y, length, width);
	}

	public boolean PrintCode128(int type, int dark, double x, double y, double height, int narrow, int wide,
			boolean showText, boolean rotate, String text) {
		return PrintSink.line(NAME, "PrintCode128", type, dark, x, y, height, narrow, wide, showText, rotate, text);
	}

	public boolean DSPrintCode128Dispersion(int type, int dark, double x, double y, double narrow, int height,
			Typeface typeface, boolean showText, String text) {
		// The Typeface argument is not recorded in the line.
		return PrintSink.line(NAME, "DSPrintCode128Dispersion", type, dark, x, y, narrow, height, showText, text);
	}

	public boolean DSSetBarcodeDefaults(int type, double ratio) {
		return PrintSink.line(NAME, "DSSetBarcodeDefaults", type, ratio);
	}

	public boolean DSZPLPrintTextLine(double x, double y, Typeface typeface, boolean bold, int size, String text) {
		return PrintSink.line(NAME, "DSZPLPrintTextLine", x, y, bold, size, text);
	}

	public boolean DSZPLPrintTextLines(double x, double y, Typeface typeface, boolean bold, int size, String text,
			int width, int height) {
		return PrintSink.line(NAME, "DSZPLPrintTextLines", x, y, bold, size, text, width, height);
	}

	public boolean DSZPLPrintCenterTextInCell(int type, double x, double y, double width, Typeface typeface,
			boolean bold, int size, String text) {
		return PrintSink.line(NAME, "DSZPLPrintCenterTextInCell", type, x, y, width, bold, size, text);
	}

	public boolean PrintCenterTextInCell(int type, int dark, double x, double y, double width, double sx, double sy,
			String text) {
		return PrintSink.line(NAME, "PrintCenterTextInCell", type, dark, x, y, width, sx, sy, text);
	}

	public boolean DSZPLSetCutter(int count, boolean wholeCut) {
		return PrintSink.line(NAME, "DSZPLSetCutter", count, wholeCut);
	}

	public boolean DSZPLDrawGraphics(double x, double y, Bitmap bitmap) {
		return PrintSink.line(NAME, "DSZPLDrawGraphics", x, y, bitmap);
	}

	public boolean PrintBelle(double x, double y, String text) {
		return PrintSink.line(NAME, "PrintBelle", x, y, text);
	}

	public boolean PrintBelle(double x, double y, double size, int dark, double width, String text) {
		return PrintSink.line(NAME, "PrintBelle", x, y, size, dark, width, text);
	}
}
