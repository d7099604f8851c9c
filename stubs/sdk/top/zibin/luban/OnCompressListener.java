/*
 * Stand-in for the Luban image compression library's result listener.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

	void onStart();

	void onSuccess(File file);

	void onError(Throwable e);
}
