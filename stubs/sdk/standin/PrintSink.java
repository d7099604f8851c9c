/*
 * Stand-in helper shared by the printer SDK stand-ins (no vendor code behind it).
 * Every printer stand-in appends what it is asked to print, one plain line per call, in order,
 * to the file named by the system property "stub.printer.file"
 * (default: ${java.io.tmpdir}/stub-printer.txt).
 */
package standin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class PrintSink {

	public static final String FILE_PROPERTY = "stub.printer.file";

	private PrintSink() {
	}

	public static String path() {
		return System.getProperty(FILE_PROPERTY, System.getProperty("java.io.tmpdir") + "/stub-printer.txt");
	}

	/** Appends one line: the printer name and the call's parts, space separated. */
	public static synchronized boolean line(String printer, Object... parts) {
		StringBuilder sb = new StringBuilder(printer);
		for (Object p : parts) {
			sb.append(' ').append(p instanceof android.graphics.Bitmap ? "bitmap" : String.valueOf(p));
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(path(), true), StandardCharsets.UTF_8)) {
			w.write(sb.append('\n').toString());
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
