/*
 * Stand-in for the TSC Bluetooth label-printer library class com.example.tsc.tscdll_test.TSCActivity
 * (no jar is served), written from the calls in util/printer/TscBTPrint. Nothing is sent to a
 * device: openport succeeds for any address ("1"), and every page, drawing and print call is
 * appended as one plain line, in order, to the file given by standin.PrintSink (system property
 * "stub.printer.file", default ${java.io.tmpdir}/stub-printer.txt).
 */
package com.example.tsc.tscdll_test;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import standin.PrintSink;

public class TSCActivity {

	private static final String NAME = "TSCActivity";

	/** "1" when the port is open. */
	public String openport(String address) {
		PrintSink.line(NAME, "openport", address);
		return "1";
	}

	public void status() {
	}

	public void closeport() {
		PrintSink.line(NAME, "closeport");
	}

	/** "1" when the label was printed. */
	public String printlabel(int sets, int copies) {
		return PrintSink.line(NAME, "printlabel", sets, copies) ? "1" : "0";
	}

	/** 2 opens a page, 3 sends it. */
	public boolean PrintText(int cmd) {
		return PrintSink.line(NAME, "PrintText", cmd);
	}

	public boolean PrintText(int type, int dark, double x, double y, double size, Typeface typeface, String text) {
		return PrintSink.line(NAME, "PrintText", type, dark, x, y, size, text);
	}

	public void SetPageLength(int mm) {
		PrintSink.line(NAME, "SetPageLength", mm);
	}

	public void DSSetDirection(int direction) {
		PrintSink.line(NAME, "DSSetDirection", direction);
	}

	public void Print_HLine(int type, double x, double y, double length, double width) {
		PrintSink.line(NAME, "Print_HLine", type, x, y, length, width);
	}

	public void Print_VLine(int type, double x, double y, double length, double width) {
		PrintSink.line(NAME, "Print_VLine", type, x, y, length, width);
	}

	public void PrintCode128(int type, int dark, double x, double y, int height, int readable, int narrow, int wide,
			float ratio, int rotation, String text) {
		PrintSink.line(NAME, "PrintCode128", type, dark, x, y, height, readable, narrow, wide, ratio, rotation, text);
	}

	public void PrintQRCode(int type, int dark, double x, double y, int width, int height, Bitmap qrCode) {
		PrintSink.line(NAME, "PrintQRCode", type, dark, x, y, width, height, qrCode);
	}

	public void PrintBelle(int type, int x, int y, double size, int dark, Typeface typeface, String text) {
		PrintSink.line(NAME, "PrintBelle", type, x, y, size, dark, text);
	}

	public void PrinterCenterTextinCell(int type, int dark, int x, int y, int width, double size, Typeface typeface,
			String text) {
		PrintSink.line(NAME, "PrinterCenterTextinCell", type, dark, x, y, width, size, text);
	}
}
