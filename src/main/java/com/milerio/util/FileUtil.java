/*
 * Builds the File for a downloaded update package under external storage, creating its directory
 * and an empty file when missing, and keeps it in the shared static updateFile.
 */
package com.milerio.util;

import android.os.Environment;

import com.milerio.application.MyApplication;

import java.io.File;
import java.io.IOException;

/** The downloaded update package: sdcard/{MyApplication.downloadDir}{app name}.apk. */
public class FileUtil {

	/**
	 * Stays null until createFile runs while storage is mounted; each such call replaces it.
	 */
	public static File updateFile = null;

	public static void createFile(String app_name) {
		// When storage is not mounted, nothing is created and updateFile keeps its previous value.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File updateDir = new File(Environment.getExternalStorageDirectory(), MyApplication.downloadDir);
			updateFile = new File(updateDir, app_name + ".apk");
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
