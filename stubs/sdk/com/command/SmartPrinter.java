/*
 * Stand-in for the vendor Bluetooth printer driver com.command.SmartPrinter (no jar is served),
 * written from the calls in util/printer/UrovoBTPrinterUtil. Nothing is sent to a device: DSLinkBT
 * succeeds for any address, and every page, drawing and print call is appended as one plain line,
 * in order, to the file given by standin.PrintSink (system property "stub.printer.file", default
 * ${java.io.tmpdir}/stub-printer.txt). It posts no read-back messages.
 */
package com.command;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import standin.PrintSink;

public class SmartPrinter {

	private static final String NAME = "SmartPrinter";

	public SmartPrinter(Activity activity, Handler handler, int mode) {
	}

	public boolean DSLinkBT(String address) {
		return PrintSink.line(NAME, "DSLinkBT", address);
	}

	public void DSCloseBT() {
		PrintSink.line(NAME, "DSCloseBT");
	}

	public void DSSetDirection(int direction) {
		PrintSink.line(NAME, "DSSetDirection", direction);
	}

	public void SetPageLength(int mm) {
		PrintSink.line(NAME, "SetPageLength", mm);
	}

	/** 2 opens a page, 3 sends it. */
	public boolean PrintText(int cmd) {
		return PrintSink.line(NAME, "PrintText", cmd);
	}

	public boolean PrintText(int type, int dark, double x, double y, double size, int rotation, String text) {
		return PrintSink.line(NAME, "PrintText", type, dark, x, y, size, rotation, text);
	}

	public void Print_HLine(int type, double x, double y, double length, double width) {
		PrintSink.line(NAME, "Print_HLine", type, x, y, length, width);
	}

	public void Print_VLine(int type, double x, double y, double length, double width) {
		PrintSink.line(NAME, "Print_VLine", type, x, y, length, width);
	}

	public void PrintCode128(int type, int dark, double x, double y, double height, int narrow, int rotation,
			boolean showText, int mode, String text) {
		PrintSink.line(NAME, "PrintCode128", type, dark, x, y, height, narrow, rotation, showText, mode, text);
	}

	public void PrintBelle(int type, int x, int y, int size, int dark, String text) {
		PrintSink.line(NAME, "PrintBelle", type, x, y, size, dark, text);
	}

	public void PrintCenterTextInCell(int type, int dark, int x, int y, int width, int size, int font,
			String text) {
		PrintSink.line(NAME, "PrintCenterTextInCell", type, dark, x, y, width, size, text);
	}

	public void DSZPLPrintImageWhite(double x, double y, Bitmap bitmap, int widthBytes) {
		PrintSink.line(NAME, "DSZPLPrintImageWhite", x, y, bitmap, widthBytes);
	}
}
