/*
 * Stand-in for the vendor Bluetooth printer SDK class YHC.zpBluetoothPrinterbigmig (big-image
 * connection; no jar is served), written from the calls in util/BleAdapter. Nothing is sent to a
 * device: connect succeeds for any address, and each call is appended as one plain line, in order,
 * to the file given by standin.PrintSink (system property "stub.printer.file", default
 * ${java.io.tmpdir}/stub-printer.txt).
 */
package YHC;

import android.content.Context;
import android.graphics.Bitmap;

import standin.PrintSink;

public class zpBluetoothPrinterbigmig {

	private static final String NAME = "zpBluetoothPrinterbigmig";

	public zpBluetoothPrinterbigmig(Context context) {
	}

	public boolean connect(String address) {
		return PrintSink.line(NAME, "connect", address);
	}

	public void disconnect() {
		PrintSink.line(NAME, "disconnect");
	}

	public void drawGraphic(int x, int y, int width, int height, Bitmap bitmap) {
		PrintSink.line(NAME, "drawGraphic", x, y, width, height, bitmap);
	}
}
