/*
 * Stand-in for the vendor Bluetooth label-printer SDK class zpSDK.zpSDK.zpBluetoothPrinter (no jar
 * is served), written from the calls in util/BleAdapter. Nothing is sent to a device: connect
 * succeeds for any address, and every page, drawing and print call is appended as one plain line,
 * in order, to the file given by standin.PrintSink (system property "stub.printer.file", default
 * ${java.io.tmpdir}/stub-printer.txt).
 */
package zpSDK.zpSDK;

import android.content.Context;
import android.graphics.Bitmap;

import standin.PrintSink;

public class zpBluetoothPrinter {

	private static final String NAME = "zpBluetoothPrinter";

	public zpBluetoothPrinter(Context context) {
	}

	public boolean connect(String address) {
		return PrintSink.line(NAME, "connect", address);
	}

	public void disconnect() {
		PrintSink.line(NAME, "disconnect");
	}

	public void pageSetup(int width, int height, int speed) {
		PrintSink.line(NAME, "pageSetup", width, height, speed);
	}

	public void drawLine(int thickness, int x0, int y0, int x1, int y1, boolean dotted) {
		PrintSink.line(NAME, "drawLine", thickness, x0, y0, x1, y1, dotted);
	}

	public void drawBarCode(int x, int y, String text, int type, boolean rotate, int lineWidth, int height) {
		PrintSink.line(NAME, "drawBarCode", x, y, text, type, rotate, lineWidth, height);
	}

	public void drawQrCode(int x, int y, String text, int rotate, int ver, int level) {
		PrintSink.line(NAME, "drawQrCode", x, y, text, rotate, ver, level);
	}

	public void drawGraphic(int x, int y, int width, int height, Bitmap bitmap) {
		PrintSink.line(NAME, "drawGraphic", x, y, width, height, bitmap);
	}

	public void drawBox(int thickness, int x0, int y0, int x1, int y1) {
		PrintSink.line(NAME, "drawBox", thickness, x0, y0, x1, y1);
	}

	public void drawText(int x, int y, String text, int fontSize, int rotate, int bold, boolean reverse,
			boolean underline) {
		PrintSink.line(NAME, "drawText", x, y, text, fontSize, rotate, bold, reverse, underline);
	}

	public void drawText(int x, int y, int width, int height, String text, int fontSize, int rotate, int bold,
			boolean reverse, boolean underline) {
		PrintSink.line(NAME, "drawText", x, y, width, height, text, fontSize, rotate, bold, reverse, underline);
	}

	public boolean print(int horizontal, int skip) {
		return PrintSink.line(NAME, "print", horizontal, skip);
	}
}
