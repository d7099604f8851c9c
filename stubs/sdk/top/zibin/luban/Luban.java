/*
 * Stand-in for the Luban image compression library: launch() compresses nothing, it hands the
 * loaded file back unchanged through the listener (onStart, then onSuccess, or onError when the
 * file does not exist), on the calling thread. Size floor, target folder and gear are ignored.
 */
package top.zibin.luban;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

public class Luban {

	public static Builder with(Context context) {
		return new Builder();
	}

	public static class Builder {

		private String path;
		private OnCompressListener listener;

		public Builder load(String path) {
			this.path = path;
			return this;
		}

		public Builder ignoreBy(int size) {
			return this;
		}

		public Builder setTargetDir(String targetDir) {
			return this;
		}

		public Builder putGear(int gear) {
			return this;
		}

		public Builder setCompressListener(OnCompressListener listener) {
			this.listener = listener;
			return this;
		}

		public void launch() {
			if (listener == null) {
				return;
			}
			listener.onStart();
			File file = path == null ? null : new File(path);
			if (file != null && file.exists()) {
				listener.onSuccess(file);
			} else {
				listener.onError(new FileNotFoundException(path));
			}
		}
	}
}
