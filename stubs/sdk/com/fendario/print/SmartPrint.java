/*
 * Stand-in for the vendor printer driver com.fendario.print.SmartPrint (no jar is served),
 * written from the app's calls. Nothing is sent to a device: every drawing call and command is
 * appended as one plain line, in order, to the file given by standin.PrintSink
 * (system property "stub.printer.file", default ${java.io.tmpdir}/stub-printer.txt).
 * It behaves as a working printer: DSLinkWifi posts Message.what=1 and DSReadStat then reads "2";
 * DSLinkBT posts Message.arg1=2 (connecting) then 3 (connected).
 */
package com.fendario.print;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;

import standin.PrintSink;

public class SmartPrint {

	private static final String NAME = "SmartPrint";
	private final Handler handler;
	private boolean wifiLinked;
	private int btState;

	/** mode 1 Bluetooth, 2 Wi-Fi. */
	public SmartPrint(Activity activity, Handler handler, int mode) {
		this.handler = handler;
	}

	public boolean DSLinkWifi(String hostAndPort) {
		PrintSink.line(NAME, "DSLinkWifi", hostAndPort);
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

	public void DSSetWifiConnectTimeout(int millis) {
	}

	public void DSSetThread(int n) {
	}

	public int DSIsLinkedBT() {
		return 1;
	}

	public boolean DSOpenBT(Context context) {
		return true;
	}

	public int DSGetState() {
		return btState;
	}

	public boolean DSLinkBT(String address) {
		PrintSink.line(NAME, "DSLinkBT", address);
		setBtState(2);
		setBtState(3);
		return true;
	}

	public boolean DSCloseBT() {
		btState = 0;
		return PrintSink.line(NAME, "DSCloseBT");
	}

	private void setBtState(int state) {
		btState = state;
		handler.obtainMessage(1, state, -1).sendToTarget();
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

	public boolean Print_QRCode(int type, int dark, double x, double y, char level, String text) {
		return PrintSink.line(NAME, "Print_QRCode", type, dark, x, y, level, text);
	}

	public boolean PrintCode128(int type, int dark, double x, double y, double height, int narrow, int wide,
			boolean showText, boolean rotate, String text) {
		return PrintSink.line(NAME, "PrintCode128", type, dark, x, y, height, narrow, wide, showText, rotate, text);
	}

	public boolean DSPrintCode128Dispersion(int type, int dark, double x, double y, double narrow, int height,
			Typeface typeface, boolean showText, String text) {
		return PrintSink.line(NAME, "DSPrintCode128Dispersion", type, dark, x, y, narrow, height, showText, text);
	}

	public boolean DSSetBarcodeDefaults(int type, double ratio) {
		return PrintSink.line(NAME, "DSSetBarcodeDefaults", type, ratio);
	}

	public boolean DSZPLPrintTextLine(double x, double y, Typeface typeface, boolean bold, int size, String text) {
		return PrintSink.line(NAME, "DSZPLPrintTextLine", x, y, bold, size, text);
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

	public boolean DSZPLPrintImageWhite(double x, double y, Bitmap bitmap, double dpi) {
		return PrintSink.line(NAME, "DSZPLPrintImageWhite", x, y, bitmap, dpi);
	}

	public boolean DSZPLPrintImage(double x, double y, Bitmap bitmap, int scale) {
		return PrintSink.line(NAME, "DSZPLPrintImage", x, y, bitmap, scale);
	}

	public boolean DSZPLPrintImageQRCodeMM(double x, double y, double width, String text) {
		return PrintSink.line(NAME, "DSZPLPrintImageQRCodeMM", x, y, width, text);
	}

	public boolean DSprintWhite(double x, double y, double height, String text, double sx, double sy) {
		return PrintSink.line(NAME, "DSprintWhite", x, y, height, text, sx, sy);
	}

	public boolean DSSetDPZplPrint(boolean zpl) {
		return PrintSink.line(NAME, "DSSetDPZplPrint", zpl);
	}

	public boolean PrintBelle(double x, double y, String text) {
		return PrintSink.line(NAME, "PrintBelle", x, y, text);
	}

	public boolean PrintBelle(double x, double y, double size, int dark, double width, String text) {
		return PrintSink.line(NAME, "PrintBelle", x, y, size, dark, width, text);
	}
}
