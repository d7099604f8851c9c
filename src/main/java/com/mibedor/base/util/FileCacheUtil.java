package com.mibedor.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's file cache on external storage (<external storage>/bellepos), with a pic folder for
 * pictures.
 */
public class FileCacheUtil {

	private static final String CACHE_FOLDER = "bellepos";

	/**
	 * The cache folder, made if missing; "" when it cannot be made.
	 */
	public static String getFileCacheDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER);
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		return dir.getAbsolutePath();
	}

	public static String getPicCacheDir() {
		return getFileCacheDir() + File.separator + "pic";
	}

	public static void deletePicCache() {
		FileHelper.deleteDirectory(getPicCacheDir());
	}

	/**
	 * Empties the file cache and the app's external cache folder.
	 */
	public static void deleteExternalAllCache(Context context) {
		deleteContents(new File(getFileCacheDir()));
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			FileHelper.deleteDirectory(file.getAbsolutePath());
		}
	}
}
